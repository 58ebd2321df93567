/*
 * Appends bytes to an in-memory buffer in big-endian order and returns them as an array. It writes
 * ints as four bytes, longs as two ints, booleans as one byte, raw arrays, arrays of chunks, the
 * bytes of a ByteSource5, a two-byte marker and zero padding up to a length. Every public method,
 * including the static factory, packs its receiver and argument into an Object array and calls
 * dispatch, which picks a private implementation from the sum of its first two keys. The
 * implementations also advance two static ints, counter and guard, shared by all instances, and
 * the branch each one takes depends on the parity of a value derived from them, so the path taken
 * depends on every earlier call on any sink. Writers return the same sink so calls can be chained.
 */
package com.nordarex.tsdk.crypto;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** Big-endian byte writer backed by an in-memory buffer. */
public final class ByteSink3 {

    /**
     * Starts at 1. Each implementation derives a value from counter or guard, stores it modulo 128
     * in the other field and often branches on its parity. Every step adds a positive constant to
     * a value already in 0..127, so both fields stay in that range.
     */
    private static int counter = 1;
    private static int guard = 0;
    /**
     * Every write of every implementation lands here, and toByteArray copies it out.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /** Selects the implementation from an arithmetic mix of the three keys. */
    public static Object dispatch(Object[] args, int first, int second, int salt) {
        int inverted = ~first;
        int masked = ~(first | ~second);
        // The expression reduces to first + second with 32-bit wraparound, because the salt terms
        // cancel. For example, writeInt passes -2000105770 and 2000105777, which sum to 7 and
        // reach writeIntImpl, while writeLong's keys sum to 0 and fall to the default. The salt,
        // whether an identity hash, a size, the value or the clock, never changes which case runs.
        switch (first * -520 + second * 522 + ~(inverted | second | salt) * 521 + masked * -1042
                + (masked | ~(second | (~salt | inverted))) * 521) {
            case 1:
                return toByteArrayImpl(args);
            case 2:
                return writeChunksImpl(args);
            case 3:
                return createImpl(args);
            case 4:
                return writeBooleanImpl(args);
            case 5:
                return writeMarkersImpl(args);
            case 6:
                return writeSourceImpl(args);
            case 7:
                return writeIntImpl(args);
            case 8:
                return padToImpl(args);
            case 9:
                return writeBytesImpl(args);
            default:
                return writeLongImpl(args);
        }
    }

    private static Object createImpl(Object[] args) {
        ByteSink3 result = new ByteSink3();
        int currentGuard = guard;
        // This is guard + 75. With guard still 0 from class loading, counter becomes 75. The args
        // array is empty and unused.
        int next = (currentGuard ^ 0x4b) + ((currentGuard & 0x4b) << 1);
        counter = next % 128;
        int parity = next % 2;
        return result;
    }

    private static Object padToImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        int size = ((Number) args[1]).intValue();
        // Writes single zero bytes until the buffer holds size bytes. If it already holds that
        // many, or size is zero or negative, nothing is written; a sink of 3 bytes padded to 8
        // gains five zeros.
        while (sink.buffer.size() < size) {
            int current = counter;
            // Only guard is updated here, to counter + 101 and then counter + 41 modulo 128.
            // Nothing in this method reads a parity, so it always returns the sink.
            int sum = (current & 0x66) + (current | 0x66);
            int next = ((sum | 0xffffffff) << 1) - ~sum;
            guard = next % 128;
            int parity = next % 2;
            sink.buffer.write(0);
            int afterWrite = counter;
            int shared = afterWrite & 0x29;
            int nextAfterWrite = ((afterWrite ^ 0x29 | shared) << 1) - ((afterWrite | 0x29) & ~shared);
            guard = nextAfterWrite % 128;
            int parityAfterWrite = nextAfterWrite % 2;
        }
        int current = counter;
        int xor = current ^ 0x41;
        int doubled = (current & 0x41 | xor) << 1;
        int negated = -xor;
        int next = ((doubled | negated) << 1) - (doubled ^ negated);
        guard = next % 128;
        int parity = next % 2;
        return sink;
    }

    private static Object writeLongImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        long value = ((Number) args[1]).longValue();
        int current = counter;
        // sum is counter + 64 and next is sum - 1, so counter 75 gives next 138, guard 10, and the
        // even branch runs.
        int sum = ((current | 0x40) << 1) - (current ^ 0x40);
        int next = ((sum | 0xffffffff) << 1) - ~sum;
        guard = next % 128;
        if (next % 2 != 0) {
            int high = (int) (value << 48);
            dispatch(new Object[]{sink, high}, -2000105770, 2000105777, high);
            int low = (int) value;
            dispatch(new Object[]{sink, low}, -2000105770, 2000105777, low);
        } else {
            // Writes the high 32 bits and then the low 32 bits through dispatch with keys summing
            // to 7, that is, writeIntImpl. 0x0000000100000002 becomes 00 00 00 01 00 00 00 02.
            int high = (int) (value >>> 32);
            dispatch(new Object[]{sink, high}, -2000105770, 2000105777, high);
            int low = (int) value;
            dispatch(new Object[]{sink, low}, -2000105770, 2000105777, low);
        }
        return sink;
    }

    private static Object writeIntImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        int value = ((Number) args[1]).intValue();
        // guard becomes counter + 107 modulo 128, and counter later becomes guard + 21 modulo 128.
        // With counter 75, guard is 54 and counter 75 again; that is odd, so the sink is returned.
        int next = counter + 109 - 1 - 1;
        guard = next % 128;
        int parity = next % 2;
        // Each single-byte write keeps the low eight bits, most significant byte first, so
        // 0x01020304 is written as 01 02 03 04.
        sink.buffer.write((byte) (value >>> 24));
        sink.buffer.write((byte) (value >>> 16));
        sink.buffer.write((byte) (value >>> 8));
        sink.buffer.write((byte) value);
        int currentGuard = guard;
        int nextCounter = (currentGuard & ~0x15 | ~currentGuard & 0x15) + ((currentGuard & 0x15) << 1);
        counter = nextCounter % 128;
        if (nextCounter % 2 != 0) {
            return sink;
        }
        throw null;
    }

    private static Object writeBytesImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        byte[] bytes = (byte[]) args[1];
        int current = counter;
        int shared = current & 0x5b;
        int union = -(-(current | 0x5b));
        // This simplifies to 2*(counter|0x5b) - (counter^0x5b), which is counter + 91. With
        // counter 75 that gives 166, which is even, so the plain write runs.
        int next = ((shared | union) << 1) - (union ^ shared);
        guard = next % 128;
        boolean odd = next % 2 != 0;
        try {
            if (!odd) {
                sink.buffer.write(bytes);
            } else {
                sink.buffer.write(bytes);
                throw null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        int afterWrite = counter;
        int nextAfterWrite = afterWrite + 21;
        guard = nextAfterWrite % 128;
        int parityAfterWrite = nextAfterWrite % 2;
        int sharedAfterWrite = afterWrite & 0x5d;
        // last equals counter + 93 and is stored in guard, overwriting the counter + 21 set just
        // above.
        int last = sharedAfterWrite + (afterWrite ^ 0x5d | sharedAfterWrite);
        guard = last % 128;
        if (last % 2 != 0) {
            int trap = 85 / 0;
        }
        return sink;
    }

    private static Object writeMarkersImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        // Decoy arithmetic over the identity hash; the results are never used.
        int hash = System.identityHashCode(sink);
        int hashCopy = hash & ~0;
        int hashInverse = ~hash;
        int flipped = (hashCopy | hashInverse) & (hashCopy & 0 | ~hashCopy & ~0);
        int orMask = flipped & 0xf139f246 | 0xf139f246 ^ flipped;
        int orMaskInverse = ~orMask & ~0 | orMask & 0;
        int termA = -(-((orMaskInverse & 0xc800d80 | (0xf37ff27f & orMaskInverse | ~orMaskInverse & 0xc800d80)) * -245));
        int termAShared = 0x5930f8a2 & termA;
        int termAUnion = -(-(termA ^ 0x5930f8a2 | termAShared));
        int sumA = (termAShared & termAUnion) + (termAUnion | termAShared);
        int maskedInverse = 0xf139f246 & hashInverse | 0xec60db9 & hash;
        int maskedHash = 0xf139f246 & hash;
        int combined = maskedInverse & maskedHash | maskedInverse ^ maskedHash;
        int combinedCopy = combined & ~0;
        int termB = ((~combined | combinedCopy) & ~combinedCopy) * -245;
        int sharedAB = sumA & termB;
        int doubledAB = (sumA ^ termB | sharedAB) << 1;
        int negatedAB = -((termB | sumA) & ~sharedAB);
        int sumAB = ((doubledAB | negatedAB) << 1) - (negatedAB ^ doubledAB);
        int maskedHashAgain = 0xf139f246 & hash;
        int xorHash = (hash | 0xf139f246) & ~maskedHashAgain;
        int unionHash = xorHash & maskedHashAgain | xorHash ^ maskedHashAgain;
        int unionInverse = (unionHash | 0xffffffff) & ~(unionHash & ~0);
        int termC = (unionInverse & 0xe276b07d | 0xe276b07d ^ unionInverse) * 245;
        int sharedC = sumAB & termC;
        int firstMix = sharedC + (termC ^ sumAB | sharedC);
        int secondHash = System.identityHashCode(sink);
        int secondHashCopy = secondHash & ~0;
        int secondInverse = (secondHashCopy | ~secondHash) & ~secondHashCopy;
        int maskedSecondInverse = 0xb57acf55 & secondInverse;
        int xorSecondInverse = (secondInverse | 0xb57acf55) & ~maskedSecondInverse;
        int unionSecondInverse = xorSecondInverse & maskedSecondInverse | xorSecondInverse ^ maskedSecondInverse;
        int widenedUnion = unionSecondInverse & 0x684ceb8f | unionSecondInverse ^ 0x684ceb8f;
        int widenedCopy = widenedUnion & ~0;
        int termD = ((~widenedUnion | widenedCopy) & (widenedCopy & 0 | ~widenedCopy & ~0)) * 433;
        int xorD = 0x11a5398e ^ termD;
        int sumD = ((termD & 0x11a5398e | xorD) << 1) - ~-xorD - 1;
        int maskedSecondHash = 0x97b31470 & secondHash;
        int xorSecondHash = (0x97b31470 | secondHash) & ~maskedSecondHash;
        int unionSecondHash = xorSecondHash & maskedSecondHash | xorSecondHash ^ maskedSecondHash;
        int unionSecondCopy = unionSecondHash & ~0;
        int unionSecondHashInverse = (~unionSecondHash | unionSecondCopy)
                & (~(unionSecondCopy & ~0) & (unionSecondCopy | 0xffffffff));
        int termE = -(-((unionSecondHashInverse & 0xb57acf55 | 0xb57acf55 ^ unionSecondHashInverse) * -433));
        int xorDE = ~termE & sumD | ~sumD & termE;
        int carryDE = (sumD & termE) << 1;
        int sumDE = ((xorDE | carryDE) << 1) - (carryDE ^ xorDE);
        int orSecondHash = secondHash & 0xb57acf55 | 0xb57acf55 ^ secondHash;
        int zeroed = orSecondHash & 0;
        int orSecondInverse = (~orSecondHash & ~0 | orSecondHash & 0) & ~0;
        int orSecondInverseCopy = orSecondInverse & zeroed | zeroed ^ orSecondInverse;
        int termF = (orSecondInverseCopy & 0x95320450 | (0x6acdfbaf & orSecondInverseCopy | ~orSecondInverseCopy & 0x95320450)) * 433;
        int secondMix = ((sumDE ^ termF | sumDE & termF) << 1) - (termF & ~sumDE | ~termF & sumDE);
        // Appends two bytes of 0x80, two bytes in total, whatever the buffer already holds.
        sink.buffer.write((byte) -128);
        sink.buffer.write((byte) -128);
        int current = counter;
        // next is counter + 31, and the sink is returned when it is even, as with counter 1, which
        // gives 32.
        int next = ((current | 0x1f) << 1) - (current ^ 0x1f);
        guard = next % 128;
        if (next % 2 == 0) {
            return sink;
        }
        throw null;
    }

    private static Object writeSourceImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        ByteSource5 source = (ByteSource5) args[1];
        int current = counter;
        int xor = current & ~0x49 | ~current & 0x49;
        int carry = (current & 0x49) << 1;
        // xor plus carry added again gives counter + 73. Counter 1 gives 74, which is even, so the
        // first write branch runs.
        int next = (xor ^ carry) + ((carry & xor) << 1);
        guard = next % 128;
        boolean odd = next % 2 != 0;
        // Any exception from toBytes() or from the write is rethrown as a RuntimeException that
        // keeps the message and cause.
        try {
            if (!odd) {
                sink.buffer.write(source.toBytes());
            } else {
                sink.buffer.write(source.toBytes());
                throw null;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        int afterWrite = counter;
        // guard becomes counter + 111 modulo 128, and the lines below set counter to guard + 115
        // modulo 128. Counter 1 gives guard 112 and counter 99, which is odd, so the sink is
        // returned.
        int nextAfterWrite = ((afterWrite | 0x70) << 1) - (afterWrite ^ 0x70) - 1;
        int newGuard = nextAfterWrite % 128;
        guard = newGuard;
        int parityAfterWrite = nextAfterWrite % 2;
        int doubled = (newGuard ^ 0x73 | newGuard & 0x73) << 1;
        int negated = -(~newGuard & 0x73 | newGuard & ~0x73);
        int mixed = (doubled & negated) + (negated | doubled);
        int newCounter = mixed % 128;
        counter = newCounter;
        if (mixed % 2 != 0) {
            int shared = newCounter & 0xd;
            int last = shared + (newCounter ^ 0xd | shared);
            guard = last % 128;
            int lastParity = last % 2;
            return sink;
        }
        throw null;
    }

    private static Object toByteArrayImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        int currentGuard = guard;
        // counter becomes guard + 71 modulo 128. ByteArrayOutputStream.toByteArray returns a new
        // copy, so later writes do not alter an array already handed out. Guard 54 gives 125,
        // which is odd, so the copy is returned.
        int next = (currentGuard & 0x47) + (currentGuard | 0x47);
        counter = next % 128;
        ByteArrayOutputStream buffer = sink.buffer;
        if (next % 2 != 0) {
            return buffer.toByteArray();
        }
        buffer.toByteArray();
        throw null;
    }

    private static Object writeChunksImpl(Object[] args) {
        ByteSink3 sink = (ByteSink3) args[0];
        byte[][] chunks = (byte[][]) args[1];
        int current = counter;
        // next is counter + 79, and its parity picks the starting index. Counter 75 gives 154,
        // which is even, so writing starts at chunk 0.
        int next = (current & ~0x4f | ~current & 0x4f) + ((current & 0x4f) << 1);
        guard = next % 128;
        int parity = next % 2;
        Throwable failure;
        failed: {
            int length;
            int index;
            // A null chunks array fails on .length here and jumps out of the labelled block to the
            // wrapping throw at the end.
            try {
                if (parity == 0) {
                    length = chunks.length;
                    index = 0;
                } else {
                    length = chunks.length;
                    index = 1;
                }
            } catch (Exception caught) {
                failure = caught;
                break failed;
            }
            // This only moves guard, to counter + 69 modulo 128; counter is unchanged.
            int step = (current ^ 0x46) + ((current & 0x46) << 1) - 0 - 1;
            guard = step % 128;
            while (true) {
                int stepParity = step % 2;
                if (index < length) {
                    int beforeWrite = counter;
                    // Per chunk, guard becomes counter + 53, and after the write counter becomes
                    // guard + 43. Counter therefore advances by 96 modulo 128 and keeps its
                    // parity.
                    int sum = (beforeWrite & 0x35) + (beforeWrite | 0x35);
                    guard = sum % 128;
                    int sumParity = sum % 2;
                    try {
                        byte[] chunk = chunks[index];
                        sink.buffer.write(chunk);
                    } catch (Exception caught) {
                        failure = caught;
                        break;
                    }
                    // Adds one. The sum is (index & 1) + (index | 1), so 2 becomes 0 + 3 = 3 and 3
                    // becomes 1 + 3 = 4.
                    int low = index & 1;
                    int union = -(-(index ^ 1 | low));
                    index = (low & union) + (low | union);
                    int currentGuard = guard;
                    step = (currentGuard ^ 0x2b) + ((currentGuard & 0x2b) << 1);
                    counter = step % 128;
                    continue;
                }
                int afterLoop = counter;
                int sum = ((afterLoop | 5) << 1) - (afterLoop ^ 5);
                guard = sum % 128;
                int sumParity = sum % 2;
                // last is counter + 59, and the sink is returned when that is even, which means
                // counter is odd. For example, counter 75 with two chunks goes to 43 and then 11,
                // and 11 + 59 = 70 is even.
                int last = (afterLoop & 0x3b) + (afterLoop | 0x3b);
                guard = last % 128;
                if (last % 2 == 0) {
                    return sink;
                }
                throw null;
            }
        }
        throw new RuntimeException(failure.getMessage(), failure);
    }

    private static Object writeBooleanImpl(Object[] args) {
        try {
            int bit = 0;
            ByteSink3 sink = (ByteSink3) args[0];
            boolean value = (Boolean) args[1];
            int currentGuard = guard;
            int shared = currentGuard & 0xb;
            int union = -(-(currentGuard ^ 0xb | shared));
            // shared & union is shared and shared | union is guard | 0xb, so next is guard + 11,
            // which becomes counter. Guard 54 gives 65, which is odd.
            int next = (shared & union) + (shared | union);
            int newCounter = next % 128;
            counter = newCounter;
            OutputStream out;
            written: {
                if (next % 2 != 0) {
                    out = sink.buffer;
                    // A false value leaves bit at 0 and skips the block that sets it, so one zero
                    // byte is written.
                    if (!value) {
                        int step = ((newCounter | 0x22) << 1) - (newCounter ^ 0x22) - 1;
                        guard = step % 128;
                        int stepParity = step % 2;
                        break written;
                    }
                } else {
                    out = sink.buffer;
                    int trap = 22 / 0;
                    int marker = value ? 1 : 86;
                    if (marker != 1) {
                        int step = ((newCounter | 0x22) << 1) - (newCounter ^ 0x22) - 1;
                        guard = step % 128;
                        int stepParity = step % 2;
                        break written;
                    }
                }
                int sharedTrue = currentGuard & 0x6b;
                // This reduces to guard + 107, so guard 54 gives counter 33. guard then becomes
                // counter + 81 modulo 128.
                int stepTrue = ((currentGuard ^ 0x6b | sharedTrue) << 1) - ~-(~sharedTrue & (currentGuard | 0x6b)) - 1;
                int counterTrue = stepTrue % 128;
                counter = counterTrue;
                int parityTrue = stepTrue % 2;
                int sharedLast = counterTrue & 0x51;
                int stepLast = ((counterTrue | 0x51) & ~sharedLast) + (sharedLast << 1);
                guard = stepLast % 128;
                int parityLast = stepLast % 2;
                bit = 1;
            }
            // OutputStream.write(int) appends one byte, 1 for true and 0 for false.
            out.write(bit);
            int afterWrite = counter;
            // The double negation cancels, so last is counter + 91. The sink is returned when it
            // is even: counter 33 gives 124, and counter 65 gives 156.
            int last = (afterWrite & 0x5b) - ~-(-(afterWrite | 0x5b)) - 1;
            guard = last % 128;
            if (last % 2 == 0) {
                return sink;
            }
            throw null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The keys sum to 4, which selects writeBooleanImpl. The boolean is boxed into the argument
     * array.
     */
    public final ByteSink3 writeBoolean(boolean value) {
        return (ByteSink3) dispatch(new Object[]{this, Boolean.valueOf(value)}, 741707755, -741707751,
                System.identityHashCode(this));
    }

    /**
     * The keys sum to 8, which selects padToImpl. The size also serves as the salt.
     */
    public final ByteSink3 padTo(int size) {
        return (ByteSink3) dispatch(new Object[]{this, Integer.valueOf(size)}, 341961949, -341961941, size);
    }

    /**
     * The keys sum to 1, which selects toByteArrayImpl.
     */
    public final byte[] toByteArray() {
        return (byte[]) dispatch(new Object[]{this}, 567195956, -567195955, System.identityHashCode(this));
    }

    /**
     * The keys sum to 9, which selects writeBytesImpl.
     */
    public final ByteSink3 writeBytes(byte[] bytes) {
        return (ByteSink3) dispatch(new Object[]{this, bytes}, -1742248498, 1742248507,
                System.identityHashCode(this));
    }

    /**
     * The keys sum to 2, which selects writeChunksImpl.
     */
    public final ByteSink3 writeChunks(byte[][] chunks) {
        return (ByteSink3) dispatch(new Object[]{this, chunks}, 1581830519, -1581830517,
                System.identityHashCode(this));
    }

    /**
     * The keys sum to 6, which selects writeSourceImpl, so the sink gets whatever array the
     * source's toBytes returns.
     */
    public final ByteSink3 writeSource(ByteSource5 source) {
        return (ByteSink3) dispatch(new Object[]{this, source}, 1965437814, -1965437808,
                System.identityHashCode(this));
    }

    /**
     * The keys sum to 5, which selects writeMarkersImpl.
     */
    public final ByteSink3 writeMarkers() {
        return (ByteSink3) dispatch(new Object[]{this}, 2052989378, -2052989373, System.identityHashCode(this));
    }

    /**
     * The keys sum to 7, the same case writeLongImpl uses for each of its halves.
     */
    public final ByteSink3 writeInt(int value) {
        return (ByteSink3) dispatch(new Object[]{this, Integer.valueOf(value)}, -2000105770, 2000105777, value);
    }

    /**
     * The keys sum to 0, and no case matches 0, so the default, writeLongImpl, runs.
     */
    public final ByteSink3 writeLong(long value) {
        return (ByteSink3) dispatch(new Object[]{this, Long.valueOf(value)}, -2104666381, 2104666381,
                System.identityHashCode(this));
    }

    /**
     * The keys sum to 3, which selects createImpl. The truncated clock value is only a salt, and
     * the empty array carries nothing.
     */
    public static ByteSink3 create() {
        return (ByteSink3) dispatch(new Object[0], 1164691696, -1164691693, (int) System.currentTimeMillis());
    }

    /**
     * Instances come only from create(), which also advances counter.
     */
    private ByteSink3() {}

    /**
     * The unchecked cast to T is erased, so the throwable is thrown unchanged without a throws
     * clause. The RuntimeException return type only lets callers write throw sneakyThrow(...); the
     * method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
