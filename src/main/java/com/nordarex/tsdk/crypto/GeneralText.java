package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 GeneralString (universal tag 27). */
public final class GeneralText extends Asn1Text {
    GeneralText(byte[] contents) {
        super(27, contents, StandardCharsets.ISO_8859_1);
    }

    /** Builds the string from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new GeneralText((byte[]) args[0]);
    }
}
