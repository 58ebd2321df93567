package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.math.BigInteger;

/** An ASN.1 INTEGER. */
public class ByteNumber extends PayloadWriter {
    private final byte[] bytes;

    public ByteNumber(long value) {
        this.bytes = BigInteger.valueOf(value).toByteArray();
    }

    public ByteNumber(BigInteger value) {
        this.bytes = value.toByteArray();
    }

    public ByteNumber(byte[] bytes) {
        if (bytes.length == 0) {
            throw new IllegalArgumentException("malformed integer");
        }
        if (bytes.length > 1 && (bytes[0] == 0 && (bytes[1] & 0x80) == 0 || bytes[0] == (byte) 0xff && (bytes[1] & 0x80) != 0)) {
            throw new IllegalArgumentException("malformed integer");
        }
        this.bytes = bytes.clone();
    }

    static ByteNumber fromContents(byte[] contents) {
        return new ByteNumber(contents);
    }

    public static ByteNumber getInstance(Object obj) {
        if (obj == null || obj instanceof ByteNumber) {
            return (ByteNumber) obj;
        }
        if (obj instanceof Asn1Element) {
            PayloadWriter primitive = ((Asn1Element) obj).toPayloadWriter();
            if (primitive instanceof ByteNumber) {
                return (ByteNumber) primitive;
            }
        } else if (obj instanceof byte[]) {
            try {
                return (ByteNumber) PayloadWriter.fromBytes((byte[]) obj);
            } catch (IOException | ClassCastException e) {
                throw new IllegalArgumentException("encoding error in getInstance: " + e);
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /** The integer inside a tagged object; implicitly tagged, its contents are the base element's octets. */
    public static ByteNumber getInstance(Source3 tagged, boolean explicit) {
        Asn1Encodable base = tagged.baseElement();
        if (explicit || base.toPayloadWriter() instanceof ByteNumber) {
            return getInstance(base);
        }
        return fromContents(((Asn1OctetString) base.toPayloadWriter()).getOctets());
    }

    public static ByteNumber fromElement(Asn1Element element) {
        return getInstance(element);
    }

    public static ByteNumber from(Object obj) {
        return getInstance(obj);
    }

    public static ByteNumber of(Object obj) {
        return getInstance(obj);
    }

    public static ByteNumber of(Source3 tagged, boolean explicit) {
        return getInstance(tagged, explicit);
    }

    public static ByteNumber getByteNumber(Object obj) {
        return getInstance(obj);
    }

    /** Entry of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    /** Entry of the hidden method table; the table is not available here. */
    public static Object invoke(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public BigInteger getValue() {
        return new BigInteger(bytes);
    }

    public BigInteger value() {
        return getValue();
    }

    public BigInteger getPositiveValue() {
        return new BigInteger(1, bytes);
    }

    public boolean hasValue(int x) {
        return bytes.length <= 4 && intValue() == x;
    }

    public boolean hasValue(BigInteger x) {
        return x != null && getValue().equals(x);
    }

    public boolean sameAs(ByteNumber other) {
        return other != null && java.util.Arrays.equals(bytes, other.bytes);
    }

    public int intValue() {
        return getValue().intValue();
    }

    public int intValueExact() {
        return getValue().intValueExact();
    }

    public long longValue() {
        return getValue().longValue();
    }

    @Override
    boolean isConstructed() {
        return false;
    }

    @Override
    int encodedLength(boolean withTag) {
        return CodedOutputStream.lengthOfEncoding(withTag, bytes.length);
    }

    @Override
    void encode(CodedOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 0x02, bytes);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(bytes);
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        return other instanceof ByteNumber && java.util.Arrays.equals(bytes, ((ByteNumber) other).bytes);
    }

    @Override
    public String toString() {
        return getValue().toString();
    }
}
