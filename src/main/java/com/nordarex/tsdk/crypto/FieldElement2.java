/*
 * Holds a value in the range 0 to MODULUS - 1 as an int limb array and implements the
 * AsnPublicKey.Base arithmetic on it. Most operations allocate a fresh output array through the
 * Dispatcher2 call with argument 12, pass the operands and that array to Cipher3.fill under a
 * fixed selector pair, and wrap the output in a new instance. add, negate and invert go through
 * dispatch, whose computed opCode picks the branch. The static counters flagA/flagB and
 * flagIndex/flagStep are shared by all instances. MODULUS is built at class load from text
 * produced by decodeString, which reaches helper methods by reflection and caches them in
 * DynamicLoader.methodCache.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

/**
 * Every operation passes this.limbs as an input and returns a new FieldElement2 around a newly
 * allocated output array; the one exception is sqrt, which can return this.
 */
public final class FieldElement2
    extends AsnPublicKey.Base
{
    /**
     * Assigned once, in the static initializer, from decoded bytes. It is the exclusive upper
     * bound checked by the BigInteger constructor, hashCode mixes in its hash, and getFieldSize
     * returns its bit length.
     */
    public static final BigInteger MODULUS;
    /**
     * The counters start at 0 and 1. Every write to flagA adds an odd constant to flagB, and every
     * write to flagB adds an odd constant to flagA, both reduced mod 128. So flagA stays even and
     * flagB stays odd, and each parity test on them below always takes the same branch.
     */
    private static int flagA;
    private static int flagB;
    /**
     * These follow the same rule inside decodeString: flagIndex starts at 0 and is always written
     * as flagStep plus an odd number, and flagStep starts at 1 and is always written as flagIndex
     * plus an odd number. So flagIndex stays even and flagStep stays odd.
     */
    private static int flagIndex;
    private static int flagStep;
    /**
     * Delta table read by unpackString, set by initStringKey before any string is unpacked.
     */
    private static byte[] stringKey;
    private static int stringOffset;
    /**
     * charKey is mapped through the reflective helper to give the grid width, and keyChars holds
     * the grid cells, mapped the same way, that decodeString indexes as row * gridWidth + column.
     */
    private static char charKey;
    private static char[] keyChars;
    /**
     * The constructor keeps the exact array it is given, so an array passed in must not be reused
     * by the caller afterwards.
     */
    protected int[] limbs;

    /**
     * add, negate and invert call this with their own operation/selector pairs and the receiver's
     * identity hash as seed. The seed has no effect on the branch chosen.
     */
    public static Object dispatch(final Object[] args, final int operation, final int selector, final int seed) {
        final int notSelector = ~selector;
        // Checked one bit at a time, every input combination gives operation bit + selector bit,
        // so opCode equals operation + selector and the seed cancels out. For invert, 34412474 +
        // (-34412472) = 2; for add, -1403820093 + 1403820094 = 1; for negate the pair sums to 0.
        final int opCode = operation * -103 + selector * -103 + (~(~operation | notSelector) | ~(notSelector | seed)) * 104 + ~(selector | (~seed | operation)) * -104 + (operation | seed) * 104;
        Object value;
        // opCode 1 sends args[0] and args[1] to makeSquare; 2 runs the single-operand fill with
        // selector -2057649612; any other value runs the single-operand fill with selector
        // 1324014455.
        if (opCode != 1) {
            if (opCode != 2) {
                // Reached by negate (opCode 0). It allocates a fresh array and fills it from the
                // element's limbs.
                final FieldElement2 element = (FieldElement2)args[0];
                final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
                Cipher3.fill(new Object[] { element.limbs, result }, 1324014455, -1324014441, (int)System.currentTimeMillis());
                value = new FieldElement2(result);
                // flagB is odd, so the sum is even; flagA stays even and the parity value is never
                // used.
                final int counter = FieldElement2.flagB + 7;
                FieldElement2.flagA = counter % 128;
                final int parity = counter % 2;
            }
            else {
                // Reached by invert (opCode 2). divide applies this same selector pair to its
                // divisor.
                final FieldElement2 element = (FieldElement2)args[0];
                final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
                Cipher3.fill(new Object[] { element.limbs, result }, -2057649612, 2057649622, (int)System.currentTimeMillis());
                value = new FieldElement2(result);
                final int counter = FieldElement2.flagB + 81;
                FieldElement2.flagA = counter % 128;
                final int parity = counter % 2;
            }
        }
        else {
            value = makeSquare(args);
        }
        return value;
    }

    /**
     * Decodes an obfuscated string of {@code length} characters into {@code result[0]},
     * translating character pairs through the key grid and removing the XOR mask.
     */
    private static void decodeString(final byte key, final String input, final int length, final Object[] result) {
        try {
            Object source;
            // A null input leaves encoded null. It then fails with NullPointerException at the
            // first encoded read, which the outer catch rethrows; a length of 0 never reads
            // encoded and gives an empty string.
            if (input != null) {
                final int counter = FieldElement2.flagStep + 1;
                FieldElement2.flagIndex = counter % 128;
                final int parity = counter % 2;
                source = input.toCharArray();
            }
            else {
                source = input;
            }
            final char[] encoded = (char[])source;
            // Carries the pair index, the two characters of the current pair, and the rows and
            // columns the helper calls work with. The same object is passed many times in one
            // argument array.
            final DecodeState decodeState = new DecodeState();
            char[] keys = FieldElement2.keyChars;
            Throwable failure;
            // Any reflective failure sets failure and leaves this block, which skips the return at
            // 255 and runs the unwrapping at 257.
            decoding: {
                if (keys != null) {
                    final int keyCount = keys.length;
                    final char[] mappedKeys = new char[keyCount];
                    final int counter = FieldElement2.flagStep + 39;
                    FieldElement2.flagIndex = counter % 128;
                    final int parity = counter % 2;
                    // Each grid character goes through the cached helper into a new array, and
                    // only the local keys is replaced, so keyChars itself is not changed. An empty
                    // keyChars gives an empty grid.
                    for (int i = 0; i < keyCount; ++i) {
                        final char keyChar = keys[i];
                        char mapped;
                        try {
                            final Object[] callArgs = { (int)keyChar };
                            // The first call loads the class and looks up the method, then stores
                            // it under the key -2089971396; later calls, including the gridWidth
                            // lookup below, use the cached Method.
                            final Map methodCache = DynamicLoader.methodCache;
                            Object method = methodCache.get(-2089971396);
                            if (method == null) {
                                // getPackedPositionGroup(0L) is 0, Color.rgb(0, 0, 0) is
                                // 0xFF000000 so the char argument is 58892, and indexOf on an
                                // empty string is -1. That gives the triple (38, 58892, 2037).
                                final Class loaded = (Class)DynamicLoader.loadClass(38 - ExpandableListView.getPackedPositionGroup(0L), (char)(-16718324 - Color.rgb(0, 0, 0)), TextUtils.indexOf("", '0', 0) + 2038);
                                final byte nameSeed = (byte)0;
                                final byte nameValue = (byte)(nameSeed + 2);
                                final Object[] nameHolder = new Object[1];
                                // lengthSeed 0 makes unpackString build a one-byte result, so it
                                // returns before reading stringKey.
                                unpackString(nameSeed, nameValue, (byte)(nameValue - 2), nameHolder);
                                method = loaded.getMethod((String)nameHolder[0], int.class);
                                methodCache.put(-2089971396, method);
                            }
                            // The receiver is null, so the looked-up method is called as a static
                            // method; its Character result is unboxed into the mapped key.
                            mapped = (Character)((Method)method).invoke(null, callArgs);
                        }
                        catch (Throwable t) {
                            failure = t;
                            break decoding;
                        }
                        mappedKeys[i] = mapped;
                    }
                    keys = mappedKeys;
                }
                // The mapped charKey becomes gridWidth, the row length used in every row *
                // gridWidth + column index below.
                final char gridChar = FieldElement2.charKey;
                char gridWidth;
                try {
                    final Object[] callArgs = { (int)gridChar };
                    final Map methodCache = DynamicLoader.methodCache;
                    Object method = methodCache.get(-2089971396);
                    if (method == null) {
                        final int classId = 38 - ExpandableListView.getPackedPositionGroup(0L);
                        final char classKey = (char)(58892 - (android.os.Process.myTid() >> 22));
                        final float scrollFriction = ViewConfiguration.getScrollFriction();
                        final Class loaded = (Class)DynamicLoader.loadClass(classId, classKey, ((scrollFriction > 0.0f) ? 1 : ((scrollFriction == 0.0f) ? 0 : -1)) + 2036);
                        final byte nameSeed = (byte)0;
                        final byte nameValue = (byte)(nameSeed + 2);
                        final Object[] nameHolder = new Object[1];
                        unpackString(nameSeed, nameValue, (byte)(nameValue - 2), nameHolder);
                        method = loaded.getMethod((String)nameHolder[0], int.class);
                        methodCache.put(-2089971396, method);
                    }
                    gridWidth = (Character)((Method)method).invoke(null, callArgs);
                }
                catch (Throwable t) {
                    failure = t;
                    break decoding;
                }
                // With an odd length the last character has no partner and is only shifted by key.
                // For example, with length 5 the pairs are (0,1) and (2,3), and index 4 is handled
                // here.
                final char[] decoded = new char[length];
                int pairLimit;
                if (length % 2 != 0) {
                    pairLimit = length - 1;
                    decoded[pairLimit] = (char)(encoded[pairLimit] - key);
                }
                else {
                    pairLimit = length;
                }
                // A length of 0 or 1 gives a pairLimit of at most 1, so the pair loop is skipped.
                if (pairLimit > 1) {
                    decodeState.index = 0;
                    while (true) {
                        int index = decodeState.index;
                        if (index >= pairLimit) {
                            break;
                        }
                        // flagIndex is even, so counter is odd, and the test always compares
                        // encoded[index] with encoded[index + 1]; the index % 0 alternative never
                        // runs.
                        final int counter = FieldElement2.flagIndex + 99;
                        FieldElement2.flagStep = counter % 128;
                        if ((counter % 2 == 0)
                                ? (decodeState.charA = encoded[index]) == (decodeState.charB = encoded[index % 0])
                                : (decodeState.charA = encoded[index]) == (decodeState.charB = encoded[index + 1])) {
                            // equal characters in a pair are only shifted by the key
                            decoded[index] = (char)(decodeState.charA - key);
                            // Only the local copy moves forward here; decodeState.index advances
                            // by 2 at 248 for every pair.
                            index++;
                            decoded[index] = (char)(decodeState.charB - key);
                        }
                        else {
                            // For an unequal pair the first helper receives decodeState and
                            // gridWidth, and its integer result is compared with
                            // decodeState.valueA to pick a case.
                            Map methodCache;
                            int columnLookup;
                            try {
                                final Object[] callArgs = { decodeState, decodeState, (int)gridWidth, decodeState, decodeState, (int)gridWidth, decodeState, decodeState, (int)gridWidth, decodeState, decodeState, (int)gridWidth, decodeState };
                                methodCache = DynamicLoader.methodCache;
                                Object method = methodCache.get(-2029485309);
                                if (method == null) {
                                    final int classId = View.MeasureSpec.getMode(0) + 48;
                                    final char classKey = (char)(ViewConfiguration.getScrollBarFadeDuration() >> 16);
                                    final float maxVolume = AudioTrack.getMaxVolume();
                                    final Class loaded = (Class)DynamicLoader.loadClass(classId, classKey, 2729 - ((maxVolume > 0.0f) ? 1 : ((maxVolume == 0.0f) ? 0 : -1)));
                                    final byte nameSeed = (byte)0;
                                    final byte nameValue = (byte)(nameSeed + 1);
                                    final Object[] nameHolder = new Object[1];
                                    unpackString(nameSeed, nameValue, (byte)(nameValue - 1), nameHolder);
                                    final String methodName = (String)nameHolder[0];
                                    final Class<Integer> intType = int.class;
                                    final Class[] parameterTypes = { Object.class, Object.class, intType, Object.class, Object.class, intType, Object.class, Object.class, intType, Object.class, Object.class, intType, Object.class };
                                    method = loaded.getMethod(methodName, parameterTypes);
                                    methodCache.put(-2029485309, method);
                                }
                                columnLookup = (Integer)((Method)method).invoke(null, callArgs);
                            }
                            catch (Throwable t) {
                                failure = t;
                                break decoding;
                            }
                            // From here on, rowA, rowB, colA and valueA are read from decodeState
                            // after the helper has run.
                            final int secondColumn = decodeState.valueA;
                            if (columnLookup != secondColumn) {
                                final int firstRow = decodeState.rowA;
                                final int secondRow = decodeState.rowB;
                                if (firstRow != secondRow) {
                                    // different rows: swap the columns
                                    final int secondPosition = secondRow * gridWidth + decodeState.colA;
                                    final int position = decodeState.index;
                                    decoded[position] = keys[firstRow * gridWidth + secondColumn];
                                    decoded[position + 1] = keys[secondPosition];
                                }
                                else {
                                    // same row: step both columns back by one
                                    final int shiftCounter = FieldElement2.flagIndex + 35;
                                    FieldElement2.flagStep = shiftCounter % 128;
                                    final int shiftParity = shiftCounter % 2;
                                    // Adding gridWidth before subtracting 1 keeps the value
                                    // non-negative. With width 5, column 0 wraps to (0+5-1)%5 = 4.
                                    // The new columns are written back into decodeState.
                                    final int firstColumn = decodeState.colA = (decodeState.colA + gridWidth - 1) % gridWidth;
                                    final int shiftedSecond = decodeState.valueA = (secondColumn + gridWidth - 1) % gridWidth;
                                    final int position = decodeState.index;
                                    decoded[position] = keys[firstRow * gridWidth + firstColumn];
                                    decoded[position + 1] = keys[secondRow * gridWidth + shiftedSecond];
                                }
                            }
                            else {
                                // flagIndex is even, so flagStep becomes odd again; the parity
                                // value is never used.
                                final int lookupCounter = FieldElement2.flagIndex + 49;
                                FieldElement2.flagStep = lookupCounter % 128;
                                final int lookupParity = lookupCounter % 2;
                                int firstPosition;
                                try {
                                    // This second helper returns the first character's grid
                                    // position directly, and the second position is built from
                                    // rowB and valueA.
                                    final Object[] callArgs = { decodeState, decodeState, (int)gridWidth, (int)gridWidth, decodeState, decodeState, (int)gridWidth, (int)gridWidth, decodeState, (int)gridWidth, decodeState };
                                    Object method = methodCache.get(1124461150);
                                    if (method == null) {
                                        final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                        final Class loaded = (Class)DynamicLoader.loadClass(54 - ((elapsedRealtimeNanos < 0L) ? -1 : ((elapsedRealtimeNanos == 0L) ? 0 : 1)), (char)(ViewConfiguration.getTouchSlop() >> 8), (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1053);
                                        final byte nameSeed = (byte)0;
                                        final byte nameValue = nameSeed;
                                        final Object[] nameHolder = new Object[1];
                                        unpackString(nameSeed, nameValue, nameValue, nameHolder);
                                        final String methodName = (String)nameHolder[0];
                                        final Class<Integer> intType = int.class;
                                        final Class[] parameterTypes = { Object.class, Object.class, intType, intType, Object.class, Object.class, intType, intType, Object.class, intType, Object.class };
                                        method = loaded.getMethod(methodName, parameterTypes);
                                        methodCache.put(1124461150, method);
                                    }
                                    firstPosition = (Integer)((Method)method).invoke(null, callArgs);
                                }
                                catch (Throwable t) {
                                    failure = t;
                                    break decoding;
                                }
                                final int secondPosition = decodeState.rowB * gridWidth + decodeState.valueA;
                                final int position = decodeState.index;
                                decoded[position] = keys[firstPosition];
                                decoded[position + 1] = keys[secondPosition];
                            }
                        }
                        decodeState.index += 2;
                    }
                }
                // The mask is applied to every output character, including the lone odd character
                // and equal-pair characters, after the grid step.
                for (int i = 0; i < length; i++) {
                    decoded[i] ^= 0x359A;
                }
                // The string is returned through result[0] because the method itself returns void.
                result[0] = new String(decoded);
                return;
            }
            // Reflective calls wrap a helper's exception in another exception, so its cause is
            // thrown when present. This lets callers see the helper's own exception.
            final Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable thrown) {
            // rethrow lets checked throwables pass through this method, which has no throws
            // clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Reached through dispatch when opCode is 1, which is what add produces. The second operand is
     * cast to FieldElement2, so any other AsnPublicKey type fails with ClassCastException before
     * any work is done.
     */
    private static Object makeSquare(final Object[] args) {
        final FieldElement2 element = (FieldElement2)args[0];
        final AsnPublicKey other = (AsnPublicKey)args[1];
        final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        // Both operands' limbs and a fresh output array go into one three-array fill.
        Cipher3.fill(new Object[] { element.limbs, ((FieldElement2)other).limbs, result }, -438098529, 438098547, (int)System.currentTimeMillis());
        final FieldElement2 product = new FieldElement2(result);
        // flagA is even, so counter is odd and the division trap below is never reached.
        final int counter = FieldElement2.flagA + 67;
        FieldElement2.flagB = counter % 128;
        if (counter % 2 == 0) {
            try {
                final int trap = 79 / 0;
                return product;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        return product;
    }

    /**
     * Builds lengthSeed * 3 + 1 bytes as a running sum. The first byte is valueSeed * 2 + 112, and
     * each later byte adds stringKey[position], starting at position 4 - indexSeed * 3. For
     * example, lengthSeed 1 gives four bytes: v, v+k[p], v+k[p]+k[p+1], v+k[p]+k[p+1]+k[p+2].
     */
    private static void unpackString(final int indexSeed, final byte valueSeed, final short lengthSeed, final Object[] result) {
        final byte[] key = FieldElement2.stringKey;
        final int size = lengthSeed * 3 + 1;
        int position = 4 - indexSeed * 3;
        int value = valueSeed * 2 + 112;
        final byte[] bytes = new byte[size];
        int written = -1;
        final int last = size - 1;
        if (key == null) {
            final int previous = position;
            position++;
            value = previous + last;
            written = -1;
        }
        while (true) {
            written++;
            bytes[written] = (byte)value;
            if (written == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte to one
                // char in the range 0 to 255.
                result[0] = new String(bytes, 0);
                return;
            }
            final byte delta = key[position];
            position++;
            value += delta;
        }
    }

    static {
        // initStringKey must run before any decodeString call because unpackString reads
        // stringKey. The flags are then set, and initKeys must run before decodeString reads
        // keyChars and charKey.
        initStringKey();
        final int zero = 0;
        flagIndex = 0;
        flagStep = 1;
        flagA = 0;
        flagB = 1;
        initKeys();
        // The maximum fling velocity shifted right by 16 is 0, giving key 55; makeMeasureSpec(0,
        // 0) is 0, giving length 96.
        final byte key = (byte)((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 55);
        final int length = 96 - View.MeasureSpec.makeMeasureSpec(0, 0);
        final Object[] holder = new Object[1];
        decodeString(key, "", length, holder);
        // BigInteger(1, bytes) reads the bytes as an unsigned magnitude, so a leading byte of 0x80
        // or more cannot make MODULUS negative.
        final byte[] modulusBytes = Codec.decode(((String)holder[0]).intern());
        MODULUS = new BigInteger(1, modulusBytes);
        // flagA is 0 here, so counter is 47, which is odd; the throw is skipped and flagB becomes
        // 47.
        final int counter = flagA + 47;
        flagB = counter % 128;
        if ((counter % 2 == 0 ? 1 : zero) != 0) {
            try {
                throw null;
            }
            catch (Throwable t) {
                throw t;
            }
        }
    }

    /**
     * Sets the grid inputs decodeString reads; this must happen before the static initializer
     * decodes MODULUS.
     */
    static void initKeys() {
        charKey = '\u59cf';
        keyChars = new char[] {};
    }

    @Override
    public final int hashCode() {
        final int counter = FieldElement2.flagA + 115;
        FieldElement2.flagB = counter % 128;
        final int parity = counter % 2;
        // Because MODULUS is the same for every instance, only ArrayHashes.hash over the 12 limbs
        // separates elements. nextCounter is flagA + 1, which is odd, so the hash is always
        // returned.
        final int hash = FieldElement2.MODULUS.hashCode() ^ ArrayHashes.hash(this.limbs, 12);
        final int nextCounter = FieldElement2.flagA + 1;
        FieldElement2.flagB = nextCounter % 128;
        if (nextCounter % 2 != 0) {
            return hash;
        }
        try {
            throw null;
        }
        catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public final boolean equals(final Object o) {
        // flagA is even, so counter is odd and the comparison branch always runs; the throw at 393
        // is never reached.
        final int counter = FieldElement2.flagA + 69;
        FieldElement2.flagB = counter % 128;
        if (counter % 2 != 0) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof FieldElement2)) {
                return false;
            }
            final FieldElement2 fieldElement2 = (FieldElement2)o;
            final int[] limbs = this.limbs;
            final int[] limbs2 = fieldElement2.limbs;
            // The equality call gets the limb count and both arrays. flagB + 61 is even, so its
            // result is returned as is.
            final boolean equals = (Boolean)Dispatcher2.dispatch(new Object[] { 12, limbs, limbs2 }, -1353633279, 1353633313, 12);
            final int nextCounter = FieldElement2.flagB + 61;
            FieldElement2.flagA = nextCounter % 128;
            if (nextCounter % 2 == 0) {
                return equals;
            }
            try {
                throw null;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        try {
            throw null;
        }
        catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public final AsnPublicKey sqrt() {
        // The early exit uses the selector pairs that isZero and isOne use; when either call is
        // true the element returns itself.
        final int counter = FieldElement2.flagB + 53;
        FieldElement2.flagA = counter % 128;
        final int parity = counter % 2;
        final int[] limbs = this.limbs;
        if ((Boolean)Dispatcher2.dispatch(new Object[] { 12, limbs }, -1867411362, 1867411371, 12)
                || (Boolean)Dispatcher2.dispatch(new Object[] { 12, limbs }, -1519002500, 1519002533, 12)) {
            final int nextCounter = FieldElement2.flagB + 61;
            FieldElement2.flagA = nextCounter % 128;
            if (nextCounter % 2 == 0) {
                return this;
            }
            try {
                throw null;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        // One 24-int scratch array is shared by every step, along with a 12-limb result and three
        // temporaries t1, t2, t3.
        final int[] product = (int[])Dispatcher2.dispatch(new Object[] { 24 }, -1585746473, 1585746509, 24);
        final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        final int[] t1 = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        final int[] t2 = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        final int[] t3 = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        // The chain uses three step kinds: selector -1448520145 with (input, output, scratch);
        // 2130552993 with (a, b, output, scratch); and -1439537904 with (input, n, output,
        // scratch). The third kind passes n both in the array and as the last argument.
        Cipher3.fill(new Object[] { limbs, result, product }, -1448520145, 1448520160, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { result, limbs, result, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        // The n values in this chain are, in order: 2, 5, 5, 15, 2, 28, 60, 120, 15, 33, 64, 30.
        Cipher3.fill(new Object[] { result, 2, t1, product }, -1439537904, 1439537915, 2);
        Cipher3.fill(new Object[] { t1, result, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, t1, product }, -1448520145, 1448520160, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, limbs, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, 5, t2, product }, -1439537904, 1439537915, 5);
        Cipher3.fill(new Object[] { t2, t1, t2, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t2, 5, t3, product }, -1439537904, 1439537915, 5);
        Cipher3.fill(new Object[] { t3, t1, t3, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t3, 15, t1, product }, -1439537904, 1439537915, 15);
        Cipher3.fill(new Object[] { t1, t3, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, 2, t2, product }, -1439537904, 1439537915, 2);
        Cipher3.fill(new Object[] { result, t2, result, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t2, 28, t2, product }, -1439537904, 1439537915, 28);
        Cipher3.fill(new Object[] { t1, t2, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, 60, t2, product }, -1439537904, 1439537915, 60);
        Cipher3.fill(new Object[] { t2, t1, t2, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t2, 120, t1, product }, -1439537904, 1439537915, 120);
        Cipher3.fill(new Object[] { t1, t2, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, 15, t1, product }, -1439537904, 1439537915, 15);
        Cipher3.fill(new Object[] { t1, t3, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, 33, t1, product }, -1439537904, 1439537915, 33);
        Cipher3.fill(new Object[] { t1, result, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, 64, t1, product }, -1439537904, 1439537915, 64);
        Cipher3.fill(new Object[] { t1, limbs, t1, product }, 2130552993, -2130552986, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { t1, 30, result, product }, -1439537904, 1439537915, 30);
        Cipher3.fill(new Object[] { result, t1, product }, -1448520145, 1448520160, (int)System.currentTimeMillis());
        // The candidate is returned only when t1 equals the input limbs under the equals selector;
        // otherwise the method returns null, so callers must check for null.
        if ((Boolean)Dispatcher2.dispatch(new Object[] { 12, limbs, t1 }, -1353633279, 1353633313, 12)) {
            return new FieldElement2(result);
        }
        return null;
    }

    @Override
    public final AsnPublicKey invert() {
        // operation + selector = 2, which selects dispatch's second branch.
        return (AsnPublicKey)dispatch(new Object[] { this }, 34412474, -34412472, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey square() {
        // This uses its own selector, 1987579258, which none of the sqrt steps use. flagB + 33 is
        // even, so the element is always returned.
        final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        Cipher3.fill(new Object[] { this.limbs, result }, 1987579258, -1987579255, (int)System.currentTimeMillis());
        final FieldElement2 fieldElement2 = new FieldElement2(result);
        final int counter = FieldElement2.flagB + 33;
        FieldElement2.flagA = counter % 128;
        if (counter % 2 == 0) {
            return fieldElement2;
        }
        try {
            throw null;
        }
        catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public final AsnPublicKey negate() {
        // The pair sums to 0, which selects dispatch's first branch.
        return (AsnPublicKey)dispatch(new Object[] { this }, -491262551, 491262551, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey divide(final AsnPublicKey asnPublicKey) {
        // The divisor first goes through the single-operand step that invert reaches. That output
        // is then combined with this.limbs under multiply's selector, with result used as both
        // input and output.
        final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        Cipher3.fill(new Object[] { ((FieldElement2)asnPublicKey).limbs, result }, -2057649612, 2057649622, (int)System.currentTimeMillis());
        Cipher3.fill(new Object[] { result, this.limbs, result }, -1687972677, 1687972685, (int)System.currentTimeMillis());
        final FieldElement2 fieldElement2 = new FieldElement2(result);
        final int counter = FieldElement2.flagB + 99;
        FieldElement2.flagA = counter % 128;
        final int parity = counter % 2;
        return fieldElement2;
    }

    @Override
    public final AsnPublicKey multiply(final AsnPublicKey asnPublicKey) {
        final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        // Both operands' limbs and a fresh output array go to one fill. The argument must be a
        // FieldElement2.
        Cipher3.fill(new Object[] { this.limbs, ((FieldElement2)asnPublicKey).limbs, result }, -1687972677, 1687972685, (int)System.currentTimeMillis());
        final FieldElement2 fieldElement2 = new FieldElement2(result);
        final int counter = FieldElement2.flagA + 19;
        FieldElement2.flagB = counter % 128;
        final int parity = counter % 2;
        return fieldElement2;
    }

    @Override
    public final AsnPublicKey subtract(final AsnPublicKey asnPublicKey) {
        final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        // flagA + 79 is odd, so the element is always returned and the throw below is never
        // reached.
        Cipher3.fill(new Object[] { this.limbs, ((FieldElement2)asnPublicKey).limbs, result }, 727174422, -727174416, (int)System.currentTimeMillis());
        final FieldElement2 fieldElement2 = new FieldElement2(result);
        final int counter = FieldElement2.flagA + 79;
        FieldElement2.flagB = counter % 128;
        if (counter % 2 != 0) {
            return fieldElement2;
        }
        try {
            throw null;
        }
        catch (Throwable t) {
            throw t;
        }
    }

    @Override
    public final AsnPublicKey addOne() {
        final int[] result = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
        // A single-operand fill into a fresh array. flagA + 115 is odd, so the division trap never
        // runs.
        Cipher3.fill(new Object[] { this.limbs, result }, -1749583382, 1749583394, (int)System.currentTimeMillis());
        final FieldElement2 fieldElement2 = new FieldElement2(result);
        final int counter = FieldElement2.flagA + 115;
        FieldElement2.flagB = counter % 128;
        if (counter % 2 == 0) {
            try {
                final int trap = 11 / 0;
                return fieldElement2;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        return fieldElement2;
    }

    @Override
    public final AsnPublicKey add(final AsnPublicKey asnPublicKey) {
        // The pair sums to 1, which sends this and the argument to makeSquare.
        return (AsnPublicKey)dispatch(new Object[] { this, asnPublicKey }, -1403820093, 1403820094, System.identityHashCode(this));
    }

    @Override
    public final int getFieldSize() {
        // flagA + 125 is odd, so the first branch always supplies MODULUS.bitLength().
        final int counter = FieldElement2.flagA + 125;
        FieldElement2.flagB = counter % 128;
        int bitLength;
        if (counter % 2 != 0) {
            bitLength = FieldElement2.MODULUS.bitLength();
        }
        else {
            bitLength = FieldElement2.MODULUS.bitLength();
            try {
                final int trap = 52 / 0;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        return bitLength;
    }

    @Override
    public final BigInteger toBigInteger() {
        // flagB + 59 is even, so the call always gets 12 and the limbs; the branch that passes 123
        // never runs.
        final int counter = FieldElement2.flagB + 59;
        FieldElement2.flagA = counter % 128;
        Object compute;
        if (counter % 2 != 0) {
            compute = Dispatcher2.dispatch(new Object[] { 123, this.limbs }, 1399692685, -1399692640, 123);
        }
        else {
            compute = Dispatcher2.dispatch(new Object[] { 12, this.limbs }, 1399692685, -1399692640, 12);
        }
        final BigInteger bigInteger = (BigInteger)compute;
        final int nextCounter = FieldElement2.flagB + 57;
        FieldElement2.flagA = nextCounter % 128;
        final int parity = nextCounter % 2;
        return bigInteger;
    }

    @Override
    public final boolean testBitZero() {
        // Both parity sums from odd flagB are even, so the method returns true exactly when this
        // call on the limbs yields 1, and never throws.
        if ((int)Dispatcher2.dispatch(new Object[] { this.limbs }, -1549720553, 1549720582, (int)System.currentTimeMillis()) != 1) {
            final int counter = FieldElement2.flagB + 95;
            FieldElement2.flagA = counter % 128;
            if (counter % 2 == 0) {
                return false;
            }
            try {
                throw null;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        final int counter = FieldElement2.flagB + 107;
        FieldElement2.flagA = counter % 128;
        return counter % 2 == 0;
    }

    @Override
    public final boolean isOne() {
        // flagB + 1 is even, so the division trap is skipped and b is returned.
        final int counter = FieldElement2.flagB + 13;
        FieldElement2.flagA = counter % 128;
        final int parity = counter % 2;
        final boolean b = (boolean)Dispatcher2.dispatch(new Object[] { 12, this.limbs }, -1519002500, 1519002533, 12);
        final int nextCounter = FieldElement2.flagB + 1;
        FieldElement2.flagA = nextCounter % 128;
        if (nextCounter % 2 != 0) {
            try {
                final int trap = 52 / 0;
                return b;
            }
            catch (Throwable t) {
                throw t;
            }
        }
        return b;
    }

    @Override
    public final boolean isZero() {
        // flagB + 101 is even, so the call always receives 12; the branch that passes 105 never
        // runs.
        final int counter = FieldElement2.flagB + 101;
        FieldElement2.flagA = counter % 128;
        Object compute;
        if (counter % 2 == 0) {
            compute = Dispatcher2.dispatch(new Object[] { 12, this.limbs }, -1867411362, 1867411371, 12);
        }
        else {
            compute = Dispatcher2.dispatch(new Object[] { 105, this.limbs }, -1867411362, 1867411371, 105);
        }
        return (boolean)compute;
    }

    /**
     * Stores the given array by reference; every caller in this class passes a newly allocated
     * array.
     */
    protected FieldElement2(final int[] limbs) {
        this.limbs = limbs;
    }

    public FieldElement2() {
        // Gets a fresh limb array from the same allocation call the arithmetic methods use.
        this.limbs = (int[])Dispatcher2.dispatch(new Object[] { 12 }, -1585746473, 1585746509, 12);
    }

    public FieldElement2(final BigInteger value) {
        // Only values from 0 up to, but not including, MODULUS are accepted. A null, a negative
        // value, or one equal to MODULUS (compareTo returns 0) falls through to the exception.
        if (value != null && value.signum() >= 0 && value.compareTo(FieldElement2.MODULUS) < 0) {
            this.limbs = (int[])Cipher3.fill(new Object[] { value }, 1896237327, -1896237318, (int)System.currentTimeMillis());
            return;
        }
        // getMirror('0') returns '0' because the digit has no mirror, so key is 131 - 48 = 83; the
        // maximum volume is positive, so length is 41. The decoded message becomes the
        // IllegalArgumentException text.
        final byte key = (byte)(131 - AndroidCharacter.getMirror('0'));
        final float maxVolume = AudioTrack.getMaxVolume();
        final int length = 42 - ((maxVolume > 0.0f) ? 1 : ((maxVolume == 0.0f) ? 0 : -1));
        final Object[] holder = new Object[1];
        decodeString(key, "", length, holder);
        throw new IllegalArgumentException(((String)holder[0]).intern());
    }

    /**
     * Called first in the static initializer so that unpackString has its delta table.
     */
    static void initStringKey() {
        stringKey = new byte[] {};
        stringOffset = 102;
    }

    /**
     * At the call site T is inferred as an unchecked exception type and the cast is erased, so any
     * Throwable is thrown unchanged. The RuntimeException return type lets callers write throw
     * rethrow(x), although the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T)thrown;
    }
}
