/*
 * Supplies ScrollContainer instances: invoking the object builds one from two strings made by
 * decodeText, a set from FeatureSets.resolve, a default layout and an initial status. decodeText
 * turns characters into output through a square character table, and the table entries, the table
 * width and the cell positions come from methods found by reflection and cached in
 * ReflectionCache.methods under integer keys. The names of those methods are built by decodeBytes
 * from the byte table. The init block fills the byte table and seed before the character table.
 * Several counter fields are rewritten modulo 128 in every method and shared by all of them, so
 * each call changes the state later calls see.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Because the object is a () -> ScrollContainer, it can be passed wherever a no-argument container
 * factory is expected; invoke hands the work to createContainer.
 */
internal object ContainerSupplier14 : () -> ScrollContainer {
    /**
     * decodeBytes reads this as a sequence of differences; when it is null, decodeBytes computes
     * its start value from size and position instead.
     */
    private var table: ByteArray? = null
    /**
     * Only its low two bits are used, as the name base for the 13-argument method lookup in
     * decodeText.
     */
    private var seed = 0
    /**
     * Passed through the cached one-int-argument method to get the row length of the square table.
     */
    private var sizeKey = '\u0000'
    /**
     * Source characters of the square table; each one is remapped through the reflected method
     * before use.
     */
    private var charTable: CharArray? = null
    /**
     * The four counters below are advanced by fixed amounts and reduced modulo 128, and their
     * parity decides the branches in init, decodeText and invoke.
     */
    private var stateA = 0
    private var stateB = 0
    private var stateC = 0
    private var stateNext = 0

    init {
        seed = 0
        initByteTable()
        stateA = 0
        stateB = 1
        stateC = 0
        stateNext = 1
        initCharTable()
        // With stateC at 0, counter is 19, so stateNext becomes 19, and because 19 is odd the
        // exception branch is skipped.
        val counter = stateC + 19
        stateNext = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string: character pairs are substituted through a square character table,
    // then every character is XOR-ed with a fixed mask.
    private fun decodeText(key: Byte, data: String?, length: Int, out: Array<Any?>) {
        val entryCounter = stateA + 123
        stateB = entryCounter % 128
        if (entryCounter % 2 == 0) {
            23 / 0
        }
        // A null data gives null chars; chars is dereferenced only when an odd trailing character
        // or a pair is processed.
        val chars = data?.toCharArray()
        val state = DecodeState()
        val source = charTable
        var table = source
        // When charTable is set, each of its characters goes through the method cached under
        // -2089971396 and the results form the working table; otherwise table stays null.
        if (source != null) {
            val tableCounter = stateA + 89
            stateB = tableCounter % 128
            val size = source.size
            val mapped = CharArray(size)
            var index = if (tableCounter % 2 != 0) 0 else 1
            while (index < size) {
                mapped[index] = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-2089971396]
                    // On a cache miss the method is looked up once by decoded name and one int
                    // parameter, then stored, so the width lookup below and later calls reuse it.
                    if (method == null) {
                        val type = ReflectionCache.lookupClass(
                            TextUtils.getOffsetAfter("", 0) + 38,
                            (58891 - TextUtils.indexOf("", '0', 0)).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2037
                        ) as Class<*>
                        val nameBase: Byte = 2
                        val nameOffset = (nameBase - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameBase, nameOffset.toInt(), (nameOffset + 1).toByte(), name)
                        val found = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[-2089971396] = found
                        method = found
                    }
                    (method as Method).invoke(null, source[index].code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the target in InvocationTargetException;
                    // rethrowing the cause brings the target's own exception to the caller.
                    throw e.cause ?: e
                }
                index++
            }
            table = mapped
        }
        // width is the row length of the square table, and every cell index below is row * width +
        // column.
        val width = try {
            val methods = ReflectionCache.methods
            var method = methods[-2089971396]
            if (method == null) {
                val type = ReflectionCache.lookupClass(
                    38 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    (58940 - AndroidCharacter.getMirror('0').code).toChar(),
                    2037 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ) as Class<*>
                val nameBase: Byte = 2
                val nameOffset = (nameBase - 3).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeBytes(nameBase, nameOffset.toInt(), (nameOffset + 1).toByte(), name)
                val found = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                methods[-2089971396] = found
                method = found
            }
            ((method as Method).invoke(null, sizeKey.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairEnd: Int
        // An odd length leaves one unpaired last character, which is decoded on its own by
        // subtracting key; for example, length 5 gives pairEnd 4 and pairs starting at 0 and 2.
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = (chars!![pairEnd].code - key).toChar()
        } else {
            pairEnd = length
        }
        if (pairEnd > 1) {
            state.pos = 0
            while (true) {
                val pos = state.pos
                if (pos >= pairEnd) {
                    break
                }
                val pairCounter = stateB + 77
                stateA = pairCounter % 128
                val first = chars!![pos]
                state.first = first
                val second = chars[pos + 1]
                state.second = second
                // Equal pair characters skip the table; each one is just shifted down by key.
                if (first != second) {
                    // The 13-argument method receives the shared DecodeState and width; after it
                    // returns, the code reads row and column fields from state, and together with
                    // the returned position they pick one of three placements.
                    val position = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-2029485309]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = ReflectionCache.lookupClass(
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 49,
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                View.resolveSize(0, 0) + 2728
                            ) as Class<*>
                            val nameBase = (seed and 3).toByte()
                            val nameOffset = (-nameBase).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(nameBase, nameOffset.toInt(), (nameOffset + 1).toByte(), name)
                            val found = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            methods[-2029485309] = found
                            method = found
                        }
                        (method as Method).invoke(
                            null,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val column2 = state.secondColumn
                    // When the returned position equals the second column, a second reflected
                    // method gives the first output index, and the second index comes from the
                    // second cell's own row and column.
                    if (position == column2) {
                        val columnCounter = stateA + 83
                        stateB = columnCounter % 128
                        val firstIndex = try {
                            val methods = ReflectionCache.methods
                            var method = methods[1124461150]
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val type = ReflectionCache.lookupClass(
                                    54 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                                    KeyEvent.getModifierMetaStateMask().toByte() + 1054
                                ) as Class<*>
                                val nameBase: Byte = 0
                                val nameOffset = (nameBase - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(nameBase, nameOffset.toInt(), (nameOffset + 1).toByte(), name)
                                val found = type.getMethod(
                                    name[0] as String,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                methods[1124461150] = found
                                method = found
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, width,
                                state, state, width, width,
                                state, width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val target = state.pos
                        result[target] = table!![firstIndex]
                        result[target + 1] = table[secondIndex]
                    } else {
                        val row1 = state.firstRow
                        val row2 = state.secondRow
                        if (row1 == row2) {
                            // In the same row both columns step one place left, wrapping around;
                            // with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3
                            // becomes 2, and the shifted columns are written back into state.
                            val column1 = (state.firstColumn + width - 1) % width
                            state.firstColumn = column1
                            val shiftedColumn2 = (column2 + width - 1) % width
                            state.secondColumn = shiftedColumn2
                            val target = state.pos
                            result[target] = table!![row1 * width + column1]
                            result[target + 1] = table[row2 * width + shiftedColumn2]
                        } else {
                            // With different rows, each character takes the cell in its own row
                            // and the other character's column, the opposite corners of their
                            // rectangle.
                            val secondIndex = row2 * width + state.firstColumn
                            val target = state.pos
                            result[target] = table!![row1 * width + column2]
                            result[target + 1] = table[secondIndex]
                        }
                    }
                } else {
                    result[pos] = (first.code - key).toChar()
                    result[pos + 1] = (second.code - key).toChar()
                }
                // Stepping by two keeps pos on the start of each pair, and because pairEnd is
                // even, pos reaches it exactly and the loop stops.
                state.pos += 2
            }
        }
        val maskCounter = stateA + 61
        stateB = maskCounter % 128
        for (i in 0 until length) {
            val charCounter = stateA + 77
            stateB = charCounter % 128
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        // The result goes back through out[0] rather than a return value, the same convention
        // decodeBytes uses.
        out[0] = String(result)
    }

    /**
     * When called one after another, createContainer sets stateNext to stateC + 103, so
     * exitCounter is stateC + 132; stateC starts at 0 and only grows by 4 modulo 128, so
     * exitCounter is even and the container is returned.
     */
    override fun invoke(): ScrollContainer {
        val counter = stateC + 117
        stateNext = counter % 128
        val container = createContainer()
        val exitCounter = stateNext + 29
        stateC = exitCounter % 128
        if (exitCounter % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the comparison yields 0 and firstKey is 73.
        val firstKey = (73 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toByte()
        val firstLength = KeyEvent.getDeadChar(0, 0) + 4
        val firstOut = arrayOfNulls<Any>(1)
        // Both strings come from decodeText with empty data, and interning makes equal contents
        // share one String instance.
        decodeText(firstKey, "", firstLength, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondKey = (KeyEvent.keyCodeFromString("") + 104).toByte()
        val secondLength = android.os.Process.getGidForName("") + 43
        val secondOut = arrayOfNulls<Any>(1)
        decodeText(secondKey, "", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()
        // The empty array, the two integer constants and the truncated current time are passed
        // through unchanged, and the result is cast to Set to become the container's third
        // argument.
        val set = FeatureSets.resolve(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val container = ScrollContainer(
            first,
            second,
            set,
            ContainerLayout(LayoutMode.DEFAULT, -1, -1),
            ContainerStatus.INITIAL,
            ""
        )
        val counter = stateC + 103
        stateNext = counter % 128
        return container
    }

    /**
     * init calls this after initByteTable, so by the time decodeText first runs both charTable and
     * sizeKey are set.
     */
    internal fun initCharTable() {
        sizeKey = '\u59cc'
        charTable = charArrayOf()
    }

    // Builds a string from a running difference over the byte table.
    private fun decodeBytes(base: Byte, offset: Int, count: Byte, out: Array<Any?>) {
        // size is count * 4 + 1; at all three call sites here, with seed as initialised, count is
        // 0, so size is 1, only the start value is written and the table is never read.
        val size = count * 4 + 1
        val source = table
        var position = offset + 4
        var value = base * 2 + 112
        val bytes = ByteArray(size)
        var written = 0
        if (source == null) {
            // Without a table, the start value becomes size - offset - 4.
            value = -position + size
        }
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            // position moves forward before the read, so the first byte taken from the table is
            // table[offset + 5].
            position++
            if (next == size) {
                // Masking with 0xff maps each byte to a char from 0 to 255, so negative bytes do
                // not sign-extend.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val delta = source!![position]
            written = next
            // Each next value is the previous one minus the next table byte, cut down to a byte
            // when it is stored.
            value = -delta + value
        }
    }

    /**
     * Runs in init before initCharTable and overrides the seed = 0 set there; 245 & 3 = 1 becomes
     * the name base for the 13-argument lookup.
     */
    internal fun initByteTable() {
        table = byteArrayOf()
        seed = 245
    }
}
