/*
 * Assembles a ScrollContainer from three strings made by decodeString, a tag set from
 * TagSetProvider, a DependencyHolder and the foreground color. decodeString turns each character
 * into a long through a method found by reflection, masks it with the seed, then rebuilds the
 * characters, moving a shared cursor through a second reflected method. Found Methods are kept in
 * ReflectionHelper.cache under fixed keys, so a lookup is skipped once its key is present, and
 * decodeName supplies the looked-up names. Counters kept modulo 128 decide by parity whether a
 * call returns or throws, so init must set them and the seed before first use.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object DependencyContainerSupplier : () -> ScrollContainer {
    /**
     * Set to an empty array by init and read by decodeName for per-byte deltas; the names built
     * here are one byte long, so no entry is ever read.
     */
    private var cipherTable: ByteArray? = null
    private var cipherTableTag = 0
    /**
     * Masks every per-character value in decodeString after being XORed with a fixed constant.
     */
    private var seed: Long = 0
    /**
     * Parity counters kept in 0..127; decodeString reads decodeBaseState, and secondaryState is
     * assigned only in init, so the parity checks in buildContainer and invoke see the same value
     * on every call.
     */
    private var decodeState = 0
    private var decodeBaseState = 0
    private var primaryState = 0
    private var secondaryState = 0

    init {
        initCipherTable()
        decodeState = 0
        decodeBaseState = 1
        primaryState = 0
        secondaryState = 1
        initSeed()
        // secondaryState becomes (0 + 49) % 128 = 49, which makes invoke's step 174 and
        // buildContainer's step 168, both even, so both always return.
        secondaryState = (primaryState + 49) % 128
    }

    // Decodes an obfuscated string for the given key and stores it in out[0]
    private fun decodeString(text: String?, key: Int, out: Array<Any?>) {
        // decodeBaseState starts at 1, giving step 16; each non-null call moves it by (51 + 39) %
        // 128 = 90, which keeps it odd, so step stays even and the throw is not reached.
        val step = decodeBaseState + 15
        decodeState = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val chars: CharArray? = if (text == null) {
            null
        } else {
            decodeState = (decodeBaseState + 51) % 128
            text.toCharArray()
        }
        val cursor = CodePointCursor()
        cursor.base = key
        // A null text leaves chars null, so this throws NullPointerException before any decoding.
        val length = chars!!.size
        val mixed = LongArray(length)
        cursor.index = 0
        // Nothing in this method changes cursor.index; both loops rely on the second reflected
        // call, given the cursor, to advance it toward chars.size.
        while (true) {
            val position = cursor.index
            if (position >= chars.size) {
                break
            }
            val current = chars[position]
            val cache = ReflectionHelper.cache
            val value = try {
                // The method taking (int, Object, Object) is resolved and named only on a cache
                // miss, then stored under this key for later calls.
                var method = cache[-948056705]
                if (method == null) {
                    val classId = TextUtils.getCapsMode("", 0, 0) + 69
                    val classKey = (32226 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectionHelper.resolveClass(
                        classId,
                        classKey,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 934
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 1, -1, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-948056705] = method
                }
                (method as Method).invoke(null, current.code, cursor, cursor) as Long
            } catch (e: Throwable) {
                // Unwraps the exception thrown inside the invoked method so it propagates instead
                // of the reflective wrapper; a throwable with no cause is rethrown as is.
                throw e.cause ?: e
            }
            // XORs the reflected result with seed xor the constant before storing it per position.
            mixed[position] = value xor (seed xor 0x34278295192ff578L)
            try {
                var method = cache[-1317872680]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectionHelper.resolveClass(
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 45,
                        (MotionEvent.axisFromString("") + 43185).toChar(),
                        1106 - (Process.myPid() shr 22)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, -1, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = CharArray(length)
        cursor.index = 0
        // Updates decodeBaseState from decodeState, which fixes the parity the next call sees at
        // its first check.
        decodeBaseState = (decodeState + 39) % 128
        while (true) {
            val position = cursor.index
            if (position >= chars.size) {
                out[0] = String(result)
                return
            }
            decodeState = (decodeBaseState + 75) % 128
            // toInt().toChar() keeps only the low 16 bits of the masked long as the output
            // character.
            result[position] = mixed[position].toInt().toChar()
            try {
                val cache = ReflectionHelper.cache
                var method = cache[-1317872680]
                if (method == null) {
                    val classId = TextUtils.indexOf("", '0', 0, 0) + 47
                    val classKey = (Color.green(0) + 43184).toChar()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ReflectionHelper.resolveClass(
                        classId,
                        classKey,
                        1105 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, -1, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a reflected method name from the cipher table and stores it in out[0]
    private fun decodeName(start: Short, shift: Int, offset: Byte, out: Array<Any?>) {
        var value = 98 - shift
        var tableIndex = offset + 4
        val table = cipherTable
        // With start 0, length is 1 and last is 0, so the loop writes one byte, 98 - shift, and
        // returns before indexing the table.
        val length = 1 - start * 4
        val bytes = ByteArray(length)
        val last = length - 1
        var index = 0
        if (table == null) {
            value = last + -tableIndex
        }
        while (true) {
            bytes[index] = value.toByte()
            tableIndex++
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = table!![tableIndex]
            index++
            value += -delta
        }
    }

    fun buildContainer(): ScrollContainer {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val firstKey = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 49663
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", firstKey, firstOut)
        // Each decoded string is interned before being passed to the container.
        val first = (firstOut[0] as String).intern()
        val secondKey = MotionEvent.axisFromString("") + 55412
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        // The tag set comes from TagSetProvider with fixed arguments plus the current time
        // truncated to Int.
        val tags = TagSetProvider.dispatch(arrayOfNulls<Any>(0), 1489547042, -1489547038, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = DependencyHolder(ScrollDefaults.verticalScrollAmount, 1)
        val color = ScrollColor.ForegroundColor
        val thirdKey = 48882 - MotionEvent.axisFromString("")
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, tags, dependencies, color, third)
        // secondaryState is always 49 here, so step is 168, even, and the container is returned;
        // primaryState becomes 40.
        val step = secondaryState + 119
        primaryState = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    override fun invoke(): ScrollContainer {
        // With secondaryState fixed at 49, step is 174, even, so the container from buildContainer
        // is returned.
        val step = secondaryState + 125
        primaryState = step % 128
        if (step % 2 == 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    private fun initSeed() {
        seed = -1068001632822263074L
    }

    private fun initCipherTable() {
        cipherTable = ByteArray(0)
        cipherTableTag = 121
    }
}
