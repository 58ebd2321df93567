package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory55 : () -> ServiceContainer {
    private var slotA = 0
    private var slotB = 0
    private var nextSlot = 0
    private var slotIndex = 0
    private var encodedData: ByteArray? = null
    private var intData: IntArray? = null
    private var unusedKey = 0

    init {
        initEncodedData()
        slotA = 0
        slotB = 1
        slotIndex = 0
        nextSlot = 1
        initIntData()
        slotIndex = ((nextSlot + 101) % 128)
        if (((nextSlot + 101) % 2 != 0)) {
            throw ArithmeticException("/ by zero")
        }
    }

    // Decodes a reflective method name from encodedData into out[0].
    private fun decodeName(offset: Byte, length: Short, key: Short, out: Array<Any?>) {
        val enc = encodedData
        val size = length * 3 + 1
        var currentKey = key + 117
        var currentOffset = offset + 4
        val buffer = ByteArray(size)
        val last = size - 1
        var index = 0

        if (enc == null) {
            currentKey = -currentOffset + currentKey
        }

        while (true) {
            currentOffset++
            buffer[index] = currentKey.toByte()
            if (index == last) {
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            index++
            currentKey = -enc!![currentOffset] + currentKey
        }
    }

    override fun invoke(): ServiceContainer {
        slotIndex = ((nextSlot + 69) % 128)
        val container = createContainer()
        slotIndex = ((nextSlot + 81) % 128)
        return container
    }

    fun createContainer(): ServiceContainer {
        val nullValues = arrayOfNulls<Any?>(1)
        decodeString(
            intArrayOf(-758785250, 96545696),
            5 - java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()),
            nullValues
        )
        val firstName = ((nullValues[0] as String).intern())
        val arr = IntArray(0)
        val scrollBarShift = (ViewConfiguration.getScrollBarSize() shr 8)
        decodeString(arr, 29 + scrollBarShift, nullValues)
        val secondName = (nullValues[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val entrySet = CallDispatcher.dispatch(
            arrayOfNulls<Any?>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val containerEntries = ContainerEntries(
            EntrySource.DEFAULT,
            2
        )
        val styleType = ContainerStyle.DEFAULT
        val obj = (ServiceContainer(
            firstName,
            secondName,
            entrySet,
            containerEntries,
            styleType,
            "",
            false
        ))
        nextSlot = ((slotIndex + 41) % 128)
        return obj
    }

    private fun decodeString(
        encoded: IntArray,
        length: Int,
        out: Array<Any?>
    ) {
        val batch = CipherState()
        val block = CharArray(4)
        val buffer = CharArray(encoded.size * 2)

        var data = intData
        if (data != null) {
            val copy = IntArray(data.size)
            for (i in data.indices) {
                // Failures of the reflective call are rethrown as their cause.
                copy[i] = try {
                    val obj = MethodRegistry.methodCache[2088758631] ?: run {
                        val clazz = MethodRegistry.loadClass(
                            34 - TextUtils.indexOf("", "", 0),
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            (1194 + Drawable.resolveOpacity(0, 0))
                        ) as Class<*>
                        val enc = encodedData!!
                        val nameKey = (-enc[3]).toByte()
                        val names = arrayOfNulls<Any?>(1)
                        decodeName(nameKey, (nameKey + 1).toByte().toShort(), enc.size.toByte().toShort(), names)
                        clazz
                            .getMethod(names[0] as String, *arrayOf(Int::class.javaPrimitiveType)).also {
                                MethodRegistry.methodCache[2088758631] = it
                            }
                    }
                    ((obj as Method).invoke(null, data[i]) as Int?)!!
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            data = copy
        }
        val size = data!!.size
        val output = IntArray(size)
        var source = intData
        if (source != null) {
            val copy = IntArray(source.size)
            slotA = (89 + slotB) % 128
            for (i in source.indices) {
                copy[i] = try {
                    val obj = MethodRegistry.methodCache[2088758631] ?: run {
                        val clazz = MethodRegistry.loadClass(
                            34 + Color.blue(0),
                            (1 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout())).toChar(),
                            (1194 + View.MeasureSpec.makeMeasureSpec(0, 0))
                        ) as Class<*>
                        val enc = encodedData!!
                        val nameKey = (-enc[3]).toByte()
                        val names = arrayOfNulls<Any?>(1)
                        decodeName(nameKey, (nameKey + 1).toByte().toShort(), enc.size.toByte().toShort(), names)
                        clazz
                            .getMethod(names[0] as String, *arrayOf(Int::class.javaPrimitiveType)).also {
                                MethodRegistry.methodCache[2088758631] = it
                            }
                    }
                    ((obj as Method).invoke(null, source[i]) as Int?)!!
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = copy
        }
        System.arraycopy(source!!, 0, output, 0, size)
        batch.position = 0
        while (batch.position < encoded.size) {
            val chunk = encoded[batch.position]
            block[0] = (chunk shr 16).toChar()
            block[1] = chunk.toChar()

            val nextChunk = encoded[batch.position + 1]
            block[2] = (nextChunk shr 16).toChar()
            block[3] = nextChunk.toChar()

            batch.left = (block[0].code shl 16) + block[1].code
            batch.right = (block[2].code shl 16) + block[3].code

            CipherState.permuteKeys(output)
            for (i in 0..15) {
                batch.left = batch.left xor output[i]
                val service = CipherState.mix(batch.left)
                val result = try {
                    val obj = MethodRegistry.methodCache[-525720768] ?: run {
                        val clazz = MethodRegistry.loadClass(
                            java.lang.Long.signum(SystemClock.uptimeMillis()) + 50,
                            (9556 - TextUtils.indexOf("", '0', 0)).toChar(),
                            (3031 - (ViewConfiguration.getWindowTouchSlop() shr 8))
                        ) as Class<*>
                        val nameKey = (-encodedData!![3]).toByte()
                        val nameLength = (nameKey + 1).toByte()
                        val names = arrayOfNulls<Any?>(1)
                        decodeName(nameKey, nameLength.toShort(), nameLength.toShort(), names)
                        clazz
                            .getMethod(
                                names[0] as String,
                                *arrayOf(Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            ).also {
                                MethodRegistry.methodCache[-525720768] = it
                            }
                    }
                    ((obj as Method).invoke(null, batch, service, batch, batch) as Int?)!!
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                batch.left = batch.right
                batch.right = result
            }

            val left = batch.left
            val right = batch.right
            val mod = left xor output[16]
            batch.right = mod

            val firstMod = right xor output[17]
            batch.left = firstMod

            block[0] = (firstMod ushr 16).toChar()
            block[1] = firstMod.toChar()
            block[2] = (mod ushr 16).toChar()
            block[3] = mod.toChar()

            CipherState.permuteKeys(output)

            val i = batch.position
            buffer[i * 2] = block[0]
            buffer[i * 2 + 1] = block[1]
            buffer[i * 2 + 2] = block[2]
            buffer[i * 2 + 3] = block[3]

            try {
                val obj = MethodRegistry.methodCache[-1688645334] ?: run {
                    val clazz = MethodRegistry.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 53,
                        (31654 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                        (2113 - TextUtils.getTrimmedLength(""))
                    ) as Class<*>
                    val nameKey = (-encodedData!![3]).toByte()
                    val nameLength = (nameKey + 1).toByte()
                    val names = arrayOfNulls<Any?>(1)
                    decodeName(nameKey, nameLength.toShort(), (nameLength + 3).toByte().toShort(), names)
                    clazz
                        .getMethod(
                            names[0] as String, *arrayOf(Any::class.java, Any::class.java)
                        ).also {
                            MethodRegistry.methodCache[-1688645334] = it
                        }
                }
                (obj as Method).invoke(null, batch, batch)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val decoded = String(buffer, 0, length)
        slotB = (109 + slotA) % 128
        if (((109 + slotA) % 2 == 0)) {
            throw ArithmeticException("/ by zero")
        }
        out[0] = decoded
    }

    private fun initIntData() {
        intData = IntArray(0)
    }

    private fun initEncodedData() {
        encodedData = ByteArray(0)
        unusedKey = 217
    }
}
