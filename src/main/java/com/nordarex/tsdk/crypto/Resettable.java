/*
 * Declares a serializable object that exposes a reset operation.
 */
package com.nordarex.tsdk.crypto;

import java.io.Serializable;

public interface Resettable extends Serializable {
    void reset();
}
