package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds a ContainerDescriptor when the object is called as a zero-argument function: invoke
 * delegates to createContainer, which derives three strings with decodeString, gets a string set
 * from SetProvider.dispatch and joins them with default dependencies and mode. decodeString calls
 * two helper methods found by reflection and caches them in ReflectionCache.methodCache under
 * fixed integer keys, with decodeName building their names from the table field. The table, seed
 * and key fields are set once in init and read by every later decode. The counter and parity pairs
 * are rewritten modulo 128 on each call and shared between init, createContainer and invoke.
 */
internal object ContainerFactory75 : () -> ContainerDescriptor {

    private var table: ByteArray? = null
    /**
     * Masked with 5 to derive the seed and size passed to decodeName for the second helper's name.
     */
    private var seed: Int = 0
    /**
     * Passed unchanged as the second argument to the first helper for every character.
     */
    private var key: Int = 0
    private var decodeCounter: Int = 0
    private var decodeParity: Int = 1
    /**
     * invoke reads invokeCounter to pick its branch, and createContainer and invoke write it back.
     */
    private var invokeCounter: Int = 0
    private var invokeParity: Int = 1

    init {
        // Sets table and seed before key, and both run before any decoding can read them.
        initTables()
        initKey()
        val step = invokeCounter + 17
        invokeParity = step % 128
        if (step % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val failure = 14 / 0
        }
    }

    private fun initKey() {
        key = -952213126
    }

    private fun initTables() {
        table = ByteArray(0)
        seed = 251
    }

    // Decodes a string char by char through reflectively resolved helpers, then rotates and optionally reverses it.
    private fun decodeString(
        rotation: Int,
        offset: Int,
        reverse: Boolean,
        encoded: String?,
        length: Int,
        out: Array<Any?>
    ) {
        // A null encoded value works only when length is 0, because the loop dereferences source
        // with !!.
        val source = encoded?.toCharArray()
        val state = DecodeState()
        var result = CharArray(length)
        state.index = 0
        // The loop body never increments state.index itself, so it can only move forward through
        // the second helper called below.
        while (state.index < length) {
            val index = state.index
            state.current = source!![index]
            // Adds the offset to the char code, so an offset of 234 and a char code of 10 give
            // 244, before the first helper transforms it.
            val shifted = (offset + state.current.code).toChar()
            result[index] = shifted
            val currentKey = key
            val methodCache = ReflectionCache.methodCache
            val transformed: Char
            try {
                // Looks up the cache first and resolves the class and method only on a miss, so
                // later characters reuse the stored Method.
                var method = methodCache.get(-1852852329)
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 44,
                        (46746 - KeyEvent.normalizeMetaState(0)).toChar(),
                        725 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameSize: Byte = nameSeed
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameSeed.toInt(), nameSize.toInt(), nameSize, name)
                    // The method takes two ints and is called statically, with a null receiver.
                    method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    methodCache.put(-1852852329, method)
                }
                transformed = (method as Method).invoke(null, shifted.code, currentKey) as Char
            } catch (e: Throwable) {
                // Rethrows the helper's own exception instead of the reflective wrapper, falling
                // back to the wrapper when it has no cause.
                throw e.cause ?: e
            }
            result[index] = transformed
            try {
                var method = methodCache.get(1146700402)
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        40 - KeyEvent.normalizeMetaState(0),
                        Drawable.resolveOpacity(0, 0).toChar(),
                        TextUtils.getTrimmedLength("") + 475
                    ) as Class<*>
                    // With seed 251 this gives a name seed of 1 and a size seed of 0.
                    val nameSeed = (seed and 5).toByte()
                    val nameSize = (nameSeed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameSeed.toInt(), nameSize.toInt(), nameSize, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(1146700402, method)
                }
                // Advances the decode position
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation places: with length 5 and rotation 2, "abcde" becomes "cdeab".
        // The rotation must not exceed length, or arraycopy throws.
        if (rotation > 0) {
            state.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            val step = decodeCounter + 109
            decodeParity = step % 128
        }
        // Reversal runs after the rotation, so the two steps combine in that order.
        if (reverse) {
            val step = decodeCounter + 41
            decodeParity = step % 128
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                reversed[index] = result[length - index - 1]
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(1146700402)
                    if (method == null) {
                        // Computes its class arguments differently but uses the same cache key as
                        // the forward loop, so the first path to run stores the Method and the
                        // other reuses it.
                        val owner = ReflectionCache.resolveClass(
                            40 - TextUtils.indexOf("", "", 0, 0),
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            TextUtils.indexOf("", '0') + 476
                        ) as Class<*>
                        val nameSeed = (seed and 5).toByte()
                        val nameSize = (nameSeed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toInt(), nameSize.toInt(), nameSize, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        // The decoded text is returned through the first slot of out, not as a return value.
        out[0] = String(result)
    }

    // Decodes a reflective method name from the byte table
    private fun decodeName(base: Int, sizeSeed: Int, step: Byte, out: Array<Any?>) {
        val bytes = table
        // The start position is 4 minus twice step, the first value is base plus 108, and the
        // length is 1 minus three times sizeSeed. With base 0 and sizeSeed 0 the length is 1, so
        // only 108 is written and the table is never read.
        var position = 4 - step * 2
        var value = base + 108
        val size = 1 - sizeSeed * 3
        val decoded = ByteArray(size)
        val last = size - 1
        var index: Int
        if (bytes == null) {
            value = -value + position++
            index = 0
        } else {
            index = 0
        }
        // After the first byte, each value is the previous value minus the next table byte.
        while (true) {
            decoded[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // Maps each byte to a char in the 0..255 range by masking off sign extension.
                out[0] = String(CharArray(size) { (decoded[it].toInt() and 0xff).toChar() })
                return
            }
            val current = bytes!![position]
            position++
            value = -current + value
            index = next
        }
    }

    fun createContainer(): ContainerDescriptor {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Three minus the sign of the scroll friction, so a positive friction gives a rotation of
        // 2.
        val firstRotation = 3 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val minVolume = AudioTrack.getMinVolume()
        val firstOffset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 233
        val firstLength = 3 - TextUtils.indexOf("", '0', 0, 0)
        val first = arrayOfNulls<Any>(1)
        decodeString(firstRotation, firstOffset, false, "", firstLength, first)
        // intern returns the canonical instance for equal strings.
        val firstValue = (first[0] as String).intern()
        val secondRotation = 4 - (ViewConfiguration.getScrollBarSize() shr 8)
        val secondOffset = View.resolveSizeAndState(0, 0, 0) + 273
        val secondLength = 24 - Process.getGidForName("")
        val second = arrayOfNulls<Any>(1)
        decodeString(secondRotation, secondOffset, true, "", secondLength, second)
        val secondValue = (second[0] as String).intern()
        // The cast checks only that the result is a Set, so a non-Set result throws
        // ClassCastException here.
        @Suppress("UNCHECKED_CAST")
        val entries = SetProvider.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val containerDependencies = Dependencies(DependencyType.DEFAULT, 1)
        val mode = ContainerMode.DEFAULT
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val thirdRotation = (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) + 122
        val thirdOffset = 264 - ExpandableListView.getPackedPositionGroup(0L)
        val maxVolume = AudioTrack.getMaxVolume()
        val thirdLength = 240 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val third = arrayOfNulls<Any>(1)
        decodeString(thirdRotation, thirdOffset, true, "", thirdLength, third)
        val thirdValue = (third[0] as String).intern()
        // The arguments are passed in this order: first, second, entries, dependencies, mode,
        // third.
        val container = ContainerDescriptor(
            firstValue,
            secondValue,
            entries,
            containerDependencies,
            mode,
            thirdValue
        )
        val step = invokeParity + 89
        invokeCounter = step % 128
        return container
    }

    /**
     * When invokeCounter plus 25 is odd, for example with a counter of 0, it returns
     * createContainer's result after updating invokeCounter.
     */
    override fun invoke(): ContainerDescriptor {
        val step = invokeCounter + 25
        invokeParity = step % 128
        if (step % 2 != 0) {
            val container = createContainer()
            val next = invokeParity + 33
            invokeCounter = next % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }
}
