package com.nordarex.tsdk.crypto;

/** A dotted identifier (as "1.2.840"); child and branch append dotted arcs to it. */
public class KeyStore2 extends KeyStore2Base {
    private final String id;

    public KeyStore2(String id) {
        if (id == null) {
            throw new NullPointerException("id");
        }
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    /** The same identifier (identifiers are immutable). */
    public KeyStore2 freeze() {
        return this;
    }

    /** This identifier with the dotted arcs appended. */
    public KeyStore2 child(String arcs) {
        return new KeyStore2(id.isEmpty() ? arcs : id + "." + arcs);
    }

    public KeyStore2 branch(String arcs) {
        return child(arcs);
    }

    /** True when other is the same identifier. */
    public boolean sameChannel(Object other) {
        return matches(other);
    }

    /** The SDK's hidden name table; it is not decoded here. */
    public static Object resolve(Object[] args, int a, int b, int c) {
        throw new UnsupportedOperationException();
    }
}
