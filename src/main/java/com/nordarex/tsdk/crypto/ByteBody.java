package com.nordarex.tsdk.crypto;

import java.io.IOException;

/**
 * An OCTET STRING in BER: written constructed, as the parts it was read from or in segments of
 * at most segmentLimit octets, when it has parts or is longer than that.
 */
public final class ByteBody extends ByteResource {
    private static final int DEFAULT_SEGMENT_LIMIT = 1000;
    private static final byte[] EMPTY = new byte[0];

    private final int segmentLimit;
    private final ByteResource[] elements;

    public ByteBody(byte[] data) {
        this(data, null, DEFAULT_SEGMENT_LIMIT);
    }

    public ByteBody(ByteResource[] elements) {
        this(wrap(elements), elements, DEFAULT_SEGMENT_LIMIT);
    }

    private ByteBody(byte[] data, ByteResource[] elements, int segmentLimit) {
        super(data);
        this.elements = elements;
        this.segmentLimit = segmentLimit;
    }

    /** The contents of the parts, one after the other. */
    static byte[] wrap(ByteResource[] parts) {
        int count = parts.length;
        switch (count) {
            case 0:
                return EMPTY;
            case 1:
                return parts[0].data;
            default: {
                int total = 0;
                for (int i = 0; i < count; ++i) {
                    total += parts[i].data.length;
                }
                byte[] data = new byte[total];
                for (int i = 0, pos = 0; i < count; ++i) {
                    byte[] octets = parts[i].data;
                    System.arraycopy(octets, 0, data, pos, octets.length);
                    pos += octets.length;
                }
                return data;
            }
        }
    }

    @Override
    boolean isConstructed() {
        return elements != null || data.length > segmentLimit;
    }

    @Override
    int encodedLength(boolean withTag) throws IOException {
        if (!isConstructed()) {
            return CodedOutputStream.lengthOfEncoding(withTag, data.length);
        }
        int total = withTag ? 4 : 3;
        if (elements != null) {
            for (ByteResource element : elements) {
                total += element.encodedLength(true);
            }
        } else {
            int fullSegments = data.length / segmentLimit;
            total += fullSegments * CodedOutputStream.lengthOfEncoding(true, segmentLimit);
            int lastSegmentLength = data.length - fullSegments * segmentLimit;
            if (lastSegmentLength > 0) {
                total += CodedOutputStream.lengthOfEncoding(true, lastSegmentLength);
            }
        }
        return total;
    }

    @Override
    void encode(CodedOutputStream out, boolean withTag) throws IOException {
        if (!isConstructed()) {
            out.writeEncoded(withTag, 0x04, data, 0, data.length);
            return;
        }
        if (elements != null) {
            out.writeEncoded(withTag, 0x24, elements);
            return;
        }
        out.writeIdentifier(withTag, 0x24);
        out.write(0x80);
        for (int pos = 0; pos < data.length; pos += segmentLimit) {
            int segmentLength = Math.min(data.length - pos, segmentLimit);
            out.writeEncoded(true, 0x04, data, pos, segmentLength);
        }
        out.write(0x00);
        out.write(0x00);
    }
}
