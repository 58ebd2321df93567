/*
 * Holds three byte arrays for a KeyHolder built with true and merges them on request. combine
 * passes itself through dispatch to mergeParts, which joins first, second and third in that order
 * with BitOps2.concat3. It returns that array when a parity check on two private static counters
 * comes out odd, and the counter arithmetic keeps that check odd on every call.
 */
package com.nordarex.tsdk.crypto;

public final class KeyTriple extends KeyHolder {
    // Opaque control-flow counters
    private static int flowCounter = 1;
    private static int flowState;
    private byte[] first;
    private byte[] second;
    private byte[] third;

    public static Object dispatch(Object[] args, int key1, int key2, int key3) {
        return mergeParts(args);
    }

    /**
     * This returns BitOps2.concat3 of the three parts. The key arguments passed to dispatch are
     * unused.
     */
    private static Object mergeParts(Object[] args) {
        int zero = 0;
        KeyTriple triple = (KeyTriple) args[0];
        int counter = KeyTriple.flowCounter;
        int overlap = counter & 0x7d;
        int exclusive = (counter | 0x7d) & ~overlap;
        int carry = overlap << 1;
        // exclusive + carry adds the two operands, so step is flowCounter + 0x7d; the starting
        // counter 1 gives 126.
        int step = (exclusive & carry) + (exclusive | carry);
        KeyTriple.flowState = step % 128;
        int parity = step % 2;
        byte[] merged = BitOps2.concat3(triple.first, triple.second, triple.third);
        int state = KeyTriple.flowState;
        int stateOverlap = state & 0x53;
        int stateExclusive = (state | 0x53) & ~stateOverlap;
        int stateCarry = stateOverlap << 1;
        // nextStep is flowState + 0x53. Adding 125, reducing mod 128 and adding 83 keeps the
        // parity of the previous flowCounter. The counter starts at 1 and stays odd, so this
        // always returns: 1 gives 126, then 209, leaving flowCounter at 81.
        int nextStep = (stateExclusive ^ stateCarry) + ((stateExclusive & stateCarry) << 1);
        KeyTriple.flowCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 1 : zero) != 0) {
            return merged;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final byte[] combine() {
        return (byte[]) dispatch(new Object[]{this}, 1754772766, -1754772766, System.identityHashCode(this));
    }

    /**
     * This passes true to KeyHolder, where ByteKey passes false. Each part is stored through
     * BitOps2.cloneBytes.
     */
    public KeyTriple(KeyConstants constants, byte[] first, byte[] second, byte[] third) {
        super(true, constants);
        this.first = BitOps2.cloneBytes(first);
        this.second = BitOps2.cloneBytes(second);
        this.third = BitOps2.cloneBytes(third);
    }
}
