/*
 * Builds a ScrollContainer on demand: invoke delegates to createContainer, which resolves three
 * strings through resolveString, fetches a set from SettingsProvider.dispatch, a DependencyGraph
 * and ScopeDefaults.instance, and passes all six to the ScrollContainer constructor. resolveString
 * turns a span of charTable into a string by calling three static methods found by reflection,
 * whose Method objects are cached in MethodCache.methods under fixed integer keys and whose names
 * come from decodeKey. The init block sets keyBytes, charTable and key before any string is
 * resolved, because resolveString and decodeKey read them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerProvider12 : () -> ScrollContainer {
    /**
     * Byte source for decodeKey; each byte after the first in a decoded name is the running value
     * minus the next byte read from here.
     */
    private var keyBytes: ByteArray? = null
    private var keyBase = 0
    /**
     * Characters resolveString reads at offset plus index; set together with key by initCharTable.
     */
    private var charTable: CharArray = charArrayOf()
    /**
     * Passed unchanged as the third long argument to the mixing method for every character.
     */
    private var key = 0L

    // Counters that select between code paths.
    private var loopCounter = 0
    /**
     * resolveString derives loopCounter from loopState + 15 on each pass and picks a branch by its
     * parity; e.g. the starting 1 gives 16, which is even, so the first branch runs and loopState
     * then becomes (16 + 19) % 128 = 35.
     */
    private var loopState = 1
    private var callCounter = 0
    /**
     * Starts at 1; on the first invoke callCounter becomes 92, createContainer sets it to 4, and
     * callState ends as (4 + 65) % 128 = 69.
     */
    private var callState = 1

    /**
     * Runs once when the object is first used, so the key bytes and the char table are in place
     * before resolveString or decodeKey can run; callCounter starts at (1 + 63) % 128 = 64.
     */
    init {
        initKeyBytes()
        initCharTable()
        val step = callState + 63
        callCounter = step % 128
    }

    /**
     * Resolves the three strings one at a time, each through a one-slot array that resolveString
     * fills, then builds the container with arguments in the order first, second, children,
     * dependencies, defaults, third. Lengths, offsets and key chars come from platform calls, so
     * they depend on what those calls return on the device.
     */
    fun createContainer(): ScrollContainer {
        val firstLength = TextUtils.lastIndexOf("", '0', 0) + 7
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Maps the sign of the scroll friction to an offset of 0 when positive, 1 when zero and 2
        // when negative.
        val firstOffset = 1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val firstKey = (MotionEvent.axisFromString("") + 44931).toChar()
        val firstParts = arrayOfNulls<Any>(1)
        resolveString(firstLength, firstOffset, firstKey, firstParts)
        // intern returns the pooled instance, so equal strings from repeated calls share one
        // object.
        val firstValue = (firstParts[0] as String).intern()

        val secondLength = Color.alpha(0) + 52
        // (priority + 20) shr 6 is 0 for any priority from -20 to 43, so over that range the
        // offset is 6.
        val secondOffset = ((Process.getThreadPriority(0) + 20) shr 6) + 6
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The key char is code 2 when elapsed CPU time is negative, 1 when zero and 0 when
        // positive.
        val secondKey = (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
        val secondParts = arrayOfNulls<Any>(1)
        resolveString(secondLength, secondOffset, secondKey, secondParts)
        val secondValue = (secondParts[0] as String).intern()

        // The dispatch result is cast unchecked; anything that is not a Set fails here with
        // ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val children = SettingsProvider.dispatch(
            arrayOf(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencies = DependencyGraph(ScopeSource.name, 6)
        val defaults = ScopeDefaults.instance

        // MeasureSpec.getSize(0) is 0, so this string is 221 chars long.
        val thirdLength = View.MeasureSpec.getSize(0) + 221
        val thirdOffset = TextUtils.indexOf("", "", 0, 0) + 58
        val thirdKey = (KeyEvent.getMaxKeyCode() shr 16).toChar()
        val thirdParts = arrayOfNulls<Any>(1)
        resolveString(thirdLength, thirdOffset, thirdKey, thirdParts)
        val thirdValue = (thirdParts[0] as String).intern()

        val container = ScrollContainer(firstValue, secondValue, children, dependencies, defaults, thirdValue)
        val step = callState + 3
        callCounter = step % 128
        if (step % 2 != 0) {
            val unreachable = 42 / 0
            return container
        }
        return container
    }

    /**
     * Lets callers use the object as a function; it updates callCounter and callState around the
     * call but returns exactly what createContainer built.
     */
    override fun invoke(): ScrollContainer {
        val step = callState + 91
        callCounter = step % 128
        val container = createContainer()
        val next = callCounter + 65
        callState = next % 128
        if (next % 2 == 0) {
            val unreachable = 70 / 0
            return container
        }
        return container
    }

    /**
     * Decodes length characters into out[0]: the first loop fills one long per position from
     * charTable, the second narrows each long to a char. Both loops depend on the reflective
     * advance method moving cursor.index, since nothing else here changes it after the reset to 0,
     * so a loop ends only when that call brings the index to length.
     */
    private fun resolveString(
        length: Int,
        offset: Int,
        keyChar: Char,
        out: Array<Any?>
    ) {
        val cursor = Cursor()
        // One slot per output position, holding the mixed value before it is narrowed to a char.
        val result = LongArray(length)
        cursor.index = 0
        try {
            while (cursor.index < length) {
                val index = cursor.index
                val step = loopState + 15
                loopCounter = step % 128
                if (step % 2 == 0) {
                    // Reads the source char at offset + index, so offset + length must not exceed
                    // charTable's size or the read throws ArrayIndexOutOfBoundsException.
                    val ch = charTable[offset + index]
                    val methods = MethodCache.methods
                    // The first use of a key loads the class, decodes the method name and stores
                    // the Method; later passes and later calls reuse the stored Method.
                    var charMethod = methods[1073987954]
                    if (charMethod == null) {
                        val type = MethodCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 35,
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 54922).toChar(),
                            TextUtils.indexOf("", '0') + 2694
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeKey(1, 0, 0, names)
                        // Finds a public method taking one int; invoking it with a null receiver
                        // requires it to be static, and its result must be a Long.
                        charMethod = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        methods[1073987954] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, ch.code) as Long

                    var mixMethod = methods[1625422853]
                    if (mixMethod == null) {
                        val first = Color.blue(0) + 47
                        val second = ((KeyEvent.getMaxKeyCode() shr 16) + 60672).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = MethodCache.loadClass(
                            first,
                            second,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2430
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 0, names)
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = type.getMethod(
                            names[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methods[1625422853] = mixMethod
                    }
                    // Arguments in order: the transformed char, the position as a long, the shared
                    // key and the key char's code; the Long result is stored at this position.
                    result[index] = (mixMethod as Method).invoke(
                        null,
                        charValue,
                        index.toLong(),
                        key,
                        keyChar.code
                    ) as Long

                    var advanceMethod = methods[-9173745]
                    if (advanceMethod == null) {
                        val first = 38 - TextUtils.getOffsetAfter("", 0)
                        val second = View.getDefaultSize(0, 0).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = MethodCache.loadClass(
                            first,
                            second,
                            896 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeKey(2, 0, 0, names)
                        // The advance method takes two Object parameters and receives the same
                        // cursor for both.
                        advanceMethod = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                } else {
                    val ch = charTable[offset % index]
                    val methods = MethodCache.methods
                    // Uses the same cache keys as the first branch, so whichever branch runs first
                    // stores the Method both use.
                    var charMethod = methods[1073987954]
                    if (charMethod == null) {
                        val type = MethodCache.loadClass(
                            35 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (Process.getGidForName("") + 54923).toChar(),
                            2693 - (KeyEvent.getMaxKeyCode() shr 16)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeKey(1, 0, 0, names)
                        charMethod = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        methods[1073987954] = charMethod
                    }
                    val charValue = (charMethod as Method).invoke(null, ch.code) as Long

                    var mixMethod = methods[1625422853]
                    if (mixMethod == null) {
                        val first = 47 - TextUtils.getCapsMode("", 0, 0)
                        val second = (TextUtils.getOffsetAfter("", 0) + 60672).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = MethodCache.loadClass(
                            first,
                            second,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 2430
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeKey(0, 0, 0, names)
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = type.getMethod(
                            names[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methods[1625422853] = mixMethod
                    }
                    result[index] = (mixMethod as Method).invoke(
                        null,
                        charValue,
                        index.toLong(),
                        key,
                        keyChar.code
                    ) as Long

                    var advanceMethod = methods[-9173745]
                    if (advanceMethod == null) {
                        val type = MethodCache.loadClass(
                            Color.green(0) + 38,
                            View.getDefaultSize(0, 0).toChar(),
                            895 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeKey(2, 0, 0, names)
                        advanceMethod = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, cursor)
                }
                val next = loopCounter + 19
                loopState = next % 128
            }

            val result1 = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                // Keeps only the low 16 bits of each long: toInt drops the high 32 bits and toChar
                // drops the upper half of the rest, e.g. 0x10041 becomes 0x0041.
                result1[index] = result[index].toInt().toChar()
                val methods = MethodCache.methods
                var advanceMethod = methods[-9173745]
                if (advanceMethod == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = MethodCache.loadClass(
                        39 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                        896 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeKey(2, 0, 0, names)
                    advanceMethod = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    methods[-9173745] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
                // loopState carries over to the next resolveString call, so the branch chosen
                // there depends on every earlier pass.
                val next = loopCounter + 27
                loopState = next % 128
            }
            // Callers read the string from out[0] and cast it, so this slot must be filled before
            // returning normally.
            out[0] = String(result1)
        } catch (throwable: Throwable) {
            // Reflective calls wrap their failures; rethrow the original cause.
            throw throwable.cause ?: throwable
        }
    }

    /**
     * Sets the mixing key and the source table resolveString reads; nothing else in this object
     * assigns either.
     */
    private fun initCharTable() {
        key = -5360771923138118666L
        charTable = charArrayOf()
    }

    /**
     * Builds a string of size * 4 + 1 bytes: the first byte is seed + 99 and each later byte is
     * the previous value minus keyBytes at the next position, starting at index 4 - offset * 2.
     * With size 0, as in every call here, length is 1, so it stores only seed + 99 and returns
     * before reading keyBytes.
     */
    private fun decodeKey(seed: Int, size: Byte, offset: Short, result: Array<Any?>) {
        var value = seed + 99
        val source = keyBytes
        val length = size * 4 + 1
        var position = 3 - offset * 2
        val decoded = ByteArray(length)
        val last = length - 1
        var index = 0
        // When keyBytes is null the start value is lowered by last; with size 0, last is 0, so the
        // start stays seed + 99.
        if (source == null) {
            value += -last
        }
        while (true) {
            position++
            decoded[index] = value.toByte()
            // The loop ends only by this return, after the byte at index last is written.
            if (index == last) {
                // Each byte becomes one char with a zero high byte.
                result[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -source!![position]
        }
    }

    /**
     * Runs first in init, so keyBytes is set before any decodeKey call.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyBase = 160
    }
}
