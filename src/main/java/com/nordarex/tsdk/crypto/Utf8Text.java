package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 UTF8String (universal tag 12). */
public final class Utf8Text extends Asn1Text {
    Utf8Text(byte[] contents) {
        super(12, contents, StandardCharsets.UTF_8);
    }

    /** Builds the string from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new Utf8Text((byte[]) args[0]);
    }
}
