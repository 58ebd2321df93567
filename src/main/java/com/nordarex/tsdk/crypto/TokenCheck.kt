/*
 * Checks two optional name/number pairs for a difference and, when they differ, builds a message
 * and passes it to ErrorReporter.dispatch. The message text comes from decodeString, which turns
 * characters of encodedChars into a String through three static methods. It looks these methods up
 * by reflection and keeps them in ReflectionCache.methodCache under fixed integer keys. Their
 * names come from decodeName, which rebuilds bytes from nameBytes as running sums. The init block
 * sets nameBytes and byteSeed when the object is first used, before mismatch can run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Compares name/value pairs and reports mismatches.
 */
object TokenCheck {

    private val encodedChars: CharArray = charArrayOf()

    /**
     * Passed as the third long argument to the masking method for every decoded character.
     */
    private val longKey: Long = -7388029987146180500L

    private var byteSeed: Int = 0

    /**
     * Nullable, and decodeName has a separate branch for null.
     */
    private var nameBytes: ByteArray? = null

    init {
        initTables()
    }

    private fun initTables() {
        nameBytes = byteArrayOf()
        byteSeed = 215
    }

    /**
     * Return whether two values differ.
     */
    @JvmStatic
    fun mismatch(first: Pair<String, Int>?, second: Pair<String, Int>?): Boolean {
        // Safe calls make two null pairs compare equal. A null pair differs from any non-null
        // pair, because the names are non-null Strings. Example: ("a", 1) against ("a", 2) has
        // equal names and numbers 1 and 2, so differs is true.
        val differs = (first?.first) != (second?.first)
            || (first?.second) != (second?.second)
        if (differs) {
            // Length, offset and key are each computed from platform calls at run time. intern
            // makes equal results share one String instance.
            val stringA = decodeString(
                33 - KeyEvent.normalizeMetaState(0),
                -1 - TextUtils.lastIndexOf("", '0', 0),
                (49131 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
            ).intern()
            val stringB = decodeString(
                7 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                34 - (SystemClock.currentThreadTimeMillis().compareTo(-1L)),
                (15826 - TypedValue.complexToFloat(0).compareTo(0f)).toChar()
            ).intern()
            // If second is null, Kotlin string concatenation writes "null" for both of its parts.
            val message = stringA + second?.first + stringB + second?.second
            // The payload is an array of the report kind and the message, followed by two fixed
            // ints and the current time truncated to Int.
            ErrorReporter.dispatch(
                arrayOf<Any?>(ReportKind.PAIR_MISMATCH, message),
                1445757122,
                -1445757115,
                System.currentTimeMillis().toInt()
            )
        }
        // The result does not depend on reporting. An exception from decoding or dispatch
        // propagates instead of a return value.
        return differs
    }

    /**
     * Decodes a string from [encodedChars] through reflectively loaded helpers.
     */
    private fun decodeString(length: Int, offset: Int, key: Char): String {
        // Only the third reflective method, which receives state twice, can change position inside
        // the loop, so the loop ends only if that call advances it.
        val state = DecodeState()
        val values = LongArray(length)
        state.position = 0
        while (state.position < length) {
            val index = state.position
            val encoded = encodedChars[offset + index]
            val cache = ReflectionCache.methodCache
            // The first method takes the character code as an Int and returns a Long. After the
            // first lookup it is read from the cache.
            val unmasked = try {
                var method = cache[1073987954]
                if (method == null) {
                    val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val uptime = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.loadClass(
                        34 - packedChild.compareTo(0L),
                        (uptime.compareTo(0L) + 54921).toChar(),
                        TextUtils.getTrimmedLength("") + 2693
                    ) as Class<*>
                    val lengthSeed: Byte = 0
                    val start = (lengthSeed + 1).toByte()
                    method = owner.getMethod(
                        decodeName(lengthSeed, start, (start - 1).toByte().toInt()),
                        Int::class.java
                    )
                    cache[1073987954] = method
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions in InvocationTargetException, so rethrowing its
                // cause passes on the original exception.
                throw e.cause ?: e
            }
            // The second method combines the first result with the index, longKey and the key's
            // code.
            val masked = try {
                var method = cache[1625422853]
                if (method == null) {
                    val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val complex = TypedValue.complexToFloat(0)
                    val owner = ReflectionCache.loadClass(
                        47 - packedGroup.compareTo(0L),
                        (complex.compareTo(0f) + 60672).toChar(),
                        2431 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    ) as Class<*>
                    val lengthSeed: Byte = 0
                    val start: Byte = lengthSeed
                    method = owner.getMethod(
                        decodeName(lengthSeed, start, start.toInt()),
                        Long::class.java,
                        Long::class.java,
                        Long::class.java,
                        Int::class.java
                    )
                    cache[1625422853] = method
                }
                (method as Method).invoke(null, unmasked, index.toLong(), longKey, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            values[index] = masked
            try {
                var method = cache[-9173745]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        View.getDefaultSize(0, 0) + 38,
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        Color.alpha(0) + 896
                    ) as Class<*>
                    val lengthSeed: Byte = 0
                    val start = (lengthSeed + 2).toByte()
                    method = owner.getMethod(
                        decodeName(lengthSeed, start, (start - 2).toByte().toInt()),
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(length)
        // The first loop left position at length, so it must be reset before the second pass.
        state.position = 0
        while (state.position < length) {
            val index = state.position
            // toInt then toChar keeps only the low 16 bits. For example, 0x10041 becomes 65537,
            // which becomes char code 65.
            chars[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                // This is the same key as in the first loop, so it normally hits the method cached
                // there.
                var method = cache[-9173745]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        38 - View.resolveSize(0, 0),
                        (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                        KeyEvent.keyCodeFromString("") + 896
                    ) as Class<*>
                    val lengthSeed: Byte = 0
                    val start = (lengthSeed + 2).toByte()
                    method = owner.getMethod(
                        decodeName(lengthSeed, start, (start - 2).toByte().toInt()),
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars)
    }

    /**
     * Builds a method name from [nameBytes].
     */
    private fun decodeName(lengthSeed: Byte, start: Byte, offset: Int): String {
        // With lengthSeed 0, size is 1 and last is 0. For start 1 and offset 0, value is 100,
        // out[0] is set to 100 and the loop returns immediately without reading source.
        var index = offset * 3 + 4
        var value = start + 99
        val source = nameBytes
        val size = lengthSeed * 4 + 1
        val out = ByteArray(size)
        val last = size - 1
        var position = 0
        if (source == null) {
            // Without a table, the first byte comes from last plus index, and index then skips one
            // entry.
            value = last + index
            index++
        }
        while (true) {
            out[position] = value.toByte()
            if (position == last) {
                // The deprecated String(bytes, hibyte) constructor turns each byte into a char
                // whose high byte is 0.
                return java.lang.String(out, 0).toString()
            }
            // Each further output byte is the previous value plus the next table byte, truncated
            // to a byte when stored.
            val step = source!![index]
            index++
            position++
            value += step
        }
    }

}
