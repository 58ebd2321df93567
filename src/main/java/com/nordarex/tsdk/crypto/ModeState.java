/*
 * Derives fixed block and key sizes from a variant number and two flags, then builds a
 * CipherParams and a BlockConfig from the finished object. The getters read fields directly,
 * except getParams, which goes through dispatch. dispatch picks a branch from a + b and steps the
 * shared static counters state and phase on each call. Two of its branches return their field only
 * when a parity test on state passes.
 */
package com.nordarex.tsdk.crypto;

final class ModeState {

    // Counters stepped on every dispatch; the parity checks below rely on them
    private static int state;
    private static int phase = 1;

    public static Object dispatch(Object[] args, int a, int b, int c) {
        // The selector depends only on a and b
        switch (a + b) {
            // getParams passes 2033023129 and -2033023128, which sum to 1 and land here; starting
            // from phase 1, this sets state to 94 and phase to 9.
            case 1: {
                ModeState self = (ModeState) args[0];
                int counter = phase + 93;
                int current = counter % 128;
                state = current;
                Object result = self.params;
                phase = (current + 43) % 128;
                return result;
            }
            case 2:
                return readStepCount(args);
            case 3: {
                ModeState self = (ModeState) args[0];
                int current = state;
                phase = (current + 35) % 128;
                int width = self.widthA;
                phase = (current + 59) % 128;
                return width;
            }
            default:
                return readVariant(args);
        }
    }

    private static Object readStepCount(Object[] args) {
        ModeState self = (ModeState) args[0];
        int current = state;
        phase = (current + 0x79) % 128;
        int stepCount = self.stepCount;
        int next = current + 0x27;
        phase = next % 128;
        // Since 0x27 is odd, this passes only when state is even, as the initial 0 is; otherwise
        // throw null raises a NullPointerException.
        if (next % 2 != 0) {
            return stepCount;
        }
        throw null;
    }

    private static Object readVariant(Object[] args) {
        ModeState self = (ModeState) args[0];
        int current = state;
        int counter = (current + 0x2f) % 128;
        phase = counter;
        int variant = self.variant;
        int next = counter + 9;
        state = next % 128;
        // next has the parity of state plus 56, so this also passes only for an even state, and
        // the state it stores is then even.
        if (next % 2 == 0) {
            return variant;
        }
        throw null;
    }

    private final int mode;
    private final boolean suppressed;
    protected final boolean padded;
    private final int variant;
    private final int rounds;

    private final int stepCount;
    private TableFactory table;
    private final int blockSize;
    private final int keyBits;
    private final int widthA;
    private final int widthB;
    private final int constA;
    private final int scaledA;
    private final int scaledB;
    private final int spanA;
    private final int spanB;
    private final int spanC;
    private final int mixA;
    private final int mixB;
    private final int mixC;
    private final int mixD;
    private final CipherParams params;
    private final BlockConfig blockConfig;

    public ModeState(final int variant, final int mode,
            final boolean suppressed, final boolean padded) {
        this.mode = mode;
        this.suppressed = suppressed;
        this.padded = padded;
        this.variant = variant;

        // Any other variant, including 0 or a negative value, takes the last branch: 6 rounds and
        // 6 steps.
        if (variant == 2) {
            this.rounds = 10;
            this.stepCount = 3;
        } else if (variant == 3) {
            this.rounds = 8;
            this.stepCount = 4;
        } else {
            this.rounds = 6;
            this.stepCount = 6;
        }

        if (this.suppressed) {
            this.table = new TableFactory.Compact();
        } else {
            this.table = new TableFactory.Standard();
        }

        if (this.padded) {
            this.blockSize = 12;
            this.keyBits = 64;
        } else {
            this.blockSize = 13;
            // Shifting left by 8 then dividing by 8 multiplies by 32, so variant 2 unpadded gives
            // 320.
            this.keyBits = (rounds << 8) / 8;
        }

        this.widthA = (this.blockSize << 8) / 8;
        this.widthB = this.widthA * variant;
        this.constA = 16 * 20;
        this.scaledA = this.variant * this.constA;
        this.scaledB = (this.stepCount << 8) / 8;
        this.spanA = (this.scaledA + 33) - 1;
        this.spanB = this.widthB;
        this.spanC = this.spanA;
        // For variant 2 unpadded, widthA is 416, widthB is 832 and spanA is 672, so mixA is 672 +
        // 832 + 64 = 1568.
        this.mixA = spanC + spanB + 64;

        this.mixB = scaledB + scaledA;

        this.mixC = 1 << (blockSize - 11);

        // With blockSize 13 and stepCount 3 this is 4 + 256 - 64 = 196; stepCount is only 3, 4 or
        // 6, so the shift 9 - stepCount stays positive.
        this.mixD = (1 << (blockSize - 11)) + 256 - (1 << (9 - stepCount));

        // These are built after every final field is assigned, so both constructors receive an
        // object whose values are already set.
        this.params = new CipherParams(this);

        this.blockConfig = new BlockConfig(this);
    }

    public final CipherParams getParams() {
        return (CipherParams) dispatch(new Object[]{this}, 2033023129, -2033023128, System.identityHashCode(this));
    }

    public final int getKeyBits() {
        return this.keyBits;
    }

    public final int getBlockSize() {
        return this.blockSize;
    }

    public final int getStepCount() {
        return this.stepCount;
    }
}
