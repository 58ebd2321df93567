/*
 * Supplies ScrollContainer instances. Each invoke call hands off to createContainer, which gathers
 * the constructor arguments: three texts decoded by decryptString, a string set from SetLoader, a
 * ContainerSpec and SessionDefaults. decryptString runs every character through static helpers
 * that ClassLookup finds by reflection, and buildString produces the names of those helpers. The
 * stateA to stateD counters are shared mutable fields that change on every call, with no locking.
 * stateC and stateD drive parity checks that decide whether invoke and createContainer return a
 * value or throw.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory5 : () -> ScrollContainer {

    private var decodeTable: ByteArray? = ByteArray(0)
    private var seed: Int = 210
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1
    private var key: Long = -8696315242372811485

    /**
     * stateD starts at 1, so startStep is 14 and stateC becomes 14. Because 14 is even,
     * initialization finishes without throwing.
     */
    init {
        val startStep = stateD + 13
        stateC = startStep % 128
        if (startStep % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        val entryStep = stateD + 69
        stateC = entryStep % 128
        val parity = entryStep % 2
        val container = createContainer()
        val current = stateC
        val exitStep = current + 87
        stateD = exitStep % 128
        // After createContainer, stateC is (stateD + 99) % 128. That value is even while stateD is
        // odd, so exitStep is odd, this branch returns, and stateD stays odd for the next call.
        // Example: stateD 1 gives stateC 100, then exitStep 187, then stateD 59.
        if (exitStep % 2 != 0) {
            return container
        }
        throw ArithmeticException()
    }

    // Builds a short name from the decode table and stores it in out[0].
    private fun buildString(
        offset: Short,
        start: Short,
        count: Byte,
        out: Array<Any?>
    ) {
        var index = start * 3 + 4
        var value = 98 - offset
        val table = decodeTable
        // The method produces count * 3 + 1 bytes. Each byte after the first consumes one table
        // entry, so count 0 gives a single byte and the loop stops before it reads the table.
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var position = 0
        if (table == null) {
            value += -last
            index += 1
        }
        // Each next byte is the previous value minus the table byte at index. The output is
        // therefore a running difference that starts at 98 - offset.
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) break
            position += 1
            value += -table!![index]
            index += 1
        }
        // ISO-8859-1 maps each byte to one char with the same code from 0 to 255, so the string
        // length equals size.
        out[0] = String(bytes, Charsets.ISO_8859_1)
    }

    // Decodes the given text through reflectively looked-up helpers and stores the result in out[0].
    private fun decryptString(encoded: String?, decodeKey: Int, out: Array<Any?>) {
        val chars: CharArray?
        if (encoded != null) {
            val nullStep = stateA + 61
            stateB = nullStep % 128
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        val state = DecodeState()
        state.key = decodeKey
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        // Reflected methods are cached under fixed integer keys, so findClass and getMethod run
        // only on first use. Both loops share key -1317872680 for the same (Any, Any) helper.
        val cache = ClassLookup.methodCache
        while (true) {
            val position = state.index
            if (position >= chars.size) {
                break
            }
            val loopStep = stateA + 105
            stateB = loopStep % 128
            val character = chars[position]
            val value = try {
                // This finds a static method taking (Int, Any, Any) and calls it with the char
                // code and the shared DecodeState. Its Long result is masked below.
                var method = cache[-948056705]
                if (method == null) {
                    val owner = ClassLookup.findClass(
                        69 - Gravity.getAbsoluteGravity(0, 0),
                        (TextUtils.indexOf("", '0', 0) + 32227).toChar(),
                        934 - (ViewConfiguration.getTapTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(1, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.java, Any::class.java, Any::class.java)
                    cache[-948056705] = method
                }
                (method as Method).invoke(null, character.code, state, state) as Long
            } catch (e: Throwable) {
                // Reflection wraps the target's exception. Rethrowing the cause lets callers see
                // the original exception, or the reflection error itself when there is no cause.
                throw e.cause ?: e
            }
            // The mask is key xor a fixed constant, so every character is combined with the same
            // value.
            values[position] = value xor (key xor 0x34278295192ff578L)
            // Nothing in this loop changes state.index, so only this reflective call can move it
            // forward and end the loop.
            try {
                var method = cache[-1317872680]
                if (method == null) {
                    val owner = ClassLookup.findClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 46,
                        (TextUtils.getOffsetAfter("", 0) + 43184).toChar(),
                        View.getDefaultSize(0, 0) + 1106
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val decoded = CharArray(length)
        // Resetting the index lets the second pass walk the same positions again, starting from 0.
        state.index = 0
        val secondStep = stateB + 5
        stateA = secondStep % 128
        while (true) {
            val position = state.index
            if (position >= chars.size) {
                out[0] = String(decoded)
                return
            }
            // toInt().toChar() keeps only the low 16 bits of the masked value.
            decoded[position] = values[position].toInt().toChar()
            try {
                var method = cache[-1317872680]
                if (method == null) {
                    val elapsed = SystemClock.elapsedRealtimeNanos()
                    val owner = ClassLookup.findClass(
                        (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 45,
                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 43184).toChar(),
                        1105 - TextUtils.lastIndexOf("", '0', 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    fun createContainer(): ScrollContainer {
        val primaryOut = arrayOfNulls<Any>(1)
        decryptString("", 39937 - View.MeasureSpec.makeMeasureSpec(0, 0), primaryOut)
        val primaryText = (primaryOut[0] as String).intern()
        val secondaryOut = arrayOfNulls<Any>(1)
        decryptString("", 41641 - View.MeasureSpec.makeMeasureSpec(0, 0), secondaryOut)
        val secondaryText = (secondaryOut[0] as String).intern()
        // The result is cast to Set<String> without a check. The last argument is the current time
        // in milliseconds, truncated to Int.
        val entries = SetLoader.load(
            emptyArray<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val spec = ContainerSpec(Sources.source , -1, -1)
        val defaults = SessionDefaults
        val trailingOut = arrayOfNulls<Any>(1)
        decryptString("", 20261 + (ViewConfiguration.getJumpTapTimeout() shr 16), trailingOut)
        val trailingText = (trailingOut[0] as String).intern()
        // The argument order matters: the first decoded text comes first, then the second, the
        // set, the spec, the defaults, and the third decoded text last.
        val container = ScrollContainer(primaryText, secondaryText, entries, spec, defaults, trailingText)
        val exitStep = stateD + 99
        stateC = exitStep % 128
        // exitStep is even whenever stateD is odd. With stateD 1 it is 100, so the container is
        // returned and stateC becomes 100.
        if (exitStep % 2 == 0){
            return container
        }
        throw NullPointerException()
    }
}
