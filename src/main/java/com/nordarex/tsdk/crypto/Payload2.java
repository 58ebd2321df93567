/*
 * Payload2 is a binary record with three int fields, and the nested Listener is the builder that
 * collects two of them. Each public method calls a static dispatch method that picks the operation
 * from its arguments. Listener.withValue and withExtra store ints on the builder. Listener.create
 * then constructs a Payload2 whose constructor reads those two values back through
 * Listener.dispatch. toBytes takes the base class's encoding and passes each field, with an
 * offset, to Codec.dispatch. Most steps also advance static counters kept modulo 128, and the
 * parity of the new counter decides whether the call returns or throws.
 */
package com.nordarex.tsdk.crypto;

/**
 * Listener.create builds instances through the package-private constructor, which delegates to the
 * private one.
 */
final class Payload2 extends BinaryRecord {
    /**
     * seed starts at 1 and seedB at 0. Every instance and every thread shares them, and each step
     * reduces them with % 128, so they stay within 0..127.
     */
    private static int seed = 1;
    private static int seedB;
    /**
     * The constructor sets this to 0. padding() reads it directly without dispatch, and writeBytes
     * sends it to Codec with offset 16.
     */
    private final int padding;
    /**
     * Copied from the builder's value when the record is constructed.
     */
    private final int blendMode;
    /**
     * Copied from the builder's extra when the record is constructed.
     */
    private final int listenerCode;

    // The selector reduces to op + sel; salt does not change it
    public static Object dispatch(Object[] args, int op, int sel, int salt) {
        int notOp = ~op;
        int notSel = ~sel;
        int notSalt = ~salt;
        int opOrSel = op | sel;
        int selMask = ~(sel | notSalt);
        // The callers' constants sum as follows: blendMode() passes 668503945 and -668503943,
        // giving 2. toBytes() passes -328669320 and 328669320, giving 0, so it reaches writeBytes.
        // A sum of 1 selects loadListenerCode.
        int selector = op * 85 + sel * 85 + (~(notOp | notSalt) | ~(notOp | notSel) | ~(notSel | notSalt) | ~(opOrSel | salt)) * -84
                + (op | ~(salt | notSel) | selMask) * -84 + (~opOrSel | selMask) * 84;
        Object result;
        if (selector != 1) {
            if (selector != 2) {
                result = writeBytes(args);
            } else {
                Payload2 record = (Payload2) args[0];
                int counter = Payload2.seedB;
                int low = counter & 0x2b;
                int high = counter | 0x2b;
                // With low = counter & 43 and high = counter | 43, this works out to counter + 43.
                // For example, a seedB of 26 gives 69.
                int next = ((low | high) << 1) - (low ^ high);
                seed = next % 128;
                int parity = next % 2;
                int blendModeValue = record.blendMode;
                int both = counter & 0x63;
                // This equals counter + 99, and it overwrites the seed just written. A seedB of 26
                // gives 125.
                int later = ((counter | 0x63) & ~both) - ~(both << 1) - 1;
                seed = later % 128;
                int laterParity = later % 2;
                result = blendModeValue;
            }
        } else {
            result = loadListenerCode(args);
        }
        return result;
    }

    /**
     * Handles selector 1 and returns listenerCode boxed as an Integer.
     */
    private static Object loadListenerCode(Object[] args) {
        Payload2 record = (Payload2) args[0];
        int counter = Payload2.seed;
        int both = counter & 0x19;
        int either = (counter | 0x19) & ~both;
        int doubled = -(-(both << 1));
        // either + doubled equals seed + 25, so a seed of 1 makes seedB 26.
        int next = ((either | doubled) << 1) - (either ^ doubled);
        int nextCounter = next % 128;
        seedB = nextCounter;
        int parity = next % 2;
        int code = record.listenerCode;
        // This reduces to nextCounter + 99, so 26 gives 125. That value is odd, so code is
        // returned at once. An even value enters the try, where 63 / 0 raises an
        // ArithmeticException that the catch rethrows.
        int later = ((nextCounter ^ 0x63 | nextCounter & 0x63) << 1) - ~-(~nextCounter & 0x63 | nextCounter & ~0x63) - 1;
        Payload2.seed = later % 128;
        if ((later % 2 == 0 ? 85 : 17) != 85) {
            return code;
        }
        try {
            int trap = 63 / 0;
            return code;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Handles selector 0, serializing the record into the array that the base class produced.
     */
    private static Object writeBytes(Object[] args) {
        Payload2 record = (Payload2) args[0];
        int counter = Payload2.seedB;
        int flag = 1;
        // (counter | 67) * 2 - (counter ^ 67) equals counter + 67, so a seedB of 26 sets seed to
        // 93.
        int next = ((counter | 0x43) << 1) - (counter ^ 0x43);
        seed = next % 128;
        int parity = next % 2;
        byte[] bytes = record.superBytes();
        int paddingValue = record.padding;
        // Codec receives the field value, the shared byte array and an offset. Its own selector
        // sums to 12. The offsets for the three fields are 16, 20 and 24, four apart.
        Codec.dispatch(new Object[]{Integer.valueOf(paddingValue), bytes, Integer.valueOf(16)}, -2091962056,
                2091962068, paddingValue);
        int blendModeValue = record.blendMode;
        Codec.dispatch(new Object[]{Integer.valueOf(blendModeValue), bytes, Integer.valueOf(20)},
                -2091962056, 2091962068, blendModeValue);
        int code = record.listenerCode;
        Codec.dispatch(new Object[]{Integer.valueOf(code), bytes, Integer.valueOf(24)},
                -2091962056, 2091962068, code);
        int laterCounter = Payload2.seedB;
        // This is seedB + 43. An even result enters the division by zero, so the bytes are
        // returned only when it is odd.
        int later = (laterCounter & 0x2b) + (laterCounter | 0x2b);
        seed = later % 128;
        if ((later % 2 != 0 ? 0 : flag) != 0) {
            try {
                int trap = 39 / 0;
                return bytes;
            } catch (Throwable e) {
                throw e;
            }
        }
        return bytes;
    }

    /**
     * This overload lets Listener.create build a record from outside the class. It passes the
     * builder on to the private constructor.
     */
    Payload2(Listener listener, byte marker) {
        this(listener);
    }

    protected final int blendMode() {
        // The two constants sum to 2, so dispatch returns blendMode without calling a helper.
        return ((Integer) dispatch(new Object[]{this}, 668503945, -668503943, System.identityHashCode(this))).intValue();
    }

    protected final int padding() {
        return padding;
    }

    @Override
    protected final byte[] toBytes() {
        // The constants sum to 0, which falls through to writeBytes. The salt has no effect on
        // that choice.
        return (byte[]) dispatch(new Object[]{this}, -328669320, 328669320, System.identityHashCode(this));
    }

    /**
     * Both values are read through Listener.dispatch. -59087825 + 59087828 = 3 selects getValue.
     * The second pair sums to 0, which hits the default case, getExtra. The time-based salt does
     * not affect which is chosen.
     */
    private Payload2(Listener listener) {
        super(listener);
        padding = 0;
        blendMode = ((Integer) Listener.dispatch(new Object[]{listener}, -59087825,
                59087828, (int) System.currentTimeMillis())).intValue();
        listenerCode = ((Integer) Listener.dispatch(new Object[]{listener}, -738712628,
                738712628, (int) System.currentTimeMillis())).intValue();
    }

    /**
     * Builder whose value becomes blendMode and whose extra becomes listenerCode. Its setters
     * return the same builder so calls can be chained.
     */
    protected static final class Listener extends BinaryRecord.RecordBuilder<Listener> {
        /**
         * These are separate from the Payload2 counters. seedA starts at 1 and seedB at 0, and
         * both are shared by all builders.
         */
        private static int seedA = 1;
        private static int seedB;
        private int value = 0;
        private int extra = 0;

        // The selector reduces to op + sel; salt does not change it
        public static Object dispatch(Object[] args, int op, int sel, int salt) {
            int notSel = ~sel;
            Object result;
            // The call sites map as follows: build is 1, withExtra is 2, getValue is 3, withValue
            // is 4, create is 5 and self is 6. Any other sum, such as the 0 used by the Payload2
            // constructor, goes to getExtra.
            switch (op * 367 + sel * 367 + (op | sel) * -366 + (~(notSel | salt) | op) * -366 + (~(op | notSel | salt) | ~(sel | ~op)) * 366) {
                case 1:
                    {
                        Listener listener = (Listener) args[0];
                        int counter = seedB;
                        // seedA becomes seedB + 21. identity (selector 6) then runs and rewrites
                        // seedB, and later is computed from that new seedB plus 13.
                        int next = (counter & 0x15) + (counter | 0x15);
                        seedA = next % 128;
                        int parity = next % 2;
                        result = (Listener) dispatch(new Object[]{listener}, -348159471, 348159477,
                                System.identityHashCode(listener));
                        int later = seedB + 13;
                        seedA = later % 128;
                        int laterParity = later % 2;
                        break;
                    }
                case 2:
                    result = setExtra(args);
                    break;
                case 3:
                    result = getValue(args);
                    break;
                case 4:
                    result = setValue(args);
                    break;
                case 5:
                    result = create(args);
                    break;
                case 6:
                    result = identity(args);
                    break;
                default:
                    result = getExtra(args);
                    break;
            }
            return result;
        }

        private static Object identity(Object[] args) {
            int zero = 0;
            Listener listener = (Listener) args[0];
            int counter = seedB;
            // This reduces to seedB + 111. From a seedB of 0, next is 111, which is odd. later is
            // then 126, which is even, so the listener is returned. An even next reaches throw
            // null, which raises NullPointerException.
            int next = (counter & 0x6f) - ~-(-(counter | 0x6f)) - 1;
            int nextCounter = next % 128;
            seedA = nextCounter;
            if ((next % 2 == 0 ? 1 : 0) != 1) {
                int later = (nextCounter & 0x10) + (nextCounter | 0x10) - 1;
                seedB = later % 128;
                if ((later % 2 == 0 ? 1 : zero) != 0) {
                    return listener;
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

        private static Object create(Object[] args) {
            Listener listener = (Listener) args[0];
            // The record is constructed before the counters change here, so its constructor's
            // getValue and getExtra calls have already moved seedA and seedB.
            Payload2 record = new Payload2(listener, (byte) 0);
            int counter = seedA;
            int differ = counter ^ 0x69;
            int carry = -(-((counter & 0x69) << 1));
            // differ + carry equals seedA + 105. A seedA of 1 gives 106, which is even, so the
            // record is returned.
            int next = (differ & carry) + (carry | differ);
            seedB = next % 128;
            if ((next % 2 != 0 ? 7 : 13) != 7) {
                return record;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object setValue(Object[] args) {
            int zero = 0;
            Listener listener = (Listener) args[0];
            int newValue = ((Number) args[1]).intValue();
            int counter = seedB;
            int low = counter & 0x4f;
            int high = -(-(counter | 0x4f));
            // low + high equals seedB + 79.
            int next = (low ^ high) + ((high & low) << 1);
            int nextCounter = next % 128;
            seedA = nextCounter;
            int parity = next % 2;
            // The value is stored before the parity check, so it stays updated even if the call
            // then throws.
            listener.value = newValue;
            int differ = nextCounter ^ 7;
            int shifted = (nextCounter & 7 | differ) << 1;
            int negated = -differ;
            // shifted + negated works out to nextCounter + 7. The builder is returned only when
            // this is even.
            int later = ((shifted | negated) << 1) - (negated ^ shifted);
            seedB = later % 128;
            if ((later % 2 == 0 ? 1 : zero) != 0) {
                return listener;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object getValue(Object[] args) {
            Listener listener = (Listener) args[0];
            int counter = seedB;
            int next = ((counter | 0x66) << 1) - (counter ^ 0x66);
            // (next | -1) * 2 - ~next equals next - 1, which is seedB + 101. A seedB of 26 gives
            // 127, which is odd, so value is returned.
            int later = ((next | 0xffffffff) << 1) - ~next;
            seedA = later % 128;
            int marker = later % 2 == 0 ? 7 : 50;
            int current = listener.value;
            if (marker != 7) {
                return current;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object setExtra(Object[] args) {
            int zero = 0;
            Listener listener = (Listener) args[0];
            int newExtra = ((Number) args[1]).intValue();
            int counter = seedA;
            int differ = counter ^ 0x25;
            int shifted = (counter & 0x25 | differ) << 1;
            int negated = -differ;
            // This equals seedA + 37. An odd result throws from 8 / 0 after extra has already been
            // assigned.
            int next = (shifted ^ negated) + ((shifted & negated) << 1);
            int nextCounter = next % 128;
            seedB = nextCounter;
            int odd = next % 2 != 0 ? 1 : 0;
            listener.extra = newExtra;
            if (odd == 1) {
                try {
                    int trap = 8 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            int both = nextCounter & 0xb;
            int either = (nextCounter | 0xb) & ~both;
            int doubled = both << 1;
            // either + doubled equals nextCounter + 11. The builder is returned only when this is
            // odd.
            int later = ((either | doubled) << 1) - (doubled ^ either);
            seedA = later % 128;
            if ((later % 2 == 0 ? 1 : zero) == 0) {
                return listener;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        private static Object getExtra(Object[] args) {
            Listener listener = (Listener) args[0];
            int counter = seedA;
            int raised = counter + 100;
            int next = ~raised + ((raised & ~0) << 1);
            seedB = next % 128;
            int parity = next % 2;
            int current = listener.extra;
            int both = counter & 0x3b;
            int either = counter ^ 0x3b | both;
            // both + either equals (seedA & 59) + (seedA | 59), which is seedA + 59. extra is
            // returned only when that is even.
            int later = (both & either) + (either | both);
            seedB = later % 128;
            if ((later % 2 != 0 ? 99 : 33) != 99) {
                return current;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        protected final Listener build() {
            // The sum is 1, so case 1 runs and returns this same builder through identity, not a
            // Payload2. The record comes from create().
            return (Listener) dispatch(new Object[]{this}, 1596917455, -1596917454,
                    System.identityHashCode(this));
        }

        private Listener self() {
            return (Listener) dispatch(new Object[]{this}, -348159471, 348159477,
                    System.identityHashCode(this));
        }

        @Override
        protected final BinaryRecord create() {
            // The sum is 5, which reaches create and builds a new Payload2 from the current value
            // and extra.
            return (BinaryRecord) dispatch(new Object[]{this}, -1701405519, 1701405524, System.identityHashCode(this));
        }

        protected final Listener withExtra(int extra) {
            // The sum is 2, which reaches setExtra. The argument doubles as the salt.
            return (Listener) dispatch(new Object[]{this, Integer.valueOf(extra)}, -2072838288, 2072838290, extra);
        }

        protected final Listener withValue(int value) {
            // The sum is 4, which reaches setValue.
            return (Listener) dispatch(new Object[]{this, Integer.valueOf(value)}, 107704168, -107704164, value);
        }

        protected Listener() {
            super(2);
        }
    }

    /**
     * writeBytes is static, so it cannot call super.toBytes() itself. Calling record.toBytes()
     * would re-enter dispatch and recurse into writeBytes.
     */
    private byte[] superBytes() {
        return super.toBytes();
    }
}
