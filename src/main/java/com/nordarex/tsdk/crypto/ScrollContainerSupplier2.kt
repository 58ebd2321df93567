/*
 * Builds a ScrollContainer from three strings made by decodeString, a TagSetProvider tag set, a
 * ScrollAnimation and the background color. decodeString gets a character buffer from
 * DecodeCursor.prepare, whose first four entries act as a repeating key: each later entry is XORed
 * with one of them and passed with its offset and the seed to a method found by reflection. Found
 * Methods live in ReflectionHelper.cache under fixed keys, and decodeName supplies their names.
 * Counters kept modulo 128 pick by parity whether invoke and buildContainer return or throw, and
 * init sets them before first use.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerSupplier2 : () -> ScrollContainer {
    private var cipherTable: ByteArray? = null
    private var cipherTableTag = 0
    /**
     * Passed to the per-character reflected call and, XORed with a fixed constant, to
     * DecodeCursor.prepare.
     */
    private var seed: Long = 0
    private var decodeState = 0
    private var decodeBaseState = 0
    private var primaryState = 0
    private var secondaryState = 0

    init {
        initCipherTable()
        decodeState = 0
        decodeBaseState = 1
        primaryState = 0
        secondaryState = 1
        initSeed()
        // primaryState becomes (1 + 93) % 128 = 94, the even starting value that keeps invoke on
        // its returning path.
        primaryState = (secondaryState + 93) % 128
    }

    // Decodes an obfuscated string for the given key and stores it in out[0]
    private fun decodeString(text: String?, key: Int, out: Array<Any?>) {
        val chars: CharArray?
        if (text == null) {
            chars = null
        } else {
            // decodeBaseState is set only in init, so step is always 1 + 57 = 58, even, and the
            // throw is not reached.
            val step = decodeBaseState + 57
            decodeState = step % 128
            if (step % 2 != 0) {
                text.toCharArray()
                throw NullPointerException()
            }
            chars = text.toCharArray()
        }
        val cursor = DecodeCursor()
        val decoded = DecodeCursor.prepare(seed xor 0x25344a1df206043bL, chars, key)
        // Starts at 4 because positions 0..3 hold the key entries; the loop relies on the second
        // reflected call to advance cursor.index.
        cursor.index = 4
        while (true) {
            val position = cursor.index
            if (position >= decoded.size) {
                break
            }
            decodeState = (decodeBaseState + 115) % 128
            val offset = position - 4
            cursor.offset = offset
            // Each entry is XORed with the key entry at position % 4; for example position 9 uses
            // decoded[1] with offset 5.
            val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
            val currentSeed = seed
            val cache = ReflectionHelper.cache
            val value = try {
                var method = cache[-45983516]
                if (method == null) {
                    val owner = ReflectionHelper.resolveClass(
                        TextUtils.getOffsetAfter("", 0) + 35,
                        (54922 - TextUtils.indexOf("", "", 0)).toChar(),
                        2692 - ExpandableListView.getPackedPositionChild(0L)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    val longType = Long::class.javaPrimitiveType
                    // Resolves the method taking three primitive longs on a cache miss and stores
                    // it under this key.
                    method = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                    cache[-45983516] = method
                }
                (method as Method).invoke(null, mixed, offset.toLong(), currentSeed) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Overwrites the entry in place, so the key entries at 0..3 stay untouched for later
            // positions.
            decoded[position] = value
            try {
                var method = cache[2129558084]
                if (method == null) {
                    val classId = View.getDefaultSize(0, 0) + 51
                    val classKey = View.resolveSizeAndState(0, 0, 0).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (ReflectionHelper.resolveClass(
                        classId,
                        classKey,
                        93 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129558084] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Drops the four key entries and returns only the decoded remainder.
        out[0] = String(decoded, 4, decoded.size - 4)
    }

    // Builds a reflected method name from the cipher table and stores it in out[0]
    private fun decodeName(start: Short, shift: Int, size: Int, out: Array<Any?>) {
        var value = start * 4 + 113
        val table = cipherTable
        // Called with size 0 and start 0, so length is 1 and the single byte written is 113,
        // returned before the table is read.
        val length = size * 3 + 1
        var tableIndex = 4 - shift * 2
        val bytes = ByteArray(length)
        val last = length - 1
        var index = 0
        if (table == null) {
            value = -value + tableIndex
            tableIndex++
        }
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = table!![tableIndex]
            index++
            value = -delta + value
            tableIndex++
        }
    }

    fun buildContainer(): ScrollContainer {
        val length = PointF.length(0.0f, 0.0f)
        val firstKey = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 1
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", firstKey, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondKey = View.combineMeasuredStates(0, 0) + 1
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        // Tags come from TagSetProvider with fixed arguments plus the current time truncated to
        // Int.
        val tags = TagSetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val animation = ScrollAnimation(ScrollDefaults.verticalScrollAmount, 0, 30)
        val color = ScrollColor.BackgroundColor
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val thirdKey = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, tags, animation, color, third)
        // From primaryState 94, step is 121, odd, so the container is returned and secondaryState
        // becomes 121.
        val step = primaryState + 27
        secondaryState = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    override fun invoke(): ScrollContainer {
        // primaryState moves by (27 + 119) % 128 = 146 per call, so it stays even; step is odd,
        // skipping the throw, and first equals 151.
        val step = primaryState + 57
        secondaryState = step % 128
        if (step % 2 == 0) {
            buildContainer()
            throw ArithmeticException("/ by zero")
        }
        val container = buildContainer()
        // After buildContainer secondaryState is 121 on the first call, so next is 240, even, the
        // container is returned and primaryState becomes 112.
        val next = secondaryState + 119
        primaryState = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initSeed() {
        seed = 3240927904315109050L
    }

    private fun initCipherTable() {
        cipherTable = ByteArray(0)
        cipherTableTag = 225
    }
}
