/*
 * Supplies a ScrollContainer when this object is invoked as a function. invoke updates a shared
 * counter and calls create, which builds the container from three strings made by decodeString, a
 * set from SetProvider.dispatch, fixed Dependencies and ContainerKind.DEFAULT. decodeString
 * offsets each char and passes it through a static method found by reflection; it caches that
 * method in MethodCache.methods under an integer key and can then rotate and reverse the result.
 * decodeBytes builds the method names for those lookups from encodedBytes. The counters stateA to
 * stateD persist across calls, and parity checks on them decide whether a call returns or throws.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies the default [ScrollContainer]; its names are decoded at runtime.
 */
internal object ScrollContainerFactory46 : () -> ScrollContainer {
    /**
     * Supplies the deltas that decodeBytes adds to its running value; init sets it to an empty
     * array.
     */
    private var encodedBytes: ByteArray? = null
    private var reserved = 0
    private var stateA = 0
    private var stateB = 0
    private var stateC = 0
    private var stateD = 0
    /**
     * Passed as the second int argument to the reflective transform for every char.
     */
    private var cipherKey = 0

    init {
        encodedBytes = byteArrayOf()
        reserved = 130
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        cipherKey = -952212999
        // stateD is 1 here, so counter is 74 and stateC becomes 74; 74 is even, so init completes.
        val counter = stateD + 73
        stateC = counter % 128
        // Counter parity check: an odd value aborts.
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
    }

    fun create(): ScrollContainer {
        // The volume and the zoom timeout are reduced to a sign of -1, 0 or 1 to form arguments
        // for the first decodeString call.
        val maxVolume = AudioTrack.getMaxVolume()
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The cast of the dispatch result to Set<String> is unchecked.
        @Suppress("UNCHECKED_CAST")
        val container = ScrollContainer(
            decodeString(if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1, (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 111, true, "", 2 - TextUtils.getOffsetBefore("", 0)).intern(),
            decodeString(11 + TextUtils.indexOf("", '0'), 149 - Color.green(0), false, "", 16 + (ViewConfiguration.getTouchSlop() shr 8)).intern(),
            SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>,
            Dependencies(DependencySource.PRIMARY, 3),
            ContainerKind.DEFAULT,
            decodeString(43 - Drawable.resolveOpacity(0, 0), 148 + TextUtils.lastIndexOf("", '0', 0), false, "", (ViewConfiguration.getTapTimeout() shr 16) + 46).intern())
        // The container is returned only when this counter is even; stateC is set either way.
        val counter = stateD + 97
        stateC = counter % 128
        if (counter % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    override fun invoke(): ScrollContainer {
        // An odd counter returns the container, while an even one still runs create, including its
        // update of stateC, before throwing.
        val counter = stateC + 1
        stateD = counter % 128
        if (counter % 2 != 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    /**
     * Decodes a string: each char is offset by [shift] and passed through a
     * reflectively loaded transform, then optionally rotated by [keyed] and reversed.
     */
    private fun decodeString(keyed: Int, shift: Int, bytes: Boolean, index: String?, key: Int): String {
        // The loop reads chars from keyBytes, so a null index would fail at the first char.
        val keyBytes: CharArray?
        if (index != null) {
            keyBytes = index.toCharArray()
            stateA = (stateB + 47) % 128
        } else {
            keyBytes = null
        }
        val ints = CipherState()
        // key sets the length of the result.
        var output = CharArray(key)
        ints.index = 0
        // The loop body never increments ints.index itself; only the reflective advance call,
        // which receives ints, can move it forward.
        while (ints.index < key) {
            stateA = (stateB + 35) % 128
            ints.keyed = keyBytes!![ints.index].code
            output[ints.index] = (shift + ints.keyed).toChar()
            val methods: MutableMap<Int, Any?>
            val transformed: Char
            try {
                methods = MethodCache.methods
                // The cache lets loadClass and getMethod run only on the first lookup for each
                // integer key.
                var transform = methods[-1852852329]
                if (transform == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = MethodCache.loadClass(43 - TextUtils.indexOf("", '0', 0, 0),
                        ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 46745).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 725) as Class<*>
                    val base: Byte = 0
                    val step: Byte = base
                    val names = arrayOfNulls<Any>(1)
                    decodeBytes(base, step, step.toInt(), names)
                    // The method is found by its name and two int parameters, and it is invoked
                    // with a null receiver, so it must be static.
                    transform = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[-1852852329] = transform
                }
                transformed = (transform as Method).invoke(null, output[ints.index].code, cipherKey) as Char
            } catch (e: Throwable) {
                // Rethrows the cause when there is one, so the exception raised inside the invoked
                // method propagates rather than its reflective wrapper.
                throw e.cause ?: e
            }
            output[ints.index] = transformed
            try {
                var advance = methods[1146700402]
                if (advance == null) {
                    val owner = MethodCache.loadClass(Process.getGidForName("") + 41,
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                        475 - KeyEvent.getDeadChar(0, 0)) as Class<*>
                    val base: Byte = 1
                    val step = (base - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeBytes(base, step, step.toInt(), names)
                    advance = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    methods[1146700402] = advance
                }
                (advance as Method).invoke(null, ints, ints)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by keyed: with key 4, keyed 1 and "abcd", the first copy puts 'a' at
        // output[3], the second moves "bcd" to the front, and the result is "bcda".
        if (keyed > 0) {
            ints.shift = keyed
            val byteOutput = CharArray(key)
            System.arraycopy(output, 0, byteOutput, 0, key)
            System.arraycopy(byteOutput, 0, output, key - ints.shift, ints.shift)
            System.arraycopy(byteOutput, ints.shift, output, 0, key - ints.shift)
        }
        // Reverses the output; as in the first loop, only the advance call moves ints.index.
        if (bytes) {
            stateB = (stateA + 105) % 128
            val byteOutput = CharArray(key)
            ints.index = 0
            while (ints.index < key) {
                byteOutput[ints.index] = output[key - ints.index - 1]
                try {
                    val methods = MethodCache.methods
                    var advance = methods[1146700402]
                    if (advance == null) {
                        val owner = MethodCache.loadClass(39 - TextUtils.lastIndexOf("", '0', 0),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 475) as Class<*>
                        val base: Byte = 1
                        val step = (base - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(base, step, step.toInt(), names)
                        advance = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        methods[1146700402] = advance
                    }
                    (advance as Method).invoke(null, ints, ints)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            output = byteOutput
        }
        return String(output)
    }

    /** Builds a method name from [encodedBytes] and stores it in `out[0]`. */
    private fun decodeBytes(base: Byte, step: Byte, count: Int, out: Array<Any?>) {
        val array = encodedBytes
        // position starts at step*3+4 and value at base+108; each later byte adds array[position]
        // to the running value.
        var position = step * 3 + 4
        // With count 0, size is 1 and last is 0, so the loop stores value once and returns before
        // reading the array; with base 0 that value is 108.
        val size = count * 4 + 1
        var value = base + 108
        val bArr = ByteArray(size)
        var i = -1
        val last = size - 1
        // When there is no array, value and position are derived from each other instead of from
        // the deltas.
        if (array == null) {
            value = position + last
            position++
            i = -1
        }
        while (true) {
            i++
            bArr[i] = value.toByte()
            if (i == last) {
                // Each byte becomes a char with a zero high byte.
                out[0] = String(CharArray(bArr.size) { (bArr[it].toInt() and 0xff).toChar() })
                return
            }
            // Each delta is added to the running value, so every byte depends on all earlier ones.
            value += array!![position]
            position++
        }
    }
}
