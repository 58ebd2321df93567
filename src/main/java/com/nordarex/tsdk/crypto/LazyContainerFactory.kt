/*
 * Builds a ContainerConfig each time the object is invoked as a no-argument function.
 * createContainer decodes three strings through decodeString, gets a set of entries from
 * ConfigurationSets.call, and combines them with standard DisplayOptions and DefaultCallback.
 * decodeString reverses its input, looks each code up in charTable after remapping that table
 * through a method resolved by reflection, and subtracts a key derived from tableKey. Resolved
 * methods are memoized in ReflectionCache.methodCache under fixed integer keys, and their names
 * come from decodeName, which reads running differences from nameBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0

/**
 * Implementing Function0 lets callers hold this object as a provider, and every invoke constructs
 * a new ContainerConfig.
 */
internal object LazyContainerFactory : Function0<Any> {
    /**
     * If this is null, decodeName can still build a one-byte name but throws on any longer one at
     * the first difference it reads.
     */
    private var nameBytes: ByteArray? = byteArrayOf()
    private var charTable: CharArray? = charArrayOf()
    /**
     * With useByteInput true, decodeString reads the byte input; otherwise this flag picks the
     * char input over the int codes.
     */
    private var useCharInput = true
    private var useByteInput = true
    /**
     * decodeString passes this to a reflectively resolved method and uses the returned Int as the
     * amount subtracted from each looked-up table character.
     */
    private var tableKey = 1517327287

    // Maps the encoded input back to characters through the lookup table and a key that is resolved reflectively.
    private fun decodeString(chars: String?, bytes: String?, codes: IntArray?, offset: Int): String {
        // ISO-8859-1 turns each char into exactly one byte, and a null argument leaves the
        // matching input null, so the branch that reads it throws.
        val byteInput = bytes?.toByteArray(charset("ISO-8859-1"))
        val charInput = chars?.toCharArray()
        val cursor = DecodeCursor()
        var table = charTable
        // When charTable is null no remapping happens, and the later table!! lookup throws.
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (index in 0 until length) {
                mapped[index] = try {
                    // The first call resolves the owner class and method and caches them; later
                    // calls reuse the cached Method, so the loadClass arguments are evaluated only
                    // once.
                    var method = ReflectionCache.methodCache[437526885]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 15254).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 425
                        ) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[437526885] = method
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (error: Throwable) {
                    // Rethrowing the cause surfaces the invoked method's own exception rather than
                    // the reflection wrapper around it.
                    throw error.cause ?: error
                }
            }
            table = mapped
        }
        val key = try {
            var method = ReflectionCache.methodCache[-1505531103]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 42,
                    Color.red(0).toChar(),
                    1152 - TextUtils.getCapsMode("", 0, 0)
                ) as Class<*>
                method = owner.getMethod(decodeName(3, 0, 0), Int::class.javaPrimitiveType)
                ReflectionCache.methodCache[-1505531103] = method
            }
            (method as Method).invoke(null, tableKey) as Int
        } catch (error: Throwable) {
            throw error.cause ?: error
        }
        if (!useByteInput) {
            if (useCharInput) {
                cursor.length = charInput!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    val position = cursor.position
                    // Input is read from the end, so for length 3, position 0 reads index 2 and
                    // the output is reversed; the table index is the char code minus offset.
                    result[position] =
                        (table!![charInput[cursor.length - 1 - position].code - offset].code - key).toChar()
                    // The cursor is advanced by the reflectively resolved method.
                    try {
                        var method = ReflectionCache.methodCache[1644889849]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                33 - (KeyEvent.getMaxKeyCode() shr 16),
                                (ExpandableListView.getPackedPositionGroup(0L) + 60900).toChar(),
                                1228 - View.resolveSize(0, 0)
                            ) as Class<*>
                            method = owner.getMethod(decodeName(1, 0, 0), Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
                return String(result)
            }
            // Unlike the other two branches, this one advances the cursor directly instead of
            // through the reflective call.
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            cursor.position = 0
            while (cursor.position < cursor.length) {
                val position = cursor.position
                result[position] = (table!![codes[cursor.length - 1 - position] - offset].code - key).toChar()
                cursor.position = position + 1
            }
            return String(result)
        }
        cursor.length = byteInput!!.size
        val result = CharArray(cursor.length)
        cursor.position = 0
        while (cursor.position < cursor.length) {
            val position = cursor.position
            // Bytes are signed, so offset is added here rather than subtracted; with offset 127 a
            // byte of -5 gives table index 122.
            result[position] = (table!![byteInput[cursor.length - 1 - position] + offset].code - key).toChar()
            // The cursor is advanced by the reflectively resolved method.
            try {
                var method = ReflectionCache.methodCache[1644889849]
                if (method == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        33 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (60901 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1228
                    ) as Class<*>
                    method = owner.getMethod(decodeName(1, 0, 0), Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[1644889849] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
        return String(result)
    }

    // Builds a method name from a start value and the running differences stored in nameBytes.
    private fun decodeName(seed: Int, length: Short, offset: Byte): String {
        // Reading starts one past this index because index is incremented before each access.
        var index = 3 - offset * 4
        var value = seed + 103
        // Every call from this object passes length 0, giving size 1, so the loop returns after
        // writing the single seed byte.
        val size = length * 3 + 1
        val source = nameBytes
        val result = ByteArray(size)
        var position: Int
        if (source == null) {
            // This branch only adjusts the start value; a null source with size above 1 still
            // fails on the first difference.
            value += -size
            position = 0
        } else {
            position = 0
        }
        while (true) {
            result[position] = value.toByte()
            if (++position == size) {
                // The hibyte constructor makes each byte the low 8 bits of a char, so a negative
                // byte becomes a char from 128 to 255.
                return java.lang.String(result, 0).toString()
            }
            index++
            value += -source!![index]
        }
    }

    override fun invoke(): Any {
        return createContainer()
    }

    fun createContainer(): ContainerConfig {
        // The offset passed here is 127 because combineMeasuredStates(0, 0) returns 0.
        val first = decodeString(null, "", null, 127 - View.combineMeasuredStates(0, 0)).intern()
        val second = decodeString(null, "", null, 127 - View.combineMeasuredStates(0, 0)).intern()
        @Suppress("UNCHECKED_CAST")
        val entries = ConfigurationSets.call(
            arrayOf<Any>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        // The two -1 values are passed unchanged to DisplayOptions alongside the STANDARD mode.
        val options = DisplayOptions(DisplayMode.STANDARD, -1, -1)
        val callback = DefaultCallback
        val third = decodeString(null, "", null, TextUtils.indexOf("", '0', 0, 0) + 128).intern()
        return ContainerConfig(first, second, entries, options, callback, third)
    }
}
