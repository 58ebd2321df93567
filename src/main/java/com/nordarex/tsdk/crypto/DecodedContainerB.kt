/*
 * Builds a ScrollContainer each time the singleton is invoked. It holds two string fields from
 * decryptString, a set from SetFactory, a COMMON TransactionFailed, EntryCategory.SECONDARY and a
 * literal third string. decryptString works through the text one char at a time, changing a key
 * buffer and a substitution table as it goes. The index picks and mixing steps are Method objects
 * found through ReflectionCache on first use and then taken from its methodCache. decodeName
 * derives each reflected method's name from keyBytes. The counters on this object carry over
 * between calls and feed the parity checks in decryptString, invoke and buildContainer.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object DecodedContainerB : (() -> ScrollContainer) {

    private var keyBytes: ByteArray?; private var keyIndex: Int
    private var counterA: Int; private var counterB: Int
    /**
     * These three fields are assigned only in init, so the mask they form in decryptString is the
     * same for every char and every call.
     */
    private var keyLong: Long; private var keyInt: Int; private var keyChar: Char
    private var navNext: Int; private var navIndex: Int

    init {
        keyIndex = 0
        keyBytes = byteArrayOf()
        keyIndex = 26
        counterA = 0; counterB = 1
        navIndex = 0; navNext = 1
        keyChar = '\ubefe'; keyLong = -1035904269937746408L; keyInt = 2000469758
        // With navNext at 1, navIndex starts at 104; invoke overwrites it before use.
        navIndex = (navNext + 103) % 128
    }

    // Stream decryption driven by a key block and a substitution table; the per-char steps
    // are resolved reflectively and cached.
    private fun decryptString(shift: Int, keyText: String, tableText: String, encrypted: String, key: Char, output: Array<Any?>) {
        // Starting from counterB 1, step is 86, counterA becomes 86, counterB becomes 19, and
        // branch is 97, which is odd, so the call goes on. counterB starts odd and ends each call
        // odd, so in sequential calls branch is always odd; an even branch throws
        // NullPointerException before any work.
        var step = (counterB + 85) % 128
        counterA = step
        step += 61
        counterB = step % 128
        val input = encrypted.toCharArray()
        val table = tableText.toCharArray()
        val branch = counterA + 11
        counterB = branch % 128
        if (branch % 2 == 0) {
            keyText.toCharArray()
            throw NullPointerException()
        }
        val keyChars = keyText.toCharArray()
        val state = StreamState()
        val keyBuf = CharArray(keyChars.size)
        val tableBuf = CharArray(table.size)
        keyChars.copyInto(keyBuf, 0, 0, keyChars.size)
        table.copyInto(tableBuf, 0, 0, table.size)
        // The key char is xored into keyBuf[0] and shift is added to tableBuf[2], so keyText needs
        // at least one char and tableText at least three.
        keyBuf[0] = (keyBuf[0].code xor key.code).toChar()
        tableBuf[2] = (tableBuf[2].code + shift.toChar().code).toChar()
        val result = CharArray(input.size)
        state.position = 0
        // This loop advances state.position itself at the end of each pass, one char at a time.
        while (state.position < input.size) {
            val tableIndex: Int
            val swapIndex: Int
            try {
                val args = arrayOf<Any?>(state)
                // Two reflected reads of state give tableIndex and swapIndex. Both must be valid
                // indices into tableBuf, and swapIndex must also be valid for keyBuf.
                var method = ReflectionCache.methodCache[353130590]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 53,
                        KeyEvent.normalizeMetaState(0).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 1054
                    ) as Class<*>
                    val zero = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // Every decodeName call passes a zero length seed, so each name is one char.
                    // The bases 0, 1, 53 and keyIndex shl 1 (52, since keyIndex is 26) give each
                    // cached lookup a distinct name.
                    decodeName(zero.toShort(), zero, zero, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java)
                    ReflectionCache.methodCache[353130590] = method
                }
                tableIndex = (method as Method).invoke(null, *args) as Int
                val nextArgs = arrayOf<Any?>(state)
                var nextMethod = ReflectionCache.methodCache[-691465544]
                if (nextMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        52 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (31654 - KeyEvent.keyCodeFromString("")).toChar(),
                        2113 - (Process.myPid() shr 22)
                    ) as Class<*>
                    val one = 1.toByte()
                    val zero = (one - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(one.toShort(), zero, zero, nameOut)
                    nextMethod = cls.getMethod(nameOut[0] as String, Any::class.java)
                    ReflectionCache.methodCache[-691465544] = nextMethod
                }
                swapIndex = (nextMethod as Method).invoke(null, *nextArgs) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // keyBuf is indexed by position % 4, so keyText must hold at least four chars once
            // position reaches 3; the key char is multiplied by 32718 before being passed on.
            val scaled = keyBuf[state.position % 4].code * 32718
            val tableChar = tableBuf[tableIndex]
            try {
                // This call's return value is not used; its argument, state, is read again below
                // for state.current.
                val args = arrayOf<Any?>(state, scaled, tableChar.code)
                var method = ReflectionCache.methodCache[-661413683]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        ExpandableListView.getPackedPositionType(0L) + 40,
                        ((ViewConfiguration.getTapTimeout() shr 16) + 46272).toChar(),
                        1699 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>
                    val zero = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(53.toShort(), zero, zero, nameOut)
                    val intType = Int::class.javaPrimitiveType
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, intType, intType)
                    ReflectionCache.methodCache[-661413683] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val swapScaled = keyBuf[swapIndex].code * 32718
            val swapChar = tableBuf[tableIndex]
            val mixed: Char
            try {
                val args = arrayOf<Any?>(swapScaled, swapChar.code)
                var method = ReflectionCache.methodCache[902311227]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        48 - TextUtils.lastIndexOf("", '0'),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        2981 - TextUtils.lastIndexOf("", '0', 0, 0)
                    ) as Class<*>
                    val shifted = (keyIndex shl 1).toByte()
                    val zero = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(shifted.toShort(), zero, zero, nameOut)
                    val intType = Int::class.javaPrimitiveType
                    method = cls.getMethod(nameOut[0] as String, intType, intType)
                    ReflectionCache.methodCache[902311227] = method
                }
                mixed = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mixed char replaces tableBuf[swapIndex], and keyBuf[swapIndex] then takes
            // state.current. The key and table therefore change as the text is processed, and each
            // output char depends on the ones before it.
            tableBuf[swapIndex] = mixed
            val current = state.current
            keyBuf[swapIndex] = current
            val position = state.position
            // The output char is current xor the input char xor a fixed mask from the three key
            // fields, each xored with the same 64-bit constant. The final toInt().toChar() keeps
            // only the low 16 bits, so only those bits of the long terms matter.
            result[position] = ((current.code xor input[position].code).toLong() xor
                (keyLong xor 0x92f4e2a0773cbefeuL.toLong()) xor
                (keyInt.toLong() xor 0x92f4e2a0773cbefeuL.toLong()).toInt().toLong() xor
                (keyChar.code.toLong() xor 0x92f4e2a0773cbefeuL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
            state.position = position + 1
        }
        output[0] = String(result)
    }

    // Builds a method name from the key bytes.
    private fun decodeName(base: Short, offsetSeed: Byte, lengthSeed: Byte, output: Array<Any?>) {
        // Running-sum scheme: value starts at 119-base and each later byte subtracts the next key
        // byte. length is lengthSeed*4+1, and the first key byte is read at offsetSeed*4+4.
        var value = 119 - base
        var offset = offsetSeed * 4 + 4
        val length = lengthSeed * 4 + 1
        val source = keyBytes
        val bytes = ByteArray(length)
        var index: Int
        if (source == null) {
            value += -length
            offset++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            // With length 1 this returns on the first pass, before source is dereferenced.
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                output[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value += -source!![offset]
            offset++
            index = next
        }
    }

    override fun invoke(): ScrollContainer {
        // From navNext 1, navIndex becomes 100. buildContainer computes step 163 and sets navNext
        // to 35; here step is 215 and navNext becomes 87. Both steps are odd, so the container is
        // returned; an even step throws NullPointerException instead.
        navIndex = (navNext + 99) % 128
        val container = buildContainer()
        val step = navIndex + 115
        navNext = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        val firstShift = KeyEvent.keyCodeFromString("")
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        // The first key char is 62519 plus the sign of the packed position, and the second is
        // 34488 minus getScrollBarSize() shr 8; decryptString xors each into keyBuf[0].
        val firstKey = (packedPosition.sign + 62519).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstShift, "", "", "", firstKey, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondShift = -1 - TextUtils.lastIndexOf("", '0')
        val secondKey = (34488 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondShift, "", "", "", secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        val item = SetFactory.createSet(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val failed = TransactionFailed(FailureReasons.COMMON, 1, 3)
        val category = EntryCategory.SECONDARY
        // Unlike DecodedContainerA, the third string is passed directly rather than decrypted.
        val container = ScrollContainer(first, second, item, failed, category, "")
        // buildContainer runs its own parity check but leaves navIndex unchanged, so the later
        // check in invoke sees the same navIndex.
        val step = navIndex + 63
        navNext = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}
