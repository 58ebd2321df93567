/*
 * Turns a JSON string into an EndpointConfiguration by reading five lists and one object from it,
 * each under a key that decodeString produces at run time, and each paired with its own mapper.
 * decodeString runs the input two characters at a time through 16 rounds per block. Each round
 * calls a method loaded by reflection and cached in MethodCache.methods, and a second reflected
 * method, whose name comes from buildKeyString, moves a BlockCursor to the next block. The four
 * char keys are set once by initKeys during object initialization, so they are in place before any
 * decoding. The counters are shared object state that every call rewrites without synchronization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import org.json.JSONObject

object SouthPacificEndpoint {
    private var keyBytes: ByteArray? = byteArrayOf()
    private val seed = 0x73
    private var stateIndex = 0
    private var stateStep = 1
    private var stateA = 0
    private var stateB = 1

    private var firstRoundKey: Char = '\u0000'
    private var firstShiftKey: Char = '\u0000'
    private var secondShiftKey: Char = '\u0000'
    private var secondRoundKey: Char = '\u0000'

    /**
     * initKeys must run before any decodeString call, because each round reads the four keys. With
     * stateB at 1, stateA becomes (1 + 115) % 128 = 116.
     */
    init {
        initKeys()
        stateA = (stateB + 115) % 128
    }

    @JvmStatic
    fun parse(json: String): EndpointConfiguration {
        // JSONObject throws JSONException here if the input is not a well-formed JSON object,
        // before any key is decoded.
        val jsonObject = JSONObject(json)
        val configuration = EndpointConfiguration(
            jsonObject.parseList(run {
                val out = arrayOfNulls<Any>(1)
                // Color.red(0) is 0, so the requested key length is 8.
                decodeString("", 8 - Color.red(0), out)
                out[0] as String
            }.intern(), FirstListMapper),
            jsonObject.parseList(run {
                val out = arrayOfNulls<Any>(1)
                // makeMeasureSpec(0, UNSPECIFIED) yields 0, so the requested length is 6.
                decodeString("", 6 - View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), out)
                out[0] as String
            }.intern(), SecondListMapper),
            jsonObject.parseList(run {
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val out = arrayOfNulls<Any>(1)
                // The sign test maps the converted degrees to -1, 0 or 1. A zero input gives 0.0,
                // so the length is 13.
                decodeString("", (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 13, out)
                out[0] as String
            }.intern(), ThirdListMapper),
            jsonObject.parseList(run {
                val out = arrayOfNulls<Any>(1)
                decodeString("", MotionEvent.axisFromString("") + 10, out)
                out[0] as String
            }.intern(), FourthListMapper),
            jsonObject.parseList(run {
                val out = arrayOfNulls<Any>(1)
                // TextUtils.indexOf("", "") is 0, so the requested length is 16.
                decodeString("", TextUtils.indexOf("", "") + 16, out)
                out[0] as String
            }.intern(), FifthListMapper),
            jsonObject.parseObject(run {
                val maxVolume = AudioTrack.getMaxVolume()
                val out = arrayOfNulls<Any>(1)
                // The sign of the maximum volume is subtracted from 18, so a positive volume gives
                // a length of 17.
                decodeString("", 18 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1), out)
                out[0] as String
            }.intern(), SingleEntryMapper)
        )
        // With stateB at 1, check is 20 and stateA becomes 20.
        val check = stateB + 19
        stateA = check % 128
        // stateB stays 1, so this branch is never taken
        if (check % 2 != 0) {
            58 / 0
        }
        return configuration
    }

    // Decodes the characters in two-char blocks, 16 reflective rounds per block
    private fun decodeString(arg: String, infoStartLen: Int, out: Array<Any?>) {
        stateIndex = (stateStep + 125) % 128
        val working = arg.toCharArray()
        stateStep = (stateIndex + 7) % 128
        // The cursor's index is only moved by the reflected call after each block, so the outer
        // loop ends only if that call advances it.
        val offset = BlockCursor()
        val output = CharArray(working.size)
        offset.index = 0
        val block = CharArray(2)
        while (offset.index < working.size) {
            block[0] = working[offset.index]
            // Reads index + 1, so the input needs an even number of characters.
            block[1] = working[offset.index + 1]
            // Each block starts its rounds from 58224. The value drops by 40503 per round and is
            // allowed to go negative as an Int.
            var lfsr = 58224
            var r = 0
            while (r < 16) {
                stateStep = (stateIndex + 97) % 128
                val slice = block[1]
                val a0 = block[0]
                // Mixes the low char with the round value and a key derived by XORing
                // firstRoundKey with a 64-bit constant and truncating the result to a char.
                val mixed = (a0.code + lfsr) xor
                    ((a0.code shl 4) + (firstRoundKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shifted = a0.code ushr 5
                val cache = MethodCache.methods
                val decodedHigh = try {
                    // Looks the method up once and then reuses it. The second half of the round
                    // checks the same cache key, so it normally gets this method back.
                    var roundMethod = cache[278554171]
                    if (roundMethod == null) {
                        val owner = MethodCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 43,
                            (ImageFormat.getBitsPerPixel(0) + 52894).toChar(),
                            339 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        roundMethod = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = roundMethod
                    }
                    (roundMethod as Method).invoke(null, slice.code, mixed, shifted, firstShiftKey.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown inside the target, so the underlying
                    // cause is rethrown when there is one.
                    throw e.cause ?: e
                }
                block[1] = decodedHigh

                // Keeps the old low char, because block[0] is replaced only after the second call.
                val tmp = block[0]
                val mixedSecond = (decodedHigh.code + lfsr) xor
                    ((decodedHigh.code shl 4) + (secondRoundKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shiftedSecond = decodedHigh.code ushr 5
                val decodedLow = try {
                    var roundMethod = cache[278554171]
                    if (roundMethod == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = MethodCache.loadClass(
                            42 - TextUtils.indexOf("", '0', 0, 0),
                            (52894 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        roundMethod = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = roundMethod
                    }
                    (roundMethod as Method).invoke(null, tmp.code, mixedSecond, shiftedSecond, secondShiftKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = decodedLow

                lfsr -= 40503
                r++
            }

            // Stores the decoded pair at the positions it was read from, so output lines up with
            // the input.
            output[offset.index] = block[0]
            output[offset.index + 1] = block[1]
            try {
                val cache = MethodCache.methods
                var advance = cache[575768547]
                if (advance == null) {
                    val owner = MethodCache.loadClass(
                        38 - ExpandableListView.getPackedPositionChild(0L),
                        TextUtils.getOffsetAfter("", 0).toChar(),
                        TextUtils.indexOf("", '0', 0) + 1741
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // With all three arguments 0, buildKeyString yields a one-byte name.
                    buildKeyString(0, 0, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[575768547] = advance
                }
                (advance as Method).invoke(null, offset, offset)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            stateIndex = (stateStep + 43) % 128
        }
        // Keeps only the first infoStartLen decoded chars. The String constructor throws if that
        // exceeds the output length.
        out[0] = String(output, 0, infoStartLen)
    }

    // Builds a short name from keyBytes, starting from a seed value
    private fun buildKeyString(
        startByte: Byte,
        lenByte: Byte,
        offsetByte: Short,
        out: Array<Any?>
    ) {
        val data = keyBytes
        // For startByte 0, len is 1. For lenByte 0, start is 4. For offsetByte 0, base is 110.
        val len = 1 - startByte * 2
        var start = 4 - lenByte * 3
        val base = offsetByte * 3 + 110
        val result = ByteArray(len)
        val last = len - 1
        var i = 0
        // When keyBytes is present, the first byte is base. With len 1 the loop ends on its first
        // pass, so keyBytes is never indexed and the result is the single byte 110.
        var value = if (data == null) last + start++ else base
        while (true) {
            result[i] = value.toByte()
            if (i == last) {
                // ISO-8859-1 maps each byte to one char, so the name has exactly len characters.
                out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                return
            }
            // Each further byte is a running sum over keyBytes starting at index start, and Byte
            // conversion wraps it.
            value += data!![start]
            start++
            i++
        }
    }

    /**
     * Sets the two round keys and two shift keys that decodeString feeds into every round.
     */
    private fun initKeys() {
        firstShiftKey = '\u8860'
        firstRoundKey = '\ue19f'
        secondRoundKey = '\uaab0'
        secondShiftKey = '\u38d7'
    }
}
