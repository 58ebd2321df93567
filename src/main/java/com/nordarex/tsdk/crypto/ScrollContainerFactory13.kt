/*
 * Builds a ScrollContainer from three decoded strings, a set from SetFactory, a Dependencies
 * object and a default divider, and exposes that construction as a no-argument function. The
 * decode routine takes a shared char table, maps each char through a reflected method, copies a
 * slice, transforms it char by char (masked or not), and then optionally rotates, reverses and
 * shifts it. Reflected methods are looked up once and kept in MethodCache under integer keys.
 * Small mod-128 counters shared across the object pick branches by parity, and decode also updates
 * them as it runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerFactory13 : () -> Any {

    private var encodedBytes: ByteArray? = byteArrayOf()

    private const val encodedKey = 194

    private var decodeCounter = 0

    private var decodeSeed = 1

    private var invokeSeed = 0

    private var invokeCounter = 1

    private var charTable: CharArray? = charArrayOf()

    /**
     * With the starting values, invokeCounter 1 plus 3 gives 4, so invokeSeed becomes 4 and, being
     * even, the exception is not thrown.
     */
    init {
        val i = invokeCounter + 3
        invokeSeed = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): Any {
        // invokeSeed is 4 after init and nothing shown changes it, so 4 + 35 = 39 is odd and this
        // returns the result of create().
        val i = invokeSeed + 35
        invokeCounter = i % 128
        if (i % 2 != 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun create(): ScrollContainer {
        // intern() makes equal decoded strings share one instance.
        val buildProfile = decode(false, intArrayOf(), "").intern()
        val distributionGroup = decode(true, intArrayOf(), "").intern()
        val enabledFeatureFlags = SetFactory.build(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val setupDependencies = Dependencies(DependencyHost.dragListener, 8)
        val defaultDivider = ScrollDefaults.dividerPadding
        val featureFlags = decode(false, intArrayOf(), "").intern()
        val container = ScrollContainer(
            buildProfile,
            distributionGroup,
            enabledFeatureFlags,
            setupDependencies,
            defaultDivider,
            featureFlags,
        )
        // With invokeSeed at 4, 4 + 29 = 33 is odd, so the built container is returned.
        val i = invokeSeed + 29
        invokeCounter = i % 128
        if (i % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // region Decode Engine

    /**
     * Decodes a string from the shared char table.
     * [params] holds the table offset, the length, the subtracted shift and the rotation.
     */
    private fun decode(reverse: Boolean, params: IntArray, mask: String?): String {
        val maskBytes = mask?.toByteArray(charset(""))
        val state = DecodeState()
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        // Each char of charTable goes through a reflected one-int method into a new array, so
        // charTable itself stays as it was and the mapped copy is used only for this call.
        var table = charTable
        if (table != null) {
            val tableLength = table.size
            val converted = CharArray(tableLength)
            for (index in 0 until tableLength) {
                val current = table[index]
                val value: Char
                try {
                    val args = arrayOf<Any?>(current.code)
                    val methods = MethodCache.methods
                    // The Method is resolved once and stored under this key, so later calls skip
                    // loadClass and getMethod.
                    var method = methods[436394827]
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            51 - KeyEvent.keyCodeFromString(""),
                            (ExpandableListView.getPackedPositionGroup(0L) + 15254).toChar(),
                            Color.blue(0) + 424
                        ) as Class<*>
                        method = type.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                        methods[436394827] = method
                    }
                    value = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps the target's exception in InvocationTargetException,
                    // so rethrowing the cause lets the callee's own exception reach the caller.
                    throw e.cause ?: e
                }
                converted[index] = value
            }
            table = converted
        }

        var decodedKey = CharArray(length)
        // This copies length chars starting at offset, so offset + length must not exceed the
        // table size or arraycopy throws.
        System.arraycopy(table, offset, decodedKey, 0, length)

        // Each position is transformed by one of two reflected two-int methods, chosen by whether
        // the mask byte is 1. Both take the current char and the previous output char.
        if (maskBytes != null) {
            val resultSet = CharArray(length)
            state.pos = 0
            // The first position is paired with char code 0, and every later one with the char
            // just written.
            var prevCode = '\u0000'
            while (true) {
                val pos = state.pos
                if (pos >= length) {
                    decodedKey = resultSet
                    break
                }
                if (maskBytes[pos].toInt() == 1) {
                    val current = decodedKey[pos]
                    val value: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = prevCode.code
                        args[0] = current.code
                        val methods = MethodCache.methods
                        var method = methods[927710185]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                34 - TextUtils.indexOf("", ""),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                1194 - ExpandableListView.getPackedPositionGroup(0L)
                            ) as Class<*>
                            val name = methodName(0, 1, 0)
                            method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[927710185] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    resultSet[pos] = value
                    val i = decodeSeed + 47
                    decodeCounter = i % 128
                } else {
                    val current = decodedKey[pos]
                    val value: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = prevCode.code
                        args[0] = current.code
                        val methods = MethodCache.methods
                        var method = methods[2014389375]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                69 - (Process.myPid() shr 22),
                                (32226 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                934 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>
                            val name = methodName(0, 0x13, 0)
                            method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[2014389375] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    resultSet[pos] = value
                }
                // Feeding the new output char into the next step chains the transform, so a change
                // at one position alters all later ones.
                prevCode = resultSet[state.pos]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methods = MethodCache.methods
                    var method = methods[625315228]
                    // The loop ends only when this reflected call has moved state.pos up to
                    // length.
                    if (method == null) {
                        val first = 51 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val sign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                        method = (MethodCache.loadClass(
                            first,
                            sign.toChar(),
                            41 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[625315228] = method
                    }
                    // advances state.pos
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // rotate left by the given amount
        if (rotation > 0) {
            // temp is needed because the source and destination overlap. For example, "abcde" with
            // rotation 2 gives split 3, and the result is "cdeab".
            val temp = CharArray(length)
            System.arraycopy(decodedKey, 0, temp, 0, length)
            val split = length - rotation
            System.arraycopy(temp, 0, decodedKey, split, rotation)
            System.arraycopy(temp, rotation, decodedKey, 0, split)
        }

        if (reverse) {
            // decodeSeed starts at 1, so 1 + 67 = 68 is even and reversal starts at position 0.
            // The shift loop below reassigns decodeSeed, which can change this parity on later
            // calls.
            val i = decodeSeed + 67
            decodeCounter = i % 128
            val reversed: CharArray
            if (i % 2 == 0) {
                reversed = CharArray(length)
                state.pos = 0
            } else {
                reversed = CharArray(length)
                // When the start is 1, position 0 of reversed is never written and stays char code
                // 0.
                state.pos = 1
            }
            while (true) {
                var pos = state.pos
                if (pos >= length) {
                    break
                }
                // Output position pos takes the char mirrored from the end. For example, with
                // length 4, position 0 takes index 3.
                reversed[pos] = decodedKey[length - pos - 1]
                pos++
                state.pos = pos
            }
            decodedKey = reversed
        }

        if (shift > 0) {
            var pos = 0
            while (true) {
                state.pos = pos
                pos = state.pos
                if (pos >= length) {
                    break
                }
                // Each iteration also reassigns decodeSeed from decodeCounter, which feeds the
                // parity checks on later calls.
                val i = decodeCounter + 103
                decodeSeed = i % 128
                // The shift from params[2] is subtracted from every char. For example, a char with
                // code 100 and a shift of 3 becomes code 97.
                decodedKey[pos] = decodedKey[pos] - params[2]
                pos++
            }
        }

        return String(decodedKey)
    }

    /** Builds a reflective method name from [encodedBytes]. */
    private fun methodName(first: Int, second: Int, third: Byte): String {
        var index = 3 - first * 3
        // The first output byte is second * 3 + 65. When encodedBytes is null it also gets index
        // added before it is stored.
        var value = second * 3 + 65
        val length = 1 - third * 3
        val source = encodedBytes
        val out = ByteArray(length)
        var pos: Int
        if (source == null) {
            pos = 0
            value = index + value
        } else {
            pos = 0
        }
        while (true) {
            val next = pos + 1
            out[pos] = value.toByte()
            index++
            if (next == length) {
                // ISO_8859_1 maps each byte to the char with the same code 0 to 255, so the sum
                // wraps in toByte but keeps one char per byte.
                return String(out, Charsets.ISO_8859_1)
            }
            // Each later byte is the running sum of the previous value and the next source byte,
            // starting from source index 4 for first 0.
            val b = source!![index]
            pos = next
            value = b + value
        }
    }

    // endregion
}
