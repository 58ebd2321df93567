/*
 * Builds a ScrollContainer on demand: invoke delegates to createContainer, which decodes two
 * strings with decryptString, gets a set from KeySets.buildSet, and pairs them with an animation
 * from SetupDefaults.scrollMode and the default theme. decryptString first maps keyChars and
 * keyChar through a static method found by reflection, then walks the encoded text in pairs. For
 * each pair it calls more reflected methods that read and write a shared state object, and uses
 * the results to pick chars from the mapped table. Found methods are cached in
 * ReflectionCache.methods under fixed int keys, so a lookup runs only while its key is absent, and
 * methodName builds each method name from cipherBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

internal object ScrollContainerFactory36 : () -> ScrollContainer {

    /**
     * Each call builds a new container, so the object can be passed wherever a plain factory
     * function is expected.
     */
    override fun invoke(): ScrollContainer = createContainer()

    /**
     * methodName reads these bytes as successive subtraction steps, and it dereferences them with
     * !! once more than one byte is produced.
     */
    private val cipherBytes: ByteArray? = byteArrayOf()

    /**
     * Only the low three bits are used, as the name key in decryptString (241 and 7 = 1).
     */
    private val cipherOffset: Int = 241

    // Key material for decryptString
    private val keyChar: Char = '\u59cc'
    /**
     * After conversion this becomes the lookup table that pair output is read from, indexed as row
     * * size + column.
     */
    private val keyChars: CharArray = charArrayOf()

    fun createContainer(): ScrollContainer {
        // intern() makes equal decoded strings share one instance.
        val name = decryptString(
            key = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 59).toByte(),
            encoded = "",
            length = TextUtils.getOffsetBefore("", 0) + 4,
        ).intern()

        // Color.argb(0, 0, 0, 0) packs to 0, so this string is decoded with length 41.
        val type = decryptString(
            key = (90 - KeyEvent.getModifierMetaStateMask().toByte()).toByte(),
            encoded = "",
            length = 41 - Color.argb(0, 0, 0, 0),
        ).intern()

        // The result is cast to Set<*>, so any other return type throws ClassCastException here.
        val keys = KeySets.buildSet(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<*>

        val animation = ScrollAnimation(
            SetupDefaults.scrollMode,
            -1,
            -1,
        )
        val theme = ScrollTheme.DEFAULT

        return ScrollContainer(
            name,
            type,
            keys,
            animation,
            theme,
            "",
        )
    }

    // Decodes an obfuscated string two chars at a time through the keyChars grid
    // (with grid positions resolved reflectively), then XORs every char with 0x359a.
    private fun decryptString(key: Byte, encoded: String, length: Int): String {
        // input must hold at least length chars, or the indexing below throws.
        val input = encoded.toCharArray()
        // state carries index, charA/charB, rowA/rowB and colA/colB between this loop and the
        // reflected methods, which receive it as arguments and may set its fields.
        val state = UiMessageCallbackKtWhenMappings()
        var table = keyChars
        val converted = CharArray(table.size)
        // Each table char is passed by its code to the one-int static method and replaced by the
        // Char it returns.
        for (i in table.indices) {
            converted[i] = try {
                var method = ReflectionCache.methods[-2089971396]
                if (method == null) {
                    val clazz = ReflectionCache.findClass(
                        38 - TextUtils.indexOf("", "", 0, 0),
                        (SystemClock.elapsedRealtime().sign + 58891).toChar(),
                        2037 - (ViewConfiguration.getTouchSlop() shr 8),
                    ) as Class<*>
                    method = clazz.getMethod(methodName(2, 0, 0), Int::class.javaPrimitiveType)
                    ReflectionCache.methods[-2089971396] = method
                }
                (method as Method).invoke(null, table[i].code) as Char
            } catch (e: Throwable) {
                // Unwraps the exception thrown inside the invoked method so that its own error
                // surfaces; lookup errors with no cause are rethrown as they are.
                throw e.cause ?: e
            }
        }
        table = converted

        // The same cached method as above is applied to keyChar, and the code of the result is the
        // grid width used for every row and column calculation.
        val gridSize: Char = try {
            var method = ReflectionCache.methods[-2089971396]
            if (method == null) {
                val clazz = ReflectionCache.findClass(
                    37 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                    (58891 - TextUtils.lastIndexOf("", '0')).toChar(),
                    TextUtils.indexOf("", '0', 0) + 2038,
                ) as Class<*>
                method = clazz.getMethod(methodName(2, 0, 0), Int::class.javaPrimitiveType)
                ReflectionCache.methods[-2089971396] = method
            }
            (method as Method).invoke(null, keyChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val size = gridSize.code

        val output = CharArray(length)
        val evenLength: Int
        // With an odd length the last char is decoded alone by subtracting key, and the pairs
        // cover the rest; for length 41, pairs fill 0..39 and index 40 is set here.
        if (length % 2 != 0) {
            evenLength = length - 1
            output[evenLength] = (input[evenLength].code - key).toChar()
        } else {
            evenLength = length
        }
        if (evenLength > 1) {
            state.index = 0
            while (state.index < evenLength) {
                val pos = state.index
                state.charA = input[pos]
                state.charB = input[pos + 1]
                // Two equal chars in a pair skip the grid and are only shifted down by key.
                if (state.charA == state.charB) {
                    output[pos] = (state.charA.code - key).toChar()
                    output[pos + 1] = (state.charB.code - key).toChar()
                } else {
                    val objectType = Any::class.java
                    val intType = Int::class.javaPrimitiveType
                    // The 13-argument method receives the state and size, and its int result is
                    // compared with state.colA, which it may have just set.
                    val column = try {
                        var method = ReflectionCache.methods[-2029485309]
                        if (method == null) {
                            val clazz = ReflectionCache.findClass(
                                49 - SystemClock.elapsedRealtimeNanos().sign,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 2728,
                            ) as Class<*>
                            // With cipherOffset 241 this gives 1, so the name is built as
                            // methodName(1, 0, 0).
                            val nameKey = (cipherOffset and 7).toByte()
                            method = clazz.getMethod(
                                methodName(nameKey, (nameKey - 1).toShort(), (nameKey - 1).toByte()),
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType,
                            )
                            ReflectionCache.methods[-2029485309] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, size, state, state, size, state,
                            state, size, state, state, size, state,
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val colA = state.colA
                    // Matching columns: the first index comes from another reflected call, and the
                    // second is computed directly; with size 5, rowB 2 and colA 3 it is 13.
                    if (column == colA) {
                        val first = try {
                            var method = ReflectionCache.methods[1124461150]
                            if (method == null) {
                                val clazz = ReflectionCache.findClass(
                                    TextUtils.lastIndexOf("", '0', 0) + 54,
                                    (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                                    ExpandableListView.getPackedPositionChild(0L) + 1054,
                                ) as Class<*>
                                method = clazz.getMethod(
                                    methodName(0, 0, 0),
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType,
                                )
                                ReflectionCache.methods[1124461150] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, size, size, state, state,
                                size, size, state, size, state,
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val second = state.rowB * size + state.colA
                        val index = state.index
                        output[index] = table[first]
                        output[index + 1] = table[second]
                    } else {
                        val rowA = state.rowA
                        val rowB = state.rowB
                        if (rowA == rowB) {
                            // Same row: both columns step one to the left with wraparound, and
                            // adding size - 1 keeps the value non-negative, so column 0 with size
                            // 5 becomes 4.
                            state.colB = (state.colB + size - 1) % size
                            state.colA = (colA + size - 1) % size
                            val index = state.index
                            output[index] = table[rowA * size + state.colB]
                            output[index + 1] = table[rowB * size + state.colA]
                        } else {
                            // Different row and column: each char is read at its own row and
                            // column.
                            val second = rowB * size + state.colB
                            val index = state.index
                            output[index] = table[rowA * size + colA]
                            output[index + 1] = table[second]
                        }
                    }
                }
                // The evenLength bound keeps pos + 1 inside the array on every step.
                state.index += 2
            }
        }
        // This runs after every slot is filled, so the odd tail char is XORed too.
        for (i in 0 until length) {
            output[i] = (output[i].code xor 13722).toChar()
        }
        return String(output)
    }

    // Builds the name of the reflectively resolved method from cipherBytes.
    private fun methodName(base: Byte, lengthKey: Short, offsetKey: Byte): String {
        val data = cipherBytes
        // The first byte is base * 2 + 112, so base 0, 1 and 2 give 112, 114 and 116.
        var value = base * 2 + 112
        var pos = 4 - offsetKey * 2
        // Each call in this file passes lengthKey 0, so size is 1 and the loop returns after the
        // first byte without reading data.
        val size = 1 - lengthKey * 4
        val out = ByteArray(size)
        val last = size - 1
        // With null data the start moves by one and the value drops by last, which is 0 when size
        // is 1.
        if (data == null) {
            pos++
            value += -last
        }
        var i = 0
        while (true) {
            // The byte is stored before the end check, so the final computed value is included.
            out[i] = value.toByte()
            if (i == last) {
                // ISO_8859_1 maps each byte to the char with the same unsigned code.
                return String(out, Charsets.ISO_8859_1)
            }
            i++
            val step = data!![pos]
            pos++
            value += -step
        }
    }
}
