/*
 * Builds a ScrollContainer on each invoke from three texts decoded by decodeString, plus a set
 * from SetProvider.dispatch, a fixed AnimationSpec and UiMessageType.STANDARD. Each decode first
 * runs a transform pass: a reflectively resolved helper maps every char and the result is masked
 * with key. A copy pass then truncates each value to a char while a second helper advances the
 * shared DecodeState. The helpers are cached in ReflectionCache.methods under the same int keys
 * ScrollContainerSupplier22 uses, so one lookup serves both objects. Parity tests on the counter
 * fields choose between returning and throwing, and the way those fields are updated decides which
 * branch runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/** Supplies a [ScrollContainer] whose texts are decoded on each call. */
internal object ScrollContainerSupplier6 : () -> ScrollContainer {
    /**
     * Read only by decodeChunk; init sets it to a non-null array.
     */
    private var keyBytes: ByteArray? = null
    private var seed: Int = 0
    /**
     * Mask for every transformed value, assigned once by setKey during init. It differs from the
     * key in ScrollContainerSupplier22, so the two objects turn the same helper output into
     * different values.
     */
    private var key: Long = 0L
    /**
     * cursorA stays even and cursorB stays odd. cursorB is only ever set to cursorA + 95, and
     * cursorA only to cursorB + 107.
     */
    private var cursorA: Int = 0
    private var cursorB: Int = 0
    /**
     * stateA stays even and stateB stays odd, because each is only ever set to the other plus an
     * odd constant.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        initKeyBytes()
        cursorA = 0
        cursorB = 1
        stateA = 0
        stateB = 1
        setKey()
        // stateB is 1 here, so step is 112. That is even, so init completes with stateA at 112; an
        // odd step would abort object initialization with ArithmeticException.
        val step = stateB + 111
        stateA = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Decodes [input] char by char; every char goes through a reflectively resolved
     * transform and the shared [DecodeState] is moved on by a second resolved helper.
     */
    private fun decodeString(input: String?, stateKey: Int): String {
        // A null input leaves chars null, and the !! below then throws NullPointerException before
        // any helper is resolved.
        val chars = input?.toCharArray()
        val state = DecodeState()
        state.key = stateKey
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            // Once every char is transformed, the copy pass resets the shared index to 0. This
            // method never increments it, so it relies on the state helper to move the index
            // forward.
            if (index >= chars.size) {
                val decoded = CharArray(length)
                state.index = 0
                while (true) {
                    val charIndex = state.index
                    if (charIndex >= chars.size) {
                        val result = String(decoded)
                        // cursorB is odd, so step is even and the result is returned. cursorA
                        // takes step % 128; for example, 1 + 107 gives 108.
                        val step = cursorB + 107
                        cursorA = step % 128
                        if (step % 2 != 0) {
                            throw ArithmeticException("/ by zero")
                        }
                        return result
                    }
                    // cursorA is even, so step is odd. The branch below is skipped and the copy
                    // continues at the plain path that follows it.
                    val step = cursorA + 95
                    cursorB = step % 128
                    if (step % 2 == 0) {
                        decoded[charIndex] = values[charIndex].toInt().toChar()
                        try {
                            val methodCache = ReflectionCache.methods
                            var method = methodCache[-1317872680]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    TextUtils.getOffsetAfter("", 0) + 46,
                                    (ImageFormat.getBitsPerPixel(0) + 43185).toChar(),
                                    1106 - (Process.myTid() shr 22)
                                ) as Class<*>
                                val lengthSeed: Byte = 0
                                val offsetSeed: Byte = lengthSeed
                                method = owner.getMethod(
                                    decodeChunk(lengthSeed, offsetSeed.toInt(), (offsetSeed + 1).toByte().toShort()),
                                    Any::class.java,
                                    Any::class.java
                                )
                                methodCache[-1317872680] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            // Method.invoke wraps helper exceptions in InvocationTargetException.
                            // Rethrowing the cause surfaces the original, and a failure with no
                            // cause, such as NoSuchMethodException, is rethrown as is.
                            throw e.cause ?: e
                        }
                        throw NullPointerException()
                    }
                    // Converting to Int and then to Char keeps only the low 16 bits of the masked
                    // value, so 0x10041 gives char code 0x41.
                    decoded[charIndex] = values[charIndex].toInt().toChar()
                    try {
                        val methodCache = ReflectionCache.methods
                        var method = methodCache[-1317872680]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                46 - View.MeasureSpec.getMode(0),
                                (Color.argb(0, 0, 0, 0) + 43184).toChar(),
                                1106 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            val lengthSeed: Byte = 0
                            val offsetSeed: Byte = lengthSeed
                            method = owner.getMethod(
                                decodeChunk(lengthSeed, offsetSeed.toInt(), (offsetSeed + 1).toByte().toShort()),
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache[-1317872680] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            } else {
                val ch = chars[index]
                val methodCache: MutableMap<Int, Any?>
                val transformed: Long
                try {
                    methodCache = ReflectionCache.methods
                    // The transform helper takes the char code as a primitive int plus the state
                    // twice. It must return a Long, or the cast below throws ClassCastException.
                    var method = methodCache[-948056705]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            69 - KeyEvent.normalizeMetaState(0),
                            (32226 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            934 - (Process.myTid() shr 22)
                        ) as Class<*>
                        val lengthSeed: Byte = 0
                        val offsetSeed: Byte = lengthSeed
                        method = owner.getMethod(
                            decodeChunk(lengthSeed, offsetSeed.toInt(), offsetSeed.toShort()),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache[-948056705] = method
                    }
                    transformed = (method as Method).invoke(null, ch.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // XORs each transformed value with key combined with a fixed constant; a
                // transformed value of 0 stores that combined mask itself.
                values[index] = transformed xor (key xor 0x34278295192ff578L)
                try {
                    // Reuses the map fetched in the previous try block, which is reachable only
                    // after the transform call above has succeeded.
                    var method = methodCache[-1317872680]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 46,
                            (43184 - TextUtils.getOffsetBefore("", 0)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 1107
                        ) as Class<*>
                        val lengthSeed: Byte = 0
                        val offsetSeed: Byte = lengthSeed
                        method = owner.getMethod(
                            decodeChunk(lengthSeed, offsetSeed.toInt(), (offsetSeed + 1).toByte().toShort()),
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache[-1317872680] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * stateB is odd when getContainer returns, so stateB + 1 is even and the container is
     * returned. Right after init, stateA is 112, so stateB becomes (112 + 77) % 128 = 61.
     */
    override fun invoke(): ScrollContainer {
        val step = stateA + 77
        stateB = step % 128
        val container = getContainer()
        val step2 = stateB + 1
        stateA = step2 % 128
        if (step2 % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Each text key is a constant plus a term derived from a platform call. The three decoded
     * results are interned and passed to the constructor in the order first, second, set, spec,
     * messageType, third.
     */
    fun getContainer(): ScrollContainer {
        val firstKey = (ViewConfiguration.getLongPressTimeout() shr 16) + 17657
        val first = decodeString("", firstKey).intern()
        val secondKey = TextUtils.getCapsMode("", 0, 0) + 32027
        val second = decodeString("", secondKey).intern()
        // Only the cast to Set is checked at runtime. The String element type is erased, so a
        // wrong element type fails later, where an element is read.
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val spec = AnimationSpec(AnimationKind.STANDARD, 0, 192)
        val messageType = UiMessageType.STANDARD
        val thirdKey = KeyEvent.getDeadChar(0, 0) + 24841
        val third = decodeString("", thirdKey).intern()
        val container = ScrollContainer(first, second, set, spec, messageType, third)
        // Continuing the trace, stateB 61 gives step 130. That is even, so the container is
        // returned and stateA becomes 2.
        val step = stateB + 69
        stateA = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun setKey() {
        key = -326707030484767026L
    }

    /** Builds a helper method name from [keyBytes]; each byte becomes a char with a zero high byte. */
    private fun decodeChunk(lengthSeed: Byte, offsetSeed: Int, valueSeed: Short): String {
        val bytes = keyBytes
        // With lengthSeed 0, offset starts at 4, value at valueSeed + 97, and size = 1 - 0 * 4 =
        // 1. Any positive lengthSeed makes size negative, and ByteArray then throws
        // NegativeArraySizeException.
        var offset = offsetSeed * 3 + 4
        var value = valueSeed + 97
        val size = 1 - lengthSeed * 4
        val out = ByteArray(size)
        val last = size - 1
        var index: Int
        if (bytes == null) {
            var next = offset
            next++
            index = 0
            value = -offset + value
            offset = next
        } else {
            index = 0
        }
        // At size 1 the loop returns right after writing the first byte, so keyBytes is never
        // indexed. Longer outputs subtract each next keyBytes entry from value.
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                // The 0xFF mask maps negative bytes to 128..255 rather than to sign-extended
                // chars.
                return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
            }
            val b = bytes!![offset]
            index++
            offset++
            value = -b + value
        }
    }

    private fun initKeyBytes() {
        keyBytes = ByteArray(0)
        seed = 203
    }
}
