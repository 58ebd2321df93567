/*
 * Produces a ScrollContainer when called as a function. invoke hands off to createContainer, which
 * gets three strings from decrypt, a key set from ContainerKeys.resolveSet, and default
 * dependencies and mode, then passes them all to the constructor. decrypt first runs every
 * keySchedule entry through a method found by reflection. It then passes each pair of ints through
 * a 16-round Feistel network, keeping the halves and the current index in a CipherState. Each
 * reflective method is named by decodeName from encodedNames, resolved once and stored in
 * ReflectionCache.methods under a fixed int key, so later calls take it from the cache.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Implements () -> ScrollContainer so the object can be passed wherever a no-argument factory is
 * expected; its private fields are shared by every call.
 */
internal object ContainerFactory14 : () -> ScrollContainer {
    // Encoded bytes from which decodeName builds the reflectively resolved method names.
    private var encodedNames: ByteArray? = byteArrayOf()

    private var nameFlags: Int = 71

    // Key schedule for decrypt: 16 round keys followed by two output whitening keys.
    private var keySchedule: IntArray? = intArrayOf()

    // Decodes the packed int data with a 16-round Feistel cipher and stores the
    // first `length` characters as a String in out[0].
    private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        val chars = CharArray(data.size * 2)
        var schedule = keySchedule
        // A null keySchedule skips the transform and leaves schedule null, so the !! on the size
        // below throws NullPointerException.
        if (schedule != null) {
            val transformed = IntArray(schedule.size)
            for (i in schedule.indices) {
                val args = arrayOf<Any?>(schedule[i])
                val value = try {
                    // Both transform loops use cache key 2088758631, so whichever loop runs first
                    // resolves the method and the other reuses it.
                    var method = ReflectionCache.methods.get(2088758631)
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 34,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            View.MeasureSpec.getSize(0) + 1194
                        ) as Class<*>
                        val offset: Byte = 0
                        val start = (offset - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(offset.toShort(), start.toShort(), (start + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception in InvocationTargetException;
                    // rethrowing its cause lets callers see the original exception, and a
                    // Throwable with no cause is rethrown unchanged.
                    throw e.cause ?: e
                }
                transformed[i] = value
            }
            schedule = transformed
        }
        // The rounds and the whitening read keys[0] through keys[17], so the schedule needs at
        // least 18 entries.
        val size = schedule!!.size
        val keys = IntArray(size)
        var source = keySchedule
        if (source != null) {
            val transformed = IntArray(source.size)
            for (i in source.indices) {
                val args = arrayOf<Any?>(source[i])
                val value = try {
                    var method = ReflectionCache.methods.get(2088758631)
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 34,
                            (48 - AndroidCharacter.getMirror('0').code).toChar(),
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 1193
                        ) as Class<*>
                        val offset: Byte = 0
                        val start = (offset - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(offset.toShort(), start.toShort(), (start + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[i] = value
            }
            source = transformed
        }
        // Copies the second transformed schedule into keys, using the length taken from the first
        // transform.
        System.arraycopy(source, 0, keys, 0, size)
        state.index = 0
        // No line in this loop changes state.index except the reflective call at the end of each
        // pass, and every chars write is placed from that index.
        while (state.index < data.size) {
            var index = state.index
            val first = data[index]
            block[0] = (first shr 16).toChar()
            block[1] = first.toChar()
            // Reads data[index + 1], so data must hold ints in pairs.
            block[2] = (data[index + 1] shr 16).toChar()
            index++
            block[3] = data[index].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            CipherState.mixKeys(keys)
            // In each Feistel round the left half is XORed with its round key and passed through
            // round and the reflective step, then the halves swap.
            for (step in 0 until 16) {
                state.left = state.left xor keys[step]
                val mixed = CipherState.round(state.left)
                val next = try {
                    val args = arrayOf<Any?>(state, mixed, state, state)
                    var method = ReflectionCache.methods.get(-525720768)
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 51,
                            (9558 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 3031
                        ) as Class<*>
                        val offset = encodedNames!!.size.toByte()
                        val start = (offset - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(offset.toShort(), start.toShort(), (start + 1).toByte().toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        ReflectionCache.methods.put(-525720768, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
            }
            val left = state.left
            val right = state.right
            // After the last round the halves are swapped back, and each half is XORed with one of
            // the two whitening keys.
            val newRight = left xor keys[16]
            state.right = newRight
            val newLeft = right xor keys[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.mixKeys(keys)
            val position = state.index
            // Each block fills four chars starting at position*2, so chars, sized data.size*2,
            // holds two chars per input int.
            chars[position * 2] = block[0]
            chars[position * 2 + 1] = block[1]
            chars[position * 2 + 2] = block[2]
            chars[position * 2 + 3] = block[3]
            try {
                val args = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methods.get(-1688645334)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        52 - TextUtils.getOffsetBefore("", 0),
                        ((KeyEvent.getMaxKeyCode() shr 16) + 31654).toChar(),
                        KeyEvent.normalizeMetaState(0) + 2113
                    ) as Class<*>
                    val offset = (nameFlags and 1).toByte()
                    val start = (-offset).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(offset.toShort(), start.toShort(), (start + 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-1688645334, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // length must not exceed chars.size, or the String constructor throws
        // IndexOutOfBoundsException.
        out[0] = String(chars, 0, length)
    }

    fun createContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        // getScrollBarSize() shr 8 is 0 for sizes below 256, so length is 4, exactly the chars
        // from this two-int array.
        decrypt(intArrayOf(-514830145, -1654650847), (ViewConfiguration.getScrollBarSize() shr 8) + 4, first)
        // intern returns the canonical instance, so equal strings share one object.
        val name = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 39, second)
        val label = (second[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val keys = ContainerKeys.resolveSet(
            arrayOfNulls<Any>(0), 1489547042, -1489547038, System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependencies = Dependencies(DependencyType.DEFAULT, 2)
        val mode = ContainerMode.DEFAULT
        val third = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(), 299 - TextUtils.indexOf("", ""), third)
        val extra = (third[0] as String).intern()
        return ScrollContainer(name, label, keys, dependencies, mode, extra)
    }

    // Builds a Latin-1 string whose bytes are running sums over encodedNames.
    private fun decodeName(offset: Short, start: Short, count: Int, out: Array<Any?>) {
        val source = encodedNames
        // Length is 1 - count*4: count 0 gives one byte and count -1 gives five.
        val length = 1 - count * 4
        // value starts at 121 - offset and grows by the next encodedNames byte after each write;
        // position begins at start + 4 and is incremented before each read.
        var value = 121 - offset
        var position = start + 4
        val bytes = ByteArray(length)
        var index = -1
        val last = length - 1
        // If source is null, value is moved on by last and the loop still writes the first byte;
        // when length is 1 it returns before reading source.
        if (source == null) {
            value += last
            index = -1
        }
        while (true) {
            position++
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // Latin-1 maps each byte to one char, so the string has exactly length characters.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += source!![position]
        }
    }

    /**
     * Delegates to createContainer, so every call builds a new ScrollContainer and runs decrypt
     * three times.
     */
    override fun invoke(): ScrollContainer {
        return createContainer()
    }
}
