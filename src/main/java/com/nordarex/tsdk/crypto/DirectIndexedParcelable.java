package com.nordarex.tsdk.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** A constructed BIT STRING: its parts' contents joined, with the unused bits of the last part. */
final class DirectIndexedParcelable {
    private DirectIndexedParcelable() {
    }

    static ChunkedBytes parse(Source2 source) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int padBits = 0;
        Asn1Element part;
        while ((part = source.nextElement()) != null) {
            if (!(part instanceof BytesView)) {
                throw new IOException();
            }
            BytesView bits = (BytesView) part;
            out.write(StreamUtils.readAll(bits.contentStream()));
            padBits = bits.getPadBits();
        }
        return new ChunkedBytes(out.toByteArray(), padBits);
    }
}
