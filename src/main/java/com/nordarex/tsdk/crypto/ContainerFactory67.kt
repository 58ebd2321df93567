/*
 * Builds a new ScrollContainer on each invocation from three strings made by a private block
 * decoder, a pin set fetched from DispatchTable, and fixed default settings and mode. The decoder
 * takes its round keys from encodedInts and the method names it resolves from encodedBytes, so
 * initStatics and initEncodedInts in the init block must run before invoke or createContainer.
 * Per-block work is split between CipherState and methods loaded through DynamicLoader. Those
 * methods are cached by id in its methodCache, so each class load and lookup happens once. Four
 * small counters are stepped modulo 128 along the way.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ContainerFactory67 : () -> ScrollContainer {

    /**
     * Key material for decodeString; each entry passes through a loaded Int-to-Int method before
     * use.
     */
    private var encodedInts: IntArray? = null

    /**
     * decodeName reads this table from position offset plus 5 onward for names longer than one
     * byte; its size is also the base argument of one name lookup.
     */
    private var encodedBytes: ByteArray? = null

    private var staticMarker: Int = 0

    /**
     * Each update adds a constant and takes the remainder modulo 128, so these counters stay in 0
     * to 127.
     */
    private var __opIdx: Int = 0
    private var __opMod: Int = 0
    private var __stateIdx: Int = 0
    private var __stateMod: Int = 0

    /**
     * The tables are set before anything can call the decoder. With __stateIdx reset to 0, state
     * is 3, so __stateMod becomes 3 and the odd value passes the parity check.
     */
    init {
        initStatics()
        __opIdx = 0
        __opMod = 1
        __stateIdx = 0
        __stateMod = 1
        initEncodedInts()
        val state = __stateIdx + 3
        __stateMod = state % 128
        if (state % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * The counter updates around the call do not change what is returned; each call builds a fresh
     * container.
     */
    override fun invoke(): ScrollContainer {
        __stateIdx = (__stateMod + 99) % 128
        val container = createContainer()
        __stateIdx = (__stateMod + 79) % 128
        return container
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ScrollContainer {
        // PointF.length(0, 0) is 0, so the sign expression picks 0 and the requested length is 6
        // minus 0, which is 6.
        val length = PointF.length(0.0f, 0.0f)
        val _k1 = decodeString(intArrayOf(), 6 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).intern()

        // Color.blue(0) is 0, giving a requested length of 26.
        val _k2 = decodeString(intArrayOf(), Color.blue(0) + 26).intern()

        // The cast checks only that the result is a Set; because of generic erasure, a wrong
        // element type would surface only when an element is read as a String.
        val _pins = DispatchTable.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>

        val _defaults = Settings(Defaults.value, -1, -1)

        val _mode = ContainerMode.DEFAULT

        val _dataKey = decodeString(intArrayOf(), (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 356).intern()

        val container = ScrollContainer(_k1, _k2, _pins, _defaults, _mode, _dataKey)
        __stateIdx = (__stateMod + 81) % 128
        return container
    }

    private fun initEncodedInts() {
        encodedInts = IntArray(0)
    }

    private fun initStatics() {
        encodedBytes = ByteArray(0)

        staticMarker = 31
    }

    // Feistel-style decoding of packed char pairs using 18 round keys.
    private fun decodeString(data: IntArray, len: Int): String {
        // out holds two chars per input int because each int packs a high and a low 16-bit char.
        val state = CipherState()
        val block = CharArray(4)
        val out = CharArray(data.size * 2)

        // This first mapped copy is used only for its length, which sizes roundKeys.
        var keys = encodedInts
        if (keys != null) {
            __opIdx = (__opMod + 15) % 128
            val mapped = IntArray(keys.size)
            for (i in keys.indices) {
                val key = keys[i]
                val value = try {
                    val cache = DynamicLoader.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 34,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            MotionEvent.axisFromString("") + 1195
                        ) as Class<*>
                        // The Method is stored under its id, so later passes skip the class load
                        // and lookup.
                        method = type.getMethod(decodeName(-1, 0, 0), Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception, so its cause is rethrown to keep
                    // the original type; a Throwable without a cause propagates unchanged.
                    throw e.cause ?: e
                }
                mapped[i] = value
            }
            keys = mapped
        }
        // encodedInts is assigned a non-null array in init and never reset, so the non-null
        // assertion holds after initialisation.
        val length = keys!!.size
        val roundKeys = IntArray(length)
        var source = encodedInts
        if (source != null) {
            val mapped = IntArray(source.size)
            for (i in source.indices) {
                val key = source[i]
                val value = try {
                    val cache = DynamicLoader.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            34 - (ViewConfiguration.getEdgeSlop() shr 16),
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            View.getDefaultSize(0, 0) + 1194
                        ) as Class<*>
                        method = type.getMethod(decodeName(-1, 0, 0), Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[i] = value
            }
            __opMod = (__opIdx + 35) % 128
            source = mapped
        }
        // roundKeys gets the second mapped copy. The rounds below read indices up to 17, so fewer
        // than 18 keys raises ArrayIndexOutOfBoundsException as soon as one block is decoded.
        System.arraycopy(source, 0, roundKeys, 0, length)

        state.index = 0
        // Each pass reads data[pos] and data[pos + 1], so data needs an even length. The loop
        // depends on the reflective call at its end to move state.index forward.
        while (state.index < data.size) {
            var pos = state.index
            val word = data[pos]
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (data[pos + 1] shr 16).toChar()
            pos++
            block[3] = data[pos].toChar()
            // Rejoining the two unsigned 16-bit halves gives back data[pos] and data[pos + 1]
            // unchanged as the left and right halves.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            CipherState.permuteKeys(roundKeys)

            // In each of the sixteen rounds, the left half is keyed and mixed, the loaded function
            // yields the new right half, and the old right half moves to the left.
            for (round in 0 until 16) {
                state.left = state.left xor roundKeys[round]
                val mixed = CipherState.mix(state.left)
                val result = try {
                    val cache = DynamicLoader.methodCache
                    var method = cache[-525720768]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            View.resolveSizeAndState(0, 0, 0) + 51,
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 9557).toChar(),
                            3031 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        method = type.getMethod(
                            decodeName(-1, 0, encodedBytes!!.size.toByte().toInt()),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-525720768] = method
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
            }

            val left = state.left
            val right = state.right
            // After the last round the halves are swapped back and combined with keys 16 and 17.
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = right xor roundKeys[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.permuteKeys(roundKeys)

            // The block at index i fills out positions 2i to 2i+3, matching the four chars taken
            // from data[i] and data[i + 1].
            val at = state.index
            out[at * 2] = block[0]
            out[at * 2 + 1] = block[1]
            out[at * 2 + 2] = block[2]
            out[at * 2 + 3] = block[3]

            // Advances the block index held by the state.
            try {
                val cache = DynamicLoader.methodCache
                var method = cache[-1688645334]
                if (method == null) {
                    val type = DynamicLoader.loadClass(
                        52 - Color.argb(0, 0, 0, 0),
                        (31654 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        2113 - (ViewConfiguration.getTapTimeout() shr 16)
                    ) as Class<*>
                    method = type.getMethod(decodeName(-1, 0, 1), Any::class.java, Any::class.java)
                    cache[-1688645334] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            __opMod = (__opIdx + 71) % 128
        }
        // Only the first len chars are returned, so len must not exceed twice data.size.
        return String(out, 0, len)
    }

    // Builds a method name from the encoded byte table.
    private fun decodeName(offset: Int, sizeFactor: Int, base: Int): String {
        // Every call here passes sizeFactor 0, so size is 1. The loop then writes one byte, 121
        // minus base, and returns before reading the table.
        val size = 1 - sizeFactor * 3
        var index = offset + 4
        val bytes = encodedBytes
        var value = 121 - base
        val out = ByteArray(size)
        var pos = 0
        // When the table is absent, the start value is lowered by offset plus 4.
        if (bytes == null) {
            value = -index + value
        }
        while (true) {
            val next = pos + 1
            out[pos] = value.toByte()
            index++
            if (next == size) {
                // ISO-8859-1 maps each byte to the char of the same value, so the name has exactly
                // size chars.
                return String(out, Charsets.ISO_8859_1)
            }
            // For longer names, each further byte is the previous value minus the next table
            // entry.
            val current = bytes!![index]
            pos = next
            value = -current + value
        }
    }
}
