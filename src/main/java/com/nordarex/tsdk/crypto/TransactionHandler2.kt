/*
 * Builds the on-screen pinpad for a payment request and hands the transaction to a
 * TransactionRunner, which does the actual work. onRequest derives layout values from the display
 * settings and the screen kind, formats the amount, and creates a PinpadSession. It passes that
 * session to the runner along with a ResultHandler wrapping the caller's record callback. The
 * other Session3 calls (node ready, error, pause, destroy, close) go straight to the same runner,
 * but onClose first dispatches a message event and finishes the lifecycle. The companion holds the
 * amount formatter and the helpers that rebuild strings from encoded tables through reflectively
 * loaded methods.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Currency
import java.util.Locale
import java.util.UUID

/**
 * Implements Session3 by delegating to transactionRunner; each instance is tied to one runner and
 * reports that runner's id and UUID as its own.
 */
class TransactionHandler2(
    private val context: Context,
    private val currencyDisplaySettings: CurrencyDisplaySettings,
    private val transactionRunner: TransactionRunner,
    private val lifecycle: Lifecycle2
) : Session3 {

    /**
     * Copied from the runner once in init, so getId and getUuid keep returning the values read at
     * construction.
     */
    private val id: Long
    private val uuid: UUID
    /**
     * Read from the shared Defaults3 config when the handler is constructed and reused for every
     * request.
     */
    private val transactionParameters: TransactionParameters = Defaults3.getConfig().getTransactionParameters()

    /**
     * Replaced by each onRequest with the newest pinpad session; the shown code only writes it.
     */
    private var pinpadSession: PinpadSession? = null

    init {
        id = transactionRunner.getId()
        uuid = transactionRunner.getUuid()
    }

    override fun getId(): Long = id

    override fun getUuid(): UUID = uuid

    override fun onRequest(
        request: TransactionRequest,
        onResult: (TransactionResult) -> Unit,
        onError: (Boolean) -> Unit,
        provider: ProviderSource?,
        onRecord: (AbstractRecord) -> Unit
    ) {
        EventLog.record(200003, null, null, 6)
        val currencyName = WrapMode.decode(currencyDisplaySettings.getLocale())

        // 41 when the screen kind differs from the standard one, otherwise (or when it cannot be read) 0.
        val topOffset = try {
            if (Defaults3.getScreenInfo().getScreenKind(context) == ScreenKind.STANDARD) 0.0f else 41.0f
        } catch (e: DeviceInfoException) {
            0.0f
        }
        // COMPACT mode resolves size 3 and every other mode size 5; the same size and topOffset
        // feed both the amount label and the color scheme.
        val size = WrapMode.resolveSize(if (currencyName == DisplayMode.COMPACT) 3 else 5, context)

        // The lifecycle is created before the pinpad parts are built and before the runner starts;
        // onClose later calls onFinish on it.
        lifecycle.onCreate()

        // formatAmount throws if no available currency has the request's numeric code, which
        // aborts the request before the runner is called.
        val amountLabel = WrapMode.createAmountLabel(
            currencyDisplaySettings.getLocale(),
            formatAmount(request, currencyDisplaySettings.getCurrencyFormats()),
            request.getTransactionType(),
            size,
            topOffset
        )
        val colorScheme = WrapMode.createColorScheme(
            currencyDisplaySettings.getColorConfig(),
            context,
            topOffset,
            size
        )
        // The session bundles label, style and the optional provider; the same instance is stored
        // in pinpadSession and given to the runner.
        val session = PinpadSession(amountLabel, PinpadStyle(currencyName, colorScheme), provider)
        pinpadSession = session
        // Wraps onRecord so every record from the runner first goes through ResultHandler.
        val resultHandler = ResultHandler(this, onRecord)

        // From here the runner owns the transaction and reports back through onResult, onError and
        // the result handler.
        transactionRunner.decode(
            context,
            transactionParameters,
            request,
            onResult,
            onError,
            session,
            resultHandler
        )
    }

    override fun isEnabled(): Boolean = currencyDisplaySettings.isEnabled()

    override fun onNodeReady(channel: Channel2) {
        transactionRunner.setCallback(channel)
    }

    override fun onError(e: Throwable) {
        transactionRunner.onError(e)
    }

    /**
     * Destruction maps to the runner's decodeKey call.
     */
    override fun onDestroy() {
        transactionRunner.decodeKey()
    }

    override fun onPause() {
        transactionRunner.onPause()
    }

    override fun onClose() {
        EventLog.record(200005, null, null, 6)
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        // The message text comes from decodeString and is interned before being wrapped in a
        // MessageEvent.
        val message = decodeString(
            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 67).toByte(),
            KeyEvent.keyCodeFromString("") - 25,
            -1658427276 - TextUtils.getOffsetBefore("", 0),
            -973884578 - View.MeasureSpec.getSize(0),
            (72 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toShort()
        ).intern()
        // The event is dispatched before the lifecycle finishes and before the runner is closed.
        EventDispatcher.decodeKey(MessageEvent(message))
        lifecycle.onFinish()
        transactionRunner.close()
    }

    /**
     * Adapts the caller's record callback; the runner invokes it once per record it produces.
     */
    private class ResultHandler(
        val handler: TransactionHandler2,
        val onRecord: (AbstractRecord) -> Unit
    ) : (AbstractRecord) -> Unit {
        override fun invoke(rec: AbstractRecord) {
            // EncodedBlock3 records also raise an ErrorEvent with code 10057, tagged with the
            // handler's UUID. Its node combines the decoded key with the mapped key data. The
            // record is still forwarded afterwards.
            if (rec is EncodedBlock3) {
                EventDispatcher.decodeKey(
                    ErrorEvent(
                        handler.getUuid(),
                        errorCode = 10057,
                        node = GroupComponent.combine(
                            GroupComponent.decode(rec.getKey()),
                            KeyMapper.map(rec.getKeyData())
                        )
                    )
                )
            }
            // Every record, EncodedBlock3 included, passes through Rewrapper.decodeKey before
            // reaching onRecord; an exception here is not caught and skips the feedback.
            onRecord(Rewrapper.decodeKey(rec))
            // Feedback runs only after delivery, using SdkFlags.FEEDBACK_ENABLED as its flag, so a
            // feedback failure cannot disturb record delivery.
            try {
                val feedbackEnabled: Boolean = SdkFlags.FEEDBACK_ENABLED
                FeedbackPlayer.play(null, feedbackEnabled, 1)
            } catch (e: Exception) {
                // Errors from the feedback call are ignored.
            }
        }
    }

    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val KEY_MASK = -0x0F5BBA5CFBB5F587L
        /**
         * Before use, these keys are XOR-ed with KEY_MASK and truncated to int; they are also
         * passed unchanged to the reflective helpers.
         */
        private const val INDEX_KEY = 1044793051
        private const val LENGTH_KEY = 71961185
        private const val CHAR_KEY = 1720950153

        /**
         * decodeName reads nameData forward and decodeString reads stringData backward;
         * decodeString falls back to stringShorts when stringData is null.
         */
        private val nameData: ByteArray? = byteArrayOf()
        private val stringData: ByteArray? = byteArrayOf()
        private val stringShorts: ShortArray? = null

        /** Formats the request's amount in the currency whose numeric code matches the request. */
        private fun formatAmount(request: TransactionRequest, formats: Map<Currency, CurrencyFormat>): String {
            // Matches by ISO numeric code across all currencies the JVM knows; findAny().get()
            // throws NoSuchElementException when none matches.
            val currency: Currency = Currency.getAvailableCurrencies().stream()
                .filter { it.numericCode == request.getCurrency().getNumericCode() }
                .findAny()
                .get()
            val locale: Locale = Locale.getDefault()
            // Formatting uses the default locale, not the display settings' locale.
            // formats[currency] is null when that currency has no entry in the map.
            return AmountFormatter(locale, currency, formats[currency]).format(request.getAmount())
        }

        /** Decodes an encoded string from the string tables, using reflectively loaded helpers. */
        private fun decodeString(xorKey: Byte, lengthSeed: Int, charSeed: Int, start: Int, addKey: Short): String {
            // DecodeState carries index, count and the current and previous characters between the
            // reflective first-character step and the loop.
            val state = DecodeState()
            val builder = StringBuilder()
            // The length comes from a cached two-int helper applied to lengthSeed and LENGTH_KEY;
            // -1 means the length is stored in the table itself.
            var length = try {
                // Methods are cached in ReflectionCache.methods by integer key, so each class is
                // loaded and searched only on first use. The same key is reused below for the same
                // helper.
                var method = ReflectionCache.methods[1450409688]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        67 - View.getDefaultSize(0, 0),
                        (38943 - ImageFormat.getBitsPerPixel(0)).toChar(),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 829
                    ) as Class<*>
                    method = type.getMethod(
                        decodeName(0, 0, -1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.methods[1450409688] = method
                }
                (method as Method).invoke(null, lengthSeed, LENGTH_KEY) as Int
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException from Method.invoke so callers see the
                // helper's own exception.
                throw e.cause ?: e
            }
            val fromTable = length == -1
            if (fromTable) {
                var table = stringData
                if (table != null) {
                    // Each byte is mapped through a cached one-int helper. The mapped copy is then
                    // only tested for null to choose between stringData and stringShorts.
                    val mapped = ByteArray(table.size)
                    for (index in table.indices) {
                        val raw = table[index]
                        mapped[index] = try {
                            var method = ReflectionCache.methods[41066018]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    27 - (ViewConfiguration.getTouchSlop() shr 8),
                                    (52538 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                    2165 - KeyEvent.normalizeMetaState(0)
                                ) as Class<*>
                                method = type.getMethod(decodeName(0, 1, -1), Int::class.javaPrimitiveType)
                                ReflectionCache.methods[41066018] = method
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = mapped
                }
                // The stored length is the table entry XOR-ed with KEY_MASK plus the transformed
                // LENGTH_KEY. It is read from stringData when present, otherwise from stringShorts
                // at an offset from start.
                length = if (table != null) {
                    val data = stringData
                    // The position of the length entry comes from the same two-int helper, applied
                    // to start and INDEX_KEY.
                    val position = try {
                        var method = ReflectionCache.methods[1450409688]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                67 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                (38943 - android.os.Process.getGidForName("")).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 829
                            ) as Class<*>
                            method = type.getMethod(
                                decodeName(0, 0, -1),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods[1450409688] = method
                        }
                        (method as Method).invoke(null, start, INDEX_KEY) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ((data!![position].toLong() xor KEY_MASK).toInt().toByte() +
                        (LENGTH_KEY.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                } else {
                    ((stringShorts!![start + (INDEX_KEY.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK)
                        .toInt().toShort() + (LENGTH_KEY.toLong() xor KEY_MASK).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length returns an empty string.
            if (length > 0) {
                // Characters are read backward from the end of the run, starting one position
                // further when the length came from the table.
                state.index = start + length - 2 + (INDEX_KEY.toLong() xor KEY_MASK).toInt() + (if (fromTable) 1 else 0)
                // A cached four-argument helper fills state with the first character from charSeed
                // and CHAR_KEY, then returns the builder that state.current is appended to.
                val appended = try {
                    var method = ReflectionCache.methods[1865008631]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            MotionEvent.axisFromString("") + 42,
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                            Drawable.resolveOpacity(0, 0) + 182
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methods[1865008631] = method
                    }
                    (method as Method).invoke(null, state, charSeed, CHAR_KEY, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                var table = stringData
                if (table != null) {
                    val masked = ByteArray(table.size)
                    for (index in table.indices) {
                        masked[index] = (table[index].toLong() xor KEY_MASK).toInt().toByte()
                    }
                    table = masked
                }
                // The masked copy is only tested for null, so fromBytes is true exactly when
                // stringData exists.
                val fromBytes = table != null
                state.count = 1
                // Each further character is the previous code plus (unmasked entry + addKey,
                // truncated to the element width) XOR xorKey, forming a running sum. For example,
                // a previous code of 100 and a step of 3 give 103.
                while (state.count < length) {
                    if (fromBytes) {
                        val value = (stringData!![state.index--].toLong() xor KEY_MASK).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (stringShorts!![state.index--].toLong() xor KEY_MASK).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        /** Decodes the name of a reflectively looked-up method from [nameData]. */
        private fun decodeName(lengthKey: Byte, start: Short, offset: Short): String {
            // Builds length bytes as a running sum: the first byte is start*3+102, and each later
            // byte adds the next nameData entry, read from offset+5 onward.
            var value = start * 3 + 102
            // With lengthKey 0 the length is 1, so the loop writes one byte and returns before
            // reading nameData.
            val length = 1 - lengthKey * 2
            val data = nameData
            var position = offset + 4
            val out = ByteArray(length)
            val last = length - 1
            var index = 0
            // When nameData is null, the first byte is shifted by last instead.
            if (data == null) {
                value += last
            }
            while (true) {
                out[index] = value.toByte()
                position++
                if (index == last) {
                    // ISO-8859-1 maps each byte to one character, so the name has exactly length
                    // characters.
                    return String(out, Charsets.ISO_8859_1)
                }
                index++
                value += data!![position]
            }
        }
    }
}
