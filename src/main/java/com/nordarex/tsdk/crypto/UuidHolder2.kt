/*
 * Holds a UUID and, when an instance is built, computes the parent BaseCipher's keyY with the
 * companion's decodeString. decodeString first maps the encodedTable and tableWidth characters
 * through a method found by reflection. It then walks the buffer two characters at a time, finds
 * each pair in the mapped table by row and column, and XORs every output character with 13722.
 * Reflected methods are loaded through DynamicClasses and kept in its methodCache under fixed
 * integer keys, so each one is looked up once and then reused. decodeMethodName supplies their
 * names, and the stateA/stateB and guardA/guardB counters are companion state shared by every
 * instance.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

class UuidHolder2(
    private val uuidField: UUID
) : BaseCipher(
    keyY = decodeString(
        (AndroidCharacter.getMirror('0').code + 73).toByte(),
        "",
        34 - TextUtils.lastIndexOf("", '0')
    ).intern()
) {

    /**
     * Returns uuidField unchanged. The guardA/guardB arithmetic around the read does not affect
     * the result; with guardA at 0 it sets guardB to 17 and then to 119.
     */
    fun getUuid(): UUID {
        var i = guardA
        i += 17
        guardB = i % 128
        val uuid = uuidField
        i = guardA + 119
        guardB = i % 128
        return uuid
    }

    /**
     * All fields here are static, so every instance reads and updates the same counters and
     * tables, and nothing here resets them.
     */
    companion object {
        /**
         * Read by decodeMethodName only when the requested name is longer than one character.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed = 81
        private var stateA = 0
        private var stateB = 1
        private var guardA = 0
        private var guardB = 1
        /**
         * Mapped through the same reflected char method as the table, which gives the row width of
         * the flat table.
         */
        private var tableWidth = '\u59cc'
        /**
         * decodeString maps a copy of this array on each call and leaves the array itself
         * unchanged; when it is null the mapping step is skipped.
         */
        private var encodedTable: CharArray? = charArrayOf()

        // Decodes the substitution table, then each character pair of the buffer against it
        private fun decodeString(stride: Byte, buffer: String, length: Int): String {
            // stateA is only read in this class and starts at 0, so entry is always 45, which is
            // odd, and the throw is not reached.
            val entry = stateA + 45
            stateB = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val dataChars = buffer.toCharArray()
            val maps = Mappings()
            var mapped: CharArray? = encodedTable
            if (mapped != null) {
                val source: CharArray = mapped
                val size = source.size
                val decodedTable = CharArray(size)
                // Each table character is mapped one by one into a fresh array of the same size.
                for (index in 0 until size) {
                    decodedTable[index] = try {
                        val args = arrayOf<Any?>(source[index].code)
                        val cache = DynamicClasses.methodCache
                        // The class loading and getMethod run only on a cache miss. The width
                        // lookup below uses the same key, so whichever lookup runs first fills the
                        // cache for both.
                        var method: Any? = cache.get(-2089971396)
                        if (method == null) {
                            val owner = DynamicClasses.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 38,
                                (58892 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                2036 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>
                            method = owner.getMethod(decodeMethodName(0, 2, 0), Int::class.java)
                            cache.put(-2089971396, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps any exception the target throws, so the cause is
                        // rethrown to surface the target's own error; a throwable with no cause is
                        // rethrown as it is.
                        throw e.cause ?: e
                    }
                }
                mapped = decodedTable
            }

            // The table is stored flat, so the cell at (row, column) sits at row * width + column.
            val width = try {
                val args = arrayOf<Any?>(tableWidth.code)
                val cache = DynamicClasses.methodCache
                var method: Any? = cache.get(-2089971396)
                if (method == null) {
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = DynamicClasses.loadClass(
                        37 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                        ((ViewConfiguration.getJumpTapTimeout() shr 16) + 58892).toChar(),
                        2036 - TextUtils.lastIndexOf("", '0', 0, 0)
                    ) as Class<*>
                    method = owner.getMethod(decodeMethodName(0, 2, 0), Int::class.java)
                    cache.put(-2089971396, method)
                }
                ((method as Method).invoke(null, *args) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val obfChars = CharArray(length)
            val pairEnd: Int
            // An odd length leaves one char unpaired. For example, length 7 gives pairEnd 6: the
            // char at index 6 is only shifted down by stride, and the pair loop covers indices 0
            // to 5.
            if (length % 2 != 0) {
                pairEnd = length - 1
                obfChars[pairEnd] = (dataChars[pairEnd].code - stride).toChar()
            } else {
                pairEnd = length
            }

            if (pairEnd > 1) {
                var position = 0
                while (true) {
                    // lastMapped carries the current pair start inside maps, so the reflected
                    // helpers and the branches below all work from the same index.
                    maps.lastMapped = position
                    var index = maps.lastMapped
                    if (index >= pairEnd) {
                        break
                    }
                    val first = dataChars[index]
                    maps.previous = first
                    val second = dataChars[index + 1]
                    maps.`this` = second

                    // A doubled character is not looked up in the table; both copies are only
                    // shifted down by stride.
                    if (first == second) {
                        obfChars[index] = (first.code - stride).toChar()
                        index++
                        obfChars[index] = (second.code - stride).toChar()
                    } else {
                        // The helper receives maps and width several times. Its int result is
                        // compared with maps.secondColumn to choose between the same-column case
                        // and the row or rectangle cases, which then read rows and columns from
                        // maps.
                        val columnIndex = try {
                            val args = arrayOf<Any?>(
                                maps, maps, width, maps, maps, width, maps,
                                maps, width, maps, maps, width, maps
                            )
                            val cache = DynamicClasses.methodCache
                            var method: Any? = cache.get(-2029485309)
                            if (method == null) {
                                val owner = DynamicClasses.loadClass(
                                    47 - ImageFormat.getBitsPerPixel(0),
                                    (android.os.Process.myTid() shr 22).toChar(),
                                    2728 - TextUtils.getCapsMode("", 0, 0)
                                ) as Class<*>
                                val name = decodeMethodName(0, 1, 0)
                                val intType = Int::class.java
                                val objectType = Any::class.java
                                method = owner.getMethod(
                                    name,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType
                                )
                                cache.put(-2029485309, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val table = mapped!!
                        val secondColumn = maps.secondColumn
                        if (columnIndex != secondColumn) {
                            val firstRow = maps.firstRow
                            val secondRow = maps.secondRow
                            // Same row: both columns step one to the left and wrap around. With
                            // width 5, row 1 and columns 0 and 3, the columns become 4 and 2,
                            // giving table[9] and table[7]. The shifted columns are written back
                            // into maps.
                            if (firstRow == secondRow) {
                                maps.firstColumn = (maps.firstColumn + width - 1) % width
                                val shiftedFirst = maps.firstColumn
                                maps.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecond = maps.secondColumn
                                val target = maps.lastMapped
                                obfChars[target] = table[firstRow * width + shiftedFirst]
                                obfChars[target + 1] = table[secondRow * width + shiftedSecond]
                            } else {
                                // Different row and column: each character takes the other's
                                // column in its own row. With width 5, (0,1) and (2,3) give
                                // table[3] and table[11].
                                val swapped = secondRow * width + maps.firstColumn
                                val target = maps.lastMapped
                                obfChars[target] = table[firstRow * width + secondColumn]
                                obfChars[target + 1] = table[swapped]
                            }
                        } else {
                            // Same column: a second reflected helper returns the flat index for
                            // the first character, while the second character is read at secondRow
                            // * width + secondColumn.
                            val step = stateA + 61
                            stateB = step % 128
                            val sameColumnIndex = try {
                                val args = arrayOf<Any?>(
                                    maps, maps, width, width, maps, maps,
                                    width, width, maps, width, maps
                                )
                                val cache = DynamicClasses.methodCache
                                var method: Any? = cache.get(1124461150)
                                if (method == null) {
                                    val owner = DynamicClasses.loadClass(
                                        Color.red(0) + 53,
                                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                        1053 - KeyEvent.keyCodeFromString("")
                                    ) as Class<*>
                                    val name = decodeMethodName(0, 0, 0)
                                    val intType = Int::class.java
                                    val objectType = Any::class.java
                                    method = owner.getMethod(
                                        name,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache.put(1124461150, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val below = maps.secondRow * width + maps.secondColumn
                            val target = maps.lastMapped
                            obfChars[target] = table[sameColumnIndex]
                            obfChars[target + 1] = table[below]
                        }
                    }
                    // The next pair starts two places after lastMapped, and the loop exits once
                    // that reaches pairEnd.
                    position = maps.lastMapped + 2
                }
            }

            // Applies to every output character, including an odd trailing one.
            for (i in obfChars.indices) {
                obfChars[i] = (obfChars[i].code xor 13722).toChar()
            }

            val result = String(obfChars)
            // With stateA at 0, exit is 103, which is odd, so the result is returned.
            val exit = stateA + 103
            stateB = exit % 128
            if (exit % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        // Builds a method name from the key bytes, one char per byte
        private fun decodeMethodName(offsetSeed: Int, valueSeed: Int, lengthSeed: Int): String {
            // When lengthSeed is 0, size is 1 and the loop returns after writing one byte without
            // reading keyBytes. The name is then a single char with code valueSeed * 2 + 112; for
            // example, valueSeed 1 gives 114.
            val size = lengthSeed * 2 + 1
            val source = keyBytes
            var position = 4 - offsetSeed * 2
            var value = valueSeed * 2 + 112
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            if (source == null) {
                value = position++ + value
            }
            // For longer names, each next byte is the previous value plus keyBytes[position], with
            // position starting at 4 - offsetSeed * 2.
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff keeps byte values 128 to 255 as chars in that range
                    // instead of sign-extending them to negative numbers.
                    return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                }
                val step = source!![position]
                position++
                value += step
            }
        }
    }
}
