/*
 * Callback type with no state of its own that passes null to its superclass constructor.
 */
package com.nordarex.tsdk.crypto;

public final class CustomCallback extends AbstractCallback {
    public CustomCallback() {
        super(null);
    }
}
