/*
 * Produces a ScrollContainer each time it is invoked as a zero-argument function. invoke hands off
 * to createContainer, which decodes three constructor strings with $decode and interns them. It
 * combines them with a set from SetFactory, a TransactionFailed component and
 * ContainerSource.PRIMARY. $decode runs a 16-round cipher over two-char blocks, taking its round
 * function and its block-advance step from ReflectionCache and memoizing both in methodCache under
 * fixed integer keys; decodeMethodName rebuilds the advance step's method name from stringBytes.
 * The int fields stateA, stateB, counterA and counterB are rewritten modulo 128 along these paths,
 * and init and invoke throw NullPointerException on certain parities.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Builds a [ScrollContainer] from obfuscated string constants.
 */
internal object ContainerFactoryA2 : Lambda<Any>(0), Function0<Any> {

    /**
     * Decrypts [encoded] two chars at a time over 16 rounds, resolving the round
     * function and the block step reflectively, and stores the first [length]
     * chars of the result in `out[0]`.
     */
    private fun `$decode`(
        encoded: String?,
        length: Int,
        out: Array<Any?>,
    ): Unit {
        // Only the counter is updated here; a null encoded still fails on the !! below with
        // NullPointerException.
        if (encoded != null) {
            val i1: Int = counterB + 49
            counterA = i1 % 128
        }
        val decodedBuffer: CharArray
        // Precondition: encoded must be non-null and of even length, since each pass reads the
        // chars at state.pos and state.pos + 1.
        val cipherBuffer: CharArray = encoded!!.toCharArray()
        // state.pos is the block cursor, and in this method only the reflected advance step after
        // each block changes it, so the while loop ends only if that step moves it forward.
        val state: DecodeState = DecodeState()
        decodedBuffer = CharArray(cipherBuffer.size)
        state.pos = 0
        val blockBuffer: CharArray = CharArray(2)
        while (state.pos < cipherBuffer.size) {
            blockBuffer[0] = cipherBuffer[state.pos]
            blockBuffer[1] = cipherBuffer[state.pos + 1]
            // seedMask starts at 58224 and drops by 40503 per round, giving 17721 after the first
            // round and -589824 after all 16.
            var seedMask: Int = 58224
            for (iteration: Int in 0..15) {
                val i3: Int = counterB + 109
                counterA = i3 % 128
                val tempSeed: Char = blockBuffer[1]
                val highWord: Char = blockBuffer[0]
                // First half-round: the left char plus seedMask, XORed with the left char shifted
                // left by 4 plus the low 16 bits of keyD XOR the long constant; this, the right
                // char and keyA feed the reflected round function, whose Char replaces the right
                // char.
                val mixedWord: Int =
                    highWord.code.plus(seedMask)
                        .xor(
                            (highWord.code.shl(4))
                                .plus((keyD.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                        )
                val shiftedWord: Int = highWord.code.ushr(5)
                val charValue: Char
                try {
                    val methodCache = ReflectionCache.methodCache
                    // The round function is looked up once and stored under 278554171, after which
                    // later rounds, the second half-round and later blocks reuse the cached
                    // Method.
                    var method: Any? = methodCache.get(278554171)
                    if (method == null) {
                        val loadedClass: Class<*> = ReflectionCache.resolveClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 43,
                            (52893 - (android.os.Process.myPid() shr 22)).toChar(),
                            View.combineMeasuredStates(0, 0) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = loadedClass.getMethod("", intType, intType, intType, intType)
                        methodCache.put(278554171, method)
                    }
                    charValue = (method as Method).invoke(null, tempSeed.code, mixedWord, shiftedWord, keyA.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the cause is
                    // rethrown to surface the round function's own exception; a throwable with no
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
                blockBuffer[1] = charValue
                val tempSeed1: Char = blockBuffer[0]
                // The second half-round mirrors the first with the new right char, keyB and keyC,
                // and its result replaces the left char, so both chars change every round.
                val mixedWord1: Int =
                    charValue.code.plus(seedMask)
                        .xor(
                            (charValue.code.shl(4))
                                .plus((keyB.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                        )
                val shiftedWord1: Int = charValue.code.ushr(5)
                val charValue1: Char
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method: Any? = methodCache.get(278554171)
                    if (method == null) {
                        val loadedClass: Class<*> = ReflectionCache.resolveClass(
                            43 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (52893 - KeyEvent.keyCodeFromString("")).toChar(),
                            338 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = loadedClass.getMethod("", intType, intType, intType, intType)
                        methodCache.put(278554171, method)
                    }
                    charValue1 = (method as Method).invoke(null, tempSeed1.code, mixedWord1, shiftedWord1, keyC.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                blockBuffer[0] = charValue1
                seedMask -= 40503
            }
            // After 16 rounds the block is written back at the same offsets it was read from.
            decodedBuffer[state.pos] = blockBuffer[0]
            decodedBuffer[state.pos + 1] = blockBuffer[1]
            // The reflectively resolved step moves the decoder state to the next block.
            try {
                val methodCache = ReflectionCache.methodCache
                var method: Any? = methodCache.get(575768547)
                if (method == null) {
                    val loadedClass: Class<*> = ReflectionCache.resolveClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 39,
                        TextUtils.getCapsMode("", 0, 0).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1741
                    ) as Class<*>
                    val nameOut: Array<Any?> = arrayOfNulls(1)
                    // With count 0 this yields a one-byte name, as traced in decodeMethodName.
                    decodeMethodName(0, 0, 0.toShort(), nameOut)
                    // The advance step is resolved as a static method taking two Object
                    // parameters, cached under 575768547, and invoked with the state object for
                    // both.
                    method = loadedClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(575768547, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length must not exceed the decoded size, or the String constructor throws; decoded chars
        // past length are dropped.
        out[0] = String(decodedBuffer, 0, length)
    }

    /**
     * Indexed by decodeMethodName only when a name needs more than one byte; the call in $decode
     * passes count 0, so this empty array is never read there.
     */
    private var stringBytes: ByteArray? = byteArrayOf()

    /**
     * Starting from the init values, stateB becomes 119, createContainer sets stateA to 8, and i2
     * = 119 + 85 = 204 is even, so the container is returned and stateA ends at 76.
     */
    override fun invoke(): Any {
        val i: Int = stateA + 119
        stateB = i % 128
        val container: ScrollContainer = createContainer()
        val i2: Int = stateB + 85
        stateA = i2 % 128
        if (i2 % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    fun createContainer(): ScrollContainer {
        val string1: String
        val string2: String
        val message: Array<Any?> = arrayOfNulls(1)
        // A tap timeout is far below 65536, so the shift yields 0 and this string's length is 4.
        `$decode`("", 4 - (ViewConfiguration.getTapTimeout() shr 16), message)
        string1 = (message[0] as String).intern()
        val message1: Array<Any?> = arrayOfNulls(1)
        // Thread priorities run from -20 to 19, so priority + 20 lies in 0..39 and shifting right
        // by 6 gives 0, leaving length 26; infix shr binds looser than +.
        `$decode`("", 26 - (android.os.Process.getThreadPriority(0) + 20 shr 6), message1)
        string2 = (message1[0] as String).intern()
        val entries: Set<Any> =
            SetFactory.create(arrayOfNulls<Any>(0), -1572179973, 1572179982, System.currentTimeMillis().toInt()) as Set<Any>
        val component: TransactionFailed = TransactionFailed(ErrorCategory.DEFAULT, 8, 11)
        val severity: ContainerSource = ContainerSource.PRIMARY
        val tag: String
        val message2: Array<Any?> = arrayOfNulls(1)
        // Color.argb(0, 0, 0, 0) is 0, so the tag's length is 50.
        `$decode`("", 50 - Color.argb(0, 0, 0, 0), message2)
        tag = (message2[0] as String).intern()
        val shelf: ScrollContainer = ScrollContainer(string1, string2, entries, component, severity, tag)
        // stateA is set from stateB after building, but invoke overwrites stateA again before
        // returning.
        val i3: Int = stateB + 17
        stateA = i3 % 128
        return shelf
    }

    private fun decodeMethodName(
        count: Int,
        offset: Int,
        base: Short,
        decodedOut: Array<Any?>,
    ): Unit {
        // Produces count * 2 + 1 bytes: the first is sum, and each later byte adds
        // stringBytes[index] to the running sum, with index pre-incremented from 3 - offset * 2.
        // For (0, 0, 0) sum is 110 and size is 1, so 110 is stored as the only byte and the method
        // returns without reading stringBytes.
        var sum: Int = 110 - base * 4
        var index: Int = 3 - offset * 2
        val size: Int = count * 2 + 1
        val bytes: ByteArray? = stringBytes
        val byteBuffer: ByteArray = ByteArray(size)
        var position: Int = -1
        val last: Int = size - 1
        // On null, sum is raised by index, but bytes!! still throws if more than one byte is
        // needed.
        if (bytes == null) {
            sum = index + sum
        }
        while (true) {
            position++
            index++
            byteBuffer[position] = sum.toByte()
            if (position == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has size chars.
                decodedOut[0] = String(byteBuffer, Charsets.ISO_8859_1)
                return
            }
            sum += bytes!![index]
        }
    }

    private var seed: Int = 37

    private var counterB: Int = 1

    private var stateA: Int = 0

    private var stateB: Int = 1

    private var counterA: Int = 0

    /**
     * keyA and keyC are passed straight to the round function, while keyB and keyD are folded into
     * the mixed words.
     */
    private var keyC: Char = '\u6e2a'

    private var keyB: Char = '\u1539'

    private var keyD: Char = '\ufdce'

    private var keyA: Char = '\u97cc'

    /**
     * From stateA = 0, i is 7, which is odd, so initialization completes with stateB set to 7.
     */
    init {
        val i: Int = stateA + 7
        stateB = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }
}
