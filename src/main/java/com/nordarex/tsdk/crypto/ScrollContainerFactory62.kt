/*
 * Builds ScrollContainer instances from three decoded strings, a SetRegistry feature set, a
 * SECONDARY dependency list of 6 and the secondary palette. decode works on pairs of characters
 * and runs 16 rounds in which each half is updated from the other through a reflected four-int
 * method and the char keys set by initKeys. Reflected methods are looked up once and kept in
 * ReflectionCache.methodCache, and decodeName supplies the name of the block-advance method. init
 * must run initNameTable and initKeys before decode reads their state.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerFactory62 : () -> ScrollContainer {
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    private var firstMixKey: Char = '\u0000'
    private var secondMixKey: Char = '\u0000'
    private var secondShiftKey: Char = '\u0000'
    private var firstShiftKey: Char = '\u0000'
    private var decodeTick: Int = 0
    private var decodeTock: Int = 0
    private var invokeTick: Int = 0
    private var invokeTock: Int = 0

    init {
        initNameTable()
        decodeTick = 0
        decodeTock = 1
        invokeTick = 0
        invokeTock = 1
        initKeys()
        val counter = invokeTock + 39
        // This sets invokeTick to 40. invokeTick stays even afterward, and the parity check in
        // createContainer relies on that.
        invokeTick = counter % 128
    }

    override fun invoke(): ScrollContainer {
        val before = invokeTick + 23
        invokeTock = before % 128
        val container = createContainer()
        val after = invokeTick + 89
        invokeTock = after % 128
        return container
    }

    fun createContainer(): ScrollContainer {
        val nameOut = arrayOfNulls<Any>(1)
        decode("", 52 - AndroidCharacter.getMirror('0').code, nameOut)
        val name = (nameOut[0] as String).intern()
        val descriptionOut = arrayOfNulls<Any>(1)
        decode("",
            29 - java.lang.Long.signum(ViewConfiguration.getZoomControlsTimeout()), descriptionOut)
        val description = (descriptionOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val features = SetRegistry.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<Nothing>
        val dependencyList = DependencyList(DependencyKind.SECONDARY, 6)
        val palette = TypePalette.secondary
        val labelOut = arrayOfNulls<Any>(1)
        decode("",
            60 - (ViewConfiguration.getEdgeSlop() shr 16), labelOut)
        val label = (labelOut[0] as String).intern()
        val container = ScrollContainer(name, description, features, dependencyList, palette, label)
        val counter = invokeTock + 85
        invokeTick = counter % 128
        // invokeTick is always even here: 40 from init, then counter % 128 of an even counter. So
        // invokeTock = invokeTick + 23 is odd, the counter is even (for example 63 + 85 = 148),
        // and the container is returned.
        if (counter % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    // Decodes an obfuscated string into out[0], two characters per block over 16 rounds.
    private fun decode(input: String?, length: Int, out: Array<Any?>) {
        val entry = decodeTick + 55
        decodeTock = entry % 128
        val chars: CharArray?
        if (input == null) {
            chars = null
        } else {
            chars = input.toCharArray()
            val converted = decodeTock + 121
            decodeTick = converted % 128
        }
        val state = DecodeState()
        // chars!! throws NullPointerException for null input. result has the input's length, and
        // only its first length characters reach out.
        val result = CharArray(chars!!.size)
        state.position = 0
        val pair = CharArray(2)
        // Each pass reads a two-character block at state.position, so an odd input length makes
        // the pair[1] read overrun. state.position changes only through the reflected
        // advanceMethod call.
        while (state.position < chars.size) {
            var position = state.position
            pair[0] = chars[position]
            position++
            pair[1] = chars[position]
            val block = decodeTick + 101
            decodeTock = block % 128
            // sum starts at 58224 and drops by 40503 per round, reaching -589824 after 16 rounds,
            // which stays well within Int range.
            var sum = 58224
            var round = 0
            try {
                val cache = ReflectionCache.methodCache
                while (round < 16) {
                    val high = pair[1]
                    val low = pair[0]
                    // Each half is mixed as (x + sum) xor ((x shl 4) + k). Here k is the shift key
                    // XORed with a 64-bit mask and cut to its low 16 bits by toChar.
                    val lowMix = (low.code + sum) xor ((low.code shl 4) +
                            (firstShiftKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val lowShift = low.code ushr 5
                    var roundMethod = cache[278554171]
                    if (roundMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            42 - TextUtils.indexOf("", '0', 0, 0),
                            (Color.rgb(0, 0, 0) + 16830109).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 339
                        ) as Class<*>
                        roundMethod = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[278554171] = roundMethod
                    }
                    // The high half is updated first from the current low half; the low half is
                    // then updated from the new high half, so each round makes each half depend on
                    // the other.
                    val newHigh = (roundMethod as Method).invoke(null, high.code, lowMix, lowShift, firstMixKey.code) as Char
                    pair[1] = newHigh
                    val currentLow = pair[0]
                    val highMix = (newHigh.code + sum) xor ((newHigh.code shl 4) +
                            (secondShiftKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val highShift = newHigh.code ushr 5
                    // The cache is read again before the second call, so the entry stored by the
                    // first lookup is normally reused here.
                    roundMethod = cache[278554171]
                    if (roundMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 43,
                            (52892 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 339
                        ) as Class<*>
                        roundMethod = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[278554171] = roundMethod
                    }
                    pair[0] = (roundMethod as Method).invoke(null, currentLow.code, highMix, highShift, secondMixKey.code) as Char
                    sum -= 40503
                    round++
                    val next = decodeTock + 39
                    decodeTick = next % 128
                }
                // Both transformed halves are written back at the block's start position before
                // the advance call.
                val target = state.position
                result[target] = pair[0]
                result[target + 1] = pair[1]
                var advanceMethod = cache[575768547]
                if (advanceMethod == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        View.combineMeasuredStates(0, 0) + 39,
                        (java.lang.Long.signum(elapsedRealtimeNanos) - 1).toChar(),
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1740
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // With zero seeds, decodeName returns a one-character name built from the
                    // start value 110 without reading the table.
                    decodeName(0, 0, 0, nameOut)
                    advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[575768547] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Reflective calls wrap failures in InvocationTargetException; rethrowing the
                // cause passes the underlying exception to callers.
                throw e.cause ?: e
            }
        }
        // length must not exceed the input length, or this constructor throws; a smaller length
        // drops the trailing characters.
        out[0] = String(result, 0, length)
    }

    /**
     * Four char keys: the shift keys feed the mix term in decode, and the mix keys go to the
     * reflected round method.
     */
    internal fun initKeys() {
        firstMixKey = '\u730b'
        firstShiftKey = '\ufa78'
        secondShiftKey = '\u7d83'
        secondMixKey = '\ue782'
    }

    // Decodes a reflected method name from the name table into out[0].
    private fun decodeName(valueSeed: Int, indexSeed: Int, lengthSeed: Short, out: Array<Any?>) {
        // Length here is lengthSeed * 4 + 1 and the index starts at 4 - indexSeed * 4, so zero
        // seeds give length 1 and the table is never read.
        val length = lengthSeed * 4 + 1
        val source = nameBytes
        var value = valueSeed * 2 + 110
        var index = 4 - indexSeed * 4
        val bytes = ByteArray(length)
        var position = 0
        // A null table switches to a start value derived from index and length; any length above 1
        // then fails at the non-null assertion below.
        if (source == null) {
            value = -index + length
            index++
        }
        while (true) {
            bytes[position] = value.toByte()
            if (++position == length) {
                // The hibyte constructor with 0 maps each byte to a char whose high byte is 0.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            // Each later byte is the previous value minus the next table entry, truncated to a
            // byte when stored.
            val next = source!![index]
            index++
            value = -next + value
        }
    }

    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 195
    }
}
