/*
 * Stores five byte arrays plus an Algorithm, passing true as the FlagHolder flag. Each fetchKey
 * method calls this class's static dispatch, and every path hands the chosen field to
 * BitOps2.cloneBytes while advancing counterA and counterB. Static methods are hidden, not
 * overridden, so the inherited fetchAlgorithm still reaches BaseKeyHolder's own dispatch.
 */
package com.nordarex.tsdk.crypto;

public final class KeySet2 extends BaseKeyHolder {

    public final byte[] fetchKeyA() {
        return (byte[]) dispatch(new Object[]{this}, -1553020384, 1553020387, System.identityHashCode(this));
    }

    public final byte[] fetchKeyB() {
        return (byte[]) dispatch(new Object[]{this}, 170884218, -170884218, System.identityHashCode(this));
    }

    public final byte[] fetchKeyC() {
        return (byte[]) dispatch(new Object[]{this}, 1289685561, -1289685559, System.identityHashCode(this));
    }

    public final byte[] fetchKeyD() {
        return (byte[]) dispatch(new Object[]{this}, 1161374679, -1161374675, System.identityHashCode(this));
    }

    public final byte[] fetchKeyE() {
        return (byte[]) dispatch(new Object[]{this}, 1050772757, -1050772756, System.identityHashCode(this));
    }

    private static int counterA = 1;
    private static int counterB = 0;

    // The selector works out to a + b and picks which key copy is returned.
    public static Object dispatch(Object[] args, int a, int b, int c) {
        int notA = ~a;
        // c is unused. fetchKeyB's pair gives 0 and goes to getKeyB, fetchKeyE's gives 1 and goes
        // to getKeyE, fetchKeyC's gives 2 and fetchKeyA's gives 3 (the inline branches), and
        // fetchKeyD's gives 4 and goes to getKeyD.
        int nand = notA | ~b;
        int selector = a * -1831 + b * 917 + ~(notA | b) * 2748 + nand * -916 + (~(a | b) | ~nand) * 916;
        Object __result;
        if (selector != 1) {
            if (selector != 2) {
                if (selector != 3) {
                    __result = selector != 4 ? getKeyB(args) : getKeyD(args);
                } else {
                    KeySet2 _self = (KeySet2) args[0];
                    int stateA = counterA;
                    // counterB becomes counterA + 77, then counterA becomes counterB + 93, both
                    // mod 128. This branch has no parity test; starting from odd counterA, it
                    // leaves counterA odd and counterB even.
                    int next = (stateA & 0x4e) + (stateA | 0x4e) - 1;
                    counterB = next % 128;
                    int parity = next % 2;
                    __result = BitOps2.cloneBytes(_self.keyA);
                    int stateB = counterB;
                    int xored = stateB & ~0x5d | ~stateB & 0x5d;
                    int carry = (stateB & 0x5d) << 1;
                    int sum = (xored & carry) + (carry | xored);
                    counterA = sum % 128;
                    int parity2 = sum % 2;
                }
            } else {
                KeySet2 _self = (KeySet2) args[0];
                // counterA becomes counterB + 21, then counterB becomes counterA + 123. With
                // counterB even on entry, counterA ends odd and counterB even.
                int next = counterB + 22 - 1;
                counterA = next % 128;
                int parity = next % 2;
                __result = BitOps2.cloneBytes(_self.keyC);
                int stateA = counterA;
                int masked = stateA & 0x7b;
                int merged = stateA ^ 0x7b | masked;
                int sum = ((masked | merged) << 1) - (merged ^ masked);
                counterB = sum % 128;
                int parity2 = sum % 2;
            }
        } else {
            __result = getKeyE(args);
        }
        return __result;
    }

    private static Object getKeyD(Object[] args) {
        KeySet2 _self = (KeySet2) args[0];
        // sum is counterB + 121, and counterB is even, so sum is odd. loopHelper is then 63 and
        // the else branch clones keyD. next is counterB + 43, also odd, which picks the return.
        int stateB = counterB;
        int doubled = (stateB ^ 0x79 | stateB & 0x79) << 1;
        int negXor = -(~stateB & 0x79 | stateB & ~0x79);
        int sum = (doubled & negXor) + (negXor | doubled);
        counterA = sum % 128;
        int loopHelper = sum % 2 == 0 ? 51 : 63;
        byte[] key = _self.keyD;
        byte[] result;
        if (loopHelper != 63) {
            result = BitOps2.cloneBytes(key);
            int trap = 84 / 0;
        } else {
            result = BitOps2.cloneBytes(key);
        }
        int stateB2 = counterB;
        int next = (stateB2 & 0x2b) + (stateB2 | 0x2b);
        counterA = next % 128;
        if ((next % 2 == 0 ? 87 : 30) == 30) {
            return result;
        }
        throw null;
    }

    private static Object getKeyE(Object[] args) {
        KeySet2 _self = (KeySet2) args[0];
        int stateB = counterB;
        // doubled is counterB + 114 and next is doubled − 1, i.e. counterB + 113. That is odd for
        // even counterB, so branch is 0 and the clone is returned.
        int doubled = ((stateB | 0x72) << 1) - (stateB ^ 0x72);
        int next = ((doubled | 0xffffffff) << 1) - ~doubled;
        counterA = next % 128;
        int branch = next % 2 == 0 ? 1 : 0;
        byte[] result = _self.keyE;
        if (branch != 1) {
            return BitOps2.cloneBytes(result);
        }
        BitOps2.cloneBytes(result);
        throw null;
    }

    private static Object getKeyB(Object[] args) {
        KeySet2 _self = (KeySet2) args[0];
        // sum is counterA + 53. counterA starts at 1 and every write in this class leaves it odd,
        // so sum is even, branch is 3 and the clone is returned.
        int stateA = counterA;
        int masked = stateA & 0x35;
        int xored = (stateA | 0x35) & ~masked;
        int carry = masked << 1;
        int sum = (xored ^ carry) + ((xored & carry) << 1);
        counterB = sum % 128;
        int branch = sum % 2 != 0 ? 62 : 3;
        byte[] result = _self.keyB;
        if (branch == 3) {
            return BitOps2.cloneBytes(result);
        }
        BitOps2.cloneBytes(result);
        throw null;
    }

    private byte[] keyA;
    private byte[] keyB;
    private byte[] keyC;
    private byte[] keyD;
    private byte[] keyE;

    public KeySet2(Algorithm algorithm, byte[] keyA, byte[] keyB, byte[] keyC,
                   byte[] keyD, byte[] keyE) {
        super(true, algorithm);
        this.keyA = BitOps2.cloneBytes(keyA);
        this.keyB = BitOps2.cloneBytes(keyB);
        this.keyC = BitOps2.cloneBytes(keyC);
        this.keyD = BitOps2.cloneBytes(keyD);
        this.keyE = BitOps2.cloneBytes(keyE);
    }
}
