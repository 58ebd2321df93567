/*
 * Supplies ScrollContainer instances as a no-argument function: invoke updates two call counters
 * around createContainer. createContainer decodes three strings, fetches a string set from
 * SetRegistry, and joins them with an AnimationLink and the default ContainerMode. decode mixes
 * pairs of chars over 16 rounds, and each half-step is computed by a method that is loaded through
 * ReflectionCache and cached by id. The init block sets the key chars that decode relies on, so
 * they are ready before invoke can run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

@Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST", "DIVISION_BY_ZERO")
internal object AnimationScrollContainerFactory : Function0<ScrollContainer> {
    /**
     * Read only by decodeName. Init makes it an empty array, so decodeName's null branch is not
     * taken.
     */
    private var keyBytes: ByteArray? = null

    private var keyOffset: Int = 0

    /**
     * Only the low 16 bits matter, because decode XORs it with keyCharB or keyCharC and then
     * truncates the result to a Char.
     */
    private const val keyMask: Long = -0x7380E4730D2D6B77L

    /**
     * Round keys for decode: keyCharA and keyCharD go straight to the reflected method as its last
     * argument, while keyCharB and keyCharC are masked by keyMask first.
     */
    private var keyCharA: Char = '\u0000'

    private var keyCharB: Char = '\u0000'

    private var keyCharC: Char = '\u0000'

    private var keyCharD: Char = '\u0000'

    /**
     * Each update adds a constant to one counter of a pair and stores the sum modulo 128 in the
     * other. The parity of that sum picks a branch.
     */
    private var decodeCounter: Int = 0

    private var decodeParity: Int = 0

    private var callCounter: Int = 0

    private var callParity: Int = 0

    init {
        keyBytes = ByteArray(0)
        keyOffset = 157
        decodeCounter = 0
        decodeParity = 1
        callCounter = 0
        callParity = 1
        initKeys()
        // With callParity seeded to 1, tick is 94, so callCounter becomes 94 and the even result
        // skips the branch below.
        val tick = callParity + 93
        callCounter = tick % 128
        if (tick % 2 != 0) {
            val failure = 6 / 0
        }
    }

    /**
     * Decodes [source] two chars at a time through 16 cipher rounds whose steps are
     * looked up by reflection, and stores the first [length] chars in [result].
     */
    private fun decode(source: String?, length: Int, result: Array<Any?>) {
        val chars = source?.toCharArray()
        // The read position lives in state and is advanced only by the reflected step at the end
        // of each outer pass. This method never increments it itself.
        val state = IndexHolder()
        val decoded = CharArray(chars!!.size)
        state.value = 0
        val pair = CharArray(2)
        while (true) {
            var position = state.value
            if (position >= chars.size) {
                break
            }
            // The parity of step picks how the pair is loaded; the even branch takes the chars at
            // position and position + 1.
            val step = decodeParity + 11
            decodeCounter = step % 128
            // key starts at 58224 and drops by 40503 each round: round 0 uses 58224, round 1 uses
            // 17721 and round 2 uses -22782.
            var key = 58224
            if (step % 2 != 0) {
                pair[1] = chars[position]
                pair[1] = chars[position % 0]
            } else {
                pair[0] = chars[position]
                position++
                pair[1] = chars[position]
            }
            var round = 0
            while (round < 16) {
                val tick = decodeParity + 89
                decodeCounter = tick % 128
                val right = pair[1]
                val left = pair[0]
                // mixed joins the left half plus key with the left half shifted left four bits
                // plus keyCharB masked to 16 bits. The right-shifted left half and keyCharA are
                // passed separately.
                val mixed = (left.code + key) xor
                    ((left.code shl 4) + (keyCharB.code.toLong() xor keyMask).toInt().toChar().code)
                val shifted = left.code ushr 5
                val extra = keyCharA
                val newRight = try {
                    val methodCache = ReflectionCache.methodCache
                    // One cache entry under this id serves both half-steps of every round, so the
                    // class is looked up only on the first miss.
                    var method = methodCache[278554171]
                    if (method == null) {
                        // For these inputs the framework calls give 43, 52893 and 339. These are
                        // the same arguments the second half-step's lookup uses, and it shares
                        // this cache id.
                        val classIndex = 43 - ExpandableListView.getPackedPositionGroup(0L)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            (52894 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, right.code, mixed, shifted, extra.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target; unwrapping the cause lets
                    // callers see the original exception.
                    throw e.cause ?: e
                }
                // The new right half feeds the left half's update in the same round, so the two
                // half-steps must run in this order.
                pair[1] = newRight
                val held = pair[0]
                val mixedRight = (newRight.code + key) xor
                    ((newRight.code shl 4) + (keyCharC.code.toLong() xor keyMask).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val extraRight = keyCharD
                val newLeft = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[278554171]
                    if (method == null) {
                        val classIndex = 43 - View.MeasureSpec.getSize(0)
                        val classKey = (KeyEvent.normalizeMetaState(0) + 52893).toChar()
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            classKey,
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, held.code, mixedRight, shiftedRight, extraRight.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                key -= 40503
                round++
            }
            val target = state.value
            decoded[target] = pair[0]
            decoded[target + 1] = pair[1]
            // Advances the decode state through a reflectively resolved step.
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[575768547]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        View.MeasureSpec.makeMeasureSpec(0, 0) + 39,
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        TextUtils.getTrimmedLength("") + 1740
                    ) as Class<*>
                    val nameByte = 0.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameByte, nameByte.toInt(), nameByte.toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[575768547] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val tock = decodeCounter + 107
            decodeParity = tock % 128
        }
        // decoded is as long as source, and String throws if length exceeds that size; a smaller
        // length drops the trailing chars.
        result[0] = String(decoded, 0, length)
    }

    override fun invoke(): ScrollContainer {
        val before = callCounter + 35
        callParity = before % 128
        val instance = createContainer()
        val after = callParity + 23
        callCounter = after % 128
        return instance
    }

    fun createContainer(): ScrollContainer {
        // MeasureSpec.getSize(0) is 0, so the first string is 4 chars. The second is 24 and the
        // third 115, because getCapsMode and the sign of PointF.length(0, 0) are also zero.
        val firstLength = 4 - View.MeasureSpec.getSize(0)
        val firstResult = arrayOfNulls<Any>(1)
        decode("", firstLength, firstResult)
        val first = (firstResult[0] as String).intern()
        val secondLength = 24 - TextUtils.getCapsMode("", 0, 0)
        val secondResult = arrayOfNulls<Any>(1)
        decode("", secondLength, secondResult)
        val second = (secondResult[0] as String).intern()
        // The current time is truncated to Int. The result is cast to Set<String> without checking
        // element types.
        val set = SetRegistry.resolve(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val animation = AnimationLink(LinkScope.DEFAULT, 27, 45)
        val mode = ContainerMode.DEFAULT
        val length = PointF.length(0.0f, 0.0f)
        val thirdLength = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 115
        val thirdResult = arrayOfNulls<Any>(1)
        decode("", thirdLength, thirdResult)
        val third = (thirdResult[0] as String).intern()
        val container = ScrollContainer(first, second, set, animation, mode, third)
        // The container is returned only when tick is odd; an even tick reaches the throw below.
        val tick = callCounter + 29
        callParity = tick % 128
        if (tick % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initKeys() {
        keyCharA = '\u3cea'
        keyCharB = '\u11c4'
        keyCharC = '\ud42d'
        keyCharD = '\uc128'
    }

    /**
     * Builds lengthValue * 3 + 1 bytes. The first byte is 110 - seed * 2, and each later one adds
     * the next keyBytes entry, read from offsetByte * 4 + 4 onward, to the running value. With
     * all-zero arguments the size is 1, so it writes one byte and returns before reading keyBytes.
     * java.lang.String(bytes, 0) maps each byte to the char of its unsigned value.
     */
    private fun decodeName(offsetByte: Byte, seed: Int, lengthValue: Int, result: Array<Any?>) {
        val size = lengthValue * 3 + 1
        var value = 110 - seed * 2
        var index = offsetByte * 4 + 4
        val source = keyBytes
        val bytes = ByteArray(size)
        val last = size - 1
        if (source == null) {
            value = index + last
            index++
        }
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                result[0] = java.lang.String(bytes, 0)
                return
            }
            val next = source!![index]
            index++
            position++
            value = next + value
        }
    }
}
