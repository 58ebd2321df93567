/*
 * Constructs a series of empty-labelled KeyStore2 instances while the interface is initialized. A
 * reference is kept only to the one returned by buildReserved; every other instance is discarded
 * as soon as it is created. The last statement of initialize also makes one child. The initialized
 * flag is true once loading finishes.
 */
package com.nordarex.tsdk.crypto;

public interface ReservedOids {
    public static final KeyStore2 reserved = buildReserved();
    static KeyStore2 buildReserved() {
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        return new KeyStore2("");
    }
    // Runs the remaining node creation while the interface is initialized
    public static final boolean initialized = initialize();
    static boolean initialize() {
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("");
        new KeyStore2("").child("1");
        return true;
    }
}
