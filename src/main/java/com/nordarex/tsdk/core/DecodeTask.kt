/*
 * Hands a stream to the connection listener's onStream. If that throws an IOException, it logs a
 * message built from decodeChars plus the connection name and closes the stream with
 * PROTOCOL_ERROR. decodeChars makes two passes driven by one IndexHolder. The first pass maps each
 * char through three static helpers that are looked up by reflection, caching each Method in
 * Reflector.methodCache. The second pass truncates the results to chars. decodeName supplies the
 * helper method names.
 */
package com.nordarex.tsdk.core

import com.nordarex.tsdk.crypto.IndexHolder
import com.nordarex.tsdk.crypto.Reflector
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.IOException
import java.lang.reflect.Method
import kotlin.math.sign

class DecodeTask(
    private val taskName: String,
    private val connection: Connection,
    private val stream: Stream,
) : Task(taskName, true) {

    private var decodedFlag = true

    override fun runOnce(): Long {
        try {
            connection.listener().onStream(stream)
        } catch (e: IOException) {
            // The friction is reduced to -1, 0 or 1, and one less than that becomes the char key
            // passed to decodeChars.
            val friction = ViewConfiguration.getScrollFriction()
            val frictionSign = if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
            // intern() returns the pooled copy of the decoded text before the connection name is
            // appended.
            val message = decodeChars(
                37 - (Process.myPid() shr 22),
                ExpandableListView.getPackedPositionForChild(0, 0).sign + 1,
                (frictionSign - 1).toChar()
            ).intern() + connection.connectionName()
            Logger.get().log(message, Logger.INFO, e)
            try {
                // Closing with PROTOCOL_ERROR ends the stream after the listener failed. An
                // IOException from close itself is ignored, so the task still returns -1.
                stream.close(ErrorCode.PROTOCOL_ERROR, e)
            } catch (_: IOException) {
            }
        }
        return -1L
    }

    companion object {
        private const val stringDataKey = 0xd5
        private val stringData: ByteArray? = ByteArray(0)
        private val counterB = -3448512390923365331L
        private val decodedChars = CharArray(0)

        // Decodes an embedded string: each character is transformed by reflectively loaded helpers.
        private fun decodeChars(n: Int, idx: Int, ch: Char): String {
            // The same IndexHolder drives both loops and is passed as both arguments of the helper
            // that moves the position.
            val index = IndexHolder()
            val values = LongArray(n)
            index.value = 0
            while (index.value < n) {
                val position = index.value
                val current = decodedChars[idx + position]
                val cache = Reflector.methodCache
                val charValue: Long = try {
                    // Each helper is resolved only when its fixed key is missing from
                    // Reflector.methodCache. The found Method is stored under that key, so later
                    // iterations and later calls reuse it.
                    var method = cache[1073987954]
                    if (method == null) {
                        val type = Reflector.loadClass(
                            83 - AndroidCharacter.getMirror('0').code,
                            (54922 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            2693 - ExpandableListView.getPackedPositionForGroup(0).sign
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType)
                        cache[1073987954] = method
                    }
                    (method as Method).invoke(null, current.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own error rather than the
                    // wrapper.
                    throw e.cause ?: e
                }
                // The second helper combines the char's value, the current position, counterB and
                // the key char into one long.
                val mixed: Long = try {
                    var method = cache[1625422853]
                    if (method == null) {
                        val indexSeed = 46 - TextUtils.indexOf("", '0')
                        val elapsed = Process.getElapsedCpuTime()
                        val type = Reflector.loadClass(
                            indexSeed,
                            (elapsed.sign + 60671).toChar(),
                            2431 - TextUtils.indexOf("", "", 0)
                        ) as Class<*>
                        val name = decodeName(0, 0, 2)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[1625422853] = method
                    }
                    (method as Method).invoke(null, charValue, index.value.toLong(), counterB, ch.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The result is stored at the position read before the advancing call, so each
                // slot matches its source char.
                values[position] = mixed
                // index.value is changed nowhere else in this loop. The loop therefore advances
                // only when this helper, given the same IndexHolder twice, moves it forward.
                try {
                    var method = cache[-9173745]
                    if (method == null) {
                        val type = Reflector.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 38,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 896
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, index, index)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass restarts the shared index at zero and relies on the same cached
            // helper to step through the array.
            val chars = CharArray(n)
            index.value = 0
            while (index.value < n) {
                val position = index.value
                // Only the low 16 bits of each long survive. For example, 0x12345 becomes 0x2345.
                chars[position] = values[position].toInt().toChar()
                try {
                    val cache = Reflector.methodCache
                    var method = cache[-9173745]
                    if (method == null) {
                        val elapsed = Process.getElapsedCpuTime()
                        val type = Reflector.loadClass(
                            37 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (-1 - Process.getGidForName("")).toChar(),
                            elapsed.sign + 895
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, index, index)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Builds a member name from the embedded byte table.
        private fun decodeName(offsetSeed: Int, lengthSeed: Int, valueSeed: Byte): String {
            val source = stringData
            // With lengthSeed 0, as in every call shown, length is 1 and last is 0, so the name is
            // a single byte.
            var position = offsetSeed * 2 + 4
            val length = 1 - lengthSeed * 4
            var value = 101 - valueSeed
            val bytes = ByteArray(length)
            var current = -1
            val last = length - 1
            if (source == null) {
                val start = position
                position++
                value = last + start
            }
            // The first iteration writes the starting value and returns at once when current
            // equals last, so a one-byte name never reads stringData. Longer names add one table
            // byte per further character.
            while (true) {
                current++
                bytes[current] = value.toByte()
                if (current == last) {
                    // Masking with 0xff maps each signed byte to a char in 0 to 255, so negative
                    // bytes do not turn into large char values.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val step = source!![position]
                position++
                value += step
            }
        }
    }
}
