/*
 * Assembles a ScrollContainer whose three string fields are computed at runtime by a
 * character-mixing routine rather than written as literals. create() calls decrypt three times,
 * each with a seed and key char derived from Android framework calls, and interns each result. It
 * then combines them with a string set from SetFactory, a Dependencies value and Defaults. decrypt
 * walks its basis string, resolving four helper methods by reflection on first use and caching
 * them in ReflectHelper.cache. decodeBytes produces the names of those methods. The object's index
 * fields are shared by every method here and rewritten as they run.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** Builds a [ScrollContainer] from strings that are decoded at runtime. */
internal object ContainerFactory48 : () -> ScrollContainer {

    // 0x92F4E2A0773CBEFE as a signed Long
    private const val MASK = -0x6D0B1D5F88C34102L

    /**
     * Byte source for decodeBytes: each step after the first subtracts one entry from the running
     * byte value.
     */
    private val keyTable: ByteArray? = byteArrayOf()
    private val keyIndex = 143

    /**
     * These counters are kept in 0..127 by the % 128 applied wherever they are assigned.
     */
    private var slotIndex = 0
    private var seedIndex = 1
    private var tintIndex = 0
    private var tintNext = 1
    /**
     * Each of these three keys is XORed with MASK before it enters decrypt's output step.
     */
    private var intKey: Int = 2000469758
    private var longKey: Long = -1115340262044905416L
    private var charKey: Char = '\uBEFE'

    init {
        val first = tintIndex + 21
        tintNext = first % 128
        if (first % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Builds an ISO-8859-1 string of 1 - 2 * length bytes into out[0]. The first byte is key + 66,
     * and each later byte is the previous value minus keyTable at the next position, starting from
     * offset + 5. For example, length 0 gives size 1 and last 0, so one byte is written and the
     * table is never read.
     */
    private fun decodeBytes(offset: Int, length: Int, key: Byte, out: Array<Any?>) {
        var cur = key + 66
        val table = keyTable
        var pos = offset + 4
        val size = 1 - length * 2
        val buf = ByteArray(size)
        val last = size - 1
        // Without a table, the start value is lowered by the last index; for a one-byte result
        // that adjustment is zero.
        if (table == null) {
            cur += -last
        }
        var i = 0
        while (true) {
            pos++
            buf[i] = cur.toByte()
            // Returning on the last index means the table is read only between bytes.
            if (i == last) {
                out[0] = String(buf, Charsets.ISO_8859_1)
                return
            }
            i++
            cur += -table!![pos]
        }
    }

    /**
     * Produces one output char per char of bi and stores the string in out[0]. Before the loop, k
     * is XORed into the first state char and seed is added to the third key char. Each pass then
     * gets two indices from reflected methods, feeds a scaled state char and a key char to a
     * mixing method, and lets a fourth method derive a replacement key char. Finally it XORs the
     * updated state char with the basis char and the three unmasked key fields.
     */
    private fun decrypt(
        seed: Int,
        blockText: String,
        fp: String,
        bi: String,
        k: Char,
        out: Array<Any?>,
    ) {
        val first = seedIndex + 3
        slotIndex = first % 128
        if (first % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val basis = bi.toCharArray()
        val second = seedIndex + 105
        slotIndex = second % 128
        if (second % 2 != 0) {
            fp.toCharArray()
            throw NullPointerException()
        }
        val ci = fp.toCharArray()
        val block = blockText.toCharArray()
        val decryptState = DecryptState()
        // These are working copies, and the loop overwrites entries in both of them.
        var state = block.copyOf()
        val key = ci.copyOf()
        run {
            val tmp = state
            tmp[0] = (tmp[0].code xor k.code).toChar()
        }
        run { key[2] = (key[2].code + seed).toChar() }
        val result = CharArray(basis.size)
        decryptState.position = 0
        // The position advances only at the end of a pass, so every reflected call sees the index
        // of the char being produced.
        while (decryptState.position < basis.size) {
            // Failures of the reflective calls surface their underlying cause.
            try {
                // Each Method is looked up once under a fixed integer key in the shared cache and
                // reused on later passes and later calls.
                val cache = ReflectHelper.cache
                var indexMethod = cache[353130590]
                if (indexMethod == null) {
                    val groupOffset = ExpandableListView.getPackedPositionGroup(0L) + 53
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val owner = ReflectHelper.loadClass(
                        groupOffset,
                        ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1).toChar(),
                        1053 - View.combineMeasuredStates(0, 0),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(-1, 0, 0x35, name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    cache[353130590] = indexMethod
                }
                // firstIndex selects the key char for both the mixing call and the char-deriving
                // call.
                val firstIndex = (indexMethod as Method).invoke(null, decryptState) as Int
                var secondMethod = cache[-691465544]
                if (secondMethod == null) {
                    val owner = ReflectHelper.loadClass(
                        52 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (31654 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                        2113 - ExpandableListView.getPackedPositionGroup(0L),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(-1, 0, 0x34, name)
                    secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                    cache[-691465544] = secondMethod
                }
                val secondIndex = (secondMethod as Method).invoke(null, decryptState) as Int

                // State is read cyclically through its first four chars; for example, position 6
                // uses state[2].
                val scaled = state[decryptState.position % 4].code * 32718
                val keyChar = key[firstIndex]
                var mixMethod = cache[-661413683]
                if (mixMethod == null) {
                    val owner = ReflectHelper.loadClass(
                        40 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (46272 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                        1700 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(-1, 0, 0, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.java,
                        Int::class.java,
                    )
                    cache[-661413683] = mixMethod
                }
                (mixMethod as Method).invoke(null, decryptState, scaled, keyChar.code)

                val rotated = state[secondIndex].code * 32718
                val nextKey = key[firstIndex]
                var charMethod = cache[902311227]
                if (charMethod == null) {
                    val classIndex = 49 - View.resolveSizeAndState(0, 0, 0)
                    val classKey = View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectHelper.loadClass(
                        classIndex,
                        classKey,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 2982,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(-1, 0, 1, name)
                    charMethod = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    cache[902311227] = charMethod
                }
                val charValue = (charMethod as Method).invoke(null, rotated, nextKey.code) as Char

                key[secondIndex] = charValue
                // The mixing call leaves its result in decryptState.current, which replaces the
                // state char at secondIndex.
                state[secondIndex] = decryptState.current
                val current = state[secondIndex]
                val position = decryptState.position
                // Output char = state char XOR basis char XOR longKey, intKey and charKey, each
                // first XORed with MASK and truncated as shown. Only the low 16 bits survive the
                // final toChar().
                val mixed = (current.code xor basis[position].code).toLong() xor (longKey xor MASK)
                result[position] = (((intKey.toLong() xor MASK).toInt().toLong() xor mixed) xor
                        (charKey.code.toLong() xor MASK).toInt().toChar().code.toLong()).toInt().toChar()
                decryptState.position = position + 1
                val step = seedIndex + 41
                slotIndex = step % 128
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so this
                // rethrows the cause; an exception without a cause is rethrown as is.
                throw e.cause ?: e
            }
        }
        // decrypt returns Unit, so the string travels back through out[0] and the caller casts it.
        out[0] = String(result)
    }

    /**
     * Lets the object act as a () -> ScrollContainer supplier. It delegates to create() and
     * returns that container when tintIndex + 55 is odd.
     */
    override fun invoke(): ScrollContainer {
        val first = tintIndex + 31
        tintNext = first % 128
        val container = ContainerFactory48.create()
        val second = tintIndex + 55
        tintNext = second % 128
        if (second % 2 != 0) {
            return container
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Each decrypt call gets a seed and key char built from framework values. For example,
     * volumeSign is the sign of AudioTrack.getMinVolume() as -1, 0 or 1, and volumeKey is the sign
     * of the maximum volume plus a constant.
     */
    fun create(): ScrollContainer {
        val flunkOutMessage = run {
            val minVolume = AudioTrack.getMinVolume()
            val volumeSign = if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1
            val maxVolume = AudioTrack.getMaxVolume()
            val volumeKey = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 32964).toChar()
            val out = arrayOfNulls<Any>(1)
            // Interning makes equal decrypted strings share one instance.
            decrypt(volumeSign, "", "", "", volumeKey, out)
            (out[0] as String).intern()
        }
        val unlimitedFlunkOutCode = run {
            val mirrorSeed = 1167677756 - AndroidCharacter.getMirror('0').code
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val fractionKey = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
            val out = arrayOfNulls<Any>(1)
            decrypt(mirrorSeed, "", "", "", fractionKey, out)
            (out[0] as String).intern()
        }
        // The cast to Set<String> is unchecked, so an element of another type fails only where it
        // is read as a String.
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.create(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val dep = Dependencies(value = Defaults.value, selfTarget = 6)
        val defaults = Defaults
        val chargeCode = run {
            val packedPositionGroup = ExpandableListView.getPackedPositionGroup(0L)
            val modeKey = (View.MeasureSpec.getMode(0) + 42412).toChar()
            val out = arrayOfNulls<Any>(1)
            decrypt(packedPositionGroup, "", "", "", modeKey, out)
            (out[0] as String).intern()
        }
        // The three decrypted strings map to first, second and extra in the order they were
        // computed.
        val container = ScrollContainer(
            first = flunkOutMessage,
            second = unlimitedFlunkOutCode,
            keys = set,
            dependencies = dep,
            mode = defaults,
            extra = chargeCode,
        )
        val step = tintIndex + 103
        tintNext = step % 128
        return container
    }

}
