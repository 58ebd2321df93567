package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal object ScrollContainerFactory42 : Function0<ContainerConfig> {

    /**
     * Byte source for decodeFromBytes; element 3, negated, is also the start value for the name of
     * the character-mapping method.
     */
    private var obfuscatedBytes: ByteArray? = null
    private var stringKey: Int = 175

    /**
     * Run through the same reflected character method as the grid entries; the code of the
     * returned char is the grid's row length.
     */
    private var seedChar: Char = '\u59cf'
    /**
     * Grid read row-major, so the cell at row r and column c sits at index r * gridSize + c.
     */
    private var alphabet: CharArray? = null

    /**
     * Read only by decryptString and only ever assigned zero, so that method always starts from a
     * step of 115.
     */
    private var state: Int = 0
    /**
     * Written on several paths but never read in this object.
     */
    private var slot: Int = 1
    /**
     * counterA and counterB are stepped modulo 128 and kept in 0 to 127; none of their values
     * affect a returned container.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1

    init {
        init0()
        state = 0
        slot = 1
        counterA = 0
        counterB = 1
        initAlphabet()
        // With counterB just set to 1, step is 48, so counterA becomes 48 and the branch below is
        // not taken.
        val step = counterB + 47
        counterA = step % 128
        if ((if (step % 2 != 0) 0 else 1) == 0) {
            val unreachable = 44 / 0
        }
    }

    override fun invoke(): ContainerConfig {
        // Starting from counterA of 0, counterB becomes 95, createContainer then sets it to 17,
        // and counterA ends at 82.
        val step = counterA + 95
        counterB = step % 128
        val container = createContainer()
        val nextStep = counterB + 65
        counterA = nextStep % 128
        return container
    }

    fun createContainer(): ContainerConfig {
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // Maps the sign of the timeout to a shift: positive gives 0, zero gives -1, negative gives
        // -2.
        val firstShift = ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toByte()
        // For any timeout below 65536 ms the shift right by 16 yields 0, so the length is 4; the
        // same holds for the tap timeout below, which gives 13.
        val firstLength = 4 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstShift, "", firstLength, firstOut)
        // Interning returns the canonical String instance, so equal decoded values share one
        // object.
        val first = (firstOut[0] as String).intern()

        val secondShift = (KeyEvent.keyCodeFromString("") + 66).toByte()
        val secondLength = 13 - (ViewConfiguration.getTapTimeout() shr 16)
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondShift, "", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val set = SetDispatcher.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Nothing>
        val dependency = DependencyEntry(DependencyKind.DEFAULT, 1)
        val policy = ContainerPolicy.DEFAULT

        val thirdShift = (KeyEvent.getDeadChar(0, 0) + 14).toByte()
        // Color.argb with all zero parts returns 0, so this length is always 101.
        val thirdLength = 101 - Color.argb(0, 0, 0, 0)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdShift, "", thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()

        // Argument order matters: the first, second and third decoded strings go to the first,
        // second and last constructor slots.
        val container = ContainerConfig(first, second, set, dependency, policy, third)
        val step = counterA + 17
        counterB = step % 128
        return container
    }

    /**
     * Decodes [input] pairwise through a substitution grid built from [alphabet], then removes
     * an XOR mask. The result is stored in `out[0]`.
     */
    private fun decryptString(shift: Byte, input: String, length: Int, out: Array<Any?>) {
        // state stays 0, so step is 115, which is odd, and the decoding branch runs; an even step
        // would reach the NullPointerException at the end.
        val step = state + 115
        slot = step % 128
        if ((if (step % 2 == 0) 69 else 7) != 69) {
            val source = input.toCharArray()
            val mappings = UiMessageCallbackKtWhenMappings()
            var table = alphabet
            try {
                // Every grid entry is replaced by the result of the reflected char method before
                // use, so lookups below read the converted grid, not the raw alphabet.
                if ((if (table != null) 0 else 9) != 9) {
                    val tableStep = state + 107
                    slot = tableStep % 128
                    val tableLength = table!!.size
                    val decodedTable = CharArray(tableLength)
                    for (index in 0 until tableLength) {
                        val entry = table[index]
                        val entryArgs = arrayOf<Any?>(entry.code)
                        val entryCache = ReflectionCache.methodCache
                        // The grid entries and seedChar share this cache key, so whichever path
                        // runs first loads the method and the other reuses it.
                        var entryMethod = entryCache[-2089971396]
                        if (entryMethod == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                38 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (ImageFormat.getBitsPerPixel(0) + 58893).toChar(),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2037
                            ) as Class<*>
                            val zero: Byte = 0
                            val start = (-obfuscatedBytes!![3]).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeFromBytes(zero.toShort(), zero.toShort(), start.toShort(), nameOut)
                            entryMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            entryCache[-2089971396] = entryMethod
                        }
                        // Reflection passes the int argument and the method's char result comes
                        // back boxed, hence the cast.
                        decodedTable[index] = (entryMethod as Method).invoke(null, *entryArgs) as Char
                    }
                    table = decodedTable
                }

                val seed = seedChar
                val seedArgs = arrayOf<Any?>(seed.code)
                val cache = ReflectionCache.methodCache
                var seedMethod = cache[-2089971396]
                if (seedMethod == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val classSeed = 39 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    val classKey = (58892 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        classSeed, classKey,
                        2037 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    ) as Class<*>
                    val zero: Byte = 0
                    val start = (-obfuscatedBytes!![3]).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeFromBytes(zero.toShort(), zero.toShort(), start.toShort(), nameOut)
                    seedMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-2089971396] = seedMethod
                }
                // gridSize is the row length used in every row * gridSize + column index below.
                val gridSize = ((seedMethod as Method).invoke(null, *seedArgs) as Char).code

                val decoded = CharArray(length)
                val pairedLength: Int
                // An odd length leaves one unpaired character; for length 5, pairs cover indexes 0
                // to 3 and index 4 is only reduced by shift.
                if (length % 2 != 0) {
                    pairedLength = length - 1
                    decoded[pairedLength] = (source[pairedLength].code - shift).toChar()
                    val oddStep = state + 35
                    slot = oddStep % 128
                } else {
                    pairedLength = length
                }
                // With length 1 or 0 no pair exists and only the XOR pass below runs.
                if (pairedLength > 1) {
                    mappings.position = 0
                    while (true) {
                        var position = mappings.position
                        if (position >= pairedLength) {
                            break
                        }
                        val firstChar = source[position]
                        mappings.firstChar = firstChar
                        val secondChar = source[position + 1]
                        mappings.secondChar = secondChar
                        // Two equal characters are not looked up in the grid; each is only reduced
                        // by shift.
                        if ((if (firstChar == secondChar) 90 else 6) != 6) {
                            decoded[position] = (firstChar.code - shift).toChar()
                            // Only the local copy advances here; mappings.position is unchanged,
                            // so the loop still moves on by exactly two.
                            position++
                            decoded[position] = (secondChar.code - shift).toChar()
                        } else {
                            val columnArgs = arrayOf<Any?>(
                                mappings, mappings, gridSize, mappings, mappings, gridSize, mappings,
                                mappings, gridSize, mappings, mappings, gridSize, mappings
                            )
                            // The reflected method receives mappings and gridSize; its result is
                            // compared with mappings.secondColumn to pick one of the grid rules
                            // below.
                            var columnMethod = cache[-2029485309]
                            if (columnMethod == null) {
                                val owner = ReflectionCache.loadClass(
                                    (Process.myPid() shr 22) + 48,
                                    TextUtils.indexOf("", "", 0, 0).toChar(),
                                    2728 - TextUtils.getOffsetBefore("", 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val lengthSeed = zero
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeFromBytes(zero.toShort(), lengthSeed.toShort(), (lengthSeed + 1).toShort(), nameOut)
                                val methodName = nameOut[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java
                                )
                                columnMethod = owner.getMethod(methodName, *parameterTypes)
                                cache[-2029485309] = columnMethod
                            }
                            val columnCheck = (columnMethod as Method).invoke(null, *columnArgs) as Int
                            val secondColumn = mappings.secondColumn
                            // When the result matches secondColumn, the first output comes from
                            // the reflected index method and the second from the second
                            // character's own row and column.
                            if ((if (columnCheck == secondColumn) 31 else 53) != 53) {
                                val indexArgs = arrayOf<Any?>(
                                    mappings, mappings, gridSize, gridSize, mappings, mappings,
                                    gridSize, gridSize, mappings, gridSize, mappings
                                )
                                var indexMethod = cache[1124461150]
                                if (indexMethod == null) {
                                    val owner = ReflectionCache.loadClass(
                                        (ViewConfiguration.getEdgeSlop() shr 16) + 53,
                                        (TextUtils.indexOf("", '0') + 1).toChar(),
                                        ExpandableListView.getPackedPositionGroup(0L) + 1053
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val lengthSeed = zero
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeFromBytes(zero.toShort(), lengthSeed.toShort(), lengthSeed.toShort(), nameOut)
                                    val methodName = nameOut[0] as String
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType,
                                        Any::class.java
                                    )
                                    indexMethod = owner.getMethod(methodName, *parameterTypes)
                                    cache[1124461150] = indexMethod
                                }
                                val firstIndex = (indexMethod as Method).invoke(null, *indexArgs) as Int
                                val secondIndex = mappings.secondRow * gridSize + mappings.secondColumn
                                val target = mappings.position
                                decoded[target] = table!![firstIndex]
                                decoded[target + 1] = table[secondIndex]
                            } else {
                                val firstRow = mappings.firstRow
                                val secondRow = mappings.secondRow
                                if ((if (firstRow == secondRow) 2 else 25) != 25) {
                                    // Same row: both columns move one place left and wrap, so with
                                    // gridSize 5 column 0 becomes 4 and column 3 becomes 2.
                                    mappings.firstColumn = (mappings.firstColumn + gridSize - 1) % gridSize
                                    val firstColumn = mappings.firstColumn
                                    mappings.secondColumn = (secondColumn + gridSize - 1) % gridSize
                                    val shiftedSecondColumn = mappings.secondColumn
                                    val target = mappings.position
                                    decoded[target] = table!![firstRow * gridSize + firstColumn]
                                    decoded[target + 1] = table[secondRow * gridSize + shiftedSecondColumn]
                                } else {
                                    // Different rows: each character keeps its own row but takes
                                    // the other's column, so cells (1, 4) and (3, 0) become (1, 0)
                                    // and (3, 4).
                                    val secondIndex = secondRow * gridSize + mappings.firstColumn
                                    val target = mappings.position
                                    decoded[target] = table!![firstRow * gridSize + secondColumn]
                                    decoded[target + 1] = table[secondIndex]
                                }
                            }
                        }
                        mappings.position += 2
                    }
                }
                // The mask is applied to every character, the unpaired odd one included; a char of
                // 0x0001 becomes 0x359b.
                for (index in 0 until length) {
                    decoded[index] = (decoded[index].code xor 0x359a).toChar()
                }
                out[0] = String(decoded)
                return
            } catch (e: Throwable) {
                // Reflection wraps a thrown exception in InvocationTargetException, so the
                // underlying cause is rethrown when present; an exception with no cause is
                // rethrown as is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }
        throw NullPointerException()
    }

    private fun initAlphabet() {
        seedChar = '\u59cf'
        alphabet = charArrayOf()
    }

    /**
     * Builds a string one byte at a time: the first byte is startSeed * 2 + 112 and each later
     * byte is the previous value minus the next source byte, read from index 4 - offsetSeed * 2
     * onward. The string has lengthSeed * 3 + 1 characters. Every call in this object passes a
     * lengthSeed of zero, so each decoded name is one character long.
     */
    private fun decodeFromBytes(offsetSeed: Short, lengthSeed: Short, startSeed: Short, out: Array<Any?>) {
        var index = 3 - offsetSeed * 2
        var value = startSeed * 2 + 112
        val length = lengthSeed * 3 + 1

        val source = obfuscatedBytes
        val bytes = ByteArray(length)
        var position = -1
        val last = length - 1
        // With no source array the first byte is value minus index instead of value alone.
        if (source == null) {
            position = -1
            value = -index + value
        }
        while (true) {
            // index is advanced before the read below, so with offsetSeed 0 the first byte read is
            // at index 4.
            position++
            index++
            bytes[position] = value.toByte()

            if (position == last) {
                // Each byte becomes the char with the same low eight bits.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            } else {
                // Byte arithmetic wraps: a running value of 300 is stored as the byte 44, and
                // later subtractions keep using the full int value.
                value = -source!![index] + value
            }
        }
    }

    private fun init0() {
        // Fills the byte source that decodeFromBytes and decryptString read; it must run before
        // either of them.
        obfuscatedBytes = byteArrayOf()
        stringKey = 175
    }
}
