/*
 * Builds a java.security.Provider singleton whose name and info strings are decoded once, while
 * the companion initialises, by a pairwise grid decoder. The companion's init block sets the key
 * array, counters and character table before it constructs INSTANCE, because the constructor's
 * arguments call the decoder, which reads them. Reflective helpers are resolved at run time
 * through ReflectionCache, and each Method is cached under a fixed integer key after its first
 * lookup. The entries, keys, size and values overrides delegate to the superclass through private
 * helpers, and they step two shared counters, branchCounter and branchState, whose parity picks
 * the branch each call takes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.security.Provider

/**
 * The constructor is private, so INSTANCE is the only instance; the version is fixed at 1.0, and
 * name and info come from the companion decoders, which run before the superclass constructor
 * receives them.
 */
internal class ConfigProvider private constructor() : Provider(providerName(), 1.0, providerInfo()) {

    /**
     * Called only from the entries getter, which has just set branchCounter. For example, if
     * branchState is 53, entries sets branchCounter to 122, so next is 217, which is odd;
     * super.entries is returned and branchState becomes 89.
     */
    private fun superEntries(): MutableSet<MutableMap.MutableEntry<Any, Any>> {
        val next = branchCounter + 95
        branchState = next % 128
        if (next % 2 != 0) {
            return super.entries
        }
        super.entries
        throw NullPointerException()
    }

    private fun superKeys(): MutableSet<Any> {
        val next = branchState + 53
        branchCounter = next % 128
        // The super set is read before the parity check, so it is fetched even on the odd path,
        // which then throws NullPointerException.
        val set = super.keys
        val check = branchState + 79
        branchCounter = check % 128
        if (check % 2 == 0) {
            return set
        }
        throw NullPointerException()
    }

    private fun superSize(): Int {
        val next = branchState + 3
        branchCounter = next % 128
        if (next % 2 == 0) {
            return super.size
        }
        super.size
        throw NullPointerException()
    }

    private fun superValues(): MutableCollection<Any> {
        // Plain delegate with no counter step; the values getter reaches it only through
        // invokeValues and valuesOf.
        return super.values
    }

    // Unused route to the values through the static dispatcher.
    private fun valuesViaDispatch(): MutableCollection<Any> {
        @Suppress("UNCHECKED_CAST")
        return invokeValues(arrayOf(this), 32758158, -32758158, System.identityHashCode(this)) as MutableCollection<Any>
    }

    override val entries: MutableSet<MutableMap.MutableEntry<Any, Any>>
        get() {
            // Even branchState + 69 returns the helper's set, while odd fetches it and then throws
            // ArithmeticException; with branchState 53 the sum is 122, even.
            val next = branchState + 69
            branchCounter = next % 128
            val set: MutableSet<MutableMap.MutableEntry<Any, Any>>
            if (next % 2 != 0) {
                set = superEntries()
                throw ArithmeticException("/ by zero")
            } else {
                set = superEntries()
            }
            return set
        }

    override val keys: MutableSet<Any>
        get() {
            val next = branchState + 71
            branchCounter = next % 128
            // superKeys both reads branchState and writes branchCounter, so the step after it
            // works from the counter superKeys left behind.
            val set = superKeys()
            val after = branchCounter + 101
            branchState = after % 128
            return set
        }

    override val size: Int
        get() {
            // An odd branchCounter + 55 returns superSize(); for example, branchCounter 0 gives
            // 55, odd, and the superclass size is returned.
            val next = branchCounter + 55
            branchState = next % 128
            val result: Int
            if (next % 2 != 0) {
                result = superSize()
            } else {
                result = superSize()
                throw ArithmeticException("/ by zero")
            }
            val after = branchState + 97
            branchCounter = after % 128
            return result
        }

    override val values: MutableCollection<Any>
        get() {
            // Goes through the static invokeValues with this as the only argument; the selector,
            // offset and identity hash passed there do not affect the result.
            val next = branchState + 61
            branchCounter = next % 128
            @Suppress("UNCHECKED_CAST")
            val collection = invokeValues(
                arrayOf(this), 32758158, -32758158,
                System.identityHashCode(this)
            ) as MutableCollection<Any>
            val after = branchState + 85
            branchCounter = after % 128
            return collection
        }

    companion object {
        /**
         * Byte source for decodeName, set by initDecodeKey; from index position onward its bytes
         * are subtracted in turn from the running value.
         */
        private var decodeKey: ByteArray? = null
        /**
         * Passed through the reflective character mapper in decodeString to get side, the grid
         * width used in every row * side + column index.
         */
        private var tableChar = '\u0000'
        /**
         * Character grid that decodeString reads row-major after passing each char through the
         * reflective mapper into a fresh array, which leaves this array unchanged.
         */
        private var table: CharArray? = null

        // Counters steering the control flow of the decoder and of the overrides.
        private var decodeCounter = 0
        private var decodeState = 0
        private var branchCounter = 0
        private var branchState = 0

        @JvmField
        val INSTANCE: ConfigProvider

        init {
            initDecodeKey()
            decodeCounter = 0
            decodeState = 1
            branchCounter = 0
            branchState = 1
            initTable()
            INSTANCE = ConfigProvider()
            // If the constructor leaves branchCounter at 0, next is 53, which is odd, so nothing
            // is thrown and branchState becomes 53.
            val next = branchCounter + 53
            branchState = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        @JvmStatic
        fun invokeValues(args: Array<Any?>, selector: Int, offset: Int, identityHash: Int): Any? {
            return valuesOf(args)
        }

        private fun valuesOf(args: Array<Any?>): Any? {
            // args[0] must be a ConfigProvider, or the cast throws ClassCastException.
            val provider = args[0] as ConfigProvider
            val next = branchState + 43
            branchCounter = next % 128
            if (next % 2 == 0) {
                return provider.superValues()
            }
            provider.superValues()
            throw NullPointerException()
        }

        private fun providerName(): String {
            val key = (TextUtils.indexOf("", '0') + 82).toByte()
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            // The sign of the packed position maps to -1, 0 or 1, so length is 8, 9 or 10.
            val length = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 9
            val out = arrayOfNulls<Any>(1)
            decodeString(key, "", length, out)
            // Interned so that equal decoded strings share one String instance.
            return (out[0] as String).intern()
        }

        private fun providerInfo(): String {
            // Shifting right by 16 drops the low 16 bits of the delay, so any delay below 65536
            // yields key 60.
            val key = ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 60).toByte()
            val length = KeyEvent.normalizeMetaState(0) + 26
            val out = arrayOfNulls<Any>(1)
            decodeString(key, "", length, out)
            return (out[0] as String).intern()
        }

        // Pairwise table cipher over the character table, finished with a fixed XOR mask.
        private fun decodeString(key: Byte, data: String?, length: Int, out: Array<Any?>) {
            // With decodeCounter 0 from init, entry is 53, which is odd, so decoding goes on and
            // decodeState becomes 53.
            val entry = decodeCounter + 53
            decodeState = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            // A null data leaves input null; input is dereferenced only for an odd tail or when
            // there is at least one pair.
            val input = data?.toCharArray()
            val state = PairCipherState()
            var alphabet = table
            if (alphabet != null) {
                val size = alphabet.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = alphabet[i]
                    val mappedChar: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        // Resolved once under this fixed key and then cached; the tableChar
                        // mapping below reuses the same Method.
                        var method = cache[-2089971396]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Color.blue(0) + 38,
                                (58892 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                TextUtils.indexOf("", "", 0, 0) + 2037
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), zero, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-2089971396] = method
                        }
                        // The null receiver means the resolved method must be static; the cast
                        // unboxes its Char result.
                        mappedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception in InvocationTargetException,
                        // and rethrowing the cause surfaces the callee's own exception.
                        throw e.cause ?: e
                    }
                    mapped[i] = mappedChar
                }
                alphabet = mapped
            }
            val keyChar = tableChar
            val side: Char
            try {
                val args = arrayOf<Any?>(keyChar.code)
                val cache = ReflectionCache.methods
                var method = cache[-2089971396]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = ReflectionCache.loadClass(
                        39 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (KeyEvent.normalizeMetaState(0) + 58892).toChar(),
                        ExpandableListView.getPackedPositionGroup(0L) + 2037
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toShort(), zero, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-2089971396] = method
                }
                // side is the grid width: each alphabet lookup below indexes row * side + column.
                side = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val end: Int
            // An odd length leaves one unpaired last char, which is only shifted down by key; for
            // example, length 9 pairs indices 0 to 7 and handles index 8 alone.
            if (length % 2 != 0) {
                end = length - 1
                result[end] = (input!![end].code - key).toChar()
            } else {
                end = length
            }
            if (end > 1) {
                val loopEntry = decodeCounter + 87
                decodeState = loopEntry % 128
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= end) {
                        break
                    }
                    val first = input!![index]
                    state.first = first
                    val second = input[index + 1]
                    state.second = second
                    // A pair of equal chars skips the grid, and both chars are only shifted down
                    // by key.
                    if (first == second) {
                        result[index] = (first.code - key).toChar()
                        result[index + 1] = (second.code - key).toChar()
                    } else {
                        val cache = ReflectionCache.methods
                        val column: Int
                        try {
                            // The same state object fills several slots; the branches below then
                            // read its row and column fields after this call.
                            val args = arrayOf<Any?>(
                                state, state, side.code, state, state, side.code, state,
                                state, side.code, state, state, side.code, state
                            )
                            var method = cache[-2029485309]
                            if (method == null) {
                                val classId = 47 - TextUtils.lastIndexOf("", '0', 0, 0)
                                val cpuTime = Process.getElapsedCpuTime()
                                val type = ReflectionCache.loadClass(
                                    classId,
                                    (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
                                    View.resolveSize(0, 0) + 2728
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toShort(), (zero + 1).toByte(), name)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    name[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache[-2029485309] = method
                            }
                            column = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // When column matches secondColumn, the first char comes from a second
                        // reflective lookup and the second from alphabet at secondRow and
                        // secondColumn.
                        if (column == secondColumn) {
                            val target: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, side.code, side.code, state, state,
                                    side.code, side.code, state, side.code, state
                                )
                                var method = cache[1124461150]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 53,
                                        Color.alpha(0).toChar(),
                                        1053 - KeyEvent.getDeadChar(0, 0)
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(zero, zero.toShort(), (zero + 2).toByte(), name)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        name[0] as String,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[1124461150] = method
                                }
                                target = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * side.code + state.secondColumn
                            val position = state.index
                            result[position] = alphabet!![target]
                            result[position + 1] = alphabet[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // This is the only write to decodeCounter outside init, so it sets
                                // the entry parity of the next decodeString call.
                                val shift = decodeState + 59
                                decodeCounter = shift % 128
                                // Both columns move one step left with wraparound; adding side
                                // before the modulo keeps the result non-negative, so side 5 and
                                // column 0 give (0 + 5 - 1) % 5 = 4.
                                val firstColumn = (state.firstColumn + side.code - 1) % side.code
                                state.firstColumn = firstColumn
                                val shiftedColumn = (secondColumn + side.code - 1) % side.code
                                state.secondColumn = shiftedColumn
                                val position = state.index
                                result[position] = alphabet!![firstRow * side.code + firstColumn]
                                result[position + 1] = alphabet[secondRow * side.code + shiftedColumn]
                            } else {
                                // When row and column both differ, the chars swap columns: the
                                // first keeps its row and takes secondColumn, and the second keeps
                                // its row and takes firstColumn.
                                val secondIndex = secondRow * side.code + state.firstColumn
                                val position = state.index
                                result[position] = alphabet!![firstRow * side.code + secondColumn]
                                result[position + 1] = alphabet[secondIndex]
                            }
                        }
                    }
                    // Advances by one pair; end is even, so index stops exactly on it.
                    state.index += 2
                }
            }
            for (i in 0 until length) {
                // The mask applies to every output char, including those from equal pairs and the
                // odd tail.
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        internal fun initTable() {
            tableChar = '\u59cc'
            table = charArrayOf()
        }

        /**
         * Builds count * 3 + 1 bytes: the first is value, and each later byte is the previous one
         * minus the next decodeKey byte from position onward. Every call here passes count 0, so
         * the array holds one byte, the loop returns on its first pass and decodeKey is never
         * indexed; shift alone varies the result, lowering value by 2 per step.
         */
        private fun decodeName(count: Byte, offset: Short, shift: Byte, out: Array<Any?>) {
            val source = decodeKey
            var value = 116 - shift * 2
            val size = count * 3 + 1
            var position = 4 - offset * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            // With a null key the start value is lowered by position, and position moves one place
            // further on.
            if (source == null) {
                var next = position
                next++
                index = 0
                value = -position + value
                position = next
            } else {
                index = 0
            }
            while (true) {
                // toByte keeps only the low 8 bits of value.
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                index++
                val step = source!![position]
                position++
                value = -step + value
            }
        }

        internal fun initDecodeKey() {
            decodeKey = byteArrayOf()
        }
    }
}
