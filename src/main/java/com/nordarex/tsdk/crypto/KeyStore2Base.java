package com.nordarex.tsdk.crypto;

/** The base of the dotted identifiers ({@link KeyStore2}): compared by their dotted form. */
public abstract class KeyStore2Base {
    public abstract String getId();

    /** True when other is an identifier with the same dotted form. */
    public boolean matches(Object other) {
        return other instanceof KeyStore2Base && getId().equals(((KeyStore2Base) other).getId());
    }

    @Override
    public boolean equals(Object other) {
        return this == other || matches(other);
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public String toString() {
        return getId();
    }
}
