/*
 * Pairs an int code and a nullable label with text held by AbstractItem. Both getters call a
 * single static dispatch method, which picks the field from the sum of its first two arguments and
 * advances counters shared by all instances.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public final class LabelledValue extends AbstractItem {
    private static int sequence = 1;
    private static int lastSequence;
    private final int code;
    @Nullable
    private final String label;

    // Returns the label or the code; the selector arguments pick the branch
    public static Object dispatch(Object[] args, int first, int second, int hash) {
        int notFirst = ~first;
        int notSecond = ~second;
        int notHash = ~hash;
        int neitherHashNorFirst = ~(hash | first);
        Object result;
        // The mixed terms reduce to first + second for any hash, so the label branch runs unless
        // the sum is 1. getLabel passes 260952761 and -260952761 (sum 0); getCode passes
        // -182396496 and 182396497 (sum 1).
        if (first * -519 + second * 521 + (~(second | hash) | ~(notFirst | notSecond | notHash)) * 520
                + (~(notSecond | notHash) | neitherHashNorFirst) * -1040
                + (~(first | notSecond) | ~(notFirst | notHash) | neitherHashNorFirst) * 520 != 1) {
            LabelledValue value = (LabelledValue) args[0];
            int current = LabelledValue.sequence;
            int common = current & 0x45;
            int combined = -(-(current ^ 0x45 | common));
            // next reduces to current + 69 and after to wrapped + 41. From the initial sequence 1,
            // next is 70 and sequence becomes 111.
            int next = ((common | combined) << 1) - (combined ^ common);
            int wrapped = next % 128;
            lastSequence = wrapped;
            int parity = next % 2;
            result = value.label;
            int after = (wrapped & 0x29) + (wrapped | 0x29);
            LabelledValue.sequence = after % 128;
            int afterParity = after % 2;
        } else {
            LabelledValue value = (LabelledValue) args[0];
            int current = LabelledValue.sequence;
            int sum = (current ^ 0x24) + ((current & 0x24) << 1);
            // ~sum + 2 * sum equals sum - 1, so next is current + 35. From sequence 1, next is 36,
            // and after = wrapped + 9 leaves sequence at 45.
            int next = ~sum + ((sum & ~0) << 1);
            int wrapped = next % 128;
            lastSequence = wrapped;
            int parity = next % 2;
            int code = value.code;
            int common = wrapped & 9;
            int after = ((wrapped | 9) & ~common) + (common << 1);
            LabelledValue.sequence = after % 128;
            int afterParity = after % 2;
            result = code;
        }
        return result;
    }

    public LabelledValue(int code, @Nullable String label, @Nullable String text) {
        // The text goes to the superclass along with a null second argument.
        super(text, null);
        this.code = code;
        this.label = label;
    }

    @Nullable
    public final String getLabel() {
        return (String) dispatch(new Object[]{this}, 260952761, -260952761, System.identityHashCode(this));
    }

    public final int getCode() {
        return ((Integer) dispatch(new Object[]{this}, -182396496, 182396497, System.identityHashCode(this)))
                .intValue();
    }
}
