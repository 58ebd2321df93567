/*
 * Builds a ScrollContainer from three strings recovered at runtime and some fixed settings.
 * invoke() hands off to write(), which makes one decryptString call per string. decryptString
 * decodes characters in pairs against a grid alphabet, and its character and cell lookups come
 * from helpers found by reflection. Those helpers are cached in ReflectionCache.methods, and their
 * member names are rebuilt by decodeName from decodeTable. init must fill the table and cipher
 * fields before any decode, and several Int fields are modulo-128 counters that only steer
 * branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Acts as a no-argument factory whose fields are shared by every call and kept between calls.
 */
internal object ScrollContainerFactory29 : Function0<Any> {
    /**
     * decodeName reads this table: the entry at index 2 gives every lookup's start, and later
     * entries are subtracted one by one to form bytes.
     */
    private var decodeTable: ByteArray? = null
    /**
     * Only the low three bits are used, as an offset for decodeName; with 170, 170 and 7 gives 2.
     */
    private var decodeMask: Int = 0
    /**
     * Passed through the reflective mapper to obtain gridWidth, the row width of the alphabet
     * grid.
     */
    private var cipherKey: Char = '\u0000'
    /**
     * Grid alphabet in row-major order: cell (row, column) sits at row * gridWidth + column.
     */
    private var cipherAlphabet: CharArray? = null
    /**
     * These two counters are advanced modulo 128 and read only to pick branches; they carry no
     * decoded data.
     */
    private var decryptFlowState: Int = 0
    private var decryptFlowSeed: Int = 1
    /**
     * switching_field is only written, while switchingSeed is never reassigned here, so it stays 1
     * and every test built on it takes a fixed path.
     */
    private var switching_field: Int = 0
    private var switchingSeed: Int = 1

    /**
     * Both setters must run first, because decryptString and decodeName dereference decodeTable
     * and read cipherKey and cipherAlphabet.
     */
    init {
        initDecodeTable()
        initCipher()
        // With switchingSeed at 1, flow is 14, which is even, so the throw is skipped.
        val flow = switchingSeed + 13
        switching_field = flow % 128
        if (flow % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string into out[0]; cell lookups go through reflectively loaded helpers.
    private fun decryptString(key: Byte, encrypted: String?, length: Int, out: Array<Any?>) {
        // decryptFlowState is reseeded on each entry and later decides the odd-length branch.
        val flow = decryptFlowSeed + 105
        decryptFlowState = flow % 128
        val chars = encrypted?.toCharArray()
        val state = UiMessageCallbackKtWhenMappings()
        var alphabet: CharArray? = cipherAlphabet
        // Each alphabet character is mapped into a fresh array, so cipherAlphabet itself is left
        // unchanged.
        if (alphabet != null) {
            val copyFlow = decryptFlowState + 55
            decryptFlowSeed = copyFlow % 128
            val size = alphabet.size
            val decoded = CharArray(size)
            for (index in 0 until size) {
                val c = alphabet[index]
                val mapped: Char = try {
                    val args = arrayOf<Any?>(c.code)
                    // The class load and name decoding happen only on a cache miss, and the Method
                    // is then stored so later characters reuse it.
                    var method = ReflectionCache.methods[-2089971396]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            38 - Color.blue(0),
                            (58892 - KeyEvent.keyCodeFromString("")).toChar(),
                            2037 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        // decodeName gets count start + 1, so this name is (start + 1) * 3 + 1
                        // bytes long.
                        val mask = (decodeMask and 7).toByte()
                        val start = decodeTable!![2]
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(mask, start, (start + 1).toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so rethrowing the cause
                    // surfaces the helper's own exception; errors without a cause propagate
                    // unchanged.
                    throw e.cause ?: e
                }
                decoded[index] = mapped
            }
            alphabet = decoded
        }
        val keyChar = cipherKey
        // gridWidth comes from the same mapper under the same cache key, so whichever lookup runs
        // first resolves the Method for both.
        val gridWidth: Int = try {
            val args = arrayOf<Any?>(keyChar.code)
            var method = ReflectionCache.methods[-2089971396]
            if (method == null) {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val cls = ReflectionCache.loadClass(
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 38,
                    (TextUtils.getOffsetAfter("", 0) + 58892).toChar(),
                    (ViewConfiguration.getTouchSlop() shr 8) + 2037
                ) as Class<*>
                val mask = (decodeMask and 7).toByte()
                val start = decodeTable!![2]
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(mask, start, (start + 1).toByte(), nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[-2089971396] = method
            }
            ((method as Method).invoke(null, *args) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairedLength: Int
        // With an odd length, one character has no partner. When oddFlow is odd, that is the last
        // character: it is shifted down by key, and pairedLength drops by one so the pair loop
        // stops before it. For length 7, pairs cover indices 0 to 5 and index 6 is decoded here.
        if (length % 2 != 0) {
            val oddFlow = decryptFlowState + 91
            decryptFlowSeed = oddFlow % 128
            if (oddFlow % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (chars!![pairedLength].code - key).toChar()
            } else {
                pairedLength = length + 1
                result[pairedLength] = (chars!![pairedLength].code shr key.toInt()).toChar()
            }
        } else {
            pairedLength = length
        }
        // state carries the index and both characters to the reflective helpers, which fill in the
        // rows and columns read below.
        if (pairedLength > 1) {
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= pairedLength) {
                    break
                }
                val first = chars!![position]
                state.firstChar = first
                val second = chars[position + 1]
                state.secondChar = second
                // Identical characters bypass the grid and are each shifted down by key; for
                // example, code 200 with key 95 gives 105.
                if (first == second) {
                    result[position] = (first.code - key).toChar()
                    result[position + 1] = (second.code - key).toChar()
                } else {
                    // The argument pattern of state and gridWidth must match, position by
                    // position, the parameter types declared when the Method is resolved.
                    val columnIndex: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, gridWidth, state, state, gridWidth,
                            state, state, gridWidth, state, state, gridWidth, state
                        )
                        var method = ReflectionCache.methods[-2029485309]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionType(0L) + 48,
                                (Process.myPid() shr 22).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 2728
                            ) as Class<*>
                            val start = decodeTable!![2]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName((-start).toByte(), start, (start + 1).toByte(), nameOut)
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            method = cls.getMethod(nameOut[0] as String, *types)
                            ReflectionCache.methods[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val firstColumn = state.firstColumn
                    // A returned index equal to firstColumn selects the same-column case. A second
                    // helper gives the first cell, and the second cell is secondRow * gridWidth +
                    // firstColumn; for example, row 3, column 1, width 5 gives 16.
                    if (columnIndex == firstColumn) {
                        val firstCell: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, gridWidth, gridWidth, state, state,
                                gridWidth, gridWidth, state, gridWidth, state
                            )
                            var method = ReflectionCache.methods[1124461150]
                            if (method == null) {
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val cls = ReflectionCache.loadClass(
                                    54 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                    TextUtils.getOffsetAfter("", 0).toChar(),
                                    1052 - TextUtils.lastIndexOf("", '0', 0, 0)
                                ) as Class<*>
                                val start = decodeTable!![2]
                                val nameOut = arrayOfNulls<Any>(1)
                                // This lookup uses the same start and count as the others and only
                                // the offset differs, so the name has the same length but a
                                // different starting value.
                                decodeName((start + 1).toByte(), start, (start + 1).toByte(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = cls.getMethod(nameOut[0] as String, *types)
                                ReflectionCache.methods[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondCell = state.secondRow * gridWidth + state.firstColumn
                        val cellPosition = state.index
                        result[cellPosition] = alphabet!![firstCell]
                        result[cellPosition + 1] = alphabet[secondCell]
                        val cellFlow = decryptFlowState + 73
                        decryptFlowSeed = cellFlow % 128
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // In this case the rows and columns differ, and each output character is
                        // read at its own row and column as left in state.
                        if (firstRow != secondRow) {
                            val secondCell = secondRow * gridWidth + state.secondColumn
                            val cellPosition = state.index
                            result[cellPosition] = alphabet!![firstRow * gridWidth + firstColumn]
                            result[cellPosition + 1] = alphabet[secondCell]
                        } else {
                            // In the same-row case, both columns move one step left with
                            // wraparound. Adding gridWidth - 1 before the modulo keeps the result
                            // non-negative; with width 5, column 0 becomes 4 and column 3 becomes
                            // 2. The shifted columns are crossed over and written back into state.
                            val rowFlow = decryptFlowSeed + 71
                            decryptFlowState = rowFlow % 128
                            val shiftedSecondColumn = (state.secondColumn + gridWidth - 1) % gridWidth
                            state.secondColumn = shiftedSecondColumn
                            val shiftedFirstColumn = (firstColumn + gridWidth - 1) % gridWidth
                            state.firstColumn = shiftedFirstColumn
                            val cellPosition = state.index
                            result[cellPosition] = alphabet!![firstRow * gridWidth + shiftedSecondColumn]
                            result[cellPosition + 1] = alphabet[secondRow * gridWidth + shiftedFirstColumn]
                        }
                    }
                }
                // Stepping by two keeps index even, so position + 1 stays below an even
                // pairedLength whenever position does.
                state.index += 2
            }
        }
        // Every character, including an unpaired last one, is XORed with 0x359a as the final step.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        // The string is returned through out[0], and callers cast it to String.
        out[0] = String(result)
    }

    override fun invoke(): Any {
        // Traced: switchingSeed 1 gives flow 86, which is even, so write() runs. returnFlow is
        // then 74, also even, so the container is returned and neither throw is reached.
        val flow = switchingSeed + 85
        switching_field = flow % 128
        if (flow % 2 == 0) {
            val container = write()
            val returnFlow = switchingSeed + 73
            switching_field = returnFlow % 128
            if (returnFlow % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        write()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun write(): ScrollContainer {
        // Each string comes from one decryptString call with its own key and length. The results
        // are interned so that equal strings share one instance.
        val firstKey = (Drawable.resolveOpacity(0, 0) + 95).toByte()
        val firstLength = 4 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstKey, "", firstLength, firstOut)
        val primaryCode = (firstOut[0] as String).intern()
        val secondKey = ((ViewConfiguration.getPressedStateDuration() shr 16) + 41).toByte()
        val secondLength = Color.green(0) + 30
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondKey, "", secondLength, secondOut)
        val namespaceUri = (secondOut[0] as String).intern()
        // The dispatch result is cast to Set without checking its elements, so a non-Set result
        // throws ClassCastException here. The current time, truncated to Int, is passed as the
        // last argument.
        val localItems = SetRegistry.dispatch(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencySpec = DependencySpec(DependencySource.primary, 2)
        val mode = ContainerMode.standard
        val thirdKey = ((ViewConfiguration.getTapTimeout() shr 16) + 113).toByte()
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val thirdLength = 145 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdKey, "", thirdLength, thirdOut)
        val displayName = (thirdOut[0] as String).intern()
        val container = ScrollContainer(primaryCode, namespaceUri, localItems, dependencySpec, mode, displayName)
        // Updates switching_field only, and switchingSeed keeps its value.
        switching_field = (switchingSeed + 97) % 128
        return container
    }

    internal fun initCipher() {
        // Sets the key and alphabet that decryptString reads; init runs this before the first
        // decode.
        cipherKey = '\u59cf'
        cipherAlphabet = charArrayOf()
    }

    // Rebuilds a reflective member name from the decode table.
    private fun decodeName(offset: Byte, start: Byte, count: Byte, out: Array<Any?>) {
        val table = decodeTable
        // Output is count * 3 + 1 bytes. With count 4 that is 13 bytes: the first comes from the
        // starting value, and each later one follows one table subtraction.
        val size = count * 3 + 1
        // tableIndex is incremented before each subtraction, so for count 1 the entries start + 5,
        // start + 6 and start + 7 are subtracted in turn.
        var tableIndex = start + 4
        // For example, offset 2 gives 2 * 2 + 112 = 116.
        var value = offset * 2 + 112
        val bytes = ByteArray(size)
        val last = size - 1
        if (table == null) {
            value += -last
        }
        var index = 0
        while (true) {
            // Only the low eight bits of value are kept, and ISO-8859-1 maps each byte to the
            // character with that code from 0 to 255.
            bytes[index] = value.toByte()
            tableIndex++
            if (index == last) {
                // The loop ends here, right after the byte at index last is written.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -table!![tableIndex]
        }
    }

    internal fun initDecodeTable() {
        // Sets the table read from index 2 onward by decodeName, and the mask whose low three bits
        // become an offset.
        decodeTable = byteArrayOf()
        decodeMask = 170
    }
}
