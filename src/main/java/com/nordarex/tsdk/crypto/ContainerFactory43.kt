/*
 * Builds a ScrollContainer on demand and exposes that builder as a zero-argument function object
 * through the shared INSTANCE. invoke hands off to createContainer, which turns three seeds into
 * strings through decode, pulls a string set from EntrySetProvider, and combines them with a
 * drag-listener animation and the default strategy. decode depends on cipherKey, and on decodeName
 * reading encodedBytes, so the companion's init sets both first. Reflected helper methods are
 * looked up once and then reused from ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Arity 0 in the Lambda base plus Function0 lets callers use this wherever a () -> ScrollContainer
 * is expected.
 */
internal class ContainerFactory43 internal constructor() : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    /**
     * Returns a new container on every call; nothing is kept between calls.
     */
    override fun invoke(): ScrollContainer {
        val step = flowCounter + 33
        flowCounterNext = step % 128
        val parity = step % 2
        val container = createContainer()
        val nextStep = flowCounter + 29
        flowCounterNext = nextStep % 128
        val nextParity = nextStep % 2
        return container
    }

    fun createContainer(): ScrollContainer {
        val firstSeed = Color.green(0)
        val firstResult = arrayOfNulls<Any>(1)
        // Each decode call writes its string into slot 0 of the array it is given, which is then
        // cast to String and interned so equal texts share one instance.
        decode("", firstSeed, firstResult)
        val first = (firstResult[0] as String).intern()
        val secondSeed = ImageFormat.getBitsPerPixel(0) + 1
        val secondResult = arrayOfNulls<Any>(1)
        decode("", secondSeed, secondResult)
        val second = (secondResult[0] as String).intern()
        val provider = EntrySetProvider.INSTANCE
        @Suppress("UNCHECKED_CAST")
        val entries = EntrySetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val animation = ScrollAnimation(ListenerHolder.dragListener, -1, -1)
        val strategy = ScrollStrategy.DEFAULT
        val thirdSeed = Color.rgb(0, 0, 0) + 16777216
        val thirdResult = arrayOfNulls<Any>(1)
        decode("", thirdSeed, thirdResult)
        val third = (thirdResult[0] as String).intern()
        // The seventh constructor parameter keeps its default value
        val container = ScrollContainer(first, second, entries, animation, strategy, third)
        val step = flowCounter + 27
        flowCounterNext = step % 128
        val parity = step % 2
        return container
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var encodedSeed = 0
        private var cipherKey = 0L
        private var decodeCounter = 0
        private var decodeCounterNext = 0
        private var flowCounter = 0
        private var flowCounterNext = 0

        @JvmField
        val INSTANCE: ContainerFactory43

        /**
         * The table and key are set before INSTANCE is created, so they are in place before any
         * call made through the instance reaches decode.
         */
        init {
            initTable()
            decodeCounter = 0
            decodeCounterNext = 1
            flowCounter = 0
            flowCounterNext = 1
            initCipherKey()
            INSTANCE = ContainerFactory43()
            val step = flowCounter + 21
            flowCounterNext = step % 128
            val parity = step % 2
        }

        @JvmStatic
        internal fun initTable() {
            encodedBytes = byteArrayOf()
            encodedSeed = 81
        }

        @JvmStatic
        internal fun initCipherKey() {
            cipherKey = 788750260521867499L
        }

        // Decodes an obfuscated string; each character is transformed by a reflectively loaded helper
        private fun decode(encoded: String?, seed: Int, result: Array<Any?>) {
            val step = decodeCounter + 63
            decodeCounterNext = step % 128
            val parity = step % 2
            val input = encoded?.toCharArray()
            val state = CipherState()
            // The key is XORed with a fixed constant before prepare sees it, while the transform
            // helper later gets the raw cipherKey. The returned array holds four leading chars
            // that serve as a repeating XOR pad for the rest.
            val chars = CipherState.prepare(cipherKey xor 0x25344a1df206043bL, input, seed)
            state.index = 4
            // Output starts at index 4. The loop ends only when state.index reaches chars.size,
            // and inside the loop only the second helper receives state, so moving the index on is
            // left to it.
            while (state.index < chars.size) {
                val nextStep = decodeCounterNext + 93
                decodeCounter = nextStep % 128
                val nextParity = nextStep % 2
                val index = state.index
                state.offset = index - 4
                val offset = state.offset
                // For example, at index 9 the pad char is chars[1] (9 % 4) and the offset is 5.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val position = offset.toLong()
                val key = cipherKey
                val cache = ReflectionCache.methodCache
                val decoded: Char
                try {
                    // The Method is resolved by reflection only when the cache has no entry for
                    // this id, then stored, so later characters and later decode calls skip the
                    // lookup.
                    var transform = cache.get(-45983516)
                    if (transform == null) {
                        val classId = Color.rgb(0, 0, 0) + 16777251
                        val classKey = (KeyEvent.getModifierMetaStateMask().toByte() + 54923).toChar()
                        val timeout = ViewConfiguration.getZoomControlsTimeout()
                        val helperClass = ReflectionCache.loadClass(classId, classKey,
                                2694 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)) as Class<*>
                        val nameKey: Byte = 0
                        val nameLength = nameKey
                        val nameResult = arrayOfNulls<Any>(1)
                        decodeName(nameKey, nameLength.toInt(), nameLength.toInt(), nameResult)
                        val methodName = nameResult[0] as String
                        val longType = java.lang.Long.TYPE
                        // The helper must be static and take three long values, since it is
                        // invoked with a null receiver.
                        transform = helperClass.getMethod(methodName, longType, longType, longType)
                        cache.put(-45983516, transform)
                    }
                    decoded = (transform as Method).invoke(null, mixed, position, key) as Char
                } catch (e: Throwable) {
                    // Reflective invocation wraps what the helper throws, so the cause is rethrown
                    // when present to surface the helper's own error.
                    throw e.cause ?: e
                }
                chars[index] = decoded
                try {
                    var advance = cache.get(2129558084)
                    if (advance == null) {
                        val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 51
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        advance = (ReflectionCache.loadClass(classId,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                91 - TextUtils.indexOf("", '0', 0, 0)) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(2129558084, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The four pad chars are dropped; with chars.size 10 the string has 6 chars.
            result[0] = String(chars, 4, chars.size - 4)
        }

        // Builds a string from the encoded byte table by summing successive table entries
        private fun decodeName(start: Byte, shift: Int, length: Int, result: Array<Any?>) {
            // Produces length * 4 + 1 bytes: the first is 113 - shift * 4, and each later byte
            // adds the next table entry, starting at index start * 3 + 4, to the running value, of
            // which only the low 8 bits are stored. For example, length 2 gives 9 bytes from 8
            // table reads.
            var value = 113 - shift * 4
            var tableIndex = start * 3 + 4
            val size = length * 4 + 1
            val table = encodedBytes
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            if (table == null) {
                value += last
                tableIndex++
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // With a high byte of 0, each char takes its code from one byte read as
                    // unsigned, 0 to 255.
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value = table!![tableIndex] + value
                tableIndex++
            }
        }
    }
}
