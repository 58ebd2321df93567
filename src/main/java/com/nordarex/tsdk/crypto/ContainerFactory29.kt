/*
 * Creates a ScrollContainer. Its three text fields come from decodeString, its property set comes
 * from ContainerProperties.dispatch, and its other values come from Dependencies and
 * ContainerDefaults. decodeString runs each pair of chars through a 16-round cipher in which each
 * half-round is a static method found by reflection and cached in ReflectionCache.methodCache.
 * decodeSegment builds the name of another reflected method from keyBytes. The object's init block
 * fills the key fields, so they are set before any call to invoke or createContainer.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Builds a [ScrollContainer] from strings that are decoded at run time.
 */
internal object ContainerFactory29 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    // Round keys of the string cipher
    private var keyA: Char = '\u0000'
    /**
     * keyB and keyC are mixed into a half before each round call, while keyA and keyD are passed
     * as the round method's last argument.
     */
    private var keyB: Char = '\u0000'
    private var keyC: Char = '\u0000'
    private var keyD: Char = '\u0000'

    /**
     * Only decodeSegment reads this. init sets it to a non-null array, so decodeSegment's null
     * branch is skipped after the object is initialised.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0

    /**
     * Runs once, when the object is first accessed, so the keys are in place before
     * createContainer decodes anything.
     */
    init {
        init()
        initChars()
    }

    /**
     * Lets the object be used as a () -> ScrollContainer, and each call builds a new container.
     */
    override fun invoke(): ScrollContainer = createContainer()

    fun createContainer(): ScrollContainer {
        val firstText = decodeString("", View.MeasureSpec.getSize(0) + 4).intern()
        val secondText = decodeString("", 34 - TextUtils.indexOf("", '0', 0, 0)).intern()

        // The cast checks only that the result is a Set. Element types are not checked, so a
        // non-String element fails only where it is read.
        @Suppress("UNCHECKED_CAST")
        val props = ContainerProperties.dispatch(
            arrayOf<Any?>(), -1572179973, 1572179982, System.currentTimeMillis().toInt()
        ) as Set<String>

        val algorithmStrings = Dependencies(SessionLabelKeys.ALGORITHM, 2)

        val maxAttempts = ContainerDefaults.DEFAULT
        val thirdText = decodeString("", ExpandableListView.getPackedPositionChild(0L) + 97).intern()

        return ScrollContainer(
            firstText,
            secondText,
            props,
            algorithmStrings,
            maxAttempts,
            thirdText
        )
    }

    private fun init() {
        keyBytes  = byteArrayOf()
        keyOffset = 98
    }

    /**
     * Every decoded string depends on these four values, so changing any of them changes every
     * result of decodeString.
     */
    private fun initChars() {
        keyA = '\uE81E'
        keyB = '\u0672'
        keyC = '\uB460'
        keyD = '\u14AD'
    }

    /**
     * Builds a method name from [keyBytes].
     */
    private fun decodeSegment(index: Short, length: Int, segmentOffset: Byte): String {
        // The output length is segmentOffset * 3 + 1, so a zero offset gives one char.
        val size = segmentOffset * 3 + 1
        val table = keyBytes
        // For the call decodeSegment(0, 0, 0) made by decodeString, size is 1 and value is 110.
        // The loop breaks right after writing that first byte, so no table byte is read.
        var value = length * 3 + 110
        var position = 4 - index * 4
        val bytes = ByteArray(size)
        var count = 0
        if (table == null) {
            val start = position
            position++
            value = size - start
        }
        // Each output byte is the running value, which then drops by the next table byte, and
        // position moves one step per byte.
        while (true) {
            bytes[count] = value.toByte()
            if (++count == size) break
            val step = table!![position]
            position++
            value -= step
        }
        // One char per byte, each taken as an unsigned value
        return String(bytes, Charsets.ISO_8859_1)
    }

    /**
     * Decodes [encoded] two chars at a time through 16 rounds whose round function is
     * looked up by reflection, and returns the first [length] decoded chars.
     */
    private fun decodeString(encoded: String, length: Int): String {
        // encoded must have an even length, because each pass also reads buf[position + 1].
        val buf = encoded.toCharArray()
        val decoder = DigraphState()
        val out = CharArray(buf.size)
        decoder.position = 0
        val pair = CharArray(2)
        // The loop body never advances decoder.position itself. It moves only through the
        // reflected call at the end of each pass, which receives decoder.
        while (decoder.position < buf.size) {
            pair[0] = buf[decoder.position]
            pair[1] = buf[decoder.position + 1]
            // sum falls by 40503 each round and does not wrap, for example 58224, then 17721, then
            // -22782.
            var sum = 58224
            for (round in 0 until 16) {
                val right = pair[1]
                val left = pair[0]
                // toInt().toChar() keeps only the low 16 bits of keyB xor the constant, and that
                // is added to left shifted by 4.
                val mixed = (left.code + sum) xor
                    ((left.code shl 4) + (keyB.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shifted = left.code ushr 5
                val keyE = keyA
                val cache = ReflectionCache.methodCache
                val newRight = try {
                    // Both half-rounds use cache key 278554171, so whichever lookup runs first
                    // stores the method and the other reuses it.
                    var method = cache[278554171]
                    if (method == null) {
                        val classIndex = 42 - TextUtils.indexOf("", '0', 0, 0)
                        val classKey = (TextUtils.getTrimmedLength("") + 52893).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.findClass(
                            classIndex,
                            classKey,
                            340 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, right.code, mixed, shifted, keyE.code) as Char
                } catch (t: Throwable) {
                    // Rethrows the cause of a reflective failure, so an exception thrown inside
                    // the invoked method reaches the caller unwrapped.
                    throw t.cause ?: t
                }
                // The right half is replaced first, and the second half-round is keyed from this
                // new value.
                pair[1] = newRight
                val oldLeft = pair[0]
                val mixed2 = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (keyC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shifted2 = newRight.code ushr 5
                val keyF = keyD
                val newLeft = try {
                    var method = cache[278554171]
                    if (method == null) {
                        val classIndex = 43 - KeyEvent.normalizeMetaState(0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.findClass(
                            classIndex,
                            (52893 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 339
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, oldLeft.code, mixed2, shifted2, keyF.code) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                pair[0] = newLeft
                sum -= 40503
            }
            // The two decoded chars are written to the same two indices they were read from.
            val at = decoder.position
            out[at] = pair[0]
            out[at + 1] = pair[1]
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[575768547]
                if (method == null) {
                    val classIndex = TextUtils.indexOf("", '0') + 40
                    val classKey = (Process.myPid() shr 22).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.findClass(
                        classIndex,
                        classKey,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1739
                    ) as Class<*>
                    // decodeSegment supplies the method name. The reflected method takes two
                    // Object parameters, and both are given decoder.
                    method = owner.getMethod(decodeSegment(0, 0, 0), Any::class.java, Any::class.java)
                    cache[575768547] = method
                }
                (method as Method).invoke(null, decoder, decoder)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // Only the first length chars are returned, and length must not exceed the input length or
        // the String constructor throws.
        return String(out, 0, length)
    }
}
