/*
 * Adapts a one-argument call into a call of TransactionController.onPageModel on the bound
 * receiver, so the controller's handler can be passed wherever a Function1 is expected. The
 * constructor gives FunctionReferenceImpl an arity of 1, the receiver, the owner class and two
 * strings built by decryptChars. decryptChars rebuilds a string from a shared char table through
 * character transforms found by reflection and cached in MethodCache.methods, then may rotate,
 * reverse and shift it, while decodeString builds the reflected method names. The companion's
 * counters are shared by all instances and updated by decryptChars, invoke and forward.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference to a [TransactionController] handler that takes a [PageModel].
 */
internal class TransactionControllerReference constructor(receiver: Any?) : FunctionReferenceImpl(1, receiver, TransactionController::class.java, decryptChars(false, intArrayOf(), "").intern(), decryptChars(true, intArrayOf(), "").intern(), 0), Function1<Any?, Any?> {
    companion object {
        /**
         * Byte table read by decodeString; when it is null, decodeString adds the start index to
         * the first value once instead.
         */
        private var decodeTable: ByteArray? = null
        private var decodeKey: Int = 0
        /**
         * decodeState and decodeSeed are each kept in 0..127 by the % 128 on every write.
         */
        private var decodeState: Int = 0
        private var decodeSeed: Int = 0
        /**
         * lastSlot and nextSlot are each kept in 0..127 by the % 128 in invoke and forward.
         */
        private var lastSlot: Int = 0
        private var nextSlot: Int = 0
        private var chars: CharArray? = null

        /**
         * Expects iArr to hold at least four values, read in order as start, count, offset and
         * rotation.
         */
        private fun decryptChars(z: Boolean, iArr: IntArray, s: String?): String {
            var bytes: ByteArray? = null
            if (s != null) {
                val step = decodeSeed + 33
                decodeState = step % 128
                // When s is given, each of its bytes later picks, for the output char at the same
                // index, which of two transforms applies.
                bytes = s.toByteArray(charset(""))
            }
            val holder = UIHolder()
            val start: Int = iArr[0]
            val count: Int = iArr[1]
            val offset: Int = iArr[2]
            val rotation: Int = iArr[3]
            var table: CharArray? = chars
            // When a char table is present, every entry is passed through the one-argument
            // transform to give a new table of the same length.
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = MethodCache.methods
                        var method = cache[436394827]
                        // Resolve the per-character transform once and cache it.
                        if (method == null) {
                            val owner = MethodCache.loadClass(50 - KeyEvent.getModifierMetaStateMask().toByte(),
                                    (TextUtils.getTrimmedLength("") + 15254).toChar(),
                                    KeyEvent.keyCodeFromString("") + 424) as Class<*>
                            val zero: Byte = 0
                            method = owner.getMethod(decodeString(19, zero, zero.toInt()), Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                val step = decodeState + 39
                decodeSeed = step % 128
                table = decoded
            }
            // Copies count chars beginning at start, so start + count must not exceed the table
            // length.
            var result = CharArray(count)
            System.arraycopy(table, start, result, 0, count)
            if (bytes != null) {
                val mixed = CharArray(count)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= count) {
                        result = mixed
                        break
                    }
                    // A byte equal to 1 selects the transform cached under 927710185, and any
                    // other byte selects the one under 2014389375; both take the current char and
                    // the previously produced char.
                    if (bytes[index] == 1.toByte()) {
                        val current = result[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = MethodCache.methods
                            var method = cache[927710185]
                            if (method == null) {
                                val owner = MethodCache.loadClass(TextUtils.indexOf("", "", 0, 0) + 34,
                                        (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                        1194 - (KeyEvent.getMaxKeyCode() shr 16)) as Class<*>
                                val zero: Byte = 0
                                val name = decodeString(18, zero, zero.toInt())
                                method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[927710185] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = value
                    } else {
                        val current = result[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = MethodCache.methods
                            var method = cache[2014389375]
                            if (method == null) {
                                val owner = MethodCache.loadClass(Color.alpha(0) + 69,
                                        ((ViewConfiguration.getEdgeSlop() shr 16) + 32226).toChar(),
                                        934 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
                                val zero: Byte = 0
                                val name = decodeString(zero.toShort(), zero, zero.toInt())
                                method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[2014389375] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = value
                    }
                    // Feeding the char just produced into the next step chains every output char
                    // to the one before it.
                    previous = mixed[holder.index]
                    // Advances the holder's index.
                    try {
                        // The while loop has no other step, so it ends only once this call has
                        // moved holder.index up to count.
                        val args = arrayOf<Any?>(holder, holder)
                        val cache = MethodCache.methods
                        var method = cache[625315228]
                        if (method == null) {
                            method = (MethodCache.loadClass(51 - KeyEvent.normalizeMetaState(0),
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    Gravity.getAbsoluteGravity(0, 0) + 41) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation: for "abcde" with rotation 2, split is 3, "ab" moves to the
            // end and "cde" to the front, giving "cdeab"; rotation must not exceed count.
            if (rotation > 0) {
                val buffer = CharArray(count)
                System.arraycopy(result, 0, buffer, 0, count)
                val split = count - rotation
                System.arraycopy(buffer, 0, result, split, rotation)
                System.arraycopy(buffer, rotation, result, 0, split)
            }
            // Reverses the result when z is set.
            if (z) {
                val step = decodeSeed + 15
                decodeState = step % 128
                val reversed = CharArray(count)
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= count) {
                        break
                    }
                    val check = decodeSeed + 79
                    decodeState = check % 128
                    if (check % 2 != 0) {
                        reversed[index] = result[(count - index) shl 0]
                        continue
                    }
                    // Index 0 takes the last char, so for "abc" this branch yields "cba".
                    reversed[index] = result[count - index - 1]
                    index++
                }
                result = reversed
            }
            // Lowers each char code by the offset: 'd' (100) with offset 3 becomes 'a' (97).
            if (offset > 0) {
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= count) {
                        break
                    }
                    result[index] = (result[index].code - iArr[2]).toChar()
                    index++
                }
            }
            return String(result)
        }

        /**
         * Builds i * 2 + 1 bytes: the first is 122 - s * 3, and each next one adds the next table
         * entry, reading from index 4 - b * 4; values are cut to a byte and read as ISO-8859-1, so
         * each byte becomes exactly one char.
         */
        private fun decodeString(s: Short, b: Byte, i: Int): String {
            var value: Int = 122 - s * 3
            val table = decodeTable
            var tableIndex: Int = 4 - b * 4
            val length: Int = i * 2 + 1
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // With no table, the start index is folded into the first value and advanced once.
            if (table == null) {
                value += tableIndex++
            }
            while (true) {
                bytes[position] = value.toByte()
                // With i equal to 0 the length is 1, so this returns after the first byte and the
                // table is never read.
                if (position == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                position++
                val next = table!![tableIndex]
                tableIndex++
                value += next
            }
        }

        /**
         * Puts every counter and table into a known starting state before any instance decodes.
         */
        init {
            decodeTable = byteArrayOf()
            decodeKey = 224
            decodeState = 0
            decodeSeed = 1
            lastSlot = 0
            nextSlot = 1
            chars = charArrayOf()
        }
    }

    /**
     * Casts the argument to PageModel, so any other type throws ClassCastException; it returns
     * Unit, as a Function1 used for its side effect must.
     */
    override fun invoke(p1: Any?): Any? {
        val step = lastSlot + 125
        nextSlot = step % 128
        forward(p1 as PageModel)
        val unit = Unit
        val nextStep = nextSlot + 17
        lastSlot = nextStep % 128
        return unit
    }

    /**
     * Both branches hand the receiver, cast to TransactionController, and the page model to
     * TransactionController.onPageModel.
     */
    fun forward(pageModel: PageModel) {
        val step = nextSlot + 111
        lastSlot = step % 128
        if (step % 2 != 0) {
            TransactionController.onPageModel(receiver as TransactionController, pageModel)
            try {
                val unused = 36 / 0
            } catch (e: Throwable) {
                throw e
            }
        } else {
            TransactionController.onPageModel(receiver as TransactionController, pageModel)
        }
    }
}
