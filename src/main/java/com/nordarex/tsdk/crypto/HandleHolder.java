package com.nordarex.tsdk.crypto;

/**
 * Base class holding a handle and a value.
 */
public abstract class HandleHolder {
    // Shared obfuscation counters; their parity decides which path a call takes.
    private static int stateIndex = 1;
    private static int stateValue;
    protected int bitCount;
    protected int rows;

    // The field is selected by code + codeOffset; extra is not used.
    public static Object dispatch(Object[] args, int code, int codeOffset, int extra) {
        switch (code + codeOffset) {
        case 1:
            HandleHolder holder = (HandleHolder) args[0];
            int current = stateValue;
            stateIndex = (current + 3) % 128;
            // Case 1 returns the value field, not a hash.
            int result = holder.rows;
            stateIndex = (current + 59) % 128;
            return result;
        default:
            return readHandle(args);
        }
    }

    private static Object readHandle(Object[] args) {
        HandleHolder holder = (HandleHolder) args[0];
        int counter = stateValue + 121;
        int index = counter % 128;
        stateIndex = index;
        // Returns the handle field.
        int result = holder.bitCount;
        if (counter % 2 != 0) {
            stateValue = (index + 9) % 128;
            return result;
        }
        throw null;
    }

    public final int identityCode() {
        // The sum is 0, which reaches readHandle, so this returns handle; the identity hash passed
        // as extra is ignored.
        return ((Integer) dispatch(new Object[] {this}, -1160655047, 1160655047,
                System.identityHashCode(this))).intValue();
    }

    public final int identityHash() {
        // The sum is 1, so this returns the value field.
        return ((Integer) dispatch(new Object[] {this}, 34136282, -34136281,
                System.identityHashCode(this))).intValue();
    }
}
