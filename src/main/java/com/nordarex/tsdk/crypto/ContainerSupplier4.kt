/*
 * Builds a ScrollContainer from three strings decoded at run time plus a set, a TransactionFailed
 * and a pattern taken from other objects. The init block fills the tables and seeds, and invoke
 * hands off to createContainer, which calls decodeString three times. decodeString gets the string
 * length and the first character from helper methods found by reflection and cached in
 * ReflectionCache.methods under fixed keys. The names of those helpers come from decodeKey. The
 * counters slotA, slotB, cursorA and cursorB are mutable fields shared by every call, updated
 * modulo 128 and never locked.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements the no-argument function type, so the object itself can be passed wherever a () ->
 * ScrollContainer factory is expected.
 */
internal object ContainerSupplier4 : (() -> ScrollContainer) {
	/**
	 * Every table element and seed is XORed with this constant at the point of use, so the stored
	 * seeds are never used directly.
	 */
	private const val XOR_KEY = -0x0f5bba5cfbb5f587L

	private var encodedData: ByteArray? = null
	private var keySeed = 0
	private var encodedBytes: ByteArray? = null
	private var encodedShorts: ShortArray? = null
	private var seedA = 0
	private var seedB = 0
	private var seedC = 0
	private var slotA = 0
	private var slotB = 0
	private var cursorA = 0
	private var cursorB = 0

	/**
	 * initEncodedData and initFields both run here, before any decode, because decodeString and
	 * decodeKey read the fields they set.
	 */
	init {
		initEncodedData()
		slotA = 0
		slotB = 1
		cursorA = 0
		cursorB = 1
		initFields()
		val nxt = cursorB + 77
		// With cursorB at 1, cursorA becomes (1 + 77) % 128 = 78.
		cursorA = nxt % 128
	}

	// Decodes one string; the helper methods it needs are resolved by reflection and cached.
	@Throws(Throwable::class)
	private fun decodeString(mask: Byte, lengthKey: Int, helperArg: Int, start: Int, delta: Short, out: Array<Any?>) {
		// Carries index, pos, prev and current between the decoding loop below and the reflected
		// helper.
		val state = DecodeState()
		val buf = StringBuilder()
		val seed = seedA
		// The cached helper takes (lengthKey, seedA) and returns the length. A result of -1 means
		// the length must be read from the tables instead.
		var length = try {
			var method = ReflectionCache.methods[1450409688]
			if (method == null) {
				val cls = ReflectionCache.loadClass(67 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
					(38944 - Color.blue(0)).toChar(), 828 - ExpandableListView.getPackedPositionChild(0L)) as Class<*>
				val first: Byte = 0
				val second: Byte = first
				val nameOut = arrayOfNulls<Any>(1)
				decodeKey(first.toShort(), second.toShort(), second.toInt(), nameOut)
				method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
				ReflectionCache.methods[1450409688] = method
			}
			(method as Method).invoke(null, lengthKey, seed) as Int
		} catch (t: Throwable) {
			// Method.invoke wraps a helper's exception in InvocationTargetException, so rethrowing
			// the cause surfaces the helper's own exception.
			throw t.cause ?: t
		}
		val encoded = length == -1
		if (encoded) {
			var bytes = encodedBytes
			if (bytes != null) {
				val decoded = ByteArray(bytes.size)
				// Each byte is passed through a one-int reflected helper. The decoded copy lives
				// only in the local variable, and encodedBytes is left unchanged.
				for (i in bytes.indices) {
					val raw = bytes[i]
					val value = try {
						var method = ReflectionCache.methods[41066018]
						if (method == null) {
							val cls = ReflectionCache.loadClass(27 - View.resolveSizeAndState(0, 0, 0),
								(Color.blue(0) + 52538).toChar(), (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2165) as Class<*>
							val first: Byte = 0
							val second = (first + 1).toByte()
							val nameOut = arrayOfNulls<Any>(1)
							decodeKey(first.toShort(), second.toShort(), (second - 1).toByte().toInt(), nameOut)
							method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
							ReflectionCache.methods[41066018] = method
						}
						(method as Method).invoke(null, raw.toInt()) as Byte
					} catch (t: Throwable) {
						throw t.cause ?: t
					}
					decoded[i] = value
				}
				bytes = decoded
			}
			if (bytes != null) {
				val source = encodedBytes
				val index = try {
					var method = ReflectionCache.methods[1450409688]
					if (method == null) {
						val cls = ReflectionCache.loadClass(68 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
							(38944 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
							ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 829) as Class<*>
						val first: Byte = 0
						val second: Byte = first
						val nameOut = arrayOfNulls<Any>(1)
						decodeKey(first.toShort(), second.toShort(), second.toInt(), nameOut)
						method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
						ReflectionCache.methods[1450409688] = method
					}
					(method as Method).invoke(null, start, seedC) as Int
				} catch (t: Throwable) {
					throw t.cause ?: t
				}
				// The length is the byte at index XOR XOR_KEY plus the XORed seedA, truncated to a
				// byte, so it lies between -128 and 127.
				length = ((source!![index].toLong() xor XOR_KEY).toInt().toByte()
						+ (seedA.toLong() xor XOR_KEY).toInt()).toByte().toInt()
			} else {
				// Without a byte table, the short table is read at start plus the XORed seedC, and
				// the sum is truncated to a short.
				length = ((encodedShorts!![start + (seedC.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort()
						+ (seedA.toLong() xor XOR_KEY).toInt()).toShort().toInt()
			}
		}
		// A length of zero or less skips decoding, and out[0] receives an empty string.
		if (length > 0) {
			val counter = slotA
			slotB = (counter + 15) % 128
			// The string is read backwards: the index starts near the end of its slice and is
			// decremented once per character. It is shifted by one more when the length came from
			// a table.
			val index = start + length - 2 + (seedC.toLong() xor XOR_KEY).toInt()
			val adjust: Int
			if (encoded) {
				slotB = (counter + 73) % 128
				adjust = 1
			} else {
				adjust = 0
			}
			state.index = index + adjust
			val helperSeed = seedB
			// The helper writes the first character into state.current. It returns the
			// StringBuilder it was given, which is then appended to.
			val helperResult = try {
				var method = ReflectionCache.methods[1865008631]
				if (method == null) {
					val cls = ReflectionCache.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 41,
						(KeyEvent.getMaxKeyCode() shr 16).toChar(), TextUtils.indexOf("", "") + 182) as Class<*>
					method = cls.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
					ReflectionCache.methods[1865008631] = method
				}
				(method as Method).invoke(null, state, helperArg, helperSeed, buf)
			} catch (t: Throwable) {
				throw t.cause ?: t
			}
			(helperResult as StringBuilder).append(state.current)
			// Each later character is the previous one plus a decoded step, so the characters form
			// a chain of differences from the first.
			state.prev = state.current
			var bytes = encodedBytes
			if (bytes != null) {
				val transformed = ByteArray(bytes.size)
				var i = 0
				while (i < bytes.size) {
					val step = slotB + 83
					slotA = step % 128
					if (step % 2 != 0) {
						transformed[i] = (bytes[i] * -1106683041972352391L).toInt().toByte()
						i = i shl 0
						continue
					}
					transformed[i] = (bytes[i].toLong() xor XOR_KEY).toInt().toByte()
					i++
				}
				bytes = transformed
			}
			// This flag depends only on whether encodedBytes is non-null; it selects the byte
			// table or the short table for the loop.
			val useBytes = bytes != null
			state.pos = 1
			// pos starts at 1 because the first character is already appended, so the loop adds
			// length - 1 more.
			while (state.pos < length) {
				var mixed = (slotA + 13) % 128
				slotB = mixed
				if (useBytes) {
					mixed += 9
					slotA = mixed % 128
					val value = (encodedBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
					// The step is truncated to a byte before the XOR with mask. For example, prev
					// 'A' (65) with value + delta = 3 and mask 0 gives 'D' (68).
					state.current = (state.prev.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
				} else {
					val value = (encodedShorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
					state.current = (state.prev.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
				}
				buf.append(state.current)
				state.prev = state.current
				state.pos++
			}
		}
		// out is a single-slot array that serves as the return channel.
		out[0] = buf.toString()
	}

	/**
	 * The container is returned only when cursorB + 71 is even. From cursorA = 78: step = 117,
	 * cursorB = 117, next = 188, which is even, so it returns and cursorA becomes 60.
	 */
	override fun invoke(): ScrollContainer {
		val step = cursorA + 39
		cursorB = step % 128
		val container: ScrollContainer
		if (step % 2 == 0) {
			container = createContainer()
			78 / 0
		} else {
			container = createContainer()
		}
		val next = cursorB + 71
		cursorA = next % 128
		if (next % 2 == 0) {
			return container
		}
		throw NullPointerException()
	}

	/**
	 * Most arguments are fixed values computed through Android calls. For example, Color.blue(0)
	 * is 0 and elapsedRealtimeNanos().compareTo(0L) is 1 on a running device, which makes firstKey
	 * -102.
	 */
	fun createContainer(): ScrollContainer {
		val firstMask = View.getDefaultSize(0, 0).toByte()
		val firstKey = SystemClock.elapsedRealtimeNanos().compareTo(0L) - 103
		val firstArg = Color.alpha(0) + 770837037
		val firstStart = -421146476 - (ViewConfiguration.getPressedStateDuration() shr 16)
		val firstDelta = (ViewConfiguration.getEdgeSlop() shr 16).toShort()
		val firstOut = arrayOfNulls<Any>(1)
		decodeString(firstMask, firstKey, firstArg, firstStart, firstDelta, firstOut)
		// intern returns the canonical pooled instance of each decoded string.
		val first = (firstOut[0] as String).intern()

		val secondMask = ExpandableListView.getPackedPositionType(0L).toByte()
		val secondKey = TextUtils.indexOf("", "", 0) - 102
		val secondArg = 770837053 - (ViewConfiguration.getLongPressTimeout() shr 16)
		val secondStart = Drawable.resolveOpacity(0, 0) - 421146472
		val secondDelta = Color.blue(0).toShort()
		val secondOut = arrayOfNulls<Any>(1)
		decodeString(secondMask, secondKey, secondArg, secondStart, secondDelta, secondOut)
		val second = (secondOut[0] as String).intern()

		// The unchecked cast to Set<*> throws ClassCastException if setMask returns anything else.
		val set = ApplyConfig.setMask(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
		val failed = TransactionFailed(KeyTable2.Shorts, 1, 1)
		val pattern = Defaults.pattern

		val thirdMask = Color.blue(0).toByte()
		val thirdKey = -102 - KeyEvent.getDeadChar(0, 0)
		val thirdArg = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 770837053
		val thirdStart = -421146406 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
		val thirdDelta = Color.blue(0).toShort()
		val thirdOut = arrayOfNulls<Any>(1)
		decodeString(thirdMask, thirdKey, thirdArg, thirdStart, thirdDelta, thirdOut)
		val third = (thirdOut[0] as String).intern()

		// The argument order has to match the ScrollContainer constructor; the two decoded strings
		// come first and the third comes last.
		val container = ScrollContainer(first, second, set, failed, pattern, third)
		// invoke overwrites this value with its own update right after the call.
		cursorA = (cursorB + 95) % 128
		return container
	}

	private fun initFields() {
		seedC = 491791637
		seedA = 71961116
		seedB = -699925387
		// An empty but non-null array makes decodeString always take its byte-table branches.
		encodedBytes = byteArrayOf()
	}

	// Builds a reflective method name from encodedData.
	@Throws(Throwable::class)
	private fun decodeKey(first: Short, second: Short, count: Int, out: Array<Any?>) {
		// Produces count * 4 + 1 bytes. The first byte is second * 3 + 102, and each later byte
		// subtracts the next source byte. Every caller passes zeros, so size is 1 and the loop
		// returns before source is read.
		var pos = 4 - first * 3
		val source = encodedData
		var value = second * 3 + 102
		val size = count * 4 + 1
		val result = ByteArray(size)
		val last = size - 1
		// A null source moves the read position by one and lowers the start value by last, once
		// before the loop.
		if (source == null) {
			pos++
			value += -last
		}
		var i = 0
		while (true) {
			result[i] = value.toByte()
			if (i == last) {
				// ISO_8859_1 maps each byte to exactly one char in the range 0 to 255.
				out[0] = String(result, Charsets.ISO_8859_1)
				return
			}
			i++
			val step = source!![pos]
			pos++
			value += -step
		}
	}

	private fun initEncodedData() {
		encodedData = byteArrayOf()
		keySeed = 132
	}
}
