/*
 * Supplies a ScrollContainer when invoked as a function. The container is built around a
 * Dependencies value seeded from DragSeedHolder, with ScrollMode.DEPENDENCIES and an empty
 * checksum. buildContainer decodes a service code and a service alias through decode and takes a
 * string set from SetFactory; invoke only routes to it. decode walks a CharCursor over the data
 * and, for each character, calls four helper methods found by reflection, whose names decodeName
 * builds from keyBytes. init must set the key bytes, masks and step counters before the first
 * call, and decode leaves cipherState advanced for the next one.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerSupplier97 : () -> ScrollContainer {
    /**
     * Set by initKeyBytes; decodeName reads it as a table of additive steps and treats null as a
     * separate starting case.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * Set by initMasks; each mask is XORed with xorMask before being folded into every decoded
     * char.
     */
    private var charMask: Char = '\u0000'
    private var longMask: Long = 0L
    private var intMask: Int = 0
    /**
     * The step counters move in pairs modulo 128, e.g. init sets flowNext to (0 + 121) % 128 =
     * 121.
     */
    private var cipherState: Int = 0
    private var cipherNext: Int = 0
    private var flowState: Int = 0
    private var flowNext: Int = 0
    private val xorMask: Long = 0x92f4e2a0773cbefeUL.toLong()

    /**
     * Key bytes, counters and masks are all set here, before decode or decodeName can read them.
     */
    init {
        initKeyBytes()
        cipherState = 0
        cipherNext = 1
        flowState = 0
        flowNext = 1
        initMasks()
        val next = flowState + 121
        flowNext = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes an obfuscated string; the cipher steps are looked up reflectively.
     */
    private fun decode(shift: Int, keySource: String, tableSource: String, dataSource: String, seed: Char): String {
        // The opening steps derive cipherNext from the cipherState left by the previous decode
        // call; with cipherState 0, keyStep is 93.
        var state = cipherState
        cipherNext = (state + 27) % 128
        state += 17
        cipherNext = state % 128
        val data = dataSource.toCharArray()
        val tableChars = tableSource.toCharArray()
        val keyStep = cipherState + 93
        cipherNext = keyStep % 128
        val keyChars = keySource.toCharArray()
        if (keyStep % 2 == 0) {
            88 / 0
        }
        // key and table are working copies, so the writes below never reach the caller's strings.
        // key needs at least one char and table at least three for the seed and shift writes.
        val cursor = CharCursor()
        val key = CharArray(keyChars.size)
        val table = CharArray(tableChars.size)
        System.arraycopy(keyChars, 0, key, 0, keyChars.size)
        System.arraycopy(tableChars, 0, table, 0, tableChars.size)
        key[0] = (key[0].code xor seed.code).toChar()
        table[2] = table[2] + shift
        val result = CharArray(data.size)
        cursor.index = 0
        while (cursor.index < data.size) {
            try {
                val methods = ReflectionCache.methods
                // Helper Methods are cached in ReflectionCache.methods under the same int keys
                // that ContainerSupplier96 uses, and they are looked up only while a slot is
                // empty.
                var firstMethod = methods[353130590]
                if (firstMethod == null) {
                    // TextUtils.indexOf on an empty string gives -1, so the first argument is 52 -
                    // (-1) = 53; the other arguments fold zero-valued platform results into
                    // constants the same way.
                    val owner = ReflectionCache.loadClass(
                        52 - TextUtils.indexOf("", '0'),
                        View.MeasureSpec.getSize(0).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 1054
                    ) as Class<*>
                    firstMethod = owner.getMethod(decodeName(0, 0x35, 0), Any::class.java)
                    methods[353130590] = firstMethod
                }
                // The returned Int selects the table slot read below.
                val firstIndex = (firstMethod as Method).invoke(null, cursor) as Int
                var secondMethod = methods[-691465544]
                if (secondMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        51 - TextUtils.indexOf("", '0', 0),
                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 31654).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 2113
                    ) as Class<*>
                    secondMethod = owner.getMethod(decodeName(0, 0x34, 0), Any::class.java)
                    methods[-691465544] = secondMethod
                }
                val secondIndex = (secondMethod as Method).invoke(null, cursor) as Int

                // key[cursor.index % 4] cycles through the first four key chars, so key needs four
                // of them; index 5 reads key[1].
                val mixed = key[cursor.index % 4].code * 32718
                val tableChar = table[firstIndex]
                var mixMethod = methods[-661413683]
                if (mixMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 40,
                        (46272 - TextUtils.indexOf("", "", 0)).toChar(),
                        Color.green(0) + 1700
                    ) as Class<*>
                    mixMethod = owner.getMethod(
                        decodeName(0, 0, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-661413683] = mixMethod
                }
                (mixMethod as Method).invoke(null, cursor, mixed, tableChar.code)

                // The swap helper takes two Ints and returns the Char written into the table.
                val swapMixed = key[secondIndex].code * 32718
                val swapChar = table[firstIndex]
                var swapMethod = methods[902311227]
                if (swapMethod == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.loadClass(
                        50 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        (TextUtils.indexOf("", '0') + 1).toChar(),
                        2982 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    swapMethod = owner.getMethod(
                        decodeName(0, 1, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[902311227] = swapMethod
                }
                val swapped = (swapMethod as Method).invoke(null, swapMixed, swapChar.code) as Char

                // Writing back at secondIndex makes each later character depend on the earlier
                // ones.
                table[secondIndex] = swapped
                key[secondIndex] = cursor.key
                val current = key[secondIndex]
                val index = cursor.index
                // The output char is the updated key char XOR the data char XOR three mask terms,
                // each pre-XORed with xorMask and cut to its width; the final value is cut to 16
                // bits.
                result[index] = (current.code.toLong() xor data[index].code.toLong() xor (longMask xor xorMask)
                        xor (intMask.toLong() xor xorMask).toInt().toLong()
                        xor (charMask.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
                cursor.index = index + 1
                // cipherState advances after every character, so the next decode call starts from
                // a different keyStep. For example, after the first character of the first call it
                // is (93 + 49) % 128 = 14.
                val next = cipherNext + 49
                cipherState = next % 128
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so the
                // cause is rethrown, or the throwable itself when it has no cause.
                throw e.cause ?: e
            }
        }
        return String(result)
    }

    /**
     * flowState is 0 after init and stays even, because buildContainer adds 61 to the odd flowNext
     * set here. So next is always odd and the container is returned: 0 + 57 = 57, then 57 + 61 =
     * 118.
     */
    override fun invoke(): ScrollContainer {
        val next = flowState + 57
        flowNext = next % 128
        if (next % 2 != 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun buildContainer(): ScrollContainer {
        val serviceCodeShift = ViewConfiguration.getLongPressTimeout() shr 16
        val serviceCodeSeed = (6386 - View.MeasureSpec.getSize(0)).toChar()
        // The four-char table string meets decode's write at table index 2.
        val serviceCode = decode(serviceCodeShift, "", "\u0000\u0000\u0000\u0000", "", serviceCodeSeed).intern()
        val serviceAliasShift = (ViewConfiguration.getEdgeSlop() shr 16) - 189470288
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val serviceAliasSeed =
            (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar()
        val serviceAlias = decode(serviceAliasShift, "", "\u0000\u0000\u0000\u0000", "", serviceAliasSeed).intern()
        val contactDocTypes = SetFactory.create(
            arrayOf<Any>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        // Dependencies is paired with ScrollMode.DEPENDENCIES, and the checksum slot is left
        // empty.
        val dependencies = Dependencies(DragSeedHolder.dragSeed, 2)
        val mode = ScrollMode.DEPENDENCIES
        val container = ScrollContainer(serviceCode, serviceAlias, contactDocTypes, dependencies, mode, "")
        // flowNext is odd when invoke leads here, so next is even and the container is returned;
        // flowState keeps that even remainder for the next invoke.
        val next = flowNext + 61
        flowState = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Fixed mask values that decode combines with xorMask for every character.
     */
    private fun initMasks() {
        charMask = '\u89bc'
        longMask = -7857406271031558402L
        intMask = 2000469758
    }

    /**
     * Builds a string one byte per char with a zero high byte. The first byte is first + 66, and
     * each later byte adds the next keyBytes entry, read from offset * 2 + 4 onward, to the
     * running value.
     */
    private fun decodeName(lengthSeed: Int, first: Int, offset: Int): String {
        val bytes = keyBytes
        var position = offset * 2 + 4
        // The length is lengthSeed * 3 + 1. Every call here passes 0, so names are one char long
        // and keyBytes is never read.
        val size = lengthSeed * 3 + 1
        var value = first + 66
        val result = ByteArray(size)
        val last = size - 1
        var index: Int
        // Without key bytes, the start value becomes value + last and reading begins one entry
        // later.
        if (bytes == null) {
            position++
            index = 0
            value = last + value
        } else {
            index = 0
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                // each byte becomes one char with a zero high byte
                return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
            }
            index++
            val step = bytes!![position]
            position++
            value = step + value
        }
    }

    /**
     * Empty key bytes suffice while every decoded name is one char long.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 7
    }
}
