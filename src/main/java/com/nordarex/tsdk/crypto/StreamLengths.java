package com.nordarex.tsdk.crypto;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;

/** How many octets an encoding read from a stream may claim at most. */
final class StreamLengths {
    private StreamLengths() {
    }

    static int findLimit(InputStream in) {
        if (in instanceof WrappedInputStream) {
            return ((WrappedInputStream) in).getOffset();
        }
        if (in instanceof ByteArrayInputStream) {
            return ((ByteArrayInputStream) in).available();
        }
        if (in instanceof FileInputStream) {
            try {
                FileChannel channel = ((FileInputStream) in).getChannel();
                long size = channel != null ? channel.size() : Integer.MAX_VALUE;
                if (size < Integer.MAX_VALUE) {
                    return (int) size;
                }
            } catch (IOException e) {
                // fall through to the memory bound
            }
        }
        long maxMemory = Runtime.getRuntime().maxMemory();
        return maxMemory > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) maxMemory;
    }

    /** The dispatch entry the SDK calls with the stream in args[0]: its limit, as findLimit gives it. */
    static Object compute(Object[] args, int key, int check, int hash) {
        return findLimit((InputStream) args[0]);
    }
}
