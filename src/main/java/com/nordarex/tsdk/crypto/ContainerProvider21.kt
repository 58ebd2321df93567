/*
 * Builds a ScrollContainer on demand as a singleton no-argument function object. invoke() advances
 * the stateX/stateY counters and delegates to createContainer, which decodes two strings with
 * decodeString, gets a set from SetRegistry.dispatch and combines them with a default spec and
 * mode. decodeString slices the character table, passes each char through static helpers found by
 * reflection and cached in ReflectionCache.methods, then optionally rotates, reverses and
 * subtracts. decodeText builds the helper method names from keyBytes. The init block must set
 * keyBytes and charTable before any decoding, because both decoders read those fields.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements the function type, so this object can be passed
 * wherever a () -> ScrollContainer is expected.
 */
internal object ContainerProvider21 :
    Lambda<ScrollContainer>(0), () -> ScrollContainer {
    /**
     * Read by decodeText as a run of increments; a null value changes that method's start offset.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Source characters for decodeString, which converts a copy of the whole table before slicing
     * it.
     */
    private var charTable: CharArray? = null
    private var keyOffset = 0
    /**
     * stepCounter and indexCounter are advanced modulo 128 inside decodeString, and the parity of
     * their sums picks branches there.
     */
    private var stepCounter = 0
    private var indexCounter = 1
    /**
     * stateX and stateY play the same role for init and invoke.
     */
    private var stateX = 0
    private var stateY = 1

    private fun initKeys() {
        val bytes = byteArrayOf()
        this.keyBytes = bytes
        keyOffset = 201
    }

    private fun initCharTable() {
        val chars = charArrayOf()

        this.charTable = chars
    }

    /**
     * initKeys and initCharTable run here so that both arrays exist before the first decode call.
     */
    init {
        initKeys()
        stepCounter = 0
        indexCounter = 1
        stateX = 0
        stateY = 1
        initCharTable()
        // With stateY reset to 1, step is 124 and stateX becomes 124; 124 is even, so the branch
        // below is skipped on first load.
        val step = stateY + 123
        stateX = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes a string from the character table.
     *
     * @param flag whether the decoded characters are reversed
     * @param parameters start index, length, subtracted amount and rotation distance
     * @param array per-character mode bytes, or null to skip the transformation
     * @param output receives the decoded string at index 0
     */
    private fun decodeString(
        flag: Boolean,
        parameters: IntArray,
        array: String?,
        output: Array<Any?>
    ) {
        // Stays null when no mode string is passed, which skips the per-character transformation
        // step further down.
        var value: ByteArray? = null
        if (array != null) {
            val step = indexCounter + 19
            stepCounter = step % 128
            value = (array as java.lang.String).getBytes("")
        }
        val decoder = CipherCursor()
        val maskIndex = parameters[0]          // start index into the character table
        val inputLength = parameters[1]         // number of characters
        val ammount = parameters[2]     // value subtracted from each character
        val rotation = parameters[3]        // rotation distance

        // Convert the character table through the loaded helper method
        var charKey = charTable
        if (charKey != null) {
            val counter = indexCounter
            stepCounter = (counter + 57) % 128
            val size = charKey.size
            val converted = CharArray(size)
            stepCounter = (counter + 67) % 128
            // Each table char goes through a one-argument static method looked up once and stored
            // under key 436394827, so later chars and calls reuse the same Method.
            for (i in 0 until size) {
                indexCounter = (stepCounter + 77) % 128
                val c = charKey[i]
                val convertedChar: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.methods
                    var method = cache[436394827]
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val pointLength = PointF.length(0.0f, 0.0f)
                        // The class coordinates are computed from platform calls when the lookup
                        // first happens.
                        val type = ReflectionCache.loadClass(
                            52 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                            ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 15254).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 424
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // Fills name[0] with the method name used by the getMethod call below.
                        decodeText(0, 0, 0x13, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    convertedChar = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause, so an exception raised inside the reflected helper
                    // reaches the caller unwrapped rather than as InvocationTargetException.
                    throw e.cause ?: e
                }
                converted[i] = convertedChar
            }
            stepCounter = (indexCounter + 57) % 128
            charKey = converted
        }

        // Extract the requested portion of the table
        var encodedChars = CharArray(inputLength)
        // Copies inputLength chars starting at maskIndex; maskIndex + inputLength must not exceed
        // the table size, or arraycopy throws.
        System.arraycopy(charKey, maskIndex, encodedChars, 0, inputLength)

        if (value != null) {
            val step = indexCounter + 113
            stepCounter = step % 128
            val transformed = CharArray(inputLength)
            decoder.index = 0
            var prevChar = if (step % 2 != 0) '\u0001' else '\u0000'

            while (true) {
                val position = decoder.index
                if (position >= inputLength) {
                    encodedChars = transformed
                    break
                }
                // A mode byte of 1 selects the helper cached under 927710185, and any other byte
                // selects the one under 2014389375. Both take the current char and the previous
                // output char.
                if (value[position].toInt() == 1) {
                    stepCounter = (indexCounter + 111) % 128
                    val current = encodedChars[position]
                    val mapped: Char
                    try {
                        val args = arrayOf<Any?>(current.code, prevChar.code)
                        val cache = ReflectionCache.methods
                        var method = cache[927710185]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                34 - (KeyEvent.getMaxKeyCode() shr 16),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                1194 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeText(0, 0, 0x12, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        mapped = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[position] = mapped
                } else {
                    val current = encodedChars[position]
                    val mapped: Char
                    try {
                        val args = arrayOf<Any?>(current.code, prevChar.code)
                        val cache = ReflectionCache.methods
                        var method = cache[2014389375]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                69 - TextUtils.getOffsetAfter("", 0),
                                (32226 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                View.getDefaultSize(0, 0) + 934
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeText(0, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        mapped = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[position] = mapped
                }

                // Chains the output: the next position is transformed against the char just
                // produced here.
                prevChar = transformed[decoder.index]
                // Advances the decoder position
                try {
                    // The loop relies on this call to move decoder.index, because nothing else
                    // inside the loop changes it.
                    val args = arrayOf<Any?>(decoder, decoder)
                    val cache = ReflectionCache.methods
                    var method = cache[625315228]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 51,
                            View.combineMeasuredStates(0, 0).toChar(),
                            40 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rotate the characters
        if (rotation > 0) {
            stepCounter = (indexCounter + 33) % 128
            val copy = CharArray(inputLength)
            System.arraycopy(encodedChars, 0, copy, 0, inputLength)
            // Left rotation by rotation places. For inputLength 5 and rotation 2, split is 3, so
            // copy[0..1] goes to positions 3 and 4 and copy[2..4] to positions 0 to 2, turning
            // "abcde" into "cdeab". rotation must not exceed inputLength.
            val split = inputLength - rotation
            System.arraycopy(copy, 0, encodedChars, split, rotation)
            System.arraycopy(copy, rotation, encodedChars, 0, split)
        }

        // Reverse the characters
        if (flag) {
            indexCounter = (stepCounter + 95) % 128
            val reversed = CharArray(inputLength)
            var position = 0
            while (true) {
                // Writing decoder.index and reading it back leaves position unchanged, so the loop
                // is a plain index walk.
                decoder.index = position
                position = decoder.index
                if (position >= inputLength) {
                    break
                }
                // Mirrors positions: with inputLength 4, position 0 takes index 3 and position 1
                // takes index 2.
                reversed[position] = encodedChars[inputLength - position - 1]
                position++
            }
            encodedChars = reversed
        }

        // Subtract the amount from each character
        if (ammount > 0) {
            var position = 0
            while (true) {
                decoder.index = position
                position = decoder.index
                if (position >= inputLength) {
                    break
                }
                val step = indexCounter + 91
                stepCounter = step % 128
                // An odd step shifts the char right by parameters[2] and resets position to 0. An
                // even step subtracts parameters[2], so 'd' (100) minus 3 gives 'a' (97).
                if (step % 2 != 0) {
                    encodedChars[position] = (encodedChars[position].code shr parameters[2]).toChar()
                    position *= 0
                    continue
                }
                encodedChars[position] = (encodedChars[position].code - parameters[2]).toChar()
                position++
            }
        }
        // Hands back the result through the caller-supplied array instead of a return value.
        output[0] = encodedChars.concatToString()
    }

    override operator fun invoke(): ScrollContainer {
        // The parity of stateY + 95 picks the path. From the initial stateY of 1, step is 96,
        // which is even, so a container is built and stateX becomes 96. next is then 123, which is
        // odd, so the container is returned and stateY becomes 123.
        val step = stateY + 95
        stateX = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val next = stateX + 27
            stateY = next % 128
            if (next % 2 != 0) {
                return container
            }
            // Throws ArithmeticException
            val quotient = 40 / 0
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        // Both strings are decoded from the same empty mode string; the second pass sets the
        // reverse flag.
        val s = run {
            val param = IntArray(0)
            val output = arrayOfNulls<Any>(1)
            decodeString(false, param, "", output)
            val decoded = output[0] as String
            decoded.intern()
        }
        val s1 = run {
            val param = IntArray(0)
            val output = arrayOfNulls<Any>(1)
            decodeString(true, param, "", output)
            val decoded = output[0] as String
            decoded.intern()
        }

        // Passes an empty argument array, two constants and the current time truncated to Int; the
        // result must be a Set, or the cast throws ClassCastException.
        val set = SetRegistry.dispatch(
            arrayOf<Any>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        // Both numeric spec fields are set to -1.
        val spec = ContainerSpec(SpecKind.DEFAULT, -1, -1)
        val mode = ContainerMode.DEFAULT

        val container = ScrollContainer(s, s1, set, spec, mode, "")
        // Advances stateX from stateY so that the next invoke sees a different parity.
        stateX = (stateY + 97) % 128
        return container
    }

    /**
     * Builds flag * 2 + 1 bytes. The first byte is 122 - value * 3, and each following byte adds
     * the next key byte, read from index flag1 * 2 + 4 onward. For example, with flag 1, a start
     * value of 116 and key bytes 5 then -2, the bytes are 116, 121 and 119.
     */
    private fun decodeText(
        flag: Short,
        flag1: Short,
        value: Int,
        output: Array<Any?>
    ) {
        val key = keyBytes
        var pos = 122 - value * 3
        val totalLen = flag * 2 + 1
        var i = flag1 * 2 + 4
        val result = ByteArray(totalLen)
        var idx: Int

        // A null key moves the read index up by one and raises the start value by totalLen. When
        // totalLen is 1, the loop returns before any key byte is read.
        if (key == null) {
            i++
            idx = 0
            pos = totalLen + pos
        } else {
            idx = 0
        }
        while (true) {
            val next = idx + 1
            result[idx] = pos.toByte()
            if (next == totalLen) {
                // Each byte becomes one Latin-1 character
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Each key byte is added to the running value, and the byte conversion on the next
            // pass keeps only its low 8 bits.
            val b = key!![i]
            i++
            idx = next
            pos = b + pos
        }
    }
}
