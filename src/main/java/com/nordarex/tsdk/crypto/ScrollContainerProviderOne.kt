/*
 * Supplies ScrollContainer instances: invoke delegates to create, which builds three strings with
 * decodeChars, loads a string set from SetSource, and pairs them with fixed Options and
 * Group.PRIMARY. decodeChars turns a slice of seedsX into text. It passes each char through two
 * reflected static methods, which are looked up once and kept in ReflectionCache.methodCache, and
 * then makes a third reflected call that advances the shared Counter. decodeString supplies the
 * method names for those lookups from encodedTable. The init block must set encodedTable, seedsX
 * and mixKey before any decode, because they are read on every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Being a function type, the object can be passed wherever a () -> ScrollContainer factory is
 * expected, and each call builds a new container.
 */
internal object ScrollContainerProviderOne : () -> ScrollContainer {
    /**
     * These four counters are only rewritten as (x + n) % 128, so they stay in 0..127, and no
     * branch in this object reads them.
     */
    private var stateA = 0
    private var stateB = 1
    private var toggleA = 0
    private var toggleB = 1
    /**
     * Masked with 1 and with 0xa in decodeChars to form the key passed to decodeString.
     */
    private const val seed = 119
    private var seedsX: CharArray = charArrayOf()
    /**
     * Set to an empty, non-null array by initTable, so the null branch in decodeString is not
     * taken after init.
     */
    private var encodedTable: ByteArray? = null
    /**
     * Passed as the third argument to the second mixing method for every char.
     */
    private var mixKey = 0L

    init {
        // initTable runs before initKey, and both must finish before create, since decodeChars
        // reads seedsX and mixKey and decodeString reads encodedTable.
        initTable()
        stateA = 0
        stateB = 1
        toggleA = 0
        toggleB = 1
        initKey()
        toggleB = (toggleA + 61) % 128
    }

    override fun invoke(): ScrollContainer {
        toggleB = (toggleA + 37) % 128
        val container = create()
        toggleB = (toggleA + 123) % 128
        return container
    }

    @Suppress("UNCHECKED_CAST")
    fun create(): ScrollContainer {
        // Length, offset and mask come from platform calls with fixed arguments, and each nested
        // if maps a value to its sign (-1, 0 or 1).
        val firstLength = 50 - AndroidCharacter.getMirror('0').code
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val firstOffset = -1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val maxVolume = AudioTrack.getMaxVolume()
        val firstMask = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
        // intern returns the pooled instance, so equal decoded strings share one object.
        val first = decodeChars(firstLength, firstOffset, firstMask).intern()
        val second = decodeChars(
            38 - TextUtils.indexOf("", '0'),
            2 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 48601).toChar()
        ).intern()
        // The cast to Set<String> is unchecked, so a wrong element type would only fail when an
        // element is read.
        val set = SetSource.load(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val options = Options(Mode.DEFAULT, 0, 252)
        val group = Group.PRIMARY
        val third = decodeChars(
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 55,
            View.MeasureSpec.getMode(0) + 41,
            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        ).intern()
        val container = ScrollContainer(first, second, set, options, group, third)
        toggleA = (toggleB + 107) % 128
        return container
    }

    private fun initKey() {
        mixKey = -5552852255737805746L
        seedsX = charArrayOf()
    }

    private fun initTable() {
        encodedTable = byteArrayOf()
    }

    // Builds a method name from encodedTable for reflective lookup.
    private fun decodeString(index: Int, offset: Int, length: Int): String {
        // The key starts at 101 - index, and each next byte adds one more table entry, so byte k
        // equals the start key plus the sum of k table entries.
        var key = 101 - index
        val size = length * 3 + 1
        var pos = 3 - offset * 3
        val table = encodedTable
        val buffer = ByteArray(size)
        // With length 0, size is 1 and last is 0, so one byte is written and the loop breaks
        // before reading the table, which is why an empty table is enough.
        val last = size - 1
        if (table == null) {
            key = pos + last
        }
        var k = 0
        while (true) {
            // pos is incremented before each step, so the first table read uses the entry after
            // the starting position.
            pos++
            buffer[k] = key.toByte()
            if (k == last) break
            key += table!![pos]
            k++
        }
        // ISO_8859_1 maps each byte to exactly one char.
        return String(buffer, Charsets.ISO_8859_1)
    }

    // Decodes `length` chars of seedsX starting at `offset`, mixing each through reflected methods.
    private fun decodeChars(length: Int, offset: Int, mask: Char): String {
        // Neither loop increments counter.index itself, so progress depends on the reflected
        // (counter, counter) call moving it forward.
        val counter = Counter()
        val buffer = LongArray(length)
        counter.index = 0
        while (counter.index < length) {
            val position = counter.index
            // offset + length must stay within seedsX, or the read throws
            // ArrayIndexOutOfBoundsException.
            val source = seedsX[offset + position]
            val methodCache = ReflectionCache.methodCache
            val mixed = try {
                // Looked up once under a fixed key in the shared cache, so later chars and later
                // calls skip the class load.
                var method = methodCache[1073987954]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 35,
                        (54922 - View.resolveSize(0, 0)).toChar(),
                        2692 - TextUtils.lastIndexOf("", '0', 0, 0)
                    ) as Class<*>
                    // seed and 1 gives 1, so nameLength is 0 and decodeString builds a one-byte
                    // name.
                    val nameKey = (seed and 1).toByte()
                    val nameLength = (nameKey - 1).toByte()
                    method = cls.getMethod(
                        decodeString(nameKey.toInt(), nameLength.toInt(), nameLength.toInt()),
                        Int::class.javaPrimitiveType
                    )
                    methodCache[1073987954] = method
                }
                (method as Method).invoke(null, source.code) as Long
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception in InvocationTargetException, so
                // rethrowing its cause surfaces the original error, while lookup failures without
                // a cause are rethrown as they are.
                throw e.cause ?: e
            }
            // The char position goes into the mix, so the same source char yields different output
            // at different positions.
            val step = counter.index.toLong()
            val result = try {
                var method = methodCache[1625422853]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 47,
                        (TextUtils.getOffsetAfter("", 0) + 60672).toChar(),
                        Color.rgb(0, 0, 0) + 16779647
                    ) as Class<*>
                    // seed and 0xa is 2, so nameLength is again 0, and the four-argument signature
                    // selects the method.
                    val nameKey = (seed and 0xa).toByte()
                    val nameLength = (nameKey - 2).toByte()
                    method = cls.getMethod(
                        decodeString(nameKey.toInt(), nameLength.toInt(), nameLength.toInt()),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[1625422853] = method
                }
                (method as Method).invoke(null, mixed, step, mixKey, mask.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            buffer[position] = result
            try {
                // Uses the same cache key as the second loop, so both passes share one advancing
                // method once either has loaded it.
                var method = methodCache[-9173745]
                if (method == null) {
                    val scale = TypedValue.complexToFloat(0)
                    val cls = ReflectionCache.loadClass(
                        (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 38,
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                        TextUtils.indexOf("", '0', 0) + 897
                    ) as Class<*>
                    val nameKey: Byte = 0
                    val nameLength: Byte = nameKey
                    method = cls.getMethod(
                        decodeString(nameKey.toInt(), nameLength.toInt(), nameLength.toInt()),
                        Any::class.java,
                        Any::class.java
                    )
                    methodCache[-9173745] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            stateB = (stateA + 33) % 128
        }
        // The second pass narrows each Long to Int and then to Char, keeping only the low 16 bits.
        val chars = CharArray(length)
        // Reset so the second pass starts again from position 0.
        counter.index = 0
        while (counter.index < length) {
            val position = counter.index
            stateA = (stateB + 3) % 128
            chars[position] = buffer[position].toInt().toChar()
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[-9173745]
                if (method == null) {
                    val axis = MotionEvent.axisFromString("") + 39
                    val state = View.resolveSizeAndState(0, 0, 0).toChar()
                    val timeout = ViewConfiguration.getZoomControlsTimeout()
                    val cls = ReflectionCache.loadClass(
                        axis,
                        state,
                        (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 895
                    ) as Class<*>
                    val nameKey: Byte = 0
                    val nameLength: Byte = nameKey
                    method = cls.getMethod(
                        decodeString(nameKey.toInt(), nameLength.toInt(), nameLength.toInt()),
                        Any::class.java,
                        Any::class.java
                    )
                    methodCache[-9173745] = method
                }
                (method as Method).invoke(null, counter, counter)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Built from the narrowed chars only, so the result has exactly length chars.
        return String(chars)
    }
}
