/*
 * Produces a DeviceConfig on each invoke by decrypting three strings and combining them with a
 * config set, a default viewport and a default display mode. Decryption adds an offset to each
 * character and passes it through a method looked up reflectively. Left rotation and reversal are
 * then applied as options. A second reflected method advances the loop state. Both methods are
 * kept in ReflectionCache.methodCache. The init block has to set encodedBytes and seed before
 * decryptString or decodeBytes can run. The cursor and step fields are counters that are rewritten
 * as calls go on.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Every caller shares this single instance and its mutable counters.
 */
internal object ViewportContainerFactory : () -> DeviceConfig {
    /**
     * Table read by decodeBytes. initBytes replaces null with an empty array, which selects the
     * non-null branch there.
     */
    private var encodedBytes: ByteArray? = null
    private var stateMarker = 0
    private var seed = 0

    /**
     * Counters updated as (x + k) % 128 from non-negative values, so they stay within 0..127. They
     * never feed into the decrypted output.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var stepX = 0
    private var stepY = 1

    init {
        initBytes()
        cursorA = 0
        cursorB = 1
        stepX = 0
        stepY = 1

        // seed must be set before decryptString runs, because every character's transform passes
        // it as its second argument.
        initValue()

        stepY = (stepX + 23) % 128
        if ((stepX + 23) % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Most of the work happens in buildContainer. The counter writes on each side of it do not
     * affect the result.
     */
    override fun invoke(): DeviceConfig {
        stepY = (stepX + 17) % 128
        val container = buildContainer()
        stepY = (stepX + 59) % 128
        return container
    }

    fun buildContainer(): DeviceConfig {
        val out = arrayOfNulls<Any>(1)
        decryptString(
            2 + TextUtils.getOffsetBefore("", 0),
            130 - TextUtils.lastIndexOf("", '0', 0, 0),
            true,
            "",
            3 - ImageFormat.getBitsPerPixel(0),
            out
        )
        // Interning makes equal decrypted values share a single String instance.
        val s1 = (out[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        decryptString(
            TextUtils.getOffsetAfter("", 0) + 9,
            169 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            false,
            "",
            (ViewConfiguration.getFadingEdgeLength() shr 16) + 17,
            out1
        )
        val s2 = (out1[0] as String).intern()
        // Current time is truncated to Int before it is passed. The cast throws ClassCastException
        // if dispatch returns something other than a Set.
        val set = ConfigSets.dispatch(emptyArray(), 1870925661, -1870925660, System.currentTimeMillis().toInt()) as Set<*>
        val viewport = PinViewportSize(ViewportType.DEFAULT)
        val mode = DisplayMode.DEFAULT
        val out2 = arrayOfNulls<Any>(1)
        // Color.alpha(0) is 0, so the i0 for this string is 246.
        decryptString(
            32 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            246 + Color.alpha(0),
            true,
            "",
            102 - SystemClock.uptimeMillis().compareTo(0L),
            out2
        )
        val s3 = (out2[0] as String).intern()
        return DeviceConfig(
            s1,
            s2,
            set,
            viewport,
            mode,
            s3
        ).also {
            stepY = (stepX + 35) % 128
            if ((stepX + 35) % 2 == 0) {
                throw NullPointerException()
            }
        }
    }

    /**
     * Writes the decrypted text of length i into v[0]. s must hold at least i characters, because
     * index 0 through i - 1 of it are read. shift rotates the result left, and reverse flips it
     * afterwards.
     */
    private fun decryptString(
        shift: Int,
        i0: Int,
        reverse: Boolean,
        s: String?,
        i: Int,
        v: Array<Any?>
    ) {
        val arrayofChars: CharArray?
        if (s != null) {
            cursorA = (cursorB + 107) % 128
            arrayofChars = s.toCharArray()
        } else {
            arrayofChars = null
        }
        val convert = CharShiftState()
        // The output always has length i, whatever the length of s.
        var arrayofChars2 = CharArray(i)
        convert.index = 0
        while (convert.index < i) {
            cursorA = (cursorB + 59) % 128
            val index = convert.index
            convert.current = arrayofChars!![index]
            // Example: with i0 = 246 and an input character of code 10, the transform receives
            // code 256.
            val c = (i0 + convert.current.code).toChar()
            arrayofChars2[index] = c
            val key = seed
            // Methods are looked up reflectively once and cached by a numeric key
            val res = try {
                val cache = ReflectionCache.methodCache
                // The Method is resolved only on the first call. After that it is read from the
                // cache, so loadClass and decodeBytes run once for this key.
                var method = cache[-1852852329]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        KeyEvent.keyCodeFromString("") + 44,
                        (KeyEvent.normalizeMetaState(0) + 46746).toChar(),
                        725 - Color.alpha(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1, 0, name)
                    method = clazz.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, c.code, key) as Char
            } catch (e: Throwable) {
                // Unwraps reflection's wrapper exception so callers get the invoked method's own
                // failure.
                throw e.cause ?: e
            }
            arrayofChars2[index] = res
            // convert.index is never incremented in this loop, so the loop advances only when this
            // reflected call moves it.
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val clazz = ReflectionCache.loadClass(
                        40 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        (1 - nanos.compareTo(0L)).toChar(),
                        475 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, convert, convert)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // A shift of zero or less leaves the order unchanged. A shift greater than i makes the
        // arraycopy lengths negative and throws.
        if (shift > 0) {
            cursorB = (cursorA + 43) % 128
            convert.shift = shift
            val copy = CharArray(i)
            System.arraycopy(arrayofChars2, 0, copy, 0, i)
            // Example: with i = 4 and shift = 1, "abcd" becomes "bcda". copy[0] goes to the last
            // slot and copy[1..3] fill slots 0..2.
            System.arraycopy(copy, 0, arrayofChars2, i - convert.shift, convert.shift)
            System.arraycopy(copy, convert.shift, arrayofChars2, 0, i - convert.shift)
        }
        // Reversal runs after the rotation, so a string that was both shifted and reversed is the
        // reverse of the rotated text.
        if (reverse) {
            cursorA = (cursorB + 1) % 128
            val reversed = CharArray(i)
            convert.index = 0
            // This loop, like the first one, relies on the reflected call under the same cache key
            // to advance convert.index.
            while (convert.index < i) {
                val index = convert.index
                reversed[index] = arrayofChars2[i - index - 1]
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1146700402]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 40,
                            View.MeasureSpec.getSize(0).toChar(),
                            475 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, convert, convert)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Replaces the working array only after all i slots of reversed have been filled.
            arrayofChars2 = reversed
        }

        val str = String(arrayofChars2)
        v[0] = str
    }

    private fun initValue() {
        seed = -952213107
    }

    /**
     * Builds a byte string of length mTag * 4 + 1. The first byte comes from 109 - mTagHitSlop,
     * and each later byte adds the next table byte, read from position bytesLength * 2 + 4 onward.
     */
    private fun decodeBytes(bytesLength: Byte, mTagHitSlop: Short, mTag: Int, result: Array<Any?>) {
        val bArr = encodedBytes
        // Trace for (0, 1, 0): i = 108, i2 = 1 and i3 = 4. The single byte is stored and the loop
        // breaks before any table read. With (0, 0, 0) the stored value is 109 instead.
        var i = 109 - mTagHitSlop
        var i2 = mTag * 4 + 1
        val bArr2 = ByteArray(i2)
        var i3 = bytesLength * 2 + 4
        var i4 = 0

        if (bArr == null) {
            // When there is no table, the first byte is i3 + i2 instead of 109 - mTagHitSlop, and
            // i3 moves past the index it used.
            val num: Int = i3;i3 = i3+1;i = num+ i2
            while (true) {
                bArr2[i4] = i.toByte()
                i4++
                if (i4 == i2) {
                    break
                }
                val num2: Int = i3
                i3++
                i += encodedBytes!![num2]
            }
        } else {
            while (true) {
                bArr2[i4] = i.toByte()
                i4++
                if (i4 == i2) {
                    break
                }
                val num2: Int = i3
                i3++
                i += bArr[num2]
            }
        }

        // Each byte becomes the char with the same low eight bits
        result[0] = String(CharArray(bArr2.size) { (bArr2[it].toInt() and 0xFF).toChar() })
    }

    /**
     * stateMarker is written here but never read elsewhere in this object.
     */
    private fun initBytes() {
        encodedBytes = ByteArray(0)
        stateMarker = 169
    }
}
