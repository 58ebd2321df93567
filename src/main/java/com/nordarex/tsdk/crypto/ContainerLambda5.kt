/*
 * Builds ScrollContainer instances on demand, acting as a zero-argument function object whose
 * invoke delegates to buildContainer. buildContainer recovers three text values through
 * decodeString, interns them, and passes them to the ScrollContainer constructor together with a
 * set, a Dependencies value and ContainerHandler. decodeString reads the encoded tables that
 * initCipher and initStringTable prepare in the object initializer. It calls helper methods that
 * are looked up by reflection and cached in Lookup.methodCache. Every method here shares the
 * counter fields, advancing them modulo 128, and their parity picks branches, some of which end by
 * throwing NullPointerException.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

@Suppress("UNUSED_VARIABLE", "UNCHECKED_CAST", "unused")
internal object ContainerLambda5 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    /**
     * Each encoded element is widened to Long, XORed with this mask and narrowed again, so only
     * the mask's low 8 bits affect a byte after toByte() and only its low 16 bits affect a short
     * after toShort().
     */
    private const val CIPHER_MASK = -0x0f5bba5cfbb5f587L

    /**
     * decodeString uses cipherBytes when it is non-null and falls back to cipherShorts otherwise;
     * initCipher assigns only cipherBytes.
     */
    private var cipherBytes: ByteArray? = null
    private var cipherShorts: ShortArray? = null
    /**
     * initCipher fixes offsetX, offsetY and offsetZ, and they are mixed into index and length
     * calculations or passed to the reflective helpers.
     */
    private var offsetX = 0
    private var offsetY = 0
    private var offsetZ = 0
    private var stringTable: ByteArray? = null
    private var stringSeed: Int = 0
    /**
     * These parity counters stay in 0..127 because every update applies % 128; decodeString
     * advances counterA and counterB, while invoke, buildContainer and the initializer advance
     * counterC and counterD.
     */
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var counterC: Int = 0
    private var counterD: Int = 0

    /**
     * The string table must be set before anything can call decodeName, and the offsets from
     * initCipher must be set before decodeString runs; both happen here, ahead of the first
     * invoke.
     */
    init {
        initStringTable()
        counterA = 0
        counterB = 1
        counterC = 0
        counterD = 1
        initCipher()
        val step = counterC + 7
        counterD = step % 128
        // counterC is 0 here, so step is 7 and counterD becomes 7, and the odd step skips the
        // throw. From then on counterD stays odd: buildContainer adds 123 to an odd value, giving
        // an even counterC (reducing modulo 128 keeps parity), and invoke adds 95 to that even
        // value, giving an odd counterD again.
        if ((if (step % 2 == 0) 1 else 0) == 1) {
            throw NullPointerException()
        }
    }

    /**
     * Writes the decoded text into result[0] instead of returning it. The length comes from a
     * reflective helper given lengthSeed and offsetZ; when that yields -1 and the parity test
     * passes, the length is read from the encoded table at an index the helper computes. With a
     * positive length, a second helper puts the first character into state and the builder. Each
     * later character is the previous one plus the next table element after unmasking, adding
     * shift and XORing with key.
     */
    private fun decodeString(
        key: Byte,
        lengthSeed: Int,
        stepSeed: Int,
        indexSeed: Int,
        shift: Short,
        result: Array<Any?>
    ) {
        val state = DecodeState()
        val builder = StringBuilder()
        val tintMode = offsetZ
        // Reflectively resolved methods are cached under a numeric key
        var length: Int = try {
            val args = arrayOf<Any?>(lengthSeed, tintMode)
            val cache = Lookup.methodCache
            // The table-index calculation further down reads this same cache slot, so whichever
            // lookup runs first fills it for both.
            var method = cache[1450409688]
            if (method == null) {
                val type = Lookup.loadClass(
                    66 - TextUtils.indexOf("", '0', 0, 0),
                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 38944).toChar(),
                    (ViewConfiguration.getTapTimeout() shr 16) + 829
                ) as Class<*>
                val nameCount: Byte = 0
                val nameOffset = (nameCount - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeName(nameCount.toInt(), nameOffset.toShort(), (-nameOffset).toByte().toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target in InvocationTargetException;
            // rethrowing the cause lets callers see the helper's own exception, while failures
            // with no cause are rethrown as they are.
            throw e.cause ?: e
        }
        val branch = if (length == -1) 16 else 60
        val enabled: Int
        if (branch == 16) {
            val step = counterB + 35
            counterA = step % 128
            // The selector is 42 only when step is even, so enabled is 1 only for a -1 length with
            // an even counterB + 35; any other length leaves enabled at 0 and keeps the helper's
            // value.
            enabled = if ((if (step % 2 != 0) 37 else 42) == 42) 1 else 0
        } else {
            enabled = 0
        }
        if (enabled != 0) {
            // Each byte of cipherBytes passes through another cached helper into a fresh array,
            // which then replaces table, so the following null test depends on whether cipherBytes
            // was non-null.
            var table = cipherBytes
            if (table != null) {
                val size = table.size
                val out = ByteArray(size)
                var i = 0
                // Written as a selector test, this loop runs while i < size.
                while ((if (i < size) 0 else 1) != 1) {
                    val value = table[i]
                    val decoded = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = Lookup.methodCache
                        var method = cache[41066018]
                        if (method == null) {
                            val classId = (ViewConfiguration.getTouchSlop() shr 8) + 27
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = Lookup.loadClass(
                                classId,
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 52537).toChar(),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2165
                            ) as Class<*>
                            val nameCount: Byte = 0
                            val nameOffset = (nameCount - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameCount.toInt(), nameOffset.toShort(), (nameOffset + 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    out[i] = decoded
                    i++
                }
                table = out
            }
            if (table != null) {
                val step = counterB + 5
                counterA = step % 128
                val parity = step % 2
                val source = cipherBytes
                val x = offsetX
                val index = try {
                    val args = arrayOf<Any?>(indexSeed, x)
                    val cache = Lookup.methodCache
                    var method = cache[1450409688]
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val type = Lookup.loadClass(
                            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 66,
                            (KeyEvent.keyCodeFromString("") + 38944).toChar(),
                            KeyEvent.normalizeMetaState(0) + 829
                        ) as Class<*>
                        val nameCount: Byte = 0
                        val nameOffset = (nameCount - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameCount.toInt(), nameOffset.toShort(), (-nameOffset).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table length is one unmasked byte plus the unmasked offsetZ, truncated back
                // to a signed byte, so it lies in -128..127; the shorts branch truncates to a
                // short instead.
                length = ((source!![index].toLong() xor CIPHER_MASK).toInt().toByte() +
                        (offsetZ.toLong() xor CIPHER_MASK).toInt()).toByte().toInt()
            } else {
                length = ((cipherShorts!![indexSeed + (offsetX.toLong() xor CIPHER_MASK).toInt()].toLong() xor CIPHER_MASK)
                    .toInt().toShort() + (offsetZ.toLong() xor CIPHER_MASK).toInt()).toShort().toInt()
            }
        }
        if ((if (length > 0) 46 else 50) == 46) {
            val step = counterA + 119
            counterB = step % 128
            val start: Int
            val extra: Int
            if ((if (step % 2 == 0) 1 else 0) != 0) {
                // The two parity branches compute different starting positions; on the odd path
                // the start is indexSeed + length - 2 plus the unmasked offsetX, and extra adds 1
                // whenever the length came from the table.
                start = ((indexSeed + length) shr 2) * (offsetX * -1106683041972352391L).toInt()
                extra = if (enabled == 0) 0 else 1
            } else {
                start = indexSeed + length - 2 + (offsetX.toLong() xor CIPHER_MASK).toInt()
                extra = if (enabled == 0) 0 else 1
            }
            // state.index is where the backward walk begins, and each later character reads one
            // element lower.
            state.index = start + extra
            val y = offsetY
            // The helper receives the shared state, stepSeed, offsetY and the builder; its result
            // is cast to StringBuilder and then receives state.current, so it must return a
            // StringBuilder and leave the first character in state.current.
            val target = try {
                val args = arrayOf<Any?>(state, stepSeed, y, builder)
                val cache = Lookup.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val type = Lookup.loadClass(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 41,
                        View.MeasureSpec.getSize(0).toChar(),
                        KeyEvent.getDeadChar(0, 0) + 182
                    ) as Class<*>
                    method = type.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            // An unmasked copy of cipherBytes is built here, and the extra steps in the loop only
            // move counterA and counterB; whether the copy exists decides, through useBytes, if
            // the character loop reads bytes or shorts.
            var plain = cipherBytes
            if (plain != null) {
                val copyStep = counterB + 15
                counterA = copyStep % 128
                val size: Int
                val out: ByteArray
                if (copyStep % 2 != 0) {
                    size = plain.size
                    out = ByteArray(size)
                } else {
                    size = plain.size
                    out = ByteArray(size)
                }
                var i = 0
                while ((if (i < size) 0 else 1) == 0) {
                    val first = counterA + 47
                    counterB = first % 128
                    val current = counterB
                    val firstParity = first % 2
                    out[i] = (plain[i].toLong() xor CIPHER_MASK).toInt().toByte()
                    i++
                    val second = current + 35
                    counterA = second % 128
                    val secondParity = second % 2
                }
                val last = counterA + 25
                counterB = last % 128
                val lastParity = last % 2
                plain = out
            }
            var position: Int
            val useBytes: Int
            // position starts at 1 because the first character has already been appended.
            if ((if (plain != null) 69 else 22) != 22) {
                val flagStep = counterA + 21
                counterB = flagStep % 128
                val flagParity = flagStep % 2
                position = 1
                useBytes = 1
            } else {
                position = 1
                useBytes = 0
            }
            // Each character is a delta on the previous one: with previous 'A' (65), an element
            // that unmasks and shifts to 3, and key 0, the new char is 65 + (3 xor 0) = 68, 'D'.
            // Characters must therefore be produced strictly in order, consuming the table from
            // state.index downwards.
            while (true) {
                state.position = position
                if (state.position >= length) {
                    break
                }
                val loopStep = counterA + 57
                counterB = loopStep % 128
                // counterA does not change inside this loop, so loopStep has the same parity on
                // every pass: either every character is decoded or the first pass throws.
                if (loopStep % 2 != 0) {
                    if (useBytes != 0) {
                        val value = (cipherBytes!![state.index--].toLong() xor CIPHER_MASK).toInt().toByte()
                        state.current = (state.previous + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (cipherShorts!![state.index--].toLong() xor CIPHER_MASK).toInt().toShort()
                        state.current = (state.previous + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    position = state.position + 1
                    continue
                }
                throw NullPointerException()
            }
        }
        // result[0] is always set, to an empty string when the length was not positive.
        result[0] = builder.toString()
    }

    /**
     * Wraps buildContainer with counter updates; because counterD is odd on entry, next comes out
     * odd and the container is returned.
     */
    override fun invoke(): ScrollContainer {
        val step = counterD + 19
        counterC = step % 128
        val parity = step % 2
        val instance = buildContainer()
        val next = counterC + 95
        counterD = next % 128
        if ((if (next % 2 == 0) 70 else 95) == 95) {
            return instance
        }
        throw NullPointerException()
    }

    /**
     * Builds a new ScrollContainer on every call. The three decodeString calls differ only in
     * their seeds, and each result is interned so equal values share one String instance.
     */
    fun buildContainer(): ScrollContainer {
        val fallback = 0
        val key1 = Drawable.resolveOpacity(0, 0).toByte()
        val lengthSeed1 = -16 - TextUtils.lastIndexOf("", '0', 0, 0)
        val stepSeed1 = -1338079046 + TextUtils.indexOf("", '0')
        val indexSeed1 = 1739345340 - View.MeasureSpec.makeMeasureSpec(0, 0)
        val shift1 = (Color.argb(0, 0, 0, 0) - 56).toShort()
        val out1 = arrayOfNulls<Any>(1)
        decodeString(key1, lengthSeed1, stepSeed1, indexSeed1, shift1, out1)
        val first = (out1[0] as String).intern()

        val key2 = TextUtils.getOffsetAfter("", 0).toByte()
        val lengthSeed2 = KeyEvent.getDeadChar(0, 0) - 15
        val stepSeed2 = -1338079020 + (ViewConfiguration.getLongPressTimeout() shr 16)
        val indexSeed2 = TextUtils.getTrimmedLength("") + 1739345344
        val shift2 = (View.resolveSizeAndState(0, 0, 0) - 8).toShort()
        val out2 = arrayOfNulls<Any>(1)
        decodeString(key2, lengthSeed2, stepSeed2, indexSeed2, shift2, out2)
        val second = (out2[0] as String).intern()

        // SetFactory receives an empty argument array, and its result is cast unchecked to
        // Set<String>.
        val set = SetFactory.create(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencies = Dependencies(DependencyDefaults.DEFAULT, 4)
        val handler = ContainerHandler

        val key3 = (android.os.Process.myTid() shr 22).toByte()
        val quartDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val lengthSeed3 = -15 - (if (quartDegrees > 0.0) 1 else if (quartDegrees == 0.0) 0 else -1)
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val stepSeed3 = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 1338079032
        val indexSeed3 = 1739345364 - View.getDefaultSize(0, 0)
        val shift3 = (25 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toShort()
        val out3 = arrayOfNulls<Any>(1)
        decodeString(key3, lengthSeed3, stepSeed3, indexSeed3, shift3, out3)
        val third = (out3[0] as String).intern()

        val container = ScrollContainer(first, second, set, dependencies, handler, third)
        val step = counterD + 123
        counterC = step % 128
        // fallback is 0 and step is even whenever counterD is odd, so the comparison with 1 fails
        // and the container is returned.
        if ((if (step % 2 != 0) 1 else fallback) != 1) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Assigns the three offsets and an empty cipherBytes; cipherShorts stays null.
     */
    private fun initCipher() {
        offsetX = -1676036035
        offsetZ = 71961207
        offsetY = 1267432953
        cipherBytes = byteArrayOf()
    }

    /**
     * Builds an ISO-8859-1 string of count * 2 + 1 bytes, whose first byte is 105 - base * 3 and
     * whose later bytes each subtract the next stringTable entry from the running value. Every
     * caller here passes count 0, so the result is a single character and the loop returns before
     * the table is read.
     */
    private fun decodeName(count: Int, offset: Short, base: Int, result: Array<Any?>) {
        var pos = offset + 4
        val length = count * 2 + 1
        val table = stringTable
        var value = 105 - base * 3
        val out = ByteArray(length)
        var index = -1
        val last = length - 1
        if (table == null) {
            val start = pos
            pos = start
            value = last + -start
        }
        while (true) {
            pos++
            index++
            out[index] = value.toByte()
            if (index == last) {
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            value += -table!![pos]
        }
    }

    /**
     * stringSeed is assigned alongside the table.
     */
    private fun initStringTable() {
        stringTable = byteArrayOf()
        stringSeed = 173
    }
}
