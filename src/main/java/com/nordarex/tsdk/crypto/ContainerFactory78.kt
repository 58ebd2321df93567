/*
 * Builds a ContainerConfig whose three text fields are produced at run time by decodeString, a
 * pairwise substitution over a key table followed by an XOR mask. The object is itself a function,
 * and invoke simply delegates to create. Both decoders read shared state that init fills in:
 * encodedBytes for decodeName, and keyChars and keyChar for decodeString. Several table lookups go
 * through static methods that are resolved by reflection once and then cached in
 * ReflectionLoader.methodCache. The four index fields are counters kept in 0..127, and in the
 * table loop the parity of a step decides which class-loading arguments are used.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Calling the object as a function, ContainerFactory78(), runs invoke and so returns a fresh
 * ContainerConfig from create.
 */
internal object ContainerFactory78 : () -> ContainerConfig {
    /**
     * Byte source read by decodeName; it is set to an empty array by initData.
     */
    private var encodedBytes: ByteArray? = null
    private val seed = 90
    /**
     * Key table handed to decodeString; each entry is passed through mapKeyChar before use, so an
     * empty array yields an empty table.
     */
    private var keyChars: CharArray? = null
    /**
     * After mapKeyChar, its char code becomes the row width used by decodeString.
     */
    private var keyChar: Char = '\u0000'
    private var indexA: Int = 0
    private var indexB: Int = 0
    private var indexC: Int = 0
    private var indexD: Int = 0

    /**
     * initData runs before initKey, so both decoders find their inputs set before create can run.
     */
    init {
        initData()
        indexA = 0
        indexB = 1
        indexC = 0
        indexD = 1
        initKey()
        // indexC is 0 at this point, so step is 37; being odd, it skips the throw and leaves
        // indexD at 37.
        val step = indexC + 37
        indexD = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ContainerConfig {
        indexC = (indexD + 37) % 128
        val container = create()
        indexC = (indexD + 29) % 128
        return container
    }

    fun create(): ContainerConfig {
        // Each of the three strings is decoded from a shift byte and a length derived from
        // platform calls.
        val shift = (50 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) is 0.0, so the sign term is 0 and length is 2.
        val length = 2 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeString(shift, "", length, out)
        val firstValue = (out[0] as String).intern()

        val shift1 = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27).toByte()
        // combineMeasuredStates(0, 0) ORs zeros to 0, so length1 is 39.
        val length1 = View.combineMeasuredStates(0, 0) + 39
        val out1 = arrayOfNulls<Any>(1)
        decodeString(shift1, "", length1, out1)
        val secondValue = (out1[0] as String).intern()

        // The dispatch result is cast to Set, so a non-Set return fails here with
        // ClassCastException.
        val set = SetRegistry.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899,
                System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(CheckerSource.DEFAULT, 20)
        val mode = PinningMode.STANDARD

        val shift2 = (114 - MotionEvent.axisFromString("")).toByte()
        val length2 = (ViewConfiguration.getFadingEdgeLength() shr 16) + 57
        val out2 = arrayOfNulls<Any>(1)
        decodeString(shift2, "", length2, out2)
        val thirdValue = (out2[0] as String).intern()

        // The constructor takes the first two decoded strings, then the set, dependencies and
        // mode, with the third decoded string last.
        val container = ContainerConfig(firstValue, secondValue, set, dependencies, mode, thirdValue)
        indexD = (indexC + 7) % 128
        return container
    }

    /**
     * With keyChars empty, decodeString's mapping loop does no iterations and the table stays
     * empty.
     */
    internal fun initKey() {
        keyChar = '\u59cf'
        keyChars = charArrayOf()
    }

    internal fun initData() {
        encodedBytes = byteArrayOf()
    }

    // Converts a key character through a reflectively resolved method; failures surface their cause.
    private fun mapKeyChar(c: Char, ownerClass: () -> Class<*>): Char {
        try {
            val cache = ReflectionLoader.methodCache
            // The reflective Method is looked up by a fixed key, so the class load and name decode
            // happen only on the first miss.
            var method = cache[-2089971396]
            if (method == null) {
                val owner = ownerClass()
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 2, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.java)
                cache[-2089971396] = method
            }
            // The method is static (null receiver); it takes the char code and must return a Char,
            // or the cast throws.
            return (method as Method).invoke(null, c.code) as Char
        } catch (e: Throwable) {
            // Reflection wraps the callee's exception in InvocationTargetException, so the cause
            // is rethrown to surface the real error.
            throw e.cause ?: e
        }
    }

    // Pairwise substitution over the key table, followed by an XOR mask.
    private fun decodeString(shift: Byte, input: String?, length: Int, out: Array<Any?>) {
        val chars: CharArray?
        if (input != null) {
            chars = input.toCharArray()
            // A non-null input advances indexB; a null input leaves chars null and relies on
            // length being 0.
            indexB = (indexA + 121) % 128
        } else {
            chars = null
        }
        // The state object carries the current pair position, both chars and their rows and
        // columns, and it is shared with the reflective helpers that fill them.
        val state = UiMessageCallbackKtWhenMappings()
        var table = keyChars
        if (table != null) {
            val size = table.size
            val mapped = CharArray(size)
            // Each key character is mapped individually; odd and even step values pick between two
            // argument sets for the same class load.
            for (i in 0 until size) {
                val step = indexB + 81
                indexA = step % 128
                if (step % 2 != 0) {
                    mapped[i] = mapKeyChar(table[i]) {
                        ReflectionLoader.loadClass(38 - View.MeasureSpec.getMode(0),
                                (View.MeasureSpec.getMode(0) + 58892).toChar(),
                                2037 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>
                    }
                } else {
                    mapped[i] = mapKeyChar(table[i]) {
                        ReflectionLoader.loadClass(38 - Color.red(0),
                                (58892 - KeyEvent.normalizeMetaState(0)).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 2037) as Class<*>
                    }
                }
            }
            table = mapped
        }
        // The mapped keyChar's code is the table row width used in every index computation below.
        val width = mapKeyChar(keyChar) {
            ReflectionLoader.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 38,
                    (58891 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                    2037 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>
        }.code
        val result = CharArray(length)
        val limit: Int
        // An odd length leaves one trailing character, which is handled here by subtracting shift;
        // for length 5, limit is 4 and result[4] is set now.
        if (length % 2 == 0) {
            limit = length
        } else {
            limit = length - 1
            result[limit] = (chars!![limit].code - shift).toChar()
        }
        // Characters are processed two at a time from position 0 up to limit, writing result at
        // position and position + 1.
        if (limit > 1) {
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= limit) {
                    break
                }
                val counter = indexB
                indexA = (counter + 117) % 128
                val first = chars!![position]
                state.firstChar = first
                val second = chars[position + 1]
                state.secondChar = second
                // A pair of differing characters is substituted through the table; an equal pair
                // is only shifted.
                if (first != second) {
                    val cache = ReflectionLoader.methodCache
                    val located: Int
                    try {
                        val args = arrayOf<Any?>(state, state, width, state, state, width, state, state,
                                width, state, state, width, state)
                        var method = cache[-2029485309]
                        if (method == null) {
                            val owner = ReflectionLoader.loadClass(48 - Color.green(0), Color.blue(0).toChar(),
                                    2728 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameOut)
                            val types = arrayOf(Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java, Any::class.java,
                                    Any::class.java, Int::class.java, Any::class.java, Any::class.java,
                                    Int::class.java, Any::class.java)
                            method = owner.getMethod(nameOut[0] as String, *types)
                            cache[-2029485309] = method
                        }
                        // The helper returns a column that is compared with state.firstColumn to
                        // choose the substitution rule.
                        located = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val firstColumn = state.firstColumn
                    if (located != firstColumn) {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // When both characters share a row, each column moves one step left with
                        // wrap-around: with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (firstRow == secondRow) {
                            val shiftedSecond = (state.secondColumn + width - 1) % width
                            state.secondColumn = shiftedSecond
                            val shiftedFirst = (firstColumn + width - 1) % width
                            state.firstColumn = shiftedFirst
                            val target = state.position
                            result[target] = table!![firstRow * width + shiftedSecond]
                            result[target + 1] = table[secondRow * width + shiftedFirst]
                        } else {
                            // When the rows differ, each output reads the table at its own row and
                            // column, firstRow with firstColumn and secondRow with secondColumn.
                            val secondIndex = secondRow * width + state.secondColumn
                            val target = state.position
                            result[target] = table!![firstRow * width + firstColumn]
                            result[target + 1] = table[secondIndex]
                        }
                    } else {
                        // When the located column equals firstColumn, the first output index comes
                        // from a second reflective helper and the second uses secondRow with
                        // firstColumn.
                        val firstIndex: Int
                        try {
                            val args = arrayOf<Any?>(state, state, width, width, state, state, width, width,
                                    state, width, state)
                            var method = cache[1124461150]
                            if (method == null) {
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val owner = ReflectionLoader.loadClass(53 - View.MeasureSpec.getSize(0),
                                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                        1053 - (if (packedPositionForGroup < 0L) -1
                                        else if (packedPositionForGroup == 0L) 0 else 1)) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                val types = arrayOf(Any::class.java, Any::class.java, Int::class.java,
                                        Int::class.java, Any::class.java, Any::class.java, Int::class.java,
                                        Int::class.java, Any::class.java, Int::class.java, Any::class.java)
                                method = owner.getMethod(nameOut[0] as String, *types)
                                cache[1124461150] = method
                            }
                            firstIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width + state.firstColumn
                        val target = state.position
                        result[target] = table!![firstIndex]
                        result[target + 1] = table[secondIndex]
                    }
                } else {
                    // An equal pair bypasses the table, and both characters just drop by shift.
                    result[position] = (first.code - shift).toChar()
                    result[position + 1] = (second.code - shift).toChar()
                    indexA = (counter + 23) % 128
                }
                // Moving two places keeps position even, so the pair at position + 1 never runs
                // past limit.
                state.position += 2
            }
        }
        // The mask covers every character, including the odd trailing one set before the pair
        // loop.
        for (i in 0 until length) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    /**
     * The output length is 1 - lengthSeed * 2, so lengthSeed 0 gives one byte. The first byte is
     * valueSeed * 2 + 112, for example 116 for valueSeed 2. Each later byte subtracts the next
     * source byte read from offset 4 - offsetSeed * 4. With a size of 1, the loop returns after
     * storing the first byte and never reads source.
     */
    private fun decodeName(lengthSeed: Short, offsetSeed: Short, valueSeed: Int, out: Array<Any?>) {
        var index = 4 - offsetSeed * 4
        var value = valueSeed * 2 + 112
        val size = 1 - lengthSeed * 2
        val source = encodedBytes
        val bytes = ByteArray(size)
        var position = -1
        val last = size - 1
        // A null source shifts value by the start index and advances it; with a non-null source,
        // value is unchanged.
        if (source == null) {
            value = index++ + -value
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte becomes one character with a zero high byte.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte is the running value minus the next source byte, read in increasing
            // index order.
            val b = source!![index]
            index++
            value += -b
        }
    }
}
