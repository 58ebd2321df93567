/*
 * Holds an enabled flag and a scope, with every getter routed through the static dispatch method,
 * which derives a selector from its key and check arguments and calls the matching reader. The
 * readers and the fallback path of dispatch share two static counters that they advance on each
 * call, and whether a reader returns its field depends on the parity of those counters.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.NotNull;

public final class FeatureSettings extends FeatureBase {
    
    private static int secondaryCounter;
    private static int primaryCounter = 1;
    private final boolean mEnabled;
    @NotNull
    private final Scope mScope;

    // selector 1 reads the enabled flag, 2 the scope, anything else yields true
    public static Object dispatch(Object[] args, int key, int check, int identity) {
        // The selector reduces to 629 - 628 * (key + check), so key + check of 1 gives selector 1
        // and a sum of 0 gives 629.
        int notCheck = ~check;
        int notKey = ~key;
        int selector = key * 630 + check * -628 + notCheck * -629 + ~(notCheck | notKey) * -629 + (notKey | check) * 629;
        Object result;
        if (selector != 1) {
            if (selector != 2) {
                FeatureSettings settings = (FeatureSettings) args[0];
                // next and sum simplify to primaryCounter + 11 and reduced + 95 mod 128, so an odd
                // counter stays odd: starting from 1, next is 12 and primaryCounter becomes 107.
                int next = primaryCounter + 12 - 1;
                int reduced = next % 128;
                secondaryCounter = reduced;
                int parity = next % 2;
                int mask = reduced & 0x5f;
                int sum = mask + (reduced ^ 0x5f | mask);
                primaryCounter = sum % 128;
                int nextParity = sum % 2;
                result = Boolean.TRUE;
            } else {
                result = readScope(args);
            }
        } else {
            result = readEnabled(args);
        }
        return result;
    }

    public FeatureSettings(boolean mEnabled) {
        this.mEnabled = mEnabled;
        this.mScope = Scope.DEFAULT;
    }

    private static Object readEnabled(Object[] args) {
        FeatureSettings settings = (FeatureSettings) args[0];
        int state = primaryCounter;
        // next is primaryCounter + 69 and only an even next returns the flag, so with
        // primaryCounter 1 next is 70 and mEnabled is returned.
        int next = state + 71 - 1 - 0 - 1;
        secondaryCounter = next % 128;
        int branch = next % 2 != 0 ? 1 : 0;
        boolean enabled = settings.mEnabled;
        if (branch != 1) {
            int doubled = (state ^ 0x6d | state & 0x6d) << 1;
            int negated = -(~state & 0x6d | state & ~0x6d);
            int sum = (doubled ^ negated) + ((doubled & negated) << 1);
            secondaryCounter = sum % 128;
            int parity = sum % 2;
            return enabled;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object readScope(Object[] args) {
        FeatureSettings settings = (FeatureSettings) args[0];
        int state = primaryCounter;
        // next equals primaryCounter + 71 and sum equals primaryCounter + 105; both must be even
        // for the scope to be returned, as with primaryCounter 1 giving 72 and 106.
        int next = (state ^ 0x47) + ((state & 0x47) << 1);
        secondaryCounter = next % 128;
        int branch = next % 2 != 0 ? 3 : 83;
        Scope scope = settings.mScope;
        if (branch != 3) {
            int mask = state & 0x69;
            int merged = state ^ 0x69 | mask;
            int sum = (mask ^ merged) + ((merged & mask) << 1);
            secondaryCounter = sum % 128;
            if ((sum % 2 != 0 ? 89 : 49) != 89) {
                return scope;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final boolean isAvailable() {
        return (Boolean) dispatch(new Object[]{this}, 652632028, -652632028,
                System.identityHashCode(this));
    }

    @Override
    @NotNull
    public final Scope getScope() {
        return (Scope) dispatch(new Object[]{this}, 204491920, -204491918,
                System.identityHashCode(this));
    }

    public final boolean isEnabled() {
        return (Boolean) dispatch(new Object[]{this}, -283465476, 283465477,
                System.identityHashCode(this));
    }
}
