package com.nordarex.tsdk.crypto;

/**
 * Measures wall-clock time from reset to stop, or from reset to now while stopMillis is 0.
 */
public class ElapsedTimer {
    // Counters driving the opaque control-flow guards.
    private static int guardState;
    private static int guardStep = 1;
    /**
     * 0 means not stopped. reset writes 0 here, and stop overwrites it with the current time.
     */
    private long stopMillis;
    private long startMillis;

    // Selects the operation from the key arguments: 1 resets, anything else returns the elapsed time.
    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        // reset passes keys summing to 1 (-1117947385 + 1117947386 = 1), and elapsedMillis passes
        // keys summing to 0.
        int i3 = ~(~i | i1);
        int i4 = ~i2;
        int i5 = ~i1;
        int i6 = ~(i4 | i);
        return i * 595 + i1 * -1187 + (~(i4 | i1) | i3) * -1188 + (~(i2 | i5) | i3 | i6) * 594
                + (~(i | i5) | ~(i5 | i4) | i6) * 594 != 1 ? elapsedWork(args) : resetWork(args);
    }

    private static Object resetWork(Object[] args) {
        int i = 0;
        ElapsedTimer timer = (ElapsedTimer) args[0];
        int identityHashCode = System.identityHashCode(timer);
        int i1 = identityHashCode & ~0;
        int i2 = identityHashCode | 0xffffffff;
        int i3 = ~i1 & i2;
        int i4 = i3 & 0xbdd3816c;
        int i5 = (i3 | 0xbdd3816c) & ~i4;
        int i6 = i5 & i4 | i5 ^ i4 | 0x6e2d120d;
        int i7 = i6 & 0;
        int i8 = (~i6 & ~0 | i6 & 0) & ~0;
        int i9 = (i8 & i7 | i7 ^ i8) * 52;
        int i10 = -30280659 - (~i9 & ~0 | i9 & 0);
        int i11 = ((i10 | 0xffffffff) << 1) - ~i10;
        int i12 = (i1 | 0xffffffff) & ~(i1 & ~0) & i2;
        int i13 = i12 & 0x91d2edf2 | 0x91d2edf2 ^ i12;
        int i14 = ~i13 & ~0 | i13 & 0;
        int i15 = i14 & 0x422c1201 | i14 ^ 0x422c1201;
        int i16 = identityHashCode & 0 | ~identityHashCode & ~0;
        int i17 = i16 & 0xbdd3816c;
        int i18 = ~i17 & (i16 | 0xbdd3816c);
        int i19 = i17 & i18 | i18 ^ i17;
        int i20 = i19 & 0;
        int i21 = (~i19 & ~0 | i19 & 0) & ~0;
        int i22 = i21 & i20 | i20 ^ i21;
        int i23 = i15 & i22;
        int i24 = (i15 | i22) & ~i23;
        int i25 = (i24 & i23 | i24 ^ i23) * -52;
        int i26 = (~i25 & i11 | ~i11 & i25) - ~((i25 & i11) << 1) - 1;
        int i27 = identityHashCode & 0 | i16 & ~0;
        int i28 = ~i27 & 0x422c7e93 | i27 & 0xbdd3816c;
        int i29 = i27 & 0x422c7e93;
        int i30 = i29 & i28 | i28 ^ i29;
        int i31 = i30 & ~0;
        int i32 = (~i30 | i31) & (i31 & 0 | ~i31 & ~0);
        int i33 = 0x6e2d7e9f & i32 | ~i32 & 0x91d28160;
        int i34 = i32 & 0x91d28160;
        int i35 = -(-((i34 & i33 | i33 ^ i34) * 52));
        int i36 = (~i35 & i26 | ~i26 & i35) + ((i35 & i26) << 1);
        int identityHashCode1 = System.identityHashCode(timer);
        int i37 = 0xcff558e3 & identityHashCode1;
        int i38 = ~i37 & (0xcff558e3 | identityHashCode1);
        int i39 = i37 & i38 | i38 ^ i37;
        int i40 = i39 & 0;
        int i41 = (i39 | 0xffffffff) & ~(i39 & ~0) & ~0;
        int i42 = i41 & i40 | i40 ^ i41;
        int i43 = 0x83450040 & i42;
        int i44 = (i42 | 0x83450040) & ~i43;
        int i45 = -(-((i44 & i43 | i44 ^ i43) * -756));
        int i46 = 0xda7497c7 & i45;
        int i47 = -(-(i45 ^ 0xda7497c7 | i46));
        int i48 = ((i46 | i47) << 1) - (i47 ^ i46);
        int i49 = (identityHashCode1 | 0xffffffff) & ~(identityHashCode1 & ~0);
        int i50 = ~i49 & 0xcff558e3 | 0x300aa71c & i49;
        int i51 = i49 & 0xcff558e3;
        int i52 = -(-((i51 & i50 | i50 ^ i51) * 756));
        // Restarting clears any earlier stop, so the timer counts toward the current time until
        // stop is called again.
        timer.startMillis = System.currentTimeMillis();
        timer.stopMillis = 0L;
        int step = ElapsedTimer.guardStep;
        int i53 = step & 0x29;
        int i54 = (step | 0x29) & ~i53;
        int i55 = -(-(i53 << 1));
        int i56 = (i54 & i55) + (i54 | i55);
        guardState = i56 % 128;
        // i56 is guardStep + 41. An even sum returns null, and an odd one reaches throw null.
        if ((i56 % 2 == 0 ? 1 : i) != 0) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public void stop() {
        int step = ElapsedTimer.guardStep;
        int i = step & 0x25;
        int i1 = -(-(step | 0x25));
        int i2 = ((i | i1) << 1) - (i1 ^ i);
        guardState = i2 % 128;
        int i3 = i2 % 2;
        stopMillis = System.currentTimeMillis();
        int i4 = guardState + 14 - 1;
        ElapsedTimer.guardStep = i4 % 128;
        int i5 = i4 % 2;
    }

    /**
     * Call reset first. startMillis starts at 0, so without reset the result counts from the
     * epoch.
     */
    private static Object elapsedWork(Object[] args) {
        ElapsedTimer timer = (ElapsedTimer) args[0];
        int step = ElapsedTimer.guardStep;
        int i = step & 0xb;
        int i1 = (step | 0xb) & ~i;
        int i2 = -(-(i << 1));
        int i3 = ((i1 | i2) << 1) - (i1 ^ i2);
        int i4 = i3 % 128;
        ElapsedTimer.guardState = i4;
        long elapsed;
        // With guardStep + 11 even, a stopMillis other than 0 ends the span at the stop time.
        // Otherwise the span runs to the current time.
        if ((i3 % 2 != 0 ? 80 : 71) != 71 ? (timer.stopMillis == 1L ? 84 : 94) != 84
                : (timer.stopMillis == 0L ? 90 : 17) != 90) {
            elapsed = timer.stopMillis - timer.startMillis;
            i4 += 12;
            int i5 = ((i4 | 0xffffffff) << 1) - ~i4;
            ElapsedTimer.guardStep = i5 % 128;
            int i6 = i5 % 2;
        } else {
            int i5 = i4 & 0x69;
            int i6 = (i4 ^ 0x69 | i5) << 1;
            int i7 = -((i4 | 0x69) & ~i5);
            int i8 = (i6 & i7) + (i7 | i6);
            ElapsedTimer.guardStep = i8 % 128;
            int i9 = i8 % 2;
            elapsed = System.currentTimeMillis() - timer.startMillis;
            int state = ElapsedTimer.guardState;
            int i10 = state & 0x69;
            int i11 = state ^ 0x69 | i10;
            int i12 = (i10 ^ i11) + ((i11 & i10) << 1);
            ElapsedTimer.guardStep = i12 % 128;
            int i13 = i12 % 2;
        }
        int state = ElapsedTimer.guardState;
        int i5 = (state & ~0x2b | ~state & 0x2b) - ~((state & 0x2b) << 1) - 1;
        ElapsedTimer.guardStep = i5 % 128;
        // Equals guardState + 43. An even sum reaches 89 / 0, which throws ArithmeticException.
        if ((i5 % 2 == 0 ? 26 : 68) != 68) {
            try {
                int i6 = 89 / 0;
                return elapsed;
            } catch (Throwable e) {
                throw e;
            }
        }
        return elapsed;
    }

    public final long elapsedMillis() {
        return ((Long) dispatch(new Object[]{this}, 1882952435, -1882952435, System.identityHashCode(this))).longValue();
    }

    public final void reset() {
        dispatch(new Object[]{this}, -1117947385, 1117947386, System.identityHashCode(this));
    }
}
