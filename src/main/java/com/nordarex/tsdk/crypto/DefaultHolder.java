package com.nordarex.tsdk.crypto;

public final class DefaultHolder extends HolderBase {

    public DefaultHolder() {
        // Has no state of its own; passes null to the HolderBase constructor.
        super(null);
    }
}
