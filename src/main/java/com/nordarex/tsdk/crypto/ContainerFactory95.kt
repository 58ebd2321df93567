/*
 * Builds a ContainerConfig on each call from two strings produced by decryptString, a set returned
 * by SetRegistry.lookup, a ContainerSpec of STANDARD and 4, the default ContainerType and an empty
 * last string. Two pairs of counters, stateA/stateB and flagA/flagB, are advanced modulo 128 by
 * the methods, and invoke's branches depend on their parity. decryptString maps its key table and
 * a grid-width char through a method that is looked up by reflection and cached in
 * ClassResolver.methodCache. It then restores pairs of chars by row and column lookups in that
 * table and XORs every output char with 0x359a. The reflected method names come from
 * decodeMethodName, which reads encodedBytes, so initBytes and initKeys must run before any
 * decoding, as the init block ensures.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing Function0 lets callers get a ContainerConfig by calling the object like a function;
 * every field below is shared by all calls on this single instance.
 */
internal object ContainerFactory95 : Function0<ContainerConfig> {
    /**
     * Byte source read by decodeMethodName; while it is null, decodeMethodName starts from a
     * different value.
     */
    private var encodedBytes: ByteArray? = null
    private var tableOffset = 0

    /**
     * Counters advanced only by decryptString; each new value is reduced modulo 128.
     */
    private var stateA = 0
    private var stateB = 1

    /**
     * Counters advanced by invoke and createContainer; invoke decides which path to take from
     * their parity.
     */
    private var flagA = 0
    private var flagB = 1

    /**
     * Substitution table read as row * gridSize + column; decryptString remaps a copy of it and
     * never writes back here.
     */
    private var keyChars: CharArray? = null

    /**
     * Seed that decryptString passes through the reflected method to get the grid width.
     */
    private var focusChar: Char = '\u0000'

    /**
     * initBytes and initKeys must both run before any decryptString call; the counter step then
     * turns flagA 0 into flagB 35.
     */
    init {
        initBytes()
        initKeys()
        val counter = flagA + 35
        flagB = counter % 128
    }

    override fun invoke(): ContainerConfig {
        val counter = flagB + 89
        flagA = counter % 128
        val container: ContainerConfig
        // Branches chosen by the call counters; the other paths fail on purpose.
        if ((if (counter % 2 != 0) 85 else 98) != 85) {
            container = createContainer()
        } else {
            container = createContainer()
            val unreachable = 66 / 0
        }
        // Continuing the trace: flagA is still 124, so next is 127 and flagB 127; 127 is odd, so
        // the check below returns the container.
        val next = flagA + 3
        flagB = next % 128
        // An odd next returns the container; an even next reaches the NullPointerException.
        if ((if (next % 2 == 0) 30 else 23) == 23) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Decodes both strings first, then queries the registry, then assembles the config; the flagB
     * update at the end runs only after the config exists.
     */
    fun createContainer(): ContainerConfig {
        // TextUtils.lastIndexOf finds nothing in an empty string and returns -1, so the key is 26
        // - (-1) = 27.
        val firstKey = (26 - TextUtils.lastIndexOf("", '0', 0)).toByte()
        // Any repeat delay below 65536 shifts to 0, which leaves a length of 4.
        val firstLength = 4 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        // intern returns the pooled instance for this text, so equal decoded strings share one
        // object.
        val firstText = decryptString(firstKey, "", firstLength).intern()
        // A child packed position has its top bit set, so the value is negative and the key
        // becomes 96 - (-1) = 97.
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val secondKey = (96 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toByte()
        // Packed position 0 has type 0, so the length is 43; being odd, its last char is handled
        // on its own in decryptString.
        val secondLength = 43 - ExpandableListView.getPackedPositionType(0L)
        val secondText = decryptString(secondKey, "", secondLength).intern()
        val registry = SetRegistry
        // The lookup result is cast to Set, so any other type returned fails here with
        // ClassCastException.
        val entries = (registry.lookup(emptyArray<Any?>(), 1489547042, -1489547038, System.currentTimeMillis().toInt()) as Set<Any>)
        val spec = ContainerSpec(SpecType.STANDARD, 4)
        val type = ContainerType.DEFAULT
        val container = ContainerConfig(
            firstText,
            secondText,
            entries,
            spec,
            type,
            "",
        )
        // From the traced invoke call, flagA 124 plus 109 is 233, which becomes flagB 105.
        val counter = flagA + 109
        flagB = counter % 128
        return container
    }

    // Pairwise substitution over a character grid, followed by a fixed XOR.
    private fun decryptString(key: Byte, encoded: String, length: Int): String {
        val encodedChars = encoded.toCharArray()

        // Carries position, the current chars, rows and columns between this loop and the
        // reflected helpers, which receive it as arguments.
        val state = UiMessageCallbackKtWhenMappings()

        var table = keyChars

        // Only a non-null table is remapped; each char goes through the same reflected Int-to-Char
        // method, and the local table then points at the mapped copy.
        if (table != null) {
            val size = table.size
            val mapped = CharArray(size)
            var index = 0
            while (index < size) {
                val original = table[index]
                mapped[index] = try {
                    val cache = ClassResolver.methodCache
                    // The method is resolved once per cache key; later calls and other
                    // decryptString runs reuse the cached Method.
                    var method = cache[-2089971396]
                    if (method == null) {
                        val clazz = ClassResolver.resolveClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 38,
                            (58892 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                            Color.red(0) + 2037
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        // With a lengthSeed of 0, decodeMethodName allocates 1 - 0 * 4 = 1 byte,
                        // so it returns a one-char name without reading encodedBytes.
                        val methodName = decodeMethodName(first, second.toShort(), (second + 1).toByte().toInt())
                        method = clazz.getMethod(methodName, Int::class.java)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, original.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception, so the cause is rethrown to
                    // surface the original error.
                    throw e.cause ?: e
                }
                index++
            }
            table = mapped
        }

        val baseChar = focusChar
        // The code of this mapped char is the grid width used for every row and column calculation
        // below.
        val gridSize: Char = try {
            val cache = ClassResolver.methodCache
            var method = cache[-2089971396]
            if (method == null) {
                val clazz = ClassResolver.resolveClass(
                    38 - TextUtils.getCapsMode("", 0, 0),
                    (MotionEvent.axisFromString("") + 58893).toChar(),
                    2037 - View.combineMeasuredStates(0, 0)
                ) as Class<*>
                val first: Byte = 0
                val second = (first - 1).toByte()
                val methodName = decodeMethodName(first, second.toShort(), (second + 1).toByte().toInt())
                method = clazz.getMethod(methodName, Int::class.java)
                cache[-2089971396] = method
            }
            (method as Method).invoke(null, baseChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val output = CharArray(length)

        val pairedLength: Int

        // Pairs cover only an even count, so with length 43 the pairs cover 42 chars and
        // output[42] is just encodedChars[42] minus the key.
        if (length % 2 != 0) {
            pairedLength = length - 1
            output[pairedLength] = (encodedChars[pairedLength].code - key).toChar()
            val counter = stateA + 3
            stateB = counter % 128
        } else {
            pairedLength = length
        }

        // The pair loop runs only when at least two chars can form a pair.
        if ((if (pairedLength > 1) 0 else 1) == 0) {
            val counter = stateA + 123
            stateB = counter % 128
            state.position = 0
            while (true) {
                var position = state.position
                if (position >= pairedLength) {
                    break
                }
                val pairCounter = stateA + 91
                stateB = pairCounter % 128
                // With stateA still 0, pairCounter is 91, which is odd, so the else branch reads
                // the neighbours at position and position + 1.
                val samePair = if (pairCounter % 2 == 0) {
                    state.firstChar = encodedChars[position]
                    state.secondChar = encodedChars[position shl 1]
                    (if (state.firstChar == state.secondChar) 0 else 1) != 1
                } else {
                    state.firstChar = encodedChars[position]
                    state.secondChar = encodedChars[position + 1]
                    state.firstChar == state.secondChar
                }
                // Two equal chars skip the table lookup and are each shifted back by the key.
                if (samePair) {
                    output[position] = (state.firstChar.code - key).toChar()
                    position++
                    output[position] = (state.secondChar.code - key).toChar()
                } else {
                    val cache = ClassResolver.methodCache
                    // The branches below compare this result with state.secondColumn and read the
                    // rows and columns from state.
                    val firstResult: Int = try {
                        val arguments = arrayOf<Any?>(
                            state,
                            state,
                            gridSize.code,
                            state,
                            state,
                            gridSize.code,
                            state,
                            state,
                            gridSize.code,
                            state,
                            state,
                            gridSize.code,
                            state,
                        )
                        var method = cache[-2029485309]
                        if (method == null) {
                            val clazz = ClassResolver.resolveClass(
                                48 - Color.alpha(0),
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                2727 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val methodName = decodeMethodName(first, second.toShort(), (-second).toByte().toInt())
                            val parameterTypes = arrayOf<Class<*>>(
                                Any::class.java,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                            )
                            method = clazz.getMethod(methodName, *parameterTypes)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // When they match, a second helper gives the first index and the second is row
                    // * width + column, such as 2 * 5 + 3 = 13 for a width of 5.
                    if (firstResult == secondColumn) {
                        val firstIndex: Int = try {
                            val arguments = arrayOf<Any?>(
                                state,
                                state,
                                gridSize.code,
                                gridSize.code,
                                state,
                                state,
                                gridSize.code,
                                gridSize.code,
                                state,
                                gridSize.code,
                                state,
                            )
                            var method = cache[1124461150]
                            if (method == null) {
                                val clazz = ClassResolver.resolveClass(
                                    TextUtils.indexOf("", '0', 0, 0) + 54,
                                    (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                    1052 - KeyEvent.getModifierMetaStateMask().toByte()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first - 1).toByte()
                                val methodName = decodeMethodName(first, second.toShort(), (second + 3).toByte().toInt())
                                val parameterTypes = arrayOf<Class<*>>(
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.java,
                                    Int::class.java,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.java,
                                    Int::class.java,
                                    Any::class.java,
                                    Int::class.java,
                                    Any::class.java,
                                )
                                method = clazz.getMethod(methodName, *parameterTypes)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * gridSize.code + state.secondColumn
                        val outputPosition = state.position
                        output[outputPosition] = table!![firstIndex]
                        output[outputPosition + 1] = table!![secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // When the rows differ, the columns are swapped: with width 5, rows 0 and
                        // 2 and columns 1 and 4, the output takes indices 0 * 5 + 4 = 4 and 2 * 5
                        // + 1 = 11.
                        if ((if (firstRow == secondRow) 0 else 1) != 0) {
                            val secondIndex = secondRow * gridSize.code + state.firstColumn
                            val outputPosition = state.position
                            output[outputPosition] = table!![firstRow * gridSize.code + secondColumn]
                            output[outputPosition + 1] = table!![secondIndex]
                        } else {
                            // When the rows match, each column moves one left and wraps; adding
                            // width - 1 before the modulo keeps it non-negative, so column 0 of 5
                            // becomes 4.
                            state.firstColumn = (state.firstColumn + gridSize.code - 1) % gridSize.code
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + gridSize.code - 1) % gridSize.code
                            val shiftedSecondColumn = state.secondColumn
                            val outputPosition = state.position
                            output[outputPosition] = table!![firstRow * gridSize.code + firstColumn]
                            output[outputPosition + 1] = table!![secondRow * gridSize.code + shiftedSecondColumn]
                        }
                    }
                }
                state.position = state.position + 2
            }
        }

        // The XOR covers every output char, including the lone last one; XOR with the same
        // constant undoes itself, so 0x359a is applied exactly once.
        var index = 0
        while ((if (index < length) 1 else 0) == 1) {
            val counter = stateB + 61
            stateA = counter % 128
            output[index] = (output[index].code xor 0x359a).toChar()
            index++
        }
        return String(output)
    }

    /**
     * Fills the grid seed and the key table that decryptString reads; the table starts empty.
     */
    private fun initKeys() {
        focusChar = '\u59cc'
        keyChars = CharArray(0)
    }

    /**
     * Allocates 1 - 4 * lengthSeed bytes and starts reading at offsetSeed + 4; each byte after the
     * first is the previous value minus the next source byte.
     */
    private fun decodeMethodName(lengthSeed: Byte, offsetSeed: Short, valueSeed: Int): String {
        var value = 116 - valueSeed * 2
        val size = 1 - lengthSeed * 4
        var offset = offsetSeed + 4
        val source = encodedBytes
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // A null source changes the start value to last - value instead of reading any bytes.
        if (source == null) {
            value = last + -value
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                // Each byte becomes the char with the same low eight bits.
                return String(result, Charsets.ISO_8859_1)
            }
            offset++
            value += -source!![offset]
        }
    }

    private fun initBytes() {
        // Runs before initKeys in the init block, so encodedBytes is no longer null once the
        // object is ready.
        encodedBytes = ByteArray(0)
        tableOffset = 49
    }

}
