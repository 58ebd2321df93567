package com.nordarex.tsdk.crypto;

import java.util.Arrays;

/** One entry of an entry list, read in place: two tag bytes, a length byte, then that many value bytes. */
public final class EncodedBytes2 {
    private final byte[] data;
    private final int offset;

    public EncodedBytes2(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    /** The entry's length byte. */
    public byte length() {
        return data[offset + 2];
    }

    public byte[] value() {
        int start = offset + 3;
        return Arrays.copyOfRange(data, start, start + (length() & 0xFF));
    }

    /** Reads the length byte of the entry in args[0]; the keys do not change what runs. */
    public static Object dispatch(Object[] args, int key, int check, int hash) {
        return ((EncodedBytes2) args[0]).length();
    }
}
