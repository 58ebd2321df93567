package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactory31 : () -> ScrollContainer {
    /** XOR mask applied to the encoded tables and keys (0xf0a445a3044a0a79 as a signed long). */
    private const val MASK = -0x0f5bba5cfbb5f587L

    private var decodeKeyBytes: ByteArray? = null
    private var decodeKeyInt: Int = 0
    private var seqA: Int = 0
    private var seqB: Int = 0
    private var byteTable: ByteArray? = null
    private var shortTable: ShortArray? = null
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var keyA: Int = 0
    private var keyB: Int = 0
    private var keyC: Int = 0

    init {
        init0()
        seqA = 0
        seqB = 1
        stateA = 0
        stateB = 1
        setUpTables()
        val check = stateB + 27
        stateA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
    }

    /** Decodes one obfuscated string segment into strDst[0]. */
    private fun decodeSegment(
        byte: Byte, int: Int, int2: Int, int3: Int, short: Short, strDst: Array<Any?>,
    ) {
        val state = DecodeState()
        val sb = StringBuilder()
        val keyForRow = keyA
        var length: Int = try {
            val args = arrayOf<Any?>(int, keyForRow)
            val cache = ReflectionCache.methodCache
            var method = cache[1450409688]
            if (method == null) {
                val cls = ReflectionCache.lookupClass(
                    Color.red(0) + 67,
                    (KeyEvent.keyCodeFromString("") + 38944).toChar(),
                    Color.blue(0) + 829,
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                resolveName(0, 0, 0, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val skip = length == -1
        if (skip) {
            seqA = (seqB + 57) % 128
        }
        if (skip) {
            var table = byteTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                for (idx in table.indices) {
                    val raw = table[idx]
                    decoded[idx] = try {
                        val args = arrayOf<Any?>(raw.toInt())
                        val cache = ReflectionCache.methodCache
                        var method = cache[41066018]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val sign = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
                            val cls = ReflectionCache.lookupClass(
                                27 - Color.argb(0, 0, 0, 0),
                                (52538 - sign).toChar(),
                                2165 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            resolveName(0, 1, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            if (table != null) {
                val step = seqA + 73
                seqB = step % 128
                val source = byteTable!!
                val keyForColumn = keyB
                val column = try {
                    val args = arrayOf<Any?>(int3, keyForColumn)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1450409688]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val sign = if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1
                        val cls = ReflectionCache.lookupClass(
                            68 - sign,
                            (View.MeasureSpec.getSize(0) + 38944).toChar(),
                            829 - Color.red(0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        resolveName(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                length = ((source[column].toLong() xor MASK).toInt().toByte()
                        + (keyA.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                length = ((shortTable!![int3 + (keyB.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (keyA.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            state.position = int3 + length - 2 + (keyB.toLong() xor MASK).toInt() + (if (skip) 1 else 0)
            val keyForChars = keyC
            val result = try {
                val args = arrayOf<Any?>(state, int2, keyForChars, sb)
                val cache = ReflectionCache.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val cls = ReflectionCache.lookupClass(
                        40 - TextUtils.indexOf("", '0', 0),
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        TextUtils.indexOf("", "", 0) + 182,
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            var table = byteTable
            if (table != null) {
                val unmasked = ByteArray(table.size)
                val step = seqB + 55
                seqA = step % 128
                for (idx in table.indices) {
                    unmasked[idx] = (table[idx].toLong() xor MASK).toInt().toByte()
                }
                table = unmasked
            }
            val useBytes = table != null
            state.counter = 1
            while (state.counter < length) {
                if (!useBytes) {
                    val value = (shortTable!![state.position--].toLong() xor MASK).toInt().toShort()
                    state.current =
                        (state.previous.code + ((value + short).toShort().toInt() xor byte.toInt())).toChar()
                } else {
                    val step = seqA + 91
                    seqB = step % 128
                    if (step % 2 == 0) {
                        val source = byteTable!!
                        val position = state.position
                        state.position = position * 1
                        val value = (source[position].toLong() or MASK).toInt().toByte()
                        state.current =
                            (state.previous.code * ((value * short).toByte().toInt() xor byte.toInt())).toChar()
                    } else {
                        val value = (byteTable!![state.position--].toLong() xor MASK).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + short).toByte().toInt() xor byte.toInt())).toChar()
                    }
                }
                sb.append(state.current)
                state.previous = state.current
                state.counter++
            }
        }
        strDst[0] = sb.toString()
    }

    /** Builds a reflective method name from decodeKeyBytes into out[0]. */
    private fun resolveName(offsetSeed: Short, startSeed: Int, lengthSeed: Short, out: Array<Any?>) {
        val src = decodeKeyBytes
        val len = lengthSeed * 2 + 1
        var dec = startSeed * 3 + 102
        var j = offsetSeed * 3 + 4
        val dst = ByteArray(len)
        var i = -1
        val last = len - 1
        if (src == null) {
            j++
            dec += last
            i = -1
        }
        while (true) {
            i++
            dst[i] = dec.toByte()
            if (i == last) {
                // Each byte maps to the char of the same unsigned value
                out[0] = String(dst, Charsets.ISO_8859_1)
                return
            }
            val raw = src!![j]
            j++
            dec += raw
        }
    }

    override fun invoke(): ScrollContainer {
        val step = stateA + 13
        stateB = step % 128
        if (step % 2 != 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        decodeSegment(
            (Process.myTid() shr 22).toByte(),
            -117 - (Process.myPid() shr 22),
            1981949157 - MotionEvent.axisFromString(""),
            -1577217676 - TextUtils.getTrimmedLength(""),
            (AndroidCharacter.getMirror('0').code - 125).toShort(),
            first,
        )
        val a = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeSegment(
            (AndroidCharacter.getMirror('0').code - 48).toByte(),
            -118 - TextUtils.indexOf("", '0'),
            1981949180 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1577217672,
            (46 - View.MeasureSpec.makeMeasureSpec(0, 0)).toShort(),
            second,
        )
        val b = (second[0] as String).intern()
        val set = ScrollContainerSets.create(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt(),
        ) as Set<*>
        val animation = ScrollAnimation(ScrollHost.host, -1, -1)
        val target = ScrollTarget.target
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
        val third = arrayOfNulls<Any>(1)
        decodeSegment(
            (frictionSign - 1).toByte(),
            -117 - ((Process.getThreadPriority(0) + 20) shr 6),
            1981949168 - (ViewConfiguration.getLongPressTimeout() shr 16),
            -1577217643 - degreesSign,
            (3 - AndroidCharacter.getMirror('0').code).toShort(),
            third,
        )
        val c = (third[0] as String).intern()
        val container = ScrollContainer(a, b, set, animation, target, c)
        val check = stateA + 91
        stateB = check % 128
        if (check % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun setUpTables() {
        keyB = 1514693877
        keyA = 71961101
        keyC = -1919430358
        byteTable = ByteArray(0)
    }

    private fun init0() {
        decodeKeyBytes = ByteArray(0)
        decodeKeyInt = 176
    }
}
