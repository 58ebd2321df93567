package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory3 : () -> ScrollContainer {

    private var encoded: ByteArray? = null
    private var encodedShorts: ShortArray? = null
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    private var seedA: Int = 0
    private var seedB: Int = 0
    private const val KEY: Long = -1106683041972352391L
    private var keyShift: Int = 0
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        initKeys()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initSeeds()
        val step = stateA + 87
        stateB = step % 128
    }

    private fun decodeString(seed: Int, offset: Int, mixer: Int, out: Array<Any?>) {
        val keyTable = keyBytes
        var cursor = (105 - mixer * 3)
        val buffer = ByteArray(offset * 2 + 1)
        var time = (3 - (seed * 3))
        val last = buffer.size - 1
        var index = 0
        if (keyTable == null) {
            cursor = (last + (-cursor))
        }
        while (true) {
            buffer[index] = cursor.toByte()
            time++
            if (index == last) {
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            index++
            cursor = (cursor + (-keyTable!![time]))
        }
    }

    private fun decodeToArray(mixer: Byte, seed: Int, offset: Int, mode: Int, strength: Short, out: Array<Any?>) {
        val state = DecodeState()
        val builder = StringBuilder()
        val squareSeed = seedB
        // Reflective failures surface their underlying cause
        var length = try {
            var cached = Reflector.methodCache[1450409688]
            if (cached == null) {
                val classId = TextUtils.lastIndexOf("", '0', 0) + 68
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val cls = Reflector.loadClass(
                    classId,
                    ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 38944).toChar(),
                    829 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeString(0, 0, 1, name)
                cached = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                Reflector.methodCache[1450409688] = cached
            }
            (cached as Method).invoke(null, seed, squareSeed) as Int
        } catch (thrown: Throwable) {
            throw thrown.cause ?: thrown
        }
        val useTableA = length == -1
        if (useTableA) {
            var activeTableA = encoded
            if (activeTableA != null) {
                counterB = (counterA + 9) % 128
                val size = activeTableA.size
                val maskedCopy = ByteArray(size)
                for (i10 in 0 until size) {
                    val tableByte = activeTableA[i10]
                    val decodedByte = try {
                        var cached = Reflector.methodCache[41066018]
                        if (cached == null) {
                            val cls = Reflector.loadClass(
                                27 - TextUtils.getCapsMode("", 0, 0),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52538).toChar(),
                                2165 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, name)
                            cached = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            Reflector.methodCache[41066018] = cached
                        }
                        (cached as Method).invoke(null, tableByte.toInt()) as Byte
                    } catch (thrown: Throwable) {
                        throw thrown.cause ?: thrown
                    }
                    maskedCopy[i10] = decodedByte
                }
                activeTableA = maskedCopy
            }
            if (activeTableA != null) {
                val sourceTable = encoded
                val seedAValue = seedA
                val decodeIndex = try {
                    var cached = Reflector.methodCache[1450409688]
                    if (cached == null) {
                        val cls = Reflector.loadClass(
                            View.getDefaultSize(0, 0) + 67,
                            (38943 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 830
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 1, name)
                        cached = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        Reflector.methodCache[1450409688] = cached
                    }
                    (cached as Method).invoke(null, mode, seedAValue) as Int
                } catch (thrown: Throwable) {
                    throw thrown.cause ?: thrown
                }
                length = ((sourceTable!![decodeIndex].toLong() xor KEY).toInt().toByte() +
                        (seedB.toLong() xor KEY).toInt()).toByte().toInt()
            } else {
                length = ((encodedShorts!![mode + (seedA.toLong() xor KEY).toInt()].toLong() xor KEY).toInt().toShort() +
                        (seedB.toLong() xor KEY).toInt()).toShort().toInt()
                counterB = (counterA + 49) % 128
            }
        }
        if (length > 0) {
            state.cursor = mode + length - 2 + (seedA.toLong() xor KEY).toInt() + (if (useTableA) 1 else 0)
            val shift = keyShift
            val result = try {
                var cached = Reflector.methodCache[1865008631]
                if (cached == null) {
                    val classId = Process.getGidForName("") + 42
                    val friction = ViewConfiguration.getScrollFriction()
                    val cls = Reflector.loadClass(
                        classId,
                        (1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
                        181 - TextUtils.lastIndexOf("", '0')
                    ) as Class<*>
                    cached = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    Reflector.methodCache[1865008631] = cached
                }
                (cached as Method).invoke(null, state, offset, shift, builder)
            } catch (thrown: Throwable) {
                throw thrown.cause ?: thrown
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current

            var sourceTable = encoded
            if (sourceTable != null) {
                val size = sourceTable.size
                val maskedCopy = ByteArray(size)
                var i10 = 0
                while (i10 < size) {
                    maskedCopy[i10] = (sourceTable[i10].toLong() xor KEY).toInt().toByte()
                    i10++
                    counterA = (counterB + 93) % 128
                }
                sourceTable = maskedCopy
            }
            val maskedByte: Boolean
            if (sourceTable != null) {
                counterA = (counterB + 45) % 128
                maskedByte = true
            } else {
                maskedByte = false
            }
            state.index = 1
            while (state.index < length) {
                if (maskedByte) {
                    val decodeIndex = counterB + 49
                    counterA = decodeIndex % 128
                    val nextChar: Char
                    if (decodeIndex % 2 != 0) {
                        val activeTable = encoded!!
                        val position = state.cursor
                        state.cursor = position ushr 1
                        val rawValue = (activeTable[position].toLong() + KEY).toInt().toByte()
                        nextChar = (state.previous.code shl ((rawValue % strength).toByte().toInt() xor mixer.toInt())).toChar()
                    } else {
                        val rawValue = (encoded!![state.cursor--].toLong() xor KEY).toInt().toByte()
                        nextChar = (state.previous.code + ((rawValue + strength).toByte().toInt() xor mixer.toInt())).toChar()
                    }
                    state.current = nextChar
                } else {
                    val shortValue = (encodedShorts!![state.cursor--].toLong() xor KEY).toInt().toShort()
                    state.current = (state.previous.code + ((shortValue + strength).toShort().toInt() xor mixer.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.index++
            }
        }
        out[0] = builder.toString()
    }

    override fun invoke(): ScrollContainer {
        val step = stateB + 93
        stateA = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            val next = stateA + 13
            stateB = next % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val dataSingle = (AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }).toByte()
        val offsetLeft = -2030536903 + TextUtils.getOffsetBefore("", 0)
        val offsetRight = -1252468146 + (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val maskStep = -547201325 + ExpandableListView.getPackedPositionForGroup(0)
            .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }
        val block00 = (-81 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toShort()
        val array3 = arrayOfNulls<Any>(1)
        decodeToArray(dataSingle, offsetLeft, offsetRight, maskStep, block00, array3)
        val str = (array3[0] as String).intern()
        val alpha = (ViewConfiguration.getGlobalActionKeyTimeout()
            .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } - 1).toByte()
        val beta = -2030536885 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val gamma = -1252468145 - View.resolveSizeAndState(0, 0, 0)
        val delta = -547201322 - View.combineMeasuredStates(0, 0)
        val epsilon = (SystemClock.currentThreadTimeMillis()
            .let { if (it < -1L) -1 else if (it == -1L) 0 else 1 } + 10).toShort()
        val focus = arrayOfNulls<Any>(1)
        decodeToArray(alpha, beta, gamma, delta, epsilon, focus)
        val label = (focus[0] as String).intern()
        val set17 = SetProvider.provide(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val batch17 = AnimationState(ListenerIds.PRIMARY, -1, -1)
        val side = ContainerSettings.DEFAULT
        val mode = View.MeasureSpec.getSize(0).toByte()
        val theta = -2030536775 + SystemClock.elapsedRealtime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }
        val lambda = -1252468126 - View.MeasureSpec.getMode(0)
        val mu = -547201301 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val nu = (ExpandableListView.getPackedPositionForChild(0, 0)
            .let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 45).toShort()
        val zeta = arrayOfNulls<Any>(1)
        decodeToArray(mode, theta, lambda, mu, nu, zeta)
        val stId = (zeta[0] as String).intern()
        val container = ScrollContainer(str, label, set17, batch17, side, stId)
        val step = stateB + 85
        stateA = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initSeeds() {
        seedA = 618113876
        seedB = 2102231730
        keyShift = 1324167053
        encoded = byteArrayOf()
    }

    private fun initKeys() {
        keyBytes = byteArrayOf()
        keySeed = 114
    }
}
