/*
 * Builds a ScrollContainer from three strings produced by decode, a set from SetFactory, default
 * dependencies and the default container mode. decode maps each input character through a method
 * looked up by reflection, xors the result with a mask derived from seed, and moves a shared
 * DecodeState along through a second reflected method. Reflected methods are cached in
 * ReflectiveLoader.methodCache under fixed integer keys, and their names come from buildName. The
 * init block must run before decode, because it sets keyBytes and seed.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds the default [ScrollContainer]; its strings are decoded at runtime.
 */
internal object DefaultScrollContainerFactory : () -> ScrollContainer {

    /**
     * Set only by resetSeed during init; decode combines it with a constant to form the mask
     * applied to every encoded value.
     */
    private var seed: Long = 0L
    private var opCounter: Int = 0
    private var opCounterNext: Int = 0
    private var opState: Int = 0
    private var opStateNext: Int = 0
    private const val byteMask: Int = 0xFF

    // Byte deltas used to build reflective method names
    private var keyBytes: ByteArray? = null

    /**
     * Runs before any decode call, so keyBytes and seed are ready by the time buildName or the
     * mask step reads them.
     */
    init {
        initKeyBytes()
        opCounter = 0
        opCounterNext = 1
        opState = 0
        opStateNext = 1
        resetSeed()
        val counter = opState + 11
        opStateNext = counter % 128
        // With opState at 0, counter is 11, which is odd, so the throw is not taken.
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    // Decodes an obfuscated string through reflectively loaded cipher steps; the result goes to out[0]
    private fun decode(s: String, key: Int, out: Array<Any?>) {
        val counter = opCounter + 9
        opCounterNext = counter % 128
        val chars = s.toCharArray()
        val state = DecodeState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        // The index only moves through the second reflected call below, so this loop ends only if
        // that call changes state.index.
        while (state.index < chars.size) {
            val index = state.index
            opCounterNext = (opCounter + 41) % 128
            val c = chars[index]
            val cache = ReflectiveLoader.methodCache
            val encoded: Long
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = state
                args[1] = state
                args[0] = c.code
                // The reflected method is resolved once and then cached; later calls skip the
                // class lookup and buildName.
                var method = cache[-948056705]
                if (method == null) {
                    val classId = 68 - TextUtils.lastIndexOf("", '0')
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val length1 = PointF.length(0.0f, 0.0f)
                    // Each sign expression turns a platform value into -1, 0 or 1 before it is
                    // added to the base number.
                    val owner = ReflectiveLoader.loadClass(
                        classId,
                        ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 32225).toChar(),
                        (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1) + 934
                    ) as Class<*>
                    val zero: Byte = 0
                    val one = (zero + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildName(zero.toInt(), one.toShort(), (one - 1).toByte(), name)
                    // The signature must match exactly (int, Object, Object), or getMethod throws
                    // NoSuchMethodException.
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-948056705] = method
                }
                encoded = (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException; this rethrows the underlying cause, or the throwable
                // itself when it has no cause.
                throw e.cause ?: e
            }
            // Stores the raw result with the mask removed, keeping all 64 bits until the second
            // pass narrows them.
            values[index] = encoded xor (seed xor 0x34278295192ff578L)
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = cache[-1317872680]
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(
                        45 - Process.getGidForName(""),
                        ((Process.myPid() shr 22) + 43184).toChar(),
                        1106 - (KeyEvent.getMaxKeyCode() shr 16)
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildName(zero.toInt(), zero.toShort(), zero, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            opCounterNext = (opCounter + 7) % 128
        }
        val result = CharArray(length)
        state.index = 0
        // The second pass restarts state.index at 0 and walks the same length, stepping through
        // the same cached method as the first loop.
        while (state.index < chars.size) {
            val index = state.index
            // Conversion through toInt().toChar() keeps only the low 16 bits of each value.
            result[index] = values[index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val cache = ReflectiveLoader.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val classId = View.MeasureSpec.getSize(0) + 46
                    val classKey = (TextUtils.lastIndexOf("", '0', 0, 0) + 43185).toChar()
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectiveLoader.loadClass(
                        classId,
                        classKey,
                        (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 1105
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildName(zero.toInt(), zero.toShort(), zero, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The decoded text is handed back through out[0] instead of a return value.
        out[0] = String(result)
    }

    override fun invoke(): ScrollContainer {
        val counter = opState + 113
        opStateNext = counter % 128
        // With opState left at 0 by init and never reassigned, counter is 113, which is odd, so
        // this branch runs and returns the container.
        if (counter % 2 != 0) {
            val container = createContainer()
            opStateNext = (opState + 25) % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val out = arrayOfNulls<Any>(1)
        // The key is 42281 plus the packed position type of 0; the second and third keys shift
        // 9392 and 42043 by a sign term.
        decode("", ExpandableListView.getPackedPositionType(0L) + 42281, out)
        // intern() makes equal decoded strings share one instance.
        val first = (out[0] as String).intern()
        val uptime = SystemClock.uptimeMillis()
        val out1 = arrayOfNulls<Any>(1)
        decode("", 9392 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1), out1)
        val second = (out1[0] as String).intern()
        // The arguments are passed to SetFactory.dispatch as they stand, and the result is cast to
        // Set.
        val set = SetFactory.dispatch(arrayOfNulls<Any>(0), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies1 = Dependencies(DependencyScope.DEFAULT, 2)
        val mode = ContainerMode.DEFAULT
        val length = PointF.length(0.0f, 0.0f)
        val out2 = arrayOfNulls<Any>(1)
        decode("", 42043 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1), out2)
        val third = (out2[0] as String).intern()
        // The constructor takes the three decoded strings in first, second, set, dependencies,
        // mode, third order.
        val container = ScrollContainer(first, second, set, dependencies1, mode, third)
        opStateNext = (opState + 17) % 128
        return container
    }

    private fun resetSeed() {
        seed = 4794132953826740441L
    }

    // Writes count * 3 + 1 chars into out[0], starting at 98 - base and stepping by keyBytes
    private fun buildName(count: Int, base: Short, step: Byte, out: Array<Any?>) {
        // With count 0, length is 1, so the loop writes one byte and returns before it reads
        // source.
        val length = count * 3 + 1
        // With step 0, position starts at 3; it only matters once source is indexed.
        var position = 3 - step * 2
        val source = keyBytes
        // With base 0 the single char has code 98, and with base 1 it has code 97.
        var value = 98 - base
        val bytes = ByteArray(length)
        var written = 0
        // keyBytes is set to a non-null empty array in init, so this fallback is skipped after
        // initialization.
        if (source == null) {
            value = length + position
        }
        while (true) {
            position++
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == length) {
                // Each byte is masked with 0xFF so values above 127 become chars 128 to 255
                // instead of negative codes.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            value += source!![position]
            written = next
        }
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
    }
}
