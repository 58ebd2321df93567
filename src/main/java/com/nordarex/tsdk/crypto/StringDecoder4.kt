/*
 * Supplies a ScrollContainer on demand: invoke calls buildContainer, which decodes three strings,
 * interns them, and combines them with a set from SetFactory, a Dependencies built from
 * OwnerHolder.owner and 3, and KeyMode.DEFAULT. The init block fills the name table through
 * initKeys, then the flags, seed and char table through initTables, so decode and decodeKey see
 * those values on first use. decode maps its input through charTable and a shift ks, calling
 * helper methods found by reflection whose names come from decodeKey. The counter fields hold
 * parity checks that choose branches in init, invoke, buildContainer and decode.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * As a () -> Any, the object can be passed wherever a no-argument factory is expected; calling it
 * returns the container from buildContainer.
 */
internal object StringDecoder4Names : () -> Any {
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * When true, decode reads byteInput and returns from that branch, so the useDivider and
     * idxArray paths are not reached; initTables sets it true.
     */
    private var useBlend = false
    private var useDivider = false
    private var seedInt = 0
    private var charTable: CharArray? = null
    /**
     * Only decode reads and writes flowCounter and flowState, each step storing a sum mod 128 in
     * the other field.
     */
    private var flowCounter = 0
    private var flowState = 0
    /**
     * callCounter and callState play the same role for init, invoke and buildContainer; only init
     * assigns callState, so it stays 117 afterwards.
     */
    private var callCounter = 0
    private var callState = 0

    init {
        // initKeys and initTables must both finish before decode or decodeKey read nameTable or
        // charTable.
        initKeys()
        flowCounter = 0
        flowState = 1
        callCounter = 0
        callState = 1
        initTables()
        // With callCounter 0, step is 117, which is odd, so the throw below is skipped and
        // callState becomes 117.
        val step = callCounter + 117
        callState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Rebuilds a string from one of the three inputs by looking each entry up in the
    // char table; helper methods are resolved reflectively and cached by id.
    private fun decode(
        charInput: String?,
        byteInput: String?,
        idxArray: IntArray?,
        offset: Int,
        outCount: Array<Any?>
    ) {
        val byteArr = byteInput?.toByteArray(Charset.forName(""))
        val charArr = charInput?.toCharArray()
        val idx = DecodeState()

        // Each char of charTable is mapped through a reflected one-int method; with the empty
        // table from initTables the loop runs zero times.
        var table = charTable
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (pos in 0 until length) {
                val ch = table[pos]
                val value = try {
                    // The method is looked up once and cached under this id, so later calls skip
                    // loadClass and decodeKey.
                    var method = ReflectCache.methods[437526885]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectCache.loadClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 50,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 15254).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 424
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 3, nameOut)
                        // The one-byte name from decodeKey with offB 3 selects a public method
                        // that takes one int.
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectCache.methods[437526885] = method
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the target's exception, so its cause is rethrown to
                    // surface the original error.
                    throw e.cause ?: e
                }
                mapped[pos] = value
            }
            table = mapped
        }

        val n = seedInt
        // ks is the shift subtracted from every output char, computed from seedInt by a second
        // cached reflected method.
        val ks = try {
            var method = ReflectCache.methods[-1505531103]
            if (method == null) {
                val first = TextUtils.indexOf("", "") + 42
                val marker = Drawable.resolveOpacity(0, 0).toChar()
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val owner = ReflectCache.loadClass(
                    first,
                    marker,
                    (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1151
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeKey(0, 0, 0, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectCache.methods[-1505531103] = method
            }
            (method as Method).invoke(null, n) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (useBlend) {
            // While useBlend is true, flowState stays 1, so step is 68, which is even: idx.i
            // starts at 0 and flowCounter becomes 68.
            val step = flowState + 67
            flowCounter = step % 128
            idx.length = byteArr!!.size
            val tmp = CharArray(idx.length)
            if (step % 2 != 0) {
                idx.i = 1
            } else {
                idx.i = 0
            }
            while (true) {
                val pos = idx.i
                var length = idx.length
                if (pos >= length) {
                    outCount[0] = String(tmp)
                    return
                }
                // After the decrement, length - pos counts from the end, so position 0 takes the
                // last byte: input is read in reverse, shifted by offset into the table, then
                // reduced by ks.
                length--
                tmp[pos] = (table!![byteArr[length - pos] + offset].code - ks).toChar()
                // The loop's own code never changes idx.i, so it reaches the return only if this
                // reflected call, given idx twice, moves idx.i to idx.length or past it.
                try {
                    var method = ReflectCache.methods[1644889849]
                    if (method == null) {
                        val owner = ReflectCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 34,
                            (60900 - View.combineMeasuredStates(0, 0)).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 1229
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 2, nameOut)
                        // This helper takes two Object parameters and receives the same
                        // DecodeState as both arguments.
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methods[1644889849] = method
                    }
                    (method as Method).invoke(null, idx, idx)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Reached only when useBlend is false; this path does the same reverse walk over
        // charInput, but subtracts offset from each char code before the table lookup.
        if (useDivider) {
            val step = flowCounter + 71
            flowState = step % 128
            idx.length = charArr!!.size
            val tmp = CharArray(idx.length)
            // With flowCounter still 0, step is 71, which is odd, so the walk starts at index 0.
            if (step % 2 != 0) {
                idx.i = 0
            } else {
                idx.i = 1
            }
            while (true) {
                val pos = idx.i
                var length = idx.length
                if (pos >= length) {
                    outCount[0] = String(tmp)
                    return
                }
                length--
                tmp[pos] = (table!![charArr[length - pos].code - offset].code - ks).toChar()
                try {
                    // This path shares cache id 1644889849 with the useBlend branch, so whichever
                    // branch runs first fills the entry for both.
                    var method = ReflectCache.methods[1644889849]
                    if (method == null) {
                        val first = 33 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val marker = (60900 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectCache.loadClass(
                            first,
                            marker,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1228
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 2, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methods[1644889849] = method
                    }
                    (method as Method).invoke(null, idx, idx)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // This fallback over idxArray runs only when both flags are false; each pass rewrites
        // flowState from flowCounter plus 25.
        var pos = 0
        idx.length = idxArray!!.size
        val tmp = CharArray(idx.length)
        while (true) {
            idx.i = pos
            pos = idx.i
            var length = idx.length
            if (pos >= length) {
                break
            }
            val step = flowCounter + 25
            flowState = step % 128
            if (step % 2 == 0) {
                tmp[pos] = (table!![idxArray[length * 0 / pos] * offset].code * ks).toChar()
                pos = pos shl 0
                continue
            }
            // As in the other branches, position pos takes element length-1-pos, so idxArray is
            // read back to front.
            length--
            tmp[pos] = (table!![idxArray[length - pos] - offset].code - ks).toChar()
            pos++
        }
        outCount[0] = String(tmp)
    }

    override fun invoke(): Any {
        // callState is 117, so step is 216, whose remainder 88 is even: the else branch builds the
        // container.
        val step = callState + 99
        callCounter = step % 128
        val container: ScrollContainer
        if (step % 2 != 0) {
            container = buildContainer()
            throw ArithmeticException("/ by zero")
        } else {
            container = buildContainer()
        }
        // next is 206, which is even, so no exception is thrown and the container is returned.
        val next = callState + 89
        callCounter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    fun buildContainer(): ScrollContainer {
        val offset1 = TextUtils.indexOf("", "", 0, 0) + 127
        // decode writes its string into slot 0 of this one-element array, which is read back and
        // interned.
        val outArr1 = arrayOfNulls<Any>(1)
        decode(null, "", null, offset1, outArr1)
        val p2 = outArr1[0] as String
        val key1 = p2.intern()

        val offset2 = 127 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val outArr2 = arrayOfNulls<Any>(1)
        decode(null, "", null, offset2, outArr2)
        val s2 = outArr2[0] as String
        val key2 = s2.intern()

        // The set comes from SetFactory.dispatch with an empty argument array, two fixed ids and
        // the current time truncated to Int; the cast to Set<ByteArray?> is unchecked.
        val keySet = SetFactory.dispatch(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<ByteArray?>

        val loadPolicy = Dependencies(OwnerHolder.owner, 3)

        val pinMode = KeyMode.DEFAULT

        val offset3 = 127 - TextUtils.indexOf("", "", 0)
        val outArr3 = arrayOfNulls<Any>(1)
        decode(null, "", null, offset3, outArr3)
        val p3 = outArr3[0] as String
        val extra = p3.intern()

        val result = ScrollContainer(key1, key2, keySet, loadPolicy, pinMode, extra)
        // callState is 117, so step is 186, which is even; the result is returned and the throw is
        // not reached.
        val step = callState + 69
        callCounter = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun initTables() {
        // With both flags true, decode always takes the useBlend branch.
        useDivider = true
        useBlend = true
        seedInt = 1517327185
        charTable = CharArray(0)
    }

    // Builds a short method name from the name table.
    private fun decodeKey(
        offA: Int,
        lenA: Int,
        offB: Int,
        outKey: Array<Any?>
    ) {
        // With offA 0 and lenA 0, as in every call in this file, pos is 3, size is 1 and end is 0.
        var pos = 3 - offA * 3
        var value = 106 - offB
        val size = lenA * 2 + 1
        val seed = nameTable
        val out = ByteArray(size)
        val end = size - 1
        if (seed == null) {
            // If nameTable is null, the first byte is end minus pos instead of 106 minus offB.
            value = end + -pos
        }
        // The first byte written is value. Once i equals end, the bytes become a Latin-1 string,
        // so a one-byte key returns before seed is indexed.
        var i = 0
        while (true) {
            out[i] = value.toByte()
            val next = i + 1
            if (i == end) {
                outKey[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            // Each further byte subtracts the next nameTable entry from the previous value,
            // starting at index pos + 1.
            pos++
            value += -seed!![pos]
            i = next
        }
    }

    fun initKeys() {
        // The table is empty but not null, so one-byte keys keep value as 106 minus offB.
        nameTable = ByteArray(0)
        nameSeed = 186
    }
}
