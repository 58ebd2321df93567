/*
 * Ties a socket to a timeout: when the timeout fires, timedOut closes the socket and logs a
 * warning if closing fails, and newTimeoutException builds the SocketTimeoutException reported to
 * callers. Every message text comes from the companion's decode, which turns a slice of
 * encodedChars into a String. It does this through three methods it finds by reflection and keeps
 * in MethodLookup.cache under fixed integer keys, with decodeName supplying their names from
 * keyBytes. The companion's fields are shared by every instance.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.io.IOException
import java.lang.reflect.Method
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.logging.Level

internal class SocketGuard(private val socket: Socket) : AsyncTimeout() {

    /**
     * Receives the underlying IOException, if any, and returns an exception whose decoded message
     * is interned, so equal messages share one String instance; the cause is attached only when
     * one is given.
     */
    override fun newTimeoutException(cause: IOException?): IOException {
        val maxVolume = AudioTrack.getMaxVolume()
        val out = arrayOfNulls<Any>(1)
        // decode returns nothing and writes its String into out[0], which the cast below relies
        // on; its length, offset and key arguments are computed from platform calls each time.
        decode(
            6 - TextUtils.lastIndexOf("", '0'),
            Drawable.resolveOpacity(0, 0),
            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1835).toChar(),
            out
        )
        val e = SocketTimeoutException((out[0] as String).intern())
        if (cause != null) {
            navSlot = (layoutSlot + 17) % 128
            e.initCause(cause)
            navSlot = (layoutSlot + 87) % 128
        }
        return e
    }

    /**
     * Runs when the timeout elapses and closes the socket so that blocked reads or writes on it
     * stop; every Exception is caught and logged rather than propagated.
     */
    override fun timedOut() {
        // The parity of navSlot + 69 picks the branch: for example navSlot 1 gives 70, which is
        // even, so the socket is closed and the method returns after updating layoutSlot.
        val i = navSlot + 69
        layoutSlot = i % 128
        val odd = i % 2 != 0
        val failure: Exception = try {
            if (!odd) {
                socket.close()
                layoutSlot = (navSlot + 63) % 128
                return
            }
            // With an odd sum the socket is still closed, and the NullPointerException that
            // follows lands in the Exception catch, so this path ends in the warning log at the
            // bottom with that exception as failure.
            socket.close()
            throw NullPointerException()
        } catch (e: AssertionError) {
            // An AssertionError is passed to SocketErrors.rethrowIfSocketsAreHidden, and its
            // Boolean result decides the outcome: false rethrows the error, true logs it and
            // returns.
            if (!(SocketErrors.rethrowIfSocketsAreHidden(
                    arrayOf<Any?>(e),
                    -1344470352,
                    1344470353,
                    System.currentTimeMillis().toInt()
                ) as Boolean)
            ) {
                throw e
            }
            val out = arrayOfNulls<Any>(1)
            decode(
                TextUtils.lastIndexOf("", '0') + 34,
                7 - (ViewConfiguration.getLongPressTimeout() shr 16),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                out
            )
            // The message is the decoded text followed by the socket's string form, with the error
            // attached to the log record.
            SocketStreams.logger().log(Level.WARNING, (out[0] as String).intern() + socket, e)
            return
        } catch (e: Exception) {
            // Any other Exception becomes the failure value logged after the try, so errors from
            // close do not escape.
            e
        }
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val out = arrayOfNulls<Any>(1)
        decode(
            (Process.myPid() shr 22) + 33,
            7 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1),
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
            out
        )
        SocketStreams.logger().log(Level.WARNING, (out[0] as String).intern() + socket, failure)
    }

    companion object {

        /**
         * The table decodeName reads; it is only indexed when size is above zero.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keyIndex: Int = 8
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var layoutSlot: Int = 0
        private var navSlot: Int = 1
        /**
         * Passed unchanged to the shift method for every character decode handles.
         */
        private var seedConstant: Long = 3786995362430593779L
        /**
         * decode reads encodedChars[offset] through encodedChars[offset + length - 1].
         */
        private var encodedChars: CharArray = CharArray(0)

        // Builds a reflective method name from keyBytes.
        private fun decodeName(seed: Byte, size: Int, start: Byte, out: Array<Any?>) {
            // The output is always an odd number of bytes: size 0 gives 1 and size 3 gives 7. With
            // size 0, as at every call in decode, the loop writes bytes[0] and returns before
            // reading the table.
            val length = size * 2 + 1
            val table = keyBytes
            var value = start + 99
            var index = 3 - seed * 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // A null table folds index into the starting value instead.
            if (table == null) {
                value = index + value
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same code from 0 to 255, so
                    // the result has exactly one char per byte.
                    out[0] = String(bytes, Charset.forName("ISO-8859-1"))
                    return
                }
                position++
                value = table!![index] + value
            }
        }

        // Decodes a string from encodedChars through reflectively resolved helpers.
        private fun decode(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            try {
                // cursor.index is both the loop counter and what the reflective advance method
                // receives; neither loop changes it directly, so each loop ends only through that
                // call.
                val cursor = IndexCursor()
                val values = LongArray(length)
                cursor.index = 0
                cursorA = (cursorB + 111) % 128
                while (cursor.index < length) {
                    val position = cursor.index
                    val encoded = encodedChars[offset + position]
                    val cache = MethodLookup.cache
                    // Each reflective Method is resolved only while its cache slot is empty and is
                    // then reused by later characters and later decode calls.
                    var mix = cache[1073987954]
                    if (mix == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = MethodLookup.classFor(
                            35 - Drawable.resolveOpacity(0, 0),
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 54921).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 2693
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        mix = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = mix
                    }
                    // mix receives the encoded char's code and returns a Long.
                    val mixed = (mix as Method).invoke(null, encoded.code) as Long

                    var shift = cache[1625422853]
                    if (shift == null) {
                        val owner = MethodLookup.classFor(
                            (KeyEvent.getMaxKeyCode() shr 16) + 47,
                            (Drawable.resolveOpacity(0, 0) + 60672).toChar(),
                            2431 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        shift = owner.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = shift
                    }
                    // shift receives the mixed code, the current position, seedConstant and key's
                    // code; its Long result is stored per position for the second pass.
                    values[position] = (shift as Method).invoke(
                        null,
                        mixed,
                        cursor.index.toLong(),
                        seedConstant,
                        key.code
                    ) as Long

                    var advance = cache[-9173745]
                    if (advance == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val uptime = SystemClock.uptimeMillis()
                        val owner = MethodLookup.classFor(
                            -16777178 - Color.rgb(0, 0, 0),
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 895
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                    cursorA = (cursorB + 13) % 128
                }

                // The second pass narrows each Long to its low 16 bits as a Char, so higher bits
                // are discarded.
                val chars = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    chars[position] = values[position].toInt().toChar()
                    val cache = MethodLookup.cache
                    // Same cache key as in the first loop, so this slot is normally already
                    // filled.
                    var advance = cache[-9173745]
                    if (advance == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = MethodLookup.classFor(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 38,
                            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 896
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Method.invoke wraps errors thrown by the target in InvocationTargetException;
                // rethrowing the cause surfaces the original error, and a throwable without a
                // cause is rethrown as it is.
                throw e.cause ?: e
            }
        }
    }
}
