/*
 * Builds a ScrollContainer on demand: invoke delegates to createContainer, which produces three
 * interned strings through decode, fetches a scope set, dependencies and a mode, and passes all
 * six to the ScrollContainer constructor. decode rebuilds a string character by character from
 * encodedBytes or encodedShorts, XORing entries against MASK and calling methods found by
 * reflection. Those methods are cached by integer key in ReflectionRegistry.methodCache, and their
 * names come from decodeName reading nameTable. The init block must run initNameTable and initKeys
 * before any decode, because decode reads the keys and tables those two set. Call and loop
 * counters are singleton fields, so every call shares and updates them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * As a Function0, this singleton can be handed to any code that expects a no-argument factory, and
 * each invoke builds a new container.
 */
internal object ScrollContainerFactory32 : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    /**
     * Values are XORed against this as a Long and then truncated with toInt, so only its low 32
     * bits affect a decoded key or entry.
     */
    private const val MASK = -1106683041972352391L

    /**
     * Read backwards by decodeName as a list of differences between successive name bytes.
     */
    private var nameTable: ByteArray? = null
    private var nameTableSeed = 0
    private var lengthKey = 0
    private val encodedShorts: ShortArray? = null
    private var charKey = 0
    private var encodedBytes: ByteArray? = null
    private var indexKey = 0
    /**
     * loopCounter and loopMirror hold each other's last value plus a step, modulo 128, and choose
     * the decode branch by parity.
     */
    private var loopCounter = 0
    private var loopMirror = 0
    /**
     * callSeed is set only in init, so each parity check below starts from the value 1.
     */
    private var callCounter = 0
    private var callSeed = 0

    init {
        initNameTable()
        loopCounter = 0
        loopMirror = 1
        callCounter = 0
        callSeed = 1
        initKeys()
        // With callSeed 1, parity is 52, which is even, so init finishes without throwing.
        val parity = callSeed + 51
        callCounter = parity % 128
        if (parity % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        // With callSeed 1, parity is 86, so the container is returned.
        val parity = callSeed + 85
        callCounter = parity % 128
        val container = createContainer()
        if (parity % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    fun createContainer(): ScrollContainer {
        // For delays below 65536 ms the right shift by 16 gives 0, leaving each key at its literal
        // constant.
        val keyRepeatDelay = (ViewConfiguration.getKeyRepeatDelay() shr 16).toByte()
        val scrollDefaultDelay = -1945091308 + (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val scrollBarFadeDuration = 1628736555 + (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val tapTimeout = 714269974 + (ViewConfiguration.getTapTimeout() shr 16)
        val shift = (ExpandableListView.getPackedPositionType(0L) + 126).toShort()
        val first = arrayOfNulls<Any>(1)
        decode(keyRepeatDelay, scrollDefaultDelay, scrollBarFadeDuration, tapTimeout, shift, first)
        // Each decode writes only out[0], so a one-element array is enough; intern returns the
        // canonical instance of equal strings.
        val str = (first[0] as String).intern()

        val size = View.getDefaultSize(0, 0).toByte()
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume is mapped to -1, 0 or 1 and subtracted from the base key.
        val volumeKey = -1945091305 - (if (maxVolume > 0f) 1 else if (maxVolume == 0f) 0 else -1)
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val positionKey = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1628736567
        val pressedKey = 714269977 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val greenShift = (-71 - Color.green(0)).toShort()
        val second = arrayOfNulls<Any>(1)
        decode(size, volumeKey, positionKey, pressedKey, greenShift, second)
        val d = (second[0] as String).intern()

        val set = DefaultScopes.resolve(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val cb = Dependencies(DependencyDefaults.BASE, 16)
        val mode = ContainerMode.DEFAULT

        val absoluteGravity = Gravity.getAbsoluteGravity(0, 0).toByte()
        // Thread priorities run from -20 to 19, so adding 20 gives 0..39 and the shift by 6 yields
        // 0.
        val priorityKey = -1945091076 - ((Process.getThreadPriority(0) + 20) shr 6)
        val textKey = 1628736570 - TextUtils.indexOf("", '0', 0, 0)
        val delayKey = 714269982 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // elapsedRealtime is positive on a running device, so the sign term adds 1 to give 114.
        val realtimeShift = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 113).toShort()
        val third = arrayOfNulls<Any>(1)
        decode(absoluteGravity, priorityKey, textKey, delayKey, realtimeShift, third)
        val type = (third[0] as String).intern()

        // The arguments keep the order of the three decode calls: first string, second string,
        // scope set, dependencies, mode, third string.
        val container = ScrollContainer(str, d, set, cb, mode, type)
        // callSeed 1 gives parity 20, which is even, so the new container is returned.
        val parity = callSeed + 19
        callCounter = parity % 128
        if (parity % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    /**
     * Sets the keys that decode XORs with MASK for the index offset, length and character seed,
     * and starts encodedBytes as an empty array.
     */
    fun initKeys() {
        indexKey = -785969005
        lengthKey = 2007348873
        charKey = -1700692384
        encodedBytes = byteArrayOf()
    }

    /**
     * decodeName treats a non-null table as data to read, so assigning an array here selects that
     * branch.
     */
    fun initNameTable() {
        nameTable = byteArrayOf()
        nameTableSeed = 12
    }

    // Runs a reflective call and rethrows the underlying cause of any failure.
    private inline fun <T> reflective(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    // Decodes an obfuscated string into out[0].
    private fun decode(xorKey: Byte, lengthSeed: Int, charSeed: Int, start: Int, addend: Short, out: Array<Any?>) {
        // holder keeps the read position, the loop index and the previous and current characters
        // across the reflective call and the loop below.
        val holder = DecodeState()
        val builder = StringBuilder()
        val seedKey = lengthKey
        // The length comes from a static two-int method. On the first call the method is found
        // through loadClass and decodeName and then cached under its key, so later calls skip the
        // lookup.
        var length = reflective {
            var method = ReflectionRegistry.methodCache[1450409688]
            if (method == null) {
                val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                val owner = ReflectionRegistry.loadClass(
                    68 - (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1),
                    (KeyEvent.getDeadChar(0, 0) + 38944).toChar(),
                    View.MeasureSpec.getSize(0) + 829
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionRegistry.methodCache[1450409688] = method
            }
            (method as Method).invoke(null, lengthSeed, seedKey) as Int
        }
        // A length of -1 means the real length is stored in the encoded tables; that case also
        // moves the start position one step further.
        val fromTable = length == -1
        if (fromTable) {
            var bytes = encodedBytes
            if (bytes != null) {
                val source = bytes
                val decoded = ByteArray(source.size)
                for (idx in source.indices) {
                    decoded[idx] = reflective {
                        var method = ReflectionRegistry.methodCache[41066018]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = ReflectionRegistry.loadClass(
                                27 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1),
                                ((ViewConfiguration.getEdgeSlop() shr 16) + 52538).toChar(),
                                (KeyEvent.getMaxKeyCode() shr 16) + 2165
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionRegistry.methodCache[41066018] = method
                        }
                        (method as Method).invoke(null, source[idx].toInt()) as Byte
                    }
                }
                // The XOR-decoded copy only decides which branch reads the length, and the branch
                // below reads from encodedBytes itself.
                bytes = decoded
            }
            if (bytes == null) {
                length = ((encodedShorts!![start + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                    (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
            } else {
                val source = encodedBytes
                val offsetKey = indexKey
                val offset = reflective {
                    // This shares its cache key with the first lookup, so whichever runs first
                    // stores the method for both.
                    var method = ReflectionRegistry.methodCache[1450409688]
                    if (method == null) {
                        val owner = ReflectionRegistry.loadClass(
                            67 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            (38944 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            829 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionRegistry.methodCache[1450409688] = method
                    }
                    (method as Method).invoke(null, start, offsetKey) as Int
                }
                length = ((source!![offset].toLong() xor MASK).toInt().toByte() +
                    (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
            }
        }
        if (length > 0) {
            // Characters are read backwards, so pos starts at the far end of the run: start plus
            // length minus 2, adjusted by the index key and by one when the length came from a
            // table.
            holder.pos = start + length - 2 + (indexKey.toLong() xor MASK).toInt() + (if (fromTable) 1 else 0)
            val key = charKey
            // The reflective call receives holder, charSeed, the character key and builder; its
            // result is treated as the builder, and holder.cur is appended as the first character.
            val target = reflective {
                var method = ReflectionRegistry.methodCache[1865008631]
                if (method == null) {
                    val threadMillis = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionRegistry.loadClass(
                        -16777175 - Color.rgb(0, 0, 0),
                        (Process.myTid() shr 22).toChar(),
                        183 - (if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1)
                    ) as Class<*>
                    method = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionRegistry.methodCache[1865008631] = method
                }
                (method as Method).invoke(null, holder, charSeed, key, builder)
            }
            (target as StringBuilder).append(holder.cur)
            // Each later character is computed from the one before it, so prev must hold the
            // character just appended.
            holder.prev = holder.cur

            var bytes = encodedBytes
            if (bytes != null) {
                val source = bytes
                val size = source.size
                val decoded = ByteArray(size)
                val step = loopCounter + 11
                loopMirror = step % 128
                var idx = 0
                // On the even branch each byte is XORed with MASK's low bits and the index
                // advances.
                while (idx < size) {
                    val parity = loopMirror + 27
                    loopCounter = parity % 128
                    if (parity % 2 != 0) {
                        decoded[idx] = (source[idx] + MASK).toInt().toByte()
                        continue
                    }
                    decoded[idx] = (source[idx].toLong() xor MASK).toInt().toByte()
                    idx++
                }
                bytes = decoded
            }
            val fromBytes: Boolean
            if (bytes != null) {
                loopMirror = (loopCounter + 1) % 128
                fromBytes = true
            } else {
                fromBytes = false
            }

            // Index 0 was filled by the reflective step, so the loop produces the remaining length
            // - 1 characters.
            holder.index = 1
            while (holder.index < length) {
                var counter = loopCounter
                loopMirror = (counter + 89) % 128
                if (fromBytes) {
                    counter += 65
                    loopMirror = counter % 128
                    val next: Int
                    if (counter % 2 != 0) {
                        // The odd branch reads one byte, decrements pos, and adds (value + addend)
                        // XOR xorKey to the previous character code, giving a running sum.
                        val value = (encodedBytes!![holder.pos--].toLong() xor MASK).toInt().toByte()
                        next = holder.prev.code + ((value + addend).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val source = encodedBytes
                        val position = holder.pos
                        holder.pos = position + 0
                        // pos + 0 leaves the position unchanged, so this branch reads the same
                        // byte again on the next pass.
                        val value = (source!![position] + MASK).toInt().toByte()
                        next = holder.prev.code % ((value.toInt() shl addend.toInt()).toByte().toInt() xor xorKey.toInt())
                    }
                    holder.cur = next.toChar()
                } else {
                    // Without byte data, 16-bit entries are used with the same running-sum rule,
                    // wrapped to Short before the XOR.
                    val value = (encodedShorts!![holder.pos--].toLong() xor MASK).toInt().toShort()
                    holder.cur = (holder.prev.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(holder.cur)
                holder.prev = holder.cur
                holder.index++
            }
        }
        // When length is not positive, builder is still empty, so out[0] is given an empty result.
        out[0] = builder.toString()
    }

    // Builds a reflective method name from the name table into out[0].
    private fun decodeName(count: Short, offset: Short, base: Int, out: Array<Any?>) {
        val table = nameTable
        // The first byte is base * 3 + 102, so base 0 and base 1 pick different starting values.
        var value = base * 3 + 102
        // count 0 gives size 1 and last 0, so the loop writes one byte and returns before reading
        // the table.
        val size = count * 2 + 1
        var cursor = 4 - offset * 2
        val result = ByteArray(size)
        val last = size - 1
        var pos: Int
        if (table == null) {
            pos = 0
            cursor++
            value = last + -value
        } else {
            pos = 0
        }
        // Each pass stores the current value, then subtracts the next table byte to get the
        // following one, stopping once the last slot is written.
        while (true) {
            result[pos] = value.toByte()
            if (pos == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has size characters.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            pos++
            val step = table!![cursor]
            cursor++
            value += -step
        }
    }
}
