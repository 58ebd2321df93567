/*
 * Supplies a ScrollContainer when invoked as a function. invoke advances a step counter and hands
 * off to buildContainer. buildContainer decodes a service code, a service alias and a checksum
 * through decode, takes a string set from SetFactory, and pairs a ScrollAnimation seeded from
 * DragSeedHolder with ScrollMode.ANIMATION. decode walks a CharCursor over the data and, for each
 * character, calls four helper methods found by reflection. Those helpers' names are built by
 * decodeName from keyBytes, so init must set the key bytes and masks before the first decode.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerSupplier96 : () -> ScrollContainer {
    /**
     * Filled by initKeyBytes during init; decodeName reads it as a table of subtractive steps and
     * treats null as a separate starting case.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Set to 237 by initKeyBytes; decode masks it with 3 to choose the swap helper's name
     * arguments, so 237 and 3 gives a seed of 1 and an offset of 0.
     */
    private var keyOffset: Int = 0
    /**
     * Set by initMasks; decode XORs it, like charMask and longMask, with xorMask before folding it
     * into every output char.
     */
    private var intMask: Int = 0
    private var charMask: Char = '\u0000'
    private var longMask: Long = 0L
    /**
     * The four counters below move in pairs modulo 128: each update adds a constant to one of them
     * and stores the remainder in its partner, e.g. init sets flowNext to (0 + 5) % 128 = 5.
     */
    private var cipherState: Int = 0
    private var cipherNext: Int = 0
    private var flowState: Int = 0
    private var flowNext: Int = 0
    private val xorMask: Long = 0x92f4e2a0773cbefeUL.toLong()

    /**
     * Key bytes and masks are set here so they are in place before any call can reach decode or
     * decodeName, both of which read them.
     */
    init {
        keyOffset = 0
        initKeyBytes()
        cipherState = 0
        cipherNext = 1
        flowState = 0
        flowNext = 1
        initMasks()
        val next = flowState + 5
        flowNext = next % 128
        if (next % 2 == 0) {
            5 / 0
        }
    }

    /**
     * Decodes an obfuscated string; the cipher steps are looked up reflectively.
     */
    private fun decode(shift: Int, keySource: String, tableSource: String, dataSource: String, seed: Char): String {
        val data = dataSource.toCharArray()
        val tableChars = tableSource.toCharArray()
        val keyChars = keySource.toCharArray()
        val cursor = CharCursor()
        val key = CharArray(keyChars.size)
        val table = CharArray(tableChars.size)
        // key and table are working copies, so the per-character writes below never reach the
        // caller's strings.
        System.arraycopy(keyChars, 0, key, 0, keyChars.size)
        System.arraycopy(tableChars, 0, table, 0, tableChars.size)
        // Only key[0] takes the seed and only table[2] takes the shift, so key needs at least one
        // char and table at least three.
        key[0] = (key[0].code xor seed.code).toChar()
        table[2] = table[2] + shift
        val result = CharArray(data.size)
        cursor.index = 0
        val start = cipherState + 125
        cipherNext = start % 128
        // Produces one output char per data char; cursor.index is the position shared with the
        // reflected helpers.
        while (cursor.index < data.size) {
            val step = cipherState + 65
            cipherNext = step % 128
            try {
                // Each helper Method is cached in ReflectionCache.methods under a fixed int key,
                // so its class load and name lookup run only while that slot is empty.
                val methods = ReflectionCache.methods
                var firstMethod = methods[353130590]
                if (firstMethod == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    // The class-load arguments fold platform results into small constants by their
                    // sign or high bits; a positive scroll friction, for example, gives 54 - 1 =
                    // 53.
                    val owner = ReflectionCache.loadClass(
                        54 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        1053 - View.MeasureSpec.getSize(0)
                    ) as Class<*>
                    firstMethod = owner.getMethod(decodeName(53, 0, 0), Any::class.java)
                    methods[353130590] = firstMethod
                }
                // The returned Int selects the table slot read below.
                val firstIndex = (firstMethod as Method).invoke(null, cursor) as Int
                var secondMethod = methods[-691465544]
                if (secondMethod == null) {
                    val classSeed = 52 - (android.os.Process.myPid() shr 22)
                    val charSeed = (KeyEvent.getDeadChar(0, 0) + 31654).toChar()
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val owner = ReflectionCache.loadClass(
                        classSeed,
                        charSeed,
                        2114 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                    ) as Class<*>
                    secondMethod = owner.getMethod(decodeName(52, 0, 0), Any::class.java)
                    methods[-691465544] = secondMethod
                }
                val secondIndex = (secondMethod as Method).invoke(null, cursor) as Int

                // key[cursor.index % 4] cycles through the first four key chars, so key needs four
                // of them; index 6 reads key[2]. The product goes with the table char and the
                // cursor to the mix helper.
                val mixed = key[cursor.index % 4].code * 32718
                val tableChar = table[firstIndex]
                var mixMethod = methods[-661413683]
                if (mixMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        40 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        (View.MeasureSpec.getMode(0) + 46272).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 1701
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

                val swapMixed = key[secondIndex].code * 32718
                val swapChar = table[firstIndex]
                var swapMethod = methods[902311227]
                if (swapMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        49 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        Color.red(0).toChar(),
                        Gravity.getAbsoluteGravity(0, 0) + 2982
                    ) as Class<*>
                    // keyOffset 237 masked with 3 gives 1, so the swap name is decoded with
                    // arguments 1, 0, 0.
                    val nameSeed = keyOffset and 3
                    val nameOffset = nameSeed - 1
                    swapMethod = owner.getMethod(
                        decodeName(nameSeed, nameOffset, nameOffset),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[902311227] = swapMethod
                }
                val swapped = (swapMethod as Method).invoke(null, swapMixed, swapChar.code) as Char

                // Writing back into table and key at secondIndex makes every later character
                // depend on the ones before it.
                table[secondIndex] = swapped
                // cursor.key is read only after the mix helper has been handed the cursor.
                key[secondIndex] = cursor.key
                val current = key[secondIndex]
                val index = cursor.index
                // The output char is the updated key char XOR the data char XOR three mask terms.
                // Each mask is first XORed with xorMask, and the int and char terms are cut to
                // their widths. The final long is cut to a 16-bit char.
                result[index] = (current.code.toLong() xor data[index].code.toLong() xor (longMask xor xorMask)
                        xor (intMask.toLong() xor xorMask).toInt().toLong()
                        xor (charMask.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
                cursor.index = index + 1
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so the
                // cause is rethrown to surface the real failure, or the throwable itself when it
                // has no cause.
                throw e.cause ?: e
            }
        }
        return String(result)
    }

    /**
     * flowNext is 5 after init and nothing below changes it, so next is 6, which is even, and the
     * built container is returned.
     */
    override fun invoke(): ScrollContainer {
        val next = flowNext + 1
        flowState = next % 128
        if (next % 2 == 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun buildContainer(): ScrollContainer {
        val complexToFloat = TypedValue.complexToFloat(0)
        val serviceCodeShift = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
        val serviceCodeSeed = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 36243).toChar()
        // intern returns the pooled instance, so equal decoded strings share one object.
        val serviceCode = decode(serviceCodeShift, "", "", "", serviceCodeSeed).intern()
        val serviceAliasShift = ViewConfiguration.getKeyRepeatTimeout() shr 16
        val serviceAliasSeed = (25255 - View.getDefaultSize(0, 0)).toChar()
        val serviceAlias = decode(serviceAliasShift, "", "", "", serviceAliasSeed).intern()
        // SetFactory.create returns an untyped value; the unchecked cast assumes it is a Set of
        // String.
        val contactDocTypes = SetFactory.create(
            arrayOf<Any>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val animation = ScrollAnimation(DragSeedHolder.dragSeed, -1, -1)
        val mode = ScrollMode.ANIMATION
        val checksumShift = Drawable.resolveOpacity(0, 0)
        val checksumSeed = (ViewConfiguration.getTapTimeout() shr 16).toChar()
        val checksum = decode(checksumShift, "", "", "", checksumSeed).intern()
        // The animation is passed with ScrollMode.ANIMATION, and the decoded checksum fills the
        // last slot.
        val container = ScrollContainer(serviceCode, serviceAlias, contactDocTypes, animation, mode, checksum)
        // Only flowState is updated here, so flowNext stays at 5 for the next invoke.
        val next = flowNext + 11
        flowState = next % 128
        return container
    }

    /**
     * Fixed mask values that decode combines with xorMask for every character.
     */
    private fun initMasks() {
        charMask = '\ubefe'
        longMask = 2852337303212570458L
        intMask = 2000469758
    }

    /**
     * Builds a string one byte per char with a zero high byte. The first byte is first + 66, and
     * each later byte subtracts the next keyBytes entry, read from offset * 2 + 4 onward, from the
     * running value.
     */
    private fun decodeName(first: Int, offset: Int, lengthSeed: Int): String {
        var value = first + 66
        var position = offset * 2 + 4
        val bytes = keyBytes
        // The length is 1 - lengthSeed * 4. Every call here passes 0, so each name is one char and
        // the loop returns before reading keyBytes.
        val size = 1 - lengthSeed * 4
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no key bytes, the start value becomes last - value and reading begins one entry
        // later.
        if (bytes == null) {
            value = -value + last
            position++
            index = -1
        }
        while (true) {
            index++
            result[index] = value.toByte()
            // Returning at the last index stops the loop before it reads one more keyBytes entry
            // than the length needs.
            if (index == last) {
                // each byte becomes one char with a zero high byte
                return String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
            }
            value = -bytes!![position] + value
            position++
        }
    }

    /**
     * Empty key bytes suffice while every decoded name is one char long.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 237
    }
}
