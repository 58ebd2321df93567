/*
 * Callback interface whose single method takes no argument and returns nothing.
 */
package com.nordarex.tsdk.crypto;

public interface HandlePinPadLaunchRequestResult {
    void handleResult();
}
