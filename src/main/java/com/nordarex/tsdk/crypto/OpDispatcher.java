/*
 * Converts an InputSpec.Kind into the matching OutputSpec.Kind. Each wrapper boxes the kind in an
 * Object array and calls dispatch with two fixed keys and the current time cast to int. dispatch
 * either maps the kind itself or passes it to resolve, which calls dispatch again through
 * wrapDefault. The static counters opState and opCounter are shared by all callers and are
 * rewritten on each pass.
 */
package com.nordarex.tsdk.crypto;

import kotlin.NoWhenBranchMatchedException;

public final class OpDispatcher {

    private static int opState = 1;
    private static int opCounter;

    // Maps the kind directly or goes through resolve, depending on the key arguments.
    public static Object dispatch(Object[] policyReader, int readerSlot, int readerTag, int writerTag) {
        int slotOnly = ~(~readerSlot | readerTag);
        int notTag = ~readerTag;
        int notWriter = ~writerTag;
        // The direct mapping runs only when this weighted sum is exactly 1. The time passed as
        // writerTag also enters the sum.
        if (readerSlot * -1975 + readerTag * 989 + (writerTag | slotOnly) * 988
                + (~(readerSlot | notWriter) | ~(notTag | readerSlot)) * -1976
                + (~(notTag | writerTag) | slotOnly | ~(readerTag | notWriter)) * 988 != 1) {
            return resolve(policyReader);
        }
        InputSpec.Kind padding = (InputSpec.Kind) policyReader[0];
        int n = opState;
        // The expression reduces to (n & 73) + (n | 73), which is n + 73. From the initial opState
        // of 1, this stores 74 in opCounter.
        int mixed = (n & 73) - ~-(-(n | 73)) - 1;
        opCounter = mixed % 128;
        int mixedParity = mixed % 2;
        Object result;
        int low;
        int high;
        // A null kind makes this enum switch throw NullPointerException. Any constant other than
        // PRIMARY or SECONDARY ends in NoWhenBranchMatchedException.
        switch (padding) {
            case PRIMARY: {
                result = OutputSpec.Kind.PRIMARY;
                int counter = opCounter;
                low = counter & 105;
                high = counter | 105;
                break;
            }
            case SECONDARY: {
                result = OutputSpec.Kind.SECONDARY;
                int counter = opCounter;
                low = counter & 37;
                high = counter | 37;
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }
        // low + high equals counter plus the branch constant, because (a & b) + (a | b) = a + b.
        // With opCounter at 74, PRIMARY gives 179, which leaves opState at 51.
        int sum = low + high;
        opState = sum % 128;
        int sumParity = sum % 2;
        return result;
    }

    private static Object resolve(Object[] policyReader) {
        InputSpec.Kind padding = (InputSpec.Kind) policyReader[0];
        int counter = opCounter;
        int n = ((counter | 48) + (counter & 48)) - 1;
        opState = n % 128;
        int parity = n % 2;
        // wrapDefault re-enters dispatch with its own fixed keys, so the chain ends only when
        // those keys select the direct mapping. Before this, n is counter + 47; afterwards, mixed
        // is opState + 105.
        Object obj = wrapDefault(padding);
        int n2 = opState;
        int mixed = (n2 & 105) + (n2 | 105);
        opCounter = mixed % 128;
        int odd = 0;
        if (mixed % 2 != 0) {
            odd = 1;
        }
        if (odd == 0) {
            return obj;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static final OutputSpec.Kind wrapPadding(InputSpec.Kind padding) {
        return (OutputSpec.Kind) dispatch(new Object[]{padding}, -261441301, 261441301,
                (int) System.currentTimeMillis());
    }

    private static final OutputSpec.Kind wrapDefault(InputSpec.Kind padding) {
        return (OutputSpec.Kind) dispatch(new Object[]{padding}, -758394139, 758394140,
                (int) System.currentTimeMillis());
    }

    /** The cipher handle a StringCipher2 gets from dispatch and hands back to it; it holds nothing readable. */
    public static final class Handle {
    }
}
