/*
 * Keeps one Listener per concrete class, creating it by reflection the first time it is requested
 * and releasing and dropping all of them in clear(). If creation yields null, getOrCreate throws
 * with a message built by decodeString, which undoes a pair-wise table substitution over the input
 * characters and then XORs every character with a fixed mask. decodeString looks its helper
 * methods up reflectively and stores each Method in ClassResolver.methodCache under a fixed
 * integer key, so later calls skip the lookup. The method names come from decodeName, which builds
 * bytes by subtracting successive steps from a starting value.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.reflect.KClass

class TerminalCreationFailureCause {
    /**
     * Contract for registry entries; clear() calls release on each stored instance before
     * forgetting it.
     */
    interface Listener {
        fun release()
    }

    interface Refreshable {
        fun refresh()
    }

    companion object {
        private val encodedBytes = byteArrayOf()
        private val encodedChar: Char = '\u59cc'
        private const val encodedOffset: Int = 25
        private val encodedChars = charArrayOf()

        /**
         * Writes the decoded form of the first length characters of encodedString into output[0],
         * so output needs at least one slot and encodedString at least length characters. offset
         * is subtracted only from characters that are not substituted through the table.
         */
        private fun decodeString(offset: Byte, encodedString: String, length: Int, output: Array<Any?>) {
            val source = encodedString.toCharArray()
            val state = PairCipherState()

            // Each table character is mapped through a method resolved at runtime
            val decodedTable = CharArray(encodedChars.size)
            // Builds a substitution table the same size as encodedChars by passing each character
            // code to a reflectively resolved static method.
            for (i in encodedChars.indices) {
                val character = try {
                    val args = arrayOf<Any?>(encodedChars[i].code)
                    val cache = ClassResolver.methodCache
                    // The Method is resolved only when the cache has no entry. The key-character
                    // lookup below uses the same cache key and the same decodeName arguments, so
                    // whichever runs first stores the Method for both.
                    var method = cache[-2089971396]
                    if (method == null) {
                        val type = ClassResolver.resolveClass(
                            38 - View.getDefaultSize(0, 0),
                            (58892 - View.resolveSize(0, 0)).toChar(),
                            2037 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception, so its cause is rethrown; the
                    // original is rethrown only when it has no cause.
                    throw e.cause ?: e
                }
                decodedTable[i] = character
            }
            val table = decodedTable

            // The key character's code is the table's row width: a cell at row r and column c sits
            // at index r * key.code + c.
            val key = try {
                val args = arrayOf<Any?>(encodedChar.code)
                val cache = ClassResolver.methodCache
                var method = cache[-2089971396]
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val type = ClassResolver.resolveClass(
                        38 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                        (58891 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        (Process.myTid() shr 22) + 2037
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-2089971396] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val result = CharArray(length)
            val limit: Int
            // With an odd length the last character has no partner, so it is only shifted by
            // offset and left out of the pair loop. For length 5, limit is 4, result[4] is
            // source[4] minus offset, and the pairs are (0,1) and (2,3).
            if (length % 2 != 0) {
                limit = length - 1
                result[limit] = (source[limit].code - offset).toChar()
            } else {
                limit = length
            }
            // Characters are processed in pairs against the key table
            if (limit > 1) {
                state.index = 0
                while (state.index < limit) {
                    val index = state.index
                    val first = source[index]
                    // state is passed to the reflective calls below, and the row and column fields
                    // read after them come from state, so first and second are stored before those
                    // calls.
                    state.first = first
                    val second = source[index + 1]
                    state.second = second
                    // A pair of identical characters is not looked up in the table; both are just
                    // shifted by offset.
                    if (first != second) {
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, key.code, state, state, key.code, state,
                                state, key.code, state, state, key.code, state
                            )
                            val cache = ClassResolver.methodCache
                            var method = cache[-2029485309]
                            if (method == null) {
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ClassResolver.resolveClass(
                                    47 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 2728
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = type.getMethod(name[0] as String, *parameterTypes)
                                cache[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Matching columns: the first position comes from another reflective call
                        // and the second is computed directly. With a width of 5, second row 2 and
                        // second column 3, it is 2 * 5 + 3 = 13.
                        if (column == secondColumn) {
                            val firstPosition = try {
                                val args = arrayOf<Any?>(
                                    state, state, key.code, key.code, state, state,
                                    key.code, key.code, state, key.code, state
                                )
                                val cache = ClassResolver.methodCache
                                var method = cache[1124461150]
                                if (method == null) {
                                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val type = ClassResolver.resolveClass(
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 53,
                                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                                        1052 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 2, name)
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType,
                                        Any::class.java
                                    )
                                    method = type.getMethod(name[0] as String, *parameterTypes)
                                    cache[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondPosition = state.secondRow * key.code + state.secondColumn
                            val current = state.index
                            result[current] = table[firstPosition]
                            result[current + 1] = table[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: both columns move one step left with wrap-around, and the
                            // new columns are written back into state. Adding key.code before
                            // subtracting 1 keeps the remainder non-negative, so with width 5
                            // column 0 becomes (0 + 5 - 1) % 5 = 4.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + key.code - 1) % key.code
                                state.secondColumn = (secondColumn + key.code - 1) % key.code
                                val current = state.index
                                result[current] = table[firstRow * key.code + state.firstColumn]
                                result[current + 1] = table[secondRow * key.code + state.secondColumn]
                            } else {
                                val secondPosition = secondRow * key.code + state.firstColumn
                                val current = state.index
                                result[current] = table[firstRow * key.code + secondColumn]
                                result[current + 1] = table[secondPosition]
                            }
                        }
                    } else {
                        result[index] = (first.code - offset).toChar()
                        result[index + 1] = (second.code - offset).toChar()
                    }
                    // Advances to the next pair; limit is even, so the index lands exactly on
                    // limit.
                    state.index += 2
                }
            }
            // The XOR runs over every position, including the odd tail and the identical pairs,
            // after the substitution has finished.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            output[0] = String(result)
        }

        /**
         * Builds a name of 1 - 2 * second bytes, starting at 116 - 2 * third and subtracting one
         * encodedBytes step per further byte, read from index 4 + 2 * first. Every call here
         * passes second = 0, so the name is a single byte equal to the starting value and
         * encodedBytes is never read.
         */
        private fun decodeName(first: Int, second: Int, third: Int, output: Array<Any?>) {
            var value = 116 - third * 2
            val source = encodedBytes
            val length = 1 - second * 2
            var position = first * 2 + 4
            val name = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                name[index] = value.toByte()
                if (index == last) {
                    // Latin-1 maps every byte to the char with the same value
                    output[0] = String(name, Charsets.ISO_8859_1)
                    return
                }
                // The step is subtracted in Int arithmetic, and the result is truncated to a byte
                // when it is stored on the next pass.
                val step = source[position]
                position++
                value -= step
                index++
            }
        }
    }

    /**
     * Keyed by the requested class, so each class has at most one live instance between calls to
     * clear(). The map is a plain mutableMapOf with no locking.
     */
    private val listeners = mutableMapOf<KClass<out Listener>, Listener>()

    /**
     * Returns the stored instance for kc if there is one. Otherwise it creates one through the
     * no-argument constructor and stores it, so repeated calls return the same object.
     */
    fun <T : Listener> getOrCreate(kc: KClass<T>): T {
        val listener = listeners[kc]
        if (listener != null) {
            @Suppress("UNCHECKED_CAST")
            return listener as T
        }
        // Class.newInstance needs an accessible no-argument constructor, and any exception the
        // constructor throws reaches the caller.
        val created: Any? = kc.java.newInstance()
        if (created != null) {
            val instance = created as Listener
            // Stored before returning, so the next request for kc gets this same instance instead
            // of a new one.
            listeners[kc] = instance
            @Suppress("UNCHECKED_CAST")
            return instance as T
        }
        // The message text is produced by decodeString and interned before the
        // NullPointerException is thrown.
        val message = arrayOfNulls<Any>(1)
        decodeString((-16777165 - Color.rgb(0, 0, 0)).toByte(), "", 136 - TextUtils.indexOf("", '0', 0), message)
        throw NullPointerException((message[0] as String).intern())
    }

    /**
     * Calls release on each stored listener in insertion order, then empties the map, so later
     * requests create fresh instances. If a release call throws, the map is left unchanged.
     */
    fun clear() {
        for (l in listeners.values) {
            l.release()
        }
        listeners.clear()
    }
}
