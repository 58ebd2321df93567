/*
 * Builds SDK components on demand from a ComponentType, wiring each one to the shared cipher, the
 * Android Context or the stored verification count. The companion object holds a reversible string
 * decoder used for the NETWORK branch's system-service name and error message. That decoder runs a
 * fixed 16-round mix over each pair of chars and reaches its round step and cursor step through
 * reflected static methods, cached by integer id in ClassResolver.methodCache. A second helper,
 * decodeName, rebuilds the member name used in the cursor-step lookup from nameBytes.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.net.ConnectivityManager
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class TransactionErrorCause(
        private val pinVerificationCipher: PinVerificationCipher,
        numberRequestedCardholderVerifications: Int,
        private val context: Context){

    /**
     * Kept only so the COUNT branch can hand the constructor's count to CountComponent.
     */
    private val verificationCount = numberRequestedCardholderVerifications

    /**
     * Most branches construct a fresh component on each call, so callers never share instances;
     * SHARED_SOURCE instead passes SharedSource as it stands.
     */
    fun create(id: ComponentType): Component {
        return when(id) {
            ComponentType.CONTENT_RESOLVER -> ContentResolverComponent(ContentResolverSource(context.contentResolver))
            ComponentType.CONTEXT_CIPHER -> ContextCipherComponent(ContextCipherSource(context, pinVerificationCipher))
            ComponentType.CONTEXT_INSPECTOR -> ContextInspector(context)
            ComponentType.DEFAULT_SOURCE -> DefaultSourceComponent(DefaultSource())
            ComponentType.NETWORK -> {
                val message = UiMessage()
                val selection = CipherSelection(pinVerificationCipher)
                val messageId = UiMessageId()
                // A null from getSystemService is turned into a NullPointerException; a non-null
                // result is cast to ConnectivityManager below, so a service of another type fails
                // with ClassCastException.
                val systemService = context.getSystemService(
                    decodeString("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 12).intern())
                    ?: throw NullPointerException(decodeString("", View.MeasureSpec.getMode(0) + 68).intern())
                TransactionNotAuthorised(
                    message,
                    selection,
                    messageId,
                    NetworkSource(systemService as ConnectivityManager, pinVerificationCipher, CipherView(pinVerificationCipher))
                )
            }
            ComponentType.CONTEXT_SOURCE -> ContextSourceComponent(ContextSource(context))
            ComponentType.PACKAGE_MANAGER -> PackageManagerComponent(PackageManagerSource(context.packageManager))
            ComponentType.COUNT -> CountComponent(verificationCount)
            ComponentType.CONTEXT_PROBE -> ContextProbe(context)
            ComponentType.STANDALONE -> StandaloneComponent()
            ComponentType.SESSION_ACTIVATION_FAILURE -> SessionActivationFailure(context)
            ComponentType.TRANSACTION_APPROVED -> TransactionApproved(context)
            ComponentType.CONTEXT_MONITOR -> ContextMonitor(context)
            ComponentType.CONTEXT_SCANNER -> ContextScanner(context)
            ComponentType.SHARED_SOURCE -> SharedSourceComponent(SharedSource)
        }
    }

    companion object {
        /**
         * Holds the running deltas decodeName adds char by char.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val firstRoundKey = '\u85d2'
        private val firstMaskKey = '\u8c46'
        private val secondMaskKey = '\ube11'
        private val secondRoundKey = '\uc429'

        // Decodes a string in 16-round blocks of two chars; the round function is looked up by reflection.
        private fun decodeString(encoded: String, length: Int): String {
            val input = encoded.toCharArray()
            val cursor = DecodeCursor()
            val output = CharArray(input.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < input.size) {
                var position = cursor.position
                block[0] = input[position]
                position++
                block[1] = input[position]
                // Round constant: it starts at 58224 and falls by 40503 per round, so it goes
                // negative within a few rounds; Int arithmetic keeps that consistent.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val firstMixed = (left.code + sum) xor
                            ((left.code shl 4) + (firstMaskKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val newRight: Char
                    try {
                        val args = arrayOf<Any>(right.code, firstMixed, left.code ushr 5, firstRoundKey.code)
                        val methodCache = ClassResolver.methodCache
                        // Both half-rounds share id 278554171, so whichever lookup runs first
                        // fills the cache and later calls skip reflection entirely.
                        var method = methodCache.get(278554171)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val resolved = ClassResolver.resolveClass(
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 42,
                                (TextUtils.indexOf("", '0', 0) + 52894).toChar(),
                                338 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>
                            method = resolved.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            methodCache.put(278554171, method)
                        }
                        newRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the target's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the real error instead of the wrapper.
                        throw e.cause ?: e
                    }
                    // The new right half must be stored before the second half-round, which mixes
                    // from it.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val secondMixed = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (secondMaskKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val newLeft: Char
                    try {
                        val args = arrayOf<Any>(currentLeft.code, secondMixed, newRight.code ushr 5, secondRoundKey.code)
                        val methodCache = ClassResolver.methodCache
                        var method = methodCache.get(278554171)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val resolved = ClassResolver.resolveClass(
                                43 - TextUtils.getOffsetBefore("", 0),
                                (52893 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 338
                            ) as Class<*>
                            method = resolved.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            methodCache.put(278554171, method)
                        }
                        newLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    // Updating sum only after both halves means each round's two half-rounds use
                    // the same constant.
                    sum -= 40503
                }
                val index = cursor.position
                output[index] = block[0]
                output[index + 1] = block[1]
                // Advances the cursor to the next block.
                try {
                    val args = arrayOf<Any>(cursor, cursor)
                    val methodCache = ClassResolver.methodCache
                    var method = methodCache.get(575768547)
                    if (method == null) {
                        val resolved = ClassResolver.resolveClass(
                            39 - Color.blue(0),
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            1740 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        // The method name comes from decodeName(0, 0, 0); the cursor object is
                        // passed as both arguments.
                        method = resolved.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        methodCache.put(575768547, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // If length exceeds the decoded size, the String constructor throws
            // IndexOutOfBoundsException.
            return String(output, 0, length)
        }

        // Rebuilds a member name from nameBytes; each byte becomes one char with a zero high byte.
        private fun decodeName(length: Short, base: Short, offset: Int): String {
            // The first output char's code is base*2+110; when nameBytes is null, index is also
            // added into it.
            var value = base * 2 + 110
            var index = 3 - offset * 3
            val source = nameBytes
            // Three output bytes per unit of length plus one, so length 0 gives a single byte.
            val size = length * 3 + 1
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            if (source == null) {
                value += index
            }
            while (true) {
                out[position] = value.toByte()
                val next = position + 1
                // Returning before the index++ and array read means length 0 never reads
                // nameBytes; each later byte is the previous value plus the next delta.
                if (position == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                index++
                value += source!![index]
                position = next
            }
        }
    }

}
