/*
 * Builds a record whose three int fields are copied from a builder and then stored into the parent
 * record's bytes. Slot collects values through withLow, withHigh and withMid, and create builds a
 * PaddingBuffer whose constructor reads mid into position, low into count and high into limit.
 * toBytes takes super.toBytes() and passes each field, with the array and offsets 16, 20 and 24,
 * to BufferCodec.dispatch. Every accessor goes through a static invoke whose selector sum picks
 * the worker method. The workers step shared static counters modulo 128, and in several of them
 * the parity of the new value decides whether the call returns or throws.
 */
package com.nordarex.tsdk.crypto;

final class PaddingBuffer extends BinaryRecord {

    /**
     * cycle and tick are shared by all instances and are updated by the worker methods without
     * locking.
     */
    private static int cycle = 1;
    private static int tick;

    private final int position;
    private final int count;
    private final int limit;

    /**
     * The selector sum is -611377497 + 611377499 = 2, which routes to readFirst and returns
     * position.
     */
    protected final int getPosition() {
        return ((Integer) invoke(new Object[]{this}, -611377497, 611377499, System.identityHashCode(this))).intValue();
    }

    /**
     * The sum is 1, which routes to readSecond and returns count.
     */
    protected final int getCount() {
        return ((Integer) invoke(new Object[]{this}, 477648839, -477648838, System.identityHashCode(this))).intValue();
    }

    /**
     * The sum is 0, which falls to the default case, readThird, and returns limit.
     */
    protected final int getLimit() {
        return ((Integer) invoke(new Object[]{this}, 1590212386, -1590212386, System.identityHashCode(this))).intValue();
    }

    @Override
    protected final byte[] toBytes() {
        // The sum is 3, which routes to encodeFields; that writes the three fields into the array
        // returned by super.toBytes().
        return (byte[]) invoke(new Object[]{this}, -1452770925, 1452770928, System.identityHashCode(this));
    }

    /**
     * newBuffer uses this constructor, and it delegates to the private one.
     */
    PaddingBuffer(Slot slot, byte marker) {
        this(slot);
    }

    private PaddingBuffer(
            Slot slot
    ) {
        super(slot);
        // Slot selector sums 5, 0 and 4 go to readMid, readLow and readHigh, so position takes the
        // builder's mid, count its low and limit its high; the time seed does not change the
        // selector.
        position = ((Integer) Slot.invoke(new Object[]{slot}, 1912354339, -1912354334, (int) System.currentTimeMillis())).intValue();
        count = ((Integer) Slot.invoke(new Object[]{slot}, -1760596047, 1760596047, (int) System.currentTimeMillis())).intValue();
        limit = ((Integer) Slot.invoke(new Object[]{slot}, 313032065, -313032061, (int) System.currentTimeMillis())).intValue();
    }

    public static Object invoke(Object[] args, int selectorA, int selectorB, int seed) {
        // The mixed expression always reduces to selectorA + selectorB.
        int selector = selectorA * -55 + selectorB * -55 + (~(selectorA | seed) | selectorB) * 56 + ~(selectorA | selectorB) * -56 + (selectorA | ~(selectorB | ~seed)) * 56;
        switch (selector) {
            case 3:
                return encodeFields(args);
            case 2:
                return readFirst(args);
            case 1:
                return readSecond(args);
            default:
                return readThird(args);
        }
    }

    private static Object readFirst(Object[] args) {
        PaddingBuffer paddingBuffer = (PaddingBuffer) args[0];
        int current = cycle;
        int xored = current ^ 0x37;
        // This equals cycle + 0x37 written as bit operations, so cycle 1 gives 56 and tick becomes
        // 56.
        int next = ((current & 0x37 | xored) << 1) - ~-xored - 1;
        int wrapped = next % 128;
        tick = wrapped;
        int parity = next % 2;
        int in = paddingBuffer.position;
        // This is likewise wrapped + 0x51: 56 + 81 = 137, which leaves cycle at 9.
        int after = ((wrapped ^ 0x51 | wrapped & 0x51) << 1) - ~-(~wrapped & 0x51 | wrapped & ~0x51) - 1;
        cycle = after % 128;
        int afterParity = after % 2;
        return in;
    }

    private static Object readSecond(Object[] args) {
        PaddingBuffer paddingBuffer = (PaddingBuffer) args[0];
        int current = cycle;
        // The sum is cycle + 0x2f. readSecond updates tick but leaves cycle unchanged, and returns
        // count only when the sum is even; cycle 1 gives 48.
        int next = (current & 0x2f) + (current | 0x2f);
        tick = next % 128;
        int odd = next % 2 != 0 ? 1 : 0;
        int in = paddingBuffer.count;
        if (odd != 0) {
            try {
                int trap = 82 / 0;
            } catch (Throwable t) {
                throw t;
            }
        }
        return in;
    }

    private static Object readThird(Object[] args) {
        PaddingBuffer paddingBuffer = (PaddingBuffer) args[0];
        int current = cycle;
        // next is cycle + 69 and after below is cycle + 87, and the two share parity. So limit is
        // returned only when cycle is odd; otherwise the call ends in ArithmeticException.
        int next = (current & 0x45) + (current | 0x45);
        tick = next % 128;
        int odd = next % 2 != 0 ? 1 : 0;
        int in = paddingBuffer.limit;
        if (odd != 0) {
            try {
                int trap = 31 / 0;
            } catch (Throwable t) {
                throw t;
            }
        }
        int both = current & 0x57;
        int after = ((current ^ 0x57 | both) << 1)
                - ((current | 0x57) & ~both);
        tick = after % 128;
        if ((after % 2 != 0 ? 1 : 0) != 1) {
            return in;
        }
        try {
            int trap = 49 / 0;
            return in;
        } catch (Throwable t) {
            throw t;
        }
    }

    private static Object encodeFields(Object[] args) {
        PaddingBuffer paddingBuffer = (PaddingBuffer) args[0];
        // cycle becomes (tick + 33) % 128 before any field is placed; from tick 56 this is 89.
        int next = tick + 33;
        cycle = next % 128;
        int parity = next % 2;
        final byte[] binary = paddingBuffer.superToBytes();
        final int position = paddingBuffer.position;
        // Each field goes to BufferCodec.dispatch with selector sum 12, the array and its own
        // offset (16, 20 or 24, four apart), in this fixed order.
        BufferCodec.dispatch(new Object[]{
            position,
            binary,
            16
        }, -2091962056, 2091962068, position);
        final int count = paddingBuffer.count;
        BufferCodec.dispatch(new Object[]{
            count,
            binary,
            20
        }, -2091962056, 2091962068, count);
        final int limit = paddingBuffer.limit;
        BufferCodec.dispatch(new Object[]{
            limit,
            binary,
            24
        }, -2091962056, 2091962068, limit);
        int stepped = cycle + 73 - 1;
        // This reduces to stepped - 1, which is cycle + 71. The array is returned when that is
        // even (89 + 71 = 160), and a NullPointerException is raised when it is odd.
        int after = ((stepped | 0xffffffff) << 1) - ~stepped;
        tick = after % 128;
        if (after % 2 == 0) {
            return binary;
        }
        try {
            throw null;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * This lets the static encodeFields reach the parent's toBytes, which this class overrides.
     */
    private byte[] superToBytes() {
        return super.toBytes();
    }

    /**
     * Builds PaddingBuffer from low, high and mid. Like the outer class, its methods route through
     * a static invoke, and its workers step the shared static counters phase and mode.
     */
    protected final static class Slot extends BinaryRecord.RecordBuilder<Slot> {

        protected final Slot withLow(
                int value
        ) {
            // The sum is 1, so writeLow stores value into low and returns this slot.
            return (Slot) invoke(new Object[]{this, value}, -1449425002, 1449425003, value);
        }

        protected final Slot withHigh(
                int value
        ) {
            // The sum is 2. writeHigh stores high in every case, but returns the slot only when
            // phase is odd and throws NullPointerException otherwise.
            return (Slot) invoke(new Object[]{this, value}, -1966686703, 1966686705, value);
        }

        protected final Slot withMid(
                int value
        ) {
            // The sum is 6. writeMid stores mid, returns the slot when phase + 11 is even, and
            // otherwise ends in ArithmeticException.
            return (Slot) invoke(new Object[]{this, value}, -1462281086, 1462281092, value);
        }

        @Override
        protected final Slot build() {
            // Selector 3 goes to parent, which re-enters invoke with selector 7 (self), so
            // build() returns this same slot.
            return (Slot) invoke(new Object[]{this}, -883671652, 883671655, System.identityHashCode(this));
        }

        private Slot parentSlot() {
            // The sum is 7, which reaches self; that hands back the same slot when phase + 17 is
            // even.
            return (Slot) invoke(new Object[]{this}, -1867122711, 1867122718, System.identityHashCode(this));
        }

        @Override
        protected final BinaryRecord create() {
            // The sum is 8, so newBuffer constructs a PaddingBuffer from this slot's current
            // values.
            return (BinaryRecord) invoke(new Object[]{this}, 558313703, -558313695, System.identityHashCode(this));
        }

        protected Slot() {
            // Passes 0 to the parent builder; low, mid and high start at 0 until a with method
            // sets them.
            super(0);
        }

        public static Object invoke(Object[] args, int selectorA, int selectorB, int seed) {
            // The mixed expression always reduces to selectorA + selectorB.
            int selector = selectorA * 530 + 1058 + selectorB * 530 + (~(~seed | selectorA) | ~(selectorA | selectorB)) * 529 + (~(selectorA | seed) | ~selectorB) * 529;
            switch (selector) {
                case 1:
                    return writeLow(args);
                case 2:
                    return writeHigh(args);
                case 3:
                    return parent(args);
                case 4:
                    return readHigh(args);
                case 5:
                    return readMid(args);
                case 6:
                    return writeMid(args);
                case 7:
                    return self(args);
                case 8:
                    return newBuffer(args);
                default:
                    return readLow(args);
            }
        }

        /**
         * phase and mode are static, so every Slot shares them. Each worker recomputes one from
         * the other by adding a constant modulo 128.
         */
        private static int phase = 1;
        private static Object readLow(Object[] args) {
            Slot slot = (Slot) args[0];
            int current = mode;
            // next is mode + 85, and low is returned only when it is odd. From the initial mode 0,
            // phase becomes 85 and mode becomes (85 + 93) % 128 = 50.
            int next = (current & 0x55) + (current | 0x55);
            int wrapped = next % 128;
            phase = wrapped;
            int even = next % 2 == 0 ? 1 : 0;
            int value = slot.low;
            if (even == 1) {
                try {
                    int trap = 91 / 0;
                } catch (Throwable t) {
                    throw t;
                }
            }
            int after = ((wrapped | 0x5d) << 1) - (wrapped ^ 0x5d);
            mode = after % 128;
            int parity = after % 2;
            return value;
        }

        private static Object parent(Object[] args) {
            Slot slot = (Slot) args[0];
            int current = phase;
            int shifted = (current ^ 0x79 | current & 0x79) << 1;
            int negated = -(~current & 0x79 | current & ~0x79);
            // This reduces to phase + 121. Both branches fetch the slot through selector 7, and
            // the odd branch then throws ArithmeticException.
            int next = ((shifted | negated) << 1) - (negated ^ shifted);
            mode = next % 128;
            Slot result;
            if ((next % 2 != 0 ? 86 : 1) != 86) {
                result = (Slot) invoke(new Object[]{slot}, -1867122711, 1867122718, System.identityHashCode(slot));
            } else {
                result = (Slot) invoke(new Object[]{slot}, -1867122711, 1867122718, System.identityHashCode(slot));
                try {
                    int trap = 88 / 0;
                } catch (Throwable t) {
                    throw t;
                }
            }
            int currentMode = mode;
            int xored = currentMode ^ 0x47;
            // phase becomes mode + 71 modulo 128, and the result is returned only when that sum is
            // odd.
            int after = ((currentMode & 0x47 | xored) << 1) - ~-xored - 1;
            phase = after % 128;
            if ((after % 2 == 0 ? 60 : 14) != 14) {
                try {
                    int trap = 35 / 0;
                    return result;
                } catch (Throwable t) {
                    throw t;
                }
            }
            return result;
        }

        private static int mode;
        private int mid = 0;
        private int low = 0;
        private int high = 0;
        private static Object newBuffer(Object[] args) {
            Slot slot = (Slot) args[0];
            // The constructor copies the slot's values at once, so later with calls on the slot do
            // not change this buffer.
            PaddingBuffer buffer = new PaddingBuffer(slot, (byte) 0);
            int current = phase;
            int next = ((current | 0x46) << 1) - (current ^ 0x46);
            // This reduces to phase + 69; an odd result throws NullPointerException instead of
            // returning the buffer.
            int after = ((next | 0xffffffff) << 1) - ~next;
            mode = after % 128;
            if (after % 2 == 0) {
                return buffer;
            }
            try {
                throw null;
            } catch (Throwable t) {
                throw t;
            }
        }

        private static Object writeLow(Object[] args) {
            Slot slot = (Slot) args[0];
            int value = ((Number) args[1]).intValue();
            int current = mode;
            // This equals mode + 103 and is stored in phase, then overwritten by mode + 23 below;
            // writeLow has no throwing path.
            int next = ((current | 0x67) << 1)
                    - (current ^ 0x67);
            phase = next % 128;
            int parity = next % 2;
            slot.low = value;
            int both = current & 0x17;
            int either = (current | 0x17) & ~both;
            int doubled = -(-(both << 1));
            int after = (either & doubled) + (doubled | either);
            phase = after % 128;
            int afterParity = after % 2;
            return slot;
        }

        private static Object writeHigh(Object[] args) {
            Slot slot = (Slot) args[0];
            int value = ((Number) args[1]).intValue();
            int current = phase;
            int both = current & 0x41;
            // This is phase + 0x41. An odd value throws NullPointerException; an even value has 27
            // added, so the later check is odd and the slot is returned.
            int next = both + (current ^ 0x41 | both);
            int wrapped = next % 128;
            mode = wrapped;
            int flag = next % 2 != 0 ? 93 : 65;
            slot.high = value;
            if (flag != 93) {
                int xored = wrapped & ~0x1b | ~wrapped & 0x1b;
                int carry = (wrapped & 0x1b) << 1;
                int after = ((xored | carry) << 1) - (xored ^ carry);
                phase = after % 128;
                if (after % 2 != 0) {
                    return slot;
                }
                try {
                    throw null;
                } catch (Throwable t) {
                    throw t;
                }
            }
            try {
                throw null;
            } catch (Throwable t) {
                throw t;
            }
        }

        private static Object writeMid(Object[] args) {
            Slot slot = (Slot) args[0];
            int value = ((Number) args[1]).intValue();
            int current = phase;
            int both = current & 0x21;
            int either = -(-(current | 0x21));
            int next = (both & either) + (both | either);
            mode = next % 128;
            int parity = next % 2;
            slot.mid = value;
            int sum = (current & 0xc) + (current | 0xc);
            // ~sum + 2 * sum is sum - 1, so mode ends as (phase + 11) % 128.
            int after = ~sum + ((sum & ~0) << 1);
            mode = after % 128;
            if ((after % 2 != 0 ? 22 : 57) != 22) {
                return slot;
            }
            try {
                int trap = 16 / 0;
                return slot;
            } catch (Throwable t) {
                throw t;
            }
        }

        private static Object readHigh(Object[] args) {
            Slot slot = (Slot) args[0];
            int current = phase;
            int next = (current & 0x1c) + (current | 0x1c) - 1;
            int wrapped = mode = next % 128;
            int parity = next % 2;
            int value = slot.high;
            int stepped = wrapped + 61 - 1;
            // This reduces to stepped - 1, which is mode + 59. high is returned when that is odd,
            // which holds when phase was odd.
            int after = ((stepped | 0xffffffff) << 1) - ~stepped;
            phase = after % 128;
            if ((after % 2 == 0 ? 67 : 60) != 67) {
                return value;
            }
            try {
                throw null;
            } catch (Throwable t) {
                throw t;
            }
        }

        private static Object readMid(Object[] args) {
            Slot slot = (Slot) args[0];
            int current = phase;
            // An odd phase + 101 leads to ArithmeticException, so mid is returned only for an odd
            // phase; mode then becomes phase + 39.
            int next = current + 101;
            mode = next % 128;
            int flag = next % 2 != 0 ? 90 : 63;
            int value = slot.mid;
            if (flag != 63) {
                try {
                    int trap = 60 / 0;
                } catch (Throwable t) {
                    throw t;
                }
            }
            int both = current & 0x27;
            int either = -(-(current ^ 0x27 | both));
            int after = (both & either) + (both | either);
            mode = after % 128;
            int parity = after % 2;
            return value;
        }

        private static Object self(Object[] args) {
            Slot slot = (Slot) args[0];
            int current = phase;
            // This is phase + 17, computed as the xor plus the doubled carry.
            int next = (current ^ 0x11) + ((current & 0x11) << 1);
            mode = next % 128;
            if (next % 2 == 0) {
                return slot;
            }
            try {
                throw null;
            } catch (Throwable t) {
                throw t;
            }
        }

    }

}
