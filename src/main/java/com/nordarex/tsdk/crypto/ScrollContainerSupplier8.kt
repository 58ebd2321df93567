/*
 * Builds a ScrollContainer through a zero-argument function whose single shared instance,
 * INSTANCE, is created when the companion initializes. create decodes three strings with
 * decodeString and passes them to the ScrollContainer constructor, together with a set from
 * SetFactory, an AnimationSpec and DefaultScopes.scope. decodeString copies a slice of the shared
 * char table and maps each char through methods that it finds by reflection and caches in
 * ReflectionCache.methods. It then rotates, reverses and shifts the slice as its parameters ask.
 * The method names for those lookups come from decodeWithKey, which walks the companion's key
 * bytes, so initKey and initCharTable must run before any decoding.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

// Supplies the default ScrollContainer; its strings are stored encoded and decoded on demand.
internal class ScrollContainerSupplier8 : Lambda<ScrollContainer>(0), () -> ScrollContainer {

    /**
     * Holds the state shared by every decode call: the key bytes, the char table and the counters.
     * Each counter update takes a sum modulo 128, so the stored values stay within 0..127.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        private var charTable: CharArray? = null
        private var decodeState = 0
        private var decodeSeed = 1
        private var instanceSeed = 0
        private var instanceState = 1

        /**
         * The single shared supplier, assigned only in the init block below.
         */
        @JvmField
        val INSTANCE: ScrollContainerSupplier8

        /**
         * The init block runs after the property initializers above, so the key and table set here
         * are not reset afterwards. INSTANCE is built only once both are in place. With
         * instanceSeed at 0, next is 77, so instanceState becomes 77, and since 77 is odd the
         * throw branch is not taken.
         */
        init {
            initKey()
            initCharTable()
            INSTANCE = ScrollContainerSupplier8()
            val next = instanceSeed + 77
            instanceState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun initKey() {
            keyBytes = byteArrayOf()
            keySeed = 37
        }

        private fun initCharTable() {
            charTable = charArrayOf()
        }

        // Decodes a slice of the char table: maps the table through reflected helpers, applies the
        // per-char transforms selected by s, then rotates, optionally reverses and shifts the result.
        private fun decodeString(flag: Boolean, params: IntArray, s: String?, ret: Array<Any?>) {
            // These bytes choose, per position, which two-argument helper transforms that char.
            // When s is null, the whole per-char pass is skipped.
            val flags = s?.toByteArray(charset(""))
            val state = DecoderState()
            // The params array is read as offset, length, key shift and rotation, in that order.
            val offset = params[0]
            val length = params[1]
            val key = params[2]
            val rotation = params[3]
            var table = charTable
            // Each table char is passed through a reflected one-int helper. The mapped copy
            // replaces the table only for this call, and charTable itself is left unchanged.
            if (table != null) {
                val mapped = CharArray(table.size)
                var i = 0
                while (i < table.size) {
                    val c = table[i]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        var method = cache[436394827]
                        // The Method is resolved only on a cache miss, and later calls reuse the
                        // entry stored under the same integer key.
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                99 - AndroidCharacter.getMirror('0').code,
                                (15255 - elapsed.sign).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 424
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeWithKey(-1, 0, 0x13, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause surfaces the exception thrown inside the invoked
                        // method instead of the reflection wrapper around it.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                    i++
                    val next = decodeSeed + 83
                    decodeState = next % 128
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Takes length chars starting at offset, so offset plus length must fit inside the
            // table.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val next = decodeSeed + 69
                decodeState = next % 128
                val decoded = CharArray(length)
                // decodeSeed is never reassigned in this class and stays 1, so next is 70, which
                // is even, and decoding starts at index 0.
                state.index = if (next % 2 != 0) 1 else 0
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        chars = decoded
                        break
                    }
                    val current = chars[index]
                    val value: Char
                    // A flag byte of 1 selects the first helper, and any other value selects the
                    // second. Both receive the current char and the previously decoded char, so
                    // each output depends on the one before it.
                    if (flags[index] == 1.toByte()) {
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methods
                            var method = cache[927710185]
                            if (method == null) {
                                val elapsed = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.loadClass(
                                    34 - View.resolveSizeAndState(0, 0, 0),
                                    KeyEvent.normalizeMetaState(0).toChar(),
                                    1195 - elapsed.sign
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeWithKey(-1, 0, 0x12, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[927710185] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methods
                            var method = cache[2014389375]
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0', 0) + 70,
                                    (32226 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                    packed.sign + 935
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeWithKey(-1, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[2014389375] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    decoded[index] = value
                    // Read back after the write, so previous is the char just produced for this
                    // position.
                    previous = decoded[state.index]
                    // Advances the decoder state to the next position.
                    try {
                        // The loop has no increment of its own. Only this reflected call moves
                        // state.index, and the loop exits once the index reaches length.
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methods
                        var method = cache[625315228]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.indexOf("", "") + 51,
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                41 - (ViewConfiguration.getEdgeSlop() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                val next = decodeSeed + 77
                decodeState = next % 128
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // Rotates left by rotation places. For length 5 and rotation 2, split is 3: "ab"
                // moves to positions 3 and 4, and "cde" moves to positions 0 to 2, so "abcde"
                // becomes "cdeab". rotation must not exceed length.
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (flag) {
                val next = decodeSeed + 1
                decodeState = next % 128
                val reversed = CharArray(length)
                var i = 0
                while (true) {
                    // state.index is written and read straight back, while the real counter stays
                    // in i.
                    state.index = i
                    i = state.index
                    if (i >= length) {
                        break
                    }
                    // Mirrors the positions. With length 5, position 0 receives chars[4] and
                    // position 4 receives chars[0].
                    reversed[i] = chars[length - i - 1]
                    i++
                }
                val after = decodeSeed + 87
                decodeState = after % 128
                chars = reversed
            }
            if (key > 0) {
                var i = 0
                while (true) {
                    state.index = i
                    i = state.index
                    if (i >= length) {
                        break
                    }
                    val next = decodeSeed + 65
                    decodeState = next % 128
                    // Lowers each char code by key. For example, 'd' with a key of 3 becomes 'a'.
                    chars[i] = chars[i] - key
                    i++
                }
            }
            // The result is handed back through ret[0] rather than as a return value.
            ret[0] = String(chars)
        }

        // Builds a short string by walking the key bytes; each char is the running difference.
        private fun decodeWithKey(base: Short, count: Int, seed: Short, ret: Array<Any?>) {
            // index starts at base plus 4 and is incremented before every key read, so the first
            // key byte read is at base plus 5.
            var index = base + 4
            val key = keyBytes
            // size is 1 minus three times count. With count 0 the output is one byte long: the
            // loop writes value once, finds pos equal to last and returns without reading the key.
            val size = 1 - count * 3
            var value = 122 - seed * 3
            val out = ByteArray(size)
            val last = size - 1
            var pos = 0
            if (key == null) {
                // Without a key, the starting value is last minus index instead of the value
                // computed from seed.
                value = last + -index
            }
            while (true) {
                out[pos] = value.toByte()
                index++
                if (pos == last) {
                    // ISO-8859-1 turns each byte into the char with the same unsigned code, from 0
                    // to 255.
                    ret[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                pos++
                value += -key!![index]
            }
        }
    }

    /**
     * Delegates to create and updates the shared counters on either side of the call.
     */
    override fun invoke(): ScrollContainer {
        val next = instanceState + 99
        instanceSeed = next % 128
        val container = create()
        val after = instanceSeed + 117
        instanceState = after % 128
        return container
    }

    fun create() : ScrollContainer {
        // retData is reused by every decode, so each result is read and interned before the next
        // decodeString call overwrites it.
        val retData = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", retData)
        val s1 = (retData[0] as String).intern();
        decodeString(true, intArrayOf(), "", retData)
        val s2 = (retData[0] as String).intern();
        @Suppress("UNCHECKED_CAST")
        val s5 = SetFactory.createSet(arrayOf<Any?>(), 251041104, -251041094, System.currentTimeMillis().toInt() ) as Set<Nothing>
        val s3 = AnimationSpec( Defaults.listener, -1, -1 );
        val s4 = DefaultScopes.scope;
        decodeString(true, intArrayOf(), "", retData)
        val s6 = (retData[0] as String).intern();
        // The arguments follow the constructor order: the first two decoded strings, the set, the
        // spec, the scope, then the third string.
        val container = ScrollContainer(s1, s2, s5, s3, s4, s6)
        val next = instanceSeed + 117
        instanceState = next % 128
        return container
    }

}
