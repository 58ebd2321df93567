package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class KeyRefHolder extends BaseKeyHolder {

    @Nullable
    private final KeyRefs.KeyRef keyRef;

    public KeyRefHolder(@Nullable KeyRefs.KeyRef keyRef) {
        // The base receives null; only this class keeps the key reference, which may be null.
        super(null);
        this.keyRef = keyRef;
    }

    @Nullable
    public final KeyRefs.KeyRef getKeyRef() {
        return this.keyRef;
    }
}
