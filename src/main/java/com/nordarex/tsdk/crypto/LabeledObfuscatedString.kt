/*
 * Holds an encoded value and a label and checks the value's length, reporting the length when it
 * is not ten. isValid goes through the companion's dispatch to checkLength, which, on a wrong
 * length, builds a message with decode and passes it to Reporter. decode looks up helper methods
 * by reflection, caches them in ReflectionCache, maps character pairs through a table and then
 * applies an XOR pass. The StringKeys counters are shared by every instance and stepped modulo 128
 * by most methods, and their parity picks branches, so the order of calls decides which path runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * label takes part in equals and hashCode together with the encoded value, which is stored in
 * encodedValue.
 */
class LabeledObfuscatedString(encoded: String, @JvmField var label: String) : ValidatedInput() {

	/**
	 * A single object shared across all instances, so every counter change made by one instance is
	 * seen by the next call on any other.
	 */
	private object StringKeys {
		@JvmField
		var keyBytes: ByteArray? = ByteArray(0)
		@JvmField
		var keyMask: Int = 57
		@JvmField
		var decodeCounter: Int = 0
		@JvmField
		var decodeCounterNext: Int = 1
		@JvmField
		var callCounter: Int = 0
		@JvmField
		var callCounterNext: Int = 1
		@JvmField
		var encodedWidth: Char = '\u59cf'
		@JvmField
		var encodedTable: CharArray? = CharArray(0)
	}

	private val encodedValue: String = encoded

	private val decoderMode: DecoderKind = DecoderKind.DEFAULT

	/**
	 * Returns the value only when callCounterNext + 43 is even, for example 1 + 43 = 44. The
	 * second store overwrites the first, so callCounter ends as (callCounterNext + 43) % 128.
	 */
	val encoded: String
		get() {
			val counterNext = StringKeys.callCounterNext
			val first = counterNext + 71
			StringKeys.callCounter = first % 128
			val value = encodedValue
			val second = counterNext + 43
			StringKeys.callCounter = second % 128
			if (second % 2 == 0) {
				return value
			}
			throw NullPointerException()
		}

	/**
	 * With callCounter 0 the step is 25, which is odd, so decoderMode (always DEFAULT) is returned
	 * and callCounterNext becomes 25.
	 */
	override fun getDecoder(): DecoderKind {
		val step = StringKeys.callCounter + 25
		StringKeys.callCounterNext = step % 128
		if (step % 2 != 0) {
			return decoderMode
		}
		throw NullPointerException()
	}

	/**
	 * The parity of callCounter + 83 picks between two ways of deriving decode's offset byte and
	 * output length from ExpandableListView packed-position results. The empty string is passed as
	 * the encoded input.
	 */
	override fun toString(): String {
		val step = StringKeys.callCounter + 83
		StringKeys.callCounterNext = step % 128
		return if (step % 2 == 0) {
			val pgp = ExpandableListView.getPackedPositionForGroup(0)
			val v1 = (71 % (if (pgp < 1L) -1 else if (pgp == 1L) 0 else 1)).toByte()
			val v2 = 4 / (ExpandableListView.getPackedPositionGroup(1L))
			val r: Any? = decode(v1, "", v2)
			(r as String).intern()
		} else {
			val pgp = ExpandableListView.getPackedPositionForGroup(0)
			val v1 = ((if (pgp < 0L) -1 else if (pgp == 0L) 0 else 1) + 111).toByte()
			val v2 = 4 - (ExpandableListView.getPackedPositionGroup(0L))
			val r: Any? = decode(v1, "", v2)
			(r as String).intern()
		}
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is LabeledObfuscatedString) return false
		// Fields are compared in order, value first, and counters are stepped only on a mismatch,
		// so equal objects leave the shared state unchanged.
		if (encodedValue != other.encodedValue) {
			val step = StringKeys.callCounterNext + 59
			StringKeys.callCounter = step % 128
			return false
		}
		if (label != other.label) {
			val step = StringKeys.callCounter + 13
			StringKeys.callCounterNext = step % 128
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		val step = StringKeys.callCounterNext + 73
		StringKeys.callCounter = step % 128
		// Combines the same two fields that equals compares, so equal objects hash alike; for
		// example, hashes 1 and 2 give 1 * 31 + 2 = 33.
		val hash = encodedValue.hashCode() * 31 + label.hashCode()
		val next = StringKeys.callCounterNext + 75
		StringKeys.callCounter = next % 128
		return hash
	}

	override fun isValid(): Boolean {
		// Puts this into args[0]; dispatch reads only that slot and ignores the three int
		// arguments.
		return dispatch(arrayOf<Any?>(this), 1418108735, -1418108735, System.identityHashCode(this)) as Boolean
	}

	// A value is valid only with exactly ten characters; otherwise the length is reported.
	private fun checkLength(): Any {
		val valid = encodedValue.length == 10
		// Both branches build the same message shape, a decoded prefix followed by the length, and
		// differ only in how decode's offset and length are derived.
		if (!valid) {
			val step = StringKeys.callCounterNext + 109
			StringKeys.callCounter = step % 128
			if (step % 2 != 0) {
				val reporter = Reporter
				val v1 = (107 / KeyEvent.getDeadChar(0, 0)).toByte()
				val cpuTime = android.os.Process.getElapsedCpuTime()
				val v2 = 24 % (if (cpuTime < 1L) -1 else if (cpuTime == 1L) 0 else 1)
				val r: Any? = decode(v1, "", v2)
				// The length is read through the encoded getter, which also steps callCounter
				// before the report is sent.
				val detail = (r as String).intern() + encoded.length
				Reporter.report(arrayOf<Any?>(detail), 222530559, -222530559, System.currentTimeMillis().toInt())
			} else {
				val reporter = Reporter
				val v1 = (123 - KeyEvent.getDeadChar(0, 0)).toByte()
				val cpuTime = android.os.Process.getElapsedCpuTime()
				val v2 = 79 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
				val r: Any? = decode(v1, "", v2)
				val detail = (r as String).intern() + encoded.length
				Reporter.report(arrayOf<Any?>(detail), 222530559, -222530559, System.currentTimeMillis().toInt())
			}
		}
		// The result returned is the length check alone; reporting does not change it.
		val exit = StringKeys.callCounterNext + 107
		StringKeys.callCounter = exit % 128
		if (exit % 2 == 0) {
			return valid
		}
		val unused = 57 / 0
		return valid
	}

	// Decodes an obfuscated string with a digraph substitution table followed by an XOR pass.
	private fun decode(offset: Byte, encoded: String?, seed: Int): Any? {
		val entry = StringKeys.decodeCounterNext + 125
		var counter = entry % 128
		StringKeys.decodeCounter = counter
		if (entry % 2 != 0) throw NullPointerException()
		// The input is copied to a char array. The pair loop reads chars[pos] and chars[pos + 1],
		// so the input needs at least seed characters.
		val chars: CharArray? = if (encoded != null) {
			counter += 93
			StringKeys.decodeCounterNext = counter % 128
			encoded.toCharArray()
		} else {
			null
		}
		// The reflective helpers receive this object and their effects are read back from it
		// afterwards, so it carries the pair index, the two characters and their row and column
		// fields.
		val mappings = CipherState()
		var table = StringKeys.encodedTable

		// Each table character is mapped through the reflective char method. Only the local table
		// reference is replaced, and StringKeys.encodedTable keeps its contents.
		if (table != null) {
			val next = StringKeys.decodeCounterNext + 3
			StringKeys.decodeCounter = next % 128
			val size = table.size
			val converted = CharArray(size)
			for (i in 0..<size) {
				val c = table[i]
				converted[i] = try {
					val args = arrayOf<Any?>(c.code)
					val methods = ReflectionCache.methods
					// The class and method are resolved only on the first miss for this key; later
					// calls reuse the cached Method.
					var method = methods[-2089971396]
					if (method == null) {
						val type = ReflectionCache.loadClass(37 - TextUtils.indexOf("", '0', 0, 0),
								(58892 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
								2037 - (KeyEvent.getMaxKeyCode() shr 16)) as Class<*>
						val nameBase = StringKeys.keyBytes!![0]
						val nameStart = (nameBase - 2).toByte()
						method = type.getMethod(decodeMethodName(nameBase.toShort(), nameStart, nameStart),
								Int::class.javaPrimitiveType)
						methods.put(-2089971396, method)
					}
					(method as Method).invoke(null, *args) as Char
				} catch (error: Throwable) {
					// A reflective call wraps the helper's exception, so its cause is rethrown and
					// callers see the helper's own exception.
					throw error.cause ?: error
				}
			}
			table = converted
		}

		val seedChar = StringKeys.encodedWidth
		val s = try {
			val args = arrayOf<Any?>(seedChar.code)
			val methods = ReflectionCache.methods
			// Uses the same cache key as the table conversion, so whichever path fills it first
			// supplies the Method for both.
			var method = methods[-2089971396]
			if (method == null) {
				val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
				val type = ReflectionCache.loadClass((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 38,
						(Color.red(0) + 58892).toChar(), Color.blue(0) + 2037) as Class<*>
				val nameBase = StringKeys.keyBytes!![0]
				val nameStart = (nameBase - 2).toByte()
				method = type.getMethod(decodeMethodName(nameBase.toShort(), nameStart, nameStart),
						Int::class.javaPrimitiveType)
				methods.put(-2089971396, method)
			}
			((method as Method).invoke(null, *args) as Char).code
		} catch (error: Throwable) {
			throw error.cause ?: error
		}
		val decoded = CharArray(seed)
		val remaining: Int
		// An odd length leaves one character without a partner, which is only shifted by offset.
		// With seed 5, decoded[4] = chars[4] - offset, and pairs start at 0 and 2.
		if (seed % 2 != 0) {
			remaining = seed - 1
			decoded[remaining] = (chars!![remaining].code - offset).toChar()
		} else {
			remaining = seed
		}
		if (remaining > 1) {
			mappings.index = 0
			val start = StringKeys.decodeCounter + 13
			StringKeys.decodeCounterNext = start % 128
			while (true) {
				var pos = mappings.index
				if (pos >= remaining) {
					break
				}
				val firstChar = chars!![pos]
				mappings.firstChar = firstChar
				val secondChar = chars[pos + 1]
				mappings.secondChar = secondChar
				// A pair of identical characters skips the table and has each character shifted by
				// offset.
				if (firstChar == secondChar) {
					val same = StringKeys.decodeCounter + 43
					StringKeys.decodeCounterNext = same % 128
					decoded[pos] = (firstChar.code - offset).toChar()
					pos++
					decoded[pos] = (secondChar.code - offset).toChar()
				} else {
					val r = try {
						val args = arrayOf<Any?>(mappings, mappings, s, mappings, mappings, s, mappings, mappings, s,
								mappings, mappings, s, mappings)
						val methods = ReflectionCache.methods
						var method = methods[-2029485309]
						if (method == null) {
							val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
							val type = ReflectionCache.loadClass((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 48,
									(ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
									2776 - AndroidCharacter.getMirror('0').code) as Class<*>
							val nameBase = (StringKeys.keyMask and 7).toByte()
							val nameStart = (nameBase - 1).toByte()
							val intType = Int::class.javaPrimitiveType
							val objectType = Any::class.java
							method = type.getMethod(decodeMethodName(nameBase.toShort(), nameStart, nameStart),
									objectType, objectType, intType, objectType, objectType, intType, objectType,
									objectType, intType, objectType, objectType, intType, objectType)
							methods.put(-2029485309, method)
						}
						(method as Method).invoke(null, *args) as Int
					} catch (error: Throwable) {
						throw error.cause ?: error
					}
					val secondColumn = mappings.secondColumn
					// When the helper's result equals secondColumn, the outputs are table[r2] and
					// the cell at secondRow * s + secondColumn.
					if (r == secondColumn) {
						val r2 = try {
							val args = arrayOf<Any?>(mappings, mappings, s, s, mappings, mappings, s, s, mappings, s,
									mappings)
							val methods = ReflectionCache.methods
							var method = methods[1124461150]
							if (method == null) {
								val classId = 53 - TextUtils.indexOf("", "")
								val uptimeMillis = SystemClock.uptimeMillis()
								val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
								val type = ReflectionCache.loadClass(classId,
										((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar(),
										1052 - (if (packedPositionForChild < 0L) -1
										else if (packedPositionForChild == 0L) 0 else 1)) as Class<*>
								val nameBase: Byte = 0
								val intType = Int::class.javaPrimitiveType
								val objectType = Any::class.java
								method = type.getMethod(decodeMethodName(nameBase.toShort(), nameBase, nameBase),
										objectType, objectType, intType, intType, objectType, objectType, intType,
										intType, objectType, intType, objectType)
								methods.put(1124461150, method)
							}
							(method as Method).invoke(null, *args) as Int
						} catch (error: Throwable) {
							throw error.cause ?: error
						}
						val r3 = mappings.secondRow * s + mappings.secondColumn
						val at = mappings.index
						decoded[at] = table!![r2]
						decoded[at + 1] = table[r3]
					} else {
						val firstRow = mappings.firstRow
						val secondRow = mappings.secondRow
						// In a shared row, both columns move one place left and wrap around; with
						// s = 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
						if (firstRow == secondRow) {
							val shift = StringKeys.decodeCounter + 93
							StringKeys.decodeCounterNext = shift % 128
							val shiftedFirst = (mappings.firstColumn + s - 1) % s
							mappings.firstColumn = shiftedFirst
							val shiftedSecond = (secondColumn + s - 1) % s
							mappings.secondColumn = shiftedSecond
							val at = mappings.index
							decoded[at] = table!![firstRow * s + shiftedFirst]
							decoded[at + 1] = table[secondRow * s + shiftedSecond]
						} else {
							val target = secondRow * s + mappings.firstColumn
							val at = mappings.index
							decoded[at] = table!![firstRow * s + secondColumn]
							decoded[at + 1] = table[target]
						}
					}
				}
				// Moves to the next pair; the loop ends once index reaches remaining.
				mappings.index += 2
			}
		}

		// Counter parity picks the XOR key and the step, and a step of 74 skips characters.
		// Starting from decodeCounterNext 5, the step is 128, which is even, so position 0 is
		// XORed with 13722 and decodeCounterNext becomes 123.
		var i = 0
		while (i < seed) {
			val step = StringKeys.decodeCounterNext + 123
			var stepValue = step % 128
			StringKeys.decodeCounter = stepValue
			if (step % 2 == 0) {
				decoded[i] = (decoded[i].code xor 13722).toChar()
				i++
			} else {
				decoded[i] = (decoded[i].code xor 7781).toChar()
				i += 74
			}
			stepValue += 123
			StringKeys.decodeCounterNext = stepValue % 128
		}

		return decoded.concatToString()
	}

	// Builds a reflective method name from the key bytes.
	private fun decodeMethodName(base: Short, start: Byte, size: Byte): String {
		// Gives 1 - size * 4 output bytes. The first byte is base * 2 + 112, and each later byte
		// adds the key byte at the next offset, the first read being at 4 - start * 4.
		val byteCount = 1 - size * 4
		var offset = 3 - start * 4
		val baseKey = StringKeys.keyBytes
		var decodedChar = base * 2 + 112
		val bytes = ByteArray(byteCount)
		val last = byteCount - 1
		// Without a key, offset is added once to the starting value; the key is dereferenced only
		// when more than one byte is produced.
		if (baseKey == null) {
			decodedChar += offset
		}
		var i = 0
		while (true) {
			offset++
			bytes[i] = decodedChar.toByte()
			if (i == last) {
				// Each byte is widened as unsigned, so every character falls in 0..255.
				return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
			}
			val b = baseKey!![offset]
			i++
			decodedChar += b
		}
	}

	companion object {
		init {
			// Steps the shared call counters once, when the companion is first initialized.
			val step = StringKeys.callCounter + 101
			StringKeys.callCounterNext = step % 128
			if (step % 2 == 0) throw NullPointerException()
		}

		@JvmStatic
		fun dispatch(args: Array<Any?>, pseudoMethodIndex: Int, callerHash: Int, thisHash: Int): Any {
			return (args[0] as LabeledObfuscatedString).checkLength()
		}
	}
}
