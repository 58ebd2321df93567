/*
 * Runs one terminal payment session. The constructor builds a PaymentSession2 through
 * TerminalSession5.create, and the public methods check the shared `closed` flag before they hand
 * work to scalable, Codec or PinPadRequestFactory. process passes its arguments through dispatch
 * to createSession, which does the whole setup in order: it logs, verifies the SdkSession, reads a
 * payload, sends a HandshakeRequest, connects with a timeout, splits the incoming data, checks it,
 * requires NFC and starts the payment session. Every failure comes back as a Pair with a null
 * first element and an ErrorResult second. Log and event texts are built at run time by three
 * companion decoders that share mutable counters and a cache of reflective methods.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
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
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.text.Charsets

/**
 * One instance wraps one sessionId string and its collaborators. After close() has set `closed`,
 * setScale, readPayload, fetchKey and the setup path behind process throw TerminalException with
 * code 19 instead of doing their work.
 */
class TerminalSession4(
    private val context: Context,
    private val sessionId: String,
    private val scalable: Scalable,
    private val flagged: Flagged,
    private val currencySettings: CurrencyDisplaySettings
) {

    /**
     * Holds a reference to the BufferWriter object itself, which is passed into the payment
     * session's argument array at construction.
     */
    private val bufferWriter = BufferWriter
    /**
     * Set only through getAndSet in close. Because getAndSet returns the previous value
     * atomically, exactly one caller sees false and runs the one-time cleanup, even when several
     * threads close at once.
     */
    private val closed = AtomicBoolean(false)
    /**
     * Created eagerly for every instance. TerminalSession5.create gets a positional argument
     * array, and its result is cast to PaymentSession2, so a different return type makes the
     * constructor fail with ClassCastException.
     */
    private val paymentSession = TerminalSession5.create(
        arrayOf<Any?>(TerminalSession5(), sessionId, DateProvider, bufferWriter, flagged, scalable, StringDecryptor12()),
        1655039960, -1655039957, System.currentTimeMillis().toInt()
    ) as PaymentSession2

    /**
     * Forwards the factor to scalable.setVolume only while the session is open; a closed session
     * throws TerminalException(19) and setVolume is not reached.
     */
    fun setScale(factor: Float) {
        val step = flagB + 117
        flagA = step % 128
        if (step % 2 != 0) {
            closed.get()
            throw ArithmeticException("/ by zero")
        }
        if (closed.get()) {
            // `also` logs the exact exception instance before it is thrown, so the log entry and
            // the exception the caller catches are the same object.
            throw TerminalException(19, null, null).also {
                StringLogger.log(arrayOf<Any?>(it), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            }
        }
        scalable.setVolume(factor)
        val next = flagB + 5
        flagA = next % 128
    }

    /**
     * Idempotent shutdown. Every call records to ErrorLog and resets SessionTracker, but only the
     * first call, the one that turns `closed` from false to true, tears down the session.
     */
    fun close() {
        val step = flagB + 79
        flagA = step % 128
        val wasClosed = if (step % 2 != 0) {
            ErrorLog.record(arrayOf<Any?>(200007, null, null, 34), 11396988, -11396987, 200007)
            closed.getAndSet(true)
        } else {
            ErrorLog.record(arrayOf<Any?>(200007, null, null, 6), 11396988, -11396987, 200007)
            closed.getAndSet(true)
        }
        // Cleanup order: post a CloseEvent with a decoded text, close the payment session, report
        // to ErrorReporter2, then clear the current pin pad request and reset the pending one. The
        // event is posted before the payment session is closed.
        if (!wasClosed) {
            val text = arrayOfNulls<Any>(1)
            decryptTable((View.getDefaultSize(0, 0) + 33).toByte(), "", (Process.myPid() shr 22) + 16, text)
            EventBus.post(CloseEvent((text[0] as String).intern()))
            paymentSession.close()
            ErrorReporter2.track(arrayOf<Any?>(), -1348017733, 1348017735, System.currentTimeMillis().toInt())
            PinPadRequestFactory.current().clear()
            PinPadRequestFactory.pending().reset()
        }
        // Runs on every close, including repeats after the first, so SessionTracker is reset even
        // when nothing else is torn down.
        SessionTracker.reset()
        val next = flagB + 13
        flagA = next % 128
    }

    /**
     * Builds the failure pair. When flagged is enabled the caller's descriptor is kept; otherwise
     * it is replaced by GENERIC_ERROR. A non-null error is mapped by ResultMapper, and a null
     * error leaves the mapped cause null. Example: with the flag off, a MISMATCH failure becomes
     * ErrorResult(GENERIC_ERROR, null).
     */
    private fun errorResult(descriptor: Descriptor, error: Exception?): Pair<Outcome?, Failure?> {
        return if (flagged.isEnabled()) {
            Pair(null, ErrorResult(descriptor, error?.let { ResultMapper.map(it) }))
        } else {
            Pair(null, ErrorResult(Descriptor.GENERIC_ERROR, error?.let { ResultMapper.map(it) }))
        }
    }

    /**
     * Returns the string from Codec.execute, or null when that call throws; the exception is then
     * recorded under code 100006 and a decoded message is logged. A closed session throws instead
     * of returning null, and createSession treats a null payload as SETUP_FAILED.
     */
    fun readPayload(): String? {
        val step = flagB + 31
        flagA = step % 128
        if (step % 2 != 0) {
            closed.get()
            throw NullPointerException()
        }
        if (closed.get()) {
            throw TerminalException(19, null, null).also {
                StringLogger.log(arrayOf<Any?>(it), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            }
        }
        // The `as String?` cast sits inside the try, so a non-string result raises
        // ClassCastException here and is turned into a null return like any other failure.
        val payload = try {
            Codec.execute(arrayOf<Any?>(), -1378249186, 1378249186, System.currentTimeMillis().toInt()) as String?
        } catch (e: Exception) {
            ErrorLog.record(arrayOf<Any?>(100006, null, e, 2), 11396988, -11396987, 100006)
            val text = arrayOfNulls<Any>(1)
            decryptStream(
                273723340 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), "", "", "",
                ExpandableListView.getPackedPositionGroup(0L).toChar(), text
            )
            StringLogger.log(arrayOf<Any?>((text[0] as String).intern()), -1658236709, 1658236710, System.currentTimeMillis().toInt())
            return null
        }
        val next = flagB + 43
        flagA = next % 128
        return payload
    }

    /**
     * Reads the key bytes of the current pin pad request after the closed check. An exception from
     * keyBytes() is recorded under code 100007, a decoded message is logged and the key value
     * becomes null.
     */
    fun fetchKey(): ByteArray? {
        val step = flagB + 103
        flagA = step % 128
        if (closed.get()) {
            throw TerminalException(19, null, null).also {
                StringLogger.log(arrayOf<Any?>(it), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            }
        }
        val key = try {
            PinPadRequestFactory.current().keyBytes()
        } catch (e: Exception) {
            ErrorLog.record(arrayOf<Any?>(100007, null, e, 2), 11396988, -11396987, 100007)
            val text = arrayOfNulls<Any>(1)
            decryptStream(
                ViewConfiguration.getKeyRepeatTimeout() shr 16, "", "", "",
                (TextUtils.indexOf("", '0') + 25728).toChar(), text
            )
            StringLogger.log(arrayOf<Any?>((text[0] as String).intern()), -1658236709, 1658236710, System.currentTimeMillis().toInt())
            null
        }
        val next = flagA + 63
        flagB = next % 128
        if (next % 2 != 0) {
            return key
        }
        throw NullPointerException()
    }

    /**
     * Packs this instance, the UUID, the data and the callback into an array by position.
     * createSession unpacks them with casts at the same indices, so the order here and there must
     * stay in step; the cast of the result is unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    fun process(sessionId: UUID, data: ByteArray, onNfcInteraction: () -> Unit): Pair<Outcome?, Failure?> {
        return dispatch(
            arrayOf<Any?>(this, sessionId, data, onNfcInteraction),
            827954578, -827954578, System.identityHashCode(this)
        ) as Pair<Outcome?, Failure?>
    }

    /**
     * Carries the describe() text of a failed SdkSession verification into errorResult, so
     * ResultMapper receives an exception with that message.
     */
    private class SessionException(message: String) : Exception(message)

    /**
     * Companion state shared by every instance: step counters, decoder inputs and the helpers.
     * None of it is synchronized, so concurrent sessions interleave their updates to these fields.
     */
    companion object {
        // 0x92f4e2a0773cbefe as a signed long
        private const val KEY_MASK = -0x6d0b1d5f88c34102L

        /**
         * Byte source for decryptName, read from position 4 onward as the name grows. It starts
         * empty.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed = 227
        private var stepLimit = 0
        private var stepCounter = 1
        private var flagA = 0
        private var flagB = 1
        /**
         * mask, seedLong and seedInt are each XORed with KEY_MASK and then mixed into every output
         * character of decryptStream. marker is passed through a helper in decryptTable to give
         * the table width.
         */
        private var mask = '\ubefe'
        private var seedLong = -7310748549237573615L
        private var seedInt = 2000469758
        private var marker = '\u59cc'
        /**
         * The character table for decryptTable. Each call decodes a fresh copy of it, and this
         * field itself is never reassigned.
         */
        private var tableChars: CharArray? = charArrayOf()

        /**
         * Ignores selector, inverseSelector and hash, and always forwards safeArgs to
         * createSession.
         */
        @JvmStatic
        fun dispatch(safeArgs: Array<Any?>, selector: Int, inverseSelector: Int, hash: Int): Any? {
            return createSession(safeArgs)
        }

        /**
         * Builds a failure pair with no cause exception, so the mapped error inside the
         * ErrorResult is null.
         */
        private fun fail(session: TerminalSession4, descriptor: Descriptor): Pair<Outcome?, Failure?> {
            val step = flagB + 49
            flagA = step % 128
            val pair = session.errorResult(descriptor, null)
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return pair
        }

        /**
         * Unpacks the array from process and runs setup in this order: log the start, post an
         * EncodedText3 event, check `closed`, verify, read the payload, handshake, connect, parse
         * the data, check NFC, start. Any step that fails returns a failure pair at once, and
         * later steps are skipped.
         */
        private fun createSession(safeArgs: Array<Any?>): Any? {
            val session = safeArgs[0] as TerminalSession4
            val sessionId = safeArgs[1] as UUID
            val data = safeArgs[2] as ByteArray
            @Suppress("UNCHECKED_CAST")
            val onNfcInteraction = safeArgs[3] as () -> Unit
            ErrorLog.record(arrayOf<Any?>(200006, null, null, 6), 11396988, -11396987, 200006)
            val logTag = LogTag.DEFAULT
            val startText = arrayOfNulls<Any>(1)
            decryptStream(
                Color.red(0), "", "", "",
                (43052 - TypedValue.complexToFloat(0).compareTo(0f)).toChar(), startText
            )
            StringLogger.log(arrayOf<Any?>(logTag, (startText[0] as String).intern()), 1728359828, -1728359826, System.currentTimeMillis().toInt())
            ErrorLog.record(arrayOf<Any?>(120000, null, null, 6), 11396988, -11396987, 120000)
            val eventText = arrayOfNulls<Any>(1)
            decryptStream(
                View.getDefaultSize(0, 0), "", "", "",
                (KeyEvent.keyCodeFromString("") + 43052).toChar(), eventText
            )
            EventBus.post(EncodedText3((eventText[0] as String).intern()))
            // The closed check comes after the start log and the event, so a closed session still
            // emits both before it throws.
            if (session.closed.get()) {
                throw TerminalException(19, null, null).also {
                    StringLogger.log(arrayOf<Any?>(it), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                }
            }

            // Verification against SdkSession.DEFAULT runs before anything is read or sent. An
            // Error result is logged as a decoded prefix plus its describe() text, mapped to a
            // descriptor by ErrorMapper and returned with a SessionException.
            val sdkSession = SdkSession.DEFAULT
            val scanResult = SdkSession.verify(sdkSession)
            if (scanResult is SessionResult.Error) {
                val builder = StringBuilder()
                val prefixText = arrayOfNulls<Any>(1)
                decryptStream(
                    AudioTrack.getMinVolume().compareTo(0f), "", "", "",
                    (20439 - ViewConfiguration.getScrollFriction().compareTo(0f)).toChar(), prefixText
                )
                val prefixed = builder.append((prefixText[0] as String).intern())
                StringLogger.log(
                    arrayOf<Any?>(
                        logTag,
                        prefixed.append(
                            SessionResult.Error.describe(arrayOf<Any?>(scanResult), 786347783, -786347782, System.identityHashCode(scanResult)) as String
                        ).toString()
                    ),
                    1279142386, -1279142377, System.currentTimeMillis().toInt()
                )
                // The mapped descriptor reaches the caller only when flagged is enabled; otherwise
                // errorResult replaces it with GENERIC_ERROR.
                val descriptor = ErrorMapper.toDescriptor(arrayOf<Any?>(scanResult), -1063124059, 1063124071, System.currentTimeMillis().toInt()) as Descriptor
                val message = SessionResult.Error.describe(arrayOf<Any?>(scanResult), 786347783, -786347782, System.identityHashCode(scanResult)) as String
                return session.errorResult(descriptor, SessionException(message))
            }

            // A closed session cannot get here, because the check above has already thrown; a null
            // payload means that Codec failed or returned null.
            val response = session.readPayload()
            if (response == null) {
                val step = flagA + 47
                flagB = step % 128
                val text = arrayOfNulls<Any>(1)
                // Both branches only choose the arguments for decryptTable; either way the decoded
                // text is logged and the result is SETUP_FAILED.
                if (step % 2 != 0) {
                    val uptime = SystemClock.uptimeMillis()
                    decryptTable((78 - uptime.compareTo(0L)).toByte(), "", Color.argb(0, 0, 0, 0) + 40, text)
                } else {
                    val uptime = SystemClock.uptimeMillis()
                    decryptTable((90 shl uptime.compareTo(1L)).toByte(), "", 28 - Color.argb(1, 1, 0, 0), text)
                }
                StringLogger.log(arrayOf<Any?>((text[0] as String).intern()), -1658236709, 1658236710, System.currentTimeMillis().toInt())
                return fail(session, Descriptor.SETUP_FAILED)
            }

            // Its return value is discarded. It runs with the fresh payload before the pin pad
            // token is read.
            Codec.execute(arrayOf<Any?>(response, false, 2), -1318624291, 1318624297, 2)
            // A null token takes the else branch at the end, which logs and fails with
            // SETUP_FAILED without sending any request.
            val handshake = PinPadRequestFactory.current().token()
            if (handshake != null) {
                ErrorReporter2.track(arrayOf<Any?>(session.sessionId, response), 770312015, -770312014, System.currentTimeMillis().toInt())
                // Two different ids travel together here: the caller's UUID, as a string, and this
                // instance's sessionId string given to the constructor.
                val request = HandshakeRequest(response, sessionId.toString(), handshake, session.sessionId)
                sdkSession.send(request)

                val settings = session.currencySettings
                // The connect timeout is the setting converted by TimeoutPolicy.toMillis plus 5000
                // ms. Example: if toMillis returns 30000, connect is given 35000.
                val sync = CurrencyDisplaySettings.readSetting(arrayOf<Any?>(settings), -319709489, 319709497, System.identityHashCode(settings)) as Int
                val syncResult = SdkSession.connect(
                    sdkSession, response,
                    (TimeoutPolicy.Companion.toMillis(arrayOf<Any?>(sync), -1045109374, 1045109374, sync) as Int) + 5000
                )
                // A connect error is logged by appending syncResult's toString to a decoded
                // prefix. Unlike a failed verification, no cause exception is passed on, so the
                // failure's mapped error is null.
                if (syncResult is SessionResult.Error) {
                    val builder = StringBuilder()
                    val text = arrayOfNulls<Any>(1)
                    decryptTable((44 - (Process.myPid() shr 22)).toByte(), "", 19 - TextUtils.indexOf("", '0', 0), text)
                    StringLogger.log(
                        arrayOf<Any?>(builder.append((text[0] as String).intern()).append(syncResult).toString()),
                        -1658236709, 1658236710, System.currentTimeMillis().toInt()
                    )
                    return fail(session, Descriptor.SETUP_FAILED)
                }

                val readyText = arrayOfNulls<Any>(1)
                decryptTable(
                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 77).toByte(), "",
                    27 - (ViewConfiguration.getScrollBarSize() shr 8), readyText
                )
                StringLogger.log(arrayOf<Any?>(logTag, (readyText[0] as String).intern()), 1728359828, -1728359826, System.currentTimeMillis().toInt())
                // Decodes the caller's bytes as UTF-8; invalid byte sequences become replacement
                // characters rather than errors.
                val raw = String(data, Charsets.UTF_8)
                val removedText = arrayOfNulls<Any>(1)
                decryptStream(
                    TextUtils.lastIndexOf("", '0') + 1641392558, "", "", "",
                    (TextUtils.indexOf("", "") + 12531).toChar(), removedText
                )
                // Removes every occurrence of a decoded marker text, then trims, before the id and
                // the JSON are split.
                val parts = raw.replace((removedText[0] as String).intern(), "").trim()
                val beforeText = arrayOfNulls<Any>(1)
                decryptStream(
                    TextUtils.indexOf("", '0') + 1375736310, "", "", "",
                    ((ViewConfiguration.getTapTimeout() shr 16) + 999).toChar(), beforeText
                )
                // substringBefore returns the whole string when the separator is missing. In that
                // case requestId is the whole trimmed text, and substringAfter below also gives
                // the whole text as jsonPart.
                val requestId = parts.substringBefore((beforeText[0] as String).intern()).trim()
                val afterText = arrayOfNulls<Any>(1)
                decryptStream(
                    Process.getGidForName("") + 1375736310, "", "", "",
                    (View.combineMeasuredStates(0, 0) + 999).toChar(), afterText
                )
                val jsonPart = parts.substringAfter((afterText[0] as String).intern()).trim()
                // Codec checks jsonPart against requestId. A false result is logged and reported
                // as MISMATCH, and no NFC check or payment start happens.
                if (!(Codec.execute(arrayOf<Any?>(jsonPart, requestId), -1935631401, 1935631405, System.currentTimeMillis().toInt()) as Boolean)) {
                    val step = flagB + 53
                    flagA = step % 128
                    val text = arrayOfNulls<Any>(1)
                    decryptStream(
                        KeyEvent.normalizeMetaState(0), "", "", "",
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(), text
                    )
                    StringLogger.log(arrayOf<Any?>((text[0] as String).intern()), -1658236709, 1658236710, System.currentTimeMillis().toInt())
                    return fail(session, Descriptor.MISMATCH)
                }
                // The NFC check comes after parsing and before the start. Its exception goes to
                // errorResult with NFC_ERROR, so ResultMapper sees the real cause.
                try {
                    NfcAdapters.requireNfcAdapter(session.context)
                } catch (e: Exception) {
                    return session.errorResult(Descriptor.NFC_ERROR, e)
                }

                // The payment session's own pair is returned unchanged. It gets a new
                // SessionManager, a TimeoutPolicy built from the currency settings' timeout, and
                // the caller's onNfcInteraction callback.
                return session.paymentSession.start(
                    UuidHolder(sessionId),
                    response,
                    jsonPart,
                    TerminalConfigFactory.create(arrayOf<Any?>(session.currencySettings), 936783301, -936783301, System.currentTimeMillis().toInt()) as TerminalConfig,
                    SessionManager(session.context, session.currencySettings),
                    onNfcInteraction,
                    TimeoutPolicy(session.currencySettings.timeout())
                )
            } else {
                // Reached when the pin pad has no token; nothing has been sent to sdkSession at
                // this point.
                val text = arrayOfNulls<Any>(1)
                decryptStream(
                    -1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), "", "", "",
                    (AudioTrack.getMinVolume().compareTo(0f) + 56518).toChar(), text
                )
                StringLogger.log(arrayOf<Any?>((text[0] as String).intern()), -1658236709, 1658236710, System.currentTimeMillis().toInt())
                return fail(session, Descriptor.SETUP_FAILED)
            }
        }

        // Stream decoder whose per-character steps are looked up reflectively and cached.
        private fun decryptStream(offset: Int, stateText: String?, keyText: String?, dataText: String?, seed: Char, out: Array<Any?>) {
            val first = stepCounter + 11
            stepLimit = first % 128
            if (first % 2 != 0) {
                throw NullPointerException()
            }
            val dataChars = dataText?.toCharArray()
            val keyChars: CharArray? = if (keyText != null) {
                val step = stepLimit + 103
                stepCounter = step % 128
                val chars = keyText.toCharArray()
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                chars
            } else {
                null
            }
            val stateChars: CharArray? = if (stateText != null) {
                val step = stepLimit + 27
                stepCounter = step % 128
                if (step % 2 == 0) {
                    stateText.toCharArray()
                    throw NullPointerException()
                }
                stateText.toCharArray()
            } else {
                null
            }
            // StreamState carries the running index and value between the reflective steps of each
            // character.
            val state = StreamState()
            val stateLength = stateChars!!.size
            val rotating = CharArray(stateLength)
            val keyLength = keyChars!!.size
            val key = CharArray(keyLength)
            // Both inputs are copied into working arrays, because the loop overwrites key and
            // rotating slots in place while it decodes.
            System.arraycopy(stateChars, 0, rotating, 0, stateLength)
            System.arraycopy(keyChars, 0, key, 0, keyLength)
            // Before the loop, the first rotating slot is XORed with seed and the third key slot
            // is shifted by offset. These two arguments are therefore what make one call's output
            // differ from another's with the same texts.
            rotating[0] = (rotating[0].code xor seed.code).toChar()
            key[2] = (key[2].code + offset).toChar()
            val length = dataChars!!.size
            val result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = stepCounter + 9
                stepLimit = step % 128
                // Each helper is looked up once: its class is loaded, its name is built by
                // decryptName, and the Method is stored under a fixed int key. Later characters
                // and later calls reuse the cached entry.
                val methods = ReflectionCache.methods
                val keyIndex = try {
                    var method = methods[353130590]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            53 - TypedValue.complexToFloat(0).compareTo(0f),
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1054
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 0, 0x35, name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        methods[353130590] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause lets the helper's own exception reach the caller.
                    throw e.cause ?: e
                }
                val stateIndex = try {
                    var method = methods[-691465544]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            52 - View.getDefaultSize(0, 0),
                            (View.combineMeasuredStates(0, 0) + 31654).toChar(),
                            2113 - (Process.myPid() shr 22)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 0, 0x34, name)
                        method = owner.getMethod(name[0] as String, Any::class.java)
                        methods[-691465544] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Only slots 0 to 3 of rotating feed this product, because the index is taken
                // modulo 4. The product and the key character at keyIndex are passed to the third
                // helper, which updates state.
                val mixed = rotating[state.index % 4].code * 32718
                val keyChar = key[keyIndex]
                try {
                    var method = methods[-661413683]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 39,
                            (46272 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            1701 - Process.getElapsedCpuTime().compareTo(0L)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 0, 0, name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, Any::class.java, intType, intType)
                        methods[-661413683] = method
                    }
                    (method as Method).invoke(null, state, mixed, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The fourth helper combines the rotating slot at stateIndex, times 32718, with
                // the key character and returns a replacement. The replacement goes into key, and
                // state.value goes into rotating, both at stateIndex.
                val mixedState = rotating[stateIndex].code * 32718
                val stateKeyChar = key[keyIndex]
                val replacement = try {
                    var method = methods[902311227]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            50 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                            KeyEvent.normalizeMetaState(0).toChar(),
                            2981 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 0, 1, name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType)
                        methods[902311227] = method
                    }
                    (method as Method).invoke(null, mixedState, stateKeyChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                key[stateIndex] = replacement
                val current = state.value
                rotating[stateIndex] = current
                val index = state.index
                // Each output character is state.value XOR the data character, XOR the low bits of
                // seedLong^KEY_MASK, seedInt^KEY_MASK and mask^KEY_MASK. The final toChar keeps
                // only the low 16 bits.
                val mixedData = (current.code xor dataChars[index].code).toLong() xor (seedLong xor KEY_MASK)
                result[index] = ((seedInt.toLong() xor KEY_MASK).toInt().toLong() xor mixedData xor
                    (mask.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            out[0] = String(result)
        }

        // Decodes character pairs against the shared character table.
        private fun decryptTable(shift: Byte, text: String?, length: Int, out: Array<Any?>) {
            val chars = if (text != null) {
                val step = stepLimit + 95
                stepCounter = step % 128
                text.toCharArray()
            } else {
                null
            }
            // DigraphState holds the current pair, its rows and columns, and the pair index, and
            // the reflective helpers read and write it.
            val state = DigraphState()
            // The table is decoded character by character through a cached helper into a new
            // array, so the shared tableChars stays as it was.
            var table = tableChars
            if (table != null) {
                val step = stepCounter + 123
                stepLimit = step % 128
                val decodedTable = CharArray(table.size)
                for (i in table.indices) {
                    decodedTable[i] = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-2089971396]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 38,
                                (ExpandableListView.getPackedPositionType(0L) + 58892).toChar(),
                                2037 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decryptName(0, 0, 0x32, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-2089971396] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decodedTable
            }
            // The width comes from the same helper and cache key as the table decoding, so
            // whichever lookup runs first fills the cache for the other.
            val widthChar = try {
                val methods = ReflectionCache.methods
                var method = methods[-2089971396]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        38 - KeyEvent.getDeadChar(0, 0),
                        (58892 - KeyEvent.normalizeMetaState(0)).toChar(),
                        ViewConfiguration.getScrollFriction().compareTo(0f) + 2036
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decryptName(0, 0, 0x32, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[-2089971396] = method
                }
                (method as Method).invoke(null, marker.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val width = widthChar.code
            val decoded = CharArray(length)
            val limit: Int
            // With an odd length, the last character is decoded alone by subtracting shift, and
            // the pairs cover the rest. Example: length 5 gives limit 4, pairs at 0 and 2, and
            // character 4 alone.
            if (length % 2 != 0) {
                limit = length - 1
                decoded[limit] = (chars!![limit].code - shift).toChar()
            } else {
                limit = length
            }
            if (limit > 1) {
                val step = stepCounter + 37
                stepLimit = step % 128
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= limit) {
                        break
                    }
                    // The pair read at index + 1 stays in range because limit is always even.
                    val first = chars!![index]
                    state.char1 = first
                    val second = chars[index + 1]
                    state.char2 = second
                    if (first == second) {
                        val next = stepCounter + 51
                        stepLimit = next % 128
                        if (next % 2 != 0) {
                            decoded[index] = (first.code shl shift.toInt()).toChar()
                            decoded[index] = (second.code * shift).toChar()
                        } else {
                            decoded[index] = (first.code - shift).toChar()
                            index++
                            decoded[index] = (second.code - shift).toChar()
                        }
                    } else {
                        val methods = ReflectionCache.methods
                        // This helper returns a column that is compared with state.column1. The
                        // rows and columns used below are read from state after the call.
                        val column = try {
                            var method = methods[-2029485309]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    48 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                    (AudioTrack.getMaxVolume().compareTo(0f) - 1).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 2728
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decryptName(0, 0, 0x30, name)
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                methods[-2029485309] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, state, state, width, state, state, width, state, state, width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val column1 = state.column1
                        if (column != column1) {
                            val row1 = state.row1
                            val row2 = state.row2
                            // Same row: both columns step back by one with wraparound. Example:
                            // width 5 and column 0 give (0 + 5 - 1) % 5 = 4. Output one uses row1
                            // with the shifted column2, and output two uses row2 with the shifted
                            // column1.
                            if (row1 == row2) {
                                val next = stepLimit + 5
                                stepCounter = next % 128
                                val shiftedColumn2 = (state.column2 + width - 1) % width
                                state.column2 = shiftedColumn2
                                val shiftedColumn1 = (column1 + width - 1) % width
                                state.column1 = shiftedColumn1
                                val at = state.index
                                decoded[at] = table!![row1 * width + shiftedColumn2]
                                decoded[at + 1] = table[row2 * width + shiftedColumn1]
                            } else {
                                // Different rows and columns: each output is read at row * width +
                                // column of its own row and column, row1/column1 first and
                                // row2/column2 second.
                                val secondPosition = row2 * width + state.column2
                                val at = state.index
                                decoded[at] = table!![row1 * width + column1]
                                decoded[at + 1] = table[secondPosition]
                                val next = stepLimit + 103
                                stepCounter = next % 128
                            }
                        } else {
                            // Same column: the first position comes from a helper, and the second
                            // is row2 * width + column1.
                            val position = try {
                                var method = methods[1124461150]
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        ExpandableListView.getPackedPositionChild(0L) + 54,
                                        TextUtils.getCapsMode("", 0, 0).toChar(),
                                        Process.getGidForName("") + 1054
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decryptName(0, 0, 0x2e, name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java, Any::class.java,
                                        intType, intType, Any::class.java, intType, Any::class.java
                                    )
                                    methods[1124461150] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width, state, state, width, width, state, width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondPosition = state.row2 * width + state.column1
                            val at = state.index
                            decoded[at] = table!![position]
                            decoded[at + 1] = table[secondPosition]
                        }
                    }
                    // Moves on by one pair.
                    state.index += 2
                }
            }
            // Every character, including an odd trailing one, is XORed with 0x359a after the pair
            // decoding is done.
            for (i in 0 until length) {
                decoded[i] = (decoded[i].code xor 0x359a).toChar()
            }
            out[0] = String(decoded)
        }

        // Builds a short name from the key bytes.
        private fun decryptName(count: Short, offset: Byte, base: Short, out: Array<Any?>) {
            // Length is 1 - count * 3. With count 0, as every caller here passes, exactly one byte
            // is written and keyBytes is never indexed. A count of 1 or more gives a negative
            // size, which ByteArray rejects with NegativeArraySizeException.
            val length = 1 - count * 3
            var value = base + 66
            var position = 4 - offset * 2
            val source = keyBytes
            val bytes = ByteArray(length)
            // When keyBytes is null, value and position are reset from length and position before
            // the loop runs.
            if (source == null) {
                value = length + -position
                position++
            }
            var i = 0
            // Each pass stores the current value as a byte. Until length bytes are written, it
            // then subtracts the next key byte from value and moves position forward by one.
            while (true) {
                val next = i + 1
                bytes[i] = value.toByte()
                if (next == length) {
                    // each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                value += -source!![position]
                position++
                i = next
            }
        }
    }

}
