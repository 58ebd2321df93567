/*
 * Converts the SDK's internal transaction outcomes and errors into the public callback types, and
 * converts errors back into throwables. ResultMapper gives static entry points that cast their
 * argument and hand off to extension functions, which pick a branch with exhaustive when
 * expressions and map enum constants across. Throwable conversion tests a fixed sequence of
 * exception types and otherwise recurses into the cause chain. Only the coded-exception branch
 * needs decodeString, which reads the file-level tables and keys and resolves helper methods
 * reflectively through the shared ReflectionLoader cache, with decodeName supplying method names.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.callbacks.TransactionApproved
import com.nordarex.tsdk.api.callbacks.TransactionCancelReason
import com.nordarex.tsdk.api.callbacks.TransactionCancelled
import com.nordarex.tsdk.api.callbacks.TransactionCompleted
import com.nordarex.tsdk.api.callbacks.TransactionErrorCause
import com.nordarex.tsdk.api.callbacks.TransactionFailed
import com.nordarex.tsdk.api.callbacks.TransactionNotAuthorised
import com.nordarex.tsdk.api.callbacks.TransactionNotAuthorisedReason
import com.nordarex.tsdk.api.callbacks.TransactionProcessingResult
import com.nordarex.tsdk.api.callbacks.TransactionResult
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.util.concurrent.TimeoutException

private const val NAME_SEED: Int = 223

/**
 * Read only by decodeName, one byte per character after the first; the bytes are subtracted from a
 * running value.
 */
private val nameTable: ByteArray? = byteArrayOf()

/**
 * Consulted by decodeString only when byteTable is null, so the two tables are alternative sources
 * for the same data.
 */
private var shortTable: ShortArray? = null

private var byteTable: ByteArray? = byteArrayOf()

/**
 * indexKey, valueKey and builderKey are passed through MASK or handed to reflective helpers before
 * use, so their literal values are never used directly as offsets.
 */
private var indexKey: Int = -1225586560

private var valueKey: Int = 71961135

private var builderKey: Int = -622147960

/**
 * Each table entry and key is widened to Long, XORed with MASK and truncated back to Int, Short or
 * Byte, so only the low bits of MASK affect any result.
 */
private val MASK: Long = 0xf0a445a3044a0a79uL.toLong()

/** The SDK's results and errors as the API reports them. */
internal object ResultMapper {
    @JvmStatic
    fun map(record: AbstractRecord): TransactionResult = (record as TransactionOutcome).toTransactionResult()

    @JvmStatic
    fun map(e: Throwable): TransactionError = e.toTransactionError()

    /** An item that is already an exception is returned as is; any other is wrapped. */
    @JvmStatic
    fun toThrowable(item: AbstractItem): Exception = (item as Any) as? Exception ?: Exception(item.toString())
}

/**
 * A completed outcome maps its card type only when one is present, and a failed outcome turns its
 * nested error back into a Throwable through toThrowable.
 */
public fun TransactionOutcome.toTransactionResult(): TransactionResult {
    return when (this) {
        is CompletedOutcome -> TransactionCompleted(
            cardType?.toCardScheme(),
            transactionData,
            processingOutcome.toProcessingResult()
        )
        is CancelledOutcome -> TransactionCancelled(reason.toCancelReason())
        is FailedOutcome -> TransactionFailed(
            data,
            cause.toTransactionErrorCause(),
            error?.toThrowable()
        )
    }
}

/**
 * The checks run in this order and the first match wins, so an exception matching more than one
 * type takes the earliest branch.
 */
public fun Throwable.toTransactionError(): TransactionError {
    if (this is TimeoutException) {
        return TimeoutError(message)
    }
    if (this is TerminalException) {
        return TerminalError(errorCode, description, message)
    }
    if (this is CodedException) {
        val builder = StringBuilder()
        // Each argument for decodeString is computed from a platform query instead of written as a
        // literal, and changing any of them changes the decoded text.
        val key = Color.blue(0).toByte()
        val minVolume = AudioTrack.getMinVolume()
        val lengthKey = -87 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val startKey = 559887189 + TextUtils.lastIndexOf("", '0', 0)
        val offset = 1296497928 + TextUtils.indexOf("", '0', 0)
        val shift = (ExpandableListView.getPackedPositionType(0L) - 35).toShort()
        val decoded = arrayOfNulls<Any>(1)
        decodeString(key, lengthKey, startKey, offset, shift, decoded)
        // The result is the decoded prefix followed by code, a colon and the message, so code 42
        // with message "boom" ends in "42:boom"; a null message is appended as the text null.
        val text = builder.append((decoded[0] as String).intern())
            .append(code)
            .append(':')
            .append(message)
            .toString()
        return GenericError(text)
    }
    // Recursion discards each outer message: a RuntimeException wrapping an unrecognised exception
    // whose message is "x" and which has no cause becomes GenericError("x").
    return cause?.toTransactionError() ?: GenericError(message)
}

/**
 * A TerminalError's message is carried as the cause of the new TerminalException, and a
 * GenericError becomes a plain Exception, so a coded exception does not come back as its original
 * type.
 */
public fun TransactionError.toThrowable(): Throwable {
    return when (this) {
        is TimeoutError -> TimeoutException(message)
        is TerminalError -> TerminalException(errorCode, description, Throwable(message))
        is GenericError -> Exception(message)
    }
}

public fun TransactionError.toErrorCause(): ErrorCause {
    // Only a TerminalError has a code; every other error type gives null and falls through to
    // INTERNAL_ERROR.
    val code = (this as? TerminalError)?.errorCode
    return when (code) {
        // For example, a TerminalError with code 10030 becomes NETWORK_CONNECTION_ERROR, while
        // 10026 or a timeout becomes INTERNAL_ERROR.
        10025, 10030, 10031, 10032, 10033, 10034 -> ErrorCause.NETWORK_CONNECTION_ERROR
        else -> ErrorCause.INTERNAL_ERROR
    }
}

// Rebuilds an obfuscated string from the lookup tables, resolving the helper methods reflectively.
private fun decodeString(key: Byte, lengthKey: Int, startKey: Int, offset: Int, shift: Short, out: Array<Any?>) {
    // state carries the read index, loop position and the current and previous characters between
    // this function and the reflective helper.
    val state = DecodeState()
    val builder = StringBuilder()
    try {
        // Helpers are cached under integer ids, so each one is loaded once and reused by later
        // calls; id 1450409688 is filled here or further down, whichever path runs first.
        val cache = ReflectionLoader.methodCache
        var lookup = cache[1450409688]
        if (lookup == null) {
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val loaded = ReflectionLoader.loadClass(
                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 66,
                (MotionEvent.axisFromString("") + 38945).toChar(),
                KeyEvent.normalizeMetaState(0) + 829
            ) as Class<*>
            val first = (NAME_SEED and 1).toByte()
            val second = (first - 1).toByte()
            val nameOut = arrayOfNulls<Any>(1)
            decodeName(first.toInt(), second.toInt(), (second - 1).toByte().toShort(), nameOut)
            lookup = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            cache[1450409688] = lookup
        }
        // A count of -1 from the helper selects the table path below, where the real length is
        // read from a table.
        var count = (lookup as Method).invoke(null, lengthKey, valueKey) as Int
        val usesTable = count == -1
        if (usesTable) {
            var table = byteTable
            if (table != null) {
                val copy = ByteArray(table.size)
                // Each byte goes through a second reflective helper; only the copy's existence
                // decides the branch below, since the lookup reads byteTable itself.
                for (position in table.indices) {
                    var byteLookup = cache[41066018]
                    if (byteLookup == null) {
                        val loaded = ReflectionLoader.loadClass(
                            27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (52538 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            TextUtils.indexOf("", '0', 0) + 2166
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toInt(), (second - 1).toByte().toShort(), nameOut)
                        byteLookup = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[41066018] = byteLookup
                    }
                    copy[position] = (byteLookup as Method).invoke(null, table[position].toInt()) as Byte
                }
                table = copy
            }
            if (table == null) {
                // With no byte table the length is the unmasked short entry at offset plus the
                // unmasked indexKey, plus the unmasked valueKey, truncated to Short.
                count = ((shortTable!![offset + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (valueKey.toLong() xor MASK).toInt()).toShort().toInt()
            } else {
                val source = byteTable
                var indexLookup = cache[1450409688]
                if (indexLookup == null) {
                    val loaded = ReflectionLoader.loadClass(
                        TextUtils.indexOf("", '0') + 68,
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 38944).toChar(),
                        829 - TextUtils.getOffsetBefore("", 0)
                    ) as Class<*>
                    val first = (NAME_SEED and 1).toByte()
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toInt(), second.toInt(), (second - 1).toByte().toShort(), nameOut)
                    indexLookup = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1450409688] = indexLookup
                }
                val index = (indexLookup as Method).invoke(null, offset, indexKey) as Int
                // The byte path truncates the sum to Byte, so the length can only lie between -128
                // and 127.
                count = ((source!![index].toLong() xor MASK).toInt().toByte()
                        + (valueKey.toLong() xor MASK).toInt()).toByte().toInt()
            }
        }
        // A zero or negative count skips decoding, and out receives an empty string.
        if (count > 0) {
            // Reading then moves downward through the table from this index, one entry per
            // character, so characters come out in reverse table order.
            state.index = offset + count - 2 + (indexKey.toLong() xor MASK).toInt() + (if (usesTable) 1 else 0)
            var builderLookup = cache[1865008631]
            if (builderLookup == null) {
                val loaded = ReflectionLoader.loadClass(
                    TextUtils.lastIndexOf("", '0', 0) + 42,
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                    182 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                ) as Class<*>
                builderLookup = loaded.getMethod(
                    "",
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Any::class.java
                )
                cache[1865008631] = builderLookup
            }
            // The helper returns the builder it was given, and the first character is taken from
            // state.current once it returns.
            val target = (builderLookup as Method).invoke(null, state, startKey, builderKey, builder)
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            var decodedTable = byteTable
            if (decodedTable != null) {
                val copy = ByteArray(decodedTable.size)
                for (position in decodedTable.indices) {
                    // This unmasked copy only decides fromBytes; the loop reads byteTable again
                    // and applies MASK itself.
                    copy[position] = (decodedTable[position].toLong() xor MASK).toInt().toByte()
                }
                decodedTable = copy
            }
            val fromBytes = decodedTable != null
            state.position = 1
            // Each remaining character is the previous code plus the masked entry shifted and
            // XORed with key; for example, previous 65, entry 40, shift 10 and key 0 give 65 + 50
            // = 115.
            while (state.position < count) {
                if (!fromBytes) {
                    val value = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (byteTable!![state.index--].toLong() xor MASK).toInt().toByte()
                    // The byte path wraps after adding shift, so an entry of 120 with shift 10
                    // gives -126 instead of 130.
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.position = state.position + 1
            }
        }
        out[0] = builder.toString()
    } catch (e: Throwable) {
        // Method.invoke wraps a helper's exception in InvocationTargetException, and rethrowing
        // its cause surfaces the original exception to callers.
        throw e.cause ?: e
    }
}

private fun ProcessingOutcome.toProcessingResult(): TransactionProcessingResult {
    // An approved outcome's card type is converted without a null check, while a missing decline
    // reason passes through as null.
    return when (this) {
        is ApprovedOutcome -> TransactionApproved(cardType.toCardScheme())
        is NotAuthorisedOutcome -> TransactionNotAuthorised(reason?.toNotAuthorisedReason())
    }
}

/**
 * Every constant maps to the one with the same name, and adding a DeclineReason constant makes
 * this when non-exhaustive, so it no longer compiles.
 */
private fun DeclineReason.toNotAuthorisedReason(): TransactionNotAuthorisedReason {
    return when (this) {
        DeclineReason.ONLINE_DECLINED -> TransactionNotAuthorisedReason.ONLINE_DECLINED
        DeclineReason.OFFLINE_DECLINED -> TransactionNotAuthorisedReason.OFFLINE_DECLINED
        DeclineReason.INVALID_AUTHORISATION_DATA -> TransactionNotAuthorisedReason.INVALID_AUTHORISATION_DATA
        DeclineReason.NO_CARD_APPLICATION -> TransactionNotAuthorisedReason.NO_CARD_APPLICATION
        DeclineReason.NO_CARD_APPLICATION_SELECTOR_MISMATCHED -> TransactionNotAuthorisedReason.NO_CARD_APPLICATION_SELECTOR_MISMATCHED
        DeclineReason.PROCESSING_ERROR -> TransactionNotAuthorisedReason.PROCESSING_ERROR
        DeclineReason.CARD_ERROR -> TransactionNotAuthorisedReason.CARD_ERROR
    }
}

private fun CancelReason.toCancelReason(): TransactionCancelReason {
    return when (this) {
        CancelReason.TRANSACTION_WAS_TERMINATED -> TransactionCancelReason.TRANSACTION_WAS_TERMINATED
        CancelReason.USER_CANCELLED_PIN_PAD -> TransactionCancelReason.USER_CANCELLED_PIN_PAD
        CancelReason.SESSION_DEACTIVATED -> TransactionCancelReason.SESSION_DEACTIVATED
        CancelReason.DEVICE_STATE_FAILURE -> TransactionCancelReason.DEVICE_STATE_FAILURE
        // Two internal reasons share one public reason, so callers cannot tell a failed
        // device-state check from a device-state failure.
        CancelReason.DEVICE_STATE_CHECK_FAILED -> TransactionCancelReason.DEVICE_STATE_FAILURE
        CancelReason.TIME_CHECK_ERROR -> TransactionCancelReason.TIME_CHECK_ERROR
        CancelReason.TERMINAL_DISPOSED -> TransactionCancelReason.TERMINAL_DISPOSED
    }
}

/**
 * Each cause maps to the public constant of the same name, with no merging.
 */
private fun ErrorCause.toTransactionErrorCause(): TransactionErrorCause {
    return when (this) {
        ErrorCause.NETWORK_CONNECTION_ERROR -> TransactionErrorCause.NETWORK_CONNECTION_ERROR
        ErrorCause.MICROPHONE_USAGE_DETECTED -> TransactionErrorCause.MICROPHONE_USAGE_DETECTED
        ErrorCause.CAMERA_USAGE_DETECTED -> TransactionErrorCause.CAMERA_USAGE_DETECTED
        ErrorCause.EXTERNAL_CAMERA_DETECTED -> TransactionErrorCause.EXTERNAL_CAMERA_DETECTED
        ErrorCause.TOTAL_ELAPSED_TIMEOUT -> TransactionErrorCause.TOTAL_ELAPSED_TIMEOUT
        ErrorCause.DISCOVERY_TIMEOUT -> TransactionErrorCause.DISCOVERY_TIMEOUT
        ErrorCause.PIN_ENTRY_ACCUMULATED_TIMEOUT -> TransactionErrorCause.PIN_ENTRY_ACCUMULATED_TIMEOUT
        ErrorCause.PIN_ENTRY_TIMEOUT -> TransactionErrorCause.PIN_ENTRY_TIMEOUT
        ErrorCause.AUTHORIZATION_IN_PROGRESS_TIMEOUT -> TransactionErrorCause.AUTHORIZATION_IN_PROGRESS_TIMEOUT
        ErrorCause.INTERNAL_ERROR -> TransactionErrorCause.INTERNAL_ERROR
        ErrorCause.HOST_CALLBACK_ERROR -> TransactionErrorCause.HOST_CALLBACK_ERROR
        ErrorCause.PIN_PAD_OBSCURED_ERROR -> TransactionErrorCause.PIN_PAD_OBSCURED_ERROR
        ErrorCause.PIN_PAD_DETACHED_ERROR -> TransactionErrorCause.PIN_PAD_DETACHED_ERROR
        ErrorCause.PIN_PAD_LAUNCH_TIMEOUT -> TransactionErrorCause.PIN_PAD_LAUNCH_TIMEOUT
        ErrorCause.NFC_ERROR -> TransactionErrorCause.NFC_ERROR
        ErrorCause.APP_IN_BACKGROUND -> TransactionErrorCause.APP_IN_BACKGROUND
    }
}

// Builds a reflective method name from the name table.
private fun decodeName(first: Int, second: Int, third: Short, out: Array<Any?>) {
    val table = nameTable
    // The output length depends only on second: 0 gives one byte, and -1 gives four.
    val size = 1 - second * 3
    var index = third + 4
    var value = 105 - first * 3
    val chars = ByteArray(size)
    var position: Int
    if (table == null) {
        // With no table the first byte is size minus the starting index, not the value computed
        // from first.
        value = size + -index
        position = 0
    } else {
        position = 0
    }
    while (true) {
        val next = position + 1
        chars[position] = value.toByte()
        if (next == size) {
            // This String constructor builds each char from a byte with a zero high byte, so bytes
            // 0 to 255 become chars of the same code.
            out[0] = java.lang.String(chars, 0).toString()
            return
        }
        // The index advances before the read, so the first table byte used sits at third plus
        // five.
        index++
        value += -table!![index]
        position = next
    }
}
