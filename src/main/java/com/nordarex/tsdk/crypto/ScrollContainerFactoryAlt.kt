/*
 * Builds a ContainerSpec from three strings decoded at call time, a set from SetFactory, a fixed
 * FormatSpec and the SECONDARY category. decodeString adds a key to each character and passes the
 * sum and cipherKey to a method loaded by reflection. It then advances a DecodeState through
 * another reflective method and may rotate the buffer left by count and reverse it. Methods are
 * cached in ReflectionCache.methods by integer id, so only the first call with an id looks the
 * method up. initKeys sets cipherKey in init before any decoding.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * As a function object, invoke delegates to create.
 */
internal object ScrollContainerFactoryAlt : () -> ContainerSpec {
    /**
     * Read by decodeBytes only when its output is longer than one byte.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()
    private var cipherKey = 0
    private var decodeFlagA = 0
    private var decodeFlagB = 1
    private var flagA = 0
    private var flagB = 1

    /**
     * At class load flagA is 0, so flagB becomes 71.
     */
    init {
        initKeys()
        val step = flagA + 71
        flagB = step % 128
    }

    // Shifts each character by the key, decodes it reflectively, then optionally rotates and reverses the result.
    private fun decodeString(
        count: Int,
        key: Int,
        reverse: Boolean,
        source: String?,
        length: Int,
        out: Array<Any?>,
    ) {
        val chars: CharArray? = if (source != null) {
            val step = decodeFlagA + 53
            decodeFlagB = step % 128
            val result = source.toCharArray()
            val nextStep = decodeFlagA + 115
            decodeFlagB = nextStep % 128
            result
        } else {
            null
        }
        val ctx = DecodeState()
        // The buffer is sized by length, not by the source, so a source shorter than length fails
        // at chars!![index] with an index error.
        var buffer = CharArray(length)

        ctx.index = 0
        while (ctx.index < length) {
            val index = ctx.index
            ctx.current = chars!![index]
            // The key is added to the character code and truncated to 16 bits: key 234 plus code
            // 65 gives 299.
            val shifted = (key + ctx.current.code).toChar()
            buffer[index] = shifted
            val decoded = try {
                val cache = ReflectionCache.methods
                var method = cache[-1852852329]
                if (method == null) {
                    val classSeed = 44 - Color.red(0)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val cls = ReflectionCache.loadClass(
                        classSeed,
                        (46747 - zoomControlsTimeout.compareTo(0L)).toChar(),
                        725 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    val zero: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    // Seeds 0,0,0 make a one-byte name from starting value 108. The advance lookup
                    // below uses valueSeed 1, so its value is 109 and its name differs.
                    decodeBytes(zero.toShort(), zero.toInt(), zero.toShort(), names)
                    val intType = Int::class.javaPrimitiveType
                    method = cls.getMethod(names[0] as String, intType, intType)
                    cache.put(-1852852329, method)
                }
                (method as Method).invoke(null, shifted.code, cipherKey) as Char
            } catch (e: Throwable) {
                // The callee's exception is unwrapped from its reflective wrapper and rethrown.
                throw e.cause ?: e
            }
            buffer[index] = decoded
            // Advances the state to the next character.
            try {
                val cache = ReflectionCache.methods
                var method = cache[1146700402]
                if (method == null) {
                    val classSeed = (ViewConfiguration.getFadingEdgeLength() shr 16) + 40
                    val length0 = PointF.length(0.0f, 0.0f)
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val cls = ReflectionCache.loadClass(
                        classSeed,
                        (if (length0 > 0.0f) 1 else if (length0 == 0.0f) 0 else -1).toChar(),
                        476 - currentThreadTimeMillis.compareTo(-1L)
                    ) as Class<*>
                    val one: Byte = 1
                    val zero = (one - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeBytes(one.toShort(), zero.toInt(), zero.toShort(), names)
                    method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache.put(1146700402, method)
                }
                (method as Method).invoke(null, ctx, ctx)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // This is a left rotation by count: the first count characters move to the end. For length
        // 5 and count 2, abcde becomes cdeab. A count larger than length makes arraycopy throw.
        if (count > 0) {
            ctx.shiftCount = count
            val tempBuffer = CharArray(length)

            System.arraycopy(buffer, 0, tempBuffer, 0, length)
            System.arraycopy(
                tempBuffer,
                0,
                buffer,
                length - ctx.shiftCount,
                ctx.shiftCount
            )
            System.arraycopy(
                tempBuffer,
                ctx.shiftCount,
                buffer,
                0,
                length - ctx.shiftCount
            )
        }

        // Reversal happens after rotation, and each reversed character still advances the shared
        // DecodeState through the same cached method.
        if (reverse) {
            val reversed = CharArray(length)
            ctx.index = 0
            while (ctx.index < length) {
                val index = ctx.index
                val step = decodeFlagB + 9
                decodeFlagA = step % 128
                reversed[index] = buffer[length - index - 1]
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[1146700402]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 40,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            474 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        val one: Byte = 1
                        val zero = (one - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(one.toShort(), zero.toInt(), zero.toShort(), names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, ctx, ctx)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            buffer = reversed
        }

        out[0] = String(buffer)
    }

    /**
     * flagA is 0 at first, so step is 3: it is odd, create runs alone and flagB becomes 3; an even
     * step divides by zero after create.
     */
    override fun invoke(): ContainerSpec {
        val step = flagA + 3
        flagB = step % 128
        val container: ContainerSpec
        if (step % 2 == 0) {
            container = create()
            val trap = 43 / 0
        } else {
            container = create()
        }
        return container
    }

    /**
     * For the first string, getBitsPerPixel(0) returns -1 for an unknown format, so count is 4.
     * getMaxVolume is positive, so length is 4 too, and rotating by the full length leaves the
     * order unchanged.
     */
    fun create(): ContainerSpec {
        val firstCount = 3 - ImageFormat.getBitsPerPixel(0)
        val firstKey = 234 - TextUtils.getTrimmedLength("")
        val maxVolume = AudioTrack.getMaxVolume()
        val firstLength = 5 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val first = arrayOfNulls<Any>(1)
        decodeString(firstCount, firstKey, false, "", firstLength, first)
        val s = (first[0] as String).intern()

        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of 0 is 0, so the sign term is 0 and the second rotation count is 38;
        // this string is also reversed.
        val secondCount = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 38
        val secondKey = 263 - TextUtils.indexOf("", "", 0, 0)
        val secondLength = 51 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val second = arrayOfNulls<Any>(1)
        decodeString(secondCount, secondKey, true, "", secondLength, second)
        val s2 = (second[0] as String).intern()

        val set = SetFactory.build(
            arrayOfNulls<Any>(0),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val formatSpec = FormatSpec(FormatType.DEFAULT, 0, 252)
        val category = SpecCategory.SECONDARY

        // Positive uptime gives count 75. complexToFloat(0) is 0, so length is 98 and the count
        // stays below it.
        val thirdCount = SystemClock.elapsedRealtimeNanos().compareTo(0L) + 74
        val thirdKey = 259 - Drawable.resolveOpacity(0, 0)
        val complexToFloat = TypedValue.complexToFloat(0)
        val thirdLength = 98 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val third = arrayOfNulls<Any>(1)
        decodeString(thirdCount, thirdKey, false, "", thirdLength, third)
        val s3 = (third[0] as String).intern()

        val container = ContainerSpec(s, s2, set, formatSpec, category, s3)
        // The counters are updated only after the container is complete.
        val step = flagB + 119
        flagA = step % 128

        return container
    }

    /**
     * The length is 1 - lengthSeed * 2 and the start value is valueSeed + 108. Each later byte
     * adds encodedBytes[index], starting at index 4 - offsetSeed * 4. position starts at -1 and is
     * incremented first, so the first write lands at 0.
     */
    private fun decodeBytes(valueSeed: Short, offsetSeed: Int, lengthSeed: Short, out: Array<Any?>) {
        val length = 1 - lengthSeed * 2
        val bytes = encodedBytes
        var index = 4 - offsetSeed * 4
        var value = valueSeed + 108
        val array = ByteArray(length)
        var position = -1
        val last = length - 1
        // With no array, value is reset from index, but any output longer than one byte would then
        // fail at bytes!!.
        if (bytes == null) {
            value = index + last
            index++
            position = -1
        }
        while (true) {
            position++
            array[position] = value.toByte()
            if (position == last) {
                out[0] = String(array, Charsets.ISO_8859_1)
                return
            }
            value += bytes!![index]
            index++
        }
    }

    /**
     * This is the only assignment of cipherKey, which every decoded character passes to the
     * reflective method.
     */
    private fun initKeys() {
        cipherKey = -952213147
    }
}
