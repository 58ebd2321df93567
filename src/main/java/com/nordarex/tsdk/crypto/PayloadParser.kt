package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.FunctionReferenceImpl

import org.json.JSONObject

internal class PayloadParser : FunctionReferenceImpl(
    1,
    RecordParsers::class.java,
    decodeIntString(intArrayOf(), 27 - MotionEvent.axisFromString("")).intern(),
    decodeIntString(intArrayOf(), maxVolumeSign() + 119).intern(),
    1
), (JSONObject) -> ParsedRecord {

    override fun invoke(obj: JSONObject): ParsedRecord = parse(obj)

    fun parse(obj: JSONObject): ParsedRecord {
        val token = obj.getString(decodeIntString(intArrayOf(), TextUtils.getOffsetAfter("", 0) + 5).intern())
        val nonce = obj.getString(
            decodeIntString(intArrayOf(-54549171, 1552150578), TextUtils.indexOf("", "", 0, 0) + 3).intern()
        )
        @Suppress("UNCHECKED_CAST")
        val items = Dispatcher.dispatch(
            arrayOf(obj, decodeIntString(intArrayOf(), 12 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern()),
            -1564709967,
            1564709972,
            System.currentTimeMillis().toInt()
        ) as List<Any>
        return ParsedRecord(nonce, token, items)
    }

    companion object {
        private val keyBytes: ByteArray? = ByteArray(0)
        private val decodeTable: IntArray? = intArrayOf()

        @JvmField
        val INSTANCE = PayloadParser()

        // Sign of the maximum track volume, NaN counting as negative.
        private fun maxVolumeSign(): Int {
            val maxVolume = AudioTrack.getMaxVolume()
            return if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        }

        // Block decryption of packed 32-bit words into a string of the given length.
        private fun decodeIntString(src: IntArray, count: Int): String {
            val state = CipherState()
            val block = CharArray(4)
            val out = CharArray(src.size * 2)

            var table = decodeTable
            if (table != null) {
                val transformed = IntArray(table.size)
                for (i in table.indices) {
                    transformed[i] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val owner = ReflectionCache.loadClass(
                                (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 33,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                1194 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>
                            method = owner.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, table[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = transformed
            }
            val length = table!!.size
            val key = IntArray(length)

            var source = decodeTable
            if (source != null) {
                val transformed = IntArray(source.size)
                for (i in source.indices) {
                    transformed[i] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                33 - MotionEvent.axisFromString(""),
                                (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                Color.blue(0) + 1194
                            ) as Class<*>
                            method = owner.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, source[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = transformed
            }
            System.arraycopy(source, 0, key, 0, length)

            state.index = 0
            while (state.index < src.size) {
                var index = state.index
                val word = src[index]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (src[index + 1] shr 16).toChar()
                index++
                block[3] = src[index].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                CipherState.swapKeyOrder(key)
                for (round in 0 until 16) {
                    state.left = state.left xor key[round]
                    val mixed = CipherState.round(state.left)
                    val next = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51,
                                (9556 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                3031 - ExpandableListView.getPackedPositionType(0L)
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeBytes(0, 0, keyBytes!!.size.toByte().toInt()),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                val newRight = left xor key[16]
                state.right = newRight
                val newLeft = right xor key[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKeyOrder(key)
                val position = state.index
                out[position * 2] = block[0]
                out[position * 2 + 1] = block[1]
                out[position * 2 + 2] = block[2]
                out[position * 2 + 3] = block[3]
                // Advances the block index.
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1688645334]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            52 - (KeyEvent.getMaxKeyCode() shr 16),
                            (31653 - TextUtils.indexOf("", '0')).toChar(),
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2113
                        ) as Class<*>
                        method = owner.getMethod(decodeBytes(0, 0, 1), Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out, 0, count)
        }

        // Builds a name from running sums over the key bytes.
        private fun decodeBytes(offsetSeed: Int, lengthSeed: Int, startSeed: Int): String {
            var value = 121 - startSeed
            val source = keyBytes
            var position = 4 - offsetSeed * 2
            val size = lengthSeed * 3 + 1
            val out = ByteArray(size)
            val last = size - 1
            if (source == null) {
                value = position++ + value
            }
            var i = 0
            while (true) {
                out[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                value += source!![position]
                position++
                i++
            }
        }
    }
}
