/*
 * Turns pin pad sessions into flow results and carries the terminal's HTTP key exchange.
 * RequestDispatcher takes FlowHelper's verdict and, on PROCEED, hands the session to the
 * transaction handler unless the session accepts all three container identifiers.
 * BuildJsonReference is a three-argument function reference that forwards to
 * RequestDispatcher2.buildJson; its name and signature come from a character decoder in its
 * companion. RequestDispatcher2 builds each request from parameter accessors and decoded path,
 * header and field names, sends it through one NetworkClient, and routes unaccepted statuses to
 * throwError and bodies to parseBody, both of which log before throwing. attach supplies the
 * context, and createSessionRequest must run before openSession because it stores the
 * RequestBuilder that openSession reads.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.view.MotionEvent
import com.nordarex.tsdk.api.errors.TerminalException
import org.json.JSONException

/**
 * Resolves the flow result for a session. When the flow yields [Result2.PROCEED] and the
 * session fails the container check, the transaction handler takes over.
 */
internal object RequestDispatcher {

    /**
     * Array entry point: index 0 must be a PinPadSession4. The Boolean from checkContainers comes
     * back boxed as Any.
     */
    fun checkSession(args: Array<Any?>) = checkContainers(args[0] as PinPadSession4)

    // True only if the session accepts the identifier of every known container.
    private fun checkContainers(session: PinPadSession4): Any {
        // Each factory result is cast to ScrollContainer before any identifier is checked, so a
        // factory returning another type throws ClassCastException here.
        val checker = listOf(
            ContainerFactory.primary() as ScrollContainer,
            ContainerFactory.secondary() as ScrollContainer,
            ContainerFactory.tertiary() as ScrollContainer
        )
        // Stops at the first identifier the session rejects, so later containers are not queried.
        // Only when all three are accepted does the loop fall through to true.
        checker.forEach {
            val result = it.identifier()
            if(!session.isSupported(result)) {
                return false
            }
        }
        return true
    }

    /**
     * Array entry point with the five-element layout resolveResult unpacks: session, merchant id,
     * component info, pin pad type, transaction handler.
     */
    fun resolve(args: Array<Any?>) = resolveResult(args)

    private fun resolveResult(os: Array<Any?>): Any? {
        val session = os[0] as PinPadSession4
        val merchantId = os[1] as MerchantIdInfo
        val componentInfo = os[2] as ComponentInfo
        val pinPadType = os[3] as PinPadType
        val transactionHandler = os[4] as TransactionHandler
        // The verdict depends only on session, pin pad type and component info. Merchant id and
        // transaction handler come into play only in the PROCEED branch below.
        val result = FlowHelper.evaluate(session, pinPadType, componentInfo)
        return when(result) {
            // Only PROCEED is re-examined. If the session accepts every container identifier,
            // PROCEED stands. Otherwise the handler's result for this session and merchant
            // replaces it. For example, if evaluate returns PROCEED and the session rejects the
            // secondary container's identifier, handle(session, merchantId) decides. Any other
            // verdict passes through unchanged.
            Result2.PROCEED -> if(isSessionSupported(session)) result else transactionHandler.handle(session, merchantId)
            else -> result
        }
    }

    /**
     * Typed wrapper. It packs its arguments in the order resolveResult reads them and casts the
     * Any? back to Result2.
     */
    private fun dispatchInternal(session: PinPadSession4, merchantId: MerchantIdInfo, componentInfo: ComponentInfo,
                                 pinPadType: PinPadType, transactionHandler: TransactionHandler): Result2 = resolveResult(arrayOf(session,merchantId,
        componentInfo,
        pinPadType,transactionHandler)) as Result2

    private fun isSessionSupported(session: PinPadSession4): Boolean {
        // checkContainers returns only true or false, so the Boolean cast holds.
        return checkContainers(session) as Boolean
    }

    /**
     * Typed public entry. PinPadRequestHandler2 calls it after its feedback step returns null.
     */
    fun dispatch(session: PinPadSession4, merchantId: MerchantIdInfo, componentInfo: ComponentInfo, pinPadType: PinPadType, transactionHandler: TransactionHandler): Result2 = dispatchInternal(session, merchantId, componentInfo, pinPadType, transactionHandler)
}

/**
 * Bound function reference to [RequestDispatcher2.buildJson].
 */
internal class BuildJsonReference internal constructor(boundReceiver: Any?) :
    FunctionReferenceImpl(3, boundReceiver, RequestDispatcher2::class.java, referenceName(), referenceSignature(), 0),
    Function3<ConnectionResult, Int, UUID?, JSONObject> {

    /**
     * Delegates to createJson. stateIndex and stateStep are companion vars shared by every
     * instance. Each call moves them forward modulo 128, and their parity picks the branch taken.
     */
    override fun invoke(p1: ConnectionResult, p2: Int, p3: UUID?): JSONObject {
        // Example from the initial values: stateIndex 1 gives step 82, so stateStep becomes 82 and
        // the even branch runs.
        val step = stateIndex + 81
        stateStep = step % 128
        if (step % 2 == 0) {
            val json = createJson(p1, p2, p3)
            // stateIndex here is the value createJson just wrote. Continuing the example, 77 + 53
            // = 130, so stateStep becomes 2 and, 130 being even, json is returned.
            val next = stateIndex + 53
            stateStep = next % 128
            if (next % 2 == 0) {
                return json
            }
            throw NullPointerException()
        }
        createJson(p1, p2, p3)
        throw NullPointerException()
    }

    fun createJson(connectionResult: ConnectionResult, value: Int, id: UUID?): JSONObject {
        // Reads the stateStep that invoke wrote. With stateStep 82, step is 205 and stateIndex
        // becomes 77. next is then 196, stateStep becomes 68, and because 196 is even the JSON is
        // returned.
        val step = stateStep + 123
        stateIndex = step % 128
        // The bound receiver given to the constructor is cast to RequestDispatcher2 and passed as
        // buildJson's first argument. Any other receiver type fails here with ClassCastException.
        val json = RequestDispatcher2.buildJson(receiver as RequestDispatcher2, connectionResult, value, id)
        val next = stateIndex + 119
        stateStep = next % 128
        if (next % 2 == 0) {
            return json
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Counters and decoding inputs shared by all instances and by every decrypt call. They are
     * plain vars with no synchronization.
     */
    companion object {
        /**
         * Table read by decodeName. After the first byte, each step subtracts the next entry from
         * the running value.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Negated and truncated to a byte to form the offset passed to decodeName for every
         * reflected method lookup in decrypt.
         */
        private var keySeed: Int = 1
        /**
         * seqA and seqB are stepped against each other modulo 128 throughout decrypt; only the
         * parity of a step affects control flow.
         */
        private var seqA: Int = 0
        private var seqB: Int = 1
        /**
         * Read and written alternately by invoke and createJson, always kept in 0..127 by the
         * modulo.
         */
        private var stateStep: Int = 0
        private var stateIndex: Int = 1
        /**
         * Passed through the same reflected char transform as the grid; its resulting code is the
         * grid width.
         */
        private var keyChar: Char = '\u59cf'
        /**
         * Symbol grid stored row by row, width entries per row. decrypt maps a copy of it through
         * the reflected transform before any lookup.
         */
        private var cipherChars: CharArray? = charArrayOf()

        /**
         * Supplies the function name given to FunctionReferenceImpl. The key and output length
         * come from platform calls on fixed inputs, and the decoded text is interned so repeated
         * builds share one String instance.
         */
        private fun referenceName(): String {
            // The shift keeps only the top byte of the cache size before 12 is added. The sum is
            // truncated to the Byte key.
            val key = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 12).toByte()
            val timeout = ViewConfiguration.getZoomControlsTimeout()
            // Sign of the timeout as -1, 0 or 1, added to 32 to give the output length.
            val length = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 32
            val out = arrayOfNulls<Any?>(1)
            decrypt(key, "", length, out)
            // decrypt either throws or stores a String in out[0], so the cast holds whenever this
            // line is reached.
            return (out[0] as String).intern()
        }

        private fun referenceSignature(): String {
            val key = (View.MeasureSpec.getMode(0) + 22).toByte()
            // The signature follows the same scheme as the name. Only the top half of the jump tap
            // timeout, shifted down, adds to the base of 128.
            val length = (ViewConfiguration.getJumpTapTimeout() shr 16) + 128
            val out = arrayOfNulls<Any?>(1)
            decrypt(key, "", length, out)
            return (out[0] as String).intern()
        }

        /**
         * Decodes [input] into [out]: character pairs are substituted through a symbol grid
         * loaded via reflection, then every character is XOR-masked.
         */
        private fun decrypt(key: Byte, input: String, length: Int, out: Array<Any?>) {
            // The parity of this step selects the branch. As in every seqA/seqB update below, the
            // counters are advanced as a side effect.
            val step = seqA + 31
            seqB = step % 128
            if (step % 2 == 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            // Source characters to decode. Later reads index this array up to length - 1, so
            // length sets how much of input is read.
            val chars = input.toCharArray()
            // One state object for all pairs. It carries the current position and both characters,
            // and the pair loop reads row and column fields from it after the reflected calls.
            val state = UiMessageCallbackKtWhenMappings()

            // Symbols used to decode ciphertext, each mapped through a reflected char transform
            var symbols = cipherChars
            // A null grid skips the mapping. Otherwise a fresh array is built, so cipherChars
            // itself is never overwritten and symbols refers to the mapped copy.
            if (symbols != null) {
                val symbolStep = seqB + 109
                seqA = symbolStep % 128
                val mapped = CharArray(symbols.size)
                for (index in symbols.indices) {
                    val indexStep = seqA + 61
                    seqB = indexStep % 128
                    val mappedChar: Char = try {
                        val methods = ReflectionCache.methods
                        // Methods are memoized in ReflectionCache.methods under fixed int keys.
                        // The first call resolves class and name, and later calls reuse the cached
                        // Method.
                        var method = methods[-2089971396]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            // The owner class comes from three values computed from platform calls
                            // on fixed inputs. The loaded object is cast to Class<*>.
                            val owner = ReflectionCache.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 38,
                                (ExpandableListView.getPackedPositionChild(0L) + 58893).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 2037
                            ) as Class<*>
                            val nameStart = (-keySeed).toByte()
                            val nameEnd = (nameStart + 1).toByte()
                            val nameOut = arrayOfNulls<Any?>(1)
                            // decodeName writes the method name into nameOut[0]. The lookup is for
                            // a method taking a single int.
                            decodeName(nameStart.toInt(), nameEnd.toInt(), nameEnd, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[-2089971396] = method
                        }
                        (method as Method).invoke(null, symbols[index].code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps what the target throws in an exception whose cause
                        // is the original, so the cause is rethrown. Failures without a cause,
                        // such as a missing method, propagate as they are.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                symbols = mapped
            }

            // Grid width, mapped through the same reflected char transform
            val keyValue: Char = try {
                val methods = ReflectionCache.methods
                var method = methods[-2089971396]
                // Uses the same cache key as the grid loop, so whichever block runs first stores
                // the Method and the other reuses it.
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        38 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (58892 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 2037
                    ) as Class<*>
                    val nameStart = (-keySeed).toByte()
                    val nameEnd = (nameStart + 1).toByte()
                    val nameOut = arrayOfNulls<Any?>(1)
                    decodeName(nameStart.toInt(), nameEnd.toInt(), nameEnd, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methods[-2089971396] = method
                }
                (method as Method).invoke(null, keyChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Column count of the row-major grid. A cell's index is row * width + column.
            val width = keyValue.code

            // Final XOR mask applied to every output character after pair decoding.
            val key16 = 0x359A
            // Output has exactly length characters, whatever the size of input.
            val result = CharArray(length)

            val loopLen: Int
            // Parity fix: if odd, decrypt last char and exclude from loop
            if (length % 2 != 0) {
                // Pairs need an even count. For example, with length 5 the pairs are 0–1 and 2–3,
                // while index 4 is decoded here by subtracting key alone and still gets the XOR
                // pass below.
                loopLen = length - 1
                result[loopLen] = (chars[loopLen].code - key).toChar()
            } else {
                loopLen = length
            }

            // 2-char block cipher loop
            if (loopLen > 1) {
                // The pair loop runs only when at least two characters remain after the odd one is
                // set aside.
                val startStep = seqB + 19
                seqA = startStep % 128
                state.position = if (startStep % 2 != 0) 1 else 0
                while (state.position < loopLen) {
                    val position = state.position
                    val first = chars[position]
                    state.firstChar = first
                    val second = chars[position + 1]
                    state.secondChar = second
                    // Doubled characters skip the grid lookup. Each is just lowered by key.
                    if (first == second) {
                        result[position] = (first.code - key).toChar()
                        result[position + 1] = (second.code - key).toChar()
                    } else {
                        val methods = ReflectionCache.methods
                        // The reflected helper receives the state and the width, interleaved, and
                        // returns a column. The code then reads row and column fields from state.
                        val matchedColumn: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width, state, state, width, state, state, width, state
                            )
                            var method = methods[-2029485309]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val owner = ReflectionCache.loadClass(
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 47,
                                    (1 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toChar(),
                                    2729 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                ) as Class<*>
                                val seed = keySeed
                                val nameStart = (-seed).toByte()
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeName(nameStart.toInt(), (nameStart + 1).toByte().toInt(), seed.toByte(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod(nameOut[0] as String, *types)
                                methods[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Three cases follow. If the returned column equals secondColumn, a second
                        // reflected helper gives the first index. If both rows are equal, both
                        // columns shift one left with wraparound. Otherwise the two columns are
                        // swapped.
                        if (matchedColumn == secondColumn) {
                            val columnStep = seqA + 9
                            seqB = columnStep % 128
                            // Uses the same memoize-on-first-use pattern under its own cache key,
                            // this time for an eleven-parameter method returning the first grid
                            // index directly.
                            val firstIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state, width, width, state, width, state
                                )
                                var method = methods[1124461150]
                                if (method == null) {
                                    val nanos = SystemClock.elapsedRealtimeNanos()
                                    val classSeed = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 52
                                    val classChar = (TextUtils.indexOf("", '0', 0) + 1).toChar()
                                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val owner = ReflectionCache.loadClass(
                                        classSeed,
                                        classChar,
                                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1054
                                    ) as Class<*>
                                    val nameStart = (-keySeed).toByte()
                                    val nameEnd = (nameStart + 1).toByte()
                                    val nameOut = arrayOfNulls<Any?>(1)
                                    decodeName(nameStart.toInt(), nameEnd.toInt(), (nameEnd + 2).toByte(), nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(nameOut[0] as String, *types)
                                    methods[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Row-major index. With width 5, row 2 and column 3 it is 2 * 5 + 3 =
                            // 13.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val target = state.position
                            result[target] = symbols!![firstIndex]
                            result[target + 1] = symbols[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: shift both columns one step back
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                // Adding width before subtracting keeps the value non-negative.
                                // With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val target = state.position
                                result[target] = symbols!![firstRow * width + firstColumn]
                                result[target + 1] = symbols[secondRow * width + shiftedSecondColumn]
                            } else {
                                // Rectangle: swap the columns
                                val secondIndex = secondRow * width + state.firstColumn
                                // Each output keeps its own row and takes the other character's
                                // column. With width 5, a first char at row 1, column 0 and a
                                // second at row 3, column 4 give indexes 1*5+4 = 9 and 3*5+0 = 15.
                                val target = state.position
                                result[target] = symbols!![firstRow * width + secondColumn]
                                result[target + 1] = symbols[secondIndex]
                            }
                        }
                    }
                    // Moves to the next pair. The loop condition compares against loopLen, which
                    // excludes the odd trailing character.
                    state.position += 2
                }
            }

            // XOR decode
            for (index in 0 until length) {
                // Covers every output index, including the odd trailing character and doubled
                // pairs.
                val xorStep = seqA + 85
                seqB = xorStep % 128
                result[index] = (result[index].code xor key16).toChar()
            }

            // Callers read out[0] and cast it to String.
            out[0] = String(result)
        }

        /**
         * Builds a reflected method name from [keyBytes], starting at [offset].
         */
        private fun decodeName(offset: Int, lengthSeed: Int, base: Byte, out: Array<Any?>) {
            val keyArr = keyBytes
            // The first output byte comes from base. Each later byte subtracts the next keyBytes
            // entry from the running value.
            var current = 116 - base * 2
            // keyIndex is incremented before each subtraction, so the first entry used is offset +
            // 5.
            var keyIndex = offset + 4
            // Length grows by four for each step below zero. lengthSeed 0 gives one byte and -1
            // gives five.
            val length = 1 - lengthSeed * 4
            val name = ByteArray(length)
            val lastIndex = length - 1

            if (keyArr == null) {
                current -= lastIndex
            }

            var index = 0
            while (true) {
                // The increment comes before the write and the exit check, so keyIndex always
                // points at the entry the next subtraction uses.
                keyIndex++
                name[index] = current.toByte()
                if (index == lastIndex) break
                index++
                current -= keyArr!![keyIndex]
            }

            // ISO-8859-1 maps each byte to the char with the same code from 0 to 255. The name's
            // characters are therefore the low bytes of current.
            out[0] = String(name, Charsets.ISO_8859_1)
        }
    }
}

/**
 * Builds, sends and parses the terminal's HTTP requests and turns failed responses into [TerminalException]s.
 * (The split half of this file held it under the name RequestDispatcher.)
 */
class RequestDispatcher2 @JvmOverloads constructor(
    private val host: String,
    private val parts: Array<String>,
    private val environment: ServerConfig.Environment,
    private val timeout: Long,
    private val appId: String,
    private val bundleId: String,
    private val deviceId: String,
    private val baseUrl: String,
    private val pubKey: Array<String>,
) : KeySync {

    /**
     * Set by createSessionRequest and read with !! in openSession. A session request must
     * therefore be created on this instance before its response is opened.
     */
    private var requestBuilder: RequestBuilder? = null
    /**
     * Assigned only by attach. Reading it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var metadata: Metadata
    /**
     * Assigned only by attach. The provider installed on httpClient there returns the context
     * passed to that call.
     */
    private lateinit var context: Context

    /**
     * Built once at construction. Its two callbacks send connection failures to throwError and
     * body parsing to parseBody, both without a request id.
     */
    private val httpClient: NetworkClient = SessionCodec.createClient(
        baseUrl, pubKey, host, parts, environment, timeout, appId, bundleId, deviceId,
        { result: ConnectionResult, code: Int -> throwError(result, code, null) },
        { result: ConnectionResult, code: Int -> parseBody(result, code, null) }
    )

    override fun attach(metadata: Metadata, context: Context) {
        this.metadata = metadata
        this.context = context
        // Each attach installs a provider returning the context of that call, replacing any
        // earlier one.
        httpClient.setContextProvider { context }
    }

    /**
     * Shares the instance monitor with createSessionRequest, so the stored builder is not replaced
     * while a response is parsed.
     */
    @Synchronized
    override fun openSession(response: RawResponse, params: SessionParams): SessionKeys {
        // Status is read through RawResponse.dispatch. Only 200 and 201 continue; anything else
        // throws with code 10061.
        val status = RawResponse.dispatch(
            arrayOf<Any?>(response), -1248201154, 1248201157, System.identityHashCode(response)
        ) as Int
        if (status != 200 && status != 201) {
            val info = SessionCodec.toResult(response)
            // The params id is parsed as a UUID. Text that is not a UUID makes UUID.fromString
            // throw IllegalArgumentException before the error is raised.
            val id = UUID.fromString(
                Accessors.dispatch(
                    arrayOf<Any?>(params), -2016915168, 2016915177, System.currentTimeMillis().toInt()
                ) as String
            )
            throwError(info, 10061, id)
        }

        val statusCode = response.statusCode()
        val headers = response.headers()
        val body = response.body()
        // The content type name is decoded with arguments computed from platform calls on fixed
        // inputs. It is parsed into the ContentType attached to the ConnectionResult.
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val typeName = arrayOfNulls<Any>(1)
        decodeString(
            Color.blue(0) + 5,
            278 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
            true,
            "",
            16 - TextUtils.getCapsMode("", 0, 0),
            typeName
        )
        val contentType = ContentType.parse((typeName[0] as String).intern())
        val request = ConnectionResult(statusCode, headers, body, contentType)

        // Needs the builder stored by an earlier createSessionRequest. The session is parsed
        // against the same params id used for errors above.
        val session = requestBuilder!!.parseSession(
            request,
            Accessors.dispatch(
                arrayOf<Any?>(params), -2016915168, 2016915177, System.currentTimeMillis().toInt()
            ) as String
        )
        // Five fields are read from the parsed session in turn: a token, two UUIDs turned into
        // text, and two byte arrays. They fill SessionKeys in that order.
        val token = RequestBuilder.Session.dispatch(
            arrayOf<Any?>(session), -571014154, 571014154, System.identityHashCode(session)
        ) as String
        val firstId = (RequestBuilder.Session.dispatch(
            arrayOf<Any?>(session), -279476702, 279476704, System.identityHashCode(session)
        ) as UUID).toString()
        val secondId = (RequestBuilder.Session.dispatch(
            arrayOf<Any?>(session), -1730776558, 1730776562, System.identityHashCode(session)
        ) as UUID).toString()
        val firstKey = RequestBuilder.Session.dispatch(
            arrayOf<Any?>(session), 112212239, -112212236, System.identityHashCode(session)
        ) as ByteArray
        val secondKey = RequestBuilder.Session.dispatch(
            arrayOf<Any?>(session), 1785874181, -1785874180, System.identityHashCode(session)
        ) as ByteArray
        return SessionKeys(token, firstId, secondId, firstKey, secondKey)
    }

    @Synchronized
    override fun createSessionRequest(bs: ByteArray, bs1: ByteArray, mask: SessionParams): RawRequest {
        // The id wrapped in KeyHolder comes from a different accessor than the request id fetched
        // further down.
        val id = KeyHolder(
            UUID.fromString(
                Accessors.dispatch(
                    arrayOf<Any?>(mask), -1843744768, 1843744774, System.currentTimeMillis().toInt()
                ) as String
            )
        )
        val sessionId = Accessors.dispatch(
            arrayOf<Any?>(mask), 2032538618, -2032538617, System.currentTimeMillis().toInt()
        ) as String
        // A new RequestBuilder is made on every call. Its callbacks pass the request id through to
        // throwError and parseBody, unlike the client's own callbacks.
        val builder = RequestBuilder(
            id,
            sessionId,
            baseUrl,
            { result: ConnectionResult, code: Int, requestId: UUID? -> throwError(result, code, requestId) },
            { result: ConnectionResult, code: Int, requestId: UUID? -> parseBody(result, code, requestId) }
        )
        // Replaces any earlier builder. openSession will parse the matching response with this
        // one.
        requestBuilder = builder
        val secret = Accessors.dispatch(
            arrayOf<Any?>(mask), -514473663, 514473671, System.currentTimeMillis().toInt()
        ) as ByteArray

        // Only extended parameters carry their own key scheme.
        val extended = mask as? ExtendedSessionParams
        // Plain SessionParams fall back to KeyScheme.DEFAULT, and so does an ExtendedSessionParams
        // whose scheme comes back null.
        val scheme = (if (extended != null) {
            ExtendedSessionParams.dispatch(
                arrayOf<Any?>(extended), -842701954, 842701954, System.identityHashCode(extended)
            ) as KeyScheme?
        } else {
            null
        }) ?: KeyScheme.DEFAULT

        // Uses the same accessor arguments as openSession's id lookup, so both sides work with one
        // request id.
        val requestId = UUID.fromString(
            Accessors.dispatch(
                arrayOf<Any?>(mask), -2016915168, 2016915177, System.currentTimeMillis().toInt()
            ) as String
        )
        val label = Accessors.dispatch(
            arrayOf<Any?>(mask), 27165933, -27165930, System.currentTimeMillis().toInt()
        ) as String
        val extra = Accessors.dispatch(
            arrayOf<Any?>(mask), 1386144237, -1386144230, System.currentTimeMillis().toInt()
        ) as ByteArray
        // The optional linked id is fetched twice, once to test for null and once to parse. A null
        // value leaves linkedId null, and non-UUID text makes UUID.fromString throw.
        val linkedId = if ((Accessors.dispatch(
                arrayOf<Any?>(mask), 1779459823, -1779459819, System.currentTimeMillis().toInt()
            ) as String?) != null
        ) {
            UUID.fromString(
                Accessors.dispatch(
                    arrayOf<Any?>(mask), 1779459823, -1779459819, System.currentTimeMillis().toInt()
                ) as String
            )
        } else {
            null
        }
        // bs and bs1 go to build unchanged, next to the scheme, request id, secret, label, extra
        // and linked id. The built request is converted to a RawRequest.
        return SessionCodec.toRawRequest(
            builder.build(scheme, requestId, secret, bs, bs1, label, extra, linkedId)
        )
    }

    @Throws(JSONException::class)
    override fun createUploadRequest(payload: ByteArray, params: UploadParams): RawRequest {
        // The upload id is read as a UUID and logged as text before anything else, so the start
        // event is recorded even if building the request fails later.
        val uploadId = (Accessors.dispatch(
            arrayOf<Any?>(params), 1749632591, -1749632586, System.currentTimeMillis().toInt()
        ) as UUID).toString()
        EventLog.record(UploadStartedEvent(uploadId))

        val headerName = arrayOfNulls<Any>(1)
        decodeCrAB(false, intArrayOf(), "", headerName)
        // A single header whose name is decoded and whose value is another string from the params.
        val headers = mapOf(
            (headerName[0] as String).intern() to Accessors.dispatch(
                arrayOf<Any?>(params), 1398241236, -1398241234, System.currentTimeMillis().toInt()
            ) as String
        )

        val urlBuilder = StringBuilder().append(baseUrl)
        val path = arrayOfNulls<Any>(1)
        decodeString(
            4 - MotionEvent.axisFromString(""),
            View.combineMeasuredStates(0, 0) + 261,
            false,
            "",
            9 - Drawable.resolveOpacity(0, 0),
            path
        )
        // The URL is baseUrl, then a decoded path segment, then the upload UUID in its standard
        // text form.
        val url = urlBuilder.append((path[0] as String).intern())
            .append(
                Accessors.dispatch(
                    arrayOf<Any?>(params), 1749632591, -1749632586, System.currentTimeMillis().toInt()
                ) as UUID
            ).toString()

        val keyName = arrayOfNulls<Any>(1)
        decodeCrAB(true, intArrayOf(), "", keyName)
        // The payload is turned into text by Encoding.dispatch and stored under a decoded key in a
        // one-field JSON object. JSONObject.put throws JSONException, as declared above.
        val json = JSONObject().put(
            (keyName[0] as String).intern(),
            Encoding.dispatch(
                arrayOf<Any?>(payload), -105607957, 105607959, System.currentTimeMillis().toInt()
            ) as String
        ).toString()
        // encodeToByteArray encodes the JSON text as UTF-8.
        val body = RequestBody(json.encodeToByteArray())

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val method = arrayOfNulls<Any>(1)
        decodeString(
            if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1,
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 257,
            false,
            "",
            3 - TextUtils.indexOf("", '0', 0, 0),
            method
        )
        // The HTTP method name is decoded as well. RawRequest receives headers, URL, body and
        // method in that order.
        return RawRequest(headers, url, body, (method[0] as String).intern())
    }

    override fun readKeys(response: RawResponse): Pair<ByteArray, ByteArray> {
        val status = RawResponse.dispatch(
            arrayOf<Any?>(response), -1248201154, 1248201157, System.identityHashCode(response)
        ) as Int
        // Any status other than 200 or 201 throws with code 10062 and no request id. The body is
        // parsed only after this check.
        if (status != 200 && status != 201) {
            throwError(SessionCodec.toResult(response), 10062, null)
        }
        // JSONObject throws JSONException when the body is not a JSON object.
        val json = JSONObject(response.body())

        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstName = arrayOfNulls<Any>(1)
        decodeString(
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3,
            285 - ((Process.getThreadPriority(0) + 20) shr 6),
            true,
            "",
            4 - Process.getGidForName(""),
            firstName
        )
        // Both values come from the same JSON through JsonBytes.dispatch with identical keys. They
        // differ only in the field name passed and are returned first, then second.
        val first = JsonBytes.dispatch(
            arrayOf<Any?>(json, (firstName[0] as String).intern()),
            676359190, -676359188, System.currentTimeMillis().toInt()
        ) as ByteArray

        val secondName = arrayOfNulls<Any>(1)
        decodeCrAB(true, intArrayOf(), "", secondName)
        val second = JsonBytes.dispatch(
            arrayOf<Any?>(json, (secondName[0] as String).intern()),
            676359190, -676359188, System.currentTimeMillis().toInt()
        ) as ByteArray
        return Pair(first, second)
    }

    override fun execute(draw: RawRequest): RawResponse {
        // Copies the RawRequest onto an HttpRequest builder in order: URL, headers, then method
        // and body together through HttpRequest.Builder.dispatch.
        val builder = HttpRequest.Builder()
        builder.url(
            RawRequest.dispatch(arrayOf<Any?>(draw), 2122353537, -2122353532, System.identityHashCode(draw)) as String
        )
        @Suppress("UNCHECKED_CAST")
        builder.headers(
            HeaderSet.of(
                RawRequest.dispatch(
                    arrayOf<Any?>(draw), 132477941, -132477935, System.identityHashCode(draw)
                ) as Map<String, String>
            )
        )
        val method = RawRequest.dispatch(
            arrayOf<Any?>(draw), -1524761318, 1524761322, System.identityHashCode(draw)
        ) as String
        val body = RawRequest.dispatch(
            arrayOf<Any?>(draw), 1606624967, -1606624964, System.identityHashCode(draw)
        ) as RequestBody
        // The body's content type depends on isValid(url). A URL that passes gets null, and one
        // that fails gets the decoded type from contentTypeFor.
        HttpRequest.Builder.dispatch(
            arrayOf<Any?>(
                builder,
                method,
                HttpBody.create(
                    RequestBody.dispatch(
                        arrayOf<Any?>(body), -133586190, 133586190, System.identityHashCode(body)
                    ) as ByteArray,
                    contentTypeFor(
                        isValid(
                            RawRequest.dispatch(
                                arrayOf<Any?>(draw), 2122353537, -2122353532, System.identityHashCode(draw)
                            ) as String
                        )
                    )
                )
            ),
            1653886603, -1653886602, System.identityHashCode(builder)
        )
        val request = builder.build()

        // The result of send is unwrapped with get() and cast to ConnectionResult. The request's
        // ErrorHandling goes to send as well.
        val response = httpClient.send(
            request,
            RawRequest.dispatch(arrayOf<Any?>(draw), -231372328, 231372330, System.identityHashCode(draw)) as ErrorHandling
        ).get() as ConnectionResult
        // Statuses above 299 are reported unless the request asked for SILENT handling. In both
        // cases the response is still converted and returned; nothing is thrown here.
        if (response.statusCode() > 299) {
            if ((RawRequest.dispatch(
                    arrayOf<Any?>(draw), -231372328, 231372330, System.identityHashCode(draw)
                ) as ErrorHandling) != ErrorHandling.SILENT
            ) {
                reportFailure(response)
            }
        }

        // The ConnectionResult is turned back into a RawResponse for the caller, which checks the
        // status itself, as readKeys and openSession do.
        return SessionCodec.dispatch(
            arrayOf<Any?>(response), 1457968411, -1457968411, System.currentTimeMillis().toInt()
        ) as RawResponse
    }

    /**
     * Delegates to Validator. The same check picks the content type in execute.
     */
    override fun isValid(s: String): Boolean = Validator.isValid(s)

    override fun fetchData(count: Int): ByteArray {
        val builder = HttpRequest.Builder()
        val url = StringBuilder().append(baseUrl)
        val path = arrayOfNulls<Any>(1)
        decodeCrAB(false, intArrayOf(), "", path)
        // The URL is baseUrl, a decoded path, then count in decimal. For example, count 3 appends
        // "3".
        builder.url(url.append((path[0] as String).intern()).append(count).toString())
        builder.get()

        val response = NetworkClient.execute(httpClient, builder.build()).get() as ConnectionResult
        // Only 200 is accepted here, unlike the 200/201 rule of openSession and readKeys. Failures
        // use code 10063.
        if (response.statusCode() != 200) {
            throwError(response, 10063, null)
        }

        // parseBody reuses 10063, so a body that is not JSON is reported under the same code as a
        // rejected status.
        val json = parseBody(response, 10063, null)
        val key = arrayOfNulls<Any>(1)
        decodeCrAB(true, intArrayOf(), "", key)
        val value = json.getString((key[0] as String).intern())
        // The named field is decoded by EncodedBytes.decode, and !! turns a null result into
        // NullPointerException.
        val config = EncodedBytes.decode(value)!!
        return config.toBytes()
    }

    override fun sendMessage(interpolator: TransactionParams, bs: ByteArray, s: String): MessageResult {
        val builder = HttpRequest.Builder()
        val base = baseUrl
        val pathBuilder = StringBuilder()
        val prefix = arrayOfNulls<Any>(1)
        decodeCrAB(true, intArrayOf(), "", prefix)
        // The path is a decoded prefix, the transaction id from the params, and a decoded suffix.
        // UrlBuilder.join attaches it to baseUrl.
        val path = pathBuilder.append((prefix[0] as String).intern())
            .append(
                Accessors.dispatch(
                    arrayOf<Any?>(interpolator), -1380584690, 1380584690, System.currentTimeMillis().toInt()
                ) as String
            )
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val suffix = arrayOfNulls<Any>(1)
        decodeString(
            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2,
            275 - KeyEvent.getDeadChar(0, 0),
            false,
            "",
            10 - (ViewConfiguration.getJumpTapTimeout() shr 16),
            suffix
        )
        builder.url(UrlBuilder.join(base, path.append((suffix[0] as String).intern()).toString()))
        // POST body built by PayloadFactory from bs and s.
        builder.post(PayloadFactory.messageBody(bs, s))

        val response = NetworkClient.execute(httpClient, builder.build()).get() as ConnectionResult
        // A non-200 status throws with 10064. The same code tags a JSON parse failure on the line
        // after.
        if (response.statusCode() != 200) {
            throwError(response, 10064, null)
        }

        return PayloadFactory.parseMessageResult(parseBody(response, 10064, null))
    }

    override fun sendKeys(
        interpolator: TransactionParams,
        bs: ByteArray,
        bs1: ByteArray,
        bs2: ByteArray,
        bs3: ByteArray
    ): KeyResult {
        val builder = HttpRequest.Builder()
        val base = baseUrl
        val path = arrayOfNulls<Any>(1)
        decodeCrAB(false, intArrayOf(), "", path)
        // Fixed decoded path. The transaction id travels in the POST body with the four byte
        // arrays, not in the URL.
        builder.url(UrlBuilder.join(base, (path[0] as String).intern()))
        builder.post(
            PayloadFactory.keyBody(
                Accessors.dispatch(
                    arrayOf<Any?>(interpolator), -1380584690, 1380584690, System.currentTimeMillis().toInt()
                ) as String,
                bs, bs1, bs2, bs3
            )
        )

        val response = NetworkClient.execute(httpClient, builder.build()).get() as ConnectionResult
        if (response.statusCode() != 200) {
            // A non-200 status throws with 10065. parseBody uses the same code.
            throwError(response, 10065, null)
        }

        return PayloadFactory.parseKeyResult(parseBody(response, 10065, null))
    }

    override fun sendVersion(interpolator: TransactionParams, uuid: UUID, bs: ByteArray): VersionResult {
        val builder = HttpRequest.Builder()
        val base = baseUrl
        val pathBuilder = StringBuilder()
        val prefix = arrayOfNulls<Any>(1)
        decodeCrAB(true, intArrayOf(), "", prefix)
        val path = pathBuilder.append((prefix[0] as String).intern())
            .append(
                Accessors.dispatch(
                    arrayOf<Any?>(interpolator), -1380584690, 1380584690, System.currentTimeMillis().toInt()
                ) as String
            )
        val suffix = arrayOfNulls<Any>(1)
        decodeString(
            2 - MotionEvent.axisFromString(""),
            274 - TextUtils.lastIndexOf("", '0'),
            false,
            "",
            TextUtils.indexOf("", '0') + 11,
            suffix
        )
        builder.url(UrlBuilder.join(base, path.append((suffix[0] as String).intern()).toString()))
        // Uses PUT, unlike the POST calls above. The body is built by PayloadFactory from the uuid
        // and bs.
        builder.put(
            PayloadFactory.dispatch(
                arrayOf<Any?>(uuid, bs), 1016716218, -1016716218, System.currentTimeMillis().toInt()
            ) as HttpBody
        )

        val response = NetworkClient.execute(httpClient, builder.build()).get() as ConnectionResult
        if (response.statusCode() != 200) {
            // A non-200 status throws with 10066. parseBody uses the same code.
            throwError(response, 10066, null)
        }

        return PayloadFactory.parseVersionResult(parseBody(response, 10066, null))
    }

    /**
     * Delegates to the shared client.
     */
    override fun lastFailure(): String? = httpClient.lastFailure()

    companion object {
        // Second argument of the reflected two-int char transform in decodeString.
        private const val CHAR_KEY = -952213126
        // Source characters for decodeCrAB. They are mapped through a reflected transform into a
        // new array before slicing, so this array is not modified.
        private val charTable = charArrayOf()
        // Table of increments read by this companion's decodeName.
        private val keyBytes = byteArrayOf()

        // Logs with code 10058 and no request id. execute uses it for non-silent responses above
        // 299. Unlike throwError, it does not throw.
        private fun reportFailure(ps1: ConnectionResult) {
            logFailure(ps1, 10058, null)
        }

        private fun logFailure(ps1: ConnectionResult, i: Int, uuid: UUID?) {
            EventLog.record(
                RequestFailedEvent(uuid, ps1.statusCode(), i, ErrorDetailsUtil.fromMessage(ps1.text()))
            )
        }

        // Returns the body as JSON. A null from toJson is reported, tracked and thrown as a
        // TerminalException carrying code i and the response text.
        private fun parseBody(ps1: ConnectionResult, i: Int, uuid: UUID?): JSONObject {
            val json: JSONObject
            try {
                json = ps1.toJson() ?: run {
                    val details = ErrorDetailsUtil.fromMessage("$i,${ps1.text()}")
                    ErrorReporter.dispatch(arrayOf<Any?>(180003, details, null, 4), 11396988, -11396987, 180003)
                    val exception = TerminalException(i, ps1.text(), null)
                    ExceptionTracker.dispatch(
                        arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt()
                    )
                    throw exception
                }
            } catch (e: Throwable) {
                // Any throwable from the block, including the TerminalException thrown just above,
                // is logged once with the response text merged with details taken from the
                // throwable. It is then rethrown unchanged.
                EventLog.record(
                    RequestFailedEvent(
                        uuid, ps1.statusCode(), i,
                        ErrorDetailsUtil.merge(
                            ErrorDetailsUtil.fromMessage(ps1.text()),
                            ThrowableDetails.dispatch(
                                arrayOf<Any?>(e), 1962928427, -1962928427, System.currentTimeMillis().toInt()
                            ) as ErrorDetails
                        )
                    )
                )
                throw e
            }
            return json
        }

        // Returns Nothing, so callers need no return after it. It logs the failure with code and
        // id, reports details built from "code,text", records the exception and throws it. For
        // example, code 10064 and response text "bad" give the details text "10064,bad".
        private fun throwError(ps1: ConnectionResult, i: Int, uuid: UUID?): Nothing {
            logFailure(ps1, i, uuid)
            val details = ErrorDetailsUtil.fromMessage("$i,${ps1.text()}")
            // Reports under 180004, while parseBody's missing-JSON path uses 180003.
            ErrorReporter.dispatch(arrayOf<Any?>(180004, details, null, 4), 11396988, -11396987, 180004)
            val exception = TerminalException(i, ps1.text(), null)
            ExceptionTracker.dispatch(
                arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt()
            )
            throw exception
        }

        // A URL that passes the validator gets no content type.
        private fun contentTypeFor(z: Boolean): ContentType? {
            // A URL that fails validation gets the decoded type name parsed by ContentType.parse.
            if (!z) {
                val typeName = arrayOfNulls<Any>(1)
                decodeString(
                    Color.red(0) + 5,
                    279 - View.getDefaultSize(0, 0),
                    true,
                    "",
                    16 - View.combineMeasuredStates(0, 0),
                    typeName
                )
                return ContentType.parse((typeName[0] as String).intern())
            }
            return null
        }

        // Shifts and XORs each char, then optionally rotates and reverses the result.
        private fun decodeString(
            setX: Int,
            i: Int,
            z: Boolean,
            s: String?,
            setDividerPadding: Int,
            os: Array<Any?>
        ) {
            // Output length is setDividerPadding, not the length of s. Only the first
            // setDividerPadding characters of s are read.
            val cs = s?.toCharArray()
            val listener = CharDecodeState()
            var cs1 = CharArray(setDividerPadding)
            listener.index = 0
            while (listener.index < setDividerPadding) {
                val index = listener.index
                listener.current = cs!![index]
                // Each character is first offset by i. For example, i 261 and code 10 give 271,
                // which then goes with CHAR_KEY to the reflected transform whose Char replaces it.
                val shifted = (i + listener.current.code).toChar()
                cs1[index] = shifted
                // Methods are memoized in ReflectionCache.methodCache under fixed keys. Only the
                // first call per key loads the class and decodes the name.
                val cache = ReflectionCache.methodCache
                val charValue = try {
                    var method = cache[-1852852329]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.load(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 43,
                            (46747 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 725
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1, (b1.toInt() and 0xe).toShort(), name)
                        method = type.getMethod(
                            name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache[-1852852329] = method
                    }
                    (method as Method).invoke(null, shifted.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cs1[index] = charValue
                // Nothing in this method increments listener.index, so advancing the loop depends
                // on this reflected call that receives the state object.
                try {
                    var method = cache[1146700402]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.load(
                            40 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 475
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1, (b1.toInt() and 0xd).toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, listener, listener)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by setX. With length 5 and shift 2, abcde becomes cdeab.
            if (setX > 0) {
                listener.shift = setX
                val cs2 = CharArray(setDividerPadding)
                System.arraycopy(cs1, 0, cs2, 0, setDividerPadding)
                System.arraycopy(cs2, 0, cs1, setDividerPadding - listener.shift, listener.shift)
                System.arraycopy(cs2, listener.shift, cs1, 0, setDividerPadding - listener.shift)
            }
            // Reverses the characters, so cs2[k] takes cs1[n-1-k]. Again the index only advances
            // through the reflected call, which shares its cache key with the loop above.
            if (z) {
                val cs2 = CharArray(setDividerPadding)
                listener.index = 0
                while (listener.index < setDividerPadding) {
                    val index = listener.index
                    cs2[index] = cs1[setDividerPadding - index - 1]
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1146700402]
                        if (method == null) {
                            val type = ReflectionCache.load(
                                TextUtils.getOffsetBefore("", 0) + 40,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                475 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1, (b1.toInt() and 0xd).toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1146700402] = method
                        }
                        (method as Method).invoke(null, listener, listener)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                cs1 = cs2
            }
            // Callers read os[0] and intern it.
            os[0] = String(cs1)
        }

        // Decodes a slice of the char table, chaining each char with the previous one,
        // then optionally rotates, reverses and lowers the result.
        private fun decodeCrAB(z: Boolean, iss: IntArray, s: String?, os: Array<Any?>) {
            // The bytes act as per-position flags. A 1 picks one reflected transform, and any
            // other value picks the other.
            val bs: ByteArray? = if (s != null) (s as java.lang.String).getBytes("") else null
            val state = IndexState()
            // iss holds four parameters in order: start offset into the table, output length, a
            // value subtracted from every char, and a left rotation.
            val start = iss[0]
            val length = iss[1]
            val subtract = iss[2]
            val rotate = iss[3]
            // The whole table is mapped on each call before slicing. The result goes into a new
            // array.
            var table: CharArray? = charTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (i in 0 until size) {
                    val c = table[i]
                    decoded[i] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[436394827]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.load(
                                (Process.myTid() shr 22) + 51,
                                (15255 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 424
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toInt(), b1, (b1.toInt() and 0x39).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            var cs = CharArray(length)
            // Copies length characters from start. For example, start 4 and length 3 take entries
            // 4, 5 and 6.
            System.arraycopy(table, start, cs, 0, length)

            if (bs != null) {
                val cs1 = CharArray(length)
                state.index = 0
                // Chaining starts from code 0. Each transform gets the current character and the
                // previous output character.
                var previous = '\u0000'
                while (state.index < length) {
                    val index = state.index
                    if (bs[index].toInt() == 1) {
                        cs1[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[927710185]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val type = ReflectionCache.load(
                                    -16777182 - Color.rgb(0, 0, 0),
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1193
                                ) as Class<*>
                                val b: Byte = 0
                                val b1 = (b - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1, (b1.toInt() and 0x36).toShort(), name)
                                method = type.getMethod(
                                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, cs[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        cs1[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[2014389375]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val type = ReflectionCache.load(
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 68,
                                    (32226 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    934 - (ViewConfiguration.getScrollBarSize() shr 8)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1 = (b - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toInt(), b1, (b1 + 1).toShort(), name)
                                method = type.getMethod(
                                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache[2014389375] = method
                            }
                            (method as Method).invoke(null, cs[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous is the decoded character, not the source one, so each output
                    // depends on all earlier outputs.
                    previous = cs1[state.index]
                    // The loop has no increment of its own. state.index only advances through this
                    // reflected call.
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[625315228]
                        if (method == null) {
                            method = (ReflectionCache.load(
                                KeyEvent.getDeadChar(0, 0) + 51,
                                (-1 - Process.getGidForName("")).toChar(),
                                41 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                cs = cs1
            }

            // Left rotation, the same as in decodeString. With length 4 and rotate 1, abcd becomes
            // bcda.
            if (rotate > 0) {
                val cs1 = CharArray(length)
                System.arraycopy(cs, 0, cs1, 0, length)
                val split = length - rotate
                System.arraycopy(cs1, 0, cs, split, rotate)
                System.arraycopy(cs1, rotate, cs, 0, split)
            }
            // Reverses the characters after the rotation.
            if (z) {
                val cs1 = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    cs1[state.index] = cs[length - state.index - 1]
                    state.index++
                }
                cs = cs1
            }
            // Subtracts iss[2] from each character. For example, 'd' minus 3 gives 'a'.
            if (subtract > 0) {
                state.index = 0
                while (state.index < length) {
                    cs[state.index] = cs[state.index] - iss[2]
                    state.index++
                }
            }
            // Callers read os[0] and intern it.
            os[0] = String(cs)
        }

        // Rebuilds a reflected method name from the running sums of the name table.
        private fun decodeName(i: Int, b: Byte, s: Short, os: Array<Any?>) {
            // Length is i*4+1. Every call in this class passes i as 0, which gives one byte.
            val length = i * 4 + 1
            val table = keyBytes
            // position starts at b+4 and is incremented before each add, so the first entry used
            // is b+5. With b -1, as every caller passes, that is index 4.
            var position = b + 4
            // The first byte is 122 minus s. Each later byte adds the next table entry to the
            // running value.
            var value = 122 - s
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // The String(byte[], hibyte) constructor with hibyte 0 sets each char to the
                    // byte's unsigned value, the same mapping as the ISO-8859-1 decoding in the
                    // other decodeName.
                    @Suppress("DEPRECATION")
                    os[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Runs only when more bytes remain, so the last byte takes no entry from the
                // table.
                value += table[position]
                index++
            }
        }
    }
}
