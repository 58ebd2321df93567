/*
 * Acts as a zero-argument factory: each `invoke` builds a new `ScrollContainer` from three strings
 * decoded at runtime, a key set from `KeySetProvider`, a `ScrollAnimation` and `ScrollPolicy`.
 * Decoding runs one loop step per input char, and the index, cursor and key-mixing steps are
 * methods looked up by reflection through `DynamicClasses` and cached in its `methodCache`. The
 * object shares mutable state across calls: `cipherBytes`, the three key fields and four counters.
 * `init` must set `cipherBytes` and the keys before any decoding runs, because `buildKeyString`
 * and `decodeString` read them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerProvider4 : () -> ScrollContainer {
    /**
     * Byte source for `buildKeyString`, set by `initCipher`; when it is null, `buildKeyString`
     * computes its first byte from the offset instead.
     */
    private var cipherBytes: ByteArray? = null
    private var seed: Int = 0
    /**
     * `keyA`, `keyB` and `keyC` are fixed by `initKeys`. In `decodeString` each is xored with the
     * same 64-bit constant and narrowed before being folded into every output char.
     */
    private var keyA: Int = 0
    private var keyB: Char = '\u0000'
    private var keyC: Long = 0L
    /**
     * `stateA` to `stateD` are stepped by constant additions and reduced % 128, so they stay in
     * 0..127. `decodeString`, `createContainer` and `invoke` all read and write them, so the order
     * of calls changes their values.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var stateC: Int = 0
    private var stateD: Int = 0

    /**
     * `initCipher` runs first so `cipherBytes` is set before any lookup name is built, and
     * `initKeys` runs before any decoding, since the keys enter every output char.
     */
    init {
        initCipher()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initKeys()
        val entry = stateC + 107
        stateD = entry % 128
        if ((if (entry % 2 == 0) 20 else 50) == 20) {
            try {
                throw NullPointerException()
            } catch (exception: Throwable) {
                throw exception
            }
        }
    }

    /**
     * Decodes three strings, each with a shift and mask computed from platform calls, and passes
     * them with the key set, animation and policy to the `ScrollContainer` constructor. Each
     * decode writes into a one-slot array whose value is cast to `String` and interned.
     */
    fun createContainer(): ScrollContainer {
        val shift = -1 - TextUtils.lastIndexOf("", '0')
        val mask = (20098 - KeyEvent.normalizeMetaState(0)).toChar()
        val result = arrayOfNulls<Any>(1)
        decodeString(shift, "", "\u0000\u0000\u0000\u0000", "", mask, result)
        val apiKey = (result[0] as String).intern()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // The shift is the sign of `elapsedRealtime` minus 1, so any positive uptime gives 1 - 1 =
        // 0.
        val vendorShift = (if (elapsedRealtime < 0) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // The sign term is 1 for any thread time at or above 0, so a thread time of 5 ms gives a
        // mask of 22918 - 1 = 22917.
        val vendorMask = (22918 - (if (currentThreadTimeMillis < -1) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)).toChar()
        val vendorResult = arrayOfNulls<Any>(1)
        decodeString(vendorShift, "", "\u0000\u0000\u0000\u0000", "", vendorMask, vendorResult)
        val vendorKey = (vendorResult[0] as String).intern()
        // Passes an empty argument array, two int constants and the current time truncated to
        // `Int`; the cast means a non-`Set` return throws `ClassCastException`.
        val keys = KeySetProvider.keySet(arrayOf<Any?>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val animation = ScrollAnimation(ScrollDefaults.duration, 1, 32)
        val dxProvider = ScrollPolicy
        // `shr 24` discards the low 24 bits, so any cache size below 2^24 contributes 0 and the
        // shift is the constant alone.
        val layerShift = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 234415193
        val currentThreadTimeMillis2 = SystemClock.currentThreadTimeMillis()
        val layerMask = ((if (currentThreadTimeMillis2 < -1) -1 else if (currentThreadTimeMillis2 == -1L) 0 else 1) + 6359).toChar()
        val layerResult = arrayOfNulls<Any>(1)
        decodeString(layerShift, "", "\u0000\u0000\u0000\u0000", "", layerMask, layerResult)
        val layerType = (layerResult[0] as String).intern()
        val scrollContainer = ScrollContainer(apiKey, vendorKey, keys, animation, dxProvider, layerType)
        val next = stateD + 29
        stateC = next % 128
        val parity = next % 2
        return scrollContainer
    }

    /**
     * Makes the object usable as `() -> ScrollContainer`; each call builds a new container through
     * `createContainer` and steps `stateC` and `stateD`.
     */
    override fun invoke(): ScrollContainer {
        val first = stateD + 69
        stateC = first % 128
        val scrollContainer = if ((if (first % 2 != 0) 1 else 0) != 1) {
            createContainer()
        } else {
            val container = createContainer()
            try {
                val zero = 66 / 0
                container
            } catch (exception: Throwable) {
                throw exception
            }
        }
        val second = stateC + 49
        stateD = second % 128
        if ((if (second % 2 == 0) 9 else 53) != 9) {
            return scrollContainer
        }
        try {
            throw NullPointerException()
        } catch (exception: Throwable) {
            throw exception
        }
    }

    // Decodes an obfuscated string and stores it in out[0].
    private fun decodeString(shift: Int, seedText: String, keyText: String, inputText: String, mask: Char, out: Array<Any?>) {
        val entry = stateB + 19
        var state = entry % 128
        stateA = state
        val entryParity = entry % 2
        state += 83
        stateB = state % 128
        val inputChars = inputText.toCharArray()
        val keyChars = keyText.toCharArray()
        val seedChars = seedText.toCharArray()
        val cursor = DecodeCursor()
        // Works on copies so that the mask, the shift and the per-char updates change local
        // arrays, not the caller's.
        val seedCopy = seedChars.copyOf()
        val keyCopy = keyChars.copyOf()
        // Before the loop, the mask is xored into the first seed char and the shift is added to
        // the third key char. `seedText` needs at least 1 char and `keyText` at least 3, or the
        // indexing throws.
        seedCopy[0] = (seedCopy[0].code xor mask.code).toChar()
        keyCopy[2] = (keyCopy[2].code + shift).toChar()
        val output = CharArray(inputChars.size)
        cursor.index = 0
        // For each input char, two reflective calls derive `firstIndex` and `secondIndex` from the
        // cursor, a third feeds the cursor a scaled seed char and a key char, and a fourth returns
        // the new key char.
        while (cursor.index < inputChars.size) {
            val loopState = stateA + 119
            stateB = loopState % 128
            val loopParity = loopState % 2
            val methodCache = DynamicClasses.methodCache
            val firstIndex = try {
                // Each method is cached under a fixed int key. On the first miss its owner class
                // is resolved through `DynamicClasses.resolveClass`, the method is looked up and
                // stored, and later iterations reuse it.
                var method = methodCache[353130590]
                if (method == null) {
                    val classIndex = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 53
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = DynamicClasses.resolveClass(
                        classIndex,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                        1053 - View.combineMeasuredStates(0, 0)
                    ) as Class<*>
                    method = owner.getMethod(buildKeyString(0, 0, 0), Any::class.java)
                    methodCache[353130590] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (exception: Throwable) {
                // `Method.invoke` wraps the target's exception in `InvocationTargetException`, so
                // rethrowing `cause` surfaces the original; an exception with no cause is rethrown
                // unchanged.
                throw exception.cause ?: exception
            }
            val secondIndex = try {
                var method = methodCache[-691465544]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val owner = DynamicClasses.resolveClass(
                        52 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                        (31654 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                        -16775103 - Color.rgb(0, 0, 0)
                    ) as Class<*>
                    method = owner.getMethod(buildKeyString(0, 1, 0), Any::class.java)
                    methodCache[-691465544] = method
                }
                (method as Method).invoke(null, cursor) as Int
            } catch (exception: Throwable) {
                throw exception.cause ?: exception
            }
            // `cursor.index % 4` cycles through the first four seed chars, so index 5 reads
            // `seedCopy[1]`; the seed therefore needs at least 4 chars.
            val scaled = seedCopy[cursor.index % 4].code * 32718
            val keyChar = keyCopy[firstIndex]
            try {
                var method = methodCache[-661413683]
                if (method == null) {
                    val owner = DynamicClasses.resolveClass(
                        TextUtils.indexOf("", "", 0) + 40,
                        (46272 - KeyEvent.getDeadChar(0, 0)).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 1700
                    ) as Class<*>
                    // This method takes the cursor plus two ints and its return value is ignored,
                    // so its effect must reach the cursor, whose `current` is read below.
                    method = owner.getMethod(
                        buildKeyString(0, 0x35, 0),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[-661413683] = method
                }
                (method as Method).invoke(null, cursor, scaled, keyChar.code)
            } catch (exception: Throwable) {
                throw exception.cause ?: exception
            }
            val scaledKey = seedCopy[secondIndex].code * 32718
            val swapChar = keyCopy[firstIndex]
            val mixed = try {
                var method = methodCache[902311227]
                if (method == null) {
                    val owner = DynamicClasses.resolveClass(
                        TextUtils.lastIndexOf("", '0', 0, 0) + 50,
                        View.MeasureSpec.getSize(0).toChar(),
                        2982 - View.resolveSizeAndState(0, 0, 0)
                    ) as Class<*>
                    method = owner.getMethod(
                        buildKeyString(0, 0x34, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[902311227] = method
                }
                (method as Method).invoke(null, scaledKey, swapChar.code) as Char
            } catch (exception: Throwable) {
                throw exception.cause ?: exception
            }
            // Feedback step: the key char at `secondIndex` is replaced by the mixed value and the
            // seed char by `cursor.current`, so each output char depends on all earlier
            // iterations.
            keyCopy[secondIndex] = mixed
            val current = cursor.current
            seedCopy[secondIndex] = current
            val index = cursor.index
            // The output char is `cursor.current` xor the input char xor three key terms. Each key
            // term is xored with the same constant, `keyA`'s term is narrowed to `Int` and
            // `keyB`'s to `Char`, and the whole value keeps its low 16 bits as a `Char`.
            output[index] = (current.code.toLong() xor inputChars[index].code.toLong()
                    xor (keyC xor -0x6d0b1d5f88c34102L)
                    xor (keyA.toLong() xor -0x6d0b1d5f88c34102L).toInt().toLong()
                    xor (keyB.code.toLong() xor -0x6d0b1d5f88c34102L).toInt().toChar().code.toLong()).toInt().toChar()
            cursor.index = index + 1
            val tail = stateA + 5
            stateB = tail % 128
            val tailParity = tail % 2
        }
        // The result is written to `out[0]` instead of being returned.
        val decoded = String(output)
        val exit = stateB + 27
        stateA = exit % 128
        if (exit % 2 != 0) {
            val zero = 5 / 0
            out[0] = decoded
            return
        }
        out[0] = decoded
    }

    private fun initKeys() {
        keyB = '\ue1ec'
        keyC = -7857406271031558402L
        keyA = 2000469758
    }

    // Builds a reflective member name from cipherBytes.
    private fun buildKeyString(b: Byte, v: Byte, s: Short): String {
        val bytes = cipherBytes
        val length = 1 - b * 3
        var offset = s * 4 + 4
        var current = 119 - v
        val result = ByteArray(length)
        var index = 0
        if (bytes == null) {
            // When `cipherBytes` is null, the first byte becomes offset - length and `offset`
            // advances past it.
            current = -length + offset++
        }
        while (true) {
            val next = index + 1
            result[index] = current.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                // `length`.
                return String(result, Charsets.ISO_8859_1)
            }
            val delta = bytes!![offset]
            offset++
            index = next
            current = -delta + current
        }
    }

    private fun initCipher() {
        cipherBytes = byteArrayOf()
        seed = 139
    }
}
