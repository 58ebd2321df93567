/*
 * Wraps an ASN.1 octet string and renders it as a prefix followed by its first one or two octets
 * in hex. toString gets the prefix from decodeString, which runs each pair of input chars through
 * sixteen rounds of a mixing method that is found by reflection and cached in MethodCache.
 * toPayloadWriter returns the wrapped octet string itself. All methods read and update the same
 * static counters and flags. The static initializer fills stringData and the key chars before any
 * method runs.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class HexWrapper extends Asn1Encodable
{
    /**
     * buildString reads its deltas from here; initStatics sets it to an empty array, so no delta
     * can be read from it.
     */
    private static byte[] stringData;
    private static int stringOffset;
    /**
     * Shared parity state: each method adds a constant to one of these values, stores the sum mod
     * 128 in another, and branches on whether the sum is even.
     */
    private static int counterA;
    private static int counterB;
    private static int flagA;
    private static int flagB;
    /**
     * charB and charC are XORed with a long constant and cast to char to give the per-round
     * addend; charA and charD are passed as the fourth argument to the mixing method.
     */
    private static char charA;
    private static char charB;
    private static char charC;
    private static char charD;

    /**
     * Private, so wrap is the only way to create an instance.
     */
    private HexWrapper(Asn1OctetString octets) {
        this.octets = octets;
    }
    
    public static HexWrapper wrap(Object obj) {
        if (obj != null) {
            // Asn1OctetString.getInstance converts obj before it is wrapped.
            final HexWrapper hexWrapper = new HexWrapper(Asn1OctetString.getInstance(obj));
            // With the initial flagB of 1 the sum is 30, so flagA becomes 30 and the even sum
            // returns the wrapper.
            int check = flagB + 29;
            flagA = check % 128;
            if (check % 2 == 0) {
                return hexWrapper;
            }
            throw null;
        }
        // With the initial flagA of 0 the sum is 109, which is odd, so a null obj gives null.
        int check = flagA + 109;
        flagB = check % 128;
        if (check % 2 != 0) {
            return null;
        }
        throw null;
    }
    
    // Decodes char pairs with 16 rounds of a reflectively loaded mixing function,
    // then keeps the first `length` chars.
    private static void decodeString(String string, final int length, final Object[] array) {
        try {
            char[] encoded;
            if (string != null) {
                counterB = (counterA + 117) % 128;
                encoded = string.toCharArray();
            } else {
                encoded = null;
            }
            // The cursor holds the start of the current pair and is moved forward by the advance
            // method invoked below.
            final CharCursor charCursor = new CharCursor();
            final char[] decoded = new char[encoded.length];
            charCursor.index = 0;
            final char[] pair = new char[2];
            while (charCursor.index < encoded.length) {
                int index = charCursor.index;
                pair[0] = encoded[index];
                index++;
                pair[1] = encoded[index];
                counterB = (counterA + 77) % 128;
                // The sum falls by 40503 each round and goes negative in int arithmetic: 58224,
                // then 17721, then -22782.
                int sum = 58224;
                try {
                    for (int round = 0; round < 16; round++) {
                        final char right = pair[1];
                        final char left = pair[0];
                        // Java precedence makes this (left + sum) ^ ((left << 4) + key).
                        final int mixed = left + sum ^ (left << 4) + (char) (int) (charB ^ 0x8c7f1b8cf2d29489L);
                        final int shifted = left >>> 5;
                        final Object[] o = new Object[4];
                        o[3] = (int) charA;
                        o[2] = shifted;
                        o[1] = mixed;
                        o[0] = (int) right;
                        // The method is looked up once under key 278554171, and both halves of
                        // every round reuse it.
                        Object method = MethodCache.cache.get(278554171);
                        if (method == null) {
                            // The sign of elapsedRealtimeNanos adds -1, 0 or 1 to 52892 to give
                            // the char argument.
                            final int classIndex = 43 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                            final long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            final Class type = (Class) MethodCache.resolveClass(classIndex,
                                    (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 52892),
                                    339 - (ViewConfiguration.getScrollBarSize() >> 8));
                            method = type.getMethod("", int.class, int.class, int.class, int.class);
                            MethodCache.cache.put(278554171, method);
                        }
                        // The first half updates the right char from the left one, and the second
                        // half uses that new right char to update the left one.
                        final char newRight = (Character) ((Method) method).invoke(null, o);
                        pair[1] = newRight;

                        final char current = pair[0];
                        final int mixed2 = newRight + sum ^ (newRight << 4) + (char) (int) (charC ^ 0x8c7f1b8cf2d29489L);
                        final int shifted2 = newRight >>> 5;
                        final Object[] o2 = new Object[4];
                        o2[3] = (int) charD;
                        o2[2] = shifted2;
                        o2[1] = mixed2;
                        o2[0] = (int) current;
                        Object method2 = MethodCache.cache.get(278554171);
                        if (method2 == null) {
                            final int classIndex = 91 - AndroidCharacter.getMirror('0');
                            final long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            final Class type = (Class) MethodCache.resolveClass(classIndex,
                                    (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 52892),
                                    -16776877 - Color.rgb(0, 0, 0));
                            method2 = type.getMethod("", int.class, int.class, int.class, int.class);
                            MethodCache.cache.put(278554171, method2);
                        }
                        pair[0] = (Character) ((Method) method2).invoke(null, o2);
                        sum -= 40503;
                    }
                    // After sixteen rounds both chars are written back at the pair's own position.
                    final int position = charCursor.index;
                    decoded[position] = pair[0];
                    decoded[position + 1] = pair[1];
                    // The cursor is passed as both arguments, and the name of the advance method
                    // comes from buildString.
                    final Object[] o3 = new Object[2];
                    o3[1] = charCursor;
                    o3[0] = charCursor;
                    Object advance = MethodCache.cache.get(575768547);
                    if (advance == null) {
                        final Class type = (Class) MethodCache.resolveClass(38 - TextUtils.lastIndexOf("", '0'),
                                (char) Drawable.resolveOpacity(0, 0), 1740 - ExpandableListView.getPackedPositionType(0L));
                        // With all seeds zero, buildString produces a one-byte name and reads no
                        // deltas.
                        final byte b = (byte) 0;
                        final Object[] name = new Object[1];
                        buildString(b, b, b, name);
                        advance = type.getMethod((String) name[0], Object.class, Object.class);
                        MethodCache.cache.put(575768547, advance);
                    }
                    ((Method) advance).invoke(null, o3);
                } catch (Throwable e) {
                    // Method.invoke wraps a failure in InvocationTargetException, so the cause is
                    // rethrown to surface the mixing method's own exception.
                    final Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // length must not exceed the number of decoded chars.
            final String string2 = new String(decoded, 0, length);
            final int check = counterA + 113;
            counterB = check % 128;
            if (check % 2 != 0) {
                array[0] = string2;
                return;
            }
            throw null;
        } catch (Throwable thrown) {
            // rethrow lets a checked Throwable escape without being declared, because the generic
            // cast is erased.
            throw rethrow(thrown);
        }
    }
    
    // Builds a string from running byte deltas taken out of stringData.
    private static void buildString(final byte countSeed, final int offsetSeed, final short startSeed, final Object[] array) {
        final byte[] stringData = HexWrapper.stringData;
        // Zero seeds give a start value of 110, a count of 1 and an offset of 4.
        int value = 110 - startSeed * 2;
        final int count = 1 - countSeed * 3;
        int offset = offsetSeed * 4 + 4;
        final byte[] array2 = new byte[count];
        final int last = count - 1;
        int position;
        // When stringData is null, the start value is raised by the offset and the offset moves
        // one step further.
        if (stringData == null) {
            int nextOffset = offset;
            ++nextOffset;
            position = 0;
            value = offset + value;
            offset = nextOffset;
        } else {
            position = 0;
        }
        while (true) {
            // Each step stores the current value and then adds the next delta, so count bytes use
            // count - 1 deltas.
            array2[position] = (byte) value;
            final int next = position + 1;
            if (position == last) {
                // The hibyte constructor sets each char's high byte to 0, so every char is in the
                // range 0 to 255.
                array[0] = new String(array2, 0);
                return;
            }
            final byte delta = stringData[offset];
            ++offset;
            position = next;
            value += delta;
        }
    }
    
    @Override
    public final String toString() {
        final int check = flagB + 97;
        flagA = check % 128;
        final byte[] octetBytes = this.octets.getOctets();
        // A single octet is printed alone, and Integer.toHexString drops leading zeros, so 0x05
        // gives "5".
        if (octetBytes.length == 1) {
            final StringBuilder sb = new StringBuilder();
            final Object[] o = new Object[1];
            // Color.red(0) is 0, so the length is 12.
            decodeString("", Color.red(0) + 12, o);
            return sb.append(((String) o[0]).intern()).append(Integer.toHexString(octetBytes[0] & 0xFF)).toString();
        }
        final StringBuilder sb = new StringBuilder();
        final Object[] o = new Object[1];
        decodeString("", KeyEvent.getDeadChar(0, 0) + 12, o);
        // Octet 1 becomes the high byte: the bytes {0x34, 0x12} give "1234".
        final String string = sb.append(((String) o[0]).intern()).append(Integer.toHexString((octetBytes[1] & 0xFF) << 8 | (octetBytes[0] & 0xFF))).toString();
        final int check2 = flagA + 31;
        flagB = check2 % 128;
        if (check2 % 2 != 0) {
            return string;
        }
        throw null;
    }
    
    @Override
    public final PayloadWriter toPayloadWriter() {
        // From the initial flagA of 0 the sum is 119, which is odd, so the octet string is
        // returned.
        int current = HexWrapper.flagA;
        final int check = current + 119;
        flagB = check % 128;
        if (check % 2 != 0) {
            // The same octet string passed to the constructor is returned, acting as the payload
            // writer.
            final Asn1OctetString octets = this.octets;
            current += 9;
            flagB = current % 128;
            return octets;
        }
        throw null;
    }
    
    static {
        // initStatics runs before the counters and key chars are set.
        initStatics();
        HexWrapper.counterA = 0;
        HexWrapper.counterB = 1;
        HexWrapper.flagA = 0;
        HexWrapper.flagB = 1;
        HexWrapper.charA = '\u300e';
        HexWrapper.charB = '\uc2d8';
        HexWrapper.charC = '\u14a7';
        HexWrapper.charD = '\u018a';
    }

    static void initStatics() {
        stringData = new byte[]{};
        stringOffset = 6;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
    
    /**
     * Set once in the constructor and read by toString and toPayloadWriter.
     */
    private Asn1OctetString octets;
}
