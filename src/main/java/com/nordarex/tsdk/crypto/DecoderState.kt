/*
 * Exposes the decode state under a second class name and holds decoder tables whose text form
 * comes from a character decoder. DecoderTables groups entries, keys, rules, pin pad
 * configurations, parameters and settings, and checks keys and settings with StateChecks when it
 * is constructed. Its decoder runs each embedded character through helper methods that it looks up
 * by reflection and caches in ClassResolver.methodCache under fixed integer keys; a second
 * byte-based decoder supplies the names of those helpers.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** The plain decode state under the name some callers use; it is a [DecodeState]. */
class DecoderState : DecodeState() {
    /**
     * The companion passes both calls unchanged to DecodeState, so callers can use either class
     * name for prepare and transform.
     */
    companion object {
        @JvmStatic
        fun prepare(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.prepare(key, chars, offset)

        @JvmStatic
        fun transform(key: Long, chars: CharArray?, offset: Int): CharArray = DecodeState.transform(key, chars, offset)
    }
}

internal data class DecoderTables(
    val entries: List<DecoderEntry>,
    val keys: List<DecoderKey>,
    val rules: List<DecoderRule>,
    val configurations: List<PinPadConfiguration>,
    private val parameterList: List<DecoderParameter>,
    val settings: DecoderSettings
) {
    /**
     * This is a read-only view of the private parameterList, and the companion's dispatch reads
     * the same field directly.
     */
    val parameters: List<DecoderParameter> get() = parameterList

    /**
     * This runs on every construction, including copies made by the data class copy function, and
     * checks keys before settings.
     */
    init {
        StateChecks.verify(arrayOf<Any?>(keys), 1645581385, -1645581376, System.currentTimeMillis().toInt())
        StateChecks.verify(arrayOf<Any?>(settings), 1831253709, -1831253681, System.currentTimeMillis().toInt())
    }

    /**
     * The length argument is Color.red(0) + 4, which is 4, so the result is a four-character
     * decoded string; it is interned so that equal results share one instance.
     */
    override fun toString(): String {
        return decode(
            Color.red(0) + 4,
            TextUtils.getCapsMode("", 0, 0),
            ExpandableListView.getPackedPositionGroup(0L).toChar()
        ).intern()
    }

    companion object {
        private val methodNameBytes: ByteArray = byteArrayOf()
        /**
         * This value is passed unchanged as the third argument to the mixer method for every
         * character.
         */
        private const val DECODE_KEY: Long = 474825539026754858L
        private val encodedChars: CharArray = CharArray(0)

        /** Reflective accessor for [parameters]; the integer arguments are not used. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun dispatch(args: Array<Any?>, selector: Int, complement: Int, noise: Int): Any =
            (args[0] as DecoderTables).parameterList

        /**
         * Decodes [length] characters starting at [offset] in [encodedChars]; the helper methods
         * are resolved reflectively and cached in [ClassResolver.methodCache].
         */
        private fun decode(length: Int, offset: Int, key: Char): String {
            // The counter doubles as the loop index. The loop never changes counter.index itself,
            // so it only moves forward through the reflected advance call, which receives counter
            // as both arguments.
            val counter = DecodeState()
            val values = LongArray(length)
            counter.index = 0
            while (counter.index < length) {
                val index = counter.index
                val encoded = encodedChars[offset + index]
                try {
                    // Each helper is looked up once and stored in the shared
                    // ClassResolver.methodCache under its own integer key, so later characters and
                    // later calls skip class resolution and getMethod.
                    val methodCache = ClassResolver.methodCache
                    var charToLong = methodCache[1073987954]
                    if (charToLong == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ClassResolver.resolve(
                            Process.getGidForName("") + 36,
                            ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 54923).toChar(),
                            2693 - (Process.myPid() shr 22)
                        ) as Class<*>
                        charToLong = owner.getMethod(decodeMethodName(0, -1, 1), Int::class.javaPrimitiveType)
                        methodCache[1073987954] = charToLong
                    }
                    val charValue = (charToLong as Method).invoke(null, encoded.code) as Long

                    var mixer = methodCache[1625422853]
                    if (mixer == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ClassResolver.resolve(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 47,
                            (60672 - TextUtils.getOffsetAfter("", 0)).toChar(),
                            2431 - (Process.myTid() shr 22)
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        mixer = owner.getMethod(
                            decodeMethodName(0, -1, 2),
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType,
                        )
                        methodCache[1625422853] = mixer
                    }
                    // The mixer receives the character value, its position as a Long, DECODE_KEY
                    // and the key character's code, and its result is stored by position.
                    values[index] = (mixer as Method).invoke(null, charValue, index.toLong(), DECODE_KEY, key.code) as Long

                    // This uses the same cache key and method as the advance lookup in the second
                    // loop, so whichever loop runs first fills the entry for both.
                    var advance = methodCache[-9173745]
                    if (advance == null) {
                        val owner = ClassResolver.resolve(
                            37 - KeyEvent.getModifierMetaStateMask().toByte(),
                            Color.green(0).toChar(),
                            895 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        advance = owner.getMethod(decodeMethodName(0, -1, 0), Any::class.java, Any::class.java)
                        methodCache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    // A reflective call wraps the helper's exception, so its cause is rethrown
                    // when there is one; otherwise the caught throwable itself is rethrown.
                    throw e.cause ?: e
                }
            }

            // The second pass turns each long into a character by keeping its low 16 bits, so
            // 65601 (0x10041) becomes 'A' (0x41).
            val chars = CharArray(length)
            // The counter must be reset because the first pass left counter.index at length, which
            // would skip this loop entirely.
            counter.index = 0
            while (counter.index < length) {
                chars[counter.index] = values[counter.index].toInt().toChar()
                try {
                    val methodCache = ClassResolver.methodCache
                    var advance = methodCache[-9173745]
                    if (advance == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ClassResolver.resolve(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 38,
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            896 - Color.red(0)
                        ) as Class<*>
                        advance = owner.getMethod(decodeMethodName(0, -1, 0), Any::class.java, Any::class.java)
                        methodCache[-9173745] = advance
                    }
                    (advance as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        /** Decodes the name of a reflectively called helper method. */
        private fun decodeMethodName(count: Byte, start: Int, base: Int): String {
            // This builds length = 1 - count * 2 bytes. The first byte is 101 - base, and each
            // later byte adds the next source byte, read from index start + 5 onward, to the
            // running value. With count 0, which every call here passes, length is 1, so the loop
            // writes one byte and stops before reading source.
            val source = methodNameBytes
            var position = start + 4
            val length = 1 - count * 2
            var value = 101 - base
            val bytes = ByteArray(length)
            var written = 0
            while (true) {
                bytes[written++] = value.toByte()
                position++
                if (written == length) {
                    break
                }
                value += source[position]
            }
            // each byte becomes one character with a zero high byte
            return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
        }
    }

}
