/*
 * Answers a rejected response with a new request that carries a session header, or gives up.
 * intercept counts how many responses are chained, reads the current session result from
 * SessionManager2 and reopens the session when the rejected request already carried that same
 * header value. It then either rebuilds the request with the header set or turns a Failure into a
 * TerminalException, which is reported and thrown. The header name is built at runtime by decode
 * from the companion's tables and seeds, which the companion's init block sets up before any call.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.impl.EncodedPayload

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method

/**
 * Holds only the session manager; all other state is in the companion and is shared by every
 * instance.
 */
class SessionInterceptor(private val sessionManager: SessionManager2) : Interceptor {
    /**
     * Gives up once three responses are chained. Reopens the session when the rejected request
     * already carried the current session value, then answers with a request carrying the session value.
     */
    override fun intercept(route: Route?, response: Response): Request? {
        // responseCount returns 1 for a response with no prior response, so one prior gives 2 and
        // two priors give 3, which stops here with no request.
        if (responseCount(response) >= 3) {
            return null
        }
        // The result is typed CryptoResult? and may be null. A null, or any subtype other than
        // Success and Failure, skips both branches below and ends in NoWhenBranchMatchedException.
        var result = SessionManager2.dispatch(
            arrayOf<Any?>(sessionManager), 1011779178, -1011779174,
            System.currentTimeMillis().toInt()
        ) as CryptoResult?
        if (result is Success) {
            // Matching values mean the session value just sent was rejected, so retrying with it
            // again would not help.
            if (sameSession(result.payload(), response)) {
                val step = counterB + 97
                counterA = step % 128
                // The reopened result replaces the first one and is checked again below, so a
                // Failure from reopening goes to the exception path.
                result = sessionManager.reopen(SessionRequestType.REOPEN)
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                val next = counterB + 81
                counterA = next % 128
            }
        }
        if (result !is Failure) {
            if (result !is Success) {
                throw NoWhenBranchMatchedException()
            }
            val step = counterA + 27
            counterB = step % 128
            val payload = result.payload()
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            // The Request object that dispatch returns for this response is copied through
            // newBuilder, so the new request keeps its other fields.
            val builder = (Response.dispatch(
                arrayOf<Any?>(response), -1158571110, 1158571110,
                System.identityHashCode(response)
            ) as Request).newBuilder()
            // These values come from platform calls with zero or empty inputs and are passed only
            // as decode's key arguments.
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val b = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toByte()
            val complexFloat = TypedValue.complexToFloat(0)
            val i1 = -83 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1)
            val i2 = ExpandableListView.getPackedPositionGroup(0L) + 778887019
            val i3 = -634777896 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val s = (ViewConfiguration.getEdgeSlop() shr 16).toShort()
            val out = arrayOfNulls<Any>(1)
            decode(b, i1, i2, i3, s, out)
            // The value has the same "prefix space string" form that sameSession compares, so a
            // repeat of this request is recognised on its next rejection.
            val request = builder.header(
                (out[0] as String).intern(),
                "${payload.prefix()} ${EncodedPayload.dispatch(arrayOf<Any?>(payload), -399489973, 399489973, System.identityHashCode(payload)) as String?}"
            ).build()
            val last = counterA + 23
            counterB = last % 128
            if (last % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return request
        }
        // Failure path: the reason's code becomes a TerminalException, which is handed to
        // ErrorReporter before being thrown to the caller.
        val code = (Failure.dispatch(
            arrayOf<Any?>(result), 1938958831, -1938958830,
            System.identityHashCode(result)
        ) as Failure.Reason).code()
        val exception = TerminalException(code, null, null)
        ErrorReporter.dispatch(arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt())
        throw exception
    }

    companion object {
        /**
         * Seeds and table entries are XORed with this mask before use, and the
         * toInt/toByte/toShort calls keep only its low bits.
         */
        private const val MASK = -0x0F5BBA5CFBB5F587L

        /**
         * Key for decodeName; set by initKeyBytes.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        /**
         * Encoded tables read by decode; tableBytes is used when non-null, otherwise tableShorts.
         */
        private var tableBytes: ByteArray? = null
        private var tableShorts: ShortArray? = null
        /**
         * Seeds for decode, set by initTables; lengthSeed and offsetSeed are masked with MASK
         * before use.
         */
        private var charSeed = 0
        private var lengthSeed = 0
        private var offsetSeed = 0
        /**
         * Shared counters that several methods step and reduce modulo 128, so each stays in
         * 0..127.
         */
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var counterA = 0
        private var counterB = 0

        /**
         * initKeyBytes runs before initTables, so both the key and the tables are in place before
         * any decode call.
         */
        init {
            initKeyBytes()
            decodeCounterA = 0
            decodeCounterB = 1
            counterA = 0
            counterB = 1
            initTables()
            val step = counterB + 43
            counterA = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        /**
         * Walks priorResponse links, counting this response plus each earlier one; a response with
         * two earlier ones gives 3.
         */
        private fun responseCount(response: Response): Int {
            val step = counterA + 79
            counterB = step % 128
            var prior = response.priorResponse()
            var count = 1
            while (prior != null) {
                val next = counterB + 97
                counterA = next % 128
                count++
                prior = prior.priorResponse()
            }
            return count
        }

        /**
         * Builds the header value the same way intercept does and compares it with the header read
         * from the request behind this response; a missing header reads as null and compares
         * unequal.
         */
        private fun sameSession(payload: EncodedPayload, response: Response): Boolean {
            val value = "${payload.prefix()} ${EncodedPayload.dispatch(arrayOf<Any?>(payload), -399489973, 399489973, System.identityHashCode(payload)) as String?}"
            val headers = (Response.dispatch(
                arrayOf<Any?>(response), -1158571110, 1158571110,
                System.identityHashCode(response)
            ) as Request).headers()
            val b = (-1 - TextUtils.lastIndexOf("", '0', 0)).toByte()
            val i = -83 - Color.argb(0, 0, 0, 0)
            val i1 = TextUtils.getOffsetAfter("", 0) + 778887019
            val i2 = View.combineMeasuredStates(0, 0) - 634777896
            val s = View.MeasureSpec.getSize(0).toShort()
            val out = arrayOfNulls<Any>(1)
            decode(b, i, i1, i2, s, out)
            val equal = value == Headers.dispatch(
                arrayOf<Any?>(headers, (out[0] as String).intern()), -576378824, 576378824,
                System.identityHashCode(headers)
            ) as String?
            val step = counterA + 101
            counterB = step % 128
            return equal
        }

        /** Builds a string from the encoded tables and stores it in out[0]. */
        private fun decode(b: Byte, i: Int, i1: Int, i2: Int, s: Short, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            val seed = lengthSeed
            var length: Int = try {
                val args = arrayOf<Any?>(i, seed)
                // Reflected methods are cached in ReflectionCache.methods under a fixed key, so
                // the class load and name decoding happen only on the first call.
                val methods = ReflectionCache.methods
                var method = methods[1450409688]
                if (method == null) {
                    val classIndex = (ViewConfiguration.getEdgeSlop() shr 16) + 67
                    val minVolume = AudioTrack.getMinVolume()
                    val cls = ReflectionCache.loadClass(
                        classIndex,
                        ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 38944).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 829
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toShort(), second, second.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[1450409688] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Rethrows the cause of the reflective failure when there is one, so callers see
                // the invoked method's own exception rather than the reflection wrapper.
                throw e.cause ?: e
            }
            // Only a -1 length takes the table route; any other value is used as returned.
            val fromTable = length == -1
            if (fromTable) {
                var bytes = tableBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    // Maps each entry through a one-argument reflected method into a new array;
                    // tableBytes itself is not changed.
                    for (index in 0 until size) {
                        val step = decodeCounterB + 77
                        decodeCounterA = step % 128
                        val value = bytes[index]
                        val decodedValue = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods[41066018]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.getTrimmedLength("") + 27,
                                    (52538 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                                    2165 - View.resolveSize(0, 0)
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second, (second + 1).toByte().toShort(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                methods[41066018] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedValue
                    }
                    bytes = decoded
                }
                // The byte table is chosen when present, otherwise the short table indexed from i2
                // plus the masked offset seed.
                if (bytes != null) {
                    val table = tableBytes
                    val offset = offsetSeed
                    val position = try {
                        val args = arrayOf<Any?>(i2, offset)
                        val methods = ReflectionCache.methods
                        var method = methods[1450409688]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.getCapsMode("", 0, 0) + 67,
                                ((ViewConfiguration.getLongPressTimeout() shr 16) + 38944).toChar(),
                                829 - TextUtils.indexOf("", "", 0, 0)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second, second.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[1450409688] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The entry and the masked lengthSeed are added and cut to a byte, so the
                    // length lies in -128..127.
                    length = ((table!![position].toLong() xor MASK).toInt().toByte() +
                            (lengthSeed.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    length = ((tableShorts!![i2 + (offsetSeed.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                            (lengthSeed.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less builds nothing and leaves an empty string in out[0].
            if (length > 0) {
                // Start index for the reads, which then run backwards through state.index--; the
                // table route starts one entry further on.
                val start = i2 + length - 2 + (offsetSeed.toLong() xor MASK).toInt()
                val extra = if (fromTable) {
                    val step = decodeCounterB + 35
                    decodeCounterA = step % 128
                    1
                } else {
                    0
                }
                state.index = start + extra
                val seedForChars = charSeed
                // The four-argument reflected method receives state and builder; afterwards
                // state.current is appended as the first character.
                val target = try {
                    val args = arrayOf<Any?>(state, i1, seedForChars, builder)
                    val methods = ReflectionCache.methods
                    var method = methods[1865008631]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 41,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            181 - TextUtils.indexOf("", '0', 0, 0)
                        ) as Class<*>
                        method = cls.getMethod(
                            "", Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java
                        )
                        methods[1865008631] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = tableBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (bytes[index].toLong() xor MASK).toInt().toByte()
                    }
                    bytes = decoded
                }
                var position: Int
                val useBytes: Boolean
                if (bytes == null) {
                    val step = decodeCounterB + 109
                    decodeCounterA = step % 128
                    position = 1
                    useBytes = false
                } else {
                    position = 1
                    useBytes = true
                }
                // Positions 1 to length-1 each add one character, so the string ends up with
                // exactly length characters.
                while (true) {
                    state.position = position
                    if (state.position >= length) {
                        break
                    }
                    if (useBytes) {
                        val value = (tableBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                        // Each character is the previous character's code plus ((entry + s) cut to
                        // the table's width, XOR b). For example, a previous 'A' (65) and a term
                        // of 1 give 'B' (66).
                        state.current = (state.previous.code + ((value + s).toByte().toInt() xor b.toInt())).toChar()
                    } else {
                        val value = (tableShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + s).toShort().toInt() xor b.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.position + 1
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Sets decode's seeds and the byte table; tableBytes is non-null afterwards, so decode
         * uses the byte path.
         */
        internal fun initTables() {
            offsetSeed = 564132689
            lengthSeed = 71961113
            charSeed = -707188049
            tableBytes = byteArrayOf()
        }

        /** Builds a method name from [keyBytes] and stores it in out[0]. */
        private fun decodeName(s: Short, b: Byte, s1: Short, out: Array<Any?>) {
            var i = s1 * 3 + 102
            val bs = keyBytes
            val i1 = 1 - b * 3
            var i2 = s + 4
            val bs1 = ByteArray(i1)
            val i3 = i1 - 1
            var i4 = 0
            // With no key bytes, the starting value becomes i2 - i instead.
            if (bs == null) {
                i = i2 + -i
            }
            while (true) {
                i2++
                bs1[i4] = i.toByte()
                val i5 = i4 + 1
                if (i4 == i3) {
                    // ISO_8859_1 turns each byte into exactly one character, so the name has as
                    // many characters as the array has bytes.
                    out[0] = String(bs1, Charsets.ISO_8859_1)
                    return
                }
                val b1 = bs!![i2]
                i4 = i5
                i += -b1
            }
        }

        /**
         * Sets the key read by decodeName; it runs first in the companion's init block.
         */
        internal fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keySeed = 96
        }
    }
}
