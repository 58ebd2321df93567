/*
 * Produces SelectHandle results for a HandleSource and the TextSource key that goes with it.
 * awaitHandle waits a bounded time on a Future; when that wait throws, fallbackHandle builds a
 * failed handle whose message is a decoded prefix plus details of the exception. decodeKey and
 * fallbackHandle get their fixed text from decodeChars, which turns encodedChars into a String
 * through three helper methods found by reflection and kept in ReflectionCache.cache. decodeName
 * builds those helper names from nameBytes, and the top-level values are read-only inputs that
 * every call shares.
 */
@file:JvmName("SelectHandles")

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Per-step amounts that decodeName subtracts from its running value, read from its start index
 * onward.
 */
private val nameBytes = byteArrayOf()

/**
 * Only its low three bits are used, as the first argument decodeName gets when naming the decode
 * helper.
 */
private val nameSeed = 170

/**
 * Passed unchanged to the decode helper for every character.
 */
private val keyMaterial = -5609213569439125355L

/**
 * Source characters that decodeChars reads from its offset argument.
 */
private val encodedChars = charArrayOf()

/**
 * The length, offset and salt for decodeChars come from platform calls rather than literals; the
 * decoded text is interned and put before enabled.id, and StringDecoder.wrap makes the result.
 */
internal fun decodeKey(enabled: HandleSource): TextSource {
    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    val prefixOut = arrayOfNulls<Any>(1)
    // The offset is the sign of fraction: -1, 0 or 1.
    decodeChars(
        1 - (ViewConfiguration.getFadingEdgeLength() shr 16),
        if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1,
        (TextUtils.lastIndexOf("", '0', 0, 0) + 44577).toChar(),
        prefixOut,
    )
    val prefix = (prefixOut[0] as String).intern()
    return StringDecoder.wrap(prefix + enabled.id)
}

/**
 * Future.get reports a timeout, an interruption, a cancellation or a failure in the task as an
 * Exception, so each of these becomes a fallback handle instead of leaving this method.
 */
internal fun awaitHandle(future: Future<SelectHandle>, enabled: HandleSource): SelectHandle =
    try {
        future.get(10, TimeUnit.SECONDS)
    } catch (error: Exception) {
        fallbackHandle(enabled, error)
    }

/**
 * The message is the decoded prefix, the exception's simple class name, a comma, then
 * error.message; a TimeoutException with no message gives the prefix plus "TimeoutException,null".
 * The false goes to the third SelectHandle argument.
 */
internal fun fallbackHandle(
    enabled: HandleSource,
    error: Exception,
): SelectHandle {
    val uptime = SystemClock.uptimeMillis()
    val messageOut = arrayOfNulls<Any>(1)
    decodeChars(
        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 1,
        -TextUtils.lastIndexOf("", '0'),
        (KeyEvent.getMaxKeyCode() shr 16).toChar(),
        messageOut,
    )
    val message = (messageOut[0] as String).intern()
    val failureMessage = buildString {
        append(message)
        append(error.javaClass.simpleName)
        append(',')
        append(error.message)
    }
    return SelectHandle(enabled, failureMessage, false)
}

// Decodes `length` chars starting at `offset` through reflectively resolved helpers,
// which are cached under fixed keys; the result is stored in out[0].
private fun decodeChars(
    length: Int,
    offset: Int,
    salt: Char,
    out: Array<Any?>,
) {
    // Works in two passes: the first turns each source character into a Long through the expand
    // and decode helpers, and the second narrows those values to chars. With length 0 both loops
    // are skipped and out[0] is the empty string.
    try {
        val state = DecodeState()
        val values = LongArray(length)
        // The advance helper is what moves state.index, so each loop ends only if that helper
        // moves the index forward.
        state.index = 0
        val refKey2 = -9173745
        val refKey3 = 1625422853
        val refKey4 = 1073987954
        while (state.index < length) {
            val position = state.index
            // offset + position has to stay inside encodedChars.
            val encoded = encodedChars[offset + position]
            val methodCache = ReflectionCache.cache
            // The helper class coordinates are derived from platform calls.
            val expandMethod = methodCache[refKey4] ?: run {
                val minVolume = AudioTrack.getMinVolume()
                val holder = ReflectionCache.loadClass(
                    35 - (Process.myPid() shr 22),
                    (54922 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                    2693 - View.resolveSizeAndState(0, 0, 0),
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(1, 0, 0, nameOut)
                holder.getMethod(
                    nameOut[0] as String,
                    Int::class.javaPrimitiveType,
                ).also { result ->
                    methodCache[refKey4] = result
                }
            }
            val expanded = (expandMethod as Method).invoke(null, encoded.code) as Long
            val indexValue = state.index.toLong()
            val decodeMethod = methodCache[refKey3] ?: run {
                val holder = ReflectionCache.loadClass(
                    47 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 60672).toChar(),
                    2431 - TextUtils.indexOf("", ""),
                ) as Class<*>
                // 170 and 7 is 2, and second is 0, so third is 0 as well and the name has one
                // character.
                val first = (nameSeed and 7).toByte()
                val second = (first - 2).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(first.toInt(), second.toInt(), second.toInt(), nameOut)
                holder.getMethod(
                    nameOut[0] as String,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                ).also { result ->
                    methodCache[refKey3] = result
                }
            }
            // Each value depends on the expanded character, its index, keyMaterial and the salt.
            val decoded = (decodeMethod as Method).invoke(null, expanded, indexValue, keyMaterial, salt.code) as Long
            values[position] = decoded
            val advanceMethod = methodCache[refKey2] ?: run {
                val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                val holder = ReflectionCache.loadClass(
                    37 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1),
                    (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1).toChar(),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 896,
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameOut)
                holder.getMethod(
                    nameOut[0] as String,
                    Any::class.java,
                    Any::class.java,
                ).also { result ->
                    methodCache[refKey2] = result
                }
            }
            // Advances state.index.
            (advanceMethod as Method).invoke(null, state, state)
        }
        val output = CharArray(length)
        // The index goes back to 0 because the first pass left it at length.
        state.index = 0
        while (state.index < length) {
            val position = state.index
            // toInt().toChar() keeps only the low 16 bits of each decoded Long.
            output[position] = values[position].toInt().toChar()
            val methodCache = ReflectionCache.cache
            // This is normally a cache hit, because the first pass already stored the advance
            // helper under refKey2.
            val advanceMethod = methodCache[refKey2] ?: run {
                val holder = ReflectionCache.loadClass(
                    TextUtils.getOffsetAfter("", 0) + 38,
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                    -16776320 - Color.rgb(0, 0, 0),
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameOut)
                holder.getMethod(
                    nameOut[0] as String,
                    Any::class.java,
                    Any::class.java,
                ).also { result ->
                    methodCache[refKey2] = result
                }
            }
            (advanceMethod as Method).invoke(null, state, state)
        }
        out[0] = String(output)
    } catch (error: Throwable) {
        // Method.invoke wraps an exception thrown by a helper, so rethrowing its cause passes on
        // the helper's own exception.
        throw error.cause ?: error
    }
}

// Builds a helper method name from nameBytes; the result is stored in out[0].
private fun decodeName(
    first: Int,
    second: Int,
    third: Int,
    out: Array<Any?>,
) {
    // The name is 1 - 4 * third bytes long: with third = 0 the first byte is 101 - first and
    // nameBytes is not read.
    var index = 4 - second * 4
    val bytes = nameBytes
    val length = 1 - third * 4
    var value = 101 - first
    val result = ByteArray(length)
    var position = -1
    val last = length - 1
    while (true) {
        position++
        result[position] = value.toByte()
        if (position == last) {
            // Masking with 0xff maps each byte to one char from 0 to 255, with no charset
            // involved.
            out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
            return
        }
        // nameBytes must hold length - 1 bytes from the start index onward.
        val step = bytes[index]
        index++
        value += -step
    }
}
