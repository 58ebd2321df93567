/*
 * Reads bytes from an upstream Source into a single Buffer2 and serves byte, integer, string,
 * hex-number and line reads from it. The upstream is read in steps of 8192 bytes, and only when a
 * call needs more than is already buffered. Many typed reads first go through the companion
 * dispatch, where the selector and complement add up to a route number; route 3 reads until enough
 * bytes are buffered or throws EOFException, and then the buffer does the parsing. The closed flag
 * is shared state: it is set once on the route-0 close path, and read, request, skip, remove and
 * the index search then throw IllegalStateException. Error messages and the toString prefix are
 * built at run time by two companion text routines, which resolve helper methods by reflection and
 * cache them in MethodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.EOFException
import java.io.IOException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.charset.Charset

/** Buffered source that reads ahead from [source] into [buffer]. */
class DecryptingBufferedSource(private val source: Source) : ByteSource {
    /**
     * The one read-ahead store that every read path fills from source and takes bytes from; it is
     * published as a JVM field and also through the buffer property, and doClose clears it.
     */
    @JvmField
    val bufferField: Buffer2 = Buffer2()
    override val buffer: Buffer2
        get() = bufferField
    /**
     * Starts false and is set to true only in doClose; nothing resets it, so a closed instance
     * stays closed.
     */
    private var closed = false

    /**
     * Checks the count before the closed flag, so a negative count fails with
     * IllegalArgumentException even after close. The upstream is read at most once per call, and
     * only when the buffer holds nothing.
     */
    override fun read(sink: Buffer2, byteCount: Long): Long {
        if (byteCount >= 0L) {
            if (!closed) {
                // The Long from Buffer2.dispatch with this selector pair is used as the number of
                // buffered bytes. It triggers a single upstream read of up to 8192 bytes, and -1
                // from source means the end was reached with nothing buffered.
                if ((Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818, System.identityHashCode(buffer)) as Long) == 0L) {
                    if (source.read(buffer, 8192L) == -1L) {
                        return -1L
                    }
                }
                // Returns no more than is buffered now. For example, byteCount 10000 with 8192
                // bytes buffered moves 8192 bytes, and the caller has to call again for the rest.
                val toRead = minOf(byteCount, Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818, System.identityHashCode(buffer)) as Long)
                return buffer.read(sink, toRead)
            }
            // After close the call throws IllegalStateException; the message text comes from
            // unscramble and is interned.
            val os = arrayOfNulls<Any>(1)
            unscramble("", TextUtils.getTrimmedLength("") + 1, os)
            throw IllegalStateException((os[0] as String).intern())
        }
        // The IllegalArgumentException message is the unscrambled text followed by the rejected
        // count.
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val os = arrayOfNulls<Any>(1)
        unscramble("", elapsedCpuTime.compareTo(0L), os)
        throw IllegalArgumentException((os[0] as String).intern() + byteCount)
    }

    /**
     * A buffer that still holds bytes means the source is not exhausted. Otherwise one upstream
     * read decides the result, so this check can itself pull up to 8192 bytes into the buffer.
     */
    override fun exhausted(): Boolean {
        if (!closed) {
            if (buffer.exhausted()) {
                if (source.read(buffer, 8192L) == -1L) {
                    return true
                }
            }
            return false
        }
        val os = arrayOfNulls<Any>(1)
        unscramble("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1, os)
        throw IllegalStateException((os[0] as String).intern())
    }

    /**
     * Reads from the upstream in 8192-byte steps until the buffered count reaches byteCount. For
     * example, request(20000) needs three reads if each one adds 8192 bytes (8192, 16384, 24576).
     * The result is false once the source returns -1 first.
     */
    override fun request(byteCount: Long): Boolean {
        if (byteCount >= 0L) {
            if (!closed) {
                do {
                    if ((Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818, System.identityHashCode(buffer)) as Long) >= byteCount) {
                        return true
                    }
                } while (source.read(buffer, 8192L) != -1L)
                return false
            }
            val os = arrayOfNulls<Any>(1)
            unscramble("", TextUtils.indexOf("", "", 0, 0) + 1, os)
            throw IllegalStateException((os[0] as String).intern())
        }
        val os = arrayOfNulls<Any>(1)
        unscramble("", (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1, os)
        throw IllegalArgumentException((os[0] as String).intern() + byteCount)
    }

    /**
     * Route 3 of dispatch (1865266983 + -1865266980 = 3) runs doRequire. It throws EOFException
     * unless at least one byte is buffered, so buffer.readByte sees the data it needs.
     */
    @Throws(EOFException::class)
    override fun readByte(): Byte {
        dispatch(arrayOf<Any?>(this, 1L), 1865266983, -1865266980, System.identityHashCode(this))
        return buffer.readByte()
    }

    @Throws(EOFException::class)
    override fun readByteString(byteCount: Long): ByteSource2 {
        dispatch(arrayOf<Any?>(this, byteCount), 1865266983, -1865266980, System.identityHashCode(this))
        return buffer.readByteString(byteCount)
    }

    /**
     * Matches the start of the buffered data against the byte strings in options and consumes the
     * match. It returns the matched index, or -1 when nothing matches or the source runs out.
     */
    override fun remove(options: IndexTable): Int {
        if (!closed) {
            do {
                // A result of -2 from selectPrefix makes the loop read more from the source and
                // try again. Any other value ends the search.
                val index = StringDecoder2.selectPrefix(buffer, options, true)
                if (index != -2) {
                    if (index != -1) {
                        // Skips exactly the length of the matched option, so the next read starts
                        // right after the prefix that was recognised.
                        val size = (IndexTable.dispatch(arrayOf<Any?>(options), -1070243781, 1070243791, System.identityHashCode(options)) as Array<ByteSource2>)[index].size()
                        buffer.skip(size.toLong())
                        return index
                    }
                    return -1
                }
            } while (source.read(buffer, 8192L) != -1L)
            return -1
        }
        val os = arrayOfNulls<Any>(1)
        unscramble("", TextUtils.getCapsMode("", 0, 0) + 1, os)
        throw IllegalStateException((os[0] as String).intern())
    }

    override fun readByteArray(byteCount: Long): ByteArray {
        dispatch(arrayOf<Any?>(this, byteCount), 1865266983, -1865266980, System.identityHashCode(this))
        return buffer.readByteArray(byteCount)
    }

    /**
     * Does not check closed. It reads from the upstream only when the buffer is empty, returns -1
     * at the end, and otherwise lets the buffer copy as much as fits into sink.
     */
    @Throws(IOException::class)
    override fun read(sink: ByteBuffer): Int {
        if ((Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818, System.identityHashCode(buffer)) as Long) == 0L
            && source.read(buffer, 8192L) == -1L
        ) {
            return -1
        }
        return buffer.read(sink)
    }

    /**
     * Reads the whole remaining source into the buffer with writeAll before Buffer2.dispatch turns
     * the buffer into a String in the given charset, so the call blocks until the upstream ends.
     */
    override fun readString(charset: Charset): String {
        buffer.writeAll(source)
        return Buffer2.dispatch(arrayOf<Any?>(buffer, charset), 268644210, -268644204, System.identityHashCode(buffer)) as String
    }

    override fun readUtf8(): String = readString(Charsets.UTF_8)

    /**
     * Requires 2 bytes through route 3, then takes the short from the buffer.
     */
    fun readShort(): Short {
        dispatch(arrayOf<Any?>(this, 2L), 1865266983, -1865266980, System.identityHashCode(this))
        return buffer.nextShort()
    }

    @Throws(EOFException::class)
    override fun readInt(): Int {
        dispatch(arrayOf<Any?>(this, 4L), 1865266983, -1865266980, System.identityHashCode(this))
        return buffer.readInt()
    }

    /**
     * Looks ahead one byte at a time without consuming anything, to find where the run of hex
     * digits ends. Then it lets the buffer parse just that run.
     */
    @Throws(EOFException::class)
    override fun readHexadecimalUnsignedLong(): Long {
        dispatch(arrayOf<Any?>(this, 1L), 1865266983, -1865266980, System.identityHashCode(this))
        var index = 0
        while (true) {
            val next = index + 1
            if (!request(next.toLong())) {
                break
            }
            val b = buffer.getByte(index.toLong())
            // Bytes 48 to 57, 97 to 102 and 65 to 70 are the ASCII codes of 0-9, a-f and A-F; any
            // other byte ends the run.
            if ((b < 48 || b > 57) && (b < 97 || b > 102) && (b < 65 || b > 70)) {
                // A non-hex byte after at least one digit just ends the scan. For input "1fz",
                // index reaches 2 at 'z', the loop breaks and the buffer parses "1f". Only a
                // non-hex first byte is an error.
                if (index != 0) {
                    break
                }
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val shift = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 63).toByte()
                val complexToFloat = TypedValue.complexToFloat(0)
                val length = 49 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                val os = arrayOfNulls<Any>(1)
                decodePairs(shift, "", length, os)
                // The NumberFormatException message ends with the offending byte in base 16. Bytes
                // above 127 are negative as Byte, so toString gives them a minus sign.
                throw NumberFormatException((os[0] as String).intern() + b.toString(16))
            }
            index = next
        }
        return buffer.readHexadecimalUnsignedLong()
    }

    /**
     * Reads and drops bytes until byteCount are gone, refilling whenever the buffer runs empty. A
     * count of zero or less returns at once. For example, skip(10000) with 8192 bytes buffered
     * skips 8192, refills and skips 1808.
     */
    override fun skip(byteCount: Long) {
        var remaining = byteCount
        if (!closed) {
            while (remaining > 0L) {
                if ((Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818, System.identityHashCode(buffer)) as Long) == 0L) {
                    if (source.read(buffer, 8192L) == -1L) {
                        // The upstream ended before the full count was skipped. The bytes already
                        // skipped stay consumed.
                        throw EOFException()
                    }
                }
                val toSkip = minOf(remaining, Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818, System.identityHashCode(buffer)) as Long)
                buffer.skip(toSkip)
                remaining -= toSkip
            }
            return
        }
        val os = arrayOfNulls<Any>(1)
        unscramble("", -TextUtils.lastIndexOf("", '0'), os)
        throw IllegalStateException((os[0] as String).intern())
    }

    /**
     * Requires 8 bytes through route 3 before the buffer reads the long.
     */
    fun readLong(): Long {
        dispatch(arrayOf<Any?>(this, 8L), 1865266983, -1865266980, System.identityHashCode(this))
        return buffer.readLong()
    }

    /**
     * Open until doClose sets closed, and closing cannot be undone.
     */
    override fun isOpen(): Boolean {
        if (!closed) {
            return true
        }
        return false
    }

    /**
     * Shares the upstream's timeout object, since all blocking here happens in source.read.
     */
    override fun timeout(): Timeout {
        return source.timeout()
    }

    /**
     * The result is an unscrambled prefix, then the upstream's own toString, then a closing
     * parenthesis.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val shift = (90 - Color.red(0)).toByte()
        val length = (ViewConfiguration.getPressedStateDuration() shr 16) + 7
        val os = arrayOfNulls<Any>(1)
        decodePairs(shift, "", length, os)
        return builder.append((os[0] as String).intern()).append(source).append(')').toString()
    }

    /**
     * Finds the first newline within limit + 1 bytes and returns the line before it. Otherwise it
     * throws EOFException with a preview of the buffered data.
     */
    override fun readUtf8Line(limit: Long): String {
        if (limit >= 0L) {
            // Allows one byte past limit so that a newline right at the limit is still found.
            // Long.MAX_VALUE is kept as it is to avoid overflow.
            val scanLength = if (limit == Long.MAX_VALUE) Long.MAX_VALUE else limit + 1L
            // Route 4 (-166023025 + 166023029 = 4) runs doIndexOf for byte 10, the newline, within
            // the first scanLength bytes.
            val newline = dispatch(arrayOf<Any?>(this, 10.toByte(), scanLength), -166023025, 166023029, System.identityHashCode(this)) as Long
            if (newline == -1L) {
                if (scanLength < Long.MAX_VALUE) {
                    // Accepts a CR LF pair that crosses the scan boundary. For example, with limit
                    // 5, scanLength is 6, and a line is still read when byte 5 is 13 and byte 6 is
                    // 10.
                    if (request(scanLength)
                        && buffer.getByte(scanLength - 1L) == 13.toByte()
                        && request(scanLength + 1L)
                        && buffer.getByte(scanLength) == 10.toByte()
                    ) {
                        return StringDecoder2.readLine(buffer, scanLength)
                    }
                }
                val data = Buffer2()
                // The message preview copies at most the first 32 buffered bytes into a separate
                // buffer, so the data being read is not consumed.
                buffer.copyTo(data, 0L, minOf(32L, Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818, System.identityHashCode(buffer)) as Long))
                val builder = StringBuilder()
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val shift = (globalActionKeyTimeout.compareTo(0L) + 17).toByte()
                val length = 20 - (android.os.Process.myTid() shr 22)
                val os = arrayOfNulls<Any>(1)
                decodePairs(shift, "", length, os)
                // The message holds the smaller of the buffered length and limit, then the hex
                // preview and a trailing ellipsis character.
                val builder1 = builder.append((os[0] as String).intern()).append(minOf(buffer.length(), limit))
                val os1 = arrayOfNulls<Any>(1)
                unscramble("", -ExpandableListView.getPackedPositionChild(0L), os1)
                val message = builder1.append((os1[0] as String).intern()).append(data.snapshot().hex()).append('\u2026').toString()
                throw EOFException(message)
            }
            return StringDecoder2.readLine(buffer, newline)
        }
        // A negative limit throws IllegalArgumentException with the limit appended, before
        // anything is read.
        val shift = (View.MeasureSpec.makeMeasureSpec(0, 0) + 30).toByte()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val length = currentThreadTimeMillis.compareTo(-1L) + 10
        val os = arrayOfNulls<Any>(1)
        decodePairs(shift, "", length, os)
        throw IllegalArgumentException((os[0] as String).intern() + limit)
    }

    /**
     * The sum of selector and complement is 0, which has no numbered route, so dispatch falls
     * through to doClose.
     */
    override fun close() {
        dispatch(arrayOf<Any?>(this), -1740465115, 1740465115, System.identityHashCode(this))
    }

    /**
     * Route 4 search for b among the first toIndex bytes. It returns the position, or -1.
     */
    private fun indexOf(b: Byte, toIndex: Long): Long {
        return dispatch(arrayOf<Any?>(this, b, toIndex), -166023025, 166023029, System.identityHashCode(this)) as Long
    }

    /**
     * Route 2 requires 4 bytes and then reads a little-endian int from the buffer.
     */
    fun intLe(): Int = dispatch(arrayOf<Any?>(this), -1056501166, 1056501168, System.identityHashCode(this)) as Int

    /**
     * Route 1 requires 2 bytes and then reads a little-endian short from the buffer.
     */
    override fun shortLe(): Short = dispatch(arrayOf<Any?>(this), -561362787, 561362788, System.identityHashCode(this)) as Short

    /**
     * Route 3: returns normally once byteCount bytes are buffered, and throws EOFException
     * otherwise.
     */
    override fun requireBytes(byteCount: Long) {
        dispatch(arrayOf<Any?>(this, byteCount), 1865266983, -1865266980, System.identityHashCode(this))
    }

    companion object {
        /**
         * The byte steps that buildName adds up, one after another, to form reflective method
         * names.
         */
        private val encodedBytes = byteArrayOf()

        private val encodedLength = 82

        /**
         * Mixed into the cursor setup in unscramble and passed to the reflective method that
         * produces each character.
         */
        private val key = 5619148626331959390L

        /**
         * Its char code goes to the reflective table method in decodePairs, and the returned
         * char's code becomes the row width of the table.
         */
        private val keyChar = '\u59cf'

        /**
         * Each entry is mapped through a reflective call in decodePairs before pairs are looked up
         * in it.
         */
        private val charTable = charArrayOf()

        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, complement: Int, hash: Int): Any? {
            val notSelector = selector.inv()
            val notComplement = complement.inv()
            val mixed = complement or notSelector
            // Evaluates to selector + complement; the sum picks the operation.
            val route = selector * -751 + complement * -751 +
                ((notSelector or notComplement).inv() or (notSelector or hash).inv()) * 1504 +
                (hash or mixed).inv() * -1504 +
                ((selector or notComplement).inv() or mixed.inv()) * 752
            // Worked routes: 1 is shortLe, 2 is intLe, 3 is require, 4 is indexOf. Any other sum,
            // such as 0 from close, runs doClose.
            return when (route) {
                1 -> doShortLe(args)
                2 -> doIntLe(args)
                3 -> doRequire(args)
                4 -> doIndexOf(args)
                else -> doClose(args)
            }
        }

        /**
         * Turns request's false into EOFException, so typed readers can rely on the requested
         * bytes being buffered once this returns.
         */
        private fun doRequire(os: Array<Any?>): Any? {
            val target = os[0] as DecryptingBufferedSource
            val byteCount = (os[1] as Number).toLong()
            if (!target.request(byteCount)) {
                throw EOFException()
            }
            return null
        }

        /**
         * Requires 2 bytes through route 3 before the buffer decodes the little-endian short.
         */
        private fun doShortLe(os: Array<Any?>): Any? {
            val target = os[0] as DecryptingBufferedSource
            dispatch(arrayOf<Any?>(target, 2L), 1865266983, -1865266980, System.identityHashCode(target))
            return target.buffer.shortLe()
        }

        /**
         * Requires 4 bytes through route 3 before the buffer decodes the little-endian int.
         */
        private fun doIntLe(os: Array<Any?>): Any? {
            val target = os[0] as DecryptingBufferedSource
            dispatch(arrayOf<Any?>(target, 4L), 1865266983, -1865266980, System.identityHashCode(target))
            return target.buffer.nextIntLe()
        }

        /**
         * Expects args as target, byte, and bound. It checks closed first and then rejects a
         * negative bound.
         */
        private fun doIndexOf(os: Array<Any?>): Any? {
            val target = os[0] as DecryptingBufferedSource
            val b = os[1] as Byte
            val toIndex = (os[2] as Number).toLong()
            if (!target.closed) {
                if (0L <= toIndex) {
                    var fromIndex = 0L
                    // A bound of 0 never enters the loop and returns -1. Each pass searches the
                    // buffer only between fromIndex and toIndex.
                    while (fromIndex < toIndex) {
                        val result = target.buffer.indexOf(b, fromIndex, toIndex)
                        if (result != -1L) {
                            return result
                        }
                        val lastBufferSize = Buffer2.dispatch(arrayOf<Any?>(target.buffer), 1168826820, -1168826818, System.identityHashCode(target.buffer)) as Long
                        // Reads more only while the buffer holds fewer than toIndex bytes.
                        // fromIndex then moves to the old size, so bytes already searched are not
                        // scanned again. For example, with toIndex 100 and 40 bytes buffered, the
                        // next pass starts at 40.
                        if (lastBufferSize < toIndex && target.source.read(target.buffer, 8192L) != -1L) {
                            fromIndex = maxOf(fromIndex, lastBufferSize)
                            continue
                        }
                        return -1L
                    }
                    return -1L
                }
                // The IllegalArgumentException message names the lower bound 0 and the rejected
                // toIndex.
                val builder = StringBuilder()
                val os1 = arrayOfNulls<Any>(1)
                unscramble("", -ExpandableListView.getPackedPositionChild(0L), os1)
                val builder1 = builder.append((os1[0] as String).intern()).append(0L)
                val length = PointF.length(0.0f, 0.0f)
                val os2 = arrayOfNulls<Any>(1)
                unscramble("", (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 1, os2)
                val message = builder1.append((os2[0] as String).intern()).append(toIndex).toString()
                throw IllegalArgumentException(message)
            }
            // Searching a closed source throws IllegalStateException.
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val os1 = arrayOfNulls<Any>(1)
            unscramble("", zoomControlsTimeout.compareTo(0L), os1)
            throw IllegalStateException((os1[0] as String).intern())
        }

        /**
         * Closing twice is allowed: the second call sees closed and returns. The flag is set
         * before the upstream is closed, so calls made afterwards see the source as closed even if
         * source.close throws.
         */
        private fun doClose(os: Array<Any?>): Any? {
            val target = os[0] as DecryptingBufferedSource
            if (target.closed) {
                return null
            }
            target.closed = true
            target.source.close()
            target.buffer.clear()
            return null
        }

        /** Decodes an obfuscated string into out[0]. */
        private fun unscramble(text: String, length: Int, out: Array<Any?>) {
            val chars = text.toCharArray()
            val cursor = CipherCursor()
            // The key mixed with a constant, the input chars and length go to
            // CipherCursor.prepare. The decoded text is taken from index 4 onward, so the first
            // four chars act only as the key stream that later chars are combined with.
            val decoded = CipherCursor.prepare(key xor 0x25344a1df206043bL, chars, length)
            // The loop never assigns cursor.index again after this line. Its progress comes only
            // from the second reflective call, which receives the cursor.
            cursor.index = 4
            while (true) {
                val index = cursor.index
                if (index >= decoded.size) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                cursor.offset = index - 4
                val offset = cursor.offset
                // Each char from index 4 on is XORed with one of the four leading chars, chosen by
                // index % 4, before the reflective call maps it.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val decodedChar = try {
                    val args = arrayOf<Any?>(mixed, offset.toLong(), key)
                    // The Method is resolved only on a cache miss and then kept in MethodCache
                    // under this key, so later calls skip the class and name lookup.
                    var method = MethodCache.methods[-45983516]
                    if (method == null) {
                        val classLength = android.os.Process.getGidForName("") + 36
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val type = MethodCache.resolveClass(
                            classLength,
                            (54923 - currentThreadTimeMillis.compareTo(-1L)).toChar(),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 2693
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, 1, name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name[0] as String, longType, longType, longType)
                        MethodCache.methods[-45983516] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the called method. Rethrowing the cause
                    // passes the original error to the caller.
                    throw e.cause ?: e
                }
                decoded[index] = decodedChar
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = MethodCache.methods[2129558084]
                    if (method == null) {
                        val classLength = (ViewConfiguration.getFadingEdgeLength() shr 16) + 51
                        val classMarker = TextUtils.indexOf("", "", 0, 0).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        method = (MethodCache.resolveClass(classLength, classMarker, 93 - zoomControlsTimeout.compareTo(0L)) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods[2129558084] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /** Decodes an obfuscated string pair by pair through a character table into out[0]. */
        private fun decodePairs(shift: Byte, text: String, length: Int, out: Array<Any?>) {
            // The char table is mapped entry by entry through a reflective call before any pair is
            // looked up in it. The row width comes from keyChar through the same method.
            val chars = text.toCharArray()
            val cursor = PairCursor()
            var table = charTable
            val size = table.size
            val decodedTable = CharArray(size)
            var position = 0
            while (position < size) {
                val c = table[position]
                val decodedChar = try {
                    val args = arrayOf<Any?>(c.code)
                    var method = MethodCache.methods[-2089971396]
                    if (method == null) {
                        val classLength = TextUtils.indexOf("", "", 0) + 38
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = MethodCache.resolveClass(
                            classLength,
                            (58892 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                            2037 - TextUtils.getTrimmedLength("")
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, encodedBytes.size.toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.methods[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[position] = decodedChar
                position++
            }
            table = decodedTable

            // Uses the same cache key as the table loop, so once that loop has run at least once,
            // the Method is already cached here.
            val width = try {
                val args = arrayOf<Any?>(keyChar.code)
                var method = MethodCache.methods[-2089971396]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val type = MethodCache.resolveClass(
                        39 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (elapsedRealtimeNanos.compareTo(0L) + 58891).toChar(),
                        2037 - Color.red(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 0, encodedBytes.size.toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods[-2089971396] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val pairLength: Int
            // With an odd length, the last char has no partner. It is only shifted down by shift,
            // and the pair loop stops before it.
            if (length % 2 != 0) {
                pairLength = length - 1
                result[pairLength] = (chars[pairLength].code - shift).toChar()
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                var next = 0
                while (true) {
                    cursor.index = next
                    var index = cursor.index
                    if (index >= pairLength) {
                        break
                    }
                    val first = chars[index]
                    cursor.first = first
                    val second = chars[index + 1]
                    cursor.second = second
                    // Two equal chars are not looked up in the table. Each is just shifted down by
                    // shift.
                    if (first == second) {
                        result[index] = (first.code - shift).toChar()
                        index++
                        result[index] = (second.code - shift).toChar()
                    } else {
                        // The reflective call returns a column and is given the cursor. The
                        // branches below read the row and column fields of cursor as they stand
                        // after the call.
                        val column = try {
                            val args = arrayOf<Any?>(
                                cursor, cursor, width.code, cursor, cursor, width.code, cursor,
                                cursor, width.code, cursor, cursor, width.code, cursor
                            )
                            var method = MethodCache.methods[-2029485309]
                            if (method == null) {
                                val type = MethodCache.resolveClass(
                                    48 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                    2728 - TextUtils.getCapsMode("", 0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildName(0, 0, 2, name)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                MethodCache.methods[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val col2 = cursor.col2
                        // Same column: the first output char comes from a second reflective call,
                        // and the second from row2 * width + col2.
                        if (column == col2) {
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    cursor, cursor, width.code, width.code, cursor, cursor,
                                    width.code, width.code, cursor, width.code, cursor
                                )
                                var method = MethodCache.methods[1124461150]
                                if (method == null) {
                                    val classLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 53
                                    val classMarker = TextUtils.getCapsMode("", 0, 0).toChar()
                                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                    val type = MethodCache.resolveClass(
                                        classLength,
                                        classMarker,
                                        packedPositionForGroup.compareTo(0L) + 1053
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    buildName(0, 0, 0, name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java,
                                        intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                    MethodCache.methods[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = cursor.row2 * width.code + cursor.col2
                            val pos = cursor.index
                            result[pos] = table[firstIndex]
                            result[pos + 1] = table[secondIndex]
                        } else {
                            val row1 = cursor.row1
                            val row2 = cursor.row2
                            // Different row and column: the two columns are swapped. For example,
                            // with width 5, row1 1, col1 3, row2 2 and col2 0, the outputs are
                            // table[5] and table[13].
                            if (row1 != row2) {
                                val secondIndex = row2 * width.code + cursor.col1
                                val pos = cursor.index
                                result[pos] = table[row1 * width.code + col2]
                                result[pos + 1] = table[secondIndex]
                            } else {
                                // Same row: each column moves one place left and wraps around.
                                // With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                                cursor.col1 = (cursor.col1 + width.code - 1) % width.code
                                val shiftedCol1 = cursor.col1
                                cursor.col2 = (col2 + width.code - 1) % width.code
                                val shiftedCol2 = cursor.col2
                                val pos = cursor.index
                                result[pos] = table[row1 * width.code + shiftedCol1]
                                result[pos + 1] = table[row2 * width.code + shiftedCol2]
                            }
                        }
                    }
                    // Steps to the next pair from the cursor's index, which is where this pair's
                    // output was written.
                    next = cursor.index + 2
                }
            }
            // Every output char, including the odd trailing one, is XORed with 0x359a as the last
            // step.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /** Builds a reflective method name from [encodedBytes] into out[0]. */
        private fun buildName(offset: Byte, count: Short, start: Int, out: Array<Any?>) {
            // Each output byte is a running sum: the first is start + 112, and each later one adds
            // the next encodedBytes entry, starting at index 4 - offset * 3. The name has count *
            // 3 + 1 bytes and is read as ISO-8859-1, so each byte becomes one char.
            var value = start + 112
            val length = count * 3 + 1
            val source = encodedBytes
            var position = 3 - offset * 3
            val bytes = ByteArray(length)
            var index = -1
            val last = length - 1
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += source[position]
            }
        }
    }
}
