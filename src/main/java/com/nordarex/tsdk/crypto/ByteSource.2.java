package com.nordarex.tsdk.crypto;

public final class ByteSource {
    public static final byte[] bytes(Key key) {
        return requireBytes(key);
    }

    private static final byte[] requireBytes(Key key) {
        // A null key fails with a CodedException rather than a NullPointerException.
        if (key == null) {
            throw new CodedException(4, null, 2, null);
        }
        return key.getBytes();
    }
}
