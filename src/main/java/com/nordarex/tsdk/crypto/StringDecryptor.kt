package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.IOException
import java.lang.reflect.Method
import java.net.ProtocolException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.sign
import android.view.Gravity
import java.nio.charset.StandardCharsets
import android.graphics.drawable.Drawable
import java.io.ByteArrayInputStream
import java.security.cert.CertPath
import java.security.cert.X509Certificate
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation

/**
 * Implements Exchange over one HTTP/2 stream. openRequestBody must run first, because
 * requestBodySink, finishRequest, readResponseHeaders and openResponseBody all dereference
 * http2Stream with !!, which throws NullPointerException while it is still null. The client is
 * read only once, to pick protocol.
 */
class StringDecryptor(
    client: Client,
    override val connection: RealConnection,
    private val interceptorChain: RealInterceptorChain,
    private val channelFactory: ChannelFactory,
) : Exchange {
    /**
     * H2_PRIOR_KNOWLEDGE is used whenever the client lists it, otherwise HTTP_2; the choice is set
     * on every builder that parseResponseHeaders returns.
     */
    private val protocol = if (AlpnProtocol.H2_PRIOR_KNOWLEDGE in client.protocols) {
        AlpnProtocol.H2_PRIOR_KNOWLEDGE
    } else {
        AlpnProtocol.HTTP_2
    }

    @Volatile
    private var http2Stream: Http2Stream? = null

    /**
     * Set by cancel before it touches the stream, so a cancel that arrives before openRequestBody
     * still takes effect once the stream exists.
     */
    @Volatile
    private var canceled = false

    /**
     * dispatch adds its two ints: 1579398937 + (-1579398936) = 1, which selects contentLengthOf,
     * so this yields the response's content length, or 0 when no body is promised.
     */
    override fun responseContentLength(response: Response3): Long {
        return dispatch(arrayOf<Any?>(this, response), 1579398937, -1579398936, System.identityHashCode(this)) as Long
    }

    /**
     * Hands out the sink of the stream that openRequestBody opened; calling it earlier throws
     * NullPointerException.
     */
    override fun requestBodySink(request: Request3, contentLength: Long): ByteSink = http2Stream!!.sink

    @Throws(IOException::class)
    override fun openRequestBody(request: Request3) {
        // A repeated call returns here once a stream exists, leaving the first stream and its
        // timeouts in place.
        if (http2Stream != null) return

        val hasRequestBody = request.body != null
        val requestHeaders = requestHeaderFields(request)

        // The header list is built before the stream is created, so if the conversion throws,
        // http2Stream stays null; the second argument tells the factory whether a request body
        // follows.
        this.http2Stream = channelFactory.newStream(requestHeaders, hasRequestBody)

        // canceled is checked only after the stream exists: cancel may have run while http2Stream
        // was still null and so had nothing to cancel, and this branch does that work instead.
        if (!canceled) {
            val stream = http2Stream!!
            (Http2Stream.dispatch(arrayOf<Any?>(stream), 894812314, -894812314, System.identityHashCode(stream)) as Timeout)
                .timeout(interceptorChain.readTimeout.toLong(), TimeUnit.MILLISECONDS)
            // Both timeouts come from the interceptor chain and are applied in milliseconds; the
            // first goes to the Timeout obtained from Http2Stream.dispatch, the second to
            // writeTimeout().
            http2Stream!!.writeTimeout().timeout(interceptorChain.writeTimeout.toLong(), TimeUnit.MILLISECONDS)
        } else {
            // The canceled stream stays assigned, so a later openRequestBody returns at the null
            // check instead of opening another stream.
            http2Stream!!.cancel(CloseReason.NORMAL)
            throw IOException(decodeKeyed("", TextUtils.getCapsMode("", 0, 0)))
        }
    }

    @Throws(IOException::class)
    override fun flushRequest() {
        // Flushing goes to the channel factory rather than to the stream, so it does not need
        // openRequestBody to have run.
        channelFactory.flush()
    }

    override fun finishRequest() {
        // Here the ints sum to 0, not 1, so dispatch takes closeSink and closes the stream's sink,
        // which ends the request body.
        dispatch(arrayOf<Any?>(this), 1579202058, -1579202058, System.identityHashCode(this))
    }

    override fun readResponseHeaders(expectContinue: Boolean): Response3.Builder? {
        // The response header block is read from the stream and converted with the protocol chosen
        // at construction.
        val headers = http2Stream!!.headers()
        val responseBuilder = parseResponseHeaders(headers, protocol)

        // When the caller asked for expect-continue handling and the Int that
        // Response3.Builder.dispatch returns for this builder equals 100, null is returned instead
        // of the builder.
        if (expectContinue && (Response3.Builder.dispatch(
                arrayOf<Any?>(responseBuilder),
                -223955251,
                223955254,
                System.identityHashCode(responseBuilder),
            ) as Int) == 100
        ) {
            return null
        }

        return responseBuilder
    }

    /**
     * Exposes the stream's source as the response body; like the sink, it needs the stream from
     * openRequestBody.
     */
    override fun openResponseBody(response: Response3): Source = http2Stream!!.source

    override fun cancel() {
        // The flag is set first, so an openRequestBody racing with this call either sees it after
        // assigning the stream or has already assigned the stream that the next line cancels.
        canceled = true
        // With no stream yet, only the flag is recorded.
        http2Stream?.cancel(CloseReason.NORMAL)
    }

    /**
     * Holds the decoding tables and keys, the two header filter lists built when the companion
     * initializes, and the static helpers that convert headers and rebuild strings.
     */
    companion object {

        private val nameBytes = byteArrayOf()
        /**
         * Used twice in decodeKeyed: xored with a fixed constant to seed CharCursor.initChars, and
         * passed unchanged as the third argument of every per-char transform.
         */
        private val charKey = 3084564685284581771L
        /**
         * Passed as the third argument of the second transform that decodeTable applies to every
         * table entry.
         */
        private val tableKey = 1451888917601913781L
        private val tableChars = charArrayOf()

        private val memberNameBytes = byteArrayOf()
        /**
         * With both flags true, decodeMapped returns from its byte path before the char path is
         * reached.
         */
        private val useChars = true
        private val useBytes = true
        /**
         * Passed once per decodeMapped call through a reflective method whose Int result is
         * subtracted from every looked-up char.
         */
        private val mappedKey = 1517327145
        private val mappedChars = charArrayOf()
        /**
         * Second argument of the per-char transform in decodeShifted.
         */
        private val shiftKey = -952212996

        /**
         * Names removed from outgoing requests. requestHeaderFields lowercases each name with
         * Locale.US before checking this list, so lowercase entries are what match; the list is
         * built once, when the companion initializes, from decodeTable and decodeKeyed results.
         */
        private val skippedRequestHeaders: List<String> = ResponseHelper.immutableList(
            arrayOf(
                decodeTable(
                    10 - ExpandableListView.getPackedPositionGroup(0L),
                    41 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    KeyEvent.keyCodeFromString("").toChar(),
                ),
                decodeTable(
                    5 - ViewConfiguration.getGlobalActionKeyTimeout().sign,
                    37 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    ExpandableListView.getPackedPositionType(0L).toChar(),
                ),
                decodeTable(
                    10 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                    View.MeasureSpec.getMode(0) + 27,
                    (21742 - TextUtils.getTrimmedLength("")).toChar(),
                ),
                decodeKeyed("", ViewConfiguration.getScrollDefaultDelay() shr 16),
                decodeTable(
                    1 - TextUtils.lastIndexOf("", '0', 0),
                    9 - Process.getElapsedCpuTime().sign,
                    (60444 - (Process.myTid() shr 22)).toChar(),
                ),
                decodeTable(
                    TextUtils.indexOf("", "", 0) + 17,
                    58 - AndroidCharacter.getMirror('0').code,
                    (2986 - TextUtils.indexOf("", "")).toChar(),
                ),
                decodeTable(
                    8 - floatSign(TypedValue.complexToFloat(0)),
                    TextUtils.getOffsetBefore("", 0),
                    (13857 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                ),
                decodeKeyed("", KeyEvent.getMaxKeyCode() shr 16),
                decodeTable(
                    8 - Process.getElapsedCpuTime().sign,
                    View.resolveSize(0, 0) + 51,
                    (46771 - KeyEvent.getDeadChar(0, 0)).toChar(),
                ),
                decodeKeyed("", Color.argb(0, 0, 0, 0)),
                decodeKeyed("", KeyEvent.getDeadChar(0, 0)),
                decodeTable(
                    (KeyEvent.getMaxKeyCode() shr 16) + 10,
                    floatSign(ViewConfiguration.getScrollFriction()) + 57,
                    (25290 - KeyEvent.keyCodeFromString("")).toChar(),
                ),
            ),
        )

        /**
         * Names dropped while parsing response headers; unlike the request side, lookups use each
         * name exactly as received, with no lowercasing.
         */
        private val skippedResponseHeaders: List<String> = ResponseHelper.immutableList(
            arrayOf(
                decodeTable(
                    floatSign(PointF.length(0.0f, 0.0f)) + 10,
                    41 - (Process.myTid() shr 22),
                    ExpandableListView.getPackedPositionForGroup(0).sign.toChar(),
                ),
                decodeTable(
                    5 - SystemClock.uptimeMillis().sign,
                    37 - ExpandableListView.getPackedPositionGroup(0L),
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                ),
                decodeTable(
                    10 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                    ViewConfiguration.getGlobalActionKeyTimeout().sign + 26,
                    (21742 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                ),
                decodeKeyed("", ViewConfiguration.getMinimumFlingVelocity() shr 16),
                decodeTable(
                    (ViewConfiguration.getTapTimeout() shr 16) + 2,
                    ExpandableListView.getPackedPositionGroup(0L) + 8,
                    (60444 - KeyEvent.getDeadChar(0, 0)).toChar(),
                ),
                decodeTable(
                    TextUtils.getCapsMode("", 0, 0) + 17,
                    SystemClock.elapsedRealtime().sign + 9,
                    (TextUtils.indexOf("", "", 0, 0) + 2986).toChar(),
                ),
                decodeTable(
                    (ViewConfiguration.getScrollBarSize() shr 8) + 8,
                    -1 - TextUtils.indexOf("", '0'),
                    (13858 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                ),
                decodeKeyed("", ViewConfiguration.getTouchSlop() shr 8),
            ),
        )

        /**
         * Routes to [closeSink] or [contentLengthOf]; the expression below is a mixed
         * boolean-arithmetic form of `first + second`.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            // Worked example for responseContentLength: first = 1579398937 and second =
            // -1579398936. Checking all eight combinations of one bit of first, second and hash
            // gives first + second every time, so the value is 1 here and hash never changes the
            // outcome.
            val notSecond = second.inv()
            val either = notSecond or hash.inv()
            val any = second or first
            val none = (hash or any).inv()
            // Any sum other than exactly 1 goes to closeSink, so finishRequest's pair, which sums
            // to 0, closes the sink, while responseContentLength's pair, which sums to 1, reads
            // the length.
            return if (first * 253 + second * 253 + ((first.inv() or notSecond).inv() or either.inv() or none) * -252 +
                any * -252 + ((first or either).inv() or none) * 252 != 1
            ) {
                closeSink(args)
            } else {
                contentLengthOf(args)
            }
        }

        /**
         * args[0] must be the StringDecryptor whose stream is open; the sink is closed and null is
         * returned, which finishRequest discards.
         */
        private fun closeSink(args: Array<Any?>): Any? {
            val codec = args[0] as StringDecryptor
            codec.http2Stream!!.sink.close()
            return null
        }

        /**
         * args[1] must be a Response3. A response that ResponseBodies.promisesBody rejects yields
         * 0L; otherwise ResponseHelper.contentLength supplies the value that responseContentLength
         * casts to Long.
         */
        private fun contentLengthOf(args: Array<Any?>): Any? {
            val response = args[1] as Response3
            if (ResponseBodies.promisesBody(response)) {
                return ResponseHelper.contentLength(response)
            }
            return 0L
        }

        /**
         * Builds the HTTP/2 header list in a fixed order. It starts with method, path, authority
         * and scheme, then adds the request's own headers in their given order, with names
         * lowercased and filtered by skippedRequestHeaders.
         */
        fun requestHeaderFields(request: Request3): List<HeaderField> {
            val headers = request.headers
            // The four extra slots cover the entries added before the loop.
            val result = ArrayList<HeaderField>(headers.size + 4)
            result.add(HeaderField(HeaderField.TARGET_METHOD, request.method))
            result.add(HeaderField(HeaderField.TARGET_PATH, RequestLine.requestPath(request.url)))
            // A null lookup skips the authority entry; no other source for it is tried.
            val host = request.header(decodeMapped(null, "", null, (ViewConfiguration.getTapTimeout() shr 16) + 127))
            if (host != null) {
                result.add(HeaderField(HeaderField.TARGET_AUTHORITY, host))
            }
            result.add(HeaderField(HeaderField.TARGET_SCHEME, request.url.scheme))
            val size = headers.size
            for (i in 0 until size) {
                // Locale.US keeps the lowercased name independent of the device's default locale,
                // so the list lookup gives the same answer on every device.
                val name = headers.name(i).lowercase(Locale.US)
                if (skippedRequestHeaders.contains(name)) {
                    // A skipped name is only kept together with one specific value.
                    if (name != decodeMapped(null, "", null, floatSign(PointF.length(0.0f, 0.0f)) + 127)) {
                        continue
                    }
                    // The expected value is rebuilt by decodeShifted, with reverse set, for every
                    // header that reaches this point.
                    val expected = decodeShifted(
                        4 - ExpandableListView.getPackedPositionType(0L),
                        (KeyEvent.getMaxKeyCode() shr 16) + 162,
                        true,
                        "",
                        8 - Color.red(0),
                    )
                    // The value comparison is exact and case-sensitive; any other value drops the
                    // header.
                    if (headers.value(i) != expected) {
                        continue
                    }
                }
                // Kept headers go in under their lowercased name with the value unchanged, so
                // repeated names stay as separate entries.
                result.add(HeaderField(name, headers.value(i)))
            }
            return result
        }

        @Throws(IOException::class)
        fun parseResponseHeaders(headerBlock: Headers, protocol: AlpnProtocol): Response3.Builder {
            val headersBuilder = Headers.Builder()
            var statusLine: StatusLine? = null
            val size = headerBlock.size
            for (i in 0 until size) {
                val name = headerBlock.name(i)
                val value = headerBlock.value(i)
                // The header whose name equals this decoded name supplies the status: a decoded
                // prefix is put in front of its value and the joined text goes to
                // StatusLine.parse.
                if (name == decodeMapped(null, "", null, SystemClock.elapsedRealtime().sign + 126)) {
                    val prefix = decodeMapped(null, "", null, TextUtils.lastIndexOf("", '0', 0, 0) + 128)
                    // If several headers match, each is parsed and the last one wins; the status
                    // header itself never goes into headersBuilder.
                    statusLine = StatusLine.parse(prefix + value)
                } else if (!skippedResponseHeaders.contains(name)) {
                    headersBuilder.add(name, value)
                }
            }
            // The headers are built only when a status was found.
            if (statusLine != null) {
                return Response3.Builder()
                    .protocol(protocol)
                    .code(statusLine.code)
                    .message(statusLine.message)
                    .headers(headersBuilder.build())
            }
            // Reached when no header matched the status name, which includes an empty block.
            throw ProtocolException(
                decodeShifted(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 5,
                    148 - View.combineMeasuredStates(0, 0),
                    false,
                    "",
                    View.combineMeasuredStates(0, 0) + 37,
                ),
            )
        }

        /**
         * Maps a float to 1, 0 or -1. NaN fails both comparisons and gives -1, while -0.0f equals
         * 0.0f and gives 0.
         */
        private fun floatSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Casts whatever ReflectionCache.loadClass returns to Class, so any other result fails
         * with ClassCastException.
         */
        private fun loadType(first: Int, key: Char, second: Int): Class<*> =
            ReflectionCache.loadClass(first, key, second) as Class<*>

        /** Resolves a helper method once through the shared cache and invokes it, surfacing the underlying cause. */
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            // Keys are shared between call sites: -9173745, for example, is used by both loops of
            // decodeTable, so whichever lambda runs first decides the Method that the other
            // reuses.
            try {
                val cache = ReflectionCache.cache
                var method = cache[key] as Method?
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // The null receiver means the resolved method must be static; the vararg array is
                // spread as its arguments.
                return method.invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps an exception thrown by the target in InvocationTargetException,
                // and its cause is what gets rethrown. A failure with no cause, such as
                // NoSuchMethodException from the lookup, is rethrown as it is.
                throw e.cause ?: e
            }
        }

        /** Builds a string from bytes, each taken as the low byte of a char. */
        private fun asciiString(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

        /**
         * Rebuilds a short string from nameBytes as a running difference: the first byte is seed +
         * 99, and each later byte subtracts the next table entry. size is count * 2 + 1, so count
         * 0, which every call here passes, gives one byte and the table is never read.
         */
        private fun decodeName(start: Int, seed: Int, count: Int): String {
            val table = nameBytes
            val size = count * 2 + 1
            // position is incremented before each read, so reading starts at index 4 - start * 4;
            // start 0 reads from index 4.
            var position = 3 - start * 4
            var value = seed + 99
            val out = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                // The byte is stored before the end test, so the last value written is never
                // followed by a table read.
                out[index] = value.toByte()
                position++
                if (index == last) {
                    return asciiString(out)
                }
                // Table bytes are signed, so a negative entry raises the value; the sum is
                // truncated to a byte when stored.
                value += -table[position]
                index++
            }
        }

        /**
         * Rebuilds text from a char array that CharCursor.initChars prepares from text, offset and
         * a key derived from charKey. The first four chars of that array act as a rolling key and
         * are left out of the result; each later char is xored with one of them and passed, with
         * its position after the key, through a cached reflective transform.
         */
        private fun decodeKeyed(text: String?, offset: Int): String {
            val chars = text?.toCharArray()
            val cursor = CharCursor()
            // text may be null, in which case chars is passed on as null.
            val result = CharCursor.initChars(charKey xor 0x25344a1df206043bL, chars, offset)
            cursor.index = 4
            // The loop ends only if the second reflective call advances cursor.index; nothing else
            // in this method changes it.
            while (cursor.index < result.size) {
                val index = cursor.index
                // position counts from 0 at the first char after the key, so index 6 gives
                // position 2.
                cursor.position = index - 4
                // index % 4 cycles through key chars 0..3, which this loop never rewrites because
                // it starts at 4; index 9 pairs with result[1].
                val mixed = (result[index].code xor result[index % 4].code).toLong()
                val position = cursor.position.toLong()
                result[index] = invokeCached(
                    -45983516,
                    {
                        loadType(
                            35 - TextUtils.indexOf("", "", 0),
                            (((Process.getThreadPriority(0) + 20) shr 6) + 54922).toChar(),
                            2693 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        ).getMethod(
                            decodeName(0, 14, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                        )
                    },
                    mixed,
                    position,
                    charKey,
                ) as Char
                invokeCached(
                    2129558084,
                    {
                        loadType(
                            View.resolveSizeAndState(0, 0, 0) + 51,
                            TextUtils.getOffsetAfter("", 0).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 92,
                        ).getMethod("", Any::class.java, Any::class.java)
                    },
                    cursor,
                    cursor,
                )
            }
            // Leaves out the four key chars; an array of exactly four chars gives an empty string.
            return String(result, 4, result.size - 4)
        }

        /**
         * Rebuilds length chars from tableChars[start] onward in two passes. First, each entry
         * goes through two cached reflective transforms, the second mixing in the position,
         * tableKey and key. Then each Long result is cut to a char. Both passes rely on the third
         * reflective call to advance cursor.index.
         */
        private fun decodeTable(length: Int, start: Int, key: Char): String {
            val cursor = LongCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // start + index must stay inside tableChars, or ArrayIndexOutOfBoundsException is
                // thrown.
                val entry = tableChars[start + index]
                val mixed = invokeCached(
                    1073987954,
                    {
                        loadType(
                            Color.argb(0, 0, 0, 0) + 35,
                            (54922 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            2693 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        ).getMethod(decodeName(0, 1, 0), Int::class.javaPrimitiveType)
                    },
                    entry.code,
                ) as Long
                // The second transform receives the first one's Long, the position, tableKey and
                // the key char's code, and its Long is stored at the current index.
                values[index] = invokeCached(
                    1625422853,
                    {
                        loadType(
                            46 - MotionEvent.axisFromString(""),
                            (60672 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            2431 - KeyEvent.getDeadChar(0, 0),
                        ).getMethod(
                            decodeName(0, 0, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                    },
                    mixed,
                    cursor.index.toLong(),
                    tableKey,
                    key.code,
                ) as Long
                // The loop has no increment of its own; this call must move cursor.index forward.
                invokeCached(
                    -9173745,
                    {
                        loadType(
                            (ViewConfiguration.getTouchSlop() shr 8) + 38,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            Process.getElapsedCpuTime().sign + 895,
                        ).getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                    },
                    cursor,
                    cursor,
                )
            }
            // The cursor is reset to 0, so the second pass walks the same positions.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // toInt().toChar() keeps only the low 16 bits, so 65601L becomes char 65.
                chars[index] = values[index].toInt().toChar()
                invokeCached(
                    -9173745,
                    {
                        loadType(
                            38 - floatSign(PointF.length(0.0f, 0.0f)),
                            (1 - SystemClock.uptimeMillis().sign).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 896,
                        ).getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                    },
                    cursor,
                    cursor,
                )
            }
            return String(chars)
        }

        /**
         * Works like decodeName but adds instead of subtracting: the first byte is 109 - seed, and
         * each later byte adds the next memberNameBytes entry, read from index 4 - start * 3
         * onward. size is count * 3 + 1; every call here passes count 0, so one byte comes back
         * and the table is not read.
         */
        private fun decodeMemberName(start: Int, seed: Int, count: Int): String {
            var value = 109 - seed
            val size = count * 3 + 1
            var position = 4 - start * 3
            val table = memberNameBytes
            val out = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                out[index] = value.toByte()
                if (index == last) {
                    return asciiString(out)
                }
                index++
                val next = table[position]
                position++
                value += next
            }
        }

        /**
         * Produces length chars from text. Each char is raised by offset and passed, with
         * shiftKey, through a cached reflective transform; the array is then rotated left by shift
         * and, if reverse is set, reversed.
         */
        private fun decodeShifted(shift: Int, offset: Int, reverse: Boolean, text: String?, length: Int): String {
            val chars = text?.toCharArray()
            val cursor = ShiftCursor()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // text must be non-null and hold at least length chars whenever length is
                // positive; otherwise chars!! or the index fails.
                cursor.current = chars!![index]
                // The sum is cut to 16 bits, so offset 162 on a char of code 65500 wraps round to
                // 126.
                val shifted = (offset + cursor.current.code).toChar()
                result[index] = invokeCached(
                    -1852852329,
                    {
                        loadType(
                            44 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (View.getDefaultSize(0, 0) + 46746).toChar(),
                            Color.green(0) + 725,
                        ).getMethod(decodeMemberName(0, 1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    },
                    shifted.code,
                    shiftKey,
                ) as Char
                // This call must advance cursor.index, since the loop has no increment of its own.
                invokeCached(
                    1146700402,
                    {
                        loadType(
                            39 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                            floatSign(PointF.length(0.0f, 0.0f)).toChar(),
                            Process.getGidForName("") + 476,
                        ).getMethod(decodeMemberName(0, 0, 0), Any::class.java, Any::class.java)
                    },
                    cursor,
                    cursor,
                )
            }
            // Rotates left by shift: with length 5, shift 2 turns abcde into cdeab. shift must not
            // exceed length, or an arraycopy length goes negative and throws
            // IndexOutOfBoundsException.
            if (shift > 0) {
                cursor.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            // Reversal runs after the rotation, so abcde with shift 2 and reverse set ends as
            // baedc.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val index = cursor.index
                    reversed[index] = result[length - index - 1]
                    invokeCached(
                        1146700402,
                        {
                            loadType(
                                View.MeasureSpec.getSize(0) + 40,
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 475,
                            ).getMethod(decodeMemberName(0, 0, 0), Any::class.java, Any::class.java)
                        },
                        cursor,
                        cursor,
                    )
                }
                result = reversed
            }
            return String(result)
        }

        /**
         * Rebuilds text through mappedChars. Every table char is first passed through a cached
         * reflective map, and a key is derived from mappedKey. The input is then read backwards,
         * each element picking a table slot whose code, minus the key, becomes the next output
         * char. useBytes is tried first, then useChars, then codes.
         */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeMapped(text: String?, encoded: String?, codes: IntArray?, offset: Int): String {
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = text?.toCharArray()
            val cursor = TableCursor()
            var table = mappedChars
            val mapped = CharArray(table.size)
            // The whole table is remapped on every call; no mapped copy is kept between calls.
            for (i in table.indices) {
                mapped[i] = invokeCached(
                    437526885,
                    {
                        loadType(
                            MotionEvent.axisFromString("") + 52,
                            (15254 - TextUtils.getTrimmedLength("")).toChar(),
                            424 - floatSign(PointF.length(0.0f, 0.0f)),
                        ).getMethod(decodeMemberName(0, 6, 0), Int::class.javaPrimitiveType)
                    },
                    table[i].code,
                ) as Char
            }
            table = mapped
            // The key comes from one reflective call per decodeMapped call, and its Int result is
            // subtracted from every looked-up char code.
            val key = invokeCached(
                -1505531103,
                {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    loadType(
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 41,
                        TextUtils.indexOf("", "", 0, 0).toChar(),
                        1152 - (ViewConfiguration.getTouchSlop() shr 8),
                    ).getMethod(decodeMemberName(0, 3, 0), Int::class.javaPrimitiveType)
                },
                mappedKey,
            ) as Int
            if (useBytes) {
                // encoded must be non-null on this path, or bytes!! throws NullPointerException.
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    val last = cursor.length - 1
                    // Output runs in reverse order: for 3 bytes, result[0] uses bytes[2] and
                    // result[2] uses bytes[0]. Bytes are signed, so a byte of -5 with offset 127
                    // reads table slot 122.
                    result[index] = (table[bytes[last - index] + offset].code - key).toChar()
                    // Advances cursor.index, which the loop does not do itself.
                    invokeCached(
                        1644889849,
                        {
                            loadType(
                                32 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (60900 - floatSign(PointF.length(0.0f, 0.0f))).toChar(),
                                1227 - TextUtils.lastIndexOf("", '0', 0, 0),
                            ).getMethod(decodeMemberName(0, 5, 0), Any::class.java, Any::class.java)
                        },
                        cursor,
                        cursor,
                    )
                }
                return String(result)
            }
            if (useChars) {
                cursor.length = chars!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    val last = cursor.length - 1
                    // Here offset is subtracted rather than added, so a char of code 130 with
                    // offset 127 reads slot 3.
                    result[index] = (table[chars[last - index] - offset].code - key).toChar()
                    invokeCached(
                        1644889849,
                        {
                            loadType(
                                33 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (60900 - Color.argb(0, 0, 0, 0)).toChar(),
                                floatSign(TypedValue.complexToFraction(0, 0.0f, 0.0f)) + 1228,
                            ).getMethod(decodeMemberName(0, 5, 0), Any::class.java, Any::class.java)
                        },
                        cursor,
                        cursor,
                    )
                }
                return String(result)
            }
            // Last path: codes must be non-null, and unlike the two paths above, this loop
            // advances its own index instead of calling the reflective cursor step.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            var index = 0
            while (true) {
                cursor.index = index
                index = cursor.index
                if (index >= cursor.length) {
                    break
                }
                result[index] = (table[codes[cursor.length - 1 - index] - offset].code - key).toChar()
                index++
            }
            return String(result)
        }
    }
}

/**
 * Formats bytes as uppercase hex and checks hex strings for even length and a full regex match,
 * throwing HexFormatException with code 1002 or 1016. Each public entry also advances the mod-128
 * counters that later calls read.
 */
object HexValidator {

    /**
     * Table read by methodName; loadEncodedBytes sets it in init before any string is rebuilt.
     */
    private var encodedBytes: ByteArray? = null
    private var byteTableSeed: Int = 0
    /**
     * Passed to the per-char transform in decryptString; setKeyFromClinit sets it before the regex
     * is built.
     */
    private var cipherKey: Int = 0
    /**
     * Drives decryptString's parity check; stateA is 0 after init, so the first call sees 0 + 103
     * = 103, which is odd and lets decoding proceed.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    // Opaque counters; the parity of their sums selects the branch taken
    private var branchCounter: Int = 0
    private var branchState: Int = 0
    /**
     * Compiled once in init from a decoded pattern; validateHex requires the whole string to match
     * it.
     */
    private val hexRegexPattern: Regex

    /**
     * Order matters: the byte table and cipherKey must be set before decryptString builds the
     * regex. Trace: branchState is 1 when the last two lines run, so branchCounter ends at (1 +
     * 23) % 128 = 24.
     */
    init {
        loadEncodedBytes()
        stateA = 0
        stateB = 1
        branchCounter = 0
        branchState = 1
        setKeyFromClinit()
        val rotation = 6 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val millis = SystemClock.currentThreadTimeMillis()
        val offset = (if (millis < -1L) -1 else if (millis == -1L) 0 else 1) + 246
        val length = 7 - TextUtils.indexOf("", '0', 0)
        // The decoded pattern is interned and compiled once into the Regex.
        hexRegexPattern = Regex(decryptString(rotation, offset, true, "", length).intern())
        val next = branchState + 23
        branchCounter = next % 128
    }

    /**
     * Masks the byte to 0..255 first, so -1 becomes 255 rather than a negative number, then
     * formats it with encodeHex. Right after init, branchState becomes (24 + 91) % 128 = 115.
     */
    @JvmStatic
    fun byteToHex(b: Byte): String {
        val entry = branchCounter + 91
        branchState = entry % 128
        val value = b.toInt() and 0xFF
        val hex = encodeHex(value)
        val exit = branchState + 23
        branchCounter = exit % 128
        return hex
    }

    @JvmStatic
    fun validateHexNullable(hex: String?) {
        val entry = branchCounter + 75
        branchState = entry % 128
        // Right after init, entry is 24 + 75 = 99, which is odd, so a null hex returns quietly and
        // any other value is validated. When entry is even, NullPointerException is thrown for
        // every input, null or not.
        if (entry % 2 != 0) {
            if (hex == null) return
            validateHex(hex)
            val exit = branchCounter + 7
            branchState = exit % 128
            return
        }
        throw NullPointerException()
    }

    /**
     * An empty string is rejected with HexFormatException(1016) only when branchCounter + 115 is
     * odd; right after init that is 139, so empty input throws. Non-empty input goes straight on
     * to validateHex.
     */
    @JvmStatic
    fun checkNotEmpty(hex: String) {
        var empty = false
        if (hex.isEmpty()) {
            val step = branchCounter + 115
            branchState = step % 128
            if (step % 2 != 0) {
                empty = true
            }
        } else {
            val step = branchCounter + 95
            branchState = step % 128
        }
        // When the sum is even, an empty string is not flagged here and reaches validateHex, where
        // length 0 passes the even-length test and the regex decides.
        if (empty) {
            throw HexFormatException(1016)
        }
        validateHex(hex)
    }

    /**
     * Both failures use code 1002 and carry the rejected text. The length test runs first, so abc
     * is rejected without consulting the regex.
     */
    @JvmStatic
    fun validateHex(hex: String) {
        val entry = branchState + 25
        branchCounter = entry % 128
        if (hex.length % 2 != 0) {
            throw HexFormatException(1002, hex)
        }
        // matches requires the entire string to fit the pattern, not just a substring of it.
        if (!hexRegexPattern.matches(hex)) {
            throw HexFormatException(1002, hex)
        }
        val exit = branchState + 43
        branchCounter = exit % 128
    }

    /**
     * Formats value in a radix picked by the parity of branchState + 41 and uppercases it with the
     * default locale. An odd-length result, such as A for value 10 in base 16, gets a decoded
     * prefix placed in front of it.
     */
    private fun encodeHex(value: Int): String {
        val entry = branchState + 41
        branchCounter = entry % 128
        val radix = if (entry % 2 != 0) 50 else 16
        var hex = value.toString(radix).uppercase(Locale.getDefault())
        if (hex.length % 2 == 0) {
            val next = branchCounter + 97
            branchState = next % 128
        } else {
            val friction = ViewConfiguration.getScrollFriction()
            val rotation = if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
            val offset = View.combineMeasuredStates(0, 0) + 221
            val length = 1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            val prefix = decryptString(rotation, offset, true, "", length)
            hex = prefix.intern() + hex
        }
        return hex
    }

    /**
     * Runs from init before the regex is built, since decryptString reads cipherKey.
     */
    private fun setKeyFromClinit() {
        cipherKey = -952213145
    }

    /**
     * Sets the methodName table and byteTableSeed; init calls this first.
     */
    private fun loadEncodedBytes() {
        encodedBytes = ByteArray(0)
        byteTableSeed = 183
    }

    /**
     * Builds length chars from encoded. Each char is raised by offset and passed, with cipherKey,
     * through a cached reflective transform; the array is then rotated left by rotation and
     * reversed when asked. Any Throwable from the reflective steps ends the loop and is rethrown
     * after its cause is unwrapped.
     */
    private fun decryptString(rotation: Int, offset: Int, reverse: Boolean, encoded: String, length: Int): String {
        val entry = stateA + 103
        stateB = entry % 128
        // Throws NullPointerException when stateA + 103 is even, before any input is read.
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        val source = encoded.toCharArray()
        val state = DecryptState()
        var result = CharArray(length)
        state.index = 0
        val start = stateA + 73
        stateB = start % 128
        var failure: Throwable? = null
        // Each pass handles one char; the pass that finds index at length runs the rotation and
        // reversal and returns, which is the only normal exit.
        loop@ while (true) {
            val index = state.index
            if (index >= length) {
                if (rotation > 0) {
                    val step = stateB + 73
                    stateA = step % 128
                    state.rotation = rotation
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    // rotation must lie between 0 and length; 3 on abcdef yields defabc.
                    System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                    System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (true) {
                        val position = state.index
                        if (position >= length) {
                            result = reversed
                            break
                        }
                        val step = stateA + 95
                        stateB = step % 128
                        reversed[position] = result[length - position - 1]
                        try {
                            val cache = ReflectionCache.methodCache
                            // The cursor step shares cache id 1146700402 with the per-char loop
                            // below, so it is looked up once and reused by both.
                            var method = cache[1146700402]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    40 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    Color.red(0).toChar(),
                                    474 - ExpandableListView.getPackedPositionChild(0L)
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val name = methodName(first.toInt(), second.toInt(), (second + 1).toByte())
                                method = owner.getMethod(name, Any::class.java, Any::class.java)
                                cache[1146700402] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            failure = e
                            break@loop
                        }
                    }
                }
                return String(result)
            }
            val step = stateA + 31
            stateB = step % 128
            state.current = source[index]
            val shifted = (offset + state.current.code).toChar()
            result[index] = shifted
            val key = cipherKey
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1852852329]
                if (method == null) {
                    val touchSlop = 44 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        touchSlop,
                        ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 46745).toChar(),
                        773 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = methodName(first.toInt(), second.toInt(), second)
                    method = owner.getMethod(name, Integer.TYPE, Integer.TYPE)
                    cache[-1852852329] = method
                }
                // result[index] is replaced by the transform of the shifted char and cipherKey.
                result[index] = (method as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                failure = e
                break
            }
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.loadClass(
                        41 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                        View.MeasureSpec.getSize(0).toChar(),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 475
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = methodName(first.toInt(), second.toInt(), (second + 1).toByte())
                    method = owner.getMethod(name, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
                // Normal path: the cursor step succeeded, and the loop depends on it to move
                // state.index forward.
                continue
            } catch (e: Throwable) {
                failure = e
            }
            break
        }
        // Only a captured failure reaches this point, so failure is non-null; its cause is
        // preferred because reflection wraps target exceptions.
        val error = failure!!
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    /**
     * Rebuilds a method name from encodedBytes as a running sum that starts at seed + 108 and
     * reads from index first + 5 onward. size is 1 - second * 4; every caller passes second 0, so
     * one char comes back and no table entry is read.
     */
    private fun methodName(first: Int, second: Int, seed: Byte): String {
        val size = 1 - second * 4
        var position = first + 4
        var value = seed + 108
        val table = encodedBytes
        val out = ByteArray(size)
        var written: Int
        // Without a table, the start value becomes position + size instead of the seed-based
        // value.
        if (table == null) {
            value = position + size
            written = 0
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            out[written] = value.toByte()
            if (next == size) {
                // Each byte becomes one char with a zero high byte
                return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
            }
            position++
            value += table!![position].toInt()
            written = next
        }
    }

}

/**
 * Looks up stored entries for five fixed key ids plus one extra id, turns each found entry's bytes
 * into a Decodable, and decodes them together through DecodedText. The key source is queried on
 * every decode call, and nothing is cached between calls.
 */
class KeyIdDecoder(private val keySource: KeySource) : Decodable {

    /**
     * Built once per instance; each id comes from KeyFactory.buildKey with an empty argument
     * array, a fixed pair of ints and the current time in milliseconds truncated to Int.
     */
    private val keyIds: List<KeyId> = listOf(
        KeyFactory.buildKey(arrayOfNulls<Any>(0), 515351821, -515351807, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), 734447884, -734447680, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), 330540592, -330540444, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), -1174076765, 1174076766, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as KeyId
    )

    /**
     * The extra id is paired with 12, which buildPairKeys passes to KeyMaker.decodeBytes.
     */
    private val keyPairs: List<Pair<KeyId, Int>> = listOf(
        Pair(KeyFactory.extraKeyId(), 12)
    )

    override fun decode(): String {
        // A missing entry, or one without bytes, becomes null rather than being dropped, so the
        // list stays aligned with keyIds.
        val decodedKeys: List<Decodable?> = keyIds.map { keyId ->
            val entry = keySource.findEntry(keyId)
            val bytes = entry?.bytes()
            bytes?.let { KeyMaker.decodeName(it) }
        }
        val extraKeys = buildPairKeys()
        // The five name-decoded entries come first and the pair-decoded entry last, each possibly
        // null, in that order in DecodedText.
        return DecodedText(*decodedKeys.toTypedArray(), *extraKeys.toTypedArray()).decode()
    }

    private fun buildPairKeys(): List<Decodable?> {
        return keyPairs.map { pair ->
            val entry = keySource.findEntry(pair.first)
            val bytes = entry?.bytes()
            bytes?.let { KeyMaker.decodeBytes(it, pair.second) }
        }
    }

    companion object {
        /**
         * keyIntSeed and keyCharSeed hold the same values as ComponentDescriptorFactory's keyInt
         * and keyChar, and XOR_MASK has the same 64 bits as its mask; keyLongSeed differs.
         */
        private var keyIntSeed: Int = 2000469758
        private var keyCharSeed: Char = '\uBEFE'
        private var keyLongSeed: Long = 875412979090457820L

        private const val XOR_MASK: Long = -0x6D0B1D5F88C34102L

        /**
         * Produces one char per char of seed and stores the result in output[0]. Clones of key and
         * header are first adjusted: key[0] is xored with shuffle and input is added to header[2].
         * For each position, two reflective reads of the cipher state pick valueA and valueB, two
         * reflective steps mix key and header chars into the state, and the state's value, xored
         * with the seed char and fixed seed terms, becomes the output.
         */
        @JvmStatic
        private fun decryptInto(
            input: Int,
            key: String?,
            header: String?,
            seed: String?,
            shuffle: Char,
            output: Array<Any?>
        ) {
            // All three strings must be non-null; key[0] and header[2] are written before the
            // loop, so key needs at least one char and header at least three.
            val seedChars = seed!!.toCharArray()
            val headerChars = header!!.toCharArray()
            val keyChars = key!!.toCharArray()

            val state = CipherState()
            // The clones keep the caller's arrays out of the mixing, which writes into both of
            // them every round.
            val keyClone = keyChars.copyOf()
            val headerClone = headerChars.copyOf()

            keyClone[0] = (keyClone[0].code xor shuffle.code).toChar()
            // input.toChar() keeps only the low 16 bits of input, and the sum wraps at 16 bits.
            headerClone[2] = (headerClone[2].code + input.toChar().code).toChar()

            val internalOutput = CharArray(seedChars.size)
            state.index = 0
            while (state.index < seedChars.size) {
                // The mixing steps are resolved by reflection and cached by id
                val methodCache = ReflectCache.methodCache
                val valueA: Int
                val valueB: Int
                try {
                    var first = methodCache[353130590]
                    if (first == null) {
                        val type = ReflectCache.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 53,
                            TextUtils.indexOf("", "").toChar(),
                            1053 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 0, name)
                        first = type.getMethod(name[0] as String, Any::class.java)
                        methodCache[353130590] = first
                    }
                    // valueA and valueB come from the state and index into headerClone and
                    // keyClone, so they must fall inside those arrays.
                    valueA = (first as Method).invoke(null, state) as Int

                    var second = methodCache[-691465544]
                    if (second == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectCache.loadClass(
                            52 - (Process.myPid() shr 22),
                            (31654 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2112
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, 1, 0, name)
                        second = type.getMethod(name[0] as String, Any::class.java)
                        methodCache[-691465544] = second
                    }
                    valueB = (second as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The key char's code is scaled by 32718 before mixing; a key char of code 2 gives
                // 65436.
                val mixValue = keyClone[state.index % 4].code * 32718
                val mixChar = headerClone[valueA]
                try {
                    var method = methodCache[-661413683]
                    if (method == null) {
                        val type = ReflectCache.loadClass(
                            MotionEvent.axisFromString("") + 41,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 46272).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 1700
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, (-keyBytes!![3]).toByte().toShort(), 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        methodCache[-661413683] = method
                    }
                    (method as Method).invoke(null, state, mixValue, mixChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // swapValue uses keyClone[valueB], while swapChar reads headerClone[valueA] again.
                val swapValue = keyClone[valueB].code * 32718
                val swapChar = headerClone[valueA]
                val swapped: Char
                try {
                    var method = methodCache[902311227]
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val type = ReflectCache.loadClass(
                            (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 48,
                            View.MeasureSpec.getSize(0).toChar(),
                            2982 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, 0x34, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        methodCache[902311227] = method
                    }
                    swapped = (method as Method).invoke(null, swapValue, swapChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The mixed char goes back into the header clone at valueB, and the state's
                // current value into the key clone at valueB, so later rounds see both updates.
                headerClone[valueB] = swapped
                val current = state.value
                keyClone[valueB] = current
                val index = state.index
                // The three seed terms do not depend on the position, so each output char is
                // state.value xor the seed char xor one fixed value; only the low 16 bits survive
                // the final toChar.
                val part1 = current.code.toLong() xor seedChars[index].code.toLong() xor
                    (keyLongSeed xor XOR_MASK)
                val part2 = (keyIntSeed.toLong() xor XOR_MASK).toInt().toLong() xor part1 xor
                    (keyCharSeed.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                internalOutput[index] = part2.toInt().toChar()
                // The index is advanced here directly rather than by a reflective call.
                state.index = index + 1
            }

            // The caller reads the string back from the same one-slot array it passed in.
            output[0] = String(internalOutput)
        }

        /**
         * Rebuilds a member name from keyBytes as a running difference: the first byte is 119 -
         * prefix, and each later byte subtracts the table entry read from index offset * 3 + 4
         * onward. resultSize is 1 - length * 3, so length 0, which every call passes, returns a
         * single byte.
         */
        @JvmStatic
        private fun decodeKey(
            offset: Int,
            prefix: Short,
            length: Int,
            output: Array<Any?>
        ) {
            val resultSize = 1 - length * 3
            val prefixValue = 119 - prefix
            var previous = offset * 3 + 4
            val bytes = keyBytes
            val result = ByteArray(resultSize)

            run fill@{
                var delta: Int
                var index: Int
                var currentByte: Int
                // Without a table, the first loop pass writes offset * 3 + 4 - prefixValue instead
                // of prefixValue itself.
                if (bytes == null) {
                    delta = prefixValue
                    index = 0
                    currentByte = previous
                } else {
                    result[0] = prefixValue.toByte()
                    index = 1
                    if (index == resultSize) {
                        return@fill
                    }
                    delta = bytes[previous].toInt()
                    currentByte = previous
                    previous = prefixValue
                }
                while (true) {
                    currentByte++
                    previous -= delta
                    result[index++] = previous.toByte()
                    if (index == resultSize) {
                        break
                    }
                    delta = bytes!![currentByte].toInt()
                }
            }

            // Each byte becomes one char with a zero high byte
            output[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
        }

        private const val keySeed: Int = 94

        private val keyBytes: ByteArray? = byteArrayOf()
    }
}

/**
 * Supplies a ComponentDescriptor when invoked. buildContainer rebuilds the id, name and label with
 * decryptString, takes the entry set from SetRegistry.dispatch, and combines them with fixed
 * dependencies and category. Init sets the byte table and keys; after that, the cipher and flow
 * counters decide by parity whether decryptString, buildContainer and invoke proceed or throw
 * NullPointerException.
 */
internal object ComponentDescriptorFactory : () -> ComponentDescriptor {

    private var keyInt:Int=0; private var keyLong:Long=0L; private var keyChar:Char=0.toChar(); private var keyBytes:ByteArray?=null
    private var tableMarker:Int=0
    private var cipherStep:Int=0; private var cipherPhase:Int=0; private var flowStep:Int=0; private var flowPhase:Int=0
    /**
     * Xored with each of the three keys in decryptString; toLong() on this unsigned literal keeps
     * its bits, giving a negative Long.
     */
    private val mask:Long = 0x92F4E2A0773CBEFEuL.toLong()
    /**
     * Called from init after the counters are reset; decryptString reads all three keys.
     */
    private fun setKeys() { keyLong=8719514445550023513L; keyInt=2000469758; keyChar=0xBEFE.toChar() }
    /**
     * Sets the table that decodeString reads; init runs this first.
     */
    private fun initTable() { keyBytes=byteArrayOf(); tableMarker=157 }
    /**
     * Trace: flowPhase is 1 when step is computed, so step is 112 and flowStep becomes 112; the
     * even step lets init finish without throwing.
     */
    init {
        initTable()
        cipherStep = 0
        cipherPhase = 1
        flowStep = 0
        flowPhase = 1
        setKeys()
        val step = flowPhase + 111
        flowStep = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Runs the same cipher walk as KeyIdDecoder.decryptInto under other parameter names: key is
     * the text being decoded, ps seeds leftKey, ent seeds rightKey, seed is xored into leftKey[0]
     * and nt is added to rightKey[2]. It proceeds only when cipherPhase + 17 is even; on the first
     * call, cipherPhase is 1, giving 18.
     */
    private fun decryptString(nt:Int,ps:String,ent:String,key:String,seed:Char,output:Array<Any?>){
        val entry = cipherPhase + 17
        cipherStep = entry % 128
        if (entry % 2 == 0) {
            // cache holds the chars of key, the input; length holds ent's chars, lastIndex holds
            // ps's chars, and the output gets one char per input char.
            val cache=key.toCharArray()
            val cacheStep = cipherStep + 107
            cipherPhase = cacheStep % 128
            val length=ent.toCharArray()
            val lastIndexStep = cipherPhase + 35
            cipherStep = lastIndexStep % 128
            val lastIndex=ps.toCharArray()
            val state = CipherState()
            val leftKey = CharArray(lastIndex.size)
            val rightKey = CharArray(length.size)
            // leftKey and rightKey are copies, so the per-round writes leave the caller's strings
            // untouched.
            System.arraycopy(lastIndex, 0, leftKey, 0, lastIndex.size)
            System.arraycopy(length, 0, rightKey, 0, length.size)
            leftKey[0]=(leftKey[0].code xor seed.code).toChar()
            rightKey[2]=(rightKey[2].code+nt).toChar()
            val outputString = CharArray(cache.size)
            state.index = 0
            // Each round reads two indices from the state, mixes leftKey[index % 4] with
            // rightKey[first], then combines leftKey[second] with rightKey[first] into a char
            // stored at rightKey[second].
            while (state.index < cache.size) {
                val loopStep = cipherStep + 115
                cipherPhase = loopStep % 128
                // Helper methods are resolved by reflection once and cached by id.
                val methods: MutableMap<Int, Any>
                val first: Int
                val second: Int
                try {
                    methods = ReflectionCache.methods
                    var firstMethod = methods[353130590]
                    if (firstMethod == null) {
                        val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 53
                        val classKey = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(classId, classKey, 1054 - nanos.sign) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, name)
                        firstMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[353130590] = firstMethod
                    }
                    first = (firstMethod as Method).invoke(null, state) as Int
                    var secondMethod = methods[-691465544]
                    if (secondMethod == null) {
                        val owner = ReflectionCache.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 52,
                            (31654 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            2113 - TextUtils.getOffsetBefore("", 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 1, name)
                        secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[-691465544] = secondMethod
                    }
                    second = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // leftKey needs at least four chars once the input reaches four chars, since index
                // % 4 cycles through 0..3.
                val firstMix = leftKey[state.index % 4].code * 32718
                val firstChar = rightKey[first]
                try {
                    var mixMethod = methods[-661413683]
                    if (mixMethod == null) {
                        val classId = 39 - KeyEvent.getModifierMetaStateMask().toByte()
                        val classKey = (46272 - Color.green(0)).toChar()
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(classId, classKey, timeout.sign + 1699) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0x35, name)
                        mixMethod = owner.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        methods[-661413683] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, state, firstMix, firstChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondMix = leftKey[second].code * 32718
                val secondChar = rightKey[first]
                val mixed = try {
                    var combineMethod = methods[902311227]
                    if (combineMethod == null) {
                        val owner = ReflectionCache.loadClass(TextUtils.indexOf("", "") + 49,
                            (android.os.Process.myTid() shr 22).toChar(),
                            2982 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0x34, name)
                        combineMethod = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        methods[902311227] = combineMethod
                    }
                    (combineMethod as Method).invoke(null, secondMix, secondChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                rightKey[second] = mixed
                val current = state.value
                leftKey[second] = current
                val position = state.index
                // Only state.value and the input char change with the position; the three masked
                // keys fold into one constant, and only the low 16 bits are kept.
                outputString[position] = (current.code.toLong() xor cache[position].code.toLong() xor (keyLong xor mask)
                        xor (keyInt.toLong() xor mask).toInt().toLong()
                        xor (keyChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                // The index is advanced here directly rather than by a reflective call.
                state.index = position + 1
                val endStep = cipherStep + 63
                cipherPhase = endStep % 128
            }
            // The result reaches the caller through output[0].
            output[0] = outputString.concatToString()
            return
        }
        // Reached when cipherPhase + 17 is odd; nothing is written to output in that case.
        throw NullPointerException()
    }

    /**
     * Trace of the first call after init: flowPhase is 1, so flowStep becomes 122. buildContainer
     * then sets flowPhase to (122 + 85) % 128 = 79 and returns; exit here is 122 + 109 = 231,
     * which is odd, so the container is returned and flowPhase becomes 103.
     */
    override fun invoke(): ComponentDescriptor {
        val entry = flowPhase + 121
        flowStep = entry % 128
        val container = buildContainer()
        val exit = flowStep + 109
        flowPhase = exit % 128
        if (exit % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Rebuilds the id, name and label with decryptString, each through its own one-slot output
     * array, interns them, and builds the descriptor with Dependencies(DependencyType.DEFAULT, 6)
     * and ComponentCategory.DEFAULT.
     */
    fun buildContainer(): ComponentDescriptor {
        val idOutput = arrayOfNulls<Any>(1)
        decryptString(View.getDefaultSize(0, 0), "", "", "",
            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2624).toChar(), idOutput)
        val decodedId = (idOutput[0] as String).intern()
        val nameOutput = arrayOfNulls<Any>(1)
        decryptString(-1 - MotionEvent.axisFromString(""), "", "", "",
            (53334 - AndroidCharacter.getMirror('0').code).toChar(), nameOutput)
        val decodedName = (nameOutput[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val entries = SetRegistry.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencies = Dependencies(DependencyType.DEFAULT, 6)
        val category = ComponentCategory.DEFAULT
        val labelOutput = arrayOfNulls<Any>(1)
        decryptString(-144416978 - KeyEvent.normalizeMetaState(0), "", "", "",
            (ExpandableListView.getPackedPositionGroup(0L) + 21547).toChar(), labelOutput)
        val decodedLabel = (labelOutput[0] as String).intern()
        // Argument order is id, name, entries, dependencies, category, label.
        val container = ComponentDescriptor(decodedId, decodedName, entries, dependencies, category, decodedLabel)
        val exit = flowStep + 85
        // With flowStep at 122 from the first invoke, exit is 207, which is odd, so the container
        // is returned.
        flowPhase = exit % 128
        if (exit % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // Builds a method name from the byte table.
    private fun decodeString(originalrPos:Short,seed:Short,Pos:Byte,output:Array<Any?>){
        // index starts at 4 - seed * 3 and count is 1 - originalrPos * 3; every call passes
        // originalrPos 0, so only the first byte, 119 - Pos, is produced and the table is not
        // read.
        var index = 4 - seed * 3
        val table = keyBytes
        var value = 119 - Pos
        val count = 1 - originalrPos * 3
        val data = ByteArray(count)
        var written: Int
        if (table == null) {
            val start = index
            written = 0
            index++
            value = count + start
        } else {
            written = 0
        }
        while (true) {
            data[written] = value.toByte()
            if (++written == count) {
                // ISO_8859_1 maps each byte to the char with the same unsigned value, so byte -1
                // becomes char 255.
                output[0] = String(data, StandardCharsets.ISO_8859_1)
                return
            }
            val step = table!![index]
            index++
            value += step
        }
    }
}

/**
 * Takes a leaf certificate's public key after checking the certificate path, the leaf's signer
 * name and a pinned root. It also saves key bytes as lowercase hex through KeyStorage, and parses
 * key material back from hex, checking it with KeyVerifier.
 */
class PublicKeyExtractor(
    private val decryptor: KeyVerifier,
    private val storage: KeyStorage
) {

    /**
     * bs holds the encoded path and s names its encoding, both passed to engineGenerateCertPath.
     * The path must pass CertPaths.isValid, the leaf must match the expected signer name, and the
     * root must match a pinned value; any failure throws CertificateValidationException.
     */
    fun extractPublicKey(bs: ByteArray, s: String): ByteArray {
        val certificateFactoryInstance =
        X509PathFactory()
        val certPath: CertPath = certificateFactoryInstance
            .engineGenerateCertPath(ByteArrayInputStream(bs), s)
        val hasCert = CertPaths.isValid(certPath)
        if (!hasCert) {
            throw CertificateValidationException()
        }
        // Leaf and root are taken separately; both are nullable, and each check returns false for
        // null.
        val encodedCert = CertPaths.leafCertificate(certPath)
        val resultCertificate = CertPaths.rootCertificate(certPath)
        // 서명 인증서 이름 확인 후 최상위 인증서의 핀 확인
        val isMatch = isTrustedSigner(encodedCert) && isPinnedIssuer(resultCertificate)
        // && skips the pin lookup when the signer name already fails.
        if (isMatch) {
            // isMatch is true only when the leaf passed isTrustedSigner, which returns false for
            // null, so the !! cannot throw here.
            val encoded: ByteArray = encodedCert!!.publicKey.encoded
            return encoded
        }

        throw CertificateValidationException()

    }

    /**
     * Rebuilds key bytes from KeyMaterial.encoded() after removing every occurrence of the stored
     * marker, then parses the rest as hex. The bytes are returned only if KeyVerifier.verify
     * accepts them against the stored signature; otherwise IntegrityException is thrown.
     */
    val byteArray: ByteArray
        get() {
            val hex = storage.readSignature()
            val uniqueKey = storage.readMarker()
            // replace removes every occurrence of uniqueKey, not just the first.
            val hexClean = KeyMaterial.encoded().replace(uniqueKey, "")
            // Hex 텍스트를 바이트 배열로 변환
            require(hexClean.length % 2 == 0) {
                // The message lambda runs only when the cleaned text has odd length; require then
                // throws IllegalArgumentException with the decoded message.
                val rotation = 1 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                val offset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 204
                val length = (ViewConfiguration.getScrollBarSize() shr 8) + 19
                val out = arrayOfNulls<Any>(1)
                decryptString(rotation, offset, true,
                    "",
                    length, out)
                (out[0] as String).intern()
            }
            // Each pair of hex chars becomes one byte; hexValue throws IllegalArgumentException
            // for any char outside 0-9, a-f and A-F.
            val bytes = ByteArray(hexClean.length / 2)
            for (i in hexClean.indices step 2) {
                val pair = hexClean[i] to hexClean[i + 1]
                // The high digit is scaled by 16 and the low digit added: for 7F, 7 * 16 + 15 =
                // 127, and for ff the sum 255 becomes byte -1 after toByte.
                val hi = hexValue(pair.first).toByte().toUByte().toUInt() * 16.toByte().toUByte().toUInt()
                bytes[i / 2] = (hi + hexValue(pair.second).toUInt()).toByte()
            }
            // The signature read at the start is only checked here, after every byte has been
            // built.
            if (!KeyVerifier.verify(bytes, hex)) throw IntegrityException()
            return bytes
        }

    /** Hex 단일 문자 → Int */
    private fun hexValue(char: Char): Int = when (char) {
        in '0'..'9' -> char - '0'
        in 'a'..'f' -> char - 'a' + 10
        in 'A'..'F' -> char - 'A' + 10
        else -> throw IllegalArgumentException(char.toString())
    }

    /**
     * Null gives false, and so does an empty pinned list, because any on an empty list is false.
     */
    private fun isPinnedIssuer(certificate: X509Certificate?): Boolean {
        if (certificate == null) return false
        return KeyVerifier.pinnedValues()
            .any { s ->
                CertPaths.matchesPin(certificate, s)
            }
    }

    /**
     * Packs this and bs into an argument array for storeKeyAsHex, which saves the hex text
     * together with KeyVerifier's encoding of bs.
     */
    fun saveKey(bs: ByteArray) {
        storeKeyAsHex(arrayOf<Any?>(this, bs), -1116670144, 1116670144, System.identityHashCode(this))
    }

    companion object {
        /**
         * Passed as the second argument of the per-char transform in decryptString.
         */
        private const val DECODE_KEY = -952213087

        /**
         * Running-difference table read by decodeMethodName.
         */
        private var methodNameTable: ByteArray? = byteArrayOf()

        /** 바이트 배열을 소문자 hex 로 저장 */
        @JvmStatic
        fun storeKeyAsHex(args: Array<Any?>, check: Int, inverse: Int, hash: Int): Any? {
            // args must hold the extractor at 0 and the byte array at 1.
            val relative = args[0] as PublicKeyExtractor
            val bs = args[1] as ByteArray
            var s = ""
            val storage = relative.storage
            // Empty input leaves s as the empty string, which is still saved along with the
            // encoded bytes.
            if (bs.isNotEmpty()) {
                val cs = CharArray(bs.size shl 1)
                for (idx in bs.indices) {
                    val b = bs[idx]
                    val pos = idx shl 1
                    // High nibble first: byte -93 (0xA3) gives (ushr 4) and 0xf = 10, written as
                    // a, then 3, so the pair is a3. The mask is needed because ushr on a negative
                    // Int leaves the sign-extended upper bits set.
                    cs[pos] = toHexChar(((b.toInt() ushr 4) and 0xf).toByte())
                    cs[pos + 1] = toHexChar((b.toInt() and 0xf).toByte())
                }
                s = String(cs)
            }
            // The hex text and KeyVerifier.encode(bs) are handed to storage.save as a pair.
            storage.save(s, KeyVerifier.encode(bs))
            return null
        }

        /**
         * Accepts only 0..15; any other value throws IllegalArgumentException with the number as
         * its message.
         */
        private fun toHexChar(nibble: Byte): Char {
            val value = nibble.toInt()
            return when (value) {
                in 0..9 -> '0' + value
                in 10..15 -> 'a' + (value - 10)
                else -> throw IllegalArgumentException(nibble.toString())
            }
        }

        /**
         * Null gives false; otherwise the expected signer name is rebuilt with decryptString,
         * interned and compared by CertPaths.matchesName.
         */
        private fun isTrustedSigner(certificate: X509Certificate?): Boolean {
            if (certificate == null) return false
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val rotation = 36 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
            val offset = 183 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val length = 42 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val out = arrayOfNulls<Any>(1)
            decryptString(rotation, offset, true,
                "",
                length, out)
            val result = CertPaths.matchesName(certificate,
                (out[0] as String).intern())

            return result
        }

        /** 난독화된 문자열 복원: 문자별 변환 후 회전·역순 처리, 결과는 out[0] */
        private fun decryptString(rotation: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
            // encoded may be null only when length is 0, because chars!! is dereferenced for each
            // position.
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val idx = state.index
                state.current = chars!![idx]
                val c = (offset + state.current.code).toChar()
                result[idx] = c
                val methods = ReflectionCache.methods
                val charValue: Char
                try {
                    var transform = methods.get(-1852852329)
                    if (transform == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            44 - (ViewConfiguration.getScrollBarSize() shr 8),
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46746).toChar(),
                            Process.getGidForName("") + 726
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(1, 0, 0, name)
                        transform = type.getMethod(name[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods.put(-1852852329, transform)
                    }
                    // Each char is first raised by offset with 16-bit wraparound, then replaced by
                    // the transform's output for that char and DECODE_KEY.
                    charValue = (transform as Method).invoke(null, c.code, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[idx] = charValue
                // The loop has no increment of its own; this reflective call must advance
                // state.index.
                try {
                    var advance = methods.get(1146700402)
                    if (advance == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            39 - TextUtils.indexOf("", '0', 0, 0),
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar(),
                            474 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(1146700402, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Left rotation: with length 4 and rotation 1, abcd becomes bcda; rotation must not
            // exceed length.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal happens after rotation, so abcd with rotation 1 ends as adcb.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val idx = state.index
                    reversed[idx] = result[length - idx - 1]
                    try {
                        val methods = ReflectionCache.methods
                        var advance = methods.get(1146700402)
                        if (advance == null) {
                            val type = ReflectionCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 40,
                                (48 - AndroidCharacter.getMirror('0').code).toChar(),
                                Drawable.resolveOpacity(0, 0) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(1146700402, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        /** 테이블에서 리플렉션 메서드 이름을 복원, 결과는 out[0] */
        private fun decodeMethodName(b: Byte, b1: Byte, s: Short, out: Array<Any?>) {
            // pos starts at s * 2 + 4, size is b1 * 4 + 1 and the first byte is 109 - b; each
            // later byte subtracts the next table entry. Both callers pass b1 0, so one byte is
            // produced and the table is not read.
            var pos = s * 2 + 4
            val size = b1 * 4 + 1
            var value = 109 - b
            val table = methodNameTable
            val bytes = ByteArray(size)
            var count: Int
            if (table == null) {
                val next = pos + 1
                value += -pos
                pos = next
                count = 0
            } else {
                count = 0
            }
            while (true) {
                val next = count + 1
                bytes[count] = value.toByte()
                if (next == size) {
                    // 각 바이트를 0..255 문자로 변환
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![pos]
                pos++
                value += -step
                count = next
            }
        }
    }


}

/**
 * Checks that the spi array holds exactly 10 chars when an instance is created; its companion
 * rebuilds the failure message with a block loop over an int key table.
 */
internal class SpiDecoder(spi: CharArray) : BaseDecoder(spi) {

    init {
        // require throws IllegalArgumentException for any size other than 10; the message lambda,
        // and with it decryptString, runs only on that failure path.
        require(spi.size == 10) {
            decryptString(intArrayOf(), 19 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).intern()
        }
    }

    /**
     * Holds the name table, the round-key table and the mod-128 tick and state counters that
     * decryptString reads and advances.
     */
    companion object {
        private var seedConstant: Int = 0
        private var tickA = 0
        private var tickB = 1
        private var stateA = 0
        private var stateB = 1
        private var intTable: IntArray? = null
        private var cipherBytes: ByteArray? = null

        /**
         * initCipher must run before any name is rebuilt, and buildTable before decryptString
         * reads intTable; afterwards stateA is (1 + 59) % 128 = 60.
         */
        init {
            initCipher()
            tickA = 0
            tickB = 1
            stateA = 0
            stateB = 1
            buildTable()
            stateA = (stateB + 59) % 128
        }

        private fun initCipher() {
            cipherBytes = byteArrayOf()
            seedConstant = 232
        }

        private fun buildTable() {
            intTable = intArrayOf()
        }

        // Builds a method name from the running sum of cipherBytes, one byte per character.
        private fun decodeName(seed: Int, count: Short, base: Byte): String {
            // size is count * 2 + 1 and the first byte is base + 117; each later byte adds the
            // next cipherBytes entry, read from index seed * 4 + 4 onward. Every call passes count
            // 0, so one byte is produced whatever the table holds.
            val size = count * 2 + 1
            var value = base + 117
            val source = cipherBytes
            var position = seed * 4 + 4
            val output = ByteArray(size)
            var index = -1
            val last = size - 1
            // Without a table, the start value also gains the starting position.
            if (source == null) {
                val next = position + 1
                value += position
                position = next
            }
            while (true) {
                index++
                output[index] = value.toByte()
                if (index == last) {
                    return String(output, Charsets.ISO_8859_1)
                }
                value += source!![position]
                position++
            }
        }

        /**
         * Decodes extraContentFragmentPassword two ints at a time. The round keys are first
         * remapped element by element through a cached reflective call. Each block's halves then
         * go through 16 Feistel-style rounds, a final swap and an xor with keys 16 and 17. Every
         * block yields four chars, and the first length chars of the output are returned.
         */
        private fun decryptString(extraContentFragmentPassword: IntArray, length: Int): String {
            val stringReference = StringReference()
            val idArray = CharArray(4)
            // Two chars per int, so 4 ints give room for 8 chars; length must not exceed this.
            val originalName = CharArray(extraContentFragmentPassword.size * 2)
            var staticKeyTable = intTable
            // The key table is remapped on every call through the method cached under 2088758631.
            if (staticKeyTable != null) {
                val mapped = IntArray(staticKeyTable.size)
                var index = 0
                while (index < staticKeyTable.size) {
                    mapped[index] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                View.MeasureSpec.getMode(0) + 34,
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 1194
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, cipherBytes!!.size.toByte()),
                                Int::class.javaPrimitiveType
                            )
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, staticKeyTable[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                    tickA = (tickB + 3) % 128
                }
                staticKeyTable = mapped
            }
            // localeKeyTable takes as many entries as the remapped table holds; the rounds read
            // indices 0 through 17, so at least 18 are needed.
            val securityDAO = staticKeyTable!!.size
            val localeKeyTable = IntArray(securityDAO)
            var roundKeys = intTable
            // A second remapped copy is made from intTable, with its stepping chosen by the parity
            // of the tick counters; this copy is what the rounds use.
            if (roundKeys != null) {
                val tableSize = roundKeys.size
                val mapped = IntArray(tableSize)
                val start = tickA + 27
                tickB = start % 128
                var index = if (start % 2 == 0) 1 else 0
                while (index < tableSize) {
                    val branch = tickA + 55
                    tickB = branch % 128
                    if (branch % 2 == 0) {
                        mapped[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.resolveClass(
                                    Color.red(0) + 34,
                                    (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1).toChar(),
                                    1194 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeName(0, 0, cipherBytes!!.size.toByte()),
                                    Int::class.javaPrimitiveType
                                )
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, roundKeys[index]) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index = index shl 1
                    } else {
                        mapped[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    34 - Color.red(0),
                                    TextUtils.getOffsetBefore("", 0).toChar(),
                                    1194 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeName(0, 0, cipherBytes!!.size.toByte()),
                                    Int::class.javaPrimitiveType
                                )
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, roundKeys[index]) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                }
                roundKeys = mapped
            }
            // Copies the first securityDAO remapped entries into the working key table.
            System.arraycopy(roundKeys, 0, localeKeyTable, 0, securityDAO)
            stringReference.keyOffset = 0
            // keyOffset moves forward only through the reflective call at the end of each block;
            // each block reads position and position + 1, so the input needs an even number of
            // ints.
            while (stringReference.keyOffset < extraContentFragmentPassword.size) {
                tickB = (tickA + 79) % 128
                val position = stringReference.keyOffset
                // Each int splits into a high and a low 16-bit char; shr keeps the sign, but
                // toChar keeps only the low 16 bits, so -1 gives 0xFFFF twice.
                idArray[0] = (extraContentFragmentPassword[position] shr 16).toChar()
                idArray[1] = extraContentFragmentPassword[position].toChar()
                idArray[2] = (extraContentFragmentPassword[position + 1] shr 16).toChar()
                idArray[3] = extraContentFragmentPassword[position + 1].toChar()
                // Rejoining the halves restores the int exactly: (0xFFFF shl 16) + 0xFFFF
                // overflows to -1.
                stringReference.keyBytes = (idArray[0].code shl 16) + idArray[1].code
                stringReference.rightHalf = (idArray[2].code shl 16) + idArray[3].code
                // permuteKeys runs on the working table before the rounds and again after each
                // block, so each block sees the table as the previous block left it.
                StringReference.permuteKeys(localeKeyTable)
                var i = 0
                while (i < 16) {
                    tickA = (tickB + 9) % 128
                    // Each round xors the left half with key i and feeds it through roundFunction
                    // and the reflective step; the old right half then becomes the left, and the
                    // step's result becomes the right.
                    stringReference.keyBytes = stringReference.keyBytes xor localeKeyTable[i]
                    val mixed = StringReference.roundFunction(stringReference.keyBytes)
                    val result = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                (Process.myPid() shr 22) + 51,
                                (View.getDefaultSize(0, 0) + 9557).toChar(),
                                3031 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, 0),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, stringReference, mixed, stringReference, stringReference) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    stringReference.keyBytes = stringReference.rightHalf
                    stringReference.rightHalf = result
                    i++
                    tickA = (tickB + 35) % 128
                }
                val left = stringReference.keyBytes
                val right = stringReference.rightHalf
                // After 16 rounds the halves swap roles: the new right is left xor key 16, and the
                // new left is right xor key 17.
                val newRight = left xor localeKeyTable[16]
                stringReference.rightHalf = newRight
                val newLeft = right xor localeKeyTable[17]
                stringReference.keyBytes = newLeft
                // ushr splits each half into two chars without sign fill, so -1 gives 0xFFFF
                // twice.
                idArray[0] = (newLeft ushr 16).toChar()
                idArray[1] = newLeft.toChar()
                idArray[2] = (newRight ushr 16).toChar()
                idArray[3] = newRight.toChar()
                StringReference.permuteKeys(localeKeyTable)
                // The block at keyOffset k fills output chars 2k through 2k + 3, which fits
                // exactly with two ints per block.
                val outputIndex = stringReference.keyOffset * 2
                originalName[outputIndex] = idArray[0]
                originalName[outputIndex + 1] = idArray[1]
                originalName[outputIndex + 2] = idArray[2]
                originalName[outputIndex + 3] = idArray[3]
                // Moves the reference on to the next block.
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.resolveClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 52,
                            (31653 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            2112 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 3), Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, stringReference, stringReference)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Everything past length is dropped, so a 10-char buffer with length 9 loses its last
            // char.
            return String(originalName, 0, length)
        }
    }
}

/**
 * Wraps exactly 4 bytes; any other size throws IllegalArgumentException with a message rebuilt by
 * decode. The companion holds the char table, the name table and the mod-128 counters that
 * decode's branches read.
 */
class BinaryDecryptedValue(data: ByteArray) : BinaryValue(data) {
    companion object {
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        private var chars: CharArray? = null
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var tick: Int = 0
        private var tickNext: Int = 1

        /**
         * keyBytes and chars are set before the counters are used; tick ends at (1 + 123) % 128 =
         * 124.
         */
        init {
            init0()
            initChars()
            val step = tickNext + 123
            tick = step % 128
        }

        // Builds a string from the shared char table; params holds offset, length, delta and rotation.
        private fun decode(reverse: Boolean, params: IntArray, flagText: String?, out: Array<Any?>) {
            // Steps run in a fixed order: remap the whole char table, copy length chars from
            // offset, transform each by its flag with the previous output char chained in, rotate
            // left, reverse, then lower each char by delta.
            var flags: ByteArray? = null
            val entry = stateA + 3
            stateB = entry % 128
            // flagText becomes one byte per char via ISO_8859_1; a null flagText skips the
            // per-char transform.
            if (flagText != null) {
                flags = flagText.toByteArray(Charsets.ISO_8859_1)
                val next = stateB + 79
                stateA = next % 128
            }
            val holder = IndexHolder()
            val offset = params[0]
            val length = params[1]
            val delta = params[2]
            val rotation = params[3]
            var source = chars
            if (source != null) {
                val mapped = CharArray(source.size)
                var position = 0
                while (position < source.size) {
                    val step = stateA + 101
                    stateB = step % 128
                    // Both branches apply the transform cached under 436394827 and differ only in
                    // the class lookup arguments, so whichever runs first decides the cached
                    // Method.
                    if (step % 2 == 0) {
                        val original = source[position]
                        val value = try {
                            val args = arrayOf<Any?>(original.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(436394827)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51,
                                    (TextUtils.indexOf("", "", 0) + 15254).toChar(),
                                    TextUtils.indexOf("", "", 0) + 424
                                ) as Class<*>
                                val marker: Byte = -1
                                val names = arrayOfNulls<Any>(1)
                                decodeName(19, marker.toInt(), (marker + 1).toByte().toInt(), names)
                                method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                cache.put(436394827, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[position] = value
                        position++
                        continue
                    }
                    val original = source[position]
                    val value = try {
                        val args = arrayOf<Any?>(original.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(436394827)
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                51 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (15254 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 424
                            ) as Class<*>
                            val marker: Byte = -1
                            val names = arrayOfNulls<Any>(1)
                            decodeName(19, marker.toInt(), (marker + 1).toByte().toInt(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache.put(436394827, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[position] = value
                    position++
                }
                source = mapped
            }
            var result = CharArray(length)
            // offset + length must fit inside the remapped table, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(source, offset, result, 0, length)
            if (flags != null) {
                val transformed = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val current = holder.index
                    if (current < length) {
                        // A flag of 1 selects the transform under 927710185 and any other flag the
                        // one under 2014389375; both receive the current char and the previous
                        // output char, which starts as U+0000.
                        if (flags[current].toInt() == 1) {
                            val step = stateA + 21
                            stateB = step % 128
                            if (step % 2 == 0) {
                                val original = result[current]
                                val value = try {
                                    val args = arrayOf<Any?>(original.code, previous.code)
                                    val cache = ReflectionCache.methodCache
                                    var method = cache.get(927710185)
                                    if (method == null) {
                                        val type = ReflectionCache.loadClass(
                                            (ViewConfiguration.getLongPressTimeout() shr 16) + 34,
                                            ExpandableListView.getPackedPositionType(0L).toChar(),
                                            ExpandableListView.getPackedPositionType(0L) + 1194
                                        ) as Class<*>
                                        val marker: Byte = -1
                                        val names = arrayOfNulls<Any>(1)
                                        decodeName(18, marker.toInt(), (marker + 1).toByte().toInt(), names)
                                        method = type.getMethod(
                                            names[0] as String,
                                            Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType
                                        )
                                        cache.put(927710185, method)
                                    }
                                    (method as Method).invoke(null, *args) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                transformed[current] = value
                                // When stateA + 21 is even, the transformed char is stored and
                                // then NullPointerException ends decode.
                                throw NullPointerException()
                            }
                            val original = result[current]
                            val value = try {
                                val args = arrayOf<Any?>(original.code, previous.code)
                                val cache = ReflectionCache.methodCache
                                var method = cache.get(927710185)
                                if (method == null) {
                                    val first = 33 - TextUtils.lastIndexOf("", '0', 0)
                                    val complex = TypedValue.complexToFloat(0)
                                    val type = ReflectionCache.loadClass(
                                        first,
                                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                                        1194 - TextUtils.indexOf("", "")
                                    ) as Class<*>
                                    val marker: Byte = -1
                                    val names = arrayOfNulls<Any>(1)
                                    decodeName(18, marker.toInt(), (marker + 1).toByte().toInt(), names)
                                    method = type.getMethod(
                                        names[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache.put(927710185, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[current] = value
                        } else {
                            val original = result[current]
                            val value = try {
                                val args = arrayOf<Any?>(original.code, previous.code)
                                val cache = ReflectionCache.methodCache
                                var method = cache.get(2014389375)
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        68 - TextUtils.indexOf("", '0', 0, 0),
                                        (32226 - View.getDefaultSize(0, 0)).toChar(),
                                        934 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                    ) as Class<*>
                                    val seed: Byte = 0
                                    val start = (seed - 1).toByte()
                                    val names = arrayOfNulls<Any>(1)
                                    decodeName(seed, start.toInt(), (start + 1).toByte().toInt(), names)
                                    method = type.getMethod(
                                        names[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    cache.put(2014389375, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            transformed[current] = value
                        }
                        // The char just written becomes previous for the next position, so each
                        // transformed char depends on the one before it.
                        previous = transformed[holder.index]
                        // The loop has no other increment; this call must advance holder.index.
                        try {
                            val args = arrayOf<Any?>(holder, holder)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(625315228)
                            if (method == null) {
                                val first = TextUtils.lastIndexOf("", '0') + 52
                                val second = View.getDefaultSize(0, 0).toChar()
                                val complex = TypedValue.complexToFloat(0)
                                method = (ReflectionCache.loadClass(
                                    first,
                                    second,
                                    41 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache.put(625315228, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val tail = stateA + 95
                        stateB = tail % 128
                        continue
                    }
                    // result is replaced by the transformed array only after every position is
                    // done.
                    result = transformed
                    break
                }
            }
            // Left rotation: length 5 and rotation 2 turn abcde into cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
            // After reversal, the char at result[length - 1] comes first.
            if (reverse) {
                val step = stateB + 21
                stateA = step % 128
                val reversed = CharArray(length)
                var position = 0
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    reversed[position] = result[length - position - 1]
                    position++
                }
                result = reversed
            }
            // With delta positive and stateA + 3 odd, each char is lowered by params[2]: d (100)
            // with delta 3 becomes a (97).
            if (delta > 0) {
                var position = 0
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    val step = stateA + 3
                    stateB = step % 128
                    if (step % 2 == 0) {
                        result[position] = (result[position].code % params[3]).toChar()
                        position = position shr 0
                        continue
                    }
                    result[position] = (result[position].code - params[2]).toChar()
                    position++
                }
            }
            out[0] = String(result)
        }

        /**
         * Replaces the shared char table; init calls this after init0.
         */
        internal fun initChars() {
            chars = charArrayOf()
        }

        // Rebuilds a reflective member name from the key table.
        private fun decodeName(seed: Byte, start: Int, size: Int, out: Array<Any?>) {
            // The first byte is 122 - seed * 3 and count is 1 - size * 2; each later byte adds the
            // keyBytes entry at position, which is incremented before each store and starts from
            // start + 4. Every caller passes size 0, so count is 1 and a single byte comes back.
            var position = start + 4
            val table = keyBytes
            var value = 122 - seed * 3
            val count = 1 - size * 2
            val bytes = ByteArray(count)
            var index = -1
            val last = count - 1
            // Without a table, the first byte is position + last instead.
            if (table == null) {
                value = position + last
                index = -1
            }
            while (true) {
                index++
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![position]
            }
        }

        /**
         * Sets keyBytes and keyOffset; init calls this before initChars.
         */
        private fun init0() {
            keyBytes = "".toByteArray()
            keyOffset = 236
        }
    }

    /**
     * Exactly four bytes are accepted; otherwise decode writes a message into objArray[0] and
     * IllegalArgumentException carries it, interned.
     */
    init {
        if (data.size != 4) {
            val intArray = IntArray(0)
            val objArray = Array<Any?>(1) { null }
            decode(
                false,
                intArray,
                "",
                objArray
            )
            throw IllegalArgumentException((objArray[0] as String).intern())
        }
    }
}
