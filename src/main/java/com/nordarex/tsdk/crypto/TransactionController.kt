package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

internal class TransactionController {

    // Bound one-argument reference to handleBytes of the receiving controller.
    private class HandleBytesReference(o: Any?) : FunctionReferenceImpl(
        1,
        o,
        TransactionController::class.java,
        (arrayOfNulls<Any>(1).also { decryptString("", Gravity.getAbsoluteGravity(0, 0) + 19, it) }[0] as String).intern(),
        (arrayOfNulls<Any>(1).also { decryptString("", ImageFormat.getBitsPerPixel(0) + 25, it) }[0] as String).intern(),
        0
    ), Function1<Any?, Any?> {

        override fun invoke(p1: Any?): Any? {
            val entered = counterA + 37
            counterB = entered % 128
            handleBytes(p1 as ByteArray)
            val unit = Unit
            val left = counterB + 43
            counterA = left % 128
            if ((if (left % 2 != 0) 71 else 87) != 87) {
                80 / 0
                return unit
            }
            return unit
        }

        fun handleBytes(bytes: ByteArray) {
            val entered = counterA + 31
            counterB = entered % 128
            (receiver as TransactionController).handleBytes(bytes)
            val left = counterB + 21
            counterA = left % 128
        }

        companion object {

            private var encodedBytes: ByteArray? = byteArrayOf()
            private val seed: Int = 198
            private var stateA: Int = 0
            private var stateB: Int = 1
            private var counterA: Int = 0
            private var counterB: Int = 1
            private var keyY: Char = '\uaf9a'
            private var keyX: Char = '\u9ef6'
            private var keyDivider: Char = '\u2464'
            private var keyTint: Char = '\u6470'

            // Decrypts pairs of chars in 16 rounds; each half-round is computed by a reflectively loaded method.
            private fun decryptString(encoded: String, size: Int, ret: Array<Any?>) {
                stateA = (stateB + 95) % 128
                val encodedChars = encoded.toCharArray()
                stateA = (stateB + 123) % 128
                val cursor = CharCursor()
                val resultChars = CharArray(encodedChars.size)
                cursor.index = 0
                val twoChars = CharArray(2)
                while (cursor.index < encodedChars.size) {
                    var index = cursor.index
                    val branch = stateB + 85
                    stateA = branch % 128
                    var sum = 58224
                    if (branch % 2 != 0) {
                        twoChars[1] = encodedChars[index]
                        twoChars[1] = encodedChars[index shl 0]
                    } else {
                        twoChars[0] = encodedChars[index]
                        index++
                        twoChars[1] = encodedChars[index]
                    }
                    repeat(16) {
                        stateA = (stateB + 59) % 128
                        val rightChar = twoChars[1]
                        val leftChar = twoChars[0]
                        val mixed = (leftChar.code + sum) xor
                                ((leftChar.code shl 4) + (keyX.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                        val shifted = leftChar.code ushr 5
                        val methodCache = ReflectionCache.methodCache
                        val currentChar: Char
                        try {
                            var method: Any? = methodCache.get(278554171)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    ExpandableListView.getPackedPositionGroup(0L) + 43,
                                    (52893 - Color.argb(0, 0, 0, 0)).toChar(),
                                    339 - Gravity.getAbsoluteGravity(0, 0)
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod("", intType, intType, intType, intType)
                                methodCache.put(278554171, method)
                            }
                            currentChar = (method as Method).invoke(null, rightChar.code, mixed, shifted, keyY.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        twoChars[1] = currentChar
                        val tempChar = twoChars[0]
                        val mixedBack = (currentChar.code + sum) xor
                                ((currentChar.code shl 4) + (keyDivider.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                        val shiftedBack = currentChar.code ushr 5
                        val nextChar: Char
                        try {
                            var method: Any? = methodCache.get(278554171)
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "", 0) + 43,
                                    (52893 - Color.red(0)).toChar(),
                                    View.MeasureSpec.getMode(0) + 339
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod("", intType, intType, intType, intType)
                                methodCache.put(278554171, method)
                            }
                            nextChar = (method as Method).invoke(null, tempChar.code, mixedBack, shiftedBack, keyTint.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        twoChars[0] = nextChar
                        sum -= 40503
                    }
                    val position = cursor.index
                    resultChars[position] = twoChars[0]
                    resultChars[position + 1] = twoChars[1]
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method: Any? = methodCache.get(575768547)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass(
                                40 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                Drawable.resolveOpacity(0, 0).toChar(),
                                1740 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            unpackString(first.toInt(), second.toShort(), second.toInt(), methodName)
                            method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(575768547, method)
                        }
                        // Advances the cursor to the next pair
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                ret[0] = String(resultChars, 0, size)
            }

            private fun unpackString(
                x: Int,
                y: Short,
                z: Int,
                ret: Array<Any?>
            ) {
                val length = y * 3 + 1
                var n1 = x + 4
                var sum = z * 2 + 110
                val source = encodedBytes
                val processedBytes = ByteArray(length)
                var counter = -1
                val last = length - 1
                if (source == null) {
                    sum = last + sum
                }
                while (true) {
                    n1++
                    counter++
                    processedBytes[counter] = sum.toByte()
                    if (counter == last) {
                        // Each byte becomes one char with a zero high byte
                        ret[0] = String(processedBytes, Charsets.ISO_8859_1)
                        return
                    }
                    sum += source!![n1]
                }
            }
        }
    }

}
