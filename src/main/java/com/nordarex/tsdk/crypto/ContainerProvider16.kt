/*
 * Acts as a zero-argument function that yields a ScreenConfig built from three decoded strings, an
 * item set from ItemSetProvider, an AnimationSpec and the default display mode. Decoding runs
 * through decode, which maps the key table and key char through static methods found by
 * reflection, reverses a pairwise grid substitution and then applies an XOR to every char. Each
 * reflected Method is looked up once and cached in ReflectionCache.methods under a fixed integer
 * key, and its name comes from buildName, which reads byteTable. The initializer therefore sets
 * byteTable and the key fields before invoke or build can run. The counter fields change on every
 * call, and the parity of their sums picks branches.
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

internal object ContainerProvider16 : () -> ScreenConfig {

    /**
     * Byte source for buildName; set by initTable.
     */
    private var byteTable: ByteArray? = null
    private var tableSeed = 0
    /**
     * Passed through the cached char-mapping method in decode, whose mapped code becomes the grid
     * width.
     */
    private var keyChar = '\u0000'
    /**
     * Key table that decode maps char by char; the mapped copy is the grid read at row * width +
     * column.
     */
    private var keyChars: CharArray? = null
    /**
     * These four counters are updated by adding a constant and reducing mod 128, so they stay in
     * 0..127; the parity of the unreduced sum selects a branch.
     */
    private var decodeCounter = 0
    private var decodeState = 0
    private var callCounter = 0
    private var callState = 0

    /**
     * Runs initTable before initKeys and before any call, so buildName and decode find their
     * tables set.
     */
    init {
        initTable()
        decodeCounter = 0
        decodeState = 1
        callCounter = 0
        callState = 1
        initKeys()
        val step = callCounter + 25
        callState = step % 128
        if (step % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 17 / 0
        }
    }

    // Decodes a string by pairwise substitution over the key table, then XOR with 0x359a.
    private fun decode(shift: Byte, input: String?, length: Int, out: Array<Any?>) {
        // A null input leaves chars null, so any later chars!! access for a nonzero length throws
        // a NullPointerException.
        val chars: CharArray?
        if (input != null) {
            val step = decodeCounter + 27
            decodeState = step % 128
            if (step % 2 == 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            chars = input.toCharArray()
            val next = decodeState + 37
            decodeCounter = next % 128
        } else {
            chars = null
        }
        val state = UiMessageCallbackKtWhenMappings()
        // Each key char is mapped through the method cached under -2089971396, which takes an int
        // code and returns a Char; an empty keyChars skips the loop and yields an empty grid.
        var table = keyChars
        if (table != null) {
            val size = table.size
            val mapped = CharArray(size)
            var index = 0
            while (index < size) {
                val step = decodeCounter + 61
                decodeState = step % 128
                if (step % 2 == 0) {
                    val c = table[index]
                    val mappedChar = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        // Once resolved, the Method is stored, so later calls skip loadClass and
                        // buildName.
                        var method = cache[-2089971396]
                        if (method == null) {
                            val loaderClass = ReflectionCache.loadClass(
                                38 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                (58892 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                                Color.red(0) + 2037
                            ) as Class<*>
                            val b1 = 0.toByte()
                            val b2 = b1
                            val names = arrayOfNulls<Any>(1)
                            buildName(b1, b2.toInt(), b2, names)
                            method = loaderClass.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[-2089971396] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the exception that reflection wraps around a failure, so callers
                        // see the underlying cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index = index ushr 1
                    continue
                }
                val c = table[index]
                val mappedChar = try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectionCache.methods
                    var method = cache[-2089971396]
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val loaderClass = ReflectionCache.loadClass(
                            37 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 58892).toChar(),
                            TextUtils.indexOf("", "", 0) + 2037
                        ) as Class<*>
                        val b1 = 0.toByte()
                        val b2 = b1
                        val names = arrayOfNulls<Any>(1)
                        buildName(b1, b2.toInt(), b2, names)
                        method = loaderClass.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
                index++
            }
            table = mapped
        }
        // Grid width is the code of keyChar after the same mapping used for the key table.
        val width: Int = try {
            val args = arrayOf<Any?>(keyChar.code)
            val cache = ReflectionCache.methods
            var method = cache[-2089971396]
            if (method == null) {
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val loaderClass = ReflectionCache.loadClass(
                    39 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                    (58892 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                    2036 - android.os.Process.getGidForName("")
                ) as Class<*>
                val b1 = 0.toByte()
                val b2 = b1
                val names = arrayOfNulls<Any>(1)
                buildName(b1, b2.toInt(), b2, names)
                method = loaderClass.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            ((method as Method).invoke(null, *args) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairEnd: Int
        // An odd length decodes its last char alone by subtracting shift; for length 5, pairEnd is
        // 4, result[4] = chars[4] - shift, and pairs start at 0 and 2.
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
        } else {
            pairEnd = length
        }
        if (pairEnd > 1) {
            // state carries the current position and the row and column fields that the reflected
            // grid methods work with.
            state.position = 0
            val step = decodeState + 29
            decodeCounter = step % 128
            while (true) {
                val position = state.position
                if (position >= pairEnd) {
                    break
                }
                var counter = decodeCounter
                val next = counter + 71
                decodeState = next % 128
                val first = chars!![position]
                state.firstChar = first
                val second = chars[position + 1]
                state.secondChar = second
                // Distinct chars in a pair go through the grid, while equal chars only have shift
                // applied.
                if (first != second) {
                    val cache = ReflectionCache.methods
                    // The 13-argument reflected call returns an int that is compared with
                    // state.secondColumn to pick the substitution rule.
                    val columnResult = try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        var method = cache[-2029485309]
                        if (method == null) {
                            val loaderClass = ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 48,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                2728 - Color.blue(0)
                            ) as Class<*>
                            val b1 = 0.toByte()
                            val b2 = (b1 + 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            buildName(b1, b2.toInt(), (b2 - 1).toByte(), names)
                            val name = names[0] as String
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java
                            )
                            method = loaderClass.getMethod(name, *types)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // When the result equals secondColumn, a second reflected call supplies the
                    // first grid index, and the second index is computed directly.
                    val secondColumn = state.secondColumn
                    if (columnResult == secondColumn) {
                        val firstIndex = try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            var method = cache[1124461150]
                            if (method == null) {
                                val loaderClass = ReflectionCache.loadClass(
                                    53 - View.getDefaultSize(0, 0),
                                    (android.os.Process.myPid() shr 22).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 1054
                                ) as Class<*>
                                val b1 = 0.toByte()
                                val b2 = (b1 + 2).toByte()
                                val names = arrayOfNulls<Any>(1)
                                buildName(b1, b2.toInt(), (b2 - 2).toByte(), names)
                                val name = names[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                    Any::class.java, intType, intType, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = loaderClass.getMethod(name, *types)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // For width 5, secondRow 2 and secondColumn 3, secondIndex is 2 * 5 + 3 =
                        // 13.
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val pos = state.position
                        result[pos] = table!![firstIndex]
                        result[pos + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Same row: both columns move one place left with wraparound, and adding
                        // width before % keeps the value nonnegative; column 0 with width 5
                        // becomes (0 + 5 - 1) % 5 = 4.
                        if (firstRow == secondRow) {
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecondColumn = state.secondColumn
                            val pos = state.position
                            result[pos] = table!![firstRow * width + firstColumn]
                            result[pos + 1] = table[secondRow * width + shiftedSecondColumn]
                        } else {
                            // Different rows: the columns swap, so the first char is read at
                            // (firstRow, secondColumn) and the second at (secondRow, firstColumn).
                            val secondIndex = secondRow * width + state.firstColumn
                            val pos = state.position
                            result[pos] = table!![firstRow * width + secondColumn]
                            result[pos + 1] = table[secondIndex]
                        }
                    }
                } else {
                    // The parity of counter + 97 decides how the equal pair is written; on the odd
                    // path each char has shift subtracted.
                    val branch = counter + 97
                    decodeState = branch % 128
                    var pos = position
                    if (branch % 2 == 0) {
                        result[pos] = (first.code / shift).toChar()
                        pos--
                        result[pos] = (second.code * shift).toChar()
                    } else {
                        result[pos] = (first.code - shift).toChar()
                        pos++
                        result[pos] = (second.code - shift).toChar()
                    }
                    counter += 47
                    decodeState = counter % 128
                }
                // Moves to the next pair, and the loop ends once position reaches pairEnd.
                state.position += 2
            }
        }
        // The XOR covers every char, including an odd trailing one that skipped the grid.
        for (i in 0 until length) {
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        // The decoded string is handed back through out[0] rather than as a return value.
        out[0] = String(result)
    }

    /**
     * Delegates to build and updates callState before and after.
     */
    override fun invoke(): ScreenConfig {
        val step = callCounter + 119
        callState = step % 128
        val container = build()
        val next = callCounter + 101
        callState = next % 128
        return container
    }

    /**
     * Decodes three strings, each with its own shift and length, interns them and passes them with
     * the items, animation and mode to ScreenConfig in constructor order; it returns the container
     * only when callCounter + 91 is odd.
     */
    fun build(): ScreenConfig {
        val firstShift = (26 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
        val firstLength = (ViewConfiguration.getTapTimeout() shr 16) + 4
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstShift, "", firstLength, firstOut)
        val firstText = (firstOut[0] as String).intern()
        val secondShift = (Gravity.getAbsoluteGravity(0, 0) + 77).toByte()
        val secondLength = TextUtils.indexOf("", '0', 0, 0) + 36
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, "", secondLength, secondOut)
        val secondText = (secondOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val items = ItemSetProvider.obtain(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        // Uses the default curve with the values 0 and 250.
        val animation = AnimationSpec(AnimationCurve.DEFAULT, 0, 250)
        val mode = DisplayMode.DEFAULT
        val thirdShift = (93 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()
        val thirdLength = ExpandableListView.getPackedPositionType(0L) + 155
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdShift, "", thirdLength, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()
        val container = ScreenConfig(firstText, secondText, items, animation, mode, thirdText)
        val step = callCounter + 91
        callState = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Sets the single key char and an empty key table, which decode reads on every call.
     */
    fun initKeys() {
        keyChar = '\u59cf'
        keyChars = charArrayOf()
    }

    // Builds a method name from the running sums of byteTable; each byte becomes one char.
    private fun buildName(lengthFactor: Byte, seed: Int, offsetFactor: Byte, out: Array<Any?>) {
        // Every caller passes 0 for lengthFactor and offsetFactor, so length is 1 and index starts
        // at 4; seed is 0, 1 or 2, giving starting values 116, 114 or 112.
        var index = 4 - offsetFactor * 4
        val length = 1 - lengthFactor * 4
        var value = 116 - seed * 2
        val table = byteTable
        val bytes = ByteArray(length)
        var pos: Int
        // Without a table, value is reset to length + index before the first byte is written.
        if (table == null) {
            value = length + index
            index++
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            val next = pos + 1
            bytes[pos] = value.toByte()
            // With length 1, the loop writes one byte and returns before reading byteTable; longer
            // names add successive table bytes as running sums.
            if (next == length) {
                // Masking with 0xff maps each byte to a char in 0..255 instead of a sign-extended
                // value.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value += table!![index]
            index++
            pos = next
        }
    }

    /**
     * Must run before buildName reads table bytes for any name longer than one char.
     */
    fun initTable() {
        byteTable = byteArrayOf()
        tableSeed = 73
    }
}
