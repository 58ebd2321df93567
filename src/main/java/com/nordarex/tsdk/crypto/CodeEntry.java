/*
 * Builds a fixed set of 36 CodeEntry constants when the class loads. Each one pairs an Integer id
 * from BufferCodec.dispatch, an interned name produced by decodeDigraph or decodeStream, and an
 * EntrySpec from one of three nested families; the spec holds a key size, a block size fixed at
 * 16, a flag and four further ints. The static initializer must first fill the name table, reset
 * the step counters and load the cipher state, because both decoders and decodeName read those
 * statics. The decoders resolve their helper methods through ReflectionCache, keep the Method
 * objects they find in its shared map under int keys, and rethrow any failure unchecked through
 * sneakyThrow. After construction, BY_ID maps ids to entries, getKeyBytes hands the id to
 * KeyMaterial.dispatch and getKeySize asks the spec.
 */
package com.nordarex.tsdk.crypto;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The constructor is private, so the only instances are the 36 created in the static block; the
 * ENTRY_ constants are public and final, the INTERNAL_ ones private.
 */
public final class CodeEntry {
    /**
     * Holds signed byte deltas that decodeName adds up to build member names; initNameTable fills
     * it, and the static block calls that before any decoding.
     */
    private static byte[] nameTable = null;
    private static int nameSeed = 0;
    /**
     * decodeDigraph passes this char through the reflective int-to-char method to get the row
     * width of its square table.
     */
    private static char encodedTableWidth;
    /**
     * decodeStream reads this twice: XORed with a fixed constant it seeds KeystreamState.expand,
     * and unchanged it is the third argument of the per-character method.
     */
    private static long streamKey;
    /**
     * When it is not null, decodeDigraph first maps this char by char through the reflective
     * method, then indexes the result as rows of width characters.
     */
    private static char[] cipherTable;
    /**
     * decodeCounter and decodeStep are advanced in turn by the two decoders, each as (other +
     * constant) % 128. The parity of the sum picks a branch, so their values depend on the order
     * of all earlier decode calls.
     */
    private static int decodeCounter;
    private static int decodeStep;
    /**
     * flowCounter and flowStep play the same part for getId, getKeySize, getKeyBytes and the BY_ID
     * loop. The nested spec classes declare their own counters with these names, and inside them
     * those shadow these.
     */
    private static int flowCounter;
    private static int flowStep;
    /**
     * These public constants are built in the static block: ENTRY_01 to ENTRY_06 use Sized,
     * ENTRY_07 to ENTRY_12 use SizedSecondFamily, and ENTRY_13 to ENTRY_18 use SizedThirdFamily.
     */
    public static final CodeEntry ENTRY_01;
    public static final CodeEntry ENTRY_02;
    public static final CodeEntry ENTRY_03;
    public static final CodeEntry ENTRY_04;
    public static final CodeEntry ENTRY_05;
    public static final CodeEntry ENTRY_06;
    /**
     * Private counterparts of the public constants, each assigned once in the static block with
     * the same spec arguments as its public twin but with the flag false.
     */
    private static CodeEntry INTERNAL_01;
    private static CodeEntry INTERNAL_02;
    private static CodeEntry INTERNAL_03;
    private static CodeEntry INTERNAL_04;
    private static CodeEntry INTERNAL_05;
    private static CodeEntry INTERNAL_06;
    public static final CodeEntry ENTRY_07;
    public static final CodeEntry ENTRY_08;
    public static final CodeEntry ENTRY_09;
    public static final CodeEntry ENTRY_10;
    public static final CodeEntry ENTRY_11;
    public static final CodeEntry ENTRY_12;
    private static CodeEntry INTERNAL_07;
    private static CodeEntry INTERNAL_08;
    private static CodeEntry INTERNAL_09;
    private static CodeEntry INTERNAL_10;
    private static CodeEntry INTERNAL_11;
    private static CodeEntry INTERNAL_12;
    public static final CodeEntry ENTRY_13;
    public static final CodeEntry ENTRY_14;
    public static final CodeEntry ENTRY_15;
    public static final CodeEntry ENTRY_16;
    public static final CodeEntry ENTRY_17;
    public static final CodeEntry ENTRY_18;
    private static CodeEntry INTERNAL_13;
    private static CodeEntry INTERNAL_14;
    private static CodeEntry INTERNAL_15;
    private static CodeEntry INTERNAL_16;
    private static CodeEntry INTERNAL_17;
    private static CodeEntry INTERNAL_18;
    /**
     * Built only after all 36 entries exist, keyed by the Integer that each entry returns from
     * getId.
     */
    private static final Map<Integer, CodeEntry> BY_ID;
    /**
     * A boxed id from BufferCodec.dispatch; it serves as the BY_ID key and is unboxed into the int
     * passed to KeyMaterial.dispatch.
     */
    private final Integer id;
    /**
     * The interned string that the decoder call just before construction wrote into its out array.
     */
    private final String name;
    /**
     * getKeySize reads the key size through this spec, so the family chosen here decides which
     * readKeySize runs.
     */
    private final EntrySpec spec;

    static {
        // Must run first, because decodeName reads nameTable and both decoders called further down
        // reach decodeName.
        initNameTable();
        // The counters start from fixed values, so the parity branches taken during this block
        // follow the same path on every class load.
        decodeCounter = 0;
        decodeStep = 1;
        flowCounter = 0;
        flowStep = 1;
        // Loads cipherTable, encodedTableWidth and streamKey, which the first decodeDigraph call
        // below reads.
        initCipherState();
        Integer id;
        byte shift;
        int length;
        long timeValue;
        float floatValue;
        Object[] decoded;

        // BufferCodec.dispatch returns an Object that is cast to Integer. Its argument is boxed
        // and also repeated as the last int. The ids run in groups of six consecutive values, one
        // group per block of six entries.
        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(65793)}, 1232476270, -1232476269, 65793);
        // Color.rgb(0, 0, 0) is the opaque-black int 0xFF000000, which is -16777216, so the shift
        // is -16777216 + 16777329 = 113.
        shift = (byte) (Color.rgb(0, 0, 0) + 16777329);
        timeValue = SystemClock.uptimeMillis();
        // The three-way compare yields the sign of the uptime, so a positive uptime gives a length
        // of 17 - 1 = 16.
        length = 17 - (timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1);
        decoded = new Object[1];
        // The decoder writes its result into decoded[0], which stands in for a return value; the
        // caller then casts it to String.
        decodeDigraph(shift, "", length, decoded);
        // Interning makes equal decoded names share one String instance. The first family's spec
        // is Sized, and public entries set its flag to true.
        ENTRY_01 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(true, 16, 22, 6, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(65794)}, 1232476270, -1232476269, 65794);
        // Color.blue(0) is 0, so the stream length is 1.
        length = Color.blue(0) + 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_02 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(true, 16, 7, 12, 14, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(65795)}, 1232476270, -1232476269, 65795);
        shift = (byte) (12 - TextUtils.indexOf("", '0', 0));
        floatValue = ViewConfiguration.getScrollFriction();
        // The default scroll friction is positive, so its sign is 1 and the length is 16.
        length = 17 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        ENTRY_03 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(true, 24, 22, 8, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(65796)}, 1232476270, -1232476269, 65796);
        // makeMeasureSpec(0, 0) packs size 0 with mode 0 into the int 0, so the shift is 48.
        shift = (byte) (48 - View.MeasureSpec.makeMeasureSpec(0, 0));
        // The jump tap timeout fits well within 16 bits, so shifting it right by 16 gives 0 and
        // the length is 16.
        length = 16 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        ENTRY_04 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(true, 24, 7, 14, 17, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(65797)}, 1232476270, -1232476269, 65797);
        // normalizeMetaState(0) is 0, so the shift is 36.
        shift = (byte) (KeyEvent.normalizeMetaState(0) + 36);
        timeValue = ViewConfiguration.getGlobalActionKeyTimeout();
        length = (timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1) + 15;
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        ENTRY_05 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(true, 32, 17, 9, 35, 68));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(65798)}, 1232476270, -1232476269, 65798);
        floatValue = ViewConfiguration.getScrollFriction();
        // Unlike the digraph cases, the stream length here is the bare sign, which is 1 for the
        // default friction.
        length = floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_06 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(true, 32, 8, 14, 22, 64));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(66049)}, 1232476270, -1232476269, 66049);
        length = 1 - KeyEvent.normalizeMetaState(0);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        // The first private entry, with the same Sized arguments as ENTRY_01 but with the flag
        // false.
        INTERNAL_01 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(false, 16, 22, 6, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(66050)}, 1232476270, -1232476269, 66050);
        // AudioTrack.getMaxVolume returns 1.0, whose sign gives a length of 1.
        floatValue = AudioTrack.getMaxVolume();
        length = floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_02 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(false, 16, 7, 12, 14, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(66051)}, 1232476270, -1232476269, 66051);
        length = (ViewConfiguration.getJumpTapTimeout() >> 16) + 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_03 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(false, 24, 22, 8, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(66052)}, 1232476270, -1232476269, 66052);
        length = 1 - (ViewConfiguration.getTapTimeout() >> 16);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_04 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(false, 24, 7, 14, 17, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(66053)}, 1232476270, -1232476269, 66053);
        // MeasureSpec.getSize(0) is 0, so the length is 1.
        length = View.MeasureSpec.getSize(0) + 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_05 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(false, 32, 17, 9, 35, 68));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(66054)}, 1232476270, -1232476269, 66054);
        // Process ids below 2^22 shift down to 0, which gives a shift of 73.
        shift = (byte) (73 - (android.os.Process.myPid() >> 22));
        timeValue = android.os.Process.getElapsedCpuTime();
        // The elapsed CPU time is positive once the process has run at all, so the length is 16.
        length = (timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1) + 15;
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        INTERNAL_06 = new CodeEntry(id, ((String) decoded[0]).intern(), new Sized(false, 32, 8, 14, 22, 64));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131329)}, 1232476270, -1232476269, 131329);
        shift = (byte) (118 - KeyEvent.keyCodeFromString(""));
        // getAbsoluteGravity(0, 0) has no bits to resolve and returns 0, so the length is 17. That
        // odd length makes decodeDigraph shift its last char on its own.
        length = 17 - Gravity.getAbsoluteGravity(0, 0);
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        // The second family uses SizedSecondFamily, with the same six argument sets in the same
        // order as the first family.
        ENTRY_07 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(true, 16, 22, 6, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131330)}, 1232476270, -1232476269, 131330);
        timeValue = ViewConfiguration.getZoomControlsTimeout();
        length = timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_08 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(true, 16, 7, 12, 14, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131331)}, 1232476270, -1232476269, 131331);
        // A packed child position sets the top bit of the long, so the value is negative. Its sign
        // is -1 and the negated length is 1.
        timeValue = ExpandableListView.getPackedPositionForChild(0, 0);
        length = -(timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_09 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(true, 24, 22, 8, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131332)}, 1232476270, -1232476269, 131332);
        // argb(0, 0, 0, 0) is 0, so the length is 1.
        length = Color.argb(0, 0, 0, 0) + 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_10 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(true, 24, 7, 14, 17, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131333)}, 1232476270, -1232476269, 131333);
        // The max key code fits in 16 bits, so the shift gives 0 and the length is 1.
        length = (KeyEvent.getMaxKeyCode() >> 16) + 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_11 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(true, 32, 17, 9, 35, 68));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131334)}, 1232476270, -1232476269, 131334);
        timeValue = SystemClock.elapsedRealtime();
        // A positive elapsed realtime gives a shift of 9 - 1 = 8.
        shift = (byte) (9 - (timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1));
        // Thread priorities run from -20 to 19, so adding 20 gives 0 to 39. That shifts right by 6
        // to 0, which leaves a length of 17.
        length = 17 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        ENTRY_12 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(true, 32, 8, 14, 22, 64));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131585)}, 1232476270, -1232476269, 131585);
        // MeasureSpec.getMode(0) is 0, so the shift is 30.
        shift = (byte) (View.MeasureSpec.getMode(0) + 30);
        length = 17 - TextUtils.indexOf("", "", 0, 0);
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        INTERNAL_07 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(false, 16, 22, 6, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131586)}, 1232476270, -1232476269, 131586);
        // With the unspecified mode, resolveSizeAndState returns the size 0 with no state bits, so
        // the length is 1.
        length = View.resolveSizeAndState(0, 0, 0) + 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_08 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(false, 16, 7, 12, 14, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131587)}, 1232476270, -1232476269, 131587);
        // getDeadChar returns 0 when its first argument is not a dead key, so the shift is 124.
        shift = (byte) (KeyEvent.getDeadChar(0, 0) + 124);
        // makeMeasureSpec(0, 0) is 0, which gives an odd length of 17.
        length = View.MeasureSpec.makeMeasureSpec(0, 0) + 17;
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        INTERNAL_09 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(false, 24, 22, 8, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131588)}, 1232476270, -1232476269, 131588);
        // The opaque-black int -16777216 plus 16777217 is 1.
        length = Color.rgb(0, 0, 0) + 16777217;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_10 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(false, 24, 7, 14, 17, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131589)}, 1232476270, -1232476269, 131589);
        length = 1 - TextUtils.indexOf("", "", 0);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_11 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(false, 32, 17, 9, 35, 68));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(131590)}, 1232476270, -1232476269, 131590);
        length = 1 - (ViewConfiguration.getLongPressTimeout() >> 16);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_12 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedSecondFamily(false, 32, 8, 14, 22, 64));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(196865)}, 1232476270, -1232476269, 196865);
        // AudioTrack.getMinVolume returns 0.0, whose sign is 0, so the length is 1 - 0 = 1.
        floatValue = AudioTrack.getMinVolume();
        length = 1 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        // The third family uses SizedThirdFamily, again with the six argument sets repeated in the
        // same order.
        ENTRY_13 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(true, 16, 22, 6, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(196866)}, 1232476270, -1232476269, 196866);
        // resolveSize(0, 0) resolves to 0 under the unspecified mode, so the length is 1.
        length = 1 - View.resolveSize(0, 0);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_14 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(true, 16, 7, 12, 14, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(196867)}, 1232476270, -1232476269, 196867);
        length = (KeyEvent.getMaxKeyCode() >> 16) + 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_15 = new CodeEntry(id, ((String) decoded[0]).intern(), new SizedThirdFamily(true, 24, 22, 8, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(196868)}, 1232476270, -1232476269, 196868);
        shift = (byte) (21 - KeyEvent.getDeadChar(0, 0));
        // The static scroll bar size is a small constant below 256, so shifting it right by 8
        // gives 0 and the length is 18.
        length = 18 - (ViewConfiguration.getScrollBarSize() >> 8);
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        ENTRY_16 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(true, 24, 7, 14, 17, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(196869)}, 1232476270, -1232476269, 196869);
        // getBitsPerPixel returns -1 for format 0, which is not a known image format, so the shift
        // is 98.
        shift = (byte) (97 - ImageFormat.getBitsPerPixel(0));
        timeValue = SystemClock.elapsedRealtimeNanos();
        // A positive elapsed realtime in nanoseconds gives a length of 18, so this entry has no
        // trailing odd char.
        length = (timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1) + 17;
        decoded = new Object[1];
        decodeDigraph(shift, "", length, decoded);
        ENTRY_17 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(true, 32, 17, 9, 35, 68));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(196870)}, 1232476270, -1232476269, 196870);
        length = -MotionEvent.axisFromString("");
        decoded = new Object[1];
        decodeStream("", length, decoded);
        ENTRY_18 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(true, 32, 8, 14, 22, 64));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(197121)}, 1232476270, -1232476269, 197121);
        length = 1 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_13 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(false, 16, 22, 6, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(197122)}, 1232476270, -1232476269, 197122);
        length = 1 - Color.argb(0, 0, 0, 0);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_14 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(false, 16, 7, 12, 14, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(197123)}, 1232476270, -1232476269, 197123);
        timeValue = SystemClock.elapsedRealtimeNanos();
        // This is the same sign computation used elsewhere, so a positive clock gives a length of
        // 1.
        length = timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_15 = new CodeEntry(id, ((String) decoded[0]).intern(), new SizedThirdFamily(false, 24, 22, 8, 33, 66));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(197124)}, 1232476270, -1232476269, 197124);
        timeValue = SystemClock.uptimeMillis();
        length = timeValue < 0L ? -1 : timeValue == 0L ? 0 : 1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_16 = new CodeEntry(id, ((String) decoded[0]).intern(), new SizedThirdFamily(false, 24, 7, 14, 17, 63));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(197125)}, 1232476270, -1232476269, 197125);
        floatValue = ViewConfiguration.getScrollFriction();
        length = floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1;
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_17 = new CodeEntry(id, ((String) decoded[0]).intern(), new SizedThirdFamily(false, 32, 17, 9, 35, 68));

        id = (Integer) BufferCodec.dispatch(new Object[]{Integer.valueOf(197126)}, 1232476270, -1232476269, 197126);
        length = 1 - Color.argb(0, 0, 0, 0);
        decoded = new Object[1];
        decodeStream("", length, decoded);
        INTERNAL_18 = new CodeEntry(id, ((String) decoded[0]).intern(),
                new SizedThirdFamily(false, 32, 8, 14, 22, 64));

        // HashMap lets a later put with an equal id replace an earlier one, so two entries sharing
        // an id would leave only the later one in the map.
        BY_ID = new HashMap<>();
        CodeEntry[] entries = {ENTRY_01, ENTRY_02, ENTRY_03, ENTRY_04, ENTRY_05, ENTRY_06,
                INTERNAL_01, INTERNAL_02, INTERNAL_03, INTERNAL_04, INTERNAL_05, INTERNAL_06,
                ENTRY_07, ENTRY_08, ENTRY_09, ENTRY_10, ENTRY_11, ENTRY_12,
                INTERNAL_07, INTERNAL_08, INTERNAL_09, INTERNAL_10, INTERNAL_11, INTERNAL_12,
                ENTRY_13, ENTRY_14, ENTRY_15, ENTRY_16, ENTRY_17, ENTRY_18,
                INTERNAL_13, INTERNAL_14, INTERNAL_15, INTERNAL_16, INTERNAL_17, INTERNAL_18};
        // flowStep was reset to 1 at the top of the block, so mapStep is 46 and flowCounter
        // becomes 46.
        int mapStep = flowStep + 45;
        flowCounter = mapStep % 128;
        int mapParity = mapStep % 2;
        int index = 0;
        // Loops while index is below 36, the length of entries; the ternary turns that test into 0
        // or 1 and compares it against 1.
        while ((index < 36 ? 0 : 1) != 1) {
            // Nothing in the loop writes flowCounter, since getId writes only flowStep, so step is
            // 46 + 117 = 163 on every pass.
            int step = flowCounter + 117;
            flowStep = step % 128;
            // An even step would take the branch that advances by 7. With step 163, which is odd,
            // control falls through to the one-by-one put, so all 36 entries go into BY_ID.
            if ((step % 2 == 0 ? 37 : 73) != 73) {
                CodeEntry entry = entries[index];
                BY_ID.put(entry.getId(), entry);
                index += 7;
                continue;
            }
            CodeEntry entry = entries[index];
            BY_ID.put(entry.getId(), entry);
            index++;
        }
    }

    // Decodes a string from a keystream seeded with the stream key.
    private static void decodeStream(String encoded, int key, Object[] out) {
        // Expands the encoded chars into a buffer whose first four chars act as a repeating mask.
        // It then rewrites each later char in place and returns only the text after that prefix.
        try {
            Object source;
            if (encoded != null) {
                // Advances decodeCounter from decodeStep, and the parity of step selects between
                // the two paths below.
                int step = decodeStep + 57;
                decodeCounter = step % 128;
                if ((step % 2 != 0 ? 0 : 1) != 1) {
                    encoded.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            // A null encoded string reaches this point as a null array and is passed on to expand
            // as it is.
            char[] chars = (char[]) source;
            KeystreamState state = new KeystreamState();
            // The expand seed is streamKey mixed with a fixed constant, and the key argument is
            // the length computed by the caller in the static block.
            char[] buffer = KeystreamState.expand(CodeEntry.streamKey ^ 0x25344a1df206043bL, chars, key);
            // Positions 0 to 3 of buffer hold the mask and are never rewritten, so decoding starts
            // at 4.
            state.position = 4;
            int step = decodeStep + 65;
            decodeCounter = step % 128;
            int parity = step % 2;
            while (true) {
                int position = state.position;
                // Stops once position reaches the end of buffer, so a buffer of four chars or
                // fewer yields an empty string.
                if ((position < buffer.length ? 0 : 1) == 1) {
                    break;
                }
                // offset counts decoded chars from 0. It is kept both in state and as the second
                // argument of the per-character method.
                int offset = state.offset = position - 4;
                // Each char is XORed with the mask char at position % 4; for position 9 that is
                // buffer[1].
                long mixed = buffer[position] ^ buffer[position % 4];
                long offsetValue = offset;
                long seed = CodeEntry.streamKey;
                Throwable error;
                decode: {
                    Map cache;
                    char decodedChar;
                    try {
                        Object[] args = new Object[3];
                        args[2] = seed;
                        args[1] = offsetValue;
                        args[0] = mixed;
                        cache = ReflectionCache.methodCache;
                        // The Method is looked up once per process under this int key in the
                        // shared ReflectionCache map, and later calls reuse it.
                        Object method = cache.get(-45983516);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(35 - KeyEvent.normalizeMetaState(0),
                                    (char) (54921 - TextUtils.indexOf("", '0')),
                                    2692 - (byte) KeyEvent.getModifierMetaStateMask());
                            byte nameKey = (byte) 3;
                            byte nameLength = (byte) nameTable[2];
                            Object[] nameOut = new Object[1];
                            // decodeName produces the method name from the name table, using a
                            // start one lower than the key.
                            decodeName(nameKey, (byte) (nameKey - 4), nameLength, nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] parameterTypes = new Class[3];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            // getMethod needs the exact parameter list, here three primitive longs
                            // that match the boxed Long arguments.
                            method = owner.getMethod(methodName, parameterTypes);
                            cache.put(-45983516, method);
                        }
                        // invoke is given null as the receiver, so the target is a static method;
                        // its boxed Character result is unboxed for the buffer slot.
                        decodedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break decode;
                    }
                    // The decoded char overwrites its slot in place, and the mask slots stay
                    // untouched because position started at 4.
                    buffer[position] = decodedChar;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // The loop body never moves state.position itself, so this call, which
                        // receives state, is what advances the loop. The continue below restarts
                        // with whatever position it leaves.
                        Object method = cache.get(2129558084);
                        if (method == null) {
                            // complexToFraction(0, 0, 0) is 0.0, so the first class argument is
                            // 51; a non-negative thread time gives the char argument 1 - 1 = 0.
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            method = ((Class) ReflectionCache.loadClass((fraction > 0.0F ? 1
                                    : fraction == 0.0F ? 0 : -1) + 51,
                                    (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                    - 1), 92 - (ViewConfiguration.getKeyRepeatDelay() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            cache.put(2129558084, method);
                        }
                        ((Method) method).invoke(null, args);
                        continue;
                    } catch (Throwable e) {
                        error = e;
                    }
                }
                // Method.invoke wraps exceptions from the called method in
                // InvocationTargetException, so the cause is rethrown when present, which surfaces
                // the original error.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Skips the four mask chars, so a buffer of 9 chars gives a 5-char string.
            out[0] = new String(buffer, 4, buffer.length - 4);
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked throwables leave this method without being declared on it.
            throw sneakyThrow(undeclared);
        }
    }

    // Decodes a string pairwise against the square cipher table.
    private static void decodeDigraph(byte shift, String encoded, int length, Object[] out) {
        // Works on pairs of chars against a square table. Equal pairs are only shifted, unequal
        // pairs are mapped by row and column rules, and a trailing odd char is shifted alone; the
        // whole result is then XORed with a constant.
        try {
            // decodeStep takes (decodeCounter + 97) % 128 before anything else runs, so it moves
            // on every call.
            int step = decodeCounter + 97;
            int next = step % 128;
            decodeStep = next;
            int parity = step % 2;
            Object source;
            if (encoded != null) {
                next += 31;
                decodeCounter = next % 128;
                if (next % 2 != 0) {
                    encoded.toCharArray();
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                source = encoded.toCharArray();
                int afterStep = decodeStep + 95;
                decodeCounter = afterStep % 128;
                int afterParity = afterStep % 2;
            } else {
                source = encoded;
            }
            // As in decodeStream, a null encoded string becomes a null array here.
            char[] chars = (char[]) source;
            DigraphState state = new DigraphState();
            char[] table = CodeEntry.cipherTable;
            Throwable error;
            decode: {
                // When a table is present, it is first decoded into a fresh array of the same
                // length through the reflective int-to-char method. cipherTable itself is left
                // unchanged.
                if ((table != null ? 1 : 0) != 0) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    int index = 0;
                    // The index advances only in the even-step branch below.
                    while (index < tableLength) {
                        int tableStep = decodeStep + 105;
                        decodeCounter = tableStep % 128;
                        if (tableStep % 2 != 0) {
                            char encodedChar = table[index];
                            char decodedChar;
                            try {
                                Object[] args = {(int) encodedChar};
                                Map cache = ReflectionCache.methodCache;
                                // All three int-to-char lookups in this method share the key
                                // -2089971396, so whichever runs first fills the cache for the
                                // others.
                                Object method = cache.get(-2089971396);
                                if (method == null) {
                                    float friction = ViewConfiguration.getScrollFriction();
                                    int classKey = (friction > 0.0F ? 1 : friction == 0.0F ? 0 : -1) + 37;
                                    char classSeed = (char) (58892 - View.MeasureSpec.getMode(0));
                                    long threadTime = SystemClock.currentThreadTimeMillis();
                                    Class owner = (Class) ReflectionCache.loadClass(classKey, classSeed,
                                            (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                            + 2036);
                                    byte nameByte = nameTable[2];
                                    byte nameKey = (byte) nameByte;
                                    Object[] nameOut = new Object[1];
                                    // Builds the name from the third name-table byte, which serves
                                    // as both key and size, with a start one lower than the key.
                                    decodeName(nameKey, (byte) (nameKey - 1), (byte) nameByte, nameOut);
                                    method = owner.getMethod((String) nameOut[0], int.class);
                                    cache.put(-2089971396, method);
                                }
                                decodedChar = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            decodedTable[index] = decodedChar;
                            index /= 1;
                            continue;
                        }
                        char encodedChar = table[index];
                        char decodedChar;
                        try {
                            Object[] args = {(int) encodedChar};
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(-2089971396);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0',
                                        0, 0) + 39, (char) (58892 - TextUtils.indexOf("", "")),
                                        MotionEvent.axisFromString("") + 2038);
                                byte nameByte = nameTable[2];
                                byte nameKey = (byte) nameByte;
                                Object[] nameOut = new Object[1];
                                decodeName(nameKey, (byte) (nameKey - 1), (byte) nameByte, nameOut);
                                method = owner.getMethod((String) nameOut[0], int.class);
                                cache.put(-2089971396, method);
                            }
                            decodedChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decode;
                        }
                        decodedTable[index] = decodedChar;
                        index++;
                    }
                    table = decodedTable;
                }
                // The table width also passes through the same int-to-char method before use.
                char tableWidthChar = encodedTableWidth;
                char width;
                try {
                    Object[] args = {(int) tableWidthChar};
                    Map cache = ReflectionCache.methodCache;
                    Object method = cache.get(-2089971396);
                    if (method == null) {
                        Class owner = (Class) ReflectionCache.loadClass(38
                                - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                (char) (MotionEvent.axisFromString("") + 58893), View.getDefaultSize(0, 0) + 2037);
                        byte nameByte = nameTable[2];
                        byte nameKey = (byte) nameByte;
                        Object[] nameOut = new Object[1];
                        decodeName(nameKey, (byte) (nameKey - 1), (byte) nameByte, nameOut);
                        method = owner.getMethod((String) nameOut[0], int.class);
                        cache.put(-2089971396, method);
                    }
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    error = e;
                    break decode;
                }
                // result has exactly length slots, so the encoded chars must hold at least that
                // many.
                char[] result = new char[length];
                int pairLength;
                // With an odd length, the last char is shifted on its own and pairing covers the
                // rest; a length of 17 pairs indices 0 to 15 and shifts index 16.
                if (length % 2 != 0) {
                    int oddStep = decodeCounter + 37;
                    decodeStep = oddStep % 128;
                    int oddParity = oddStep % 2;
                    pairLength = length - 1;
                    result[pairLength] = (char) (chars[pairLength] - shift);
                } else {
                    pairLength = length;
                }
                // Lengths of 0 or 1 leave nothing to pair, so only the shift and XOR steps touch
                // the result.
                if (pairLength > 1) {
                    int pairIndex = 0;
                    while (true) {
                        // state.index carries the pair start into the reflective calls, which
                        // receive state as arguments.
                        state.index = pairIndex;
                        int current = state.index;
                        if (current >= pairLength) {
                            break;
                        }
                        char first = chars[current];
                        state.first = first;
                        char second = chars[current + 1];
                        state.second = second;
                        // The ternary yields 40 only for equal chars, and those skip the table
                        // entirely.
                        if ((first == second ? 40 : 39) != 40) {
                            Map cache;
                            int lookup;
                            try {
                                // The 13 arguments mix state references with the boxed width, in
                                // the exact order of the 13 parameter types declared below.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) width;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) width;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) width;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) width;
                                args[1] = state;
                                args[0] = state;
                                cache = ReflectionCache.methodCache;
                                Object method = cache.get(-2029485309);
                                if (method == null) {
                                    // A non-negative thread time gives 1, so the first class
                                    // argument is 48 and the char argument is
                                    // normalizeMetaState(0), which is 0.
                                    long threadTime = SystemClock.currentThreadTimeMillis();
                                    int classKey = 49 - (threadTime < -1L ? -1
                                            : threadTime == -1L ? 0 : 1);
                                    char classSeed = (char) KeyEvent.normalizeMetaState(0);
                                    long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    Class owner = (Class) ReflectionCache.loadClass(classKey, classSeed,
                                            2729 - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1));
                                    byte nameKey = (byte) 2;
                                    byte nameLength = (byte) nameTable[2];
                                    Object[] nameOut = new Object[1];
                                    decodeName(nameKey, (byte) (nameKey - 3), nameLength, nameOut);
                                    String methodName = (String) nameOut[0];
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = owner.getMethod(methodName, parameterTypes);
                                    cache.put(-2029485309, method);
                                }
                                // The returned int is compared with state.secondColumn. The code
                                // then reads firstRow, secondRow and firstColumn from state, so
                                // this call is what fills them.
                                lookup = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break decode;
                            }
                            int secondColumn = state.secondColumn;
                            // When the lookup differs from the second column, the pair follows the
                            // same-row or the rectangle rule; when they match, a second reflective
                            // call supplies the first index.
                            if ((lookup == secondColumn ? 1 : 0) != 1) {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // The ternary is 23 for equal rows, which takes the same-row rule.
                                if ((firstRow == secondRow ? 23 : 21) != 21) {
                                    // Both columns move one place left with wrap-around. Adding
                                    // width - 1 before the modulo keeps the value non-negative, so
                                    // with width 5, column 0 becomes 4 and column 3 becomes 2.
                                    int firstColumn = state.firstColumn = (state.firstColumn + width - 1)
                                            % width;
                                    int shiftedSecondColumn = state.secondColumn = (secondColumn + width - 1)
                                            % width;
                                    int target = state.index;
                                    result[target] = table[firstRow * width + firstColumn];
                                    result[target + 1] = table[secondRow * width + shiftedSecondColumn];
                                } else {
                                    // Pairs in different rows swap columns. With width 5, a first
                                    // char at row 1 column 3 and a second at row 4 column 0 give
                                    // table[5] and then table[23].
                                    int secondIndex = secondRow * width + state.firstColumn;
                                    int target = state.index;
                                    result[target] = table[firstRow * width
                                            + secondColumn];
                                    result[target + 1] = table[secondIndex];
                                }
                            } else {
                                int firstIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) width;
                                    args[8] = state;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    // Reuses the cache map fetched in the try above; this branch
                                    // is only reached when that try completed.
                                    Object method = cache.get(1124461150);
                                    if (method == null) {
                                        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                                        Class owner = (Class) ReflectionCache.loadClass(54
                                                - (zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1),
                                                (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 1053);
                                        // Here the name key is the length of the name table cast
                                        // to byte, with a start five lower.
                                        byte[] names = nameTable;
                                        byte nameKey = (byte) names.length;
                                        byte nameLength = (byte) names[2];
                                        Object[] nameOut = new Object[1];
                                        decodeName(nameKey, (byte) (nameKey - 5), nameLength, nameOut);
                                        String methodName = (String) nameOut[0];
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = owner.getMethod(methodName, parameterTypes);
                                        cache.put(1124461150, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    error = e;
                                    break decode;
                                }
                                // The second char is read directly at its row and column, while
                                // the first comes from the index returned above.
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                int target = state.index;
                                result[target] = table[firstIndex];
                                result[target + 1] = table[secondIndex];
                            }
                        } else {
                            // Equal pairs take only the shift. The local increment does not move
                            // state.index, so the next pair still starts two past it.
                            result[current] = (char) (first - shift);
                            current++;
                            result[current] = (char) (second - shift);
                        }
                        // The next pair start is read back from state.index, so any change the
                        // reflective calls make to it moves the pairing.
                        pairIndex = state.index + 2;
                    }
                }
                // Every result char, whether shifted or looked up, is XORed with 0x359a; the
                // counter arithmetic in this loop does not touch the chars.
                for (int i = 0; i < length; i++) {
                    int xorStep = decodeCounter + 53;
                    decodeStep = xorStep % 128;
                    int xorParity = xorStep % 2;
                    result[i] ^= 0x359a;
                }
                out[0] = new String(result);
                return;
            }
            // Reached only through break decode, with error set by the reflective step that
            // failed.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Sets the three statics that the decoders read. The static block calls this before the first
     * decode, and calling it again restores the same values.
     */
    static void initCipherState() {
        encodedTableWidth = '\u59cc';
        cipherTable = new char[]{};
        streamKey = -906098582593811126L;
    }

    /**
     * Returns the array that KeyMaterial.dispatch produces for this entry's id, without copying or
     * checking it; the flow counters advance on each call.
     */
    public final byte[] getKeyBytes() {
        int step = flowCounter + 57;
        flowStep = step % 128;
        int parity = step % 2;
        // Goes through getId, which also updates flowStep before the second counter step below.
        int intValue = getId().intValue();
        byte[] bytes = (byte[]) KeyMaterial.dispatch(new Object[]{Integer.valueOf(intValue)}, -1679867240, 1679867242,
                intValue);
        int nextStep = flowStep + 57;
        flowCounter = nextStep % 128;
        if ((nextStep % 2 != 0 ? 40 : 55) != 40) {
            return bytes;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Delegates to the spec, which in all three families returns the keySize stored at
     * construction: 16, 24 or 32 for the entries built above.
     */
    final int getKeySize() {
        int step = flowStep + 105;
        flowCounter = step % 128;
        if ((step % 2 != 0 ? 40 : 7) != 40) {
            return spec.getKeySize();
        }
        spec.getKeySize();
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the stored id when flowCounter + 99 is odd; in the BY_ID loop flowCounter is 46,
     * which gives 145.
     */
    private Integer getId() {
        int step = flowCounter + 99;
        flowStep = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            return id;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Stores the three values; because the constructor is private, the static block is the only
     * place instances are made.
     */
    private CodeEntry(Integer id, String name, EntrySpec spec) {
        this.id = id;
        this.name = name;
        this.spec = spec;
    }

    // Builds a reflective member name from the name table.
    private static void decodeName(int key, int start, short size, Object[] out) {
        // Starts at 116 - key, then for each further byte adds a signed delta read from the table
        // just after index start + 4. The output length is 1 - 2 * size, so size must be 0 or
        // negative; a size of -2 gives 5 bytes.
        byte[] table = nameTable;
        int value = 116 - key;
        int count = 1 - size * 2;
        int position = start + 4;
        byte[] bytes = new byte[count];
        int last = count - 1;
        int index;
        // With no table, the value instead starts at start + 4 + last, and only a one-byte result
        // then avoids reading the table.
        if (table == null) {
            value = position + last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            // Each stored value keeps only its low 8 bits, so the running sum may pass 127 and
            // wrap.
            bytes[index] = (byte) value;
            int nextIndex = index + 1;
            if (index == last) {
                // The String(byte[], int) constructor takes each char's high byte from the second
                // argument, so with 0 each char equals its byte read as unsigned.
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            byte delta = table[position];
            index = nextIndex;
            value += delta;
        }
    }

    /**
     * The static block calls this first so that decodeName finds the table; nameSeed is set
     * alongside it.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 77;
    }

    /**
     * Type erasure turns the cast to T into no check at all, so any Throwable, checked or not,
     * leaves without being declared. The RuntimeException return type lets callers write throw
     * sneakyThrow(e), although the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The third spec family holds the same fields as the other two, and getKeySize reaches the
     * stored keySize through dispatch and readKeySize.
     */
    static final class SizedThirdFamily implements EntrySpec {
        /**
         * These counters belong to this class alone and shadow the CodeEntry fields with the same
         * names.
         */
        private static int flowCounter = 1;
        private static int flowStep;
        private final boolean flag;
        private final int keySize;
        private final int blockSize;
        private final int firstValue;
        private final int secondValue;
        private final int thirdValue;
        private final int fourthValue;

        /**
         * The key, check and hash arguments are not read, and args[0] must be a SizedThirdFamily
         * or the cast fails.
         */
        public static Object dispatch(Object[] args, int key, int check, int hash) {
            return readKeySize(args);
        }

        private static Object readKeySize(Object[] args) {
            SizedThirdFamily spec = (SizedThirdFamily) args[0];
            // The bit expressions are additions: (a & b | a | b) * 2 - (a & b ^ a | b) equals a +
            // b, so sum is flowStep + 89.
            int step = flowStep;
            int both = step & 0x59;
            int either = step | 0x59;
            int sum = ((both | either) << 1) - (both ^ either);
            flowCounter = sum % 128;
            int parity = sum % 2;
            int keySize = spec.keySize;
            // mixed is step + 70. ORing it with -1 and shifting gives -2, and subtracting ~mixed
            // then gives mixed - 1, so next is step + 69.
            int mixed = ((step | 0x46) << 1) - (step ^ 0x46);
            int next = ((mixed | 0xffffffff) << 1) - ~mixed;
            flowCounter = next % 128;
            // flowStep is never written in this class, so it stays 0. next is then 69, which is
            // odd, and this branch returns keySize every time.
            if ((next % 2 == 0 ? 1 : 0) != 1) {
                return keySize;
            }
            try {
                int unused = 63 / 0;
                return keySize;
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        public final int getKeySize() {
            // Wraps this in an array for dispatch, and the identity hash code fills the last
            // argument, which dispatch does not read.
            return ((Integer) dispatch(new Object[]{this}, 1032199688, -1032199688,
                    System.identityHashCode(this))).intValue();
        }

        public SizedThirdFamily(boolean flag, int keySize, int firstValue,
                int secondValue, int thirdValue, int fourthValue) {
            this.flag = flag;
            this.keySize = keySize;
            // blockSize is 16 whatever arguments are passed.
            blockSize = 16;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.thirdValue = thirdValue;
            this.fourthValue = fourthValue;
        }
    }

    /**
     * The first spec family, with the same fields as the others; its readKeySize keeps its
     * counters moving between calls.
     */
    static final class Sized implements EntrySpec {
        private static int flowCounter = 1;
        private static int flowStep;
        private final boolean flag;
        private final int keySize;
        private final int blockSize;
        private final int firstValue;
        private final int secondValue;
        private final int thirdValue;
        private final int fourthValue;

        public static Object dispatch(Object[] args, int key, int check, int hash) {
            return readKeySize(args);
        }

        private static Object readKeySize(Object[] args) {
            Sized spec = (Sized) args[0];
            // By the same add-by-bits identity, sum is flowCounter + 57 and next is step + 87.
            int counter = flowCounter;
            int sum = ((counter | 0x39) << 1) - (counter ^ 0x39);
            int step = sum % 128;
            flowStep = step;
            int parity = sum % 2;
            int keySize = spec.keySize;
            int next = ((step | 0x57) << 1) - (step ^ 0x57);
            flowCounter = next % 128;
            // flowCounter starts at 1 and is only ever set to an odd value: an odd counter gives
            // an even sum and an odd next, so this check returns keySize. The first call moves
            // flowCounter from 1 to 17.
            if ((next % 2 == 0 ? 1 : 0) != 1) {
                return keySize;
            }
            try {
                int unused = 11 / 0;
                return keySize;
            } catch (Throwable e) {
                throw e;
            }
        }

        @Override
        public final int getKeySize() {
            return ((Integer) dispatch(new Object[]{this}, -391258499, 391258499, System.identityHashCode(this))).intValue();
        }

        public Sized(boolean flag, int keySize, int firstValue, int secondValue,
                int thirdValue, int fourthValue) {
            this.flag = flag;
            this.keySize = keySize;
            blockSize = 16;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.thirdValue = thirdValue;
            this.fourthValue = fourthValue;
        }
    }

    /**
     * The second spec family; its readKeySize reads only flowStep and writes only flowCounter.
     */
    static final class SizedSecondFamily implements EntrySpec {
        private static int flowStep;
        private static int flowCounter = 1;
        private final boolean flag;
        private final int keySize;
        private final int blockSize;
        private final int firstValue;
        private final int secondValue;
        private final int thirdValue;
        private final int fourthValue;

        public static Object dispatch(Object[] args, int key, int check, int hash) {
            return readKeySize(args);
        }

        private static Object readKeySize(Object[] args) {
            SizedSecondFamily spec = (SizedSecondFamily) args[0];
            int step = flowStep;
            // difference is step XOR 0x33 and carry is twice step AND 0x33, so their sum comes to
            // step + 51.
            int difference = step & ~0x33 | ~step & 0x33;
            int carry = -(-((step & 0x33) << 1));
            int sum = (difference ^ carry) + ((carry & difference) << 1);
            flowCounter = sum % 128;
            // flowStep is never written in this class, so sum is 51, which is odd, and branch is
            // 12, which returns keySize.
            int branch = sum % 2 == 0 ? 54 : 12;
            int keySize = spec.keySize;
            if (branch == 54) {
                try {
                    int unused = 51 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return keySize;
        }

        @Override
        public final int getKeySize() {
            return ((Integer) dispatch(new Object[]{this}, 959825805, -959825805,
                    System.identityHashCode(this))).intValue();
        }

        public SizedSecondFamily(boolean flag, int keySize, int firstValue,
                int secondValue, int thirdValue, int fourthValue) {
            this.flag = flag;
            this.keySize = keySize;
            // The same fixed block size of 16 as in the other two families.
            blockSize = 16;
            this.firstValue = firstValue;
            this.secondValue = secondValue;
            this.thirdValue = thirdValue;
            this.fourthValue = fourthValue;
        }
    }
}
