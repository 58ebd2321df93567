package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/** An ASN.1 RELATIVE-OID (universal tag 13): arcs of seven bits an octet, the high bit marking that more follow. */
public final class RelativeIdentifier extends PayloadWriter {
    private final byte[] contents;

    RelativeIdentifier(byte[] contents) {
        if (contents.length == 0 || (contents[contents.length - 1] & 0x80) != 0) {
            throw new IllegalArgumentException("malformed relative OID");
        }
        this.contents = contents.clone();
    }

    /** Builds the identifier from the contents octets in args[0]. */
    public static Object create(Object[] args, int key, int check, int hash) {
        return new RelativeIdentifier((byte[]) args[0]);
    }

    public String getId() {
        StringBuilder out = new StringBuilder();
        BigInteger arc = BigInteger.ZERO;
        for (byte b : contents) {
            arc = arc.shiftLeft(7).or(BigInteger.valueOf(b & 0x7f));
            if ((b & 0x80) == 0) {
                if (out.length() > 0) {
                    out.append('.');
                }
                out.append(arc);
                arc = BigInteger.ZERO;
            }
        }
        return out.toString();
    }

    @Override
    boolean isConstructed() {
        return false;
    }

    @Override
    int encodedLength(boolean withTag) {
        return CodedOutputStream.lengthOfEncoding(withTag, contents.length);
    }

    @Override
    void encode(CodedOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 13, contents);
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        return other instanceof RelativeIdentifier && Arrays.equals(contents, ((RelativeIdentifier) other).contents);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(contents);
    }

    @Override
    public String toString() {
        return getId();
    }
}
