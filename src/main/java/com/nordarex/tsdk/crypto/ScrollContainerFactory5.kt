/*
 * Builds a ScrollContainer supplier whose string arguments are produced at run time by decode,
 * which walks an encoded char array and combines each char with key and table state through four
 * helper methods found by reflection. The helper Method objects are cached in
 * HashCollection.methods under fixed integer keys, so each is resolved once and then reused by
 * later positions and later decode calls. Method names for that lookup come from buildName, which
 * reads keyBytes. The seeds and keyBytes are set in init before build can run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds a [ScrollContainer] from decoded names, a set obtained from [SetFactory],
 * its [ScrollDependencies] and the [DependencyResolver].
 */
internal object ScrollContainerFactory5 : () -> ScrollContainer {

    // Same bits as 0x92f4e2a0773cbefe, written as a signed long.
    private const val SEED_MASK = -0x6d0b1d5f88c34102L

    /**
     * Byte source read by index in buildName; the name bytes after the first are formed by
     * subtracting entries of this array.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * The three seeds below are each XORed with SEED_MASK inside decode and folded into every
     * output char, so changing any of them changes every decoded string.
     */
    private var charSeed = '\u0000'
    private var intSeed = 0
    private var longSeed = 0L

    // These counters only update each other; they never change a result.
    private var decodeBase = 0
    private var decodeMix = 0
    private var callBase = 0
    private var callMix = 0

    /**
     * Object initialisation runs before the first invoke, so keyBytes and the seeds are in place
     * before decode or buildName reads them; initKeyBytes overwrites the keySeed of 0 with 175.
     */
    init {
        keySeed = 0
        initKeyBytes()
        decodeBase = 0
        decodeMix = 1
        callBase = 0
        callMix = 1
        initSeeds()
        val step = callBase + 29
        callMix = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Lets the object be passed wherever a () -> ScrollContainer supplier is expected; the result
     * comes straight from build.
     */
    override fun invoke(): ScrollContainer {
        val step = callBase + 13
        callMix = step % 128
        val container = build()
        val next = callBase + 29
        callMix = next % 128
        return container
    }

    /**
     * Three decode calls produce the three String arguments, each with an offset and mask computed
     * from platform calls; the other three arguments are gathered directly.
     */
    fun build(): ScrollContainer {
        val defaultSize = View.getDefaultSize(0, 0)
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume (1, 0 or -1) is added to 21041; a maximum of 1.0 gives
        // the mask char 21042.
        val nameMask = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 21041).toChar()
        val nameOut = arrayOfNulls<Any>(1)
        decode(defaultSize, "", "", "", nameMask, nameOut)
        // intern returns the string-pool instance, so equal decoded values share one String
        // object.
        val containerName = (nameOut[0] as String).intern()

        // For touch slops under 256 the shifted term is 0 and the offset is 1116437099.
        val keyOffset = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1116437099
        val keyMask = (TextUtils.indexOf("", "") + 56546).toChar()
        val keyOut = arrayOfNulls<Any>(1)
        decode(keyOffset, "", "", "", keyMask, keyOut)
        val defaultsKey = (keyOut[0] as String).intern()

        // The cast checks only that the result is a Set at run time; the element type is not
        // checked. The current time is truncated to Int before being passed.
        val set = SetFactory.nextSet(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Nothing>
        val dependencySet = ScrollDependencies(ScrollDefaults.dragListener, 1)
        val coordinator = DependencyResolver

        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so this takes the middle branch and the offset is 0.
        val scrollOffset = if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1
        val minVolume = AudioTrack.getMinVolume()
        val scrollMask = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 47565).toChar()
        val scrollOut = arrayOfNulls<Any>(1)
        decode(scrollOffset, "", "", "", scrollMask, scrollOut)
        val scrollKey = (scrollOut[0] as String).intern()

        // Argument order matters: the two decoded keys and the scroll key are all Strings, so
        // swapping them would still compile.
        val container = ScrollContainer(containerName, defaultsKey, set, dependencySet, coordinator, scrollKey)
        val step = callBase + 85
        callMix = step % 128
        if (step % 2 == 0) {
            val divisor = 0
            68 / divisor
        }
        return container
    }

    private fun initSeeds() {
        charSeed = '\ubefe'
        longSeed = 4298378960581276247L
        intSeed = 2000469758
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keySeed = 175
    }

    /**
     * Decodes [encoded] into out[0]. The per-character helpers are looked up
     * reflectively through [HashCollection] and cached there by key.
     */
    private fun decode(offset: Int, key: String, table: String, encoded: String, mask: Char, out: Array<Any?>) {
        val encodedChars = encoded.toCharArray()
        val tableChars = table.toCharArray()
        val keyStep = decodeBase + 87
        decodeMix = keyStep % 128
        val keyChars = key.toCharArray()
        // Shared cursor passed to every reflected helper; its position selects the char being
        // decoded and its output receives the mixed key char.
        val state = DecodeState()
        // Working copies are changed in place during the loop, at the first key char, the third
        // table char and each swapIndex slot.
        val keyCopy = CharArray(keyChars.size)
        val tableCopy = CharArray(tableChars.size)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
        // These two edits are the only places where mask and offset affect the result; the key
        // needs at least one char and the table at least three.
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        tableCopy[2] = (tableCopy[2].code + offset).toChar()
        val decoded = CharArray(encodedChars.size)
        state.position = 0
        // Produces exactly one output char per encoded char, so the result has the same length as
        // encoded.
        while (state.position < encodedChars.size) {
            val loopStep = decodeBase + 41
            decodeMix = loopStep % 128
            val methods = HashCollection.methods
            val tableIndex: Int
            val swapIndex: Int
            try {
                // On a cache miss the owner class is loaded and the method is found by the name
                // that buildName yields; the Method is then stored under the same key.
                var indexMethod = methods[353130590]
                if (indexMethod == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = HashCollection.loadClass(
                        52 - packed.compareTo(0L),
                        KeyEvent.normalizeMetaState(0).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 1053
                    ) as Class<*>
                    val start = keyBytes!![2]
                    val lengthFactor: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildName(start, lengthFactor, lengthFactor.toShort(), name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methods[353130590] = indexMethod
                }
                // A null receiver means a static method is called; its boxed result is unboxed as
                // the index into the table copy.
                tableIndex = (indexMethod as Method).invoke(null, state) as Int

                var swapMethod = methods[-691465544]
                if (swapMethod == null) {
                    val owner = HashCollection.loadClass(
                        -16777164 - Color.rgb(0, 0, 0),
                        ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 31654).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2113
                    ) as Class<*>
                    val start = (keyBytes!![2] - 1).toByte()
                    val lengthFactor: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildName(start, lengthFactor, lengthFactor.toShort(), name)
                    swapMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methods[-691465544] = swapMethod
                }
                swapIndex = (swapMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Reflective calls wrap the callee's exception in InvocationTargetException;
                // rethrowing the cause surfaces the original exception, and a throwable with no
                // cause is rethrown as is.
                throw e.cause ?: e
            }

            // The key index cycles 0 to 3 with position, so the key must hold at least four chars.
            val scaled = keyCopy[state.position % 4].code * 32718
            val tableChar = tableCopy[tableIndex]
            try {
                var mixMethod = methods[-661413683]
                if (mixMethod == null) {
                    val first = 40 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    val second = (46272 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = HashCollection.loadClass(first, second, 1701 - threadTime.compareTo(-1L)) as Class<*>
                    val start: Byte = 0
                    val lengthFactor = start
                    val name = arrayOfNulls<Any>(1)
                    buildName(start, lengthFactor, lengthFactor.toShort(), name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-661413683] = mixMethod
                }
                (mixMethod as Method).invoke(null, state, scaled, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val scaledNext = keyCopy[swapIndex].code * 32718
            val tableNext = tableCopy[tableIndex]
            val replaced: Char
            try {
                var charMethod = methods[902311227]
                if (charMethod == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = HashCollection.loadClass(
                        threadTime.compareTo(-1L) + 48,
                        (1 - zoomTimeout.compareTo(0L)).toChar(),
                        View.resolveSize(0, 0) + 2982
                    ) as Class<*>
                    // With keySeed 175 the low bit is 1, so start is 1, lengthFactor is 0 and
                    // buildName yields a one-byte name.
                    val start = (keySeed and 1).toByte()
                    val lengthFactor = (start - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildName(start, lengthFactor, lengthFactor.toShort(), name)
                    charMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[902311227] = charMethod
                }
                replaced = (charMethod as Method).invoke(null, scaledNext, tableNext.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Writing back into both copies means each later position reads the table and key as
            // already changed by earlier positions.
            tableCopy[swapIndex] = replaced
            keyCopy[swapIndex] = state.output
            val current = keyCopy[swapIndex]
            val position = state.position
            // The int and char seed terms are truncated to 32 and 16 bits before widening; only
            // the low 16 bits of the combined value survive the toChar below.
            val mixed = (current.code xor encodedChars[position].code).toLong() xor
                (longSeed xor SEED_MASK) xor
                (intSeed.toLong() xor SEED_MASK).toInt().toLong() xor
                (charSeed.code.toLong() xor SEED_MASK).toInt().toChar().code.toLong()
            decoded[position] = mixed.toInt().toChar()
            state.position = position + 1
        }
        val result = String(decoded)
        val endStep = decodeBase + 7
        decodeMix = endStep % 128
        out[0] = result
    }

    /** Builds a method name from [keyBytes] into out[0]. */
    private fun buildName(start: Byte, lengthFactor: Byte, offset: Short, out: Array<Any?>) {
        // The name length is 1 - 3 * lengthFactor: a factor of 0 gives one byte, start + 66, and
        // returns before any array read; a factor of -1 gives four bytes.
        val bytes = keyBytes
        // The index is incremented before each read, so the first byte read is at 4 - 4 * offset;
        // an offset of -1 starts at index 8.
        var index = 3 - offset * 4
        var value = start + 66
        val length = 1 - lengthFactor * 3
        val result = ByteArray(length)
        var count = 0
        if (bytes == null) {
            // When bytes is null the start value is lowered by the length; for a one-byte name the
            // loop then returns without reading bytes.
            value += -length
        }
        while (true) {
            val next = count + 1
            result[count] = value.toByte()
            index++
            if (next == length) {
                // Each byte is masked to 0..255 and mapped to the char with the same code, so
                // every name char is in the Latin-1 range.
                out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            value += -bytes!![index]
            count = next
        }
    }
}
