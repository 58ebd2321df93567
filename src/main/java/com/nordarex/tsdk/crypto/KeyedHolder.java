/*
 * Extends FlagHolder with a ReflectiveKeyTable reference set once at construction. key passes
 * itself as args[0] to dispatchKey, which ignores its int arguments and forwards to readKey.
 * readKey writes the static unusedSlot from phase and returns the stored table.
 */
package com.nordarex.tsdk.crypto;

public class KeyedHolder extends FlagHolder {

    private ReflectiveKeyTable key;

    public KeyedHolder(boolean ob, ReflectiveKeyTable key) {
        super(ob);
        this.key = key;
    }

    public final ReflectiveKeyTable key() {
        return (ReflectiveKeyTable) dispatchKey(new Object[]{this}, -681724113, 681724113, System.identityHashCode(this));
    }

    private static int phase = 1;
    private static int unusedSlot;

    public static Object dispatchKey(Object[] args, int s0, int s1, int s2) {
        return readKey(args);
    }

    private static Object readKey(Object[] args) {
        KeyedHolder KeyedHolderObekt = (KeyedHolder) args[0];
        int sh = KeyedHolder.phase;
        int first = sh + 62 - 1;
        unusedSlot = first % 128;
        int firstParity = first % 2;
        ReflectiveKeyTable result = KeyedHolderObekt.key;
        int wx = sh + 15;
        unusedSlot = wx % 128;
        // With phase at 1, wx is 16 and even, so the test gives 1 and the stored table is returned
        // here.
        if ((wx % 2 != 0 ? 0 : 1) != 0) {
            return result;
        }
        try {
            int y = 16 / 0;
            return result;
        } catch (Throwable e) {
            throw e;
        }
    }
}
