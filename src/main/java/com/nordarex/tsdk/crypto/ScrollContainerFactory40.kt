/*
 * Builds ScrollContainer instances and serves as a no-argument factory function whose invoke call
 * delegates to createContainer. createContainer produces three interned strings through
 * decodeChars, fetches a string set from SetRegistry, and combines them with a default
 * DependencyList and ContainerMode. decodeChars turns charTable entries into characters by calling
 * methods found through reflection. Each method is resolved once and kept in ReflectionCache.cache
 * under a fixed integer key, with decodeBytes supplying the method names. The init block fills
 * byteTable, seedValue and charTable before any decoding, since both decoders read that state.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements a function type, so the singleton can be passed wherever a () -> ScrollContainer
 * supplier is expected and called like a function.
 */
internal object ScrollContainerFactory40 : () -> ScrollContainer {

    /**
     * Step table read by decodeBytes; when it is null, decodeBytes adds one to its start index and
     * subtracts the output size from the starting value.
     */
    private var byteTable: ByteArray? = null

    private var bufferOffset: Int = 0

    private var charTable: CharArray = charArrayOf()

    /**
     * Passed unchanged as the seed argument of the second reflected call for every character.
     */
    private var seedValue: Long = 0

    /**
     * Updated once per decoded character and folded back into decodeParity after each decode;
     * every update is taken modulo 128, so both stay within 0..127.
     */
    private var decodeCounter: Int = 0

    private var decodeParity: Int = 1

    private var flowState: Int = 0

    /**
     * flowSeed is private and never reassigned, so every step derived from it is fixed: 96 in
     * init, 126 in createContainer and 36 in invoke.
     */
    private var flowSeed: Int = 1

    /**
     * Tables are set before the check runs, so the object is fully initialized before any decoding
     * can start.
     */
    init {
        initTables()
        initCharTable()
        // Opaque state check; with the initial seed the even path is always taken.
        val step = flowSeed + 95
        flowState = step % 128
        if ((if (step % 2 != 0) 34 else 65) != 65) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unreachable = 47 / 0
        }
    }

    private fun initCharTable() {
        seedValue = 1396581397259468246L
        charTable = charArrayOf()
    }

    private fun initTables() {
        byteTable = byteArrayOf()
        bufferOffset = 32
    }

    /**
     * Decodes length characters starting at charTable[offset] and returns the String through
     * result[0]. A first pass maps each source char to a long through two reflected calls, and a
     * second pass narrows those longs to chars.
     */
    private fun decodeChars(length: Int, offset: Int, delta: Char, result: Array<Any?>) {
        // The same cursor is passed as both arguments of the reflected advance call, and both
        // loops depend on that call moving cursor.index forward to end.
        val cursor = Cursor()
        // Holds each position's long so the second pass can convert them all after every reflected
        // call has finished.
        val shifts = LongArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val position = cursor.index
            decodeCounter = (decodeParity + 23) % 128
            val keyCharCode = charTable[offset + position].code
            val cache = ReflectionCache.cache

            // First stage: a static method taking one int is invoked with the source char's code
            // and yields a long.
            val shift = try {
                // On a cache miss the owner class and the method name are resolved and stored, so
                // later characters and later decodes skip the lookup.
                var method = cache[1073987954]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        35 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        (54922 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2693
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1073987954] = method
                }
                (method as Method).invoke(null, keyCharCode) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps callee failures in InvocationTargetException; rethrowing the
                // cause surfaces the callee's own exception, and lookup errors with no cause are
                // rethrown as they are.
                throw e.cause ?: e
            }

            val index = cursor.index.toLong()
            val seed = seedValue
            // Second stage combines the first result with the position, seedValue and delta into
            // the final long for this position.
            val shifted = try {
                var method = cache[1625422853]
                if (method == null) {
                    val classId = 47 - TextUtils.getOffsetAfter("", 0)
                    val classKey = (60672 - TextUtils.getTrimmedLength("")).toChar()
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2430
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 2, 0, name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(
                        name[0] as String,
                        longType,
                        longType,
                        longType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1625422853] = method
                }
                (method as Method).invoke(null, shift, index, seed, delta.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            shifts[position] = shifted

            // Advances the cursor.
            try {
                var method = cache[-9173745]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        38 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 896
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val chars = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            decodeCounter = (decodeParity + 67) % 128
            // Narrowing through Int to Char keeps only the low 16 bits; for example, 65601
            // (0x10041) becomes 0x41.
            chars[cursor.index] = shifts[cursor.index].toInt().toChar()
            try {
                val cache = ReflectionCache.cache
                // Shares its key with the advance call in the first loop, so the method resolved
                // there is reused and this lookup runs only when the entry is absent.
                var method = cache[-9173745]
                if (method == null) {
                    val classId = 38 - TextUtils.indexOf("", "", 0, 0)
                    val classKey = (Process.myPid() shr 22).toChar()
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        897 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val array = String(chars)
        decodeParity = (decodeCounter + 3) % 128
        result[0] = array
    }

    /**
     * Each call decodes all three strings again and returns a new container.
     */
    fun createContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        decodeChars(
            TextUtils.indexOf("", "") + 6,
            View.MeasureSpec.makeMeasureSpec(0, 0),
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            first
        )
        // Interning makes equal decoded strings share one instance across containers.
        val firstValue = (first[0] as String).intern()

        val uptimeMillis = SystemClock.uptimeMillis()
        val secondLength = 34 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val secondOffset = 6 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val secondKey =
            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 44136).toChar()
        val second = arrayOfNulls<Any>(1)
        decodeChars(secondLength, secondOffset, secondKey, second)
        val secondValue = (second[0] as String).intern()

        // The cast is unchecked: a result that is not a Set fails here, while wrong element types
        // fail only when elements are read.
        @Suppress("UNCHECKED_CAST")
        val set = SetRegistry.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependencies = DependencyList(DependencySource.DEFAULT, 4)
        val defaultMode = ContainerMode.DEFAULT

        val complexToFloat = TypedValue.complexToFloat(0)
        val thirdLength = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 205
        val thirdOffset = 39 - KeyEvent.keyCodeFromString("")
        val thirdKey = (23116 - TextUtils.indexOf("", '0', 0, 0)).toChar()
        val third = arrayOfNulls<Any>(1)
        decodeChars(thirdLength, thirdOffset, thirdKey, third)
        val lastValue = (third[0] as String).intern()

        val container = ScrollContainer(firstValue, secondValue, set, dependencies, defaultMode, lastValue)
        // With flowSeed at 1, step is 126, which is even, so the container is returned.
        val step = flowSeed + 125
        flowState = step % 128
        if ((if (step % 2 != 0) 1 else 0) == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Builds a string of 1 - delta*4 bytes. The first byte is 101 - length, and each later byte
     * subtracts the next byteTable entry, reading from index 4 - offset*3. ISO-8859-1 maps each
     * byte to one char. Every call here passes delta 0, so size is 1 and the loop returns after
     * one byte, without reading the table.
     */
    private fun decodeBytes(offset: Short, length: Byte, delta: Short, result: Array<Any?>) {
        val table = byteTable
        var value = 101 - length
        val size = 1 - delta * 4
        var tableIndex = 4 - offset * 3
        val bytes = ByteArray(size)
        var index = 0
        if (table == null) {
            tableIndex++
            value += -size
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == size) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val step = table!![tableIndex]
            tableIndex++
            value += -step
            index = next
        }
    }

    /**
     * With flowSeed at 1, step is 36, which is even, so the first branch runs and each call
     * returns a fresh container.
     */
    override fun invoke(): ScrollContainer {
        val step = flowSeed + 35
        flowState = step % 128
        if ((if (step % 2 != 0) 0 else 1) == 1) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }
}
