/*
 * Assembles a ScrollContainer from three strings decoded at call time, a set from SetFactory, a
 * DependencyList over SourceHolder.source and Defaults.value. The decoder maps a character table
 * through a reflectively found static method, gets a shift from seedValue the same way, and then
 * walks a source backwards, turning each element into a table entry minus the shift. Reflected
 * Method objects are looked up once per key and kept in ClassResolver.methodCache, which is shared
 * across calls. The method names for those lookups come from methodName.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Builds the [ScrollContainer] together with its decoded strings.
 */
internal object ContainerProvider18 : () -> ScrollContainer {

    /**
     * Delegates to createContainer, so the object can be passed wherever a () -> ScrollContainer
     * is expected.
     */
    override fun invoke(): ScrollContainer {
        return createContainer()
    }

    fun createContainer(): ScrollContainer {
        // The offset is 128 minus the sign of the maximum volume, so a positive maximum gives 127;
        // secondString gets the same 127 by adding 126 to that sign.
        val firstString = decodeString(
            null, "", null, 128 - floatSign(AudioTrack.getMaxVolume())
        ).intern()

        val secondString = decodeString(
            null, "", null, floatSign(AudioTrack.getMaxVolume()) + 126
        ).intern()

        val set = SetFactory.create(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>

        val dependencyList = DependencyList(SourceHolder.source, 2)

        val seed = Defaults.value

        // For any edge slop below 65536 the shift gives 0, so this offset is also 127.
        val lastString = decodeString(
            null, "", null, 127 - (ViewConfiguration.getEdgeSlop() shr 16)
        ).intern()

        return ScrollContainer(firstString, secondString, set, dependencyList, seed, lastString)
    }

    private val cipherBytes: ByteArray? = byteArrayOf()

    /**
     * Both flags are true, so decodeString takes the byte branch whenever it reaches it, and the
     * later branches only matter if these values change.
     */
    private val useCharSource: Boolean = true
    private val useByteSource: Boolean = true
    private const val seedValue: Int = 1517327177
    private val decodeChars: CharArray? = charArrayOf()

    /** Same sign rule as a float comparison against zero, NaN counting as below. */
    private fun floatSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    /** Runs a reflective call and rethrows the underlying cause of a failure when there is one. */
    private inline fun <T> unwrapping(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // A reflective invoke wraps exceptions thrown by the target in
            // InvocationTargetException, so rethrowing the cause surfaces the target's own
            // exception.
            throw e.cause ?: e
        }

    /**
     * The lookup runs only on a cache miss. Keys are shared: key 1644889849 is used by both decode
     * loops, so whichever loop resolves it first supplies the Method for the other.
     */
    private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
        val cache = ClassResolver.methodCache
        var method = cache[key]
        if (method == null) {
            method = lookup()
            cache[key] = method
        }
        return method as Method
    }

    /**
     * The sources are tried in a fixed order (bytes, chars, then indices), and the first enabled
     * branch returns. The byte branch needs bytes to be non-null because of its !!.
     */
    private fun decodeString(chars: String?, bytes: String?, indices: IntArray?, offset: Int): String {
        val byteSource = bytes?.toByteArray(Charsets.ISO_8859_1)
        val charSource = chars?.toCharArray()
        val state = DecodeState()

        var table = decodeChars
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            // Each table character is passed through the reflected int-to-char method, and the
            // mapped copy replaces the table for the rest of the decode.
            for (i in 0 until length) {
                val code = table[i].code
                mapped[i] = unwrapping {
                    val method = cachedMethod(437526885) {
                        val owner = ClassResolver.resolve(
                            TextUtils.indexOf("", '0', 0, 0) + 52,
                            (15254 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 424
                        ) as Class<*>
                        owner.getMethod(methodName(-1, 3, 0), Int::class.javaPrimitiveType)
                    }
                    method.invoke(null, code) as Char
                }
            }
            table = mapped
        }

        // The shift is computed once per decode and subtracted from every output character.
        val shift = unwrapping {
            val method = cachedMethod(-1505531103) {
                val owner = ClassResolver.resolve(
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 42,
                    floatSign(AudioTrack.getMinVolume()).toChar(),
                    1152 - Color.argb(0, 0, 0, 0)
                ) as Class<*>
                owner.getMethod(methodName(-1, 0, 0), Int::class.javaPrimitiveType)
            }
            method.invoke(null, seedValue) as Int
        }

        if (useByteSource) {
            val source = byteSource!!
            state.length = source.size
            val out = CharArray(source.size)
            state.index = 0
            while (true) {
                val index = state.index
                val length = state.length
                if (index >= length) {
                    return String(out)
                }
                // The source is read from its end: with length 3, index 0 reads source[2]. Source
                // bytes are signed, so the offset is added to a value from -128 to 127.
                out[index] = (table!![source[length - 1 - index] + offset].code - shift).toChar()
                // advances the decode state
                unwrapping {
                    val method = cachedMethod(1644889849) {
                        val owner = ClassResolver.resolve(
                            KeyEvent.getModifierMetaStateMask().toByte() + 34,
                            (Color.green(0) + 60900).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 1229
                        ) as Class<*>
                        owner.getMethod(methodName(-1, 2, 0), Any::class.java, Any::class.java)
                    }
                    method.invoke(null, state, state)
                }
            }
        }

        if (useCharSource) {
            val source = charSource!!
            state.length = source.size
            val out = CharArray(source.size)
            state.index = 0
            while (true) {
                val index = state.index
                val length = state.length
                if (index >= length) {
                    return String(out)
                }
                // Unlike the byte branch, this branch subtracts the offset from each character
                // code.
                out[index] = (table!![source[length - 1 - index].code - offset].code - shift).toChar()
                // advances the decode state
                unwrapping {
                    val method = cachedMethod(1644889849) {
                        val owner = ClassResolver.resolve(
                            (Process.myTid() shr 22) + 33,
                            (60900 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                            1228 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>
                        owner.getMethod(methodName(-1, 2, 0), Any::class.java, Any::class.java)
                    }
                    method.invoke(null, state, state)
                }
            }
        }

        val source = indices!!
        var index = 0
        state.length = source.size
        val out = CharArray(source.size)
        while (true) {
            // This loop counts locally but writes the index into state on every pass, so state
            // mirrors its progress.
            state.index = index
            index = state.index
            val length = state.length
            if (index >= length) {
                break
            }
            out[index] = (table!![source[length - 1 - index] - offset].code - shift).toChar()
            index++
        }
        return String(out)
    }

    /**
     * Every call here passes half 0. The name is then one byte, 106 - start, and the loop returns
     * before it reads cipherBytes.
     */
    private fun methodName(base: Short, start: Byte, half: Byte): String {
        var value = 106 - start
        var position = base + 4
        val length = half * 2 + 1
        val source = cipherBytes
        val out = ByteArray(length)
        var written = -1
        val last = length - 1
        if (source == null) {
            value = position + -value
        }
        while (true) {
            written++
            out[written] = value.toByte()
            position++
            if (written == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            // Each later byte subtracts the cipherBytes entry at position, which starts from base
            // + 4.
            value += -source!![position]
        }
    }
}
