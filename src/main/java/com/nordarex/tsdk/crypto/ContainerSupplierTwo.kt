/*
 * Builds a ScrollContainer from two strings that are decoded at runtime. decryptString sends each
 * char of its input, with a cursor carrying the given size as key, to a reflected static method
 * that returns a Long. It XORs each result with a fixed mask, and a second pass narrows the longs
 * back to chars. The reflected methods come from RuntimeLoader classes and are cached in the
 * shared RuntimeLoader.methodCache under fixed int keys. Their names are produced by decodeName
 * from nameData.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies a [ScrollContainer] whose strings are decoded char by char with a
 * long key, using methods looked up reflectively on classes provided by [RuntimeLoader].
 */
internal object ContainerSupplierTwo : () -> ScrollContainer {

    private var nameData: ByteArray? = byteArrayOf()
    /**
     * XORed with another constant to form the mask applied to every Long result; the combined mask
     * never changes.
     */
    private val keyMask = 8934255359535139319L

    override fun invoke(): ScrollContainer = buildContainer()

    /**
     * Output length always equals keyStr's length, so an empty keyStr yields an empty string
     * without any reflective call.
     */
    private fun decryptString(keyStr: String, size: Int, out: Array<String?>) {
        val chars = keyStr.toCharArray()
        val cursor = KeyedCharCursor()
        // The per-char method reads this key through the cursor it receives twice, so every char
        // of one string shares the same key.
        cursor.key = size
        val length = chars.size
        val result = LongArray(length)
        cursor.position = 0
        while (cursor.position < chars.size) {
            val pos = cursor.position
            val k = try {
                val cache = RuntimeLoader.methodCache
                var method = cache[-948056705]
                if (method == null) {
                    val loaded = RuntimeLoader.loadClass(
                        69 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (32226 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                        933 - TextUtils.lastIndexOf("", '0')
                    ) as Class<*>
                    val name = arrayOfNulls<String>(1)
                    decodeName(0, 0, 0, name)
                    method = loaded.getMethod(name[0], Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[-948056705] = method
                }
                (method as Method).invoke(null, chars[pos].code, cursor, cursor) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Each Long result is XORed with the fixed mask before being stored.
            result[pos] = k xor (keyMask xor 0x34278295192FF578L)
            // Advances the cursor.
            try {
                // Both loops share cache key -1317872680, so a lookup made in the first loop is
                // reused here and in the second.
                val cache = RuntimeLoader.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val loaded = RuntimeLoader.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 46,
                        (43184 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                        1105 - TextUtils.indexOf("", '0', 0)
                    ) as Class<*>
                    val name = arrayOfNulls<String>(1)
                    decodeName(0, 0, 1, name)
                    method = loaded.getMethod(name[0], Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        val output = CharArray(length)
        cursor.position = 0
        while (cursor.position < chars.size) {
            val pos = cursor.position
            // toInt().toChar() keeps only the low 16 bits; for example, 0x10041 becomes char code
            // 0x0041.
            output[pos] = result[pos].toInt().toChar()
            // Advances the cursor.
            try {
                val cache = RuntimeLoader.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val loaded = RuntimeLoader.loadClass(
                        View.resolveSizeAndState(0, 0, 0) + 46,
                        (Process.getGidForName("") + 43185).toChar(),
                        1106 - View.resolveSize(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<String>(1)
                    decodeName(0, 0, 1, name)
                    method = loaded.getMethod(name[0], Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(output)
    }

    /**
     * The parameter order differs from ContainerSupplierOne's decodeName. The output has 1 - size
     * * 3 bytes, starting with seed + 97. With size 0 it is a single char and nameData is never
     * read: seed 0 gives code 97 and seed 1 gives 98.
     */
    private fun decodeName(offset: Byte, size: Byte, seed: Int, out: Array<String?>) {
        var value = seed + 97
        val source = nameData
        val length = 1 - size * 3
        var index = 3 - offset * 4
        val result = ByteArray(length)
        val last = length - 1
        if (source == null) {
            value = last + -index
        }
        var pos = 0
        while (true) {
            result[pos] = value.toByte()
            if (pos == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // index is incremented before each read, so the first byte read is at 4 - offset * 4.
            index++
            pos++
            value += -source!![index]
        }
    }

    /**
     * The two keys passed to decryptString come from platform calls subtracted from fixed numbers.
     */
    private fun buildContainer(): ScrollContainer {
        val epdKeyOut = arrayOfNulls<String?>(1)
        decryptString("", 46507 - KeyEvent.getDeadChar(0, 0), epdKeyOut)
        val epdKey = epdKeyOut[0]!!.intern()

        val imgOut = arrayOfNulls<String?>(1)
        decryptString("", 65063 - Color.blue(0), imgOut)
        val epdUrl = imgOut[0]!!.intern()

        val filter = MaxWidthHelper.build(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val params = AnimationHolder(HierarchyListener.dragListener, -1, -1)
        val resolver = YHolder.DEFAULT

        // The decoded URL goes in the second slot, where ContainerSupplierOne passes its partial
        // key, and the last slot gets an empty string.
        return ScrollContainer(epdKey, epdUrl, filter, params, resolver, "")
    }
}
