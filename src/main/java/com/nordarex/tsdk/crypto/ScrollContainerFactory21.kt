/*
 * Builds a ContainerSpec on request through the Function0 interface: invoke() delegates to
 * create(), which decodes three strings with decodeString and combines them with a set from
 * SpecSets.resolve, a COUNTED ParameterSpec of 3 and the default scope. decodeString maps each
 * character through a method found by reflection and cached in ReflectionCache.methods, and
 * decodeChunk builds those method names from encodedBytes. The four state counters are shared by
 * every method and updated modulo 128. The parity of each updated value selects the branch taken,
 * so the order of calls decides whether invoke() and create() return or throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

internal object ScrollContainerFactory21 : Function0<ContainerSpec> {
    /**
     * Field initializers run before init, so init leaves stateD at 115. The first call then
     * computes 115 + 119 = 234, stores 106 in stateC and, since 234 is even, returns create()'s
     * result. On an odd sum create() still runs before the exception.
     */
    override fun invoke(): ContainerSpec {
        val step = stateD + 119
        stateC = step % 128
        if (step % 2 == 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun create(): ContainerSpec {
        // Requests a 4-character result with char offset 72 and no reversal;
        // MeasureSpec.getSize(0) and Color.argb(0, 0, 0, 0) both evaluate to 0 here.
        val identifier = `decodeString`(
            1.minus(android.os.Process.myPid().shr(22)),
            72.minus(Color.argb(0, 0, 0, 0)),
            true,
            "",
            4.minus(android.view.View.MeasureSpec.getSize(0))
        ).intern()

        // Length 35, offset 106 and a left rotation of 15 follow from the zero-valued platform
        // calls, since the maximum key code shifted right by 16 is 0.
        val label = `decodeString`(
            15.plus(KeyEvent.getMaxKeyCode().shr(16)),
            106.plus(android.view.View.combineMeasuredStates(0, 0)),
            false,
            "",
            35.minus(TextUtils.getOffsetAfter("", 0))
        ).intern()
        // The cast is unchecked because of erasure, so only a non-Set result fails here; element
        // types are not verified.
        val set = SpecSets.resolve(arrayOfNulls<Any>(0), -1572179973, 1572179982, System.currentTimeMillis().toInt()) as Set<String>
        val requirement = ParameterSpec(RequirementKind.COUNTED, 3)
        val scope = SpecScope.DEFAULT
        // elapsedRealtime() is positive, so compareTo(0) adds 1 and the requested length is 96,
        // with offset 103 and a rotation of 3.
        val detail = `decodeString`(
            3.minus(TextUtils.getOffsetAfter("", 0)),
            103.minus(TextUtils.getOffsetBefore("", 0)),
            false,
            "",
            95.plus(SystemClock.elapsedRealtime().compareTo(0))
        ).intern()
        val container = ContainerSpec(identifier, label, set, requirement, scope, detail)
        // After the first invoke() stateC is 106, so 106 + 47 = 153 is odd, the container is
        // returned and stateD becomes 25.
        val step = stateC + 47
        stateD = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * stateA and stateB are advanced by decodeString, stateC and stateD by invoke, create and
     * init; each stored value lies in 0..127.
     */
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1
    private var encodedBytes: ByteArray = byteArrayOf()
    /**
     * Only the low bit of keyOffset is used, so 31 contributes 1 as the first decodeChunk
     * argument.
     */
    private var keyOffset = 31
    private var seedValue = -952213051

    /**
     * stateC is still 0 here, so 0 + 115 = 115 is odd, no exception is thrown and stateD becomes
     * 115.
     */
    init {
        val step = stateC + 115
        stateD = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    // Builds a short ISO-8859-1 string from encodedBytes, used as a reflective method name.
    private fun `decodeChunk`(base: Int, start: Short, lengthSeed: Short, out: Array<Any?>) {
        var index = start + 4
        var value = 109 - base
        val source = encodedBytes
        // Callers pass a lengthSeed of 0, so length is 1 and the loop writes a single byte and
        // returns before it reads source.
        val length = 1 - lengthSeed * 2
        val bytes = ByteArray(length)
        if (source == null) {
            value += length
        }
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            // The pre-increment writes the current byte before checking the count, so exactly
            // length bytes are produced.
            if (++position == length) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous value plus the next source byte, a running sum
            // truncated by toByte.
            index++
            value = source[index] + value
        }
    }

    // Shifts each char by offset, maps it through a reflected method, then optionally rotates and reverses.
    private fun `decodeString`(shift: Int, offset: Int, reverse: Boolean, encoded: String, length: Int): String {
        val countStep = stateB + 111
        stateA = countStep % 128
        val source = encoded.toCharArray()
        // The loop body never changes state.index itself; progress depends on the reflected call
        // that receives state after each character.
        val state = CharDecodeState()
        var chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.current = source[index]
            // The offset shift is stored first and then replaced at the next assignment by the
            // reflected mapping of that shifted code with seedValue.
            val decoded = (offset + state.current.code).toChar()
            chars[index] = decoded
            val charValue = try {
                val methods = ReflectionCache.methods
                // Lookups are cached under fixed int keys, so class loading and getMethod run only
                // on the first miss; every advance lookup in this file shares key 1146700402.
                var charMethod = methods[-1852852329]
                if (charMethod == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    // PointF.length(0, 0) is 0, so the first class argument is 44.
                    val owner = ReflectionCache.loadClass(
                        44 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                        (View.resolveSize(0, 0) + 46746).toChar(),
                        725 - Color.blue(0)
                    ) as Class<*>
                    val first = (keyOffset and 1).toByte()
                    val second = (-first).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    `decodeChunk`(first.toInt(), second.toShort(), (second + 1).toByte().toShort(), nameOut)
                    charMethod = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-1852852329] = charMethod
                }
                (charMethod as Method).invoke(null, decoded.code, seedValue) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception in InvocationTargetException;
                // rethrowing its cause surfaces the original, and lookup failures without a cause
                // are rethrown as they are.
                throw e.cause ?: e
            }
            chars[index] = charValue
            try {
                val methods = ReflectionCache.methods
                var advanceMethod = methods[1146700402]
                if (advanceMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        View.resolveSize(0, 0) + 40,
                        TextUtils.getOffsetBefore("", 0).toChar(),
                        475 - ExpandableListView.getPackedPositionType(0L)
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    `decodeChunk`(first.toInt(), second.toShort(), (second + 1).toByte().toShort(), nameOut)
                    advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methods[1146700402] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // This is a left rotation: with length 4 and shift 1, "abcd" becomes "bcda". shift must
        // not exceed length, or arraycopy throws.
        if (shift > 0) {
            val shiftStep = stateA + 31
            stateB = shiftStep % 128
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
        }

        // The parity of stateB + 73 picks one of two branches for each position; both advance
        // state through the same cached method.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0

            while (state.index < length) {
                val index = state.index
                val step = stateB + 73
                stateA = step % 128
                if (step % 2 != 0) {
                    reversed[index] = chars[(length - index) shl 0]
                    try {
                        val methods = ReflectionCache.methods
                        var advanceMethod = methods[1146700402]
                        if (advanceMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 40,
                                (-1 - android.os.Process.getGidForName("")).toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 475
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            `decodeChunk`(first.toInt(), second.toShort(), (second + 1).toByte().toShort(), nameOut)
                            advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // The first position takes the last character and the last position takes the
                    // first.
                    reversed[index] = chars[length - index - 1]
                    try {
                        val methods = ReflectionCache.methods
                        var advanceMethod = methods[1146700402]
                        if (advanceMethod == null) {
                            // The differing loadClass arguments matter only on a cache miss.
                            // AudioTrack.getMaxVolume() is 1.0, so the first argument is 40, as in
                            // the other lookups.
                            val maxVolume = AudioTrack.getMaxVolume()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                41 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                                474 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            `decodeChunk`(first.toInt(), second.toShort(), (second + 1).toByte().toShort(), nameOut)
                            advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            val doneStep = stateA + 23
            stateB = doneStep % 128
            chars = reversed
        }

        // Rotation is applied before reversal, so both transforms act on the mapped characters.
        return String(chars)
    }
}
