/*
 * Wraps a string and gives it value semantics: equality and hashing compare only the stored text,
 * and the tint mode is fixed at DEFAULT. Strings this class outputs itself, toString's result and
 * hasText's log message, come from decrypt. decrypt decodes an encoded string two characters at a
 * time against a character grid and then XORs every character with a mask. The companion's
 * counters slotA to slotD are shared by every instance and advance on most calls. Several getters
 * test the parity of such a counter sum and throw on one branch, so whether a call returns depends
 * on the counters' current values.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds its text and tint mode in immutable fields set once by the constructor; the counters are
 * the only mutable state involved.
 */
internal class EncodedTextValue : ValueBase
{
    private val tintMode: TintMode
    // Returns the stored mode unless slotC + 37 is even. After companion init slotC is 90, so the
    // sum is 127, odd, and the mode is returned.
    fun tintMode(): TintMode
    {
        val step = EncodedTextValue.slotC + 37
        EncodedTextValue.slotD = step % 128
        if (step % 2 == 0)
        {
            throw ArithmeticException("/ by zero")
        }
        return tintMode
    }

    private val text: String
    // Same parity guard as tintMode but with an offset of 91; after init slotC + 91 = 181, odd, so
    // the text is returned.
    val string: String
        get()
        {
            val step = EncodedTextValue.slotC + 91
            EncodedTextValue.slotD = step % 128
            if (step % 2 == 0)
            {
                throw NullPointerException()
            }
            return text
        }

    // Sets the tint mode to DEFAULT for every instance; only the text comes from the caller.
    constructor(str: String) : super()
    {
        tintMode = TintMode.DEFAULT
        text = str
    }

    // Succeeds only for text of exactly 10 characters; any other length, including empty, yields
    // false and emits a log entry.
    fun hasText(): Boolean
    {
        val step = EncodedTextValue.slotC + 59
        EncodedTextValue.slotD = step % 128
        val hasText: Boolean
        if (text.length != 10)
        {
            hasText = false
        } else
        {
            val next = EncodedTextValue.slotD + 1
            EncodedTextValue.slotC = next % 128
            hasText = true
        }
        if (!hasText)
        {
            val next = EncodedTextValue.slotC + 117
            EncodedTextValue.slotD = next % 128
            val message = arrayOfNulls<Any>(1)
            // The key byte and length are computed from runtime values (thread priority, a
            // lastIndexOf call), so the decoded message depends on them; the result comes back
            // through message[0].
            decrypt((72 - ((Process.getThreadPriority(0) + 20) shr 6)).toByte(), "", 82 - TextUtils.lastIndexOf("", '0', 0), message)
            // The logged text is the decoded message with the actual length appended, so a
            // wrong-length value can be identified from the log.
            SdkLog.dispatch(arrayOf<Any?>((message[0] as String).intern() + string.length), 222530559, -222530559, System.currentTimeMillis().toInt())
        }
        return hasText
    }

    // Returns a decoded, interned string rather than the wrapped text, so printing an instance
    // does not reveal its contents.
    override fun toString(): String
    {
        val step = EncodedTextValue.slotC + 83
        EncodedTextValue.slotD = step % 128
        val out = arrayOfNulls<Any>(1)
        // The parity of slotC + 83 picks one of two argument sets for decrypt, each derived from
        // ViewConfiguration and KeyEvent values.
        if (step % 2 != 0)
        {
            decrypt((22 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte(), "", 3 - KeyEvent.normalizeMetaState(0), out)
        } else
        {
            decrypt(((ViewConfiguration.getMaximumFlingVelocity() - 97) * 6).toByte(), "", 5 ushr KeyEvent.normalizeMetaState(1), out)
        }
        val result = (out[0] as String).intern()
        val next = EncodedTextValue.slotC + 57
        EncodedTextValue.slotD = next % 128
        return result
    }

    // Hashes only the text, which matches equalsImpl's comparison of text. When slotD + 65 is odd
    // it throws after computing; with slotD at 1 after init the sum is 66, even, and the hash is
    // returned.
    override fun hashCode(): Int
    {
        val step = EncodedTextValue.slotD + 65
        EncodedTextValue.slotC = step % 128
        val hashCode: Int
        if (step % 2 == 0)
        {
            hashCode = text.hashCode()
        } else
        {
            hashCode = text.hashCode()
            throw ArithmeticException("/ by zero")
        }
        return hashCode
    }

    // Routes through the static dispatcher with this and other packed into an array; the result is
    // cast back to Boolean.
    override fun equals(other: Any?): Boolean = dispatchEquals(arrayOf<Any?>(this, other), -1142662225, 1142662225, System.identityHashCode(this)) as Boolean

    companion object
    {
        // encodedBytes2 is the source that getReference walks; initBytes replaces it with a fresh
        // array.
        private var encodedBytes2: ByteArray = ByteArray(0)
        private var seedValue: Int = 0
        private var slotA: Int = 0
        private var slotB: Int = 0
        private var slotC: Int = 0
        private var slotD: Int = 0
        // charKey, once mapped through the looked-up char method, gives the grid width used by
        // decrypt; charKeys is the grid itself, read row by row.
        private var charKey: Char = '\u0000'
        private var charKeys: CharArray = CharArray(0)

        // initBytes and initChars must run before any decrypt or getReference call, because both
        // read the fields they set.
        init
        {
            initBytes()
            EncodedTextValue.slotA = 0
            EncodedTextValue.slotB = 1
            EncodedTextValue.slotC = 0
            EncodedTextValue.slotD = 1
            initChars()
            // Worked trace: slotD is 1, so step is 90; slotC becomes 90, and 90 is even, so the
            // init block completes without throwing.
            val step = EncodedTextValue.slotD + 89
            EncodedTextValue.slotC = step % 128
            if (step % 2 != 0)
            {
                throw NullPointerException()
            }
        }

        @JvmStatic
        fun dispatchEquals(args: Array<Any?>, keyLow: Int, keyHigh: Int, identity: Int): Any? = equalsImpl(args)

        @JvmStatic
        private fun equalsImpl(args: Array<Any?>): Any?
        {
            val self = args[0] as EncodedTextValue
            val other = args[1]
            val start = EncodedTextValue.slotC
            val step = start + 37
            EncodedTextValue.slotD = step % 128
            if (step % 2 == 0)
            {
                throw ArithmeticException("/ by zero")
            } else if (self === other)
            {
                return true
            }
            if (other is EncodedTextValue)
            {
                if (self.text != other.text)
                {
                    val next = EncodedTextValue.slotC + 109
                    EncodedTextValue.slotD = next % 128
                    return false
                }
                return true
            }
            // only the local copy of the counter advances here
            EncodedTextValue.slotD = (start + 93) % 128
            return false
        }

        @JvmStatic
        private fun decrypt(key: Byte, encoded: String?, length: Int, out: Array<Any?>)
        {
            var chars: CharArray? = null
            // With a null encoded string chars stays null, and any positive length then reaches
            // chars!! and throws NullPointerException.
            if (encoded != null)
            {
                val step = EncodedTextValue.slotB + 125
                EncodedTextValue.slotA = step % 128
                chars = encoded.toCharArray()
            }
            val state = PairCipherState()
            var table: CharArray = EncodedTextValue.charKeys
            try
            {
                // decode every table entry through the looked-up char method
                val decodedTable = CharArray(table.size)
                for (index in table.indices)
                {
                    // Methods are cached in ReflectionCache.methods under an int key, so the class
                    // load and name lookup happen only on a cache miss.
                    val cache = ReflectionCache.methods
                    var method = cache.get(-2089971396)
                    if (method == null)
                    {
                        val cls = ReflectionCache.loadClass(38 - (ViewConfiguration.getTapTimeout() shr 16),
                            (58892 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            2037 - ExpandableListView.getPackedPositionType(0L)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // getReference yields the method name to look up; the third argument
                        // selects which name.
                        getReference(0, 0, 2, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-2089971396, method)
                    }
                    decodedTable[index] = (method as Method).invoke(null, table[index].code) as Char
                }
                table = decodedTable

                // The width is the mapped charKey; it serves as the grid width, so a grid index is
                // row * width + column.
                val width: Char
                run {
                    val cache = ReflectionCache.methods
                    var method = cache.get(-2089971396)
                    if (method == null)
                    {
                        val cls = ReflectionCache.loadClass(38 - TextUtils.getOffsetBefore("", 0),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 58892).toChar(),
                            2037 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        getReference(0, 0, 2, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-2089971396, method)
                    }
                    width = (method as Method).invoke(null, EncodedTextValue.charKey.code) as Char
                }

                val result = CharArray(length)
                val end: Int
                // An odd length leaves one trailing character outside the pairs; it is decoded
                // alone by subtracting key, and the pair loop stops before it.
                if (length % 2 != 0)
                {
                    end = length - 1
                    result[end] = (chars!![end].code - key).toChar()
                } else
                {
                    end = length
                }
                if (end > 1)
                {
                    // decode the text two characters at a time
                    state.index = 0
                    while (true)
                    {
                        val index = state.index
                        if (index >= end)
                        {
                            break
                        }
                        val first = chars!![index]
                        state.first = first
                        val second = chars[index + 1]
                        state.second = second
                        // Two different characters go through the grid rules; two equal characters
                        // are decoded by key arithmetic instead.
                        if (first != second)
                        {
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            val keyCode = width.code
                            val cache = ReflectionCache.methods
                            var method = cache.get(-2029485309)
                            if (method == null)
                            {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionCache.loadClass(49 - globalActionKeyTimeout.compareTo(0L),
                                    (zoomControlsTimeout.compareTo(0L) - 1).toChar(),
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 2729) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                getReference(0, 0, 1, name)
                                method = cls.getMethod(name[0] as String, objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType)
                                cache.put(-2029485309, method)
                            }
                            // The looked-up method receives the shared state and the width,
                            // returns one column, and leaves the row and column fields of both
                            // characters in state for the branches below.
                            val column = (method as Method).invoke(null, state, state, keyCode, state, state, keyCode,
                                state, state, keyCode, state, state, keyCode, state) as Int
                            val secondColumn = state.secondColumn
                            // Both characters share a column: the first index comes from a second
                            // looked-up method, and the second is computed directly as secondRow *
                            // width + secondColumn.
                            if (column == secondColumn)
                            {
                                var rowMethod = cache.get(1124461150)
                                if (rowMethod == null)
                                {
                                    val cls = ReflectionCache.loadClass(53 - (ViewConfiguration.getTouchSlop() shr 8),
                                        View.resolveSize(0, 0).toChar(),
                                        ExpandableListView.getPackedPositionType(0L) + 1053) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    getReference(0, 0, 0, name)
                                    rowMethod = cls.getMethod(name[0] as String, objectType, objectType, intType, intType, objectType,
                                        objectType, intType, intType, objectType, intType, objectType)
                                    cache.put(1124461150, rowMethod)
                                }
                                val firstIndex = (rowMethod as Method).invoke(null, state, state, keyCode, keyCode, state, state,
                                    keyCode, keyCode, state, keyCode, state) as Int
                                val secondIndex = state.secondRow * keyCode + state.secondColumn
                                val position = state.index
                                result[position] = table[firstIndex]
                                result[position + 1] = table[secondIndex]
                            } else
                            {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // Same row: each column moves one step left, wrapping around. With
                                // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, and column 3
                                // becomes 2.
                                if (firstRow == secondRow)
                                {
                                    val firstColumn = (state.firstColumn + keyCode - 1) % keyCode
                                    state.firstColumn = firstColumn
                                    val shiftedColumn = (secondColumn + keyCode - 1) % keyCode
                                    state.secondColumn = shiftedColumn
                                    val position = state.index
                                    result[position] = table[firstRow * keyCode + firstColumn]
                                    result[position + 1] = table[secondRow * keyCode + shiftedColumn]
                                } else
                                {
                                    // Different row and column: each character keeps its row and
                                    // takes the other's column, the corners of the rectangle they
                                    // span.
                                    val secondIndex = secondRow * keyCode + state.firstColumn
                                    val position = state.index
                                    result[position] = table[firstRow * keyCode + secondColumn]
                                    result[position + 1] = table[secondIndex]
                                    val step = EncodedTextValue.slotA + 101
                                    EncodedTextValue.slotB = step % 128
                                }
                            }
                        } else
                        {
                            val step = EncodedTextValue.slotA + 89
                            EncodedTextValue.slotB = step % 128
                            // The parity of slotA + 89 chooses between a shift/modulo decoding and
                            // plain subtraction of key for both characters.
                            if (step % 2 == 0)
                            {
                                result[index] = (first.code shr key.toInt()).toChar()
                                result[index ushr 1] = (second.code % key).toChar()
                            } else
                            {
                                result[index] = (first.code - key).toChar()
                                result[index + 1] = (second.code - key).toChar()
                            }
                        }
                        // Advancing by 2 keeps the loop on pair boundaries; since end is even it
                        // stops exactly at end.
                        state.index += 2
                    }
                }
                // remove the character mask
                for (i in 0 until length)
                {
                    val step = EncodedTextValue.slotA + 109
                    EncodedTextValue.slotB = step % 128
                    // Every decoded character, the lone odd one included, is XORed with the same
                    // 16-bit mask before the string is built.
                    result[i] = (result[i].code xor 0x359a).toChar()
                }
                out[0] = String(result)
            } catch (ex: Throwable)
            {
                val cause = ex.cause
                if (cause != null)
                {
                    throw cause
                }
                throw ex
            }
        }

        @JvmStatic
        private fun getReference(offset: Byte, sizeFactor: Byte, start: Short, out: Array<Any?>)
        {
            var position = 3 - offset * 2
            // Every call here passes sizeFactor 0, so size is 1 and the loop returns after writing
            // one byte, without reading encodedBytes2; start 0, 1 and 2 give bytes 112, 114 and
            // 116.
            val size = 1 - sizeFactor * 4
            var value = start * 2 + 112
            val bytes = EncodedTextValue.encodedBytes2
            val output = ByteArray(size)
            var count = 0
            while (true)
            {
                position++
                val next = count + 1
                output[count] = value.toByte()
                // The size check comes before the array read, so a string of size n reads only n -
                // 1 entries of encodedBytes2.
                if (next == size)
                {
                    out[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                val current = bytes[position]
                count = next
                value += -current
            }
        }

        @JvmStatic
        internal fun initBytes()
        {
            EncodedTextValue.encodedBytes2 = ByteArray(0)
            EncodedTextValue.seedValue = 190
        }

        @JvmStatic
        internal fun initChars()
        {
            EncodedTextValue.charKey = '\u59cf'
            EncodedTextValue.charKeys = CharArray(0)
        }
    }
}
