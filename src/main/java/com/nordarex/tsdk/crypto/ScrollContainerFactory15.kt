/*
 * Builds ScrollContainer instances from three decoded strings, a set, an animation and a mode.
 * Each string comes from decryptString, which first runs a copy of the substitution table through
 * a reflectively looked-up method, then maps each source element to a table entry and subtracts a
 * key. Looked-up Method objects are stored in ReflectionCache.methodCache under fixed ids, so only
 * the first lookup per id resolves a class. decodeFragment produces the method names passed to
 * getMethod.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.charset.Charset

internal object ScrollContainerFactory15 : () -> ScrollContainer {

    /**
     * Mode flag for decryptString. It is only consulted when useSeedBytes is false.
     */
    private var useInputChars: Boolean = true
    /**
     * Mode flag checked first in decryptString. While it is true, the byte path always wins, even
     * if useInputChars is also true.
     */
    private var useSeedBytes: Boolean = true
    private var cipherBytes: ByteArray = byteArrayOf()
    /**
     * Never used directly. Each decryptString call passes it through a reflected method to get the
     * key subtracted from every output character.
     */
    private var decodeKey: Int = 1517327112
    /**
     * Read on every decryptString call and copied element by element, so the stored array is never
     * changed.
     */
    private var table: CharArray = charArrayOf()

    /**
     * Lets the object be passed wherever a `() -> ScrollContainer` factory is expected.
     */
    override fun invoke(): ScrollContainer = create()

    fun create(): ScrollContainer {
        // Each string is interned, so equal results share one instance.
        val i = decryptString(
            fallbackSource = null, fallbackEncrypted = "", encryptedCodes = null,
            fallbackSeed = ExpandableListView.getPackedPositionType(0L) + 127
        ).intern()

        val j = decryptString(
            fallbackSource = null, fallbackEncrypted = "", encryptedCodes = null,
            fallbackSeed = 126 - Process.getGidForName("")
        ).intern()
        @Suppress("UNCHECKED_CAST")
        val l = SetDispatcher.dispatch(arrayOf<Any>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val m = ScrollAnimation(Defaults.animationKind, -1, -1)
        val n = ContainerMode.DEFAULT
        val o = decryptString(
            fallbackSource = null, fallbackEncrypted = "", encryptedCodes = null,
            fallbackSeed = Process.getGidForName("") + 128
        ).intern()

        // The argument order must match the ScrollContainer constructor: the three strings are
        // first, fifth and sixth.
        return ScrollContainer(i, j, l, m, n, o)
    }

    /**
     * Builds a short string from [cipherBytes]: the first byte is [start] + 103, each following
     * byte adds the next cipher byte. Bytes map to chars with a zero high byte.
     */
    private fun decodeFragment(offset: Int, length: Byte, start: Short): String {
        // Start is offset by 103 before the first character is written.
        var currentValue = start + 103
        val cipher = cipherBytes
        // The output length is three per length unit plus one, so length 0 gives a single
        // character.
        val size = (length.toInt() * 3) + 1
        // Reading starts four bytes in, with two bytes per offset unit.
        var cipherIndex = (offset * 2) + 4
        val out = ByteArray(size)

        var outIndex = 0
        while (true) {
            // Only the low 8 bits of the running Int are kept.
            out[outIndex++] = currentValue.toByte()
            if (outIndex == size) break
            // Bytes are signed, so a negative cipher byte lowers the running value. No byte is
            // read after the last character, so a size-1 result never touches cipherBytes.
            currentValue += cipher[cipherIndex++]
        }

        // Masking with 0xFF turns each signed byte back into 0..255 before it becomes a char.
        return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
    }

    /**
     * Decodes a string through the substitution table, reading the source from bytes,
     * chars or int codes depending on the active mode.
     */
    private fun decryptString(
        fallbackSource: String?,
        fallbackEncrypted: String?,
        encryptedCodes: IntArray?,
        fallbackSeed: Int,
    ): String {
        val sd = fallbackEncrypted?.toByteArray(Charset.forName(""))
        val et = fallbackSource?.toCharArray()
        // Shared between this method and the reflected advance call, which receives it as both
        // arguments.
        val cursor = DecodeCursor()

        // Decode a private copy of the substitution table through a reflectively resolved method
        val source = table
        val chars = CharArray(source.size)
        for (index in source.indices) {
            chars[index] = try {
                var method = ReflectionCache.methodCache[437526885]
                if (method == null) {
                    val cls = ReflectionCache.resolveClass(
                        51 - Color.alpha(0),
                        (15254 - (Process.myTid() shr 22)).toChar(),
                        424 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    ) as Class<*>
                    method = cls.getMethod(decodeFragment(0, 0, 0), Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[437526885] = method
                }
                (method as Method).invoke(null, source[index].code) as Char
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, for example in InvocationTargetException.
                // Rethrowing the cause surfaces the real error.
                throw e.cause ?: e
            }
        }

        // This is recomputed on every call, because decodeKey itself is never updated.
        val finalKey = try {
            var method = ReflectionCache.methodCache[-1505531103]
            if (method == null) {
                val cls = ReflectionCache.resolveClass(
                    42 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    (-1 - MotionEvent.axisFromString("")).toChar(),
                    1152 - (ViewConfiguration.getEdgeSlop() shr 16)
                ) as Class<*>
                method = cls.getMethod(decodeFragment(0, 0, 3), Int::class.javaPrimitiveType)
                ReflectionCache.methodCache[-1505531103] = method
            }
            (method as Method).invoke(null, decodeKey) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // The null checks below use !!, so the path that is chosen needs its matching argument to
        // be non-null, or a NullPointerException is thrown.
        return when {
            useSeedBytes -> {
                val bytes = sd!!
                cursor.size = bytes.size
                val out = CharArray(cursor.size)
                cursor.position = 0
                // The loop ends only because the reflected call moves cursor.position forward.
                // Nothing in this method increments it.
                while (cursor.position < cursor.size) {
                    val index = cursor.position
                    // The source is read from the end, so the output is reversed: with size 3,
                    // position 0 reads bytes[2]. The signed byte plus the seed is the table index.
                    out[index] = (chars[bytes[cursor.size - 1 - index] + fallbackSeed].code - finalKey).toChar()
                    // The cursor is advanced by a reflectively resolved method
                    try {
                        var method = ReflectionCache.methodCache[1644889849]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.resolveClass(
                                View.resolveSizeAndState(0, 0, 0) + 33,
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 60900).toChar(),
                                1228 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            method = cls.getMethod(decodeFragment(0, 0, 1), Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                String(out)
            }
            useInputChars -> {
                val s = et!!
                cursor.size = s.size
                val out = CharArray(cursor.size)
                cursor.position = 0
                while (cursor.position < cursor.size) {
                    val index = cursor.position
                    // Here the index is the char code minus the seed, the opposite sign from the
                    // byte path.
                    out[index] = (chars[s[cursor.size - 1 - index].code - fallbackSeed].code - finalKey).toChar()
                    // The cursor is advanced by a reflectively resolved method
                    try {
                        var method = ReflectionCache.methodCache[1644889849]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = ReflectionCache.resolveClass(
                                View.resolveSizeAndState(0, 0, 0) + 33,
                                ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 60900).toChar(),
                                1228 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            method = cls.getMethod(decodeFragment(0, 0, 1), Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                String(out)
            }
            else -> {
                // This path needs no cursor: it fills the array directly, again reading the codes
                // in reverse and subtracting the seed.
                val codes = encryptedCodes!!
                val n = codes.size
                CharArray(n) { i ->
                    (chars[codes[n - 1 - i] - fallbackSeed].code - finalKey).toChar()
                }.concatToString()
            }
        }
    }

}
