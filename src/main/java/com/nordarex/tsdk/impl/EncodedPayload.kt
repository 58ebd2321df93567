/*
 * Parses a three-part token string once at construction and keeps its id, its chosen value, its
 * prefix, its expiry and its kind. The constructor decodes the middle part to JSON and reads
 * fields through TokenFields.dispatch, where the number pair picks which field comes back. Each
 * failed check first hands a TerminalException to ErrorReporter.dispatch and then throws it. The
 * accessors update the companion's shared counters, whose parity decides whether they return or
 * throw, so a result depends on earlier calls on any instance. decode rebuilds strings from packed
 * ints in sixteen-round blocks, using helper methods it loads by reflection and caches in
 * ReflectionCache.methods.
 */
package com.nordarex.tsdk.impl

import com.nordarex.tsdk.crypto.decodeStrict
import com.nordarex.tsdk.crypto.isValidFormat
import com.nordarex.tsdk.crypto.Tokens
import com.nordarex.tsdk.crypto.CipherState
import com.nordarex.tsdk.crypto.Describable
import com.nordarex.tsdk.crypto.ErrorReporter
import com.nordarex.tsdk.internal.ReflectionCache
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import com.nordarex.tsdk.api.errors.TerminalException
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * A three-part encoded token whose middle part carries the token fields as JSON.
 * The fields are validated when the token is constructed.
 */
class EncodedPayload(
    private val prefix: String,
    private val payload: String,
    private val expiresAt: Long,
    private val kind: Tokens.Kinds
) : Describable {

    /**
     * Holds the id from the field read with selector 606900068. The constructor throws on a null
     * id before assigning it, so a built instance always has a non-null id here despite the
     * nullable type.
     */
    private val token: String?
    private val value: String

    /**
     * The checks run in a fixed order: part count, JSON parse, id present, id format, workflow ids
     * non-empty, then the checks for the kind. describe() is called on every error path before
     * token is assigned, so the message in those errors carries null in place of the short id.
     */
    init {
        val returnedValues = payload.split(*charArrayOf())
        // Exactly three parts are required, and only index 1 is decoded; the other two parts are
        // not read here.
        if (returnedValues.size != 3) {
            val error = TerminalException(10047, describe(), null)
            ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw error
        }
        // Any exception from decoding, from building the UTF-8 string, from JSON parsing or from
        // TokenParser.parse is caught and wrapped as error 10047, with the original kept as the
        // cause.
        val tokenFields = try {
            val tokenJson = String(
                returnedValues[1].decodeStrict(),
                Charsets.UTF_8
            )
            TokenParser.parse(JSONObject(tokenJson))
        } catch (e: Exception) {
            val error = TerminalException(10047, describe(), e)
            ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw error
        }

        // Token must have an ID
        if ((TokenFields.dispatch(arrayOf<Any?>(tokenFields), 606900068, -606900068,
                System.identityHashCode(tokenFields)) as String?) == null) {
            val error = TerminalException(10041, describe(), null)
            ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw error
        }
        // The id is read again through a fresh dispatch call, and the non-null cast relies on the
        // check just above having passed.
        if (!(TokenFields.dispatch(arrayOf<Any?>(tokenFields), 606900068, -606900068,
                System.identityHashCode(tokenFields)) as String).isValidFormat()) {
            val error = TerminalException(10042, describe(), null)
            ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw error
        }
        this.token = TokenFields.dispatch(arrayOf<Any?>(tokenFields), 606900068, -606900068,
            System.identityHashCode(tokenFields)) as String?

        // Workflow IDs must not be empty
        if ((TokenFields.dispatch(arrayOf<Any?>(tokenFields), 1525740157, -1525740155,
                System.identityHashCode(tokenFields)) as List<*>).isEmpty()) {
            val error = TerminalException(10045, describe(), null)
            ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw error
        }

        // The kind picks where value comes from; the workflow list read in both branches is known
        // to be non-empty from the 10045 check.
        when (kind) {
            Tokens.Kinds.SINGLE -> {
                // Values must not be empty
                if ((TokenFields.dispatch(arrayOf<Any?>(tokenFields), -1154107552, 1154107553,
                        System.identityHashCode(tokenFields)) as List<*>).isEmpty()) {
                    // Checked before index 0 is read below, so an empty values list gives 10043
                    // and not an index exception.
                    val error = TerminalException(10043, describe(), null)
                    ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                    throw error
                }
                if (!((TokenFields.dispatch(arrayOf<Any?>(tokenFields), -1154107552, 1154107553,
                        System.identityHashCode(tokenFields)) as List<*>)[0] as String).isValidFormat()) {
                    val error = TerminalException(10044, describe(), null)
                    ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                    throw error
                }
                this.value = (TokenFields.dispatch(arrayOf<Any?>(tokenFields), -1154107552, 1154107553,
                    System.identityHashCode(tokenFields)) as List<*>)[0] as String
                val workflowIds = TokenFields.dispatch(arrayOf<Any?>(tokenFields), 1525740157, -1525740155,
                    System.identityHashCode(tokenFields)) as List<*>
                // The workflow id list must contain the expected entry
                val encoded = intArrayOf(-811254446, -349349866)
                val uptime = SystemClock.uptimeMillis()
                // This adds the sign of the uptime to 2. SystemClock.uptimeMillis() counts up from
                // boot, so for any positive uptime the length is 3 and three characters are taken
                // from the decoded buffer.
                val length = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 2
                val decoded = arrayOfNulls<Any>(1)
                decode(encoded, length, decoded)
                // intern() does not change equality here, because List.contains compares with
                // equals.
                if (!workflowIds.contains((decoded[0] as String).intern())) {
                    val error = TerminalException(10046, describe(), null)
                    ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                    throw error
                }
            }
            Tokens.Kinds.PAIR -> {
                // Index 0 is safe because the workflow list was checked as non-empty. A malformed
                // first id is reported as 10046, the same code the SINGLE branch uses when the
                // expected entry is missing.
                if (!((TokenFields.dispatch(arrayOf<Any?>(tokenFields), 1525740157, -1525740155,
                        System.identityHashCode(tokenFields)) as List<*>)[0] as String).isValidFormat()) {
                    val error = TerminalException(10046, describe(), null)
                    ErrorReporter.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                    throw error
                }
                this.value = (TokenFields.dispatch(arrayOf<Any?>(tokenFields), 1525740157, -1525740155,
                    System.identityHashCode(tokenFields)) as List<*>)[0] as String
            }
        }
    }

    /**
     * The result depends on the shared counters. From the starting state (parityCounter 0,
     * accessCounter 1): step is 2, parityCounter becomes 2, next is 43 and accessCounter becomes
     * 43, and 43 is odd, so the prefix is returned. An even next throws.
     */
    fun prefixText(): String {
        val step = accessCounter + 1
        parityCounter = step % 128
        val prefix = this.prefix
        val next = parityCounter + 41
        accessCounter = next % 128
        if (next % 2 != 0) {
            return prefix
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Both parities are tested in turn. From the starting state: step is 100, which is even; next
     * becomes 109 and accessCounter becomes 109, and 109 is odd, so expiresAt is returned. Any
     * other combination throws NullPointerException.
     */
    fun expiryTime(): Long {
        val step = accessCounter + 99
        var next = step % 128
        parityCounter = next
        if (step % 2 == 0) {
            val expiresAt = this.expiresAt
            next += 9
            accessCounter = next % 128
            if (next % 2 != 0) {
                return expiresAt
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Here parityCounter is read first. From the starting state: step is 71 and accessCounter
     * becomes 71; next is 176, so parityCounter becomes 48, and 176 is even, so the kind is
     * returned.
     */
    fun tokenKind(): Tokens.Kinds {
        val step = parityCounter + 71
        accessCounter = step % 128
        val kind = this.kind
        val next = accessCounter + 105
        parityCounter = next % 128
        if (next % 2 == 0) {
            return kind
        }
        throw NullPointerException()
    }

    /**
     * Builds "expiresAt,kindOrdinal,idStart", where idStart is the first four characters of the
     * id, or the text "null" when it is unset. For example, expiry 1000, ordinal 0 and id "abcdef"
     * give "1000,0,abcd". The return then depends on parityCounter + 31 being odd, which holds
     * while parityCounter is even.
     */
    override fun describe(): String {
        val builder = StringBuilder().append(expiresAt).append(',').append(kind.ordinal).append(',')
        val token = this.token
        val shortToken: String?
        if (token == null) {
            shortToken = null
        } else {
            val step = parityCounter + 121
            accessCounter = step % 128
            shortToken = token.take(4)
        }
        val text = builder.append(shortToken).toString()
        val next = parityCounter + 31
        accessCounter = next % 128
        if (next % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val builder = StringBuilder().append(EncodedPayload::class.java.simpleName)
        val encoded = intArrayOf()
        // A fade duration below 65536 shifts to 0, which makes the length 5.
        val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 5
        val decoded = arrayOfNulls<Any>(1)
        decode(encoded, length, decoded)
        val text = builder.append((decoded[0] as String).intern()).toString()
        val next = parityCounter + 55
        accessCounter = next % 128
        return text
    }

    /**
     * Goes through the companion's dispatch, which ignores its number arguments and returns the
     * payload field of the instance passed in.
     */
    fun payloadText(): String =
        dispatch(arrayOf<Any?>(this), -399489973, 399489973, System.identityHashCode(this)) as String

    companion object {
        // Byte table from which reflective method names are built
        private var nameTable: ByteArray? = null
        /**
         * Set to 215 by initTables; nothing shown reads it afterwards.
         */
        private var tableSeed = 0
        private var decodeTicks = 0
        private var decodeSteps = 0
        // Call counters that select between the normal and the failing paths
        private var parityCounter = 0
        private var accessCounter = 0
        /**
         * The source keys decode transforms each time it is called; the companion init sets it to
         * an empty array.
         */
        private var keySchedule: IntArray? = null

        /**
         * The order matters: initTables must run before decode or methodName read nameTable. The
         * counters start at parityCounter 0 and accessCounter 1, and the worked examples in the
         * accessors begin from these values.
         */
        init {
            initTables()
            decodeTicks = 0
            decodeSteps = 1
            parityCounter = 0
            accessCounter = 1
            keySchedule = intArrayOf()
        }

        /**
         * operation, check and salt are not used; every call goes to payloadOf.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, operation: Int, check: Int, salt: Int): Any? = payloadOf(args)

        /**
         * From the starting state, step is 30, which is even, so the payload is returned; an odd
         * step throws.
         */
        private fun payloadOf(args: Array<Any?>): Any? {
            val owner = args[0] as EncodedPayload
            val step = accessCounter + 29
            parityCounter = step % 128
            val payload = owner.payload
            if (step % 2 == 0) {
                return payload
            }
            throw NullPointerException()
        }

        // Decodes `length` characters from the packed blocks in `data` into out[0]
        private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
            // Two passes turn every entry of keySchedule through a reflectively found static
            // int-to-int method, cached under the key 2088758631. Each pair of input ints is then
            // split into four 16-bit chars and run through the round loop.
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)
            var keys = keySchedule
            if (keys != null) {
                val step = decodeTicks + 39
                decodeSteps = step % 128
                val count: Int
                val transformed: IntArray
                var slot: Int
                // The parity of step picks the first slot to convert. When it starts at 1, slot 0
                // of transformed keeps its default of 0.
                if (step % 2 == 0) {
                    count = keys.size
                    transformed = IntArray(count)
                    slot = 1
                } else {
                    count = keys.size
                    transformed = IntArray(count)
                    slot = 0
                }
                while (slot < count) {
                    val key = keys[slot]
                    val converted = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val classId = 34 - (KeyEvent.getMaxKeyCode() shr 16)
                            val classKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(classId, classKey,
                                (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1193) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            methodName(first.toInt(), second.toInt(), (second - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the reflective wrapper, so callers see the exception thrown by
                        // the invoked method itself.
                        throw e.cause ?: e
                    }
                    transformed[slot] = converted
                    slot++
                }
                val next = decodeSteps + 19
                decodeTicks = next % 128
                keys = transformed
            }
            // Only the size of the first pass is used afterwards; workingKeys is filled from the
            // second pass.
            val length1 = keys!!.size
            val workingKeys = IntArray(length1)
            var sourceKeys = keySchedule
            if (sourceKeys != null) {
                val count = sourceKeys.size
                val converted = IntArray(count)
                for (slot in 0 until count) {
                    val key = sourceKeys[slot]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                34 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                1194 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            methodName(first.toInt(), second.toInt(), (second - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[slot] = value
                }
                sourceKeys = converted
            }
            // Copies length1 entries, so the second pass must yield at least as many keys as the
            // first.
            System.arraycopy(sourceKeys, 0, workingKeys, 0, length1)
            state.index = 0
            // Nothing in this method changes state.index after the reset, so the loop ends only
            // through the reflective call near the bottom moving the index up to data.size.
            while (true) {
                var position = state.index
                if (position >= data.size) {
                    break
                }
                val word = data[position]
                // Each int carries two chars, high 16 bits first. A block reads data[index] and
                // data[index + 1] and later writes four chars starting at index * 2, which fits
                // the chars buffer of data.size * 2.
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (data[position + 1] shr 16).toChar()
                block[2] = c2
                position++
                val c3 = data[position].toChar()
                block[3] = c3
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                CipherState.reorderKeys(workingKeys)
                // In each of the 16 rounds, left is XORed with round key r and passed through
                // CipherState.feistel. The reflective helper cached under -525720768 combines that
                // result with the state, and the halves then swap.
                for (round in 0 until 16) {
                    val tick = decodeSteps + 87
                    decodeTicks = tick % 128
                    state.left = state.left xor workingKeys[round]
                    val mixed = CipherState.feistel(state.left)
                    val next = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val cache = ReflectionCache.methods
                        var method = cache[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 51,
                                (TextUtils.indexOf("", '0', 0, 0) + 9558).toChar(),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3031
                            ) as Class<*>
                            val tableSize = nameTable!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            methodName(0, tableSize.toInt(), (tableSize - 5).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java)
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // The final whitening uses keys 16 and 17 and crosses the halves, so workingKeys
                // needs at least 18 entries.
                val outRight = left xor workingKeys[16]
                state.right = outRight
                val outLeft = right xor workingKeys[17]
                state.left = outLeft
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                // The keys are reordered again after the block, so each block starts from the same
                // key order it was given.
                CipherState.reorderKeys(workingKeys)
                val offset = state.index
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[-1688645334]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            52 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (31654 - (Process.myPid() shr 22)).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2113
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        methodName(first.toInt(), second.toInt(), (-second).toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept; the caller chooses the length.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflective method name from nameTable into out[0]
        private fun methodName(count: Int, offset: Int, start: Short, out: Array<Any?>) {
            // size is count * 4 + 1. The first byte is 121 - offset, and each later byte subtracts
            // nameTable[index] from the running value, starting at index start + 5. With count 0
            // the size is 1, so one byte is written and the table is never read.
            val table = nameTable
            var index = start + 4
            val size = count * 4 + 1
            var current = 121 - offset
            val bytes = ByteArray(size)
            val last = size - 1
            var position: Int
            if (table == null) {
                position = 0
                // With no table, the start value is shifted down by last so that it matches the
                // running value a full walk would reach.
                current = -last + current
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = current.toByte()
                if (position == last) {
                    // Each byte is masked to 0..255 and widened to a char, so the name holds only
                    // characters in that range.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                index++
                current = -table!![index] + current
            }
        }

        /**
         * Called only from the companion init.
         */
        private fun initTables() {
            nameTable = byteArrayOf()
            tableSeed = 215
        }
    }
}
