package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class StringDecryptor(private val keySource: KeySource) : Decodable {

    private val keyIds: List<KeyId> = listOf(
        KeyFactory.buildKey(arrayOfNulls<Any>(0), 515351821, -515351807, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), 734447884, -734447680, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), 330540592, -330540444, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), -1174076765, 1174076766, System.currentTimeMillis().toInt()) as KeyId,
        KeyFactory.buildKey(arrayOfNulls<Any>(0), -1881299408, 1881299423, System.currentTimeMillis().toInt()) as KeyId
    )

    private val keyPairs: List<Pair<KeyId, Int>> = listOf(
        Pair(KeyFactory.extraKeyId(), 12)
    )

    override fun decode(): String {
        val decodedKeys: List<Decodable?> = keyIds.map { keyId ->
            val entry = keySource.findEntry(keyId)
            val bytes = entry?.bytes()
            bytes?.let { KeyMaker.decodeName(it) }
        }
        val extraKeys = buildPairKeys()
        return DecodedText(*decodedKeys.toTypedArray(), *extraKeys.toTypedArray()).decode()
    }

    private fun buildPairKeys(): List<Decodable?> {
        return keyPairs.map { pair ->
            val entry = keySource.findEntry(pair.first)
            val bytes = entry?.bytes()
            bytes?.let { KeyMaker.decodeBytes(it, pair.second) }
        }
    }

    companion object {
        private var keyIntSeed: Int = 2000469758
        private var keyCharSeed: Char = '\uBEFE'
        private var keyLongSeed: Long = 875412979090457820L

        private const val XOR_MASK: Long = -0x6D0B1D5F88C34102L

        @JvmStatic
        private fun decryptInto(
            input: Int,
            key: String?,
            header: String?,
            seed: String?,
            shuffle: Char,
            output: Array<Any?>
        ) {
            val seedChars = seed!!.toCharArray()
            val headerChars = header!!.toCharArray()
            val keyChars = key!!.toCharArray()

            val state = CipherState()
            val keyClone = keyChars.copyOf()
            val headerClone = headerChars.copyOf()

            keyClone[0] = (keyClone[0].code xor shuffle.code).toChar()
            headerClone[2] = (headerClone[2].code + input.toChar().code).toChar()

            val internalOutput = CharArray(seedChars.size)
            state.index = 0
            while (state.index < seedChars.size) {
                // The mixing steps are resolved by reflection and cached by id
                val methodCache = ReflectCache.methodCache
                val valueA: Int
                val valueB: Int
                try {
                    var first = methodCache[353130590]
                    if (first == null) {
                        val type = ReflectCache.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 53,
                            TextUtils.indexOf("", "").toChar(),
                            1053 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 0, name)
                        first = type.getMethod(name[0] as String, Any::class.java)
                        methodCache[353130590] = first
                    }
                    valueA = (first as Method).invoke(null, state) as Int

                    var second = methodCache[-691465544]
                    if (second == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectCache.loadClass(
                            52 - (Process.myPid() shr 22),
                            (31654 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2112
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, 1, 0, name)
                        second = type.getMethod(name[0] as String, Any::class.java)
                        methodCache[-691465544] = second
                    }
                    valueB = (second as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mixValue = keyClone[state.index % 4].code * 32718
                val mixChar = headerClone[valueA]
                try {
                    var method = methodCache[-661413683]
                    if (method == null) {
                        val type = ReflectCache.loadClass(
                            MotionEvent.axisFromString("") + 41,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 46272).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 1700
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, (-keyBytes!![3]).toByte().toShort(), 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        methodCache[-661413683] = method
                    }
                    (method as Method).invoke(null, state, mixValue, mixChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val swapValue = keyClone[valueB].code * 32718
                val swapChar = headerClone[valueA]
                val swapped: Char
                try {
                    var method = methodCache[902311227]
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val type = ReflectCache.loadClass(
                            (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 48,
                            View.MeasureSpec.getSize(0).toChar(),
                            2982 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeKey(0, 0x34, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        methodCache[902311227] = method
                    }
                    swapped = (method as Method).invoke(null, swapValue, swapChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                headerClone[valueB] = swapped
                val current = state.value
                keyClone[valueB] = current
                val index = state.index
                val part1 = current.code.toLong() xor seedChars[index].code.toLong() xor
                    (keyLongSeed xor XOR_MASK)
                val part2 = (keyIntSeed.toLong() xor XOR_MASK).toInt().toLong() xor part1 xor
                    (keyCharSeed.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                internalOutput[index] = part2.toInt().toChar()
                state.index = index + 1
            }

            output[0] = String(internalOutput)
        }

        @JvmStatic
        private fun decodeKey(
            offset: Int,
            prefix: Short,
            length: Int,
            output: Array<Any?>
        ) {
            val resultSize = 1 - length * 3
            val prefixValue = 119 - prefix
            var previous = offset * 3 + 4
            val bytes = keyBytes
            val result = ByteArray(resultSize)

            run fill@{
                var delta: Int
                var index: Int
                var currentByte: Int
                if (bytes == null) {
                    delta = prefixValue
                    index = 0
                    currentByte = previous
                } else {
                    result[0] = prefixValue.toByte()
                    index = 1
                    if (index == resultSize) {
                        return@fill
                    }
                    delta = bytes[previous].toInt()
                    currentByte = previous
                    previous = prefixValue
                }
                while (true) {
                    currentByte++
                    previous -= delta
                    result[index++] = previous.toByte()
                    if (index == resultSize) {
                        break
                    }
                    delta = bytes!![currentByte].toInt()
                }
            }

            // Each byte becomes one char with a zero high byte
            output[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
        }

        private const val keySeed: Int = 94

        private val keyBytes: ByteArray? = byteArrayOf()
    }
}
