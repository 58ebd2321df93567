/*
 * Builds a ContainerDescriptor on demand. Invoking the object calls createContainer, which decodes
 * two strings with decode, takes a string set from SetSource.dispatch, and combines them with a
 * DependencyGroup and ContainerMode.STANDARD. decode turns pairs of characters into table entries,
 * addressed as row times row width plus column. It finds its helper methods by reflection through
 * ReflectionRegistry, caches them by integer key in methodCache, and gets their names from
 * decodeName. The init block fills the name bytes, the key character and the table before any call
 * can read them, and four counters kept below 128 carry state from one call to the next.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton usable wherever a () -> ContainerDescriptor is expected; the arity 0 given to Lambda
 * matches invoke taking no arguments.
 */
internal object ContainerFactory57 : Lambda<ContainerDescriptor>(0), () -> ContainerDescriptor {

    /**
     * Source bytes for decodeName, read as successive deltas subtracted from a running value; set
     * by initNames.
     */
    private var nameBytes: ByteArray? = null

    private var nameSeed: Int = 0

    /**
     * Table that decode first maps entry by entry through a reflective Int-to-Char method, then
     * indexes as row * keyCode + column.
     */
    private var substitutionTable: CharArray? = null

    /**
     * Passed through the same reflective method as the table entries; its result's code becomes
     * the row width keyCode.
     */
    private var keyChar: Char = '\u0000'

    /**
     * decodeFlow and decodeBranch are advanced by decode and kept in 0..127 by % 128; some
     * branches test their parity.
     */
    private var decodeFlow: Int = 0

    private var decodeBranch: Int = 0

    /**
     * factoryBranch and factoryFlow play the same role for invoke and createContainer.
     */
    private var factoryBranch: Int = 0

    private var factoryFlow: Int = 0

    /**
     * Runs once, on first access of the object, so the name bytes, key and table are in place
     * before invoke can reach decode.
     */
    init {
        initNames()
        decodeFlow = 0
        decodeBranch = 1
        factoryBranch = 0
        factoryFlow = 1
        initTable()
        // With factoryFlow just set to 1, step is 34 and factoryBranch becomes 34.
        val step = factoryFlow + 33
        factoryBranch = step % 128
    }

    /** Decodes [encoded] pair by pair through the substitution table into `out[0]`. */
    private fun decode(
        shift: Byte,
        encoded: String,
        length: Int,
        out: Array<Any?>,
    ) {
        // On the first call decodeFlow is 0, so step is 33, which is odd, and decoding goes ahead;
        // an even step throws NullPointerException instead.
        val step = decodeFlow + 33
        decodeBranch = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        // The pair loop reads chars up to index length - 1, so encoded must hold at least length
        // characters.
        val chars = encoded.toCharArray()
        val state = DecodeState()
        var table = substitutionTable
        if (table != null) {
            val branch = decodeBranch + 1
            decodeFlow = branch % 128
            val size = table.size
            val mapped = CharArray(size)
            // Each table character is replaced by the result of the cached method. The lookup,
            // class load and name decoding happen only when the cache has no entry.
            for (index in 0 until size) {
                val original = table[index]
                val transformed: Char
                try {
                    val args = arrayOf<Any?>(original.code)
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[-2089971396]
                    if (method == null) {
                        val owner = ReflectionRegistry.loadClass(
                            37 - ExpandableListView.getPackedPositionChild(0L),
                            (58892 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            2037 - View.resolveSizeAndState(0, 0, 0),
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 2).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(low.toInt(), high, (high - 2).toShort(), names)
                        // The method takes a single primitive int and is invoked statically with a
                        // null receiver.
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-2089971396, method)
                    }
                    transformed = (method as Method).invoke(null, *args) as Char
                } catch (th: Throwable) {
                    // Rethrows the cause, unwrapping the reflective wrapper so the method's own
                    // exception reaches the caller; a Throwable without a cause is rethrown as is.
                    throw th.cause ?: th
                }
                mapped[index] = transformed
            }
            table = mapped
        }
        val key: Char
        try {
            val args = arrayOf<Any?>(keyChar.code)
            val cache = ReflectionRegistry.methodCache
            // Uses the same cache key as the table mapping, so whichever path runs first stores
            // the method and the other reuses it.
            var method = cache[-2089971396]
            if (method == null) {
                val first = 38 - Color.green(0)
                val second = (58892 - TextUtils.indexOf("", "", 0, 0)).toChar()
                val maxVolume = AudioTrack.getMaxVolume()
                val owner = ReflectionRegistry.loadClass(
                    first,
                    second,
                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2036,
                ) as Class<*>
                val low: Byte = 0
                val high = (low + 2).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeName(low.toInt(), high, (high - 2).toShort(), names)
                method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                cache.put(-2089971396, method)
            }
            key = (method as Method).invoke(null, *args) as Char
        } catch (th: Throwable) {
            throw th.cause ?: th
        }
        // keyCode is the row width: table indices are row * keyCode + column, and columns wrap
        // modulo keyCode.
        val keyCode = key.code
        val result = CharArray(length)
        val limit: Int
        // An odd length leaves the last character unpaired; it only has shift subtracted. For
        // length 5, limit is 4, result[4] comes from chars[4], and pairs cover 0..3.
        if (length % 2 != 0) {
            limit = length - 1
            result[limit] = chars[limit] - shift.toInt()
            val oddStep = decodeFlow + 115
            decodeBranch = oddStep % 128
        } else {
            limit = length
        }
        if (limit > 1) {
            val loopStep = decodeBranch + 11
            decodeFlow = loopStep % 128
            state.position = 0
            // Walks the input two characters at a time; state.position advances by 2 at the bottom
            // of each pass until it reaches limit.
            while (true) {
                var position = state.position
                if (position >= limit) {
                    break
                }
                val pairStep = decodeFlow + 59
                var mixed = pairStep % 128
                decodeBranch = mixed
                val first = chars[position]
                state.firstChar = first
                val second = chars[position + 1]
                state.secondChar = second
                // Identical characters skip the table and are shifted directly. In the subtraction
                // form the local position++ only picks the second slot; the loop still advances
                // through state.position.
                if (first == second) {
                    mixed += 87
                    decodeFlow = mixed % 128
                    // The parity of the updated counter picks which of the two shift forms is
                    // written.
                    if (mixed % 2 != 0) {
                        result[position] = (first.code ushr shift.toInt()).toChar()
                        result[position ushr 1] = (second.code shr shift.toInt()).toChar()
                    } else {
                        result[position] = first - shift.toInt()
                        position++
                        result[position] = second - shift.toInt()
                    }
                } else {
                    // Characters that differ go through the table; decode reads state's row and
                    // column fields only after this call, which also returns the first column.
                    val cache = ReflectionRegistry.methodCache
                    val firstColumn: Int
                    try {
                        val args = arrayOf<Any?>(
                            state, state, keyCode, state, state, keyCode, state,
                            state, keyCode, state, state, keyCode, state,
                        )
                        var method = cache[-2029485309]
                        if (method == null) {
                            val first1 = Color.red(0) + 48
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionRegistry.loadClass(
                                first1,
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 2728,
                            ) as Class<*>
                            val low: Byte = 0
                            val high = (low + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(low.toInt(), high, (high - 1).toShort(), names)
                            val name = names[0] as String
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java,
                            )
                            method = owner.getMethod(name, *types)
                            cache.put(-2029485309, method)
                        }
                        firstColumn = (method as Method).invoke(null, *args) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    val secondColumn = state.secondColumn
                    // Same column: the first index comes from a second reflective call, and the
                    // second index is built directly from state's second row and column.
                    if (firstColumn == secondColumn) {
                        val firstIndex: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, keyCode, keyCode, state, state,
                                keyCode, keyCode, state, keyCode, state,
                            )
                            var method = cache[1124461150]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass(
                                    53 - TextUtils.getOffsetAfter("", 0),
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                    (KeyEvent.getMaxKeyCode() shr 16) + 1053,
                                ) as Class<*>
                                val low: Byte = 0
                                val high: Byte = low
                                val names = arrayOfNulls<Any>(1)
                                decodeName(low.toInt(), high, high.toShort(), names)
                                val name = names[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java,
                                )
                                method = owner.getMethod(name, *types)
                                cache.put(1124461150, method)
                            }
                            firstIndex = (method as Method).invoke(null, *args) as Int
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        val secondIndex = state.secondRow * keyCode + state.secondColumn
                        val index = state.position
                        result[index] = table!![firstIndex]
                        result[index + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow == secondRow) {
                            // Same row: both columns step back by one, wrapping around
                            val shiftedFirst = (state.firstColumn + keyCode - 1) % keyCode
                            state.firstColumn = shiftedFirst
                            val shiftedSecond = (secondColumn + keyCode - 1) % keyCode
                            state.secondColumn = shiftedSecond
                            val index = state.position
                            result[index] = table!![firstRow * keyCode + shiftedFirst]
                            result[index + 1] = table[secondRow * keyCode + shiftedSecond]
                        } else {
                            // Different rows and columns: swap the columns of the pair
                            val secondIndex = secondRow * keyCode + state.firstColumn
                            val index = state.position
                            result[index] = table!![firstRow * keyCode + secondColumn]
                            result[index + 1] = table[secondIndex]
                        }
                    }
                }
                state.position += 2
            }
        }
        // Applied to every output character, whichever branch produced it, including the unpaired
        // tail.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        // Callers pass a one-slot array and read the decoded string from index 0.
        out[0] = String(result)
    }

    override fun invoke(): ContainerDescriptor {
        // After init factoryFlow is 1, so step is 54, which is even, and the container is
        // returned; an odd step builds one and then throws NullPointerException.
        val step = factoryFlow + 53
        factoryBranch = step % 128
        if (step % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    fun createContainer(): ContainerDescriptor {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Subtracts the sign of the scroll friction (1, 0 or -1) from 26, giving 25 when the
        // friction is positive.
        val firstShift = (26 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toByte()
        // Color.green(0) extracts the green byte of 0, which is 0, so firstLength is 4.
        val firstLength = Color.green(0) + 4
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstShift, "", firstLength, firstOut)
        // intern returns the canonical String instance for the decoded value.
        val first = (firstOut[0] as String).intern()
        val secondShift = (6 - MotionEvent.axisFromString("")).toByte()
        val secondLength = 21 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, "", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()
        // Casts the dispatched result to Set<String> without a check; the current time is passed
        // truncated to Int.
        val set = SetSource.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val dependencyGroup = DependencyGroup(DependencySource.primary, 10)
        val mode = ContainerMode.STANDARD
        val container = ContainerDescriptor(first, second, set, dependencyGroup, mode, "")
        // Coming from invoke, factoryBranch is 54, so step is 117, which is odd, the container is
        // returned and factoryFlow becomes 117.
        val step = factoryBranch + 63
        factoryFlow = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Sets the key character and the table that decode maps before use; called only from init.
     */
    private fun initTable() {
        keyChar = '\u59cc'
        substitutionTable = charArrayOf()
    }

    @Suppress("DEPRECATION")
    private fun decodeName(
        offset: Int,
        seed: Byte,
        count: Short,
        out: Array<Any?>,
    ) {
        // Index, output size and starting value are all derived from the arguments; count sets how
        // many bytes are produced as 1 - count * 4.
        var index = 4 - offset * 4
        val size = 1 - count * 4
        var value = seed * 2 + 112
        val source = nameBytes
        val bytes = ByteArray(size)
        var position: Int
        // With no source bytes, the starting value is reduced by the initial index and the index
        // moves forward by one.
        if (source == null) {
            var next = index
            next++
            position = 0
            value = -index + value
            index = next
        } else {
            position = 0
        }
        // Writes the running value as a byte, stops once size bytes are written, and otherwise
        // subtracts the next source byte from the running value.
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == size) {
                // The deprecated String(bytes, hibyte) constructor builds one char per byte with a
                // zero high byte, hence the suppression above.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val delta = source!![index]
            index++
            position = next
            value = -delta + value
        }
    }

    /**
     * Fills the source bytes decodeName reads; init calls it first.
     */
    private fun initNames() {
        nameBytes = byteArrayOf()
        nameSeed = 174
    }
}
