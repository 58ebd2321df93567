/*
 * Checks X.509 certificates and certificate paths by matching the subject name against a regular
 * expression, by comparing a Base64 digest of the public key with an expected string, and by
 * validating a path with PKIX using its own last certificate as the only trust anchor. The
 * validator's algorithm name is rebuilt at run time by decodeString. decodeString maps a character
 * table through methods found by reflection and cached in MethodLookup.methodCache, then combines,
 * rotates, reverses and shifts the characters. The names of those methods come from decodeName,
 * which reads keyBytes, so initKeys must run first; the init block makes sure it does.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertPath
import java.security.cert.CertPathValidator
import java.security.cert.Certificate
import java.security.cert.PKIXParameters
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate

object CertificateChecks {

    /**
     * Source characters for decodeString; every entry is mapped before a slice of them is taken.
     */
    private val charTable = charArrayOf()
    /**
     * Read by decodeName as a run of differences; its element 3 also seeds the name keys in
     * decodeString.
     */
    private var keyBytes: ByteArray? = null
    private var seedValue: Int = 0

    /**
     * Runs when the object is first used, so keyBytes is set before any decoder reads it.
     */
    init {
        initKeys()
    }

    /**
     * Hashes the public key of the certificate passed as the first element of [args].
     */
    @JvmStatic
    fun hashPublicKey(args: Array<Any?>, key: Int, check: Int, salt: Int): Any {
        // key, check and salt are ignored. The result is the ByteArray from computePublicKeyHash,
        // typed Any, so callers must cast it.
        return computePublicKeyHash(args)
    }

    @JvmStatic
    fun subjectMatches(certificate: X509Certificate, regex: String): Boolean {
        // containsMatchIn accepts a match anywhere in the name. "CN=Terminal" therefore matches
        // "CN=Terminal Root, O=X"; anchor the pattern with ^ and $ to require the whole name.
        val dn = certificate.subjectDN.name
        return Regex(regex).containsMatchIn(dn)
    }

    @JvmStatic
    fun publicKeyMatches(certificate: X509Certificate, pubKey: String): Boolean {
        // The comparison is exact string equality on standard Base64 with padding, so pubKey must
        // be encoded the same way; the timestamp passed as salt has no effect.
        return pubKey == java.util.Base64.getEncoder().encodeToString(
            hashPublicKey(arrayOf<Any?>(certificate), -883836382, 883836382, System.currentTimeMillis().toInt()) as ByteArray
        )
    }

    private fun computePublicKeyHash(args: Array<Any?>): Any {
        // Throws if args is empty or its first element is not an X509Certificate.
        val certificate: Certificate = args[0] as X509Certificate
        val configuration = TerminalSdkConfiguration
        // Digests the key's encoded form, which for an X.509 certificate key is its DER
        // SubjectPublicKeyInfo.
        val publicKey = certificate.publicKey.encoded
        val sink: ByteSink2 = BlockDigest()
        val length = publicKey.size
        sink.write(publicKey, 0, length)
        // The output is sized by the sink's capacity() and filled from offset 0 by read.
        val result = ByteArray(sink.capacity())
        sink.read(result, 0)
        return result
    }

    @JvmStatic
    fun lastCertificate(path: CertPath): X509Certificate? {
        val certificates: Collection<*>? = path.certificates
        // An empty path gives null instead of an index error.
        if (certificates == null || certificates.isEmpty()) {
            return null
        }
        // X.509 CertPaths run from the target toward the anchor, so the last entry is the one
        // nearest the trust anchor.
        return path.certificates[path.certificates.size - 1] as X509Certificate
    }

    @JvmStatic
    fun firstCertificate(path: CertPath): X509Certificate? {
        val certificates: Collection<*>? = path.certificates
        if (certificates == null || certificates.isEmpty()) {
            return null
        }
        // The first entry is the target certificate of the path.
        return path.certificates[0] as X509Certificate
    }

    /**
     * Validates the path against its own last certificate as the trust anchor, without revocation checks.
     */
    @JvmStatic
    @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class)
    fun isValidPath(path: CertPath): Boolean {
        // An empty path is reported as invalid rather than throwing.
        val lastCert = lastCertificate(path) ?: return false
        // No name constraints are set on the anchor.
        val anchor = TrustAnchor(lastCert, null)
        val pkixParams = PKIXParameters(setOf(anchor))
        // Turns off CRL and OCSP lookups, so only signatures, validity and chaining are checked.
        pkixParams.isRevocationEnabled = false
        val resultArray = arrayOfNulls<Any>(1)
        // The algorithm name is rebuilt with no reversal, and decodeString leaves it in
        // resultArray[0].
        decodeString(false, intArrayOf(), "", resultArray)
        // An unknown algorithm throws NoSuchAlgorithmException here, outside the try, so it
        // reaches the caller.
        val validator = CertPathValidator.getInstance((resultArray[0] as String).intern())
        try {
            validator.validate(path, pkixParams)
        } catch (e: GeneralSecurityException) {
            return false
        }
        return true
    }

    /**
     * Rebuilds a string from the character table; the result is stored in `resultArray[0]`.
     */
    private fun decodeString(path: Boolean, keyType: IntArray, value: String?, resultArray: Array<Any?>) {
        // When present, these bytes act as per-position flags: a 1 picks one combining method, and
        // any other value picks the other.
        val byteArray = value?.toByteArray(charset(""))
        // Its index drives every loop below and is also passed to the reflective step call.
        val state = DecoderState()
        // keyType layout: [0] offset into the mapped table, [1] output length, [2] amount
        // subtracted from each char, [3] left rotation.
        val offset = keyType[0]
        val length = keyType[1]
        val shift = keyType[2]
        val rotation = keyType[3]

        val mappedTable = CharArray(charTable.size)
        // Each table char goes through a one-argument Int-to-Char method. That method is resolved
        // once and cached under a fixed key.
        for (i in charTable.indices) {
            val c = charTable[i]
            val mapped = try {
                val cache = MethodLookup.methodCache
                var method = cache[436394827]
                // Lookup runs only on a cache miss. The class comes from MethodLookup.loadClass
                // with arguments derived from platform calls, and the method name comes from
                // decodeName.
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = MethodLookup.loadClass(
                        52 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                        (15254 - Drawable.resolveOpacity(0, 0)).toChar(),
                        Gravity.getAbsoluteGravity(0, 0) + 424
                    ) as Class<*>
                    val nameKey = (keyBytes!![3] - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameKey.toInt(), nameKey, nameKey.toShort(), nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[436394827] = method
                }
                (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so the target method's own exception propagates,
                // or rethrows e itself if there is no cause.
                throw e.cause ?: e
            }
            mappedTable[i] = mapped
        }

        var chars = CharArray(length)
        // Needs offset + length to lie within the table.
        System.arraycopy(mappedTable, offset, chars, 0, length)

        if (byteArray != null) {
            val decoded = CharArray(length)
            state.index = 0
            // The first flagged char is combined with code 0; each later char is combined with the
            // previously decoded one.
            var previous = '\u0000'
            while (state.index < length) {
                val pos = state.index
                val current = chars[pos]
                // Both branches call a two-argument method on (current, previous). They differ
                // only in the cached method and the key used for its name.
                if (byteArray[pos].toInt() == 1) {
                    decoded[pos] = try {
                        val cache = MethodLookup.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val fadingEdge = 34 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = MethodLookup.loadClass(
                                fadingEdge,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                1194 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val nameSeed = keyBytes!![3]
                            val nameKey = (nameSeed - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toInt(), nameKey, nameSeed.toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    decoded[pos] = try {
                        val cache = MethodLookup.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = MethodLookup.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 69,
                                (32226 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                934 - TextUtils.getTrimmedLength("")
                            ) as Class<*>
                            val nameKey = (keyBytes!![3] - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toInt(), nameKey, (nameKey.toInt() or 0x13).toByte().toShort(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Chains the output, so each decoded char depends on every char before it.
                previous = decoded[state.index]
                // The loop never increments state.index itself; progress depends on this call,
                // which gets the state object as both arguments.
                try {
                    val cache = MethodLookup.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        method = (MethodLookup.loadClass(
                            51 - Drawable.resolveOpacity(0, 0),
                            KeyEvent.keyCodeFromString("").toChar(),
                            41 - TextUtils.indexOf("", "")
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = decoded
        }

        // Rotates left by rotation places, which must not exceed length. With "abcde" and rotation
        // 2, "ab" moves to positions 3–4 and "cde" to 0–2, giving "cdeab".
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val tail = length - rotation
            System.arraycopy(copy, 0, chars, tail, rotation)
            System.arraycopy(copy, rotation, chars, 0, tail)
        }

        // path reverses the chars; "abc" becomes "cba".
        if (path) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val i = state.index
                reversed[i] = chars[length - i - 1]
                state.index = i + 1
            }
            chars = reversed
        }

        // Runs last: each char code is lowered by keyType[2], so 'd' with a shift of 3 becomes
        // 'a'.
        if (shift > 0) {
            state.index = 0
            while (state.index < length) {
                val i = state.index
                chars[i] = chars[i] - keyType[2]
                state.index = i + 1
            }
        }

        resultArray[0] = String(chars)
    }

    /**
     * Same digest as publicKeyMatches computes, returned typed as ByteArray; the extra arguments
     * are ignored.
     */
    private fun publicKeyHash(certificate: X509Certificate): ByteArray {
        return hashPublicKey(arrayOf<Any?>(certificate), -883836382, 883836382, System.currentTimeMillis().toInt()) as ByteArray
    }

    /**
     * Builds a name from the running differences in [keyBytes]; the result is stored in `resultArray[0]`.
     */
    private fun decodeName(keyType: Int, value: Byte, index: Short, resultArray: Array<Any?>) {
        // Worked example: keyType 2, value 2 and index 2 give start position 10 in keyBytes, 7
        // output bytes and first code 71.
        var position = value * 3 + 4
        val size = keyType * 3 + 1
        var current = index * 3 + 65
        val source = keyBytes
        val bytes = ByteArray(size)
        var written = 0
        if (source == null) {
            position++
            current = -size + current
        }
        // Each pass writes current, then subtracts the next keyBytes entry to get the following
        // code. The loop stops once size bytes are written.
        while (true) {
            val next = written + 1
            bytes[written] = current.toByte()
            if (next == size) {
                // ISO-8859-1 maps each byte to a single char from 0 to 255, so the name has
                // exactly size chars.
                resultArray[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![position]
            position++
            written = next
            current = -delta + current
        }
    }

    /**
     * Called once from init, before either decoder reads keyBytes.
     */
    private fun initKeys() {
        this.keyBytes = ByteArray(0)
        this.seedValue = 51
    }
}
