/*
 * Builds a ContainerInfo from three strings made at run time, a set of chars from
 * SetHolder.loadSet, a ScrollAnimation and GroupY.longClick. The init block must fill keyBytes,
 * keyOffset and key before decodeString runs, because every string depends on them. decodeString
 * walks its input twice and calls, at each step, methods found by reflection on classes from
 * MethodCache.loadClass. Those methods are cached in MethodCache.cache under fixed integer keys,
 * and their names come from decodeName reading keyBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

/**
 * Supplies a [ContainerInfo] whose strings are decoded at run time
 * through reflectively looked-up, cached methods.
 */
internal object ContainerFactory74 : () -> ContainerInfo {

    /**
     * Source of the increments that decodeName adds to its running byte. When it is null,
     * decodeName adds bound to its start instead.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Feeds the mode, length and count arguments of decodeName, so it decides which method names
     * get built.
     */
    private var keyOffset: Int = 0
    /**
     * XOR mask that decodeString combines with a second fixed constant in its first pass.
     */
    private var key: Long = 0L

    init {
        initKeys()
        initKey()
    }

    /**
     * Lets the object be called as a plain function, and each call builds a new ContainerInfo.
     */
    override operator fun invoke(): ContainerInfo {
        return containerFactory()
    }

    /**
     * Each string is written by decodeString into a one-slot array and then interned, so equal
     * results share one instance.
     */
    fun containerFactory(): ContainerInfo {
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 5857, firstOut)
        val firstText = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString("", 22751 - Gravity.getAbsoluteGravity(0, 0), secondOut)
        val secondText = (secondOut[0] as String).intern()
        // The cast is unchecked, so an element that is not a Char fails only later, when it is
        // read as a Char.
        @Suppress("UNCHECKED_CAST")
        val set = SetHolder.loadSet(
            emptyArray<Any?>(),
            -637341740,
            637341752,
            System.currentTimeMillis().toInt()
        ) as Set<Char>
        val animation = ScrollAnimation(Listeners.dragListener, 5, 32)
        val longClick = GroupY.longClick
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", 10247 - KeyEvent.keyCodeFromString(""), thirdOut)
        val thirdText = (thirdOut[0] as String).intern()
        return ContainerInfo(firstText, secondText, set, animation, longClick, thirdText)
    }


    /**
     * Writes a string as long as s into out[0], and a null s throws at the !!. Both loops end only
     * when the second reflective call has moved bState.index up to the array length, because
     * nothing else in the loop body changes it.
     */
    private fun decodeString(s: String?, n: Int, out: Array<Any?>) {

        val charArr = s!!.toCharArray()

        val bState = CharState()
        bState.seed = n
        val length = charArr.size

        val numsEnc = LongArray(length)
        bState.index = 0

        while (bState.index < charArr.size) {
            val pos = bState.index
            val charEnc = charArr[pos]

            // Encodes one char against the state; the method is cached under its key
            val encoded = try {
                var method = MethodCache.cache.get(-948056705)
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        70 - Process.getElapsedCpuTime().sign,
                        (ViewConfiguration.getZoomControlsTimeout().sign + 32225).toChar(),
                        934 - Drawable.resolveOpacity(0, 0)
                    ) as Class<*>
                    // The encoder name uses mode keyOffset and a length one below it. With
                    // keyOffset 1 this passes mode 1, len 0 and op 0 to decodeName.
                    val b = keyOffset.toByte()
                    val b1 = (b - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b.toInt(), b1, b1.toShort(), nameOut)
                    method = cls.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    MethodCache.cache.put(-948056705, method)
                }
                (method as Method).invoke(null, charEnc.code, bState, bState) as Long
            } catch (e: Throwable) {
                // Unwraps the exception thrown by the invoked method so callers see it directly.
                // An error without a cause is rethrown as it is.
                throw e.cause ?: e
            }

            // Both XOR operands are fixed, so every position is masked by the same 64-bit value.
            numsEnc[pos] = encoded xor (key xor 0x34278295192ff578L)

            // Advances the state to the next position
            try {
                var method = MethodCache.cache.get(-1317872680)
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 46,
                        (43184 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                        1106 - KeyEvent.normalizeMetaState(0)
                    ) as Class<*>
                    // The advance method uses keyOffset - 1 for both mode and length, so its name
                    // differs from the encoder's.
                    val b = (keyOffset - 1).toByte()
                    val b1 = b
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b.toInt(), b1, b1.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    MethodCache.cache.put(-1317872680, method)
                }
                (method as Method).invoke(null, bState, bState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val resultArr = CharArray(length)
        bState.index = 0

        while (bState.index < charArr.size) {
            val pos = bState.index
            // Only the low 16 bits of each stored long survive the conversion to Char.
            resultArr[pos] = numsEnc[pos].toInt().toChar()

            try {
                // Uses the same key as the first pass, so the method stored there is reused here.
                var method = MethodCache.cache.get(-1317872680)
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        Color.blue(0) + 46,
                        (43183 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 1107
                    ) as Class<*>
                    val b = (keyOffset - 1).toByte()
                    val b1 = b
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(b.toInt(), b1, b1.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    MethodCache.cache.put(-1317872680, method)
                }
                (method as Method).invoke(null, bState, bState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        out[0] = String(resultArr)
    }

    private fun initKey() { key = 4939702802208095921L }
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 1
    }
    /**
     * Builds op * 3 + 1 bytes. The first byte is 98 - mode, and each later byte adds src[idx],
     * with idx starting at 4 - 2 * len. For mode 1, len 0 and op 0, total is 1 and bound is 0, so
     * the loop stores 97 and returns before reading src.
     */
    private fun decodeName(mode: Int, len: Byte, op: Short, out: Array<Any?>) {
        var idx = 3 - len * 2
        var start = 98 - mode
        val total = op * 3 + 1
        val src = keyBytes
        val dst = ByteArray(total)
        var i = -1
        val bound = total - 1
        if (src == null) {
            start += bound
        }
        while (true) {
            i++
            idx++
            dst[i] = start.toByte()
            if (i == bound) {
                // ISO-8859-1 maps each byte to exactly one char, so the name length equals total.
                out[0] = String(dst, 0, dst.size, Charsets.ISO_8859_1)
                return
            }
            start += src!![idx]
        }
    }
}
