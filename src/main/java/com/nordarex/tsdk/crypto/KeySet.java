/*
 * Wraps one byte array and converts it to and from a one-element ASN.1 sequence. of, getKeyBytes
 * and toPayloadWriter all go through dispatch, whose selector picks conversion, reading or
 * encoding, and each path also steps the shared static counters.
 */
package com.nordarex.tsdk.crypto;

public final class KeySet extends Asn1Encodable {
    // Counters driving the branches; their parity keeps the throwing branches unused.
    private static int branchSeed = 1;
    private static int branchState;
    /**
     * Held by reference when given to the public constructor; the parsing constructor stores the
     * result of ByteArrays.copy instead.
     */
    private byte[] keyBytes;

    /**
     * The two codes sum to 2, so dispatch runs keyOf; the time-based last argument does not affect
     * the choice.
     */
    public static KeySet of(final Object obj) {
        return (KeySet) KeySet.dispatch(new Object[]{obj}, -2144410096, 2144410098, (int) System.currentTimeMillis());
    }

    /**
     * Reads only element 0 of the sequence; any further elements are ignored.
     */
    private KeySet(final Asn1Sequence s) {
        final ByteResource compoundDrawableTintBlendMode = ByteResource.getInstance(s.getObjectAt(0));
        keyBytes = ByteArrays.copy((byte[]) ByteResource.dispatch(new Object[]{compoundDrawableTintBlendMode}, -1479481065, 1479481065, System.identityHashCode(compoundDrawableTintBlendMode)));
    }

    /**
     * The codes sum to 1, selecting keyFrom, which returns the stored array itself.
     */
    public final byte[] getKeyBytes() {
        return (byte[]) KeySet.dispatch(new Object[]{this}, -1384309795, 1384309796, System.identityHashCode(this));
    }

    @Override
    public final PayloadWriter toPayloadWriter() {
        // The codes sum to 0, which falls to the default branch that builds the sequence.
        return (PayloadWriter) KeySet.dispatch(new Object[]{this}, 156270146, -156270146, System.identityHashCode(this));
    }

    /**
     * Stores the array without copying, so later changes made by the caller show through
     * getKeyBytes.
     */
    public KeySet(final byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    // Selects the operation from x and y: 1 returns the key bytes, 2 converts an object, otherwise encodes.
    public static Object dispatch(final Object[] array, final int x, final int y, final int z) {
        final int notY = ~y;
        final int notZ = ~z;
        final int notX = ~x;
        final int neither = ~(x | y);
        // The selector reduces to x + y for every z: the two bitwise terms together equal x + y
        // plus ~(x|y), which the last term cancels, leaving 371(x+y) - 370(x+y).
        final int selector = x * 371 + y * 371 + (~(notY | notZ) | ~(notX | z)) * -370
                + (~(z | notY) | ~(notZ | notX) | neither) * -370 + neither * 370;
        switch (selector) {
            case 1: {
                return keyFrom(array);
            }
            case 2: {
                return keyOf(array);
            }
            default: {
                final KeySet set = (KeySet) array[0];
                final Asn1EncodableVector asn1EncodableVector = new Asn1EncodableVector();
                asn1EncodableVector.add(new ReflectiveCodec(set.keyBytes));
                final DerSequence sequence = new DerSequence(asn1EncodableVector);
                // These bit steps compute branchState + 0x4d, so branchSeed becomes branchState
                // plus 77, modulo 128.
                final int state = branchState;
                final int low = state & 0x4d;
                final int high = state ^ 0x4d | low;
                final int next = ((low | high) << 1) - (high ^ low);
                branchSeed = next % 128;
                return sequence;
            }
        }
    }

    /**
     * Returns obj itself when it is a KeySet, parses it as an Asn1Sequence when it is any other
     * non-null object, and returns null for null.
     */
    private static Object keyOf(final Object[] array) {
        final Object obj = array[0];
        final int state = branchState;
        final int low = state & 0x65;
        // Evaluates to branchState + 0x65, i.e. plus 101.
        final int step = low + (state ^ 0x65 | low);
        int seed = step % 128;
        branchSeed = seed;
        if (obj instanceof KeySet) {
            final int mask = seed & 0x3d;
            final int next = mask + (seed ^ 0x3d | mask);
            branchState = next % 128;
            final KeySet set = (KeySet) obj;
            seed += 116;
            final int after = seed - 1;
            branchState = after % 128;
            return set;
        }
        if (obj != null) {
            final KeySet set = new KeySet(Asn1Sequence.getInstance(obj));
            final int shifted = branchSeed + 10;
            // Reduces to shifted - 1, so branchState becomes branchSeed plus 9.
            final int next = ((shifted | 0xffffffff) << 1) - ~shifted;
            branchState = next % 128;
            if (next % 2 != 0) {
                int unused = 92 / 0;
            }
            return set;
        }
        final int mixed = seed ^ 0x5f;
        final int doubled = (seed & 0x5f | mixed) << 1;
        final int negated = -mixed;
        // Reduces to seed + 0x5f, so branchState becomes seed plus 95.
        final int next = (doubled & negated) + (negated | doubled);
        branchState = next % 128;
        if (next % 2 == 0) {
            return null;
        }
        throw null;
    }

    /**
     * Expects a KeySet in array[0]; the arithmetic sets branchSeed to branchState plus 95 and then
     * branchState to that plus 65, e.g. 0 gives 95 and then 160 % 128 = 32.
     */
    private static Object keyFrom(final Object[] array) {
        final KeySet set = (KeySet) array[0];
        final int state = branchState;
        final int low = state & 0x5f;
        final int step = low - ~(state ^ 0x5f | low) - 1;
        final int seed = step % 128;
        branchSeed = seed;
        final byte[] keyBytes = set.keyBytes;
        final int mixed = seed ^ 0x41;
        final int carry = -(-((seed & 0x41) << 1));
        final int next = (mixed ^ carry) + ((carry & mixed) << 1);
        branchState = next % 128;
        if (next % 2 != 0) {
            int unused = 25 / 0;
        }
        return keyBytes;
    }
}
