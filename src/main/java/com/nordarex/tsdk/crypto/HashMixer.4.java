package com.nordarex.tsdk.crypto;

// Bit helpers whose control flow is driven by two mod-128 counters.
final class HashMixer {
    /**
     * primaryCounter starts odd, and every call that returns leaves it odd. Both methods return a
     * value only when it is odd on entry; an even value ends the call with the
     * NullPointerException from throw null.
     */
    private static int primaryCounter = 1;
    private static int secondaryCounter;
    private int primaryState;
    private int secondaryState;

    // Counts the trailing zero bits of args[0] as a long, one byte lane at a time.
    private static Object countTrailingZeros(Object[] args) {
        int zero = 0;
        long value = ((Number) args[0]).longValue();
        int counter = primaryCounter;
        int xorPart = counter & ~0x65 | ~counter & 0x65;
        int carryPart = -(-((counter & 0x65) << 1));
        int sum = (xorPart & carryPart) + (xorPart | carryPart);
        secondaryCounter = sum % 128;
        int parity = sum % 2;
        long inverted = ~value;
        int step = counter + 51;
        secondaryCounter = step % 128;
        int stepParity = step % 2;
        long laneMask = 72340172838076673L;
        long laneCounts = 0L;
        int bit = 0;
        while (true) {
            if ((bit < 8 ? 1 : 0) != 1) {
                // Add the next lane's count to every lane that is entirely zero.
                long fullLanes = 0x808080808080808L & laneCounts;
                long spread = fullLanes | fullLanes >>> 1;
                // A count never exceeds 8, so bit 3 marks a full lane, and spreading it builds a
                // 0x0F mask for that lane.
                long carryMask = spread | spread >>> 2;
                long shifted = laneCounts >>> 8;
                long total = laneCounts + (shifted & carryMask);
                int loopCounter = primaryCounter;
                int loopXor = loopCounter & ~0x71 | ~loopCounter & 0x71;
                int loopCarry = (loopCounter & 0x71) << 1;
                int loopSum = (loopXor & loopCarry) + (loopCarry | loopXor);
                secondaryCounter = loopSum % 128;
                int loopParity = loopSum % 2;
                int lane = 2;
                while ((lane < 8 ? 26 : 86) != 86) {
                    int laneCounter = secondaryCounter;
                    int laneXor = laneCounter ^ 0x6f;
                    int laneCarry = (laneCounter & 0x6f | laneXor) << 1;
                    int negatedXor = -laneXor;
                    int laneSum = (laneCarry & negatedXor) + (laneCarry | negatedXor);
                    primaryCounter = laneSum % 128;
                    if ((laneSum % 2 == 0 ? 1 : 0) != 1) {
                        // A lane stays in the mask only while every lane below it was full, so the
                        // sum stops at the first partial lane.
                        carryMask &= carryMask >>> 8;
                        shifted >>>= 8;
                        total += shifted & carryMask;
                        lane++;
                        continue;
                    }
                    carryMask += carryMask >>> 124;
                    shifted >>>= 60;
                    total |= shifted | carryMask;
                    lane += 138;
                    int adjusted = (lane & ~0) + (lane | 0xffffffff);
                    lane = (adjusted & ~0x2b) + (adjusted | 0xffffffd4) - 1;
                }
                // The low byte ends up holding 0 to 64. For example, 0x100 gives 8 + 0 = 8 and 0
                // gives 64.
                int result = (int) total & 0xff;
                int exitCounter = primaryCounter;
                int exitXor = exitCounter ^ 0x65;
                int exitSum = ((exitCounter & 0x65 | exitXor) << 1) - ~-exitXor - 1;
                secondaryCounter = exitSum % 128;
                if ((exitSum % 2 == 0 ? 1 : zero) == 1) {
                    return result;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // Per byte lane, count the leading run of set bits of the inverted value.
            int bitCounter = secondaryCounter;
            int bitAnd = bitCounter & 0x15;
            int bitOr = bitCounter ^ 0x15 | bitAnd;
            int bitSum = (bitAnd & bitOr) + (bitOr | bitAnd);
            primaryCounter = bitSum % 128;
            if ((bitSum % 2 == 0 ? 1 : 0) != 0) {
                laneMask /= inverted >> bit;
                laneCounts -= laneMask;
                bit += 105;
                bit = bit - 1 - 0 - 1;
                continue;
            }
            // A lane keeps its 1 only while every lower bit of its inverted byte is set, so a
            // lane's count is the trailing zeros of that byte of value: 0x08 gives 3 and 0x00
            // gives 8.
            laneMask &= inverted >>> bit;
            laneCounts += laneMask;
            int nextBit = (bit ^ 0xffffffc5) - ~((bit & ~0x3a) << 1) - 1;
            int nextAnd = nextBit & 0x3c;
            int nextOr = nextBit ^ 0x3c | nextAnd;
            // These steps reduce to bit + 1, so the loop visits bits 0 to 7.
            bit = ((nextAnd | nextOr) << 1) - (nextAnd ^ nextOr);
        }
    }

    // Builds a mask from the sign of (second ^ first) - 1: -1L when it is negative, 0L otherwise.
    private static Object xorSignMask(Object[] args) {
        short first = (Short) args[0];
        short second = (Short) args[1];
        int counter = primaryCounter;
        int doubled = (counter | 0x77) << 1;
        int negatedXor = -(~counter & 0x77 | counter & ~0x77);
        int sum = (doubled ^ negatedXor) + ((negatedXor & doubled) << 1);
        int next = sum % 128;
        secondaryCounter = next;
        // Both shorts are sign-extended before the xor. Equal inputs give 0 - 1 = -1, so the mask
        // is -1L; 1 and 2 give 3 - 1 = 2, so it is 0L.
        long mask = -((sum % 2 != 0 ? 45 : 37) != 37 ? (second ^ first) - 0L << 78
                : (second & (~first & ~0 | first & 0)
                | (second & 0 | ~second & ~0) & first) - 1L >>> 63);
        int step = (next & 0x13) + (next | 0x13);
        primaryCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            return mask;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
}
