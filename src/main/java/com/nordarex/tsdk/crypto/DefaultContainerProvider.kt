/*
 * Builds a ScrollContainer from two decoded labels, a set returned by SetProvider.dispatch, a
 * ranged ParameterSpec from 0 to 220, EntryMode.STANDARD and a third decoded string. Invoking the
 * object runs createContainer. decodeString walks a StreamCipherState one char at a time and calls
 * four reflected methods cached in ReflectCache.methods. Two of them give a table index and a key
 * index, one advances the state and one mixes a key char with a table char. Each output char is
 * the state's carry xored with the input char and with masks built from keyLong, keyInt and
 * keyChar. init sets these fields before any decode, and the cursor and sequence counters change
 * modulo 128 on each call, with their parity choosing branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object DefaultContainerProvider : () -> ScrollContainer {
    private var keyBytes: ByteArray? = null
    /**
     * keyLong, keyChar and keyInt are set only in populateInitialState, and each output char in
     * decodeString is combined with all three.
     */
    private var keyLong: Long = 0L
    private var keyChar: Char = '\u0000'
    /**
     * Set to 209 in initKeys; decodeString passes keyMask and 7, which is 1, and keyMask ushr 2,
     * which is 52, as decodeName arguments.
     */
    private var keyMask: Int = 0
    private var keyInt: Int = 0
    private var cursorA: Int = 0
    private var cursorB: Int = 1
    private var sequenceA: Int = 0
    private var sequenceB: Int = 1

    init {
        initKeys()
        populateInitialState()
        // The object finishes initialising only when sequenceB + 69 is even; otherwise init
        // throws.
        val step = sequenceB + 69
        sequenceA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    override operator fun invoke(): ScrollContainer {
        // createContainer runs in both branches, but a container is returned only when sequenceB +
        // 109 is even and sequenceA + 113 is odd.
        val step = sequenceB + 109
        sequenceA = step % 128
        if (step % 2 != 0) {
            createContainer()
            throw NullPointerException()
        }
        val container = createContainer()
        val next = sequenceA + 113
        sequenceB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    fun createContainer(): ScrollContainer {
        val hourSeed = TextUtils.getTrimmedLength("")
        val hourMask = (60972 - View.MeasureSpec.getMode(0)).toChar()
        val hourOut = arrayOfNulls<Any>(1)
        // The mask is xored into key char 0, and the seed is added to table char 2 of the
        // four-char table.
        decodeString(hourSeed, "", "\u0000\u0000\u0000\u0000", "", hourMask, hourOut)
        val hourLabel = (hourOut[0] as String).intern()

        val minuteSeed = View.resolveSizeAndState(0, 0, 0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The mask is 1 minus the sign of the scroll friction, so it is 0, 1 or 2; a positive
        // friction gives 0.
        val minuteMask = (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
        val minuteOut = arrayOfNulls<Any>(1)
        decodeString(minuteSeed, "", "\u0000\u0000\u0000\u0000", "", minuteMask, minuteOut)
        val minuteLabel = (minuteOut[0] as String).intern()

        val entries = SetProvider.dispatch(arrayOfNulls<Any>(0), -2072213507, 2072213513, System.currentTimeMillis().toInt()) as Set<*>
        val length = ParameterSpec(FieldFormat.RANGED, 0, 220)
        val mode = EntryMode.STANDARD

        val generatedSeed = -1567209754 - Process.getGidForName("")
        // Any pid below 2^22 shifts to 0, which makes the mask 477.
        val generatedMask = (477 - (Process.myPid() shr 22)).toChar()
        val generatedOut = arrayOfNulls<Any>(1)
        decodeString(generatedSeed, "", "\u0000\u0000\u0000\u0000", "", generatedMask, generatedOut)
        val generatedAt = (generatedOut[0] as String).intern()

        val container = ScrollContainer(hourLabel, minuteLabel, entries, length, mode, generatedAt)
        val step = sequenceB + 17
        sequenceA = step % 128
        return container
    }

    // Decodes an obfuscated string literal into out[0]; method names for the cipher steps are resolved by reflection.
    private fun decodeString(seed: Int, key: String?, table: String?, data: String?, mask: Char, out: Array<Any?>) {
        val entry = cursorB + 39
        cursorA = entry % 128
        if (entry % 2 != 0) {
            throw NullPointerException()
        }
        val dataChars = data?.toCharArray()
        val tableChars: CharArray?
        if (table != null) {
            val step = cursorA + 93
            cursorB = step % 128
            tableChars = table.toCharArray()
        } else {
            tableChars = null
        }
        val keyChars: CharArray?
        if (key != null) {
            val step = cursorB + 57
            cursorA = step % 128
            if (step % 2 != 0) {
                key.toCharArray()
                throw NullPointerException()
            }
            keyChars = key.toCharArray()
        } else {
            keyChars = null
        }
        val state = StreamCipherState()
        // Key and table must be non-null, or the !! throws. The table needs at least three chars
        // for the seed write, and the key needs enough chars for every index % 4 the loop reaches.
        val keyCopy = CharArray(keyChars!!.size)
        val tableCopy = CharArray(tableChars!!.size)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        tableCopy[2] = (tableCopy[2].code + seed).toChar()
        // The output has exactly one char per input char, so empty data skips the loop and yields
        // an empty string.
        val result = CharArray(dataChars!!.size)
        state.index = 0
        try {
            while (state.index < result.size) {
                val methods = ReflectCache.methods
                var tableIndexMethod: Any? = methods[353130590]
                if (tableIndexMethod == null) {
                    val owner = ReflectCache.loadClass(53 - TextUtils.getOffsetBefore("", 0),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            Process.getGidForName("") + 1054) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    tableIndexMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                    methods[353130590] = tableIndexMethod
                }
                val tableIndex = (tableIndexMethod as Method).invoke(null, state) as Int

                var keyIndexMethod: Any? = methods[-691465544]
                if (keyIndexMethod == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectCache.loadClass(View.combineMeasuredStates(0, 0) + 52,
                            (31654 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            2114 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)) as Class<*>
                    // With keyMask 209, high is 1 and low is 0, so decodeName receives (1, 0, 0).
                    val high = (keyMask and 7).toByte()
                    val low = (high - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(high.toShort(), low.toShort(), low.toShort(), nameOut)
                    keyIndexMethod = owner.getMethod(nameOut[0] as String, Any::class.java)
                    methods[-691465544] = keyIndexMethod
                }
                val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int

                // The key char at index % 4 is scaled by 32718 before it goes to the advance call
                // together with the table char at tableIndex.
                val scrambled = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                var advanceMethod: Any? = methods[-661413683]
                if (advanceMethod == null) {
                    val owner = ReflectCache.loadClass(40 - Color.alpha(0),
                            (TextUtils.indexOf("", '0', 0) + 46273).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 1700) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(53, 0, 0, nameOut)
                    advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[-661413683] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, scrambled, tableChar.code)

                val keyScrambled = keyCopy[keyIndex].code * 32718
                val keyTableChar = tableCopy[tableIndex]
                var mixMethod: Any? = methods[902311227]
                if (mixMethod == null) {
                    val owner = ReflectCache.loadClass(49 - View.resolveSize(0, 0),
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 2982) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName((keyMask ushr 2).toByte().toShort(), 0, 0, nameOut)
                    mixMethod = owner.getMethod(nameOut[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[902311227] = mixMethod
                }
                val mixed = (mixMethod as Method).invoke(null, keyScrambled, keyTableChar.code) as Char

                // The mixed char replaces the table entry at keyIndex, and the state's carry
                // replaces the key entry at keyIndex; that carry is then xored into this output
                // char.
                tableCopy[keyIndex] = mixed
                keyCopy[keyIndex] = state.carry
                val carry = keyCopy[keyIndex]
                val position = state.index
                val streamMask = 0x92F4E2A0773CBEFEUL.toLong()
                val intMask = (keyInt.toLong() xor streamMask).toInt()
                val charMask = (keyChar.code.toLong() xor streamMask).toInt().toChar()
                // Only the low 16 bits survive toInt().toChar(), so each mask term adds only its
                // low 16 bits.
                result[position] = ((carry.code xor dataChars[position].code).toLong() xor (keyLong xor streamMask)
                        xor intMask.toLong() xor charMask.code.toLong()).toInt().toChar()
                // This is the only place the index advances, and it is what ends the loop.
                state.index = position + 1
            }
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps the InvocationTargetException produced by the
            // reflective calls.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
        out[0] = String(result)
    }

    // Decodes a reflected method name into out[0].
    private fun decodeName(first: Short, second: Short, third: Short, out: Array<Any?>) {
        val bytes = keyBytes
        // With third 0 the name is one byte holding 119 - first; longer names subtract keyBytes
        // entries one at a time, starting at index 4 - 2 * second.
        var index = 4 - second * 2
        val length = 1 - third * 4
        var value = 119 - first
        val buffer = ByteArray(length)
        var count: Int
        if (bytes == null) {
            // With no keyBytes, the value drops by the starting index and the read position moves
            // forward by one.
            value += -index
            index++
            count = 0
        } else {
            count = 0
        }
        while (true) {
            val next = count + 1
            buffer[count] = value.toByte()
            if (next == length) {
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous value minus the next keyBytes entry and is truncated
            // to a byte when stored.
            value += -bytes!![index]
            index++
            count = next
        }
    }

    private fun initKeys() {
        keyBytes = ByteArray(0)
        keyMask = 209
    }

    /**
     * These values feed the masks in decodeString, so they must be set before createContainer
     * first runs.
     */
    private fun populateInitialState() {
        keyChar = '\ub611'
        keyLong = -7857406271031558402L
        keyInt = 2000469758
    }
}
