package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.util.Arrays;

/** An ASN.1 OCTET STRING; {@link ReflectiveCodec} is its DER form. */
public abstract class ByteResource extends PayloadWriter {
    final byte[] data;

    ByteResource(byte[] data) {
        if (data == null) {
            throw new NullPointerException("'data' cannot be null");
        }
        this.data = data;
    }

    static ByteResource fromContents(byte[] contents) {
        return new ReflectiveCodec(contents);
    }

    public static ByteResource getInstance(Object obj) {
        if (obj == null || obj instanceof ByteResource) {
            return (ByteResource) obj;
        }
        if (obj instanceof Asn1Element) {
            PayloadWriter primitive = ((Asn1Element) obj).toPayloadWriter();
            if (primitive instanceof ByteResource) {
                return (ByteResource) primitive;
            }
        } else if (obj instanceof byte[]) {
            try {
                return (ByteResource) PayloadWriter.fromBytes((byte[]) obj);
            } catch (IOException | ClassCastException e) {
                throw new IllegalArgumentException("failed to construct OCTET STRING from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    /** The octet string inside a tagged object; implicitly tagged, a primitive base is read as its contents. */
    public static ByteResource getInstance(Source3 tagged, boolean explicit) {
        PayloadWriter base = tagged.baseElement().toPayloadWriter();
        if (explicit || base instanceof ByteResource) {
            return getInstance(base);
        }
        throw new UnsupportedOperationException("implicitly tagged octet string");
    }

    public static ByteResource of(Object obj) {
        return getInstance(obj);
    }

    public static ByteResource wrap(Object obj) {
        return getInstance(obj);
    }

    public static ByteResource from(Object obj) {
        return getInstance(obj);
    }

    public static ByteResource of(Source3 tagged, boolean explicit) {
        return getInstance(tagged, explicit);
    }

    public static ByteResource fromSource(Source3 tagged, boolean explicit) {
        return getInstance(tagged, explicit);
    }

    public static ByteResource parse(Source3 tagged, boolean explicit) {
        return getInstance(tagged, explicit);
    }

    /** Entries of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public static Object route(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public static Object loadConstant(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public static Object dispatchBytes(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public static Object read(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public static Object getOctets(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public static Object decrypt(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public byte[] getOctets() {
        return data;
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        return other instanceof ByteResource && Arrays.equals(data, ((ByteResource) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getOctets());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("#");
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
