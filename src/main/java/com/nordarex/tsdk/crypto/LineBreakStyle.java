/*
 * AuthorizationGrant subclass whose only constructor passes null to the superclass.
 */
package com.nordarex.tsdk.crypto;

public final class LineBreakStyle extends AuthorizationGrant {
    public LineBreakStyle() {
        super(null);
    }
}
