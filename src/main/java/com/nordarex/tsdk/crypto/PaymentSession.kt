/*
 * Runs one payment session as a small state machine over the shared state reference. start moves
 * it from IDLE to ACTIVE, while cancel and stop move it to CANCELLED or STOPPED, and each
 * transition happens while holding that reference's monitor. start then does one of two things: it
 * hands an immediately returned listener to handleListener, or it marks the session started and
 * opens the channel holder with the subclass dispatcher. submit forwards commands to the secure
 * channel only after that start. Each step logs decoded text and reports phases and payloads to
 * the subclass sinks, and SessionCallback reads the same state to report channel activation and
 * completion.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.internal.ErrorLog
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Drives a single payment session: moves its [FlowState] under the state lock, forwards
 * commands to the [SecureChannel] once started and reports progress through the
 * subclass-provided sinks.
 */
abstract class PaymentSession(
    private val channelHolder: ChannelHolder,
    private val transaction: TransactionParameters,
    private val component: PaymentComponent,
    private val sessionId: UUID,
    onEvent: (TimedRecord) -> Unit,
    private val onActiveChanged: (Boolean) -> Unit
) {
    /**
     * Current flow state. This object is also the lock for every transition here and in
     * SessionCallback, so the unlocked reads before each synchronized block only serve as an early
     * exit.
     */
    protected val state = AtomicReference(FlowState.IDLE)
    /**
     * Set by markStarted just before the channel holder starts. submit drops commands until it is
     * true, and nothing here resets it, not even stop.
     */
    private val started = AtomicBoolean(false)

    /**
     * Built on first access, and the channel initializer on the next line is that access, so the
     * callback exists once construction ends.
     */
    private val callback: SessionCallback by lazy { SessionCallback(this, onEvent) }

    /**
     * The channel that submit feeds; its lifecycle callbacks go to the session callback above.
     */
    private val channel = SecureChannel(callback)

    /**
     * Receives STOPPED from stop, plus ACTIVATED and FINISHED from SessionCallback while the
     * session is ACTIVE.
     */
    protected abstract fun payloadSink(): Sink<Payload4>
    /**
     * May return null, in which case every phase report is skipped.
     */
    protected abstract fun phaseSink(): Sink<Phase>?
    protected abstract fun onStopped()
    /**
     * Handed to the channel holder when starting and stopped again in stop.
     */
    protected abstract fun dispatcher(): Dispatcher7
    /**
     * Called under the state lock by handleListener, after the transaction has been stopped.
     */
    protected abstract fun onListenerReady(listener: TransactionParameters.Outcome)
    /**
     * Checked by start. When false the state is already ACTIVE, but nothing is opened and no phase
     * is reported.
     */
    protected abstract fun isReady(): Boolean
    /**
     * Receives any exception from starting the channel holder. The state stays ACTIVE and started
     * stays set.
     */
    abstract fun onError(error: Throwable)

    /**
     * Gives subclasses the same holder that start, cancel and stop drive.
     */
    protected val componentHolder: ChannelHolder get() = channelHolder

    /**
     * Only acts from IDLE, so a second call, or a call after cancel or stop, returns at once.
     */
    fun start() {
        if (state.get() != FlowState.IDLE) return
        synchronized(state) {
            // ACTIVE is set first, so that handleListener and submit, which both require ACTIVE,
            // accept the immediate listener and commands from here on.
            state.set(FlowState.ACTIVE)
            // The table index for this log text follows the sign of the minimum volume: 126 when
            // positive, 127 when zero, 128 when negative.
            val minVolume = AudioTrack.getMinVolume()
            val message = decodeFromTable(
                null, "", null,
                127 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1)
            )
            ErrorReporter.dispatch(
                arrayOf<Any?>(LogTag.INFO, message.intern()), 1728359828, -1728359826,
                System.currentTimeMillis().toInt()
            )
            ErrorLog.dispatch(arrayOf<Any?>(130018, null, null, 6), 11396988, -11396987, 130018)
            if (isReady()) {
                // A non-null result is handled at once. The initializer passed in forwards any
                // listener it is later invoked with to handleListener.
                val listener = transaction.start(SessionInitializer(this))
                if (listener != null) {
                    // The listener path skips markStarted and the channel holder entirely, so
                    // submit keeps dropping commands.
                    handleListener(listener)
                    return
                }
                val length = PointF.length(0f, 0f)
                val pendingMessage = decodeFromTable(
                    null, "", null,
                    127 - (if (length > 0f) 1 else if (length == 0f) 0 else -1)
                )
                ErrorReporter.dispatch(
                    arrayOf<Any?>(LogTag.INFO, pendingMessage.intern()), 1728359828, -1728359826,
                    System.currentTimeMillis().toInt()
                )
                ErrorLog.dispatch(arrayOf<Any?>(130002, null, null, 6), 11396988, -11396987, 130002)
                // STARTED is reported before the holder starts, so it is reported even if starting
                // then fails.
                phaseSink()?.accept(Phase.STARTED)
                try {
                    // started is set before the holder runs, so a submit reached from inside the
                    // start on this thread, which can re-enter the same lock, is forwarded instead
                    // of dropped.
                    markStarted()
                    channelHolder.start(dispatcher(), channel, component)
                } catch (e: Exception) {
                    // Handled while still holding the lock. Nothing is rolled back.
                    onError(e)
                }
                return
            }
            // The not-ready path only logs and leaves the session ACTIVE but unopened.
            ErrorLog.dispatch(arrayOf<Any?>(130019, null, null, 6), 11396988, -11396987, 130019)
            val notReadyMessage = decodeChained(
                (View.resolveSize(0, 0) + 30).toByte(),
                KeyEvent.getDeadChar(0, 0) - 70,
                672021593 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                1569693603 - Color.green(0),
                (TextUtils.lastIndexOf("", '0', 0) + 1).toShort()
            )
            ErrorReporter.dispatch(
                arrayOf<Any?>(LogTag.INFO, notReadyMessage.intern()), 1728359828, -1728359826,
                System.currentTimeMillis().toInt()
            )
        }
    }

    /**
     * Acts from any state except STOPPED, so it also moves an IDLE or already cancelled session to
     * CANCELLED and cancels the holder again.
     */
    fun cancel() {
        if (state.get() != FlowState.STOPPED) {
            synchronized(state) {
                state.set(FlowState.CANCELLED)
                val message = decodeChained(
                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 107).toByte(),
                    -70 - ExpandableListView.getPackedPositionGroup(0L),
                    672021580 - ((Process.getThreadPriority(0) + 20) shr 6),
                    1569693621 - Color.red(0),
                    View.MeasureSpec.getSize(0).toShort()
                )
                ErrorReporter.dispatch(
                    arrayOf<Any?>(LogTag.INFO, message.intern()), 1728359828, -1728359826,
                    System.currentTimeMillis().toInt()
                )
                ErrorLog.dispatch(arrayOf<Any?>(130003, null, null, 6), 11396988, -11396987, 130003)
                // The event kind is published as its ordinal in text form, so reordering EventKind
                // changes what listeners receive.
                val kindText = EventKind.CANCELLED.ordinal.toString()
                val detailText = decodeChained(
                    (Process.getGidForName("") + 93).toByte(),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 70,
                    672021530 - View.resolveSize(0, 0),
                    1569693627 - View.getDefaultSize(0, 0),
                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toShort()
                )
                val detail = EventDetails.fromText(detailText.intern())
                // The cancellation event is tagged with this session's id together with the kind
                // text and the decoded detail.
                EventBus.publish(TaggedIdentity(sessionId, kindText, detail))
                // Only the holder is cancelled. The transaction, dispatcher and sinks are left for
                // stop.
                channelHolder.cancel()
            }
        }
    }

    /**
     * Phase reports take no lock and check no state, so they work in any state.
     */
    fun reportProcessing() {
        phaseSink()?.accept(Phase.PROCESSING)
    }

    fun reportWaiting() {
        phaseSink()?.accept(Phase.WAITING)
    }

    /**
     * Runs once; after it, start, cancel, submit and handleListener all return early.
     */
    fun stop() {
        if (state.get() == FlowState.STOPPED) return
        synchronized(state) {
            state.set(FlowState.STOPPED)
            val message = decodeFromTable(null, "", null, 175 - AndroidCharacter.getMirror('0').code)
            ErrorReporter.dispatch(
                arrayOf<Any?>(LogTag.INFO, message.intern()), 1728359828, -1728359826,
                System.currentTimeMillis().toInt()
            )
            ErrorLog.dispatch(arrayOf<Any?>(140000, null, null, 6), 11396988, -11396987, 140000)
            // Teardown runs under the lock in a fixed order: holder, transaction, dispatcher, then
            // the inactive notice, the subclass hook and finally the STOPPED payload and phase.
            // onActiveChanged(false) is sent even if markStarted never reported true.
            channelHolder.stop()
            transaction.stop()
            dispatcher().stop()
            onActiveChanged(false)
            onStopped()
            payloadSink().accept(Payload4.STOPPED)
            phaseSink()?.accept(Phase.STOPPED)
        }
    }

    /**
     * Requires ACTIVE and a completed markStarted. Otherwise the command is logged as a warning
     * and dropped, not queued.
     */
    fun submit(command: Channel2) {
        if (state.get() != FlowState.ACTIVE) return
        synchronized(state) {
            if (started.get()) {
                val message = decodeFromTable(null, "", null, Color.alpha(0) + 127)
                ErrorReporter.dispatch(
                    arrayOf<Any?>(LogTag.INFO, message.intern()), 1728359828, -1728359826,
                    System.currentTimeMillis().toInt()
                )
                // Forwarded while holding the state lock, so it cannot interleave with stop or
                // cancel.
                channel.submit(command)
                return
            }
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val message = decodeFromTable(
                null, "", null,
                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 126
            )
            ErrorReporter.dispatch(
                arrayOf<Any?>(LogTag.WARNING, message.intern()), 1445757122, -1445757115,
                System.currentTimeMillis().toInt()
            )
        }
    }

    /**
     * Accepts the listener provided by [TransactionParameters], either directly from [start]
     * or later through [SessionInitializer].
     */
    private fun handleListener(listener: TransactionParameters.Outcome) {
        // A listener arriving after cancel or stop, or before start, is ignored.
        if (state.get() != FlowState.ACTIVE) return
        synchronized(state) {
            // The log line is the decoded prefix followed by the listener's string form.
            val builder = StringBuilder()
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val message = decodeChained(
                (37 - (Process.myPid() shr 22)).toByte(),
                -70 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                672021564 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                1569693634 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                KeyEvent.getDeadChar(0, 0).toShort()
            )
            ErrorReporter.dispatch(
                arrayOf<Any?>(LogTag.INFO, builder.append(message.intern()).append(listener).toString()),
                1445757122, -1445757115, System.currentTimeMillis().toInt()
            )
            val detail = EventDetails.fromListener(listener)
            ErrorLog.dispatch(arrayOf<Any?>(130021, detail, null, 4), 11396988, -11396987, 130021)
            // The transaction is stopped before the listener is handed on, but the state stays
            // ACTIVE.
            transaction.stop()
            onListenerReady(listener)
        }
    }

    /** Reports the session as active the first time it is started. */
    private fun markStarted() {
        // getAndSet ensures only the first call sends onActiveChanged(true).
        if (!started.getAndSet(true)) onActiveChanged(true)
    }

    /**
     * The tables and seeds below are read only by the decoders in this companion.
     */
    companion object {
        private val methodNameBytes: ByteArray? = byteArrayOf()
        private val shortTable: ShortArray? = null
        private val decodeFromChars = true
        private val decodeFromBytes = true
        private val tableShift = 1517326937
        private val charTable: CharArray? = charArrayOf()
        private val indexSeed = -1506121180
        private val lengthSeed = 71961148
        private val charSeed = -742666642
        private val byteTable: ByteArray? = byteArrayOf()
        /**
         * Mask applied to seeds and table entries. Only the low 32 bits survive the toInt after
         * each xor, and later toByte or toShort keep just 8 or 16.
         */
        private val XOR_KEY = 0xF0A445A3044A0A79uL.toLong()

        /**
         * Lets SessionCallback reach the protected state and its lock.
         */
        @JvmStatic
        fun stateOf(session: PaymentSession): AtomicReference<FlowState> {
            return session.state
        }

        /**
         * Lets SessionCallback reach the protected payload sink.
         */
        internal fun payloadSinkOf(session: PaymentSession): Sink<Payload4> {
            return session.payloadSink()
        }

        /**
         * Entry point for SessionInitializer, which cannot call the private handleListener itself.
         */
        @JvmStatic
        fun deliverListener(session: PaymentSession, listener: TransactionParameters.Outcome) {
            session.handleListener(listener)
        }

        /** Runs a reflective call, rethrowing the wrapped cause where there is one. */
        private inline fun <T> unwrapInvocation(block: () -> T): T {
            // Every reflective call below goes through here.
            try {
                return block()
            } catch (e: Throwable) {
                // Method.invoke wraps what the target throws, so rethrowing the cause surfaces the
                // original exception. Throwables without a cause pass through unchanged.
                throw e.cause ?: e
            }
        }

        /** Returns the method cached under [key], looking it up and caching it on first use. */
        private fun cachedMethod(key: Int, lookup: () -> Method): Method {
            // Methods are cached by integer key in the loader's shared cache, so each key's lookup
            // runs only while its entry is missing.
            val cache = RuntimeLoader.methodCache
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            return method as Method
        }

        /** Builds a reflective method name from [methodNameBytes]. */
        private fun decodeMethodName(offset: Int, count: Int, seed: Int): String {
            // The output has count*4+1 bytes. The first is the running value, and each later one
            // subtracts the next source byte. With count 0, as in every call here, one byte is
            // written and the function returns before any source byte is read.
            var value = seed + 102
            val source = methodNameBytes
            var sourceIndex = offset + 4
            val length = count * 4 + 1
            val out = ByteArray(length)
            var outIndex = 0
            // Without source bytes the start value becomes the length minus the value.
            if (source == null) {
                value = length - value
            }
            while (true) {
                sourceIndex++
                val nextIndex = outIndex + 1
                out[outIndex] = value.toByte()
                if (nextIndex == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val step = source!![sourceIndex]
                outIndex = nextIndex
                value -= step
            }
        }

        /** Decodes a string by looking its characters up in [charTable]. */
        private fun decodeFromTable(chars: String?, bytesSource: String?, codes: IntArray?, shift: Int): String {
            // decodeFromBytes selects the byte input. Otherwise decodeFromChars picks the
            // characters over the int codes.
            val bytes = bytesSource?.toByteArray(charset(""))
            val input = chars?.toCharArray()
            val indexState = IndexState()
            var table = charTable
            // When the table is present, each entry is passed through a reflectively loaded static
            // method, and the converted copy replaces the table for this call only.
            if (table != null) {
                val length = table.size
                val copy = CharArray(length)
                var index = 0
                while (index < length) {
                    val c = table[index]
                    copy[index] = unwrapInvocation {
                        cachedMethod(437526885) {
                            val type = RuntimeLoader.loadClass(
                                50 - TextUtils.lastIndexOf("", '0'),
                                (Gravity.getAbsoluteGravity(0, 0) + 15254).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 424
                            ) as Class<*>
                            type.getMethod(decodeMethodName(-1, 0, 1), Int::class.javaPrimitiveType)
                        }.invoke(null, c.code) as Char
                    }
                    index++
                }
                table = copy
            }
            // offset comes from a second reflective static method applied to tableShift and is
            // subtracted from every looked-up character.
            val offset = unwrapInvocation {
                cachedMethod(-1505531103) {
                    val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 42
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val type = RuntimeLoader.loadClass(
                        first,
                        (1 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1152
                    ) as Class<*>
                    type.getMethod(
                        decodeMethodName(-1, 0, methodNameBytes!!.size.toByte().toInt()),
                        Int::class.javaPrimitiveType
                    )
                }.invoke(null, tableShift) as Int
            }
            if (!decodeFromBytes) {
                if (decodeFromChars) {
                    // Character input is required here, and a null chars fails on the !!.
                    indexState.length = input!!.size
                    val out = CharArray(indexState.length)
                    indexState.index = 0
                    while (true) {
                        val index = indexState.index
                        val length = indexState.length
                        if (index >= length) {
                            return String(out)
                        }
                        // Input is read back to front. For length 3, output 0 uses input element
                        // 2, and that element minus shift indexes the table.
                        out[index] = (table!![input[length - 1 - index].code - shift].code - offset).toChar()
                        // This loop never changes the index itself. It relies on this reflective
                        // method, which is given the index state twice, to advance it; otherwise
                        // the loop would not end.
                        unwrapInvocation {
                            cachedMethod(1644889849) {
                                val type = RuntimeLoader.loadClass(
                                    33 - Color.alpha(0),
                                    (TextUtils.indexOf("", "") + 60900).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 1228
                                ) as Class<*>
                                type.getMethod(decodeMethodName(-1, 0, 2), Any::class.java, Any::class.java)
                            }.invoke(null, indexState, indexState)
                        }
                    }
                }
                // The int-code path, unlike the other two, advances the index in the loop itself.
                indexState.length = codes!!.size
                val out = CharArray(indexState.length)
                indexState.index = 0
                while (true) {
                    var index = indexState.index
                    val length = indexState.length
                    if (index >= length) {
                        break
                    }
                    out[index] = (table!![codes[length - 1 - index] - shift].code - offset).toChar()
                    index++
                    indexState.index = index
                }
                return String(out)
            }
            // The byte path adds shift where the other two paths subtract it, and it also relies
            // on the reflective call below to advance the index.
            indexState.length = bytes!!.size
            val out = CharArray(indexState.length)
            indexState.index = 0
            while (true) {
                val index = indexState.index
                val length = indexState.length
                if (index >= length) {
                    return String(out)
                }
                out[index] = (table!![bytes[length - 1 - index] + shift].code - offset).toChar()
                unwrapInvocation {
                    cachedMethod(1644889849) {
                        val type = RuntimeLoader.loadClass(
                            Color.red(0) + 33,
                            (Color.red(0) + 60900).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1228
                        ) as Class<*>
                        type.getMethod(decodeMethodName(-1, 0, 2), Any::class.java, Any::class.java)
                    }.invoke(null, indexState, indexState)
                }
            }
        }

        /** Decodes a string in which every character is derived from the previous one. */
        private fun decodeChained(mask: Byte, lengthInput: Int, seedInput: Int, tableIndex: Int, offset: Short): String {
            val chainState = CharChainState()
            val builder = StringBuilder()
            val seed = lengthSeed
            // length comes from a reflective two-int method applied to lengthInput and lengthSeed.
            // A result of -1 means it must instead be read from byteTable or shortTable.
            var length = unwrapInvocation {
                cachedMethod(1450409688) {
                    val type = RuntimeLoader.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 68,
                        ((ViewConfiguration.getFadingEdgeLength() shr 16) + 38944).toChar(),
                        (ViewConfiguration.getTapTimeout() shr 16) + 829
                    ) as Class<*>
                    type.getMethod(decodeMethodName(-1, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                }.invoke(null, lengthInput, seed) as Int
            }
            val fromTable = length == -1
            if (fromTable) {
                // When present, the byte table is converted entry by entry through another
                // reflective method. The converted copy only decides which source is used next.
                var bytes = byteTable
                if (bytes != null) {
                    val size = bytes.size
                    val copy = ByteArray(size)
                    for (index in 0 until size) {
                        val value = bytes[index]
                        copy[index] = unwrapInvocation {
                            cachedMethod(41066018) {
                                val type = RuntimeLoader.loadClass(
                                    MotionEvent.axisFromString("") + 28,
                                    (TextUtils.indexOf("", '0') + 52539).toChar(),
                                    2164 - TextUtils.lastIndexOf("", '0', 0)
                                ) as Class<*>
                                type.getMethod(decodeMethodName(-1, 0, 3), Int::class.javaPrimitiveType)
                            }.invoke(null, value.toInt()) as Byte
                        }
                    }
                    bytes = copy
                }
                // With no byte table, the length is a shortTable entry at tableIndex plus the
                // masked indexSeed. That entry is masked and added to the masked lengthSeed, then
                // truncated to a short.
                if (bytes == null) {
                    length = ((shortTable!![tableIndex + (indexSeed.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (lengthSeed.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                } else {
                    // This reads the unconverted byteTable, at an index the reflective method
                    // derives from tableIndex and indexSeed.
                    val original = byteTable
                    val seedIndex = unwrapInvocation {
                        cachedMethod(1450409688) {
                            val first = 67 - (Process.myTid() shr 22)
                            val second = (38944 - TextUtils.getTrimmedLength("")).toChar()
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = RuntimeLoader.loadClass(
                                first,
                                second,
                                830 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                            ) as Class<*>
                            type.getMethod(
                                decodeMethodName(-1, 0, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        }.invoke(null, tableIndex, indexSeed) as Int
                    }
                    length = ((original!![seedIndex].toLong() xor XOR_KEY).toInt().toByte()
                        + (lengthSeed.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                }
            }
            // A length of zero or less returns an empty string.
            if (length > 0) {
                // Start position for reading the table backwards. It is one higher when the length
                // came from a table.
                chainState.position = tableIndex + length - 2 + (indexSeed.toLong() xor XOR_KEY).toInt() +
                    (if (fromTable) 1 else 0)
                // The first character comes from a reflective call that fills chainState.current.
                // The call returns the builder, which then gets that character.
                val result = unwrapInvocation {
                    cachedMethod(1865008631) {
                        val type = RuntimeLoader.loadClass(
                            Drawable.resolveOpacity(0, 0) + 41,
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 182
                        ) as Class<*>
                        type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                    }.invoke(null, chainState, seedInput, charSeed, builder)
                }
                (result as StringBuilder).append(chainState.current)
                chainState.previous = chainState.current
                var bytes = byteTable
                if (bytes != null) {
                    val size = bytes.size
                    val copy = ByteArray(size)
                    for (index in 0 until size) {
                        copy[index] = (bytes[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    bytes = copy
                }
                // The masked copy only decides between the byte and short tables. The loop reads
                // byteTable or shortTable directly and masks each entry itself.
                val useBytes = bytes != null
                var index = 1
                while (true) {
                    chainState.index = index
                    if (chainState.index >= length) {
                        break
                    }
                    if (useBytes) {
                        // Each character is the previous one plus the masked entry, with offset
                        // added and then xored with mask. For example, previous code 97, entry
                        // plus offset 5 and mask 0 give 102. position moves down one per
                        // character.
                        val value = (byteTable!![chainState.position--].toLong() xor XOR_KEY).toInt().toByte()
                        chainState.current =
                            (chainState.previous.code + ((value + offset).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        // Same step over shortTable, truncating to a short instead of a byte
                        // before the xor.
                        val value = (shortTable!![chainState.position--].toLong() xor XOR_KEY).toInt().toShort()
                        chainState.current =
                            (chainState.previous.code + ((value + offset).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(chainState.current)
                    chainState.previous = chainState.current
                    index = chainState.index + 1
                }
            }
            return builder.toString()
        }
    }
}

/**
 * Hands a listener that [TransactionParameters] provides later back to the session.
 */
private class SessionInitializer(private val session: PaymentSession) : (TransactionParameters.Outcome) -> Unit {
    /**
     * Forwards the listener through the companion, which passes it to handleListener with all its
     * state checks.
     */
    override fun invoke(listener: TransactionParameters.Outcome) {
        PaymentSession.deliverListener(session, listener)
    }
}
