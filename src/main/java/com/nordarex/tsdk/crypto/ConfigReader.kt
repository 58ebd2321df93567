/*
 * Assembles a PadConfig from a ConfigSource, using each value the source returns and replacing
 * each null with a fallback. The fallbacks are fixed floats, values fetched through
 * ConfigSource.lookupValue, or colors parsed with Color.parseColor from strings that the
 * companion's decoders build. Both decoders, decodeInts and decodeString, write their text into a
 * one-slot out array. They resolve helper methods by reflection through MethodCache and cache them
 * under integer keys, and they read the companion's tables and keys. The companion's counters
 * (stateA, stateB, stateIndexA, stateIndexB) are shared by every instance and change on each
 * decode or fallback call, so which branch a later call takes depends on the calls made before it;
 * nothing shown synchronizes them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Holds the enabled flag, which decides which string the read helpers decode, and the source whose
 * nullable getters buildConfig reads once per call.
 */
class ConfigReader(
    private val enabled: Boolean,
    private val source: ConfigSource,
) {

    /**
     * Reads the fields in a fixed order and passes them by position to PadConfig, so the argument
     * order at the return must match PadConfig's parameter order. The fallback helpers change the
     * companion counters, so reordering these reads changes the branches that later helpers take.
     * Some fields have no fallback: backspaceText, charXOffset, instructionText,
     * instructionTextSize, innerBorderRadius and pressEffect. They go to PadConfig exactly as the
     * source returns them.
     */
    fun buildConfig(): PadConfig {
        val source = this.source
        // rows is the only count whose fallback is a plain zero rather than a decoded value.
        val rows = source.rows()?.toInt() ?: 0
        // A null column count falls back to readPrimary, which returns the int that
        // Color.parseColor produces from a decoded string.
        val columns = source.columns()?.toInt() ?: readPrimary()
        val keySize = source.keySize()?.toInt() ?: readPrimary()
        // With no color text from the source, decodeString builds the string. Its five arguments
        // are derived from platform calls on fixed inputs combined with constants. The result is
        // interned before use.
        val colorValue = source.colorText() ?: run {
            val xorKey = (-1 - TextUtils.indexOf("", '0', 0)).toByte()
            val check = -MotionEvent.axisFromString("")
            val seed = 1302466372 + (KeyEvent.getMaxKeyCode() shr 16)
            val offset = -780175306 + (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val shift = (KeyEvent.keyCodeFromString("") + 1).toShort()
            // decodeString returns nothing and writes its result into this single slot, which is
            // read back and cast to String.
            val out = arrayOfNulls<Any>(1)
            decodeString(xorKey, check, seed, offset, shift, out)
            (out[0] as String).intern()
        }
        // lookupValue gets the source wrapped in an array, two constants and the source's identity
        // hash. A null result takes the readSecondary fallback, and a non-null result that is not
        // an Int throws ClassCastException at this cast.
        val textValue = ConfigSource.lookupValue(arrayOf<Any?>(source), 1395205854, -1395205853,
            System.identityHashCode(source)) as Int? ?: readSecondary()
        // Uses the same lookup pattern with different constants and casts to Float?, so only a
        // null result yields the 16.0f default.
        val borderWidth = ConfigSource.lookupValue(arrayOf<Any?>(source), 1175847011, -1175847009,
            System.identityHashCode(source)) as Float? ?: 16.0f
        // The fallback is cast to Int before the shared toInt call, so both the source value and
        // the fallback end up as an Int duration.
        val vibrationDuration = (source.vibrationDuration()
            ?: (fallbackColor(arrayOfNulls<Any>(0), -1066454811, 1066454811,
                System.currentTimeMillis().toInt()) as Int)).toInt()
        val longPressDuration = source.longPressDuration()?.toInt() ?: readPrimary()
        val backspaceText = source.backspaceText()
        val clearText = source.clearText()?.toInt() ?: readPrimary()
        val enterText = source.enterText()?.toInt() ?: readSecondary()
        // The Y offset falls back to a fixed 20.0f rather than a decoded value, unlike the integer
        // fields around it.
        val charYOffset = source.charYOffset()?.toFloat() ?: 20.0f
        val charXOffset = source.charXOffset()
        val fontSize = source.fontSize()?.toInt() ?: readPrimary()
        val charStyle = source.charStyle()?.toInt() ?: readSecondary()
        // headerText is converted to Float here, and its fallback is the same 16.0f used for
        // borderWidth.
        val headerText = source.headerText()?.toFloat() ?: 16.0f
        // The footer fallback comes from decodeInts with an empty word array; the requested length
        // is computed from a platform call plus 58.
        val footerText = source.footerText() ?: run {
            val length = TextUtils.lastIndexOf("", '0', 0, 0) + 58
            val out = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), length, out)
            (out[0] as String).intern()
        }
        // textColor parses its decoded fallback with Color.parseColor, so a decoded string that is
        // not a valid color throws IllegalArgumentException here.
        val textColor = source.textColor()?.toInt() ?: run {
            val xorKey = (KeyEvent.keyCodeFromString("") + 8).toByte()
            val check = Color.blue(0) - 1
            val seed = 1302466338 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val offset = -796952514 - Color.rgb(0, 0, 0)
            val length = PointF.length(0.0f, 0.0f)
            // The sign of PointF.length, mapped to -1, 0 or 1, is subtracted from 99 to form the
            // shift.
            val shift = (99 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(xorKey, check, seed, offset, shift, out)
            Color.parseColor((out[0] as String).intern())
        }
        val instructionText = source.instructionText()
        val instructionTextSize = source.instructionTextSize()
        // outerBorderWidth uses the same lookup pattern and falls back to readTertiary on null.
        val outerBorderWidth = ConfigSource.lookupValue(arrayOf<Any?>(source), -629389444, 629389448,
            System.identityHashCode(source)) as Int? ?: readTertiary()
        // Unlike the other lookups, this cast is to non-null Boolean with no fallback. A null or
        // non-Boolean result throws instead of defaulting.
        val outerBorderVisible = ConfigSource.lookupValue(arrayOf<Any?>(source), -515061916, 515061919,
            System.identityHashCode(source)) as Boolean
        val innerBorderRadius = source.innerBorderRadius()
        val pressEffect = source.pressEffect()
        // Every argument is positional. Inserting or swapping a field here silently reassigns
        // values if the types happen to match.
        return PadConfig(rows, columns, keySize, colorValue, textValue, borderWidth, vibrationDuration,
            longPressDuration, backspaceText, clearText, enterText, charYOffset, charXOffset, fontSize, charStyle,
            headerText, footerText, textColor, instructionText, instructionTextSize, outerBorderWidth,
            outerBorderVisible, innerBorderRadius, pressEffect)
    }

    /**
     * Updates stateIndexA from stateIndexB. When enabled, it decodes one of two strings chosen by
     * the parity of the updated counter; otherwise it decodes a third. Example with the initial
     * stateIndexB of 1: counter is 94, so stateIndexA becomes 94. When enabled, next becomes 117
     * and stateIndexB becomes 117, which is odd, so the else branch runs.
     */
    private fun readPrimary(): Int {
        val counter = stateIndexB + 93
        var next = counter % 128
        stateIndexA = next
        // This expression is true exactly when enabled is true.
        if ((if (enabled) 0 else 1) != 1) {
            next += 23
            stateIndexB = next % 128
            val text: Any?
            if (next % 2 == 0) {
                val length = TextUtils.indexOf("", "") * 36
                val out = arrayOfNulls<Any>(1)
                decodeInts(intArrayOf(), length, out)
                text = out[0]
            } else {
                val length = TextUtils.indexOf("", "") + 7
                val out = arrayOfNulls<Any>(1)
                decodeInts(intArrayOf(), length, out)
                text = out[0]
            }
            // The decoded text is interned and parsed as a color. An unparseable string throws
            // IllegalArgumentException before any counter below is updated.
            val color = Color.parseColor((text as String).intern())
            val counter2 = stateIndexA + 105
            stateIndexB = counter2 % 128
            // Returns here when counter2 is odd. Continuing the example, 94 + 105 = 199,
            // stateIndexB becomes 71, and 199 is odd, so the color is returned.
            if ((if (counter2 % 2 == 0) 1 else 0) != 1) {
                return color
            }
            val trap = 15 / 0
            return color
        }
        // Disabled path: the length comes from the modifier meta-state mask truncated to a byte,
        // and stateIndexB is left as it was.
        val length = 6 - KeyEvent.getModifierMetaStateMask().toByte()
        val out = arrayOfNulls<Any>(1)
        decodeInts(intArrayOf(), length, out)
        return Color.parseColor((out[0] as String).intern())
    }

    /**
     * Sets stateIndexB from stateIndexA, then chooses the decoded string by the enabled flag. The
     * parity of counter only changes how the flag is tested. Example with the initial stateIndexA
     * of 0: counter is 45, stateIndexB becomes 45, and the odd branch runs.
     */
    private fun readSecondary(): Int {
        val counter = stateIndexA + 45
        stateIndexB = counter % 128
        val useEnabledColor: Boolean
        if (counter % 2 == 0) {
            val flag = this.enabled
            val trap = 5 / 0
            useEnabledColor = (if (flag) 1 else 0) == 1
        } else {
            // Multiplying the flag into 28 or 0 and testing for non-zero is the same as testing
            // enabled directly.
            useEnabledColor = (if (this.enabled) 28 else 0) != 0
        }
        // The enabled path returns without touching stateIndexA, while the disabled path below
        // also advances stateIndexA from stateIndexB.
        if (useEnabledColor) {
            val length = Color.blue(0) + 7
            val out = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), length, out)
            return Color.parseColor((out[0] as String).intern())
        }
        // The sign of the packed child position, mapped to -1, 0 or 1, is subtracted from 6 to get
        // the decode length.
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val length = 6 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        decodeInts(intArrayOf(), length, out)
        val color = Color.parseColor((out[0] as String).intern())
        // Only the disabled path writes stateIndexA, using the stateIndexB value set at the start
        // of this call.
        val counter2 = stateIndexB + 101
        stateIndexA = counter2 % 128
        return color
    }

    /**
     * Sets stateIndexA from stateIndexB and returns a color only when the resulting counter is
     * even; an odd counter reaches the NullPointerException at the end. Example with stateIndexB
     * at 1: counter is 46, stateIndexA becomes 46, and the decoding branch runs.
     */
    private fun readTertiary(): Int {
        val counter = stateIndexB + 45
        stateIndexA = counter % 128
        // Choosing 0 or 50 and comparing with 50 is the same as testing whether counter is even.
        if ((if (counter % 2 != 0) 0 else 50) == 50) {
            if (enabled) {
                // The length is 9 minus the high bits of the jump-tap timeout.
                val length = 9 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                val out = arrayOfNulls<Any>(1)
                decodeInts(intArrayOf(), length, out)
                val color = Color.parseColor((out[0] as String).intern())
                val counter2 = stateIndexA + 35
                stateIndexB = counter2 % 128
                // The enabled path returns only when counter2 is odd; an even counter2 throws
                // NullPointerException instead.
                if ((if (counter2 % 2 == 0) 13 else 21) == 21) {
                    return color
                }
                throw NullPointerException()
            }
            val uptimeMillis = SystemClock.uptimeMillis()
            // The disabled path subtracts the sign of the uptime, mapped to -1, 0 or 1, from 10 to
            // get the length.
            val length = 10 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
            val out = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), length, out)
            return Color.parseColor((out[0] as String).intern())
        }
        throw NullPointerException()
    }

    /**
     * Holds the tables, keys and counters that every ConfigReader instance and both decoders
     * share. Each counter update stores a sum modulo 128, so the counters stay in 0..127, and
     * their parity is what steers the branches.
     */
    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val XOR_MASK = -0x0F5BBA5CFBB5F587L

        /**
         * decodeChars reads this table to extend names longer than one byte; initTables sets it.
         */
        private var tableBytes: ByteArray? = null

        private var tableMask: Int = 0

        /**
         * decodeString reads entries from this table in place of byteTable whenever byteTable is
         * null.
         */
        private var shortTable: ShortArray? = null

        /**
         * stateA and stateB are advanced alternately by decodeInts and decodeString. Each one is
         * written from the other plus a constant, modulo 128.
         */
        private var stateA: Int = 0

        private var stateB: Int = 0

        /**
         * stateIndexA and stateIndexB are advanced by readPrimary, readSecondary, readTertiary and
         * fallbackColor, separately from stateA and stateB.
         */
        private var stateIndexA: Int = 0

        private var stateIndexB: Int = 0

        /**
         * keyOne, keyTwo and keyThree are used by decodeString. The first two are XORed with
         * XOR_MASK before they shift offsets and counts, and keyThree is passed to a reflected
         * helper.
         */
        private var keyOne: Int = 0

        private var keyTwo: Int = 0

        private var keyThree: Int = 0

        /**
         * byteTable and intTable start empty in init. decodeString reads byteTable and decodeInts
         * reads intTable as its key table.
         */
        private var byteTable: ByteArray? = null

        private var intTable: IntArray? = null

        /**
         * initTables runs first, so tableBytes is set before any decode. The starting counters 0
         * and 1 fix the parity sequence that the first helper calls see, as in the traces above.
         */
        init {
            initTables()
            stateA = 0
            stateB = 1
            stateIndexA = 0
            stateIndexB = 1
            keyOne = 717917619
            keyTwo = 71961201
            keyThree = -1239942280
            byteTable = byteArrayOf()
            intTable = intArrayOf()
        }

        // Decodes pairs of 32-bit words into characters using the int key table.
        private fun decodeInts(data: IntArray, length: Int, out: Array<Any?>) {
            // state carries the block position and the two halves between rounds, and it is handed
            // to the reflected helpers.
            val state = BlockState()
            val block = CharArray(4)
            // Each input word yields two chars, so chars has room for exactly data.size * 2.
            val chars = CharArray(data.size * 2)
            // This first pass over intTable only determines keyCount, the size of the schedule.
            var keys = intTable
            if (keys != null) {
                val count = keys.size
                val decoded = IntArray(count)
                var index = 0
                // Comparing the chosen 41 or 79 with 41 is the same as the test index < count.
                while ((if (index < count) 41 else 79) == 41) {
                    val counter = stateA + 17
                    stateB = counter % 128
                    // Both branches make the same reflected call. They differ in the class-lookup
                    // arguments and in how index advances.
                    if ((if (counter % 2 == 0) 0 else 1) != 1) {
                        val key = keys[index]
                        val value = try {
                            val args = arrayOf<Any?>(key)
                            // All three passes look up cache key 2088758631, so whichever branch
                            // first resolves the method decides which Method is reused afterwards.
                            val cache = MethodCache.cache
                            var method = cache.get(2088758631)
                            if (method == null) {
                                val owner = MethodCache.loadClass(View.MeasureSpec.getMode(0) + 34,
                                    (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1194) as Class<*>
                                val zero = 0.toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(zero, (zero.toInt() or 0x13).toByte(), zero.toShort(), name)
                                // The method name comes from decodeChars and the method takes one
                                // primitive int. It is invoked with a null receiver, so it must be
                                // static.
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(2088758631, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            // Unwraps the InvocationTargetException so that the helper's own
                            // exception propagates. Failures without a cause, such as a missing
                            // method, are rethrown unchanged.
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                        index = index shl 1
                        continue
                    }
                    val key = keys[index]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = MethodCache.cache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val owner = MethodCache.loadClass(34 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (Process.myPid() shr 22).toChar(),
                                1193 - MotionEvent.axisFromString("")) as Class<*>
                            val zero = 0.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(zero, (zero.toInt() or 0x13).toByte(), zero.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                }
                keys = decoded
            }
            // If intTable is null, this throws NullPointerException; init sets intTable to a
            // non-null array.
            val keyCount = keys!!.size
            val keySchedule = IntArray(keyCount)
            // The second pass maps intTable through the same helper again, and these are the
            // values actually copied into the schedule.
            var sourceKeys = intTable
            if (sourceKeys != null) {
                val count = sourceKeys.size
                val decoded = IntArray(count)
                for (index in 0 until count) {
                    val key = sourceKeys[index]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = MethodCache.cache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val classSeed = 34 - TextUtils.getOffsetAfter("", 0)
                            val classChar = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = MethodCache.loadClass(classSeed, classChar,
                                1195 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)) as Class<*>
                            val zero = 0.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(zero, (zero.toInt() or 0x13).toByte(), zero.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                sourceKeys = decoded
            }
            // Both passes read the same intTable, so the copied length matches keyCount and the
            // schedule is filled completely.
            System.arraycopy(sourceKeys, 0, keySchedule, 0, keyCount)
            state.position = 0
            while (true) {
                var position = state.position
                // Each block reads data[position] and data[position + 1], so an odd-length data
                // array throws ArrayIndexOutOfBoundsException on its last word.
                if (position < data.size) {
                    val word = data[position]
                    // The upper and lower 16 bits of each word become separate chars, then are
                    // recombined below into 32-bit halves.
                    block[0] = (word shr 16).toChar()
                    val high = block[0]
                    block[1] = word.toChar()
                    val low = block[1]
                    block[2] = (data[position + 1] shr 16).toChar()
                    val nextHigh = block[2]
                    // Only the local copy moves forward to read the second word; state.position is
                    // not changed here.
                    position++
                    block[3] = data[position].toChar()
                    val nextLow = block[3]
                    state.left = (high.code shl 16) + low.code
                    state.right = (nextHigh.code shl 16) + nextLow.code
                    BlockState.swapKeys(keySchedule)
                    // Each round XORs the left half with that round's schedule entry and derives a
                    // value from it through mix and a reflected helper. The halves then swap, so
                    // the old right half becomes the new left.
                    for (round in 0 until 16) {
                        val counter = stateA + 99
                        stateB = counter % 128
                        state.left = state.left xor keySchedule[round]
                        val mixed = BlockState.mix(state.left)
                        val next = try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            val cache = MethodCache.cache
                            var method = cache.get(-525720768)
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val scrollFriction1 = ViewConfiguration.getScrollFriction()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = MethodCache.loadClass(
                                    52 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    (9558 - (if (scrollFriction1 > 0.0f) 1 else if (scrollFriction1 == 0.0f) 0 else -1)).toChar(),
                                    3032 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)) as Class<*>
                                val zero = 0.toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(zero, (zero.toInt() or 0xf).toByte(), zero.toShort(), name)
                                // This helper is looked up with the parameter types Object, int,
                                // Object, Object, matching the four arguments built above, and its
                                // result is cast to Int.
                                method = owner.getMethod(name[0] as String, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                                cache.put(-525720768, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = next
                    }
                    val left = state.left
                    val right = state.right
                    // After the rounds, the halves are crossed and XORed with schedule entries 16
                    // and 17.
                    val newRight = left xor keySchedule[16]
                    state.right = newRight
                    val newLeft = right xor keySchedule[17]
                    state.left = newLeft
                    // ushr splits the new halves into unsigned upper and lower 16-bit chars, in
                    // left-then-right order.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.swapKeys(keySchedule)
                    val current = state.position
                    // position counts words and each word gives two chars, so block number
                    // position starts at chars index position * 2.
                    chars[current * 2] = block[0]
                    chars[current * 2 + 1] = block[1]
                    chars[current * 2 + 2] = block[2]
                    chars[current * 2 + 3] = block[3]
                    // Nothing else in this loop body writes state.position, so moving on to the
                    // next block depends on this two-argument helper.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = MethodCache.cache
                        var method = cache.get(-1688645334)
                        if (method == null) {
                            val owner = MethodCache.loadClass(View.combineMeasuredStates(0, 0) + 52,
                                (31653 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                2113 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>
                            val zero = 0.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(zero, (zero.toInt() or 0x12).toByte(), zero.toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1688645334, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    continue
                }
                // length must not exceed chars.size, which is two per input word; a larger length
                // throws StringIndexOutOfBoundsException.
                val text = String(chars, 0, length)
                val counter = stateB + 71
                stateA = counter % 128
                out[0] = text
                return
            }
        }

        // Decodes a string from the byte or short table, each character relative to the previous one.
        private fun decodeString(xorKey: Byte, check: Int, seed: Int, offset: Int, shift: Short, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            val key = keyTwo
            var count = try {
                val args = arrayOf<Any?>(check, key)
                val cache = MethodCache.cache
                var method = cache.get(1450409688)
                if (method == null) {
                    val owner = MethodCache.loadClass(67 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (38944 - KeyEvent.getDeadChar(0, 0)).toChar(),
                        829 - TextUtils.indexOf("", "", 0)) as Class<*>
                    val zero = 0.toByte()
                    val other = zero
                    val name = arrayOfNulls<Any>(1)
                    decodeChars(zero, other, other.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType)
                    cache.put(1450409688, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Only a helper result of exactly -1 sets direct. For any other value, that value
            // itself is the count.
            val flag = if (count == -1) 1 else 0
            val direct: Int
            if (flag != 1) {
                direct = 0
            } else {
                val counter = stateB + 81
                stateA = counter % 128
                direct = 1
            }
            // Choosing 33 or 1 and comparing with 1 is the same as testing direct != 0.
            if ((if (direct != 0) 33 else 1) != 1) {
                val counter = stateB + 37
                stateA = counter % 128
                // The reflected byte mapping below only decides whether bytes is null. The count
                // and the char loop read byteTable directly and apply XOR_MASK themselves.
                var bytes = byteTable
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val raw = bytes[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = MethodCache.cache
                            var method = cache.get(41066018)
                            if (method == null) {
                                val classSeed = (ViewConfiguration.getFadingEdgeLength() shr 16) + 27
                                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = MethodCache.loadClass(classSeed,
                                    ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 52539).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 2165) as Class<*>
                                val zero = 0.toByte()
                                val three = (zero + 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(zero, three, (three - 3).toByte().toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val counter2 = stateB + 9
                    stateA = counter2 % 128
                    val lengthValue: Int
                    // The parity of the updated counter chooses between two count formulas. The
                    // odd branch shifts the unmasked table byte by a keyTwo-derived amount, and
                    // the even branch adds keyTwo XOR XOR_MASK to it.
                    if (counter2 % 2 != 0) {
                        val table = byteTable
                        val first = keyOne
                        val index = try {
                            val args = arrayOf<Any?>(offset, first)
                            val cache = MethodCache.cache
                            var method = cache.get(1450409688)
                            if (method == null) {
                                val classSeed = 66 - TextUtils.lastIndexOf("", '0')
                                val classChar = (38944 - KeyEvent.keyCodeFromString("")).toChar()
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = MethodCache.loadClass(classSeed, classChar,
                                    830 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)) as Class<*>
                                val zero = 0.toByte()
                                val other = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(zero, other, other.toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                cache.put(1450409688, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The table entry is XORed with the mask and truncated to a signed byte.
                        // The JVM shift uses only the low five bits of the shift count.
                        lengthValue = (table!![index].toLong() xor XOR_MASK).toInt().toByte().toInt() shl
                            (keyTwo.toLong() * -1106683041972352391L).toInt()
                    } else {
                        val table = byteTable
                        val first = keyOne
                        val index = try {
                            val args = arrayOf<Any?>(offset, first)
                            val cache = MethodCache.cache
                            var method = cache.get(1450409688)
                            if (method == null) {
                                val length = PointF.length(0.0f, 0.0f)
                                val owner = MethodCache.loadClass(
                                    67 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                                    (38944 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 829) as Class<*>
                                val zero = 0.toByte()
                                val other = zero
                                val name = arrayOfNulls<Any>(1)
                                decodeChars(zero, other, other.toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType)
                                cache.put(1450409688, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        lengthValue = (table!![index].toLong() xor XOR_MASK).toInt().toByte().toInt() +
                            (keyTwo.toLong() xor XOR_MASK).toInt()
                    }
                    // Truncating to a byte keeps the count in -128..127, and a count of zero or
                    // less skips decoding entirely.
                    count = lengthValue.toByte().toInt()
                } else {
                    // Without a byte table, the count is read from shortTable at offset plus the
                    // keyOne term, truncated to a short, and then adjusted by the keyTwo term.
                    count = ((shortTable!![offset + (keyOne.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort().toInt() + (keyTwo.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                    val counter2 = stateB + 33
                    stateA = counter2 % 128
                }
            }
            // When the count is zero or less, out[0] receives the empty builder's string.
            if (count > 0) {
                // The starting index is offset + count - 2, plus the keyOne term, plus 1 on the
                // direct path. The loop then walks downwards from there, one entry per char after
                // the first.
                state.position = offset + count - 2 + (keyOne.toLong() xor XOR_MASK).toInt() + (if (direct != 0) 1 else 0)
                val third = keyThree
                val result = try {
                    // The helper receives state, seed, keyThree and the builder. Its result is
                    // cast to StringBuilder and then has state.current appended, so a result of
                    // any other type throws ClassCastException.
                    val args = arrayOf<Any?>(state, seed, third, builder)
                    val cache = MethodCache.cache
                    var method = cache.get(1865008631)
                    if (method == null) {
                        val owner = MethodCache.loadClass(40 - ImageFormat.getBitsPerPixel(0),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 182) as Class<*>
                        method = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        cache.put(1865008631, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                // previous holds the last char written, because every later char is stored as an
                // offset from it.
                state.previous = state.current
                // This XORed copy is only tested for null to set fromBytes. The loop below reads
                // byteTable again and applies the mask itself.
                var decodedTable = byteTable
                if (decodedTable != null) {
                    val size = decodedTable.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val counter = stateA + 91
                        stateB = counter % 128
                        decoded[index] = (decodedTable[index].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    decodedTable = decoded
                }
                val fromBytes: Int
                if (decodedTable != null) {
                    val counter = stateA + 11
                    stateB = counter % 128
                    fromBytes = 1
                } else {
                    fromBytes = 0
                }
                // count starts at 1 because the first char came from the helper, so the loop
                // appends count - 1 more chars.
                state.count = 1
                while ((if (state.count < count) 1 else 0) == 1) {
                    val counter = stateB + 23
                    stateA = counter % 128
                    // The loop continues only while the updated counter is even; an odd counter
                    // ends it with NullPointerException.
                    if (counter % 2 == 0) {
                        if (fromBytes != 0) {
                            // The post-decrement reads the current index and then moves one entry
                            // down.
                            val value = (byteTable!![state.position--].toLong() xor XOR_MASK).toInt().toByte()
                            // (value + shift) wraps to a signed byte before the XOR. Example:
                            // previous 'a' (97), value + shift = 3, xorKey = 0 gives 97 + 3 = 100,
                            // which is 'd'.
                            state.current = (state.previous.code +
                                ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            // The short-table path is the same as the byte path, except that value
                            // + shift wraps to a signed short.
                            val value = (shortTable!![state.position--].toLong() xor XOR_MASK).toInt().toShort()
                            state.current = (state.previous.code +
                                ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                        continue
                    }
                    throw NullPointerException()
                }
            }
            out[0] = builder.toString()
        }

        @JvmStatic
        fun fallbackColor(args: Array<Any?>, first: Int, second: Int, third: Int): Any {
            val counter = stateIndexA + 51
            stateIndexB = counter % 128
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // The sign of the zoom-controls timeout, mapped to -1, 0 or 1, is subtracted from 119
            // to form xorKey.
            val xorKey = (119 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte()
            val check = (ViewConfiguration.getTouchSlop() shr 8) - 1
            val seed = (Process.myPid() shr 22) + 1302466338
            val offset = -780175292 - View.MeasureSpec.getSize(0)
            val shift = (TextUtils.indexOf("", "", 0, 0) - 114).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(xorKey, check, seed, offset, shift, out)
            val color = Color.parseColor((out[0] as String).intern())
            // stateIndexB is updated twice, both times from stateIndexA, so the second write
            // replaces the first.
            val counter2 = stateIndexA + 21
            stateIndexB = counter2 % 128
            return color
        }

        private fun fallbackColorValue(): Int =
            fallbackColor(arrayOfNulls<Any>(0), -1066454811, 1066454811, System.currentTimeMillis().toInt()) as Int

        // Builds a short name from the byte table; single-byte names never read the table.
        private fun decodeChars(lengthSeed: Byte, startSeed: Byte, offsetSeed: Short, out: Array<Any?>) {
            var index = 4 - offsetSeed * 2
            val table = tableBytes
            var value = startSeed + 102
            val size = 1 - lengthSeed * 4
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            if (table == null) {
                index++
                position = -1
                value = last + value
            }
            while (true) {
                // The byte is written before the termination check, so a one-byte name ends after
                // this store without reading the table.
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each further byte is the running sum of the table bytes, so one wrong table
                // entry also changes every byte after it.
                val next = table!![index]
                index++
                value = next + value
            }
        }

        /**
         * Called from the companion's init before the counters and keys are set. It puts an empty
         * array in tableBytes and sets tableMask to 255.
         */
        internal fun initTables() {
            tableBytes = byteArrayOf()
            tableMask = 255
        }
    }
}
