/*
 * Builds a ScrollContainer each time this object is called as a function. invoke hands off to
 * create, which makes three strings with decodeString, fetches a Set<Long> from Registry.lookup,
 * and passes them, with default Dependencies and ContainerMode, to the ScrollContainer
 * constructor. decodeString shifts each input char by an offset, maps it through a method found by
 * reflection and keyed on tag, then may rotate and reverse the chars. decodeChunk supplies the
 * names of those reflected methods, and ReflectionCache.methods caches each one after its first
 * lookup. The counters stateA/stateB and indexA/indexB are stepped modulo 128, and invoke and the
 * reverse loop branch on their parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerFactory24: () -> ScrollContainer {

    public override fun invoke(): ScrollContainer {
        // The branch follows the parity of stateA + 53. After init, stateA is 88, so entry is 141,
        // which is odd, and the first branch runs.
        val entry = stateA + 53
        stateB = entry % 128
        val container: ScrollContainer
        if (entry % 2 != 0) {
            container = create()
        } else {
            container = create()
            38 / 0
        }
        // stateB is written here but never read by invoke, so the returned container does not
        // depend on it.
        val exit = stateA + 81
        stateB = exit % 128
        return container
    }

    /**
     * The numeric arguments to each decodeString call come from platform queries. For example,
     * when AudioTrack.getMaxVolume() is positive, the first call gets shift 3 - 1 = 2.
     */
    fun create(): ScrollContainer {
        val maxVolume = AudioTrack.getMaxVolume()
        val first = arrayOfNulls<Any>(1)
        decodeString(
            3 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            156 - (ViewConfiguration.getEdgeSlop() shr 16),
            false,
            "",
            4 - TextUtils.indexOf("", ""),
            first,
        )
        // decodeString leaves its result in slot 0 of the one-element array. The value is cast to
        // String and interned.
        val actionName = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(
            View.resolveSizeAndState(0, 0, 0) + 8,
            KeyEvent.keyCodeFromString("") + 189,
            true,
            "",
            9 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
            second,
        )
        val secondName = (second[0] as String).intern()
        // Registry.lookup gets an empty argument array, two fixed ints and the current time
        // truncated to Int. Its result is cast to Set<Long> without a check on the element type.
        val set = Registry.lookup(arrayOfNulls<Any>(0), -1572179973, 1572179982, System.currentTimeMillis().toInt()) as Set<Long>
        val dependencies = Dependencies(Keys.DEFAULT, 2)
        val mode = ContainerMode.DEFAULT
        // PointF.length(0, 0) is 0 and complexToFraction(0, ...) yields 0, so both sign
        // comparisons give 0. The third call therefore gets offset 186 and length 70, and
        // Color.alpha(0) gives shift 68, which is below 70 as the rotation needs.
        val length = PointF.length(0.0f, 0.0f)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val third = arrayOfNulls<Any>(1)
        decodeString(
            Color.alpha(0) + 68,
            186 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
            true,
            "",
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 70,
            third,
        )
        val thirdName = (third[0] as String).intern()
        // The three decoded strings fill the first, second and sixth constructor parameters, in
        // the order they were built.
        val container = ScrollContainer(actionName, secondName, set, dependencies, mode, thirdName)
        val step = stateA + 27
        stateB = step % 128
        return container
    }

    private val seedValue: Int = 96
    /**
     * decodeChunk reads this through a local copy. A null value sends it down its separate
     * start-up branch.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()
    private var indexA: Int = 0
    private var indexB: Int = 1
    private var stateA: Int = 0
    private var stateB: Int = 1
    /**
     * This is passed as the second int argument to the reflected char-mapping method for every
     * character.
     */
    private var tag: Int = -952213099

    // Builds a short string from encodedBytes, starting at shift + 108
    private fun decodeChunk(
        offset: Int,
        length: Byte,
        shift: Byte,
        out: Array<Any?>,
    ) {
        // With length 0, size is 1 and last is 0. The loop then writes the single byte shift + 108
        // and returns before reading encodedBytes.
        val size = 1 - length * 4
        val bytes = encodedBytes
        var value = shift + 108
        var position = 4 - offset * 2
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        if (bytes == null) {
            position++
            index = -1
            // When bytes is null, the running value starts at last + shift + 108 and position
            // moves forward by one.
            value = last + value
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                // This String(byte[], hibyte) constructor sets each char's high byte to hibyte,
                // here 0, and its low byte to the byte value.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            val next = bytes!![position]
            position++
            value = next + value
        }
    }

    // Decodes an obfuscated string through reflectively resolved helpers, then rotates and optionally reverses it
    private fun decodeString(
        shift: Int,
        offset: Int,
        reverse: Boolean,
        encoded: String?,
        length: Int,
        out: Array<Any?>,
    ){
        // A null encoded gives a null source, which throws at source!! only if length is greater
        // than 0.
        val source = encoded?.toCharArray()
        val state = DecodeState()
        var decoded = CharArray(length)
        state.index = 0
        // Inside this loop, state.index changes only through the reflected method invoked below
        // with state as both arguments.
        while (state.index < length) {
            val step = indexA + 65
            indexB = step % 128
            state.current = source!![state.index]
            // Each char first becomes offset plus the source code. The reflected mapper then
            // replaces it using tag.
            decoded[state.index] = (offset + state.current.code).toChar()
            val current = decoded[state.index]
            val charValue = try {
                val methods = ReflectionCache.methods
                // On a cache miss, the class comes from ReflectionCache.findClass and the method
                // name from decodeChunk. The method is then stored under the same key so later
                // characters skip the lookup.
                var method = methods[-1852852329]
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = ReflectionCache.findClass(
                        packedPositionForGroup.compareTo(0L) + 44,
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 46745).toChar(),
                        725 - Gravity.getAbsoluteGravity(0, 0),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[-1852852329] = method
                }
                (method as Method).invoke(null, current.code, tag) as Char
            } catch (e: Throwable) {
                // Throwing the cause unwraps the reflective wrapper, so callers see the exception
                // the invoked method raised.
                throw e.cause ?: e
            }
            decoded[state.index] = charValue
            try {
                val methods = ReflectionCache.methods
                var method = methods[1146700402]
                if (method == null) {
                    val type = ReflectionCache.findClass(
                        40 - View.getDefaultSize(0, 0),
                        TextUtils.getTrimmedLength("").toChar(),
                        474 - TextUtils.lastIndexOf("", '0', 0, 0),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(0, 0, 1, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // This rotates left by shift: the first shift chars move to the end. With length 5 and
        // shift 2, "abcde" becomes "cdeab". A shift larger than length makes arraycopy throw.
        if (shift > 0) {
            val step = indexB + 101
            indexA = step % 128
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(decoded, 0, copy, 0, length)
            System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                // indexB is not assigned inside this loop, so step has the same parity on every
                // pass.
                val step = indexB + 119
                indexA = step % 128
                if (step % 2 != 0) {
                    reversed[state.index] = decoded[length * state.index * 0]
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[1146700402]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.findClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 40,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar(),
                                TextUtils.lastIndexOf("", '0', 0) + 476,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, 0, 1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // This is the mirrored index: with length 4, position 0 takes decoded[3] and
                    // position 3 takes decoded[0].
                    reversed[state.index] = decoded[length - state.index - 1]
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[1146700402]
                        if (method == null) {
                            val type = ReflectionCache.findClass(
                                40 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                View.MeasureSpec.getMode(0) + 475,
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(0, 0, 1, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The reversed buffer replaces decoded, so the final String is built from the
            // rotated-then-reversed chars.
            decoded = reversed
        }
        out[0] = String(decoded)
    }

    init {
        // Property initializers run before this block, so stateB is still 1 and stateA becomes (1
        // + 87) % 128 = 88.
        val step = stateB + 87
        stateA = step % 128
    }
}
