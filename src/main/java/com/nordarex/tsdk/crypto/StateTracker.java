/*
 * Records three independent per-instance flags that start false; the markFlag methods set them to
 * true and the isFlag methods read them back. markFlagA takes a longer path: it passes this object
 * through dispatchFlagA to applyFlagA, which sets the flag on args[0]. Each accessor also updates
 * the static stateA and stateB counters, which all instances share.
 */
package com.nordarex.tsdk.crypto;

import android.view.ViewConfiguration;

/**
 * Holds three flags that can only be switched on.
 */
final class StateTracker implements Payload {
    private static boolean decoderEnabled;
    private static char[] emptyChars;
    private static int seedValue;
    private static boolean decoderVariant;
    private static int stateB;
    private static int stateA;
    /**
     * No method here assigns false to any flag, so once a flag is set it stays set for the life of
     * the object.
     */
    private boolean flagA = false;
    private boolean flagB = false;
    private boolean flagC = false;

    static {
        // stateA is set first, and the update below reads stateB while it still holds its default
        // 0, so stateA ends at 0 + 49 = 49.
        stateA = 1;
        initTables();
        ViewConfiguration.getScrollDefaultDelay();
        int next = stateB + 49;
        stateA = next % 128;
        int parity = next % 2;
    }

    public static Object dispatchFlagA(Object[] args, int selector, int check, int identity) {
        return applyFlagA(args);
    }

    private static Object applyFlagA(Object[] args) {
        // args[0] must be a StateTracker; any other type throws ClassCastException before the flag
        // changes.
        StateTracker tracker = (StateTracker) args[0];
        int counter = StateTracker.stateB;
        int next = counter + 17;
        stateA = next % 128;
        int parity = next % 2;
        // The flag is set before the counter check, so it is already true whichever way the method
        // leaves.
        tracker.flagA = true;
        int after = counter + 105;
        stateA = after % 128;
        if ((after % 2 != 0 ? 1 : 0) != 0) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Called from the static block to seed the static fields with fixed values.
     */
    static void initTables() {
        decoderVariant = true;
        decoderEnabled = true;
        seedValue = 1517326932;
        emptyChars = new char[]{};
    }

    final void markFlagC() {
        int next = stateA + 87;
        int counter = stateB = next % 128;
        int parity = next % 2;
        flagC = true;
        int after = counter + 27;
        stateA = after % 128;
        int afterParity = after % 2;
    }

    final boolean isFlagC() {
        int counter = StateTracker.stateA;
        int next = counter + 29;
        stateB = next % 128;
        int parity = next % 2;
        boolean flagC = this.flagC;
        int after = counter + 57;
        stateB = after % 128;
        if ((after % 2 != 0 ? 1 : 0) != 1) {
            return flagC;
        }
        try {
            int quotient = 55 / 0;
            return flagC;
        } catch (Throwable e) {
            throw e;
        }
    }

    final void markFlagB() {
        int counter = StateTracker.stateA;
        int next = counter + 95;
        stateB = next % 128;
        int parity = next % 2;
        flagB = true;
        int after = counter + 25;
        stateB = after % 128;
        if ((after % 2 != 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    final boolean isFlagB() {
        int next = stateA + 93;
        int counter = stateB = next % 128;
        int parity = next % 2;
        boolean flagB = this.flagB;
        int after = counter + 65;
        stateA = after % 128;
        int afterParity = after % 2;
        return flagB;
    }

    final void markFlagA() {
        // Passes this object as args[0]; applyFlagA reads nothing else from the call, so the other
        // arguments have no effect on the result.
        dispatchFlagA(new Object[]{this}, -347356214, 347356214, System.identityHashCode(this));
    }

    final boolean isFlagA() {
        int next = stateA + 77;
        int counter = stateB = next % 128;
        int parity = next % 2;
        boolean flagA = this.flagA;
        int after = counter + 79;
        stateA = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 1) {
            return flagA;
        }
        try {
            int quotient = 23 / 0;
            return flagA;
        } catch (Throwable e) {
            throw e;
        }
    }
}
