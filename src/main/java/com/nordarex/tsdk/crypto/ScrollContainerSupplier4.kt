/*
 * Builds a ModuleDescriptor whenever the object is invoked as a zero-argument function, from three
 * decoded strings, a set obtained from SetRegistry, a standard dependency spec and the default
 * policy. The strings come from decodeChars, which substitutes character pairs through the chars
 * table and then XOR-masks every character; the static methods it calls reflectively are looked up
 * by names produced by decodeBytes and kept in ReflectionCache.methodCache under fixed integer
 * keys. init0 and initChars must run before either decoder, because they set byteTable, byteSeed,
 * chars and charKey. The four counters change on every call, and the parity of each new value
 * decides whether a path continues or throws NullPointerException.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

/**
 * Holds no per-call data; every call reads and updates the shared tables and counters, so calls
 * from several threads would interleave those updates.
 */
internal object ScrollContainerSupplier4 : Lambda<ModuleDescriptor>(0), () -> ModuleDescriptor {
    /**
     * Supplies the amounts subtracted between successive bytes in decodeBytes; set by init0.
     */
    private var byteTable: ByteArray? = null
    /**
     * Masked with 6 or 5 to produce the start byte passed to decodeBytes; with the 27 set by
     * init0, 27 and 6 gives 2 and 27 and 5 gives 1.
     */
    private var byteSeed: Int = 0
    /**
     * Substitution table for decodeChars, read as rows of width characters, where width is derived
     * from charKey.
     */
    private var chars: CharArray? = null
    /**
     * Passed through the reflected Int-to-Char method to obtain the row width of the chars table.
     */
    private var charKey: Char = '\u0000'

    // Control-flow counters updated while decoding and while building the descriptor
    private var decodeState: Int = 0
    /**
     * Each counter update adds an offset and reduces modulo 128, so the counters stay in 0..127.
     */
    private var decodeStep: Int = 0
    private var invokeState: Int = 0
    private var invokeStep: Int = 0

    /**
     * init0 has to run before anything reads byteTable or byteSeed, and initChars before
     * decodeChars reads chars and charKey; the counters are reset between those two calls.
     */
    init {
        byteSeed = 0
        init0()
        decodeState = 0
        decodeStep = 1
        invokeState = 0
        invokeStep = 1
        initChars()
        // invokeStep is 1 at this point, so step is 64 and invokeState becomes 64; 64 is even, so
        // the throw is skipped and initialisation completes.
        val step = invokeStep + 63
        invokeState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes an obfuscated string: character pairs are substituted through the
     * [chars] table, then every character is masked with a fixed XOR value.
     */
    private fun decodeChars(key: Byte, encoded: String?, length: Int, out: Array<Any?>) {
        // Stays null when encoded is null; the later source!! reads then throw instead of
        // decoding.
        val source: CharArray?
        if (encoded != null) {
            val step = decodeStep + 105
            decodeState = step % 128
            if (step % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            source = encoded.toCharArray()
        } else {
            source = null
        }
        // Shared working record for the current pair: its two characters, its index, and the row
        // and column fields read after the reflected calls.
        val state = CipherState()
        var table = chars
        if (table != null) {
            val tableSize = table.size
            val decodedTable = CharArray(tableSize)
            // Builds a transformed copy of the table, mapping each character through the same
            // reflected static method that takes an Int and returns a Char; chars itself is left
            // unchanged.
            for (index in 0 until tableSize) {
                val step = decodeStep + 9
                decodeState = step % 128
                val c = table[index]
                val decoded = try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.methodCache
                    // This key is shared with the width lookup below, so whichever lookup runs
                    // first stores the Method and the other reuses it.
                    var method = cache[-2089971396]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            38 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (Color.green(0) + 58892).toChar(),
                            2037 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        // With byteSeed 27 this gives start 2 and count 0, so decodeBytes builds a
                        // one-byte name.
                        val first = (byteSeed and 6).toByte()
                        val count = (first - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(first, count, count.toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the callee, so the cause is rethrown
                    // to surface the callee's own exception.
                    throw e.cause ?: e
                }
                decodedTable[index] = decoded
            }
            table = decodedTable
        }
        val keyChar = charKey
        // The same Int-to-Char method applied to charKey; its code is used below as the row width
        // for every row and column calculation.
        val width = try {
            val args = arrayOf<Any?>(keyChar.code)
            val cache = ReflectionCache.methodCache
            var method = cache[-2089971396]
            if (method == null) {
                val classId = 38 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val cls = ReflectionCache.loadClass(
                    classId,
                    (58893 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                    ImageFormat.getBitsPerPixel(0) + 2038
                ) as Class<*>
                val first = (byteSeed and 6).toByte()
                val count = (first - 2).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(first, count, count.toInt(), nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Every slot is filled either by the single-character step, the pair loop or both, before
        // the final XOR pass.
        val result = CharArray(length)
        val limit: Int
        // An odd length leaves one trailing character without a partner; in the even-step branch
        // it is decoded alone by subtracting key, and limit becomes length - 1 so the pair loop
        // covers only the even prefix.
        if (length % 2 != 0) {
            val step = decodeStep + 31
            decodeState = step % 128
            if (step % 2 != 0) {
                limit = length + 113
                result[limit] = (source!![limit].code ushr key.toInt()).toChar()
            } else {
                limit = length - 1
                result[limit] = (source!![limit].code - key).toChar()
            }
        } else {
            limit = length
        }
        // Pairs are processed only when at least two characters remain within limit.
        if (limit > 1) {
            val base = decodeStep
            decodeState = (base + 105) % 128
            state.index = 0
            decodeState = (base + 11) % 128
            // state.index advances by 2 at the end of each pass, so the pair always sits at index
            // and index + 1.
            while (true) {
                var index = state.index
                if (index >= limit) {
                    break
                }
                var flow = decodeState
                decodeStep = (flow + 121) % 128
                val first = source!![index]
                state.first = first
                val second = source[index + 1]
                state.second = second
                // A pair of identical characters is not looked up in the table; in the odd-flow
                // branch each character is decoded by subtracting key.
                if (first == second) {
                    flow += 111
                    var next = flow % 128
                    decodeStep = next
                    if (flow % 2 == 0) {
                        result[index] = (first.code - key).toChar()
                        result[index / 1] = (second.code * key).toChar()
                    } else {
                        result[index] = (first.code - key).toChar()
                        index++
                        result[index] = (second.code - key).toChar()
                    }
                    next += 75
                    decodeState = next % 128
                } else {
                    // For distinct characters a reflected 13-argument static method receives the
                    // shared state and the width; its Int result is compared with
                    // state.secondColumn, and the row and column fields are read from state
                    // afterwards.
                    val position = try {
                        val args = arrayOfNulls<Any>(13)
                        args[12] = state
                        args[11] = width.code
                        args[10] = state
                        args[9] = state
                        args[8] = width.code
                        args[7] = state
                        args[6] = state
                        args[5] = width.code
                        args[4] = state
                        args[3] = state
                        args[2] = width.code
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionCache.methodCache
                        var method = cache[-2029485309]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val classId = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 48
                            val classKey = TextUtils.indexOf("", "").toChar()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.loadClass(
                                classId,
                                classKey,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2728
                            ) as Class<*>
                            // With byteSeed 27, 27 and 5 gives start 1 and count 0.
                            val firstByte = (byteSeed and 5).toByte()
                            val count = (firstByte - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(firstByte, count, count.toInt(), nameOut)
                            val name = nameOut[0] as String
                            val types = arrayOfNulls<Class<*>>(13)
                            types[0] = Any::class.java
                            types[1] = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            types[2] = intType
                            types[3] = Any::class.java
                            types[4] = Any::class.java
                            types[5] = intType
                            types[6] = Any::class.java
                            types[7] = Any::class.java
                            types[8] = intType
                            types[9] = Any::class.java
                            types[10] = Any::class.java
                            types[11] = intType
                            types[12] = Any::class.java
                            method = cls.getMethod(name, *types)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // When the returned position equals secondColumn, a second reflected method
                    // returns the first output's table index directly, and the second output uses
                    // secondRow * width + secondColumn.
                    if (position == secondColumn) {
                        val firstIndex = try {
                            val args = arrayOfNulls<Any>(11)
                            args[10] = state
                            args[9] = width.code
                            args[8] = state
                            args[7] = width.code
                            args[6] = width.code
                            args[5] = state
                            args[4] = state
                            args[3] = width.code
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            val cache = ReflectionCache.methodCache
                            var method = cache[1124461150]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    53 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                    1053 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                ) as Class<*>
                                // Start and count are both 0, so decodeBytes produces a one-byte
                                // name here as well.
                                val firstByte = 0.toByte()
                                val count = firstByte
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(firstByte, count, count.toInt(), nameOut)
                                val name = nameOut[0] as String
                                val types = arrayOfNulls<Class<*>>(11)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                types[2] = intType
                                types[3] = intType
                                types[4] = Any::class.java
                                types[5] = Any::class.java
                                types[6] = intType
                                types[7] = intType
                                types[8] = Any::class.java
                                types[9] = intType
                                types[10] = Any::class.java
                                method = cls.getMethod(name, *types)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        val resultIndex = state.index
                        result[resultIndex] = table!![firstIndex]
                        result[resultIndex + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Same row: both columns move one step left with wraparound, e.g. width 5
                        // turns column 0 into (0 + 5 - 1) % 5 = 4 and column 3 into 2, and the
                        // shifted columns are stored back into state.
                        if (firstRow == secondRow) {
                            decodeState = (decodeStep + 115) % 128
                            val firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.firstColumn = firstColumn
                            val shiftedSecondColumn = (secondColumn + width.code - 1) % width.code
                            state.secondColumn = shiftedSecondColumn
                            val resultIndex = state.index
                            result[resultIndex] = table!![firstRow * width.code + firstColumn]
                            result[resultIndex + 1] = table[secondRow * width.code + shiftedSecondColumn]
                        } else {
                            val secondIndex = secondRow * width.code + state.firstColumn
                            val resultIndex = state.index
                            result[resultIndex] = table!![firstRow * width.code + secondColumn]
                            result[resultIndex + 1] = table[secondIndex]
                        }
                    }
                }
                state.index += 2
            }
        }
        // The mask covers every position, including a trailing single character and identical
        // pairs.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        // Results are returned through the one-element out array rather than a return value.
        out[0] = String(result)
    }

    /**
     * The result depends on the parity of the counters, so whether a call returns the container or
     * throws NullPointerException follows from how many calls came before it.
     */
    override fun invoke(): ModuleDescriptor {
        val step = invokeStep + 109
        invokeState = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val next = invokeState + 33
            invokeStep = next % 128
            if (next % 2 != 0) {
                return container
            }
            throw NullPointerException()
        }
        createContainer()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ModuleDescriptor {
        val firstKey = (69 - (ViewConfiguration.getTouchSlop() shr 8)).toByte()
        val firstLength = 6 - TextUtils.indexOf("", "", 0)
        val firstOut = arrayOfNulls<Any>(1)
        decodeChars(firstKey, "", firstLength, firstOut)
        // Interning makes equal decoded strings share one canonical instance.
        val first = (firstOut[0] as String).intern()
        val secondKey = (TextUtils.getTrimmedLength("") + 11).toByte()
        // Color.rgb(0, 0, 0) returns 0xFF000000, which as an Int is -16777216, so the length is
        // -16777216 + 16777253 = 37.
        val secondLength = Color.rgb(0, 0, 0) + 16777253
        val secondOut = arrayOfNulls<Any>(1)
        decodeChars(secondKey, "", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()
        // The result of the SetRegistry call is cast to Set<String> without a check, which is why
        // the function suppresses UNCHECKED_CAST; the last argument is the current time in
        // milliseconds truncated to an Int.
        val set = SetRegistry.call(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependency = DependencySpec(DependencyKind.STANDARD, 2)
        val policy = ModulePolicy.DEFAULT
        val thirdKey = (KeyEvent.getDeadChar(0, 0) + 17).toByte()
        val thirdLength = (KeyEvent.getMaxKeyCode() shr 16) + 303
        val thirdOut = arrayOfNulls<Any>(1)
        decodeChars(thirdKey, "", thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ModuleDescriptor(first, second, set, dependency, policy, third)
        // Whether the container is returned or NullPointerException is thrown depends on the
        // parity of invokeStep + 55.
        val step = invokeStep + 55
        invokeState = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Replaces the table and key on every call, so calling it again resets decodeChars to the same
     * inputs.
     */
    internal fun initChars() {
        charKey = '\u59cf'
        chars = charArrayOf()
    }

    /**
     * Builds a string of size = 1 - count * 3 characters; the first byte is start * 2 + 112, and
     * each later byte subtracts byteTable[position] from the running value, starting at position
     * offset * 4 + 4. With start 2 and count 0, size is 1, the single byte is 116, and the loop
     * returns after writing it.
     */
    private fun decodeBytes(start: Byte, count: Byte, offset: Int, out: Array<Any?>) {
        var value = start * 2 + 112
        val table = byteTable
        val size = 1 - count * 3
        var position = offset * 4 + 4
        val bytes = ByteArray(size)
        var written: Int
        // When byteTable is null the start value is lowered by size and the read position moves
        // one further before the loop.
        if (table == null) {
            value += -size
            written = 0
            position++
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == size) {
                // Each byte becomes one character with a zero high byte
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // The byte stored at each step is the running value truncated to 8 bits, so the
            // subtractions may wrap.
            value += -table!![position]
            written = next
            position++
        }
    }

    /**
     * Must run before decodeBytes, which reads byteTable, and before any name lookup that masks
     * byteSeed.
     */
    internal fun init0() {
        byteTable = byteArrayOf()
        byteSeed = 27
    }
}
