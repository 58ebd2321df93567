/*
 * Copies a TouchSource's id, delay and tag into a DecoderHandle, each under a key built by
 * decodeString from a character table, a reflected per-character mapping and a reflected key
 * derived from KEY_SEED. Each reflected Method is looked up once and kept in
 * ReflectionLookup.cache under a fixed integer, so later decodes skip the lookup. decodeName
 * supplies the method names for those lookups, and unwrapCause rethrows the real failure of any
 * reflective call. The puts run in order id, delay, tag, each with an offset from a sign test that
 * traces to 127 on a running device.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method


internal class TouchDispatchLambda(private val listener: TouchSource) :
    Function1<DecoderHandle, Unit> {

    override fun invoke(handle: DecoderHandle) {
        val uptimeMillis = SystemClock.uptimeMillis()
        // Uptime is positive once the device is running, so the sign is 1 and the offset 128 - 1
        // is 127.
        val uptimeSign = if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1
        handle.put(decodeString(null, "", null, 128 - uptimeSign).intern(), listener.id())

        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) gives 0.0, so floatSign is 0 and the offset is again 127.
        val floatSign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
        val delayKey = decodeString(null, "", null, floatSign + 127).intern()
        val delay = listener.delay()
        handle.put(delayKey, delay)

        val elapsedRealtime = SystemClock.elapsedRealtime()
        // A positive elapsed time gives sign 1, so 1 + 126 also yields offset 127.
        val elapsedSign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        handle.put(decodeString(null, "", null, elapsedSign + 126).intern(), listener.tag())
    }
}

/**
 * decodeString tests these switches in order, and the byte branch returns from inside its own
 * loop.
 */
private val DECODE_FROM_BYTES = true
private val DECODE_FROM_CHARS = true
/**
 * Passed through a reflected method to get the value subtracted from each decoded character.
 */
private val KEY_SEED = 1517327228
private val TABLE = charArrayOf()
private val NAME_BYTES = byteArrayOf()

// Runs a reflective step and rethrows the underlying cause when there is one.
private inline fun <T> unwrapCause(block: () -> T): T {
    try {
        return block()
    } catch (e: Throwable) {
        // A reflective invoke wraps the callee's exception, so its cause is thrown instead; a
        // throwable with no cause is rethrown as it is.
        throw e.cause ?: e
    }
}

// Decodes an obfuscated string using a character table and helpers resolved by reflection.
private fun decodeString(text: String?, encoded: String?, indices: IntArray?, offset: Int): String {
    // ISO-8859-1 maps each char below 256 to one byte, so byte positions match character
    // positions; bytes above 127 read back as negative values before offset is added.
    val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
    val chars = text?.toCharArray()
    val state = IndexHolder()
    var table = TABLE
    val mapped = CharArray(table.size)
    // Each table entry is passed by its code to a reflected static int method; the results form a
    // table used for this call only, since TABLE itself is never reassigned.
    for (index in table.indices) {
        val c = table[index]
        mapped[index] = unwrapCause {
            // Caching under this fixed integer means the class lookup and getMethod run only on
            // the first decode.
            var method = ReflectionLookup.cache[437526885]
            if (method == null) {
                val owner = ReflectionLookup.lookupClass(
                    51 - Color.alpha(0),
                    (View.getDefaultSize(0, 0) + 15254).toChar(),
                    423 - MotionEvent.axisFromString("")
                ) as Class<*>
                method = owner.getMethod(decodeName(0, 0, 3), Int::class.javaPrimitiveType)
                ReflectionLookup.cache[437526885] = method
            }
            (method as Method).invoke(null, c.code) as Char
        }
    }
    table = mapped

    val seed = KEY_SEED
    // key is the reflected method's result for KEY_SEED and is subtracted from every table
    // character looked up below.
    val key = unwrapCause {
        var method = ReflectionLookup.cache[-1505531103]
        if (method == null) {
            val owner = ReflectionLookup.lookupClass(
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 42,
                View.combineMeasuredStates(0, 0).toChar(),
                (ViewConfiguration.getEdgeSlop() shr 16) + 1152
            ) as Class<*>
            method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
            ReflectionLookup.cache[-1505531103] = method
        }
        (method as Method).invoke(null, seed) as Int
    }

    if (DECODE_FROM_BYTES) {
        state.length = bytes!!.size
        val result = CharArray(state.length)
        state.index = 0
        // The input is read back to front: with three bytes, index 0 reads bytes[2] and index 2
        // reads bytes[0].
        while (true) {
            val index = state.index
            var length = state.length
            if (index >= length) {
                return String(result)
            }
            length--
            result[index] = (table[bytes[length - index] + offset].code - key).toChar()
            // Nothing in this loop increments state.index, so it moves forward only through this
            // call, which receives state as both arguments.
            unwrapCause {
                var method = ReflectionLookup.cache[1644889849]
                if (method == null) {
                    val owner = ReflectionLookup.lookupClass(
                        33 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 60900).toChar(),
                        1228 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 2), Any::class.java, Any::class.java)
                    ReflectionLookup.cache[1644889849] = method
                }
                (method as Method).invoke(null, state, state)
            }
        }
    }

    // Same reversed walk as the byte branch, but over the chars of text, with offset subtracted
    // from each char code instead of added.
    if (DECODE_FROM_CHARS) {
        state.length = chars!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (true) {
            val index = state.index
            var length = state.length
            if (index >= length) {
                return String(result)
            }
            length--
            result[index] = (table[chars[length - index].code - offset].code - key).toChar()
            unwrapCause {
                var method = ReflectionLookup.cache[1644889849]
                if (method == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val fractionSign = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
                    val owner = ReflectionLookup.lookupClass(
                        33 - Gravity.getAbsoluteGravity(0, 0),
                        (fractionSign + 60900).toChar(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 1228
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 2), Any::class.java, Any::class.java)
                    ReflectionLookup.cache[1644889849] = method
                }
                (method as Method).invoke(null, state, state)
            }
        }
    }

    // This branch advances its own index and copies it into state before each bound check, so it
    // needs no reflective step.
    var index = 0
    state.length = indices!!.size
    val result = CharArray(state.length)
    while (true) {
        state.index = index
        index = state.index
        var length = state.length
        if (index >= length) {
            break
        }
        length--
        result[index] = (table[indices[length - index] - offset].code - key).toChar()
        index++
    }
    return String(result)
}

// Builds a method name from the seed values and the stored byte steps.
private fun decodeName(lengthSeed: Int, offsetSeed: Int, valueSeed: Int): String {
    // Each call here passes 0 for lengthSeed and offsetSeed, giving a one-byte name whose code is
    // 106 minus valueSeed, so valueSeed 3 gives 103 and no step is read.
    val source = NAME_BYTES
    val length = 1 - lengthSeed * 4
    var value = 106 - valueSeed
    var position = 4 - offsetSeed * 4
    val out = ByteArray(length)
    var index = 0
    while (true) {
        out[index] = value.toByte()
        if (++index == length) {
            // Each byte becomes one character with a zero high byte.
            return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
        }
        // For longer names, each next byte is the previous value plus the next step from
        // NAME_BYTES, starting at position 4 - 4 * offsetSeed.
        val step = source[position]
        position++
        value += step
    }
}
