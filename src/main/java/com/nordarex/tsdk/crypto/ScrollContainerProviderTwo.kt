/*
 * Supplies ScrollContainer instances by decoding three strings with decodeWithKey. That method
 * runs the chars from DecodeState.prepare through a reflected static method, uses the first four
 * chars as a repeating key and drops them from the result. The toggle and state counters decide
 * whether invoke and decodeWithKey throw NullPointerException. Starting from the init values,
 * toggleA stays even, toggleB stays odd and stateB stays 1, so those throwing branches are not
 * reached. initTable and initKey must run in init before create.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerProviderTwo : () -> ScrollContainer {
    private var stateA = 0
    private var stateB = 1
    private var toggleA = 0
    private var toggleB = 1
    private var encodedTable: ByteArray? = null
    private var mixKey = 0L

    init {
        initTable()
        stateA = 0
        stateB = 1
        toggleA = 0
        toggleB = 1
        initKey()
        // toggleB is 1 here, so i is 102, toggleA becomes 102 and the throw below is skipped.
        val i = toggleB + 101
        toggleA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        // toggleA is even on every call (102 after init, then (odd + 117) % 128 from create), so i
        // is odd and the first branch runs, e.g. 102 + 61 = 163 gives toggleB 35.
        val i = toggleA + 61
        toggleB = i % 128
        if (i % 2 != 0) {
            val container = create()
            toggleB = (toggleA + 11) % 128
            return container
        }
        create()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun create(): ScrollContainer {
        // Every source is empty, and only the variant differs between the three strings; 271 uses
        // 1 minus the sign of scale.
        val first = decodeWithKey("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1).intern()
        val second = decodeWithKey("", Color.argb(0, 0, 0, 0) + 1).intern()
        // The cast to Set<String> is unchecked, so a wrong element type would only fail when an
        // element is read.
        val set = SetSource.load(
            arrayOf<Any?>(), -1994942857, 1994942857, System.currentTimeMillis().toInt()
        ) as Set<String>
        val options = Options(Mode.DEFAULT, 0, 240)
        val group = Group.PRIMARY
        val scale = TypedValue.complexToFloat(0)
        val third = decodeWithKey("", 1 - (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1)).intern()
        val container = ScrollContainer(first, second, set, options, group, third)
        // toggleB is always odd here, so adding 117 keeps toggleA even for the parity check in
        // invoke.
        toggleA = (toggleB + 117) % 128
        return container
    }

    private fun initKey() {
        mixKey = 5143668090122244094L
    }

    private fun initTable() {
        encodedTable = byteArrayOf()
    }

    // Builds a method name from encodedTable for reflective lookup.
    private fun decodeString(index: Byte, length: Short, offset: Int): String {
        // pos starts at 4 - 4*offset and key at 113 - 4*index. Unlike the sibling provider, pos
        // advances after each table read, not before it.
        var pos = 4 - offset * 4
        var key = 113 - index * 4
        val table = encodedTable
        val size = length * 3 + 1
        val buffer = ByteArray(size)
        // With length 0 the loop writes one byte and breaks before reading the table.
        val last = size - 1
        if (table == null) {
            key += pos
            pos++
        }
        var k = 0
        while (true) {
            buffer[k] = key.toByte()
            if (k == last) break
            k++
            key += table!![pos]
            pos++
        }
        return String(buffer, Charsets.ISO_8859_1)
    }

    // Decodes the source chars in place from index 4 on; the first four chars act as a rolling key.
    private fun decodeWithKey(source: String?, variant: Int): String {
        val chars: CharArray?
        if (source != null) {
            // stateB is only ever set to 1 here, so i is 28, which is even, and the throwing
            // branch is skipped.
            val i = stateB + 27
            stateA = i % 128
            if (i % 2 != 0) {
                source.toCharArray()
                throw NullPointerException()
            }
            chars = source.toCharArray()
        } else {
            chars = null
        }
        // cursor.index is moved only by the reflected (cursor, cursor) call below, since the loop
        // has no increment of its own.
        val cursor = DecodeState()
        val decoded = DecodeState.prepare(mixKey xor 0x25344a1df206043bL, chars, variant)
        // Starts at 4 because positions 0..3 hold the key chars.
        cursor.index = 4
        while (cursor.index < decoded.size) {
            val index = cursor.index
            stateA = (stateB + 37) % 128
            val position = index - 4
            cursor.offset = position
            // Each char is XORed with the key char at index % 4, e.g. index 5 pairs with
            // decoded[1] and index 8 with decoded[0].
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val methodCache = ReflectionCache.methodCache
            val value = try {
                var method = methodCache[-45983516]
                if (method == null) {
                    val scale = TypedValue.complexToFloat(0)
                    val cls = ReflectionCache.loadClass(
                        (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 35,
                        (54922 - View.resolveSize(0, 0)).toChar(),
                        2693 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val nameKey: Byte = 0
                    val nameLength: Byte = nameKey
                    method = cls.getMethod(
                        decodeString(nameKey, nameLength.toShort(), nameLength.toInt()),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    methodCache[-45983516] = method
                }
                (method as Method).invoke(null, mixed, position.toLong(), mixKey) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Written back in place; index is at least 4, so the key chars at 0..3 are never
            // overwritten.
            decoded[index] = value
            try {
                var method = methodCache[2129558084]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        50 - ExpandableListView.getPackedPositionChild(0L),
                        TextUtils.getTrimmedLength("").toChar(),
                        91 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methodCache[2129558084] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Drops the four key chars, so decoded must hold at least four chars or the String
        // constructor throws.
        return String(decoded, 4, decoded.size - 4)
    }
}
