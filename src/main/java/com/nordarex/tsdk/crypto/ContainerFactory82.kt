/*
 * Builds a ScrollContainer from three strings that are rebuilt at runtime, plus a set from
 * buildSet, a Dependencies value and Defaults.cacheDefaults. invoke hands off to createContainer,
 * which calls decodeString three times. decodeString gets its length and start position from
 * methods found by reflection and cached in ReflectionCache.methodCache, then reads encodedBytes
 * or encodedShorts backwards, one character delta per entry. The companion init must run
 * initNameTable and initKeys before any decode, because decodeName and decodeString read the
 * tables and keys those set. Paired counters, kept modulo 128, pick branches by their parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Builds the [ScrollContainer] from strings decoded at runtime.
 */
internal class ContainerFactory82 internal constructor() : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    /**
     * next is callSeed + 7; an odd value returns the container, an even one builds it and then
     * throws. callSeed starts at 0 and is only ever set to an odd callState + 17, so it stays
     * even, next stays odd, and the shown updates always take the returning branch.
     */
    override fun invoke(): ScrollContainer {
        val next = callSeed + 7
        callState = next % 128
        if (next % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each decodeString argument list mixes fixed constants with platform queries, and these
     * become the key, length seed, builder seed, offset and shift. Changing any expression changes
     * the decoded text. The three strings go to ScrollContainer as its first, second and last
     * arguments.
     */
    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getJumpTapTimeout() shr 16).toByte(),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) - 86,
            Color.rgb(0, 0, 0) + 1675272703,
            2047737765 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
            Color.alpha(0).toShort(),
            firstOut,
        )
        // decodeString always ends by storing builder.toString() in out[0], so this cast holds;
        // intern returns the canonical shared instance of the text.
        val first = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        decodeString(
            (ExpandableListView.getPackedPositionChild(0L) + 1).toByte(),
            -85 - ExpandableListView.getPackedPositionType(0L),
            1658495496 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            (Process.myTid() shr 22) + 2047737766,
            TextUtils.indexOf("", "", 0, 0).toShort(),
            secondOut,
        )
        val second = (secondOut[0] as String).intern()

        // buildSet gets an empty argument array, two fixed ints and the wall clock cut to Int; if
        // it returns something other than a Set, the cast throws ClassCastException.
        val set = CrypticallyObfuscatedBooleanFactory.buildSet(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<*>
        val dependencies = Dependencies(DependencySource.DEFAULT, 6)
        val cacheDefaults = Defaults.cacheDefaults

        // The signs of scrollFriction and degrees are mapped to -1, 0 or 1 by hand, and those
        // results feed the first and fourth decode arguments.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(
            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toByte(),
            View.getDefaultSize(0, 0) - 85,
            1641718301 - Color.rgb(0, 0, 0),
            2047737784 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
            (ViewConfiguration.getPressedStateDuration() shr 16).toShort(),
            thirdOut,
        )
        val third = (thirdOut[0] as String).intern()

        val container = ScrollContainer(first, second, set, dependencies, cacheDefaults, third)
        // callState is odd here, so callSeed becomes even again, which keeps invoke on its
        // returning branch for the next call.
        val next = callState + 17
        callSeed = next % 128
        return container
    }

    companion object {
        /**
         * Every use XORs a widened value with this key and then cuts the result to Int, Byte or
         * Short, so only the low bits of the key change the outcome.
         */
        private const val XOR_KEY = -0xf5bba5cfbb5f587L

        /**
         * Read by decodeName and set by initNameTable; when null, decodeName shifts its starting
         * value by the index.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        private var lengthKey = 0
        private var builderKey = 0
        private var encodedBytes: ByteArray? = null
        private val encodedShorts: ShortArray? = null
        private var valueKey = 0
        /**
         * branchSeed and branchState are updated in turn along each decode path, each reduced
         * modulo 128.
         */
        private var branchSeed = 0
        private var branchState = 0
        private var callSeed = 0
        private var callState = 0

        @JvmField
        val INSTANCE: ContainerFactory82

        /**
         * The order matters: the tables and keys must exist before anything decodes, and INSTANCE
         * is created last. callSeed is 0 just before the check, so next is always 111, which is
         * odd, and the ArithmeticException is not reached.
         */
        init {
            initNameTable()
            branchSeed = 0
            branchState = 1
            callSeed = 0
            callState = 1
            initKeys()
            INSTANCE = ContainerFactory82()
            val next = callSeed + 111
            callState = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Writes the decoded text to out[0]. A length of 0 or less gives an empty string; a length
         * of -1 is replaced by one taken from the tables first.
         */
        private fun decodeString(
            xorKey: Byte,
            lengthSeed: Int,
            builderSeed: Int,
            offset: Int,
            shift: Short,
            out: Array<Any?>,
        ) {
            val state = DecodeState()
            val builder = StringBuilder()
            val key = valueKey
            // The length-seed method is looked up once, cached under 1450409688 and reused by the
            // table path below; its name comes from decodeName(0, 0, 0).
            var length = try {
                val cache = ReflectionCache.methodCache
                var method = cache[1450409688]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        67 - View.combineMeasuredStates(0, 0),
                        (Gravity.getAbsoluteGravity(0, 0) + 38944).toChar(),
                        -16776387 - Color.rgb(0, 0, 0),
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[1450409688] = method
                }
                (method as Method).invoke(null, lengthSeed, key) as Int
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception in InvocationTargetException, so its
                // cause is rethrown to surface the real failure.
                throw e.cause ?: e
            }

            // A length of -1 means the real length is read from the encoded tables
            val fromTable = if (length == -1) {
                val next = branchSeed + 35
                branchState = next % 128
                true
            } else {
                false
            }

            if (fromTable) {
                val next = branchState + 115
                branchSeed = next % 128
                // Each byte is passed through a reflected single-int method cached under 41066018.
                // An empty encodedBytes, which initKeys sets, yields an empty, non-null copy, so
                // the branch below still runs.
                var bytes = encodedBytes
                if (bytes != null) {
                    val mapped = ByteArray(bytes.size)
                    for (index in bytes.indices) {
                        val value = bytes[index]
                        val converted = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 27,
                                    (((Process.getThreadPriority(0) + 20) shr 6) + 52538).toChar(),
                                    2165 - Gravity.getAbsoluteGravity(0, 0),
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = converted
                    }
                    bytes = mapped
                }
                if (bytes != null) {
                    // The parity of branchSeed + 25 picks one of two formulas. Both find a
                    // position in encodedBytes through the reflected method called with offset and
                    // lengthKey.
                    val step = branchSeed + 25
                    branchState = step % 128
                    val tableLength: Int
                    if (step % 2 == 0) {
                        val source = encodedBytes
                        val seed = lengthKey
                        val position = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1450409688]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    68 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                                    ((ViewConfiguration.getEdgeSlop() shr 16) + 38944).toChar(),
                                    TextUtils.lastIndexOf("", '0', 0) + 830,
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                cache[1450409688] = method
                            }
                            (method as Method).invoke(null, offset, seed) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The table byte is reduced modulo a fixed long, cut to a byte and shifted
                        // left by an amount taken from valueKey.
                        tableLength = (source!![position].toLong() % -1106683041972352391L).toInt().toByte()
                            .toInt() shl (valueKey - -1106683041972352391L).toInt()
                    } else {
                        val source = encodedBytes
                        val seed = lengthKey
                        val position = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1450409688]
                            if (method == null) {
                                val classSeed = 67 - TextUtils.indexOf("", "", 0)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionCache.loadClass(
                                    classSeed,
                                    (38945 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 829,
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                cache[1450409688] = method
                            }
                            (method as Method).invoke(null, offset, seed) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The XORed table byte, sign-extended from a byte, is added to the XORed
                        // valueKey.
                        tableLength = (source!![position].toLong() xor XOR_KEY).toInt().toByte().toInt() +
                            (valueKey.toLong() xor XOR_KEY).toInt()
                    }
                    // Cutting to a byte limits a table-derived length to -128..127, so a result
                    // over 127 wraps negative and yields an empty string.
                    length = tableLength.toByte().toInt()
                } else {
                    // When there is no byte table, the length comes from encodedShorts at offset
                    // plus the XORed lengthKey, computed in short arithmetic.
                    length = ((encodedShorts!![offset + (lengthKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (valueKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            if (length > 0) {
                val base = branchSeed
                val step = base + 45
                branchState = step % 128
                // Characters are read from the end of the span backwards, so the start is the last
                // index: offset + length - 2 plus the key term, plus one more for table-derived
                // lengths.
                val start = offset + length - 2 + (lengthKey.toLong() xor XOR_KEY).toInt()
                val extra = if (fromTable) {
                    branchState = (base + 87) % 128
                    1
                } else {
                    0
                }
                state.index = start + extra
                val seed = builderKey
                // The reflected four-argument method, cached under 1865008631, receives the state,
                // builderSeed, builderKey and the builder. The cast expects a StringBuilder back,
                // and state.current must hold the first character, because it is appended next.
                val result = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1865008631]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            41 - ((Process.getThreadPriority(0) + 20) shr 6),
                            View.MeasureSpec.getMode(0).toChar(),
                            182 - ((Process.getThreadPriority(0) + 20) shr 6),
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                        )
                        cache[1865008631] = method
                    }
                    (method as Method).invoke(null, state, builderSeed, seed, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                // previous is the base that each following delta is added to.
                state.previous = state.current

                var decoded = encodedBytes
                if (decoded != null) {
                    val source = decoded
                    val mapped = ByteArray(source.size)
                    for (index in source.indices) {
                        mapped[index] = (source[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    decoded = mapped
                }
                // The choice depends only on whether encodedBytes is non-null; the loop below
                // reads encodedBytes itself, not the XORed copy.
                val fromBytes = if (decoded != null) {
                    val next = branchState + 81
                    branchSeed = next % 128
                    true
                } else {
                    false
                }

                // Each character is the previous one plus the next decoded table entry
                state.counter = 1
                while (state.counter < length) {
                    if (fromBytes) {
                        // The entry's XORed low byte plus shift is cut to a byte and XORed with
                        // xorKey. For example, previous 'A' (65) with a result of 3 gives 68, 'D'.
                        // toChar wraps modulo 65536.
                        val value = (encodedBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        // The same step using the short table, so deltas keep 16 bits instead of
                        // 8.
                        val value = (encodedShorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }
            // Always assigned, so callers can cast out[0] to String without a null check.
            out[0] = builder.toString()
        }

        /**
         * Must run before decodeString, which reads lengthKey, valueKey, builderKey and
         * encodedBytes.
         */
        @JvmStatic
        internal fun initKeys() {
            lengthKey = -2118645211
            valueKey = 71961133
            builderKey = -1720757184
            encodedBytes = byteArrayOf()
        }

        // Decodes a reflected method name from the name table
        private fun decodeName(lengthSeed: Short, indexSeed: Byte, valueSeed: Byte, out: Array<Any?>) {
            // The start index is indexSeed*4+4, the first value is valueSeed*3+102, and the length
            // is 1 - lengthSeed*4. With lengthSeed 0 the name has one byte, stored before the
            // table is read; lengthSeed -1 gives five bytes.
            var index = indexSeed * 4 + 4
            var value = valueSeed * 3 + 102
            val length = 1 - lengthSeed * 4
            val table = nameTable
            val result = ByteArray(length)
            var position = -1
            val last = length - 1
            if (table == null) {
                value = index + value
                index++
            }
            // Each later byte is the previous value plus the next table entry, and the loop
            // returns once the last position is filled.
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so negative bytes become
                    // chars 128 to 255.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += table!![index]
                index++
            }
        }

        /**
         * The companion init calls this first, so nameTable is set before decodeName can run.
         */
        @JvmStatic
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 85
        }
    }
}
