/*
 * AuthorizationGrant subclass with no state of its own that passes null to its superclass.
 */
package com.nordarex.tsdk.crypto;

public final class LanguagePreference extends AuthorizationGrant {
    public LanguagePreference() {
        super(null);
    }
}
