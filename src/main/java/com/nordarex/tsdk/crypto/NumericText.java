package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 NumericString (universal tag 18). */
public final class NumericText extends Asn1Text {
    NumericText(byte[] contents) {
        super(18, contents, StandardCharsets.US_ASCII);
    }

    /** Builds the string from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new NumericText((byte[]) args[0]);
    }
}
