/*
 * Supplies a ScrollContainer each time the object is invoked as a no-argument function: invoke
 * hands off to create, which decodes two string constants, fetches a set from
 * SetRegistry.dispatch, and wraps them with a Dependencies built from CharCipher.keys and the
 * default ContainerMode. decodeString changes a prepared char array in place, one position at a
 * time, through two helper methods. It finds each helper by reflection once and keeps it in
 * ClassResolver.methodCache, and decodeChunk builds the name of one of them. The counter fields
 * are shared mutable state that every method updates modulo 128, with no synchronization.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactory14 : () -> ScrollContainer {
    private var decodeTable: ByteArray? = byteArrayOf()
    private var decodeSeed: Int = 87
    /**
     * Used twice in decodeString: XOR-ed into CipherState.prepare and passed raw as the helper's
     * third argument, so changing it changes every decoded string.
     */
    private var keyBytes: Long = 1211121530385725828L
    private var stateCounter: Int = 0
    private var stateIndex: Int = 1
    private var opIndex: Int = 0
    private var opNext: Int = 1

    init {
        val i = opNext + 91
        // From the initial values: opNext 1 + 91 = 92, so opIndex starts at 92.
        opIndex = i % 128
    }

    // Decodes an encoded string constant; each cipher step runs through a reflectively resolved helper.
    private fun decodeString(encoded: String?, length: Int): String {
        val i1 = stateCounter + 45
        var i2 = i1 % 128
        stateIndex = i2
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
        val chars: CharArray?
        if (encoded == null) {
            chars = null
        } else {
            i2 += 77
            stateCounter = i2 % 128
            if (i2 % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        }
        val state = CipherState()
        // The prepared array holds a four-char prefix before the payload; the loop starts at 4 and
        // the result drops those four chars.
        val cs1 = CipherState.prepare(keyBytes xor 0x25344a1df206043bL, chars, length)
        state.index = 4
        while (true) {
            val index = state.index
            if (index >= cs1.size) {
                return String(cs1, 4, cs1.size - 4)
            }
            val i3 = index - 4
            state.offset = i3
            // Each char is XOR-ed with one of the four prefix chars, chosen by index % 4 (index 6
            // pairs with cs1[2]); the loop never writes below index 4, so those prefix chars stay
            // unchanged.
            val l = (cs1[index].code xor cs1[index % 4].code).toLong()
            val l1 = i3.toLong()
            val key = keyBytes
            val charValue = try {
                val args = arrayOf<Any?>(l, l1, key)
                val cache = ClassResolver.methodCache
                // The first call resolves the class and method; later calls take the cached Method
                // and skip reflection.
                var method = cache.get(-45983516)
                if (method == null) {
                    val c = ClassResolver.resolveClass(
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 35,
                        (54922 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2693
                    ) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(b.toInt(), b, b.toInt(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = c.getMethod(name[0] as String, longType, longType, longType)
                    cache.put(-45983516, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflection wraps the helper's exception in InvocationTargetException; rethrowing
                // the cause surfaces the helper's own error.
                throw e.cause ?: e
            }
            cs1[index] = charValue
            try {
                // Nothing in this loop increments state.index, so this helper must advance it, or
                // the loop never reaches its return.
                val args = arrayOf<Any?>(state, state)
                val cache = ClassResolver.methodCache
                var method = cache.get(2129558084)
                if (method == null) {
                    method = (ClassResolver.resolveClass(
                        TextUtils.getOffsetAfter("", 0) + 51,
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        91 - MotionEvent.axisFromString("")
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(2129558084, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds the name of a helper method from the decode table.
    private fun decodeChunk(seed: Int, offset: Byte, length: Int, out: Array<Any?>) {
        var i = 3 - offset * 3
        var state = seed * 2 + 113
        val bs = decodeTable
        // With length 0, as in the only call here, size is 1 and the loop returns after one byte
        // without reading decodeTable.
        val size = length * 2 + 1
        val decoded = ByteArray(size)
        var index = 0
        // A null table only shifts the starting value by size.
        if (bs == null) {
            state += size
        }
        while (true) {
            i++
            val next = index + 1
            decoded[index] = state.toByte()
            if (next == size) {
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            // Each later output byte is the running sum of the start value and the table bytes
            // read so far.
            state += bs!![i]
            index = next
        }
    }

    override fun invoke(): ScrollContainer {
        val i = opIndex + 51
        opNext = i % 128
        val container = create()
        val i2 = opIndex + 71
        opNext = i2 % 128
        if (i2 % 2 != 0) {
            return container
        }
        val i3 = 91 / 0
        return container
    }

    fun create(): ScrollContainer {
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // Sign of the timeout (-1, 0 or 1), passed as decodeString's length.
        val i = if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
        val s = decodeString("", i).intern()
        val i1 = -KeyEvent.getModifierMetaStateMask().toByte()
        val s1 = decodeString("", i1).intern()
        // The result is cast to Set<*>; any other return type ends in ClassCastException.
        val set = SetRegistry.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(CharCipher.keys, 4)
        val mode = ContainerMode.defaults
        val container = ScrollContainer(s, s1, set, dependencies, mode, "")
        // The counters move only after the container is fully built.
        val i2 = opNext + 55
        opIndex = i2 % 128
        return container
    }
}
