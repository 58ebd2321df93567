/*
 * Defines a no-argument AuthorizationGrant subtype that passes null to its superclass.
 */
package com.nordarex.tsdk.crypto;

public final class ForegroundTintGrant extends AuthorizationGrant {
    
    public ForegroundTintGrant() {
        super(null);
    }
}
