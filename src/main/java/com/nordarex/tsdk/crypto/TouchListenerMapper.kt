/*
 * Maps one JSON object to a TouchSequence made of a string, an int and a string, and serves as the
 * function JsonHelpers.mapObjects applies to each element in CardParser.parseConfig. Each of the
 * three keys is computed by decodeBytes, which runs a keyed loop over its source characters. That
 * loop calls helpers found by reflection through ReflectionCache, cached under integer ids and
 * named by buildString over cipherBytes. The counters stateA to stateD are shared by every method
 * and kept modulo 128, and invoke returns only when stateC + 77 is odd.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import org.json.JSONObject

/**
 * Maps a JSON object to a [TouchSequence].
 */
internal object TouchListenerMapper : (JSONObject) -> TouchSequence {
    // 0x92f4e2a0773cbefe as a signed long
    private const val SEQUENCE_KEY = -0x6d0b1d5f88c34102L

    /**
     * The byte source buildString adds up to produce reflective method names; initCipher sets it.
     */
    private var cipherBytes: ByteArray? = null
    private var cipherSeed: Int = 0
    /**
     * sequenceA, sequenceB and keyBytes are each XORed with SEQUENCE_KEY before being mixed into
     * every output character in decodeBytes.
     */
    private var sequenceA: Long = 0L
    private var sequenceB: Char = '\u0000'
    private var keyBytes: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var stateC: Int = 0
    private var stateD: Int = 0

    /**
     * Fills cipherBytes, then the counters, then the key fields. With stateC 0, flow is 1, which
     * is odd, so stateD becomes 1 and the initializer finishes without throwing.
     */
    init {
        initCipher()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initKeys()
        val flow = stateC + 1
        stateD = flow % 128
        if (flow % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Delegates to decodeSequence. The result is returned only when stateC + 77 is odd, that is
     * when stateC is even, and otherwise NullPointerException is thrown.
     */
    override fun invoke(json: JSONObject): TouchSequence {
        val flow = stateD + 53
        stateC = flow % 128
        val parity = flow % 2
        val sequence = decodeSequence(json)
        val next = stateC + 77
        stateD = next % 128
        if (next % 2 != 0) {
            return sequence
        }
        throw NullPointerException()
    }

    /**
     * Reads three fields under keys from decodeBytes: a required string, an int through getInt,
     * which throws JSONException for a missing or non-numeric value, and a second required string.
     */
    fun decodeSequence(obj: JSONObject): TouchSequence {
        val firstAdjust = Color.argb(0, 0, 0, 0)
        val minVolume = AudioTrack.getMinVolume()
        val firstMask = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decodeBytes(firstAdjust, "", "\u0000\u0000\u0000\u0000", "", firstMask, firstOut)
        val s: String = obj.getString((firstOut[0] as String).intern())
        val secondAdjust = ViewConfiguration.getMaximumFlingVelocity() shr 16
        val secondMask = (AndroidCharacter.getMirror('0').code - 48).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeBytes(secondAdjust, "", "\u0000\u0000\u0000\u0000", "", secondMask, secondOut)
        val x = obj.getInt((secondOut[0] as String).intern())
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val thirdAdjust = -1988075755 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
        val thirdMask = ExpandableListView.getPackedPositionType(0L).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeBytes(thirdAdjust, "", "\u0000\u0000\u0000\u0000", "", thirdMask, thirdOut)
        val y: String = obj.getString((thirdOut[0] as String).intern())
        // The TouchSequence constructor takes the fields in reading order: string, int, string.
        val sequence = TouchSequence(s, x, y)
        val flow = stateC + 59
        stateD = flow % 128
        val parity = flow % 2
        return sequence
    }

    // Decodes a string with a key/state swap cipher into out[0].
    private fun decodeBytes(
        adjust: Int,
        keySource: String?,
        stateSource: String?,
        source: String?,
        mask: Char,
        out: Array<Any?>
    ) {
        // Every call first moves stateB from stateA, whatever its inputs.
        val flow = stateA + 97
        stateB = flow % 128
        val parity = flow % 2
        val chars = source?.toCharArray()
        val stateChars = stateSource?.toCharArray()
        val keyChars: CharArray?
        if (keySource == null) {
            keyChars = null
        } else {
            val next = stateA + 73
            stateB = next % 128
            if (next % 2 == 0) {
                keySource.toCharArray()
                throw NullPointerException()
            }
            keyChars = keySource.toCharArray()
        }
        val cipher = StreamCipherState()
        val keyLength = keyChars!!.size
        // The loop changes key and state, so it works on copies of the caller's character arrays.
        val key = CharArray(keyLength)
        val stateLength = stateChars!!.size
        val state = CharArray(stateLength)
        System.arraycopy(keyChars, 0, key, 0, keyLength)
        System.arraycopy(stateChars, 0, state, 0, stateLength)
        // Only key[0] and state[2] are tweaked, so key must hold at least one character and state
        // at least three. adjust is cut to its low 16 bits through toChar.
        key[0] = (key[0].code xor mask.code).toChar()
        state[2] = (state[2].code + adjust.toChar().code).toChar()
        val length = chars!!.size
        val result = CharArray(length)
        cipher.index = 0
        // Produces one output character per source character, and cipher.index tracks the position
        // shared with the helpers.
        while (cipher.index < length) {
            val step = stateB + 19
            stateA = step % 128
            val stepParity = step % 2
            // Two helpers each take the cipher object and return an index: first selects a state
            // character and second selects the key and state slots rewritten below.
            val first: Int = try {
                var method = ReflectionCache.methodCache[353130590]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val classIndex = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 52
                    val classKey = ExpandableListView.getPackedPositionType(0L).toChar()
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val target = ReflectionCache.loadClass(
                        classIndex,
                        classKey,
                        (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 1053
                    ) as Class<*>
                    val nameBase: Byte = 0
                    val namePosition: Byte = nameBase
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(nameBase.toShort(), namePosition.toShort(), namePosition.toInt(), nameOut)
                    method = target.getMethod(nameOut[0] as String, Any::class.java)
                    ReflectionCache.methodCache.put(353130590, method)
                }
                (method as Method).invoke(null, cipher) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val second: Int = try {
                var method = ReflectionCache.methodCache[-691465544]
                if (method == null) {
                    val target = ReflectionCache.loadClass(
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 52,
                        (31654 - View.resolveSize(0, 0)).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2113
                    ) as Class<*>
                    val nameBase: Byte = 1
                    val namePosition = (nameBase - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(nameBase.toShort(), namePosition.toShort(), namePosition.toInt(), nameOut)
                    method = target.getMethod(nameOut[0] as String, Any::class.java)
                    ReflectionCache.methodCache.put(-691465544, method)
                }
                (method as Method).invoke(null, cipher) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The key repeats every four characters, so a key shorter than four throws
            // ArrayIndexOutOfBoundsException once cipher.index % 4 passes its end.
            val keyValue = key[cipher.index % 4].code * 32718
            val stateValue = state[first]
            // This helper's return value is discarded. After it runs, cipher.value is read to
            // overwrite key[second].
            try {
                var method = ReflectionCache.methodCache[-661413683]
                if (method == null) {
                    val classIndex = 40 - Color.red(0)
                    val classKey = (Drawable.resolveOpacity(0, 0) + 46272).toChar()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val target = ReflectionCache.loadClass(
                        classIndex,
                        classKey,
                        (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1701
                    ) as Class<*>
                    val namePosition: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(53.toShort(), namePosition.toShort(), namePosition.toInt(), nameOut)
                    method = target.getMethod(nameOut[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(-661413683, method)
                }
                (method as Method).invoke(null, cipher, keyValue, stateValue.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val swapKey = key[second].code * 32718
            val swapState = state[first]
            val swapped: Char = try {
                var method = ReflectionCache.methodCache[902311227]
                if (method == null) {
                    val target = ReflectionCache.loadClass(
                        49 - (ViewConfiguration.getTapTimeout() shr 16),
                        View.resolveSize(0, 0).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 2983
                    ) as Class<*>
                    val namePosition: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(52.toShort(), namePosition.toShort(), namePosition.toInt(), nameOut)
                    method = target.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache.put(902311227, method)
                }
                (method as Method).invoke(null, swapKey, swapState.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // state[second] receives the helper's character, and key[second] receives
            // cipher.value, so later positions see the updated tables.
            state[second] = swapped
            key[second] = cipher.value
            val current = key[second]
            val index = cipher.index
            // The output character is key[second] xor the source character xor each of the three
            // XORed key fields. sequenceB's term is cut to 16 bits and keyBytes' term to 32 bits,
            // and the result is narrowed to a char.
            val mixed = (current.code xor chars[index].code).toLong() xor (sequenceA xor SEQUENCE_KEY)
            result[index] = ((keyBytes.toLong() xor SEQUENCE_KEY).toInt().toLong() xor mixed
                    xor (sequenceB.code.toLong() xor SEQUENCE_KEY).toInt().toChar().code.toLong()).toInt().toChar()
            cipher.index = index + 1
        }
        out[0] = String(result)
    }

    /**
     * Fixed key material. Each value is XORed with SEQUENCE_KEY at every use and is never changed
     * after this point.
     */
    private fun initKeys() {
        sequenceB = '\ubefe'
        sequenceA = -7857406271031558402L
        keyBytes = 890924864
    }

    // Builds a reflective method name from the cipher bytes into out[0].
    private fun buildString(base: Short, position: Short, lengthKey: Int, out: Array<Any?>) {
        // length is 1 - 3 * lengthKey. Every call here passes lengthKey 0, which gives a
        // one-character name whose first byte is 119 - base.
        var index = position * 4 + 4
        var value = 119 - base
        val length = 1 - lengthKey * 3
        val data = cipherBytes
        val bytes = ByteArray(length)
        val last = length - 1
        var count = 0
        // A null byte source only matters for names longer than one character. It shifts the start
        // value by index and moves index on by one.
        if (data == null) {
            value += index
            index++
        }
        while (true) {
            bytes[count] = value.toByte()
            val next = count + 1
            // The loop stops once the last of length bytes is written, so for length 1 cipherBytes
            // is never read.
            if (count == last) {
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Each later byte is the previous value plus the next byte of cipherBytes.
            // CardParser's version subtracts instead.
            value += data!![index]
            index++
            count = next
        }
    }

    /**
     * cipherBytes starts as an empty array and cipherSeed as 200.
     */
    private fun initCipher() {
        cipherBytes = ByteArray(0)
        cipherSeed = 200
    }
}
