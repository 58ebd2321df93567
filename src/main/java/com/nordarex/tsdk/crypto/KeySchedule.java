/*
 * Precomputes values for one StringTable4 parameter set, all within the constructor. It keeps the
 * raw parameters, derives product and spanBlocks, and passes seed, keyLength, factor and product
 * through Dispatcher5.dispatch under one of two fixed token pairs. It then packs the scrambled
 * seed, the raw seed and a seed-derived mask into a CacheKey.
 */
package com.nordarex.tsdk.crypto;

final class KeySchedule {
    private int tableWidth = 40;
    private byte minShift = 3;
    private byte midShift = 4;
    private byte maxShift = 5;
    private int rotation = 5;
    private int lanes = 4;
    private int wordSize = 16;
    private int stride = 2;
    private int blockBits = 64;
    private int seed;
    private int keyLength;
    private int shift;
    private int start;
    private int end;
    private int limit;
    private int factor;
    private int span;
    private int product;
    private int[] rotationTable;
    private int rounds;
    private int mask;
    private int depth;
    private int spanBlocks;
    private int seedFolded;
    private int keyLengthCopy;
    private int seedScrambled;
    private int keyLengthFolded;
    private int factorFolded;
    private int productScrambled;
    private int productFolded;
    private int factorFoldedAgain;
    private long seedMask;
    private CacheKey cacheKey;

    public KeySchedule(int seed, int factor, int span, int keyLength, int rounds, int shift, int start, int end,
            int limit, int mask, int depth, int[] rotationTable) {
        this.seed = seed;
        this.keyLength = keyLength;
        this.shift = shift;
        this.start = start;
        this.end = end;
        this.limit = limit;
        this.factor = factor;
        this.span = span;
        // Plain int multiplication that wraps on overflow; the TABLE_16 parameters give 46 * 384 =
        // 17664.
        product = factor * span;
        this.rotationTable = rotationTable;
        this.rounds = rounds;
        this.mask = mask;
        this.depth = depth;
        // Integer division truncates, so span 384 gives 3 and span 640 gives 5.
        spanBlocks = span / 128;
        // Fields named Folded use the token pair 972704506 / -972704506, and fields named
        // Scrambled use -1305424357 / 1305424358; the last argument is the value itself, and the
        // Integer result is unboxed.
        seedFolded = ((Integer) Dispatcher5.dispatch(new Object[]{Integer.valueOf(seed)},
                972704506, -972704506, seed)).intValue();
        keyLengthCopy = keyLength;
        seedScrambled = ((Integer) Dispatcher5.dispatch(new Object[]{Integer.valueOf(seed)},
                -1305424357, 1305424358, seed)).intValue();
        keyLengthFolded = ((Integer) Dispatcher5.dispatch(new Object[]{Integer.valueOf(keyLength)}, 972704506,
                -972704506, keyLength)).intValue();
        factorFolded = ((Integer) Dispatcher5.dispatch(new Object[]{Integer.valueOf(factor)},
                972704506, -972704506, factor)).intValue();
        productScrambled = ((Integer) Dispatcher5.dispatch(new Object[]{Integer.valueOf(product)},
                -1305424357, 1305424358, product)).intValue();
        productFolded = ((Integer) Dispatcher5.dispatch(new Object[]{Integer.valueOf(product)},
                972704506, -972704506, product)).intValue();
        factorFoldedAgain = ((Integer) Dispatcher5.dispatch(new Object[]{Integer.valueOf(factor)},
                972704506, -972704506, factor)).intValue();
        // seed % 64 keeps the seed's sign, and a long shift uses only the low six bits of its
        // distance; seed 17669 gives 5 and a mask of 31, while seed 57637 gives 37 and a mask of
        // 2^37 - 1.
        seedMask = (1L << (int) (seed % 64L)) - 1L;
        cacheKey = new CacheKey(seedScrambled, seed, seedMask);
    }
}
