/*
 * Produces a ScrollContainer whose first two texts come from decodeString, with a set from
 * SetProvider.dispatch, a DEFAULT ValueRange of -1 to -1, the BASIC type and an empty last text.
 * invoke wraps createContainer in parity checks on stateC and stateD, and decodeString checks
 * stateA and stateB the same way, so each call either returns or throws depending on those
 * counters. decodeString walks its key characters once. For each one it calls helpers that are
 * loaded by reflection and cached in ReflectionCache.methodCache; they update a DecodeState, and
 * the result is XOR-ed with the fixed keys from setKeys. decodeBytes supplies the helper method
 * names, and the init block runs initTable and setKeys before any decoding.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds the first [ScrollContainer] entry; its strings are decoded at runtime.
 */
internal object ScrollContainerProviderOne2 : () -> ScrollContainer {

    /**
     * Set to 192 by initTable; no code in this object reads it.
     */
    private var tableSeed: Int = 0

    /**
     * Byte source for decodeBytes; initTable makes it non-null, which decides the start value
     * decodeBytes uses.
     */
    private var byteTable: ByteArray? = null

    /**
     * Returns only when both parity checks pass. From the init state (stateD 1), step is 94 and
     * even, createContainer leaves stateC at 92, and next is 205 and odd, so the container is
     * returned.
     */
    override fun invoke(): ScrollContainer {
        val step = stateD + 93
        stateC = step % 128
        if (step % 2 == 0) {
            val container = this.createContainer()
            val next = stateC + 113
            stateD = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return container
        }
        // On an odd step the container is still built, so the counters still advance, but the call
        // ends in a NullPointerException.
        this.createContainer()
        throw NullPointerException()
    }

    /**
     * Both decoded strings are interned, so equal texts share one instance; the set comes from
     * SetProvider.dispatch with the current time truncated to an Int as its last argument.
     */
    fun createContainer(): ScrollContainer {
        val container = ScrollContainer(
            decodeString(
                pEnd = ExpandableListView.getPackedPositionGroup(0L),
                pCode = "",
                offsetKey = "",
                key = "",
                c = (Color.blue(0) + 10108).toChar(),
            ).intern(),
            decodeString(
                pEnd = KeyEvent.keyCodeFromString("") + 1276643005,
                pCode = "",
                offsetKey = "",
                key = "",
                c = ((if (AudioTrack.getMinVolume() > 0.0f) 1 else if (AudioTrack.getMinVolume() == 0.0f) 0 else -1) + 52292).toChar(),
            ).intern(),
            SetProvider.dispatch(arrayOf<Any>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>,
            ValueRange(RangeKind.DEFAULT, -1, -1),
            ContainerType.BASIC,
            "",
        )
        // Advances stateC after building; invoke reads it for its second parity check.
        val step = stateD + 91
        stateC = step % 128
        return container
    }

    /**
     * Fills the three decode keys; decodeString XORs each one with the same 64-bit constant before
     * use, so these values only work together with that constant.
     */
    private fun setKeys() {
        keyChar = '\uBEFE'
        keyLong = 2504370131089118721L
        keyInt = 2000469758
    }

    private var keyInt: Int = 0

    private var keyLong: Long = 0L

    private var keyChar: Char = 0.toChar()

    /**
     * Decodes one string: every character is XOR-ed with a key schedule that is advanced
     * through reflectively resolved helper methods.
     */
    private fun decodeString(
        pEnd: Int,
        pCode: String,
        offsetKey: String,
        key: String,
        c: Char,
    ): String {
        // An odd counter aborts with ArithmeticException before any decoding. stateB is only ever
        // set to 1 in this object, so counter is always 98 and the check passes.
        val counter = stateB + 97
        stateA = counter % 128
        val sPart: CharArray = offsetKey.toCharArray()
        if (counter % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val key: CharArray = key.toCharArray()
        val part: CharArray = pCode.toCharArray()
        val z = DecodeState()
        val dest = CharArray(part.size)
        val key2 = CharArray(sPart.size)
        // Decoding works on copies: dest seeds the per-position values and key2 is rewritten as
        // the loop runs.
        System.arraycopy(part, 0, dest, 0, part.size)
        System.arraycopy(sPart, 0, key2, 0, sPart.size)
        // Only dest[0] is mixed with c and only key2[2] is shifted by pEnd, so pCode needs at
        // least one char and offsetKey at least three.
        dest[0] = (dest[0].code xor c.code).toChar()
        key2[2] = (key2[2].code + pEnd).toChar()
        val result = CharArray(key.size)
        z.index = 0
        // One pass per key character; z.index is both the loop counter and the output position, so
        // the helpers see the same position that is written.
        while (z.index < key.size) {
            val step = stateB + 107
            stateA = step % 128
            val methodCache = ReflectionCache.methodCache
            val intValue: Int
            val intValue2: Int
            try {
                // Each helper is cached under a fixed id; the class is loaded and the method
                // resolved only on a miss, then stored for later passes and calls.
                var first = methodCache[353130590]
                if (first == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0') + 54,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        1053 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    ) as Class<*>
                    first = owner.getMethod(decodeBytes(0, 0, 0), Any::class.java)
                    methodCache[353130590] = first
                }
                // The first helper's result indexes key2 for both keyChar1 and keyChar2.
                intValue = (first as Method).invoke(null, z) as Int
                var second = methodCache[-691465544]
                if (second == null) {
                    val owner = ReflectionCache.loadClass(
                        52 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 31654).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 2114,
                    ) as Class<*>
                    second = owner.getMethod(decodeBytes(0, 0, 1), Any::class.java)
                    methodCache[-691465544] = second
                }
                intValue2 = (second as Method).invoke(null, z) as Int
            } catch (e: Throwable) {
                // Reflection wraps errors thrown by the helper, so the cause is rethrown when
                // present and callers see the helper's own exception.
                throw e.cause ?: e
            }
            // z.index % 4 cycles through the first four cells of dest, so dest must be long enough
            // for the indices reached.
            val mixed = dest[z.index % 4].code * 32718
            val keyChar1 = key2[intValue]
            try {
                var third = methodCache[-661413683]
                if (third == null) {
                    val owner = ReflectionCache.loadClass(
                        40 - Color.blue(0),
                        (46272 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                        1700 - KeyEvent.keyCodeFromString(""),
                    ) as Class<*>
                    third = owner.getMethod(
                        decodeBytes(0, 0, 0x35),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    methodCache[-661413683] = third
                }
                (third as Method).invoke(null, z, mixed, keyChar1.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The second helper's result picks the dest cell read here, and also the key2 and dest
            // cells written after the fourth helper.
            val mixed2 = dest[intValue2].code * 32718
            val keyChar2 = key2[intValue]
            val charValue: Char = try {
                var fourth = methodCache[902311227]
                if (fourth == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.loadClass(
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 49,
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
                        TextUtils.lastIndexOf("", '0') + 2983,
                    ) as Class<*>
                    fourth = owner.getMethod(
                        decodeBytes(0, 0, 0x34),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    methodCache[902311227] = fourth
                }
                (fourth as Method).invoke(null, mixed2, keyChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Feeds the helper result back into key2, so later passes use updated key material.
            key2[intValue2] = charValue
            // z.current is read only after the third helper has run on z, so that call must stay
            // before this read.
            val current = z.current
            dest[intValue2] = current
            val index = z.index
            // Each output char is current XOR the key char XOR the three setKeys values, each
            // first XOR-ed with the same constant; the final toInt().toChar() keeps the low 16
            // bits.
            result[index] = (current.code.toLong()
                    xor key[index].code.toLong()
                    xor (keyLong xor 0x92F4E2A0773CBEFEUL.toLong())
                    xor (keyInt.toLong() xor 0x92F4E2A0773CBEFEUL.toLong()).toInt().toLong()
                    xor (keyChar.code.toLong() xor 0x92F4E2A0773CBEFEUL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
            z.index = index + 1
        }
        val text = String(result)
        // As with the entry check, an odd end throws; with stateB at 1, end is 82, so the text is
        // returned.
        val end = stateB + 81
        stateA = end % 128
        if (end % 2 != 0) {
            throw NullPointerException()
        }
        return text
    }

    /** Builds a method name from [byteTable]. */
    private fun decodeBytes(count: Short, variant: Short, seed: Int): String {
        // For variant 0, pos starts at 4; a null table would instead add pos to chan and move pos
        // on by one.
        var pos = 4 - (variant * 3)
        // Output length is count*3+1; every caller here passes count 0, so one byte is produced
        // and the loop returns before reading the table.
        val capacity = (count * 3) + 1
        val table = byteTable
        var chan = 119 - seed
        val bOut = ByteArray(capacity)
        val last = capacity - 1
        if (table == null) {
            chan += pos
            pos++
        }
        var i = 0
        while (true) {
            bOut[i] = (chan).toByte()
            if (i == last) {
                // ISO_8859_1 maps each byte to the char with the same value.
                return String(bOut, Charsets.ISO_8859_1)
            }
            // Each later byte is the previous one plus the next table entry, so the table needs
            // capacity-1 entries from pos onward.
            chan += table!![pos]
            pos++
            i++
        }
    }

    /**
     * stateA to stateD are mod-128 counters whose parity picks between the normal path and a
     * throw. stateA and stateB serve decodeString; stateC and stateD serve invoke and
     * createContainer.
     */
    private var stateA = 0

    private var stateB = 1

    private var stateC: Int = 0

    private var stateD: Int = 1

    /**
     * Makes byteTable non-null, so decodeBytes never takes its null-table branch after init.
     */
    private fun initTable() {
        byteTable = ByteArray(0)
        tableSeed = 192
    }

    init {
        initTable()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        setKeys()
        // Sets stateC from the reset stateD, giving 32; invoke overwrites it before reading it.
        stateC = (stateD + 31) % 128
    }
}
