/*
 * Builds ScrollContainer instances on demand: invoking the object calls createContainer, which
 * decodes three setting strings with decryptString, gets a set from SetupHelper.dispatch, a
 * ContainerConfig and GroupHolder.value, and passes all six to the ScrollContainer constructor.
 * decryptString turns a char table and a tint char into a decoding alphabet and a grid width
 * through static methods found by reflection, then decodes character pairs against that grid.
 * buildBytes produces the names of those reflected methods, and resolved Method objects are cached
 * in ClassResolver.methodCache so later calls reuse them. The integer counters are mutable object
 * state that every call rewrites.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

// Supplies a ScrollContainer whose string settings are decoded at runtime.
internal object ScrollContainerFactory27 : () -> ScrollContainer {
    /**
     * Key bytes read by buildBytes; when null, buildBytes takes its start value from the index
     * range instead of from s.
     */
    private var keyBytes: ByteArray? = byteArrayOf()
    private var keySeed: Int = 211
    /**
     * Passed through the cached char-mapping method to obtain blendKey, the grid width used by the
     * pair decoding.
     */
    private var tintBlendChar: Char = '\u59cc'
    /**
     * Source for the decoding alphabet; each entry is mapped through the same reflected method
     * before use, and a null table leaves decodeChars null.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * pendingIndex and tokenIndex are rewritten modulo 128 during decoding; their values only
     * steer the odd/even checks in decryptString.
     */
    private var pendingIndex: Int = 0
    private var tokenIndex: Int = 1
    /**
     * stateX and stateY stay in 0..127 because init, invoke and createContainer update them with %
     * 128.
     */
    private var stateX: Int = 0
    private var stateY: Int = 1

    /**
     * With stateY starting at 1, check is 76, so stateX becomes 76 and the even check lets
     * initialization complete.
     */
    init {
        val check = stateY + 75
        stateX = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Each call builds a new container through createContainer; the counter updates around it do
     * not affect the result.
     */
    override operator fun invoke(): ScrollContainer {
        val before = stateX + 89
        stateY = before % 128
        val container = createContainer()
        val after = stateY + 1
        stateX = after % 128
        return container
    }

    fun createContainer(): ScrollContainer {
        val buf0 = arrayOfNulls<Any>(1)
        // decryptString returns its string through the one-element array, so each setting needs
        // its own buffer, read back and cast to String.
        decryptString(
            b = (ExpandableListView.getPackedPositionForGroup(0).sign + 118).toByte(),
            s = "",
            i = 4 - TextUtils.getTrimmedLength(""),
            out = buf0,
        )
        // intern() returns the pooled canonical instance, so equal decoded values share one String
        // object.
        val mValue = (buf0[0] as String).intern()

        val buf1 = arrayOfNulls<Any>(1)
        decryptString(
            b = (72 + Gravity.getAbsoluteGravity(0, 0)).toByte(),
            s = "",
            i = 16777245 + Color.rgb(0, 0, 0),
            out = buf1,
        )
        val enabled = (buf1[0] as String).intern()

        // The result is cast to Set<*>, so a return value that is not a Set fails here with
        // ClassCastException.
        val icon = SetupHelper.dispatch(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt(),
        ) as Set<*>

        val checkable = ContainerConfig(OnHierarchyHolder.listener, 0, 8)

        val characterZoom = GroupHolder.value
        val buf2 = arrayOfNulls<Any>(1)
        decryptString(
            b = (View.resolveSize(0, 0) + 47).toByte(),
            s = "",
            i = 48 + TextUtils.indexOf("", '0', 0),
            out = buf2,
        )
        val themeSubdirectory = (buf2[0] as String).intern()

        // Argument order must match the ScrollContainer constructor: the three decoded strings sit
        // in the first, second and sixth positions.
        val container = ScrollContainer(
            mValue,
            enabled,
            icon,
            checkable,
            characterZoom,
            themeSubdirectory,
        )
        val endCheck = stateY + 37
        stateX = endCheck % 128
        return container
    }

    // Decodes i characters of s, taken in pairs through a table-based substitution keyed by b,
    // and stores the resulting string in out[0].
    private fun decryptString(b: Byte, s: String?, i: Int, out: Array<Any?>) {
        // On a first call tokenIndex is 1, so check is 102 and the throwing branch is skipped.
        val sChars: CharArray? = if (s != null) {
            val check = tokenIndex + 101
            pendingIndex = check % 128
            if (check % 2 != 0) {
                s.toCharArray()
                throw NullPointerException()
            }
            s.toCharArray()
        } else {
            null
        }
        val decodeState = DecodeState()

        // Maps every char of charTable through a reflected static method that takes an int and
        // returns a Char, producing the alphabet indexed below as row * blendKey + column.
        val decodeChars: CharArray? = charTable.let { src ->
            if (src == null) {
                src
            } else {
                val check = tokenIndex + 121
                pendingIndex = check % 128
                val decoded = CharArray(src.size)
                for (idx in src.indices) {
                    decoded[idx] = try {
                        // The Method is looked up once and cached under this key; blendKey below
                        // reuses the same cache entry, so whichever block runs first does the
                        // lookup.
                        var method = ClassResolver.methodCache[-2089971396]
                        if (method == null) {
                            val resolved = ClassResolver.resolveClass(
                                37 - MotionEvent.axisFromString(""),
                                (KeyEvent.getModifierMetaStateMask().toByte() + 58893).toChar(),
                                TextUtils.lastIndexOf("", '0') + 2038,
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildBytes(0, 0, 2, nameOut)
                            method = resolved.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[-2089971396] = method
                        }
                        (method as Method).invoke(null, src[idx].code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method, so the
                        // underlying cause is rethrown when there is one.
                        throw e.cause ?: e
                    }
                }
                decoded
            }
        }

        // blendKey is the grid width: every index into decodeChars is row * blendKey + column, and
        // shifts within a row wrap modulo it.
        val blendKey: Int = try {
            var method = ClassResolver.methodCache[-2089971396]
            if (method == null) {
                val classId = 37 - KeyEvent.getModifierMetaStateMask().toByte()
                val classKey = (TextUtils.getCapsMode("", 0, 0) + 58892).toChar()
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val resolved = ClassResolver.resolveClass(
                    classId,
                    classKey,
                    elapsedRealtimeNanos.sign + 2036,
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                buildBytes(0, 0, 2, nameOut)
                method = resolved.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ClassResolver.methodCache[-2089971396] = method
            }
            ((method as Method).invoke(null, tintBlendChar.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val sCharsNew = CharArray(i)
        var lim = i
        // For an odd length the last char has no partner, so it is decoded alone by subtracting b
        // and the pair loop stops before it; for example, i = 5 decodes index 4 here and pairs 0-1
        // and 2-3 below.
        if (i % 2 != 0) {
            val check = pendingIndex + 47
            tokenIndex = check % 128
            val lastIdx = i - 1
            sCharsNew[lastIdx] = (sChars!![lastIdx].code - b).toChar()
            lim = lastIdx
        }

        if (lim > 1) {
            decodeState.index = 0
            while (decodeState.index < lim) {
                val idx = decodeState.index
                decodeState.first = sChars!![idx]
                decodeState.second = sChars[idx + 1]
                // Identical pairs bypass the grid and are shifted back by b.
                if (decodeState.first == decodeState.second) {
                    sCharsNew[idx] = (sChars[idx].code - b).toChar()
                    sCharsNew[idx + 1] = (sChars[idx + 1].code - b).toChar()
                } else {
                    // The same DecodeState is passed in every object slot and blendKey in every
                    // int slot; the row and column fields read after the call come from that
                    // shared object.
                    val columnCheck: Int = try {
                        var method = ClassResolver.methodCache[-2029485309]
                        if (method == null) {
                            val resolved = ClassResolver.resolveClass(
                                47 - TextUtils.lastIndexOf("", '0', 0, 0),
                                View.MeasureSpec.getMode(0).toChar(),
                                2728 - (ViewConfiguration.getScrollBarSize() shr 8),
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildBytes(0, 0, 1, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            val paramTypes = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java, Any::class.java, intType,
                                Any::class.java,
                            )
                            method = resolved.getMethod(nameOut[0] as String, *paramTypes)
                            ClassResolver.methodCache[-2029485309] = method
                        }
                        val args = arrayOf<Any?>(
                            decodeState, decodeState, blendKey,
                            decodeState, decodeState, blendKey,
                            decodeState, decodeState, blendKey,
                            decodeState, decodeState, blendKey,
                            decodeState,
                        )
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = decodeState.secondColumn
                    // The result is compared with secondColumn to choose among three placements:
                    // here the first char's index comes from another reflected call and the
                    // second's from row * blendKey + column.
                    if (columnCheck == secondColumn) {
                        val newFirst: Int = try {
                            var method = ClassResolver.methodCache[1124461150]
                            if (method == null) {
                                val classId = (Process.myPid() shr 22) + 53
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val resolved = ClassResolver.resolveClass(
                                    classId,
                                    (1 - uptimeMillis.sign).toChar(),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1053,
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                buildBytes(0, 0, 0, nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val paramTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java,
                                )
                                method = resolved.getMethod(nameOut[0] as String, *paramTypes)
                                ClassResolver.methodCache[1124461150] = method
                            }
                            val args = arrayOf<Any?>(
                                decodeState, decodeState, blendKey, blendKey,
                                decodeState, decodeState, blendKey, blendKey,
                                decodeState, blendKey, decodeState,
                            )
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val newSecond = (decodeState.secondRow * blendKey) + decodeState.secondColumn
                        val pos = decodeState.index
                        sCharsNew[pos] = decodeChars!![newFirst]
                        sCharsNew[pos + 1] = decodeChars[newSecond]
                    } else {
                        // Otherwise, pairs in one row shift both columns one step left with
                        // wraparound, and pairs in different rows swap columns.
                        val firstRow = decodeState.firstRow
                        val secondRow = decodeState.secondRow
                        if (firstRow == secondRow) {
                            // Adding blendKey - 1 instead of subtracting 1 keeps the result
                            // non-negative: with blendKey 5, column 0 becomes (0 + 4) % 5 = 4.
                            decodeState.firstColumn = (decodeState.firstColumn + blendKey - 1) % blendKey
                            decodeState.secondColumn = (secondColumn + blendKey - 1) % blendKey
                            val pos = decodeState.index
                            sCharsNew[pos] = decodeChars!![(firstRow * blendKey) + decodeState.firstColumn]
                            sCharsNew[pos + 1] = decodeChars[(secondRow * blendKey) + decodeState.secondColumn]
                        } else {
                            // Each char keeps its own row and takes the other char's column;
                            // secondColumn is the value captured before this branch.
                            val newFirst2 = (secondRow * blendKey) + decodeState.firstColumn
                            val pos = decodeState.index
                            sCharsNew[pos] = decodeChars!![(firstRow * blendKey) + secondColumn]
                            sCharsNew[pos + 1] = decodeChars[newFirst2]
                        }
                    }
                }
                // Advancing by 2 keeps index on pair starts; since lim is even, the loop ends
                // exactly at lim.
                decodeState.index += 2
            }
        }

        var tmpIdx = 0
        while (tmpIdx < i) {
            val check = tokenIndex + 11
            pendingIndex = check % 128
            // Every output char, including an odd trailing one, is XORed with the same constant as
            // the last step.
            sCharsNew[tmpIdx] = (sCharsNew[tmpIdx].code xor 0x359A).toChar()
            tmpIdx++
        }
        val result = String(sCharsNew)
        val endCheck = tokenIndex + 83
        pendingIndex = endCheck % 128
        out[0] = result
    }

    // Builds the name of a reflectively called method from keyBytes and stores it in out[0].
    private fun buildBytes(b: Byte, i: Int, s: Short, out: Array<Any?>) {
        val keyArray = keyBytes
        // tmp is the running byte value: it starts from s, and each later byte subtracts the next
        // keyBytes entry.
        var tmp = s * 2 + 112
        var keyIdx = 3 - b * 4
        // size is 1 - 2i, so i = 0 gives one byte and a negative i gives more; keyIdx starts at 3
        // - 4b and advances before each read.
        val size = 1 - i * 2
        val bytes = ByteArray(size)
        val lastIdx = size - 1
        // Without key bytes, the start value comes from lastIdx - keyIdx instead of from s.
        if (keyArray == null) {
            tmp = lastIdx + -keyIdx
        }
        var idx = 0
        while (true) {
            keyIdx++
            bytes[idx] = tmp.toByte()
            // The break comes before any key read, so with size 1 keyBytes is never indexed.
            if (idx == lastIdx) break
            val keyByte = keyArray!![keyIdx]
            idx++
            tmp += -keyByte
        }
        // ISO-8859-1 maps each byte to the char with the same code in 0..255, one char per byte.
        out[0] = String(bytes, Charsets.ISO_8859_1)
    }
}
