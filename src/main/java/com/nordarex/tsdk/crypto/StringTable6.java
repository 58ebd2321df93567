/*
 * Decodes strings at runtime from static keys and tables, then pairs each of thirty tokens with a
 * string and turns each pair into a NameTable entry. buildNameList drives everything: each entry
 * either reuses one shared string or calls decodeString or decodeByteString with arguments built
 * from int constants adjusted by platform queries. Both decoders find their helper methods by
 * reflection and cache each Method in ReflectionCache.methods under a fixed int key, so only the
 * first call for a key loads a class. deriveName supplies the names of those methods from
 * nameBytes. Every decoder reads keys and tables that the static block sets, so class
 * initialization must finish before any decode.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class StringTable6 {
  /**
   * Supplies the steps that deriveName adds into its running sum; its length is also the base for
   * one reflected name in decodeString. The static block replaces the null through initCipher.
   */
  private static byte[] nameBytes = null;

  /**
   * Only its low two bits are read, as the deriveName base for the cursor method in decodeString.
   * With the 142 set by initCipher, 142 & 3 is 2, so base is 2 and start is 0, which gives a
   * one-character name.
   */
  private static int nameSeed;

  /**
   * Per-char source for decodeByteString when byteTable is null. Each entry is sign-extended,
   * XORed with the 64-bit mask and cut to 16 bits by the short cast, and the read index moves
   * downward.
   */
  private static short[] shortTable = null;

  /**
   * Lookup table for decodeString: each output char is an entry, at an index taken from the input,
   * minus keyValue. When present, the table is first rewritten entry by entry through a reflected
   * int-to-char method.
   */
  private static char[] charTable = null;

  /**
   * When non-null, decodeByteString takes both the length lookup and the per-char values from
   * here; otherwise it uses shortTable.
   */
  private static byte[] byteTable;

  /**
   * Together with decodeFromBytes, selects decodeString's input: bytes when decodeFromBytes is
   * set, else chars when this is set, else codes.
   */
  private static boolean decodeFromChars;

  /**
   * Tested before decodeFromChars, so it wins when both are true, and the static block sets both
   * to true.
   */
  private static boolean decodeFromBytes;

  /**
   * XORed with the 64-bit mask and cut to int, it moves the first read position in
   * decodeByteString. Unmasked, it is the second argument of the reflected index lookup.
   */
  private static int keyA;

  /**
   * The second argument of the reflected count method. After the same XOR and int cast, it is also
   * added to a length read from a table.
   */
  private static int keyB;

  /**
   * Passed as the third argument to the reflected method that produces the first char of each
   * decodeByteString result.
   */
  private static int keyC;

  /**
   * A reflected int-to-int method turns this into decodeString's keyValue before any char is
   * produced.
   */
  private static int offsetKey;

  /**
   * counterA and counterB are rolling values kept in 0 to 127 by taking each sum modulo 128. Their
   * parity picks between branches in the decoders, so changing any update can change which branch
   * a later call takes.
   */
  private static int counterA = 0;

  private static int counterB = 1;

  /**
   * A second mod-128 counter pair of the same kind, advanced only by buildNameList.
   */
  private static int stateIndexA = 0;

  private static int stateIndexB = 1;

  static {
    // Field initializers above run first in textual order, so the null assignments to nameBytes
    // and charTable happen before this block. Moving the block above those declarations would let
    // them reset the values set here. initCipher must also stay after this line, because it
    // overwrites this zero nameSeed with the value the decoders read.
    nameSeed = 0;
    initCipher();
    // All keys are in place before buildNameList can run, because class initialization completes
    // before any static method is entered.
    keyA = -1297554502;
    keyB = 71961178;
    keyC = 1372249606;
    byteTable = new byte[]{};
    decodeFromChars = true;
    decodeFromBytes = true;
    offsetKey = 1517327298;
    charTable = new char[]{};
  }

  // Builds the list of name entries, each pairing a token with its decoded default name.
  @NotNull
  public static final NameList buildNameList() {
    // Every decode argument in this method is a fixed constant adjusted by a platform query, such
    // as a sign test giving 1, 0 or -1 or a high-bit shift of a configuration value. The decoders
    // see only the resulting ints.
    int defaultOffset = 127 - KeyEvent.keyCodeFromString("");
    Object[] defaultOut = new Object[1];
    decodeString(null, "", null, defaultOffset, defaultOut);
    // The decoders report through a one-element array. The result is interned, so the entries that
    // share this name (indices 2, 3, 4, 7, 10, 21 and 28) hold the canonical instance.
    String defaultName = ((String) defaultOut[0]).intern();
    NameList nameList = new NameList();
    NameFactory factory = NameFactory.INSTANCE;
    // Thirty slots, each filled below. Index i of this array becomes element i of the collection
    // built at the end.
    Pair[] pairs = new Pair[30];

    // Each token comes from NameFactory.create with a pair of int constants and the current time
    // cast to int; only the constant pair differs between entries.
    Token token0 = (Token) NameFactory.create(new Object[0],
        -295274971, 295275047, (int) System.currentTimeMillis());
    byte mask0 = (byte) (48 - AndroidCharacter.getMirror('0'));
    float complexToFloat = TypedValue.complexToFloat(0);
    // The nested ternaries compute the sign of a float or long as 1, 0 or -1, so it can be added
    // to an int constant.
    int lengthSeed0 = -36 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
    // startSeed becomes the second argument of the reflected first-char call inside
    // decodeByteString. offset feeds both the table-index lookup and the first read position.
    int startSeed0 = -1434506319 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
    float minVolume = AudioTrack.getMinVolume();
    int offset0 = 1226643005 + (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
    long elapsedRealtime = SystemClock.elapsedRealtime();
    // delta is added to or subtracted from each raw table value before the mask, so it shifts
    // every char step after the first.
    short delta0 = (short) (1 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1));
    Object[] out0 = new Object[1];
    // The cast to String relies on decodeByteString always filling out[0] when it returns
    // normally; its only return path assigns it just before returning.
    decodeByteString(mask0, lengthSeed0, startSeed0, offset0, delta0, out0);
    pairs[0] = TuplesKt.to(token0, ((String) out0[0]).intern());

    Token token1 = (Token) NameFactory.create(new Object[0],
        86742833, -86742816, (int) System.currentTimeMillis());
    byte mask1 = (byte) (ViewConfiguration.getScrollBarSize() >> 8);
    int lengthSeed1 = -37 - TextUtils.lastIndexOf("", '0', 0, 0);
    int startSeed1 = -1434506319 + View.getDefaultSize(0, 0);
    int offset1 = 1226643015 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
    short delta1 = (short) TextUtils.getOffsetBefore("", 0);
    Object[] out1 = new Object[1];
    decodeByteString(mask1, lengthSeed1, startSeed1, offset1, delta1, out1);
    pairs[1] = TuplesKt.to(token1, ((String) out1[0]).intern());

    // Entries paired with defaultName create only their token and do no decoding of their own.
    pairs[2] = TuplesKt.to((Token) NameFactory.create(new Object[0],
        1782514984, -1782514873, (int) System.currentTimeMillis()), defaultName);
    pairs[3] = TuplesKt.to((Token) NameFactory.create(new Object[0],
        -305216656, 305216689, (int) System.currentTimeMillis()), defaultName);
    pairs[4] = TuplesKt.to((Token) NameFactory.create(new Object[0],
        -1033231503, 1033231691, (int) System.currentTimeMillis()), defaultName);

    Token token5 = (Token) NameFactory.create(new Object[0],
        1742515969, -1742515658, (int) System.currentTimeMillis());
    int offset5 = 127 - (android.os.Process.myPid() >> 22);
    Object[] out5 = new Object[1];
    // The decodeString calls here pass only an offset that varies by entry; the null chars and
    // codes arguments matter only when the flags route decoding to them.
    decodeString(null, "", null, offset5, out5);
    pairs[5] = TuplesKt.to(token5, ((String) out5[0]).intern());

    Token token6 = (Token) NameFactory.create(new Object[0],
        913646766, -913646552, (int) System.currentTimeMillis());
    byte mask6 = (byte) (ViewConfiguration.getTapTimeout() >> 16);
    int lengthSeed6 = (ViewConfiguration.getTouchSlop() >> 8) - 36;
    int startSeed6 = -1434506319 + (ViewConfiguration.getScrollBarFadeDuration() >> 16);
    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
    int offset6 = 1226643018 + (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
    short delta6 = (short) View.combineMeasuredStates(0, 0);
    Object[] out6 = new Object[1];
    decodeByteString(mask6, lengthSeed6, startSeed6, offset6, delta6, out6);
    pairs[6] = TuplesKt.to(token6, ((String) out6[0]).intern());

    pairs[7] = TuplesKt.to((Token) NameFactory.create(new Object[0],
        1304018699, -1304018447, (int) System.currentTimeMillis()), defaultName);

    Token token8 = (Token) NameFactory.create(new Object[0],
        2078985088, -2078985001, (int) System.currentTimeMillis());
    byte mask8 = (byte) (-1 - TextUtils.indexOf("", '0'));
    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
    int lengthSeed8 = -35 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
    int startSeed8 = -1434506319 - Color.blue(0);
    int offset8 = View.getDefaultSize(0, 0) + 1226643021;
    short delta8 = (short) Color.alpha(0);
    Object[] out8 = new Object[1];
    decodeByteString(mask8, lengthSeed8, startSeed8, offset8, delta8, out8);
    pairs[8] = TuplesKt.to(token8, ((String) out8[0]).intern());

    Token token9 = (Token) NameFactory.create(new Object[0],
        1350506937, -1350506930, (int) System.currentTimeMillis());
    byte mask9 = (byte) Color.alpha(0);
    int lengthSeed9 = -36 - TextUtils.getOffsetAfter("", 0);
    int startSeed9 = -1434506319 + Color.argb(0, 0, 0, 0);
    int offset9 = Color.argb(0, 0, 0, 0) + 1226643023;
    short delta9 = (short) KeyEvent.getDeadChar(0, 0);
    Object[] out9 = new Object[1];
    decodeByteString(mask9, lengthSeed9, startSeed9, offset9, delta9, out9);
    pairs[9] = TuplesKt.to(token9, ((String) out9[0]).intern());

    pairs[10] = TuplesKt.to((Token) NameFactory.create(new Object[0],
        1445787418, -1445787089, (int) System.currentTimeMillis()), defaultName);

    Token token11 = (Token) NameFactory.create(new Object[0],
        -1496900452, 1496900491, (int) System.currentTimeMillis());
    int offset11 = ExpandableListView.getPackedPositionChild(0L) + 128;
    Object[] out11 = new Object[1];
    decodeString(null, "", null, offset11, out11);
    pairs[11] = TuplesKt.to(token11, ((String) out11[0]).intern());

    Token token12 = (Token) NameFactory.create(new Object[0],
        173969668, -173969500, (int) System.currentTimeMillis());
    int offset12 = View.combineMeasuredStates(0, 0) + 127;
    Object[] out12 = new Object[1];
    decodeString(null, "", null, offset12, out12);
    pairs[12] = TuplesKt.to(token12, ((String) out12[0]).intern());

    Token token13 = (Token) NameFactory.create(new Object[0],
        -746900280, 746900371, (int) System.currentTimeMillis());
    double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
    byte mask13 = (byte) (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
    int lengthSeed13 = ImageFormat.getBitsPerPixel(0) - 35;
    int startSeed13 = -1434506319 + (ViewConfiguration.getDoubleTapTimeout() >> 16);
    int offset13 = 1226643027 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
    short delta13 = (short) (ViewConfiguration.getLongPressTimeout() >> 16);
    Object[] out13 = new Object[1];
    decodeByteString(mask13, lengthSeed13, startSeed13, offset13, delta13, out13);
    pairs[13] = TuplesKt.to(token13, ((String) out13[0]).intern());

    Token token14 = (Token) NameFactory.create(new Object[0],
        1492596839, -1492596683, (int) System.currentTimeMillis());
    byte mask14 = (byte) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
    int lengthSeed14 = -35 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
    int startSeed14 = -1434506319 + TextUtils.getTrimmedLength("");
    int offset14 = 1226643031 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
    short delta14 = (short) (KeyEvent.getMaxKeyCode() >> 16);
    Object[] out14 = new Object[1];
    decodeByteString(mask14, lengthSeed14, startSeed14, offset14, delta14, out14);
    pairs[14] = TuplesKt.to(token14, ((String) out14[0]).intern());

    Token token15 = (Token) NameFactory.create(new Object[0],
        1226402541, -1226402277, (int) System.currentTimeMillis());
    byte mask15 = (byte) (ViewConfiguration.getWindowTouchSlop() >> 8);
    int lengthSeed15 = -36 - View.combineMeasuredStates(0, 0);
    int startSeed15 = -1434506319 - View.resolveSize(0, 0);
    int offset15 = 1226643127 - (ViewConfiguration.getTouchSlop() >> 8);
    short delta15 = (short) Color.red(0);
    Object[] out15 = new Object[1];
    decodeByteString(mask15, lengthSeed15, startSeed15, offset15, delta15, out15);
    pairs[15] = TuplesKt.to(token15, ((String) out15[0]).intern());

    Token token16 = (Token) NameFactory.create(new Object[0],
        12297057, -12297006, (int) System.currentTimeMillis());
    byte mask16 = (byte) (ViewConfiguration.getEdgeSlop() >> 16);
    int lengthSeed16 = -36 - TextUtils.getOffsetBefore("", 0);
    int startSeed16 = -1434506319 + TextUtils.indexOf("", "", 0);
    int offset16 = 1226643127 + Color.blue(0);
    short delta16 = (short) (ViewConfiguration.getMinimumFlingVelocity() >> 16);
    Object[] out16 = new Object[1];
    decodeByteString(mask16, lengthSeed16, startSeed16, offset16, delta16, out16);
    pairs[16] = TuplesKt.to(token16, ((String) out16[0]).intern());

    Token token17 = (Token) NameFactory.create(new Object[0],
        1665514884, -1665514536, (int) System.currentTimeMillis());
    byte mask17 = (byte) Color.alpha(0);
    int lengthSeed17 = View.MeasureSpec.makeMeasureSpec(0, 0) - 36;
    float minVolume17 = AudioTrack.getMinVolume();
    int startSeed17 = -1434506319 - (minVolume17 > 0.0F ? 1 : minVolume17 == 0.0F ? 0 : -1);
    int offset17 = 1226643127 + Drawable.resolveOpacity(0, 0);
    long uptimeMillis = SystemClock.uptimeMillis();
    short delta17 = (short) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1));
    Object[] out17 = new Object[1];
    decodeByteString(mask17, lengthSeed17, startSeed17, offset17, delta17, out17);
    pairs[17] = TuplesKt.to(token17, ((String) out17[0]).intern());

    Token token18 = (Token) NameFactory.create(new Object[0],
        1364671597, -1364671343, (int) System.currentTimeMillis());
    byte mask18 = (byte) TextUtils.indexOf("", "");
    int lengthSeed18 = (ViewConfiguration.getEdgeSlop() >> 16) - 36;
    int startSeed18 = -1434506319 - TextUtils.getOffsetBefore("", 0);
    int offset18 = 1226643127 + (ViewConfiguration.getJumpTapTimeout() >> 16);
    short delta18 = (short) (ViewConfiguration.getKeyRepeatDelay() >> 16);
    Object[] out18 = new Object[1];
    decodeByteString(mask18, lengthSeed18, startSeed18, offset18, delta18, out18);
    pairs[18] = TuplesKt.to(token18, ((String) out18[0]).intern());

    Token token19 = (Token) NameFactory.create(new Object[0],
        -166124761, 166124924, (int) System.currentTimeMillis());
    byte mask19 = (byte) TextUtils.indexOf("", "", 0);
    int lengthSeed19 = -36 - (ViewConfiguration.getScrollBarSize() >> 8);
    int startSeed19 = -1434506320 - TextUtils.indexOf("", '0');
    int offset19 = 1226643139 - (KeyEvent.getMaxKeyCode() >> 16);
    short delta19 = (short) (-1 - MotionEvent.axisFromString(""));
    Object[] out19 = new Object[1];
    decodeByteString(mask19, lengthSeed19, startSeed19, offset19, delta19, out19);
    pairs[19] = TuplesKt.to(token19, ((String) out19[0]).intern());

    Token token20 = (Token) NameFactory.create(new Object[0],
        -1875840172, 1875840251, (int) System.currentTimeMillis());
    long globalActionKeyTimeout20 = ViewConfiguration.getGlobalActionKeyTimeout();
    int offset20 = (globalActionKeyTimeout20 < 0L ? -1 : globalActionKeyTimeout20 == 0L ? 0 : 1) + 126;
    Object[] out20 = new Object[1];
    decodeString(null, "", null, offset20, out20);
    pairs[20] = TuplesKt.to(token20, ((String) out20[0]).intern());

    pairs[21] = TuplesKt.to((Token) NameFactory.create(new Object[0],
        -61345147, 61345423, (int) System.currentTimeMillis()), defaultName);

    Token token22 = (Token) NameFactory.create(new Object[0],
        924381080, -924380777, (int) System.currentTimeMillis());
    int offset22 = (ViewConfiguration.getScrollBarSize() >> 8) + 127;
    Object[] out22 = new Object[1];
    decodeString(null, "", null, offset22, out22);
    pairs[22] = TuplesKt.to(token22, ((String) out22[0]).intern());

    Token token23 = (Token) NameFactory.create(new Object[0],
        -2106082167, 2106082322, (int) System.currentTimeMillis());
    int offset23 = (ViewConfiguration.getTapTimeout() >> 16) + 127;
    Object[] out23 = new Object[1];
    decodeString(null, "", null, offset23, out23);
    pairs[23] = TuplesKt.to(token23, ((String) out23[0]).intern());

    Token token24 = (Token) NameFactory.create(new Object[0],
        42394546, -42394266, (int) System.currentTimeMillis());
    int offset24 = Drawable.resolveOpacity(0, 0) + 127;
    Object[] out24 = new Object[1];
    decodeString(null, "", null, offset24, out24);
    pairs[24] = TuplesKt.to(token24, ((String) out24[0]).intern());

    Token token25 = (Token) NameFactory.create(new Object[0],
        -104173066, 104173310, (int) System.currentTimeMillis());
    byte mask25 = (byte) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
    int lengthSeed25 = View.MeasureSpec.getSize(0) - 36;
    int startSeed25 = -1434506319 + (android.os.Process.getThreadPriority(0) + 20 >> 6);
    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
    int offset25 = 1226643144 + (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
    short delta25 = (short) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
    Object[] out25 = new Object[1];
    decodeByteString(mask25, lengthSeed25, startSeed25, offset25, delta25, out25);
    pairs[25] = TuplesKt.to(token25, ((String) out25[0]).intern());

    Token token26 = (Token) NameFactory.create(new Object[0],
        -55844261, 55844478, (int) System.currentTimeMillis());
    float scrollFriction = ViewConfiguration.getScrollFriction();
    byte mask26 = (byte) (1 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
    long packedPositionForGroup26 = ExpandableListView.getPackedPositionForGroup(0);
    int lengthSeed26 = (packedPositionForGroup26 < 0L ? -1 : packedPositionForGroup26 == 0L ? 0 : 1) - 36;
    int startSeed26 = -1434506319 + (ViewConfiguration.getLongPressTimeout() >> 16);
    int offset26 = 1226643147 - View.resolveSizeAndState(0, 0, 0);
    short delta26 = (short) (-1 - MotionEvent.axisFromString(""));
    Object[] out26 = new Object[1];
    decodeByteString(mask26, lengthSeed26, startSeed26, offset26, delta26, out26);
    pairs[26] = TuplesKt.to(token26, ((String) out26[0]).intern());

    Token token27 = (Token) NameFactory.create(new Object[0],
        1351002024, -1351001912, (int) System.currentTimeMillis());
    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
    int offset27 = (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 126;
    Object[] out27 = new Object[1];
    decodeString(null, "", null, offset27, out27);
    pairs[27] = TuplesKt.to(token27, ((String) out27[0]).intern());

    pairs[28] = TuplesKt.to((Token) NameFactory.create(new Object[0],
        -1881882504, 1881882737, (int) System.currentTimeMillis()), defaultName);

    Token token29 = (Token) NameFactory.create(new Object[0],
        1689679809, -1689679788, (int) System.currentTimeMillis());
    long elapsedCpuTime29 = android.os.Process.getElapsedCpuTime();
    int offset29 = (elapsedCpuTime29 < 0L ? -1 : elapsedCpuTime29 == 0L ? 0 : 1) + 126;
    Object[] out29 = new Object[1];
    decodeString(null, "", null, offset29, out29);
    pairs[29] = TuplesKt.to(token29, ((String) out29[0]).intern());

    // listOf wraps the array, and collectionSizeOrDefault returns its size because the result is a
    // Collection, so the ArrayList is presized to thirty.
    Iterable iterable = (Iterable) CollectionsKt.listOf(pairs);
    Collection collection = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
    Iterator iterator = iterable.iterator();
    // stateIndexA and stateIndexB advance once here and once for each pair in the loop.
    int step = stateIndexA + 55;
    stateIndexB = step % 128;
    int parity = step % 2;
    while ((iterator.hasNext() ? 1 : 0) != 0) {
      int loopStep = stateIndexB + 85;
      stateIndexA = loopStep % 128;
      int loopParity = loopStep % 2;
      // Each pair is split into token and name. Token.resolve turns the token into a String, and
      // NameTable.Lookup.resolve combines the shared lookup, that String, the name and
      // KeyHolder.INSTANCE into one NameTable.
      Pair pair = (Pair) iterator.next();
      Token token = (Token) pair.component1();
      String name = (String) pair.component2();
      NameTable.Lookup lookup = NameTable.lookup;
      collection.add((NameTable) NameTable.Lookup.resolve(new Object[]{lookup,
          (String) Token.resolve(new Object[]{token}, -523876338,
          523876338, System.identityHashCode(token)), name, KeyHolder.INSTANCE},
          1259637705, -1259637704, System.identityHashCode(lookup)));
    }
    // collection holds the NameTable entries in the order of pairs when they are handed to addAll.
    nameList.addAll(collection);
    return nameList;
  }

  // Decodes a string through the char table, reading indices from the given bytes, chars or codes in reverse.
  private static void decodeString(String chars, String bytes, int[] codes, int offset, Object[] out) {
    try {
      // source starts as the bytes String and is replaced by its byte array before the decode
      // block reads it as byte[].
      Object source = bytes;
      // counterB plus 91, taken modulo 128, becomes counterA; only an even sum enters the decoding
      // block.
      int counter = counterB;
      int step = counter + 91;
      counterA = step % 128;
      if (step % 2 == 0) {
        if (bytes != null) {
          counter += 3;
          counterA = counter % 128;
          if (counter % 2 != 0) {
            source = bytes.getBytes("");
            try {
              int unused = 6 / 0;
            } catch (Throwable e) {
              throw e;
            }
          } else {
            source = bytes.getBytes("");
          }
        }
        byte[] byteInput = (byte[]) source;
        // chars is converted only when it is non-null; otherwise charInput stays null.
        char[] charInput = (char[]) (chars != null ? chars.toCharArray() : chars);
        // cursor holds the shared index and length. The byte and char loops pass it to a reflected
        // method after each char and rely on that call to move cursor.index forward, because
        // neither loop increments it.
        DecodeCursor cursor = new DecodeCursor();
        // Only the local reference is replaced by the decoded copy, so charTable keeps its stored
        // entries across calls.
        char[] table = charTable;
        Throwable error;
        decode: {
          if (table != null) {
            int length = table.length;
            char[] decodedTable = new char[length];
            for (int index = 0; index < length; index++) {
              char entry = table[index];
              char charValue;
              try {
                Object[] args = {(int) entry};
                Map methods = ReflectionCache.methods;
                // On a cache miss, the class load and name derivation run once, and the Method is
                // stored under this key; later calls reuse it.
                Object method = methods.get(437526885);
                if (method == null) {
                  Class owner = (Class) ReflectionCache.loadClass(51
                      - KeyEvent.getDeadChar(0, 0),
                      (char) ((ViewConfiguration.getKeyRepeatDelay() >> 16) + 15254),
                      ImageFormat.getBitsPerPixel(0) + 425);
                  byte base = (byte) 1;
                  byte start = (byte) (base - 1);
                  Object[] nameOut = new Object[1];
                  // deriveName(1, 0, 0) yields a one-character name, because its length is 1 - 0 *
                  // 3.
                  deriveName(base, start, (byte) start, nameOut);
                  method = owner.getMethod((String) nameOut[0], int.class);
                  methods.put(437526885, method);
                }
                charValue = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable failure) {
                // Any failure in lookup or invoke is saved and breaks out of the decode block to
                // the shared unwrap-and-rethrow code at its end.
                error = failure;
                break decode;
              }
              decodedTable[index] = charValue;
            }
            table = decodedTable;
          }
          // keyValue is computed once per call and subtracted from every table entry that becomes
          // an output char.
          int key = offsetKey;
          int keyValue;
          try {
            Object[] args = {key};
            Map methods = ReflectionCache.methods;
            Object method = methods.get(-1505531103);
            if (method == null) {
              Class owner = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0)
                  + 43, (char) Color.blue(0),
                  (ViewConfiguration.getPressedStateDuration() >> 16) + 1152);
              // The derived name's length follows from nameBytes: start is base minus 4 and the
              // length is 1 - 3 * start. A nameBytes length of 4 gives a 1-byte name, and a length
              // of 3 gives a 4-byte name.
              byte base = (byte) nameBytes.length;
              byte start = (byte) (base - 4);
              Object[] nameOut = new Object[1];
              deriveName(base, start, (byte) start, nameOut);
              method = owner.getMethod((String) nameOut[0], int.class);
              methods.put(-1505531103, method);
            }
            keyValue = (Integer) ((Method) method).invoke(null, args);
          } catch (Throwable failure) {
            error = failure;
            break decode;
          }
          // The 44/61 ternary only tests decodeFromBytes. When it is set, the input is read in
          // reverse: output index i takes input[length - 1 - i], adds offset to get a table index,
          // and subtracts keyValue. For length 3 and i = 0, input[2] = 5 with offset 127 reads
          // table[132].
          if ((decodeFromBytes ? 44 : 61) != 61) {
            char[] result = new char[cursor.length = byteInput.length];
            cursor.index = 0;
            while (true) {
              int index = cursor.index;
              int remaining = cursor.length;
              // The loop ends once cursor.index reaches cursor.length, and the filled array
              // becomes the result; a zero-length input returns before any table read.
              if ((index < remaining ? 29 : 14) != 29) {
                out[0] = new String(result);
                return;
              }
              remaining--;
              // byteInput entries are signed, so a byte above 127 reads as negative and lowers the
              // table index below offset.
              result[index] = (char) (table[byteInput[remaining
                  - index] + offset] - keyValue);
              try {
                Object[] args = new Object[2];
                args[1] = cursor;
                args[0] = cursor;
                Map methods = ReflectionCache.methods;
                Object method = methods.get(1644889849);
                if (method == null) {
                  int classSeed = 32 - TextUtils.indexOf("", '0');
                  float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                  long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                  Class owner = (Class) ReflectionCache.loadClass(classSeed,
                      (char) (60900
                      - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)),
                      (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 1227);
                  // nameSeed & 3 gives 0 to 3, and start is two less; this matches the cached key,
                  // so either loop may fill the cache for the other.
                  byte base = (byte) (nameSeed & 3);
                  byte start = (byte) (base - 2);
                  Object[] nameOut = new Object[1];
                  deriveName(base, start, (byte) start, nameOut);
                  method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                  methods.put(1644889849, method);
                }
                ((Method) method).invoke(null, args);
              } catch (Throwable failure) {
                error = failure;
                break decode;
              }
            }
          }
          // Reached only when decodeFromBytes is false. It does the same reverse walk over
          // charInput, but subtracts offset from each code instead of adding it.
          if (decodeFromChars) {
            int branchStep = counterA + 41;
            counterB = branchStep % 128;
            char[] result;
            // Both parity branches allocate the same array; the branch taken changes only nothing
            // but counterB's update that precedes it.
            if (branchStep % 2 == 0) {
              result = new char[cursor.length = charInput.length];
            } else {
              result = new char[cursor.length = charInput.length];
            }
            cursor.index = 0;
            while (true) {
              int index = cursor.index;
              int remaining = cursor.length;
              if (index >= remaining) {
                out[0] = new String(result);
                return;
              }
              remaining--;
              // chars are unsigned, so a char of 200 with offset 127 selects table[73].
              result[index] = (char) (table[charInput[remaining
                  - index] - offset] - keyValue);
              try {
                Object[] args = new Object[2];
                args[1] = cursor;
                args[0] = cursor;
                Map methods = ReflectionCache.methods;
                Object method = methods.get(1644889849);
                if (method == null) {
                  long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                  int classSeed = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                      + 34;
                  char classKey = (char) (60900 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                  float length = PointF.length(0.0F, 0.0F);
                  Class owner = (Class) ReflectionCache.loadClass(classSeed, classKey,
                      (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 1228);
                  byte base = (byte) (nameSeed & 3);
                  byte start = (byte) (base - 2);
                  Object[] nameOut = new Object[1];
                  deriveName(base, start, (byte) start, nameOut);
                  method = owner.getMethod((String) nameOut[0], Object.class, Object.class);
                  methods.put(1644889849, method);
                }
                ((Method) method).invoke(null, args);
              } catch (Throwable failure) {
                error = failure;
                break decode;
              }
            }
          }
          // Used when neither flag is set: codes are walked in reverse with offset subtracted, and
          // this loop advances its own index without the reflected cursor call.
          int index = 0;
          char[] result = new char[cursor.length = codes.length];
          while (true) {
            cursor.index = index;
            index = cursor.index;
            int remaining = cursor.length;
            if ((index < remaining ? 77 : 69) != 77) {
              out[0] = new String(result);
              return;
            }
            int loopStep = counterB + 91;
            counterA = loopStep % 128;
            int loopParity = loopStep % 2;
            remaining--;
            result[index] = (char) (table[codes[remaining - index] - offset] - keyValue);
            index++;
          }
        }
        // A reflected call wraps the exception it throws as the cause of an
        // InvocationTargetException, so the cause is rethrown when present to surface the original
        // failure; otherwise the caught throwable itself is rethrown.
        Throwable cause = error.getCause();
        if (cause != null) {
          throw cause;
        }
        throw error;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    } catch (Throwable undeclared) {
      // rethrowUnchecked lets checked throwables leave this method without a throws clause.
      throw rethrowUnchecked(undeclared);
    }
  }

  // Decodes a string from the byte or short table, each char built from the previous one.
  private static void decodeByteString(byte mask, int lengthSeed, int startSeed, int offset, short delta, Object[] out) {
    try {
      // state carries pos, current, previous and index between the reflected first-char call and
      // the loop below; builder collects the output.
      DecodeState state = new DecodeState();
      StringBuilder builder = new StringBuilder();
      int lengthKey = keyB;
      Throwable error;
      decode: {
        int count;
        // count is the reflected two-int method applied to lengthSeed and keyB. A result of -1
        // switches to reading the length from a table; any other value is used as the length
        // directly.
        try {
          Object[] args = new Object[2];
          args[1] = lengthKey;
          args[0] = lengthSeed;
          Map methods = ReflectionCache.methods;
          Object method = methods.get(1450409688);
          if (method == null) {
            int classSeed = 67 - View.resolveSizeAndState(0, 0, 0);
            char classKey = (char) (KeyEvent.keyCodeFromString("") + 38944);
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            Class owner = (Class) ReflectionCache.loadClass(classSeed, classKey,
                830 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1));
            byte base = (byte) 0;
            byte start = (byte) base;
            Object[] nameOut = new Object[1];
            deriveName(base, start, (byte) start, nameOut);
            String name = (String) nameOut[0];
            Class[] parameterTypes = new Class[2];
            parameterTypes[1] = parameterTypes[0] = int.class;
            method = owner.getMethod(name, parameterTypes);
            methods.put(1450409688, method);
          }
          count = (Integer) ((Method) method).invoke(null, args);
        } catch (Throwable failure) {
          error = failure;
          break decode;
        }
        int unmasked;
        if (count == -1) {
          unmasked = 1;
        } else {
          unmasked = 0;
        }
        // unmasked also adds one to the first read position below, so the -1 case shifts where
        // reading begins.
        if (unmasked != 0) {
          // byteTable is copied through a reflected int-to-byte method, one entry per step, and
          // the copy replaces only the local reference.
          byte[] table = byteTable;
          if (table != null) {
            int length = table.length;
            byte[] decoded = new byte[length];
            int index = 0;
            while ((index < length ? 1 : 0) == 1) {
              int loopStep = counterB + 77;
              counterA = loopStep % 128;
              // The first branch, taken when counterB + 77 is even, stores the converted byte and
              // advances index.
              if ((loopStep % 2 != 0 ? 51 : 49) != 51) {
                byte entry = table[index];
                byte byteValue;
                try {
                  Object[] args = {(int) entry};
                  Map methods = ReflectionCache.methods;
                  Object method = methods.get(41066018);
                  if (method == null) {
                    Class owner = (Class) ReflectionCache.loadClass(27
                        - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                        (char) (TextUtils.getTrimmedLength("") + 52538),
                        2165 - ExpandableListView.getPackedPositionType(0L));
                    byte base = (byte) 3;
                    byte start = (byte) (base - 3);
                    Object[] nameOut = new Object[1];
                    deriveName(base, start, (byte) start, nameOut);
                    method = owner.getMethod((String) nameOut[0], int.class);
                    methods.put(41066018, method);
                  }
                  byteValue = (Byte) ((Method) method).invoke(null, args);
                } catch (Throwable failure) {
                  error = failure;
                  break decode;
                }
                decoded[index] = byteValue;
                index++;
              } else {
                byte entry = table[index];
                byte byteValue;
                try {
                  Object[] args = {(int) entry};
                  Map methods = ReflectionCache.methods;
                  Object method = methods.get(41066018);
                  if (method == null) {
                    Class owner = (Class) ReflectionCache.loadClass(27
                        - (ViewConfiguration.getPressedStateDuration() >> 16),
                        (char) (KeyEvent.keyCodeFromString("") + 52538),
                        2165 - View.resolveSizeAndState(0, 0, 0));
                    byte base = (byte) 3;
                    byte start = (byte) (base - 3);
                    Object[] nameOut = new Object[1];
                    deriveName(base, start, (byte) start, nameOut);
                    method = owner.getMethod((String) nameOut[0], int.class);
                    methods.put(41066018, method);
                  }
                  byteValue = (Byte) ((Method) method).invoke(null, args);
                } catch (Throwable failure) {
                  error = failure;
                  break decode;
                }
                decoded[index] = byteValue;
                index <<= 0;
              }
            }
            int afterStep = counterB + 93;
            counterA = afterStep % 128;
            int afterParity = afterStep % 2;
            table = decoded;
          }
          // With a table present, the length is the byte at the index returned by the reflected
          // method for offset and keyA, XORed with the mask's low byte and added to keyB's masked
          // low 32 bits. The final byte cast keeps count in -128 to 127.
          if (table != null) {
            byte[] rawTable = byteTable;
            int startKey = keyA;
            int tableIndex;
            try {
              Object[] args = new Object[2];
              args[1] = startKey;
              args[0] = offset;
              Map methods = ReflectionCache.methods;
              Object method = methods.get(1450409688);
              if (method == null) {
                int classSeed = 67 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                char classKey = (char) (38944 - KeyEvent.keyCodeFromString(""));
                float scrollFriction = ViewConfiguration.getScrollFriction();
                Class owner = (Class) ReflectionCache.loadClass(classSeed, classKey,
                    (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 828);
                byte base = (byte) 0;
                byte start = (byte) base;
                Object[] nameOut = new Object[1];
                deriveName(base, start, (byte) start, nameOut);
                String name = (String) nameOut[0];
                Class[] parameterTypes = new Class[2];
                parameterTypes[1] = parameterTypes[0] = int.class;
                method = owner.getMethod(name, parameterTypes);
                methods.put(1450409688, method);
              }
              tableIndex = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable failure) {
              error = failure;
              break decode;
            }
            count = (byte) ((byte) (int) (rawTable[tableIndex] ^ 0xf0a445a3044a0a79L)
                + (int) (keyB ^ 0xf0a445a3044a0a79L));
          } else {
            // Without byteTable, the length comes from shortTable at offset plus keyA's masked low
            // 32 bits, and the short cast keeps it in -32768 to 32767.
            count = (short) ((short) (int) (shortTable[offset + (int) (keyA ^ 0xf0a445a3044a0a79L)]
                ^ 0xf0a445a3044a0a79L)
                + (int) (keyB ^ 0xf0a445a3044a0a79L));
            int tailStep = counterA + 41;
            counterB = tailStep % 128;
            int tailParity = tailStep % 2;
          }
        }
        // A count of zero or less skips all reading, and the method returns whatever builder
        // holds, which is nothing.
        if (count > 0) {
          // pos is the first index read, and reading moves downward from it. For example, offset
          // 10, count 5, masked keyA 0 and unmasked 0 give pos 13.
          state.pos = offset + count - 2 + (int) (keyA ^ 0xf0a445a3044a0a79L)
              + (unmasked != 0 ? 1 : 0);
          int appendKey = keyC;
          Object appended;
          try {
            Object[] args = new Object[4];
            args[3] = builder;
            args[2] = appendKey;
            args[1] = startSeed;
            args[0] = state;
            Map methods = ReflectionCache.methods;
            Object method = methods.get(1865008631);
            if (method == null) {
              Class owner = (Class) ReflectionCache.loadClass((ViewConfiguration.getPressedStateDuration()
                  >> 16) + 41, (char) Color.red(0),
                  (ViewConfiguration.getWindowTouchSlop() >> 8) + 182);
              Class[] parameterTypes = new Class[4];
              parameterTypes[0] = Object.class;
              parameterTypes[2] = parameterTypes[1] = int.class;
              parameterTypes[3] = Object.class;
              method = owner.getMethod("", parameterTypes);
              methods.put(1865008631, method);
            }
            // The reflected four-argument method receives state, startSeed, keyC and builder and
            // returns the StringBuilder to append to. The first char appended is state.current as
            // that call leaves it.
            appended = ((Method) method).invoke(null, args);
          } catch (Throwable failure) {
            error = failure;
            break decode;
          }
          ((StringBuilder) appended).append(state.current);
          // previous starts the running sum: each later char is the previous char plus a masked
          // step.
          state.previous = state.current;
          byte[] table = byteTable;
          if ((table != null ? 0 : 1) == 0) {
            int xorStep = counterA + 19;
            counterB = xorStep % 128;
            int xorParity = xorStep % 2;
            int length = table.length;
            byte[] decoded = new byte[length];
            for (int index = 0; index < length; index++) {
              decoded[index] = (byte) (int) (table[index] ^ 0xf0a445a3044a0a79L);
            }
            int doneStep = counterB + 57;
            counterA = doneStep % 128;
            int doneParity = doneStep % 2;
            table = decoded;
          }
          // fromBytes is 1 whenever byteTable is non-null, and it chooses between the byte and
          // short reads for every step.
          int fromBytes = table != null ? 1 : 0;
          state.index = 1;
          // The loop starts at 1 because the first char came from the reflected call, so count - 1
          // more chars follow it.
          while (state.index < count) {
            int loopStep = counterB + 105;
            int loopState = loopStep % 128;
            counterA = loopState;
            int loopParity = loopStep % 2;
            if ((fromBytes != 0 ? 0 : 1) != 1) {
              loopState += 47;
              counterB = loopState % 128;
              char previous;
              int shifted;
              if (loopState % 2 == 0) {
                byte[] rawTable = byteTable;
                int pos = state.pos;
                state.pos = pos << 0;
                byte value = (byte) (int) (rawTable[pos]
                    & 0xf0a445a3044a0a79L);
                previous = state.previous;
                shifted = value - delta;
              } else {
                byte value = (byte) (int) (byteTable[state.pos--]
                    ^ 0xf0a445a3044a0a79L);
                previous = state.previous;
                shifted = value + delta;
              }
              // Each char is previous plus ((byte)(value plus or minus delta) ^ mask), and the
              // byte cast sign-extends before the XOR. For example, previous 65, value 3, delta 1
              // on the subtract path and mask 0 give (byte) 2 ^ 0 = 2, so the char is 67.
              state.current = (char) (previous + ((byte) shifted ^ mask));
            } else {
              // The short path works the same way, but keeps 16 bits of value + delta before the
              // XOR and moves pos down by one each step.
              short value = (short) (int) (shortTable[state.pos--] ^ 0xf0a445a3044a0a79L);
              state.current = (char) (state.previous + ((short) (value + delta) ^ mask));
            }
            builder.append(state.current);
            state.previous = state.current;
            state.index++;
          }
        }
        out[0] = builder.toString();
        return;
      }
      // Unwraps reflective failures in the same way as decodeString: the cause is rethrown when
      // present, and the caught throwable otherwise.
      Throwable cause = error.getCause();
      if (cause != null) {
        throw cause;
      }
      throw error;
    } catch (Throwable undeclared) {
      throw rethrowUnchecked(undeclared);
    }
  }

  // Builds a reflection member name from the running sum over nameBytes.
  private static void deriveName(int base, short lengthSeed, short start, Object[] out) {
    // position starts at 3 - 2 * start and is incremented before each read, so the first byte read
    // is nameBytes[4 - 2 * start].
    int position = 3 - start * 2;
    // Every output byte is a running total: the first is base + 102, each later one adds the next
    // nameBytes entry, and the byte cast wraps it.
    int value = base + 102;
    byte[] source = nameBytes;
    // The length is 1 - 3 * lengthSeed: a lengthSeed of 0 gives 1 byte, -1 gives 4 and -2 gives 7.
    int length = 1 - lengthSeed * 3;
    byte[] result = new byte[length];
    int last = length - 1;
    int index;
    // Without nameBytes, the first value is raised by last. With a length of 1, the loop returns
    // before any read, so source is never touched.
    if (source == null) {
      value += last;
      index = 0;
    } else {
      index = 0;
    }
    while (true) {
      result[index] = (byte) value;
      int next = index + 1;
      if (index == last) {
        // The int argument of String(byte[], int) becomes the high byte of every char, so 0 maps
        // each byte to the char 0 to 255 given by its unsigned value.
        out[0] = new String(result, 0);
        return;
      }
      position++;
      value = source[position] + value;
      index = next;
    }
  }

  /**
   * Sets nameBytes and nameSeed. The static block calls this after its own nameSeed assignment, so
   * 142 is the value the decoders see.
   */
  static void initCipher() {
    nameBytes = new byte[]{};
    nameSeed = 142;
  }

  // Throws a checked throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // After erasure the cast to T is unchecked, so the throwable leaves unchanged, checked or not.
    // The RuntimeException return type lets callers write throw rethrowUnchecked(...), so the
    // compiler treats that path as ending.
    throw (T) thrown;
  }
}
