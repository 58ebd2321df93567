package com.nordarex.tsdk.crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/** An ASN.1 OBJECT IDENTIFIER held as its dotted string. */
public class Key2 extends PayloadWriter {
    private static final java.util.concurrent.ConcurrentMap<String, Key2> POOL = new java.util.concurrent.ConcurrentHashMap<>();
    private final String identifier;
    private byte[] contents;

    public Key2(String identifier) {
        if (identifier == null) {
            throw new NullPointerException("'identifier' cannot be null");
        }
        if (!isValidIdentifier(identifier)) {
            throw new IllegalArgumentException("string " + identifier + " not an OID");
        }
        this.identifier = identifier;
    }

    Key2(byte[] contents) {
        StringBuilder sb = new StringBuilder();
        long value = 0;
        BigInteger bigValue = null;
        boolean first = true;
        for (int i = 0; i != contents.length; i++) {
            int b = contents[i] & 0xff;
            if (value <= 0xffffffffffffffL) {
                value += b & 0x7f;
                if ((b & 0x80) == 0) {
                    if (first) {
                        if (value < 40) {
                            sb.append('0');
                        } else if (value < 80) {
                            sb.append('1');
                            value -= 40;
                        } else {
                            sb.append('2');
                            value -= 80;
                        }
                        first = false;
                    }
                    sb.append('.').append(value);
                    value = 0;
                } else {
                    value <<= 7;
                }
            } else {
                if (bigValue == null) {
                    bigValue = BigInteger.valueOf(value);
                }
                bigValue = bigValue.or(BigInteger.valueOf(b & 0x7f));
                if ((b & 0x80) == 0) {
                    if (first) {
                        sb.append('2');
                        bigValue = bigValue.subtract(BigInteger.valueOf(80));
                        first = false;
                    }
                    sb.append('.').append(bigValue);
                    bigValue = null;
                    value = 0;
                } else {
                    bigValue = bigValue.shiftLeft(7);
                }
            }
        }
        this.identifier = sb.toString();
        this.contents = contents.clone();
    }

    static Key2 fromContents(byte[] contents, boolean clone) {
        return new Key2(contents);
    }

    public static Key2 getInstance(Object obj) {
        if (obj == null || obj instanceof Key2) {
            return (Key2) obj;
        }
        if (obj instanceof Asn1Element) {
            PayloadWriter primitive = ((Asn1Element) obj).toPayloadWriter();
            if (primitive instanceof Key2) {
                return (Key2) primitive;
            }
        } else if (obj instanceof byte[]) {
            try {
                return (Key2) PayloadWriter.fromBytes((byte[]) obj);
            } catch (IOException | ClassCastException e) {
                throw new IllegalArgumentException("failed to construct object identifier from byte[]: " + e.getMessage());
            }
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public static Key2 fromObject(Object obj) {
        return getInstance(obj);
    }

    /** The identifier inside an explicitly tagged object. */
    public static Key2 fromSource(Source3 tagged) {
        return getInstance(tagged.baseElement());
    }

    /** Entry of the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        throw new UnsupportedOperationException();
    }

    public String getId() {
        return identifier;
    }

    public Key2 branch(String branchId) {
        return new Key2(identifier + "." + branchId);
    }

    public Key2 derive(String branchId) {
        return branch(branchId);
    }

    public Key2 append(String branchId) {
        return branch(branchId);
    }

    /** The one shared instance of this identifier. */
    public Key2 intern() {
        Key2 existing = POOL.putIfAbsent(identifier, this);
        return existing != null ? existing : this;
    }

    public Key2 build() {
        return intern();
    }

    public boolean on(Key2 stem) {
        String stemId = stem.getId();
        return identifier.length() > stemId.length() && identifier.charAt(stemId.length()) == '.'
                && identifier.startsWith(stemId);
    }

    private static boolean isValidIdentifier(String id) {
        if (id.length() < 3 || id.charAt(1) != '.') {
            return false;
        }
        char first = id.charAt(0);
        if (first < '0' || first > '2') {
            return false;
        }
        String[] arcs = id.substring(2).split("\\.", -1);
        for (String arc : arcs) {
            if (arc.isEmpty() || (arc.length() > 1 && arc.charAt(0) == '0')) {
                return false;
            }
            for (int i = 0; i < arc.length(); i++) {
                if (arc.charAt(i) < '0' || arc.charAt(i) > '9') {
                    return false;
                }
            }
        }
        return true;
    }

    private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
        int count = (arc.bitLength() + 6) / 7;
        if (count == 0) {
            out.write(0);
            return;
        }
        byte[] tmp = new byte[count];
        BigInteger value = arc;
        for (int i = count - 1; i >= 0; i--) {
            tmp[i] = (byte) (value.intValue() & 0x7f | 0x80);
            value = value.shiftRight(7);
        }
        tmp[count - 1] &= 0x7f;
        out.write(tmp, 0, count);
    }

    private synchronized byte[] getContents() {
        if (contents == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            String[] arcs = identifier.split("\\.");
            BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
            writeArc(out, first);
            for (int i = 2; i < arcs.length; i++) {
                writeArc(out, new BigInteger(arcs[i]));
            }
            contents = out.toByteArray();
        }
        return contents;
    }

    @Override
    boolean isConstructed() {
        return false;
    }

    @Override
    int encodedLength(boolean withTag) {
        return CodedOutputStream.lengthOfEncoding(withTag, getContents().length);
    }

    @Override
    void encode(CodedOutputStream out, boolean withTag) throws IOException {
        out.writeEncoded(withTag, 0x06, getContents());
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    boolean contentEquals(PayloadWriter other) {
        return other == this || (other instanceof Key2 && identifier.equals(((Key2) other).identifier));
    }

    @Override
    public String toString() {
        return getId();
    }
}
