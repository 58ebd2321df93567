package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object StringDecryptor3 : () -> Any {

    private var stateA = 0
    private var stateB = 1
    private var byteTable: ByteArray? = null
    private var chars: CharArray? = null
    private var byteSeed = 0

    private var stateC = 0
    private var stateD = 1

    fun createDescriptor(): ComponentDescriptor {
        val decryptInfo = IntArray(0)

        val output5 = Array<Any?>(1) { null }
        decrypt(true, decryptInfo, "", output5)
        val firstText = (output5[0] as String).intern()

        val decryptInfo2 = IntArray(0)

        val output6 = Array<Any?>(1) { null }
        decrypt(true, decryptInfo2, "", output6)
        val secondText = (output6[0] as String).intern()

        val entries = SetProvider.provide(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencyConfig = DependencyConfig(DependencyKind.DEFAULT, 2)

        val mode = ContainerMode.DEFAULT
        val decryptInfo6 = IntArray(0)

        val output72 = Array<Any?>(1) { null }
        decrypt(true, decryptInfo6, "", output72)
        val thirdText = (output72[0] as String).intern()

        val descriptor = ComponentDescriptor(firstText, secondText, entries, dependencyConfig, mode, thirdText)
        val i = stateC + 91
        stateD = i % 128
        val i2 = i % 2
        return descriptor
    }

    override fun invoke(): Any {
        val i = stateD + 105
        stateC = i % 128
        if (i % 2 == 0) {
            return createDescriptor()
        } else {
            createDescriptor()
            throw NullPointerException()
        }
    }

    init {
        init()
        stateA = 0
        stateB = 1
        stateC = 0
        val i: Int = 1
        stateD = i
        chars = CharArray(0)
        val i2: Int = stateC + 91
        stateD = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Fills the byte table used to build reflective method names.
    private fun init() {
        byteTable = byteArrayOf()
        byteSeed = 187
    }

    // Builds a method name from the byte table into output[0].
    private fun unpackString(seed: Byte, start: Int, length: Int, output: Array<Any?>) {
        var value = 122 - start * 3
        val size = 1 - length * 4
        var position = 4 - seed * 2
        val table = byteTable
        val buffer = ByteArray(size)
        val lastPos = size - 1
        var writePos: Int
        if (table == null) {
            value += lastPos
            position++
            writePos = 0
        } else {
            writePos = 0
        }
        while (true) {
            buffer[writePos] = value.toByte()
            if (writePos == lastPos) {
                // each byte becomes one char with a zero high byte
                output[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xFF).toChar() })
                return
            }
            writePos++
            value += table!![position]
            position++
        }
    }

    // Decodes an obfuscated string and stores it in output[0].
    private fun decrypt(
        doTString: Boolean,
        decryptInfo: IntArray,
        menuSelectedTitle: String?,
        output: Array<Any?>
    ) {
        val stringDecryptor = menuSelectedTitle?.toByteArray(charset(""))
        val indexHolder = IndexHolder()

        val offset = decryptInfo[0]
        val byteCount = decryptInfo[1]
        val shift = decryptInfo[2]
        val direction = decryptInfo[3]

        var table: CharArray? = chars
        if (table != null) {
            val start = stateB + 87
            stateA = start % 128
            val length = table.size
            val converted = CharArray(length)
            var index = if (start % 2 != 0) 1 else 0
            // converts every char of the table through a reflective call
            while (index < length) {
                val step = stateA + 25
                stateB = step % 128
                if (step % 2 == 0) {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(436394827)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val loaded = ReflectionCache.loadClass(
                                52 - uptimeMillis.sign,
                                (15254 - View.getDefaultSize(0, 0)).toChar(),
                                424 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            ) as Class<*>
                            val seed = byteTable!![1]
                            val nameSeed = (seed - 1).toByte()
                            val nameOutput = Array<Any?>(1) { null }
                            unpackString(nameSeed, (nameSeed.toInt() or 0x13).toByte().toInt(), (seed - 1).toByte().toInt(), nameOutput)
                            method = loaded.getMethod(nameOutput[0] as String, Integer.TYPE)
                            methodCache.put(436394827, method)
                        }
                        converted[index] = (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index = index shr 0
                } else {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(436394827)
                        if (method == null) {
                            val first = TextUtils.indexOf("", "") + 51
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = ReflectionCache.loadClass(
                                first,
                                (globalActionKeyTimeout.sign + 15253).toChar(),
                                424 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            val seed = byteTable!![1]
                            val nameSeed = (seed - 1).toByte()
                            val nameOutput = Array<Any?>(1) { null }
                            unpackString(nameSeed, (nameSeed.toInt() or 0x13).toByte().toInt(), (seed - 1).toByte().toInt(), nameOutput)
                            method = loaded.getMethod(nameOutput[0] as String, Integer.TYPE)
                            methodCache.put(436394827, method)
                        }
                        converted[index] = (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
            }
            table = converted
        }

        var result = CharArray(byteCount)
        System.arraycopy(table, offset, result, 0, byteCount)

        if (stringDecryptor != null) {
            val resultBuffer = CharArray(byteCount)
            indexHolder.index = 0
            var previous = '\u0000'
            while (true) {
                val position = indexHolder.index
                if (position >= byteCount) {
                    result = resultBuffer
                    break
                }
                if (stringDecryptor[position].toInt() == 1) {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(927710185)
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                Color.rgb(0, 0, 0) + 16777250,
                                Color.blue(0).toChar(),
                                1194 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            ) as Class<*>
                            val seed = byteTable!![1]
                            val nameSeed = (seed - 1).toByte()
                            val nameOutput = Array<Any?>(1) { null }
                            unpackString(nameSeed, (nameSeed.toInt() or 0x12).toByte().toInt(), (seed - 1).toByte().toInt(), nameOutput)
                            method = loaded.getMethod(nameOutput[0] as String, Integer.TYPE, Integer.TYPE)
                            methodCache.put(927710185, method)
                        }
                        resultBuffer[position] = (method as Method).invoke(null, result[position].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(2014389375)
                        if (method == null) {
                            val first = 68 - TextUtils.indexOf("", '0')
                            val second = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 32226).toChar()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val loaded = ReflectionCache.loadClass(first, second, elapsedRealtimeNanos.sign + 933) as Class<*>
                            val nameSeed = (byteTable!![1] - 1).toByte()
                            val nameOutput = Array<Any?>(1) { null }
                            unpackString(nameSeed, nameSeed.toInt(), nameSeed.toInt(), nameOutput)
                            method = loaded.getMethod(nameOutput[0] as String, Integer.TYPE, Integer.TYPE)
                            methodCache.put(2014389375, method)
                        }
                        resultBuffer[position] = (method as Method).invoke(null, result[position].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                previous = resultBuffer[indexHolder.index]
                // advances the holder's index
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(625315228)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 52,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            41 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(625315228, method)
                    }
                    (method as Method).invoke(null, indexHolder, indexHolder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // rotates the chars left by decryptInfo[3]
        if (direction > 0) {
            val step = stateA + 75
            stateB = step % 128
            if (step % 2 == 0) {
                val tAddAux = CharArray(byteCount)
                System.arraycopy(result, 0, tAddAux, 0, byteCount)
                System.arraycopy(tAddAux, 1, result, byteCount - direction, direction)
                System.arraycopy(tAddAux, direction, result, 0, byteCount shr direction)
            } else {
                val tAddAux = CharArray(byteCount)
                System.arraycopy(result, 0, tAddAux, 0, byteCount)
                val split = byteCount - direction
                System.arraycopy(tAddAux, 0, result, split, direction)
                System.arraycopy(tAddAux, direction, result, 0, split)
            }
        }

        if (doTString) {
            val reverseAux = CharArray(byteCount)
            indexHolder.index = 0
            while (true) {
                var position = indexHolder.index
                if (position >= byteCount) {
                    break
                }
                reverseAux[position] = result[byteCount - position - 1]
                position++
                indexHolder.index = position
                val step = stateA + 119
                stateB = step % 128
            }
            result = reverseAux
        }

        if (shift > 0) {
            var position = 0
            while (true) {
                indexHolder.index = position
                position = indexHolder.index
                if (position >= byteCount) {
                    break
                }
                result[position] = result[position] - decryptInfo[2]
                position++
            }
        }

        output[0] = String(result)
    }
}
