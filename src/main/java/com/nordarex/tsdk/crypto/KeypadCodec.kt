/*
 * Exposes two bytes and a MarginSource, each read by dispatching to a delegate with the delegate,
 * this instance and one of three KProperty references built once in the companion. The companion
 * init builds those references from names and signatures produced by decrypt. decrypt runs a
 * 16-round cipher over pairs of characters and calls static methods found by reflection and cached
 * in ReflectionCache.methods. The getters and decrypt also step counters shared by every instance,
 * and parity checks on those counters decide whether a call returns or throws
 * NullPointerException.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class KeypadCodec : BaseDecoder(CodecDefaults.instance().defaultValue()) {
	private val delegate = ByteDelegate()
	/**
	 * The MarginSource.Companion.dispatch result is cast to EnumMapping, so any other result type
	 * throws ClassCastException while the instance is being built.
	 */
	private val enumDelegate = EnumPropertyDelegate(0, 2, 0, MarginSource.Companion.dispatch(arrayOf(), 441103742, -441103742, System.currentTimeMillis().toInt()) as EnumMapping)
	private val byteDelegate = ByteDelegate2(1)

	/**
	 * Returns only when opStateA + 73 is odd and throws otherwise. Right after init, opStateB is
	 * 13, so opStateA becomes (13 + 117) % 128 = 2, next is 75 and the byte is returned.
	 */
	val keyByte: Byte
		get() {
			opStateA = (opStateB + 117) % 128
			val value = ByteDelegate.decode(arrayOf(delegate, this, properties[0]), -65675393, 65675393,
					System.identityHashCode(delegate)) as Byte
			val next = opStateA + 73
			opStateB = next % 128
			if (next % 2 != 0) {
				return value
			}
			throw NullPointerException()
		}

	/**
	 * Unlike the byte getters, this one only steps opStateA and has no parity check, so it always
	 * returns the dispatch result cast to MarginSource.
	 */
	val marginSource: MarginSource
		get() {
			opStateA = (opStateB + 25) % 128
			return EnumPropertyDelegate.dispatch(arrayOf(enumDelegate, this, properties[1]), -954497719, 954497720,
					System.identityHashCode(enumDelegate)) as MarginSource
		}

	/**
	 * Returns only when opStateB + 113 is even. Right after init, opStateA is 0, so opStateB
	 * becomes 123, next is 236 and the byte is returned, leaving opStateA at 108.
	 */
	val layoutByte: Byte
		get() {
			opStateB = (opStateA + 123) % 128
			val value = ByteDelegate2.dispatch(arrayOf(byteDelegate, this, properties[2]), 984507041, -984507040,
					System.identityHashCode(byteDelegate)) as Byte
			val next = opStateB + 113
			opStateA = next % 128
			if (next % 2 == 0) {
				return value
			}
			throw NullPointerException()
		}

	companion object {
		/**
		 * Read only by decodeName, which takes the non-null branch once initCipher has run.
		 */
		private var cipherBytes: ByteArray? = null
		private var cipherKey = 0
		private var maskA = '\u0000'
		private var maskB = '\u0000'
		private var maskC = '\u0000'
		private var maskD = '\u0000'

		// Control-flow counters
		private var tempIndex = 0
		/**
		 * decrypt proceeds only when tempBase + 51 is even. Setting this to 1 before any decrypt
		 * call gives 52; with 0 every decrypt would throw.
		 */
		private var tempBase = 0
		private var opStateA = 0
		private var opStateB = 0
		/**
		 * Indices 0, 1 and 2 are read by keyByte, marginSource and layoutByte respectively.
		 */
		private lateinit var properties: Array<KProperty<*>?>

		init {
			initCipher()
			tempIndex = 0
			tempBase = 1
			opStateA = 0
			opStateB = 1
			initMasks()
			// Each slot gets a property reference on KeypadCodec whose name and JVM signature come
			// from one decrypt call. The second decrypt argument is how many decoded characters
			// are kept.
			val propertyArray = arrayOfNulls<KProperty<*>>(3)
			val nameOut0 = arrayOfNulls<Any>(1)
			decrypt("", KeyEvent.getDeadChar(0, 0) + 10, nameOut0)
			val name0 = (nameOut0[0] as String).intern()
			val signatureOut0 = arrayOfNulls<Any>(1)
			decrypt("", Drawable.resolveOpacity(0, 0) + 16, signatureOut0)
			val signature0 = (signatureOut0[0] as String).intern()
			propertyArray[0] = Reflection.property1(PropertyReference1Impl(KeypadCodec::class.java, name0, signature0, 0))
			val nameOut1 = arrayOfNulls<Any>(1)
			decrypt("", TextUtils.indexOf("", "", 0) + 23, nameOut1)
			val name1 = (nameOut1[0] as String).intern()
			val signatureOut1 = arrayOfNulls<Any>(1)
			decrypt("", KeyEvent.getModifierMetaStateMask().toByte() + 121, signatureOut1)
			val signature1 = (signatureOut1[0] as String).intern()
			propertyArray[1] = Reflection.property1(PropertyReference1Impl(KeypadCodec::class.java, name1, signature1, 0))
			val nameOut2 = arrayOfNulls<Any>(1)
			decrypt("", 15 - TextUtils.getOffsetAfter("", 0), nameOut2)
			val name2 = (nameOut2[0] as String).intern()
			val signatureOut2 = arrayOfNulls<Any>(1)
			decrypt("", 20 - android.os.Process.getGidForName(""), signatureOut2)
			val signature2 = (signatureOut2[0] as String).intern()
			propertyArray[2] = Reflection.property1(PropertyReference1Impl(KeypadCodec::class.java, name2, signature2, 0))
			properties = propertyArray
			// Leaves opStateB at 13, which fixes the starting point of the getters' parity checks.
			opStateB = (opStateA + 13) % 128
		}

		// Decodes a string with a 16-round block cipher whose round function is looked up reflectively.
		private fun decrypt(encoded: String, length: Int, out: Array<Any?>) {
			// Throws before touching any input when the shared counter parity is odd.
			val step = tempBase + 51
			tempIndex = step % 128
			if (step % 2 != 0) {
				throw NullPointerException()
			}
			val source = encoded.toCharArray()
			val cursor = CipherCursor()
			val result = CharArray(source.size)
			cursor.position = 0
			val block = CharArray(2)
			// Reads two characters per block, so the encoded text must have an even length or the
			// second read goes past the end.
			while (cursor.position < source.size) {
				val index = cursor.position
				block[0] = source[index]
				block[1] = source[index + 1]
				// The round constant starts at 58224 and drops by 40503 each round, so round two
				// uses 17721 and after 16 rounds it reaches -589824.
				var sum = 58224
				for (round in 0 until 16) {
					val right = block[1]
					val left = block[0]
					val mixedLeft = (left.code + sum) xor ((left.code shl 4) + (maskB.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
					val decoded = try {
						val methods = ReflectionCache.methods
						// The method is resolved and looked up once, then reused from the shared
						// cache under this key by both halves of every round.
						var method = methods[278554171]
						if (method == null) {
							val owner = ReflectionCache.resolveClass(42 - TextUtils.lastIndexOf("", '0', 0, 0),
									(View.getDefaultSize(0, 0) + 52893).toChar(), ImageFormat.getBitsPerPixel(0) + 340) as Class<*>
							val intType = Int::class.javaPrimitiveType
							method = owner.getMethod("", intType, intType, intType, intType)
							methods[278554171] = method
						}
						(method as Method).invoke(null, right.code, mixedLeft, left.code ushr 5, maskA.code) as Char
					} catch (e: Throwable) {
						// Method.invoke wraps failures in InvocationTargetException, so the
						// wrapped cause is rethrown to surface the original exception.
						throw e.cause ?: e
					}
					block[1] = decoded
					val mixedRight = (decoded.code + sum) xor ((decoded.code shl 4) + (maskC.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
					val decodedLeft = try {
						val methods = ReflectionCache.methods
						var method = methods[278554171]
						if (method == null) {
							val owner = ReflectionCache.resolveClass(42 - android.os.Process.getGidForName(""),
									(AndroidCharacter.getMirror('0').code + 52845).toChar(), View.MeasureSpec.getSize(0) + 339) as Class<*>
							val intType = Int::class.javaPrimitiveType
							method = owner.getMethod("", intType, intType, intType, intType)
							methods[278554171] = method
						}
						(method as Method).invoke(null, left.code, mixedRight, decoded.code ushr 5, maskD.code) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					block[0] = decodedLeft
					sum -= 40503
					tempIndex = (tempBase + 29) % 128
				}
				val position = cursor.position
				result[position] = block[0]
				result[position + 1] = block[1]
				try {
					val methods = ReflectionCache.methods
					var method = methods[575768547]
					if (method == null) {
						val owner = ReflectionCache.resolveClass(TextUtils.lastIndexOf("", '0') + 40,
								View.MeasureSpec.getMode(0).toChar(), View.resolveSize(0, 0) + 1740) as Class<*>
						// With start -1, half 0 and base 0, decodeName builds a one-byte name from
						// the value 110 and returns before reading cipherBytes.
						val first: Byte = -1
						val second = (first + 1).toByte()
						val name = arrayOfNulls<Any>(1)
						decodeName(first, second, second.toShort(), name)
						method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
						methods[575768547] = method
					}
					// Advances the cursor to the next block
					(method as Method).invoke(null, cursor, cursor)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Keeps only the first length characters, so length must not exceed the decoded size.
			out[0] = String(result, 0, length)
		}

		/**
		 * Must run before decrypt, because every round mixes these masks into both halves.
		 */
		internal fun initMasks() {
			maskA = '\u0aff'
			maskB = '\u4faa'
			maskC = '\ucdbc'
			maskD = '\ue113'
		}

		// Builds a method name from cipherBytes, one character per byte.
		private fun decodeName(start: Byte, half: Byte, base: Short, out: Array<Any?>) {
			// Bytes are produced as a running difference: each next byte is the previous value
			// minus cipherBytes at index start + 5 onward. The output has 1 - 2 * half bytes, and
			// the first value is 110 - 4 * base.
			var index = start + 4
			val source = cipherBytes
			val size = 1 - half * 2
			var value = 110 - base * 4
			val bytes = ByteArray(size)
			val last = size - 1
			var position = 0
			// When cipherBytes is null, the first value becomes last minus value instead.
			if (source == null) {
				value = last + -value
			}
			while (true) {
				index++
				bytes[position] = value.toByte()
				val nextPosition = position + 1
				if (position == last) {
					out[0] = String(bytes, Charsets.ISO_8859_1)
					return
				}
				val delta = source!![index]
				position = nextPosition
				value += -delta
			}
		}

		/**
		 * Gives cipherBytes a non-null array, which decodeName needs whenever it has to read
		 * beyond its first byte.
		 */
		internal fun initCipher() {
			cipherBytes = byteArrayOf()
			cipherKey = 104
		}
	}
}
