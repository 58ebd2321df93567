/*
 * Converts between the SDK's request and response types and a connection-result form, and builds
 * session tasks from configuration values. Requests go through convertRequest, which flattens
 * headers with toMultimap and copies the body into bytes. Responses go through toConnectionResult,
 * or back through convertResult, dispatch, convertResultArgs and fromConnectionResult. Helper
 * names and character transforms are looked up by reflection through ClassResolver and cached in
 * its methodCache. Every public path updates the shared counters, and the init block must fill the
 * byte table and seed before decodeKey reads them.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.TreeMap
import org.json.JSONObject

object SessionCodec {

    // Byte table read by decodeKey
    private var keyBytes: ByteArray? = null
    /**
     * Only the low bit is used, as the first argument to decodeKey in the cursor lookups; after
     * initStringTable sets 31, that bit is 1.
     */
    private var seed = 0

    /**
     * Kotlin runs property initializers and init blocks in source order, so keyBytes and seed must
     * be declared above this block or their initializers would overwrite what initStringTable
     * sets.
     */
    init {
        initStringTable()
    }

    // Control-flow counters
    private var decodeState = 0
    private var decodeToggle = 1
    private var flowState = 0
    private var flowToggle = 1
    /**
     * Passed as the second int argument to the reflected per-character transform in decodeString.
     */
    private var charTransformKey = -952213054

    /**
     * The code, check and salt arguments are ignored; args[0] must be a ConnectionResult.
     */
    @JvmStatic
    fun dispatch(args: Array<Any?>, code: Int, check: Int, salt: Int): Any? {
        return convertResultArgs(args)
    }

    /**
     * Returns the response only when the updated counter is odd; with fresh counters flowToggle 1
     * gives flowState 74 and next 173, which is odd.
     */
    private fun convertResultArgs(args: Array<Any?>): Any? {
        val result = args[0] as ConnectionResult
        val step = flowToggle + 73
        flowState = step % 128
        val response = fromConnectionResult(result)
        val next = flowState + 99
        flowToggle = next % 128
        if ((if (next % 2 != 0) 1 else 0) == 1) {
            return response
        }
        throw NullPointerException()
    }

    /**
     * Builds each character by adding offset and passing the sum through a reflected transform,
     * then rotates the whole array left by shift, optionally reverses it, and writes the string to
     * out[0].
     */
    private fun decodeString(shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
        val source: CharArray?
        if (encoded != null) {
            val step = decodeToggle + 57
            decodeState = step % 128
            if (step % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            source = encoded.toCharArray()
        } else {
            source = null
        }
        // The cursor index moves only through the reflected call further down, so the loop depends
        // on that call to end.
        val cursor = DecodeCursor()
        var chars = CharArray(length)
        cursor.index = 0
        while (true) {
            val index = cursor.index
            if (index >= length) {
                break
            }
            val step = decodeToggle + 59
            decodeState = step % 128
            // The caller must pass a non-null encoded string of at least length characters
            // whenever length is above zero.
            cursor.current = source!![index]
            val shifted = (offset + cursor.current.code).toChar()
            chars[index] = shifted
            val transformKey = charTransformKey
            val cache: MutableMap<Any?, Any?>
            val transformed: Char
            try {
                val callArgs = arrayOfNulls<Any>(2)
                callArgs[1] = transformKey
                callArgs[0] = shifted.code
                cache = ClassResolver.methodCache
                // The resolved Method is cached under a fixed key, so the class lookup and
                // decodeKey run only on the first miss.
                var method = cache[-1852852329]
                if (method == null) {
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    // With these inputs, View.getDefaultSize(0, 0) returns 0, so the third
                    // argument is 725, and a zero fraction makes the second 46746.
                    val owner = ClassResolver.loadClass(
                        (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 43,
                        ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 46746).toChar(),
                        725 - View.getDefaultSize(0, 0),
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val names = arrayOfNulls<Any>(1)
                    decodeKey(first, second.toShort(), (second - 1).toByte().toShort(), names)
                    val name = names[0] as String
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1852852329] = method
                }
                // The transformed character replaces the shifted value stored just above.
                transformed = (method as Method).invoke(null, *callArgs) as Char
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException, so the cause is rethrown
                // when present to surface the real error.
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
            chars[index] = transformed
            // Advances the cursor
            try {
                val callArgs = arrayOfNulls<Any>(2)
                callArgs[1] = cursor
                callArgs[0] = cursor
                var method = cache[1146700402]
                if (method == null) {
                    val owner = ClassResolver.loadClass(
                        40 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 476,
                    ) as Class<*>
                    // With seed 31 this gives first 1, second 0 and a third argument of -1.
                    val first = (seed and 1).toByte()
                    val second = (first - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeKey(first, second.toShort(), (second - 1).toByte().toShort(), names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, *callArgs)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        // Rotates the decoded characters
        if (shift > 0) {
            val step = decodeToggle + 7
            decodeState = step % 128
            cursor.shift = shift
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - cursor.shift, cursor.shift)
            System.arraycopy(copy, cursor.shift, chars, 0, length - cursor.shift)
        }
        // For "cdeab", reversal gives "baedc"; the new array replaces chars only once the loop
        // finishes.
        if (reverse) {
            val step = decodeToggle + 49
            decodeState = step % 128
            val reversed = CharArray(length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                if (index >= length) {
                    chars = reversed
                    break
                }
                reversed[index] = chars[length - index - 1]
                // Advances the cursor
                try {
                    val callArgs = arrayOfNulls<Any>(2)
                    callArgs[1] = cursor
                    callArgs[0] = cursor
                    val cache: MutableMap<Any?, Any?> = ClassResolver.methodCache
                    var method = cache[1146700402]
                    if (method == null) {
                        // These platform values only feed the class lookup, which runs once
                        // because the result is cached under the same key as the first cursor
                        // lookup.
                        val priorityShift = 40 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val uptime = SystemClock.uptimeMillis()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ClassResolver.loadClass(
                            priorityShift,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar(),
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 474,
                        ) as Class<*>
                        val first = (seed and 1).toByte()
                        val second = (first - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeKey(first, second.toShort(), (second - 1).toByte().toShort(), names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, *callArgs)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
            }
        }
        val decoded = String(chars)
        val step = decodeToggle + 3
        decodeState = step % 128
        // out[0] is written only when this step is even.
        if (step % 2 == 0) {
            out[0] = decoded
            return
        }
        throw NullPointerException()
    }

    /**
     * Wraps an ApiClient, a SignedRequest and the token kind in a SessionManager2, and hands it to
     * a SessionTask; timeoutMs goes to both the client and the task.
     */
    @JvmStatic
    fun createSessionTask(qrString: String, publicKeys: Array<String>, authUrl: String, allowedHosts: Array<String>, kind: Tokens.Kinds, timeoutMs: Long, appVersion: String, appId: String, merchantId: String, deterministicNonce: (ConnectionResult, Int) -> JSONObject, callback: Function2<*, *, *>): SessionTask {
        val task = SessionTask(qrString, publicKeys, SessionManager2(ApiClient(authUrl, allowedHosts, timeoutMs, deterministicNonce, callback), SignedRequest(appId, appVersion, merchantId), kind), timeoutMs)
        val step = flowState + 69
        flowToggle = step % 128
        return task
    }

    @JvmStatic
    fun toMultimap(headers: JsonCodec): Map<String, List<String>> {
        // Case-insensitive ordering merges names that differ only in case: "Accept: a" followed by
        // "accept: b" gives one key holding ["a", "b"] in arrival order.
        val multimap: TreeMap<String, MutableList<String>> =
            TreeMap(String.CASE_INSENSITIVE_ORDER)
        val count = headers.size()
        val step = flowToggle + 51
        flowState = step % 128
        for (index in 0 until count) {
            val name: String = headers.name(index)
            var values = multimap[name]
            if (values == null) {
                // A new list is created only for the first occurrence of a name; later duplicates
                // are appended to it.
                values = ArrayList(2)
                multimap[name] = values
                val next = flowState + 115
                flowToggle = next % 128
            }
            values.add(headers.value(index))
        }
        return multimap
    }

    @JvmStatic
    fun convertRequest(request3: Request3): OutgoingRequest {
        // Delegates with RequestOptions.DEFAULT; the counter updates do not affect the result.
        val step = flowState + 117
        flowToggle = step % 128
        val converted = convertRequest(request3, RequestOptions.DEFAULT)
        val next = flowState + 15
        flowToggle = next % 128
        return converted
    }

    @JvmStatic
    fun convertRequest(request: Request3, options: RequestOptions): OutgoingRequest {
        val url = request.url().toString()
        val multimap = toMultimap(request.headers())
        // Only the first value of each header survives, so a multimap entry ["a", "b"] becomes
        // "a"; empty lists are dropped before first() could fail.
        val headers: Map<String, String> = multimap
            .filterValues { it.isNotEmpty() }
            .mapValues { it.value.first() }
        val content: RequestContent? = request.body()
        // A request without a body sends an empty byte array instead of null.
        val bytes = content?.let { ContentBytes.toBytes(it) } ?: ByteArray(0)
        val body = ByteBody(bytes)
        val method: String = request.method()
        return OutgoingRequest(headers, url, body, method, options)
    }

    @JvmStatic
    fun toConnectionResult(response: IncomingResponse): ConnectionResult {
        val statusCode = response.statusCode()
        val headers: Map<String, String> = response.headers()
        val bodyText: String = response.bodyText()
        val parser: MediaKind.Parser = MediaKind.parser
        // View.MeasureSpec.getSize(0) is 0, so shift is 6; a zero fraction makes length 16.
        val shift = 6 - View.MeasureSpec.getSize(0)
        val offset = TextUtils.getOffsetAfter("", 0) + 111
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val length = 16 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val decoded = arrayOfNulls<Any>(1)
        decodeString(shift, offset, true, "", length, decoded)
        val kind = MediaKind.Parser.parse((decoded[0] as String).intern())
        val result = ConnectionResult(statusCode, headers, bodyText, kind)
        val step = flowState + 23
        flowToggle = step % 128
        return result
    }

    private fun fromConnectionResult(result: ConnectionResult): IncomingResponse {
        // The body text comes from ConnectionResult.dispatch; a null result becomes an empty body,
        // and other text is encoded as UTF-8.
        val bodyText = ConnectionResult.dispatch(
            arrayOf<Any?>(result),
            1125365522,
            -1125365522,
            System.identityHashCode(result),
        ) as String?
        val bytes = bodyText?.encodeToByteArray() ?: ByteArray(0)
        val body = ByteBody(bytes)
        val headers: Map<String, String> = result.headers()
        val statusCode = result.statusCode()
        return IncomingResponse(headers, body, statusCode)
    }

    /**
     * Routes through dispatch; the time-based last argument is ignored there.
     */
    @JvmStatic
    fun convertResult(
        request: ConnectionResult,
    ): IncomingResponse {
        return dispatch(
            arrayOf<Any?>(request),
            1457968411,
            -1457968411,
            System.currentTimeMillis().toInt(),
        ) as IncomingResponse
    }

    /**
     * Writes size = 1 - count * 3 bytes into out[0] as an ISO-8859-1 string, one char per byte:
     * count 0 gives 1 byte and count -1 gives 4. The first byte is base + 108, and each later byte
     * adds the next table byte to the running value.
     */
    private fun decodeKey(base: Byte, count: Short, offset: Short, out: Array<Any?>) {
        var position = offset + 4
        val size = 1 - count * 3
        val table = keyBytes
        var value = base + 108
        val bytes = ByteArray(size)
        var written: Int
        // A null table shifts the starting value by the position; if more than one byte were
        // needed, the later table!! read would throw.
        if (table == null) {
            value += position
            written = 0
        } else {
            written = 0
        }
        while (true) {
            position++
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == size) {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals size.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value = table!![position] + value
            written = next
        }
    }

    /**
     * Called only from the init block; sets the table and seed that decodeKey and the cursor
     * lookups read.
     */
    internal fun initStringTable() {
        keyBytes = byteArrayOf()
        seed = 31
    }
}
