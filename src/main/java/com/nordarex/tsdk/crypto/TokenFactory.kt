/*
 * TokenFactory hands out a UUID session identifier kept in a NameSource: sessionId verifies a
 * stored identifier with Engine.check or, when none is stored, issues a random one, while
 * sessionTag re-hashes an existing one and stores it again. Both methods run the same readiness
 * step (Engine.refresh, then Engine.isReady), which compares two strings built by decodeChars and
 * throws PinViewportException when they differ. An optional Reporter receives a numeric event code
 * for each outcome. The companion holds mutable static counters that most methods update modulo
 * 128, and some branches depend on their parity. Methods reached by reflection are cached in
 * ReflectionCache.methods by an integer key.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method
import java.util.UUID

/**
 * Issues and restores UUID session identifiers bound to the [Engine] and kept in a [NameSource].
 */
class TokenFactory private constructor(
    private val engine: Engine,
    private val level: NameSource,
    private val provider: Reporter? = null,
) {

    /**
     * Returns the stored session identifier if it passes the engine check. If nothing is stored,
     * a new random UUID is issued, stored with its hash and returned.
     *
     * @throws SetupException if the stored identifier fails the check
     * @throws PinViewportException if the engine integrity check fails
     */
    fun sessionId(): String {
        // The sum is reduced modulo 128 before it is stored, so seedCounterA stays in 0..127 for
        // non-negative counters.
        val step = seedCounterB + 53
        seedCounterA = step % 128
        val stored = level.name()
        if (step % 2 != 0) 66 / 0

        // A non-empty stored value must be a valid UUID string, because UUID.fromString throws
        // IllegalArgumentException otherwise.
        if (stored.isNotEmpty()) {
            val signature = level.signature()
            val storedUuid = UUID.fromString(stored)
            // Codec.apply turns the parsed UUID into the bytes that are checked against the stored
            // signature. Any return type other than ByteArray fails the cast with
            // ClassCastException.
            val storedBytes = Codec.apply(
                arrayOf<Any?>(storedUuid), -625559667, 625559670, System.currentTimeMillis().toInt()
            ) as ByteArray
            // On a match the stored identifier is returned unchanged, so an existing session
            // survives repeated calls.
            if (Engine.check(storedBytes, signature)) {
                return stored
            }
            // On a mismatch the reporter, if present, gets event code 24 with Unpacker.decode of
            // the stored text, and then SetupException is thrown, so a mismatching identifier is
            // never replaced here.
            provider?.let {
                val next = seedCounterA + 41
                seedCounterB = next % 128
                val eventData = Unpacker.decode(stored)
                Reporter.report(arrayOf<Any?>(it, 24, eventData, null, 4), -464542728, 464542735, 24)
            }
            throw SetupException()
        }

        // This point is reached only when nothing is stored, because the branch above either
        // returns or throws.
        if (provider != null) {
            val out = arrayOfNulls<Any>(1)
            decodeScrambled(null, "", null, 127, out)
            Reporter.report(
                arrayOf<Any?>((out[0] as String).intern()), -2022608847, 2022608852,
                System.currentTimeMillis().toInt()
            )
        }
        // If the engine is not ready after refresh, two decoded strings are compared. A mismatch
        // reports code 61 or 23, chosen by the parity of the counter sum, and throws. A match
        // reports a decoded message and issuing continues.
        Engine.refresh()
        if (!Engine.isReady()) {
            val first = arrayOfNulls<Any>(1)
            decodeChars(7, 0, '\u0000', first)
            val expected = (first[0] as String).intern()
            val second = arrayOfNulls<Any>(1)
            decodeChars(5, 7, 59508.toChar(), second)
            if (expected != (second[0] as String).intern()) {
                provider?.let {
                    val next = seedCounterB + 25
                    seedCounterA = next % 128
                    if (next % 2 != 0) {
                        Reporter.report(arrayOf<Any?>(it, 61, null, null, 57), -464542728, 464542735, 61)
                    } else {
                        Reporter.report(arrayOf<Any?>(it, 23, null, null, 6), -464542728, 464542735, 23)
                    }
                }
                throw PinViewportException()
            }
            val next = seedCounterA + 95
            seedCounterB = next % 128
            if (provider != null) {
                val out = arrayOfNulls<Any>(1)
                decodeScrambled(null, "", null, 127, out)
                val message = (out[0] as String).intern()
                PinViewportException()
                Reporter.report(arrayOf<Any?>(message), -1178705032, 1178705042, System.currentTimeMillis().toInt())
            }
        }

        // A fresh random UUID is hashed together with the engine instance, and the identifier text
        // and the hash are stored as a pair.
        val issued = randomId()
        val bound = Engine.hash(
            arrayOf<Any?>(engine, issued), -99824877, 99824877, System.identityHashCode(engine)
        ) as String
        val issuedText = issued.toString()
        level.store(issuedText, bound)
        // The reporter gets event code 31 once the new identifier has been stored.
        provider?.let {
            val eventData = Unpacker.decode(stored.take(4))
            Reporter.report(arrayOf<Any?>(it, 31, eventData, null, 4), -464542728, 464542735, 31)
        }
        return issued.toString()
    }

    /**
     * Binds the stored session identifier to the engine again and returns it.
     *
     * @throws PinViewportException if the engine integrity check fails
     * @throws ForceException if no identifier is stored
     */
    fun sessionTag(): String {
        // The stored name is read before the readiness step. Because that step runs first, an
        // engine failure throws PinViewportException even when nothing is stored.
        val stored = level.name()
        Engine.refresh()
        if (!Engine.isReady()) {
            val step = seedCounterB + 37
            seedCounterA = step % 128
            val first = arrayOfNulls<Any>(1)
            decodeChars(7, 0, '\u0000', first)
            val expected = (first[0] as String).intern()
            val second = arrayOfNulls<Any>(1)
            decodeChars(5, 7, 59508.toChar(), second)
            if (expected != (second[0] as String).intern()) {
                provider?.let {
                    // This path always reports code 23, unlike the parity choice made in
                    // sessionId.
                    Reporter.report(arrayOf<Any?>(it, 23, null, null, 6), -464542728, 464542735, 23)
                }
                throw PinViewportException()
            }
            if (provider != null) {
                val out = arrayOfNulls<Any>(1)
                decodeScrambled(null, "", null, 127, out)
                val message = (out[0] as String).intern()
                PinViewportException()
                Reporter.report(arrayOf<Any?>(message), -1178705032, 1178705042, System.currentTimeMillis().toInt())
            }
        }
        // With no stored identifier there is nothing to rebind, so code 46 is reported and
        // ForceException is thrown.
        if (stored.isEmpty()) {
            val step = seedCounterA + 9
            seedCounterB = step % 128
            provider?.let {
                val next = seedCounterA + 53
                seedCounterB = next % 128
                Reporter.report(arrayOf<Any?>(it, 46, null, null, 6), -464542728, 464542735, 46)
            }
            throw ForceException()
        }
        // Unlike sessionId, no signature check is made: the stored UUID is hashed again with the
        // current engine and the pair is overwritten.
        val parsed = UUID.fromString(stored)
        val bound = Engine.hash(
            arrayOf<Any?>(engine, parsed), -99824877, 99824877, System.identityHashCode(engine)
        ) as String
        val parsedText = parsed.toString()
        level.store(parsedText, bound)

        // The parity of seedCounterA + 105 picks the event. An even sum reports code 112 with the
        // first two characters, and an odd one reports code 44 with the first four. For example,
        // seedCounterA = 1 gives 106, which is even, so code 112 is used.
        provider?.let {
            val step = seedCounterA + 105
            seedCounterB = step % 128
            if (step % 2 == 0) {
                val eventData = Unpacker.decode(stored.take(2))
                Reporter.report(arrayOf<Any?>(it, 112, eventData, null, 5), -464542728, 464542735, 112)
            } else {
                val eventData = Unpacker.decode(stored.take(4))
                Reporter.report(arrayOf<Any?>(it, 44, eventData, null, 4), -464542728, 464542735, 44)
            }
        }

        return parsed.toString()
    }

    /**
     * Returns Engine.bytes() and advances seedCounterB as a side effect.
     */
    fun bytes(): ByteArray {
        val step = seedCounterA + 21
        seedCounterB = step % 128
        val result = Engine.bytes()
        if (step % 2 == 0) 78 / 0
        return result
    }

    /**
     * The call goes through encodeDispatch, which passes this factory and the data as a
     * two-element argument array.
     */
    fun encode(data: ByteArray): String =
        encodeDispatch(arrayOf<Any?>(this, data), -1070245451, 1070245451, System.identityHashCode(this)) as String

    companion object {
        // Counters and flags steering the control flow of the methods in this class.
        private var seedCounterA = 0
        /**
         * Every update below is a sum reduced modulo 128, so these counters stay in 0..127 for
         * non-negative values.
         */
        private var seedCounterB = 1
        private var counter = 0
        private var counterNext = 1
        private var flagA = true
        private var flagB = true

        /**
         * magicA is the argument of the reflective call that yields the shift used in
         * decodeScrambled.
         */
        private var magicA = 1517327188
        /**
         * magicLong is passed into each per-character mix in decodeChars.
         */
        private var magicLong = 1730606531899411895L
        /**
         * keyBytes feeds methodName and the name seeds in decodeScrambled. Reading keyBytes!![1]
         * requires at least two bytes.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * When charTable is null, decodeScrambled gets no table, and indexing it fails with a
         * NullPointerException.
         */
        private var charTable: CharArray? = CharArray(0)
        /**
         * charTable2 is read by decodeChars, and every index it computes must fall inside this
         * array.
         */
        private var charTable2 = CharArray(0)

        /**
         * Only args reaches encodeArgs. The key, check and salt parameters are not read.
         */
        @JvmStatic
        fun encodeDispatch(args: Array<Any?>, key: Int, check: Int, salt: Int): Any? = encodeArgs(args)

        /**
         * args[1] must be a ByteArray. args[0] is not read.
         */
        private fun encodeArgs(args: Array<Any?>): Any? {
            val data = args[1] as ByteArray
            val step = seedCounterA + 39
            seedCounterB = step % 128
            // Trace with seedCounterA = 0: step = 39 is odd, so Engine.encode runs. next = 37 is
            // also odd, so the encoded string is returned.
            if (step % 2 != 0) {
                val encoded = Engine.encode(data)
                val next = seedCounterA + 37
                seedCounterB = next % 128
                if (next % 2 != 0) {
                    return encoded
                }
                throw NullPointerException()
            }
            Engine.encode(data)
            throw NullPointerException()
        }

        /**
         * UUID.randomUUID returns a version-4 UUID from a secure random source. Both seed counters
         * move as a side effect.
         */
        private fun randomId(): UUID {
            val step = seedCounterA + 45
            seedCounterB = step % 128
            val uuid = UUID.randomUUID()
            val next = seedCounterB + 93
            seedCounterA = next % 128
            return uuid
        }

        // Looks up a method in the shared cache, loading its class on first use, and invokes it statically.
        private fun invokeCached(
            key: Int,
            classId: Int,
            classMark: Char,
            classOffset: Int,
            nameSeed: Int,
            parameterTypes: Array<Class<*>?>,
            vararg arguments: Any?,
        ): Any? {
            try {
                val cache = ReflectionCache.methods
                // Keying by an int means each distinct key resolves its class and method only
                // once. Later calls reuse the cached Method.
                var method = cache[key]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(classId, classMark, classOffset) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    methodName(0, 0, nameSeed, name)
                    // getMethod finds public methods only, matched by the built name and the exact
                    // parameter types.
                    method = owner.getMethod(name[0] as String, *parameterTypes)
                    cache[key] = method
                }
                // The null receiver means the target must be static.
                return (method as Method).invoke(null, *arguments)
            } catch (e: Throwable) {
                // InvocationTargetException is unwrapped so callers see the target's own
                // exception. A throwable without a cause is rethrown as is.
                throw e.cause ?: e
            }
        }

        // Decodes a string from the char table into out[0], reading the indices from data, text or indices.
        private fun decodeScrambled(text: String?, data: String?, indices: IntArray?, offset: Int, out: Array<Any?>) {
            val bytes: ByteArray? = if (data != null) (data as java.lang.String).getBytes("") else null
            val chars: CharArray?
            if (text != null) {
                val step = counterNext + 27
                counter = step % 128
                chars = text.toCharArray()
                if (step % 2 != 0) 52 / 0
            } else {
                chars = null
            }
            // Three input modes exist. flagB reads the bytes of data, flagA reads the chars of
            // text, and otherwise indices is used. The first enabled flag wins.
            val state = DecodeState()
            val source = charTable
            // Each table char is mapped through a cached reflective method before use. The
            // per-character shift is fetched once and subtracted from every looked-up char.
            val table: CharArray? = if (source != null) {
                val mapped = CharArray(source.size)
                for (i in source.indices) {
                    mapped[i] = invokeCached(
                        437526885, 51, 15254.toChar(), 424, keyBytes!!.size.toByte().toInt(),
                        arrayOf<Class<*>?>(Int::class.javaPrimitiveType), source[i].code
                    ) as Char
                }
                mapped
            } else {
                null
            }
            val shift = invokeCached(
                -1505531103, 42, '\u0000', 1152, (-keyBytes!![1]).toByte().toInt(),
                arrayOf<Class<*>?>(Int::class.javaPrimitiveType), magicA
            ) as Int

            if (flagB) {
                val step = counter + 73
                counterNext = step % 128
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = if (step % 2 == 0) 1 else 0
                // This loop ends only if the cached call below advances state.index, because the
                // loop never increments it itself.
                while (true) {
                    val index = state.index
                    val last = state.length - 1
                    if (index >= state.length) {
                        out[0] = String(result)
                        return
                    }
                    // Input is read back to front: with length 3, result[0] comes from element 2
                    // and result[2] from element 0. Each element plus offset selects the table
                    // entry.
                    result[index] = (table!![bytes[last - index] + offset].code - shift).toChar()
                    invokeCached(
                        1644889849, 33, 60900.toChar(), 1228, 5,
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java), state, state
                    )
                }
            }
            if (flagA) {
                state.length = chars!!.size
                val result = CharArray(state.length)
                state.index = 0
                val step = counter + 95
                counterNext = step % 128
                while (true) {
                    val index = state.index
                    val last = state.length - 1
                    if (index >= state.length) {
                        out[0] = String(result)
                        return
                    }
                    // In this mode offset is subtracted from the char code instead of added.
                    result[index] = (table!![chars[last - index].code - offset].code - shift).toChar()
                    invokeCached(
                        1644889849, 33, 60900.toChar(), 1228, 5,
                        arrayOf<Class<*>?>(Any::class.java, Any::class.java), state, state
                    )
                }
            }
            state.length = indices!!.size
            val result = CharArray(state.length)
            state.index = 0
            // The indices mode advances its own index, so it does not rely on a reflective call.
            while (state.index < state.length) {
                val index = state.index
                val last = state.length - 1
                result[index] = (table!![indices[last - index] - offset].code - shift).toChar()
                state.index = index + 1
            }
            out[0] = String(result)
        }

        // Decodes length chars of the second table, starting at start and mixed with seed, into out[0].
        private fun decodeChars(length: Int, start: Int, seed: Char, out: Array<Any?>) {
            // Work happens in two passes. The first turns each table char into a Long through two
            // cached calls that mix in the position, magicLong and seed. The second narrows each
            // Long to a Char.
            val longType = Long::class.javaPrimitiveType
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val step = counter + 47
                counterNext = step % 128
                // The counter's parity picks the index. For start = 7 and position = 2, an even
                // step gives 7 shl 2 = 28 and an odd step gives 9. With start = 0 the shift form
                // always reads element 0.
                val source = charTable2[if (step % 2 == 0) start shl position else start + position]
                val mixed = invokeCached(
                    1073987954, 35, 54922.toChar(), 2693, 1,
                    arrayOf<Class<*>?>(Int::class.javaPrimitiveType), source.code
                ) as Long
                values[position] = invokeCached(
                    1625422853, 47, 60672.toChar(), 2431, 0,
                    arrayOf<Class<*>?>(longType, longType, longType, Int::class.javaPrimitiveType),
                    mixed, cursor.position.toLong(), magicLong, seed.code
                ) as Long
                // Like decodeScrambled, the cursor is advanced only by this cached call.
                invokeCached(
                    -9173745, 38, '\u0000', 896, 2,
                    arrayOf<Class<*>?>(Any::class.java, Any::class.java), cursor, cursor
                )
            }
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val step = counter + 55
                counterNext = step % 128
                // toInt().toChar() keeps only the low 16 bits of each mixed value.
                chars[position] = values[position].toInt().toChar()
                invokeCached(
                    -9173745, 38, '\u0000', 896, 2,
                    arrayOf<Class<*>?>(Any::class.java, Any::class.java), cursor, cursor
                )
                if (step % 2 == 0) 73 / 0
            }
            out[0] = String(chars)
        }

        // Builds a reflective method name from the key bytes into out[0].
        private fun methodName(first: Byte, second: Byte, seed: Int, out: Array<Any?>) {
            // Callers pass first = 0 and second = 0, giving length 1 and a single byte of seed +
            // 99. For example, seed 5 writes the byte 104.
            val length = second * 2 + 1
            var index = 3 - first * 3
            var value = seed + 99
            val source = keyBytes
            val bytes = ByteArray(length)
            var written = 0
            if (source == null) {
                // Without keyBytes the first byte becomes length − index instead of seed + 99.
                value = -index + length
            }
            while (true) {
                index++
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == length) {
                    // Each byte is masked to 0..255 and used directly as a char code.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each later byte subtracts the next keyBytes entry from the running value,
                // starting at keyBytes[4].
                val delta = source!![index]
                written = next
                value = -delta + value
            }
        }
    }
}
