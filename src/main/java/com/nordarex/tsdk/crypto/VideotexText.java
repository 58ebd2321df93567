package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 VideotexString (universal tag 21). */
public final class VideotexText extends Asn1Text {
    VideotexText(byte[] contents) {
        super(21, contents, StandardCharsets.ISO_8859_1);
    }

    /** Builds the string from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new VideotexText((byte[]) args[0]);
    }
}
