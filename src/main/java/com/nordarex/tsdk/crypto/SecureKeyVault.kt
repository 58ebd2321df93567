/*
 * Builds an 80-byte secret at construction from RandomBytesFunction and sensor-driven entropy,
 * splits it into a 64-byte key block and a 16-byte tag block, and binds both into a Binding made
 * from the same KeySource. After construction, reads and replacements go through synchronized
 * methods, so binding changes and state transitions never interleave. State starts ACTIVE;
 * setBytes moves ACTIVE to RELEASED, and release moves any state to FAILED. Companion helpers
 * rebuild strings from tables through reflective methods cached in RuntimeClasses.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.hardware.SensorManager
import java.lang.reflect.Method

class SecureKeyVault(
    private val source: KeySource,
    context: Context,
) : KeyProvider {
    private val binding = Binding(source)
    /**
     * Volatile, so a read outside the synchronized methods sees the last value written by init,
     * setBytes or release.
     */
    @Volatile private var state: VaultState

    init {
        // The service name comes from decode; a service of another type makes the cast throw
        // ClassCastException and construction fail.
        val sensors = context.getSystemService(decode(-75, -23, 67319245, -1567069403, 28).intern()) as SensorManager
        val generator = MaterialGenerator(RandomBytesFunction, EntropyEngine(sensors))
        // The result must be a GeneratedMaterial or the cast throws, so dispatch's return type is
        // a precondition of construction.
        val material: SecretMaterial = MaterialGenerator.dispatch(
            arrayOf<Any?>(generator), -2083208360, 2083208361, System.identityHashCode(generator)
        ) as GeneratedMaterial
        // use closes the material when the block exits, including on exception, so both reads must
        // happen inside it.
        material.use {
            // Layout: [key block (64)][tag block (16)].
            val keyBytes = material.readBytes().copyOfRange(0, 64)
            val key = KeyBlock(keyBytes, source)
            // readBytes must return at least 80 bytes, otherwise this copyOfRange throws
            // IndexOutOfBoundsException.
            val tagBytes = material.readBytes().copyOfRange(64, 80)
            Binding.bind(binding, key, TagBlock(tagBytes, source))
        }
        // Set only after binding succeeds, so a failure above aborts construction before any state
        // exists.
        state = VaultState.ACTIVE
    }

    /**
     * Synchronized with the setters, so a read never sees a half-finished rebind.
     */
    @Synchronized override fun getBytes(slot: Int): ByteArray = Binding.read(binding, slot)

    @Synchronized fun setBytes(data: ByteArray) {
        Binding.rebind(binding, KeyBlock(data, source))
        // RELEASED and FAILED are left unchanged; only the first call from ACTIVE moves the state.
        if (state == VaultState.ACTIVE) state = VaultState.RELEASED
    }

    @Synchronized fun release(mark: ByteArray) {
        Binding.rebind(binding, KeyBlock(mark, source))
        // Unconditional, so a later setBytes leaves the state FAILED.
        state = VaultState.FAILED
    }

    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private val XOR_KEY = 0xf0a445a3044a0a79uL.toLong()
        private val nameTable: ByteArray? = byteArrayOf()
        private val offsetMask = 1496161954
        private val lengthMask = 71961188
        private val startKey = -4800289
        private val byteTable: ByteArray? = byteArrayOf()
        private val shortTable: ShortArray? = null

        // Rebuilds an obfuscated string from the lookup tables.
        private fun decode(mask: Byte, lengthSeed: Int, startSeed: Int, offset: Int, shift: Short): String {
            val cursor = DecodeCursor()
            val builder = StringBuilder()
            var length = lookupIndex(lengthSeed, lengthMask)
            val fromTable = length == -1
            if (fromTable) {
                var table = byteTable
                if (table != null) {
                    val mapped = ByteArray(table.size)
                    for (index in table.indices) {
                        mapped[index] = lookupByte(table[index].toInt())
                    }
                    table = mapped
                }
                length = if (table != null) {
                    val index = lookupIndex(offset, offsetMask)
                    ((byteTable!![index].toLong() xor XOR_KEY).toInt().toByte() +
                            (lengthMask.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    ((shortTable!![offset + (offsetMask.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort() +
                            (lengthMask.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // Starts at the far end of the table, because the loop reads entries with a
                // post-decrement.
                cursor.index = offset + length - 2 + (offsetMask.toLong() xor XOR_KEY).toInt() + (if (fromTable) 1 else 0)
                (beginDecode(cursor, startSeed, startKey, builder) as StringBuilder).append(cursor.current)
                cursor.previous = cursor.current
                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes = table != null
                // Starts at 1 because the first character is already appended, so the loop adds
                // length-1 more.
                cursor.count = 1
                while (cursor.count < length) {
                    if (useBytes) {
                        val value = (byteTable!![cursor.index--].toLong() xor XOR_KEY).toInt().toByte()
                        // Each character is the previous code plus ((entry + shift) xor mask); for
                        // example, a previous code of 65 and a term of 1 gives 66.
                        cursor.current = (cursor.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![cursor.index--].toLong() xor XOR_KEY).toInt().toShort()
                        cursor.current = (cursor.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.count++
                }
            }
            return builder.toString()
        }

        /**
         * Resolves a static two-int method once and caches it under a fixed key, so later calls
         * skip the class load.
         */
        private fun lookupIndex(value: Int, mask: Int): Int {
            try {
                var method = RuntimeClasses.methodCache[1450409688]
                if (method == null) {
                    val holder = RuntimeClasses.load(67, Char(38944), 829) as Class<*>
                    method = holder.getMethod(decodeName(0, 1, 0), Int::class.java, Int::class.java)
                    RuntimeClasses.methodCache[1450409688] = method
                }
                return (method as Method).invoke(null, value, mask) as Int
            } catch (e: Throwable) {
                // Rethrows the cause so callers see the exception raised inside the invoked method
                // rather than the reflective wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * Same caching pattern as lookupIndex, for a one-argument method that maps an int to a
         * byte.
         */
        private fun lookupByte(value: Int): Byte {
            try {
                var method = RuntimeClasses.methodCache[41066018]
                if (method == null) {
                    val holder = RuntimeClasses.load(27, Char(52538), 2165) as Class<*>
                    method = holder.getMethod(decodeName(0, 0, 0), Int::class.java)
                    RuntimeClasses.methodCache[41066018] = method
                }
                return (method as Method).invoke(null, value) as Byte
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Same caching pattern, invoking a four-argument method with the cursor and builder, which
         * it may change.
         */
        private fun beginDecode(cursor: DecodeCursor, seed: Int, key: Int, builder: StringBuilder): Any? {
            try {
                var method = RuntimeClasses.methodCache[1865008631]
                if (method == null) {
                    val holder = RuntimeClasses.load(41, Char(0), 182) as Class<*>
                    method = holder.getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                    RuntimeClasses.methodCache[1865008631] = method
                }
                return (method as Method).invoke(null, cursor, seed, key, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Produces length*4+1 characters: the first comes from the seed, and each later one
         * subtracts the next nameTable entry.
         */
        private fun decodeName(offset: Int, seed: Short, length: Byte): String {
            val size = length * 4 + 1
            val table = nameTable
            var position = 4 - offset * 4
            var value = 105 - seed * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // With a null table, value is reset from position; if length is 0, the loop returns
            // before indexing the table.
            if (table == null) {
                val previous = position
                position++
                value = previous + -last
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff maps each byte to a character code from 0 to 255.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                val next = table!![position]
                position++
                value += -next
            }
        }
    }
}
