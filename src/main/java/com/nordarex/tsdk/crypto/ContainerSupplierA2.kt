/*
 * Supplies a ContainerDescriptor through a no-argument function object: invoke calls
 * createContainer, which decodes three strings, interns them and combines them with a set from
 * SetFactory, a primary ChannelRange and Mode.DEFAULT. decodeString adds an offset to each source
 * char, passes the sum and charKey to a reflected static method, then rotates the buffer and can
 * reverse it. Reflected methods are found by class and name once, with names built by decodeName
 * from decodeTable, and are then kept in ReflectionCache.methods under fixed int keys. The
 * companion's counters are shared by every call and rewritten on each invoke and decode step.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.crypto.ChannelRange.Channel
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/** Singleton function that builds a [ContainerDescriptor]. */
internal class ContainerSupplierA2 : Lambda<Any>(0), Function0<Any> {

	/**
	 * Returns whatever createContainer builds; the counter updates around it keep invokeStep
	 * within 0..127, e.g. invokeState 1 gives step 56 and invokeStep 56.
	 */
	override fun invoke(): Any {
		val step = invokeState + 55
		invokeStep = step % 128
		val parity = step % 2
		val container = createContainer()
		val nextStep = invokeState + 9
		invokeStep = nextStep % 128
		if (nextStep % 2 != 0) {
			// Opaque guard: fails with an ArithmeticException on odd counter values
			val trap = 19 / 0
			return container
		}
		return container
	}

	/**
	 * Build the container from the decoded strings.
	 *
	 * @return Newly created container.
	 */
	fun createContainer(): ContainerDescriptor {
		// makeMeasureSpec(0, 0) packs size 0 with mode 0 into 0, so the first rotation shift is 2.
		val firstShift = 2 - View.MeasureSpec.makeMeasureSpec(0, 0)
		val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
		// The sign of the converted degrees is subtracted; for input 0 the result is 0.0, giving
		// an offset of 87.
		val firstOffset = 87 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
		// The double-tap timeout is far below 65536, so shifting right by 16 gives 0 and the
		// length is 2.
		val firstLength = 2 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
		val firstOut = arrayOfNulls<Any>(1)
		decodeString(firstShift, firstOffset, false, "", firstLength, firstOut)
		val firstValue = (firstOut[0] as String).intern()
		// Touch slop is below 256 on standard configurations, so the shift term is 0 and
		// secondShift is 41.
		val secondShift = (ViewConfiguration.getTouchSlop() shr 8) + 41
		val secondOffset = Color.blue(0) + 122
		// lastIndexOf on an empty text finds nothing and returns -1, so the length becomes 53.
		val secondLength = 52 - TextUtils.lastIndexOf("", '0', 0)
		val secondOut = arrayOfNulls<Any>(1)
		decodeString(secondShift, secondOffset, false,
			"",
			secondLength, secondOut)
		val secondValue = (secondOut[0] as String).intern()
		val set = SetFactory.create(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
		val range = ChannelRange(Channel.PRIMARY, -1, -1)
		val mode = Mode.DEFAULT
		// A packed position of 0 denotes a group, for which getPackedPositionChild returns -1, so
		// thirdShift is 4.
		val thirdShift = 3 - ExpandableListView.getPackedPositionChild(0L)
		val thirdOffset = TextUtils.getOffsetBefore("", 0) + 123
		// The ranged lastIndexOf also returns -1 when nothing is found, so thirdLength is 70.
		val thirdLength = TextUtils.lastIndexOf("", '0', 0, 0) + 71
		val thirdOut = arrayOfNulls<Any>(1)
		decodeString(thirdShift, thirdOffset, false,
			"",
			thirdLength, thirdOut)
		val thirdValue = (thirdOut[0] as String).intern()
		// Argument order matters: the two first decoded strings precede the set, range and mode,
		// and the third decoded string goes last.
		val container = ContainerDescriptor(firstValue, secondValue, set, range, mode, thirdValue)
		// Reads invokeStep as left by invoke and writes invokeState, so the two methods alternate
		// updating the shared pair.
		val step = invokeStep + 125
		invokeState = step % 128
		if (step % 2 != 0) {
			return container
		}
		val trap = 50 / 0
		return container
	}

	companion object {
		/**
		 * Byte deltas read by decodeName; initTable fills it before any name is built.
		 */
		private var decodeTable: ByteArray? = null
		private var decodeBase: Int = 0
		/**
		 * Second argument to the reflected char method in decodeString, set once by initKey.
		 */
		private var charKey: Int = 0
		/**
		 * Step counters, each kept in 0..127 by the modulo after every update.
		 */
		private var decodeStep: Int = 0
		private var decodeState: Int = 0
		private var invokeStep: Int = 0
		private var invokeState: Int = 0

		@JvmField
		val INSTANCE: ContainerSupplierA2

		/**
		 * initTable and initKey run before INSTANCE is created, so the table and key are ready
		 * before any decode can happen.
		 */
		init {
			initTable()
			decodeStep = 0
			decodeState = 1
			invokeStep = 0
			invokeState = 1
			initKey()
			INSTANCE = ContainerSupplierA2()
			// With invokeStep freshly reset to 0, step is 11, invokeState becomes 11 and the odd
			// step skips the branch.
			val step = invokeStep + 11
			invokeState = step % 128
			if (step % 2 == 0) {
				throw NullPointerException()
			}
		}

		/** Decodes [encoded] through reflected helpers, then rotates and optionally reverses the result. */
		private fun decodeString(shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
			// A null encoded with a positive length throws NullPointerException at source!!, and a
			// source shorter than length throws ArrayIndexOutOfBoundsException.
			val source = encoded?.toCharArray()
			val cursor = RotationCursor()
			var result = CharArray(length)
			cursor.index = 0
			// The loop has no local increment; cursor.index changes only through the second
			// reflected call, which receives the cursor as both arguments.
			while (cursor.index < length) {
				val step = decodeStep + 117
				decodeState = step % 128
				val parity = step % 2
				val index = cursor.index
				cursor.current = source!![index]
				// For example, offset 87 added to char code 10 gives code 97 before the reflected
				// call transforms it.
				val shifted = (offset + cursor.current.code).toChar()
				result[index] = shifted
				val key = charKey
				val decoded = try {
					val args = arrayOfNulls<Any>(2)
					args[1] = key
					args[0] = shifted.code
					val methods = ReflectionCache.methods
					// The method is resolved by loadClass and getMethod only on a cache miss, then
					// stored so later chars reuse it.
					var method = methods[-1852852329]
					if (method == null) {
						val owner = ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16777260,
							(View.MeasureSpec.makeMeasureSpec(0, 0) + 46746).toChar(),
							View.combineMeasuredStates(0, 0) + 725) as Class<*>
						val first: Byte = 0
						val second = (first - 1).toByte()
						val names = arrayOfNulls<Any>(1)
						decodeName(first.toInt(), second.toShort(), (second + 1).toByte().toInt(), names)
						val name = names[0] as String
						method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
						methods.put(-1852852329, method)
					}
					(method as Method).invoke(null, *args) as Char
				} catch (e: Throwable) {
					// Reflection wraps a callee's exception in InvocationTargetException;
					// rethrowing the cause surfaces the helper's own exception.
					throw e.cause ?: e
				}
				result[index] = decoded
				try {
					val args = arrayOfNulls<Any>(2)
					args[1] = cursor
					args[0] = cursor
					val methods = ReflectionCache.methods
					var method = methods[1146700402]
					if (method == null) {
						val owner = ReflectionCache.loadClass(39 - TextUtils.lastIndexOf("", '0'),
							(ViewConfiguration.getTapTimeout() shr 16).toChar(),
							475 - (ViewConfiguration.getTapTimeout() shr 16)) as Class<*>
						val first: Byte = 1
						val second = (-first).toByte()
						val names = arrayOfNulls<Any>(1)
						decodeName(first.toInt(), second.toShort(), (second + 1).toByte().toInt(), names)
						method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
						methods.put(1146700402, method)
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Rotates left by shift: with length 4, shift 2 and "abcd", the tail copy puts "ab" at
			// positions 2..3 and "cd" at 0..1, giving "cdab"; a shift larger than length makes
			// arraycopy throw.
			if (shift > 0) {
				val step = decodeStep + 93
				decodeState = step % 128
				val parity = step % 2
				cursor.shift = shift
				val copy = CharArray(length)
				System.arraycopy(result, 0, copy, 0, length)
				System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
				System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
			}
			// Reversal runs after rotation, so the two steps are not interchangeable; the reversed
			// copy replaces result.
			if (reverse) {
				val reversed = CharArray(length)
				cursor.index = 0
				while (cursor.index < length) {
					val index = cursor.index
					reversed[index] = result[length - index - 1]
					try {
						val args = arrayOfNulls<Any>(2)
						args[1] = cursor
						args[0] = cursor
						val methods = ReflectionCache.methods
						var method = methods[1146700402]
						if (method == null) {
							val owner = ReflectionCache.loadClass(TextUtils.getOffsetBefore("", 0) + 40,
								View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
								474 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>
							val first: Byte = 1
							val second = (-first).toByte()
							val names = arrayOfNulls<Any>(1)
							decodeName(first.toInt(), second.toShort(), (second + 1).toByte().toInt(), names)
							method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
							methods.put(1146700402, method)
						}
						(method as Method).invoke(null, *args)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
				}
				result = reversed
			}
			// out is a one-slot array so the decoded string can be handed back through a
			// parameter.
			out[0] = String(result)
		}

		/** Builds a reflected member name from [decodeTable]. */
		private fun decodeName(base: Int, start: Short, count: Int, out: Array<Any?>) {
			// The name has count * 2 + 1 bytes; the first is base + 108 and each later byte adds
			// the table entry at the next position.
			val length = count * 2 + 1
			val table = decodeTable
			var pos = start + 4
			var value = base + 108
			val bytes = ByteArray(length)
			val last = length - 1
			var n = 0
			// With no table the start value also absorbs pos; any name longer than one byte would
			// then reach table!! and throw.
			if (table == null) {
				value += pos
			}
			while (true) {
				bytes[n] = value.toByte()
				pos++
				val next = n + 1
				if (n == last) {
					// This String constructor takes a high byte of 0, so each byte maps to the
					// char with its unsigned value.
					out[0] = java.lang.String(bytes, 0).toString()
					return
				}
				value += table!![pos]
				n = next
			}
		}

		private fun initKey() {
			charKey = -952213036
		}

		private fun initTable() {
			decodeTable = byteArrayOf()
			decodeBase = 96
		}
	}
}
