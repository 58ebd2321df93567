/*
 * Builds a FOCUS request for the listener superclass, passing zero for both int arguments, the
 * nullable config turned into bytes by TerminalSdkcreateTerminal1.toBytes, and a trailing Integer
 * 0.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class DefaultFocus extends PinPadLaunchRequestListener {
    public DefaultFocus(@Nullable FocusConfig config) {
        super(RequestType.FOCUS, 0, 0,
                (byte[]) TerminalSdkcreateTerminal1.toBytes(new Object[]{config}, -1341858619, 1341858619,
                (int) System.currentTimeMillis()), Integer.valueOf(0));
    }
}
