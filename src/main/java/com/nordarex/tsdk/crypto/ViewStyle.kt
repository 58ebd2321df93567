/*
 * Holds the visual settings for a PIN pad screen as one serializable value: a pad type plus
 * nullable colours, alpha values, drawable resource ids, labels, a size, a flag and a StageChain2
 * value. equals and hashCode walk all constructor properties in the same order, so equal instances
 * hash alike in sets and maps. toString ignores the fields and gets its text from decodeText.
 * decodeText slices a companion character table and passes characters through static methods that
 * are looked up by reflection and cached in ReflectionCache. It then rotates, reverses and shifts
 * the result, and decodeName supplies the method names those lookups need.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.nordarex.tsdk.api.models.PinPadType
import java.io.Serializable
import java.lang.reflect.Method

/**
 * pinPadType is compared by identity in equals, every other property by value; colorN and colorO
 * are public mutable fields, so changing them after an instance is stored in a hash-based
 * collection changes its hashCode and can make it unfindable.
 */
class ViewStyle(
    val pinPadType: PinPadType,
    @ColorInt val colorA: Int?,
    @ColorInt val colorB: Int?,
    @ColorInt val colorC: Int?,
    val labelA: String?,
    @ColorInt val colorD: Int?,
    val alphaA: Float?,
    @ColorInt val colorE: Int?,
    @ColorInt val colorF: Int?,
    @ColorInt val colorG: Int?,
    @ColorInt val colorH: Int?,
    val alphaB: Float?,
    @ColorInt val colorI: Int?,
    @ColorInt val colorJ: Int?,
    val alphaC: Float?,
    @ColorInt val colorK: Int?,
    @ColorInt val colorL: Int?,
    @ColorInt val colorM: Int?,
    val alphaD: Float?,
    @DrawableRes val iconA: Int?,
    val labelB: String?,
    @DrawableRes val iconB: Int?,
    val labelC: String?,
    @DrawableRes val iconC: Int?,
    val labelD: String?,
    @ColorInt @JvmField var colorN: Int?,
    @ColorInt @JvmField var colorO: Int?,
    val alphaE: Float?,
    val sizeA: Int?,
    val labelE: String?,
    @ColorInt val colorP: Int?,
    val flagA: Boolean,
    val labelF: String?,
    val scrollerA: StageChain2?
) : Serializable {

    /**
     * Private helpers shared by all instances; only toString reaches them, through decodeText.
     */
    companion object {
        /**
         * Byte table read by decodeName, four bytes per start step, as signed deltas between
         * successive name bytes.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Source table for decodeText; when non-null, each char is first mapped through a
         * reflective call into a new array, leaving this table unchanged.
         */
        private val charTable: CharArray? = charArrayOf()

        // Rethrows the cause of a failed reflective call, or the failure itself.
        private fun rethrowCause(e: Throwable): Nothing {
            // Reflective invoke wraps exceptions thrown by the target in an exception whose cause
            // is the original, so callers see the target's own exception; a failure with no cause,
            // such as a missing method, propagates as is.
            throw e.cause ?: e
        }

        // Decodes an encoded string from the character table into out[0].
        private fun decodeText(reversed: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // One flag byte per output character under ISO-8859-1; a byte of 1 picks one mixing
            // method and any other value picks the other, so the mask needs at least length bytes;
            // a null mask skips mixing entirely.
            val flags: ByteArray? = mask?.toByteArray(charset("ISO-8859-1"))
            // The cursor's index is shared with the reflective step call below, which receives the
            // cursor itself.
            val cursor = DecodeCursor()
            // params needs at least four entries: slice offset into the table, slice length, a
            // shift subtracted from every char, and a left rotation count.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    val code = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(code.code)
                        val cache = ReflectionCache.methodCache
                        // Each reflective Method is resolved once per integer key and then reused
                        // from ReflectionCache.methodCache; the lookup takes a class from
                        // ReflectionCache.loadClass and a name from decodeName.
                        var method = cache.get(436394827)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val owner = ReflectionCache.loadClass(
                                (android.os.Process.getThreadPriority(0) + 20 shr 6) + 51,
                                (Color.blue(0) + 15254).toChar(),
                                425 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            // The target takes one Int and returns a Char; invoke is given a null
                            // receiver, so it must be static.
                            method = owner.getMethod(name[0] as String, Int::class.java)
                            cache.put(436394827, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    decoded[index] = value
                }
                // From here on, table refers to the mapped copy, not to charTable.
                table = decoded
            }
            var chars = CharArray(length)
            // offset plus length must fit inside the table, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val mixed = CharArray(length)
                // Each mixed character is computed from the current input char and the previous
                // output char, which starts as U+0000, so an error in one position carries into
                // every later one.
                var previous = '\u0000'
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    val current = chars[position]
                    if (flags[position].toInt() == 1) {
                        val value = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(927710185)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    33 - TextUtils.indexOf("", '0', 0, 0),
                                    Color.alpha(0).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 1194
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                cache.put(927710185, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                        mixed[position] = value
                    } else {
                        val value = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(2014389375)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 69,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 32227).toChar(),
                                    934 - Drawable.resolveOpacity(0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x13, name)
                                method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                cache.put(2014389375, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                        mixed[position] = value
                    }
                    // previous takes the output value, not the input, keeping the chain on already
                    // mixed characters.
                    previous = mixed[cursor.index]
                    // The loop body never increments cursor.index itself; this reflective call on
                    // the cursor is the only step that can advance it, so the loop ends only if
                    // that call moves the index forward.
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(625315228)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionCache.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 51,
                                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                Drawable.resolveOpacity(0, 0) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(625315228, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                }
                // The mixed array replaces chars only when a mask was given.
                chars = mixed
            }
            // Left rotation by rotation places, for length 5 and rotation 2, "abcde" as "cdeab":
            // copy[0..2) lands at the end and copy[2..5) at the front; rotation must not exceed
            // length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the order of these two steps changes the result.
            if (reversed) {
                val flipped = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    flipped[position] = chars[length - position - 1]
                    cursor.index = position + 1
                }
                chars = flipped
            }
            // Each char code is lowered by params[2], for example 'd' with shift 3 becomes 'a';
            // the shift is skipped when it is zero or negative.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    chars[position] = chars[position] - params[2]
                    cursor.index = position + 1
                }
            }
            // The result is returned through out[0], the same out-array convention decodeName
            // uses.
            out[0] = String(chars)
        }

        // Builds a reflective method name from the name byte table into out[0].
        private fun decodeName(lengthParam: Int, start: Short, seed: Short, out: Array<Any?>) {
            // Name length is 1 - 2 * lengthParam, so lengthParam 0 gives a one-byte name and -1
            // gives three bytes; bytes are read from index start * 4 + 4 onward.
            val source = nameBytes
            var index = start * 4 + 4
            val size = 1 - lengthParam * 2
            // The first byte is seed * 3 + 65, for example 71 for seed 2; each later byte is the
            // previous value minus the next table byte.
            var value = seed * 3 + 65
            val result = ByteArray(size)
            val last = size - 1
            var position = 0
            // With no table, index and value are adjusted here, and only a one-byte result can
            // finish, since any further byte reads source.
            if (source == null) {
                index++
                value = last - value
            }
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one character with a zero high byte.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val step = source!![index]
                index++
                value += -step
            }
        }
    }

    /**
     * Boxed Int?, String? and Boolean comparisons with != use equals, so two nulls match and a
     * null never matches a value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewStyle) return false
        // Identity, not equals, is used for the pad type, so only the same instance matches.
        if (pinPadType !== other.pinPadType) return false
        if (colorA != other.colorA) return false
        if (colorB != other.colorB) return false
        if (colorC != other.colorC) return false
        if (labelA != other.labelA) return false
        if (colorD != other.colorD) return false
        // Floats are compared as objects, so NaN equals NaN.
        if ((alphaA as Any?) != (other.alphaA as Any?)) return false
        if (colorE != other.colorE) return false
        if (colorF != other.colorF) return false
        if (colorG != other.colorG) return false
        if (colorH != other.colorH) return false
        if ((alphaB as Any?) != (other.alphaB as Any?)) return false
        if (colorI != other.colorI) return false
        if (colorJ != other.colorJ) return false
        if ((alphaC as Any?) != (other.alphaC as Any?)) return false
        if (colorK != other.colorK) return false
        if (colorL != other.colorL) return false
        if (colorM != other.colorM) return false
        if ((alphaD as Any?) != (other.alphaD as Any?)) return false
        if (iconA != other.iconA) return false
        if (labelB != other.labelB) return false
        if (iconB != other.iconB) return false
        if (labelC != other.labelC) return false
        if (iconC != other.iconC) return false
        if (labelD != other.labelD) return false
        if (colorN != other.colorN) return false
        if (colorO != other.colorO) return false
        if ((alphaE as Any?) != (other.alphaE as Any?)) return false
        if (sizeA != other.sizeA) return false
        if (labelE != other.labelE) return false
        if (colorP != other.colorP) return false
        if (flagA != other.flagA) return false
        if (labelF != other.labelF) return false
        if (scrollerA != other.scrollerA) return false
        return true
    }

    /**
     * Standard 31-multiplier fold over the same properties equals checks, so equal instances give
     * equal hashes; null properties contribute 0.
     */
    override fun hashCode(): Int {
        var result = pinPadType.hashCode()
        result = result * 31 + (colorA?.hashCode() ?: 0)
        result = result * 31 + (colorB?.hashCode() ?: 0)
        result = result * 31 + (colorC?.hashCode() ?: 0)
        result = result * 31 + (labelA?.hashCode() ?: 0)
        result = result * 31 + (colorD?.hashCode() ?: 0)
        // Float.hashCode follows the boxed equals used above, so NaN values hash alike while 0.0f
        // and -0.0f hash differently.
        result = result * 31 + (alphaA?.hashCode() ?: 0)
        result = result * 31 + (colorE?.hashCode() ?: 0)
        result = result * 31 + (colorF?.hashCode() ?: 0)
        result = result * 31 + (colorG?.hashCode() ?: 0)
        result = result * 31 + (colorH?.hashCode() ?: 0)
        result = result * 31 + (alphaB?.hashCode() ?: 0)
        result = result * 31 + (colorI?.hashCode() ?: 0)
        result = result * 31 + (colorJ?.hashCode() ?: 0)
        result = result * 31 + (alphaC?.hashCode() ?: 0)
        result = result * 31 + (colorK?.hashCode() ?: 0)
        result = result * 31 + (colorL?.hashCode() ?: 0)
        result = result * 31 + (colorM?.hashCode() ?: 0)
        result = result * 31 + (alphaD?.hashCode() ?: 0)
        result = result * 31 + (iconA?.hashCode() ?: 0)
        result = result * 31 + (labelB?.hashCode() ?: 0)
        result = result * 31 + (iconB?.hashCode() ?: 0)
        result = result * 31 + (labelC?.hashCode() ?: 0)
        result = result * 31 + (iconC?.hashCode() ?: 0)
        result = result * 31 + (labelD?.hashCode() ?: 0)
        result = result * 31 + (colorN?.hashCode() ?: 0)
        result = result * 31 + (colorO?.hashCode() ?: 0)
        result = result * 31 + (alphaE?.hashCode() ?: 0)
        result = result * 31 + (sizeA?.hashCode() ?: 0)
        result = result * 31 + (labelE?.hashCode() ?: 0)
        result = result * 31 + (colorP?.hashCode() ?: 0)
        // The non-null Boolean flag adds 1 when set and 0 otherwise.
        result = result * 31 + (if (flagA) 1 else 0)
        result = result * 31 + (labelF?.hashCode() ?: 0)
        result = result * 31 + (scrollerA?.hashCode() ?: 0)
        return result
    }

    /**
     * The text is built only from constants and the companion tables, never from this instance's
     * properties, so every instance returns the same string.
     */
    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        decodeText(true, intArrayOf(), "", out)
        // intern returns the canonical pooled String, so repeated calls can yield the same
        // instance.
        return (out[0] as String).intern()
    }
}
