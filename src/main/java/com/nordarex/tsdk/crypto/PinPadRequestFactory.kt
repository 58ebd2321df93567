/*
 * Builds launch requests for a backend, sends them through Codec, and turns each reply into a
 * LaunchRequest; it also relays byte transforms and callback lookups. buildLaunchRequest and
 * buildQualifiedLaunchRequest follow the same path: a header field carrying clientId, a URL made
 * from baseUrl plus a path, a body with a content type, then Codec.dispatch, handleResponse and
 * parseLaunchRequest. Header names, paths, JSON keys and log text are produced at run time by
 * decodeString and decodeGrid. Those functions read companion tables that the init block fills, so
 * initNameTable and initTables must run before any decode. All counters and tables live in the
 * companion and are shared by every instance.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import kotlin.text.Charsets
import org.json.JSONObject

/** Builds launch requests for the backend and exchanges payloads through [Codec]. */
class PinPadRequestFactory(
    private val clientId: String,
    private val authValue: String,
    private val contextValue: String,
    private val baseUrl: String,
) : RequestSource {

    /**
     * Packs data and key into an argument array for Codec.dispatch and casts the result to
     * ByteArray. Codec chooses the transform, so a null or non-ByteArray result makes the cast
     * throw instead of returning.
     */
    override fun transformBytes(data: ByteArray, key: ByteArray): ByteArray {
        val step = flowCounter + 39
        flowParity = step % 128
        val parity = step % 2
        val result = Codec.dispatch(
            arrayOf<Any?>(data, key), 1827055868, -1827055865,
            System.currentTimeMillis().toInt()
        ) as ByteArray
        val next = flowCounter + 37
        flowParity = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Decodes payload, runs it through CallbackHolder and extracts text from the returned frame.
     * The result stays the empty string when either the frame or the extracted text is null, so
     * callers cannot tell these two cases apart from an empty value.
     */
    override fun fetchValue(payload: String, requestId: Long): String {
        var result = ""
        // Flag 8 is Base64.URL_SAFE, so the payload must use '-' and '_' rather than '+' and '/';
        // malformed input makes decode throw IllegalArgumentException before any callback runs.
        val bytes = Base64.decode(payload, 8)
        // The five Timeouts values are passed positionally, and their meaning is fixed by the
        // Timeouts constructor order.
        val frame = CallbackHolder.execute(bytes, requestId, Timeouts(10000L, 5000L, 30000L, 10000L, 30000L))
        if (frame != null) {
            val step = flowCounter + 53
            flowParity = step % 128
            if (step % 2 == 0) {
                CallFrame.dispatch(
                    arrayOf<Any?>(frame), -150318211, 150318211,
                    System.identityHashCode(frame)
                ) as String?
                throw NullPointerException()
            }
            // The frame's identity hash is passed as the last argument, and the returned value is
            // cast to a nullable String, so a null result is accepted here.
            val text = CallFrame.dispatch(
                arrayOf<Any?>(frame), -150318211, 150318211,
                System.identityHashCode(frame)
            ) as String?
            if (text != null) {
                result = text
            }
        }
        val next = flowParity + 65
        flowCounter = next % 128
        val parity = next % 2
        return result
    }

    /**
     * Assembles the request in this order: header field, URL, JSON body, then content type. It
     * sends the request through Codec, maps the raw reply to an ApiResponse, and lets
     * handleResponse decide between returning and throwing.
     */
    override fun buildLaunchRequest(): LaunchRequest {
        val builder = ApiRequest.Builder()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val headerName = arrayOfNulls<Any>(1)
        // Length comes from currentThreadTimeMillis, which is never below zero, so compareTo(-1L)
        // is 1 and the length is 10. Any tap timeout below 65536 shifts to offset 0, and indexOf
        // on "" returns -1, so the key is char 0.
        decodeString(
            threadTime.compareTo(-1L) + 9,
            ViewConfiguration.getTapTimeout() shr 16,
            (TextUtils.indexOf("", '0', 0) + 1).toChar(),
            headerName
        )
        builder.field((headerName[0] as String).intern(), this.clientId)
        val path = arrayOfNulls<Any>(1)
        // For a long-press timeout below 65536 the length is 22. For a drawing-cache size below
        // 2^24 the offset is 10. dispatchQualifiedLaunch decodes its path with these same
        // arguments.
        decodeString(
            (ViewConfiguration.getLongPressTimeout() shr 16) + 22,
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 10,
            (TextUtils.indexOf("", '0') + 1).toChar(),
            path
        )
        builder.value(Urls.resolve(this.baseUrl, (path[0] as String).intern()))
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val lastValue = arrayOfNulls<Any>(1)
        // elapsedRealtime is positive once the device has booted, so compareTo(0L) gives 1 and the
        // length is 7. The offset is 31 minus -1, which is 32. resolveSizeAndState(0, 0, 0)
        // returns 0, so the key is char 0.
        decodeString(
            8 - elapsedRealtime.compareTo(0L),
            31 - TextUtils.indexOf("", '0', 0),
            View.resolveSizeAndState(0, 0, 0).toChar(),
            lastValue
        )
        // The decoded string is the fourth argument to buildValuesPayload after clientId,
        // contextValue and authValue. The payload is serialized with toString before it becomes
        // the body.
        val body = PayloadFactory.buildValuesPayload(
            this.clientId, this.contextValue, this.authValue,
            (lastValue[0] as String).intern()
        ).toString()
        val contentType = arrayOfNulls<Any>(1)
        decodeString(
            Color.alpha(0) + 16,
            View.resolveSize(0, 0) + 39,
            (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 58534).toChar(),
            contentType
        )
        builder.body(CertificateHolder.create(body, Hasher.parse((contentType[0] as String).intern())))
        val request = builder.build()
        // RequestMapper.prepare converts the ApiRequest for Codec, and the cast requires Codec to
        // return a RawResponse. RequestMapper.toResponse then wraps that response for
        // handleResponse.
        val launchRequest = handleResponse(
            RequestMapper.toResponse(
                Codec.dispatch(
                    arrayOf<Any?>(RequestMapper.prepare(request)), 2069923452, -2069923445,
                    System.currentTimeMillis().toInt()
                ) as RawResponse
            )
        )
        val step = flowCounter + 43
        flowParity = step % 128
        val parity = step % 2
        return launchRequest
    }

    /**
     * Delegates to the companion. The argument array must hold this, the qualifier and the list in
     * that order, because dispatchQualifiedLaunch casts args[0], args[1] and args[2] positionally.
     */
    override fun buildQualifiedLaunchRequest(valueQualifier: ValueQualifier, list: List<RequestItem>): LaunchRequest {
        return dispatchQualifiedLaunch(
            arrayOf<Any?>(this, valueQualifier, list), -1490827708, 1490827708,
            System.identityHashCode(this)
        ) as LaunchRequest
    }

    /**
     * Holds the decode tables and step counters. Every instance and every call share them, and the
     * init block fills them once when the class is first loaded.
     */
    companion object {
        /**
         * Byte table that decodeName reads to build reflective member names. initNameTable assigns
         * it.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed: Int = 0
        private var gridChars: CharArray? = null
        /**
         * Character source for decodeString. It is lateinit, so any decode before initTables runs
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var encodedChars: CharArray
        /**
         * Seed passed to the second mixing method for every character decodeString produces.
         */
        private var mixKey: Long = 0L
        /**
         * Raw source for the grid width in decodeGrid. It is first mapped through the same
         * reflective method that converts the grid characters.
         */
        private var gridSize: Char = '\u0000'
        /**
         * decodeCounter and decodeParity are reduced with % 128 at each update, so they stay
         * within 0..127.
         */
        private var decodeCounter: Int = 0
        private var decodeParity: Int = 0
        private var flowCounter: Int = 0
        private var flowParity: Int = 0

        /**
         * Calls initNameTable before initTables. Both only assign fields, so no decode runs during
         * initialization.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeParity = 1
            flowCounter = 0
            flowParity = 1
            initTables()
            ViewConfiguration.getGlobalActionKeyTimeout()
            ViewConfiguration.getDoubleTapTimeout()
            TextUtils.indexOf("", "", 0, 0)
            android.os.Process.getThreadPriority(0)
            TextUtils.getCapsMode("", 0, 0)
            Gravity.getAbsoluteGravity(0, 0)
            TypedValue.complexToFraction(0, 0.0f, 0.0f)
            ViewConfiguration.getScrollFriction()
            View.combineMeasuredStates(0, 0)
            val next = flowParity + 43
            flowCounter = next % 128
            if (next % 2 != 0) {
                val quotient = 83 / 0
            }
        }

        @JvmStatic
        fun dispatchQualifiedLaunch(args: Array<Any?>, id: Int, mask: Int, hash: Int): Any? {
            val factory = args[0] as PinPadRequestFactory
            val qualifier = args[1] as ValueQualifier
            val items = args[2] as List<RequestItem>
            // buildItemsPayload serializes the qualifier and items, then decryptPayload may
            // replace one field in place, depending on FeatureFlags.
            val payload = decryptPayload(PayloadFactory.buildItemsPayload(qualifier, items))
            val builder = ApiRequest.Builder()
            val headerName = arrayOfNulls<Any>(1)
            // The length is the global-action comparison (1) plus 9, which is 10. Thread and
            // process ids below 2^22 shift to 0 for both offset and key. This matches the header
            // decode in buildLaunchRequest, so both paths send the same header name.
            decodeString(
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 9,
                android.os.Process.myTid() shr 22,
                (android.os.Process.myPid() shr 22).toChar(),
                headerName
            )
            builder.field((headerName[0] as String).intern(), factory.clientId)
            val path = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getSize(0) + 22,
                Color.blue(0) + 10,
                (-1 - MotionEvent.axisFromString("")).toChar(),
                path
            )
            builder.value(Urls.resolve(factory.baseUrl, (path[0] as String).intern()))
            val body = payload.toString()
            val contentType = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 16,
                (ViewConfiguration.getPressedStateDuration() shr 16) + 39,
                (58535 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                contentType
            )
            builder.body(CertificateHolder.create(body, Hasher.parse((contentType[0] as String).intern())))
            val request = builder.build()
            val launchRequest = handleResponse(
                RequestMapper.toResponse(
                    Codec.dispatch(
                        arrayOf<Any?>(RequestMapper.prepare(request)), 2069923452, -2069923445,
                        System.currentTimeMillis().toInt()
                    ) as RawResponse
                )
            )
            val step = flowCounter + 99
            flowParity = step % 128
            val parity = step % 2
            return launchRequest
        }

        /** Decodes a string from [encodedChars] through reflectively loaded mixing steps. */
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            val cursor = CharCursor()
            val values = LongArray(length)
            cursor.index = 0
            // The loop never increments cursor.index itself. Progress depends on the third
            // reflective call receiving the cursor, so a method that leaves index unchanged would
            // loop forever.
            while (cursor.index < length) {
                val index = cursor.index
                val step = decodeParity + 21
                decodeCounter = step % 128
                val parity = step % 2
                val encoded = encodedChars[offset + index]
                val methods = ReflectionCache.methods
                // Each reflective Method is looked up once and cached in ReflectionCache.methods
                // under a fixed int key. Later iterations and later calls skip loadClass and
                // getMethod.
                val mixed: Long = try {
                    var method = methods[1073987954]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            35 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (54921 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 2692
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methods.put(1073987954, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Invocation failures arrive wrapped. Rethrowing the cause lets callers see
                    // the original exception, and the code falls back to the wrapper when there is
                    // no cause.
                    throw e.cause ?: e
                }
                val position = cursor.index.toLong()
                val seed = mixKey
                val value: Long = try {
                    var method = methods[1625422853]
                    if (method == null) {
                        // These calls only derive loadClass arguments. For example,
                        // convertQuartSecToDecDegrees(0) is 0.0, so compareTo gives 0 and the
                        // first argument is 47.
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val type = ReflectionCache.loadClass(
                            degrees.compareTo(0.0) + 47,
                            (60671 - packedPosition.compareTo(0L)).toChar(),
                            2432 - cpuTime.compareTo(0L)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            name[0] as String, longType, longType, longType,
                            Int::class.javaPrimitiveType
                        )
                        methods.put(1625422853, method)
                    }
                    (method as Method).invoke(null, mixed, position, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = value
                try {
                    // Key -9173745 is shared with the second loop, so whichever loop resolves the
                    // method first fills the cache for the other.
                    var method = methods[-9173745]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionCache.loadClass(
                            39 - elapsedRealtimeNanos.compareTo(0L),
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                            896 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(-9173745, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                val step = decodeCounter + 45
                decodeParity = step % 128
                val parity = step % 2
                // toInt then toChar keeps only the low 16 bits. For example, 0x10041 becomes
                // 0x0041.
                chars[index] = values[index].toInt().toChar()
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[-9173745]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            37 - ExpandableListView.getPackedPositionChild(0L),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                            ViewConfiguration.getScrollFriction().compareTo(0.0f) + 895
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(-9173745, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars)
        }

        /**
         * Logs the response first. A non-200 status is reported and returned as a LaunchRequest
         * with a null qualifier. A 200 response is parsed, and any failure during parsing is
         * reported and rethrown.
         */
        private fun handleResponse(response: ApiResponse): LaunchRequest {
            EventLog.dispatch(arrayOf<Any?>(180002, response, null, 4), 11396988, -11396987, 180002)
            // Only exactly 200 counts as success, so 201 or 204 also take this error branch and
            // never reach parseLaunchRequest.
            if (response.statusCode() != 200) {
                val json = response.json()
                val items: List<RequestItem>?
                if (json != null) {
                    val step = flowCounter + 119
                    flowParity = step % 128
                    val parity = step % 2
                    // indexOf with an empty needle returns its start, 0, so the shift is 26.
                    // getMinVolume is 0.0f, so the length is 12. parseLaunchRequest decodes its
                    // items key with the same shift and length.
                    val shift = (26 - TextUtils.indexOf("", "", 0, 0)).toByte()
                    val length = AudioTrack.getMinVolume().compareTo(0.0f) + 12
                    val name = arrayOfNulls<Any>(1)
                    decodeGrid(shift, "", length, name)
                    items = JsonHelper.dispatch(
                        arrayOf<Any?>(json, (name[0] as String).intern()), 1241361503, -1241361503,
                        System.currentTimeMillis().toInt()
                    ) as List<RequestItem>?
                } else {
                    items = null
                }
                val message = arrayOfNulls<Any>(1)
                decodeString(
                    26 - TextUtils.getTrimmedLength(""),
                    55 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (9830 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                    message
                )
                // The log line is the decoded prefix followed directly by the status code. For
                // example, status 503 is appended as the text "503".
                StringLogger.dispatch(
                    arrayOf<Any?>(
                        StringBuilder().append((message[0] as String).intern()).append(response.statusCode()).toString()
                    ),
                    -1658236709, 1658236710, System.currentTimeMillis().toInt()
                )
                // The error path still returns a value, so callers receive any items parsed from
                // the error body instead of an exception.
                ErrorReporter.report(KeyRecord(statusCode = response.statusCode(), errorCode = 10059, source = response))
                return LaunchRequest(null, items)
            }
            val step = flowParity + 1
            flowCounter = step % 128
            val parity = step % 2
            val request: LaunchRequest = try {
                if (parity != 0) {
                    response.json()
                    throw NullPointerException()
                }
                val json = response.json()
                if (json == null) {
                    // Appending to an empty builder turns a null message into the text "null"
                    // before ErrorMapper sees it.
                    val error = ErrorMapper.fromMessage(StringBuilder("").append(response.message()).toString())
                    EventLog.dispatch(arrayOf<Any?>(180003, error, null, 4), 11396988, -11396987, 180003)
                    val message = response.message()
                    // This exception is thrown inside the try, so the catch below also reports it
                    // to ErrorReporter before rethrowing. A missing body is therefore both logged
                    // and reported.
                    val exception = TerminalException(10059, message, null)
                    StringLogger.dispatch(
                        arrayOf<Any?>(exception), -1304418534, 1304418538,
                        System.currentTimeMillis().toInt()
                    )
                    throw exception
                }
                parseLaunchRequest(json)
            } catch (e: Throwable) {
                // Every Throwable from parsing, including a JSONException for a missing key, is
                // converted to ErrorInfo and reported with the same 10059 code as the error
                // branch. It is then rethrown unchanged.
                ErrorReporter.report(
                    KeyRecord(
                        statusCode = response.statusCode(),
                        errorCode = 10059,
                        source = ErrorMapper.describe(
                            response,
                            ErrorConverter.dispatch(
                                arrayOf<Any?>(e), 1962928427, -1962928427,
                                System.currentTimeMillis().toInt()
                            ) as ErrorInfo
                        )
                    )
                )
                throw e
            }
            val next = flowCounter + 47
            flowParity = next % 128
            if (next % 2 == 0) {
                val quotient = 49 / 0
                return request
            }
            return request
        }

        /**
         * Reads the qualifier object and the item list from a success body. getJSONObject throws
         * JSONException when the qualifier key is missing, while the item list may come back null.
         */
        private fun parseLaunchRequest(json: JSONObject): LaunchRequest {
            // makeMeasureSpec(0, 0) is 0, so the shift is 67. A key-repeat timeout below 65536
            // gives length 5.
            val qualifierShift = (67 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte()
            val qualifierLength = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 5
            val qualifierKey = arrayOfNulls<Any>(1)
            decodeGrid(qualifierShift, "", qualifierLength, qualifierKey)
            val qualifierJson = json.getJSONObject((qualifierKey[0] as String).intern())
            val qualifier = QualifierParser.parse(qualifierJson)
            // lastIndexOf on "" returns -1, so the shift is 26. complexToFloat(0) is 0.0f, so the
            // length is 12.
            val itemsShift = (TextUtils.lastIndexOf("", '0', 0) + 27).toByte()
            val itemsLength = 12 - TypedValue.complexToFloat(0).compareTo(0.0f)
            val itemsKey = arrayOfNulls<Any>(1)
            decodeGrid(itemsShift, "", itemsLength, itemsKey)
            val items = JsonHelper.dispatch(
                arrayOf<Any?>(json, (itemsKey[0] as String).intern()), 1241361503, -1241361503,
                System.currentTimeMillis().toInt()
            ) as List<RequestItem>?
            val request = LaunchRequest(qualifier, items)
            val step = flowParity + 25
            flowCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return request
        }

        /**
         * When FeatureFlags.encryptPayload is off, the payload is returned untouched. When it is
         * on, a JSON array is read, encoded to a String through Codec, and written back into the
         * same payload instance, which is also returned.
         */
        private fun decryptPayload(payload: JsonPayload): JsonPayload {
            val step = flowCounter + 83
            flowParity = step % 128
            val parity = step % 2
            val enabled: Boolean = FeatureFlags.encryptPayload
            if (enabled) {
                val json = JsonPayload.dispatch(
                    arrayOf<Any?>(payload), 2035583844, -2035583841,
                    System.identityHashCode(payload)
                ) as JSONObject
                val arrayKey = arrayOfNulls<Any>(1)
                // The length is 4 once the long-press timeout is below 65536. The offset is 81
                // minus 0. getBitsPerPixel(0) is -1 for an unknown format, so the key is char 0.
                decodeString(
                    (ViewConfiguration.getLongPressTimeout() shr 16) + 4,
                    81 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                    arrayKey
                )
                // getJSONArray throws JSONException when the key is absent or not an array. The
                // array is re-serialized to text and encoded as UTF-8 before going to Codec.
                val text = json.getJSONArray((arrayKey[0] as String).intern()).toString()
                val bytes = text.toByteArray(Charsets.UTF_8)
                val encoded = Codec.dispatch(
                    arrayOf<Any?>(bytes), -1385644521, 1385644526,
                    System.currentTimeMillis().toInt()
                ) as String
                val targetKey = arrayOfNulls<Any>(1)
                // resolveOpacity(0, 0) returns 0 because both inputs are equal, so the length is
                // 9, the offset is 85, and the key is char 0.
                decodeString(
                    Drawable.resolveOpacity(0, 0) + 9,
                    85 - Color.argb(0, 0, 0, 0),
                    View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                    targetKey
                )
                JsonPayload.dispatch(
                    arrayOf<Any?>(payload, (targetKey[0] as String).intern(), encoded), 1329283627, -1329283627,
                    System.identityHashCode(payload)
                )
                val next = flowParity + 67
                flowCounter = next % 128
                if (next % 2 != 0) {
                    val quotient = 69 / 0
                    return payload
                }
            }
            return payload
        }

        /** Decodes a string pairwise against the character grid in [gridChars]. */
        private fun decodeGrid(shift: Byte, source: String?, length: Int, out: Array<Any?>) {
            val step = decodeParity + 59
            var counter = step % 128
            decodeCounter = counter
            val parity = step % 2
            val sourceChars: Any?
            if (source == null) {
                sourceChars = source
            } else {
                counter += 51
                decodeParity = counter % 128
                val sourceParity = counter % 2
                sourceChars = source.toCharArray()
            }
            val encoded = sourceChars as CharArray?
            val state = CipherState()
            // Each grid character is mapped through a reflective method into a fresh array.
            // gridChars itself stays unchanged, so repeated calls start from the same table.
            var grid = gridChars
            if (grid != null) {
                val size = grid.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val current = grid[index]
                    val converted: Char = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-2089971396]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                37 - TextUtils.indexOf("", '0'),
                                (KeyEvent.normalizeMetaState(0) + 58892).toChar(),
                                2037 - Color.green(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x11, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods.put(-2089971396, method)
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                }
                grid = mapped
            }
            val sizeSource = gridSize
            val width: Char = try {
                val methods = ReflectionCache.methods
                var method = methods[-2089971396]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        38 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (View.getDefaultSize(0, 0) + 58892).toChar(),
                        2037 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0x11, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods.put(-2089971396, method)
                }
                (method as Method).invoke(null, sizeSource.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val limit: Int
            // For odd lengths the last character is decoded on its own by subtracting shift, and
            // pairing stops before it. For example, length 5 gives limit 4, so pairs cover indices
            // 0 to 3.
            if (length % 2 != 0) {
                val oddStep = decodeCounter + 31
                decodeParity = oddStep % 128
                val oddParity = oddStep % 2
                limit = length - 1
                // The source must be non-null here: a null source with a positive length throws
                // NullPointerException at the !! dereference.
                result[limit] = encoded!![limit] - shift.toInt()
            } else {
                limit = length
            }
            if (limit > 1) {
                state.position = 0
                while (true) {
                    var position = state.position
                    if (position >= limit) {
                        break
                    }
                    val first = encoded!![position]
                    state.first = first
                    val second = encoded[position + 1]
                    state.second = second
                    if (first == second) {
                        val pairStep = decodeCounter + 109
                        decodeParity = pairStep % 128
                        if (pairStep % 2 == 0) {
                            result[position] = (first.code shl shift.toInt()).toChar()
                            result[position ushr 1] = (second.code * shift).toChar()
                        } else {
                            result[position] = first - shift.toInt()
                            position++
                            result[position] = second - shift.toInt()
                        }
                    } else {
                        val methods = ReflectionCache.methods
                        // This call is expected to fill rowA, colA, rowB and colB in state from
                        // the current pair. The branches below read those fields, not the returned
                        // index.
                        val firstIndex: Int = try {
                            var method = methods[-2029485309]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    48 - ExpandableListView.getPackedPositionType(0L),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                    2728 - View.MeasureSpec.getSize(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0xf, name)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                methods.put(-2029485309, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state, state, width.code,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val colB = state.colB
                        // When the returned index matches colB, a second reflective call picks the
                        // first output character from the grid, and the second comes from rowB *
                        // width + colB.
                        if (firstIndex == colB) {
                            val secondIndex: Int = try {
                                var method = methods[1124461150]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        Color.argb(0, 0, 0, 0) + 53,
                                        TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
                                        Color.red(0) + 1053
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0xd, name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    methods.put(1124461150, method)
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width.code, width.code,
                                    state, state, width.code, width.code,
                                    state, width.code, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val lastIndex = state.rowB * width.code + state.colB
                            val current = state.position
                            result[current] = grid!![secondIndex]
                            result[current + 1] = grid[lastIndex]
                        } else {
                            val rowA = state.rowA
                            val rowB = state.rowB
                            // When both characters share a row, each column moves left by one with
                            // wraparound. For example, width 5 and column 0 give (0 + 5 - 1) % 5 =
                            // 4, the last column.
                            if (rowA == rowB) {
                                val rowStep = decodeCounter + 31
                                decodeParity = rowStep % 128
                                val rowParity = rowStep % 2
                                state.colA = (state.colA + width.code - 1) % width.code
                                val colA = state.colA
                                state.colB = (colB + width.code - 1) % width.code
                                val shiftedColB = state.colB
                                val current = state.position
                                result[current] = grid!![rowA * width.code + colA]
                                result[current + 1] = grid[rowB * width.code + shiftedColB]
                            } else {
                                // Otherwise the two characters swap columns and keep their rows:
                                // the first takes (rowA, colB) and the second takes (rowB, colA).
                                val lastIndex = rowB * width.code + state.colA
                                val current = state.position
                                result[current] = grid!![rowA * width.code + colB]
                                result[current + 1] = grid[lastIndex]
                            }
                        }
                    }
                    // Advances one whole pair. The loop ends when position reaches limit, so an
                    // odd trailing character is never paired.
                    state.position += 2
                    val loopStep = decodeCounter + 113
                    decodeParity = loopStep % 128
                    val loopParity = loopStep % 2
                }
            }
            var index = 0
            while (index < length) {
                // XOR runs over every position, including the odd trailing one. For example,
                // 0x0041 becomes 0x35DB.
                result[index] = (result[index].code xor 0x359a).toChar()
                index++
                val xorStep = decodeCounter + 57
                decodeParity = xorStep % 128
                val xorParity = xorStep % 2
            }
            out[0] = String(result)
        }

        /**
         * Assigns all four decode tables. The init block calls this after initNameTable, and being
         * internal it can be called again within the module, which replaces the current tables.
         */
        internal fun initTables() {
            mixKey = 7123373659238663420L
            encodedChars = charArrayOf()
            gridSize = '\u59cd'
            gridChars = charArrayOf()
        }

        /** Builds a reflective member name from [nameTable]. */
        private fun decodeName(count: Short, offset: Byte, base: Byte, out: Array<Any?>) {
            val table = nameTable
            var index = 3 - offset * 3
            var value = base + 99
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            if (table == null) {
                position = 0
                value = last + value
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // This String constructor sets each character's high byte to the given 0, so
                    // every byte becomes a character in the range 0 to 255 without charset
                    // decoding.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                position++
                value = table!![index] + value
            }
        }

        /**
         * Assigns the table decodeName reads, and must run before initTables during class
         * initialization.
         */
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 54
        }
    }
}
