/*
 * Builds a TintHandle for an ImageTinter after probing an Integer-to-Integer mapper. create and
 * createTimed pack the tinter and the mapper into an Object array for dispatch, which reads key
 * plus offset. A sum of 1 re-enters dispatch with a sum of 0, and any other sum runs
 * createVerified. createVerified feeds the mapper one random int and then asks TintHandleSource
 * for a handle, using different key arguments depending on whether the mapper returned that int
 * unchanged. The static branchState and branchCounter are updated from each other as remainders
 * modulo 128 along the way.
 */
package com.nordarex.tsdk.crypto;

import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class TintFactory {
    private static int branchState = 1;
    private static int branchCounter;

    // Routes the call to an implementation chosen by the key arguments.
    public static Object dispatch(Object[] args, int key, int offset, int salt) {
        int i3 = ~key;
        int i4 = ~offset;
        Object result;
        // This reduces to key + offset, and salt has no effect. create's 321076396 and -321076395
        // sum to 1 and take the else branch. -1929563887 and 1929563887 sum to 0 and go to
        // createVerified.
        if (key * -317 + offset * 319 + (~(offset | (~salt | key)) | ~(i3 | i4 | salt)) * -318
                + (~(key | salt) | ~(i4 | key)) * -318
                + (~(i3 | salt) | i4) * 318 != 1) {
            result = createVerified(args);
        } else {
            ImageTinter mode = (ImageTinter) args[0];
            Function1 function = (Function1) args[1];
            int counter = TintFactory.branchCounter;
            int i5 = (counter & 0x69) - ~(counter | 0x69) - 1;
            branchState = i5 % 128;
            int i6 = i5 % 2;
            // This second hop uses keys summing to 0, so the handle comes from createVerified. The
            // current time only fills salt.
            result = (TintHandle) dispatch(new Object[]{mode, function}, -1929563887, 1929563887,
                    (int) System.currentTimeMillis());
            int counter1 = TintFactory.branchCounter;
            int i7 = counter1 & ~0x41 | ~counter1 & 0x41;
            int i8 = (counter1 & 0x41) << 1;
            int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
            branchState = i9 % 128;
            int i10 = i9 % 2;
        }
        return result;
    }

    // Checks the mapper with a random value and picks the handle variant accordingly.
    private static Object createVerified(Object[] args) {
        ImageTinter mode = (ImageTinter) args[0];
        Function1 function = (Function1) args[1];
        // Draws from the whole int range, so the probe can be negative, zero or either extreme.
        int random = RangesKt.random(new IntRange(Integer.MIN_VALUE, Integer.MAX_VALUE), Random.Default);
        // The first branch runs when the mapper returns its input unchanged, for example 42 to 42.
        // Any other output, such as 42 to 43, falls through to the second TintHandleSource call. A
        // null result fails at intValue with NullPointerException.
        if ((((Number) function.invoke(Integer.valueOf(random))).intValue() != random ? 1 : 0) != 1) {
            TintHandle handle = (TintHandle) TintHandleSource.dispatch(new Object[]{mode},
                    1434510462, -1434510462, (int) System.currentTimeMillis());
            int i = TintFactory.branchCounter + 100 - 1;
            TintFactory.branchState = i % 128;
            if ((i % 2 == 0 ? 49 : 75) != 49) {
                return handle;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = TintFactory.branchState;
        int i = (state & ~3 | ~state & 3)
                - ~((state & 3) << 1) - 1;
        TintFactory.branchCounter = i % 128;
        int i1 = i % 2;
        // Passes TintHandleSource different key arguments than the unchanged-value case did, so a
        // mapper that altered the probe is routed apart.
        TintHandle handle = (TintHandle) TintHandleSource.dispatch(new Object[]{mode},
                -1504399827, 1504399829, (int) System.currentTimeMillis());
        int counter = TintFactory.branchCounter;
        int i2 = counter ^ 0x3b;
        int i3 = (counter & 0x3b | i2) << 1;
        int i4 = -i2;
        int i5 = ((i3 | i4) << 1) - (i3 ^ i4);
        TintFactory.branchState = i5 % 128;
        if ((i5 % 2 == 0 ? 1 : 0) != 1) {
            return handle;
        }
        try {
            int i6 = 51 / 0;
            return handle;
        } catch (Throwable e) {
            throw e;
        }
    }

    public static final TintHandle create(ImageTinter mode, Function1 function) {
        return (TintHandle) dispatch(new Object[]{mode, function}, 321076396, -321076395,
                (int) System.currentTimeMillis());
    }

    private static final TintHandle createTimed(ImageTinter mode,
            Function1<? super Integer, Integer> function) {
        // The keys sum to 0, so this reaches createVerified in a single dispatch hop.
        return (TintHandle) dispatch(new Object[]{mode, function}, -1929563887, 1929563887,
                (int) System.currentTimeMillis());
    }
}
