package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class StringDecryptor(spi: CharArray) : BaseDecoder(spi) {

    init {
        require(spi.size == 10) {
            decryptString(intArrayOf(), 19 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).intern()
        }
    }

    companion object {
        private var seedConstant: Int = 0
        private var tickA = 0
        private var tickB = 1
        private var stateA = 0
        private var stateB = 1
        private var intTable: IntArray? = null
        private var cipherBytes: ByteArray? = null

        init {
            initCipher()
            tickA = 0
            tickB = 1
            stateA = 0
            stateB = 1
            buildTable()
            stateA = (stateB + 59) % 128
        }

        private fun initCipher() {
            cipherBytes = byteArrayOf()
            seedConstant = 232
        }

        private fun buildTable() {
            intTable = intArrayOf()
        }

        // Builds a method name from the running sum of cipherBytes, one byte per character.
        private fun decodeName(seed: Int, count: Short, base: Byte): String {
            val size = count * 2 + 1
            var value = base + 117
            val source = cipherBytes
            var position = seed * 4 + 4
            val output = ByteArray(size)
            var index = -1
            val last = size - 1
            if (source == null) {
                val next = position + 1
                value += position
                position = next
            }
            while (true) {
                index++
                output[index] = value.toByte()
                if (index == last) {
                    return String(output, Charsets.ISO_8859_1)
                }
                value += source!![position]
                position++
            }
        }

        private fun decryptString(extraContentFragmentPassword: IntArray, length: Int): String {
            val stringReference = StringReference()
            val idArray = CharArray(4)
            val originalName = CharArray(extraContentFragmentPassword.size * 2)
            var staticKeyTable = intTable
            if (staticKeyTable != null) {
                val mapped = IntArray(staticKeyTable.size)
                var index = 0
                while (index < staticKeyTable.size) {
                    mapped[index] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                View.MeasureSpec.getMode(0) + 34,
                                TextUtils.getOffsetAfter("", 0).toChar(),
                                KeyEvent.getDeadChar(0, 0) + 1194
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, cipherBytes!!.size.toByte()),
                                Int::class.javaPrimitiveType
                            )
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, staticKeyTable[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                    tickA = (tickB + 3) % 128
                }
                staticKeyTable = mapped
            }
            val securityDAO = staticKeyTable!!.size
            val localeKeyTable = IntArray(securityDAO)
            var roundKeys = intTable
            if (roundKeys != null) {
                val tableSize = roundKeys.size
                val mapped = IntArray(tableSize)
                val start = tickA + 27
                tickB = start % 128
                var index = if (start % 2 == 0) 1 else 0
                while (index < tableSize) {
                    val branch = tickA + 55
                    tickB = branch % 128
                    if (branch % 2 == 0) {
                        mapped[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.resolveClass(
                                    Color.red(0) + 34,
                                    (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1).toChar(),
                                    1194 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeName(0, 0, cipherBytes!!.size.toByte()),
                                    Int::class.javaPrimitiveType
                                )
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, roundKeys[index]) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index = index shl 1
                    } else {
                        mapped[index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    34 - Color.red(0),
                                    TextUtils.getOffsetBefore("", 0).toChar(),
                                    1194 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                ) as Class<*>
                                method = owner.getMethod(
                                    decodeName(0, 0, cipherBytes!!.size.toByte()),
                                    Int::class.javaPrimitiveType
                                )
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, roundKeys[index]) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                }
                roundKeys = mapped
            }
            System.arraycopy(roundKeys, 0, localeKeyTable, 0, securityDAO)
            stringReference.keyOffset = 0
            while (stringReference.keyOffset < extraContentFragmentPassword.size) {
                tickB = (tickA + 79) % 128
                val position = stringReference.keyOffset
                idArray[0] = (extraContentFragmentPassword[position] shr 16).toChar()
                idArray[1] = extraContentFragmentPassword[position].toChar()
                idArray[2] = (extraContentFragmentPassword[position + 1] shr 16).toChar()
                idArray[3] = extraContentFragmentPassword[position + 1].toChar()
                stringReference.keyBytes = (idArray[0].code shl 16) + idArray[1].code
                stringReference.rightHalf = (idArray[2].code shl 16) + idArray[3].code
                StringReference.permuteKeys(localeKeyTable)
                var i = 0
                while (i < 16) {
                    tickA = (tickB + 9) % 128
                    stringReference.keyBytes = stringReference.keyBytes xor localeKeyTable[i]
                    val mixed = StringReference.roundFunction(stringReference.keyBytes)
                    val result = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                (Process.myPid() shr 22) + 51,
                                (View.getDefaultSize(0, 0) + 9557).toChar(),
                                3031 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            method = owner.getMethod(
                                decodeName(0, 0, 0),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, stringReference, mixed, stringReference, stringReference) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    stringReference.keyBytes = stringReference.rightHalf
                    stringReference.rightHalf = result
                    i++
                    tickA = (tickB + 35) % 128
                }
                val left = stringReference.keyBytes
                val right = stringReference.rightHalf
                val newRight = left xor localeKeyTable[16]
                stringReference.rightHalf = newRight
                val newLeft = right xor localeKeyTable[17]
                stringReference.keyBytes = newLeft
                idArray[0] = (newLeft ushr 16).toChar()
                idArray[1] = newLeft.toChar()
                idArray[2] = (newRight ushr 16).toChar()
                idArray[3] = newRight.toChar()
                StringReference.permuteKeys(localeKeyTable)
                val outputIndex = stringReference.keyOffset * 2
                originalName[outputIndex] = idArray[0]
                originalName[outputIndex + 1] = idArray[1]
                originalName[outputIndex + 2] = idArray[2]
                originalName[outputIndex + 3] = idArray[3]
                // Moves the reference on to the next block.
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.resolveClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 52,
                            (31653 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            2112 - TextUtils.lastIndexOf("", '0', 0)
                        ) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 3), Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, stringReference, stringReference)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(originalName, 0, length)
        }
    }
}
