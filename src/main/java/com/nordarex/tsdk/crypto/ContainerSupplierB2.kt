/*
 * Supplies a ContainerDescriptor the same way as its sibling supplier, but with a
 * Dependencies(SECONDARY, 1) in place of a channel range. decodeString gets a char buffer from
 * XorCursor.expand, whose first four chars act as a key block; each later char is XOR-ed with one
 * of them, and the result, its position and decodeKey go to a reflected static method. Only the
 * chars after the key block form the output. Reflected methods are resolved once and kept in
 * ReflectionCache.methods, with one name built by decodeName from decodeTable. The companion's
 * counters are shared across all calls.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/** Singleton function that builds a [ContainerDescriptor]. */
internal class ContainerSupplierB2 : Lambda<Any>(0), Function0<Any> {

	/**
	 * Delegates to createContainer, advancing invokeStep from invokeState before and after, each
	 * time modulo 128.
	 */
	override fun invoke(): Any {
		val step = invokeState + 67
		invokeStep = step % 128
		val parity = step % 2
		val container = createContainer()
		val nextStep = invokeState + 113
		invokeStep = nextStep % 128
		val nextParity = nextStep % 2
		return container
	}

	/**
	 * Build the container from the decoded strings.
	 *
	 * @return Newly created container.
	 */
	fun createContainer(): ContainerDescriptor {
		// Color.rgb(0, 0, 0) is opaque black, 0xFF000000, or -16777216 as an Int, so the seed is
		// 1.
		val firstSeed = Color.rgb(0, 0, 0) + 16777217
		val flag = 1
		val firstOut = arrayOfNulls<Any>(1)
		decodeString("", firstSeed, firstOut)
		val firstValue = (firstOut[0] as String).intern()
		// Format 0 is ImageFormat.UNKNOWN, for which getBitsPerPixel returns -1, so the seed is 1.
		val secondSeed = -ImageFormat.getBitsPerPixel(0)
		val secondOut = arrayOfNulls<Any>(1)
		decodeString("",
			secondSeed, secondOut)
		val secondValue = (secondOut[0] as String).intern()
		val set = SetFactory.create(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
		val dependencies1 = Dependencies(DependencyKind.SECONDARY, 1)
		val mode = Mode.DEFAULT
		val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
		// Takes the sign of the zoom controls timeout; a positive timeout gives a seed of 1.
		val thirdSeed = if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
		val thirdOut = arrayOfNulls<Any>(1)
		decodeString("",
			thirdSeed, thirdOut)
		val thirdValue = (thirdOut[0] as String).intern()
		// The dependencies object takes the slot the sibling supplier fills with a ChannelRange.
		val container = ContainerDescriptor(firstValue, secondValue, set, dependencies1, mode, thirdValue)
		val step = invokeStep + 77
		invokeState = step % 128
		if ((if (step % 2 != 0) 0 else flag) != 0) {
			// Opaque guard: fails with an ArithmeticException on even counter values
			val trap = 40 / 0
			return container
		}
		return container
	}

	companion object {
		private var decodeTable: ByteArray? = null
		private var decodeBase: Int = 0
		/**
		 * Mixed with a fixed constant before expansion and passed unchanged as the third argument
		 * of the reflected char method.
		 */
		private var decodeKey: Long = 0L
		private var decodeStep: Int = 0
		private var decodeState: Int = 0
		private var invokeStep: Int = 0
		private var invokeState: Int = 0

		@JvmField
		val INSTANCE: ContainerSupplierB2

		/**
		 * The table, counters and key are all set before INSTANCE is created; with invokeStep at 0
		 * the step is 73, so invokeState becomes 73.
		 */
		init {
			decodeBase = 0
			initTable()
			decodeStep = 0
			decodeState = 1
			invokeStep = 0
			invokeState = 1
			initKey()
			INSTANCE = ContainerSupplierB2()
			val step = invokeStep + 73
			invokeState = step % 128
			if (step % 2 == 0) {
				val trap = 20 / 0
			}
		}

		/** Decodes [encoded] by XOR-ing its characters through reflected helpers; the first four chars are the key block. */
		private fun decodeString(encoded: String?, seed: Int, out: Array<Any?>) {
			val step = decodeStep + 77
			decodeState = step % 128
			val parity = step % 2
			val source = encoded?.toCharArray()
			val cursor = XorCursor()
			// Indices 0..3 of the expanded buffer are the key block; decoding starts at index 4.
			val chars = XorCursor.expand(decodeKey xor 0x25344a1df206043bL, source, seed)
			cursor.index = 4
			while (cursor.index < chars.size) {
				val index = cursor.index
				cursor.position = index - 4
				// Each char is XOR-ed with the key-block char at index % 4, e.g. index 6 uses
				// chars[2], and its position is index - 4 = 2.
				val mixed = (chars[index].code xor chars[index % 4].code).toLong()
				val position = cursor.position.toLong()
				val key = decodeKey
				val decoded = try {
					val args = arrayOfNulls<Any>(3)
					args[2] = key
					args[1] = position
					args[0] = mixed
					val methods = ReflectionCache.methods
					var method = methods[-45983516]
					if (method == null) {
						val owner = ReflectionCache.loadClass(TextUtils.getCapsMode("", 0, 0) + 35,
							(54922 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(), 2693 - Color.red(0)) as Class<*>
						// After initTable, decodeBase is 3, so first and second are both 0.
						val first = (decodeBase - 3).toByte()
						val second = first
						val names = arrayOfNulls<Any>(1)
						decodeName(first.toInt(), second, second.toShort(), names)
						val name = names[0] as String
						val longType = Long::class.javaPrimitiveType
						method = owner.getMethod(name, longType, longType, longType)
						methods.put(-45983516, method)
					}
					(method as Method).invoke(null, *args) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				chars[index] = decoded
				// As in the sibling decoder, the loop advances only through this call on the
				// cursor, with no local increment.
				try {
					val args = arrayOfNulls<Any>(2)
					args[1] = cursor
					args[0] = cursor
					val methods = ReflectionCache.methods
					var method = methods[2129558084]
					if (method == null) {
						method = (ReflectionCache.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 51,
							((Process.getThreadPriority(0) + 20) shr 6).toChar(),
							(ViewConfiguration.getScrollDefaultDelay() shr 16) + 92) as Class<*>)
							.getMethod("", Any::class.java, Any::class.java)
						methods.put(2129558084, method)
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val nextStep = decodeState + 57
				decodeStep = nextStep % 128
				val nextParity = nextStep % 2
			}
			// Drops the four key-block chars; a buffer shorter than four chars makes the count
			// negative and the constructor throws.
			out[0] = String(chars, 4, chars.size - 4)
		}

		/** Builds a reflected member name from [decodeTable]. */
		private fun decodeName(base: Int, start: Byte, count: Short, out: Array<Any?>) {
			val table = decodeTable
			// Bytes are read three positions per step of start; the first byte is 113 - base * 4
			// and each later byte subtracts the next table entry.
			var pos = start * 3 + 4
			var value = 113 - base * 4
			val length = count * 3 + 1
			val bytes = ByteArray(length)
			var n = 0
			// Without a table the start value is negated and pos is added and advanced; any name
			// longer than one byte then reaches table!! and throws.
			if (table == null) {
				value = -value + pos++
			}
			while (true) {
				bytes[n] = value.toByte()
				if (++n == length) {
					// A high byte of 0 maps each byte to the char with its unsigned value.
					out[0] = java.lang.String(bytes, 0).toString()
					return
				}
				val next = table!![pos]
				pos++
				value = -next + value
			}
		}

		private fun initKey() {
			decodeKey = -1663948912260311766L
		}

		private fun initTable() {
			decodeTable = byteArrayOf()
			decodeBase = 3
		}
	}
}
