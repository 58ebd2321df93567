package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory8 : Function0<ContainerConfig> {

    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    private var keyTable: IntArray? = null
    private var decodeCounter = 0
    private var decodeCounterNext = 0
    private var invokeCounter = 0
    private var invokeCounterNext = 0

    init {
        initEncoded()
        decodeCounter = 0
        decodeCounterNext = 1
        invokeCounter = 0
        invokeCounterNext = 1
        initTable()
        val step = invokeCounterNext + 61
        invokeCounter = step % 128
        val parity = step % 2
    }

    /**
     * Decodes packed 32-bit words with a 16-round Feistel cipher and stores
     * the first [size] characters as a string in dest[0].
     */
    private fun decodeString(value: IntArray, size: Int, dest: Array<Any?>) {
        val index = CipherState()
        val chunk = CharArray(4)
        val output = CharArray(value.size * 2)
        var table = keyTable
        if (table != null) {
            val tableLength = table.size
            val transformed = IntArray(tableLength)
            for (i in 0 until tableLength) {
                val word = table[i]
                val keyWord = try {
                    val args = arrayOf<Any?>(word)
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[2088758631]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            34 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            Color.red(0).toChar(),
                            1194 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val nameLength = nameBytes!!.size.toByte()
                        val nameOffset = (nameLength - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameLength.toInt(), nameOffset.toInt(), nameOffset, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[i] = keyWord
            }
            table = transformed
        }
        val length = table!!.size
        val key = IntArray(length)
        var source = keyTable
        if (source != null) {
            val step = decodeCounterNext + 91
            decodeCounter = step % 128
            val parity = step % 2
            val sourceLength = source.size
            val transformed = IntArray(sourceLength)
            for (i in 0 until sourceLength) {
                val nextStep = decodeCounter + 109
                decodeCounterNext = nextStep % 128
                val nextParity = nextStep % 2
                val word = source[i]
                val keyWord = try {
                    val args = arrayOf<Any?>(word)
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[2088758631]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val clazz = ReflectionCache.loadClass(
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 33,
                            KeyEvent.keyCodeFromString("").toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1194
                        ) as Class<*>
                        val nameLength = nameBytes!!.size.toByte()
                        val nameOffset = (nameLength - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameLength.toInt(), nameOffset.toInt(), nameOffset, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[i] = keyWord
            }
            source = transformed
        }
        System.arraycopy(source, 0, key, 0, length)
        index.position = 0
        while (index.position < value.size) {
            var position = index.position
            val word = value[position]
            val high = (word shr 16).toChar()
            chunk[0] = high
            val low = word.toChar()
            chunk[1] = low
            val nextHigh = (value[position + 1] shr 16).toChar()
            chunk[2] = nextHigh
            position++
            val nextLow = value[position].toChar()
            chunk[3] = nextLow
            index.left = (high.code shl 16) + low.code
            index.right = (nextHigh.code shl 16) + nextLow.code
            CipherState.updateKey(key)
            for (i in 0 until 16) {
                index.left = index.left xor key[i]
                val mixed = CipherState.mix(index.left)
                val result = try {
                    val args = arrayOf<Any?>(index, mixed, index, index)
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache[-525720768]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val clazz = ReflectionCache.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 51,
                            (9557 - View.MeasureSpec.getMode(0)).toChar(),
                            3031 - Color.alpha(0)
                        ) as Class<*>
                        val nameLength: Byte = 0
                        val nameOffset: Byte = nameLength
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameLength.toInt(), nameOffset.toInt(), nameOffset, name)
                        method = clazz.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-525720768] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                index.left = index.right
                index.right = result
            }
            val x = index.left
            val y = index.right
            val newRight = x xor key[16]
            index.right = newRight
            val newLeft = y xor key[17]
            index.left = newLeft
            chunk[0] = (newLeft ushr 16).toChar()
            chunk[1] = newLeft.toChar()
            chunk[2] = (newRight ushr 16).toChar()
            chunk[3] = newRight.toChar()
            CipherState.updateKey(key)
            val offset = index.position
            output[offset * 2] = chunk[0]
            output[offset * 2 + 1] = chunk[1]
            output[offset * 2 + 2] = chunk[2]
            output[offset * 2 + 3] = chunk[3]
            try {
                val args = arrayOf<Any?>(index, index)
                val cache = ReflectionCache.methodCache
                var method: Any? = cache[-1688645334]
                if (method == null) {
                    val clazz = ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 52,
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 31655).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2113
                    ) as Class<*>
                    val nameLength: Byte = 3
                    val nameOffset = (nameLength - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameLength.toInt(), nameOffset.toInt(), nameOffset, name)
                    method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1688645334] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val decoded = String(output, 0, size)
        val step = decodeCounter + 41
        decodeCounterNext = step % 128
        val parity = step % 2
        dest[0] = decoded
    }

    override fun invoke(): ContainerConfig {
        val step = invokeCounter + 109
        invokeCounterNext = step % 128
        val parity = step % 2
        val container = createContainer()
        val nextStep = invokeCounter + 125
        invokeCounterNext = nextStep % 128
        val nextParity = nextStep % 2
        return container
    }

    fun createContainer(): ContainerConfig {
        val encodedType = intArrayOf(-211291463, 164846979)
        val typeLength = KeyEvent.getDeadChar(0, 0) + 4
        val typeResult = arrayOfNulls<Any>(1)
        decodeString(encodedType, typeLength, typeResult)
        val stringType = (typeResult[0] as String).intern()
        val encodedCompanion = intArrayOf()
        val companionLength = Color.rgb(0, 0, 0) + 16777252
        val companionResult = arrayOfNulls<Any>(1)
        decodeString(encodedCompanion, companionLength, companionResult)
        val companion = (companionResult[0] as String).intern()
        val names = ValueProvider.resolve(
            arrayOf<Any>(),
            410384465,
            -410384462,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val requirement = Requirement(RequirementType.PRIMARY, 3)
        val algorithm = ContainerMode.DEFAULT
        val encodedProvider = intArrayOf()
        val providerLength = 950 - Gravity.getAbsoluteGravity(0, 0)
        val providerResult = arrayOfNulls<Any>(1)
        decodeString(encodedProvider, providerLength, providerResult)
        val provider = (providerResult[0] as String).intern()
        val container = ContainerConfig(stringType, companion, names, requirement, algorithm, provider)
        val step = invokeCounterNext + 97
        invokeCounter = step % 128
        val parity = step % 2
        return container
    }

    private fun initTable() {
        keyTable = intArrayOf()
    }

    /** Builds a reflective method name from the running sums of [nameBytes]. */
    private fun decodeName(seed: Int, offsetSeed: Int, lengthSeed: Byte, dest: Array<Any?>) {
        var position = 4 - offsetSeed * 3
        var current = seed + 117
        val length = 1 - lengthSeed * 2
        val source = nameBytes
        val buffer = ByteArray(length)
        val last = length - 1
        var count = 0
        if (source == null) {
            current = position + last
            position++
        }
        while (true) {
            buffer[count] = current.toByte()
            val next = count + 1
            if (count == last) {
                dest[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                return
            }
            current += source!![position]
            position++
            count = next
        }
    }

    private fun initEncoded() {
        nameBytes = byteArrayOf()
        nameSeed = 186
    }
}
