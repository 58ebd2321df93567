/*
 * Turns a JSONObject into a StringItemPair. invoke hands the object to decodeChunk, which reads a
 * string list and a mapped list under two keys and pairs them. The keys are rebuilt at runtime by
 * decodeString, and so are the name and signature given to the FunctionReferenceImpl superclass.
 * decodeString shifts each char, maps it through a helper found by reflection and cached in
 * ReflectionCache.methods, then may rotate and reverse the buffer. The companion's counters and
 * charKey are shared mutable state, and charKey must be set before any decoding runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject

/**
 * The constructor is private and the companion keeps the single instance. Arity 1 and owner
 * ResponseParsers go to FunctionReferenceImpl, and the name and signature are decoded while the
 * superclass arguments are evaluated, so charKey must already be set.
 */
internal class ParsedListsReference private constructor() :
    FunctionReferenceImpl(1, ResponseParsers::class.java, referenceName(), referenceSignature(), 1),
    (JSONObject) -> Any? {

    /**
     * Narrows the return type to StringItemPair and forwards the whole object to decodeChunk.
     */
    override fun invoke(p1: JSONObject): StringItemPair {
        val i = flowBase + 67
        flowState = i % 128
        val result = decodeChunk(p1)
        val i2 = flowBase + 41
        flowState = i2 % 128
        if (i2 % 2 == 0) {
            val unreachable = 9 / 0
            return result
        }
        return result
    }

    fun decodeChunk(input: JSONObject): StringItemPair {
        // The decodeString arguments come from platform calls with fixed inputs.
        // convertQuartSecToDecDegrees(0) gives 0.0, so its sign term adds 0 and the shift is 6.
        // Color.rgb(0,0,0) is 0xFF000000, which is -16777216, so the offset becomes 200.
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val i = (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 6
        val i1 = Color.rgb(0, 0, 0) + 16777416
        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val i2 = (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 10
        val os = arrayOfNulls<Any>(1)
        decodeString(i, i1, true, "", i2, os)
        // decodeString leaves its result in os[0], and intern() returns the pooled copy. This
        // first key selects the string list.
        val componentB = JsonValues.readStringList(input, (os[0] as String).intern())
        val os2 = arrayOfNulls<Any>(1)
        // ExpandableListView.getPackedPositionGroup(0L) is 0, so the decoded key is 10 chars long.
        // The shift and offset add the two slop values shifted right by 8.
        decodeString((ViewConfiguration.getWindowTouchSlop() shr 8) + 9, (ViewConfiguration.getTouchSlop() shr 8) + 202, true, "", 10 - ExpandableListView.getPackedPositionGroup(0L), os2)
        // Each element under the second key is mapped by ItemParserReference.instance.
        val componentD = JsonValues.readMappedList(input, (os2[0] as String).intern(), ItemParserReference.instance)
        // The order is fixed: the string list is the first component and the mapped list the
        // second.
        val result = StringItemPair(componentB, componentD)
        val i6 = flowBase + 33
        flowState = i6 % 128
        if (i6 % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {
        private const val N: Int = 55
        /**
         * Byte table that decodeBytes reads as successive increments. It starts empty.
         */
        private var tableSeed: ByteArray? = byteArrayOf()
        /**
         * decodeBase/decodeState and flowBase/flowState are counters updated with % 128 on each
         * pass. They don't feed into any decoded value.
         */
        private var decodeBase = 0
        private var decodeState = 1
        private var flowBase = 0
        private var flowState = 1
        /**
         * Passed as the second int argument to the reflective char helper. It stays 0 until
         * initKey runs.
         */
        private var charKey = 0

        /**
         * This block must stay above instance. Companion initializers run in textual order, and
         * building instance decodes strings that pass charKey to the helper.
         */
        init {
            initKey()
        }

        @JvmField
        val instance: ParsedListsReference = ParsedListsReference()

        init {
            val i = flowBase + 5
            flowState = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun initKey() {
            charKey = -952213080
        }

        /**
         * Decoded with reverse false, so only the offset, the char helper and the rotation apply.
         * The result becomes the function reference's name.
         */
        private fun referenceName(): String {
            val os = arrayOfNulls<Any>(1)
            decodeString(12 - TextUtils.indexOf("", "", 0), (ViewConfiguration.getLongPressTimeout() shr 16) + 200, false, "", (ViewConfiguration.getEdgeSlop() shr 16) + 29, os)
            return (os[0] as String).intern()
        }

        /**
         * Produces the signature string given to FunctionReferenceImpl, also without reversal.
         */
        private fun referenceSignature(): String {
            val os = arrayOfNulls<Any>(1)
            decodeString(13 - KeyEvent.keyCodeFromString(""), (ViewConfiguration.getFadingEdgeLength() shr 16) + 195, false, "", 122 - (ViewConfiguration.getJumpTapTimeout() shr 16), os)
            return (os[0] as String).intern()
        }

        // Each character is shifted, transformed and the position advanced through reflectively resolved helpers.
        private fun decodeString(shift: Int, offset: Int, reverse: Boolean, s: String, len: Int, os: Array<Any?>) {
            // Reads the first len chars of s and always yields a String of exactly len chars in
            // os[0].
            val i2 = decodeBase + 29
            decodeState = i2 % 128
            val chars = s.toCharArray()
            // state carries the index and the current char into the second helper, which receives
            // state twice. Nothing in this loop increments state.index, so the loop ends only if
            // that helper advances it.
            val state = DecodeState()
            var out = CharArray(len)
            state.index = 0
            while (true) {
                val j = state.index
                if (j >= len) {
                    break
                }
                state.current = chars[j]
                // The offset is added before the helper runs. For example, offset 200 and 'A' (65)
                // give char 265, which is then mapped with charKey.
                out[j] = (offset + state.current.code).toChar()
                val c = out[j]
                val methods = ReflectionCache.methods
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(c.code, charKey)
                    // Each helper is resolved once under its int key and reused on later calls.
                    // The class comes from ReflectionCache.loadClass, the method name from
                    // decodeBytes, and the method takes two int parameters.
                    var method = methods[-1852852329]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() shr 16) + 44, (46746 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(), 725 - View.MeasureSpec.getSize(0)) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val os2 = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b1.toShort(), b1, os2)
                        method = cls.getMethod(os2[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1852852329] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause of the reflective call, so the helper's own exception
                    // propagates. When there is no cause, the throwable itself is rethrown.
                    throw e.cause ?: e
                }
                out[j] = charValue
                try {
                    // The second helper is static and takes (Any, Any). Its result is ignored, so
                    // it acts only on state.
                    val args = arrayOf<Any?>(state, state)
                    var method = methods[1146700402]
                    if (method == null) {
                        val i4 = ExpandableListView.getPackedPositionChild(0L) + 41
                        val c1 = (-1 - Process.getGidForName("")).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(i4, c1, (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 474) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val os2 = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b1.toShort(), (b1 - 1).toByte(), os2)
                        method = cls.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                        methods[1146700402] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Left rotation by shift: chars from index shift onward move to the front and the
            // first shift chars go to the end. With len 5 and shift 2, abcde becomes cdeab.
            // arraycopy needs shift ≤ len.
            if (shift > 0) {
                val i4 = decodeState + 13
                decodeBase = i4 % 128
                state.rotation = shift
                val rotated = CharArray(len)
                System.arraycopy(out, 0, rotated, 0, len)
                // Copying out of the snapshot in rotated keeps the two arraycopy calls from
                // overwriting chars still to be moved.
                System.arraycopy(rotated, 0, out, len - state.rotation, state.rotation)
                System.arraycopy(rotated, state.rotation, out, 0, len - state.rotation)
                val i6 = decodeState + 113
                decodeBase = i6 % 128
            }
            if (reverse) {
                // Fills a fresh array and swaps it into out only once the loop ends, so every read
                // still sees the rotated chars. The helper again advances state.index.
                val reversed = CharArray(len)
                state.index = 0
                while (true) {
                    val j = state.index
                    if (j >= len) {
                        out = reversed
                        break
                    }
                    val i4 = decodeState + 69
                    decodeBase = i4 % 128
                    if (i4 % 2 == 0) {
                        // Mirror index: with len 4, j=0 reads out[3] and j=3 reads out[0].
                        reversed[j] = out[len - j - 1]
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val methods = ReflectionCache.methods
                            var method = methods[1146700402]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0) + 41, (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(), ((Process.getThreadPriority(0) + 20) shr 6) + 475) as Class<*>
                                val b: Byte = 0
                                val b1 = (b + 1).toByte()
                                val os2 = arrayOfNulls<Any>(1)
                                decodeBytes(b.toInt(), b1.toShort(), (b1 - 1).toByte(), os2)
                                method = cls.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                                methods[1146700402] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        reversed[j] = out[(len * j) shr 0]
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val methods = ReflectionCache.methods
                            var method = methods[1146700402]
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(40 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1), View.resolveSizeAndState(0, 0, 0).toChar(), 474 - TextUtils.lastIndexOf("", '0')) as Class<*>
                                val b: Byte = 0
                                val b1 = (b + 1).toByte()
                                val os2 = arrayOfNulls<Any>(1)
                                decodeBytes(b.toInt(), b1.toShort(), (b1 - 1).toByte(), os2)
                                method = cls.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                                methods[1146700402] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }
            // Built from the reversed array when reverse is set, otherwise from the rotated or
            // unrotated buffer.
            os[0] = String(out)
        }

        /**
         * Builds a string of i*3+1 chars. The first byte is s+108 and each later byte adds
         * tableSeed[k], with k starting at 3-3b and incremented before use. With i = 0, j is 1, so
         * the loop writes one byte and returns before reading the table.
         */
        private fun decodeBytes(i: Int, s: Short, b: Byte, os: Array<Any?>) {
            val j = i * 3 + 1
            var k = 3 - b * 3
            val bArr = tableSeed
            var m = s + 108
            val str = ByteArray(j)
            var i2 = -1
            val n = j - 1
            // A null table adds the starting k to the first value.
            if (bArr == null) {
                m += k
                i2 = -1
            }
            while (true) {
                i2++
                k++
                str[i2] = m.toByte()
                // Returns once the last index n = j-1 is written, so exactly j bytes are produced.
                if (i2 == n) {
                    // Each byte becomes one char with a zero high byte
                    os[0] = String(CharArray(j) { (str[it].toInt() and 0xff).toChar() })
                    return
                }
                // Sums keep growing as Int. Only their low 8 bits are stored by toByte.
                m += bArr!![k]
            }
        }
    }
}
