/*
 * Launch request built with the default launch mode and zero for its numeric arguments; the byte
 * array passed to the superclass comes from TerminalSdkcreateTerminal1.toBytes applied to the
 * nullable context.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class SessionLaunch extends PinPadLaunchRequestListener {

    public SessionLaunch(@Nullable RequestContext context) {
        // The current time in milliseconds, truncated to int, is passed as the last key argument
        // of toBytes.
        super(
                LaunchModes.DEFAULT,
                0,
                0,
                (byte[]) TerminalSdkcreateTerminal1.toBytes(new Object[]{context}, -1341858619, 1341858619,(int) System.currentTimeMillis()),
                0
        );
    }
}
