/*
 * Runs a bound Android service that takes commands from a client through a Messenger and answers
 * them through the client's reply Messenger. ServiceHandler receives each Message on the main
 * looper and passes TAG and REQUEST work to a cached thread pool; EXIT ends the process.
 * handleRequest turns each request into a result object, creating and storing an NfcSession and a
 * TerminalSession2 on the service and forwarding NFC tags, errors and transaction input to them.
 * Events raised later are pushed back through sendReply. The companion and HandlerStrings rebuild
 * message keys, log texts and reflective method names at run time from seeded tables, caching the
 * resolved Method objects in MethodCache.
 */
package com.nordarex.tsdk.crypto

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Bound service whose only state is the current NfcSession, the current TerminalSession2, a
 * callback hook and the thread pool; all client traffic enters through the Messenger created in
 * onCreate.
 */
class TerminalService : Service(), ActivityLifecycleCallbacks {

    /**
     * Wraps handler. Its binder is what onBind returns, and its monitor is also the lock trySend
     * takes before each outgoing send.
     */
    private lateinit var messenger: Messenger
    private lateinit var looper: Looper
    /**
     * Created in onCreate on the thread that runs the service lifecycle, so every incoming Message
     * is handled on that thread, one at a time.
     */
    private lateinit var handler: ServiceHandler

    /**
     * Transaction session set by a successful TagRequest and cleared by CloseRequest or
     * StopRequest; processTag, ProcessRequest and ErrorRequest do nothing with it while it is
     * null.
     */
    private var session: TerminalSession2? = null
    /**
     * Set by a successful ConfigRequest and cleared by CloseRequest. TagRequest needs it to start
     * a TerminalSession2, and SessionIdRequest, KeyRequest and FloatRequest read it.
     */
    private var nfcSession: NfcSession? = null
    /**
     * Cached pool: it starts threads as needed and reuses idle ones, so two requests sent back to
     * back can run at the same time and reach session or nfcSession in either order.
     */
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Optional hook set through setRequestCallback; CallbackRequest invokes it with the request's
     * marker and is a no-op while it is null.
     */
    private var requestCallback: ((AbstractMarker) -> Unit)? = null

    /**
     * Builds the Messenger chain before any bind can happen, because onBind reads messenger and
     * would fail on an uninitialized lateinit.
     */
    override fun onCreate() {
        // onCreate runs on the main thread, which always has a looper, so the non-null assertion
        // holds there.
        looper = Looper.myLooper()!!
        handler = ServiceHandler(looper)
        messenger = Messenger(handler)
        val application = applicationContext as Application
        // Registers ActivityTracker for activity callbacks across the whole application; onDestroy
        // unregisters the same object, so the two calls must stay paired.
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        ActivityTracker.attach(this)
    }

    /**
     * Undoes onCreate in reverse order: detaches the service from ActivityTracker, then removes
     * the application-wide registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        ActivityTracker.detach(this)
        (applicationContext as Application).unregisterActivityLifecycleCallbacks(ActivityTracker)
    }

    /**
     * Clients bind and receive the Messenger binder, so every command they send arrives in
     * ServiceHandler.handleMessage.
     */
    override fun onBind(intent: Intent?): IBinder? = messenger.binder

    /**
     * Sends one outgoing message to a client: the response is stored in a Bundle under a key
     * decoded at run time, arg1 carries an id from MessageCounter, and arg2 carries the ordinal of
     * the response's ResponseKind. The client must look up the response under the same key.
     */
    fun sendReply(messenger: Messenger, response: ResponseBase, type: MessageType) {
        val bundle = Bundle()
        val keyOut = arrayOfNulls<Any>(1)
        // Writes the bundle key into keyOut[0]. The arguments are arithmetic on platform call
        // results and become the rotation, offset, reverse flag, text and length taken by
        // decodeChars.
        decodeChars(
            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 1,
            293 - View.resolveSize(0, 0),
            true,
            "",
            3 - TextUtils.getOffsetBefore("", 0),
            keyOut
        )
        bundle.putSerializable((keyOut[0] as String).intern(), response)
        // The id comes from MessageCounter.dispatch and travels in arg1 of the outgoing message.
        val id = MessageCounter.dispatch(arrayOf<Any?>(), -589853110, 589853110, System.currentTimeMillis().toInt()) as Int
        // The ResponseKind returned for this response sets arg2, so a client can tell the kind of
        // reply from arg2 before it unpacks the bundle.
        val ordinal = (ResponseBase.dispatch(arrayOf<Any?>(response), 1518285166, -1518285166,
            System.identityHashCode(response)) as ResponseKind).ordinal
        // A null target Handler is correct for a message that is sent through a Messenger: what is
        // type.code, arg1 is the id, arg2 is the kind ordinal and obj is the bundle.
        val message = Message.obtain(null, type.code, id, ordinal, bundle)
        // Records the outcome under one of two codes, 100023 when the send went through and 100024
        // when trySend caught a RemoteException, so a failed delivery is never silent.
        if (trySend(messenger, message)) {
            MessageUtils.record(100023, message)
        } else {
            MessageUtils.record(100024, message)
        }
    }

    /**
     * Returns true unless messenger.send throws RemoteException; in that case the exception is
     * logged twice, at error and debug level, and false is returned. Any other exception reaches
     * the caller.
     */
    private fun trySend(messenger: Messenger, message: Message): Boolean {
        var sent = true
        try {
            val logOut = arrayOfNulls<Any>(1)
            decodeBytes(
                (-85 - MotionEvent.axisFromString("")).toByte(),
                -87 - TextUtils.lastIndexOf("", '0'),
                -1104259131 - View.MeasureSpec.makeMeasureSpec(0, 0),
                -280962290 + (ViewConfiguration.getWindowTouchSlop() shr 8),
                (18 - TextUtils.lastIndexOf("", '0')).toShort(),
                logOut
            )
            // Logs the message under a decoded label before the send is attempted, so the log
            // shows the attempt even when delivery fails.
            MessageUtils.log((logOut[0] as String).intern(), message)
            // Sends are serialized on the service's own messenger
            synchronized(this.messenger) {
                messenger.send(message)
            }
        } catch (e: RemoteException) {
            val tag = LogChannel.SERVICE.toString()
            val complexToFloat = TypedValue.complexToFloat(0)
            val minVolume = AudioTrack.getMinVolume()
            val errorOut = arrayOfNulls<Any>(1)
            decodeChars(
                7 - KeyEvent.getDeadChar(0, 0),
                293 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1),
                true,
                "",
                (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 9,
                errorOut
            )
            // Error-level log under the SERVICE channel name, with a decoded message and the
            // RemoteException attached.
            Log.e(tag, (errorOut[0] as String).intern(), e)
            val threadTime = SystemClock.currentThreadTimeMillis()
            val debugOut = arrayOfNulls<Any>(1)
            decodeBytes(
                (-11 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte(),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 100,
                -1104259165 - TextUtils.indexOf("", "", 0),
                -280962223 - AndroidCharacter.getMirror('0').code,
                (threadTime.compareTo(-1L) - 94).toShort(),
                debugOut
            )
            Log.d((debugOut[0] as String).intern(), "", e)
            // Only reached after a RemoteException, so false means the send failed rather than
            // that it was skipped.
            sent = false
        }
        return sent
    }

    /**
     * Called when an activity in the app starts: logs a decoded line to the SERVICE channel and
     * tells the current session, if there is one, that the app is in the foreground.
     */
    override fun onActivityStarted(activity: Activity) {
        val channel = LogChannel.SERVICE
        val logOut = arrayOfNulls<Any>(1)
        decodeChars(
            29 - TextUtils.indexOf("", "", 0),
            Color.blue(0) + 282,
            true,
            "",
            Drawable.resolveOpacity(0, 0) + 32,
            logOut
        )
        LogWriter.dispatch(arrayOf<Any?>(channel, (logOut[0] as String).intern()), 1728359828, -1728359826,
            System.currentTimeMillis().toInt())
        // session may be null before a TagRequest or after Close or Stop, and the call is then
        // skipped.
        session?.apply {
            onAppForeground()
        }
    }

    /**
     * Counterpart of onActivityStarted: logs a decoded line and calls onAppBackground on the
     * current session, if there is one.
     */
    override fun onActivityStopped(activity: Activity) {
        val channel = LogChannel.SERVICE
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val logOut = arrayOfNulls<Any>(1)
        decodeBytes(
            (65 - (ViewConfiguration.getEdgeSlop() shr 16)).toByte(),
            -73 - (android.os.Process.myPid() shr 22),
            -1104259141 - Drawable.resolveOpacity(0, 0),
            -280962267 + globalActionKeyTimeout.compareTo(0L),
            (Gravity.getAbsoluteGravity(0, 0) - 10).toShort(),
            logOut
        )
        LogWriter.dispatch(arrayOf<Any?>(channel, (logOut[0] as String).intern()), 1728359828, -1728359826,
            System.currentTimeMillis().toInt())
        session?.onAppBackground()
    }

    /**
     * Runs on a pool thread for every TAG message. An IsoDep-capable tag is handed to the current
     * session as a Channel2, and any other tag is reported to the session as TerminalException(3).
     */
    private fun processTag(tag: Tag) {
        // IsoDep.get returns null when the tag does not support ISO-DEP, and that choice decides
        // which of the two branches below runs.
        val isoDep = IsoDep.get(tag)
        if (isoDep != null) {
            val channel = LogChannel.NFC
            val builder = StringBuilder()
            val logOut = arrayOfNulls<Any>(1)
            decodeChars(
                (android.os.Process.myTid() shr 22) + 8,
                281 - TextUtils.indexOf("", '0', 0),
                true,
                "",
                10 - TextUtils.indexOf("", "", 0),
                logOut
            )
            // Logs the decoded prefix, then the tag, then a closing bracket to the NFC channel.
            LogWriter.dispatch(arrayOf<Any?>(channel,
                builder.append((logOut[0] as String).intern()).append(tag).append(']').toString()), 1728359828,
                -1728359826, System.currentTimeMillis().toInt())
            val info = ErrorInfoFactory.ofText(tag.toString())
            // Records code 150002 with the tag's text, whether or not a session exists to receive
            // the tag.
            ErrorLogger.dispatch(arrayOf<Any?>(150002, info, null, 4), 11396988, -11396987, 150002)
            // Reads the field once so the null check and the calls below see the same session,
            // even if another pool thread changes the field at the same time.
            val session = this.session
            if (session != null) {
                val context = applicationContext
                val feedbackEnabled = session.feedbackEnabled()
                // Haptic feedback follows the session's own feedbackEnabled setting, read each
                // time a tag arrives.
                val vibrator = VibratorHelper(context, feedbackEnabled)
                // Channel2 bundles the vibrator with the open IsoDep link, and the session does
                // its card exchange through it.
                session.onTag(Channel2(vibrator, isoDep))
            }
            // Returns so that an accepted tag never reaches the error path below.
            return
        }
        // Reached only for tags without IsoDep: logs the tag to the NFC channel in the same
        // bracketed form before reporting the failure.
        val channel = LogChannel.NFC
        val builder = StringBuilder()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val uptime = SystemClock.uptimeMillis()
        val logOut = arrayOfNulls<Any>(1)
        decodeBytes(
            ((ViewConfiguration.getEdgeSlop() shr 16) + 101).toByte(),
            threadTime.compareTo(-1L) - 83,
            -1104259140 - uptime.compareTo(0L),
            -280962314 - KeyEvent.getModifierMetaStateMask().toByte(),
            ((ViewConfiguration.getScrollBarSize() shr 8) + 76).toShort(),
            logOut
        )
        LogWriter.dispatch(arrayOf<Any?>(channel,
            builder.append((logOut[0] as String).intern()).append(tag).append(']').toString()), 1728359828,
            -1728359826, System.currentTimeMillis().toInt())
        // Error code 3 marks an unsupported tag; with no session, nothing is reported beyond the
        // log line.
        session?.onError(TerminalException(3))
    }

    /**
     * Routes through the companion dispatch; with these two numbers the routing key works out to
     * 2, so the call goes straight to handleRequest.
     */
    private fun createResult(messenger: Messenger, request: RequestType): BaseHolder {
        return dispatch(arrayOf<Any?>(this, messenger, request), -1586725827, 1586725829,
            System.identityHashCode(this)) as BaseHolder
    }

    /**
     * Inner handler bound to the service's looper; it unpacks incoming messages and moves all slow
     * work to the service's executor.
     */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {

        private val service: TerminalService = this@TerminalService

        /**
         * Every message is logged and recorded under code 100021 before it is dispatched on
         * message.what.
         */
        override fun handleMessage(message: Message) {
            val logOut = arrayOfNulls<Any>(1)
            HandlerStrings.decodeLongs(
                30 - TextUtils.indexOf("", "", 0, 0),
                ViewConfiguration.getFadingEdgeLength() shr 16,
                (9871 - Color.alpha(0)).toChar(),
                logOut
            )
            MessageUtils.log((logOut[0] as String).intern(), message)
            MessageUtils.record(100021, message)
            // No else branch, so a message whose what matches none of TAG, EXIT or REQUEST is
            // logged and recorded and then ignored.
            when (message.what) {
                MessageType.TAG.code -> {
                    val bundle = message.obj as Bundle
                    val keyOut = arrayOfNulls<Any>(1)
                    // Decodes the bundle key under which the client stores the Tag Parcelable.
                    HandlerStrings.decodeLongs(
                        3 - ExpandableListView.getPackedPositionGroup(0L),
                        ExpandableListView.getPackedPositionType(0L) + 30,
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 42710).toChar(),
                        keyOut
                    )
                    // A bundle without that Tag ends handling here, without an error reply.
                    val tag = bundle.getParcelable<Tag>((keyOut[0] as String).intern()) ?: return
                    val service = this.service
                    // processTag runs on the pool so the looper thread is not held up by the NFC
                    // exchange.
                    TerminalService.getExecutor(service).execute { TerminalService.processTagStatic(service, tag) }
                }
                // EXIT ends the whole process with exit status 0, not just the service.
                MessageType.EXIT.code -> {
                    System.exit(0)
                    Runtime.getRuntime().exit(0)
                    thread(start = true) { System.exit(0) }
                    System.exit(0)
                    val errorOut = arrayOfNulls<Any>(1)
                    HandlerStrings.decodePairs(
                        (KeyEvent.keyCodeFromString("") + 97).toByte(),
                        "",
                        65 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        errorOut
                    )
                    throw RuntimeException((errorOut[0] as String).intern())
                }
                // REQUEST messages carry a serialized RequestType in the bundle, a caller token in
                // arg1 and the reply Messenger in replyTo.
                MessageType.REQUEST.code -> {
                    // Read here, on the looper thread, because Message objects are recycled after
                    // handleMessage returns, so the values must be captured before the pool task
                    // runs.
                    val arg1 = message.arg1
                    val replyTo = message.replyTo
                    val bundle = message.obj as Bundle
                    val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val keyOut = arrayOfNulls<Any>(1)
                    HandlerStrings.decodeLongs(
                        3 - TextUtils.getOffsetAfter("", 0),
                        30 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1),
                        (42710 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                        keyOut
                    )
                    // The key decoded just above must match the one the client used when it stored
                    // the request.
                    val request = bundle.getSerializable((keyOut[0] as String).intern()) as RequestType
                    val service = this.service
                    // The result is built and sent on a pool thread, so a slow request does not
                    // hold up later messages.
                    TerminalService.getExecutor(service).execute {
                        sendResultMessage(
                            replyTo,
                            service,
                            request,
                            arg1
                        )
                    }
                }
            }
        }

        /**
         * Builds the result for one request and sends it to the client as a RESPONSE message, with
         * the caller's arg1 echoed back so the client can match reply to request.
         */
        private fun sendResultMessage(
            messenger: Messenger?,
            service: TerminalService, request: RequestType, arg1: Int
        ) {
            // Without replyTo there is nowhere to answer, so nothing is built or sent, and the
            // request itself is never executed.
            if (messenger != null) {
                val result = try {
                    TerminalService.createResultStatic(service, messenger, request)
                } catch (e: Exception) {
                    // Any Exception raised while building the result becomes a LabelHolder
                    // carrying its message, or an empty text when the message is null, so the
                    // client still gets a reply.
                    LabelHolder(e.message ?: "")
                }
                val message = Message.obtain(null, MessageType.RESPONSE.code)
                // Echoes the token from the incoming REQUEST unchanged.
                message.arg1 = arg1
                // arg2 carries the ordinal of the ConfigFlags value that BaseHolder.dispatch
                // returns for this result.
                message.arg2 = (BaseHolder.dispatch(arrayOf<Any?>(result), 657975119, -657975119,
                    System.identityHashCode(result)) as ConfigFlags).ordinal
                val bundle = Bundle()
                val keyOut = arrayOfNulls<Any>(1)
                HandlerStrings.decodeLongs(
                    3 - TextUtils.getOffsetBefore("", 0),
                    30 - Color.green(0),
                    (MotionEvent.axisFromString("") + 42711).toChar(),
                    keyOut
                )
                // Stores the result under a key decoded the same way as in sendReply's bundle
                // handling, so the client reads both from one place.
                bundle.putSerializable((keyOut[0] as String).intern(), result)
                message.obj = bundle
                // Sent on the pool thread without the lock that trySend takes.
                messenger.send(message)
            }
        }
    }

    /**
     * Holds the request router, the static bridges used by the inner handler and the decoders,
     * plus the key tables they read.
     */
    companion object {

        // 0xf0a445a3044a0a79 as a signed long
        private const val XOR_MASK = -0x0f5bba5cfbb5f587L

        /**
         * Byte table read by decodeName to build reflective method names; it is set once by
         * initTable.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var keySeed = 0
        /**
         * Offset key that decodeBytes combines with XOR_MASK when it picks its starting table
         * position.
         */
        private var navKey = 0
        private var alwaysKey = 0
        /**
         * Byte table read by decodeBytes. When it is null, decodeBytes falls back to keyShorts.
         */
        private var keyBytes: ByteArray? = null
        private var longKey = 0
        /**
         * Short-valued table used by decodeBytes only when keyBytes is null.
         */
        private var keyShorts: ShortArray? = null

        /**
         * Runs once, when the companion is first used, and fills the tables before any decoder can
         * read them; initTable comes first because decodeName reads nameTable.
         */
        init {
            initTable()
            initKeys()
        }

        /** Routes a packed call: 1 returns the binder, 2 handles a request, anything else re-dispatches to 2. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            val notSecond = second.inv()
            val notFirst = first.inv()
            // Simplifying the bit arithmetic shows key always equals first + second. For example,
            // -1586725827 and 1586725829 give 2, and -219441676 and 219441676 give 0, which falls
            // to the else branch and dispatches again with a pair that sums to 2.
            val key = first * 630 + second * -628 + notSecond * -629 + (notSecond or notFirst).inv() * -629 +
                (notFirst or second) * 629
            return when (key) {
                // Key 1 returns the service's binder, the same value onBind gives; the Intent
                // argument is only cast.
                1 -> {
                    val service = args[0] as TerminalService
                    args[1] as Intent?
                    service.messenger.binder
                }
                // Key 2 is the only path that actually executes a request.
                2 -> handleRequest(args)
                else -> {
                    // Any other key rebuilds the argument array and dispatches again with a pair
                    // summing to 2, so it ends in handleRequest after one extra hop.
                    val service = args[0] as TerminalService
                    val messenger = args[1] as Messenger
                    val request = args[2] as RequestType
                    dispatch(arrayOf<Any?>(service, messenger, request), -1586725827, 1586725829,
                        System.identityHashCode(service)) as BaseHolder
                }
            }
        }

        /**
         * Executes one request against the service's shared session state and returns the result
         * object the client receives. Only the ConfigRequest, TagRequest and ProcessRequest
         * branches report failures through ErrorReporter; the rest act directly on the current
         * sessions.
         */
        private fun handleRequest(os: Array<Any?>): Any? {
            val service = os[0] as TerminalService
            val messenger = os[1] as Messenger
            val request = os[2] as RequestType
            // The when must match every RequestType subtype; an unmatched request throws
            // NoWhenBranchMatchedException, which sendResultMessage turns into a LabelHolder
            // reply.
            when (request) {
                is ConnectRequest -> {
                    val applicationContext = service.applicationContext
                    // Initializes SessionFactory2 with the application context; ConfigRequest
                    // later calls SessionFactory2.create.
                    SessionFactory2.init(applicationContext)
                    // Ties the service to the client: when the client's binder dies, crash runs
                    // and the process exits. Each ConnectRequest links one more death recipient.
                    messenger.binder.linkToDeath({ crash(service) }, 0)
                    // Registers two actions bound to this client's Messenger with Logger2 and
                    // Logger3, which gives them a way to send to that client.
                    Logger2.register(TextSubmitAction(service, messenger))
                    Logger3.register(TextWrapAction(service, messenger))
                    return ConnectedResult
                }
                is ConfigRequest -> {
                    val applicationContext = service.applicationContext
                    // Each ConfigRequest.dispatch call pulls one configuration value out of the
                    // request, and each cast fixes its expected type.
                    val primaryValue = ConfigRequest.dispatch(arrayOf<Any?>(request), 1362154586, -1362154584,
                        System.identityHashCode(request)) as String
                    val primaryList = ConfigRequest.dispatch(arrayOf<Any?>(request), 1559778609, -1559778608,
                        System.identityHashCode(request)) as Array<String>
                    val secondaryValue = ConfigRequest.dispatch(arrayOf<Any?>(request), -1072301660, 1072301663,
                        System.identityHashCode(request)) as String
                    val secondaryList = ConfigRequest.dispatch(arrayOf<Any?>(request), -1327536850, 1327536854,
                        System.identityHashCode(request)) as Array<String>
                    val terminalConfig = ConfigRequest.dispatch(arrayOf<Any?>(request), -908443772, 908443772,
                        System.identityHashCode(request)) as TerminalInfo.Config
                    // Sound and vibration feedback settings come from the request, not from the
                    // session.
                    val feedback = SoundFeedback(
                        service.applicationContext,
                        request.settings.scale,
                        request.settings.soundEnabled,
                        request.settings.vibrationEnabled
                    )
                    // The connectivity checker passed to the factory wraps the platform
                    // ConnectivityManager.
                    val manager: ConnectivityManager =
                        service.applicationContext.getSystemService(ConnectivityManager::class.java)
                    // Returns a SessionCreation that holds either an NfcSession or a ConfigError;
                    // the branches below check which one is present.
                    val creation = SessionFactory2.create(
                        applicationContext,
                        primaryValue,
                        primaryList,
                        secondaryValue,
                        secondaryList,
                        terminalConfig,
                        feedback,
                        NetworkConnectivityChecker(manager),
                        ConfigRequest.dispatch(arrayOf<Any?>(request), 1207760353, -1207760347,
                            System.identityHashCode(request)) as SessionSource,
                        ConfigRequest.dispatch(arrayOf<Any?>(request), -1589746568, 1589746573,
                            System.identityHashCode(request)) as NamedValue2
                    )
                    val response: ResponseWrapper
                    // Success is judged only by whether an NfcSession is present, regardless of
                    // any error it also holds.
                    if ((SessionCreation.dispatch(arrayOf<Any?>(creation), 1379489350, -1379489350,
                            System.identityHashCode(creation)) as NfcSession?) != null) {
                        // Replaces any earlier nfcSession reference, and the success reply wraps
                        // EmptyMarkerB.
                        service.nfcSession = SessionCreation.dispatch(arrayOf<Any?>(creation), 1379489350,
                            -1379489350, System.identityHashCode(creation)) as NfcSession?
                        response = ResponseWrapper(EmptyMarkerB)
                    } else {
                        // The error code starts as DEFAULT and is replaced only when the
                        // ConfigError exists and gives a non-null code.
                        var errorCode = ConfigErrorCode.DEFAULT
                        val info = ErrorInfoFactory.merge(ErrorInfoFactory.ofConfigError(errorCode),
                            ErrorInfoMapper.dispatch(arrayOf<Any?>(SessionCreation.dispatch(arrayOf<Any?>(creation),
                                -9510583, 9510584, System.identityHashCode(creation)) as ConfigError?), 1962928427,
                                -1962928427, System.currentTimeMillis().toInt()) as ErrorInfo?)
                        // Reports event 10055 with the config error info merged with what
                        // ErrorInfoMapper derives from the creation's error.
                        ErrorReporter.report(ErrorEvent(code = 10055, info = info))
                        val error = SessionCreation.dispatch(arrayOf<Any?>(creation), -9510583, 9510584,
                            System.identityHashCode(creation)) as ConfigError?
                        if (error != null) {
                            val code = error.errorCode()
                            if (code != null) {
                                errorCode = code
                            }
                        }
                        val detailsSource = SessionCreation.dispatch(arrayOf<Any?>(creation), -9510583, 9510584,
                            System.identityHashCode(creation)) as ConfigError?
                        val details = detailsSource?.details()
                        // The failure reply carries the final error code and the error's details,
                        // which may be null.
                        val holder = HolderItem(errorCode, details)
                        response = ResponseWrapper(holder)
                    }
                    return response
                }
                is TagRequest -> {
                    // Starts a transaction session from the NfcSession using a UUID and byte
                    // payload taken from the request. BinaryAction lets the session send binary
                    // events back to this client.
                    val nfcSession = service.nfcSession
                    val pair = if (nfcSession != null) {
                        NfcSession.dispatch(arrayOf<Any?>(nfcSession,
                            TagRequest.dispatch(arrayOf<Any?>(request), -1387651946, 1387651946,
                                System.identityHashCode(request)) as UUID?,
                            TagRequest.dispatch(arrayOf<Any?>(request), -1135188360, 1135188361,
                                System.identityHashCode(request)) as ByteArray?,
                            BinaryAction(service, messenger)), 827954578, -827954578,
                            System.identityHashCode(nfcSession)) as Pair<*, *>?
                    } else {
                        // With no NfcSession, that is before a successful ConfigRequest, pair is
                        // null and the request is answered as a DEFAULT start failure.
                        null
                    }
                    // A non-null first element means a session was started, and it becomes the
                    // service's current session.
                    if ((pair?.first as TerminalSession2?) != null) {
                        service.session = pair!!.first as TerminalSession2?
                        val sessionId = (pair.first as TerminalSession2).sessionId()
                        val uuid = (pair.first as TerminalSession2).uuid()
                        // The client receives the session id and UUID and can use them to match
                        // later events.
                        return WrappedRequest(TransactionId(sessionId, uuid))
                    }
                    // On failure the status comes from the StartFailure in the second element, or
                    // DEFAULT when that is absent.
                    val status = (pair?.second as StartFailure?)?.status() ?: StartStatus.DEFAULT
                    val details = (pair?.second as StartFailure?)?.details()
                    val statusInfo = ErrorInfoFactory.ofStatus(status)
                    val text = if (details != null) {
                        // The failure details are turned into text for the error report only when
                        // they exist.
                        SerializableSource.dispatch(arrayOf<Any?>(details), -215874136, 215874136,
                            System.identityHashCode(details)) as String?
                    } else {
                        null
                    }
                    val textInfo = if (text != null) ErrorInfoFactory.ofText(text) else null
                    val info = ErrorInfoFactory.merge(statusInfo, textInfo)
                    // Reports event 10056 with the status info merged with the detail text, if
                    // there is any.
                    ErrorReporter.report(ErrorEvent(code = 10056, info = info))
                    return WrappedRequest(Leaf(status, details))
                }
                is CloseRequest -> {
                    // Close tears down both layers, session first and then nfcSession, and clears
                    // both fields, so a new ConfigRequest is needed afterwards.
                    service.session?.close()
                    service.session = null
                    service.nfcSession?.release()
                    service.nfcSession = null
                    return ClosedResult
                }
                is SessionIdRequest -> {
                    // Reports a null id when no NfcSession exists.
                    return SessionIdResult(service.nfcSession?.sessionId())
                }
                is KeyRequest -> {
                    return KeyResult(service.nfcSession?.key())
                }
                is ProcessRequest -> {
                    // Runs a transaction step on the current session with four callbacks bound to
                    // this client. The reply is always ProcessResult, so the outcome reaches the
                    // client only through events sent with sendEvent.
                    val session = service.session
                    if (session != null) {
                        try {
                            session.process(
                                ProcessRequest.dispatch(arrayOf<Any?>(request), -1317347484, 1317347484,
                                    System.identityHashCode(request)) as TransactionInput,
                                StateAction(service, messenger),
                                BooleanAction(service, messenger),
                                VoidValueAction(service, messenger),
                                RequestAction(service, messenger)
                            )
                        } catch (e: Exception) {
                            // The failed session's UUID is attached to the 10057 report so it can
                            // be tied to the transaction.
                            val uuid = service.session!!.uuid()
                            val errorCode = TransactionErrorCode.PROCESSING_FAILED
                            val info = ErrorInfoFactory.merge(ErrorInfoFactory.ofTransactionError(errorCode),
                                ErrorInfoMapper.dispatch(arrayOf<Any?>(e), 1962928427, -1962928427,
                                    System.currentTimeMillis().toInt()) as ErrorInfo?)
                            ErrorReporter.report(ErrorEvent(uuid, code = 10057, info = info))
                            val bytes = ByteArray(0)
                            val details = ResultMapper.fromException(e)
                            // Tells the client about the failure with an event that holds empty
                            // data, PROCESSING_FAILED and details mapped from the exception.
                            sendEvent(service, messenger, SessionHandle(EncodedBlock3(bytes, errorCode, details)))
                        }
                    } else {
                        // With no session the client gets the same failure event, built from
                        // TerminalException(10057).
                        val bytes = ByteArray(0)
                        val errorCode = TransactionErrorCode.PROCESSING_FAILED
                        val details = ResultMapper.fromException(TerminalException(10057))
                        sendEvent(service, messenger, SessionHandle(EncodedBlock3(bytes, errorCode, details)))
                    }
                    return ProcessResult
                }
                is ErrorRequest -> {
                    // Forwards a client-side error into the session. Without a numeric code it
                    // sends SilentException; without a session nothing happens, and ErrorResult is
                    // still returned.
                    val session = service.session
                    if (session != null) {
                        val code = ErrorRequest.dispatch(arrayOf<Any?>(request), -1621787191, 1621787191,
                            System.identityHashCode(request)) as Int?
                        val error: Exception = if (code != null) TerminalException(code) else SilentException
                        session.onError(error)
                    }
                    return ErrorResult
                }
                is CallbackRequest -> {
                    // Passes the request's AbstractMarker to the hook set by setRequestCallback,
                    // if there is one.
                    service.requestCallback?.invoke(CallbackRequest.dispatch(arrayOf<Any?>(request), -388134633,
                        388134633, System.identityHashCode(request)) as AbstractMarker)
                    return CallbackResult
                }
                is StopRequest -> {
                    // Unlike Close, Stop ends only the transaction session and keeps nfcSession,
                    // so a new TagRequest can start another session.
                    service.session?.close()
                    service.session = null
                    return StoppedResult
                }
                is InfoRequest -> {
                    val channel = LogChannel.SERVICE
                    val maxVolume = AudioTrack.getMaxVolume()
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val complexToFraction = TypedValue.complexToFraction(0, 0f, 0f)
                    val logOut = arrayOfNulls<Any>(1)
                    decodeBytes(
                        (104 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte(),
                        -77 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1),
                        zoomTimeout.compareTo(0L) - 1104259138,
                        -280962404 - (if (complexToFraction > 0f) 1 else if (complexToFraction == 0f) 0 else -1),
                        (-8 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
                        logOut
                    )
                    LogWriter.dispatch(arrayOf<Any?>(channel, (logOut[0] as String).intern()), 1728359828,
                        -1728359826, System.currentTimeMillis().toInt())
                    // Has the same effect as an activity start: logs a decoded line, then moves
                    // the current session to the foreground.
                    service.session?.onAppForeground()
                    return InfoResult
                }
                is ResetRequest -> {
                    val channel = LogChannel.SERVICE
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val logOut = arrayOfNulls<Any>(1)
                    decodeBytes(
                        (-15 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)).toByte(),
                        -29 - AndroidCharacter.getMirror('0').code,
                        -1104259138 - TextUtils.indexOf("", '0', 0),
                        -280962378 - ExpandableListView.getPackedPositionChild(0L),
                        (-39 - android.os.Process.getGidForName("")).toShort(),
                        logOut
                    )
                    LogWriter.dispatch(arrayOf<Any?>(channel, (logOut[0] as String).intern()), 1728359828,
                        -1728359826, System.currentTimeMillis().toInt())
                    // Same effect as an activity stop, sending the current session to the
                    // background.
                    service.session?.onAppBackground()
                    return ResetResult
                }
                is FloatRequest -> {
                    val channel = LogChannel.SERVICE
                    val builder = StringBuilder()
                    val minVolume = AudioTrack.getMinVolume()
                    val length = PointF.length(0f, 0f)
                    val logOut = arrayOfNulls<Any>(1)
                    decodeBytes(
                        (105 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1)).toByte(),
                        -69 - Drawable.resolveOpacity(0, 0),
                        -1104259137 - (if (length > 0f) 1 else if (length == 0f) 0 else -1),
                        TextUtils.getOffsetBefore("", 0) - 280962349,
                        (73 - View.MeasureSpec.makeMeasureSpec(0, 0)).toShort(),
                        logOut
                    )
                    val prefix = builder.append((logOut[0] as String).intern())
                    // Logs the decoded prefix followed by the request's float value.
                    LogWriter.dispatch(arrayOf<Any?>(channel,
                        prefix.append(FloatRequest.dispatch(arrayOf<Any?>(request), -224801313, 224801313,
                            System.identityHashCode(request)) as Float).toString()), 1728359828, -1728359826,
                        System.currentTimeMillis().toInt())
                    // Passes the same float value to the NfcSession, if one exists.
                    service.nfcSession?.updateLevel(FloatRequest.dispatch(arrayOf<Any?>(request), -224801313,
                        224801313, System.identityHashCode(request)) as Float)
                    return FloatResult
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }

        @JvmStatic
        fun sendReplyFor(service: TerminalService, messenger: Messenger, response: ResponseBase, type: MessageType) {
            service.sendReply(messenger, response, type)
        }

        @JvmStatic
        fun sendEvent(service: TerminalService, messenger: Messenger, response: ResponseBase) {
            service.sendReply(messenger, response, MessageType.REPLY)
        }

        @JvmStatic
        fun createResultStatic(service: TerminalService, messenger: Messenger, request: RequestType): BaseHolder {
            return dispatch(arrayOf<Any?>(service, messenger, request), -219441676, 219441676,
                System.currentTimeMillis().toInt()) as BaseHolder
        }

        // Runs when the bound client dies: logs and shuts the process down
        private fun crash(service: TerminalService) {
            val tagOut = arrayOfNulls<Any>(1)
            decodeBytes(
                ((android.os.Process.myPid() shr 22) + 6).toByte(),
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 100,
                View.resolveSizeAndState(0, 0, 0) - 1104259165,
                Color.rgb(0, 0, 0) - 264185018,
                (-86 - TextUtils.indexOf("", "")).toShort(),
                tagOut
            )
            // Tag and message for the debug log are both decoded before the process ends.
            val tag = (tagOut[0] as String).intern()
            val messageOut = arrayOfNulls<Any>(1)
            decodeChars(
                Color.red(0) + 6,
                281 - Color.blue(0),
                false,
                "",
                23 - TextUtils.lastIndexOf("", '0', 0),
                messageOut
            )
            Log.d(tag, (messageOut[0] as String).intern())
            // Ends the process with status 0.
            System.exit(0)
            Runtime.getRuntime().exit(0)
            thread(start = true) { System.exit(0) }
            System.exit(0)
            val complexToFraction = TypedValue.complexToFraction(0, 0f, 0f)
            val errorOut = arrayOfNulls<Any>(1)
            decodeBytes(
                (-126 - TextUtils.indexOf("", '0', 0, 0)).toByte(),
                -42 - TextUtils.lastIndexOf("", '0', 0, 0),
                Color.alpha(0) - 1104259131,
                (if (complexToFraction > 0f) 1 else if (complexToFraction == 0f) 0 else -1) - 280962229,
                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46).toShort(),
                errorOut
            )
            throw RuntimeException((errorOut[0] as String).intern())
        }

        @JvmStatic
        fun processTagStatic(service: TerminalService, tag: Tag) {
            service.processTag(tag)
        }

        @JvmStatic
        fun getExecutor(service: TerminalService): ExecutorService = service.executor

        @JvmStatic
        fun setRequestCallback(service: TerminalService, callback: ((AbstractMarker) -> Unit)?) {
            service.requestCallback = callback
        }

        /** Rebuilds a string from shifted characters, optionally rotated and reversed. */
        private fun decodeChars(rotation: Int, offset: Int, reverse: Boolean, text: String?, length: Int,
                                out: Array<Any?>) {
            // Any failure inside a reflective call arrives as a wrapper; the catch at the end
            // rethrows its cause, so callers see the original exception.
            try {
                val source = text?.toCharArray()
                val cursor = CharCursor()
                // One output char per input position; length, not text.length, sets the size.
                var result = CharArray(length)
                cursor.index = 0
                // The loop ends only when the reflected step method moves cursor.index forward;
                // cursor is passed to it as both arguments.
                while (cursor.index < length) {
                    val position = cursor.index
                    cursor.current = source!![position]
                    // First adds offset to the source char; for example offset 3 on 'a' (97) gives
                    // 'd' (100) before the transform below.
                    result[position] = (offset + cursor.current.code).toChar()
                    val shifted = result[position]
                    // The transform Method is resolved once through MethodCache.loadClass and a
                    // decoded name, then cached under a fixed int key and reused for every later
                    // char and call.
                    var transform = MethodCache.methods[-1852852329]
                    if (transform == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val owner = MethodCache.loadClass(ExpandableListView.getPackedPositionGroup(0L) + 44,
                            (46746 - (android.os.Process.myPid() shr 22)).toChar(),
                            elapsed.compareTo(0L) + 724) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, name)
                        transform = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                        MethodCache.methods[-1852852329] = transform
                    }
                    // Replaces the shifted char with the result of the static transform applied to
                    // it and alwaysKey.
                    result[position] = (transform as Method).invoke(null, shifted.code, alwaysKey) as Char
                    var step = MethodCache.methods[1146700402]
                    if (step == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = MethodCache.loadClass(40 - TextUtils.indexOf("", ""),
                            (1 - elapsed.compareTo(0L)).toChar(),
                            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 475) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        step = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods[1146700402] = step
                    }
                    (step as Method).invoke(null, cursor, cursor)
                }
                // Rotates left by rotation places: chars from rotation onward move to the front
                // and the first rotation chars go to the end. For example, "abcde" with rotation 2
                // becomes "cdeab". A value of zero or below skips this step.
                if (rotation > 0) {
                    cursor.rotation = rotation
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - cursor.rotation, cursor.rotation)
                    System.arraycopy(copy, cursor.rotation, result, 0, length - cursor.rotation)
                }
                // Reversal comes after rotation, so with both set "abcde", rotation 2, ends as
                // "baedc".
                if (reverse) {
                    val reversed = CharArray(length)
                    cursor.index = 0
                    while (cursor.index < length) {
                        reversed[cursor.index] = result[length - cursor.index - 1]
                        var step = MethodCache.methods[1146700402]
                        if (step == null) {
                            val owner = MethodCache.loadClass((KeyEvent.getMaxKeyCode() shr 16) + 40,
                                (android.os.Process.myTid() shr 22).toChar(), 475 - Color.green(0)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            step = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.methods[1146700402] = step
                        }
                        (step as Method).invoke(null, cursor, cursor)
                    }
                    result = reversed
                }
                // The result goes into the caller's one-slot array, which stands in for a return
                // value.
                out[0] = String(result)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Rebuilds a string from the masked key tables. */
        private fun decodeBytes(mask: Byte, lengthKey: Int, seedKey: Int, start: Int, delta: Short, out: Array<Any?>) {
            // Produces a string whose length comes either from a direct lookup or from an entry in
            // keyBytes or keyShorts. The first char comes from a reflected call; each later char
            // is the previous char plus a masked table value, read backwards through the table.
            try {
                val cursor = ByteCursor()
                val builder = StringBuilder()
                var lengthLookup = MethodCache.methods[1450409688]
                if (lengthLookup == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = MethodCache.loadClass(67 - ExpandableListView.getPackedPositionGroup(0L),
                        (38945 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 829) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(7, 0, 0, name)
                    lengthLookup = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType)
                    MethodCache.methods[1450409688] = lengthLookup
                }
                // The reflected lookup maps lengthKey and longKey to the char count; -1 means the
                // count must be read from a table instead.
                var count = (lengthLookup as Method).invoke(null, lengthKey, longKey) as Int
                // fromTable also moves the read position on by one, below, so the table entry that
                // held the count is not read back as text.
                val fromTable = count == -1
                if (fromTable) {
                    var bytes = keyBytes
                    if (bytes != null) {
                        // Passes every keyBytes entry through the cached reflected byte lookup,
                        // building a decoded copy; the decoded copy is only checked for null
                        // below.
                        val decoded = ByteArray(bytes.size)
                        for (position in bytes.indices) {
                            var byteLookup = MethodCache.methods[41066018]
                            if (byteLookup == null) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = MethodCache.loadClass(zoomTimeout.compareTo(0L) + 26,
                                    (52538 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 2165) as Class<*>
                                val nameLength = nameTable!!.size.toByte()
                                val nameStart = (nameLength - 4).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameLength, nameStart, nameStart.toShort(), name)
                                byteLookup = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                MethodCache.methods[41066018] = byteLookup
                            }
                            decoded[position] = (byteLookup as Method).invoke(null, bytes[position].toInt()) as Byte
                        }
                        bytes = decoded
                    }
                    if (bytes != null) {
                        var indexLookup = MethodCache.methods[1450409688]
                        if (indexLookup == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0f, 0f)
                            val length = PointF.length(0f, 0f)
                            val owner = MethodCache.loadClass(
                                (if (complexToFraction > 0f) 1 else if (complexToFraction == 0f) 0 else -1) + 67,
                                (TextUtils.indexOf("", "") + 38944).toChar(),
                                829 - (if (length > 0f) 1 else if (length == 0f) 0 else -1)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(7, 0, 0, name)
                            indexLookup = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType)
                            MethodCache.methods[1450409688] = indexLookup
                        }
                        // A reflected call maps start and navKey to the position of the length
                        // entry in keyBytes.
                        val tableIndex = (indexLookup as Method).invoke(null, start, navKey) as Int
                        // XOR with XOR_MASK and then toInt keeps only the low 32 bits. The byte
                        // read is added to the masked longKey.
                        val value = (keyBytes!![tableIndex].toLong() xor XOR_MASK).toInt().toByte() +
                            (longKey.toLong() xor XOR_MASK).toInt()
                        // Truncates to a signed byte, so a sum of 300 becomes 44 and 200 becomes
                        // -56; a count of zero or below yields an empty string.
                        count = value.toByte().toInt()
                    } else {
                        // Same idea with keyShorts: the count is the masked short at start plus
                        // the masked navKey, plus masked longKey, truncated to a short.
                        count = ((keyShorts!![start + (navKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                            .toInt().toShort() + (longKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                    }
                }
                // A non-positive count skips the whole decode, and out[0] then gets the empty
                // builder.
                if (count > 0) {
                    // Reading starts count - 2 past start, adjusted by the masked navKey, and runs
                    // backwards, so the chars of a string sit in the table in reverse order.
                    val position = start + count - 2 + (navKey.toLong() xor XOR_MASK).toInt()
                    cursor.position = position + if (fromTable) 1 else 0
                    var firstLookup = MethodCache.methods[1865008631]
                    if (firstLookup == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = MethodCache.loadClass((ViewConfiguration.getJumpTapTimeout() shr 16) + 41,
                            (android.os.Process.myTid() shr 22).toChar(), 183 - uptime.compareTo(0L)) as Class<*>
                        firstLookup = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        MethodCache.methods[1865008631] = firstLookup
                    }
                    // The reflected call receives the cursor, both seeds and the builder, and
                    // returns the builder; the char it leaves in cursor.current is appended as the
                    // first char.
                    val first = (firstLookup as Method).invoke(null, cursor, seedKey, keySeed, builder)
                    (first as StringBuilder).append(cursor.current)
                    cursor.previous = cursor.current
                    var bytes = keyBytes
                    if (bytes != null) {
                        val decoded = ByteArray(bytes.size)
                        for (index in bytes.indices) {
                            decoded[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                        }
                        bytes = decoded
                    }
                    val hasBytes = bytes != null
                    cursor.index = 1
                    // Writes chars 1 to count - 1, decrementing cursor.position after each read.
                    while (cursor.index < count) {
                        if (!hasBytes) {
                            val value = (keyShorts!![cursor.position--].toLong() xor XOR_MASK).toInt().toShort()
                            // Each char is the previous char plus (table value + delta, truncated
                            // to short) XOR mask; for example, previous 'A' (65), a sum of 3 and
                            // mask 1 give 65 + 2 = 'C'.
                            cursor.current =
                                (cursor.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                        } else {
                            // Byte-table variant: the sum is truncated to a byte, and the mask
                            // byte is sign-extended before the XOR.
                            val value = (keyBytes!![cursor.position--].toLong() xor XOR_MASK).toInt().toByte()
                            cursor.current =
                                (cursor.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        builder.append(cursor.current)
                        cursor.previous = cursor.current
                        cursor.index++
                    }
                }
                out[0] = builder.toString()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds a reflective member name from the name table. */
        private fun decodeName(base: Byte, lengthSeed: Byte, offset: Short, out: Array<Any?>) {
            // Builds a name of 1 - 4 * lengthSeed Latin-1 chars, so lengthSeed 0 gives one char
            // and -1 gives five. The first byte is 109 - base; each later byte subtracts the next
            // nameTable entry, starting at index 4 - 4 * offset.
            var index = 4 - offset * 4
            val length = 1 - lengthSeed * 4
            val table = nameTable
            var value = 109 - base
            val bytes = ByteArray(length)
            var filled = 0
            // With no table, the start value and index are adjusted once; any name longer than one
            // byte still needs nameTable.
            if (table == null) {
                value = index + -value
                index++
            }
            while (true) {
                bytes[filled] = value.toByte()
                if (++filled == length) {
                    // Each byte is masked with 0xff, so a byte of -1 becomes char 255 rather than
                    // a negative code.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each step subtracts the table entry from the previous value; the byte conversion
                // above keeps only the low 8 bits of the running total.
                value += -table!![index]
                index++
            }
        }

        /**
         * Fixed integer keys used by decodeChars and decodeBytes, together with the keyBytes
         * table.
         */
        private fun initKeys() {
            navKey = 351612701
            longKey = 71961107
            keySeed = 1167827703
            keyBytes = byteArrayOf()
            alwaysKey = -952213133
        }

        /**
         * Sets the table that decodeName reads when it builds reflective method names.
         */
        private fun initTable() {
            nameTable = byteArrayOf()
            nameSeed = 216
        }
    }
}

/** String tables and decoders used by [TerminalService.ServiceHandler]. */
private object HandlerStrings {

    /**
     * Seeds and tables for the three decoders in this object; decodeLongs reads charTable and
     * longSeed, decodePairs reads pairTable and pairSeed, and decodeName reads nameTable.
     */
    private var nameTable: ByteArray? = byteArrayOf()
    private var nameSeed = 173
    private var longSeed = 7996127924128540375L
    private var charTable: CharArray? = charArrayOf()
    private var pairSeed = '\u59cc'
    private var pairTable: CharArray? = charArrayOf()

    /**
     * Produces length chars: each is taken from charTable at offset + position, turned into a Long
     * by one reflected call, mixed with its index, longSeed and key by a second call, and then
     * narrowed to a char.
     */
    fun decodeLongs(length: Int, offset: Int, key: Char, out: Array<Any?>) {
        try {
            val cursor = LongCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                // Reads a fixed window of charTable starting at offset; the two decodeLongs calls
                // in the REQUEST branch and sendResultMessage differ mainly in the key char they
                // pass.
                val source = charTable!![offset + position]
                var lookup = MethodCache.methods[1073987954]
                if (lookup == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = MethodCache.loadClass(35 - Drawable.resolveOpacity(0, 0),
                        (54922 - TextUtils.getTrimmedLength("")).toChar(),
                        2693 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    lookup = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods[1073987954] = lookup
                }
                // Both reflected Methods are resolved once and then cached in MethodCache under
                // fixed int keys.
                val raw = (lookup as Method).invoke(null, source.code) as Long
                var mix = MethodCache.methods[1625422853]
                if (mix == null) {
                    val length2 = PointF.length(0f, 0f)
                    val owner = MethodCache.loadClass(46 - TextUtils.indexOf("", '0'),
                        (60672 - (if (length2 > 0f) 1 else if (length2 == 0f) 0 else -1)).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 2431) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    mix = owner.getMethod(name[0] as String, Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    MethodCache.methods[1625422853] = mix
                }
                // The mix depends on the position as well as the source char, so the same char at
                // two positions can give different outputs.
                values[position] = (mix as Method).invoke(null, raw, cursor.index.toLong(), longSeed, key.code) as Long
                var step = MethodCache.methods[-9173745]
                if (step == null) {
                    val owner = MethodCache.loadClass(TextUtils.getOffsetBefore("", 0) + 38,
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        Color.alpha(0) + 896) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 2, name)
                    step = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods[-9173745] = step
                }
                (step as Method).invoke(null, cursor, cursor)
            }
            // A second pass turns the longs into chars, using the same cached step method to
            // advance the cursor.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                // toInt().toChar() keeps only the low 16 bits, so 0x10041 becomes 'A' (0x41).
                chars[cursor.index] = values[cursor.index].toInt().toChar()
                var step = MethodCache.methods[-9173745]
                if (step == null) {
                    val elapsed = SystemClock.elapsedRealtimeNanos()
                    val owner = MethodCache.loadClass((android.os.Process.myTid() shr 22) + 38,
                        (1 - elapsed.compareTo(0L)).toChar(), TextUtils.indexOf("", '0') + 897) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 2, name)
                    step = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods[-9173745] = step
                }
                (step as Method).invoke(null, cursor, cursor)
            }
            // Stores the finished string in the caller's one-slot array.
            out[0] = String(chars)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Decodes text two chars at a time against pairTable, read as a grid whose row width is a char
     * resolved from pairSeed. A pair of identical chars is only shifted; other pairs are located
     * in the grid and replaced by table cells. Every output char is XORed at the end.
     */
    fun decodePairs(shift: Byte, text: String?, length: Int, out: Array<Any?>) {
        try {
            val source = text?.toCharArray()
            val cursor = PairCursor()
            // Each entry of pairTable is passed through a cached reflected lookup before use, so
            // the grid is built from the decoded copy.
            var table = pairTable
            if (table != null) {
                val decoded = CharArray(table.size)
                for (position in table.indices) {
                    var lookup = MethodCache.methods[-2089971396]
                    if (lookup == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = MethodCache.loadClass(threadTime.compareTo(-1L) + 37,
                            (TextUtils.indexOf("", "", 0) + 58892).toChar(),
                            2036 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x11, name)
                        lookup = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.methods[-2089971396] = lookup
                    }
                    decoded[position] = (lookup as Method).invoke(null, table[position].code) as Char
                }
                table = decoded
            }
            var widthLookup = MethodCache.methods[-2089971396]
            if (widthLookup == null) {
                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                val owner = MethodCache.loadClass(39 - zoomTimeout.compareTo(0L),
                    (58892 - View.MeasureSpec.getSize(0)).toChar(), 2037 - TextUtils.indexOf("", "")) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0x11, name)
                widthLookup = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                MethodCache.methods[-2089971396] = widthLookup
            }
            // The grid width is the char code returned for pairSeed, and every row and column step
            // below depends on it.
            val width = (widthLookup as Method).invoke(null, pairSeed.code) as Char
            val result = CharArray(length)
            val limit: Int
            // For an odd length the last char has no partner; it is decoded by subtracting shift,
            // and the pair loop stops before it.
            if (length % 2 != 0) {
                limit = length - 1
                result[limit] = (source!![limit].code - shift).toChar()
            } else {
                limit = length
            }
            // Pairs are only processed when there are at least two chars to pair.
            if (limit > 1) {
                cursor.index = 0
                while (cursor.index < limit) {
                    val index = cursor.index
                    val first = source!![index]
                    cursor.first = first
                    val second = source[index + 1]
                    cursor.second = second
                    // Identical chars skip the grid and are both lowered by shift, as the else
                    // branch shows.
                    if (first != second) {
                        var locate = MethodCache.methods[-2029485309]
                        if (locate == null) {
                            val owner = MethodCache.loadClass(48 - TextUtils.getCapsMode("", 0, 0),
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                2728 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0xf, name)
                            val intType = Int::class.javaPrimitiveType
                            locate = owner.getMethod(name[0] as String,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java)
                            MethodCache.methods[-2029485309] = locate
                        }
                        // The reflected locate call fills the row and column fields of the cursor
                        // for both chars and returns a column that is compared with col1 to pick a
                        // branch.
                        val column = (locate as Method).invoke(null,
                            cursor, cursor, width.code,
                            cursor, cursor, width.code,
                            cursor, cursor, width.code,
                            cursor, cursor, width.code,
                            cursor) as Int
                        val firstColumn = cursor.col1
                        if (column != firstColumn) {
                            val firstRow = cursor.row1
                            val secondRow = cursor.row2
                            // Same row: each column moves back one place with wraparound; for
                            // width 5, column 0 becomes 4 and column 3 becomes 2. The two chars
                            // then take each other's shifted column.
                            if (firstRow == secondRow) {
                                val shiftedSecond = (cursor.col2 + width.code - 1) % width.code
                                cursor.col2 = shiftedSecond
                                val shiftedFirst = (firstColumn + width.code - 1) % width.code
                                cursor.col1 = shiftedFirst
                                val position = cursor.index
                                result[position] = table!![firstRow * width.code + shiftedSecond]
                                result[position + 1] = table[secondRow * width.code + shiftedFirst]
                            } else {
                                // Different rows and columns: the chars are read straight from the
                                // cells whose rows and columns the locate call left in the cursor.
                                val secondIndex = secondRow * width.code + cursor.col2
                                val position = cursor.index
                                result[position] = table!![firstRow * width.code + firstColumn]
                                result[position + 1] = table[secondIndex]
                            }
                        } else {
                            // The remaining case uses a second cached reflected call to compute
                            // the first cell index; the second cell is row2 combined with col1.
                            var wrap = MethodCache.methods[1124461150]
                            if (wrap == null) {
                                val owner = MethodCache.loadClass(52 - TextUtils.lastIndexOf("", '0'),
                                    (android.os.Process.myTid() shr 22).toChar(),
                                    1053 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0xd, name)
                                val intType = Int::class.javaPrimitiveType
                                wrap = owner.getMethod(name[0] as String,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java)
                                MethodCache.methods[1124461150] = wrap
                            }
                            val firstIndex = (wrap as Method).invoke(null,
                                cursor, cursor, width.code, width.code,
                                cursor, cursor, width.code, width.code,
                                cursor, width.code, cursor) as Int
                            val secondIndex = cursor.row2 * width.code + cursor.col1
                            val position = cursor.index
                            result[position] = table!![firstIndex]
                            result[position + 1] = table[secondIndex]
                        }
                    } else {
                        result[index] = (first.code - shift).toChar()
                        result[index + 1] = (second.code - shift).toChar()
                    }
                    // Steps by two because each iteration writes result[index] and result[index +
                    // 1].
                    cursor.index += 2
                }
            }
            for (position in 0 until length) {
                // The XOR covers every position, including the odd tail and pairs of identical
                // chars.
                result[position] = (result[position].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Same scheme as the companion's decodeName, with a factor of 3: the length is 1 - 3 *
     * lengthSeed, reading starts at index 3 * offsetSeed + 4, and the first byte is base + 99.
     */
    private fun decodeName(lengthSeed: Byte, offsetSeed: Byte, base: Short, out: Array<Any?>) {
        val table = nameTable
        var index = offsetSeed * 3 + 4
        val length = 1 - lengthSeed * 3
        var value = base + 99
        val bytes = ByteArray(length)
        var filled = 0
        // Without a table, the first value is lowered by the start index and reading moves one
        // entry on; only a one-byte name can then be built.
        if (table == null) {
            var next = index
            next++
            value = -index + value
            index = next
        }
        // Writes a byte before checking the length, so at least one byte is always produced and a
        // length of 1 never touches the table.
        while (true) {
            val nextFilled = filled + 1
            bytes[filled] = value.toByte()
            if (nextFilled == length) {
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val current = table!![index]
            index++
            filled = nextFilled
            // Each following byte is the previous value minus the next table entry; the byte
            // conversion keeps only the low 8 bits.
            value = -current + value
        }
    }
}
