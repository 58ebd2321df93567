/*
 * Produces a ScrollContainer when invoked as a function, filling three of its string fields
 * through decryptString and the others from SetFactory, Pulse, LayoutConfig and KeyHolder.
 * decryptString maps every input character to a Long through a reflected method, mixes it with
 * xorKey, and then rebuilds characters from those values. The reflected methods are resolved
 * through ReflectionHelper and cached in its methodCache; their names are built by decodeString
 * from keyBytes and keyIndex. The counters, xorKey and keyBytes are mutable state shared by all
 * calls and set up by the init blocks, which Kotlin runs before the object is first used.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Supplies a [ScrollContainer].
 *
 * The container's string values are decoded at runtime by [decryptString], which
 * resolves its per-character steps reflectively through [ReflectionHelper].
 */
internal object ContainerSupplier7 : () -> ScrollContainer {

    /** Byte table read by [decodeString]. */
    private var keyBytes: ByteArray? = null
    /** Base value from which the [decodeString] arguments are derived. */
    private var keyIndex = 0

    /**
     * Property initializers and init blocks run top to bottom, so this block has to come after the
     * keyBytes and keyIndex declarations, or their "= null" and "= 0" initializers would overwrite
     * what initKeys sets.
     */
    init {
        initKeys()
    }

    /** Step counters driving the decoding control flow. */
    private var opCounter = 0
    /**
     * opCounter is only read in this object, so it stays 0; opCounterNext and opCounterNext2 are
     * written, while opCounter2 carries a value from one invoke call to the next.
     */
    private var opCounterNext = 1
    private var opCounter2 = 0
    private var opCounterNext2 = 1
    /** Mixing constant applied to decoded character values. */
    private var xorKey: Long = 0L

    /**
     * This block likewise follows the xorKey declaration so that its "= 0L" initializer cannot
     * replace the value set by initXorKey.
     */
    init {
        initXorKey()
        opCounterNext2 = (opCounter2 + 69) % 128
    }

    /**
     * Creates and returns a new [ScrollContainer] instance.
     *
     * @return A new [ScrollContainer].
     */
    override fun invoke(): ScrollContainer {
        // opCounter2 starts at 0 and each call stores step % 128 back into it. Because 128 is
        // even, the parity of step matches that of opCounter2 + 134, so an even opCounter2 gives
        // an even step. For example, 0 leads to 61 + 73 = 134 and a stored 6, and 6 leads to 140
        // and a stored 12. On sequential calls the throw below is therefore not reached.
        opCounterNext2 = (opCounter2 + 25) % 128
        val c = createContainer()
        val step = opCounterNext2 + 73
        opCounter2 = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return c
    }

    /**
     * Creates a new container from runtime-decoded strings.
     *
     * @return A configured [ScrollContainer].
     */
    fun createContainer(): ScrollContainer {
        val decoded = arrayOfNulls<Any>(1)
        // Each decryptString call writes its result into slot 0 of a one-element array, which is
        // then cast to String and interned so that equal decoded values share one instance.
        decryptString("", 38039 - AndroidCharacter.getMirror('0').code, decoded)
        val k1 = (decoded[0] as String).intern()
        val decoded2 = arrayOfNulls<Any>(1)
        decryptString("", TextUtils.getOffsetAfter("", 0) + 51109, decoded2)
        val k2 = (decoded2[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val s = SetFactory.createSet(emptyArray<Any>(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<String>
        val p = Pulse(LayoutConfig.defaultFlags, 1, 3)
        val h = KeyHolder.defaultKey
        val decoded3 = arrayOfNulls<Any>(1)
        decryptString("", View.MeasureSpec.makeMeasureSpec(0, 0) + 58601, decoded3)
        val secret = (decoded3[0] as String).intern()
        // The argument order here must match ScrollContainer's constructor: the two decoded keys,
        // the set, the Pulse, the key holder and the third decoded string.
        val c = ScrollContainer(k1, k2, s, p, h, secret)
        opCounterNext2 = (opCounter2 + 61) % 128
        return c
    }

    /**
     * Decodes an obfuscated string.
     *
     * @param encoded The obfuscated input string.
     * @param key     Initial key stored in the [DecodeState].
     * @param out     Output array; the decoded string is stored at index 0.
     */
    private fun decryptString(encoded: String, key: Int, out: Array<Any?>) {
        // A DecodeState is passed to the reflected methods, which carries the key and the current
        // index between them.
        val chars = encoded.toCharArray()
        val state = DecodeState()
        state.key = key
        val result = LongArray(chars.size)
        state.index = 0
        opCounterNext = (opCounter + 103) % 128

        // First pass: turn every character into its decoded value.
        while (state.index < chars.size) {
            // Nothing in this loop increments state.index itself; the loop advances only because
            // the reflected two-argument call updates it, so that call must stay after each write
            // to result.
            val index = state.index
            val step = opCounter + 101
            opCounterNext = step % 128
            // With opCounter at 0, step is always 101, which is odd, so the else branch is the one
            // that runs.
            if (step % 2 == 0) {
                val charCode = chars[index].code
                val value = try {
                    // The Method is resolved and its name decoded only when methodCache has no
                    // entry for this key, and is stored under the same key afterwards, so later
                    // characters skip the lookup.
                    var method = ReflectionHelper.methodCache[-948056705]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionHelper.resolveClass(
                            TextUtils.indexOf("", "", 0) + 69,
                            (32226 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                            934 - packedPosition.compareTo(0L)
                        ) as Class<*>
                        val op = 0.toByte()
                        val next = op
                        val name = arrayOfNulls<Any>(1)
                        decodeString(op, next.toShort(), next, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionHelper.methodCache[-948056705] = method
                    }
                    (method as Method).invoke(null, charCode, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so the cause is
                    // rethrown to surface the callee's own error. Failures without a cause, such
                    // as a missing method or a bad cast, are rethrown as they are.
                    throw e.cause ?: e
                }
                result[index] = value and (xorKey + 3758115990948279672L)
                try {
                    var method = ReflectionHelper.methodCache[-1317872680]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionHelper.resolveClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 46,
                            (43183 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1106
                        ) as Class<*>
                        val op = (keyIndex and 5).toByte()
                        val next = (op - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(op, next.toShort(), next, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionHelper.methodCache[-1317872680] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val charCode = chars[index].code
                val value = try {
                    var method = ReflectionHelper.methodCache[-948056705]
                    if (method == null) {
                        val cls = ReflectionHelper.resolveClass(
                            (Process.myPid() shr 22) + 69,
                            (32226 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            982 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        val op = 0.toByte()
                        val next = op
                        val name = arrayOfNulls<Any>(1)
                        decodeString(op, next.toShort(), next, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionHelper.methodCache[-948056705] = method
                    }
                    (method as Method).invoke(null, charCode, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The per-character value from the reflected call is combined with xorKey and a
                // fixed constant before it is stored.
                result[index] = value xor (xorKey xor 0x34278295192ff578L)
                try {
                    var method = ReflectionHelper.methodCache[-1317872680]
                    if (method == null) {
                        val cls = ReflectionHelper.resolveClass(
                            46 - TextUtils.indexOf("", ""),
                            (43184 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            1106 - Color.alpha(0)
                        ) as Class<*>
                        val op = (keyIndex and 5).toByte()
                        val next = (op - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(op, next.toShort(), next, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionHelper.methodCache[-1317872680] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Second pass: turn the decoded values into characters.
        val finalChars = CharArray(chars.size)
        // The second pass starts over from index 0 and again relies on the reflected call to
        // advance state.index through every position.
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // Only the low 16 bits of each Long survive the conversion to Char.
            finalChars[index] = result[index].toInt().toChar()
            try {
                var method = ReflectionHelper.methodCache[-1317872680]
                if (method == null) {
                    val cls = ReflectionHelper.resolveClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 46,
                        (43184 - Color.argb(0, 0, 0, 0)).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 1106
                    ) as Class<*>
                    val op = (keyIndex and 5).toByte()
                    val next = (op - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(op, next.toShort(), next, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionHelper.methodCache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The output slot receives a new string built from all the rebuilt characters.
        out[0] = String(finalChars)
    }

    /**
     * Initializes the mixing constant for decoded character values.
     */
    private fun initXorKey() {
        xorKey = -3019432687606983561L
    }

    /** Builds a short method name from [keyBytes], starting at a value derived from [op]. */
    private fun decodeString(op: Byte, stateOp: Short, next: Byte, result: Array<Any?>) {
        // When keyBytes is null, s is added to the starting value, and the loop never reads the
        // table unless s is above 1.
        val source = keyBytes
        val obfuscated = source != null
        // The first output byte is op + 97 (masked to 8 bits); each later byte adds the next table
        // entry to the running value.
        var dynamicKey = op + 97
        var keyStepKey = 3 - next * 2
        // The output length is 1 - 3 * stateOp, so stateOp 0 gives one byte and stateOp -1 gives
        // four. A stateOp of 1 or more would give a negative size, and ByteArray would reject it.
        val s = 1 - stateOp * 3
        val decoded = ByteArray(s)
        var i = 0
        if (!obfuscated) {
            dynamicKey += s
        }
        // The length check comes after the write, so at least one byte is always produced. For the
        // later bytes, the table index starts at 3 - 2 * next and is incremented before each read.
        while (true) {
            decoded[i++] = (dynamicKey and 255).toByte()
            if (i == s) break
            keyStepKey++
            dynamicKey = source!![keyStepKey] + dynamicKey
        }
        // Each byte becomes one character with a zero high byte.
        result[0] = String(CharArray(s) { (decoded[it].toInt() and 0xFF).toChar() })
    }

    /**
     * Initializes the byte table and base value used by [decodeString].
     */
    private fun initKeys() {
        // keyIndex is masked with 5 in decryptString to give the op passed to decodeString, and op
        // - 1 is passed as both stateOp and next.
        keyBytes = byteArrayOf()
        keyIndex = 155
    }
}
