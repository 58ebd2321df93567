/*
 * Turns the stored byte buffer into ResourceStrings and, when the buffer is too short, builds an
 * error message through a private character decoder. The companion's init block fills the
 * decoder's lookup fields via initData and initTable, then decodes two name and signature pairs
 * and registers a property reference on CipherStrings for each. decode runs each input pair
 * through a grid lookup whose width comes from the mapped key character, loading helper methods by
 * reflection and caching them in DynamicLoader.methodCache, then XORs every output char with
 * 0x359a. decodeName supplies the method names used for those reflective lookups.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection

/**
 * The buffer key is read from ContainerHolder.keyHandle() as the superclass is constructed, before
 * the delegate fields below are initialised.
 */
class CipherStrings : ByteBufferBase(
    ContainerHolder.keyHandle().key()
) {

    private val delegateA = ByteDelegate2(0)
    private val delegateB = ByteDelegate2(1)

    fun buildResourceStrings(): ResourceStrings {
        val strings = ResourceStrings()
        // Nine bytes is the minimum because the slice reads indices 2 through 8 inclusive, seven
        // bytes in all.
        if (getBytes().size >= 9) {
            strings.fill(getBytes().sliceArray(IntRange(2, 8)))
            // flagA is only ever set to 0 in this class, so t is 35, odd, and this block is
            // skipped.
            val t = flagA + 35
            flagB = t % 128
            if (t % 2 == 0) {
                val t1 = 67 / 0
            }
            return strings
        }
        // The message starts with the actual byte count, so a 5-byte buffer gives a message
        // beginning with 5 followed by the decoded text.
        val builder = StringBuilder().append(getBytes().size)
        // Offset and length come from these platform calls; changing either call changes the
        // decoded text.
        val shift = (TextUtils.indexOf("", '0', 0, 0) + 88).toByte()
        val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 4
        val out = arrayOfNulls<Any>(1)
        decode(shift, "", length, out)
        val message = builder.append((out[0] as String).intern()).toString()
        throw DecodeException(2004, message)
    }

    companion object {
        // Lookup tables for the string decoder
        private var data: ByteArray? = null
        private var dataLength: Int = 0
        private var alphabet: CharArray? = null
        private var key: Char = '\u0000'
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        private var flagA: Int = 0
        private var flagB: Int = 0

        /**
         * Order matters: initData and initTable must run before any decode call, since decode
         * reads alphabet and key and decodeName reads data.
         */
        init {
            initData()
            decodeCounterA = 0
            decodeCounterB = 1
            flagA = 0
            flagB = 1
            initTable()
            val shift = (Process.myPid() shr 22).toByte()
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            // Collapsed to -1, 0 or 1, so the decode length below stays within 20 to 22.
            val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
            val nameOut = arrayOfNulls<Any>(1)
            decode(shift, "", degreesSign + 21, nameOut)
            val firstName = (nameOut[0] as String).intern()
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val shift1 = (111 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toByte()
            // Thread priorities lie in -20..19, so (priority + 20) shr 6 is 0 and the length is 27
            // for any priority in that range.
            val length1 = 27 - ((Process.getThreadPriority(0) + 20) shr 6)
            val signatureOut = arrayOfNulls<Any>(1)
            decode(shift1, "", length1, signatureOut)
            val firstSignature = (signatureOut[0] as String).intern()
            // Registers a property reference on CipherStrings named by the decoded name and
            // signature.
            Reflection.property1(PropertyReference1Impl(CipherStrings::class.java, firstName, firstSignature, 0))
            val shift2 = (24 - ImageFormat.getBitsPerPixel(0)).toByte()
            val length2 = 26 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val nameOut2 = arrayOfNulls<Any>(1)
            decode(shift2, "", length2, nameOut2)
            val secondName = (nameOut2[0] as String).intern()
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val shift3 = (80 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toByte()
            val length3 = 32 - View.combineMeasuredStates(0, 0)
            val signatureOut2 = arrayOfNulls<Any>(1)
            decode(shift3, "", length3, signatureOut2)
            val secondSignature = (signatureOut2[0] as String).intern()
            Reflection.property1(PropertyReference1Impl(CipherStrings::class.java, secondName, secondSignature, 0))
            // flagA is still 0 here, so t is 43, flagB becomes 43 and, being odd, the throw is
            // skipped.
            val t = flagA + 43
            flagB = t % 128
            if (t % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Writes the decoded String into out[0]; text must be non-null and at least length chars
         * long whenever length is above 0, because the chars!! reads below would throw otherwise.
         */
        private fun decode(offset: Byte, text: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (text == null) {
                chars = null
            } else {
                val t0 = decodeCounterA + 125
                decodeCounterB = t0 % 128
                val t1 = t0 % 2
                chars = text.toCharArray()
            }
            val state = PairCursor()
            // When alphabet is set, each of its chars is mapped through a reflectively loaded
            // static method taking an int, and that mapped copy becomes the lookup table; alphabet
            // itself stays unchanged.
            var table = alphabet
            if (table != null) {
                val t0 = decodeCounterA + 107
                decodeCounterB = t0 % 128
                val t1 = t0 % 2
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val source = table[index]
                    val converted = try {
                        val cache = DynamicLoader.methodCache
                        // The Method is looked up once and cached under this key; the key-char
                        // mapping below uses the same key, so whichever call runs first fills the
                        // cache for both.
                        var method = cache[-2089971396]
                        if (method == null) {
                            val loaded = DynamicLoader.loadClass(
                                38 - Gravity.getAbsoluteGravity(0, 0),
                                (58892 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                2036 - TextUtils.lastIndexOf("", '0')
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            method = loaded.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[-2089971396] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the exception thrown inside the invoked method so callers see it
                        // instead of InvocationTargetException; with no cause the caught throwable
                        // is rethrown as is.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                }
                table = mapped
            }
            val keyChar = try {
                val cache = DynamicLoader.methodCache
                var method = cache[-2089971396]
                if (method == null) {
                    val classId = 38 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    val elapsed = SystemClock.elapsedRealtime()
                    val loaded = DynamicLoader.loadClass(
                        classId,
                        (58893 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 2037
                    ) as Class<*>
                    val methodName = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, methodName)
                    method = loaded.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                    cache[-2089971396] = method
                }
                (method as Method).invoke(null, key.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // keyCode serves as the grid width: the cell at row r and column c is table[r *
            // keyCode + c].
            val keyCode = keyChar.code
            val result = CharArray(length)
            val limit: Int
            // An odd length leaves one unpaired final char that is only shifted down by offset;
            // length 5, for instance, decodes pairs at 0..3 and shifts index 4.
            if (length % 2 != 0) {
                val t0 = decodeCounterB + 39
                decodeCounterA = t0 % 128
                val t1 = t0 % 2
                limit = length - 1
                result[limit] = (chars!![limit].code - offset).toChar()
            } else {
                limit = length
            }
            // Lengths 0 and 1 skip the pair loop entirely, so length 0 yields an empty string.
            if (limit > 1) {
                state.index = 0
                while (state.index < limit) {
                    val t0 = decodeCounterA + 71
                    decodeCounterB = t0 % 128
                    val t1 = t0 % 2
                    var index = state.index
                    val first = chars!![index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    // Identical chars bypass the grid and are only shifted down by offset.
                    if (first == second) {
                        result[index] = (first.code - offset).toChar()
                        index++
                        result[index] = (second.code - offset).toChar()
                    } else {
                        // The helper receives the shared PairCursor and keyCode; its result is
                        // compared with the second column read back from state afterwards.
                        val rowMatch = try {
                            val callArgs = arrayOf<Any?>(
                                state, state, keyCode, state, state, keyCode, state,
                                state, keyCode, state, state, keyCode, state
                            )
                            val cache = DynamicLoader.methodCache
                            var method = cache[-2029485309]
                            if (method == null) {
                                val loaded = DynamicLoader.loadClass(
                                    TextUtils.indexOf("", "") + 48,
                                    TextUtils.getOffsetBefore("", 0).toChar(),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 2728
                                ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeName(0, 1, 0, methodName)
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                val types = arrayOf<Class<*>?>(
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType
                                )
                                method = loaded.getMethod(methodName[0] as String, *types)
                                cache[-2029485309] = method
                            }
                            (method as Method).invoke(null, *callArgs) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val col2 = state.col2
                        if (rowMatch == col2) {
                            val position = try {
                                val callArgs = arrayOf<Any?>(
                                    state, state, keyCode, keyCode, state, state,
                                    keyCode, keyCode, state, keyCode, state
                                )
                                val cache = DynamicLoader.methodCache
                                var method = cache[1124461150]
                                if (method == null) {
                                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val loaded = DynamicLoader.loadClass(
                                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 54,
                                        TextUtils.indexOf("", "", 0).toChar(),
                                        1053 - Color.argb(0, 0, 0, 0)
                                    ) as Class<*>
                                    val methodName = arrayOfNulls<Any>(1)
                                    decodeName(0, 2, 0, methodName)
                                    val intType = Int::class.javaPrimitiveType
                                    val objectType = Any::class.java
                                    val types = arrayOf<Class<*>?>(
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    method = loaded.getMethod(methodName[0] as String, *types)
                                    cache[1124461150] = method
                                }
                                (method as Method).invoke(null, *callArgs) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // The second output keeps row2 and col2 unchanged, so row2 2, col2 3
                            // and keyCode 5 give table[13].
                            val secondPosition = state.row2 * keyCode + state.col2
                            val target = state.index
                            result[target] = table!![position]
                            result[target + 1] = table[secondPosition]
                        } else {
                            val row1 = state.row1
                            val row2 = state.row2
                            // Same row: both columns move one place left with wrap-around, so with
                            // keyCode 5 columns 0 and 3 become 4 and 2, and the new columns are
                            // written back into state.
                            if (row1 == row2) {
                                val t2 = decodeCounterA + 13
                                decodeCounterB = t2 % 128
                                val t3 = t2 % 2
                                state.col1 = (state.col1 + keyCode - 1) % keyCode
                                val col1 = state.col1
                                state.col2 = (col2 + keyCode - 1) % keyCode
                                val shiftedCol2 = state.col2
                                val target = state.index
                                result[target] = table!![row1 * keyCode + col1]
                                result[target + 1] = table[row2 * keyCode + shiftedCol2]
                            } else {
                                val secondPosition = row2 * keyCode + state.col1
                                val target = state.index
                                result[target] = table!![row1 * keyCode + col2]
                                result[target + 1] = table[secondPosition]
                            }
                        }
                    }
                    // The cursor index lives in state, which every reflective helper also
                    // receives, and advances two chars per pair.
                    state.index += 2
                }
            }
            // The XOR covers every position, including the unpaired last char and the equal-pair
            // chars.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        @JvmStatic
        internal fun initTable() {
            // Sets the key char whose mapped code becomes the grid width, and an empty alphabet,
            // so the table-mapping loop in decode runs zero times.
            key = '\u59cf'
            alphabet = charArrayOf()
        }

        /**
         * Builds a name of count * 3 + 1 chars: the first char code is 116 - 2 * shift and each
         * later one adds the next data byte from position start * 4 + 4 onward; decode always
         * passes count 0, so shifts 0, 1 and 2 give single chars with codes 116, 114 and 112 and
         * data is never read.
         */
        private fun decodeName(count: Short, shift: Byte, start: Short, out: Array<Any?>) {
            val deltas = data
            var position = start * 4 + 4
            var value = 116 - shift * 2
            val size = count * 3 + 1
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // With no data array, position is moved by one and the first value is raised by last
            // before the loop.
            if (deltas == null) {
                position++
                index = -1
                value = last + value
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Only reached when count is above 0, so data must then hold at least start * 4 +
                // 4 + count * 3 bytes.
                val delta = deltas!![position]
                position++
                value = delta + value
            }
        }

        @JvmStatic
        internal fun initData() {
            // An empty array is enough for decodeName calls with count 0, since those never read
            // it.
            data = byteArrayOf()
            dataLength = 15
        }
    }
}
