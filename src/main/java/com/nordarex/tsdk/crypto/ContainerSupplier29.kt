/*
 * Builds a ScrollContainer from three decoded strings, a set returned by SetRegistry.lookup, a
 * ScrollAnimation and Defaults.value. invoke delegates to createContainer, which produces each
 * string with decodeIntsToString. That decoder takes pairs of ints as 64-bit blocks and runs 16
 * Feistel-style rounds with round keys derived from pendingInts. Helper methods it needs are found
 * by reflection, their names built by decodeBytesToString from encodedBytes and cached in
 * ReflectionCache.methodCache under fixed int keys. The object shares mutable counters kept modulo
 * 128 and two arrays filled in init, which must be set before any decode runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ContainerSupplier29 : Lambda<ScrollContainer>(0), () -> ScrollContainer {
    /**
     * Source of the byte deltas read by decodeBytesToString; its size, cast to a byte, also feeds
     * the name arguments used for the per-round method lookup.
     */
    private var encodedBytes: ByteArray? = null
    private var magic: Int = 0
    /**
     * Raw key material; each element is passed through a reflected Int-to-Int method before it is
     * used as a round key.
     */
    private var pendingInts: IntArray? = null
    /**
     * Counters kept in 0..127 by the modulo-128 updates; where a branch is chosen, the parity of
     * the sum picks it.
     */
    private var flagA: Int = 0
    private var flagB: Int = 0
    /**
     * stateA is assigned only here in the shown code, so every counter built from it starts from
     * 0.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0

    /**
     * Both arrays are filled here, before any decode can read them through invoke or
     * createContainer.
     */
    init {
        initEncodedBytes()
        flagA = 0
        flagB = 1
        stateA = 0
        stateB = 1
        initPendingInts()
        // With stateA at 0, stateB becomes (0 + 77) % 128 = 77.
        stateB = (stateA + 77) % 128
    }

    /**
     * With stateA at 0 the counter is 27, which is odd, so the first branch builds the container
     * and stateB is set to 61.
     */
    override fun invoke(): ScrollContainer {
        val counter = stateA + 27
        stateB = counter % 128
        if (counter % 2 != 0) {
            val container = createContainer()
            stateB = (stateA + 61) % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Decodes three strings, interns them and assembles the container; each decode takes its
     * output length from a platform value plus a fixed offset.
     */
    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        // The length is 4 minus the pid shifted right by 22, so any pid below 4194304 gives a
        // length of 4.
        decodeIntsToString(intArrayOf(1425461979, -977489507), 4 - (Process.myPid() shr 22), firstOut)
        val sup0 = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decodeIntsToString(intArrayOf(), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 37, secondOut)
        val id = (secondOut[0] as String).intern()
        // The result is cast to Set<*>, so a non-Set value from the registry throws
        // ClassCastException here.
        val imagery = SetRegistry.lookup(
            arrayOfNulls<Any>(0), -1572179973, 1572179982, System.currentTimeMillis().toInt()
        ) as Set<*>
        val anim = ScrollAnimation(ScrollConfig.tag, 2, 32)
        val value = Defaults.value
        val thirdOut = arrayOfNulls<Any>(1)
        // A jump-tap timeout below 65536 shifts down to 0, giving a length of 110.
        decodeIntsToString(intArrayOf(), 110 - (ViewConfiguration.getJumpTapTimeout() shr 16), thirdOut)
        val label = (thirdOut[0] as String).intern()
        val container = ScrollContainer(sup0, id, imagery, anim, value, label)
        // With stateA at 0 the counter is 93, which is odd, so the container is returned.
        val counter = stateA + 93
        stateB = counter % 128
        if (counter % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        magic = 2 * 100 + 3
    }

    private fun initPendingInts() {
        pendingInts = intArrayOf()
    }

    // Decodes pairs of ints as 64-bit blocks with the round keys and writes the first `count` chars as a string
    private fun decodeIntsToString(input: IntArray, count: Int, sound: Array<Any?>) {
        // Carries the block's left and right halves and blockIndex between the round steps and the
        // reflected helpers.
        val e = BlockState()
        val m = CharArray(4)
        // Each input int yields two 16-bit chars, so two ints fill four chars.
        val decodedChars = CharArray(input.size * 2)
        // First pass: each pendingInts entry is mapped through the reflected method cached under
        // 2088758631.
        var keys = pendingInts
        if (keys != null) {
            val length = keys.size
            val converted = IntArray(length)
            var i = 0
            while (i < length) {
                val counter = flagA + 7
                flagB = counter % 128
                if (counter % 2 != 0) {
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(keys[i])
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(2088758631)
                        // The class and method are resolved only on a cache miss; later calls
                        // reuse the cached Method.
                        if (method == null) {
                            val first0 = (ViewConfiguration.getScrollBarSize() shr 8) + 34
                            val second0 = View.resolveSize(0, 0).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.resolveClass(
                                first0, second0,
                                1195 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytesToString(first.toInt(), second.toInt(), second.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(2088758631, method)
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to expose the original error, or the throwable itself if it has
                        // no cause.
                        throw t.cause ?: t
                    }
                    converted[i] = value
                    i++
                    continue
                }
                val value: Int
                try {
                    val args = arrayOf<Any?>(keys[i])
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(2088758631)
                    if (method == null) {
                        val first0 = (ViewConfiguration.getScrollBarSize() shr 8) + 34
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.resolveClass(
                            first0,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                            View.resolveSize(0, 0) + 1194
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesToString(first.toInt(), second.toInt(), second.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(2088758631, method)
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                converted[i] = value
                i %= 0
            }
            keys = converted
        }
        // roundKeys takes its size from the converted keys, which have one entry per pendingInts
        // entry.
        val length = keys!!.size
        val roundKeys = IntArray(length)
        // Second pass over pendingInts through the same cached method; the copy below takes its
        // entries from this result.
        var source = pendingInts
        if (source != null) {
            val sourceLength = source.size
            val converted = IntArray(sourceLength)
            for (i in 0 until sourceLength) {
                val counter = flagA + 115
                flagB = counter % 128
                val value: Int
                try {
                    val args = arrayOf<Any?>(source[i])
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(2088758631)
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34,
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 1194
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytesToString(first.toInt(), second.toInt(), second.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(2088758631, method)
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                converted[i] = value
            }
            source = converted
        }
        // Both arrays come from pendingInts, so the source holds at least length entries.
        System.arraycopy(source, 0, roundKeys, 0, length)
        e.blockIndex = 0
        // Each iteration handles one two-int block and ends once e.blockIndex reaches input.size;
        // in the shown code blockIndex is reset only here, so moving it forward rests on the
        // reflected call that receives e at the end of each block.
        while (true) {
            val index = e.blockIndex
            if (index >= input.size) {
                // count must not exceed decodedChars.size, or the String constructor throws; it
                // may be smaller to trim the result.
                sound[0] = String(decodedChars, 0, count)
                return
            }
            val counter = flagB + 21
            flagA = counter % 128
            val word = input[index]
            // Splits each int into high and low 16-bit chars; for example 0x12345678 gives 0x1234
            // then 0x5678.
            m[0] = (word shr 16).toChar()
            m[1] = word.toChar()
            m[2] = (input[index + 1] shr 16).toChar()
            m[3] = input[index + 1].toChar()
            // Rebuilding the halves from the chars gives back the two input ints unchanged.
            e.left = (m[0].code shl 16) + m[1].code
            e.right = (m[2].code shl 16) + m[3].code
            // BlockState.expandKey is applied to roundKeys before the rounds and again after
            // output whitening.
            BlockState.expandKey(roundKeys)
            var round = 0
            // In each round, left is XORed with the round key and passed through BlockState.mix,
            // the reflected helper combines that with e, and then the halves swap.
            while (round < 16) {
                val roundCounter = flagB + 29
                flagA = roundCounter % 128
                // Both branches do the same round work and differ only in the platform values fed
                // to resolveClass on a cache miss.
                if (roundCounter % 2 != 0) {
                    e.left = e.left xor roundKeys[round]
                    val substituted = BlockState.mix(e.left)
                    val mixed: Int
                    try {
                        val args = arrayOf<Any?>(e, substituted, e, e)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(-525720768)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val first0 = 52 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                            val second0 = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 9557).toChar()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.resolveClass(
                                first0, second0,
                                3032 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            // The name arguments come from encodedBytes.size truncated to a byte,
                            // with the length argument four below it.
                            val size = encodedBytes!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytesToString(-1, size.toInt(), (size - 4).toByte().toInt(), name)
                            method = type.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            methodCache.put(-525720768, method)
                        }
                        mixed = (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    // Feistel swap: the old right half becomes left and the helper's output
                    // becomes the new right.
                    e.left = e.right
                    e.right = mixed
                    round += 116
                } else {
                    e.left = e.left xor roundKeys[round]
                    val substituted = BlockState.mix(e.left)
                    val mixed: Int
                    try {
                        val args = arrayOf<Any?>(e, substituted, e, e)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(-525720768)
                        if (method == null) {
                            val first0 = Color.red(0) + 51
                            val second0 = (Color.argb(0, 0, 0, 0) + 9557).toChar()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val type = ReflectionCache.resolveClass(
                                first0, second0,
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 3030
                            ) as Class<*>
                            val size = encodedBytes!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytesToString(-1, size.toInt(), (size - 4).toByte().toInt(), name)
                            method = type.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            methodCache.put(-525720768, method)
                        }
                        mixed = (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    e.left = e.right
                    e.right = mixed
                    round++
                }
                flagA = (flagB + 87) % 128
            }
            val left = e.left
            val right = e.right
            // After the rounds, the halves cross over and are XORed with keys 16 and 17, so
            // roundKeys needs at least 18 entries.
            val newRight = left xor roundKeys[16]
            e.right = newRight
            val newLeft = right xor roundKeys[17]
            e.left = newLeft
            // ushr zero-fills, so the high char takes exactly the upper 16 bits whatever the sign.
            m[0] = (newLeft ushr 16).toChar()
            m[1] = newLeft.toChar()
            m[2] = (newRight ushr 16).toChar()
            m[3] = newRight.toChar()
            BlockState.expandKey(roundKeys)
            // Block data goes to chars at*2 through at*2+3; block index 0 fills 0..3, and index 2,
            // the next pair, fills 4..7.
            val at = e.blockIndex
            decodedChars[at * 2] = m[0]
            decodedChars[at * 2 + 1] = m[1]
            decodedChars[at * 2 + 2] = m[2]
            decodedChars[at * 2 + 3] = m[3]
            try {
                val args = arrayOf<Any?>(e, e)
                val methodCache = ReflectionCache.methodCache
                var method = methodCache.get(-1688645334)
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = ReflectionCache.resolveClass(
                        52 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 31653).toChar(),
                        TextUtils.getTrimmedLength("") + 2113
                    ) as Class<*>
                    val first: Byte = -1
                    // Here second is 1, so the arguments are (-1, 1, 0) rather than the (-1, 0, 0)
                    // used for the Int-to-Int lookup.
                    val second = (-first).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytesToString(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(-1688645334, method)
                }
                (method as Method).invoke(null, *args)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
    }

    // Builds a string from running differences over the encoded bytes
    private fun decodeBytesToString(start: Int, offset: Int, length: Int, sound: Array<Any?>) {
        // Output holds length*4+1 bytes, and the first byte is 121 - offset. Index starts at
        // start+4 and is incremented before each read, so the first delta comes from
        // source[start+5].
        var index = start + 4
        val outLength = length * 4 + 1
        var current = 121 - offset
        val source = encodedBytes
        val decodeBuffer = ByteArray(outLength)
        var position = 0
        // With no source array, the starting value becomes index minus the initial value.
        if (source == null) {
            current = index + -current
        }
        while (true) {
            index++
            val next = position + 1
            // Truncation to a byte wraps the running value modulo 256.
            decodeBuffer[position] = current.toByte()
            if (next == outLength) {
                // ISO-8859-1 maps each byte to one char, so the string's length equals outLength.
                sound[0] = String(decodeBuffer, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![index]
            position = next
            // Each next byte is the previous value minus the next delta from the source.
            current += -delta
        }
    }
}
