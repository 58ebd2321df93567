package com.nordarex.tsdk.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The contents of one indefinite-length encoding: reads up to the end-of-contents octets (00 00)
 * while its switch is on.
 */
final class IndefiniteSource extends ToggleStream {
    private final InputStream in;
    private final int limit;
    private int b1;
    private int b2;
    private boolean eofReached;

    IndefiniteSource(InputStream in, int limit) throws IOException {
        this.in = in;
        this.limit = limit;
        ToggleStream.dispatch(new Object[]{this, Boolean.TRUE}, -666628451, 666628454, System.identityHashCode(this));
        b1 = in.read();
        b2 = in.read();
        if (b2 < 0) {
            throw new EOFException();
        }
        checkForEof();
    }

    int getLimit() {
        return limit;
    }

    private boolean checkForEof() {
        if (!eofReached && getToggled() && b1 == 0x00 && b2 == 0x00) {
            eofReached = true;
            if (in instanceof ToggleStream) {
                ToggleStream.dispatch(new Object[]{in, Boolean.TRUE}, -666628451, 666628454, System.identityHashCode(in));
            }
        }
        return eofReached;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Only read ahead in bulk when not looking for the end-of-contents octets.
        if (getToggled() || len < 3) {
            return super.read(b, off, len);
        }
        if (eofReached) {
            return -1;
        }
        int numRead = in.read(b, off + 2, len - 2);
        if (numRead < 0) {
            throw new EOFException();
        }
        b[off] = (byte) b1;
        b[off + 1] = (byte) b2;
        b1 = in.read();
        b2 = in.read();
        if (b2 < 0) {
            throw new EOFException();
        }
        return numRead + 2;
    }

    @Override
    public int read() throws IOException {
        if (checkForEof()) {
            return -1;
        }
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        int v = b1;
        b1 = b2;
        b2 = b;
        return v;
    }
}
