/*
 * Builds a ModuleConfig from three strings decoded at runtime, a set returned by
 * SetRegistry.dispatch, and fixed dependency and mode values. The companion holds shared mutable
 * state: byte and short tables, three offsets that are XORed with XOR_KEY before use, and step and
 * counter fields rewritten modulo 128. The static initializer runs initKeyTable and initKeys
 * before INSTANCE exists, because buildDecodedString reads the tables and offsets they set.
 * Decoding calls helper methods found by reflection and cached in ReflectionCache.methodCache
 * under fixed integer keys, with most of the method names produced by decodeText.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Arity 0 together with the function type lets INSTANCE be passed wherever a () -> ModuleConfig is
 * expected; invoke delegates to createConfig.
 */
internal class StringDecoderLambda : Lambda<ModuleConfig>(0), () -> ModuleConfig {

    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val XOR_KEY: Long = -0x0f5bba5cfbb5f587L

        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * When data is non-null buildDecodedString reads bytes from it; shorts is read only when
         * data is null.
         */
        private var data: ByteArray? = null
        private var shorts: ShortArray? = null

        /**
         * offsetA is added to the decoded length, offsetB shifts indices into data or shorts, and
         * offsetC is passed unchanged to the reflected appender; the first two are XORed with
         * XOR_KEY before use.
         */
        private var offsetA: Int = 0
        private var offsetB: Int = 0
        private var offsetC: Int = 0

        /**
         * These are only ever set to (other + constant) % 128; no decoded value depends on them,
         * and counterB affects createConfig only through its parity.
         */
        private var stepA: Int = 0
        private var stepB: Int = 0
        private var counterA: Int = 0
        private var counterB: Int = 0

        @JvmField
        val INSTANCE: StringDecoderLambda

        /**
         * Order matters: tables and offsets must be assigned before INSTANCE is built and before
         * any decode reads them.
         */
        init {
            initKeyTable()
            stepA = 0
            stepB = 1
            counterA = 0
            counterB = 1
            initKeys()
            INSTANCE = StringDecoderLambda()
            // With counterB = 1 this stores (1 + 79) % 128 = 80.
            counterA = (counterB + 79) % 128
        }

        @JvmStatic
        internal fun initKeys() {
            offsetB = -1320295381
            offsetA = 570947500
            offsetC = 1319558127
            data = byteArrayOf()
        }

        @JvmStatic
        internal fun initKeyTable() {
            keyBytes = byteArrayOf()
            keyOffset = 128
        }

        /**
         * Writes len2 * 3 + 1 bytes: the first is 105 - 3 * key2, and each later byte adds the
         * next keyBytes entry, starting at arrayInt + 5, to a running Int. Each byte is truncated
         * when stored. With len2 = 0 only that first byte is produced, so keyBytes is never
         * indexed.
         */
        private fun decodeText(len2: Short, arrayInt: Int, key2: Short, out: Array<Any?>) {
            var value = 105 - key2 * 3
            val length = len2 * 3 + 1
            var index = arrayInt + 4
            val source = keyBytes
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            // When keyBytes is null the start value is shifted by index; the table is only read if
            // more than one byte is needed.
            if (source == null) {
                value += index
            }
            while (true) {
                result[position] = value.toByte()
                index++
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += source!![index]
            }
        }

        /**
         * Gets a length from a reflected (Int, Int) -> Int helper. A result of -1 makes it
         * recompute the length from data or shorts. For a positive length it seeds the first char
         * through a second reflected helper, then derives each following char from the previous
         * one while walking state.index downward. The result, possibly empty, goes to out[0].
         */
        private fun buildDecodedString(
            key: Byte,
            arrayInt: Int,
            lenKey: Int,
            baseX: Int,
            len2: Short,
            out: Array<Any?>
        ) {
            val state = DecoderState()
            val builder = StringBuilder()
            // offsetA is read once here, so the helper sees the value it had at entry.
            val offsetSnapshot = offsetA

            var decodedLen: Int = try {
                val args = arrayOf<Any?>(arrayInt, offsetSnapshot)
                val cache = ReflectionCache.methodCache
                // The same cache key is used by the lookup inside the -1 branch. Whichever lookup
                // runs first stores the method, and both then share it. With the platform calls
                // returning 0, both pass 67, 38944 and 829 to loadClass.
                var method = cache[1450409688]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionCache.loadClass(
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 67,
                        (KeyEvent.normalizeMetaState(0) + 38944).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 829
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeText(0, -1, 1, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(1450409688, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so callers see the helper's own exception, or
                // rethrows e when it has no cause.
                throw e.cause ?: e
            }

            // -1 from the helper selects the path that reads the length from the tables instead.
            val needsTable = decodedLen == -1
            if (needsTable) {
                stepA = (stepB + 5) % 128
                var table = data
                if (table != null) {
                    val length = table.size
                    val decoded = ByteArray(length)
                    var i = 0
                    // Each byte of data goes through a reflected Int -> Byte helper; only the
                    // local copy changes, and data itself is left as is.
                    while (i < length) {
                        val raw = table[i]
                        val value: Byte = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    27 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    (TextUtils.getTrimmedLength("") + 52538).toChar(),
                                    2164 - TextUtils.lastIndexOf("", '0', 0)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeText(0, -1, 0, nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i++
                        stepA = (stepB + 121) % 128
                    }
                    table = decoded
                }
                // A non-null table means data exists, so the length comes from a byte; otherwise
                // it comes from shorts.
                if (table != null) {
                    val source = data
                    val x = offsetB
                    val index: Int = try {
                        val args = arrayOf<Any?>(baseX, x)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1450409688]
                        if (method == null) {
                            val slop = 67 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val length = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                slop,
                                (38944 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                                829 - TextUtils.getTrimmedLength("")
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeText(0, -1, 1, nameOut)
                            method = type.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(1450409688, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Length = (data[index] XOR low bits of XOR_KEY) + unmasked offsetA, truncated
                    // to a byte, so it lies in -128..127. The shorts branch below truncates to a
                    // short instead.
                    decodedLen = ((source!![index].toLong() xor XOR_KEY).toInt().toByte() +
                            (offsetA.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    decodedLen = ((shorts!![baseX + (offsetB.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (offsetA.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                    stepA = (stepB + 119) % 128
                }
            }

            // A length of zero or less skips decoding and leaves out[0] as an empty string.
            if (decodedLen > 0) {
                // Start index = baseX + decodedLen - 2 + unmasked offsetB, plus 1 when the -1 path
                // was taken.
                val start = baseX + decodedLen - 2 + (offsetB.toLong() xor XOR_KEY).toInt()
                val extra = if (needsTable) {
                    stepB = (stepA + 91) % 128
                    1
                } else {
                    0
                }
                state.index = start + extra
                val y = offsetC
                // The helper gets state, lenKey, offsetC and builder. The builder it returns
                // receives state.current, which becomes the first output char.
                val appended: Any? = try {
                    val args = arrayOf<Any?>(state, lenKey, y, builder)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1865008631]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            41 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                            182 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache.put(1865008631, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current

                var table = data
                if (table != null) {
                    stepA = (stepB + 67) % 128
                    val length = table.size
                    val decoded = ByteArray(length)
                    var i = 0
                    while (i < length) {
                        decoded[i] = (table[i].toLong() xor XOR_KEY).toInt().toByte()
                        i++
                        stepB = (stepA + 93) % 128
                    }
                    table = decoded
                }
                // The branch is chosen once from whether data is null, and the loop reads data!!
                // directly.
                val useBytes = table != null

                // Produces chars 2 through decodedLen, reading backwards from the index left in
                // state. For example, decodedLen = 3 runs positions 1 and 2, so three chars are
                // produced in all.
                var position = 1
                while (true) {
                    state.position = position
                    if (state.position >= decodedLen) {
                        break
                    }
                    if (!useBytes) {
                        val raw = (shorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        // Each char is previous + ((raw + len2) as a short XOR key). For example,
                        // previous 65, raw 3, len2 0 and key 1 give 3 xor 1 = 2, so the char is
                        // 67.
                        state.current = (state.previous + ((raw + len2).toShort().toInt() xor key.toInt())).toChar()
                    } else {
                        stepB = (stepA + 49) % 128
                        val raw = (data!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = (state.previous + ((raw + len2).toByte().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.position + 1
                }
            }
            out[0] = builder.toString()
        }
    }

    override fun invoke(): ModuleConfig {
        // counterA only records (counterB + constant) % 128 and does not affect the returned
        // config.
        counterA = (counterB + 119) % 128
        val container = createConfig()
        counterA = (counterB + 23) % 128
        return container
    }

    /**
     * Each decode argument is a constant offset by a platform call on zero or empty input. For
     * example, PointF.length(0, 0) is 0.0, so firstIndex is -642645457. The three decoded strings
     * are interned before they go into the config.
     */
    fun createConfig(): ModuleConfig {
        val firstKey = (KeyEvent.getDeadChar(0, 0) + 101).toByte()
        val pointLength = PointF.length(0.0f, 0.0f)
        val firstIndex = -642645457 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
        val firstCount = -1257034077 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val firstBase = Color.argb(0, 0, 0, 0) + 1257771438
        val firstShift = (TextUtils.indexOf("", '0') + 1).toShort()
        val out = arrayOfNulls<Any>(1)
        buildDecodedString(firstKey, firstIndex, firstCount, firstBase, firstShift, out)
        val force = (out[0] as String).intern()

        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val secondKey = ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 89).toByte()
        val secondIndex = ((Process.getThreadPriority(0) + 20) shr 6) - 642645426
        val secondCount = -1257034050 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val secondBase = 1257771441 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val secondShift = TextUtils.getCapsMode("", 0, 0).toShort()
        val out3 = arrayOfNulls<Any>(1)
        buildDecodedString(secondKey, secondIndex, secondCount, secondBase, secondShift, out3)
        val tag = (out3[0] as String).intern()

        // The cast is unchecked. The last argument is the current time in milliseconds truncated
        // to an Int.
        @Suppress("UNCHECKED_CAST")
        val set = SetRegistry.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependency = DependencySpec(DependencyKind.DEFAULT, 2)
        val mode = ContainerMode.DEFAULT

        val thirdKey = (35 - Color.green(0)).toByte()
        val thirdIndex = -642645321 - View.resolveSize(0, 0)
        val thirdCount = TextUtils.getOffsetAfter("", 0) - 1257034067
        val thirdBase = 1257771475 - (Process.myPid() shr 22)
        val thirdShift = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toShort()
        val out5 = arrayOfNulls<Any>(1)
        buildDecodedString(thirdKey, thirdIndex, thirdCount, thirdBase, thirdShift, out5)
        val detail = (out5[0] as String).intern()

        val container = ModuleConfig(force, tag, set, dependency, mode, detail)
        // counterB is only assigned in init, to 1, so next is 122. That value is even, and the
        // container is returned.
        val next = counterB + 121
        counterA = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }
}
