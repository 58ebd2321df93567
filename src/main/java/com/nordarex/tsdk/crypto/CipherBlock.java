/*
 * Holds two ints, a BitMask, Dimensions and ScrambledText plus data derived from them, and returns
 * the first five through getters that all call the static dispatch switch. Each getter passes
 * itself in a one-element array and two constants whose sum picks the case. Every read also moves
 * the static counters sharedA and sharedB, which all instances share and which the % 128 steps
 * keep in 0..127. The public constructor builds a BitMatrix through MatrixFactory, and the private
 * one stores everything and fills dimensionsArray with MatrixInverter.
 */
package com.nordarex.tsdk.crypto;

public final class CipherBlock extends LabelBase {

    private int valueA;
    private int valueB;
    private BitMask bitMask;
    private Dimensions dimensions;
    private BitMatrix bitMatrix;
    private ScrambledText scrambled;
    private Dimensions[] dimensionsArray;

    /**
     * Static, so reads on any CipherBlock update this same pair; each reader derives one counter's
     * next value from the other.
     */
    private static int sharedA = 0;

    private static int sharedB = 1;

    public static Object dispatch(Object[] dispatcher, int seed, int offset, int hash) {
        Object result;
        int notHash = ~hash;
        int notOffset = ~offset;
        int selector = seed * 165 + offset * -163 + (~(notHash | offset) | seed) * -328 + (seed | hash) * 164
                + (~(seed | notHash | offset) | (~(hash | notOffset) | ~(~seed | notOffset))) * 164;
        switch (selector) {
            case 1:
                result = readValueA(dispatcher);
                break;
            case 2:
                result = readValueB(dispatcher);
                break;
            case 3: {
                CipherBlock readerInner = (CipherBlock) dispatcher[0];
                // sharedA first becomes (sharedB + 119) % 128 and is then overwritten with
                // (sharedB + 75) % 128, because doubled plus negated reduces to sharedB + 0x4b;
                // with sharedB at 1 that gives 76.
                int shared = sharedB;
                int next = shared + 119;
                sharedA = (next % 128) * 1;
                int parity = next % 2;
                result = readerInner.dimensions;
                int common = shared & 0x4b;
                int doubled = (shared ^ 0x4b | common) << 1;
                int negated = -((shared | 0x4b) & ~common);
                int sum = (doubled & negated) + (doubled | negated);
                sharedA = sum % 128;
                int parity2 = sum % 2;
                break;
            }
            case 4:
                result = readBitMask(dispatcher);
                break;
            default:
                result = readScrambled(dispatcher);
        }
        return result;
    }

    private static Object readBitMask(Object[] dispatcher) {
        CipherBlock reader = (CipherBlock) dispatcher[0];
        // This reduces to sharedA + 39. next2 below is sharedA + 61 (xor plus doubled and), so
        // from sharedA 0 the sum is 61, which is odd, and the mask is returned.
        int next = (sharedA + 41) - 1 - 0 - 1;
        sharedB = (next % 128) * 1;
        int y = next % 2;
        Object result = reader.bitMask;
        int next2 = (sharedA ^ 0x3d) + ((sharedA & 0x3d) << 1);
        sharedB = next2 % 128;
        if ((next2 % 2 != 0) == true) {
            return result;
        }
        throw null;
    }

    private static Object readValueB(Object[] dispatcher) {
        CipherBlock reader = (CipherBlock) dispatcher[0];
        // next is sharedA + 23 and next2 is sharedA + 97, so from sharedA 0 sharedB ends at 97 and
        // the boxed valueB is returned.
        int next = (sharedA | 24) + (sharedA & 24) - 1;
        sharedB = (next % 128) * 1;
        int y = next % 2;
        int result = reader.valueB;
        int next2 = (sharedA ^ 0x61) + ((sharedA & 0x61) << 1);
        sharedB = next2 % 128;
        if ((next2 % 2 != 0) == true) {
            return result;
        }
        try {
            int z = 6 / 0;
        } catch (Throwable t) {
            throw t;
        }
        return result;
    }

    private static Object readValueA(Object[] dispatcher) {
        CipherBlock reader = (CipherBlock) dispatcher[0];
        int next = sharedB + 18;
        // (next | -1) << 1 is -2 and -~next is next + 1, so parity is sharedB + 17; sharedB 1
        // gives 18, which is even, and valueA is returned.
        int parity = ((next | 0xffffffff) << 1) - ~next;
        sharedA = (parity % 128) * 1;
        int y = parity % 2;
        boolean cond = (y != 0);
        int result = reader.valueA;
        if ((cond) == true) {
            try {
                int z = 21 / 0;
            } catch (Throwable t) {
                throw t;
            }
        }
        return result;
    }

    private static Object readScrambled(Object[] dispatcher) {
        CipherBlock reader = (CipherBlock) dispatcher[0];
        int v = 0;
        // The two masked terms add to sharedA + 112, and next | -1 is -1, so u is sharedA + 111;
        // sharedA 0 gives low 111.
        int next = (sharedA & 0x70) + (sharedA | 0x70);
        int u = (next & ~0) + (next | 0xffffffff);
        int low = u % 128;
        sharedB = low;
        int y = u % 2;
        v = y == 0 ? 40 : 36;
        Object result = reader.scrambled;
        if (v == 40) {
            try {
                int z = 22 / 0;
            } catch (Throwable t) {
                throw t;
            }
        }
        // These steps reduce to low + 0x73: negated is -(low ^ 0x73) and sum adds shifted and
        // negated. So low 111 gives 226, sharedA becomes 98, and the even sum returns the text.
        int merged = low | 0x73;
        int shifted = merged << 1;
        int negated = -(merged & ~(low & 0x73));
        int sum = (shifted ^ negated) + ((negated & shifted) << 1);
        sharedA = sum % 128;
        if ((sum % 2 == 0) == true) {
            return result;
        }
        throw null;
    }

    public final com.nordarex.tsdk.crypto.ScrambledText getScrambledText() {
        return (com.nordarex.tsdk.crypto.ScrambledText) dispatch(new Object[]{this}, -1132292052, 1132292052, System.identityHashCode(this));
    }

    public final com.nordarex.tsdk.crypto.Dimensions getDimensions() {
        return (com.nordarex.tsdk.crypto.Dimensions) dispatch(new Object[]{this}, 781496909, -781496906, System.identityHashCode(this));
    }

    public final com.nordarex.tsdk.crypto.BitMask getBitMask() {
        return (com.nordarex.tsdk.crypto.BitMask) dispatch(new Object[]{this}, 771018070, -771018066, System.identityHashCode(this));
    }

    public final int getValueB() {
        return (Integer) dispatch(new Object[]{this}, -457276036, 457276038, System.identityHashCode(this));
    }

    public final int getValueA() {
        return (Integer) dispatch(new Object[]{this}, 1459276487, -1459276486, System.identityHashCode(this));
    }

    /**
     * dimensionsArray is computed from the given mask and dimensions before the constructor
     * returns.
     */
    private CipherBlock(int valueA, int valueB, BitMask bitMask, Dimensions dimensions, BitMatrix bitMatrix, ScrambledText scrambled, String label) {
        super(true, label);
        this.valueA = valueA;
        this.valueB = valueB;
        this.bitMask = bitMask;
        this.dimensions = dimensions;
        this.bitMatrix = bitMatrix;
        this.scrambled = scrambled;
        MatrixInverter builder = new MatrixInverter(bitMask, dimensions);
        dimensionsArray = builder.getInverse();
    }

    public CipherBlock(int valueA, int valueB, BitMask bitMask, Dimensions dimensions, ScrambledText scrambled, String label) {
        // The seed and offset sum to 0, and the hash argument is the low 32 bits of the current
        // time.
        this(valueA, valueB, bitMask, dimensions, (BitMatrix) MatrixFactory.build(new Object[]{bitMask, dimensions}, -1764484926, 1764484926, (int) System.currentTimeMillis()), scrambled, label);
    }

}
