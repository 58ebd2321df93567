package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/** An ASN.1 ENUMERATED (universal tag 10): contents octets as those of an INTEGER. */
public final class EnumeratedValue extends PayloadWriter {
    private static final EnumeratedValue[] CACHE = new EnumeratedValue[12];

    private final byte[] contents;

    EnumeratedValue(byte[] contents, boolean clone) {
        if (contents.length == 0) {
            throw new IllegalArgumentException();
        }
        if (contents.length > 1 && (contents[0] == 0 && (contents[1] & 0x80) == 0
                || contents[0] == (byte) 0xff && (contents[1] & 0x80) != 0)) {
            throw new IllegalArgumentException();
        }
        if ((contents[0] & 0x80) != 0) {
            throw new IllegalArgumentException();
        }
        this.contents = clone ? contents.clone() : contents;
    }

    /** The non-negative value as its minimal two's-complement contents (see LabelCode). */
    EnumeratedValue(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        this.contents = BigInteger.valueOf(value).toByteArray();
    }

    /** The ENUMERATED an object holds or stands for (see LabelCode.of). */
    static EnumeratedValue of(Object obj) {
        if (obj == null || obj instanceof EnumeratedValue) {
            return (EnumeratedValue) obj;
        }
        if (obj instanceof Asn1Element) {
            PayloadWriter primitive = ((Asn1Element) obj).toPayloadWriter();
            if (primitive instanceof EnumeratedValue) {
                return (EnumeratedValue) primitive;
            }
        }
        throw new IllegalArgumentException("illegal object: " + obj.getClass().getName());
    }

    /** Small values (0 to 11) are shared, as the decoder hands the same contents buffer out again. */
    static EnumeratedValue fromContents(byte[] contents, boolean clone) {
        if (contents.length > 1) {
            return new EnumeratedValue(contents, clone);
        }
        if (contents.length == 0) {
            throw new IllegalArgumentException();
        }
        int value = contents[0] & 0xff;
        if (value >= CACHE.length) {
            return new EnumeratedValue(contents, clone);
        }
        EnumeratedValue possibleMatch = CACHE[value];
        if (possibleMatch == null) {
            possibleMatch = CACHE[value] = new EnumeratedValue(contents, clone);
        }
        return possibleMatch;
    }

    public BigInteger getValue() {
        return new BigInteger(contents);
    }

    /** The value as an int; one that does not fit throws ArithmeticException. */
    public int getIntValue() {
        return getValue().intValueExact();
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
        out.writeEncoded(withTag, 0x0a, contents);
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        return other instanceof EnumeratedValue && Arrays.equals(contents, ((EnumeratedValue) other).contents);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(contents);
    }
}
