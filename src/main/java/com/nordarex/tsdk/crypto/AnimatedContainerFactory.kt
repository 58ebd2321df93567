/*
 * Builds a ScrollContainer from three strings decoded at runtime, a set from SetProvider, a
 * ContainerAnimation and ContainerMode.DEFAULT, and invoke exposes it as a zero-argument function.
 * Each string comes from decryptString, which offsets every char by a key, passes it through a
 * method found by reflection and cached in TextScaleX.cache, then optionally rotates and reverses
 * the chars. decodeName supplies the reflected method names from decodeTable, so init runs
 * initTables before any decoding, and shiftKey from initShiftKey feeds every per-char call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object AnimatedContainerFactory : () -> Any? {

    /**
     * Step bytes that decodeName adds after its first byte; initTables sets it to an empty array,
     * so it is non-null once init has run.
     */
    private var decodeTable: ByteArray? = null
    private var decodeSeed = 0

    /**
     * Second argument of the reflective per-char call in decryptString, fixed during init.
     */
    private var shiftKey = 0

    private var counterA = 0
    private var counterB = 0

    private var flagA = 0
    private var flagB = 0

    init {
        initTables()
        counterA = 0
        counterB = 1
        flagA = 1
        flagB = 0

        initShiftKey()
        var _idx = flagB + 49
        flagA = _idx % 128
    }

    /**
     * Result char i starts as s[i] plus key and is then replaced by the reflected method's result
     * for that code and shiftKey. s must be non-null and at least scrambleLen long whenever
     * scrambleLen is positive, because neither encrypted!! nor the index is checked.
     */
    private fun decryptString(s: String?, key: Int, reverse: Boolean, shift: Int, scrambleLen: Int): String {
        val cachedMethods = TextScaleX.cache
        val encrypted = s?.toCharArray()
        var decrypted = CharArray(scrambleLen)
        val buffer = DragState()
        buffer.position = 0
        // Nothing in the loop body changes buffer.position; only the second reflective call, which
        // receives the buffer, can move it, so the loop relies on that call to advance.
        while (buffer.position < scrambleLen) {
            val position = buffer.position
            counterA = (counterB + 79) % 128
            buffer.current = encrypted!![position]
            // Int to Char keeps the low 16 bits, so a code of 65535 plus key 2 wraps to char 1.
            val c = (key + buffer.current.code).toChar()
            decrypted[position] = c
            try {
                // A slot that is empty or holds a non-Method misses; the method is then loaded
                // once and stored under the same key for later calls.
                var m = cachedMethods[-1852852329] as? Method
                if (m == null) {
                    m = (TextScaleX.loadClass(
                        MotionEvent.axisFromString("") + 45,
                        (AndroidCharacter.getMirror('0').code + 46698).toChar(),
                        KeyEvent.normalizeMetaState(0) + 725
                    ) as Class<*>).getMethod(decodeName(0, 0, 1), Int::class.java, Int::class.java).also { cachedMethods[-1852852329] = it }
                }
                decrypted[position] = m.invoke(null, c.code, shiftKey) as Char
            } catch (e: Throwable) {
                // reflective failures surface their underlying cause
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
            try {
                var m = cachedMethods[1146700402] as? Method
                if (m == null) {
                    m = (TextScaleX.loadClass(
                        40 - View.MeasureSpec.getMode(0),
                        Gravity.getAbsoluteGravity(0, 0).toChar(),
                        TextUtils.indexOf("", '0', 0) + 476
                    ) as Class<*>).getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java).also { cachedMethods[1146700402] = it }
                }
                m.invoke(null, buffer, buffer)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) throw cause
                throw e
            }
        }
        // Rotates left by shift: with scrambleLen 5 and shift 2, abcde becomes cdeab, and the copy
        // preserves the old order while decrypted is overwritten. A shift larger than scrambleLen
        // gives a negative copy length and arraycopy throws.
        if (shift > 0) {
            counterA = (counterB + 121) % 128
            buffer.shift = shift
            val copy = CharArray(scrambleLen)
            System.arraycopy(decrypted, 0, copy, 0, scrambleLen)
            System.arraycopy(copy, buffer.shift, decrypted, 0, scrambleLen - buffer.shift)
            System.arraycopy(copy, 0, decrypted, scrambleLen - buffer.shift, buffer.shift)
            counterA = (counterB + 113) % 128
        }
        // Reversal follows the rotation, so the example above turns cdeab into baedc.
        if (reverse) {
            counterB = (counterA + 33) % 128
            val reversed = CharArray(scrambleLen)
            buffer.position = 0
            counterA = (counterB + 87) % 128
            while (buffer.position < scrambleLen) {
                val position = buffer.position
                reversed[position] = decrypted[scrambleLen - position - 1]
                try {
                    // Same key as the advance call in the first loop, which has already stored the
                    // method whenever this loop runs.
                    var m = cachedMethods[1146700402] as? Method
                    if (m == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        m = (TextScaleX.loadClass(
                            40 - TextUtils.getOffsetBefore("", 0),
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                            TextUtils.indexOf("", "", 0) + 475
                        ) as Class<*>).getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java).also { cachedMethods[1146700402] = it }
                    }
                    m.invoke(null, buffer, buffer)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) throw cause
                    throw e
                }
            }
            counterB = (counterA + 19) % 128
            decrypted = reversed
        }
        return String(decrypted)
    }

    override fun invoke(): Any? {
        flagB = (flagA + 75) % 128
        val _returnValue = createContainer()
        flagA = (flagB + 33) % 128
        return _returnValue
    }

    /**
     * For a, the scramble length is 4 minus the sign of complexToFraction(0, 0, 0), so 4 when that
     * value is zero, and the shift is 4 minus the comparison of uptimeMillis with 0. Interning
     * makes equal decoded strings share one instance.
     */
    fun createContainer(): ScrollContainer {
        var _returnValue: ScrollContainer? = null
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val a = decryptString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 113, true, 4 - SystemClock.uptimeMillis().compareTo(0L), 4 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).intern()
        val b = decryptString("", SystemClock.currentThreadTimeMillis().compareTo(-1L) + 145, false, TextUtils.getOffsetBefore("", 0) + 20, 23 - TextUtils.getTrimmedLength("")).intern()
        val c = SetProvider.provide(arrayOf<Any?>(), 410384465, -410384462, System.currentTimeMillis().toInt()) as Set<*>
        val d = ContainerAnimation(DependencySource.DEFAULT, -1, -1)
        val e = ContainerMode.DEFAULT
        val f = decryptString("", 146 - ImageFormat.getBitsPerPixel(0), true, ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 17, 48 - TextUtils.getCapsMode("", 0, 0)).intern()
        _returnValue = ScrollContainer(a, b, c, d, e, f)
        flagB = (flagA + 57) % 128
        return _returnValue
    }

    private fun initShiftKey() {
        shiftKey = -952213000
    }

    private fun initTables() {
        decodeTable = byteArrayOf()
        decodeSeed = 161
    }

    /**
     * Builds lengthFactor*3+1 chars: the first byte is 109 minus initial, and each later byte adds
     * the next decodeTable step, starting at index 4 - startFactor*3. Every call here passes
     * lengthFactor 0, so size is 1 and the loop returns before reading the table.
     */
    private fun decodeName(startFactor: Byte, lengthFactor: Int, initial: Byte): String {
        var value = 109 - initial
        var tableIndex = 4 - startFactor * 3
        val table = decodeTable
        val size = lengthFactor * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        // Runs only if decodeTable was never set, and then derives the first byte from the start
        // index instead of from initial.
        if (table == null) {
            val start = tableIndex
            tableIndex++
            value = start + last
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
            value += step
        }
    }
}
