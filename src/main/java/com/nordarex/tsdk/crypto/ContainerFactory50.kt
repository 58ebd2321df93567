package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory50 : () -> ContainerDescriptor {

    private var stringData: ByteArray? = ByteArray(0)
    private var key = -952213029

    override fun invoke(): ContainerDescriptor {
        return create()
    }

    fun create(): ContainerDescriptor {
        val fullClassName = decodeString(
            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 5),
            (TextUtils.getOffsetAfter("", 0) + 75),
            true,
            "",
            (6 - (ViewConfiguration.getKeyRepeatDelay() shr 16))
        ).intern()

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val encodedData = decodeString(
            (47 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)),
            (TextUtils.lastIndexOf("", '0', 0) + 115),
            false,
            "",
            (53 - Color.red(0))
        ).intern()

        val scrambleMap = SetRegistry.resolve(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>

        val dependency = DependencySpec(DependencyType.DEFAULT, 1)
        val option = ContainerOption.DEFAULT

        val classProvider = decodeString(
            (View.resolveSizeAndState(0, 0, 0) + 79),
            (110 - ExpandableListView.getPackedPositionGroup(0L)),
            true,
            "",
            (335 - Color.blue(0))
        ).intern()

        // The seventh constructor parameter keeps its default value.
        return ContainerDescriptor(fullClassName, encodedData, scrambleMap, dependency, option, classProvider)
    }

    /**
     * Builds a short method name from [stringData]; every byte becomes one char
     * with a zero high byte.
     */
    private fun unpackString(seed: Byte, start: Short, count: Byte): String {
        var value = seed + 108
        var position = start * 2 + 4
        val size = count * 4 + 1
        val data = stringData
        val bytes = ByteArray(size)
        val last = size - 1
        if (data == null) {
            value += last
            position++
        }
        var index = 0
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            value += data!![position]
            position++
            index++
        }
    }

    /**
     * Decodes [encoded]: every char is shifted by [offset] and mixed with [key],
     * then the result is rotated by [rotation] and, if [reverse] is set, reversed.
     * Exceptions from the reflective calls are rethrown unwrapped.
     */
    @JvmStatic
    private fun decodeString(rotation: Int, offset: Int, reverse: Boolean, encoded: String, length: Int): String {
        val source = encoded.toCharArray()
        val state = DecodeState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.current = source[index]
            val shifted = (offset + state.current.code).toChar()
            result[index] = shifted

            val charValue: Char
            try {
                var method = ReflectionCache.methods[-1852852329]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0') + 45,
                        ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46746).toChar(),
                        725 - View.MeasureSpec.getMode(0)
                    ) as Class<*>
                    method = type.getMethod(unpackString(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-1852852329] = method
                }
                charValue = (method as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            result[index] = charValue

            try {
                var method = ReflectionCache.methods[1146700402]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionGroup(0L) + 40,
                        View.MeasureSpec.getSize(0).toChar(),
                        474 - ImageFormat.getBitsPerPixel(0)
                    ) as Class<*>
                    method = type.getMethod(unpackString(1, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.methods[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        if (rotation > 0) {
            state.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = result[length - state.index - 1]
                try {
                    var method = ReflectionCache.methods[1146700402]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(
                            41 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 475
                        ) as Class<*>
                        method = type.getMethod(unpackString(1, 0, 0), Any::class.java, Any::class.java)
                        ReflectionCache.methods[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        return String(result)
    }
}
