/*
 * Chooses, for an outgoing Request3 and an optional stored Response3, whether to go to the
 * network, serve the stored response or send a conditional request. Each outcome is a SessionGuard
 * holding a request, a response, both or neither. Expiry parses the stored response's headers once
 * in its constructor; refresh then calls resolve, which runs status, flag and freshness checks in
 * a fixed order, and may replace the result with an empty guard. Header names and reflective
 * method names come from table-driven decode routines that write into a one-element out array, and
 * each reflected Method is cached in ReflectionCache.methodCache under an integer key. Both
 * companions hold mutable counters shared by every instance, and the parity of those counters
 * picks branches, so a call's path depends on the calls made before it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Date
import java.util.concurrent.TimeUnit

// 0xf0a445a3044a0a79 as a signed long
private const val SEED_MASK = -0x0f5bba5cfbb5f587L

// 0x8c7f1b8cf2d29489 as a signed long
private const val KEY_MASK = -0x7380e4730d2d6b77L

/**
 * Result of the cache decision. A guard with only a request means go to the network. One with only
 * a response means serve that response. One with both means send the request and keep the response
 * for when the server confirms it. One with neither is what refresh returns when the request's
 * TtlInfo reports hasNoCache.
 */
class SessionGuard(
    private val requestValue: Request3?,
    private val responseValue: Response3?
) {
    /**
     * Both getters go through the companion dispatch with this as the only argument. dispatch adds
     * its first two ints: here -976267805 + 976267806 = 1, which selects requestOf. For the
     * response getter, -2133446290 + 2133446290 = 0, which selects responseOf.
     */
    val request: Request3?
        get() = dispatch(arrayOf<Any?>(this), -976267805, 976267806, System.identityHashCode(this)) as Request3?

    val response: Response3?
        get() = dispatch(arrayOf<Any?>(this), -2133446290, 2133446290, System.identityHashCode(this)) as Response3?

    class Expiry(
        private val createdAt: Long,
        private val request: Request3,
        private val response: Response3?
    ) {
        // Set from resp.ageValue(). elapsedMillis subtracts it, and ageMillis uses it as the base
        // time in the lastModified branch when no dateHeader was parsed.
        private var baseTime: Long = 0L
        // Set from resp.requestTime(). elapsedMillis uses it as the reference point, and ageMillis
        // uses it as the base for the expires calculation when dateHeader is absent.
        private var offset: Long = 0L

        // dateHeader holds the parsed value of the header that matched dateName. dateKey keeps the
        // raw text, which is what resolve copies into a conditional request. Because both are
        // assigned together, dateKey is non-null whenever dateHeader is.
        private var dateHeader: Date? = null
        private var dateKey: String? = null

        // Parsed value of the header matched by expiresName. ageMillis subtracts a base time from
        // it to get a lifetime, and isExpiryMissing checks it for null.
        private var expires: Date? = null

        // lastModified is the parsed date used by the lifetime estimate in ageMillis.
        // lastModifiedKey is the raw text sent back in a conditional request. Both are assigned in
        // the same branch, so lastModifiedKey is non-null whenever lastModified is.
        private var lastModified: Date? = null
        private var lastModifiedKey: String? = null

        // Stored only as raw text and never parsed. When present, resolve prefers it over
        // lastModified and dateKey for the conditional request.
        private var etagKey: String? = null

        // Seconds value from the header matched by slotName. -1 means the header was absent, and
        // also that IntParser.parse could not read it, since -1 is the default it is given.
        private var slot: Int = -1

        // Scans every header pair of the stored response once. Names are compared without regard
        // to case against five decoded names, tried in a fixed order. A later header with the same
        // name overwrites the earlier field value. With no response, every field keeps its
        // default, and resolve then takes its early network-only return.
        init {
            val resp = response
            if (resp != null) {
                this.baseTime = resp.ageValue()
                this.offset = resp.requestTime()

                val headers = resp.headers()
                val size = headers.size()
                var index = 0
                while (index < size) {
                    val name = headers.name(index)
                    val value = headers.value(index)
                    // The index is advanced before any decoding, so a header that matches none of
                    // the five names simply moves on. An empty header list sets nothing.
                    index++
                    val dateLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 4
                    val dateName = arrayOfNulls<Any>(1)
                    // The name to match is produced by decodeBlocks into dateName[0]. The length
                    // argument sets how many characters of the decoded result are kept. Each later
                    // branch does the same, using decodeBlocks or decodeChars.
                    decodeBlocks("", dateLength, dateName)
                    // intern only canonicalises the decoded string. equals with ignoreCase
                    // compares content, so the match does not depend on interning.
                    if (name.equals((dateName[0] as String).intern(), ignoreCase = true)) {
                        dateHeader = AddressUtil.parseDate(value)
                        dateKey = value
                    } else {
                        val expiresShift = -16777089 - Color.rgb(0, 0, 0)
                        val expiresName = arrayOfNulls<Any>(1)
                        decodeChars(null, "", null, expiresShift, expiresName)
                        if (name.equals((expiresName[0] as String).intern(), ignoreCase = true)) {
                            expires = AddressUtil.parseDate(value)
                        } else {
                            val modifiedShift = 127 - (KeyEvent.getMaxKeyCode() shr 16)
                            val modifiedName = arrayOfNulls<Any>(1)
                            decodeChars(null, "", null, modifiedShift, modifiedName)
                            if (name.equals((modifiedName[0] as String).intern(), ignoreCase = true)) {
                                lastModified = AddressUtil.parseDate(value)
                                lastModifiedKey = value
                            } else {
                                val etagLength = 4 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                val etagName = arrayOfNulls<Any>(1)
                                decodeBlocks("", etagLength, etagName)
                                if (name.equals((etagName[0] as String).intern(), ignoreCase = true)) {
                                    etagKey = value
                                } else {
                                    val slotShift = TextUtils.getCapsMode("", 0, 0) + 127
                                    val slotName = arrayOfNulls<Any>(1)
                                    decodeChars(null, "", null, slotShift, slotName)
                                    if (name.equals((slotName[0] as String).intern(), ignoreCase = true)) {
                                        // Non-numeric text falls back to -1, which elapsedMillis
                                        // treats the same as a missing header.
                                        slot = IntParser.parse(value, -1)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Runs resolve, then checks whether the candidate carries a request. A candidate without a
        // request is returned unchanged. A candidate with a request is kept only when the TtlInfo
        // that Request3.dispatch returns for this request reports hasNoCache() as false; otherwise
        // an empty guard is returned instead.
        fun refresh(): SessionGuard {
            val candidate = resolve()
            // The candidate's request is read through SessionGuard.dispatch with the constant pair
            // that sums to 1, which makes it the same value as candidate.request.
            if ((SessionGuard.dispatch(arrayOf<Any?>(candidate), -976267805, 976267806,
                    System.identityHashCode(candidate)) as Request3?) != null) {
                val step = stateEven + 33
                stateOdd = step % 128
                if (step % 2 == 0) {
                    val req = this.request
                    (Request3.dispatch(arrayOf<Any?>(req), -427638924, 427638925,
                        System.identityHashCode(req)) as TtlInfo).hasNoCache()
                    throw ArithmeticException("/ by zero")
                } else {
                    val req = this.request
                    // A request whose TtlInfo does not report hasNoCache keeps the candidate,
                    // whether that is network-only or conditional.
                    if (!(Request3.dispatch(arrayOf<Any?>(req), -427638924, 427638925,
                            System.identityHashCode(req)) as TtlInfo).hasNoCache()) {
                        val next = stateOdd + 17
                        stateEven = next % 128
                        return candidate
                    }
                }
                // Reached when the request's TtlInfo reports hasNoCache. The guard carries neither
                // a request nor a response.
                val empty = SessionGuard(null, null)
                val next = stateEven + 77
                stateOdd = next % 128
                return empty
            }
            // A candidate without a request, such as a served stored response, skips the
            // hasNoCache test entirely.
            val step = stateOdd + 17
            stateEven = step % 128
            return candidate
        }

        // The order of checks matters because each early return yields a network-only guard. The
        // checks are: no stored response; a flagged request whose response has no ChannelInfo; a
        // status that shouldRetry rejects; request-side conditions. Only after all of these does
        // it compare freshness, and only then does it build a conditional request.
        private fun resolve(): SessionGuard {
            // Without a stored response there is nothing to serve or validate, so only the request
            // is kept.
            if (response == null) {
                return SessionGuard(request, null)
            }

            // When request.hasFlag() is set, a stored response for which Response3.dispatch
            // returns no ChannelInfo cannot be used, and the request goes to the network.
            if (request.hasFlag()) {
                val resp = response
                if ((Response3.dispatch(arrayOf<Any?>(resp), 1489070483, -1489070481,
                        System.identityHashCode(resp)) as ChannelInfo?) == null) {
                    return SessionGuard(request, null)
                }
            }

            // shouldRetry decides from the status code and TtlInfo flags whether the stored
            // response may be reused at all.
            if (!SessionGuard.shouldRetry(response, request)) return SessionGuard(request, null)

            // xj1 is the request's TtlInfo. Its maxAge, staleWhileRevalidate and staleIfError
            // values, each in seconds with -1 meaning unset, shape the freshness window below.
            val req = request
            val xj1 = Request3.dispatch(arrayOf<Any?>(req), -427638924, 427638925,
                System.identityHashCode(req)) as TtlInfo
            // Freshness is evaluated only when TtlInfo.dispatch reports false for the request's
            // TtlInfo and the request carries neither header checked by hasEitherHeader. Otherwise
            // control falls to the network-only return at the end.
            if (!(TtlInfo.dispatch(arrayOf<Any?>(xj1), -2054426752, 2054426753, System.identityHashCode(xj1)) as Boolean)
                && !hasEitherHeader(request)) {
                val xj2 = response.ttlInfo()
                // age is how old the stored response is now, and fresh is its lifetime, both in
                // milliseconds. The request's maxAge can only shorten the lifetime. For example, a
                // lifetime of 3,600,000 ms with a maxAge of 60 becomes min(3,600,000, 60,000) =
                // 60,000.
                val age: Long = elapsedMillis()
                var fresh: Long = ageMillis()
                if (xj1.maxAge() != -1) {
                    fresh = Math.min(fresh, TimeUnit.SECONDS.toMillis(xj1.maxAge().toLong()))
                }

                val minFresh: Long
                // minFresh is added to the age before comparison, so a positive value makes the
                // stored response count as older. An unset value of -1 adds nothing.
                if (xj1.staleWhileRevalidate() != -1) {
                    val step = stateEven + 93
                    stateOdd = step % 128
                    if (step % 2 == 0) {
                        TimeUnit.SECONDS.toMillis(xj1.staleWhileRevalidate().toLong())
                        throw NullPointerException()
                    }
                    minFresh = TimeUnit.SECONDS.toMillis(xj1.staleWhileRevalidate().toLong())
                } else {
                    minFresh = 0L
                }
                // maxStale extends the window beyond the lifetime. It stays 0 when the response's
                // TtlInfo has hasCacheControl set or the request's staleIfError is -1; otherwise
                // it is staleIfError seconds converted to milliseconds.
                val maxStale = if (xj2.hasCacheControl() || xj1.staleIfError() == -1) 0L
                else TimeUnit.SECONDS.toMillis(xj1.staleIfError().toLong())

                // The stored response can be served only when TtlInfo.dispatch reports false for
                // the response's own TtlInfo.
                if (!(TtlInfo.dispatch(arrayOf<Any?>(xj2), -2054426752, 2054426753, System.identityHashCode(xj2)) as Boolean)) {
                    val l = minFresh + age
                    // Worked case: age 50,000, minFresh 5,000, fresh 60,000 and maxStale 0 give l
                    // = 55,000, which is below 60,000, so the stored response is served. With an
                    // age of 58,000, l becomes 63,000, and the code falls through to the
                    // conditional request.
                    if (l < maxStale + fresh) {
                        val builder = response.toBuilder()
                        // l at or past fresh but still inside maxStale means the response is being
                        // served beyond its lifetime. A decoded name and value pair is then added
                        // to the response builder. The parity of the stateEven step only selects
                        // which arguments build that pair.
                        if (l >= fresh) {
                            val step = stateEven + 109
                            stateOdd = step % 128
                            val s: String
                            val o: Any?
                            if (step % 2 == 0) {
                                val length = PointF.length(1.0f, 0.0f)
                                val nameShift = 23 ushr (if (length > 2.0f) 1 else if (length == 2.0f) 0 else -1)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChars(null, "", null, nameShift, nameOut)
                                s = (nameOut[0] as String).intern()
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val valueShift = 45 shr (if (packed < 1L) -1 else if (packed == 1L) 0 else 1)
                                val valueOut = arrayOfNulls<Any>(1)
                                decodeChars(null, "", null, valueShift, valueOut)
                                o = valueOut[0]
                            } else {
                                val length = PointF.length(0.0f, 0.0f)
                                val nameShift = 127 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeChars(null, "", null, nameShift, nameOut)
                                s = (nameOut[0] as String).intern()
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val valueShift = 127 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                                val valueOut = arrayOfNulls<Any>(1)
                                decodeChars(null, "", null, valueShift, valueOut)
                                o = valueOut[0]
                            }
                            builder.add(s, (o as String).intern())
                        }
                        // A second decoded header pair is added when the age exceeds 86,400,000 ms
                        // (24 hours) and isExpiryMissing reports that the response has neither
                        // maxAge nor an expires date.
                        if (age > 86400000L && (Expiry.dispatch(arrayOf<Any?>(this), 1975591540, -1975591540,
                                System.identityHashCode(this)) as Boolean)) {
                            val nameShift = 126 - android.os.Process.getGidForName("")
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeChars(null, "", null, nameShift, nameOut)
                            val s = (nameOut[0] as String).intern()
                            val valueShift = android.os.Process.getGidForName("") + 128
                            val valueOut = arrayOfNulls<Any>(1)
                            decodeChars(null, "", null, valueShift, valueOut)
                            builder.add(s, (valueOut[0] as String).intern())
                            val step = stateOdd + 123
                            stateEven = step % 128
                        }
                        // Response-only guard: the stored response, with any added headers, is
                        // served and no request is sent.
                        return SessionGuard(null, builder.build())
                    }
                }

                // Conditional request: one validator header is chosen in priority order, etagKey
                // first, then lastModifiedKey, then dateKey. If none of the three headers was
                // seen, the request goes to the network unchanged.
                val s: String
                val value: String?
                if (etagKey != null) {
                    val length = TextUtils.lastIndexOf("", '0', 0) + 14
                    val out = arrayOfNulls<Any>(1)
                    decodeBlocks("", length, out)
                    s = (out[0] as String).intern()
                    // The raw header text is sent back exactly as the server gave it.
                    value = etagKey
                } else if (lastModified != null) {
                    val step = stateEven + 55
                    stateOdd = step % 128
                    val o: Any?
                    if (step % 2 == 0) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val shift = 2038 / (if (maxVolume > 2.0f) 1 else if (maxVolume == 2.0f) 0 else -1)
                        val out = arrayOfNulls<Any>(1)
                        decodeChars(null, "", null, shift, out)
                        o = out[0]
                    } else {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val shift = 128 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                        val out = arrayOfNulls<Any>(1)
                        decodeChars(null, "", null, shift, out)
                        o = out[0]
                    }
                    s = (o as String).intern()
                    // The raw text is reused rather than reformatting the parsed lastModified
                    // date. It is non-null here because it is assigned together with lastModified.
                    value = lastModifiedKey
                } else {
                    if (dateHeader == null) {
                        // With no validator of any kind there is nothing to make the request
                        // conditional on.
                        return SessionGuard(request, null)
                    }
                    val shift = Color.red(0) + 127
                    val out = arrayOfNulls<Any>(1)
                    decodeChars(null, "", null, shift, out)
                    s = (out[0] as String).intern()
                    // Reached only when dateHeader is non-null, and dateKey is assigned alongside
                    // it, so the value is set.
                    value = this.dateKey
                }

                val headers = this.request.headers().toBuilder()
                // value!! cannot fail on any of the three branches above, because each one stores
                // a string that is always assigned together with the field it checked.
                headers.put(s, value!!)
                val updated = this.request.toBuilder()
                    .headers(headers.build())
                    .build()
                // Both the rewritten request and the stored response are kept, so the caller still
                // has the response if the server answers that it is unchanged.
                return SessionGuard(updated, response)
            }

            // Reached when the request's own conditions ruled out the stored response.
            return SessionGuard(request, null)
        }

        // Computes the stored response's freshness lifetime in milliseconds. The response's maxAge
        // wins when set. Otherwise the lifetime is expires minus the served date (or offset),
        // floored at 0. Otherwise, for a response whose request URL has no query and a
        // lastModified date is known, it is a tenth of the time since lastModified. Anything else
        // gives 0.
        private fun ageMillis(): Long {
            // Only resolve calls this, and only after its own check that response is not null.
            val resp = response!!
            val ttl = resp.ttlInfo()
            if (ttl.maxAge() != -1) {
                // For example, a maxAge of 120 gives 120,000 ms, and expires and lastModified are
                // then ignored.
                return TimeUnit.SECONDS.toMillis(ttl.maxAge().toLong())
            }

            val expires = this.expires
            if (expires != null) {
                var odd = stateOdd
                val step = odd + 59
                stateEven = step % 128
                if (step % 2 == 0) {
                    val date = dateHeader
                    val served: Long?
                    if (date == null) {
                        odd += 21
                        stateEven = odd % 128
                        served = null
                    } else {
                        served = date.time
                    }
                    val base: Long
                    if (served == null) {
                        val next = stateOdd + 67
                        stateEven = next % 128
                        if (next % 2 != 0) {
                            throw NullPointerException()
                        }
                        base = this.offset
                    } else {
                        base = served
                    }
                    // Example: expires at 12:00:30 with a base of 12:00:00 gives 30,000 ms. An
                    // expires time at or before the base gives 0, never a negative lifetime.
                    val l = expires.time - base
                    if (l > 0L) {
                        return l
                    }
                    return 0L
                }
                throw NullPointerException()
            }

            if (this.lastModified != null) {
                val resp2 = response
                // Response3.dispatch returns the Request3 the response was fetched for. The
                // estimate is skipped for URLs that have a query string.
                if ((Response3.dispatch(arrayOf<Any?>(resp2), -1158571110, 1158571110,
                        System.identityHashCode(resp2)) as Request3).url().query() == null) {
                    val served: Long? = dateHeader?.time
                    val base: Long
                    if (served == null) {
                        val next = stateEven + 81
                        stateOdd = next % 128
                        base = this.baseTime
                    } else {
                        base = served
                    }
                    // Example: a response served exactly ten days, or 864,000,000 ms, after
                    // lastModified gets a lifetime of 86,400,000 ms, which is one day. A zero or
                    // negative gap falls through to 0.
                    val l = base - this.lastModified!!.time
                    if (l > 0L) {
                        val next = stateOdd + 65
                        stateEven = next % 128
                        return l / 10L
                    }
                    val next = stateOdd + 71
                    stateEven = next % 128
                }
            }
            return 0L
        }

        // Estimates the current age of the stored response in milliseconds. It starts from offset
        // minus the dateHeader time, floored at 0. It then raises that to the slot value in
        // seconds if that is larger. Finally it adds (offset - baseTime) + (createdAt - offset),
        // which equals createdAt - baseTime.
        private fun elapsedMillis(): Long {
            val d = dateHeader

            var l = 0L
            if (d != null) {
                val step = stateEven + 107
                stateOdd = step % 128
                // Example: a dateHeader of 1,000 and an offset of 3,000 give 2,000. A date later
                // than offset gives 0 rather than a negative age.
                l = Math.max(0L, this.offset - d.time)
                val next = stateEven + 103
                stateOdd = next % 128
            }
            val i = slot
            if (i != -1) {
                // A slot of 30 raises an age below 30,000 to 30,000. A slot of -1 leaves the age
                // unchanged.
                l = Math.max(l, TimeUnit.SECONDS.toMillis(i.toLong()))
            }

            val nav = offset
            // Continuing the example, with baseTime 2,500 and createdAt 10,000: 2,000 + 500 +
            // 7,000 = 9,500 ms.
            return l + (nav - baseTime) + (createdAt - nav)
        }

        // Goes through Expiry.dispatch, which ignores its integer arguments and returns the result
        // of isExpiryMissing for this instance.
        private fun expiryMissing(): Boolean {
            return Expiry.dispatch(arrayOf<Any?>(this), 1975591540, -1975591540, System.identityHashCode(this)) as Boolean
        }

        // Tables, key characters and counters shared by every Expiry instance. The counters are
        // advanced on most paths, and their parity picks between branches in the methods above and
        // in the decode routines.
        companion object {
            /**
             * Byte table read by decodeName. Its size also seeds the name decoded in decodeChars.
             */
            private var nameTable: ByteArray? = byteArrayOf()
            private var nameTableMarker: Int = 39
            /**
             * Advanced by decodeBlocks and decodeChars. In decodeBlocks the parity selects how a
             * block is loaded, and in decodeChars it sets the start position of the byte path.
             */
            private var cipherCounterA: Int = 0
            private var cipherCounterB: Int = 1
            /**
             * Advanced by the Expiry decision methods. Their parity selects branches in refresh,
             * resolve, ageMillis and isExpiryMissing.
             */
            private var stateEven: Int = 0
            private var stateOdd: Int = 1
            /**
             * Key characters for the rounds in decodeBlocks. keyPartB and keyPartC are XORed with
             * KEY_MASK and added to the shifted half. keyPartA and keyPartD are passed straight to
             * the reflected round method.
             */
            private var keyPartA: Char = '\u2786'
            private var keyPartB: Char = '\u2724'
            private var keyPartC: Char = '\u4c62'
            private var keyPartD: Char = '\uc655'
            /**
             * decodeChars checks useBytes first. Since that path only ever leaves by returning,
             * the chars and codes paths are reached only when useBytes is false.
             */
            private var useChars: Boolean = true
            private var useBytes: Boolean = true
            /**
             * Passed through a reflected method in decodeChars. The resulting integer is
             * subtracted from every output character.
             */
            private var charShift: Int = 1517326974
            /**
             * When non-null, decodeChars maps each element through a reflected method into a fresh
             * local array. This field itself is never reassigned by that step.
             */
            private var charTable: CharArray? = charArrayOf()

            /**
             * The three integer arguments are ignored, so every call reduces to isExpiryMissing on
             * the Expiry in args[0].
             */
            @JvmStatic
            fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
                return isExpiryMissing(args)
            }

            /**
             * Returns true only when the response has no maxAge (maxAge is -1) and no expires date
             * was parsed. Any response with a maxAge returns false. The response must not be null.
             */
            private fun isExpiryMissing(args: Array<Any?>): Any {
                val expiry = args[0] as Expiry
                val response = expiry.response!!
                if (response.ttlInfo().maxAge() == -1) {
                    val step = stateOdd + 9
                    var next = step % 128
                    stateEven = next
                    val expires = expiry.expires
                    if (step % 2 != 0) {
                        throw ArithmeticException("/ by zero")
                    } else if (expires == null) {
                        next += 21
                        stateOdd = next % 128
                        return true
                    }
                }
                return false
            }

            /**
             * Returns true when the request carries either of two headers whose names are decoded
             * here. The second name is tried only if the first is absent. When it returns true,
             * resolve skips the freshness check and sends the request as it is.
             */
            private fun hasEitherHeader(request: Request3): Boolean {
                val step = stateEven + 109
                stateOdd = step % 128
                val time = SystemClock.currentThreadTimeMillis()
                val firstShift = 128 - (if (time < -1L) -1 else if (time == -1L) 0 else 1)
                val firstName = arrayOfNulls<Any>(1)
                decodeChars(null, "", null, firstShift, firstName)
                if (request.header((firstName[0] as String).intern()) == null) {
                    val next = stateOdd + 75
                    stateEven = next % 128
                    val secondLength = 13 - ExpandableListView.getPackedPositionType(0L)
                    val secondName = arrayOfNulls<Any>(1)
                    decodeBlocks("", secondLength, secondName)
                    if (request.header((secondName[0] as String).intern()) == null) {
                        return false
                    }
                }
                return true
            }

            // Decodes a block-encoded string into out[0] through reflective cipher rounds.
            private fun decodeBlocks(text: String?, length: Int, out: Array<Any?>) {
                // The input characters are processed two at a time. The result array has the same
                // size as the input, and the output string keeps only the first length characters.
                val chars: CharArray?
                if (text != null) {
                    chars = text.toCharArray()
                    val step = cipherCounterA + 111
                    cipherCounterB = step % 128
                } else {
                    chars = null
                }
                // The cursor's index is not advanced inside this loop. It moves only through the
                // reflected method called at the end of each block, with the cursor passed as both
                // arguments.
                val cursor = BlockCursor()
                val result = CharArray(chars!!.size)
                cursor.index = 0
                val block = CharArray(2)
                // The loop ends only when cursor.index reaches the input length, and then it
                // writes the result into out[0].
                while (true) {
                    var index = cursor.index
                    if (index >= chars.size) {
                        out[0] = String(result, 0, length)
                        return
                    }
                    val step = cipherCounterB + 33
                    cipherCounterA = step % 128
                    // sum starts at 58,224 and drops by 40,503 each round. After 16 rounds it is
                    // 58,224 - 648,048 = -589,824, in plain Int arithmetic.
                    var sum = 58224
                    var round: Int
                    // An even step loads both block characters and runs rounds 0 through 15. An
                    // odd step loads only block[1] and starts at round 1, so it runs one round
                    // fewer.
                    if (step % 2 == 0) {
                        block[0] = chars[index]
                        index++
                        block[1] = chars[index]
                        round = 0
                    } else {
                        block[1] = chars[index]
                        block[1] = chars[index / 1]
                        round = 1
                    }
                    while (round < 16) {
                        val high = block[1]
                        val low = block[0]
                        // Each half-round combines one half with sum and a key character. The
                        // reflected four-int method returns the new value for the other half, so
                        // the two halves alternate as inputs.
                        val mixed = (low.code + sum) xor
                                ((low.code shl 4) + (keyPartB.code.toLong() xor KEY_MASK).toInt().toChar().code)
                        val shifted = low.code ushr 5
                        val first = try {
                            val args = arrayOf<Any?>(high.code, mixed, shifted, keyPartA.code)
                            // The Method is looked up once under id 278554171 and then reused.
                            // loadClass receives integers and a character computed from platform
                            // calls.
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(278554171)
                            if (method == null) {
                                val friction = ViewConfiguration.getScrollFriction()
                                val friction1 = ViewConfiguration.getScrollFriction()
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(
                                    (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 42,
                                    ((if (friction1 > 0.0f) 1 else if (friction1 == 0.0f) 0 else -1) + 52892).toChar(),
                                    339 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache.put(278554171, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps any exception thrown by the target in an
                            // InvocationTargetException. Rethrowing its cause passes the original
                            // exception on to the caller.
                            throw e.cause ?: e
                        }
                        // block[1] is replaced before the second half is computed, so the second
                        // call sees the freshly updated value.
                        block[1] = first
                        val low2 = block[0]
                        val mixed2 = (first.code + sum) xor
                                ((first.code shl 4) + (keyPartC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                        val shifted2 = first.code ushr 5
                        val second = try {
                            val args = arrayOf<Any?>(low2.code, mixed2, shifted2, keyPartD.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(278554171)
                            if (method == null) {
                                val base = View.MeasureSpec.makeMeasureSpec(0, 0) + 43
                                val friction = ViewConfiguration.getScrollFriction()
                                val cls = ReflectionCache.loadClass(
                                    base,
                                    ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 52892).toChar(),
                                    338 - TextUtils.lastIndexOf("", '0', 0, 0)
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache.put(278554171, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        block[0] = second
                        sum -= 40503
                        round++
                    }
                    // The finished pair is written back at the cursor's index and the position
                    // after it, which is why the input is consumed in pairs of characters.
                    val target = cursor.index
                    result[target] = block[0]
                    result[target + 1] = block[1]
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(575768547)
                        if (method == null) {
                            val base = 39 - (android.os.Process.myPid() shr 22)
                            val length0 = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                base,
                                (if (length0 > 0.0f) 1 else if (length0 == 0.0f) 0 else -1).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 1740
                            ) as Class<*>
                            // With a count of 0, decodeName builds a one-byte name and never reads
                            // nameTable.
                            val b: Byte = 0
                            val b1: Byte = b
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1.toShort(), (b1 - 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(575768547, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Decodes a string into out[0] from a shifted character table.
            private fun decodeChars(text: String?, encoded: String?, codes: IntArray?, shift: Int, out: Array<Any?>) {
                val step = cipherCounterB + 61
                cipherCounterA = step % 128
                var bytes: ByteArray? = null
                if (encoded != null) {
                    bytes = (encoded as java.lang.String).getBytes("")
                    val next = cipherCounterB + 97
                    cipherCounterA = next % 128
                }
                val chars = text?.toCharArray()
                val cursor = CharCursor()
                // The table used below is the mapped local copy when charTable is non-null. The
                // companion array itself stays as it is.
                var table = charTable
                if (table != null) {
                    val length = table.size
                    val decoded = CharArray(length)
                    for (index in 0 until length) {
                        val c = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(437526885)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    Color.green(0) + 51,
                                    (MotionEvent.axisFromString("") + 15255).toChar(),
                                    423 - KeyEvent.getModifierMetaStateMask().toByte()
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), (b.toInt() or 7).toByte().toShort(), (-1).toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(437526885, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    table = decoded
                }
                val shiftSeed = charShift
                // offset is computed once per call from charShift. Every output character has it
                // subtracted.
                val offset = try {
                    val args = arrayOf<Any?>(shiftSeed)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(-1505531103)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            42 - KeyEvent.keyCodeFromString(""),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            1152 - View.MeasureSpec.getSize(0)
                        ) as Class<*>
                        val b = nameTable!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, b.toShort(), (b - 5).toByte().toShort(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-1505531103, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The byte path reads its input from the end. Output position p takes bytes[size -
                // 1 - p] plus shift as an index into the table, then subtracts offset. For three
                // bytes, position 0 reads bytes[2] and position 1 reads bytes[1].
                if (useBytes) {
                    val next = cipherCounterA + 105
                    cipherCounterB = next % 128
                    // When the parity makes start 1, output position 0 is never written and stays
                    // the zero character.
                    val start = if (next % 2 == 0) 1 else 0
                    cursor.length = bytes!!.size
                    val result = CharArray(cursor.length)
                    cursor.position = start
                    while (true) {
                        // The loop does not advance cursor.position itself. Progress depends on
                        // the reflected method 1644889849 being called at the end of each pass.
                        val position = cursor.position
                        var length = cursor.length
                        if (position >= length) {
                            out[0] = String(result)
                            return
                        }
                        length--
                        result[position] = (table!![bytes[length - position] + shift].code - offset).toChar()
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1644889849)
                            if (method == null) {
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val complex = TypedValue.complexToFloat(0)
                                val cls = ReflectionCache.loadClass(
                                    33 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                    (60900 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 1228
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), (b.toInt() or 6).toByte().toShort(), (-1).toShort(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The character path mirrors the byte path but subtracts shift from each character
                // code instead of adding it. The output is reversed relative to the input in the
                // same way.
                if (useChars) {
                    val next = cipherCounterB + 71
                    cipherCounterA = next % 128
                    cursor.length = chars!!.size
                    val result = CharArray(cursor.length)
                    cursor.position = 0
                    while (true) {
                        val position = cursor.position
                        var length = cursor.length
                        if (position >= length) {
                            out[0] = String(result)
                            return
                        }
                        val inner = cipherCounterA + 119
                        cipherCounterB = inner % 128
                        length--
                        result[position] = (table!![chars[length - position].code - shift].code - offset).toChar()
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1644889849)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    View.MeasureSpec.getSize(0) + 33,
                                    (60900 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    1227 - TextUtils.indexOf("", '0', 0, 0)
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), (b.toInt() or 6).toByte().toShort(), (-1).toShort(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The integer-code path advances the position inline rather than through
                // reflection.
                cursor.length = codes!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                val next = cipherCounterB + 43
                cipherCounterA = next % 128
                while (true) {
                    var position = cursor.position
                    var length = cursor.length
                    if (position >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[position] = (table!![codes[length - position] - shift].code - offset).toChar()
                    position++
                    cursor.position = position
                }
            }

            // Builds a method name into out[0] from the name table.
            private fun decodeName(count: Int, seed: Short, offset: Short, out: Array<Any?>) {
                // The first byte is 110 - seed. Each later byte is the previous value minus the
                // next nameTable byte, starting at index offset + 5, because index is incremented
                // before it is used. When nameTable is null, the first value becomes last - value.
                var value = 110 - seed
                val bs = nameTable
                var index = offset + 4
                // The name length is 1 - count * 3. A count of 0 gives a single byte, and a count
                // of -2 gives seven bytes.
                val size = 1 - count * 3
                val bytes = ByteArray(size)
                val last = size - 1
                var pos = 0
                if (bs == null) {
                    value = last + -value
                }
                while (true) {
                    index++
                    bytes[pos] = value.toByte()
                    if (pos == last) {
                        // Each byte is taken as an unsigned value from 0 to 255 and turned
                        // directly into a character.
                        out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                        return
                    }
                    val b = bs!![index]
                    pos++
                    value += -b
                }
            }
        }
    }

    /**
     * Counters, seeds and tables shared by every SessionGuard. dispatch, shouldRetry and the
     * decode routines read and advance them.
     */
    companion object {
        private var counter: Int = 0
        /**
         * Written only by init and responseOf. Both keep it odd: init sets it to 81, and
         * responseOf adds 109 and then 103 (212 in total) before the modulo, which preserves
         * parity. So requestOf and responseOf always take their returning branch.
         */
        private var flag: Int = 1

        /**
         * Byte table read by decodeRaw to build reflective method names.
         */
        private var encodedKey: ByteArray? = byteArrayOf()
        private var keyLength: Int = 23
        /**
         * Fallback table that decodeWithReflection reads in place of byteTable when byteTable is
         * null.
         */
        private var shortTable: ShortArray? = null
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        /**
         * When XORed with SEED_MASK, seedA adjusts table indexes and seedB adjusts the decoded
         * length. seedB, seedA and seedC are also passed unchanged to reflected methods.
         */
        private var seedA: Int = 861985793
        private var seedB: Int = 71961214
        private var seedC: Int = 1751861224
        private var byteTable: ByteArray? = byteArrayOf()

        init {
            val shared = counter and 0x51
            // This bit expression equals counter + 0x51, because (a or b) and not(a and b) is a
            // xor b, and adding twice (a and b) gives a + b. With counter 0 the sum is 81, so flag
            // becomes 81.
            val sum = ((counter or 0x51) and shared.inv()) + (shared shl 1)
            flag = sum % 128
            if (sum % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * The arithmetic combination reduces to first + second, whatever hash is. A sum of 1 calls
         * requestOf and any other sum calls responseOf. The request getter's pair sums to 1 and
         * the response getter's pair to 0.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val notFirst = first.inv()
            val notSecond = second.inv()
            val mixed = second or notFirst
            return if (first * -751 + second * -751 + ((notFirst or notSecond).inv() or (notFirst or hash).inv()) * 1504 +
                (hash or mixed).inv() * -1504 + ((first or notSecond).inv() or mixed.inv()) * 752 != 1
            ) responseOf(args) else requestOf(args)
        }

        private fun requestOf(args: Array<Any?>): Any? {
            val guard = args[0] as SessionGuard
            val current = flag
            // This is flag + 0x25 in bit form. The value is stored in counter and then overwritten
            // two lines below.
            val step = ((current and 0x25.inv()) or (current.inv() and 0x25)) + ((current and 0x25) shl 1)
            counter = step % 128
            val request = guard.requestValue
            // This equals flag + 0x63. Since flag is always odd, the sum is even and requestValue
            // is returned. For example, flag 81 gives 180, so counter becomes 52.
            val next = ((current and 0x63.inv()) or (current.inv() and 0x63)) -
                    (-(-((current and 0x63) shl 1))).inv() - 1
            counter = next % 128
            if (next % 2 == 0) {
                return request
            }
            throw NullPointerException()
        }

        /**
         * The sum is flag + 109 and next is that result plus 103, since (x and y) + (x or y)
         * equals x + y. From flag 81 this gives step 62, then 165, so flag becomes 37. Being odd,
         * it returns responseValue.
         */
        private fun responseOf(args: Array<Any?>): Any? {
            val guard = args[0] as SessionGuard
            val current = flag
            val shared = current and 0x6d
            val rest = (current or 0x6d) and shared.inv()
            val doubled = -(-(shared shl 1))
            val sum = ((rest or doubled) shl 1) - (rest xor doubled)
            val step = sum % 128
            counter = step
            val response = guard.responseValue
            val next = (step and 0x67) + (step or 0x67)
            flag = next % 128
            if (next % 2 != 0) {
                return response
            }
            throw NullPointerException()
        }

        /**
         * The listed status codes go straight on to checkFinal. For 302 and 307, a response is
         * rejected when it lacks the decoded header, has no maxAge, isSet is false and
         * TtlInfo.dispatch reports false; otherwise it also goes to checkFinal. Every other status
         * code returns false.
         */
        fun shouldRetry(response: Response3, request: Request3): Boolean {
            when (response.code()) {
                200, 410, 414, 501, 203, 204, 308, 404, 405, 300, 301 -> {
                }

                302, 307 -> {
                    val b = (30 - ImageFormat.getBitsPerPixel(0)).toByte()
                    val lengthSeed = android.os.Process.myPid() shr 22
                    val charSeed = Drawable.resolveOpacity(0, 0) - 1814121804
                    val start = Color.rgb(0, 0, 0) - 908777080
                    val delta = (91 - TextUtils.lastIndexOf("", '0', 0, 0)).toShort()
                    val out = arrayOfNulls<Any>(1)
                    decodeWithReflection(b, lengthSeed, charSeed, start, delta, out)
                    if (Response3.header(response, (out[0] as String).intern()) == null) {
                        val step = stateA + 57
                        stateB = step % 128
                        if (response.ttlInfo().maxAge() == -1) {
                            val next = stateB + 23
                            stateA = next % 128
                            if (!response.ttlInfo().isSet()) {
                                val ttl = response.ttlInfo()
                                if (!(TtlInfo.dispatch(arrayOf<Any?>(ttl), 1463983474, -1463983474,
                                        System.identityHashCode(ttl)) as Boolean)) {
                                    val last = stateA + 41
                                    stateB = last % 128
                                    if (last % 2 == 0) {
                                        throw ArithmeticException("/ by zero")
                                    }
                                    return false
                                }
                            }
                        }
                    }
                }

                else -> {
                    return false
                }
            }

            return checkFinal(response, request)
        }

        /**
         * Returns true only when neither the response's TtlInfo nor the request's TtlInfo, as
         * returned by Request3.dispatch, reports hasFlag.
         */
        private fun checkFinal(response: Response3, request: Request3): Boolean {
            if (!response.ttlInfo().hasFlag()) {
                val step = stateA + 49
                stateB = step % 128
                if (!(Request3.dispatch(arrayOf<Any?>(request), -427638924, 427638925,
                        System.identityHashCode(request)) as TtlInfo).hasFlag()) {
                    return true
                }
            }
            return false
        }

        // Decodes a string into out[0] from the byte or short table, using reflective lookups.
        private fun decodeWithReflection(
            mask: Byte,
            lengthSeed: Int,
            charSeed: Int,
            start: Int,
            delta: Short,
            out: Array<Any?>
        ) {
            val cursor = DeltaCursor()
            val builder = StringBuilder()
            // The reflected method combines lengthSeed with seedB to give the number of characters
            // to produce. A result of -1 means the count must be read from a table instead.
            val seed = seedB
            var count: Int = try {
                val args = arrayOf<Any?>(lengthSeed, seed)
                val cache = ReflectionCache.methodCache
                var method = cache.get(1450409688)
                if (method == null) {
                    val base = Color.blue(0) + 67
                    val c = (Color.rgb(0, 0, 0) + 16816160).toChar()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(
                        base, c,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 829
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2 = (b1 + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeRaw(b1.toShort(), b2.toShort(), (-b2).toByte().toInt(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1450409688, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val fromTable = count == -1
            if (fromTable) {
                val step = counterA + 83
                var next = step % 128
                counterB = next
                // byteTable is mapped element by element through a reflected method into a local
                // copy. That copy only decides which branch reads the count; the count itself is
                // read from the companion's byteTable, unmapped.
                var table = byteTable
                if (table != null) {
                    next += 99
                    counterA = next % 128
                    val current = counterA
                    val length = table.size
                    val decoded = ByteArray(length)
                    val after = current + 7
                    counterB = after % 128
                    for (index in 0 until length) {
                        val raw = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(41066018)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    27 - KeyEvent.normalizeMetaState(0),
                                    (Drawable.resolveOpacity(0, 0) + 52538).toChar(),
                                    2165 - TextUtils.indexOf("", "", 0, 0)
                                ) as Class<*>
                                val b2: Byte = 0
                                val b3: Byte = b2
                                val name = arrayOfNulls<Any>(1)
                                decodeRaw(b2.toShort(), b3.toShort(), (b3 - 1).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    table = decoded
                }
                if (table != null) {
                    val original = byteTable
                    val position = try {
                        val args = arrayOf<Any?>(start, seedA)
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(1450409688)
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val length0 = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                67 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                (38944 - (if (length0 > 0.0f) 1 else if (length0 == 0.0f) 0 else -1)).toChar(),
                                Color.green(0) + 829
                            ) as Class<*>
                            val b1: Byte = 0
                            val b2 = (b1 + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeRaw(b1.toShort(), b2.toShort(), (-b2).toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(1450409688, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The count is the table byte and seedB, each XORed with SEED_MASK, added
                    // together and truncated to a signed byte. The result can therefore be at most
                    // 127 and may be negative.
                    count = ((original!![position].toLong() xor SEED_MASK).toInt().toByte() +
                            (seedB.toLong() xor SEED_MASK).toInt()).toByte().toInt()
                } else {
                    // With no byte table, the count comes from shortTable, at start plus the
                    // demasked seedA, truncated to a short.
                    count = ((shortTable!![start + (seedA.toLong() xor SEED_MASK).toInt()].toLong() xor SEED_MASK)
                        .toInt().toShort() + (seedB.toLong() xor SEED_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less produces an empty string in out[0].
            if (count > 0) {
                // Characters are read backwards from this index. On the table path the start moves
                // one place further.
                cursor.index = start + count - 2 + (seedA.toLong() xor SEED_MASK).toInt() + (if (fromTable) 1 else 0)
                val thirdSeed = seedC
                // The reflected method receives the cursor, charSeed, seedC and the builder. It
                // returns the builder, and the cursor's current character is appended to it as the
                // first output character.
                val appended = try {
                    val args = arrayOf<Any?>(cursor, charSeed, thirdSeed, builder)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1865008631)
                    if (method == null) {
                        val base = AndroidCharacter.getMirror('0').code - 7
                        val c = TextUtils.getOffsetBefore("", 0).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionCache.loadClass(
                            base, c,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 182
                        ) as Class<*>
                        method = cls.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        cache.put(1865008631, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(cursor.current)
                cursor.previous = cursor.current
                // This XORed copy only decides useTable, that is, whether byteTable exists. The
                // loop below reads byteTable directly and applies the XOR again itself.
                var table = byteTable
                if (table != null) {
                    val length = table.size
                    val decoded = ByteArray(length)
                    val step = counterA + 111
                    counterB = step % 128
                    for (index in 0 until length) {
                        decoded[index] = (table[index].toLong() xor SEED_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                val useTable: Boolean
                if (table == null) {
                    useTable = false
                } else {
                    val step = counterB + 87
                    counterA = step % 128
                    useTable = true
                }
                // Produces characters 2 through count. Each one is the previous character code
                // plus ((table value + delta), truncated, XOR mask), and the table index steps
                // down by one each time. Example: a previous code of 65, a table value of 3, delta
                // 2 and mask 0 give 70.
                cursor.count = 1
                while (cursor.count < count) {
                    if (useTable) {
                        val b1 = (byteTable!![cursor.index--].toLong() xor SEED_MASK).toInt().toByte()
                        cursor.current = (cursor.previous.code + ((b1 + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val s1 = (shortTable!![cursor.index--].toLong() xor SEED_MASK).toInt().toShort()
                        cursor.current = (cursor.previous.code + ((s1 + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.count++
                }
            }
            // The builder collects exactly count characters, or none when count was not positive.
            out[0] = builder.toString()
        }

        // Builds a method name into out[0] from the encoded key.
        private fun decodeRaw(count: Short, seed: Short, offset: Int, out: Array<Any?>) {
            // The first byte is 105 - 3 * seed. Each later byte is the previous value minus
            // encodedKey[index], with index starting at offset + 5. The length is count * 4 + 1,
            // so a count of 0 gives one byte and never reads the table, while a count of 1 gives
            // five bytes. When encodedKey is null, the first value becomes size - value.
            var index = offset + 4
            val bs = encodedKey
            var value = 105 - seed * 3
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            var pos = 0
            if (bs == null) {
                value = size + -value
            }
            while (true) {
                index++
                val next = pos + 1
                bytes[pos] = value.toByte()
                if (next == size) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val b = bs!![index]
                pos = next
                value += -b
            }
        }
    }
}
