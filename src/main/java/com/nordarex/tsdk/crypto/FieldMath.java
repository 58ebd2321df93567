package com.nordarex.tsdk.crypto;

/**
 * The point arithmetic a {@link StringDecoder12} opens its 32-byte key with and writes it back out through; its
 * selectors are decoded from the hidden tables, so it throws, as {@link FieldDispatch#dispatch} does.
 */
public final class FieldMath {
    private FieldMath() {
    }

    /** The decoded point a StringDecoder12 keeps; it holds nothing readable. */
    public static final class State {
    }

    public static State createState(byte[] key, int offset) {
        throw new UnsupportedOperationException("hidden method table");
    }

    public static Object dispatch(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("hidden method table");
    }
}
