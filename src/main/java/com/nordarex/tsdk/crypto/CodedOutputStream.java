package com.nordarex.tsdk.crypto;

import java.io.IOException;
import java.io.OutputStream;

/** Writes ASN.1 objects as BER/DL: identifier, definite length, contents. */
public class CodedOutputStream {
    private final OutputStream os;

    CodedOutputStream(OutputStream os) {
        this.os = os;
    }

    public static CodedOutputStream of(OutputStream out) {
        return new CodedOutputStream(out);
    }

    /** A writer for the named encoding: DER gets the DER writer, anything else this one. */
    public static CodedOutputStream forEncoding(OutputStream out, String encoding) {
        return "DER".equals(encoding) ? new BufferedStreamWriter(out) : new CodedOutputStream(out);
    }

    /**
     * The static helpers the encoders call through one entry; the two keys sum to the operation:
     * 0 writes an identifier {out, flags, tag}, 1 writes a whole primitive encoding
     * {out, withId, identifier, contents, offset, length}, 2 gives the encoded length {withId, contentsLength}.
     */
    public static Object dispatch(Object[] args, int key, int negatedKey, int seed) {
        try {
            switch (key + negatedKey) {
                case 0:
                    ((CodedOutputStream) args[0]).writeIdentifier(true, (Integer) args[1], (Integer) args[2]);
                    return null;
                case 1:
                    ((CodedOutputStream) args[0]).writeEncoded((Boolean) args[1], (Integer) args[2], (byte[]) args[3],
                            (Integer) args[4], (Integer) args[5]);
                    return null;
                case 2:
                    return lengthOfEncoding((Boolean) args[0], (Integer) args[1]);
                default:
                    throw new UnsupportedOperationException();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object invoke(Object[] args, int key, int negatedKey, int seed) {
        return dispatch(args, key, negatedKey, seed);
    }

    public static Object computeLength(Object[] args, int key, int negatedKey, int seed) {
        return dispatch(args, key, negatedKey, seed);
    }

    public static Object encodeLength(Object[] args, int key, int negatedKey, int seed) {
        return dispatch(args, key, negatedKey, seed);
    }

    /** Length of an encoding with the given contents length, with or without its identifier. */
    static int lengthOfEncoding(boolean withId, int contentsLength) {
        return (withId ? 1 : 0) + lengthFieldSize(contentsLength) + contentsLength;
    }

    static int lengthOf(boolean withId, int contentsLength) {
        return lengthOfEncoding(withId, contentsLength);
    }

    static int lengthOfEncoding(boolean withId, int tag, int contentsLength) {
        return (withId ? identifierSize(tag) : 0) + lengthFieldSize(contentsLength) + contentsLength;
    }

    static int lengthFieldSize(int length) {
        int count = 1;
        if (length > 127) {
            int size = 1;
            int val = length;
            while ((val >>>= 8) != 0) {
                ++size;
            }
            count += size;
        }
        return count;
    }

    static int identifierSize(int tag) {
        if (tag < 31) {
            return 1;
        }
        int count = 2;
        while ((tag >>>= 7) != 0) {
            ++count;
        }
        return count;
    }

    CodedOutputStream asBuffered() {
        return new BufferedStreamWriter(os);
    }

    CodedOutputStream nested() {
        return asBuffered();
    }

    FilterWriter asFilter() {
        return new FilterWriter(os);
    }

    FilterWriter subStream() {
        return asFilter();
    }

    public void writeObject(Asn1Element element) throws IOException {
        if (element == null) {
            throw new IOException("null object detected");
        }
        write(element.toPayloadWriter());
        flush();
    }

    public void flush() throws IOException {
        os.flush();
    }

    public void close() throws IOException {
        os.close();
    }

    final void write(int b) throws IOException {
        os.write(b);
    }

    final void writeByte(int b) throws IOException {
        write(b);
    }

    final void writeEncoded(byte[] bytes, int offset, int length) throws IOException {
        os.write(bytes, offset, length);
    }

    final void writeLength(int length) throws IOException {
        if (length < 128) {
            write(length);
            return;
        }
        byte[] stack = new byte[5];
        int pos = stack.length;
        do {
            stack[--pos] = (byte) length;
            length >>>= 8;
        } while (length != 0);
        int count = stack.length - pos;
        stack[--pos] = (byte) (0x80 | count);
        writeEncoded(stack, pos, count + 1);
    }

    final void writeInt(int length) throws IOException {
        writeLength(length);
    }

    final void writeIdentifier(boolean withId, int identifier) throws IOException {
        if (withId) {
            write(identifier);
        }
    }

    final void writeTag(boolean withId, int identifier) throws IOException {
        writeIdentifier(withId, identifier);
    }

    /** Writes the identifier octets for a tag number with the given class/constructed flags. */
    final void writeIdentifier(boolean withId, int flags, int tag) throws IOException {
        if (!withId) {
            return;
        }
        if (tag < 31) {
            write(flags | tag);
            return;
        }
        byte[] stack = new byte[6];
        int pos = stack.length;
        stack[--pos] = (byte) (tag & 0x7F);
        while (tag > 127) {
            tag >>>= 7;
            stack[--pos] = (byte) (tag & 0x7F | 0x80);
        }
        stack[--pos] = (byte) (flags | 0x1F);
        writeEncoded(stack, pos, stack.length - pos);
    }

    final void writeEncoded(boolean withId, int identifier, byte[] contents) throws IOException {
        writeIdentifier(withId, identifier);
        writeLength(contents.length);
        writeEncoded(contents, 0, contents.length);
    }

    /** A BIT STRING (tag 3) of contents[0..lastIndex) with last in place of contents[lastIndex] (its unused bits cleared). */
    final void writeEncodingWithLast(boolean withId, byte[] contents, int lastIndex, byte last) throws IOException {
        writeIdentifier(withId, 3);
        writeLength(lastIndex + 1);
        writeEncoded(contents, 0, lastIndex);
        write(last);
    }

    final void writeEncoded(boolean withId, int identifier, byte[] contents, int offset, int length) throws IOException {
        writeIdentifier(withId, identifier);
        writeLength(length);
        writeEncoded(contents, offset, length);
    }

    final void writeEncoded(boolean withId, int identifier, Asn1Element[] elements) throws IOException {
        writeIdentifier(withId, identifier);
        write(0x80);
        write(elements);
        write(0x00);
        write(0x00);
    }

    final void writeElement(boolean withId, int identifier, byte[] contents) throws IOException {
        writeEncoded(withId, identifier, contents);
    }

    final void writeBytes(boolean withId, int identifier, byte[] contents) throws IOException {
        writeEncoded(withId, identifier, contents);
    }

    final void writeField(boolean withId, int identifier, byte[] contents) throws IOException {
        writeEncoded(withId, identifier, contents);
    }

    final void writeRaw(boolean withId, int identifier, byte[] contents) throws IOException {
        writeEncoded(withId, identifier, contents);
    }

    final void writePrimitive(boolean withId, int identifier, byte[] contents) throws IOException {
        writeEncoded(withId, identifier, contents);
    }

    final void dispatchBytes(boolean withId, int identifier, byte[] contents) throws IOException {
        writeEncoded(withId, identifier, contents);
    }

    final void writeElement(Asn1Element element) throws IOException {
        element.toPayloadWriter().encode(this, true);
    }

    void write(PayloadWriter primitive) throws IOException {
        primitive.encode(this, true);
    }

    void writeAll(PayloadWriter[] primitives) throws IOException {
        for (PayloadWriter primitive : primitives) {
            primitive.encode(this, true);
        }
    }

    void write(Asn1Element[] elements) throws IOException {
        for (Asn1Element element : elements) {
            element.toPayloadWriter().encode(this, true);
        }
    }

    void writeElements(Asn1Element[] elements) throws IOException {
        write(elements);
    }
}
