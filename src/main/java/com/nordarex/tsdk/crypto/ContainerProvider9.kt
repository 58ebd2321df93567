/*
 * Supplies a ScrollContainer through a singleton that also acts as a no-argument function. invoke
 * hands off to createContainer, which builds three interned strings with decryptString, fetches a
 * string set from SetProvider, and combines them with primary dependencies and the default policy.
 * decryptString expands its input with the key seed, rewrites each character from index 4 onward
 * through a helper found by reflection, and drops the first four characters. The init block must
 * run first: it fills encodedBytes and keySeed, which the decoders read, and sets the call
 * counters whose parity invoke and createContainer test.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing the function type lets callers write ContainerProvider9() to get a newly built
 * container on each call.
 */
internal object ContainerProvider9 : () -> ScrollContainer {
    private var encodedBytes: ByteArray? = null
    private var byteSeed: Int = 0
    private var keySeed: Long = 0L
    private var cipherStepA: Int = 0
    private var cipherStepB: Int = 0
    /**
     * These counters are kept modulo 128, and their parity decides which branch init, invoke and
     * createContainer take.
     */
    private var callStepA: Int = 0
    private var callStepB: Int = 0

    init {
        initEncodedBytes()
        cipherStepA = 0
        cipherStepB = 1
        callStepA = 0
        callStepB = 1
        initKeySeed()
        // With callStepA at 0 the step is 11, which is odd, so init completes and callStepB stays
        // 11 for later calls.
        val step = callStepA + 11
        callStepB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /** Decrypts [encrypted] with the key seed and stores the plain text in `out[0]`. */
    @JvmStatic
    private fun decryptString(encrypted: String?, offset: Int, out: Array<Any?>) {
        val entryStep = cipherStepB + 125
        cipherStepA = entryStep % 128
        val chars = encrypted?.toCharArray()
        val state = CipherState()
        // The four leading characters of the expanded array are XORed into each later character
        // and are then left out of the result.
        val decoded = CipherState.expand(keySeed xor 0x25344a1df206043bL, chars, offset)
        state.index = 4
        while (true) {
            val index = state.index
            // If the expanded array has exactly four characters, the loop never runs and the
            // result is empty; with fewer than four, the final String constructor throws on a
            // negative count.
            if (index >= decoded.size) {
                break
            }
            val loopStep = cipherStepA + 69
            cipherStepB = loopStep % 128
            state.offset = index - 4
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val position = (index - 4).toLong()
            val seed = keySeed
            try {
                val charArgs = arrayOf<Any?>(mixed, position, seed)
                // Reflective helpers are resolved once and cached by id.
                val cache = ReflectionCache.methodCache
                // On the first miss for an id, this loads the class and decodes the name; later
                // calls reuse the cached Method.
                var charMethod = cache[-45983516]
                if (charMethod == null) {
                    val cpuTime = Process.getElapsedCpuTime()
                    val type = ReflectionCache.loadClass(
                        35 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (54923 - cpuTime.compareTo(0L)).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 2694
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // With a lengthSeed of 0, decodeString yields a one-character name and never
                    // indexes encodedBytes.
                    decodeString(zero.toInt(), minusOne.toShort(), (minusOne + 1).toByte(), nameOut)
                    val methodName = nameOut[0] as String
                    val longType = java.lang.Long.TYPE
                    charMethod = type.getMethod(methodName, longType, longType, longType)
                    cache[-45983516] = charMethod
                }
                val decodedChar = (charMethod as Method).invoke(null, *charArgs) as Char
                decoded[index] = decodedChar

                val stepArgs = arrayOf<Any?>(state, state)
                var stepMethod = cache[2129558084]
                if (stepMethod == null) {
                    stepMethod = (ReflectionCache.loadClass(
                        (KeyEvent.getMaxKeyCode() shr 16) + 51,
                        Color.green(0).toChar(),
                        92 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129558084] = stepMethod
                }
                (stepMethod as Method).invoke(null, *stepArgs)
            } catch (e: Throwable) {
                // Reflection wraps the helper's exception in an InvocationTargetException, so
                // rethrowing the cause passes the helper's own error to callers.
                throw e.cause ?: e
            }
        }
        out[0] = String(decoded, 4, decoded.size - 4)
    }

    override fun invoke(): ScrollContainer {
        // callStepB is 11 after init, so the step is 12 and the even branch returns the new
        // container.
        val step = callStepB + 1
        callStepA = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val exitStep = callStepB + 121
            callStepA = exitStep % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decryptString("", -KeyEvent.getModifierMetaStateMask().toByte(), firstOut)
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        // Color.green(0) is 0, so this offset is 1.
        decryptString("", Color.green(0) + 1, secondOut)
        val second = (secondOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencies = Dependencies(DependencySource.PRIMARY, 1)
        val policy = ContainerPolicy.DEFAULT
        val thirdOut = arrayOfNulls<Any>(1)
        // lastIndexOf on an empty string returns -1, so this offset is also 1.
        decryptString("", -TextUtils.lastIndexOf("", '0'), thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, set, dependencies, policy, third)
        // callStepB + 55 is 66, which is even, so the container is returned.
        val exitStep = callStepB + 55
        callStepA = exitStep % 128
        if (exitStep % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    @JvmStatic
    private fun initKeySeed() {
        keySeed = -943072780098139172L
    }

    /** Builds a string from [encodedBytes] and stores it in `out[0]`. */
    @JvmStatic
    private fun decodeString(base: Int, start: Short, lengthSeed: Byte, out: Array<Any?>) {
        // The length is 1 - 2 × lengthSeed, so only a lengthSeed of 0 or less gives a positive
        // size; each later byte subtracts the next source byte from the running value.
        val length = 1 - lengthSeed * 2
        var position = start + 4
        var value = 113 - base * 3
        val source = encodedBytes
        val result = ByteArray(length)
        var index = 0
        if (source == null) {
            // When there is no source, the start value is lowered by the length.
            value += -length
        }
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            if (next == length) {
                // Each byte becomes the char (byte and 0xff).
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            position++
            value += -source!![position]
            index = next
        }
    }

    @JvmStatic
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        byteSeed = 149
    }
}
