/*
 * Supplies ScrollContainer instances: calling the object builds one whose three text fields are
 * produced at run time by decodeString, then combined with a trace set, a ModeSetting and
 * YSource.DEFAULT. decodeString gets a length, and in one case an index, from static methods found
 * by reflection and cached in DynamicLoader.methodCache. It then builds each character from the
 * one before it. The key and counter fields are shared by every call, and init sets the keys
 * before any member runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The object implements a no-argument function type, so the object itself can be called like a
 * function to get a new container.
 */
internal object ContainerProvider5 : () -> ScrollContainer {
    /**
     * Shared by unmask and by the byte transform in decodeString; unmask keeps only its low 32
     * bits, and the byte transform keeps only its low 8.
     */
    private const val KEY_MASK = -0xf5bba5cfbb5f587L
    /**
     * Read by decodeName. init sets it to an empty array, so decodeName can only finish when it
     * returns before indexing it.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * Counters kept modulo 128 while decoding; their parity chooses the branch in the byte
     * transform loop.
     */
    private var decodeIndexA = 0
    private var decodeIndexB = 0
    /**
     * Counters kept modulo 128 by invoke and createContainer; their parity decides which branch
     * invoke takes.
     */
    private var flagA = 0
    private var flagB = 0
    /**
     * Passed to the reflected methods, and, through unmask, added as offsets to indexes and
     * lengths.
     */
    private var keyA = 0
    private var keyB = 0
    private var keyC = 0
    /**
     * decodeString reads encodedBytes when it is non-null and encodedShorts otherwise; initKeys
     * sets the bytes to empty and the shorts are left null.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedShorts: ShortArray? = null

    init {
        keyBytes = ByteArray(0)
        keySeed = 69
        decodeIndexA = 0
        decodeIndexB = 1
        flagA = 0
        flagB = 1
        // Must run here because decodeString reads keyA, keyB, keyC and encodedBytes.
        initKeys()
        val start = flagA + 29
        // Leaves flagB at 29, which is odd; invoke relies on that parity.
        flagB = start % 128
    }

    override fun invoke(): ScrollContainer {
        // Worked trace for the first call: flagB is 29, so first is 34, flagA becomes 34 and the
        // even branch builds the container. second is 34 + 111 = 145, which is odd, so the
        // container is returned and flagB is left at 17, again odd.
        val first = flagB + 5
        flagA = first % 128
        val container: ScrollContainer
        if (first % 2 != 0) {
            container = createContainer()
            throw ArithmeticException("/ by zero")
        } else {
            container = createContainer()
        }
        val second = flagA + 111
        flagB = second % 128
        if (second % 2 != 0) {
            return container
        }
        throw ArithmeticException("/ by zero")
    }

    @Suppress("UNCHECKED_CAST")
    fun createContainer(): ScrollContainer {
        // Each of the three decodes takes five seeds built from constants and platform calls on
        // zero or empty inputs, plus a one-slot array that receives the text; intern() shares the
        // result with equal string literals.
        val firstMask = (17 - (Process.myTid() shr 22)).toByte()
        val firstLength = -65 - TextUtils.getOffsetAfter("", 0)
        val firstStep = -465587678 + TextUtils.getOffsetAfter("", 0)
        val firstIndex = signOf(ExpandableListView.getPackedPositionForGroup(0)) + 286618383
        val firstSalt = (-1 - TextUtils.lastIndexOf("", '0')).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstMask, firstLength, firstStep, firstIndex, firstSalt, firstOut)
        val seat = (firstOut[0] as String).intern()

        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondMask = (signOf(fraction) - 114).toByte()
        val secondLength = signOf(TypedValue.complexToFloat(0)) - 20
        val secondStep = -465587662 - TextUtils.indexOf("", "")
        val secondIndex = 286618386 - KeyEvent.getDeadChar(0, 0)
        // Color.rgb(0, 0, 0) is opaque black, -16777216, so this salt works out to 0.
        val secondSalt = (-16777216 - Color.rgb(0, 0, 0)).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondMask, secondLength, secondStep, secondIndex, secondSalt, secondOut)
        val configuration = (secondOut[0] as String).intern()

        // The provider's result is cast unchecked to Set<Nothing>, which is what the suppression
        // covers; its last argument is the current time truncated to Int.
        val traces = TraceSetProvider.provide(
            arrayOfNulls<Any>(0),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt(),
        ) as Set<Nothing>
        val frameSpec = ModeSetting(ListenerHolder.defaultListener, 1, 3)
        val source = YSource.DEFAULT

        val thirdMask = (View.combineMeasuredStates(0, 0) + 6).toByte()
        val thirdLength = 18 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))
        // -482364878 minus -16777216 gives -465587662, the same base constant as the second step.
        val thirdStep = -482364878 - Color.rgb(0, 0, 0)
        val thirdIndex = 286618434 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val thirdSalt = (ViewConfiguration.getEdgeSlop() shr 16).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdMask, thirdLength, thirdStep, thirdIndex, thirdSalt, thirdOut)
        val failureReason = (thirdOut[0] as String).intern()

        val container = ScrollContainer(seat, configuration, traces, frameSpec, source, failureReason)
        // Moves flagB on from flagA; invoke then overwrites flagB with its own value.
        val step = flagA + 13
        flagB = step % 128
        return container
    }

    /**
     * Sets the three keys and an empty byte source; encodedShorts is not touched here.
     */
    private fun initKeys() {
        keyA = -358578552
        keyB = 71961148
        keyC = 529155182
        encodedBytes = ByteArray(0)
    }

    // Sign-extends the value to a long, applies the mask and keeps the low 32 bits.
    private fun unmask(value: Int): Int = (value.toLong() xor KEY_MASK).toInt()

    /**
     * NaN is neither above nor equal to zero, so it yields -1.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

    // Rethrows the cause of a failed reflective call instead of the wrapper.
    private inline fun <T> unwrapInvocation(block: () -> T): T {
        // Any Throwable that has a cause is replaced by that cause, not only failures of
        // reflective calls.
        try {
            return block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Writes its result into out[0]. The text may hold nothing, if the length is not positive, or
     * what the reflected step call left in the builder, followed by one character per remaining
     * count.
     */
    private fun decodeString(
        mask: Byte,
        lengthSeed: Int,
        stepSeed: Int,
        indexSeed: Int,
        salt: Short,
        out: Array<Any?>,
    ) {
        val state = DecodeState()
        val builder = StringBuilder()
        // Read into a local before the lambda, so the reflected call gets the key's value at this
        // moment.
        val lengthKey = keyB
        var length = unwrapInvocation {
            val cache = DynamicLoader.methodCache
            // The Method is looked up on the first call only and then reused from the cache under
            // this key.
            var method = cache[1450409688]
            if (method == null) {
                val classSeed = 67 - TextUtils.getOffsetBefore("", 0)
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val loaded = DynamicLoader.loadClass(
                    classSeed,
                    (signOf(fraction) + 38944).toChar(),
                    829 - TextUtils.getCapsMode("", 0, 0),
                ) as Class<*>
                val nameSeed: Byte = 0
                val name = arrayOfNulls<Any>(1)
                // With seeds 0, 0 and 1, decodeName yields a one-byte name and returns before
                // indexing keyBytes.
                decodeName(nameSeed.toInt(), nameSeed.toInt(), (nameSeed + 1).toByte().toInt(), name)
                method = loaded.getMethod(
                    name[0] as String,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                )
                cache[1450409688] = method
            }
            (method as Method).invoke(null, lengthSeed, lengthKey) as Int
        }
        // A length of -1 from the reflected call makes the length come from the stored data
        // instead.
        val fallback = length == -1
        if (fallback) {
            var bytes = encodedBytes
            if (bytes != null) {
                val transformed = ByteArray(bytes.size)
                // Each stored byte is passed through a reflected one-int method, and the results
                // go into a new array.
                for (pos in bytes.indices) {
                    val value = bytes[pos]
                    transformed[pos] = unwrapInvocation {
                        val cache = DynamicLoader.methodCache
                        var method = cache[41066018]
                        if (method == null) {
                            val classSeed = Color.alpha(0) + 27
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val loaded = DynamicLoader.loadClass(
                                classSeed,
                                (52538 - signOf(fraction)).toChar(),
                                2166 - signOf(elapsedRealtime),
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            // Seeds 0, 0 and 0 also give a one-byte name, with a different first
                            // value than the lookup above.
                            decodeName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toInt(), name)
                            method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    }
                }
                bytes = transformed
            }
            if (bytes != null) {
                val indexKey = keyA
                val index = unwrapInvocation {
                    val cache = DynamicLoader.methodCache
                    // Same cache key as the first lookup, so the Method cached there is reused.
                    var method = cache[1450409688]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val loaded = DynamicLoader.loadClass(
                            67 - signOf(pointLength),
                            (38944 - TextUtils.indexOf("", "", 0)).toChar(),
                            Drawable.resolveOpacity(0, 0) + 829,
                        ) as Class<*>
                        val nameSeed: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed.toInt(), nameSeed.toInt(), (nameSeed + 1).toByte().toInt(), name)
                        method = loaded.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, indexSeed, indexKey) as Int
                }
                // Reads the encodedBytes field at the reflected index, adds the unmasked keyB and
                // truncates to a byte, so the length falls in -128..127.
                length = (unmask(encodedBytes!![index].toInt()).toByte() + unmask(keyB)).toByte().toInt()
            } else {
                // Without bytes, the length comes from the shorts at indexSeed plus unmasked keyA,
                // truncated to a short.
                length = (unmask(encodedShorts!![indexSeed + unmask(keyA)].toInt()).toShort() + unmask(keyB))
                    .toShort().toInt()
            }
        }
        // Zero or negative lengths skip decoding, so out[0] receives an empty string.
        if (length > 0) {
            // Example: indexSeed 10, length 5, unmask(keyA) k and the fallback taken give 10 + 5 -
            // 2 + k + 1 = 14 + k. Later reads step downward from there.
            state.index = indexSeed + length - 2 + unmask(keyA) + (if (fallback) 1 else 0)
            val stepKey = keyC
            // The reflected call gets the state, the step seed, keyC and the builder. Its result
            // is used as the builder, and state.current after the call is the first character
            // appended.
            val target = unwrapInvocation {
                val cache = DynamicLoader.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val classSeed = TextUtils.lastIndexOf("", '0') + 42
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val loaded = DynamicLoader.loadClass(
                        classSeed,
                        (signOf(elapsedCpuTime) - 1).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 182,
                    ) as Class<*>
                    method = loaded.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, state, stepSeed, stepKey, builder)
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            var bytes = encodedBytes
            if (bytes != null) {
                // On an even counter the byte is ANDed with the mask and pos stays put, so the
                // same slot is redone. On an odd counter it is XORed and pos advances.
                val start = decodeIndexA + 27
                decodeIndexB = start % 128
                val transformed = ByteArray(bytes.size)
                var pos = 0
                while (pos < bytes.size) {
                    val step = decodeIndexA + 9
                    var counterStep = step % 128
                    decodeIndexB = counterStep
                    if (step % 2 == 0) {
                        transformed[pos] = (bytes[pos].toLong() and KEY_MASK).toInt().toByte()
                        pos /= 1
                    } else {
                        transformed[pos] = (bytes[pos].toLong() xor KEY_MASK).toInt().toByte()
                        pos++
                    }
                    counterStep += 11
                    decodeIndexA = counterStep % 128
                }
                bytes = transformed
            }
            val useBytes = bytes != null
            var next = 1
            // Counts from 1 to length - 1. With the first character this gives length characters.
            // For length 3, counters 1 and 2 read state.index and then the slot below it.
            while (true) {
                state.counter = next
                if (state.counter >= length) {
                    break
                }
                if (useBytes) {
                    val step = decodeIndexB + 111
                    decodeIndexA = step % 128
                    val raw = unmask(encodedBytes!![state.index--].toInt()).toByte()
                    // Example: a previous char of 65, a raw-plus-salt byte of 2 and a mask of 0
                    // give 65 + (2 xor 0) = 67.
                    state.current = (state.previous.code + ((raw + salt).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val raw = unmask(encodedShorts!![state.index--].toInt()).toShort()
                    state.current = (state.previous.code + ((raw + salt).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                next = state.counter + 1
            }
        }
        out[0] = builder.toString()
    }

    /**
     * Builds lengthSeed * 4 + 1 bytes. The first byte is 105 - valueSeed * 3, and each later byte
     * subtracts the next keyBytes entry, read from index 4 - offsetSeed * 3 upward.
     */
    private fun decodeName(lengthSeed: Int, offsetSeed: Int, valueSeed: Int, out: Array<Any?>) {
        var value = 105 - valueSeed * 3
        val source = keyBytes
        val length = lengthSeed * 4 + 1
        var pos = 3 - offsetSeed * 3
        val result = ByteArray(length)
        var index = 0
        if (source == null) {
            // With no source the first value becomes pos minus length; the loop then reads source
            // only when more than one byte is needed.
            value = pos + -length
        }
        while (true) {
            pos++
            result[index] = value.toByte()
            if (++index == length) {
                // Each byte becomes the char with the same low 8 bits.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Reached only when length exceeds 1, so the one-byte names asked for by decodeString
            // never read source.
            value += -source!![pos]
        }
    }
}
