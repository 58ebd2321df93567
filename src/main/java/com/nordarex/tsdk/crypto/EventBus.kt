package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.crypto.BaseCipher
import com.nordarex.tsdk.crypto.ErrorReporter
import com.nordarex.tsdk.crypto.ErrorReporter2
import com.nordarex.tsdk.crypto.LogTag
import com.nordarex.tsdk.crypto.ReflectionBridge2
import com.nordarex.tsdk.crypto.ServerConfig
import org.json.JSONObject
import java.lang.reflect.Method

object EventBus {
    /** 0xf0a445a3044a0a79 as a signed Long. */
    private const val XOR_KEY = -0xf5bba5cfbb5f587L

    /** Decodes a protected string and stores it in out[0]. */
    private fun decodeString(
        mask: Byte,
        lengthKey: Int,
        stateKey: Int,
        start: Int,
        delta: Short,
        out: Array<Any?>,
    ) {
        val state = DecodeState()
        val sb = StringBuilder()
        val key = keyMask

        var length: Int = try {
            var method = MethodCache.methods[1450409688]
            if (method == null) {
                val cls = MethodCache.loadClass(
                    67 - ExpandableListView.getPackedPositionGroup(0L),
                    (38944 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                    877 - AndroidCharacter.getMirror('0').code
                ) as Class<*>
                val first: Byte = 0
                val second = (first + 1).toByte()
                val name = arrayOfNulls<Any?>(1)
                buildString(first, second.toInt(), (second - 1).toByte().toShort(), name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                MethodCache.methods.put(1450409688, method)
            }
            (method as Method).invoke(null, lengthKey, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val reflected = if (length == -1) {
            indexA = (indexB + 73) % 128
            1
        } else {
            0
        }
        if (reflected != 0) {
            indexA = (indexB + 19) % 128
            var table = bytesTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                for (j in table.indices) {
                    val value = table[j]
                    val decodedByte: Byte = try {
                        var method = MethodCache.methods[41066018]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                26 - android.os.Process.getGidForName(""),
                                (ExpandableListView.getPackedPositionGroup(0L) + 52538).toChar(),
                                2164 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val name = arrayOfNulls<Any?>(1)
                            buildString(first, second.toInt(), second.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods.put(41066018, method)
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[j] = decodedByte
                }
                table = decoded
            }
            if (table != null) {
                val counter = indexA + 55
                indexB = counter % 128
                val next: Int
                if (counter % 2 == 0) {
                    val source = bytesTable
                    val divider = seedC
                    val index: Int = try {
                        var method = MethodCache.methods[1450409688]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 67,
                                (38944 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                AndroidCharacter.getMirror('0').code + 781
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any?>(1)
                            buildString(first, second.toInt(), (second - 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            MethodCache.methods.put(1450409688, method)
                        }
                        (method as Method).invoke(null, start, divider) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    next = (source!![index] / -1106683041972352391L).toInt().toByte() %
                        (keyMask.toLong() and XOR_KEY).toInt()
                } else {
                    val source = bytesTable
                    val divider = seedC
                    val index: Int = try {
                        var method = MethodCache.methods[1450409688]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cls = MethodCache.loadClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 66,
                                (38944 - TextUtils.getOffsetAfter("", 0)).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 829
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any?>(1)
                            buildString(first, second.toInt(), (second - 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            MethodCache.methods.put(1450409688, method)
                        }
                        (method as Method).invoke(null, start, divider) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    next = (source!![index].toLong() xor XOR_KEY).toInt().toByte() +
                        (keyMask.toLong() xor XOR_KEY).toInt()
                }
                length = next.toByte().toInt()
            } else {
                length = ((shortTable!![start + (seedC.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                    .toInt().toShort() + (keyMask.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }

        if (length > 0) {
            val base = start + length - 2 + (seedC.toLong() xor XOR_KEY).toInt()
            val extra = if (reflected != 0) {
                indexA = (indexB + 69) % 128
                1
            } else {
                0
            }
            state.index = base + extra
            val shift = offset
            val result: Any? = try {
                var method = MethodCache.methods[1865008631]
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 41,
                        ExpandableListView.getPackedPositionType(0L).toChar(),
                        182 - View.getDefaultSize(0, 0)
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    MethodCache.methods.put(1865008631, method)
                }
                (method as Method).invoke(null, state, stateKey, shift, sb)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current

            var table = bytesTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                for (j in table.indices) {
                    decoded[j] = (table[j].toLong() xor XOR_KEY).toInt().toByte()
                }
                table = decoded
            }
            var position = 1
            val fromBytes = if (table != null) 1 else 0
            while (true) {
                state.position = position
                if (state.position >= length) {
                    break
                }
                if (fromBytes != 0) {
                    val value = (bytesTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                }
                sb.append(state.current)
                state.previous = state.current
                position = state.position + 1
            }
        }

        out[0] = sb.toString()
    }

    /** Builds a short string from [stringTable], used as a reflected method name. */
    private fun buildString(lengthKey: Byte, first: Int, index: Short, out: Array<Any?>) {
        val firstByte = 105 - first * 3
        val size: Int = 1 - lengthKey * 3
        val table = stringTable
        var position = index * 3 + 4
        val bArr = ByteArray(size)
        var acc = size - 1
        run {
            var step: Int
            var written: Int
            val end: Int
            if (table == null) {
                step = firstByte
                written = 0
                end = acc
            } else {
                val slot = 0
                bArr[slot] = firstByte.toByte()
                written = slot + 1
                if (slot == acc) {
                    return@run
                }
                step = table[position].toInt()
                end = acc
                acc = firstByte
            }
            while (true) {
                position++
                val slot = written
                acc += -step
                bArr[slot] = acc.toByte()
                written = slot + 1
                if (slot == end) {
                    break
                }
                step = table!![position].toInt()
            }
        }

        out[0] = String(bArr, Charsets.ISO_8859_1)
    }

    private var bytesTable: ByteArray? = byteArrayOf()
    private var keyMask = 71961203
    private var offset = -974875024
    private var seedA = 0
    private var seedB = 1
    private var seedC = 1966932971
    private var shortTable: ShortArray? = null
    private var indexA = 0
    private var indexB = 1
    private var stringKey = 116
    private var stringTable: ByteArray? = byteArrayOf()

    /**
     * Reports the fields of a [ServerConfig] as JSON, logs the cipher's description
     * and hands the cipher to the current [EventHandler].
     */
    @JvmStatic
    fun publish(cipher: BaseCipher) {
        val counter = seedA + 45
        seedB = counter % 128
        if (counter % 2 != 0) {
            if (cipher is ServerConfig) {
                val obj = JSONObject()

                var objArr = arrayOfNulls<Any?>(1)
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val elapsed = SystemClock.elapsedRealtime()
                decodeString(
                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toByte(),
                    android.os.Process.getGidForName("") - 10,
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 1045521499,
                    -1903626643 + (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                    (87 - ExpandableListView.getPackedPositionType(0L)).toShort(),
                    objArr,
                )
                val str = (objArr[0] as String).intern()
                obj.put(str, cipher.endpoint)

                objArr = arrayOfNulls<Any?>(1)
                decodeString(
                    (ViewConfiguration.getPressedStateDuration() shr 16).toByte(),
                    -11 - ExpandableListView.getPackedPositionGroup(0L),
                    1045521499 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1903626624,
                    (View.resolveSize(0, 0) + 1).toShort(),
                    objArr,
                )
                obj.put((objArr[0] as String).intern(), cipher.apiKey)

                objArr = arrayOfNulls<Any?>(1)
                val minVolume = AudioTrack.getMinVolume()
                decodeString(
                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toByte(),
                    -11 - View.resolveSize(0, 0),
                    Color.alpha(0) + 1045521510,
                    -1903626613 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    (-17 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toShort(),
                    objArr,
                )
                obj.put((objArr[0] as String).intern(), cipher.region)

                objArr = arrayOfNulls<Any?>(1)
                val length = PointF.length(0.0f, 0.0f)
                decodeString(
                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toByte(),
                    TextUtils.indexOf("", '0', 0) - 10,
                    AndroidCharacter.getMirror('0').code + 1045521466,
                    Color.argb(0, 0, 0, 0) - 1903626604,
                    (TextUtils.getTrimmedLength("") - 34).toShort(),
                    objArr,
                )
                obj.put(
                    (objArr[0] as String).intern(),
                    ServerConfig.readLocale(
                        arrayOf<Any?>(cipher), 1193811679, -1193811679, System.identityHashCode(cipher)
                    ) as String?
                )

                objArr = arrayOfNulls<Any?>(1)
                val complexToFloat = TypedValue.complexToFloat(0)
                decodeString(
                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toByte(),
                    -11 - (ViewConfiguration.getLongPressTimeout() shr 16),
                    1045521502 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    View.getDefaultSize(0, 0) - 1903626586,
                    (TextUtils.indexOf("", '0', 0) - 123).toShort(),
                    objArr,
                )
                obj.put((objArr[0] as String).intern(), cipher.label)

                objArr = arrayOfNulls<Any?>(1)
                val threadTime = SystemClock.currentThreadTimeMillis()
                decodeString(
                    ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toByte(),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 11,
                    TextUtils.indexOf("", "", 0, 0) + 1045521514,
                    -1903626576 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                    (View.resolveSizeAndState(0, 0, 0) + 121).toShort(),
                    objArr,
                )
                val obj2 = obj.put((objArr[0] as String).intern(), cipher.channel)
                ErrorReporter2.dispatch(arrayOf<Any?>(obj2), -573562442, 573562447, System.currentTimeMillis().toInt())
                seedB = (seedA + 3) % 128
            }
            val tag = LogTag.DEFAULT
            val sb2 = StringBuilder()
            val objArr2 = arrayOfNulls<Any?>(1)
            val complexToFloat = TypedValue.complexToFloat(0)
            decodeString(
                (TextUtils.indexOf("", '0', 0) + 1).toByte(),
                -11 - TextUtils.getOffsetBefore("", 0),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1045521513,
                (ViewConfiguration.getFadingEdgeLength() shr 16) - 1903626566,
                (110 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toShort(),
                objArr2,
            )

            val str = sb2.append((objArr2[0] as String).intern()).append(cipher.keyY).toString()
            ErrorReporter.log(arrayOf<Any?>(tag, str), 1728359828, -1728359826, System.currentTimeMillis().toInt())

            (ReflectionBridge2.handler(
                arrayOf<Any>(), 878684036, -878684036, System.currentTimeMillis().toInt()
            ) as EventHandler).handle(cipher)
            return
        }
        // Not reached while seedA keeps its initial value.
        throw NullPointerException()
    }
}
