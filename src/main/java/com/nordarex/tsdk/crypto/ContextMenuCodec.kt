/*
 * Converts between byte arrays, hex text, digit strings and big-endian integers, with helpers for
 * trimming, prefix checks, concatenation and bit access. Four public entry points route through
 * dispatch, which picks an operation from the sum of two integer arguments; the other conversions
 * run directly. Fixed text the conversions need, such as the nibble alphabets, characters removed
 * from hex input, odd-length suffixes and message fragments, is rebuilt at run time by
 * shiftDecrypt, streamDecrypt or MaskCipher.decrypt. Those routines resolve helper methods by
 * reflection once, keep them in ReflectionCache.methodCache under fixed integer keys, and rethrow
 * reflective failures through unwrapInvocation.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Byte, hex and digit-string conversions.
 */
object ContextMenuCodec {
    /**
     * Read by decodeMethodName as byte differences; streamDecrypt also reads its element 0 to
     * choose two method names.
     */
    private val nameTable: ByteArray = byteArrayOf()
    /**
     * Passed with every shifted character to the reflected mixer in shiftDecrypt.
     */
    private val shiftKey: Int = -952213166
    /**
     * cipherChar, cipherMask and cipherSeed are each XORed with STREAM_MASK and folded into every
     * output character of streamDecrypt.
     */
    private val cipherChar: Char = '\ubefe'
    private val cipherMask: Long = -4229245997470425414L
    private val cipherSeed: Int = 2000469758

    // 0x92f4e2a0773cbefe as a signed long
    private const val STREAM_MASK: Long = -0x6D0B1D5F88C34102L

    /**
     * The selector expression reduces to first + second in Int arithmetic: the bitwise terms
     * cancel and salt drops out, so callers can pass any salt. For example splitIntoPairs passes
     * -1719270397 and 1719270398, giving 1. Sums 1, 2 and 3 select pair splitting, long-to-bytes
     * and digit parsing; any other sum, such as the 0 from intToBytes, falls to intBytesOf. Each
     * case casts args to the types its caller supplied, so a mismatched array throws
     * ClassCastException.
     */
    @JvmStatic
    fun dispatch(args: Array<out Any?>, first: Int, second: Int, salt: Int): Any? {
        val notFirst = first.inv()
        val notSecond = second.inv()
        // Selects the operation from the three arguments
        val selector = first * 592 + second * -590 + (notFirst or second).inv() * -1182 +
            ((first or second).inv() or (notFirst or notSecond or salt.inv()).inv()) * -591 +
            (salt or notFirst or notSecond) * 591
        return when (selector) {
            1 -> pairsOf(args)
            2 -> {
                // Writes the low length bytes of value, most significant first; a length of 0
                // gives an empty array.
                val value = (args[0] as Number).toLong()
                val length = (args[1] as Number).toInt()
                val out = ByteArray(length)
                for (index in 0 until length) {
                    // The shift for position index is 8 * (length - index - 1); e.g. value 0x1234
                    // with length 3 uses shifts 16, 8 and 0 and gives bytes 00 12 34.
                    out[index] = ((value ushr ((length - index - 1) shl 3)) and 0xFFL).toByte()
                }
                out
            }
            // Accepts text made only of digits and the letter F, pads odd lengths, then reads it
            // two characters per byte through hexToBytes.
            3 -> {
                var digits = args[0] as String
                var valid = true
                for (ch in digits) {
                    // Char.isDigit is true for any Unicode decimal digit, not only ASCII ones, so
                    // such characters pass this check.
                    if (!ch.isDigit() && ch != 'F') {
                        valid = false
                        break
                    }
                }
                if (!valid) {
                    throw SdkException(3007, digits)
                }
                // An odd count cannot split into whole bytes, so a decrypted suffix is appended
                // first; hexToPaddedBytes rejects text whose length stays odd with code 1002.
                if (digits.length % 2 == 1) {
                    digits += streamDecrypt(
                        1326502704 - Color.rgb(0, 0, 0), "", "", "",
                        (11965 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                    ).intern()
                }
                hexToBytes(digits)
            }
            else -> intBytesOf(args)
        }
    }

    /**
     * -1719270397 + 1719270398 = 1 routes to pairsOf; the time value only fills the salt, which
     * the selector does not use.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun splitIntoPairs(value: ByteArray): List<ByteArray> =
        dispatch(arrayOf(value), -1719270397, 1719270398, System.currentTimeMillis().toInt()) as List<ByteArray>

    /**
     * -1326837538 + 1326837540 = 2 selects the big-endian writer, which returns exactly length
     * bytes.
     */
    @JvmStatic
    fun longToBytes(value: Long, length: Int): ByteArray =
        dispatch(arrayOf<Any?>(value, length), -1326837538, 1326837540, length) as ByteArray

    /**
     * The two constants sum to 0, which no case matches, so intBytesOf produces the four
     * big-endian bytes.
     */
    @JvmStatic
    fun intToBytes(value: Int): ByteArray =
        dispatch(arrayOf<Any?>(value), -1163916841, 1163916841, value) as ByteArray

    /**
     * 2136862516 + -2136862513 = 3 selects digit-string parsing; text with other characters raises
     * SdkException 3007.
     */
    @JvmStatic
    fun digitsToBytes(value: String): ByteArray =
        dispatch(arrayOf<Any?>(value), 2136862516, -2136862513, System.currentTimeMillis().toInt()) as ByteArray

    /**
     * Same conversion as digitsToBytes but from raw bytes: every byte must be an ASCII digit
     * 0x30..0x39 (F is not accepted here), otherwise code 3007 is thrown with the input's hex. The
     * text is decoded as UTF-8, given a decrypted suffix when the byte count is odd, then parsed
     * as hex pairs.
     */
    @JvmStatic
    fun asciiDigitsToBytes(value: ByteArray): ByteArray {
        return when {
            // Infix and binds tighter than !in, so the masked value 0..255 is what gets
            // range-checked.
            value.any { it.toInt() and 0xFF !in 0x30..0x39 } -> throw SdkException(3007, toHex(value))
            else -> {
                val candidate = String(value, Charsets.UTF_8).let { text ->
                    val evenLength = if (value.size % 2 == 0) {
                        text
                    } else {
                        text + streamDecrypt(
                            View.combineMeasuredStates(0, 0) + 1343279920, "", "", "",
                            (View.MeasureSpec.getSize(0) + 11965).toChar()
                        ).intern()
                    }
                    evenLength
                }
                hexToBytes(candidate)
            }
        }
    }

    /**
     * Returns the hex text of value, optionally without one trailing F character (a single
     * character, not a whole byte). Empty input yields decrypted fallback text instead of an empty
     * string; the final padStart with length 0 leaves the result unchanged.
     */
    @JvmStatic
    fun toDigitString(value: ByteArray, dropFiller: Boolean = false): String {
        return toHex(value)
            .let { hex ->
                when {
                    hex.isEmpty() -> hex
                    dropFiller && hex.endsWith("F") -> hex.dropLast(1)
                    else -> hex
                }
            }
            .ifEmpty {
                // Reached only for empty input, since toHex emits two characters per byte and at
                // most one is dropped.
                streamDecrypt(
                    -1720836691 - ExpandableListView.getPackedPositionGroup(0L), "", "", "",
                    (8716 - KeyEvent.normalizeMetaState(0)).toChar()
                ).intern()
            }
            .padStart(0, '0')
    }

    /**
     * Parses the hex text with String.toLong, so it throws NumberFormatException unless that text
     * is a decimal number within Long range.
     */
    @JvmStatic
    fun toDigitLong(value: ByteArray): Long = toDigitString(value).toLong()

    /**
     * Strips trailing 0xFF bytes (inv() is 0 only for -1) but never the first byte: [0x12, 0xFF,
     * 0xFF] gives [0x12], a lone [0xFF] stays [0xFF], and an empty array gives an empty array
     * because end starts at -1.
     */
    @JvmStatic
    fun trimTrailingFillBytes(value: ByteArray): ByteArray {
        var end = value.size - 1
        while (end > 0 && value[end].toInt().inv() == 0) {
            end--
        }
        return if (end >= 0) value.copyOfRange(0, end + 1) else ByteArray(0)
    }

    /**
     * Builds the text two characters per byte, high nibble first. Both 16-character alphabets are
     * rebuilt by shiftDecrypt for every byte, so the cost grows with input length; empty input
     * gives an empty string.
     */
    @JvmStatic
    fun toHex(value: ByteArray): String {
        val builder = StringBuilder()
        for (byte in value) {
            val highAlphabet = shiftDecrypt(
                9 - View.combineMeasuredStates(0, 0),
                TextUtils.indexOf("", "", 0) + 210,
                false,
                "",
                TextUtils.indexOf("", "", 0, 0) + 16
            ).intern()
            // Masking with 0xF0 before shifting keeps the index in 0..15 even for negative bytes.
            builder.append(highAlphabet[(byte.toInt() and 0xF0) shr 4])
            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val lowAlphabet = shiftDecrypt(
                TextUtils.indexOf("", "", 0, 0) + 9,
                childPosition.compareTo(0L) + 211,
                false,
                "",
                16 - TextUtils.indexOf("", "", 0)
            ).intern()
            builder.append(lowAlphabet[byte.toInt() and 0x0F])
        }
        return builder.toString()
    }

    /**
     * Drops trailing zero bytes, e.g. [1, 0, 2, 0, 0] gives [1, 0, 2], and an all-zero array gives
     * an empty one. Empty input is returned as the same instance; other results are new arrays.
     */
    @JvmStatic
    fun trimTrailingZeros(value: ByteArray): ByteArray {
        if (value.isEmpty()) return value
        var trailingNulls = value.size - 1
        while (trailingNulls >= 0 && value[trailingNulls].toInt() == 0) {
            trailingNulls--
        }
        return value.copyOfRange(0, trailingNulls + 1)
    }

    /**
     * Drops leading zero bytes: [0, 0, 5] gives [5], and an all-zero or empty array gives a new
     * empty array. The result is always a new array.
     */
    @JvmStatic
    fun trimLeadingZeros(value: ByteArray): ByteArray {
        var zeroPrefix = 0
        while (zeroPrefix < value.size && value[zeroPrefix].toInt() == 0) {
            zeroPrefix++
        }
        if (zeroPrefix == value.size) return ByteArray(0)
        return value.copyOfRange(zeroPrefix, value.size)
    }

    /**
     * An empty prefix always matches; a value shorter than the prefix returns false before any
     * copy is made.
     */
    @JvmStatic
    fun startsWith(value: ByteArray, prefix: ByteArray): Boolean {
        if (value.size < prefix.size) return false
        return value.copyOfRange(0, prefix.size).contentEquals(prefix)
    }

    /**
     * Reads 1 to 4 bytes as an unsigned big-endian number; other sizes throw SdkException 1003
     * carrying the size. Four bytes with the top bit set give a negative Int, e.g. [0x80, 0, 0, 0]
     * gives Int.MIN_VALUE.
     */
    @JvmStatic
    fun bytesToInt(value: ByteArray): Int {
        if (value.isEmpty() || value.size > 4) {
            throw SdkException(1003, value.size.toString())
        }
        var result = 0
        for (index in value.indices) {
            // Each byte is masked to 0..255 before shifting, e.g. [0x01, 0x00] gives (1 shl 8) + 0
            // = 256.
            result += (value[index].toInt() and 0xFF) shl ((value.size - index - 1) * 8)
        }
        return result
    }

    /**
     * Same as bytesToInt but reads 1 to 6 bytes into a Long and throws 1004 otherwise; six bytes
     * fit in 48 bits, so the result is never negative.
     */
    @JvmStatic
    fun bytesToLong(value: ByteArray): Long {
        if (value.isEmpty() || value.size > 6) {
            throw SdkException(1004, value.size.toString())
        }
        var result = 0L
        for (index in value.indices) {
            result += (value[index].toLong() and 0xFFL) shl ((value.size - index - 1) * 8)
        }
        return result
    }

    @JvmStatic
    fun hexToBytes(value: String): ByteArray = hexToPaddedBytes(value, 0)

    /**
     * Removes two decrypted strings from the text, optionally left-pads it with '0' to byteLength
     * * 2 characters, then parses each character pair as a base-16 byte. Padding never shortens
     * longer text. An odd remaining length throws SdkException 1002 with the text, and any pair
     * that toInt(16) cannot read throws NumberFormatException.
     */
    @JvmStatic
    fun hexToPaddedBytes(value: String, byteLength: Int): ByteArray {
        val withoutFirst = value.replace(
            shiftDecrypt(
                -16777215 - Color.rgb(0, 0, 0),
                183 - TextUtils.indexOf("", '0'),
                true,
                "",
                1 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            ).intern(),
            ""
        )
        var hex = withoutFirst.replace(
            shiftDecrypt(
                1 - View.MeasureSpec.makeMeasureSpec(0, 0),
                TextUtils.lastIndexOf("", '0', 0, 0) + 163,
                false,
                "",
                1 - TextUtils.getOffsetAfter("", 0)
            ).intern(),
            ""
        )
        if (byteLength != 0) {
            // E.g. a remaining abc with byteLength 2 becomes 0abc, which parses to 0x0A 0xBC.
            hex = hex.padStart(byteLength shl 1, '0')
        }
        if (hex.length % 2 != 0) {
            throw SdkException(1002, hex)
        }
        val out = ByteArray(hex.length / 2)
        var i = 0
        while (i < out.size) {
            // Byte i comes from characters 2i and 2i + 1, read from the start of the text.
            out[i] = hex.substring(i * 2, i * 2 + 2).toInt(16).toByte()
            i++
        }
        return out
    }

    /**
     * Drops null entries, which only Java callers can pass, then returns what
     * ByteArrayCollection.dispatch produces for the collected arrays.
     */
    @JvmStatic
    fun concat(parts: List<ByteArray>): ByteArray {
        val collection = ByteArrayCollection()
        collection.addAll(parts.filterNotNull())
        return ByteArrayCollection.dispatch(
            arrayOf(collection), -1345585853, 1345585863, System.identityHashCode(collection)
        ) as ByteArray
    }

    /**
     * Passes the byte at index and the bit number to ByteCipher.dispatch; an index out of range
     * throws ArrayIndexOutOfBoundsException before that call.
     */
    @JvmStatic
    fun isBitSet(value: ByteArray, index: Int, bit: Int): Boolean =
        ByteCipher.dispatch(arrayOf<Any?>(value[index], bit), -1494477945, 1494477945, bit) as Boolean

    /**
     * Replaces value[index] in place with the byte ByteCipher.dispatch returns for the old byte,
     * bit and flag, so the caller's array is changed.
     */
    @JvmStatic
    fun setBit(value: ByteArray, index: Int, bit: Int, set: Boolean) {
        value[index] = ByteCipher.dispatch(arrayOf<Any?>(value[index], bit, set), -168078702, 168078712, bit) as Byte
    }

    /**
     * The source keeps a reference to value and converts it on every text() call, so later changes
     * to the array show up in the text.
     */
    @JvmStatic
    fun hexSource(value: ByteArray): TextSource = ByteCodecSource(value)

    /**
     * Each text() call renders the current hex of value, keeps its first visibleCount characters
     * and replaces every later one with the MaskCipher text; e.g. 2 bytes give 4 hex characters,
     * and visibleCount 1 keeps the first and masks three. Counts of zero or below mask everything;
     * counts at or above the hex length mask nothing.
     */
    @JvmStatic
    fun maskedHexSource(value: ByteArray, visibleCount: Int): TextSource {
        val source = object : TextSource {
            override fun text(): String {
                val sequence: CharSequence = toHex(value)
                val collection = ArrayList<Any>(sequence.length)
                for ((position, ch) in sequence.withIndex()) {
                    // Characters past the visible prefix are replaced by the mask text
                    val item: Any = if (position >= visibleCount) {
                        MaskCipher.decrypt("", -TextUtils.indexOf("", '0')).intern()
                    } else {
                        ch
                    }
                    collection.add(item)
                }
                return collection.joinToString("")
            }
        }
        return source
    }

    /**
     * Splits an even-length array into consecutive two-byte arrays, and an empty array into an
     * empty list; odd lengths throw SdkException 1015.
     */
    private fun pairsOf(args: Array<out Any?>): Any {
        val value = args[0] as ByteArray
        if (value.size % 2 == 0) {
            val pairs = ArrayList<ByteArray>()
            for (pairIndex in 0 until value.size / 2) {
                // Pair p covers bytes 2p and 2p + 1, e.g. 4 bytes give [b0, b1] and [b2, b3].
                pairs.add(value.sliceArray((pairIndex shl 1) until ((pairIndex + 1) shl 1)))
            }
            return pairs
        }
        // The message joins the size, a decrypted text and the digit 2.
        val message = StringBuilder().append(value.size)
            .append(
                shiftDecrypt(
                    1 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    190 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    true,
                    "",
                    2 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                ).intern()
            )
            .append(2)
            .toString()
        throw SdkException(1015, message)
    }

    /**
     * Big-endian: 0x01020304 gives 01 02 03 04; toByte keeps only the low eight bits of each
     * shifted value.
     */
    private fun intBytesOf(args: Array<out Any?>): Any {
        val value = (args[0] as Number).toInt()
        return byteArrayOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())
    }

    // Restores an embedded string; each character is offset, mixed by a reflectively
    // resolved method, then the result is rotated and optionally reversed.
    private fun shiftDecrypt(shift: Int, offset: Int, reverse: Boolean, data: String, length: Int): String {
        val source = data.toCharArray()
        val state = CharShiftState()
        var out = CharArray(length)
        state.index = 0
        // The loop never increments state.index itself; it ends only because the reflected advance
        // method is called with the state on each pass.
        while (state.index < length) {
            val index = state.index
            state.current = source[index]
            val shifted = (offset + state.current.code).toChar()
            out[index] = shifted
            // Each helper method is looked up once and stored in the shared cache under a fixed
            // key; later calls, and the reverse loop below using the same key, reuse it.
            val cache = ReflectionCache.methodCache
            out[index] = unwrapInvocation {
                var mixer = cache[-1852852329]
                if (mixer == null) {
                    val owner = ReflectionCache.loadClass(
                        Color.rgb(0, 0, 0) + 16777260,
                        (TextUtils.indexOf("", '0', 0, 0) + 46747).toChar(),
                        Gravity.getAbsoluteGravity(0, 0) + 725
                    ) as Class<*>
                    mixer = owner.getMethod(
                        decodeMethodName(11, 0, -1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1852852329] = mixer
                }
                (mixer as Method).invoke(null, shifted.code, shiftKey) as Char
            }
            unwrapInvocation {
                var advance = cache[1146700402]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 40,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 476
                    ) as Class<*>
                    advance = owner.getMethod(decodeMethodName(10, 0, -1), Any::class.java, Any::class.java)
                    cache[1146700402] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
        }
        // Rotates the result left by shift positions, e.g. length 5 with shift 2 turns abcde into
        // cdeab; shift must not exceed length, or arraycopy throws.
        if (shift > 0) {
            state.shift = shift
            val tmp = CharArray(length)
            System.arraycopy(out, 0, tmp, 0, length)
            System.arraycopy(tmp, 0, out, length - state.shift, state.shift)
            System.arraycopy(tmp, state.shift, out, 0, length - state.shift)
        }
        // Reversal runs after the rotation, and it again depends on the advance method to move
        // state.index.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                reversed[index] = out[length - index - 1]
                unwrapInvocation {
                    val cache = ReflectionCache.methodCache
                    var advance = cache[1146700402]
                    if (advance == null) {
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            40 - View.MeasureSpec.getMode(0),
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            475 - groupPosition.compareTo(0L)
                        ) as Class<*>
                        advance = owner.getMethod(decodeMethodName(10, 0, -1), Any::class.java, Any::class.java)
                        cache[1146700402] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
            }
            out = reversed
        }
        return String(out)
    }

    // Restores an embedded string with a keyed stream whose state is driven by
    // reflectively resolved methods.
    private fun streamDecrypt(keyOffset: Int, keyA: String, keyB: String, data: String, seed: Char): String {
        val source = data.toCharArray()
        val state = CipherState()
        val left = keyA.toCharArray()
        val right = keyB.toCharArray()
        // Only left[0] and right[2] are altered by seed and keyOffset, so both key strings must be
        // long enough for those indices and for the indices the readers return.
        left[0] = (left[0].code xor seed.code).toChar()
        right[2] = (right[2].code + keyOffset.toChar().code).toChar()
        val out = CharArray(source.size)
        state.index = 0
        // Unlike in shiftDecrypt, this loop advances state.index itself at the end of each pass.
        while (state.index < source.size) {
            val cache = ReflectionCache.methodCache
            // Two reflected readers derive index values from the state; firstIndex addresses right
            // and secondIndex addresses both keys below.
            val firstIndex = unwrapInvocation {
                var reader = cache[353130590]
                if (reader == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 53,
                        (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1053
                    ) as Class<*>
                    reader = owner.getMethod(decodeMethodName(0, 0, -1), Any::class.java)
                    cache[353130590] = reader
                }
                (reader as Method).invoke(null, state) as Int
            }
            val secondIndex = unwrapInvocation {
                var reader = cache[-691465544]
                if (reader == null) {
                    val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        52 - groupPosition.compareTo(0L),
                        (31654 - TextUtils.getOffsetBefore("", 0)).toChar(),
                        2113 - View.getDefaultSize(0, 0)
                    ) as Class<*>
                    reader = owner.getMethod(decodeMethodName(1, 0, -1), Any::class.java)
                    cache[-691465544] = reader
                }
                (reader as Method).invoke(null, state) as Int
            }
            // left is indexed modulo 4 here, so it needs at least four characters.
            val leftValue = left[state.index % 4].code * 32718
            val rightChar = right[firstIndex]
            // update receives the state and the scaled left and right key values; it changes the
            // state, whose output field is read after the mixer runs.
            unwrapInvocation {
                var update = cache[-661413683]
                if (update == null) {
                    val owner = ReflectionCache.loadClass(
                        View.MeasureSpec.getMode(0) + 40,
                        (46272 - (Process.myTid() shr 22)).toChar(),
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 1700
                    ) as Class<*>
                    update = owner.getMethod(
                        decodeMethodName((nameTable[0] + 1).toByte().toInt(), 0, -1),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-661413683] = update
                }
                (update as Method).invoke(null, state, leftValue, rightChar.code)
            }
            val mixedLeft = left[secondIndex].code * 32718
            val mixedRight = right[firstIndex]
            // The mixer's result overwrites right[secondIndex], so later characters depend on keys
            // changed by earlier ones and the order of positions matters.
            right[secondIndex] = unwrapInvocation {
                var mixer = cache[902311227]
                if (mixer == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                    val length = PointF.length(0.0f, 0.0f)
                    val lengthSign = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
                    val owner = ReflectionCache.loadClass(
                        degreesSign + 49,
                        View.combineMeasuredStates(0, 0).toChar(),
                        lengthSign + 2982
                    ) as Class<*>
                    mixer = owner.getMethod(
                        decodeMethodName(nameTable[0].toInt(), 0, -1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[902311227] = mixer
                }
                (mixer as Method).invoke(null, mixedLeft, mixedRight.code) as Char
            }
            // state.output, set through the reflected calls, becomes the new left key character
            // and the keystream value for this position.
            left[secondIndex] = state.output
            val decoded = left[secondIndex]
            val index = state.index
            // The key character is XORed with the data character and with the three field
            // constants, each unmasked with STREAM_MASK; converting to Int and then Char keeps
            // only the low 16 bits.
            out[index] = (decoded.code.toLong() xor source[index].code.toLong() xor (cipherMask xor STREAM_MASK) xor
                (cipherSeed.toLong() xor STREAM_MASK).toInt().toLong() xor
                (cipherChar.code.toLong() xor STREAM_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = index + 1
        }
        return String(out)
    }

    /**
     * Builds a Latin-1 name of 1 - count * 3 bytes: the first byte is 119 - start, and each later
     * byte subtracts the next table entry read from position offset + 5 onward. With count 0, as
     * in every call here, the single byte depends only on start and the table is not read.
     */
    private fun decodeMethodName(start: Int, count: Int, offset: Int): String {
        var position = offset + 4
        var value = 119 - start
        val table = nameTable
        val length = 1 - count * 3
        val out = ByteArray(length)
        var index = 0
        while (true) {
            position++
            val next = index + 1
            out[index] = value.toByte()
            if (next == length) {
                return String(out, Charsets.ISO_8859_1)
            }
            value -= table[position]
            index = next
        }
    }
}

/**
 * Decrypts the embedded text for maskedHexSource, working on character pairs with 16 rounds each
 * through a reflected round function shared under one cache key.
 */
private object MaskCipher {
    private val nameTable: ByteArray = byteArrayOf()
    /**
     * roundKey1 and roundKey3 are unmasked with ROUND_MASK inside the shift-add mix terms;
     * roundKey2 and roundKey4 go straight to the round function.
     */
    private val roundKey1: Char = '\uc760'
    private val roundKey2: Char = '\u96a2'
    private val roundKey3: Char = '\u71c7'
    private val roundKey4: Char = '\ufd49'

    // 0x8c7f1b8cf2d29489 as a signed long
    private const val ROUND_MASK: Long = -0x7380E4730D2D6B77L

    // Restores an embedded string two characters at a time over 16 rounds.
    fun decrypt(data: String, length: Int): String {
        val source = data.toCharArray()
        val state = PairCipherState()
        val out = CharArray(source.size)
        state.index = 0
        val pair = CharArray(2)
        // The data length must be even, because each pass also reads source[index + 1].
        while (state.index < source.size) {
            var position = state.index
            pair[0] = source[position]
            position++
            pair[1] = source[position]
            // sum starts at 58224 and drops by 40503 after each round, reaching 58224 - 15 * 40503
            // = -549321 in the last round.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val right = pair[1]
                val left = pair[0]
                val leftMix = (left.code + sum) xor
                    ((left.code shl 4) + (roundKey1.code.toLong() xor ROUND_MASK).toInt().toChar().code)
                val leftShift = left.code ushr 5
                // The second character is updated from the first, then the first from the updated
                // second, so these two steps must stay in this order.
                pair[1] = unwrapInvocation {
                    val cache = ReflectionCache.methodCache
                    var roundFunction = cache[278554171]
                    if (roundFunction == null) {
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 43,
                            (View.MeasureSpec.getMode(0) + 52893).toChar(),
                            339 - groupPosition.compareTo(0L)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        roundFunction = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = roundFunction
                    }
                    (roundFunction as Method).invoke(null, right.code, leftMix, leftShift, roundKey2.code) as Char
                }
                val nextLeft = pair[0]
                val updated = pair[1]
                val rightMix = (updated.code + sum) xor
                    ((updated.code shl 4) + (roundKey3.code.toLong() xor ROUND_MASK).toInt().toChar().code)
                val rightShift = updated.code ushr 5
                pair[0] = unwrapInvocation {
                    val cache = ReflectionCache.methodCache
                    var roundFunction = cache[278554171]
                    if (roundFunction == null) {
                        val owner = ReflectionCache.loadClass(
                            Color.blue(0) + 43,
                            (52892 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            KeyEvent.normalizeMetaState(0) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        roundFunction = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = roundFunction
                    }
                    (roundFunction as Method).invoke(null, nextLeft.code, rightMix, rightShift, roundKey4.code) as Char
                }
                sum -= 40503
                round++
            }
            val target = state.index
            out[target] = pair[0]
            out[target + 1] = pair[1]
            // The reflected advance call is what moves state.index to the next pair; out is filled
            // at index and index + 1 before it runs.
            unwrapInvocation {
                val cache = ReflectionCache.methodCache
                var advance = cache[575768547]
                if (advance == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                    val owner = ReflectionCache.loadClass(
                        39 - (ViewConfiguration.getTapTimeout() shr 16),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        frictionSign + 1739
                    ) as Class<*>
                    advance = owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                    cache[575768547] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
        }
        // Only the first length characters are returned, so length must not exceed the decrypted
        // size.
        return String(out, 0, length)
    }

    /**
     * Builds a Latin-1 name of count * 3 + 1 bytes starting at start * 4 + 110, each later byte
     * subtracting table entries read from 4 - offset * 2 on; with count 0, as in its one call, the
     * table is not read.
     */
    private fun decodeMethodName(start: Int, count: Int, offset: Int): String {
        var position = 4 - offset * 2
        var value = start * 4 + 110
        val table = nameTable
        val length = count * 3 + 1
        val out = ByteArray(length)
        val last = length - 1
        var index = 0
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            index++
            val next = table[position]
            position++
            value = -next + value
        }
    }
}

// Rethrows the underlying cause of a failed reflective call.
private inline fun <T> unwrapInvocation(block: () -> T): T {
    // Method.invoke wraps a helper's exception in InvocationTargetException, and rethrowing its
    // cause surfaces the original exception. Failures without a cause, such as a
    // ClassCastException from a result cast, are rethrown as they are.
    try {
        return block()
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}
