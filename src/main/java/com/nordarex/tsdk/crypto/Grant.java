package com.nordarex.tsdk.crypto;

public final class Grant extends AuthorizationGrant {
    public Grant() {
        // Has no state of its own; it passes null to AuthorizationGrant.
        super(null);
    }
}
