/*
 * Wraps one immutable long value and passes null to its base token holder constructor.
 */
package com.nordarex.tsdk.crypto;

public final class TintColor extends BaseTokenHolder {
    private final long value;

    public TintColor(long value) {
        super(null);
        this.value = value;
    }

    public final long getValue() {
        return this.value;
    }
}
