/*
 * Multiplies 16-byte blocks by a hash key in the binary field used by GHASH, using a table of 256
 * two-long entries built from the key. init must run before multiplyH, because multiplyH indexes
 * the tables field and only initTables allocates it. Both public methods go through the static
 * dispatch, which picks its path from the sum of its second and third arguments. The static
 * counters stateA and stateB are shared by all instances and are stepped modulo 128 as the methods
 * run.
 */
package com.nordarex.tsdk.crypto;

public final class GhashEngine implements RawDataListener {
    private byte[] key;
    private long[][] tables;

    // Counters stepped on every call; their parity picks the path taken.
    private static int stateA = 1, stateB;

    public static Object dispatch(Object[] request, int command, int invInverse, int nonceVar) {
        // A sum of 1 multiplies a block by H, anything else builds the tables from a new key.
        if (command + invInverse != 1) {
            return initTables(request);
        }
        GhashEngine obj0 = (GhashEngine) request[0];
        // The block must hold at least 16 bytes, since index 15 is read directly.
        byte[] iv6 = (byte[]) request[1];
        int state = stateA + 63;
        stateB = state % 128;
        // The bytes are combined Horner-style: byte 15 seeds the 128-bit accumulator z0:z1 from
        // its table entry, and each earlier byte shifts it right by 8 bits and XORs in its own
        // entry. The & 0xFF maps the signed byte to an index from 0 to 255, so byte -1 selects
        // entry 255.
        long[] entry = obj0.tables[iv6[15] & 0xFF];
        long z0 = entry[0];
        long z1 = entry[1];
        stateA = (stateB + 81) % 128;

        for (int i = 14; i >= 0; i--) {
            state = stateA + 57;
            stateB = state % 128;
            long[] tableBlock = obj0.tables[iv6[i] & 0xFF];
            // sTemp0 moves the 8 bits shifted out of z1 to the top of a long, and XORing it with
            // its shifts by 1, 2 and 7 folds those bits back by the GHASH reduction polynomial
            // x^128 + x^7 + x^2 + x + 1 in reflected bit order.
            long sTemp0 = z1 << 56;
            z1 = tableBlock[1] ^ (z1 >>> 8 | z0 << 56);
            z0 = tableBlock[0] ^ z0 >>> 8 ^ sTemp0 ^ sTemp0 >>> 1 ^ sTemp0 >>> 2 ^ sTemp0 >>> 7;
            stateA = (stateB + 125) % 128;
        }

        // Store the result back into the block
        BufferCodec.dispatch(new Object[]{Long.valueOf(z0), iv6, Integer.valueOf(0)}, 1690742714, -1690742714, 0);
        BufferCodec.dispatch(new Object[]{Long.valueOf(z1), iv6, Integer.valueOf(8)}, 1690742714, -1690742714, 8);
        stateA = (stateB + 43) % 128;
        return null;
    }

    private static Object initTables(Object[] request) {
        GhashEngine obj0 = (GhashEngine) request[0];
        byte[] newKey = (byte[]) request[1];
        int state = stateA + 43;
        stateB = state % 128;
        if (state % 2 != 0) {
            throw new NullPointerException();
        }

        // The first call allocates the tables, and later calls first compare the stored key with
        // the new one through CipherUtils.
        if (obj0.tables == null) {
            state = stateB + 87;
            stateA = state % 128;
            if (state % 2 != 0) {
                obj0.tables = new long[256][2];
            } else {
                obj0.tables = new long[26384][3];
            }
        } else if (((Byte) CipherUtils.dispatch(new Object[]{obj0.key, newKey}, -825961575, 825961575,
                (int) System.currentTimeMillis())).byteValue() != 0) {
            // The key has not changed, so the tables are still valid
            state = stateB + 1;
            stateA = state % 128;
            if (state % 2 != 0) {
                return null;
            }
            throw new NullPointerException();
        }

        // The stored key is replaced by a new 16-byte array that CipherUtils receives together
        // with newKey, and entry 1 is then derived from it and passed through CipherUtils again in
        // place.
        obj0.key = new byte[16];
        CipherUtils.dispatch(new Object[]{newKey, obj0.key}, -841221952, 841221959, (int) System.currentTimeMillis());
        CipherUtils.dispatch(new Object[]{obj0.key, obj0.tables[1]}, 405449626, -405449610,
                (int) System.currentTimeMillis());
        long[] tableHi = obj0.tables[1];
        CipherUtils.dispatch(new Object[]{tableHi, tableHi}, -1573517154, 1573517164, (int) System.currentTimeMillis());
        stateA = (stateB + 117) % 128;

        // Entries 2 to 255 are filled in pairs: for j = 2, entry 2 comes from entry 1 and entry 3
        // from entries 2 and 1, and for j = 254, entry 254 comes from entry 127 and entry 255 from
        // entries 254 and 1. Because j >> 1 < j, each pass only reads entries that are already
        // set, and entry 0 is never written.
        int j = 2;
        while (j < 256) {
            stateB = (stateA + 37) % 128;
            long[][] table = obj0.tables;
            CipherUtils.dispatch(new Object[]{table[j >> 1], table[j]}, -1314318288, 1314318289,
                    (int) System.currentTimeMillis());
            table = obj0.tables;
            CipherUtils.dispatch(new Object[]{table[j], table[1], table[j + 1]}, 1901625638, -1901625636,
                    (int) System.currentTimeMillis());
            j += 2;
            stateA = (stateB + 103) % 128;
        }

        state = stateA + 35;
        stateB = state % 128;
        if (state % 2 == 0) {
            return null;
        }
        throw new ArithmeticException("/ by zero");
    }

    @Override
    public final void multiplyH(byte[] nOnceIv) {
        // The arguments -725505946 and 725505947 sum to 1, which selects the multiply path.
        dispatch(new Object[]{this, nOnceIv}, -725505946, 725505947, System.identityHashCode(this));
    }

    @Override
    public final void init(byte[] oldVector) {
        // The arguments 1200572313 and -1200572313 sum to 0, so dispatch builds the tables from
        // oldVector.
        dispatch(new Object[]{this, oldVector}, 1200572313, -1200572313, System.identityHashCode(this));
    }
}
