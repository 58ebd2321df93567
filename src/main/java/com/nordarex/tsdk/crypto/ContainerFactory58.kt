/*
 * Builds a ScrollContainer from two strings produced by decodeString and a set returned by
 * SetSource.collect. decodeString maps each char of the encoded table through a method found by
 * reflection, then copies a slice, applies a per-char step that chains on the previous output
 * char, rotates, optionally reverses and shifts the codes down. Reflected methods are cached in
 * ReflectCache.methodMap under fixed int keys, so each lookup runs once and later calls reuse it.
 * decodeBytes builds the names of those methods from keyBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements the zero-argument function type, so the object can be passed wherever a () ->
 * ScrollContainer supplier is expected.
 */
object ContainerFactory58 : () -> ScrollContainer {

    /**
     * Supplies the per-step increments for decodeBytes, and its byte at index 1 seeds the
     * arguments for each method-name build.
     */
    private val keyBytes = byteArrayOf()
    /**
     * Table that decodeString maps and slices; when it is null the mapping pass is skipped and the
     * slice copy reads from null.
     */
    private var encoded: CharArray? = charArrayOf()

    // Builds a method name from keyBytes; each byte becomes a char with a zero high byte
    private fun decodeBytes(i: Int, s: Short, s1: Short, os: Array<Any?>) {
        // The start value, length and offset are linear in the arguments: s = 0 gives length 1 and
        // out[0] = s1 * 3 + 65, while s = -1 gives length 4 and, with i = -1, reading starts at
        // keyBytes[8].
        var value = s1 * 3 + 65
        val length = 1 - s * 3
        var offset = 4 - i * 4
        val out = ByteArray(length)
        val last = length - 1
        var index = 0
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                // Masking with 0xFF turns each signed byte into a char from 0 to 255 instead of a
                // negative code.
                os[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                return
            }
            index++
            value += keyBytes[offset]
            offset++
        }
    }

    // Decodes a slice of the encoded table; failures of the reflective calls rethrow their cause
    private fun decodeString(z: Boolean, iArr: IntArray, str: String?, objArr: Array<Any?>) {
        try {
            // ISO_8859_1 encodes each char as one byte, so str2[position] lines up with character
            // position in the loop below.
            val str2 = str?.toByteArray(Charsets.ISO_8859_1)
            val cursor = DecodeCursor()
            val i2 = iArr[0]
            val i3 = iArr[1]
            val i4 = iArr[2]
            val i5 = iArr[3]
            var cArr2 = encoded
            if (cArr2 != null) {
                val length = cArr2.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val methodMap = ReflectCache.methodMap
                    // Cache lookup keyed by a fixed int; on a miss the owner class and method are
                    // resolved once and stored back.
                    var dynamicMethod = methodMap[436394827]
                    if (dynamicMethod == null) {
                        val owner = ReflectCache.classFor(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 52,
                            (15254 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                            android.os.Process.getGidForName("") + 425
                        ) as Class<*>
                        val b = (keyBytes[1] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b.toShort(), b.toShort(), name)
                        dynamicMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodMap[436394827] = dynamicMethod
                    }
                    mapped[i] = (dynamicMethod as Method).invoke(null, cArr2[i].code) as Char
                }
                cArr2 = mapped
            }
            var aCharArray = CharArray(i3)
            // Takes i3 chars starting at index i2; an out-of-range slice throws, and the catch
            // below rethrows it.
            System.arraycopy(cArr2, i2, aCharArray, 0, i3)
            if (str2 != null) {
                val cArr3 = CharArray(i3)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= i3) {
                        aCharArray = cArr3
                        break
                    }
                    val current = aCharArray[position]
                    // A flag byte of 1 selects the method cached under one key, any other byte the
                    // other; both receive the current char and the previous output char, so each
                    // output depends on the one before it.
                    if (str2[position].toInt() == 1) {
                        val methodMap = ReflectCache.methodMap
                        var dynamicMethod = methodMap[927710185]
                        if (dynamicMethod == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val owner = ReflectCache.classFor(
                                34 - (ViewConfiguration.getEdgeSlop() shr 16),
                                TextUtils.getTrimmedLength("").toChar(),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1194
                            ) as Class<*>
                            val b = keyBytes[1]
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b1.toInt(), b1.toShort(), b.toShort(), name)
                            dynamicMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methodMap[927710185] = dynamicMethod
                        }
                        cArr3[position] = (dynamicMethod as Method).invoke(null, current.code, previous.code) as Char
                    } else {
                        val methodMap = ReflectCache.methodMap
                        var dynamicMethod = methodMap[2014389375]
                        if (dynamicMethod == null) {
                            val owner = ReflectCache.classFor(
                                View.resolveSize(0, 0) + 69,
                                (32226 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                934 - TextUtils.getOffsetBefore("", 0)
                            ) as Class<*>
                            val b = (keyBytes[1] - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b.toShort(), (b.toInt() or 0x13).toByte().toShort(), name)
                            dynamicMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methodMap[2014389375] = dynamicMethod
                        }
                        cArr3[position] = (dynamicMethod as Method).invoke(null, current.code, previous.code) as Char
                    }
                    // The output char, not the input char, feeds the next step.
                    previous = cArr3[cursor.position]
                    // advances the cursor
                    val methodMap = ReflectCache.methodMap
                    var advance = methodMap[625315228]
                    if (advance == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        advance = (ReflectCache.classFor(
                            50 - android.os.Process.getGidForName(""),
                            Color.green(0).toChar(),
                            42 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodMap[625315228] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
            }
            // Rotates left by i5: with i3 = 5 and i5 = 2, int is 3, tmp[0..1] land at 3..4 and
            // tmp[2..4] at 0..2, so chars ABCDE become CDEAB.
            if (i5 > 0) {
                val tmpArray = CharArray(i3)
                System.arraycopy(aCharArray, 0, tmpArray, 0, i3)
                val int = i3 - i5
                System.arraycopy(tmpArray, 0, aCharArray, int, i5)
                System.arraycopy(tmpArray, i5, aCharArray, 0, int)
            }
            // Reverses the slice in place via a new array, after the rotation, so the order of
            // these two steps changes the result.
            if (z) {
                val cArr5 = CharArray(i3)
                cursor.position = 0
                while (cursor.position < i3) {
                    cArr5[cursor.position] = aCharArray[i3 - cursor.position - 1]
                    cursor.position++
                }
                aCharArray = cArr5
            }
            // Subtracts iArr[2] (the same value as i4) from every code, e.g. 100 with i4 = 3
            // becomes 97.
            if (i4 > 0) {
                cursor.position = 0
                while (cursor.position < i3) {
                    aCharArray[cursor.position] = (aCharArray[cursor.position].code - iArr[2]).toChar()
                    cursor.position++
                }
            }
            objArr[0] = String(aCharArray)
        } catch (e: Throwable) {
            // Method.invoke wraps a thrown exception in its cause, so rethrowing the cause
            // surfaces the real failure; a throwable without a cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    override fun invoke(): ScrollContainer = createContainer()

    fun createContainer(): ScrollContainer {
        var values1 = arrayOfNulls<Any>(1)
        // The first string is decoded without reversal and with an empty flag string, so no
        // per-char step runs; the second is reversed and passes null, which also skips the
        // per-char step.
        decodeString(false, intArrayOf(), "", values1)
        // Interning makes equal decoded strings share one instance with any other interned copy.
        val values1s = (values1[0] as String).intern()
        values1 = arrayOfNulls(1)
        decodeString(true, intArrayOf(), null, values1)
        // The result is cast to Set and fails with ClassCastException if SetSource.collect returns
        // anything else.
        val hosts = SetSource.collect(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        // Bundles both decoded strings, the collected set, a Dependencies built with flag value 1,
        // the default scroll policy and an empty extra.
        return ScrollContainer(
            first = values1s,
            second = (values1[0] as String).intern(),
            keys = hosts,
            dependencies = Dependencies(initializeWindowBuilder, 0b0001),
            mode = ScrollPolicy.Default,
            extra = ""
        )
    }

}
