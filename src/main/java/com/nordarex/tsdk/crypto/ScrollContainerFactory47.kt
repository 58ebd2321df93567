/*
 * Builds a ScrollContainer from three strings that are rebuilt at call time from key-masked
 * tables, plus a set from SetProvider, a RangeSpec and ContainerMode.DEFAULT. Callers go through
 * invoke, which wraps createContainer. createContainer calls decryptString three times.
 * decryptString resolves helper methods by reflection, gets their names from decrypt, and caches
 * each Method in ReflectionCache.methods under a fixed integer key. The object's initializer fills
 * the tables and key fields once, and the stateIndex fields are shared counters that
 * decryptString, invoke and createContainer step modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

// Supplies a ScrollContainer built from strings that are decoded at runtime.
internal object ScrollContainerFactory47 : Lambda<Any>(0), Function0<Any> {
    /**
     * XOR mask applied through Long to table entries and to keyOffset and keyMask before they are
     * used as lengths, indexes or character deltas. Only the low bits survive the narrowing to
     * Byte, Short or Int.
     */
    private val KEY = -0x0f5bba5cfbb5f587L

    /**
     * Source bytes for decrypt. Each byte read is added to a running value to form the next output
     * byte.
     */
    private var baseData: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * Read instead of byteTable when byteTable is null. Its entries are XORed with KEY, then
     * combined with delta and mask to give character steps.
     */
    private var shortTable: ShortArray? = null
    /**
     * initFields sets this to an empty, non-null array, so decryptString takes its byte-table
     * branches.
     */
    private var byteTable: ByteArray? = null
    /**
     * Decoded with KEY to shift table indexes, and passed undecoded to the reflected index lookup.
     */
    private var keyOffset: Int = 0
    /**
     * Passed undecoded with probe to the reflected length lookup. XORed with KEY, it is added to a
     * length read from a table.
     */
    private var keyMask: Int = 0
    /**
     * Passed with cipherSeed to the reflected method that yields the first character.
     */
    private var keySeed: Int = 0
    /**
     * Step counters kept in 0..127 by each % 128. Their parity picks some branches, and they hold
     * no decoded text.
     */
    private var stateIndexA: Int = 0
    private var stateIndexB: Int = 1
    private var stateIndexC: Int = 0
    private var stateIndexD: Int = 1

    /**
     * Runs once, on first access to the object: it fills baseData, resets the counters, then sets
     * the keys and byteTable.
     */
    init {
        initBaseData()
        stateIndexA = 0
        stateIndexB = 1
        stateIndexC = 0
        stateIndexD = 1
        initFields()
        // With stateIndexD reset to 1, nextOutput is 2, so stateIndexC becomes 2 and the even
        // check passes without throwing.
        val nextOutput = stateIndexD + 1
        stateIndexC = nextOutput % 128
        if (nextOutput % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string and stores it in out[0].
    private fun decryptString(
        mask: Byte,
        probe: Int,
        cipherSeed: Int,
        start: Int,
        delta: Short,
        out: Array<Any?>,
    ) {
        // state carries the table index, the loop counter, and the previous and current characters
        // through the decoding loop.
        val state = DecodeState()
        val sb = StringBuilder()
        try {
            // The length lookup is resolved only once. It shares cache key 1450409688 with the
            // index lookup below, so whichever runs first fills the cache for both.
            var lengthMethod = ReflectionCache.methods[1450409688]
            if (lengthMethod == null) {
                val opacity = Drawable.resolveOpacity(0, 0) + 67
                val realtime = SystemClock.elapsedRealtime()
                val owner = ReflectionCache.loadClass(
                    opacity,
                    ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 38943).toChar(),
                    829 - TextUtils.getCapsMode("", 0, 0),
                ) as Class<*>
                val name = arrayOfNulls<Any?>(1)
                decrypt(1, 0, -1, name)
                lengthMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.methods[1450409688] = lengthMethod
            }
            var length = (lengthMethod as Method).invoke(null, probe, keyMask) as Int

            // -1 means the length is read from the tables instead
            var fromTable = false
            if (length == -1) {
                val step = stateIndexA + 63
                stateIndexB = step % 128
                fromTable = true
            }

            if (fromTable) {
                val step = stateIndexA + 83
                stateIndexB = step % 128
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                // Each byteTable entry is passed through a reflected single-int method into a new
                // array. With the empty table from initFields, the loop body does not run.
                var table: ByteArray? = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var pos = 0
                    while (pos < size) {
                        val next = stateIndexB + 47
                        stateIndexA = next % 128
                        val raw = table[pos]
                        var byteMethod = ReflectionCache.methods[41066018]
                        if (byteMethod == null) {
                            val owner = (if (next % 2 != 0) {
                                ReflectionCache.loadClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 28,
                                    (52538 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                    2165 - KeyEvent.keyCodeFromString(""),
                                )
                            } else {
                                val blue = Color.blue(0) + 27
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                ReflectionCache.loadClass(
                                    blue,
                                    ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 52539).toChar(),
                                    MotionEvent.axisFromString("") + 2166,
                                )
                            }) as Class<*>
                            val name = arrayOfNulls<Any?>(1)
                            decrypt(0, 0, -1, name)
                            byteMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[41066018] = byteMethod
                        }
                        decoded[pos] = (byteMethod as Method).invoke(null, raw.toInt()) as Byte
                        if (next % 2 != 0) {
                            pos--
                        } else {
                            pos++
                        }
                    }
                    table = decoded
                }

                // On this path the length is one signed byte: the entry at the reflected index
                // XORed with KEY, plus keyMask XORed with KEY, truncated back to Byte. The result
                // therefore lies in -128..127.
                if (table != null) {
                    val rawTable = byteTable
                    var indexMethod = ReflectionCache.methods[1450409688]
                    if (indexMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            67 - (Process.myPid() shr 22),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 38944).toChar(),
                            TextUtils.lastIndexOf("", '0') + 830,
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decrypt(1, 0, -1, name)
                        indexMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[1450409688] = indexMethod
                    }
                    val tableIndex = (indexMethod as Method).invoke(null, start, keyOffset) as Int
                    length = ((rawTable!![tableIndex].toLong() xor KEY).toInt().toByte() +
                            (keyMask.toLong() xor KEY).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length is the shortTable entry at start plus the
                    // decoded keyOffset, combined with the decoded keyMask and truncated to Short.
                    length = ((shortTable!![start + (keyOffset.toLong() xor KEY).toInt()].toLong() xor KEY).toInt().toShort() +
                            (keyMask.toLong() xor KEY).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips decoding, so out[0] receives an empty string.
            if (length > 0) {
                // Starting index: start plus length minus 2 plus the decoded keyOffset, plus one
                // on the table path. For example, start 10, length 5 and decoded offset 0 give 13,
                // or 14 when the length came from the table.
                val first = start + length - 2 + (keyOffset.toLong() xor KEY).toInt()
                val adjust = if (fromTable) {
                    1
                } else {
                    val step = stateIndexA + 7
                    stateIndexB = step % 128
                    0
                }
                state.index = first + adjust

                // The first character comes from a reflected method given state, cipherSeed,
                // keySeed and the builder. The returned builder gets state.current appended, and
                // that character becomes previous for the loop.
                var appendMethod = ReflectionCache.methods[1865008631]
                if (appendMethod == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.loadClass(
                        42 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                        TextUtils.getOffsetAfter("", 0) + 182,
                    ) as Class<*>
                    appendMethod = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    ReflectionCache.methods[1865008631] = appendMethod
                }
                ((appendMethod as Method).invoke(null, state, cipherSeed, keySeed, sb) as StringBuilder).append(state.current)
                state.previous = state.current

                // This KEY-XORed copy of byteTable only decides useByteTable. The loop still reads
                // byteTable directly and XORs each entry again.
                var cachedValues: ByteArray? = byteTable
                if (cachedValues != null) {
                    val nextOutput = stateIndexA + 25
                    stateIndexB = nextOutput % 128
                    val cachedArray = cachedValues
                    val decoded = ByteArray(cachedArray.size)
                    for (i in decoded.indices) {
                        decoded[i] = (cachedArray[i].toLong() xor KEY).toInt().toByte()
                    }
                    cachedValues = decoded
                }

                val useByteTable = cachedValues != null
                state.counter = 1
                // Builds characters 2 through length, one per table entry. On the additive paths
                // each code is the previous code plus ((entry + delta) narrowed, XOR mask). For
                // example, previous 97, decoded entry 3, delta 0 and mask 0 give 100.
                while (state.counter < length) {
                    val nextValue = stateIndexA
                    val nextOutput1 = nextValue + 3
                    stateIndexB = nextOutput1 % 128
                    if (nextOutput1 % 2 == 0) {
                        throw NullPointerException()
                    }
                    if (useByteTable) {
                        val inner = nextValue + 111
                        stateIndexB = inner % 128
                        val charCode = if (inner % 2 == 0) {
                            val byteValue = (byteTable!![state.index++].toLong() xor KEY).toInt().toByte()
                            state.previous.code % ((byteValue + delta).toByte().toInt() xor mask.toInt())
                        } else {
                            val byteValue = (byteTable!![state.index--].toLong() xor KEY).toInt().toByte()
                            state.previous.code + ((byteValue + delta).toByte().toInt() xor mask.toInt())
                        }
                        state.current = charCode.toChar()
                    } else {
                        // The short-table path always walks backwards from the starting index.
                        val shortValue = (shortTable!![state.index--].toLong() xor KEY).toInt().toShort()
                        state.current = (state.previous.code + ((shortValue + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    sb.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }

            // The decoded text is handed back through out[0], because the method returns Unit.
            out[0] = sb.toString()
        } catch (e: Throwable) {
            // Reflection failures surface with their underlying cause
            throw e.cause ?: e
        }
    }

    /**
     * Function0 entry point. Returns createContainer's result as Any after stepping the counters.
     */
    override fun invoke(): Any {
        val nextCounter = stateIndexD + 7
        stateIndexC = nextCounter % 128
        val result = createContainer()
        val after = stateIndexC + 111
        stateIndexD = after % 128
        if (after % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Decodes three strings and interns each, so equal text shares one instance. It passes them,
     * in constructor order, with the provided set, a DEFAULT RangeSpec of 2 and 4, and
     * ContainerMode.DEFAULT.
     */
    fun createContainer(): ScrollContainer {
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // Sign of the global action key timeout. The mask argument below is 1 minus this sign.
        val timeoutSign = if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1
        val minVolume = AudioTrack.getMinVolume()

        val decoded = run {
            val decryptedArray = arrayOfNulls<Any?>(1)
            // Each argument is a fixed constant adjusted by a platform call, so the same device
            // settings always produce the same decryptString inputs.
            decryptString(
                (1 - timeoutSign).toByte(),
                -114 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                KeyEvent.keyCodeFromString("") + 1239847307,
                KeyEvent.normalizeMetaState(0) + 1675352560,
                ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 18).toShort(),
                decryptedArray,
            )
            (decryptedArray[0] as String).intern()
        }

        val offset = run {
            val safeIndex = (ViewConfiguration.getWindowTouchSlop() shr 8).toByte()
            val axis = -115 - MotionEvent.axisFromString("")
            val slop = (ViewConfiguration.getTouchSlop() shr 8) + 1239847334
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val decryptedArray = arrayOfNulls<Any?>(1)
            decryptString(
                safeIndex,
                axis,
                slop,
                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1675352564,
                (7 - Color.red(0)).toShort(),
                decryptedArray,
            )
            (decryptedArray[0] as String).intern()
        }

        // SetProvider receives an empty array, two constants and the current time truncated to
        // Int. The cast to Set<String> is unchecked, so a wrong element type would only fail when
        // an element is read.
        @Suppress("UNCHECKED_CAST")
        val data = SetProvider.provide(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val spec = RangeSpec(RangeKind.DEFAULT, 2, 4)
        val mode = ContainerMode.DEFAULT

        val label = run {
            val green = Color.green(0).toByte()
            val maxVolume = AudioTrack.getMaxVolume()
            val decryptedArray = arrayOfNulls<Any?>(1)
            decryptString(
                green,
                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 115,
                ExpandableListView.getPackedPositionType(0L) + 1239847317,
                1675352592 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (2 - Gravity.getAbsoluteGravity(0, 0)).toShort(),
                decryptedArray,
            )
            (decryptedArray[0] as String).intern()
        }

        // The constructor argument order matters: the first decoded string comes first, then
        // offset, data, spec, mode and label.
        val container = ScrollContainer(decoded, offset, data, spec, mode, label)
        val check = stateIndexD + 49
        stateIndexC = check % 128
        if (check % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    // Decodes a reflected method name from baseData into out[0].
    private fun decrypt(seed: Byte, length: Int, offset: Short, out: Array<Any?>) {
        // Produces length*4+1 bytes. The first is 105 - 3*seed, and each later byte adds the next
        // baseData byte, read from offset+5 onward, to the running value. Both callers pass length
        // 0, so size is 1 and the name is a single character of value 105 - 3*seed.
        var value = 105 - seed * 3
        val size = length * 4 + 1
        val source = baseData
        var position = offset + 4
        val buffer = ByteArray(size)
        val last = size - 1
        var index = 0
        // With a null baseData, position is folded into value. The source is read only when more
        // than one byte is produced.
        if (source == null) {
            value += position
        }
        while (true) {
            buffer[index] = value.toByte()
            position++
            if (index == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals size.
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            index++
            value = source!![position] + value
        }
    }

    private fun initFields() {
        // keyOffset and keyMask are stored undecoded. They only become offsets and adjustments
        // after XOR with KEY where they are used.
        keyOffset = (-1737610110 - 25)
        keyMask = (71961091 + 5)
        keySeed = (-1303157552 + 7)
        byteTable = byteArrayOf()
    }

    private fun initBaseData() {
        // decrypt indexes this empty array only when asked for more than one byte.
        baseData = byteArrayOf()
        seedValue = 68
    }
}
