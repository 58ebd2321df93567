/*
 * Checks whether a TLS peer certificate matches the hostname being connected to by comparing the
 * hostname with the certificate's subject alternative names. verify(hostname, session) rejects
 * non-ASCII hosts, takes the first peer certificate and hands it to verify(hostname, certificate).
 * That method sends IP-address hosts to an exact comparison against IP entries (type 7) after
 * normalization, and all other hosts to DNS-name matching (type 2), which allows one leading
 * wildcard. Constant strings used in matching and in error messages are rebuilt at runtime from
 * tables and keys held in object fields, with helper methods that are looked up reflectively and
 * cached by integer key. The init block fills those fields before any member can run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession

/**
 * Singleton verifier. Its decoding fields are shared by every call and are written only by
 * initNameBytes and initTables.
 */
object CertHostVerifier : HostnameVerifier {
    /**
     * Mask combined by xor with stored keys and table entries before they serve as offsets, counts
     * or character terms.
     */
    private const val XOR_KEY = -0x0F5BBA5CFBB5F587L

    private var nameBytes: ByteArray? = null
    private var decodeSeed = 0
    private var decodeTable: ShortArray? = null
    private var offsetKey = 0
    private var decodeKey = 0
    private var table: CharArray? = null
    private var lengthKey = 0
    private var stringTable: ByteArray? = null

    /**
     * decodeMethodName reads nameBytes, and both string decoders read the keys and tables, so both
     * initializers must finish before any verification call.
     */
    init {
        initNameBytes()
        initTables()
    }

    // Entry point taking its arguments packed as (verifier, hostname, certificate); the integer arguments are not used.
    @JvmStatic
    fun matchesDnsNames(args: Array<Any?>, token: Int, tokenComplement: Int, identityHash: Int): Any {
        // This cast only checks the first element's type. The integer parameters are never read,
        // so the result depends on the hostname and certificate alone.
        args[0] as CertHostVerifier
        val hostname = args[1] as String
        val certificate = args[2] as X509Certificate
        // The host is lowercased with the US locale only when it is ASCII, which lines it up with
        // the lowercased pattern inside matchesPattern.
        val normalizedHost = asciiLowercase(hostname)
        // Returns true at the first DNS entry that matches. A certificate with no such entries, or
        // whose entries fail to parse, yields an empty list and therefore false. The Boolean is
        // returned boxed as Any.
        return subjectAltNamesOfType(certificate, 2).any { pattern ->
            matchesPattern(normalizedHost, pattern)
        }
    }

    override fun verify(hostname: String, session: SSLSession): Boolean {
        // Non-ASCII hostnames are refused before the session is read.
        if (!isAscii(hostname)) return false
        try {
            // Only the first certificate in the chain is checked. If peerCertificates throws an
            // SSLException, the catch below turns it into false. A null first entry raises
            // NullPointerException with a decoded message, and that exception is not caught here.
            val certificate = session.peerCertificates[0] ?: throw NullPointerException(
                decodeFromByteTable(
                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toByte(),
                    -47 - Gravity.getAbsoluteGravity(0, 0),
                    1606126234 - View.resolveSize(0, 0),
                    (KeyEvent.getMaxKeyCode() shr 16) - 1013207993,
                    (-62 - signOf(android.os.Process.getElapsedCpuTime())).toShort()
                ).intern()
            )
            // A certificate that is not an X509Certificate fails this cast with
            // ClassCastException, which propagates to the caller.
            return verify(hostname, certificate as X509Certificate)
        } catch (e: SSLException) {
            return false
        }
    }

    /**
     * The IP-or-DNS choice rests entirely on AddressUtil.isIpAddress, so a host it classifies as
     * an address is never compared with DNS names.
     */
    fun verify(hostname: String, certificate: X509Certificate): Boolean = if (AddressUtil.isIpAddress(hostname)) {
        matchesIpAddress(hostname, certificate)
    } else {
        matchesDnsNames(
            arrayOf<Any?>(this, hostname, certificate), 858955777, -858955777,
            System.identityHashCode(this)
        ) as Boolean
    }

    /**
     * The host and each IP entry go through the same normalizer, so the comparison is made on
     * normalized text rather than on the raw strings.
     */
    private fun matchesIpAddress(hostname: String, certificate: X509Certificate): Boolean {
        val normalizedHost = HostNormalizer.normalize(hostname)
        return subjectAltNamesOfType(certificate, 7).any { address ->
            normalizedHost == HostNormalizer.normalize(address)
        }
    }

    /**
     * Non-ASCII input comes back unchanged, so only ASCII names are case-folded.
     */
    private fun asciiLowercase(s: String): String {
        if (!isAscii(s)) return s
        return s.lowercase(Locale.US)
    }

    /**
     * The check passes only when the character count equals the byte count reported by Utf8Util.
     */
    private fun isAscii(s: String) = s.length == Utf8Util.byteCount(s).toInt()

    private fun matchesPattern(hostname: String?, pattern: String?): Boolean {
        // This decoded value is used twice: as a prefix that disqualifies a name, and as a
        // trailing marker that is added to both names when missing.
        val decAscii = decodeFromCharTable(false, intArrayOf(), "").intern()
        // A null or empty host never matches, and the same holds for the pattern at the check
        // further down.
        if (hostname.isNullOrEmpty()) return false
        if (hostname.startsWith(decAscii)) return false
        val hostSuffix = decodeFromByteTable(
            KeyEvent.keyCodeFromString("").toByte(),
            TextUtils.getTrimmedLength("") - 116,
            1606126170 + (ViewConfiguration.getDoubleTapTimeout() shr 16),
            -1013207923 - signOf(PointF.length(0.0f, 0.0f)),
            (TextUtils.indexOf("", "", 0) + 44).toShort()
        ).intern()
        // A host ending in the decoded suffix is rejected. The pattern gets the same test with its
        // own decoded suffix.
        if (hostname.endsWith(hostSuffix)) return false
        if (pattern.isNullOrEmpty()) return false
        if (pattern.startsWith(decAscii)) return false
        val patternSuffix = decodeFromByteTable(
            (ViewConfiguration.getJumpTapTimeout() shr 16).toByte(),
            Gravity.getAbsoluteGravity(0, 0) - 116,
            signOf(SystemClock.uptimeMillis()) + 1606126169,
            -1013207923 - KeyEvent.getDeadChar(0, 0),
            (signOf(PointF.length(0.0f, 0.0f)) + 44).toShort()
        ).intern()
        if (pattern.endsWith(patternSuffix)) return false

        // Both names are brought to end with the same marker, so a name written with or without it
        // compares the same on either side.
        val actualTrailingDot = if (hostname.endsWith(decAscii)) {
            hostname
        } else {
            hostname + decAscii
        }
        val expectedTrailingDot = if (pattern.endsWith(decAscii)) {
            pattern
        } else {
            pattern + decAscii
        }

        // Only the pattern is lowercased here, because the host was already lowercased by the
        // caller.
        val expectedLower = asciiLowercase(expectedTrailingDot)
        // A pattern that does not contain the decoded wildcard text is matched by plain string
        // equality.
        if (!expectedLower.contains(decodeFromCharTable(true, intArrayOf(1, 1, 1, 1), "").intern())) {
            return actualTrailingDot == expectedLower
        }

        // Wildcard pattern: the part of the host covered by the wildcard must not contain a dot
        if (!expectedLower.startsWith(decodeFromCharTable(true, intArrayOf(), "").intern())) {
            // A wildcard pattern must begin with the decoded prefix. Wildcards in any other
            // position are refused.
            return false
        }
        // A second '*' anywhere after index 0 rejects the pattern, so at most one leading wildcard
        // is allowed.
        if (expectedLower.indexOf('*', 1) != -1) {
            return false
        }
        // The host must be at least as long as the pattern, since the wildcard has to cover at
        // least zero characters plus the anchored remainder.
        if (actualTrailingDot.length < expectedLower.length) {
            return false
        }
        // A pattern made up of nothing but the wildcard prefix is refused.
        if (decodeFromCharTable(true, intArrayOf(), "").intern() == expectedLower) {
            return false
        }
        // The first pattern character is dropped, and the host must end with what remains. For
        // example, a 14-character pattern leaves 13 anchored characters.
        val expectedAnchored = expectedLower.substring(1)
        if (!actualTrailingDot.endsWith(expectedAnchored)) {
            return false
        }
        val actualStart = actualTrailingDot.length - expectedAnchored.length
        // The host text in front of the anchored part must contain no '.'. For example, with host
        // "a.b.example.com." and anchored ".example.com." (13 characters), actualStart is 16 - 13
        // = 3. lastIndexOf('.', 2) finds the dot at 1, so the match fails.
        if (actualStart > 0 && actualTrailingDot.lastIndexOf('.', actualStart - 1) != -1) {
            return false
        }
        return true
    }

    // Decodes a string from the encoded character table.
    private fun decodeFromCharTable(reverse: Boolean, params: IntArray, flags: String?): String {
        // params must hold at least four values: start, length, shift and rotation. The flag
        // string is encoded as ISO-8859-1 so that each character becomes exactly one byte, aligned
        // by index with the decoded characters.
        val flagBytes = flags?.toByteArray(Charsets.ISO_8859_1)
        val cursor = IndexHolder()
        val start = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var source = table
        // Every table character is passed through a reflectively found one-argument method. The
        // mapped copy replaces the table only inside this call.
        if (source != null) {
            val mapped = CharArray(source.size)
            for (index in source.indices) {
                val value = source[index]
                mapped[index] = unwrapping {
                    cachedMethod(436394827) {
                        val owner = ReflectionCache.loadClass(
                            50 - android.os.Process.getGidForName(""),
                            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 15254).toChar(),
                            424 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        owner.getMethod(decodeMethodName(0, 0, 0x39), Int::class.javaPrimitiveType)
                    }.invoke(null, value.code) as Char
                }
            }
            source = mapped
        }
        var chars = CharArray(length)
        // The working window is table[start, start + length).
        System.arraycopy(source, start, chars, 0, length)
        // When flags are given, each character is decoded together with the previous decoded
        // character. A flag byte of 1 selects one helper, and any other value selects the second.
        if (flagBytes != null) {
            val decoded = CharArray(length)
            cursor.index = 0
            var previous = '\u0000'
            while (cursor.index < length) {
                val index = cursor.index
                val value = chars[index]
                if (flagBytes[index].toInt() == 1) {
                    decoded[index] = unwrapping {
                        cachedMethod(927710185) {
                            val owner = ReflectionCache.loadClass(
                                View.combineMeasuredStates(0, 0) + 34,
                                View.combineMeasuredStates(0, 0).toChar(),
                                1193 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            owner.getMethod(
                                decodeMethodName(0, 0, 0x36),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                        }.invoke(null, value.code, previous.code) as Char
                    }
                } else {
                    decoded[index] = unwrapping {
                        cachedMethod(2014389375) {
                            val owner = ReflectionCache.loadClass(
                                68 - ExpandableListView.getPackedPositionChild(0L),
                                (32226 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                signOf(SystemClock.uptimeMillis()) + 933
                            ) as Class<*>
                            owner.getMethod(
                                decodeMethodName(0, 0, 0),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                        }.invoke(null, value.code, previous.code) as Char
                    }
                }
                // Each result becomes the previous value for the next character, so an early error
                // carries through the rest of the string.
                previous = decoded[cursor.index]
                // Nothing else in this loop changes cursor.index, so the loop depends on this call
                // to move it forward.
                unwrapping {
                    cachedMethod(625315228) {
                        (ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            41 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }.invoke(null, cursor, cursor)
                }
            }
            chars = decoded
        }
        // Rotates left by rotation places. For example, "abcde" with rotation 2 gives split 3 and
        // becomes "cdeab".
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        // Reversal happens after rotation and before shifting, and that order has to match how the
        // table was built.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                reversed[cursor.index] = chars[length - cursor.index - 1]
                cursor.index++
            }
            chars = reversed
        }
        // Subtracts shift from every character code. A shift of 0 or less leaves the characters
        // unchanged.
        if (shift > 0) {
            cursor.index = 0
            while (cursor.index < length) {
                chars[cursor.index] = chars[cursor.index] - shift
                cursor.index++
            }
        }
        return String(chars)
    }

    // Decodes a string from the encoded byte table, or from the short table when no byte table is present.
    private fun decodeFromByteTable(xorMask: Byte, lengthArg: Int, firstArg: Int, offset: Int, delta: Short): String {
        val state = DecodeState()
        val builder = StringBuilder()
        // The length comes from lengthArg and lengthKey through a reflective two-int helper. A
        // result of -1 means the length is stored in a table instead.
        val currentLengthKey = lengthKey
        var count = unwrapping {
            cachedMethod(1450409688) {
                val owner = ReflectionCache.loadClass(
                    67 - View.MeasureSpec.getMode(0),
                    (KeyEvent.getDeadChar(0, 0) + 38944).toChar(),
                    829 - (android.os.Process.myTid() shr 22)
                ) as Class<*>
                owner.getMethod(
                    decodeMethodName(0, 0, 0x14),
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
            }.invoke(null, lengthArg, currentLengthKey) as Int
        }
        val fromTable = count == -1
        if (fromTable) {
            var decoded = stringTable
            if (decoded != null) {
                val mapped = ByteArray(decoded.size)
                for (index in decoded.indices) {
                    val value = decoded[index]
                    mapped[index] = unwrapping {
                        cachedMethod(41066018) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                signOf(scrollFriction) + 26,
                                (signOf(zoomControlsTimeout) + 52537).toChar(),
                                Color.blue(0) + 2165
                            ) as Class<*>
                            owner.getMethod(decodeMethodName(0, 0, 0x11), Int::class.javaPrimitiveType)
                        }.invoke(null, value.toInt()) as Byte
                    }
                }
                decoded = mapped
            }
            // With a byte table, the stored length is read at a reflectively computed index.
            // Otherwise it is read from decodeTable at offset plus the unmasked offsetKey.
            if (decoded != null) {
                val bytes = stringTable
                val currentOffsetKey = offsetKey
                val index = unwrapping {
                    cachedMethod(1450409688) {
                        val owner = ReflectionCache.loadClass(
                            66 - TextUtils.indexOf("", '0', 0),
                            (38944 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            829 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>
                        owner.getMethod(
                            decodeMethodName(0, 0, 0x14),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                    }.invoke(null, offset, currentOffsetKey) as Int
                }
                count = ((bytes!![index].toLong() xor XOR_KEY).toInt().toByte() +
                        (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                count = ((decodeTable!![offset + (offsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                    .toInt().toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        // A count of zero or less produces an empty string.
        if (count > 0) {
            // Reading starts at this position and moves backward one entry per character. When the
            // length came from a table, reading starts one entry further along.
            state.position = offset + count - 2 + (offsetKey.toLong() xor XOR_KEY).toInt() + (if (fromTable) 1 else 0)
            val currentDecodeKey = decodeKey
            // The first character is written into state.current by a reflective call that uses
            // firstArg and decodeKey. That call returns the builder, and the character is appended
            // to it.
            val result = unwrapping {
                cachedMethod(1865008631) {
                    val length = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        Color.rgb(0, 0, 0) + 16777257,
                        signOf(length).toChar(),
                        Color.green(0) + 182
                    ) as Class<*>
                    owner.getMethod(
                        "", Any::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Any::class.java
                    )
                }.invoke(null, state, firstArg, currentDecodeKey, builder)
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            var bytes = stringTable
            if (bytes != null) {
                val xored = ByteArray(bytes.size)
                for (index in bytes.indices) {
                    xored[index] = (bytes[index].toLong() xor XOR_KEY).toInt().toByte()
                }
                bytes = xored
            }
            // The choice between the two tables depends only on whether stringTable is non-null.
            val useBytes = bytes != null
            state.count = 1
            // Each further character is the previous code plus ((entry + delta), truncated, xor
            // xorMask). For example, a previous 'a' (97) plus a term of 1 gives 'b'. The loop
            // stops after count characters.
            while (state.count < count) {
                if (useBytes) {
                    val value = (stringTable!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor xorMask.toInt())).toChar()
                } else {
                    val value = (decodeTable!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor xorMask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        return builder.toString()
    }

    // Decodes the name of a reflectively looked-up method from the name byte table.
    private fun decodeMethodName(sizeArg: Int, offsetArg: Short, baseArg: Short): String {
        val source = nameBytes
        var value = 122 - baseArg
        val size = 1 - sizeArg * 3
        var position = 4 - offsetArg * 4
        val out = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no name table, the starting value is raised by position and position moves forward
        // one place.
        if (source == null) {
            val next = position + 1
            value = position + value
            position = next
        }
        while (true) {
            index++
            out[index] = value.toByte()
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            val b = source!![position]
            position++
            value = b + value
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun cachedMethod(key: Int, lookup: () -> Method): Method {
        val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
        var method = cache[key]
        if (method == null) {
            method = lookup()
            cache[key] = method
        }
        return method as Method
    }

    // Rethrows the cause of a failed reflective call when there is one.
    private inline fun <T> unwrapping(block: () -> T): T = try {
        block()
    } catch (e: Throwable) {
        // Reflective invocation wraps errors from the target. Throwing the cause brings back the
        // original exception, while failures that have no cause are rethrown as they are.
        throw e.cause ?: e
    }

    /**
     * NaN is neither greater than nor equal to zero, so it maps to -1.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

    /**
     * IP entries come first, followed by DNS entries. Duplicates are kept.
     */
    @JvmStatic
    fun subjectAltNames(certificate: X509Certificate): List<String> {
        val ipAddresses = subjectAltNamesOfType(certificate, 7)
        val dnsNames = subjectAltNamesOfType(certificate, 2)
        return ipAddresses + dnsNames
    }

    /**
     * Type codes follow X.509 general names, with 2 for dNSName and 7 for iPAddress. Entries that
     * are null, have fewer than two elements or have a null value are skipped, and a parse failure
     * yields an empty list.
     */
    private fun subjectAltNamesOfType(certificate: X509Certificate, type: Int): List<String> {
        return try {
            val entries = certificate.subjectAlternativeNames ?: return emptyList()
            val results = mutableListOf<String>()
            for (entry in entries) {
                if (entry == null || entry.size < 2) continue
                if (entry[0] != type) continue
                val host = entry[1] ?: continue
                results.add(host as String)
            }
            results
        } catch (e: CertificateParsingException) {
            emptyList()
        }
    }

    /**
     * The string decoders read these keys and tables, so this must run before them. Calling it
     * again resets all of them.
     */
    internal fun initTables() {
        offsetKey = 942561728
        lengthKey = 71961103
        decodeKey = -1542553683
        stringTable = byteArrayOf()
        table = charArrayOf()
    }

    private fun matchesHostname(hostname: String, certificate: X509Certificate): Boolean =
        matchesDnsNames(
            arrayOf<Any?>(this, hostname, certificate), 858955777, -858955777,
            System.identityHashCode(this)
        ) as Boolean

    /**
     * Sets the name table that decodeMethodName reads.
     */
    internal fun initNameBytes() {
        nameBytes = byteArrayOf()
        decodeSeed = 100
    }
}
