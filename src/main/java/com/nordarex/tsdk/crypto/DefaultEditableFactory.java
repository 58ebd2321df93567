/*
 * Defines a no-argument ContentValue subtype that passes null to its superclass constructor.
 */
package com.nordarex.tsdk.crypto;

public final class DefaultEditableFactory extends ContentValue {
    public DefaultEditableFactory() {
        super(null);
    }
}
