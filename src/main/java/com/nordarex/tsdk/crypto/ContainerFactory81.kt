/*
 * Builds a ContainerDescriptor from three strings produced by a char-by-char decoder, a key set
 * from KeySetRegistry and fixed spec and mode values. Each decoded char, and each step of the loop
 * index, goes through a static helper method that is found by reflection once and then kept in
 * ReflectionCache.methodCache. Helper method names come from decodeName, which walks nameTable.
 * Several private counters are updated modulo 128 around these calls, and their parity picks
 * branches. The init block must run first because it sets the table, the seed, the key and the
 * counters that later calls read.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Acts as a Function0, so calling the object directly runs invoke and produces a fresh descriptor
 * on each call.
 */
internal object ContainerFactory81 : Function0<ContainerDescriptor> {
    /**
     * Delta table for decodeName; initNameTable sets it to a non-null empty array, so the null
     * branch in decodeName is skipped after init.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    private var charKey = 0
    private var reverseCounter = 0
    private var stepCounter = 0
    private var factoryCounter = 0
    private var factoryStep = 0

    /**
     * Order matters here: the table and the seed are set before the counters, and factoryCounter
     * is fixed at (1 + 1) % 128 = 2, which no other member changes.
     */
    init {
        nameSeed = 0
        initNameTable()
        reverseCounter = 0
        stepCounter = 1
        factoryCounter = 0
        factoryStep = 1
        initCharKey()
        val next = factoryStep + 1
        factoryCounter = next % 128
    }

    /**
     * Decodes [source] char by char through reflectively resolved helpers, optionally rotates
     * and reverses the result, and stores the decoded string in out[0].
     */
    private fun decode(rotation: Int, offset: Int, reverse: Boolean, source: String?, length: Int, out: Array<Any?>) {
        val input = source?.toCharArray()
        val state = CipherState()
        var chars = CharArray(length)
        state.index = 0
        while (true) {
            val position = state.index
            if (position >= length) {
                break
            }
            state.current = input!![position]
            // The offset is added to the char code before the reflective helper sees it, and the
            // sum is also written into chars as a placeholder.
            val mixed = (offset + state.current.code).toChar()
            chars[position] = mixed
            val decoded = try {
                val cache = ReflectionCache.methodCache
                // The helper is looked up once per cache key, and later calls reuse the cached
                // Method taking two primitive ints.
                var method = cache[-1852852329]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        -16777172 - Color.rgb(0, 0, 0),
                        (android.os.Process.getGidForName("") + 46747).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 725
                    ) as Class<*>
                    val seed: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), seed.toInt(), seed, names)
                    method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, mixed.code, charKey) as Char
            } catch (e: Throwable) {
                // Reflection wraps the helper's exceptions, so the cause is unwrapped and rethrown
                // so that callers see the helper's own exception type.
                throw e.cause ?: e
            }
            chars[position] = decoded
            // Advances state.index
            try {
                val cache = ReflectionCache.methodCache
                // The index-advancing helper takes the shared CipherState twice, and the loop
                // depends on it to move state.index, since nothing else here increments it.
                var method = cache[1146700402]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        Color.argb(0, 0, 0, 0) + 40,
                        KeyEvent.keyCodeFromString("").toChar(),
                        TextUtils.indexOf("", "") + 475
                    ) as Class<*>
                    val seed = (nameSeed and 7).toByte()
                    val half = (seed - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), half.toInt(), half, names)
                    method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation places; for example, with length 5, rotation 2 and "abcde", the
        // tail copy puts "ab" at positions 3..4 and the head copy puts "cde" at positions 0..2,
        // which gives "cdeab". Rotation must not exceed length, or arraycopy gets a negative
        // position or length.
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, chars, 0, length - state.rotation)
        }
        // Parity of the counters picks the branch. On the first call, reverseCounter = (1 + 91) %
        // 128 = 92 and next = 203, which is odd, so each char is mirrored into reversed, and
        // stepCounter becomes 75.
        if (reverse) {
            val step = stepCounter + 91
            reverseCounter = step % 128
            val reversed = if (step % 2 != 0) CharArray(length) else CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    chars = reversed
                    break
                }
                val next = reverseCounter + 111
                stepCounter = next % 128
                if (next % 2 == 0) {
                    reversed[index] = chars[(length shl index) / 0]
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1146700402]
                        if (method == null) {
                            val timeout = 40 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = ReflectionCache.loadClass(
                                timeout,
                                (-1 - packed.sign).toChar(),
                                475 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>
                            val seed = (nameSeed and 7).toByte()
                            val half = (seed - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), half.toInt(), half, names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Mirrors the index, so with length 4, index 0 reads chars[3] and index 3
                    // reads chars[0].
                    reversed[index] = chars[length - index - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1146700402]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.combineMeasuredStates(0, 0) + 40,
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                Color.red(0) + 475
                            ) as Class<*>
                            val seed = (nameSeed and 7).toByte()
                            val half = (seed - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), half.toInt(), half, names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
        // The result goes back through the single-slot out array instead of a return value, and
        // callers read element 0.
        out[0] = String(chars)
    }

    /**
     * Updates factoryStep on entry and exit without reading it, and otherwise only forwards to
     * createContainer.
     */
    override fun invoke(): ContainerDescriptor {
        val entry = factoryCounter + 85
        factoryStep = entry % 128
        val container = createContainer()
        val exit = factoryCounter + 77
        factoryStep = exit % 128
        return container
    }

    /**
     * Derives each decode argument from platform calls plus constants. For example, Color.rgb(0,
     * 0, 0) is 0xFF000000, that is -16777216, so the secondary offset is -16777216 + 16777459 =
     * 243.
     */
    fun createContainer(): ContainerDescriptor {
        val elapsed = SystemClock.elapsedRealtime()
        val primaryRotation = 3 - elapsed.sign
        val primaryOffset = TextUtils.indexOf("", "", 0, 0) + 206
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val primaryLength = zoomTimeout.sign + 3
        val primaryOut = arrayOfNulls<Any>(1)
        decode(primaryRotation, primaryOffset, true, "", primaryLength, primaryOut)
        // Interning makes equal decoded strings share one instance.
        val primaryText = (primaryOut[0] as String).intern()
        val secondaryRotation = 6 - MotionEvent.axisFromString("")
        val secondaryOffset = Color.rgb(0, 0, 0) + 16777459
        val secondaryLength = 30 - View.resolveSize(0, 0)
        val secondaryOut = arrayOfNulls<Any>(1)
        decode(secondaryRotation, secondaryOffset, false, "", secondaryLength, secondaryOut)
        val secondaryText = (secondaryOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val entries = KeySetRegistry.dispatch(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<String>
        val spec = ParameterSpec(SpecKind.DEFAULT, 2, 8)
        val mode = ContainerMode.STANDARD
        val detailRotation = (ViewConfiguration.getScrollBarSize() shr 8) + 41
        val detailOffset = 234 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val detailLength = TextUtils.getOffsetBefore("", 0) + 184
        val detailOut = arrayOfNulls<Any>(1)
        decode(detailRotation, detailOffset, true, "", detailLength, detailOut)
        val detailText = (detailOut[0] as String).intern()
        val container = ContainerDescriptor(primaryText, secondaryText, entries, spec, mode, detailText)
        // factoryCounter is always 2 after init, so check is 35, which is odd, and the container
        // is returned.
        val check = factoryCounter + 33
        factoryStep = check % 128
        if (check % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    internal fun initCharKey() {
        charKey = -952213157
    }

    /**
     * Builds a name of 2 * halfLength + 1 bytes. The first byte is seed + 108, and each later byte
     * is the previous value minus the next table entry, starting at tableOffset * 3 + 4. With
     * halfLength 0 only the first byte is written and no table entry is read.
     */
    private fun decodeName(seed: Int, halfLength: Int, tableOffset: Byte, out: Array<Any?>) {
        val length = halfLength * 2 + 1
        var tableIndex = tableOffset * 3 + 4
        var value = seed + 108
        val table = nameTable
        val bytes = ByteArray(length)
        var position = -1
        val last = length - 1
        // Only runs if initNameTable has not run, and it flips the start value around the last
        // index.
        if (table == null) {
            value = -value + last
            position = -1
            tableIndex++
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // Each byte becomes the char with the same low byte and a zero high byte
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Bytes wrap on conversion, so values outside -128..127 keep only their low eight
            // bits.
            value = -table!![tableIndex] + value
            tableIndex++
        }
    }

    /**
     * Called from init before any decode, and it also sets nameSeed, whose low three bits (241 and
     * 7 = 1) give the seed for the index-advancing helper's name.
     */
    internal fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 241
    }
}
