package com.nordarex.tsdk.i

import com.nordarex.tsdk.crypto.ReflectionCache
import com.nordarex.tsdk.crypto.DecodeCursor
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to EventReceiver.deliver; its name and signature are decoded at construction.
internal class DeliverEventReference(boundReceiver: Any?) : FunctionReferenceImpl(
    1, boundReceiver, EventReceiver::class.java, decodeReference(false), decodeReference(true), 0
), Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        val step = callSeed + 51
        callState = step % 128
        val odd = if (step % 2 != 0) 1 else 0
        handle(p1 as Event)
        val unit = Unit
        if (odd != 1) {
            return unit
        }
        throw NullPointerException()
    }

    fun handle(event: Event) {
        val step = callSeed + 51
        callState = step % 128
        if ((if (step % 2 != 0) 1 else 0) != 1) {
            EventReceiver.deliver(receiver as EventReceiver, event)
            val next = callState + 99
            callSeed = next % 128
            return
        }
        EventReceiver.deliver(receiver as EventReceiver, event)
        throw NullPointerException()
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyShift = 0
        private var decodeState = 0
        private var decodeSeed = 0
        private var callState = 0
        private var callSeed = 0
        private var encodedChars: CharArray? = null

        init {
            initTables()
            decodeState = 0
            decodeSeed = 1
            callState = 0
            callSeed = 1
            encodedChars = charArrayOf()
        }

        internal fun initTables() {
            keyBytes = byteArrayOf()
            keyShift = 118
        }

        private fun decodeReference(reversed: Boolean): String {
            val out = arrayOfNulls<Any>(1)
            decode(reversed, intArrayOf(), "", out)
            return (out[0] as String).intern()
        }

        // Rebuilds a string from a slice of the shared char table: optional masking,
        // rotation, reversal and a per-char shift, as selected by the params.
        private fun decode(reversed: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            val maskBytes: ByteArray? = if (mask != null) (mask as java.lang.String).getBytes("") else null
            val cursor = DecodeCursor()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var source: CharArray? = encodedChars
            if (source != null) {
                val original: CharArray = source
                val step = decodeSeed + 61
                decodeState = step % 128
                val size: Int
                val converted: CharArray
                var index: Int
                if (step % 2 != 0) {
                    size = original.size
                    converted = CharArray(size)
                    index = 1
                } else {
                    size = original.size
                    converted = CharArray(size)
                    index = 0
                }
                while (index < size) {
                    val loopStep = decodeState + 69
                    decodeSeed = loopStep % 128
                    if (loopStep % 2 == 0) {
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(original[index].code)
                            val cache = ReflectionCache.methods
                            var method = cache.get(436394827)
                            if (method == null) {
                                val first = TextUtils.indexOf("", "") + 51
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    first,
                                    (15254 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                                    TextUtils.indexOf("", "") + 424
                                ) as Class<*>
                                val base = keyBytes!![2]
                                val lead = (base + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(lead.toShort(), (lead.toInt() or 0x13).toByte().toShort(), (base + 1).toByte(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(436394827, method)
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                        index %= 1
                    } else {
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(original[index].code)
                            val cache = ReflectionCache.methods
                            var method = cache.get(436394827)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    50 - TextUtils.lastIndexOf("", '0', 0, 0),
                                    (15254 - TextUtils.getOffsetAfter("", 0)).toChar(),
                                    424 - View.MeasureSpec.getMode(0)
                                ) as Class<*>
                                val base = keyBytes!![2]
                                val lead = (base + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(lead.toShort(), (lead.toInt() or 0x13).toByte().toShort(), (base + 1).toByte(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(436394827, method)
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                        index++
                    }
                }
                source = converted
            }
            var chars = CharArray(length)
            System.arraycopy(source, offset, chars, 0, length)
            if (maskBytes != null) {
                val masked = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.position
                    if (index >= length) {
                        chars = masked
                        break
                    }
                    if (maskBytes[index].toInt() == 1) {
                        val step = decodeSeed + 19
                        decodeState = step % 128
                        val current = chars[index]
                        val value: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.methods
                            var method = cache.get(927710185)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (KeyEvent.getMaxKeyCode() shr 16) + 34,
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 1194
                                ) as Class<*>
                                val base = keyBytes!![2]
                                val lead = (base + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(lead.toShort(), (lead.toInt() or 0x12).toByte().toShort(), (base + 1).toByte(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache.put(927710185, method)
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[index] = value
                    } else {
                        val current = chars[index]
                        val value: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val cache = ReflectionCache.methods
                            var method = cache.get(2014389375)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    69 - ExpandableListView.getPackedPositionGroup(0L),
                                    (32226 - TextUtils.indexOf("", "", 0)).toChar(),
                                    934 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                ) as Class<*>
                                val base = (keyBytes!![2] + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(base.toShort(), base.toShort(), base, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache.put(2014389375, method)
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[index] = value
                    }
                    previous = masked[cursor.position]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.methods
                        var method = cache.get(625315228)
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.indexOf("", "") + 51,
                                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                40 - ImageFormat.getBitsPerPixel(0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(625315228, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var index: Int
            if (rotation <= 0) {
                index = 0
            } else {
                val step = decodeState + 51
                decodeSeed = step % 128
                if (step % 2 != 0) {
                    val copy = CharArray(length)
                    index = 0
                    System.arraycopy(chars, 0, copy, 0, length)
                    val split = length - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                } else {
                    index = 0
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 1, length)
                    System.arraycopy(copy, 0, chars, length + rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 0, length % rotation)
                }
            }
            if (reversed) {
                val flipped = CharArray(length)
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        chars = flipped
                        break
                    }
                    flipped[index] = chars[length - index - 1]
                    index++
                }
            }
            if (shift > 0) {
                val step = decodeState + 37
                decodeSeed = step % 128
                var position = 0
                while (true) {
                    cursor.position = position
                    position = cursor.position
                    if (position >= length) {
                        break
                    }
                    val loopStep = decodeState + 43
                    decodeSeed = loopStep % 128
                    chars[position] = chars[position] - params[2]
                    position++
                }
            }
            out[0] = String(chars)
        }

        // Builds a reflective member name from the key byte table.
        private fun decodeName(start: Short, seed: Short, tableOffset: Byte, out: Array<Any?>) {
            val size = 1 - start * 2
            val table = keyBytes
            var position = 4 - tableOffset * 2
            var value = 122 - seed * 3
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (table == null) {
                index = 0
                position++
                value = last + -value
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = table!![position]
                position++
                value += -next
            }
        }
    }
}
