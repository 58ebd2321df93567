/*
 * Returns the shared DigestConfig.DEFAULT: digestConfig boxes its flag into an argument array, and
 * dispatch ignores its three int keys and passes the array to getDigestConfig.
 */
package com.nordarex.tsdk.crypto;

final class ResultFactory {
    private static int callCounterMirror = 1;
    private static int callCounter;

    /**
     * @param export read but not used to choose the result
     * @return the shared {@link DigestConfig} instance
     */
    static DigestConfig digestConfig(final boolean export) {
        Object[] args = new Object[1];
        args[0] = Boolean.valueOf(export);
        return ((DigestConfig) (Object)dispatch(args, -357061677, 357061677, (int) System.currentTimeMillis()));
    }

    /**
     * The key arguments take no part in the call; every call goes to getDigestConfig.
     */
    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        return getDigestConfig(args);
    }

    private static Object getDigestConfig(Object[] args) {
        ((Boolean) args[0]).booleanValue();
        int next = callCounter + 29;
        callCounterMirror = next % 128;
        // The flag unboxed above has no effect on which instance is returned.
        DigestConfig digestConfig = DigestConfig.DEFAULT;
        if (next % 2 == 0) {
            int iMod2 = 54 / 0;
        }
        int after = callCounterMirror + 53;
        callCounter = after % 128;
        if (after % 2 == 0) {
            return digestConfig;
        }
        throw null;
    }
}
