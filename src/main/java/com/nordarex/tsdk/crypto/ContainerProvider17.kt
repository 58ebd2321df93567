/*
 * Builds a ContainerDescriptor each time the object is invoked as a function. The descriptor
 * combines three strings decoded from the chars table, a set returned by ContainerSets.dispatch, a
 * default Dependency and ContainerMode.DEFAULT. decodeString maps each table char through methods
 * found by reflection, which are cached in RuntimeClasses.methodCache under integer keys.
 * decodeBytes supplies the names of those methods. The counters stateA to stateD are plain fields
 * that are updated modulo 128 as calls run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerProvider17 : () -> ContainerDescriptor {

    /**
     * decodeBytes reads this from index 4 onward. When it is null, decodeBytes derives its start
     * value from the length instead.
     */
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keySize = 202
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1
    /**
     * Passed unchanged as the third argument of the mix method for every char.
     */
    private var seed = -6942035094406686134L
    /**
     * decodeString reads index charOffset + position, so each call needs at least charOffset +
     * charCount entries here.
     */
    private var chars = charArrayOf()

    /**
     * stateC starts at 0, so stateD becomes 111 here.
     */
    init {
        val next = stateC + 111
        stateD = next % 128
    }

    /**
     * Whether stateD + 41 is odd or even chooses the branch. From the initial stateD of 111, next
     * is 152, stateC becomes 24, and the even value takes the else branch.
     */
    override fun invoke(): ContainerDescriptor {
        val next = stateD + 41
        stateC = next % 128
        val container: ContainerDescriptor
        if ((if (next % 2 != 0) 0 else 1) != 1) {
            container = buildContainer()
            // Throws ArithmeticException
            58 / 0
        } else {
            container = buildContainer()
        }
        return container
    }

    fun buildContainer(): ContainerDescriptor {
        val firstLength = 2 - TextUtils.indexOf("", "", 0, 0)
        // shr 16 turns any non-negative value below 65536 into 0, so the offset depends only on
        // the high bits of the platform value.
        val firstOffset = ViewConfiguration.getMinimumFlingVelocity() shr 16
        val firstMix = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38857).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstOffset, firstMix, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondLength = 43 - TextUtils.getCapsMode("", 0, 0)
        val secondOffset = 2 - TextUtils.indexOf("", "", 0, 0)
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The sign of the timeout is folded to -1, 0 or 1 before it is added to the base.
        val secondMix = ((if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 35089).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondOffset, secondMix, secondOut)
        val second = (secondOut[0] as String).intern()
        // The dispatch result is cast without a check. The current time is passed truncated to
        // Int.
        @Suppress("UNCHECKED_CAST")
        val entries = ContainerSets.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependency = Dependency(DependencyType.DEFAULT, 1)
        val mode = ContainerMode.DEFAULT
        val thirdLength = 149 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val thirdOffset = 44 - MotionEvent.axisFromString("")
        val thirdMix = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdLength, thirdOffset, thirdMix, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ContainerDescriptor(first, second, entries, dependency, mode, third)
        // The counter is advanced again only after the descriptor has been built.
        val next = stateC + 67
        stateD = next % 128
        return container
    }

    // Decodes charCount entries of the char table starting at charOffset,
    // using helper methods resolved by reflection and cached by key.
    private fun decodeString(
        charCount: Int,
        charOffset: Int,
        mix: Char,
        out: Array<Any?>
    ) {
        // Nothing in either loop increments cursor.index directly. Each pass depends on the step
        // method invoked with the cursor to move it forward.
        val cursor = Cursor()
        val longs = LongArray(charCount)
        cursor.index = 0
        try {
            while (cursor.index < charCount) {
                val position = cursor.index
                val encoded = chars[charOffset + position]
                val cache = RuntimeClasses.methodCache
                // The first call loads the owner class and decodes the method name. Later calls
                // find the cached Method under the same key and skip both steps.
                var widenMethod = cache[1073987954]
                if (widenMethod == null) {
                    val owner = RuntimeClasses.loadClass(
                        35 - KeyEvent.keyCodeFromString(""),
                        (KeyEvent.getDeadChar(0, 0) + 54922).toChar(),
                        2693 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 1, name)
                    widenMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1073987954] = widenMethod
                }
                // The char's code is passed as an Int, and the result is cast to Long.
                val widened = (widenMethod as Method).invoke(null, encoded.code) as Long
                val index = cursor.index.toLong()
                var mixMethod = cache[1625422853]
                if (mixMethod == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = RuntimeClasses.loadClass(
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 46,
                        (60672 - Color.argb(0, 0, 0, 0)).toChar(),
                        Color.red(0) + 2431
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 2, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1625422853] = mixMethod
                }
                // The widened value, its position, the seed and the mix char code together give
                // the long stored for this position.
                longs[position] = (mixMethod as Method).invoke(null, widened, index, seed, mix.code) as Long
                var stepMethod = cache[-9173745]
                if (stepMethod == null) {
                    val complex = TypedValue.complexToFloat(0)
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = RuntimeClasses.loadClass(
                        38 - (android.os.Process.myPid() shr 22),
                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar(),
                        895 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    stepMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = stepMethod
                }
                (stepMethod as Method).invoke(null, cursor, cursor)
            }
            // This second pass keeps only the low 16 bits of each long. For example, 65601
            // (0x10041) becomes char code 65.
            val result = CharArray(charCount)
            cursor.index = 0
            // These counter updates do not affect the chars being produced.
            val step = stateB + 117
            stateA = step % 128
            while (cursor.index < charCount) {
                val position = cursor.index
                val next = stateA + 71
                stateB = next % 128
                result[position] = longs[position].toInt().toChar()
                val cache = RuntimeClasses.methodCache
                // The key is the same as in the first loop, so this lookup normally finds the
                // Method already cached there.
                var stepMethod = cache[-9173745]
                if (stepMethod == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = RuntimeClasses.loadClass(
                        37 - TextUtils.lastIndexOf("", '0', 0),
                        ExpandableListView.getPackedPositionType(0L).toChar(),
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 897
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    stepMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = stepMethod
                }
                (stepMethod as Method).invoke(null, cursor, cursor)
            }
            out[0] = String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap exceptions in InvocationTargetException. Rethrowing the cause
            // surfaces the invoked method's own exception, and a throwable without a cause is
            // rethrown as is.
            throw e.cause ?: e
        }
    }

    private fun decodeBytes(
        idxDelta: Int,
        lengthDelta: Byte,
        byteDelta: Byte,
        out: Array<Any?>
    ) {
        // Every call in this object passes lengthDelta 0, giving a length of 1. The loop then
        // writes one byte and breaks before reading keyBytes.
        val length = 1 - lengthDelta * 3
        var byteCur = 101 - byteDelta
        val source = keyBytes
        var idx = 4 - idxDelta * 2
        val result = ByteArray(length)
        val last = length - 1
        var i = 0
        if (source == null) {
            byteCur = last + -idx
            idx++
        }
        while (true) {
            result[i] = byteCur.toByte()
            if (i == last) break
            // Each further byte is the running value minus the key byte at idx, so the bytes
            // depend on every earlier key byte.
            val delta = source!![idx]
            i++
            byteCur += -delta
            idx++
        }
        // This constructor uses 0 as the high byte, so each byte becomes a char from 0 to 255
        // without charset decoding.
        out[0] = java.lang.String(result, 0).toString()
    }
}
