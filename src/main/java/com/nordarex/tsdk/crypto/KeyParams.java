/*
 * Builds ten curve parameter sets and ten matching key identifiers once, in the static
 * initializer, and lets callers look a parameter set up from a key. Every hex number, the
 * identifier prefix and every reflected method name are rebuilt at run time: decodeString turns a
 * slice of the encodedChars table into text by calling reflected methods that Reflector.loadClass
 * resolves and Reflector.cache stores, and decodeName supplies the method names. The initializer
 * must run initNameData and loadEncodedChars before its first decodeString call, because decoding
 * reads nameData, encodedChars and decodeKey. findKeyParams then maps a key back to its slot by
 * checking its string against prefix and parsing the index that follows.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Holds ten curve parameter sets, each registered under an identifier made of a shared prefix and its index.
 */

public final class KeyParams {

    /**
     * Bytes that decodeName subtracts one at a time from a running value to produce each further
     * character of a method name; initNameData sets it first thing in the static block.
     */
    private static byte[] nameData;
    private static int nameSeed;
    /**
     * Passed unchanged as the third argument of the mixing method for every character decodeString
     * decodes; loadEncodedChars sets it at the same time as the table.
     */
    private static long decodeKey;
    /**
     * Table that decodeString reads as encodedChars[offset + position], so each (offset, length)
     * pair must lie inside its 2481 entries; the last y-coordinate call, for example, starts at
     * 2373 and reads 108 characters, ending exactly at 2481.
     */
    private static char[] encodedChars;
    /**
     * decodeCounter and decodeParity are each set from the other plus a constant, modulo 128, as
     * decodeString runs, so both stay in 0 to 127 for non-negative input; the remainder modulo 2
     * of the sum picks which of two branches runs for a character.
     */
    private static int decodeCounter;
    private static int decodeParity;
    /**
     * Same scheme as the decode pair, used by the static block and findKeyParams; starting from 0,
     * the first update in the static block sets lookupParity to 121.
     */
    private static int lookupCounter;
    private static int lookupParity;
    /**
     * ZERO and ONE are passed as the first of the two BigInteger coefficients when a curve is
     * built.
     */
    private static final BigInteger ZERO;
    private static final BigInteger ONE;
    /**
     * Slot i holds the curve, point, order and cofactor built from index i of each working array,
     * and findKeyParams returns it for a key whose string ends with that index.
     */
    private static CurveParameters[] keyParams;
    /**
     * Slot i holds a key whose identifier is prefix followed by the decimal index i, so it lines
     * up with keyParams[i].
     */
    private static Key2[] keys;
    /**
     * Set once in the static block; findKeyParams returns null for any key string that does not
     * start with it.
     */
    private static String prefix;

    static {
        // Must come before any decoding, since decodeName reads nameData whenever decodeString
        // resolves a reflected method for the first time.
        initNameData();
        decodeCounter = 0;
        decodeParity = 1;
        lookupCounter = 0;
        lookupParity = 1;
        // Sets encodedChars and decodeKey; decodeString below indexes the table and reads the key,
        // so this call has to precede the first decodeString.
        loadEncodedChars();
        ZERO = BigInteger.valueOf(0L);
        ONE = BigInteger.valueOf(1L);
        keyParams = new CurveParameters[10];
        KeyParams.keys = new Key2[10];
        // The prefix is the string the dispatch call returns for OidRegistry.defaultKey, followed
        // by a short decoded suffix.
        StringBuilder sb = new StringBuilder();
        Key2 key = OidRegistry.defaultKey;
        int HASH_CODE = -1125961844;
        int REF_CODE = 1125961845;
        int refCode = System.identityHashCode(key);
        // Uses the same two codes as findKeyParams and the key's identity hash, so the prefix
        // starts with text made the same way as the strings that lookup later compares against it.
        sb.append((String) Key2.dispatch(new Object[]{key}, HASH_CODE, REF_CODE, refCode));
        // Here and below, length, offset and seed are computed from platform calls instead of
        // literals; decodeString reads length table entries starting at offset and feeds seed to
        // the mixing method.
        int length = TextUtils.indexOf("", "") + 3;
        int offset = android.os.Process.myTid() >> 22;
        char seed = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
        Object[] out = new Object[1];
        decodeString(length, offset, seed, out);
        // intern() hands back the canonical String instance for this text before it is appended.
        sb.append(((String) out[0]).intern());
        prefix = sb.toString();

        // Each order is decoded as text and parsed as base 16, so decoded text holding any non-hex
        // character makes new BigInteger throw NumberFormatException and stops class
        // initialization.
        BigInteger[] orders = new BigInteger[10];
        long time = SystemClock.elapsedRealtime();
        length = (time < 0L ? -1 : time == 0L ? 0 : 1) + 40;
        offset = ExpandableListView.getPackedPositionChild(0L) + 4;
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        seed = (char) (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        String hex = ((String) out[0]).intern();
        orders[0] = new BigInteger(hex, 16);

        float value = AudioTrack.getMaxVolume();
        length = 43 - (value > 0.0F ? 1 : value == 0.0F ? 0 : -1);
        time = SystemClock.elapsedRealtime();
        offset = 45 - (time < 0L ? -1 : time == 0L ? 0 : 1);
        seed = (char) (TextUtils.getOffsetBefore("", 0) + 13005);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[1] = new BigInteger(hex, 16);

        length = 42 - (byte) KeyEvent.getModifierMetaStateMask();
        offset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 86;
        seed = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[2] = new BigInteger(hex, 16);

        length = 45 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        offset = View.MeasureSpec.makeMeasureSpec(0, 0) + 129;
        time = SystemClock.elapsedRealtime();
        seed = (char) (1 - (time < 0L ? -1 : time == 0L ? 0 : 1));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[3] = new BigInteger(hex, 16);

        length = 48 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        offset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 174;
        seed = (char) (29844 - (ViewConfiguration.getLongPressTimeout() >> 16));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[4] = new BigInteger(hex, 16);

        length = AndroidCharacter.getMirror('0') + 11;
        offset = 222 - View.resolveSizeAndState(0, 0, 0);
        seed = (char) (android.os.Process.getGidForName("") + 1);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[5] = new BigInteger(hex, 16);

        value = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        length = (value > 0.0F ? 1 : value == 0.0F ? 0 : -1) + 64;
        offset = (ViewConfiguration.getLongPressTimeout() >> 16) + 281;
        seed = (char) Color.green(0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[6] = new BigInteger(hex, 16);

        length = 77 - (ViewConfiguration.getLongPressTimeout() >> 16);
        offset = 345 - View.MeasureSpec.makeMeasureSpec(0, 0);
        seed = (char) Color.argb(0, 0, 0, 0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[7] = new BigInteger(hex, 16);

        length = 92 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        offset = TextUtils.indexOf("", "", 0) + 422;
        time = ViewConfiguration.getZoomControlsTimeout();
        seed = (char) ((time < 0L ? -1 : time == 0L ? 0 : 1) - 1);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[8] = new BigInteger(hex, 16);

        length = 108 - Color.green(0);
        offset = AndroidCharacter.getMirror('0') + 466;
        seed = (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 42188);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        orders[9] = new BigInteger(hex, 16);

        // Cofactor per slot, paired by index with orders; slots 2 and 6 use 4 and every other slot
        // uses 2.
        BigInteger[] cofactors = {BigInteger.valueOf(2L), BigInteger.valueOf(2L), BigInteger.valueOf(4L),
                BigInteger.valueOf(2L), BigInteger.valueOf(2L), BigInteger.valueOf(2L), BigInteger.valueOf(4L),
                BigInteger.valueOf(2L), BigInteger.valueOf(2L), BigInteger.valueOf(2L)};

        // Each curve gets some leading integers, then ZERO or ONE, a decoded coefficient, and the
        // order and cofactor at its own index; two constructor forms appear, one with four leading
        // integers and one with two.
        Context2.BinaryField[] curves = new Context2.BinaryField[10];
        length = TextUtils.indexOf("", "", 0) + 41;
        offset = (ViewConfiguration.getEdgeSlop() >> 16) + 622;
        seed = (char) View.combineMeasuredStates(0, 0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        BigInteger coefficient = new BigInteger(hex, 16);
        // Slot 0 uses the four-integer form with ONE as the first coefficient and orders[0] and
        // cofactors[0] as the last two arguments.
        curves[0] = new Context2.BinaryField(163, 3, 6, 7, ONE, coefficient, orders[0], cofactors[0]);

        length = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 42;
        offset = Color.alpha(0) + 663;
        seed = (char) (ExpandableListView.getPackedPositionChild(0L) + 47105);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        // Slot 1 uses the two-integer form; slots 4, 6 and 8 use this form too.
        curves[1] = new Context2.BinaryField(167, 6, ONE, coefficient, orders[1], cofactors[1]);

        value = ViewConfiguration.getScrollFriction();
        length = (value > 0.0F ? 1 : value == 0.0F ? 0 : -1) + 43;
        offset = Color.blue(0) + 705;
        seed = (char) (26997 - TextUtils.indexOf("", '0'));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[2] = new Context2.BinaryField(173, 1, 2, 10, ZERO, coefficient, orders[2], cofactors[2]);

        value = ViewConfiguration.getScrollFriction();
        length = (value > 0.0F ? 1 : value == 0.0F ? 0 : -1) + 44;
        offset = -16776467 - Color.rgb(0, 0, 0);
        seed = (char) (36809 - TextUtils.lastIndexOf("", '0'));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[3] = new Context2.BinaryField(179, 1, 2, 4, ONE, coefficient, orders[3], cofactors[3]);

        value = AudioTrack.getMaxVolume();
        length = 49 - (value > 0.0F ? 1 : value == 0.0F ? 0 : -1);
        offset = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 794;
        seed = (char) TextUtils.indexOf("", "", 0, 0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[4] = new Context2.BinaryField(191, 9, ONE, coefficient, orders[4], cofactors[4]);

        length = -16777157 - Color.rgb(0, 0, 0);
        value = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        offset = (value > 0.0F ? 1 : value == 0.0F ? 0 : -1) + 842;
        seed = (char) (-1 - TextUtils.lastIndexOf("", '0', 0));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[5] = new Context2.BinaryField(233, 1, 4, 9, ONE, coefficient, orders[5], cofactors[5]);

        time = ExpandableListView.getPackedPositionForGroup(0);
        length = (time < 0L ? -1 : time == 0L ? 0 : 1) + 65;
        offset = 901 - Color.argb(0, 0, 0, 0);
        seed = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[6] = new Context2.BinaryField(257, 12, ZERO, coefficient, orders[6], cofactors[6]);

        length = (ViewConfiguration.getJumpTapTimeout() >> 16) + 77;
        offset = (ViewConfiguration.getScrollBarSize() >> 8) + 966;
        time = android.os.Process.getElapsedCpuTime();
        seed = (char) ((time < 0L ? -1 : time == 0L ? 0 : 1) + 24061);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[7] = new Context2.BinaryField(307, 2, 4, 8, ONE, coefficient, orders[7], cofactors[7]);

        length = 92 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        offset = (ViewConfiguration.getTapTimeout() >> 16) + 1043;
        seed = (char) (-1 - TextUtils.lastIndexOf("", '0'));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[8] = new Context2.BinaryField(367, 21, ONE, coefficient, orders[8], cofactors[8]);

        time = ViewConfiguration.getGlobalActionKeyTimeout();
        length = 109 - (time < 0L ? -1 : time == 0L ? 0 : 1);
        offset = TextUtils.lastIndexOf("", '0', 0) + 1136;
        seed = (char) (Color.rgb(0, 0, 0) + 16818843);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        coefficient = new BigInteger(hex, 16);
        curves[9] = new Context2.BinaryField(431, 1, 3, 5, ONE, coefficient, orders[9], cofactors[9]);

        // Each generator is built by the matching curve from two decoded hex values, x first and
        // then y, so curves[i] must exist before generators[i] is made.
        KeyPair2[] generators = new KeyPair2[10];
        Context2 curve = curves[0];
        length = 40 - ImageFormat.getBitsPerPixel(0);
        offset = View.MeasureSpec.getSize(0) + 1243;
        seed = (char) View.MeasureSpec.getSize(0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        BigInteger x = new BigInteger(hex, 16);
        length = 41 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        offset = 1284 - View.MeasureSpec.makeMeasureSpec(0, 0);
        seed = (char) TextUtils.getCapsMode("", 0, 0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        // The y value is parsed inline; x was parsed just above, and both come from separate
        // decodeString calls with their own offsets.
        generators[0] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[1];
        length = View.resolveSize(0, 0) + 42;
        offset = (byte) KeyEvent.getModifierMetaStateMask() + 1326;
        seed = (char) TextUtils.getCapsMode("", 0, 0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = ExpandableListView.getPackedPositionGroup(0L) + 42;
        offset = View.getDefaultSize(0, 0) + 1367;
        seed = (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[1] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[2];
        length = 43 - TextUtils.getOffsetBefore("", 0);
        offset = (android.os.Process.myTid() >> 22) + 1409;
        seed = (char) TextUtils.indexOf("", "");
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = 44 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        value = PointF.length(0.0F, 0.0F);
        offset = (value > 0.0F ? 1 : value == 0.0F ? 0 : -1) + 1452;
        seed = (char) (ViewConfiguration.getFadingEdgeLength() >> 16);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[2] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[3];
        length = 45 - View.combineMeasuredStates(0, 0);
        offset = 1496 - KeyEvent.keyCodeFromString("");
        seed = (char) (23605 - KeyEvent.keyCodeFromString(""));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = (android.os.Process.myTid() >> 22) + 45;
        offset = TextUtils.getOffsetBefore("", 0) + 1541;
        seed = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[3] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[4];
        time = ViewConfiguration.getZoomControlsTimeout();
        length = (time < 0L ? -1 : time == 0L ? 0 : 1) + 47;
        offset = View.MeasureSpec.getSize(0) + 1586;
        seed = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = Gravity.getAbsoluteGravity(0, 0) + 48;
        offset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1634;
        seed = (char) TextUtils.indexOf("", "", 0);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[4] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[5];
        length = (ViewConfiguration.getScrollBarSize() >> 8) + 58;
        offset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1682;
        time = android.os.Process.getElapsedCpuTime();
        seed = (char) ((time < 0L ? -1 : time == 0L ? 0 : 1) + 24859);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 58;
        offset = (ViewConfiguration.getTouchSlop() >> 8) + 1740;
        seed = (char) TextUtils.indexOf("", "");
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[5] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[6];
        time = ViewConfiguration.getGlobalActionKeyTimeout();
        length = 66 - (time < 0L ? -1 : time == 0L ? 0 : 1);
        offset = 1798 - Color.green(0);
        seed = (char) (Gravity.getAbsoluteGravity(0, 0) + 14881);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 65;
        offset = 1863 - TextUtils.getOffsetBefore("", 0);
        seed = (char) (android.os.Process.myTid() >> 22);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[6] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[7];
        length = TextUtils.indexOf("", "", 0, 0) + 77;
        time = SystemClock.elapsedRealtime();
        offset = 1929 - (time < 0L ? -1 : time == 0L ? 0 : 1);
        seed = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = 77 - Color.blue(0);
        time = ViewConfiguration.getZoomControlsTimeout();
        offset = (time < 0L ? -1 : time == 0L ? 0 : 1) + 2004;
        time = SystemClock.elapsedRealtime();
        seed = (char) ((time < 0L ? -1 : time == 0L ? 0 : 1) + 46729);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[7] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[8];
        time = SystemClock.elapsedRealtimeNanos();
        length = 93 - (time < 0L ? -1 : time == 0L ? 0 : 1);
        offset = AndroidCharacter.getMirror('0') + 2034;
        seed = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = 90 - ExpandableListView.getPackedPositionChild(0L);
        offset = (byte) KeyEvent.getModifierMetaStateMask() + 2175;
        seed = (char) KeyEvent.keyCodeFromString("");
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[8] = curve.createPoint(x, new BigInteger(hex, 16));

        curve = curves[9];
        length = 108 - View.resolveSizeAndState(0, 0, 0);
        offset = (KeyEvent.getMaxKeyCode() >> 16) + 2265;
        time = SystemClock.elapsedRealtimeNanos();
        seed = (char) ((time < 0L ? -1 : time == 0L ? 0 : 1) - 1);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        x = new BigInteger(hex, 16);
        length = TextUtils.lastIndexOf("", '0') + 109;
        offset = View.MeasureSpec.getSize(0) + 2373;
        seed = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        out = new Object[1];
        decodeString(length, offset, seed, out);
        hex = ((String) out[0]).intern();
        generators[9] = curve.createPoint(x, new BigInteger(hex, 16));

        // Counter update only; it runs before the assembly loops and does not change which slots
        // are filled.
        int step = lookupCounter + 121;
        lookupParity = step % 128;
        int parity = step % 2;
        // keyParams, curves, generators, orders and cofactors all have length 10, so one index
        // walks them in step and slot i only ever mixes values decoded for slot i.
        for (int index = 0; index < keyParams.length; index++) {
            keyParams[index] = new CurveParameters(curves[index], generators[index], orders[index], cofactors[index]);
        }
        step = lookupCounter + 63;
        lookupParity = step % 128;
        parity = step % 2;
        for (int index = 0; index < keys.length; index++) {
            // For index 3 the identifier is prefix followed by "3"; findKeyParams reads that
            // trailing number back to choose keyParams[3].
            keys[index] = new Key2(new StringBuilder().append(prefix).append(index).toString());
        }
    }

    /**
     * Decodes {@code length} characters of the encoded table starting at {@code offset} and stores the
     * resulting string in {@code out[0]}.
     */
    private static void decodeString(int length, int offset, char seed, Object[] out) {
        try {
            // cursor.position is the loop index for both passes; the reflected call cached under
            // -9173745 gets the cursor twice, and the loops only move on if that call advances
            // cursor.position.
            DecodeCursor cursor = new DecodeCursor();
            // First pass stores one mixed long per position; second pass narrows each one to a
            // char.
            long[] values = new long[length];
            cursor.position = 0;
            while (true) {
                int position = cursor.position;
                Throwable error;
                failure: {
                    // Once position reaches length the first pass is done and the second pass
                    // builds the output; with length 0 this is true at once, so out[0] becomes an
                    // empty string and encodedChars is never read.
                    if (position >= length) {
                        char[] chars = new char[length];
                        // The cursor is reset to 0 so the same object can drive the second pass.
                        cursor.position = 0;
                        int step = decodeCounter + 55;
                        decodeParity = step % 128;
                        int parity = step % 2;
                        while (true) {
                            int current = cursor.position;
                            // Leaves when current reaches length, storing the finished characters
                            // in out[0].
                            if ((current < length ? 45 : 49) != 45) {
                                out[0] = new String(chars);
                                return;
                            }
                            int nextStep = decodeCounter + 83;
                            decodeParity = nextStep % 128;
                            // nextStep modulo 2 picks between this block and the one after it;
                            // both store the same character and make the same advance call.
                            if ((nextStep % 2 == 0 ? 1 : 0) == 1) {
                                // The cast through int keeps only the low 16 bits of the mixed
                                // long as the character.
                                chars[current] = (char) (int) values[current];
                                try {
                                    Object[] args = new Object[2];
                                    args[1] = cursor;
                                    args[0] = cursor;
                                    // Reflected methods are looked up once and then kept in
                                    // Reflector.cache under a fixed integer key, so later calls
                                    // skip loadClass, decodeName and getMethod.
                                    Map cache = Reflector.cache;
                                    Object method = cache.get(-9173745);
                                    if (method == null) {
                                        Class type = (Class) Reflector.loadClass((ViewConfiguration.getMaximumFlingVelocity()
                                                >> 16) + 38, (char) View.MeasureSpec.getSize(0),
                                                895 - TextUtils.indexOf("", '0', 0));
                                        byte zero = (byte) 0;
                                        byte base = (byte) zero;
                                        Object[] name = new Object[1];
                                        decodeName(zero, base, (byte) (base + 2), name);
                                        // The advance method is looked up by name with two Object
                                        // parameters, matching the two cursor arguments passed
                                        // below.
                                        method = type.getMethod((String) name[0], Object.class, Object.class);
                                        cache.put(-9173745, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break;
                                }
                                try {
                                    throw null;
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            // Same store-and-advance step as the other block; any exception from
                            // the reflected call is kept in error and the inner loop is left.
                            chars[current] = (char) (int) values[current];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Map cache = Reflector.cache;
                                Object method = cache.get(-9173745);
                                if (method == null) {
                                    long uptime = SystemClock.uptimeMillis();
                                    Class type = (Class) Reflector.loadClass((uptime < 0L ? -1
                                            : uptime == 0L ? 0 : 1) + 37, (char) TextUtils.getTrimmedLength(""),
                                            TextUtils.indexOf("", '0') + 897);
                                    byte zero = (byte) 0;
                                    byte base = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, base, (byte) (base + 2), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break;
                            }
                        }
                    } else {
                        // Step modulo 2 decides which of two branches handles this position; both
                        // read the same table entry and call the same three cached methods,
                        // differing only in how the lookup arguments are computed.
                        int step = decodeParity + 43;
                        decodeCounter = step % 128;
                        if ((step % 2 != 0 ? 82 : 86) != 82) {
                            // An offset plus position past the table end throws
                            // ArrayIndexOutOfBoundsException, which the outer catch passes on.
                            char encoded = encodedChars[offset + position];
                            Map cache;
                            long decoded;
                            try {
                                Object[] args = {(int) encoded};
                                cache = Reflector.cache;
                                Object method = cache.get(1073987954);
                                if (method == null) {
                                    Class type = (Class) Reflector.loadClass(34
                                            - TextUtils.indexOf("", '0'),
                                            (char) (54922 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                                            2693 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                                    byte zero = (byte) 0;
                                    byte base = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, base, (byte) (base + 1), name);
                                    // The first method takes one int, the table character widened
                                    // to int, and returns a boxed Long.
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(1073987954, method);
                                }
                                // Unboxing assumes the reflected method returns a Long; a null
                                // result would throw NullPointerException here.
                                decoded = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break failure;
                            }
                            // The mixing call takes the decoded value, the current position,
                            // decodeKey and the seed, so the same table character can give
                            // different output at different positions or with another seed.
                            long index = cursor.position;
                            long key = decodeKey;
                            long mixed;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) seed;
                                args[2] = key;
                                args[1] = index;
                                args[0] = decoded;
                                // Reuses the cache map fetched for the first lookup; this method
                                // is found by name with parameter types long, long, long, int.
                                Object method = cache.get(1625422853);
                                if (method == null) {
                                    int classLength = 47 - (android.os.Process.myTid() >> 22);
                                    char classSeed = (char) (View.MeasureSpec.getSize(0) + 60672);
                                    float volume = AudioTrack.getMaxVolume();
                                    Class type = (Class) Reflector.loadClass(classLength, classSeed,
                                            (volume > 0.0F ? 1 : volume == 0.0F ? 0 : -1) + 2430);
                                    byte zero = (byte) 0;
                                    byte base = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, base, (byte) base, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[4];
                                    Class<Long> longType = long.class;
                                    types[0] = longType;
                                    types[1] = longType;
                                    types[2] = longType;
                                    types[3] = int.class;
                                    method = type.getMethod(methodName, types);
                                    cache.put(1625422853, method);
                                }
                                mixed = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break failure;
                            }
                            // Stored at position, the index read before the advance call below.
                            values[position] = mixed;
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Object method = cache.get(-9173745);
                                if (method == null) {
                                    Class type = (Class) Reflector.loadClass((ViewConfiguration.getLongPressTimeout()
                                            >> 16) + 38, (char) View.MeasureSpec.getMode(0),
                                            KeyEvent.keyCodeFromString("") + 896);
                                    byte zero = (byte) 0;
                                    byte base = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, base, (byte) (base + 2), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, args);
                                // After a successful advance the outer loop starts over and reads
                                // the new cursor.position.
                                continue;
                            } catch (Throwable e) {
                                error = e;
                            }
                        } else {
                            // Same three steps as the branch above: read the table character, turn
                            // it into a long, mix it with position, key and seed, store it and
                            // advance.
                            char encoded = encodedChars[offset + position];
                            Map cache;
                            long decoded;
                            try {
                                Object[] args = {(int) encoded};
                                cache = Reflector.cache;
                                Object method = cache.get(1073987954);
                                if (method == null) {
                                    int classLength = Color.rgb(0, 0, 0) + 16777251;
                                    long timeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class type = (Class) Reflector.loadClass(classLength,
                                            (char) (54923
                                            - (timeout < 0L ? -1 : timeout == 0L ? 0 : 1)),
                                            2693 - Color.alpha(0));
                                    byte zero = (byte) 0;
                                    byte base = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, base, (byte) (base + 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(1073987954, method);
                                }
                                // Same unboxing as in the other branch; a failure here breaks out
                                // to the shared error handling.
                                decoded = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break failure;
                            }
                            long index = cursor.position;
                            long key = decodeKey;
                            long mixed;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) seed;
                                args[2] = key;
                                args[1] = index;
                                args[0] = decoded;
                                Object method = cache.get(1625422853);
                                if (method == null) {
                                    int classLength = Color.green(0) + 47;
                                    char classSeed = (char) (60672 - Drawable.resolveOpacity(0, 0));
                                    float complex = TypedValue.complexToFloat(0);
                                    Class type = (Class) Reflector.loadClass(classLength, classSeed,
                                            (complex > 0.0F ? 1 : complex == 0.0F ? 0 : -1) + 2431);
                                    byte zero = (byte) 0;
                                    byte base = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, base, (byte) base, name);
                                    String methodName = (String) name[0];
                                    Class[] types = new Class[4];
                                    Class<Long> longType = long.class;
                                    types[0] = longType;
                                    types[1] = longType;
                                    types[2] = longType;
                                    types[3] = int.class;
                                    method = type.getMethod(methodName, types);
                                    cache.put(1625422853, method);
                                }
                                mixed = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break failure;
                            }
                            // Stores the mixed value at position before advancing, as in the other
                            // branch.
                            values[position] = mixed;
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Object method = cache.get(-9173745);
                                if (method == null) {
                                    double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                                    Class type = (Class) Reflector.loadClass((degrees
                                            > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 38,
                                            (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                            895 - (byte) KeyEvent.getModifierMetaStateMask());
                                    byte zero = (byte) 0;
                                    byte base = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, base, (byte) (base + 2), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(-9173745, method);
                                }
                                ((Method) method).invoke(null, args);
                                continue;
                            } catch (Throwable e) {
                                error = e;
                            }
                        }
                    }
                }
                // Method.invoke wraps an exception thrown inside the target in
                // InvocationTargetException, so the cause is thrown when present; otherwise the
                // caught error itself is thrown.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
        } catch (Throwable thrown) {
            // Passes every exception on unchanged through rethrow, so callers see the original
            // type without this method declaring it.
            throw rethrow(thrown);
        }
    }

    /**
     * Fills encodedChars from a byte string: ISO-8859-1 turns each char in the range 0 to 255 into
     * one byte, and asCharBuffer joins each pair of bytes into one char in ByteBuffer's default
     * big-endian order, so 2481 chars need 4962 bytes.
     */
    static void loadEncodedChars() {
        try {
            // Set before the table so both are in place when decodeString runs; every decoding
            // call uses this same key.
            decodeKey = -2337895422111708488L;
            char[] chars = new char[2481];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 2481);
            // The field is set only after the whole copy succeeds.
            encodedChars = chars;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the parameter set for a key whose string is prefix followed by a trailing index, and
     * null when the string has another start or the index is outside 0 to 9.
     */
    public static CurveParameters findKeyParams(Key2 key) {
        int step = lookupCounter + 55;
        lookupParity = step % 128;
        int parity = step % 2;
        // Same dispatch codes as the static block uses on the default key, so the string read here
        // is of the same kind as the text prefix was built from.
        String str = (String) Key2.dispatch(new Object[]{key}, -1125961844, 1125961845, System.identityHashCode(key));
        // A string that does not start with prefix gives null before any parsing is attempted.
        if ((str.startsWith(prefix) ? 'A' : 'N') != 'A') {
            return null;
        }
        // 46 is the character code for '.', so the text after the last dot is parsed; for a string
        // ending in ".7" this gives 7, and a non-numeric tail throws NumberFormatException to the
        // caller.
        int index = Integer.parseInt(str.substring(str.lastIndexOf(46) + 1));
        // A parsed negative number such as -1 fails this test and falls through to null.
        if (index >= 0) {
            CurveParameters[] params = keyParams;
            // Only indexes below keyParams.length, that is 0 to 9, reach the array; 10 or more
            // return null.
            if ((index < params.length ? 80 : 97) == 80) {
                CurveParameters found = params[index];
                // Counter update on the found path only; it does not affect the returned value.
                int nextStep = lookupParity + 27;
                lookupCounter = nextStep % 128;
                int nextParity = nextStep % 2;
                return found;
            }
        }
        // Reached for an out-of-range index, whether negative or too large.
        return null;
    }

    /**
     * Rebuilds a reflective method name from {@link #nameData} and stores it in {@code out[0]}.
     */
    private static void decodeName(int first, int count, short shift, Object[] out) {
        // Every caller in decodeString passes first and count as 0 with shift 0, 1 or 2.
        byte[] data = nameData;
        // With first 0 the data index starts at 3; it is incremented before each read, so the
        // first byte read is at index 4.
        int index = 3 - first * 3;
        // Four bytes per unit of count plus one, so count 0 gives a one-byte name.
        int size = count * 4 + 1;
        // The first output byte is shift plus 99, so shifts 0, 1 and 2 give codes 99, 100 and 101
        // and therefore three distinct names.
        int value = shift + 99;
        byte[] bytes = new byte[size];
        int position = -1;
        int last = size - 1;
        // When nameData is null the starting value is last minus index instead of the shift-based
        // value.
        if (data == null) {
            value = last + -index;
            position = -1;
        }
        // Writes the current value, stops after the last byte, and only then subtracts the next
        // data byte; with count 0 the loop returns after writing one byte and never reads data.
        while (true) {
            position++;
            index++;
            bytes[position] = (byte) value;
            if (position == last) {
                // The deprecated String(byte[], int) constructor takes 0 as the high byte, so each
                // char equals its byte read as unsigned, 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            // Each further character is the previous one minus the next data byte, kept in an int
            // and truncated to a byte on the next store.
            value += -data[index];
        }
    }

    /**
     * Sets the name bytes read by decodeName and a seed value of 50; the static block calls this
     * before any decoding.
     */
    static void initNameData() {
        nameData = new byte[]{};
        nameSeed = 50;
    }

    /**
     * Throws the given Throwable as the generic type T, which the compiler treats as unchecked, so
     * checked exceptions pass on without being wrapped or declared; the RuntimeException return
     * type lets callers write throw rethrow(e) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
