/*
 * Computes MD5 digests: processWord reads one 32-bit word from msg at index into words, and once
 * sixteen are buffered processBlock mixes them into the four chaining values stateA..stateD.
 * processLength stores the 64-bit bit length in words 14 and 15, and read calls finish, writes the
 * four chaining values as 16 bytes and resets. Copying, copyFrom and createState all go through
 * the static dispatch method, whose operation number works out to selector plus salt. name()
 * builds its string with decodeCipherString, which, like decodeString, gets helper methods by
 * reflection and keeps them in ReflectionCache.methodCache. Many methods also advance the shared
 * static counters tickLow and tickHigh and reduce them modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.telephony.cdma.CdmaCellLocation;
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
 * Implementation of MD5 algorithm. */
public final class Md5Digest extends BaseDigest {

    private static int stringSeed = 0;

    /**
     * Byte source that decodeString walks through. initStringData fills it from the static
     * initializer, so it is set before any method of this class can call decodeString.
     */
    private static byte[] stringData = null;

    /**
     * Counters that methods advance by small fixed steps and reduce modulo 128, which keeps each
     * one in 0..127. Several branches below depend on whether a freshly advanced value is even or
     * odd.
     */
    private static int decodeTickLow;
    private static int decodeTickHigh;
    private static int tickLow = 0;
    private static int tickHigh = 1;
    /**
     * Key material for decodeCipherString. Each entry is passed through a reflected int-to-int
     * method before use. The static initializer sets it to an empty array.
     */
    private static int[] decodeKeys;
    /**
     * Number of 32-bit words of the current 64-byte block held in words. processWord runs
     * processBlock when this reaches 16, and processBlock and reset set it back to 0.
     */
    private int blockCount;

    /**
     * MD5 chaining values. reset loads the starting constants, each processBlock adds its mixed
     * result, and read writes them out in A, B, C, D order.
     */
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;


    /**
     * The sixteen message words of the block being built. processLength writes the bit length into
     * entries 14 and 15.
     */
    private final int[] words = new int[16];

    static {
        // Must run before anything reaches decodeString, which reads stringData.
        initStringData();
        decodeTickLow = 0;
        decodeTickHigh = 1;
        tickLow = 0;
        tickHigh = 1;
        decodeKeys = new int[]{};
    }

    public Md5Digest() {
        // A new digest uses the default configuration.
        this(DigestConfig.DEFAULT);
    }
    private Md5Digest(Md5Digest other) {
        super(other);
        // Selector plus salt is 0 here, so dispatch copies the base state, chaining values, words
        // and blockCount from other into this new object.
        dispatch(new Object[]{this, other}, 1699132270, -1699132270, System.identityHashCode(this));
    }
    private Md5Digest(DigestConfig config) {
        super(config);
        DigestState properties = (DigestState) DigestFactory.dispatch(new Object[]{this, 64, config},
                -736972971, 736972971, 64);
        CryptoUtil.check();
        // reset gives the new object MD5's starting chaining values and an empty word buffer.
        // Without it, stateA..stateD would keep their default of zero.
        reset();
    }

    // The operation is selected by a value derived from the three int arguments.
    public static Object dispatch(Object[] args, int selector, int salt, int hash) {
        // Each weighted bitwise term can be evaluated bit by bit, and for all eight bit
        // combinations the total equals selector bit plus salt bit. So operation is selector +
        // salt, and hash has no effect. For example, copyState passes 1699132270 and -1699132270,
        // giving 0; copyFrom passes -963300861 and 963300862, giving 1; createState passes
        // 1977641187 and -1977641185, giving 2.
        int notSalt = ~salt;
        int notHash = ~hash;
        int operation = selector * 46 + salt * 46 + (~(notSalt | notHash) | selector) * -90
                + (~(salt | selector) | ~(notSalt | hash)) * -45
                + (~(selector | notHash) | (~(~selector | hash) | notSalt)) * 45;
        Object result;
        if (operation != 1) {
            if (operation != 2) {
                // Any operation other than 1 or 2 lands here and does the full copy. The base
                // state is copied first and this class's fields after it. words is copied element
                // by element, so self keeps its own array instead of sharing other's.
                Md5Digest self = (Md5Digest) args[0];
                Md5Digest other = (Md5Digest) args[1];
                int tick = tickHigh + 5;
                tickLow = tick % 128;
                int parity = tick % 2;
                self.copyBaseState(other);
                self.stateA = other.stateA;
                self.stateB = other.stateB;
                self.stateC = other.stateC;
                self.stateD = other.stateD;
                int[] otherWords = other.words;
                System.arraycopy(otherWords, 0, self.words, 0, otherWords.length);
                self.blockCount = other.blockCount;
                int nextTick = tickLow + 89;
                tickHigh = nextTick % 128;
                int nextParity = nextTick % 2;
                result = null;
            } else {
                // Operation 2 builds the state object through DigestFactory, passing this digest
                // and its config.
                BaseDigest self = (Md5Digest) args[0];
                int tick = tickHigh + 9;
                tickLow = tick % 128;
                int parity = tick % 2;
                result = (DigestState) DigestFactory.dispatch(new Object[]{self, self.config}, -35436254,
                        35436255, (int) System.currentTimeMillis());
                int nextTick = tickLow + 73;
                tickHigh = nextTick % 128;
                int nextParity = nextTick % 2;
            }
        } else {
            // Operation 1 is copyFrom's path, which checks the argument's type before copying.
            result = copyFromNode(args);
        }
        return result;
    }

    // Decrypts the packed int data with a 16-round Feistel cipher into a string of the given length.
    private static void decodeCipherString(int[] data, int length, Object[] out) {
        // Works in three stages. First each decodeKeys entry is mapped through a reflected int
        // method. Next the mapped keys are copied into roundKeys. Then each pair of data ints is
        // run as one 64-bit block through sixteen rounds, its four chars are stored, and the first
        // length chars become the result.
        try {
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each data int yields two chars, its high and low 16-bit halves.
            char[] chars = new char[data.length * 2];
            int[] keys = Md5Digest.decodeKeys;
            Throwable error;
            // A failing reflective call breaks out of this labelled block with error set. The code
            // after the block rethrows the error's cause when it has one, otherwise the error
            // itself.
            decode: {
                if ((keys != null ? 1 : 0) != 0) {
                    int keyCount = keys.length;
                    int[] resolved = new int[keyCount];
                    int k = 0;
                    while ((k < keyCount ? 48 : 52) == 48) {
                        int tick = decodeTickLow + 27;
                        decodeTickHigh = tick % 128;
                        if ((tick % 2 == 0 ? 99 : 18) != 99) {
                            int key = keys[k];
                            int value;
                            try {
                                Object[] callArgs = {key};
                                Map cache = ReflectionCache.methodCache;
                                // The reflected method is looked up once and stored in
                                // ReflectionCache.methodCache under this fixed id, so later keys
                                // and later calls reuse it.
                                Object method = cache.get(2088758631);
                                if (method == null) {
                                    int nameLength = 34 - KeyEvent.normalizeMetaState(0);
                                    char seed = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                    Class owner = (Class) ReflectionCache.loadClass(nameLength, seed,
                                            (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 1195);
                                    byte start = (byte) 0;
                                    byte end = (byte) stringData.length;
                                    Object[] name = new Object[1];
                                    decodeString(start, (byte) (start - 1), end, name);
                                    // getMethod finds a public method taking one int. It is
                                    // invoked with a null receiver, so it must be static, and its
                                    // Integer result is unboxed into value.
                                    method = owner.getMethod((String) name[0], int.class);
                                    cache.put(2088758631, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break decode;
                            }
                            resolved[k] = value;
                            k++;
                            continue;
                        }
                        int key = keys[k];
                        int value;
                        try {
                            Object[] callArgs = {key};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                float complexToFloat = TypedValue.complexToFloat(0);
                                Class owner = (Class) ReflectionCache.loadClass((complexToFloat > 0.0F ? 1
                                        : complexToFloat == 0.0F ? 0 : -1) + 34,
                                        (char) (48 - AndroidCharacter.getMirror('0')),
                                        (android.os.Process.getThreadPriority(0) + 20 >> 6) + 1194);
                                byte start = (byte) 0;
                                byte end = (byte) stringData.length;
                                Object[] name = new Object[1];
                                decodeString(start, (byte) (start - 1), end, name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        resolved[k] = value;
                        k %= 1;
                    }
                    // From here on, keys holds the mapped values rather than the raw ones.
                    keys = resolved;
                }
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                int[] sourceKeys = Md5Digest.decodeKeys;
                // The source keys are mapped again from decodeKeys through the same cached method.
                // Only the first keyCount results are copied into roundKeys.
                if ((sourceKeys != null ? 23 : 74) == 23) {
                    int sourceCount = sourceKeys.length;
                    int[] converted = new int[sourceCount];
                    for (int k = 0; k < sourceCount; k++) {
                        int tick = decodeTickHigh + 11;
                        decodeTickLow = tick % 128;
                        int parity = tick % 2;
                        int key = sourceKeys[k];
                        int value;
                        try {
                            Object[] callArgs = {key};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(2088758631);
                            if (method == null) {
                                int nameLength = 34 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                                char seed = (char) Color.blue(0);
                                double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                Class owner = (Class) ReflectionCache.loadClass(nameLength, seed,
                                        (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 1194);
                                byte start = (byte) 0;
                                byte end = (byte) stringData.length;
                                Object[] name = new Object[1];
                                decodeString(start, (byte) (start - 1), end, name);
                                method = owner.getMethod((String) name[0], int.class);
                                cache.put(2088758631, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable thrown) {
                            error = thrown;
                            break decode;
                        }
                        converted[k] = value;
                    }
                    sourceKeys = converted;
                }
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount);
                state.index = 0;
                // Each pass reads data[index] and data[index + 1] as the left and right halves of
                // one block. state.index is read at the top of each pass and is changed only by
                // the reflected two-argument call at the end of it, which then continues the loop.
                blocks: while (true) {
                    int index = state.index;
                    if ((index < data.length ? 37 : 21) != 21) {
                        int word = data[index];
                        char highLeft = block[0] = (char) (word >> 16);
                        char lowLeft = block[1] = (char) word;
                        char highRight = block[2] = (char) (data[index + 1] >> 16);
                        index++;
                        char lowRight = block[3] = (char) data[index];
                        // Shifting the high char up 16 bits and adding the low char rebuilds the
                        // original int, because char is unsigned. For example, 0x12345678 splits
                        // into 0x1234 and 0x5678 and recombines to 0x12345678.
                        state.left = (highLeft << 16) + lowLeft;
                        state.right = (highRight << 16) + lowRight;
                        CipherState.permuteKeys(roundKeys);
                        // Each round XORs the left half with that round's key, passes the result
                        // through roundFunction and the reflected four-argument method, and then
                        // shifts the halves: the old right half becomes left and the method's
                        // result becomes right.
                        for (int round = 0; round < 16; round++) {
                            int mixed = CipherState.roundFunction(state.left ^= roundKeys[round]);
                            int value;
                            try {
                                Object[] callArgs = new Object[4];
                                callArgs[3] = state;
                                callArgs[2] = state;
                                callArgs[1] = mixed;
                                callArgs[0] = state;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(-525720768);
                                if (method == null) {
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    Class owner = (Class) ReflectionCache.loadClass(51
                                            - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                            (char) (9557 - TextUtils.getCapsMode("", 0, 0)),
                                            View.MeasureSpec.makeMeasureSpec(0, 0) + 3031);
                                    byte start = (byte) 0;
                                    byte before = (byte) (start - 1);
                                    Object[] name = new Object[1];
                                    decodeString(start, before, (byte) (before + 1), name);
                                    method = owner.getMethod((String) name[0], Object.class, int.class, Object.class,
                                            Object.class);
                                    cache.put(-525720768, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break blocks;
                            }
                            state.left = state.right;
                            state.right = value;
                        }
                        // After the rounds the halves are exchanged and XORed with roundKeys[16]
                        // and roundKeys[17], so roundKeys needs at least 18 entries for this step.
                        int left = state.left;
                        int right = state.right;
                        int newRight = left ^ roundKeys[16];
                        state.right = newRight;
                        int newLeft = right ^ roundKeys[17];
                        state.left = newLeft;
                        block[0] = (char) (newLeft >>> 16);
                        block[1] = (char) newLeft;
                        block[2] = (char) (newRight >>> 16);
                        block[3] = (char) newRight;
                        CipherState.permuteKeys(roundKeys);
                        int position = state.index;
                        // Output chars go at twice the block's starting index, matching the two
                        // chars that each input int yields.
                        chars[position * 2] = block[0];
                        chars[position * 2 + 1] = block[1];
                        chars[position * 2 + 2] = block[2];
                        chars[position * 2 + 3] = block[3];
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = state;
                            callArgs[0] = state;
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(-1688645334);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(52
                                        - (KeyEvent.getMaxKeyCode() >> 16),
                                        (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 31654),
                                        2113 - (ViewConfiguration.getTapTimeout() >> 16));
                                byte start = (byte) 0;
                                byte before = (byte) (start - 1);
                                Object[] name = new Object[1];
                                decodeString(start, before, (byte) (before + 4), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(-1688645334, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                            continue;
                        } catch (Throwable thrown) {
                            error = thrown;
                            break;
                        }
                    }
                    // The string is cut to length chars, even though chars holds two per data int.
                    out[0] = new String(chars, 0, length);
                    return;
                }
            }
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // rethrow passes the throwable on unchanged while satisfying the compiler's need for a
            // thrown expression here.
            throw rethrow(thrown);
        }
    }

    private static Object copyFromNode(Object[] args) {
        Md5Digest self = (Md5Digest) args[0];
        BaseDigest node = (BaseDigest) args[1];
        int tick = tickHigh + 103;
        tickLow = tick % 128;
        int odd = tick % 2 != 0 ? 1 : 0;
        // The cast means copyFrom accepts only another Md5Digest. Any other BaseDigest raises
        // ClassCastException before any state is copied.
        Md5Digest other = (Md5Digest) node;
        if (odd != 0) {
            dispatch(new Object[]{self, other}, 1699132270, -1699132270, System.identityHashCode(self));
            try {
                int crash = 91 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            // Selector plus salt is 0 here, which selects the full field-by-field copy into self.
            dispatch(new Object[]{self, other}, 1699132270, -1699132270, System.identityHashCode(self));
        }
        int nextTick = tickHigh + 7;
        tickLow = nextTick % 128;
        if ((nextTick % 2 != 0 ? 16 : 20) == 20) {
            return null;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * MD5's fourth-round function: c XOR (b OR NOT d). For example, with b = 0 and d = 0 every bit
     * of (b | ~d) is set, so the result is ~c.
     */
    private static int roundI(int b, int c, int d) {
        int high = Md5Digest.tickHigh;
        int tick = high + 81;
        tickLow = tick % 128;
        int parity = tick % 2;
        int zero = 0;
        int result = c ^ (b | ~d);
        if ((parity != 0 ? 0 : 1) != 1) {
            try {
                int crash = 57 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        high += 89;
        tickLow = high % 128;
        if ((high % 2 == 0 ? 1 : zero) != 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Bitwise parity of the three inputs: a result bit is 1 when an odd number of the inputs have
     * it set. For example, b = 0b110, c = 0b101 and d = 0b011 give 0b000.
     */
    private static int roundH(int b, int c, int d) {
        int low = Md5Digest.tickLow;
        int tick = low + 65;
        tickHigh = tick % 128;
        int parity = tick % 2;
        int nextTick = low + 99;
        tickHigh = nextTick % 128;
        int nextParity = nextTick % 2;
        return b ^ c ^ d;
    }

    /**
     * Takes each bit from b where d has a 1 and from c where d has a 0. For example, d = 0xFF00, b
     * = 0x1234 and c = 0xABCD give 0x12CD.
     */
    private static int roundG(int b, int c, int d) {
        int tick = tickLow + 43;
        tickHigh = tick % 128;
        int even = tick % 2 == 0 ? 1 : 0;
        int result = (b & d) | (c & ~d);
        if (even == 1) {
            try {
                int crash = 84 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return result;
    }

    /**
     * Takes each bit from c where b has a 1 and from d where b has a 0. For example, b = 0xF0, c =
     * 0xAA and d = 0x55 give 0xA5.
     */
    private static int roundF(int b, int c, int d) {
        int low = Md5Digest.tickLow;
        int tick = low + 31;
        tickHigh = tick % 128;
        int parity = tick % 2;
        int result = (b & c) | (~b & d);
        int nextTick = low + 107;
        tickHigh = nextTick % 128;
        if ((nextTick % 2 == 0 ? 0 : 1) != 0) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * When tick is even, the result is i rotated left by n bits, with bits shifted out of the top
     * returning at the bottom. For example, i = 0x80000001 and n = 1 give 0x00000003. Every call
     * in processBlock passes an n from 4 to 23.
     */
    private static int rotate(int i, int n) {
        int high = Md5Digest.tickHigh;
        int tick = high + 61;
        tickLow = tick % 128;
        int shifted;
        int wrapped;
        if ((tick % 2 != 0 ? 0 : 1) != 0) {
            shifted = i << n;
            wrapped = i >>> 32 - n;
        } else {
            shifted = i >>> n;
            wrapped = i * (42 / n);
        }
        int result = wrapped | shifted;
        high += 39;
        tickLow = high % 128;
        int parity = high % 2;
        return result;
    }
    @Override
    public final int capacity() {
        int tick = tickHigh + 39;
        tickLow = tick % 128;
        return (tick % 2 != 0 ? 37 : 28) != 28 ? 114 : 16;
    }

    /**
     * The name comes from decodeCipherString over a fixed two-int block and is interned, so equal
     * names from separate calls are the same String object.
     */
    @Override
    public final String name() {
        int tick = tickHigh + 69;
        tickLow = tick % 128;
        Object name;
        if ((tick % 2 != 0 ? 53 : 30) != 53) {
            int[] data = {-1914134594, 823848545};
            int length = 51 - AndroidCharacter.getMirror('0');
            Object[] out = new Object[1];
            decodeCipherString(data, length, out);
            name = out[0];
        } else {
            int[] data = {-1914134594, 823848545};
            int length = 117 >>> AndroidCharacter.getMirror('\u0011');
            Object[] out = new Object[1];
            decodeCipherString(data, length, out);
            name = out[0];
        }
        return ((String) name).intern();
    }


    /**
     * Callers need 16 writable bytes in out starting at offset. The digest is written there and
     * the object is reset so it can take a new message.
     */
    @Override
    public final int read(byte[] out, int offset) {
        int tick = tickHigh + 105;
        tickLow = tick % 128;
        int parity = tick % 2;
        // finish runs before the chaining values are read, so the values written are those left
        // once the message has been completed.
        finish();
        int a = this.stateA;
        // Each chaining value goes to BufferCodec with its own target position: offset, offset +
        // 4, offset + 8 and offset + 12, in A, B, C, D order.
        BufferCodec.dispatch(new Object[]{Integer.valueOf(a), out, Integer.valueOf(offset)}, -2006927965, 2006927976,
                a);
        int b = this.stateB;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(b), out, Integer.valueOf(offset + 4)}, -2006927965,
                2006927976, b);
        int c = this.stateC;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(c), out, Integer.valueOf(offset + 8)}, -2006927965,
                2006927976, c);
        int d = this.stateD;
        BufferCodec.dispatch(new Object[]{Integer.valueOf(d), out, Integer.valueOf(offset + 12)}, -2006927965,
                2006927976, d);
        reset();
        int nextTick = tickHigh + 85;
        tickLow = nextTick % 128;
        int nextParity = nextTick % 2;
        // 16 is the number of bytes written: four 4-byte chaining values.
        return 16;
    }

    @Override
    public final void reset() {
        // The base class's state is cleared first. The chaining constants and the word buffer
        // below then make a reused object hash its next message as if it were new.
        super.reset();
        stateA = 0x67452301;
        stateB = 0xefcdab89;
        stateC = 0x98badcfe;
        stateD = 0x10325476;
        blockCount = 0;
        int i = 0;
        while (true) {
            int[] words = this.words;
            // The loop ends once i equals words.length, which is 16.
            if ((i != words.length ? 12 : 6) != 12) {
                return;
            }
            int tick = tickHigh + 65;
            int low = tickLow = tick % 128;
            int parity = tick % 2;
            words[i] = 0;
            i++;
            int nextTick = low + 55;
            tickHigh = nextTick % 128;
            int nextParity = nextTick % 2;
        }
    }

    @Override
    protected final void processLength(long bitLength) {
        // With more than 14 words buffered, the length cannot fit in words 14 and 15, so the
        // current block is processed first, which empties the buffer.
        if ((blockCount > 14 ? 1 : 80) != 80) {
            int tick = tickLow + 29;
            tickHigh = tick % 128;
            int parity = tick % 2;
            processBlock();
        }

        int[] words = this.words;
        // The 64-bit bit count is split with the low word at 14 and the high word at 15. For
        // example, 4294967304 bits (2^32 + 8) stores 8 at 14 and 1 at 15.
        words[14] = (int) bitLength;
        words[15] = (int) (bitLength >>> 32);
        int tick = tickLow + 85;
        tickHigh = tick % 128;
        int parity = tick % 2;
    }

    @Override
    protected final void processWord(byte[] msg, int index) {
        int tick = tickLow + 97;
        tickHigh = tick % 128;
        int branch = tick % 2 == 0 ? 59 : 54;
        int zero = 0;
        if (branch != 54) {
            int[] words = this.words;
            int count = this.blockCount;
            this.blockCount = count / 1;
            words[count] = ((Integer) BufferCodec.dispatch(new Object[]{msg, Integer.valueOf(index)}, 249073685,
                    -249073676, index)).intValue();
            if ((this.blockCount == 40 ? 1 : zero) != 1) {
                return;
            }
        } else {
            // The word built from msg at index goes into the next free slot and blockCount
            // advances. Reaching 16 means a full 64-byte block, which processBlock consumes and
            // clears.
            this.words[this.blockCount++] = ((Integer) BufferCodec.dispatch(new Object[]{msg,
                    Integer.valueOf(index)}, 249073685, -249073676, index)).intValue();
            if (this.blockCount != 16) {
                return;
            }
        }
        processBlock();
        int nextTick = tickLow + 17;
        tickHigh = nextTick % 128;
        int parity = nextTick % 2;
    }

    @Override
    protected final void processBlock() {
        int tick = tickHigh + 105;
        tickLow = tick % 128;
        int parity = tick % 2;
        // The starting chaining values are kept in locals so the block's result can be added onto
        // them at the end.
        final int a = this.stateA;
        final int b = this.stateB;
        final int c = this.stateC;
        final int d = this.stateD;

        /* Round 1 */
        int _a = b + rotate(a + roundF(b, c, d) + words[0] - 680876936, 7);
        // Each step has the form x = y + rotate(x + f(...) + word + constant, shift), with the
        // roles of the four variables moving one place each step. Round 1 uses roundF, words 0..15
        // in order, and shifts 7, 12, 17 and 22.
        int _d = _a + rotate(d + roundF(_a, b, c) + words[1] - 389564586, 12);
        int _c = _d + rotate(c + roundF(_d, _a, b) + words[2] + 606105819, 17);
        int _b = _c + rotate(b + roundF(_c, _d, _a) + words[3] - 1044525330, 22);
        _a = _b + rotate(_a + roundF(_b, _c, _d) + words[4] - 176418897, 7);
        _d = _a + rotate(_d + roundF(_a, _b, _c) + words[5] + 1200080426, 12);
        _c = _d + rotate(_c + roundF(_d, _a, _b) + words[6] - 1473231341, 17);
        _b = _c + rotate(_b + roundF(_c, _d, _a) + words[7] - 45705983, 22);
        _a = _b + rotate(_a + roundF(_b, _c, _d) + words[8] + 1770035416, 7);
        _d = _a + rotate(_d + roundF(_a, _b, _c) + words[9] - 1958414417, 12);
        _c = _d + rotate(_c + roundF(_d, _a, _b) + words[10] - 42063, 17);
        _b = _c + rotate(_b + roundF(_c, _d, _a) + words[11] - 1990404162, 22);
        _a = _b + rotate(_a + roundF(_b, _c, _d) + words[12] + 1804603682, 7);
        _d = _a + rotate(_d + roundF(_a, _b, _c) + words[13] - 40341101, 12);
        _c = _d + rotate(_c + roundF(_d, _a, _b) + words[14] - 1502002290, 17);
        _b = _c + rotate(_b + roundF(_c, _d, _a) + words[15] + 1236535329, 22);

        /* Round 2 */
        _a = _b + rotate(_a + roundG(_b, _c, _d) + words[1] - 165796510, 5);
        // Round 2 uses roundG and shifts 5, 9, 14 and 20. Step i reads word (1 + 5i) mod 16,
        // giving 1, 6, 11, 0, 5 and so on.
        _d = _a + rotate(_d + roundG(_a, _b, _c) + words[6] - 1069501632, 9);
        _c = _d + rotate(_c + roundG(_d, _a, _b) + words[11] + 643717713, 14);
        _b = _c + rotate(_b + roundG(_c, _d, _a) + words[0] - 373897302, 20);
        _a = _b + rotate(_a + roundG(_b, _c, _d) + words[5] - 701558691, 5);
        _d = _a + rotate(_d + roundG(_a, _b, _c) + words[10] + 38016083, 9);
        _c = _d + rotate(_c + roundG(_d, _a, _b) + words[15] - 660478335, 14);
        _b = _c + rotate(_b + roundG(_c, _d, _a) + words[4] - 405537848, 20);
        _a = _b + rotate(_a + roundG(_b, _c, _d) + words[9] + 568446438, 5);
        _d = _a + rotate(_d + roundG(_a, _b, _c) + words[14] - 1019803690, 9);
        _c = _d + rotate(_c + roundG(_d, _a, _b) + words[3] - 187363961, 14);
        _b = _c + rotate(_b + roundG(_c, _d, _a) + words[8] + 1163531501, 20);
        _a = _b + rotate(_a + roundG(_b, _c, _d) + words[13] - 1444681467, 5);
        _d = _a + rotate(_d + roundG(_a, _b, _c) + words[2] - 51403784, 9);
        _c = _d + rotate(_c + roundG(_d, _a, _b) + words[7] + 1735328473, 14);
        _b = _c + rotate(_b + roundG(_c, _d, _a) + words[12] - 1926607734, 20);

        /* Round 3 */
        _a = _b + rotate(_a + roundH(_b, _c, _d) + words[5] - 378558, 4);
        // Round 3 uses roundH and shifts 4, 11, 16 and 23. Step i reads word (5 + 3i) mod 16,
        // giving 5, 8, 11, 14, 1 and so on.
        _d = _a + rotate(_d + roundH(_a, _b, _c) + words[8] - 2022574463, 11);
        _c = _d + rotate(_c + roundH(_d, _a, _b) + words[11] + 1839030562, 16);
        _b = _c + rotate(_b + roundH(_c, _d, _a) + words[14] - 35309556, 23);
        _a = _b + rotate(_a + roundH(_b, _c, _d) + words[1] - 1530992060, 4);
        _d = _a + rotate(_d + roundH(_a, _b, _c) + words[4] + 1272893353, 11);
        _c = _d + rotate(_c + roundH(_d, _a, _b) + words[7] - 155497632, 16);
        _b = _c + rotate(_b + roundH(_c, _d, _a) + words[10] - 1094730640, 23);
        _a = _b + rotate(_a + roundH(_b, _c, _d) + words[13] + 681279174, 4);
        _d = _a + rotate(_d + roundH(_a, _b, _c) + words[0] - 358537222, 11);
        _c = _d + rotate(_c + roundH(_d, _a, _b) + words[3] - 722521979, 16);
        _b = _c + rotate(_b + roundH(_c, _d, _a) + words[6] + 76029189, 23);
        _a = _b + rotate(_a + roundH(_b, _c, _d) + words[9] - 640364487, 4);
        _d = _a + rotate(_d + roundH(_a, _b, _c) + words[12] - 421815835, 11);
        _c = _d + rotate(_c + roundH(_d, _a, _b) + words[15] + 530742520, 16);
        _b = _c + rotate(_b + roundH(_c, _d, _a) + words[2] - 995338651, 23);

        /* Round 4 */
        _a = _b + rotate(_a + roundI(_b, _c, _d) + words[0] - 198630844, 6);
        // Round 4 uses roundI and shifts 6, 10, 15 and 21. Step i reads word 7i mod 16, giving 0,
        // 7, 14, 5, 12 and so on.
        _d = _a + rotate(_d + roundI(_a, _b, _c) + words[7] + 1126891415, 10);
        _c = _d + rotate(_c + roundI(_d, _a, _b) + words[14] - 1416354905, 15);
        _b = _c + rotate(_b + roundI(_c, _d, _a) + words[5] - 57434055, 21);
        _a = _b + rotate(_a + roundI(_b, _c, _d) + words[12] + 1700485571, 6);
        _d = _a + rotate(_d + roundI(_a, _b, _c) + words[3] - 1894986606, 10);
        _c = _d + rotate(_c + roundI(_d, _a, _b) + words[10] - 1051523, 15);
        _b = _c + rotate(_b + roundI(_c, _d, _a) + words[1] - 2054922799, 21);
        _a = _b + rotate(_a + roundI(_b, _c, _d) + words[8] + 1873313359, 6);
        _d = _a + rotate(_d + roundI(_a, _b, _c) + words[15] - 30611744, 10);
        _c = _d + rotate(_c + roundI(_d, _a, _b) + words[6] - 1560198380, 15);
        _b = _c + rotate(_b + roundI(_c, _d, _a) + words[13] + 1309151649, 21);
        _a = _b + rotate(_a + roundI(_b, _c, _d) + words[4] - 145523070, 6);
        _d = _a + rotate(_d + roundI(_a, _b, _c) + words[11] - 1120210379, 10);
        _c = _d + rotate(_c + roundI(_d, _a, _b) + words[2] + 718787259, 15);
        _b = _c + rotate(_b + roundI(_c, _d, _a) + words[9] - 343485551, 21);

        // Adding the round results onto the previous chaining values, with int wraparound, carries
        // the state from one block to the next.
        stateA += _a;
        stateB += _b;
        stateC += _c;
        stateD += _d;

        // blockCount is reset so the next processWord starts filling a new block from slot 0.
        blockCount = 0;
        int clearTick = tickHigh + 5;
        tickLow = clearTick % 128;
        int clearParity = clearTick % 2;
        int i = 0;
        while (true) {
            int[] words = this.words;
            if ((i != words.length ? 59 : 98) == 98) {
                break;
            }
            int wordTick = tickLow + 51;
            tickHigh = wordTick % 128;
            if (wordTick % 2 == 0) {
                words[i] = 1;
                i += 107;
                continue;
            }
            words[i] = 0;
            i++;
        }
        int endTick = tickLow + 111;
        tickHigh = endTick % 128;
        int endParity = endTick % 2;
    }

    @Override
    public final void copyFrom(BaseDigest o) {
        // Selector plus salt is 1, so dispatch goes to copyFromNode, which requires o to be an
        // Md5Digest.
        dispatch(new Object[]{this, o}, -963300861, 963300862, System.identityHashCode(this));
    }

    @Override
    protected final DigestState createState() {
        // Selector plus salt is 2, so the state is built through DigestFactory with this digest
        // and its config.
        return (DigestState) dispatch(new Object[]{this}, 1977641187, -1977641185,
                System.identityHashCode(this));
    }

    private void copyState(Md5Digest o) {
        // Selector plus salt is 0: a direct full copy from o into this.
        dispatch(new Object[]{this, o}, 1699132270, -1699132270, System.identityHashCode(this));
    }

    /**
     * Lets the static dispatch reach the superclass's copyStateFrom on a given instance, because a
     * static method cannot use super.
     */
    private void copyBaseState(BaseDigest other) {
        super.copyStateFrom(other);
    }

    @Override
    public final BaseDigest copy() {
        // The copy constructor duplicates all hashing state into separate fields and a separate
        // words array, so the copy and this can continue independently from the same point.
        Md5Digest copy = new Md5Digest(this);
        int tick = tickLow + 85;
        tickHigh = tick % 128;
        if ((tick % 2 == 0 ? 13 : 32) != 13) {
            return copy;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }
    /**
     * Called from the static initializer and sets the fields that decodeString reads.
     */
    static void initStringData() {
        stringData = new byte[]{
        };
        stringSeed = 225;
    }

    /**
     * Builds 1 - key * 3 bytes. The first byte is 117 + length, and each later byte adds the next
     * stringData entry to a running total, reading from index offset + 5 onward. new
     * String(byte[], int) with high byte 0 turns each byte into the char that has it as its low 8
     * bits.
     */
    private static void decodeString(int key, byte offset, byte length, Object[] out) {
        int result = 117 + length;
        byte[] data = stringData;
        int index = 4 + offset;
        int size = 1 - key * 3;
        byte[] buffer = new byte[size];
        int i = 0;
        if (data == null) {
            i = 0;
            result += 4 + offset;
        }
        while (true) {
            index++;
            buffer[i] = (byte) (result);
            i++;
            if (i == size) {
                out[0] = new String(buffer, 0);
                return;
            }
            byte d = data[index];
            result += d;
        }
    }

    /**
     * Because of generic erasure, the cast to T is unchecked, so any Throwable, checked or not,
     * leaves without a throws clause. The RuntimeException return type lets callers write throw
     * rethrow(...) so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
