/*
 * Contract for objects that supply a Channel2 and may fail with IOException.
 */
package com.nordarex.tsdk.crypto;

import java.io.IOException;

public interface Producer {
    Channel2 channel() throws IOException;
}
