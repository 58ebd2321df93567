/*
 * Builds a ScrollContainer on each invoke from three strings produced by decodeString, a Set cast
 * from SetFactory.dispatch, a ValueRange and EntryMode.STANDARD. decodeString cuts a slice from
 * charTable, which a reflectively found method may map char by char first. It then transforms the
 * slice with more reflective calls chained on the previous output char, and rotates, reverses and
 * shifts it. decodeBytes supplies those reflective method names from byteTable, and each resolved
 * Method is kept in ClassResolver.methodCache under a fixed int key so later calls skip the
 * lookup. Both tables are filled in init before anything reads them.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object StringDecoderLambda2 : Lambda<ScrollContainer>(0), () -> ScrollContainer {
    /**
     * Read only by decodeBytes; a null value switches its first byte to a position-based value.
     */
    private var byteTable: ByteArray? = null
    private var byteTableMarker = 0
    private var charTable: CharArray? = null
    /**
     * Recomputed as callStep plus a constant, modulo 128, at several points in decodeString;
     * callStep is 1 after init.
     */
    private var callCounter = 0
    private var callStep = 0
    /**
     * indexA and indexB update each other as the other plus a constant, modulo 128, and the parity
     * of the sum picks a branch in init, invoke and createEntry.
     */
    private var indexA = 0
    private var indexB = 0

    init {
        // The tables are set before the counters because every decoding path reads them.
        initByteTable()
        callCounter = 0
        callStep = 1
        indexA = 0
        indexB = 1
        initCharTable()
        // With indexA at 0 the sum is 115, so indexB becomes 115 and the odd sum skips the branch.
        val i = indexA + 115
        indexB = i % 128
        if (i % 2 == 0) {
            val result = 5 / 0
        }
    }

    // Builds a string from the byte table, starting at the given seed value.
    private fun decodeBytes(start: Short, lengthKey: Int, seed: Int, dst: Array<Any?>) {
        // The loop increments position before each table read, so the first byte read is at start
        // + 5.
        var position = start + 4
        val table = byteTable
        // The output holds 1 - 3 * lengthKey bytes; with lengthKey 0 it is one byte, so the loop
        // writes value once and returns without touching the table.
        val size = 1 - lengthKey * 3
        var value = seed * 3 + 65
        val out = ByteArray(size)
        val outIndex = size - 1
        var i: Int
        if (table == null) {
            value = outIndex + -position
            i = 0
        } else {
            i = 0
        }
        while (true) {
            position++
            out[i] = value.toByte()
            // Returning right after the last slot is written means no table read follows the final
            // byte.
            if (i == outIndex) {
                // ISO-8859-1 turns each byte into one char with the same unsigned code.
                dst[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            i++
            value += -table!![position]
        }
    }

    // Takes a slice of the char table and unmasks, rotates, reverses and shifts it.
    private fun decodeString(reverse: Boolean, token: IntArray, mask: String?, dst: Array<Any?>) {
        val maskBytes: ByteArray? = if (mask != null) (mask as java.lang.String).getBytes("") else null
        val cursor = CharCursor()
        // The token holds, in order, the slice offset, slice length, shift amount and rotation
        // count.
        val offset = token[0]
        val length = token[1]
        val shift = token[2]
        val rotation = token[3]

        var table = charTable
        // Mapped chars go into a local copy, so charTable itself stays unchanged between calls.
        if (table != null) {
            val size = table.size
            val transformed = CharArray(size)
            for (index in 0 until size) {
                val step = callStep + 35
                callCounter = step % 128
                val value = table[index]
                val converted = try {
                    val cache = ClassResolver.methodCache
                    // The lookup runs only on the first call; later calls take the cached Method.
                    var method = cache[436394827]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ClassResolver.resolveClass(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 52,
                            (15254 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                            424 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        // Start -1, lengthKey 0 and seed 0 make decodeBytes build a one-char
                        // method name.
                        decodeBytes(first.toShort(), second.toInt(), second.toInt(), names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, value.code) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause passes the invoked method's own exception up in place
                    // of the reflection wrapper.
                    throw e.cause ?: e
                }
                transformed[index] = converted
            }
            table = transformed
        }

        var chars = CharArray(length)
        // Throws IndexOutOfBoundsException if offset plus length passes the table's end.
        System.arraycopy(table, offset, chars, 0, length)

        // A mask byte of 1 selects one two-argument method and any other value selects another.
        // Each method receives the current char and the previously decoded char, so every output
        // depends on the one before it.
        if (maskBytes != null) {
            val decoded = CharArray(length)
            cursor.position = 0
            var previous = '\u0000'
            while (true) {
                val position = cursor.position
                if (position >= length) {
                    chars = decoded
                    break
                }
                val step = callStep + 109
                callCounter = step % 128
                val current = chars[position]
                // The mask must hold at least length bytes, or this index throws.
                if (maskBytes[position].toInt() != 1) {
                    val converted = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = ClassResolver.resolveClass(
                                TextUtils.getTrimmedLength("") + 69,
                                (TextUtils.getOffsetBefore("", 0) + 32226).toChar(),
                                934 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeBytes(first.toShort(), second.toInt(), (second.toInt() or 0x13).toByte().toInt(), names)
                            method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = converted
                } else {
                    val converted = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ClassResolver.resolveClass(
                                34 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                TextUtils.getTrimmedLength("").toChar(),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1194
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeBytes(first.toShort(), second.toInt(), (second + 1).toByte().toInt(), names)
                            method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = converted
                }
                // Taken before the cursor moves, so the next step sees the char just written.
                previous = decoded[cursor.position]
                // Advances the cursor.
                try {
                    // This call is the only thing that moves cursor.position, so the loop ends
                    // only once it reaches length.
                    val cache = ClassResolver.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        method = (ClassResolver.resolveClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 51,
                            (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                            41 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rotates left by rotation: length 5 and rotation 2 give a split of 3, so "abcde" becomes
        // "cdeab". A rotation above length makes split negative and the copy throws.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }

        // Fills a new array back to front, so "abc" becomes "cba".
        if (reverse) {
            val step = callStep + 89
            callCounter = step % 128
            val reversed = CharArray(length)
            var index = 0
            while (true) {
                cursor.position = index
                index = cursor.position
                if (index >= length) {
                    break
                }
                reversed[index] = chars[length - index - 1]
                index++
            }
            chars = reversed
        }

        if (shift > 0) {
            var index = 0
            while (true) {
                cursor.position = index
                index = cursor.position
                if (index >= length) {
                    break
                }
                // Subtracts the shift from each char code, so 'd' (100) with shift 3 becomes 'a'
                // (97).
                chars[index] = (chars[index].code - token[2]).toChar()
                index++
            }
        }

        dst[0] = String(chars)
    }

    override fun invoke(): ScrollContainer {
        // Right after init indexA is 0, so the sum is 105 and the odd value goes straight to
        // createEntry.
        val i = indexA + 105
        indexB = i % 128
        if (i % 2 == 0) {
            createEntry()
            throw NullPointerException()
        }
        return createEntry()
    }

    /**
     * The first string is decoded unreversed and the other two reversed; all three are interned
     * before being passed to the constructor, along with the set, range and mode.
     */
    fun createEntry(): ScrollContainer {
        val firstToken = intArrayOf()
        val firstResult = arrayOfNulls<Any>(1)
        decodeString(false, firstToken, "", firstResult)
        val first = (firstResult[0] as String).intern()
        val secondToken = intArrayOf()
        val secondResult = arrayOfNulls<Any>(1)
        decodeString(true, secondToken, "", secondResult)
        val second = (secondResult[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.dispatch(arrayOf<Any>(), -813810027, 813810032, System.currentTimeMillis().toInt()) as Set<Nothing>
        val range = ValueRange(RangeKind.STANDARD, 0, 1)
        val mode = EntryMode.STANDARD
        val thirdToken = intArrayOf()
        val thirdResult = arrayOfNulls<Any>(1)
        decodeString(true, thirdToken, "", thirdResult)
        val third = (thirdResult[0] as String).intern()
        val entry = ScrollContainer(first, second, set, range, mode, third)
        // Updates indexA for the next invoke; both branches return the same entry.
        val i = indexB + 77
        indexA = i % 128
        if (i % 2 != 0) {
            val result = 88 / 0
            return entry
        }
        return entry
    }

    /**
     * Called from init before any decodeString call reads charTable.
     */
    internal fun initCharTable() {
        charTable = charArrayOf()
    }

    internal fun initByteTable() {
        byteTable = byteArrayOf()
        // Set alongside the table; nothing shown here reads it.
        byteTableMarker = 135
    }
}
