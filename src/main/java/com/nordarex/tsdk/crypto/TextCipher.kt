/*
 * Wraps a SecretBuffer session so callers can push bytes through it while a bound key is loaded on
 * demand and dropped again after a timeout. bind stores a Binding from PinPadState, loads the data
 * into the session and arms a SessionTimeout. decodeBytes checks whether the session is ready,
 * reloads the key from the stored binding if needed, then processes the input. When the timer
 * expires it calls resetState, and all session access shares one lock. The companion builds
 * strings at run time: decodeString undoes a pairwise substitution over a character square, and
 * decodeName builds the names of the reflective helper methods it calls.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

/** Runs data through a [SecretBuffer], loading the bound key on demand and resetting it when the timer expires. */
class TextCipher(
    session: SecretBuffer,
    state: PinPadState,
    memory: ByteBufferBase,
) {
    /**
     * Single monitor for session, timer and reload steps; decodeBytes, resetState and the session
     * part of bind all hold it, so a timeout reset cannot interleave with a processing call.
     */
    private val lock = Object()
    private val session = session
    private val state = state
    /**
     * Last value returned by state.lookup in bind; null until then and after clearBinding, in
     * which case a reload in decodeBytes throws BindingMissingException.
     */
    private var binding: Binding? = null
    private val memory = memory
    /**
     * Expiry calls resetState through a bound method reference, so the callback takes this
     * instance's lock.
     */
    private var timer = SessionTimeout(TimerFactory, ::resetState)

    /** Processes [input] with the session, first loading the bound key when the session is not ready. */
    @Throws(
        BindingMissingException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    fun decodeBytes(input: ByteArray): ByteArray {
        synchronized(lock) {
            // The dispatch result is cast to Boolean; false means the session is not ready and the
            // key is reloaded first, true skips straight to processing.
            if (!(SecretBuffer.dispatch(arrayOf<Any?>(session), 2097142926, -2097142922, System.identityHashCode(session)) as Boolean)) {
                val b = (24 - View.MeasureSpec.getMode(0)).toByte()
                val length = TextUtils.indexOf("", "", 0, 0) + 31
                val out = arrayOfNulls<Any>(1)
                // decodeString writes its result into out[0]; that string is interned and handed
                // to ByteBufferBase.dispatch before the memory call.
                decodeString(b, "", length, out)
                ByteBufferBase.dispatch(
                    arrayOf<Any?>((out[0] as String).intern()),
                    -2022608847,
                    2022608852,
                    System.currentTimeMillis().toInt(),
                )
                // resetState makes the same memory call with 26 in place of 25, so the reload and
                // reset paths differ only in that argument here.
                ByteBufferBase.dispatch(arrayOf<Any?>(memory, 25, null, null, 6), -464542728, 464542735, 25)
                // The stored binding is encoded by state and loaded with the same selector bind
                // uses for raw data, then the timer restarts so the reloaded key gets a full
                // timeout; with no binding the elvis throws and the session stays not ready.
                binding?.let { current ->
                    val label = state.encode(current)
                    SecretBuffer.dispatch(arrayOf<Any?>(session, label), -1959677757, 1959677758, System.identityHashCode(session))
                    timer.start()
                } ?: throw BindingMissingException()
            }
            // Runs inside the lock, so the timer cannot reset the session between the readiness
            // check and this call.
            return SecretBuffer.dispatch(arrayOf<Any?>(session, input), -765588093, 765588093, System.currentTimeMillis().toInt()) as ByteArray
        }
    }

    /**
     * Timer callback and first step of clearBinding; under the lock it makes the same string and
     * memory calls as the reload path, then a session dispatch that takes only the session.
     */
    private fun resetState() {
        synchronized(lock) {
            val b = (30 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte()
            val length = SystemClock.elapsedRealtime().compareTo(0L) + 10
            val out = arrayOfNulls<Any>(1)
            decodeString(b, "", length, out)
            ByteBufferBase.dispatch(
                arrayOf<Any?>((out[0] as String).intern()),
                -2022608847,
                2022608852,
                System.currentTimeMillis().toInt(),
            )
            ByteBufferBase.dispatch(arrayOf<Any?>(memory, 26, null, null, 6), -464542728, 464542735, 26)
            SecretBuffer.dispatch(arrayOf<Any?>(session), 1310661840, -1310661837, System.identityHashCode(session))
        }
    }

    /**
     * Resets the session before dropping the binding, so the next decodeBytes finds the session
     * not ready and throws BindingMissingException rather than reloading.
     */
    fun clearBinding() {
        resetState()
        binding = null
    }

    /** Parses and stores the binding, loads [data] into the session and restarts the timer. */
    fun bind(data: ByteArray): Binding? {
        // The lookup result is stored even when null; decodeBytes later encodes this stored value
        // on reload.
        val label = state.lookup(data)
        binding = label
        synchronized(lock) {
            // Loads the raw data, whereas the reload in decodeBytes loads state.encode(binding).
            SecretBuffer.dispatch(arrayOf<Any?>(session, data), -1959677757, 1959677758, System.identityHashCode(session))
            val timer = this.timer
            // Both timer calls run under the lock, startTimer before start; the reload path in
            // decodeBytes calls only start.
            timer.startTimer()
            timer.start()
        }
        return label
    }

    /** Two values parsed from binding data. */
    class Binding(first: String, second: String) {
        private val first = first
        private val second = second

        fun getFirst() = first

        fun getSecond() = second
    }

    companion object {
        /**
         * nameTable supplies the running increments in decodeName, nameSeed sets its starting
         * values, squareWidth is mapped to the square's side length, and squareTable holds the
         * square's cells before mapping.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private val nameSeed = 2
        private val squareWidth = '\u59cc'
        private val squareTable: CharArray? = charArrayOf()

        /** Runs [block], rethrowing the cause of a failed reflective call when there is one. */
        private inline fun <T> reflective(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /** Decodes [data] into a string of [length] chars and stores it in out[0]. */
        private fun decodeString(offset: Byte, data: String, length: Int, out: Array<Any?>) {
            // Positions up to length - 1 are read from chars, so data needs at least length chars.
            val chars = data.toCharArray()
            // Carries the index, the current pair and their rows and columns between the
            // reflective helpers, which receive it as arguments, and the code below.
            val state = PairCipherState()
            var table = squareTable
            // Each cell goes through the same reflective Int-to-Char method and the mapped copy
            // replaces table; squareTable itself is left unchanged.
            if (table != null) {
                val source: CharArray = table
                val mapped = CharArray(source.size)
                for (index in source.indices) {
                    val mappedChar: Char = reflective {
                        val args = arrayOf<Any?>(source[index].code)
                        val cache = RuntimeLoader.methodCache
                        // The method is cached under a fixed key, so class loading and name
                        // building run only on first use; the width lookup below uses the same key
                        // and reuses this method.
                        var method: Any? = cache[-2089971396]
                        if (method == null) {
                            val loaded = RuntimeLoader.loadClass(
                                TextUtils.indexOf("", '0', 0) + 39,
                                (58891 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2037,
                            ) as Class<*>
                            val first = (nameSeed - 2).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second, (second + 1).toByte().toInt(), name)
                            // Looked up with one primitive int parameter and invoked with a null
                            // receiver, so it must be static.
                            method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-2089971396] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            // Side length of the square; every cell is addressed as row * width + column.
            val width: Char = reflective {
                val args = arrayOf<Any?>(squareWidth.code)
                val cache = RuntimeLoader.methodCache
                var method: Any? = cache[-2089971396]
                if (method == null) {
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val loaded = RuntimeLoader.loadClass(
                        39 - currentThreadTimeMillis.compareTo(-1L),
                        (TextUtils.lastIndexOf("", '0') + 58893).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 2038,
                    ) as Class<*>
                    val first = (nameSeed - 2).toByte()
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first.toInt(), second, (second + 1).toByte().toInt(), name)
                    method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-2089971396] = method
                }
                (method as Method).invoke(null, *args) as Char
            }
            val result = CharArray(length)
            val pairEnd: Int
            // An odd final char has no partner, so it is shifted back by offset alone and kept out
            // of the pair loop; length 5 gives pairEnd 4, pairs (0,1) and (2,3), and char 4 alone.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = chars[pairEnd] - offset.toInt()
            } else {
                pairEnd = length
            }
            if (pairEnd > 1) {
                var index = 0
                while (true) {
                    // The index passes through state because the helpers receive state; the loop
                    // advances from state.index, not from the local.
                    state.index = index
                    val position = state.index
                    if (position >= pairEnd) {
                        break
                    }
                    val first = chars[position]
                    state.first = first
                    val second = chars[position + 1]
                    state.second = second
                    // Equal chars in a pair skip the square and are shifted by offset like the odd
                    // tail.
                    if (first != second) {
                        // The rows and columns read below are taken from state after this call;
                        // its Int result, compared with state.secondColumn, picks the branch.
                        val lookup: Int = reflective {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state,
                            )
                            val cache = RuntimeLoader.methodCache
                            var method: Any? = cache[-2029485309]
                            if (method == null) {
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val loaded = RuntimeLoader.loadClass(
                                    packedPositionForGroup.compareTo(0L) + 48,
                                    (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                    View.MeasureSpec.getSize(0) + 2728,
                                ) as Class<*>
                                val nameFirst = (nameSeed - 1).toByte()
                                val nameSecond = (-nameFirst).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameFirst.toInt(), nameSecond, (nameSecond + 1).toByte().toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = loaded.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java,
                                )
                                cache[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        }
                        val secondColumn = state.secondColumn
                        if (lookup != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one left with wraparound; with width 5,
                            // column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2, and
                            // adding width - 1 keeps the value non-negative.
                            if (firstRow == secondRow) {
                                val firstColumn = (state.firstColumn + width.code - 1) % width.code
                                state.firstColumn = firstColumn
                                val shiftedColumn = (secondColumn + width.code - 1) % width.code
                                state.secondColumn = shiftedColumn
                                val current = state.index
                                result[current] = table!![firstRow * width.code + firstColumn]
                                result[current + 1] = table[secondRow * width.code + shiftedColumn]
                            } else {
                                // Different rows: each char takes the other's column within its
                                // own row, the corners of the rectangle they span.
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val current = state.index
                                result[current] = table!![firstRow * width.code + secondColumn]
                                result[current + 1] = table[secondIndex]
                            }
                        } else {
                            // Same column: the first cell index comes from a further reflective
                            // helper, the second from state.secondRow and state.secondColumn as
                            // read after it.
                            val firstIndex: Int = reflective {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state,
                                )
                                val cache = RuntimeLoader.methodCache
                                var method: Any? = cache[1124461150]
                                if (method == null) {
                                    val classSize = (ViewConfiguration.getTapTimeout() shr 16) + 53
                                    val classKey = TextUtils.indexOf("", "").toChar()
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val loaded = RuntimeLoader.loadClass(
                                        classSize,
                                        classKey,
                                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1053,
                                    ) as Class<*>
                                    val nameFirst = nameSeed.toByte()
                                    val nameSecond = (nameFirst - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(nameFirst.toInt(), nameSecond, (nameSecond + 1).toByte().toInt(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = loaded.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType, Any::class.java,
                                    )
                                    cache[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val current = state.index
                            result[current] = table!![firstIndex]
                            result[current + 1] = table[secondIndex]
                        }
                    } else {
                        result[position] = first - offset.toInt()
                        result[position + 1] = second - offset.toInt()
                    }
                    // Reading state.index carries over any change the helpers made to it.
                    index = state.index + 2
                }
            }
            var index = 0
            while (index < length) {
                // Applied last to every char, including the odd tail and equal pairs, so the pair
                // step works on masked values.
                result[index] = (result[index].code xor 0x359a).toChar()
                index++
            }
            out[0] = String(result)
        }

        /** Builds a method name from [nameTable] and stores it in out[0]. */
        private fun decodeName(seed: Int, start: Byte, size: Int, out: Array<Any?>) {
            var index = start + 4
            val length = 1 - size * 2
            var value = 116 - seed * 2
            val source = nameTable
            val bytes = ByteArray(length)
            var position = 0
            if (source == null) {
                value += length
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == length) {
                    // Masking with 0xff maps each byte to a char from 0 to 255, so negative bytes
                    // become high chars rather than negative codes.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value = source!![index] + value
                position = next
            }
        }
    }
}
