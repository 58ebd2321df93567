/*
 * Builds one byte array when the object is first initialized, and provides line reading and
 * trie-driven prefix matching over a Buffer2 chain of segments. At startup, decrypt maps the chars
 * of a string in pairs through a square table, then runs an XOR pass over the result;
 * Utf8Codec.dispatch turns that output into the stored bytes. The table width and alphabet pass
 * through methods loaded by reflection and kept in ReflectionCache, whose names decodeKey builds
 * from the seed array. Four counters advance modulo 128 on each call, and some of their parities
 * make a call throw. init0 and initTable must run before decrypt, and the init block keeps that
 * order.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.EOFException
import java.lang.reflect.Method

/**
 * All fields are shared by every caller, so the parity a call sees depends on every call made
 * before it.
 */
object StringDecoder2 {
    /**
     * decodeKey reads this by offset to derive each byte after the first; init0 leaves it non-null
     * but empty.
     */
    private var seed: ByteArray? = null
    private var seedOffset: Int = 0
    /**
     * The alphabet for pair mapping, indexed as row * width + col; initTable sets it to an empty
     * array, so the mapping loop in decrypt then runs zero times.
     */
    private var table: CharArray? = null
    /**
     * decrypt passes this through the cached reflective method, and the char it gets back becomes
     * the table width.
     */
    private var marker: Char = '\u0000'

    // Counters stepped on every call; some parities make a call fail on purpose.
    private var cursorA: Int = 0
    private var cursorB: Int = 0
    /**
     * Only decrypt touches cursorA and cursorB; stateA and stateB are used by the init block and
     * the public methods.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0

    /**
     * Set once in init; getEncodedBytes hands out this same array object.
     */
    private val encoded: ByteArray

    /**
     * Sets counters before decrypt runs, so decrypt's first check sees cursorB 1, giving 30, which
     * is even, and it does not throw.
     */
    init {
        init0()
        cursorA = 0
        cursorB = 1
        stateA = 0
        stateB = 1
        initTable()
        // Edge slop shifted right by 16, plus 68, cut to a byte; decrypt subtracts it from the odd
        // tail char and from both chars of each equal pair.
        val shift = ((ViewConfiguration.getEdgeSlop() shr 16) + 68).toByte()
        // Packed position 0 has group 0, so this is 16 chars.
        val length = ExpandableListView.getPackedPositionGroup(0L) + 16
        val out = arrayOfNulls<Any>(1)
        decrypt(shift, "", length, out)
        // The interned decrypt output is passed with fixed ints and the current time, and the
        // result must be a ByteArray or the cast throws.
        encoded = Utf8Codec.dispatch(
            arrayOf<Any>((out[0] as String).intern()),
            -1281567428,
            1281567429,
            System.currentTimeMillis().toInt()
        ) as ByteArray
        val step = stateA + 39
        stateB = step % 128
    }

    /**
     * An odd step throws: stateB 40 gives 41 and throws, while stateB 41 gives 42 and returns.
     * Since the field itself is returned, any change a caller makes to the array is seen by later
     * callers.
     */
    @JvmStatic
    fun getEncodedBytes(): ByteArray {
        val step = stateB + 1
        stateA = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return encoded
    }

    @JvmStatic
    @Throws(EOFException::class)
    fun readLine(buffer: Buffer2, newline: Long): String {
        val step = stateA + 105
        stateB = step % 128
        if (newline <= 0L) {
            val line = Buffer2.dispatch(
                arrayOf<Any>(buffer, newline),
                1458422290,
                -1458422276,
                System.identityHashCode(buffer)
            ) as String
            buffer.skip(1L)
            return line
        }
        val checkStep = stateB + 19
        stateA = checkStep % 128
        val dropTwo = if (checkStep % 2 != 0) {
            buffer.getByte(newline and 1L).toInt() == 87
        } else {
            // Example: newline 6 on an even step with byte 5 equal to 13 reads up to index 5 and
            // then skips 2 bytes.
            buffer.getByte(newline - 1L).toInt() == 13
        }
        if (dropTwo) {
            val line = Buffer2.dispatch(
                arrayOf<Any>(buffer, newline - 1L),
                1458422290,
                -1458422276,
                System.identityHashCode(buffer)
            ) as String
            buffer.skip(2L)
            return line
        }
        val line = Buffer2.dispatch(
            arrayOf<Any>(buffer, newline),
            1458422290,
            -1458422276,
            System.identityHashCode(buffer)
        ) as String
        buffer.skip(1L)
        return line
    }

    @JvmStatic
    fun select(buffer: Buffer2, table: IndexTable): Int {
        val step = stateB + 113
        stateA = step % 128
        return selectPrefix(buffer, table, step % 2 != 0)
    }

    @JvmStatic
    fun selectPrefix(buffer: Buffer2, table: IndexTable, selectTruncated: Boolean): Int {
        val head = buffer.head
        // An empty buffer returns -2 or -1 by the flag on an even step, and throws on an odd one.
        if (head == null) {
            val step = stateB + 47
            stateA = step % 128
            if (step % 2 == 0) {
                return if (selectTruncated) -2 else -1
            }
            throw NullPointerException()
        }
        var data = head.data
        var pos = head.pos
        var limit = head.limit
        val trie = IndexTable.dispatch(
            arrayOf<Any>(table),
            2123234580,
            -2123234579,
            System.identityHashCode(table)
        ) as IntArray
        var segment: Segment? = head
        var prefixIndex = -1
        var trieIndex = 0
        navigateTrie@ while (true) {
            val scanOrSelect = trie[trieIndex++]
            val possiblePrefixIndex = trie[trieIndex++]
            // Records the longest prefix matched so far; a later mismatch returns it instead of
            // failing.
            if (possiblePrefixIndex != -1) {
                val step = stateB + 101
                stateA = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                prefixIndex = possiblePrefixIndex
            }
            // Null here means the input ran out exactly at a node boundary, so control goes to the
            // truncation check.
            if (segment == null) {
                break@navigateTrie
            }
            var nextStep = 0
            var nextPos = 0
            if (scanOrSelect < 0) {
                // Scan: the following input bytes must match a run of trie bytes.
                val trieLimit = trieIndex - scanOrSelect
                // Example: op -3 with trieIndex i gives trieLimit i + 3. Trie bytes i, i + 1 and i
                // + 2 must match, and the next step is read from i + 3.
                while (true) {
                    nextPos = pos + 1
                    // The mask makes bytes 128..255 compare as positive ints, the same as the trie
                    // holds them.
                    val byte = data[pos].toInt() and 0xff
                    val followingIndex = trieIndex + 1
                    if (byte != trie[trieIndex]) {
                        val step = stateB + 65
                        stateA = step % 128
                        return prefixIndex
                    }
                    val scanComplete = followingIndex == trieLimit
                    // Segments form a ring, so arriving back at head means the input is used up.
                    // Mid-scan this ends as truncated; after a complete scan, segment becomes null
                    // to stop the next round.
                    if (nextPos == limit) {
                        val step = stateA + 123
                        stateB = step % 128
                        segment = segment!!.next!!
                        nextPos = segment.pos
                        data = segment.data
                        limit = segment.limit
                        if (step % 2 == 0) {
                            throw ArithmeticException("/ by zero")
                        }
                        if (segment === head) {
                            if (!scanComplete) {
                                break@navigateTrie
                            }
                            segment = null
                        }
                    }
                    if (scanComplete) {
                        nextStep = trie[followingIndex]
                        break
                    }
                    pos = nextPos
                    trieIndex = followingIndex
                }
            } else {
                // Select: the next input byte picks one of several trie branches.
                nextPos = pos + 1
                val byte = data[pos].toInt() and 0xff
                // Example: op 2 at i lists bytes at i and i + 1 and next steps at i + 2 and i + 3.
                // A match on trie[i + 1] takes trie[i + 3].
                val selectLimit = trieIndex + scanOrSelect
                while (true) {
                    // No candidate byte matched, so the best prefix so far is the answer.
                    if (trieIndex == selectLimit) {
                        return prefixIndex
                    }
                    if (byte == trie[trieIndex]) {
                        var step = stateA + 71
                        stateB = step % 128
                        nextStep = trie[trieIndex + scanOrSelect]
                        step = stateB + 25
                        stateA = step % 128
                        step = stateA + 39
                        stateB = step % 128
                        // Crossing into the next segment; wrapping to head sets segment to null so
                        // the next loop round stops.
                        if (nextPos == limit) {
                            step = stateB + 13
                            stateA = step % 128
                            if (step % 2 != 0) {
                                throw NullPointerException()
                            }
                            segment = segment!!.next!!
                            nextPos = segment.pos
                            data = segment.data
                            limit = segment.limit
                            if (segment === head) {
                                segment = null
                            }
                        }
                        break
                    }
                    trieIndex++
                }
            }
            if (nextStep >= 0) {
                return nextStep
            }
            trieIndex = -nextStep
            pos = nextPos
        }
        // Input ended inside a possible match: -2 if the caller asked for truncation to be
        // reported, otherwise the best prefix.
        if (selectTruncated) {
            val step = stateA + 121
            stateB = step % 128
            return -2
        }
        return prefixIndex
    }

    /**
     * Writes the decoded string into out[0]. It first maps the alphabet and marker through a
     * reflective method. An odd tail char and any equal pair are shifted back by shift. Every
     * other pair is placed through the table, and a final XOR pass runs over the result.
     */
    private fun decrypt(shift: Byte, input: String?, length: Int, out: Array<Any?>) {
        val step = cursorB + 29
        cursorA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val chars = input?.toCharArray()
        val state = PairState()

        var alphabet = table
        if (alphabet != null) {
            val mapped = CharArray(alphabet.size)
            for (index in alphabet.indices) {
                val loopStep = cursorB + 97
                cursorA = loopStep % 128
                val source = alphabet[index]
                val converted = try {
                    // The first lookup loads the class and method and caches them under this key;
                    // later calls reuse the cached Method.
                    val cache = ReflectionCache.cache
                    var method = cache.get(-2089971396)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            39 - java.lang.Long.signum(zoomControlsTimeout),
                            (58891 - MotionEvent.axisFromString("")).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 2038
                        ) as Class<*>
                        val lead: Byte = -1
                        val middle = (lead + 3).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKey(lead.toInt(), middle, middle - 2, nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-2089971396, method)
                    }
                    (method as Method).invoke(null, source.code) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflective failure, so callers see the exception the
                    // target threw rather than the wrapper.
                    throw e.cause ?: e
                }
                mapped[index] = converted
            }
            alphabet = mapped
        }

        val markerValue = marker
        // Width is a char, and its code serves as the row length of the square alphabet.
        val width = try {
            val cache = ReflectionCache.cache
            var method = cache.get(-2089971396)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    38 - ExpandableListView.getPackedPositionGroup(0L),
                    (58940 - AndroidCharacter.getMirror('0').code).toChar(),
                    TextUtils.indexOf("", '0') + 2038
                ) as Class<*>
                val lead: Byte = -1
                val middle = (lead + 3).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeKey(lead.toInt(), middle, middle - 2, nameOut)
                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache.put(-2089971396, method)
            }
            (method as Method).invoke(null, markerValue.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        val result = CharArray(length)
        val pairEnd: Int
        // With an odd length, the last char sits outside any pair and is only shifted: length 7
        // pairs indices 0..5 and shifts index 6.
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
        } else {
            pairEnd = length
        }
        // Pairs of chars are mapped through a square table of the given width.
        if (pairEnd > 1) {
            state.index = 0
            val pairStep = cursorA + 21
            cursorB = pairStep % 128
            while (true) {
                val index = state.index
                if (index >= pairEnd) {
                    break
                }
                val first = chars!![index]
                state.first = first
                val second = chars[index + 1]
                state.second = second
                // Equal chars cannot be placed as a pair in the table, so each is only shifted.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                } else {
                    val cache = ReflectionCache.cache
                    // state fills thirteen argument slots alongside width, and the returned int is
                    // compared with state.col2 to choose the branch.
                    val column = try {
                        val arguments = arrayOf<Any?>(
                            state, state, width.code, state, state, width.code,
                            state, state, width.code, state, state, width.code, state
                        )
                        var method = cache.get(-2029485309)
                        if (method == null) {
                            val classId = 48 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                classId,
                                (java.lang.Long.signum(zoomControlsTimeout) - 1).toChar(),
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2728
                            ) as Class<*>
                            val lead: Byte = -1
                            val middle = (-lead).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKey(lead.toInt(), middle, middle - 1, nameOut)
                            val intType = Int::class.javaPrimitiveType
                            val objectType = Any::class.java
                            val parameterTypes = arrayOf(
                                objectType, objectType, intType, objectType, objectType, intType,
                                objectType, objectType, intType, objectType, objectType, intType, objectType
                            )
                            method = type.getMethod(nameOut[0] as String, *parameterTypes)
                            cache.put(-2029485309, method)
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val col2 = state.col2
                    if (column != col2) {
                        val row1 = state.row1
                        val row2 = state.row2
                        // Same row: both columns move one step left and wrap; with width 5, column
                        // 0 becomes (0 + 5 - 1) % 5 = 4.
                        if (row1 == row2) {
                            val newCol1 = (state.col1 + width.code - 1) % width.code
                            state.col1 = newCol1
                            val newCol2 = (col2 + width.code - 1) % width.code
                            state.col2 = newCol2
                            val target = state.index
                            result[target] = alphabet!![row1 * width.code + newCol1]
                            result[target + 1] = alphabet[row2 * width.code + newCol2]
                            val sameRowStep = cursorB + 93
                            cursorA = sameRowStep % 128
                        } else {
                            // Different row and column: the pair swaps columns, so the first char
                            // takes col2 and the second takes col1.
                            val secondIndex = row2 * width.code + state.col1
                            val target = state.index
                            result[target] = alphabet!![row1 * width.code + col2]
                            result[target + 1] = alphabet[secondIndex]
                        }
                    } else {
                        // The first char comes straight from the index the reflective call
                        // returns; the second comes from row2 and col2 unchanged.
                        val sameColumnIndex = try {
                            val arguments = arrayOf<Any?>(
                                state, state, width.code, width.code, state, state,
                                width.code, width.code, state, width.code, state
                            )
                            var method = cache.get(1124461150)
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val classId = java.lang.Long.signum(elapsedRealtime) + 52
                                val classKey = View.getDefaultSize(0, 0).toChar()
                                val elapsedRealtimeAgain = SystemClock.elapsedRealtime()
                                val type = ReflectionCache.loadClass(
                                    classId,
                                    classKey,
                                    1054 - java.lang.Long.signum(elapsedRealtimeAgain)
                                ) as Class<*>
                                val lead: Byte = -1
                                val middle = (lead + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeKey(lead.toInt(), middle, middle.toInt(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                val objectType = Any::class.java
                                val parameterTypes = arrayOf(
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                                method = type.getMethod(nameOut[0] as String, *parameterTypes)
                                cache.put(1124461150, method)
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.row2 * width.code + state.col2
                        val target = state.index
                        result[target] = alphabet!![sameColumnIndex]
                        result[target + 1] = alphabet[secondIndex]
                    }
                }
                // Moves to the next pair; the loop ends once index reaches pairEnd.
                state.index += 2
            }
        }
        var position = 0
        while (position < length) {
            // cursorA does not change inside this loop, so every round takes the same branch.
            // Example: length 16 on the even branch XORs only position 0 and then jumps to 72. On
            // the odd branch all 16 chars are XORed.
            val xorStep = cursorA + 123
            cursorB = xorStep % 128
            if (xorStep % 2 == 0) {
                result[position] = (result[position].code xor 0x11ed).toChar()
                position += 72
                continue
            }
            result[position] = (result[position].code xor 0x359a).toChar()
            position++
        }
        out[0] = String(result)
    }

    /**
     * Sets the marker and an empty alphabet that decrypt reads; it must run before decrypt.
     */
    internal fun initTable() {
        marker = '\u59cd'
        table = charArrayOf()
    }

    /**
     * Produces count * 4 + 1 bytes and returns them as a string, one char per byte. The first byte
     * is base * 2 + 112, so base 5 starts at 122. Each later byte is the previous value minus seed
     * at the current offset, which begins at start + 5 for the second byte. Values are cut to a
     * byte when stored.
     */
    private fun decodeKey(start: Int, base: Byte, count: Int, out: Array<Any?>) {
        var offset = start + 4
        val size = count * 4 + 1
        var value = base * 2 + 112
        val seedBytes = seed
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no seed, the start value becomes last - offset instead of the base-derived value.
        if (seedBytes == null) {
            value = -offset + last
            index = -1
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            offset++
            if (index == last) {
                // Each byte becomes one char in the range 0..255.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value = -seedBytes!![offset] + value
        }
    }

    /**
     * Sets up the seed that decodeKey reads; the init block calls this first.
     */
    internal fun init0() {
        seed = byteArrayOf()
        seedOffset = 84
    }
}
