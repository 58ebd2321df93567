/*
 * Builds a ScrollContainer from three strings decoded at call time, plus a set from SetFactory, a
 * ProxyBundle and a DefaultMarkers marker. invoke delegates to createContainer, which calls decode
 * once per string. decode maps the stored matrix through a reflectively loaded char helper and
 * turns matrixSeed into the table size. It then substitutes the text pairwise through that table
 * and XORs every char. Reflective method names come from buildString reading keyBytes, and the
 * Method objects are kept in the shared ReflectCache.cache, so each lookup runs only when its key
 * is still missing.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

@Suppress("DEPRECATION")
internal object ScrollContainerSupplier3 : () -> ScrollContainer {
    private var keyBase = 20
    /**
     * Increments consumed by buildString; the read index starts at 3 - start*3 and is incremented
     * before every read.
     */
    private var keyBytes = byteArrayOf()
    /**
     * Passed through the same char helper as the table entries, and the resulting code becomes the
     * table's side length in decode.
     */
    private var matrixSeed = '\u59c1'
    /**
     * Flat square table that decode indexes as row * size + column, so it needs at least size *
     * size entries.
     */
    private var matrix = charArrayOf()

    /**
     * Lets the object serve as a () -> ScrollContainer supplier; each call builds and returns a
     * new container instead of reusing one.
     */
    override fun invoke(): ScrollContainer {
        return createContainer()
    }

    fun createContainer(): ScrollContainer {
        // Key and length come from platform calls rather than literals, and the decoded result is
        // interned so equal values share one String instance.
        val prefsAlias: String = run {
            val key = (102 - TextUtils.lastIndexOf("", '0')).toByte()
            val length = 5 - Process.getGidForName("")
            val out = arrayOfNulls<Any>(1)
            decode(key, "", length, out)

            (out[0] as String).intern()
        }

        val tokenAlias: String = run {
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            val key = (packed.compareTo(0L) + 6).toByte()
            val length = 12 - (KeyEvent.getMaxKeyCode() shr 16)
            val out = arrayOfNulls<Any>(1)
            decode(key, "", length, out)

            (out[0] as String).intern()
        }

        // SetFactory.create returns an untyped value; the cast is unchecked, so element types are
        // not verified here and a mismatch would surface only when elements are read.
        @Suppress("UNCHECKED_CAST")
        val prefs: Set<String> = SetFactory.create(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt(), ) as Set<String>

        val token = ProxyBundle(Sources.defaultSource, 3)

        val marker = DefaultMarkers.marker

        val protoMeta: String = run {
            val key = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 123).toByte()
            val packed = ExpandableListView.getPackedPositionForGroup(0)
            val length = 292 - packed.compareTo(0L)
            val out = arrayOfNulls<Any>(1)
            decode(key, "", length, out)

            (out[0] as String).intern()
        }

        return ScrollContainer(prefsAlias, tokenAlias, prefs, token, marker, protoMeta)
    }

    /**
     * Decodes [text] pairwise through a square substitution table and stores the
     * resulting string in result[0]. Failures of the reflective helpers are
     * rethrown as their cause.
     */
    private fun decode(offset: Byte, text: String?, length: Int, result: Array<Any?>) {
        // data is only dereferenced when length is positive; with length 0 both the tail step and
        // the pair loop are skipped and an empty string is stored.
        val data = text?.toCharArray()
        val state = IndexState()

        // Map every entry of the stored table through the loaded char transform.
        val source = matrix
        // The mapped table is rebuilt on every decode call, with one reflective invoke per entry.
        val table = CharArray(source.size)
        for (index in source.indices) {
            table[index] = try {
                // This cache key is shared with the size lookup below, so whichever of the two
                // runs first stores the Method and the other reuses it.
                var method = ReflectCache.cache[-2089971396]
                if (method == null) {
                    val classId = 38 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val type = ReflectCache.loadClass(
                        classId,
                        (58891 - packed.compareTo(0L)).toChar(),
                        TextUtils.indexOf("", "") + 2037,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.java)
                    ReflectCache.cache[-2089971396] = method
                }
                (method as Method).invoke(null, source[index].code) as Char
            } catch (e: Throwable) {
                // Reflective invoke wraps the helper's failure; rethrowing the cause lets callers
                // see the helper's own exception, and if there is no cause the original is
                // rethrown.
                throw e.cause ?: e
            }
        }

        // Side length of the table.
        val size: Int = try {
            var method = ReflectCache.cache[-2089971396]
            if (method == null) {
                val classId = 37 - Process.getGidForName("")
                val classKey = (Drawable.resolveOpacity(0, 0) + 58892).toChar()
                val maxVolume = AudioTrack.getMaxVolume()
                val type = ReflectCache.loadClass(
                    classId,
                    classKey,
                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2036,
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildString(0, 0, 0, name)
                method = type.getMethod(name[0] as String, Int::class.java)
                ReflectCache.cache[-2089971396] = method
            }
            ((method as Method).invoke(null, matrixSeed.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // For example, length 7 gives pairEnd 6: out[6] is shifted by offset alone, and the pairs
        // start at 0, 2 and 4.
        val out = CharArray(length)
        val pairEnd: Int
        // Odd length: the last char is only shifted by the offset.
        if (length % 2 != 0) {
            pairEnd = length - 1
            out[pairEnd] = (data!![pairEnd].code - offset).toChar()
        } else {
            pairEnd = length
        }

        // The loop walks data two chars at a time from 0 up to pairEnd, recording the position in
        // state so the reflective helpers receive it.
        if (pairEnd > 1) {
            state.pos = 0
            while (state.pos < pairEnd) {
                val pos = state.pos
                state.charA = data!![pos]
                state.charB = data[pos + 1]

                // An equal pair bypasses the table and is only shifted by offset, the same
                // treatment as an odd trailing char.
                if (state.charA == state.charB) {
                    out[pos] = (state.charA.code - offset).toChar()
                    out[pos + 1] = (state.charB.code - offset).toChar()
                } else {
                    // The helper receives state and size in a fixed argument pattern; its Int
                    // result is compared with state.secondColumn below to choose the substitution
                    // branch.
                    val lookup: Int = try {
                        var method = ReflectCache.cache[-2029485309]
                        if (method == null) {
                            val classId = 48 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val classKey = (-1 - TextUtils.indexOf("", '0')).toChar()
                            val elapsed = SystemClock.elapsedRealtime()
                            val type = ReflectCache.loadClass(
                                classId,
                                classKey,
                                2729 - elapsed.compareTo(0L),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildString(1, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java, Any::class.java, Int::class.java,
                                Any::class.java,
                            )
                            ReflectCache.cache[-2029485309] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, size,
                            state, state, size,
                            state, state, size,
                            state, state, size,
                            state,
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    val secondColumn = state.secondColumn
                    if (lookup == secondColumn) {
                        // The first output char comes from the index this helper returns, while
                        // the second is computed directly from state's second row and column.
                        val index: Int = try {
                            var method = ReflectCache.cache[1124461150]
                            if (method == null) {
                                val classId = -16777163 - Color.rgb(0, 0, 0)
                                val complex = TypedValue.complexToFloat(0)
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val type = ReflectCache.loadClass(
                                    classId,
                                    (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                                    threadTime.compareTo(-1L) + 1052,
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildString(2, 0, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                    Any::class.java, Int::class.java, Any::class.java,
                                )
                                ReflectCache.cache[1124461150] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, size, size,
                                state, state, size, size,
                                state, size, state,
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Row-major position of the second char in the table, for example row 2,
                        // column 1 with size 5 gives 11.
                        val second = state.secondRow * size + state.secondColumn
                        val at = state.pos
                        out[at] = table[index]
                        out[at + 1] = table[second]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Column steps wrap around: with size 5, columns 0 and 3 become 4 and 2,
                        // because adding size - 1 before the modulo keeps the result non-negative.
                        if (firstRow == secondRow) {
                            // Same row: step both columns back by one.
                            state.firstColumn = (state.firstColumn + size - 1) % size
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + size - 1) % size
                            val newSecondColumn = state.secondColumn
                            val at = state.pos
                            out[at] = table[firstRow * size + firstColumn]
                            out[at + 1] = table[secondRow * size + newSecondColumn]
                        } else {
                            // Different rows: swap the columns.
                            val second = secondRow * size + state.firstColumn
                            val at = state.pos
                            out[at] = table[firstRow * size + secondColumn]
                            out[at + 1] = table[second]
                        }
                    }
                }
                // The position advances by two after every pair, including equal pairs, so an odd
                // tail at pairEnd is never revisited.
                state.pos += 2
            }
        }

        // The XOR mask is applied to every output char, including the shifted tail and equal
        // pairs, after all table substitution is done.
        for (index in 0 until length) out[index] = (out[index].code xor 0x359a).toChar()

        result[0] = String(out)
    }

    /** Rebuilds a reflective member name from [keyBytes] and stores it in result[0]. */
    private fun buildString(seed: Int, length: Short, start: Int, result: Array<Any?>) {
        // The first byte written is 116 - seed*2; each following byte adds the next keyBytes entry
        // to the running value, wrapping when converted to a byte.
        var value = 116 - seed * 2
        var index = 3 - start * 3
        val source = keyBytes
        // Output length is length*4 + 1, so length 0 writes exactly one byte and never reads
        // keyBytes.
        val size = length * 4 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var pos = 0

        // Each pass writes the current value and returns once the last slot is filled. Otherwise
        // it adds source[index], already advanced, which makes the first read index 4 - start*3.
        while (true) {
            index++
            bytes[pos] = value.toByte()
            if (pos == last) {
                // ISO_8859_1 maps each byte to the char with the same code, so the name's length
                // equals the byte count.
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += source[index]
            pos++
        }
    }
}
