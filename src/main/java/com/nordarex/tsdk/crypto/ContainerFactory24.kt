/*
 * Builds ScrollContainer instances through the function-type invoke, which delegates to
 * createContainer. createContainer decodes three strings with decodeString, takes a string set
 * from ValueSetProvider.dispatch and combines them with a new ScrollAnimation and
 * ScrollPolicy.DEFAULT. decodeString runs the input through DecodeState.transform, then rewrites
 * each character in place using two reflectively loaded methods. Those methods are cached in
 * RuntimeLookup.methodCache, so only the first call pays for the lookup. decodeName produces the
 * decoder's method name from the data table.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory24 : () -> ScrollContainer {
    /**
     * Byte table that decodeName walks, subtracting each entry from a running value.
     */
    private var data: ByteArray? = byteArrayOf()
    /**
     * Used two ways: XORed with a constant to seed transform, and passed unchanged as the last
     * argument to the character decoder.
     */
    private val key: Long = 741009307359847044L

    // Decodes an obfuscated string; the result is written to out[0]
    private fun decodeString(encoded: String, seed: Int, out: Array<Any?>) {
        val state = DecodeState()
        val chars = DecodeState.transform(key xor 0x25344a1df206043bL, encoded.toCharArray(), seed)
        // The first four characters act only as a repeating mask and are never decoded.
        state.index = 4
        try {
            while (state.index < chars.size) {
                val index = state.index
                // Position within the output text, passed as the decoder's second argument.
                val offset = index - 4
                state.offset = offset
                // index % 4 cycles the mask, so index 5 is mixed with chars[1] and index 8 with
                // chars[0].
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val cache = RuntimeLookup.methodCache
                // The character decoder is resolved reflectively and cached
                var charDecoder = cache.get(-45983516)
                // A miss happens only once per cache key; afterwards every character reuses the
                // stored Method.
                if (charDecoder == null) {
                    val decoderClass = RuntimeLookup.loadClass(
                        35 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (ExpandableListView.getPackedPositionGroup(0L) + 54922).toChar(),
                        2693 - (ViewConfiguration.getTapTimeout() shr 16)
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), zero.toShort(), nameOut)
                    val methodName = nameOut[0] as String
                    val longType = Long::class.javaPrimitiveType
                    charDecoder = decoderClass.getMethod(methodName, longType, longType, longType)
                    cache.put(-45983516, charDecoder)
                }
                // Writing back in place leaves the array holding output text from position 4
                // onward.
                chars[index] = (charDecoder as Method).invoke(null, mixed, offset.toLong(), key) as Char
                // Moves the state on to the next character
                var advance = cache.get(2129558084)
                if (advance == null) {
                    advance = (RuntimeLookup.loadClass(
                        KeyEvent.keyCodeFromString("") + 51,
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        92 - View.getDefaultSize(0, 0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(2129558084, advance)
                }
                (advance as Method).invoke(null, state, state)
            }
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException; rethrowing the cause
            // surfaces the real error.
            throw e.cause ?: e
        }
        // Skips the mask, so a 10-character array gives a 6-character string.
        out[0] = String(chars, 4, chars.size - 4)
    }

    override fun invoke(): ScrollContainer = createContainer()

    fun createContainer(): ScrollContainer {
        val headerSeed = -TextUtils.lastIndexOf("", '0', 0)
        val headerOut = arrayOfNulls<Any>(1)
        decodeString("", headerSeed, headerOut)
        // Interning makes equal decoded strings share one instance.
        val header = (headerOut[0] as String).intern()
        val nameSeed = 1 - KeyEvent.keyCodeFromString("")
        val nameOut = arrayOfNulls<Any>(1)
        decodeString("", nameSeed, nameOut)
        val defaultName = (nameOut[0] as String).intern()
        // Only the Set type is checked at runtime; element types are not, so a non-String element
        // fails later, where it is read.
        val valueSet = ValueSetProvider.dispatch(
            arrayOf<Any>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val animation = ScrollAnimation(ScrollDefaults.ANIMATION, -1, -1)
        val policy = ScrollPolicy.DEFAULT
        val labelSeed = (ViewConfiguration.getEdgeSlop() shr 16) + 1
        val labelOut = arrayOfNulls<Any>(1)
        decodeString("", labelSeed, labelOut)
        val label = (labelOut[0] as String).intern()
        return ScrollContainer(
            header,
            defaultName,
            valueSet,
            animation,
            policy,
            label
        )
    }

    // Builds a method name from the embedded byte table; result is written to out[0]
    private fun decodeName(base: Byte, start: Int, count: Short, out: Array<Any?>) {
        // decodeString passes count 0, giving length 1. The loop then returns after the first byte
        // and never reads data.
        val length = count * 4 + 1
        var value = base * 3 + 113
        val source = data
        var position = 3 - start * 4
        val bytes = ByteArray(length)
        var written = -1
        val last = length - 1
        if (source == null) {
            value += -position
            written = -1
        }
        while (true) {
            position++
            written++
            bytes[written] = value.toByte()
            if (written == last) {
                // Each byte becomes one character with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            // Each following byte is the previous value minus the next table entry.
            value += -source!![position]
        }
    }
}
