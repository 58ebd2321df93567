/*
 * Holds two nullable Action slots and runs them on onEvent: first.perform() and then
 * second.perform(), each only if its slot is non-null. Every public method goes through dispatch
 * with two keys whose sum picks the route, passing this and, for setters, the new Action. All
 * routes update the shared static counters flowCounter and flowMirror. Starting from 1 and 0, each
 * route leaves flowCounter odd and flowMirror even, which keeps the branches that throw from being
 * reached.
 */
package com.nordarex.tsdk.crypto;

import org.jetbrains.annotations.Nullable;

public class SlotPair implements Callback {

    private @Nullable Action first;
    private @Nullable Action second;

    @Override
    public final void onEvent() {
        // 2125232853 + -2125232852 = 1 routes to notifyListeners.
        dispatch(new Object[]{this}, 2125232853, -2125232852, System.identityHashCode(this));
    }

    /**
     * Route 4 sets flowCounter to this value + 85, so it must stay even for flowCounter to stay
     * odd.
     */
    private static int flowMirror = 0;
    /**
     * Must stay odd: assignFirst, readSecond, assignSecond and notifyListeners throw when it is
     * even.
     */
    private static int flowCounter = 1;

    // The arithmetic reduces to key + selector: 1 notifies, 2 stores second, 3 reads second,
    // 4 reads first, anything else stores first.
    public static Object dispatch(final Object[] args, final int key, final int selector, final int seed) {
        final int notKey = ~key;
        final int keyOnly = ~(notKey | selector);
        final int notSelector = ~selector;
        final int notSeed = ~seed;
        final int route = key * 615 + selector * -613 + (seed | keyOnly | ~(notSelector | key)) * 614
                + (keyOnly | ~(notKey | notSeed) | ~(notSeed | selector)) * -1228
                + (~(key | notSeed | selector) | ~(notKey | notSelector | notSeed)) * 614;
        Object result;
        if (route != 1) {
            if (route != 2) {
                if (route != 3) {
                    if (route != 4) {
                        result = assignFirst(args);
                    } else {
                        SlotPair pair = (SlotPair) args[0];
                        int mirror = flowMirror;
                        // ((m | 86) << 1) - (m ^ 86) - 1 is m + 85; from flowMirror 0, flowCounter
                        // becomes 85.
                        int step = ((mirror | 0x56) << 1) - (mirror ^ 0x56) - 1;
                        int counter = step % 128;
                        flowCounter = counter;
                        int parity = step % 2;
                        result = pair.first;
                        int shared = counter & 0x19;
                        int merged = counter | 0x19;
                        // (a ^ b) + ((a & b) << 1) is a + b, which gives counter + 25, so 85 gives
                        // flowMirror 110; this route has no throwing branch.
                        int next = (shared ^ merged) + ((merged & shared) << 1);
                        flowMirror = next % 128;
                        int nextParity = next % 2;
                    }
                } else {
                    result = readSecond(args);
                }
            } else {
                result = assignSecond(args);
            }
        } else {
            result = notifyListeners(args);
        }
        return result;
    }

    private static Object assignFirst(Object[] args) {
        SlotPair pair = (SlotPair) args[0];
        Action action = (Action) args[1];
        int sum = flowCounter + 81 - 1;
        // ~sum + 2*sum is sum - 1, so step is flowCounter + 79; from 1 it is 80, which is even, so
        // trap is 0 and null is returned.
        int step = ~sum + ((sum & ~0) << 1);
        flowMirror = step % 128;
        int trap = step % 2 != 0 ? 1 : 0;
        // The slot is written before the parity check, so it is already set even on the path that
        // throws.
        pair.first = action;
        if (trap != 1) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final @Nullable Action getFirst() {
        // -1779217246 + 1779217250 = 4, the read of first done inline in dispatch.
        return (Action) dispatch(new Object[]{this}, -1779217246, 1779217250,
                System.identityHashCode(this));
    }

    public final void setFirst(final @Nullable Action first) {
        // -502680776 + 502680776 = 0 falls to the default route, assignFirst; args[1] carries the
        // new value.
        dispatch(new Object[]{this, first}, -502680776, 502680776, System.identityHashCode(this));
    }

    public final @Nullable Action getSecond() {
        // Keys sum to 3, routing to readSecond.
        return (Action) dispatch(new Object[]{this}, -1006635034, 1006635037,
                System.identityHashCode(this));
    }

    public final void setSecond(final @Nullable Action second) {
        // Keys sum to 2, routing to assignSecond.
        dispatch(new Object[]{this, second}, -79051724, 79051726, System.identityHashCode(this));
    }

    private static Object assignSecond(Object[] args) {
        SlotPair pair = (SlotPair) args[0];
        Action action = (Action) args[1];
        int sum = flowCounter + 78 - 1;
        int counter = sum % 128;
        flowMirror = counter;
        // sum is flowCounter + 77: from 1 it is 78, which is even, so check is 1 and 87 / 0 is
        // skipped.
        int check = sum % 2 != 0 ? 0 : 1;
        pair.second = action;
        if (check != 1) {
            try {
                int trap = 87 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        // flowCounter moves from 1 to (78 + 79) % 128 = 29, still odd.
        counter += 79;
        flowCounter = counter % 128;
        int parity = counter % 2;
        return null;
    }

    private static Object readSecond(Object[] args) {
        SlotPair pair = (SlotPair) args[0];
        int current = flowCounter;
        // Equals current + 15; an odd flowCounter makes step even, so ok is 1 and the slot is
        // returned; otherwise throw null raises NullPointerException.
        int step = ((current | 0xf) << 1) - (current ^ 0xf);
        int mirror = step % 128;
        flowMirror = mirror;
        int ok = step % 2 == 0 ? 1 : 0;
        Action second = pair.second;
        if (ok == 1) {
            int doubled = (mirror ^ 0x4f | mirror & 0x4f) << 1;
            int negated = -(~mirror & 0x4f | mirror & ~0x4f);
            // doubled + negated is mirror + 79, so the overall current + 94 keeps flowCounter's
            // parity.
            int next = (doubled & negated) + (doubled | negated);
            flowCounter = next % 128;
            int parity = next % 2;
            return second;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object notifyListeners(Object[] args) {
        int zero = 0;
        SlotPair pair = (SlotPair) args[0];
        int current = flowCounter;
        int shared = current & 0x65;
        int merged = current | 0x65;
        // (a & b) + (a | b) is current + 101; an odd current gives an even step, which selects the
        // plain null check instead of 91 / 0.
        int step = (shared & merged) + (merged | shared);
        flowMirror = step % 128;
        notifyFirst: {
            Action first;
            if ((step % 2 != 0 ? 6 : 29) != 29) {
                first = pair.first;
                int present;
                try {
                    int trap = 91 / 0;
                    present = first != null ? 65 : 56;
                } catch (Throwable e) {
                    throw e;
                }
                if (present != 65) {
                    break notifyFirst;
                }
            } else {
                first = pair.first;
                // A null first skips only its own perform; the second slot is still checked.
                if ((first != null ? 0 : 1) != 0) {
                    break notifyFirst;
                }
            }
            first.perform();
            int latest = flowCounter;
            int low = latest & 0x15;
            int high = (latest | 0x15) & ~low;
            int carry = -(-(low << 1));
            // high + carry equals latest + 21, so flowMirror stays even while flowCounter is odd.
            int next = ((high | carry) << 1) - (high ^ carry);
            flowMirror = next % 128;
            int parity = next % 2;
        }
        Action second = pair.second;
        if ((second != null ? 52 : 96) == 52) {
            int latest = flowCounter;
            int mixed = latest ^ 0x6f;
            int doubled = (latest & 0x6f | mixed) << 1;
            int negated = -mixed;
            // Equals latest + 111; an odd latest gives an even next, so the branch that performs
            // and then throws is skipped.
            int next = (doubled & negated) + (doubled | negated);
            flowMirror = next % 128;
            if ((next % 2 != 0 ? 1 : 0) != 0) {
                second.perform();
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            second.perform();
            int mirror = flowMirror;
            int after = (mirror ^ 0x71) + ((mirror & 0x71) << 1);
            // mirror is even here, so adding 113 leaves flowCounter odd.
            flowCounter = after % 128;
            int parity = after % 2;
        }
        int last = flowCounter + 98 - 1;
        flowMirror = last % 128;
        // last is flowCounter + 97, which is even for an odd flowCounter, so zero is chosen and
        // null is returned.
        if ((last % 2 != 0 ? 1 : zero) != 1) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
