package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 T61String (TeletexString) (universal tag 20). */
public final class TeletexText extends Asn1Text {
    TeletexText(byte[] contents) {
        super(20, contents, StandardCharsets.ISO_8859_1);
    }

    /** Builds the string from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new TeletexText((byte[]) args[0]);
    }
}
