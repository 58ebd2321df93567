package com.nordarex.tsdk.api

import android.app.Application
import android.content.Context
import android.os.Build
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailure
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailureCause
import com.nordarex.tsdk.api.callbacks.TerminalLogger
import com.nordarex.tsdk.api.models.CurrencyCustomFormatting
import com.nordarex.tsdk.api.models.Endpoint
import com.nordarex.tsdk.api.models.PinPadConfiguration
import com.nordarex.tsdk.api.models.authorization.AuthorizationGrant
import com.nordarex.tsdk.api.models.authorization.ClientCredentialsGrant
import com.nordarex.tsdk.internal.BlockCipherState
import com.nordarex.tsdk.internal.CharCipherState
import com.nordarex.tsdk.crypto.CurrencyDisplaySettings
import com.nordarex.tsdk.internal.EmvLibrary
import com.nordarex.tsdk.internal.ErrorLog
import com.nordarex.tsdk.crypto.GrantConverter
import com.nordarex.tsdk.internal.ListenerDispatcher
import com.nordarex.tsdk.internal.ListenerRegistry
import com.nordarex.tsdk.internal.ReflectionCache
import com.nordarex.tsdk.crypto.SettingsFactory
import com.nordarex.tsdk.internal.TerminalFactory
import com.nordarex.tsdk.crypto.wrapCallback
import java.lang.reflect.Method
import java.util.Currency

/**
 * Entry point of the terminal SDK.
 */
object TerminalSdk {
    private val cipherBytes: ByteArray = byteArrayOf()

    private val blockCipherKey: IntArray = intArrayOf()

    private const val charCipherKey = 6787002467856878556L

    /**
     * This method can be ignored.
     */
    @Deprecated("This method is a no-op, it should not be called")
    @JvmStatic
    fun initialise(
        context: Context,
        enableAttestationForDebugBuilds: Boolean = true,
    ) {
        ensureProcessCheck()
        ErrorLog.dispatch(arrayOf<Any?>(200001, null, null, 6), 11396988, -11396987, 200001)
    }

    /**
     * Returns false when the name of the current process contains the SDK's process marker.
     */
    @JvmStatic
    fun isApplicationInitAllowed() = !isProcessMatch()

    /**
     * Creates a [Terminal] and passes it, or the failure, to [onTerminal].
     *
     * On unsupported Android versions [onTerminal] receives a failure with the cause
     * [TerminalCreationFailureCause.UNSUPPORTED_ANDROID_OS_VERSION].
     * Only a [ClientCredentialsGrant] leads to a terminal being created.
     * @param context The Android application context
     * @param configuration SDK configuration options
     * @param endpoint endpoint to connect to
     * @param authorizationGrant grant used for authorization
     * @param onTerminal called with a [Terminal] object or a failure
     * @throws IllegalStateException if called from the SDK's own process
     */
    @JvmStatic
    fun createTerminal(
        context: Context,
        configuration: Configuration,
        endpoint: Endpoint,
        authorizationGrant: AuthorizationGrant,
        onTerminal: (Terminal?, TerminalCreationFailure?) -> Unit,
    ) {
        if (isUnsupportedOs()) {
            onTerminal(null, object : TerminalCreationFailure {
                override val exception: Exception? = null
                override val cause: TerminalCreationFailureCause =
                    TerminalCreationFailureCause.UNSUPPORTED_ANDROID_OS_VERSION
            })
        } else {
            ensureProcessCheck()
            ErrorLog.dispatch(arrayOf<Any?>(200002, null, null, 6), 11396988, -11396987, 200002)
            if (authorizationGrant is ClientCredentialsGrant) {
                TerminalFactory.instance.createTerminal(
                    endpoint,
                    SettingsFactory.dispatch(
                        arrayOf<Any?>(configuration), 93572954, -93572954, System.currentTimeMillis().toInt()
                    ) as CurrencyDisplaySettings,
                    GrantConverter.fromAuthGrant(authorizationGrant),
                    wrapCallback(onTerminal)
                )
            }
        }
    }

    /**
     * Sets the logger that receives the SDK's log messages.
     */
    @JvmStatic
    fun setLogger(terminalLogger: TerminalLogger) {
        ensureProcessCheck()
        ListenerRegistry.setLogFunction(terminalLogger::log)
    }

    /**
     * Sets the logger that receives the SDK's redacted log messages.
     */
    @JvmStatic
    fun setRedactedLogger(terminalLogger: TerminalLogger) {
        ensureProcessCheck()
        ListenerDispatcher.setLogFunction(terminalLogger::log)
    }

    /**
     * Returns the SDK version.
     */
    @JvmStatic
    fun getVersion(): String {
        return decodeString(intArrayOf(), 5).intern()
    }

    /**
     * Returns the version of the EMV library.
     */
    @JvmStatic
    fun getEmvLibVersion(): String {
        return EmvLibrary.getVersion()
    }

    private fun isProcessMatch(): Boolean {
        return Application.getProcessName().contains(decodeChars("", 1).intern(), false)
    }

    private fun ensureProcessCheck() {
        if (isProcessMatch()) {
            throw IllegalStateException(decodeString(intArrayOf(), 44).intern())
        }
    }

    private fun isUnsupportedOs(): Boolean {
        return Build.VERSION.SDK_INT < 125
    }

    // Runs a reflectively resolved static method, caching it by key; failures are rethrown as their cause.
    private fun invokeCached(key: Int, resolve: () -> Method, vararg args: Any?): Any? {
        try {
            val methods = ReflectionCache.methods
            var method = methods[key]
            if (method == null) {
                method = resolve()
                methods[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes a string that is stored as a character cipher text.
    private fun decodeChars(encoded: String, length: Int): String {
        val state = CharCipherState()
        val chars = CharCipherState.prepare(charCipherKey xor 0x25344a1df206043bL, encoded.toCharArray(), length)
        state.index = 4
        while (state.index < chars.size) {
            val index = state.index
            state.offset = index - 4
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            chars[index] = invokeCached(-45983516, {
                (ReflectionCache.loadClass(35, 54922.toChar(), 2693) as Class<*>).getMethod(
                    cipherDecode(0, 0, 8),
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType
                )
            }, mixed, state.offset.toLong(), charCipherKey) as Char
            invokeCached(2129558084, {
                (ReflectionCache.loadClass(51, 0.toChar(), 92) as Class<*>)
                    .getMethod("", Any::class.java, Any::class.java)
            }, state, state)
        }
        return String(chars, 4, chars.size - 4)
    }

    // Maps every key entry through the reflectively resolved key transformation.
    private fun transformKey(source: IntArray): IntArray = IntArray(source.size) { i ->
        invokeCached(2088758631, {
            (ReflectionCache.loadClass(34, 0.toChar(), 1194) as Class<*>)
                .getMethod(cipherDecode(0, 0, 0), Int::class.javaPrimitiveType)
        }, source[i]) as Int
    }

    // Decodes a string stored as 32-bit blocks with a 16-round Feistel cipher.
    private fun decodeString(ints: IntArray, length: Int): String {
        val state = BlockCipherState()
        val block = CharArray(4)
        val out = CharArray(ints.size * 2)
        val keyLength = transformKey(blockCipherKey).size
        val key = IntArray(keyLength)
        System.arraycopy(transformKey(blockCipherKey), 0, key, 0, keyLength)
        state.index = 0
        while (state.index < ints.size) {
            val index = state.index
            block[0] = (ints[index] shr 16).toChar()
            block[1] = ints[index].toChar()
            block[2] = (ints[index + 1] shr 16).toChar()
            block[3] = ints[index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            BlockCipherState.mixKey(key)
            for (round in 0 until 16) {
                state.left = state.left xor key[round]
                val mixed = BlockCipherState.roundFunction(state.left)
                val next = invokeCached(-525720768, {
                    (ReflectionCache.loadClass(51, 9557.toChar(), 3031) as Class<*>).getMethod(
                        cipherDecode(0, 0, cipherBytes.size.toByte()),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                }, state, mixed, state, state) as Int
                state.left = state.right
                state.right = next
            }
            val left = state.left
            val right = state.right
            state.right = left xor key[16]
            state.left = right xor key[17]
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            BlockCipherState.mixKey(key)
            out[index * 2] = block[0]
            out[index * 2 + 1] = block[1]
            out[index * 2 + 2] = block[2]
            out[index * 2 + 3] = block[3]
            invokeCached(-1688645334, {
                (ReflectionCache.loadClass(52, 31654.toChar(), 2113) as Class<*>)
                    .getMethod(cipherDecode(0, 0, 1), Any::class.java, Any::class.java)
            }, state, state)
        }
        return String(out, 0, length)
    }

    // Decodes a method name from the byte table; each char takes the low byte of the running value.
    private fun cipherDecode(offset: Byte, halfLength: Byte, seed: Byte): String {
        var value = 121 - seed
        var index = offset * 2 + 4
        val length = 1 - halfLength * 2
        val chars = CharArray(length)
        var position = 0
        while (true) {
            chars[position++] = (value and 0xff).toChar()
            if (position == length) break
            value -= cipherBytes[index++]
        }
        return String(chars)
    }

    /**
     * Configuration options for [createTerminal].
     *
     * @param pinPadConfiguration PIN pad settings
     * @param currencyCustomFormatting custom formatting for each listed currency
     */
    class Configuration @JvmOverloads constructor(
        val pinPadConfiguration: PinPadConfiguration,
        val currencyCustomFormatting: Map<Currency, CurrencyCustomFormatting> = emptyMap(),
        val hapticFeedbackEnabled: Boolean = true,
        val totalElapsedTimeout: Int = DEFAULT_TOTAL_ELAPSED_TIMEOUT,
        val discoveryTimeout: Int = DEFAULT_DISCOVERY_TIMEOUT,
        val processingTimeout: Int = DEFAULT_PROCESSING_TIMEOUT,
        val networkTimeout: Int = DEFAULT_NETWORK_TIMEOUT,
        val beepVolume: Float = DEFAULT_BEEP_VOLUME,
        val beepOnSuccess: Boolean = true,
        val beepOnFailure: Boolean = true,
        val enableLocalAttestationForDebugBuilds: Boolean = false,
        val strictMode: Boolean = false,
    ) {

        companion object {
            const val DEFAULT_TOTAL_ELAPSED_TIMEOUT = 180_000
            const val DEFAULT_DISCOVERY_TIMEOUT = 30_000
            const val DEFAULT_PROCESSING_TIMEOUT = 30_000
            const val DEFAULT_NETWORK_TIMEOUT = 45_000
            const val DEFAULT_BEEP_VOLUME = 0.5f
        }
    }
}
