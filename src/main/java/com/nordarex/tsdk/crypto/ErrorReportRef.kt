/*
 * Wraps a call into Codec as a Kotlin function reference of arity 3, bound to a receiver, so it
 * can be passed where a Function3 is expected. invoke casts its arguments to ErrorLines, String
 * and Throwable?, and reportError forwards only the first two to Codec.dispatch. The reference's
 * name and signature are built during construction by decodeString. decodeString maps each char of
 * charTable through a static method found by reflection, transforms charKey the same way, and then
 * walks its input backwards, turning each element into a char through the table and the key.
 * Reflected Method objects are kept in ReflectCache.methods under numeric ids and reused when
 * present.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to the codec's error report; its name and signature are decoded when it is built.
internal class ErrorReportRef(receiver: Any?) :
    FunctionReferenceImpl(3, receiver, Codec::class.java, referenceName(), referenceSignature(), 0),
    Function3<Any?, Any?, Any?, Any?> {

    /**
     * The cause parameter is never passed on. The current time goes in only as the fourth dispatch
     * argument. indexA and indexB are rotated modulo 128 around the call.
     */
    private fun reportError(lines: ErrorLines, text: String, cause: Throwable?) {
        val i = indexA + 103
        indexB = i % 128
        val i1 = i % 2
        Codec.dispatch(arrayOf<Any?>(lines, text), 1399633376, -1399633375, System.currentTimeMillis().toInt())
        val i2 = indexB + 47
        indexA = i2 % 128
        if ((if (i2 % 2 != 0) 0 else 1) != 0) {
            val i3 = 13 / 0
            return
        }
    }

    /**
     * Throws ClassCastException if p1 is not ErrorLines or p2 is not a String. p3 may be null.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val i = indexA + 109
        indexB = i % 128
        val i1 = i % 2
        reportError(p1 as ErrorLines, p2 as String, p3 as Throwable?)
        val unit = Unit
        val i2 = indexA + 53
        indexB = i2 % 128
        if ((if (i2 % 2 != 0) 14 else 8) != 14) {
            return unit
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * The byte table that decodeName reads from when it builds more than one byte.
         */
        private var nameBytes: ByteArray? = null
        private var nameOffset: Int = 0
        private var decodeIndexB: Int = 0
        private var decodeIndexA: Int = 0
        private var indexB: Int = 0
        private var indexA: Int = 0
        /**
         * These flags choose which input decodeString walks. The bytes path is tried first, then
         * chars, then codes.
         */
        private var decodeFromChars: Boolean = false
        private var decodeFromBytes: Boolean = false
        /**
         * Passed through a reflected int-to-int method before it is used as the key that
         * decodeString subtracts.
         */
        private var charKey: Int = 0
        private var charTable: CharArray? = null

        /**
         * Runs initData first so nameBytes is set before any decoding. Because decodeFromBytes is
         * true, decodeString returns from its byte loop, and the char and code loops run only
         * after that flag is cleared.
         */
        init {
            initData()
            decodeIndexB = 0
            decodeIndexA = 1
            indexB = 0
            indexA = 1
            decodeFromChars = true
            decodeFromBytes = true
            charKey = 1517326917
            charTable = charArrayOf()
        }

        /**
         * '0' has no mirror character, so getMirror returns it unchanged (code 48) and the shift
         * is 175 - 48 = 127.
         */
        private fun referenceName(): String {
            val i = 175 - AndroidCharacter.getMirror('0').code
            val os = arrayOfNulls<Any>(1)
            decodeString(null, "", null, i, os)
            // decodeString leaves its result in os[0]. The text is interned before it is handed to
            // the superclass constructor.
            return (os[0] as String).intern()
        }

        private fun referenceSignature(): String {
            // The shift is 127 minus the index that TextUtils reports for the empty needle.
            val i1 = 127 - TextUtils.indexOf("", "")
            val os1 = arrayOfNulls<Any>(1)
            decodeString(null, "", null, i1, os1)
            return (os1[0] as String).intern()
        }

        // Decodes an obfuscated string from bytes, chars or codes and stores it in out[0].
        private fun decodeString(chars: String?, bytes: String?, codes: IntArray?, shift: Int, out: Array<Any?>) {
            // Chars are encoded as ISO-8859-1, so each char up to 0xFF becomes one byte with the
            // same value.
            var raw: Any? = bytes
            if (bytes != null) {
                val i1 = decodeIndexA + 93
                decodeIndexB = i1 % 128
                if (i1 % 2 != 0) {
                    bytes.toByteArray(charset("ISO-8859-1"))
                    throw NullPointerException()
                }
                raw = bytes.toByteArray(charset("ISO-8859-1"))
            }
            val byteData = raw as ByteArray?
            val charData: CharArray? = if ((if (chars != null) 63 else 56) != 63) null else chars!!.toCharArray()
            val cursor = DecodeCursor()
            var table = charTable
            // Builds a fresh table in which each char is replaced by the Char returned from a
            // static int-parameter method. That method is found by reflection and cached under id
            // 437526885.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i1 in 0 until length) {
                    val i2 = decodeIndexA + 7
                    decodeIndexB = i2 % 128
                    val i3 = i2 % 2
                    val c = table[i1]
                    val charValue: Char = try {
                        val args = arrayOf<Any?>(c.code)
                        val methods = ReflectCache.methods
                        var method = methods.get(437526885)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            // The owner class comes from ReflectCache.loadClass, called with
                            // arguments computed from platform calls. The method name comes from
                            // decodeName.
                            val owner = ReflectCache.loadClass(
                                51 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (Color.blue(0) + 15254).toChar(), 423 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameOut = arrayOfNulls<Any>(1)
                            // seed 0 makes decodeName emit a single byte, so nameBytes is not read
                            // here.
                            decodeName(b, b1.toInt(), b1.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods.put(437526885, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Throws the caught error's cause when there is one, otherwise the error
                        // itself. An exception raised inside the invoked method therefore surfaces
                        // instead of its InvocationTargetException wrapper.
                        throw e.cause ?: e
                    }
                    mapped[i1] = charValue
                }
                table = mapped
            }
            val key = charKey
            // The key is transformed by another reflected static int method, cached under id
            // -1505531103, before any char is decoded.
            val keyValue: Int = try {
                val args = arrayOf<Any?>(key)
                val methods = ReflectCache.methods
                var method = methods.get(-1505531103)
                if (method == null) {
                    val i1 = MotionEvent.axisFromString("") + 43
                    val c = TextUtils.indexOf("", "", 0).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectCache.loadClass(
                        i1, c,
                        1153 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 3).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b, b1.toInt(), (b1 - 3).toByte().toInt(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methods.put(-1505531103, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Fills decoded from the front while reading byteData from the back. Position p reads
            // byteData[length - 1 - p], adds shift, looks up the table and subtracts keyValue.
            // With length 3: p=0 reads index 2, and p=2 reads index 0.
            if (decodeFromBytes) {
                val i1 = decodeIndexA + 37
                decodeIndexB = i1 % 128
                val i2 = i1 % 2
                cursor.length = byteData!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var length = cursor.length
                    if ((if (position < length) 1 else 0) != 1) {
                        out[0] = String(decoded)
                        return
                    }
                    val i3 = decodeIndexB + 31
                    decodeIndexA = i3 % 128
                    val i4 = i3 % 2
                    // Only the local copy is decremented, so cursor.length stays the full length
                    // for the next pass.
                    length--
                    decoded[position] = (table!![byteData[length - position] + shift].code - keyValue).toChar()
                    // Nothing else in this loop changes cursor.position, so the loop depends on
                    // this reflected call, cached under id 1644889849 and given the cursor in both
                    // slots, to advance it.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val methods = ReflectCache.methods
                        var method = methods.get(1644889849)
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val i5 = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 32
                            val c = ((ViewConfiguration.getLongPressTimeout() shr 16) + 60900).toChar()
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectCache.loadClass(
                                i5, c,
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 1228
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), (b1 - 1).toByte().toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods.put(1644889849, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Walks the chars in the same reversed order as the byte path, but subtracts shift
            // from the char code before the table lookup.
            if (decodeFromChars) {
                cursor.length = charData!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                while (true) {
                    val position = cursor.position
                    var length = cursor.length
                    if ((if (position < length) 89 else 10) == 10) {
                        out[0] = String(decoded)
                        return
                    }
                    length--
                    decoded[position] = (table!![charData[length - position].code - shift].code - keyValue).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val methods = ReflectCache.methods
                        var method = methods.get(1644889849)
                        if (method == null) {
                            val owner = ReflectCache.loadClass(
                                33 - View.MeasureSpec.getSize(0),
                                (60900 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 1229
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), (b1 - 1).toByte().toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods.put(1644889849, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Reached only when both flags are false, and then codes must be non-null.
            var i1 = 0
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            while (true) {
                cursor.position = i1
                i1 = cursor.position
                var length = cursor.length
                if (i1 >= length) {
                    break
                }
                val i2 = decodeIndexB + 125
                decodeIndexA = i2 % 128
                if (i2 % 2 == 0) {
                    length += 0
                    decoded[i1] = (table!![codes[length / i1] shr shift].code * keyValue).toChar()
                    i1 = i1 shr 0
                    continue
                }
                // Walks the codes in the same reversed order, subtracting shift before the lookup,
                // and advances the position through the local i1.
                length--
                decoded[i1] = (table!![codes[length - i1] - shift].code - keyValue).toChar()
                i1++
            }
            out[0] = String(decoded)
        }

        // Builds a reflective member name from the name table and stores it in out[0].
        private fun decodeName(seed: Byte, start: Int, offset: Int, out: Array<Any?>) {
            var value = start + 103
            val count = 1 - seed * 4
            var index = offset * 3 + 4
            val data = nameBytes
            val result = ByteArray(count)
            var pos: Int
            if (data == null) {
                value = count + -index
                index++
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                result[pos] = value.toByte()
                if (next == count) {
                    // The hibyte constructor with 0 turns each byte b into the char (b and 0xFF).
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val b1 = data!![index]
                index++
                pos = next
                value += -b1
            }
        }

        @JvmStatic
        internal fun initData() {
            nameBytes = byteArrayOf()
            nameOffset = 176
        }
    }
}
