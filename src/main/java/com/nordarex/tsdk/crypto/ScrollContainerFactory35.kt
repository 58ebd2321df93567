/*
 * Builds a ScrollContainer on demand: invoke hands off to createContainer, which decodes three
 * strings with decodeString, gets a set from DefaultSets.dispatch and combines them with a default
 * animation and axis mode. decodeString runs a sixteen-round pair cipher over its input, and each
 * half-round is done by a method looked up by reflection through HandleRegistry and cached under a
 * numeric key. The counters and tokens are shared mod-128 state that every call advances, and some
 * parity results make a call throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.charset.Charset

/**
 * Lambda that builds a [ScrollContainer] from strings decoded at runtime.
 */
internal object ScrollContainerFactory35 : () -> Any {

    /**
     * Byte source that buildString sums into method-name bytes; it is read from an offset derived
     * from buildString's first argument.
     */
    private var encodedData: ByteArray? = byteArrayOf()
    private var magicSeed = 196
    /**
     * counterA and counterB are stepped by decodeString and always reduced mod 128; their parity
     * picks branches.
     */
    private var counterA = 0
    private var counterB = 1
    private var tokenA = counterA
    private var tokenB = counterB
    /**
     * keyY and keyD go straight to the round methods as their fourth argument, while keyB and keyC
     * first pass through xorKey.
     */
    private var keyY: Char = '\u4b7d'
    private var keyB: Char = '\uade0'
    private var keyC: Char = '\ud532'
    private var keyD: Char = '\u2795'

    /**
     * With tokenB starting at 1, tokenA becomes (1 + 87) % 128 = 88, which is even, so
     * initialisation does not throw.
     */
    init {
        tokenA = (tokenB + 87) % 128
        if (tokenA % 2 != 0) {
            throw ArithmeticException()
        }
    }

    /**
     * Decodes [fragments] two chars at a time with a round cipher whose round function
     * is looked up reflectively, and stores the first [length] chars in [outHolder].
     */
    private fun decodeString(fragments: String, length: Int, outHolder: Array<Any?>) {
        // On the first call counterA is 0, so a = 7 and counterB = 7; odd values pass the check.
        val a = counterA + 7
        counterB = a % 128
        if (a % 2 == 0) throw NullPointerException()
        val chars = fragments.toCharArray()
        val cursor = DecodeCursor()
        val hi = CharArray(chars.size)
        cursor.index = 0
        val pair = CharArray(2)
        // Each pass consumes two chars, so the loop's progress rests on the reflective call below,
        // as nothing else here changes cursor.index.
        while (cursor.index < chars.size) {
            val b = counterB + 67
            counterA = b % 128
            val useSwap = b % 2 != 0
            // Round key starts at 58224 and drops by 40503 each round: 17721 after one round, then
            // -22782, since plain Int arithmetic is used.
            var key = 58224
            var r: Int
            if (useSwap) {
                pair[1] = chars[cursor.index]
                pair[0] = chars[cursor.index % 0]
                r = 1
            } else {
                pair[0] = chars[cursor.index]
                pair[1] = chars[cursor.index + 1]
                r = 0
            }
            // Sixteen rounds on the normal path; the other path starts r at 1 and runs fifteen.
            while (r < 0x10) {
                val right = pair[1]
                val left = pair[0]
                val jumbled = (left.code + key) xor ((left.code shl 4) + xorKey(keyB))
                val expanded = left.code ushr 5
                val cache = HandleRegistry.methodCache
                val first = try {
                    val args = arrayOf<Any?>(right.code, jumbled, expanded, keyY.code)
                    // Both half-rounds share cache slot 278554171, so whichever lookup runs first
                    // fills it for the other.
                    var method = cache[278554171]
                    if (method == null) {
                        val nameLength = 43 - Color.blue(0)
                        val nameKey = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 52893).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = HandleRegistry.resolveClass(
                            nameLength, nameKey,
                            340 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause so callers see the round method's own exception rather
                    // than the reflection wrapper.
                    throw e.cause ?: e
                }
                // The round output replaces the right half, and the second call below then
                // replaces the left half.
                pair[1] = first
                val left2 = pair[0]
                val jumbled2 = (first.code + key) xor ((first.code shl 4) + xorKey(keyC))
                val expanded2 = first.code ushr 5
                val second = try {
                    val args = arrayOf<Any?>(left2.code, jumbled2, expanded2, keyD.code)
                    var method = cache[278554171]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = HandleRegistry.resolveClass(
                            44 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 52893).toChar(),
                            KeyEvent.getModifierMetaStateMask().toByte() + 340
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = second
                key -= 40503
                r++
            }
            // The processed pair is written back at the same two positions it was read from.
            val index = cursor.index
            hi[index] = pair[0]
            hi[index + 1] = pair[1]
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val cache = HandleRegistry.methodCache
                var method = cache[575768547]
                if (method == null) {
                    val owner = HandleRegistry.resolveClass(
                        MotionEvent.axisFromString("") + 40,
                        (TextUtils.indexOf("", '0') + 1).toChar(),
                        KeyEvent.getModifierMetaStateMask().toByte() + 1741
                    ) as Class<*>
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    // With all-zero arguments the buffer has one byte, so the name is a single
                    // char and encodedData is never read.
                    buildString(seed.toShort(), seed, seed.toShort(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[575768547] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept, so length must not exceed the input's char count.
        val result = kotlin.text.String(hi, 0, length)
        val c = counterA + 119
        counterB = c % 128
        if (c % 2 == 0) {
            throw ArithmeticException()
        }
        outHolder[0] = result
    }

    /**
     * Steps the token pair around building the container; the result is returned unchanged.
     */
    override fun invoke(): Any {
        tokenB = (tokenA + 31) % 128
        val container = createContainer()
        tokenA = (tokenB + 115) % 128
        return container
    }

    /**
     * Creates and returns a new container.
     */
    fun createContainer(): ScrollContainer {
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val v0 = (arrayOfNulls<Any>(1).also {
            decodeString(
                "",
                5 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                it
            )
        }[0] as String).intern()
        val v1 = (arrayOfNulls<Any>(1).also {
            // For thread ids below 2^22 the shift yields 0 and the length is 31.
            decodeString("", (Process.myTid() shr 22) + 31, it)
        }[0] as String).intern()
        val v2 = DefaultSets.dispatch(
            arrayOfNulls<Any>(0), -462593472, 462593480,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val v3 = ContainerAnimation(HierarchySource.DEFAULT, -1, -1)
        val v4 = AxisMode.DEFAULT
        val v5 = (arrayOfNulls<Any>(1).also {
            // For process ids below 2^22 this length is 67.
            decodeString("", 67 - (Process.myPid() shr 22), it)
        }[0] as String).intern()
        tokenA = (tokenB + 47) % 128
        return ScrollContainer(v0, v1, v2, v3, v4, v5)
    }

    /**
     * The mask is truncated to 16 bits, so only 0x9489 matters; for keyB, 0xade0 xor 0x9489 =
     * 0x3969.
     */
    private fun xorKey(char: Char): Int {
        val mask = 0x8C7F1B8CF2D29489uL
        return (mask xor char.code.toULong()).toInt().toChar().code
    }

    /**
     * Builds the name of a reflectively resolved method from [encodedData].
     */
    private fun buildString(readOffset: Short, readCount: Byte, returnOffset: Short, outBuf: Array<Any?>) {
        // Each output byte is a running sum: output starts at 110 - 3 * readCount, and the next
        // data byte is added after each write.
        var readOff = 4 - readOffset * 2
        var output = 110 - readCount * 3
        val data = encodedData
        val buffer = ByteArray(returnOffset * 2 + 1)
        val lastIdx = buffer.size - 1
        var writeIdx = 0
        // A null source moves the start value by readOff and skips one byte.
        if (data == null) {
            output += readOff
            readOff++
        }
        while (true) {
            buffer[writeIdx] = output.toByte()
            // The buffer holds returnOffset * 2 + 1 bytes, and the loop stops once the last of
            // them is written.
            if (writeIdx == lastIdx) {
                // ISO-8859-1 turns each byte into exactly one char, so the name length equals the
                // buffer size.
                outBuf[0] = String(buffer, Charset.forName("iso-8859-1"))
                break
            }
            writeIdx++
            val readByte = data!![readOff]
            readOff += 1
            output += readByte
        }
    }
}
