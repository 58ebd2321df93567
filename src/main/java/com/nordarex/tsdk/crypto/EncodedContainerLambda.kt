/*
 * Builds a ScrollContainer from three strings recovered at runtime, a tag set from KeyMixer, a
 * ScrollAnimation config and ScrollKind.primary. Each string comes from decryptString, which maps
 * key characters through a routine found by reflection, then rotates and optionally reverses the
 * result. The names used in those reflective lookups come from decodeBytes reading encodedBytes,
 * and each resolved Method is kept in MethodCache.methods under a fixed integer key. The counter
 * and flag fields are shared mutable state that every call updates, and in invoke the parity of
 * flagA + 45 decides between returning the container and throwing.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton zero-argument function whose invoke() is the entry point that hands out a freshly
 * built container.
 */
internal object EncodedContainerLambda : Lambda<Any>(0), () -> Any {

    /**
     * Byte table walked by decodeBytes; a null table changes the starting value and position
     * there.
     */
    private var encodedBytes: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * Passed as the second int argument to the first reflective routine in decryptString for every
     * character.
     */
    private var lookupKey: Int = 0
    /**
     * counterA and counterB are rolling values kept in 0..127 by "% 128"; decryptString reads and
     * rewrites them, and counterB + 19 decides whether a keyed call throws.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    /**
     * flagA and flagB carry the parity that invoke and buildContainer use to pick their branch.
     */
    private var flagA: Int = 0
    private var flagB: Int = 0

    private fun initTables() {
        encodedBytes = ByteArray(0)
        seedValue = 137
    }

    private fun setLookupKey() {
        lookupKey = -952213017
    }

    init {
        initTables()
        counterA = 0
        counterB = 1
        flagA = 0
        flagB = 1
        setLookupKey()
        // flagB becomes 27, which is odd, so a buildContainer call made before any invoke sets
        // flagA to (27 + 71) % 128 = 98, an even value.
        flagB = (flagA + 27) % 128
    }

    // Builds a reflective method name from the byte table.
    private fun decodeBytes(b: Byte, a: Int, c: Short, out: Array<Any?>) {
        run {
            // With a = 1 the starting value is 108, and it is stored as the first byte.
            var x = 109 - a
            // The buffer length is 1 - 2c, so c = 0 gives a single byte.
            val buf = ByteArray(1 - c * 2)
            val bArr = encodedBytes
            var p = 4 - b * 4
            val last = buf.size - 1
            var i = 0

            // Without a table the start is mirrored around the last index and the read position
            // skips ahead one.
            if (bArr == null) {
                x = -x + last
                p++
            }

            // With a one-byte buffer the loop stores x and breaks before any table read, so an
            // empty table is never indexed.
            while (true) {
                buf[i] = x.toByte()
                if (i == last) break
                i++
                x = -bArr!![p] + x
                p++
            }

            // Each byte is widened as unsigned 0..255 before becoming a char, so negative bytes
            // map to 128..255.
            out[0] = String(CharArray(buf.size) { (buf[it].toInt() and 0xFF).toChar() })
        }
    }

    // Maps each character through a reflectively resolved routine, then rotates and optionally reverses the result.
    private fun decryptString(type: Int, offset: Int, reverse: Boolean, key: String?, len: Int, out: Array<Any?>) {
        val keyChars: CharArray?
        if (key == null) {
            keyChars = null
        } else {
            // The parity of counterB + 19 picks the branch: an odd sum throws ArithmeticException
            // before any character is produced.
            val step = counterB + 19
            counterA = step % 128
            keyChars = key.toCharArray()
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }
        // CharState is shared with the reflective routines, which get it as both arguments.
        val s = CharState()
        var temp = CharArray(len)
        s.index = 0

        // The loop never increments s.index itself, so it moves forward only when the routine
        // invoked with (s, s) advances it.
        while (s.index < len) {
            val index = s.index
            counterA = (counterB + 91) % 128
            // keyChars is forced non-null here, so a null key with len above 0 fails on the first
            // pass.
            s.value = keyChars!![index].code
            // The offset is added to the key code and the sum is cut to 16 bits as a char.
            val c = (offset + s.value).toChar()
            temp[index] = c
            val methods = MethodCache.methods
            val charValue = try {
                // The routine is resolved only on a cache miss, then stored so later characters
                // reuse the same Method.
                var method = methods[-1852852329]
                if (method == null) {
                    // Thread priorities run from -20 to 19, so (priority + 20) shr 6 is 0 and the
                    // first argument stays 44.
                    val cls = MethodCache.loadClass(
                        44 - ((Process.getThreadPriority(0) + 20) shr 6),
                        (View.MeasureSpec.getSize(0) + 46746).toChar(),
                        (Process.myTid() shr 22) + 725
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeBytes(0, 1, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods.put(-1852852329, method)
                }
                (method as Method).invoke(null, c.code, lookupKey) as Char
            } catch (e: Throwable) {
                // Reflection wraps callee failures in InvocationTargetException; rethrowing the
                // cause surfaces the routine's own exception.
                throw e.cause ?: e
            }
            temp[index] = charValue
            try {
                var method = methods[1146700402]
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        40 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        Drawable.resolveOpacity(0, 0) + 475
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeBytes(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(1146700402, method)
                }
                (method as Method).invoke(null, s, s)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // A positive type rotates the buffer left by that many places, for example len 4 and shift
        // 1 turn abcd into bcda; the shift must lie between 1 and len.
        if (type > 0) {
            counterB = (counterA + 75) % 128
            s.shift = type
            val tempX = CharArray(len)
            System.arraycopy(temp, 0, tempX, 0, len)
            System.arraycopy(tempX, 0, temp, len - s.shift, s.shift)
            System.arraycopy(tempX, s.shift, temp, 0, len - s.shift)
        }

        // The parity of counterA + 73 picks the element taken at each step, and the odd branch
        // copies from the mirrored index, so the whole buffer ends up reversed.
        if (reverse) {
            val tempY = CharArray(len)
            s.index = 0
            while (s.index < len) {
                val index = s.index
                val step = counterA + 73
                counterB = step % 128
                if (step % 2 == 0) {
                    tempY[index] = temp[(len shr index) + 0]
                    try {
                        val methods = MethodCache.methods
                        var method = methods[1146700402]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                (ViewConfiguration.getScrollBarSize() shr 8) + 40,
                                TextUtils.indexOf("", "", 0, 0).toChar(),
                                Drawable.resolveOpacity(0, 0) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any?>(1)
                            decodeBytes(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(1146700402, method)
                        }
                        (method as Method).invoke(null, s, s)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    tempY[index] = temp[len - index - 1]
                    try {
                        val methods = MethodCache.methods
                        var method = methods[1146700402]
                        if (method == null) {
                            val first = 40 - (ViewConfiguration.getTouchSlop() shr 8)
                            val minVolume = AudioTrack.getMinVolume()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            // A positive elapsedRealtimeNanos gives sign 1, so the third argument
                            // is 475, the same value the other lookups pass.
                            val cls = MethodCache.loadClass(
                                first,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                476 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any?>(1)
                            decodeBytes(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(1146700402, method)
                        }
                        (method as Method).invoke(null, s, s)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            temp = tempY
        }

        out[0] = String(temp)
    }

    fun buildContainer(): ScrollContainer {
        val name = run {
            val out = arrayOfNulls<Any?>(1)
            // getScrollBarFadeDuration is below 65536, so the shift is 0 and the rotation type is
            // 1.
            decryptString(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1,
                KeyEvent.keyCodeFromString("") + 106,
                true,
                "",
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4,
                out
            )
            (out[0] as String).intern()
        }
        val category = run {
            val out = arrayOfNulls<Any?>(1)
            val shift = 13 - (ViewConfiguration.getTapTimeout() shr 16)
            // PointF.length(0, 0) is 0, so the sign term is 0 and the offset is 140; the converted
            // zero below likewise gives a length of 21.
            val length = PointF.length(0.0f, 0.0f)
            val offset = 140 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            val converted = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val size = 21 - (if (converted > 0.0) 1 else if (converted == 0.0) 0 else -1)
            decryptString(shift, offset, false, "", size, out)
            (out[0] as String).intern()
        }
        val tags = KeyMixer.mix(emptyArray(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val config = ScrollAnimation(ScrollConfig.tag, -1, -1)
        val kind = ScrollKind.primary
        val spec = run {
            val out = arrayOfNulls<Any?>(1)
            decryptString(
                34 - (ViewConfiguration.getLongPressTimeout() shr 16),
                ((Process.getThreadPriority(0) + 20) shr 6) + 133,
                true,
                "",
                98 - ((Process.getThreadPriority(0) + 20) shr 6),
                out
            )
            (out[0] as String).intern()
        }
        val container = ScrollContainer(name, category, tags, config, kind, spec)
        // flagB is odd on every path, so this leaves flagA even.
        flagA = (flagB + 71) % 128
        return container
    }

    /**
     * flagA starts at 0 and each call moves it by (45 + 71) % 128 = 116 modulo 128, so it stays
     * even, step stays odd, and the container is returned; for example 0 gives step 45, then flagA
     * 116 gives step 161.
     */
    override fun invoke(): Any {
        val step = flagA + 45
        flagB = step % 128
        if (step % 2 != 0) {
            val container = buildContainer()
            flagB = (flagA + 3) % 128
            return container
        }
        buildContainer()
        throw NullPointerException()
    }
}
