package com.nordarex.tsdk.crypto;

public final class DefaultHolder extends BaseHolder {

    public DefaultHolder() {
        // Has no state of its own; passes null to the BaseHolder constructor.
        super(null);
    }
}
