/*
 * Produces a DeviceConfig on each invoke by decrypting three strings and pairing them with a
 * config set, a default viewport and a default display mode. The init block sets encodedBytes and
 * seed before any decryption, and decryptString and decodeBytes both read that object-level state,
 * so this order has to hold. decryptString gets its per-character transform and its loop-advance
 * step from static methods looked up reflectively and kept in ReflectionCache.methodCache.
 * decodeBytes builds the name of one of those methods from encodedBytes. The cursor and step
 * fields are counters that are rewritten on most calls.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Being an object that implements () -> DeviceConfig, it can be passed wherever a factory function
 * is expected, and all of its mutable fields are shared by every caller.
 */
internal object ScrollContainerFactory23 : () -> DeviceConfig {
    /**
     * Table that decodeBytes reads from. initBytes sets it to an empty array, so once init has run
     * decodeBytes takes its non-null branch.
     */
    private var encodedBytes: ByteArray? = null
    private var stateMarker = 0
    private var seed = 0L

    /**
     * Counters updated as (x + k) % 128 from non-negative values, so they stay within 0..127. Only
     * the parity of some of these sums selects a branch, and none of them reaches the decrypted
     * text.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var stepX = 0
    private var stepY = 1

    /**
     * initBytes and initSeed have to run before the first decryptString call, because it reads
     * seed and calls decodeBytes, which reads encodedBytes.
     */
    init {
        initBytes()
        cursorA = 0
        cursorB = 1
        stepX = 1
        stepY = 0

        initSeed()

        stepX = (stepY + 91) % 128
    }

    override fun invoke(): DeviceConfig {
        stepX = (stepY + 115) % 128
        return if ((stepY + 115) % 2 != 0) {
            createContainer()
        } else {
            val container = createContainer()
            1 / 0
            container
        }
    }

    /**
     * Each string comes back through a one-element out array and is interned, so equal decrypted
     * values share a single String instance.
     */
    fun createContainer(): DeviceConfig {
        val out = arrayOfNulls<Any>(1)
        // TextUtils.indexOf returns -1 when the text is empty, so the i0 argument here works out
        // to -1 - (-1) = 0.
        decryptString("", -1 - TextUtils.indexOf("", '0'), out)
        val s = (out[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        decryptString("", ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1, out1)
        val s1 = (out1[0] as String).intern()
        // Current time is truncated to Int before it is passed. The cast fails with
        // ClassCastException if dispatch does not return a Set.
        val set = ConfigSets.dispatch(emptyArray(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        // -1 is passed for both size values, with the DEFAULT viewport type.
        val viewport = PinViewportSize(ViewportType.DEFAULT, -1, -1)
        val mode = DisplayMode.DEFAULT
        val out2 = arrayOfNulls<Any>(1)
        decryptString("", View.combineMeasuredStates(0, 0), out2)
        val s2 = (out2[0] as String).intern()
        return DeviceConfig(
            s,
            s1,
            set,
            viewport,
            mode,
            s2
        ).also {
            stepY = (stepX + 109) % 128
            if ((stepX + 109) % 2 != 0) {
                throw NullPointerException()
            }
        }
    }

    private fun initSeed() {
        seed = -947617046777536579L
    }

    /**
     * Produces the plain text for s and stores it in v[0]. CipherState.prepare expands the input
     * together with i0 and a key derived from seed. Each character from position 4 onward then
     * goes through a reflected transform, and the four leading characters are dropped from the
     * result.
     */
    private fun decryptString(
        s: String?,
        i0: Int,
        v: Array<Any?>
    ) {
        cursorA = (cursorB + 81) % 128
        val chars: CharArray?
        if (s == null) {
            chars = null
        } else {
            cursorA = (cursorB + 67) % 128
            if ((cursorB + 67) % 2 != 0) {
                s.toCharArray()
                throw NullPointerException()
            }
            chars = s.toCharArray()
        }
        val convert = DecodeCursor()
        // The first four characters of the returned array act as a repeating key for all later
        // positions.
        val arrayofChars = CipherState.prepare(seed xor 0x25344a1df206043bL, chars, i0)
        convert.index = 4
        while (convert.index < arrayofChars.size) {
            val index = convert.index
            convert.offset = index - 4
            // Example: at index 6 the character is XORed with the key character at 6 % 4 = 2, and
            // the position passed on is 6 - 4 = 2.
            val mixed = (arrayofChars[index].code xor arrayofChars[index % 4].code).toLong()
            val position = (index - 4).toLong()
            val key = seed
            // Methods are looked up reflectively once and cached by a numeric key
            val chars2 = try {
                // The method is resolved only on the first call. Later calls reuse the cached
                // Method for this key, so loadClass and decodeBytes do not run again.
                val cache = ReflectionCache.methodCache
                var method = cache[-45983516]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        View.MeasureSpec.getSize(0) + 35,
                        (54921 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        2692 - TextUtils.indexOf("", '0', 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = clazz.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    cache[-45983516] = method
                }
                (method as Method).invoke(null, mixed, position, key) as Char
            } catch (e: Throwable) {
                // Unwraps the exception that reflection wraps around a failure, so callers see the
                // invoked method's own exception.
                throw e.cause ?: e
            }

            arrayofChars[index] = chars2
            // No line in this loop increments convert.index, so the loop ends only when this
            // reflected call moves it forward.
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[2129558084]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    method = (ReflectionCache.loadClass(
                        50 - KeyEvent.getModifierMetaStateMask().toByte(),
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 92
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129558084] = method
                }
                (method as Method).invoke(null, convert, convert)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Skips the four key characters. An array of exactly four characters yields an empty
        // string.
        val str = String(arrayofChars, 4, arrayofChars.size - 4)
        cursorA = (cursorB + 9) % 128
        v[0] = str
    }

    /**
     * Builds a byte string of length mTagHitSlop * 3 + 1. The first byte comes from length, or
     * from length2 + i when there is no table, and each later byte adds the next table byte to the
     * running total.
     */
    private fun decodeBytes(
        bytesLength: Byte,
        mTagHitSlop: Short,
        mTag: Byte,
        result: Array<Any?>
    ) {
        // Trace for (0, 0, 0): i = 4, length = 113, the output is one byte long and length2 = 0.
        // The first byte is stored and the loop returns before any table byte is read.
        var i = 4 - mTag * 3
        val length = bytesLength * 2 + 113
        val bArr = encodedBytes
        val bArr2 = ByteArray(mTagHitSlop * 3 + 1)
        val length2 = bArr2.size - 1
        var i2 = 0
        var i3: Int
        if (bArr == null) {
            i3 = length2 + i
            i++
        } else {
            i3 = length
        }

        while (true) {
            bArr2[i2] = i3.toByte()
            if (i2 == length2) {
                // Each byte becomes the char with the same low eight bits
                result[0] = String(CharArray(bArr2.size) { (bArr2[it].toInt() and 0xFF).toChar() })
                return
            } else {
                i2++
                val num3 = bArr!![i]
                i++
                i3 += num3
            }
        }
    }

    /**
     * stateMarker is written here but is not read anywhere in this object.
     */
    private fun initBytes() {
        encodedBytes = ByteArray(0)
        stateMarker = 168
    }
}
