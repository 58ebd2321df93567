/*
 * Builds a ScrollContainer from three strings produced by decryptString, a key set from
 * MaxWidth.dispatch, fixed dependencies and the ALTERNATE mode. decryptString can first remap the
 * baseChars alphabet one character at a time through a reflective method. It then gets a shift k
 * from lookup through another reflective method and fills its output by reading one of three
 * inputs from last to first. Each input value, offset by i, picks a character from the alphabet,
 * and k is subtracted from it. The flag and useAlt fields pick which input is read. Reflective
 * methods are cached in ResolverCache.map under fixed keys and named by decodeName from the table
 * bytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import com.nordarex.tsdk.crypto.ResolverCache
import com.nordarex.tsdk.crypto.ScrollContainer
import com.nordarex.tsdk.crypto.MaxWidth
import com.nordarex.tsdk.crypto.Dependencies
import com.nordarex.tsdk.crypto.SuffixProvider
import com.nordarex.tsdk.crypto.ContainerMode

/** Supplies a [ScrollContainer] whose strings are decoded on each call. */
internal object ContainerSupplierB : () -> Any {
    /**
     * Byte deltas that decodeName sums into method names; a null table changes the start delta.
     */
    private var table: ByteArray? = byteArrayOf()
    private var seed = 28
    /**
     * Passed unchanged to the reflective method that yields the shift k.
     */
    private var lookup = 1517326962
    /**
     * Checked only when flag is false; chooses the enc branch over the int-array branch.
     */
    private var useAlt = true
    /**
     * Checked first; while true, the output is built from the bytes of the mode argument.
     */
    private var flag = true
    /**
     * Alphabet that the decoded offsets index into; each call remaps a copy of it before use.
     */
    private var baseChars: CharArray? = CharArray(0)

    override fun invoke(): Any = createContainer()

    /**
     * Each call passes null for the string and int-array inputs, and the final argument i is a
     * platform value plus an offset that shifts every alphabet index.
     */
    fun createContainer(): ScrollContainer = ScrollContainer(
        first = decryptString(
            null,
            "",
            null,
            ExpandableListView.getPackedPositionChild(0L) + 128,
        ).intern(),
        second = decryptString(
            null,
            "",
            null,
            127 - ((Process.getThreadPriority(0) + 20) shr 6),
        ).intern(),
        keys = MaxWidth.dispatch(arrayOf<Any?>(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<String>,
        dependencies = Dependencies(SuffixProvider.DEFAULT, 5),
        mode = ContainerMode.ALTERNATE,
        extra = decryptString(
            null,
            "",
            null,
            View.resolveSize(0, 0) + 127,
        ).intern(),
    )

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decryptString(s: String?, mode: String?, u: IntArray?, i: Int): String {
        // Only the flag branch reads plain; the useAlt branch reads enc and the else branch reads
        // u.
        val plain = if (mode != null) (mode as java.lang.String).getBytes("") else null
        val enc = s?.toCharArray()
        val cursor = DecodeCursor()
        // When baseChars is non-null, each character is mapped through a reflective int-to-Char
        // method into a new array of the same length.
        var base = baseChars
        if (base != null) {
            val mapped = CharArray(base.size)
            for (index in base.indices) {
                val c = base[index]
                val value = try {
                    var method = ResolverCache.map[437526885]
                    if (method == null) {
                        val offset = TextUtils.lastIndexOf("", '0', 0, 0) + 52
                        val minVolume = AudioTrack.getMinVolume()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ResolverCache.resolve(
                            offset,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 15254).toChar(),
                            425 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        ) as Class<*>
                        val first: Byte = 0
                        method = owner.getMethod(
                            decodeName(first.toShort(), first.toShort(), first.toInt()),
                            Int::class.javaPrimitiveType,
                        )
                        ResolverCache.map[437526885] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = value
            }
            // Only the local copy is replaced and baseChars itself is left as it was, so the remap
            // runs again on each call.
            base = mapped
        }
        // k is computed once per call and is subtracted from every character looked up in the
        // alphabet.
        val k = try {
            val arg = lookup
            var method = ResolverCache.map[-1505531103]
            if (method == null) {
                val owner = ResolverCache.resolve(
                    (ViewConfiguration.getTapTimeout() shr 16) + 42,
                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                    ExpandableListView.getPackedPositionGroup(0L) + 1152,
                ) as Class<*>
                // With first 3 and second 0, decodeName gets end 0, so it builds a one-byte name.
                val first: Byte = 3
                val second = (first - 3).toByte()
                method = owner.getMethod(
                    decodeName(first.toShort(), second.toShort(), second.toInt()),
                    Int::class.javaPrimitiveType,
                )
                ResolverCache.map[-1505531103] = method
            }
            (method as Method).invoke(null, arg) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Branch order matters: flag wins over useAlt, and u is read only when both are false.
        val result = when {
            flag -> CharArray(plain!!.size).also { buf ->
                cursor.size = plain.size
                cursor.index = 0
                while (cursor.index < cursor.size) {
                    val pos = cursor.index
                    // The input is read backwards; for a size of 3, position 0 reads plain[2]. The
                    // byte plus i indexes base, and k is subtracted from that character's code.
                    buf[pos] = (base!![plain[cursor.size - 1 - pos] + i].code - k).toChar()
                    // Advances the cursor to the next character
                    try {
                        var method = ResolverCache.map[1644889849]
                        if (method == null) {
                            val offset = 33 - (ViewConfiguration.getTapTimeout() shr 16)
                            val length = PointF.length(0.0f, 0.0f)
                            val length1 = PointF.length(0.0f, 0.0f)
                            val owner = ResolverCache.resolve(
                                offset,
                                (60900 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                                (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 1228,
                            ) as Class<*>
                            val first: Byte = 1
                            val second = (first - 1).toByte()
                            method = owner.getMethod(
                                decodeName(first.toShort(), second.toShort(), second.toInt()),
                                Any::class.java,
                                Any::class.java,
                            )
                            ResolverCache.map[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Like the flag branch but reading the characters of s, and here i is subtracted from
            // each code instead of added.
            useAlt -> CharArray(enc!!.size).also { buf ->
                cursor.size = enc.size
                cursor.index = 0
                while (cursor.index < cursor.size) {
                    val pos = cursor.index
                    // For a size of 4, position 1 reads enc[2], and its code minus i indexes base.
                    buf[pos] = (base!![enc[cursor.size - 1 - pos].code - i].code - k).toChar()
                    try {
                        // Same cache key as the flag branch's advance call, so both branches share
                        // one resolved method.
                        var method = ResolverCache.map[1644889849]
                        if (method == null) {
                            val owner = ResolverCache.resolve(
                                TextUtils.getTrimmedLength("") + 33,
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 60900).toChar(),
                                View.resolveSize(0, 0) + 1228,
                            ) as Class<*>
                            val first: Byte = 1
                            val second = (first - 1).toByte()
                            method = owner.getMethod(
                                decodeName(first.toShort(), second.toShort(), second.toInt()),
                                Any::class.java,
                                Any::class.java,
                            )
                            ResolverCache.map[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            else -> CharArray(u!!.size).also { buf ->
                cursor.size = u.size
                cursor.index = 0
                while (cursor.index < cursor.size) {
                    val pos = cursor.index
                    // Int values from u minus i index the alphabet directly, with no byte or char
                    // conversion.
                    buf[pos] = (base!![u[cursor.size - 1 - pos] - i].code - k).toChar()
                    // This branch moves the cursor itself instead of calling the reflective
                    // advance method.
                    cursor.index = pos + 1
                }
            }
        }
        // The output length equals the length of whichever input the chosen branch read.
        return String(result)
    }

    /** Builds a method name from [table] as a running sum of byte deltas. */
    private fun decodeName(key: Short, end: Short, start: Int): String {
        // previous is incremented before each read, so the first delta comes from table[4 - start
        // * 3].
        var previous = 3 - start * 3
        // Every caller passes end 0, so size is 1 and the loop returns after one write without
        // reading table.
        val size = end * 3 + 1
        var delta = key + 103
        val src = table
        val dst = ByteArray(size)
        val last = size - 1
        // Without a table the starting delta also includes previous.
        if (src == null) {
            delta += previous
        }
        var pos = 0
        while (true) {
            // Each output byte is the running sum so far, truncated to 8 bits.
            dst[pos] = delta.toByte()
            if (pos == last) {
                return String(dst, Charsets.ISO_8859_1)
            }
            pos++
            previous++
            delta += src!![previous]
        }
    }
}
