/*
 * Builds a ScrollContainer from three strings decoded at runtime, a set from SetProvider, a
 * Dependencies value and ContainerMode.DEFAULT, and invoke exposes it as a zero-argument function.
 * decryptString makes two passes over a DecodeCursor. The first turns each char into a Long
 * through a reflected method and XORs it with sequenceKey, and the second keeps the low 16 bits of
 * each Long as a char. The reflected methods are cached in TextScaleX.cache and named by
 * decodeName, so init sets decodeTable and sequenceKey before any decoding.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactory55 : () -> Any? {

    private var decodeTable: ByteArray? = null
    private var decodeSeed = 0

    /**
     * XORed with a fixed constant before it is applied in decryptString, so every position is
     * masked with the same 64-bit value.
     */
    private var sequenceKey = 0L

    private var counterA = 0
    private var counterB = 0

    private var flagA = 0
    private var flagB = 0

    init {
        initTables()
        counterA = 0
        counterB = 1
        flagA = 0
        flagB = 1

        initSequenceKey()
        // flagA is 0 here, so _idx is 89, which is odd; the branch is skipped and flagB starts at
        // 89.
        var _idx = flagA + 89
        flagB = _idx % 128
        if (_idx % 2 == 0) {
            val _unused = 49 / 0
        }
    }

    /**
     * s must be non-null, since encrypted!! throws otherwise; an empty s yields an empty string
     * because both loops are skipped.
     */
    private fun decryptString(s: String?, key: Int): String {
        val cachedMethods = TextScaleX.cache
        val encrypted = s?.toCharArray()
        if (s != null) {
            counterB = (counterA + 45) % 128
        }
        val buffer = DecodeCursor()
        buffer.key = key
        val seed = LongArray(encrypted!!.size)
        buffer.index = 0
        counterB = (counterA + 29) % 128

        // Only the reflective calls receive buffer, so the loop ends only when one of them moves
        // buffer.index forward.
        while (buffer.index < encrypted.size) {
            val position = buffer.index
            try {
                var m = cachedMethods[-948056705] as? Method
                if (m == null) {
                    m = (TextScaleX.loadClass(
                        69 - (ViewConfiguration.getScrollBarSize() shr 8),
                        (View.resolveSizeAndState(0, 0, 0) + 32226).toChar(),
                        935 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
                    ) as Class<*>).getMethod(decodeName(0, 0, 0), Int::class.java, Any::class.java, Any::class.java).also { cachedMethods[-948056705] = it }
                }
                seed[position] = (m.invoke(null, encrypted[position].code, buffer, buffer) as Long)
            } catch (e: Throwable) {
                // reflective failures surface their underlying cause
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
            seed[position] = seed[position].xor(sequenceKey.xor(0x34278295192ff578L))
            try {
                var m = cachedMethods[-1317872680] as? Method
                if (m == null) {
                    m = (TextScaleX.loadClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 46,
                        (43184 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                        1106 - View.resolveSize(0, 0)
                    ) as Class<*>).getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java).also { cachedMethods[-1317872680] = it }
                }
                m.invoke(null, buffer, buffer)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        val decrypted = CharArray(encrypted.size)
        buffer.index = 0
        while (buffer.index < encrypted.size) {
            val position = buffer.index
            counterB = (counterA + 123) % 128
            // toInt then toChar keeps only the low 16 bits, so a Long of 0x10041 becomes char
            // 0x41.
            decrypted[position] = seed[position].toInt().toChar()
            try {
                // Same key as the advance call in the first loop, which has already stored the
                // method whenever this loop runs.
                var m = cachedMethods[-1317872680] as? Method
                if (m == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    m = (TextScaleX.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 47,
                        (View.combineMeasuredStates(0, 0) + 43184).toChar(),
                        1106 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                    ) as Class<*>).getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java).also { cachedMethods[-1317872680] = it }
                }
                m.invoke(null, buffer, buffer)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        return String(decrypted)
    }

    /**
     * flagA stays even and flagB odd: from flagA 0, flagB becomes 123, createContainer checks
     * 123+119 = 242, and here 123+93 = 216 is even, so the value is returned rather than the
     * exception thrown.
     */
    override fun invoke(): Any? {
        flagB = (flagA + 123) % 128
        var _returnValue = createContainer()
        val _idx = flagB + 93
        flagA = _idx % 128
        if (_idx % 2 == 0) {
            return _returnValue
        }
        throw NullPointerException()
    }

    /**
     * A direct call checks the flagB left by init (89) or by invoke, which is odd in both cases,
     * so _idx is even and the container is returned.
     */
    fun createContainer(): ScrollContainer {
        var _returnValue: ScrollContainer? = null
        val a = decryptString("", SystemClock.currentThreadTimeMillis().compareTo(-1L) + 23856).intern()
        val b = decryptString("", Color.argb(0, 0, 0, 0) + 63901).intern()
        val c = SetProvider.provide(arrayOf<Any?>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val d = Dependencies(DependencySource.DEFAULT, 2)
        val e = ContainerMode.DEFAULT
        val f = decryptString("", View.resolveSizeAndState(0, 0, 0) + 43067).intern()
        _returnValue = ScrollContainer(a, b, c, d, e, f)
        val _idx = flagB + 119
        flagA = _idx % 128
        if (_idx % 2 == 0) {
            return _returnValue
        }
        throw NullPointerException()
    }

    private fun initSequenceKey(): Unit {
        sequenceKey = -4963060004283381938L
    }

    private fun initTables(): Unit {
        decodeTable = byteArrayOf()
        decodeSeed = 51
    }

    /**
     * Produces 1 - lengthFactor*3 chars: the first byte is initial plus 97, and each later byte
     * subtracts the next decodeTable step. Both calls pass lengthFactor 0, so size is 1 and the
     * loop returns before reading the table.
     */
    private fun decodeName(startFactor: Byte, initial: Byte, lengthFactor: Int): String {
        val table = decodeTable
        val size = 1 - lengthFactor * 3
        var value = initial + 97
        var tableIndex = 4 - startFactor * 4
        val bytes = ByteArray(size)
        val last = size - 1
        if (table == null) {
            val start = tableIndex
            tableIndex++
            value = start + -last
        }
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // each byte becomes the low half of a char with a zero high byte
                return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            position++
            val step = table!![tableIndex]
            tableIndex++
            value += -step
        }
    }
}
