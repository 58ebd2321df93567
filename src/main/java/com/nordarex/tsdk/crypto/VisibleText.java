package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 VisibleString (ISO646String) (universal tag 26). */
public final class VisibleText extends Asn1Text {
    VisibleText(byte[] contents) {
        super(26, contents, StandardCharsets.US_ASCII);
    }

    /** Builds the string from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new VisibleText((byte[]) args[0]);
    }
}
