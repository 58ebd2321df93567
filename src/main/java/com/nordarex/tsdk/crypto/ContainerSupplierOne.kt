/*
 * Builds a ScrollContainer from three strings decoded at runtime, then adds a filter set, an
 * AnimationHolder and YHolder.DEFAULT. decryptString turns the shared charTable into a char slice.
 * It then reworks that slice in stages: per-char transforms, rotation, reversal and subtraction.
 * The per-char transforms are static methods found by reflection on classes from RuntimeLoader.
 * Their names are built by decodeName from nameData, and each Method is cached in
 * RuntimeLoader.methodCache under a fixed int key, so the lookup runs once per key.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Supplies a [ScrollContainer] whose strings are decoded at runtime through
 * methods looked up reflectively on classes provided by [RuntimeLoader].
 */
internal object ContainerSupplierOne : () -> ScrollContainer {

    /**
     * Byte source for decodeName: after the first byte, each further name byte is the running
     * value minus the next byte read from here.
     */
    private var nameData: ByteArray? = byteArrayOf()
    /**
     * Shared table that decryptString maps char by char into a fresh copy before taking its slice.
     */
    private var charTable: CharArray? = charArrayOf()

    override fun invoke(): ScrollContainer = buildContainer()

    /**
     * indices holds, in order, the slice start, slice length, a value subtracted from every char
     * and a left-rotation count. The decoded string is written to out[0].
     */
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun decryptString(reverse: Boolean, indices: IntArray, keyStr: String?, out: Array<String?>) {
        // When present, these bytes choose per position which two-argument transform applies. A
        // null keyStr skips that whole stage.
        val bytes: ByteArray? = keyStr?.let { (it as java.lang.String).getBytes("") }
        val cursor = CharCursor()
        val size = indices[0]
        val length = indices[1]
        val iv = indices[2]
        val off = indices[3]

        // Decode the shared table first; the static table itself stays untouched.
        var base = charTable
        if (base != null) {
            val source: CharArray = base
            val decoded = CharArray(source.size)
            for (i in source.indices) {
                decoded[i] = try {
                    val cache = RuntimeLoader.methodCache
                    // RuntimeLoader.methodCache is shared with ContainerSupplierTwo, so each fixed
                    // key here must stay distinct from the keys used there.
                    var method = cache[436394827]
                    if (method == null) {
                        val loaded = RuntimeLoader.loadClass(
                            51 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (15254 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 424
                        ) as Class<*>
                        val name = arrayOfNulls<String>(1)
                        decodeName(0, 0, 0, name)
                        method = loaded.getMethod(name[0], Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, source[i].code) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause so callers see the invoked method's own exception instead
                    // of a reflection wrapper. A throwable with no cause is rethrown unchanged.
                    throw e.cause ?: e
                }
            }
            base = decoded
        }

        var chars = CharArray(length)
        // Takes length chars starting at size from the mapped table. size + length must not exceed
        // the table size.
        System.arraycopy(base, size, chars, 0, length)

        if (bytes != null) {
            val decoded = CharArray(length)
            cursor.position = 0
            // Each transform gets the previously decoded char as its second argument, so every
            // output depends on the one before it. The chain starts from the zero char.
            var previous = '\u0000'
            while (cursor.position < length) {
                val pos = cursor.position
                // A byte value of exactly 1 selects the method named with seed 1; any other value
                // selects the seed-19 method. bytes needs at least length entries.
                if (bytes[pos].toInt() == 1) {
                    decoded[pos] = try {
                        val cache = RuntimeLoader.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val loaded = RuntimeLoader.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 34,
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 1195
                            ) as Class<*>
                            val name = arrayOfNulls<String>(1)
                            decodeName(1, 0, 0, name)
                            method = loaded.getMethod(
                                name[0], Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, chars[pos].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    decoded[pos] = try {
                        val cache = RuntimeLoader.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val loaded = RuntimeLoader.loadClass(
                                69 - Color.blue(0),
                                (MotionEvent.axisFromString("") + 32227).toChar(),
                                934 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<String>(1)
                            decodeName(19, 0, 0, name)
                            method = loaded.getMethod(
                                name[0], Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, chars[pos].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Read after the store, so the next step chains from this position's output rather
                // than its input.
                previous = decoded[cursor.position]
                // Advances the cursor.
                try {
                    // The loop only ends if this reflected call, which receives the cursor as both
                    // arguments, moves cursor.position forward.
                    val cache = RuntimeLoader.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        method = (RuntimeLoader.loadClass(
                            MotionEvent.axisFromString("") + 52,
                            ExpandableListView.getPackedPositionType(0L).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 42
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = decoded
        }

        // Rotates left by off, which must lie in 0..length. For example, "abcde" with off 2
        // becomes "cdeab": tmp[0..1] goes to the tail and tmp[2..4] goes to the front.
        if (off > 0) {
            val tmp = CharArray(length)
            System.arraycopy(chars, 0, tmp, 0, length)
            System.arraycopy(tmp, 0, chars, length - off, off)
            System.arraycopy(tmp, off, chars, 0, length - off)
        }

        // Runs after rotation, so "cdeab" becomes "baedc". Swapping the two steps would give a
        // different result.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                reversed[cursor.position] = chars[length - cursor.position - 1]
                cursor.position++
            }
            chars = reversed
        }

        if (iv > 0) {
            cursor.position = 0
            while (cursor.position < length) {
                // Subtracts indices[2], the same value as iv, from each char code; with iv 3, 'd'
                // (100) becomes 'a' (97).
                chars[cursor.position] = chars[cursor.position] - indices[2]
                cursor.position++
            }
        }

        out[0] = String(chars)
    }

    /**
     * Produces size * 3 + 1 bytes. The first is seed * 3 + 65 and each later byte subtracts the
     * next nameData byte, starting at index 4 - offset * 4. With size 0 the result is one char and
     * nameData is never read; for example, seed 1 gives code 68.
     */
    private fun decodeName(seed: Short, offset: Byte, size: Byte, out: Array<String?>) {
        val source = nameData
        var index = 4 - offset * 4
        var value = seed * 3 + 65
        val length = size * 3 + 1
        val result = ByteArray(length)
        // With no nameData the starting value becomes index - value, and reading starts one byte
        // later.
        if (source == null) {
            value = -value + index++
        }
        var pos = 0
        while (true) {
            val next = pos + 1
            // toByte keeps only the low 8 bits of the running value.
            result[pos] = value.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![index]
            index++
            value = -delta + value
            pos = next
        }
    }

    /**
     * Decodes the two key strings and the image URL, interning each. It then passes them to
     * ScrollContainer in the order key, partial key, filter, params, resolver, URL.
     */
    private fun buildContainer(): ScrollContainer {
        val epdKeyOut = arrayOfNulls<String?>(1)
        decryptString(true, intArrayOf(), "", epdKeyOut)
        val epdKey = epdKeyOut[0]!!.intern()

        val partialKeyOut = arrayOfNulls<String?>(1)
        decryptString(true, intArrayOf(), "", partialKeyOut)
        val sandboxPartialKey = partialKeyOut[0]!!.intern()

        // The last argument is the current time truncated to Int, so it changes between calls.
        val filter = MaxWidthHelper.build(arrayOf<Any>(), -1852072692, 1852072694, System.currentTimeMillis().toInt()) as Set<*>
        val params = AnimationHolder(HierarchyListener.dragListener, 0, 261)
        val resolver = YHolder.DEFAULT

        val imgOut = arrayOfNulls<String?>(1)
        decryptString(true, intArrayOf(), "", imgOut)
        val epdImageUrl = imgOut[0]!!.intern()

        return ScrollContainer(epdKey, sandboxPartialKey, filter, params, resolver, epdImageUrl)
    }
}
