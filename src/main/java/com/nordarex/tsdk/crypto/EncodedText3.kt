/*
 * EncodedText3 holds a text value and builds its BaseCipher key by running decodeName each time an
 * instance is constructed. decodeName turns entries of charTable into characters in two passes.
 * The first pass runs two static methods that are found through ClassLookup and reflection, and
 * each Method is cached in ClassLookup.cache under an integer key. The second pass narrows the
 * resulting longs to chars. decodeBytes supplies the names for the getMethod lookups. The
 * companion keeps counters modulo 128 that the decoder and the text getter update, and their
 * parity decides whether a call returns or throws NullPointerException.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The superclass argument is evaluated before the instance exists, so the companion's decodeName
 * runs on every construction; Color.argb(0, 0, 0, 0) is 0, so the requested length is 31, and the
 * sign of PointF.length(0, 0) makes the offset 0.
 */
class EncodedText3(text: String)

    : BaseCipher(
        keyY = decodeName(
            Color.argb(0, 0, 0, 0) + 31,
            PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
            (KeyEvent.getDeadChar(0, 0) + 61342).toChar()
        ).intern()
    ) {

    // flagA is assigned only in the companion init, to 0, so step is always 45, which is odd:
    // flagB becomes 45 and the getter returns the stored text.
    val text: String = text
        get() {
            val step = flagA + 45
            flagB = step % 128
            if (step % 2 != 0) {
                return field
            }
            throw NullPointerException()
        }

    companion object {
        /**
         * keyData is the table of differences read by decodeBytes; initKeys fills it and sets
         * keySeed to 46.
         */
        private var keyData: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * cursor and cursorStep carry values modulo 128 from one decodeName call to the next; only
         * the parity of sums built from them is tested.
         */
        private var cursor: Int = 0
        private var cursorStep: Int = 0
        private var flagA: Int = 0
        private var flagB: Int = 0
        /**
         * seed is passed unchanged as the third long to the reflected mixing method for every
         * character.
         */
        private var seed: Long = 0
        private val charTable: CharArray

        init {
            keySeed = 0
            initKeys()
            cursor = 0
            cursorStep = 1
            flagA = 0
            flagB = 1
            seed = 6487999175650386184L
            charTable = charArrayOf()
        }

        private fun initKeys() {
            keyData = byteArrayOf()
            keySeed = 46
        }

        // 反解字串，並緩存經反射取得的方法
        private fun decodeName(length: Int, offset: Int, key: Char): String {
            val index = LoopIndex()
            val values = LongArray(length)
            index.position = 0
            // On a first call cursorStep is 1, so cursor becomes 106 here and then 28 on every
            // iteration of the loop below.
            val start = cursorStep + 105
            cursor = start % 128
            // index.position moves only through the reflected call cached under -9173745; without
            // that call the position would stay the same and this loop would not end.
            while (index.position < length) {
                val step = cursorStep + 27
                cursor = step % 128
                val position = index.position
                val tableChar = charTable[offset + position]
                val cache = ClassLookup.cache
                val charValue: Long = try {
                    // TaggedIdentity's decoder uses the same cache key, so whichever class decodes
                    // first stores the Method and the other reuses it without calling
                    // ClassLookup.find.
                    var method = cache[1073987954]
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val type = ClassLookup.find(
                            34 - ExpandableListView.getPackedPositionChild(0L),
                            (54923 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2693
                        ) as Class<*>
                        // The method name comes from decodeBytes and the method takes a single
                        // int; it is invoked statically with the char code and its result is cast
                        // to Long.
                        method = type.getMethod(decodeBytes(1, 0, 0), Int::class.javaPrimitiveType)
                        cache[1073987954] = method
                    }
                    (method as Method).invoke(null, tableChar.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // and rethrowing the cause surfaces the original one; failures without a cause
                    // are rethrown unchanged.
                    throw e.cause ?: e
                }
                val current = index.position.toLong()
                val seedValue = seed
                val mixed: Long = try {
                    var method = cache[1625422853]
                    if (method == null) {
                        val type = ClassLookup.find(
                            47 - Color.green(0),
                            (TextUtils.lastIndexOf("", '0') + 60673).toChar(),
                            Color.argb(0, 0, 0, 0) + 2431
                        ) as Class<*>
                        // keySeed is 46 after initKeys, so base is 46 and 3 = 2 and shifted is 0,
                        // which makes this call decodeBytes(2, 0, 0).
                        val base = (keySeed and 3).toByte()
                        val shifted = (base - 2).toByte()
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            decodeBytes(base, shifted.toShort(), shifted.toShort()),
                            longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = method
                    }
                    (method as Method).invoke(null, charValue, current, seedValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                try {
                    var method = cache[-9173745]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ClassLookup.find(
                            37 - MotionEvent.axisFromString(""),
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            896 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        method = type.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    // advances the loop index
                    (method as Method).invoke(null, index, index)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            index.position = 0
            while (index.position < length) {
                val position = index.position
                // cursor does not change in this loop, so on a first call step is 28 + 15 = 43 on
                // each iteration; it is odd, so the throwing branch is skipped and cursorStep ends
                // at 43.
                val step = cursor + 15
                cursorStep = step % 128
                // toInt().toChar() keeps only the low 16 bits of the mixed long.
                chars[position] = values[position].toInt().toChar()
                if (step % 2 == 0) {
                    try {
                        val cache = ClassLookup.cache
                        var method = cache[-9173745]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = ClassLookup.find(
                                38 - (ViewConfiguration.getTouchSlop() shr 8),
                                (Process.myPid() shr 22).toChar(),
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 895
                            ) as Class<*>
                            method = type.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                            cache[-9173745] = method
                        }
                        (method as Method).invoke(null, index, index)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                try {
                    val cache = ClassLookup.cache
                    var method = cache[-9173745]
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ClassLookup.find(
                            -16777178 - Color.rgb(0, 0, 0),
                            (MotionEvent.axisFromString("") + 1).toChar(),
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 895
                        ) as Class<*>
                        method = type.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, index, index)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(chars)
            // With cursorStep at 43, step is 92, which is even, so the string is returned; an odd
            // sum would throw instead.
            val step = cursorStep + 49
            cursor = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

        // 位元組轉字串
        private fun decodeBytes(base: Byte, offset: Short, count: Short): String {
            // The output has 1 - count * 4 characters, so a count of 0 gives one character.
            val size = 1 - count * 4
            val table = keyData
            var i = 4 - offset * 3
            var value = 101 - base
            val bytes = ByteArray(size)
            val lastIndex = size - 1
            var index = 0
            // When keyData is null, the start value is recomputed as i minus value and reading
            // begins one entry later.
            if (table == null) {
                value = i + -value
                i++
            }
            while (true) {
                // Each later byte is the previous value minus the next keyData entry; a
                // one-character result returns after the first write and reads no entry.
                bytes[index] = value.toByte()
                val nextIndex = index + 1
                if (index == lastIndex) {
                    // The mask with 0xff turns each byte into a char from 0 to 255 rather than a
                    // sign-extended value.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += -table!![i]
                i++
                index = nextIndex
            }
        }
    }
}
