/*
 * Decompresses bytes pulled from a ByteSource with a java.util.zip.Inflater and writes them
 * straight into the tail segment of a Buffer2. read calls readOrInflate repeatedly until it yields
 * bytes, the inflater reports the end of its stream, or the source runs dry before that end. Each
 * inflate step is bracketed by refill, which hands the source's head segment to the inflater and
 * records its size in bytesHeld, and releaseHeldBytes, which skips from the source whatever the
 * inflater consumed. Exception messages are produced at runtime by decodeString, which resolves
 * its per-character transforms reflectively and caches them in ReflectionCache. close ends the
 * inflater once and then closes the source.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.EOFException
import java.io.IOException
import java.lang.reflect.Method
import java.util.zip.DataFormatException
import java.util.zip.Inflater

class InflaterSource(
    private val source: ByteSource,
    private val inflater: Inflater
) : Source {

    /**
     * Delegates to the source, so reads are bounded by the compressed source's timeout.
     */
    override fun timeout(): Timeout = source.timeout()

    @Throws(IOException::class)
    override fun read(sink: Buffer2, byteCount: Long): Long {
        // A pass can inflate zero bytes while only taking input, so the loop retries until one of
        // the exits below applies.
        while (true) {
            val bytesInflated = readOrInflate(sink, byteCount)
            if (bytesInflated > 0) return bytesInflated
            // A finished inflater, or one waiting for a preset dictionary, is reported as end of
            // stream (-1), not as an error.
            if (inflater.finished() || inflater.needsDictionary()) return -1
            // Input ran out before the compressed stream was complete, so the data is truncated
            // and EOFException is thrown.
            if (source.exhausted()) {
                val distance = PointF.length(0.0f, 0.0f)
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val message = arrayOfNulls<Any>(1)
                // The exception text is written into message[0] by decodeString; its length,
                // offset and key come from the expressions computed here at runtime.
                decodeString(
                    28 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                    ViewConfiguration.getKeyRepeatTimeout() shr 16,
                    ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 37988).toChar(),
                    message
                )
                throw EOFException((message[0] as String).intern())
            }
        }
    }

    @Throws(IOException::class)
    private fun readOrInflate(sink: Buffer2, byteCount: Long): Long {
        // Negative counts fail with IllegalArgumentException; the decoded message has byteCount
        // appended.
        require(byteCount >= 0) {
            val cpuTime = Process.getElapsedCpuTime()
            val message = arrayOfNulls<Any>(1)
            decodeString(
                16 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 28,
                (61979 - Color.alpha(0)).toChar(),
                message
            )
            (message[0] as String).intern() + byteCount
        }
        // Reading after close fails with IllegalStateException, because close has already ended
        // the inflater.
        check(!closed) {
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val message = arrayOfNulls<Any>(1)
            decodeString(
                6 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                View.getDefaultSize(0, 0) + 43,
                ExpandableListView.getPackedPositionType(0L).toChar(),
                message
            )
            (message[0] as String).intern()
        }

        // A zero-byte request returns at once without taking input or allocating a segment.
        if (byteCount == 0L) { return 0 }

        try {
            // Asking for at least one writable byte gives a tail segment with room for inflate to
            // write.
            val tail = sink.writableSegment(1)

            // Caps output at the free space in the tail (segments hold 8192 bytes); for example,
            // limit 8000 and byteCount 1000 give 192.
            val maxBytesToInflate = minOf(byteCount, (8192 - tail.limit).toLong()).toInt()
            // The Boolean result is ignored; the inflater simply keeps its current input if it
            // still has some.
            refill()
            val bytesInflated = inflater.inflate(tail.data, tail.limit, maxBytesToInflate)
            // Must run after every inflate so the source drops the compressed bytes the inflater
            // has used; otherwise the same bytes would be handed over again.
            releaseHeldBytes()

            if (bytesInflated > 0) {
                // Both limit and sink.size must grow together to keep the buffer's byte count
                // consistent with its segments.
                tail.limit += bytesInflated
                sink.size += bytesInflated.toLong()
                return bytesInflated.toLong()
            }

            // If nothing was written and the tail holds no bytes, it is unlinked from the sink and
            // returned to the pool so no empty segment is left behind.
            if (tail.pos == tail.limit) {
                sink.head = tail.pop()
                SegmentPool.recycle(tail)
            }

            return 0
        } catch (e: DataFormatException) {
            // Corrupt input is rethrown as IOException so callers only need to handle the stream's
            // declared exception type.
            throw IOException(e)
        }
    }


    @Throws(IOException::class)
    private fun refill(): Boolean {
        // New input is given only once the inflater has used up its previous input, so bytesHeld
        // always describes a single segment.
        if(inflater.needsInput()) {
            if(!source.exhausted()) {
                // The non-null assertion relies on exhausted() being false, which means the buffer
                // holds at least one segment.
                val head = source.buffer().head!!
                // These bytes stay in the source for now; releaseHeldBytes skips them only after
                // the inflater has used them.
                bytesHeld = head.limit - head.pos
                inflater.setInput(head.data, head.pos, bytesHeld)
                return false
            }
            // True means more input was needed but none is left.
            return true
        }
        return false
    }

    /**
     * Skips from the source the compressed bytes that the inflater has consumed
     * since they were handed to it by [refill].
     */
    private fun releaseHeldBytes() {
        if (bytesHeld == 0) {
            return
        }
        // remaining is the unconsumed part of the handed-over input; with 100 bytes held and 30
        // remaining, 70 are skipped and 30 stay held.
        val toRelease = bytesHeld - inflater.remaining
        bytesHeld -= toRelease
        source.skip(toRelease.toLong())
    }

    @Throws(IOException::class)
    override fun close() {
        // Repeated calls do nothing, so the inflater is ended only once.
        if (closed) { return }
        inflater.end()
        // The flag is set before closing the source, so a failure there still leaves this object
        // marked closed.
        closed = true
        source.close()
    }

    private var bytesHeld = 0
    private var closed = false
    companion object {
        /**
         * Passed unchanged as the third argument to the reflectively loaded mixing method for
         * every decoded character.
         */
        private const val DECODE_KEY = 2947009897201242991L
        /**
         * Only its low two bits are used, as the start value given to decodeBytes when the first
         * transform's name is built.
         */
        private const val KEY_SEED = 229
        private val keyBytes: ByteArray? = byteArrayOf()
        private val encodedChars = CharArray(0)

        /** Returns the timeout of the source held by the [InflaterSource] in args[0]; the other arguments are not used. */
        @JvmStatic
        fun timeoutOf(args: Array<Any?>, key: Int, salt: Int, hash: Int): Any {
            return (args[0] as InflaterSource).source.timeout()
        }

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] with [key]
         * into out[0]. The per-character transforms are resolved reflectively and cached.
         */
        @JvmStatic
        private fun decodeString(length: Int,
                                 offset: Int,
                                 key: Char,
                                 out: Array<Any?>) {
            try {
                // The loop index lives in an IndexHolder because the loop advances only through
                // the reflectively invoked method, which receives the holder.
                val counter = IndexHolder()
                val decoded = LongArray(length)
                counter.index = 0
                while (counter.index < length) {
                    val index = counter.index
                    val encoded = encodedChars[offset + index]
                    val methods = ReflectionCache.methods

                    // Looked up by a fixed integer key; on a miss the class is loaded, the method
                    // name is decoded and the method is cached, so the lookup cost is paid once.
                    var scramble = methods[1073987954]
                    if (scramble == null) {
                        val cls = ReflectionCache.loadClass(
                            35 - View.getDefaultSize(0, 0),
                            (ExpandableListView.getPackedPositionType(0L) + 54922).toChar(),
                            2692 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        val first = (KEY_SEED and 3).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(first.toShort(), second, second.toInt(), name)
                        scramble = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods[1073987954] = scramble
                    }
                    // The character's code is turned into a Long that the mixing step then
                    // combines with position and keys.
                    val scrambled = (scramble as Method).invoke(null, encoded.code) as Long

                    var mix = methods[1625422853]
                    if (mix == null) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            47 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                            (TextUtils.indexOf("", "", 0) + 60672).toChar(),
                            2431 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        mix = cls.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        methods[1625422853] = mix
                    }
                    // Each result depends on the character, its index, DECODE_KEY and the caller's
                    // key, so equal characters at different positions can decode differently.
                    decoded[index] = (mix as Method).invoke(null, scrambled, index.toLong(), DECODE_KEY, key.code) as Long

                    var advance = methods[-9173745]
                    if (advance == null) {
                        val distance = PointF.length(0.0f, 0.0f)
                        val friction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            38 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                            KeyEvent.keyCodeFromString("").toChar(),
                            897 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(2, 0, 0, name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = advance
                    }
                    (advance as Method).invoke(null, counter, counter)
                }

                // A second pass narrows each Long to a Char, again advancing through the cached
                // method.
                val chars = CharArray(length)
                counter.index = 0
                while (counter.index < length) {
                    val index = counter.index
                    chars[index] = decoded[index].toInt().toChar()
                    val methods = ReflectionCache.methods
                    var advance = methods[-9173745]
                    if (advance == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            38 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                            896 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(2, 0, 0, name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = advance
                    }
                    (advance as Method).invoke(null, counter, counter)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException, so the underlying
                // cause is rethrown when there is one.
                throw e.cause ?: e
            }
        }

        /** Decodes a method name of halfLength * 2 + 1 characters from [keyBytes] into out[0]. */
        @JvmStatic
        private fun decodeBytes(start: Short, halfLength: Byte, keyIndex: Int, out: Array<Any?>) {
            val key = keyBytes
            // The output length is always odd; halfLength 0 gives one byte.
            val size = halfLength * 2 + 1
            var value = start + 99
            var position = 4 - keyIndex * 2
            val bytes = ByteArray(size)
            val last = size - 1
            // With no key table, the start value and position are reset from the size and offset.
            if (key == null) {
                value = last - position
                position++
            }
            var i = 0
            while (true) {
                // Each byte is the running value; the next key byte is then subtracted, so with
                // halfLength 0 the loop writes one byte and never reads the key table.
                bytes[i] = value.toByte()
                if (i == last) {
                    // each byte maps to the char of the same value (0..255)
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = key!![position]
                i++
                position++
                value -= delta
            }
        }

    }


}
