/*
 * Supplies a ScrollContainer whose three text fields come from a two-character block transform run
 * over encoded text, with each half-step done by a helper method found by name and kept in
 * ReflectionCache.methods. The object initializer must run first, because it fills the byte table
 * and the four key characters that decodeString reads. createContainer decodes three strings and
 * trims each to a computed length. It then combines them with a set from SetSource, a default
 * Animation and ContainerOption.DEFAULT. The stateIndex counters are bumped modulo 128 along the
 * way, and only their parity steers control flow, in the initializer and in invoke.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Builds the default [ScrollContainer]; its text values are decoded at runtime.
 */
internal object ContainerFactory68 : Function0<ScrollContainer> {

    // Only the low 16 bits of this mask affect the decoded characters.
    private const val KEY_MASK: Long = -0x7380e4730d2d6b77L

    /**
     * Byte deltas read by decodeBytes; initTables sets it to an empty array, so it is non-null
     * once the initializer has run.
     */
    private var stringTable: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * keyA and keyC are mixed into a shifted half; keyB and keyD go straight to the helper. All
     * four stay zero until initKeys runs.
     */
    private var keyA: Char = '\u0000'
    private var keyB: Char = '\u0000'
    private var keyC: Char = '\u0000'
    private var keyD: Char = '\u0000'
    /**
     * Each write takes a value modulo 128, so these stay in 0..127; A and B change only in
     * decodeString, while C and D decide the parity checks.
     */
    private var stateIndexA: Int = 0
    private var stateIndexB: Int = 1
    private var stateIndexC: Int = 0
    private var stateIndexD: Int = 1

    /**
     * initTables must come before anything reads stringTable, and initKeys before decodeString.
     * With stateIndexD reset to 1 the step is 14, so stateIndexC becomes 14 and the even step
     * skips the throw.
     */
    init {
        initTables()
        stateIndexA = 0
        stateIndexB = 1
        stateIndexC = 0
        stateIndexD = 1
        initKeys()
        val step = stateIndexD + 13
        stateIndexC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes encoded two characters at a time through 16 rounds per pair and puts the first
     * length characters in result[0]. A call made after each pair is the only code that advances
     * state.index, so the outer loop moves on only through that call.
     */
    private fun decodeString(encoded: String?, length: Int, result: Array<Any?>) {
        val chars: CharArray
        if (encoded == null) {
            chars = encoded as CharArray
        } else {
            val step = stateIndexB + 9
            stateIndexA = step % 128
            chars = encoded.toCharArray()
        }
        val state = DigraphState()
        val output = CharArray(chars.size)
        state.index = 0
        val block = CharArray(2)
        while (state.index < chars.size) {
            var index = state.index
            block[0] = chars[index]
            index++
            block[1] = chars[index]
            // sum is an Int that drops by 40503 per round, so after 16 rounds it reaches 58224 -
            // 16 * 40503 = -589824.
            var sum = 58224
            var round = 0
            // 16 rounds; each half is mixed through a reflectively resolved helper
            while (round < 16) {
                val roundStep = stateIndexB + 63
                stateIndexA = roundStep % 128
                val right = block[1]
                val left = block[0]
                // The left half plus sum is XORed with (left shl 4) plus the low 16 bits of keyA;
                // that value and left ushr 5 go to the helper along with the right half.
                val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (keyA.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val firstKey = keyB
                val cache = ReflectionCache.methods
                // The four-int helper is looked up only on the first use of key 278554171; both
                // half-steps and all later calls reuse the stored Method.
                val newRight = try {
                    var method = cache[278554171]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 43,
                            (TextUtils.indexOf("", "", 0) + 52893).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, firstKey.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's exception in InvocationTargetException, and
                    // unwrapping the cause lets callers see the helper's own exception.
                    throw e.cause ?: e
                }
                // The new right half is stored before the second half-step so that step mixes the
                // updated value rather than the old one.
                block[1] = newRight
                val currentLeft = block[0]
                val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (keyC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val secondKey = keyD
                val newLeft = try {
                    var method = cache[278554171]
                    if (method == null) {
                        val classId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 43
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            classId,
                            ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 52893).toChar(),
                            (android.os.Process.myTid() shr 22) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, currentLeft.code, mixedRight, shiftedRight, secondKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                // The round constant changes after both halves are done, so both half-steps in a
                // round share one sum.
                sum -= 40503
                round++
                val nextStep = stateIndexA + 71
                stateIndexB = nextStep % 128
            }
            // The finished pair goes back to the positions it was read from, so output keeps the
            // input's length.
            val position = state.index
            output[position] = block[0]
            output[position + 1] = block[1]
            // This call receives state in both arguments and is the only code that moves
            // state.index forward.
            try {
                val cache = ReflectionCache.methods
                var method = cache[575768547]
                if (method == null) {
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val classId = 40 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                    val classKey = TextUtils.indexOf("", "").toChar()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        1740 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameHolder = arrayOfNulls<Any>(1)
                    // With count 0, decodeBytes builds a name of 0 * 2 + 1 = 1 byte, written
                    // before the table is ever read.
                    decodeBytes(zero, zero.toShort(), zero.toShort(), nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache[575768547] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val blockStep = stateIndexA + 33
            stateIndexB = blockStep % 128
        }
        // length must not exceed the decoded character count, or the String constructor throws
        // IndexOutOfBoundsException.
        result[0] = String(output, 0, length)
    }

    /**
     * stateIndexC is even after the initializer (14) and after each createContainer (an odd D plus
     * 53, with parity kept by modulo 128), so the step here is odd. For example, 14 + 3 = 17 sets
     * stateIndexD to 17 and returns through the first branch.
     */
    override fun invoke(): ScrollContainer {
        val step = stateIndexC + 3
        stateIndexD = step % 128
        if (step % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Interning makes equal decoded texts share one instance. The second length follows the sign
     * of AudioTrack.getMaxVolume(): a positive maximum gives 1 + 33 = 34.
     */
    fun createContainer(): ScrollContainer {
        val firstHolder = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getTapTimeout() shr 16) + 4, firstHolder)
        val firstText = (firstHolder[0] as String).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        val secondLength = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 33
        val secondHolder = arrayOfNulls<Any>(1)
        decodeString("", secondLength, secondHolder)
        val secondText = (secondHolder[0] as String).intern()
        val entries = SetSource.dispatch(
            arrayOf(), 410384465, -410384462, System.currentTimeMillis().toInt()
        ) as Set<*>
        val animation = Animation(AnimationKind.DEFAULT, -1, -1)
        val option = ContainerOption.DEFAULT
        val thirdHolder = arrayOfNulls<Any>(1)
        decodeString("", Gravity.getAbsoluteGravity(0, 0) + 72, thirdHolder)
        val thirdText = (thirdHolder[0] as String).intern()
        val container = ScrollContainer(firstText, secondText, entries, animation, option, thirdText)
        val step = stateIndexD + 53
        stateIndexC = step % 128
        return container
    }

    /**
     * decodeString reads these values in every round, so changing any of them changes all decoded
     * text.
     */
    internal fun initKeys() {
        keyB = '\u296c'
        keyA = '\ud7a1'
        keyC = '\u97b7'
        keyD = '\u45e0'
    }

    /**
     * Builds count * 2 + 1 bytes, starting at offset * 4 + 110 and adding table bytes from index 4
     * - start * 2 onward, then decodes them as ISO-8859-1 into result[0].
     */
    private fun decodeBytes(count: Byte, offset: Short, start: Short, result: Array<Any?>) {
        var value = offset * 4 + 110
        val size = count * 2 + 1
        val table = stringTable
        var tableIndex = 4 - start * 2
        val bytes = ByteArray(size)
        val last = size - 1
        var position: Int
        // Without a table, the start index moves up by one and its old value is added to the first
        // byte.
        if (table == null) {
            val previous = tableIndex
            position = 0
            tableIndex++
            value += previous
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            val delta = table!![tableIndex]
            tableIndex++
            value += delta
        }
    }

    /**
     * Runs first in the initializer; an empty table is enough for one-byte results, since the loop
     * returns before reading it.
     */
    internal fun initTables() {
        stringTable = byteArrayOf()
        seedValue = 47
    }
}
