package com.nordarex.tsdk.crypto;

import java.nio.charset.Charset;

/** An ASN.1 UniversalString (universal tag 28): four octets a character, big-endian. */
public final class UniversalText extends Asn1Text {
    UniversalText(byte[] contents) {
        super(28, contents, Charset.forName("UTF-32BE"));
    }

    static UniversalText fromContents(byte[] contents) {
        return new UniversalText(contents);
    }
}
