/*
 * Builds ScrollContainer instances whose three text fields are recovered at run time by a
 * character-pair table cipher. The per-character and per-pair steps come from static methods that
 * are found by reflection and cached in ReflectionRegistry.methodCache. Calling the object runs
 * createContainer, which decodes three strings, interns them, and combines them with a channel
 * set, an AnimationSpec and the default ContainerStyle. decode reads the table and key that
 * initKeys sets, and methodName reads the bytes that initBytes sets; the init block calls both
 * before anything else. Two pairs of counters, kept below 128, advance as the code runs, and their
 * parity picks some branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Implementing the function type () -> ScrollContainer lets the object itself be passed wherever a
 * container supplier is expected; each call builds a new container.
 */
internal object ScrollContainerFactory6 : () -> ScrollContainer {
    /**
     * Deltas for methodName: each byte after the first is the previous value plus the next entry.
     * Set by initBytes.
     */
    private var methodNameBytes: ByteArray? = null
    private var methodNameSeed: Int = 0
    /**
     * Lookup table indexed as row * keyCode + column. When it is non-null, decode first maps every
     * entry through mapChar, so the stored chars are never indexed directly.
     */
    private var cipherTable: CharArray? = null
    /**
     * Passed through mapChar to obtain keyCode, the table width used in all row and column
     * arithmetic.
     */
    private var cipherKey: Char = '\u0000'
    /**
     * decodeState and decodeToggle stay below 128 because each update takes % 128; decode checks
     * their parity to choose branches.
     */
    private var decodeState: Int = 0
    private var decodeToggle: Int = 1
    /**
     * buildToggle starts at 1 and changes only in invoke, where it is set from an even buildState
     * plus 43, so it stays odd. The % 128 keeps parity.
     */
    private var buildState: Int = 0
    private var buildToggle: Int = 1

    /**
     * The counters are reset to known values between the two initialisers, which must run before
     * any decode or methodName call.
     */
    init {
        initBytes()
        decodeState = 0
        decodeToggle = 1
        buildState = 0
        buildToggle = 1
        initKeys()
        // With buildToggle 1, step is 16, so buildState becomes 16 and the division below is not
        // reached.
        val step = buildToggle + 15
        buildState = step % 128
        // Integrity trap: fails only when the counter state is odd
        if (step % 2 != 0) {
            val trap = 81 / 0
        }
    }

    // Decodes a string with the pair cipher and stores the result in out[0]
    private fun decode(offset: Byte, encoded: String?, length: Int, out: Array<Any?>) {
        val source: CharArray?
        if (encoded != null) {
            // From the initial decodeState 0, step is 9, which is odd, so the conversion below
            // proceeds.
            val step = decodeState + 9
            decodeToggle = step % 128
            if (step % 2 == 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            source = encoded.toCharArray()
        } else {
            source = null
        }
        // mappings carries the current pair, its chars and their row and column values to the
        // reflective helpers. decode reads firstRow, secondRow, firstColumn and secondColumn from
        // it after those calls.
        val mappings = UiMessageCallbackKtWhenMappings()
        var table = cipherTable
        if (table != null) {
            // Entries are mapped into a new array, so cipherTable itself is left unchanged. An
            // empty table gives an empty copy.
            val size = table.size
            val mapped = CharArray(size)
            var index = 0
            while (index < size) {
                val step = decodeToggle + 59
                decodeState = step % 128
                if (step % 2 != 0) {
                    // Only the first mapChar call reaches loadClass, because the method is cached
                    // afterwards. The class arguments differ between the two branches but have no
                    // effect once the method is cached.
                    mapped[index] = mapChar(
                        table[index],
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38,
                        (View.MeasureSpec.getMode(0) + 58892).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2037
                    )
                    index += 0
                    continue
                }
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                mapped[index] = mapChar(
                    table[index],
                    38 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (58892 - View.MeasureSpec.getSize(0)).toChar(),
                    packedPosition.compareTo(0L) + 2037
                )
                index++
            }
            table = mapped
        }
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // keyCode is the table width: indices are row * keyCode + column, and column shifts wrap
        // modulo keyCode.
        val key = mapChar(
            cipherKey,
            38 - Color.red(0),
            (zoomControlsTimeout.compareTo(0L) + 58891).toChar(),
            2037 - Color.alpha(0)
        )
        val keyCode = key.code
        val result = CharArray(length)
        val limit: Int
        // For an odd length the last char has no partner and is only shifted down by offset. For
        // example, length 5 gives limit 4 and result[4] = source[4] - offset.
        if (length % 2 == 0) {
            limit = length
        } else {
            limit = length - 1
            result[limit] = (source!![limit].code - offset).toChar()
        }
        // With limit 0 or 1 there is no pair, so only the trailing char (if any) and the final XOR
        // apply.
        if (limit > 1) {
            val toggle = decodeToggle
            val firstStep = toggle + 33
            decodeState = firstStep % 128
            mappings.position = 0
            val secondStep = toggle + 107
            decodeState = secondStep % 128
            // mappings.position is the loop cursor. It advances by 2 at the bottom of every pass,
            // whichever case ran.
            while (true) {
                var position = mappings.position
                if (position >= limit) {
                    break
                }
                val firstChar = source!![position]
                mappings.firstChar = firstChar
                val secondChar = source[position + 1]
                mappings.secondChar = secondChar
                // Equal chars skip the table and are only shifted down by offset. The local
                // position++ picks the second slot and does not move the cursor.
                if (firstChar == secondChar) {
                    result[position] = (firstChar.code - offset).toChar()
                    position++
                    result[position] = (secondChar.code - offset).toChar()
                } else {
                    val columnResult: Int
                    try {
                        // The method is looked up once under a fixed cache key and then reused, so
                        // the loadClass and methodName arguments matter only on the first call.
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-2029485309]
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                KeyEvent.getDeadChar(0, 0) + 48,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                2728 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            val zero = 0.toByte()
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            methodName(zero.toShort(), minusOne, (-minusOne).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                Any::class.java
                            )
                            method = type.getMethod(name[0] as String, *types)
                            cache[-2029485309] = method
                        }
                        val args = arrayOf<Any?>(
                            mappings, mappings, keyCode, mappings, mappings, keyCode,
                            mappings, mappings, keyCode, mappings, mappings, keyCode, mappings
                        )
                        columnResult = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause passes the original
                        // exception to the caller.
                        throw e.cause ?: e
                    }
                    val secondColumn = mappings.secondColumn
                    // When the helper's result equals secondColumn, a second helper supplies the
                    // first index, while the second index comes straight from secondRow and
                    // secondColumn.
                    if (columnResult == secondColumn) {
                        val step = decodeState + 35
                        decodeToggle = step % 128
                        val firstIndex: Int
                        try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[1124461150]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val type = ReflectionRegistry.loadClass(
                                    53 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    (elapsedRealtime.compareTo(0L) - 1).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 1053
                                ) as Class<*>
                                val zero = 0.toByte()
                                val minusOne = (zero - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                methodName(zero.toShort(), minusOne, (minusOne + 3).toByte().toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                    Any::class.java, intType, intType, Any::class.java, intType, Any::class.java
                                )
                                method = type.getMethod(name[0] as String, *types)
                                cache[1124461150] = method
                            }
                            val args = arrayOf<Any?>(
                                mappings, mappings, keyCode, keyCode, mappings,
                                mappings, keyCode, keyCode, mappings, keyCode, mappings
                            )
                            firstIndex = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = mappings.secondRow * keyCode + mappings.secondColumn
                        val pairPosition = mappings.position
                        result[pairPosition] = table!![firstIndex]
                        result[pairPosition + 1] = table[secondIndex]
                    } else {
                        val firstRow = mappings.firstRow
                        val secondRow = mappings.secondRow
                        // With different rows, each char takes the other's column within its own
                        // row. For example, (row 1, col 0) and (row 3, col 2) give indices 1*k+2
                        // and 3*k+0.
                        if (firstRow != secondRow) {
                            val secondIndex = secondRow * keyCode + mappings.firstColumn
                            val pairPosition = mappings.position
                            result[pairPosition] = table!![firstRow * keyCode + secondColumn]
                            result[pairPosition + 1] = table[secondIndex]
                        } else {
                            val step = decodeState + 107
                            decodeToggle = step % 128
                            // Same row: both columns shift back by one
                            mappings.firstColumn = (mappings.firstColumn + keyCode - 1) % keyCode
                            val firstColumn = mappings.firstColumn
                            // Adding keyCode before subtracting 1 keeps % from going negative:
                            // with keyCode 5, column 0 becomes (0 + 5 - 1) % 5 = 4 rather than -1.
                            mappings.secondColumn = (secondColumn + keyCode - 1) % keyCode
                            val shiftedSecondColumn = mappings.secondColumn
                            val pairPosition = mappings.position
                            result[pairPosition] = table!![firstRow * keyCode + firstColumn]
                            result[pairPosition + 1] = table[secondRow * keyCode + shiftedSecondColumn]
                        }
                    }
                }
                mappings.position += 2
            }
        }
        // Every char, including those taken from the table, is XORed with the same constant as the
        // last step. Applying that XOR twice restores the input.
        var index = 0
        while (index < length) {
            result[index] = (result[index].code xor 0x359a).toChar()
            index++
            val step = decodeState + 21
            decodeToggle = step % 128
        }
        // The result is returned through out[0], and callers read and cast it from there.
        out[0] = String(result)
    }

    // Maps a single char through the reflectively loaded char mapper
    private fun mapChar(value: Char, classArg: Int, classKey: Char, classIndex: Int): Char {
        try {
            val cache = ReflectionRegistry.methodCache
            var method = cache[-2089971396]
            if (method == null) {
                val type = ReflectionRegistry.loadClass(classArg, classKey, classIndex) as Class<*>
                val zero = 0.toByte()
                val minusOne = (zero - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                methodName(zero.toShort(), minusOne, (minusOne + 1).toByte().toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            return (method as Method).invoke(null, value.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * step is even whenever buildToggle is odd, which always holds, so the second branch runs.
     * From the initial state, step is 76; createContainer then leaves buildState at 54, and
     * buildToggle becomes 97.
     */
    override fun invoke(): ScrollContainer {
        val step = buildToggle + 75
        buildState = step % 128
        val container: ScrollContainer
        if (step % 2 != 0) {
            container = createContainer()
            val trap = 84 / 0
        } else {
            container = createContainer()
        }
        val nextStep = buildState + 43
        buildToggle = nextStep % 128
        return container
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ScrollContainer {
        val maxVolume = AudioTrack.getMaxVolume()
        // AudioTrack.getMaxVolume() returns 1.0, so the sign term is 1 and the offset is 36.
        val firstOffset = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 35).toByte()
        // lastIndexOf finds no '0' in an empty string and returns -1, giving length 4.
        val firstLength = TextUtils.lastIndexOf("", '0') + 5
        val first = arrayOfNulls<Any>(1)
        decode(firstOffset, "", firstLength, first)
        val firstText = (first[0] as String).intern()
        val secondOffset = (TextUtils.indexOf("", "", 0, 0) + 44).toByte()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction with all-zero arguments yields 0, so the sign term is 0 and the length
        // is 22.
        val secondLength =
            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 22
        val second = arrayOfNulls<Any>(1)
        decode(secondOffset, "", secondLength, second)
        val secondText = (second[0] as String).intern()
        // Called with no arguments, fixed integer ids and the current time truncated to Int. The
        // unchecked cast is what the annotation above suppresses.
        val channels = SetProvider.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val animation = AnimationSpec(AnimationKind.PRIMARY, 8, 248)
        val style = ContainerStyle.DEFAULT
        // combineMeasuredStates(0, 0) is 0, so the offset is 69.
        val thirdOffset = (69 - View.combineMeasuredStates(0, 0)).toByte()
        val thirdLength = 62 - KeyEvent.keyCodeFromString("")
        val third = arrayOfNulls<Any>(1)
        decode(thirdOffset, "", thirdLength, third)
        val thirdText = (third[0] as String).intern()
        val container = ScrollContainer(firstText, secondText, channels, animation, style, thirdText)
        val step = buildToggle + 53
        buildState = step % 128
        return container
    }

    /**
     * Sets the key char and the table that decode maps before each use. Calling it again resets
     * both.
     */
    internal fun initKeys() {
        cipherKey = '\u59cc'
        cipherTable = charArrayOf()
    }

    // Builds a reflective method name from the seeded byte table
    private fun methodName(count: Short, start: Byte, seed: Int, out: Array<Any?>) {
        val data = methodNameBytes
        // The index is advanced before each read, so the first delta comes from data[start + 5].
        var index = start + 4
        // Each count unit adds four bytes after one leading byte. Every caller here passes count
        // 0, so size is 1, and the loop writes only the starting value and returns without reading
        // data.
        val size = count * 4 + 1
        // The first byte is 116 - 2 * seed, so with size 1 each seed gives a different one-char
        // name.
        var value = 116 - seed * 2
        val bytes = ByteArray(size)
        var written: Int
        if (data == null) {
            written = 0
            // When there is no delta table, the start index is added into the first value.
            value = index + value
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            index++
            if (next == size) {
                // ISO-8859-1 maps each byte to the char with the same unsigned value, so the name
                // has exactly size chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val current = data!![index]
            written = next
            // Each stored byte is the running sum of the deltas, truncated to a byte when it is
            // written.
            value = current + value
        }
    }

    /**
     * Sets the delta table and seed that methodName reads. The init block calls it before
     * initKeys.
     */
    internal fun initBytes() {
        methodNameBytes = byteArrayOf()
        methodNameSeed = 249
    }
}
