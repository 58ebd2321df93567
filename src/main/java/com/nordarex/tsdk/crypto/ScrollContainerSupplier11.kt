package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerSupplier11 : () -> ScrollContainer {

    // 0xf0a445a3044a0a79 as a signed long
    private const val MASK = -0x0F5BBA5CFBB5F587L

    private val keyOffset = 3
    private var stateA = 0
    private var stateB = 1
    private val keyBytes: ByteArray? = byteArrayOf()
    private var navA = 0
    private var navB = 1
    private var keyStringId35 : Int = 71961126
    private var blendKey : Int = 1966464085
    private var blendedEncodedKey : Int = 1422161312
    private var titleShorts: ShortArray? = null
    private var byteTable : ByteArray? = byteArrayOf()

    init {
        navB = (navA + 23) % 128
    }

    override fun invoke(): ScrollContainer {
        val entry = navA + 17
        navB = entry % 128
        val container = create()
        val exit = navA + 113
        navB = exit % 128
        if (exit % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    fun create(): ScrollContainer {
        val firstKey = KeyEvent.keyCodeFromString("").toByte()
        val firstLength = ViewConfiguration.getScrollFriction().compareTo(0.0f) - 94
        val firstSeed = -1351516065 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val firstStart = Color.rgb(0, 0, 0) - 1887426092
        val firstShift = Color.red(0).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstKey, firstLength, firstSeed, firstStart, firstShift, firstOut)
        val first = (firstOut[0] as String).intern()

        val secondKey = (ViewConfiguration.getEdgeSlop() shr 16).toByte()
        val secondLength = -47 - ViewConfiguration.getScrollFriction().compareTo(0.0f)
        val secondSeed = -1351516053 - SystemClock.uptimeMillis().compareTo(0L)
        val secondStart = -1904203307 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val secondShift = (-1 - TextUtils.indexOf("", '0', 0, 0)).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondKey, secondLength, secondSeed, secondStart, secondShift, secondOut)
        val second = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val set = ContainerSets.resolve(arrayOfNulls<Any>(0), -462593472, 462593480,
                System.currentTimeMillis().toInt()) as Set<String>
        val options = ContainerOptions(OptionSource.DEFAULT, 0, 252)
        val kind = ContainerKind.DEFAULT

        val thirdKey = (ViewConfiguration.getJumpTapTimeout() shr 16).toByte()
        val thirdLength = ViewConfiguration.getScrollDefaultDelay() shr 16
        val thirdSeed = ((android.os.Process.getThreadPriority(0) + 20) shr 6) - 1351516045
        val thirdStart = -1904203261 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)
        val thirdShift = CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdKey, thirdLength, thirdSeed, thirdStart, thirdShift, thirdOut)
        val third = (thirdOut[0] as String).intern()

        val container = ScrollContainer(first, second, set, options, kind, third)
        val exit = navA + 111
        navB = exit % 128
        if (exit % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // Rebuilds a reflected method name from keyBytes.
    private fun decodeName(sizeKey: Int, offsetKey: Byte, startKey: Short, out: Array<Any?>) {
        val width = 105 - startKey * 3
        val height = 3 - offsetKey * 4
        val table = keyBytes
        val dims = 1 - sizeKey * 4
        var value = width
        val buffer = ByteArray(dims)
        var offset = height
        var index = -1
        val last = dims - 1
        if (table == null) {
            value = offset + -value
        }
        var cursor = offset
        while (true) {
            cursor++
            index++
            buffer[index] = value.toByte()
            if (index == last) break
            value += -table!![cursor].toInt()
        }
        out[0] = String(buffer, Charsets.ISO_8859_1)
    }

    // Looks a static method up once, caches it and calls it, rethrowing the underlying cause.
    private fun invokeCached(key: Int, args: Array<Any?>, resolve: () -> Method): Any? {
        try {
            var method = ReflectionCache.methods[key]
            if (method == null) {
                method = resolve()
                ReflectionCache.methods[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    private fun lengthMethod(cls: Class<*>): Method {
        val nameKey = (keyOffset - 3).toByte()
        val name = arrayOfNulls<Any>(1)
        decodeName(nameKey.toInt(), nameKey, (nameKey + 1).toByte().toShort(), name)
        return cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
    }

    // Decodes an obfuscated string into out[0].
    private fun decodeString(key: Byte, encodedLength: Int, seed: Int, start: Int, shift: Short, out: Array<Any?>) {
        val state = DecodeState()
        val builder = StringBuilder()
        var length = invokeCached(1450409688, arrayOf<Any?>(encodedLength, keyStringId35)) {
            lengthMethod(ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0) + 68,
                    (View.resolveSize(0, 0) + 38944).toChar(), -16776387 - Color.rgb(0, 0, 0)) as Class<*>)
        } as Int
        val fromTable = length == -1
        if (fromTable) {
            stateA = (stateB + 79) % 128
            var table = byteTable
            if (table != null) {
                stateA = (stateB + 79) % 128
                val decoded = ByteArray(table.size)
                for (i in table.indices) {
                    stateA = (stateB + 23) % 128
                    decoded[i] = invokeCached(41066018, arrayOf<Any?>(table[i].toInt())) {
                        val cls = ReflectionCache.loadClass(27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (52538 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                2165 - (ViewConfiguration.getTouchSlop() shr 8)) as Class<*>
                        val nameKey = (keyOffset - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameKey.toInt(), nameKey, nameKey.toShort(), name)
                        cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    } as Byte
                }
                table = decoded
            }
            if (table != null) {
                val pick = stateB + 85
                stateA = pick % 128
                val decoded: Int
                if (pick % 2 != 0) {
                    val index = invokeCached(1450409688, arrayOf<Any?>(start, blendKey)) {
                        lengthMethod(ReflectionCache.loadClass(67 - (ViewConfiguration.getScrollBarSize() shr 8),
                                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38944).toChar(),
                                829 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>)
                    } as Int
                    decoded = (byteTable!![index] * -1106683041972352391L).toInt().toByte() %
                            (keyStringId35 - -1106683041972352391L).toInt()
                } else {
                    val index = invokeCached(1450409688, arrayOf<Any?>(start, blendKey)) {
                        lengthMethod(ReflectionCache.loadClass(68 - SystemClock.elapsedRealtime().compareTo(0L),
                                (38943 - android.os.Process.getGidForName("")).toChar(),
                                KeyEvent.keyCodeFromString("") + 829) as Class<*>)
                    } as Int
                    decoded = (byteTable!![index].toLong() xor MASK).toInt().toByte() +
                            (keyStringId35.toLong() xor MASK).toInt()
                }
                length = decoded.toByte().toInt()
            } else {
                length = ((titleShorts!![start + (blendKey.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (keyStringId35.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            state.cursor = start + length - 2 + (blendKey.toLong() xor MASK).toInt() + (if (fromTable) 1 else 0)
            val result = invokeCached(1865008631, arrayOf<Any?>(state, seed, blendedEncodedKey, builder)) {
                val cls = ReflectionCache.loadClass(41 - AudioTrack.getMinVolume().compareTo(0.0f),
                        View.combineMeasuredStates(0, 0).toChar(),
                        182 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                cls.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                        Any::class.java)
            } as StringBuilder
            result.append(state.current)
            state.previous = state.current
            var table = byteTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                for (i in table.indices) {
                    decoded[i] = (table[i].toLong() xor MASK).toInt().toByte()
                }
                table = decoded
            }
            val useBytes: Boolean
            if (table != null) {
                val pick = stateA + 79
                stateB = pick % 128
                useBytes = pick % 2 != 0
            } else {
                useBytes = false
            }
            state.count = 1
            while (state.count < length) {
                stateA = (stateB + 85) % 128
                if (useBytes) {
                    val value = (byteTable!![state.cursor--].toLong() xor MASK).toInt().toByte()
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (titleShorts!![state.cursor--].toLong() xor MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        out[0] = builder.toString()
    }
}
