/*
 * Encodes bytes to Base64 with an alphabet built when the object is initialized, and decodes
 * Base64 text through a fixed char-to-value mapping. It also checks offset and count ranges. Each
 * alphabet is built by decryptString. That method turns every seed char into a new char through
 * reflectively resolved helpers, caches them in ClassResolver.methodCache, then rotates the result
 * and may reverse it. The helper method names come from decryptSegment. Decoding never reads the
 * built alphabets, so the encode and decode paths share no state.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.math.sign

/**
 * Base64 encode/decode utilities.
 */
object StringCodec {

    // Difference table used to derive helper method names
    private val cachedGuards: ByteArray = ByteArray(0)

    /**
     * Passed as the second int argument to the reflected char-mixing helper, for every char that
     * decryptString processes.
     */
    private val decryptionSeed: Int = -952213007

    // Alphabets decrypted at class initialization
    private val decryptedAlphabetA: ByteArray = run {
        // Both alphabets are built once, during object initialization, so the first use of
        // StringCodec runs decryptString and its reflection. A failure there surfaces as an
        // initialization error of the object.
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val maxVolume = AudioTrack.getMaxVolume()
        val guards = arrayOfNulls<Any>(1)
        // decryptString hands its text back through guards[0] rather than a return value. The
        // string is then interned and turned into UTF-8 bytes, which encodeBase64 indexes by 6-bit
        // value.
        decryptString(
            zoomTimeout.sign + 8,
            145 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            true,
            "",
            63 - TextUtils.indexOf("", '0'),
            guards
        )
        (guards[0] as String).intern().encodeToByteArray()
    }
    private val decryptedAlphabetB: ByteArray = run {
        val guards = arrayOfNulls<Any>(1)
        decryptString(
            View.MeasureSpec.getSize(0) + 24,
            145 - View.combineMeasuredStates(0, 0),
            true,
            "",
            64 - TextUtils.getTrimmedLength(""),
            guards
        )
        (guards[0] as String).intern().encodeToByteArray()
    }

    /** Throws when [offset] and [byteCount] do not lie within [size]. */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        // (offset or byteCount) is negative if either operand has its sign bit set, so one
        // comparison rejects both negatives. Writing size - offset < byteCount avoids the overflow
        // that offset + byteCount could hit. Example: size 10, offset 4 and byteCount 7 throws
        // because 6 < 7.
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /** Encode bytes to Base64 string (padded) */
    @JvmStatic
    fun decodeToString(bytes: ByteArray): String =
        encodeBase64(bytes, padding = true)

    /** Decode Base64 string to bytes. Returns null if invalid. */
    @JvmStatic
    fun decodeBase64(encoded: String): ByteArray? {
        // Strip trailing whitespace and padding
        val clean = encoded.trimEnd { it == '=' || it == '\n' || it == '\r' || it == ' ' || it == '\t' }
        // Upper bound on the output, since each kept char carries 6 bits. Embedded whitespace
        // still counts here, so the array may be longer than needed and is trimmed at the end.
        // Example: 8 chars give 6 bytes.
        val outputLen = (clean.length * 6L / 8L).toInt()
        val out = ByteArray(outputLen)

        var outIdx = 0
        // buffer is never reset, so older bits move above bit 23. toByte drops those bits, so only
        // the last four chars reach the output.
        var buffer = 0
        var charCount = 0

        for (ch in clean) {
            // Embedded whitespace is skipped
            if (ch == '\n' || ch == '\r' || ch == ' ' || ch == '\t') continue
            // Any char outside the standard and URL-safe sets makes the whole decode return null,
            // including an '=' inside the text.
            val value = decodeChar(ch) ?: return null
            buffer = (buffer shl 6) or value
            charCount++
            if (charCount % 4 == 0) {
                out[outIdx++] = (buffer shr 16).toByte()
                out[outIdx++] = (buffer shr 8).toByte()
                out[outIdx++] = buffer.toByte()
            }
        }

        // Handle remaining bits
        when (charCount % 4) {
            // Two leftover chars hold 12 bits, and shifting by 12 aligns them to the top of a
            // 24-bit group. Example: "TQ" gives 19 and 16, buffer 1232, and the top byte is 77.
            2 -> {
                buffer = buffer shl 12
                out[outIdx++] = (buffer shr 16).toByte()
            }
            // Three leftover chars hold 18 bits; shifting by 6 fills 24 bits, which yield two
            // bytes.
            3 -> {
                buffer = buffer shl 6
                out[outIdx++] = (buffer shr 16).toByte()
                out[outIdx++] = (buffer shr 8).toByte()
            }
            // One leftover char holds only 6 bits, too few for a byte.
            1 -> return null // Invalid base64
        }

        // Copies only when skipped whitespace or a short tail left slots unused.
        return if (outIdx == out.size) out else out.copyOf(outIdx)
    }

    private fun encodeBase64(data: ByteArray, padding: Boolean): String {
        val table = decryptedAlphabetA
        // Sized for whole 4-char groups, ceil(size / 3) * 4; 5 bytes give 8 slots.
        val result = ByteArray(((data.size + 2) / 3) * 4)
        var di = 0
        var ei = 0
        // n is the largest multiple of 3 not above the size. Bytes from n on go through the tail
        // branches.
        val n = data.size - (data.size % 3)

        while (di < n) {
            // and 0xFF maps signed bytes to 0..255, so shifts carry no sign bits in.
            val b0 = data[di].toInt() and 0xFF
            val b1 = data[di + 1].toInt() and 0xFF
            val b2 = data[di + 2].toInt() and 0xFF
            // Each 3-byte group splits into four 6-bit alphabet indices, high bits first.
            result[ei] = table[b0 shr 2]
            result[ei + 1] = table[(b0 and 0x03) shl 4 or (b1 shr 4)]
            result[ei + 2] = table[(b1 and 0x0F) shl 2 or (b2 shr 6)]
            result[ei + 3] = table[b2 and 0x3F]
            di += 3
            ei += 4
        }

        val remainder = data.size - n
        // One tail byte gives two chars: its top 6 bits, and its low 2 bits shifted up by 4.
        // Example: 0x4D gives indices 19 and 16. With padding, the last two slots get '='.
        if (remainder == 1) {
            val b0 = data[di].toInt() and 0xFF
            result[ei] = table[b0 shr 2]
            result[ei + 1] = table[(b0 and 0x03) shl 4]
            if (padding) {
                result[ei + 2] = '='.code.toByte()
                result[ei + 3] = '='.code.toByte()
            }
        } else if (remainder == 2) {
            val b0 = data[di].toInt() and 0xFF
            val b1 = data[di + 1].toInt() and 0xFF
            result[ei] = table[b0 shr 2]
            result[ei + 1] = table[(b0 and 0x03) shl 4 or (b1 shr 4)]
            result[ei + 2] = table[(b1 and 0x0F) shl 2]
            if (padding) {
                result[ei + 3] = '='.code.toByte()
            }
        }

        // Kotlin's String(ByteArray) reads the bytes as UTF-8.
        return String(result)
    }

    /**
     * Decoding uses this fixed mapping, not decryptedAlphabetA. Both '+' and '-' map to 62 and
     * both '/' and '_' to 63, so standard and URL-safe input decode alike.
     */
    private fun decodeChar(ch: Char): Int? = when (ch) {
        in 'A'..'Z' -> ch - 'A'
        in 'a'..'z' -> ch - 'a' + 26
        in '0'..'9' -> ch - '0' + 52
        '+' -> 62
        '/' -> 63
        '-' -> 62 // URL-safe variant
        '_' -> 63 // URL-safe variant
        else -> null
    }

    /**
     * Shifts each char of [seed] by [timeout], mixes it with [decryptionSeed] through a
     * dynamically resolved helper, then rotates the result by [t] and optionally reverses it.
     */
    private fun decryptString(t: Int, timeout: Int, delay: Boolean, seed: String, prev: Int, guards: Array<Any?>) {
        val source = seed.toCharArray()
        val state = DecodeState()
        // The seed must hold at least prev chars, since source is indexed up to prev - 1.
        var runtime = CharArray(prev)
        state.index = 0
        // Nothing in the loop body changes state.index itself. The loop relies on the second
        // reflected call, which receives state, to move it on.
        while (state.index < prev) {
            val offset = state.index
            state.current = source[offset]
            // Each char is first offset by timeout; the helper's result then replaces it at the
            // same index.
            val mode = (timeout + state.current.code).toChar()
            runtime[offset] = mode
            val mixed: Char = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = decryptionSeed
                args[0] = mode.code
                // Resolved Method objects are cached under a fixed key. The lookup runs only while
                // that key is empty; later passes invoke the cached method directly.
                var method = ClassResolver.methodCache[-1852852329]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val helper = ClassResolver.resolveClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 44,
                        (46747 - zoomTimeout.sign).toChar(),
                        (Process.myTid() shr 22) + 725
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decryptSegment(0, 0, 1, name)
                    method = helper.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ClassResolver.methodCache[-1852852329] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps what the helper throws, so rethrowing the cause lets callers
                // see the helper's own exception.
                throw e.cause ?: e
            }
            runtime[offset] = mixed
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                // Same key as the lookup in the reversal loop, so whichever runs first fills the
                // cache for both.
                var method = ClassResolver.methodCache[1146700402]
                if (method == null) {
                    val helper = ClassResolver.resolveClass(
                        View.combineMeasuredStates(0, 0) + 40,
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        475 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decryptSegment(0, 0, 0, name)
                    method = helper.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ClassResolver.methodCache[1146700402] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Left rotation by t: the first t chars move to the end. Example: with prev 5 and t 2,
        // abcde becomes cdeab. A t above prev makes arraycopy throw.
        if (t > 0) {
            state.shift = t
            val copy = CharArray(prev)
            System.arraycopy(runtime, 0, copy, 0, prev)
            System.arraycopy(copy, 0, runtime, prev - state.shift, state.shift)
            System.arraycopy(copy, state.shift, runtime, 0, prev - state.shift)
        }

        // Reverses the rotated chars into a new array. Here too, the reflected call is what
        // advances state.index.
        if (delay) {
            val reversed = CharArray(prev)
            state.index = 0
            while (state.index < prev) {
                reversed[state.index] = runtime[prev - state.index - 1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = ClassResolver.methodCache[1146700402]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val helper = ClassResolver.resolveClass(
                            40 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            474 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptSegment(0, 0, 0, name)
                        method = helper.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache[1146700402] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            runtime = reversed
        }

        // The result goes back through guards[0].
        guards[0] = String(runtime)
    }

    /** Builds a name whose chars step down from a start value by the entries of [cachedGuards]. */
    private fun decryptSegment(offset: Byte, length: Byte, key: Byte, guards: Array<Any?>) {
        // With offset 0 and length 0, segment starts at 4 and size is 1.
        var segment = 4 - offset * 3
        val size = 1 - length * 2
        var seedPrev = 109 - key
        val output = CharArray(size)
        val endIndex = size - 1

        var index = 0
        // Each pass writes a char and breaks once the last index is written. So with size 1 only
        // the start value is written and cachedGuards is never read.
        while (true) {
            // toByte followed by and 0xFF keeps the char value in 0..255.
            output[index] = (seedPrev.toByte().toInt() and 0xFF).toChar()
            if (index++ == endIndex) {
                break
            }
            seedPrev -= cachedGuards[segment++]
        }

        guards[0] = String(output)
    }
}
