/*
 * Holds a PIN pad configuration made of two byte ids and six strings, one of them nullable, and
 * checks the strings once when the object is built. Equality and hashing use all eight fields. Six
 * getters read their field directly. getDrag and getKeyId go through the companion's dispatch,
 * which turns its two constants into a selector and reads one of those two fields. toString takes
 * none of the fields: its text comes from decode, which maps codes through a character table using
 * static helpers that are found by reflection, named by decodeName and cached in
 * ClassResolver.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class PinPadConfiguration(
    private val flagId: Byte,
    private val keyId: Byte,
    private val tintBlendMode: String,
    private val label: String,
    private val divider: String,
    private val navClick: String,
    private val drag: String?,
    private val longClick: String
) {

    init {
        // tintBlendMode and label go to TextChecks.check, and drag, the only nullable field, goes
        // to checkOptional. The other three strings go to FieldChecks.dispatch with a constant
        // pair and the current time cut to Int.
        TextChecks.check(tintBlendMode)
        TextChecks.check(label)
        FieldChecks.dispatch(arrayOf<Any?>(divider), -1256794579, 1256794580, System.currentTimeMillis().toInt())
        FieldChecks.dispatch(arrayOf<Any?>(navClick), -1964544659, 1964544678, System.currentTimeMillis().toInt())
        TextChecks.checkOptional(drag)
        FieldChecks.dispatch(arrayOf<Any?>(longClick), -1135918160, 1135918186, System.currentTimeMillis().toInt())
    }

    fun getFlagId(): Byte {
        return flagId
    }

    fun getTintBlendMode(): String {
        return tintBlendMode
    }

    fun getLabel(): String {
        return label
    }

    fun getDivider(): String {
        return divider
    }

    fun getNavClick(): String {
        return navClick
    }

    fun getLongClick(): String {
        return longClick
    }

    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        // The fields play no part in the output. The trimmed length of an empty string is 0, so
        // shift is 127.
        decode(null, "", null, 127 - TextUtils.getTrimmedLength(""), out)
        // Interning lets equal results share one String instance.
        return (out[0] as String).intern()
    }

    /**
     * Compares keyId and drag directly rather than through their getters, so no dispatch runs
     * during equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PinPadConfiguration) {
            return false
        }
        if (flagId != other.flagId) {
            return false
        }
        if (keyId != other.keyId) {
            return false
        }
        if (tintBlendMode != other.tintBlendMode) {
            return false
        }
        if (label != other.label) {
            return false
        }
        if (divider != other.divider) {
            return false
        }
        if (navClick != other.navClick) {
            return false
        }
        if (drag != other.drag) {
            return false
        }
        if (longClick != other.longClick) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val base = (((((flagId.hashCode() * 31 + keyId.hashCode()) * 31
                + tintBlendMode.hashCode()) * 31 + label.hashCode()) * 31
                + divider.hashCode()) * 31 + navClick.hashCode()) * 31
        // A null drag adds 0, so it hashes the same as a drag whose hashCode is 0.
        return (base + (drag?.hashCode() ?: 0)) * 31 + longClick.hashCode()
    }

    fun getDrag(): String? {
        // The constants sum to 0, so dispatch goes to readDrag.
        return dispatch(arrayOf<Any?>(this), 415503222, -415503222, System.identityHashCode(this)) as String?
    }

    fun getKeyId(): Byte {
        // The constants sum to 1, the only selector that picks readKeyId.
        return dispatch(arrayOf<Any?>(this), 1670734478, -1670734477, System.identityHashCode(this)) as Byte
    }

    companion object {

        /**
         * decodeName reads this array. It is set by initTables.
         */
        private var encodedBytes: ByteArray? = null

        /**
         * decodeName uses only the low three bits, and 249 and 7 gives 1.
         */
        private var seed = 0

        /**
         * Initializers and init blocks run in textual order. This block sits below encodedBytes
         * and seed, so initTables overwrites their defaults; placed above them, its values would
         * be reset to null and 0.
         */
        init {
            initTables()
        }

        /**
         * decode tests decodeBytes before decodeChars, and each branch returns when it finishes.
         */
        private var decodeChars = true

        private var decodeBytes = true

        /**
         * Passed to the reflected key method. The Int it returns is subtracted from every mapped
         * char.
         */
        private var offset = 1517327222

        /**
         * When non-null, each entry is remapped before use; an empty array gives an empty table.
         */
        private var table: CharArray? = charArrayOf()

        // Picks one of the two accessors from the mixed keys.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            val notSecond = second.inv()
            val mixed = (notSecond or salt).inv()
            // Each term is a fixed bitwise function of the inputs, so the sum works bit by bit.
            // Checking all eight bit patterns gives first plus second per bit, so selector equals
            // first + second with Int wraparound, and salt drops out. Example: 1670734478 +
            // -1670734477 = 1.
            val selector = first * -244 + second * 246 +
                    ((salt.inv() or notSecond).inv() or (notSecond or first).inv()) * -245 +
                    mixed * -245 + (first or mixed) * 245
            // Any selector other than exactly 1 reads drag.
            return if (selector != 1) readDrag(args) else readKeyId(args)
        }

        private fun readKeyId(args: Array<Any?>): Any {
            // args[0] must be a PinPadConfiguration or the cast throws ClassCastException. The
            // field is read directly, so the getters are not re-entered.
            val configuration = args[0] as PinPadConfiguration
            return configuration.keyId
        }

        private fun readDrag(args: Array<Any?>): Any? {
            val configuration = args[0] as PinPadConfiguration
            return configuration.drag
        }

        // Maps the input through the character table; the table, key and loop step
        // come from reflectively resolved helpers.
        private fun decode(text: String?, encoded: String?, codes: IntArray?, shift: Int, out: Array<Any?>) {
            // Either input may be null. Only the branch that uses it asserts non-null with !!.
            val bytes = encoded?.toByteArray(charset(""))
            val chars = text?.toCharArray()
            // The byte and char loops end only when state.index reaches state.length, and inside
            // the loop only the reflected step call receives state.
            val state = DecodeState()
            var alphabet = table
            if (alphabet != null) {
                val length = alphabet.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    mapped[index] = try {
                        val args = arrayOf<Any?>(alphabet[index].code)
                        // The one-Int static method is resolved once and stored under a fixed key,
                        // so later calls skip class and name resolution.
                        val cache = ClassResolver.methodCache
                        var method = cache[437526885]
                        if (method == null) {
                            val classId = KeyEvent.keyCodeFromString("") + 51
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = ClassResolver.resolveClass(
                                classId,
                                (15255 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                                423 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>
                            val nameStart: Byte = 0
                            val namePos: Byte = nameStart
                            val name = arrayOfNulls<Any>(1)
                            // Called with start 0, position 0 and count 0.
                            decodeName(nameStart.toInt(), namePos.toInt(), namePos.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            cache[437526885] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective invoke wraps a helper's exception in
                        // InvocationTargetException; rethrowing its cause surfaces the original
                        // exception.
                        throw e.cause ?: e
                    }
                }
                alphabet = mapped
            }

            // The key comes from another one-Int static method applied to offset and is cached the
            // same way.
            val key = try {
                val args = arrayOf<Any?>(offset)
                val cache = ClassResolver.methodCache
                var method = cache[-1505531103]
                if (method == null) {
                    val classId = View.resolveSize(0, 0) + 42
                    val marker = Color.alpha(0).toChar()
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ClassResolver.resolveClass(
                        classId,
                        marker,
                        1151 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                    ) as Class<*>
                    val nameStart: Byte = 3
                    // Start 3 and position 0, so decodeName again builds a one-byte name.
                    val namePos = (nameStart - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameStart.toInt(), namePos.toInt(), namePos.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.java)
                    cache[-1505531103] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (decodeBytes) {
                // The output is filled back to front: with three bytes, index 0 reads bytes[2].
                // Bytes are signed, so shift lifts them to a table index; -5 plus 127 gives 122.
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    // The decrement is local and only makes length - index the mirrored position.
                    length--
                    result[index] = (alphabet!![bytes[length - index] + shift].code - key).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ClassResolver.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val owner = ClassResolver.resolveClass(
                                TextUtils.indexOf("", "", 0, 0) + 33,
                                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 60900).toChar(),
                                1276 - AndroidCharacter.getMirror('0').code
                            ) as Class<*>
                            // With seed 249 this gives start 1 and position 0.
                            val nameStart = (seed and 7).toByte()
                            val namePos = (nameStart - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameStart.toInt(), namePos.toInt(), namePos.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (decodeChars) {
                state.length = chars!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (alphabet!![chars[length - index].code - shift].code - key).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ClassResolver.methodCache
                        // This is the same cache key as in the byte branch, so whichever branch
                        // resolves the step method first, the other reuses it.
                        var method = cache[1644889849]
                        if (method == null) {
                            val owner = ClassResolver.resolveClass(
                                TextUtils.getOffsetBefore("", 0) + 33,
                                (60948 - AndroidCharacter.getMirror('0').code).toChar(),
                                1228 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            ) as Class<*>
                            val nameStart = (seed and 7).toByte()
                            val namePos = (nameStart - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameStart.toInt(), namePos.toInt(), namePos.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Unlike the other branches, this loop advances state.index itself and makes no
            // reflective call per character.
            state.length = codes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                var index = state.index
                var length = state.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = (alphabet!![codes[length - index] - shift].code - key).toChar()
                index++
                state.index = index
            }
            out[0] = String(result)
        }

        // Builds a member name from the encoded byte deltas.
        private fun decodeName(start: Int, position: Int, count: Short, out: Array<Any?>) {
            // The first output byte is start plus 103. Each later byte subtracts the next source
            // byte from the running value, so a negative source byte raises it.
            var value = start + 103
            val source = encodedBytes
            // With count 0 the size is 1, so the loop writes one byte and returns before it reads
            // encodedBytes.
            val size = 1 - count * 4
            var cursor = 3 - position * 2
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // With no source, start is ignored and the value becomes cursor minus last.
            if (source == null) {
                value = cursor + -last
            }
            while (true) {
                // The cursor moves before each read, so the first source byte read is at 4 - 2 *
                // position.
                cursor++
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO-8859-1 maps every byte to exactly one char.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val current = source!![cursor]
                index = next
                value += -current
            }
        }

        private fun initTables() {
            // Runs from the companion's init block, before any decode or decodeName call.
            encodedBytes = byteArrayOf()
            seed = 249
        }
    }
}
