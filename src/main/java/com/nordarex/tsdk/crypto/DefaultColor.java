/*
 * BaseColor subclass whose only behavior is passing null to the parent constructor.
 */
package com.nordarex.tsdk.crypto;

public final class DefaultColor extends BaseColor {
    public DefaultColor() {
        super(null);
    }
}
