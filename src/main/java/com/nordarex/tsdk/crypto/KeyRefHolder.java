package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class KeyRefHolder extends BaseKeyHolder {

    @Nullable
    private final KeyRef keyRef;

    public KeyRefHolder(@Nullable KeyRef keyRef) {
        // The base receives null; only this class keeps the key reference, which may be null.
        super(false, null);
        this.keyRef = keyRef;
    }

    @Nullable
    public final KeyRef getKeyRef() {
        return this.keyRef;
    }
}
