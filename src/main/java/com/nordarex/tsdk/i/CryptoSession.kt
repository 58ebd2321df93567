/*
 * Exposes a typed API in which each call wraps its arguments in a request object, sends it through
 * the static dispatch method together with this instance, and unwraps the result, while decrypt
 * runs a separate step-by-step session backed by a renderer. dispatch turns three integers into a
 * selector and hands the work to handleRequest, handleQuery or a state-query path. handleRequest
 * picks one of the handlers built in the property initialisers by the request's runtime type, and
 * turns any exception into TransactionNotAuthorisedReason. handleSession keeps at most one
 * ScrollRenderer per instance: a StartRequest creates it, read, position and snapshot requests use
 * it, and PinViewports finishes it, runs the cipher and discards it. The companion also holds
 * counters shared by all instances and two helpers that build strings from reflected methods and
 * key bytes.
 */
package com.nordarex.tsdk.i

import android.content.Context
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.random.Random

/**
 * Each instance owns its own handler graph and its own renderer slot, while request routing lives
 * in the companion. The nullable constructor dependencies are used only by the StartRequest and
 * PinViewports branches of handleSession. Those branches dereference them with !!, so they throw
 * NullPointerException when a dependency was left null.
 */
class CryptoSession(
    private val context: Context,
    private val defaultKeyResolver: DefaultKeyResolver,
    private val callbacks: callbacks? = null,
    private val secureCipher: SecureCipher? = null,
    private val byteDelegate: ByteRangeCopier? = null,
    private val sessionBinding: Binding? = null,
) {
    /**
     * Holds the routing and string helpers together with mutable counters. Because these live in
     * the companion, every CryptoSession instance shares them and updates them without any lock.
     */
    companion object {
        /**
         * Read only by decrypt, as the input to its counter update, and never written in this
         * class.
         */
        private var opaqueSeed: Int = 0

        /**
         * Written by decrypt from opaqueSeed; nothing in this class reads it back.
         */
        private var opaqueState: Int = 1

        /**
         * Runs one session step for the CryptoSession in args[0], chosen by the runtime type of
         * the SessionRequest in args[1], and reads or replaces that instance's renderer field.
         * Only decrypt and resolve call it. A null request matches none of the type branches and
         * ends in NoWhenBranchMatchedException.
         */
        private fun handleSession(args: Array<Any?>): Any {
            val handler: CryptoSession = args[0] as CryptoSession
            return when (val request = args[1] as SessionRequest?) {
                is StartRequest -> {
                    // Closes any renderer left from an earlier start before building the next one,
                    // so a second StartRequest does not leave the first renderer open.
                    handler.renderer?.close()
                    // Builds the renderer from the context, a default RendererConfig from
                    // DefaultsProvider, a BoundCopier over byteDelegate and the optional
                    // constructor dependencies. Each !! throws before the renderer field is
                    // reassigned, which leaves the field pointing at the renderer just closed.
                    val renderer = RendererFactory.dispatch(
                        arrayOf<Any?>(
                            handler.context,
                            DefaultsProvider.dispatch(arrayOf<Any?>(), 138553171, -138553171,
                                System.currentTimeMillis().toInt()) as RendererConfig,
                            BoundCopier(handler.byteDelegate!!, CopyPolicy()),
                            handler.byteDelegate!!,
                            handler.secureCipher!!,
                            handler.callbacks!!,
                            handler.sessionBinding!!,
                        ),
                        281161966, -281161966, System.currentTimeMillis().toInt(),
                    ) as ScrollRenderer?
                    if (!Flags.enabled) {
                        // When Flags.enabled is false, the renderer must also be a
                        // ContextualRenderer or this cast throws ClassCastException. The cast
                        // value itself is discarded.
                        renderer as ContextualRenderer?
                    }
                    // The field is set before start runs, so if start throws, later requests still
                    // find and use this renderer.
                    handler.renderer = renderer
                    // Starts the renderer with the StartParams and PortraitLayout that the request
                    // yields through its dispatch accessor. A null result from the factory throws
                    // NullPointerException here.
                    renderer!!.start(
                        StartRequest.dispatch(arrayOf<Any?>(request), -1274688395, 1274688396,
                            System.identityHashCode(request)) as StartParams,
                        StartRequest.dispatch(arrayOf<Any?>(request), 644379629, -644379629,
                            System.identityHashCode(request)) as PortraitLayout,
                    )
                    // Reports success without data; renderer output is fetched by later read and
                    // snapshot requests.
                    StartedResponse()
                }

                is ReadRequest -> {
                    // Reading needs a started session. With no renderer, this throws
                    // NoActiveSessionException instead of returning an empty response.
                    val renderer = handler.renderer ?: throw NoActiveSessionException()
                    // Both Int arguments come from the request's accessor and go unchanged to
                    // read; the returned bytes are wrapped in a ReadResponse.
                    val bytes = renderer.read(
                        ReadRequest.dispatch(arrayOf<Any?>(request), -453819772, 453819773,
                            System.identityHashCode(request)) as Int,
                        ReadRequest.dispatch(arrayOf<Any?>(request), 280379317, -280379317,
                            System.identityHashCode(request)) as Int,
                    )
                    ReadResponse(bytes)
                }

                is TerminalException -> {
                    val renderer = handler.renderer ?: throw NoActiveSessionException()
                    // Same rule as a read: a started renderer is required, and the two Float
                    // values from the request are passed straight to position.
                    val result = renderer.position(
                        TerminalException.dispatch(arrayOf<Any?>(request), 637215550, -637215549,
                            System.identityHashCode(request)) as Float,
                        TerminalException.dispatch(arrayOf<Any?>(request), -319366221, 319366221,
                            System.identityHashCode(request)) as Float,
                    )
                    PositionResponse(result)
                }

                is ContentRequest -> ContentResponse(handler.renderer?.contentSnapshot())

                is InputRequest -> InputResponse(handler.renderer?.inputSnapshot())

                is LayoutRequest -> LayoutResponse(handler.renderer?.layoutSnapshot())

                is PinViewports -> {
                    // Finishing needs a renderer. This branch always closes the renderer and
                    // clears the field once finish has returned, so a second PinViewports without
                    // a new StartRequest throws NoActiveSessionException.
                    val renderer = handler.renderer ?: throw NoActiveSessionException()
                    // finish receives the first request array wrapped in KeyMaterial and the
                    // second array as it is, and yields a pair whose parts are read below. If
                    // finish throws, the finally still overwrites both arrays, but the renderer
                    // stays open and stays in the field.
                    val keys = try {
                        val keyBytes = PinViewports.dispatch(arrayOf<Any?>(request), -11520473, 11520474,
                            System.identityHashCode(request)) as ByteArray
                        val keyMaterial = KeyMaterial(keyBytes)
                        renderer.finish(
                            keyMaterial,
                            PinViewports.dispatch(arrayOf<Any?>(request), 284692226, -284692224,
                                System.identityHashCode(request)) as ByteArray,
                        )
                    } finally {
                        // Overwrite the request's buffers once they have been handed over
                        Random.Default.nextBytes(
                            PinViewports.dispatch(arrayOf<Any?>(request), 284692226, -284692224,
                                System.identityHashCode(request)) as ByteArray
                        )
                        Random.Default.nextBytes(
                            PinViewports.dispatch(arrayOf<Any?>(request), -11520473, 11520474,
                                System.identityHashCode(request)) as ByteArray
                        )
                    }
                    // Both parts of the pair must be ByteArray, or these casts throw
                    // ClassCastException before the cipher runs.
                    val first = keys.component1() as ByteArray
                    val second = keys.component2() as ByteArray
                    // The cipher takes the two arrays produced by finish and the CipherParams
                    // supplied by the request.
                    val result = try {
                        handler.secureCipher!!.process(
                            first,
                            second,
                            PinViewports.dispatch(arrayOf<Any?>(request), 28619508, -28619508,
                                System.identityHashCode(request)) as CipherParams,
                        )
                    } finally {
                        (PinViewports.dispatch(arrayOf<Any?>(request), 28619508, -28619508,
                            System.identityHashCode(request)) as CipherParams).clear()
                        // Runs in finally, so even when process throws, the renderer is closed,
                        // both arrays are overwritten with random bytes and the field is cleared.
                        // The session cannot be reused after this step.
                        renderer.close()
                        Random.Default.nextBytes(first)
                        Random.Default.nextBytes(second)
                        handler.renderer = null
                    }
                    // On success the cipher output is returned; the arrays it was computed from
                    // have already been overwritten.
                    FinishResponse(result)
                }

                else -> throw NoWhenBranchMatchedException()
            }
        }

        /**
         * stateA and stateB are changed only inside decodeString, each set from the other plus a
         * constant modulo 128.
         */
        private var stateA = 0
        private var stateB = 1
        private var keyIndex = 6
        /**
         * Byte source for decodeName, read for every byte after the first one it builds; nothing
         * in this class reassigns it.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * opFlag and opCounter are updated by the routing and public methods. Every write takes
         * the other counter plus a positive constant modulo 128, so both stay in the range 0 to
         * 127.
         */
        private var opFlag = 1
        private var opCounter = 0
        /**
         * The three SCRAMBLE values are folded into every output char of decodeString by XOR with
         * the same long literal; none of them is reassigned in this class.
         */
        private var SCRAMBLE_KEY: Long = -7857406271031558402L
        private var SCRAMBLE_SEED: Int = 2000469758
        private var SCRAMBLE_CHAR: Char = '\u3DD2'

        /** Picks the handler from the three selector values and runs it on the arguments in [args]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The selector mixes first, second and third through multiplications and bitwise NOT,
            // AND and OR. Only the results 1 and 2 have their own handlers; every other value
            // takes the state-query path.
            val notFirst = first.inv()
            val notSecond = second.inv()
            val selector = first * 567 + second * -565 +
                ((notFirst or second).inv() or (notFirst or third).inv()) * -566 +
                (first or notSecond).inv() * 566 + (notFirst or notSecond or third).inv() * 566
            val result: Any?
            if (selector != 1) {
                if (selector != 2) {
                    // This path needs args[0] to be a CryptoSession and ignores any further
                    // arguments. It calls dispatch again with the constant pair used by the public
                    // methods, so its result depends on where that pair routes.
                    val session = args[0] as CryptoSession
                    val outcome = dispatch(arrayOf<Any?>(session, ActionRequest(StateQuery)), -342942187, 342942188,
                        System.identityHashCode(session)) as ActionOutcome
                    // ActionOutcome's own dispatch extracts the payload, which must be a
                    // StateResult or the cast throws.
                    result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
                        System.identityHashCode(outcome)) as StateResult
                    val next = opCounter + 87
                    opFlag = next % 128
                } else {
                    result = handleQuery(args)
                }
            } else {
                result = handleRequest(args)
            }
            return result
        }

        /**
         * Forwards the QueryRequest in args[1] back into dispatch with the standard constant pair
         * and returns its QueryResult. The cast of args[1] throws for any other request type.
         */
        private fun handleQuery(args: Array<Any?>): Any? {
            val session = args[0] as CryptoSession
            val request = args[1] as QueryRequest
            val next = opCounter + 111
            opFlag = next % 128
            val result: QueryResult
            if (next % 2 == 0) {
                result = dispatch(arrayOf<Any?>(session, request), -342942187, 342942188,
                    System.identityHashCode(session)) as QueryResult
                // the counter parity never reaches this branch
                val trap = 77 / 0
            } else {
                result = dispatch(arrayOf<Any?>(session, request), -342942187, 342942188,
                    System.identityHashCode(session)) as QueryResult
            }
            return result
        }

        /** Runs the scrambled decoder whose steps are looked up by reflection and stores the text in out[0]. */
        private fun decodeString(shift: Int, seedText: String?, keyText: String?, sourceText: String?, mask: Char, out: Array<Any?>) {
            // sourceText and keyText become char arrays here. A null one stays null, and the !!
            // below then throws NullPointerException.
            val source: CharArray?
            if (sourceText != null) {
                val next = stateB + 37
                stateA = next % 128
                if (next % 2 == 0) {
                    source = sourceText.toCharArray()
                } else {
                    source = sourceText.toCharArray()
                    val trap = 23 / 0
                }
            } else {
                source = null
            }
            val key: CharArray?
            if (keyText != null) {
                val next = stateB + 11
                stateA = next % 128
                key = keyText.toCharArray()
            } else {
                key = null
            }
            // The loop works on altered copies: the seed's first char is XORed with mask and the
            // key's third char is raised by shift. A key shorter than three chars therefore throws
            // ArrayIndexOutOfBoundsException before the loop starts.
            val seed = seedText?.toCharArray()
            val state = CipherState()
            val seedLength = seed!!.size
            val seedCopy = CharArray(seedLength)
            val keyLength = key!!.size
            val keyCopy = CharArray(keyLength)
            System.arraycopy(seed, 0, seedCopy, 0, seedLength)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
            keyCopy[2] = (keyCopy[2].code + shift).toChar()
            val length = source!!.size
            val output = CharArray(length)
            // state carries the loop index that the reflected methods read, and its current field
            // is read once they have run in each iteration.
            state.index = 0
            while (state.index < length) {
                // Each reflected Method is looked up once and stored in RuntimeClasses.methodCache
                // under a fixed key. Later lookups with the same key skip loadClass, decodeName
                // and getMethod.
                val cache = RuntimeClasses.methodCache
                val position: Int
                val slot: Int
                try {
                    var method = cache[353130590]
                    if (method == null) {
                        val cls = RuntimeClasses.loadClass(52 - TextUtils.indexOf("", '0', 0),
                            View.resolveSize(0, 0).toChar(), 1052 - android.os.Process.getGidForName("")) as Class<*>
                        val b: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), (b.toInt() or 0x35).toByte().toInt(), b.toShort(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java)
                        cache[353130590] = method
                    }
                    // The first method maps state to position, the index into the key copy used by
                    // both later calls.
                    position = (method as Method).invoke(null, state) as Int
                    var secondMethod = cache[-691465544]
                    if (secondMethod == null) {
                        val first = TextUtils.indexOf("", "") + 52
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val length3 = PointF.length(0.0f, 0.0f)
                        val cls = RuntimeClasses.loadClass(first,
                            (31654 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1)).toChar(),
                            2113 - (if (length3 > 0.0f) 1 else if (length3 == 0.0f) 0 else -1)) as Class<*>
                        val b: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), (b.toInt() or 0x34).toByte().toInt(), b.toShort(), name)
                        secondMethod = cls.getMethod(name[0] as String, Any::class.java)
                        cache[-691465544] = secondMethod
                    }
                    // The second method maps state to slot, the index of the seed and key chars
                    // replaced at the end of the iteration.
                    slot = (secondMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // invoke wraps a failure of the target in InvocationTargetException.
                    // Rethrowing the cause lets callers see the exception the target itself threw,
                    // and the two later invoke blocks do the same.
                    throw e.cause ?: e
                }
                // Uses the seed char at index mod 4, scaled by 32718. At index 5 that is
                // seedCopy[1], so the seed must hold at least four chars once the source does.
                val mixed = seedCopy[state.index % 4].code * 32718
                val keyChar = keyCopy[position]
                try {
                    // The third method is called only for its effect on state. It receives state,
                    // the scaled seed value and the key char at position.
                    val args = arrayOfNulls<Any>(3)
                    args[2] = keyChar.code
                    args[1] = mixed
                    args[0] = state
                    var method = cache[-661413683]
                    if (method == null) {
                        val first = (ViewConfiguration.getWindowTouchSlop() shr 8) + 40
                        val second = (46272 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = RuntimeClasses.loadClass(first, second,
                            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1699) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toInt(), b1.toShort(), name)
                        val types = arrayOfNulls<Class<*>>(3)
                        types[0] = Any::class.java
                        types[1] = Int::class.javaPrimitiveType
                        types[2] = types[1]
                        method = cls.getMethod(name[0] as String, *types)
                        cache[-661413683] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The fourth method combines the scaled seed char at slot with the key char at
                // position and returns the replacement char.
                val seedMixed = seedCopy[slot].code * 32718
                val nextKeyChar = keyCopy[position]
                val charValue: Char
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = nextKeyChar.code
                    args[0] = seedMixed
                    var method = cache[902311227]
                    if (method == null) {
                        val first = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 49
                        val second = TextUtils.getCapsMode("", 0, 0).toChar()
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = RuntimeClasses.loadClass(first, second,
                            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 2982) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toInt(), (b1 - 1).toByte().toShort(), name)
                        val types = arrayOfNulls<Class<*>>(2)
                        types[0] = Int::class.javaPrimitiveType
                        types[1] = types[0]
                        method = cls.getMethod(name[0] as String, *types)
                        cache[902311227] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The new char replaces the key at slot, and state.current replaces the seed at
                // slot. Each iteration therefore changes the inputs of the next one, and every
                // output char depends on all earlier steps.
                keyCopy[slot] = charValue
                seedCopy[slot] = state.current
                val stored = seedCopy[slot]
                val index = state.index
                // Each output char is the updated seed char XORed with the source char at the same
                // index and with terms built from the three SCRAMBLE fields, then truncated to a
                // 16-bit Char. The output always has the source's length.
                output[index] = (stored.code.toLong() xor source[index].code.toLong()
                    xor (SCRAMBLE_KEY xor -7857406271031558402L)
                    xor (SCRAMBLE_SEED.toLong() xor -7857406271031558402L).toInt().toLong()
                    xor (SCRAMBLE_CHAR.code.toLong() xor -7857406271031558402L).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = index + 1
                val next = stateA + 65
                stateB = next % 128
            }
            val result = String(output)
            val next = stateB + 15
            stateA = next % 128
            // The text goes back through out[0] rather than a return value; callers read it from
            // the array they passed.
            out[0] = result
        }

        /**
         * Routes the request in args[1] by runtime type to a handler owned by the CryptoSession in
         * args[0]. Byte-pair, start, command, action, query and index requests are checked in that
         * order.
         */
        private fun handleRequest(args: Array<Any?>): Any? {
            val session = args[0] as CryptoSession
            val request = args[1] as Request?
            try {
                if (request is BytePairRequest) {
                    val handler = session.bytePairHandler
                    return BytePairHandler.dispatch(arrayOf<Any?>(handler, request), 930671355, -930671355,
                        System.identityHashCode(handler)) as TransactionCancelReason
                }
                if (request is StartRequest) {
                    val next = opCounter + 11
                    opFlag = next % 128
                    // A StartRequest here goes to the instance's StartHandler through its
                    // dispatch; this path never touches the renderer used by handleSession.
                    val handler = session.startHandler
                    if (next % 2 != 0) {
                        return StartHandler.dispatch(arrayOf<Any?>(handler, request), -1498432954, 1498432954,
                            System.identityHashCode(handler)) as TransactionCancelReason
                    }
                    val reason = StartHandler.dispatch(arrayOf<Any?>(handler, request), -1498432954, 1498432954,
                        System.identityHashCode(handler)) as TransactionCancelReason
                    val trap = 21 / 0
                    return reason
                }
                if (request is CommandRequest) {
                    val handler = session.commandHandler
                    // The Command is pulled out of the request through its accessor before execute
                    // runs.
                    return handler.execute(CommandRequest.dispatch(arrayOf<Any?>(request), 2080221255, -2080221255,
                        System.identityHashCode(request)) as Command)
                }
                if (request is ActionRequest) {
                    val next = opFlag + 113
                    opCounter = next % 128
                    // Action requests, which most public methods send, are handed to ActionHandler
                    // unchanged.
                    val reason = session.actionHandler.handle(request)
                    val after = opFlag + 47
                    opCounter = after % 128
                    return reason
                }
                if (request is QueryRequest) {
                    val next = opFlag + 75
                    opCounter = next % 128
                    if (next % 2 == 0) {
                        return session.queryHandler.handle(request)
                    }
                    val reason = session.queryHandler.handle(request)
                    val trap = 37 / 0
                    return reason
                }
                // Any other type, including null, throws NoWhenBranchMatchedException inside the
                // try, so it is reported and wrapped just like a handler failure.
                if (request !is IndexRequest) {
                    throw NoWhenBranchMatchedException()
                }
                val next = opCounter + 15
                opFlag = next % 128
                // Index requests go to the ValueResolver built over the instance's ContextStore.
                val resolver = session.valueResolver
                return ValueResolver.dispatch(arrayOf<Any?>(resolver, request), 1802582716, -1802582716,
                    System.identityHashCode(resolver)) as TransactionCancelReason
            } catch (e: Exception) {
                // Every Exception from any branch takes this path, while other Throwables pass
                // through untouched. A message is built by decodeString and passed to
                // DefaultKeyResolver's static dispatch, the exception is then reported, and
                // finally it is rethrown wrapped.
                val shift = -1391106875 - Gravity.getAbsoluteGravity(0, 0)
                val mask = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                val message = arrayOfNulls<Any>(1)
                decodeString(shift, "", "\u0000\u0000\u0000\u0000", "", mask, message)
                DefaultKeyResolver.dispatch(arrayOf<Any?>((message[0] as String).intern()), -1293107117, 1293107120,
                    System.currentTimeMillis().toInt())
                // Reports through the instance's own defaultKeyResolver, passing the caught
                // exception along with fixed arguments.
                DefaultKeyResolver.dispatch(arrayOf<Any?>(session.defaultKeyResolver, 41, null, e, 2), -464542728,
                    464542735, 41)
                // The original exception stays reachable as the cause of the thrown reason.
                throw TransactionNotAuthorisedReason(e)
            }
        }

        /** Builds a short lookup name from the key bytes and stores it in out[0]. */
        private fun decodeName(units: Int, start: Int, offset: Short, out: Array<Any?>) {
            // The name has one byte plus four per unit. With units 0, the loop writes a single
            // byte derived from start and returns before reading keyBytes.
            val length = units * 4 + 1
            val bytes = keyBytes
            // Reading starts at key index offset * 3 + 4, so an offset of 1 begins at index 7.
            // After the first byte, each byte is the running value minus the next key byte.
            var index = offset * 3 + 4
            var value = start + 66
            val result = ByteArray(length)
            var position = -1
            val last = length - 1
            // When keyBytes is null, the start value and index are adjusted first. The loop still
            // dereferences keyBytes with !! for any byte after the first.
            if (bytes == null) {
                value += -index
                index++
                position = -1
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has exactly
                    // length chars.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += -bytes!![index]
                index++
            }
        }
    }

    /**
     * The handler graph is built in declaration order, so each initialiser can only use properties
     * declared above it. The same SessionStore, ContextStore and DefaultKeyResolver instances are
     * passed to several handlers.
     */
    private val sessionStore: SessionStore = SessionStore()
    private val contextStore = ContextStore(sessionStore, context)
    private val resolverScope = ResolverScope(defaultKeyResolver)
    private val deviceContext = DeviceContext(context)
    private val resolverLink = ResolverLink(defaultKeyResolver)
    private val linkChannel = LinkChannel(resolverLink, deviceContext)
    private val linkSession = LinkSession(resolverLink, deviceContext)
    private val scopedProcessor = ScopedProcessor(ProcessorConfig(), resolverScope, defaultKeyResolver)

    private val storeProcessor = StoreProcessor(contextStore, scopedProcessor)
    /**
     * commandHandler is created once and passed to queryHandler, actionHandler and startHandler,
     * so all three work with the same instance.
     */
    private val commandHandler = CommandHandler(ProcessorAdapter(storeProcessor), contextStore, context, defaultKeyResolver)
    private val bytePairHandler = BytePairHandler(sessionStore)
    private val valueResolver = ValueResolver(contextStore)
    private val queryHandler = QueryHandler(deviceContext, commandHandler, contextStore, context, defaultKeyResolver)
    private val actionHandler = ActionHandler(deviceContext, linkChannel, linkSession, commandHandler, storeProcessor, resolverScope, defaultKeyResolver)
    private val startHandler = StartHandler(commandHandler)

    /**
     * Apart from queryState and query, every public method puts this instance and a new request
     * into args and calls dispatch with the same constant pair and the identity hash. It then
     * casts or unwraps the result and advances the shared counters.
     */
    fun submitBytePair(first: ByteArray, second: ByteArray): BytePairResult {
        val result = dispatch(arrayOf<Any?>(this, BytePairRequest(first, second)), -342942187, 342942188,
            System.identityHashCode(this)) as BytePairResult
        val next = opCounter + 31
        opFlag = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Wraps the index in an IndexRequest; handleRequest sends that type to ValueResolver.
     */
    fun submitIndex(index: Int): IndexResult {
        val result = dispatch(arrayOf<Any?>(this, IndexRequest(index)), -342942187, 342942188,
            System.identityHashCode(this)) as IndexResult
        val next = opFlag + 57
        opCounter = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * The caller supplies the CommandRequest, which is sent as it is; its Command is extracted
     * only inside handleRequest.
     */
    fun submitCommand(request: CommandRequest): CommandResult {
        val next = opFlag + 1
        opCounter = next % 128
        val result = dispatch(arrayOf<Any?>(this, request), -342942187, 342942188,
            System.identityHashCode(this)) as CommandResult
        val after = opFlag + 109
        opCounter = after % 128
        if (after % 2 == 0) {
            return result
        }
        val trap = 37 / 0
        return result
    }

    /**
     * Endpoint selection travels as an ActionRequest. The ActionOutcome is unwrapped and must be a
     * NorthAmericaEndpoint or the cast throws ClassCastException.
     */
    fun selectEndpoint(config: EndpointConfig, flag: Boolean): NorthAmericaEndpoint {
        val outcome = dispatch(arrayOf<Any?>(this, ActionRequest(EndpointSelection(config, flag))), -342942187,
            342942188, System.identityHashCode(this)) as ActionOutcome
        val result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
            System.identityHashCode(outcome)) as NorthAmericaEndpoint
        val next = opFlag + 71
        opCounter = next % 128
        return result
    }

    /**
     * Sends ResetAction and discards the outcome, so a failed reset shows only as a thrown
     * exception.
     */
    fun reset() {
        dispatch(arrayOf<Any?>(this, ActionRequest(ResetAction)), -342942187, 342942188, System.identityHashCode(this))
        val next = opCounter + 99
        opFlag = next % 128
    }

    /**
     * Follows the same action path as selectEndpoint, unwrapping the outcome to InfoResult.
     */
    fun readInfo(): InfoResult {
        val outcome = dispatch(arrayOf<Any?>(this, ActionRequest(InfoQuery)), -342942187, 342942188,
            System.identityHashCode(this)) as ActionOutcome
        val result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
            System.identityHashCode(outcome)) as InfoResult
        val next = opFlag + 107
        opCounter = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun readStatus(): StatusResult {
        val outcome = dispatch(arrayOf<Any?>(this, ActionRequest(StatusQuery)), -342942187, 342942188,
            System.identityHashCode(this)) as ActionOutcome
        val result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
            System.identityHashCode(outcome)) as StatusResult
        val next = opCounter + 93
        opFlag = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Both strings go to the action path inside one StringPairAction.
     */
    fun sendStringPair(first: String, second: String): StringPairResult {
        val outcome = dispatch(arrayOf<Any?>(this, ActionRequest(StringPairAction(first, second))), -342942187,
            342942188, System.identityHashCode(this)) as ActionOutcome
        val result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
            System.identityHashCode(outcome)) as StringPairResult
        val next = opCounter + 51
        opFlag = next % 128
        return result
    }

    /**
     * The bytes go inside a PayloadAction, and the outcome is unwrapped as an AsiaPacificEndpoint.
     */
    fun sendPayload(bytes: ByteArray): AsiaPacificEndpoint {
        val outcome = dispatch(arrayOf<Any?>(this, ActionRequest(PayloadAction(bytes))), -342942187, 342942188,
            System.identityHashCode(this)) as ActionOutcome
        val result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
            System.identityHashCode(outcome)) as AsiaPacificEndpoint
        val next = opFlag + 53
        opCounter = next % 128
        return result
    }

    /**
     * Goes through dispatch, which never calls handleSession, so no renderer is created here. The
     * result is unwrapped from a TerminalErrorCodesInvocation.
     */
    fun start(params: StartParams): StartResult {
        val invocation = dispatch(arrayOf<Any?>(this, StartRequest(params)), -342942187, 342942188,
            System.identityHashCode(this)) as TerminalErrorCodesInvocation
        val result = TerminalErrorCodesInvocation.dispatch(arrayOf<Any?>(invocation), -1401674688, 1401674688,
            System.identityHashCode(invocation)) as StartResult
        val next = opCounter + 119
        opFlag = next % 128
        return result
    }

    fun readConfiguration(): ConfigurationResult {
        val outcome = dispatch(arrayOf<Any?>(this, ActionRequest(ConfigurationQuery)), -342942187, 342942188,
            System.identityHashCode(this)) as ActionOutcome
        val result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
            System.identityHashCode(outcome)) as ConfigurationResult
        val next = opCounter + 71
        opFlag = next % 128
        return result
    }

    /**
     * The bytes go inside a DataAction, and the outcome is unwrapped as a DataResult.
     */
    fun sendData(bytes: ByteArray): DataResult {
        val outcome = dispatch(arrayOf<Any?>(this, ActionRequest(DataAction(bytes))), -342942187, 342942188,
            System.identityHashCode(this)) as ActionOutcome
        val result = ActionOutcome.dispatch(arrayOf<Any?>(outcome), -1385174725, 1385174725,
            System.identityHashCode(outcome)) as DataResult
        val next = opFlag + 35
        opCounter = next % 128
        if (next % 2 == 0) {
            return result
        }
        val trap = 49 / 0
        return result
    }

    /**
     * Generic helper over the same dispatch call. The unchecked cast is not checked here, so a
     * wrong T fails only where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> submit(request: Request): T =
        dispatch(arrayOf<Any?>(this, request), -342942187, 342942188, System.identityHashCode(this)) as T

    /**
     * args holds only this instance, so whichever path the selector picks must not read args[1].
     * handleRequest and handleQuery would both try to.
     */
    fun queryState(): StateResult =
        dispatch(arrayOf<Any?>(this), 397226318, -397226318, System.identityHashCode(this)) as StateResult

    /**
     * Uses a constant triple different from the action methods, with the QueryRequest as args[1].
     */
    fun query(request: QueryRequest): QueryResult =
        dispatch(arrayOf<Any?>(this, request), 153207935, -153207933, System.identityHashCode(this)) as QueryResult

    /**
     * Active renderer for handleSession: set by StartRequest, required by read, position and
     * PinViewports, and cleared after PinViewports. Null means no session is running.
     */
    private var renderer: ScrollRenderer? = null

    /**
     * Locks on this instance, so two decrypt calls cannot interleave their reads and writes of the
     * renderer field.
     */
    @Synchronized
    fun decrypt(session: TerminalSession2): TransactionCancelReason {
        // Only Session2 is accepted; any other TerminalSession2 implementation throws
        // ClassCastException here.
        val request = session as Session2
        // Session2's accessor supplies the SessionRequest. handleSession's result must be a
        // ByteBufferBase, which is then wrapped in a SessionReason.
        val listener = handleSession(arrayOf<Any?>(this, Session2.dispatch(arrayOf<Any?>(request), 1617399479, -1617399479,
                    System.identityHashCode(request)) as SessionRequest)) as ByteBufferBase
        val reason = SessionReason(listener)
        // Opaque counter update; the branch below is never taken at runtime
        val seed = opaqueSeed
        val mixed = (seed and 0x4d.inv() or (seed.inv() and 0x4d)) -
            (-(-((seed and 0x4d) shl 1))).inv() - 1
        opaqueState = mixed % 128
        if ((if (mixed % 2 == 0) 41 else 31) != 31) {
            try {
                val unused = 55 / 0
                return reason
            } catch (e: Throwable) {
                throw e
            }
        }
        return reason
    }

    /**
     * Runs the same handleSession step as decrypt, but directly on a SessionRequest and without
     * taking the instance lock.
     */
    private fun resolve(request: SessionRequest): ByteBufferBase {
        return handleSession(arrayOf<Any?>(this, request)) as ByteBufferBase
    }
}
