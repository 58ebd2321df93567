package com.nordarex.tsdk.crypto;

import java.security.Key;

public final class EncodedKeyBytes {
    public static final byte[] bytes(Key key) throws CodedException {
        return requireBytes(key);
    }

    private static final byte[] requireBytes(Key key) throws CodedException {
        // A null key fails with a CodedException rather than a NullPointerException.
        if (key == null) {
            throw new CodedException(4, null, null);
        }
        return key.getEncoded();
    }
}
