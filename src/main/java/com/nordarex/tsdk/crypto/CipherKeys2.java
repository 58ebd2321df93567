/*
 * Builds an elliptic-curve context whose constructor passes 113, 9, 0, 0 to Context2.Base. It
 * rebuilds coefficients A and B and the group order from three encoded strings, and sets cofactor
 * 2 and coordinate system 6. Field elements are Gf2113Element values wrapped from BigIntegers, and
 * points are Chain2 objects made through dispatch and create. decodeChars turns slices of
 * charTable into text through three reflective methods, which it looks up once and stores in
 * Reflection.methodCache; decodeBytes rebuilds those method names from keyBytes. Every static
 * counter is shared by all instances and is rewritten on each call, modulo 128.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Map;

public final class CipherKeys2 extends Context2.Base {

    /**
     * Delta table for decodeBytes. Byte 2 gives the name length used in every reflective lookup,
     * so initKeys must fill it before any lookup runs.
     */
    private static byte[] keyBytes = null;
    /**
     * initKeys sets this to 26, and its low three bits (26 & 7 = 2) are the start value passed to
     * decodeBytes for the position-advancing method's name.
     */
    private static int keyIndex;
    /**
     * Source characters for decodeChars, read at offset plus index; the constructor reads three
     * consecutive 30-character slices from it.
     */
    private static char[] charTable;
    /**
     * Passed unchanged as the third argument to the reflective mixing step for every decoded
     * character.
     */
    private static long seedValue;
    /**
     * counterA and counterB are read and written only by decodeChars, whose branch choice depends
     * on the parity of counterA plus a constant.
     */
    private static int counterA;
    private static int counterB;
    /**
     * stateA and stateB are updated by the curve methods; each method adds a constant to one of
     * them and stores the sum modulo 128 in the other.
     */
    private static int stateA;
    private static int stateB;

    /**
     * Point returned by getInfinity. It is built with this context and null for both coordinates.
     */
    private Chain2 chain = new Chain2(this, null, null);

    static {
        // initKeys overwrites this with 26 on the next line. Both initKeys and initSeed must run
        // before any instance is built, because the constructor's decoding reads keyBytes,
        // charTable and seedValue.
        keyIndex = 0;
        initKeys();
        counterA = 0;
        counterB = 1;
        stateA = 0;
        stateB = 1;
        initSeed();
        new Gf2113Element(StateCodes.STATE_1);
        // With stateA at 0, stateB becomes 111 % 128 = 111.
        int next = stateA + 111;
        stateB = next % 128;
        int parity = next % 2;
    }

    /**
     * Only args reaches create, which reads this context and the two coordinates from it;
     * createPoint builds that array.
     */
    public static Object dispatch(Object[] args, int first, int second, int identity) {
        return create(args);
    }

    // Decodes an obfuscated string of the given length into out[0].
    private static void decodeChars(int offset, char key, int length, Object[] out) {
        // Runs in two phases. First it fills values with one mixed long per character. Then it
        // narrows each long to a char and joins them into the string stored in out[0].
        try {
            // The cursor lives in a shared holder because the reflective advance method takes it
            // as both arguments. Nothing else in this method increments position.index, so each
            // loop depends on that call to end.
            IndexHolder position = new IndexHolder();
            long[] values = new long[length];
            position.index = 0;
            while (true) {
                int index = position.index;
                Throwable failure;
                decode: {
                    // Once all length values are computed, the second phase starts; for length 0
                    // it stores an empty string right away.
                    if ((index < length ? 1 : 0) == 0) {
                        char[] chars = new char[length];
                        position.index = 0;
                        while (true) {
                            int charIndex = position.index;
                            if ((charIndex < length ? 53 : 38) != 53) {
                                out[0] = new String(chars);
                                return;
                            }
                            int next = counterA + 43;
                            counterB = next % 128;
                            // Both branches narrow the same long to a char and advance the cursor;
                            // they differ only in the constants used for the first lookup.
                            if ((next % 2 == 0 ? 0 : 1) != 0) {
                                chars[charIndex] = (char) values[charIndex];
                                try {
                                    Object[] advanceArgs = new Object[2];
                                    advanceArgs[1] = position;
                                    advanceArgs[0] = position;
                                    Map methodCache = Reflection.methodCache;
                                    // The method is looked up and its name decoded only when the
                                    // cache has no entry for this key. Later calls reuse the
                                    // stored Method.
                                    Object advance = methodCache.get(-9173745);
                                    if (advance == null) {
                                        // TextUtils.getCapsMode on an empty string gives 0, so the
                                        // class index here is 38. The index is also 38 in every
                                        // other advance lookup.
                                        Class owner = (Class) Reflection.findClass(TextUtils.getCapsMode("",
                                                0, 0) + 38, (char) TextUtils.indexOf("", "", 0),
                                                (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 896);
                                        // keyIndex & 7 is the name's start value; with keyIndex at
                                        // 26 it is 2.
                                        byte nameStart = (byte) (keyIndex & 7);
                                        byte nameLength = keyBytes[2];
                                        Object[] name = new Object[1];
                                        decodeBytes(nameStart, nameLength, nameLength, name);
                                        advance = owner.getMethod((String) name[0], Object.class, Object.class);
                                        methodCache.put(-9173745, advance);
                                    }
                                    ((Method) advance).invoke(null, advanceArgs);
                                } catch (Throwable e) {
                                    // Any failure in the lookup or the call goes to the shared
                                    // handler after the loop, which unwraps and rethrows it.
                                    failure = e;
                                    break;
                                }
                                int after = counterA + 61;
                                counterB = after % 128;
                                int parity = after % 2;
                                continue;
                            }
                            chars[charIndex] = (char) values[charIndex];
                            try {
                                Object[] advanceArgs = new Object[2];
                                advanceArgs[1] = position;
                                advanceArgs[0] = position;
                                Map methodCache = Reflection.methodCache;
                                Object advance = methodCache.get(-9173745);
                                if (advance == null) {
                                    // getPackedPositionGroup(0L) is 0, so this lookup also uses
                                    // class index 38.
                                    int classIndex = ExpandableListView.getPackedPositionGroup(0L) + 38;
                                    char classKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class owner = (Class) Reflection.findClass(classIndex, classKey,
                                            896 - (degrees > 0.0 ? 1
                                            : degrees == 0.0 ? 0 : -1));
                                    byte nameStart = (byte) (keyIndex & 7);
                                    byte nameLength = keyBytes[2];
                                    Object[] name = new Object[1];
                                    decodeBytes(nameStart, nameLength, nameLength, name);
                                    advance = owner.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(-9173745, advance);
                                }
                                ((Method) advance).invoke(null, advanceArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break;
                            }
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                    } else {
                        // The parity of counterA + 101 picks one of two branches. Both map a
                        // character, mix it and advance the cursor, using the same three cache
                        // keys.
                        int next = counterA + 101;
                        counterB = next % 128;
                        if (next % 2 == 0) {
                            char encoded = charTable[offset / index];
                            Map methodCache;
                            long mapped;
                            try {
                                Object[] charArgs = {(int) encoded};
                                methodCache = Reflection.methodCache;
                                // Mapping step: a static method taking one int, whose long result
                                // stands for the character. Its name is decoded with start
                                // keyBytes[2] + 1.
                                Object mapper = methodCache.get(1073987954);
                                if (mapper == null) {
                                    // Color.argb(0, 0, 0, 0) is 0, so the class index is 35. The
                                    // char key is 54922 minus the sign of a packed position.
                                    int classIndex = Color.argb(0, 0, 0, 0) + 35;
                                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class owner = (Class) Reflection.findClass(classIndex,
                                            (char) (54922
                                            - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)),
                                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 2692);
                                    byte nameLength = keyBytes[2];
                                    Object[] name = new Object[1];
                                    decodeBytes((byte) (nameLength + 1), nameLength, nameLength, name);
                                    mapper = owner.getMethod((String) name[0], int.class);
                                    methodCache.put(1073987954, mapper);
                                }
                                // invoke boxes the long result, so the cast to Long unboxes it.
                                mapped = (Long) ((Method) mapper).invoke(null, charArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            // Mixing takes the mapped value, the current position, seedValue and
                            // this call's key, so the same character decodes differently at each
                            // index and with each key.
                            long currentIndex = position.index;
                            long seed = seedValue;
                            long mixed;
                            try {
                                Object[] mixArgs = new Object[4];
                                mixArgs[3] = (int) key;
                                mixArgs[2] = seed;
                                mixArgs[1] = currentIndex;
                                mixArgs[0] = mapped;
                                // The mixing method is looked up by name with the signature (long,
                                // long, long, int) and cached under its own key.
                                Object mixer = methodCache.get(1625422853);
                                if (mixer == null) {
                                    Class owner = (Class) Reflection.findClass(47
                                            - Drawable.resolveOpacity(0, 0), (char) (Color.rgb(0, 0, 0) + 16837888),
                                            2431 - Color.blue(0));
                                    byte nameLength = keyBytes[2];
                                    Object[] name = new Object[1];
                                    decodeBytes(nameLength, nameLength, nameLength, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[4];
                                    Class<Long> longType = long.class;
                                    parameterTypes[0] = longType;
                                    parameterTypes[1] = longType;
                                    parameterTypes[2] = longType;
                                    parameterTypes[3] = int.class;
                                    mixer = owner.getMethod(methodName, parameterTypes);
                                    methodCache.put(1625422853, mixer);
                                }
                                mixed = (Long) ((Method) mixer).invoke(null, mixArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            // The mixed long is stored at index; the second phase narrows it to a
                            // char.
                            values[index] = mixed;
                            try {
                                Object[] advanceArgs = new Object[2];
                                advanceArgs[1] = position;
                                advanceArgs[0] = position;
                                Object advance = methodCache.get(-9173745);
                                if (advance == null) {
                                    // getTouchSlop() >> 8 is 0 for any slop below 256, giving
                                    // class index 38.
                                    int classIndex = 38 - (ViewConfiguration.getTouchSlop() >> 8);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class owner = (Class) Reflection.findClass(classIndex,
                                            (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)),
                                            896 - View.combineMeasuredStates(0, 0));
                                    byte nameStart = (byte) (keyIndex & 7);
                                    byte nameLength = keyBytes[2];
                                    Object[] name = new Object[1];
                                    decodeBytes(nameStart, nameLength, nameLength, name);
                                    advance = owner.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(-9173745, advance);
                                }
                                ((Method) advance).invoke(null, advanceArgs);
                                // Goes back to the outer loop to handle the next index once the
                                // cursor has moved.
                                continue;
                            } catch (Throwable e) {
                                failure = e;
                            }
                        } else {
                            // This branch reads charTable at offset + index. For the constructor's
                            // second call (offset 30), index 0 reads charTable[30].
                            char encoded = charTable[offset + index];
                            Map methodCache;
                            long mapped;
                            try {
                                Object[] charArgs = {(int) encoded};
                                methodCache = Reflection.methodCache;
                                Object mapper = methodCache.get(1073987954);
                                if (mapper == null) {
                                    // TextUtils.getOffsetBefore("", 0) is 0, so the class index is
                                    // 35.
                                    int classIndex = 35 - TextUtils.getOffsetBefore("", 0);
                                    long uptimeMillis = SystemClock.uptimeMillis();
                                    Class owner = (Class) Reflection.findClass(classIndex,
                                            (char) (54923 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)),
                                            (ViewConfiguration.getScrollBarSize() >> 8) + 2693);
                                    byte nameLength = keyBytes[2];
                                    Object[] name = new Object[1];
                                    decodeBytes((byte) (nameLength + 1), nameLength, nameLength, name);
                                    mapper = owner.getMethod((String) name[0], int.class);
                                    methodCache.put(1073987954, mapper);
                                }
                                mapped = (Long) ((Method) mapper).invoke(null, charArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            long currentIndex = position.index;
                            long seed = seedValue;
                            long mixed;
                            try {
                                Object[] mixArgs = new Object[4];
                                mixArgs[3] = (int) key;
                                mixArgs[2] = seed;
                                mixArgs[1] = currentIndex;
                                mixArgs[0] = mapped;
                                Object mixer = methodCache.get(1625422853);
                                if (mixer == null) {
                                    // TextUtils.indexOf("", '0') is -1 because the character is
                                    // not found, so the class index is 46 - (-1) = 47. The other
                                    // branch's mixing lookup also uses 47.
                                    int classIndex = 46 - TextUtils.indexOf("", '0');
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    Class owner = (Class) Reflection.findClass(classIndex,
                                            (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)
                                            + 60671), TextUtils.indexOf("", "", 0, 0) + 2431);
                                    byte nameLength = keyBytes[2];
                                    Object[] name = new Object[1];
                                    decodeBytes(nameLength, nameLength, nameLength, name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[4];
                                    Class<Long> longType = long.class;
                                    parameterTypes[0] = longType;
                                    parameterTypes[1] = longType;
                                    parameterTypes[2] = longType;
                                    parameterTypes[3] = int.class;
                                    mixer = owner.getMethod(methodName, parameterTypes);
                                    methodCache.put(1625422853, mixer);
                                }
                                mixed = (Long) ((Method) mixer).invoke(null, mixArgs);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            values[index] = mixed;
                            try {
                                Object[] advanceArgs = new Object[2];
                                advanceArgs[1] = position;
                                advanceArgs[0] = position;
                                Object advance = methodCache.get(-9173745);
                                if (advance == null) {
                                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    // convertQuartSecToDecDegrees(0) is 0.0, so its sign is 0 and
                                    // the class index stays 38.
                                    Class owner = (Class) Reflection.findClass(38
                                            - (degrees > 0.0 ? 1
                                            : degrees == 0.0 ? 0 : -1),
                                            (char) View.resolveSizeAndState(0, 0, 0),
                                            TextUtils.getOffsetAfter("", 0) + 896);
                                    byte nameStart = (byte) (keyIndex & 7);
                                    byte nameLength = keyBytes[2];
                                    Object[] name = new Object[1];
                                    decodeBytes(nameStart, nameLength, nameLength, name);
                                    advance = owner.getMethod((String) name[0], Object.class, Object.class);
                                    methodCache.put(-9173745, advance);
                                }
                                ((Method) advance).invoke(null, advanceArgs);
                                continue;
                            } catch (Throwable e) {
                                failure = e;
                            }
                        }
                    }
                }
                // Reflective calls wrap a target's exception, so the cause is rethrown when
                // present; otherwise the caught Throwable itself is rethrown.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables pass out of a method that declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * args holds this context at index 0 and the two coordinates at 1 and 2, as packed by
     * createPoint. The new Chain2 is returned when stateA + 31 is odd.
     */
    private static Object create(Object[] args) {
        CipherKeys2 owner = (CipherKeys2) args[0];
        AsnPublicKey first = (AsnPublicKey) args[1];
        AsnPublicKey second = (AsnPublicKey) args[2];
        Chain2 chain1 = new Chain2(owner, first, second);
        int next = stateA + 31;
        stateB = next % 128;
        if ((next % 2 == 0 ? 52 : 74) == 74) {
            return chain1;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets the seed used in every mixing call and replaces charTable with a new array.
     */
    static void initSeed() {
        seedValue = 5835363307183419910L;
        charTable = new char[]{};
    }

    @Override
    public final KeyPair2 getInfinity() {
        // Reads stateB, then stores (stateB + 5) % 128 in stateA. The per-instance chain point is
        // returned on the branch where that sum is even.
        int current = stateB;
        int next = current + 5;
        stateA = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            Chain2 chain = this.chain;
            current += 107;
            stateA = current % 128;
            int parity = current % 2;
            return chain;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final KeyPair2 createPoint(AsnPublicKey first, AsnPublicKey second) {
        // Routes point creation through dispatch, which builds a Chain2 from this context and the
        // two coordinates.
        return (KeyPair2) dispatch(new Object[]{this, first, second}, -1784306558, 1784306558, System.identityHashCode(this));
    }

    @Override
    public final AsnPublicKey fromBigInteger(BigInteger integer) {
        // The integer is wrapped unchanged. The counter update after it does not affect the
        // returned element.
        Gf2113Element key = new Gf2113Element(integer);
        int next = stateB + 95;
        stateA = next % 128;
        int parity = next % 2;
        return key;
    }

    @Override
    public final int getFieldSize() {
        int state = stateA;
        int next = state + 85;
        stateB = next % 128;
        // Even stateA + 85 picks 89, which maps to 99; odd picks 58, which maps to 113. With
        // stateA at 0, 85 is odd, so the result is 113.
        int size = (next % 2 == 0 ? 89 : 58) != 58 ? 99 : 113;
        state += 101;
        stateB = state % 128;
        int parity = state % 2;
        return size;
    }

    @Override
    public final boolean supportsCoordinateSystem(int i) {
        int zero = 0;
        // 6 is the coordinateSystem value the constructor sets. On their returning paths, every
        // other value gives false and 6 gives true.
        if (i != 6) {
            int next = stateA + 25;
            stateB = next % 128;
            if ((next % 2 == 0 ? 3 : 41) != 3) {
                return false;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = stateA + 49;
        stateB = next % 128;
        if ((next % 2 == 0 ? 1 : zero) != 1) {
            return true;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public final Context2 cloneCurve() {
        // A fresh instance runs the full constructor again, so all three curve parameters are
        // decoded anew rather than copied.
        CipherKeys2 context = new CipherKeys2();
        int next = stateB + 59;
        stateA = next % 128;
        int parity = next % 2;
        return context;
    }

    public CipherKeys2() {
        // Decoding needs the static tables, which the static initializer fills before this
        // constructor can run.
        super(113, 9, 0, 0);
        int firstOffset = Gravity.getAbsoluteGravity(0, 0);
        char firstKey = (char) View.MeasureSpec.getSize(0);
        // getLongPressTimeout() >> 16 is 0 for any timeout below 65536 ms, so each of the three
        // strings is 30 characters long.
        int firstLength = 30 - (ViewConfiguration.getLongPressTimeout() >> 16);
        Object[] firstOut = new Object[1];
        decodeChars(firstOffset, firstKey, firstLength, firstOut);
        // The decoded text is interned and passed to Codec.decode. BigInteger(1, bytes) reads the
        // bytes as an unsigned big-endian magnitude, so a leading byte of 0x80 or more still gives
        // a positive value.
        byte[] firstBytes = Codec.decode(((String) firstOut[0]).intern());
        coefficientA = fromBigInteger(new BigInteger(1, firstBytes));
        // The second slice starts at offset 30, right after the first. With the usual zero shift,
        // the third starts at 60.
        int secondOffset = 30 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        char secondKey = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 34170);
        int secondLength = 30 - View.MeasureSpec.getMode(0);
        Object[] secondOut = new Object[1];
        decodeChars(secondOffset, secondKey, secondLength, secondOut);
        byte[] secondBytes = Codec.decode(((String) secondOut[0]).intern());
        coefficientB = fromBigInteger(new BigInteger(1, secondBytes));
        int thirdOffset = 60 - Color.blue(0);
        char thirdKey = (char) ((KeyEvent.getMaxKeyCode() >> 16) + 32728);
        int thirdLength = TextUtils.indexOf("", "", 0) + 30;
        Object[] thirdOut = new Object[1];
        decodeChars(thirdOffset, thirdKey, thirdLength, thirdOut);
        byte[] thirdBytes = Codec.decode(((String) thirdOut[0]).intern());
        // Unlike A and B, the order stays a BigInteger and is not wrapped as a field element.
        order = new BigInteger(1, thirdBytes);
        // The cofactor is set directly; it is not decoded.
        cofactor = BigInteger.valueOf(2L);
        coordinateSystem = 6;
    }

    // Decodes an obfuscated name from keyBytes into out[0].
    private static void decodeBytes(byte seed, short count, int start, Object[] out) {
        // Builds count * 4 + 1 bytes. The first byte is seed + 99, and each later byte is the
        // previous one minus the next table byte, starting at table index start * 3 + 4. For count
        // 1 this gives 5 bytes and reads 4 table entries.
        byte[] table = keyBytes;
        int value = seed + 99;
        int size = count * 4 + 1;
        int tableIndex = start * 3 + 4;
        byte[] result = new byte[size];
        int resultIndex = -1;
        int last = size - 1;
        // With no table, the first value becomes tableIndex minus the seeded value, and tableIndex
        // moves past that slot.
        if (table == null) {
            value = -value + tableIndex++;
            resultIndex = -1;
        }
        while (true) {
            resultIndex++;
            result[resultIndex] = (byte) value;
            if (resultIndex == last) {
                // String(bytes, 0) uses 0 as the high byte of each char, so each output char
                // equals the unsigned value of its byte.
                out[0] = new String(result, 0);
                return;
            }
            byte delta = table[tableIndex];
            tableIndex++;
            value = -delta + value;
        }
    }

    static void initKeys() {
        // Sets the delta table and the start value together. decodeBytes reads byte 2 of the table
        // for every name length.
        keyBytes = new byte[]{};
        keyIndex = 26;
    }

    /**
     * Because T is erased, the cast does no check at runtime and the original throwable leaves
     * unchanged. The RuntimeException return type lets callers write throw rethrow(e), which marks
     * that path as ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
