/*
 * Supplies a ScrollContainer built from three strings produced at runtime, a set from SetFactory,
 * a Dependencies object over Sources.primary and the Defaults object. invoke delegates to create,
 * which calls decodeChars once for each string. decodeChars copies a slice of the shared chars
 * table and can pass each char through methods found by reflection and cached in
 * ReflectionCache.methodCache under integer keys; it then rotates, reverses and shifts the slice.
 * The names of those reflected methods come from buildString, which builds bytes by walking the
 * shared keyBytes table. The companion holds both tables and the counters that every call touches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements a zero-argument function type, so callers can use INSTANCE wherever a ScrollContainer
 * supplier is expected.
 */
internal class ContainerSupplier2 : () -> ScrollContainer {
    /**
     * The container returned here is exactly the one built by create; the counter writes around
     * the call do not change it.
     */
    override fun invoke(): ScrollContainer {
        val i = tempA + 19
        tempB = i % 128
        val container = create()
        val i2 = tempA + 3
        tempB = i2 % 128
        return container
    }

    /**
     * Decodes each string into a one-slot array and reads it back with a cast to String, so
     * decodeChars must fill slot 0 before it returns. Each string is interned before it is stored
     * in the container.
     */
    fun create(): ScrollContainer {
        val keyAOut = arrayOfNulls<Any>(1)
        decodeChars(true, intArrayOf(), "", keyAOut)
        val keyA = (keyAOut[0] as String).intern()
        val keyBOut = arrayOfNulls<Any>(1)
        decodeChars(false, intArrayOf(), "", keyBOut)
        val keyB = (keyBOut[0] as String).intern()
        // The trailing argument is the current time in milliseconds cast to Int, so it differs
        // from call to call.
        val papers = SetFactory.create(
            arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(Sources.primary, 4)
        val defaults = Defaults
        val telemetryKeyOut = arrayOfNulls<Any>(1)
        decodeChars(true, intArrayOf(), "", telemetryKeyOut)
        val telemetryKey = (telemetryKeyOut[0] as String).intern()
        // Builds the container in a fixed order: both keys, the set, the dependencies, the
        // Defaults object as mode, and the third decoded string as extra.
        val container = ScrollContainer(
            first = keyA,
            second = keyB,
            keys = papers,
            dependencies = dependencies,
            mode = defaults,
            extra = telemetryKey
        )
        val i = tempB + 31
        tempA = i % 128
        return container
    }

    companion object {

        /**
         * Shared byte table that buildString reads from; each step adds one entry to the running
         * byte value.
         */
        private var keyBytes: ByteArray? = ByteArray(0)

        private const val seed = 208

        private var counterA = 0
        private var counterB = 1
        private var tempA = 0
        private var tempB = 1
        /**
         * Char table that decodeChars copies its slices from; when it is null, the per-char
         * reflective mapping pass is skipped.
         */
        private var chars: CharArray? = CharArray(0)

        /**
         * The single shared supplier, created when the companion initialises.
         */
        val INSTANCE = ContainerSupplier2()

        init {
            val i = tempA + 33
            tempB = i % 128
        }
    }

    /**
     * Writes its result into os[0] instead of returning it. The output length is s1 * 4 + 1, so s1
     * = 2 gives 9 bytes. The first byte is 122 - i * 3, and each later byte adds the next keyBytes
     * entry, starting at index s + 5.
     */
    private fun buildString(s: Short, s1: Short, i: Int, os: Array<Any?>) {
        val arrayOfKey = keyBytes
        val length = s1 * 4 + 1
        var dataField = s + 4
        var adjustedOffset = 122 - (i * 3)
        val result = ByteArray(length)
        val endIndex = length - 1
        var cursor = 0

        if (arrayOfKey == null) {
            adjustedOffset += dataField
        }

        // The index into keyBytes is advanced before the first byte is written, so the first entry
        // read is at s + 5, not at s + 4.
        while (true) {
            dataField++
            result[cursor] = adjustedOffset.toByte()
            if (cursor == endIndex) {
                // Each byte maps to the char with the same low 8 bits
                os[0] = String(result, Charsets.ISO_8859_1)
                return
            }

            cursor++
            adjustedOffset += arrayOfKey!![dataField]
        }
    }

    /**
     * Reads four values from ints: the start offset in chars, the slice length, the amount
     * subtracted from each char, and the rotation count. The finished string goes into os[0].
     */
    private fun decodeChars(isReversed: Boolean, ints: IntArray, byteKey: String?, os: Array<Any?>) {
        var keyBytes: ByteArray? = null
        // When byteKey is given, each of its bytes later chooses which of the two reflected
        // two-argument methods handles the char at the same position.
        if (byteKey != null) {
            val i = counterB + 29
            counterA = i % 128
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            keyBytes = (byteKey as java.lang.String).getBytes("")
        }
        val dataField = IndexHolder()

        val startIndex = ints[0]
        val rectifiedNum = ints[1]
        val expectedHash = ints[2]
        val shiftParam = ints[3]

        // Builds a new array rather than changing chars, so the shared table stays as it was for
        // later calls.
        var map = chars
        if (map != null) {
            val tempNames = CharArray(map.size)
            for (index in map.indices) {
                val reversedChar = map[index]
                tempNames[index] = try {
                    val args = arrayOf<Any?>(reversedChar.code)
                    // The lookup runs only on the first miss for this key; later calls reuse the
                    // cached Method.
                    var method = ReflectionCache.methodCache[436394827]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            Color.green(0) + 51,
                            (15254 - TextUtils.indexOf("", "")).toChar(),
                            Drawable.resolveOpacity(0, 0) + 424
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(b.toShort(), b1.toShort(), b1.toInt() or 0x13, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[436394827] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the target method, so the cause is rethrown
                    // when there is one; otherwise the exception itself is rethrown.
                    throw e.cause ?: e
                }
            }
            map = tempNames
        }

        // Copies rectifiedNum chars starting at startIndex; the slice must fit inside map.
        var rectifiedChars = CharArray(rectifiedNum)
        System.arraycopy(map, startIndex, rectifiedChars, 0, rectifiedNum)

        // Each output char depends on the source char and on the previous output char, so the
        // chars must be handled in order from the first.
        if (keyBytes != null) {
            val originalChars = CharArray(rectifiedNum)
            dataField.index = 0
            var previousChar = '\u0000'

            while (true) {
                val current = dataField.index
                if (current >= rectifiedNum) {
                    rectifiedChars = originalChars
                    break
                }

                // A key byte of 1 selects the method cached under 927710185; any other value
                // selects the method cached under 2014389375.
                if (keyBytes[current].toInt() == 1) {
                    val sourceChar = rectifiedChars[current]
                    originalChars[current] = try {
                        val args = arrayOf<Any?>(sourceChar.code, previousChar.code)
                        var method = ReflectionCache.methodCache[927710185]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                34 - TextUtils.getCapsMode("", 0, 0),
                                View.getDefaultSize(0, 0).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 1194
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(b.toShort(), b1.toShort(), b1.toInt() or 0x12, nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache[927710185] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val sourceChar = rectifiedChars[current]
                    originalChars[current] = try {
                        val args = arrayOf<Any?>(sourceChar.code, previousChar.code)
                        var method = ReflectionCache.methodCache[2014389375]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 69,
                                (32226 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 934
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(b.toShort(), b1.toShort(), b1.toInt(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache[2014389375] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                // Remembers the char just produced so the next position can use it as its second
                // argument.
                previousChar = originalChars[dataField.index]

                // Advances the index held by dataField
                try {
                    // The same IndexHolder is passed as both arguments. The loop relies on this
                    // reflected call to move dataField.index forward.
                    val args = arrayOf<Any?>(dataField, dataField)
                    var method = ReflectionCache.methodCache[625315228]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                        method = (ReflectionCache.loadClass(
                            frictionSign + 50,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rotates the slice left by shiftParam. With 5 chars and shiftParam 2, "abcde" becomes
        // "cdeab".
        if (shiftParam > 0) {
            val i5 = counterA + 31
            counterB = i5 % 128
            val originalChars = CharArray(rectifiedNum)
            System.arraycopy(rectifiedChars, 0, originalChars, 0, rectifiedNum)
            // The first shiftParam chars go to the tail starting at pivot, and the remaining pivot
            // chars move to the front.
            val pivot = rectifiedNum - shiftParam
            System.arraycopy(originalChars, 0, rectifiedChars, pivot, shiftParam)
            System.arraycopy(originalChars, shiftParam, rectifiedChars, 0, pivot)
        }

        // Writes the chars in reverse order into a new array, so that no char is overwritten
        // before it has been read.
        if (isReversed) {
            val originalChars = CharArray(rectifiedNum)
            var position = 0

            while (true) {
                dataField.index = position
                position = dataField.index

                if (position >= rectifiedNum) {
                    break
                }

                // Position p takes the char from rectifiedNum - p - 1. With 4 chars, position 0
                // reads index 3.
                originalChars[position] = rectifiedChars[rectifiedNum - position - 1]
                position++
            }

            rectifiedChars = originalChars
        }

        // Subtracts ints[2] from every char code. Reading ints[2] again gives the same value as
        // expectedHash.
        if (expectedHash > 0) {
            val i5 = counterB + 109
            counterA = i5 % 128
            var position = 0

            while (true) {
                dataField.index = position
                position = dataField.index

                if (position >= rectifiedNum) {
                    break
                }

                rectifiedChars[position] = (rectifiedChars[position].code - ints[2]).toChar()
                position++
            }
        }

        // Writes the result to slot 0, which is where create reads each string from.
        os[0] = String(rectifiedChars)
    }
}
