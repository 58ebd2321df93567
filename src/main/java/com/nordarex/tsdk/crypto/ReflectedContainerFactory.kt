/*
 * Supplies a ContainerDescriptor when the object is called as a no-argument function.
 * buildContainer makes three interned strings with decodeChars and combines them with a set from
 * SetProvider, a DependencySpec and ContainerCategory.DEFAULT. decodeChars passes each char of
 * charSource through static methods found by reflection and keeps each Method in
 * ReflectionRegistry.methodCache, and decodeBytes supplies those method names from stringTable.
 * The counters stateA, stateB, indexA and indexB are plain shared fields with no locking, and
 * every call updates them modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ReflectedContainerFactory : () -> ContainerDescriptor {

    /**
     * Source bytes for decodeBytes, indexed from 4 - i * 3 upward.
     */
    private var stringTable = ByteArray(0)
    private var tableOffset = 0
    /**
     * Passed unchanged as the third argument of the per-char transform for every decoded char.
     */
    private var tintSeed = 0L
    /**
     * Read by decodeChars at offset + index for each output char.
     */
    private var charSource = CharArray(0)
    private var indexA = 0
    private var indexB = 1
    /**
     * Kept in 0..127 by the % 128 in every update.
     */
    private var stateA = 0
    private var stateB = 1

    /**
     * After the resets, stateA becomes (1 + 9) % 128 = 10, which invoke reads on its first call.
     */
    init {
        initTables()
        indexA = 0
        indexB = 1
        stateA = 0
        stateB = 1
        initSeed()
        stateA = (stateB + 9) % 128
    }

    private fun initTables() {
        stringTable = ByteArray(0)
        tableOffset = 101
    }

    private fun initSeed() {
        tintSeed = 2993805496184877823L
        charSource = CharArray(0)
    }

    // Builds a reflection member name from stringTable.
    private fun decodeBytes(i: Int, b: Byte, s: Short, os: Array<Any?>) {
        val bs = stringTable
        // The output length: with s = 0 it is 1.
        val i1 = 1 - s * 4
        // The first output byte: b = 0, 1 and 2 give 101, 100 and 99.
        var i2 = 101 - b
        var i3 = 4 - i * 3
        val bs1 = ByteArray(i1)
        val i4 = i1 - 1
        var i5 = 0
        if (bs == null) {
            i2 = -i3 + i4
            i3++
        }
        // Each later byte is the previous one minus the next table byte. With a length of 1, the
        // loop stores one byte and returns before it reads stringTable.
        while (true) {
            bs1[i5] = i2.toByte()
            val i6 = i5 + 1
            if (i5 == i4) {
                // The hibyte of 0 gives each char a zero high byte and the byte's value as its low
                // byte.
                os[0] = java.lang.String(bs1, 0) as String
                return
            }
            val b1 = bs[i3]
            i3++
            i5 = i6
            i2 = -b1 + i2
        }
    }

    // Decodes `count` chars of charSource starting at `offset` through reflectively resolved helpers.
    private fun decodeChars(count: Int, offset: Int, key: Char, out: Array<Any?>) {
        // The cursor is shared by reference with the reflected (cursor, cursor) method. The loop
        // never increments cursor.index itself, so it relies on that call to change it.
        val cursor = DecodeCursor()
        val ls = LongArray(count)
        cursor.index = 0
        // Set only on the failure paths, each of which breaks out to the rethrow below.
        lateinit var e: Throwable
        while (true) {
            val index = cursor.index
            // The first pass fills ls with transformed longs. Once index reaches count, a second
            // pass turns each long into a char.
            if (index >= count) {
                val cs = CharArray(count)
                cursor.index = 0
                indexA = (indexB + 81) % 128
                while (true) {
                    val index1 = cursor.index
                    if (index1 >= count) {
                        out[0] = String(cs)
                        return
                    }
                    indexA = (indexB + 27) % 128
                    // toInt().toChar() keeps only the low 16 bits of the long.
                    cs[index1] = ls[index1].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(cursor, cursor)
                        // The Method is resolved once under this fixed key, and later calls reuse
                        // the cached instance without calling loadClass or getMethod again.
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-9173745]
                        if (method == null) {
                            // The arguments come from platform calls on empty input. For example,
                            // TextUtils.indexOf("", "", 0) is 0, so the first argument is 38.
                            val owner = ReflectionRegistry.loadClass(
                                38 - TextUtils.indexOf("", "", 0),
                                TextUtils.getOffsetBefore("", 0).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 896
                            ) as Class<*>
                            val b = 0.toByte()
                            val b1 = b
                            val arrayOfNulls = arrayOfNulls<Any?>(1)
                            decodeBytes(b.toInt(), b1, b1.toShort(), arrayOfNulls)
                            method = owner.getMethod(arrayOfNulls[0] as String, Any::class.java, Any::class.java)
                            cache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e1: Throwable) {
                        e = e1
                        break
                    }
                }
                // This is reached only when the inner loop broke on an exception, so control falls
                // through to the rethrow.
                break
            }
            val c1 = charSource[offset + index]
            val longValue = try {
                val args = arrayOf<Any?>(c1.code)
                val cache = ReflectionRegistry.methodCache
                var method = cache[1073987954]
                if (method == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionRegistry.loadClass(
                        KeyEvent.normalizeMetaState(0) + 35,
                        (Color.blue(0) + 54922).toChar(),
                        2694 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = (b + 1).toByte()
                    val arrayOfNulls = arrayOfNulls<Any?>(1)
                    decodeBytes(b.toInt(), b1, (b1 - 1).toShort(), arrayOfNulls)
                    method = owner.getMethod(arrayOfNulls[0] as String, java.lang.Integer.TYPE)
                    cache[1073987954] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e1: Throwable) {
                e = e1
                break
            }
            val l = cursor.index.toLong()
            val seed = tintSeed
            val longValue1 = try {
                // The second step combines that Long with the position, tintSeed and the key's
                // code. Its result is stored in ls[index].
                val args = arrayOf<Any?>(longValue, l, seed, key.code)
                val cache = ReflectionRegistry.methodCache
                var method = cache[1625422853]
                if (method == null) {
                    val owner = ReflectionRegistry.loadClass(
                        TextUtils.indexOf("", '0') + 48,
                        (60672 - TextUtils.getOffsetAfter("", 0)).toChar(),
                        2431 - Color.green(0)
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = (b + 2).toByte()
                    val arrayOfNulls = arrayOfNulls<Any?>(1)
                    decodeBytes(b.toInt(), b1, (b1 - 2).toShort(), arrayOfNulls)
                    val s = arrayOfNulls[0] as String
                    val c2 = java.lang.Long.TYPE
                    method = owner.getMethod(s, c2, c2, c2, java.lang.Integer.TYPE)
                    cache[1625422853] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e1: Throwable) {
                e = e1
                break
            }
            ls[index] = longValue1
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val cache = ReflectionRegistry.methodCache
                var method = cache[-9173745]
                if (method == null) {
                    val owner = ReflectionRegistry.loadClass(
                        38 - View.MeasureSpec.getSize(0),
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                        896 - TextUtils.getTrimmedLength("")
                    ) as Class<*>
                    val b = 0.toByte()
                    val b1 = b
                    val arrayOfNulls = arrayOfNulls<Any?>(1)
                    decodeBytes(b.toInt(), b1, b1.toShort(), arrayOfNulls)
                    method = owner.getMethod(arrayOfNulls[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e1: Throwable) {
                e = e1
                break
            }
        }
        // Method.invoke wraps an exception from the target in InvocationTargetException, so the
        // cause is rethrown when one exists. Otherwise the original Throwable is rethrown.
        val cause = e.cause
        if (cause != null) {
            throw cause
        }
        throw e
    }

    override fun invoke(): ContainerDescriptor {
        // The first call after init traces as follows: stateB = (10 + 79) % 128 = 89, then i2 =
        // 94, which is even, so the container is returned. An odd i2 leads to the throw.
        stateB = (stateA + 79) % 128
        val container = buildContainer()
        val i2 = stateB + 5
        stateA = i2 % 128
        if (i2 % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun buildContainer(): ContainerDescriptor {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // 5 minus the sign of the uptime: a positive elapsedRealtimeNanos gives a count of 4.
        val i = 5 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of scroll friction minus 1, which is 0 for any positive friction. The same
        // value, as a char, is the key on the next line.
        val i1 = (if (scrollFriction > 0.0f) { 1 } else if (scrollFriction == 0.0f) { 0 } else { -1 }) - 1
        val scrollFriction1 = ViewConfiguration.getScrollFriction()
        val c = ((if (scrollFriction1 > 0.0f) { 1 } else if (scrollFriction1 == 0.0f) { 0 } else { -1 }) - 1).toChar()
        val os = arrayOfNulls<Any?>(1)
        decodeChars(i, i1, c, os)
        // intern makes equal decoded strings share one instance.
        val s = (os[0] as String).intern()
        // This gives 27 when the double-tap timeout is below 65536 ms, because the shift then
        // yields 0. The offset on the next line is 4, since Color.red(0) is 0.
        val i2 = 27 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val i3 = Color.red(0) + 4
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // A positive zoom-controls timeout makes the key char 0.
        val c1 = (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
        val os1 = arrayOfNulls<Any?>(1)
        decodeChars(i2, i3, c1, os1)
        val s1 = (os1[0] as String).intern()
        val width = SetProvider
        // The result is cast to Set when the descriptor is built, so a non-Set return fails there
        // with ClassCastException.
        val x = width.dispatch(arrayOf(), 726754374, -726754361, System.currentTimeMillis().toInt())
        val dependencies1 = DependencySpec(DependencyKind.PRIMARY, 5)
        val divider = ContainerCategory.DEFAULT
        // combineMeasuredStates(0, 0) is 0, which gives a count of 83.
        val i4 = 83 - View.combineMeasuredStates(0, 0)
        val i5 = 30 - MotionEvent.axisFromString("")
        // The packed position 0 has group 0, so the key is char 0.
        val c2 = ExpandableListView.getPackedPositionGroup(0L).toChar()
        val os2 = arrayOfNulls<Any?>(1)
        decodeChars(i4, i5, c2, os2)
        val s2 = (os2[0] as String).intern()
        val container = ContainerDescriptor(s, s1, x as Set<*>, dependencies1, divider, s2)
        // This updates stateA from stateB. invoke then overwrites stateA with its own value.
        stateA = (stateB + 19) % 128
        return container
    }
}
