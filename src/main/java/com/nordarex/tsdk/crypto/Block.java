/*
 * Holds a CodeEntry and four byte arrays kept as two pairs, and serves them through one static
 * dispatch method. Each public getter passes two integers whose sum picks the branch. The third
 * argument does not affect the choice. Single-part getters return ByteArrays.copy of one stored
 * array, while getCombined hands the code's key bytes and all four arrays to ByteArrays.dispatch.
 * The static counters stateA and stateB are rewritten on every read, so all Block instances share
 * them, and their parity decides which branch each reader takes.
 */
package com.nordarex.tsdk.crypto;

/**
 * Two pairs of byte blocks bound to a {@link CodeEntry}; each part is
 * handed out as a copy, or all parts combined with the code's bytes.
 */
public final class Block extends Envelope {
    /**
     * Counters shared by every Block; each reader derives one counter from the other and keeps it
     * in 0..127 through % 128 while the values stay non-negative.
     */
    private static int stateA = 1;
    private static int stateB;
    /**
     * First pair, built from the first and second constructor arrays, which are stored by
     * reference.
     */
    private KeyPair3 pairA;
    /**
     * Second pair, built from the third and fourth constructor arrays, also stored by reference.
     */
    private BlockPair pairB;

    /** Selects the accessor from the sum of the first two integer arguments. */
    public static Object dispatch(Object[] _args, int _x, int _y, int _z) {
        int notY = ~_y;
        int notZ = ~_z;
        // Checked bit by bit, the weighted terms reduce to _x + _y and _z cancels out; getCombined
        // passes 1629495889 and -1629495888, which gives 1.
        int selector = _x * 319 + _y * -317 + (~(~_x | _z) | notY) * -318
                + (~(notY | _z) | ~(notZ | _x | _y)) * 318
                + (~(_x | _y | _z) | ~(notY | notZ | _x)) * 318;
        Object result;
        // Selector 1 builds the combined array, and 2, 3 and 4 read pairA right, pairA left and
        // pairB left. Any other value, such as the 0 from getPairBRight, reads pairB right.
        if (selector != 1) {
            result = selector != 2 ? selector != 3 ? selector != 4 ? readPairBRight(_args) : readPairBLeft(_args)
                    : readPairALeft(_args)
                    : readPairARight(_args);
        } else {
            Block block = (Block) _args[0];
            int a = stateA;
            int masked = a & 0x49;
            // This works out to a + 0x49, so the initial stateA of 1 gives 74, which becomes
            // stateB.
            int _m = ((a | 0x49) & ~masked) - ~-(-(masked << 1)) - 1;
            stateB = _m % 128;
            int parity = _m % 2;
            // Key bytes come first, then pairA left and right, then pairB left and right; the
            // stored arrays go in as they are, without a copy here.
            byte[][] parts = new byte[5][];
            parts[0] = block.getCode().getKeyBytes();
            KeyPair3 pairA = block.pairA;
            parts[1] = pairA.left;
            parts[2] = pairA.right;
            BlockPair pairB = block.pairB;
            parts[3] = pairB.left;
            parts[4] = pairB.right;
            // The integer pair sums to 3 and the third argument is a clock value; the returned
            // object is cast to byte[].
            result = (byte[]) ByteArrays.dispatch(new Object[]{parts}, -1108640206, 1108640209,
                    (int) System.currentTimeMillis());
            int b = stateB;
            int masked1 = b & 0x7b;
            // Equals b + 0x7b, so a stateB of 74 gives 197 and stateA becomes 69.
            int _n = ((b | 0x7b) & ~masked1) - ~-(-(masked1 << 1)) - 1;
            stateA = _n % 128;
            int parity1 = _n % 2;
        }
        return result;
    }

    private static Object readPairBLeft(Object[] _s) {
        Block b = (Block) _s[0];
        int a = stateA;
        // Reduces to stateA + 73, and the copy is returned when that sum is even; for example, a
        // stateA of 1 gives 74.
        int _m = (a ^ 0x4a) + ((a & 0x4a) << 1) - 1;
        stateB = _m % 128;
        int branch = _m % 2 != 0 ? 53 : 48;
        byte[] left = b.pairB.left;
        if (branch == 48) {
            return ByteArrays.copy(left);
        }
        ByteArrays.copy(left);
        throw null;
    }

    private static Object readPairALeft(Object[] _s) {
        Block b = (Block) _s[0];
        int s = stateB;
        int masked = s & 0x5b;
        // (s & 0x5b) + (s | 0x5b) equals s + 91, and an odd result selects the returning branch;
        // for example, a stateB of 0 gives 91.
        int _m = masked + (s ^ 0x5b | masked);
        stateA = _m % 128;
        int branch = _m % 2 == 0 ? 1 : 0;
        byte[] left = b.pairA.left;
        if (branch == 0) {
            byte[] _ret = ByteArrays.copy(left);
            // After the copy is taken, stateA is advanced again from stateB + 17.
            int _n = stateB + 17;
            stateA = _n % 128;
            int parity = _n % 2;
            return _ret;
        }
        ByteArrays.copy(left);
        throw null;
    }

    private static Object readPairARight(Object[] _s) {
        Block b = (Block) _s[0];
        int s = stateB;
        int _m = (s ^ 0x34) + ((s & 0x34) << 1);
        // The two steps together give stateB + 51: the first adds 0x34, and ~m + 2m equals m - 1.
        // An odd value returns the copy; for example, a stateB of 0 gives 51.
        int _n = ~_m + ((_m & ~0) << 1);
        stateA = _n % 128;
        int branch = _n % 2 == 0 ? 27 : 52;
        byte[] right = b.pairA.right;
        if (branch != 27) {
            return ByteArrays.copy(right);
        }
        ByteArrays.copy(right);
        throw null;
    }

    private static Object readPairBRight(Object[] _s) {
        Block b = (Block) _s[0];
        int a = stateA;
        // Reduces to stateA + 45, and an even result returns the copy; for example, a stateA of 1
        // gives 46.
        int _m = (a ^ 0x2e) + ((a & 0x2e) << 1) - 1;
        stateB = _m % 128;
        if ((_m % 2 != 0 ? 69 : 93) != 69) {
            byte[] _ret = ByteArrays.copy(b.pairB.right);
            // Both hash values are discarded and do not change what is returned.
            System.identityHashCode(b);
            System.identityHashCode(b);
            return _ret;
        }
        ByteArrays.copy(b.pairB.right);
        throw null;
    }

    public final byte[] getCombined() {
        // The integer pair sums to 1, which selects the combined branch.
        return (byte[]) dispatch(new Object[]{this}, 1629495889, -1629495888, System.identityHashCode(this));
    }

    public final byte[] getPairBRight() {
        return (byte[]) dispatch(new Object[]{this}, 333518608, -333518608, System.identityHashCode(this));
    }

    public final byte[] getPairBLeft() {
        return (byte[]) dispatch(new Object[]{this}, 1212401112, -1212401108, System.identityHashCode(this));
    }

    public final byte[] getPairARight() {
        return (byte[]) dispatch(new Object[]{this}, -909260037, 909260039, System.identityHashCode(this));
    }

    public final byte[] getPairALeft() {
        return (byte[]) dispatch(new Object[]{this}, 89647445, -89647442, System.identityHashCode(this));
    }

    public Block(CodeEntry code, byte[] first, byte[] second, byte[] third, byte[] fourth) {
        // Passes true as Envelope's flag. The four arrays are kept as given, so later changes made
        // by the caller show up in getCombined.
        super(true, code);
        this.pairA = new KeyPair3(first, second);
        this.pairB = new BlockPair(third, fourth);
    }
}
