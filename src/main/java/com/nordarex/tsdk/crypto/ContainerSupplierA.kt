/*
 * Builds a ScrollContainer whose three strings come from decryptString, whose key set comes from
 * MaxWidth.dispatch, and whose dependencies and mode are fixed. decryptString runs two passes over
 * its input with a DecodeCursor. The first pass turns each character into a Long through a static
 * method found by reflection, masks it with keyLong, and advances the cursor through a second
 * reflective method. The second pass narrows each Long back to a Char. Each reflective Method is
 * stored in ResolverCache.map under a fixed integer key and reused when present, and its name is
 * rebuilt by decodeTable from the table bytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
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
import com.nordarex.tsdk.crypto.DecodedString

/** Supplies a [ScrollContainer] whose strings are decoded on each call. */
internal object ContainerSupplierA : () -> Any {
    /**
     * Byte deltas that decodeTable sums into method names; decodeTable takes a different start
     * value when this is null.
     */
    private var table: ByteArray? = byteArrayOf()
    /**
     * Only the lowest bit is read, to pick the decodeTable arguments for the per-character method.
     */
    private var seed = 119
    /**
     * XORed with a fixed constant to form the one mask applied to every per-character result.
     */
    private var keyLong = 4421077469188608146L

    /**
     * Lets the object act as a plain supplier; each call builds a new container and runs
     * decryptString again.
     */
    override fun invoke(): Any = createContainer()

    /**
     * Each string key is a platform call result plus an offset and is passed as decryptString's
     * key; the decoded strings are interned, so equal results share one instance.
     */
    fun createContainer(): ScrollContainer = ScrollContainer(
        first = decryptString("", Drawable.resolveOpacity(0, 0) + 52267).intern(),
        second = decryptString("", View.resolveSize(0, 0) + 38821).intern(),
        keys = MaxWidth.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>,
        dependencies = Dependencies(SuffixProvider.DEFAULT, 6),
        mode = ContainerMode.DEFAULT,
        extra = decryptString(
            "",
            24840 - TextUtils.lastIndexOf("", '0', 0),
        ).intern(),
    )

    /**
     * Gets its result in two passes so that every reflective transform finishes before any
     * character is written to the output array.
     */
    private fun decryptString(s: String, key: Int): String {
        val chunk = s.toCharArray()
        // The cursor carries the key and the index into the reflective methods, which get it as
        // both object arguments; both loops end only because the advance method moves cursor.index
        // forward.
        val cursor = DecodeCursor()
        cursor.key = key
        val decoded = LongArray(chunk.size)
        cursor.index = 0
        while (cursor.index < chunk.size) {
            val pos = cursor.index
            val c = chunk[pos]
            val value = try {
                // Cache lookup first; on a miss the owner class is resolved and a static method
                // taking (int, Object, Object) is looked up by name.
                var method = ResolverCache.map[-948056705]
                if (method == null) {
                    val owner = ResolverCache.resolve(
                        69 - (KeyEvent.getMaxKeyCode() shr 16),
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 32226).toChar(),
                        934 - KeyEvent.getDeadChar(0, 0),
                    ) as Class<*>
                    // Seed 119 is odd, so first is 1 and second is 0; decodeTable then sizes its
                    // output as 1 - 0 * 3 = 1 byte.
                    val first = (seed and 1).toByte()
                    val second = (first - 1).toByte()
                    method = owner.getMethod(
                        decodeTable(first.toShort(), second.toShort(), second),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java,
                    )
                    ResolverCache.map[-948056705] = method
                }
                (method as Method).invoke(null, c.code, cursor, cursor) as Long
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception, so its cause is rethrown to surface the
                // original error, or the exception itself when it has no cause.
                throw e.cause ?: e
            }
            // The same mask is applied at every position, so the first pass's output depends only
            // on the reflective result for each character.
            decoded[pos] = value xor (keyLong xor 0x34278295192ff578L)
            // Advances the cursor to the next character
            try {
                // This key is shared with the advance call in the second loop, so an entry stored
                // here is reused there.
                var method = ResolverCache.map[-1317872680]
                if (method == null) {
                    val offset = TextUtils.indexOf("", '0', 0) + 47
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ResolverCache.resolve(
                        offset,
                        ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 43184).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 1107,
                    ) as Class<*>
                    // With all-zero arguments decodeTable builds a one-byte name, since size is 1
                    // - 0 * 3.
                    val first: Byte = 0
                    method = owner.getMethod(
                        decodeTable(first.toShort(), first.toShort(), first),
                        Any::class.java,
                        Any::class.java,
                    )
                    ResolverCache.map[-1317872680] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Narrowing Long to Int to Char keeps only the low 16 bits of each decoded value.
        val output = CharArray(chunk.size)
        // The index is reset so that the advance method walks the array again from position 0.
        cursor.index = 0
        while (cursor.index < chunk.size) {
            val pos = cursor.index
            output[pos] = decoded[pos].toInt().toChar()
            try {
                // Same cache key as the first loop's advance call, so the resolve below runs only
                // when that entry is absent.
                var method = ResolverCache.map[-1317872680]
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ResolverCache.resolve(
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 47,
                        (Gravity.getAbsoluteGravity(0, 0) + 43184).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 1107,
                    ) as Class<*>
                    val first: Byte = 0
                    method = owner.getMethod(
                        decodeTable(first.toShort(), first.toShort(), first),
                        Any::class.java,
                        Any::class.java,
                    )
                    ResolverCache.map[-1317872680] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The output has exactly one character for each input character.
        return String(output)
    }

    /** Builds a method name from [table] as a running sum of byte deltas. */
    private fun decodeTable(start: Short, end: Short, key: Byte): String {
        // The index is incremented before each read, so with end 0 the first delta read is
        // table[4].
        var index = 3 - end * 4
        var step = 98 - start
        val src = table
        // Key 0 gives a one-byte name and key -1 gives four bytes; every caller here passes 0.
        val size = 1 - key * 3
        val dst = ByteArray(size)
        val last = size - 1
        // Without a table the start value becomes index + last instead of 98 - start.
        if (src == null) {
            step = index + last
        }
        var pos = 0
        while (true) {
            index++
            dst[pos] = step.toByte()
            // With size 1 the method returns right after the first write and never reads table;
            // ISO-8859-1 maps each byte to exactly one character.
            if (pos == last) {
                return String(dst, Charsets.ISO_8859_1)
            }
            pos++
            step += src!![index]
        }
    }
}
