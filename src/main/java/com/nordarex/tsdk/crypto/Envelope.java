/*
 * Binds a CodeEntry to a FlagHolder and passes the flag on to the superclass. getCode reads the
 * code back through dispatch, which ignores its integer arguments.
 */
package com.nordarex.tsdk.crypto;

/**
 * Base for values bound to a {@link CodeEntry}.
 */
public class Envelope extends FlagHolder {
    private static int stateA;
    private static int stateB = 1;
    private CodeEntry code;

    public static Object dispatch(Object[] _args, int _x, int _y, int _z) {
        return readCode(_args);
    }

    private static Object readCode(Object[] _s) {
        Envelope e = (Envelope) _s[0];
        int a = stateA;
        // stateA is never written in this class and stays 0, so this is always 0 + 125 = 125,
        // which is odd, and the stored code is returned.
        int _m = (a & 0x7d) + (a | 0x7d);
        stateB = _m % 128;
        int branch = _m % 2 != 0 ? 1 : 0;
        CodeEntry _ret = e.code;
        if (branch == 1) {
            return _ret;
        }
        throw null;
    }

    public final CodeEntry getCode() {
        return (CodeEntry) dispatch(new Object[]{this}, 543705479, -543705479, System.identityHashCode(this));
    }

    protected Envelope(boolean securityEnabled, CodeEntry code) {
        super(securityEnabled);
        this.code = code;
    }
}
