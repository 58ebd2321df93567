/*
 * Supplies a ScrollContainer built from three strings decoded at call time, a set from
 * KeyFactory.createSet, a ScrollAnimation and the DEFAULT kind. The init block fills four char
 * keys, and the String.decrypt extension reads them while running a 16-round transform over pairs
 * of chars. Both the round step and the step that advances the shared DecodeState are methods
 * looked up by reflection through DynamicLoader and kept in DynamicLoader.methodCache. The keys
 * are set when the object is first touched, so they are ready before any decrypt call.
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

internal object ContainerSupplier5 : () -> ScrollContainer {

    // data for decoding reflected method names
    private var encodedKeys = byteArrayOf()
    private var keyOffset = 67

    // decryption keys
    private var keyA = 0.toChar()
    private var keyB = 0.toChar()
    private var keyC = 0.toChar()
    private var keyD = 0.toChar()

    /**
     * Only the low 16 bits of this value matter, because each use goes through toInt().toChar().
     */
    private val mask = 0x8C7F1B8CF2D29489uL.toLong()

    init {
        initKeys()
    }

    /**
     * Lets the object serve wherever a () -> ScrollContainer is expected.
     */
    override fun invoke(): ScrollContainer {
        return createContainer()
    }

    /**
     * Create and return an instance of [ScrollContainer].
     *
     * This method decrypts 3 string values before use.
     */
    fun createContainer(): ScrollContainer {
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime is positive on a running device, so the sign expression gives 1 and the
        // length passed is 2.
        val resourceName = "".decrypt((if (now < 0L) -1 else if (now == 0L) 0 else 1) + 1).intern()
        // Color.red(0) is 0, so the length is 26.
        val password = "".decrypt(26 - Color.red(0)).intern()
        val terminals = KeyFactory.createSet(
                arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val animation = ScrollAnimation(AnimationStyles.defaultStyle, 8, 16)
        val kind = ContainerKind.DEFAULT
        // getDefaultSize(0, 0) returns 0, so the length is 53.
        val name = "".decrypt(View.getDefaultSize(0, 0) + 53).intern()

        return ScrollContainer(
                resourceName,
                password,
                terminals,
                animation,
                kind,
                name
        )
    }

    private fun initKeys() {
        keyB = 51700.toChar()
        keyA = 6246.toChar()
        keyC = 765.toChar()
        keyD = 61620.toChar()
    }

    // Decodes two chars at a time over 16 rounds; each half-round is computed by a reflected method.
    private fun String.decrypt(length: Int): String {
        val stringChars = this.toCharArray()
        val state = DecodeState()
        val unicodeChars = CharArray(stringChars.size)
        state.position = 0
        val bytes = CharArray(2)
        val intType = Int::class.javaPrimitiveType

        // Each pass reads position and position + 1, so the receiver must have an even number of
        // chars.
        while (state.position < stringChars.size) {
            var position = state.position
            bytes[0] = stringChars[position]
            position++
            bytes[1] = stringChars[position]
            var offset = 58224

            try {
                // offset starts at 58224 and drops by 40503 each round, so it reaches 17721, then
                // -22782, and stays well inside Int range over 16 rounds.
                for (bulk in 0..15) {
                    val left = bytes[1]
                    val right = bytes[0]
                    // Mixes the right char with the round offset and the low 16 bits of keyA xor
                    // mask before the reflected call.
                    val temp = (right.code + offset) xor
                            ((right.code shl 4) + (keyA.code.toLong() xor mask).toInt().toChar().code)
                    val methodCache = DynamicLoader.methodCache
                    // The Method is looked up only on the first miss, and the cache is shared
                    // across calls and strings.
                    var round = methodCache[278554171]
                    if (round == null) {
                        val owner = DynamicLoader.loadClass(
                                43 - KeyEvent.normalizeMetaState(0),
                                (52893 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 339
                        ) as Class<*>
                        round = owner.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = round
                    }
                    val first = (round as Method).invoke(
                            null, left.code, temp, right.code ushr 5, keyB.code) as Char
                    bytes[1] = first

                    val temp2 = (first.code + offset) xor
                            ((first.code shl 4) + (keyC.code.toLong() xor mask).toInt().toChar().code)
                    // This reads the same cache key as the first half-round, so after the first
                    // lookup both halves call the same Method.
                    var round2 = methodCache[278554171]
                    if (round2 == null) {
                        val owner = DynamicLoader.loadClass(
                                View.MeasureSpec.getSize(0) + 43,
                                (Color.red(0) + 52893).toChar(),
                                339 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>
                        round2 = owner.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = round2
                    }
                    bytes[0] = (round2 as Method).invoke(
                            null, bytes[0].code, temp2, first.code ushr 5, keyD.code) as Char
                    // The same Int offset feeds both half-rounds before it changes.
                    offset -= 40503
                }

                val lastIndex = state.position
                // The pair is written back at its own position, so the output keeps the input
                // order.
                unicodeChars[lastIndex] = bytes[0]
                unicodeChars[lastIndex + 1] = bytes[1]

                // moves the state on to the next block
                val methodCache = DynamicLoader.methodCache
                var advance = methodCache[575768547]
                if (advance == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = DynamicLoader.loadClass(
                            View.combineMeasuredStates(0, 0) + 39,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(),
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1740
                    ) as Class<*>
                    advance = owner.getMethod(
                            decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    methodCache[575768547] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Reflection wraps errors in InvocationTargetException, so the cause is rethrown
                // to expose the original exception.
                throw e.cause ?: e
            }
        }
        // Returns only the first length chars, so length must not exceed the receiver's size.
        return String(unicodeChars, 0, length)
    }

    private fun decodeName(length: Short, start: Byte, value: Byte): String {
        // Reading starts at index 3 - 3 * start. The first stored byte is value * 2 + 110, and
        // size is length * 3 + 1.
        var index = 3 - start * 3
        var current = value * 2 + 110
        val source = encodedKeys
        val size = length * 3 + 1
        val out = ByteArray(size)
        var position = -1
        val last = size - 1

        // With all arguments zero, size is 1, so the first pass stores the starting byte and
        // returns without reading encodedKeys.
        while (true) {
            position++
            index++
            out[position] = current.toByte()
            if (position == last) {
                // each byte becomes one char with a zero high byte
                return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
            }
            // Each later byte is the previous byte minus the next source byte, with wrap to a byte
            // on store.
            current = -source[index] + current
        }
    }
}
