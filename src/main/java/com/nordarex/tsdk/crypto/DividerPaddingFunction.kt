/*
 * Maps a JSONObject to a LabelPair, and is also a one-argument function reference object whose
 * owner class is JsonMappers. invoke hands its argument to parse, which reads one required string
 * and one optional string under keys built by decodeString. decodeString rebuilds each string from
 * the shared charTable: it maps each character through methods found by reflection and cached in
 * ReflectionCache.methodCache, then applies an optional mask stage, a rotation, a reversal and a
 * subtraction shift, in that order. The companion's init block must fill nameBytes and charTable
 * before INSTANCE is built, because the constructor's arguments already call decodeString. stateA
 * and stateB are shared counters, updated on each call and kept between 0 and 127.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject

/**
 * The arity passed here is 1, matching invoke's single JSONObject parameter; the two strings after
 * the owner class are decoded while the object is being constructed, so charTable must already be
 * set.
 */
internal class DividerPaddingFunction private constructor() : FunctionReferenceImpl(
    1,
    JsonMappers::class.java,
    run {
        /**
         * decodeString returns its result through a one-element out array rather than a return
         * value; the caller casts it and interns it.
         */
        val out = arrayOfNulls<Any>(1)
        decodeString(true, IntArray(0), "", out)
        (out[0] as String).intern()
    },
    run {
        val out = arrayOfNulls<Any>(1)
        decodeString(true, IntArray(0), "", out)
        (out[0] as String).intern()
    },
    1
), Function1<JSONObject, Any?> {
    // Updates the counters before and after the work and returns parse's result unchanged.
    override fun invoke(p1: JSONObject): LabelPair {
        // stateA becomes (stateB + 123) mod 128; for example, stateB 1 gives 124.
        val i = stateB + 123
        stateA = i % 128
        val header = parse(p1)
        val i2 = stateB + 63
        stateA = i2 % 128
        return header
    }

    // getString throws JSONException when the first key is missing, whereas optString returns a
    // default for a missing second key, so only the first field is required.
    fun parse(json: JSONObject): LabelPair {
        val out = arrayOfNulls<Any>(1)
        decodeString(false, IntArray(0), "", out)
        val string: String = json.getString((out[0] as String).intern())
        val out1 = arrayOfNulls<Any>(1)
        decodeString(true, IntArray(0), "", out1)
        val second = json.optString((out1[0] as String).intern())
        val header = LabelPair(string, second)
        // stateB becomes (stateA + 1) mod 128, and the parity of stateA + 1 decides the outcome:
        // an even stateA such as 0 gives an odd sum, and the pair is returned.
        val i = stateA + 1
        stateB = i % 128
        if (i % 2 != 0) {
            return header
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Source bytes for decodeName, assigned by initNameBytes from the init block.
         */
        private var nameBytes: ByteArray? = null
        /**
         * Its low two bits supply the seed for one decodeName lookup in the mask stage.
         */
        private var nameSeed = 0
        /**
         * decodeString copies from this table; each call maps a fresh copy and leaves the field
         * itself unchanged.
         */
        private var charTable: CharArray? = null
        private var decodeStateA = 0
        private var decodeStateB = 0
        /**
         * stateA and stateB are counters updated on most paths; their parity picks branches in
         * parse, the init block and decodeString.
         */
        private var stateA = 0
        private var stateB = 0

        @JvmField
        val INSTANCE: DividerPaddingFunction

        /**
         * The order matters: nameBytes, the counters and charTable are set before the constructor
         * runs, because the superclass arguments decode strings from charTable and, when the cache
         * has no entry yet, build method names from nameBytes.
         */
        init {
            nameSeed = 0
            initNameBytes()
            decodeStateA = 0
            decodeStateB = 1
            stateA = 0
            stateB = 1
            initCharTable()
            INSTANCE = DividerPaddingFunction()
            // With stateA at 0 here, i is 103, which is odd, so construction completes and stateB
            // becomes 103.
            val i = stateA + 103
            stateB = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string from the character table; params holds start, length, shift and rotation.
        private fun decodeString(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // A null mask leaves maskBytes null, and the whole per-character mask stage below is
            // then skipped.
            val maskBytes: ByteArray? = if (mask != null) {
                val i = decodeStateB + 49
                decodeStateA = i % 128
                (mask as java.lang.String).getBytes("")
            } else {
                null
            }
            // The mask and reversal stages keep their loop index in holder; in the mask stage the
            // index moves only through a reflected call that receives holder.
            val holder = IndexHolder()
            // params needs at least four entries; a shorter array throws
            // ArrayIndexOutOfBoundsException here.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // Each table character is passed through a static method that takes an int and returns
            // a char, and the mapped copy replaces table for this call only.
            if (table != null) {
                val i4 = decodeStateB + 23
                decodeStateA = i4 % 128
                val size = table.size
                val decoded = CharArray(size)
                var i6 = 0
                while (i6 < size) {
                    val i7 = decodeStateB + 25
                    decodeStateA = i7 % 128
                    // Both branches use the same cache id, 436394827, so whichever branch runs
                    // first fills the entry that the other branch later reuses; the branches
                    // differ only in how i6 advances.
                    if (i7 % 2 != 0) {
                        val c = table[i6]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            // A Method is looked up only on a cache miss; after that the cached
                            // instance is invoked directly.
                            var method = cache.get(436394827)
                            if (method == null) {
                                // These platform calls produce the arguments to loadClass; each
                                // sign expression reduces a value to -1, 0 or 1 before the offset
                                // is added.
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val fraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 51,
                                    (15254 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                                    424 - (if (fraction1 > 0.0f) 1 else if (fraction1 == 0.0f) 0 else -1)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toShort(), b1.toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(436394827, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps exceptions from the target in
                            // InvocationTargetException, so rethrowing the cause hands the
                            // target's own exception to the caller; any other Throwable is
                            // rethrown as it is.
                            throw e.cause ?: e
                        }
                        decoded[i6] = value
                        i6 = i6 shl 1
                    } else {
                        val c = table[i6]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(436394827)
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionCache.loadClass(
                                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 50,
                                    (15253 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    424 - TextUtils.indexOf("", "", 0, 0)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toShort(), b1.toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(436394827, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i6] = value
                        i6++
                    }
                }
                table = decoded
            }
            // Copies length characters starting at start; a negative length, or start + length
            // past the table's end, throws.
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (maskBytes != null) {
                val i4 = decodeStateA + 41
                decodeStateB = i4 % 128
                val result = CharArray(length)
                holder.position = 0
                var previous = '\u0000'
                while (true) {
                    val pos = holder.position
                    if (pos >= length) {
                        chars = result
                        break
                    }
                    // A mask byte of 1 selects the method cached under 927710185, and any other
                    // value selects 2014389375; maskBytes must hold at least length bytes.
                    if (maskBytes[pos] == 1.toByte()) {
                        val c1 = chars[pos]
                        val value = try {
                            val args = arrayOf<Any?>(c1.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(927710185)
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(
                                    34 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                    1194 - Color.alpha(0)
                                ) as Class<*>
                                // With nameSeed at 173, 173 and 3 is 1, so decodeName gets seed 1
                                // with offset and length 0.
                                val b = (nameSeed and 3).toByte()
                                val b1 = (b - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1.toShort(), b1.toShort(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(927710185, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[pos] = value
                    } else {
                        val c1 = chars[pos]
                        val value = try {
                            val args = arrayOf<Any?>(c1.code, previous.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(2014389375)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    69 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    (32225 - MotionEvent.axisFromString("")).toChar(),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 934
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(19, b.toShort(), b.toShort(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(2014389375, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[pos] = value
                    }
                    // Reads the value just written, so the chain feeds on decoded output rather
                    // than on the input characters.
                    previous = result[holder.position]
                    try {
                        // Passes holder twice; nothing else in this loop changes holder.position,
                        // so the loop ends only when this call moves it to length or beyond.
                        val args = arrayOf<Any?>(holder, holder)
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(625315228)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                51 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(625315228, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Moves the first rotation characters to the end: with length 5 and rotation 2,
            // "abcde" becomes "cdeab"; a rotation greater than length makes split negative, and
            // arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Writes the characters in reverse order, with position pos taking chars[length - pos
            // - 1], so "abc" becomes "cba"; the counter's parity sets the starting index.
            if (reverse) {
                val i4 = decodeStateB + 15
                decodeStateA = i4 % 128
                val reversed: CharArray
                if (i4 % 2 != 0) {
                    reversed = CharArray(length)
                    holder.position = 1
                } else {
                    reversed = CharArray(length)
                    holder.position = 0
                }
                while (true) {
                    var pos = holder.position
                    if (pos >= length) {
                        break
                    }
                    reversed[pos] = chars[length - pos - 1]
                    pos++
                    holder.position = pos
                }
                chars = reversed
            }
            // Subtracts shift from each character code, so 'd' with shift 3 becomes 'a'; Char
            // arithmetic wraps modulo 65536, and a shift of zero or less skips the stage.
            if (shift > 0) {
                var i4 = 0
                while (true) {
                    holder.position = i4
                    i4 = holder.position
                    if (i4 >= length) {
                        break
                    }
                    chars[i4] -= params[2]
                    i4++
                }
            }
            // The caller reads the result from out[0] as a String.
            out[0] = String(chars)
        }

        private fun initCharTable() {
            charTable = charArrayOf()
        }

        // Builds a method name from the byte table.
        private fun decodeName(seed: Int, offset: Short, length: Short, out: Array<Any?>) {
            // Builds length * 4 + 1 bytes: the first is seed * 3 + 65, and each later byte adds
            // the next table byte, read from index offset * 3 + 4 onward, to the running value.
            // For example, seed 0 and length 0 give a single byte, 65, without reading the table.
            val table = nameBytes
            var index = offset * 3 + 4
            var value = seed * 3 + 65
            val size = length * 4 + 1
            val result = ByteArray(size)
            var position: Int
            // When table is null, only index and value are adjusted, and the loop below reads the
            // table only when size is greater than 1.
            if (table == null) {
                index++
                value += size
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                result[position] = value.toByte()
                if (next == size) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name's length equals
                    // size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val b = table!![index]
                index++
                value = b + value
                position = next
            }
        }

        /**
         * The init block calls this right after setting nameSeed to 0, so nameSeed ends up as 173.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 173
        }
    }
}
