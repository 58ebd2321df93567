/*
 * Handles the request, check and cancel events of a transaction session, turning each into an
 * EventResult built by requestBuilder or, on one path, returning HANDLED after sending a message.
 * The check path carries most of the logic: it validates the report, splits a 10-byte limits value
 * into four tags on owner, derives a remaining time from the runner clock and the session start,
 * then picks between a TOO_SOON result, a resend of a stored message, or a scheduled timeout task
 * plus a pin pad. The owner's tags are the shared state, and each tag is written before it is read
 * back by key. The companion holds an owner accessor and string helpers that resolve methods
 * reflectively and cache them in MethodCache.cache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Presenter for one session's events; owner, annotations and requestBuilder are handed to
 * AbstractTransactionRequest and read back as inherited members, while the other constructor
 * values stay private here.
 */
class TransactionPresenter(
    owner: Owner,
    annotations: TerminalAnnotations,
    requestBuilder: RequestBuilder,
    dialogs: Component,
    private val delayed: DelayedRunner,
    private val dispatcher: SessionDispatcher,
    private val helper: SessionHelper,
    private val clipChildren: ClipSource,
) : AbstractTransactionRequest(owner, annotations, requestBuilder, dialogs) {
    /**
     * Answers a request with an EXCHANGE step that keeps the terminal ACTIVE, passing three zero
     * bytes and the ReportData read from the request.
     */
    override fun onRequest(request: ReportRequest): EventResult {
        delayed.tick()
        // Every result this class builds through requestBuilder is preceded by this same
        // notifyStep call on owner.
        SessionHelper.notifyStep(arrayOf<Any?>(owner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        val eq1 = requestBuilder
        return eq1.buildStep(
            owner,
            annotations,
            Terminal.ACTIVE,
            StepKind.EXCHANGE,
            ByteArray(3) { 0 },
            Flavor.STANDARD,
            ValueQualifier.DEFAULT,
            false,
            Terminal.ACTIVE,
            ReportRequest.read(
                arrayOf<Any?>(request), -1653457936, 1653457941,
                System.identityHashCode(request),
            ) as ReportData,
        )
    }

    /**
     * Yields one of five outcomes: DECLINED when the first read is false, INVALID_DATA when the
     * limits cannot be stored, TOO_SOON when remaining is below the threshold, HANDLED after a
     * resend, or the pin pad's result.
     */
    override fun onCheck(request: ReportRequest): EventResult {
        delayed.tick()
        // A false value here ends the check at once, before any tag is written.
        if (!(ReportRequest.read(arrayOf<Any?>(request), 885739007, -885739006, System.identityHashCode(request)) as Boolean)) {
            return rejectStep(owner, annotations, request)
        }
        // The reported limits are split into four stored tags when they come in the expected form
        var stored = false
        // The byte array must hold at least 12 bytes; exactly 11 or fewer skips storing and so
        // gives INVALID_DATA.
        if ((ReportRequest.read(arrayOf<Any?>(request), -1412690702, 1412690710, System.identityHashCode(request)) as ByteArray).size > 11) {
            val reportedName = (ReportRequest.read(
                arrayOf<Any?>(request), -1120439641, 1120439648,
                System.identityHashCode(request),
            ) as TagValue).getTag().getName()
            val expectedKey = ImageTints.tagKey(arrayOf<Any?>(), 319128643, -319128643, System.currentTimeMillis().toInt()) as TagKey
            // The reported tag must carry the same name as the expected key; any other name skips
            // storing.
            if (reportedName == TagKey.nameOf(arrayOf<Any?>(expectedKey), -523876338, 523876338, System.identityHashCode(expectedKey)) as String) {
                // The value must be exactly 10 bytes, because the four slices below cover indexes
                // 0 to 9 with no gap.
                if ((ReportRequest.read(
                        arrayOf<Any?>(request), -1120439641, 1120439648,
                        System.identityHashCode(request),
                    ) as TagValue).getValue().size == 10
                ) {
                    val limits = (ReportRequest.read(
                        arrayOf<Any?>(request), -1120439641, 1120439648,
                        System.identityHashCode(request),
                    ) as TagValue).getValue()
                    val firstKey = ImageTints.tagKey(arrayOf<Any?>(), 221036756, -221036479, System.currentTimeMillis().toInt()) as TagKey
                    val firstPart = TagValue.create(
                        TagKey.nameOf(arrayOf<Any?>(firstKey), -523876338, 523876338, System.identityHashCode(firstKey)) as String,
                    )
                    // sliceArray takes an inclusive range, so 0..3 copies four bytes; the later
                    // slices copy two bytes each, 4 + 2 + 2 + 2 = 10.
                    firstPart.setValue(limits.sliceArray(0..3))
                    owner.let { TagStore.putTag(arrayOf<Any?>(it, firstPart), 1037938627, -1037938624, System.identityHashCode(it)) }
                    // These key arguments match the ones used for minimumWait below, so this
                    // second part is read back as that value.
                    val secondKey = ImageTints.tagKey(arrayOf<Any?>(), 1369423770, -1369423472, System.currentTimeMillis().toInt()) as TagKey
                    val secondPart = TagValue.create(
                        TagKey.nameOf(arrayOf<Any?>(secondKey), -523876338, 523876338, System.identityHashCode(secondKey)) as String,
                    )
                    secondPart.setValue(limits.sliceArray(4..5))
                    owner.let { TagStore.putTag(arrayOf<Any?>(it, secondPart), 1037938627, -1037938624, System.identityHashCode(it)) }
                    // This key is read back as allowance when the threshold test passes.
                    val thirdKey = ImageTints.allowanceTag()
                    val thirdPart = TagValue.create(
                        TagKey.nameOf(arrayOf<Any?>(thirdKey), -523876338, 523876338, System.identityHashCode(thirdKey)) as String,
                    )
                    thirdPart.setValue(limits.sliceArray(6..7))
                    owner.let { TagStore.putTag(arrayOf<Any?>(it, thirdPart), 1037938627, -1037938624, System.identityHashCode(it)) }
                    // These key arguments match remoteDelay below, so the fourth part is read back
                    // as remoteDelay.
                    val fourthKey = ImageTints.tagKey(arrayOf<Any?>(), 1925036001, -1925035944, System.currentTimeMillis().toInt()) as TagKey
                    val fourthPart = TagValue.create(
                        TagKey.nameOf(arrayOf<Any?>(fourthKey), -523876338, 523876338, System.identityHashCode(fourthKey)) as String,
                    )
                    fourthPart.setValue(limits.sliceArray(8..9))
                    owner.let { TagStore.putTag(arrayOf<Any?>(it, fourthPart), 1037938627, -1037938624, System.identityHashCode(it)) }
                    stored = true
                }
            }
        }
        // Reached only after all four parts are stored, so the reads below that use their keys
        // find a tag.
        if (stored) {
            // findTag is followed by !!, so a missing tag throws a NullPointerException instead of
            // giving a default.
            val baseDelay = ByteCodec.toInt(
                owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), -55844261, 55844478, System.currentTimeMillis().toInt()) as TagKey)!!.getValue(),
            )
            val localDelay = ByteCodec.toInt(
                owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), 1351002024, -1351001912, System.currentTimeMillis().toInt()) as TagKey)!!.getValue(),
            )
            val remoteDelay = ByteCodec.toInt(
                owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), 1925036001, -1925035944, System.currentTimeMillis().toInt()) as TagKey)!!.getValue(),
            )
            val runner = delayed
            // The current time comes from the same runner the class holds as delayed, not from the
            // system clock.
            val now = RunnerCalls.call(arrayOf<Any?>(runner), 1882952435, -1882952435, System.identityHashCode(runner)) as Long
            val elapsed = now - owner.getStartTime()
            // Elapsed time in tenths of a second, less the configured delays
            val remaining = Math.max(0L, elapsed / 100L - baseDelay - Math.min(remoteDelay, localDelay))
            // Builds one trace line from decoded text joined with now, elapsed and remaining,
            // written once through TraceLog.
            val builder = StringBuilder()
            val logStart = arrayOfNulls<Any>(1)
            decodeKeyed("", (KeyEvent.getMaxKeyCode() shr 16) + 52901, logStart)
            val withNow = builder.append((logStart[0] as String).intern()).append(now)
            val logMiddle = arrayOfNulls<Any>(1)
            decodeIndexed(
                android.os.Process.myTid() shr 22,
                Color.red(0).toChar(),
                KeyEvent.getModifierMetaStateMask().toByte() + 16,
                logMiddle,
            )
            val withElapsed = withNow.append((logMiddle[0] as String).intern()).append(elapsed)
            val logEnd = arrayOfNulls<Any>(1)
            decodeIndexed(
                (ViewConfiguration.getLongPressTimeout() shr 16) + 15,
                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                TextUtils.getCapsMode("", 0, 0) + 41,
                logEnd,
            )
            TraceLog.write(
                arrayOf<Any?>(withElapsed.append((logEnd[0] as String).intern()).append(remaining).toString()),
                222530559, -222530559, System.currentTimeMillis().toInt(),
            )
            val checkTagOut = arrayOfNulls<Any>(1)
            decodeKeyed("", 52901 - (KeyEvent.getMaxKeyCode() shr 16), checkTagOut)
            val checkTag = checkTagOut[0] as String
            val checkMessageOut = arrayOfNulls<Any>(1)
            decodeIndexed(
                android.os.Process.myTid() shr 22,
                KeyEvent.normalizeMetaState(0).toChar(),
                15 - TextUtils.getOffsetAfter("", 0),
                checkMessageOut,
            )
            val checkMessage = checkMessageOut[0] as String
            val checkDetailOut = arrayOfNulls<Any>(1)
            decodeIndexed(
                KeyEvent.getDeadChar(0, 0) + 15,
                Color.alpha(0).toChar(),
                40 - TextUtils.indexOf("", '0'),
                checkDetailOut,
            )
            val checkDetail = checkDetailOut[0] as String
            touchDebugConfig()
            // Saves remaining on owner under the remaining tag, encoded by ByteCodec.encode with
            // remaining and 2 as its arguments.
            val remainingKey = ImageTints.remainingTag()
            owner.let {
                TagStore.putTag(
                    arrayOf<Any?>(
                        it,
                        TagValue.create(
                            TagKey.nameOf(arrayOf<Any?>(remainingKey), -523876338, 523876338, System.identityHashCode(remainingKey)) as String,
                            ByteCodec.encode(arrayOf<Any?>(remaining, 2), -1326837538, 1326837540, 2) as ByteArray,
                        ),
                    ),
                    1037938627, -1037938624, System.identityHashCode(it),
                )
            }
            val minimumOffset = ByteCodec.toInt(
                owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), -746900280, 746900371, System.currentTimeMillis().toInt()) as TagKey)!!.getValue(),
            )
            val minimumWait = ByteCodec.toInt(
                owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), 1369423770, -1369423472, System.currentTimeMillis().toInt()) as TagKey)!!.getValue(),
            )
            // Threshold is minimumWait minus minimumOffset, floored at 0; e.g. wait 10 and offset
            // 4 need remaining of at least 6, and if offset exceeds wait any remaining passes,
            // since remaining is never negative.
            if (remaining >= Math.max(0, minimumWait - minimumOffset)) {
                val extraAllowance = ByteCodec.toInt(
                    owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), 173969668, -173969500, System.currentTimeMillis().toInt()) as TagKey)!!.getValue(),
                )
                // allowance is the third part stored above.
                val allowance = ByteCodec.toInt(owner.findTag(ImageTints.allowanceTag())!!.getValue())
                // attempts counts earlier resends and is raised by one on each resend below.
                val attempts = ByteCodec.toInt(
                    owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), -1847494070, 1847494095, System.currentTimeMillis().toInt()) as TagKey)!!.getValue(),
                )
                val retryTagOut = arrayOfNulls<Any>(1)
                decodeIndexed(
                    81 - TextUtils.lastIndexOf("", '0'),
                    (SystemClock.elapsedRealtime().compareTo(0L) + 59199).toChar(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 12,
                    retryTagOut,
                )
                val retryTag = retryTagOut[0] as String
                val retryMessageOut = arrayOfNulls<Any>(1)
                decodeIndexed(
                    (ViewConfiguration.getWindowTouchSlop() shr 8) + 15,
                    (TextUtils.indexOf("", '0') + 1).toChar(),
                    TextUtils.indexOf("", '0') + 42,
                    retryMessageOut,
                )
                val retryMessage = retryMessageOut[0] as String
                val retryDetailOut = arrayOfNulls<Any>(1)
                decodeIndexed(
                    94 - TextUtils.indexOf("", "", 0),
                    (TextUtils.indexOf("", '0') + 65515).toChar(),
                    25 - ExpandableListView.getPackedPositionChild(0L),
                    retryDetailOut,
                )
                val retryDetail = retryDetailOut[0] as String
                val retryExtraOut = arrayOfNulls<Any>(1)
                decodeIndexed(
                    android.os.Process.getElapsedCpuTime().compareTo(0L) + 119,
                    (KeyEvent.normalizeMetaState(0) + 51253).toChar(),
                    AndroidCharacter.getMirror('0').code - 30,
                    retryExtraOut,
                )
                val retryExtra = retryExtraOut[0] as String
                touchDebugConfig()
                val limitPrefixOut = arrayOfNulls<Any>(1)
                decodeIndexed(
                    138 - TextUtils.getOffsetAfter("", 0),
                    (TextUtils.indexOf("", '0', 0, 0) + 59891).toChar(),
                    Drawable.resolveOpacity(0, 0) + 83,
                    limitPrefixOut,
                )
                val limitPrefix = (limitPrefixOut[0] as String).intern()
                // limit is the sum of both allowances; e.g. allowance 12 and extra 3 give 15, so a
                // remaining of 17 is over the limit.
                val limit = (allowance + extraAllowance).toLong()
                limitPrefix + (remaining > limit)
                touchDebugConfig()
                // A resend happens only while attempts is 0 or 1; e.g. 0 becomes 1, 1 becomes 2,
                // and from then on this branch is skipped and the timeout path is taken.
                if (attempts < 2 && remaining > limit) {
                    // The serialized clipChildren is written first so the copy below carries these
                    // fresh bytes into the second tag; reversing the steps would copy the old
                    // value.
                    owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), -273900594, 273900663, System.currentTimeMillis().toInt()) as TagKey)!!
                        .setValue(ClipSource.serialize(clipChildren))
                    val copyTarget = owner.findTag(
                        ImageTints.tagKey(arrayOf<Any?>(), -2035176993, 2035177027, System.currentTimeMillis().toInt()) as TagKey,
                    )!!
                    val copySource = owner.findTag(
                        ImageTints.tagKey(arrayOf<Any?>(), -273900594, 273900663, System.currentTimeMillis().toInt()) as TagKey,
                    )!!
                    copyTarget.setValue(copySource.getValue())
                    val nextAttempt = attempts + 1
                    owner.findTag(ImageTints.tagKey(arrayOf<Any?>(), -1847494070, 1847494095, System.currentTimeMillis().toInt()) as TagKey)!!
                        .setValue(ByteCodec.encode(arrayOf<Any?>(nextAttempt), -1163916841, 1163916841, nextAttempt) as ByteArray)
                    // The outgoing message wraps the bytes already stored under the message tag; a
                    // missing tag throws because of !!.
                    val bytes = owner.findTag(ImageTints.messageTag())!!.getValue()
                    val message = OutgoingMessage(bytes)
                    val stoppedRunner = delayed
                    // The runner call comes before send, and the method returns HANDLED without
                    // building a step.
                    RunnerCalls.call(arrayOf<Any?>(stoppedRunner), -1117947385, 1117947386, System.identityHashCode(stoppedRunner))
                    messageSender.send(message)
                    return EventResult.HANDLED
                }
                // When no resend happens, a timeout task carrying remaining, both allowances, both
                // delays and minimumWait is scheduled before the pin pad is shown.
                val context = TaskContext(owner)
                ScheduledTask.schedule(
                    arrayOf<Any?>(
                        context,
                        PresenterTimeoutTask(remaining, allowance, extraAllowance, this, remoteDelay, localDelay, minimumWait),
                    ),
                    -162011425, 162011427, System.identityHashCode(context),
                )
                val eq1 = requestBuilder
                // The pin pad is built on requestBuilder, and its show result, cast to
                // EventResult, becomes the check's result.
                val pinPad = PinPadView(eq1)
                return PinPadView.show(
                    arrayOf<Any?>(pinPad, owner, annotations, dispatcher, messageSender),
                    599651723, -599651723, System.identityHashCode(pinPad),
                ) as EventResult
            }
            // Reached when remaining is below the threshold; decoded strings are prepared before
            // the TOO_SOON result is built.
            val waitTagOut = arrayOfNulls<Any>(1)
            decodeKeyed("", 33287 - KeyEvent.keyCodeFromString(""), waitTagOut)
            val waitTag = waitTagOut[0] as String
            val waitMessageOut = arrayOfNulls<Any>(1)
            decodeIndexed(
                Color.alpha(0) + 56,
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                26 - (KeyEvent.getMaxKeyCode() shr 16),
                waitMessageOut,
            )
            val waitMessage = waitMessageOut[0] as String
            val waitDetailOut = arrayOfNulls<Any>(1)
            decodeKeyed("", (ViewConfiguration.getLongPressTimeout() shr 16) + 31177, waitDetailOut)
            val waitDetail = waitDetailOut[0] as String
            touchDebugConfig()
            SessionHelper.notifyStep(arrayOf<Any?>(owner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
            val eq1 = requestBuilder
            // Ends the session as finished with the terminal IDLE and the TOO_SOON outcome.
            return eq1.buildStep(
                owner,
                annotations,
                Terminal.IDLE,
                StepKind.RESULT,
                flavor = Flavor.STANDARD,
                finished = true,
                nextTerminal = Terminal.IDLE,
                outcome = StepOutcome.TOO_SOON,
            )
        }
        // Reached whenever the limits were not stored.
        return invalidStep(owner, annotations)
    }

    /**
     * Builds a cancel step with a USER reason and no retry.
     */
    override fun onCancel(): EventResult {
        delayed.tick()
        SessionHelper.notifyStep(arrayOf<Any?>(owner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        val eq1 = requestBuilder
        return eq1.buildCancelStep(
            owner,
            annotations,
            Flavor.STANDARD,
            reason = CancelReason.USER,
            retry = false,
        )
    }

    /**
     * Builds a finished step, IDLE terminal and INVALID_DATA outcome, for reports whose limits
     * cannot be used.
     */
    private fun invalidStep(stepOwner: Owner, stepAnnotations: TerminalAnnotations): EventResult {
        SessionHelper.notifyStep(arrayOf<Any?>(stepOwner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        val eq1 = requestBuilder
        return eq1.buildStep(
            stepOwner,
            stepAnnotations,
            Terminal.IDLE,
            StepKind.RESULT,
            flavor = Flavor.STANDARD,
            finished = true,
            nextTerminal = Terminal.IDLE,
            outcome = StepOutcome.INVALID_DATA,
        )
    }

    /**
     * Builds a finished, DECLINED step whose response carries the byte array read from the
     * request, which may be null.
     */
    private fun rejectStep(
        stepOwner: Owner,
        stepAnnotations: TerminalAnnotations,
        request: ReportRequest,
    ): EventResult {
        SessionHelper.notifyStep(arrayOf<Any?>(stepOwner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        val eq1 = requestBuilder
        return eq1.buildStep(
            stepOwner,
            stepAnnotations,
            Terminal.IDLE,
            StepKind.RESULT,
            flavor = Flavor.STANDARD,
            finished = true,
            nextTerminal = Terminal.IDLE,
            response = ReportRequest.read(
                arrayOf<Any?>(request), -293941066, 293941070,
                System.identityHashCode(request),
            ) as ByteArray?,
            outcome = StepOutcome.DECLINED,
        )
    }

    /**
     * Holds the owner accessor and the string helpers; methods found by reflection are cached in
     * MethodCache.cache under int keys, so each is looked up once per cache.
     */
    companion object {
        /**
         * Set from preDecode; decodeName reads it byte by byte, and decodeIndexed uses its size as
         * a start value.
         */
        private val decodeKey: ByteArray? = preDecode()
        private val decodeBase: Int = 191
        /**
         * XORed with a fixed constant and then with each transformed value in decodeKeyed.
         */
        private val charKey = 3660673382408735616L
        /**
         * Passed unchanged as the seed of each mix call in decodeIndexed.
         */
        private val charSeed = 3970263260881331539L
        /**
         * decodeIndexed reads its input from this table at offsets start to start + length - 1.
         */
        private val charTable = CharArray(0)

        /**
         * The three int arguments are ignored; the result is the owner of the presenter in
         * args[0].
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = resolveOwner(args)

        /**
         * The message is ignored; the only effect is touching DebugConfig.
         */
        @JvmStatic
        fun debugLog(message: String) {
            touchDebugConfig()
        }

        /**
         * args[0] must be a TransactionPresenter, or the cast throws ClassCastException.
         */
        private fun resolveOwner(args: Array<Any?>): Any? {
            val presenter = args[0] as TransactionPresenter
            return presenter.owner
        }

        /**
         * Goes through dispatch, so the result is the presenter's owner cast to Owner.
         */
        @JvmStatic
        fun ownerOf(presenter: TransactionPresenter): Owner =
            dispatch(arrayOf<Any?>(presenter), -207202805, 207202805, System.currentTimeMillis().toInt()) as Owner

        // Decodes an obfuscated string through reflectively loaded transforms keyed by an int
        private fun decodeKeyed(encoded: String, key: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            // The cursor carries key and position; the reflective methods receive it as arguments,
            // so they alone move position forward.
            val state = KeyedDecodeCursor()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.position = 0
            try {
                // The loop ends only once the advance method moves position past the last char;
                // one that never advances would loop forever.
                while (state.position < chars.size) {
                    val index = state.position
                    val args = arrayOf<Any?>(chars[index].code, state, state)
                    // The transform is resolved on first use and stored under its cache key, so
                    // later chars and later calls reuse the same Method.
                    val cache = MethodCache.cache
                    var transform = cache[-948056705]
                    if (transform == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val type = MethodCache.loadClass(
                            AndroidCharacter.getMirror('0').code + 21,
                            (Drawable.resolveOpacity(0, 0) + 32226).toChar(),
                            elapsedCpuTime.compareTo(0L) + 933,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        transform = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[-948056705] = transform
                    }
                    val value = (transform as Method).invoke(null, *args) as Long
                    // Every value is XORed with the same mask, the fixed constant XOR charKey, and
                    // then held until the second pass.
                    values[index] = value xor (charKey xor 0x34278295192ff578L)
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val type = MethodCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 46,
                            (KeyEvent.keyCodeFromString("") + 43184).toChar(),
                            1105 - TextUtils.lastIndexOf("", '0', 0, 0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                // The second pass turns each stored long into a char by its low 16 bits, stepping
                // with the same cached advance method.
                val decoded = CharArray(length)
                state.position = 0
                while (state.position < chars.size) {
                    val index = state.position
                    decoded[index] = values[index].toInt().toChar()
                    val cache = MethodCache.cache
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val type = MethodCache.loadClass(
                            46 - Color.blue(0),
                            (43184 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            1106 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
                out[0] = String(decoded)
            } catch (e: Throwable) {
                // Reflective failures arrive wrapped, so the cause is rethrown when present,
                // otherwise the original throwable.
                throw e.cause ?: e
            }
        }

        // Decodes a run of the character table through reflectively loaded transforms
        private fun decodeIndexed(start: Int, key: Char, length: Int, out: Array<Any?>) {
            // Works like decodeKeyed, but its input comes from charTable and each value is mixed
            // with its position, charSeed and the key char.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.position = 0
            try {
                while (cursor.position < length) {
                    val index = cursor.position
                    // Entry start + index of charTable; a start or length outside the table throws
                    // ArrayIndexOutOfBoundsException.
                    val encoded = charTable[start + index]
                    val cache = MethodCache.cache
                    var toLong = cache[1073987954]
                    if (toLong == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val complex = TypedValue.complexToFloat(0)
                        val type = MethodCache.loadClass(
                            TextUtils.indexOf("", "") + 35,
                            (packedPosition.compareTo(0L) + 54922).toChar(),
                            2693 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 3, name)
                        toLong = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = toLong
                    }
                    // The char code is first widened to a long by the cached toLong method.
                    val raw = (toLong as Method).invoke(null, encoded.code) as Long
                    val position = cursor.position.toLong()
                    val seed = charSeed
                    var mix = cache[1625422853]
                    if (mix == null) {
                        val type = MethodCache.loadClass(
                            47 - (KeyEvent.getMaxKeyCode() shr 16),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 60672).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 2431,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        mix = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[1625422853] = mix
                    }
                    // mix receives the raw value, the char's position, charSeed and the key's
                    // code, so the same char gives different values at different positions.
                    values[index] = (mix as Method).invoke(null, raw, position, seed, key.code) as Long
                    var advance = cache[-9173745]
                    if (advance == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = MethodCache.loadClass(
                            39 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                            895 - TextUtils.indexOf("", '0', 0, 0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // The index passed to decodeName is the size of decodeKey, and !! throws
                        // if decodeKey is null.
                        decodeName(0, 0, decodeKey!!.size.toByte().toInt(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                // As in decodeKeyed, each long keeps only its low 16 bits as a char.
                val decoded = CharArray(length)
                cursor.position = 0
                while (cursor.position < length) {
                    val index = cursor.position
                    decoded[index] = values[index].toInt().toChar()
                    val cache = MethodCache.cache
                    var advance = cache[-9173745]
                    if (advance == null) {
                        val type = MethodCache.loadClass(
                            Color.rgb(0, 0, 0) + 16777254,
                            KeyEvent.keyCodeFromString("").toChar(),
                            896 - Drawable.resolveOpacity(0, 0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, decodeKey!!.size.toByte().toInt(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
                out[0] = String(decoded)
            } catch (e: Throwable) {
                // The same unwrapping as decodeKeyed: the cause is thrown when there is one.
                throw e.cause ?: e
            }
        }

        // Builds a reflective method name from the key bytes
        private fun decodeName(count: Short, offset: Short, start: Int, out: Array<Any?>) {
            // The result has count * 2 + 1 bytes; the first byte is start + 97 and, when decodeKey
            // is present, each later byte is the previous one minus the next byte of decodeKey.
            val first = start + 97
            val data = decodeKey
            // Reading of decodeKey begins at 4 - offset * 3; e.g. offset 0 starts at index 4.
            var index = 4 - offset * 3
            val length = count * 2 + 1
            val result = ByteArray(length)
            var current = length - 1
            var step: Int
            var pos: Int
            val last: Int
            if (data == null) {
                step = index
                pos = 0
                last = current
            } else {
                result[0] = first.toByte()
                pos = 1
                // With count 0 the length is 1, so the name is just the first byte and decodeKey
                // is not read.
                if (current == 0) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // e.g. count 1 gives three bytes: first, then first - data[4], then that value -
                // data[5], after which the loop stops.
                step = data[index].toInt()
                last = current
                current = first
            }
            // Writes one byte per pass and stops after writing at index last, the final slot, so
            // exactly length bytes are filled.
            while (true) {
                index++
                val at = pos
                current += -step
                result[at] = current.toByte()
                pos = at + 1
                if (at == last) {
                    break
                }
                step = data!![index].toInt()
            }
            // The two-argument String constructor maps each byte to a char with a high byte of 0.
            out[0] = java.lang.String(result, 0).toString()
        }

        /**
         * Referencing the DebugConfig object makes sure it is loaded; nothing is read from it.
         */
        private fun touchDebugConfig() {
            DebugConfig
        }

        /**
         * Returns an empty array, so decodeKey is never null and its size is 0.
         */
        private fun preDecode(): ByteArray =
            ByteArray(0)
    }
}
