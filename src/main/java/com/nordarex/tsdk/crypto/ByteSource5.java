/*
 * Lets an object hand back its content as a byte array, which may fail with an IOException.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public interface ByteSource5 {
    byte[] toBytes()
            throws IOException;
}
