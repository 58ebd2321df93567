/*
 * Builds a ProviderConfig through a singleton zero-argument function object. invoke delegates to
 * buildContainer, which decodes three text fields with decodeString, takes a key set from
 * KeySetProvider.resolve, and adds a fixed AnimationSpec and ProviderMode. decodeString maps each
 * input character to a long through a method found by reflection and cached in
 * ReflectionCache.methodCache, blends it with blendKey, then moves a shared DecodeState on through
 * a second cached method. The companion init must fill stringTable and blendKey before INSTANCE
 * exists, because buildString and decodeString read them; stateA/stateB and sequenceA/sequenceB
 * are counters kept in 0..127 by mod 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton lambda that builds the [ProviderConfig] from obfuscated strings.
 */
internal class ImageTintListProvider internal constructor() : Lambda<ProviderConfig>(0), () -> ProviderConfig {

    override fun invoke(): ProviderConfig {
        // Each call moves the counter pair forward: stateB gets (stateA + 69) mod 128, so stateA 0
        // gives stateB 69; then stateA is recomputed from that new stateB.
        val step = stateA + 69
        stateB = step % 128
        val parity = step % 2
        val container = buildContainer()
        val next = stateB + 71
        stateA = next % 128
        val nextParity = next % 2
        return container
    }

    fun buildContainer(): ProviderConfig {
        // Each mask is a constant plus a platform call result, and it becomes DecodeState.key for
        // that decode.
        val firstMask = TextUtils.getTrimmedLength("") + 20071
        val stringBuilder = arrayOfNulls<Any>(1)
        decodeString("", firstMask, stringBuilder)
        // decodeString writes its result into slot 0 of the holder, and this cast depends on that;
        // intern returns the canonical String instance.
        val contentText = (stringBuilder[0] as String).intern()
        val secondMask = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 48907
        val stringBuilder2 = arrayOfNulls<Any>(1)
        decodeString("", secondMask, stringBuilder2)
        val headerText = (stringBuilder2[0] as String).intern()
        // The cast is unchecked for the element type, so a non-String element fails only when it
        // is read. A result that is not a Set fails right here with ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val keys = KeySetProvider.resolve(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<String>
        val spec = AnimationSpec(AnimationKind.DEFAULT, 0, 16)
        val mode = ProviderMode.DEFAULT
        val thirdMask = KeyEvent.getDeadChar(0, 0) + 54167
        val stringBuilder3 = arrayOfNulls<Any>(1)
        decodeString("", thirdMask, stringBuilder3)
        val extraText = (stringBuilder3[0] as String).intern()
        // The argument order must match the ProviderConfig constructor: content, header, keys,
        // spec, mode, extra.
        val container = ProviderConfig(contentText, headerText, keys, spec, mode, extraText)
        val step = stateB + 81
        stateA = step % 128
        // The value is returned only when stateB + 81 is even, otherwise a NullPointerException is
        // thrown. For example, stateB 1 gives 82 and returns, while stateB 2 gives 83 and throws.
        if ((if (step % 2 != 0) 25 else 60) == 60) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table that buildString walks; it is set to an empty array by initStringTable.
         */
        private var stringTable: ByteArray? = null
        private var seed = 0
        /**
         * Mixed into every decoded character; it must be set before any decodeString call.
         */
        private var blendKey = 0L
        private var sequenceA = 0
        private var sequenceB = 0
        private var stateA = 0
        private var stateB = 0

        @JvmField
        val INSTANCE: ImageTintListProvider

        /**
         * Order matters: the table and blendKey are set before INSTANCE is built, and the counters
         * start at 0 and 1.
         */
        init {
            initStringTable()
            sequenceA = 0
            sequenceB = 1
            stateA = 0
            stateB = 1
            initBlendKey()
            INSTANCE = ImageTintListProvider()
            val step = stateB + 39
            stateA = step % 128
            val parity = step % 2
        }

        /**
         * Decodes [src] with the given [mask] through reflectively loaded routines and stores the result in void[0].
         */
        private fun decodeString(src: String, mask: Int, void: Array<Any?>) {
            // The first loop turns every character into a blended long in keys. The second loop
            // narrows each long to a char and builds the result.
            val charArray = src.toCharArray()
            val state = DecodeState()
            state.key = mask
            val length = charArray.size
            val keys = LongArray(length)
            state.index = 0
            val step = sequenceA + 25
            sequenceB = step % 128
            val parity = step % 2
            while (state.index < charArray.size) {
                val index = state.index
                val current = charArray[index]
                // Arguments are (character code, state, state), and the reflective method is
                // expected to return a boxed Long.
                val mixed = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = state
                    args[1] = state
                    args[0] = current.code
                    val cache = ReflectionCache.methodCache
                    // The method is looked up once under this id and reused from the shared cache
                    // after that.
                    var method = cache[-948056705]
                    if (method == null) {
                        val first = 69 - TextUtils.indexOf("", "", 0, 0)
                        val second = ((Process.myPid() shr 22) + 32226).toChar()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            first, second,
                            934 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val zeroCopy = zero
                        val nameHolder = arrayOfNulls<Any>(1)
                        // buildString produces the method name passed to getMethod.
                        buildString(zero.toShort(), zeroCopy.toShort(), (zeroCopy + 1).toByte(), nameHolder)
                        method = type.getMethod(
                            nameHolder[0] as String,
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        cache[-948056705] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException, so the cause is
                    // rethrown to surface the original error.
                    throw e.cause ?: e
                }
                // The constant XOR blendKey gives the same value on every pass, and XOR with it is
                // reversible.
                keys[index] = mixed xor (blendKey xor 0x34278295192ff578L)
                // This call receives the state twice. The loop moves forward only if it advances
                // state.index, since nothing else here increments it.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1317872680]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            47 - (if (scrollFriction > 0.0F) 1 else if (scrollFriction == 0.0F) 0 else -1),
                            (43184 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 1106
                        ) as Class<*>
                        val zero: Byte = 0
                        val zeroCopy = zero
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildString(zero.toShort(), zeroCopy.toShort(), zeroCopy, nameHolder)
                        method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            // The index is reset so the second pass walks the same positions in keys.
            state.index = 0
            while (state.index < charArray.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each blended long.
                chars[index] = keys[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1317872680]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            47 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                            (ImageFormat.getBitsPerPixel(0) + 43185).toChar(),
                            1106 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val zeroCopy = zero
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildString(zero.toShort(), zeroCopy.toShort(), zeroCopy, nameHolder)
                        method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(chars)
            val endStep = sequenceA + 7
            sequenceB = endStep % 128
            val endParity = endStep % 2
            // The result goes into slot 0 of the caller's holder instead of being returned.
            void[0] = result
        }

        private fun initBlendKey() {
            blendKey = -339164215043305912L
        }

        private fun initStringTable() {
            stringTable = ByteArray(0)
            seed = 129
        }

        /**
         * Builds a short string from [stringTable]; used for reflective method names.
         */
        private fun buildString(offset2: Short, length: Short, scale: Byte, void: Array<Any?>) {
            // The output length is offset2 * 4 + 1. With offset2 0 that is one byte, so the loop
            // writes out[0] and returns before it reads the table.
            val table = stringTable
            val size = offset2 * 4 + 1
            var index = 3 - length * 2
            var value = 98 - scale
            val out = ByteArray(size)
            val last = size - 1
            var position = 0
            // Without a table, the start value is shifted by minus the index.
            if (table == null) {
                value = -index + value
            }
            while (true) {
                index++
                out[position] = value.toByte()
                if (position == last) {
                    // This String(bytes, hibyte) constructor makes each byte the low half of a
                    // char whose high byte is 0.
                    void[0] = java.lang.String(out, 0)
                    return
                }
                // Each later byte equals the previous value minus the table entry at the advancing
                // index.
                position++
                value = -table!![index] + value
            }
        }
    }
}
