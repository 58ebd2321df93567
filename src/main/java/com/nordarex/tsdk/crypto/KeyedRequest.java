/*
 * Builds a launch request with default mode, zero numeric arguments and an integer 0, with the
 * byte-array argument derived from keys.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class KeyedRequest extends PinPadLaunchRequestListener {
    public KeyedRequest(@Nullable KeyData keys) {
        super(LaunchModes.DEFAULT, 0, 0,
                (byte[]) TerminalSdkcreateTerminal1.toBytes(new Object[]{keys}, -1341858619, 1341858619,
                        (int) System.currentTimeMillis()),
                Integer.valueOf(0));
    }
}
