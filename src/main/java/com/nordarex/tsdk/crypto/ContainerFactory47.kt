/*
 * Builds ScrollContainer instances whose three text arguments are rebuilt at runtime from key and
 * table state, then pairs them with a set, an animation and the default style. invoke hands off to
 * buildContainer, which calls decodeString three times and interns each result. decodeString gets
 * its helper methods by reflection, caches them in DynamicClasses.methodCache, and rebuilds each
 * string one char at a time from the previous char plus a masked table entry. decodeLiteral
 * produces the reflective method names from encodedKey. The key fields are shared singleton state
 * set by init through initEncodedKey and initStatics, and they must be in place before any
 * decoding, while the counter fields are rewritten modulo 128 on each call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * The object is itself the factory function, so it can be passed wherever a () -> ScrollContainer
 * is expected, and each call constructs a new container.
 */
internal object ContainerFactory47 : () -> ScrollContainer {

    // Same bits as 0xf0a445a3044a0a79
    private const val MASK = -0x0f5bba5cfbb5f587L

    /**
     * Byte source that decodeLiteral walks to derive the bytes after the first; replaced wholesale
     * by initEncodedKey.
     */
    private var encodedKey: ByteArray? = null
    private var keyIndex = 0
    private var dividerPadding = 0
    /**
     * Short-valued table read by decodeString's alternate paths, which run only when dataBytes is
     * null.
     */
    private var keyTable: ShortArray? = null
    /**
     * Byte table that decodeString reads from a computed index downward, masking each entry with
     * MASK before use.
     */
    private var dataBytes: ByteArray? = null
    private var keyX = 0
    private var keyY = 0
    private var indexA = 0
    private var indexB = 0
    /**
     * cursorA and cursorB are only ever computed from each other modulo 128, so their values never
     * reach the returned container.
     */
    private var cursorA = 0
    private var cursorB = 0

    /**
     * initEncodedKey runs first and initStatics last, so encodedKey, keyX, keyY, dividerPadding
     * and dataBytes are all set before the first invoke can reach decodeString.
     */
    init {
        initEncodedKey()
        indexA = 0
        indexB = 1
        cursorA = 0
        cursorB = 1
        initStatics()
        val step = cursorB + 101
        // With cursorB just set to 1, cursorA becomes (1 + 101) % 128 = 102.
        cursorA = step % 128
    }

    override fun invoke(): ScrollContainer {
        // Worked from the state left by init: cursorB becomes (102 + 89) % 128 = 63,
        // buildContainer leaves cursorB unchanged, and cursorA ends at (63 + 25) % 128 = 88,
        // overwriting the value buildContainer wrote.
        val before = cursorA + 89
        cursorB = before % 128
        val container = buildContainer()
        val after = cursorB + 25
        cursorA = after % 128
        return container
    }

    /**
     * Each decodeString call gets an offset, a length, two key values and a seed computed from
     * framework calls and constants, plus a one-slot array that receives the result; interning
     * makes equal decoded strings share one instance.
     */
    fun buildContainer(): ScrollContainer {
        val offset0 = ((ViewConfiguration.getFadingEdgeLength() shr 16) - 119).toByte()
        val length0 = -80 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val keyX0 = TextUtils.lastIndexOf("", '0') - 1043126941
        val keyY0 = 1536617975 + (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val seed0 = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) - 54).toShort()
        val os0 = arrayOfNulls<Any>(1)
        decodeString(offset0, length0, keyX0, keyY0, seed0, os0)
        // decodeString writes a String into slot 0 on every normal return, so this cast only fails
        // if decoding threw first.
        val v0 = (os0[0] as String).intern()

        val offset1 = (ImageFormat.getBitsPerPixel(0) + 74).toByte()
        val length1 = -59 - View.combineMeasuredStates(0, 0)
        val keyX1 = -1043126920 - android.os.Process.getGidForName("")
        val keyY1 = 1536617978 - TextUtils.indexOf("", "", 0, 0)
        val seed1 = (-105 - TextUtils.lastIndexOf("", '0')).toShort()
        val os1 = arrayOfNulls<Any>(1)
        decodeString(offset1, length1, keyX1, keyY1, seed1, os1)
        val v1 = (os1[0] as String).intern()

        // The set from createSet is cast to Set<String> without checking its elements, so an
        // element of another type only fails when it is read as a String.
        @Suppress("UNCHECKED_CAST")
        val v3 = MaxWidthHelper.createSet(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val animation = ScrollAnimation(HierarchyListener.keyTable, 0, 192)
        val style = ContainerStyle.DEFAULT

        val offset5 = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 83).toByte()
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The thread time is turned into -1, 0 or 1 by sign, so length5 is -48, -49 or -50.
        val length5 = -49 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val pointLength = PointF.length(0.0f, 0.0f)
        val keyX5 = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 1043126916
        val keyY5 = 1536618002 - Color.red(0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val seed5 = (11 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toShort()
        val os5 = arrayOfNulls<Any>(1)
        decodeString(offset5, length5, keyX5, keyY5, seed5, os5)
        val v5 = (os5[0] as String).intern()

        // The seventh constructor parameter keeps its default value
        val container = ScrollContainer(v0, v1, v3, animation, style, v5)
        // This write to cursorA is replaced by invoke's own update whenever the container is built
        // through invoke.
        val step = cursorB + 121
        cursorA = step % 128
        return container
    }

    /**
     * The char count comes first from a reflective helper, or from a table lookup when the helper
     * returns -1. The first char comes from a second helper, and each later char is the previous
     * char code plus a masked table entry adjusted by seed and offset. The result is always
     * written to out[0].
     */
    private fun decodeString(offset: Byte, length: Int, keyXHex: Int, keyYHex: Int, seed: Short, out: Array<Any?>) {
        val padding = PaddingHolder()
        val sb = StringBuilder()
        val keyXValue = keyX

        var charCount: Int = try {
            val args = arrayOf<Any?>(length, keyXValue)
            // The lookup is keyed by an int, so only the first call loads the class and resolves
            // the name through decodeLiteral; later calls reuse the cached Method.
            var method = DynamicClasses.methodCache.get(1450409688)
            if (method == null) {
                val cls = DynamicClasses.loadClass(
                    KeyEvent.keyCodeFromString("") + 67,
                    (38944 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                    829 - Color.green(0)
                ) as Class<*>
                val low: Byte = 0
                val high = (low + 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeLiteral(low.toInt(), high.toInt(), (-high).toByte().toShort(), nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                DynamicClasses.methodCache.put(1450409688, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps anything the target throws in InvocationTargetException, so
            // rethrowing the cause surfaces the helper's own exception; reflection errors without
            // a cause are rethrown unchanged.
            throw e.cause ?: e
        }

        // The lookup flag also adds 1 to the starting table index computed further down.
        val lookup = if (charCount == -1) 1 else 0
        if (lookup != 0) {
            var data = dataBytes
            if (data != null) {
                val step = indexA + 89
                indexB = step % 128
                val size = data.size
                val decoded = ByteArray(size)
                // Each byte goes through a second reflective helper into a local copy, leaving
                // dataBytes itself untouched.
                for (pos in 0 until size) {
                    val raw = data[pos]
                    val value: Byte = try {
                        val args = arrayOf<Any?>(raw.toInt())
                        var method = DynamicClasses.methodCache.get(41066018)
                        if (method == null) {
                            val cls = DynamicClasses.loadClass(
                                27 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (52537 - TextUtils.lastIndexOf("", '0')).toChar(),
                                2165 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeLiteral(first.toInt(), second.toInt(), (second - 1).toByte().toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            DynamicClasses.methodCache.put(41066018, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[pos] = value
                }
                data = decoded
            }

            if (data != null) {
                val table = dataBytes
                val dividerValue = dividerPadding
                val tableIndex: Int = try {
                    val args = arrayOf<Any?>(keyYHex, dividerValue)
                    var method = DynamicClasses.methodCache.get(1450409688)
                    if (method == null) {
                        val cls = DynamicClasses.loadClass(
                            AndroidCharacter.getMirror('0').code + 19,
                            (View.MeasureSpec.getSize(0) + 38944).toChar(),
                            AndroidCharacter.getMirror('0').code + 781
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLiteral(low.toInt(), high.toInt(), (-high).toByte().toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        DynamicClasses.methodCache.put(1450409688, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The byte read from the original dataBytes, not the transformed copy, is masked,
                // offset by the masked keyX and truncated to a byte, so charCount lands in
                // -128..127 and any non-positive result yields an empty string.
                charCount = ((table!![tableIndex].toLong() xor MASK).toInt().toByte()
                        + (keyX.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // Same derivation over keyTable using a short, so charCount lands in
                // -32768..32767, and the index is keyYHex plus the masked dividerPadding.
                charCount = ((keyTable!![keyYHex + (dividerPadding.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (keyX.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }

        if (charCount > 0) {
            val step = indexB + 35
            indexA = step % 128
            // The loop reads downward from this index, so with keyYHex 10, charCount 4, no lookup
            // and a masked dividerPadding term of 0, it starts at 12 and reads entries 12, 11 and
            // 10.
            padding.index = keyYHex + charCount - 2 + (dividerPadding.toLong() xor MASK).toInt() + (if (lookup != 0) 1 else 0)
            val keyYValue = keyY
            // The helper receives the padding holder, keyXHex, keyY and the builder and returns
            // the builder; the first char appended is whatever padding.current holds after the
            // call.
            val target: Any = try {
                val args = arrayOf<Any?>(padding, keyXHex, keyYValue, sb)
                var method = DynamicClasses.methodCache.get(1865008631)
                if (method == null) {
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val first = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 40
                    val second = View.resolveSize(0, 0).toChar()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val cls = DynamicClasses.loadClass(
                        first,
                        second,
                        182 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    DynamicClasses.methodCache.put(1865008631, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(padding.current)
            padding.previous = padding.current

            // This masked copy only decides useBytes through its null check; the loop below masks
            // dataBytes entries itself.
            var data = dataBytes
            if (data != null) {
                val sizeStep = indexA + 49
                indexB = sizeStep % 128
                val size = data.size
                val decoded = ByteArray(size)
                var pos = 0
                while (pos < size) {
                    val loopStep = indexA + 113
                    indexB = loopStep % 128
                    if (loopStep % 2 == 0) {
                        decoded[pos] = (data[pos].toLong() xor MASK).toInt().toByte()
                        pos = pos shl 0
                        continue
                    }
                    decoded[pos] = (data[pos].toLong() xor MASK).toInt().toByte()
                    pos++
                }
                data = decoded
            }

            val useBytes: Int
            if (data != null) {
                val flagStep = indexB + 27
                indexA = flagStep % 128
                useBytes = 1
            } else {
                useBytes = 0
            }

            // Count starts at 1 because the first char was already appended, so the loop adds
            // charCount - 1 chars. For example, previous 'a' (97) with a truncated raw + seed of 5
            // and offset 0 gives 97 + 5 = 102, 'f'.
            padding.count = 1
            while (padding.count < charCount) {
                if (useBytes != 0) {
                    // The post-decrement moves the shared index one entry lower for the next char.
                    val raw = (dataBytes!![padding.index--].toLong() xor MASK).toInt().toByte()
                    padding.current = (padding.previous.code + ((raw + seed).toByte().toInt() xor offset.toInt())).toChar()
                } else {
                    val raw = (keyTable!![padding.index--].toLong() xor MASK).toInt().toShort()
                    padding.current = (padding.previous.code + ((raw + seed).toShort().toInt() xor offset.toInt())).toChar()
                }
                sb.append(padding.current)
                padding.previous = padding.current
                padding.count++
            }
        }
        // When charCount is not positive the builder is still empty, so an empty string is
        // written.
        out[0] = sb.toString()
    }

    /**
     * The result has 2 * byte1 + 1 bytes. The first byte is 105 - 3 * byte2, and each later byte
     * is the previous one minus the next encodedKey entry, starting at index byte3 + 5 because
     * position is incremented before each read. Every call in decodeString passes 0 as byte1,
     * giving size 1, so the loop returns after one write without touching the table.
     */
    private fun decodeLiteral(byte1: Int, byte2: Int, byte3: Short, out: Array<Any?>) {
        val table = encodedKey
        var value = 105 - byte2 * 3
        var position = byte3 + 4
        val size = byte1 * 2 + 1
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        if (table == null) {
            // Without a table, the first value is mirrored around the last index, last - value.
            value = last + -value
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to a char
                // with a zero high byte, so negative bytes become chars 128 to 255.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            position++
            val step = table!![position]
            index++
            value += -step
        }
    }

    /**
     * Called by init before initStatics; calling it again discards the previous table.
     */
    internal fun initEncodedKey() {
        encodedKey = byteArrayOf()
        keyIndex = 58
    }

    /**
     * These values feed decodeString: dividerPadding is masked into table indexes, keyX is passed
     * to the count helper and offsets the lookup count, and keyY is passed to the first-char
     * helper.
     */
    internal fun initStatics() {
        dividerPadding = -1608312720
        keyX = 71961133
        keyY = 979816622
        dataBytes = byteArrayOf()
    }
}
