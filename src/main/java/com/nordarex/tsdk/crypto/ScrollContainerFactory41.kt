/*
 * Builds a ScrollContainer when the object is invoked as a zero-argument function: invoke
 * delegates to createContainer, which obtains two strings from decodeString, gathers a key set
 * from KeySets and wraps SeedHolder.seed in Dependencies. decodeString maps each character to a
 * long through a reflectively loaded method, unmasks it with the mask field, and steps a shared
 * DecodeState forward through a second reflected method. Reflected methods are cached in
 * MethodCache.methods under fixed integer keys, and their names are rebuilt by decodeChars from
 * encodedBytes. The counters stepA, stepB, opIndexA and opIndexB change between steps and stay in
 * 0..127 through modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * [ScrollContainer] を生成する関数オブジェクト。
 */
internal object ScrollContainerFactory41 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {
    /**
     * Byte source for decodeChars; its first element also seeds each method-name lookup in
     * decodeString.
     */
    private var encodedBytes: ByteArray? = null
    private var opIndexA: Int = 0
    private var opIndexB: Int = 0
    private val magic: Int
    /**
     * Set by initMask during init and combined with a constant before being XORed into each
     * decoded value.
     */
    private var mask: Long = 0L
    private var stepA: Int = 0
    private var stepB: Int = 0

    /**
     * With stepB set to 1, i is 106, so stepA becomes 106 and the even remainder skips the throw.
     */
    init {
        encodedBytes = byteArrayOf()
        magic = 108
        opIndexA = 0
        opIndexB = 1
        stepA = 0
        stepB = 1
        initMask()
        val i = stepB + 105
        stepA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * From stepA 106, i is 215 and stepB becomes 87 before the container is built.
     */
    override fun invoke(): ScrollContainer {
        val i = stepA + 109
        stepB = i % 128
        i % 2
        val endpoint = createContainer()
        val i2 = stepB + 41
        stepA = i2 % 128
        i2 % 2
        return endpoint
    }

    /**
     * Both texts come from decodeString with an empty source, so the character loops never run and
     * out[0] receives an empty string; the computed offset only becomes the DecodeState key.
     */
    fun createContainer(): ScrollContainer {
        val startOffset = View.MeasureSpec.makeMeasureSpec(0, 0) + 12451
        val first = arrayOfNulls<Any>(1)
        decodeString("", startOffset, first)
        // The cast relies on decodeString having stored a String in out[0]; it throws instead of
        // returning when decoding fails.
        val firstText = (first[0] as String).intern()
        val secondOffset = Color.rgb(0, 0, 0) + 16779345
        val second = arrayOfNulls<Any>(1)
        decodeString("", secondOffset, second)
        val secondText = (second[0] as String).intern()
        // The current time is truncated to Int before being passed, and the result is cast to
        // Set<Nothing> without a check.
        @Suppress("UNCHECKED_CAST")
        val keys = KeySets.collectKeys(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencies = Dependencies(SeedHolder.seed, 1)
        val container = ScrollContainer(firstText, secondText, keys, dependencies, ScrollOptions, "")
        val i = stepB + 71
        stepA = i % 128
        i % 2
        return container
    }

    // 各文字を鍵付きで変換し、結果の文字列を out[0] に格納する
    private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
        val i = opIndexA + 73
        opIndexB = i % 128
        i % 2
        val chars = encoded.toCharArray()
        val state = DecodeState()
        state.key = key
        val length = chars.size
        // Holds one unmasked long per input character, filled by the first pass and read by the
        // second.
        val values = LongArray(length)
        state.index = 0
        var error: Throwable? = null
        // Nothing in this loop increments state.index itself, so progress depends on the second
        // reflected call advancing the shared state.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            val value = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = state
                args[1] = state
                args[0] = c.code
                // Looked up on first use, then reused from the cache on later characters and
                // calls.
                var method = MethodCache.methods[-948056705]
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 69,
                        (Color.argb(0, 0, 0, 0) + 32226).toChar(),
                        934 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val seed = encodedBytes!![0]
                    val start = seed
                    val name = arrayOfNulls<Any>(1)
                    // The method name is rebuilt from encodedBytes, using its first byte as both
                    // start value and length factor.
                    decodeChars(start.toShort(), (start - 1).toByte(), seed.toShort(), name)
                    method = cls.getMethod(
                        name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                    )
                    MethodCache.methods.put(-948056705, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Any failure ends the pass; the error is rethrown after the loops.
                error = e
                break
            }
            // Removes the mask: the reflected result XOR (mask XOR constant).
            values[index] = value xor (mask xor 0x34278295192ff578L)
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = MethodCache.methods[-1317872680]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val cls = MethodCache.loadClass(
                        46 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        (Color.argb(0, 0, 0, 0) + 43184).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1106
                    ) as Class<*>
                    val seed = encodedBytes!![0]
                    val start = (seed + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeChars(start.toShort(), (-start).toByte(), seed.toShort(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1317872680, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                error = e
                break
            }
        }
        // Second pass over the same state, starting again from index 0.
        if (error == null) {
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each long.
                decoded[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    var method = MethodCache.methods[-1317872680]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cls = MethodCache.loadClass(
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 45,
                            (43184 - KeyEvent.normalizeMetaState(0)).toChar(),
                            1106 - ExpandableListView.getPackedPositionGroup(0L)
                        ) as Class<*>
                        val seed = encodedBytes!![0]
                        val start = (seed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(start.toShort(), (-start).toByte(), seed.toShort(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(-1317872680, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    error = e
                    break
                }
                val j = opIndexB + 39
                opIndexA = j % 128
                j % 2
            }
            if (error == null) {
                // Reached only when neither pass recorded an error.
                out[0] = String(decoded)
                return
            }
        }
        // Method.invoke wraps the callee's exception in InvocationTargetException, so its cause is
        // thrown when present to surface the original failure.
        val cause = error!!.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    private fun initMask() {
        mask = 8041618751212053216L
    }

    // encodedBytes から差分を順に引いてメソッド名を組み立てる
    private fun decodeChars(
        i: Short, b: Byte, b2: Short, out: Array<Any?>
    ) {
        // Produces b2 * 3 + 1 bytes: the first is i + 97 and each later one subtracts the next
        // encodedBytes entry, read from index b + 6 upward, from the previous value; with b2 = 1
        // it reads entries b + 6 to b + 8.
        val resetPmap = encodedBytes
        var value = i + 97
        val length = b2 * 3 + 1
        var pos = b + 5
        val chars = ByteArray(length)
        var index = -1
        val last = length - 1
        if (resetPmap == null) {
            value = -value + pos
            index = -1
        }
        while (true) {
            pos++
            index++
            chars[index] = value.toByte()
            if (index == last) {
                // This constructor places each byte in the low half of a char with a zero high
                // byte.
                out[0] = java.lang.String(chars, 0)
                return
            }
            value = -resetPmap!![pos] + value
        }
    }
}
