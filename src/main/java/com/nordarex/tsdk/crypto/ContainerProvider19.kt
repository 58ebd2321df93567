/*
 * Supplies a ScrollContainer built from three strings decoded at run time, a string set from
 * SetSource, a Dependencies object and the STANDARD container type. The object is itself a
 * function with no arguments, so invoke hands off to getContainer, which calls decrypt once per
 * string. decrypt passes each input character through two helper methods found by reflection and
 * cached in ReflectionCache.methodCache, masks each result with seed, and then builds the text.
 * decodeMethodName builds the helper method names from nameBytes and nameSeed, so init must set
 * those fields and seed before any decrypt call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Because this object implements the function type, callers can pass it wherever a ScrollContainer
 * factory is expected.
 */
internal object ContainerProvider19 : (() -> ScrollContainer) {
    /**
     * Read by decodeMethodName; it stays null until initNameTable runs, and decodeMethodName takes
     * a separate path while it is null.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * decrypt combines this with a fixed constant to mask each helper result; initSeed sets it.
     */
    private var seed: Long = 0
    /**
     * decrypt advances sequenceHead and sequenceBase modulo 128, which keeps both in 0..127.
     */
    private var sequenceHead: Int = 0
    private var sequenceBase: Int = 0
    /**
     * invoke and getContainer advance flagIndex and flagNext modulo 128.
     */
    private var flagIndex: Int = 0
    private var flagNext: Int = 0

    /**
     * The two init helpers run before anything else, so decodeMethodName and decrypt see nameSeed,
     * nameBytes and seed already set on their first call.
     */
    init {
        nameSeed = 0
        initNameTable()
        sequenceHead = 0
        sequenceBase = 1
        flagIndex = 0
        flagNext = 1
        initSeed()
        val flags = flagIndex + 1
        flagNext = flags % 128
        if (flags % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Each call also moves flagIndex on from flagNext; for example, flagNext 1 gives 38 % 128 =
     * 38.
     */
    override fun invoke(): ScrollContainer {
        val flags = flagNext + 37
        flagIndex = flags % 128
        if (flags % 2 == 0) {
            return getContainer()
        }
        getContainer()
        throw NullPointerException()
    }

    fun getContainer(): ScrollContainer {
        // decrypt writes each of the three strings into a one-slot array. Each key is a fixed
        // offset plus a platform call, and each result is interned so that equal strings share one
        // instance.
        val key = Drawable.resolveOpacity(0, 0) + 3329
        val out = arrayOfNulls<Any>(1)
        decrypt("", key, out)
        val first = (out[0] as String).intern()
        val key1 = TextUtils.lastIndexOf("", '0', 0, 0) + 33248
        val out1 = arrayOfNulls<Any>(1)
        decrypt("", key1, out1)
        val second = (out1[0] as String).intern()
        // The set comes from SetSource.dispatch with an empty argument array and the current time
        // truncated to Int. The unchecked cast assumes that the result holds Strings.
        @Suppress("UNCHECKED_CAST")
        val set = SetSource.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val deps = Dependencies(ResourceHolder.baseDependencies, 22)
        val type = ContainerType.STANDARD
        val key2 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 57697
        val out2 = arrayOfNulls<Any>(1)
        decrypt("", key2, out2)
        val third = (out2[0] as String).intern()
        // The third decoded string goes last, after the set, deps and type, so its position in the
        // constructor differs from the order in which it is decoded.
        val container = ScrollContainer(first, second, set, deps, type, third)
        val flags = flagNext + 51
        flagIndex = flags % 128
        if (flags % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initSeed() {
        seed = 7602248056127239406L
    }

    private fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 183
    }

    /**
     * Decodes [s] with [key] through reflectively loaded helper methods and stores the result in out[0].
     */
    private fun decrypt(s: String?, key: Int, out: Array<Any?>) {
        // Moves sequenceHead on from sequenceBase modulo 128.
        val i = sequenceBase + 9
        sequenceHead = i % 128
        val chars: CharArray
        if (s == null) {
            chars = s as CharArray
        } else {
            chars = s.toCharArray()
            val i2 = sequenceBase + 93
            sequenceHead = i2 % 128
        }
        // A single CipherState carries the key and the index across every helper call. Neither
        // loop below increments state.index itself, so each loop ends only once the reflective
        // helpers move the index to chars.size.
        val state = CipherState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        // First pass: the first helper maps each character code, together with the state, to a
        // Long; the second helper is then called with the state.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            val cache = ReflectionCache.methodCache
            val value = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = state
                args[1] = state
                args[0] = c.code
                // The Method is resolved only once, through ReflectionCache.loadClass and
                // decodeMethodName. It is stored under this key so that later characters and later
                // decrypt calls reuse it.
                var method = cache[-948056705]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        69 - (Process.myTid() shr 22),
                        ((ViewConfiguration.getTapTimeout() shr 16) + 32226).toChar(),
                        View.getDefaultSize(0, 0) + 934
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val nameOut = arrayOfNulls<Any>(1)
                    // With b = 0 and b1 = 0, decodeMethodName receives i = 0, so it builds a
                    // one-byte name.
                    decodeMethodName(b.toShort(), b1.toInt(), (b1 - 1).toByte().toShort(), nameOut)
                    method = cls.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-948056705] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps any exception from the helper in InvocationTargetException.
                // Rethrowing the cause surfaces the helper's own exception.
                throw e.cause ?: e
            }
            // The stored value is the helper result XOR (seed XOR the constant). In the second
            // pass, its low 16 bits become the output character.
            values[index] = value xor (seed xor 0x34278295192ff578L)
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                // This second helper takes the state twice and its result is discarded. Its cache
                // key is shared with both later loops, so whichever loop resolves it first serves
                // the rest.
                var method = cache[-1317872680]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        46 - View.resolveSizeAndState(0, 0, 0),
                        (View.getDefaultSize(0, 0) + 43184).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 1106
                    ) as Class<*>
                    // After init, nameSeed is 183, so b = 1 and b1 = 0. decodeMethodName again
                    // receives i = 0 and builds a one-byte name, but it starts from a different
                    // value than for the first helper.
                    val b = (nameSeed and 1).toByte()
                    val b1 = (b - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(b.toShort(), b1.toInt(), (b1 - 1).toByte().toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Second pass: each masked Long becomes a Char, and the second helper is called again, so
        // it runs twice per character in total.
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            val i2 = sequenceBase + 25
            sequenceHead = i2 % 128
            if (i2 % 2 != 0) {
                result[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1317872680]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0') + 47,
                            (43183 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            1106 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val b = (nameSeed and 1).toByte()
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(b.toShort(), b1.toInt(), (b1 - 1).toByte().toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            result[index] = values[index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val cache = ReflectionCache.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                        (Process.getGidForName("") + 43185).toChar(),
                        1106 - (Process.myTid() shr 22)
                    ) as Class<*>
                    val b = (nameSeed and 1).toByte()
                    val b1 = (b - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(b.toShort(), b1.toInt(), (b1 - 1).toByte().toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The text goes into out[0] because callers read the result from the array, not from a
        // return value.
        val text = String(result)
        val i2 = sequenceBase + 117
        sequenceHead = i2 % 128
        if (i2 % 2 == 0) {
            out[0] = text
            return
        }
        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
        val zero = 88 / 0
        out[0] = text
    }

    /**
     * Builds a reflective method name from the name table and stores it in out[0].
     */
    private fun decodeMethodName(s: Short, i: Int, s1: Short, out: Array<Any?>) {
        // value starts at s + 97, and size is 1 - 2 * i. So i = 0 gives one byte and i = -1 gives
        // three; i must not be positive for the array to hold at least one byte.
        var index = s1 + 4
        var value = s + 97
        val size = 1 - i * 2
        val table = nameBytes
        val bytes = ByteArray(size)
        val last = size - 1
        var pos = 0
        // When the table is null, value is shifted by the starting index before the first byte is
        // written.
        if (table == null) {
            value += index
        }
        // Each pass writes one byte and returns right after the last one. The next table entry is
        // read only when another byte follows, so a one-byte name never reads nameBytes.
        while (true) {
            bytes[pos] = value.toByte()
            if (pos == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has one char per
                // byte.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            pos++
            value += table!![index].toInt()
        }
    }
}
