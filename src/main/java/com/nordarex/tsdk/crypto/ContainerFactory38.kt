/*
 * Builds a ScrollContainer on request: invoke and create decode three text values with a private
 * digraph-table decoder, fetch a set of entries from ContainerRegistry, and pass them with a
 * default Dependency and ContainerMode to the ScrollContainer constructor. The decoder reaches its
 * helper routines through reflection, looking each Method up by an int id in ReflectionCache and
 * getting its name from methodName. Object-level fields hold the alphabet, its key and two pairs
 * of step counters. decode, invoke and create all update these counters, so every call shares that
 * state with no synchronization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the no-argument function type lets the object be passed wherever a ScrollContainer
 * supplier is expected; invoke is that entry point.
 */
internal object ContainerFactory38 : () -> ScrollContainer {

    /**
     * Byte deltas that methodName adds to its running value after the first byte; assigned once
     * during init.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Mapped through the reflected char helper at each decode call, and the resulting char code
     * becomes the row width of the alphabet grid.
     */
    private var tableKey: Char = '\u0000'
    /**
     * Row-major grid of characters indexed as row * width + column; decode maps a copy of it per
     * call and never writes back.
     */
    private var table: CharArray? = null
    /**
     * Step counters kept in 0..127 by the % 128 on every update; the parity of a sum built from
     * them selects between branches.
     */
    private var decodeStep = 0
    private var decodeState = 0
    private var callStep = 0
    private var callState = 0

    /**
     * Runs before any member is used, so nameBytes and the table are set before the first decode
     * or methodName call.
     */
    init {
        initNameBytes()
        decodeStep = 0
        decodeState = 1
        callStep = 0
        callState = 1
        initTable()
        // Worked number: callState is 1 here, so initStep is 86, which is even, so no exception is
        // thrown and callStep starts at 86.
        val initStep = callState + 85
        callStep = initStep % 128
        if (initStep % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Digraph table decoder; the table, its key and the helper method names are resolved at run time.
    private fun decode(shift: Byte, data: String?, length: Int, out: Array<Any?>) {
        val entryStep = decodeStep + 113
        decodeState = entryStep % 128
        // A null data gives a null input, which makes the input!! reads below throw
        // NullPointerException once length is 2 or more.
        val input = data?.toCharArray()
        val state = DigraphState()
        var alphabet = table
        if (alphabet != null) {
            val size = alphabet.size
            // Each alphabet character is mapped into this fresh array, and the mapped copy
            // replaces alphabet only inside this call.
            val mapped = CharArray(size)
            val sizeStep = decodeStep + 105
            decodeState = sizeStep % 128
            var index = 0
            while (index < size) {
                val loopStep = decodeState + 35
                decodeStep = loopStep % 128
                if (loopStep % 2 != 0) {
                    val source = alphabet[index]
                    val mappedChar = try {
                        val cache = ReflectionCache.methods
                        // The Method is stored under this fixed id after the first lookup, so
                        // later lookups skip class loading and name building.
                        var method = cache[-2089971396]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 38,
                                (58892 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                2037 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            methodName(zero.toInt(), zero.toShort(), zero, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-2089971396] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps reflection's wrapper, so callers see the
                        // helper's own exception instead.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index = index shr 0
                    continue
                }
                val source = alphabet[index]
                val mappedChar = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-2089971396]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            37 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (58892 - Color.argb(0, 0, 0, 0)).toChar(),
                            2037 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(zero.toInt(), zero.toShort(), zero, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, source.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
                index++
            }
            alphabet = mapped
        }
        // The key goes through the same char helper as the alphabet, so width comes from the
        // mapped key, not the raw one.
        val key = try {
            val cache = ReflectionCache.methods
            var method = cache[-2089971396]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    View.getDefaultSize(0, 0) + 38,
                    (58892 - Color.red(0)).toChar(),
                    TextUtils.indexOf("", "") + 2037
                ) as Class<*>
                val zero: Byte = 0
                val nameOut = arrayOfNulls<Any>(1)
                methodName(zero.toInt(), zero.toShort(), zero, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            (method as Method).invoke(null, tableKey.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val width = key.code
        val intType = Int::class.javaPrimitiveType!!
        val objectType = Any::class.java
        val result = CharArray(length)
        val pairLength: Int
        // Odd lengths leave one unpaired last character, which is only shifted. Example: length 7
        // gives pairLength 6 and result[6] = input[6] - shift.
        if (length % 2 != 0) {
            pairLength = length - 1
            result[pairLength] = (input!![pairLength].code - shift).toChar()
        } else {
            pairLength = length
        }
        // With zero or one paired characters the pair loop is skipped, and only the XOR pass below
        // runs.
        if (pairLength > 1) {
            state.position = 0
            while (true) {
                var position = state.position
                if (position >= pairLength) {
                    break
                }
                val pairStep = decodeStep + 1
                decodeState = pairStep % 128
                state.first = input!![position]
                state.second = input[position + if (pairStep % 2 == 0) 0 else 1]
                // A pair of equal characters is not looked up in the grid; both are just shifted
                // down by shift.
                if (state.first == state.second) {
                    result[position] = (state.first.code - shift).toChar()
                    position++
                    result[position] = (state.second.code - shift).toChar()
                } else {
                    val located = try {
                        // The helper receives the shared state and the width. Afterwards this code
                        // reads state's row and column fields, and the returned int is compared
                        // with secondColumn to pick the case.
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        val cache = ReflectionCache.methods
                        var method = cache[-2029485309]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                48 - Color.green(0),
                                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                Color.rgb(0, 0, 0) + 16779944
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            methodName(zero.toInt(), zero.toShort(), (zero + 1).toByte(), nameOut)
                            val parameterTypes = arrayOf<Class<*>>(
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            )
                            method = owner.getMethod(nameOut[0] as String, *parameterTypes)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // A mismatch means either a same-row pair or a rectangle pair; a match goes to
                    // the third helper below.
                    if (located != secondColumn) {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow == secondRow) {
                            // Same row: each column moves one left with wrap-around. Example with
                            // width 5: column 0 becomes (0 + 5 - 1) % 5 = 4, and column 3 becomes
                            // 2.
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecondColumn = state.secondColumn
                            val target = state.position
                            result[target] = alphabet!![firstRow * width + firstColumn]
                            result[target + 1] = alphabet[secondRow * width + shiftedSecondColumn]
                        } else {
                            // Rectangle case: the columns are swapped and the rows kept. Example
                            // with width 5, rows 1 and 3, columns 2 and 4: target gets alphabet[1
                            // * 5 + 4] = alphabet[9] and target + 1 gets alphabet[3 * 5 + 2] =
                            // alphabet[17].
                            val secondIndex = secondRow * width + state.firstColumn
                            val target = state.position
                            result[target] = alphabet!![firstRow * width + secondColumn]
                            result[target + 1] = alphabet[secondIndex]
                        }
                    } else {
                        // In this case the helper returns the grid index of the first output
                        // character directly, while the second index is computed here from
                        // secondRow and secondColumn.
                        val firstIndex = try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state, width, width, state, width, state
                            )
                            val cache = ReflectionCache.methods
                            var method = cache[1124461150]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 53,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                    1053 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                methodName(zero.toInt(), zero.toShort(), (zero + 2).toByte(), nameOut)
                                val parameterTypes = arrayOf<Class<*>>(
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                                method = owner.getMethod(nameOut[0] as String, *parameterTypes)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val target = state.position
                        result[target] = alphabet!![firstIndex]
                        result[target + 1] = alphabet[secondIndex]
                    }
                }
                // Moves to the next pair. The equal-pair branch's position++ only changed a local,
                // so state.position still points at the pair's start.
                state.position += 2
            }
        }
        // Final pass XORs the decoded characters with a constant chosen by the counter's parity.
        var index = 0
        while (index < length) {
            val xorStep = decodeState + 91
            decodeStep = xorStep % 128
            if (xorStep % 2 == 0) {
                result[index] = (result[index].code xor 0x359a).toChar()
                index++
                continue
            }
            result[index] = (result[index].code xor 0x4d7b).toChar()
            index += 53
        }
        // The one-element out array serves as the return slot, matching how create reads
        // firstOut[0] and the others.
        out[0] = String(result)
    }

    /**
     * callState is only ever set odd (1 in init, odd in create), so step is always even and this
     * method always returns create()'s result without throwing.
     */
    override fun invoke(): ScrollContainer {
        val step = callState + 105
        callStep = step % 128
        val container: ScrollContainer
        if (step % 2 != 0) {
            container = create()
            throw ArithmeticException("/ by zero")
        } else {
            container = create()
        }
        return container
    }

    fun create(): ScrollContainer {
        // Each text value has its own shift and length, computed from platform calls at run time
        // and passed to decode.
        val firstShift = ((ViewConfiguration.getLongPressTimeout() shr 16) + 39).toByte()
        val firstLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 6
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstShift, "", firstLength, firstOut)
        // Interning makes equal decoded strings share one canonical instance.
        val firstText = (firstOut[0] as String).intern()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Maps the sign of the friction to 1, 0 or -1. Example: a positive friction gives shift
        // 37, and zero gives 38.
        val secondShift = (38 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toByte()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // Same sign mapping on the timeout. A positive timeout gives length 42, a negative one
        // gives 44.
        val secondLength = 43 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, "", secondLength, secondOut)
        val secondText = (secondOut[0] as String).intern()
        // The registry receives an empty argument array, two fixed ints and the current time
        // truncated to Int. The cast throws ClassCastException if the result is not a Set.
        val entries = ContainerRegistry.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependency = Dependency(DependencyKind.DEFAULT, 1)
        val mode = ContainerMode.DEFAULT
        val thirdShift = (73 - TextUtils.indexOf("", '0', 0)).toByte()
        val thirdLength = 179 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdShift, "", thirdLength, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()
        val container = ScrollContainer(firstText, secondText, entries, dependency, mode, thirdText)
        // callStep is always even (86 from init, or an even value from invoke), so exitStep is odd
        // and callState stays odd for the next invoke.
        val exitStep = callStep + 27
        callState = exitStep % 128
        return container
    }

    private fun initTable() {
        tableKey = '\u59ce'
        table = charArrayOf()
    }

    /**
     * Builds an ISO-8859-1 name whose first byte comes from step and whose later bytes add
     * successive nameBytes deltas. seed sets the length and offset sets the start index in
     * nameBytes.
     */
    private fun methodName(seed: Int, offset: Short, step: Byte, out: Array<Any?>) {
        val source = nameBytes
        // Each step unit lowers the first byte by 2, so the three call sites (step 0, 1, 2) get
        // different leading bytes.
        var value = 116 - step * 2
        var index = 4 - offset * 4
        // Example: seed 0 gives size 1, so the loop writes bytes[0] and returns before reading
        // nameBytes.
        val size = 1 - seed * 3
        val bytes = ByteArray(size)
        var position: Int
        // Without nameBytes, the start index and first value are adjusted. Any size above 1 would
        // then fail at source!! on the second byte.
        if (source == null) {
            index++
            position = 0
            value = size + value
        } else {
            position = 0
        }
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == size) {
                // ISO-8859-1 turns each byte into exactly one char in 0..255, so the name length
                // equals size.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![index]
            index++
            position = next
            // Running sum: each byte is the previous value plus the next delta, and toByte keeps
            // only the low 8 bits.
            value = delta + value
        }
    }

    private fun initNameBytes() {
        nameBytes = byteArrayOf()
    }
}
