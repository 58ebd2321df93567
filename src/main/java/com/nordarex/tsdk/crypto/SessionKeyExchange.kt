/*
 * Produces and consumes key material for a session exchange, using a SecureRandom supplied by the
 * caller. generateKey builds a session, keeps its Encryptor in a field, and returns an encoded
 * public payload labelled with a string rebuilt at runtime. decrypt requires that field to be set
 * first, hands it to a StringDecryptor4, and then replaces it with a freshly seeded Encryptor. The
 * companion rebuilds strings and reflected method names from shared static state (a byte table, a
 * seed char and a method cache), and its counter fields can raise exceptions depending on their
 * parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.security.SecureRandom

class SessionKeyExchange(private val random: SecureRandom) {
    companion object {
        /**
         * Byte table that buildString subtracts from to form names; initTable leaves it as an
         * empty array and resets offset.
         */
        private var table: ByteArray? = null
        private var offset: Int = 0
        private var seedChar: Char = '\u0000'
        private var seedChars: CharArray? = null

        // Counters driving the opaque branch predicates.
        private var phaseA: Int = 0
        private var phaseB: Int = 0
        private var stateIndex: Int = 0
        private var stateNext: Int = 0

        /**
         * initTable runs before initSeed, and both complete before the parity check, so a throw
         * here would abort class initialization after the tables are already set.
         */
        init {
            offset = 0
            initTable()
            phaseA = 0
            phaseB = 1
            stateIndex = 0
            stateNext = 1
            initSeed()
            val step = stateIndex + 121
            stateNext = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        internal fun initSeed() {
            seedChar = '\u59cf'
            seedChars = CharArray(0)
        }

        internal fun initTable() {
            table = ByteArray(0)
            offset = 0
        }

        // Decodes an obfuscated string constant of the given length into out[0].
        private fun decryptString(
            key: Byte, encoded: String?, length: Int, out: Array<Any?>
        ) {
            // A null encoded string gives a null charArray, and the pair loop later dereferences
            // it with !!, so null input only works when no character is read.
            val charArray: CharArray? = if (encoded != null) {
                val step = phaseA + 51
                phaseB = step % 128
                if (step % 2 == 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                encoded.toCharArray()
            } else {
                null
            }
            // PairState carries the current position, the two characters of a pair and their row
            // and column values between the reflected calls and the grid lookups that follow.
            val pairState = PairState()
            var caughtException: Throwable? = null

            // Any failure inside this block records the Throwable and leaves early; normal
            // completion returns from inside, so the code after the block only runs on error.
            run l1@{
                var chars = seedChars
                if (chars != null) {
                    // Each seed char is mapped through the same reflected int-to-char method to
                    // build the lookup table; if seedChars is null, chars stays null and table
                    // lookups use it as is.
                    val intermediate = CharArray(chars.size)
                    var idx = 0
                    while (idx < chars.size) {
                        val c = chars[idx]
                        val charValue = try {
                            val arg = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            // The cache key is shared by both reflected lookups in this method, so
                            // whichever runs first resolves the Method and later calls reuse it.
                            var method = cache[-2089971396]

                            if (method == null) {
                                val classObj = ReflectionCache.lookupClass(
                                    (ViewConfiguration.getTapTimeout() shr 16) + 38,
                                    (TextUtils.indexOf("", "", 0, 0) + 58892).toChar(),
                                    2037 - Color.green(0)
                                ) as Class<*>

                                val k = offset
                                val b1 = k.toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                buildString((k + 2).toByte().toInt(), b1.toInt(), b1.toInt(), nameHolder)
                                val funcName = nameHolder[0] as String
                                val params = arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                                method = classObj.getMethod(funcName, *params)
                                cache[-2089971396] = method
                            }

                            (method as Method).invoke(null, *arg) as Char
                        } catch (t: Throwable) {
                            caughtException = t
                            return@l1
                        }
                        intermediate[idx] = charValue
                        idx++

                        phaseB = (phaseA + 125) % 128
                    }
                    chars = intermediate
                }

                // The seed char goes through the same reflected mapping, and its code is then used
                // as the grid width for every row and column calculation below.
                val decoded = try {
                    val arg = arrayOf<Any?>(seedChar.code)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2089971396]

                    if (method == null) {
                        val classObj = ReflectionCache.lookupClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 38,
                            ((ViewConfiguration.getTapTimeout() shr 16) + 58892).toChar(),
                            TextUtils.indexOf("", "") + 2037
                        ) as Class<*>
                        val k = offset
                        val b1 = k.toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildString((k + 2).toByte().toInt(), b1.toInt(), b1.toInt(), nameHolder)
                        val funcName = nameHolder[0] as String
                        val params = arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
                        method = classObj.getMethod(funcName, *params)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *arg) as Char
                } catch (t: Throwable) {
                    caughtException = t
                    return@l1
                }

                // For an odd length the last character is decoded on its own by subtracting key,
                // and limit drops by one so the pair loop never reads past the end; for example,
                // length 5 gives pairs at 0 and 2 and a single character at 4.
                val final = CharArray(length)
                val limit: Int
                if (length % 2 != 0) {
                    limit = length - 1
                    final[limit] = ((charArray!![limit].code) - key).toChar()
                } else {
                    limit = length
                }
                // Walks the encoded text two characters at a time; pairState.pos is written back
                // before each bounds check so the reflected calls see the current position.
                if (limit > 1) {
                    phaseB = (phaseA + 105) % 128
                    var pos = 0
                    while (true) {
                        pairState.pos = pos
                        val p = pairState.pos
                        if (p >= limit) break

                        val first = charArray!![p]
                        pairState.first = first
                        val second = charArray[p + 1]
                        pairState.second = second

                        // A pair of identical characters skips the table and is shifted back by
                        // key directly; differing pairs go through the grid rules below.
                        if (first != second) {
                            val lineA_cache = ReflectionCache.methodCache
                            val lineA = try {
                                val args = arrayOf<Any?>(
                                    pairState, pairState, decoded.code,
                                    pairState, pairState, decoded.code,
                                    pairState, pairState, decoded.code,
                                    pairState, pairState, decoded.code,
                                    pairState
                                )
                                var lineA_method = lineA_cache[-2029485309]
                                if (lineA_method == null) {
                                    val classObj = ReflectionCache.lookupClass(
                                        48 - (Process.myPid() shr 22),
                                        TextUtils.getOffsetBefore("", 0).toChar(),
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2728
                                    ) as Class<*>

                                    val k = offset
                                    val b1 = k.toByte()
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    buildString((k + 1).toByte().toInt(), b1.toInt(), b1.toInt(), nameHolder)

                                    val name = nameHolder[0] as String
                                    val params = arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                        Any::class.java
                                    )

                                    lineA_method = classObj.getMethod(name, *params)
                                    lineA_cache[-2029485309] = lineA_method
                                }
                                (lineA_method as Method).invoke(null, *args) as Int
                            } catch (t: Throwable) {
                                caughtException = t
                                return@l1
                            }

                            val colA = pairState.colA
                            // When the reflected result equals colA, the first output char comes
                            // from a second reflected index and the second from row rowA, column
                            // colA of the width-wide grid.
                            if (lineA == colA) {
                                val index = try {
                                    val args = arrayOf<Any?>(
                                        pairState, pairState,
                                        decoded.code, decoded.code,
                                        pairState, pairState, decoded.code, decoded.code, pairState,
                                        decoded.code, pairState
                                    )
                                    var lineB_method = lineA_cache[1124461150]
                                    if (lineB_method == null) {
                                        val classObj = ReflectionCache.lookupClass(
                                            53 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                            View.MeasureSpec.getMode(0).toChar(),
                                            1052 - KeyEvent.getModifierMetaStateMask().toByte()
                                        ) as Class<*>
                                        val b1 = offset.toByte()
                                        val nameHolder = arrayOfNulls<Any>(1)
                                        buildString(b1.toInt(), b1.toInt(), b1.toInt(), nameHolder)
                                        val name = nameHolder[0] as String
                                        val params = arrayOf<Class<*>>(
                                            Any::class.java, Any::class.java, Int::class.javaPrimitiveType!!,
                                            Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java,
                                            Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!,
                                            Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java
                                        )
                                        lineB_method = classObj.getMethod(name, *params)
                                        lineA_cache[1124461150] = lineB_method
                                    }
                                    (lineB_method as Method).invoke(null, *args) as Int
                                } catch (t: Throwable) {
                                    caughtException = t
                                    return@l1
                                }
                                // Grid cells are stored row by row, so row r and column c are
                                // found at r * width + c.
                                val v1 = pairState.rowA * decoded.code + pairState.colA
                                final[pairState.pos] = chars!![index]
                                final[pairState.pos + 1] = chars!![v1]
                            } else {
                                val rowB = pairState.rowB
                                val rowA = pairState.rowA
                                // Same row: both columns move one step left with wraparound; with
                                // width 5 and colB 0, (0 + 5 - 1) % 5 gives 4, the last column.
                                if (rowB == rowA) {
                                    phaseA = (phaseB + 13) % 128
                                    val newColB = (pairState.colB + decoded.code - 1) % decoded.code
                                    pairState.colB = newColB
                                    val newColA = (colA + decoded.code - 1) % decoded.code
                                    pairState.colA = newColA
                                    final[pairState.pos] = chars!![rowB * decoded.code + newColB]
                                    final[pairState.pos + 1] = chars!![rowA * decoded.code + newColA]
                                } else {
                                    // Different rows and columns: each character takes the other's
                                    // column in its own row, so first gets (rowB, colA) and second
                                    // gets (rowA, colB).
                                    val v1 = rowA * decoded.code + pairState.colB
                                    final[pairState.pos] = chars!![rowB * decoded.code + colA]
                                    final[pairState.pos + 1] = chars!![v1]
                                }
                            }
                        } else {
                            phaseA = (phaseB + 1) % 128
                            final[p] = ((first.code) - key).toChar()
                            final[p + 1] = ((second.code) - key).toChar()
                        }
                        // Advancing from pairState.pos rather than the local p means any change a
                        // reflected call makes to pos carries into the next pair.
                        pos = pairState.pos + 2
                    }
                }

                // Every output char, including those from the odd-length tail, is XORed with the
                // same 16-bit constant as a final step.
                var m = 0
                while (m < length) {
                    phaseB = (phaseA + 25) % 128
                    final[m] = (final[m].code xor 0x359a).toChar()
                    m++
                }
                out[0] = String(final)
                return
            }

            // A failure carrying a cause, such as the wrapper that Method.invoke throws, is
            // unwrapped so callers see the underlying exception.
            val throwable = caughtException!!
            val cause = throwable.cause
            if (cause != null) {
                throw cause
            }
            throw throwable
        }

        // Rebuilds a reflected method name from the byte table.
        private fun buildString(
            start: Int, sizeKey: Int, indexKey: Int,
            out: Array<Any?>
        ) {
            // Fills a byte array of length 1 - 2 * sizeKey: the first byte is start * 2 + 112, and
            // each later byte is the previous value minus the next table entry, read as ISO-8859-1
            // text.
            val localArray = table
            // index is incremented before each table read, so the first entry used is at 4 -
            // indexKey * 4; a positive sizeKey makes the array size negative and allocation
            // throws.
            var index = 3 - (indexKey * 4)
            val size = 1 - (sizeKey * 2)
            var seed = (start * 2) + 112
            val result = ByteArray(size)
            val maxIndex = size - 1
            if (localArray == null) {
                var idx = 0
                seed = -maxIndex + index
                while (idx != maxIndex) {
                    result[idx] = seed.toByte()
                    index++
                    idx++
                    seed -= localArray!![index]
                }
                result[idx] = seed.toByte()
                out[0] = String(result, Charsets.ISO_8859_1)
            } else {
                var idx = 0
                while (idx != maxIndex) {
                    result[idx] = seed.toByte()
                    index++
                    idx++
                    seed -= localArray[index]
                }
                result[idx] = seed.toByte()
                out[0] = String(result, Charsets.ISO_8859_1)
            }
        }
    }

    /**
     * Set by generateKey and initEncryptor; reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var encryptor: Encryptor

    /**
     * Builds a session backed by the instance's SecureRandom, then pulls two results out of it
     * through SessionInfo.dispatch, keyed on the session's identity hash.
     */
    fun generateKey(): ByteArray {
        val session = SecureSessionFactory().apply {
            setRandomSource(RandomSource(random))
        }.build()

        // The first dispatch result must be an Encryptor, and it is kept so decrypt can use it
        // later.
        val key = SessionInfo.dispatch(arrayOf(session), 328313700, -328313700, System.identityHashCode(session)) as Encryptor

        encryptor = key
        // The second dispatch result must be a FlagHolder; it is converted to a public key and
        // serialized with toPayload.
        val origPub = PublicKeyConverter.convert(SessionInfo.dispatch(arrayOf(session),
            1060029733,
            -1060029732,
            System.identityHashCode(session)) as FlagHolder)
            .toPayload()

        // Key and length for the label string come from platform helpers and are passed to
        // decryptString with an empty encoded string.
        val nameKey = (79 - Color.green(0)).toByte()
        val nameLength = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 3
        val nameHolder = arrayOfNulls<Any>(1)
        decryptString(nameKey, "", nameLength, nameHolder)

        // The label is interned and encoded together with the public payload, and the returned
        // bytes are the method's result.
        val result: ByteArray = Asn1Encodable.dispatch(arrayOf(origPub, (nameHolder[0] as String).intern()), 391918853, -391918853, System.identityHashCode(origPub)) as ByteArray

        stateNext = (stateIndex + 45) % 128

        return result
    }

    /**
     * Parses the peer's encoded key through PayloadWriter and DigestInfo and feeds the digest
     * bytes to a StringDecryptor4 that holds the current encryptor.
     */
    fun decrypt(encodedPeerKey: ByteArray): ByteArray {
        val decryptor = StringDecryptor4()
        // This check only adjusts a counter; if the field is unset, the next line still throws
        // UninitializedPropertyAccessException.
        if (!this::encryptor.isInitialized) {
            stateIndex = (stateNext + 83) % 128
        }
        // The decryptor receives the existing encryptor before initEncryptor reassigns the field,
        // so this call works with the earlier instance.
        decryptor.setEncryptor(encryptor)
        initEncryptor()

        // The output buffer length is StringDecryptor4.blockSize(), and process writes into it in
        // place.
        val out = ByteArray(StringDecryptor4.blockSize())
        val processed = DigestInfo.wrap(PayloadWriter.wrap(encodedPeerKey)).getDigest().getBytes()
        decryptor.process(Decryptor(processed), out)

        // The exception is raised when stateNext is even, since adding 67 then gives an odd step;
        // in that case out is never returned.
        val step = stateNext + 67
        stateIndex = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return out
    }

    /**
     * Replaces the stored encryptor with one seeded from 32 fresh bytes of the instance's
     * SecureRandom.
     */
    fun initEncryptor() {
        val seed = ByteArray(32)
        random.nextBytes(seed)
        val key = Encryptor(seed)
        encryptor = key

        stateIndex = (stateNext + 93) % 128
    }
}
