/*
 * Base for the block types: the constructor passes a boolean flag to FlagHolder and keeps a
 * StringDecoder18. getStream returns that object through the static dispatch and unwrap pair, and
 * dispatch ignores its three int arguments.
 */
package com.nordarex.tsdk.crypto;

public class CipherBase extends FlagHolder {
    private StringDecoder18 stream;

    public final StringDecoder18 getStream() {
        return ((StringDecoder18) dispatch(new Object[] {this}, 1212745890, -1212745890, System.identityHashCode(this)));
    }

    public CipherBase(boolean flag, StringDecoder18 stream) {
        super(flag);
        this.stream = stream;
    }

    /**
     * Reads the stream field of the CipherBase in args[0]. The counter arithmetic works out to
     * stateA + 31, which is reduced modulo 128 into stateB.
     */
    private static Object unwrap(Object[] args) {
        CipherBase base = (CipherBase) args[0];
        int counter = CipherBase.stateA;
        int i = (counter & ~0x1f | ~counter & 0x1f)
                - ~((counter & 0x1f) << 1) - 1;
        int i1 = i % 128;
        stateB = i1;
        int i2 = i % 2 == 0 ? 34 : 73;
        StringDecoder18 stream = base.stream;
        if (i2 == 73) {
            i1 += 19;
            int i3 = i1 - 1;
            int i4 = ~i3 + ((i3 & ~0) << 1);
            CipherBase.stateA = i4 % 128;
            int i5 = i4 % 2;
            return stream;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    public static Object dispatch(Object[] args, int i, int j, int k) {
        return unwrap(args);
    }

    private static int stateB = 1;
    private static int stateA;
}
