/*
 * Keeps a key and an IV as byte arrays, given either separately or as one array split at index 32.
 * Each public call enters the static dispatch, where fetchIv reaches copyIv and fetchKeyIv reaches
 * combineKeyIv. combineKeyIv re-enters dispatch with selector 2 to reach concatBytes, which hands
 * key and iv to BitOps2. All these paths share counterA and counterB.
 */
package com.nordarex.tsdk.crypto;

public final class KeyIvPair extends StringHolder {

    public final byte[] fetchKeyIv() {
        return (byte[]) dispatch(new Object[]{this}, -2062723824, 2062723825, System.identityHashCode(this));
    }

    public final byte[] fetchIv() {
        return (byte[]) dispatch(new Object[]{this}, 1347254259, -1347254259, System.identityHashCode(this));
    }

    private static int counterA = 0;
    private static int counterB = 1;

    // The selector works out to a + b and picks the operation to run.
    public static Object dispatch(Object[] args, int a, int b, int c) {
        // c never changes the selector. fetchKeyIv's pair gives 1, combineKeyIv's gives 2,
        // fetchIv's gives 0, and any value other than 1 or 2 runs copyIv.
        int notB = ~b;
        int notC = ~c;
        int notCOrA = notC | a;
        int selector = a * 1773 + b * -885 + (~(~a | notB) | ~(notB | c) | ~(notCOrA | b)) * 886 + (a | ~(b | notC)) * -1772
                + ~notCOrA * 886;
        return selector != 1 ? selector != 2 ? copyIv(args) : concatBytes(args)
                : combineKeyIv(args);
    }

    private static Object concatBytes(Object[] args) {
        byte[] a = (byte[]) args[0];
        byte[] b = (byte[]) args[1];
        // counterB is set to counterA + 125 and later to counterA + 109. counterA stays even (see
        // copyIv), so the second sum is odd and the result is returned.
        int stateA = counterA;
        int next = ((stateA | 0x7e) << 1) - (stateA ^ 0x7e) - 1;
        counterB = next % 128;
        int parity = next % 2;
        byte[] result = (byte[]) BitOps2.dispatch(new Object[]{a, b}, -1752942012, 1752942013, (int) System.currentTimeMillis());
        int stateA2 = counterA;
        int sum = ((stateA2 ^ 0x6d | stateA2 & 0x6d) << 1)
                - (~stateA2 & 0x6d | stateA2 & ~0x6d);
        counterB = sum % 128;
        if ((sum % 2 == 0 ? 39 : 7) != 7) {
            int trap = 13 / 0;
            return result;
        }
        return result;
    }

    private static Object combineKeyIv(Object[] args) {
        KeyIvPair _self = (KeyIvPair) args[0];
        int stateA = counterA;
        int masked = stateA & 0x69;
        int merged = -(-(stateA ^ 0x69 | masked));
        int sum = ((masked | merged) << 1) - (merged ^ masked);
        counterB = sum % 128;
        int parity = sum % 2;
        byte[] result = (byte[]) dispatch(new Object[]{_self.key, _self.iv}, 851509247, -851509245, (int) System.currentTimeMillis());
        // next is counterA + 59, which is odd while counterA is even, and that selects the return.
        int next = counterA + 59;
        counterB = next % 128;
        if ((next % 2 == 0 ? 88 : 35) == 35) {
            return result;
        }
        throw null;
    }

    private static Object copyIv(Object[] args) {
        KeyIvPair _self = (KeyIvPair) args[0];
        // Every write here keeps counterA even and counterB odd. counterA gets counterB + 123,
        // then counterB + 11, and the other methods set counterB to counterA plus an odd number.
        // Starting from 0 and 1, next stays even, so the copy is returned.
        int stateB = counterB;
        int doubled = (stateB | 0x7b) << 1;
        int negXor = -(~stateB & 0x7b | stateB & ~0x7b);
        int sum = (doubled & negXor) + (negXor | doubled);
        counterA = sum % 128;
        int parity = sum % 2;
        byte[] result = BitOps2.cloneBytes(_self.iv);
        int next = counterB + 11;
        counterA = next % 128;
        if ((next % 2 != 0 ? 65 : 40) == 40) {
            return result;
        }
        throw null;
    }

    private byte[] key;
    private byte[] iv;

    public KeyIvPair(EncodedStrings key, byte[] padded, byte[] iv) {
        super(false, key);
        this.key = BitOps2.cloneBytes(padded);
        this.iv = BitOps2.cloneBytes(iv);
    }

    public KeyIvPair(EncodedStrings key, byte[] data) {
        super(false, key);
        // Bounds 0–32 go to key and bounds 32–data.length go to iv.
        this.key = BitOps2.copyRange(data, 0, 32);
        this.iv = BitOps2.copyRange(data, 32, data.length);
    }

    private static byte[] combineBytes(byte[] padded, byte[] iv) {
        return (byte[]) dispatch(new Object[]{padded, iv}, 851509247, -851509245, (int) System.currentTimeMillis());
    }
}
