/*
 * Each time it is called, this function object builds a new ScrollContainer from three decoded
 * strings, a Set from SetRegistry, a ScrollDependencies value and the DEPENDENT binding. Every
 * string comes from decodeText, which adds an offset to each source char, maps the result through
 * a method found by reflection with key as its second argument, then may rotate and reverse the
 * array. The reflected methods are looked up once, stored in ReflectionCache.cache under fixed int
 * keys, and named by decodeName from keyBytes. The init block must set keyBytes and key before any
 * decoding runs.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal val EndpointFactory12: () -> Any = object : () -> Any {
    // Byte source that decodeName subtracts from to build each method name after the first byte;
    // initKeyBytes assigns it.
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    // Passed as the second int to the reflected char-mapping method for every char decodeText
    // produces.
    private var key: Int = 0

    // Obfuscation counters
    private var decodeTick: Int = 0
    private var decodeTock: Int = 1
    private var invokeTick: Int = 0
    private var invokeTock: Int = 1

    // invokeTick is 0, so step is 117, which is odd: the throw is skipped and invokeTock starts
    // odd, which the parity of later calls depends on.
    init {
        initKeyBytes()
        initKey()
        val step = invokeTick + 117
        invokeTock = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // invokeTock stays odd: odd + 53 is even, and the even remainder stored in invokeTick plus 61
    // in buildContainer is odd again. So step is always even here and the return branch runs. For
    // example, the first call gives 117 + 53 = 170, and invokeTick becomes 42.
    override fun invoke(): Any {
        val step = invokeTock + 53
        invokeTick = step % 128
        if (step % 2 == 0) {
            return buildContainer()
        }
        buildContainer()
        throw NullPointerException()
    }

    // Decodes the tag, secret and sub strings, each with its own shift, offset, reverse flag and
    // length. Those values are derived from platform calls with fixed inputs, and the strings are
    // passed to ScrollContainer in this order.
    fun buildContainer(): ScrollContainer {
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume becomes -1, 0 or 1, and adding 2 gives a rotation of 1 to
        // 3.
        val tagShift = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2
        val tagOffset = 142 - TextUtils.getOffsetAfter("", 0)
        val tagLength = 4 - View.combineMeasuredStates(0, 0)
        val tagOut = arrayOfNulls<Any>(1)
        decodeText(tagShift, tagOffset, false, "", tagLength, tagOut)
        // Interning returns the canonical pooled instance, so equal decoded strings share one
        // object.
        val tag = (tagOut[0] as String).intern()

        val scrollFriction = ViewConfiguration.getScrollFriction()
        val secretShift = 3 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val secretOffset = 183 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val secretLength = 19 - TextUtils.indexOf("", "", 0, 0)
        val secretOut = arrayOfNulls<Any>(1)
        decodeText(secretShift, secretOffset, true, "", secretLength, secretOut)
        val secret = (secretOut[0] as String).intern()

        // The current time is cut to an Int and passed with two fixed keys; a result that is not a
        // Set throws ClassCastException here.
        val set = SetRegistry.resolve(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = ScrollDependencies(ScrollTarget.SHARED, 8)
        val binding = ScrollBindings.DEPENDENT

        val subShift = TextUtils.getCapsMode("", 0, 0) + 20
        val subOffset = AndroidCharacter.getMirror('0').code + 131
        val subLength = 70 - View.MeasureSpec.getSize(0)
        val subOut = arrayOfNulls<Any>(1)
        decodeText(subShift, subOffset, true, "", subLength, subOut)
        val sub = (subOut[0] as String).intern()

        val container = ScrollContainer(tag, secret, set, dependencies, binding, sub)
        // invokeTick is even when invoke calls this, so 61 added makes check odd and the container
        // is returned.
        val check = invokeTick + 61
        invokeTock = check % 128
        if (check % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // Decodes an obfuscated string into out[0]
    private fun decodeText(shift: Int, offset: Int, reverse: Boolean, s: String?, length: Int, out: Array<Any?>) {
        // The loop reads ch!![index] for each index below length, so s must be non-null and hold
        // at least length chars.
        val ch: CharArray? = s?.toCharArray()
        val state = DecodeState()
        var r = CharArray(length)
        state.index = 0
        val step = decodeTock + 121
        decodeTick = step % 128
        // Nothing in this method advances state.index inside the loop; the reflected call that
        // receives state twice has to move it forward, or the loop never ends.
        while (state.index < length) {
            val index = state.index
            state.sourceChar = ch!![index]
            // Char arithmetic wraps modulo 65536, so any offset yields a valid char.
            val c = (offset + state.sourceChar.code).toChar()
            r[index] = c
            val cache = ReflectionCache.cache
            val mapped: Char = try {
                // The method is fetched and cached only on a miss, so later chars and later
                // decodes reuse it.
                var method = cache[-1852852329]
                if (method == null) {
                    val classIndex = 44 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = ReflectionCache.lookupClass(
                        classIndex,
                        (46747 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                        726 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, c.code, key) as Char
            } catch (e: Throwable) {
                // Reflection wraps errors thrown by the target in InvocationTargetException;
                // rethrowing the cause shows callers the original exception.
                throw e.cause ?: e
            }
            r[index] = mapped
            try {
                var method = cache[1146700402]
                if (method == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val classIndex = 41 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                    val marker = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val type = ReflectionCache.lookupClass(
                        classIndex,
                        marker,
                        (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 476
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // This rotates left by shift. For length 4 and shift 1, "abcd" becomes "bcda". A shift
        // larger than length makes arraycopy throw.
        if (shift > 0) {
            state.shift = shift
            val temp = CharArray(length)
            System.arraycopy(r, 0, temp, 0, length)
            System.arraycopy(temp, 0, r, length - state.shift, state.shift)
            System.arraycopy(temp, state.shift, r, 0, length - state.shift)
            val rotateStep = decodeTock + 101
            decodeTick = rotateStep % 128
        }
        // Fills temp back to front. For example, "bcda" becomes "adcb". The loop again depends on
        // the reflected call to advance state.index.
        if (reverse) {
            val temp = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                temp[index] = r[length - index - 1]
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[1146700402]
                    if (method == null) {
                        val type = ReflectionCache.lookupClass(
                            40 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            r = temp
        }
        out[0] = String(r)
    }

    private fun initKey() { key = -952213095 }
    private fun initKeyBytes() {
        keyBytes = ByteArray(0)
        keyOffset = 156
    }

    // Builds a reflective method name from keyBytes into out[0]
    private fun decodeName(positionKey: Short, base: Byte, sizeKey: Int, out: Array<Any?>) {
        val source = keyBytes
        // With positionKey 0, reading starts at index 4. With sizeKey 0, size is 1, and because
        // filled equals last on the first pass, the method returns before it reads source.
        var position = positionKey * 2 + 4
        val size = 1 - sizeKey * 4
        var value = 109 - base
        val bytes = ByteArray(size)
        val last = size - 1
        var filled: Int
        // With no source, the start position is skipped and subtracted from the first value. The
        // loop would still dereference source for any name longer than one byte.
        if (source == null) {
            val skipped = position
            filled = 0
            position++
            value += -skipped
        } else {
            filled = 0
        }
        while (true) {
            bytes[filled] = value.toByte()
            if (filled == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the name has size chars.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            filled++
            val delta = source!![position]
            position++
            value += -delta
        }
    }
}
