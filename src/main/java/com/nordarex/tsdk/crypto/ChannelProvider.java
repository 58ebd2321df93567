package com.nordarex.tsdk.crypto;

import java.io.IOException;

/** Hands out the task channel and opens the I/O channel of a dispatcher. */
public interface ChannelProvider {
    Channel2 createTask();

    Channel2 channel() throws IOException;
}
