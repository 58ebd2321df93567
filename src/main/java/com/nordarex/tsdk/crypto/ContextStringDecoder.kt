package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class ContextStringDecoder(private val context: Context) : TintSource {
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        private var decodeFlowState: Int = 0
        private var decodeFlowBase: Int = 0
        private var flowCounter: Int = 0
        private var flowState: Int = 0
        private var useCharInput: Boolean = false
        private var useByteInput: Boolean = false
        private var keySeed: Int = 0
        private var charTable: CharArray? = null

        init {
            initNameBytes()
            decodeFlowState = 0
            decodeFlowBase = 1
            flowCounter = 0
            flowState = 1
            useCharInput = true
            useByteInput = true
            keySeed = 1517326913
            charTable = charArrayOf('\u9212')
        }

        // Rebuilds a string from the character table; the table indices come from one of the three sources.
        private fun decode(charSource: String?, byteSource: String?, indexSource: IntArray?, offset: Int, out: Array<Any?>) {
            val bytes = byteSource?.toByteArray(Charsets.ISO_8859_1)
            val chars = charSource?.toCharArray()
            val state = DecodeState()
            var table = charTable
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (position in 0 until length) {
                    val c = table[position]
                    val mappedChar: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        var method = cache[437526885]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0) + 52,
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 15254).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 424) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toInt(), (zero + 3).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        mappedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[position] = mappedChar
                }
                table = mapped
            }
            val seed = keySeed
            val key: Int
            try {
                val args = arrayOf<Any?>(seed)
                val cache = ReflectionCache.methods
                var method = cache[-1505531103]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val type = ReflectionCache.loadClass(43
                            - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1152) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), zero.toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1505531103, method)
                }
                key = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useByteInput) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        val decoded = String(result)
                        val endStep = decodeFlowBase + 83
                        decodeFlowState = endStep % 128
                        if (endStep % 2 == 0) {
                            out[0] = decoded
                            return
                        }
                        throw NullPointerException()
                    }
                    val step = decodeFlowBase + 89
                    decodeFlowState = step % 128
                    if (step % 2 == 0) {
                        length--
                        result[index] = (table!![bytes[length - index] + offset].code - key).toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methods
                            var method = cache[1644889849]
                            if (method == null) {
                                val first = ImageFormat.getBitsPerPixel(0) + 34
                                val second = (60900 - TextUtils.getOffsetAfter("", 0)).toChar()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val type = ReflectionCache.loadClass(first, second,
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1227) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), (zero + 2).toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        result[index] = (table!![bytes[(length shl 1) + index].toInt() shr offset].code / key).toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methods
                            var method = cache[1644889849]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(ExpandableListView.getPackedPositionChild(0L) + 34,
                                    (60900 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                    1228 - TextUtils.indexOf("", "", 0, 0)) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), (zero + 2).toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            } else {
                if (!useCharInput) {
                    state.length = indexSource!!.size
                    val result = CharArray(state.length)
                    var index = 0
                    while (true) {
                        state.index = index
                        index = state.index
                        var length = state.length
                        if (index >= length) {
                            break
                        }
                        length--
                        result[index] = (table!![indexSource[length - index] - offset].code - key).toChar()
                        index++
                    }
                    out[0] = String(result)
                    return
                }
                val step = decodeFlowBase + 89
                decodeFlowState = step % 128
                state.length = chars!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    val loopStep = decodeFlowBase + 37
                    decodeFlowState = loopStep % 128
                    if (loopStep % 2 != 0) {
                        length += 0
                        result[index] = (table!![chars[length shl index].code - offset].code % key).toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methods
                            var method = cache[1644889849]
                            if (method == null) {
                                val first = 33 - (ViewConfiguration.getEdgeSlop() shr 16)
                                val second = (ExpandableListView.getPackedPositionChild(0L) + 60901).toChar()
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val type = ReflectionCache.loadClass(first, second,
                                    1228
                                        - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), (zero + 2).toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        length--
                        result[index] = (table!![chars[length - index].code - offset].code - key).toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methods
                            var method = cache[1644889849]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(TextUtils.getCapsMode("", 0, 0) + 33,
                                    (60900 - (Process.myPid() shr 22)).toChar(),
                                    1227 - TextUtils.lastIndexOf("", '0')) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), (zero + 2).toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }
        }

        // Assembles a reflected member name from the name bytes.
        private fun decodeName(start: Byte, countSeed: Int, base: Short, out: Array<Any?>) {
            val data = nameBytes
            var value = 106 - base
            val count = 1 - countSeed * 2
            var position = start * 2 + 4
            val result = ByteArray(count)
            val last = count - 1
            var index: Int
            if (data == null) {
                index = 0
                value = position + last
                position++
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                val delta = data!![position]
                position++
                value += delta
            }
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 87
        }
    }

    private val keyScope: DebugConfig = DebugConfig.DEFAULT

    override fun config(): DebugConfig {
        val entry = flowCounter + 83
        val state = entry % 128
        flowState = state
        val scope = keyScope
        val exit = state + 77
        flowCounter = exit % 128
        if (exit % 2 == 0) {
            return scope
        }
        throw NullPointerException()
    }

    override fun createHandle(): SelectHandle {
        if (!TsdkManualInitializer(context).isReady()) {
            val handle = HandleFactory.dispatch(arrayOf<Any?>(this),
                1434510462, -1434510462, System.currentTimeMillis().toInt()) as SelectHandle
            val step = flowCounter + 51
            flowState = step % 128
            if (step % 2 != 0) {
                return handle
            }
            throw NullPointerException()
        }
        val step = flowCounter + 5
        flowState = step % 128
        val offset = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 127
        val out = arrayOfNulls<Any>(1)
        decode(null, "", null, offset, out)
        return HandleFactory.dispatch(arrayOf<Any?>(this,
            (out[0] as String).intern()), -55659664, 55659665, System.currentTimeMillis().toInt()) as SelectHandle
    }
}
