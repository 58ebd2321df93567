package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class KeyedRequest extends PinPadLaunchRequestListener {
    public KeyedRequest(@Nullable KeyData keys) {
        super(MessageType.DEFAULT, 0, 0,
                (byte[]) KeyEncoder.dispatch(new Object[]{keys}, -1341858619, 1341858619,
                        (int) System.currentTimeMillis()),
                Integer.valueOf(0));
    }
}
