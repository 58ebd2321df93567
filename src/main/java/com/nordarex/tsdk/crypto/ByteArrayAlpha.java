/*
 * Package-private subclass passing its bytes and false to EscapedStringValue.
 */
package com.nordarex.tsdk.crypto;

public final class ByteArrayAlpha extends EscapedStringValue {

    ByteArrayAlpha(byte[] bytes) {
        super(bytes, false);
    }
}
