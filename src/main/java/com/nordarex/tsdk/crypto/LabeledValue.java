package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class LabeledValue extends ValueBase {
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    @Nullable
    private final String label;

    public static Object dispatch(Object[] args, int key, int check, int identity) {
        LabeledValue value = (LabeledValue) args[0];
        int state = secondaryCounter;
        int mask = state & 0x41;
        int merged = state ^ 0x41 | mask;
        int sum = (mask & merged) + (merged | mask);
        int reduced = sum % 128;
        primaryCounter = reduced;
        int parity = sum % 2;
        String label = value.label;
        int next = ((reduced ^ 0x23 | reduced & 0x23) << 1) - ~-(~reduced & 0x23 | reduced & ~0x23) - 1;
        secondaryCounter = next % 128;
        int nextParity = next % 2;
        return label;
    }

    public LabeledValue(@Nullable String label) {
        super(null);
        this.label = label;
    }

    @Nullable
    public final String getLabel() {
        return (String) dispatch(new Object[]{this}, 1781373920, -1781373920,
                System.identityHashCode(this));
    }
}
