package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class SecureKeyStore : BinaryRecord(RecordDefaults.current().recordLength()) {

    private val keyA: EnumPropertyDelegate<Terminal> = EnumPropertyDelegate(0, 7, 0,
        Terminal.dispatch(arrayOf<Any?>(), 1403365560, -1403365560,
            System.currentTimeMillis().toInt()) as EnumCodec<Terminal>)
    private val keyB: EnumPropertyDelegate<RecordStatus> = EnumPropertyDelegate(1, 7, 0,
        RecordStatus.dispatch(arrayOf<Any?>(), -1081929680, 1081929680,
            System.currentTimeMillis().toInt()) as EnumCodec<RecordStatus>)
    private val bufferA = ByteRangeCopier(2, 4)
    private val bufferB = ByteRangeCopier(5, 12)
    private val keyC: EnumPropertyDelegate<RecordKind> = EnumPropertyDelegate(13, 7, 0,
        RecordKind.dispatch(arrayOf<Any?>(), -69292489, 69292489,
            System.currentTimeMillis().toInt()) as EnumCodec<RecordKind>)
    private val bufferC = ByteRangeCopier(14, 19)
    private val bufferD = ByteRangeCopier(20, 21)

    init {
        terminal = Terminal.DEFAULT
        dispatch(arrayOf<Any?>(this, RecordStatus.INITIAL), -1566509823, 1566509825, System.identityHashCode(this))
    }

    var terminal: Terminal
        get() {
            val step = stateA + 59
            stateB = step % 128
            return EnumPropertyDelegate.dispatch(arrayOf<Any?>(keyA, this, PROPERTIES[0]),
                -954497719, 954497720, System.identityHashCode(keyA)) as Terminal
        }
        set(value) {
            val step = stateB + 21
            stateA = step % 128
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(keyA, this, PROPERTIES[0], value),
                1052862312, -1052862312, System.identityHashCode(keyA))
            val nextStep = stateA + 103
            stateB = nextStep % 128
            if (nextStep % 2 != 0) {
                return
            }
            throw NullPointerException()
        }

    var status: RecordStatus
        get() {
            val step = stateB + 85
            stateA = step % 128
            val property = if (step % 2 == 0) PROPERTIES[1] else PROPERTIES[0]
            val value = EnumPropertyDelegate.dispatch(arrayOf<Any?>(keyB, this, property),
                -954497719, 954497720, System.identityHashCode(keyB)) as RecordStatus
            val nextStep = stateA + 117
            stateB = nextStep % 128
            return value
        }
        set(value) {
            dispatch(arrayOf<Any?>(this, value), -1566509823, 1566509825, System.identityHashCode(this))
        }

    var bytes2To4: ByteArray
        get() {
            val step = stateB + 99
            stateA = step % 128
            val bytes = ByteRangeCopier.dispatch(arrayOf<Any?>(bufferA, this, PROPERTIES[2]),
                -54464505, 54464506, System.identityHashCode(bufferA)) as ByteArray
            val nextStep = stateA + 123
            stateB = nextStep % 128
            if (nextStep % 2 != 0) {
                return bytes
            }
            throw NullPointerException()
        }
        set(value) {
            val step = stateB + 45
            stateA = step % 128
            ByteRangeCopier.dispatch(arrayOf<Any?>(bufferA, this, PROPERTIES[2], value),
                1713785743, -1713785743, System.identityHashCode(bufferA))
            val nextStep = stateA + 53
            stateB = nextStep % 128
        }

    var bytes5To12: ByteArray
        get() {
            val step = stateA + 13
            stateB = step % 128
            val bytes = ByteRangeCopier.dispatch(arrayOf<Any?>(bufferB, this, PROPERTIES[3]),
                -54464505, 54464506, System.identityHashCode(bufferB)) as ByteArray
            val nextStep = stateB + 95
            stateA = nextStep % 128
            return bytes
        }
        set(value) {
            dispatch(arrayOf<Any?>(this, value), 1792665657, -1792665657, System.identityHashCode(this))
        }

    var kind: RecordKind
        get() {
            val step = stateA + 89
            stateB = step % 128
            val value = EnumPropertyDelegate.dispatch(arrayOf<Any?>(keyC, this, PROPERTIES[4]),
                -954497719, 954497720, System.identityHashCode(keyC)) as RecordKind
            val nextStep = stateA + 85
            stateB = nextStep % 128
            return value
        }
        set(value) {
            val step = stateA + 45
            stateB = step % 128
            val property = if (step % 2 == 0) PROPERTIES[3] else PROPERTIES[4]
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(keyC, this, property, value),
                1052862312, -1052862312, System.identityHashCode(keyC))
            val nextStep = stateA + 55
            stateB = nextStep % 128
            if (nextStep % 2 != 0) {
                return
            }
            throw NullPointerException()
        }

    var bytes14To19: ByteArray
        get() {
            val step = stateB + 119
            stateA = step % 128
            val bytes = ByteRangeCopier.dispatch(arrayOf<Any?>(bufferC, this, PROPERTIES[5]),
                -54464505, 54464506, System.identityHashCode(bufferC)) as ByteArray
            val nextStep = stateB + 41
            stateA = nextStep % 128
            return bytes
        }
        set(value) {
            val step = stateA + 73
            stateB = step % 128
            ByteRangeCopier.dispatch(arrayOf<Any?>(bufferC, this, PROPERTIES[5], value),
                1713785743, -1713785743, System.identityHashCode(bufferC))
            val nextStep = stateB + 73
            stateA = nextStep % 128
        }

    var bytes20To21: ByteArray
        get() = dispatch(arrayOf<Any?>(this), 1307041419, -1307041418, System.identityHashCode(this)) as ByteArray
        set(value) {
            val step = stateA + 5
            stateB = step % 128
            val property = if (step % 2 != 0) PROPERTIES[6] else PROPERTIES[80]
            ByteRangeCopier.dispatch(arrayOf<Any?>(bufferD, this, property, value),
                1713785743, -1713785743, System.identityHashCode(bufferD))
            val nextStep = stateA + 107
            stateB = nextStep % 128
        }

    override fun toString(): String {
        val step = stateB + 117
        stateA = step % 128
        if (step % 2 == 0) {
            DebugFlags
            return ""
        }
        DebugFlags
        throw NullPointerException()
    }

    companion object {
        // Keys and tables used to decode the property names
        private var teaKey0: Char = '\u0000'
        private var teaKey1: Char = '\u0000'
        private var teaKey2: Char = '\u0000'
        private var teaKey3: Char = '\u0000'
        private var playfairWidth: Char = '\u0000'

        private var playfairTable: CharArray? = null

        private var encodedData: ByteArray? = null

        private var keyIndex = 0

        // Alternating counters; their parity selects the branches taken below
        private var stateA = 0
        private var stateB = 0
        private var decodeStateA = 0
        private var decodeStateB = 0

        private val PROPERTIES: Array<KProperty<*>?>

        // Routes accessor calls by the selector computed from the three ints
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val notSecond = second.inv()
            val mixed = notSecond or first
            val selector = first * -129 + second * 131 + (third.inv() or notSecond or first).inv() * 130 +
                mixed.inv() * -260 + ((first.inv() or second).inv() or (mixed or third).inv()) * 130
            when (selector) {
                1 -> {
                    val store = args[0] as SecureKeyStore
                    val step = stateA + 29
                    stateB = step % 128
                    val property = if (step % 2 == 0) PROPERTIES[70] else PROPERTIES[6]
                    return ByteRangeCopier.dispatch(arrayOf<Any?>(store.bufferD, store, property),
                        -54464505, 54464506, System.identityHashCode(store.bufferD)) as ByteArray?
                }
                2 -> {
                    val store = args[0] as SecureKeyStore
                    val status = args[1] as RecordStatus
                    val step = stateA + 71
                    stateB = step % 128
                    EnumPropertyDelegate.dispatch(arrayOf<Any?>(store.keyB, store, PROPERTIES[1], status),
                        1052862312, -1052862312, System.identityHashCode(store.keyB))
                    val nextStep = stateB + 101
                    stateA = nextStep % 128
                    return null
                }
                else -> {
                    val store = args[0] as SecureKeyStore
                    val bytes = args[1] as ByteArray
                    val step = stateB + 41
                    stateA = step % 128
                    ByteRangeCopier.dispatch(arrayOf<Any?>(store.bufferB, store, PROPERTIES[3], bytes),
                        1713785743, -1713785743, System.identityHashCode(store.bufferB))
                    return null
                }
            }
        }

        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        // TEA-like decoding of character pairs, 16 rounds each
        private fun decodeString(encoded: String?, length: Int, result: Array<Any?>) {
            val source = (if (encoded != null) {
                val step = decodeStateB + 109
                decodeStateA = step % 128
                encoded.toCharArray()
            } else {
                encoded
            }) as CharArray
            val state = CipherState()
            val decoded = CharArray(source.size)
            state.index = 0
            val pair = CharArray(2)
            while (state.index < source.size) {
                var position = state.index
                pair[0] = source[position]
                position++
                pair[1] = source[position]
                var sum = 58224
                for (round in 0 until 16) {
                    val right = pair[1]
                    val left = pair[0]
                    val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (teaKey0.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val newRight = try {
                        var method = MethodCache.methods[278554171]
                        if (method == null) {
                            val holder = MethodCache.loadClass(View.getDefaultSize(0, 0) + 43,
                                (52893 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                ((Process.getThreadPriority(0) + 20) shr 6) + 339) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = holder.getMethod("", intType, intType, intType, intType)
                            MethodCache.methods[278554171] = method
                        }
                        (method as Method).invoke(null, right.code, leftMix, leftShift, teaKey1.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[1] = newRight
                    val currentLeft = pair[0]
                    val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (teaKey2.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val newLeft = try {
                        var method = MethodCache.methods[278554171]
                        if (method == null) {
                            val holder = MethodCache.loadClass(43 - Color.argb(0, 0, 0, 0),
                                (52893 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 340) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = holder.getMethod("", intType, intType, intType, intType)
                            MethodCache.methods[278554171] = method
                        }
                        (method as Method).invoke(null, currentLeft.code, rightMix, rightShift, teaKey3.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    sum -= 40503
                }
                val index = state.index
                decoded[index] = pair[0]
                decoded[index + 1] = pair[1]
                try {
                    var method = MethodCache.methods[575768547]
                    if (method == null) {
                        val holder = MethodCache.loadClass(39 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                            1740 - (Process.myPid() shr 22)) as Class<*>
                        val seed = (keyIndex and 7).toByte()
                        val seedNext = (seed - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(seed.toInt(), seedNext, (seedNext + 1).toByte().toInt(), name)
                        method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods[575768547] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val blockStep = decodeStateA + 39
                decodeStateB = blockStep % 128
            }
            result[0] = String(decoded, 0, length)
        }

        // Playfair-like decoding of character pairs over the character table
        private fun decodeBytes(encoded: String?, length: Int, offset: Byte, result: Array<Any?>) {
            val step = decodeStateA + 7
            decodeStateB = step % 128
            val source = if (encoded != null) encoded.toCharArray() else null
            val grid = CipherGrid()
            var table = playfairTable
            if (table != null) {
                val tableStep = decodeStateA + 9
                decodeStateB = tableStep % 128
                val size = table.size
                val mapped = CharArray(size)
                var i = 0
                while (i < size) {
                    val c = table[i]
                    val value = try {
                        var method = MethodCache.methods[-2089971396]
                        if (method == null) {
                            val holder = MethodCache.loadClass(KeyEvent.keyCodeFromString("") + 38,
                                (TextUtils.indexOf("", '0', 0, 0) + 58893).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 2037) as Class<*>
                            val seed = 0.toByte()
                            val seedNext = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(seed.toInt(), seedNext, (seedNext + 1).toByte().toInt(), name)
                            method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[-2089971396] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                    i++
                    val charStep = decodeStateB + 49
                    decodeStateA = charStep % 128
                }
                table = mapped
            }
            val width = try {
                var method = MethodCache.methods[-2089971396]
                if (method == null) {
                    val holder = MethodCache.loadClass(38 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        (58892 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                        2085 - AndroidCharacter.getMirror('0').code) as Class<*>
                    val seed = 0.toByte()
                    val seedNext = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeChars(seed.toInt(), seedNext, (seedNext + 1).toByte().toInt(), name)
                    method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods[-2089971396] = method
                }
                (method as Method).invoke(null, playfairWidth.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val w = width.code
            val decoded = CharArray(length)
            val limit: Int
            if (length % 2 != 0) {
                limit = length - 1
                decoded[limit] = (source!![limit].code - offset).toChar()
            } else {
                limit = length
            }
            if (limit > 1) {
                var next = 0
                while (true) {
                    grid.position = next
                    val position = grid.position
                    if (position >= limit) {
                        break
                    }
                    val pairStep = decodeStateA + 49
                    decodeStateB = pairStep % 128
                    grid.first = source!![position]
                    grid.second = if (pairStep % 2 == 0) source[position ushr 1] else source[position + 1]
                    if (grid.first == grid.second) {
                        decoded[position] = (grid.first.code - offset).toChar()
                        decoded[position + 1] = (grid.second.code - offset).toChar()
                    } else {
                        val firstColumn = try {
                            var method = MethodCache.methods[-2029485309]
                            if (method == null) {
                                val holder = MethodCache.loadClass(48 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                    2728 - (ViewConfiguration.getKeyRepeatDelay() shr 16)) as Class<*>
                                val seed = (keyIndex and 5).toByte()
                                val seedNext = (-seed).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(seed.toInt(), seedNext, (seedNext + 1).toByte().toInt(), name)
                                val anyType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = holder.getMethod(name[0] as String, anyType, anyType, intType, anyType, anyType,
                                    intType, anyType, anyType, intType, anyType, anyType, intType, anyType)
                                MethodCache.methods[-2029485309] = method
                            }
                            (method as Method).invoke(null, grid, grid, w, grid, grid, w, grid, grid, w, grid, grid,
                                w, grid) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val col2 = grid.col2
                        if (firstColumn == col2) {
                            val firstIndex = try {
                                var method = MethodCache.methods[1124461150]
                                if (method == null) {
                                    val holder = MethodCache.loadClass(53 - (KeyEvent.getMaxKeyCode() shr 16),
                                        (SystemClock.elapsedRealtime().compareTo(0L) - 1).toChar(),
                                        SystemClock.currentThreadTimeMillis().compareTo(-1L) + 1052) as Class<*>
                                    val seed = (keyIndex and 6).toByte()
                                    val seedNext = (seed - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeChars(seed.toInt(), seedNext, (seedNext + 1).toByte().toInt(), name)
                                    val anyType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = holder.getMethod(name[0] as String, anyType, anyType, intType, intType,
                                        anyType, anyType, intType, intType, anyType, intType, anyType)
                                    MethodCache.methods[1124461150] = method
                                }
                                (method as Method).invoke(null, grid, grid, w, w, grid, grid, w, w, grid, w,
                                    grid) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = grid.row2 * w + grid.col2
                            val target = grid.position
                            decoded[target] = table!![firstIndex]
                            decoded[target + 1] = table[secondIndex]
                        } else {
                            val row1 = grid.row1
                            val row2 = grid.row2
                            if (row1 == row2) {
                                val col1 = (grid.col1 + w - 1) % w
                                grid.col1 = col1
                                val shiftedCol2 = (col2 + w - 1) % w
                                grid.col2 = shiftedCol2
                                val target = grid.position
                                decoded[target] = table!![row1 * w + col1]
                                decoded[target + 1] = table[row2 * w + shiftedCol2]
                            } else {
                                val secondIndex = row2 * w + grid.col1
                                val target = grid.position
                                decoded[target] = table!![row1 * w + col2]
                                decoded[target + 1] = table[secondIndex]
                            }
                        }
                    }
                    next = grid.position + 2
                }
            }
            for (i in 0 until length) {
                decoded[i] = (decoded[i].code xor 0x359a).toChar()
            }
            result[0] = String(decoded)
        }

        // Builds a method name from the encoded data
        private fun decodeChars(seed: Int, offset: Byte, count: Int, result: Array<Any?>) {
            var value = 116 - seed * 2
            var position = offset + 4
            val size = 1 - count * 2
            val data = encodedData
            val bytes = ByteArray(size)
            val last = size - 1
            if (data == null) {
                value = position + last
            }
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                position++
                val next = i + 1
                if (i == last) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += data!![position]
                i = next
            }
        }

        private fun initKeys() {
            teaKey1 = '\u00a1'
            teaKey0 = '\u73b8'
            teaKey2 = '\uf2fc'
            teaKey3 = '\u8fc7'
            playfairWidth = '\u59c1'
            playfairTable = charArrayOf()
        }

        private fun initEncodedData() {
            encodedData = byteArrayOf()
            keyIndex = 75
        }

        init {
            keyIndex = 0
            initEncodedData()
            decodeStateA = 0
            decodeStateB = 1
            stateA = 0
            stateB = 1
            initKeys()
            val properties = arrayOfNulls<KProperty<*>>(7)

            val name0 = arrayOfNulls<Any>(1)
            decodeString("", 19 - TextUtils.indexOf("", '0', 0), name0)
            val propertyName0 = (name0[0] as String).intern()
            val signature0 = arrayOfNulls<Any>(1)
            decodeString("", signOf(AudioTrack.getMinVolume()) + 114, signature0)
            properties[0] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                SecureKeyStore::class.java, propertyName0, (signature0[0] as String).intern(), 0))

            val name1 = arrayOfNulls<Any>(1)
            decodeBytes("", AndroidCharacter.getMirror('0').code - 39,
                (52 - View.combineMeasuredStates(0, 0)).toByte(), name1)
            val propertyName1 = (name1[0] as String).intern()
            val signature1 = arrayOfNulls<Any>(1)
            decodeBytes("", 93 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                (83 - ExpandableListView.getPackedPositionType(0L)).toByte(), signature1)
            properties[1] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                SecureKeyStore::class.java, propertyName1, (signature1[0] as String).intern(), 0))

            val name2 = arrayOfNulls<Any>(1)
            decodeBytes("", 14 - signOf(AudioTrack.getMaxVolume()),
                (Gravity.getAbsoluteGravity(0, 0) + 68).toByte(), name2)
            val propertyName2 = (name2[0] as String).intern()
            val signature2 = arrayOfNulls<Any>(1)
            decodeBytes("", View.MeasureSpec.getSize(0) + 20, (27 - View.getDefaultSize(0, 0)).toByte(), signature2)
            properties[2] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                SecureKeyStore::class.java, propertyName2, (signature2[0] as String).intern(), 0))

            val name3 = arrayOfNulls<Any>(1)
            decodeString("", 24 - View.MeasureSpec.getSize(0), name3)
            val propertyName3 = (name3[0] as String).intern()
            val signature3 = arrayOfNulls<Any>(1)
            decodeBytes("", TextUtils.getTrimmedLength("") + 31,
                (94 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toByte(), signature3)
            properties[3] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                SecureKeyStore::class.java, propertyName3, (signature3[0] as String).intern(), 0))

            val name4 = arrayOfNulls<Any>(1)
            decodeString("", 18 - (ViewConfiguration.getLongPressTimeout() shr 16), name4)
            val propertyName4 = (name4[0] as String).intern()
            val signature4 = arrayOfNulls<Any>(1)
            decodeBytes("", signOf(TypedValue.complexToFloat(0)) + 99,
                (signOf(TypedValue.complexToFloat(0)) + 90).toByte(), signature4)
            properties[4] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                SecureKeyStore::class.java, propertyName4, (signature4[0] as String).intern(), 0))

            val name5 = arrayOfNulls<Any>(1)
            decodeBytes("", 11 - TextUtils.lastIndexOf("", '0', 0),
                (68 - View.resolveSizeAndState(0, 0, 0)).toByte(), name5)
            val propertyName5 = (name5[0] as String).intern()
            val signature5 = arrayOfNulls<Any>(1)
            decodeString("", 19 - TextUtils.getOffsetAfter("", 0), signature5)
            properties[5] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                SecureKeyStore::class.java, propertyName5, (signature5[0] as String).intern(), 0))

            val name6 = arrayOfNulls<Any>(1)
            decodeString("", 19 - ((Process.getThreadPriority(0) + 20) shr 6), name6)
            val propertyName6 = (name6[0] as String).intern()
            val signature6 = arrayOfNulls<Any>(1)
            decodeString("", (Process.myPid() shr 22) + 26, signature6)
            properties[6] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                SecureKeyStore::class.java, propertyName6, (signature6[0] as String).intern(), 0))

            PROPERTIES = properties
            val step = stateB + 63
            stateA = step % 128
        }
    }
}
