package com.nordarex.tsdk.crypto;

/**
 * Builds the {@link BitMatrix} a {@link CipherBlock} keeps from its {@link BitMask} field and {@link Dimensions}
 * polynomial. No file shows how the matrix is laid out, so it throws, as {@link KeyTableBuilder#build} does.
 */
final class MatrixFactory {
    static Object build(Object[] args, int key, int check, int seed) {
        throw new UnsupportedOperationException("matrix layout not shown");
    }
}
