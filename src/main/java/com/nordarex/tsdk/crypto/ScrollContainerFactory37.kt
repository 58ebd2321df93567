/*
 * Builds ScrollContainer instances whose three string fields are decoded at runtime rather than
 * stored as plain text. invoke delegates to create, which calls decode three times with arguments
 * computed from platform calls, and also fills in a set from SetProvider.dispatch, a RangeSpec and
 * ScrollMode.DEFAULT. decode looks up four static methods by reflection, caches them in
 * ReflectionCache.methodCache under fixed integer keys, and drives them with one shared CharCursor
 * per output character. decodeString builds the looked-up method names from encodedData. The
 * counters stateA to stateD are updated along the way, and the modulo keeps each of them within
 * 0..127.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ScrollContainerFactory37 : () -> ScrollContainer {
    /**
     * The three key fields are never used on their own; decode XORs each of them with KEY_MASK
     * before folding it into every output character.
     */
    private const val KEY_MASK: Long = -0x6D0B1D5F88C34102L
    /**
     * decodeString reads this as its byte source; when it is null, decodeString adds the start
     * offset to its running value instead.
     */
    private var encodedData: ByteArray? = byteArrayOf()
    private var keyInt: Int = 2000469758
    private var keyLong: Long = -7857406271031558402L
    private var keyChar: Char = '\uef52'

    // Counters that drive the branch choices below
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    init {
        // With stateC at 0, stateD starts at 53.
        stateD = (stateC + 53) % 128
    }

    override fun invoke(): ScrollContainer {
        // Implementing () -> ScrollContainer lets the object be passed wherever a container
        // supplier is expected; the stateD updates around create do not change the result.
        stateD = (stateC + 97) % 128
        val container = create()
        stateD = (stateC + 101) % 128
        return container
    }

    /**
     * Builds a fresh container on each call; each string field comes from decode and is interned,
     * so equal decoded strings share one instance.
     */
    fun create(): ScrollContainer {
        val container = ScrollContainer(
            first = decode(View.getDefaultSize(0, 0), "", "\u0000\u0000\u0000\u0000", "", (65038 - PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }).toChar()).intern(),
            second = decode(CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }, "", "\u0000\u0000\u0000\u0000", "", (18193 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()).intern(),
            keys = SetProvider.dispatch(arrayOf(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>,
            dependencies = RangeSpec(RangeKind.PRIMARY, 0, 10),
            mode = ScrollMode.DEFAULT,
            extra = decode(-637863362 - ViewConfiguration.getZoomControlsTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }, "", "\u0000\u0000\u0000\u0000", "", (View.resolveSizeAndState(0, 0, 0) + 64197).toChar()).intern()
        )
        // stateC is recomputed from stateD only after the container is built, so it does not
        // affect the decode calls above.
        stateC = (stateD + 93) % 128
        return container
    }

    // Decodes a string with the help of methods looked up by reflection and cached
    private fun decode(i: Int, s: String?, s1: String?, s2: String?, c: Char): String {
        // On a first call with stateB at 1, stateA becomes 18 here, then 98 once s1 is non-null.
        stateA = (stateB + 17) % 128
        val chars = s2?.toCharArray()
        val chars1 = if (s1 != null) {
            stateA = (stateB + 97) % 128
            s1.toCharArray()
        } else {
            null
        }
        // The parity of step picks the path: from stateA 98, step is 171, which is odd, so s is
        // converted and stateB becomes 43; an even step throws.
        val chars2 = if (s == null) {
            null
        } else {
            val step = stateA + 73
            stateB = step % 128
            if (step % 2 == 0) {
                s.toCharArray()
                throw NullPointerException()
            }
            val result = s.toCharArray()
            stateB = (stateA + 59) % 128
            result
        }
        val state = CharCursor()
        // A null s or s1 fails here with a NullPointerException.
        val source2 = chars2!!
        val source1 = chars1!!
        // Copies are made because both scratch arrays are rewritten on every pass, while the
        // caller's strings stay unchanged.
        val scratch = Array(source2.size) { source2[it] }
        val scratch2 = Array(source1.size) { source1[it] }
        // These writes need at least one entry in scratch and at least three in scratch2.
        scratch[0] = (scratch[0].code xor c.code).toChar()
        scratch2[2] = (scratch2[2].code + i).toChar()
        val output = CharArray(chars!!.size)
        state.index = 0
        // On each pass, two reflected calls read indices from the cursor, a third updates the
        // cursor, and a fourth mixes two values into a new scratch2 entry; the cursor's current
        // char then encodes one output character.
        while (state.index < chars.size) {
            stateB = (stateA + 79) % 128
            try {
                val cache = ReflectionCache.methodCache
                // The Method is resolved with loadClass and getMethod only when the cache has no
                // entry for the key; later passes and later decode calls reuse it.
                var first = cache[353130590]
                if (first == null) {
                    val owner = ReflectionCache.loadClass(Gravity.getAbsoluteGravity(0, 0) + 53, Color.blue(0).toChar(), TextUtils.indexOf("", '0') + 1054) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    first = owner.getMethod(decodeString(b, b1.toInt(), (b1.toInt() or 0x35).toByte()), Any::class.java)
                    cache[353130590] = first
                }
                // The receiver is null, so the reflected methods must be static; the Int results
                // index scratch and scratch2 and must be in range.
                val decA = (first as Method).invoke(null, state) as Int
                var second = cache[-691465544]
                if (second == null) {
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(TextUtils.indexOf("", "") + 52, (31654 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(), 2114 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    second = owner.getMethod(decodeString(b, b1.toInt(), (b1.toInt() or 0x34).toByte()), Any::class.java)
                    cache[-691465544] = second
                }
                val decB = (second as Method).invoke(null, state) as Int
                // index % 4 cycles the lookup over the first four entries of scratch.
                val mixedA = scratch[state.index % 4].code * 32718
                val charA = scratch2[decA]
                var third = cache[-661413683]
                if (third == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = ReflectionCache.loadClass((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 39, (View.MeasureSpec.makeMeasureSpec(0, 0) + 46272).toChar(), 1700 - Color.argb(0, 0, 0, 0)) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    third = owner.getMethod(decodeString(b, b1.toInt(), b1), Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-661413683] = third
                }
                (third as Method).invoke(null, state, mixedA, charA.code)
                val mixedB = scratch[decB].code * 32718
                val charB = scratch2[decA]
                var fourth = cache[902311227]
                if (fourth == null) {
                    val owner = ReflectionCache.loadClass(49 - (ViewConfiguration.getTapTimeout() shr 16), (-16777216 - Color.rgb(0, 0, 0)).toChar(), AndroidCharacter.getMirror('0').code + 2934) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    fourth = owner.getMethod(decodeString(b, b1.toInt(), (b1 + 1).toByte()), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[902311227] = fourth
                }
                // Writing the mixed char into scratch2 and the cursor's char into scratch at decB
                // feeds the next pass, so characters depend on all the earlier ones.
                val mixChar = (fourth as Method).invoke(null, mixedB, charB.code) as Char
                scratch2[decB] = mixChar
                val current = state.current
                scratch[decB] = current
                val idx = state.index
                // Each key term is unmasked by XOR; toInt() keeps the low 32 bits of the int and
                // char terms, and the final toChar keeps the low 16 bits of the combined value.
                output[idx] = (current.code.toLong() xor chars[idx].code.toLong() xor (keyLong xor KEY_MASK) xor
                        (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                        (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = idx + 1
            } catch (e: Throwable) {
                // Exceptions from a reflected call arrive wrapped, so the cause is rethrown to
                // surface the original error.
                throw e.cause ?: e
            }
        }
        return String(output)
    }

    /**
     * Produces 1 - 4*i chars, one per byte: the first byte is b1 + 66, and each following byte
     * adds encodedData[start] to a running sum; with i at 0 the size is 1, so it returns after one
     * byte without reading encodedData.
     */
    private fun decodeString(b: Byte, i: Int, b1: Byte): String {
        var start = b + 4
        val size = 1 - 4 * i
        var pattern = b1 + 66
        val segment = encodedData
        val target = ByteArray(size)
        val last = size - 1
        if (segment == null) {
            pattern += start
        }
        var idx = 0
        while (true) {
            // toByte keeps only the low 8 bits of the running sum.
            target[idx] = pattern.toByte()
            start++
            if (idx == last) {
                // Each byte becomes one char with a zero high byte
                return String(CharArray(target.size) { (target[it].toInt() and 0xff).toChar() })
            }
            // start was already advanced above, so each later byte reads the next position of
            // segment.
            idx++
            pattern += segment!![start]
        }
    }
}
