/*
 * Defines a no-argument TransactionCancelReason subtype that passes null to its superclass.
 */
package com.nordarex.tsdk.crypto;

public final class DefaultCancelReason extends TransactionCancelReason {
    
    public DefaultCancelReason() {
        super(null);
    }
}
