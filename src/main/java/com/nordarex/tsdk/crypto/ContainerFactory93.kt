/*
 * Builds a ScrollContainer from three strings decoded at runtime, a feature set, default
 * dependencies and the default mode. invoke calls createContainer, which runs decode three times
 * with shift, offset and length values computed from platform calls, then passes the results to
 * the ScrollContainer constructor. decode offsets each character, maps it through a static method
 * found by reflection and cached in ReflectionCache.methods, then may rotate and reverse the
 * characters. The names of those methods come from decodeName, which reads the nameBytes table
 * that the companion's first init block fills along with key.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/** Создаёт [ScrollContainer] с расшифрованными строками. */
internal class ContainerFactory93 internal constructor() : Lambda<ScrollContainer>(0), () -> ScrollContainer {

    /**
     * flowCounter is only ever set to 0, so step is 109, which is odd, and the branch that returns
     * the container is the one taken.
     */
    override fun invoke(): ScrollContainer {
        val step = flowCounter + 109
        flowState = step % 128
        if ((if (step % 2 == 0) 42 else 17) == 17) {
            val container = createContainer()
            val next = flowCounter + 51
            flowState = next % 128
            val parity = next % 2
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each decode call writes its string into a fresh one-element array, which is read back and
     * interned; the cast to String fails if decode left the slot empty.
     */
    fun createContainer(): ScrollContainer {
        val firstShift = TextUtils.getCapsMode("", 0, 0) + 2
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign of the fraction is subtracted from 109, so a zero fraction gives an offset of
        // 109.
        val firstOffset = 109 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        // getMirror returns its argument when the character has no mirror, so '0' (code 48) gives
        // a length of 4.
        val firstLength = 52 - AndroidCharacter.getMirror('0').code
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstShift, firstOffset, false, "", firstLength, firstOut)
        val first = (firstOut[0] as String).intern()

        val secondShift = (ViewConfiguration.getWindowTouchSlop() shr 8) + 6
        // makeMeasureSpec(0, 0) is 0, giving an offset of 137.
        val secondOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 137
        val distance = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign term is 0 and the length is 31.
        val secondLength = (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 31
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, secondOffset, true,
                "",
                secondLength, secondOut)
        val second = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val set = FeatureSets.call(arrayOfNulls<Any>(0), -1500058892, 1500058899,
                System.currentTimeMillis().toInt()) as Set<Nothing>
        val dependencies = Dependencies(DependencySource.DEFAULT, 10)
        val mode = ContainerMode.DEFAULT

        val thirdShift = TextUtils.indexOf("", '0', 0) + 77
        val thirdOffset = MotionEvent.axisFromString("") + 139
        val thirdLength = TextUtils.indexOf("", "", 0, 0) + 160
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdShift, thirdOffset, false,
                "",
                thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()

        // Argument order matters: the two decoded names come first, and the third decoded string
        // comes last.
        val container = ScrollContainer(first, second, set, dependencies, mode, third)
        // With flowCounter at 0, step is 15, which is odd, so 98 is compared with 89 and the
        // container is returned.
        val step = flowCounter + 15
        flowState = step % 128
        if ((if (step % 2 == 0) 89 else 98) != 89) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table read by decodeName; decode also takes element 1 of it to derive the arguments
         * it passes to decodeName.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Passed as the second int to the per-character reflective call; set by initKey.
         */
        private var key = 0
        /**
         * The two counters only select branches by parity, and only the first init block writes
         * them, with 0.
         */
        private var decodeCounter = 0
        private var decodeState = 0
        private var flowCounter = 0
        private var flowState = 0

        /**
         * Companion init blocks run in source order, so the table, counters and key are set before
         * INSTANCE is built.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            initKey()
        }

        @JvmField
        val INSTANCE = ContainerFactory93()

        init {
            val step = flowCounter + 85
            flowState = step % 128
            val parity = step % 2
        }

        // Расшифровывает строку посимвольно через методы, найденные рефлексией; результат кладётся в out[0].
        private fun decode(shift: Int, offset: Int, reverse: Boolean, source: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (source != null) {
                val step = decodeCounter + 67
                decodeState = step % 128
                if (step % 2 == 0) {
                    source.toCharArray()
                    throw NullPointerException()
                }
                chars = source.toCharArray()
            } else {
                chars = null
            }
            val state = DecodeState()
            // Every index below length reads chars, so source must be non-null and have at least
            // length characters.
            var result = CharArray(length)
            state.index = 0
            val step = decodeCounter + 113
            decodeState = step % 128
            val parity = step % 2

            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // The offset character is stored first and overwritten below by the reflective
                // result for the same index.
                val c = (offset + state.current.code).toChar()
                result[index] = c
                val keyValue = key
                val decoded = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = keyValue
                    args[0] = c.code
                    val cache = ReflectionCache.methods
                    // Each method is resolved once per cache key and reused by later calls and
                    // characters.
                    var method = cache[-1852852329]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(45
                                - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 46746).toChar(),
                                ExpandableListView.getPackedPositionChild(0L) + 726) as Class<*>
                        val nameByte = nameBytes!![1]
                        val shifted = (nameByte - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(shifted.toShort(), shifted.toShort(), nameByte.toShort(), names)
                        val name = names[0] as String
                        // The method is looked up with two int parameters and invoked with a null
                        // receiver, so it must be static.
                        method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1852852329] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // surfaces the underlying exception to the caller.
                    throw e.cause ?: e
                }
                result[index] = decoded
                // Nothing in this method increments state.index, so the loop ends only if this
                // call on state advances it.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[1146700402]
                    if (method == null) {
                        val first = View.getDefaultSize(0, 0) + 40
                        val distance = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(first,
                                (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 475) as Class<*>
                        val nameByte = (nameBytes!![1] - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(nameByte.toShort(), nameByte.toShort(), nameByte.toShort(), names)
                        method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // A positive shift rotates left: for length 5 and shift 2, "abcde" becomes "cdeab"; a
            // shift larger than length makes arraycopy throw.
            if ((if (shift > 0) 68 else 75) != 75) {
                val rotateStep = decodeCounter + 69
                decodeState = rotateStep % 128
                val rotateParity = rotateStep % 2
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // When reverse is set, the characters are mirrored into a new array, so "cdeab"
            // becomes "baedc".
            if ((if (reverse) 97 else 17) != 17) {
                val reverseStep = decodeCounter + 111
                decodeState = reverseStep % 128
                val reversed: CharArray
                if (reverseStep % 2 == 0) {
                    reversed = CharArray(length)
                    state.index = 1
                } else {
                    reversed = CharArray(length)
                    state.index = 0
                }
                // As in the main loop, state.index moves forward only through the reflective call.
                while ((if (state.index < length) 1 else 0) != 0) {
                    reversed[state.index] = result[length - state.index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = ReflectionCache.methods
                        var method = cache[1146700402]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(MotionEvent.axisFromString("") + 41,
                                    (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                    TextUtils.indexOf("", "", 0) + 475) as Class<*>
                            val nameByte = (nameBytes!![1] - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(nameByte.toShort(), nameByte.toShort(), nameByte.toShort(), names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1146700402] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            // The final characters, after any rotation and reversal, are what the caller reads
            // from out[0].
            out[0] = String(result)
        }

        internal fun initKey() {
            key = -952213020
        }

        // Восстанавливает имя метода из таблицы байтов; результат кладётся в out[0].
        private fun decodeName(first: Short, second: Short, third: Short, out: Array<Any?>) {
            // The name is (1 - 2 * first) bytes long, so a first of -3 gives 7 bytes; reading
            // starts at index 3 - 2 * second of the table.
            val size = 1 - first * 2
            val bytes = nameBytes
            // The first byte is 109 minus third; each later byte is the previous one minus the
            // table byte at the next position.
            var value = 109 - third
            var position = 3 - second * 2
            val result = ByteArray(size)
            val last = size - 1
            var index: Int
            if (bytes == null) {
                // Without a table the first byte comes from position and last instead of third.
                value = position + -last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                position++
                val next = index + 1
                // The loop stops after writing the byte at index last, so it writes exactly size
                // bytes.
                if (index == last) {
                    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += -bytes!![position]
                index = next
            }
        }

        internal fun initNameBytes() {
            // The table is set here and read by decodeName.
            nameBytes = byteArrayOf()
            nameSeed = 71
        }
    }
}
