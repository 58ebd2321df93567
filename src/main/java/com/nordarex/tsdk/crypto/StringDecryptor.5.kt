package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.io.ByteArrayInputStream
import java.lang.reflect.Method
import java.security.cert.CertPath
import java.security.cert.X509Certificate

class StringDecryptor(
    private val decryptor: KeyVerifier,
    private val storage: KeyStorage
) {

    fun extractPublicKey(bs: ByteArray, s: String): ByteArray {
        val certificateFactoryInstance =
        X509PathFactory()
        val certPath: CertPath = certificateFactoryInstance
            .engineGenerateCertPath(ByteArrayInputStream(bs), s)
        val hasCert = CertPaths.isValid(certPath)
        if (!hasCert) {
            throw CertificateValidationException()
        }
        val encodedCert = CertPaths.leafCertificate(certPath)
        val resultCertificate = CertPaths.rootCertificate(certPath)
        // 서명 인증서 이름 확인 후 최상위 인증서의 핀 확인
        val isMatch = isTrustedSigner(encodedCert) && isPinnedIssuer(resultCertificate)
        if (isMatch) {
            val encoded: ByteArray = encodedCert!!.publicKey.encoded
            return encoded
        }

        throw CertificateValidationException()

    }

    val byteArray: ByteArray
        get() {
            val hex = storage.readSignature()
            val uniqueKey = storage.readMarker()
            val hexClean = KeyMaterial.encoded().replace(uniqueKey, "")
            // Hex 텍스트를 바이트 배열로 변환
            require(hexClean.length % 2 == 0) {
                val rotation = 1 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                val offset = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 204
                val length = (ViewConfiguration.getScrollBarSize() shr 8) + 19
                val out = arrayOfNulls<Any>(1)
                decryptString(rotation, offset, true,
                    "",
                    length, out)
                (out[0] as String).intern()
            }
            val bytes = ByteArray(hexClean.length / 2)
            for (i in hexClean.indices step 2) {
                val pair = hexClean[i] to hexClean[i + 1]
                val hi = hexValue(pair.first).toByte().toUByte().toUInt() * 16.toByte().toUByte().toUInt()
                bytes[i / 2] = (hi + hexValue(pair.second).toUInt()).toByte()
            }
            if (!KeyVerifier.verify(bytes, hex)) throw IntegrityException()
            return bytes
        }

    /** Hex 단일 문자 → Int */
    private fun hexValue(char: Char): Int = when (char) {
        in '0'..'9' -> char - '0'
        in 'a'..'f' -> char - 'a' + 10
        in 'A'..'F' -> char - 'A' + 10
        else -> throw IllegalArgumentException(char.toString())
    }

    private fun isPinnedIssuer(certificate: X509Certificate?): Boolean {
        if (certificate == null) return false
        return KeyVerifier.pinnedValues()
            .any { s ->
                CertPaths.matchesPin(certificate, s)
            }
    }

    fun saveKey(bs: ByteArray) {
        storeKeyAsHex(arrayOf<Any?>(this, bs), -1116670144, 1116670144, System.identityHashCode(this))
    }

    companion object {
        private const val DECODE_KEY = -952213087

        private var methodNameTable: ByteArray? = byteArrayOf()

        /** 바이트 배열을 소문자 hex 로 저장 */
        @JvmStatic
        fun storeKeyAsHex(args: Array<Any?>, check: Int, inverse: Int, hash: Int): Any? {
            val relative = args[0] as StringDecryptor
            val bs = args[1] as ByteArray
            var s = ""
            val storage = relative.storage
            if (bs.isNotEmpty()) {
                val cs = CharArray(bs.size shl 1)
                for (idx in bs.indices) {
                    val b = bs[idx]
                    val pos = idx shl 1
                    cs[pos] = toHexChar(((b.toInt() ushr 4) and 0xf).toByte())
                    cs[pos + 1] = toHexChar((b.toInt() and 0xf).toByte())
                }
                s = String(cs)
            }
            storage.save(s, KeyVerifier.encode(bs))
            return null
        }

        private fun toHexChar(nibble: Byte): Char {
            val value = nibble.toInt()
            return when (value) {
                in 0..9 -> '0' + value
                in 10..15 -> 'a' + (value - 10)
                else -> throw IllegalArgumentException(nibble.toString())
            }
        }

        private fun isTrustedSigner(certificate: X509Certificate?): Boolean {
            if (certificate == null) return false
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val rotation = 36 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
            val offset = 183 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val length = 42 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
            val out = arrayOfNulls<Any>(1)
            decryptString(rotation, offset, true,
                "",
                length, out)
            val result = CertPaths.matchesName(certificate,
                (out[0] as String).intern())

            return result
        }

        /** 난독화된 문자열 복원: 문자별 변환 후 회전·역순 처리, 결과는 out[0] */
        private fun decryptString(rotation: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val idx = state.index
                state.current = chars!![idx]
                val c = (offset + state.current.code).toChar()
                result[idx] = c
                val methods = ReflectionCache.methods
                val charValue: Char
                try {
                    var transform = methods.get(-1852852329)
                    if (transform == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            44 - (ViewConfiguration.getScrollBarSize() shr 8),
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46746).toChar(),
                            Process.getGidForName("") + 726
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(1, 0, 0, name)
                        transform = type.getMethod(name[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods.put(-1852852329, transform)
                    }
                    charValue = (transform as Method).invoke(null, c.code, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[idx] = charValue
                try {
                    var advance = methods.get(1146700402)
                    if (advance == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            39 - TextUtils.indexOf("", '0', 0, 0),
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar(),
                            474 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(1146700402, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val idx = state.index
                    reversed[idx] = result[length - idx - 1]
                    try {
                        val methods = ReflectionCache.methods
                        var advance = methods.get(1146700402)
                        if (advance == null) {
                            val type = ReflectionCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 40,
                                (48 - AndroidCharacter.getMirror('0').code).toChar(),
                                Drawable.resolveOpacity(0, 0) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(1146700402, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        /** 테이블에서 리플렉션 메서드 이름을 복원, 결과는 out[0] */
        private fun decodeMethodName(b: Byte, b1: Byte, s: Short, out: Array<Any?>) {
            var pos = s * 2 + 4
            val size = b1 * 4 + 1
            var value = 109 - b
            val table = methodNameTable
            val bytes = ByteArray(size)
            var count: Int
            if (table == null) {
                val next = pos + 1
                value += -pos
                pos = next
                count = 0
            } else {
                count = 0
            }
            while (true) {
                val next = count + 1
                bytes[count] = value.toByte()
                if (next == size) {
                    // 각 바이트를 0..255 문자로 변환
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![pos]
                pos++
                value += -step
                count = next
            }
        }
    }


}
