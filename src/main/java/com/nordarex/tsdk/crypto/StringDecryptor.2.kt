package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale

object StringDecryptor {

    private var encodedBytes: ByteArray? = null
    private var byteTableSeed: Int = 0
    private var cipherKey: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0
    // Opaque counters; the parity of their sums selects the branch taken
    private var branchCounter: Int = 0
    private var branchState: Int = 0
    private val hexRegexPattern: Regex

    init {
        loadEncodedBytes()
        stateA = 0
        stateB = 1
        branchCounter = 0
        branchState = 1
        setKeyFromClinit()
        val rotation = 6 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val millis = SystemClock.currentThreadTimeMillis()
        val offset = (if (millis < -1L) -1 else if (millis == -1L) 0 else 1) + 246
        val length = 7 - TextUtils.indexOf("", '0', 0)
        hexRegexPattern = Regex(decryptString(rotation, offset, true, "", length).intern())
        val next = branchState + 23
        branchCounter = next % 128
    }

    @JvmStatic
    fun byteToHex(b: Byte): String {
        val entry = branchCounter + 91
        branchState = entry % 128
        val value = b.toInt() and 0xFF
        val hex = encodeHex(value)
        val exit = branchState + 23
        branchCounter = exit % 128
        return hex
    }

    @JvmStatic
    fun validateHexNullable(hex: String?) {
        val entry = branchCounter + 75
        branchState = entry % 128
        if (entry % 2 != 0) {
            if (hex == null) return
            validateHex(hex)
            val exit = branchCounter + 7
            branchState = exit % 128
            return
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun checkNotEmpty(hex: String) {
        var empty = false
        if (hex.isEmpty()) {
            val step = branchCounter + 115
            branchState = step % 128
            if (step % 2 != 0) {
                empty = true
            }
        } else {
            val step = branchCounter + 95
            branchState = step % 128
        }
        if (empty) {
            throw HexFormatException(1016)
        }
        validateHex(hex)
    }

    @JvmStatic
    fun validateHex(hex: String) {
        val entry = branchState + 25
        branchCounter = entry % 128
        if (hex.length % 2 != 0) {
            throw HexFormatException(1002, hex)
        }
        if (!hexRegexPattern.matches(hex)) {
            throw HexFormatException(1002, hex)
        }
        val exit = branchState + 43
        branchCounter = exit % 128
    }

    private fun encodeHex(value: Int): String {
        val entry = branchState + 41
        branchCounter = entry % 128
        val radix = if (entry % 2 != 0) 50 else 16
        var hex = value.toString(radix).uppercase(Locale.getDefault())
        if (hex.length % 2 == 0) {
            val next = branchCounter + 97
            branchState = next % 128
        } else {
            val friction = ViewConfiguration.getScrollFriction()
            val rotation = if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
            val offset = View.combineMeasuredStates(0, 0) + 221
            val length = 1 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            val prefix = decryptString(rotation, offset, true, "", length)
            hex = prefix.intern() + hex
        }
        return hex
    }

    private fun setKeyFromClinit() {
        cipherKey = -952213145
    }

    private fun loadEncodedBytes() {
        encodedBytes = ByteArray(0)
        byteTableSeed = 183
    }

    private fun decryptString(rotation: Int, offset: Int, reverse: Boolean, encoded: String, length: Int): String {
        val entry = stateA + 103
        stateB = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        val source = encoded.toCharArray()
        val state = DecryptState()
        var result = CharArray(length)
        state.index = 0
        val start = stateA + 73
        stateB = start % 128
        var failure: Throwable? = null
        loop@ while (true) {
            val index = state.index
            if (index >= length) {
                if (rotation > 0) {
                    val step = stateB + 73
                    stateA = step % 128
                    state.rotation = rotation
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                    System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
                }
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (true) {
                        val position = state.index
                        if (position >= length) {
                            result = reversed
                            break
                        }
                        val step = stateA + 95
                        stateB = step % 128
                        reversed[position] = result[length - position - 1]
                        try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[1146700402]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    40 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    Color.red(0).toChar(),
                                    474 - ExpandableListView.getPackedPositionChild(0L)
                                ) as Class<*>
                                val first: Byte = -1
                                val second = (first + 1).toByte()
                                val name = methodName(first.toInt(), second.toInt(), (second + 1).toByte())
                                method = owner.getMethod(name, Any::class.java, Any::class.java)
                                cache[1146700402] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            failure = e
                            break@loop
                        }
                    }
                }
                return String(result)
            }
            val step = stateA + 31
            stateB = step % 128
            state.current = source[index]
            val shifted = (offset + state.current.code).toChar()
            result[index] = shifted
            val key = cipherKey
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1852852329]
                if (method == null) {
                    val touchSlop = 44 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        touchSlop,
                        ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 46745).toChar(),
                        773 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = methodName(first.toInt(), second.toInt(), second)
                    method = owner.getMethod(name, Integer.TYPE, Integer.TYPE)
                    cache[-1852852329] = method
                }
                result[index] = (method as Method).invoke(null, shifted.code, key) as Char
            } catch (e: Throwable) {
                failure = e
                break
            }
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.loadClass(
                        41 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                        View.MeasureSpec.getSize(0).toChar(),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 475
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val name = methodName(first.toInt(), second.toInt(), (second + 1).toByte())
                    method = owner.getMethod(name, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
                continue
            } catch (e: Throwable) {
                failure = e
            }
            break
        }
        val error = failure!!
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    private fun methodName(first: Int, second: Int, seed: Byte): String {
        val size = 1 - second * 4
        var position = first + 4
        var value = seed + 108
        val table = encodedBytes
        val out = ByteArray(size)
        var written: Int
        if (table == null) {
            value = position + size
            written = 0
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            out[written] = value.toByte()
            if (next == size) {
                // Each byte becomes one char with a zero high byte
                return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
            }
            position++
            value += table!![position].toInt()
            written = next
        }
    }

}
