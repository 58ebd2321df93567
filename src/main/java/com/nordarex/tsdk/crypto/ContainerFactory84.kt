/*
 * Builds a ContainerDescriptor on each invoke call from three strings made by decodeString, a set
 * from SetProvider, a Dependencies value and the default ContainerMode. decodeString adds an
 * offset to each input character and passes it, with seed, through a method found by reflection.
 * It can then rotate the result left and reverse it. The init block must fill decodeTable and seed
 * before any decoding runs. All state lives in one shared object, and each call moves counters
 * whose parity decides whether the call throws.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

/**
 * Singleton whose fields are shared by every call, so each call changes state that later calls
 * read.
 */
internal object ContainerFactory84 : Function0<Any> {
    /**
     * Bytes that decodeFromTable adds one after another; initTable sets them.
     */
    private var decodeTable: ByteArray? = null

    private var bias: Int =  0

    /**
     * counterA and counterB are each kept in 0..127 by % 128 and swap values inside decodeString;
     * an odd or even sum there can throw.
     */
    private var counterA: Int =  0

    private var counterB: Int =  1

    /**
     * stateA and stateB play the same role for init, invoke and createContainer.
     */
    private var stateA: Int =  0

    private var stateB: Int =  1

    /**
     * Passed as the second argument to the reflected per-character method in decodeString.
     */
    private var seed = 0

    /**
     * The three strings are interned, so equal results share one instance; every argument to
     * decodeString is computed from platform constants at call time.
     */
    fun createContainer(): ContainerDescriptor {
        val i = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1
        val complexToFloat = TypedValue.complexToFloat(0)
        val i1 = 109 - when {
            complexToFloat > 0.0f -> 1
            complexToFloat == 0.0f -> 0
            else -> -1
        }
        val i2 = View.resolveSizeAndState(0, 0, 0) + 2
        val s = decodeString(i, i1, true, "", i2).intern()
        val i3 = 18 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val i4 = TextUtils.lastIndexOf("", '0') + 149
        val i5 = Color.argb(0, 0, 0, 0) + 27
        val s1 = decodeString(i3, i4, false, "", i5).intern()
        // The cast throws ClassCastException if dispatch returns anything that is not a Set; the
        // last argument changes with wall-clock time.
        val set = SetProvider.dispatch(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies1 = Dependencies(DependencySource.defaultSource, 2)
        val defaultMode = ContainerMode.defaultMode
        val i6 = 18 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val i7 = View.getDefaultSize(0, 0) + 143
        val i8 = 46 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val s2 = decodeString(i6, i7, true, "", i8).intern()
        val container = ContainerDescriptor(s, s1, set, dependencies1, defaultMode, s2)
        // Keeps stateB in 0..127; with stateA at 66 after init, stateB becomes 173 % 128 = 45.
        val i9 = stateA + 107
        stateB = i9 % 128
        val i10 = i9 % 2
        return container
    }

    /**
     * initTable and initSeed must run first because decodeString reads both. With stateB still 1,
     * i = 66, stateA = 66, and 66 is even, so the throw is skipped.
     */
    init {
        initTable()
        initSeed()
        val i = stateB + 65
        stateA = i % 128
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * With stateA at 66, stateB becomes 71, then 45 inside createContainer, then 113. 113 is odd,
     * so the container is returned.
     */
    override fun `invoke`(): Any {
        val i = stateA + 5
        stateB = i % 128
        val i1 = i % 2
        val container = createContainer()
        val i2 = stateA + 47
        stateB = i2 % 128
        if (i2 % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    internal fun initSeed() {
        seed = -952212997
    }

    /**
     * Writes count * 3 + 1 bytes, starting at start + 108 and adding one table entry per step.
     * With count 0 the loop stops after the first byte, so the table is never read and the result
     * is one character set by start. String(bytes, 0) gives each byte a zero high byte.
     */
    private fun decodeFromTable(base: Short, count: Short, start: Int, out: Array<Any?>) {
        val bs = decodeTable
        var i1 = start + 108
        var i2 = 3 - base * 2
        val bs1 = ByteArray(count * 3 + 1)
        var i3 = -1
        val i4 = bs1.size - 1
        if (bs == null) {
            i3 = -1
            i1 += i2
        }
        do {
            i3++
            i2++
            bs1[i3] = i1.toByte()
            if (i3 == i4) {
                break
            }
            i1 += bs!![i2]
        } while (true)
        out[0] = java.lang.String(bs1, 0)
    }

    internal fun initTable() {
        decodeTable = ByteArray(0)
        bias = 35
    }

    /**
     * On the first call counterA is 0, so i = 19 (odd, no throw) and counterB = 19. Then i1 = 112
     * (even, no throw) and counterA = 112.
     */
    private fun decodeString(shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int): String {
        val i = counterA + 19
        counterB = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        val chars: CharArray? = if (encoded == null) {
            null
        } else {
            val i1 = counterB + 93
            counterA = i1 % 128
            if (i1 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            encoded.toCharArray()
        }
        val listener = CipherState()
        var cs1 = CharArray(length)
        listener.index = 0
        while (listener.index < length) {
            val index = listener.index
            listener.current = chars!![index]
            val c = (offset + listener.current.code).toChar()
            cs1[index] = c
            val methodCache = ClassResolver.methodCache
            // Transforms the shifted character with the seed through a reflectively resolved method.
            val charValue = try {
                // The Method is cached under a fixed key. Only the first lookup resolves the class
                // and builds the method name through decodeFromTable.
                var method = methodCache.get(-1852852329)
                if (method == null) {
                    val cls = ClassResolver.resolveClass(
                        44 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46746).toChar(),
                        725 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    ) as Class<*>
                    val out = arrayOfNulls<Any>(1)
                    decodeFromTable(0, 0, 0, out)
                    method = cls.getMethod(out[0] as String, Integer.TYPE, Integer.TYPE)
                    methodCache.put(-1852852329, method)
                }
                (method as Method).invoke(null, c.code, seed) as Char
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper so callers see the exception thrown by the
                // invoked method itself.
                throw e.cause ?: e
            }
            cs1[index] = charValue
            // The loop body never increments listener.index, so the loop ends only if this call,
            // which receives the CipherState twice, advances it.
            try {
                var method = methodCache.get(1146700402)
                if (method == null) {
                    val cls = ClassResolver.resolveClass(
                        AndroidCharacter.getMirror('0').code - 8,
                        View.resolveSize(0, 0).toChar(),
                        KeyEvent.keyCodeFromString("") + 475
                    ) as Class<*>
                    val out = arrayOfNulls<Any>(1)
                    decodeFromTable(0, 0, 1, out)
                    method = cls.getMethod(out[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(1146700402, method)
                }
                (method as Method).invoke(null, listener, listener)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Example: "abcde" with shift 2 becomes "cdeab". A shift larger than length makes
        // arraycopy throw.
        if (shift > 0) {
            // Rotate the characters left by the shift amount.
            listener.shift = shift
            val cs2 = CharArray(length)
            System.arraycopy(cs1, 0, cs2, 0, length)
            System.arraycopy(cs2, 0, cs1, length - listener.shift, listener.shift)
            System.arraycopy(cs2, listener.shift, cs1, 0, length - listener.shift)
        }
        // Reverses into a new array. The index again advances only through the reflected call,
        // which uses the same cache key as the first loop and is normally already cached.
        if (reverse) {
            val cs2 = CharArray(length)
            listener.index = 0
            while (listener.index < length) {
                val index = listener.index
                cs2[index] = cs1[length - index - 1]
                try {
                    val methodCache = ClassResolver.methodCache
                    var method = methodCache.get(1146700402)
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val cls = ClassResolver.resolveClass(
                            40 - Color.red(0),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                            476 - when {
                                currentThreadTimeMillis < -1L -> -1
                                currentThreadTimeMillis == -1L -> 0
                                else -> 1
                            }
                        ) as Class<*>
                        val out = arrayOfNulls<Any>(1)
                        decodeFromTable(0, 0, 1, out)
                        method = cls.getMethod(out[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, listener, listener)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i3 = counterA + 11
                counterB = i3 % 128
                val i4 = i3 % 2
            }
            val i5 = counterB + 99
            counterA = i5 % 128
            val i6 = i5 % 2
            cs1 = cs2
        }
        return String(cs1)
    }
}
