package com.nordarex.tsdk.crypto;

import java.nio.charset.StandardCharsets;

/** An ASN.1 BMPString (universal tag 30): two octets a character, big-endian. */
public final class BmpText extends Asn1Text {
    BmpText(byte[] contents) {
        super(30, contents, StandardCharsets.UTF_16BE);
    }

    static BmpText fromChars(char[] chars) {
        byte[] contents = new byte[chars.length * 2];
        for (int i = 0; i < chars.length; i++) {
            contents[2 * i] = (byte) (chars[i] >> 8);
            contents[2 * i + 1] = (byte) chars[i];
        }
        return new BmpText(contents);
    }
}
