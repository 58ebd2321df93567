package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory79 : () -> ScrollContainer {

    // Mixed into every decoded character together with the key fields below
    private val MASK = 0x92f4e2a0773cbefeuL.toLong()

    private var xKey = -7857406271031558402L
    private var keySeed = 125
    private var keyBytes: ByteArray? = byteArrayOf()
    private var dividerPad = '\ubefe'
    private var blendKey = -475152098

    override fun invoke(): ScrollContainer = createContainer()

    // Decodes a string; the per-character steps are resolved reflectively and cached by id
    private fun decryptString(shift: Int, keyText: String, ivText: String, data: String, mask: Char): String {
        val input = data.toCharArray()
        val ivChars = ivText.toCharArray()
        val keyChars = keyText.toCharArray()
        val key = keyChars.copyOf()
        val iv = ivChars.copyOf()
        key[0] = (key[0].code xor mask.code).toChar()
        iv[2] = (iv[2].code + shift).toChar()
        val out = CharArray(input.size)
        val cursor = Cursor()
        cursor.index = 0
        val methods = ReflectionCache.methods
        while (cursor.index < input.size) {
            val first = try {
                var firstMethod = methods[353130590]
                if (firstMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 53,
                        Color.red(0).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 1053
                    ) as Class<*>
                    firstMethod = owner.getMethod(decodeName((keySeed and 0xb7).toByte(), 0, 0), Any::class.java)
                    methods[353130590] = firstMethod
                }
                (firstMethod as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val second = try {
                var secondMethod = methods[-691465544]
                if (secondMethod == null) {
                    val time = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        View.getDefaultSize(0, 0) + 52,
                        (31654 - View.MeasureSpec.getSize(0)).toChar(),
                        2114 - (if (time < -1L) -1 else if (time == -1L) 0 else 1)
                    ) as Class<*>
                    secondMethod = owner.getMethod(decodeName((keySeed and 0xb6).toByte(), 0, 0), Any::class.java)
                    methods[-691465544] = secondMethod
                }
                (secondMethod as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val keyPart = key[cursor.index % 4].code * 32718
            val ivChar = iv[first]
            try {
                var stepMethod = methods[-661413683]
                if (stepMethod == null) {
                    val fraction = TypedValue.complexToFraction(0, 0f, 0f)
                    val owner = ReflectionCache.loadClass(
                        Color.alpha(0) + 40,
                        (TextUtils.getCapsMode("", 0, 0) + 46272).toChar(),
                        (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1) + 1700
                    ) as Class<*>
                    stepMethod = owner.getMethod(
                        decodeName(0, 0, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-661413683] = stepMethod
                }
                (stepMethod as Method).invoke(null, cursor, keyPart, ivChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixPart = key[second].code * 32718
            val mixChar = iv[first]
            val mixed = try {
                var mixMethod = methods[902311227]
                if (mixMethod == null) {
                    val time = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        50 - (if (time < -1L) -1 else if (time == -1L) 0 else 1),
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        2981 - TextUtils.indexOf("", '0', 0, 0)
                    ) as Class<*>
                    val low = (keySeed and 3).toByte()
                    val prev = (low - 1).toByte()
                    mixMethod = owner.getMethod(
                        decodeName(low, prev.toInt(), prev),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[902311227] = mixMethod
                }
                (mixMethod as Method).invoke(null, mixPart, mixChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            iv[second] = mixed
            val current = cursor.value
            key[second] = current
            val index = cursor.index
            out[index] = (current.code.toLong() xor input[index].code.toLong() xor (xKey xor MASK) xor
                    (blendKey.toLong() xor MASK).toInt().toLong() xor
                    (dividerPad.code.toLong() xor MASK).toInt().toChar().code.toLong()).toInt().toChar()
            cursor.index = index + 1
        }
        return String(out)
    }

    fun createContainer(): ScrollContainer {
        val length: Float = PointF.length(0f, 0f)
        val firstShift: Int = if (length > 0f) 1 else if (length == 0f) 0 else -1
        val firstMask: Char = (13805 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
        val first: String = decryptString(
            firstShift,
            "",
            "\u0000\u0000\u0000\u0000",
            "",
            firstMask
        ).intern()

        val secondShift: Int = (Process.getThreadPriority(0) + 20) shr 6
        val secondMask: Char = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 61140).toChar()
        val second: String = decryptString(
            secondShift,
            "",
            "\u0000\u0000\u0000\u0000",
            "",
            secondMask
        ).intern()
        val names: Set<String> = MaxWidth.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependencies: Dependencies = Dependencies(HierarchyListener.dragListener, 2)
        val getter: Getter = Getter.alwaysDrawnWithCacheEnabled
        val thirdShift: Int = TextUtils.indexOf("", "")
        val thirdMask: Char = TextUtils.getOffsetBefore("", 0).toChar()
        val third: String = decryptString(
            thirdShift,
            "",
            "\u0000\u0000\u0000\u0000",
            "",
            thirdMask
        ).intern()
        return ScrollContainer(first, second, names, dependencies, getter, third)
    }

    // Builds a reflective method name from the key bytes
    private fun decodeName(first: Byte, length: Int, seed: Byte): String {
        val size = 1 - length * 2
        var position = 3 - seed * 3
        val bytes = keyBytes
        var key = first + 66
        val out = ByteArray(size)
        if (bytes == null) {
            key += position
        }
        var index = 0
        while (true) {
            position++
            val next = index + 1
            out[index] = key.toByte()
            if (next == size) {
                return String(out, Charsets.ISO_8859_1)
            }
            key += bytes!![position]
            index = next
        }
    }
}
