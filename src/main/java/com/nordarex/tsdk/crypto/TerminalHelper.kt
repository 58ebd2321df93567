/*
 * Converts internal status, selection, environment and entry-method enums into their public
 * counterparts, builds a SessionRecord from a Record and a TransactionRequest, and picks a
 * two-character code out of received bytes. Most functions also advance the shared file-level
 * counters: they add a constant, reduce the sum modulo 128, and let the sum's parity choose a
 * branch. Text needed at run time, such as the chunk regex and the log prefix, comes from
 * decodeString. decodeString finds its transform methods by reflection through ClassResolver,
 * keeps them in ClassResolver.methodCache, and gets their names from decodeMethodName reading
 * tableBytes. buildNamedValue and charToName are the entry points that combine these pieces.
 */
@file:JvmName("TerminalHelper")

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.callbacks.SessionActivationFailureCause
import com.nordarex.tsdk.api.errors.TerminalException
import com.nordarex.tsdk.i.Record
import java.lang.reflect.Method

// Table from which the names of the reflectively called methods are decoded
private val tableBytes: ByteArray? = byteArrayOf()
private var tableSize = 115

// Parity counters: stateA stays even and stateB odd, counterA even and counterB odd,
// so the parity checks below always take the same path
private var stateA = 0
private var stateB = 1
/**
 * counterA and counterB are used only by the first loop of decodeString. There, counterA plus 65
 * picks the branch, and counterB plus 107, reduced modulo 128, becomes the next counterA.
 */
private var counterA = 0
private var counterB = 1
/**
 * Read only by decodeString, where it is combined with a constant to form the mask applied to each
 * transformed character value.
 */
private val seedValue = 829059225949880353L

/**
 * key, check and stamp are ignored and args goes straight to dispatchByteValue. So args[0] must be
 * a ProgressTintList, and the call either returns a Byte or throws.
 */
private fun dispatchCode(args: Array<Any?>, key: Int, check: Int, stamp: Int): Any? = dispatchByteValue(args)

// Mapping function between objects from different layers
fun toResultKind(status: StateDescription): RecordOutcome {
    val result = when (status) {
        StateDescription.REFERRED -> RecordOutcome.REFERRED
        StateDescription.PENDING -> RecordOutcome.PENDING
        StateDescription.REVERSED -> RecordOutcome.REVERSED
        StateDescription.CARD_REMOVED -> RecordOutcome.CARD_REMOVED
        StateDescription.CANCELLED -> RecordOutcome.CANCELLED
        StateDescription.ERROR -> RecordOutcome.ERROR
        StateDescription.FAILED -> RecordOutcome.FAILED
        StateDescription.NOT_SUPPORTED -> RecordOutcome.NOT_SUPPORTED
        // The sum is written to stateB and its parity decides the path. With stateA at its initial
        // 0, the sum is 69, which is odd, so the branch falls through to ERROR.
        StateDescription.INTERNAL_ERROR -> {
            val next = stateA + 69
            stateB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            RecordOutcome.ERROR
        }
        StateDescription.APPROVED -> RecordOutcome.APPROVED
        // Card and host declines both collapse into DECLINED, so the result alone cannot tell
        // which side declined.
        StateDescription.DECLINED_BY_CARD, StateDescription.DECLINED_BY_HOST -> {
            val next = stateB + 91
            stateA = next % 128
            RecordOutcome.DECLINED
        }
        StateDescription.TIMED_OUT -> RecordOutcome.TIMED_OUT
    }
    return result
}

// Mapping function between objects from different layers
fun toResultStatus(status: SelectionKind): RecordOutcomeStatus {
    val result = when (status) {
        // With stateA at its initial 0, the sum is 13, which is odd, so DEFERRED is returned.
        SelectionKind.DEFERRED -> {
            val next = stateA + 13
            stateB = next % 128
            if (next % 2 == 0) {
                81 / 0
            }
            RecordOutcomeStatus.DEFERRED
        }
        SelectionKind.OFFLINE -> {
            val next = stateA + 107
            stateB = next % 128
            RecordOutcomeStatus.OFFLINE
        }
        SelectionKind.ONLINE -> RecordOutcomeStatus.ONLINE
    }
    return result
}

// Mapping function between objects from different layers
private fun toSessionActivationFailureCause(stage: Environment2): SessionActivationFailureCause {
    // This counter step runs on every call, before the stage is looked at.
    val start = stateA + 121
    stateB = start % 128
    if (start % 2 == 0) {
        5 / 0
    }
    // SERVER maps to SERVICE_ERROR and NETWORK to NETWORK_ERROR. buildNamedValue uses this to fill
    // the record's failure cause from the session environment.
    val result = when (stage) {
        Environment2.SERVER -> {
            val next = stateA + 97
            stateB = next % 128
            if (next % 2 == 0) {
                98 / 0
            }
            SessionActivationFailureCause.SERVICE_ERROR
        }
        Environment2.NETWORK -> SessionActivationFailureCause.NETWORK_ERROR
    }
    return result
}

internal fun buildNamedValue(session: Record, request: TransactionRequest): SessionRecord {
    val status = session.getStamp()
    // The stamp becomes an Int code, and that code in turn selects a ProgressTintList. The !!
    // means a null lookup ends in a NullPointerException before any record is built.
    val code = StampedValue.dispatch(arrayOf<Any?>(status), 22677840, -22677840, System.identityHashCode(status)) as Int
    val statusList = (ProgressTintList.dispatch(arrayOf<Any?>(code), -583041758, 583041758, code) as ProgressTintList?)!!
    // The record's first field is a Long id taken from the session. The StatusCode pairs the list
    // with its byte from dispatchCode, which throws TerminalException 10014 if the list carries no
    // code.
    val record = SessionRecord(
        Record.dispatch(arrayOf<Any?>(session), -1617192620, 1617192621, System.identityHashCode(session)) as Long,
        session.label,
        toSessionActivationFailureCause(session.environment),
        request.reference(),
        StatusCode(
            statusList,
            dispatchCode(arrayOf<Any?>(statusList), -1784831943, 1784831943, System.currentTimeMillis().toInt()) as Byte
        ),
        detail = SessionDetail(session.detail())
    )
    // This counter step happens after construction and has no effect on the returned record.
    val next = stateA + 37
    stateB = next % 128
    return record
}

// Mapping function between objects from different layers
fun toDelegate(kind: DelegateKind): Delegate2 {
    val start = stateA + 105
    stateB = start % 128
    // Five entry kinds map one to one. Anything else is reported through ErrorReporter first and
    // then thrown as TerminalException 10011, so the report always precedes the throw.
    val result = when (kind) {
        DelegateKind.CHIP -> Delegate2.CHIP
        DelegateKind.CONTACTLESS -> Delegate2.CONTACTLESS
        DelegateKind.SWIPE -> Delegate2.SWIPE
        DelegateKind.FALLBACK -> Delegate2.FALLBACK
        DelegateKind.MANUAL -> {
            val next = stateA + 25
            stateB = next % 128
            if (next % 2 == 0) {
                91 / 0
            }
            Delegate2.MANUAL
        }
        else -> {
            val exception = TerminalException(10011, null, null)
            ErrorReporter.dispatch(arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw exception
        }
    }
    return result
}

/**
 * Returns the first two-character chunk of [received] that matches the decoded pattern,
 * or null when there is none.
 */
fun charToName(received: ByteArray): NamedValue? {
    // The bytes are read as UTF-8 and cut into two-character chunks. For odd lengths the last
    // chunk has one character and is rejected, so "A1B" yields the chunks "A1" and "B". Empty
    // input yields no chunks and the function returns null.
    val code = String(received, Charsets.UTF_8)
        .chunked(2).firstOrNull { chunk ->
            if (chunk.length == 2) {
                val pattern = arrayOfNulls<Any>(1)
                // The pattern is decoded again for every two-character chunk tried, not once per
                // call. The key depends on the jump-tap timeout shifted right by 16.
                decodeString("", 40927 - (ViewConfiguration.getJumpTapTimeout() shr 16), pattern)
                if (Regex((pattern[0] as String).intern()).matches(chunk)) {
                    val next = stateB + 3
                    stateA = next % 128
                    true
                } else false
            } else false
        }
    var result: NamedValue? = null
    // Reached only when some chunk matched the pattern. The match is logged at DEBUG level behind
    // a decoded prefix and then returned wrapped.
    if (code != null) {
        val prefix = arrayOfNulls<Any>(1)
        decodeString("", 15601 - ExpandableListView.getPackedPositionGroup(0L), prefix)
        ErrorReporter.dispatch(
            arrayOf<Any?>(LogTag.DEBUG, StringBuilder().append((prefix[0] as String).intern()).append(code).toString()),
            1728359828,
            -1728359826,
            System.currentTimeMillis().toInt()
        )
        result = NamedValueImpl(code)
    }
    val next = stateA + 101
    stateB = next % 128
    return result
}

/**
 * Makes the same call as the StatusCode byte in buildNamedValue, returning the list's code
 * narrowed to a byte.
 */
private fun codeByte(props: ProgressTintList): Byte =
    dispatchCode(arrayOf<Any?>(props), -1784831943, 1784831943, System.currentTimeMillis().toInt()) as Byte

/**
 * Holds the matched chunk and returns it unchanged as the name.
 */
private class NamedValueImpl(private val value: String) : NamedValue {
    override fun getName(): String = value
}

/**
 * Decodes [obfuscated] with [key] through reflectively loaded transforms and stores the result in strings[0].
 */
private fun decodeString(
    obfuscated: String,
    key: Int,
    strings: Array<Any?>,
) {
    // Works in two passes over the characters. The first turns each character into a Long through
    // a reflective transform and masks it. The second narrows every Long to a Char. The decoded
    // text lands in strings[0] only if both passes finish.
    val chars = obfuscated.toCharArray()
    val state = DecodeState()
    state.key = key
    val length = chars.size
    val values = LongArray(length)
    state.index = 0
    try {
        // state.index is never incremented here. The loop ends only because the reflectively
        // called advance method moves the index forward.
        while (state.index < chars.size) {
            val index = state.index
            val next = counterA + 65
            counterB = next % 128
            val args = arrayOf<Any?>(chars[index].code, state, state)
            // Methods are cached under fixed integer keys, so ClassResolver and getMethod run only
            // on the first miss. Both branches fill the same keys, so whichever branch runs first
            // supplies the method for later calls.
            val cache = ClassResolver.methodCache
            if (next % 2 == 0) {
                var transform = cache[-948056705]
                if (transform == null) {
                    val realtime = SystemClock.elapsedRealtime()
                    val owner = ClassResolver.resolve(
                        Color.alpha(0) + 69,
                        (32226 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                        (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 933
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // With a length of 0, decodeMethodName stores one byte and returns before
                    // reading the table, so the method name is a single character determined by
                    // start alone.
                    decodeMethodName(0, 1, 0, name)
                    transform = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-948056705] = transform
                }
                val transformed = (transform as Method).invoke(null, *args) as Long
                // The counter's parity decides whether the transformed value is combined with a
                // seed-derived mask by AND or by XOR.
                values[index] = transformed and (seedValue / 3758115990948279672L)
                var advance = cache[-1317872680]
                if (advance == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ClassResolver.resolve(
                        46 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        (43184 - Color.green(0)).toChar(),
                        Color.green(0) + 1106
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = advance
                }
                (advance as Method).invoke(null, state, state)
            } else {
                var transform = cache[-948056705]
                if (transform == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ClassResolver.resolve(
                        69 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (32226 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                        934 - TextUtils.getOffsetBefore("", 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 1, 0, name)
                    transform = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-948056705] = transform
                }
                val transformed = (transform as Method).invoke(null, *args) as Long
                values[index] = transformed xor (seedValue xor 0x34278295192ff578L)
                var advance = cache[-1317872680]
                if (advance == null) {
                    val distance = PointF.length(0.0f, 0.0f)
                    val owner = ClassResolver.resolve(
                        46 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 43184).toChar(),
                        AndroidCharacter.getMirror('0').code + 1058
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            // This step takes counterB from before the call, so the next character's branch
            // depends on this chain.
            val step = counterB + 107
            counterA = step % 128
        }
        val decoded = CharArray(length)
        // The first pass left the index at the end, so it is reset before the second pass walks
        // the values again.
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // toInt then toChar keeps only the low 16 bits of each Long. For example, 0x10041
            // becomes 'A'.
            decoded[index] = values[index].toInt().toChar()
            val cache = ClassResolver.methodCache
            var advance = cache[-1317872680]
            if (advance == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                val owner = ClassResolver.resolve(
                    47 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    (43184 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                    1107 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeMethodName(0, 0, 0, name)
                advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache[-1317872680] = advance
            }
            (advance as Method).invoke(null, state, state)
        }
        strings[0] = String(decoded)
    } catch (e: Throwable) {
        // Reflective calls wrap their failures; rethrow the underlying cause
        throw e.cause ?: e
    }
}

/**
 * Builds a method name from [tableBytes] and stores it in out[0].
 */
private fun decodeMethodName(length: Byte, start: Int, offset: Short, out: Array<Any?>) {
    // The name has length*3+1 bytes. The first byte comes from 98 - start, and each later byte
    // adds the next table delta, starting at position 4 - 2*offset. For length 1 the name has four
    // bytes and the deltas come from table[4] to table[6].
    val size = length * 3 + 1
    var current = 98 - start
    var position = 4 - offset * 2
    val table = tableBytes
    val result = ByteArray(size)
    val last = size - 1
    var index = 0
    if (table == null) {
        current = last + position
        position++
    }
    while (true) {
        result[index] = current.toByte()
        if (index == last) {
            // Each byte becomes one char with a zero high byte
            out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
            return
        }
        index++
        val step = table!![position]
        position++
        current = step + current
    }
}

private fun dispatchByteValue(args: Array<Any?>): Any? {
    val byteOut = args[0] as ProgressTintList
    val next = stateB + 37
    stateA = next % 128
    // A null code means the list has no byte value. In that case the list's message goes into
    // TerminalException 10014, which is reported and then thrown.
    val sliceArrayEffect: Number? = byteOut.code()
    if (next % 2 != 0) {
        27 / 0
    }

    if (sliceArrayEffect == null) {
        val nullParticleTransfer = byteOut.message()
        val errorEjection = TerminalException(10014, nullParticleTransfer, null)
        ErrorReporter.dispatch(arrayOf<Any?>(errorEjection), -1304418534, 1304418538, System.currentTimeMillis().toInt())
        throw (errorEjection as Throwable)
    }
    val step = stateB + 99
    stateA = step % 128
    // Narrowing keeps the low 8 bits, so 300 becomes 44 and 200 becomes -56.
    val dataSanitized = sliceArrayEffect.toInt().toByte()
    if (step % 2 != 0) {
        91 / 0
    }

    return dataSanitized
}
