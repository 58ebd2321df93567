package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Builds a ScrollContainer each time the object is invoked as a function. It decodes three
 * strings, then combines them with a set from ScrollRegistry.dispatch, a Dependencies built from
 * FocusDef.listener, and ScrollDefaults.padding. Decoding makes two passes over the input. The
 * first transforms each character through a reflectively found method and XORs the result with a
 * constant derived from CIPHER_KEY. The second narrows each value to a Char. Both passes leave
 * advancing CipherState.index to a reflected step method, and methods found by reflection are
 * cached in ReflectionCache.methods under MIX_KEY and STEP_KEY, so class loading happens only on a
 * cache miss.
 */
internal object ScrollContainerProvider23 : () -> ScrollContainer {

    private const val CIPHER_KEY = 5130149061093845658L
    private const val MIX_KEY = -948056705
    private const val STEP_KEY = -1317872680

    // Offsets used to build the reflective method names; always set, the null path mirrors the original layout.
    private var methodNameTable: ByteArray? = ByteArray(0)

    override fun invoke(): ScrollContainer = createContainer()

    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        // For key repeat delays below 65536 ms the shift yields 0, so the key is 21193.
        decode("", 21193 - (ViewConfiguration.getKeyRepeatDelay() shr 16), firstOut)
        val first = (firstOut[0] as String).intern()

        val threadTime = SystemClock.currentThreadTimeMillis()
        val secondOut = arrayOfNulls<Any>(1)
        // The key is 42157 when thread time is zero or more, 42156 when it equals -1, and 42155
        // below that.
        decode(
            "",
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 42156,
            secondOut
        )
        val second = (secondOut[0] as String).intern()

        // The dispatch result is cast to Set, so any other result type throws ClassCastException
        // here.
        val entries = ScrollRegistry.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(FocusDef.listener, 10)
        val padding = ScrollDefaults.padding

        val thirdOut = arrayOfNulls<Any>(1)
        // Converting zero quarter-seconds gives 0.0, whose sign is 0, so the key is 4391.
        decode("", 4391 - signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)), thirdOut)
        val third = (thirdOut[0] as String).intern()

        return ScrollContainer(first, second, entries, dependencies, padding, third)
    }

    /**
     * Decodes an obfuscated string into [out]: each character is mixed by a reflectively
     * loaded (and cached) transform, then the cursor in [CipherState] is advanced the same way.
     */
    private fun decode(encoded: String, key: Int, out: Array<Any?>) {
        val chars = encoded.toCharArray()
        val state = CipherState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        // Neither loop increments state.index itself, so termination depends on the step method
        // advancing it.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            val mixed = reflective {
                val mixer = cachedMethod(MIX_KEY) {
                    val loader = ReflectionCache.loadClass(
                        SystemClock.uptimeMillis().sign + 68,
                        (KeyEvent.normalizeMetaState(0) + 32226).toChar(),
                        ViewConfiguration.getZoomControlsTimeout().sign + 933
                    ) as Class<*>
                    loader.getMethod(methodName(0, 1, 0), Integer.TYPE, Any::class.java, Any::class.java)
                }
                // The mixer receives the character code and the same state object twice, and must
                // return a Long.
                mixer.invoke(null, c.code, state, state) as Long
            }
            values[index] = mixed xor (CIPHER_KEY xor 0x34278295192ff578L)
            reflective {
                stepMethod {
                    ReflectionCache.loadClass(
                        45 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (ExpandableListView.getPackedPositionChild(0L) + 43185).toChar(),
                        SystemClock.elapsedRealtimeNanos().sign + 1105
                    )
                }.invoke(null, state, state)
            }
        }

        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // Only the low 16 bits of each XORed value survive the conversion to Char.
            result[index] = values[index].toInt().toChar()
            reflective {
                stepMethod {
                    ReflectionCache.loadClass(
                        signOf(ViewConfiguration.getScrollFriction()) + 45,
                        (ExpandableListView.getPackedPositionType(0L) + 43184).toChar(),
                        ExpandableListView.getPackedPositionGroup(0L) + 1106
                    )
                }.invoke(null, state, state)
            }
        }
        out[0] = String(result)
    }

    /**
     * The loader lambda runs only when STEP_KEY is absent from the cache, so both decode passes
     * share one Method after the first lookup.
     */
    private inline fun stepMethod(loader: () -> Any): Method = cachedMethod(STEP_KEY) {
        (loader() as Class<*>).getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
    }

    /**
     * Later calls with the same key reuse the stored Method without running lookup.
     */
    private inline fun cachedMethod(cacheKey: Int, lookup: () -> Method): Method {
        val cache = ReflectionCache.methods
        var method = cache[cacheKey]
        if (method == null) {
            method = lookup()
            cache[cacheKey] = method
        }
        return method as Method
    }

    // Reflection failures surface their underlying cause when there is one.
    private inline fun <T> reflective(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // Rethrowing the cause makes callers see the exception raised inside the reflected
            // method rather than its wrapper.
            throw e.cause ?: e
        }

    private fun methodName(first: Byte, second: Byte, third: Int): String {
        var offset = 4 - third * 4
        var value = 98 - second
        // When first is 0 the size is 1, and the loop returns on its first pass after writing only
        // the starting value of 98 minus second.
        val size = 1 - first * 2
        val table = methodNameTable
        val bytes = ByteArray(size)
        val last = size - 1
        var position = 0
        // With a one-byte name, last is 0, so the null-table adjustment changes only the offset.
        if (table == null) {
            offset++
            value += last
        }
        while (true) {
            bytes[position] = value.toByte()
            val next = position + 1
            if (position == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            // The table is read only for names longer than one byte.
            val delta = table!![offset]
            offset++
            position = next
            value += delta
        }
    }

    /**
     * NaN fails both comparisons and yields -1.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    /**
     * As with the Float overload, NaN maps to -1.
     */
    private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1
}
