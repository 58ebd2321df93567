/*
 * Stores seven byte arrays given at construction and hands them back through public getters, which
 * all go through one static dispatch method. Each getter passes two integer selectors whose sum
 * picks a switch case, plus its own identity hash code, which the dispatch arithmetic cancels out.
 * Parts one to six come back through BitOps2.cloneBytes, while getKeyIvPair builds a KeyIvPair
 * from the StringHolder encoding and parts one and seven. Every read path also rewrites the static
 * counters flowCounter and flowState, so their values are shared by all instances and depend on
 * the order of calls.
 */
package com.nordarex.tsdk.crypto;

/**
 * Holds seven byte arrays, each run through BitOps2.cloneBytes on construction. Parts one to six have
 * their own getters, and part7 is only reachable through getKeyIvPair.
 */
public final class KeyPartSet extends StringHolder {
    /**
     * Shared by all instances; the read paths add a constant to it and store the sum modulo 128 in
     * flowState, and some write a new value back here.
     */
    private static int flowCounter = 1;
    private static int flowState;
    private byte[] part1;
    private byte[] part2;
    private byte[] part3;
    private byte[] part4;
    private byte[] part5;
    private byte[] part6;
    private final byte[] part7;

    /**
     * The first argument goes to StringHolder with the flag true, each part is stored as
     * BitOps2.cloneBytes returns it, and only part7 is final.
     */
    public KeyPartSet(EncodedStrings encodedStrings, byte[] part1OfKey, byte[] part2OfKey, byte[] part3OfKey, byte[] part4OfKey, byte[] part5OfKey, byte[] part6OfKey, byte[] part7OfKey) {
        super(true, encodedStrings);
        this.part1 = BitOps2.cloneBytes(part1OfKey);
        this.part2 = BitOps2.cloneBytes(part2OfKey);
        this.part3 = BitOps2.cloneBytes(part3OfKey);
        this.part4 = BitOps2.cloneBytes(part4OfKey);
        this.part5 = BitOps2.cloneBytes(part5OfKey);
        this.part6 = BitOps2.cloneBytes(part6OfKey);
        this.part7 = BitOps2.cloneBytes(part7OfKey);
    }

    public final byte[] getPart1() {
        // The selectors sum to 3, which dispatch routes to readPart1.
        return (byte[]) dispatch(new Object[]{this}, -1970866174, 1970866177, System.identityHashCode(this));
    }

    public final byte[] getPart2() {
        // The selectors sum to 2, the inline case in dispatch.
        return (byte[]) dispatch(new Object[]{this}, -180344730, 180344732, System.identityHashCode(this));
    }

    public final byte[] getPart3() {
        // The selectors sum to 1, routed to readPart3.
        return (byte[]) dispatch(new Object[]{this}, -900231529, 900231530, System.identityHashCode(this));
    }

    public final byte[] getPart4() {
        // The selectors sum to 5, routed to readPart4.
        return (byte[]) dispatch(new Object[]{this}, -1663953907, 1663953912, System.identityHashCode(this));
    }

    public final byte[] getPart5() {
        // The selectors sum to 4, routed to readPart5.
        return (byte[]) dispatch(new Object[]{this}, 1577875433, -1577875429, System.identityHashCode(this));
    }

    public final byte[] getPart6() {
        // The selectors sum to 0, which falls to the default case and readPart6.
        return (byte[]) dispatch(new Object[]{this}, -1906675389, 1906675389, System.identityHashCode(this));
    }

    public final KeyIvPair getKeyIvPair() {
        // The selectors sum to 6, the case that builds the KeyIvPair.
        return (KeyIvPair) dispatch(new Object[]{this}, 1011201257, -1011201251, System.identityHashCode(this));
    }

    // The switch value is the sum of the two selector arguments; the hash code cancels out.
    public static Object dispatch(Object[] objArr, int i, int i2, int i3) {
        int i4 = ~i3;
        Object result;
        // Checked bit by bit, the three terms weighted by 560 add up to 560 times (i minus i2), so
        // together with -559i and 561i2 the total is i + i2 whatever i3 is; for getPart1,
        // -1970866174 + 1970866177 gives 3.
        switch (i * -559 + i2 * 561 + ~(i4 | i) * -560 + ~(i3 | (~i2 | i)) * -560 + (~(~i | i2) | ~(i2 | i4)) * 560) {
            case 1:
                result = readPart3(objArr);
                break;
            case 2: {
                KeyPartSet keyPartSet = (KeyPartSet) objArr[0];
                // The masked sums reduce to flowState = (flowCounter + 9) % 128 and then
                // flowCounter = (flowState + 65) % 128; from the initial 1 this gives flowState 10
                // and flowCounter 75.
                int counter = flowCounter;
                int i5 = counter & 9;
                int i6 = i5 + (counter ^ 9 | i5);
                flowState = i6 % 128;
                int i7 = i6 % 2;
                result = BitOps2.cloneBytes(keyPartSet.part2);
                int state = flowState;
                int i8 = state & 0x41;
                int i9 = ((state | 0x41) & ~i8) - ~(i8 << 1) - 1;
                flowCounter = i9 % 128;
                int i10 = i9 % 2;
                break;
            }
            case 3:
                result = readPart1(objArr);
                break;
            case 4:
                result = readPart5(objArr);
                break;
            case 5:
                result = readPart4(objArr);
                break;
            case 6: {
                KeyPartSet keyPartSet = (KeyPartSet) objArr[0];
                // part1 and part7 are passed as the fields themselves, not through BitOps2.cloneBytes as
                // in the getters. getEncoded comes from StringHolder.
                result = new KeyIvPair(keyPartSet.getEncoded(), keyPartSet.part1, keyPartSet.part7);
                // Only flowState moves here, to flowCounter plus 7 modulo 128; flowCounter keeps
                // its value.
                int i5 = flowCounter + 7;
                flowState = i5 % 128;
                int i6 = i5 % 2;
                break;
            }
            default:
                result = readPart6(objArr);
                break;
        }
        return result;
    }

    private static Object readPart4(Object[] objArr) {
        KeyPartSet keyPartSet = (KeyPartSet) objArr[0];
        // flowState becomes (flowCounter + 73) % 128; from the initial 1 that is 74, which is
        // even, so i2 is 27 and the cloned part4 is returned.
        int i = flowCounter + 73;
        flowState = i % 128;
        int i2 = i % 2 != 0 ? 29 : 27;
        byte[] part = keyPartSet.part4;
        byte[] readString;
        if (i2 != 29) {
            readString = BitOps2.cloneBytes(part);
        } else {
            readString = BitOps2.cloneBytes(part);
            try {
                int i3 = 92 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = flowState;
        // (state ^ 0x5d) - ~((state & 0x5d) << 1) - 1 equals state + 93, so from 74 flowCounter
        // becomes 167 % 128 = 39.
        int i3 = (state ^ 0x5d) - ~((state & 0x5d) << 1) - 1;
        flowCounter = i3 % 128;
        int i4 = i3 % 2;
        return readString;
    }

    private static Object readPart5(Object[] objArr) {
        KeyPartSet keyPartSet = (KeyPartSet) objArr[0];
        int counter = flowCounter;
        // XOR plus twice the AND equals flowCounter + 99, stored modulo 128 in flowState, and the
        // parity of that sum picks the branch.
        int i = (counter ^ 0x63) + ((counter & 0x63) << 1);
        flowState = i % 128;
        int i2 = i % 2 != 0 ? 1 : 0;
        byte[] part = keyPartSet.part5;
        byte[] readString;
        if (i2 != 1) {
            readString = BitOps2.cloneBytes(part);
        } else {
            readString = BitOps2.cloneBytes(part);
            try {
                int i3 = 57 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int state = flowState;
        int i3 = state & 0x51;
        // The masked expression reduces to state + 81 before the modulo; from flowState 100 this
        // sets flowCounter to 181 % 128 = 53.
        int i4 = ((state ^ 0x51 | i3) << 1) - ~-((state | 0x51) & ~i3) - 1;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
        return readString;
    }

    private static Object readPart1(Object[] objArr) {
        KeyPartSet keyPartSet = (KeyPartSet) objArr[0];
        int counter = flowCounter;
        int i = counter & 0x1f;
        // XOR plus twice the AND equals flowCounter + 31, stored modulo 128 in flowState.
        int i2 = ((counter | 0x1f) & ~i) + (i << 1);
        flowState = i2 % 128;
        int i3 = i2 % 2;
        byte[] readString = BitOps2.cloneBytes(keyPartSet.part1);
        int counter2 = flowCounter;
        // flowCounter is read again, unchanged by this method, and twice the OR minus the XOR
        // equals flowCounter + 25; the part is returned only when that sum is even, as with 1 + 25
        // = 26.
        int i4 = ((counter2 | 0x19) << 1) - (counter2 ^ 0x19);
        flowState = i4 % 128;
        if ((i4 % 2 != 0 ? 44 : 51) != 44) {
            return readString;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object readPart3(Object[] objArr) {
        KeyPartSet keyPartSet = (KeyPartSet) objArr[0];
        int counter = flowCounter;
        // flowState becomes (flowCounter + 105) % 128, and the return path is taken only when that
        // sum is even.
        int i = (counter ^ 0x69) + ((counter & 0x69) << 1);
        flowState = i % 128;
        int i2 = i % 2 != 0 ? 1 : 0;
        byte[] part = keyPartSet.part3;
        if (i2 == 0) {
            byte[] readString = BitOps2.cloneBytes(part);
            int counter2 = flowCounter;
            // The AND plus the OR equals flowCounter + 61, and part3 is returned only when it is
            // even; from 1 both 106 and 62 are even, so the clone comes back.
            int i3 = (counter2 & 0x3d) + (counter2 | 0x3d);
            flowState = i3 % 128;
            if ((i3 % 2 != 0 ? 38 : 56) != 38) {
                return readString;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        BitOps2.cloneBytes(part);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object readPart6(Object[] objArr) {
        KeyPartSet keyPartSet = (KeyPartSet) objArr[0];
        // flowState becomes (flowCounter + 21) % 128, and the cloned part6 is returned only when
        // that sum is even, as from 1 it is 22.
        int i = flowCounter + 21;
        flowState = i % 128;
        int i2 = i % 2 == 0 ? 1 : 0;
        byte[] part = keyPartSet.part6;
        if (i2 != 0) {
            return BitOps2.cloneBytes(part);
        }
        BitOps2.cloneBytes(part);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
