/*
 * Produces a ServiceDefinition when run as a zero-argument function, from three strings decoded by
 * decrypt plus a SetFactory set, a default Dependency and InstanceScope.DEFAULT. decrypt asks
 * BlockCipherState.prepare for a char block built from the masked keyLong, the data chars and a
 * seed. It then rewrites every char from index 4 onward through a reflective transform and returns
 * those chars as a string. The transform and the step that advances the cursor are found through
 * ClassResolver and cached in ClassResolver.methodCache. The counter pairs are shared mutable
 * state that each call advances modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object StringDecryptorTwo : Lambda<ServiceDefinition>(0), Function0<ServiceDefinition> {
	/**
	 * Each counter update adds a constant and reduces modulo 128, keeping the stored value in
	 * 0..127. The parity of the unreduced sum selects a branch.
	 */
	private var counterA: Int = 0
	private var counterB: Int = 1
	
	private var keyBytes: ByteArray? = null
	private var keySeed: Int = 0
	/**
	 * Set by initKey. decrypt passes it to prepare XORed with a fixed mask, and passes it unmasked
	 * to the transform.
	 */
	private var keyLong: Long = 0
	
	private var stateA: Int = 0
	private var stateB: Int = 1

	/**
	 * initBytes and initKey run here, so keyBytes and keyLong are set before createContainer can
	 * call decrypt.
	 */
	init {
		initBytes()
		counterA = 0
		counterB = 1
		stateA = 0
		stateB = 1
		initKey()
		val next = stateA + 61
		stateB = next % 128
	}

	// Decodes the data string with the given seed; the result is written to out[0].
	private fun decrypt(data: String?, seed: Int, out: Array<Any?>) {
		val dataChars: CharArray?
		if (data != null) {
			val next = counterB + 123
			counterA = next % 128
			if (next % 2 != 0) {
				data.toCharArray()
				throw NullPointerException()
			}
			dataChars = data.toCharArray()
		} else {
			dataChars = null
		}
		val state = BlockCipherState()
		val block = BlockCipherState.prepare(keyLong xor 0x25344a1df206043bL, dataChars, seed)
		// Chars 0..3 serve only as mix values and are left out of the output, so the cursor starts
		// at 4.
		state.offset = 4
		while (true) {
			val offset = state.offset
			if (offset < block.size) {
				// index is the payload position: offset 6 gives position 2 and mixes block[6] with
				// block[2].
				val index = offset - 4
				state.index = index
				val mixed = (block[offset].code xor block[offset % 4].code).toLong()
				val position = index.toLong()
				val key = keyLong
				val cache = ClassResolver.methodCache
				val replacement: Char
				try {
					var transform = cache[-45983516]
					if (transform == null) {
						val owner = ClassResolver.resolve(
							35 - View.getDefaultSize(0, 0),
							(54922 - View.combineMeasuredStates(0, 0)).toChar(),
							Gravity.getAbsoluteGravity(0, 0) + 2693
						) as Class<*>
						val b: Byte = 0
						val b1: Byte = b
						val name = arrayOfNulls<Any>(1)
						methodName(b.toInt(), b1, b1.toInt(), name)
						transform = owner.getMethod(name[0] as String, Long::class.java, Long::class.java, Long::class.java)
						cache[-45983516] = transform
					}
					replacement = (transform as Method).invoke(null, mixed, position, key) as Char
				} catch (e: Throwable) {
					// Method.invoke wraps failures, and rethrowing the cause surfaces the callee's
					// own exception.
					throw e.cause ?: e
				}
				// offset % 4 is always 0..3 while offset is at least 4, so the mix chars are never
				// overwritten.
				block[offset] = replacement
				try {
					var advance = cache[2129558084]
					if (advance == null) {
						advance = (ClassResolver.resolve(
							50 - android.os.Process.getGidForName(""),
							ExpandableListView.getPackedPositionGroup(0L).toChar(),
							92 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						cache[2129558084] = advance
					}
					(advance as Method).invoke(null, state, state)
					continue
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// The text holds block.size - 4 chars, taken from index 4 onward.
			val text = String(block, 4, block.size - 4)
			val next = counterA + 93
			counterB = next % 128
			if (next % 2 != 0) {
				out[0] = text
				return
			}
			throw NullPointerException()
		}
	}
	
	private fun initKey() {
		keyLong = 6072632979079719440L
	}
	
	/**
	 * Three decrypt calls with different seeds give interned strings for the first, second and
	 * last ServiceDefinition arguments.
	 */
	fun createContainer(): ServiceDefinition {
		val seed = (android.os.Process.myPid() shr 22) + 1
		val out = arrayOfNulls<Any>(1)
		decrypt("", seed, out)
		val zero = 0
		val first = (out[0] as String).intern()
		val seed1 = 1 - Color.alpha(0)
		val out1 = arrayOfNulls<Any>(1)
		decrypt("",
			seed1, out1)
		val second = (out1[0] as String).intern()
		// The set comes from SetFactory.dispatch with fixed ids and the current time truncated to
		// Int.
		val set = SetFactory.dispatch(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
		val dependency = Dependency(DependencyKind.DEFAULT, 1)
		val scope = InstanceScope.DEFAULT
		val seed2 = 1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
		val out2 = arrayOfNulls<Any>(1)
		decrypt("",
			seed2, out2)
		val third = (out2[0] as String).intern()
		val container = ServiceDefinition(first, second, set, dependency, scope, third)
		val next = stateA + 81
		stateB = next % 128
		if ((if (next % 2 == 0) 1 else zero) != 1) {
			return container
		}
		throw NullPointerException()
	}
	
	/**
	 * This is the Function0 entry point: it advances stateA and stateB around createContainer.
	 */
	override fun invoke(): ServiceDefinition {
		val next = stateB + 89
		stateA = next % 128
		val container: ServiceDefinition
		if (next % 2 != 0) {
			container = createContainer()
			val trap = 96 / 0
		} else {
			container = createContainer()
		}
		val after = stateA + 17
		stateB = after % 128
		return container
	}

	// Builds a reflective method name from the key bytes; the result is written to out[0].
	private fun methodName(valueSeed: Int, lengthSeed: Byte, indexSeed: Int, out: Array<Any?>) {
		// The name has 1 - lengthSeed * 3 bytes, so a positive lengthSeed gives a negative size
		// and ByteArray throws. The first byte is 113 - valueSeed * 3, and each later byte
		// subtracts keyBytes[index], with index starting at indexSeed * 2 + 4. With lengthSeed 0,
		// only one byte is written and keyBytes is never read.
		val source = keyBytes
		var value = 113 - valueSeed * 3
		val length = 1 - lengthSeed * 3
		var index = indexSeed * 2 + 4
		val bytes = ByteArray(length)
		val last = length - 1
		var i = 0
		if (source == null) {
			value += -last
			index++
		}
		while (true) {
			bytes[i] = value.toByte()
			if (i == last) {
				out[0] = String(bytes, Charsets.ISO_8859_1)
				return
			}
			i++
			value += -source!![index]
			index++
		}
	}
	
	/**
	 * Runs first in init, before the counters are reset.
	 */
	private fun initBytes() {
		keyBytes = ByteArray(0)
		keySeed = 63
	}
}
