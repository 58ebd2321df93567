/*
 * Builds a ScrollContainer whose three string arguments are decoded at runtime and whose other
 * arguments come from shared registries. The object's init block fills the key table, the key seed
 * and the char table before any call, and decryptString and decodeName later read these fields.
 * decryptString first passes each char-table entry and the seed character through one reflected
 * method. It then rebuilds the output two characters at a time, choosing each pair's table indices
 * from row and column values kept in a DecodeState. Reflected methods are looked up by names from
 * decodeName and stored in MethodResolver.methodCache under fixed integer keys, so each is
 * resolved once and reused.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * A Kotlin object, so the init block runs once, on first access, before invoke or buildContainer
 * can run.
 */
internal object FocusListenerProviderF : () -> ScrollContainer {
    private var keyTable: ByteArray? = null
    private var keySeed = 0
    private var charCache: CharArray? = null
    private var seedChar: Char = '\u0000'
    private var counterA = 0
    private var counterB = 0
    private var stateA = 0
    private var stateB = 0

    init {
        keySeed = 0
        initKey()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initChars()
        // stateA is 0 here, so step is 101 and stateB becomes 101; no other line assigns stateB
        // afterwards.
        val step = stateA + 101
        stateB = step % 128
        // Never taken: the step is odd here.
        if (step % 2 == 0) {
            93 / 0
        }
    }

    // Decodes an obfuscated string: character pairs are substituted through the char table,
    // equal pairs and an odd trailing character are shifted back, then every character is XORed with 0x359a.
    private fun decryptString(shift: Byte, encoded: String?, length: Int, out: Array<Any?>) {
        // Only counterA and counterB change here; they play no part in the decoded result.
        val entryStep = counterB + 67
        counterA = entryStep % 128
        val input = encoded?.toCharArray()
        val state = DecodeState()
        // initChars sets an empty char table, so the mapping loop below runs zero times and the
        // mapped copy is also empty.
        var table = charCache
        if (table != null) {
            val mapped = CharArray(table.size)
            for (position in table.indices) {
                val step = counterA + 67
                counterB = step % 128
                val entry = table[position]
                // Each entry goes through the method cached under -2089971396. The seed lookup
                // below shares that key, so whichever runs first resolves and stores the method
                // and the other reuses it.
                mapped[position] = unwrapping {
                    val methodCache = MethodResolver.methodCache
                    var method = methodCache[-2089971396]
                    if (method == null) {
                        val owner = MethodResolver.resolveClass(
                            37 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (58892 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            Color.blue(0) + 2037
                        ) as Class<*>
                        val nameBase: Byte = 2
                        val nameOffset = (nameBase - 2).toByte()
                        method = owner.getMethod(
                            decodeName(nameBase, nameOffset.toShort(), nameOffset.toShort()),
                            Int::class.javaPrimitiveType
                        )
                        methodCache[-2089971396] = method
                    }
                    (method as Method).invoke(null, entry.code) as Char
                }
            }
            table = mapped
        }
        val seedEntry = seedChar
        val seed = unwrapping {
            val methodCache = MethodResolver.methodCache
            var method = methodCache[-2089971396]
            if (method == null) {
                val cpuTime = Process.getElapsedCpuTime()
                val classId = 39 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                val classKey = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 58892).toChar()
                val maxVolume = AudioTrack.getMaxVolume()
                val owner = MethodResolver.resolveClass(
                    classId,
                    classKey,
                    2038 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                ) as Class<*>
                val nameBase: Byte = 2
                val nameOffset = (nameBase - 2).toByte()
                method = owner.getMethod(
                    decodeName(nameBase, nameOffset.toShort(), nameOffset.toShort()),
                    Int::class.javaPrimitiveType
                )
                methodCache[-2089971396] = method
            }
            (method as Method).invoke(null, seedEntry.code) as Char
        }.code
        // length, not the input size, sets the output size, and every index below is bounded by
        // it.
        val result = CharArray(length)
        val end: Int
        // For an odd length the last character has no partner; for length 5, end is 4, result[4]
        // is input[4] minus shift, and pairs cover indices 0 to 3.
        if (length % 2 != 0) {
            end = length - 1
            result[end] = (input!![end].code - shift).toChar()
        } else {
            end = length
        }
        // When end is 0, pair decoding is skipped and only the trailing character, if any, and the
        // final XOR are applied.
        if (end > 1) {
            var position = 0
            while (true) {
                state.index = position
                val index = state.index
                if (index >= end) {
                    break
                }
                val first = input!![index]
                state.charA = first
                val second = input[index + 1]
                state.charB = second
                // Two equal characters are not looked up in the table; each is only shifted back
                // by shift, as in the else branch.
                if (first != second) {
                    val methodCache = MethodResolver.methodCache
                    // The same state object is passed in every object slot and seed in every int
                    // slot. state.valueA is read only after this call returns, so any value the
                    // call writes into state is what gets compared.
                    val rowCheck = unwrapping {
                        var method = methodCache[-2029485309]
                        if (method == null) {
                            val owner = MethodResolver.resolveClass(
                                Color.rgb(0, 0, 0) + 16777264,
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                2728 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            // keySeed is 41 after initKey, so 41 and 7 is 1 and nameOffset is 0,
                            // the same count that the other decodeName calls pass.
                            val nameBase = (keySeed and 7).toByte()
                            val nameOffset = (nameBase - 1).toByte()
                            val intType = Int::class.javaPrimitiveType
                            val objectType = Any::class.java
                            method = owner.getMethod(
                                decodeName(nameBase, nameOffset.toShort(), nameOffset.toShort()),
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            )
                            methodCache[-2029485309] = method
                        }
                        (method as Method).invoke(
                            null, state, state, seed, state, state, seed, state, state, seed, state, state, seed, state
                        ) as Int
                    }
                    val valueA = state.valueA
                    if (rowCheck == valueA) {
                        // When the check matches valueA, the first index comes from a second
                        // reflected method and the second index from rowB and valueA.
                        val firstIndex = unwrapping {
                            var method = methodCache[1124461150]
                            if (method == null) {
                                val owner = MethodResolver.resolveClass(
                                    (ViewConfiguration.getTouchSlop() shr 8) + 53,
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 1053
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                method = owner.getMethod(
                                    decodeName(0, 0, 0),
                                    objectType, objectType, intType, intType, objectType, objectType, intType,
                                    intType, objectType, intType, objectType
                                )
                                methodCache[1124461150] = method
                            }
                            (method as Method).invoke(
                                null, state, state, seed, seed, state, state, seed, seed, state, seed, state
                            ) as Int
                        }
                        // The second index is row times seed plus column; with seed 5, rowB 2 and
                        // valueA 3 it is 13.
                        val secondIndex = state.rowB * seed + state.valueA
                        val target = state.index
                        result[target] = table!![firstIndex]
                        result[target + 1] = table[secondIndex]
                    } else {
                        val rowA = state.rowA
                        val rowB = state.rowB
                        // Same row: both columns step back one place and wrap. With seed 5 and
                        // column 0, (0 + 5 - 1) % 5 is 4, the last column of that row.
                        if (rowA == rowB) {
                            val step = counterA + 95
                            counterB = step % 128
                            val colA = (state.valueB + seed - 1) % seed
                            state.valueB = colA
                            val colB = (valueA + seed - 1) % seed
                            state.valueA = colB
                            val target = state.index
                            result[target] = table!![rowA * seed + colA]
                            result[target + 1] = table[rowB * seed + colB]
                        } else {
                            // Different rows: the first character takes rowA with valueA and the
                            // second takes rowB with valueB; with seed 5, rowA 1 and valueA 2, the
                            // first index is 7.
                            val secondIndex = rowB * seed + state.valueB
                            val target = state.index
                            result[target] = table!![rowA * seed + valueA]
                            result[target + 1] = table[secondIndex]
                        }
                    }
                } else {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                }
                // The cursor advances from state.index rather than from the local position, so the
                // next pair starts two places after whatever index state holds.
                position = state.index + 2
            }
        }
        // This runs last, over all length positions, so the substitutions above work on the
        // unmasked values.
        for (position in 0 until length) {
            result[position] = (result[position].code xor 0x359a).toChar()
        }
        // The string is returned through out[0]; every caller passes a fresh one-element array,
        // casts it to String and interns it.
        out[0] = String(result)
    }

    // Reflective failures are rethrown as their cause when they have one.
    private inline fun <T> unwrapping(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    /**
     * stateB stays 101 after init, so step is always 160, the even branch is taken, and the
     * container is returned.
     */
    override fun invoke(): ScrollContainer {
        val step = stateB + 59
        stateA = step % 128
        if (step % 2 == 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        val firstShift = (Color.red(0) + 123).toByte()
        val firstLength = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 4
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(firstShift, "", firstLength, firstOut)
        // Interning makes equal decoded strings share one instance with any other interned string
        // of the same content.
        val e0 = (firstOut[0] as String).intern()
        val secondShift = (Drawable.resolveOpacity(0, 0) + 24).toByte()
        val secondLength = 34 - KeyEvent.normalizeMetaState(0)
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(secondShift, "", secondLength, secondOut)
        val e1 = (secondOut[0] as String).intern()
        // The set comes from SetRegistry.dispatch with an empty argument array, two fixed ints and
        // the current time in milliseconds truncated to Int.
        val s2 = SetRegistry.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val animation = ScrollAnimation(DragListenerHolder.dragListener, -1, -1)
        val defaults = ScrollDefaults.defaults
        val thirdShift = ((ViewConfiguration.getFadingEdgeLength() shr 16) + 53).toByte()
        val thirdLength = TextUtils.indexOf("", '0') + 138
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(thirdShift, "", thirdLength, thirdOut)
        val e2 = (thirdOut[0] as String).intern()
        // The argument order is fixed: first decoded string, second decoded string, the set, the
        // animation, the defaults, then the third decoded string.
        val container = ScrollContainer(e0, e1, s2, animation, defaults, e2)
        val step = stateB + 97
        stateA = step % 128
        return container
    }

    private fun initChars() {
        seedChar = '\u59cf'
        charCache = charArrayOf()
    }

    // Builds a name from the key table; every byte becomes one char with a zero high byte.
    private fun decodeName(base: Byte, offset: Short, count: Short): String {
        // With count 0, which every call here passes, size is 1 and last is 0. The loop stores the
        // single starting value and returns before the key table is read.
        var value = base * 2 + 112
        var keyIndex = 4 - offset * 4
        val size = 1 - count * 3
        val key = keyTable
        val bytes = ByteArray(size)
        var position = -1
        val last = size - 1
        // This branch applies only when the key table is null. initKey runs in init and assigns an
        // array, so keyTable is non-null from then on.
        if (key == null) {
            value = -value + last
            keyIndex++
            position = -1
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            // Each later byte would subtract the next key byte from the running value, one key
            // index per output byte.
            value = -key!![keyIndex] + value
            keyIndex++
        }
    }

    /**
     * It must run before any decodeName call and before the keySeed and 7 step in decryptString,
     * which is why init calls it first.
     */
    private fun initKey() {
        keyTable = byteArrayOf()
        keySeed = 41
    }
}
