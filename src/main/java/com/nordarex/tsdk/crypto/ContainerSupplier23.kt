/*
 * Supplies a ScrollContainer on each call: invoke hands off to createContainer, which assembles
 * one from three strings made by decryptString, a Set<String> from SetProvider, a Dependencies on
 * ScopeHolder.DEFAULT and ContainerMode.DEFAULT. decryptString slices charTable after mapping
 * every table character through a reflectively found method. It may then remap the slice character
 * by character, and it rotates, reverses and shifts the result. decodeBytes builds from keyBytes
 * the method names passed to getMethod. Found Method objects go into ClassResolver.methodCache
 * under fixed integer keys, and a lookup is skipped whenever the cache returns a non-null entry.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the function type () -> ScrollContainer lets callers invoke the object like a
 * function, and each call builds a new container.
 */
internal object ContainerSupplier23 : () -> com.nordarex.tsdk.crypto.ScrollContainer {
    /**
     * Source characters for decryptString; when null, the table-wide mapping step is skipped.
     */
    private var charTable: CharArray? = CharArray(0)
    /**
     * counterA and counterB are only ever set to (the other + a constant) % 128, so they stay
     * within 0..127; the parity of counterA + 87 picks the rotation branch.
     */
    private var counterA = 0
    private var counterB = 1
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keySeed = 214
    /**
     * stateA and stateB are stepped the same way in init, invoke and createContainer, each kept
     * within 0..127.
     */
    private var stateA = 0
    private var stateB = 1

    init {
        // Runs once when the object is first accessed: stateA = (1 + 119) % 128 = 120.
        stateA = (stateB + 119) % 128
    }

    override fun invoke(): com.nordarex.tsdk.crypto.ScrollContainer {
        // Right after init, stateB becomes (120 + 73) % 128 = 65.
        stateB = (stateA + 73) % 128
        val container = createContainer()
        stateA = (stateB + 83) % 128
        return container
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): com.nordarex.tsdk.crypto.ScrollContainer {
        val dsls = intArrayOf()
        val params = arrayOf<Any?>(null)
        // decryptString reports through params[0], which it assigns only as its last step, so an
        // exception there propagates before the String cast is reached.
        decryptString(false, dsls, "", params)
        val name = (params[0] as String).intern()
        val dsls1 = intArrayOf()
        val params1 = arrayOf<Any?>(null)
        decryptString(false, dsls1, "", params1)
        val tip = (params1[0] as String).intern()
        // Gets an empty array, two fixed ints and the current time truncated to Int; because
        // generics are erased, the cast checks only for Set, which is why the unchecked warning is
        // suppressed.
        val costV4 = com.nordarex.tsdk.crypto.SetProvider.provideSet(
            emptyArray(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val linger = com.nordarex.tsdk.crypto.Dependencies(com.nordarex.tsdk.crypto.ScopeHolder.DEFAULT, 1)
        val link = com.nordarex.tsdk.crypto.ContainerMode.DEFAULT
        val dsls2 = intArrayOf()
        val params2 = arrayOf<Any?>(null)
        // The third string is the only one built with reverse = true.
        decryptString(true, dsls2, "", params2)
        val engineType = (params2[0] as String).intern()
        val container = com.nordarex.tsdk.crypto.ScrollContainer(
            name,
            tip,
            costV4,
            linger,
            link,
            engineType
        )
        // createContainer moves stateB as well, so invoke reads the updated value when it computes
        // stateA.
        stateB = (stateA + 111) % 128
        return container
    }

    // Rebuilds a reflective member name from the key bytes.
    private fun decodeBytes(count: Byte, offset: Short, seed: Short, out: Array<Any?>) {
        // keyIndex is incremented before each key read, so the first byte read from the key is at
        // offset + 5.
        var keyIndex = offset + 4
        // A count of 0 gives size 1: the loop writes one byte and returns before reading the key.
        val size = 1 - count * 3
        val key = keyBytes
        // The first output byte is 122 - 3 * seed; for example, seed 19 gives 65.
        var value = 122 - seed * 3
        val decoded = ByteArray(size)
        var pos = -1
        val last = size - 1
        // For size 1, last is 0, so this leaves value unchanged.
        if (key == null) {
            pos = -1
            value = last + value
        }
        // Each byte after the first is the previous value plus the next key byte, truncated to a
        // byte when stored.
        while (true) {
            pos++
            keyIndex++
            decoded[pos] = value.toByte()
            if (pos == last) {
                // ISO-8859-1 maps each byte to the char with the same unsigned value.
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            value = key!![keyIndex] + value
        }
    }

    // Builds a string from a slice of the character table; each character is
    // transformed through reflectively resolved methods, then optionally
    // rotated, reversed and shifted.
    private fun decryptString(
        reverse: Boolean,
        info: IntArray,
        hash: String?,
        result: Array<Any?>
    ) {
        counterA = (counterB + 57) % 128
        var bytes: ByteArray? = null
        if (hash != null) {
            // These bytes act as per-position selectors: a byte equal to 1 picks one remapping
            // method, and any other value picks the other.
            bytes = hash.toByteArray(charset(""))
            counterB = (counterA + 41) % 128
        }
        val cursor = com.nordarex.tsdk.crypto.CharCursor()
        // info layout: [0] start index in the table, [1] slice length, [2] amount subtracted from
        // each char, [3] rotation count.
        val start = info[0]
        val length = info[1]
        val shift = info[2]
        val rotation = info[3]
        var table = charTable
        try {
            if (table != null) {
                val size = table.size
                val decodedTable = CharArray(size)
                // The whole table is mapped, not only the slice, before any slicing.
                for (i in 0 until size) {
                    val c = table[i]
                    val args = arrayOf<Any?>(c.code)
                    val cache = com.nordarex.tsdk.crypto.ClassResolver.methodCache
                    // The cached entry is invoked with a null receiver, so it must be a static
                    // method taking one int and returning a Char.
                    var method = cache.get(436394827)
                    if (method == null) {
                        val type = com.nordarex.tsdk.crypto.ClassResolver.resolve(
                            51 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (KeyEvent.getModifierMetaStateMask().toByte() + 15255).toChar(),
                            TextUtils.getTrimmedLength("") + 424
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val methodName = arrayOf<Any?>(null)
                        // Because -1 has all bits set, the seed is -1 and 0x13 = 19, and with
                        // count 0 the name has one character.
                        decodeBytes(zero, minusOne.toShort(), (minusOne.toInt() and 0x13).toShort(), methodName)
                        method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        cache.put(436394827, method)
                    }
                    decodedTable[i] = (method as Method).invoke(null, *args) as Char
                }
                table = decodedTable
            }
            var chars = CharArray(length)
            // Throws IndexOutOfBoundsException if start + length exceeds the table size.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                counterB = (counterA + 9) % 128
                val decoded = CharArray(length)
                cursor.position = 0
                // previous starts as NUL and then holds the last output char, so each output
                // depends on the one before it.
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= length) {
                        chars = decoded
                        break
                    }
                    counterB = (counterA + 121) % 128
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = com.nordarex.tsdk.crypto.ClassResolver.methodCache
                        var method = cache.get(927710185)
                        if (method == null) {
                            val type = com.nordarex.tsdk.crypto.ClassResolver.resolve(
                                34 - View.combineMeasuredStates(0, 0),
                                View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 1194
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val methodName = arrayOf<Any?>(null)
                            // Here the seed is -1 and 0x12 = 18, so the first byte is 122 - 54 =
                            // 68.
                            decodeBytes(zero, minusOne.toShort(), (minusOne.toInt() and 0x12).toShort(), methodName)
                            method = type.getMethod(
                                methodName[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(927710185, method)
                        }
                        decoded[position] = (method as Method).invoke(null, *args) as Char
                    } else {
                        val current = chars[position]
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = com.nordarex.tsdk.crypto.ClassResolver.methodCache
                        var method = cache.get(2014389375)
                        if (method == null) {
                            val first = 68 - TextUtils.indexOf("", '0')
                            val second = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 32226).toChar()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = com.nordarex.tsdk.crypto.ClassResolver.resolve(
                                first,
                                second,
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 933
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val methodName = arrayOf<Any?>(null)
                            // Here the seed is -1 + 1 = 0, so the first byte is 122.
                            decodeBytes(zero, minusOne.toShort(), (minusOne + 1).toByte().toShort(), methodName)
                            method = type.getMethod(
                                methodName[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(2014389375, method)
                        }
                        decoded[position] = (method as Method).invoke(null, *args) as Char
                    }
                    // previous is read before the step call; the loop never increments position
                    // itself, so it ends only once the step call has moved cursor.position to
                    // length or beyond.
                    previous = decoded[cursor.position]
                    val stepArgs = arrayOfNulls<Any>(2)
                    stepArgs[1] = cursor
                    stepArgs[0] = cursor
                    val cache = com.nordarex.tsdk.crypto.ClassResolver.methodCache
                    var step = cache.get(625315228)
                    if (step == null) {
                        step = (com.nordarex.tsdk.crypto.ClassResolver.resolve(
                            51 - Color.green(0),
                            ExpandableListView.getPackedPositionGroup(0L).toChar(),
                            -16777175 - Color.rgb(0, 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(625315228, step)
                    }
                    (step as Method).invoke(null, *stepArgs)
                }
            }

            // The rotation branch is chosen by the parity of counterA + 87.
            if (rotation > 0) {
                val turn = counterA + 87
                counterB = turn % 128
                if (turn % 2 == 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val tail = length ushr rotation
                    System.arraycopy(copy, 0, chars, tail, rotation)
                    System.arraycopy(copy, rotation, chars, 1, tail)
                } else {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    // Left rotation: with length 5 and rotation 2, "abcde" becomes "cdeab"
                    // (copy[0..1] goes to 3..4 and copy[2..4] to 0..2).
                    val tail = length - rotation
                    System.arraycopy(copy, 0, chars, tail, rotation)
                    System.arraycopy(copy, rotation, chars, 0, tail)
                }
            }
            // Fills a new array from the end of chars, for example "abc" becomes "cba"; the
            // position is written into the cursor and read back on each pass.
            if (reverse) {
                counterB = (counterA + 33) % 128
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            // Subtracts info[2] from each char code; Char minus Int wraps within 16 bits, so for
            // example 'd' - 3 is 'a'.
            if (shift > 0) {
                counterA = (counterB + 23) % 128
                cursor.position = 0
                while (true) {
                    var position = cursor.position
                    if (position >= length) {
                        break
                    }
                    counterA = (counterB + 77) % 128
                    chars[position] = chars[position] - info[2]
                    position++
                    cursor.position = position
                    counterB = (counterA + 33) % 128
                }
            }
            // The result is stored only here, after every step has succeeded.
            result[0] = String(chars)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions in InvocationTargetException, so rethrowing the cause
            // surfaces the invoked method's own exception; a Throwable with no cause is rethrown
            // as is.
            throw e.cause ?: e
        }
    }
}
