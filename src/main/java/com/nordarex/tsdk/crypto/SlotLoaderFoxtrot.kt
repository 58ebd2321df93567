/*
 * Builds ScrollContainer objects for callers that treat this class as a zero-argument function:
 * invoke delegates to buildContainer, which decodes three strings with decrypt and combines them
 * with a set from SetFactory, a BASIC ContainerLayout and the STANDARD theme. decrypt turns a
 * source string into plain text pair by pair over an n by n grid of cipherAlphabet. Some of its
 * helpers are reached by reflection, looked up once through ReflectionCache and then reused from
 * its method cache, with their method names built by decodeName from nameTable. The tables and the
 * modulo-128 counters are companion state shared by every call and set up in the companion init.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Implements Function0 so it can be passed wherever a () -> ScrollContainer is expected; the
 * constructor is private, so the companion INSTANCE is the only instance created here.
 */
internal class SlotLoaderFoxtrot private constructor() : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    /**
     * With the counters left by the companion init (buildCounter 0, buildCursor 79), a first call
     * sets buildCounter to 86, buildContainer then sets it to 22, and buildCursor ends at 45.
     */
    override fun invoke(): ScrollContainer {
        val step = buildCursor + 7
        buildCounter = step % 128
        val container = buildContainer()
        val next = buildCounter + 23
        buildCursor = next % 128
        return container
    }

    /**
     * Builds a new ScrollContainer on every call, so callers never share a container returned from
     * an earlier call.
     */
    fun buildContainer(): ScrollContainer {
        val firstShift = (126 - TextUtils.indexOf("", "")).toByte()
        // Each decrypt call gets a shift byte and an output length derived from framework calls,
        // and the decoded value comes back through a one-element out array.
        val firstLength = 3 - ExpandableListView.getPackedPositionChild(0L)
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(firstShift, "", firstLength, firstOut)
        // intern makes equal decoded strings share one pooled instance.
        val first = (firstOut[0] as String).intern()

        val secondShift = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1).toByte()
        // compareTo yields -1, 0 or 1, so this length is always between 49 and 51.
        val secondLength = SystemClock.elapsedRealtimeNanos().compareTo(0L) + 50
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(secondShift, "", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()

        // The cast is unchecked, so a set holding non-String elements would only fail later, when
        // an element is read as a String.
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.create(arrayOf<Any?>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<String>
        val layout = ContainerLayout(LayoutMode.BASIC, 0, 252)
        val theme = ContainerTheme.STANDARD

        val thirdShift = (52 - TextUtils.getTrimmedLength("")).toByte()
        val thirdLength = 98 - (ViewConfiguration.getTapTimeout() shr 16)
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt(thirdShift, "", thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()

        // The third decoded string is passed last, after the layout and theme, matching the
        // constructor's parameter order.
        val container = ScrollContainer(first, second, set, layout, theme, third)
        // Only buildCounter is updated here; invoke updates buildCursor after this returns.
        val step = buildCursor + 71
        buildCounter = step % 128
        return container
    }

    companion object {
        /**
         * Byte deltas read by decodeName to build reflective method names.
         */
        private var nameTable: ByteArray? = null
        private var tableSeed: Int = 0
        /**
         * Passed through the reflective char transform to obtain the grid side n used by decrypt.
         */
        private var gridKey: Char = '\u0000'
        /**
         * Grid letters stored row by row, so the cell at row r and column c is at index r * n + c.
         */
        private var cipherAlphabet: CharArray? = null
        /**
         * Both counter pairs are kept in the range 0 to 127 by the % 128 on each update.
         */
        private var decodeCounter: Int = 0
        private var decodeCursor: Int = 0
        private var buildCounter: Int = 0
        private var buildCursor: Int = 0

        @JvmField
        val INSTANCE: SlotLoaderFoxtrot

        /**
         * The tables are filled before INSTANCE is created, so decrypt and decodeName can read
         * them from the first call on.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeCursor = 1
            buildCounter = 0
            buildCursor = 1
            initCipherTables()
            INSTANCE = SlotLoaderFoxtrot()
            val step = buildCounter + 79
            buildCursor = step % 128
        }

        // Decodes character pairs on a square grid of the cipher alphabet, then applies a fixed XOR mask
        private fun decrypt(shift: Byte, source: String?, length: Int, out: Array<Any?>) {
            // The source is only dereferenced when a lone last char or a pair is decoded, so a
            // null source is accepted only while length leaves nothing to read.
            val chars = source?.toCharArray()
            val state = UiMessageCallbackKtWhenMappings()
            // The alphabet is transformed into a new array for this call, and the shared
            // cipherAlphabet field is left unchanged.
            var alphabet = cipherAlphabet
            if (alphabet != null) {
                val step = decodeCursor + 55
                decodeCounter = step % 128
                val size = alphabet.size
                val transformed = CharArray(size)
                for (k in 0 until size) {
                    val original = alphabet[k]
                    val converted: Char = try {
                        val args = arrayOf<Any?>(original.code)
                        val methodCache = ReflectionCache.methodCache
                        // The same cache key and the same Int-to-Char signature are used below for
                        // gridKey, so whichever lookup runs first stores the Method and the other
                        // reuses it.
                        var cached = methodCache[-2089971396]
                        if (cached == null) {
                            val owner = ReflectionCache.loadClass(
                                37 - TextUtils.indexOf("", '0', 0, 0),
                                (58892 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                View.MeasureSpec.getSize(0) + 2037
                            ) as Class<*>
                            val nameByte = nameTable!![0]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameByte, nameByte.toShort(), nameByte.toShort(), nameOut)
                            cached = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(-2089971396, cached)
                        }
                        (cached as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException, so the cause is rethrown and callers see the
                        // original exception.
                        throw e.cause ?: e
                    }
                    transformed[k] = converted
                }
                alphabet = transformed
            }

            val gridSize: Char = try {
                val args = arrayOf<Any?>(gridKey.code)
                val methodCache = ReflectionCache.methodCache
                var cached = methodCache[-2089971396]
                if (cached == null) {
                    val classIndex = 38 - (Process.myPid() shr 22)
                    val classKey = (58892 - Drawable.resolveOpacity(0, 0)).toChar()
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ReflectionCache.loadClass(
                        classIndex,
                        classKey,
                        2038 - elapsedRealtime.compareTo(0L)
                    ) as Class<*>
                    val nameByte = nameTable!![0]
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameByte, nameByte.toShort(), nameByte.toShort(), nameOut)
                    cached = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methodCache.put(-2089971396, cached)
                }
                (cached as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // n is the side of the square grid; every index below is a row times n plus a column.
            val n = gridSize.code

            val result = CharArray(length)
            val pairLimit: Int
            // With an odd length the last char has no partner and is only shifted down; for length
            // 5, pairs cover indices 0 to 3 and index 4 is shifted alone.
            if (length % 2 != 0) {
                pairLimit = length - 1
                // shift is a signed byte, so a negative shift raises the code, and toChar keeps
                // the low 16 bits.
                result[pairLimit] = (chars!![pairLimit].code - shift).toChar()
            } else {
                pairLimit = length
            }

            // The loop state lives in a separate object so the reflective helpers can read and
            // write the pair, rows and columns through it.
            if (pairLimit > 1) {
                val step = decodeCounter + 15
                decodeCursor = step % 128
                // The parity of the updated counter decides whether pairing starts at index 0 or
                // 1.
                state.index = if (step % 2 == 0) 1 else 0
                while (true) {
                    val position = state.index
                    if (position >= pairLimit) {
                        break
                    }
                    val first = chars!![position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // A pair of identical chars skips the grid and is only shifted, like a lone
                    // last char.
                    if (first == second) {
                        result[position] = (first.code - shift).toChar()
                        result[position + 1] = (second.code - shift).toChar()
                    } else {
                        val methodCache = ReflectionCache.methodCache
                        // The reflective helper receives the state object and n and returns a
                        // column value; the branch below compares it with state.secondColumn.
                        val pairColumn: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, n, state, state, n, state, state, n, state, state, n, state
                            )
                            var cached = methodCache[-2029485309]
                            if (cached == null) {
                                val classIndex = Gravity.getAbsoluteGravity(0, 0) + 48
                                val classKey = KeyEvent.getDeadChar(0, 0).toChar()
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val owner = ReflectionCache.loadClass(
                                    classIndex,
                                    classKey,
                                    packedPositionForGroup.compareTo(0L) + 2728
                                ) as Class<*>
                                val nameByte = nameTable!![0]
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameByte, nameByte.toShort(), (nameByte + 1).toByte().toShort(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                cached = owner.getMethod(nameOut[0] as String, *types)
                                methodCache.put(-2029485309, cached)
                            }
                            (cached as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        // Matching columns take a second reflective call for the first char's grid
                        // index, while the second char's index comes straight from its row and
                        // column.
                        if (pairColumn == secondColumn) {
                            val columnStep = decodeCounter + 117
                            decodeCursor = columnStep % 128
                            val firstIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    state, state, n, n, state, state, n, n, state, n, state
                                )
                                var cached = methodCache[1124461150]
                                if (cached == null) {
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val classIndex = 53 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                                    val classKey = KeyEvent.keyCodeFromString("").toChar()
                                    val scrollFriction = ViewConfiguration.getScrollFriction()
                                    val owner = ReflectionCache.loadClass(
                                        classIndex,
                                        classKey,
                                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1052
                                    ) as Class<*>
                                    val nameByte = nameTable!![0]
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(nameByte, nameByte.toShort(), (nameByte + 2).toByte().toShort(), nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cached = owner.getMethod(nameOut[0] as String, *types)
                                    methodCache.put(1124461150, cached)
                                }
                                (cached as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * n + state.secondColumn
                            val at = state.index
                            result[at] = alphabet!![firstIndex]
                            result[at + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When the rows match, each column moves one place left and wraps:
                            // with n = 5, column 0 becomes 4 and column 3 becomes 2.
                            if (firstRow == secondRow) {
                                // The shifted columns are written back into state.
                                state.firstColumn = (state.firstColumn + n - 1) % n
                                val shiftedFirst = state.firstColumn
                                state.secondColumn = (secondColumn + n - 1) % n
                                val shiftedSecond = state.secondColumn
                                val at = state.index
                                result[at] = alphabet!![firstRow * n + shiftedFirst]
                                result[at + 1] = alphabet[secondRow * n + shiftedSecond]
                            } else {
                                // When the row and column both differ, each char takes its own row
                                // and the other's column, like opposite corners of a rectangle.
                                val secondIndex = secondRow * n + state.firstColumn
                                val at = state.index
                                // secondColumn was read before any column update, so it still
                                // holds the value the helper left in state.
                                result[at] = alphabet!![firstRow * n + secondColumn]
                                result[at + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    // The index always advances by two, so odd starts visit odd pairs only.
                    state.index += 2
                }
            }

            // The XOR covers every position, including the lone last char and the shifted
            // identical pairs.
            for (k in 0 until length) {
                result[k] = (result[k].code xor 0x359a).toChar()
            }
            // The result is returned through out instead of a return value, so callers must cast
            // out[0] to String.
            out[0] = String(result)
        }

        /**
         * Produces size * 2 + 1 bytes: the first is 116 - base * 2, and each next one adds the
         * following nameTable entry, starting at index 5 - offset * 2.
         */
        private fun decodeName(offset: Byte, size: Short, base: Short, out: Array<Any?>) {
            var value = 116 - base * 2
            // For size 1 and offset 0 the name has three bytes, and nameTable entries 5 and 6 are
            // added in turn.
            val length = size * 2 + 1
            val table = nameTable
            var cursor = 5 - offset * 2
            val bytes = ByteArray(length)
            var written = 0
            // With no table, the cursor moves forward one step and its old value is added to the
            // start value before the first byte is written.
            if (table == null) {
                val previous = cursor
                cursor++
                value += previous
            }
            while (true) {
                // value is an Int, so toByte keeps only its low eight bits and a running sum past
                // 127 wraps.
                bytes[written] = value.toByte()
                if (++written == length) {
                    // Each byte maps to the char with the same low eight bits
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // The loop returns before this read once length bytes are written, so exactly
                // length - 1 entries are read.
                val delta = table!![cursor]
                cursor++
                value += delta
            }
        }

        /**
         * Sets the grid key and alphabet that decrypt reads; callers running it again replace both
         * tables for all later decodes.
         */
        @JvmStatic
        fun initCipherTables() {
            gridKey = '\u59ce'
            cipherAlphabet = charArrayOf()
        }

        /**
         * Sets the byte table read by decodeName along with tableSeed.
         */
        @JvmStatic
        fun initNameTable() {
            nameTable = byteArrayOf()
            tableSeed = 162
        }
    }
}
