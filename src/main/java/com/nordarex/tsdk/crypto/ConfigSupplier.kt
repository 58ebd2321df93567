/*
 * Supplies an AdditionalPinpadConfiguration when the object is invoked as a function. opaque()
 * builds it from three strings made by decodeString, a string set from SetProvider.dispatch, a
 * Dependencies value and Defaults.DEFAULT. decodeString maps a character table and seedY through
 * methods found by reflection and cached in ReflectionRegistry.methodCache, with method names
 * built by decodeName. All private fields are shared mutable state: init must run initNameTable
 * and initTables before any decoding, and invoke and opaque advance the stateA and stateB counters
 * on each call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ConfigSupplier : () -> AdditionalPinpadConfiguration {
    /**
     * Byte table read by decodeName; when it is null, decodeName takes a branch that never reads
     * it.
     */
    private var keyBytes: ByteArray? = null
    private var seed = 0
    private var decodeChars: CharArray? = null
    /**
     * Together with useByteInput this picks the decodeString branch: bytes first when useByteInput
     * is set, otherwise indices when this is false, otherwise the char array.
     */
    private var useCharInput = false
    private var useByteInput = false
    /**
     * Passed through a reflective Int-to-Int method to get the amount subtracted from every
     * decoded char.
     */
    private var seedY = 0
    private var opIndex = 0
    private var opNext = 0
    /**
     * stateA and stateB are counters kept in 0..127 by the % 128 steps; their parity picks
     * branches in init and invoke.
     */
    private var stateA = 0
    private var stateB = 0

    init {
        initNameTable()
        opIndex = 0
        opNext = 1
        stateA = 0
        stateB = 1
        initTables()
        // With stateB at 1, i is 68, so stateA becomes 68 and the even value skips the throw.
        val i = stateB + 67
        stateA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes a string from [bytesText], [indices] or [text] through the character table.
    private fun decodeString(text: String?, bytesText: String?, indices: IntArray?, offset: Int, out: Array<Any?>) {
        val bytes = bytesText?.toByteArray(charset(""))
        val chars = text?.toCharArray()
        // Holds position and limit, and is passed to the reflective step method, so both this loop
        // and that method see the same cursor.
        val cursor = DecodeCursor()
        var table = decodeChars
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (i in 0 until length) {
                val c = table[i]
                val charValue: Char
                try {
                    val cache = ReflectionRegistry.methodCache
                    // Each reflective method is looked up once per integer key and stored in
                    // methodCache, so later calls skip getMethod.
                    var method = cache[437526885]
                    if (method == null) {
                        val owner = ReflectionRegistry.resolveClass(
                            50 - MotionEvent.axisFromString(""),
                            (ExpandableListView.getPackedPositionType(0L) + 15254).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 424
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 3, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[437526885] = method
                    }
                    charValue = (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the target's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the target's own exception.
                    throw e.cause ?: e
                }
                mapped[i] = charValue
            }
            table = mapped
        }
        val currentSeed = seedY
        val intValue: Int
        try {
            val cache = ReflectionRegistry.methodCache
            var method = cache[-1505531103]
            if (method == null) {
                val owner = ReflectionRegistry.resolveClass(
                    TextUtils.indexOf("", "", 0) + 42,
                    View.MeasureSpec.getMode(0).toChar(),
                    1151 - TextUtils.indexOf("", '0', 0)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-1505531103] = method
            }
            intValue = (method as Method).invoke(null, currentSeed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Reads bytes from end to start: output position p takes bytes[limit - 1 - p], so for
        // three bytes outputs 0, 1, 2 come from bytes 2, 1, 0. Each byte plus offset indexes the
        // table, and intValue is subtracted from the char found.
        if (useByteInput) {
            val i1 = opNext + 95
            opIndex = i1 % 128
            cursor.limit = bytes!!.size
            val result = CharArray(cursor.limit)
            cursor.position = 0
            while (true) {
                val position = cursor.position
                var limit = cursor.limit
                if (position >= limit) {
                    out[0] = String(result)
                    return
                }
                limit--
                result[position] = (table!![bytes[limit - position] + offset].code - intValue).toChar()
                // The loop never changes cursor.position itself, so it ends only when this call,
                // given the cursor, moves it past the limit.
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionRegistry.resolveClass(
                            globalActionKeyTimeout.compareTo(0L) + 32,
                            (60900 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            1228 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Index path: unlike the other two, this loop steps i1 itself and writes it back into
        // cursor.position each round.
        if (!useCharInput) {
            var i1 = 0
            cursor.limit = indices!!.size
            val result = CharArray(cursor.limit)
            while (true) {
                cursor.position = i1
                i1 = cursor.position
                var limit = cursor.limit
                if (i1 >= limit) {
                    out[0] = String(result)
                    return
                }
                val i2 = opIndex + 27
                opNext = i2 % 128
                if (i2 % 2 == 0) {
                    result[i1] = (table!![indices[limit % 0 + i1] shl offset].code - intValue).toChar()
                    i1--
                    continue
                }
                // Same reversed read as the byte path, but the offset is subtracted from the index
                // instead of added.
                limit--
                result[i1] = (table!![indices[limit - i1] - offset].code - intValue).toChar()
                i1++
            }
        }
        // Char path: the parity of opNext + 115 picks which of the two writes below is used, and
        // both rely on the reflective step to advance the cursor.
        cursor.limit = chars!!.size
        val result = CharArray(cursor.limit)
        cursor.position = 0
        while (true) {
            val position = cursor.position
            var limit = cursor.limit
            if (position >= limit) {
                out[0] = String(result)
                return
            }
            val i1 = opNext + 115
            opIndex = i1 % 128
            if (i1 % 2 != 0) {
                result[position] =
                    (table!![chars[(limit ushr 0) shr position].code shl offset].code shr intValue).toChar()
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val owner = ReflectionRegistry.resolveClass(
                            KeyEvent.getModifierMetaStateMask().toByte() + 34,
                            (60900 - (Process.myPid() shr 22)).toChar(),
                            1228 - View.MeasureSpec.makeMeasureSpec(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Reversed read: chars[limit - 1 - position] minus offset indexes the table, then
                // intValue is subtracted.
                limit--
                result[position] = (table!![chars[limit - position].code - offset].code - intValue).toChar()
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionRegistry.resolveClass(
                            33 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            (60901 - elapsedRealtime.compareTo(0L)).toChar(),
                            1228 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 2, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Returns opaque()'s result. stateB stays odd: it starts at 1, and each return sets it to
     * opaque's even stateA plus 51, mod 128. So stateB + 19 is even and the return branch is
     * taken; for example 1 gives i = 20, opaque sets stateA to 24, then stateB becomes 75, and
     * next time 94 is again even.
     */
    override fun invoke(): AdditionalPinpadConfiguration {
        val i = stateB + 19
        stateA = i % 128
        if (i % 2 == 0) {
            val container = opaque()
            val i1 = stateA + 51
            stateB = i1 % 128
            return container
        }
        opaque()
        throw NullPointerException()
    }

    /**
     * Decodes three strings with offsets taken from platform calls, gets the key set and the
     * persistence and environment values, and combines them into one configuration.
     */
    @Suppress("UNCHECKED_CAST")
    fun opaque(): AdditionalPinpadConfiguration {
        val i = (Process.myPid() shr 22) + 127
        val out = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i, out)
        // Interned so that equal decoded strings share one instance.
        val primaryText = (out[0] as String).intern()

        // Color.rgb(0, 0, 0) is -16777216, so this offset is -16777089 + 16777216 = 127.
        val i1 = -16777089 - Color.rgb(0, 0, 0)
        val out1 = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i1, out1)
        val secondaryText = (out1[0] as String).intern()

        // The unchecked cast only checks that the result is a Set; a set holding non-String
        // elements would fail later, when an element is read as a String.
        val keySet = SetProvider.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val persistence = Dependencies(Sources.DEFAULT_SOURCE, 3)
        val environment = Defaults.DEFAULT

        val i2 = 127 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val out2 = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i2, out2)
        val extraText = (out2[0] as String).intern()

        val container = AdditionalPinpadConfiguration(primaryText, secondaryText, keySet, persistence, environment, extraText)
        val i3 = stateB + 23
        stateA = i3 % 128
        return container
    }

    /**
     * Sets both input flags to true, so decodeString takes the byte path; also sets the seedY used
     * for the subtraction and the character table.
     */
    private fun initTables() {
        useCharInput = true
        useByteInput = true
        seedY = 1517327163
        decodeChars = charArrayOf()
    }

    // Builds a reflective member name from the byte table.
    private fun decodeName(count: Int, shift: Short, base: Int, out: Array<Any?>) {
        // A count of n gives 3n + 1 bytes. With count 0 only one byte is written: k starts equal
        // to last, so the table is never read.
        val length = count * 3 + 1
        var pos = 4 - shift * 3
        var value = 106 - base
        val table = keyBytes
        val buf = ByteArray(length)
        val last = length - 1
        var k: Int
        // With no table, value restarts at last minus the start position instead of 106 - base.
        if (table == null) {
            val start = pos
            k = 0
            pos++
            value = last + -start
        } else {
            k = 0
        }
        // Each round writes value and then subtracts the next table byte, so byte k is the first
        // value minus the sum of k table bytes, cut to 8 bits.
        while (true) {
            buf[k] = value.toByte()
            if (k == last) {
                // This String constructor uses a high byte of 0, so each byte becomes the char
                // with the same low 8 bits, in 0..255.
                out[0] = java.lang.String(buf, 0).toString()
                return
            }
            k++
            val b = table!![pos]
            pos++
            value += -b
        }
    }

    /**
     * Runs first in init, so keyBytes is set before decodeName can be reached through initTables
     * or decodeString.
     */
    private fun initNameTable() {
        keyBytes = byteArrayOf()
        seed = 142
    }
}
