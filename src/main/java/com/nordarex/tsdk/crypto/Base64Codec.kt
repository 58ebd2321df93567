/*
 * Base64 encoding and decoding: encode maps bytes through a 64-entry table that the init block
 * builds once, and decode reads the standard and URL-safe alphabets directly without that table.
 * The table starts as text that decryptString recovers; ByteSequence.dispatch then turns it into
 * bytes. decryptString needs the four key chars set by initKeys, and it caches round and cursor
 * methods in ReflectionCache.methods, where decodeKeyText supplies one method name. All shared
 * state lives in the object and is fixed during class initialization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object Base64Codec {
    /**
     * Mixed with key0 and key2 by XOR in every round of decryptString.
     */
    private const val KEY_MASK = -0x7380E4730D2D6B77L
    private const val keySeed = 107
    /**
     * Source of the running differences read by decodeKeyText.
     */
    private val keyBytes: ByteArray? = byteArrayOf()

    /**
     * All four keys are still zero until initKeys runs inside the init block, so no decryption can
     * happen before that call.
     */
    private var key1 = '\u0000'
    private var key0 = '\u0000'
    private var key2 = '\u0000'
    private var key3 = '\u0000'

    /**
     * Indexed by encodeWithTable with values 0 to 63, so it must hold at least 64 entries.
     */
    private val encodeTable: ByteArray

    init {
        // Has to come first, because decryptString reads the keys on every round.
        initKeys()
        val tableLength = 63 - ImageFormat.getBitsPerPixel(0)
        val decoded = arrayOfNulls<Any>(1)
        // The result comes back through decoded[0]; tableLength caps how many decrypted chars are
        // kept.
        decryptString("", tableLength, decoded)
        val tableSource = ByteSequence.fromString((decoded[0] as String).intern())
        encodeTable = ByteSequence.dispatch(
            arrayOf<Any?>(tableSource), -1179269472, 1179269473,
            System.identityHashCode(tableSource)
        ) as ByteArray

        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The sign of the CPU time (-1, 0 or 1) makes this 66, 65 or 64.
        val alternateLength = 65 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
        val alternateDecoded = arrayOfNulls<Any>(1)
        decryptString("", alternateLength, alternateDecoded)
        val alternateSource = ByteSequence.fromString((alternateDecoded[0] as String).intern())
        // Built like the encode table but not kept.
        val alternateTable = ByteSequence.dispatch(
            arrayOf<Any?>(alternateSource), -1179269472, 1179269473,
            System.identityHashCode(alternateSource)
        ) as ByteArray
    }

    @JvmStatic
    fun encode(bytes: ByteArray): String = encodeWithTable(bytes, encodeTable)

    @JvmStatic
    fun decode(text: String): ByteArray? {
        // Trailing padding and whitespace are dropped first, so end counts only data chars plus
        // any inner whitespace.
        var end = text.length
        while (end > 0) {
            val ch = text[end - 1]
            if (ch == '=' || ch == '\n' || ch == '\r' || ch == ' ' || ch == '\t') {
                end--
            } else {
                break
            }
        }

        // Each char carries 6 bits, so end chars yield at most end*6/8 bytes, for example 3 chars
        // give 2 bytes. Inner whitespace makes this an overestimate, which the copy at the end
        // trims.
        val out = ByteArray((end * 6L / 8L).toInt())
        var outIndex = 0
        var buffer = 0
        var bits = 0
        var i = 0

        while (i < end) {
            val ch = text[i]
            // Both '+'/'-' and '/'/'_' are accepted, so standard and URL-safe input decode alike;
            // '=' or any other char here returns null.
            val value = when (ch) {
                in 'A'..'Z' -> ch.code - 'A'.code
                in 'a'..'z' -> ch.code - 'a'.code + 26
                in '0'..'9' -> ch.code - '0'.code + 52
                '+', '-' -> 62
                '/', '_' -> 63
                '\n', '\r', ' ', '\t' -> {
                    i++
                    continue
                }
                else -> return null
            }

            // Only the low 24 bits matter; older bits are shifted out or cut off by toByte.
            buffer = (buffer shl 6) or value
            // Despite its name, this counts chars, and every fourth char completes three bytes.
            bits++
            if (bits % 4 == 0) {
                out[outIndex++] = (buffer shr 16).toByte()
                out[outIndex++] = (buffer shr 8).toByte()
                out[outIndex++] = buffer.toByte()
            }
            i++
        }

        // A single leftover char holds only 6 bits, too few for a byte, so the input is rejected.
        // Worked example for "TWE=": with T=19, W=22 and E=4, case 3 outputs 0x4D and 0x61.
        when (bits % 4) {
            1 -> return null
            // The 12 leftover bits are moved up and shifted down so that their top 8 bits form one
            // byte.
            2 -> out[outIndex++] = (buffer shl 12 shr 16).toByte()
            3 -> {
                buffer = buffer shl 6
                out[outIndex++] = (buffer shr 16).toByte()
                out[outIndex++] = (buffer shr 8).toByte()
            }
        }

        // The copy is made only when whitespace or short groups left unused space.
        return if (outIndex == out.size) out else out.copyOf(outIndex)
    }

    private fun encodeWithTable(value: ByteArray, table: ByteArray): String {
        // Four chars per started group of three bytes, so 4 input bytes give 8 output bytes.
        val out = ByteArray(((value.size + 2) / 3) shl 2)
        val fullLength = value.size - value.size % 3

        var i = 0
        var written = 0
        while (i < fullLength) {
            val first = value[i]
            val second = value[i + 1]
            val third = value[i + 2]
            out[written] = table[(first.toInt() and 0xFF) shr 2]
            out[written + 1] = table[(first.toInt() and 0x03 shl 4) or ((second.toInt() and 0xFF) shr 4)]
            out[written + 2] = table[(second.toInt() and 0x0F shl 2) or ((third.toInt() and 0xFF) shr 6)]
            out[written + 3] = table[third.toInt() and 0x3F]
            i += 3
            written += 4
        }

        // With 4 bytes, fullLength is 3 and remaining is 1, which writes two table chars and "==".
        when (val remaining = value.size - fullLength) {
            1 -> {
                val first = value[i]
                out[written] = table[(first.toInt() and 0xFF) shr 2]
                out[written + 1] = table[(first.toInt() and 0x03) shl 4]
                // Padding is always '=', whatever the table holds.
                out[written + 2] = '='.code.toByte()
                out[written + 3] = '='.code.toByte()
            }

            2 -> {
                val first = value[i]
                val second = value[i + 1]
                out[written] = table[(first.toInt() and 0xFF) shr 2]
                out[written + 1] = table[(first.toInt() and 0x03 shl 4) or ((second.toInt() and 0xFF) shr 4)]
                out[written + 2] = table[(second.toInt() and 0x0F) shl 2]
                out[written + 3] = '='.code.toByte()
            }
        }

        // The keys sum to 0, not 1, so Utf8Codec.dispatch takes its bytes-to-String branch.
        return Utf8Codec.dispatch(
            arrayOf<Any?>(out), -1471688950, 1471688950,
            System.currentTimeMillis().toInt()
        ) as String
    }

    private fun initKeys() {
        key1 = '\uA134'
        key0 = '\uB323'
        key2 = '\uBA89'
        key3 = '\u2DF7'
    }

    /**
     * Decrypts the character pairs of [text] in 16 rounds each, using a round function that is
     * loaded by reflection, and stores the first [length] characters in [result].
     */
    private fun decryptString(text: String, length: Int, result: Array<Any?>) {
        val source = text.toCharArray()
        val cursor = CipherCursor()
        val output = CharArray(source.size)
        cursor.index = 0
        val pair = CharArray(2)
        val intType = Int::class.javaPrimitiveType
        while (cursor.index < source.size) {
            var position = cursor.index
            pair[0] = source[position]
            // Each step reads two chars, so the source is consumed in pairs.
            position++
            pair[1] = source[position]
            // sum starts at 58224 and drops by 40503 after every round, so each of the 16 rounds
            // mixes in a different value.
            var sum = 58224
            for (round in 0 until 16) {
                val right = pair[1]
                val left = pair[0]
                val mixedLeft = (left.code + sum) xor
                    ((left.code shl 4) + (key0.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val methods: MutableMap<Int, Any?>
                val newRight: Char
                try {
                    methods = ReflectionCache.methods
                    // The round method is loaded once and cached under this key; the second
                    // half-round reuses the same entry.
                    var method = methods[278554171]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 43,
                            (52892 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            339 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        method = type.getMethod("", intType, intType, intType, intType)
                        methods[278554171] = method
                    }
                    // The new right half depends on the old right, a mix of the left half and
                    // key1.
                    newRight = (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, key1.code) as Char
                } catch (e: Throwable) {
                    // Unwrapping the cause makes an InvocationTargetException surface as the error
                    // thrown inside the method.
                    throw e.cause ?: e
                }
                pair[1] = newRight

                val nextLeft = pair[0]
                val mixedRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (key2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val newLeft: Char
                try {
                    var method = methods[278554171]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            43 - Color.alpha(0),
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 52894).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 339
                        ) as Class<*>
                        method = type.getMethod("", intType, intType, intType, intType)
                        methods[278554171] = method
                    }
                    newLeft = (method as Method).invoke(null, nextLeft.code, mixedRight, shiftedRight, key3.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                sum -= 40503
            }

            val index = cursor.index
            output[index] = pair[0]
            output[index + 1] = pair[1]
            try {
                val methods: MutableMap<Int, Any?> = ReflectionCache.methods
                // A separate cached method moves the cursor, and its name comes from
                // decodeKeyText.
                var method = methods[575768547]
                if (method == null) {
                    val classIndex = 38 - ImageFormat.getBitsPerPixel(0)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
                    val realtimeSign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
                    val type = ReflectionCache.loadClass(
                        classIndex,
                        (1 - frictionSign).toChar(),
                        realtimeSign + 1739
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyText(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[575768547] = method
                }
                // Advances the cursor to the next pair.
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept, so length must not exceed the source size.
        result[0] = String(output, 0, length)
    }

    /** Builds a name from a start value and the running differences taken from [keyBytes]. */
    private fun decodeKeyText(
        argumentLength: Short,
        argumentSmallCount: Short,
        argumentLargeCount: Byte,
        decoded: Array<Any?>
    ) {
        val source = keyBytes
        // With all-zero arguments the length is 1, and the loop returns after its first byte
        // without reading keyBytes.
        val length = 1 - argumentLength * 3
        var offset = argumentLargeCount * 3 + 4
        var accumulator = 110 - argumentSmallCount * 3
        val buffer = ByteArray(length)
        var index = 0
        // When keyBytes is null, only a length of 1 finishes; any longer length reaches source!!
        // and throws.
        if (source == null) {
            offset++
            accumulator = -length + accumulator
        }
        while (true) {
            val next = index + 1
            buffer[index] = accumulator.toByte()
            if (next == length) {
                // Masking with 0xFF maps each byte to a char from U+0000 to U+00FF.
                decoded[0] = String(CharArray(length) { (buffer[it].toInt() and 0xFF).toChar() })
                return
            }
            val step = source!![offset]
            offset++
            index = next
            // Each next char is the previous one minus the next difference byte.
            accumulator = -step + accumulator
        }
    }
}
