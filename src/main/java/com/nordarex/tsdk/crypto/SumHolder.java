/*
 * WindowInsetsBase subclass that passes null to its parent and keeps one nullable LabelHolder.Ref,
 * fixed at construction and returned by ref().
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class SumHolder extends WindowInsetsBase {

    @Nullable
    private final LabelHolder.Ref ref;

    public SumHolder(@Nullable LabelHolder.Ref ref) {
        super(null);
        this.ref = ref;
    }

    @Nullable
    public final LabelHolder.Ref ref() {
        return ref;
    }
}
