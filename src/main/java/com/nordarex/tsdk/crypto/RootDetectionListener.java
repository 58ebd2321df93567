/*
 * Declares a callback that receives a root detection result as two int values.
 */
package com.nordarex.tsdk.crypto;

public interface RootDetectionListener {
    void onRootDetectionResultReceived(int first, int second);
}
