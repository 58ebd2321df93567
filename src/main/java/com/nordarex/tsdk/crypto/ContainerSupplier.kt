/*
 * Builds a ScrollContainer whose three string fields are produced at call time by decodeText,
 * along with a set from SetSource, a primary DependencyEntry and the default ContainerPolicy.
 * decodeText gets a length from statically loaded methods found by reflection and cached in
 * MethodCache. It then rebuilds each character from the previous one and a key read backward from
 * byteKeys or shortKeys, unmasking each key with KEY_MASK. decodeString supplies the method names
 * for those reflective lookups. The initializer must run initSequence and setUpKeys before any
 * decode, and the counters are shared mutable state rewritten modulo 128 on each call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> ScrollContainer lets the singleton be passed wherever a supplier function is
 * expected, and each invocation builds a fresh container.
 */
internal object ContainerSupplier : () -> ScrollContainer {

    /** XOR mask applied to every stored key value. */
    private const val KEY_MASK = -0x0f5bba5cfbb5f587L

    /**
     * Counter pair used in decodeText. The shown code only reads stackIndexB, so it stays 1 and
     * every counter derived from it is fixed, for example 1 + 73 = 74.
     */
    private var stackIndexA: Int = 0
    private var stackIndexB: Int = 1
    /**
     * Counter pair stepped by init, invoke and createContainer. Each update takes the other value
     * plus a constant, modulo 128, so both stay in 0..127.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * Byte stream walked by decodeString once a name is longer than one byte. initSequence sets it
     * to a non-null array, so the null branch in decodeString is not taken after init.
     */
    private var sequence: ByteArray? = null

    private var memoryIndex: Int = 0

    /**
     * Stored masked. decodeText XORs it with KEY_MASK before using it as an index offset, and
     * passes the raw value as a reflective argument.
     */
    private var xValue: Int = 0

    /**
     * The raw value feeds the length lookup, and the unmasked value is added to key-table entries.
     */
    private var yValue: Int = 0

    /**
     * When byteKeys is null, decodeText reads its keys from here instead.
     */
    private var shortKeys: ShortArray? = null

    /**
     * Preferred key table in decodeText, and each entry is XORed with KEY_MASK when read.
     */
    private var byteKeys: ByteArray? = null

    /**
     * Passed unchanged as the third argument to the reflective append step in decodeText.
     */
    private var appendSeed: Int = 0

    /**
     * Order matters here: key and sequence state must exist before any decode, and the counters
     * are reset before the parity check.
     */
    init {
        initSequence()
        stackIndexA = 0
        stackIndexB = 1
        stateA = 0
        stateB = 1
        setUpKeys()
        // stateB is 1 here, so counter is 112, stateA becomes 112, and the even result skips the
        // throw.
        val counter = stateB + 111
        stateA = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        // stateA stays even across calls. An even stateA plus 93 is odd, modulo 128 keeps it odd,
        // and createContainer adds 101 to that odd stateB, making stateA even again. After init,
        // 112 + 93 = 205 is odd, so the first branch returns.
        val counter = stateA + 93
        stateB = counter % 128
        if (counter % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        // Each argument group uses platform calls with fixed inputs that yield fixed values. For
        // example, MeasureSpec.getMode(0) is 0, giving a length seed of 1828882401, and a thread
        // time of at least zero compares above -1 to give 1.
        val firstXor = (KeyEvent.getMaxKeyCode() shr 16).toByte()
        val firstLengthSeed = View.MeasureSpec.getMode(0) + 1828882401
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val firstCharSeed = -1092643393 + currentThreadTimeMillis.compareTo(-1L)
        val firstOffset = TextUtils.lastIndexOf("", '0', 0) - 827675988
        val firstShift = (82 - Drawable.resolveOpacity(0, 0)).toShort()
        // decodeText writes its string into slot 0 of this one-element array.
        val firstResult = arrayOfNulls<Any>(1)
        decodeText(firstXor, firstLengthSeed, firstCharSeed, firstOffset, firstShift, firstResult)
        // Interning returns the pooled instance, so equal decoded strings share one object.
        val first = (firstResult[0] as String).intern()
        val secondXor = KeyEvent.normalizeMetaState(0).toByte()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val secondLengthSeed = 1828882458 - elapsedRealtime.compareTo(0L)
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondCharSeed = complexToFraction.compareTo(0.0f) - 1092643392
        val currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis()
        val secondOffset = -827675983 - currentThreadTimeMillis1.compareTo(-1L)
        val secondShift = (5 - Drawable.resolveOpacity(0, 0)).toShort()
        val secondResult = arrayOfNulls<Any>(1)
        decodeText(secondXor, secondLengthSeed, secondCharSeed, secondOffset, secondShift, secondResult)
        val second = (secondResult[0] as String).intern()
        // The cast is unchecked, so if the resolved set holds non-String elements the failure
        // appears only when an element is used.
        @Suppress("UNCHECKED_CAST")
        val set = SetSource.resolve(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependency = DependencyEntry(DependencyKind.PRIMARY, 2)
        val policy = ContainerPolicy.DEFAULT
        val thirdXor = (-1 - TextUtils.lastIndexOf("", '0')).toByte()
        val length = PointF.length(0.0f, 0.0f)
        val thirdLengthSeed = 1828882707 - length.compareTo(0.0f)
        val thirdCharSeed = -1092643387 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val thirdOffset = -827675923 - TextUtils.getOffsetBefore("", 0)
        val thirdShift = (82 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toShort()
        val thirdResult = arrayOfNulls<Any>(1)
        decodeText(thirdXor, thirdLengthSeed, thirdCharSeed, thirdOffset, thirdShift, thirdResult)
        val third = (thirdResult[0] as String).intern()
        // The argument order is first, second, set, dependency, policy, then third.
        val container = ScrollContainer(first, second, set, dependency, policy, third)
        // With stateB odd from invoke, for example 77, this gives 178 and stateA becomes 50.
        val counter = stateB + 101
        stateA = counter % 128
        return container
    }

    /**
     * Seeds the masked x and y values and the append seed. It also gives byteKeys an array, so
     * decodeText takes its byte-key branches.
     */
    private fun setUpKeys() {
        xValue = 891248428
        yValue = -1766362532
        appendSeed = 1164599549
        byteKeys = byteArrayOf()
    }

    /**
     * Gives decodeString a non-null sequence before any name is decoded.
     */
    private fun initSequence() {
        sequence = byteArrayOf()
        memoryIndex = 59
    }

    /**
     * Writes length bytes into out. The first byte is valueSeed * 3 + 102, and each later byte
     * adds the next sequence entry, starting at start + 5. With lengthSeed 0 the length is 1, so
     * the loop stores one byte and returns before indexing sequence. A lengthSeed of 1 gives
     * length -2, which ByteArray rejects.
     */
    private fun decodeString(start: Byte, lengthSeed: Int, valueSeed: Int, result: Array<Any?>) {
        val length = 1 - lengthSeed * 3
        var value = valueSeed * 3 + 102
        val bs = sequence
        var index = start + 4
        val out = ByteArray(length)
        var position = 0
        if (bs == null) {
            value = index + length
        }
        while (true) {
            index++
            val next = position + 1
            out[position] = value.toByte()
            if (next == length) {
                // ISO-8859-1 turns each byte into the char with the same low eight bits.
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            val step = bs!![index]
            position = next
            value += step
        }
    }

    /**
     * Builds the string into result[0]. When the resolved length is not positive, nothing is
     * appended.
     */
    private fun decodeText(xorKey: Byte, lengthSeed: Int, charSeed: Int, offset: Int, shift: Short, result: Array<Any?>) {
        val decodeState = DecodeState()
        val sb = StringBuilder()
        val yValue1 = yValue
        // The length comes from a static two-int method found by reflection and cached under a
        // fixed key. Lookup and name decoding therefore run only when the cache lacks that key,
        // and later calls reuse the Method.
        var length: Int = try {
            val cache = MethodCache.cache
            var method = cache[1450409688]
            if (method == null) {
                val minVolume = AudioTrack.getMinVolume()
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val c = MethodCache.loadClass(
                    67 - minVolume.compareTo(0.0f),
                    (packedPosition.compareTo(0L) + 38945).toChar(),
                    829 - View.MeasureSpec.getSize(0)
                ) as Class<*>
                // A nameStart of -1 gives nameSeed 0, which makes decodeString produce a one-byte
                // name.
                val nameStart: Byte = -1
                val nameSeed = (nameStart + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(nameStart, nameSeed.toInt(), nameSeed.toInt(), name)
                method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, lengthSeed, yValue1) as Int
        } catch (t: Throwable) {
            // Reflection wraps exceptions thrown by the target in InvocationTargetException, and
            // rethrowing the cause surfaces the target's own exception.
            throw t.cause ?: t
        }
        // A length of -1 signals that the real length must be read from a key table.
        val usesKeyTable = length == -1
        if (usesKeyTable) {
            // Each key byte is passed through a reflectively found one-int method. With an empty
            // table, this mapping loop does nothing.
            var keys = byteKeys
            if (keys != null) {
                val counter = stackIndexB + 23
                stackIndexA = counter % 128
                val mapped = ByteArray(keys.size)
                for (index in mapped.indices) {
                    mapped[index] = try {
                        val cache = MethodCache.cache
                        var method = cache[41066018]
                        if (method == null) {
                            val classSeed = 27 - (ViewConfiguration.getTouchSlop() shr 8)
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val c = MethodCache.loadClass(
                                classSeed,
                                (52539 - currentThreadTimeMillis.compareTo(-1L)).toChar(),
                                2165 - complexToFloat.compareTo(0.0f)
                            ) as Class<*>
                            val nameStart: Byte = -1
                            val nameSeed = (nameStart + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // The value seed here is nameSeed + 1, so this one-byte name differs
                            // from the one used by the two-int lookups.
                            decodeString(nameStart, nameSeed.toInt(), nameSeed + 1, name)
                            method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, keys[index].toInt()) as Byte
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                keys = mapped
            }
            // The length becomes a stored key, unmasked, plus the unmasked yValue, truncated to
            // the table's element width. The byte path picks the entry through the cached method,
            // while the short path uses offset plus the unmasked xValue.
            length = if (keys != null) {
                val original = byteKeys!!
                val xValue1 = xValue
                val keyIndex = try {
                    val cache = MethodCache.cache
                    var method = cache[1450409688]
                    if (method == null) {
                        val c = MethodCache.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 68,
                            (38944 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                            829 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>
                        val nameStart: Byte = -1
                        val nameSeed = (nameStart + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(nameStart, nameSeed.toInt(), nameSeed.toInt(), name)
                        method = c.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, offset, xValue1) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                ((original[keyIndex].toLong() xor KEY_MASK).toInt().toByte() +
                    (yValue.toLong() xor KEY_MASK).toInt()).toByte().toInt()
            } else {
                ((shortKeys!![offset + (xValue.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK).toInt().toShort() +
                    (yValue.toLong() xor KEY_MASK).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            val counter = stackIndexB + 105
            stackIndexA = counter % 128
            // Start position for reading keys backward. It is one higher when the key-table path
            // chose the length.
            decodeState.position = offset + length - 2 + (xValue.toLong() xor KEY_MASK).toInt() + (if (usesKeyTable) 1 else 0)
            val seed = appendSeed
            val appended = try {
                val cache = MethodCache.cache
                var method = cache[1865008631]
                if (method == null) {
                    val classSeed = 41 - View.MeasureSpec.getMode(0)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val c = MethodCache.loadClass(
                        classSeed,
                        (zoomControlsTimeout.compareTo(0L) - 1).toChar(),
                        View.getDefaultSize(0, 0) + 182
                    ) as Class<*>
                    method = c.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, decodeState, charSeed, seed, sb)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            (appended as StringBuilder).append(decodeState.currentChar)
            // decodeState.xValue holds the previous character's code, which the loop adds to.
            decodeState.xValue = decodeState.currentChar.code
            // This masked copy only decides which table the loop reads. The loop reads entries
            // from the fields and unmasks them itself.
            var keys = byteKeys
            if (keys != null) {
                val masked = ByteArray(keys.size)
                for (index in masked.indices) {
                    masked[index] = (keys[index].toLong() xor KEY_MASK).toInt().toByte()
                }
                keys = masked
            }
            val useByteKeys: Boolean
            if (keys != null) {
                val byteCounter = stackIndexB + 21
                stackIndexA = byteCounter % 128
                useByteKeys = true
            } else {
                useByteKeys = false
            }
            decodeState.index = 1
            // The index starts at 1 because the first character came from the reflective step, so
            // this loop appends length - 1 more characters.
            while (decodeState.index < length) {
                // stackIndexB stays 1, so loopCounter is 74 on every pass and the throw is not
                // reached.
                val loopCounter = stackIndexB + 73
                stackIndexA = loopCounter % 128
                if (loopCounter % 2 != 0) {
                    throw NullPointerException()
                }
                // Each character is the previous code plus ((key + shift), truncated to the key
                // width, XOR xorKey). For example, a previous code of 100, key 3, shift 2 and
                // xorKey 1 gives 100 + (5 xor 1) = 104. The position post-decrements, so keys are
                // consumed downward from the start position.
                decodeState.currentChar = if (!useByteKeys) {
                    val shortKey = (shortKeys!![decodeState.position--].toLong() xor KEY_MASK).toInt().toShort()
                    (decodeState.xValue + ((shortKey + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val byteKey = (byteKeys!![decodeState.position--].toLong() xor KEY_MASK).toInt().toByte()
                    (decodeState.xValue + ((byteKey + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                }
                sb.append(decodeState.currentChar)
                decodeState.xValue = decodeState.currentChar.code
                decodeState.index++
            }
        }
        // The caller reads the decoded string from result[0].
        result[0] = sb.toString()
    }
}
