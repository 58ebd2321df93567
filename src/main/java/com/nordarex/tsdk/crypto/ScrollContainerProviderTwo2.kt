/*
 * Produces a ScrollContainer with three texts decoded by decodeChars, a set from
 * SetProvider.dispatch, a DEFAULT ValueRange of 0 to 248 and the DETAILED type. decodeChars
 * transforms characters in pairs over 16 rounds. It calls a four-int helper for each half of a
 * round and a second helper to move its BlockCursor on; both are loaded by reflection and resolved
 * once per id in ReflectionCache.methodCache. Four char keys from setKeys feed the rounds. The
 * counters stateA to stateD are stepped mod 128, and invoke and init throw when their step lands
 * even.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds the second [ScrollContainer] entry; its strings are decoded at runtime.
 */
internal object ScrollContainerProviderTwo2 : () -> ScrollContainer {

    /**
     * Set to 231 by initTable; no code in this object reads it.
     */
    private var tableSeed: Int = 0

    private var byteTable: ByteArray? = null

    /**
     * After init, stateD is 59, so step is 76, createContainer sets stateD to 83 from stateC, and
     * next is 107 and odd, so the container is returned. An even next throws after the container
     * has already been built.
     */
    override fun invoke(): ScrollContainer {
        val step = stateD + 17
        stateC = step % 128
        val container = this.createContainer()
        val next = stateC + 31
        stateD = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    fun createContainer(): ScrollContainer {
        // Each pLimit is the number of decoded chars kept, so it must not exceed the content
        // length.
        val setgroupIndicator = decodeChars(
            content = "",
            pLimit = (ViewConfiguration.getTapTimeout() shr 16) + 2,
        ).intern()
        val setgroupLabel = decodeChars(
            content = "",
            pLimit = 29 - KeyEvent.getDeadChar(0, 0),
        ).intern()
        val setgroupid = SetProvider.dispatch(
            arrayOf<Any>(),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt(),
        ) as Set<*>
        // The range bounds and the DETAILED type are fixed; only the three strings and the set
        // come from calls.
        val setgroupenter = ValueRange(RangeKind.DEFAULT, 0, 248)
        val setgroupexit = ContainerType.DETAILED
        val setgroupVisibility = decodeChars(
            content = "",
            pLimit = 56 - View.resolveSize(0, 0),
        ).intern()
        val container = ScrollContainer(
            setgroupIndicator,
            setgroupLabel,
            setgroupid,
            setgroupenter,
            setgroupexit,
            setgroupVisibility,
        )
        // Updates stateD from the stateC that invoke has just written, before invoke computes
        // next.
        val step = stateC + 7
        stateD = step % 128
        return container
    }

    /**
     * Four round keys: keyDivider and keyFocus are XOR-ed with a constant and added to a shifted
     * char, while keyCompoundBlend and keyY go to the helper unchanged.
     */
    private fun setKeys() {
        keyCompoundBlend = '\u7f2d'
        keyDivider = '\u505c'
        keyFocus = '\u203a'
        keyY = '\ua7ba'
    }

    private var keyDivider: Char = 0.toChar()

    private var keyCompoundBlend: Char = 0.toChar()

    private var keyY: Char = 0.toChar()

    private var keyFocus: Char = 0.toChar()

    /**
     * Decrypts the text two characters at a time in 16 TEA-style rounds; each half-round
     * goes through a reflectively resolved mixing helper.
     */
    private fun decodeChars(
        content: String,
        pLimit: Int,
    ): String {
        // Characters are read in pairs, so content needs an even length; an odd length would read
        // past the end when taking the second char.
        val pDivider = content.toCharArray()
        val z = BlockCursor()
        val result = CharArray(pDivider.size)
        z.position = 0
        val sBuffer = CharArray(2)
        // Only the helper invoked at the end of each pass can change z.position, so the loop ends
        // only if that call moves it past the content.
        while (true) {
            var start = z.position
            if (start >= pDivider.size) {
                break
            }
            val step = stateB + 55
            stateA = step % 128
            sBuffer[0] = pDivider[start]
            start++
            sBuffer[1] = pDivider[start]
            // pos is a round sum: it starts at 0xe390 and drops by 0x9e37 after each round, so the
            // second round uses 0x4559.
            var pos = 0xe390
            var round = 0
            while (round < 16) {
                val roundStep = stateB + 49
                stateA = roundStep % 128
                val high = sBuffer[1]
                val low = sBuffer[0]
                // Only forms of the low char reach this helper call, and its result replaces
                // sBuffer[1].
                val mixLow = (low.code + pos) xor
                        ((low.code shl 4) + (keyDivider.code.toLong() xor 0x8C7F1B8CF2D29489UL.toLong()).toInt().toChar().code)
                val shiftLow = low.code ushr 5
                val blend = keyCompoundBlend
                val methodCache = ReflectionCache.methodCache
                val charValue: Char = try {
                    // Stored under id 278554171; the second half-round uses the same id, so its
                    // load branch runs only if this entry is missing.
                    var method = methodCache[278554171]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            43 - ((Process.getThreadPriority(0) + 20) shr 6),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 52893).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 339,
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, high.code, mixLow, shiftLow, blend.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps helper errors, so the cause is rethrown and callers get the
                    // helper's own exception.
                    throw e.cause ?: e
                }
                sBuffer[1] = charValue
                val other = sBuffer[0]
                // The second half-round is built from the new sBuffer[1], so the two halves must
                // run in this order.
                val mixHigh = (charValue.code + pos) xor
                        ((charValue.code shl 4) + (keyFocus.code.toLong() xor 0x8C7F1B8CF2D29489UL.toLong()).toInt().toChar().code)
                val shiftHigh = charValue.code ushr 5
                val yKey = keyY
                val charValue1: Char = try {
                    var method = methodCache[278554171]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            43 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            (ExpandableListView.getPackedPositionGroup(0L) + 52893).toChar(),
                            339 - TextUtils.getOffsetAfter("", 0),
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        methodCache[278554171] = method
                    }
                    (method as Method).invoke(null, other.code, mixHigh, shiftHigh, yKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                sBuffer[0] = charValue1
                pos -= 0x9e37
                round++
            }
            val index = z.position
            // The pair is stored at the position read before the cursor helper runs, so result
            // keeps the input order.
            result[index] = sBuffer[0]
            result[index + 1] = sBuffer[1]
            try {
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[575768547]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.loadClass(
                        39 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                        View.MeasureSpec.getSize(0) + 1740,
                    ) as Class<*>
                    // With pC 0, decodeBytes yields a single byte and never reads byteTable.
                    method = owner.getMethod(decodeBytes(-1, 0, 0), Any::class.java, Any::class.java)
                    methodCache[575768547] = method
                }
                (method as Method).invoke(null, z, z)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // stateB is advanced from stateA once per pair; nothing in decodeChars branches on
            // these counters.
            val next = stateA + 107
            stateB = next % 128
        }
        // Truncates to pLimit chars; a pLimit larger than the content length throws.
        return String(result, 0, pLimit)
    }

    /** Builds a method name from [byteTable]. */
    private fun decodeBytes(pA: Byte, pB: Byte, pC: Short): String {
        // pB sets the start value, pA the table position and pC the output length (pC*4+1).
        var plainKey = pB * 3 + 110
        var binaryKey = pA + 4
        val table = byteTable
        val chunks = pC * 4 + 1
        val bytesPostSplit = ByteArray(chunks)
        val last = chunks - 1
        // After init, byteTable is non-null, so this branch is skipped.
        if (table == null) {
            plainKey = -binaryKey + plainKey
        }
        var idx = 0
        while (true) {
            bytesPostSplit[idx] = (plainKey).toByte()
            if (idx == last) {
                return String(bytesPostSplit, Charsets.ISO_8859_1)
            }
            binaryKey++
            val nextKey = table!![binaryKey]
            idx++
            plainKey = -nextKey + plainKey
        }
    }

    /**
     * Mod-128 counters: stateA and stateB are stepped inside decodeChars, while stateC and stateD
     * are stepped by invoke, createContainer and init.
     */
    private var stateA = 0

    private var stateB = 1

    private var stateC: Int = 0

    private var stateD: Int = 1

    /**
     * Makes byteTable non-null, so decodeBytes skips its null-table branch.
     */
    private fun initTable() {
        byteTable = ByteArray(0)
        tableSeed = 231
    }

    init {
        initTable()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        setKeys()
        // From the reset stateC of 0, step is 59 and odd, so init completes; an even step would
        // make the object fail to initialize.
        val step = stateC + 59
        stateD = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }
}
