/*
 * Holds a boolean flag fixed at construction and reads it back through a static hop. isEnabled
 * puts the instance into an Object array and calls dispatch. dispatch ignores its key arguments
 * and hands the array to readEnabled. readEnabled updates the static branchState remainder from
 * branchCounter and returns the stored flag boxed as an Object.
 */
package com.nordarex.tsdk.crypto;

public final class EnabledState extends BaseMarker {
    private static int branchState = 1;
    private static int branchCounter;
    private final boolean enabled;

    public static Object dispatch(Object[] args, int key, int offset, int salt) {
        return readEnabled(args);
    }

    public EnabledState(boolean enabled) {
        super(null);
        this.enabled = enabled;
    }

    private static Object readEnabled(Object[] args) {
        EnabledState enabledState = (EnabledState) args[0];
        int counter = EnabledState.branchCounter;
        int i = ((counter | 0x74) << 1) - (counter ^ 0x74);
        int i1 = (i & ~0) + (i | 0xffffffff);
        branchState = i1 % 128;
        int i2 = i1 % 2 == 0 ? 9 : 10;
        boolean enabled = enabledState.enabled;
        if (i2 == 10) {
            return enabled;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final boolean isEnabled() {
        // The identity hash only fills the salt parameter, which dispatch does not read.
        return (Boolean) dispatch(new Object[]{this}, 122711490, -122711490, System.identityHashCode(this));
    }
}
