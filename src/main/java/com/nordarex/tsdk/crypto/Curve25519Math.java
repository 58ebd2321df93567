package com.nordarex.tsdk.crypto;

/**
 * Keyed entry into the hidden point arithmetic {@link Curve25519Util} hands its Holder to; the
 * selector is decoded there, so it throws, as {@link FieldOps} does.
 */
final class Curve25519Math {
    private Curve25519Math() {
    }

    static Object reduce(Object[] args, int key, int check, int hash) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
