/*
 * Builds one ScrollContainer as a no-argument factory, with its three string identifiers produced
 * at run time from a char table. decodeString reads a slice of decodeTable and passes each char
 * through two methods found by reflection and cached in ReflectionCache.methods. It then narrows
 * the resulting longs to chars. decodeBytes rebuilds the method names those lookups need from
 * encodedBytes. The init block must fill encodedBytes, seed and decodeTable before any decode
 * runs, because decodeString reads all three.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.math.sign

internal object ContainerFactory42 : () -> ScrollContainer {
    private const val blockSize = 32
    /**
     * Key passed to the second reflected transform for every char; loadTables sets it.
     */
    private var seed = 0L
    private var encodedBytes: ByteArray? = null
    /**
     * Source chars for decodeString, which reads length chars starting at offset, so offset +
     * length must stay within the table.
     */
    private var decodeTable = CharArray(0)
    /**
     * These counters are kept in 0..127 by the % 128 updates in the methods below; they never feed
     * into a decoded value.
     */
    private var stateA = 0
    private var stateB = 1
    private var stateC = 0
    private var stateD = 1

    /**
     * Makes encodedBytes non-null, so decodeBytes takes the branch that reads from it.
     */
    private fun init0() { encodedBytes = byteArrayOf() }

    // Each table char goes through two reflected transforms; the cursor is advanced by a reflected call as well.
    private fun decodeString(length: Int, offset: Int, seed: Char, out: Array<Any?>) {
        // The loop never increments cursor.index itself, so the loop ends only because the
        // -9173745 method moves the index forward.
        val cursor = DecodeCursor()
        // Holds each position's transformed long until the second pass narrows it to a char.
        val indices = LongArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val pos = cursor.index
            val encoded = decodeTable[offset + pos]
            val methods = ReflectionCache.methods
            val mapped = try {
                // On a cache miss, the owner class is loaded from computed arguments and the
                // method name comes from decodeBytes. The method is then stored, so later chars
                // skip the lookup.
                var method = methods.get(1073987954)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(35 - View.getDefaultSize(0, 0),
                        (54922 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                        Color.red(0) + 2693) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methods.put(1073987954, method)
                }
                (method as Method).invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                // Unwraps the reflection wrapper, so callers see the exception the target method
                // threw.
                throw e.cause ?: e
            }
            val position = cursor.index.toLong()
            // this.seed is needed because the parameter named seed shadows the field; both are
            // passed, the parameter as its char code.
            val key = this.seed
            val decoded = try {
                var method = methods.get(1625422853)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0) + 48,
                        (-16716544 - Color.rgb(0, 0, 0)).toChar(),
                        2431 - View.MeasureSpec.getSize(0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // The first byte of encodedBytes serves as the seed for recovering this method
                    // name.
                    decodeBytes(0, 0, encodedBytes!![0], name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    methods.put(1625422853, method)
                }
                (method as Method).invoke(null, mapped, position, key, seed.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            indices[pos] = decoded
            try {
                var method = methods.get(-9173745)
                if (method == null) {
                    val zeroLength = PointF.length(0f, 0f)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val complex = TypedValue.complexToFloat(0)
                    val owner = ReflectionCache.loadClass(
                        (if (zeroLength > 0f) 1 else if (zeroLength == 0f) 0 else -1) + 38,
                        (1 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)).toChar(),
                        896 - (if (complex > 0f) 1 else if (complex == 0f) 0 else -1)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(-9173745, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val tick = stateB + 45
            stateA = tick % 128
        }
        // The second pass keeps only the low 16 bits of each long: for example, 0x10041 becomes
        // 65601 as an Int and then char 0x0041.
        val result = CharArray(length)
        cursor.index = 0
        val passTick = stateA + 69
        stateB = passTick % 128
        while (cursor.index < length) {
            val step = stateA + 45
            stateB = step % 128
            val pos = cursor.index
            result[pos] = indices[pos].toInt().toChar()
            try {
                val methods = ReflectionCache.methods
                var method = methods.get(-9173745)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 39,
                        TextUtils.getOffsetBefore("", 0).toChar(),
                        896 - TextUtils.getOffsetAfter("", 0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(-9173745, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The string goes back through out[0], as with decodeBytes.
        out[0] = String(result)
    }

    /**
     * Produces length*2+1 bytes. With length 1, p0 = 101 - seed, p1 = p0 - cipher[start] and p2 =
     * p1 - cipher[start+1], where start = offset*2+4.
     */
    private fun decodeBytes(length: Short, offset: Byte, seed: Byte, out: Array<Any?>) {
        val cipher = encodedBytes
        val start = offset * 2 + 4
        val blockCount = length * 2 + 1
        var prev = 101 - seed
        val result = ByteArray(blockCount)
        var rpos: Int
        var pos: Int
        // With no cipher, the first byte becomes start - blockCount.
        if (cipher == null) {
            pos = start + 1
            rpos = 0
            prev = -blockCount + start
        } else {
            rpos = 0
            pos = start
        }
        while (true) {
            val next = rpos + 1
            result[rpos] = prev.toByte()
            if (next == blockCount) {
                // ISO_8859_1 maps each byte to the char with the same unsigned value.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val nextCipher = cipher!![pos]
            pos++
            rpos = next
            // The subtraction happens in Int, and the toByte at the next store wraps it modulo
            // 256.
            prev = -nextCipher + prev
        }
    }

    /**
     * Returns the container from buildContainer, updating stateD from stateC before and after the
     * build.
     */
    override fun invoke(): ScrollContainer {
        val first = stateC + 21
        stateD = first % 128
        val container = buildContainer()
        val second = stateC + 63
        stateD = second % 128
        if (second % 2 == 0) {
            // deliberately faults
            val trap = 24 / 0
            return container
        }
        return container
    }

    fun buildContainer(): ScrollContainer {
        val outputA = arrayOfNulls<Any>(1)
        // Each identifier uses its own length, offset and seed, computed from platform calls. The
        // interned results share one instance with equal string constants.
        decodeString(Color.rgb(0, 0, 0) + 16777222, ViewConfiguration.getFadingEdgeLength() shr 16,
            (25202 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(), outputA)
        val idK = (outputA[0] as String).intern()
        val outputB = arrayOfNulls<Any>(1)
        decodeString(ViewConfiguration.getZoomControlsTimeout().sign + 20, 7 - SystemClock.uptimeMillis().sign,
            (43939 - TextUtils.indexOf("", "", 0, 0)).toChar(), outputB)
        val idD = (outputB[0] as String).intern()
        // The lookup result is cast to Set when the container is built, so a non-Set value throws
        // ClassCastException there.
        val dataO = ScrollRegistry.lookup(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt())
        val dependencies = Dependencies(Listeners.dragListener, 8)
        val mode = ScrollMode.LINEAR
        val outputT = arrayOfNulls<Any>(1)
        decodeString((ViewConfiguration.getScrollBarSize() shr 8) + 1317, 27 - TextUtils.getCapsMode("", 0, 0),
            (8964 - (android.os.Process.myTid() shr 22)).toChar(), outputT)
        val idW = (outputT[0] as String).intern()
        val container = ScrollContainer(idK, idD, dataO as Set<*>, dependencies, mode, idW)
        val tick = this.stateD + 27
        this.stateC = tick % 128
        if (tick % 2 == 0) {
            return container
        }
        // deliberately faults
        val trap = 80 / 0
        return container
    }

    /**
     * init0 and loadTables must run first, because every decode reads encodedBytes, seed and
     * decodeTable.
     */
    init {
        init0()
        loadTables()
        val tick = stateC + 111
        stateD = tick % 128
        if (tick % 2 == 0) {
            throw NullPointerException()
        }
    }

    private fun loadTables() {
        seed = -4972016634394100858L
        val table = CharArray(1344)
        // The ByteBuffer view reads two bytes per char, big-endian by default, so filling 1344
        // chars needs 2688 bytes.
        ByteBuffer.wrap("".toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(table, 0, 1344)
        decodeTable = table
    }
}
