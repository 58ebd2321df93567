package com.nordarex.tsdk.crypto;

import java.util.Arrays;
import java.util.List;

/** Array helpers (copies, comparisons, hashes, joins) under the names the SDK's files call them by. */
public final class ByteArrays {
    public static final byte[] emptyBytes = new byte[0];

    private ByteArrays() {
    }

    public static byte[] copy(byte[] data) {
        return data == null ? null : data.clone();
    }

    public static short[] copy(short[] data) {
        return data == null ? null : data.clone();
    }

    public static int[] copy(int[] data) {
        return data == null ? null : data.clone();
    }

    public static long[] copy(long[] data) {
        return data == null ? null : data.clone();
    }

    public static byte[] copyOf(byte[] data) {
        return copy(data);
    }

    public static int[] copyOf(int[] data) {
        return copy(data);
    }

    public static long[] copyOf(long[] data) {
        return copy(data);
    }

    public static byte[] slice(byte[] data, int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equal(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equal(int[] a, int[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equal(long[] a, long[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equalBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equalsBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean sameBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean contentEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean contentEquals(char[] a, char[] b) {
        return Arrays.equals(a, b);
    }

    /** Compares in time that depends only on the lengths, not on where the arrays differ. */
    public static boolean constantTimeEquals(byte[] a, byte[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.length != b.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < a.length; i++) {
            diff |= a[i] ^ b[i];
        }
        return diff == 0;
    }

    public static int hash(byte[] data) {
        return Arrays.hashCode(data);
    }

    public static int hash(long[] data, int length) {
        return data == null ? 0 : Arrays.hashCode(Arrays.copyOf(data, length));
    }

    public static int hashCode(byte[] data) {
        return Arrays.hashCode(data);
    }

    public static int hashCode(int[] data, int length) {
        return data == null ? 0 : Arrays.hashCode(Arrays.copyOf(data, length));
    }

    public static int hashOf(byte[] data) {
        return Arrays.hashCode(data);
    }

    public static int hashOf(int[] data) {
        return Arrays.hashCode(data);
    }

    public static int hashOf(long[] data) {
        return Arrays.hashCode(data);
    }

    public static int hashBytes(byte[] data) {
        return Arrays.hashCode(data);
    }

    public static int contentHashCode(byte[] data) {
        return Arrays.hashCode(data);
    }

    public static int contentHashCode(char[] data) {
        return Arrays.hashCode(data);
    }

    public static void clear(byte[] data) {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
    }

    public static void wipe(byte[] data) {
        clear(data);
    }

    /** Joins the arrays in list order. */
    public static byte[] concat(List<byte[]> parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part == null ? 0 : part.length;
        }
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            if (part != null) {
                System.arraycopy(part, 0, out, offset, part.length);
                offset += part.length;
            }
        }
        return out;
    }

    /** Walks the elements of an array in order; remove is not supported. */
    public static final class Cursor<T> implements java.util.Iterator<T> {
        private final T[] items;
        private int position;

        public Cursor(T[] items) {
            this.items = items;
        }

        @Override
        public boolean hasNext() {
            return position < items.length;
        }

        @Override
        public T next() {
            if (position == items.length) {
                throw new java.util.NoSuchElementException();
            }
            return items[position++];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /** Selector-coded entry into the hidden method table; the table is not available here. */
    public static Object dispatch(Object[] args, int selector, int check, int stamp) {
        throw new UnsupportedOperationException();
    }
}
