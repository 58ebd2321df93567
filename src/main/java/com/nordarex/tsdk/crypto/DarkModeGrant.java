/*
 * Defines a no-argument AuthorizationGrant subtype that passes null to its superclass.
 */
package com.nordarex.tsdk.crypto;

public final class DarkModeGrant extends AuthorizationGrant {

    public DarkModeGrant() {
        super(null);
    }
}
