/*
 * Builds a ContainerDescriptor on demand: invoke delegates to createContainer, which gets three
 * names from demangle, a set from SetProvider.provide, a ContainerRange with -1 bounds and
 * ContainerScope.DEFAULT. demangle runs each two-character block of its input through 16 rounds,
 * each round calling a static method found by reflection and cached in
 * ReflectionLoader.methodCache, then advances its CipherCursor through a second reflected method
 * whose name comes from decodeName. The counters stateA, stateB, cursorA and cursorB are
 * object-level fields, so every call, from any caller, steps the same values modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements the function type () -> ContainerDescriptor, so callers obtain a descriptor simply by
 * calling ContainerFactory15().
 */
internal object ContainerFactory15 : () -> ContainerDescriptor {

    // Source bytes for building reflective method names
    private var encodedBytes: ByteArray? = byteArrayOf()
    private var seedValue: Int = 247

    /**
     * keyA and keyB go through resolveChar before mixing, while keyC and keyD are passed unchanged
     * to the reflected round method.
     */
    private var keyA: Char
    private var keyB: Char
    private var keyC: Char
    private var keyD: Char

    private var cursorA: Int = 0
    private var cursorB: Int = 1

    private var stateA: Int = 0
    private var stateB: Int = 1

    private val KEY_MASK = 0x8c7f1b8cf2d29489uL.toLong()

    init {
        keyC = '\u4740'
        keyA = '\ud328'
        keyB = '\u1318'
        keyD = '\u569c'
        // With stateA at 0 this sets stateB to 17.
        stateB = (stateA + 17) % 128
    }

    override fun invoke(): ContainerDescriptor {
        // The parity of stateB + 3 selects the branch; with the initial stateB of 17, next is 20,
        // so the else branch runs and stateA becomes 20.
        val next = stateB + 3
        stateA = next % 128

        val newValue: ContainerDescriptor
        if (next % 2 != 0) {
            newValue = createContainer()
            72 / 0
        } else {
            newValue = createContainer()
        }

        stateB = (stateA + 13) % 128

        return newValue
    }

    fun createContainer(): ContainerDescriptor {
        // A search over the empty range 0 until 0 finds nothing and yields -1, so the length is 4.
        val firstLength = 3 - TextUtils.indexOf("", '0', 0, 0)
        val first = arrayOfNulls<Any>(1)
        demangle("", firstLength, first)
        val firstName = (first[0] as String).intern()

        // For process ids below 2^22 the shift gives 0, so the length is 69.
        val secondLength = (Process.myPid() shr 22) + 69
        val second = arrayOfNulls<Any>(1)
        demangle("", secondLength, second)
        val secondName = (second[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val entries = SetProvider.provide(arrayOf<Any?>(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<Nothing>
        val range = ContainerRange(RangeKind.DEFAULT, -1, -1)
        val scope = ContainerScope.DEFAULT

        val fraction = TypedValue.complexToFraction(0, 0f, 0f)
        // complexToFraction of 0 is 0f, so the sign term is 0 and the length is 55.
        val thirdLength = (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1) + 55
        val third = arrayOfNulls<Any>(1)
        demangle("", thirdLength, third)
        val thirdName = (third[0] as String).intern()

        val container = ContainerDescriptor(firstName, secondName, entries, range, scope, thirdName)

        stateB = (stateA + 113) % 128

        return container
    }

    // Low 16 bits of the key mixed with the fixed mask
    private fun resolveChar(key: Char): Int {
        // Since a Char code fits in 16 bits, this equals the key code xored with the mask's low 16
        // bits.
        return (key.code.toLong() xor KEY_MASK).toInt() and 0xFFFF
    }

    // Decrypts the input two characters at a time; each block runs 16 rounds
    // through reflectively loaded round functions.
    private fun demangle(encoded: String, length: Int, out: Array<Any?>) {
        // Rules for callers: length must not exceed the input length, and the input length must be
        // even, because each block reads position + 1.
        val next = cursorB + 101
        cursorA = next % 128
        val chars: CharArray
        if (next % 2 != 0) {
            chars = encoded.toCharArray()
            40 / 0
        } else {
            chars = encoded.toCharArray()
        }

        val cursor = CipherCursor()
        val result = CharArray(chars.size)
        // Each pass writes the processed block back at the cursor's current position, so result
        // mirrors the input layout.
        cursor.position = 0
        val block = CharArray(2)

        while (true) {
            val position = cursor.position
            // The loop ends only when the reflected advance call has moved the cursor past the
            // input; the first length characters become the output.
            if (position >= chars.size) {
                out[0] = String(result, 0, length)
                return
            }
            block[0] = chars[position]
            block[1] = chars[position + 1]

            cursorA = (cursorB + 83) % 128

            // sum falls by 40503 each round, so after the first round it is 17721; its changing
            // value makes every round mix differently.
            var sum = 58224

            for (round in 0 until 16) {
                cursorB = (cursorA + 117) % 128

                val high = block[1]
                val low = block[0]
                // The low half is mixed with sum and keyA to produce the input for updating the
                // high half.
                val mixed = (low.code + sum) xor ((low.code shl 4) + resolveChar(keyA))
                val shifted = low.code ushr 5
                val firstValue = try {
                    // Both round calls use cache key 278554171, so whichever loads first supplies
                    // the method for every later round.
                    var method = ReflectionLoader.methodCache[278554171]
                    if (method == null) {
                        val type = ReflectionLoader.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 44,
                            (TextUtils.lastIndexOf("", '0') + 52894).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod("", intType, intType, intType, intType)
                        ReflectionLoader.methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, high.code, mixed, shifted, keyC.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so rethrowing the cause
                    // lets the reflected method's own error propagate.
                    throw e.cause ?: e
                }
                block[1] = firstValue

                val low2 = block[0]
                // This half uses the freshly updated high value and keyB, so the two halves must
                // be updated in this order.
                val mixed2 = (firstValue.code + sum) xor ((firstValue.code shl 4) + resolveChar(keyB))
                val shifted2 = firstValue.code ushr 5
                val secondValue = try {
                    var method = ReflectionLoader.methodCache[278554171]
                    if (method == null) {
                        val type = ReflectionLoader.loadClass(
                            43 - Color.red(0),
                            (52893 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod("", intType, intType, intType, intType)
                        ReflectionLoader.methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, low2.code, mixed2, shifted2, keyD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = secondValue

                sum -= 40503
            }

            val end = cursor.position
            result[end] = block[0]
            result[end + 1] = block[1]

            // Advances the cursor to the next block
            try {
                var method = ReflectionLoader.methodCache[575768547]
                if (method == null) {
                    val type = ReflectionLoader.loadClass(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 39,
                        Color.alpha(0).toChar(),
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 1740
                    ) as Class<*>
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), seed, seed.toInt(), name)
                    // The advance method takes two Object parameters and receives the same cursor
                    // for both.
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionLoader.methodCache[575768547] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a name from encodedBytes, each byte lowering the running value
    private fun decodeName(lengthSeed: Short, valueSeed: Byte, indexSeed: Int, out: Array<Any?>) {
        val source = encodedBytes
        // With all seeds 0, as in demangle, length is 1 and index starts at 4, so the loop returns
        // after writing only the initial value and never reads encodedBytes.
        val length = lengthSeed * 3 + 1
        var value = valueSeed * 4 + 110
        var index = indexSeed * 3 + 4
        val bytes = ByteArray(length)
        val last = length - 1
        var written = 0
        if (source == null) {
            // With no source array, the starting value is instead derived from the index and
            // length, and index moves one step.
            value = -last + index
            index++
        }
        while (true) {
            bytes[written] = value.toByte()
            val following = written + 1
            if (written == last) {
                // ISO-8859-1 maps each byte to exactly one character, so the name has length
                // characters.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val step = source!![index]
            index++
            written = following
            // Each source byte is subtracted from the running value to produce the next character.
            value = -step + value
        }
    }
}
