/*
 * Builds a ContainerConfig from three rebuilt strings plus a set, a dependency spec and a
 * container kind. createContainer calls decodeText three times. decodeText finds static helper
 * methods by reflection and caches them in ReflectionCache.methods, using deriveName for the
 * method names. One helper fixes the string length and another yields the first character; each
 * later character comes from the one before it plus a table entry. The four state counters live in
 * this singleton and change on every call, and their parity picks branches, so all calls share and
 * alter that state.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a () -> Any, the object can be handed to anything expecting an untyped supplier; invoke
 * forwards to createContainer.
 */
internal object ContainerSupplier13 : () -> Any {
    /**
     * Source of the per-step deltas in deriveName; it starts empty but non-null, so deriveName
     * skips its null adjustment.
     */
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keySeed: Int = 187
    /**
     * stateA to stateD are counters kept modulo 128; only whether each is odd or even affects
     * control flow.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1
    private var focusSeed: Int = -305876914
    /**
     * Read by decodeText only when byteTable is null; byteTable starts non-null, so the byte path
     * is taken unless it is cleared.
     */
    private var shortTable: ShortArray? = null
    private var yKey: Int = 71961198
    private var dividerPadding: Int = 1164807830
    private var byteTable: ByteArray? = ByteArray(0)

    init {
        // With stateC at 0, probe is 121, so stateD starts odd and the throw below is not reached.
        val probe = stateC + 121
        stateD = probe % 128
        if (probe % 2 == 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    private fun deriveName(offsetKey: Byte, valueKey: Int, lengthKey: Byte, out: Array<Any?>) {
        val source = keyBytes
        // The first byte is 105 minus three times valueKey; each later byte subtracts the next
        // source entry, starting at offset offsetKey * 2 + 4.
        var value = 105 - valueKey * 3
        val len = lengthKey * 4 + 1
        var counter = offsetKey * 2 + 4
        val chars = ByteArray(len)
        val last = len - 1
        var index = 0
        if (source == null) {
            value += -last
            counter++
        }
        // The loop stores a byte and stops once index reaches last; for lengthKey 0, len is 1, so
        // one byte is written and source is never read.
        while (true) {
            chars[index] = value.toByte()
            val current = index
            index++
            if (current == last) break
            value += -(source!![counter])
            counter++
        }
        // Each byte becomes the char with the same unsigned code
        out[0] = String(chars, Charsets.ISO_8859_1)
    }

    // Rebuilds a string from the tables; reflective lookups are cached under fixed keys
    @JvmStatic
    private fun decodeText(mask: Byte, lengthKey: Int, builderKey: Int, indexKey: Int, shift: Short, out: Array<Any?>) {
        // state acts as a cursor shared with the reflective first-character helper and the table
        // loop below.
        val state = DecodeState()
        val builder = StringBuilder()
        val seed = yKey
        var length = try {
            var method = ReflectionCache.methods[1450409688]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    Color.rgb(0, 0, 0) + 16777283,
                    ((ViewConfiguration.getScrollBarSize() shr 8) + 38944).toChar(),
                    829 - (ViewConfiguration.getTouchSlop() shr 8)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                deriveName(0, 1, 0, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.methods[1450409688] = method
            }
            (method as Method).invoke(null, lengthKey, seed) as Int
        } catch (e: Throwable) {
            // Unwraps the InvocationTargetException so callers see the helper's own exception.
            throw e.cause ?: e
        }
        // A helper result of -1 means the length is read from the tables instead.
        val fromTable = length == -1
        if (fromTable) {
            val probe = stateA + 55
            stateB = probe % 128
            if (probe % 2 == 0) {
                throw NullPointerException()
            }
            var table = byteTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                // Each entry goes through a one-int helper into a fresh array, leaving byteTable
                // itself unchanged.
                for (k in table.indices) {
                    val raw = table[k]
                    val value = try {
                        var method = ReflectionCache.methods[41066018]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionCache.loadClass(
                                27 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (52537 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                2165 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            deriveName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[41066018] = method
                        }
                        (method as Method).invoke(null, raw.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[k] = value
                }
                table = decoded
            }
            if (table != null) {
                val original = byteTable
                val focus = focusSeed
                val position = try {
                    var method = ReflectionCache.methods[1450409688]
                    if (method == null) {
                        val first = 67 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            first,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 38943).toChar(),
                            TextUtils.lastIndexOf("", '0') + 830
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        deriveName(0, 1, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[1450409688] = method
                    }
                    (method as Method).invoke(null, indexKey, focus) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The entry at position is XORed with XOR_KEY's low byte and added to yKey XOR
                // XOR_KEY; the sum is truncated to a byte, so the length falls in -128..127.
                length = ((original!![position].toLong() xor XOR_KEY).toInt().toByte() +
                        (yKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                // Indexes shortTable at indexKey plus the decoded focusSeed, and truncates the sum
                // to a short.
                length = ((shortTable!![indexKey + (focusSeed.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                    .toInt().toShort() + (yKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        // A zero or negative length skips all building, so out[0] receives an empty string.
        if (length > 0) {
            val base = stateA
            val probe = base + 105
            stateB = probe % 128
            // With stateA even, probe is odd, so start comes from the else branch; in the table
            // case the adjust step adds 1 for the same reason.
            val start = if (probe % 2 == 0) {
                indexKey * length % 2 shr (focusSeed % XOR_KEY).toInt()
            } else {
                indexKey + length - 2 + (focusSeed.toLong() xor XOR_KEY).toInt()
            }
            val adjust = if (!fromTable) {
                0
            } else {
                val next = base + 105
                stateB = next % 128
                if (next % 2 != 0) 1 else 0
            }
            state.index = start + adjust
            val seedValue = dividerPadding
            // The helper receives state, builderKey, dividerPadding and builder and returns a
            // StringBuilder; the state.current it leaves is appended as the first character.
            val result = try {
                var method = ReflectionCache.methods[1865008631]
                if (method == null) {
                    val first = TextUtils.indexOf("", "", 0, 0) + 41
                    val second = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ReflectionCache.loadClass(
                        first,
                        second,
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 183
                    ) as Class<*>
                    method = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.methods[1865008631] = method
                }
                (method as Method).invoke(null, state, builderKey, seedValue, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            // Only whether byteTable is null matters for useBytes below; the loop reads byteTable
            // directly and applies XOR_KEY to each entry itself.
            var table = byteTable
            if (table != null) {
                val decoded = ByteArray(table.size)
                val step = stateA + 23
                stateB = step % 128
                for (k in table.indices) {
                    decoded[k] = (table[k].toLong() xor XOR_KEY).toInt().toByte()
                }
                table = decoded
            }
            val useBytes: Boolean
            if (table != null) {
                val step = stateA + 85
                stateB = step % 128
                useBytes = true
            } else {
                useBytes = false
            }
            state.count = 1
            // Characters 2 to length come from the chosen table read backwards from state.index;
            // each is the previous char code plus ((entry + shift) xor mask). Example: previous
            // 'a' (97), entry 2, shift 0, mask 0 gives 99, 'c'.
            while (state.count < length) {
                if (useBytes) {
                    val step = stateA + 83
                    stateB = step % 128
                    // The post-decrement reads the entry first, then moves the index down by one.
                    val raw = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                    state.current = (state.previous.code + ((raw + shift).toByte().toInt() xor mask.toInt())).toChar()
                    val next = stateB + 65
                    stateA = next % 128
                } else {
                    val raw = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                    state.current = (state.previous.code + ((raw + shift).toShort().toInt() xor mask.toInt())).toChar()
                    val step = stateA + 119
                    stateB = step % 128
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        out[0] = builder.toString()
    }

    /**
     * The three decoded strings fill the first, second and last ContainerConfig slots. Most
     * arguments come from platform calls with fixed inputs; for example,
     * View.MeasureSpec.makeMeasureSpec(0, 0) is 0, so the first call's shift is 0.
     */
    fun createContainer(): ContainerConfig {
        val out = arrayOfNulls<Any>(1)
        decodeText(
            (ViewConfiguration.getFadingEdgeLength() shr 16).toByte(),
            ExpandableListView.getPackedPositionGroup(0L) - 24,
            View.getDefaultSize(0, 0) - 1093108907,
            376522185 - (ViewConfiguration.getLongPressTimeout() shr 16),
            View.MeasureSpec.makeMeasureSpec(0, 0).toShort(),
            out
        )
        // Interning makes equal decoded strings share one instance.
        val a = (out[0] as String).intern()
        val b = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toByte()
        val c = -25 - TextUtils.indexOf("", '0', 0, 0)
        val d = -1093108896 - TextUtils.lastIndexOf("", '0')
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        val e = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 376522190
        val s = KeyEvent.getDeadChar(0, 0).toShort()
        val f = arrayOfNulls<Any>(1)
        decodeText(b, c, d, e, s, f)
        val g = (f[0] as String).intern()
        // The current time, truncated to Int, is passed as the last dispatch argument.
        val h = SetProvider.dispatch(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val i = DependencySpec(DependencyTarget.DEFAULT, 3)
        val j = ContainerKind.STANDARD
        val k = Color.blue(0).toByte()
        val l = TextUtils.indexOf("", "") - 24
        val m = -1093108891 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val n = 376522199 - TextUtils.indexOf("", "", 0)
        val t = (Process.myTid() shr 22).toShort()
        val o = arrayOfNulls<Any>(1)
        decodeText(k, l, m, n, t, o)
        val p = (o[0] as String).intern()
        val container = ContainerConfig(a, g, h, i, j, p)
        // stateC starts at 0 and invoke only stores even values, so probe is odd and the container
        // is returned; stateD also stays odd.
        val probe = stateC + 93
        stateD = probe % 128
        if (probe % 2 != 0) {
            return container
        }
        throw ArithmeticException("/ by zero")
    }

    override operator fun invoke(): Any {
        // stateD is odd here, so stateC becomes even before createContainer. createContainer
        // leaves stateD odd again, which makes check even and returns the container.
        val probe = stateD + 79
        stateC = probe % 128
        val container = this.createContainer()
        val check = stateD + 123
        stateC = check % 128
        if (check % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Each XOR result is truncated, so only the low 8 bits matter for byte results and the low 16
     * for short results.
     */
    private const val XOR_KEY = -1106683041972352391L
}
