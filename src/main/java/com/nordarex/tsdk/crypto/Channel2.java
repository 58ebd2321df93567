/*
 * Declares a byte channel that returns transformed arrays, skips a long count and flushes, each
 * able to throw IOException.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface Channel2 {
    @NotNull
    byte[] transform(@NotNull final byte[] p0) throws IOException;
    
    void skip(final long p0) throws IOException;
    
    void flush() throws IOException;
}
