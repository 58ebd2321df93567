/*
 * Builds a ScrollContainer from three runtime-decoded strings, a set from ScrollSetFactory,
 * default dependencies and a default mode, and exposes it both as a function value and as a direct
 * call. Each string comes from decode, which processes its input two characters at a time through
 * 16 mixing rounds. The per-half arithmetic of each round is handed to a method looked up by
 * reflection and kept in ReflectionRegistry.methodCache, so the lookup happens only on a first
 * miss. A second reflective call then moves the shared CipherState along. methodName supplies that
 * second method's name.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Supplies a [ScrollContainer] built from strings decoded at runtime.
 */
object ContainerSupplier27 : () -> ScrollContainer {
    /**
     * Lets the object be passed wherever a () -> ScrollContainer factory is expected, producing a
     * new container on every call.
     */
    override fun invoke(): ScrollContainer {
        return createScrollContainer()
    }

    /**
     * The cast of ScrollSetFactory's result to Set<Byte> is unchecked, so a wrong element type
     * would only surface when the set is read.
     */
    @Suppress("UNCHECKED_CAST")
    fun createScrollContainer(): ScrollContainer {
        // Each decode length is derived from platform calls rather than written as a literal, so
        // it is only known at runtime.
        val t1 = decode("", 2 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).intern()
        val t2 = decode("", View.resolveSize(0, 0) + 16).intern()
        val set = ScrollSetFactory.createSet(
            arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Byte>
        val dependencies = ScrollDependencies(ScrollConfig.defaultSetting, 1)
        val mode = ScrollMode.default
        val t3 = decode("", Process.getElapsedCpuTime().sign + 227).intern()
        return ScrollContainer(t1, t2, set, dependencies, mode, t3)
    }

    /**
     * Decrypts [data] pair by pair in 16 rounds, each round delegating to a
     * reflectively loaded helper, and returns the first [length] characters.
     */
    private fun decode(data: String, length: Int): String {
        val input = data.toCharArray()
        val state = CipherState()
        val output = CharArray(input.size)
        state.position = 0
        val pair = CharArray(2)
        // Input is read in pairs, so an odd-length input would fail on the second read. The loop
        // only ends because the reflective advance call changes state.position, since nothing else
        // here writes it.
        while (state.position < input.size) {
            var index = state.position
            pair[0] = input[index]
            index++
            pair[1] = input[index]
            // Starts at 58224 and drops by 40503 per round, so it is 17721 after the first round
            // and -22782 after the second.
            var sum = 58224
            try {
                val methodCache = ReflectionRegistry.methodCache
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    // The key term keeps only the low 16 bits of keyCharB xor keyMask. For
                    // example, 0x9f61 xor 0x9489 gives 0x0be8.
                    val mixLeft = (left.code + sum) xor
                            ((left.code shl 4) + (keyCharB.code.toLong() xor keyMask).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    // A cache hit skips the class load. Both halves of a round share key
                    // 278554171, so whichever lookup runs first fills it for the other.
                    var decrypt = methodCache[278554171]
                    if (decrypt == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        // Turns the double into -1, 0 or 1 by hand before it is folded into the
                        // loadClass argument.
                        val quartSecSign = if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1
                        val cipherClass = ReflectionRegistry.loadClass(
                            elapsedRealtimeNanos.sign + 42,
                            (52893 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            339 - quartSecSign
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        decrypt = cipherClass.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = decrypt
                    }
                    val decryptedRight = (decrypt as Method).invoke(
                        null, right.code, mixLeft, shiftedLeft, keyCharA.code
                    ) as Char
                    pair[1] = decryptedRight
                    val leftAgain = pair[0]
                    val mixRight = (decryptedRight.code + sum) xor
                            ((decryptedRight.code shl 4) + (keyCharC.code.toLong() xor keyMask).toInt().toChar().code)
                    val shiftedRight = decryptedRight.code ushr 5
                    var decryptAgain = methodCache[278554171]
                    if (decryptAgain == null) {
                        val cipherClass = ReflectionRegistry.loadClass(
                            43 - (KeyEvent.getMaxKeyCode() shr 16),
                            (52893 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            339 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        decryptAgain = cipherClass.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = decryptAgain
                    }
                    // The left half is updated from the already-updated right half, so the two
                    // reflective calls must keep this order.
                    pair[0] = (decryptAgain as Method).invoke(
                        null, leftAgain.code, mixRight, shiftedRight, keyCharD.code
                    ) as Char
                    sum -= 40503
                }
                // The finished pair is written back at the same position it was read from, so
                // output stays aligned with input.
                val position = state.position
                output[position] = pair[0]
                output[position + 1] = pair[1]
                var advance = methodCache[575768547]
                if (advance == null) {
                    val stateClass = ReflectionRegistry.loadClass(
                        39 - (ViewConfiguration.getTouchSlop() shr 8),
                        (1 - Process.getElapsedCpuTime().sign).toChar(),
                        TextUtils.lastIndexOf("", '0') + 1741
                    ) as Class<*>
                    val zero: Byte = 0
                    advance = stateClass.getMethod(
                        methodName(zero, zero.toInt(), zero), Any::class.java, Any::class.java
                    )
                    methodCache[575768547] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Reflective invoke wraps failures thrown by the target, so the cause is rethrown
                // to surface the target's own exception.
                throw e.cause ?: e
            }
        }
        // Only the first length characters are returned, trimming whatever the pairwise processing
        // produced beyond them.
        return String(output, 0, length)
    }

    /** Builds a method name from [stringData] using the given offsets. */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
    private fun methodName(offset: Byte, start: Int, size: Byte): String {
        val source = stringData
        // With all-zero arguments, length is 1, value is 110 and index is 4, so the loop writes
        // one byte and returns before touching source.
        val length = 1 - size * 4
        var value = 110 - offset * 3
        var index = start * 2 + 4
        val bytes = ByteArray(length)
        val last = length - 1
        val position: Int
        if (source == null) {
            value += index
            index++
            position = 0
        } else {
            position = 0
        }
        var current = position
        while (true) {
            bytes[current] = value.toByte()
            if (current == last) {
                // Uses the deprecated constructor with a high byte of 0, so each byte becomes one
                // char with its high byte cleared.
                return java.lang.String(bytes, 0).toString()
            }
            val next = source!![index]
            current++
            value = next + value
            index++
        }
    }

    /**
     * Only methodName reads this; its non-null value routes that method through the position-0
     * branch.
     */
    private var stringData: ByteArray? = ByteArray(0)

    // 0x8c7f1b8cf2d29489 as a signed long
    private val keyMask = 0x8c7f1b8cf2d29489UL.toLong()

    // Shared constant keys
    private var keyCharA: Char = '\ub043'
    /**
     * keyCharB and keyCharC are each mixed with keyMask before use, while keyCharA and keyCharD
     * are passed to the reflective method unchanged.
     */
    private var keyCharB: Char = '\u9f61'
    private var keyCharC: Char = '\u5ac8'
    private var keyCharD: Char = '\ufa9a'
}
