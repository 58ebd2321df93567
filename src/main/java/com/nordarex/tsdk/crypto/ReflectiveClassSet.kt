/*
 * Builds an SSL socket adapter from three classes found at runtime. buildDefault decodes a package
 * prefix, and findAdapter appends three decoded suffixes, loads each class with Class.forName and
 * wraps them in a ReflectiveClassSet. If any step throws, findAdapter logs the failure and returns
 * null. Every readable name comes from decodeChars, which turns a slice of encodedChars into a
 * String through three helper methods; these are found by reflection, cached in
 * ReflectHelper.methodCache, and get their own names from decodeBytes. Results come back through a
 * one-slot out array, and the companion's counters are static state that each call both reads and
 * rewrites.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Socket adapter built from three classes that are loaded by name from one package.
 * The class name suffixes are kept encoded and decoded at runtime.
 */
class ReflectiveClassSet(
    socketClass: Class<in SSLSocket>,
    private val socketFactoryClass: Class<in SSLSocketFactory>,
    private val thirdClass: Class<*>
) : ReflectiveSslSocketAdapter(socketClass) {

    companion object {
        // The counters below only steer opaque branches; they carry no data.
        private var initState = 0
        private var initStateAlt = 1

        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameBytesTag = 231
        private var decodeState = 0
        private var decodeStateAlt = 1
        private var flowState = 0
        private var flowStateAlt = 1
        /**
         * decodeKey is passed unchanged as the third long to the second helper in decodeChars, and
         * nothing in this class writes it.
         */
        private var decodeKey = 4363667163446761287L
        /**
         * decodeChars reads encodedChars from offset up to offset + count, so every offset and
         * count passed in must stay inside this array or an ArrayIndexOutOfBoundsException escapes
         * to the caller.
         */
        private var encodedChars = charArrayOf()

        init {
            val state = initState
            // With initState at 0, mixed is (0x78 shl 1) - 0x78 - 1 = 240 - 120 - 1 = 119, which
            // is odd, so initStateAlt becomes 119 and initialization completes.
            val mixed = ((state or 0x78) shl 1) - (state xor 0x78) - 1
            initStateAlt = mixed % 128
            if (mixed % 2 == 0) {
                throw NullPointerException()
            }
        }

        fun buildDefault(): SslSocketAdapter? {
            val state = flowState + 79
            flowStateAlt = state % 128
            val out = arrayOfNulls<Any>(1)
            // flowState starts at 0 and is only ever set to an even value at the end of
            // buildDefault and findAdapter, so state is always odd and the else branch runs; on
            // the first call state is 79.
            if (state % 2 == 0) {
                decodeChars(
                    KeyEvent.getDeadChar(0, 1) * 106,
                    TextUtils.indexOf("", "", 1) + 19767,
                    View.resolveSizeAndState(1, 0, 1).toChar(),
                    out
                )
            } else {
                decodeChars(
                    25 - KeyEvent.getDeadChar(0, 0),
                    TextUtils.indexOf("", "", 0) + 265,
                    View.resolveSizeAndState(0, 0, 0).toChar(),
                    out
                )
            }
            // The decoded text is the package prefix that findAdapter puts in front of each of the
            // three class-name suffixes.
            val adapter = findAdapter((out[0] as String).intern())
            // On the first call findAdapter leaves flowStateAlt at 21, so next is 136, which is
            // even, and the method returns at the check below; flowState becomes 8 for the next
            // call.
            val next = flowStateAlt + 115
            flowState = next % 128
            if (next % 2 == 0) {
                return adapter
            }
            val unreachable = 45 / 0
            return adapter
        }

        @Suppress("UNCHECKED_CAST")
        private fun findAdapter(packageName: String): SslSocketAdapter? {
            val state = flowState + 21
            flowStateAlt = state % 128
            val adapter: ReflectiveClassSet? = try {
                val socketClassName: String
                // flowState is even on entry, so state is odd and this first branch builds the
                // socket class name.
                if (state % 2 != 0) {
                    val friction = ViewConfiguration.getScrollFriction()
                    val out = arrayOfNulls<Any>(1)
                    decodeChars(
                        19 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                        ViewConfiguration.getFadingEdgeLength() shr 16,
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        out
                    )
                    socketClassName = packageName + (out[0] as String).intern()
                } else {
                    val friction = ViewConfiguration.getScrollFriction()
                    val out = arrayOfNulls<Any>(1)
                    decodeChars(
                        (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 16,
                        ViewConfiguration.getFadingEdgeLength() shl 110,
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        out
                    )
                    socketClassName = packageName + (out[0] as String).intern()
                }
                // Class.forName throws ClassNotFoundException for an absent name, and the catch
                // below turns that into a null result.
                val socketClass = Class.forName(socketClassName)
                val volume = AudioTrack.getMaxVolume()
                val factoryOut = arrayOfNulls<Any>(1)
                decodeChars(
                    26 - (if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1),
                    97 - TextUtils.lastIndexOf("", '0', 0, 0),
                    TextUtils.indexOf("", "").toChar(),
                    factoryOut
                )
                val factoryClass = Class.forName(packageName + (factoryOut[0] as String).intern())
                val thirdOut = arrayOfNulls<Any>(1)
                decodeChars(
                    18 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                    ImageFormat.getBitsPerPixel(0) + 211,
                    (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                    thirdOut
                )
                val third = Class.forName(packageName + (thirdOut[0] as String).intern())
                // The casts are unchecked and erased at runtime, so no type check against
                // SSLSocket or SSLSocketFactory happens here.
                ReflectiveClassSet(
                    socketClass as Class<in SSLSocket>,
                    factoryClass as Class<in SSLSocketFactory>,
                    third
                )
            } catch (e: Exception) {
                // Any Exception from loading the classes or running the constructor is logged at
                // level 5 through LogSink with a decoded message, and the adapter becomes null; an
                // Error is not caught and propagates.
                val out = arrayOfNulls<Any>(1)
                decodeChars(
                    37 - View.combineMeasuredStates(0, 0),
                    228 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    View.resolveSize(0, 0).toChar(),
                    out
                )
                LogSink.get().log((out[0] as String).intern(), 5, e)
                null
            }
            val next = flowStateAlt + 89
            flowState = next % 128
            return adapter
        }

        // Decodes `count` chars of encodedChars starting at `offset` into out[0].
        private fun decodeChars(count: Int, offset: Int, key: Char, out: Array<Any?>) {
            // CursorHolder.position is the loop index for both passes and is only moved by the
            // helper stored under key -9173745, so each loop ends only once that helper has
            // brought position to count.
            val cursor = CursorHolder()
            // values holds one decoded long per output char between the two passes; a count of 0
            // skips both loops and yields an empty String.
            val values = LongArray(count)
            cursor.position = 0
            while (true) {
                val index = cursor.position
                if (index >= count) {
                    break
                }
                val state = decodeState + 45
                decodeStateAlt = state % 128
                val encoded = encodedChars[offset + index]
                // Each helper Method is resolved on first use and stored in
                // ReflectHelper.methodCache under a fixed integer key, so later iterations and
                // later calls reuse it.
                val cache = ReflectHelper.methodCache
                val step = try {
                    var method = cache[1073987954]
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val helper = ReflectHelper.findClass(
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 34,
                            (TextUtils.indexOf("", '0', 0, 0) + 54923).toChar(),
                            2692 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 1, name)
                        // invoke(null, …) only works for a static method, so the looked-up method
                        // taking one int must be static on the helper class.
                        method = helper.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException;
                    // rethrowing its cause lets callers see the original exception, while a lookup
                    // failure with no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                // The position passed on is the index within the slice, not within encodedChars,
                // and it travels with step, decodeKey and key to the second helper.
                val position = cursor.position.toLong()
                val cipherKey = decodeKey
                val decoded = try {
                    var method = cache[1625422853]
                    if (method == null) {
                        val helper = ReflectHelper.findClass(
                            47 - TextUtils.indexOf("", "", 0, 0),
                            (TextUtils.indexOf("", "", 0) + 60672).toChar(),
                            2431 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 2, name)
                        val longType = Long::class.javaPrimitiveType
                        method = helper.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = method
                    }
                    (method as Method).invoke(null, step, position, cipherKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    var method = cache[-9173745]
                    if (method == null) {
                        val helper = ReflectHelper.findClass(
                            38 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            Color.red(0).toChar(),
                            896 - View.getDefaultSize(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = helper.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    // Advances the cursor
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // This second pass narrows each long to Int and then to Char, keeping only the low 16
            // bits; for example, 65601 (0x10041) becomes char code 0x41.
            val chars = CharArray(count)
            cursor.position = 0
            while (true) {
                val index = cursor.position
                if (index >= count) {
                    val result = String(chars)
                    val state = decodeState + 105
                    decodeStateAlt = state % 128
                    out[0] = result
                    return
                }
                // decodeState starts at 0 and is only written below as (state + 11) % 128; an odd
                // state plus 11 is even, so decodeState stays even, state stays odd and the if
                // body is not entered.
                val state = decodeState + 47
                decodeStateAlt = state % 128
                if (state % 2 == 0) {
                    chars[index] = values[index].toInt().toChar()
                    try {
                        val cache = ReflectHelper.methodCache
                        var method = cache[-9173745]
                        if (method == null) {
                            val helper = ReflectHelper.findClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 38,
                                View.resolveSize(0, 0).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 896
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, name)
                            method = helper.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-9173745] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectHelper.methodCache
                    var method = cache[-9173745]
                    if (method == null) {
                        val helper = ReflectHelper.findClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 38,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            896 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = helper.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = decodeStateAlt + 11
                decodeState = next % 128
            }
        }

        // Builds a short method name from nameBytes; each byte becomes one char.
        private fun decodeBytes(indexSeed: Short, lengthSeed: Byte, valueSeed: Int, out: Array<Any?>) {
            // Every call in this class passes indexSeed 0 and lengthSeed 0, so index starts at 3
            // and length is 1.
            var index = 3 - indexSeed * 3
            val source = nameBytes
            // valueSeed 0, 1 and 2 give values 101, 100 and 99, one for each helper name that
            // decodeChars looks up.
            var value = 101 - valueSeed
            val length = 1 - lengthSeed * 3
            val result = ByteArray(length)
            var pos = 0
            // The null check only shifts the starting value; with length 1 the source array is
            // never read, so a null nameBytes still yields a name.
            if (source == null) {
                value = index + value
            }
            while (true) {
                val next = pos + 1
                result[pos] = value.toByte()
                index++
                if (next == length) {
                    // Masking with 0xff maps each byte to a char code in 0..255, so a byte of -1
                    // becomes 255 instead of a negative code.
                    out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // This is reached only when length exceeds 1, and index has already been
                // incremented, so with indexSeed 0 the first byte read is source[4].
                val current = source!![index]
                pos = next
                value = current + value
            }
        }
    }
}
