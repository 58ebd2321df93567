/*
 * Defines a text-writable value type and KeyTagPair, which checks a hex key and an optional hex
 * tag. The key is converted to bytes through ContextMenuCodec, which must give back the same digit
 * string. The bytes are then checked by a validator taken from a key container. A failed check
 * logs a decoded prefix plus the value through EventLog, then throws SdkException 4004. The
 * companion rebuilds strings from the static tables, and it resolves its per-character transforms
 * by reflection once, caching them in ReflectCache.methods under fixed integer keys.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** A value that can be written out as text; [EncodedByteString] and [EncodedSequence] are ones. */
interface EncodedValue {
	fun asString(): String
}

/** A key and an optional tag, both hex, that [isValid] checks against the SDK's key containers. */
data class KeyTagPair(
	val key: String,
	val tag: String?
) {
	companion object {
		/**
		 * Shared static tables that decode and decodeChunk read. Both start empty.
		 */
		private var charTable: CharArray? = CharArray(0)
		private var tableBytes: ByteArray? = ByteArray(0)

		// Restores a string from charTable: a per-char transform chosen by the selector bytes,
		// then rotation, optional reversal and a shift.
		private fun decode(reverse: Boolean, data: IntArray, selector: String?, out: Array<Any?>) {
			val mask = selector?.toByteArray(charset(""))
			val cursor = IndexHolder()
			// data holds four ints in order: start offset, length, shift and rotation.
			val start = data[0]
			val length = data[1]
			val shift = data[2]
			val rotation = data[3]
			var table = charTable
			// Every table char is first passed through a one-argument method found by reflection.
			if (table != null) {
				val mapped = CharArray(table.size)
				for (index in table.indices) {
					mapped[index] = try {
						val cache = ReflectCache.methods
						// The method is resolved on first use and cached, so later calls skip the
						// class lookup.
						var method = cache[436394827]
						if (method == null) {
							val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
							val owner = ReflectCache.loadClass(
								(ViewConfiguration.getMaximumFlingVelocity() shr 16) + 51,
								(15254 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
								425 - elapsedRealtimeNanos.compareTo(0L)
							) as Class<*>
							val seed: Byte = 0
							val name = arrayOfNulls<Any>(1)
							decodeChunk(seed, seed.toInt() or 0x13, seed.toShort(), name)
							method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
							cache.put(436394827, method)
						}
						(method as Method).invoke(null, table[index].code) as Char
					} catch (e: Throwable) {
						// Rethrows the cause so that callers see the invoked method's own
						// exception rather than the reflection wrapper.
						throw e.cause ?: e
					}
				}
				table = mapped
			}
			var chars = CharArray(length)
			// Requires start + length to be no greater than the table size.
			System.arraycopy(table, start, chars, 0, length)
			if (mask != null) {
				val result = CharArray(length)
				cursor.index = 0
				var previous = '\u0000'
				while (cursor.index < length) {
					val position = cursor.index
					val current = chars[position]
					// A mask byte of 1 selects one two-argument transform, and any other value
					// selects the other. Both get the current char and the previous output char,
					// so each result depends on the one before it.
					if (mask[position].toInt() == 1) {
						result[position] = try {
							val cache = ReflectCache.methods
							var method = cache[927710185]
							if (method == null) {
								val elapsedRealtime = SystemClock.elapsedRealtime()
								val owner = ReflectCache.loadClass(
									34 - ((Process.getThreadPriority(0) + 20) shr 6),
									(ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
									1195 - elapsedRealtime.compareTo(0L)
								) as Class<*>
								val seed: Byte = 0
								val name = arrayOfNulls<Any>(1)
								decodeChunk(seed, seed.toInt() or 0x12, seed.toShort(), name)
								method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
								cache.put(927710185, method)
							}
							(method as Method).invoke(null, current.code, previous.code) as Char
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
					} else {
						result[position] = try {
							val cache = ReflectCache.methods
							var method = cache[2014389375]
							if (method == null) {
								val elapsedCpuTime = Process.getElapsedCpuTime()
								val owner = ReflectCache.loadClass(
									Color.argb(0, 0, 0, 0) + 69,
									((ViewConfiguration.getDoubleTapTimeout() shr 16) + 32226).toChar(),
									935 - elapsedCpuTime.compareTo(0L)
								) as Class<*>
								val seed: Byte = 0
								val name = arrayOfNulls<Any>(1)
								decodeChunk(seed, seed.toInt(), seed.toShort(), name)
								method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
								cache.put(2014389375, method)
							}
							(method as Method).invoke(null, current.code, previous.code) as Char
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
					}
					// The chaining value is the transformed char, not the input char.
					previous = result[cursor.index]
					try {
						val cache = ReflectCache.methods
						var method = cache[625315228]
						if (method == null) {
							method = (ReflectCache.loadClass(
								51 - Color.argb(0, 0, 0, 0),
								(KeyEvent.getMaxKeyCode() shr 16).toChar(),
								41 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
							) as Class<*>).getMethod("", Any::class.java, Any::class.java)
							cache.put(625315228, method)
						}
						// Moves the cursor on to the next position
						(method as Method).invoke(null, cursor, cursor)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
				}
				chars = result
			}
			// Rotates left. With "abcde" and rotation 2, split is 3, so copy[0..1] lands at 3..4
			// and copy[2..4] at 0..2, which gives "cdeab".
			if (rotation > 0) {
				val copy = CharArray(length)
				System.arraycopy(chars, 0, copy, 0, length)
				val split = length - rotation
				System.arraycopy(copy, 0, chars, split, rotation)
				System.arraycopy(copy, rotation, chars, 0, split)
			}
			// Reversal is applied after rotation, so the order of these steps matters.
			if (reverse) {
				val reversed = CharArray(length)
				cursor.index = 0
				while (cursor.index < length) {
					reversed[cursor.index] = chars[length - cursor.index - 1]
					cursor.index++
				}
				chars = reversed
			}
			if (shift > 0) {
				cursor.index = 0
				while (cursor.index < length) {
					// Each char code is lowered by shift. With shift 3, 'd' becomes 'a'.
					chars[cursor.index] = (chars[cursor.index].code - shift).toChar()
					cursor.index++
				}
			}
			out[0] = String(chars)
		}

		// Rebuilds a member name from tableBytes as a running sum of byte deltas.
		private fun decodeChunk(seed: Byte, shift: Int, length: Short, out: Array<Any?>) {
			// The first byte is 122 - 3 * shift, and each later byte adds the next table byte to
			// the running value.
			var value = 122 - shift * 3
			var position = 3 - seed * 4
			// With length 0, size is 1, so only the first byte is written and the loop returns
			// before reading tableBytes.
			val size = length * 3 + 1
			val source = tableBytes
			val bytes = ByteArray(size)
			if (source == null) {
				value = position + size
			}
			var index = 0
			while (true) {
				// With seed 0, position starts at 3 and is incremented before each read, so the
				// first delta comes from tableBytes[4].
				position++
				val next = index + 1
				bytes[index] = value.toByte()
				if (next == size) {
					// Each byte becomes one char with a zero high byte
					out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
					return
				}
				index = next
				value += source!![position]
			}
		}

		@JvmStatic
		fun equalsImpl(values: Array<Any?>, selector: Int, check: Int, hash: Int): Any {
			val obj = values[0] as KeyTagPair
			val obj2 = values[1]
			// Identity short-circuits the comparison.
			if (obj === obj2) {
				return true
			}
			if (obj2 !is KeyTagPair) {
				return false
			}
			// Compares the key and tag by value. Two null tags count as equal, which matches
			// hashCode.
			return obj.key == obj2.key && obj.tag == obj2.tag
		}
	}

	fun isValid(): Boolean {
		val keyBytes = ContextMenuCodec.dispatch(arrayOf<Any?>(key), 2136862516, -2136862513, System.currentTimeMillis().toInt()) as ByteArray
		// A key of even length ending in 'F' loses that 'F' before comparison. For example,
		// "12345F" is compared as "12345".
		val trimmedKey = if (key.length % 2 == 0 && key.last() == 'F') {
			key.substring(0, key.length - 1)
		} else {
			key
		}
		// Rejects the key unless its bytes convert back to the same digit string.
		if (trimmedKey != ContextMenuCodec.toDigitString(keyBytes, true)) {
			EventLog.dispatch(arrayOf<Any?>(decodeString(true) + key), 222530559, -222530559, System.currentTimeMillis().toInt())
			throw SdkException(4004, key)
		}
		val container = SdkEnvironment.keyContainer(arrayOf(), -379289945, 379290005, System.currentTimeMillis().toInt()) as ScrollContainer
		val verifier = ScrollContainer.dispatch(arrayOf<Any?>(container), 1802023159, -1802023155, System.identityHashCode(container)) as BaseValidator
		// The tag is checked only after the key passes. A null tag means the key alone decides.
		if (verifier.isValid(keyBytes)) {
			val tagVal = tag ?: return true
			val tagContainer = SdkEnvironment.keyContainer(arrayOf(), 1915925688, -1915925343, System.currentTimeMillis().toInt()) as ScrollContainer
			val tagVerifier = ScrollContainer.dispatch(arrayOf<Any?>(tagContainer), 1802023159, -1802023155, System.identityHashCode(tagContainer)) as BaseValidator
			if (tagVerifier.isValid(ContextMenuCodec.hexToBytes(tagVal))) {
				return true
			}
			// A tag failure reports the tag itself, while the other failure paths report the key.
			EventLog.dispatch(arrayOf<Any?>(decodeString(true) + tag), 222530559, -222530559, System.currentTimeMillis().toInt())
			throw SdkException(4004, tag)
		}
		EventLog.dispatch(arrayOf<Any?>(decodeString(true) + key), 222530559, -222530559, System.currentTimeMillis().toInt())
		throw SdkException(4004, key)
	}

	/**
	 * Wraps decode with a one-slot output array and interns the result.
	 */
	private fun decodeString(reverse: Boolean): String {
		val out = arrayOfNulls<Any>(1)
		decode(reverse, intArrayOf(), "", out)
		return (out[0] as String).intern()
	}

	override fun equals(other: Any?): Boolean = equalsImpl(arrayOf<Any?>(this, other), -1995717639, 1995717639, System.identityHashCode(this)) as Boolean

	/**
	 * Multiplying by 31 mixes key and tag. A null tag contributes 0.
	 */
	override fun hashCode(): Int = 31 * key.hashCode() + (tag?.hashCode() ?: 0)

	/**
	 * The text comes only from the decoded tables and never includes the key or tag.
	 */
	override fun toString(): String = decodeString(false)
}
