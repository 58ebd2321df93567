/*
 * Routes every public call through one dispatch method, which picks an operation from the sum of
 * its first two integer keys. The operations are: uploading collected source items as JSON over
 * HTTP, resetting that source, forwarding failures to listener code, and reading or writing a
 * cached JSONObject. Each wrapper at the bottom passes a key pair whose sum selects its branch.
 * The upload path builds the request, treats any status of 300 or more as an error, and resets the
 * shared source before rethrowing. Header, URL and key texts come from decode, which rewrites a
 * char array in place using methods found by reflection and kept in MethodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import com.nordarex.tsdk.internal.ListenerRegistry
import org.json.JSONArray
import okhttp3.Request
import org.json.JSONObject
import java.lang.reflect.Method

object ErrorReporter2 {
    /**
     * Backing store for the cached property; branch 4 reads it and branch 5 replaces it, with no
     * locking.
     */
    private var cachedObject: JSONObject? = null

    /**
     * Example: report passes -1348017733 and 1348017735, which sum to 2 and reset the source,
     * while fail(Int) sums to 0 and so falls into the else branch.
     */
    @JvmStatic
    fun dispatch(op: Array<Any?>, a: Int, b: Int, c: Int): Any? {
        // The operation is selected by the sum of the first two keys.
        when (a + b) {
            // Reached from reportPair: its first argument becomes the URL prefix (sessionId) and
            // its second becomes both the header value and the key given to ItemJson.toJson
            // (randomKey).
            1 -> {
                val packageInfo = op[0] as String
                val javaClass = op[1] as String
                // The source is obtained from ReflectionBridge2 with keys summing to 0, and
                // collect hands its item list to reportList.
                val sourceClass = ReflectionBridge2.dispatch(arrayOf(), 878684036, -878684036, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt())
                CodeSource.collect(sourceClass as CodeSource<*, *, *>) { itemsList ->
                    reportList(itemsList, javaClass, packageInfo)
                }
            }
            2 -> return throwOnly(op)
            3 -> return failHandler(op)
            4 -> return cachedObject
            5 -> cachedObject = op[0] as JSONObject?
            else -> return reportPrivate(op)
        }
        return null
    }

    /**
     * Resets the same source that branch 1 collects from and returns null.
     */
    private fun throwOnly(op: Array<Any?>): Nothing? {
        ReflectionBridge2.dispatch(arrayOf(), 878684036, -878684036, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()).let {
            (it as CodeSource<*, *, *>).reset()
        }
        return null
    }

    /**
     * Only JsonSourceItem entries are converted, and those whose toJson result is null are
     * dropped, so an empty or unconvertible list still posts an empty array.
     */
    private fun reportList(items: List<SourceItem>, randomKey: String, sessionId: String) {
        try {
            val json = JSONObject()
            val listKey = decode("", -1 - TextUtils.lastIndexOf("", '0', 0, 0)).intern()
            val collected = ArrayList<JSONObject>()
            for (item in items) {
                val itemJson = if (item is JsonSourceItem) ItemJson.toJson(item, randomKey) else null
                if (itemJson != null) {
                    collected.add(itemJson)
                }
            }
            val body = json.put(listKey, JSONArray(collected)).toString()
            val builder = Request.Builder()
            val maxVolume = AudioTrack.getMaxVolume()
            // The decode offset follows the sign of the maximum volume: positive gives 0, zero
            // gives -1, and negative gives -2.
            builder.header(decode("", (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).intern(), randomKey)
            builder.url(sessionId + decode("", ViewConfiguration.getPressedStateDuration() shr 16).intern())
            builder.post(HttpBody.create(ContentType.parse(decode("", TextUtils.getTrimmedLength("")).intern()), body))
            val request = builder.build()
            val response = HttpClient.dispatch(
                arrayOf(Calls.create(request, SharedClient.instance)),
                2069923452,
                -2069923445,
                (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()
            ) as HttpResponse
            // Any status below 300 returns normally; anything else throws with the response body
            // appended to a decoded prefix.
            if ((HttpResponse.dispatch(arrayOf(response), -1248201154, 1248201157, System.identityHashCode(response)) as Int) < 300) {
                return
            }
            throw Exception(decode("", TextUtils.lastIndexOf("", '0') + 1).intern() + response.bodyAsString())
        } catch (e: Exception) {
            (ReflectionBridge2.dispatch(arrayOf(), 878684036, -878684036, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()) as CodeSource<*, *, *>).reset()
            // The reset runs for every failure, including the status exception above, before the
            // original exception reaches the caller.
            throw e
        }
    }

    /**
     * op[0] holds the ErrorReporter2 instance placed there by fail and is ignored here; slots 1 to
     * 3 carry the target, reason and optional cause.
     */
    private fun failHandler(op: Array<Any?>): Nothing? {
        val target = op[1] as ErrorLines
        val reason = op[2] as String
        val effectFactor = op[3] as Throwable?
        LogTag.DEFAULT
        ListenerRegistry.publish(target, reason, effectFactor)
        return null
    }

    private fun reportPrivate(op: Array<Any?>): Nothing? {
        // Example: fail(5, ...) is logged as 210005; very large codes would overflow Int when the
        // offset is added.
        val response = (op[1] as Number).toInt()
        val responseBody = op[2] as String?
        val throwableCause = op[3] as Throwable?
        // Codes are moved into the 210000 range before they are reported.
        ListenerDispatcher.log(response + 210000, responseBody, throwableCause)
        return null
    }

    @JvmStatic
    fun report() { dispatch(arrayOf(), -1348017733, 1348017735, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()) }
    @JvmStatic
    fun reportPair(p0: String, p1: String) { dispatch(arrayOf(p0, p1), 770312015, -770312014, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()) }
    fun fail(p0: Int, p1: String?, p2: Throwable?) { dispatch(arrayOf(this, p0, p1, p2), -755979583, 755979583, p0) }
    fun fail(p0: ErrorLines, p1: String, p2: Throwable?) { dispatch(arrayOf(this, p0, p1, p2), 754196190, -754196187, System.identityHashCode(this)) }
    /**
     * Both accessors go through dispatch (keys summing to 4 and 5) instead of touching
     * cachedObject directly.
     */
    @JvmStatic
    var cached: JSONObject?
        get() = dispatch(arrayOf(), -1521756635, 1521756639, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()) as JSONObject?
        set(p0) { dispatch(arrayOf(p0), -573562442, 573562447, (System.currentTimeMillis() and 0xFFFFFFFFL).toInt()) }

    private const val keySeed = 1599974534734149683L
    private val nameBytes = byteArrayOf()

    // Decodes an obfuscated string literal; the per-character transforms are looked up reflectively and cached.
    private fun decode(encoded: String?, offset: Int): String {
        // The first four chars form a prefix that is never transformed: each later char is XORed
        // with chars[index % 4], then replaced by the transform's result for its position after
        // the prefix (index - 4).
        val state = DecodeState()
        val chars = DecodeState.prepare(keySeed xor 0x25344a1df206043bL, encoded?.toCharArray(), offset)
        state.index = 4
        // Nothing here increments state.index, so the loop depends on the advance method to move
        // it forward.
        while (state.index < chars.size) {
            val index = state.index
            state.offset = index - 4
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = keySeed
                args[1] = state.offset.toLong()
                args[0] = (chars[index].code xor chars[index % 4].code).toLong()
                val cache = MethodCache.cache
                // Both methods are cached under fixed int keys, so class loading and getMethod
                // happen only on a cache miss.
                var transform = cache.get(-45983516)
                if (transform == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = MethodCache.loadClass(
                        36 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                        (54922 - Color.green(0)).toChar(),
                        Color.alpha(0) + 2693
                    ) as Class<*>
                    transform = owner.getMethod(methodName(0, -1, 0), java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                    cache.put(-45983516, transform)
                }
                chars[index] = (transform as Method).invoke(null, *args) as Char
                var advance = cache.get(2129558084)
                if (advance == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    advance = (MethodCache.loadClass(
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 51,
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        Color.blue(0) + 92
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(2129558084, advance)
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException from Method.invoke so callers see the
                // exception thrown by the invoked method itself.
                throw e.cause ?: e
            }
        }
        // Returns only the chars after the four-char prefix; a four-char array yields an empty
        // string.
        return String(chars, 4, chars.size - 4)
    }

    // Rebuilds a reflective method name from the byte table.
    private fun methodName(count: Short, start: Byte, base: Int): String {
        val table = nameBytes
        var pos = start + 4
        val length = 1 - count * 2
        var value = 113 - base * 4
        val out = ByteArray(length)
        val last = length - 1
        var i = 0
        while (true) {
            pos++
            out[i] = value.toByte()
            if (i == last) {
                // Each byte is masked to 0..255 before being turned into a char, so negative bytes
                // become chars above 127 rather than negative codes.
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            i++
            value += table[pos]
        }
    }
}
