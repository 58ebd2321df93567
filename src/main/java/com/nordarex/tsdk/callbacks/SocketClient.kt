package com.nordarex.tsdk.callbacks

import com.nordarex.tsdk.crypto.CipherState
import com.nordarex.tsdk.crypto.DecodeState
import com.nordarex.tsdk.crypto.Reflector
import com.nordarex.tsdk.crypto.Reporter
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Method
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.StandardCharsets
import kotlin.math.sign

class SocketClient(private val reporter: Reporter) {

    fun fetch(address: InetAddress, port: Int): ByteArray {
        Reporter.log(
            arrayOf<Any?>(
                decodeString(
                    View.combineMeasuredStates(0, 0).toByte(),
                    SystemClock.uptimeMillis().sign - 75,
                    -145100124 - KeyEvent.normalizeMetaState(0),
                    Color.rgb(0, 0, 0) + 838953642,
                    (ViewConfiguration.getEdgeSlop() shr 16).toShort()
                ) + address + ':' + port
            ),
            -550134078,
            550134082,
            System.currentTimeMillis().toInt()
        )

        return if (canConnect(address, port))
            try {
                Socket(address, port).use { socket ->
                    Reporter.log(
                        arrayOf<Any?>(decodeChars("", 1 - TextUtils.getOffsetBefore("", 0)) + address + ':' + port),
                        -550134078,
                        550134082,
                        System.currentTimeMillis().toInt()
                    )

                    socket.getOutputStream().run {
                        write(0)
                        write(
                            decodeString(
                                Color.alpha(0).toByte(),
                                CdmaCellLocation.convertQuartSecToDecDegrees(0).sign.toInt() - 74,
                                -145100126 - View.getDefaultSize(0, 0),
                                822176431 - Color.red(0),
                                (Process.myTid() shr 22).toShort()
                            ).toByteArray(StandardCharsets.US_ASCII)
                        )
                        flush()
                    }

                    BufferedReader(InputStreamReader(socket.getInputStream())).use { reader ->
                        socket.soTimeout = 10

                        Reporter.log(
                            arrayOf<Any?>(decodeChars("", -KeyEvent.getModifierMetaStateMask().toByte()) + port),
                            -550134078,
                            550134082,
                            System.currentTimeMillis().toInt()
                        )

                        val reply = LineReader.read(arrayOf<Any?>(reader, 128), -1363357181, 1363357181, 128) as String?
                        Reporter.log(
                            arrayOf<Any?>(decodeChars("", 1 - KeyEvent.keyCodeFromString("")) + port + '|' + reply),
                            -1381074643,
                            1381074643,
                            System.currentTimeMillis().toInt()
                        )

                        (reply as String).toByteArray(Charsets.UTF_8)
                    }
                }
            } catch (exception: IOException) {
                Reporter.log(
                    arrayOf<Any?>(
                        decodeString(
                            (1 - SystemClock.uptimeMillis().sign).toByte(),
                            (ViewConfiguration.getTouchSlop() shr 8) - 75,
                            -145100111 - Color.alpha(0),
                            822176436 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (SystemClock.elapsedRealtime().sign - 1).toShort()
                        ) + port + ' ' + exception.message
                    ),
                    -1178705032,
                    1178705042,
                    System.currentTimeMillis().toInt()
                )

                ByteArray(0)
            }
        else ByteArray(0)
    }

    private fun canConnect(address: InetAddress, port: Int): Boolean {
        return try {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(address, port), 20)
            }
            true
        } catch (e: IOException) {
            false
        }
    }
}

private const val INDEX_SEED = -894132433
private const val LENGTH_SEED = 71961129
private const val STEP_SEED = 216795110
private const val CHAR_SEED = 2203246771102398076L
private val XOR_KEY = 0xf0a445a3044a0a79uL.toLong()
private val encodedBytes = byteArrayOf()
private val nameBytes = byteArrayOf()

// Decodes a string from the encoded byte table; parts of the arithmetic run through reflectively loaded helpers.
private fun decodeString(mask: Byte, seed: Int, step: Int, index: Int, shift: Short): String {
    try {
        val state = DecodeState()
        val builder = StringBuilder()
        val cache = Reflector.methodCache
        var lengthMethod = cache[1450409688]
        if (lengthMethod == null) {
            val type = Reflector.loadClass(
                67 - (KeyEvent.getMaxKeyCode() shr 16),
                (TextUtils.indexOf("", '0') + 38945).toChar(),
                ImageFormat.getBitsPerPixel(0) + 830
            ) as Class<*>
            lengthMethod = type.getMethod(methodName(0, 0xb, 0), Int::class.java, Int::class.java)
            cache[1450409688] = lengthMethod
        }
        var length = (lengthMethod as Method).invoke(null, seed, LENGTH_SEED) as Int
        val fromData = length == -1
        if (fromData) {
            val mapped = ByteArray(encodedBytes.size)
            for (position in encodedBytes.indices) {
                var convert = cache[41066018]
                if (convert == null) {
                    val type = Reflector.loadClass(
                        26 - KeyEvent.getModifierMetaStateMask().toByte(),
                        (52539 - ViewConfiguration.getScrollFriction().sign.toInt()).toChar(),
                        2164 - MotionEvent.axisFromString("")
                    ) as Class<*>
                    convert = type.getMethod(methodName(0, 8, 0), Int::class.java)
                    cache[41066018] = convert
                }
                mapped[position] = (convert as Method).invoke(null, encodedBytes[position].toInt()) as Byte
            }

            var indexMethod = cache[1450409688]
            if (indexMethod == null) {
                val type = Reflector.loadClass(
                    68 - ViewConfiguration.getZoomControlsTimeout().sign,
                    (View.getDefaultSize(0, 0) + 38944).toChar(),
                    829 - CdmaCellLocation.convertQuartSecToDecDegrees(0).sign.toInt()
                ) as Class<*>
                indexMethod = type.getMethod(methodName(0, 0xb, 0), Int::class.java, Int::class.java)
                cache[1450409688] = indexMethod
            }
            val dataIndex = (indexMethod as Method).invoke(null, index, INDEX_SEED) as Int
            length = ((encodedBytes[dataIndex].toLong() xor XOR_KEY).toInt().toByte() +
                    (LENGTH_SEED.toLong() xor XOR_KEY).toInt()).toByte().toInt()
        }

        if (length > 0) {
            state.position = index + length - 2 + (INDEX_SEED.toLong() xor XOR_KEY).toInt() + (if (fromData) 1 else 0)
            var append = cache[1865008631]
            if (append == null) {
                val type = Reflector.loadClass(
                    40 - Process.getGidForName(""),
                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                    Color.alpha(0) + 182
                ) as Class<*>
                append = type.getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                cache[1865008631] = append
            }
            ((append as Method).invoke(null, state, step, STEP_SEED, builder) as StringBuilder).append(state.current)
            state.previous = state.current
            state.count = 1
            while (state.count < length) {
                val value = (encodedBytes[state.position--].toLong() xor XOR_KEY).toInt().toByte()
                state.current = state.previous + ((value + shift).toByte().toInt() xor mask.toInt())
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        return builder.toString()
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

// Decodes a string whose first four characters act as the key for the rest.
private fun decodeChars(source: String, seed: Int): String {
    try {
        val state = CipherState()
        val chars = CipherState.prepare(CHAR_SEED xor 0x25344a1df206043bL, source.toCharArray(), seed)
        state.index = 4
        while (state.index < chars.size) {
            val position = state.index
            state.offset = position - 4
            val cache = Reflector.methodCache
            var transform = cache[-45983516]
            if (transform == null) {
                val type = Reflector.loadClass(
                    (Process.myPid() shr 22) + 35,
                    (54922 - (Process.myTid() shr 22)).toChar(),
                    View.MeasureSpec.getMode(0) + 2693
                ) as Class<*>
                transform = type.getMethod(methodName(0, 0, 0), Long::class.java, Long::class.java, Long::class.java)
                cache[-45983516] = transform
            }
            chars[position] = (transform as Method).invoke(
                null,
                (chars[position].code xor chars[position % 4].code).toLong(),
                (position - 4).toLong(),
                CHAR_SEED
            ) as Char

            var advance = cache[2129558084]
            if (advance == null) {
                val type = Reflector.loadClass(
                    (Process.myTid() shr 22) + 51,
                    (1 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(),
                    ViewConfiguration.getGlobalActionKeyTimeout().sign + 91
                ) as Class<*>
                advance = type.getMethod("", Any::class.java, Any::class.java)
                cache[2129558084] = advance
            }
            (advance as Method).invoke(null, state, state)
        }
        return String(chars, 4, chars.size - 4)
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
}

// Builds the name of a reflectively looked-up helper method.
private fun methodName(first: Int, second: Int, third: Int): String {
    val size = 1 - first * 4
    var value = 113 - second
    var position = 3 - third * 4
    val bytes = ByteArray(size)
    var index = -1
    val last = size - 1
    while (true) {
        index++
        bytes[index] = value.toByte()
        if (index == last) {
            return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
        }
        position++
        value += nameBytes[position]
    }
}
