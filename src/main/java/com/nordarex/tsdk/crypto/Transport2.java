/*
 * Declares a resettable source of @NotNull ByteSink objects, whose opening may throw IOException.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface Transport2 {
    void reset();
    @NotNull
    ByteSink openSink() throws IOException;
}
