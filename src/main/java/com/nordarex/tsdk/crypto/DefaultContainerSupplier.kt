/*
 * Builds a ScrollContainer from three strings produced by a private decoder, a character set from
 * SetFactory, a standard animation and the default direction. invoke delegates to buildContainer,
 * which computes a shift byte and a length for each string from platform calls and passes them to
 * decodeString. decodeString converts a shared character grid and its width through methods that
 * DynamicLoader resolves by reflection and invokeCached stores under integer keys. It then decodes
 * the input two characters at a time against that grid and XORs every output char. init fills the
 * name bytes, seed, grid and width before any decoding, and every call rewrites the counter
 * fields.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements a zero-argument function type, so the object can be passed wherever a () ->
 * ScrollContainer factory is expected.
 */
internal object DefaultContainerSupplier : () -> ScrollContainer {
    /**
     * Source for methodName, which reads two bytes per extra character starting at index offset *
     * 2 + 4.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Only the low three bits are used, as the base byte for one reflected method name in
     * decodeString.
     */
    private var nameSeed = 0
    /**
     * Encoded grid width, which is passed through a reflected method to get the real char code
     * before use.
     */
    private var encodedWidth = '\u0000'
    /**
     * Grid of characters in row-major order; decodeString converts every element through
     * reflection on each call and works on that converted copy.
     */
    private var encodedTable: CharArray? = null
    /**
     * decodeCounter and decodeStep are rewritten modulo 128 on each decodeString call, so they
     * stay in 0..127.
     */
    private var decodeCounter = 0
    private var decodeStep = 1
    /**
     * Rewritten modulo 128 in init, invoke and buildContainer.
     */
    private var counter = 0
    private var step = 1

    /**
     * The name bytes and the grid must be set before any decodeString call, because methodName and
     * the grid lookups read them.
     */
    init {
        initNameBytes()
        initTable()
        val next = step + 125
        counter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * The container is built before the counter check, so the value returned is the one from
     * buildContainer.
     */
    override fun invoke(): ScrollContainer {
        counter = (step + 83) % 128
        val container = buildContainer()
        val next = step + 21
        counter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    /**
     * Each string comes from one decodeString call with its own shift and length, and each is
     * interned so equal results share one instance.
     */
    fun buildContainer(): ScrollContainer {
        val firstShift = (Drawable.resolveOpacity(0, 0) + 1).toByte()
        val firstLength = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2
        val first = decodeString(firstShift, "", firstLength).intern()
        val secondShift = (10 - sign(AudioTrack.getMaxVolume())).toByte()
        val secondLength = 28 - MotionEvent.axisFromString("")
        val second = decodeString(secondShift, "", secondLength).intern()
        // The cast to Set is checked here, but the Char element type is not checked until elements
        // are read as Char.
        val characterSet = SetFactory.create(
            arrayOf<Any?>(),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<Char>
        val animation = ScrollAnimation(AnimationStyle.STANDARD, 0, 248)
        val direction = ScrollDirection.DEFAULT
        val thirdShift = (sign(AudioTrack.getMaxVolume()) + 121).toByte()
        val thirdLength = 56 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val third = decodeString(thirdShift, "", thirdLength).intern()
        val container = ScrollContainer(first, second, characterSet, animation, direction, third)
        // Keeps step in 0..127 for the next call.
        step = (counter + 117) % 128
        return container
    }

    /**
     * Comparisons with NaN are false, so NaN gives -1; for example, sign(0.5f) is 1 and sign(0f)
     * is 0.
     */
    private fun sign(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

    private fun sign(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    /**
     * Output has exactly length chars; input is read only at indices below length, and the grid
     * and width are fetched on every call.
     */
    private fun decodeString(
        shiftModifier: Byte,
        s: String,
        length: Int
    ): String {
        val flow = decodeStep + 29
        decodeCounter = flow % 128
        if (flow % 2 != 0) {
            throw NullPointerException()
        }
        val input = s.toCharArray()
        val state = UiMessageCallbackKtWhenMappings()
        var table = encodedTable
        if (table != null) {
            val decoded = CharArray(table.size)
            for (index in table.indices) {
                decoded[index] = invokeCached(-2089971396, arrayOf<Any?>(table[index].code)) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = DynamicLoader.loadClass(
                        39 - sign(maxVolume),
                        (TextUtils.indexOf("", '0', 0, 0) + 58893).toChar(),
                        Color.blue(0) + 2037
                    ) as Class<*>
                    type.getMethod(methodName(0, 0, 0), Int::class.java)
                } as Char
            }
            table = decoded
        }
        // The width is the number of columns, used in row * width + column to index the grid.
        val width = (invokeCached(-2089971396, arrayOf<Any?>(encodedWidth.code)) {
            val type = DynamicLoader.loadClass(
                37 - KeyEvent.getModifierMetaStateMask().toByte(),
                (58893 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
                2037 - (android.os.Process.myPid() shr 22)
            ) as Class<*>
            type.getMethod(methodName(0, 0, 0), Int::class.java)
        } as Char).code

        // An odd length leaves one char unpaired; for length 5, pairEnd is 4 and output[4] is
        // input[4] minus the shift.
        val output = CharArray(length)
        val pairEnd: Int
        if (length % 2 != 0) {
            pairEnd = length - 1
            output[pairEnd] = (input[pairEnd].code - shiftModifier).toChar()
        } else {
            pairEnd = length
        }
        // Decodes the input two characters at a time against the grid in table, rows of width characters
        if (pairEnd > 1) {
            state.index = 0
            while (state.index < pairEnd) {
                var index = state.index
                val first = input[index]
                state.first = first
                val second = input[index + 1]
                state.second = second
                // A pair of identical characters is not looked up in the grid and is written by
                // arithmetic on the char codes.
                if (first == second) {
                    val next = decodeCounter + 63
                    decodeStep = next % 128
                    if (next % 2 == 0) {
                        output[index] = (first.code shl shiftModifier.toInt()).toChar()
                        output[index ushr 0] = (second.code * shiftModifier).toChar()
                    } else {
                        output[index] = (first.code - shiftModifier).toChar()
                        index++
                        output[index] = (second.code - shiftModifier).toChar()
                    }
                } else {
                    // Passing the shared state object lets the reflected method fill in the row
                    // and column fields read below.
                    val column = invokeCached(
                        -2029485309,
                        arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                    ) {
                        val type = DynamicLoader.loadClass(
                            48 - sign(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
                            TextUtils.getTrimmedLength("").toChar(),
                            SystemClock.uptimeMillis().compareTo(0L) + 2727
                        ) as Class<*>
                        val base = (nameSeed and 7).toByte()
                        val offset = (base - 1).toByte()
                        val name = methodName(base, offset.toInt(), offset)
                        val obj = Any::class.java
                        val int = Int::class.java
                        type.getMethod(name, obj, obj, int, obj, obj, int, obj, obj, int, obj, obj, int, obj)
                    } as Int
                    val secondColumn = state.secondColumn
                    // For two characters in the same column, the cell is row * width + column;
                    // with width 5, row 2 and column 3 that is 13.
                    if (column == secondColumn) {
                        val position = invokeCached(
                            1124461150,
                            arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                        ) {
                            val type = DynamicLoader.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 53,
                                (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
                                1053 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>
                            val base = 2.toByte()
                            val offset = (base - 2).toByte()
                            val name = methodName(base, offset.toInt(), offset)
                            val obj = Any::class.java
                            val int = Int::class.java
                            type.getMethod(name, obj, obj, int, int, obj, obj, int, int, obj, int, obj)
                        } as Int
                        val below = state.secondRow * width + state.secondColumn
                        val pairIndex = state.index
                        output[pairIndex] = table!![position]
                        output[pairIndex + 1] = table!![below]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // For two characters in the same row, each column moves left by one and
                        // wraps: with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (firstRow == secondRow) {
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecondColumn = state.secondColumn
                            val pairIndex = state.index
                            output[pairIndex] = table!![firstRow * width + firstColumn]
                            output[pairIndex + 1] = table!![secondRow * width + shiftedSecondColumn]
                        } else {
                            val swapped = secondRow * width + state.firstColumn
                            val pairIndex = state.index
                            output[pairIndex] = table!![firstRow * width + secondColumn]
                            output[pairIndex + 1] = table!![swapped]
                        }
                    }
                }
                // Moves to the next pair; pairEnd is even, so index never reaches the unpaired
                // last char.
                state.index += 2
                val next = decodeCounter + 19
                decodeStep = next % 128
            }
        }

        // XOR with 0x359a is its own inverse, so applying it twice gives back the original char.
        for (index in 0 until length) {
            output[index] = (output[index].code xor 0x359a).toChar()
        }

        return String(output)
    }

    // Looks up the cached method under key (resolving it on first use) and calls it statically
    private fun invokeCached(key: Int, args: Array<Any?>, resolve: () -> Method): Any? {
        try {
            val cache = DynamicLoader.methodCache
            var method = cache[key]
            if (method == null) {
                method = resolve()
                cache[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (t: Throwable) {
            val cause = t.cause
            if (cause != null) {
                throw cause
            } else {
                throw t
            }
        }
    }

    /**
     * Builds count * 2 + 1 chars: the first has code 116 - base * 2 and each next adds one source
     * byte to the running value. For base 0, offset 0 and count 0, size is 1 and the loop returns
     * one char of code 116 without reading the source.
     */
    private fun methodName(base: Byte, offset: Int, count: Byte): String {
        var value = 116 - base * 2
        var position = offset * 2 + 4
        val source = nameBytes
        val size = count * 2 + 1
        val result = ByteArray(size)
        if (source == null) {
            position++
            value += size
        }
        var index = 0
        while (true) {
            result[index] = value.toByte()
            if (++index == size) {
                // Each byte becomes the low half of a char, as with String(bytes, 0)
                return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
            }
            value += source!![position]
            position++
        }
    }

    /**
     * Sets the width and the grid that decodeString reads on every call.
     */
    private fun initTable() {
        encodedWidth = '\u59cc'
        encodedTable = charArrayOf()
    }

    /**
     * Sets the bytes read by methodName and the seed whose low bits pick one name.
     */
    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 249
    }
}
