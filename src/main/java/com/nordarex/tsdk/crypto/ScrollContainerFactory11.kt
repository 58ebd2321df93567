/*
 * Builds a ScrollContainer from six values: three strings produced by decrypt, a Set from
 * SetProvider.dispatch, a DependencyHolder around ServiceLocator.defaultClient, and
 * ScrollMode.DEFAULT. decrypt reads source characters in pairs and maps each pair to two entries
 * of a character grid whose side length comes from a reflective call on sentinel. It then
 * XOR-masks every character. The reflective targets are resolved through ReflectionCache, and
 * their method names come from decodeName over cipherBytes. The object's init fills cipherBytes
 * and chars before any call runs, and every step also advances four modulo-128 counters whose
 * parity decides between returning a value and throwing.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerFactory11 : () -> ScrollContainer {
    // string cipher state
    private var cipherBytes: ByteArray? = null
    /**
     * Set to 98 by initCipherBytes.
     */
    private var cipherKey: Int = 0

    // character table and grid size source
    private var chars: CharArray? = null
    /**
     * Passed as a char code to the reflective char-mapping method; the Int it returns becomes the
     * grid side length cvInt.
     */
    private var sentinel: Char = '\u0000'

    // control-flow counters
    private var cursorA: Int = 0
    /**
     * cursorA and cursorB are used only inside decrypt. Each branch point there sets one from the
     * other plus a constant, modulo 128, and the parity of that sum picks the path.
     */
    private var cursorB: Int = 1
    /**
     * stepA and stepB are used only by init, invoke and createContainer, following the same
     * modulo-128 parity scheme as the cursors.
     */
    private var stepA: Int = 0
    private var stepB: Int = 1

    /**
     * Runs once, when the object is first used, so both tables are filled before invoke can reach
     * decrypt.
     */
    init {
        // Must run before initChars. decodeName only skips its null-array adjustment once
        // cipherBytes is set.
        initCipherBytes()

        cursorA = 0
        cursorB = 1
        stepA = 0
        stepB = 1

        initChars()

        // With stepB at 1 this sets stepA to 56.
        val step = stepB + 55
        stepA = step % 128
    }

    /**
     * Satisfies the () -> ScrollContainer function type, so the object can be passed wherever such
     * a factory is expected.
     */
    override fun invoke(): ScrollContainer {
        // stepB is odd, so stepA becomes even. createContainer then sets stepB to stepA plus 103,
        // which is odd again. The first call gives stepA 52 and stepB 27, so step is 54 and the
        // container is returned. Because stepB stays odd across calls, step is always even and the
        // throw below is not reached.
        stepA = (stepB + 51) % 128
        val container = createContainer()
        val step = stepB + 27
        stepA = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Each string's shift and length come from Android calls with fixed arguments.
     */
    fun createContainer(): ScrollContainer {
        val alphaShift = (90 - (ViewConfiguration.getTouchSlop() shr 8)).toByte()
        // MeasureSpec.getSize(0) is 0, giving a length of 6.
        val alphaLength = View.MeasureSpec.getSize(0) + 6
        val alpha = decrypt(alphaShift, "", alphaLength).intern()

        val betaShift = (Process.getGidForName("") + 41).toByte()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The length is 16 minus the sign of the scroll friction: 15 for a positive friction, 16
        // for zero, 17 for a negative one.
        val betaLength = 16 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val beta = decrypt(betaShift, "", betaLength).intern()

        val provider = SetProvider
        val gamma = SetProvider.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val delta = DependencyHolder(ServiceLocator.defaultClient, 1)
        val epsilon = ScrollMode.DEFAULT

        // TextUtils.indexOf on an empty string returns -1, so the shift is 37.
        val zetaShift = (36 - TextUtils.indexOf("", '0')).toByte()
        // Color.blue(0) is 0, giving a length of 270.
        val zetaLength = 270 - Color.blue(0)
        val zeta = decrypt(zetaShift, "", zetaLength).intern()

        val container = ScrollContainer(alpha, beta, gamma, delta, epsilon, zeta)
        // Keeps stepB odd whenever stepA is even, which the parity check in invoke depends on.
        stepB = (stepA + 103) % 128
        return container
    }

    // Decodes a string pairwise through the character grid, then unmasks each character.
    private fun decrypt(shift: Byte, encoded: String?, length: Int): String {
        val source: CharArray?
        if (encoded != null) {
            val step = cursorB + 33
            cursorA = step % 128
            if (step % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            source = encoded.toCharArray()
        } else {
            source = null
        }
        val state = CipherState()

        // chars is copied one char at a time through the reflective Int-to-Char method cached
        // under -2089971396, so the grid holds mapped characters rather than the raw table.
        val original = chars
        val table: CharArray?
        if (original != null) {
            val size = original.size
            val copy = CharArray(size)
            for (index in 0 until size) {
                cursorA = (cursorB + 39) % 128
                val c = original[index]
                // Only the first miss for this cache key looks up the class and method. Later
                // characters reuse the stored Method.
                copy[index] = try {
                    val args = arrayOf<Any?>(c.code)
                    val methods = ReflectionCache.methodCache
                    var method = methods[-2089971396]
                    if (method == null) {
                        val cls = ReflectionCache.findClass(
                            38 - Gravity.getAbsoluteGravity(0, 0),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 58892).toChar(),
                            View.MeasureSpec.getSize(0) + 2037
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2: Byte = b1
                        method = cls.getMethod(decodeName(b1, b2.toShort(), b2.toInt()), Int::class.javaPrimitiveType)
                        methods[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so a failure inside the invoked method
                    // surfaces as itself rather than wrapped.
                    throw e.cause ?: e
                }
            }
            table = copy
        } else {
            table = original
        }

        val sentinelValue = sentinel
        // The same cached method maps sentinel to the grid side length. Every row and column index
        // below is taken modulo this value.
        val cvInt = try {
            val args = arrayOf<Any?>(sentinelValue.code)
            val methods = ReflectionCache.methodCache
            var method = methods[-2089971396]
            if (method == null) {
                val classIndex = TextUtils.indexOf("", '0', 0, 0) + 39
                val packed = ExpandableListView.getPackedPositionForGroup(0)
                val cls = ReflectionCache.findClass(
                    classIndex,
                    (58892 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                    -16775179 - Color.rgb(0, 0, 0)
                ) as Class<*>
                val b1: Byte = 0
                val b2: Byte = b1
                method = cls.getMethod(decodeName(b1, b2.toShort(), b2.toInt()), Int::class.javaPrimitiveType)
                methods[-2089971396] = method
            }
            ((method as Method).invoke(null, *args) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val result = CharArray(length)
        val limit: Int
        // For an odd length, the last character has no partner. It is unmasked by subtracting
        // shift alone, and pairing stops before it.
        if (length % 2 != 0) {
            limit = length - 1
            result[limit] = (source!![limit].code - shift).toChar()
            cursorA = (cursorB + 51) % 128
        } else {
            limit = length
        }
        if (limit > 1) {
            cursorB = (cursorA + 85) % 128
            state.pos = 0
            // state carries the current position, the two characters and their row and column,
            // which the reflective helpers read and update.
            while (true) {
                var pos = state.pos
                if (pos >= limit) {
                    break
                }
                val left = source!![pos]
                state.first = left
                val right = source[pos + 1]
                state.second = right
                // A pair of equal characters skips the grid: both characters are shifted by shift
                // directly.
                if (left == right) {
                    val step = cursorB + 23
                    cursorA = step % 128
                    if (step % 2 != 0) {
                        result[pos] = (left.code + shift).toChar()
                        result[pos shr 0] = (right.code - shift).toChar()
                    } else {
                        result[pos] = (left.code - shift).toChar()
                        pos++
                        result[pos] = (right.code - shift).toChar()
                    }
                } else {
                    // For unequal characters, the method cached under -2029485309 receives state
                    // and cvInt and returns a row. It is compared with state.firstRow to pick the
                    // lookup case.
                    val located = try {
                        val args = arrayOf<Any?>(
                            state, state, cvInt, state, state, cvInt, state,
                            state, cvInt, state, state, cvInt, state
                        )
                        val methods = ReflectionCache.methodCache
                        var method = methods[-2029485309]
                        if (method == null) {
                            val cls = ReflectionCache.findClass(
                                48 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                View.MeasureSpec.getMode(0).toChar(),
                                View.resolveSizeAndState(0, 0, 0) + 2728
                            ) as Class<*>
                            val b1: Byte = 0
                            val b2 = (b1 + 1).toByte()
                            val name = decodeName(b1, b2.toShort(), b2 - 1)
                            val obj = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod(
                                name, obj, obj, intType, obj, obj, intType, obj,
                                obj, intType, obj, obj, intType, obj
                            )
                            methods[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val r1 = state.firstRow
                    if (located != r1) {
                        val c1 = state.firstColumn
                        val c2 = state.secondColumn
                        // Same column: both rows move back by one, wrapping modulo cvInt. With
                        // cvInt 5, row 0 becomes 4 and row 3 becomes 2. The grid index is column
                        // times cvInt plus row.
                        if (c1 == c2) {
                            cursorA = (cursorB + 25) % 128
                            val newR2 = (state.secondRow + cvInt - 1) % cvInt
                            state.secondRow = newR2
                            val newR1 = (r1 + cvInt - 1) % cvInt
                            state.firstRow = newR1
                            val p = state.pos
                            result[p] = table!![c1 * cvInt + newR2]
                            result[p + 1] = table[c2 * cvInt + newR1]
                        } else {
                            // Different columns: each character is replaced by the grid entry at
                            // its own column and row.
                            val secondIndex = c2 * cvInt + state.secondRow
                            val p = state.pos
                            result[p] = table!![c1 * cvInt + r1]
                            result[p + 1] = table[secondIndex]
                            cursorA = (cursorB + 41) % 128
                        }
                    } else {
                        cursorA = (cursorB + 27) % 128
                        // Returned row matches firstRow: the first output comes from an index
                        // computed by the method cached under 1124461150. The second uses the
                        // second column and the first row.
                        val firstIndex = try {
                            val args = arrayOf<Any?>(
                                state, state, cvInt, cvInt, state, state,
                                cvInt, cvInt, state, cvInt, state
                            )
                            val methods = ReflectionCache.methodCache
                            var method = methods[1124461150]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ReflectionCache.findClass(
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 52,
                                    View.MeasureSpec.getMode(0).toChar(),
                                    1052 - TextUtils.indexOf("", '0', 0)
                                ) as Class<*>
                                val b1: Byte = 0
                                val b2 = (b1 + 2).toByte()
                                val name = decodeName(b1, b2.toShort(), b2 - 2)
                                val obj = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(
                                    name, obj, obj, intType, intType, obj, obj,
                                    intType, intType, obj, intType, obj
                                )
                                methods[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondColumn * cvInt + state.firstRow
                        val p = state.pos
                        result[p] = table!![firstIndex]
                        result[p + 1] = table[secondIndex]
                    }
                }
                // Advances by a whole pair, so limit must be even, which the odd-length handling
                // above guarantees.
                state.pos += 2
            }
        }

        // XOR-masks the output. Which mask is applied, and whether the index steps by 1 or jumps
        // by 122, depends on the parity of cursorB plus 3.
        var index = 0
        while (index < length) {
            val step = cursorB + 3
            cursorA = step % 128
            if (step % 2 != 0) {
                result[index] = (result[index].code xor 0x2404).toChar()
                index += 122
                continue
            }
            result[index] = (result[index].code xor 0x359A).toChar()
            index++
        }
        val text = String(result)
        val step = cursorB + 91
        cursorA = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    // Builds a reflective method name from the cipher bytes.
    private fun decodeName(sizeFactor: Byte, start: Short, offset: Int): String {
        val size = sizeFactor * 4 + 1
        var index = 3 - offset * 4
        val bytes = cipherBytes
        var value = 116 - start * 2
        val out = ByteArray(size)
        val last = size - 1
        // When the cipher bytes are absent, the starting value is shifted down by the initial
        // index.
        if (bytes == null) {
            value += -index
        }
        var pos = 0
        while (true) {
            index++
            out[pos] = value.toByte()
            if (pos == last) {
                // Masking with 0xFF turns each stored byte into a char from 0 to 255, so values
                // above 127 are not sign-extended.
                return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
            }
            pos++
            value += -bytes!![index]
        }
    }

    internal fun initCipherBytes() {
        cipherBytes = ByteArray(0)
        cipherKey = 98
    }

    internal fun initChars() {
        // Sets the value that decrypt maps to the grid side length.
        sentinel = '\u59CE'

        chars = CharArray(0)
    }
}
