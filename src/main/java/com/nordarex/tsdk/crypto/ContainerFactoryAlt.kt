/*
 * Assembles a ContainerDescriptor each time the object is called, decoding three of its strings
 * through decodeString. Each data character is shifted by an offset and mapped through a helper
 * method found by reflection together with the table constant. The finished array may then be
 * rotated left and reversed. The helpers are resolved through ClassResolver.resolve, named by
 * decodeBytesAlt and cached in ClassResolver.methodCache, so each lookup happens once per process.
 * Object initialization sets keyBytes and table before any decode runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Builds a [ContainerDescriptor] on demand; its strings are decoded at
 * runtime with helper methods resolved through reflection.
 */
internal object ContainerFactoryAlt : () -> Any {
    private var keyBytes: ByteArray? = null
    private var keyOffset = 0
    /**
     * Passed unchanged as the second argument to the character-mapping helper for every decoded
     * character.
     */
    private var table = 0
    private var cursorA = 0
    private var cursorB = 0
    private var stateA = 0
    private var stateB = 0

    init {
        initKeys()
        cursorA = 0
        cursorB = 1
        stateA = 0
        stateB = 1
        initTable()
        val step = stateB + 61
        stateA = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Writes its result into output[0]. dataText must be non-null and at least length characters
     * long whenever length is positive. This method never increments cursor.position, so both
     * loops advance only through the helper cached under 1146700402, which receives the cursor.
     */
    private fun decodeString(
        rotation: Int,
        offset: Int,
        reverse: Boolean,
        dataText: String?,
        length: Int,
        output: Array<Any?>
    ) {
        val step = cursorB + 73
        cursorA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val data = dataText?.toCharArray()
        val cursor = RotateCursor()
        var decoded = CharArray(length)
        cursor.position = 0
        while (true) {
            val position = cursor.position
            if (position >= length) {
                // Rotates left by rotation: for length 5 and rotation 2, "abcde" becomes "cdeab".
                // A rotation larger than length gives a negative copy length and arraycopy throws,
                // while zero or negative skips the step.
                if (rotation > 0) {
                    cursor.rotation = rotation
                    val copy = CharArray(length)
                    System.arraycopy(decoded, 0, copy, 0, length)
                    val shift = cursor.rotation
                    System.arraycopy(copy, 0, decoded, length - shift, shift)
                    val nextShift = cursor.rotation
                    System.arraycopy(copy, nextShift, decoded, 0, length - nextShift)
                }
                // Reverses after rotating: the "cdeab" above becomes "baedc".
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.position = 0
                    while (true) {
                        val index = cursor.position
                        if (index >= length) {
                            decoded = reversed
                            break
                        }
                        reversed[index] = decoded[length - index - 1]
                        // Reflective failures are rethrown as their underlying cause.
                        try {
                            val cache = ClassResolver.methodCache
                            // This cache key is shared with the main loop's lookup, whose branch
                            // runs first whenever length is positive, so its resolved method is
                            // normally the one used here.
                            var method = cache[1146700402]
                            if (method == null) {
                                val owner = ClassResolver.resolve(
                                    40 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                    TextUtils.getTrimmedLength("") + 475
                                ) as Class<*>
                                val base: Byte = 0
                                val count: Byte = base
                                val name = arrayOfNulls<Any>(1)
                                decodeBytesAlt(base.toShort(), count, count.toInt(), name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1146700402] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                output[0] = String(decoded)
                return
            }
            cursorB = (cursorA + 31) % 128
            cursor.current = data!![position]
            // The offset is added to the raw character before mapping, and the sum wraps to a
            // 16-bit Char.
            val shifted = (offset + cursor.current.code).toChar()
            decoded[position] = shifted
            val tableValue = table
            val mapped = try {
                val cache = ClassResolver.methodCache
                var method = cache[-1852852329]
                if (method == null) {
                    val owner = ClassResolver.resolve(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 44,
                        (46746 - View.MeasureSpec.getMode(0)).toChar(),
                        725 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val base: Byte = 0
                    val count: Byte = base
                    val name = arrayOfNulls<Any>(1)
                    // Passing 1 as the last argument makes decodeBytesAlt start from a different
                    // first byte than the calls that pass 0.
                    decodeBytesAlt(base.toShort(), count, (count + 1).toByte().toInt(), name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, shifted.code, tableValue) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mapped character overwrites the shifted one written just above.
            decoded[position] = mapped
            try {
                val cache = ClassResolver.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val first = 40 - View.getDefaultSize(0, 0)
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val owner = ClassResolver.resolve(
                        first,
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                        MotionEvent.axisFromString("") + 476
                    ) as Class<*>
                    val base: Byte = 0
                    val count: Byte = base
                    val name = arrayOfNulls<Any>(1)
                    decodeBytesAlt(base.toShort(), count, count.toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Satisfies the () -> Any contract by delegating to createContainer.
     */
    override fun invoke(): Any {
        stateB = (stateA + 77) % 128
        val container = createContainer()
        val step = stateA + 67
        stateB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    /**
     * Decodes three strings, each with its own rotation, offset and length derived from platform
     * calls. The first and third are reversed and the second is not. Together with a time-seeded
     * key set and ContainerOptions(DEFAULT, 2, 240), these fill the descriptor.
     */
    fun createContainer(): ContainerDescriptor {
        val rotation = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2
        val offset = 281 - AndroidCharacter.getMirror('0').code
        val length = ExpandableListView.getPackedPositionType(0L) + 2
        val os = arrayOfNulls<Any>(1)
        decodeString(rotation, offset, true, "", length, os)
        val leftEnc = (os[0] as String).intern()
        val secondRotation = 29 - Color.argb(0, 0, 0, 0)
        val secondOffset = 266 - ExpandableListView.getPackedPositionChild(0L)
        val secondLength = 50 - android.os.Process.getGidForName("")
        val os2 = arrayOfNulls<Any>(1)
        decodeString(secondRotation, secondOffset, false,
                "",
                secondLength, os2)
        val keyEnc = (os2[0] as String).intern()
        val keys = SetFactory.create(arrayOfNulls<Any>(0), -1994942857, 1994942857,
                System.currentTimeMillis().toInt()) as Set<*>
        val wrap = ContainerOptions(OptionsKind.DEFAULT, 2, 240)
        val flux = ContainerMode.DEFAULT
        val thirdRotation = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 31
        val thirdOffset = 263 - TextUtils.indexOf("", "")
        val thirdLength = 108 - View.MeasureSpec.getMode(0)
        val os3 = arrayOfNulls<Any>(1)
        decodeString(thirdRotation, thirdOffset, true,
                "",
                thirdLength, os3)
        val extraEnc = (os3[0] as String).intern()
        val container = ContainerDescriptor(leftEnc, keyEnc, keys, wrap, flux, extraEnc)
        stateB = (stateA + 53) % 128
        return container
    }

    private fun initTable() {
        table = -952213148
    }

    /**
     * Produces offset * 2 + 1 bytes: the first is 109 - length, and each following byte adds the
     * next keyBytes entry, read from index 4 - index * 2 onward. With offset 0, as every caller
     * passes, the buffer holds one byte and keyBytes is never indexed. The null branch only adds
     * the start position to the first byte.
     */
    private fun decodeBytesAlt(index: Short, offset: Byte, length: Int, output: Array<Any?>) {
        var pos = 3 - index * 2
        val size = offset * 2 + 1
        var decoded = 109 - length
        val decodedBytes = keyBytes
        val buf = ByteArray(size)
        var outPos: Int
        if (decodedBytes == null) {
            outPos = 0
            decoded = pos + decoded
        } else {
            outPos = 0
        }
        while (true) {
            val next = outPos + 1
            buf[outPos] = decoded.toByte()
            pos++
            if (next == size) {
                // same result as the String(bytes, hibyte = 0) constructor
                output[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            val c = decodedBytes!![pos]
            outPos = next
            decoded = c + decoded
        }
    }

    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 218
    }
}
