package com.nordarex.tsdk.crypto;

import java.io.IOException;

/** An ASN.1 BOOLEAN (universal tag 1): one contents octet, 0x00 false, anything else true (DER writes 0xff). */
public final class BooleanValue extends PayloadWriter {
    private static final byte FALSE_VALUE = 0x00;
    private static final byte TRUE_VALUE = (byte) 0xff;

    static final BooleanValue FALSE = new BooleanValue(FALSE_VALUE);
    static final BooleanValue TRUE = new BooleanValue(TRUE_VALUE);

    private final byte value;

    private BooleanValue(byte value) {
        this.value = value;
    }

    static BooleanValue fromContents(byte[] contents) {
        if (contents.length != 1) {
            throw new IllegalArgumentException();
        }
        byte b = contents[0];
        switch (b) {
            case FALSE_VALUE:
                return FALSE;
            case TRUE_VALUE:
                return TRUE;
            default:
                return new BooleanValue(b);
        }
    }

    public static BooleanValue of(boolean value) {
        return value ? TRUE : FALSE;
    }

    public static BooleanValue getInstance(Object obj) {
        if (obj == null || obj instanceof BooleanValue) {
            return (BooleanValue) obj;
        }
        if (obj instanceof Asn1Element) {
            PayloadWriter primitive = ((Asn1Element) obj).toPayloadWriter();
            if (primitive instanceof BooleanValue) {
                return (BooleanValue) primitive;
            }
        } else if (obj instanceof byte[]) {
            try {
                return (BooleanValue) PayloadWriter.fromBytes((byte[]) obj);
            } catch (IOException | ClassCastException e) {
                throw new IllegalArgumentException();
            }
        }
        throw new IllegalArgumentException();
    }

    public boolean booleanValue() {
        return value != FALSE_VALUE;
    }

    @Override
    boolean isConstructed() {
        return false;
    }

    @Override
    int encodedLength(boolean withTag) {
        return CodedOutputStream.lengthOfEncoding(withTag, 1);
    }

    @Override
    void encode(CodedOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 0x01, new byte[]{value});
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        return other instanceof BooleanValue && booleanValue() == ((BooleanValue) other).booleanValue();
    }

    @Override
    PayloadWriter normalize() {
        return booleanValue() ? TRUE : FALSE;
    }

    @Override
    public int hashCode() {
        return booleanValue() ? 1 : 0;
    }
}
