/*
 * Wraps a nullable Labels.Entry and returns it through the static invoke, which also advances two
 * static counters. getValue passes the instance as args[0], and invoke casts it back and returns
 * its value field.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class LabelEntryResult extends ValueBase {

    private static int registry = 0;
    private static int sweepTimestamp = 1;

    public static Object invoke(Object[] args, int i, int i2, int i3) {
        LabelEntryResult result = (LabelEntryResult) args[0];
        int current = registry;
        int mixed = current ^ 15;
        // sum reduces to current + 15 and next to current + 53. registry is only read in this
        // class, so every call leaves sweepTimestamp at 53. The three int arguments are ignored.
        int sum = (((current & 15) | mixed) << 1) - mixed;
        sweepTimestamp = sum % 128;
        int parity = sum % 2;
        Labels.Entry entry = result.value;
        int next = ((current | 53) << 1) - (current ^ 53);
        sweepTimestamp = next % 128;
        int nextParity = next % 2;
        return entry;
    }

    public LabelEntryResult(@Nullable Labels.Entry entry) {
        super(null);
        this.value = entry;
    }

    @Nullable
    public final Labels.Entry getValue() {
        return (Labels.Entry) invoke(new Object[]{this}, 857345205, -857345205, System.identityHashCode(this));
    }

    @Nullable
    private final Labels.Entry value;
}
