package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ContainerSupplier10 : Lambda<CardGroup>(0), Function0<CardGroup> {
    // Byte table used to rebuild the names of reflectively called methods
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    // Masked key words of the string cipher
    private var cipherKey: IntArray? = null
    private var decodeCounter = 0
    private var decodeParity = 1
    private var invokeCounter = 0
    private var invokeParity = 1

    init {
        initNameTable()
        decodeCounter = 0
        decodeParity = 1
        invokeCounter = 0
        invokeParity = 1
        initKey()
        val step = invokeCounter + 113
        invokeParity = step % 128
        val parity = step % 2
    }

    override fun invoke(): CardGroup {
        val step = invokeParity + 55
        invokeCounter = step % 128
        val ico: CardGroup
        if (step % 2 != 0) {
            ico = getIco()
            val trap = 26 / 0
        } else {
            ico = getIco()
        }
        return ico
    }

    fun getIco(): CardGroup {
        val encodedId = intArrayOf(-1894822141, 1968131279)
        val argb = Color.argb(0, 0, 0, 0)
        val marker = 4
        val objArr = arrayOfNulls<Any>(1)
        decodeString(encodedId, argb + 4, objArr)
        val intern = (objArr[0] as String).intern()
        val encodedName = intArrayOf()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val nameLength = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 14
        val objArr2 = arrayOfNulls<Any>(1)
        decodeString(encodedName, nameLength, objArr2)
        val name = (objArr2[0] as String).intern()
        val groups = Sets.create(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(Defaults.value, 2)
        val role = Role.DEFAULT
        val encodedText = intArrayOf()
        val textLength = TextUtils.getTrimmedLength("") + 225
        val objArr3 = arrayOfNulls<Any>(1)
        decodeString(encodedText, textLength, objArr3)
        val text = (objArr3[0] as String).intern()
        val cardGroup = CardGroup(intern, name, groups, dependencies, role, text)
        val step = invokeCounter + 55
        invokeParity = step % 128
        if ((if (step % 2 == 0) 64 else marker) != 64) {
            return cardGroup
        }
        throw NullPointerException()
    }

    internal fun initKey() {
        cipherKey = intArrayOf()
    }

    internal fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 36
    }

    // Decrypts a string stored as two chars per int; key words and cipher steps are resolved reflectively
    private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        val chars = CharArray(encoded.size * 2)
        var key = cipherKey
        if (key != null) {
            val counter = decodeCounter
            val firstStep = counter + 11
            decodeParity = firstStep % 128
            val firstParity = firstStep % 2
            val keyLength = key.size
            val unmaskedKey = IntArray(keyLength)
            val secondStep = counter + 123
            decodeParity = secondStep % 128
            val secondParity = secondStep % 2
            var index = 0
            while (index < keyLength) {
                val step = decodeParity + 115
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    val word = try {
                        val args = arrayOf<Any?>(key[index])
                        val cache = ReflectionCache.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val classId = 82 - AndroidCharacter.getMirror('0').code
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                classId,
                                (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                                1194 - TextUtils.getOffsetBefore("", 0)
                            ) as Class<*>
                            val tableSize = nameTable!!.size.toByte()
                            val offset = (tableSize - 5).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptString(tableSize.toShort(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                            method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    unmaskedKey[index] = word
                    index /= 0
                } else {
                    val word = try {
                        val args = arrayOf<Any?>(key[index])
                        val cache = ReflectionCache.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val classId = TextUtils.getCapsMode("", 0, 0) + 34
                            val kind = View.resolveSize(0, 0).toChar()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.loadClass(
                                classId,
                                kind,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 1194
                            ) as Class<*>
                            val tableSize = nameTable!!.size.toByte()
                            val offset = (tableSize - 5).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptString(tableSize.toShort(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                            method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    unmaskedKey[index] = word
                    index++
                }
            }
            key = unmaskedKey
        }
        val length2 = key!!.size
        val iArr5 = IntArray(length2)
        var sourceKey = cipherKey
        if (sourceKey != null) {
            val sourceLength = sourceKey.size
            val unmaskedSource = IntArray(sourceLength)
            for (i2 in 0 until sourceLength) {
                val word = try {
                    val args = arrayOf<Any?>(sourceKey[i2])
                    val cache = ReflectionCache.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val classId = 34 - Color.argb(0, 0, 0, 0)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 1194
                        ) as Class<*>
                        val tableSize = nameTable!!.size.toByte()
                        val offset = (tableSize - 5).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decryptString(tableSize.toShort(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                        method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                unmaskedSource[i2] = word
            }
            sourceKey = unmaskedSource
        }
        System.arraycopy(sourceKey, 0, iArr5, 0, length2)
        state.position = 0
        while (true) {
            var position = state.position
            if (position < encoded.size) {
                val blockStep = decodeCounter + 121
                decodeParity = blockStep % 128
                val blockParity = blockStep % 2
                val first = encoded[position]
                val c0 = (first shr 16).toChar()
                block[0] = c0
                val c1 = first.toChar()
                block[1] = c1
                val c2 = (encoded[position + 1] shr 16).toChar()
                block[2] = c2
                position++
                val c3 = encoded[position].toChar()
                block[3] = c3
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                CipherState.expandKey(iArr5)
                val roundStep = decodeCounter + 67
                decodeParity = roundStep % 128
                val roundParity = roundStep % 2
                for (i5 in 0 until 16) {
                    state.left = state.left xor iArr5[i5]
                    val roundValue = CipherState.roundFunction(state.left)
                    val mixed = try {
                        val args = arrayOf<Any?>(state, roundValue, state, state)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                51 - ExpandableListView.getPackedPositionGroup(0L),
                                (TextUtils.getCapsMode("", 0, 0) + 9557).toChar(),
                                3031 - KeyEvent.getDeadChar(0, 0)
                            ) as Class<*>
                            val seed: Byte = 0
                            val offset = (seed - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptString(seed.toShort(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                            method = owner.getMethod(
                                methodName[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    state.left = state.right
                    state.right = mixed
                }
                val left = state.left
                val right = state.right
                val transform = left xor iArr5[16]
                state.right = transform
                val swapped = right xor iArr5[17]
                state.left = swapped
                block[0] = (swapped ushr 16).toChar()
                block[1] = swapped.toChar()
                block[2] = (transform ushr 16).toChar()
                block[3] = transform.toChar()
                CipherState.expandKey(iArr5)
                val current = state.position
                chars[current * 2] = block[0]
                chars[current * 2 + 1] = block[1]
                chars[current * 2 + 2] = block[2]
                chars[current * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val complexToFloat1 = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            52 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            (31654 - (if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1)).toChar(),
                            Color.red(0) + 2113
                        ) as Class<*>
                        val seed: Byte = 3
                        val offset = (seed - 4).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decryptString(seed.toShort(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                        method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            } else {
                out[0] = String(chars, 0, length)
                return
            }
        }
    }

    // Rebuilds a method name from the byte table
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decryptString(seed: Short, start: Short, lengthSeed: Int, out: Array<Any?>) {
        val table = nameTable
        var index = start + 4
        val size = 1 - lengthSeed * 2
        var value = seed + 117
        val bytes = ByteArray(size)
        val last = size - 1
        var position: Int
        if (table == null) {
            value = -value + index
            position = 0
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            index++
            position++
            value = -table!![index] + value
        }
    }
}
