/*
 * Builds an OverscrollFooter from a JSONObject by reading two string entries whose keys are
 * computed at run time by decodeBytes. decodeBytes fills a char array one character at a time,
 * sending each character through a method that is looked up by reflection and kept in
 * ReflectCache.methodCache. It can then rotate and reverse the array. The names used for those
 * lookups come from decodeName, which walks decodeTable. methodKey, decodeTable and the method
 * cache are object-level state that every call shares.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration

import java.lang.reflect.Method

import org.json.JSONObject

object NavBarTitleReader : (JSONObject) -> OverscrollFooter {
    /**
     * Passed unchanged as the second int argument of the per-character transform, so every decoded
     * character depends on it.
     */
    private var methodKey = -952213155

    private var decodeSeed = 193
    /**
     * Holds byte deltas that decodeName adds to its running value from the second output character
     * on.
     */
    private var decodeTable: ByteArray? = byteArrayOf()

    /**
     * Lets the object be used wherever a (JSONObject) -> OverscrollFooter function is expected,
     * and behaves exactly like parseFooter.
     */
    override fun invoke(p1: JSONObject): OverscrollFooter {
        return parseFooter(p1)
    }

    /**
     * Parses the [OverscrollFooter] from the [JSONObject].
     * @param obj The object holding both footer entries.
     * @throws JSONException if a valid entry for the corresponding key is not found
     * @return The parsed footer.
     */
    fun parseFooter(obj: JSONObject): OverscrollFooter {
        // The length of the vector (0, 0) is 0.0, so the sign expression below gives 0 and
        // coarseKey becomes 3.
        val length = PointF.length(0.0f, 0.0f)
        val tapOffset = (ViewConfiguration.getTapTimeout() shr 16) + 256
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val key1 = decodeBytes(
            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 3,
            tapOffset,
            true,
            "",
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 3
        ).intern()
        // getString throws JSONException when the key is absent, so a missing entry aborts parsing
        // before the second key is decoded.
        val str1: String = obj.getString(key1)

        val key2 = decodeBytes(
            2 - (ViewConfiguration.getPressedStateDuration() shr 16),
            -16776957 - Color.rgb(0, 0, 0),
            true,
            "",
            5 - (ViewConfiguration.getLongPressTimeout() shr 16)
        ).intern()
        val str2: String = obj.getString(key2)

        // The value under the first key goes into the first constructor slot and the second into
        // the second, so swapping the reads swaps the fields.
        return OverscrollFooter(str1, str2)
    }

    /**
     * Decodes a protected string.
     *
     * @param coarseKey    How far the decoded characters are rotated, when positive.
     * @param constantSeed The value added to every encoded character before it is transformed.
     * @param reverse      Whether the result is reversed afterwards.
     * @param encoded      The encoded characters.
     * @param length       The number of characters to decode.
     */
    private fun decodeBytes(
        coarseKey: Int, constantSeed: Int, reverse: Boolean, encoded: String, length: Int
    ): String {
        val source = encoded.toCharArray()
        // fineKey holds the loop index and current character; this method never increments index
        // itself, so the loop ends only once the reflective call sets index to at least length.
        val fineKey = CipherState()
        var decoded = CharArray(length)

        fineKey.index = 0
        while (true) {
            val index = fineKey.index
            if (index >= length) {
                break
            }
            fineKey.currentChar = source[index]
            // The sum is an Int and toChar keeps only its low 16 bits, so a seed that pushes past
            // 0xFFFF wraps around instead of failing.
            val shifted = (constantSeed + fineKey.currentChar.code).toChar()
            decoded[index] = shifted
            val key = methodKey

            // Transform the character through the cached (int, int) helper
            val transformed = try {
                // The Method is resolved only on the first miss and stored under a fixed key, so
                // later characters and later calls skip the class and name lookup.
                var method = ReflectCache.methodCache[-1852852329]
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectCache.resolveClass(
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 43,
                        (TextUtils.indexOf("", '0') + 46747).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 725
                    ) as Class<*>
                    method = owner.getMethod(
                        decodeName(-1, 1, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectCache.methodCache[-1852852329] = method
                }
                (method as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                // Reflection wraps the helper's own exception in InvocationTargetException;
                // rethrowing its cause lets callers see the original error.
                throw e.cause ?: e
            }
            decoded[index] = transformed

            // Hand the state to the cached helper, which drives the loop
            try {
                var method = ReflectCache.methodCache[1146700402]
                if (method == null) {
                    val classId = 39 - TextUtils.lastIndexOf("", '0')
                    val uptime = SystemClock.uptimeMillis()
                    val cpuTime = Process.getElapsedCpuTime()
                    val owner = ReflectCache.resolveClass(
                        classId,
                        (1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                        476 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                    ) as Class<*>
                    method = owner.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                    ReflectCache.methodCache[1146700402] = method
                }
                (method as Method).invoke(null, fineKey, fineKey)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Worked example: with length 5, shift 2 and "abcde", the second copy writes "ab" into
        // slots 3 and 4 and the third writes "cde" into slots 0 to 2, giving "cdeab". A shift
        // larger than length makes arraycopy throw.
        if (coarseKey > 0) {
            fineKey.shift = coarseKey // Rotate right by the coarse key

            val temp = CharArray(length)
            System.arraycopy(decoded, 0, temp, 0, length)
            System.arraycopy(temp, 0, decoded, length - fineKey.shift, fineKey.shift)
            System.arraycopy(temp, fineKey.shift, decoded, 0, length - fineKey.shift)
        }

        if (reverse) {
            val reversed = CharArray(length)
            fineKey.index = 0
            while (true) {
                val index = fineKey.index
                if (index >= length) {
                    // decoded is replaced only after every slot of reversed has been filled.
                    decoded = reversed
                    break
                }
                // Index 0 takes the last character and index length-1 takes the first, which
                // mirrors the array.
                reversed[index] = decoded[length - index - 1]

                try {
                    var method = ReflectCache.methodCache[1146700402]
                    if (method == null) {
                        val owner = ReflectCache.resolveClass(
                            39 - TextUtils.lastIndexOf("", '0'),
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                            Process.getGidForName("") + 476
                        ) as Class<*>
                        method = owner.getMethod(decodeName(-1, 0, 0), Any::class.java, Any::class.java)
                        ReflectCache.methodCache[1146700402] = method
                    }
                    (method as Method).invoke(null, fineKey, fineKey)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        return String(decoded)
    }

    /**
     * Builds a reflective member name from [decodeTable], one Latin-1 character per step.
     */
    private fun decodeName(seed: Short, offset: Short, count: Int): String {
        // With count 0, size is 1 and the method returns after writing the character from 109 -
        // offset, before decodeTable is read.
        val size = count * 2 + 1
        val table = decodeTable
        var pos = seed + 4
        var value = 109 - offset
        val out = CharArray(size)
        val last = size - 1
        // When the table is null the start value comes from pos and last instead, and the table is
        // still dereferenced only if more than one character is needed.
        if (table == null) {
            value = pos + last
        }
        var written = 0
        while (true) {
            pos++
            out[written] = (value and 0xFF).toChar()
            // The return sits before the table read, so the last character is written without
            // consuming another delta.
            if (written == last) {
                return String(out)
            }
            written++
            value += table!![pos]
        }
    }
}
