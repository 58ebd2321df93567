package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.crypto.ReflectCache.methodCache
import java.lang.reflect.Method

data class KeyedDecoder(
    val seedDecoder: SeedDecoder,
    val tableDecoder: TableDecoder
) {

    companion object {
        private const val KEY: Long = -0x0F5BBA5CFBB5F587L
        private var keySeed = 108
        private var keyBytes: ByteArray? = byteArrayOf()
        private var tableShorts: ShortArray? = null
        private var seedValue = 6580855
        private var offsetValue = 71961133
        private var sequenceValue = 87490585
        private var tableBytesValue: ByteArray? = "".toByteArray()

        @JvmStatic
        private fun build(): String {
            return decodeObject(
                (79 - Color.argb(0, 0, 0, 0)).toByte(),
                ExpandableListView.getPackedPositionType(0L) - 81,
                Color.blue(0) - 24971792,
                -70148111 - Process.getGidForName(""),
                (TextUtils.getOffsetAfter("", 0) - 93).toShort()
            ).intern()
        }

        private fun decodeObject(
            key: Byte,
            lengthSeed: Int,
            shift: Int,
            start: Int,
            salt: Short
        ): String {
            val decodeState = DecodeState()
            val builder = StringBuilder()
            var length: Int = try {
                var method = methodCache[1450409688]
                if (method == null) {
                    val type = ReflectCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 68,
                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 38944).toChar(),
                        828 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    method = type.getMethod(methodName(0, 0, 0), Int::class.java, Int::class.java)
                    methodCache[1450409688] = method
                }
                (method as Method).invoke(null, lengthSeed, offsetValue) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val useTable = length == -1
            if (useTable) {
                var table = tableBytesValue
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = try {
                            var method = methodCache[41066018]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val type = ReflectCache.loadClass(
                                    28 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                    (52538 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 2165
                                ) as Class<*>
                                method = type.getMethod(methodName(0, 0, 1), Int::class.java)
                                methodCache[41066018] = method
                            }
                            (method as Method).invoke(null, table[index].toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decoded
                }
                if (table == null) {
                    length = ((tableShorts!![start + (seedValue.toLong() xor KEY).toInt()].toLong() xor KEY).toInt()
                        .toShort() + (offsetValue.toLong() xor KEY).toInt()).toShort().toInt()
                } else {
                    val tableBytes = tableBytesValue
                    val tableIndex: Int = try {
                        var method = methodCache[1450409688]
                        if (method == null) {
                            val type = ReflectCache.loadClass(
                                66 - TextUtils.indexOf("", '0'),
                                (38944 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 829
                            ) as Class<*>
                            method = type.getMethod(methodName(0, 0, 0), Int::class.java, Int::class.java)
                            methodCache[1450409688] = method
                        }
                        (method as Method).invoke(null, start, seedValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((tableBytes!![tableIndex].toLong() xor KEY).toInt().toByte()
                        + (offsetValue.toLong() xor KEY).toInt()).toByte().toInt()
                }
            }
            if (length > 0) {
                decodeState.index = start + length - 2 + (seedValue.toLong() xor KEY).toInt() + (if (useTable) 1 else 0)
                val target = try {
                    var method = methodCache[1865008631]
                    if (method == null) {
                        val type = ReflectCache.loadClass(
                            40 - TextUtils.lastIndexOf("", '0'),
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                            182 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>
                        method = type.getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                        methodCache[1865008631] = method
                    }
                    (method as Method).invoke(null, decodeState, shift, sequenceValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(decodeState.current)
                decodeState.previous = decodeState.current
                var table = tableBytesValue
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = (table[index].toLong() xor KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val hasTable = table != null
                decodeState.counter = 1
                while (decodeState.counter < length) {
                    if (hasTable) {
                        val value = (tableBytesValue!![decodeState.index--].toLong() xor KEY).toInt().toByte()
                        decodeState.current =
                            (decodeState.previous.code + ((value + salt).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (tableShorts!![decodeState.index--].toLong() xor KEY).toInt().toShort()
                        decodeState.current =
                            (decodeState.previous.code + ((value + salt).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(decodeState.current)
                    decodeState.previous = decodeState.current
                    decodeState.counter++
                }
            }
            return builder.toString()
        }

        private fun methodName(base: Int, length: Int, start: Int): String {
            val bytes = keyBytes
            var position = 4 - base * 2
            var value = start * 3 + 102
            val size = length * 3 + 1
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (bytes == null) {
                value = position - last
                position++
            }
            while (index != last) {
                result[index] = value.toByte()
                index++
                value += -bytes!![position]
                position++
            }
            result[index] = value.toByte()
            // each byte becomes the char with the same low eight bits and a zero high byte
            return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as KeyedDecoder
        if (seedDecoder != other.seedDecoder) return false
        return tableDecoder == other.tableDecoder
    }

    override fun hashCode(): Int {
        var result = seedDecoder.hashCode()
        result = 31 * result + tableDecoder.hashCode()
        return result
    }

    override fun toString(): String {
        return this@KeyedDecoder.run {
            KeyedDecoder.build()
        }
    }

}
