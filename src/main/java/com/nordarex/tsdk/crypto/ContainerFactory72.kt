/*
 * Builds a ContainerDescriptor whose type and value strings are produced at run time rather than
 * stored as plain literals. invoke delegates to createContainer, which calls decodeString twice.
 * decodeString maps a character table and a grid width through methods found by reflection,
 * decodes its input two characters at a time, and xors every output character with a fixed mask.
 * The names of those reflective methods come from decodeBytes, which reads keyBytes. The init
 * block fills keyBytes and the decode table before any decoding, and all fields are mutable state
 * shared by the whole singleton.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the no-argument function type lets callers get a descriptor by calling the object
 * itself, and each call builds a new descriptor.
 */
internal object ContainerFactory72 : () -> ContainerDescriptor {
    private var keyOffset = 0
    /**
     * Byte table that decodeBytes reads after the first output byte; initKeyBytes sets it to an
     * empty array.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Substitution table that decodeString converts character by character before indexing it as a
     * grid; it is empty after initDecodeTable.
     */
    private var decodeChars: CharArray? = null
    /**
     * Passed through the same reflective conversion as the table; the code of the result is the
     * grid width in decodeString.
     */
    private var decodeChar: Char = '\u0000'
    /**
     * Each counter update stores the sum of another counter and a constant, reduced modulo 128:
     * stateB from stateA, stateA from stateB, and stateD from stateC.
     */
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1

    /**
     * Both tables must be set here, before invoke or createContainer can reach decodeString or
     * decodeBytes.
     */
    init {
        initKeyBytes()
        initDecodeTable()
        val counter = stateC + 61
        stateD = counter % 128
    }

    override fun invoke(): ContainerDescriptor {
        val before = stateC + 7
        stateD = before % 128
        // The returned descriptor comes only from createContainer; the counter updates around it
        // do not change it.
        val container = createContainer()
        val after = stateC + 87
        stateD = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    fun createContainer(): ContainerDescriptor {
        // A fade duration below 65536 shifts to 0, which gives a shift of 9.
        val typeShift = (9 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte()
        val uptimeMillis = SystemClock.uptimeMillis()
        // The sign term is 1 whenever uptime is positive, so the requested length is then 4.
        val typeLength = 5 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val typeResult = arrayOfNulls<Any>(1)
        // decodeString returns its result through the one-slot array, and the cast below expects a
        // String in that slot.
        decodeString(typeShift, "", typeLength, typeResult)
        // intern() returns the pooled canonical instance, so equal decoded strings share one
        // object.
        val type = (typeResult[0] as String).intern()
        val valueShift = (59 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
        // Color.rgb(0, 0, 0) packs opaque black as the int -16777216, so the length is -16777179 +
        // 16777216 = 37.
        val valueLength = -16777179 - Color.rgb(0, 0, 0)
        val valueResult = arrayOfNulls<Any>(1)
        decodeString(valueShift, "", valueLength, valueResult)
        val value = (valueResult[0] as String).intern()
        // The set comes from SetProvider, called with an empty argument array, two constants and
        // the low 32 bits of the current time. The unchecked cast assumes it returns a Set of
        // String.
        val alpha = SetProvider.provide(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val sets = Dependencies(DependencyDefaults.base, 4)
        val index = ContainerKind.DEFAULT
        // Assembles the descriptor from the two decoded strings, the set, the dependencies, the
        // default kind and an empty trailing string.
        val container = ContainerDescriptor(type, value, alpha, sets, index, "")
        val counter = stateC + 23
        stateD = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    // Characters are decoded pairwise through the substitution table, then xor-ed with a fixed mask.
    private fun decodeString(shift: Byte, text: String?, size: Int, result: Array<Any?>) {
        val entry = stateA + 35
        stateB = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        // A null text leaves chars null, so any size that later reads from chars throws
        // NullPointerException.
        val chars: CharArray?
        if (text != null) {
            chars = text.toCharArray()
            val counter = stateA + 13
            stateB = counter % 128
        } else {
            chars = null
        }
        // One DecodeState carries the pair index and the two current characters. The reflective
        // position call receives this state among its arguments, and the row and column fields are
        // read back from it afterwards.
        val state = DecodeState()
        var charArray = decodeChars
        // Each table character is mapped to a new character by a static method that takes an int.
        // The result replaces only the local charArray, so decodeChars itself is unchanged. With
        // the empty table from initDecodeTable, this loop runs zero times.
        if (charArray != null) {
            val length = charArray.size
            val converted = CharArray(length)
            var i = 0
            while (i < length) {
                val calcKey = charArray[i]
                val decoded: Char = try {
                    val arguments = arrayOf<Any?>(calcKey.code)
                    val methodCache = ReflectionCache.methodCache
                    // The Method is resolved once from the loaded class and the decoded name, then
                    // kept in the shared cache under this key, so later iterations and calls skip
                    // loadClass and getMethod.
                    var method = methodCache[-2089971396]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 39,
                            (58892 - View.getDefaultSize(0, 0)).toChar(),
                            2037 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                        ) as Class<*>
                        val start: Byte = 0
                        val base = (start + 2).toByte()
                        val nameResult = arrayOfNulls<Any>(1)
                        // Every decodeBytes call here passes a size of 0, which yields a
                        // one-character method name.
                        decodeBytes(start.toShort(), base, (base - 2).toByte(), nameResult)
                        method = owner.getMethod(nameResult[0] as String, Integer.TYPE)
                        methodCache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *arguments) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so rethrowing the cause lets the caller see the
                    // original exception.
                    throw e.cause ?: e
                }
                converted[i] = decoded
                i++
                val counter = stateA + 31
                stateB = counter % 128
            }
            val counter = stateA + 59
            stateB = counter % 128
            charArray = converted
        }
        // The same conversion is applied to decodeChar, and the code of its result becomes the
        // width for all row and column arithmetic below.
        val calcKey = decodeChar
        val gridSize: Char = try {
            val arguments = arrayOf<Any?>(calcKey.code)
            val methodCache = ReflectionCache.methodCache
            // This uses the same cache key as the table conversion, so whichever lookup runs first
            // serves both.
            var method = methodCache[-2089971396]
            if (method == null) {
                val uptimeMillis = SystemClock.uptimeMillis()
                val owner = ReflectionCache.loadClass(
                    39 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                    (KeyEvent.normalizeMetaState(0) + 58892).toChar(),
                    2037 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                ) as Class<*>
                val start: Byte = 0
                val base = (start + 2).toByte()
                val nameResult = arrayOfNulls<Any>(1)
                decodeBytes(start.toShort(), base, (base - 2).toByte(), nameResult)
                method = owner.getMethod(nameResult[0] as String, Integer.TYPE)
                methodCache[-2089971396] = method
            }
            (method as Method).invoke(null, *arguments) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val resultArray = CharArray(size)
        val length: Int
        if (size % 2 != 0) {
            val counter = stateA + 99
            stateB = counter % 128
            if (counter % 2 == 0) {
                length = size + 26
                resultArray[length] = (chars!![length].code + shift).toChar()
            } else {
                // The last character is taken out of the paired part. For example, size 37 gives
                // length 36, and the character at index 36 is decoded alone by subtracting shift.
                length = size - 1
                resultArray[length] = (chars!![length].code - shift).toChar()
            }
        } else {
            length = size
        }
        // Pairs are read at index and index + 1 while index < length, so length must be even; a
        // length of 0 or 1 skips pairing entirely.
        if (length > 1) {
            val counter = stateB + 49
            stateA = counter % 128
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                val first = chars!![index]
                state.firstChar = first
                val second = chars[index + 1]
                state.secondChar = second
                // Two equal characters skip the grid lookup, and each one is simply moved down by
                // shift.
                if (first == second) {
                    resultArray[index] = (first.code - shift).toChar()
                    resultArray[index + 1] = (second.code - shift).toChar()
                } else {
                    val methodCache = ReflectionCache.methodCache
                    // The position method takes the state and the grid width interleaved in a
                    // fixed 13-argument order, which must match the parameter types passed to
                    // getMethod below.
                    val position: Int = try {
                        val arguments = arrayOf<Any?>(
                            state, state, gridSize.code, state, state, gridSize.code, state,
                            state, gridSize.code, state, state, gridSize.code, state
                        )
                        var method = methodCache[-2029485309]
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 47,
                                (-1 - TextUtils.indexOf("", '0')).toChar(),
                                2728 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val start: Byte = 0
                            val base = (start + 1).toByte()
                            val nameResult = arrayOfNulls<Any>(1)
                            decodeBytes(start.toShort(), base, (base - 1).toByte(), nameResult)
                            val intType = Integer.TYPE
                            method = owner.getMethod(
                                nameResult[0] as String,
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            methodCache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val firstColumn = state.firstColumn
                    // When the returned position equals the first character's column, the first
                    // output comes from a second reflective call. The second output comes from the
                    // second row at the first column.
                    if (position == firstColumn) {
                        val target: Int = try {
                            val arguments = arrayOf<Any?>(
                                state, state, gridSize.code, gridSize.code, state, state,
                                gridSize.code, gridSize.code, state, gridSize.code, state
                            )
                            var method = methodCache[1124461150]
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = ReflectionCache.loadClass(
                                    53 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                    KeyEvent.getModifierMetaStateMask().toByte() + 1054
                                ) as Class<*>
                                val start: Byte = 0
                                val base: Byte = start
                                val nameResult = arrayOfNulls<Any>(1)
                                decodeBytes(start.toShort(), base, base, nameResult)
                                val intType = Integer.TYPE
                                method = owner.getMethod(
                                    nameResult[0] as String,
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java,
                                    intType, intType, Any::class.java, intType, Any::class.java
                                )
                                methodCache[1124461150] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Table positions are row-major: row times grid width, plus column.
                        val secondPosition = state.secondRow * gridSize.code + state.firstColumn
                        val current = state.index
                        resultArray[current] = charArray!![target]
                        resultArray[current + 1] = charArray[secondPosition]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // When both characters share a row, both columns move one step left with
                        // wrap-around, and the two outputs swap columns. For example, with a width
                        // of 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (firstRow == secondRow) {
                            val shiftCounter = stateB + 103
                            stateA = shiftCounter % 128
                            state.secondColumn = (state.secondColumn + gridSize.code - 1) % gridSize.code
                            val shiftedSecond = state.secondColumn
                            state.firstColumn = (firstColumn + gridSize.code - 1) % gridSize.code
                            val shiftedFirst = state.firstColumn
                            val current = state.index
                            resultArray[current] = charArray!![firstRow * gridSize.code + shiftedSecond]
                            resultArray[current + 1] = charArray[secondRow * gridSize.code + shiftedFirst]
                        } else {
                            // Otherwise each character keeps its own row and column and is read
                            // back from the table at that position.
                            val secondPosition = secondRow * gridSize.code + state.secondColumn
                            val current = state.index
                            resultArray[current] = charArray!![firstRow * gridSize.code + firstColumn]
                            resultArray[current + 1] = charArray[secondPosition]
                        }
                    }
                }
                // Steps over the whole pair just written.
                state.index += 2
            }
        }
        // The mask is applied last to all size characters, including the unpaired one and those
        // from equal pairs.
        for (i in 0 until size) {
            val counter = stateB + 25
            stateA = counter % 128
            resultArray[i] = (resultArray[i].code xor 0x359a).toChar()
        }
        result[0] = String(resultArray)
    }

    /**
     * Sets the grid character and the table that decodeString reads; init calls this once before
     * any decoding.
     */
    private fun initDecodeTable() {
        decodeChar = '\u59cc'
        decodeChars = charArrayOf()
    }

    /**
     * Builds a string with one char per byte. The first byte is base * 2 + 112, and each following
     * byte adds the next keyBytes entry, starting one past 3 - start * 3. The output length is 1 -
     * size * 4. With the size of 0 that every call passes, the length is 1, so the loop stores one
     * byte and returns before reading keyBytes.
     */
    private fun decodeBytes(start: Short, base: Byte, size: Byte, result: Array<Any?>) {
        var value = base * 2 + 112
        val bytes = keyBytes
        val length = 1 - size * 4
        var position = 3 - start * 3
        val decoded = ByteArray(length)
        var count: Int
        // Only when keyBytes is null is the start position added to the first value; both branches
        // begin counting at 0.
        if (bytes == null) {
            count = 0
            value = position + value
        } else {
            count = 0
        }
        while (true) {
            val next = count + 1
            // toByte keeps the low 8 bits, so sums above 127 wrap, and the 0xFF mask below reads
            // them back as values from 0 to 255.
            decoded[count] = value.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                result[0] = String(CharArray(length) { (decoded[it].toInt() and 0xFF).toChar() })
                return
            }
            position++
            val step = bytes!![position]
            count = next
            value += step
        }
    }

    private fun initKeyBytes() {
        // Sets the byte table that decodeBytes reads; init calls this before initDecodeTable.
        keyBytes = byteArrayOf()
        keyOffset = 43
    }
}
