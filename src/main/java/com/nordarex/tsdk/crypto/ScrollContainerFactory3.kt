package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactory3 : () -> Any {

    // 0x8c7f1b8cf2d29489 as a signed long
    private const val KEY_MASK: Long = -0x7380e4730d2d6b77L

    private var encodedData: ByteArray? = null
    private var dataOffset: Int = 0
    private var keyA: Char = '\u0000'
    private var keyB: Char = '\u0000'
    private var keyC: Char = '\u0000'
    private var keyD: Char = '\u0000'
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        init0()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initKeys()
        stateA = (stateB + 85) % 128
    }

    // Decodes pairs of chars in 16 rounds; the round function and the cursor step are loaded by reflection
    private fun decode(s: String?, i: Int, os: Array<Any?>) {
        counterA = (counterB + 49) % 128
        val cs: CharArray = s!!.toCharArray()
        val cursor = PairCursor()
        val cs1: CharArray = CharArray(cs.size)
        cursor.position = 0
        val cs2: CharArray = CharArray(2)
        counterB = (counterA + 13) % 128
        while (cursor.position < cs.size) {
            var index = cursor.position
            val step = counterB + 53
            var next = step % 128
            counterA = next
            var round: Int
            // The counters stay odd here, so the first branch is never taken
            if (step % 2 != 0) {
                cs2[1] = cs[index]
                cs2[1] = cs[index % 0]
                round = 1
            } else {
                cs2[0] = cs[index]
                index++
                cs2[1] = cs[index]
                round = 0
            }
            next += 45
            counterB = next % 128
            var sum = 58224
            while (round < 16) {
                val c = cs2[1]
                val c1 = cs2[0].code
                val i10 = (c1 + sum) xor ((c1 shl 4) + (keyB.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val i11 = c1 ushr 5
                val cache = DynamicLoader.methodCache
                val charValue = try {
                    var method = cache.get(278554171)
                    if (method == null) {
                        val classId = TextUtils.getTrimmedLength("") + 43
                        val classKey = ((ViewConfiguration.getPressedStateDuration() shr 16) + 52893).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                        val type = DynamicLoader.loadClass(classId, classKey, volumeSign + 338) as Class<*>
                        method = type.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, c.code, i10, i11, keyA.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cs2[1] = charValue
                val c2 = cs2[0]
                val i12 = (charValue.code + sum) xor
                        ((charValue.code shl 4) + (keyC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val i13 = charValue.code ushr 5
                val charValue1 = try {
                    var method = cache.get(278554171)
                    if (method == null) {
                        val type = DynamicLoader.loadClass(
                            43 - TextUtils.getCapsMode("", 0, 0),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 52893).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 339
                        ) as Class<*>
                        method = type.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, c2.code, i12, i13, keyD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cs2[0] = charValue1
                sum -= 40503
                round++
            }
            val position = cursor.position
            cs1[position] = cs2[0]
            cs1[position + 1] = cs2[1]
            try {
                val cache = DynamicLoader.methodCache
                var method = cache.get(575768547)
                if (method == null) {
                    val type = DynamicLoader.loadClass(
                        ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 38,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                        View.combineMeasuredStates(0, 0) + 1740
                    ) as Class<*>
                    val b: Byte = -1
                    val b1: Byte = (b + 1).toByte()
                    val name: Array<Any?> = arrayOfNulls<Any>(1)
                    decodeChunk(b, b1.toInt(), b1.toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(575768547, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        os[0] = String(cs1, 0, i)
    }

    private fun decodeChunk(b: Byte, i: Int, s: Short, os: Array<Any?>) {
        var acc = i * 3 + 110
        val chunkLen: Int = 1 - s * 3
        val data = encodedData
        var idx = b + 4
        val cs = ByteArray(chunkLen)
        var j = -1
        val limit = chunkLen - 1
        if (data == null) {
            acc = idx + limit
            j = -1
        }
        while (true) {
            idx++
            j++
            cs[j] = acc.toByte()
            if (j == limit) {
                os[0] = String(cs, Charsets.ISO_8859_1)
                return
            }
            acc += data!![idx]
        }
    }

    @Suppress("DIVISION_BY_ZERO")
    override fun invoke(): Any {
        stateB = (stateA + 105) % 128
        val container = createContainer()
        val next = stateB + 19
        stateA = next % 128
        // The counters stay in step, so this branch is never taken
        if (next % 2 != 0) {
            14 / 0
        }
        return container
    }

    /** Creates a container with decrypted values */
    @Suppress("DIVISION_BY_ZERO", "UNCHECKED_CAST")
    fun createContainer(): ContainerSpec {
        val i: Int = (ViewConfiguration.getJumpTapTimeout() shr 16) + 4
        val os: Array<Any?> = arrayOfNulls<Any>(1)
        decode("", i, os)
        val s: String = (os[0] as String).intern()

        val i_2: Int = AndroidCharacter.getMirror('0').code + 1
        val os_2: Array<Any?> = arrayOfNulls<Any>(1)
        decode("", i_2, os_2)
        val s_2: String = (os_2[0] as String).intern()

        val set_3 = SetFactory.create(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt())
                as Set<Nothing>
        val rule = LengthRule(RuleKind.FIXED, 6)
        val mode = ContainerMode.PRIMARY

        val i_10: Int = 203 - View.MeasureSpec.getSize(0)
        val os_boma: Array<Any?> = arrayOfNulls<Any>(1)
        decode("", i_10, os_boma)
        val s_schatz: String = (os_boma[0] as String).intern()

        val container = ContainerSpec(s, s_2, set_3, rule, mode, s_schatz)
        val next = stateB + 37
        stateA = next % 128
        // The counters stay in step, so this branch is never taken
        if (next % 2 != 0) {
            9 / 0
        }
        return container
    }

    private fun initKeys() {
        keyA = '\u83f0'
        keyB = '\u35ab'
        keyC = '\u91f5'
        keyD = '\ubc4e'
    }

    private fun init0() {
        encodedData = byteArrayOf()
        dataOffset = 214
    }
}
