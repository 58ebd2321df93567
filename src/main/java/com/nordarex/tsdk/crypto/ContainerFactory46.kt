/*
 * Produces ScrollContainer instances from three strings recovered at run time by decryptString, a
 * set from SetRegistry, an AnimationSpec with STANDARD easing and the standard layout.
 * decryptString maps each input char to a long through a method that ClassResolver looks up by
 * reflection and that is cached in ClassResolver.methodCache. It masks that long with a value
 * derived from seed, then narrows it back to a char. decodeBytes builds the reflected method names
 * from byteTable. Each entry point rewrites the shared counters stateA to stateD modulo 128, and
 * init sets seed and byteTable before any decoding.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Because it implements the Kotlin function type () -> ScrollContainer, this object can be passed
 * wherever a no-argument factory is expected, and calling it runs invoke.
 */
internal object ContainerFactory46 : () -> ScrollContainer {
    /**
     * Read only by decodeBytes; init sets it to an empty array, so it is non-null when names are
     * decoded.
     */
    private var byteTable: ByteArray? = null
    private var tableSize = 0
    /**
     * Combined with a fixed constant to form the XOR mask applied to each decoded value in
     * decryptString.
     */
    private var seed = 0L
    /**
     * stateA to stateD are counters that every update keeps in 0..127 through % 128; they hold no
     * decoded data.
     */
    private var stateA = 0
    private var stateB = 0
    private var stateC = 0
    private var stateD = 0

    init {
        byteTable = byteArrayOf()
        tableSize = 188
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        seed = 2950565047822340100L
        // With stateC at 0, i is 55, so stateD becomes 55, and because 55 is odd the branch below
        // is not taken.
        val i = stateC + 55
        stateD = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Works in two passes: the first turns each char into a masked long, and the second narrows
     * each long back to a char. The result comes back through out[0] rather than as a return
     * value.
     */
    private fun decryptString(s: String, key: Int, out: Array<Any?>) {
        try {
            val chars = s.toCharArray()
            // The cursor carries both the key and the position; the reflected methods receive it
            // and read or change these fields.
            val cursor = DecodeCursor()
            cursor.key = key
            val length = chars.size
            val encrypted = LongArray(length)
            cursor.pos = 0
            // This loop ends only because the advance method moves cursor.pos forward. index is
            // captured before that call so each value is stored at the char it came from.
            while (cursor.pos < chars.size) {
                val index = cursor.pos
                val c = chars[index]
                // Decode one character through the reflectively resolved step, cached by id
                var method = ClassResolver.methodCache.get(-948056705)
                // Resolution runs only on the first miss; later chars reuse the Method stored
                // under this id. Each sign call yields -1, 0 or 1, so the first argument to
                // resolve stays within 67..69.
                if (method == null) {
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val cls = ClassResolver.resolve(
                        cpuTime.sign + 68,
                        (childPosition.sign + 32227).toChar(),
                        keyTimeout.sign + 933
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameOut)
                    // The lookup expects a public method with the decoded name that takes an int
                    // and two objects; if none exists, getMethod throws NoSuchMethodException.
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    ClassResolver.methodCache.put(-948056705, method)
                }
                // invoke receives null as its receiver, so the target must be static, and the cast
                // requires it to return a boxed Long.
                val value = (method as Method).invoke(null, c.code, cursor, cursor) as Long
                encrypted[index] = value xor (seed xor 0x34278295192ff578L)
                // Advance the cursor
                var advance = ClassResolver.methodCache.get(-1317872680)
                // All three lookups of the advance method share this id, so whichever one runs
                // first stores the Method for the others.
                if (advance == null) {
                    val cls = ClassResolver.resolve(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 46,
                        (TextUtils.indexOf("", '0', 0) + 43185).toChar(),
                        1106 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(1, 0, 0, nameOut)
                    advance = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ClassResolver.methodCache.put(-1317872680, advance)
                }
                (advance as Method).invoke(null, cursor, cursor)
                val i = stateB + 69
                stateA = i % 128
            }
            val output = CharArray(length)
            cursor.pos = 0
            while (true) {
                val index = cursor.pos
                if (index >= chars.size) {
                    out[0] = String(output)
                    return
                }
                val i = stateB + 19
                stateA = i % 128
                if (i % 2 != 0) {
                    // Calling toInt then toChar keeps only the low 16 bits of the masked long.
                    output[index] = encrypted[index].toInt().toChar()
                    var advance = ClassResolver.methodCache.get(-1317872680)
                    if (advance == null) {
                        val velocity = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46
                        val distance = PointF.length(0.0f, 0.0f)
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ClassResolver.resolve(
                            velocity,
                            (43184 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)).toChar(),
                            1106 - groupPosition.sign
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(1, 0, 0, nameOut)
                        advance = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(-1317872680, advance)
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                    val unused = 50 / 0
                    continue
                }
                // This is the same narrowing as in the other branch, followed by the advance step
                // that moves the cursor to the next position.
                output[index] = encrypted[index].toInt().toChar()
                var advance = ClassResolver.methodCache.get(-1317872680)
                if (advance == null) {
                    val cls = ClassResolver.resolve(
                        46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (43184 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1106
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(1, 0, 0, nameOut)
                    advance = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ClassResolver.methodCache.put(-1317872680, advance)
                }
                (advance as Method).invoke(null, cursor, cursor)
            }
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions from its target in InvocationTargetException;
            // rethrowing the cause lets callers see the exception the target actually raised.
            throw e.cause ?: e
        }
    }

    /**
     * Updates the shared counters, and when i is odd returns the container built by
     * buildContainer.
     */
    override fun invoke(): ScrollContainer {
        val i = stateC + 103
        stateD = i % 128
        if (i % 2 != 0) {
            val state = buildContainer()
            val i1 = stateD + 61
            stateC = i1 % 128
            return state
        }
        buildContainer()
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // Example: a thread time of 500 is above -1, so the key is 4638 - 1 = 4637; the key is
        // 4638 only when the time is exactly -1.
        val firstKey = 4638 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val firstOut = arrayOfNulls<Any>(1)
        decryptString("", firstKey, firstOut)
        // intern returns the JVM's pooled instance for equal text, so repeated builds share one
        // String object per distinct value.
        val first = (firstOut[0] as String).intern()
        val secondKey = 51577 - TextUtils.indexOf("", "", 0)
        val secondOut = arrayOfNulls<Any>(1)
        decryptString("", secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        // The result is cast to Set, so if SetRegistry returns anything other than a set, this
        // line throws ClassCastException.
        val set = SetRegistry.dispatch(arrayOf<Any>(), -2072213507, 2072213513, System.currentTimeMillis().toInt()) as Set<*>
        val animation = AnimationSpec(AnimationEasing.STANDARD, 0, 240)
        val layout = ContainerLayout.STANDARD
        val thirdKey = 5749 - Drawable.resolveOpacity(0, 0)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString("", thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // Argument order matters: the first and second decoded strings fill the first two
        // positions, and the third fills the last, after the set, animation and layout.
        val state = ScrollContainer(first, second, set, animation, layout, third)
        val i = stateD + 27
        stateC = i % 128
        if (i % 2 != 0) {
            val unused = 93 / 0
        }
        return state
    }

    /**
     * Fills a byte array whose first entry is start + 97 and whose later entries each add the next
     * byte of byteTable, then widens each byte to a char. With size 0 the length is 1 - 0 * 2 = 1,
     * so only the first byte is written and the table is never indexed.
     */
    private fun decodeBytes(start: Int, offset: Int, size: Int, out: Array<Any?>) {
        var index = 4 - offset * 3
        val length = 1 - size * 2
        var value = start + 97
        val table = byteTable
        val result = ByteArray(length)
        var pos = 0
        // The index shift here applies only when no table is present; with the array set by init,
        // this step is skipped.
        if (table == null) {
            value += index
            index++
        }
        while (true) {
            val next = pos + 1
            result[pos] = value.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                return
            }
            // Keeps a running sum in which each entry is the previous value plus the next table
            // byte; toByte keeps only the low 8 bits.
            value += table!![index]
            index++
            pos = next
        }
    }
}
