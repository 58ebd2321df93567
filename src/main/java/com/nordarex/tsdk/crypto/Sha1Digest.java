/*
 * Computes SHA-1 digests in five steps. processWord reads one int per call through BufferCodec
 * into a 16-word block and compresses the block once it is full. processBlock expands the block to
 * 80 words and runs 80 steps over the five chaining values h0 to h4. processLength stores the
 * 64-bit bit length in words 14 and 15, and read writes the five chaining values as 20 bytes, then
 * resets. read and processLength both go through the static dispatch method, and name() builds its
 * string with decodeLookupString, which runs reflected methods cached in
 * ClassResolver.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * SHA-1 message digest.
 */
public final class Sha1Digest extends BaseDigest {
    /**
     * Byte table read by decodeChars; its first value comes from initStringData in the static
     * initializer.
     */
    private static byte[] stringData = null;
    private static int stringSeed = 0;
    /**
     * Counters advanced only by decodeLookupString; every update takes % 128 of a non-negative
     * sum, so after the first update they stay in 0..127.
     */
    private static int sequenceA;
    private static int sequenceB;
    /**
     * Counters advanced by the digest methods; like the sequence counters they stay in 0..127
     * because each update is a non-negative sum taken % 128. They are static, so all instances and
     * threads share them with no locking.
     */
    private static int guardA;
    private static int guardB;
    /**
     * Key words that decodeLookupString maps through a reflected method and expands. The whitening
     * steps read indexes 16 and 17, so a decode needs at least 18 words here.
     */
    private static int[] keyWords;

    // Message schedule array (80 x 32-bit words)
    private int[] words = new int[80];
    /**
     * Number of words already stored in the current 16-word block. processWord compresses the
     * block when this reaches 16, and processBlock sets it back to 0.
     */
    private int wordPos;

    // Working hash values (5 x 32-bit words)
    private int h0;
    /**
     * h0 to h4 together hold the 160-bit chaining value; reset loads the initial values and each
     * processBlock adds into them.
     */
    private int h1;
    private int h2;
    private int h3;
    private int h4;

    static {
        // Runs once, before any instance exists, so name() and the decoder always see assigned
        // stringData and keyWords.
        initStringData();
        sequenceA = 0;
        sequenceB = 1;
        guardA = 0;
        guardB = 1;
        keyWords = new int[]{};
    }

    /**
     * Builds the state through the superclass and createState, then calls reset last. Without that
     * call the chaining values would stay 0 instead of the SHA-1 initial values.
     */
    private Sha1Digest(DigestConfig config) {
        super(config);
        createState();
        ReflectionHelper.init();
        reset();
    }

    /**
     * Copy constructor: calls copyState instead of reset, so the new digest continues from exactly
     * the point the source has reached.
     */
    private Sha1Digest(Sha1Digest other) {
        super(other);
        createState();
        ReflectionHelper.init();
        copyState(other);
    }

    /**
     * Copies the chaining values, all 80 schedule words and wordPos, so both digests give the same
     * result for the same further input. Both words arrays are created with 80 entries, so the
     * arraycopy length fits.
     */
    private void copyState(Sha1Digest source) {
        int next = guardB + 119;
        guardA = next % 128;
        this.h0 = source.h0;
        this.h1 = source.h1;
        this.h2 = source.h2;
        this.h3 = source.h3;
        this.h4 = source.h4;

        System.arraycopy(source.words, 0, this.words, 0, source.words.length);

        this.wordPos = source.wordPos;
        next = guardA + 49;
        guardB = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Public entry point; uses DigestConfig.DEFAULT.
     */
    public Sha1Digest() {
        this(DigestConfig.DEFAULT);
    }

    /**
     * Passes this and the inherited config to DigestFactory.dispatch with fixed selector
     * arguments. The int in the array is 23013 or 128, depending on the parity of guardA + 103.
     * The constructors call this before reset, so config must already be set by the superclass
     * constructor.
     */
    @Override
    protected DigestState createState() {
        int next = guardA + 103;
        guardB = next % 128;
        Object obj;
        if (next % 2 == 0) {
            DigestConfig config = this.config;
            obj = DigestFactory.dispatch(new Object[]{this, 23013, config}, -736972971, 736972971, 23013);
        } else {
            DigestConfig config = this.config;
            obj = DigestFactory.dispatch(new Object[]{this, 128, config}, -736972971, 736972971, 128);
        }
        DigestState state = (DigestState) obj;
        next = guardA + 123;
        guardB = next % 128;
        if (next % 2 != 0) {
            return state;
        }
        throw null;
    }

    /**
     * Takes only a Sha1Digest; any other BaseDigest makes the cast throw ClassCastException. Base
     * state is copied before the SHA-1 state, so both layers describe the same position in the
     * message.
     */
    @Override
    public void copyFrom(BaseDigest other) {
        int next = guardA + 51;
        guardB = next % 128;
        Sha1Digest that = (Sha1Digest) other;
        super.copyStateFrom(that);
        this.copyState(that);
        next = guardA + 125;
        guardB = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Returns a separate instance, made through the copy constructor, that can be finished without
     * changing this one.
     */
    @Override
    public BaseDigest copy() {
        BaseDigest copy = new Sha1Digest(this);
        int next = guardA + 1;
        guardB = next % 128;
        return copy;
    }

    /**
     * Sets the standard SHA-1 initial values as signed ints (0x67452301, 0xEFCDAB89, 0x98BADCFE,
     * 0x10325476, 0xC3D2E1F0) and empties the block position, so the next word starts a new
     * message.
     */
    @Override
    public void reset() {
        int next = guardB + 101;
        guardA = next % 128;
        super.reset();
        this.h0 = 1732584193;
        this.h1 = -271733879;
        this.h2 = -1732584194;
        this.h3 = 271733878;
        this.h4 = -1009589776;
        this.wordPos = 0;

        // Walks the 80-word schedule; on the odd-step branch each entry is set to 0 in turn.
        int index = 0;
        while (index != this.words.length) {
            int step = guardA + 47;
            guardB = step % 128;
            if (step % 2 == 0) {
                this.words[index] = 1;
                index += 109;
            } else {
                this.words[index] = 0;
                ++index;
            }
        }
    }

    /**
     * Calls dispatch with x = 473793421 and y = -473793421. The selector there reduces to x + y =
     * 0, which is not 1, so storeState runs and its 20 comes back as the Integer result. outOffset
     * is passed only as the unused third selector.
     */
    @Override
    public int read(byte[] out, int outOffset) {
        return ((Integer) dispatch(new Object[]{this, out, Integer.valueOf(outOffset)}, 473793421, -473793421,
                outOffset)).intValue();
    }

    /**
     * Finishes the message through BaseDigest.finish, then writes h0 to h4 at outOffset,
     * outOffset+4, ..., outOffset+16. The out array therefore needs 20 bytes from outOffset. reset
     * comes last, so the same object can start a new message right after read.
     */
    private static Object storeState(Object[] params) {
        Sha1Digest digest = (Sha1Digest) params[0];
        byte[] out = (byte[]) params[1];
        int outOffset = ((Number) params[2]).intValue();
        int next = guardB + 105;
        guardA = next % 128;
        digest.finish();
        // Build output: append digest words big-endian (20 bytes total)
        int h0 = digest.h0;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(h0), out, Integer.valueOf(outOffset)}, -2091962056,
                2091962068, h0);
        int h1 = digest.h1;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(h1), out, Integer.valueOf(outOffset + 4)}, -2091962056,
                2091962068, h1);
        int h2 = digest.h2;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(h2), out, Integer.valueOf(outOffset + 8)}, -2091962056,
                2091962068, h2);
        int h3 = digest.h3;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(h3), out, Integer.valueOf(outOffset + 12)}, -2091962056,
                2091962068, h3);
        int h4 = digest.h4;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(h4), out, Integer.valueOf(outOffset + 16)}, -2091962056,
                2091962068, h4);
        digest.reset();
        next = guardA + 39;
        guardB = next % 128;
        if (next % 2 != 0) {
            return 20;
        }
        throw null;
    }

    /**
     * Stores the int that BufferCodec reads from data at offset into the next block slot. The 16th
     * word fills the 512-bit block and triggers processBlock, which sets wordPos back to 0.
     */
    @Override
    protected void processWord(byte[] data, int offset) {
        this.words[this.wordPos] = ((Integer) BufferCodec.dispatch(new Object[]{data, Integer.valueOf(offset)},
                405446168, -405446160, offset)).intValue();
        if (++this.wordPos == 16) {
            int next = guardA + 63;
            guardB = next % 128;
            boolean even = next % 2 == 0;
            this.processBlock();
            if (even) {
                int unused = 86 / 0;
            }
        }

        int next = guardA + 55;
        guardB = next % 128;
    }

    /**
     * Calls dispatch with x = 1279643971 and y = -1279643970. The selector x + y equals 1, so the
     * length branch runs. The identity hash passed as z has no effect on the choice.
     */
    @Override
    protected void processLength(long length) {
        dispatch(new Object[]{this, Long.valueOf(length)}, 1279643971, -1279643970, System.identityHashCode(this));
    }

    // Selects between producing the digest output and storing the message bit length
    public static Object dispatch(Object[] params, int x, int y, int z) {
        // The selector is a bitwise form of x + y, checked bit by bit across all eight input
        // cases. Example: for x = 1, y = 1, z = 0 the terms give 50 - 97 + 49 = 2. Any pair whose
        // sum is not 1 runs storeState; a sum of exactly 1 runs the length branch.
        int notY = ~y;
        int notZ = ~z;
        int enabled = 1;
        Object result;
        if (x * 50 + y * -97 + (~(notY | notZ) | ~(notY | x)) * 98 + (~(notZ | ~x) | notY | ~(x | z)) * -49
                + (~(x | y) | ~(z | notY)) * 49 != 1) {
            // Returns Integer 20, the number of bytes written.
            result = Sha1Digest.storeState(params);
        } else {
            Sha1Digest digest = (Sha1Digest) params[0];
            long bitLength = ((Number) params[1]).longValue();
            // Words 14 and 15 must be free to hold the length. With 15 words already filled, the
            // current block is compressed first, which zeroes words 0..15. With 14 or fewer, the
            // length fits in this block.
            if ((digest.wordPos <= 14 ? 0 : enabled) != 0) {
                int next = guardA + 109;
                guardB = next % 128;
                digest.processBlock();
            }

            int[] words = digest.words;
            // Upper 32 bits go into word 14 and lower 32 bits into word 15. Example: a 3-byte
            // message has length 24, so words 14 and 15 become 0 and 24. This branch does not
            // compress the block itself and returns null.
            words[14] = (int) (bitLength >>> 32);
            words[15] = (int) bitLength;
            int next = guardA + 51;
            guardB = next % 128;
            result = null;
        }

        return result;
    }

    /**
     * Compresses one full 16-word block into the chaining values. The four loops each make four
     * passes of five steps, so index runs exactly from 0 to 79.
     */
    @Override
    protected void processBlock() {
        int next = guardA + 1;
        guardB = next % 128;
        // Message schedule expansion (words 16–79)
        for (int i = 16; i < 80; i++) {
            int step = guardB + 89;
            guardA = step % 128;
            // Each new word is the XOR of words i-3, i-8, i-14 and i-16, rotated left by one bit
            // on the next line. Words 16..79 are rebuilt from scratch for every block.
            int temp = this.words[i - 3] ^ this.words[i - 8] ^ this.words[i - 14] ^ this.words[i - 16];

            this.words[i] = (temp << 1) | (temp >>> 31);
        }

        // Works on copies so that the chaining values change only once, after all 80 steps.
        int a = this.h0;
        int b = this.h1;
        int c = this.h2;
        int d = this.h3;
        int e = this.h4;

        int index = 0;
        for (int i = 0; i < 4; i++) {
            // Instead of moving values between five variables after each step, the roles of a to e
            // rotate through the five lines. After five steps they are back in place, which is why
            // each pass is exactly five lines. The constant 1518500249 is 0x5A827999, used for
            // steps 0..19.
            e += ROL(a, 5) + Sha1Digest.choose(b, c, d) + this.words[index++] + 1518500249;
            b = ROL(b, 30);
            d += ROL(e, 5) + Sha1Digest.choose(a, b, c) + this.words[index++] + 1518500249;
            a = ROL(a, 30);
            c += ROL(d, 5) + Sha1Digest.choose(e, a, b) + this.words[index++] + 1518500249;
            e = ROL(e, 30);
            b += ROL(c, 5) + Sha1Digest.choose(d, e, a) + this.words[index++] + 1518500249;
            d = ROL(d, 30);
            a += ROL(b, 5) + Sha1Digest.choose(c, d, e) + this.words[index++] + 1518500249;
            c = ROL(c, 30);
        }

        for (int i = 0; i < 4; i++) {
            // Steps 20..39 use parity and 1859775393, which is 0x6ED9EBA1.
            e += ROL(a, 5) + Sha1Digest.parity(b, c, d) + this.words[index++] + 1859775393;
            b = ROL(b, 30);
            d += ROL(e, 5) + Sha1Digest.parity(a, b, c) + this.words[index++] + 1859775393;
            a = ROL(a, 30);
            c += ROL(d, 5) + Sha1Digest.parity(e, a, b) + this.words[index++] + 1859775393;
            e = ROL(e, 30);
            b += ROL(c, 5) + Sha1Digest.parity(d, e, a) + this.words[index++] + 1859775393;
            d = ROL(d, 30);
            a += ROL(b, 5) + Sha1Digest.parity(c, d, e) + this.words[index++] + 1859775393;
            c = ROL(c, 30);
        }

        for (int i = 0; i < 4; i++) {
            int step = guardB + 61;
            guardA = step % 128;
            // Steps 40..59 use majority. Subtracting 1894007588 is the same as adding 0x8F1BBCDC
            // mod 2^32.
            e += ROL(a, 5) + Sha1Digest.majority(b, c, d) + this.words[index++] - 1894007588;

            b = ROL(b, 30);
            d += ROL(e, 5) + Sha1Digest.majority(a, b, c) + this.words[index++] - 1894007588;

            a = ROL(a, 30);
            c += ROL(d, 5) + Sha1Digest.majority(e, a, b) + this.words[index++] - 1894007588;

            e = ROL(e, 30);
            b += ROL(c, 5) + Sha1Digest.majority(d, e, a) + this.words[index++] - 1894007588;

            d = ROL(d, 30);
            a += ROL(b, 5) + Sha1Digest.majority(c, d, e) + this.words[index++] - 1894007588;

            c = ROL(c, 30);
        }

        for (int i = 0; i <= 3; i++) {
            int step = guardB + 7;
            guardA = step % 128;
            // Steps 60..79 use parity again. Subtracting 899497514 is the same as adding
            // 0xCA62C1D6 mod 2^32.
            e += ROL(a, 5) + Sha1Digest.parity(b, c, d) + this.words[index++] - 899497514;

            b = ROL(b, 30);
            d += ROL(e, 5) + Sha1Digest.parity(a, b, c) + this.words[index++] - 899497514;

            a = ROL(a, 30);
            c += ROL(d, 5) + Sha1Digest.parity(e, a, b) + this.words[index++] - 899497514;

            e = ROL(e, 30);
            b += ROL(c, 5) + Sha1Digest.parity(d, e, a) + this.words[index++] - 899497514;

            d = ROL(d, 30);
            a += ROL(b, 5) + Sha1Digest.parity(c, d, e) + this.words[index++] - 899497514;

            c = ROL(c, 30);
        }

        // Adds the working values into the chaining values; int overflow wraps mod 2^32, as SHA-1
        // requires.
        this.h0 += a;
        this.h1 += b;
        this.h2 += c;
        this.h3 += d;
        this.h4 += e;

        // Empties the block so the next words, or the length words 14 and 15, start from zeros.
        this.wordPos = 0;
        for (int i = 0; i < 16; i++) {
            this.words[i] = 0;
        }
        next = guardA + 29;
        guardB = next % 128;
        if (next % 2 == 0) {
            int unused = 97 / 0;
        }
    }

    /**
     * Each result bit comes from y where x has a 1 and from z where x has a 0. Example: x=1100,
     * y=1010, z=0110 gives 1000 | 0010 = 1010.
     */
    private static int choose(int x, int y, int z) {
        int next = guardB + 119;
        guardA = next % 128;
        int result = (x & y) | (~x & z);
        if (next % 2 != 0) {
            int unused = 5 / 0;
        }
        return result;
    }

    /**
     * Each result bit is 1 when at least two of the three inputs have that bit set. Example:
     * x=1100, y=1010, z=0110 gives 1110.
     */
    private static int majority(int x, int y, int z) {
        int next = guardB + 3;
        guardA = next % 128;
        int result = x & z | x & y | y & z;
        next = guardB + 17;
        guardA = next % 128;
        if (next % 2 != 0) {
            int unused = 17 / 0;
        }
        return result;
    }

    /**
     * Bitwise XOR of all three inputs; it is used for the steps 20..39 and 60..79.
     */
    private static int parity(int x, int y, int z) {
        int next = guardB + 113;
        guardA = next % 128;
        if (next % 2 == 0) {
            return x ^ y ^ z;
        }
        throw null;
    }

    /**
     * Rotates left by shift bits; shift is used here only as 1, 5 and 30. Example: ROL(0x80000001,
     * 1) = 0x00000003, because the top bit wraps around to bit 0.
     */
    private static int ROL(int val, int shift) {
        return (val << shift) | (val >>> (32 - shift));
    }

    /**
     * Digest size in bytes: 20, the same count storeState writes for the five 32-bit chaining
     * values.
     */
    @Override
    public int capacity() {
        int next = guardB + 15;
        guardA = next % 128;
        next = guardB + 113;
        guardA = next % 128;
        return 20;
    }

    /**
     * Gets the name by running decodeLookupString on an empty encoded array, with a length of 6
     * plus the sign (-1, 0 or 1) of a packed list position. The result is interned, so equal names
     * share one String instance.
     */
    @Override
    public String name() {
        int next = guardA + 37;
        guardB = next % 128;
        Object name;
        if (next % 2 != 0) {
            int[] encoded = {};
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            int length = (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 6;
            Object[] out = new Object[1];
            decodeLookupString(encoded, length, out);
            name = out[0];
        } else {
            int[] encoded = {};
            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
            int length = 59 / (packedPosition < 1L ? -1 : packedPosition == 1L ? 0 : 1);
            Object[] out = new Object[1];
            decodeLookupString(encoded, length, out);
            name = out[0];
        }
        String result = ((String) name).intern();
        next = guardA + 27;
        guardB = next % 128;
        if (next % 2 != 0) {
            return result;
        }
        throw null;
    }

    /**
     * Assigns the byte table and seed before any decoding can run.
     */
    private static void initStringData() {
        stringData = new byte[]{};
        stringSeed = 160;
    }

    // Decodes an encoded string with the key schedule in keyWords
    private static void decodeLookupString(int[] encoded, int length, Object[] out) {
        // Each pass over keyWords maps every word through a static int method. That method is
        // looked up by reflection once and cached in ClassResolver.methodCache under 2088758631.
        // The second mapped copy becomes the expanded key. Each pair of encoded ints is then run
        // through 16 Feistel rounds with two whitening words, and gives four chars.
        try {
            CipherState workState = new CipherState();
            char[] decodeBuf = new char[4];
            char[] charBuf = new char[encoded.length * 2];
            int[] sourceKey = Sha1Digest.keyWords;
            Throwable error;
            decode: {
                // The two branches differ only in the platform calls that feed
                // ClassResolver.resolveClass when the method is not cached yet. After the first
                // lookup both use the cached Method.
                if (sourceKey != null) {
                    int next = sequenceA + 59;
                    sequenceB = next % 128;
                    int sourceLength = sourceKey.length;
                    int[] mappedKey = new int[sourceLength];
                    int i = 0;
                    while (i < sourceLength) {
                        int step = sequenceB + 105;
                        sequenceA = step % 128;
                        if (step % 2 != 0) {
                            int word = sourceKey[i];
                            int mapped;
                            try {
                                Object[] args = {word};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    float complexToFloat = TypedValue.complexToFloat(0);
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class type = (Class) ClassResolver.resolveClass(35
                                            - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                            (char) (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                            + 1193);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    decodeChars(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                mapped = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            mappedKey[i] = mapped;
                            i *= 1;
                        } else {
                            int word = sourceKey[i];
                            int mapped;
                            try {
                                Object[] args = {word};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    int classSeed = (KeyEvent.getMaxKeyCode() >> 16) + 34;
                                    char classKey = (char) View.MeasureSpec.getSize(0);
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    Class type = (Class) ClassResolver.resolveClass(classSeed, classKey,
                                            1195 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    decodeChars(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                mapped = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            mappedKey[i] = mapped;
                            i++;
                        }
                        int trailer = sequenceB + 13;
                        sequenceA = trailer % 128;
                    }
                    sourceKey = mappedKey;
                }
                // The expanded key has the length of the first mapped array. The second mapped
                // copy comes from the same keyWords, so the arraycopy below fits.
                int keyLength = sourceKey.length;
                int[] expandedKey = new int[keyLength];
                int[] copySource = Sha1Digest.keyWords;
                if (copySource != null) {
                    int next = sequenceB + 91;
                    sequenceA = next % 128;
                    int copyLength = copySource.length;
                    int[] mappedCopy = new int[copyLength];
                    int i = 0;
                    while (i < copyLength) {
                        int step = sequenceA + 29;
                        sequenceB = step % 128;
                        if (step % 2 == 0) {
                            int word = copySource[i];
                            int mapped;
                            try {
                                Object[] args = {word};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class type = (Class) ClassResolver.resolveClass(34
                                            - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1),
                                            (char) (48 - AndroidCharacter.getMirror('0')),
                                            View.resolveSizeAndState(0, 0, 0) + 1194);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    decodeChars(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                mapped = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            mappedCopy[i] = mapped;
                            i *= 1;
                        } else {
                            int word = copySource[i];
                            int mapped;
                            try {
                                Object[] args = {word};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(2088758631);
                                if (method == null) {
                                    int classSeed = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 34;
                                    char classKey = (char) Color.red(0);
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    Class type = (Class) ClassResolver.resolveClass(classSeed, classKey,
                                            (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 1193);
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] nameOut = new Object[1];
                                    decodeChars(zero, zeroCopy, (byte) zeroCopy, nameOut);
                                    method = type.getMethod((String) nameOut[0], int.class);
                                    methodCache.put(2088758631, method);
                                }
                                mapped = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break decode;
                            }
                            mappedCopy[i] = mapped;
                            i++;
                        }
                    }
                    copySource = mappedCopy;
                }
                System.arraycopy(copySource, 0, expandedKey, 0, keyLength);
                workState.index = 0;
                blocks:
                while (true) {
                    int pos = workState.index;
                    if (pos < encoded.length) {
                        int first = encoded[pos];
                        // Splits encoded[pos] and encoded[pos+1] into high and low 16-bit chars.
                        // The left half is rebuilt as (c0 << 16) + c1, so it equals the first int,
                        // and likewise for the right half. An odd-length encoded array would read
                        // past its end here.
                        char c0 = decodeBuf[0] = (char) (first >> 16);
                        char c1 = decodeBuf[1] = (char) first;
                        char c2 = decodeBuf[2] = (char) (encoded[pos + 1] >> 16);
                        pos++;
                        char c3 = decodeBuf[3] = (char) encoded[pos];
                        workState.left = (c0 << 16) + c1;
                        workState.right = (c2 << 16) + c3;
                        CipherState.permuteKeys(expandedKey);
                        for (int round = 0; round < 16; round++) {
                            // Each round XORs the left half with key word round, then passes the
                            // round function's value and the state to a cached four-argument
                            // reflected method. That method returns the new right half, and the
                            // halves then swap.
                            int mixed = CipherState.roundFunction(workState.left ^= expandedKey[round]);
                            int newRight;
                            try {
                                Object[] args = new Object[4];
                                args[3] = workState;
                                args[2] = workState;
                                args[1] = mixed;
                                args[0] = workState;
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(-525720768);
                                if (method == null) {
                                    int classSeed = 51 - TextUtils.indexOf("", "", 0);
                                    char classKey = (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 9557);
                                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                    Class type = (Class) ClassResolver.resolveClass(classSeed, classKey,
                                            (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 3031);
                                    byte zero = (byte) 0;
                                    // The cast keeps only the low 8 bits of the table length; the
                                    // result is passed as decodeChars' value seed.
                                    byte dataLength = (byte) stringData.length;
                                    Object[] nameOut = new Object[1];
                                    decodeChars(zero, (byte) zero, dataLength, nameOut);
                                    method = type.getMethod((String) nameOut[0], Object.class, int.class,
                                            Object.class, Object.class);
                                    methodCache.put(-525720768, method);
                                }
                                newRight = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable t) {
                                error = t;
                                break blocks;
                            }
                            workState.left = workState.right;
                            workState.right = newRight;
                        }
                        int left = workState.left;
                        int right = workState.right;
                        // After 16 rounds, key words 16 and 17 whiten the halves, which are also
                        // swapped back. This is why the key needs at least 18 words.
                        int finalRight = left ^ expandedKey[16];
                        workState.right = finalRight;
                        int finalLeft = right ^ expandedKey[17];
                        workState.left = finalLeft;
                        decodeBuf[0] = (char) (finalLeft >>> 16);
                        decodeBuf[1] = (char) finalLeft;
                        decodeBuf[2] = (char) (finalRight >>> 16);
                        decodeBuf[3] = (char) finalRight;
                        CipherState.permuteKeys(expandedKey);
                        int outPos = workState.index;
                        // charBuf holds two chars per encoded int, so a block that starts at int
                        // position p fills chars 2p to 2p+3.
                        charBuf[outPos * 2] = decodeBuf[0];
                        charBuf[outPos * 2 + 1] = decodeBuf[1];
                        charBuf[outPos * 2 + 2] = decodeBuf[2];
                        charBuf[outPos * 2 + 3] = decodeBuf[3];
                        try {
                            Object[] args = new Object[2];
                            args[1] = workState;
                            args[0] = workState;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(-1688645334);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolveClass(AndroidCharacter.getMirror('0') + 4,
                                        (char) (31654 - View.resolveSize(0, 0)), 2113 - View.getDefaultSize(0, 0));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] nameOut = new Object[1];
                                decodeChars(zero, zeroCopy, (byte) (zeroCopy + 1), nameOut);
                                method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                                methodCache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, args);
                            // The loop repeats until the reflected two-argument call has moved
                            // workState.index to or past encoded.length. Only then is the string
                            // built from the first length chars.
                            continue;
                        } catch (Throwable t) {
                            error = t;
                            break;
                        }
                    }
                    out[0] = new String(charBuf, 0, length);
                    return;
                }
            }
            // Reflection wraps failures of the called method; rethrowing the cause passes the
            // underlying exception to the caller instead of the wrapper.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Rethrows whatever was caught, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Builds a string from the encoded byte table
    private static void decodeChars(int lengthSeed, short indexSeed, int valueSeed, Object[] output) {
        // Seeds map to the start position (3 - 2*indexSeed), first value (121 - valueSeed) and
        // output length (1 - 4*lengthSeed). Each later byte is the previous byte plus data[index].
        // The index is incremented before each read, so with indexSeed 0 the first read is
        // data[4].
        int index = 3 - indexSeed * 2;
        int value = 121 - valueSeed;
        int length = 1 - lengthSeed * 4;
        byte[] data = stringData;
        byte[] result = new byte[length];
        int pos = -1;
        int last = length - 1;
        // With no table, the first value is last + index instead.
        if (data == null) {
            pos = -1;
            value = last + index;
        }

        while (true) {
            pos++;
            result[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The deprecated String(byte[], int) constructor takes each byte as a char with
                // high byte 0, so the bytes map one to one to chars.
                output[0] = new String(result, 0);
                return;
            }
            value = data[index] + value;
        }
    }

    /**
     * Erasure removes the cast to T at run time, so any Throwable leaves here unchanged and no
     * throws clause is needed. The RuntimeException return type lets callers write throw
     * sneakyThrow(t), which the compiler accepts as the end of the method.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
