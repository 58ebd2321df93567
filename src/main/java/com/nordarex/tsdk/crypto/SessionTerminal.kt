/*
 * Implements Terminal by activating transaction sessions through ServiceBridge and delivering
 * every result to the caller via CallbackRunner.post. An AtomicBoolean disposed flag is shared by
 * the public members, by dispose and by the lambda given to ServiceBridge.createToken; once it is
 * set, the accessors return null, volume changes are ignored and late activation results are
 * dropped. The active session is held only weakly. Failures in teardown and in the installation
 * accessors are reported through ErrorReporter with a prefix built at run time by the companion's
 * decode routine.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.TerminalSession
import com.nordarex.tsdk.api.callbacks.SessionActivationFailure
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

internal class SessionTerminal(
    private val owner: SessionTerminalConfig = DefaultSessionConfig.create()
) : Terminal {
    /**
     * Read at the start of every public member; getAndSet in dispose lets only the first caller
     * run the teardown.
     */
    private val disposed = AtomicBoolean(false)

    // Registered callback: marks the terminal disposed and closes the active session.
    private var tokenId: Int? = ServiceBridge.createToken {
        // The flag is set before the session is touched, so an activation finishing afterwards
        // stops at the disposed check inside setCallback's block.
        disposed.set(true)
        session?.get()?.setActive()
        session = null
    }
    /**
     * Null until an activation succeeds; the weak reference does not keep the session alive, so
     * get() may return null even before dispose.
     */
    private var session: WeakReference<TransactionSession>? = null

    override fun activateSession(
        nii: UUID,
        callbackData: ByteArray,
        callback: (TerminalSession?, SessionActivationFailure?) -> Unit,
        completion: () -> Unit
    ) {
        // Error paths go through the wrapped callback, while the success path at the result post
        // calls the raw callback directly.
        val failureCallback = ActivationCallbacks.wrap(callback)
        // After disposal the TERMINAL_DISPOSED error is still posted rather than called inline;
        // completion is never invoked on this path because it is only handed to
        // ServiceBridge.activate.
        if (disposed.get()) {
            CallbackRunner.post {
                failureCallback(null, ActivationErrorImpl(ErrorCode.TERMINAL_DISPOSED, null))
            }
            return
        }
        // The block is passed together with a TransactionSessionHandler, whose exceptionHandler
        // turns a thrown Throwable into an UNEXPECTED_ERROR report.
        owner.setCallback(TransactionSessionHandler(this, failureCallback)) {
            // The completion lambda is given to the bridge, which decides when it fires; it is
            // posted separately from the result callback.
            val result = ServiceBridge.activate(nii, callbackData) {
                CallbackRunner.post { completion() }
            }
            // Returning here exits the whole block, so a terminal disposed during activation posts
            // no result and also skips the reset check below.
            if (disposed.get()) return@setCallback
            CallbackRunner.post {
                when (result) {
                    is ActivationSuccess -> {
                        // The session id is stored as its string form; only a weak reference is
                        // kept, and the strong one goes to the caller.
                        val activeSession = TransactionSession(result.sessionHandle, result.sessionId.toString())
                        session = WeakReference(activeSession)
                        callback(activeSession, null)
                    }
                    is ActivationFailed -> failureCallback(null, ActivationErrorImpl(result.code, result.detail))
                }
            }
            // Runs right after the post is queued, so the reset can happen before the caller's
            // callback executes; it applies to success and failure alike when requiresReset is
            // true.
            if (ActivationResults.requiresReset(result)) {
                ServiceBridge.reset()
            }
        }
    }

    override fun configBeepVolume(volume: Float) {
        if (disposed.get()) return
        ServiceBridge.setVolume(volume)
    }

    override fun dispose() {
        // A second or concurrent call sees true and returns at once, so the teardown below runs at
        // most once.
        if (disposed.getAndSet(true)) return
        try {
            val ref = session
            ref?.get()?.setActive()
            session = null
            // The token is released and cleared after the session reference is dropped and before
            // shutdown.
            tokenId?.let { ServiceBridge.release(it) }
            tokenId = null
            ServiceBridge.shutdown()
        } catch (e: Exception) {
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            // The five decode arguments come from platform calls evaluated at run time; the
            // resulting prefix is interned and joined with the exception message.
            val prefix = decode(
                (ViewConfiguration.getTapTimeout() shr 16).toByte(),
                -97 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                Drawable.resolveOpacity(0, 0) - 2026184536,
                -121683182 + (android.os.Process.myTid() shr 22),
                (-25 - View.combineMeasuredStates(0, 0)).toShort()
            )
            ErrorReporter.report(LogCategory.TERMINAL, prefix.intern() + e.message)
        }
    }

    // Reports activation errors through the failure callback unless the terminal is already disposed.
    private class TransactionSessionHandler(
        private val terminal: SessionTerminal,
        private val callback: (TerminalSession?, ActivationError?) -> Unit
    ) : SafeRunner() {
        override fun exceptionHandler(e: Throwable) {
            // Exceptions raised after disposal are swallowed without any callback.
            if (terminal.disposed.get()) return
            CallbackRunner.post {
                callback(null, ActivationErrorImpl(ErrorCode.UNEXPECTED_ERROR, ErrorDetailMapper.fromThrowable(e)))
            }
        }
    }

    /**
     * Null both after disposal and when the bridge throws; in the latter case the exception is
     * reported first.
     */
    override val installationPublicKey: ByteArray? get() {
        if (disposed.get()) return null
        return try {
            ServiceBridge.publicKey()
        } catch (e: Exception) {
            val length = PointF.length(0.0f, 0.0f)
            val prefix = decode(
                (TextUtils.indexOf("", '0', 0) + 1).toByte(),
                -98 - Color.blue(0),
                -2026184536 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                -121683126 + (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                (28 - (ViewConfiguration.getPressedStateDuration() shr 16)).toShort()
            )
            ErrorReporter.report(LogCategory.TERMINAL, prefix.intern() + e.message)
            null
        }
    }

    /**
     * Same contract as installationPublicKey: null when disposed or when the bridge call throws.
     */
    override val installationId: String? get() {
        if (disposed.get()) return null
        return try {
            ServiceBridge.installationId()
        } catch (e: Exception) {
            val prefix = decode(
                (ViewConfiguration.getEdgeSlop() shr 16).toByte(),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 98,
                -2026184536 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                -121683160 - android.os.Process.getGidForName(""),
                (-16777306 - Color.rgb(0, 0, 0)).toShort()
            )
            ErrorReporter.report(LogCategory.TERMINAL, prefix.intern() + e.message)
            null
        }
    }

    /**
     * Holds the tables, seeds and mask read by decode and decodeName; encodedShorts is read only
     * on the paths where encodedBytes is null.
     */
    private companion object {
        private val encodedShorts: ShortArray? = null
        private const val OFFSET_SEED = 51033751
        private const val LENGTH_SEED = 71961112
        private const val CHAR_SEED = 2089752004
        private val encodedBytes: ByteArray? = byteArrayOf()
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Every seed and table entry is XORed with this mask as a Long and then truncated to Int,
         * Byte or Short before use.
         */
        private val DECODE_MASK = 0xf0a445a3044a0a79uL.toLong()

        // Looks up a method through the shared reflection cache and invokes it statically,
        // unwrapping the cause of any failure.
        private fun invokeCached(
            key: Int,
            ownerClass: () -> Any?,
            methodName: () -> String,
            parameterTypes: Array<Class<*>>,
            vararg args: Any?
        ): Any? {
            try {
                val cache = ReflectionCache.methodCache
                // The cache is keyed by the int key; on the first call the owner class and name
                // lambdas resolve the method, and later calls with the same key skip them.
                var method = cache[key]
                if (method == null) {
                    method = (ownerClass() as Class<*>).getMethod(methodName(), *parameterTypes)
                    cache[key] = method
                }
                // A null receiver means the resolved method is invoked as a static method.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // A reflective invocation wraps the target's exception in one carrying a cause, so
                // the cause is rethrown; errors without a cause propagate unchanged.
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated message prefix from the encoded tables.
        private fun decode(xorKey: Byte, lengthArg: Int, charArg: Int, offset: Int, addend: Short): String {
            // DecodeState carries index, current, previous and count between this method and the
            // reflective call that produces the first character.
            val state = DecodeState()
            val builder = StringBuilder()
            var length = invokeCached(
                1450409688,
                {
                    val maxVolume = AudioTrack.getMaxVolume()
                    ReflectionCache.loadClass(
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 66,
                        (38944 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 830
                    )
                },
                { decodeName(-1, 0, 0) },
                arrayOf(Int::class.java, Int::class.java),
                lengthArg, LENGTH_SEED
            ) as Int
            // A length of -1 from the reflective call means the real length is read from the
            // encoded tables instead.
            val fromTable = if (length == -1) 1 else 0
            if (fromTable != 0) {
                var table = encodedBytes
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = invokeCached(
                            41066018,
                            {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                ReflectionCache.loadClass(
                                    27 - Drawable.resolveOpacity(0, 0),
                                    (52539 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2165
                                )
                            },
                            { decodeName(-1, 0, 1) },
                            arrayOf(Int::class.java),
                            table[index].toInt()
                        ) as Byte
                    }
                    table = decoded
                }
                // The byte table is used when present; otherwise the length comes from
                // encodedShorts at offset plus the masked offset seed.
                length = if (table != null) {
                    val position = invokeCached(
                        1450409688,
                        {
                            ReflectionCache.loadClass(
                                67 - Color.red(0),
                                (38944 - KeyEvent.normalizeMetaState(0)).toChar(),
                                829 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            )
                        },
                        { decodeName(-1, 0, 0) },
                        arrayOf(Int::class.java, Int::class.java),
                        offset, OFFSET_SEED
                    ) as Int
                    ((encodedBytes!![position].toLong() xor DECODE_MASK).toInt().toByte() +
                        (LENGTH_SEED.toLong() xor DECODE_MASK).toInt()).toByte().toInt()
                } else {
                    ((encodedShorts!![offset + (OFFSET_SEED.toLong() xor DECODE_MASK).toInt()].toLong() xor DECODE_MASK)
                        .toInt().toShort() + (LENGTH_SEED.toLong() xor DECODE_MASK).toInt()).toShort().toInt()
                }
            }
            // A non-positive length skips decoding, leaving the builder empty.
            if (length > 0) {
                // The start index points at the far end of the span, because the loop below reads
                // backwards with index--.
                state.index = offset + length - 2 + (OFFSET_SEED.toLong() xor DECODE_MASK).toInt() +
                    (if (fromTable != 0) 1 else 0)
                val result = invokeCached(
                    1865008631,
                    {
                        ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 41,
                            (-1 - TextUtils.indexOf("", '0')).toChar(),
                            181 - TextUtils.lastIndexOf("", '0')
                        )
                    },
                    { "" },
                    arrayOf(Any::class.java, Int::class.java, Int::class.java, Any::class.java),
                    state, charArg, CHAR_SEED, builder
                )
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var table = encodedBytes
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = (table[index].toLong() xor DECODE_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes = table != null
                state.count = 1
                // Each next character is the previous character plus ((value + addend) XOR
                // xorKey); for example, previous 'A' (65), a sum of 3 and xorKey 1 give 3 XOR 1 =
                // 2, so 'C'. Counting from 1 yields length characters in total, including the
                // first.
                while (state.count < length) {
                    // useBytes is fixed before the loop, so one decoded string never mixes bytes
                    // and shorts.
                    if (useBytes) {
                        val value = (encodedBytes!![state.index--].toLong() xor DECODE_MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![state.index--].toLong() xor DECODE_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        // Decodes a reflective method name from the name table.
        private fun decodeName(offset: Short, extra: Byte, first: Byte): String {
            var index = offset + 4
            // Both callers pass extra 0, so the length is 1 and the loop returns after writing the
            // first byte without reading the table.
            val length = 1 - extra * 2
            val table = nameBytes
            var value = first * 3 + 102
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                // Applied only when nameBytes is null, shifting the first value by the starting
                // index.
                value = -index + value
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                val next = position + 1
                if (position == last) {
                    // Each byte is widened as unsigned, so values 128 to 255 map to chars U+0080
                    // to U+00FF rather than negative codes.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                // The index is advanced before this read, so later characters start one entry past
                // offset + 4; each character is the previous value minus that entry.
                val step = table!![index]
                position = next
                value = -step + value
            }
        }
    }
}
