/*
 * Supplies a ContainerConfig through a zero-argument function singleton: invoke calls
 * createConfig, which builds the config from three strings made by decodeString, a set returned by
 * SetProvider.dispatch, fixed options and the STANDARD mode. decodeString maps characters through
 * the alphabet table and an int key, using helper methods that are found by reflection, named
 * through decodeChunk and cached in MethodLoader.methodCache. The companion init fills the shared
 * tables before it creates INSTANCE, so every field decodeString reads is set before any call. Two
 * pairs of counters, kept in 0..127, are stepped as the methods run, and their parity picks which
 * branch runs.
 */
@file:Suppress(
    "UNUSED_VARIABLE",
    "DEPRECATION",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN",
    "DIVISION_BY_ZERO",
    "UNCHECKED_CAST",
    "KotlinConstantConditions"
)

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Zero-arity Lambda that also implements Function0, so it can be passed wherever a () -> Any is
 * expected; the private constructor leaves the companion's INSTANCE as the one instance.
 */
internal class ContainerFactoryLambda private constructor() : Lambda<Any>(0), Function0<Any> {

    /**
     * Trace from the values the companion init leaves (stateA 28, stateB 1): i is 84, so stateA
     * becomes 84 and branch is 2, and createConfig sets stateA to 32; then i3 is 32 + 57 = 89,
     * odd, so stateB becomes 89 and the config is returned.
     */
    override fun invoke(): Any {
        // The counter is reduced mod 128, and because both counters start non-negative and only
        // ever receive (value + constant) % 128, they stay in 0..127.
        val i = stateB + 83
        stateA = i % 128
        val branch = if (i % 2 != 0) 9 else 2
        val zero = 0
        val container: ContainerConfig
        if (branch != 9) {
            container = createConfig()
        } else {
            container = createConfig()
            val quotient = 63 / 0
        }
        // This reads stateA after createConfig has rewritten it, so the parity tested below
        // depends on the counter step inside createConfig.
        val i3 = stateA + 57
        stateB = i3 % 128
        // Only an odd i3 reaches the return.
        if ((if (i3 % 2 != 0) 1 else zero) == 1) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Produces the three strings in the order the ContainerConfig constructor takes them (s, s1,
     * then s2 last), each decoded from an empty byte source with its own offset.
     */
    fun createConfig(): ContainerConfig {
        // The offset passed to decodeString is computed from a platform call at run time rather
        // than written as a literal.
        val i = 126 - Process.getGidForName("")
        val result = arrayOfNulls<Any?>(1)
        decodeString(null, "", null, i, result)
        val s = (result[0] as String).intern()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // SystemClock.currentThreadTimeMillis is never negative, and for any value of 0 or more
        // the nested comparison yields 1, so i1 is 127.
        val i1 = 128 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
        val result1 = arrayOfNulls<Any?>(1)
        decodeString(null, "", null, i1, result1)
        val s1 = (result1[0] as String).intern()
        val provider = SetProvider
        // The empty argument array and the two int codes select what SetProvider.dispatch returns;
        // the result is cast unchecked to Set<Nothing> for the config.
        val set = SetProvider.dispatch(
            arrayOfNulls<Any>(0), 726754374, -726754361,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val options = ContainerOptions(OptionType.PRIMARY, 0, 284)
        val mode = ContainerMode.STANDARD
        // Color.blue(0) extracts the low eight bits of 0, which are 0, so i2 is 127.
        val i2 = 127 - Color.blue(0)
        val result2 = arrayOfNulls<Any?>(1)
        decodeString(null, "", null, i2, result2)
        val s2 = (result2[0] as String).intern()
        val container = ContainerConfig(s, s1, set, options, mode, s2)
        // Steps the counters once more before returning; both branches below return the same
        // container.
        val i3 = stateB + 31
        stateA = i3 % 128
        if ((if (i3 % 2 != 0) 47 else 25) != 25) {
            val quotient = 99 / 0
            return container
        }
        return container
    }

    companion object {
        /**
         * Source of the byte steps that decodeChunk adds up when it builds a method name longer
         * than one character.
         */
        private var byteTable: ByteArray? = null
        private var byteTableSeed: Int = 0
        /**
         * Together with byteMode, chooses the input decodeString reads: bytes when byteMode is
         * set, otherwise chars when charMode is set, otherwise the int codes.
         */
        private var charMode: Boolean = false
        private var byteMode: Boolean = false
        /**
         * Substitution table that decodeString indexes after shifting each input value by the
         * offset; alphabetKey is the value subtracted from each looked-up char.
         */
        private var alphabet: CharArray? = null
        private var alphabetKey: Int = 0
        /**
         * counterA and counterB belong to decodeString, while stateA and stateB are stepped by
         * invoke, createConfig and this init block.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        private var stateA: Int = 0
        private var stateB: Int = 0

        /**
         * Singleton used as the function value; it is assigned only after the tables and counters
         * are set.
         */
        @JvmField
        val INSTANCE: ContainerFactoryLambda

        /**
         * Order matters: the byte table, the counters and the alphabet state must all be in place
         * before INSTANCE is created and can be invoked.
         */
        init {
            initByteTable()
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            initTables()
            INSTANCE = ContainerFactoryLambda()
            // With stateB at 1 the sum is 28, which is even, so the check below passes and class
            // initialization completes.
            val i = stateB + 27
            stateA = i % 128
            if ((if (i % 2 == 0) 1 else 0) != 1) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes an obfuscated string into result[0] through the alphabet table;
         * the helper methods are resolved reflectively and cached.
         */
        private fun decodeString(
            charSource: String?,
            byteSource: String?,
            codes: IntArray?,
            offset: Int,
            result: Array<Any?>
        ) {
            // A non-null byteSource is turned into its bytes with the named charset; a null one
            // stays null, and bytes is then only usable when byteMode is off.
            var byteData: Any? = byteSource
            if (byteSource != null) {
                byteData = (byteSource as java.lang.String).getBytes("")
                val i1 = counterA + 57
                counterB = i1 % 128
                val parity = i1 % 2
            }
            val bytes = byteData as ByteArray?
            val charData: Any?
            if ((if (charSource != null) 0 else 1) != 0) {
                charData = charSource
            } else {
                charData = charSource!!.toCharArray()
                val i1 = counterA + 35
                counterB = i1 % 128
                val parity = i1 % 2
            }
            val chars = charData as CharArray?
            val state = DecodeState()
            // Each alphabet char is passed through a reflected int-to-char method and the mapped
            // copy replaces table; the alphabet field itself is left unchanged.
            var table = ContainerFactoryLambda.alphabet
            if (table != null) {
                val i1 = counterB + 41
                counterA = i1 % 128
                val parity = i1 % 2
                val length = table.size
                val mapped = CharArray(length)
                var i3 = 0
                while (i3 < length) {
                    val i4 = counterA + 97
                    counterB = i4 % 128
                    if (i4 % 2 == 0) {
                        val c = table[i3]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            // The Method is cached under a fixed int key, so the class load and
                            // name lookup run only on the first miss; both branches share this
                            // slot, so whichever runs first fills it.
                            val cache = MethodLoader.methodCache
                            var method = cache[437526885]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val loaded = MethodLoader.loadClass(
                                    51 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    (15254 - View.MeasureSpec.getSize(0)).toChar(),
                                    424 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeChunk(b.toShort(), b1.toInt(), b1.toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[437526885] = method
                            }
                            // The method is invoked with a null receiver, so it has to be static.
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps a callee's exception in InvocationTargetException;
                            // rethrowing the cause lets callers see the callee's own exception.
                            throw e.cause ?: e
                        }
                        mapped[i3] = charValue
                        i3 /= 1
                        continue
                    }
                    val c = table[i3]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = MethodLoader.methodCache
                        var method = cache[437526885]
                        if (method == null) {
                            val i5 = (Process.myTid() shr 22) + 51
                            val c1 = (View.resolveSizeAndState(0, 0, 0) + 15254).toChar()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = MethodLoader.loadClass(
                                i5, c1,
                                (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 423
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeChunk(b.toShort(), b1.toInt(), b1.toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[437526885] = method
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i3] = charValue
                    i3++
                }
                table = mapped
            }
            // alphabetKey is turned into the subtracted key by another cached reflected int-to-int
            // method, looked up once under its own slot.
            val key = ContainerFactoryLambda.alphabetKey
            val keyValue: Int
            try {
                val args = arrayOf<Any?>(key)
                val cache = MethodLoader.methodCache
                var method = cache[-1505531103]
                if (method == null) {
                    val loaded = MethodLoader.loadClass(
                        (ViewConfiguration.getTapTimeout() shr 16) + 42,
                        ExpandableListView.getPackedPositionType(0L).toChar(),
                        1152 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 3).toByte()
                    val nameOut = arrayOfNulls<Any?>(1)
                    decodeChunk(b.toShort(), b1.toInt(), (b1 - 3).toByte().toShort(), nameOut)
                    method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                keyValue = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // With initTables setting byteMode, this test is false and decoding goes to the byte
            // path further down.
            if ((if (byteMode) 0 else 1) != 0) {
                if (charMode) {
                    state.length = chars!!.size
                    val decoded = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index >= length) {
                            result[0] = String(decoded)
                            return
                        }
                        // After this step length is the last index, so the chars are read back to
                        // front: for length 3, index 0 reads chars[2] and index 1 reads chars[1].
                        length--
                        decoded[index] = (table!![chars[length - index].code - offset].code - keyValue).toChar()
                        // The reflected helper receives the state twice; the loop reaches its exit
                        // only once state.index has reached state.length.
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = MethodLoader.methodCache
                            var method = cache[1644889849]
                            if (method == null) {
                                val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val loaded = MethodLoader.loadClass(
                                    33 - (if (convertQuartSecToDecDegrees > 0.0) 1
                                    else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                                    (60899 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                    1228 - KeyEvent.normalizeMetaState(0)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1 = (b + 1).toByte()
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeChunk(b.toShort(), b1.toInt(), (b1 - 1).toByte().toShort(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[1644889849] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Int-code path, used when neither byteMode nor charMode is set; it requires a
                // non-null codes array.
                var index = 0
                state.length = codes!!.size
                val decoded = CharArray(state.length)
                while (true) {
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    val i2 = counterA + 79
                    counterB = i2 % 128
                    if ((if (i2 % 2 == 0) 55 else 44) != 55) {
                        // Same back-to-front read as the char path, with each int code shifted by
                        // offset before the table lookup, and the index advanced here directly.
                        length--
                        decoded[index] = (table!![codes[length - index] - offset].code - keyValue).toChar()
                        index++
                        continue
                    }
                    decoded[index] = (table!![codes[length * 1 * index] % offset].code ushr keyValue).toChar()
                    index %= 1
                }
                result[0] = String(decoded)
                return
            }
            // Byte path; it requires a non-null byteSource, because bytes is dereferenced with !!.
            state.length = bytes!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            // The result is written only when state.index reaches state.length, so an empty input
            // returns an empty string at once.
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    result[0] = String(decoded)
                    return
                }
                val i1 = counterB + 75
                counterA = i1 % 128
                if (i1 % 2 != 0) {
                    decoded[index] = (table!![bytes[length % 0 * index] % offset].code - keyValue).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = MethodLoader.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val loaded = MethodLoader.loadClass(
                                34 - (if (currentThreadTimeMillis < -1L) -1
                                else if (currentThreadTimeMillis == -1L) 0 else 1),
                                (60900 - View.MeasureSpec.getSize(0)).toChar(),
                                TextUtils.indexOf("", '0') + 1229
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeChunk(b.toShort(), b1.toInt(), (b1 - 1).toByte().toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Reads the bytes in reverse and adds the offset before the lookup: for three
                    // bytes, index 0 uses bytes[2] + offset as the table index, and the looked-up
                    // char minus keyValue is stored.
                    length--
                    decoded[index] = (table!![bytes[length - index] + offset].code - keyValue).toChar()
                    // As in the char path, this helper call on state stands in for the loop's
                    // increment.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = MethodLoader.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val loaded = MethodLoader.loadClass(
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 32,
                                (View.MeasureSpec.getMode(0) + 60900).toChar(),
                                1228 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeChunk(b.toShort(), b1.toInt(), (b1 - 1).toByte().toShort(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        /**
         * Sets both modes, the key and an empty alphabet; with an empty alphabet the mapping loop
         * in decodeString runs zero times.
         */
        internal fun initTables() {
            charMode = true
            byteMode = true
            alphabetKey = 1517327284
            alphabet = charArrayOf()
        }

        /** Builds a short string (used for reflective method names) from byteTable. */
        private fun decodeChunk(size: Short, start: Int, position: Short, result: Array<Any?>) {
            // Builds size * 2 + 1 bytes: the first is start + 103 and each later one adds the next
            // byteTable entry to the running value, beginning at index 4 - position * 3.
            var tableIndex = 4 - position * 3
            val table = byteTable
            var value = start + 103
            // Every call shown passes size 0, so count is 1 and last is 0: the loop stores only
            // start + 103 and returns a one-character name without reading byteTable.
            val count = size * 2 + 1
            val out = ByteArray(count)
            val last = count - 1
            var pos: Int
            // With no table, the first value becomes last + tableIndex instead of start + 103.
            if (table == null) {
                value = last + tableIndex
                tableIndex++
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                // Each running value is truncated to a byte, so sums past 127 wrap into negative
                // bytes before decoding.
                out[pos] = value.toByte()
                if (pos == last) {
                    // each byte maps to the char with the same low eight bits
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                pos++
                val b = table!![tableIndex]
                tableIndex++
                value += b
            }
        }

        /**
         * Must run before any decodeChunk call that needs more than one byte, because decodeChunk
         * reads byteTable with !!.
         */
        internal fun initByteTable() {
            byteTable = byteArrayOf()
            byteTableSeed = 197
        }
    }
}
