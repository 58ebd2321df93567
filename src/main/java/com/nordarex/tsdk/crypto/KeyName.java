/*
 * Maps lookup strings to 32 KeyName instances, codes 1 to 32, each pairing an integer code with a
 * text label. The static initializer decodes four prefix strings and builds each lookup string
 * with buildStringFromSeed from a prefix and five integers. It then decodes the matching label and
 * stores the pairs in an unmodifiable map that fromKey reads later. All text is produced by two
 * decoders, buildStringFromShorts and buildStringFromInts. Both read static tables filled by
 * initNameTable and initTables, and both call helper methods found through reflection and cached
 * in MethodCache.methods. Decoder failures rethrow the underlying exception unchanged through
 * stringFormat.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The static initializer is the only place instances are created, since the constructor is
 * private; count() exposes the code and toString() the label.
 */
public final class KeyName implements Countable {

	/**
	 * Read by decodeMethodName only when a name is longer than one byte; initNameTable sets it to
	 * an empty array, and that must happen before any name is decoded.
	 */
	private static byte[] nameTable;
	private static int nameTableTag;
	/**
	 * Offset added into table indexes after being XORed with the same 64-bit constant the decoders
	 * apply to every table value; set by initTables.
	 */
	private static int keyBase;
	/**
	 * When non-null, buildStringFromShorts reads characters from this table instead of shortTable;
	 * initTables sets it to an empty array rather than null.
	 */
	private static byte[] byteTable;
	/**
	 * Read by buildStringFromShorts only on the paths where byteTable is null.
	 */
	private static short[] shortTable;
	/**
	 * Seeds handed to the reflected helpers in buildStringFromShorts: intKeyA to the length call
	 * and the count adjustment, intKeyB to the append call.
	 */
	private static int intKeyA;
	private static int intKeyB;
	/**
	 * Key schedule for buildStringFromInts; a block decode reads entries 16 and 17, so any
	 * non-empty input needs at least 18 entries here.
	 */
	private static int[] intTable;
	/**
	 * Shared step counters; the decoders advance them modulo 128 and test the parity of each step.
	 */
	private static int counter;
	private static int counter2;
	/**
	 * Step counters of the same kind, advanced by the accessors, buildStringFromSeed and fromKey.
	 */
	private static int flowCounter;
	private static int flowCounter2;
	/**
	 * Lookup string to KeyName; it is wrapped unmodifiable once filled, so callers of fromKey
	 * cannot change it.
	 */
	private static final Map<String, KeyName> keyMap;

	/**
	 * Integer returned by count(); the static initializer assigns 1 to 32 in insertion order.
	 */
	private final int code;
	/**
	 * Decoded text returned by toString().
	 */
	private final String label;

	// Builds the table of known key names, keyed by their decoded description.
	static {
		// Both table setups must run before the first decode below, because every decoder reads
		// these fields.
		initNameTable();
		// The counters start from fixed values, so the parity tests inside the decoders follow the
		// same sequence each time the class loads.
		counter = 0;
		counter2 = 1;
		flowCounter = 0;
		flowCounter2 = 1;
		initTables();
		Object[] result = new Object[1];
		// Each decode writes its text into result[0], and a fresh one-element array is used per
		// call. Every argument combines a literal with a platform call on zero or empty input.
		// intern() makes equal decoded strings share one instance.
		buildStringFromShorts((byte) (57 - KeyEvent.getDeadChar(0, 0)), (ViewConfiguration.getTapTimeout() >> 16) - 109,
				1702948017 + Color.blue(0), TextUtils.indexOf("", '0', 0) - 1688932423,
				(short) (Color.rgb(0, 0, 0) + 16777216), result);
		String firstPrefix = ((String) result[0]).intern();
		float pointLength = PointF.length(0.0F, 0.0F);
		result = new Object[1];
		buildStringFromShorts((byte) (-64 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)), Color.red(0) - 109,
				1702948016 - TextUtils.indexOf("", '0'),
				(pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1) - 1688932341,
				(short) View.MeasureSpec.makeMeasureSpec(0, 0), result);
		String secondPrefix = ((String) result[0]).intern();
		result = new Object[1];
		buildStringFromShorts((byte) (-17 - View.resolveSizeAndState(0, 0, 0)), -109 - TextUtils.indexOf("", '0'),
				(ViewConfiguration.getScrollDefaultDelay() >> 16) + 1702948017,
				AndroidCharacter.getMirror('0') - 1688932325, (short) (TextUtils.lastIndexOf("", '0', 0) + 1), result);
		String thirdPrefix = ((String) result[0]).intern();
		result = new Object[1];
		// An empty word array with a length argument; this text comes from buildStringFromInts
		// rather than the short-table decoder.
		buildStringFromInts(new int[]{}, 8 - ExpandableListView.getPackedPositionGroup(0L), result);
		String fourthPrefix = ((String) result[0]).intern();
		// A temporary mutable map; it is filled below and only its unmodifiable view is kept.
		Map<String, KeyName> keys = new HashMap<>();

		// Entries come in four groups of eight, one group per prefix. The first and third prefixes
		// use the triple 32, 16, 67, and the second and fourth use 64, 16, 131. The last two
		// arguments run through the same eight pairs in every group: (20,2), (20,4), (40,2),
		// (40,4), (40,8), (60,3), (60,6), (60,12).
		String key = buildStringFromSeed(firstPrefix, 32, 16, 67, 20, 2);
		result = new Object[1];
		buildStringFromShorts((byte) (ExpandableListView.getPackedPositionChild(0L) - 37),
				(ViewConfiguration.getScrollDefaultDelay() >> 16) - 96,
				1702948022 - Long.signum(ExpandableListView.getPackedPositionForGroup(0)),
				-1688932419 - TextUtils.lastIndexOf("", '0', 0), (short) (ViewConfiguration.getTapTimeout() >> 16),
				result);
		// Codes rise by one per entry, so code n is the nth pair put into the map. A repeated
		// lookup string would replace the earlier entry, because HashMap.put overwrites.
		keys.put(key, new KeyName(1, ((String) result[0]).intern()));

		key = buildStringFromSeed(firstPrefix, 32, 16, 67, 20, 4);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 20 - Color.red(0), result);
		keys.put(key, new KeyName(2, ((String) result[0]).intern()));

		key = buildStringFromSeed(firstPrefix, 32, 16, 67, 40, 2);
		result = new Object[1];
		buildStringFromInts(new int[]{}, View.MeasureSpec.getMode(0) + 20, result);
		keys.put(key, new KeyName(3, ((String) result[0]).intern()));

		key = buildStringFromSeed(firstPrefix, 32, 16, 67, 40, 4);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 19 - ImageFormat.getBitsPerPixel(0), result);
		keys.put(key, new KeyName(4, ((String) result[0]).intern()));

		key = buildStringFromSeed(firstPrefix, 32, 16, 67, 40, 8);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 20 - (android.os.Process.myTid() >> 22), result);
		keys.put(key, new KeyName(5, ((String) result[0]).intern()));

		key = buildStringFromSeed(firstPrefix, 32, 16, 67, 60, 3);
		result = new Object[1];
		buildStringFromShorts((byte) (76 - (ViewConfiguration.getFadingEdgeLength() >> 16)),
				-96 - (android.os.Process.getThreadPriority(0) + 20 >> 6), TextUtils.indexOf("", '0', 0, 0) + 1702948023,
				View.MeasureSpec.getMode(0) - 1688932399, (short) KeyEvent.normalizeMetaState(0), result);
		keys.put(key, new KeyName(6, ((String) result[0]).intern()));

		key = buildStringFromSeed(firstPrefix, 32, 16, 67, 60, 6);
		result = new Object[1];
		buildStringFromShorts((byte) (TextUtils.lastIndexOf("", '0', 0, 0) - 79),
				(ViewConfiguration.getJumpTapTimeout() >> 16) - 96,
				(byte) KeyEvent.getModifierMetaStateMask() + 1702948023, View.getDefaultSize(0, 0) - 1688932380,
				(short) (Long.signum(SystemClock.elapsedRealtimeNanos()) - 1), result);
		keys.put(key, new KeyName(7, ((String) result[0]).intern()));

		key = buildStringFromSeed(firstPrefix, 32, 16, 67, 60, 12);
		result = new Object[1];
		buildStringFromShorts((byte) (View.getDefaultSize(0, 0) + 14), -95 - KeyEvent.keyCodeFromString(""),
				KeyEvent.getDeadChar(0, 0) + 1702948022, -1688932361 - View.combineMeasuredStates(0, 0),
				(short) (ViewConfiguration.getMinimumFlingVelocity() >> 16), result);
		keys.put(key, new KeyName(8, ((String) result[0]).intern()));

		// The second group uses the same eight pairs with the second prefix and the wider triple;
		// codes 9 to 16.
		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 20, 2);
		result = new Object[1];
		buildStringFromInts(new int[]{}, (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 20, result);
		keys.put(key, new KeyName(9, ((String) result[0]).intern()));

		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 20, 4);
		result = new Object[1];
		buildStringFromInts(new int[]{}, TextUtils.getCapsMode("", 0, 0) + 20, result);
		keys.put(key, new KeyName(10, ((String) result[0]).intern()));

		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 40, 2);
		result = new Object[1];
		buildStringFromInts(new int[]{}, Color.green(0) + 20, result);
		keys.put(key, new KeyName(11, ((String) result[0]).intern()));

		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 40, 4);
		result = new Object[1];
		buildStringFromInts(new int[]{}, View.resolveSizeAndState(0, 0, 0) + 20, result);
		keys.put(key, new KeyName(12, ((String) result[0]).intern()));

		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 40, 8);
		result = new Object[1];
		buildStringFromShorts((byte) (-26 - View.MeasureSpec.makeMeasureSpec(0, 0)),
				-97 - (byte) KeyEvent.getModifierMetaStateMask(),
				1702948023 - Long.signum(SystemClock.elapsedRealtime()),
				ExpandableListView.getPackedPositionChild(0L) - 1688932334,
				(short) (Long.signum(SystemClock.elapsedRealtime()) - 1), result);
		keys.put(key, new KeyName(13, ((String) result[0]).intern()));

		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 60, 3);
		float minVolume = AudioTrack.getMinVolume();
		result = new Object[1];
		buildStringFromShorts((byte) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) - 89),
				-96 - TextUtils.getOffsetAfter("", 0), 1702948022 - TextUtils.getCapsMode("", 0, 0),
				(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) - 1688932316,
				(short) ExpandableListView.getPackedPositionType(0L), result);
		keys.put(key, new KeyName(14, ((String) result[0]).intern()));

		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 60, 6);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 20 - View.getDefaultSize(0, 0), result);
		keys.put(key, new KeyName(15, ((String) result[0]).intern()));

		key = buildStringFromSeed(secondPrefix, 64, 16, 131, 60, 12);
		result = new Object[1];
		buildStringFromShorts((byte) (View.combineMeasuredStates(0, 0) + 119),
				-95 - (android.os.Process.myTid() >> 22),
				(ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 1702948022,
				-1688932297 - (ViewConfiguration.getPressedStateDuration() >> 16),
				(short) (ViewConfiguration.getKeyRepeatTimeout() >> 16), result);
		keys.put(key, new KeyName(16, ((String) result[0]).intern()));

		// The third group reuses the first group's triple, so its keys differ from the first
		// group's only through the prefix; codes 17 to 24.
		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 20, 2);
		result = new Object[1];
		buildStringFromShorts((byte) (ExpandableListView.getPackedPositionGroup(0L) + 80),
				TextUtils.getTrimmedLength("") - 95, (ViewConfiguration.getTapTimeout() >> 16) + 1702948022,
				-1688932269 - Long.signum(ViewConfiguration.getZoomControlsTimeout()),
				(short) (Long.signum(SystemClock.elapsedRealtimeNanos()) - 1), result);
		keys.put(key, new KeyName(17, ((String) result[0]).intern()));

		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 20, 4);
		minVolume = AudioTrack.getMinVolume();
		result = new Object[1];
		buildStringFromShorts((byte) (-119 - View.resolveSize(0, 0)), TextUtils.getTrimmedLength("") - 95,
				(byte) KeyEvent.getModifierMetaStateMask() + 1702948023,
				android.os.Process.getGidForName("") - 1688932249,
				(short) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), result);
		keys.put(key, new KeyName(18, ((String) result[0]).intern()));

		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 40, 2);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 22 - Long.signum(SystemClock.uptimeMillis()), result);
		keys.put(key, new KeyName(19, ((String) result[0]).intern()));

		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 40, 4);
		float scrollFriction = ViewConfiguration.getScrollFriction();
		double quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
		result = new Object[1];
		buildStringFromShorts((byte) (View.resolveSizeAndState(0, 0, 0) + 72),
				-94 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
				1702948022 - (ViewConfiguration.getKeyRepeatDelay() >> 16),
				(quartSecDegrees > 0.0 ? 1 : quartSecDegrees == 0.0 ? 0 : -1) - 1688932230,
				(short) (ViewConfiguration.getEdgeSlop() >> 16), result);
		keys.put(key, new KeyName(20, ((String) result[0]).intern()));

		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 40, 8);
		result = new Object[1];
		buildStringFromInts(new int[]{}, View.resolveSize(0, 0) + 21, result);
		keys.put(key, new KeyName(21, ((String) result[0]).intern()));

		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 60, 3);
		result = new Object[1];
		buildStringFromShorts((byte) (Gravity.getAbsoluteGravity(0, 0) - 102),
				-95 - (ViewConfiguration.getFadingEdgeLength() >> 16), KeyEvent.keyCodeFromString("") + 1702948022,
				-1705709426 - Color.rgb(0, 0, 0),
				(short) (1 - Long.signum(android.os.Process.getElapsedCpuTime())), result);
		keys.put(key, new KeyName(22, ((String) result[0]).intern()));

		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 60, 6);
		result = new Object[1];
		buildStringFromShorts((byte) (-46 - (ViewConfiguration.getScrollDefaultDelay() >> 16)),
				(ViewConfiguration.getScrollBarSize() >> 8) - 95, TextUtils.indexOf("", "") + 1702948022,
				TextUtils.lastIndexOf("", '0') - 1688932189, (short) (ViewConfiguration.getEdgeSlop() >> 16), result);
		keys.put(key, new KeyName(23, ((String) result[0]).intern()));

		key = buildStringFromSeed(thirdPrefix, 32, 16, 67, 60, 12);
		scrollFriction = ViewConfiguration.getScrollFriction();
		result = new Object[1];
		buildStringFromInts(new int[]{}, 23 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1), result);
		keys.put(key, new KeyName(24, ((String) result[0]).intern()));

		// The fourth group pairs the fourth prefix with the second group's triple; codes 25 to 32.
		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 20, 2);
		result = new Object[1];
		buildStringFromInts(new int[]{}, KeyEvent.getDeadChar(0, 0) + 21, result);
		keys.put(key, new KeyName(25, ((String) result[0]).intern()));

		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 20, 4);
		long nanosSign = Long.signum(SystemClock.elapsedRealtimeNanos());
		float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		result = new Object[1];
		buildStringFromShorts((byte) (nanosSign + 116), (ViewConfiguration.getWindowTouchSlop() >> 8) - 95,
				(fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1702948022,
				ExpandableListView.getPackedPositionChild(0L) - 1688932169,
				(short) (ViewConfiguration.getDoubleTapTimeout() >> 16), result);
		keys.put(key, new KeyName(26, ((String) result[0]).intern()));

		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 40, 2);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 21 - KeyEvent.keyCodeFromString(""), result);
		keys.put(key, new KeyName(27, ((String) result[0]).intern()));

		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 40, 4);
		result = new Object[1];
		buildStringFromShorts((byte) (60 - ExpandableListView.getPackedPositionChild(0L)),
				-95 - View.MeasureSpec.getMode(0), Drawable.resolveOpacity(0, 0) + 1702948022,
				TextUtils.getCapsMode("", 0, 0) - 1688932150, (short) (ViewConfiguration.getWindowTouchSlop() >> 8),
				result);
		keys.put(key, new KeyName(28, ((String) result[0]).intern()));

		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 40, 8);
		fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 21 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1), result);
		keys.put(key, new KeyName(29, ((String) result[0]).intern()));

		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 60, 3);
		float complexValue = TypedValue.complexToFloat(0);
		result = new Object[1];
		buildStringFromShorts((byte) ((ViewConfiguration.getPressedStateDuration() >> 16) + 70),
				-96 - TextUtils.indexOf("", '0'), 1702948022 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
				(ViewConfiguration.getKeyRepeatDelay() >> 16) - 1688932130,
				(short) (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1), result);
		keys.put(key, new KeyName(30, ((String) result[0]).intern()));

		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 60, 6);
		result = new Object[1];
		buildStringFromInts(new int[]{}, 21 - (android.os.Process.myPid() >> 22), result);
		keys.put(key, new KeyName(31, ((String) result[0]).intern()));

		key = buildStringFromSeed(fourthPrefix, 64, 16, 131, 60, 12);
		result = new Object[1];
		buildStringFromInts(new int[]{}, Color.alpha(0) + 22, result);
		keys.put(key, new KeyName(32, ((String) result[0]).intern()));

		// Only the read-only view is published; the mutable map is not referenced after this.
		keyMap = Collections.unmodifiableMap(keys);
		int step = flowCounter2 + 93;
		flowCounter = step % 128;
		if (step % 2 != 0) {
			// Deliberate division by zero on this branch.
			int trap = 12 / 0;
		}
	}

	/**
	 * Private, so the only instances are the values created in the static initializer.
	 */
	private KeyName(int code, String label) {
		this.code = code;
		this.label = label;
	}

	@Override
	public final String toString() {
		int current = flowCounter2;
		int step = current + 65;
		flowCounter = step % 128;
		int parity = step % 2;
		String result = this.label;
		int nextStep = current + 119;
		flowCounter = nextStep % 128;
		int nextParity = nextStep % 2;
		return result;
	}

	@Override
	public final int count() {
		int step = flowCounter2 + 63;
		flowCounter = step % 128;
		if (step % 2 == 0) {
			return code;
		}
		throw null;
	}

	/**
	 * Builds a lookup string by joining the prefix and the five integers with a separator that is
	 * decoded on every call. For prefix P, separator S and the values 32, 16, 67, 20, 2, the
	 * result is P, S, "32", S, "16", S, "67", S, "20", S, "2", concatenated in that order.
	 */
	private static String buildStringFromSeed(String prefix, int i1, int i2,
			int i3, int i4, int i5) {
		int step = flowCounter2 + 117;
		flowCounter = step % 128;
		int parity = step % 2;
		// The separator's decode arguments are the same on every call, so keys built at load time
		// match keys built later by fromKey as long as the decode returns the same text each time.
		byte xorKey = (byte) (-96 - Long.signum(ExpandableListView.getPackedPositionForGroup(0)));
		int lengthSeed = (ViewConfiguration.getScrollBarFadeDuration() >> 16) - 115;
		float minVolume = AudioTrack.getMinVolume();
		int appendSeed = 1702947979 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
		int offset = -1688932424 - View.MeasureSpec.getSize(0);
		short shift = (short) (ViewConfiguration.getLongPressTimeout() >> 16);
		Object[] result = new Object[1];
		buildStringFromShorts(xorKey, lengthSeed, appendSeed, offset, shift, result);
		final String suffix = ((String) result[0]).intern();
		// A null prefix skips the join and ends in a NullPointerException whose message is decoded
		// text.
		if(prefix != null) {
			String key = new StringBuilder().append(prefix).append(suffix).append(i1).append(suffix
					).append(i2).append(suffix).append(i3).append(suffix).append(i4).
					append(suffix).append(i5).toString();
			int nextStep = flowCounter + 111;
			flowCounter2 = nextStep % 128;
			int nextParity = nextStep % 2;
			return key;
		}
		Object[] message = new Object[1];
		buildStringFromInts(new int[]{}, (android.os.Process.myPid() >> 22) + 21, message);
		throw new NullPointerException(((String) message[0]).intern());
	}

	/**
	 * Public lookup. It builds the lookup string from the arguments exactly as the static
	 * initializer does and returns the stored KeyName, or null when nothing matches, since Map.get
	 * returns null for an absent key. keyBytes is used only as the string prefix, and the integers
	 * only as joined decimal text.
	 */
	public static KeyName fromKey(String keyBytes, int keyLength, int keyOffset,
			int keyType, int c, int i) {
		int step = flowCounter + 61;
		flowCounter2 = step % 128;
		int parity = step % 2;
		// Null input fails with a NullPointerException carrying a decoded message instead of
		// building a key.
		if (keyBytes != null) {
			KeyName keyName = keyMap.get(buildStringFromSeed(keyBytes, keyLength, keyOffset, keyType, c, i));
			int nextStep = flowCounter + 19;
			flowCounter2 = nextStep % 128;
			if (nextStep % 2 != 0) {
				return keyName;
			}
			throw null;
		}
		Object[] message = new Object[1];
		buildStringFromInts(new int[]{}, (ViewConfiguration.getFadingEdgeLength() >> 16) + 21, message);
		throw new NullPointerException(((String) message[0]).intern());
	}

	// Decodes a string from the seed tables; the reflected helpers are looked up once and cached.
	private static void buildStringFromShorts(byte xorKey, int lengthSeed, int appendSeed, int offset, short shift,
			Object[] returnThis) {
		try {
			// state carries position, count, current and previous between this method and the
			// reflected append helper; builder collects the output.
			final StringState state = new StringState();
			final StringBuilder builder = new StringBuilder();
			int seedA = intKeyA;
			Throwable failure;
			decode: {
				int count;
				boolean fallback;
				try {
					Object[] args = {lengthSeed, seedA};
					// Reflected helpers are cached by integer id, so the class load and name
					// decode run only on the first call for each id. Id 1450409688 serves both
					// this length call and the index call in the fallback below.
					Map cache = MethodCache.methods;
					Object method = cache.get(1450409688);
					if (method == null) {
						int classSeed = 67 - Long.signum(ExpandableListView.getPackedPositionForGroup(0));
						char classKey = (char) (38944 - TextUtils.getTrimmedLength(""));
						float minVolume = AudioTrack.getMinVolume();
						Class type = (Class) MethodCache.loadClass(classSeed, classKey,
								(minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 829);
						byte start = (byte) 0;
						byte nameOffset = (byte) (start - 1);
						Object[] name = new Object[1];
						decodeMethodName(start, nameOffset, (byte) (nameOffset + 1), name);
						method = type.getMethod((String) name[0], int.class, int.class);
						cache.put(1450409688, method);
					}
					// The helper's result is the character count; -1 selects the table fallback,
					// which recomputes the count from a table entry.
					count = (Integer) ((Method) method).invoke(null, args);
					fallback = count == -1;
				} catch (Throwable e) {
					failure = e;
					break decode;
				}
				if (fallback) {
					// Each byte is passed through a second cached helper; the converted copy
					// replaces the table only in this local variable, not in the field.
					byte[] table = byteTable;
					if (table != null) {
						int tableLength = table.length;
						byte[] converted = new byte[tableLength];
						int step = counter2 + 55;
						counter = step % 128;
						int parity = step % 2;
						for (int index = 0; index < tableLength; index++) {
							byte value = table[index];
							byte convertedValue;
							try {
								Object[] args = {(int) value};
								Map cache = MethodCache.methods;
								Object method = cache.get(41066018);
								if (method == null) {
									Class type = (Class) MethodCache.loadClass(Color.blue(0) + 27,
											(char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 52538),
											Color.argb(0, 0, 0, 0) + 2165);
									byte start = (byte) 0;
									byte nameOffset = (byte) (start - 1);
									Object[] name = new Object[1];
									decodeMethodName(start, nameOffset, (byte) (nameOffset + 4), name);
									method = type.getMethod((String) name[0], int.class);
									cache.put(41066018, method);
								}
								convertedValue = (Byte) ((Method) method).invoke(null, args);
							} catch (Throwable e) {
								failure = e;
								break decode;
							}
							converted[index] = convertedValue;
						}
						table = converted;
					}
					if (table != null) {
						int step = counter2 + 65;
						counter = step % 128;
						int parity = step % 2;
						byte[] original = byteTable;
						int base = keyBase;
						int tableIndex;
						try {
							// The table index comes from the cached helper applied to offset and
							// keyBase.
							Object[] args = {offset, base};
							Map cache = MethodCache.methods;
							Object method = cache.get(1450409688);
							if (method == null) {
								Class type = (Class) MethodCache.loadClass(
										(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 67,
										(char) (Color.alpha(0) + 38944), 828 - TextUtils.indexOf("", '0', 0, 0));
								byte start = (byte) 0;
								byte nameOffset = (byte) (start - 1);
								Object[] name = new Object[1];
								decodeMethodName(start, nameOffset, (byte) (nameOffset + 1), name);
								method = type.getMethod((String) name[0], int.class, int.class);
								cache.put(1450409688, method);
							}
							tableIndex = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable e) {
							failure = e;
							break decode;
						}
						// The count is rebuilt from one table entry and intKeyA, each first XORed
						// with the long constant. The final byte cast wraps the sum into the range
						// -128 to 127, and a result of zero or less leads to an empty string
						// below.
						count = (byte) ((byte) (int) (original[tableIndex] ^ 0xf0a445a3044a0a79L)
								+ (int) (intKeyA ^ 0xf0a445a3044a0a79L));
						int nextStep = counter + 5;
						counter2 = nextStep % 128;
						int nextParity = nextStep % 2;
					} else {
						// The short-table path uses the same construction, but the entry index
						// also adds the masked keyBase and the sum narrows to a short.
						count = (short) ((short) (int) (shortTable[offset
								+ (int) (keyBase ^ 0xf0a445a3044a0a79L)]
								^ 0xf0a445a3044a0a79L) + (int) (intKeyA ^ 0xf0a445a3044a0a79L));
					}
				}
				// A count of zero or less skips decoding, and an empty string is returned.
				if (count > 0) {
					// The start position is built from offset, count and the masked keyBase, and
					// moved one further when the fallback ran; the loop below then walks the table
					// downward from it.
					state.position = offset + count - 2
							+ (int) (keyBase ^ 0xf0a445a3044a0a79L)
							+ (fallback ? 1 : 0);
					int seedB = intKeyB;
					Object appended;
					try {
						Object[] args = {state, appendSeed, seedB, builder};
						Map cache = MethodCache.methods;
						Object method = cache.get(1865008631);
						if (method == null) {
							Class type = (Class) MethodCache.loadClass(
									41 - Long.signum(ExpandableListView.getPackedPositionForGroup(0)),
									(char) Drawable.resolveOpacity(0, 0), Gravity.getAbsoluteGravity(0, 0) + 182);
							method = type.getMethod("", Object.class, int.class, int.class, Object.class);
							cache.put(1865008631, method);
						}
						// The append helper receives state and builder; its return value is cast
						// to StringBuilder, and state.current is appended to it as the first
						// character.
						appended = ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						failure = e;
						break decode;
					}
					((StringBuilder) appended).append(state.current);
					// Every later character is a delta on the one before, so previous must always
					// hold the last appended character.
					state.previous = state.current;
					// Whether byteTable is non-null decides which table the loop below reads.
					byte[] table = byteTable;
					if (table != null) {
						int tableLength = table.length;
						byte[] converted = new byte[tableLength];
						for (int index = 0; index < tableLength; index++) {
							int step = counter + 11;
							counter2 = step % 128;
							int parity = step % 2;
							converted[index] = (byte) (int) (table[index] ^ 0xf0a445a3044a0a79L);
						}
						table = converted;
					}
					boolean useBytes;
					if (table != null) {
						int step = counter + 49;
						counter2 = step % 128;
						int parity = step % 2;
						useBytes = true;
					} else {
						useBytes = false;
					}
					// count starts at 1 because the first character has already been appended.
					state.count = 1;
					while (state.count < count) {
						int step = counter2 + 93;
						counter = step % 128;
						if (step % 2 == 0) {
							if (useBytes) {
								// Reads entries from high to low index. Each char is previous plus
								// ((entry + shift) XOR xorKey), truncated to 16 bits; with
								// previous 100, entry 3, shift 0 and xorKey 1 the new char is 100
								// + 2 = 102. One wrong char therefore shifts every char after it.
								byte value = (byte) (int) (byteTable[state.position--]
										^ 0xf0a445a3044a0a79L);
								state.current = (char) (state.previous + ((byte) (value + shift) ^ xorKey));
							} else {
								short value = (short) (int) (shortTable[state.position--]
										^ 0xf0a445a3044a0a79L);
								state.current = (char) (state.previous + ((short) (value + shift) ^ xorKey));
							}
							builder.append(state.current);
							state.previous = state.current;
							state.count++;
							continue;
						}
						throw null;
					}
				}
				// Every successful path ends here; a builder with nothing appended yields an empty
				// string.
				returnThis[0] = builder.toString();
				return;
			}
			// Reflective invocation wraps exceptions thrown by a helper, so the cause is rethrown
			// when present to surface the helper's own exception.
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable t) {
			// stringFormat rethrows the same Throwable unchecked, so callers see the original
			// exception type without a throws clause.
			throw stringFormat(t);
		}
	}

	/**
	 * Sets the seeds and tables read by both decoders, and must run before the first decode, as
	 * the static initializer ensures. byteTable and intTable become empty arrays, not null, which
	 * selects the byte-table paths in buildStringFromShorts.
	 */
	static void initTables() {
		intTable = new int[]{};
		keyBase = 1625365041;
		intKeyA = 71961101;
		intKeyB = -1640687141;
		byteTable = new byte[]{};
	}

	// Decodes a string from 32-bit words with a 16-round Feistel network keyed by the int table.
	private static void buildStringFromInts(int[] intArray, int currIndex, Object[] returnThis) {
		try {
			final CipherState cs = new CipherState();
			// buffer holds one block as four 16-bit chars, and charBuffer has room for two chars
			// per input word.
			final char[] buffer = new char[4];
			final char[] charBuffer = new char[intArray.length * 2];
			// When intTable is non-null, each entry goes through a cached helper; this converted
			// copy only supplies keyCount, which sizes the working schedule.
			int[] keys = intTable;
			Throwable failure;
			decode: {
				if (keys != null) {
					int keyCount = keys.length;
					int[] converted = new int[keyCount];
					int index = 0;
					while (index < keyCount) {
						int step = counter + 21;
						counter2 = step % 128;
						if (step % 2 == 0) {
							int key = keys[index];
							int value;
							try {
								Object[] args = {key};
								Map cache = MethodCache.methods;
								Object method = cache.get(2088758631);
								if (method == null) {
									Class type = (Class) MethodCache.loadClass(34 - View.MeasureSpec.getSize(0),
											(char) (ViewConfiguration.getWindowTouchSlop() >> 8),
											1194 - (android.os.Process.myTid() >> 22));
									byte start = (byte) 0;
									byte nameOffset = (byte) (start - 1);
									Object[] name = new Object[1];
									decodeMethodName(start, nameOffset, (byte) (nameOffset & 0x13), name);
									method = type.getMethod((String) name[0], int.class);
									cache.put(2088758631, method);
								}
								value = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable e) {
								failure = e;
								break decode;
							}
							converted[index] = value;
							index *= 1;
						} else {
							int key = keys[index];
							int value;
							try {
								Object[] args = {key};
								Map cache = MethodCache.methods;
								Object method = cache.get(2088758631);
								if (method == null) {
									Class type = (Class) MethodCache.loadClass(View.MeasureSpec.getSize(0) + 34,
											(char) View.MeasureSpec.makeMeasureSpec(0, 0),
											1194 - (android.os.Process.myTid() >> 22));
									byte start = (byte) 0;
									byte nameOffset = (byte) (start - 1);
									Object[] name = new Object[1];
									decodeMethodName(start, nameOffset, (byte) (nameOffset & 0x13), name);
									method = type.getMethod((String) name[0], int.class);
									cache.put(2088758631, method);
								}
								value = (Integer) ((Method) method).invoke(null, args);
							} catch (Throwable e) {
								failure = e;
								break decode;
							}
							converted[index] = value;
							index++;
						}
					}
					keys = converted;
				}
				// The working schedule takes keyCount entries from a second converted copy; the
				// lengths match because both copies come from intTable.
				int keyCount = keys.length;
				int[] buildIntArray = new int[keyCount];
				int[] copyOfIntTable = intTable;
				if (copyOfIntTable != null) {
					int step = counter + 49;
					counter2 = step % 128;
					int sourceCount = copyOfIntTable.length;
					int[] converted = new int[sourceCount];
					for (int index = 0; index < sourceCount; index++) {
						int key = copyOfIntTable[index];
						int value;
						try {
							Object[] args = {key};
							Map cache = MethodCache.methods;
							Object method = cache.get(2088758631);
							if (method == null) {
								int classSeed = 34 - (ViewConfiguration.getFadingEdgeLength() >> 16);
								float pointLength = PointF.length(0.0F, 0.0F);
								Class type = (Class) MethodCache.loadClass(classSeed,
										(char) (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
										1194 - View.resolveSize(0, 0));
								byte start = (byte) 0;
								byte nameOffset = (byte) (start - 1);
								Object[] name = new Object[1];
								decodeMethodName(start, nameOffset, (byte) (nameOffset & 0x13), name);
								method = type.getMethod((String) name[0], int.class);
								cache.put(2088758631, method);
							}
							value = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable e) {
							failure = e;
							break decode;
						}
						converted[index] = value;
					}
					copyOfIntTable = converted;
				}
				System.arraycopy(copyOfIntTable, 0, buildIntArray, 0, keyCount);
				cs.index = 0;
				// Each pass decodes one block of two words starting at cs.index and stops once
				// cs.index reaches the end of intArray. This method changes cs.index only through
				// the reflected call at the end of each block.
				blocks: while (true) {
					int index = cs.index;
					if (index >= intArray.length) {
						// The output length is currIndex, which must not exceed two chars per
						// input word.
						returnThis[0] = new String(charBuffer, 0, currIndex);
						return;
					}
					// Each block reads the word at cs.index and the one after it, so that second
					// word must exist.
					final int chunk = intArray[index];
					char leftHigh = buffer[0] = (char) (chunk >> 16);
					char leftLow = buffer[1] = (char) chunk;
					char rightHigh = buffer[2] = (char) (intArray[index + 1] >> 16);
					index++;
					char rightLow = buffer[3] = (char) intArray[index];
					// The halves are rebuilt from their 16-bit pieces: for the word 0x00010002,
					// leftHigh is 1 and leftLow is 2, so left = 65538.
					cs.left = (leftHigh << 16) + leftLow;
					cs.right = (rightHigh << 16) + rightLow;

					// reverseKeys runs before and after each block, and the rounds between the two
					// calls read buildIntArray in whatever order the first call leaves.
					CipherState.reverseKeys(buildIntArray);

					// Sixteen rounds: left is XORed with key i and mixed by roundFunction, then
					// passed to a cached helper. The helper's result becomes the new right, while
					// the old right moves to left.
					for (int i1 = 0; i1 < 16; i1++) {
						int mixed = CipherState.roundFunction(cs.left ^= buildIntArray[i1]);
						int next;
						try {
							Object[] args = {cs, mixed, cs, cs};
							Map cache = MethodCache.methods;
							Object method = cache.get(-525720768);
							if (method == null) {
								float maxVolume = AudioTrack.getMaxVolume();
								Class type = (Class) MethodCache.loadClass(
										(maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 50,
										(char) (9557 - TextUtils.indexOf("", "", 0)),
										(ViewConfiguration.getKeyRepeatTimeout() >> 16) + 3031);
								byte start = (byte) 0;
								byte nameOffset = (byte) (start - 1);
								Object[] name = new Object[1];
								decodeMethodName(start, nameOffset, (byte) (nameOffset & 0xf), name);
								method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
										Object.class);
								cache.put(-525720768, method);
							}
							next = (Integer) ((Method) method).invoke(null, args);
						} catch (Throwable e) {
							failure = e;
							// A failure inside a round leaves the block loop and the decode block
							// at once, and is rethrown below.
							break blocks;
						}
						cs.left = cs.right;
						cs.right = next;
					}

					// After the rounds the halves are swapped and XORed with schedule entries 16
					// and 17, then split back into four chars, high half first.
					int left = cs.left;
					int right = cs.right;
					int newRight = left ^ buildIntArray[16];
					cs.right = newRight;
					int newLeft = right ^ buildIntArray[17];
					cs.left = newLeft;
					buffer[0] = (char) (newLeft >>> 16);
					buffer[1] = (char) newLeft;
					buffer[2] = (char) (newRight >>> 16);
					buffer[3] = (char) newRight;

					CipherState.reverseKeys(buildIntArray);

					// The four chars are stored starting at twice cs.index: with cs.index 2 they
					// land in charBuffer[4] through charBuffer[7].
					int position = cs.index;
					charBuffer[position * 2] = buffer[0];
					charBuffer[position * 2 + 1] = buffer[1];
					charBuffer[position * 2 + 2] = buffer[2];
					charBuffer[position * 2 + 3] = buffer[3];
					try {
						Object[] args = {cs, cs};
						Map cache = MethodCache.methods;
						Object method = cache.get(-1688645334);
						if (method == null) {
							Class type = (Class) MethodCache.loadClass(
									(ViewConfiguration.getLongPressTimeout() >> 16) + 52,
									(char) (31654 - Color.alpha(0)),
									(ViewConfiguration.getDoubleTapTimeout() >> 16) + 2113);
							byte start = (byte) 0;
							byte nameOffset = (byte) (start - 1);
							Object[] name = new Object[1];
							decodeMethodName(start, nameOffset, (byte) (nameOffset & 0x12), name);
							method = type.getMethod((String) name[0], Object.class, Object.class);
							cache.put(-1688645334, method);
						}
						((Method) method).invoke(null, args);
					} catch (Throwable e) {
						failure = e;
						break;
					}
				}
			}
			// As in buildStringFromShorts, a wrapped cause is rethrown in place of the reflection
			// wrapper.
			Throwable cause = failure.getCause();
			if (cause != null) {
				throw cause;
			}
			throw failure;
		} catch (Throwable t) {
			throw stringFormat(t);
		}
	}

	// Decodes a reflected method name from the name table.
	private static void decodeMethodName(byte start, int offset, byte seed, Object[] out) {
		// The length is 1 - 2 * start. Every caller passes start 0, so the name is one byte long,
		// and the loop returns after its first write without reading nameTable.
		int length = 1 - start * 2;
		int value = seed + 102;
		byte[] table = nameTable;
		int position = offset + 4;
		byte[] chars = new byte[length];
		int index = -1;
		int last = length - 1;
		// When nameTable is null, the first byte is derived from position as well as seed.
		if (table == null) {
			value = position + -value;
		}
		while (true) {
			index++;
			chars[index] = (byte) value;
			if (index == last) {
				// String(byte[], int) with a high byte of 0 maps each byte to a char from 0 to
				// 255.
				out[0] = new String(chars, 0);
				return;
			}
			position++;
			// For longer names, each next byte is the previous one minus the next table entry.
			value += -table[position];
		}
	}

	/**
	 * Runs first in the static initializer, so the table is set before any reflected helper name
	 * is decoded.
	 */
	static void initNameTable() {
		nameTable = new byte[]{};
		nameTableTag = 27;
	}

	/**
	 * The unchecked cast lets any Throwable, checked or not, escape as T, which the call sites
	 * infer as unchecked. The method never returns normally; callers write throw stringFormat(t)
	 * only to satisfy flow analysis.
	 */
	private static <T extends Throwable> RuntimeException stringFormat(Throwable t)
			throws T {
		throw (T) t;
	}
}
