/*
 * Supplies ScrollContainer instances through a no-argument function object. invoke delegates to
 * createContainer, which fills three string arguments by running decodeStrings over slices of the
 * char table cipherChars, and takes the other arguments from GAHelper.nextSet, a new Dependencies
 * and Provider.instance. decodeStrings finds its per-character mapping methods through
 * MethodRegistry.loadClass and caches each Method in MethodRegistry.methods under a fixed integer
 * key, so each lookup runs once per key. buildKeyString builds the member names for those lookups
 * from keyBytes, so initKey must run before any decode, and the init block keeps that order. The
 * counter and toggle fields pass mod-128 step values between calls, and some branches are chosen
 * by their parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> ScrollContainer lets this singleton be passed wherever a no-argument
 * ScrollContainer supplier is expected; every caller shares its fields.
 */
internal object ContainerFactory70 : () -> ScrollContainer {

    /**
     * Set by initKey; buildKeyString reads running offsets from it, and decodeStrings takes
     * element 3 as the seed for method names.
     */
    private var keyBytes: ByteArray? = null
    private var keyBase = 0
    /**
     * Source table for decodeStrings: the whole table is mapped character by character, then the
     * slice [offset, offset + length) is copied out.
     */
    private var cipherChars: CharArray? = null
    /**
     * Each update to these four fields stores (another field + constant) % 128, so their values
     * stay within 0..127.
     */
    private var decodeCounter = 0
    private var decodeToggle = 0
    private var invokeCounter = 0
    private var invokeToggle = 0

    init {
        initKey()
        decodeCounter = 0
        decodeToggle = 1
        invokeCounter = 0
        invokeToggle = 1
        initCipher()
        // Starting from invokeToggle = 1, step is 44, so invokeCounter begins at 44 and the first
        // invoke computes step 45.
        val step = invokeToggle + 43
        invokeCounter = step % 128
    }

    // Decodes a slice of the cipher table: optional per-char mapping driven by the input's bytes,
    // then rotation, optional reversal and a subtraction of indices[2] from every char.
    private fun decodeStrings(
        isDecrypt: Boolean,
        indices: IntArray,
        input: String?,
        output: Array<Any?>,
    ) {
        val step = decodeCounter + 33
        decodeToggle = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        // A null input leaves mask null, which skips the whole per-position mapping stage below.
        val mask = input?.toByteArray(charset(""))
        val state = DecodeState()
        // The indices layout is offset, length, shift, rotation, so the array must hold at least
        // four entries.
        val offset = indices[0]
        val length = indices[1]
        val shift = indices[2]
        val rotation = indices[3]
        var source = cipherChars
        // The mapped copy replaces source only for this call; the cipherChars field itself is
        // never overwritten here.
        if (source != null) {
            val size = source.size
            val mapped = CharArray(size)
            for (position in 0 until size) {
                val value = source[position]
                val decoded: Char
                try {
                    val methods = MethodRegistry.methods
                    // A fixed cache key: the first call resolves and stores the Method, and later
                    // calls reuse it without reflection.
                    var method = methods[436394827]
                    if (method == null) {
                        // Zero quarter-seconds converts to 0.0 degrees, so the sign term is 0 and
                        // the first loadClass argument is 51.
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = MethodRegistry.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 51,
                            (15254 - TextUtils.indexOf("", "", 0)).toChar(),
                            424 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        ) as Class<*>
                        // The same byte, keyBytes[3] - 1, is passed as seed, start and length, so
                        // buildKeyString's name length follows the key table.
                        val nameKey = (keyBytes!![3] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKeyString(nameKey.toShort(), nameKey.toInt(), nameKey, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[436394827] = method
                    }
                    decoded = (method as Method).invoke(null, value.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // lets callers see the exception the target method threw.
                    throw e.cause ?: e
                }
                mapped[position] = decoded
            }
            source = mapped
        }
        var chars = CharArray(length)
        // Copies length chars starting at offset; a slice that runs past the end of source throws
        // from arraycopy.
        System.arraycopy(source, offset, chars, 0, length)
        if (mask != null) {
            val maskStep = decodeCounter + 35
            decodeToggle = maskStep % 128
            val result = CharArray(length)
            var previous = '\u0000'
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) {
                    chars = result
                    break
                }
                // A mask byte of exactly 1 selects the method cached under 927710185; any other
                // byte value uses the one under 2014389375.
                if (mask[position].toInt() == 1) {
                    val branch = decodeToggle + 81
                    decodeCounter = branch % 128
                    if (branch % 2 != 0) {
                        val current = chars[position]
                        val decoded: Char
                        try {
                            val methods = MethodRegistry.methods
                            var method = methods[927710185]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = MethodRegistry.loadClass(
                                    35 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                    TextUtils.indexOf("", "") + 1194,
                                ) as Class<*>
                                val nameKey = keyBytes!![3]
                                val nameStep = (nameKey - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildKeyString(nameKey.toShort(), nameStep.toInt(), nameStep, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                methods[927710185] = method
                            }
                            decoded = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[position] = decoded
                        throw NullPointerException()
                    }
                    // Reached when branch is even; it resolves the same cache key as the odd path,
                    // but with its own class arguments on a cache miss.
                    val current = chars[position]
                    val decoded: Char
                    try {
                        val methods = MethodRegistry.methods
                        var method = methods[927710185]
                        if (method == null) {
                            val type = MethodRegistry.loadClass(
                                Color.green(0) + 34,
                                (TextUtils.indexOf("", '0') + 1).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 1194,
                            ) as Class<*>
                            val nameKey = keyBytes!![3]
                            val nameStep = (nameKey - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(nameKey.toShort(), nameStep.toInt(), nameStep, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                            methods[927710185] = method
                        }
                        decoded = (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = decoded
                } else {
                    val current = chars[position]
                    val decoded: Char
                    try {
                        val methods = MethodRegistry.methods
                        var method = methods[2014389375]
                        if (method == null) {
                            val type = MethodRegistry.loadClass(
                                69 - KeyEvent.normalizeMetaState(0),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 32227).toChar(),
                                TextUtils.indexOf("", "") + 934,
                            ) as Class<*>
                            val nameKey = (keyBytes!![3] - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Unlike the other lookups, this name uses the fixed seed 19 instead
                            // of a key byte.
                            buildKeyString(19.toShort(), nameKey.toInt(), nameKey, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                            methods[2014389375] = method
                        }
                        decoded = (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[position] = decoded
                }
                // previous is read from result at state.index before the reflective call below
                // moves the index forward.
                previous = result[state.index]
                // Advances state.index
                try {
                    val methods = MethodRegistry.methods
                    var method = methods[625315228]
                    if (method == null) {
                        method = (MethodRegistry.loadClass(
                            51 - TextUtils.getOffsetBefore("", 0),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            41 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[625315228] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Rotates left by rotation: for "abcde" with rotation 2, midPosition is 3, "ab" moves to
        // positions 3..4 and "cde" to 0..2, giving "cdeab"; rotation must not exceed length.
        if (rotation > 0) {
            val rotateStep = decodeCounter + 1
            decodeToggle = rotateStep % 128
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val midPosition = length - rotation
            System.arraycopy(copy, 0, chars, midPosition, rotation)
            System.arraycopy(copy, rotation, chars, 0, midPosition)
        }
        if (isDecrypt) {
            val reverseStep = decodeToggle + 85
            decodeCounter = reverseStep % 128
            val reversed = CharArray(length)
            // With position 0 and length 3, reversed becomes chars[2], chars[1], chars[0].
            var position = if (reverseStep % 2 != 0) 1 else 0
            while (true) {
                // The write to state.index and the read back leave position unchanged; they only
                // keep the index field in step with the loop.
                state.index = position
                position = state.index
                if (position >= length) {
                    break
                }
                reversed[position] = chars[length - position - 1]
                position++
            }
            chars = reversed
        }
        if (shift > 0) {
            val shiftStep = decodeToggle + 19
            decodeCounter = shiftStep % 128
            var position = 0
            while (true) {
                state.index = position
                position = state.index
                if (position >= length) {
                    break
                }
                // Subtracts shift from each char code, for example 'd' with shift 3 becomes 'a'.
                chars[position] = chars[position] - indices[2]
                position++
            }
        }
        // Callers read the result from output[0] and cast it to String.
        output[0] = String(chars)
    }

    /**
     * step comes from invokeCounter, which nothing here changes after init, so every call computes
     * the same parity.
     */
    override fun invoke(): ScrollContainer {
        val step = invokeCounter + 1
        invokeToggle = step % 128
        val container = createContainer()
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    /**
     * All three decodeStrings calls pass isDecrypt = true, and each result is interned before it
     * goes to the constructor in order.
     */
    fun createContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        decodeStrings(true, intArrayOf(), "", first)
        val arg1 = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeStrings(true, intArrayOf(), "", second)
        val arg2 = (second[0] as String).intern()
        // nextSet receives an empty array, two fixed ints and the low 32 bits of the current time;
        // the result is cast to Set<String> without a check.
        @Suppress("UNCHECKED_CAST")
        val arg3 = GAHelper.nextSet(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val arg4 = Dependencies(DependencyScope.DEFAULT, 5)
        val arg5 = Provider.instance
        val third = arrayOfNulls<Any>(1)
        decodeStrings(true, intArrayOf(), "", third)
        val arg6 = (third[0] as String).intern()
        val container = ScrollContainer(arg1, arg2, arg3, arg4, arg5, arg6)
        // This recomputes invoke's step from the unchanged invokeCounter, so invokeToggle gets the
        // same value both times.
        val step = invokeCounter + 1
        invokeToggle = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    /**
     * A non-null empty table makes decodeStrings take its mapping branch, which then runs zero
     * iterations.
     */
    private fun initCipher() {
        cipherChars = charArrayOf()
    }

    // Builds a reflective member name from a running sum over keyBytes.
    private fun buildKeyString(
        seed: Short,
        start: Int,
        len: Byte,
        output: Array<Any?>,
    ) {
        // value starts at seed * 3 + 65; size = 1 - len * 3, so len = -2 gives 7 bytes; index
        // starts at 3 - start * 3 and is pre-incremented, so start = -2 reads keyBytes[10] first.
        var value = seed * 3 + 65
        var index = 3 - start * 3
        val key = keyBytes
        val size = 1 - len * 3
        val bytes = ByteArray(size)
        // This adds to value only when keyBytes is null.
        if (key == null) {
            value += size
        }
        var written = 0
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == size) {
                // The (bytes, hibyte) constructor with hibyte 0 turns each byte into the char with
                // code byte & 0xff, in the range 0..255.
                output[0] = java.lang.String(bytes, 0).toString()
                return
            }
            index++
            value += key!![index]
            written = next
        }
    }

    /**
     * Must run before initCipher and any decode, because buildKeyString and the name seeds read
     * keyBytes; it also sets keyBase to 160.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
        keyBase = 160
    }
}
