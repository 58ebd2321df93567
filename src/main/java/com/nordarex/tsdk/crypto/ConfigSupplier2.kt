/*
 * Supplies a ScrollContainer when invoked as a zero-argument function, taking its three text
 * fields from decodeString and its key set from SetProvider. decodeString runs each input char
 * through two methods found by reflection and cached in ReflectionCache.methodCache, sharing one
 * DecodeState for key and index. It then XORs each result with the companion's key. decodeBytes
 * builds the method names those lookups need from encodedBytes, and the counters sliceA/sliceB and
 * cursorA/cursorB are updated mod 128 as calls go.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class `ConfigSupplier2` internal constructor() : Lambda<Any>(0), Function0<Any> {

    @Suppress("UNCHECKED_CAST")
    fun buildScrollContainer(): ScrollContainer {
        // The shift right by 16 is 0 for any key repeat timeout under 65536 ms, which leaves the
        // offset at 9851.
        val scrollableOwner = decodeString("", 9851 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern()
        // getMirror returns '0' unchanged (code 48) because it has no mirror form, so the offset
        // is 50647.
        val itemKey = decodeString("", 50695 - AndroidCharacter.getMirror('0').code).intern()
        return ScrollContainer(
            first = scrollableOwner,
            second = itemKey,
            keys = SetProvider.createSet(emptyArray<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>,
            dependencies = Dependencies(DependencyHost.owner, 1),
            mode = ScrollMode.DEFAULT,
            extra = decodeString("", (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 6547).intern(),
        ).also {
            // Runs after the container is built, and the mod 128 keeps sliceB in 0..127 when
            // sliceA is non-negative.
            sliceB = (sliceA + 107) % 128
        }
    }

    /**
     * The container is returned only when both step and next are odd; in every other case a
     * NullPointerException is thrown.
     */
    override fun invoke(): Any {
        val step = sliceA + 23
        sliceB = step % 128
        // With sliceA at its initial 0, step is 23 and next is 27, both odd, so the first branch
        // returns the container.
        if (step % 2 != 0) {
            val container = buildScrollContainer()
            val next = sliceA + 27
            sliceB = next % 128
            if (next % 2 != 0) {
                return container
            }
            throw NullPointerException()
        }
        // This path still builds a container, but it throws before the container can be used.
        buildScrollContainer()
        throw NullPointerException()
    }

    companion object {
        /**
         * decodeBytes reads the additive deltas for each byte after the first from this array.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var seedOffset: Int = 109
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var sliceA: Int = 0
        private var sliceB: Int = 1
        /**
         * Combined with a fixed constant at the XOR step, not used by itself.
         */
        private var key: Long = -6392364614835177658L

        @JvmField
        val instance = `ConfigSupplier2`()

        init {
            sliceB = (sliceA + 57) % 128
        }

        /**
         * Writes 1 - index * 3 bytes into target[0] as a String. The first byte is 98 - base, and
         * each later byte adds the next entry of encodedBytes, starting at position * 4 + 4.
         */
        private fun decodeBytes(base: Int, position: Short, index: Byte, target: Array<Any?>) {
            var offset = position * 4 + 4
            var value = 98 - base
            val length = 1 - index * 3
            val data = encodedBytes
            val result = ByteArray(length)
            // A null table shifts the start value by the offset and moves the offset on by one.
            if (data == null) {
                value += offset
                offset++
            }
            var count = 0
            while (true) {
                val next = count + 1
                result[count] = value.toByte()
                // With index 0 the length is 1, so the loop returns after the first byte without
                // reading encodedBytes.
                if (next == length) {
                    // Each byte becomes one char with a zero high byte
                    target[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = data!![offset]
                offset++
                value += delta
                count = next
            }
        }

        // Decodes an obfuscated string through a reflectively loaded transform
        private fun decodeString(input: String, keyOffset: Int): String {
            cursorA = (cursorB + 95) % 128
            val chars = input.toCharArray()
            val state = DecodeState()
            state.key = keyOffset
            val values = LongArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val methodCache = ReflectionCache.methodCache
                val value = try {
                    // Stored under a fixed key, so the class load and method lookup happen only on
                    // the first call while the cache keeps the entry.
                    var transform: Any? = methodCache[-948056705]
                    if (transform == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            -16777147 - Color.rgb(0, 0, 0),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 32226).toChar(),
                            (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1) + 934
                        ) as Class<*>
                        // With seedOffset 109, seed is 109 and 3 = 1, and shift is 0, which gives
                        // a one-byte name.
                        val seed = (seedOffset and 3).toByte()
                        val shift = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toInt(), shift.toShort(), shift, name)
                        // The target is static and takes (int, Object, Object); the caller casts
                        // its result to Long.
                        transform = owner.getMethod(name[0] as String, Int::class.java, Any::class.java, Any::class.java)
                        methodCache[-948056705] = transform
                    }
                    (transform as Method).invoke(null, chars[index].code, state, state) as Long
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so callers see the invoked method's own
                    // exception instead of the reflection wrapper.
                    throw e.cause ?: e
                }
                // Each value is masked with key xor the constant before the second pass narrows it
                // to a char.
                values[index] = value xor (key xor 0x34278295192ff578L)
                try {
                    // Nothing else in this loop changes state.index, so the loop ends only if this
                    // call advances it.
                    var advance: Any? = methodCache[-1317872680]
                    if (advance == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 46,
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 43183).toChar(),
                            1106 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = CharArray(chars.size)
            // The first pass leaves index at the end, so it is reset before the conversion pass.
            state.index = 0
            cursorB = (cursorA + 89) % 128
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each masked value.
                decoded[index] = values[index].toInt().toChar()
                try {
                    val methodCache = ReflectionCache.methodCache
                    // Shares the cache key of the first pass, so the method found there is reused
                    // here.
                    var advance: Any? = methodCache[-1317872680]
                    if (advance == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 46,
                            (43185 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)).toChar(),
                            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 1105
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(decoded)
        }
    }
}
