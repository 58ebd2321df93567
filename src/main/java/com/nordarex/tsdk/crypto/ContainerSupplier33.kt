/*
 * Builds a ContainerSpec whose three string fields are produced by decodeString, which reads
 * characters from a private char table and runs each one through helper methods. Those helpers are
 * looked up by reflection and cached in ReflectionCache.methodCache. decodeString takes a count,
 * an offset and a key character, all computed from platform calls. decodeMethodName builds each
 * helper's method name from keyBytes. A shared DecodeCursor is advanced only by a reflective
 * helper call, so both decoding loops depend on that call to end.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> Any lets callers treat this object as a plain supplier; each call builds a
 * new spec.
 */
internal object ContainerSupplier33 : () -> Any {

    override fun invoke(): Any = create()

    fun create(): ContainerSpec {
        val elapsedCpuTime: Long = Process.getElapsedCpuTime()
        val name: String = decodeString(
            elapsedCpuTime.compareTo(0L) + 1,
            TextUtils.indexOf("", '0', 0, 0) + 1,
            TextUtils.getCapsMode("", 0, 0).toChar()
        ).intern()
        val type: String = decodeString(
            TextUtils.indexOf("", '0', 0) + 48,
            -16777214 - Color.rgb(0, 0, 0),
            (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar()
        ).intern()
        // The dispatch result is cast to Set<*>, so any other return type fails here with a
        // ClassCastException.
        val items: Set<*> = ItemRegistry.dispatch(
            arrayOf<Any>(),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val properties: ContainerProperties = ContainerProperties(PropertyKind.DEFAULT, 0, 252)
        val tag: ContainerTag = ContainerTag.DEFAULT
        val scrollFriction: Float = ViewConfiguration.getScrollFriction()
        // The first argument is the sign of the scroll friction plus 93, so a positive friction
        // gives a count of 94.
        val constraint: String = decodeString(
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 93,
            48 - Process.getGidForName(""),
            (View.resolveSizeAndState(0, 0, 0) + 24762).toChar()
        ).intern()
        return ContainerSpec(name, type, items, properties, tag, constraint)
    }
    /**
     * Only decodeMethodName reads keyBytes, and only at indices past the first character.
     */
    private var keyBytes: ByteArray? = byteArrayOf()
    /**
     * This value is passed unchanged as the seed argument to the per-character transform helper.
     */
    private var seedValue: Long = 4066315868958588220L
    /**
     * decodeString reads table[offset + position] for every position below count, so the table
     * must hold at least offset + count characters.
     */
    private var table: CharArray = charArrayOf()
    private const val keyOffset: Int = 152

    // Decodes `count` characters of `table` starting at `offset`, using reflectively loaded helpers.
    private fun decodeString(
        count: Int,
        offset: Int,
        key: Char
    ): String {
        // The loop condition reads cursor.index, but only the reflective helper changes it, so the
        // loop ends only if that call advances the index.
        val cursor = DecodeCursor()
        val values: LongArray = LongArray(count)
        cursor.index = 0
        while (cursor.index < count) {
            val position: Int = cursor.index
            val encoded: Char = table[offset + position]
            // Each helper is resolved once per cache id and then reused; a failed lookup stores
            // nothing, so the next call tries again.
            val methodCache = ReflectionCache.methodCache
            val encodedValue: Long = try {
                var method: Any? = methodCache[1073987954]
                if (method == null) {
                    val classId: Int = 35 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val packedPositionForGroup: Long = ExpandableListView.getPackedPositionForGroup(0)
                    val helperType = ReflectionCache.loadClass(
                        classId,
                        (packedPositionForGroup.compareTo(0L) + 54922).toChar(),
                        KeyEvent.normalizeMetaState(0) + 2693
                    ) as Class<*>
                    method = helperType.getMethod(decodeMethodName(1, 0, -1), Int::class.javaPrimitiveType)
                    methodCache[1073987954] = method
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions thrown by the helper, so the cause is rethrown
                // and callers see the helper's own exception.
                throw e.cause ?: e
            }
            val index: Long = cursor.index.toLong()
            val seed: Long = seedValue
            val transformed: Long = try {
                // The transform receives the decoded value, the current position, the seed and the
                // key code, so the same input character can produce different output at different
                // positions.
                val args = arrayOf<Any>(encodedValue, index, seed, key.code)
                var method: Any? = methodCache[1625422853]
                if (method == null) {
                    val helperType = ReflectionCache.loadClass(
                        View.MeasureSpec.getMode(0) + 47,
                        (60672 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 2432
                    ) as Class<*>
                    val methodName: String = decodeMethodName(0, 0, -1)
                    val longType = Long::class.javaPrimitiveType
                    method = helperType.getMethod(methodName, longType, longType, longType, Int::class.javaPrimitiveType)
                    methodCache[1625422853] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Results are stored by position and turned into characters only in the second pass.
            values[position] = transformed
            // Advances the cursor
            try {
                // The same cache id is used in the second loop, so whichever loop resolves this
                // helper first fills the cache for both.
                var method: Any? = methodCache[-9173745]
                if (method == null) {
                    val classId: Int = 37 - KeyEvent.getModifierMetaStateMask().toByte()
                    val minVolume: Float = AudioTrack.getMinVolume()
                    val helperType = ReflectionCache.loadClass(
                        classId,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                        View.MeasureSpec.getMode(0) + 896
                    ) as Class<*>
                    method = helperType.getMethod(decodeMethodName(2, 0, -1), Any::class.java, Any::class.java)
                    methodCache[-9173745] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val decoded: CharArray = CharArray(count)
        // The cursor is reset so the second pass can walk the same positions from zero.
        cursor.index = 0
        while (cursor.index < count) {
            val position: Int = cursor.index
            // toInt().toChar() keeps only the low 16 bits of each transformed value.
            decoded[position] = values[position].toInt().toChar()
            // Advances the cursor
            try {
                val methodCache = ReflectionCache.methodCache
                var method: Any? = methodCache[-9173745]
                if (method == null) {
                    val classId: Int = View.MeasureSpec.getSize(0) + 38
                    val globalActionKeyTimeout: Long = ViewConfiguration.getGlobalActionKeyTimeout()
                    val helperType = ReflectionCache.loadClass(
                        classId,
                        (1 - globalActionKeyTimeout.compareTo(0L)).toChar(),
                        KeyEvent.keyCodeFromString("") + 896
                    ) as Class<*>
                    method = helperType.getMethod(decodeMethodName(2, 0, -1), Any::class.java, Any::class.java)
                    methodCache[-9173745] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(decoded)
    }

    // Builds a helper method name from `keyBytes`; each byte becomes one character (high byte 0).
    private fun decodeMethodName(base: Short, lengthFactor: Short, start: Short): String {
        // Every call in this file passes lengthFactor 0, so length is 1 and last is 0.
        val length: Int = 1 - lengthFactor * 3
        val source: ByteArray? = keyBytes
        // With start -1, position begins at 3 and becomes 4 before the first write.
        var position: Int = start + 4
        var value: Int = base + 99
        val result: ByteArray = ByteArray(length)
        val last: Int = length - 1
        // When keyBytes is null, value grows by last; with length 1 that adds 0.
        if (source == null) {
            value += last
        }
        var index: Int = 0
        while (true) {
            position++
            result[index] = value.toByte()
            val next: Int = index + 1
            // With length 1 the method returns after the first write, so the name is a single
            // character whose code is base + 99.
            if (index == last) {
                // Masking with 0xFF maps each signed byte to a character code from 0 to 255.
                return String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
            }
            // This line runs only when length exceeds 1, and then keyBytes must be non-null and
            // long enough to index.
            value = source!![position] + value
            index = next
        }
    }
}
