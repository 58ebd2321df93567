/*
 * Builds a ScrollContainer on demand: invoke delegates to createContainer, which decodes three
 * text values with decryptString, takes a Set from ContainerDefaults.dispatch, and adds a fixed
 * AnimationSpec and the default style. decryptString copies a window of the shared decodeChars
 * table, maps each char through reflectively resolved methods, and then rotates, reverses and
 * shifts the result. Each reflective method is resolved once through Lookup.resolveClass and a
 * name built by decodeName, then kept in Lookup.cache under a fixed integer key. The four counters
 * are shared mutable state that every call advances modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory12 : () -> ScrollContainer {
    /**
     * Byte table that decodeName walks as a sequence of deltas; decryptString also reads its
     * element at index 2 to derive the arguments for decodeName.
     */
    private var lookupTable: ByteArray? = byteArrayOf()
    private const val mask: Int = 0xe2
    /**
     * Counters paired with decodeTurn and advanced inside decryptString; they start at 0 and 1 and
     * only ever add positive steps before % 128, so they stay in 0..127.
     */
    private var decodeStep: Int = 0
    private var decodeTurn: Int = 1
    /**
     * Same scheme as decodeStep/decodeTurn, but advanced only by the init block, invoke and
     * createContainer.
     */
    private var callStep: Int = 0
    private var callTurn: Int = 1
    /**
     * Source char table; decryptString maps every entry into a fresh array before slicing, so this
     * array itself is never written.
     */
    private var decodeChars: CharArray? = charArrayOf()

    init {
        val step = callStep + 53
        callTurn = step % 128
        if (step % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO")
            val unused = 42 / 0
        }
    }

    // Decodes an encoded string; the result is stored in out[0].
    private fun decryptString(reverse: Boolean, params: IntArray, str: String?, out: Array<Any?>) {
        // These bytes act as per-position flags in the combining loop: a byte equal to 1 selects
        // one two-argument method, and any other value selects the other.
        val byteArray: ByteArray? = str?.toByteArray(charset(""))
        val cursor = Cursor()
        // params layout: [0] start index in the table, [1] output length, [2] amount subtracted
        // from each char, [3] left-rotation count.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table: CharArray? = decodeChars

        if (table != null) {
            val step = decodeStep + 115
            decodeTurn = step % 128
            val decoded = CharArray(table.size)
            for (index in table.indices) {
                val ch = table[index]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(ch.code)
                    val cache = Lookup.cache
                    // The method is looked up only when the cache has no entry for this key, so
                    // class resolution and name decoding run once per key.
                    var method = cache[436394827]
                    if (method == null) {
                        val cls = Lookup.resolveClass(
                            50 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (15254 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            424 - ExpandableListView.getPackedPositionGroup(0L)
                        ) as Class<*>
                        val b = (lookupTable!![2] + 1).toByte()
                        val b1 = b
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toInt(), b1, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (th: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause surfaces the original
                    // exception to the caller.
                    throw th.cause ?: th
                }
                decoded[index] = charValue
            }
            table = decoded
        }
        var chars = CharArray(length)
        // Copies table[offset until offset + length]; if that window runs past the table,
        // arraycopy throws.
        System.arraycopy(table, offset, chars, 0, length)
        if (byteArray != null) {
            val step = decodeTurn + 101
            decodeStep = step % 128
            val result = CharArray(length)
            cursor.x = 0
            var previous = '\u0000'
            while (true) {
                val position = cursor.x
                if (position >= length) {
                    chars = result
                    break
                }
                if (byteArray[position].toInt() == 1) {
                    val current = chars[position]
                    val charValue: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = Lookup.cache
                        var method = cache[927710185]
                        if (method == null) {
                            val cls = Lookup.resolveClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 34,
                                (android.os.Process.myTid() shr 22).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 1195
                            ) as Class<*>
                            val b = lookupTable!![2]
                            val b1 = (-b).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName((b + 1).toByte().toInt(), b1.toInt(), (b1 - 1).toByte(), nameOut)
                            val name = nameOut[0] as String
                            method = cls.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    result[position] = charValue
                } else {
                    val current = chars[position]
                    val charValue: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = Lookup.cache
                        var method = cache[2014389375]
                        if (method == null) {
                            val cls = Lookup.resolveClass(
                                Color.red(0) + 69,
                                (32226 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                934 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            val b = lookupTable!![2]
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(b1.toInt(), (b1.toInt() or 0x13).toByte().toInt(), (b + 1).toByte(), nameOut)
                            val name = nameOut[0] as String
                            method = cls.getMethod(
                                name,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    result[position] = charValue
                }
                // Nothing else in this loop changes cursor.x, so the loop relies on the reflective
                // call below to move it toward length.
                previous = result[cursor.x]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = Lookup.cache
                    var method = cache[625315228]
                    if (method == null) {
                        val green = 51 - Color.green(0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (Lookup.resolveClass(
                            green,
                            (threadTime.compareTo(-1L) - 1).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 42
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
        }
        // Rotates left by rotation. Example: length 5, rotation 2, "abcde" gives split 3;
        // copy[0..1] goes to chars[3..4] and copy[2..4] to chars[0..2], giving "cdeab". A rotation
        // larger than length makes split negative, and arraycopy throws.
        if (rotation > 0) {
            val step = decodeStep + 101
            decodeTurn = step % 128
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        // Writes chars from the end into a new array, so "abc" becomes "cba".
        if (reverse) {
            val reversed = CharArray(length)
            cursor.x = 0
            while (true) {
                var position = cursor.x
                if (position >= length) {
                    break
                }
                val step = decodeTurn + 41
                val stepValue = step % 128
                decodeStep = stepValue
                reversed[position] = chars[length - position - 1]
                position++
                cursor.x = position
                val nextStep = stepValue + 11
                decodeTurn = nextStep % 128
            }
            chars = reversed
        }
        if (shift > 0) {
            val step = decodeStep + 49
            decodeTurn = step % 128
            // The start index depends on the parity of decodeStep + 49. For example, decodeStep 0
            // gives 49, which is odd, so the loop starts at 0; an even sum skips the first char.
            // Because of this, the number and order of earlier decryptString calls can change the
            // output whenever shift > 0.
            var position = if (step % 2 == 0) 1 else 0
            while (true) {
                cursor.x = position
                position = cursor.x
                if (position >= length) {
                    break
                }
                val nextStep = decodeTurn + 119
                decodeStep = nextStep % 128
                // Subtracts the same value that was read into shift, once per position from the
                // start index to length - 1.
                chars[position] = chars[position] - params[2]
                position++
            }
        }
        val decodedString = String(chars)
        val step = decodeTurn + 91
        decodeStep = step % 128
        // Results are returned through out[0]; every caller casts that slot to String.
        out[0] = decodedString
    }

    /**
     * Implements the () -> ScrollContainer function type, so this object can be passed wherever
     * such a factory is expected; it only adds counter updates around createContainer.
     */
    override fun invoke(): ScrollContainer {
        val step = callTurn + 27
        callStep = step % 128
        val container = createContainer()
        val nextStep = callStep + 11
        callTurn = nextStep % 128
        return container
    }

    /**
     * The three decryptString calls share the decode counters, so reordering them can change which
     * texts are produced (see the shift step).
     */
    fun createContainer(): ScrollContainer {
        val firstParams = intArrayOf()
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(true, firstParams, "", firstOut)
        // intern returns the canonical pooled instance, so equal decoded texts share one String
        // object.
        val firstText = ((firstOut[0] as String) as java.lang.String).intern()
        val secondParams = intArrayOf()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(false, secondParams, "", secondOut)
        val secondText = ((secondOut[0] as String) as java.lang.String).intern()
        // The cast throws ClassCastException if dispatch returns null or anything that is not a
        // Set.
        val set = ContainerDefaults.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val animation = AnimationSpec(AnimationKind.STANDARD, 0, 250)
        val style = ContainerStyle.DEFAULT
        val lastParams = intArrayOf()
        val lastOut = arrayOfNulls<Any>(1)
        decryptString(true, lastParams, "", lastOut)
        val lastText = ((lastOut[0] as String) as java.lang.String).intern()
        // Argument order: first decoded text, second decoded text, the set, animation, style, then
        // the third decoded text.
        val container = ScrollContainer(firstText, secondText, set, animation, style, lastText)
        val step = callStep + 29
        callTurn = step % 128
        return container
    }

    /**
     * Builds a string of third * 4 + 1 bytes. The first byte is second * 3 + 65, and each later
     * byte is the previous value minus lookupTable[tableIndex], with tableIndex starting at first
     * * 2 + 4. Example: first 0, second 0, third 1 gives 5 bytes: 65, then successive subtractions
     * of table[4], table[5], table[6] and table[7].
     */
    private fun decodeName(
        first: Int,
        second: Int,
        third: Byte,
        out: Array<Any?>
    ) {
        val table = lookupTable
        var value = second * 3 + 65
        var tableIndex = first * 2 + 4
        // A negative third gives a negative size, and ByteArray throws; third 0 yields a one-byte
        // string and never reads the table.
        val size = third * 4 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0
        if (table == null) {
            tableIndex++
            value += -last
        }
        while (true) {
            // toByte keeps the low 8 bits of value, so values outside the byte range wrap.
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to the char with the same unsigned value (0..255), so
                // the string has exactly size chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = table!![tableIndex]
            index++
            tableIndex++
            value += -delta
        }
    }
}
