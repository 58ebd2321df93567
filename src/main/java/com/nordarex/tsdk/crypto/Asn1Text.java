package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;

/** Base of the ASN.1 character string types: their universal tag, their contents octets and the charset those decode with. */
public abstract class Asn1Text extends PayloadWriter {
    private final int tag;
    final byte[] contents;
    private final Charset charset;

    Asn1Text(int tag, byte[] contents, Charset charset) {
        if (contents == null) {
            throw new NullPointerException("'contents' cannot be null");
        }
        this.tag = tag;
        this.contents = contents;
        this.charset = charset;
    }

    public String getString() {
        return new String(contents, charset);
    }

    public final byte[] getOctets() {
        return contents.clone();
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
        out.writeEncoded(withTag, tag, contents);
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        return other != null && other.getClass() == getClass() && Arrays.equals(contents, ((Asn1Text) other).contents);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(contents);
    }

    @Override
    public String toString() {
        return getString();
    }
}
