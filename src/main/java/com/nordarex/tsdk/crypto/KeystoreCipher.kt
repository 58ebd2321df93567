/*
 * Encrypts byte arrays with a secret key kept in the platform KeyStore and decrypts them with the
 * IV saved at encryption time. encrypt and decrypt both get the key through loadKey, which reads
 * the store each call and falls back to the companion's createKey when no secret-key entry exists
 * under the alias. The transformation, store type, provider, alias, block mode and padding are
 * produced at runtime by decodeChars and decodePairs. Those decoders call static helpers that are
 * found by reflection and cached in ReflectionCache.methods by integer id. deleteKey and createKey
 * each make two Invoker.dispatch calls before they touch the store.
 */
package com.nordarex.tsdk.crypto

import android.security.keystore.KeyGenParameterSpec
import java.lang.reflect.Method
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/** Encrypts and decrypts with an AES key held in the platform keystore. */
class KeystoreCipher(private val dispatcher: Invoker) {

    /**
     * No IV is passed to init, so the provider chooses one. It is read back from cipher.iv after
     * doFinal and Base64-encoded next to the ciphertext, because decrypt needs both.
     */
    fun encrypt(plain: ByteArray): Encrypted.Payload {
        // Uses the same decodeChars call as decrypt, so both directions get the same
        // transformation name.
        val cipher = Cipher.getInstance(decodeChars("", 10_007).intern())
        cipher.init(Cipher.ENCRYPT_MODE, loadKey())
        val ciphertext = cipher.doFinal(plain)
        val encoded = Base64Codec.encode(ciphertext)
        val iv = Base64Codec.encode(cipher.iv)
        return Encrypted.Payload(encoded, iv)
    }

    @Throws(
        InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class,
        IllegalBlockSizeException::class, NoSuchPaddingException::class
    )
    fun decrypt(payload: Encrypted.Payload): ByteArray {
        val cipher = Cipher.getInstance(decodeChars("", 10_007).intern())
        // The 128-bit tag length must match the one used when the data was encrypted. If the key
        // was deleted and recreated in between, loadKey returns a different key and doFinal throws
        // instead of returning data.
        cipher.init(
            Cipher.DECRYPT_MODE, loadKey(),
            // the payload's stored IV
            GCMParameterSpec(
                128, Base64Codec.decode(
                    Encrypted.Payload.dispatch(
                        arrayOf<Any?>(payload), 728654997, -728654996, System.identityHashCode(payload)
                    ) as String
                )
            )
        )
        // the payload's stored ciphertext
        return cipher.doFinal(
            Base64Codec.decode(
                Encrypted.Payload.dispatch(
                    arrayOf<Any?>(payload), -1371490444, 1371490444, System.identityHashCode(payload)
                ) as String
            )
        )
    }

    /** Drops the keystore entry. */
    fun deleteKey() {
        // The first call passes a decoded string and the current time cut to Int. The second
        // passes this instance's Invoker with code 29, where createKey uses 28.
        Invoker.dispatch(
            arrayOf<Any?>(decodePairs("", 11).intern()), -2022608847, 2022608852,
            System.currentTimeMillis().toInt()
        )
        Invoker.dispatch(arrayOf<Any?>(dispatcher, 29, null, null, 6), -464542728, 464542735, 29)
        // Uses the same store type as loadEntry. load(null) is needed because a KeyStore must be
        // initialized before entries can be read or deleted.
        val store = KeyStore.getInstance(decodeChars("", 56467).intern())
        store.load(null)
        // Uses the same alias as createKey and loadEntry. After this call, the next encrypt or
        // decrypt generates a fresh key, so payloads made before it can no longer be decrypted.
        store.deleteEntry(decodePairs("", 25).intern())
    }

    /**
     * The key is looked up on every call, not cached in a field, so deleteKey takes effect
     * immediately.
     */
    private fun loadKey(): SecretKey {
        val key = loadEntry()?.secretKey
        if (key != null) return key
        // Reached when the alias is absent or holds a non-secret entry. The companion dispatch
        // ignores its int arguments and calls createKey with this instance in args[0].
        return dispatch(arrayOf<Any?>(this), 239647002, -239647002, System.identityHashCode(this)) as SecretKey
    }

    companion object {
        private const val CHAR_KEY = 795014960569611168L
        private const val PAIR_KEY_FIRST = '\u4589'
        private const val PAIR_KEY_SECOND = '\uedb8'
        private const val PAIR_ROUND_KEY_FIRST = '\u5ad5'
        private const val PAIR_ROUND_KEY_SECOND = '\u1265'
        private const val NAME_SEED = 109
        private val NAME_BYTES: ByteArray? = byteArrayOf()

        /** Entry point that creates a new keystore key for the [KeystoreCipher] in `args[0]`. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any = createKey(args)

        /**
         * args[0] must be a KeystoreCipher, or the cast throws ClassCastException. generateKey
         * both returns the key and stores it under the alias in the provider's store, which is
         * where later loadEntry calls find it.
         */
        private fun createKey(args: Array<Any?>): Any {
            val owner = args[0] as KeystoreCipher
            Invoker.dispatch(
                arrayOf<Any?>(decodePairs("", 34).intern()), -2022608847, 2022608852,
                System.currentTimeMillis().toInt()
            )
            Invoker.dispatch(arrayOf<Any?>(owner.dispatcher, 28, null, null, 6), -464542728, 464542735, 28)
            val algorithm = decodeChars("", 35023).intern()
            // The provider name comes from the same decodeChars call as the store type in
            // loadEntry, so the generated key lands in the store that is read back.
            val keyGenerator = KeyGenerator.getInstance(algorithm, decodeChars("", 56467).intern())
            // purpose 3: encrypt and decrypt
            val builder = KeyGenParameterSpec.Builder(decodePairs("", 25).intern(), 3)
            builder.setKeySize(256)
            builder.setBlockModes(decodeChars("", 7283).intern())
            builder.setEncryptionPaddings(decodeChars("", 29101).intern())
            val spec = builder.build()
            keyGenerator.init(spec)
            return keyGenerator.generateKey()
        }

        /**
         * Returns null both for a missing alias and for an entry that is not a SecretKeyEntry,
         * because of the safe cast. A null protection parameter is passed to getEntry.
         */
        private fun loadEntry(): KeyStore.SecretKeyEntry? {
            val store = KeyStore.getInstance(decodeChars("", 56467).intern())
            store.load(null)
            return store.getEntry(decodePairs("", 25).intern(), null) as? KeyStore.SecretKeyEntry
        }

        /** Looks up a reflected method in the shared cache, resolving and storing it on a miss. */
        private fun cachedMethod(
            id: Int, classId: Int, classKey: Char, classSize: Int,
            name: () -> String, vararg types: Class<*>
        ): Method {
            // The name lambda runs only on a cache miss. getMethod finds public methods only, and
            // invoke with a null receiver below requires a static method.
            val methods = ReflectionCache.methods
            var method = methods[id]
            if (method == null) {
                val owner = ReflectionCache.resolveClass(classId, classKey, classSize) as Class<*>
                method = owner.getMethod(name(), *types)
                methods[id] = method
            }
            return method as Method
        }

        /**
         * The decode loops change state.index only through calls like this, so the loops end only
         * if this method moves the index forward.
         */
        private fun advanceChar(state: DecodeState) {
            cachedMethod(-1317872680, 46, 43184.toChar(), 1106, {
                // With NAME_SEED 109, first is 109 and 3 = 1, second is -1, and count is 0, so
                // decodeName builds a single byte.
                val first = (NAME_SEED and 3).toByte()
                val second = (-first).toByte()
                decodeName(first, second, (second + 1).toByte().toShort())
            }, Any::class.java, Any::class.java).invoke(null, state, state)
        }

        /**
         * Works in two passes over the same DecodeState. The first maps each char to a Long
         * through a reflected helper and masks it. The second narrows each Long to a Char.
         */
        private fun decodeChars(s: String, key: Int): String {
            val chars = s.toCharArray()
            val state = DecodeState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            return try {
                while (state.index < chars.size) {
                    val position = state.index
                    val transform = cachedMethod(-948056705, 69, 32226.toChar(), 934, {
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        decodeName(first, second, (second + 1).toByte().toShort())
                    }, Integer.TYPE, Any::class.java, Any::class.java)
                    val value = transform.invoke(null, chars[position].code, state, state) as Long
                    // The mask is fixed per build, being CHAR_KEY xor a constant, and applies the
                    // same way at every position.
                    values[position] = value xor (CHAR_KEY xor 0x34278295192ff578L)
                    advanceChar(state)
                }
                val result = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    // toInt().toChar() keeps only the low 16 bits of each Long.
                    result[state.index] = values[state.index].toInt().toChar()
                    advanceChar(state)
                }
                String(result)
            } catch (e: Throwable) {
                // Reflective invoke wraps helper failures in InvocationTargetException, so its
                // cause is rethrown to show callers the original exception.
                throw e.cause ?: e
            }
        }

        private fun mixPair(value: Int, mixed: Int, shifted: Int, roundKey: Int): Char =
            cachedMethod(
                278554171, 43, 52893.toChar(), 339, { "" },
                Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE
            ).invoke(null, value, mixed, shifted, roundKey) as Char

        /**
         * Reads the input two chars at a time, so each step reads index + 1, and the helper at the
         * bottom of the loop has to move the index past both. The output is cut to length chars,
         * which must not exceed the input size.
         */
        private fun decodePairs(s: String, length: Int): String {
            val chars = s.toCharArray()
            val state = CipherPosition()
            val result = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            return try {
                while (state.index < chars.size) {
                    pair[0] = chars[state.index]
                    pair[1] = chars[state.index + 1]
                    var sum = 58224
                    // Each of the 16 rounds updates the second char from the first, then the first
                    // from the new second. sum falls by 40503 per round, from 58224 to -589824
                    // after the last.
                    for (round in 0 until 16) {
                        val high = pair[0].code
                        val mixedHigh = (high + sum) xor ((high shl 4) +
                            (PAIR_KEY_FIRST.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                        pair[1] = mixPair(pair[1].code, mixedHigh, high ushr 5, PAIR_ROUND_KEY_FIRST.code)
                        val low = pair[1].code
                        val mixedLow = (low + sum) xor ((low shl 4) +
                            (PAIR_KEY_SECOND.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                        pair[0] = mixPair(pair[0].code, mixedLow, low ushr 5, PAIR_ROUND_KEY_SECOND.code)
                        sum -= 40503
                    }
                    result[state.index] = pair[0]
                    result[state.index + 1] = pair[1]
                    cachedMethod(575768547, 39, '\u0000', 1740, {
                        val first = (NAME_SEED and 0x1f).toByte()
                        val second: Byte = -1
                        decodeName(first, second, (second + 1).toByte().toShort())
                    }, Any::class.java, Any::class.java).invoke(null, state, state)
                }
                String(result, 0, length)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds count * 3 + 1 bytes, starting from first + 97 and adding NAME_BYTES[index] after
         * each step, with index starting at second + 4. With count 0, size is 1, so the first byte
         * is returned before NAME_BYTES is read.
         */
        private fun decodeName(first: Byte, second: Byte, count: Short): String {
            val bytes = NAME_BYTES
            val size = count * 3 + 1
            var index = second + 4
            var value = first + 97
            val result = ByteArray(size)
            val last = size - 1
            // When NAME_BYTES is null, the starting index is added to the first value.
            if (bytes == null) value += index
            var position = 0
            while (true) {
                index++
                result[position] = value.toByte()
                // ISO-8859-1 maps each byte to exactly one char, so the result has size chars.
                if (position == last) return String(result, Charsets.ISO_8859_1)
                position++
                value += bytes!![index]
            }
        }
    }
}
