/*
 * Produces the key string handed to BaseCipher by decoding characters from a companion-held char
 * array, using platform-derived arguments and helper methods located by reflection. decodeLabel
 * computes a length, start offset and key char. decodeString then passes each encoded char through
 * three reflective calls: widen it to a long, mix it with its position, the seed and the key, then
 * advance a shared IndexHolder. Each mixed result is truncated to a char. Before a helper is first
 * looked up, decodeName builds its method name from nameTable, and the found Method is cached in
 * ReflectionCache.methods under a fixed integer key so later passes skip class loading and name
 * building.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.graphics.PointF
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.view.MotionEvent
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * keyY is evaluated during construction, after the companion initializer has run, so nameTable is
 * already assigned when decodeLabel needs it.
 */
class TextDecoder3(val source: String) : BaseCipher(keyY = decodeLabel()) {

    companion object {

        /**
         * Read only by decodeName; a null value changes how decodeName seeds its first byte.
         */
        private var nameTable: ByteArray? = null

        /**
         * Passed unchanged to every mix call, so each decoded char depends on it as well as on its
         * position and the key.
         */
        private val seed: Long = 1715755893774029366L

        private val encodedChars: CharArray = charArrayOf()

        init {
            nameTable = byteArrayOf()
        }

        private fun decodeLabel(): String {
            val length = 25 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val offset = MotionEvent.axisFromString("") + 1
            val key = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
            val out = arrayOfNulls<Any>(1)
            decodeString(length, offset, key, out)
            // intern returns the pooled instance, so equal decoded labels share one String object.
            return (out[0] as String).intern()
        }

        // Decodes `length` chars of encodedChars starting at `offset`; reflective helpers are cached in ReflectionCache.methods.
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            // Neither loop increments the index itself; each pass ends only if the reflective
            // advance call moves holder.index forward.
            val holder = IndexHolder()
            val values = LongArray(length)
            holder.index = 0
            try {
                while (holder.index < length) {
                    val position = holder.index
                    // Reads encodedChars from offset through offset + length - 1; a too-short
                    // array throws inside the try and is rethrown unchanged.
                    val encoded = encodedChars[offset + position]
                    val cache = ReflectionCache.methods
                    // Looked up on first use only; later passes and later decodeString calls reuse
                    // the cached Method.
                    var widen = cache[1073987954]
                    if (widen == null) {
                        val zero = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            35 - (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1),
                            (KeyEvent.normalizeMetaState(0) + 54922).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2693
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        widen = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = widen
                    }
                    // Invoked with a null receiver, so the helper must be static; it takes the
                    // char code as an Int.
                    val widened = (widen as Method).invoke(null, encoded.code) as Long

                    var mix = cache[1625422853]
                    if (mix == null) {
                        val owner = ReflectionCache.loadClass(
                            Process.getGidForName("") + 48,
                            (Color.alpha(0) + 60672).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 2431
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        mix = owner.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = mix
                    }
                    // holder.index still equals position here because advance runs after this
                    // call.
                    values[position] =
                        (mix as Method).invoke(null, widened, holder.index.toLong(), seed, key.code) as Long

                    var advance = cache[-9173745]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            38 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            Color.argb(0, 0, 0, 0).toChar(),
                            896 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, holder, holder)
                }

                val chars = CharArray(length)
                // Reset so the second loop walks the same positions from 0.
                holder.index = 0
                while (holder.index < length) {
                    val position = holder.index
                    // Keeps only the low 16 bits of each mixed long, e.g. 65601 (0x10041) becomes
                    // 65, the char 'A'.
                    chars[position] = values[position].toInt().toChar()
                    val cache = ReflectionCache.methods
                    // Uses the same cache key as the first loop, so it is normally already
                    // present.
                    var advance = cache[-9173745]
                    if (advance == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val timeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionType(0L) + 38,
                            (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            897 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, holder, holder)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by invoked methods in
                // InvocationTargetException; rethrowing the cause surfaces the original error,
                // while a Throwable without a cause propagates as is.
                throw e.cause ?: e
            }
        }

        // Builds a reflective method name from nameTable, one byte per char.
        private fun decodeName(length: Short, start: Int, first: Byte, out: Array<Any?>) {
            var index = start * 2 + 4
            val table = nameTable
            var value = first + 99
            // Every call here passes length 0, so count is 1 and the loop stores one byte and
            // returns without reading the table; for example, first = 2 yields value 101.
            val count = length * 3 + 1
            val bytes = ByteArray(count)
            val last = count - 1
            var position = 0
            // With no table, the first value is shifted by index and one entry is skipped; if
            // count exceeded 1, table!! would then throw NullPointerException.
            if (table == null) {
                val next = index + 1
                value = -index + value
                index = next
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // Masking with 0xFF maps bytes 128–255 to chars U+0080–U+00FF instead of
                    // negative values.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each further byte is the previous value minus the next table entry, wrapped to a
                // byte when stored.
                val step = table!![index]
                position++
                index++
                value = -step + value
            }
        }
    }
}
