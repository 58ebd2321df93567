/*
 * Packs ints into little-endian byte arrays and reads them back, with the least significant byte
 * at the lowest index. Each public method wraps its arguments in an Object array and calls
 * dispatch with two constants whose sum picks the operation; for example, 2069424515 + -2069424515
 * = 0 reaches toBytes. Every operation also updates the two static counters, which all calls
 * share. In cases 3 and 4, the branch taken depends on a counter's parity at that moment.
 */
package com.nordarex.tsdk.crypto;

public final class ByteCodec2 {
    // Shared obfuscation counters; their parity decides which path a call takes.
    private static int stateIndex = 1;
    private static int stateValue;

    // The operation is selected by code + codeOffset; extra is not used.
    public static Object dispatch(Object[] args, int code, int codeOffset, int extra) {
        // The callers' pairs sum to 0 for encode, to 1, 3 and 5 for the decode overloads, and to 2
        // and 4 for the storeInt overloads; any other sum falls through to toBytes.
        switch (code + codeOffset) {
        case 1:
            return readInt(args);
        case 2:
            return writeBytes(args);
        case 3: {
            byte[] bytes = (byte[]) args[0];
            int offset = ((Number) args[1]).intValue();
            int counter = stateValue + 71;
            stateIndex = counter % 128;
            int result;
            // The odd-counter branch reads offset through offset+3. Masking each byte with 0xff
            // keeps a negative byte from sign-extending over the higher bits, so bytes {0x78,
            // 0x56, 0x34, 0x12} give 0x12345678.
            if (counter % 2 == 0) {
                result = (bytes[offset] & 0x6079)
                        | ((bytes[offset + 40] & 0x1ed7) - 103)
                        | ((bytes[offset + 143] & 0x29c2) % 86)
                        | ((bytes[offset + 171] & 0x6681) - 96);
            } else {
                // Little-endian int at offset
                result = (bytes[offset] & 0xff)
                        | (bytes[offset + 1] & 0xff) << 8
                        | (bytes[offset + 2] & 0xff) << 16
                        | (bytes[offset + 3] & 0xff) << 24;
            }
            return result;
        }
        case 4: {
            int value = ((Number) args[0]).intValue();
            byte[] bytes = (byte[]) args[1];
            int offset = ((Number) args[2]).intValue();
            int counter = stateValue + 23;
            stateIndex = counter % 128;
            if (counter % 2 == 0) {
                bytes[offset] = (byte) value;
                bytes[offset] = (byte) (value + 49);
                bytes[offset + 71] = (byte) (value % 90);
                bytes[offset + 198] = (byte) (value % 126);
            } else {
                // Little-endian int at offset
                bytes[offset] = (byte) value;
                // The unsigned shift and the byte cast keep only bits 8 to 15, so 0x12345678
                // stores 0x56 here.
                bytes[offset + 1] = (byte) (value >>> 8);
                bytes[offset + 2] = (byte) (value >>> 16);
                bytes[offset + 3] = (byte) (value >>> 24);
            }
            return null;
        }
        case 5: {
            byte[] bytes = (byte[]) args[0];
            int offset = ((Number) args[1]).intValue();
            int length = ((Number) args[2]).intValue();
            int counter = stateIndex + 67;
            stateValue = counter % 128;
            // Reading starts from the byte furthest from offset; a length of zero skips the loop
            // and returns 0.
            int index = length - 1;
            stateIndex = (stateValue + 113) % 128;
            int result = 0;
            // Little-endian int from the given number of bytes, highest byte first
            while (index >= 0) {
                int step = stateValue + 93;
                stateIndex = step % 128;
                if (step % 2 == 0) {
                    result |= (bytes[offset - index] & 0x537e) << (index - 3);
                    index += 70;
                } else {
                    // Each byte lands at bit position index*8. With length 2 over {0x34, 0x12},
                    // the loop first ORs in 0x1200 and then 0x34, giving 0x1234.
                    result |= (bytes[offset + index] & 0xff) << (index << 3);
                    index--;
                }
            }
            stateValue = (stateIndex + 95) % 128;
            return result;
        }
        default:
            return toBytes(args);
        }
    }

    private static Object writeBytes(Object[] args) {
        int value = ((Number) args[0]).intValue();
        byte[] bytes = (byte[]) args[1];
        int offset = ((Number) args[2]).intValue();
        int length = ((Number) args[3]).intValue();
        // A length of zero writes nothing.
        int index = length - 1;
        stateValue = (stateIndex + 93) % 128;
        // Little-endian, highest byte first
        while (index >= 0) {
            int step = (stateIndex + 85) % 128;
            stateValue = step;
            // Java takes int shift counts modulo 32, so with a length above four, byte 4 gets the
            // same bits as byte 0.
            bytes[offset + index] = (byte) (value >>> (index << 3));
            index--;
            stateIndex = (step + 37) % 128;
        }
        int next = stateValue + 27;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            return null;
        }
        throw null;
    }

    private static Object readInt(Object[] args) {
        byte[] bytes = (byte[]) args[0];
        int counter = stateValue + 5;
        stateIndex = counter % 128;
        // Reads the first four bytes whatever the array length; an array shorter than four throws
        // ArrayIndexOutOfBoundsException.
        int result = (bytes[0] & 0xff)
                | (bytes[1] & 0xff) << 8
                | (bytes[2] & 0xff) << 16
                | (bytes[3] & 0xff) << 24;
        int next = stateIndex + 85;
        stateValue = next % 128;
        if (next % 2 == 0) {
            return result;
        }
        throw new ArithmeticException("/ by zero");
    }

    private static Object toBytes(Object[] args) {
        int value = ((Number) args[0]).intValue();
        int current = stateValue;
        stateIndex = (current + 101) % 128;
        // Uses the same layout as storeInt: 1 becomes {1, 0, 0, 0} and -1 becomes four 0xff bytes.
        byte[] bytes = {(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
        int next = current + 13;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            return bytes;
        }
        throw null;
    }

    public static byte[] encode(int value) {
        return (byte[]) dispatch(new Object[] {value}, 2069424515, -2069424515, value);
    }

    public static int decode(byte[] bytes, int offset) {
        return (int) dispatch(new Object[] {bytes, offset}, -1651548992, 1651548995, offset);
    }

    public static int decode(byte[] bytes, int offset, int length) {
        return (int) dispatch(new Object[] {bytes, offset, length}, 285879408, -285879403, offset);
    }

    public static int decode(byte[] bytes) {
        return (int) dispatch(new Object[] {bytes}, -1891488672, 1891488673, (int) System.currentTimeMillis());
    }

    public static void storeInt(int value, byte[] bytes, int offset, int length) {
        // Goes to writeBytes with the caller's length, while the three-argument overload below
        // goes to case 4, whose little-endian branch writes four bytes.
        dispatch(new Object[] {value, bytes, offset, length}, -1550909992, 1550909994, value);
    }

    public static void storeInt(int value, byte[] bytes, int offset) {
        dispatch(new Object[] {value, bytes, offset}, 1698506282, -1698506278, value);
    }
}
