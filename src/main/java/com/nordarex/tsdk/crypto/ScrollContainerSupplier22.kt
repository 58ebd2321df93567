/*
 * Builds a ScrollContainer on each invoke. Three of its texts come from decodeString; the rest is
 * a set from SetProvider.dispatch, a fixed AnimationSpec and UiMessageType.STANDARD. decodeString
 * makes two passes over one DecodeState: the first maps each char through a helper resolved by
 * reflection and masks it with key, and the second truncates each value to a char while a second
 * helper advances the state. Both helpers are resolved once and cached in ReflectionCache.methods
 * under fixed int keys, with names built by decodeChunk from keyBytes. init must fill keyBytes and
 * key before any decode, and every call rewrites the counter fields without locking.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** Supplies a [ScrollContainer] whose texts are decoded on each call. */
internal object ScrollContainerSupplier22 : () -> ScrollContainer {
    /**
     * Read only by decodeChunk. init makes it non-null, so decodeChunk takes its non-null branch.
     */
    private var keyBytes: ByteArray? = null
    private var seed: Int = 0
    /**
     * Mask for every transformed char, combined with a second constant in decodeString. setKey
     * assigns it once, during init.
     */
    private var key: Long = 0L
    /**
     * cursorA stays even and cursorB stays odd. Every update adds an odd number to the other
     * counter, so the parity tests in decodeString always take the returning path.
     */
    private var cursorA: Int = 0
    private var cursorB: Int = 0
    /**
     * stateA stays even and stateB stays odd by the same rule. init leaves stateB at (0 + 113) %
     * 128 = 113.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0

    /**
     * initKeyBytes and setKey run here, so keyBytes and key hold their values before decodeString
     * can reach decodeChunk or the XOR mask.
     */
    init {
        initKeyBytes()
        cursorA = 0
        cursorB = 1
        stateA = 0
        stateB = 1
        setKey()
        val step = stateA + 113
        stateB = step % 128
    }

    /**
     * Decodes [input] char by char; every char goes through a reflectively resolved
     * transform and the shared [DecodeState] is moved on by a second resolved helper.
     */
    private fun decodeString(input: String?, stateKey: Int): String {
        val chars: CharArray?
        if (input != null) {
            val step = cursorA + 67
            cursorB = step % 128
            if (step % 2 == 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            chars = input.toCharArray()
        } else {
            chars = null
        }
        // A single DecodeState carries the caller's key and the running index through both passes,
        // and it is handed to every helper call.
        val state = DecodeState()
        state.key = stateKey
        // A null input reaches this !! and throws NullPointerException before any helper is
        // resolved.
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                val decoded = CharArray(length)
                state.index = 0
                // This method never increments state.index, so each step of this second pass
                // depends on the helper invoked below to move it forward.
                while (true) {
                    val charIndex = state.index
                    if (charIndex < chars.size) {
                        // Converting Long to Int to Char keeps only the low 16 bits, so a value of
                        // 0x10041 becomes char code 0x41.
                        decoded[charIndex] = values[charIndex].toInt().toChar()
                        try {
                            val methodCache = ReflectionCache.methods
                            // The key -1317872680 is also used in the first pass and in
                            // ScrollContainerSupplier6. All of these read the same map, so
                            // whichever runs first resolves the state helper for the others.
                            var method = methodCache[-1317872680]
                            if (method == null) {
                                val first = View.MeasureSpec.getSize(0) + 46
                                val second = (43184 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    1105 - (if (packedPositionForChild < 0L) -1
                                    else if (packedPositionForChild == 0L) 0 else 1)
                                ) as Class<*>
                                val lengthSeed: Byte = 0
                                val offsetSeed: Byte = lengthSeed
                                // The name comes from decodeChunk with seeds 0, 0, 1. The method
                                // takes two Object parameters and is invoked statically with the
                                // state passed twice.
                                method = owner.getMethod(
                                    decodeChunk(lengthSeed, offsetSeed, (offsetSeed + 1).toByte()),
                                    Any::class.java,
                                    Any::class.java
                                )
                                methodCache[-1317872680] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            // Method.invoke wraps a helper's exception in
                            // InvocationTargetException. Rethrowing the cause surfaces the
                            // original exception, and a failure with no cause is rethrown
                            // unchanged.
                            throw e.cause ?: e
                        }
                        val step = cursorA + 1
                        cursorB = step % 128
                        continue
                    }
                    val result = String(decoded)
                    // cursorA is even here, so step is odd and the decoded String is returned.
                    val step = cursorA + 17
                    cursorB = step % 128
                    if (step % 2 != 0) {
                        return result
                    }
                    throw NullPointerException()
                }
            } else {
                val step = cursorB + 91
                cursorA = step % 128
                val ch = chars[index]
                val methodCache: MutableMap<Int, Any?>
                val transformed: Long
                try {
                    methodCache = ReflectionCache.methods
                    var method = methodCache[-948056705]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            69 - (ViewConfiguration.getTouchSlop() shr 8),
                            (32226 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            Color.red(0) + 934
                        ) as Class<*>
                        val lengthSeed: Byte = 0
                        val offsetSeed: Byte = lengthSeed
                        method = owner.getMethod(
                            decodeChunk(lengthSeed, offsetSeed, offsetSeed),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache[-948056705] = method
                    }
                    // The helper gets the char code as an int plus the state twice. It must return
                    // a boxed Long, or the cast throws ClassCastException.
                    transformed = (method as Method).invoke(null, ch.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mask is key XOR a fixed constant. A transformed value of 0 therefore stores
                // that combined mask itself.
                values[index] = transformed xor (key xor 0x34278295192ff578L)
                try {
                    var method = methodCache[-1317872680]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                            (Drawable.resolveOpacity(0, 0) + 43184).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1106
                        ) as Class<*>
                        val lengthSeed: Byte = 0
                        val offsetSeed: Byte = lengthSeed
                        method = owner.getMethod(
                            decodeChunk(lengthSeed, offsetSeed, (offsetSeed + 1).toByte()),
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
     * Example trace: right after init, stateB is 113, so stateA becomes (113 + 47) % 128 = 32.
     */
    override fun invoke(): ScrollContainer {
        val step = stateB + 47
        stateA = step % 128
        val container = getContainer()
        val step2 = stateB + 65
        stateA = step2 % 128
        return container
    }

    fun getContainer(): ScrollContainer {
        val firstKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 31721
        val first = decodeString("", firstKey).intern()
        val secondKey = TextUtils.indexOf("", "", 0) + 40751
        val second = decodeString("", secondKey).intern()
        // Only the cast to Set is checked at runtime. The String element type is erased, so a
        // wrong element type fails later, where an element is used.
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val spec = AnimationSpec(AnimationKind.STANDARD, 0, 192)
        val messageType = UiMessageType.STANDARD
        val thirdKey = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 15761
        val third = decodeString("", thirdKey).intern()
        val container = ScrollContainer(first, second, set, spec, messageType, third)
        // stateA is even, so step is odd and the container is returned. stateB takes step % 128,
        // which keeps it odd.
        val step = stateA + 105
        stateB = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun setKey() {
        key = 2504003461234706607L
    }

    /** Builds a helper method name from [keyBytes]; each byte becomes a char with a zero high byte. */
    private fun decodeChunk(lengthSeed: Byte, offsetSeed: Byte, valueSeed: Byte): String {
        val bytes = keyBytes
        // With lengthSeed 0, size = 0 * 2 + 1 = 1, offset starts at 4 and value at valueSeed + 97.
        // The two helper names therefore differ only in valueSeed, 0 or 1. A negative lengthSeed
        // makes size negative, and ByteArray then throws.
        val size = lengthSeed * 2 + 1
        var offset = offsetSeed * 3 + 4
        var value = valueSeed + 97
        val out = ByteArray(size)
        val last = size - 1
        var index: Int
        if (bytes == null) {
            index = 0
            value = offset++ + -value
        } else {
            index = 0
        }
        // Each step writes value and stops once index reaches last. At size 1 it returns before
        // ever indexing keyBytes; longer outputs subtract the next keyBytes entry from value on
        // each step.
        while (true) {
            out[index] = value.toByte()
            if (index == last) {
                // The 0xFF mask turns negative bytes into 128..255 instead of sign-extending them
                // into high char codes.
                return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
            }
            index++
            val b = bytes!![offset]
            offset++
            value += -b
        }
    }

    private fun initKeyBytes() {
        keyBytes = ByteArray(0)
        seed = 169
    }
}
