package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 PrintableString (universal tag 19). */
public final class PrintableText extends Asn1Text {
    PrintableText(byte[] contents) {
        super(19, contents, StandardCharsets.US_ASCII);
    }

    /** Builds the string from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new PrintableText((byte[]) args[0]);
    }
}
