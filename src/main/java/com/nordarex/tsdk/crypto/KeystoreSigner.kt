/*
 * Wraps an Android Keystore key pair for signing. ensureKey creates the key under a fixed alias,
 * with an attestation challenge, only when it is absent; sign loads the private key entry and
 * signs bytes; certificateChain returns the chain stored for that alias. The store type, alias,
 * digest, padding and algorithm names are produced at runtime by companion decoders from shared
 * tables. Those decoders call helper methods found by reflection and memoised in
 * DexLoader.methodCache under integer keys. The store is loaded in init, so callers should run
 * ensureKey before sign.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.Signature
import java.security.cert.Certificate

/**
 * Cryptographic signer using a private key held in the Android Keystore
 */
class KeystoreSigner {
    /**
     * The type name comes from decryptString, which reads the companion tables, so those tables
     * must hold their data before the first instance is built; the store stays unusable until init
     * loads it.
     */
    private val keyStore: KeyStore = KeyStore.getInstance(
        decryptString((9 - Color.green(0)).toByte(), "", 15 - (KeyEvent.getMaxKeyCode() shr 16)).intern()
    )
    /**
     * The same decoded alias is used by every keystore call on this instance, and intern() makes
     * equal decoded aliases share one String object.
     */
    private val alias: String = decodeString(
        intArrayOf(), SystemClock.uptimeMillis().compareTo(0L) + 4
    ).intern()

    /**
     * State here is shared by all instances: stringData feeds decodeMethodName, charTable and mask
     * feed decryptString, and keyWords feeds decodeString.
     */
    companion object {
        private var stringData = byteArrayOf()
        private var charTable = charArrayOf()
        private var mask: Char = '\u59cf'
        private var keyWords = intArrayOf()

        /**
         * Calls a static method resolved through the shared method cache,
         * unwrapping the cause of any reflective failure
         */
        private fun invokeCached(key: Int, args: Array<Any?>, resolve: () -> Method): Any? {
            // Any failure, whether in resolve, the cache or the invocation itself, lands in the
            // catch below.
            try {
                val cache = DexLoader.methodCache
                // A method is resolved once per key; later calls with the same key reuse the
                // cached Method and skip resolve entirely, so two call sites sharing a key must
                // resolve the same method.
                var method = cache[key]
                if (method == null) {
                    method = resolve()
                    cache[key] = method
                }
                // The null receiver means the resolved method has to be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps a thrown exception in InvocationTargetException; rethrowing its
                // cause lets callers see the invoked method's own exception, and the original is
                // rethrown when there is no cause.
                throw e.cause ?: e
            }
        }

        /**
         * Decodes a string encoded as character pairs over a lookup table
         */
        private fun decryptString(offset: Byte, encoded: String, length: Int): String {
            val source = encoded.toCharArray()
            val pair = PairState()
            // Each charTable entry is mapped through a reflective int-to-char call, and the result
            // is read as a grid indexed by row * width + column.
            val table = CharArray(charTable.size) { i ->
                invokeCached(-2089971396, arrayOf<Any?>(charTable[i].code)) {
                    val nameLength = stringData.size.toByte()
                    val owner = DexLoader.loadClass(
                        38 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 58891).toChar(),
                        Color.argb(0, 0, 0, 0) + 2037
                    ) as Class<*>
                    owner.getMethod(
                        decodeMethodName(0, nameLength.toInt(), (nameLength - 4).toByte().toInt()),
                        Int::class.javaPrimitiveType
                    )
                } as Char
            }
            // The grid width is derived from mask through the same cached method as the table
            // entries.
            val width = (invokeCached(-2089971396, arrayOf<Any?>(mask.code)) {
                val nameLength = stringData.size.toByte()
                val owner = DexLoader.loadClass(
                    37 - TextUtils.lastIndexOf("", '0'),
                    (58892 - Drawable.resolveOpacity(0, 0)).toChar(),
                    Color.alpha(0) + 2037
                ) as Class<*>
                owner.getMethod(
                    decodeMethodName(0, nameLength.toInt(), (nameLength - 4).toByte().toInt()),
                    Int::class.javaPrimitiveType
                )
            } as Char).code

            val buf = CharArray(length)
            var pairedLength = length
            // With an odd length the last char has no partner, so it is only shifted down by
            // offset and skipped by the pair loop.
            if (length % 2 != 0) {
                pairedLength = length - 1
                buf[pairedLength] = (source[pairedLength].code - offset).toChar()
            }
            // A length of 0 or 1 leaves no pairs, so only the odd tail and the final mask step
            // run.
            if (pairedLength > 1) {
                pair.index = 0
                while (pair.index < pairedLength) {
                    val start = pair.index
                    val first = source[start]
                    pair.first = first
                    val second = source[start + 1]
                    pair.second = second
                    // Two equal chars bypass the table and are each shifted down by offset.
                    if (first == second) {
                        buf[start] = (first.code - offset).toChar()
                        buf[start + 1] = (second.code - offset).toChar()
                    } else {
                        // The reflective call receives the pair state and width, and its result is
                        // compared with secondColumn to choose between the two table lookups
                        // below.
                        val columnCheck = invokeCached(
                            -2029485309,
                            arrayOf<Any?>(
                                pair, pair, width, pair, pair, width, pair, pair, width, pair, pair, width, pair
                            )
                        ) {
                            val owner = DexLoader.loadClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 48,
                                (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
                                (KeyEvent.getMaxKeyCode() shr 16) + 2728
                            ) as Class<*>
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            owner.getMethod(
                                decodeMethodName(0, 2, 0),
                                objectType, objectType, intType, objectType, objectType, intType,
                                objectType, objectType, intType, objectType, objectType, intType, objectType
                            )
                        } as Int
                        val secondColumn = pair.secondColumn
                        if (columnCheck != secondColumn) {
                            val firstRow = pair.firstRow
                            val secondRow = pair.secondRow
                            if (firstRow == secondRow) {
                                // Same row: step both columns back by one
                                pair.firstColumn = (pair.firstColumn + width - 1) % width
                                // Adding width before subtracting keeps the value non-negative,
                                // since Kotlin's % keeps the dividend's sign: with width 5 and
                                // column 0, (0 + 5 - 1) % 5 = 4, wrapping to the last column.
                                pair.secondColumn = (secondColumn + width - 1) % width
                                val target = pair.index
                                buf[target] = table[firstRow * width + pair.firstColumn]
                                buf[target + 1] = table[secondRow * width + pair.secondColumn]
                            } else {
                                // Different rows and columns: swap the columns
                                val secondPosition = secondRow * width + pair.firstColumn
                                val target = pair.index
                                // Each output takes its own row and the other char's column: with
                                // width 5, rows 1 and 3 and columns 2 and 4 give indices 1 * 5 + 4
                                // = 9 and 3 * 5 + 2 = 17.
                                buf[target] = table[firstRow * width + secondColumn]
                                buf[target + 1] = table[secondPosition]
                            }
                        } else {
                            // Here the reflective call returns the first char's flat table index
                            // directly, while the second is computed from the pair's row and
                            // column.
                            val firstPosition = invokeCached(
                                1124461150,
                                arrayOf<Any?>(
                                    pair, pair, width, width, pair, pair, width, width, pair, width, pair
                                )
                            ) {
                                val owner = DexLoader.loadClass(
                                    ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 52,
                                    (48 - AndroidCharacter.getMirror('0').code).toChar(),
                                    TextUtils.indexOf("", '0', 0, 0) + 1054
                                ) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                owner.getMethod(
                                    decodeMethodName(0, 0, 0),
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                            } as Int
                            val secondPosition = pair.secondRow * width + pair.secondColumn
                            val target = pair.index
                            buf[target] = table[firstPosition]
                            buf[target + 1] = table[secondPosition]
                        }
                    }
                    // Pairs are consumed two source chars at a time, so the loop stops once the
                    // index reaches pairedLength.
                    pair.index += 2
                }
            }
            // The fixed XOR mask is applied last to every char, including the odd tail and equal
            // pairs.
            for (i in 0 until length) {
                buf[i] = (buf[i].code xor 0x359A).toChar()
            }
            return String(buf)
        }

        /**
         * Decodes a string encrypted as 32-bit word blocks with a 16-round cipher
         */
        private fun decodeString(wordData: IntArray, totalChars: Int): String {
            val state = BlockCipherState()
            val temp = CharArray(4)
            // Each block reads two ints and writes four chars, so the buffer holds two chars per
            // int.
            val output = CharArray(wordData.size * 2)

            val firstPass = IntArray(keyWords.size) { i ->
                invokeCached(2088758631, arrayOf<Any?>(keyWords[i])) {
                    val owner = DexLoader.loadClass(
                        34 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        KeyEvent.keyCodeFromString("").toChar(),
                        1242 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    owner.getMethod(decodeMethodName(0, 9, 0), Int::class.javaPrimitiveType)
                } as Int
            }
            val length = firstPass.size
            val expanded = IntArray(length)
            // Each keyWords entry passes through a reflective int-to-int call; the results are
            // copied into expanded so reorderKeys can permute that copy.
            val keys = IntArray(keyWords.size) { i ->
                invokeCached(2088758631, arrayOf<Any?>(keyWords[i])) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = DexLoader.loadClass(
                        KeyEvent.getModifierMetaStateMask().toByte() + 35,
                        View.MeasureSpec.getSize(0).toChar(),
                        1194 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                    ) as Class<*>
                    owner.getMethod(decodeMethodName(0, 9, 0), Int::class.javaPrimitiveType)
                } as Int
            }
            System.arraycopy(keys, 0, expanded, 0, length)

            state.position = 0
            while (state.position < wordData.size) {
                val wordPtr = state.position
                // Each int is split into high and low 16-bit halves; toChar keeps the low 16 bits,
                // so 0x00410042 gives 0x0041 and 0x0042.
                temp[0] = (wordData[wordPtr] shr 16).toChar()
                temp[1] = (wordData[wordPtr]).toChar()
                temp[2] = (wordData[wordPtr + 1] shr 16).toChar()
                temp[3] = (wordData[wordPtr + 1]).toChar()

                state.left = (temp[0].code shl 16) + temp[1].code
                state.right = (temp[2].code shl 16) + temp[3].code

                // reorderKeys runs before the rounds and again after each block, so every block
                // starts from the schedule the previous block left.
                BlockCipherState.reorderKeys(expanded)

                // Sixteen rounds consume expanded[0] to expanded[15]; each XORs the left half with
                // the round key, substitutes it, combines the result reflectively and swaps the
                // halves.
                for (round in 0 until 16) {
                    state.left = state.left xor expanded[round]
                    val substituted = BlockCipherState.roundFunction(state.left)
                    val roundResult = invokeCached(
                        -525720768, arrayOf<Any?>(state, substituted, state, state)
                    ) {
                        val owner = DexLoader.loadClass(
                            -16777165 - Color.rgb(0, 0, 0),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 9557).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 3032
                        ) as Class<*>
                        owner.getMethod(
                            decodeMethodName(0, 5, 0),
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                    } as Int
                    state.left = state.right
                    state.right = roundResult
                }

                val left = state.left
                val right = state.right
                // The final step XORs with expanded[16] and expanded[17] and exchanges the halves,
                // so keyWords needs at least 18 entries.
                val newRight = left xor expanded[16]
                state.right = newRight
                val newLeft = right xor expanded[17]
                state.left = newLeft
                temp[0] = (newLeft ushr 16).toChar()
                temp[1] = newLeft.toChar()
                temp[2] = (newRight ushr 16).toChar()
                temp[3] = newRight.toChar()

                BlockCipherState.reorderKeys(expanded)

                // position counts ints, so the block's four chars go to 2 * position through 2 *
                // position + 3.
                val charPtr = state.position
                output[charPtr * 2] = temp[0]
                output[charPtr * 2 + 1] = temp[1]
                output[charPtr * 2 + 2] = temp[2]
                output[charPtr * 2 + 3] = temp[3]

                // Advances the block position
                invokeCached(-1688645334, arrayOf<Any?>(state, state)) {
                    val owner = DexLoader.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 53,
                        (TextUtils.getOffsetBefore("", 0) + 31654).toChar(),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 2113
                    ) as Class<*>
                    owner.getMethod(decodeMethodName(0, 8, 0), Any::class.java, Any::class.java)
                }
            }
            // Cutting the output at totalChars drops the padding chars of the last block.
            return String(output, 0, totalChars)
        }

        /**
         * Decodes a reflective method name from the byte table
         */
        private fun decodeMethodName(lengthSeed: Byte, valueSeed: Int, indexSeed: Int): String {
            val bytes = stringData
            // The buffer length is 1 - 3 * lengthSeed, so a lengthSeed of 0 gives a one-byte name.
            val buf = ByteArray(1 - lengthSeed * 3)
            var nextByte = 3 - indexSeed * 3
            var nextChar = valueSeed + 112
            val maxIndex = buf.size - 1
            var bufIndex = 0

            while (true) {
                // The first char is written before the end check, so a one-byte buffer is filled
                // without reading stringData.
                buf[bufIndex] = nextChar.toByte()
                if (bufIndex == maxIndex) break
                ++bufIndex
                // Each further char is the previous value minus the next table byte, walking
                // stringData upward from index 4 - 3 * indexSeed.
                nextChar += -bytes[++nextByte]
            }
            // Each byte becomes one char with a zero high byte
            return String(CharArray(buf.size) { (buf[it].toInt() and 0xff).toChar() })
        }
    }

    init {
        // An Android Keystore must be loaded before any query; here load takes a null parameter,
        // and until then calls such as containsAlias throw KeyStoreException.
        keyStore.load(null)
    }

    /**
     * Generate key with attestation challenge
     */
    @Throws(WrappedError::class)
    private fun generateKey(attestationChallenge: ByteArray) {
        try {
            // The key is limited to signing and needs no user authentication, so it can sign
            // without the device being unlocked.
            val builder = KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_SIGN
            )
                .setDigests(
                    decodeString(intArrayOf(), KeyEvent.getModifierMetaStateMask().toByte() + 8).intern()
                )
                .setSignaturePaddings(
                    decryptString(
                        (39 - TextUtils.getCapsMode("", 0, 0)).toByte(), "", TextUtils.indexOf("", '0', 0) + 6
                    ).intern()
                )
                .setUserAuthenticationRequired(false)

            // Set attestation challenge for Key Attestation
            builder.setAttestationChallenge(attestationChallenge)

            // The algorithm and the provider name are both decoded at call time.
            val keyPairGenerator = KeyPairGenerator.getInstance(
                decryptString(
                    (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 42).toByte(), "",
                    3 - View.MeasureSpec.getSize(0)
                ).intern(),
                decryptString(
                    (8 - Process.getGidForName("")).toByte(), "", 15 - View.combineMeasuredStates(0, 0)
                ).intern()
            )

            keyPairGenerator.initialize(builder.build())
            // The returned pair is discarded because the keystore keeps it under alias.
            keyPairGenerator.generateKeyPair()
        } catch (e: Exception) {
            // Any generation failure is reported as WrappedError with code 2002.
            throw WrappedError(e, 2002)
        }
    }

    /**
     * Check if key exists in Android Keystore
     */
    @Throws(WrappedError::class)
    fun containsAlias(): Boolean {
        return try {
            keyStore.containsAlias(alias)
        } catch (e: KeyStoreException) {
            // Code 2003 separates lookup failures from generation failures.
            throw WrappedError(e, 2003)
        }
    }

    /**
     * Ensure key exists, generate if needed
     */
    @Throws(WrappedError::class)
    fun ensureKey(challenge: ByteArray) {
        // A key that already exists keeps its old attestation, and the new challenge is ignored.
        if (!containsAlias()) {
            generateKey(challenge)
        }
    }

    /**
     * Sign data using the keystore private key
     */
    fun sign(data: ByteArray): ByteArray {
        return try {
            // A missing alias or a non-private-key entry makes the cast throw, and the catch below
            // turns that into SigningException.
            val privateKeyEntry = keyStore.getEntry(alias, null) as KeyStore.PrivateKeyEntry
            val sig = Signature.getInstance(
                decodeString(intArrayOf(), 12 - TextUtils.lastIndexOf("", '0', 0)).intern()
            )

            val privateKey = privateKeyEntry.privateKey
            // The order initSign, update, sign is required by java.security.Signature; skipping
            // initSign makes update throw SignatureException.
            sig.initSign(privateKey)
            sig.update(data)
            sig.sign()
        } catch (e: Exception) {
            // Every failure, including a bad cast or an unknown algorithm, reaches callers as
            // SigningException.
            throw SigningException(e)
        }
    }

    /**
     * Get certificate chain for Key Attestation
     */
    val certificateChain: Array<Certificate>
        get() = keyStore.getCertificateChain(alias)
}
