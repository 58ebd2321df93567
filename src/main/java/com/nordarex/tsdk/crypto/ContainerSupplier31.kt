/*
 * Builds a new ScrollContainer on each invoke from three strings produced by decode, a set from
 * SetProvider, a Dependencies built on Binding.root and Placement.offset. decode gets its helper
 * methods by reflection, caches each Method in MethodCache.cache under an integer key, and gets
 * two of their names from decodeName. The init block runs initData and then initTables, so nameKey
 * and the keys read by decode are set before the first decode call. The counter and toggle fields
 * are rewritten as (other + constant) % 128 along the way, so they stay within 0..127.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/** Фабрика ScrollContainer */
internal object ContainerSupplier31 : () -> ScrollContainer {
    // 0xf0a445a3044a0a79
    private const val MASK = -0x0f5bba5cfbb5f587L

    /**
     * Source bytes that decodeName subtracts from when it builds a name longer than one character;
     * initData sets it to an empty array.
     */
    private var nameKey: ByteArray? = null
    private var nameSeed = 0
    /**
     * Passed as the third argument to the reflected call that yields the first decoded character.
     */
    private var cipherKey = 0
    /**
     * Kept in masked form: decode XORs it with MASK to get the offset into shortTable, and passes
     * it raw, with the offset, to the reflected index lookup.
     */
    private var indexKey = 0
    /**
     * When this stays null, decode reads lengths and characters from shortTable instead.
     */
    private var byteTable: ByteArray? = null
    /**
     * initTables resets this to an empty array.
     */
    private var shortTable: ShortArray = shortArrayOf()
    private var shiftKey = 0
    /**
     * Each of these four fields is updated as (partner + constant) % 128, so each holds a value
     * from 0 to 127.
     */
    private var decodeCounter = 0
    private var decodeToggle = 0
    private var callCounter = 0
    private var callToggle = 0

    init {
        // initData has to run before initTables and before any decode, because decodeName reads
        // nameKey.
        initData()
        decodeCounter = 0
        decodeToggle = 1
        callCounter = 0
        callToggle = 1
        initTables()
        callToggle = (callCounter + 91) % 128
    }

    /**
     * Each call builds a fresh container through createContainer; no container is cached between
     * calls.
     */
    override fun invoke(): ScrollContainer {
        callToggle = (callCounter + 69) % 128
        val container = createContainer()
        callToggle = (callCounter + 33) % 128
        return container
    }

    // расшифровка строки, результат кладётся в out[0]
    private fun decode(mask: Byte, seed: Int, key: Int, offset: Int, delta: Short, out: Array<Any?>) {
        // Writes the decoded string to out[0]. The length comes from a reflected call on (seed,
        // shiftKey); a result of -1 means the length is read from byteTable or shortTable at
        // offset instead. The first character comes from another reflected call, and every later
        // character is the previous character's code plus (table value + delta) XOR mask, read
        // backwards through the table.
        val p = DecodeState()
        val sb = StringBuilder()
        var len: Int = try {
            val args = arrayOf<Any?>(seed, shiftKey)
            val cache = MethodCache.cache
            // The lookup runs only on a cache miss; later calls reuse the Method stored under the
            // same key.
            var method = cache[1450409688]
            if (method == null) {
                val elapsed = SystemClock.elapsedRealtime()
                val owner = MethodCache.loadClass(
                    TextUtils.indexOf("", "") + 67,
                    (38944 - KeyEvent.getDeadChar(0, 0)).toChar(),
                    830 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 1, 0, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (t: Throwable) {
            // Reflection wraps failures in InvocationTargetException, so rethrowing the cause
            // gives the caller the underlying exception.
            throw t.cause ?: t
        }
        // fromTable is true only for the -1 result, so any other value, zero and negatives
        // included, is used as the length directly.
        val fromTable = if (len != -1) {
            false
        } else {
            decodeCounter = (decodeToggle + 123) % 128
            true
        }
        if (fromTable) {
            decodeCounter = (decodeToggle + 15) % 128
            var table = byteTable
            if (table != null) {
                decodeCounter = (decodeToggle + 95) % 128
                // The transformed copy goes only to the local table; the byteTable field keeps its
                // bytes, and the later index reads still use the field.
                val size = table.size
                val copy = ByteArray(size)
                for (idx in 0 until size) {
                    val value = table[idx]
                    copy[idx] = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = MethodCache.cache
                        var method = cache[41066018]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                27 - (KeyEvent.getMaxKeyCode() shr 16),
                                (TextUtils.indexOf("", "", 0, 0) + 52538).toChar(),
                                2164 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                table = copy
            }
            // Both branches unmask the stored entry with MASK, add the unmasked shiftKey and
            // truncate to byte or short, so the length wraps instead of overflowing.
            len = if (table != null) {
                decodeToggle = (decodeCounter + 81) % 128
                val index: Int = try {
                    val args = arrayOf<Any?>(offset, indexKey)
                    val cache = MethodCache.cache
                    var method = cache[1450409688]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = MethodCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 67,
                            (Color.rgb(0, 0, 0) + 16816160).toChar(),
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 828
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                ((byteTable!![index].toLong() xor MASK).toInt().toByte() + (shiftKey.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                ((shortTable[offset + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (shiftKey.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        if (len > 0) {
            // The table is read backwards from here. For example, offset 10, len 5 and an unmasked
            // indexKey of 0 give 13, or 14 when fromTable is true.
            val position = offset + len - 2 + (indexKey.toLong() xor MASK).toInt()
            p.position = position + if (fromTable) {
                1
            } else {
                decodeCounter = (decodeToggle + 55) % 128
                0
            }
            val result = try {
                // The reflected call gets the shared state p together with key, cipherKey and sb;
                // the p.current it leaves behind becomes the first character.
                val args = arrayOf<Any?>(p, key, cipherKey, sb)
                val cache = MethodCache.cache
                var method = cache[1865008631]
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        KeyEvent.getModifierMetaStateMask().toByte() + 42,
                        (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                        182 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    ) as Class<*>
                    method = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java)
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            (result as StringBuilder).append(p.current)
            p.lastChar = p.current
            // This copy is also kept only locally; the loop below reads the byteTable field, not
            // the copy.
            var table = byteTable
            if (table != null) {
                val size = table.size
                val copy = ByteArray(size)
                var idx = 0
                while (idx < size) {
                    val base = decodeToggle
                    val step = base + 67
                    decodeCounter = step % 128
                    if (step % 2 != 0) {
                        copy[idx] = (table[idx].toLong() xor MASK).toInt().toByte()
                        idx *= 1
                    } else {
                        copy[idx] = (table[idx].toLong() xor MASK).toInt().toByte()
                        idx++
                    }
                    decodeCounter = (base + 67) % 128
                }
                table = copy
            }
            val useBytes = table != null
            p.counter = 1
            // The counter starts at 1 because the first character is already appended, so the
            // string ends with exactly len characters. For example, a previous code of 100 with
            // value 3, delta 6 and mask 0 gives a character with code 109.
            while (p.counter < len) {
                decodeToggle = (decodeCounter + 39) % 128
                if (useBytes) {
                    val value = (byteTable!![p.position--].toLong() xor MASK).toInt().toByte()
                    p.current = (p.lastChar.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortTable[p.position--].toLong() xor MASK).toInt().toShort()
                    p.current = (p.lastChar.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                }
                sb.append(p.current)
                p.lastChar = p.current
                p.counter++
            }
        }
        // When len is zero or negative, no character is appended and out[0] gets an empty string.
        out[0] = sb.toString()
    }

    fun initTables() {
        // The keys are stored in masked form; decode XORs them with MASK before using them as
        // numbers.
        indexKey = -1632797123
        shiftKey = 71975020
        shortTable = shortArrayOf()
        cipherKey = -1996469150
    }

    private fun initData() {
        nameKey = ByteArray(0)
        nameSeed = 242
    }

    // имя метода для рефлексии, результат кладётся в out[0]
    private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
        val source = nameKey
        var value = 105 - second * 3
        var pos = third * 3 + 4
        val size = first * 2 + 1
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no source array the start value is rebuilt from the position, and the position
        // moves on by one.
        if (source == null) {
            value = -value + pos++
            index = -1
        }
        while (true) {
            index++
            bytes[index] = value.toByte()
            if (index == last) {
                // как String(bytes, 0): старший байт каждого символа равен нулю
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            // The null-checked branch above does not stop this dereference when source is null and
            // more than one character is requested.
            val b = source!![pos]
            pos++
            value = -b + value
        }
    }

    /**
     * The three decode calls differ only in their arguments, which are computed from platform
     * calls. Each result is interned, and the values are passed to the constructor in the order
     * inner, second, keys, dependencies, placement, third.
     */
    fun createContainer(): ScrollContainer {
        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstOut = arrayOfNulls<Any>(1)
        decode(
            (ViewConfiguration.getWindowTouchSlop() shr 8).toByte(),
            AndroidCharacter.getMirror('0').code - 19009,
            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 1924512297,
            1696107452 + ExpandableListView.getPackedPositionType(0L),
            (TextUtils.getOffsetBefore("", 0) + 6).toShort(),
            firstOut
        )
        val inner = (firstOut[0] as String).intern()

        val minVolume = AudioTrack.getMinVolume()
        val secondOut = arrayOfNulls<Any>(1)
        decode(
            View.resolveSizeAndState(0, 0, 0).toByte(),
            -18938 - (ViewConfiguration.getLongPressTimeout() shr 16),
            1924512296 - ExpandableListView.getPackedPositionGroup(0L),
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1696107455,
            (Process.getGidForName("") + 56).toShort(),
            secondOut
        )
        val second = (secondOut[0] as String).intern()

        // The result is cast to Set<*>, so any other return type fails here with
        // ClassCastException; the current time is truncated to Int before it is passed.
        val keys = SetProvider.call(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(Binding.root, 6)
        val placement = Placement.offset

        val packed = ExpandableListView.getPackedPositionForGroup(0)
        val thirdOut = arrayOfNulls<Any>(1)
        decode(
            (ViewConfiguration.getJumpTapTimeout() shr 16).toByte(),
            (ViewConfiguration.getScrollBarSize() shr 8) - 18912,
            1924512305 - MotionEvent.axisFromString(""),
            1696107481 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
            (TextUtils.indexOf("", "", 0) + 83).toShort(),
            thirdOut
        )
        val third = (thirdOut[0] as String).intern()

        val result = ScrollContainer(inner, second, keys, dependencies, placement, third)
        // Updated after the container is built, so a constructor exception leaves callToggle with
        // its earlier value.
        callToggle = (callCounter + 91) % 128
        return result
    }
}
