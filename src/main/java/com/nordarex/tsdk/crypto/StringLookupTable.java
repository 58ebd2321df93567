/*
 * Builds, once per class load, two lookup tables between attribute keys and their text names, then
 * formats an item's parts as comma-separated text using the key-to-name table. The static
 * initializer runs in a fixed order: it prepares the byte and character tables, decodes each name
 * from a slice of the character table with decodeString, wraps names in Key2 objects, creates
 * keyNames and nameToKey, fills them, and only then constructs INSTANCE. decodeString resolves
 * three helper methods by reflection, caches them in ClassResolver.methodCache, and uses
 * decodeBytes to build their names. Each instance copies both static tables through
 * ItemFormatter.copyTable, and format walks an ActionItem's parts, handing each one to
 * ItemWriter.appendItem with that copy.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Map;

/**
 * Maps attribute keys to their names and back, and formats the parts of an item
 * as comma-separated text.
 */
public final class StringLookupTable
        extends ItemFormatter {
    /**
     * Table that decodeBytes reads deltas from; initBytes assigns it, so initBytes must run before
     * any call to decodeBytes.
     */
    private static byte[] byteTable = null;
    private static int byteTableSize;
    /**
     * Mixing seed set by loadEncoded and passed unchanged as the third argument of the
     * per-character helper in decodeString, so every decoded character in every string uses the
     * same seed.
     */
    private static long longSeed;
    /**
     * Flat table of 938 characters that holds all names back to back; each decodeString call reads
     * a slice of it given by offset and length, so loadEncoded must fill it before the first call.
     */
    private static char[] encodedChars;
    /**
     * Scratch counters that decodeString updates; each new value is taken modulo 128, which keeps
     * it in the range 0 to 127 while the sum it comes from is non-negative.
     */
    private static int decodeCounter;
    private static int decodeCounterAlt;
    /**
     * Counters updated by the static initializer and by format; saveIndex is set to 1 in the
     * static initializer and never reassigned in this class, and format's return path depends on
     * its value.
     */
    private static int errorIndex;
    private static int saveIndex;
    /**
     * Key fields key1 to key37, with no key28, each hold a key either built from a decoded name in
     * the static initializer or taken from X500Oids or AlgorithmIds; these same objects are the
     * keys of keyNames and the values of nameToKey.
     */
    private static Key2 key1;
    private static Key2 key2;
    private static Key2 key3;
    private static Key2 key4;
    private static Key2 key5;
    private static Key2 key6;
    private static Key2 key7;
    private static Key2 key8;
    private static Key2 key9;
    private static Key2 key10;
    private static Key2 key11;
    private static Key2 key12;
    private static Key2 key13;
    private static Key2 key14;
    private static Key2 key15;
    private static Key2 key16;
    private static Key2 key17;
    private static Key2 key18;
    private static Key2 key19;
    private static Key2 key20;
    private static Key2 key21;
    private static Key2 key22;
    private static Key2 key23;
    private static Key2 key24;
    private static Key2 key25;
    private static Key2 key26;
    private static Key2 key27;
    private static Key2 key29;
    private static Key2 key30;
    private static Key2 key31;
    private static Key2 key32;
    private static Key2 key33;
    private static Key2 key34;
    private static Key2 key35;
    private static Key2 key36;
    private static Key2 key37;
    // key -> name
    private static final Hashtable keyNames;
    // name -> key
    private static final Hashtable nameToKey;
    /**
     * Shared instance, created as the last major step of the static initializer so that both
     * static tables are already full when its field initializers copy them.
     */
    public static final FormatStyle INSTANCE;
    /**
     * Per-instance copy of the key-to-name table made at construction; format passes this copy,
     * not the static table, to ItemWriter.appendItem.
     */
    private Hashtable keyNameCopy = ItemFormatter.copyTable(StringLookupTable.keyNames);
    /**
     * Per-instance copy of the name-to-key table, made at construction in the same way as
     * keyNameCopy.
     */
    private Hashtable nameKeyCopy = ItemFormatter.copyTable(StringLookupTable.nameToKey);

    static {
        // These locals are reused by every block below: each block sets length, offset and key,
        // then passes them to decodeString, which returns the decoded name in result[0].
        int length;
        int offset;
        char key;
        Object[] result;
        String name;
        long longValue;
        float floatValue;
        double doubleValue;

        // Order matters here: initBytes and loadEncoded must fill byteTable, longSeed and
        // encodedChars before the first decodeString call, because decodeString and decodeBytes
        // read those fields directly.
        initBytes();
        decodeCounter = 0;
        decodeCounterAlt = 1;
        errorIndex = 0;
        saveIndex = 1;
        loadEncoded();

        // Worked trace for the first slice: View.resolveSizeAndState(0, 0, 0) returns 0, so length
        // is 7; Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, so offset is 0 and the name
        // comes from characters 0 to 6.
        length = 7 - View.resolveSizeAndState(0, 0, 0);
        offset = -16777216 - Color.rgb(0, 0, 0);
        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        // The platform call only contributes its sign (1, 0 or -1) to a constant;
        // convertQuartSecToDecDegrees(0) is 0.0, so the sign term is 0 here.
        key = (char) ((doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1) + 9414);
        result = new Object[1];
        // decodeString writes its result into result[0] instead of returning it; a fresh
        // one-element array is made for each block, so no earlier result can be read by mistake.
        decodeString(length, offset, key, result);
        // Interning makes equal names share one String instance, so every table entry built from
        // the same text holds the same reference.
        name = ((String) result[0]).intern();
        // Only the built key is stored in the field; the interned name itself is not kept apart
        // from the key.
        key1 = new Key2(name).build();

        // Each slice begins where the previous one ends: Gravity.getAbsoluteGravity(0, 0) is 0, so
        // this block reads 8 characters starting at 7, right after the 7 characters at 0 to 6.
        length = Gravity.getAbsoluteGravity(0, 0) + 8;
        offset = (ViewConfiguration.getScrollBarSize() >> 8) + 7;
        key = (char) View.combineMeasuredStates(0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key2 = new Key2(name).build();

        // The ternary is a signum: elapsed realtime since boot is positive while the process runs,
        // so the term is 1 and length becomes 8, which places the next block at offset 23.
        longValue = SystemClock.elapsedRealtime();
        length = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 7;
        offset = 15 - View.combineMeasuredStates(0, 0);
        longValue = ViewConfiguration.getGlobalActionKeyTimeout();
        key = (char) ((longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 53454);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key3 = new Key2(name).build();

        length = 8 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        // MotionEvent.axisFromString returns -1 for a name it does not know, so "" gives offset
        // 23, which is 15 plus the 8 characters of the previous slice.
        offset = MotionEvent.axisFromString("") + 24;
        key = (char) ((ViewConfiguration.getScrollBarSize() >> 8) + 31485);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key4 = new Key2(name).build();

        length = 7 - View.MeasureSpec.makeMeasureSpec(0, 0);
        longValue = ViewConfiguration.getGlobalActionKeyTimeout();
        offset = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 30;
        key = (char) (12098 - (android.os.Process.myPid() >> 22));
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key5 = new Key2(name).build();

        // ImageFormat.getBitsPerPixel(0) returns -1 for the unknown format 0, so this slice starts
        // at 38, and the length 6 minus -1 is 7, which puts the next slice at 45.
        length = 6 - MotionEvent.axisFromString("");
        offset = ImageFormat.getBitsPerPixel(0) + 39;
        key = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 32980);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        new Key2(name).build();

        // AudioTrack.getMaxVolume() is positive, so length is 7; makeMeasureSpec(0, 0) is 0, so
        // offset is 45, continuing the back-to-back layout from the previous block.
        floatValue = AudioTrack.getMaxVolume();
        length = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 6;
        offset = View.MeasureSpec.makeMeasureSpec(0, 0) + 45;
        key = (char) (View.resolveSizeAndState(0, 0, 0) + 57395);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key6 = new Key2(name).build();

        // A thread priority plus 20 stays below 64 for normal priorities, so shifting right by 6
        // gives 0 and length stays 7.
        length = 7 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        offset = -16777178 - Color.rgb(0, 0, 0);
        key = (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 32979);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key7 = new Key2(name).build();

        // The same priority term is added here instead of subtracted; both forms reduce to the
        // constant when the term is 0.
        length = (android.os.Process.getThreadPriority(0) + 20 >> 6) + 7;
        offset = 52 - TextUtils.getCapsMode("", 0, 0);
        floatValue = AudioTrack.getMinVolume();
        key = (char) (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key8 = new Key2(name).build();

        floatValue = AudioTrack.getMinVolume();
        length = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 7;
        offset = (ViewConfiguration.getScrollBarSize() >> 8) + 59;
        key = (char) (Color.argb(0, 0, 0, 0) + 46840);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key9 = new Key2(name).build();

        // AndroidCharacter.getMirror('0') returns '0' (48) because a digit has no mirror, so
        // length is 7; TextUtils.lastIndexOf on an empty string returns -1, which gives offset 66
        // (59 plus 7).
        length = AndroidCharacter.getMirror('0') - 41;
        offset = 65 - TextUtils.lastIndexOf("", '0', 0, 0);
        key = (char) (android.os.Process.getGidForName("") + 28461);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key10 = new Key2(name).build();

        length = 8 - View.combineMeasuredStates(0, 0);
        offset = TextUtils.getTrimmedLength("") + 73;
        longValue = SystemClock.currentThreadTimeMillis();
        // Unlike the other signum forms, this one compares against -1: any thread time of 0 or
        // more gives 1, and the final minus 1 leaves 0.
        key = (char) ((longValue < -1L ? -1 : longValue == -1L ? 0 : 1) - 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key11 = new Key2(name).build();

        length = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 8;
        offset = 81 - TextUtils.getOffsetAfter("", 0);
        floatValue = PointF.length(0.0F, 0.0F);
        key = (char) (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key12 = new Key2(name).build();

        length = 7 - TextUtils.lastIndexOf("", '0', 0);
        offset = TextUtils.getOffsetBefore("", 0) + 89;
        key = (char) (android.os.Process.getGidForName("") + 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key13 = new Key2(name).build();

        longValue = android.os.Process.getElapsedCpuTime();
        length = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 7;
        offset = 97 - (ViewConfiguration.getEdgeSlop() >> 16);
        key = (char) (TextUtils.indexOf("", "", 0, 0) + 34281);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key14 = new Key2(name).build();

        length = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 8;
        offset = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 105;
        key = (char) (Color.argb(0, 0, 0, 0) + 41981);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key15 = new Key2(name).build();

        // getPackedPositionForChild sets the top bit of the packed value, so it is negative, its
        // sign term is -1, and length becomes 8; the degree term is 0, so offset is 113.
        longValue = ExpandableListView.getPackedPositionForChild(0, 0);
        length = 7 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        offset = 113 - (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1);
        floatValue = TypedValue.complexToFloat(0);
        key = (char) (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key16 = new Key2(name).build();

        length = KeyEvent.normalizeMetaState(0) + 8;
        offset = 121 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        key = (char) (View.combineMeasuredStates(0, 0) + 13291);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key17 = new Key2(name).build();

        length = 8 - ExpandableListView.getPackedPositionType(0L);
        offset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 129;
        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        key = (char) (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key18 = new Key2(name).build();

        length = Drawable.resolveOpacity(0, 0) + 8;
        offset = 137 - Color.alpha(0);
        key = (char) (10039 - (ViewConfiguration.getMaximumFlingVelocity() >> 16));
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key19 = new Key2(name).build();

        length = TextUtils.indexOf("", "", 0) + 8;
        offset = TextUtils.getOffsetBefore("", 0) + 145;
        key = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key20 = new Key2(name).build();

        // TextUtils.indexOf on an empty string returns -1, so length is 17; longer slices from
        // here on hold longer names in the table.
        length = TextUtils.indexOf("", '0', 0) + 18;
        offset = 153 - Color.argb(0, 0, 0, 0);
        key = (char) View.MeasureSpec.getMode(0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key21 = new Key2(name).build();

        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        length = 17 - (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1);
        offset = -16777046 - Color.rgb(0, 0, 0);
        key = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key22 = new Key2(name).build();

        length = 17 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        offset = TextUtils.indexOf("", '0', 0) + 188;
        key = (char) (TextUtils.lastIndexOf("", '0', 0) + 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key23 = new Key2(name).build();

        longValue = ViewConfiguration.getZoomControlsTimeout();
        length = 18 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        offset = 204 - TextUtils.indexOf("", "");
        key = (char) View.MeasureSpec.makeMeasureSpec(0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key24 = new Key2(name).build();

        length = 16 - TextUtils.lastIndexOf("", '0');
        offset = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 221;
        key = (char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key25 = new Key2(name).build();

        longValue = SystemClock.elapsedRealtimeNanos();
        length = 14 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        offset = 238 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        key = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key26 = new Key2(name).build();

        length = 8 - KeyEvent.normalizeMetaState(0);
        floatValue = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        offset = 251 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        floatValue = TypedValue.complexToFloat(0);
        key = (char) ((floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 45362);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key27 = new Key2(name).build();

        length = (ViewConfiguration.getFadingEdgeLength() >> 16) + 8;
        offset = 259 - (ViewConfiguration.getLongPressTimeout() >> 16);
        key = (char) (47716 - TextUtils.indexOf("", '0', 0, 0));
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        new Key2(name).build();

        // These keys come from other classes rather than from decoded names; reading their static
        // fields first runs those classes' static initializers if they have not run yet.
        key29 = X500Oids.key28;
        key30 = X500Oids.key29;
        key31 = X500Oids.key30;
        key32 = AlgorithmIds.key11;
        key33 = AlgorithmIds.key15;
        key34 = AlgorithmIds.key19;
        // key35 is the same object as key32, so any entry keyed by key32 also answers for key35,
        // and nameToKey entries that hold key35 return that shared object.
        key35 = key32;

        longValue = SystemClock.uptimeMillis();
        length = 27 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        offset = 267 - View.combineMeasuredStates(0, 0);
        key = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        // key36 and key37 are stored as constructed, without the build() call used for the other
        // decoded keys.
        key36 = new Key2(name);

        length = Color.green(0) + 25;
        offset = 293 - KeyEvent.normalizeMetaState(0);
        key = (char) TextUtils.getTrimmedLength("");
        result = new Object[1];
        decodeString(length, offset, key, result);
        name = ((String) result[0]).intern();
        key37 = new Key2(name);

        // The tables are created only after every key exists, because each put below uses a key
        // field as the key or the value.
        keyNames = new Hashtable<>();
        nameToKey = new Hashtable<>();

        // From here, each block decodes one name and maps a key to it in keyNames; the slices
        // continue the same back-to-back layout, starting at 318, just after the 293 plus 25 of
        // the key37 name.
        floatValue = AudioTrack.getMinVolume();
        length = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 1;
        offset = TextUtils.indexOf("", "", 0) + 318;
        key = (char) Color.argb(0, 0, 0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        // Hashtable rejects null keys and values, so each key field used below must already be set
        // and each decoded result must be non-null.
        keyNames.put(key1, ((String) result[0]).intern());

        longValue = ExpandableListView.getPackedPositionForGroup(0);
        // getPackedPositionForGroup(0) is 0, so length is 1, and offset 320 minus the sign of a
        // positive elapsed time is 319, directly after the one-character slice at 318.
        length = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 1;
        longValue = SystemClock.elapsedRealtime();
        offset = 320 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        key = (char) (ViewConfiguration.getTouchSlop() >> 8);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key2, ((String) result[0]).intern());

        floatValue = PointF.length(0.0F, 0.0F);
        length = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 1;
        offset = View.MeasureSpec.getSize(0) + 320;
        key = (char) (Color.rgb(0, 0, 0) + 16832715);
        result = new Object[1];
        decodeString(length, offset, key, result);
        // Puts do not follow field order (key4 before key3); Hashtable lookups do not depend on
        // insertion order, so the order only sets which slice each name comes from.
        keyNames.put(key4, ((String) result[0]).intern());

        length = 2 - ExpandableListView.getPackedPositionType(0L);
        offset = 321 - Color.red(0);
        key = (char) (View.MeasureSpec.makeMeasureSpec(0, 0) + 11897);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key3, ((String) result[0]).intern());

        longValue = SystemClock.currentThreadTimeMillis();
        length = 3 - (longValue < -1L ? -1 : longValue == -1L ? 0 : 1);
        offset = 323 - (android.os.Process.myPid() >> 22);
        key = (char) TextUtils.getTrimmedLength("");
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key5, ((String) result[0]).intern());

        length = 1 - View.MeasureSpec.makeMeasureSpec(0, 0);
        offset = 325 - Color.blue(0);
        key = (char) (-1 - TextUtils.indexOf("", '0'));
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key8, ((String) result[0]).intern());

        length = 2 - (ViewConfiguration.getPressedStateDuration() >> 16);
        offset = 326 - (ViewConfiguration.getTapTimeout() >> 16);
        key = (char) (ImageFormat.getBitsPerPixel(0) + 60093);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key9, ((String) result[0]).intern());

        length = TextUtils.indexOf("", "", 0) + 12;
        offset = TextUtils.indexOf("", '0', 0) + 329;
        key = (char) (KeyEvent.keyCodeFromString("") + 20331);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key7, ((String) result[0]).intern());

        length = 1 - (ViewConfiguration.getLongPressTimeout() >> 16);
        offset = AndroidCharacter.getMirror('0') + 292;
        longValue = ViewConfiguration.getZoomControlsTimeout();
        key = (char) ((longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 11460);
        result = new Object[1];
        decodeString(length, offset, key, result);
        // This entry is keyed by key32, which is also key35, so format gets the same name for
        // both.
        keyNames.put(key32, ((String) result[0]).intern());

        length = Drawable.resolveOpacity(0, 0) + 2;
        offset = View.MeasureSpec.makeMeasureSpec(0, 0) + 341;
        key = (char) (View.getDefaultSize(0, 0) + 35707);
        result = new Object[1];
        decodeString(length, offset, key, result);
        // key36 and key37 get names here even though they were built differently, so lookups work
        // for them as they do for the built keys.
        keyNames.put(key36, ((String) result[0]).intern());

        length = 3 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
        floatValue = TypedValue.complexToFloat(0);
        offset = 343 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        key = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key37, ((String) result[0]).intern());

        length = 6 - Color.alpha(0);
        offset = (KeyEvent.getMaxKeyCode() >> 16) + 346;
        key = (char) Color.argb(0, 0, 0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key6, ((String) result[0]).intern());

        floatValue = AudioTrack.getMinVolume();
        length = 7 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        offset = TextUtils.indexOf("", '0', 0, 0) + 353;
        key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 57740);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key10, ((String) result[0]).intern());

        length = TextUtils.indexOf("", '0', 0, 0) + 10;
        offset = 358 - (byte) KeyEvent.getModifierMetaStateMask();
        longValue = SystemClock.elapsedRealtimeNanos();
        key = (char) (21356 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key11, ((String) result[0]).intern());

        length = 7 - TextUtils.indexOf("", '0', 0);
        offset = Color.alpha(0) + 368;
        longValue = ExpandableListView.getPackedPositionForChild(0, 0);
        key = (char) ((longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key12, ((String) result[0]).intern());

        length = 10 - Color.alpha(0);
        floatValue = ViewConfiguration.getScrollFriction();
        offset = 377 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key13, ((String) result[0]).intern());

        length = TextUtils.getOffsetBefore("", 0) + 11;
        offset = 385 - TextUtils.indexOf("", '0');
        key = (char) (49141 - (ViewConfiguration.getLongPressTimeout() >> 16));
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key15, ((String) result[0]).intern());

        length = 4 - View.resolveSize(0, 0);
        longValue = ExpandableListView.getPackedPositionForChild(0, 0);
        offset = 396 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        key = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key20, ((String) result[0]).intern());

        length = 18 - (byte) KeyEvent.getModifierMetaStateMask();
        offset = (ViewConfiguration.getTouchSlop() >> 8) + 401;
        key = (char) View.resolveSize(0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key34, ((String) result[0]).intern());

        length = 16 - View.MeasureSpec.makeMeasureSpec(0, 0);
        offset = 420 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        key = (char) (TextUtils.indexOf("", "") + 42563);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key33, ((String) result[0]).intern());

        length = 15 - TextUtils.lastIndexOf("", '0', 0);
        offset = 436 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        longValue = android.os.Process.getElapsedCpuTime();
        key = (char) ((longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 51620);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key14, ((String) result[0]).intern());

        length = View.MeasureSpec.getMode(0) + 2;
        longValue = SystemClock.elapsedRealtime();
        offset = 453 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        key = (char) (KeyEvent.normalizeMetaState(0) + 157);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key18, ((String) result[0]).intern());

        length = android.os.Process.getGidForName("") + 10;
        offset = 453 - TextUtils.indexOf("", '0', 0, 0);
        longValue = SystemClock.elapsedRealtime();
        key = (char) (1 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key19, ((String) result[0]).intern());

        length = 13 - Color.argb(0, 0, 0, 0);
        offset = 463 - (ViewConfiguration.getTouchSlop() >> 8);
        key = (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 31230);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key27, ((String) result[0]).intern());

        length = Color.red(0) + 11;
        offset = 476 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        key = (char) Color.blue(0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key26, ((String) result[0]).intern());

        length = (ViewConfiguration.getJumpTapTimeout() >> 16) + 20;
        offset = 487 - Gravity.getAbsoluteGravity(0, 0);
        key = (char) TextUtils.getCapsMode("", 0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key24, ((String) result[0]).intern());

        length = Color.red(0) + 18;
        offset = 507 - Color.green(0);
        floatValue = PointF.length(0.0F, 0.0F);
        key = (char) (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key25, ((String) result[0]).intern());

        length = 6 - KeyEvent.normalizeMetaState(0);
        offset = Gravity.getAbsoluteGravity(0, 0) + 525;
        key = (char) (4161 - View.MeasureSpec.getMode(0));
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key23, ((String) result[0]).intern());

        length = (android.os.Process.myTid() >> 22) + 12;
        offset = 531 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        key = (char) View.combineMeasuredStates(0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key22, ((String) result[0]).intern());

        length = 11 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        offset = 543 - View.combineMeasuredStates(0, 0);
        key = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key21, ((String) result[0]).intern());

        length = ExpandableListView.getPackedPositionChild(0L) + 11;
        offset = 554 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        floatValue = TypedValue.complexToFloat(0);
        key = (char) (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key17, ((String) result[0]).intern());

        length = 16 - TextUtils.indexOf("", "");
        floatValue = AudioTrack.getMaxVolume();
        offset = 565 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        key = (char) (android.os.Process.myPid() >> 22);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key16, ((String) result[0]).intern());

        length = android.os.Process.getGidForName("") + 16;
        offset = 580 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        longValue = SystemClock.uptimeMillis();
        key = (char) (1 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        // The borrowed keys key29 to key31 get their names in this class's table, so the name
        // format prints for them comes from here and not from their own classes.
        keyNames.put(key29, ((String) result[0]).intern());

        length = 4 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        offset = 595 - (ViewConfiguration.getEdgeSlop() >> 16);
        key = (char) (ViewConfiguration.getTouchSlop() >> 8);
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key30, ((String) result[0]).intern());

        length = 22 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
        offset = ImageFormat.getBitsPerPixel(0) + 600;
        longValue = SystemClock.elapsedRealtime();
        key = (char) (1 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        keyNames.put(key31, ((String) result[0]).intern());

        // From here, nameToKey is filled with decoded names as keys and key objects as values;
        // getMirror('0') is 48, so length is 1, and the degree sign is 0, so offset is 621.
        length = 49 - AndroidCharacter.getMirror('0');
        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        offset = 621 - (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1);
        key = (char) TextUtils.getOffsetBefore("", 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        // Because names are interned and used as Hashtable keys, two blocks that decode the same
        // text would share one entry, and the later put would replace the value.
        nameToKey.put(((String) result[0]).intern(), key1);

        length = (ViewConfiguration.getTouchSlop() >> 8) + 1;
        offset = 622 - TextUtils.getCapsMode("", 0, 0);
        key = (char) (KeyEvent.getDeadChar(0, 0) + 50761);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key2);

        length = 1 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        offset = (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1) + 623;
        key = (char) (Color.blue(0) + 10335);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key4);

        length = TextUtils.getTrimmedLength("") + 2;
        offset = 624 - KeyEvent.keyCodeFromString("");
        longValue = ExpandableListView.getPackedPositionForGroup(0);
        key = (char) (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key3);

        length = (ViewConfiguration.getLongPressTimeout() >> 16) + 2;
        offset = 626 - (ViewConfiguration.getEdgeSlop() >> 16);
        floatValue = PointF.length(0.0F, 0.0F);
        key = (char) ((floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 612);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key5);

        length = 1 - TextUtils.indexOf("", "", 0, 0);
        offset = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 628;
        key = (char) (android.os.Process.getGidForName("") + 8235);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key8);

        length = TextUtils.indexOf("", '0', 0) + 3;
        offset = 629 - Drawable.resolveOpacity(0, 0);
        key = (char) (53834 - (ViewConfiguration.getWindowTouchSlop() >> 8));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key9);

        longValue = SystemClock.elapsedRealtime();
        length = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 1;
        longValue = ViewConfiguration.getGlobalActionKeyTimeout();
        offset = 632 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        longValue = SystemClock.currentThreadTimeMillis();
        key = (char) (1 - (longValue < -1L ? -1 : longValue == -1L ? 0 : 1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        // key10 is the value for two different names, here and again below, so both names resolve
        // to key10 while keyNames gives back only one name for it.
        nameToKey.put(((String) result[0]).intern(), key10);

        length = 11 - (byte) KeyEvent.getModifierMetaStateMask();
        floatValue = AudioTrack.getMaxVolume();
        offset = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 632;
        key = (char) (TextUtils.indexOf("", '0', 0) + 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key7);

        length = AndroidCharacter.getMirror('0') - 42;
        offset = 645 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        key = (char) (23609 - (ViewConfiguration.getPressedStateDuration() >> 16));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key6);

        length = 12 - View.MeasureSpec.getMode(0);
        offset = 651 - Color.red(0);
        key = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        result = new Object[1];
        decodeString(length, offset, key, result);
        // key35, which is key32, is the value for two names (here and in the next block but one),
        // so several spellings map to one key object.
        nameToKey.put(((String) result[0]).intern(), key35);

        doubleValue = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        length = (doubleValue > 0.0 ? 1 : doubleValue == 0.0 ? 0 : -1) + 2;
        offset = 663 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        key = (char) KeyEvent.keyCodeFromString("");
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key36);

        length = 1 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        offset = (ViewConfiguration.getWindowTouchSlop() >> 8) + 665;
        key = (char) (62961 - (android.os.Process.myTid() >> 22));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key35);

        floatValue = ViewConfiguration.getScrollFriction();
        length = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 2;
        floatValue = TypedValue.complexToFloat(0);
        offset = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 666;
        longValue = ExpandableListView.getPackedPositionForChild(0, 0);
        key = (char) ((longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key37);

        length = 7 - TextUtils.getCapsMode("", 0, 0);
        offset = (ViewConfiguration.getEdgeSlop() >> 16) + 669;
        floatValue = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        key = (char) (47855 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        // Second name mapped to key10; the slice is distinct from the earlier one, so both names
        // live side by side in nameToKey.
        nameToKey.put(((String) result[0]).intern(), key10);

        length = 8 - ExpandableListView.getPackedPositionChild(0L);
        offset = (ViewConfiguration.getJumpTapTimeout() >> 16) + 676;
        key = (char) (24363 - (ViewConfiguration.getFadingEdgeLength() >> 16));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key11);

        length = 8 - TextUtils.indexOf("", "", 0, 0);
        longValue = SystemClock.uptimeMillis();
        offset = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 684;
        key = (char) ExpandableListView.getPackedPositionGroup(0L);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key12);

        length = -16777206 - Color.rgb(0, 0, 0);
        longValue = ExpandableListView.getPackedPositionForGroup(0);
        offset = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 693;
        key = (char) (-1 - ExpandableListView.getPackedPositionChild(0L));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key13);

        length = 11 - KeyEvent.normalizeMetaState(0);
        offset = 703 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        key = (char) (13028 - TextUtils.lastIndexOf("", '0', 0));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key15);

        length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 4;
        offset = 714 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        floatValue = AudioTrack.getMinVolume();
        key = (char) (19463 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key20);

        length = ImageFormat.getBitsPerPixel(0) + 20;
        offset = KeyEvent.keyCodeFromString("") + 718;
        key = (char) (20688 - KeyEvent.normalizeMetaState(0));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key34);

        longValue = SystemClock.uptimeMillis();
        length = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 15;
        floatValue = ViewConfiguration.getScrollFriction();
        offset = 738 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        key = (char) (-1 - ImageFormat.getBitsPerPixel(0));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key33);

        length = 15 - android.os.Process.getGidForName("");
        longValue = SystemClock.elapsedRealtimeNanos();
        offset = 754 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        key = (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key14);

        length = (ViewConfiguration.getWindowTouchSlop() >> 8) + 2;
        floatValue = TypedValue.complexToFloat(0);
        offset = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 769;
        floatValue = PointF.length(0.0F, 0.0F);
        key = (char) (21151 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key18);

        length = 8 - android.os.Process.getGidForName("");
        floatValue = TypedValue.complexToFloat(0);
        offset = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 771;
        key = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key19);

        length = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 13;
        offset = TextUtils.lastIndexOf("", '0', 0, 0) + 781;
        key = (char) ((ViewConfiguration.getTouchSlop() >> 8) + 39487);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key27);

        length = 11 - Color.green(0);
        offset = View.getDefaultSize(0, 0) + 793;
        key = (char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 8698);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key26);

        length = 20 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
        offset = TextUtils.indexOf("", "", 0) + 804;
        key = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key24);

        floatValue = AudioTrack.getMinVolume();
        length = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 18;
        longValue = SystemClock.elapsedRealtimeNanos();
        offset = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 823;
        key = (char) KeyEvent.normalizeMetaState(0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key25);

        length = 6 - (ViewConfiguration.getEdgeSlop() >> 16);
        offset = 842 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
        key = (char) (48893 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key23);

        length = 12 - ExpandableListView.getPackedPositionType(0L);
        floatValue = AudioTrack.getMaxVolume();
        offset = 849 - (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1);
        key = (char) View.resolveSizeAndState(0, 0, 0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key22);

        length = 11 - View.getDefaultSize(0, 0);
        longValue = ExpandableListView.getPackedPositionForChild(0, 0);
        offset = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 861;
        key = (char) Color.alpha(0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key21);

        length = ExpandableListView.getPackedPositionChild(0L) + 11;
        offset = 870 - TextUtils.lastIndexOf("", '0', 0);
        key = (char) TextUtils.indexOf("", "");
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key17);

        length = 16 - Color.red(0);
        offset = 880 - TextUtils.lastIndexOf("", '0', 0, 0);
        key = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 40370);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key16);

        floatValue = PointF.length(0.0F, 0.0F);
        length = (floatValue > 0.0F ? 1 : floatValue == 0.0F ? 0 : -1) + 15;
        offset = Gravity.getAbsoluteGravity(0, 0) + 897;
        longValue = android.os.Process.getElapsedCpuTime();
        key = (char) ((longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 50783);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key29);

        length = 4 - KeyEvent.normalizeMetaState(0);
        longValue = SystemClock.elapsedRealtimeNanos();
        offset = (longValue < 0L ? -1 : longValue == 0L ? 0 : 1) + 911;
        key = (char) View.MeasureSpec.getSize(0);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key30);

        // Final slice: the packed child position is negative, so length is 21 minus -1, which is
        // 22; getMode(0) is 0, so offset is 916, and 916 plus 22 ends exactly at 938, the size of
        // encodedChars.
        longValue = ExpandableListView.getPackedPositionForChild(0, 0);
        length = 21 - (longValue < 0L ? -1 : longValue == 0L ? 0 : 1);
        offset = 916 - View.MeasureSpec.getMode(0);
        longValue = SystemClock.uptimeMillis();
        key = (char) ((longValue < 0L ? -1 : longValue == 0L ? 0 : 1) - 1);
        result = new Object[1];
        decodeString(length, offset, key, result);
        nameToKey.put(((String) result[0]).intern(), key31);

        // Constructing the instance last means its field initializers copy both tables after every
        // put; any new put must stay above this line to reach INSTANCE's copies.
        INSTANCE = new StringLookupTable();
        // With saveIndex at 1 the sum is 124, so errorIndex becomes 124.
        int counter = saveIndex + 123;
        errorIndex = counter % 128;
        int parity = counter % 2;
    }

    /**
     * Construction only runs the field initializers, which copy both static tables; instances rely
     * on the static initializer having filled them first.
     */
    protected StringLookupTable() {
    }

    // Builds a string of size * 4 + 1 bytes from the byte table.
    private static void decodeBytes(short first, short second, byte size, Object[] out) {
        int count = size * 4 + 1;
        byte[] table = byteTable;
        // position and value come only from the two arguments, so equal arguments always give the
        // same string.
        int position = 4 - first * 2;
        int value = 101 - second;
        byte[] bytes = new byte[count];
        int last = count - 1;
        int index;
        // With no table, the start position and value are shifted before the loop; otherwise the
        // loop starts from the computed values unchanged.
        if (table == null) {
            position++;
            value = -value + last;
            index = 0;
        } else {
            index = 0;
        }
        // Each pass stores the current value, returns once the last index is written, and
        // otherwise subtracts the next table byte from the value, so every byte after the first is
        // the previous one minus a delta.
        while (true) {
            bytes[index] = (byte) value;
            int next = index + 1;
            if (index == last) {
                // String(byte[], int) sets each char to the high byte shifted left 8, combined
                // with the byte's low 8 bits; with a high byte of 0 each char is 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[position];
            position++;
            value = -delta + value;
            index = next;
        }
    }

    /**
     * Must run before decodeBytes, which reads byteTable; the static initializer calls this first.
     */
    static void initBytes() {
        byteTable = new byte[]{};
        byteTableSize = 139;
    }

    // Loads the seed and the encoded character table used by decodeString.
    static void loadEncoded() {
        try {
            // The seed and the 938-character size must match the offsets and lengths used by the
            // static initializer, whose last slice ends at 938.
            longSeed = 7962438744768717025L;
            char[] chars = new char[938];
            // ISO-8859-1 turns each source char into one byte, and asCharBuffer reads those bytes
            // back in big-endian pairs, so each table char is built from two consecutive bytes.
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 938);
            encodedChars = chars;
        } catch (Throwable failure) {
            // Any failure while loading propagates out of the static initializer, so the class
            // cannot finish loading without encodedChars.
            throw rethrow(failure);
        }
    }

    /**
     * The unchecked cast to a type variable is erased, so this throws the original Throwable, even
     * a checked one, without wrapping it or declaring it; callers write throw rethrow(x) so the
     * compiler sees the method end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes length characters of the encoded table starting at offset, using
    // reflectively resolved helpers, and stores the result in out[0].
    private static void decodeString(int length, int offset, char key, Object[] out) {
        // Works in two passes that both use cursor.index as the loop counter: the first maps each
        // encoded character to a long through two reflected helpers, and the second narrows those
        // longs to chars. A third reflected helper, called with the cursor twice, advances the
        // index, and no other line in these loops changes it.
        try {
            // A fresh Cursor per call keeps the position local, so nested or repeated decodes do
            // not share an index.
            Cursor cursor = new Cursor();
            long[] decoded = new long[length];
            cursor.index = 0;
            // Bookkeeping only; the modulo keeps decodeCounterAlt below 128 and does not affect
            // the decoded string.
            int counter = decodeCounter + 55;
            decodeCounterAlt = counter % 128;
            int parity = counter % 2;
            Throwable error;
            while (true) {
                int index = cursor.index;
                // The ternary yields 0 while index is below length, so this branch runs once per
                // character; length 0 skips it and returns an empty string.
                if ((index < length ? 0 : 1) == 0) {
                    // Characters are read from the slice starting at offset, so offset + length
                    // must not exceed 938.
                    char encoded = encodedChars[offset + index];
                    Map cache;
                    long value;
                    try {
                        // The char is widened to int and boxed because the reflected helper takes
                        // one int parameter.
                        Object[] args = {(int) encoded};
                        cache = ClassResolver.methodCache;
                        // Methods are cached by a fixed integer id in ClassResolver.methodCache,
                        // so the class lookup and name build happen only the first time an id is
                        // missing from the cache.
                        Object method = cache.get(1073987954);
                        if (method == null) {
                            // The class is found through ClassResolver.findClass with three
                            // computed arguments; the result is cast to Class and must declare a
                            // public static method with the built name and an int parameter.
                            Class type = (Class) ClassResolver.findClass(35
                                    - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                    (char) (54922 - View.MeasureSpec.getSize(0)), TextUtils.getTrimmedLength("") + 2693);
                            byte first = (byte) 0;
                            byte second = (byte) (first + 1);
                            Object[] nameOut = new Object[1];
                            // first 0 and second 1 give a size of 0, so decodeBytes returns a
                            // one-character method name.
                            decodeBytes(first, second, (byte) (second - 1), nameOut);
                            // getMethod finds only public methods, including inherited ones; a
                            // missing method throws NoSuchMethodException, which the catch below
                            // turns into error.
                            method = type.getMethod((String) nameOut[0], int.class);
                            cache.put(1073987954, method);
                        }
                        // invoke passes null as the target, which works only for a static method,
                        // and the result is unboxed from Long, so the helper must return a long.
                        value = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    // The current index is widened to long because the mixing helper's second
                    // parameter is a long.
                    long position = cursor.index;
                    long seed = longSeed;
                    long mixed;
                    try {
                        // The argument order is value, position, seed, key, matching parameter
                        // types long, long, long, int; the key is widened from char to int.
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = position;
                        args[0] = value;
                        Object method = cache.get(1625422853);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            Class type = (Class) ClassResolver.findClass(48
                                    - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                    (char) (TextUtils.indexOf("", '0') + 60673),
                                    (byte) KeyEvent.getModifierMetaStateMask() + 2432);
                            byte first = (byte) 0;
                            byte second = (byte) (first + 2);
                            Object[] nameOut = new Object[1];
                            // second is 2 and the size is second minus 2, which is 0, so this name
                            // is one character too.
                            decodeBytes(first, second, (byte) (second - 2), nameOut);
                            String methodName = (String) nameOut[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            // The four-parameter signature must match exactly, since getMethod
                            // does not widen parameter types.
                            method = type.getMethod(methodName, parameterTypes);
                            cache.put(1625422853, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    // The mixed long is kept whole until the second pass narrows it, so a failure
                    // partway through this pass leaves out untouched.
                    decoded[index] = mixed;
                    // Passing the cursor as both arguments lets the helper read and write the same
                    // index; the loop ends only when this call has moved cursor.index to length.
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = cache.get(-9173745);
                        if (method == null) {
                            int classId = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 38;
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            Class type = (Class) ClassResolver.findClass(classId,
                                    (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                    TextUtils.getOffsetAfter("", 0) + 896);
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            Object[] nameOut = new Object[1];
                            // All three size arguments are 0, so this name is a single character
                            // as well.
                            decodeBytes(first, second, (byte) second, nameOut);
                            method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                    // Bookkeeping like the update before the loop; it does not change the decoded
                    // values.
                    counter = decodeCounter + 67;
                    decodeCounterAlt = counter % 128;
                    parity = counter % 2;
                    continue;
                }
                // Second pass: the index is reset to 0 so the same advance helper can walk the
                // decoded values from the start.
                char[] chars = new char[length];
                cursor.index = 0;
                while (true) {
                    int current = cursor.index;
                    if (current >= length) {
                        // The result is written only after every character is filled, so callers
                        // never see a partial string in out[0].
                        out[0] = new String(chars);
                        return;
                    }
                    // The cast keeps the low 16 bits of each mixed long, so only those bits of the
                    // helper's result matter.
                    chars[current] = (char) (int) decoded[current];
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        // This pass uses the same cache id as the first pass, so the advance
                        // helper resolved there is reused here.
                        Map cache = ClassResolver.methodCache;
                        Object method = cache.get(-9173745);
                        if (method == null) {
                            Class type = (Class) ClassResolver.findClass(38 - KeyEvent.getDeadChar(0, 0),
                                    (char) ExpandableListView.getPackedPositionType(0L),
                                    KeyEvent.normalizeMetaState(0) + 896);
                            byte first = (byte) 0;
                            byte second = (byte) first;
                            Object[] nameOut = new Object[1];
                            decodeBytes(first, second, (byte) second, nameOut);
                            method = type.getMethod((String) nameOut[0], Object.class, Object.class);
                            cache.put(-9173745, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        error = thrown;
                        break;
                    }
                }
                break;
            }
            // invoke wraps a helper's exception in InvocationTargetException, so the cause is
            // thrown when present, to surface the helper's own exception; failures with no cause,
            // such as a missing method, are thrown as they are.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable failure) {
            // rethrow lets checked exceptions escape a method that declares none, so callers in
            // the static initializer see the original exception type.
            throw rethrow(failure);
        }
    }

    /**
     * Joins the item's parts in array order, putting a comma before every part except the first;
     * for three parts the result is p1,p2,p3, and for an empty array it is the empty string.
     */
    @Override
    public final String format(ActionItem actionItem) {
        // StringBuffer collects the text; its methods are synchronized, which matters only if the
        // buffer were shared, and here it stays local.
        StringBuffer buffer = new StringBuffer();
        // parts must not be null, because its length is read on the first pass of the loop.
        ItemPart[] parts = actionItem.getItems();
        int zero = 0;
        int index = 0;
        // first is 1 until the first part is written, and it decides whether a comma goes before
        // the next part.
        int first = 1;
        while (true) {
            // The 31/86 ternary is true exactly when index has reached parts.length, so this
            // branch ends the loop.
            if ((index < parts.length ? 31 : 86) != 31) {
                String text = buffer.toString();
                // With saveIndex fixed at 1 the sum is 92, errorIndex becomes 92, and since 92 is
                // even the built text is returned.
                int counter = saveIndex + 91;
                errorIndex = counter % 128;
                if ((counter % 2 != 0 ? 1 : zero) != 1) {
                    return text;
                }
                try {
                    throw null;
                } catch (Throwable e) {
                    throw e;
                }
            }
            // The 19/44 ternary is true once first is 0, so every part after the first gets a
            // leading comma, and the first pass only clears the flag.
            if ((first != 0 ? 19 : 44) != 19) {
                buffer.append(',');
            } else {
                int counter = saveIndex + 81;
                errorIndex = counter % 128;
                int parity = counter % 2;
                first = 0;
            }
            // Each part is written by ItemWriter.appendItem, which gets this instance's copy of
            // the key-to-name table for turning keys into names.
            ItemWriter.appendItem(buffer, parts[index], keyNameCopy);
            index++;
        }
    }
}
