package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds the [SecureContainer] from strings that are kept encoded in this class
 * and decoded at runtime.
 */
internal class SecureContainerProvider : () -> SecureContainer {

    override fun invoke(): SecureContainer {
        val initCheck = stateA + 15
        stateB = initCheck % 128
        initCheck % 2

        val result = createContainer()

        val postCheck = stateB + 59
        stateA = postCheck % 128
        if (postCheck % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    fun createContainer(): SecureContainer {
        val identifier = decodeIntString(
            intArrayOf(672266525, 692005016),
            2 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        ).intern()

        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val kid = decodeIntString(
            intArrayOf(),
            28 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
        ).intern()

        val entries = RuntimeDispatcher.dispatch(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<*>
        val parameters = ContainerRange(RangeKind.DEFAULT, 64, 248)
        val mode = ContainerMode.DEFAULT

        val bundle = decodeIntString(
            intArrayOf(),
            View.getDefaultSize(0, 0) + 56
        ).intern()

        // The last constructor parameter keeps its default value.
        val container = SecureContainer(identifier, kid, entries, parameters, mode, bundle)

        val postCheck = stateB + 83
        stateA = postCheck % 128
        postCheck % 2
        return container
    }

    /**
     * Decodes a [String] of [length] characters from [encoded] with a 16-round
     * Feistel network whose round keys come from [keySchedule].
     */
    private fun decodeIntString(encoded: IntArray, length: Int): String {
        val nibbles = FeistelState()
        val nibbleChars = CharArray(4)
        val result = CharArray(encoded.size * 2)

        val storedKeys = keySchedule
        var schedule = storedKeys
        if (storedKeys != null) {
            val converted = IntArray(storedKeys.size)
            for (i in storedKeys.indices) {
                converted[i] = try {
                    val cache = ClassResolver.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val owner = ClassResolver.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 35,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            1193 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>
                        val size = keyBytes!!.size.toByte()
                        method = owner.getMethod(
                            decodeName(0, size.toShort(), (size - 4).toByte()),
                            Int::class.javaPrimitiveType
                        )
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, storedKeys[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            schedule = converted
        }

        val keyCount = schedule!!.size
        val decoded = IntArray(keyCount)
        val sourceKeys = keySchedule
        var roundSource = sourceKeys
        if (sourceKeys != null) {
            val check = counterB + 63
            counterA = check % 128
            val size = sourceKeys.size
            val converted = IntArray(size)
            var i = if (check % 2 != 0) 1 else 0
            while (i < size) {
                val step = counterA + 91
                counterB = step % 128
                step % 2
                converted[i] = try {
                    val cache = ClassResolver.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ClassResolver.loadClass(
                            Color.alpha(0) + 34,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar(),
                            1194 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        val nameSize = keyBytes!!.size.toByte()
                        method = owner.getMethod(
                            decodeName(0, nameSize.toShort(), (nameSize - 4).toByte()),
                            Int::class.javaPrimitiveType
                        )
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, sourceKeys[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                i++
            }
            roundSource = converted
        }
        System.arraycopy(roundSource!!, 0, decoded, 0, keyCount)

        nibbles.index = 0

        while (nibbles.index < encoded.size) {
            val position = nibbles.index
            val word = encoded[position]
            nibbleChars[0] = (word shr 16).toChar()
            nibbleChars[1] = word.toChar()
            nibbleChars[2] = (encoded[position + 1] shr 16).toChar()
            nibbleChars[3] = encoded[position + 1].toChar()

            val high = (nibbleChars[0].code shl 16) + nibbleChars[1].code
            val low = (nibbleChars[2].code shl 16) + nibbleChars[3].code
            nibbles.left = high
            nibbles.right = low
            FeistelState.permuteKeys(decoded)

            for (i in 0 until 16) {
                val step = counterB + 123
                counterA = step % 128
                step % 2
                nibbles.left = nibbles.left xor decoded[i]
                val mixed = FeistelState.roundFunction(nibbles.left)
                val mixedHigh = try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-525720768]
                    if (method == null) {
                        val owner = ClassResolver.loadClass(
                            51 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (TextUtils.getCapsMode("", 0, 0) + 9557).toChar(),
                            TextUtils.indexOf("", '0', 0) + 3032
                        ) as Class<*>
                        method = owner.getMethod(
                            decodeName(0, 0, 0),
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        cache[-525720768] = method
                    }
                    (method as Method).invoke(null, nibbles, mixed, nibbles, nibbles) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                nibbles.left = nibbles.right
                nibbles.right = mixedHigh
            }

            val outLow = nibbles.left xor decoded[16]
            val outHigh = nibbles.right xor decoded[17]
            nibbles.right = outLow
            nibbles.left = outHigh
            nibbleChars[0] = (outHigh ushr 16).toChar()
            nibbleChars[1] = outHigh.toChar()
            nibbleChars[2] = (outLow ushr 16).toChar()
            nibbleChars[3] = outLow.toChar()

            FeistelState.permuteKeys(decoded)
            val idx = nibbles.index * 2
            result[idx] = nibbleChars[0]
            result[idx + 1] = nibbleChars[1]
            result[idx + 2] = nibbleChars[2]
            result[idx + 3] = nibbleChars[3]

            // Advances the block index of the state.
            try {
                val cache = ClassResolver.methodCache
                var method = cache[-1688645334]
                if (method == null) {
                    val owner = ClassResolver.loadClass(
                        TextUtils.getOffsetBefore("", 0) + 52,
                        ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 31654).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2113
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 3, 0), Any::class.java, Any::class.java)
                    cache[-1688645334] = method
                }
                (method as Method).invoke(null, nibbles, nibbles)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        return String(result, 0, length)
    }

    /**
     * Decodes a method name from [keyBytes]; the bytes are taken as Latin-1 characters.
     */
    private fun decodeName(index: Int, offset: Short, start: Byte): String {
        var position = start * 2 + 4
        val size = index * 2 + 1
        val source = keyBytes
        var value = offset + 117
        val out = ByteArray(size)
        var count = -1
        val last = size - 1
        if (source == null) {
            position++
            count = -1
            value = -last + value
        }
        while (true) {
            count++
            out[count] = value.toByte()
            if (count == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            val step = source!![position]
            position++
            value = -step + value
        }
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyBase = 0
        private var keySchedule: IntArray? = null

        private var counterA = 0
        private var counterB = 0
        private var stateA = 0
        private var stateB = 0

        init {
            invalidate()
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            with()
        }

        @JvmField
        val instance: SecureContainerProvider = SecureContainerProvider()

        init {
            val check = stateB + 121
            stateA = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
        }

        fun with() {
            keySchedule = intArrayOf()
        }

        fun invalidate() {
            keyBytes = byteArrayOf()
            keyBase = 218
        }
    }
}
