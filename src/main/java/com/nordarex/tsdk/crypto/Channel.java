/*
 * Declares a channel that exchanges byte arrays: it accepts null input, always returns non-null
 * output and signals failure with ChannelException.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Channel {
    boolean isReady();

    void reset();

    @NotNull
    byte[] transfer(@Nullable byte[] data) throws ChannelException;

    void close();

    long getTimeout();
}
