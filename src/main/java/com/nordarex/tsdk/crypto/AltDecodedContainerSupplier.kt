/*
 * Builds a ScrollContainer whose name and description strings are produced at call time by
 * decryptString, which maps an input source through a char table and integer helpers fetched by
 * reflection. Each reflected Method is looked up once and kept in ReflectCache.methodCache under a
 * fixed int key, and decodeBytes supplies the method names from encodedBytes. Shared counters
 * cursorA to cursorD are advanced modulo 128, and the parity of their sums picks branches, so
 * results depend on how many calls came before. invoke delegates to supplyContainer and then
 * checks a counter.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a Kotlin object it has a single instance, so every field below, counters included, carries
 * over between calls and is shared by all callers.
 */
internal object AltDecodedContainerSupplier : () -> ScrollContainer {
    /**
     * decodeBytes reads this from index 4 upward and the shift lookup reads index 3, so it must be
     * long enough for those reads.
     */
    private var encodedBytes = ByteArray(0)
    private var encodedSalt = 76
    /**
     * The four cursors stay within 0..127 through the % 128 steps, and the parity of their sums
     * decides which branch runs.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var cursorC = 0
    private var cursorD = 1
    private var flagA = true
    private var flagB = true

    /**
     * decryptString maps each char through a reflected helper into a local copy; the field itself
     * is not overwritten.
     */
    private var tableChars = CharArray(0)
    /**
     * A reflected helper turns this into the int that is taken from each table char during
     * decoding.
     */
    private var seedInt = 1517327327

    init {
        cursorD = (cursorC + 35) % 128
    }

    // Decodes a string from a byte, int or char source through a lookup table and reflectively resolved helpers.
    private fun decryptString(
        seedOrZero: String?,
        seed: String?,
        seedArr: IntArray?,
        salt: Int,
        out: Array<Any?>
    ) {
        // flagB selects the byte path; otherwise flagA selects the int path, and the char path
        // runs last. Whichever source the chosen path reads must be non-null, or its !! throws.
        var digest: ByteArray? = null
        if (seed != null) {
            val step = cursorA + 107
            cursorB = step % 128
            // When cursorA + 107 is even the method stops with NullPointerException after
            // encoding, so only the odd case goes on; ISO-8859-1 gives one byte per char.
            if (step % 2 == 0) {
                seed.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            digest = seed.toByteArray(Charsets.ISO_8859_1)
            cursorA = (cursorB + 29) % 128
        }
        var seedChars: CharArray? = null
        if (seedOrZero != null) {
            val step = cursorA + 109
            cursorB = step % 128
            if (step % 2 == 0) {
                seedOrZero.toCharArray()
                throw NullPointerException()
            }
            seedChars = seedOrZero.toCharArray()
        }

        // The byte and char loops never increment tb.index themselves. They depend on the
        // reflected advance call, which receives tb twice, to move it forward.
        val tb = TableCursor()

        // Decode each char of the table into a local copy
        var table = tableChars
        if (table.isNotEmpty()) {
            val cipherLen = table.size
            val decodedChars = CharArray(cipherLen)
            for (i in 0 until cipherLen) {
                val x = table[i].code
                val c = try {
                    val methods = ReflectCache.methodCache
                    // A null entry means first use. The owner class is resolved through
                    // ReflectCache.classFor, decodeBytes gives the method name, and the Method is
                    // stored under the same key for later chars and calls.
                    var decode = methods[437526885]
                    if (decode == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectCache.classFor(
                            51 - (ViewConfiguration.getEdgeSlop() shr 16),
                            ((ViewConfiguration.getPressedStateDuration() shr 16) + 15254).toChar(),
                            424 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                        ) as Class<*>
                        decode = owner.getMethod(decodeBytes(0, 0, 0), Integer.TYPE)
                        methods[437526885] = decode
                    }
                    (decode as Method).invoke(null, x) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause lets callers see the original error, and other failures
                    // pass through unchanged.
                    throw e.cause ?: e
                }
                decodedChars[i] = c
            }
            table = decodedChars
        }

        val modIdx = seedInt
        val invoke = try {
            val methods = ReflectCache.methodCache
            var shift = methods[-1505531103]
            if (shift == null) {
                val owner = ReflectCache.classFor(
                    KeyEvent.getDeadChar(0, 0) + 42,
                    (android.os.Process.myTid() shr 22).toChar(),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1152
                ) as Class<*>
                val key = (-encodedBytes[3]).toByte()
                shift = owner.getMethod(decodeBytes(0, key.toInt(), (key - 3).toByte().toShort()), Integer.TYPE)
                methods[-1505531103] = shift
            }
            (shift as Method).invoke(null, modIdx) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        if (flagB) {
            // Map each digest byte, read from the end, to the table
            val bytes = digest!!
            tb.length = bytes.size
            val decoded = CharArray(tb.length)
            tb.index = 0
            while (true) {
                val i = tb.index
                var last = tb.length
                if (i >= last) {
                    out[0] = String(decoded)
                    return
                }
                // Decrementing turns the length into the last index, so bytes[last - i] reads from
                // the end: with three bytes, i = 0 reads bytes[2] and i = 2 reads bytes[0]. Each
                // signed byte plus salt picks a table char, and invoke is subtracted from it.
                last--
                decoded[i] = (table[bytes[last - i] + salt].code - invoke).toChar()
                try {
                    val methods = ReflectCache.methodCache
                    var advance = methods[1644889849]
                    if (advance == null) {
                        val owner = ReflectCache.classFor(
                            (ViewConfiguration.getTapTimeout() shr 16) + 33,
                            (TextUtils.getOffsetBefore("", 0) + 60900).toChar(),
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 1228
                        ) as Class<*>
                        advance = owner.getMethod(decodeBytes(0, 1, 0), Any::class.java, Any::class.java)
                        methods[1644889849] = advance
                    }
                    (advance as Method).invoke(null, tb, tb)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (!flagA) {
            // Map each int, read from the end, to the table
            val ints = seedArr!!
            tb.length = ints.size
            val decoded = CharArray(tb.length)
            var i = 0
            while (true) {
                // This path keeps its own counter and writes it into tb.index on each pass, with
                // no reflected advance. Ints are read from the end, as on the byte path, but salt
                // is subtracted.
                tb.index = i
                i = tb.index
                var last = tb.length
                if (i >= last) {
                    break
                }
                last--
                decoded[i] = (table[ints[last - i] - salt].code - invoke).toChar()
                i++
            }
            out[0] = String(decoded)
            return
        }
        val chars = seedChars!!
        tb.length = chars.size
        val decoded = CharArray(tb.length)
        tb.index = 0
        while (true) {
            val i = tb.index
            var last = tb.length
            if (i >= last) {
                out[0] = String(decoded)
                return
            }
            // Each char picks its formula from the parity of cursorB + 61, which also sets
            // cursorA. The odd branch reads chars[last * i] and shifts the table char left by
            // invoke instead of subtracting it.
            val step = cursorB + 61
            cursorA = step % 128
            if (step % 2 != 0) {
                decoded[i] = (table[chars[(last shl 0) * i].code + salt].code shl invoke).toChar()
                try {
                    val methods = ReflectCache.methodCache
                    var advance = methods[1644889849]
                    if (advance == null) {
                        val owner = ReflectCache.classFor(
                            33 - TextUtils.indexOf("", ""),
                            (AndroidCharacter.getMirror('0').code + 60852).toChar(),
                            MotionEvent.axisFromString("") + 1229
                        ) as Class<*>
                        advance = owner.getMethod(decodeBytes(0, 1, 0), Any::class.java, Any::class.java)
                        methods[1644889849] = advance
                    }
                    (advance as Method).invoke(null, tb, tb)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // This uses the same end-first read as the byte path, with salt subtracted from
                // the char code before the table lookup.
                last--
                decoded[i] = (table[chars[last - i].code - salt].code - invoke).toChar()
                try {
                    val methods = ReflectCache.methodCache
                    var advance = methods[1644889849]
                    if (advance == null) {
                        val first = Color.red(0) + 33
                        val uptime = SystemClock.uptimeMillis()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectCache.classFor(
                            first,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 60899).toChar(),
                            1229 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        ) as Class<*>
                        advance = owner.getMethod(decodeBytes(0, 1, 0), Any::class.java, Any::class.java)
                        methods[1644889849] = advance
                    }
                    (advance as Method).invoke(null, tb, tb)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    override fun invoke(): ScrollContainer {
        val step = cursorC + 57
        cursorD = step % 128
        val container = supplyContainer()
        // supplyContainer leaves cursorD alone, so next depends only on the cursorC seen at entry.
        // From cursorC 0, cursorD becomes 57, next is 108 and cursorC becomes 108, so the
        // container is returned.
        val next = cursorD + 51
        cursorC = next % 128
        // An odd counter aborts the call.
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    fun supplyContainer(): ScrollContainer {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // zero is the sign of the scroll friction, so a positive friction gives the name a salt of
        // 127.
        val zero = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
        val result = arrayOfNulls<Any>(1)
        decryptString(null, "", null, zero + 126, result)
        val name = (result[0] as String).intern()
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        // This is the sign of the zoom-controls timeout, so a positive timeout gives the
        // description a salt of 127.
        val a = if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1
        val result1 = arrayOfNulls<Any>(1)
        decryptString(null, "", null, 128 - a, result1)
        val description = (result1[0] as String).intern()
        // The dispatch result is cast to Set<Any>; any value that is not a Set makes this line
        // throw ClassCastException.
        val container = ScrollContainer(name, description, MaxWidth.dispatch(emptyArray(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Any>, Dependencies(Binding.root, 8), ContainerStyle.DEFAULT, "")
        cursorC = (cursorD + 119) % 128
        return container
    }

    /**
     * Builds units * 4 + 1 bytes. The first byte is seed + 103, and each later byte adds the next
     * encodedBytes entry, read from index 4 - 3 * start onward because position is bumped before
     * use. units 0 gives a single byte made from seed alone. The sums wrap to 8 bits, and
     * ISO-8859-1 turns each byte into one char.
     */
    private fun decodeBytes(start: Byte, seed: Int, units: Short): String {
        var value = seed + 103
        val encoded = encodedBytes
        var position = 3 - start * 3
        val decoded = ByteArray(units * 4 + 1)
        val last = decoded.size - 1
        var index = 0
        while (true) {
            decoded[index] = value.toByte()
            position++
            if (index == last) {
                return String(decoded, Charsets.ISO_8859_1)
            }
            index++
            value += encoded[position]
        }
    }
}
