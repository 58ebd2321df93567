/*
 * Holds a fixed list of compiled regular expressions and reports whether any of them occurs in a
 * given string. The object initializer fills the key fields, decodes five pattern sources with
 * decodeString, interns them and compiles each into a Regex in source order. decodeString runs a
 * 16-round two-half mixing over each pair of chars; each half-round and the cursor advance are
 * done by static methods loaded through ReflectionCache and kept in its methodCache. decodeBytes
 * builds the name of the cursor-advance method from keyBytes, so initKeys and initChars must run
 * before any decoding.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object PatternFilter {

    /**
     * Table read by decodeBytes, which also uses the byte at index 2 as the seed for the
     * cursor-advance method name.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0
    /**
     * charKeyA and charKeyD are passed straight to the reflected mixing method, while charKeyB and
     * charKeyC are folded into the mixing terms.
     */
    private var charKeyA: Char = '\u0000'
    private var charKeyB: Char = '\u0000'
    private var charKeyC: Char = '\u0000'
    private var charKeyD: Char = '\u0000'
    private var slotA: Int = 0
    private var slotB: Int = 1
    private var indexA: Int = 0
    private var indexB: Int = 1

    private val patterns: List<Regex>

    init {
        // Keys and chars are set before the first decodeString call because decoding reads all of
        // them.
        initKeys()
        slotA = 0
        slotB = 1
        indexA = 0
        indexB = 1
        initChars()

        // Each source is decoded into a one-slot out array, and the second argument sets how many
        // decoded chars are kept.
        val sources = arrayOfNulls<String>(5)
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 85, firstOut)
        sources[0] = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", Color.red(0) + 23, secondOut)
        sources[1] = (secondOut[0] as String).intern()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getPressedStateDuration() shr 16) + 14, thirdOut)
        sources[2] = (thirdOut[0] as String).intern()
        val fourthOut = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 12, fourthOut)
        sources[3] = (fourthOut[0] as String).intern()
        val fifthOut = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getScrollBarSize() shr 8) + 9, fifthOut)
        sources[4] = (fifthOut[0] as String).intern()

        // Patterns are compiled in the same order as sources; a source that is not valid regex
        // syntax makes Regex throw while the object is being initialized.
        val sourceList = sources.asList()
        val compiled = ArrayList<Regex>(sourceList.size)
        val iterator = sourceList.iterator()
        var step = indexA + 125
        while (true) {
            indexB = step % 128
            if (!iterator.hasNext()) {
                break
            }
            compiled.add(Regex(iterator.next() as String))
            step = indexA + 31
        }
        patterns = compiled
    }

    /**
     * Returns true if any of the patterns is found in [input].
     */
    @JvmStatic
    fun matches(input: String): Boolean {
        val check = indexA + 77
        indexB = check % 128
        // With no patterns nothing can match, so the answer is false.
        if (patterns.isEmpty()) {
            return false
        }
        for (p in patterns) {
            val step = indexA + 87
            indexB = step % 128
            // containsMatchIn looks for a match anywhere, so pattern "ab" is found in "xaby"; the
            // loop stops at the first pattern that hits.
            if (p.containsMatchIn(input)) {
                val hit = indexA + 115
                indexB = hit % 128
                return true
            }
        }
        return false
    }

    /**
     * Decodes [source] two chars at a time over 16 rounds; the mixing and the
     * cursor advance are done by methods looked up through [ReflectionCache].
     */
    private fun decodeString(source: String, length: Int, out: Array<Any?>) {
        // Each step reads two chars, so the source length must be even, and length must not exceed
        // it or the String constructor at the end throws.
        val src = source.toCharArray()
        val counter = slotB + 63
        slotA = counter % 128
        val cursor = DecodeCursor()
        val dst = CharArray(src.size)
        cursor.position = 0
        val pair = CharArray(2)
        while (cursor.position < src.size) {
            var position = cursor.position
            pair[0] = src[position]
            position++
            pair[1] = src[position]
            // sum drops by 40503 after every round, so round one uses 58224 and round two uses
            // 17721.
            var sum = 58224
            for (round in 0 until 16) {
                val roundCounter = slotA + 23
                slotB = roundCounter % 128
                val right = pair[1]
                val left = pair[0]
                // Only the low 16 bits of the key-and-constant xor survive the conversion to Char
                // before they are added to left shifted by 4.
                val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (charKeyB.code.toLong() xor 0x8C7F1B8CF2D29489uL.toLong()).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val newRight: Char = try {
                    val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, charKeyA.code)
                    val cache = ReflectionCache.methodCache
                    // Both half-rounds share cache key 278554171, so whichever runs first loads
                    // and caches the four-int method and the other reuses it.
                    var method = cache.get(278554171)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 43,
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 52893).toChar(),
                            339 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps the exception from invoke so callers see the reflected method's own
                    // failure, or the original error if it has no cause.
                    throw e.cause ?: e
                }
                // The right half is replaced before the left is mixed, so the left half-round
                // works on the new right value; reversing these steps gives different output.
                pair[1] = newRight

                val leftNow = pair[0]
                val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (charKeyC.code.toLong() xor 0x8C7F1B8CF2D29489uL.toLong()).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val newLeft: Char = try {
                    val args = arrayOf<Any?>(leftNow.code, mixedRight, shiftedRight, charKeyD.code)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(278554171)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            43 - Drawable.resolveOpacity(0, 0),
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 52893).toChar(),
                            339 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                sum -= 40503
            }
            // The decoded pair goes back into the same two positions it was read from, before the
            // cursor moves.
            val storeAt = cursor.position
            dst[storeAt] = pair[0]
            dst[storeAt + 1] = pair[1]
            // Moves the cursor past the decoded pair
            try {
                // The same cursor is passed as both arguments, and the reflected call is the only
                // thing that moves position after it is set to zero, so the loop relies on it to
                // end.
                val args = arrayOf<Any?>(cursor, cursor)
                val cache = ReflectionCache.methodCache
                var method = cache.get(575768547)
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val classId = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 40
                    val classKey = (AndroidCharacter.getMirror('0').code - 48).toChar()
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        1740 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1)
                    ) as Class<*>
                    // One seed from keyBytes supplies all three arguments to decodeBytes, whose
                    // result is the name of the two-Object method cached under 575768547.
                    val seed = (keyBytes!![2] + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(seed.toShort(), seed.toInt(), seed, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache.put(575768547, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(dst, 0, length)
    }

    private fun decodeBytes(start: Short, length: Int, xorMagic: Byte, out: Array<Any?>) {
        // Output size is 1 - length * 3, so a length of -1 gives 4 bytes, and length must be at
        // most zero to get any bytes.
        val size = 1 - length * 3
        var i = 3 - start * 2
        // With xorMagic 0 the first byte written is 110; each later byte is the previous key minus
        // the next table byte, read from index 4 upward when start is 0.
        var key = xorMagic * 4 + 110
        val src = keyBytes
        val result = ByteArray(size)
        val lastIndex = size - 1
        var ix = 0
        if (src == null) {
            key = -i + key
        }
        while (true) {
            i++
            result[ix] = key.toByte()
            if (ix == lastIndex) {
                // Each byte becomes the char of the same value
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            ix++
            key = -src!![i] + key
        }
    }

    private fun initKeys() {
        // Sets the table that decodeBytes walks and the seed value.
        keyBytes = byteArrayOf()
        keySeed = 47
    }

    private fun initChars() {
        // These four chars feed every mixing round in decodeString.
        charKeyA = '\u9b9f'
        charKeyB = '\uadd9'
        charKeyC = '\u9936'
        charKeyD = '\u78ea'
    }
}
