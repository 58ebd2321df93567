/*
 * Grant subclass whose no-argument constructor passes null to the Grant constructor.
 */
package com.nordarex.tsdk.crypto;

public final class DefaultGrant extends Grant {

    public DefaultGrant() {
        super(null);
    }
}
