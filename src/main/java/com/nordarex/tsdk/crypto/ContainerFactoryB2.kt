/*
 * Produces a ScrollContainer when invoked as a zero-argument function, following the same
 * structure as ContainerFactoryA2 but with its own keys, an AnimationSpec and
 * ContainerSource.SECONDARY. createContainer decodes and interns three strings through $decode and
 * gets an entry set from SetFactory. $decode deciphers two-char blocks over 16 rounds, loading the
 * round function and the block-advance step through ReflectionCache and caching them in
 * methodCache. decodeMethodName supplies the step's name from stringBytes. stateA/stateB and
 * counterA/counterB advance modulo 128 along the way, and $decode throws NullPointerException when
 * its entry sum is even.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Builds a [ScrollContainer] from obfuscated string constants.
 */
internal object ContainerFactoryB2 : Lambda<Any>(0), Function0<Any> {

    /**
     * From the init values stateA becomes 8, createContainer sets stateB to 33, and stateA ends at
     * 34; no parity check follows the build here.
     */
    override fun invoke(): Any {
        val i: Int = stateB + 7
        stateA = i % 128
        val res: ScrollContainer = createContainer()
        val i2: Int = stateB + 1
        stateA = i2 % 128
        return res
    }

    /**
     * Indexed by decodeMethodName only for names longer than one byte, and its one call passes
     * count 0.
     */
    private var stringBytes: ByteArray? = byteArrayOf()

    /**
     * keyD and keyC are passed to the round function, while keyB and keyA are folded into the
     * mixed words.
     */
    private var keyD: Char = '\ub219'

    private var seed: Int = 117

    private var counterB: Int = 1

    private var stateA: Int = 0

    private var stateB: Int = 1

    private var keyA: Char = '\uc471'

    private var keyB: Char = '\ueca3'

    private var keyC: Char = '\u9de9'

    private var counterA: Int = 0

    /**
     * From stateB = 1 this sets stateA to 16, and this init has no exception path.
     */
    init {
        val i: Int = stateB + 15
        stateA = i % 128
    }

    private fun decodeMethodName(
        base: Int,
        count: Int,
        offset: Int,
        decodedOut: Array<Any?>,
    ): Unit {
        val bytes: ByteArray? = stringBytes
        // tempSum is the read index into stringBytes, incremented before each read, so the first
        // byte read is at 4 - offset * 4.
        var tempSum: Int = 3 - offset * 4
        var sum: Int = 110 - base * 3
        // For (0, 0, 0) sum is 110 and size is 1, so the loop stores 110, finds i + 1 == size and
        // returns a one-char string without reading stringBytes.
        val size: Int = count * 4 + 1
        val byteBuffer: ByteArray = ByteArray(size)
        var i: Int = 0
        // With null bytes, sum becomes size + tempSum, but any name longer than one byte then
        // fails at bytes!!.
        if (bytes == null) {
            sum = size + tempSum
        }
        while (true) {
            val tempSum2: Int = i + 1
            byteBuffer[i] = sum.toByte()
            tempSum += 1
            if (tempSum2 == size) {
                decodedOut[0] = String(byteBuffer, Charsets.ISO_8859_1)
                return
            }
            val next: Byte = bytes!![tempSum]
            i = tempSum2
            // Each later byte is the previous running sum plus the next stringBytes entry,
            // truncated to a byte when stored.
            sum = next + sum
        }
    }

    fun createContainer(): ScrollContainer {
        val message: Array<Any?> = arrayOfNulls(1)
        // KeyEvent.normalizeMetaState(0) is 0, so this string's length is 2.
        `$decode`("", 2 - KeyEvent.normalizeMetaState(0), message)
        val component1: String = (message[0] as String).intern()
        val message1: Array<Any?> = arrayOfNulls(1)
        `$decode`("", 41 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), message1)
        val component2: String = (message1[0] as String).intern()
        val entries: Set<Any> =
            SetFactory.create(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<Any>
        val animation: AnimationSpec = AnimationSpec(ErrorCategory.DEFAULT, 10, 252)
        val source: ContainerSource = ContainerSource.SECONDARY
        // Thread CPU time is non-negative, so compareTo(-1L) returns 1 and the third string's
        // length is 82.
        val currentThreadTimeMillis: Long = SystemClock.currentThreadTimeMillis()
        val message2: Array<Any?> = arrayOfNulls(1)
        `$decode`("", 83 - currentThreadTimeMillis.compareTo(-1L), message2)
        val component3: String = (message2[0] as String).intern()
        val container: ScrollContainer = ScrollContainer(component1, component2, entries, animation, source, component3)
        // stateB is set after building; invoke then derives stateA from it.
        val i3: Int = stateA + 25
        stateB = i3 % 128
        return container
    }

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
        // On the first call counterA is 0, so i1 is 97, which is odd, and decoding proceeds with
        // counterB at 97; an even sum throws before the input is touched.
        val i1: Int = counterA + 97
        counterB = i1 % 128
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
        val decodedBuffer: CharArray
        // encoded must be non-null and of even length, since each block reads the chars at
        // state.pos and state.pos + 1.
        val cipherBuffer: CharArray = encoded!!.toCharArray()
        val state: DecodeState = DecodeState()
        decodedBuffer = CharArray(cipherBuffer.size)
        // In this method only the reflected advance step after each block moves state.pos, so the
        // loop ends only if that step advances it.
        state.pos = 0
        val blockBuffer: CharArray = CharArray(2)
        while (state.pos < cipherBuffer.size) {
            blockBuffer[0] = cipherBuffer[state.pos]
            blockBuffer[1] = cipherBuffer[state.pos + 1]
            // seedMask drops by 40503 per round, giving 17721 after one round and -589824 after
            // sixteen.
            var seedMask: Int = 58224
            for (iteration: Int in 0..15) {
                val tempSeed: Char = blockBuffer[1]
                val highWord: Char = blockBuffer[0]
                // The left char plus seedMask is XORed with (left char shl 4) plus the low 16 bits
                // of keyB XOR the long constant; the round function's result replaces the right
                // char.
                val mixedWord: Int = highWord.code.plus(seedMask)
                    .xor((highWord.code.shl(4)).plus((keyB.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code))
                val shiftedWord: Int = highWord.code.ushr(5)
                val charValue: Char
                try {
                    val methodCache = ReflectionCache.methodCache
                    // The round function is resolved once and cached under 278554171, then reused
                    // by both half-rounds and every later block.
                    var method: Any? = methodCache.get(278554171)
                    if (method == null) {
                        val loadedClass: Class<*> = ReflectionCache.resolveClass(
                            43 - TextUtils.getOffsetBefore("", 0),
                            (TextUtils.indexOf("", "", 0) + 52893).toChar(),
                            TextUtils.indexOf("", '0', 0) + 340
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = loadedClass.getMethod("", intType, intType, intType, intType)
                        methodCache.put(278554171, method)
                    }
                    charValue = (method as Method).invoke(null, tempSeed.code, mixedWord, shiftedWord, keyD.code) as Char
                } catch (e: Throwable) {
                    // The InvocationTargetException is unwrapped so callers see the round
                    // function's own exception.
                    throw e.cause ?: e
                }
                blockBuffer[1] = charValue
                val tempSeed1: Char = blockBuffer[0]
                // This mirror half-round uses keyA and keyC and updates the left char from the new
                // right char.
                val mixedWord1: Int = charValue.code.plus(seedMask)
                    .xor((charValue.code.shl(4)).plus((keyA.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code))
                val shiftedWord1: Int = charValue.code.ushr(5)
                val charValue1: Char
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method: Any? = methodCache.get(278554171)
                    if (method == null) {
                        val packedPositionForChild: Long = ExpandableListView.getPackedPositionForChild(0, 0)
                        val loadedClass: Class<*> = ReflectionCache.resolveClass(
                            43 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (52893 - Drawable.resolveOpacity(0, 0)).toChar(),
                            338 - packedPositionForChild.compareTo(0L)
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
                seedMask = seedMask.plus(-40503)
                // The counter is touched every round; from counterA 0 it sets counterB to 47.
                val i8: Int = counterA + 47
                counterB = i8 % 128
            }
            // Each finished block goes back to the offsets it came from.
            decodedBuffer[state.pos] = blockBuffer[0]
            decodedBuffer[state.pos + 1] = blockBuffer[1]
            // The reflectively resolved step moves the decoder state to the next block.
            try {
                val methodCache = ReflectionCache.methodCache
                var method: Any? = methodCache.get(575768547)
                if (method == null) {
                    val loadedClass: Class<*> = ReflectionCache.resolveClass(
                        38 - ImageFormat.getBitsPerPixel(0),
                        Color.green(0).toChar(),
                        1740 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>
                    val nameOut: Array<Any?> = arrayOfNulls(1)
                    // count 0 gives the one-byte name traced in decodeMethodName.
                    decodeMethodName(0, 0, 0, nameOut)
                    // The step is cached under 575768547 as a static method taking two Object
                    // arguments and is invoked with the state object for both.
                    method = loadedClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(575768547, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length must not exceed the decoded size; on a first call where at least one round ran,
        // counterA then ends at (47 + 27) % 128 = 74.
        val decoded: String = String(decodedBuffer, 0, length)
        val i2: Int = counterB + 27
        counterA = i2 % 128
        out[0] = decoded
    }
}
