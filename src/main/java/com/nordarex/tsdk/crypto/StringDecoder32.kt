/*
 * Builds readable names for numbered types and flag sets from encoded tables, and formats
 * descriptions with them. At class load the init block fills the cipher, key and counter state,
 * then builds tag, yNames, tableNames and binaryNames through the two decoders, decryptString and
 * decodeString. describe, typeName and flagsName then read those arrays and format through
 * AddressUtil.format. Both decoders resolve helper methods by reflection once and keep them in
 * MethodCache.methods. counterA/counterB and stateA/stateB are shared mutable counters whose
 * parity picks branches, and nothing here synchronizes them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object StringDecoder32 {

    // Bit pattern 0xf0a445a3044a0a79
    private const val KEY_MASK = -0x0f5bba5cfbb5f587L

    /**
     * Source bytes for buildKeyTable; each name byte after the first subtracts one of these.
     * initCipher sets it to an empty array.
     */
    private var cipherBytes: ByteArray? = null
    private var seed: Int = 0

    /**
     * Characters that decryptInto slices from. When it is non-null, each char is first passed
     * through a reflectively loaded one-argument method.
     */
    private var decodeTable: CharArray? = null
    /**
     * decodeSeed and keyOffset are stored values that decodeBytes XORs with KEY_MASK before use;
     * toInt keeps only the low 32 bits of that result.
     */
    private var decodeSeed: Int = 0
    /**
     * Passed unchanged as the third argument of the reflective call that yields the first char in
     * decodeBytes.
     */
    private var sequenceB: Int = 0
    /**
     * Passed raw to the reflective length lookup, and added in unmasked form to the byte or short
     * read from the key tables.
     */
    private var keyOffset: Int = 0
    /**
     * Key material that decodeBytes reads backwards. When keyBytes is null the code reads
     * keyShorts instead, so one of the two must be set before a positive length is decoded.
     */
    private var keyBytes: ByteArray? = null
    private var keyShorts: ShortArray? = null

    /**
     * The parity of counterA/counterB picks branches inside decryptInto and decodeBytes. Each
     * update stores a sum mod 128, so both stay in 0..127.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    /**
     * stateA/stateB play the same role for describe, typeName and flagsName. stateA is 0 when the
     * table loops run, so stateB becomes 71 and then 99. Later updates add 24 or leave it
     * unchanged mod 128, so it stays odd and the parity tests below take their returning branches.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0

    /**
     * Built once, from a decoded name, through Tag.fromName.
     */
    @JvmField
    val tag: Tag

    /**
     * Names indexed by type. typeName returns yNames[type] for types 0..9 and formats the number
     * for anything larger.
     */
    private val yNames: Array<String>

    /**
     * Names for flag sets below 64, indexed by the flag bits. Slots that init does not compose
     * fall back to binaryNames.
     */
    private val tableNames: Array<String?>

    /**
     * Holds 256 entries, so flagsName can index any flags value from 0 to 255. Larger or negative
     * values fail with an index exception.
     */
    private val binaryNames: Array<String>

    /**
     * The property initializers above run before this block, so the values set here are not reset
     * afterwards. initCipher, the counters and initTables must come first, because every decode
     * reads them.
     */
    init {
        initCipher()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initTables()
        // decodeString takes, in order, the xor key, the length seed, the stream seed, the start
        // index and the addend. Each argument is computed here from platform calls.
        tag = Tag.fromName(
            decodeString(
                (ViewConfiguration.getTapTimeout() shr 16).toByte(),
                Color.green(0) - 55,
                (ViewConfiguration.getLongPressTimeout() shr 16) - 767844668,
                -891160066 - KeyEvent.getModifierMetaStateMask().toByte(),
                compareToZero(TypedValue.complexToFloat(0)).toShort()
            )
        )
        // Five entries come from decryptString and five from decodeString. That fixes the order of
        // the ten type names, so types 0..9 resolve through typeName.
        yNames = arrayOf(
            decryptString(false, IntArray(0), ""),
            decryptString(true, IntArray(0), ""),
            decryptString(false, IntArray(0), ""),
            decryptString(false, IntArray(0), ""),
            decryptString(true, IntArray(0), ""),
            decodeString(
                (ViewConfiguration.getTouchSlop() shr 8).toByte(),
                -55 - (Process.myTid() shr 22),
                -767844668 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                -891160077 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                TextUtils.getOffsetBefore("", 0).toShort()
            ),
            decodeString(
                (ViewConfiguration.getJumpTapTimeout() shr 16).toByte(),
                compareToZero(AudioTrack.getMaxVolume()) - 56,
                -767844668 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                (ViewConfiguration.getJumpTapTimeout() shr 16) - 891160041,
                (1 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toShort()
            ),
            decodeString(
                (ViewConfiguration.getScrollBarSize() shr 8).toByte(),
                -55 - ((Process.getThreadPriority(0) + 20) shr 6),
                (ViewConfiguration.getScrollBarSize() shr 8) - 767844677,
                -891160038 - TextUtils.indexOf("", '0'),
                (-1 - MotionEvent.axisFromString("")).toShort()
            ),
            decodeString(
                (-1 - TextUtils.indexOf("", '0', 0)).toByte(),
                ExpandableListView.getPackedPositionType(0L) - 55,
                -767844661 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                -891160031 - compareToZero(PointF.length(0.0f, 0.0f)),
                KeyEvent.getDeadChar(0, 0).toShort()
            ),
            decodeString(
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toByte(),
                -55 - Color.red(0),
                TextUtils.getTrimmedLength("") - 767844681,
                -891160018 + (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                (Process.myPid() shr 22).toShort()
            )
        )
        // The 64 slots cover every combination of the low six flag bits.
        tableNames = arrayOfNulls(64)
        // Eight-digit binary form of every byte value
        binaryNames = Array(256) { index ->
            val step = stateA + 71
            stateB = step % 128
            val format = decryptString(false, IntArray(0), "")
            val bits = Integer.toBinaryString(index)
            // Any space in the formatted result becomes '0'.
            AddressUtil.format(format, bits).replace(' ', '0')
        }
        // Slot 0 is the empty name; flagsName returns early for flags 0 and never reads it.
        tableNames[0] = ""
        tableNames[1] = decryptString(true, IntArray(0), "")
        val singles = intArrayOf(1)
        tableNames[8] = decryptString(false, IntArray(0), "")
        var single = 0
        // Runs once, for the single base flag 1. It fills slot 9 (1 or 8) with slot 1's name plus
        // a decoded suffix; slot 8 was set just above.
        while (single <= 0) {
            val step = stateA + 99
            stateB = step % 128
            val flag = singles[single]
            single++
            tableNames[flag or 8] = tableNames[flag] + decryptString(true, IntArray(0), "")
        }
        tableNames[4] = decryptString(true, IntArray(0), null)
        tableNames[32] = decryptString(false, IntArray(0), "")
        tableNames[36] = decryptString(false, IntArray(0), "")
        // Each of the flags 4, 32 and 36 is combined with base 1 below. Flag 4 fills slots 5 and
        // 13, 32 fills 33 and 41, and 36 fills 37 and 45.
        val combined = intArrayOf(4, 32, 36)
        var next = 0
        while (next < 3) {
            val step = stateB + 105
            stateA = step % 128
            val flag: Int
            // After the loops above stateB is 99, so step is 204. That is even, so next advances
            // by one and all three flags are processed.
            if (step % 2 != 0) {
                flag = combined[next]
                next += 111
            } else {
                flag = combined[next]
                next++
            }
            var inner = 0
            while (inner <= 0) {
                val base = singles[inner]
                inner++
                val both = base or flag
                // A combined name joins the two single names with '|'. For example, base 1 with
                // flag 4 stores names[1]|names[4] in slot 5.
                tableNames[both] = StringBuilder().append(tableNames[base]).append('|')
                    .append(tableNames[flag]).toString()
                val builder = StringBuilder().append(tableNames[base]).append('|')
                    .append(tableNames[flag])
                // The slot with bit 8 also set gets the same joined name plus a decoded suffix.
                tableNames[both or 8] = builder.append(decryptString(true, IntArray(0), "")).toString()
            }
        }
        // Every slot still null, such as 2 or 16, takes its binary name. This lets flagsName apply
        // !! to any index below 64.
        for (index in tableNames.indices) {
            if (tableNames[index] == null) {
                tableNames[index] = binaryNames[index]
            }
        }
    }

    /**
     * Must run before any buildKeyTable call, because that method reads cipherBytes.
     */
    private fun initCipher() {
        cipherBytes = ByteArray(0)
        seed = 0xA7
    }

    /**
     * Formats a description from the two values, the type name and the flag name; flag picks which
     * of two decoded labels is used. With stateB odd, step is even and the formatting branch runs.
     * A true flag moves stateB by 24 mod 128 through the updates of 29 and 123: for example, 99
     * becomes 128 mod 128 = 0, then 0 + 123 = 123.
     */
    @JvmStatic
    fun describe(flag: Boolean, firstValue: Int, secondValue: Int, type: Int, flags: Int): String {
        val step = stateB + 61
        stateA = step % 128
        if (step % 2 == 0) {
            val yName = typeName(type)
            val yFlag = flagsName(type, flags)
            val tableName: String
            if (flag) {
                val first = stateB + 29
                stateA = first % 128
                tableName = decryptString(true, IntArray(0), "")
                val second = stateA + 123
                stateB = second % 128
            } else {
                tableName = decryptString(true, IntArray(0), null)
            }
            // The decoded format receives, in order, the label, both values, the type name and the
            // flag name.
            return AddressUtil.format(
                decryptString(false, IntArray(0), ""), tableName, firstValue, secondValue, yName, yFlag
            )
        }
        typeName(type)
        flagsName(type, flags)
        throw NullPointerException()
    }

    /**
     * Returns the name for a type, or a decoded format applied to the number when type is 10 or
     * more. With stateB odd, both step and check are even, and stateB ends where it began: for
     * example, 99 gives (99 + 59) mod 128 = 30, then 30 + 69 = 99. A negative type passes the size
     * check and fails on the array index.
     */
    @JvmStatic
    fun typeName(type: Int): String {
        val step = stateB + 59
        var next = step % 128
        stateA = next
        val inRange: Boolean
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        } else {
            inRange = type < yNames.size
        }
        if (inRange) {
            next += 69
            stateB = next % 128
            val name = yNames[type]
            val check = stateB + 51
            stateA = check % 128
            if (check % 2 == 0) {
                return name
            }
            throw NullPointerException()
        }
        val format = decodeString(
            KeyEvent.normalizeMetaState(0).toByte(),
            (ViewConfiguration.getLongPressTimeout() shr 16) - 55,
            -767844699 - SystemClock.uptimeMillis().compareTo(0L),
            (ViewConfiguration.getPressedStateDuration() shr 16) - 891160083,
            compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0)).toShort()
        )
        // Types at or above yNames.size take this path, so they still produce text.
        return AddressUtil.format(format, type)
    }

    /**
     * Picks a flag name by type. Types 2, 3, 7 and 8 use the binary form. Types 4 and 6 give a
     * decoded word for flags 1 and the binary form otherwise. All other types read tableNames,
     * with substring replacements for types 5 and 0. flags 0 yields the empty string for every
     * type.
     */
    private fun flagsName(type: Int, flags: Int): String {
        if (flags == 0) return ""
        if (type != 2 && type != 3) {
            if (type == 4 || type == 6) {
                if (flags == 1) {
                    val step = stateB + 117
                    stateA = step % 128
                    // With stateB odd, step is even, so the second decoded string is the one
                    // returned.
                    return if (step % 2 != 0) {
                        decryptString(true, IntArray(0), "")
                    } else {
                        decryptString(false, IntArray(0), "")
                    }
                }
                return binaryNames[flags]
            }
            if (type != 7 && type != 8) {
                val names = tableNames
                // Values below 64 use the composed table, and values from 64 to 255 fall back to
                // binary digits.
                val value = if (flags < names.size) names[flags]!! else binaryNames[flags]
                if (type == 5) {
                    val step = stateB + 17
                    stateA = step % 128
                    // For type 5, any flag set with bit 4, such as 5 or 37, has a decoded
                    // substring replaced.
                    if ((flags and 4) != 0) {
                        val target = decryptString(true, IntArray(0), "")
                        val replacement = decodeString(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toByte(),
                            -55 - KeyEvent.keyCodeFromString(""),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) - 767844668,
                            -891160077 - ExpandableListView.getPackedPositionType(0L),
                            (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 1).toShort()
                        )
                        return value.replace(target, replacement)
                    }
                }
                if (type == 0) {
                    val step = stateB + 107
                    stateA = step % 128
                    // The mask depends on parity: an odd step tests the bits 0x64, an even step
                    // tests only 0x20. With stateB odd the step is even, so flags such as 33 match
                    // and 5 does not.
                    val matches = if (step % 2 != 0) (flags and 0x64) != 0 else (flags and 0x20) != 0
                    if (matches) {
                        val target = decryptString(false, IntArray(0), "")
                        return value.replace(target, decryptString(true, IntArray(0), ""))
                    }
                }
                return value
            }
        }
        // Reached only for types 2, 3, 7 and 8.
        return binaryNames[flags]
    }

    /**
     * Runs decryptInto into a one-slot array and interns the result, so equal decoded strings
     * share one instance.
     */
    private fun decryptString(reverse: Boolean, params: IntArray, selector: String?): String {
        val out = arrayOfNulls<Any>(1)
        decryptInto(reverse, params, selector, out)
        return (out[0] as String).intern()
    }

    /**
     * Runs decodeBytes the same way as decryptString and interns its output.
     */
    private fun decodeString(xorKey: Byte, lengthSeed: Int, streamSeed: Int, start: Int, addend: Short): String {
        val out = arrayOfNulls<Any>(1)
        decodeBytes(xorKey, lengthSeed, streamSeed, start, addend, out)
        return (out[0] as String).intern()
    }

    // Slices, mixes, rotates, optionally reverses and shifts characters of the decode table.
    private fun decryptInto(reverse: Boolean, params: IntArray, selector: String?, out: Array<Any?>) {
        var selectorBytes: ByteArray? = null
        // With counterB at 1, as init sets it, this step is 106 and even. An odd step throws
        // before any decoding.
        val entry = counterB + 105
        counterA = entry % 128
        if (entry % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        // A null selector skips the mixing stage. A non-null one supplies a control byte for each
        // position, so it needs at least length bytes.
        if (selector != null) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            selectorBytes = (selector as java.lang.String).getBytes("")
        }
        // Counter carries the position through the reflective calls, and the mixing loop depends
        // on them to advance counter.value.
        val counter = Counter()
        // params must hold at least four ints. offset and length select the slice, shift is
        // subtracted from every char, and rotation turns the slice left.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        // When decodeTable is set, every char is remapped through a cached method before slicing.
        // The remapped copy is local, so decodeTable itself is left unchanged.
        var table = decodeTable
        if (table != null) {
            val size = table.size
            val decoded = CharArray(size)
            for (index in 0 until size) {
                val source = table[index]
                decoded[index] = try {
                    val args = arrayOf<Any?>(source.code)
                    // Each cache key is resolved once and then reused. The owner class comes from
                    // MethodCache.loadClass and the method name from buildKeyTable.
                    val cache = MethodCache.methods
                    var method = cache[436394827]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            51 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            (TextUtils.indexOf("", "", 0, 0) + 15254).toChar(),
                            423 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKeyTable(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a thrown exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the target method's own exception.
                    throw e.cause ?: e
                }
            }
            table = decoded
        }
        // offset + length must lie within the table, otherwise arraycopy throws.
        var cs = CharArray(length)
        System.arraycopy(table, offset, cs, 0, length)
        if (selectorBytes != null) {
            val step = counterB + 63
            counterA = step % 128
            val cs1 = CharArray(length)
            counter.value = 0
            // previous starts as char 1 or 0, depending on parity, and afterwards holds the last
            // output char, so each output depends on the one before it.
            var previous: Char = if (step % 2 != 0) '\u0001' else '\u0000'
            while (true) {
                val position = counter.value
                if (position >= length) {
                    cs = cs1
                    break
                }
                // A control byte of 1 selects the method cached under one key, and any other byte
                // selects the method under another key. Both methods receive the current char and
                // the previous output.
                if (selectorBytes[position].toInt() == 1) {
                    val branch = counterA + 113
                    counterB = branch % 128
                    if (branch % 2 == 0) {
                        val current = cs[position]
                        cs1[position] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = MethodCache.methods
                            var method = cache[927710185]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    Gravity.getAbsoluteGravity(0, 0) + 34,
                                    compareToZero(TypedValue.complexToFraction(0, 0.0f, 0.0f)).toChar(),
                                    KeyEvent.getDeadChar(0, 0) + 1194
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildKeyTable(0, 0, 3, name)
                                method = owner.getMethod(
                                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        throw NullPointerException()
                    }
                    val current = cs[position]
                    cs1[position] = try {
                        val args = arrayOf<Any?>(current.code, previous.code)
                        val cache = MethodCache.methods
                        var method = cache[927710185]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                compareToZero(AudioTrack.getMinVolume()) + 34,
                                (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar(),
                                View.getDefaultSize(0, 0) + 1194
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyTable(0, 0, 3, name)
                            method = owner.getMethod(
                                name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = cs[position]
                    cs1[position] = try {
                        val args = arrayOf<Any?>(current.code, previous.code)
                        val cache = MethodCache.methods
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                70 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                                (32226 - (Process.myPid() shr 22)).toChar(),
                                Color.rgb(0, 0, 0) + 16778150
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyTable(0, 0, 0x39, name)
                            method = owner.getMethod(
                                name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Reads back the char just written, so the next position chains on it.
                previous = cs1[counter.value]
                // Nothing else in this loop changes counter.value. This call, which gets the
                // counter as both arguments, is what moves to the next position and lets the loop
                // end at length.
                try {
                    val args = arrayOf<Any?>(counter, counter)
                    val cache = MethodCache.methods
                    var method = cache[625315228]
                    if (method == null) {
                        method = (MethodCache.loadClass(
                            compareToZero(TypedValue.complexToFloat(0)) + 51,
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val tail = counterB + 113
                counterA = tail % 128
            }
        }
        // Rotates the slice left, so rotation must not exceed length. For example, "abcde" with
        // rotation 2 gives split 3 and becomes "cdeab".
        if (rotation > 0) {
            val cs1 = CharArray(length)
            System.arraycopy(cs, 0, cs1, 0, length)
            val split = length - rotation
            System.arraycopy(cs1, 0, cs, split, rotation)
            System.arraycopy(cs1, rotation, cs, 0, split)
        }
        if (reverse) {
            val step = counterB + 35
            counterA = step % 128
            val cs1 = CharArray(length)
            var index = if (step % 2 != 0) 1 else 0
            while (true) {
                counter.value = index
                index = counter.value
                if (index >= length) {
                    break
                }
                val inner = counterA + 123
                counterB = inner % 128
                cs1[index] = cs[length - index - 1]
                index++
            }
            cs = cs1
        }
        // Subtracts params[2] from each char code; for example, 'd' with a shift of 3 becomes 'a'.
        // A start index of 1 leaves the first char unshifted.
        if (shift > 0) {
            val step = counterB + 15
            counterA = step % 128
            var index = if (step % 2 == 0) 0 else 1
            while (true) {
                counter.value = index
                index = counter.value
                if (index >= length) {
                    break
                }
                cs[index] = cs[index] - params[2]
                index++
            }
        }
        out[0] = String(cs)
    }

    // Builds a string as a running sum of masked key bytes (or shorts), starting from a reflective seed.
    private fun decodeBytes(xorKey: Byte, lengthSeed: Int, streamSeed: Int, start: Int, addend: Short, out: Array<Any?>) {
        // cursor holds the read index, the current char, the previous char and the number of chars
        // produced.
        val cursor = DecodeState()
        val value = StringBuilder()
        val lengthKey = keyOffset
        // The length comes from a reflective call on lengthSeed and keyOffset. A result of -1
        // makes the code below read the length from the key tables instead.
        var size: Int = try {
            val args = arrayOf<Any?>(lengthSeed, lengthKey)
            val cache = MethodCache.methods
            var method = cache[1450409688]
            if (method == null) {
                val owner = MethodCache.loadClass(
                    67 - View.combineMeasuredStates(0, 0),
                    ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38944).toChar(),
                    829 - compareToZero(AudioTrack.getMinVolume())
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildKeyTable(0, 0, 0x25, name)
                method = owner.getMethod(
                    name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val fromTable: Boolean
        if (size == -1) {
            val step = counterB + 93
            counterA = step % 128
            fromTable = true
        } else {
            fromTable = false
        }
        // Table path: when keyBytes is present, it is first remapped byte by byte through a cached
        // method, and then one entry at a computed position gives the length. Without keyBytes,
        // the length comes from keyShorts.
        if (fromTable) {
            var bytes = keyBytes
            if (bytes != null) {
                val count = bytes.size
                val decoded = ByteArray(count)
                var index = 0
                while (index < count) {
                    val step = counterB + 13
                    counterA = step % 128
                    if (step % 2 != 0) {
                        val source = bytes[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(source.toInt())
                            val cache = MethodCache.methods
                            var method = cache[41066018]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    27 - (ViewConfiguration.getTouchSlop() shr 8),
                                    (52538 - View.resolveSize(0, 0)).toChar(),
                                    2166 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildKeyTable(0, 0, 0x28, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index = index shr 0
                        continue
                    }
                    val source = bytes[index]
                    decoded[index] = try {
                        val args = arrayOf<Any?>(source.toInt())
                        val cache = MethodCache.methods
                        var method = cache[41066018]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                27 - ((Process.getThreadPriority(0) + 20) shr 6),
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 52538).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2165
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyTable(0, 0, 0x28, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
                bytes = decoded
            }
            if (bytes != null) {
                val step = counterB + 29
                counterA = step % 128
                val raw: Int
                if (step % 2 != 0) {
                    val source = keyBytes
                    val seedValue = decodeSeed
                    val position: Int = try {
                        val args = arrayOf<Any?>(start, seedValue)
                        val cache = MethodCache.methods
                        var method = cache[1450409688]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                66 - TextUtils.lastIndexOf("", '0'),
                                (TextUtils.indexOf("", "", 0) + 38944).toChar(),
                                830 - SystemClock.elapsedRealtimeNanos().compareTo(0L)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyTable(0, 0, 0x25, name)
                            method = owner.getMethod(
                                name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Parity decides how the byte at position combines with the unmasked
                    // keyOffset: by a shift here and by addition in the other branch.
                    raw = (source!![position].toLong() or KEY_MASK).toInt().toByte().toInt() shl
                            (keyOffset.toLong() xor KEY_MASK).toInt()
                } else {
                    val source = keyBytes
                    val seedValue = decodeSeed
                    val position: Int = try {
                        val args = arrayOf<Any?>(start, seedValue)
                        val cache = MethodCache.methods
                        var method = cache[1450409688]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                Drawable.resolveOpacity(0, 0) + 67,
                                (compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 38944).toChar(),
                                829 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKeyTable(0, 0, 0x25, name)
                            method = owner.getMethod(
                                name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    raw = (source!![position].toLong() xor KEY_MASK).toInt().toByte() +
                            (keyOffset.toLong() xor KEY_MASK).toInt()
                }
                // Truncating to a byte limits the length to -128..127.
                size = raw.toByte().toInt()
            } else {
                // Reads the short at start plus the unmasked decodeSeed, adds the unmasked
                // keyOffset and keeps the low 16 bits as the length.
                size = ((keyShorts!![start + (decodeSeed.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK)
                    .toInt().toShort() + (keyOffset.toLong() xor KEY_MASK).toInt()).toShort().toInt()
            }
        }
        // A size of zero or less skips decoding and leaves value empty, so the output is "".
        if (size > 0) {
            // The read index starts at the far end of the run, and the loop below walks it down
            // with cursor.index--. For example, start 10 and size 4 give 12 plus the unmasked
            // decodeSeed, plus 1 on the table path.
            val end = start + size - 2 + (decodeSeed.toLong() xor KEY_MASK).toInt()
            val adjust: Int
            if (fromTable) {
                val step = counterA + 19
                counterB = step % 128
                adjust = 1
            } else {
                adjust = 0
            }
            cursor.index = end + adjust
            val stream = sequenceB
            // The first char comes from a reflective call given the cursor, streamSeed, sequenceB
            // and the builder, and cursor.current is appended to the builder it returns.
            val result = try {
                val args = arrayOf<Any?>(cursor, streamSeed, stream, value)
                val cache = MethodCache.methods
                var method = cache[1865008631]
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        View.getDefaultSize(0, 0) + 41,
                        (-1 - MotionEvent.axisFromString("")).toChar(),
                        182 - compareToZero(CdmaCellLocation.convertQuartSecToDecDegrees(0))
                    ) as Class<*>
                    method = owner.getMethod(
                        "", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(cursor.current)
            // Every later char is built from previous, so this starts the chain.
            cursor.previous = cursor.current
            var keys = keyBytes
            if (keys != null) {
                val decoded = ByteArray(keys.size)
                for (index in decoded.indices) {
                    decoded[index] = (keys[index].toLong() xor KEY_MASK).toInt().toByte()
                }
                keys = decoded
            }
            // Bytes are used whenever keyBytes is non-null; otherwise keyShorts must be set or the
            // loop fails.
            val useBytes = keys != null
            cursor.count = 1
            // Adds size - 1 chars after the first one, so a size of n yields n chars.
            while (cursor.count < size) {
                if (useBytes) {
                    val step = counterA + 47
                    counterB = step % 128
                    // Each step adds (key + addend, truncated to a byte, XOR xorKey) to the
                    // previous code. For example, previous 'A' (65) with key + addend 3 and xorKey
                    // 1 adds 2 and gives 'C'. toChar wraps the sum into 0..65535.
                    val keyByte = (keyBytes!![cursor.index--].toLong() xor KEY_MASK).toInt().toByte()
                    cursor.current =
                        (cursor.previous.code + ((keyByte + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                } else {
                    // Same rule with 16-bit keys, so the amount added can span a wider range.
                    val keyShort = (keyShorts!![cursor.index--].toLong() xor KEY_MASK).toInt().toShort()
                    cursor.current =
                        (cursor.previous.code + ((keyShort + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                value.append(cursor.current)
                cursor.previous = cursor.current
                cursor.count++
            }
        }
        out[0] = value.toString()
    }

    /**
     * Sets the table and the seeds that decryptInto and decodeBytes read. init calls it before the
     * first decode.
     */
    private fun initTables() {
        decodeTable = CharArray(0)
        decodeSeed = 827591786
        keyOffset = 71961167
        sequenceB = 697199605
        keyBytes = ByteArray(0)
    }

    // Decodes a reflective method name from the cipher bytes.
    private fun buildKeyTable(start: Short, count: Int, base: Int, out: Array<Any?>) {
        // Every caller here passes start 0 and count 0. That gives size 1 and last 0, so the loop
        // stores base + 65 and returns on its first pass, and the name is that one ISO-8859-1
        // char; base 0 gives "A".
        var position = 3 - start * 3
        var value = base + 65
        val src = cipherBytes
        // The output has count * 3 + 1 bytes, and each byte after the first consumes one more
        // source byte.
        val size = count * 3 + 1
        val dst = ByteArray(size)
        val last = size - 1
        var index = 0
        // Without cipher bytes, the first byte is position minus last instead of base + 65.
        if (src == null) {
            value = position + -last
        }
        while (true) {
            // Each value is stored truncated to 8 bits, and each later value is the previous one
            // minus the next source byte.
            dst[index] = value.toByte()
            position++
            if (index == last) {
                out[0] = String(dst, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -src!![position]
        }
    }

    /**
     * Returns the sign of value as -1, 0 or 1. NaN fails both tests and gives -1, and -0.0f equals
     * 0.0f, so it gives 0.
     */
    private fun compareToZero(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    /**
     * Applies the same sign rule to doubles, including the NaN and -0.0 cases.
     */
    private fun compareToZero(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

}
