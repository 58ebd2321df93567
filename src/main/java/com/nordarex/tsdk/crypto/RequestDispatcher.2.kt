package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject

/**
 * Bound function reference to [RequestDispatcher.buildJson].
 */
internal class BuildJsonReference internal constructor(boundReceiver: Any?) :
    FunctionReferenceImpl(3, boundReceiver, RequestDispatcher::class.java, referenceName(), referenceSignature(), 0),
    Function3<ConnectionResult, Int, UUID?, JSONObject> {

    override fun invoke(p1: ConnectionResult, p2: Int, p3: UUID?): JSONObject {
        val step = stateIndex + 81
        stateStep = step % 128
        if (step % 2 == 0) {
            val json = createJson(p1, p2, p3)
            val next = stateIndex + 53
            stateStep = next % 128
            if (next % 2 == 0) {
                return json
            }
            throw NullPointerException()
        }
        createJson(p1, p2, p3)
        throw NullPointerException()
    }

    fun createJson(connectionResult: ConnectionResult, value: Int, id: UUID?): JSONObject {
        val step = stateStep + 123
        stateIndex = step % 128
        val json = RequestDispatcher.buildJson(receiver as RequestDispatcher, connectionResult, value, id)
        val next = stateIndex + 119
        stateStep = next % 128
        if (next % 2 == 0) {
            return json
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed: Int = 1
        private var seqA: Int = 0
        private var seqB: Int = 1
        private var stateStep: Int = 0
        private var stateIndex: Int = 1
        private var keyChar: Char = '\u59cf'
        private var cipherChars: CharArray? = charArrayOf()

        private fun referenceName(): String {
            val key = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 12).toByte()
            val timeout = ViewConfiguration.getZoomControlsTimeout()
            val length = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 32
            val out = arrayOfNulls<Any?>(1)
            decrypt(key, "", length, out)
            return (out[0] as String).intern()
        }

        private fun referenceSignature(): String {
            val key = (View.MeasureSpec.getMode(0) + 22).toByte()
            val length = (ViewConfiguration.getJumpTapTimeout() shr 16) + 128
            val out = arrayOfNulls<Any?>(1)
            decrypt(key, "", length, out)
            return (out[0] as String).intern()
        }

        /**
         * Decodes [input] into [out]: character pairs are substituted through a symbol grid
         * loaded via reflection, then every character is XOR-masked.
         */
        private fun decrypt(key: Byte, input: String, length: Int, out: Array<Any?>) {
            val step = seqA + 31
            seqB = step % 128
            if (step % 2 == 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            val chars = input.toCharArray()
            val state = UiMessageCallbackKtWhenMappings()

            // Symbols used to decode ciphertext, each mapped through a reflected char transform
            var symbols = cipherChars
            if (symbols != null) {
                val symbolStep = seqB + 109
                seqA = symbolStep % 128
                val mapped = CharArray(symbols.size)
                for (index in symbols.indices) {
                    val indexStep = seqA + 61
                    seqB = indexStep % 128
                    val mappedChar: Char = try {
                        val methods = ReflectionCache.methods
                        var method = methods[-2089971396]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 38,
                                (ExpandableListView.getPackedPositionChild(0L) + 58893).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 2037
                            ) as Class<*>
                            val nameStart = (-keySeed).toByte()
                            val nameEnd = (nameStart + 1).toByte()
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeName(nameStart.toInt(), nameEnd.toInt(), nameEnd, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[-2089971396] = method
                        }
                        (method as Method).invoke(null, symbols[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                symbols = mapped
            }

            // Grid width, mapped through the same reflected char transform
            val keyValue: Char = try {
                val methods = ReflectionCache.methods
                var method = methods[-2089971396]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        38 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (58892 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        View.resolveSizeAndState(0, 0, 0) + 2037
                    ) as Class<*>
                    val nameStart = (-keySeed).toByte()
                    val nameEnd = (nameStart + 1).toByte()
                    val nameOut = arrayOfNulls<Any?>(1)
                    decodeName(nameStart.toInt(), nameEnd.toInt(), nameEnd, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methods[-2089971396] = method
                }
                (method as Method).invoke(null, keyChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val width = keyValue.code

            val key16 = 0x359A
            val result = CharArray(length)

            val loopLen: Int
            // Parity fix: if odd, decrypt last char and exclude from loop
            if (length % 2 != 0) {
                loopLen = length - 1
                result[loopLen] = (chars[loopLen].code - key).toChar()
            } else {
                loopLen = length
            }

            // 2-char block cipher loop
            if (loopLen > 1) {
                val startStep = seqB + 19
                seqA = startStep % 128
                state.position = if (startStep % 2 != 0) 1 else 0
                while (state.position < loopLen) {
                    val position = state.position
                    val first = chars[position]
                    state.firstChar = first
                    val second = chars[position + 1]
                    state.secondChar = second
                    if (first == second) {
                        result[position] = (first.code - key).toChar()
                        result[position + 1] = (second.code - key).toChar()
                    } else {
                        val methods = ReflectionCache.methods
                        val matchedColumn: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, width, state, state, width, state, state, width, state, state, width, state
                            )
                            var method = methods[-2029485309]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val owner = ReflectionCache.loadClass(
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 47,
                                    (1 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toChar(),
                                    2729 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                ) as Class<*>
                                val seed = keySeed
                                val nameStart = (-seed).toByte()
                                val nameOut = arrayOfNulls<Any?>(1)
                                decodeName(nameStart.toInt(), (nameStart + 1).toByte().toInt(), seed.toByte(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod(nameOut[0] as String, *types)
                                methods[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        if (matchedColumn == secondColumn) {
                            val columnStep = seqA + 9
                            seqB = columnStep % 128
                            val firstIndex: Int = try {
                                val args = arrayOf<Any?>(
                                    state, state, width, width, state, state, width, width, state, width, state
                                )
                                var method = methods[1124461150]
                                if (method == null) {
                                    val nanos = SystemClock.elapsedRealtimeNanos()
                                    val classSeed = (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 52
                                    val classChar = (TextUtils.indexOf("", '0', 0) + 1).toChar()
                                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val owner = ReflectionCache.loadClass(
                                        classSeed,
                                        classChar,
                                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1054
                                    ) as Class<*>
                                    val nameStart = (-keySeed).toByte()
                                    val nameEnd = (nameStart + 1).toByte()
                                    val nameOut = arrayOfNulls<Any?>(1)
                                    decodeName(nameStart.toInt(), nameEnd.toInt(), (nameEnd + 2).toByte(), nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = owner.getMethod(nameOut[0] as String, *types)
                                    methods[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val target = state.position
                            result[target] = symbols!![firstIndex]
                            result[target + 1] = symbols[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: shift both columns one step back
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val target = state.position
                                result[target] = symbols!![firstRow * width + firstColumn]
                                result[target + 1] = symbols[secondRow * width + shiftedSecondColumn]
                            } else {
                                // Rectangle: swap the columns
                                val secondIndex = secondRow * width + state.firstColumn
                                val target = state.position
                                result[target] = symbols!![firstRow * width + secondColumn]
                                result[target + 1] = symbols[secondIndex]
                            }
                        }
                    }
                    state.position += 2
                }
            }

            // XOR decode
            for (index in 0 until length) {
                val xorStep = seqA + 85
                seqB = xorStep % 128
                result[index] = (result[index].code xor key16).toChar()
            }

            out[0] = String(result)
        }

        /**
         * Builds a reflected method name from [keyBytes], starting at [offset].
         */
        private fun decodeName(offset: Int, lengthSeed: Int, base: Byte, out: Array<Any?>) {
            val keyArr = keyBytes
            var current = 116 - base * 2
            var keyIndex = offset + 4
            val length = 1 - lengthSeed * 4
            val name = ByteArray(length)
            val lastIndex = length - 1

            if (keyArr == null) {
                current -= lastIndex
            }

            var index = 0
            while (true) {
                keyIndex++
                name[index] = current.toByte()
                if (index == lastIndex) break
                index++
                current -= keyArr!![keyIndex]
            }

            out[0] = String(name, Charsets.ISO_8859_1)
        }
    }
}
