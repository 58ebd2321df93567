/*
 * Produces display names for a fixed set of FadeKind constants by rebuilding each one at runtime
 * from numeric arguments and masked tables. On first access of entries, buildEntries calls
 * decodeString for every hidden kind. decodeString gets a length and a first character from
 * methods that DynamicLoader loads, found by names that decodeName rebuilds, then extends the
 * string one character at a time from byteTable or shortTable. Found Method objects are stored in
 * DynamicLoader.methods under fixed integer keys and reused when present.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object DecodedStrings {

    /**
     * Pairs a kind's value with its decoded name; label is stored but not exposed.
     */
    class Entry(val code: Byte, private val label: String, val name: String)

    private var charA: Char = '\u0000'
    private var charB: Char = '\u0000'
    private var charC: Char = '\u0000'
    private var charD: Char = '\u0000'

    /**
     * Runs after the four char fields above get their defaults, so the values written by initChars
     * survive; moving this block above those declarations would let their initializers overwrite
     * them. The remaining calls only query platform values and discard the results.
     */
    init {
        initChars()
        Process.myPid()
        View.resolveSize(0, 0)
        SystemClock.elapsedRealtime()
        TextUtils.getCapsMode("", 0, 0)
        ExpandableListView.getPackedPositionType(0L)
        Color.red(0)
        ViewConfiguration.getLongPressTimeout()
        TextUtils.indexOf("", '0', 0, 0)
    }

    /**
     * Resolved once, during object initialization, after the init block has run.
     */
    private val keyName: String = KeyMaterial.resolveName()

    val name: String
        get() = keyName

    /**
     * Built on first access rather than during object initialization, so the decoder fields
     * declared further down already hold their initial values when decodeString first reads them.
     */
    val entries: Array<Entry> by lazy { buildEntries() }

    /**
     * Keeps only kinds whose isHidden is true, in FadeKind declaration order, and gives each an
     * Entry whose name comes from a decodeString call with its own argument set; interning makes
     * equal names share one instance.
     */
    private fun buildEntries(): Array<Entry> =
        FadeKind.values()
            .filter { it.isHidden }
            .map { kind ->
                val name: String = when (kind) {
                    // These kinds have no decoding arguments, so if any of them is hidden the
                    // elvis below throws SdkException with code 3036 and the kind's name, and the
                    // access to entries fails.
                    FadeKind.A, FadeKind.B, FadeKind.F, FadeKind.H -> null
                    // Each argument is a constant adjusted by a platform call; decodeString writes
                    // its String into out[0], which is read back and cast.
                    FadeKind.C -> {
                        val out = arrayOfNulls<Any?>(1)
                        decodeString(
                            Drawable.resolveOpacity(0, 0).toByte(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 26,
                            KeyEvent.getModifierMetaStateMask().toByte() + 657094551,
                            787473562 - TextUtils.getOffsetBefore("", 0),
                            (110 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toShort(),
                            out
                        )
                        (out[0] as String).intern()
                    }
                    FadeKind.D -> {
                        val out = arrayOfNulls<Any?>(1)
                        decodeString(
                            (1 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toByte(),
                            (ViewConfiguration.getTouchSlop() shr 8) - 26,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 657094550,
                            TextUtils.indexOf("", "", 0) + 787473583,
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 18).toShort(),
                            out
                        )
                        (out[0] as String).intern()
                    }
                    FadeKind.E -> {
                        val out = arrayOfNulls<Any?>(1)
                        decodeString(
                            View.MeasureSpec.makeMeasureSpec(0, 0).toByte(),
                            TextUtils.indexOf("", '0', 0) - 25,
                            657094550 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            787473604 - TextUtils.getTrimmedLength(""),
                            (TextUtils.indexOf("", '0', 0) - 126).toShort(),
                            out
                        )
                        (out[0] as String).intern()
                    }
                    FadeKind.G -> {
                        val out = arrayOfNulls<Any?>(1)
                        decodeString(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toByte(),
                            ImageFormat.getBitsPerPixel(0) - 25,
                            657094550 - (ViewConfiguration.getTouchSlop() shr 8),
                            787473625 - (ViewConfiguration.getTapTimeout() shr 16),
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 122).toShort(),
                            out
                        )
                        (out[0] as String).intern()
                    }
                    FadeKind.I -> {
                        val out = arrayOfNulls<Any?>(1)
                        decodeString(
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toByte(),
                            signOf(AudioTrack.getMinVolume()) - 26,
                            ((Process.getThreadPriority(0) + 20) shr 6) + 657094550,
                            signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 787473646,
                            (signOf(PointF.length(0.0f, 0.0f)) + 53).toShort(),
                            out
                        )
                        (out[0] as String).intern()
                    }
                    FadeKind.J -> {
                        val out = arrayOfNulls<Any?>(1)
                        decodeString(
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toByte(),
                            View.getDefaultSize(0, 0) - 26,
                            657094550 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            787473667 - TextUtils.lastIndexOf("", '0'),
                            (-60 - signOf(AudioTrack.getMaxVolume())).toShort(),
                            out
                        )
                        (out[0] as String).intern()
                    }
                    FadeKind.K -> {
                        val out = arrayOfNulls<Any?>(1)
                        decodeString(
                            KeyEvent.getDeadChar(0, 0).toByte(),
                            TextUtils.indexOf("", '0', 0) - 25,
                            657094550 - (ViewConfiguration.getEdgeSlop() shr 16),
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 787473694,
                            (61 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toShort(),
                            out
                        )
                        (out[0] as String).intern()
                    }
                } ?: throw SdkException(3036, kind.toString())
                Entry(kind.value, kind.label, name)
            }
            .toTypedArray()

    /**
     * Assigns the four char fields; in this object it is called only from the init block.
     */
    @JvmStatic
    private fun initChars() {
        charA = '\u0de3'
        charB = '\u1819'
        charC = '\u0546'
        charD = '\u8901'
    }

    // region decoder

    /** 0xf0a445a3044a0a79 as a signed long. */
    private const val XOR_KEY: Long = -0x0F5BBA5CFBB5F587L

    /**
     * These seeds are stored masked: where decodeString needs them as plain offsets it XORs them
     * with XOR_KEY and truncates to Int, but it also passes the stored values unchanged to the
     * loaded methods.
     */
    private var tableOffset: Int = -715517665
    private var lengthKey: Int = 71961184
    private var charKey: Int = -593526068
    /**
     * decodeString reads from byteTable whenever it is non-null, and falls back to shortTable only
     * when byteTable is null.
     */
    private var byteTable: ByteArray? = byteArrayOf()
    private var shortTable: ShortArray? = null
    private var methodNameTable: ByteArray? = byteArrayOf()

    /**
     * Returns 1, 0 or -1 by sign; NaN fails both comparisons and gives -1, while -0.0f equals 0.0f
     * and gives 0.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    /**
     * Writes to os[0] a string whose length comes from the loaded method applied to i and
     * lengthKey; a result of -1 means the length is read from a table at a position derived from
     * i2, and any length of zero or less yields the empty string. i1 and charKey go to the method
     * that supplies the first character, and s and b shape each later one.
     */
    private fun decodeString(b: Byte, i: Int, i1: Int, i2: Int, s: Short, os: Array<Any?>) {
        val padding = DecodeState()
        val builder = StringBuilder()
        val lengthSeed = lengthKey

        var length: Int = try {
            val cache = DynamicLoader.methods
            var method = cache[1450409688]
            // On a cache miss the declaring class is loaded and the method name is rebuilt by
            // decodeName; the found Method is cached so later calls skip this step.
            if (method == null) {
                val c = DynamicLoader.loadClass(
                    signOf(AudioTrack.getMinVolume()) + 67,
                    (38943 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                    828 - Process.getGidForName("")
                ) as Class<*>
                val nameByte = (-methodNameTable!![2]).toByte()
                val lengthByte = (nameByte - 1).toByte()
                val out = arrayOfNulls<Any?>(1)
                decodeName(nameByte, lengthByte.toInt(), lengthByte.toInt(), out)
                // getMethod finds only public methods, here one taking two int parameters.
                method = c.getMethod(out[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, i, lengthSeed) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions in InvocationTargetException; rethrowing the cause
            // surfaces the loaded method's own exception, or the original throwable when there is
            // no cause.
            throw e.cause ?: e
        }

        // When this holds, padding.index later starts one position higher.
        val fromTable = length == -1
        if (fromTable) {
            var bytes = byteTable
            if (bytes != null) {
                val copy = ByteArray(bytes.size)
                for (index in 0 until bytes.size) {
                    val value = bytes[index]
                    copy[index] = try {
                        val cache = DynamicLoader.methods
                        var method = cache[41066018]
                        if (method == null) {
                            val c = DynamicLoader.loadClass(
                                27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (52537 - TextUtils.lastIndexOf("", '0')).toChar(),
                                2165 - (Process.myTid() shr 22)
                            ) as Class<*>
                            val nameByte = (methodNameTable!![2] + 1).toByte()
                            val out = arrayOfNulls<Any?>(1)
                            decodeName(nameByte, nameByte.toInt(), nameByte.toInt(), out)
                            method = c.getMethod(out[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                bytes = copy
            }
            // The byte path combines the entry at the position returned by the loaded method with
            // the unmasked lengthKey and truncates to Byte, so lengths range from -128 to 127; the
            // short path indexes shortTable directly and truncates to Short.
            length = if (bytes != null) {
                val table = byteTable
                val offset = tableOffset
                val position: Int = try {
                    val cache = DynamicLoader.methods
                    var method = cache[1450409688]
                    if (method == null) {
                        val c = DynamicLoader.loadClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 67,
                            (38944 - KeyEvent.normalizeMetaState(0)).toChar(),
                            829 - Color.green(0)
                        ) as Class<*>
                        val nameByte = (-methodNameTable!![2]).toByte()
                        val lengthByte = (nameByte - 1).toByte()
                        val out = arrayOfNulls<Any?>(1)
                        decodeName(nameByte, lengthByte.toInt(), lengthByte.toInt(), out)
                        method = c.getMethod(out[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, i2, offset) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ((table!![position].toLong() xor XOR_KEY).toByte() +
                    (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                ((shortTable!![i2 + (tableOffset.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toShort() +
                    (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }

        if (length > 0) {
            // The index points at the last table entry used for this string, and the loop walks
            // backwards: with i2 = 10, length = 5, a masked tableOffset of 0 and fromTable false,
            // it starts at 13 and the four later characters read entries 13, 12, 11 and 10.
            padding.index = i2 + length - 2 + (tableOffset.toLong() xor XOR_KEY).toInt() + (if (fromTable) 1 else 0)
            val charSeed = charKey
            // The first character is whatever padding.current holds after this call, appended to
            // the returned StringBuilder.
            val result: Any? = try {
                val cache = DynamicLoader.methods
                var method = cache[1865008631]
                if (method == null) {
                    val c = DynamicLoader.loadClass(
                        41 - signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        View.MeasureSpec.getSize(0) + 182
                    ) as Class<*>
                    method = c.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, padding, i1, charSeed, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(padding.current)
            padding.previous = padding.current

            var bytes = byteTable
            if (bytes != null) {
                val copy = ByteArray(bytes.size)
                for (index in 0 until bytes.size) {
                    copy[index] = (bytes[index].toLong() xor XOR_KEY).toByte()
                }
                bytes = copy
            }
            // useBytes matches whether byteTable is non-null and selects the table for every later
            // character.
            val useBytes = bytes != null

            // Starts at 1 because the first character is already appended, so the loop adds length
            // - 1 more.
            padding.count = 1
            while (padding.count < length) {
                if (useBytes) {
                    val value = (byteTable!![padding.index--].toLong() xor XOR_KEY).toByte()
                    // Each character is the previous one plus ((entry + s) truncated to the
                    // table's width) XOR b; for example, previous 'a' (97), entry 3, s = 2 and b =
                    // 1 give 5 xor 1 = 4, so 'e' (101). A negative term lowers the code, and
                    // toChar wraps the sum into 0..65535.
                    padding.current = (padding.previous.code + ((value + s).toByte().toInt() xor b.toInt())).toChar()
                } else {
                    val value = (shortTable!![padding.index--].toLong() xor XOR_KEY).toShort()
                    padding.current = (padding.previous.code + ((value + s).toShort().toInt() xor b.toInt())).toChar()
                }
                builder.append(padding.current)
                padding.previous = padding.current
                padding.count++
            }
        }

        // Always assigned, so a non-positive length leaves the empty string rather than null.
        os[0] = builder.toString()
    }

    /**
     * Builds an ISO-8859-1 string of i * 2 + 1 characters: the first byte is 105 - b * 3 and each
     * next byte adds methodNameTable[position], with position starting at i1 * 4 + 4. For example,
     * i = 1, i1 = 1 and b = 10 give three bytes: 75, then 75 + t[8], then 75 + t[8] + t[9], each
     * truncated to a byte.
     */
    private fun decodeName(b: Byte, i: Int, i1: Int, os: Array<Any?>) {
        var position = i1 * 4 + 4
        val start = 105 - b * 3
        val source = methodNameTable
        val length = i * 2 + 1
        val result = ByteArray(length)
        var index = 0
        // When methodNameTable is null the first byte is length plus position instead, and
        // position advances by one.
        var value: Int = if (source == null) {
            length + position++
        } else {
            start
        }
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            // The check comes before the next delta is read, so the table is read length - 1
            // times, from position through position + length - 2.
            if (next == length) {
                // Each byte maps to the char with the same value (0..255).
                os[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![position]
            position++
            index = next
            // value keeps growing as an Int; only the stored byte is truncated, so sums past 255
            // wrap in result but not in value.
            value += delta
        }
    }

    // endregion
}
