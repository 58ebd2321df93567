/*
 * Builds a ScrollContainer on demand: invoke calls createContainer, which produces three strings
 * with decodeText, takes a set from DataSource.dispatch, a TintAnimation and a YSource value, and
 * passes all six to the constructor. decodeText depends on the keys and tables that the init block
 * sets through initEncoded and initKeys. The arithmetic helpers it needs are reached by
 * reflection. Each Method is looked up only when ReflectionCache.methodCache has nothing under its
 * integer key, named by buildDecodedString, and then stored there. flagA/flagB and
 * counterA/counterB are shared counters, each updated as another value plus a constant, modulo
 * 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0

/**
 * A singleton, so the fields below are shared by every call, and no lock guards them.
 */
internal object ScrollContainerFactory34 : Function0<ScrollContainer> {
    // 0xf0a445a3044a0a79 as a signed long
    private const val XOR_KEY = -0x0F5BBA5CFBB5F587L

    /**
     * Source bytes for buildDecodedString, where each step adds the next byte to a running value;
     * initEncoded sets it to an empty array.
     */
    private var encodedData: ByteArray? = null

    private var dataOffset = 0

    /**
     * Xored with XOR_KEY and added to the length read from a table, and also passed raw as the
     * second argument of the two-int reflective helper.
     */
    private var keyA = 0

    /**
     * Xored with XOR_KEY and added to table indexes.
     */
    private var keyB = 0

    /**
     * Passed unchanged to the four-argument reflective routine.
     */
    private var keyC = 0
    private var shortTable: ShortArray? = null

    /**
     * decodeText reads characters from this table when it is non-null; otherwise it reads from
     * shortTable.
     */
    private var byteTable: ByteArray? = null
    /**
     * Stays within 0..127 because each update is a sum modulo 128. For example, with flagB at 1,
     * invoke would set flagA to (1 + 109) % 128 = 110.
     */
    private var flagA: Int = 0
    private var flagB: Int = 1
    private var counterA: Int = 0
    private var counterB: Int = 1


    /**
     * initEncoded runs before initKeys, and the counters are reset between them, so both run
     * before any other method can read these fields.
     */
    init {
        initEncoded()
        counterA = 0
        counterB = 1
        flagA = 0
        flagB = 1
        initKeys()
        val obscured_int = flagA + 47

        // Starting from flagA = 0, flagB becomes 47, which is odd, so the empty branch is the one
        // taken.
        flagB = obscured_int % 128

        if (!(obscured_int % 2 == 0)) {
            
        } else {
            val a = 39 / 0
        }
    }



    /**
     * Traced from the state after init (flagB 47): flagA becomes 156 % 128 = 28. createContainer
     * then sets flagB to 97, which is odd. Back here, 97 + 89 = 186 is even, so neither throw runs
     * and flagA ends at 58.
     */
    override fun invoke(): ScrollContainer{
        val obscured_int = flagB + 109

        flagA = obscured_int % 128

        val fObscured = obscured_int % 2
        val container = createContainer()
        val iObscured = flagB + 89

        flagA = iObscured % 128

        if (iObscured % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }


    // Decodes an obfuscated string and stores it in result[0].
    private fun decodeText(mask: Byte, start: Int, length: Int, offset: Int, shift: Short, result: Array<Any?>) {
        // DecodeState carries index, n, cur and prev between the loop below and the reflective
        // routine that writes the first character.
        val state = DecodeState()

        var sb = StringBuilder()


        // The first length is the result of a reflective two-int helper applied to (start, keyA).
        // The owner class comes from ReflectionCache.loadClass with arguments computed from
        // platform calls. A result of -1 switches to table mode.
        var delta = try {
            val args = arrayOf<Any?>(start, keyA)
            val cache = ReflectionCache.methodCache
            var method = cache.get(1450409688)
            if (method == null) {
                val minVolume = AudioTrack.getMinVolume()
                val owner = ReflectionCache.loadClass(
                    67 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                    (38944 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                    829 - KeyEvent.normalizeMetaState(0)
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                buildDecodedString(0, 0, 0, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache.put(1450409688, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // The helper's own exception is unwrapped from the invocation wrapper. If there is no
            // cause, the caught throwable is rethrown as it is.
            throw e.cause ?: e
        }

        val usingByteMode = delta == -1
        if (usingByteMode) {
            // Maps a copy of byteTable through a one-int reflective helper cached under 41066018.
            // After this, only whether the table exists is checked; the read below still uses
            // byteTable.
            var table = byteTable
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                for (i in 0 until size) {
                    val step = counterA + 57
                    counterB = step % 128
                    val value = table[i]
                    val decodedByte = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(41066018)
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                27 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 52539).toChar(),
                                2164 - packedPositionForChild.compareTo(0L)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            buildDecodedString(0, 1, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(41066018, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = decodedByte
                }
                val step = counterB + 93
                counterA = step % 128
                table = decoded
            }
            // In table mode the length is recomputed. With a byte table, the same two-int helper
            // gives an index from (offset, keyB), and the entry is xored and added to the xored
            // keyA. Without one, shortTable is read at offset plus the xored keyB. The sum is
            // narrowed to byte or short, so it can come out negative.
            delta = if (table != null) {
                val source = byteTable
                val index = try {
                    val args = arrayOf<Any?>(offset, keyB)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1450409688)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            67 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (38943 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 830
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        buildDecodedString(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(1450409688, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                ((source!![index].toLong() xor XOR_KEY).toInt().toByte() + (keyA.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                ((shortTable!![offset + (keyB.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort()
                    + (keyA.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }

        // When the length is zero or negative, nothing is appended and result[0] gets an empty
        // string.
        if (delta > 0) {
            // The read position starts near the end of the run and moves backwards. For example,
            // with offset 10, length 5 and a xored keyB of 3, it is 10 + 5 - 2 + 3 + 1 = 17 in
            // table mode and 16 otherwise.
            state.index = offset + delta - 2 + (keyB.toLong() xor XOR_KEY).toInt() + (if (usingByteMode) 1 else 0)

            // The four-argument routine receives (state, length, keyC, sb). It sets state.cur and
            // returns the builder that cur is appended to.
            val target = try {
                val args = arrayOf<Any?>(state, length, keyC, sb)
                val cache = ReflectionCache.methodCache
                var method = cache.get(1865008631)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        41 - KeyEvent.keyCodeFromString(""),
                        KeyEvent.keyCodeFromString("").toChar(),
                        182 - TextUtils.getTrimmedLength("")
                    ) as Class<*>
                    method = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache.put(1865008631, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            (target as StringBuilder).append(state.cur)
            // prev seeds the running sum that the loop adds each new value to.
            state.prev = state.cur

            // Builds another transformed copy, which is used here only to decide fromBytes: true
            // exactly when byteTable is non-null.
            var table = byteTable
            if (table != null) {
                val step = counterB + 27
                counterA = step % 128
                val size = table.size
                val decoded = ByteArray(size)
                var i = 0
                while (i < size) {
                    val inner = counterA + 35
                    counterB = inner % 128
                    if (inner % 2 == 0) {
                        decoded[i] = (table[i].toLong() / -1106683041972352391L).toInt().toByte()
                        i += 0
                        continue
                    }
                    decoded[i] = (table[i].toLong() xor XOR_KEY).toInt().toByte()
                    i++
                }
                table = decoded
            }

            val fromBytes = if (table != null) {
                val step = counterA + 1
                counterB = step % 128
                true
            } else {
                false
            }

            // n starts at 1 because one character has already been appended, so the loop adds
            // length - 1 more; with a length of 1 the body never runs.
            state.n = 1
            val step = counterB + 51
            counterA = step % 128

            // Each character is the previous code plus ((entry xor XOR_KEY) + shift, narrowed,
            // then xored with the sign-extended mask), wrapped to 16 bits by toChar. For example,
            // prev 65 and a narrowed-and-masked value of 3 give code 68.
            while (state.n < delta) {
                if (fromBytes) {
                    val b1 = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                    state.cur = (state.prev.code + ((b1 + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val s1 = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                    state.cur = (state.prev.code + ((s1 + shift).toShort().toInt() xor mask.toInt())).toChar()
                }

                sb.append(state.cur)
                state.prev = state.cur
                state.n++
            }
        }
        // Callers read result[0] back and cast it to String.
        result[0] = sb.toString()
    }


    // Builds a short name from encodedData and stores it in out[0].
    private fun buildDecodedString(offsetSeed: Int, base: Byte, halfLength: Int, out: Array<Any?>) {
        // dataStart is incremented before each read, so with offsetSeed 0 the first byte read is
        // data[4]. The running value starts at base * 3 + 102, which is 105 for base 1.
        var dataStart = 3 - offsetSeed * 4
        var position = base * 3 + 102
        val data = encodedData

        // The output is 2 * halfLength + 1 bytes long. With halfLength 0, as every caller here
        // passes, the first value is stored and the method returns before data is read, so a null
        // data is never dereferenced.
        val byteCount = halfLength * 2 + 1
        val result = ByteArray(byteCount)
        var index = -1
        val last = byteCount - 1
        if (data == null) {
            position = dataStart + last
            index = -1
        }
        while (true) {
            index++
            dataStart++
            result[index] = (position).toByte()
            if (index == last) {
                // This String constructor puts each byte in the low 8 bits of a char, with a high
                // byte of 0.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            // Byte plus Int gives an Int, and storing it with toByte keeps only its low 8 bits.
            position = data!![dataStart] + position
        }
    }


    /**
     * Fixed key values. byteTable becomes a non-null empty array, so decodeText takes its
     * byte-table paths.
     */
    private fun initKeys() {

        keyA = 71961089


        keyC = -1345594785


        keyB = 1845628430


        byteTable = byteArrayOf()
    }

    private fun initEncoded() {
        encodedData = byteArrayOf()
        dataOffset = 82
    }

    /**
     * Three decodeText calls produce strings that are interned before use, and their arguments are
     * computed from platform calls.
     */
    fun createContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        decodeText(
            (34 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte(),
            -121 - KeyEvent.getDeadChar(0, 0),
            1417555987 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            KeyEvent.normalizeMetaState(0) - 1783104631,
            View.resolveSize(0, 0).toShort(),
            first
        )
        val s1 = (first[0] as String).intern()

        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val secondMask = (packedPositionForGroup.compareTo(0L) + 38).toByte()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // compareTo gives -1, 0 or 1. Any non-negative thread time compares as 1 against -1,
        // giving a start of -121.
        val secondStart = currentThreadTimeMillis.compareTo(-1L) - 122
        val secondLength = 1417556010 - (KeyEvent.getMaxKeyCode() shr 16)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        // A positive CPU time gives -1783104627, and a zero one gives -1783104626.
        val secondOffset = -1783104626 - elapsedCpuTime.compareTo(0L)
        val secondShift = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toShort()
        val second = arrayOfNulls<Any>(1)
        decodeText(secondMask, secondStart, secondLength, secondOffset, secondShift, second)
        val s2 = (second[0] as String).intern()

        // The cast to Set<String> is unchecked, so a mismatched element type shows up only where
        // elements are read.
        @Suppress("UNCHECKED_CAST")
        val s5 = DataSource.dispatch(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val animation = TintAnimation(AnimationDefaults.primary, start = 0, duration = 192)
        val s4 = YSource.UiMessageCallbackKtWhenMappings

        val third = arrayOfNulls<Any>(1)
        decodeText(
            (TextUtils.getTrimmedLength("") + 51).toByte(),
            KeyEvent.keyCodeFromString("") - 121,
            TextUtils.getOffsetBefore("", 0) + 1417556013,
            View.getDefaultSize(0, 0) - 1783104602,
            (-16777216 - Color.rgb(0, 0, 0)).toShort(),
            third
        )
        val s6 = (third[0] as String).intern()

        // Argument order is the first string, the second string, the set, the animation, the
        // YSource value and the third string.
        val container = ScrollContainer(s1, s2, s5, animation, s4, s6)
        // After the first invoke's update, flagA is 28, so step is 97, which is odd, and the
        // container is returned.
        val step = flagA + 69
        flagB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

}
