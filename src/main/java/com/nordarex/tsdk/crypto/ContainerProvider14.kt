/*
 * Builds a ScrollContainer from two strings rebuilt at runtime out of encoded tables, plus a
 * string set obtained from KeyedValues.dispatch. invoke delegates to createContainer, which calls
 * decodeString twice with arguments derived from Android platform calls; decodeString resolves its
 * helper methods by reflection, caching each in ReflectionCache.methods under an integer id, and
 * decodeName builds the reflected method names from encodedKey. All decoding state lives in
 * mutable fields of this singleton, which the init block fills through init0 and then initTables
 * before any decode can run. The cursor and step fields act as counters, rewritten modulo 128 on
 * every pass.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements Function0 so callers obtain the container through a plain invoke() with no arguments.
 */
internal object ContainerProvider14 : Function0<Any> {

    // Same 64 bits as 0xf0a445a3044a0a79
    private const val XOR_KEY = -0x0f5bba5cfbb5f587L

    @JvmStatic
    private var encodedKey: ByteArray? = null

    @JvmStatic
    private var keySeed = 0

    @JvmStatic
    private var builderKey = 0

    @JvmStatic
    private var indexOffset = 0

    @JvmStatic
    private var shortTable: ShortArray? = null

    @JvmStatic
    private var lengthOffset = 0

    @JvmStatic
    private var byteTable: ByteArray? = null

    @JvmStatic
    private var cursorA = 0

    @JvmStatic
    private var cursorB = 1

    @JvmStatic
    private var stepA = 0

    @JvmStatic
    private var stepB = 1

    /**
     * Returns the container only when stepA + 121 is odd.
     */
    override fun invoke(): Any {
        val i = stepA + 7
        stepB = i % 128
        val i1 = i % 2
        val hc = createContainer()
        val next = stepA + 121
        stepB = next % 128
        if (next % 2 != 0) {
            return hc
        }
        throw NullPointerException()
    }

    /**
     * Each decodeString argument is a constant offset by a platform value; for example
     * TextUtils.indexOf on an empty string returns -1, so start becomes -259201998 and start2
     * becomes -259201995.
     */
    fun createContainer(): ScrollContainer {
        val mask = (ViewConfiguration.getJumpTapTimeout() shr 16).toByte()
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val lengthKey = -49 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val seed = -1617601805 + (android.os.Process.myPid() shr 22)
        val start = -259201999 - TextUtils.indexOf("", '0')
        val delta = Color.blue(0).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeString(mask, lengthKey, seed, start, delta, out)
        // The decoded strings are interned so equal values share one instance.
        val intern = (out[0] as String).intern()
        val mask2 = (-16777216 - Color.rgb(0, 0, 0)).toByte()
        val lengthKey2 = -16 - TextUtils.lastIndexOf("", '0')
        val seed2 = -1617601790 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val start2 = -259201996 - TextUtils.lastIndexOf("", '0')
        val delta2 = (ViewConfiguration.getPressedStateDuration() shr 16).toShort()
        val out2 = arrayOfNulls<Any>(1)
        decodeString(mask2, lengthKey2, seed2, start2, delta2, out2)
        val intern2 = (out2[0] as String).intern()
        // Called with an empty argument array, two ids and the current time truncated to Int; the
        // result is cast to Set<String>.
        val set = KeyedValues.dispatch(arrayOf<Any?>(), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<String>
        val container = ScrollContainer(intern, intern2, set,
            Dependencies(Registry.DEFAULT, 1), Mode.DEFAULT, "")
        val next = stepB + 1
        stepA = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    // Rebuilds an encoded string; the length, the table index and the first character come from reflected helpers.
    @JvmStatic
    private fun decodeString(mask: Byte, lengthKey: Int, seed: Int, start: Int, delta: Short, out: Array<Any?>) {
        val state = DecodeState()
        val builder = StringBuilder()
        val offset = lengthOffset
        // The length comes from a two-int method cached under id 1450409688; its owner class is
        // loaded through ReflectionCache.loadClass and its name is built by decodeName(0, 0, 0).
        var length = try {
            val cache = ReflectionCache.methods
            var method = cache[1450409688]
            if (method == null) {
                val owner = ReflectionCache.loadClass((ViewConfiguration.getTapTimeout() shr 16) + 67,
                    (38944 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                    829 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, lengthKey, offset) as Int
        } catch (e: Throwable) {
            // Unwraps the reflection wrapper so the helper's own exception reaches the caller.
            throw e.cause ?: e
        }
        // -1 means the length is stored in the tables
        val lengthFromTable = length == -1
        // Here byteTable is copied through a reflected one-int mapping; only whether the copy is
        // null decides the next step, and the values read below still come from byteTable.
        if (lengthFromTable) {
            val counter = cursorA + 47
            cursorB = counter % 128
            val parity = counter % 2
            var table = byteTable
            if (table != null) {
                val size = table.size
                val mapped = ByteArray(size)
                for (k in 0 until size) {
                    val value = table[k]
                    mapped[k] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[41066018]
                        if (method == null) {
                            val group = ExpandableListView.getPackedPositionGroup(0L) + 27
                            val marker = (52538 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectionCache.loadClass(group, marker,
                                2166 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)) as Class<*>
                            // keySeed and 5 gives 1 for 235, so decodeName receives 1, 0 and 0.
                            val base = (keySeed and 5).toByte()
                            val shift = (base - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), shift.toInt(), shift.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            // The byte path asks the index helper for a position; the short path indexes
            // shortTable at start plus the decoded indexOffset.
            length = if (table != null) {
                val source = byteTable
                val indexKey = indexOffset
                val position = try {
                    val cache = ReflectionCache.methods
                    var method = cache[1450409688]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 67,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 38944).toChar(),
                            829 - TextUtils.getOffsetBefore("", 0)) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, start, indexKey) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ((source!![position].toLong() xor XOR_KEY).toInt().toByte()
                        + (lengthOffset.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                ((shortTable!![start + (indexOffset.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort()
                        + (lengthOffset.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length skips decoding, and out receives an empty string.
        if (length > 0) {
            // Reading begins near the end of the run, start + length - 2 plus the decoded offset,
            // one further along when the length came from the tables, and moves downward as the
            // index is decremented.
            val first = start + length - 2 + (indexOffset.toLong() xor XOR_KEY).toInt()
            val extra = if (lengthFromTable) {
                val counter = cursorA + 7
                cursorB = counter % 128
                val parity = counter % 2
                1
            } else {
                0
            }
            state.index = first + extra
            val key = builderKey
            // The four-argument method cached under id 1865008631 receives the state, seed,
            // builderKey and builder, writes the first character into state.current and returns
            // the builder.
            val result = try {
                val cache = ReflectionCache.methods
                var method = cache[1865008631]
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        42 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 183) as Class<*>
                    method = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Any::class.java)
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, state, seed, key, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            // As above, this XORed copy only sets useBytes; the loop reads byteTable or shortTable
            // directly.
            var table = byteTable
            if (table != null) {
                val counter = cursorA + 109
                cursorB = counter % 128
                val parity = counter % 2
                val size = table.size
                val flipped = ByteArray(size)
                for (k in 0 until size) {
                    flipped[k] = (table[k].toLong() xor XOR_KEY).toInt().toByte()
                }
                table = flipped
            }
            val useBytes = table != null
            state.count = 1
            // Each further character is the previous code plus ((entry XOR key) + delta, narrowed,
            // then XOR mask); with previous 97, a narrowed sum of 3 and mask 0, the next code is
            // 100.
            while (state.count < length) {
                val counter = cursorB + 115
                cursorA = counter % 128
                if (counter % 2 == 0) {
                    if (!useBytes) {
                        val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous.code
                                + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.current = (state.previous.code
                                + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                    continue
                }
                throw NullPointerException()
            }
        }
        // Reached in both cases, so out always holds a String after the call returns.
        out[0] = builder.toString()
    }

    // Builds a reflected method name from the key table.
    @JvmStatic
    private fun decodeName(base: Int, lengthKey: Int, offset: Int, out: Array<Any?>) {
        val table = encodedKey
        var position = offset * 3 + 4
        var value = base * 3 + 102
        val size = 1 - lengthKey * 4
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        // With no table, the first byte is shifted by the starting position before the loop.
        if (table == null) {
            value = position + value
            position++
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val step = table!![position]
            index++
            value += step
            position++
        }
    }

    @JvmStatic
    private fun initTables() {
        // Fixed offsets and keys consumed by decodeString; byteTable is set last, to an empty
        // array.
        indexOffset = 188289463
        lengthOffset = 71961164
        builderKey = 1679863592
        byteTable = ByteArray(0)
    }

    @JvmStatic
    private fun init0() {
        // Provides the table and seed that decodeName uses while resolving helper method names.
        encodedKey = ByteArray(0)
        keySeed = 235
    }

    /**
     * Runs when the object is first accessed, so invoke and createContainer always see the tables
     * and keys that init0 and initTables set.
     */
    init {
        init0()
        initTables()
        val i = stepA + 91
        stepB = i % 128
        val i1 = i % 2
    }

}
