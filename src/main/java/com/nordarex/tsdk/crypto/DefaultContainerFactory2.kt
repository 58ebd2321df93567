/*
 * Builds a ScrollContainer whose first, second and sixth arguments come from a private string
 * decoder, together with a SetFactory set, a Dependencies value and Titles.VERTICAL. decode passes
 * its input and an int key to decryptString, which applies DecryptState.applyKey. It then rewrites
 * each char from index 4 on through a reflectively resolved method and advances a DecryptState
 * through a second method. Resolved Method objects are cached in ReflectionCache.methods by
 * integer id. The shared counters flagA, flagC, stepIndex and stepCount change on each call, and
 * their parity decides whether createContainer and decryptString return or throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import java.lang.reflect.Method

/**
 * Lambda that builds the default [ScrollContainer].
 */
internal object DefaultContainerFactory2 : () -> Any {

    /**
     * Used in two ways: XORed with a constant to key applyKey, and passed as the third long to the
     * char method.
     */
    private val keyValue = -7078401065824483413L

    private var encodedKey = 0
    private var encodedBytes: ByteArray? = null

    private var stepIndex = 0
    private var stepCount = 1
    private var flagA = 0
    private var flagC = 1

    /**
     * Leaves flagC at 45, since flagA is still 0 here.
     */
    init {
        init0()
        flagC = (flagA + 45) % 128
    }

    fun createContainer(): ScrollContainer {
        val secret1 = decode("", -1 - ImageFormat.getBitsPerPixel(0))
        val salt1 = decode("", Color.argb(0, 0, 0, 0))
        val vector1 = SetFactory.createSet(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val nested1 = Dependencies(DependencySource.VERTEX, 2)
        val parent1 = Titles.VERTICAL
        val secret2 = decode("", View.MeasureSpec.makeMeasureSpec(0, 0))
        val container = ScrollContainer(
            secret1,
            salt1,
            vector1,
            nested1,
            parent1,
            secret2
        )
        // Odd steps throw. Tracing one invoke after init: flagC becomes 89, 89 + 3 = 92 is even,
        // so the container is returned, and invoke then sets flagA to 30.
        val step = flagC + 3
        flagA = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    override fun invoke(): Any {
        val step = flagA + 89
        flagC = step % 128
        val container = createContainer()
        val next = flagC + 69
        flagA = next % 128
        return container
    }

    private fun decode(s: String, key: Int): String {
        val os = arrayOfNulls<Any>(1)
        decryptString(s, key, os)
        return (os[0] as String).intern()
    }

    /**
     * The starting stepCount of 1 gives 34, which is even, so the first call proceeds.
     */
    private fun decryptString(str: String, key: Int, r: Array<Any?>) {
        val parity = stepCount + 33
        stepIndex = parity % 128
        if (parity % 2 != 0) {
            str.toCharArray()
            throw NullPointerException()
        }
        val stringBuilder = str.toCharArray()
        val state = DecryptState()
        val chars = DecryptState.applyKey(keyValue xor 0x25344a1df206043bL, stringBuilder, key)
        // The first four chars after applyKey are never output; they serve only as the XOR
        // partners at position % 4.
        state.position = 4
        stepIndex = (stepCount + 41) % 128
        // Position is never incremented here; the loop relies on the reflected advance call to
        // move state.position.
        while (state.position < chars.size) {
            val position = state.position
            stepCount = (stepIndex + 79) % 128
            state.offset = position - 4
            // For example, position 6 is XORed with chars[2] and gets offset 2.
            val mixed = (chars[position].code xor chars[position % 4].code).toLong()
            val offset = state.offset.toLong()
            try {
                // Both transform methods are resolved lazily and cached by id.
                val methods = ReflectionCache.methods
                var charMethod = methods[-45983516]
                if (charMethod == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = ReflectionCache.loadClass(
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 34,
                        (54922 - TextUtils.indexOf("", "", 0)).toChar(),
                        KeyEvent.keyCodeFromString("") + 2693
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    // With lengthFactor 0, decodeName yields a one-byte name.
                    decodeName(zero, zero.toShort(), zero, name)
                    charMethod = cls.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    methods[-45983516] = charMethod
                }
                chars[position] = (charMethod as Method).invoke(null, mixed, offset, keyValue) as Char
                var advanceMethod = methods[2129558084]
                if (advanceMethod == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    // For any non-negative thread time the class id is 51.
                    val classId = 52 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                    val marker = TextUtils.indexOf("", "", 0).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    advanceMethod = (ReflectionCache.loadClass(
                        classId,
                        marker,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 91
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods[2129558084] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Rethrows the invoked method's own exception instead of the reflective wrapper.
                throw e.cause ?: e
            }
            stepCount = (stepIndex + 93) % 128
        }
        // Drops the four leading key chars.
        r[0] = String(chars, 4, chars.size - 4)
    }

    /**
     * Produces 1 - lengthFactor * 4 bytes, starting at base * 3 + 113, and subtracts source[index]
     * for each later byte, with the index starting at 4 - start * 4.
     */
    private fun decodeName(base: Byte, lengthFactor: Short, start: Byte, r: Array<Any?>) {
        val source = encodedBytes
        val length = 1 - lengthFactor * 4
        var index = 4 - start * 4
        var value = base * 3 + 113
        val out = ByteArray(length)
        var pos = -1
        val last = length - 1
        if (source == null) {
            value += -last
            pos = -1
            index++
        }
        while (true) {
            pos++
            out[pos] = value.toByte()
            if (pos == last) {
                r[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            value += -source!![index]
            index++
        }
    }

    /**
     * Sets the bytes that decodeName reads; it is called from init before any decoding.
     */
    private fun init0() {
        encodedBytes = byteArrayOf()
        encodedKey = 0xD3
    }
}
