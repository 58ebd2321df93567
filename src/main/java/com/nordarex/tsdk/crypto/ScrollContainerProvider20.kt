/*
 * Builds a ScrollContainer whose three string fields come from an in-object string decoder,
 * alongside an empty set, a config and a default spacing value. invoke and createContainer share
 * the flowCounter and flowParity state with the init block, while decrypt, decryptString and
 * decodeBytes share decodeCounter, decodeParity and the part characters. initChars must run before
 * the first decrypt call because the mixing rounds read partA to partD. Each mixing step is a
 * static method found by reflection through ClassRegistry and kept in its methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object ScrollContainerProvider20 : () -> ScrollContainer {

    /**
     * In the initial state, flowParity is 1, so step is 100 and even, and the built container is
     * returned.
     */
    override fun invoke(): ScrollContainer {
        val step = flowParity + 99
        flowCounter = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            flowCounter = (flowParity + 111) % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, or -16777216 as an Int, so the requested
        // length is 4.
        val layoutAnimation: String = decrypt("", -16777212 - Color.rgb(0, 0, 0)).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        // The length is 17 minus the sign of the maximum volume, so a positive maximum gives 16.
        val padding: String = decrypt("", 17 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)).intern()
        @Suppress("UNCHECKED_CAST")
        val layoutDependencies = SetFactory.createSet(emptyArray(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val layoutConfig = ContainerConfig(ConfigDefaults.layoutAnimation, 3)
        val spacingAfterScroll = SpacingAfterScroll.DEFAULT
        // TextUtils.indexOf on an empty string returns -1, so the length is 46.
        val rawPassword: String = decrypt("", 45 - TextUtils.indexOf("", '0', 0)).intern()
        val scrollState = ScrollContainer(
            layoutAnimation,
            padding,
            layoutDependencies,
            layoutConfig,
            spacingAfterScroll,
            rawPassword,
        )
        // Keeps flowParity within 0..127, as every update of these counters does with % 128.
        val step = flowCounter + 21
        flowParity = step % 128
        return scrollState
    }

    // 0x8c7f1b8cf2d29489 as a signed Long
    private const val MIX_KEY = -0x7380e4730d2d6b77L

    private var decodeTable: ByteArray? = byteArrayOf()
    private var decodeSeed: Int = 30

    private var partB: Char = '\u0000'

    private var partA: Char = '\u0000'

    private var partD: Char = '\u0000'

    private var partC: Char = '\u0000'

    private var decodeCounter = 0
    private var decodeParity = 1
    private var flowCounter = 0
    private var flowParity = 1

    /**
     * Loads the part characters before any decrypt call can run. With flowParity at 1, step is 86,
     * so construction completes.
     */
    init {
        initChars()
        val step = flowParity + 85
        flowCounter = step % 128
        if (step % 2 != 0) throw NullPointerException()
    }

    /**
     * With totalLen 0, size is 1 and endIndex is 0, so the loop writes one byte from value and
     * returns on its first pass without reading the table. The bytes become a String through
     * ISO-8859-1, one char per byte.
     */
    private fun decodeBytes(totalLen: Int, alignBits: Int, seed: Short, out: Array<Any?>) {
        var j = seed * 3 + 4
        val size = 1 - totalLen * 4
        var value = alignBits * 2 + 110
        val table = decodeTable
        val result = ByteArray(size)

        val endIndex = size - 1
        var index = 0

        if (table == null) {
            value = j + -value
            j++
        }
        while (true) {
            result[index] = value.toByte()
            if (index == endIndex) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index += 1
            value += -table!![j]
            j++
        }
    }


    /**
     * Decodes the input two chars at a time through 16 rounds and keeps only the first length
     * chars of the output. Because of this, length must not exceed the input size.
     */
    private fun decryptString(encrypted: String, length: Int, out: Array<Any?>) {
        val step = decodeCounter + 47
        decodeParity = step % 128
        // With decodeCounter at 0, step is 47 and odd, so decoding proceeds.
        if (step % 2 == 0) throw ArithmeticException("/ by zero")

        val src = encrypted.toCharArray()
        decodeParity = (decodeCounter + 95) % 128
        val ref0 = CharCursor()
        val dst = CharArray(src.size)
        ref0.index = 0
        val pair = CharArray(2)

        while (ref0.index < src.size) {
            var index = ref0.index
            var counter = decodeCounter
            val branch = counter + 95
            decodeParity = branch % 128
            // 95 plus a zero decodeCounter is odd, so the else branch reads the pair at index and
            // index + 1.
            if (branch % 2 == 0) {
                pair[1] = src[index]
                pair[0] = src[index % 1]
            } else {
                pair[0] = src[index]
                index++
                pair[1] = src[index]
            }
            counter += 41
            decodeParity = counter % 128
            var range = 16
            var arg0 = 58224

            // 16 mixing rounds per character pair
            while (range-- > 0) {
                val ch0 = pair[1]
                val ch1 = pair[0]
                // Only the low 16 bits of partA XOR MIX_KEY survive the toInt().toChar()
                // conversion.
                val pos0 = (ch1.code + arg0) xor ((ch1.code shl 4) + (partA.code.toLong() xor MIX_KEY).toInt().toChar().code)
                val pos1 = ch1.code ushr 5
                val methodCache = ClassRegistry.methodCache
                val mixedRight: Char
                try {
                    // Both half-rounds use key 278554171, so whichever half loads the method first
                    // serves every later lookup.
                    var method = methodCache[278554171]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ClassRegistry.loadClass(
                            44 - elapsedRealtime.sign,
                            (threadTime.compareTo(-1L) + 52892).toChar(),
                            groupPosition.sign + 339,
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        methodCache[278554171] = method
                    }
                    // Receives the untouched half, the two derived positions and partB as an Int.
                    // The result becomes the new right half.
                    mixedRight = (method as Method).invoke(null, ch0.code, pos0, pos1, partB.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a thrown exception in InvocationTargetException, so its
                    // cause is rethrown when present.
                    throw e.cause ?: e
                }
                pair[1] = mixedRight

                val ch2 = pair[0]
                // Derives from the freshly mixed right half, so this step must follow the first
                // half-round.
                val pos2 = (mixedRight.code + arg0) xor ((mixedRight.code shl 4) + (partD.code.toLong() xor MIX_KEY).toInt().toChar().code)
                val pos3 = mixedRight.code ushr 5
                val mixedLeft: Char
                try {
                    var method = methodCache[278554171]
                    if (method == null) {
                        val priorityShift = 43 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val marker = (TextUtils.indexOf("", '0', 0, 0) + 52894).toChar()
                        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ClassRegistry.loadClass(priorityShift, marker, childPosition.sign + 340) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        methodCache[278554171] = method
                    }
                    // Uses partC where the first half-round used partB.
                    mixedLeft = (method as Method).invoke(null, ch2.code, pos2, pos3, partC.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = mixedLeft

                arg0 -= 40503
            }

            val k = ref0.index
            // Writes to positions k and k + 1, so the input is assumed to have an even length.
            dst[k] = pair[0]
            dst[k + 1] = pair[1]

            try {
                val methodCache = ClassRegistry.methodCache
                var method = methodCache[575768547]
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ClassRegistry.loadClass(
                        40 - threadTime.compareTo(-1L),
                        View.MeasureSpec.getMode(0).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 1741,
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache[575768547] = method
                }
                (method as Method).invoke(null, ref0, ref0)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // A length smaller than the decoded size drops the trailing chars.
        out[0] = String(dst, 0, length)
    }

    private fun initChars() {
        partB = '\ude4c'
        partA = '\u033e'
        partD = '\ub003'
        partC = '\uf4d2'
    }

    /**
     * Wraps decryptString, which hands its result back through a one-element array.
     */
    private fun decrypt(encrypted: String, length: Int): String {
        val out = arrayOfNulls<Any>(1)
        decryptString(encrypted, length, out)
        return out[0] as String
    }
}
