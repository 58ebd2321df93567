/*
 * Builds a ContainerConfig when this object is invoked as a no-argument function. createContainer
 * decodes three strings with decodeString, fetches a string set from DefaultSets.dispatch, and
 * combines them with a standard layout and the default theme. decodeString finds its helper
 * methods by reflection, names them with decodeBytes, and caches them in ReflectionCache.methods
 * under fixed integer keys so each lookup happens once. All decoding reads object-wide state that
 * init prepares, and initTable must run first because decodeString reads table and seedChar. The
 * cycle and phase counters are shared by every call and have no synchronization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory6 : Function0<ContainerConfig> {
    private const val keyMask: Int = 252
    /**
     * Byte source for decodeBytes. init sets it to an empty array, so it is non-null afterwards.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Alphabet grid for the pair substitution, filled by initTable. Cells are addressed as row *
     * width + column, where width is the key char's code.
     */
    private var table: CharArray? = null
    /**
     * Passed through the cached reflective helper to produce the key whose code is the grid width.
     */
    private var seedChar: Char = '\u0000'
    /**
     * cycleIndex is only written. Each branch in decodeString tests the parity of cycleStep plus a
     * constant, and nothing in this object assigns cycleStep, so every branch outcome is fixed by
     * its initial value of 1.
     */
    private var cycleIndex: Int = 0
    private var cycleStep: Int = 1
    /**
     * phaseA and phaseB only feed each other's updates in invoke and createContainer.
     */
    private var phaseA: Int = 0
    private var phaseB: Int = 1

    init {
        keyBytes = byteArrayOf()
        initTable()
        // With phaseB at 1, this sets phaseA to (1 + 99) % 128 = 100.
        phaseA = (phaseB + 99) % 128
    }

    // Decodes a string by pairwise substitution over the alphabet table, followed by an XOR pass.
    private fun decodeString(b: Byte, s: String?, i: Int, os: Array<Any?>) {
        try {
            // chars stays null when s is null. With cycleStep at 1, step is 80, which is even, so
            // the else branch copies s unchanged.
            val chars: CharArray? = if (s != null) {
                val step = cycleStep + 79
                cycleIndex = step % 128
                if (step % 2 != 0) {
                    val result = s.toCharArray()
                    // throws ArithmeticException when this branch is reached
                    val zero = 0
                    10 / zero
                    result
                } else {
                    s.toCharArray()
                }
            } else {
                null
            }
            // Holds the current pair and its grid rows and columns. The reflective helpers receive
            // this same object, so values they store are read back through it.
            val state = PairCipherState()
            var alphabet: CharArray? = table
            val source = alphabet
            // Remaps each alphabet char through the int-to-char helper into a new array, leaving
            // table itself untouched. With the empty table from initTable, the loop does not run
            // and alphabet stays empty.
            if (source != null) {
                val length = source.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val charValue = try {
                        // The helper is resolved on first use. The class comes from
                        // ReflectionCache.loadClass, and the method name comes from decodeBytes
                        // with b = 0. The result is cached under the same key that the key lookup
                        // below reuses.
                        var method = ReflectionCache.methods[-2089971396]
                        if (method == null) {
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ReflectionCache.loadClass(
                                39 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                (TextUtils.getOffsetBefore("", 0) + 58892).toChar(),
                                2037 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0, nameHolder)
                            method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-2089971396] = method
                        }
                        (method as Method).invoke(null, source[index].code) as Char
                    } catch (throwable: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException, so
                        // rethrowing the cause surfaces the helper's own exception.
                        throw throwable.cause ?: throwable
                    }
                    mapped[index] = charValue
                    index++
                }
                alphabet = mapped
            }
            // The key is seedChar mapped by the same helper as the alphabet. key.code serves as
            // the grid width in every index computation below and as the modulus for column
            // shifts.
            val key = try {
                var method = ReflectionCache.methods[-2089971396]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        38 - Color.blue(0),
                        (58891 - TextUtils.indexOf("", '0', 0)).toChar(),
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2037
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-2089971396] = method
                }
                (method as Method).invoke(null, seedChar.code) as Char
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            val result = CharArray(i)
            val limit: Int
            // An even length is processed wholly in pairs. For an odd length, step is 6, which is
            // even, so limit is i - 1 and the last char becomes chars[i - 1] - b. For example,
            // with i = 7, pairs 0–1, 2–3 and 4–5 are substituted and index 6 is shifted.
            if (i % 2 == 0) {
                limit = i
            } else {
                val step = cycleStep + 5
                cycleIndex = step % 128
                if (step % 2 != 0) {
                    limit = i + 42
                    result[limit] = (chars!![limit].code % b).toChar()
                } else {
                    limit = i - 1
                    result[limit] = (chars!![limit].code - b).toChar()
                }
            }
            // A limit of 0 or 1 leaves no full pair, so substitution is skipped and only the final
            // XOR pass runs.
            if (limit > 1) {
                state.position = 0
                while (true) {
                    var position = state.position
                    if (position >= limit) {
                        break
                    }
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // A pair of two equal chars is not looked up in the grid. Both chars are just
                    // shifted down by b.
                    if (first == second) {
                        result[position] = (first.code - b).toChar()
                        position++
                        result[position] = (second.code - b).toChar()
                    } else {
                        // This helper receives state and the key width, and it returns the value
                        // compared with state.secondColumn. The row and column fields read after
                        // it come from state.
                        val column = try {
                            var method = ReflectionCache.methods[-2029485309]
                            if (method == null) {
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val owner = ReflectionCache.loadClass(
                                    48 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    Color.red(0).toChar(),
                                    (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 2727
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0, 1, nameHolder)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                method = owner.getMethod(nameHolder[0] as String, *parameterTypes)
                                ReflectionCache.methods[-2029485309] = method
                            }
                            val args = arrayOf<Any?>(
                                state, state, key.code, state, state, key.code, state,
                                state, key.code, state, state, key.code, state
                            )
                            (method as Method).invoke(null, *args) as Int
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                        val secondColumn = state.secondColumn
                        // When the two columns match, a second helper gives the first cell index.
                        // The second cell is computed directly from state.secondRow and
                        // state.secondColumn.
                        if (column == secondColumn) {
                            val firstIndex = try {
                                var method = ReflectionCache.methods[1124461150]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        ExpandableListView.getPackedPositionChild(0L) + 54,
                                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                        1053 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                    ) as Class<*>
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    decodeBytes(0, 0, 2, nameHolder)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    method = owner.getMethod(nameHolder[0] as String, *parameterTypes)
                                    ReflectionCache.methods[1124461150] = method
                                }
                                val args = arrayOf<Any?>(
                                    state, state, key.code, key.code, state, state,
                                    key.code, key.code, state, key.code, state
                                )
                                (method as Method).invoke(null, *args) as Int
                            } catch (throwable: Throwable) {
                                throw throwable.cause ?: throwable
                            }
                            val secondIndex = state.secondRow * key.code + state.secondColumn
                            val current = state.position
                            result[current] = alphabet!![firstIndex]
                            result[current + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // For pairs in the same row, each column moves back one place with
                            // wraparound: (c + width - 1) % width. For example, with width 5,
                            // column 0 becomes 4 and column 3 becomes 2.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + key.code - 1) % key.code
                                val shiftedFirstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + key.code - 1) % key.code
                                val shiftedSecondColumn = state.secondColumn
                                val current = state.position
                                result[current] = alphabet!![firstRow * key.code + shiftedFirstColumn]
                                result[current + 1] = alphabet[secondRow * key.code + shiftedSecondColumn]
                            } else {
                                val secondIndex = secondRow * key.code + state.firstColumn
                                val current = state.position
                                result[current] = alphabet!![firstRow * key.code + secondColumn]
                                result[current + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    // The position advances by a whole pair. The cycleIndex update does not affect
                    // the output.
                    state.position += 2
                    val step = cycleStep + 103
                    cycleIndex = step % 128
                }
            }
            // Final XOR pass. step is 18, which is even, so every char up to i is XORed with
            // 0x359a one index at a time. The skipping branch is not taken while cycleStep is 1.
            var index = 0
            while (index < i) {
                val step = cycleStep + 17
                cycleIndex = step % 128
                if (step % 2 != 0) {
                    result[index] = (result[index].code xor 0x6829).toChar()
                    index += 116
                    continue
                }
                result[index] = (result[index].code xor 0x359a).toChar()
                index++
            }
            // The result is returned through os[0], following the same out-array convention as
            // decodeBytes.
            os[0] = String(result)
        } catch (throwable2: Throwable) {
            throw throwable2
        }
    }

    /**
     * On the first call, with phaseA at 100, phaseB becomes 211 % 128 = 83. createContainer then
     * sets phaseB to 183 % 128 = 55, and phaseA ends at (55 + 73) % 128 = 0.
     */
    override fun invoke(): ContainerConfig {
        val step = phaseA + 111
        phaseB = step % 128
        val container = createContainer()
        val next = phaseB + 73
        phaseA = next % 128
        return container
    }

    fun createContainer(): ContainerConfig {
        // Each decode key and length comes from arithmetic on platform calls with fixed arguments,
        // not from literals.
        val maxVolume = AudioTrack.getMaxVolume()
        val firstKey = (25 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
        val firstLength = 6 - TextUtils.indexOf("", "", 0)
        val firstHolder = arrayOfNulls<Any>(1)
        decodeString(firstKey, "", firstLength, firstHolder)
        // intern makes equal decoded strings share one canonical instance.
        val first = (firstHolder[0] as String).intern()
        val secondKey = (40 - Drawable.resolveOpacity(0, 0)).toByte()
        val secondLength = 11 - android.os.Process.getGidForName("")
        val secondHolder = arrayOfNulls<Any>(1)
        decodeString(secondKey, "", secondLength, secondHolder)
        val second = (secondHolder[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = DefaultSets.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        // The layout uses STANDARD mode with both dimensions set to -1.
        val layout = ContainerLayout(LayoutMode.STANDARD, -1, -1)
        val theme = ContainerTheme.DEFAULT
        val thirdKey = (8 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte()
        val minVolume = AudioTrack.getMinVolume()
        val thirdLength = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 327
        val thirdHolder = arrayOfNulls<Any>(1)
        decodeString(thirdKey, "", thirdLength, thirdHolder)
        val third = (thirdHolder[0] as String).intern()
        // The three decoded strings fill the first, second and last constructor slots. The set,
        // layout and theme sit between them.
        val container = ContainerConfig(first, second, set, layout, theme, third)
        val step = phaseA + 83
        phaseB = step % 128
        return container
    }

    /**
     * Called from init before phaseA is set, so table and seedChar are ready before any decode.
     */
    private fun initTable() {
        seedChar = '\u59ce'
        table = charArrayOf()
    }

    private fun decodeBytes(s: Short, s1: Short, b: Byte, os: Array<Any?>) {
        // The starting byte value depends on b, and keyIndex on s. Callers here always pass s = 0
        // and s1 = 0, so keyIndex starts at 4 and the output holds size = 1 byte.
        var value: Int = 116 - b * 2
        var keyIndex: Int = 4 - s * 2
        val bs: ByteArray? = keyBytes
        val size: Int = 1 - s1 * 3
        val out = ByteArray(size)
        val last: Int = size - 1
        var index = 0
        // This branch only runs when keyBytes is null. init sets keyBytes to a non-null empty
        // array, so it is skipped.
        if (bs == null) {
            value = last + -keyIndex
            keyIndex++
        }
        while (true) {
            out[index] = value.toByte()
            // With size 1, last is 0, so the first pass stores the single byte and returns before
            // keyBytes is read.
            if (index == last) {
                // each byte maps to the char with the same low 8 bits
                os[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -bs!![keyIndex]
            keyIndex++
        }
    }
}
