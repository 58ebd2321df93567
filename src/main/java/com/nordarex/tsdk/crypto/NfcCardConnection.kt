/*
 * Adapts an Android IsoDep to the CardConnection interface and logs each connect, close and
 * exchange through StringLogger. Every transceive first fires the supplied Trigger, then logs the
 * command, sends it, logs the reply and returns it unchanged. Log texts come from decrypt, which
 * builds each string one character at a time through two static methods. Those methods are found
 * by reflection, under names built by methodName, and cached in ReflectionCache.methodCache.
 * Callers must connect before exchanging and close afterwards, and the class itself does not
 * enforce this order.
 */
package com.nordarex.tsdk.crypto

import android.nfc.tech.IsoDep
import java.io.IOException
import java.lang.reflect.Method

class NfcCardConnection(private val connTrigger: Trigger, private val isoDep: IsoDep) : CardConnection {
    override fun connect(timeout: Long) {
        StringLogger.log(arrayOf<Any?>(LogTag.TAG, decrypt("", 40111).intern()), 1445757122, -1445757115,
            System.currentTimeMillis().toInt()
        )
        // The Long is narrowed with toInt, so values above Int.MAX_VALUE wrap rather than clamp,
        // and the timeout is set before connect runs.
        isoDep.setTimeout(timeout.toInt())
        isoDep.connect()
    }

    /**
     * Declared so that Java callers see the IOException that IsoDep.close can raise.
     */
    @Throws(IOException::class)
    override fun close() {
        StringLogger.log(arrayOf<Any?>(LogTag.TAG, decrypt("", 52177).intern()), 1445757122, -1445757115,
            System.currentTimeMillis().toInt()
        )
        isoDep.close()
    }

    override fun transceive(command: ByteArray): ByteArray {
        // Fires before anything is logged or sent, so it runs even when the exchange below throws.
        connTrigger.fire()
        StringLogger.log(arrayOf<Any?>(LogTag.TAG, decrypt("", 50989).intern()
                + ByteFormatter.format(arrayOf<Any?>(command), 297113032, -297113031,
                    System.currentTimeMillis().toInt()) as String), 1445757122, -1445757115,
            System.currentTimeMillis().toInt()
        )

        // This is a blocking exchange, and an IOException here propagates and skips the response
        // log.
        val response = isoDep.transceive(command)
        StringLogger.log(arrayOf<Any?>(LogTag.TAG, decrypt("", 20287).intern()
                + ByteFormatter.format(arrayOf<Any?>(response), 297113032, -297113031,
                    System.currentTimeMillis().toInt()) as String), 1445757122, -1445757115,
            System.currentTimeMillis().toInt()
        )
        return response
    }

    companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        private const val NAME_SEED = 131
        private const val XOR_KEY: Long = -7825725201901723496L

        // Decodes an obfuscated string; each character is decoded and the position advanced
        // by methods that are loaded reflectively.
        private fun decrypt(encoded: String, key: Int): String {
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.key = key
            val values = LongArray(chars.size)
            state.index = 0
            // In the first pass the loop never increments state.index itself, so it relies on the
            // step call to move forward.
            while (state.index < chars.size) {
                val index = state.index
                val decoded = unwrapped {
                    decodeMethod().invoke(null, chars[index].code, state, state) as Long
                }
                values[index] = decoded xor (XOR_KEY xor 0x34278295192ff578L)
                unwrapped { stepMethod().invoke(null, state, state) }
            }
            val result = CharArray(chars.size)
            state.index = 0
            // The second pass keeps only the low 16 bits of each long as a char, again advancing
            // through the step call.
            while (state.index < chars.size) {
                val index = state.index
                result[index] = values[index].toInt().toChar()
                unwrapped { stepMethod().invoke(null, state, state) }
            }
            return String(result)
        }

        // Rethrows the cause of a failed reflective call when there is one.
        private inline fun <T> unwrapped(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                // Catches every Throwable, not only reflective failures, so any exception with a
                // cause is replaced by that cause.
                throw e.cause ?: e
            }
        }

        private fun stepMethod(): Method {
            // Each Method is cached under a fixed int key, so reflection runs only on the first
            // lookup.
            val cache = ReflectionCache.methodCache
            var method = cache[-1317872680]
            if (method == null) {
                val owner = ReflectionCache.loadClass(46, 43184.toChar(), 1106) as Class<*>
                // 131 and 5 is 1, so first is 1 and second is 0, and with count 0 the name is one
                // byte long.
                val first = (NAME_SEED and 5).toByte()
                val second = (first - 1).toByte()
                method = owner.getMethod(methodName(first, second.toInt(), second),
                    Any::class.java, Any::class.java)
                cache[-1317872680] = method
            }
            return method as Method
        }

        private fun decodeMethod(): Method {
            val cache = ReflectionCache.methodCache
            var method = cache[-948056705]
            if (method == null) {
                val owner = ReflectionCache.loadClass(69, 32226.toChar(), 934) as Class<*>
                // Both values are 0, so methodName again gets count 0 and returns a one-byte name.
                val first: Byte = 0
                val second: Byte = first
                method = owner.getMethod(methodName(first, second.toInt(), second),
                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                cache[-948056705] = method
            }
            return method as Method
        }

        // Builds a method name from the seed values and the name table.
        private fun methodName(start: Byte, offset: Int, count: Byte): String {
            val table = nameTable
            var value = start + 97
            // Output length is count*3+1, so count 2 gives 7 bytes: the first is start+97 and each
            // later one adds the next table entry.
            val length = count * 3 + 1
            // Position is incremented before each read, so reading starts at index 4 when offset
            // is 0.
            var position = 3 - offset * 3
            val out = ByteArray(length)
            if (table == null) {
                value = position + length
            }
            var written = 0
            while (true) {
                val next = written + 1
                out[written] = value.toByte()
                if (next == length) {
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                value += table!![position]
                written = next
            }
        }
    }

}
