/*
 * Sends requests to a fixed host over a lazily built HTTP client and turns each 2xx reply into a
 * Reply holding a title, a body and a status. buildClient assembles the client under a lock. It
 * binds each path to an endpoint resolved from the host, sets timeouts, may attach a TokenCheck at
 * a level picked from decoded text, and routes through an HTTP proxy when the pages provider
 * yields one. getClient rebuilds the client when none exists yet or when ProxyCheck reports that
 * the proxy has changed. Field names and key strings are produced at runtime by decryptString and
 * decryptBlock, which call helper methods looked up reflectively and cached by invokeCached.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * parser turns a response into JSON, and onError returns Nothing, so it must throw; request passes
 * 10067 to both.
 */
class ApiClient(
    private val host: String,
    private val paths: Array<out String>,
    private val timeout: Long,
    private val parser: (ConnectionResult, Int) -> JSONObject,
    private val onError: (ConnectionResult, Int) -> Nothing
) {
    /**
     * Supplies an optional host/port pair used as the HTTP proxy; while it is null, no proxy is
     * ever applied.
     */
    private var pages: (() -> Pair<String, Int>?)? = null
    /**
     * Assigned only at the end of buildClient; getClient checks isInitialized before reading it.
     */
    private lateinit var client: Client
    /**
     * The proxy used for the current client, kept so getClient can tell when the provider's answer
     * differs.
     */
    private var proxy: Pair<String, Int>? = null
    /**
     * Guards client and proxy; the monitor is reentrant, so buildClient can lock it again when
     * getClient is already holding it.
     */
    private val lock = Any()

    /**
     * Storing the provider first matters, because refreshClient invokes it again to choose the
     * proxy for the immediate rebuild.
     */
    fun setPages(pagesProvider: () -> Pair<String, Int>?) {
        pages = pagesProvider
        refreshClient(arrayOf<Any?>(this), 417350407, -417350407, System.currentTimeMillis().toInt())
    }

    private fun buildClient(proxy: Pair<String, Int>?) {
        synchronized(lock) {
            val builder = Client.Builder()
            try {
                val endpoints = ArrayList<HostBindings.Binding>(paths.size)
                for (path in paths) {
                    // Each endpoint is resolved from host, not from the path, so every binding
                    // pairs the same host with one path; an empty paths array gives an empty list.
                    val endpoint = EndpointResolver.resolve(host).resolve()
                    endpoints.add(HostBindings.Binding(endpoint, path))
                }
                Dispatcher.dispatch(arrayOf<Any?>(builder, endpoints), -1391351813, 1391351815,
                    System.currentTimeMillis().toInt())
            } catch (e: IllegalArgumentException) {
                // An IllegalArgumentException while binding is wrapped with code 10034, logged and
                // rethrown, so client keeps its previous value, or stays unset on the first build.
                val error = TerminalException(10034, null, e)
                ErrorLog.log(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw error
            }
            val timeout = this.timeout
            val unit = TimeUnit.MILLISECONDS
            // Connect, read and write timeouts receive only the unit; callTimeout is the only call
            // here given the configured timeout value.
            builder.connectTimeout(unit)
            builder.readTimeout(unit)
            builder.writeTimeout(unit)
            builder.callTimeout(timeout, unit)

            // The level text is matched in two steps: its hash picks a branch, and an exact
            // equality check against a second decoded string confirms it, so a hash collision or
            // any unknown text falls back to OFF.
            if (DebugFlag.ENABLED) {
                val api = TokenCheck(PinMismatchLogger.value)
                val levelOut = arrayOfNulls<Any>(1)
                decryptString("", View.getDefaultSize(0, 0) + 30661, levelOut)
                val level = (levelOut[0] as String).intern().lowercase(Locale.ROOT)
                when (level.hashCode()) {
                    3029410 -> {
                        val fullOut = arrayOfNulls<Any>(1)
                        decryptString("", 30660 - ImageFormat.getBitsPerPixel(0), fullOut)
                        if (level == (fullOut[0] as String).intern()) {
                            api.setLevel(TokenCheck.Level.FULL)
                        } else {
                            api.setLevel(TokenCheck.Level.OFF)
                        }
                    }
                    93508654 -> {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // The sign is 1, 0 or -1, so the character count passed to decryptBlock is
                        // 4, 5 or 6.
                        val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                        val minimalOut = arrayOfNulls<Any>(1)
                        decryptBlock(intArrayOf(), 5 - fractionSign, minimalOut)
                        if (level == (minimalOut[0] as String).intern()) {
                            api.setLevel(TokenCheck.Level.MINIMAL)
                        } else {
                            api.setLevel(TokenCheck.Level.OFF)
                        }
                    }
                    795307910 -> {
                        val detailedOut = arrayOfNulls<Any>(1)
                        decryptString("", 18287 - (Process.myTid() shr 22), detailedOut)
                        if (level == (detailedOut[0] as String).intern()) {
                            api.setLevel(TokenCheck.Level.DETAILED)
                        } else {
                            api.setLevel(TokenCheck.Level.OFF)
                        }
                    }
                    else -> api.setLevel(TokenCheck.Level.OFF)
                }
                // Hands the configured TokenCheck to the builder; this only happens while
                // DebugFlag.ENABLED is set.
                Client.Builder.dispatch(arrayOf<Any?>(builder, api), -1490286779, 1490286784,
                    System.identityHashCode(builder))
            }
            // Records the proxy that this build used, including null, so the next getClient call
            // can compare it against the provider's current answer.
            this.proxy = proxy
            if (proxy != null) {
                // The pair's first element is the proxy host and the second is its port.
                val address = InetSocketAddress(proxy.first, proxy.second)
                Client.Builder.dispatch(arrayOf<Any?>(builder, Proxy(Proxy.Type.HTTP, address)), -2080437621,
                    2080437627, System.identityHashCode(builder))
            }

            // The built client replaces the old one only here, still under the lock, so callers of
            // getClient never see a half-configured builder.
            client = Client.Builder.dispatch(arrayOf<Any?>(builder), -649482916, 649482920,
                System.identityHashCode(builder)) as Client
        }
    }

    /**
     * The check and the rebuild run under one lock, so concurrent callers trigger at most one
     * rebuild for a given change.
     */
    private fun getClient(): Client {
        synchronized(lock) {
            // This value is used only for the comparison; buildClient gets its proxy from a fresh
            // invocation inside refreshClient.
            val p = pages?.invoke()
            if (!::client.isInitialized || ProxyCheck.changed(proxy, p)) {
                val messageOut = arrayOfNulls<Any>(1)
                decryptBlock(intArrayOf(), TextUtils.getOffsetAfter("", 0) + 41, messageOut)
                ErrorLog.log(arrayOf<Any?>(LogTag.SDK, (messageOut[0] as String).intern()), 1445757122, -1445757115,
                    System.currentTimeMillis().toInt())
                refreshClient(arrayOf<Any?>(this), 417350407, -417350407, System.currentTimeMillis().toInt())
            }
            return client
        }
    }

    /**
     * Builds a form from the request's dispatched value, plus three extra fields for signed
     * requests, sends it, rejects non-2xx codes and reads three fields from the parsed JSON.
     */
    @Throws(JSONException::class)
    fun request(apiRequest: ApiRequest): Reply {
        val requestBuilder = Request3.Builder().host(host)
        val form = UrlBuilder.Builder()
        val pathOut = arrayOfNulls<Any>(1)
        // The first form entry pairs a decoded key with the value that ApiRequest.dispatch returns
        // for this request.
        decryptString("", 36583 - TextUtils.getTrimmedLength(""), pathOut)
        val params = form.setPath((pathOut[0] as String).intern(),
            ApiRequest.dispatch(arrayOf<Any?>(apiRequest), 318988815, -318988815,
                System.identityHashCode(apiRequest)) as String)
        // Signed requests add one fixed decoded field and two fields whose values come from
        // SignedRequest.signedDispatch with different selector pairs.
        if (apiRequest is SignedRequest) {
            val fieldOut = arrayOfNulls<Any>(1)
            decryptString("", 5170 - TextUtils.indexOf("", '0'), fieldOut)
            val field = (fieldOut[0] as String).intern()
            val fieldValueOut = arrayOfNulls<Any>(1)
            decryptString("", 44028 - Process.getElapsedCpuTime().compareTo(0L), fieldValueOut)
            params.setPath(field, (fieldValueOut[0] as String).intern())
            val signedFieldOut = arrayOfNulls<Any>(1)
            decryptString("", 21569 - (ViewConfiguration.getTouchSlop() shr 8), signedFieldOut)
            val signedField = (signedFieldOut[0] as String).intern()
            params.setPath(signedField, SignedRequest.signedDispatch(arrayOf<Any?>(apiRequest), -1494516819,
                1494516819, System.identityHashCode(apiRequest)) as String)
            val extraFieldOut = arrayOfNulls<Any>(1)
            decryptString("", 49253 - (ViewConfiguration.getScrollBarSize() shr 8), extraFieldOut)
            params.setPath((extraFieldOut[0] as String).intern(), SignedRequest.signedDispatch(arrayOf<Any?>(apiRequest),
                1544981926, -1544981925, System.identityHashCode(apiRequest)) as String)
        }
        // The finished form becomes the request built on the host set above.
        val request = requestBuilder.setMethod(params.build()).build()
        // getClient is called per request, so a proxy change picked up from the provider takes
        // effect on the next send.
        val outcome = Dispatcher.dispatch(arrayOf<Any?>(getClient(), request), -53486675, 53486675,
            System.currentTimeMillis().toInt())
        // The dispatched call hands back a raw Result value; wrapping it again lets getOrThrow() rethrow a failure
        val response = Result.success(outcome).getOrThrow() as ConnectionResult
        // The response is logged before its code is checked, so failed replies are logged too.
        ResponseLogger.log(arrayOf<Any?>(180000, response, null, 4), 11396988, -11396987, 180000)

        val serviceCode = response.code
        // onError cannot return, so any code outside 200..299 ends the call here; for example 299
        // passes, while 300 or 404 goes to onError with 10067.
        if (serviceCode < 200 || serviceCode >= 300) onError(response, 10067)

        val obj = parser(response, 10067)

        val titleOut = arrayOfNulls<Any>(1)
        decryptString("", 5407 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), titleOut)
        // org.json getString and getInt throw JSONException when the key is missing, and getInt
        // also throws when the value is not a number; this is why request declares JSONException.
        val title = obj.getString((titleOut[0] as String).intern())
        val bodyOut = arrayOfNulls<Any>(1)
        decryptString("", SystemClock.uptimeMillis().compareTo(0L) + 55342, bodyOut)
        val body = obj.getString((bodyOut[0] as String).intern())
        val statusOut = arrayOfNulls<Any>(1)
        decryptString("", -16760237 - Color.rgb(0, 0, 0), statusOut)
        val status = obj.getInt((statusOut[0] as String).intern())

        // request fills all three fields from the JSON, so a Reply it returns has non-null title
        // and body.
        return Reply(title, body, status)
    }

    /**
     * Read-only holder whose getters all route through the companion dispatch instead of reading
     * the fields directly.
     */
    class Reply(
        private val title: String?,
        private val body: String?,
        private val status: Int?
    ) {
        /**
         * The selector pairs sum to 0, 2 and 1 for status, title and body respectively.
         */
        fun getStatus(): Int? =
            dispatch(arrayOf<Any?>(this), -371836990, 371836990, System.identityHashCode(this)) as Int?

        fun getTitle(): String? =
            dispatch(arrayOf<Any?>(this), 360545410, -360545408, System.identityHashCode(this)) as String?

        fun getBody(): String? =
            dispatch(arrayOf<Any?>(this), 548824673, -548824672, System.identityHashCode(this)) as String?

        companion object {
            @JvmStatic
            fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
                // Only 1 and 2 pick body and title; every other index, including 0, returns the
                // status.
                val notFirst = first.inv()
                val notSecond = second.inv()
                val combined = second or notFirst
                // Mixed boolean arithmetic that reduces to first + second
                val index = first * -751 + second * -751 +
                    ((notFirst or notSecond).inv() or (notFirst or third).inv()) * 1504 +
                    (third or combined).inv() * -1504 +
                    ((first or notSecond).inv() or combined.inv()) * 752
                return when (index) {
                    1 -> bodyOf(args)
                    2 -> titleOf(args)
                    else -> statusOf(args)
                }
            }

            private fun titleOf(args: Array<Any?>): Any? {
                val reply = args[0] as Reply
                return reply.title
            }

            private fun bodyOf(args: Array<Any?>): Any? {
                val reply = args[0] as Reply
                return reply.body
            }

            private fun statusOf(args: Array<Any?>): Any? {
                val reply = args[0] as Reply
                return reply.status
            }
        }
    }

    companion object {
        /**
         * Shared decoding material read by decryptBlock and decryptKeyBytes; decodeKey's size also
         * feeds each round call in decryptBlock.
         */
        private var decodeKey: ByteArray? = ByteArray(0)
        private var keyOffset: Int = 230
        private var decodeMask: Long = -314032151584263345L
        private var keyWords: IntArray? = IntArray(0)

        /**
         * The three integer arguments are ignored; this public entry only forwards to the private
         * overload.
         */
        @JvmStatic
        fun refreshClient(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = refreshClient(args)

        /**
         * Asks the provider for the current proxy and rebuilds; it returns null whether or not a
         * proxy was found.
         */
        private fun refreshClient(args: Array<Any?>): Any? {
            val apiClient = args[0] as ApiClient
            val p = apiClient.pages?.invoke()
            apiClient.buildClient(p)
            return null
        }

        private fun refreshClient(apiClient: ApiClient) {
            refreshClient(arrayOf<Any?>(apiClient), 417350407, -417350407, System.currentTimeMillis().toInt())
        }

        // Looks up (and caches) a static helper method by id, then invokes it; reflective failures surface their cause
        private fun invokeCached(
            id: Int,
            classId: Int,
            classKey: Char,
            classSize: Int,
            nameKey: Int,
            types: Array<Class<*>?>,
            vararg args: Any?
        ): Any? {
            try {
                // The cache is keyed by id, so the class and method name are resolved only on the
                // first call for each id.
                val cache = ReflectionBridge.cache
                var method = cache[id]
                if (method == null) {
                    val owner = ReflectionBridge.resolveClass(classId, classKey, classSize) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decryptKeyBytes(0, 0, nameKey, name)
                    // getMethod finds only public methods whose parameter types match types
                    // exactly, including the primitive int entries.
                    method = owner.getMethod(name[0] as String, *types)
                    cache[id] = method
                }
                // A null receiver means the cached helper must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException; rethrowing
                // the cause lets callers see the helper's own exception.
                throw e.cause ?: e
            }
        }

        /**
         * Runs two passes over s. The first passes each character code with the shared state to a
         * helper, producing a long that is masked with decodeMask and a constant. The second
         * narrows each long to a character. The helper at id -1317872680 advances state.index in
         * both loops.
         */
        private fun decryptString(s: String, seed: Int, os: Array<Any?>) {
            val chars = s.toCharArray()
            val state = DecodeState()
            state.seed = seed
            // One long per input character, so the output string has the same length as s.
            val buffer = LongArray(chars.size)
            state.index = 0

            while (state.index < chars.size) {
                val index = state.index
                val ch = chars[index]
                val output = invokeCached(-948056705, TextUtils.lastIndexOf("", '0', 0, 0) + 70,
                    (Drawable.resolveOpacity(0, 0) + 32226).toChar(), View.MeasureSpec.getSize(0) + 934, 0x18,
                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType, Any::class.java, Any::class.java),
                    ch.code, state, state) as Long
                buffer[index] = output xor (decodeMask xor 0x34278295192ff578L)

                // Advances state.index
                invokeCached(-1317872680, (ViewConfiguration.getJumpTapTimeout() shr 16) + 46,
                    ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43184).toChar(),
                    1106 - (ViewConfiguration.getJumpTapTimeout() shr 16), 0x17,
                    arrayOf<Class<*>?>(Any::class.java, Any::class.java), state, state)
            }
            val resultBuilder = CharArray(buffer.size)
            state.index = 0

            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each masked long.
                resultBuilder[index] = buffer[index].toInt().toChar()

                invokeCached(-1317872680, 46 - Drawable.resolveOpacity(0, 0),
                    ((ViewConfiguration.getScrollBarSize() shr 8) + 43184).toChar(),
                    1105 - TextUtils.lastIndexOf("", '0', 0, 0), 0x17,
                    arrayOf<Class<*>?>(Any::class.java, Any::class.java), state, state)
            }
            os[0] = String(resultBuilder)
        }

        /**
         * Decrypts pairs of 32-bit words with a 16-round Feistel network whose round function
         * comes from CipherState.mix and a cached helper. Each pair yields four characters, and
         * the first count of them are returned.
         */
        private fun decryptBlock(input: IntArray, count: Int, os: Array<Any?>) {
            val context = CipherState()
            val buffer = CharArray(4)
            val output = CharArray(input.size * 2)
            var words = keyWords
            // This mapped copy is used only for its length; the round keys come from the second
            // mapping below.
            if (words != null) {
                val mapped = IntArray(words.size)
                for (i in words.indices) {
                    mapped[i] = invokeCached(2088758631, 34 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(), 1193 - TextUtils.indexOf("", '0'), 0,
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType), words[i]) as Int
                }
                words = mapped
            }
            // keyWords must not be null here, or the non-null assertion throws.
            val length = words!!.size
            val roundKey = IntArray(length)
            var source = keyWords
            if (source != null) {
                val mapped = IntArray(source.size)
                for (i in source.indices) {
                    mapped[i] = invokeCached(2088758631, 34 - View.combineMeasuredStates(0, 0),
                        (-1 - TextUtils.indexOf("", '0')).toChar(), KeyEvent.normalizeMetaState(0) + 1194, 0,
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType), source[i]) as Int
                }
                source = mapped
            }
            System.arraycopy(source, 0, roundKey, 0, length)
            context.counter = 0
            // Each step reads input[counter] and input[counter + 1], so input must have an even
            // size, and the helper at the end has to move counter past both words.
            while (context.counter < input.size) {
                val word = input[context.counter]
                buffer[0] = (word shr 16).toChar()
                buffer[1] = word.toChar()
                buffer[2] = (input[context.counter + 1] shr 16).toChar()
                buffer[3] = input[context.counter + 1].toChar()
                context.left = (buffer[0].code shl 16) + buffer[1].code
                context.right = (buffer[2].code shl 16) + buffer[3].code

                // expandKey runs on roundKey both before and after each block.
                CipherState.expandKey(roundKey)

                var round = 0
                while (round < 16) {
                    // Each round mixes the left half with one subkey, and the helper combines the
                    // mixed value with the context into the new right half while the halves swap.
                    context.left = context.left xor roundKey[round]
                    val mixed = CipherState.mix(context.left)
                    val length1 = PointF.length(0.0f, 0.0f)
                    val next = invokeCached(-525720768, 51 - ExpandableListView.getPackedPositionGroup(0L),
                        (Process.getGidForName("") + 9558).toChar(),
                        (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 3031,
                        decodeKey!!.size.toByte().toInt(),
                        arrayOf<Class<*>?>(Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java),
                        context, mixed, context, context) as Int
                    context.left = context.right
                    context.right = next
                    round++
                }
                // After 16 rounds the last swap is undone and the halves are combined with subkeys
                // 17 and 16.
                val temp = context.left
                context.left = context.right xor roundKey[17]
                context.right = temp xor roundKey[16]
                buffer[0] = (context.left ushr 16).toChar()
                buffer[1] = context.left.toChar()
                buffer[2] = (context.right ushr 16).toChar()
                buffer[3] = context.right.toChar()
                CipherState.expandKey(roundKey)
                // Block k writes characters 2k through 2k+3, which fits in output because it holds
                // two characters per input word.
                output[context.counter * 2] = buffer[0]
                output[context.counter * 2 + 1] = buffer[1]
                output[context.counter * 2 + 2] = buffer[2]
                output[context.counter * 2 + 3] = buffer[3]

                // Advances context.counter
                invokeCached(-1688645334, 51 - Process.getGidForName(""),
                    (31653 - TextUtils.lastIndexOf("", '0')).toChar(), (Process.myPid() shr 22) + 2113, 1,
                    arrayOf<Class<*>?>(Any::class.java, Any::class.java), context, context)
            }
            // count must not exceed input.size * 2, or String throws for the out-of-range length.
            os[0] = String(output, 0, count)
        }

        /**
         * Produces a string of length 1 - 3 * size by a running sum that starts at 121 - base and
         * adds decodeKey[index] for each further byte, with index starting at offset * 3 + 4. With
         * size 0 the result has one character and the key is never read.
         */
        private fun decryptKeyBytes(size: Short, offset: Int, base: Int, os: Array<Any?>) {
            var index = offset * 3 + 4
            var c = 121 - base
            val length = 1 - size * 3
            val key = decodeKey
            val decoded = ByteArray(length)
            var j = 0

            // When there is no key, the start value is shifted by index, and any length above 1
            // then fails at key!!.
            if (key == null) {
                c += index
                index++
            }

            while (true) {
                val next = j + 1
                decoded[j] = c.toByte()
                if (next == length) {
                    // Each byte becomes the low half of a char
                    os[0] = String(CharArray(length) { (decoded[it].toInt() and 0xff).toChar() })
                    return
                }
                c += key!![index]
                index++
                j = next
            }
        }
    }
}
