/*
 * Builds a ComponentDescriptor from three strings decoded at runtime, a dependency set, a
 * DependencySpec and a ContainerCategory. decodeString works through charMap one character at a
 * time. For each character it calls helper methods that are loaded by reflection on first use and
 * cached in ReflectionCache.methods under fixed integer keys. The helper names come from
 * decodeName. The init block must fill shiftKey before initKeys sets xorKey and charMap, because
 * every decode reads them. The phase fields are shared mutable counters that every call updates.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal object ScrollContainerSupplier5 : () -> ComponentDescriptor {
    /**
     * Each phase update takes another phase plus a constant modulo 128, so these fields stay in
     * 0..127.
     */
    private var phase1: Int = 0
    private var phase2: Int = 1
    private var phase3: Int = 0
    private var phase4: Int = 1
    private var xorKey: Long = 0
    private var charMap: CharArray = CharArray(0)
    private var shiftKey: ByteArray? = null
    private var shiftBase: Int = 0

    /**
     * initShiftKeys runs first so that shiftKey is non-null before decodeName reads it; the phase
     * fields are then reset to the same values as their declarations.
     */
    init {
        initShiftKeys()
        phase1 = 0
        phase2 = 1
        phase3 = 0
        phase4 = 1
        initKeys()
        // Leaves phase3 at (1 + 123) % 128 = 124, and no code shown here assigns phase3 again.
        val step = phase4 + 123
        phase3 = step % 128
        step % 2
    }

    // Decodes a string from charMap; each character is mixed with xorKey through reflectively loaded helpers.
    private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
        // The shown loop body never increments index.value, so the loop ends only if the
        // reflectively invoked method given `index` advances it.
        val index = LoopIndex()
        val values = LongArray(length)
        index.value = 0
        while (index.value < length) {
            val position = index.value
            val step = phase2 + 45
            phase1 = step % 128
            step % 2
            // offset + position must stay inside charMap, or the read throws
            // ArrayIndexOutOfBoundsException.
            val source = charMap[offset + position]
            val methods = ReflectionCache.methods
            val mixed = try {
                val args = arrayOf<Any?>(source.code)
                // On a cache miss, the owner class is loaded from three computed arguments, the
                // method name is rebuilt with decodeName, and the Method is cached so later
                // characters skip the lookup.
                var method = methods.get(1073987954)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        35 - (KeyEvent.getMaxKeyCode() shr 16),
                        (54922 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                        2693 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 1, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods.put(1073987954, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Rethrows the cause of a reflective failure, such as the target's own exception
                // inside InvocationTargetException, so callers see that exception rather than the
                // wrapper.
                throw e.cause ?: e
            }
            val currentPosition = index.value.toLong()
            val key64 = xorKey
            val decoded = try {
                val args = arrayOf<Any?>(mixed, currentPosition, key64, key.code)
                var method = methods.get(1625422853)
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    // Maps the fraction to its sign, -1, 0 or 1, before it is added to the
                    // character argument.
                    val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 47,
                        (fractionSign + 60672).toChar(),
                        Color.blue(0) + 2431
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 2, 0, name)
                    method = owner.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods.put(1625422853, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each slot holds a 64-bit result, and the second pass reduces it to one char.
            values[position] = decoded
            try {
                val args = arrayOf<Any?>(index, index)
                var method = methods.get(-9173745)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        Gravity.getAbsoluteGravity(0, 0) + 38,
                        ExpandableListView.getPackedPositionType(0L).toChar(),
                        895 - ImageFormat.getBitsPerPixel(0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(-9173745, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Second pass: it uses the same index object and the same cached advancing method, so its
        // termination depends on that method just as the first pass does.
        val chars = CharArray(length)
        index.value = 0
        val step = phase1 + 115
        phase2 = step % 128
        step % 2
        while (index.value < length) {
            val position = index.value
            // toInt().toChar() keeps only the low 16 bits; for example 0x10041L becomes 65601 and
            // then char 0x0041.
            chars[position] = values[position].toInt().toChar()
            try {
                val args = arrayOf<Any?>(index, index)
                val methods = ReflectionCache.methods
                var method = methods.get(-9173745)
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val threadSign = if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1
                    val owner = ReflectionCache.loadClass(
                        Color.green(0) + 38,
                        (1 - threadSign).toChar(),
                        895 - TextUtils.lastIndexOf("", '0', 0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(-1, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(-9173745, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = phase2 + 51
            phase1 = next % 128
            next % 2
        }
        // The result goes back through out[0] rather than a return value, matching the other
        // reflective helpers.
        out[0] = String(chars)
    }

    override fun invoke(): ComponentDescriptor {
        val step = phase3 + 119
        phase4 = step % 128
        // An odd step returns the built container, and an even step builds one and then throws
        // NullPointerException. With phase3 at 124, step is 243, which is odd, so the call
        // returns.
        if ((if (step % 2 == 0) 11 else 28) != 11) {
            val container = buildContainer()
            val next = phase3 + 97
            phase4 = next % 128
            next % 2
            return container
        }
        buildContainer()
        throw NullPointerException()
    }

    fun buildContainer(): ComponentDescriptor {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // currentThreadTimeMillis is normally non-negative, so the sign is 1 and the first length
        // is 4.
        val firstLength = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 3
        val firstOffset = TextUtils.indexOf("", "", 0)
        val firstKey = TextUtils.indexOf("", "").toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstOffset, firstKey, firstOut)
        val first = (firstOut[0] as String).intern()
        // Color.rgb(0, 0, 0) is 0xFF000000, or -16777216, so the length is -16777193 + 16777216 =
        // 23.
        val secondLength = -16777193 - Color.rgb(0, 0, 0)
        // Any long-press timeout below 65536 ms shifts to 0, which gives offset 4.
        val secondOffset = (ViewConfiguration.getLongPressTimeout() shr 16) + 4
        val secondKey = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 29515).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondOffset, secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        // The dispatch result is cast to Set<*>; any other type throws ClassCastException here.
        val items = DependencySets.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = DependencySpec(DependencyKind.DEFAULT, 6)
        val category = ContainerCategory.DEFAULT
        val elapsed = SystemClock.elapsedRealtimeNanos()
        // With elapsedRealtimeNanos positive, the length is 196 - 1 = 195.
        val thirdLength = 196 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
        // TextUtils.indexOf returns -1 when the char is absent, which it always is in an empty
        // string, so the offset is 27.
        val thirdOffset = TextUtils.indexOf("", '0') + 28
        val thirdKey = ((ViewConfiguration.getScrollBarSize() shr 8) + 9108).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdLength, thirdOffset, thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ComponentDescriptor(first, second, items, dependencies, category, third)
        val next = phase3 + 93
        phase4 = next % 128
        // An even sum reaches the division by zero and throws ArithmeticException, while an odd
        // sum returns. With phase3 at 124 the sum is 217, which is odd.
        if ((if (next % 2 == 0) 74 else 49) != 49) {
            val unreachable = 81 / 0
            return container
        }
        return container
    }

    internal fun initKeys() {
        xorKey = -3469485742529999714L
        charMap = charArrayOf()
    }

    // Builds a name from shiftKey by subtracting successive table bytes.
    private fun decodeName(start: Short, base: Int, count: Byte, out: Array<Any?>) {
        // With count 0 the size is 1, so the loop writes a single byte and returns before it reads
        // the table.
        val size = 1 - count * 4
        var current = 101 - base
        val table = shiftKey
        var pos = start + 4
        val bytes = ByteArray(size)
        val last = size - 1
        var written = 0
        // Only when shiftKey is still null does the start value come from pos and last instead of
        // base; after init it is non-null.
        if (table == null) {
            current = pos + -last
        }
        while (true) {
            pos++
            bytes[written] = current.toByte()
            if (written == last) {
                // ISO-8859-1 maps each byte to the char of the same value 0..255, so the name has
                // exactly size characters.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Each further byte is the previous value minus the next table entry, taken from pos +
            // 1 onward.
            val delta = table!![pos]
            written++
            current += -delta
        }
    }

    internal fun initShiftKeys() {
        shiftKey = byteArrayOf()
        shiftBase = 147
    }
}
