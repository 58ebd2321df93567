/*
 * Builds a ScrollContainer whose name and description come from decryptString. That method turns
 * each input char into a long through a reflected helper, XORs it with one mask derived from
 * seedLong, and keeps the low bits as the output char. A CryptState carries the salt and the
 * current index into every reflected helper, and each helper is cached in ReflectCache.methodCache
 * under a fixed int key. The counters flagA and flagB advance modulo 128 in invoke and
 * supplyContainer, and their parity decides whether a call returns or throws.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object DecodedContainerSupplier2 : () -> ScrollContainer {
    private var encodedBytes = ByteArray(0)
    private var encodedSalt = 54
    /**
     * This is XORed with a fixed constant to give one mask, which is applied to every char's long.
     */
    private var seedLong: Long = 1160938958931525743L
    private var cursorA = 0
    private var cursorB = 1
    private var flagA = 0
    private var flagB = 1

    init {
        // flagB starts at 1, so flagA becomes 16 before the first call.
        flagA = (flagB + 15) % 128
    }

    // Decodes a string through helpers that are resolved by reflection and cached by key.
    private fun decryptString(seed: String, salt: Int, out: Array<Any?>) {
        cursorB = (cursorA + 53) % 128
        val seedChars = seed.toCharArray()
        cursorA = (cursorB + 63) % 128
        // cs carries the salt as key and the current index into each reflected call. Neither loop
        // increments cs.index, so both rely on the advance helper to move it.
        val cs = CryptState()
        cs.key = salt
        val length = seedChars.size
        val cipher = LongArray(length)
        cs.index = 0
        while (cs.index < seedChars.size) {
            val index = cs.index
            val cipherInt = seedChars[index].code
            val longCipherInt = try {
                val methods = ReflectCache.methodCache
                var transform = methods[-948056705]
                // On first use this resolves the owner class and a method that takes an int and
                // two objects, then caches it under this key.
                if (transform == null) {
                    val owner = ReflectCache.classFor(
                        TextUtils.getTrimmedLength("") + 69,
                        (32225 - TextUtils.indexOf("", '0')).toChar(),
                        TextUtils.indexOf("", "") + 934
                    ) as Class<*>
                    transform = owner.getMethod(decodeBytes(0, 0, 1), Integer.TYPE, Any::class.java, Any::class.java)
                    methods[-948056705] = transform
                }
                (transform as Method).invoke(null, cipherInt, cs, cs) as Long
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so callers see the helper's own exception.
                throw e.cause ?: e
            }
            cipher[index] = longCipherInt xor (seedLong xor 0x34278295192ff578L)
            try {
                val methods = ReflectCache.methodCache
                var advance = methods[-1317872680]
                if (advance == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectCache.classFor(
                        46 - (ViewConfiguration.getTouchSlop() shr 8),
                        (43185 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                        1105 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>
                    advance = owner.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                    methods[-1317872680] = advance
                }
                (advance as Method).invoke(null, cs, cs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val char = CharArray(length)
        cs.index = 0
        cursorA = (cursorB + 95) % 128
        while (cs.index < seedChars.size) {
            val index = cs.index
            // Only the low 16 bits of each masked long survive the conversion to Int and then to
            // Char.
            char[index] = cipher[index].toInt().toChar()
            try {
                val methods = ReflectCache.methodCache
                var advance = methods[-1317872680]
                if (advance == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val owner = ReflectCache.classFor(
                        46 - ExpandableListView.getPackedPositionType(0L),
                        ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 43183).toChar(),
                        TextUtils.lastIndexOf("", '0', 0) + 1107
                    ) as Class<*>
                    advance = owner.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                    methods[-1317872680] = advance
                }
                (advance as Method).invoke(null, cs, cs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(char)
    }

    override fun invoke(): ScrollContainer {
        // The check uses flagA as it was before supplyContainer runs. From the initial flagA of
        // 16, step is 101 and flagB becomes 101; supplyContainer then computes 226, sets flagA to
        // 98 and returns.
        val step = flagA + 85
        flagB = step % 128
        val container = supplyContainer()
        // An even counter aborts the call.
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    fun supplyContainer(): ScrollContainer {
        val result = arrayOfNulls<Any>(1)
        decryptString("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 4621, result)
        val name = (result[0] as String).intern()
        val result3 = arrayOfNulls<Any>(1)
        decryptString("", 733 - (ViewConfiguration.getEdgeSlop() shr 16), result3)
        val description = (result3[0] as String).intern()
        // The dispatch result is cast to Set<Any>, so a value that is not a Set throws
        // ClassCastException here.
        val container = ScrollContainer(name, description, MaxWidth.dispatch(emptyArray(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Any>, Dependencies(Binding.root, 1), ContainerStyle.DEFAULT, "")
        val step = flagB + 125
        flagA = step % 128
        // An odd counter aborts the call.
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    /**
     * The output length is 1 - 2 * sizeKey. sizeKey 0 gives one byte built from offset alone, and
     * sizeKey 1 or more throws NegativeArraySizeException. Each later byte subtracts an
     * encodedBytes entry, read from index 4 - 2 * salt onward, and wraps to 8 bits.
     */
    private fun decodeBytes(salt: Int, sizeKey: Byte, offset: Int): String {
        val size = 1 - sizeKey * 2
        var value = 98 - offset
        var offsetTmp = 3 - salt * 2
        val encoded = encodedBytes
        val reconstructed = ByteArray(size)
        val last = size - 1
        var p = 0
        while (true) {
            offsetTmp++
            reconstructed[p] = value.toByte()
            if (p == last) {
                return String(reconstructed, Charsets.ISO_8859_1)
            }
            p++
            value -= encoded[offsetTmp]
        }
    }
}
