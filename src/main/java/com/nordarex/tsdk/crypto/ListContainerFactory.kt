/*
 * Produces a ComponentDescriptor on each invoke: createContainer decodes three strings with
 * decodeString, interns them, and combines them with a set from ComponentSets.dispatch, extended
 * dependencies and the default scope. decodeString turns each input char into a Long through a
 * method found by reflection, masks it with longKey, and builds the result from the low 16 bits of
 * each value. Each reflected method is looked up once by class and name, with the name built by
 * decodeLiteral, and is then kept in ReflectCache.methods under a fixed integer key. The init
 * block must run initKeyBytes and initKey before any decoding, because decodeLiteral reads
 * keyBytes and decodeString reads longKey.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * As an object implementing () -> Any, it can be passed wherever a no-argument factory is
 * expected, and each call constructs a new ComponentDescriptor.
 */
internal object ListContainerFactory : () -> Any {
    private var keyBytes: ByteArray? = null
    private var keyIndex = 0
    /**
     * Mask source for decodeString: each raw value is XORed with longKey xor a fixed constant, so
     * a different longKey changes every decoded char.
     */
    private var longKey: Long = 0L
    /**
     * cursorA and cursorB are rolling counters kept in 0..127 by % 128; decodeString tests the
     * parity of their sums to choose a branch, so the order of calls shifts which branch runs.
     */
    private var cursorA = 0
    private var cursorB = 0
    /**
     * stepA and stepB are updated the same way in init, invoke and createContainer, and in init
     * their parity decides whether construction throws.
     */
    private var stepA = 0
    private var stepB = 0

    init {
        initKeyBytes()
        cursorA = 0
        cursorB = 1
        stepA = 0
        stepB = 1
        initKey()
        // Worked: stepA is 0 here, so step is 85, which is odd, and the throw below is skipped;
        // stepB becomes 85.
        val step = stepA + 85
        stepB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string literal into out[0].
    private fun decodeString(source: String?, key: Int, out: Array<Any?>) {
        // The decode path runs only when this sum is even; with cursorB at its starting value 1,
        // step is 30 and decoding proceeds, otherwise control falls to the NullPointerException at
        // the end.
        val step = cursorB + 29
        cursorA = step % 128
        if (step % 2 == 0) {
            val chars: CharArray?
            if (source != null) {
                chars = source.toCharArray()
                val next = cursorB + 33
                cursorA = next % 128
            } else {
                chars = null
            }
            val cursor = DecodeCursor()
            cursor.key = key
            // chars!! throws a NullPointerException for a null source.
            val length = chars!!.size
            val values = LongArray(length)
            // Nothing in this loop except the second reflective call changes cursor.index, so the
            // loop ends only if that call moves it past chars.size.
            cursor.index = 0
            while (cursor.index < chars.size) {
                val index = cursor.index
                val next = cursorA + 123
                cursorB = next % 128
                val c = chars[index]
                val methods = ReflectCache.methods
                val longValue: Long
                try {
                    // Cache lookup under a fixed key; on a miss the class comes from
                    // ReflectCache.loadClass with arguments computed from framework calls, the
                    // method name from decodeLiteral, and the Method is stored so later chars skip
                    // the lookup.
                    var method = methods[-948056705]
                    if (method == null) {
                        val classKey = ExpandableListView.getPackedPositionType(0L) + 69
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectCache.loadClass(
                            classKey,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 32225).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 934
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLiteral(zero, zero.toShort(), zero.toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methods.put(-948056705, method)
                    }
                    // Static call (null receiver) with the char code and the cursor passed twice;
                    // its Long result is the raw value for this position.
                    longValue = (method as Method).invoke(null, c.code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target, so the cause is rethrown
                    // when present to surface the real error.
                    throw e.cause ?: e
                }
                // The mask longKey xor 0x34278295192ff578 is the same for every char and call, so
                // equal raw Longs yield equal stored values.
                values[index] = longValue xor (longKey xor 0x34278295192ff578L)
                try {
                    var method = methods[-1317872680]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val classKey = 47 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                        val classChar = (TextUtils.indexOf("", "", 0, 0) + 43184).toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val cls = ReflectCache.loadClass(
                            classKey,
                            classChar,
                            1106 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLiteral(zero, zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods.put(-1317872680, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass: each result char keeps only the low 16 bits of its masked Long, since
            // toInt then toChar drops the higher bits.
            val result = CharArray(length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                if (index >= chars.size) {
                    out[0] = String(result)
                    return
                }
                val next = cursorA + 49
                cursorB = next % 128
                if (next % 2 == 0) {
                    result[index] = values[index].toInt().toChar()
                    try {
                        val methods = ReflectCache.methods
                        var method = methods[-1317872680]
                        if (method == null) {
                            val cls = ReflectCache.loadClass(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 46,
                                (43183 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                ExpandableListView.getPackedPositionChild(0L) + 1107
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeLiteral(zero, zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods.put(-1317872680, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    @Suppress("DIVISION_BY_ZERO")
                    val trap = 15 / 0
                    continue
                }
                // Both parity branches write the same char and advance the cursor through the
                // method cached under -1317872680, the same one used in the first loop.
                result[index] = values[index].toInt().toChar()
                try {
                    val methods = ReflectCache.methods
                    var method = methods[-1317872680]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val classKey = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 45
                        val classChar = (TextUtils.indexOf("", "") + 43184).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectCache.loadClass(
                            classKey,
                            classChar,
                            1107 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeLiteral(zero, zero.toShort(), (zero + 1).toByte().toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods.put(-1317872680, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Reached when the parity check at the top is odd; no decoding happens and out[0] is left
        // unset.
        throw NullPointerException()
    }

    override fun invoke(): Any {
        var step = stepA + 51
        stepB = step % 128
        // The stepA and stepB updates around this call do not affect the returned descriptor.
        val container = createContainer()
        step = stepA + 123
        stepB = step % 128
        return container
    }

    fun createContainer(): ComponentDescriptor {
        // shr 16 of the minimum fling velocity is 0 for any value below 65536, which leaves
        // firstKey at 3739 in that case.
        val firstKey = 3739 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", firstKey, firstOut)
        // intern() returns the pooled instance, so equal decoded strings share one object across
        // calls.
        val first = (firstOut[0] as String).intern()
        val secondKey = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 32467
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        // The set comes from ComponentSets.dispatch with an empty argument array, two fixed keys
        // and the truncated current time; the cast fails with ClassCastException if the result is
        // not a Set.
        val set = ComponentSets.dispatch(arrayOf(), 1489547042, -1489547038, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencyKind.EXTENDED, 32)
        val scope = ComponentScope.DEFAULT
        val thirdKey = View.MeasureSpec.getMode(0) + 1861
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // Argument order is the first and second decoded strings, the set, dependencies, scope,
        // then the third string.
        val container = ComponentDescriptor(first, second, set, dependencies, scope, third)
        val step = stepA + 7
        stepB = step % 128
        return container
    }

    private fun initKey() {
        // Must be set before decodeString runs; init calls this after resetting the cursors.
        longKey = 8948836310198574493L
    }

    // Builds a method name from the key bytes into out[0].
    private fun decodeLiteral(length: Byte, start: Short, seed: Int, out: Array<Any?>) {
        // Worked: every caller passes length 0 and start 0, so size is 1, pos is 4, and the single
        // byte is seed + 97, giving 97 for seed 0 and 98 for seed 1.
        var value = seed + 97
        var pos = start * 2 + 4
        val key = keyBytes
        val size = length * 4 + 1
        val bytes = ByteArray(size)
        var i: Int
        // With a null keyBytes, value is replaced by size plus the starting pos; init assigns
        // keyBytes first and nothing here sets it to null, so after construction the else branch
        // runs.
        if (key == null) {
            val previous = pos
            i = 0
            pos++
            value = size + previous
        } else {
            i = 0
        }
        while (true) {
            // Each step stores value truncated to a byte and then adds the next key byte, so the
            // output is a running sum; the loop returns once size bytes are written, before
            // reading key again.
            bytes[i] = value.toByte()
            i++
            if (i == size) {
                // each byte becomes one char with a zero high byte
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // Reads start at index 4 when start is 0, so any size above 1 needs keyBytes to hold
            // at least size + 3 bytes.
            val delta = key!![pos]
            pos++
            value += delta
        }
    }

    private fun initKeyBytes() {
        // Runs first in init so decodeLiteral sees a non-null array.
        keyBytes = byteArrayOf()
        keyIndex = 233
    }
}
