/*
 * Provider subclass whose only constructor passes null to the base provider.
 */
package com.nordarex.tsdk.crypto;

public final class ViewportHolder extends BaseProvider {
    public ViewportHolder() {
        super(null);
    }
}
