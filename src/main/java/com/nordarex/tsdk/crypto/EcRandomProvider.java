/*
 * Defines an elliptic curve over the field given by ModularInt.modulus on top of
 * Context2.FieldBase, with coefficient a from StateCodes.STATE_0, b equal to 5, cofactor 1 and
 * coordinate system 2. Field elements are ModularInt values, and points are FieldElementHolder
 * objects bound to the provider that made them. The constructor gets the group order from
 * decryptBlocks, which runs int blocks through a 16-round Feistel network and passes the text to
 * Codec.decode. The round key conversion and the mixing step are reflected Methods cached in
 * ReflectionCache.methods, and decodeString builds their names from keyBytes. The static
 * initializer must set keyBytes, roundKeys and modulus before any constructor runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public final class EcRandomProvider extends Context2.FieldBase {
    /**
     * Difference table read by decodeString: each output byte after the first is the previous byte
     * minus the next entry here.
     */
    private static byte[] keyBytes = null;

    private static int stateSeed = 0;

    /**
     * Round key words for decryptBlocks, which reads entries 0 to 17 after conversion, so it needs
     * at least 18 of them; decryptBlocks never writes into this array.
     */
    private static int[] roundKeys;

    // Counters updated on every call; they only drive guard branches.
    private static int innerCount;
    private static int innerStep;
    private static int outerCount;
    private static int outerStep;

    private static final BigInteger modulus;
    /**
     * Identity point with null coordinates; getInfinity hands out this one instance for the whole
     * life of the provider.
     */
    private FieldElementHolder point = new FieldElementHolder(this, null, null);

    static {
        // initStatics and initState run first because the constructor calls decryptBlocks and
        // decodeString, which read keyBytes and roundKeys.
        initStatics();
        innerCount = 0;
        innerStep = 1;
        outerCount = 0;
        outerStep = 1;
        initState();
        // Reading ModularInt.modulus initializes ModularInt; the field must be set here because
        // every constructor passes it to super.
        modulus = ModularInt.modulus;
        new ModularInt(StateCodes.STATE_1);
        int step = outerCount + 27;
        outerStep = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    public EcRandomProvider() {
        super(modulus);
        // Both coefficients go through fromBigInteger, so they are ModularInt values like the
        // point coordinates.
        coefficientA = fromBigInteger(StateCodes.STATE_0);
        coefficientB = fromBigInteger(BigInteger.valueOf(5L));
        int[] encoded = {};
        int resultSize = View.resolveSize(0, 0) + 58;
        Object[] out = new Object[1];
        // decryptBlocks writes its result into out[0] instead of returning it; the decoded bytes
        // then become the order as an unsigned big-endian number through the signum 1 constructor.
        decryptBlocks(encoded, resultSize, out);
        byte[] orderBytes = Codec.decode(((String) out[0]).intern());
        order = new BigInteger(1, orderBytes);
        cofactor = BigInteger.valueOf(1L);
        // Must match checkCoordinates, which accepts only this value.
        coordinateSystem = 2;
    }

    @Override
    public final AsnPublicKey randomElement(SecureRandom rng) {
        // Gets an int array from Uint224.dispatch, passes it together with rng to
        // LimbOps.dispatch, and then wraps that same array in a ModularInt.
        int[] words = (int[]) Uint224.dispatch(new Object[0], -1598071929, 1598071946,
                (int) System.currentTimeMillis());
        LimbOps.dispatch(new Object[]{rng, words}, -1676953257, 1676953263, (int) System.currentTimeMillis());
        AsnPublicKey obj = new ModularInt(words);
        int step = outerCount + 125;
        outerStep = step % 128;
        return obj;
    }

    @Override
    public final KeyPair2 getInfinity() {
        int current = outerStep;
        int step = current + 37;
        outerCount = step % 128;
        KeyPair2 obj = point;
        int step2 = current + 65;
        outerCount = step2 % 128;
        return obj;
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey x, AsnPublicKey y) {
        // Each new point is bound to this provider, as the identity in point is.
        KeyPair2 obj = new FieldElementHolder(this, x, y);
        int step = outerCount + 119;
        outerStep = step % 128;
        return obj;
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger x) {
        AsnPublicKey obj = new ModularInt(x);
        int step = outerStep + 3;
        outerCount = step % 128;
        return obj;
    }

    @Override
    public final int getFieldSize() {
        // The result is modulus.bitLength(), the number of bits in the field modulus.
        int step = outerStep + 35;
        outerCount = step % 128;
        int localVar0;
        if (step % 2 != 0) {
            localVar0 = modulus.bitLength();
            int trap = 17 / 0;
        } else {
            localVar0 = modulus.bitLength();
        }
        int step2 = outerStep + 99;
        outerCount = step2 % 128;
        if (step2 % 2 == 0) {
            return localVar0;
        }
        throw null;
    }

    @Override
    public final boolean supportsCoordinateSystem(int strength) {
        // The int is boxed into args[1] and read back by checkCoordinates as the coordinate system
        // id, so the answer is true only for 2.
        return (Boolean) checkCoordinates(new Object[]{this, Integer.valueOf(strength)}, -1093611268, 1093611268, strength);
    }

    @Override
    public final Context2 cloneCurve() {
        // A clone is a new instance, so it computes the order again through decryptBlocks and gets
        // its own identity point.
        Context2 obj = new EcRandomProvider();
        int step = outerCount + 1;
        outerStep = step % 128;
        if (step % 2 != 0) {
            return obj;
        }
        throw null;
    }

    // Only coordinate system 2 is supported.
    public static Object checkCoordinates(Object[] args, int key, int mask, int seed) {
        EcRandomProvider provider = (EcRandomProvider) args[0];
        int system = ((Number) args[1]).intValue();
        int step = outerCount + 51;
        int next = step % 128;
        outerStep = next;
        Boolean result;
        if (system != 2) {
            result = Boolean.FALSE;
        } else {
            next += 69;
            outerCount = next % 128;
            result = Boolean.TRUE;
        }
        return result;
    }

    // Builds a string from a start byte and the running differences in keyBytes.
    private static void decodeString(short start, int length, byte modHint, Object[] out) {
        // j is the output length: modHint 0 gives one byte and -1 gives three. counter is the
        // keyBytes index of the first difference, and limiter is the first byte value, so start 0
        // begins at index 4 and length 1 begins at 120.
        int j = 1 - modHint * 2;
        int counter = 4 - start * 4;
        int limiter = 121 - length;
        byte[] clusterKey = keyBytes;
        byte[] conv = new byte[j];
        int finalIdx = j - 1;
        int dst;
        if (clusterKey == null) {
            int next = counter;
            next++;
            dst = 0;
            limiter = -counter + limiter;
            counter = next;
        } else {
            dst = 0;
        }
        while (true) {
            // Worked example with modHint -1, length 1, and keyBytes[4] and keyBytes[5] equal to 2
            // and 3: the bytes are 120, 118 and 115. The byte is stored before finalIdx is
            // checked, so a one-byte result reads nothing from keyBytes.
            conv[dst] = (byte) limiter;
            if (dst == finalIdx) {
                // The String(byte[], int) constructor puts 0 in each char's high byte and the
                // stored byte in its low byte, so negative bytes become chars 128 to 255.
                out[0] = new String(conv, 0);
                return;
            }
            byte delta = clusterKey[counter];
            dst++;
            counter++;
            limiter = -delta + limiter;
        }
    }

    // Decrypts 64-bit blocks of cipherData with the transformed round keys into a string.
    private static void decryptBlocks(int[] cipherData, int resultSize, Object[] outHolder) {
        try {
            BlockState cipherBlock = new BlockState();
            char[] blkBuf = new char[4];
            char[] chars = new char[cipherData.length * 2];
            // Both key loops start from roundKeys and replace each word with the result of a
            // reflected static int-to-int method. Only the second loop's result is copied into
            // tmp; the first sets its length, which equals roundKeys.length.
            int[] keyCopy = roundKeys;
            Throwable errHolder;
            blocks: {
                if (keyCopy != null) {
                    int step = innerStep + 75;
                    innerCount = step % 128;
                    int bound = keyCopy.length;
                    int[] newKey = new int[bound];
                    for (int idx = 0; idx < bound; idx++) {
                        int loopStep = innerStep + 29;
                        innerCount = loopStep % 128;
                        int val;
                        try {
                            Object[] args2 = {keyCopy[idx]};
                            Map cache = ReflectionCache.methods;
                            // The Method is cached under this key, so the class load and the name
                            // decode happen only on the first lookup. Both conversion loops use
                            // the same key, so whichever runs first fills the cache for the other.
                            Object obj = cache.get(2088758631);
                            if (obj == null) {
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                float maxVolume = AudioTrack.getMaxVolume();
                                Class c = (Class) ReflectionCache.loadClass((threadTime < -1L
                                        ? -1 : threadTime == -1L ? 0 : 1) + 33,
                                        (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                        (ViewConfiguration.getTapTimeout() >> 16) + 1194);
                                byte b2 = (byte) 0;
                                byte b3 = (byte) b2;
                                Object[] invoke = new Object[1];
                                decodeString(b2, b3, (byte) b3, invoke);
                                obj = c.getMethod((String) invoke[0], int.class);
                                cache.put(2088758631, obj);
                            }
                            // Method.invoke wraps failures of the target method, so the handler
                            // keeps the throwable and leaves the labeled block; it is unwrapped
                            // after the block.
                            val = (Integer) ((Method) obj).invoke(null, args2);
                        } catch (Throwable e) {
                            errHolder = e;
                            break blocks;
                        }
                        newKey[idx] = val;
                    }
                    int endStep = innerStep + 93;
                    innerCount = endStep % 128;
                    keyCopy = newKey;
                }
                int len = keyCopy.length;
                int[] tmp = new int[len];
                int[] localKey = roundKeys;
                if (localKey != null) {
                    int bound = localKey.length;
                    int[] converted = new int[bound];
                    for (int idx = 0; idx < bound; idx++) {
                        int val;
                        try {
                            Object[] args2 = {localKey[idx]};
                            Map cache = ReflectionCache.methods;
                            Object obj = cache.get(2088758631);
                            if (obj == null) {
                                int typeId = 34 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                float scrollFriction = ViewConfiguration.getScrollFriction();
                                Class c = (Class) ReflectionCache.loadClass(typeId,
                                        (char) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)),
                                        (ViewConfiguration.getEdgeSlop() >> 16) + 1194);
                                byte b2 = (byte) 0;
                                byte b3 = (byte) b2;
                                Object[] invoke = new Object[1];
                                decodeString(b2, b3, (byte) b3, invoke);
                                obj = c.getMethod((String) invoke[0], int.class);
                                cache.put(2088758631, obj);
                            }
                            val = (Integer) ((Method) obj).invoke(null, args2);
                        } catch (Throwable e) {
                            errHolder = e;
                            break blocks;
                        }
                        converted[idx] = val;
                    }
                    localKey = converted;
                }
                // Working on a copy lets reverseKeys reorder tmp without touching roundKeys, so
                // each later call starts again from the stored words.
                System.arraycopy(localKey, 0, tmp, 0, len);
                cipherBlock.index = 0;
                loop: while (true) {
                    int index = cipherBlock.index;
                    if (index >= cipherData.length) {
                        // The result is the first resultSize chars of the buffer, and any chars
                        // beyond that length are dropped.
                        outHolder[0] = new String(chars, 0, resultSize);
                        return;
                    }
                    int blockStep = innerStep + 55;
                    innerCount = blockStep % 128;
                    // Each block is two ints, split into four 16-bit chars and joined again. For
                    // word 0x12345678, c0 is 0x1234, c1 is 0x5678 and left is 0x12345678 again.
                    // Because chars are unsigned, a negative word such as 0xFFFF0001 also comes
                    // back unchanged.
                    int word = cipherData[index];
                    char c0 = blkBuf[0] = (char) (word >> 16);
                    char c1 = blkBuf[1] = (char) word;
                    char c2 = blkBuf[2] = (char) (cipherData[index + 1] >> 16);
                    // Only the local index moves; cipherBlock.index still points at the start of
                    // the block and gives the output position below.
                    index++;
                    char c3 = blkBuf[3] = (char) cipherData[index];
                    cipherBlock.left = (c0 << 16) + c1;
                    cipherBlock.right = (c2 << 16) + c3;
                    // reverseKeys is applied to tmp here, before the rounds, and once more after
                    // the whitening step, so tmp is transformed twice for each block.
                    BlockState.reverseKeys(tmp);
                    for (int j = 0; j < 16; j++) {
                        int roundStep = innerCount + 53;
                        innerStep = roundStep % 128;
                        // Each of the 16 rounds XORs left with tmp[j] and feeds it to
                        // BlockState.feistel. The reflected four-argument method then builds the
                        // new half from the block state and that value, and the halves swap.
                        int rot = BlockState.feistel(cipherBlock.left ^= tmp[j]);
                        int mixed;
                        try {
                            Object[] args = new Object[4];
                            args[3] = cipherBlock;
                            args[2] = cipherBlock;
                            args[1] = rot;
                            args[0] = cipherBlock;
                            Map cache = ReflectionCache.methods;
                            Object obj = cache.get(-525720768);
                            if (obj == null) {
                                Class c = (Class) ReflectionCache.loadClass(51
                                        - (ViewConfiguration.getKeyRepeatDelay() >> 16),
                                        (char) (Drawable.resolveOpacity(0, 0) + 9557),
                                        TextUtils.getTrimmedLength("") + 3031);
                                byte keyLen = (byte) keyBytes.length;
                                Object[] invoke = new Object[1];
                                decodeString((byte) 0, keyLen, (byte) (keyLen - 4), invoke);
                                obj = c.getMethod((String) invoke[0], Object.class, int.class, Object.class, Object.class);
                                cache.put(-525720768, obj);
                            }
                            mixed = (Integer) ((Method) obj).invoke(null, args);
                        } catch (Throwable e) {
                            errHolder = e;
                            break loop;
                        }
                        cipherBlock.left = cipherBlock.right;
                        cipherBlock.right = mixed;
                    }
                    int l = cipherBlock.left;
                    int r = cipherBlock.right;
                    // After the last round the halves are swapped back and whitened with tmp[16]
                    // and tmp[17]; the new halves are then split into four chars for output.
                    int newRight = l ^ tmp[16];
                    cipherBlock.right = newRight;
                    int newLeft = r ^ tmp[17];
                    cipherBlock.left = newLeft;
                    blkBuf[0] = (char) (newLeft >>> 16);
                    blkBuf[1] = (char) newLeft;
                    blkBuf[2] = (char) (newRight >>> 16);
                    blkBuf[3] = (char) newRight;
                    BlockState.reverseKeys(tmp);
                    int base = cipherBlock.index;
                    // base is the int index of the block, so its two ints fill chars 2*base to
                    // 2*base+3, which is why chars holds twice as many entries as cipherData.
                    chars[base * 2] = blkBuf[0];
                    chars[base * 2 + 1] = blkBuf[1];
                    chars[base * 2 + 2] = blkBuf[2];
                    chars[base * 2 + 3] = blkBuf[3];
                    // The reflected call advances cipherBlock.index to the next block.
                    try {
                        Object[] args3 = new Object[2];
                        args3[1] = cipherBlock;
                        args3[0] = cipherBlock;
                        Map m2 = ReflectionCache.methods;
                        Object innerObj = m2.get(-1688645334);
                        if (innerObj == null) {
                            int typeId = 52 - View.MeasureSpec.getSize(0);
                            char innerChar = (char) (31654 - ExpandableListView.getPackedPositionGroup(0L));
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class clsOuter = (Class) ReflectionCache.loadClass(typeId, innerChar,
                                    2114 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                            byte bA = (byte) 0;
                            byte bB = (byte) (bA + 1);
                            Object[] outArr = new Object[1];
                            decodeString(bA, bB, (byte) (bB - 1), outArr);
                            innerObj = clsOuter.getMethod((String) outArr[0], Object.class, Object.class);
                            m2.put(-1688645334, innerObj);
                        }
                        ((Method) innerObj).invoke(null, args3);
                    } catch (Throwable e2) {
                        errHolder = e2;
                        break;
                    }
                }
            }
            // Reached only through a break, after errHolder has been set. A throwable with a
            // cause, such as the InvocationTargetException from Method.invoke, is replaced by that
            // cause.
            Throwable cause = errHolder.getCause();
            if (cause != null) {
                throw cause;
            }
            throw errHolder;
        } catch (Throwable undeclared) {
            // The outer catch also takes the cause thrown above and passes it through rethrow, so
            // checked exceptions leave this method without a throws clause.
            throw rethrow(undeclared);
        }
    }

    static void initStatics() {
        byte[] arr = new byte[0];
        keyBytes = arr;
        stateSeed = 0x89;
    }

    static void initState() {
        int[] empty = new int[0];
        roundKeys = empty;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
