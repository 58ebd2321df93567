/*
 * Keeps an EncodedStrings reference next to the boolean handed to FlagHolder's constructor.
 * getEncoded routes through dispatch, which ignores its three keys and returns the field via
 * readEncoded after advancing the shared counters.
 */
package com.nordarex.tsdk.crypto;

public class StringHolder extends FlagHolder {

    private static int stepNext;
    private static int stepIndex;

    private final EncodedStrings encoded;

    public final EncodedStrings getEncoded() {
        return (EncodedStrings) dispatch(new Object[]{this}, -329340475, 329340475, System.identityHashCode(this));
    }

    public StringHolder(boolean secure, EncodedStrings encoded) {
        super(secure);
        this.encoded = encoded;
    }

    static {
        stepNext = 1;
    }

    public static Object dispatch(Object[] args, int first, int second, int third) {
        return readEncoded(args);
    }

    private static Object readEncoded(Object[] args) {
        StringHolder stringHolder = (StringHolder) args[0];
        int sum = (stepNext + 33) - 1;
        // ~sum + 2 * sum equals sum - 1, so mixed is stepNext + 31. Starting from 1, that gives
        // 32, which is even, so the field is returned.
        int mixed = ~sum + ((sum & ~0) << 1);
        stepIndex = mixed % 128;
        EncodedStrings encoded = stringHolder.encoded;
        if (mixed % 2 != 0) {
            throw null;
        }
        return encoded;
    }
}
