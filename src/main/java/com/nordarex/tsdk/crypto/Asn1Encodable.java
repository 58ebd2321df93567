package com.nordarex.tsdk.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Base of the ASN.1 objects: equality, hash and encoding follow the primitive form. */
public abstract class Asn1Encodable implements Asn1Element {

    public abstract PayloadWriter toPayloadWriter();

    public void writeTo(OutputStream out) throws IOException {
        toPayloadWriter().writeTo(out);
    }

    public void writeEncoded(OutputStream out, String encoding) throws IOException {
        toPayloadWriter().writeEncoded(out, encoding);
    }

    public byte[] getEncoded() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }

    public byte[] getEncoded(String encoding) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeEncoded(out, encoding);
        return out.toByteArray();
    }

    @Override
    public int hashCode() {
        return toPayloadWriter().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof Asn1Element && toPayloadWriter().equals(((Asn1Element) other).toPayloadWriter());
    }

    /** Entry of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }
}
