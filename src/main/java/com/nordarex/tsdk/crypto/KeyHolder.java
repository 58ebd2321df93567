/*
 * Pairs a FlagHolder flag with a KeyConstants reference. getKey routes through dispatch, which
 * passes an array whose first element is this holder on to fetchKey, and fetchKey reads the stored
 * key.
 */
package com.nordarex.tsdk.crypto;

/**
 * Holds key metadata.
 */
public class KeyHolder extends FlagHolder {
    /**
     * counterB is private and only set to 0 in the static block, so check is 47, which is odd, and
     * the stored key is returned.
     */
    private static Object fetchKey(Object[] args) {
        KeyHolder holder = (KeyHolder) args[0];
        int counter = counterB;
        counterA = (counter + 87) % 128;
        KeyConstants key = holder.key;
        int check = counter + 47;
        counterA = check % 128;
        if (check % 2 != 0) {
            return key;
        }
        throw null;
    }

    private static int counterB;

    private static int counterA;

    /**
     * Only objectArray[0] is used, and it must be a KeyHolder; the three int arguments are
     * ignored.
     */
    public static Object dispatch(Object[] objectArray, int i, int i0, int i1) {
        return fetchKey(objectArray);
    }

    public final KeyConstants getKey() {
        return (KeyConstants) dispatch(new Object[]{this}, -1506557543, 1506557543, System.identityHashCode(this));
    }

    private KeyConstants key;

    /** Plain mode value the container factories pass on to the hidden machinery. */
    public static final Mode defaultKey = Mode.DEFAULT;

    static {
        KeyHolder.counterA = 1;
        KeyHolder.counterB = 0;
    }

    /**
     * keyConstants is stored without checks, so a null here is what getKey later returns.
     */
    public KeyHolder(boolean z, KeyConstants keyConstants) {
        super(z);
        this.key = keyConstants;
    }
}
