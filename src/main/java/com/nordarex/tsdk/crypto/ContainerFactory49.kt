/*
 * Produces a ContainerConfig on each invoke by delegating to create, which combines three strings
 * from decode, an item set from ItemSets.dispatch, a standard LayoutSpec and the default
 * TitleStyle. decode rebuilds one string character by character, driven by a CipherState whose
 * index and output are updated through four helper methods found by reflection. Each helper is
 * looked up in ReflectionHelper.methodCache under a fixed integer key and stored there when
 * absent, so the lookup and decodeName run only on a miss. The counters callCount/callState and
 * decodeCount/decodeState are shared object state, stepped modulo 128 on every call without
 * synchronization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object ContainerFactory49 : () -> ContainerConfig {
    /**
     * Combined by XOR with keyLong, keyInt and keyChar when each output character of decode is
     * produced.
     */
    private val KEY_MASK = 0x92f4e2a0773cbefeuL.toLong()

    /**
     * Running-sum source for decodeName: each name character is the previous one plus the next
     * byte read from here.
     */
    private var nameBytes: ByteArray? = byteArrayOf()
    private var nameSeed: Int = 165
    private var decodeCount: Int = 0
    private var decodeState: Int = 1
    private var callCount: Int = 0
    private var callState: Int = 1
    private var keyChar: Char = '\u153a'
    private var keyLong: Long = -7857406271031558402L
    private var keyInt: Int = 2000469758

    /**
     * With callState starting at 1, next is 16, so callCount becomes 16 and the even branch skips
     * the throw.
     */
    init {
        val next = callState + 15
        callCount = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * After init, the first call sees 16 + 27 = 43, stores callState 43, and takes the odd branch
     * that returns create() directly.
     */
    override fun invoke(): ContainerConfig {
        val next = callCount + 27
        callState = next % 128
        val container: ContainerConfig
        if (next % 2 != 0) {
            container = create()
        } else {
            container = create()
            69 / 0
        }
        return container
    }

    fun create(): ContainerConfig {
        val firstShift = ViewConfiguration.getMinimumFlingVelocity() shr 16
        val firstMask = (KeyEvent.normalizeMetaState(0) + 6815).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstShift, "", "\u0000\u0000\u0000\u0000", "", firstMask, firstOut)
        // intern makes equal decoded strings share one pooled instance.
        val first = (firstOut[0] as String).intern()

        val elapsedCpuTime = Process.getElapsedCpuTime()
        val secondShift = 60835959 - elapsedCpuTime.sign
        val secondMask = (KeyEvent.getDeadChar(0, 0) + 24186).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, "", "\u0000\u0000\u0000\u0000", "", secondMask, secondOut)
        val second = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val items = ItemSets.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val layout = LayoutSpec(LayoutType.STANDARD, 5, 16)
        val titleStyle = TitleStyle.DEFAULT

        val thirdShift = KeyEvent.getDeadChar(0, 0) + 1539590875
        val thirdMask = (ExpandableListView.getPackedPositionType(0L) + 59812).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdShift, "", "\u0000\u0000\u0000\u0000", "", thirdMask, thirdOut)
        val third = (thirdOut[0] as String).intern()

        // Argument order matters: the third decoded string goes last, after layout and title
        // style.
        val container = ContainerConfig(first, second, items, layout, titleStyle, third)
        // On the first call callState is 43, so next is 84, callCount becomes 84, and the even
        // branch returns immediately.
        val next = callState + 41
        callCount = next % 128
        if (next % 2 == 0) {
            return container
        }
        94 / 0
        return container
    }

    // Decodes an obfuscated string into out[0], using reflectively resolved helpers for the key schedule.
    private fun decode(shift: Int, keyText: String, stateText: String, dataText: String, mask: Char, out: Array<Any?>) {
        val data = dataText.toCharArray()
        val stateSource = stateText.toCharArray()
        // Steps the decode counters on every call, independent of the input strings.
        val counter = decodeState + 105
        decodeCount = counter % 128
        val keySource = keyText.toCharArray()
        val cipher = CipherState()
        val key = CharArray(keySource.size)
        val state = CharArray(stateSource.size)
        // Works on copies so the caller's strings are never modified by the in-place key and state
        // updates below.
        System.arraycopy(keySource, 0, key, 0, keySource.size)
        System.arraycopy(stateSource, 0, state, 0, stateSource.size)
        // Only the first key character is perturbed by mask; the others enter unchanged.
        key[0] = (key[0].code xor mask.code).toChar()
        // Only state[2] absorbs shift, truncated to a 16-bit char before the addition.
        state[2] = (state[2].code + shift.toChar().code).toChar()
        val result = CharArray(data.size)
        cipher.index = 0
        val step = decodeCount + 83
        decodeState = step % 128
        // Each pass fills result at cipher.index and then advances it by one, so every data
        // character is written exactly once.
        while (cipher.index < data.size) {
            val cache = ReflectionHelper.methodCache
            // Reflected helper reads the cipher and returns the state index used for firstChar.
            val first = try {
                var indexMethod = cache[353130590]
                if (indexMethod == null) {
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionHelper.loadClass(
                        packed.sign + 53,
                        Drawable.resolveOpacity(0, 0).toChar(),
                        1053 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(53, 0.toShort(), 0, name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    cache[353130590] = indexMethod
                }
                (indexMethod as Method).invoke(null, cipher) as Int
            } catch (e: Throwable) {
                // Rethrows the cause so callers see the helper's own exception rather than the
                // reflection wrapper.
                throw e.cause ?: e
            }
            // Second helper returns the index used both into key and to choose which state and key
            // slots are overwritten below.
            val second = try {
                var indexMethod = cache[-691465544]
                if (indexMethod == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectionHelper.loadClass(
                        AndroidCharacter.getMirror('0').code + 4,
                        (31655 - zoomControlsTimeout.sign).toChar(),
                        TextUtils.indexOf("", '0') + 2114
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(52, 0.toShort(), 0, name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    cache[-691465544] = indexMethod
                }
                (indexMethod as Method).invoke(null, cipher) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Key is cycled with period 4, e.g. cipher.index 5 reads key[1].
            val mixed = key[cipher.index % 4].code * 32718
            val firstChar = state[first]
            try {
                var mixMethod = cache[-661413683]
                if (mixMethod == null) {
                    val owner = ReflectionHelper.loadClass(
                        TextUtils.lastIndexOf("", '0', 0, 0) + 41,
                        (46272 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                        Color.rgb(0, 0, 0) + 16778916
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0.toShort(), 0, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-661413683] = mixMethod
                }
                (mixMethod as Method).invoke(null, cipher, mixed, firstChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val scaled = key[second].code * 32718
            val secondChar = state[first]
            val nextChar = try {
                var charMethod = cache[902311227]
                if (charMethod == null) {
                    val owner = ReflectionHelper.loadClass(
                        49 - View.MeasureSpec.getSize(0),
                        Color.red(0).toChar(),
                        Color.blue(0) + 2982
                    ) as Class<*>
                    // nameSeed 165 and 3 gives seed 1 and offset 0, so decodeName is asked for a
                    // zero-length name.
                    val seed = (nameSeed and 3).toByte()
                    val offset = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), offset.toShort(), offset.toInt(), name)
                    charMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[902311227] = charMethod
                }
                (charMethod as Method).invoke(null, scaled, secondChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Feeds the helper's result back so later iterations see updated state and key at the
            // second index.
            state[second] = nextChar
            val output = cipher.output
            key[second] = output
            val pos = cipher.index
            // Output char XOR data char, further XORed with three KEY_MASK-masked constants;
            // toChar keeps only the low 16 bits.
            result[pos] = ((output.code xor data[pos].code).toLong()
                    xor (keyLong xor KEY_MASK)
                    xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                    xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            cipher.index = pos + 1
        }
        // Result has the same length as dataText, so an empty dataText yields an empty string.
        out[0] = String(result)
    }

    // Builds a reflective method name from nameBytes into out[0].
    private fun decodeName(seed: Int, offset: Short, length: Int, out: Array<Any?>) {
        // size is length * 2 + 1; with length 0 the loop ends on its first pass, giving one
        // character of code seed + 66 without reading nameBytes.
        val source = nameBytes
        var value = seed + 66
        val size = length * 2 + 1
        var pos = 3 - offset * 4
        val bytes = ByteArray(size)
        val last = size - 1
        // A null source shifts the starting value by last instead of failing immediately.
        if (source == null) {
            value += last
        }
        var i = 0
        while (true) {
            bytes[i] = value.toByte()
            if (i == last) {
                // Masking with 0xFF maps each signed byte to a char in 0..255.
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            // pos starts at 3 - offset * 4 and is pre-incremented, so offset 0 reads from index 4
            // onward.
            pos++
            value += source!![pos]
            i++
        }
    }
}
