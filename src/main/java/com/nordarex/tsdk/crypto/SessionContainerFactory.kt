/*
 * Builds a SessionContainer from three decoded strings, a set from SetFactory, a required
 * Dependency of 2 and the STANDARD level. The object is also a function, so invoke and create
 * return the same kind of container. Each string comes from decodeIntString, which derives a key
 * array from decodeTable through a reflected int-to-int method, then runs a 16-round Feistel
 * network over pairs of packed ints. Reflected method names are built by decode from keyBytes. The
 * init block must fill keyBytes and decodeTable before any decoding, and the counters shared by
 * all methods are kept below 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Builds a [SessionContainer] whose strings are decoded at runtime.
 */
internal object SessionContainerFactory : () -> SessionContainer {

    /**
     * Source of the running differences read by decode; init0 sets it to an empty array, and its
     * size also feeds one decode call in decodeIntString.
     */
    private var keyBytes: ByteArray? = null

    private var keyMarker = 0

    /**
     * Raw key table; each entry passes through the reflected int method before use, and the round
     * loop reads keys[0] through keys[17], so it needs at least 18 entries.
     */
    private var decodeTable: IntArray? = null

    /**
     * Each counter is only ever assigned some value % 128, so for non-negative sums it stays in
     * 0..127; its parity picks between branches.
     */
    private var stateA = 0
    private var stateB = 1
    private var flagIndex = 0
    private var flagNext = 1

    init {
        // Order matters: init0 and initDecodeTable fill the tables that decodeIntString and decode
        // read, and this block runs once, on the object's first access.
        init0()
        stateA = 0
        stateB = 1
        flagIndex = 0
        flagNext = 1
        initDecodeTable()
        val seed = flagNext + 99
        flagIndex = seed % 128
    }

    override fun invoke(): SessionContainer {
        // With flagNext at 1, entry is 6 and exit is 120, which is even, so the container is
        // returned at the last line.
        val entry = flagNext + 5
        flagIndex = entry % 128
        val container = create()
        val exit = flagNext + 119
        flagIndex = exit % 128
        if (exit % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 89 / 0
            return container
        }
        return container
    }

    fun create(): SessionContainer {
        val nameHolder = arrayOfNulls<Any>(1)
        // TextUtils.indexOf finds nothing in an empty string and returns -1, so charCount is 4,
        // exactly the four chars that one pair of ints yields.
        decodeIntString(intArrayOf(789223952, 707962649), TextUtils.indexOf("", '0', 0) + 5, nameHolder)
        val name = (nameHolder[0] as String).intern()
        val idHolder = arrayOfNulls<Any>(1)
        decodeIntString(intArrayOf(), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 13, idHolder)
        val id = (idHolder[0] as String).intern()
        // The cast fails with ClassCastException if SetFactory returns anything that is not a Set.
        val entries = SetFactory.create(
            arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependency = Dependency(DependencyKind.REQUIRED, 2)
        val level = ComponentLevel.STANDARD
        val descriptionHolder = arrayOfNulls<Any>(1)
        decodeIntString(intArrayOf(), View.resolveSize(0, 0) + 138, descriptionHolder)
        val description = (descriptionHolder[0] as String).intern()
        val container = SessionContainer(name, id, entries, dependency, level, description)
        // With flagNext at 1, exit is 36, which is even, so the container is returned; an odd
        // value would throw NullPointerException instead.
        val exit = flagNext + 35
        flagIndex = exit % 128
        if (exit % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Builds a Latin-1 string of length 2 * s + 1 from running differences over [keyBytes]
     * and stores it in output[0].
     */
    private fun decode(s: Short, s1: Short, i4: Int, output: Array<Any?>) {
        val bytes = keyBytes
        var value = 121 - s1
        // Output length is always odd; for s = 0 it is 1.
        val length = s * 2 + 1
        // Position is bumped before each read, so the first keyBytes read is at i4 + 5; for i4 =
        // -1 that is index 4.
        var position = i4 + 4
        val result = ByteArray(length)
        val last = length - 1
        var index: Int
        // Only when keyBytes is null does the first byte depend on the start position instead of
        // s1.
        if (bytes == null) {
            value = -last + position
            index = 0
        } else {
            index = 0
        }
        // Each byte after the first is the previous value minus keyBytes[position]. Example: with
        // s = 0, last is 0, so one byte is written and the method returns before keyBytes is ever
        // read.
        while (true) {
            result[index] = value.toByte()
            position++
            if (index == last) {
                // ISO-8859-1 maps each byte to exactly one char, so the string length equals
                // length.
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index++
            value = -bytes!![position] + value
        }
    }

    internal fun init0() {
        keyBytes = byteArrayOf()
        keyMarker = 85
    }

    internal fun initDecodeTable() {
        decodeTable = intArrayOf()
    }

    /**
     * Decodes pairs of packed ints into characters with a 16-round Feistel network keyed by
     * [decodeTable] and stores the first [charCount] characters in output[0].
     * Failures of the reflective calls are rethrown as their cause when one exists.
     */
    private fun decodeIntString(hexData: IntArray, charCount: Int, output: Array<Any?>) {
        // Holds left, right and index, and is passed to the reflected round and block methods, so
        // they share its state with this loop.
        val srl = CipherState()
        val charBuffer = CharArray(4)
        // Two chars per int, because each int packs two 16-bit chars.
        val decodedChars = CharArray(hexData.size * 2)
        var table = decodeTable
        if (table != null) {
            val step = stateA + 19
            stateB = step % 128
            val tableLength = table.size
            val transformed = IntArray(tableLength)
            for (idx in 0 until tableLength) {
                val item = table[idx]
                val value = try {
                    val args = arrayOf<Any?>(item)
                    val methodCache = ReflectionCache.methodCache
                    // The reflected method is looked up once and stored under this key, so later
                    // entries skip loadClass and getMethod.
                    var method = methodCache[2088758631]
                    if (method == null) {
                        val classId = 34 - TextUtils.getOffsetBefore("", 0)
                        val marker = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            classId, marker,
                            1195 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val nameHolder = arrayOfNulls<Any>(1)
                        decode(b.toShort(), b1.toShort(), (b1 - 1).toByte().toInt(), nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        methodCache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps thrown exceptions in InvocationTargetException;
                    // rethrowing the cause shows callers the original exception.
                    throw e.cause ?: e
                }
                transformed[idx] = value
            }
            // After this pass only the table's size is used, as keyLength; the key values
            // themselves are rebuilt from decodeTable below.
            table = transformed
        }
        val keyLength = table!!.size
        val keys = IntArray(keyLength)
        // Starts again from the untransformed decodeTable, so each key is the result of a single
        // transformation.
        var source = decodeTable
        if (source != null) {
            val sourceLength = source.size
            val transformed = IntArray(sourceLength)
            var idx = 0
            while (idx < sourceLength) {
                val step = stateA + 121
                stateB = step % 128
                if (step % 2 == 0) {
                    val item = source[idx]
                    val value = try {
                        val args = arrayOf<Any?>(item)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[2088758631]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 33,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                1194 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameHolder = arrayOfNulls<Any>(1)
                            decode(b.toShort(), b1.toShort(), (b1 - 1).toByte().toInt(), nameHolder)
                            method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            methodCache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[idx] = value
                    idx += 0
                } else {
                    val item = source[idx]
                    val value = try {
                        val args = arrayOf<Any?>(item)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[2088758631]
                        if (method == null) {
                            val classId = 33 - TextUtils.indexOf("", '0', 0)
                            val marker = (android.os.Process.myPid() shr 22).toChar()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ReflectionCache.loadClass(
                                classId, marker,
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1193
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val nameHolder = arrayOfNulls<Any>(1)
                            decode(b.toShort(), b1.toShort(), (b1 - 1).toByte().toInt(), nameHolder)
                            method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            methodCache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[idx] = value
                    idx++
                }
            }
            source = transformed
        }
        // Copies exactly keyLength transformed values into keys.
        System.arraycopy(source, 0, keys, 0, keyLength)
        srl.index = 0
        while (true) {
            var position = srl.index
            // The loop ends only when srl.index reaches hexData.size; within this loop only the
            // reflected call at the end of the block receives srl after the block is written.
            if (position >= hexData.size) {
                break
            }
            val step = stateB + 49
            stateA = step % 128
            val word = hexData[position]
            val c0 = (word shr 16).toChar()
            charBuffer[0] = c0
            val c1 = word.toChar()
            charBuffer[1] = c1
            val c2 = (hexData[position + 1] shr 16).toChar()
            charBuffer[2] = c2
            position++
            val c3 = hexData[position].toChar()
            charBuffer[3] = c3
            // Repacking the two chars rebuilds the original int bits, because toChar kept exactly
            // 16 bits of each half.
            srl.left = (c0.code shl 16) + c1.code
            srl.right = (c2.code shl 16) + c3.code
            // Keys are reversed so the rounds consume them in the opposite order, and they are
            // reversed back after the block so the next block starts from the same order.
            CipherState.reverseKeys(keys)
            // Each round xors left with a key, mixes it, passes the result to the reflected
            // method, then shifts the halves: right moves to left and the returned value becomes
            // right.
            for (i in 0..15) {
                srl.left = srl.left xor keys[i]
                val mixed = CipherState.roundFunction(srl.left)
                val value = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = srl
                    args[2] = srl
                    args[1] = mixed
                    args[0] = srl
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-525720768]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            52 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 9556).toChar(),
                            3031 - KeyEvent.keyCodeFromString("")
                        ) as Class<*>
                        val b = keyBytes!!.size.toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decode(0.toShort(), b.toShort(), (b - 5).toByte().toInt(), nameHolder)
                        method = owner.getMethod(
                            nameHolder[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Any::class.java, Any::class.java
                        )
                        methodCache[-525720768] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                srl.left = srl.right
                srl.right = value
            }
            val left = srl.left
            val right = srl.right
            // keys[16] and keys[17] are applied to the swapped halves, which undoes the half swap
            // made by the last round.
            val newRight = left xor keys[16]
            srl.right = newRight
            val newLeft = right xor keys[17]
            srl.left = newLeft
            // ushr keeps the top half unsigned before it is narrowed to a char.
            charBuffer[0] = (newLeft ushr 16).toChar()
            charBuffer[1] = newLeft.toChar()
            charBuffer[2] = (newRight ushr 16).toChar()
            charBuffer[3] = newRight.toChar()
            CipherState.reverseKeys(keys)
            val slot = srl.index
            // slot * 2 maps an int index to a char index; a block that starts at int 2 writes
            // chars 4 to 7.
            decodedChars[slot * 2] = charBuffer[0]
            decodedChars[slot * 2 + 1] = charBuffer[1]
            decodedChars[slot * 2 + 2] = charBuffer[2]
            decodedChars[slot * 2 + 3] = charBuffer[3]
            // Runs once per block, after its four chars are stored, with srl passed as both
            // arguments.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = srl
                args[0] = srl
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[-1688645334]
                if (method == null) {
                    val classId = Color.green(0) + 52
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectionCache.loadClass(
                        classId,
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 31653).toChar(),
                        2113 - View.resolveSizeAndState(0, 0, 0)
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decode(b.toShort(), b1.toShort(), (-b1).toByte().toInt(), nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1688645334] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps only the first charCount chars, which drops any padding in the last block;
        // charCount must not exceed hexData.size * 2.
        output[0] = String(decodedChars, 0, charCount)
    }
}
