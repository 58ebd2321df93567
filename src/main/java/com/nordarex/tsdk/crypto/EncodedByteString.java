/*
 * Holds one byte and renders it as text on request: asString passes the instance to decode, which
 * reads the stored byte, formats it with ByteFormat.format and returns that string. The static
 * state and counter values are shared by all instances and rewritten on each decode. The key,
 * keyOffset and noise arguments are never read.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class EncodedByteString implements EncodedValue {
    private static int state;
    private static int counter = 1;
    private byte value;

    public static Object decode(Object[] args, int key, int keyOffset, int noise) {
        EncodedByteString encodedByteString = (EncodedByteString) args[0];
        int stateValue = EncodedByteString.state;
        int sum = (stateValue & 0x2a) + (stateValue | 0x2a);
        int next = ~sum + ((sum & ~0) << 1);
        EncodedByteString.counter = next % 128;
        int parity = next % 2;
        String text = ByteFormat.format(encodedByteString.value);
        int counterValue = EncodedByteString.counter;
        int doubledOr = (counterValue ^ 0x39 | counterValue & 0x39) << 1;
        int negXor = -(~counterValue & 0x39 | counterValue & ~0x39);
        int nextAfter = (doubledOr & negXor) + (negXor | doubledOr);
        EncodedByteString.state = nextAfter % 128;
        int parityAfter = nextAfter % 2;
        return text;
    }

    /**
     * Package-private, so instances come from this package, for example from ByteCipher's
     * wrapByte.
     */
    EncodedByteString(byte b) {
        this.value = b;
    }

    @Override
    @NotNull
    public final String asString() {
        return (String) decode(new Object[]{this}, 80718609, -80718609, System.identityHashCode(this));
    }
}
