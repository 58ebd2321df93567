package com.nordarex.tsdk.crypto;

/**
 * Holds three int offsets taken from a Part builder and turns the record into bytes. Each getter,
 * setter and factory method calls a static dispatch with the instance in args[0], and the sum of
 * the first two int arguments picks the case. Part gathers the values through withFirst,
 * withSecond and withThird, and create builds a SecureBlock whose constructor reads them back
 * through Part's private accessors. toBytes takes the superclass bytes and passes each offset,
 * together with that array, to BufferCodec.dispatch. Both classes update static flowState and
 * flowCounter on every dispatch, and some paths return or throw depending on whether those values
 * are odd or even.
 */
final class SecureBlock extends BinaryRecord {
    // Counters feeding the branch guards in the dispatch code
    private static int flowState;
    private static int flowCounter = 1;
    private final int headerOffset;
    private final int bodyOffset;
    private final int footerOffset;

    private SecureBlock(Part segment) {
        super(segment);

        // These private accessors each run Part.dispatch (keys 2, 3 and 0), so building a
        // SecureBlock also advances Part's own flow counters.
        this.headerOffset = segment.first();
        this.bodyOffset = segment.second();
        this.footerOffset = segment.third();
    }

    // Selects the operation by value + value2; value3 does not affect the choice
    public static Object dispatch(Object[] args, int value, int value2, int value3) {
        int notValue = ~value;
        int notValue3 = ~value3;
        int valueOnly = ~(notValue | value2);
        // Bit by bit, the mixed terms reduce to value2 - value, so dispatchKey equals value +
        // value2 and value3 drops out; for example toBytes passes -2010710306 and 2010710307,
        // which gives key 1.
        int dispatchKey = value * 398 + value2 * -396 + (~(notValue3 | value2) | (~(notValue | notValue3) | valueOnly)) * -397
                + valueOnly * -397 + (~(value | ~value2) | (value3 | valueOnly)) * 397;
        Object obj;
        switch(dispatchKey) {
            // Key 1 comes from toBytes and returns a byte array.
            case 1: {
                SecureBlock secureBlock = (SecureBlock) args[0];
                int counter = flowCounter;
                int doubled = (counter ^ 0xb | counter & 0xb) << 1;
                int negated = -(~counter & 0xb | counter & ~0xb);
                // 2*(counter | 0xb) - (counter ^ 0xb) equals counter + 11, so with flowCounter 1
                // flowState becomes 12.
                flowState = ((doubled & negated) + (negated | doubled)) % 128;
                // dispatch is static, and super.toBytes() can only be called from an instance
                // method, so it is reached through the private instance helper superToBytes.
                byte[] bytes = secureBlock.superToBytes();
                // The three calls use key 12 (-2091962056 + 2091962068) and pass the same array
                // object along with positions 16, 20 and 24, so whatever BufferCodec does to the
                // array shows in the returned value.
                BufferCodec.dispatch(new Object[] { Integer.valueOf(secureBlock.headerOffset), bytes, Integer.valueOf(16) }, -2091962056, 2091962068, secureBlock.headerOffset);
                BufferCodec.dispatch(new Object[] { Integer.valueOf(secureBlock.bodyOffset), bytes, Integer.valueOf(20) }, -2091962056, 2091962068, secureBlock.bodyOffset);
                obj = bytes;
                BufferCodec.dispatch(new Object[] { Integer.valueOf(secureBlock.footerOffset), obj, Integer.valueOf(24) }, -2091962056, 2091962068, secureBlock.footerOffset);
                int state = flowState;
                flowCounter = ((state ^ 0x25) + ((state & 0x25) << 1)) % 128;
                break;
            }
            // Key 2 comes from getFooterOffset (497165870 + -497165868).
            case 2: {
                SecureBlock secureBlock = (SecureBlock) args[0];
                int state = flowState;
                int doubled = (state ^ 0x23 | state & 0x23) << 1;
                int negated = -(~state & 0x23 | state & ~0x23);
                int sum = (doubled ^ negated) + ((negated & doubled) << 1);
                int counter = flowCounter = sum % 128;
                int footer = secureBlock.footerOffset;
                flowState = (counter + 7) % 128;
                obj = Integer.valueOf(footer);
                break;
            }
            // Key 3 comes from getHeaderOffset (676512643 + -676512640).
            case 3: {
                SecureBlock secureBlock = (SecureBlock) args[0];
                int counter = flowCounter;
                // (counter & 0x75) - ~(counter | 0x75) - 1 is counter + 0x75, so flowState becomes
                // (flowCounter + 117) % 128.
                int sum = (counter & 0x75) - ~(counter | 0x75) - 1;
                int state = sum % 128;
                flowState = state;
                int header = secureBlock.headerOffset;
                int common = state & 0x1d;
                int exclusive = (state | 0x1d) & ~common;
                int carry = common << 1;
                int next = ((exclusive | carry) << 1) - (exclusive ^ carry);
                flowCounter = next % 128;
                obj = Integer.valueOf(header);
                break;
            }
            // getBodyOffset's arguments sum to 0 and land here, as does any key not listed above.
            default:
                obj = readBodyOffset(args);
                break;
        }
        return obj;
    }

    /**
     * sum is flowCounter + 3, so the body offset is returned only when flowCounter is odd; then
     * next = (counter & 0x65) + (counter ^ 0x65 | common) = counter + 101 is even, and the
     * division is skipped.
     */
    private static Object readBodyOffset(Object[] args) {
        SecureBlock secureBlock = (SecureBlock) args[0];
        int counter = flowCounter;
        int sum = counter + 3;
        flowState = sum % 128;
        int body = secureBlock.bodyOffset;
        if (sum % 2 == 0) {
            int common = counter & 0x65;
            int next = common + (counter ^ 0x65 | common);
            flowState = next % 128;
            if (next % 2 != 0) {
                int guard = 16 / 0;
            }
            return body;
        }
        // With an even flowCounter, execution reaches here and throws NullPointerException.
        throw null;
    }

    @Override
    protected final byte[] toBytes() {
        // The identity hash goes in as value3, which does not affect which case runs.
        return (byte[]) dispatch(new Object[] { this }, -2010710306, 2010710307, System.identityHashCode(this));
    }

    protected final int getHeaderOffset() {
        return ((Integer) dispatch(new Object[] { this }, 676512643, -676512640, System.identityHashCode(this))).intValue();
    }

    protected final int getBodyOffset() {
        return ((Integer) dispatch(new Object[] { this }, 1830369651, -1830369651, System.identityHashCode(this))).intValue();
    }

    protected final int getFooterOffset() {
        return ((Integer) dispatch(new Object[] { this }, 497165870, (-497165868), System.identityHashCode(this))).intValue();
    }

    private byte[] superToBytes() {
        return super.toBytes();
    }

    /**
     * Mutable builder for the three offsets; the with-methods store a value and return the same
     * instance, and create wraps the current values in a SecureBlock.
     */
    protected final static class Part extends BinaryRecord.RecordBuilder<Part> {
        // Counters feeding the branch guards in the dispatch code
        private static int flowState;
        private static int flowCounter = 1;
        private int first;
        private int second;
        private int third;

        // Selects the operation by value + value2; value3 does not affect the choice
        public static Object dispatch(Object[] args, int value, int value2, int value3) {
            int notValue = ~value;
            int notValue2 = ~value2;
            Object returned;
            // As in SecureBlock.dispatch, -1182*(a & ~b) - 591*X + 591*Y works out to 591*(value2
            // - value), so the switch key is value + value2.
            switch (value * 592 + value2 * -590 + ~(notValue | value2) * -1182
                    + (~(value | value2) | ~(notValue | notValue2 | ~value3)) * -591
                    + (value3 | notValue | notValue2) * 591) {
                // Key 1 comes from build, which re-dispatches with key 4 (-1418663722 +
                // 1418663726) and so returns the same builder through selfOf.
                case 1: {
                    Part part = (Part) args[0];
                    int counter = flowCounter;
                    int common = counter & 9;
                    int sum = ((counter | 9) & ~common) - ~(common << 1) - 1;
                    flowState = sum % 128;
                    returned = (Part) dispatch(new Object[] { part }, -1418663722, 1418663726, System.identityHashCode(part));
                    int shifted = flowCounter + 119 - 1;
                    int next = ~shifted + (shifted << 1);
                    flowState = next % 128;
                    break;
                }
                // Key 2 comes from first() (-537662664 + 537662666).
                case 2:
                    returned = readFirst(args);
                    break;
                case 3: {
                    Part part = (Part) args[0];
                    int counter = flowCounter;
                    // (counter & 0x7d) + (counter | 0x7d) equals counter + 125.
                    int sum = (counter & 0x7d) + (counter | 0x7d);
                    int state = sum % 128;
                    flowState = state;
                    int secondValue = part.second;
                    flowCounter = ((state ^ 0x43) + ((state & 0x43) << 1)) % 128;
                    returned = Integer.valueOf(secondValue);
                    break;
                }
                // Key 4 comes from self and from case 1.
                case 4:
                    returned = selfOf(args);
                    break;
                // Key 5 comes from create; the constructor copies the three ints right away, so
                // later withX calls do not change a SecureBlock that already exists.
                case 5: {
                    Part part = (Part) args[0];
                    SecureBlock secureBlock = new SecureBlock(part);
                    int counter = flowCounter;
                    int exclusive = counter ^ 0x53;
                    int carry = -(-((counter & 0x53) << 1));
                    flowState = ((exclusive ^ carry) + ((carry & exclusive) << 1)) % 128;
                    returned = secureBlock;
                    break;
                }
                // Key 6 comes from withThird (-1957684824 + 1957684830).
                case 6:
                    returned = storeThird(args);
                    break;
                // Key 7 comes from withFirst; flowCounter is written twice, and only the second
                // value remains.
                case 7: {
                    Part part = (Part) args[0];
                    returned = part;
                    int intValue = ((Number) args[1]).intValue();
                    int state = flowState;
                    flowCounter = (state + 59) % 128;
                    part.first = intValue;
                    flowCounter = (((state | 0x54) << 1) - (state ^ 0x54) - 1) % 128;
                    break;
                }
                // Key 8 comes from withSecond; args[1] must be a Number or the cast throws
                // ClassCastException.
                case 8: {
                    Part part = (Part) args[0];
                    returned = part;
                    int intValue = ((Number) args[1]).intValue();
                    int counter = flowCounter;
                    flowState = (counter + 109) % 128;
                    part.second = intValue;
                    int exclusive = counter & ~0x1b | ~counter & 0x1b;
                    int carry = -(-((counter & 0x1b) << 1));
                    flowState = ((exclusive & carry) + (exclusive | carry)) % 128;
                    break;
                }
                // third() lands here with key 0 (1564946998 + -1564946998), as does any key not
                // listed above.
                default: {
                    Part part = (Part) args[0];
                    int counter = flowCounter;
                    int common = counter & 0x15;
                    int doubled = (counter ^ 0x15 | common) << 1;
                    int negated = -((counter | 0x15) & ~common);
                    // doubled + negated reduces to counter + 0x15, so flowState becomes
                    // (flowCounter + 21) % 128.
                    int sum = (doubled & negated) + (negated | doubled);
                    int state = sum % 128;
                    flowState = state;
                    int thirdValue = part.third;
                    flowCounter = (((state | 0x73) << 1) - (state ^ 0x73)) % 128;
                    returned = Integer.valueOf(thirdValue);
                    break;
                }
            }
            return returned;
        }

        /**
         * sum is flowCounter + 13; third is stored before the parity check, so even when the
         * method throws NullPointerException for an even flowCounter, the value is already
         * written.
         */
        private static Object storeThird(Object[] args) {
            Part part = (Part) args[0];
            int intValue = ((Number) args[1]).intValue();
            int counter = flowCounter;
            int sum = (counter ^ 0xd) + ((counter & 0xd) << 1);
            flowState = sum % 128;
            part.third = intValue;
            if (sum % 2 == 0) {
                return part;
            }
            throw null;
        }

        /**
         * next equals state + 33; for example flowCounter 1 gives state 74 and next 107, which is
         * odd, so the division by zero is skipped, flowCounter becomes 107, and the builder is
         * returned.
         */
        private static Object selfOf(Object[] args) {
            Part part = (Part) args[0];
            int sum = flowCounter + 73;
            int state = sum % 128;
            flowState = state;
            int common = state & 0x21;
            int next = common + (state ^ 0x21 | common);
            flowCounter = next % 128;
            if (next % 2 == 0) {
                int guard = 19 / 0;
            }
            return part;
        }

        /**
         * The first value is returned only when flowState + 61 is odd; then counter is odd and
         * next = counter + 1 is even, so both throw branches are skipped.
         */
        private static Object readFirst(Object[] args) {
            Part part = (Part) args[0];
            int sum = flowState + 61;
            int counter = sum % 128;
            flowCounter = counter;
            int firstValue = part.first;
            if (sum % 2 != 0) {
                int common = counter & 1;
                int next = common - ~(counter ^ 1 | common) - 1;
                flowState = next % 128;
                if (next % 2 == 0) {
                    return firstValue;
                }
                throw null;
            }
            throw null;
        }

        @Override
        protected final Part build() {
            return (Part) dispatch(new Object[] { this }, 1775723227, -1775723226, System.identityHashCode(this));
        }

        private Part self() {
            return (Part) dispatch(new Object[] { this }, -1418663722, 1418663726, System.identityHashCode(this));
        }

        @Override
        protected final BinaryRecord create() {
            return (BinaryRecord) dispatch(new Object[] { this }, -965732380, 965732385, System.identityHashCode(this));
        }

        /**
         * The value3 argument, here from currentTimeMillis, does not take part in choosing the
         * case; the arguments sum to key 3, which reads second.
         */
        private int second() {
            return ((Integer) dispatch(new Object[] { this }, 416080952, -416080949, (int) System.currentTimeMillis())).intValue();
        }

        private int third() {
            return ((Integer) dispatch(new Object[] { this }, 1564946998, -1564946998, (int) System.currentTimeMillis())).intValue();
        }

        private int first() {
            return ((Integer) dispatch(new Object[] { this }, -537662664, 537662666, (int) System.currentTimeMillis())).intValue();
        }

        /**
         * All three offsets start at zero, so a value that is never set reaches SecureBlock as 0.
         */
        protected Part() {
            super(1);
            this.first = 0;
            this.second = 0;
            this.third = 0;
        }

        protected final Part withFirst(int first) {
            // args[1] carries the value used in case 7; first also goes in as value3, which is
            // ignored.
            return (Part) dispatch(new Object[] { this, Integer.valueOf(first) }, 399990156, -399990149, first);
        }

        protected final Part withSecond(int second) {
            return (Part) dispatch(new Object[] { this, Integer.valueOf(second) }, -1191277791, 1191277799, second);
        }

        protected final Part withThird(int third) {
            return (Part) dispatch(new Object[] { this, Integer.valueOf(third) }, -1957684824, 1957684830, third);
        }
    }
}
