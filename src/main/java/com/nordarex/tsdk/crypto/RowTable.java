/*
 * RowTable keeps a sorted map from integer keys to CipherParams2 rows, plus a long mask that is
 * not part of default serialization. Every operation goes through the static invoke, which picks
 * one of six handlers from the sum of its first two seeds; the instance wrappers pass fixed seed
 * pairs for this. Building a table calls build once for each offset below the requested count, and
 * build adds rows and rewrites them through replaceRow. The static counterA and counterB are
 * shared by all instances and every handler updates them.
 */
package com.nordarex.tsdk.crypto;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Rows stay in ascending key order because of the TreeMap. The mask is transient, so writeObject
 * and readObject carry it by hand after the default fields.
 */
public class RowTable implements Serializable {
    // Flow counters: every update adds an odd offset, so counterA stays odd and counterB even,
    // and the parity checks guarding the throwing branches never fail.
    private static int counterA = 1;
    private static int counterB;
    /**
     * Iteration in copyRows and in the RowTable(RowTable, long) constructor follows this map's
     * ascending key order.
     */
    private final Map<Integer, CipherParams2> rows = new TreeMap<>();
    /**
     * Set by each constructor and read back through maskValue. Streams that end before it leave it
     * at 0.
     */
    private transient long mask;

    /**
     * The result is the sum of seedA and seedB. For example, addRow passes 940450986 and
     * -940450985, which sum to 1 and reach case 1. copyWith passes 1826821335 and its negation,
     * which sum to 0; no case matches 0, so the call falls through to copyRows. seedC takes part
     * in the arithmetic but cancels out of the sum.
     */
    public static Object invoke(Object[] args, int seedA, int seedB, int seedC) {
        int notB = ~seedB;
        int notC = ~seedC;
        // Evaluates to seedA + seedB.
        int selector = seedA * -830 + seedB * 832 + (~(notB | notC) | ~(seedA | seedB | seedC)) * -831
                + ~(notB | seedA | seedC) * -1662
                + (~(seedA | seedC) | ~(~seedA | notC) | ~(seedB | seedC)) * 831;
        switch (selector) {
            // Any row already stored under the key that RowKeys derives from 0 is replaced.
            // firstRow reads this same key.
            case 1: {
                RowTable table = (RowTable) args[0];
                CipherParams2 params = (CipherParams2) args[1];
                counterB = (counterA + 59) % 128;
                table.rows.put((Integer) RowKeys.invoke(new Object[]{Integer.valueOf(0)}, 1232476270, -1232476269, 0),
                        params);
                counterA = (counterB + 73) % 128;
                return null;
            }
            case 2:
                return build(args);
            case 3:
                return readMask(args);
            case 4:
                return replaceRow(args);
            case 5:
                return firstRow(args);
            default:
                return copyRows(args);
        }
    }

    /**
     * TreeMap.get returns null when no row has been stored under the key yet. build tests for that
     * null to decide whether it must add a first row.
     */
    private static Object firstRow(Object[] args) {
        RowTable table = (RowTable) args[0];
        counterB = (counterA + 43) % 128;
        CipherParams2 row = table.rows.get((Integer) RowKeys.invoke(new Object[]{Integer.valueOf(0)},
                1232476270, -1232476269, 0));
        int next = counterB + 125;
        counterA = next % 128;
        if (next % 2 != 0) {
            return row;
        }
        throw null;
    }

    /**
     * Reads the row stored under the key derived from length, passes it through apply and stores
     * the result under the same key. Because TreeMap.put returns the old value, the method returns
     * the row it just read. That row must already exist; if it does not, calling apply on the null
     * result throws NullPointerException.
     */
    private static Object replaceRow(Object[] args) {
        RowTable table = (RowTable) args[0];
        int length = ((Number) args[1]).intValue();
        byte[] hashKeyStorage = (byte[]) args[2];
        byte[] verifyRank = (byte[]) args[3];
        PaddingBuffer hashKey = (PaddingBuffer) args[4];
        counterA = (counterB + 29) % 128;
        CipherParams2 previous = table.rows.put(
                (Integer) RowKeys.invoke(new Object[]{Integer.valueOf(length)}, 1232476270, -1232476269, length),
                table.rows.get((Integer) RowKeys.invoke(new Object[]{Integer.valueOf(length)},
                        1232476270, -1232476269, length)).apply(hashKeyStorage, verifyRank, hashKey));
        int next = counterA + 61;
        counterB = next % 128;
        if (next % 2 == 0) {
            return previous;
        }
        throw null;
    }

    /**
     * Returns the transient mask boxed as a Long, which maskValue then unboxes.
     */
    private static Object readMask(Object[] args) {
        RowTable table = (RowTable) args[0];
        int saved = counterB;
        int next = saved + 3;
        counterA = next % 128;
        if (next % 2 != 0) {
            long value = table.mask;
            int check = saved + 93;
            counterA = check % 128;
            if (check % 2 != 0) {
                return value;
            }
            throw null;
        }
        throw null;
    }

    /**
     * args holds the table, the ScreenSpec, a long offset and the two byte arrays, in that order.
     * The digit width comes from the spec's DigitSpec, not from the spec itself.
     */
    private static Object build(Object[] args) {
        RowTable table = (RowTable) args[0];
        ScreenSpec screenSpec = (ScreenSpec) args[1];
        long keyStore = ((Number) args[2]).longValue();
        byte[] hashKeyStorage = (byte[]) args[3];
        byte[] verifyRank = (byte[]) args[4];
        DigitSpec digitSpec = screenSpec.digitSpec();
        int bitLength = digitSpec.bits();
        long bits = ((Long) PayloadCodec.invoke(new Object[]{Long.valueOf(keyStore), Integer.valueOf(bitLength)},
                -1970546867, 1970546868, bitLength)).longValue();
        int bitPlanes = PayloadCodec.bitLength(keyStore, bitLength);
        // A fresh segment is loaded with bits, then passed with bitPlanes to Segment.invoke. The
        // result goes through Segment.invoke again to produce the PaddingBuffer stored with the
        // first row.
        PaddingBuffer.Segment hashKey = new PaddingBuffer.Segment();
        PaddingBuffer.Segment bound = (PaddingBuffer.Segment) PaddingBuffer.Segment.invoke(new Object[]{
                (PaddingBuffer.Segment) BufferBase.Builder.call(new Object[]{hashKey, Long.valueOf(bits)},
                        -1411844471, 1411844476, System.identityHashCode(hashKey)),
                Integer.valueOf(bitPlanes)}, -1462281086, 1462281092, bitPlanes);
        PaddingBuffer complement = (PaddingBuffer) PaddingBuffer.Segment.invoke(new Object[]{bound}, 558313703,
                -558313695, System.identityHashCode(bound));
        // With bitLength 3, mask is 8, so the first-row step runs only when bitPlanes is 6 or
        // less.
        int mask = 1 << bitLength;
        if (bitPlanes < mask - 1) {
            int next = counterA + 9;
            counterB = next % 128;
            boolean addFirst;
            if (next % 2 == 0) {
                addFirst = (CipherParams2) invoke(new Object[]{table}, 1079252248, -1079252243,
                        System.identityHashCode(table)) == null;
            } else {
                CipherParams2 first = (CipherParams2) invoke(new Object[]{table}, 1079252248, -1079252243,
                        System.identityHashCode(table));
                int trap = 45 / 0;
                addFirst = first == null;
            }
            // A row is added when none exists yet or when bitPlanes is 0. This has to happen
            // first, because replaceRow on the next call reads that row and would fail on a
            // missing one.
            if (addFirst || bitPlanes == 0) {
                invoke(new Object[]{table, new CipherParams2(digitSpec, hashKeyStorage, verifyRank, complement)},
                        940450986, -940450985, System.identityHashCode(table));
                counterA = (counterB + 5) % 128;
            }
            invoke(new Object[]{table, Integer.valueOf(0), hashKeyStorage, verifyRank, complement}, 467949688,
                    -467949684, 0);
            counterB = (counterA + 55) % 128;
        }
        counterA = (counterB + 79) % 128;
        // Keys run from 1 up to one less than the count ScreenSpec.invoke returns. If that count
        // is 1 or less, the loop does not run.
        int zMin = 1;
        while (zMin < ((Integer) ScreenSpec.invoke(new Object[]{screenSpec}, -394551539, 394551540,
                System.identityHashCode(screenSpec))).intValue()) {
            // cutoff is taken from bits before bits is advanced. Each key therefore uses the
            // previous value for its cutoff, and the advanced value for its segment.
            int cutoff = PayloadCodec.bitLength(bits, bitLength);
            bits = ((Long) PayloadCodec.invoke(new Object[]{Long.valueOf(bits), Integer.valueOf(bitLength)},
                    -1970546867, 1970546868, bitLength)).longValue();
            PaddingBuffer.Segment digest = (PaddingBuffer.Segment) BufferBase.Builder.call(
                    new Object[]{new PaddingBuffer.Segment(), zMin}, 1418481745, -1418481742, zMin);
            PaddingBuffer.Segment signature = (PaddingBuffer.Segment) PaddingBuffer.Segment.invoke(new Object[]{
                    (PaddingBuffer.Segment) BufferBase.Builder.call(new Object[]{digest, Long.valueOf(bits)},
                            -1411844471, 1411844476, System.identityHashCode(digest)),
                    Integer.valueOf(cutoff)}, -1462281086, 1462281092, cutoff);
            PaddingBuffer riskLevel = (PaddingBuffer) PaddingBuffer.Segment.invoke(new Object[]{signature},
                    558313703, -558313695, System.identityHashCode(signature));
            // A key with no row always gets one. An existing row is overwritten only when
            // PayloadCodec.test accepts this offset and key.
            boolean store = true;
            if (table.rows.get(Integer.valueOf(zMin)) != null) {
                counterB = (counterA + 93) % 128;
                store = PayloadCodec.test(keyStore, bitLength, zMin);
            }
            if (store) {
                table.rows.put(zMin, new CipherParams2(digitSpec, hashKeyStorage, verifyRank, riskLevel));
                counterB = (counterA + 29) % 128;
            }
            // The same threshold as for the first row applies: the row is rewritten only when
            // cutoff is below mask minus one and PayloadCodec.flag is true.
            if (cutoff < mask - 1) {
                int check = counterB + 21;
                counterA = check % 128;
                if (check % 2 == 0) {
                    PayloadCodec.flag(keyStore, bitLength, zMin);
                    throw null;
                }
                if (PayloadCodec.flag(keyStore, bitLength, zMin)) {
                    invoke(new Object[]{table, Integer.valueOf(zMin), hashKeyStorage, verifyRank, riskLevel},
                            467949688, -467949684, zMin);
                    counterB = (counterA + 75) % 128;
                }
            }
            zMin++;
            counterB = (counterA + 23) % 128;
        }
        int exit = counterB + 7;
        counterA = exit % 128;
        if (exit % 2 != 0) {
            return null;
        }
        throw null;
    }

    /**
     * Builds a table with the same mask. Each row, taken in ascending key order, is passed with
     * the key store through CipherParams2.invoke and stored under its original key.
     */
    private static Object copyRows(Object[] args) {
        RowTable original = (RowTable) args[0];
        KeyStore2 keyStore = (KeyStore2) args[1];
        RowTable copy = new RowTable(original.mask);
        Iterator<Integer> keys = original.rows.keySet().iterator();
        counterA = (counterB + 69) % 128;
        while (keys.hasNext()) {
            int next = counterB + 101;
            counterA = next % 128;
            Integer key = keys.next();
            CipherParams2 row = original.rows.get(key);
            copy.rows.put(key, (CipherParams2) CipherParams2.invoke(new Object[]{row, keyStore}, -1253697312,
                    1253697312, System.identityHashCode(row)));
            if (next % 2 == 0) {
                throw null;
            }
        }
        return copy;
    }

    /**
     * The mask is written after the default fields, and readObject reads it back in that same
     * order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        counterB = (counterA + 113) % 128;
        out.defaultWriteObject();
        out.writeLong(mask);
        int next = counterB + 19;
        counterA = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * defaultReadObject restores the row map. The mask is then read as the single long that
     * follows it.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int entry = counterA + 27;
        counterB = entry % 128;
        in.defaultReadObject();
        if (entry % 2 == 0) {
            // Older streams may end without the mask.
            try {
                counterA = (counterB + 87) % 128;
                mask = in.readLong();
                counterB = (counterA + 121) % 128;
                return;
            } catch (EOFException e) {
                // No mask follows the default fields.
            }
            // When the stream ends right after the default fields, the mask falls back to 0.
            mask = 0L;
            int next = counterA + 67;
            counterB = next % 128;
            if (next % 2 == 0) {
                return;
            }
            int trap = 59 / 0;
            return;
        }
        in.available();
        throw null;
    }

    /**
     * Routes to copyRows with this table and the given key store.
     */
    public final RowTable copyWith(KeyStore2 keyStore) {
        return (RowTable) invoke(new Object[]{this, keyStore}, 1826821335, -1826821335, System.identityHashCode(this));
    }

    private void addRow(CipherParams2 params) {
        invoke(new Object[]{this, params}, 940450986, -940450985, System.identityHashCode(this));
    }

    /**
     * Routes to replaceRow. It returns the row that was stored under the key derived from version
     * before the rewrite.
     */
    private CipherParams2 computeRow(int version, byte[] hashKeyStorage, byte[] verifyRank, PaddingBuffer hashKey) {
        return (CipherParams2) invoke(new Object[]{this, Integer.valueOf(version), hashKeyStorage, verifyRank, hashKey},
                467949688, -467949684, version);
    }

    private CipherParams2 initRow() {
        return (CipherParams2) invoke(new Object[]{this}, 1079252248, -1079252243, System.identityHashCode(this));
    }

    private void fill(ScreenSpec screenSpec, long keyStore2, byte[] hashKeyStorage, byte[] verifyRank) {
        invoke(new Object[]{this, screenSpec, Long.valueOf(keyStore2), hashKeyStorage, verifyRank}, -1352869283,
                1352869285, System.identityHashCode(this));
    }

    public final long maskValue() {
        return ((Long) invoke(new Object[]{this}, 2051393536, -2051393533, System.identityHashCode(this))).longValue();
    }

    /**
     * With screenSpec.bits() equal to 4, the mask is 15. build runs once for each offset from 0 to
     * keyStore2 minus 1, each time with the current offset as its long argument. A keyStore2 of 0
     * or less leaves the map empty.
     */
    RowTable(ScreenSpec screenSpec, long keyStore2, byte[] hashKeyStorage, byte[] verifyRank) {
        mask = ((1L << screenSpec.bits()) - 1L);
        for (long offset = 0L; offset < keyStore2; offset += 1L) {
            invoke(new Object[]{this, screenSpec, Long.valueOf(offset), hashKeyStorage, verifyRank}, -1352869283,
                    1352869285, System.identityHashCode(this));
        }
    }

    /**
     * Each source row is wrapped in a new CipherParams2 under the same key. The mask is taken from
     * newMask instead of the source.
     */
    RowTable(RowTable source, long newMask) {
        for (Integer key : source.rows.keySet()) {
            rows.put(key, new CipherParams2(source.rows.get(key)));
        }
        mask = newMask;
    }

    /**
     * Starts with an empty map. copyRows fills this kind of table.
     */
    RowTable(long mask) {
        this.mask = mask;
    }
}
