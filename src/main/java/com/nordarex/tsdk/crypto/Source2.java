package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the elements of one constructed encoding one at a time: each comes as a parser over its
 * contents where one exists (OCTET STRING, BIT STRING parts, SEQUENCE, EXTERNAL), else loaded.
 */
final class Source2 {
    private final InputStream in;
    private final int limit;
    private final byte[][] cache;

    Source2(InputStream in, int limit, byte[][] cache) {
        this.in = in;
        this.limit = limit;
        this.cache = cache;
    }

    /** The next element, or null at the end of the contents. */
    Asn1Element nextElement() throws IOException {
        int tag = in.read();
        if (tag < 0) {
            return null;
        }
        return parseElement(tag);
    }

    /** All remaining elements, loaded. */
    Asn1EncodableVector readVector() throws IOException {
        int tag = in.read();
        if (tag < 0) {
            return new Asn1EncodableVector(0);
        }
        Asn1EncodableVector v = new Asn1EncodableVector();
        do {
            Asn1Element element = parseElement(tag);
            v.add(load(element));
        } while ((tag = in.read()) >= 0);
        return v;
    }

    /** A tagged object of indefinite length: its remaining elements under the tag. */
    PayloadWriter readTagged(int tagClass, int tagNo) throws IOException {
        return Source3.makeArgNode(tagClass, tagNo, readVector());
    }

    private static PayloadWriter load(Asn1Element element) throws IOException {
        if (element instanceof StreamSource) {
            return ((StreamSource) element).loadObject();
        }
        if (element instanceof BytesView) {
            return ((BytesView) element).loadedObject();
        }
        if (element instanceof Crypto) {
            return ((Crypto) element).loadObject();
        }
        return element.toPayloadWriter();
    }

    private Asn1Element parseElement(int tag) throws IOException {
        // No end-of-contents check while the header is read.
        setEofCheck(false);
        int tagNo = BerInputStream.readTag(in, tag);
        int length = BerInputStream.readLengthValue(in, limit,
                tagNo == 3 || tagNo == 4 || tagNo == 8 || tagNo == 16 || tagNo == 17);
        int tagClass = tag & 0xc0;
        if (length < 0) {
            if ((tag & 0x20) == 0) {
                throw new IOException();
            }
            Source2 inner = new Source2(new IndefiniteSource(in, limit), limit, cache);
            if (tagClass != 0) {
                return inner.readTagged(tagClass, tagNo);
            }
            return parseConstructed(tagNo, inner, true);
        }
        LengthLimitedInputStream sub = new LengthLimitedInputStream(in, length, limit);
        if ((tag & 0xe0) == 0) {
            switch (tagNo) {
                case 3:
                    return new StreamSource2(sub);
                case 4:
                    return new ObfuscatedSource(sub);
                case 8:
                case 16:
                case 17:
                    throw new IOException();
            }
            try {
                return BerInputStream.readObject(tagNo, sub, cache);
            } catch (IllegalArgumentException e) {
                throw new DecodeException(e.getMessage(), e);
            }
        }
        Source2 inner = new Source2(sub, length, cache);
        if (tagClass != 0) {
            if ((tag & 0x20) == 0) {
                return Source3.makeBytesNode(tagClass, tagNo, (byte[]) LengthLimitedInputStream.toByteArray(
                        new Object[]{sub}, 466982093, -466982093, System.identityHashCode(sub)));
            }
            return Source3.makeNode(tagClass, tagNo, inner.readVector());
        }
        return parseConstructed(tagNo, inner, false);
    }

    /** A universal constructed element; a SEQUENCE of indefinite length is read lazily. */
    private static Asn1Element parseConstructed(int tagNo, Source2 inner, boolean indefinite) throws IOException {
        switch (tagNo) {
            case 3:
                return DirectIndexedParcelable.parse(inner);
            case 4:
                return new EncryptedDataSource(inner);
            case 8:
                return new ResourceOpener(inner).getPayload();
            case 16:
                return indefinite ? new DelegatingCipher(inner) : new ResourceLoader(inner);
            case 17:
                return ProxyFactory.task(inner.readVector());
            default:
                throw new IOException();
        }
    }

    private void setEofCheck(boolean on) {
        if (in instanceof IndefiniteSource) {
            ToggleStream.dispatch(new Object[]{in, Boolean.valueOf(on)}, -666628451, 666628454, System.identityHashCode(in));
        }
    }
}
