/*
 * Builds a ContainerConfig from three strings recovered at call time by a block cipher, plus a
 * set, a range with both bounds -1 and the standard mode. invoke hands off to createContainer,
 * which calls decryptString once per string. decryptString turns each entry of table into a round
 * key through a method loaded by reflection, then runs every four-char block through sixteen
 * rounds whose step is also a reflective call. Method names come from decodeBytes over keyBytes,
 * and each resolved Method is cached in ReflectionCache.methods under a fixed integer key. The
 * init block must fill keyBytes and table before any decryption, because both helpers read them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Supplies a [ContainerConfig] whose strings are decrypted at runtime.
 */
internal object ContainerProvider7 : () -> ContainerConfig {

    /**
     * Byte source that decodeBytes walks to build method names; its size is also passed as
     * valueKey when the key-conversion method is first resolved.
     */
    private var keyBytes: ByteArray? = null

    private var keySeed: Int = 0
    /**
     * Base key material; decryptString builds converted copies of it and leaves this array
     * unchanged.
     */
    private var table: IntArray? = null

    // Counters driving the opaque predicates below.
    private var counterA: Int = 0
    private var counterB: Int = 1

    /**
     * stateA and stateB feed each other. init sets stateA from stateB, and invoke and
     * createContainer set stateB from stateA, each reduced mod 128. Example: stateB starts at 1,
     * so init sets stateA to (1 + 23) % 128 = 24.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * initKeyBytes and initTable run before anything reads keyBytes or table, so no decryption can
     * see them unset.
     */
    init {
        initKeyBytes()
        initTable()
        val next = stateB + 23
        stateA = next % 128
    }

    /**
     * Decrypts [encoded] with a 16-round Feistel cipher keyed by [table] and stores the first
     * [length] characters in `out[0]`. Helper methods are loaded reflectively and cached.
     */
    private fun decryptString(encoded: IntArray, length: Int, out: Array<Any?>) {
        // A single CipherState holds the block index and the two halves, and the same instance is
        // handed to the reflective round and step calls.
        val state = CipherState()
        val block = CharArray(4)
        // Each Int packs two 16-bit chars, so the buffer holds twice as many chars as encoded has
        // Ints; length then trims the final String.
        val chars = CharArray(encoded.size * 2)
        // This first converted array is used only for its size, which fixes how many keys are
        // copied.
        var mapped = table
        if (mapped != null) {
            val next = counterB + 83
            counterA = next % 128
            val size = mapped.size
            val result = IntArray(size)
            for (index in 0 until size) {
                val value = mapped[index]
                val converted: Int = try {
                    val args = arrayOf<Any?>(value)
                    val methods = ReflectionCache.methods
                    // The cache is checked first; only on a miss is the class loaded, its method
                    // name decoded and the Method stored. Later entries and later calls reuse it.
                    var method: Any? = methods.get(2088758631)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 34,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            1194 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // valueKey here is the key-byte count truncated to a byte, so the decoded
                        // name depends on how many bytes keyBytes holds.
                        decodeBytes(0, 0, keyBytes!!.size.toByte().toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methods.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflective failures are reported with their underlying cause.
                    throw e.cause ?: e
                }
                result[index] = converted
            }
            mapped = result
        }
        // keys gets the first array's length and is filled from the second, and both derive from
        // table, so the lengths match.
        val size = mapped!!.size
        val keys = IntArray(size)
        // The second pass uses the same cached method key but computes the loadClass arguments
        // from other platform calls. Its output supplies the key values.
        var source = table
        if (source != null) {
            val sourceSize = source.size
            val result = IntArray(sourceSize)
            for (index in 0 until sourceSize) {
                val next = counterB + 95
                counterA = next % 128
                val value = source[index]
                val converted: Int = try {
                    val args = arrayOf<Any?>(value)
                    val methods = ReflectionCache.methods
                    var method: Any? = methods.get(2088758631)
                    if (method == null) {
                        val typeKey = 33 - ExpandableListView.getPackedPositionChild(0L)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(
                            typeKey,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 1194
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, keyBytes!!.size.toByte().toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methods.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = converted
            }
            source = result
        }
        System.arraycopy(source, 0, keys, 0, size)
        // The loop exits only when state.index reaches encoded.size. This method never writes
        // state.index after this line, so each advance comes from the reflective call that
        // receives state at the end of a block.
        state.index = 0
        while (true) {
            var position = state.index
            if (position >= encoded.size) {
                out[0] = String(chars, 0, length)
                return
            }
            val next = counterB + 91
            counterA = next % 128
            // A block reads two consecutive Ints. The high and low halves of the first give c0 and
            // c1, and the second gives c2 and c3. Example: word 0x00410042 yields c0 = 0x41 and c1
            // = 0x42. An odd encoded length would read past the end.
            val word = encoded[position]
            val c0 = (word shr 16).toChar()
            block[0] = c0
            val c1 = word.toChar()
            block[1] = c1
            val c2 = (encoded[position + 1] shr 16).toChar()
            block[2] = c2
            position++
            val c3 = encoded[position].toChar()
            block[3] = c3
            // Shifting c0 back up and adding c1 rebuilds the first Int exactly, and the right half
            // is rebuilt the same way.
            state.left = (c0.code shl 16) + c1.code
            state.right = (c2.code shl 16) + c3.code
            // mixKeys runs once before and once after each block's rounds, so the keys change from
            // block to block.
            CipherState.mixKeys(keys)
            // Each round xors left with keys[round], runs it through roundFunction and the
            // reflective step, then swaps the halves. With the later use of keys[16] and keys[17],
            // keys needs at least 18 entries.
            for (round in 0 until 16) {
                state.left = state.left xor keys[round]
                val mixedValue = CipherState.roundFunction(state.left)
                val result: Int = try {
                    val args = arrayOf<Any?>(state, mixedValue, state, state)
                    val methods = ReflectionCache.methods
                    var method: Any? = methods.get(-525720768)
                    if (method == null) {
                        val typeKey = 50 - TextUtils.indexOf("", '0', 0)
                        val timeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            typeKey,
                            ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 9556).toChar(),
                            3030 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methods.put(-525720768, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
            }
            val left = state.left
            val right = state.right
            // After the rounds the halves are exchanged once more, each xored with one of the last
            // two keys.
            val newRight = left xor keys[16]
            state.right = newRight
            val newLeft = right xor keys[17]
            state.left = newLeft
            // ushr splits each 32-bit half back into two 16-bit chars without sign extension.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.mixKeys(keys)
            val blockIndex = state.index
            // The output offset is index * 2, matching two chars per Int. A block spanning two
            // Ints fills four chars.
            chars[blockIndex * 2] = block[0]
            chars[blockIndex * 2 + 1] = block[1]
            chars[blockIndex * 2 + 2] = block[2]
            chars[blockIndex * 2 + 3] = block[3]
            try {
                val args = arrayOf<Any?>(state, state)
                val methods = ReflectionCache.methods
                var method: Any? = methods.get(-1688645334)
                if (method == null) {
                    val typeKey = AndroidCharacter.getMirror('0').code + 4
                    val maxVolume = AudioTrack.getMaxVolume()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val type = ReflectionCache.loadClass(
                        typeKey,
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 31653).toChar(),
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2113
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 3, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methods.put(-1688645334, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Both branches build the container through createContainer. The parity test depends only on
     * stateA, and stateB is updated first.
     */
    override fun invoke(): ContainerConfig {
        val next = stateA + 15
        stateB = next % 128
        val container: ContainerConfig
        if (next % 2 == 0) {
            container = createContainer()
            58 / 0
        } else {
            container = createContainer()
        }
        return container
    }

    /**
     * Decrypts three strings and interns them, so equal values share one instance. They become the
     * first, second and last constructor arguments.
     */
    fun createContainer(): ContainerConfig {
        val firstOut = arrayOfNulls<Any>(1)
        // The length argument is a constant plus the result of a platform call, and it sets how
        // many decrypted chars end up in the String.
        decryptString(intArrayOf(), TextUtils.getOffsetAfter("", 0) + 6, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), 17 - KeyEvent.keyCodeFromString(""), secondOut)
        val second = (secondOut[0] as String).intern()
        // SetFactory receives an empty array, two constants and the current time truncated to Int.
        // The cast to Set<Nothing> is unchecked.
        @Suppress("UNCHECKED_CAST")
        val values = SetFactory.create(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val range = RangeSpec(RangeKind.DEFAULT, -1, -1)
        val mode = ContainerMode.STANDARD
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(intArrayOf(), Color.alpha(0) + 174, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ContainerConfig(first, second, values, range, mode, third)
        // Same mod 128 update as in invoke. The parity of the sum picks the early return.
        val next = stateA + 103
        stateB = next % 128
        if (next % 2 != 0) {
            return container
        }
        58 / 0
        return container
    }

    private fun initTable() {
        table = intArrayOf()
    }

    /** Decodes a reflective method name from [keyBytes] into `out[0]`. */
    private fun decodeBytes(lengthKey: Byte, indexKey: Byte, valueKey: Short, out: Array<Any?>) {
        // index is incremented before each read, so the first byte read is at 4 - 2 * indexKey.
        var index = 3 - indexKey * 2
        val source = keyBytes
        // The name length is 1 - 4 * lengthKey. Every caller passes 0, giving one byte, so the
        // loop stores it and returns before reading source.
        val size = 1 - lengthKey * 4
        // The first byte starts from valueKey plus 117. Each later byte subtracts the next source
        // byte from the running value.
        var value = valueKey + 117
        val bytes = ByteArray(size)
        val last = size - 1
        var position: Int
        // Without key bytes the starting value is replaced by last minus value.
        if (source == null) {
            position = 0
            value = last + -value
        } else {
            position = 0
        }
        while (true) {
            // toByte keeps only the low 8 bits of the running value.
            bytes[position] = value.toByte()
            val nextPosition = position + 1
            if (position == last) {
                // Each byte maps to the char with the same low 8 bits.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            val delta = source!![index]
            position = nextPosition
            value += -delta
        }
    }

    /**
     * Sets the byte source that decodeBytes reads and gives keySeed its value.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keySeed = 193
    }
}
