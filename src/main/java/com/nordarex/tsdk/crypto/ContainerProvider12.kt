/*
 * Builds a ContainerDefinition from three decoded strings, a set returned by Registry.dispatch, a
 * default Dependencies value and ContainerType.DEFAULT; invoke, the Function0 entry point,
 * delegates to createContainer. Each string comes from decode, which shifts every source character
 * by an offset, passes it and charKey to a method found by reflection, calls a second reflected
 * method with the shared DecodeState, then rotates and optionally reverses the result. Reflected
 * methods are looked up once and cached in ReflectionCache.methods under fixed integer keys, with
 * names built by decodeName. The counters invokeFlow, invokeSeed and decodeFlow are updated on
 * every call and shared by all callers of this single object.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Singleton state is filled by init before any call; nameTable and charKey feed decodeName and the
 * per-character reflected call.
 */
internal object ContainerProvider12 : Function0<Any> {
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    private var charKey = 0
    private var decodeFlow = 0
    private var decodeSeed = 1
    private var invokeFlow = 0
    private var invokeSeed = 1

    /**
     * initTables must run before decodeName, which adds nameTable bytes to its running value;
     * initKey sets the second argument of the character-mixing call.
     */
    init {
        initTables()
        initKey()
        // Starts invokeFlow at (1 + 49) % 128 = 50, an even value that the parity checks in invoke
        // and createContainer depend on.
        val next = invokeSeed + 49
        invokeFlow = next % 128
    }

    private fun initTables() {
        nameTable = byteArrayOf()
        nameSeed = 215
    }

    private fun initKey() {
        charKey = -952212996
    }

    /**
     * With invokeFlow even, invokeSeed becomes odd, so createContainer's check sees odd + 45,
     * which is even, and does not throw.
     */
    override fun invoke(): Any {
        val first = invokeFlow + 31
        invokeSeed = first % 128
        val container = createContainer()
        val second = invokeFlow + 83
        invokeSeed = second % 128
        // invokeFlow is even after createContainer, so second is odd and this branch is not taken;
        // for example 126 + 83 = 209.
        if (second % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    /**
     * Public, so it can also be called without invoke; with the initial invokeSeed of 1 the check
     * computes 46, which is even, so no exception is thrown.
     */
    fun createContainer(): ContainerDefinition {
        val firstShift = TextUtils.indexOf("", "", 0) + 4
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // convertQuartSecToDecDegrees(0) returns 0.0, so this sign term is 0 and the offset is
        // 113.
        val firstOffset = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 113
        val firstLength = 4 - TextUtils.indexOf("", "")
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstShift, firstOffset, false, "", firstLength, firstOut)
        val firstText = (firstOut[0] as String).intern()

        val secondShift = 21 - View.combineMeasuredStates(0, 0)
        val secondOffset = Drawable.resolveOpacity(0, 0) + 142
        val secondLength = 38 - View.resolveSize(0, 0)
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, secondOffset, false,
            "",
            secondLength, secondOut)
        val secondText = (secondOut[0] as String).intern()

        // The set comes from Registry.dispatch with fixed keys and the current time truncated to
        // Int; the unchecked cast assumes it returns a Set<String>.
        @Suppress("UNCHECKED_CAST")
        val entries = Registry.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<String>
        val dependency = Dependencies(DependencyKind.DEFAULT, 1)
        val type = ContainerType.DEFAULT

        val thirdShift = 39 - TextUtils.getOffsetBefore("", 0)
        // Tap timeout and max key code are below 65536, so both shifts give 0, yielding offset 150
        // and length 169.
        val thirdOffset = (ViewConfiguration.getTapTimeout() shr 16) + 150
        val thirdLength = 169 - (KeyEvent.getMaxKeyCode() shr 16)
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdShift, thirdOffset, true,
            "",
            thirdLength, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()

        val container = ContainerDefinition(firstText, secondText, entries, dependency, type, thirdText)
        val next = invokeSeed + 45
        invokeFlow = next % 128
        // Sets invokeFlow for the next invoke; an even result keeps invoke's check from throwing.
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    /**
     * Decodes [source] into a string of [length] characters and stores it in out[0].
     */
    private fun decode(shift: Int, offset: Int, reverse: Boolean, source: String?, length: Int, out: Array<Any?>) {
        // source must have at least length characters, since the loop reads chars!![index] for
        // every index below length.
        val chars: CharArray?
        if (source == null) {
            chars = null
        } else {
            // decodeSeed is never reassigned, so next is always 104, which is even, and this
            // branch is not taken.
            val next = decodeSeed + 103
            decodeFlow = next % 128
            if (next % 2 != 0) {
                source.toCharArray()
                throw NullPointerException()
            }
            chars = source.toCharArray()
        }
        // DecodeState carries the loop index, the current character and the shift; the same
        // instance is handed to the reflected helper.
        val state = DecodeState()
        var result = CharArray(length)
        state.index = 0
        // Nothing in this method increments state.index; the loop advances only through the
        // reflected call that receives state.
        while (state.index < length) {
            val index = state.index
            val next = decodeSeed + 119
            decodeFlow = next % 128
            state.current = chars!![index]
            // Adds the offset to the code unit; a source char with code 10 and offset 113 gives
            // code 123 before mixing.
            val shifted = (offset + state.current.code).toChar()
            result[index] = shifted
            val methods = ReflectionCache.methods
            val mixed: Char
            try {
                val args = arrayOf<Any?>(shifted.code, charKey)
                // Looked up on first use, then reused from the cache; the loaded class must expose
                // a static method taking two ints and returning a Char.
                var method = methods[-1852852329]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        Color.argb(0, 0, 0, 0) + 44,
                        (46746 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                        725 - TextUtils.getOffsetAfter("", 0)
                    ) as Class<*>
                    val seed: Byte = 0
                    val start = (seed - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[-1852852329] = method
                }
                // invoke is passed null because the method is static; its Char result replaces the
                // shifted value written just before.
                mixed = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, so the underlying cause is rethrown when
                // present.
                throw e.cause ?: e
            }
            result[index] = mixed
            try {
                val args = arrayOf<Any?>(state, state)
                var method = methods[1146700402]
                if (method == null) {
                    val friction = ViewConfiguration.getScrollFriction()
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val type = ReflectionCache.loadClass(
                        41 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1),
                        ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 475
                    ) as Class<*>
                    // nameSeed is 215, so seed is 1 and start is -1.
                    val seed = (nameSeed and 1).toByte()
                    val start = (-seed).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methods[1146700402] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val after = decodeSeed + 19
            decodeFlow = after % 128
        }
        // Rotate the decoded characters left by the shift amount
        if (shift > 0) {
            state.shift = shift
            // Rotates left by shift: with length 4 and shift 2, [a,b,c,d] becomes [c,d,a,b]; shift
            // must not exceed length or arraycopy throws.
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val next = decodeSeed + 37
                decodeFlow = next % 128
                // next is always 1 + 37 = 38, so the else branch runs and writes result in reverse
                // order.
                if (next % 2 != 0) {
                    reversed[index] = result[(length * index) shr 0]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val methods = ReflectionCache.methods
                        var method = methods[1146700402]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val uptime = SystemClock.uptimeMillis()
                            val friction = ViewConfiguration.getScrollFriction()
                            val type = ReflectionCache.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 40,
                                ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1).toChar(),
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 474
                            ) as Class<*>
                            val seed = (nameSeed and 1).toByte()
                            val start = (-seed).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Mirrors the index, so for length 4 position 0 takes result[3] and position 3
                    // takes result[0].
                    reversed[index] = result[length - index - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val methods = ReflectionCache.methods
                        var method = methods[1146700402]
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val type = ReflectionCache.loadClass(
                                (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 39,
                                (-1 - TextUtils.indexOf("", '0')).toChar(),
                                475 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            ) as Class<*>
                            val seed = (nameSeed and 1).toByte()
                            val start = (-seed).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), start.toInt(), (start + 1).toByte().toInt(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The reversed copy replaces result only after the whole loop has filled it.
            result = reversed
        }
        out[0] = String(result)
    }

    /**
     * Builds a method name from the name table and stores it in out[0].
     */
    private fun decodeName(seed: Short, start: Int, length: Int, out: Array<Any?>) {
        // Builds the name one byte per step: each next byte is the previous value plus the next
        // nameTable byte, truncated to 8 bits.
        var value = seed + 108
        val table = nameTable
        var position = start + 4
        // Every caller passes length 0, so size is 1 and last is 0; the loop writes one byte and
        // returns before reading nameTable.
        val size = length * 4 + 1
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        // nameTable is set to a non-null array in init, so this adjustment is skipped on the
        // normal path.
        if (table == null) {
            value += last
            index = -1
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one character with a zero high byte
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            // Reads the table from start + 5 onward; a longer name would need nameTable to hold at
            // least start + 4 + last entries.
            position++
            value = table!![position] + value
        }
    }
}
