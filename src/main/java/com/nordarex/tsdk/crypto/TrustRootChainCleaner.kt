/*
 * Rebuilds a server certificate chain, starting from the first presented certificate. It
 * repeatedly moves, from the rest of the presented certificates, the one that signed the last
 * certificate kept, and stops once the trust-root index yields a self-signed anchor. A chain that
 * runs out of signers, or is not finished after nine passes, ends in SSLPeerUnverifiedException.
 * The message text for that exception comes from decryptString, which combines the companion's
 * static key fields, XOR_KEY and static methods found through ReflectionHelper's shared method
 * cache. Equality and hashing depend only on the trust-root index.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * 通过信任根（trust root）来清理证书链。
 */
class TrustRootChainCleaner(private val trustRootIndex: CertificateCleaner): ChainCleaner() {

    /**
     * Requires a non-empty chain of X509Certificate entries: an empty list makes removeFirst throw
     * NoSuchElementException, and any other Certificate type makes the casts below throw
     * ClassCastException.
     */
    @Throws(SSLPeerUnverifiedException::class)
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        // 创建用于跟踪剩余证书的队列
        var queue = ArrayDeque<Certificate>(chain)
        // 创建用于返回结果的列表
        var result = mutableListOf<Certificate>()
        // The first certificate is kept without any check, so the result always begins with it.
        result.add(queue.removeFirst()) // 添加链中的第一张证书
        // 遍历队列
        // 证书链规则：签名证书在根证书之前，上一张证书使用
        // 下一张证书的公钥验证
        var foundTrustRoot = false
        // Bounds the walk to nine passes, so a chain that never reaches a self-signed anchor
        // leaves the loop and throws below rather than looping forever.
        val nine = 9
        var iteration = 0
        followChain@ while (iteration < nine) {
            iteration++
            var toVerify = result[result.size - 1] as X509Certificate
            // The code treats a non-null result as the trust anchor for the last kept certificate
            // and null as no known anchor.
            var trustRoot = trustRootIndex.clean(toVerify)
            if (trustRoot == null) {
                // Scans the remaining certificates in their presented order. The first one that
                // signed toVerify is removed through the iterator and appended, and the outer loop
                // restarts with it as the new last certificate. A duplicate copy stays in the
                // queue, because only the matched element is removed.
                val i = queue.iterator()
                while (i.hasNext()) {
                    val candidate = i.next() as X509Certificate
                    // 搜索下一张证书并继续。
                    if (toVerify.isSignedBy(candidate)) {
                        i.remove()
                        result.add(candidate)
                        continue@followChain
                    }
                }
                // 完成
                if (foundTrustRoot) return result
                // The message is the decrypted text followed by toVerify's string form. The
                // decryption arguments are computed from ViewConfiguration and Color calls each
                // time this line runs.
                throw SSLPeerUnverifiedException(
                    decryptString(
                        xorKey = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 46).toByte(),
                        lengthSeed = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28,
                        startSeed = (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 147465241,
                        indexSeed = -1738360533 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                        shift = Color.red(0).toShort()
                    ) + toVerify
                )
            } else {
                // 添加显式声明的信任锚点或自签名证书
                if (result.size > 1 || toVerify != trustRoot) result.add(trustRoot)
                // 完成
                if (trustRoot.isSignedBy(trustRoot)) return result
                foundTrustRoot = true // 已找到信任根
            }
        }
        // Reached only after nine passes without returning. The message ends with the partial
        // result list's string form.
        throw SSLPeerUnverifiedException(
            decryptString(
                xorKey = (MotionEvent.axisFromString("") + 46).toByte(),
                lengthSeed = 14 - View.MeasureSpec.makeMeasureSpec(0, 0),
                startSeed = (ViewConfiguration.getPressedStateDuration() shr 16) - 147465244,
                indexSeed = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1738360493,
                shift = (-16777216 - Color.rgb(0, 0, 0)).toShort()
            ) + result
        )
    }

    /**
     * Matches equals, which also compares only trustRootIndex, so equal cleaners always hash
     * alike.
     */
    override fun hashCode(): Int {
        return trustRootIndex.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        } else if (other is TrustRootChainCleaner) {
            if ((other.trustRootIndex == trustRootIndex)) {
                return true
            }
        }
        return false
    }
    companion object
    {
        // 0xf0a445a3044a0a79 的有符号写法
        private const val XOR_KEY = -0x0f5bba5cfbb5f587L

        // The static fields below are set once by init when the companion is initialized.
        // decryptString reads them on every call.
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var cipherBytes: ByteArray? = null
        private var cipherShorts: ShortArray? = null
        private var lengthKey = 0
        private var indexKey = 0
        private var startKey = 0

        init {
            initNameTable()
            initCipherTable()
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 15
        }

        private fun initCipherTable() {
            indexKey = 1675054437
            lengthKey = 71961207
            startKey = 209727014
            cipherBytes = byteArrayOf()
        }

        // Method.invoke wraps the invoked method's exceptions in InvocationTargetException. This
        // rethrows the wrapped cause so callers see the original exception, or rethrows e itself
        // when it has no cause.
        private fun rethrowCause(e: Throwable): Nothing {
            throw e.cause ?: e
        }

        /**
         * 判断一张证书(X.509)是否由另一张证书(X.509)签名
         */
        private fun X509Certificate.isSignedBy(signingCert: X509Certificate): Boolean {
            // A cheap name comparison runs before the signature check, so a certificate whose
            // issuer differs from the signer's subject is rejected without calling verify.
            if (issuerDN != signingCert.subjectDN) {
                return false
            }
            // verify signals a bad signature, a wrong key type or an unsupported algorithm through
            // GeneralSecurityException subclasses, which all map to false. Other runtime
            // exceptions still propagate.
            return try {
                verify(signingCert.publicKey)
                true
            } catch (e: GeneralSecurityException) {
                false
            }
        }

        // 从 nameBytes 还原反射调用所用的方法名
        private fun decodeName(start: Int, halfLength: Int, offset: Byte): String {
            // Builds a string of 2*halfLength+1 bytes. The first byte is start*3+102 (plus
            // offset+4 when the table is null), and each later byte adds the next table entry,
            // read from offset+5 onward, to the previous value. With halfLength 0, as in both
            // callers, one character is returned and the table is never read.
            val table = nameBytes
            var value = start * 3 + 102
            var index = offset + 4
            val size = halfLength * 2 + 1
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                value += index
            }
            while (true) {
                out[position] = value.toByte()
                index++
                if (position == last) {
                    // ISO_8859_1 maps each byte to the character with the same code 0 to 255,
                    // after toByte has wrapped each value mod 256.
                    return String(out, Charsets.ISO_8859_1)
                }
                position++
                value = table!![index] + value
            }
        }

        // 借助反射取得的方法还原加密的字符串
        private fun decryptString(
            xorKey: Byte,
            lengthSeed: Int,
            startSeed: Int,
            indexSeed: Int,
            shift: Short
        ): String {
            val state = DecodeState()
            val builder = StringBuilder()
            // The length comes from a static two-int method, called with lengthSeed and the
            // current lengthKey. A result of -1 means the length must instead be read from the
            // cipher tables below.
            val currentLengthKey = lengthKey
            var length = try {
                val args = arrayOf<Any?>(lengthSeed, currentLengthKey)
                val cache = ReflectionHelper.methodCache
                // This cache key is shared with the lookup at 243, so a method resolved in either
                // place is reused by the other with the same two int parameters.
                var method = cache.get(1450409688)
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val complexValue = TypedValue.complexToFloat(0)
                    val type = ReflectionHelper.loadClass(
                        68 - threadTime.compareTo(-1L),
                        (38944 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toChar(),
                        829 - TextUtils.getCapsMode("", 0, 0)
                    ) as Class<*>
                    val seed: Byte = 0
                    val name = decodeName(seed.toInt(), seed.toInt(), (seed - 1).toByte())
                    method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1450409688, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                rethrowCause(e)
            }
            // fromCipher also shifts the start index by one at 269.
            val fromCipher = length == -1
            if (fromCipher) {
                // Each byte is passed through a one-int static method, and the returned Byte is
                // stored in a fresh array. The non-null test at 237 then chooses between the byte
                // table and the short table.
                var bytes = cipherBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    var k = 0
                    while (k < bytes.size) {
                        val value = try {
                            val args = arrayOf<Any?>(bytes[k].toInt())
                            val cache = ReflectionHelper.methodCache
                            var method = cache.get(41066018)
                            if (method == null) {
                                val type = ReflectionHelper.loadClass(
                                    Drawable.resolveOpacity(0, 0) + 27,
                                    (52538 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                    TextUtils.indexOf("", "") + 2165
                                ) as Class<*>
                                val low = (nameSeed and 1).toByte()
                                val high = (low - 1).toByte()
                                method = type.getMethod(
                                    decodeName(low.toInt(), high.toInt(), (high - 1).toByte()),
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            rethrowCause(e)
                        }
                        decoded[k] = value
                        k++
                    }
                    bytes = decoded
                }
                // The byte-table branch reads the entry at a position returned by the shared
                // method, XORs it with XOR_KEY, adds lengthKey XOR XOR_KEY and truncates to a
                // byte, so the length lies in -128..127. The short-table branch does the same with
                // a 16-bit truncation.
                length = if (bytes != null) {
                    val source = cipherBytes
                    val currentIndexKey = indexKey
                    val position = try {
                        val args = arrayOf<Any?>(indexSeed, currentIndexKey)
                        val cache = ReflectionHelper.methodCache
                        var method = cache.get(1450409688)
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val packedPosition1 = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionHelper.loadClass(
                                packedPosition.compareTo(0L) + 67,
                                (packedPosition1.compareTo(0L) + 38944).toChar(),
                                829 - View.resolveSizeAndState(0, 0, 0)
                            ) as Class<*>
                            val seed: Byte = 0
                            val name = decodeName(seed.toInt(), seed.toInt(), (seed - 1).toByte())
                            method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(1450409688, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        rethrowCause(e)
                    }
                    ((source!![position].toLong() xor XOR_KEY).toInt().toByte() +
                            (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    ((cipherShorts!![indexSeed + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length yields an empty string.
            if (length > 0) {
                // state.index points at the last entry of the run, and the loop reads entries
                // backwards. For example, with length 4 and fromCipher false, and base = indexSeed
                // + (indexKey XOR XOR_KEY), the entries base+2, base+1 and base are read in that
                // order.
                state.index = indexSeed + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt() +
                        (if (fromCipher) 1 else 0)
                val currentStartKey = startKey
                val target = try {
                    // The static method receives the shared state, startSeed, startKey and the
                    // builder. Whatever StringBuilder it returns gets state.current appended as it
                    // stands after the call.
                    val args = arrayOf<Any?>(state, startSeed, currentStartKey, builder)
                    val cache = ReflectionHelper.methodCache
                    var method = cache.get(1865008631)
                    if (method == null) {
                        val type = ReflectionHelper.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 41,
                            Drawable.resolveOpacity(0, 0).toChar(),
                            View.getDefaultSize(0, 0) + 182
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache.put(1865008631, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    rethrowCause(e)
                }
                (target as StringBuilder).append(state.current)
                // previous carries the last character, because each following character is a delta
                // from it.
                state.previous = state.current
                var bytes = cipherBytes
                if (bytes != null) {
                    val decoded = ByteArray(bytes.size)
                    var k = 0
                    while (k < bytes.size) {
                        decoded[k] = (bytes[k].toLong() xor XOR_KEY).toInt().toByte()
                        k++
                    }
                    bytes = decoded
                }
                // Chooses which table the loop reads from. Each entry is XORed with XOR_KEY again
                // at the point of use.
                val fromBytes = bytes != null
                state.position = 1
                while (state.position < length) {
                    if (fromBytes) {
                        val value = (cipherBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        // Each character is the previous code plus ((entry + shift), truncated,
                        // XOR xorKey), wrapped to 16 bits by toChar. For example, with previous
                        // 65, a truncated sum of 3 and xorKey 1, 3 XOR 1 = 2 gives code 67.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (cipherShorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            // Returns the local builder, which receives every character after the first.
            return builder.toString()
        }
    }
}
