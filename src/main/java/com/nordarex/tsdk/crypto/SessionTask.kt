/*
 * Sends requests for one address through a certificate-pinned client, either on a TaskExecutor
 * (execute, executeDefault) or on the caller's thread (sendNow). Each send loads a payload from
 * SessionManager2, adds one header carrying the payload's scheme and token, and passes the request
 * with the current client to CipherDelegate. The client is built lazily under lock and rebuilt
 * when the proxy provider returns a proxy that TokenCheck reports as different from the one last
 * used. Header names and logger levels come from companion decoders that look up helper methods
 * reflectively and keep them in RuntimeClasses.methodCache.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.impl.EncodedPayload

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * 管理客户端并在执行器上发送请求
 */
class SessionTask private constructor(

    /**
     * 地址
     */
    private val address: String,

    private val pins: Array<String>,

    private val sessionManager: SessionManager2,

    /**
     * 超时时间
     */
    private val timeout: Long,
    private val executor: TaskExecutor = TaskExecutors.newExecutor()
) {

    /**
     * Only rebuildClient assigns this; currentClient checks isInitialized, so the client is built
     * before its first read.
     */
    private lateinit var client: Client

    /**
     * 代理提供者
     */
    private var proxyProvider: (() -> Pair<String, Int>?)? = null

    /**
     * 当前使用的代理
     */
    private var currentProxy: Pair<String, Int>? = null
    /**
     * Guards client and currentProxy; rebuildClient takes it again while currentClient holds it,
     * which works because JVM monitors are reentrant.
     */
    private val lock: Any = Any()

    /**
     * Passes the same provider to sessionManager and rebuilds the client at once, even if the
     * returned proxy is unchanged.
     */
    fun setProxyProvider(provider: () -> Pair<String, Int>?) {
        this.proxyProvider = provider
        this.sessionManager.setProxyProvider(provider)
        refreshProxy(this)
    }

    /**
     * 异步执行请求
     */
    fun execute(request: Request3, key: TaskKey): Future<ConnectionResult> = this.executor.submit {
        // The Future completes with send's ConnectionResult, or fails with whatever send throws,
        // such as the TerminalException from loadPayload.
        send(request, key)
    }

    /**
     * 添加认证头后同步发送
     */
    private fun send(request: Request3, key: TaskKey): ConnectionResult {
        // PayloadTypes.forKey maps the task key to a payload type; a failed load throws before any
        // header or client work happens.
        val payload = loadPayload(PayloadTypes.forKey(key))
        val builder = request.newBuilder()
        // Only the sign of the thread CPU time matters: below -1 gives key 22227, exactly -1 gives
        // 22228, and anything else, such as 0 or 5, gives 22229.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val texts = arrayOfNulls<Any>(1)
        decodeXor(
            "",
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 22228,
            texts
        )
        // The decoded text names the header; its value joins scheme and token with one space, so
        // scheme "A" and token "t" give "A t".
        val signed = builder.header(
            (texts[0] as String).intern(),
            "${payload.scheme()} ${payload.token()}"
        ).build()
        // currentClient may rebuild the client here if the proxy changed since the last request.
        return CipherDelegate.execute(currentClient(), signed).getOrThrow()
    }

    /**
     * 代理变化或尚未创建时重建客户端
     */
    private fun currentClient(): Client {
        // Holding lock across the provider call, the comparison and the rebuild stops two threads
        // from building clients for the same proxy change.
        synchronized(lock) {
            val proxyProvider = this.proxyProvider
            val proxy = proxyProvider?.invoke()
            // A client is built on first use, and afterwards only when TokenCheck.differs reports
            // the saved proxy and the new one as different.
            if (!::client.isInitialized || TokenCheck.differs(currentProxy, proxy)) {
                rebuildClient(proxy)
            }
            return client
        }
    }

    /**
     * 创建客户端
     *
     * @param proxy 代理主机和端口
     */
    private fun rebuildClient(proxy: Pair<String, Int>?) {
        synchronized(lock) {
            val category = LogCategory.CLIENT
            // Both Android calls get zero arguments, and only the signs of their results feed the
            // decoder's offset and length below.
            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val texts = arrayOfNulls<Any>(1)
            decodeShifted(
                40 - TextUtils.getOffsetAfter("", 0),
                (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 241,
                true,
                "",
                42 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                texts
            )
            EventLog.log(category, (texts[0] as String).intern())
            // A malformed address reports and throws code 10052, and client and currentProxy keep
            // their earlier values.
            val host: String = try {
                EndpointUrl.parse(this.address).host()
            } catch (e: IllegalArgumentException) {
                val error = TerminalException(10052, null, e)
                EventLog.report(error)
                throw error
            }
            // One connection spec based on ConnectionConfig.BASE, limited to the two listed TLS
            // protocols and the two listed cipher suites.
            val config = ConnectionConfig.Builder(ConnectionConfig.BASE)
                .protocols(TlsProtocol.PRIMARY, TlsProtocol.SECONDARY)
                .cipherSuites(TlsCipher.PRIMARY, TlsCipher.SECONDARY)
                .build()
            // Each configured pin is paired with the host parsed above; the session handler shares
            // sessionManager with payload loading.
            val builder = CipherDelegate.applyPins(Client.Builder(), pins.map { PinSet.Entry(host, it) })
                .sessionHandler(SessionHandler(sessionManager))
                .connectionConfigs(listOf(config))
            // Only the call timeout receives the timeout value, in milliseconds; the read, write
            // and connect settings are given the unit alone.
            val timeout = this.timeout
            val unit = TimeUnit.MILLISECONDS
            builder.readUnit(unit)
            builder.writeUnit(unit)
            builder.connectUnit(unit)
            builder.callTimeout(timeout, unit)
            // A logger is attached only when BuildFlags.loggingEnabled is set; its level text is
            // lowercased with Locale.ROOT, so letter case does not affect the match.
            if (BuildFlags.loggingEnabled) {
                val logger = HttpLogger(CipherDelegate.logSink)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val levelTexts = arrayOfNulls<Any>(1)
                decodeXor(
                    "",
                    46680 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                    levelTexts
                )
                val level = (levelTexts[0] as String).intern().lowercase(Locale.ROOT)
                // The hash code narrows the choice and the equality test against a second decoded
                // text confirms it, so a string that only shares a hash gets NONE; any unlisted
                // value also gets NONE.
                when (level.hashCode()) {
                    3029410 -> {
                        val expected = arrayOfNulls<Any>(1)
                        decodeXor("", 46679 - View.MeasureSpec.getSize(0), expected)
                        if (level == (expected[0] as String).intern()) {
                            logger.setLevel(HttpLogger.Level.FULL)
                        } else {
                            logger.setLevel(HttpLogger.Level.NONE)
                        }
                    }
                    93508654 -> {
                        val expected = arrayOfNulls<Any>(1)
                        decodeShifted(
                            ImageFormat.getBitsPerPixel(0) + 5,
                            245 - View.resolveSizeAndState(0, 0, 0),
                            true,
                            "",
                            5 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            expected
                        )
                        if (level == (expected[0] as String).intern()) {
                            logger.setLevel(HttpLogger.Level.SUMMARY)
                        } else {
                            logger.setLevel(HttpLogger.Level.NONE)
                        }
                    }
                    795307910 -> {
                        val expected = arrayOfNulls<Any>(1)
                        decodeXor("", 62701 - TextUtils.indexOf("", ""), expected)
                        if (level == (expected[0] as String).intern()) {
                            logger.setLevel(HttpLogger.Level.DETAILED)
                        } else {
                            logger.setLevel(HttpLogger.Level.NONE)
                        }
                    }
                    else -> logger.setLevel(HttpLogger.Level.NONE)
                }
                builder.addLogger(logger)
            }
            // Recorded here so later currentClient calls compare against the proxy this client was
            // built with.
            this.currentProxy = proxy
            if (proxy != null) {
                // A non-null pair becomes an HTTP proxy at host first and port second; null leaves
                // the builder without a proxy.
                builder.proxy(
                    Proxy(
                        Proxy.Type.HTTP,
                        InetSocketAddress(proxy.first, proxy.second)
                    )
                )
            }
            client = builder.build()
        }
    }

    /**
     * 同步获取格式化后的载荷
     */
    fun formattedPayload(): String? = this.executor.submit {
        // Blocks the caller until the executor runs the task; a failure in loadPayload reaches the
        // caller wrapped in an ExecutionException from get.
        PayloadFormatter.format(loadPayload(PayloadBuilder2.DEFAULT))
    }.get()

    /**
     * 加载载荷，失败时抛出 TerminalException
     */
    private fun loadPayload(type: PayloadBuilder2): EncodedPayload {
        // A LoadFailure is counted, reported and thrown as a TerminalException with the failure's
        // reason code and cause; any other result type ends in NoWhenBranchMatchedException.
        return when (val result = this.sessionManager.load(type)) {
            is LoadFailure -> {
                ErrorTracker.record(170003)
                val error = TerminalException(result.reason().code(), null, result.exception())
                EventLog.report(error)
                throw error
            }
            is LoadSuccess -> result.payload()
            else -> throw NoWhenBranchMatchedException()
        }
    }

    companion object {

        /**
         * Passed as the second argument to the reflected per-character transform in decodeShifted.
         */
        private const val SHIFT_KEY = -952213179
        /**
         * Combined with a fixed literal in decodeXor before XORing each transformed value.
         */
        private const val XOR_KEY = 2274536440098663249L
        /**
         * decodeName reads this only after writing its first byte; with s = 0 it returns before
         * that.
         */
        private val NAME_DATA: ByteArray? = byteArrayOf()

        @JvmStatic
        fun executeDefault(task: SessionTask, request: Request3): Future<ConnectionResult> {
            return task.execute(request, TaskKey.DEFAULT)
        }

        /**
         * 同步发送请求
         */
        @JvmStatic
        fun sendNow(task: SessionTask, request: Request3, key: TaskKey): ConnectionResult {
            // Runs send on the calling thread, bypassing the executor, while still sharing lock
            // with executor threads when the client is checked or rebuilt.
            return task.send(request, key)
        }

        /**
         * 按当前代理重建客户端
         */
        private fun refreshProxy(task: SessionTask) {
            // Invokes the provider outside lock and rebuilds unconditionally, even when the proxy
            // matches currentProxy.
            task.rebuildClient(task.proxyProvider?.invoke())
        }

        // 逐字符偏移解码，可选循环右移和反转
        private fun decodeShifted(
            rotation: Int,
            offset: Int,
            reverse: Boolean,
            s: String,
            length: Int,
            out: Array<Any?>
        ) {
            // Each character is first shifted by offset, then replaced through a reflected
            // transform keyed with SHIFT_KEY; the result may be rotated and reversed before it is
            // stored in out[0].
            val chars = s.toCharArray()
            val state = ShiftState()
            var result = CharArray(length)
            state.index = 0
            // The reflected advance call is the only step in the loop that changes state.index, so
            // the loop relies on it to move forward.
            while (state.index < length) {
                val index = state.index
                state.current = chars[index]
                result[index] = (offset + state.current.code).toChar()
                val c = result[index]
                val cache = RuntimeClasses.methodCache
                val transformed: Char = try {
                    // The method is resolved once and kept in methodCache under this fixed key, so
                    // later characters and later calls skip the class load and lookup.
                    var transform = cache[-1852852329]
                    if (transform == null) {
                        val clazz = RuntimeClasses.loadClass(
                            43 - TextUtils.indexOf("", '0'),
                            (View.MeasureSpec.getSize(0) + 46746).toChar(),
                            Process.getGidForName("") + 726
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 11, 0, names)
                        transform = clazz.getMethod(
                            names[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-1852852329] = transform
                    }
                    (transform as Method).invoke(null, c.code, SHIFT_KEY) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures of the invoked method, so the cause is rethrown to
                    // give callers the underlying exception.
                    throw e.cause ?: e
                }
                result[index] = transformed
                try {
                    var advance = cache[1146700402]
                    if (advance == null) {
                        val clazz = RuntimeClasses.loadClass(
                            40 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                            475 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 12, 0, names)
                        advance = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Moves the first rotation characters to the end: with length 5 and rotation 2,
            // "abcde" becomes "cdeab".
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                // Fills reversed from the end of result, so "cdeab" becomes "baedc"; the same
                // cached advance method steps state.index.
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    try {
                        val cache = RuntimeClasses.methodCache
                        var advance = cache[1146700402]
                        if (advance == null) {
                            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val clazz = RuntimeClasses.loadClass(
                                41 - (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                Color.alpha(0) + 475
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 12, 0, names)
                            advance = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1146700402] = advance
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

        // 逐字符异或解码
        private fun decodeXor(s: String, key: Int, out: Array<Any?>) {
            // Each character goes through a reflected transform that also receives state, which
            // carries key; the Long result is XORed with a mask built from XOR_KEY, and a second
            // pass turns each value into a character.
            val chars = s.toCharArray()
            val state = XorState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val cache = RuntimeClasses.methodCache
                val value: Long = try {
                    var transform = cache[-948056705]
                    if (transform == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val clazz = RuntimeClasses.loadClass(
                            View.combineMeasuredStates(0, 0) + 69,
                            (32227 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 934
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        transform = clazz.getMethod(
                            names[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-948056705] = transform
                    }
                    (transform as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mask is XOR_KEY XORed with the literal; only the low 16 bits survive the
                // later toInt().toChar() conversion.
                values[index] = value xor (XOR_KEY xor 0x34278295192ff578L)
                try {
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val clazz = RuntimeClasses.loadClass(
                            46 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (43185 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            Color.blue(0) + 1106
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, names)
                        advance = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            // Index is reset so the second pass walks values from the start, e.g. a value of
            // 0x10041 keeps only 0x0041.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                try {
                    val cache = RuntimeClasses.methodCache
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val clazz = RuntimeClasses.loadClass(
                            46 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (((Process.getThreadPriority(0) + 20) shr 6) + 43184).toChar(),
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1106
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, names)
                        advance = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        // 从字节表解码反射用的方法名
        private fun decodeName(s: Short, s1: Short, b: Byte, out: Array<Any?>) {
            // Every caller here passes s = 0 and b = 0, so length is 1, one byte equal to s1 + 97
            // is written and the loop returns before reading NAME_DATA.
            var value = s1 + 97
            val length = 1 - s * 4
            var position = 3 - b * 4
            val data = NAME_DATA
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // When the table is null the start value is raised by last, which is 0 in the one-byte
            // case.
            if (data == null) {
                value += last
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the character with the same code.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                position++
                value += data!![position]
            }
        }
    }
}

/**
 * Deferred action whose only work is calling complete() on the session.
 */
internal class SessionCompleteAction (private val session : PinpadSession) : () -> Unit
{
    override fun invoke ()
	{
		with(session) { complete() }
    }
}
