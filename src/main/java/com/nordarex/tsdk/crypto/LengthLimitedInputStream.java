package com.nordarex.tsdk.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** The contents octets of one definite-length encoding: reads no further than the length its header gave. */
final class LengthLimitedInputStream extends WrappedInputStream {
    private static final byte[] EMPTY = new byte[0];

    private final int length;
    private int remaining;

    LengthLimitedInputStream(InputStream in, int length, int limit) {
        super(in, limit);
        if (length <= 0) {
            if (length < 0) {
                throw new IllegalArgumentException();
            }
            readNext();
        }
        this.length = length;
        this.remaining = length;
    }

    int getRemaining() {
        return remaining;
    }

    int remaining() {
        return getRemaining();
    }

    @Override
    public int read() throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int b = wrapped.read();
        if (b < 0) {
            throw new EOFException();
        }
        if (--remaining == 0) {
            readNext();
        }
        return b;
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (remaining == 0) {
            return -1;
        }
        int numRead = wrapped.read(buf, off, Math.min(len, remaining));
        if (numRead < 0) {
            throw new EOFException();
        }
        if ((remaining -= numRead) == 0) {
            readNext();
        }
        return numRead;
    }

    /** Fills buf, which must be exactly as long as the octets left, with them. */
    void readFully(byte[] buf) throws IOException {
        if (remaining != buf.length) {
            throw new IllegalArgumentException();
        }
        requireWithinLimit();
        if (remaining == 0) {
            return;
        }
        if ((remaining -= StreamUtils.readInto(wrapped, buf, buf.length)) != 0) {
            throw new EOFException();
        }
        readNext();
    }

    /** All the octets left. */
    byte[] toByteArray() throws IOException {
        requireWithinLimit();
        byte[] bytes = remaining == 0 ? EMPTY : new byte[remaining];
        readFully(bytes);
        return bytes;
    }

    /** Fails when the octets left reach the limit, before anything is allocated or read for them. */
    private void requireWithinLimit() throws IOException {
        if (remaining != 0 && remaining >= getOffset()) {
            throw new IOException();
        }
    }

    /** The dispatch entry the SDK calls with the stream in args[0]: all the octets left, as toByteArray gives them. */
    static Object toByteArray(Object[] args, int key, int check, int hash) {
        try {
            return ((LengthLimitedInputStream) args[0]).toByteArray();
        } catch (IOException e) {
            throw LengthLimitedInputStream.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
