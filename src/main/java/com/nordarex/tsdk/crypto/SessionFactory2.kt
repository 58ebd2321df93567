/*
 * Runs SDK start-up and creates terminal sessions. initialize() logs and records a device and
 * hardware description and posts init and device-info events. It then calls ensureInitialized,
 * which attaches the bridge and starts SdkSession once under initLock. createSession() repeats
 * ensureInitialized and configures SdkSession, stopping early if the session state is a failure.
 * It then builds a SessionRequest, obtains a token through RequestStore and opens a
 * TerminalSessionImpl, with openSession and releaseSession guarding one active-session flag. Log
 * texts, property names and labels come from decodeTable, decodeShifted and decodeName, which call
 * reflectively found methods cached in ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import com.nordarex.tsdk.api.errors.TerminalException

object SessionFactory2 {
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    private var sessionActive = false
    /**
     * Set once by initKeys(). decodeShifted passes it, together with each offset char, to a
     * reflective mixing method.
     */
    private var charKey = 0
    /**
     * decodeTable turns this value, through a reflective method, into the shift that it subtracts
     * from every output char.
     */
    private var offsetSeed = 0
    private var useCharInput = false
    private var charTable: CharArray? = null
    /**
     * Together with useCharInput, selects the input decodeTable reads. initKeys() sets both to
     * true, so the byte branch runs first and returns.
     */
    private var useByteInput = false
    private var initialized = false
    private var cycleCount = 0
    private var cycleState = 0
    private var callCount = 0
    private var callState = 0
    private val initLock = Any()

    /**
     * initTables() and initKeys() fill the name table, flags, keys and char table before any
     * method of the object can decode.
     */
    init {
        initTables()
        cycleCount = 0
        cycleState = 1
        callCount = 0
        callState = 1
        initKeys()
        val step = callState + 77
        callCount = step % 128
    }

    /**
     * Returns the version-code String produced by readAppVersion. args[0] must be a Context, or
     * the cast throws ClassCastException.
     */
    @JvmStatic
    fun appVersion(args: Array<Any?>, salt: Int, check: Int, seed: Int): Any {
        return readAppVersion(args)
    }

    /**
     * The order matters. The description log and metrics come first, then InitEvent, then
     * DeviceInfoEvent, and only then ensureInitialized() starts the SDK. An exception in any
     * earlier step leaves the SDK unstarted.
     */
    fun initialize(context: Context) {
        val step = callState + 105
        callCount = step % 128
        val first = arrayOfNulls<Any>(1)
        decodeTable(null, "", null, 127 - View.MeasureSpec.getSize(0), first)
        val firstText = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeTable(null, "", null, 127 - KeyEvent.keyCodeFromString(""), second)
        // StartupCheck.run is called only when the two decoded strings are equal. The two calls
        // differ only in the offset expression they pass.
        if (firstText == (second[0] as String).intern()) {
            val check = callState + 101
            callCount = check % 128
            if (check % 2 != 0) {
                StartupCheck.run(arrayOf<Any?>(), 1137659057, -1137659054, System.currentTimeMillis().toInt())
                throw NullPointerException()
            }
            StartupCheck.run(arrayOf<Any?>(), 1137659057, -1137659054, System.currentTimeMillis().toInt())
        }
        val description = deviceDescription()
        val tag = LogTag.DEFAULT
        val prefix = arrayOfNulls<Any>(1)
        decodeTable(null, "", null, TextUtils.lastIndexOf("", '0', 0, 0) + 128, prefix)
        // Logs the decoded prefix followed by the full device description under LogTag.DEFAULT.
        Logging.dispatch(
            arrayOf<Any?>(tag, StringBuilder().append((prefix[0] as String).intern()).append(description).toString()),
            1728359828,
            -1728359826,
            System.currentTimeMillis().toInt()
        )
        val descriptionPayload = Payloads.ofText(description)
        // The metric id appears both as the first array element and as the last argument. The
        // decoded label below is recorded the same way under its own id.
        Metrics.record(arrayOf<Any?>(100000, descriptionPayload, null, 4), 11396988, -11396987, 100000)
        val flingShift = 15 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val labelOffset = 121 - currentThreadTimeMillis.compareTo(-1L)
        val labelLength = View.resolveSizeAndState(0, 0, 0) + 20
        val label = arrayOfNulls<Any>(1)
        // The label is decoded with reverse = true. Its chars are offset, mixed, rotated left by
        // flingShift and then reversed.
        decodeShifted(flingShift, labelOffset, true, "", labelLength, label)
        val labelPayload = Payloads.ofText((label[0] as String).intern())
        Metrics.record(arrayOf<Any?>(100004, labelPayload, null, 4), 11396988, -11396987, 100004)
        // InitEvent is posted before DeviceInfoEvent, so listeners see start-up before device
        // details.
        EventBus.post(InitEvent())
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val osVersion = osVersion()
        val securityPatch = Build.VERSION.SECURITY_PATCH
        val appVersion = appVersion(arrayOf<Any?>(context), -672454759, 672454759, System.currentTimeMillis().toInt()) as String
        val sdkVersion = sdkVersion()
        EventBus.post(DeviceInfoEvent(manufacturer, model, osVersion, securityPatch, appVersion, sdkVersion))
        // Runs after every event is posted, so the SDK starts only once reporting has succeeded.
        ensureInitialized(context)
        val last = callState + 9
        callCount = last % 128
        if (last % 2 == 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * The test and the set of initialized both happen inside initLock, so concurrent callers run
     * attach, configure and start at most once. If any of those calls throws, the flag stays false
     * and the next call repeats the whole sequence.
     */
    private fun ensureInitialized(context: Context) {
        synchronized(initLock) {
            if (!initialized) {
                ReflectionBridge2.attach(context)
                val session = SdkSession.instance
                val enabled: Boolean = Flags.enabled
                // configure receives a four-element array whose second element is Flags.enabled.
                // start() is called only after configure() returns.
                SdkSession.configure(arrayOf<Any?>(false, enabled, false, 1), 1803004478, -1803004478, 1)
                session.start()
                // Set last, so a failure before start() completes is retried on the next call.
                initialized = true
            }
        }
    }

    // Decodes an obfuscated string into out[0]: offsets and mixes each char, then rotates and optionally reverses.
    private fun decodeShifted(
        shift: Int,
        offset: Int,
        reverse: Boolean,
        source: String?,
        length: Int,
        out: Array<Any?>
    ) {
        // A null source leaves chars null, so the first iteration throws NullPointerException. A
        // length greater than the source length throws ArrayIndexOutOfBoundsException.
        val chars = source?.toCharArray()
        val state = DecodeState()
        var result = CharArray(length)
        state.index = 0
        // state.index is read here but not incremented. It advances only through the reflective
        // call that receives state.
        while (state.index < length) {
            val step = cycleCount + 19
            cycleState = step % 128
            val index = state.index
            state.decode = chars!![index].code
            // Each char is first offset by offset, then replaced by the reflective mix of that
            // code with charKey, and only the mixed value is kept.
            val shifted = (offset + state.decode).toChar()
            result[index] = shifted
            val key = charKey
            val mixed = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1852852329]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        44 - TextUtils.indexOf("", "", 0, 0),
                        (TextUtils.indexOf("", "") + 46746).toChar(),
                        Drawable.resolveOpacity(0, 0) + 725
                    ) as Class<*>
                    val nameKey: Byte = -1
                    val nameLength = (-nameKey).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameKey, nameLength.toInt(), (nameLength - 1).toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            result[index] = mixed
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val classKey = AndroidCharacter.getMirror('0').code - 8
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val type = ReflectionCache.loadClass(
                        classKey,
                        (1 - elapsedRealtimeNanos.compareTo(0L)).toChar(),
                        475 - (Process.myTid() shr 22)
                    ) as Class<*>
                    val nameKey: Byte = -1
                    val nameLength = (nameKey + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameKey, nameLength.toInt(), nameLength.toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift. For example, with length 5 and shift 2, abcde becomes cdeab:
        // copy[0..1] moves to the end and copy[2..4] to the front. A shift greater than length
        // makes arraycopy throw, and a shift of 0 or less skips the rotation.
        if (shift > 0) {
            val step = cycleCount + 105
            cycleState = step % 128
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        // Reversal runs after rotation. With shift 2, abcde first becomes cdeab and then baedc.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = cycleState + 7
                cycleCount = step % 128
                val index = state.index
                reversed[index] = result[length - index - 1]
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1146700402]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 41,
                            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 475
                        ) as Class<*>
                        val nameKey: Byte = -1
                        val nameLength = (nameKey + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameKey, nameLength.toInt(), nameLength.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        out[0] = String(result)
    }

    /**
     * The result is Build.VERSION.RELEASE, a hyphen, and then the system property named by the
     * decoded key. When that property is absent, the decoded fallback is used instead.
     */
    private fun osVersion(): String {
        val builder = StringBuilder().append(Build.VERSION.RELEASE).append('-')
        val shift = Color.rgb(0, 0, 0) + 16777226
        val offset = ExpandableListView.getPackedPositionGroup(0L) + 155
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val length = packedPosition.compareTo(0L) + 10
        val key = arrayOfNulls<Any>(1)
        decodeShifted(shift, offset, true, "", length, key)
        val name = (key[0] as String).intern()
        val fallback = arrayOfNulls<Any>(1)
        decodeTable(null, "", null, 127 - (ViewConfiguration.getPressedStateDuration() shr 16), fallback)
        val version = builder.append(System.getProperty(name, (fallback[0] as String).intern())).toString()
        val step = callCount + 89
        callState = step % 128
        return version
    }

    /**
     * The parity of callCount + 55 picks the branch. In the odd branch, a missing package leaves
     * versionCode at 0 and the result is "0". In the other branch it is set to 1 first, so the
     * result is "1". NameNotFoundException is reported as ErrorEvent 10070 and swallowed, while
     * other exceptions propagate.
     */
    private fun readAppVersion(args: Array<Any?>): Any {
        val context = args[0] as Context
        val step = callCount + 55
        callState = step % 128
        var versionCode = 0L
        try {
            if (step % 2 != 0) {
                val packageManager = context.packageManager
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val name = arrayOfNulls<Any>(1)
                decodeTable(null, "", null, 128 - elapsedRealtimeNanos.compareTo(0L), name)
                val packageInfo = packageManager.getPackageInfo((name[0] as String).intern(), 0)
                // longVersionCode is the full 64-bit version code, which the caller receives as a
                // decimal string.
                versionCode = packageInfo.longVersionCode
            } else {
                versionCode = 1L
                val packageManager = context.packageManager
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val name = arrayOfNulls<Any>(1)
                decodeTable(null, "", null, 7691 % elapsedRealtimeNanos.compareTo(0L), name)
                // The second argument is the PackageManager flags value. This branch passes 1,
                // where the other branch passes 0.
                val packageInfo = packageManager.getPackageInfo((name[0] as String).intern(), 1)
                versionCode = packageInfo.longVersionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            EventBus.post(
                ErrorEvent(
                    errorCode = 10070,
                    payload = ErrorPayloads.create(
                        arrayOf<Any?>(e),
                        1962928427,
                        -1962928427,
                        System.currentTimeMillis().toInt()
                    ) as EventPayload
                )
            )
        }
        return versionCode.toString()
    }

    /**
     * The parity of callCount + 91 selects which offset expression is passed to decodeTable. The
     * decoded text is interned and returned.
     */
    private fun sdkVersion(): String {
        val step = callCount + 91
        callState = step % 128
        val decoded: Any?
        if (step % 2 != 0) {
            val out = arrayOfNulls<Any>(1)
            decodeTable(null, "", null, Color.red(0) + 127, out)
            decoded = out[0]
        } else {
            val out = arrayOfNulls<Any>(1)
            decodeTable(null, "", null, 126 / Color.red(1), out)
            decoded = out[0]
        }
        val version = (decoded as String).intern()
        val next = callState + 27
        callCount = next % 128
        return version
    }

    /**
     * The format is MANUFACTURER,MODEL, a newline, and then the hardware description.
     */
    private fun deviceDescription(): String {
        val description = StringBuilder()
            .append(Build.MANUFACTURER)
            .append(',')
            .append(Build.MODEL)
            .append('\n')
            .append(hardwareDescription())
            .toString()
        val step = callCount + 11
        callState = step % 128
        return description
    }

    private fun hardwareDescription(): String {
        // Starts with ModeTable.summary() and a newline, then every mode rendered by
        // ModeDescriber, joined with the decoded separator. With no modes, only the summary line
        // and its newline remain.
        val builder = StringBuilder().append(ModeTable.summary()).append('\n')
        val modes = ModeTable.modes()
        val separator = arrayOfNulls<Any>(1)
        decodeTable(null, "", null, 127 - (ViewConfiguration.getScrollBarSize() shr 8), separator)
        val description = builder.append(
            modes.joinToString((separator[0] as String).intern(), transform = ModeDescriber)
        ).toString()
        val step = callState + 49
        callCount = step % 128
        return description
    }

    // Decodes an obfuscated string into out[0] by looking up a char table that is itself mapped reflectively.
    private fun decodeTable(
        source: String?,
        encoded: String?,
        indices: IntArray?,
        offset: Int,
        out: Array<Any?>
    ) {
        // One of three inputs is used: encoded bytes, source chars or indices. Each output char is
        // a table entry chosen from the input read back to front and adjusted by offset, minus
        // shift.
        val bytes = encoded?.toByteArray(charset(""))
        val chars = source?.toCharArray()
        val state = TableDecodeState()
        var table = charTable
        // When charTable is set, each entry is first remapped through a reflective method into a
        // fresh array. If step is odd, the loop starts at 1 and entry 0 stays as the zero char.
        if (table != null) {
            val step = cycleState + 15
            cycleCount = step % 128
            val size = table.size
            val decoded = CharArray(size)
            var position = if (step % 2 != 0) 1 else 0
            while (position < size) {
                val c = table[position]
                val mapped = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[437526885]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            51 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            (15254 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 424
                        ) as Class<*>
                        val nameKey: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameKey, (nameKey.toInt() and 6).toByte().toInt(), 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[437526885] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = mapped
                position++
            }
            table = decoded
        }
        val seed = offsetSeed
        // shift is computed once per call from offsetSeed and subtracted from every output char.
        val shift = try {
            val cache = ReflectionCache.methodCache
            var method = cache[-1505531103]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    Color.alpha(0) + 42,
                    View.getDefaultSize(0, 0).toChar(),
                    1152 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ) as Class<*>
                val nameKey: Byte = -1
                val nameLength = (nameKey + 4).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(nameKey, nameLength.toInt(), (nameLength - 3).toShort(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-1505531103] = method
            }
            (method as Method).invoke(null, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // useByteInput is checked first and its loop returns directly, so the char and index paths
        // run only when the flags checked before them are false.
        if (useByteInput) {
            val step = cycleState + 81
            cycleCount = step % 128
            state.length = bytes!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                length--
                decoded[index] = (table!![bytes[length - index] + offset].code - shift).toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val classKey = Process.getGidForName("") + 34
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.loadClass(
                            classKey,
                            (60901 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            1227 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        val nameKey: Byte = -1
                        val nameLength = (nameKey.toInt() and 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameKey, nameLength.toInt(), (nameLength - 5).toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (useCharInput) {
            val step = cycleCount + 79
            cycleState = step % 128
            state.length = chars!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                length--
                decoded[index] = (table!![chars[length - index].code - offset].code - shift).toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val classKey = 33 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                        val classChar = (60900 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            classKey,
                            classChar,
                            1227 - packedPositionForChild.compareTo(0L)
                        ) as Class<*>
                        val nameKey: Byte = -1
                        val nameLength = (nameKey.toInt() and 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameKey, nameLength.toInt(), (nameLength - 5).toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // On the index path, indices must be non-null. Unlike the other two loops, this one
        // advances position itself, with no reflective call.
        var position = 0
        state.length = indices!!.size
        val decoded = CharArray(state.length)
        while (true) {
            state.index = position
            position = state.index
            var length = state.length
            if (position >= length) {
                break
            }
            length--
            decoded[position] = (table!![indices[length - position] - offset].code - shift).toChar()
            position++
        }
        out[0] = String(decoded)
    }

    fun createSession(
        context: Context,
        clientId: String,
        clientScopes: Array<String>,
        terminalId: String,
        terminalTags: Array<String>,
        environment: TerminalEnvironment.Kind,
        callbacks: SessionCallbacks,
        connectivity: ConnectivityCheck,
        config: SessionConfig,
        serverConfig: ServerConfig
    ): SessionResult {
        // Calling ensureInitialized here lets createSession work even if initialize() was never
        // called. After the first successful run it does nothing.
        ensureInitialized(context)
        Metrics.record(arrayOf<Any?>(100001, null, null, 6), 11396988, -11396987, 100001)
        val startShift = TextUtils.indexOf("", '0', 0) + 8
        val startOffset = View.MeasureSpec.getSize(0) + 152
        val startLength = View.getDefaultSize(0, 0) + 15
        val started = arrayOfNulls<Any>(1)
        decodeShifted(startShift, startOffset, true, "", startLength, started)
        val message = (started[0] as String).intern()
        EventBus.post(MessageEvent(message))
        val session = SdkSession.instance
        // SessionConfig.read returns a Boolean here that becomes the first configure flag.
        // configure's last array element and last argument are both 6.
        val required = SessionConfig.read(
            arrayOf<Any?>(config),
            -1801676557,
            1801676566,
            System.identityHashCode(config)
        ) as Boolean
        SdkSession.configure(arrayOf<Any?>(required, false, false, 6), 1803004478, -1803004478, 6)
        val state = SdkSession.stateOf(session)
        // A Failure state stops here with TerminalException code 15, carrying the text read from
        // that state, before any request is built.
        if (state is InitResult.Failure) {
            val reason = FailureReasons.map(
                arrayOf<Any?>(state),
                -289961901,
                289961903,
                System.currentTimeMillis().toInt()
            ) as FailureReason
            val text = InitResult.Failure.read(
                arrayOf<Any?>(state),
                786347783,
                -786347782,
                System.identityHashCode(state)
            ) as String
            return failure(reason, TerminalException(15, text))
        }
        // The Int read from config is widened to Long for SessionRequest.
        val version = (SessionConfig.read(
            arrayOf<Any?>(config),
            -616937569,
            616937569,
            System.identityHashCode(config)
        ) as Int).toLong()
        val serverAddress = ServerConfig.read(
            arrayOf<Any?>(serverConfig),
            -1494516819,
            1494516819,
            System.identityHashCode(serverConfig)
        ) as String
        val serverKey = ServerConfig.read(
            arrayOf<Any?>(serverConfig),
            1544981926,
            -1544981925,
            System.identityHashCode(serverConfig)
        ) as String
        val serverName = ServerConfigExtensions.read(
            arrayOf<Any?>(serverConfig),
            318988815,
            -318988815,
            System.identityHashCode(serverConfig)
        ) as String
        // Collects the terminal, version, server and client values in the order the SessionRequest
        // constructor takes them.
        val request = SessionRequest(
            terminalId,
            terminalTags,
            environment,
            version,
            serverAddress,
            serverName,
            serverKey,
            clientId,
            clientScopes
        )
        // The first RequestStore.call returns the token. The second call is passed the request and
        // that token, and the token is kept only if both calls succeed.
        val token: String = try {
            val value = RequestStore.call(arrayOf<Any?>(), -1378249186, 1378249186, System.currentTimeMillis().toInt()) as String
            RequestStore.call(arrayOf<Any?>(request, value), -815556220, 815556230, System.currentTimeMillis().toInt())
            value
        } catch (e: Exception) {
            val maxVolume = AudioTrack.getMaxVolume()
            val errorShift = 27 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val errorOffset = 148 - TextUtils.indexOf("", '0', 0)
            val errorLength = 26 - Color.argb(0, 0, 0, 0)
            val error = arrayOfNulls<Any>(1)
            decodeShifted(errorShift, errorOffset, true, "", errorLength, error)
            Logging.dispatch(
                arrayOf<Any?>((error[0] as String).intern()),
                -1658236709,
                1658236710,
                System.currentTimeMillis().toInt()
            )
            // After a failed token step, available connectivity is reported as SESSION_FAILED and
            // unavailable connectivity as SETUP_FAILED. The decoded error text is logged in both
            // cases.
            if (connectivity.isAvailable()) {
                val result = failure(FailureReason.SESSION_FAILED, e)
                val step = callCount + 75
                callState = step % 128
                return result
            }
            val result = failure(FailureReason.SETUP_FAILED, e)
            val step = callState + 1
            callCount = step % 128
            return result
        }
        val tag = LogTag.DEFAULT
        val prefix = arrayOfNulls<Any>(1)
        // The token is logged with a decoded prefix under LogTag.DEFAULT.
        decodeTable(null, "", null, 126 - ExpandableListView.getPackedPositionChild(0L), prefix)
        Logging.dispatch(
            arrayOf<Any?>(tag, StringBuilder().append((prefix[0] as String).intern()).append(token).toString()),
            1728359828,
            -1728359826,
            System.currentTimeMillis().toInt()
        )
        // Opening while a session is already active makes openSession throw TerminalException.
        // That exception is caught here and returned as SESSION_FAILED.
        val terminal: TerminalSessionImpl = try {
            openSession(context, clientId, config, callbacks, connectivity)
        } catch (e: Exception) {
            val errorShift = (KeyEvent.getMaxKeyCode() shr 16) + 16
            val errorOffset = ExpandableListView.getPackedPositionChild(0L) + 148
            val errorLength = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34
            val error = arrayOfNulls<Any>(1)
            decodeShifted(errorShift, errorOffset, true, "", errorLength, error)
            Logging.dispatch(
                arrayOf<Any?>((error[0] as String).intern()),
                -1658236709,
                1658236710,
                System.currentTimeMillis().toInt()
            )
            return failure(FailureReason.SESSION_FAILED, e)
        }
        // On success the result carries the terminal and no error.
        return SessionResult(terminal, null)
    }

    private fun failure(reason: FailureReason, error: Exception): SessionResult {
        // Records the reason as a metric under its own id, then returns a result with no terminal
        // and a SessionError holding the reason and the mapped exception.
        val payload = Payloads.ofReason(reason)
        Metrics.record(arrayOf<Any?>(100003, payload, null, 4), 11396988, -11396987, 100003)
        val result = SessionResult(null, SessionError(reason, ErrorMapper.map(error)))
        val step = callState + 13
        callCount = step % 128
        return result
    }

    // Only one session may be open until releaseSession() is called.
    @Synchronized
    private fun openSession(
        context: Context,
        clientId: String,
        config: SessionConfig,
        callbacks: SessionCallbacks,
        connectivity: ConnectivityCheck
    ): TerminalSessionImpl {
        val step = callState + 7
        callCount = step % 128
        // This check and the set below share the object monitor with releaseSession(), so two
        // callers cannot both open a session. The rejecting exception is logged before it is
        // thrown.
        if (sessionActive) {
            val error = TerminalException(1, null, null)
            Logging.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw error
        }
        val session = TerminalSessionImpl(context, clientId, callbacks, connectivity, config)
        // Set only after the constructor returns, so a constructor exception leaves the flag false
        // and a later open can still succeed.
        sessionActive = true
        val check = callState + 125
        callCount = check % 128
        if (check % 2 == 0) {
            return session
        }
        throw NullPointerException()
    }

    @Synchronized
    fun releaseSession() {
        val count = callCount
        val step = count + 79
        callState = step % 128
        sessionActive = false
        val next = count + 35
        callState = next % 128
    }

    private fun initKeys() {
        // Both input flags are set to true and charTable to a non-null array, which decides the
        // branches decodeTable takes.
        useCharInput = true
        useByteInput = true
        offsetSeed = 1517327277
        charTable = charArrayOf()
        charKey = -952212999
    }

    private fun appVersionOf(context: Context): String {
        // Makes the same call as initialize(), taking the Context directly.
        return appVersion(arrayOf<Any?>(context), -672454759, 672454759, System.currentTimeMillis().toInt()) as String
    }

    // Builds a reflective method name from nameTable into out[0].
    private fun decodeName(seed: Byte, base: Int, count: Short, out: Array<Any?>) {
        // Writes size = 1 - count * 2 bytes, starting at 109 - base. Each later byte subtracts the
        // next nameTable entry, read from seed + 5 onward. Every call in this object passes count
        // 0, so size is 1 and the one-byte name returns before the table is read. A null nameTable
        // lowers the start value by seed + 4.
        var position = seed + 4
        val size = 1 - count * 2
        val table = nameTable
        var value = 109 - base
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (table == null) {
            index = 0
            value = -position + value
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            position++
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value = -table!![position] + value
        }
    }

    private fun initTables() {
        // nameTable is empty but non-null, so decodeName never takes its null-table branch.
        nameTable = byteArrayOf()
        nameSeed = 118
    }
}
