/*
 * Builds a ScrollContainer whose three text arguments are produced at run time from slices of a
 * char table instead of literals. createContainer gets each string from invokeReflective, which
 * for every character calls two static methods found by reflection and cached in ReflectCache,
 * then advances a shared IndexHolder through a third. The names for those reflective lookups come
 * from decodeString, which expands bytes from encodedBytes. The init block must fill the tables
 * before any decoding runs, and invoke only forwards to createContainer, so the object works as a
 * zero-argument factory.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactoryLambda6 : () -> Any {

    /**
     * Byte source read by decodeString; it is set by initStrings before any decode.
     */
    private var encodedBytes: ByteArray? = null
    private var byteBase: Int = 0
    /**
     * Passed as the third argument to the per-character transform in invokeReflective, so every
     * decoded character depends on it.
     */
    private var blendModeKey: Long = 0L
    /**
     * Char table that invokeReflective reads at offset plus the running index; it is filled by
     * initTables.
     */
    private var encodedChars: CharArray = CharArray(0)
    /**
     * The four counters are updated with additions followed by % 128, which keeps them in 0..127.
     */
    private var cursorA: Int = 0
    private var cursorB: Int = 0
    private var phaseA: Int = 0
    private var phaseB: Int = 0

    init {
        // Tables are filled first, because decoding reads encodedBytes, encodedChars and
        // blendModeKey.
        initStrings()
        cursorA = 0
        cursorB = 1
        phaseA = 0
        phaseB = 1
        initTables()
        val v1 = phaseA + 73
        phaseB = v1 % 128
        // phaseA is 0 here, so v1 is 73, which is odd; 82 is chosen, the condition is false and no
        // exception is thrown.
        if ((if (v1 % 2 == 0) 13 else 82) != 82) {
            try {
                throw NullPointerException()
            } catch (th: Throwable) {
                throw th
            }
        }
    }

    // Decodes an encoded string through reflectively resolved helper methods; failures surface their cause.
    private fun invokeReflective(length: Int, offset: Int, shift: Char, out: Array<Any?>) {
        // The index lives in a holder object so the reflective advance call can change it; this
        // method only ever resets it to 0.
        val refl = IndexHolder()
        // Holds one transformed value per output character until every position has been computed.
        val heap = LongArray(length)
        refl.index = 0

        var throwable: Throwable? = null
        // The first pass fills heap, and the branch below then turns heap into chars; any
        // reflective failure breaks out of both passes.
        decode@ while (true) {
            val i8 = refl.index
            // Reaching length ends the first pass, and the index is reset for the char-building
            // pass.
            if (i8 >= length) {
                val chars = CharArray(length)
                refl.index = 0
                while (true) {
                    val charIndex = refl.index
                    if (charIndex >= length) {
                        // The result is handed back through out[0] and not as a return value.
                        out[0] = String(chars)
                        return
                    }
                    val step = cursorB + 107
                    cursorA = step % 128
                    // Only the low 16 bits of each long reach the char, because of the Int then
                    // Char truncation.
                    chars[charIndex] = heap[charIndex].toInt().toChar()
                    try {
                        // This key is shared with the advance lookup in the first pass, so
                        // whichever pass resolves it first fills the cache for both.
                        var method: Any? = ReflectCache.methodCache[-9173745]
                        if (method == null) {
                            val cls = ReflectCache.classFor(
                                38 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                View.MeasureSpec.getMode(0).toChar(),
                                896 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val i12 = 0
                            val b5 = i12.toByte()
                            val out3 = arrayOfNulls<Any>(1)
                            decodeString(i12, b5, (b5 - 1).toShort(), out3)
                            method = cls.getMethod(out3[0] as String, Any::class.java, Any::class.java)
                            ReflectCache.methodCache[-9173745] = method
                        }
                        (method as Method).invoke(null, refl, refl)
                    } catch (error: Throwable) {
                        throwable = error
                        break@decode
                    }
                    val next = cursorA + 61
                    cursorB = next % 128
                }
            }

            // Reads the source char at offset + index; offset selects which slice of the table
            // becomes this string.
            val ch1 = encodedChars[offset + i8]
            val invokeResult: Long = try {
                var method: Any? = ReflectCache.methodCache[1073987954]
                if (method == null) {
                    val cls = ReflectCache.classFor(
                        35 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (Color.red(0) + 54922).toChar(),
                        (Process.myPid() shr 22) + 2693
                    ) as Class<*>
                    val i11 = 0
                    val b4 = (i11 + 1).toByte()
                    val out2 = arrayOfNulls<Any>(1)
                    decodeString(i11, b4, (-b4).toShort(), out2)
                    // Looks up a static method taking one int; its Long result is the first input
                    // to the transform below.
                    method = cls.getMethod(out2[0] as String, Int::class.javaPrimitiveType)
                    ReflectCache.methodCache[1073987954] = method
                }
                (method as Method).invoke(null, ch1.code) as Long
            } catch (error: Throwable) {
                throwable = error
                break@decode
            }

            val long = refl.index.toLong()
            // Combines the first result, the position, blendModeKey and shift into the stored
            // value, so equal chars at different positions can decode differently.
            val invokeResult2: Long = try {
                var method2: Any? = ReflectCache.methodCache[1625422853]
                if (method2 == null) {
                    val cls = ReflectCache.classFor(
                        47 - Gravity.getAbsoluteGravity(0, 0),
                        (60672 - TextUtils.indexOf("", "")).toChar(),
                        2431 - View.resolveSize(0, 0)
                    ) as Class<*>
                    val i11 = 0
                    val b4 = (i11 + 2).toByte()
                    val out2 = arrayOfNulls<Any>(1)
                    decodeString(i11, b4, (b4 - 3).toShort(), out2)
                    method2 = cls.getMethod(
                        out2[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectCache.methodCache[1625422853] = method2
                }
                (method2 as Method).invoke(null, invokeResult, long, blendModeKey, shift.code) as Long
            } catch (error: Throwable) {
                throwable = error
                break@decode
            }
            heap[i8] = invokeResult2

            // Advances refl.index; each pass ends only when this call moves the index up to
            // length.
            try {
                var method3: Any? = ReflectCache.methodCache[-9173745]
                if (method3 == null) {
                    val cls = ReflectCache.classFor(
                        (Process.myPid() shr 22) + 38,
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        896 - (ViewConfiguration.getScrollBarSize() shr 8)
                    ) as Class<*>
                    val i12 = 0
                    val b5 = i12.toByte()
                    val out3 = arrayOfNulls<Any>(1)
                    decodeString(i12, b5, (b5 - 1).toShort(), out3)
                    method3 = cls.getMethod(out3[0] as String, Any::class.java, Any::class.java)
                    ReflectCache.methodCache[-9173745] = method3
                }
                (method3 as Method).invoke(null, refl, refl)
            } catch (error: Throwable) {
                throwable = error
                break@decode
            }
        }
        // This point is reached only through a break, so throwable has always been set.
        val failure = throwable!!
        // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
        // throwing the cause gives callers the target's own exception.
        throw failure.cause ?: failure
    }

    /**
     * The counter updates before and after the call don't change what is returned.
     */
    override fun invoke(): Any {
        val v = phaseA + 21
        phaseB = v % 128
        val container = createContainer()
        val v2 = phaseA + 95
        phaseB = v2 % 128
        return container
    }

    /**
     * The three strings are decoded in the order t1, t2, t3, with each call writing to its own out
     * array.
     */
    fun createContainer(): ScrollContainer {
        val out0 = arrayOfNulls<Any>(1)
        invokeReflective(
            ExpandableListView.getPackedPositionGroup(0L) + 4,
            Color.green(0),
            (View.MeasureSpec.getSize(0) + 42070).toChar(),
            out0
        )
        // Interning makes equal decoded strings share one instance.
        val t1 = (out0[0] as String).intern()

        val out1 = arrayOfNulls<Any>(1)
        invokeReflective(
            (ViewConfiguration.getPressedStateDuration() shr 16) + 23,
            (ViewConfiguration.getEdgeSlop() shr 16) + 4,
            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
            out1
        )
        val t2 = (out1[0] as String).intern()

        // The current time, cut down to an Int, is passed as the last dispatch argument, and the
        // result is cast to Set.
        val set = SetFactory.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(HierarchyListeners.sharedSeed, 6)
        val layoutAnimation = AnimationDefaults.layoutAnimation

        val out2 = arrayOfNulls<Any>(1)
        invokeReflective(
            (Process.myTid() shr 22) + 79,
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 27,
            TextUtils.indexOf("", "", 0, 0).toChar(),
            out2
        )
        val t3 = (out2[0] as String).intern()

        // The argument order puts t3 last, after the set, dependencies and animation.
        val container = ScrollContainer(t1, t2, set, dependencies, layoutAnimation, t3)
        val v = phaseA + 21
        phaseB = v % 128
        return container
    }

    /**
     * Sets encodedBytes to a non-null array, so decodeString takes its non-null branch.
     */
    internal fun initStrings() {
        encodedBytes = byteArrayOf()
        byteBase = 110
    }

    internal fun initTables() {
        blendModeKey = 4432599277065029848L
        encodedChars = CharArray(0)
    }

    /**
     * seed sets the output length as 1 - 3 * seed; callers pass 0, so the result is one byte.
     */
    private fun decodeString(seed: Int, multiplier: Byte, xorKey: Short, s: Array<Any?>) {
        val data = encodedBytes
        var i = xorKey + 4
        var v = 101 - multiplier
        // A seed of 1 or more gives a size of zero or less, and ByteArray then throws for a
        // negative size.
        val size = 1 - seed * 3
        val result = ByteArray(size)
        val last = size - 1
        var i2: Int
        // Only when data is null is the first byte shifted by xorKey + 4.
        if (data == null) {
            v += i
            i2 = 0
        } else {
            i2 = 0
        }
        while (true) {
            i += 1
            // With size 1 and last 0, this stores 101 - multiplier and returns on the first pass
            // without reading data.
            result[i2] = v.toByte()
            if (i2 == last) {
                // String(bytes, hibyte) with hibyte 0 maps each byte b to the char b & 0xFF.
                s[0] = java.lang.String(result, 0)
                return
            }
            // Each later byte is the previous value plus the next data byte, so bytes accumulate
            // as a running sum.
            i2++
            v = data!![i] + v
        }
    }
}
