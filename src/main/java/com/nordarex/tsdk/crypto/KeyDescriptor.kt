/*
 * Turns a pin pad type and a boolean flag into two derived values: a byte code made by chaining
 * two ByteCipher.dispatch calls, and a text description built from the type's ordinal, a string
 * decoded at run time and the flag. The companion object holds state shared by every instance: the
 * key marker and the decode table, which the static initializer fills in before any instance
 * method can run, plus counters that each call advances. String decoding expands a key derived
 * from the marker over the input characters. It then rewrites each character through a
 * reflectively loaded method, whose handle is cached in ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class KeyDescriptor(
    private val pinPadType: PinPadType,
    private val flag: Boolean
) : Describable {

    /**
     * The first ByteCipher call turns the type code into a byte, and the second combines that byte
     * with flag. The two branches differ only in passing 5 or 4, picked by the parity of sequenceB
     * + 67: for example, sequenceB 1 gives 68, which is even, so 4 is passed and sequenceA becomes
     * 68.
     */
    fun decodeFlag(): Int {
        val next = sequenceB + 67
        sequenceA = next % 128
        val decoded: Any?
        if (next % 2 != 0) {
            val byteValue = ByteCipher.dispatch(
                arrayOf<Any?>(pinPadType.typeCode(), 6), -192055184, 192055190, 6
            ) as Byte
            val flag = this.flag
            decoded = ByteCipher.dispatch(arrayOf<Any?>(byteValue, 5, flag), -168078702, 168078712, 5)
        } else {
            val byteValue = ByteCipher.dispatch(
                arrayOf<Any?>(pinPadType.typeCode(), 6), -192055184, 192055190, 6
            ) as Byte
            val flag = this.flag
            decoded = ByteCipher.dispatch(arrayOf<Any?>(byteValue, 4, flag), -168078702, 168078712, 4)
        }
        // The second dispatch must yield a Byte or this cast throws ClassCastException; the byte
        // is sign-extended, so values above 127 come back negative.
        return (decoded as Byte).toInt()
    }

    override fun describe(): String {
        val builder = StringBuilder().append(pinPadType.ordinal)
        // Shifting the long-press timeout right by 16 gives 0 for any timeout under 65536 ms, so
        // the requested length is then 1.
        val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 1
        val holder = arrayOfNulls<Any>(1)
        // decryptString reports through holder[0] rather than a return value, and the cast on the
        // next line expects it to be filled with a String.
        decryptString("", length, holder)
        // The description joins the ordinal, the decoded text and the flag in that order: ordinal
        // 2 with flag true gives "2", then the text, then "true".
        val result = builder.append((holder[0] as String).intern()).append(flag).toString()
        val next = sequenceA + 17
        sequenceB = next % 128
        return result
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed: Int = 0
        /**
         * keyMarker is XORed with a constant before key expansion and is also handed unchanged to
         * each per-character reflective call.
         */
        private var keyMarker: Long = 0
        // Branch-tracking counters
        private var cipherCounterA: Int = 0
        private var cipherCounterB: Int = 0
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0

        /**
         * initTables and initKeyMarker run here, once per class load, so decodeTable and keyMarker
         * are set before decryptString or decodeName read them.
         */
        init {
            initTables()
            cipherCounterA = 0
            cipherCounterB = 1
            sequenceA = 0
            sequenceB = 1
            initKeyMarker()
            val next = sequenceA + 45
            sequenceB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * The result goes to out[0]; a null encoded string reaches CipherState.expand as null
         * chars.
         */
        private fun decryptString(encoded: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (encoded != null) {
                val next = cipherCounterA + 19
                cipherCounterB = next % 128
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            val state = CipherState()
            // The first four expanded characters act as a rolling key: they are mixed into later
            // characters and left out of the output string.
            val expanded = CipherState.expand(keyMarker xor 0x25344a1df206043bL, chars, length)
            state.index = 4
            while (true) {
                val index = state.index
                // Nothing in this loop writes state.index after it is set to 4, so the loop ends
                // only when the second reflective call advances it; everything from index 4 on
                // then becomes the result.
                if (index >= expanded.size) {
                    out[0] = String(expanded, 4, expanded.size - 4)
                    return
                }
                val next = cipherCounterB + 125
                cipherCounterA = next % 128
                val offset = index - 4
                state.offset = offset
                // Each character is XORed with key slot index % 4: for example, index 6 is mixed
                // with expanded[2] and gets offset 2.
                val mixed = (expanded[index].code xor expanded[index % 4].code).toLong()
                val position = offset.toLong()
                val marker = keyMarker
                val methodCache = ReflectionCache.methodCache
                val charValue: Char
                try {
                    val callArgs = arrayOfNulls<Any>(3)
                    callArgs[2] = marker
                    callArgs[1] = position
                    callArgs[0] = mixed
                    // The method is looked up once and stored under a fixed key, so later
                    // characters and later calls skip the class load and the name decoding.
                    var method = methodCache[-45983516]
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 35,
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 54922).toChar(),
                            2693 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero.toShort(), zero.toShort(), nameHolder)
                        val name = nameHolder[0] as String
                        val longType = Long::class.javaPrimitiveType
                        // The target is a static method with three long parameters, which is why
                        // invoke gets null as receiver and the arguments travel boxed as Long.
                        method = target.getMethod(name, longType, longType, longType)
                        methodCache[-45983516] = method
                    }
                    charValue = (method as Method).invoke(null, *callArgs) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a callee's failure in InvocationTargetException, so its
                    // cause is rethrown to surface the callee's own exception; errors without a
                    // cause are rethrown as they are.
                    throw e.cause ?: e
                }
                // The transformed character replaces the input in place, so the final string is
                // built from transformed characters only.
                expanded[index] = charValue
                try {
                    val callArgs = arrayOfNulls<Any>(2)
                    callArgs[1] = state
                    callArgs[0] = state
                    var method = methodCache[2129558084]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            Color.blue(0) + 51,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            92 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[2129558084] = method
                    }
                    (method as Method).invoke(null, *callArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val after = cipherCounterA + 57
                cipherCounterB = after % 128
            }
        }

        @JvmStatic
        internal fun initKeyMarker() {
            keyMarker = 6074392011946312854L
        }

        // Builds a string from the decode table, one byte per character
        private fun decodeName(start: Int, shift: Short, size: Short, out: Array<Any?>) {
            // With the all-zero arguments that decryptString passes, length is 1 and value is 113,
            // so only one byte is written and the table is never read.
            val length = size * 4 + 1
            var value = 113 - shift * 3
            var tableIndex = 3 - start * 3
            val table = decodeTable
            val bytes = ByteArray(length)
            val last = length - 1
            var position: Int
            if (table == null) {
                value = -tableIndex + last
                position = 0
            } else {
                position = 0
            }
            while (true) {
                tableIndex++
                bytes[position] = value.toByte()
                if (position == last) {
                    // The hibyte form of the String constructor makes each char from high byte 0
                    // and the unsigned byte, so bytes map to chars 0 through 255.
                    out[0] = java.lang.String(bytes, 0)
                    return
                }
                // Each further byte is the running value minus the next table entry.
                position++
                value = -table!![tableIndex] + value
            }
        }

        @JvmStatic
        internal fun initTables() {
            decodeTable = byteArrayOf()
            decodeSeed = 81
        }
    }
}
