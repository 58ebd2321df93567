/*
 * SecureText holds a byte array and, at construction, rejects arrays shorter than half the size
 * the Scrambler engine reports for the mode's code, throwing an error whose message the
 * companion's decode builds. decode reads a source (bytes, an index array or chars) in reverse
 * order and looks each element up in a character table. Each table entry is first passed through a
 * static method found by reflection, and a shift from another reflective call on seed is
 * subtracted from every character. Reflected methods are stored in ReflectionCache.methodCache
 * under fixed integer keys and reused when present, with method names built by deriveName from
 * keyBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class SecureText(encodedBytes: ByteArray, mode: Mode) {
    /**
     * Holds the very array passed to the constructor, and bytes() returns that same reference.
     */
    private val encodedBytes: ByteArray

    init {
        this.encodedBytes = encodedBytes
        // The limit uses integer division: a decoded size of 11 gives 5, so an array of 4 bytes
        // throws.
        if (encodedBytes.size < Scrambler.engine.decodedSize(mode.code()) / 2) {
            val complexToFloat = TypedValue.complexToFloat(0)
            // The offset is 127 minus the sign of complexToFloat(0), so a zero result gives 127.
            val tableOffset = 127 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            // The message comes from the byte-source path of decode (byteText given, the other
            // sources null), interned before it is thrown.
            throw DecodedException((decode(null, "", null, tableOffset) as java.lang.String).intern())
        }
    }

    fun bytes(): ByteArray = encodedBytes

    private companion object {
        /**
         * Read by deriveName; when null, only a one-byte name can be built before table!! throws.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        /**
         * Every reflective lookup passes keyOffset - 4 to deriveName, so changing it changes every
         * derived method name.
         */
        private var keyOffset = 4

        /**
         * useByteSource is checked first in decode; only when it is false does useCharSource
         * choose between the index path (false) and the char path (true).
         */
        private var useCharSource = true

        private var useByteSource = true

        /**
         * Passed to a reflective method whose Int result is the shift subtracted from each output
         * character.
         */
        private var seed = 1517327263

        /**
         * If null, the mapping step is skipped, but every decode path then fails at table!!.
         */
        private var charTable: CharArray? = charArrayOf()

        // Maps each source element through a reflectively transformed copy of the character table,
        // shifted by a value derived from the seed.
        private fun decode(text: String?, byteText: String?, indices: IntArray?, tableOffset: Int): String {
            // ISO_8859_1 turns each char into exactly one byte, so indices follow the string's
            // characters one for one.
            val bytes = byteText?.toByteArray(Charsets.ISO_8859_1)
            val chars = text?.toCharArray()
            // In the byte and char paths nothing local advances state.index; each loop ends only
            // because the reflective call receiving state changes it.
            val state = DecodeState()
            var table = charTable
            if (table != null) {
                val size = table.size
                // Mapped entries go into a fresh array, so charTable itself is never altered by
                // decode.
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    mapped[i] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[437526885]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                51 - (KeyEvent.getMaxKeyCode() shr 16),
                                (TextUtils.indexOf("", '0', 0, 0) + 15255).toChar(),
                                424 - View.getDefaultSize(0, 0),
                            ) as Class<*>
                            val b = (keyOffset - 4).toByte()
                            method = cls.getMethod(
                                deriveName(b.toInt(), b.toInt(), b.toInt()),
                                Int::class.javaPrimitiveType,
                            )
                            cache[437526885] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause so callers see the underlying exception instead of
                        // the reflection wrapper.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            // Computed once per call, so every output character is shifted by the same amount.
            val shift = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1505531103]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        -16777174 - Color.rgb(0, 0, 0),
                        (-1 - TextUtils.indexOf("", '0')).toChar(),
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1152,
                    ) as Class<*>
                    val b = (keyOffset - 4).toByte()
                    // The third argument b1 - 3 equals b again, so the name comes from
                    // deriveName(b, b + 3, b).
                    val b1 = (b + 3).toByte()
                    method = cls.getMethod(
                        deriveName(b.toInt(), b1.toInt(), (b1 - 3).toByte().toInt()),
                        Int::class.javaPrimitiveType,
                    )
                    cache[-1505531103] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useByteSource) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val pos = state.index
                    if (pos >= state.length) {
                        return String(result)
                    }
                    val last = state.length - 1
                    // Output is reversed: with length 3, position 0 reads bytes[2]. The byte is
                    // signed and the offset is added here, so byte 3 with offset 127 reads
                    // table[130].
                    result[pos] = table!![bytes[last - pos] + tableOffset] - shift
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = ReflectionCache.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 32,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 60899).toChar(),
                                1228 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            ) as Class<*>
                            val b = (keyOffset - 4).toByte()
                            // This lookup uses deriveName(b, b + 1, b), since b1 - 1 equals b.
                            val b1 = (b + 1).toByte()
                            method = cls.getMethod(
                                deriveName(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt()),
                                Any::class.java,
                                Any::class.java,
                            )
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (!useCharSource) {
                // The index path increments pos itself; state.index is only written and never
                // drives this loop.
                state.length = indices!!.size
                val result = CharArray(state.length)
                var pos = 0
                while (true) {
                    state.index = pos
                    if (pos >= state.length) {
                        break
                    }
                    val last = state.length - 1
                    // Unlike the byte path, the offset is subtracted here.
                    result[pos] = table!![indices[last - pos] - tableOffset] - shift
                    pos++
                }
                return String(result)
            }
            // Throws if text is null, because this path is taken whenever useByteSource is false
            // and useCharSource is true.
            state.length = chars!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val pos = state.index
                if (pos >= state.length) {
                    return String(result)
                }
                val last = state.length - 1
                // Uses the character's code point minus the offset as the table index.
                result[pos] = table!![chars[last - pos].code - tableOffset] - shift
                try {
                    val cache = ReflectionCache.methodCache
                    // Shares key 1644889849 with the byte path, so whichever path resolves the
                    // method first supplies it to the other.
                    var method = cache[1644889849]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionCache.loadClass(
                            34 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 60900).toChar(),
                            1227 - TextUtils.indexOf("", '0', 0, 0),
                        ) as Class<*>
                        val b = (keyOffset - 4).toByte()
                        val b1 = (b + 1).toByte()
                        method = cls.getMethod(
                            deriveName(b.toInt(), b1.toInt(), (b1 - 1).toByte().toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a name byte by byte, each byte being the previous one minus the next key byte.
        private fun deriveName(sizeKey: Int, startKey: Int, offsetKey: Int): String {
            // Each output byte is the previous one minus the next key byte: with sizeKey 1 the
            // name has 4 bytes and reads keyBytes at offsetKey * 3 + 4 and the next two positions.
            var value = startKey + 103
            val table = keyBytes
            var index = offsetKey * 3 + 4
            val size = sizeKey * 3 + 1
            val buf = ByteArray(size)
            var pos = -1
            val last = size - 1
            // With a null table, only a size of 1 returns, because the loop ends before reaching
            // table!!.
            if (table == null) {
                index++
                pos = -1
                value = -last + value
            }
            while (true) {
                pos++
                buf[pos] = value.toByte()
                if (pos == last) {
                    // ISO_8859_1 maps each byte to one char, so the name's length equals size.
                    return String(buf, Charsets.ISO_8859_1)
                }
                val b = table!![index]
                index++
                value = -b + value
            }
        }
    }
}
