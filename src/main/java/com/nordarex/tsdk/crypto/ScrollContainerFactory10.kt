/*
 * Implements a no-argument function that builds a ScrollContainer from three strings made by
 * decodeString, a set returned by ValueRegistry.resolve, Dependencies built from
 * ScrollDefaults.depthLimit, and ScrollMode.DEFAULT. The init block fills the key and table fields
 * that decodeString and decodeBytes read, so they are set before any call. decodeString maps its
 * input through charTable and a seed value, both passed through static methods found by
 * reflection, named by decodeBytes and cached in ReflectionCache.methodCache. Two pairs of
 * counters are stepped modulo 128 on each call, and several checks throw depending on the parity
 * of a step.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Supplies a [ScrollContainer] built from decoded strings and the shared scroll settings.
 */
internal object ScrollContainerFactory10 : () -> ScrollContainer {

    /**
     * Bytes summed by decodeBytes to build method names; set by initKeys.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Its low bits, masked with 0xf or 0xe, become the start offset passed to decodeBytes.
     */
    private var keySeed = 0
    private var flagEnabled = false
    /**
     * decodeString tests this before flagEnabled, so when both are true, as initTables sets them,
     * the key-bytes path runs and the text path is never reached.
     */
    private var flagPlus = false
    /**
     * Lookup table that decodeString remaps entry by entry before indexing it.
     */
    private var charTable: CharArray? = null
    /**
     * Passed to a reflective transform whose Int result is subtracted from every decoded char.
     */
    private var intSeed = 0
    /**
     * Stepped modulo 128 by decodeString; the parity of some steps decides whether it throws.
     */
    private var decodeCounter = 0
    private var decodeParity = 1
    /**
     * Stepped modulo 128 by init, invoke and createContainer; parity checks there can throw.
     */
    private var callCounter = 0
    private var callParity = 1

    /**
     * initKeys and initTables must run before any decode. With callParity starting at 1 the step
     * is 38, which is even, so the throw is skipped.
     */
    init {
        initKeys()
        initTables()
        val step = callParity + 37
        callCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * On the first call callParity 1 gives step 40, stored as callCounter before createContainer
     * reads it.
     */
    override fun invoke(): ScrollContainer {
        val step = callParity + 39
        callCounter = step % 128
        val container = createContainer()
        val after = callCounter + 33
        callParity = after % 128
        return container
    }

    /**
     * Each decodeString seed comes from a platform value's sign or a shifted setting; for example
     * a positive elapsedRealtimeNanos has sign 1, giving seed 127. Results are interned before
     * they reach ScrollContainer.
     */
    fun createContainer(): ScrollContainer {
        val first = decodeString(null, "", null, 128 - SystemClock.elapsedRealtimeNanos().sign).intern()
        val second = decodeString(null, "", null, SystemClock.uptimeMillis().sign + 126).intern()
        // The registry result is cast to Set<*>; any other type fails with ClassCastException.
        val set = ValueRegistry.resolve(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(ScrollDefaults.depthLimit, 4)
        val mode = ScrollMode.DEFAULT
        val third = decodeString(null, "", null, (ViewConfiguration.getKeyRepeatDelay() shr 16) + 127).intern()
        val container = ScrollContainer(first, second, set, dependencies, mode, third)
        // After the first invoke, callCounter 40 gives step 69, which is odd, so no exception is
        // thrown.
        val step = callCounter + 29
        callParity = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    internal fun initTables() {
        flagEnabled = true
        flagPlus = true
        intSeed = 1517327192
        charTable = charArrayOf()
    }

    internal fun initKeys() {
        keyBytes = byteArrayOf()
        keySeed = 35
    }

    // Builds a method name from keyBytes, starting at the given offset and running a running sum over the bytes.
    private fun decodeBytes(i30: Byte, i31: Byte, i32: Short): String {
        var k = 106 - i30
        // Output length is 1 - 4 * i31, so i31 must be zero or negative; i31 of 0 yields one byte,
        // and a positive i31 makes the array size negative.
        val i = 1 - i31 * 4
        var q5 = 3 - i32 * 4
        val bs = keyBytes
        val r = ByteArray(i)
        val last = i - 1
        // With no key bytes, q5 is added to the start value once instead.
        if (bs == null) {
            k += q5
        }
        var pos = 0
        while (true) {
            // Each later byte is the previous value plus keyBytes[q5], with q5 advancing by one
            // per byte.
            r[pos] = k.toByte()
            q5++
            if (pos == last) {
                // ISO-8859-1 maps each byte to exactly one char.
                return String(r, Charsets.ISO_8859_1)
            }
            pos++
            k = bs!![q5] + k
        }
    }

    /**
     * Decodes from key when flagPlus is set, else from text when flagEnabled is set, else from
     * mask. Each path reads its input back to front, shifts it by seed (added for key bytes,
     * subtracted otherwise) to index the remapped table, and subtracts seedValue from the found
     * char.
     */
    private fun decodeString(text: String?, key: String?, mask: IntArray?, seed: Int): String {
        var keyByteData: ByteArray? = null
        val entryStep = decodeCounter + 119
        decodeParity = entryStep % 128
        if (key != null) {
            // On the first call decodeCounter 0 gives keyStep 33, which is odd, so this branch
            // does not throw.
            val keyStep = decodeCounter + 33
            decodeParity = keyStep % 128
            if (keyStep % 2 == 0) {
                key.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            keyByteData = key.toByteArray(Charsets.ISO_8859_1)
        }
        var keyChars: CharArray? = null
        if (text != null) {
            val textStep = decodeCounter + 39
            decodeParity = textStep % 128
            keyChars = text.toCharArray()
            if (textStep % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val afterStep = decodeParity + 103
            decodeCounter = afterStep % 128
        }

        // Holds index and size; in the key and text loops only the reflectively invoked method,
        // which receives state twice, advances index.
        val state = DecodeState()

        // Remap every entry of the character table through a reflectively resolved transform
        val source = charTable
        var table = source
        if (source != null) {
            val length = source.size
            val remapped = CharArray(length)
            var pos = 0
            while (pos < length) {
                val loopStep = decodeParity + 83
                decodeCounter = loopStep % 128
                val oddStep = loopStep % 2 != 0
                val mapped: Char
                try {
                    val args = arrayOf<Any?>(source[pos].code)
                    // Lookups are cached by integer key, so class loading and name building happen
                    // only on the first miss.
                    val cache = ReflectionCache.methodCache
                    var method = cache[437526885]
                    if (method == null) {
                        val owner = (if (oddStep) {
                            ReflectionCache.loadClass(
                                51 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (15255 - Process.getElapsedCpuTime().sign).toChar(),
                                KeyEvent.keyCodeFromString("") + 424
                            )
                        } else {
                            ReflectionCache.loadClass(
                                51 - TextUtils.getOffsetBefore("", 0),
                                (15254 - TextUtils.indexOf("", "")).toChar(),
                                TextUtils.lastIndexOf("", '0') + 425
                            )
                        }) as Class<*>
                        val nameOffset = (keySeed and 0xf).toByte()
                        val nameLength = (nameOffset - 3).toByte()
                        method = owner.getMethod(
                            decodeBytes(nameOffset, nameLength, nameLength.toShort()),
                            Int::class.javaPrimitiveType
                        )
                        cache[437526885] = method
                    }
                    // The method is static, called with a null receiver, and must return a Char
                    // for each table code.
                    mapped = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception in InvocationTargetException;
                    // rethrowing its cause surfaces the original error.
                    throw e.cause ?: e
                }
                remapped[pos] = mapped
                pos = if (oddStep) pos shl 1 else pos + 1
            }
            // Lookups use this remapped copy; charTable itself stays unchanged.
            table = remapped
        }

        // Transform the seed into the value subtracted from every decoded char
        val seedValue: Int
        try {
            val args = arrayOf<Any?>(intSeed)
            val cache = ReflectionCache.methodCache
            var method = cache[-1505531103]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    TextUtils.lastIndexOf("", '0', 0) + 43,
                    (ViewConfiguration.getGlobalActionKeyTimeout().sign - 1).toChar(),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1152
                ) as Class<*>
                val nameOffset: Byte = 0
                val nameLength: Byte = nameOffset
                method = owner.getMethod(
                    decodeBytes(nameOffset, nameLength, nameLength.toShort()),
                    Int::class.javaPrimitiveType
                )
                cache[-1505531103] = method
            }
            // Computed once per decodeString call and applied to every output char.
            seedValue = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Decode from the key bytes, read back to front; the state is advanced reflectively
        if (flagPlus) {
            // A null key fails this assertion whenever flagPlus is set.
            val bytes = keyByteData!!
            state.size = bytes.size
            val decoded = CharArray(state.size)
            state.index = 0
            while (true) {
                val index = state.index
                var size = state.size
                // Example: size 3 reads bytes[2], bytes[1], bytes[0] into decoded[0], decoded[1],
                // decoded[2].
                if (index >= size) {
                    return String(decoded)
                }
                size--
                decoded[index] = (table!![bytes[size - index] + seed].code - seedValue).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        // The sign of the friction as -1, 0 or 1, subtracted from the char passed
                        // to loadClass.
                        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                        val owner = ReflectionCache.loadClass(
                            33 - Color.red(0),
                            (60901 - frictionSign).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().sign + 1227
                        ) as Class<*>
                        val nameOffset = (keySeed and 0xe).toByte()
                        val nameLength = (nameOffset - 2).toByte()
                        method = owner.getMethod(
                            decodeBytes(nameOffset, nameLength, nameLength.toShort()),
                            Any::class.java, Any::class.java
                        )
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decode from the text chars, read back to front; the state is advanced reflectively
        if (flagEnabled) {
            // Text must be non-null when this path runs.
            val chars = keyChars!!
            state.size = chars.size
            val decoded = CharArray(state.size)
            state.index = 0
            while (true) {
                val index = state.index
                var size = state.size
                if (index >= size) {
                    return String(decoded)
                }
                size--
                decoded[index] = (table!![chars[size - index].code - seed].code - seedValue).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            32 - TextUtils.indexOf("", '0', 0),
                            (60900 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            1229 - ViewConfiguration.getGlobalActionKeyTimeout().sign
                        ) as Class<*>
                        val nameOffset = (keySeed and 0xe).toByte()
                        val nameLength = (nameOffset - 2).toByte()
                        method = owner.getMethod(
                            decodeBytes(nameOffset, nameLength, nameLength.toShort()),
                            Any::class.java, Any::class.java
                        )
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decode from the mask, read back to front
        val values = mask!!
        var pos = 0
        state.size = values.size
        val decoded = CharArray(state.size)
        while (true) {
            // This loop advances the index locally by one, with no reflective call.
            state.index = pos
            pos = state.index
            var size = state.size
            if (pos >= size) {
                break
            }
            size--
            decoded[pos] = (table!![values[size - pos] - seed].code - seedValue).toChar()
            pos++
        }
        return String(decoded)
    }
}
