/*
 * Builds a ScrollHolder from three strings produced at runtime by decrypt, a set from
 * ObjectFactory, default Dependencies and Flags. decrypt reads the shared charTable and optionally
 * maps each character through a static method found by reflection, then slices, chains, rotates,
 * reverses and shifts the characters, returning the text through a one-element array. Reflected
 * methods are cached in ReflectionCache.methods under fixed integer keys, and their names come
 * from decodeChunk reading encodedBytes. The init block fills both tables before any decoding
 * runs. The counter fields change modulo 128 as calls proceed, and decryptSeed's parity decides
 * where the final offset subtraction starts.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements the function type () -> ScrollHolder, so the object can be passed wherever such a
 * supplier is expected; invoke forwards to create.
 */
object ContainerSupplier11 : () -> ScrollHolder {

    private val seed = 45

    /**
     * When non-null, every character is passed through a reflected one-int static method before
     * decrypt takes its slice.
     */
    private var charTable: CharArray? = null

    /**
     * Byte source for decodeChunk, read from index 4 + start * 4 onward.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Its parity picks the start index of the final offset subtraction in decrypt.
     */
    private var decryptSeed = 0

    private var decryptState = 0

    private var callState = 0

    private var callSeed = 0

    /**
     * Both tables are set before anything else, because decrypt and decodeChunk read them on their
     * first call.
     */
    init {
        initBytes()
        decryptSeed = 0
        decryptState = 1
        callState = 0
        callSeed = 1
        initChars()
        callState = (callSeed + 81) % 128
    }

    override fun invoke(): ScrollHolder {
        callState = (callSeed + 47) % 128
        val result = create()
        callState = (callSeed + 99) % 128
        return result
    }

    /**
     * Each decrypt call writes its text into slot 0 of a fresh one-element array, and the result
     * is interned so equal strings share one instance.
     */
    fun create(): ScrollHolder {
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(false, intArrayOf(), "", firstOut)
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(false, intArrayOf(), "", secondOut)
        val second = (secondOut[0] as String).intern()
        // The returned value is cast to Set<*>, so anything else from ObjectFactory fails here
        // with ClassCastException.
        val topicTypes = ObjectFactory.newSet(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<*>
        val metadata = Dependencies(DependencySource.DEFAULT, 29)
        val flags = Flags.DEFAULT
        val thirdOut = arrayOfNulls<Any>(1)
        // Passing true makes decrypt reverse the characters before the offset step.
        decrypt(true, intArrayOf(), "", thirdOut)
        val third = (thirdOut[0] as String).intern()
        // Argument order matters: the two first strings, the set, metadata, flags, then the
        // reversed third string.
        return ScrollHolder(first, second, topicTypes, metadata, flags, third).also {
            val step = callSeed + 3
            callState = step % 128
            if (step % 2 != 0) throw NullPointerException()
        }
    }

    /**
     * Builds a string from [encodedBytes] by accumulating negated byte differences.
     */
    private fun decodeChunk(start: Short, length: Int, key: Short, out: Array<Any?>) {
        val bytes = encodedBytes
        var value = 122 - (key * 3)
        var index = 4 + start * 4
        val size = 2 * length + 1
        val result = ByteArray(size)
        if (bytes == null) {
            value = size + -index
            index++
        }
        var position = 0
        while (true) {
            result[position] = value.toByte()
            if (++position == size) {
                // The hibyte-0 String constructor turns each byte b into the char (b and 0xff), so
                // output chars stay in 0..255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            value = value + -bytes!![index]
            index++
        }
    }

    private fun initChars() {
        charTable = CharArray(0)
    }

    private fun initBytes() {
        encodedBytes = ByteArray(0)
    }

    /**
     * params holds offset, length, wrap and shift in that order; replacementOptions, when
     * non-null, is turned into bytes that pick the mixing method per position. The result goes to
     * startOffset[0].
     */
    private fun decrypt(startsScan: Boolean, params: IntArray, replacementOptions: String?, startOffset: Array<Any?>) {
        val scale = replacementOptions?.toByteArray(charset(""))
        val state = DecodeState()
        val offset = params[0]
        val length = params[1]
        val wrap = params[2]
        val shift = params[3]

        var result: Throwable? = null
        // Every failure leaves this block with the Throwable saved in result, so one exit path
        // handles all reflective errors.
        run decode@{
            var table = charTable
            if (table != null) {
                decryptState = (decryptSeed + 123) % 128
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    decryptState = (decryptSeed + 41) % 128
                    val current = table[index]
                    val converted: Char
                    try {
                        // The per-character transform is resolved reflectively and cached.
                        val cache = ReflectionCache.methods
                        var method = cache[436394827]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0, 0) + 51,
                                (Color.green(0) + 15254).toChar(),
                                TextUtils.lastIndexOf("", '0') + 425
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChunk(zero.toShort(), zero.toInt(), (zero.toInt() or 0x13).toShort(), nameOut)
                            // getMethod with a single int parameter, invoked on null below, so
                            // only a static method with that signature fits.
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        converted = (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        result = e
                        return@decode
                    }
                    decoded[index] = converted
                }
                table = decoded
            }

            // Apply slice
            var c = CharArray(length)
            // Copies chars offset until offset + length; a range past the table end throws
            // IndexOutOfBoundsException.
            table!!.copyInto(c, 0, offset, offset + length)

            // Mix each character with the previous result
            if (scale != null) {
                decryptSeed = (decryptState + 71) % 128
                val mixed = CharArray(length)
                state.position = 0
                // Chaining starts from char 0, and each later output depends on the one written
                // just before it.
                var previous = '\u0000'
                while (true) {
                    val position = state.position
                    if (position >= length) {
                        c = mixed
                        break
                    }
                    decryptState = (decryptSeed + 111) % 128
                    // A byte equal to 1 selects the method cached under 927710185; any other value
                    // selects the one cached under 2014389375.
                    if (scale[position].toInt() == 1) {
                        val current = c[position]
                        val converted: Char
                        try {
                            val cache = ReflectionCache.methods
                            var method = cache[927710185]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    AndroidCharacter.getMirror('0').code - 14,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1194
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChunk(zero.toShort(), zero.toInt(), (zero.toInt() or 0x12).toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache[927710185] = method
                            }
                            converted = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            result = e
                            return@decode
                        }
                        mixed[position] = converted
                    } else {
                        val current = c[position]
                        val converted: Char
                        try {
                            val cache = ReflectionCache.methods
                            var method = cache[2014389375]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 69,
                                    ((ViewConfiguration.getFadingEdgeLength() shr 16) + 32226).toChar(),
                                    android.os.Process.getGidForName("") + 935
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChunk(zero.toShort(), zero.toInt(), zero.toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache[2014389375] = method
                            }
                            converted = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            result = e
                            return@decode
                        }
                        mixed[position] = converted
                        decryptSeed = (decryptState + 47) % 128
                    }
                    // The value just produced becomes the chaining input for the next position.
                    previous = mixed[state.position]
                    try {
                        // Advances the decode state.
                        val cache = ReflectionCache.methods
                        var method = cache[625315228]
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            method = (ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0) + 51,
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                41 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        result = e
                        return@decode
                    }
                }
            }

            // Apply rotation
            var index = 0
            if (shift > 0) {
                val temp = CharArray(length)
                c.copyInto(temp, 0, 0, length)
                // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab", as
                // temp[0..2) lands at c[3..5) and temp[2..5) at c[0..3).
                val split = length - shift
                temp.copyInto(c, split, 0, shift)
                temp.copyInto(c, 0, shift, length)
            }

            // Reverse if needed
            if (startsScan) {
                val reversed = CharArray(length)
                while (true) {
                    state.position = index
                    index = state.position
                    if (index >= length) {
                        break
                    }
                    // Mirrors index i onto length - 1 - i, so "abc" becomes "cba".
                    reversed[index] = c[length - index - 1]
                    index++
                }
                c = reversed
            }

            // Subtract the offset from each character
            if (wrap > 0) {
                val step = decryptSeed + 51
                decryptState = step % 128
                // With decryptSeed 1 the step is 52, which is even, so subtraction starts at index
                // 1 and the first character keeps its value.
                state.position = if (step % 2 == 0) 1 else 0
                while (true) {
                    var position = state.position
                    if (position >= length) {
                        break
                    }
                    // Subtracts the wrap value from each char; Char minus Int wraps within the
                    // 16-bit char range.
                    c[position] = c[position] - params[2]
                    position++
                    state.position = position
                }
            }

            startOffset[0] = String(c)
            return
        }

        // Method.invoke wraps a thrown exception in InvocationTargetException, so its cause is
        // thrown when present and the raw error otherwise.
        val error = result!!
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }
}
