/*
 * SecureChannel sends requests over an attached SessionChannel; when the session reports a key for
 * a request, it replaces the body with an envelope sealed by the KeyProvider, adds three headers,
 * and opens a sealed reply with the same provider. Public calls either go straight to the session
 * or pass an argument array to selectKey, whose integer arithmetic chooses between transmit and
 * setupFromArgs. The companion helpers build header names, log prefixes, JSON field names and
 * error text at run time through decryptLookup, decryptText and decodeChars. These helpers share
 * mutable companion state and cache reflected methods by int key. SecureCipherLayer is a separate
 * CipherLayer that pads, verifies and transforms byte arrays through a ByteSink, a ChannelCodec
 * and derived KeyMaterial.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Method
import java.util.UUID

/**
 * Wraps a [SessionChannel] and sends its requests, sealing the ones the session asks for
 * through the [KeyProvider].
 */
public class SecureChannel(
    private val keyProvider: KeyProvider,
    private val pinPad: PinPad,
    private val context: Context,
    private val store: Reporter
) {

    /**
     * Set only by connect, and every other method reads it, so calling any of them first throws
     * UninitializedPropertyAccessException; a second connect replaces the session for all later
     * calls.
     */
    private lateinit var session: SessionChannel

    /**
     * Must run before any other call on this channel. It attaches the pin pad and context to the
     * given session and returns a new Binding on each call.
     */
    public fun connect(session: SessionChannel): Binding {
        this.session = session
        session.attach(pinPad, context)
        return Binding()
    }

    /**
     * Builds a request with session.encrypt and sends it through selectKey as a two-element array
     * of this channel and that request, the layout transmit unpacks. The session then turns the
     * response and the mask into the result.
     */
    public fun encrypt(key: ByteArray, chData: ByteArray, pan: Mask): EncryptResult {
        val response = selectKey(
            arrayOf<Any?>(this, session.encrypt(key, chData, pan)),
            618187816, -618187815, System.identityHashCode(this)
        ) as Response
        return session.encryptResult(response, pan)
    }

    /**
     * Follows the same flow as encrypt, with session.decrypt building the request and
     * decryptResult turning the reply into a pair of byte arrays. JSONException is declared
     * because transmit may parse a sealed reply body as JSON in readKeyJson.
     */
    @Throws(JSONException::class)
    public fun decrypt(chData: ByteArray, portrait: Portrait): Pair<ByteArray, ByteArray> {
        val response = selectKey(
            arrayOf<Any?>(this, session.decrypt(chData, portrait)),
            618187816, -618187815, System.identityHashCode(this)
        ) as Response
        return session.decryptResult(response)
    }

    /**
     * Returns 64 bytes taken from session.nextBytes; the session field is left as it is.
     */
    public fun close(): ByteArray {
        return session.nextBytes(64)
    }

    public fun prepare(
        context: SessionContext,
        first: ByteArray,
        second: ByteArray,
        third: ByteArray,
        fourth: ByteArray
    ): PreparedKeys {
        // Passes the four arrays to the session in the same order and casts the result, so any
        // other return type fails here with ClassCastException.
        return session.prepare(context, first, second, third, fourth) as PreparedKeys
    }

    public fun lookup(context: SessionContext, name: UUID, key: ByteArray): LookupResult {
        return session.lookup(context, name, key)
    }

    public fun describe(context: SessionContext, key: ByteArray, kName: String): DescribeResult {
        return session.describe(context, key, kName)
    }

    public fun prepareResponse(
        context: SessionContext,
        first: ByteArray,
        second: ByteArray,
        third: ByteArray,
        fourth: ByteArray
    ): PreparedResponse {
        // Packs this channel, the context and the four arrays into a six-element array in the
        // order setupFromArgs reads them back by index; changing the order here or there breaks
        // the casts.
        return selectKey(
            arrayOf<Any?>(this, context, first, second, third, fourth),
            1349236538, -1349236538, System.identityHashCode(this)
        ) as PreparedResponse
    }

    /**
     * Entry point for plain requests: index 0 holds the channel and index 1 the request, matching
     * what transmit reads.
     */
    public fun send(request: Request): Response {
        return selectKey(
            arrayOf<Any?>(this, request),
            618187816, -618187815, System.identityHashCode(this)
        ) as Response
    }

    /**
     * Returns the name of the session.
     *
     * @return The name reported by the session.
     */
    public fun getName(): String? = session.name()

    /**
     * Shared by every SecureChannel instance. The helpers below read these values on each call,
     * and the shown code never writes them.
     */
    public companion object {
        // Read only by decodeChars, which walks it only when asked for more than one byte.
        private var SCRAMBLE_KEY: ByteArray? = byteArrayOf()
        // Mixed by XOR with a fixed constant and applied to every value decryptLookup computes.
        private var stateD: Long = 3131125029748985864L
        // Consulted only when stateF is false, where it picks the key branch of decryptText over
        // the offset branch.
        private var stateE: Boolean = true
        // When true, decryptText reads from the src bytes.
        private var stateF: Boolean = true
        // Argument to the reflected method that yields the shift subtracted from each decryptText
        // character.
        private var stateC: Int = 1517326935
        // Character table that decryptText maps into a local copy before indexing; a null table
        // skips that mapping.
        private var stateH: CharArray? = charArrayOf()

        /** Routes [args] to [transmit] or [setupFromArgs], depending on the three numbers. */
        @JvmStatic
        public fun selectKey(args: Array<Any?>, left: Int, right: Int, hash: Int): Any {
            // hash enters only through mixed, and notLeft and notRight are reused inside the sum
            // below.
            val notLeft = left.inv()
            val notRight = right.inv()
            val mixed = hash.inv() or notLeft
            // Int arithmetic wraps on overflow, so only the 32-bit sum matters. A sum of exactly 1
            // selects transmit and any other value selects setupFromArgs, so each caller's array
            // must match the layout of the method its numbers lead to.
            return if (left * 483 + right * 242 + (mixed.inv() or (notLeft or notRight).inv()) * -241 +
                (left or right) * -482 + ((left or notRight).inv() or (right or mixed).inv()) * 241 != 1
            ) setupFromArgs(args) else transmit(args)
        }

        // Reads the six-element array that prepareResponse builds. A shorter array throws
        // ArrayIndexOutOfBoundsException, and a wrong type at any index throws ClassCastException.
        private fun setupFromArgs(args: Array<Any?>): Any {
            val channel = args[0] as SecureChannel
            val context = args[1] as SessionContext
            val first = args[2] as ByteArray
            val second = args[3] as ByteArray
            val third = args[4] as ByteArray
            val fourth = args[5] as ByteArray
            // Makes the same session call as prepare, but casts the result to PreparedResponse.
            return channel.session.prepare(context, first, second, third, fourth) as PreparedResponse
        }

        // Seals the body only when session.hasKey accepts the string the request yields through
        // its dispatcher. Otherwise the request goes to session.result unchanged at the end of the
        // method.
        private fun transmit(args: Array<Any?>): Response {
            val channel = args[0] as SecureChannel
            val request = args[1] as Request
            val session = channel.session
            if (session.hasKey(
                    Request.dispatch(arrayOf<Any?>(request), 2122353537, -2122353532, System.identityHashCode(request)) as String
                )
            ) {
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val prefix = arrayOfNulls<Any>(1)
                decryptLookup("", currentThreadTimeMillis.compareTo(-1L) + 58188, prefix)
                // The built prefix plus describeRequest's line go to Reporter.dispatch before any
                // body bytes are read.
                Reporter.dispatch(
                    arrayOf<Any?>((prefix[0] as String).intern() + describeRequest(request)),
                    -2022608847, 2022608852, System.currentTimeMillis().toInt()
                )
                // The body arrives as SecureBytes, and use closes it when the block ends,
                // including on the early return and on any exception.
                val body = Request.dispatch(arrayOf<Any?>(request), 1606624967, -1606624964, System.identityHashCode(request)) as SecureBytes
                body.use {
                    val keyProvider = channel.keyProvider
                    // The provider turns the raw body bytes into an Envelope. Its UUID becomes one
                    // header value and its bytes become the new JSON body through encodeBody.
                    val message = KeyProvider.dispatch(
                        arrayOf<Any?>(
                            keyProvider,
                            SecureBytes.dispatch(arrayOf<Any?>(body), -133586190, 133586190, System.identityHashCode(body)) as ByteArray
                        ),
                        601946237, -601946236, System.identityHashCode(keyProvider)
                    ) as Envelope
                    // toMutableMap copies the headers, so the three added entries go only to the
                    // sealed request and the original request's map is not changed.
                    val headers = (Request.dispatch(
                        arrayOf<Any?>(request), 132477941, -132477935, System.identityHashCode(request)
                    ) as Map<String, String>).toMutableMap()
                    val idName = arrayOfNulls<Any>(1)
                    decryptLookup("", 6779 - Color.blue(0), idName)
                    val idEntry = (idName[0] as String).intern() to (Envelope.dispatch(
                        arrayOf<Any?>(message), -2122071809, 2122071810, System.identityHashCode(message)
                    ) as UUID).toString()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val secondName = arrayOfNulls<Any>(1)
                    decryptText(null, "", null, 128 - zoomControlsTimeout.compareTo(0L), secondName)
                    val secondKey = (secondName[0] as String).intern()
                    val secondValue = arrayOfNulls<Any>(1)
                    decryptLookup("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 821, secondValue)
                    val secondEntry = secondKey to (secondValue[0] as String).intern()
                    val thirdName = arrayOfNulls<Any>(1)
                    decryptText(null, "", null, -16777089 - Color.rgb(0, 0, 0), thirdName)
                    val thirdKey = (thirdName[0] as String).intern()
                    val thirdValue = arrayOfNulls<Any>(1)
                    decryptLookup("", 821 - (ViewConfiguration.getScrollDefaultDelay() shr 16), thirdValue)
                    val thirdEntry = thirdKey to (thirdValue[0] as String).intern()
                    // putAll replaces any header of the same name that is already present.
                    headers.putAll(listOf(idEntry, secondEntry, thirdEntry))
                    // The new Request keeps the original's target string, two further values and
                    // request type, changing only the headers and body. The use block below closes
                    // it after the reply is read.
                    val sealed = Request(
                        headers,
                        Request.dispatch(arrayOf<Any?>(request), 2122353537, -2122353532, System.identityHashCode(request)) as String,
                        encodeBody(message),
                        Request.dispatch(arrayOf<Any?>(request), -1524761318, 1524761322, System.identityHashCode(request)) as String,
                        Request.dispatch(arrayOf<Any?>(request), -231372328, 231372330, System.identityHashCode(request)) as RequestType
                    )
                    sealed.use {
                        // response is a var because a sealed reply replaces it below; an unsealed
                        // reply is returned as the session gave it.
                        var response = channel.session.result(sealed)
                        val uuidName = arrayOfNulls<Any>(1)
                        decryptLookup("", TextUtils.indexOf("", '0') + 6780, uuidName)
                        // A non-null value read under the built header name marks the reply as
                        // sealed and carries the key id.
                        val keyId = Response.dispatch(
                            arrayOf<Any?>(response, (uuidName[0] as String).intern()),
                            1944028478, -1944028478, System.identityHashCode(response)
                        ) as String?
                        if (keyId != null) {
                            // The reply body must be JSON with the hex field readKeyJson expects;
                            // otherwise JSONException or IllegalArgumentException escapes from
                            // send.
                            val encrypted = readKeyJson(
                                Response.dispatch(arrayOf<Any?>(response), 1292083289, -1292083285, System.identityHashCode(response)) as String
                            )
                            val provider = channel.keyProvider
                            // UUID.fromString throws IllegalArgumentException when the key id is
                            // not in UUID form.
                            val uuid = UUID.fromString(keyId)
                            val plain = KeyProvider.dispatch(
                                arrayOf<Any?>(provider, encrypted, uuid),
                                352598837, -352598837, System.identityHashCode(provider)
                            ) as ByteArray
                            // Decoding as UTF-8 and encoding back replaces malformed byte
                            // sequences with U+FFFD, so the new body equals plain only when plain
                            // is valid UTF-8.
                            val decoded = String(plain, Charsets.UTF_8).encodeToByteArray()
                            val logName = arrayOfNulls<Any>(1)
                            decryptText(null, "", null, (ViewConfiguration.getEdgeSlop() shr 16) + 127, logName)
                            Reporter.dispatch(
                                arrayOf<Any?>((logName[0] as String).intern() + decoded),
                                -2022608847, 2022608852, System.currentTimeMillis().toInt()
                            )
                            // The rebuilt Response keeps the original headers and the int value
                            // read from the old response, swapping in the opened body.
                            response = Response(
                                Response.dispatch(arrayOf<Any?>(response), -64301324, 64301326, System.identityHashCode(response)) as Map<String, String>,
                                SecureBytes(decoded),
                                Response.dispatch(arrayOf<Any?>(response), -1248201154, 1248201157, System.identityHashCode(response)) as Int
                            )
                        }
                        return response
                    }
                }
            }
            // Reached when hasKey is false; the request is sent as given and is not closed here.
            return channel.session.result(request)
        }

        // Builds one log line: a prefix, the same request string hasKey checks, a separator, a
        // second request string and a trailing newline.
        private fun describeRequest(request: Request): String {
            val builder = StringBuilder()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            // The sign of the scroll friction adds -1, 0 or 1 to the seed before the prefix is
            // built.
            val prefixSeed = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 13552
            val prefix = arrayOfNulls<Any>(1)
            decryptLookup("", prefixSeed, prefix)
            val withTarget = builder.append((prefix[0] as String).intern())
                .append(Request.dispatch(arrayOf<Any?>(request), 2122353537, -2122353532, System.identityHashCode(request)) as String)
            val separatorSeed = KeyEvent.normalizeMetaState(0) + 127
            val separator = arrayOfNulls<Any>(1)
            decryptText(null, "", null, separatorSeed, separator)
            return withTarget.append((separator[0] as String).intern())
                .append(Request.dispatch(arrayOf<Any?>(request), -880118457, 880118457, System.identityHashCode(request)) as String)
                .append('\n')
                .toString()
        }

        // Reads one string field from the JSON object, strips whatever Sanitizer.pattern()
        // matches, and parses the rest as hex pairs, high nibble first. For example, "0a1F" gives
        // 0*16+10=10 and 1*16+15=31, and "ff" gives 255, which toByte wraps to -1. A missing field
        // throws JSONException.
        private fun readKeyJson(s: String): ByteArray {

            val json = JSONObject(s)
            val fieldName = arrayOfNulls<Any>(1)
            decryptLookup("", 58309 - TextUtils.getTrimmedLength(""), fieldName)
            val keyName = json.getString((fieldName[0] as String).intern())

            // Stripping runs before the length check, so removed characters do not count toward
            // the even-length rule.
            val binding = Sanitizer.pattern().replace(keyName, "")
            // An odd count cannot form whole bytes, so it throws instead of dropping the last
            // digit; an empty result passes and yields an empty array.
            if (binding.length % 2 == 0) {
                val length = binding.length
                val decoded = ByteArray(length / 2)
                for (i in 0 until length step 2) {
                    val nibInt1 = hexValue(binding[i])
                    val nibInt2 = hexValue(binding[i + 1])
                    decoded[i / 2] = ((nibInt1 * 16) + nibInt2).toByte()
                }
                return decoded
            } else {
                val message = arrayOfNulls<Any>(1)
                decryptText(null, "", null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), message)
                throw IllegalArgumentException((message[0] as String).intern())
            }
        }

        // Accepts both letter cases. Any other character throws IllegalArgumentException with that
        // character as the message, which aborts readKeyJson.
        private fun hexValue(ch: Char): Int {
            return when (ch) {
                in '0'..'9' -> ch - '0'
                in 'A'..'F' -> ch - 'A' + 10
                in 'a'..'f' -> ch - 'a' + 10
                else -> throw IllegalArgumentException(ch.toString())
            }
        }

        // Wraps the envelope bytes as a one-field JSON object whose value is lowercase hex from
        // hexString. The object's text is turned into UTF-8 bytes for the new body.
        private fun encodeBody(message: Envelope): SecureBytes {
            val json = JSONObject()
            val fieldName = arrayOfNulls<Any>(1)
            decryptLookup("", MotionEvent.axisFromString("") + 58310, fieldName)
            val field = (fieldName[0] as String).intern()
            val bytes = Envelope.dispatch(arrayOf<Any?>(message), 403721207, -403721207, System.identityHashCode(message)) as ByteArray
            val text = json.put(field, hexString(bytes)).toString()
            return SecureBytes(text.encodeToByteArray())
        }

        private fun hexString(bytes: ByteArray): String {
            val symbols = "0123456789abcdef"
            if (bytes.isEmpty()) {
                return ""
            }
            // Each byte takes two characters. The and 0xf removes sign extension: byte 0xAB is -85
            // as an Int, ushr 4 then and 0xf gives 10 ('a'), and the low nibble 11 gives 'b', so
            // the pair is "ab".
            val result = CharArray(bytes.size shl 1)
            val size = result.size
            for (i in 0 until size step 2) {
                val b = bytes[i shr 1]
                result[i] = symbols[(b.toInt() ushr 4) and 0xf]
                result[i + 1] = symbols[b.toInt() and 0xf]
            }
            return String(result)
        }

        /** Decodes an obfuscated string into `out[0]`, using helpers looked up by reflection. */
        private fun decryptLookup(source: String?, seed: Int, out: Array<Any?>) {
            // A null source fails at chars!! below with NullPointerException.
            val chars = source?.toCharArray()
            val state = DecodeState()
            state.seed = seed
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0
            // First pass: a reflected static method computes a Long from each char code and the
            // state, then a second reflected method receives the state twice. Nothing here
            // increments state.index, so the loop relies on those calls to advance it.
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val cache = ReflectionCache.cache
                val value = try {
                    // Reflected methods are looked up once and kept in ReflectionCache.cache under
                    // a fixed int key. Other loops reuse the same keys, so each key must always
                    // pair with the same signature passed to getMethod.
                    var method = cache[-948056705]
                    if (method == null) {
                        val clazz = ReflectionCache.load(
                            69 - KeyEvent.getDeadChar(0, 0),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 32226).toChar(),
                            934 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        val base: Byte = 0
                        val same: Byte = base
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(base, same.toInt(), (same - 1).toByte(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-948056705] = method
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // invoke wraps failures in InvocationTargetException; rethrowing the cause
                    // passes the original exception to the caller.
                    throw e.cause ?: e
                }
                // Each computed value is masked by XOR with stateD and a fixed constant before it
                // is stored.
                values[index] = value xor (stateD xor 0x34278295192ff578L)
                try {
                    var method = cache[-1317872680]
                    if (method == null) {
                        val clazz = ReflectionCache.load(
                            46 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 43184).toChar(),
                            1106 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val base: Byte = 0
                        val step = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(base, step.toInt(), (-step).toByte(), name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            state.index = 0
            // Second pass: each stored Long keeps only its low 16 bits through toInt().toChar(),
            // and again only the reflected call advances the index.
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[-1317872680]
                    if (method == null) {
                        val clazz = ReflectionCache.load(
                            46 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 43184).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 1107
                        ) as Class<*>
                        val base: Byte = 0
                        val step = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(base, step.toInt(), (-step).toByte(), name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        /** Decodes an obfuscated string into `out[0]` from the static character table. */
        private fun decryptText(key: String?, src: String?, off: IntArray?, klen: Int, out: Array<Any?>) {
            val srcArr = src?.toByteArray(charset(""))
            val ch = key?.toCharArray()
            val state = DecodeState()
            // The mapped table is a fresh local array on each call, so stateH itself keeps its
            // contents.
            var table = stateH
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                var position = 0
                // Maps each table character through a reflected Int-to-Char method. Unlike the
                // later loops, this one advances its own position.
                while (position < length) {
                    val c = table[position]
                    val value = try {
                        val cache = ReflectionCache.cache
                        var method = cache[437526885]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val clazz = ReflectionCache.load(
                                elapsedCpuTime.compareTo(0L) + 50,
                                (15254 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                KeyEvent.keyCodeFromString("") + 424
                            ) as Class<*>
                            val base: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(base, base.toInt() or 6, -1, name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[437526885] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = value
                    position++
                }
                table = decoded
            }
            // The shift comes from a reflected Int-to-Int method applied to stateC and is
            // subtracted from every output character.
            val shift = try {
                val cache = ReflectionCache.cache
                var method = cache[-1505531103]
                if (method == null) {
                    val classId = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 42
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val clazz = ReflectionCache.load(
                        classId,
                        (packedPositionForChild.compareTo(0L) + 1).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 1152
                    ) as Class<*>
                    val base: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeChars(base, base.toInt() or 9, -1, name)
                    method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                (method as Method).invoke(null, stateC) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // stateF and stateE pick one of three sources: key chars when stateF is false and
            // stateE true, the off array when both are false, and the src bytes when stateF is
            // true. Each source is read back to front, so output position i uses element
            // length-1-i.
            if (!stateF) {
                if (stateE) {
                    state.length = ch!!.size
                    val result = CharArray(state.length)
                    state.index = 0
                    while (state.index < state.length) {
                        val index = state.index
                        val last = state.length - 1
                        // Key branch: the table index is the char code minus klen. With a key of
                        // length 3, for example, position 0 reads ch[2].
                        result[index] = (table!![ch[last - index].code - klen].code - shift).toChar()
                        try {
                            val cache = ReflectionCache.cache
                            var method = cache[1644889849]
                            if (method == null) {
                                val clazz = ReflectionCache.load(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 33,
                                    (60899 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 1228
                                ) as Class<*>
                                val base: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(base, base.toInt() or 7, -1, name)
                                method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1644889849] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    out[0] = String(result)
                    return
                }
                // Offset branch: off entries are already ints, and this loop advances position
                // itself instead of calling a reflected method.
                state.length = off!!.size
                val result = CharArray(state.length)
                var position = 0
                while (true) {
                    state.index = position
                    position = state.index
                    val length = state.length
                    if (position >= length) {
                        break
                    }
                    result[position] = (table!![off[length - 1 - position] - klen].code - shift).toChar()
                    position++
                }
                out[0] = String(result)
                return
            }
            state.length = srcArr!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val index = state.index
                val last = state.length - 1
                // Src branch: klen is added to the signed byte, so a byte from -128 to 127 shifts
                // the table index by that amount.
                result[index] = (table!![srcArr[last - index] + klen].code - shift).toChar()
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[1644889849]
                    if (method == null) {
                        val clazz = ReflectionCache.load(
                            TextUtils.indexOf("", "", 0) + 33,
                            (60900 - Color.argb(0, 0, 0, 0)).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1228
                        ) as Class<*>
                        val base: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(base, base.toInt() or 7, -1, name)
                        method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        /** Builds a short name into `out[0]` from [start] and the scramble table. */
        private fun decodeChars(count: Byte, start: Int, offset: Byte, out: Array<Any?>) {
            // The output length is 1 - 2*count, and every call in this file passes count 0. That
            // gives one byte whose value is start plus 97, and the loop returns before it reads
            // the table.
            val table = SCRAMBLE_KEY
            var tableIndex = offset + 4
            var value = start + 97
            // A positive count gives a negative size and NegativeArraySizeException. A negative
            // count gives a longer result whose later bytes add table entries from offset+5
            // onward.
            val size = 1 - count * 2
            val decoded = ByteArray(size)
            val last = size - 1
            var position = 0
            // A null table moves the first value up by last; with more than one byte, the loop
            // then fails at table!!.
            if (table == null) {
                value += last
            }
            while (true) {
                decoded[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same code, so no byte is lost
                    // or merged.
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                tableIndex++
                value += table!![tableIndex]
                position++
            }
        }
    }
}

/** The cipher layer over a byte sink and a channel codec (was the second SecureChannel). */
class SecureCipherLayer(
    private val byteSink: ByteSink,
    private val codec: ChannelCodec,
) : CipherLayer {

    // Random source bound to the sink, built through the factory's dispatcher (selector 0)
    private val random = EntropySource.Factory.dispatch(
        arrayOf<Any?>(byteSink),
        432297298,
        -432297298,
        System.currentTimeMillis().toInt(),
    ) as EntropySource

    /**
     * Renders reads and supplies blocks for exchange from the same random source used for padding
     * in writeAlt.
     */
    private val buffer = ScrollRenderer(random)

    private val session = TerminalSession2()

    /**
     * Set by writeChunk and cleared by flush, and isReady reports it, so readiness means at least
     * one chunk has been written since the last flush.
     */
    private var flag = false

    override fun isReady(): Boolean {
        return this.flag
    }

    /**
     * The codec writes first; if it throws, flag keeps its previous value.
     */
    override fun writeChunk(plainText: ByteArray) {
        this.codec.write(plainText)
        this.flag = true
    }

    override fun readChunk(buf: ByteArray): ByteArray {
        return this.buffer.render(buf)
    }

    /**
     * Clears the flag before flushing, so if either flush throws, the layer still reports not
     * ready.
     */
    override fun flush() {
        this.flag = false
        this.codec.flush()
        this.buffer.flush()
    }

    // Pads the input with random bytes up to a 64-byte block before writing it
    override fun writeAlt(plainText: ByteArray) {
        // Input of exactly 64 bytes gets no padding, and 40 bytes get 24 random bytes. Longer
        // input makes the size negative and throws NegativeArraySizeException before anything is
        // written.
        val padding = ByteArray(64 - plainText.size)
        this.random.nextBytes(padding)
        this.byteSink.write(plainText + padding)
    }

    /**
     * Reads a key from ctrl and feeds all of plain to a CryptoDecoder built over a fresh
     * BaseBuffer. If verify rejects mac, it throws SecurityViolationException.
     */
    override fun writeTriple(plain: ByteArray, ctrl: ByteArray, mac: ByteArray) {
        val signer = SecureChannelCodec.readKey(ctrl)
        val verifier = CryptoDecoder(BaseBuffer())
        verifier.setKey(signer)
        verifier.decode(plain, plain.size)
        if (!verifier.verify(mac)) {
            throw SecurityViolationException()
        }
    }

    // Runs the value through the session operation (selector 0) with the key derived from weight
    override fun transformPair(value: ByteArray, weight: ByteArray): ByteArray =
        keyFor(weight).use { key ->
            TerminalSession2.dispatch(
                arrayOf<Any?>(
                    value,
                    KeyMaterialOps.dispatch(
                        arrayOf<Any?>(key),
                        -1666671016,
                        1666671017,
                        System.identityHashCode(key),
                    ) as ByteArray,
                ),
                1039438744,
                -1039438744,
                System.currentTimeMillis().toInt(),
            ) as ByteArray
        }

    // Runs the value through the session operation (selector 2) with the key derived from weight
    override fun transformPairAlt(value: ByteArray, weight: ByteArray): ByteArray =
        keyFor(weight).use { key ->
            TerminalSession2.dispatch(
                arrayOf<Any?>(
                    value,
                    KeyMaterialOps.dispatch(
                        arrayOf<Any?>(key),
                        -1666671016,
                        1666671017,
                        System.identityHashCode(key),
                    ) as ByteArray,
                ),
                1474315904,
                -1474315902,
                System.currentTimeMillis().toInt(),
            ) as ByteArray
        }

    /**
     * Empty data skips the sink update, but every call still takes a block from the buffer.
     */
    override fun exchange(data: ByteArray): ByteArray {
        if (data.isNotEmpty()) {
            this.byteSink.update(data)
        }
        return this.buffer.nextBlock()
    }

    /**
     * Derives key bytes through the codec. Both transform methods wrap the result in use, so the
     * KeyMaterial is closed once the transform returns or throws.
     */
    private fun keyFor(source: ByteArray): KeyMaterial {
        return KeyMaterial(this.codec.derive(source))
    }

}
