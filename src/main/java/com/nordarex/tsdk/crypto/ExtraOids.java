/*
 * Takes one child of a fresh empty-labelled root as base and derives three constant nodes from it.
 * As a side effect of setting the initialized flag, it also adds two children to a separate root,
 * extra.
 */
package com.nordarex.tsdk.crypto;

public interface ExtraOids {
    public static final KeyStore2 base = new KeyStore2("").child("3.0");

    public static final KeyStore2 node49 = base.child("49");
    public static final KeyStore2 node50 = base.child("50");
    public static final KeyStore2 node55 = base.child("55");

    public static final KeyStore2 extra = new KeyStore2("");

    // Creates the remaining branches while the interface is initialized
    public static final boolean initialized = initialize();

    /**
     * Runs after extra is assigned, because initialized is declared below extra.
     */
    static boolean initialize() {
        extra.child("1.2");
        extra.child("2.4");
        return true;
    }


}
