/*
 * Completes an outgoing request's headers, sends it down the chain and, in one case, rebuilds the
 * response before returning it. `intercept` fills in only the headers the caller left unset, using
 * the body's content type and length, the URL, the params from `paramSource` and fixed values. It
 * passes the response headers back to `paramSource` and, when it added its own header and the
 * response answers with the matching value, replaces the response body and headers. Every header
 * name and value comes from `decodeChars` or `decodeBlocks` at run time, each writing its result
 * into a one-element array. Those helpers reach their arithmetic through methods looked up
 * reflectively once and cached. The companion counters `flowCounter`/`flowSeed` and
 * `decodeCounter`/`decodeSeed` are shared by all instances and calls, and some branches depend on
 * their parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.IOException
import java.lang.reflect.Method

/**
 * Interceptor that completes the request headers from the request body, its URL and the
 * params held by [paramSource], hands the response headers back to the param store and,
 * when it added its own header to the request, wraps the response body's source.
 */
class RequestSigner(
    private val paramSource: ParamSource
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The original request is kept unchanged: header lookups below read from it, edits go to
        // `builder`, and it is attached again to the returned response at the end.
        val request = chain.request()
        val builder = request.builder()
        val body = request.body()
        // Only requests with a body get the body-derived headers; requests without one go straight
        // to the URL step.
        if (body != null) {
            // The flow counters are updated with modulo 128, so starting from `flowSeed` = 1 this
            // stores 22 in `flowCounter`. They are companion state with no locking, so concurrent
            // calls interleave their updates.
            val bodyStep = flowSeed + 21
            flowCounter = bodyStep % 128
            val contentType = body.contentType()
            if (contentType != null) {
                val typeLength = 12 - (ViewConfiguration.getPressedStateDuration() shr 16)
                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                // The nested `if` gives the sign of the elapsed CPU time (-1, 0 or 1), so
                // `typeOffset` is 2, 1 or 0. The length, offset and key together pick the slice of
                // `encodedChars` that `decodeChars` turns into the header name.
                val typeOffset = 1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val typeKey = (1 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toChar()
                val typeName = arrayOfNulls<Any>(1)
                decodeChars(typeLength, typeOffset, typeKey, typeName)
                // The content type is written through its `toString()` form. Names are interned so
                // equal decoded strings share one instance.
                builder.put((typeName[0] as String).intern(), contentType.toString())
            }
            val contentLength = body.contentLength()
            // A length of -1 means unknown. A known length puts one header holding the length and
            // removes another. An unknown length instead puts a fixed name and value pair and
            // removes a third name, so the two paths are mutually exclusive.
            if (contentLength != -1L) {
                val sizeLength = 14 - Gravity.getAbsoluteGravity(0, 0)
                val sizeOffset = 12 - TextUtils.indexOf("", "")
                val sizeKey = (ExpandableListView.getPackedPositionType(0L) + 60653).toChar()
                val sizeName = arrayOfNulls<Any>(1)
                decodeChars(sizeLength, sizeOffset, sizeKey, sizeName)
                builder.put((sizeName[0] as String).intern(), contentLength.toString())
                val removedLength = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 17
                val removedName = arrayOfNulls<Any>(1)
                // `decodeBlocks` gets an empty word array here. Only `removedLength` varies
                // between this call and the others with empty input.
                decodeBlocks(intArrayOf(), removedLength, removedName)
                builder.removeHeader((removedName[0] as String).intern())
            } else {
                val chunkedLength = 17 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                val chunkedName = arrayOfNulls<Any>(1)
                decodeBlocks(intArrayOf(), chunkedLength, chunkedName)
                val name = (chunkedName[0] as String).intern()
                val chunkedValueLength = TextUtils.indexOf("", '0') + 8
                val chunkedValue = arrayOfNulls<Any>(1)
                decodeBlocks(intArrayOf(), chunkedValueLength, chunkedValue)
                builder.put(name, (chunkedValue[0] as String).intern())
                val removedLength = ExpandableListView.getPackedPositionGroup(0L) + 14
                val removedOffset = 12 - View.MeasureSpec.makeMeasureSpec(0, 0)
                val removedKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 60654).toChar()
                val removedName = arrayOfNulls<Any>(1)
                decodeChars(removedLength, removedOffset, removedKey, removedName)
                builder.removeHeader((removedName[0] as String).intern())
            }
        }

        // The next block adds the URL-derived header only when the caller did not already set it,
        // so a header supplied by the caller always wins over the computed one.
        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
        val urlLength = 5 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1)
        val urlOffset = 26 - Color.green(0)
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        val urlKey = (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1).toChar()
        val urlName = arrayOfNulls<Any>(1)
        decodeChars(urlLength, urlOffset, urlKey, urlName)
        if (request.header((urlName[0] as String).intern()) == null) {
            val realtime = SystemClock.elapsedRealtime()
            val urlHeaderLength = (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 3
            val complexFloat = TypedValue.complexToFloat(0)
            val urlHeaderOffset = (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1) + 26
            val urlHeaderKey = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
            val urlHeaderName = arrayOfNulls<Any>(1)
            decodeChars(urlHeaderLength, urlHeaderOffset, urlHeaderKey, urlHeaderName)
            // The value is computed by `Urls.toHeaderValue` from the request URL, not from any
            // header.
            builder.put((urlHeaderName[0] as String).intern(), Urls.toHeaderValue(request.url()))
            val urlStep = flowSeed + 69
            flowCounter = urlStep % 128
        }

        // Name of the next header checked for absence; it is decoded from an empty word array with
        // a length of 10 plus the absolute-gravity result.
        val connectionLength = Gravity.getAbsoluteGravity(0, 0) + 10
        val connectionName = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), connectionLength, connectionName)
        // When this header is missing, the parity of `flowCounter + 3` chooses which of two
        // decoded name and value pairs is put. For example, `flowCounter` = 22 gives 25, which is
        // odd, so the second branch runs.
        if (request.header((connectionName[0] as String).intern()) == null) {
            val connectionStep = flowCounter + 3
            flowSeed = connectionStep % 128
            val name: String
            val value: Any?
            if (connectionStep % 2 == 0) {
                // Kotlin uses only the low five bits of an `Int` shift count, so the product is
                // reduced modulo 32 before shifting 59.
                val nameLength = 59 shr (ViewConfiguration.getMaximumFlingVelocity() * 69)
                val nameOut = arrayOfNulls<Any>(1)
                decodeBlocks(intArrayOf(), nameLength, nameOut)
                name = (nameOut[0] as String).intern()
                val valueLength = Color.argb(0, 0, 0, 0) + 67
                val valueOut = arrayOfNulls<Any>(1)
                decodeBlocks(intArrayOf(), valueLength, valueOut)
                value = valueOut[0]
            } else {
                val nameLength = 10 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                val nameOut = arrayOfNulls<Any>(1)
                decodeBlocks(intArrayOf(), nameLength, nameOut)
                name = (nameOut[0] as String).intern()
                val valueLength = Color.argb(0, 0, 0, 0) + 10
                val valueOut = arrayOfNulls<Any>(1)
                decodeBlocks(intArrayOf(), valueLength, valueOut)
                value = valueOut[0]
            }
            // Both branches produce a name and a value, so exactly one header is put whichever
            // branch ran.
            builder.put(name, (value as String).intern())
            val nextStep = flowCounter + 97
            flowSeed = nextStep % 128
        }

        // The encoding step first looks up one header, then a second. The interceptor adds its own
        // header only if both are absent from the original request.
        val encodingLength = 15 - (ViewConfiguration.getTapTimeout() shr 16)
        val encodingOffset = 30 - View.getDefaultSize(0, 0)
        val encodingKey = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 20752).toChar()
        val encodingName = arrayOfNulls<Any>(1)
        decodeChars(encodingLength, encodingOffset, encodingKey, encodingName)
        // Set when this interceptor adds its own header; the response body is then wrapped below.
        val wrapBody: Boolean
        if (request.header((encodingName[0] as String).intern()) == null) {
            val realtime = SystemClock.elapsedRealtime()
            val rangeLength = 6 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1)
            val rangeOffset = 45 - (android.os.Process.myTid() shr 22)
            val rangeKey = (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
            val rangeName = arrayOfNulls<Any>(1)
            decodeChars(rangeLength, rangeOffset, rangeKey, rangeName)
            // A nested lookup: when either header is already present, `wrapBody` stays false and
            // the response is later returned without body replacement.
            if (request.header((rangeName[0] as String).intern()) == null) {
                val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                val addedLength = (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1) + 15
                val addedOffset = 30 - (ViewConfiguration.getEdgeSlop() shr 16)
                val uptime = SystemClock.uptimeMillis()
                val addedKey = (20753 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar()
                val addedName = arrayOfNulls<Any>(1)
                decodeChars(addedLength, addedOffset, addedKey, addedName)
                val name = (addedName[0] as String).intern()
                val complexFloat = TypedValue.complexToFloat(0)
                val addedValueLength = 4 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1)
                val addedValue = arrayOfNulls<Any>(1)
                // This call and the one at the response step decode the same two words. The header
                // value sent here and the value expected back therefore come from one source,
                // differing only in the requested length.
                decodeBlocks(intArrayOf(-1914693874, 454013391), addedValueLength, addedValue)
                builder.put(name, (addedValue[0] as String).intern())
                wrapBody = true
            } else {
                wrapBody = false
            }
        } else {
            wrapBody = false
        }

        val params = paramSource.paramsFor(request.url())
        val addParams: Boolean
        // Even with params present, the header is added only when `flowSeed + 9` is even. For
        // example, `flowSeed` = 25 gives 34, so params are added; `flowSeed` = 24 gives 33, so
        // they are skipped.
        if (params.isNotEmpty()) {
            val paramsStep = flowSeed + 9
            flowCounter = paramsStep % 128
            addParams = paramsStep % 2 == 0
        } else {
            addParams = false
        }
        if (addParams) {
            val threadTime = SystemClock.currentThreadTimeMillis()
            // Unlike the other sign expressions, this one compares the thread time against -1
            // rather than 0, giving -1, 0 or 1 around that threshold.
            val paramsLength = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 5
            val paramsOffset = 50 - KeyEvent.keyCodeFromString("")
            val paramsKey = (TextUtils.indexOf("", '0', 0) + 1).toChar()
            val paramsName = arrayOfNulls<Any>(1)
            decodeChars(paramsLength, paramsOffset, paramsKey, paramsName)
            // The header value is the params joined by `joinEntries` into name=value entries.
            builder.put((paramsName[0] as String).intern(), joinEntries(params))
        }

        val quartSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val agentLength = (if (quartSeconds > 0.0) 1 else if (quartSeconds == 0.0) 0 else -1) + 10
        val agentOffset = 56 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val agentKey = (59054 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
        val agentName = arrayOfNulls<Any>(1)
        decodeChars(agentLength, agentOffset, agentKey, agentName)
        // The last header is added only when absent. Its value is decoded from an empty word array
        // with a length of 12 plus the sign of the elapsed CPU time.
        if (request.header((agentName[0] as String).intern()) == null) {
            val nameLength = (ViewConfiguration.getFadingEdgeLength() shr 16) + 10
            val nameOffset = 56 - (ViewConfiguration.getTouchSlop() shr 8)
            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val nameKey = (59053 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1)).toChar()
            val nameOut = arrayOfNulls<Any>(1)
            decodeChars(nameLength, nameOffset, nameKey, nameOut)
            val name = (nameOut[0] as String).intern()
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val valueLength = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 12
            val valueOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(), valueLength, valueOut)
            builder.put(name, (valueOut[0] as String).intern())
        }

        // The request sent is the edited copy. Any exception from `proceed` leaves this method
        // before the params are stored.
        val response = chain.proceed(builder.build())
        // Response headers are handed to the param store for the original URL before any wrapping,
        // so this runs on every successful response.
        ResponseUtil.storeParams(paramSource, request.url(), response.headers())
        // The response is rebuilt around the original request, not the edited one, so callers see
        // their own headers on `response.request`.
        val responseBuilder = response.newBuilder().request(request)
        // Body replacement needs two things: this interceptor added its header, and the response
        // header decoded below equals the expected value, ignoring case.
        if (wrapBody) {
            val expectedLength = 4 - (ViewConfiguration.getScrollBarSize() shr 8)
            val expectedOut = arrayOfNulls<Any>(1)
            decodeBlocks(intArrayOf(-1914693874, 454013391), expectedLength, expectedOut)
            val expected = (expectedOut[0] as String).intern()
            val headerLength = 16 - (android.os.Process.myTid() shr 22)
            val headerOffset = 66 - TextUtils.getOffsetAfter("", 0)
            val headerKey = (39761 - View.resolveSize(0, 0)).toChar()
            val headerOut = arrayOfNulls<Any>(1)
            decodeChars(headerLength, headerOffset, headerKey, headerOut)
            if (expected.equals(Response.headerValue(response, (headerOut[0] as String).intern()), ignoreCase = true)) {
                // `flowSeed + 89` modulo 128 is stored, and its parity chooses how the body check
                // below is made.
                val wrapStep = flowSeed + 89
                flowCounter = wrapStep % 128
                if (wrapStep % 2 != 0) {
                    val hasBody = ResponseUtil.hasBody(response)
                    val marker = try {
                        val trap = 57 / 0
                        if (hasBody) 24 else 85
                    } catch (e: Throwable) {
                        throw e
                    }
                    if (marker == 85) {
                        return responseBuilder.build()
                    }
                } else if (!ResponseUtil.hasBody(response)) {
                    // A response without a body is returned with its original headers and body.
                    return responseBuilder.build()
                }
                // Only reached when the response has a body by the check above.
                val bodyStep = flowSeed + 51
                flowCounter = bodyStep % 128
                val responseBody = response.body()
                // A null body leaves the builder unchanged, so the response falls through to the
                // plain build at the end.
                if (responseBody != null) {
                    // `WrappedSource` reads from the original body's source, so the new body
                    // consumes the original stream rather than a copy.
                    val source = WrappedSource(responseBody.source())
                    val headersBuilder = response.headers().newBuilder()
                    val firstLength = 16 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val realtime = SystemClock.elapsedRealtime()
                    val firstOffset = (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 65
                    val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val firstKey = (39761 - (if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1)).toChar()
                    val firstName = arrayOfNulls<Any>(1)
                    decodeChars(firstLength, firstOffset, firstKey, firstName)
                    // `Headers.Builder.dispatch` receives the headers builder and a decoded name,
                    // plus two fixed numbers and the builder's identity hash. The returned builder
                    // is cast back and passed to a second dispatch with another name.
                    val strippedBuilder = Headers.Builder.dispatch(arrayOf<Any?>(headersBuilder,
                        (firstName[0] as String).intern()), -1088544127, 1088544127,
                        System.identityHashCode(headersBuilder)) as Headers.Builder
                    val secondLength = TextUtils.lastIndexOf("", '0', 0, 0) + 15
                    val secondOffset = KeyEvent.normalizeMetaState(0) + 12
                    val secondKey = ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 60653).toChar()
                    val secondName = arrayOfNulls<Any>(1)
                    decodeChars(secondLength, secondOffset, secondKey, secondName)
                    // The result of the second dispatch replaces all response headers on
                    // `responseBuilder`.
                    responseBuilder.headers((Headers.Builder.dispatch(arrayOf<Any?>(strippedBuilder,
                        (secondName[0] as String).intern()), -1088544127, 1088544127,
                        System.identityHashCode(strippedBuilder)) as Headers.Builder).build())
                    val typeLength = 12 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val typeOffset = TextUtils.indexOf("", "")
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val typeKey = ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) - 1).toChar()
                    val typeName = arrayOfNulls<Any>(1)
                    decodeChars(typeLength, typeOffset, typeKey, typeName)
                    // The content type is read from the original response's headers, which are
                    // unaffected by the replacement above.
                    val contentType = Response.headerValue(response, (typeName[0] as String).intern())
                    // The new body reports a length of -1 (unknown) and reads the wrapped source
                    // through the `BufferedSource` returned by `Buffering.dispatch`.
                    responseBuilder.body(SourceResponseBody(contentType, -1L,
                        Buffering.dispatch(arrayOf<Any?>(source), 1816794522, -1816794519,
                            System.currentTimeMillis().toInt()) as BufferedSource))
                    val lastStep = flowSeed + 93
                    flowCounter = lastStep % 128
                }
            }
        }
        // Every path that skips replacement returns the original headers and body with the
        // original request attached.
        return responseBuilder.build()
    }

    /**
     * Decode tables, keys and counters shared by every `RequestSigner`. All are mutable `var`s
     * with no synchronization.
     */
    private companion object {
        /**
         * Read by `context`; the code there treats it as null until `initDecodeTable` runs.
         */
        private var ENCODED_BYTES: ByteArray? = null
        private var nameSeed = 0

        /**
         * Companion members initialize in declaration order, so this runs after `ENCODED_BYTES`
         * and `nameSeed` are set to their defaults and before the counters below are initialized.
         */
        init {
            initDecodeTable()
        }

        private var decodeCounter = 0
        private var decodeSeed = 1
        /**
         * After their first update, `flowCounter` and `flowSeed` hold values in 0..127, since
         * every update stores a sum modulo 128.
         */
        private var flowCounter = 0
        private var flowSeed = 1
        /**
         * Passed as the third argument to the mixing method in `decodeChars` for every character.
         */
        private var charKey = -6441177540338371146L
        /**
         * Indexed by `decodeChars` as offset plus position.
         */
        private var encodedChars = charArrayOf()
        /**
         * Source of the round keys in `decodeBlocks`. The rounds read indices 0 through 17, so at
         * least 18 entries are needed.
         */
        private var blockKeys: IntArray? = intArrayOf()

        @JvmStatic
        private fun initDecodeTable() {
            // Sets the byte table and the seed whose low three bits `decodeChars` uses when
            // resolving a method name.
            ENCODED_BYTES = byteArrayOf()
            nameSeed = 201
        }

        @JvmStatic
        private fun joinEntries(params: List<Param>): String {
            val builder = StringBuilder()
            params.forEachIndexed { index, param ->
                if (index > 0) {
                    // The flow counters also advance here, once per separator and once per entry.
                    // This shifts the parity seen by later branches in `intercept`.
                    val separatorStep = flowCounter + 75
                    flowSeed = separatorStep % 128
                    val minVolume = AudioTrack.getMinVolume()
                    val separatorLength = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2
                    val separatorOffset = 82 - TextUtils.indexOf("", "", 0)
                    val separatorKey = KeyEvent.getDeadChar(0, 0).toChar()
                    val separator = arrayOfNulls<Any>(1)
                    // The separator is decoded again for each entry rather than once per call.
                    decodeChars(separatorLength, separatorOffset, separatorKey, separator)
                    builder.append((separator[0] as String).intern())
                }
                builder.append(param.name())
                builder.append('=')
                builder.append(param.value())
                val entryStep = flowCounter + 125
                flowSeed = entryStep % 128
            }
            return builder.toString()
        }

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] with [key] through the
         * reflectively loaded helpers and stores the result in `out[0]`.
         */
        @JvmStatic
        private fun decodeChars(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            // Works in two passes. The first converts each selected encoded char to a `Long` by
            // one reflective method, then mixes it with the position, `charKey` and `key` through
            // a second. The second pass narrows each result to a `Char`. A third reflective call
            // advances `state.index`, and it is the only thing that moves the loop forward.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            // Ends only when `state.index` reaches `length`. A `length` of 0 skips both passes and
            // yields an empty string.
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                val step = decodeSeed + 37
                decodeCounter = step % 128
                // The parity of `decodeSeed + 37` chooses the branch. For example, `decodeSeed` =
                // 1 gives 38, which is even, so the first branch reads `encodedChars[offset +
                // index]`.
                if (step % 2 == 0) {
                    val encoded = encodedChars[offset + index]
                    val converted = try {
                        val args = arrayOf<Any?>(encoded.code)
                        val cache = HiddenClasses.methodCache
                        // Methods are cached in `HiddenClasses.methodCache` under fixed int keys.
                        // The class load and name resolution below happen only on the first miss
                        // for each key.
                        var method = cache[1073987954]
                        if (method == null) {
                            val classId = Color.blue(0) + 35
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val cls = HiddenClasses.load(classId,
                                (54922 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                                2693 - Color.blue(0)) as Class<*>
                            // The method name's parameters come from the low three bits of
                            // `nameSeed`, with the second value one less than the first.
                            val first = (nameSeed and 7).toByte()
                            val second = (first - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            context(first.toInt(), second.toShort(), second.toInt(), methodName)
                            method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[1073987954] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Reflective calls wrap the callee's exception. Rethrowing the cause
                        // passes on the original exception, or the caught one itself when there is
                        // no cause.
                        throw e.cause ?: e
                    }
                    // The position is read before the advancing call below, so each value is mixed
                    // with its own index.
                    val position = state.index.toLong()
                    val mixKey = charKey
                    val mixed = try {
                        val args = arrayOf<Any?>(converted, position, mixKey, key.code)
                        val cache = HiddenClasses.methodCache
                        var method = cache[1625422853]
                        if (method == null) {
                            val cls = HiddenClasses.load(47 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (60672 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2431) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            context(0, 0, 0, methodName);
                            val name = methodName[0] as String
                            val longType = Long::class.javaPrimitiveType
                            val types = arrayOf(longType, longType, longType, Int::class.javaPrimitiveType)
                            method = cls.getMethod(name, *types)
                            cache[1625422853] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Stored at the index captured at the top of this iteration, before
                    // `state.index` moves.
                    values[index] = mixed
                    try {
                        // The state object is passed in both argument slots. This call is what
                        // advances `state.index` for the loop.
                        val args = arrayOf<Any?>(state, state)
                        val cache = HiddenClasses.methodCache
                        var method = cache[-9173745]
                        if (method == null) {
                            val classId = (android.os.Process.myTid() shr 22) + 38
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = HiddenClasses.load(classId,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 896) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            context(2, 0, 0, methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            cache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val encoded = encodedChars[offset % index]
                    val converted = try {
                        val args = arrayOf<Any?>(encoded.code)
                        val cache = HiddenClasses.methodCache
                        var method = cache[1073987954]
                        if (method == null) {
                            val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = HiddenClasses.load(
                                35 - (if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1),
                                (KeyEvent.normalizeMetaState(0) + 54922).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 2694) as Class<*>
                            val first = (nameSeed and 7).toByte()
                            val second = (first - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            context(first.toInt(), second.toShort(), second.toInt(), methodName)
                            method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[1073987954] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val mixKey = charKey
                    val mixed = try {
                        val args = arrayOf<Any?>(converted, position, mixKey, key.code)
                        val cache = HiddenClasses.methodCache
                        var method = cache[1625422853]
                        if (method == null) {
                            val classId = (ViewConfiguration.getTapTimeout() shr 16) + 47
                            val classKey = (TextUtils.indexOf("", "") + 60672).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = HiddenClasses.load(classId, classKey,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2431) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            context(0, 0, 0, methodName);
                            val name = methodName[0] as String
                            val longType = Long::class.javaPrimitiveType
                            val types = arrayOf(longType, longType, longType, Int::class.javaPrimitiveType)
                            method = cls.getMethod(name, *types)
                            cache[1625422853] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = mixed
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = HiddenClasses.methodCache
                        var method = cache[-9173745]
                        if (method == null) {
                            val cls = HiddenClasses.load(38 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 896) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            context(2, 0, 0, methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            cache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass restarts the shared index at 0 and walks the mixed values in the
            // same order.
            val chars = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    // The result is delivered through `out[0]` rather than a return value,
                    // matching how every caller reads it.
                    out[0] = String(chars)
                    return
                }
                // This pass updates `decodeSeed` from `decodeCounter`, which the first pass set,
                // so the next call's branch parity depends on this call.
                val step = decodeCounter + 101
                decodeSeed = step % 128
                // `toInt().toChar()` keeps only the low 16 bits. For example, 0x10041L becomes the
                // char with code 0x41.
                chars[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = HiddenClasses.methodCache
                    var method = cache[-9173745]
                    if (method == null) {
                        val cls = HiddenClasses.load(38 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            View.resolveSize(0, 0) + 896) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        context(2, 0, 0, methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Decodes the packed [input] words with the round keys in [blockKeys] and stores the first
         * [outLength] characters in `out[0]`.
         */
        @JvmStatic
        private fun decodeBlocks(input: IntArray, outLength: Int, out: Array<Any?>) {
            // Decodes `input` in 64-bit blocks with a 16-round Feistel structure. The round keys
            // are `blockKeys`, each passed through a reflective int-to-int method. The output
            // holds two chars per input word, and `outLength` selects how many are returned.
            val state = BlockState()
            val block = CharArray(4)
            val chars = CharArray(input.size * 2)
            var keys = blockKeys
            if (keys != null) {
                val step = decodeCounter + 73
                decodeSeed = step % 128
                val count = keys.size
                val mapped = IntArray(count)
                var i = 0
                while (i < count) {
                    val value = keys[i]
                    val converted = try {
                        val args = arrayOf<Any?>(value)
                        val cache = HiddenClasses.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val classId = (ViewConfiguration.getFadingEdgeLength() shr 16) + 34
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = HiddenClasses.load(classId,
                                (1 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toChar(),
                                TextUtils.getTrimmedLength("") + 1194) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            context(22, 0, 0, methodName)
                            method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = converted
                    i++
                    val next = decodeCounter + 99
                    decodeSeed = next % 128
                }
                keys = mapped
            }
            // The count of mapped keys fixes the size of `roundKeys`.
            val length = keys!!.size
            val roundKeys = IntArray(length)
            // The second mapping pass over `blockKeys` produces the values actually copied into
            // `roundKeys`.
            var source = blockKeys
            if (source != null) {
                val count = source.size
                val mapped = IntArray(count)
                var i = 0
                while (i < count) {
                    val step = decodeCounter + 21
                    decodeSeed = step % 128
                    if (step % 2 == 0) {
                        val value = source[i]
                        val converted = try {
                            val args = arrayOf<Any?>(value)
                            val cache = HiddenClasses.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                val cls = HiddenClasses.load((ViewConfiguration.getScrollDefaultDelay() shr 16) + 34,
                                    TextUtils.indexOf("", "").toChar(),
                                    1193 - TextUtils.indexOf("", '0')) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                context(22, 0, 0, methodName)
                                method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[i] = converted
                        i /= 1
                    } else {
                        val value = source[i]
                        val converted = try {
                            val args = arrayOf<Any?>(value)
                            val cache = HiddenClasses.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                val cls = HiddenClasses.load(34 - ExpandableListView.getPackedPositionGroup(0L),
                                    Gravity.getAbsoluteGravity(0, 0).toChar(), 1194 - Color.red(0)) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                context(22, 0, 0, methodName)
                                method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[i] = converted
                        i++
                    }
                    val next = decodeCounter + 1
                    decodeSeed = next % 128
                }
                source = mapped
            }
            // Copies `length` entries, so the mapped source must be at least as long as the first
            // pass's result.
            System.arraycopy(source, 0, roundKeys, 0, length)
            state.position = 0
            // Each block consumes two input words, so `input` needs an even length.
            // `state.position` is moved only by the reflective call at the end of the block.
            while (true) {
                var cursor = state.position
                if (cursor >= input.size) {
                    break
                }
                val word = input[cursor]
                // The high and low 16 bits of each word become two chars. `block` holds the four
                // chars of the current 64-bit block.
                val first = (word shr 16).toChar()
                block[0] = first
                val second = word.toChar()
                block[1] = second
                val third = (input[cursor + 1] shr 16).toChar()
                block[2] = third
                cursor++
                val fourth = input[cursor].toChar()
                block[3] = fourth
                // Reassembles the first word from its halves. For example, the chars 0x0041 and
                // 0x0042 give 0x00410042.
                state.left = (first.code shl 16) + second.code
                state.right = (third.code shl 16) + fourth.code
                // Called before the rounds and again after the output is written, so every block
                // starts by transforming the round keys.
                BlockState.flipKeys(roundKeys)
                // Each round XORs the left half with key `round` and applies `transform`, then
                // passes the result through the reflective method. The halves swap: the old right
                // becomes left and the result becomes right.
                for (round in 0 until 16) {
                    val step = decodeCounter + 121
                    decodeSeed = step % 128
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockState.transform(state.left)
                    val result = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val cache = HiddenClasses.methodCache
                        var method = cache[-525720768]
                        if (method == null) {
                            val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val classId = (if (packedGroup < 0L) -1 else if (packedGroup == 0L) 0 else 1) + 51
                            val classKey = (9556 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            val quartSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = HiddenClasses.load(classId, classKey,
                                3031 - (if (quartSeconds > 0.0) 1 else if (quartSeconds == 0.0) 0 else -1)) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            context(18, 0, 0, methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // After 16 rounds the halves are combined with keys 16 and 17 and swapped back.
                // This is why `roundKeys` needs at least 18 entries.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // `ushr` splits each 32-bit half into its high and low 16-bit chars without
                // carrying the sign bit.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.flipKeys(roundKeys)
                val position = state.position
                // The output is written at twice the position. For example, position 0 fills
                // `chars[0..3]` and position 2 fills `chars[4..7]`.
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = HiddenClasses.methodCache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val cls = HiddenClasses.load(AndroidCharacter.getMirror('0').code + 4,
                            (TextUtils.indexOf("", '0') + 31655).toChar(),
                            2113 - (ViewConfiguration.getTapTimeout() shr 16)) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        context(21, 0, 0, methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first `outLength` chars are kept, so `outLength` must not exceed twice the
            // input size.
            out[0] = String(chars, 0, outLength)
        }

        /** Builds a method name from [ENCODED_BYTES] and stores it in `out[0]`. */
        @JvmStatic
        private fun context(base: Int, start: Short, size: Int, out: Array<Any?>) {
            // Builds a byte sequence of `size * 4 + 1` bytes. It starts at `base + 99`, and each
            // next byte subtracts the next entry of `ENCODED_BYTES`, read from index `4 - start *
            // 2` onward. With `size` 0 only the starting byte is written and the table is never
            // read.
            val bytes = ENCODED_BYTES
            var index = 3 - start * 2
            val length = size * 4 + 1
            var value = base + 99
            val result = ByteArray(length)
            val last = length - 1
            if (bytes == null) {
                // Only when the table is null is the start value negated and shifted by the start
                // index.
                value = -value + index
            }
            var position = 0
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to the char with the same code (0 to 255), so the
                    // string has exactly `length` chars.
                    out[0] = String(bytes = result, charset = Charsets.ISO_8859_1)
                    return
                }
                position++
                value = -bytes!![index] + value
            }
        }
    }
}
