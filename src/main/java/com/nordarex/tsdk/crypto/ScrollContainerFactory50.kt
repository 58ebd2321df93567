/*
 * Builds a ScrollContainer from three strings decoded out of a char table, a set obtained from
 * SetFactory.dispatch, a PRIMARY Dependencies value and the STANDARD kind. decodeString handles
 * one string at a time. For each character it calls three methods looked up by reflection, which
 * turn the char code into a long, mix it with the position, charSeed and key, and move the shared
 * loop index on. Found methods are cached in MethodCache.methods under fixed ids. Their names are
 * rebuilt by decodeName from nameTable. The object's init fills the tables before any decode can
 * run, and each pass updates the counter fields modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Acts as a () -> ScrollContainer supplier, so callers can pass the object itself where a factory
 * function is expected.
 */
object ScrollContainerFactory50 : () -> ScrollContainer {
    /**
     * Holds the bytes decodeName adds one by one to build each reflective method name.
     */
    private var nameTable: ByteArray? = null
    /**
     * Passed unchanged as the third long argument to the mixing method for every decoded
     * character.
     */
    private var charSeed = 0L
    /**
     * Source characters for decodeString, read at offset + index, so every slice must lie within
     * its bounds.
     */
    private var charTable = charArrayOf()
    /**
     * Each of these counters is written as (other counter + constant) % 128, so its value stays in
     * 0..127.
     */
    private var decodeCounter = 0
    private var decodeCounterMirror = 1
    private var flowCounter = 0
    private var flowCounterMirror = 1

    /**
     * Object initialisation runs before any member is used, so both tables are set before
     * createContainer can decode.
     */
    init {
        initNameTable()
        initTables()
        val next = flowCounter + 87
        flowCounterMirror = next % 128
    }

    internal fun initTables() {
        charSeed = -7168224527550291146L
        charTable = charArrayOf()
    }

    internal fun initNameTable() {
        nameTable = byteArrayOf()
    }

    // Decodes a slice of the char table; the per-character steps run through reflectively resolved methods.
    private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
        // The loop never increments state.i itself; only the reflective advance call, which
        // receives state, moves it on and so ends the loop.
        val state = IndexState()
        // One long per output character: the first pass fills it and the second pass narrows it to
        // chars.
        val values = LongArray(length)
        try {
            state.i = 0
            while (state.i < length) {
                val index = state.i
                val next = decodeCounter + 75
                decodeCounterMirror = next % 128
                // An offset + length past charTable.size throws ArrayIndexOutOfBoundsException,
                // which the catch below rethrows unchanged because it has no cause.
                val encoded = charTable[offset + index]
                val methods = MethodCache.methods
                // Reflective methods are resolved once and cached by id.
                var convert = methods[1073987954]
                // On a cache miss, the owning class comes from MethodCache.loadClass with
                // arguments built from platform calls, and the method name comes from decodeName.
                if (convert == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val owner = MethodCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 35,
                        (((Process.getThreadPriority(0) + 20) shr 6) + 54922).toChar(),
                        2694 - java.lang.Long.signum(uptime)
                    ) as Class<*>
                    val seed: Byte = 0
                    val shift = (seed + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Here decodeName gets offset 0, seed 1 and count 0, so its size is 1 - 0 * 2
                    // = 1, and it returns a one-character name without reading nameTable.
                    decodeName(seed.toShort(), shift, (shift - 1).toByte().toInt(), name)
                    convert = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods[1073987954] = convert
                }
                // The converter takes the char code as an int and returns the long that is then
                // mixed.
                val value = (convert as Method).invoke(null, encoded.code) as Long
                val position = state.i.toLong()
                val seedValue = charSeed
                var mix = methods[1625422853]
                if (mix == null) {
                    val cpuTime = Process.getElapsedCpuTime()
                    val owner = MethodCache.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 48,
                        (java.lang.Long.signum(cpuTime) + 60671).toChar(),
                        2431 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    ) as Class<*>
                    val seed: Byte = 0
                    val shift = (seed + 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), shift, (shift - 2).toByte().toInt(), name)
                    val longType = Long::class.javaPrimitiveType
                    mix = owner.getMethod(
                        name[0] as String,
                        longType,
                        longType,
                        longType,
                        Int::class.javaPrimitiveType
                    )
                    methods[1625422853] = mix
                }
                // The mixer combines the converted value, the character's position, charSeed and
                // the key code, so the same char decodes differently at different positions.
                values[index] = (mix as Method).invoke(null, value, position, seedValue, key.code) as Long
                var advance = methods[-9173745]
                if (advance == null) {
                    val friction = ViewConfiguration.getScrollFriction()
                    val owner = MethodCache.loadClass(
                        37 - TextUtils.lastIndexOf("", '0', 0),
                        TextUtils.getCapsMode("", 0, 0).toChar(),
                        (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 895
                    ) as Class<*>
                    val seed: Byte = 0
                    // The seed stays 0 and the count is 0, so this name is also one character
                    // long.
                    val shift = seed
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), shift, shift.toInt(), name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[-9173745] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            // The second pass only narrows: toInt().toChar() keeps the low 16 bits, so 0x10041L
            // becomes char 0x0041.
            val result = CharArray(length)
            state.i = 0
            while (state.i < length) {
                val index = state.i
                val next = decodeCounter + 121
                decodeCounterMirror = next % 128
                result[index] = values[index].toInt().toChar()
                val methods = MethodCache.methods
                // This reuses the advance method cached during the first pass, so the lookup below
                // runs only if the cache has lost that entry.
                var advance = methods[-9173745]
                if (advance == null) {
                    val owner = MethodCache.loadClass(
                        38 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        896 - (ViewConfiguration.getTouchSlop() shr 8)
                    ) as Class<*>
                    val seed: Byte = 0
                    val shift = seed
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), shift, shift.toInt(), name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[-9173745] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            // The caller reads the decoded string back from out[0].
            out[0] = String(result)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions in InvocationTargetException. Rethrowing the cause
            // lets the exception from the invoked method surface, while throwables with no cause
            // are rethrown as they are.
            throw e.cause ?: e
        }
    }

    // Rebuilds a method name from the name table.
    private fun decodeName(offset: Short, seed: Byte, count: Int, out: Array<Any?>) {
        // size = 1 - count * 2, so count must be 0 or negative: 0 gives 1 byte, -1 gives 3, and a
        // positive count would make a negative array size.
        var position = 3 - offset * 3
        var value = 101 - seed
        val size = 1 - count * 2
        val table = nameTable
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        if (table == null) {
            value += last
        }
        // Each byte after the first is the previous value plus the next table byte. Because
        // position is incremented first, the first table read is at index 4 - 3 * offset.
        while (true) {
            position++
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps every byte to exactly one char in 0..255, so the name keeps the
                // byte count.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![position]
        }
    }

    /**
     * Decodes three strings, each with a length, offset and key computed from ViewConfiguration
     * and other platform calls, and passes them with the set, dependencies and kind to
     * ScrollContainer in that order.
     */
    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            4 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            ViewConfiguration.getEdgeSlop() shr 16,
            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
            firstOut
        )
        // Interning makes equal decoded strings share one instance.
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(
            View.MeasureSpec.makeMeasureSpec(0, 0) + 31,
            ImageFormat.getBitsPerPixel(0) + 5,
            TextUtils.indexOf("", "", 0).toChar(),
            secondOut
        )
        val second = (secondOut[0] as String).intern()
        // A result that is not a Set throws ClassCastException here, but element types are not
        // checked.
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.dispatch(
            arrayOfNulls<Any>(0),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val deps = Dependencies(DependencyType.PRIMARY, 2)
        val kind = ContainerKind.STANDARD
        // complexToFraction(0, 0f, 0f) yields 0f, so the sign expression below picks 0 and the
        // third string's key is char 0.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(
            64 - Process.getGidForName(""),
            TextUtils.indexOf("", "") + 35,
            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
            thirdOut
        )
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, set, deps, kind, third)
        // The flow counter is advanced only after the container has been built.
        val next = flowCounterMirror + 5
        flowCounter = next % 128
        return container
    }

    /**
     * This is the function-type entry point, and it builds the container through createContainer.
     */
    override fun invoke(): ScrollContainer {
        val next = flowCounter + 113
        flowCounterMirror = next % 128
        if (next % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }
}
