/*
 * Holds one boolean fixed at construction and exposes it through isFlagSet and isFlag, which both
 * read it through the static readFlag. The shared counters stateA and stateB are stepped modulo
 * 128 on each read.
 */
package com.nordarex.tsdk.crypto;

public class FlagHolder implements IoExec, ByteSource4 {
    private boolean flag;

    // Counters stepped on every call.
    private static int stateA = 1;
    private static int stateB = 0;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public final boolean isFlagSet() {
        return (Boolean) readFlag(new Object[]{this}, 1888551245, -1888551245, System.identityHashCode(this));
    }

    public final boolean isFlag() {
        return isFlagSet();
    }

    /**
     * Returns the flag of the FlagHolder in req[0], boxed as a Boolean; key, inverse and version
     * are not read.
     */
    public static Object readFlag(Object[] req, int key, int inverse, int version) {
        FlagHolder tmp0 = (FlagHolder) req[0];
        int v3 = stateA + 123;
        stateB = v3 % 128;
        boolean flag = tmp0.flag;
        stateA = (stateB + 57) % 128;
        return flag;
    }
}
