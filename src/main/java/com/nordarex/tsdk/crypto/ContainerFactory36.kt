/*
 * Builds a ScrollContainer by decoding three strings and gathering its other parts from registries
 * and singletons. Each string comes from decode, which shifts every character by an offset, runs
 * it through a static method found by reflection, then may rotate and reverse the result. The
 * reflective methods are looked up once, named by decodeName, and stored in
 * ReflectionCache.methodCache under fixed keys so later calls reuse them. create calls decode in
 * sequence, and every decode call goes through transform and advance.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements the no-argument function type, so the object can be passed wherever a ScrollContainer
 * supplier is expected.
 */
internal object ContainerFactory36 : () -> ScrollContainer {

    // Source bytes for the names of the reflectively resolved methods
    private val nameBytes: ByteArray = byteArrayOf()

    // Key handed to the character transform
    private val decodeKey: Int = -952213239

    // Builds a method name from nameBytes; a single-character name never reads the array
    private fun decodeName(offset: Int, lengthSeed: Byte, start: Int, out: Array<Any?>) {
        val source = nameBytes
        // The length is 1 - 3 * lengthSeed, so a seed of 0 gives 1 and a seed of -1 gives 4.
        val length = 1 - lengthSeed * 3
        var position = offset + 4
        var value = 109 - start
        val bytes = ByteArray(length)
        var index = 0
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            // For a length of 1 the loop writes the first byte and returns here, before it ever
            // reads source.
            if (next == length) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += source[position]
            index = next
        }
    }

    // Runs one character through the reflectively resolved transform
    private fun transform(value: Char): Char {
        val methodCache = ReflectionCache.methodCache
        // The Method is cached under a fixed key, so the class is resolved and searched by name
        // only on the first call.
        var method = methodCache[-1852852329]
        if (method == null) {
            val owner = ReflectionCache.resolveClass(
                MotionEvent.axisFromString("") + 45,
                (View.MeasureSpec.getMode(0) + 46746).toChar(),
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 724
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(-1, 0, 1, name)
            val resolved = owner.getMethod(
                name[0] as String,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
            methodCache[-1852852329] = resolved
            method = resolved
        }
        // A null receiver means the resolved method must be static, and it takes the character
        // code and decodeKey as its two Int arguments.
        return (method as Method).invoke(null, value.code, decodeKey) as Char
    }

    // Moves the decode state forward through the reflectively resolved step
    private fun advance(state: DecodeState) {
        val methodCache = ReflectionCache.methodCache
        var method = methodCache[1146700402]
        if (method == null) {
            val owner = ReflectionCache.resolveClass(
                40 - (KeyEvent.getMaxKeyCode() shr 16),
                (TextUtils.indexOf("", '0') + 1).toChar(),
                TextUtils.lastIndexOf("", '0', 0) + 476
            ) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(-1, 0, 0, name)
            // The step method is looked up with two Object parameters, and the same DecodeState is
            // passed as both arguments.
            val resolved = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
            methodCache[1146700402] = resolved
            method = resolved
        }
        (method as Method).invoke(null, state, state)
    }

    // Shifts and transforms each character, then optionally rotates and reverses the result
    private fun decode(
        rotation: Int,
        offset: Int,
        reverse: Boolean,
        encoded: String,
        length: Int,
        out: Array<Any?>
    ) {
        val source = encoded.toCharArray()
        val state = DecodeState()
        var result = CharArray(length)
        try {
            state.index = 0
            // The loop never changes state.index itself, so it ends only if the resolved advance
            // step moves that index forward.
            while (state.index < length) {
                val index = state.index
                state.current = source[index]
                // The offset is added to the raw character code before the transform, and the sum
                // is turned back into a Char.
                val shifted = (offset + state.current.code).toChar()
                result[index] = transform(shifted)
                advance(state)
            }

            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // Copying copy[0, rotation) to the tail and copy[rotation, length) to the head
                // rotates left, so with length 6 and rotation 2, "abcdef" becomes "cdefab".
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }

            // Reversing happens after the rotation, so the earlier example would end as "bafedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    advance(state)
                }
                result = reversed
            }

            out[0] = String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap the real failure
            throw e.cause ?: e
        }
    }

    override fun invoke(): ScrollContainer = create()

    fun create(): ScrollContainer {
        // Each decoded string is interned, so equal results share one String instance.
        val seedHex: String = run {
            val out = arrayOfNulls<Any>(1)
            decode(
                2 - ImageFormat.getBitsPerPixel(0),
                Process.getGidForName("") + 255,
                true,
                "",
                6 - TextUtils.getOffsetAfter("", 0),
                out
            )
            (out[0] as String).intern()
        }

        val configString: String = run {
            val out = arrayOfNulls<Any>(1)
            decode(
                ImageFormat.getBitsPerPixel(0) + 3,
                287 - ExpandableListView.getPackedPositionGroup(0L),
                true,
                "",
                TextUtils.indexOf("", "") + 43,
                out
            )
            (out[0] as String).intern()
        }

        // dispatch returns an untyped value, and the cast trusts that it is a Set of Strings, so a
        // different type fails here at runtime.
        @Suppress("UNCHECKED_CAST")
        val tags: Set<String> = TagRegistry.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>

        val TwiddleSpec = Dependencies(KeyResolverTemp.INSTANCE, 2)

        val resolver: ContainerMode = ContainerMode.instance

        val label: String = run {
            val out = arrayOfNulls<Any>(1)
            decode(
                1 - TextUtils.indexOf("", '0', 0),
                286 - TextUtils.indexOf("", "", 0, 0),
                false,
                "",
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 79,
                out
            )
            (out[0] as String).intern()
        }

        // The arguments follow the constructor's order, and every call builds a new container.
        return ScrollContainer(
            seedHex,
            configString,
            tags,
            TwiddleSpec,
            resolver,
            label
        )
    }
}
