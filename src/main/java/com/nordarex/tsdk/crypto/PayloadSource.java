package com.nordarex.tsdk.crypto;

import java.io.IOException;

/** An EXTERNAL being read from a stream: getPayload gives it loaded, readPayload reads it in full. */
public interface PayloadSource {
    PayloadWriter getPayload();

    PayloadWriter readPayload() throws IOException;
}
