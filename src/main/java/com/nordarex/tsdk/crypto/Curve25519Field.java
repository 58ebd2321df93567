package com.nordarex.tsdk.crypto;

/**
 * Keyed entry into the hidden field arithmetic of {@link Curve25519Util}, which extends it as its
 * FieldOpsAccess; each selector is decoded there, so it throws, as {@link FieldOps} does.
 */
public abstract class Curve25519Field {
    public static Object invoke(Object[] args, int key, int check, int hash) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
