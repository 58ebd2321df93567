/*
 * Holds four fixed numeric values (three ints and one long) that are copied out of a RecordBuilder
 * when the record is constructed, and packs them into a 32-byte array. The getters and the
 * constructor do not touch the fields directly: each sends a fixed pair of int keys plus a third
 * int to a static dispatch method, whose arithmetic on the keys picks one reader or writer. Every
 * reader and toBytes also updates two static counters that all instances share, and the parity of
 * each update decides whether the call returns normally or throws. The nested builder follows the
 * same scheme for its setters and reads.
 */
package com.nordarex.tsdk.crypto;

public abstract class BinaryRecord {

    /**
     * Shared by every instance and updated on each read. Each update stores a non-negative value
     * plus a positive constant, reduced % 128, so the counter stays in 0..127.
     */
    private static int sequence = 1;
    /**
     * Written by toBytes and read by the three readers. Like sequence, it stays in 0..127.
     */
    private static int sequenceOut;

    private final int intA;
    private final long longA;
    private final int intB;
    private final int intC;

    /**
     * The first two keys fix which reader runs, and the third adds the bit terms folded into the
     * selector. Every branch reads dispatchArgs[0] as the BinaryRecord whose value is returned.
     */
    public static Object dispatch(Object[] dispatchArgs, int first, int second, int third) {
        int notFirst = ~first;
        int notThird = ~third;
        int neitherFirstNorSecond = ~(first | second);
        int notBoth = notFirst | ~second;
        // Selects the accessor from the key arguments.
        int selector = first * -716 + second * 1435 + (second | notFirst) * -1434
                + (~(notThird | second) | neitherFirstNorSecond | ~(notBoth | third)) * 717
                + (neitherFirstNorSecond | ~(notBoth | notThird) | ~(second | third)) * 717;
        // A selector of 1 reads intC, 2 reads longA, and any other value reads intA.
        return selector != 1 ? selector != 2 ? readIntA(dispatchArgs) : readLongA(dispatchArgs) : readIntC(dispatchArgs);
    }

    /**
     * The mix equals sequenceOut + 99, because (x & 0x63) + (x | 0x63) is x + 0x63. With
     * sequenceOut 0 it is 99, which is odd, so longA is returned and sequence becomes 99.
     */
    private static Object readLongA(Object[] dispatchArgs) {
        BinaryRecord record = (BinaryRecord) dispatchArgs[0];
        int dispatchIndex = sequenceOut;
        int mixedValue1 = dispatchIndex & 0x63;
        int mixedValue2 = mixedValue1 + (dispatchIndex ^ 0x63 | mixedValue1);
        sequence = mixedValue2 % 128;
        long longA;
        // On an even mix, the division by zero below throws ArithmeticException, and that is
        // rethrown instead of returning.
        if ((mixedValue2 % 2 == 0 ? 1 : 0) != 1) {
            longA = record.longA;
        } else {
            longA = record.longA;
            try {
                int trap = 65 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return longA;
    }

    /**
     * The three steps add up to sequenceOut + 19. With sequenceOut 0 that gives 19, which is odd,
     * so branch 34 returns intC; an even mix throws instead.
     */
    private static Object readIntC(Object[] dispatchArgs) {
        BinaryRecord record = (BinaryRecord) dispatchArgs[0];
        int dispatchIndex = sequenceOut;
        int mixedValue1 = (dispatchIndex ^ 0x13 | dispatchIndex & 0x13) << 1;
        int mixedValue2 = -(~dispatchIndex & 0x13 | dispatchIndex & ~0x13);
        int mixedValue3 = (mixedValue1 ^ mixedValue2) + ((mixedValue2 & mixedValue1) << 1);
        sequence = mixedValue3 % 128;
        int branch = mixedValue3 % 2 != 0 ? 34 : 19;
        int intC = record.intC;
        if (branch == 34) {
            return intC;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns intA only after two odd parity checks: first sequenceOut + 51, then sequenceOut + 67
     * as the second mix works out. With sequenceOut 0 these are 51 and 67, both odd, so the value
     * is returned and sequence ends at 67.
     */
    private static Object readIntA(Object[] dispatchArgs) {
        BinaryRecord record = (BinaryRecord) dispatchArgs[0];
        int dispatchIndex = sequenceOut;
        int dispatchOffset1 = dispatchIndex + 51;
        sequence = dispatchOffset1 % 128;
        int branch = dispatchOffset1 % 2 == 0 ? 18 : 2;
        int intA = record.intA;
        if (branch == 2) {
            int dispatchMix1 = dispatchIndex & 0x43;
            int mixedValue1 = ((dispatchIndex ^ 0x43 | dispatchMix1) << 1) - ~-((dispatchIndex | 0x43) & ~dispatchMix1) - 1;
            sequence = mixedValue1 % 128;
            if ((mixedValue1 % 2 == 0 ? 14 : 67) != 14) {
                return intA;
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

    public final int getIntC() {
        // The key pair is constant, and the identity hash only feeds the bit terms of dispatch's
        // selector. The cast assumes the chosen reader boxed an Integer.
        return ((Integer) dispatch(new Object[]{this}, -55106114, 55106115, System.identityHashCode(this)))
                .intValue();
    }

    protected final long getLongA() {
        // The cast to Long matches readLongA, the only reader that yields a long.
        return ((Long) dispatch(new Object[]{this}, 1062341323, -1062341321, System.identityHashCode(this)))
                .longValue();
    }

    protected final int getIntA() {
        return ((Integer) dispatch(new Object[]{this}, 1438175357, -1438175357, System.identityHashCode(this)))
                .intValue();
    }

    /**
     * Layout passed to the codec: intA at offset 0, longA at 4, intB at 12 and intC at 28, in a
     * 32-byte buffer, so bytes 16 to 27 are only what the codec writes there.
     */
    protected byte[] toBytes() {
        // Opaque counter update.
        int dispatchIndex = sequence;
        int mixedValue1 = ((dispatchIndex | 0x10) << 1) - (dispatchIndex ^ 0x10);
        int mixedValue2 = ~mixedValue1 + ((mixedValue1 & ~0) << 1);
        // Works out to (sequence + 15) % 128, since the first step adds 16 and the second
        // subtracts 1.
        sequenceOut = mixedValue2 % 128;
        int parity = mixedValue2 % 2;
        byte[] targetBytes = new byte[32];
        int offset = 0;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(intA), targetBytes, Integer.valueOf(offset)},
                -2091962056, 2091962068, intA);
        // Moves past the 4-byte int written at offset 0.
        offset += 4;
        BufferCodec.dispatch(new Object[]{Long.valueOf(longA), targetBytes, Integer.valueOf(offset)}, 1690742714,
                -1690742714, offset);
        // Moves past the 8-byte long, to offset 12.
        offset += 8;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(intB), targetBytes, Integer.valueOf(offset)},
                -2091962056, 2091962068, intB);
        // Jumps 16 bytes, so intC goes at offset 28 and its 4 bytes end exactly at the buffer's
        // end.
        offset += 16;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(intC), targetBytes, Integer.valueOf(offset)},
                -2091962056, 2091962068, intC);
        int dispatchIndexAfter = sequence;
        int mixedValue3 = (dispatchIndexAfter & 0x28) + (dispatchIndexAfter | 0x28);
        int mixedValue4 = ((mixedValue3 | 0xffffffff) << 1) - ~mixedValue3;
        // Works out to (sequence + 39) % 128.
        sequenceOut = mixedValue4 % 128;
        int parityAfter = mixedValue4 % 2;
        return targetBytes;
    }

    /**
     * Each field is filled by a builderDispatch call with its own fixed key pair, and the third
     * key is the current time cut to an int. The long field can only come from readValueB, the one
     * builder reader that boxes a Long. Any reader whose parity check fails throws out of the
     * constructor.
     */
    protected BinaryRecord(RecordBuilder builder) {
        intA = ((Integer) RecordBuilder.builderDispatch(new Object[]{builder},
                -1140610027, 1140610029, (int) System.currentTimeMillis())).intValue();
        longA = ((Long) RecordBuilder.builderDispatch(new Object[]{builder}, -232585093, 232585094,
                (int) System.currentTimeMillis())).longValue();
        intB = ((Integer) RecordBuilder.builderDispatch(new Object[]{builder}, 825270449, -825270445,
                (int) System.currentTimeMillis())).intValue();
        intC = ((Integer) RecordBuilder.builderDispatch(new Object[]{builder}, 1012261034, -1012261028,
                (int) System.currentTimeMillis())).intValue();
    }

    /**
     * Collects the values the record copies. Its withValue setters store a value and return
     * whatever build() gives, which the self-typed parameter T lets subclasses chain. The reads
     * run through builderDispatch and update two static counters shared by all builders.
     */
    protected abstract static class RecordBuilder<T extends RecordBuilder> {

        /**
         * Shared by all builders and kept in 0..127 by the % 128 reductions.
         */
        private static int builderSequenceOut;
        private static int builderSequence = 1;
        private int valueA = 0;
        private long valueB = 0L;
        private int valueC = 0;
        /**
         * Set once in the constructor and only exposed through readKey.
         */
        private final int key;

        /**
         * dispatchArgs[0] is always the builder. The setter cases also expect dispatchArgs[1] to
         * be a Number holding the new value.
         */
        public static Object builderDispatch(Object[] dispatchArgs, int first, int second, int third) {
            int notFirst = ~first;
            int notSecond = ~second;
            int eitherNot = notFirst | notSecond;
            int notThird = ~third;
            int firstOrNotThird = first | notThird;
            Object dispatchTemp;
            // Selects the accessor from the key arguments.
            switch (first * 569 + second * 569 + (~eitherNot | ~(notFirst | notThird) | ~(notSecond | notThird)) * -1136
                    + (~(notFirst | third) | ~(notSecond | third) | ~(firstOrNotThird | second)) * -568
                    + (~firstOrNotThird | ~(second | notThird) | ~(eitherNot | third)) * 568) {
                // The selector maps to these cases: 1 reads valueB, 2 reads valueA, 3 sets valueA,
                // 4 reads the key, 5 sets valueB, 6 reads valueC, and anything else sets valueC.
                case 1:
                    dispatchTemp = readValueB(dispatchArgs);
                    break;
                case 2:
                    dispatchTemp = readValueA(dispatchArgs);
                    break;
                case 3:
                    {
                        RecordBuilder builder = (RecordBuilder) dispatchArgs[0];
                        int intValue = ((Number) dispatchArgs[1]).intValue();
                        int dispatchIndex = builderSequence;
                        // Works out to builderSequence + 91.
                        int mixedValue1 = ((dispatchIndex | 0x5b) << 1) - (dispatchIndex ^ 0x5b);
                        builderSequenceOut = mixedValue1 % 128;
                        int parity = mixedValue1 % 2;
                        // valueA is stored before build() runs, so build sees the new value.
                        builder.valueA = intValue;
                        dispatchTemp = builder.build();
                        int dispatchIndexAfter = builderSequenceOut;
                        int mixedValue2 = dispatchIndexAfter & ~0x25 | ~dispatchIndexAfter & 0x25;
                        int mixedValue3 = (dispatchIndexAfter & 0x25) << 1;
                        // Adds up to builderSequenceOut + 37, because the xor and shifted-and
                        // parts sum to x + 0x25.
                        int mixedValue4 = ((mixedValue2 | mixedValue3) << 1) - (mixedValue3 ^ mixedValue2);
                        builderSequence = mixedValue4 % 128;
                        int parityAfter = mixedValue4 % 2;
                        break;
                    }
                case 4:
                    dispatchTemp = readKey(dispatchArgs);
                    break;
                case 5:
                    dispatchTemp = writeValueB(dispatchArgs);
                    break;
                case 6:
                    dispatchTemp = readValueC(dispatchArgs);
                    break;
                default:
                    dispatchTemp = writeValueC(dispatchArgs);
                    break;
            }
            return dispatchTemp;
        }

        /**
         * Computes builderSequence + 17 and returns valueC only when that sum is even. Starting
         * from the initial 1, the sum is 18, so valueC is returned and builderSequenceOut becomes
         * (1 + 99) % 128 = 100.
         */
        private static Object readValueC(Object[] dispatchArgs) {
            RecordBuilder builder = (RecordBuilder) dispatchArgs[0];
            int dispatchIndex = builderSequence;
            int mixedValue1 = dispatchIndex + 18 - 1;
            builderSequenceOut = mixedValue1 % 128;
            int branch = mixedValue1 % 2 != 0 ? 62 : 46;
            int valueC = builder.valueC;
            if (branch != 62) {
                int mixedValue2 = (dispatchIndex & 0x63) + (dispatchIndex | 0x63);
                builderSequenceOut = mixedValue2 % 128;
                int parity = mixedValue2 % 2;
                return valueC;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * The mix equals builderSequenceOut + 67. When it is odd, the value is stored, build()
         * runs and its result is returned. When it is even, the value is still stored and build()
         * still runs, but the method then throws.
         */
        private static Object writeValueB(Object[] dispatchArgs) {
            RecordBuilder builder = (RecordBuilder) dispatchArgs[0];
            long longValue = ((Number) dispatchArgs[1]).longValue();
            int dispatchIndex = builderSequenceOut;
            int mixedValue1 = (dispatchIndex ^ 0x43) + ((dispatchIndex & 0x43) << 1);
            builderSequence = mixedValue1 % 128;
            int branch = mixedValue1 % 2 == 0 ? 94 : 84;
            builder.valueB = longValue;
            if (branch != 94) {
                RecordBuilder self = builder.build();
                int dispatchIndexAfter = builderSequenceOut;
                int mixedValue2 = dispatchIndexAfter & 0x19;
                int mixedValue3 = (dispatchIndexAfter ^ 0x19 | mixedValue2) << 1;
                int mixedValue4 = -((dispatchIndexAfter | 0x19) & ~mixedValue2);
                int mixedValue5 = ((mixedValue3 | mixedValue4) << 1) - (mixedValue4 ^ mixedValue3);
                // Adds up to builderSequenceOut + 25 as read after build() returns.
                builderSequence = mixedValue5 % 128;
                int parity = mixedValue5 % 2;
                return self;
            }
            builder.build();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        /**
         * Sets builderSequence to (builderSequenceOut + 29) % 128, then adds 77 for the check.
         * With builderSequenceOut 0 this gives 29 and then 106, which is even, so the key is
         * returned; an odd result throws.
         */
        private static Object readKey(Object[] dispatchArgs) {
            RecordBuilder builder = (RecordBuilder) dispatchArgs[0];
            int mixedValue1 = builderSequenceOut + 29;
            int mixedValue2 = mixedValue1 % 128;
            builderSequence = mixedValue2;
            int parity = mixedValue1 % 2;
            int key = builder.key;
            int mixedValue3 = mixedValue2 & 0x4d;
            int mixedValue4 = -(-(mixedValue2 | 0x4d));
            int mixedValue5 = (mixedValue3 ^ mixedValue4) + ((mixedValue3 & mixedValue4) << 1);
            builderSequenceOut = mixedValue5 % 128;
            if ((mixedValue5 % 2 != 0 ? 84 : 77) != 77) {
                try {
                    int trap = 8 / 0;
                    return key;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return key;
        }

        /**
         * The first counter write, builderSequenceOut + 105, is overwritten right away by
         * builderSequenceOut + 9. With builderSequenceOut 0 that is 9, which is odd, so valueA is
         * returned; an even result throws.
         */
        private static Object readValueA(Object[] dispatchArgs) {
            RecordBuilder builder = (RecordBuilder) dispatchArgs[0];
            int dispatchIndex = builderSequenceOut;
            int mixedValue1 = dispatchIndex & 0x69;
            int mixedValue2 = -(-(dispatchIndex ^ 0x69 | mixedValue1));
            int mixedValue3 = ((mixedValue1 | mixedValue2) << 1) - (mixedValue1 ^ mixedValue2);
            builderSequence = mixedValue3 % 128;
            int parity = mixedValue3 % 2;
            int valueA = builder.valueA;
            int mixedValue4 = dispatchIndex + 10 - 1;
            builderSequence = mixedValue4 % 128;
            if ((mixedValue4 % 2 != 0 ? 0 : 1) != 0) {
                try {
                    int trap = 9 / 0;
                    return valueA;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return valueA;
        }

        /**
         * The mix equals builderSequenceOut + 13. An odd value returns valueB; an even one reads
         * it and then throws.
         */
        private static Object readValueB(Object[] dispatchArgs) {
            RecordBuilder builder = (RecordBuilder) dispatchArgs[0];
            int dispatchIndex = builderSequenceOut;
            int mixedValue1 = dispatchIndex & 0xd;
            int mixedValue2 = mixedValue1 - ~(dispatchIndex ^ 0xd | mixedValue1) - 1;
            builderSequence = mixedValue2 % 128;
            long valueB;
            if ((mixedValue2 % 2 == 0 ? 0 : 1) != 0) {
                valueB = builder.valueB;
            } else {
                valueB = builder.valueB;
                try {
                    int trap = 42 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return valueB;
        }

        /**
         * The mix equals builderSequenceOut + 63. When it is odd, the value is stored and build()
         * runs, and then a second check on builderSequence + 27 must come out even for a return.
         * From 0, if build() leaves the counter at 63, this gives 63 and then 90, so the result is
         * returned.
         */
        private static Object writeValueC(Object[] dispatchArgs) {
            RecordBuilder builder = (RecordBuilder) dispatchArgs[0];
            int intValue = ((Number) dispatchArgs[1]).intValue();
            int dispatchIndex = builderSequenceOut;
            int mixedValue1 = (dispatchIndex & 0x40) + (dispatchIndex | 0x40) - 0 - 1;
            builderSequence = mixedValue1 % 128;
            int branch = mixedValue1 % 2 == 0 ? 19 : 10;
            builder.valueC = intValue;
            if (branch != 19) {
                RecordBuilder self = builder.build();
                int dispatchIndexAfter = builderSequence;
                int mixedValue2 = (dispatchIndexAfter ^ 0x1c) + ((dispatchIndexAfter & 0x1c) << 1);
                int mixedValue3 = ((mixedValue2 | 0xffffffff) << 1) - ~mixedValue2;
                builderSequenceOut = mixedValue3 % 128;
                if ((mixedValue3 % 2 != 0 ? 31 : 40) != 40) {
                    try {
                        int trap = 9 / 0;
                        return self;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                return self;
            }
            builder.build();
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        protected final T withValueC(int value) {
            // The value itself is passed as the third key, so it is part of the selector's bit
            // terms.
            return (T) builderDispatch(new Object[]{this, Integer.valueOf(value)}, -1707134736, 1707134736, value);
        }

        protected final T withValueB(long value) {
            // Unlike the other two setters, this one passes the builder's identity hash as the
            // third key rather than the value.
            return (T) builderDispatch(new Object[]{this, Long.valueOf(value)}, -1411844471, 1411844476,
                    System.identityHashCode(this));
        }

        protected final T withValueA(int value) {
            return (T) builderDispatch(new Object[]{this, Integer.valueOf(value)}, 1418481745, -1418481742, value);
        }

        protected RecordBuilder(int key) {
            this.key = key;
        }

        /**
         * Left to subclasses, which supply the concrete BinaryRecord.
         */
        protected abstract BinaryRecord create();

        /**
         * Its result is what every withValue setter returns.
         */
        protected abstract T build();

    }

}
