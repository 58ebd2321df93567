package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.Lambda

/**
 * Builds a [ComponentSpec] whose strings are decoded at runtime.
 */
internal object EncodedStringSupplier : Lambda<Any>(0), Function0<Any> {
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var phaseA = 0
    private var phaseB = 1

    private var keyChar: Char = '\u0000'
    private var keyLong: Long = 0L
    private var keyInt: Int = 0
    private var keyBytes: ByteArray? = null
    private var keyIndex: Int = 0

    private val KEY_MASK = 0x92F4E2A0773CBEFEuL.toLong()

    init {
        initKeyBytes()
        stateA = 0
        stateB = 1
        phaseA = 0
        phaseB = 1
        initKeys()
        phaseB = (phaseA + 61) % 128
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyIndex = 107
    }

    /**
     * Rebuilds a reflective method name from [keyBytes].
     */
    private fun unscrambleString(offset: Short, length: Byte, baseIndex: Short, out: Array<Any?>) {
        val bufferLen = 1 - length * 3
        val source = keyBytes
        var value = 119 - baseIndex
        var index = offset * 4 + 4
        val buffer = ByteArray(bufferLen)
        val last = bufferLen - 1
        var position = 0
        if (source == null) {
            val next = index + 1
            value = index + value
            index = next
        }
        while (true) {
            buffer[position] = value.toByte()
            if (position == last) {
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            position++
            val step = source!![index]
            index++
            value += step
        }
    }

    private fun decryptString(
        seed: Int,
        keyText: String,
        tableText: String,
        data: String,
        mask: Char,
        out: Array<Any?>
    ) {
        val dataChars = data.toCharArray()
        val tableChars = tableText.toCharArray()
        val tableCounter = stateB + 101
        stateA = tableCounter % 128

        val keyCounter = stateB + 31
        stateA = keyCounter % 128
        val keyChars = keyText.toCharArray()
        if (keyCounter % 2 != 0) {
            // Deliberate trap on odd counter values
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 33 / 0
        }

        val state = DecryptState()
        val keyCopy = CharArray(keyChars.size)
        val tableCopy = CharArray(tableChars.size)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        tableCopy[2] = (tableCopy[2].code + seed).toChar()

        val result = CharArray(dataChars.size)
        state.position = 0

        while (state.position < dataChars.size) {
            val methodCache = ReflectionCache.methodCache

            val tableIndex = try {
                var method = methodCache[353130590]
                if (method == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val owner = ReflectionCache.resolveClass(
                        52 - KeyEvent.getModifierMetaStateMask().toByte(),
                        (MotionEvent.axisFromString("") + 1).toChar(),
                        1054 - elapsedCpuTime.compareTo(0L)
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    unscrambleString(nameSeed.toShort(), nameSeed, nameSeed.toShort(), names)
                    method = owner.getMethod(names[0] as String, Any::class.java)
                    methodCache[353130590] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val keyIndexValue = try {
                var method = methodCache[-691465544]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        TextUtils.indexOf("", "") + 52,
                        (31654 - Color.argb(0, 0, 0, 0)).toChar(),
                        (KeyEvent.getMaxKeyCode() shr 16) + 2113
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    unscrambleString(nameSeed.toShort(), nameSeed, (nameSeed + 1).toShort(), names)
                    method = owner.getMethod(names[0] as String, Any::class.java)
                    methodCache[-691465544] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val mixed = keyCopy[state.position % 4].code * 32718
            val tableChar = tableCopy[tableIndex]
            try {
                var method = methodCache[-661413683]
                if (method == null) {
                    val owner = ReflectionCache.resolveClass(
                        40 - Color.red(0),
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 46272).toChar(),
                        TextUtils.indexOf("", "") + 1700
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    unscrambleString(nameSeed.toShort(), nameSeed, (nameSeed.toInt() or 0x35).toShort(), names)
                    method = owner.getMethod(
                        names[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[-661413683] = method
                }
                (method as Method).invoke(null, state, mixed, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val keyMixed = keyCopy[keyIndexValue].code * 32718
            val tableValue = tableCopy[tableIndex]
            val replacement = try {
                var method = methodCache[902311227]
                if (method == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionCache.resolveClass(
                        ImageFormat.getBitsPerPixel(0) + 50,
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                        2982 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    unscrambleString(nameSeed.toShort(), nameSeed, (nameSeed.toInt() or 0x34).toShort(), names)
                    method = owner.getMethod(
                        names[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[902311227] = method
                }
                (method as Method).invoke(null, keyMixed, tableValue.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            tableCopy[keyIndexValue] = replacement
            val outputChar = state.output
            keyCopy[keyIndexValue] = outputChar
            val position = state.position
            result[position] = (outputChar.code.toLong() xor
                    dataChars[position].code.toLong() xor
                    (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.position = position + 1
            val loopCounter = stateA + 95
            stateB = loopCounter % 128
        }
        out[0] = String(result)
    }

    override fun invoke(): Any {
        val counter = phaseA + 109
        phaseB = counter % 128
        val container = createSpec()
        val next = phaseB + 43
        phaseA = next % 128
        return container
    }

    fun createSpec(): ComponentSpec {
        val firstSeed = KeyEvent.normalizeMetaState(0)
        val firstMask = (View.MeasureSpec.makeMeasureSpec(0, 0) + 60890).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstSeed, "", "\u0000\u0000\u0000\u0000", "", firstMask, firstOut)
        val first = (firstOut[0] as String).intern()

        val secondSeed = 1710874582 - ExpandableListView.getPackedPositionType(0L)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondMask = ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 36913).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondSeed, "", "\u0000\u0000\u0000\u0000", "", secondMask, secondOut)
        val second = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.dispatch(
            arrayOf(), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependency = DependencySpec(DependencyKind.BASE, 1)
        val option = ContainerOption.STANDARD

        val thirdSeed = 891153529 - Drawable.resolveOpacity(0, 0)
        val thirdMask = (21656 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdSeed, "", "\u0000\u0000\u0000\u0000", "", thirdMask, thirdOut)
        val third = (thirdOut[0] as String).intern()

        val container = ComponentSpec(first, second, set, dependency, option, third)
        val next = phaseB + 33
        phaseA = next % 128
        return container
    }

    private fun initKeys() {
        keyChar = '\uc2b9'
        keyLong = -7857406271031558402L
        keyInt = 2000469758
    }
}
