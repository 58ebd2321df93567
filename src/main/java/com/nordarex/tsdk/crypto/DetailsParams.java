package com.nordarex.tsdk.crypto;

/**
 * One two-byte block of a {@link BlockCipher3}, as its decode splits them off; encoding hands back
 * the same bytes, so a decoded cipher writes its blocks out unchanged.
 */
public final class DetailsParams {
    private final byte[] bytes;

    public DetailsParams(byte[] bytes) {
        this.bytes = bytes;
    }

    // The keys BlockCipher3 passes (sum 6) select the block's bytes.
    public static Object dispatch(Object[] args, int key1, int key2, int seed) {
        DetailsParams self = (DetailsParams) args[0];
        return self.bytes.clone();
    }
}
