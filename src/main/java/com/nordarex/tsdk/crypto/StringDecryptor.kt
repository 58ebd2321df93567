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

class StringDecryptor(
    client: Client,
    override val connection: RealConnection,
    private val interceptorChain: RealInterceptorChain,
    private val channelFactory: ChannelFactory,
) : Exchange {
    private val protocol = if (AlpnProtocol.H2_PRIOR_KNOWLEDGE in client.protocols) {
        AlpnProtocol.H2_PRIOR_KNOWLEDGE
    } else {
        AlpnProtocol.HTTP_1_1
    }

    @Volatile
    private var http2Stream: Http2Stream? = null

    @Volatile
    private var canceled = false

    override fun responseContentLength(response: Response3): Long {
        return dispatch(arrayOf<Any?>(this, response), 1579398937, -1579398936, System.identityHashCode(this)) as Long
    }

    override fun requestBodySink(request: Request3, contentLength: Long): ByteSink = http2Stream!!.sink

    @Throws(IOException::class)
    override fun openRequestBody(request: Request3) {
        if (http2Stream != null) return

        val hasRequestBody = request.body != null
        val requestHeaders = requestHeaderFields(request)

        this.http2Stream = channelFactory.newStream(requestHeaders, hasRequestBody)

        if (!canceled) {
            val stream = http2Stream!!
            (Http2Stream.dispatch(arrayOf<Any?>(stream), 894812314, -894812314, System.identityHashCode(stream)) as Timeout)
                .timeout(interceptorChain.readTimeout.toLong(), TimeUnit.MILLISECONDS)
            http2Stream!!.writeTimeout().timeout(interceptorChain.writeTimeout.toLong(), TimeUnit.MILLISECONDS)
        } else {
            http2Stream!!.cancel(CloseReason.NORMAL)
            throw IOException(decodeKeyed("", TextUtils.getCapsMode("", 0, 0)))
        }
    }

    @Throws(IOException::class)
    override fun flushRequest() {
        channelFactory.flush()
    }

    override fun finishRequest() {
        dispatch(arrayOf<Any?>(this), 1579202058, -1579202058, System.identityHashCode(this))
    }

    override fun readResponseHeaders(expectContinue: Boolean): Response3.Builder? {
        val headers = http2Stream!!.headers()
        val responseBuilder = parseResponseHeaders(headers, protocol)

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

    override fun openResponseBody(response: Response3): Source = http2Stream!!.source

    override fun cancel() {
        canceled = true
        http2Stream?.cancel(CloseReason.NORMAL)
    }

    companion object {

        private val nameBytes = byteArrayOf()
        private val charKey = 3084564685284581771L
        private val tableKey = 1451888917601913781L
        private val tableChars = charArrayOf()

        private val memberNameBytes = byteArrayOf()
        private val useChars = true
        private val useBytes = true
        private val mappedKey = 1517327145
        private val mappedChars = charArrayOf()
        private val shiftKey = -952212996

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
            val notSecond = second.inv()
            val either = notSecond or hash.inv()
            val any = second or first
            val none = (hash or any).inv()
            return if (first * 253 + second * 253 + ((first.inv() or notSecond).inv() or either.inv() or none) * -252 +
                any * -252 + ((first or either).inv() or none) * 252 != 1
            ) {
                closeSink(args)
            } else {
                contentLengthOf(args)
            }
        }

        private fun closeSink(args: Array<Any?>): Any? {
            val codec = args[0] as StringDecryptor
            codec.http2Stream!!.sink.close()
            return null
        }

        private fun contentLengthOf(args: Array<Any?>): Any? {
            val response = args[1] as Response3
            if (ResponseBodies.promisesBody(response)) {
                return ResponseHelper.contentLength(response)
            }
            return 0L
        }

        fun requestHeaderFields(request: Request3): List<HeaderField> {
            val headers = request.headers
            val result = ArrayList<HeaderField>(headers.size + 4)
            result.add(HeaderField(HeaderField.TARGET_METHOD, request.method))
            result.add(HeaderField(HeaderField.TARGET_PATH, RequestLine.requestPath(request.url)))
            val host = request.header(decodeMapped(null, "", null, (ViewConfiguration.getTapTimeout() shr 16) + 127))
            if (host != null) {
                result.add(HeaderField(HeaderField.TARGET_AUTHORITY, host))
            }
            result.add(HeaderField(HeaderField.TARGET_SCHEME, request.url.scheme))
            val size = headers.size
            for (i in 0 until size) {
                val name = headers.name(i).lowercase(Locale.US)
                if (skippedRequestHeaders.contains(name)) {
                    // A skipped name is only kept together with one specific value.
                    if (name != decodeMapped(null, "", null, floatSign(PointF.length(0.0f, 0.0f)) + 127)) {
                        continue
                    }
                    val expected = decodeShifted(
                        4 - ExpandableListView.getPackedPositionType(0L),
                        (KeyEvent.getMaxKeyCode() shr 16) + 162,
                        true,
                        "",
                        8 - Color.red(0),
                    )
                    if (headers.value(i) != expected) {
                        continue
                    }
                }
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
                if (name == decodeMapped(null, "", null, SystemClock.elapsedRealtime().sign + 126)) {
                    val prefix = decodeMapped(null, "", null, TextUtils.lastIndexOf("", '0', 0, 0) + 128)
                    statusLine = StatusLine.parse(prefix + value)
                } else if (!skippedResponseHeaders.contains(name)) {
                    headersBuilder.add(name, value)
                }
            }
            if (statusLine != null) {
                return Response3.Builder()
                    .protocol(protocol)
                    .code(statusLine.code)
                    .message(statusLine.message)
                    .headers(headersBuilder.build())
            }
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

        private fun floatSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun loadType(first: Int, key: Char, second: Int): Class<*> =
            ReflectionCache.loadClass(first, key, second) as Class<*>

        /** Resolves a helper method once through the shared cache and invokes it, surfacing the underlying cause. */
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                val cache = ReflectionCache.cache
                var method = cache[key] as Method?
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                return method.invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds a string from bytes, each taken as the low byte of a char. */
        private fun asciiString(bytes: ByteArray): String =
            String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })

        private fun decodeName(start: Int, seed: Int, count: Int): String {
            val table = nameBytes
            val size = count * 2 + 1
            var position = 3 - start * 4
            var value = seed + 99
            val out = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                out[index] = value.toByte()
                position++
                if (index == last) {
                    return asciiString(out)
                }
                value += -table[position]
                index++
            }
        }

        private fun decodeKeyed(text: String?, offset: Int): String {
            val chars = text?.toCharArray()
            val cursor = CharCursor()
            val result = CharCursor.initChars(charKey xor 0x25344a1df206043bL, chars, offset)
            cursor.index = 4
            while (cursor.index < result.size) {
                val index = cursor.index
                cursor.position = index - 4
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
            return String(result, 4, result.size - 4)
        }

        private fun decodeTable(length: Int, start: Int, key: Char): String {
            val cursor = LongCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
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
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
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

        private fun decodeShifted(shift: Int, offset: Int, reverse: Boolean, text: String?, length: Int): String {
            val chars = text?.toCharArray()
            val cursor = ShiftCursor()
            var result = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                cursor.current = chars!![index]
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
            if (shift > 0) {
                cursor.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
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

        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeMapped(text: String?, encoded: String?, codes: IntArray?, offset: Int): String {
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = text?.toCharArray()
            val cursor = TableCursor()
            var table = mappedChars
            val mapped = CharArray(table.size)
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
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val index = cursor.index
                    val last = cursor.length - 1
                    result[index] = (table[bytes[last - index] + offset].code - key).toChar()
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
