package com.nordarex.tsdk.crypto;

public class Grant extends AuthorizationGrant {
    public Grant() {
        // Has no state of its own; it passes null to AuthorizationGrant.
        super(null);
    }

    /** For subclasses (as DefaultGrant), which pass null as well. */
    protected Grant(Object marker) {
        super(marker);
    }
}
