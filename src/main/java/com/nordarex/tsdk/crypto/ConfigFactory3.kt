/*
 * Supplies a ScrollContainer whenever the object is invoked, building it from three strings
 * decoded out of a char table, a tag set from SetRegistry, a default Animation and a default
 * ContainerMode. Decoding reads an encoded sequence back to front, looks each element up in the
 * char table at a caller-given offset and subtracts a shift value obtained by a reflective call.
 * Reflective methods are found through ReflectCache class lookups plus names produced by buildKey,
 * then stored in ReflectCache.cache under fixed integer keys. The init block must fill cipherKey
 * before buildKey reads it, and charTable and the input flags before decrypt reads them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing a zero-argument function type lets callers obtain a container by calling the object
 * like a lambda.
 */
internal object ConfigFactory3 : () -> ScrollContainer {
    private var cipherKey: ByteArray? = null
    private var keySize: Int = 0
    private var useCharInput: Boolean = false
    private var useByteInput: Boolean = false
    private var charTable: CharArray? = null
    private var tableShift: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var flagC: Int = 0
    private var flagD: Int = 0

    /**
     * Order matters: initKeyData runs before initStatics, and both run before any decrypt or
     * buildKey call. The closing arithmetic leaves flagD at 5, since flagC is 0.
     */
    init {
        initKeyData()
        stateA = 0
        stateB = 1
        flagC = 0
        flagD = 1
        initStatics()
        val step = flagC + 5
        flagD = step % 128
        val parity = step % 2
    }

    // Decodes an obfuscated string through the char table and stores it in result[0].
    private fun decrypt(encodedChars: String?, encodedBytes: String?, encodedInts: IntArray?, offset: Int, result: Array<Any?>) {
        var bytes: ByteArray? = null
        // Each counter update takes a value modulo 128, so while the counters stay non-negative
        // they remain in 0..127.
        val step = stateA + 107
        var mixed = step % 128
        stateB = mixed
        val parity = step % 2
        // The byte form exists only when encodedBytes is non-null; createContainer always passes a
        // non-null value here.
        if (encodedBytes != null) {
            mixed += 99
            stateA = mixed % 128
            val mixedParity = mixed % 2
            bytes = (encodedBytes as java.lang.String).getBytes("")
        }
        val chars = encodedChars?.toCharArray()
        val sb = CipherState()
        var currentKey = charTable
        // Each table char goes through a reflective Int-to-Char call, and the converted copy is
        // used for this call only; charTable itself is left unchanged. If charTable is null,
        // currentKey stays null.
        if (currentKey != null) {
            val size = currentKey.size
            val copy = CharArray(size)
            for (i in 0 until size) {
                val loopStep = stateA + 69
                stateB = loopStep % 128
                val loopParity = loopStep % 2
                val ch = currentKey[i]
                val converted = try {
                    val args = arrayOf<Any?>(ch.code)
                    val methodCache = ReflectCache.cache
                    // The Method is looked up only when the cache has no entry for this key, so
                    // later calls skip the class lookup and name building.
                    var method = methodCache[437526885]
                    if (method == null) {
                        val owner = ReflectCache.lookupClass(
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 51,
                            (15254 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            android.os.Process.getGidForName("") + 425
                        ) as Class<*>
                        val b: Byte = 3
                        val b1 = (b - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKey(b.toInt(), b1, b1.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.java)
                        methodCache[437526885] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause strips the reflection wrapper, so the caller sees the
                    // exception the invoked method threw.
                    throw e.cause ?: e
                }
                copy[i] = converted
            }
            currentKey = copy
        }
        val rotator = tableShift
        // The reflective call maps tableShift to offsetKey, which is subtracted from every output
        // char in all three decoding paths.
        val offsetKey = try {
            val args = arrayOf<Any?>(rotator)
            val methodCache = ReflectCache.cache
            var method = methodCache[-1505531103]
            if (method == null) {
                val owner = ReflectCache.lookupClass(
                    42 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                    Drawable.resolveOpacity(0, 0).toChar(),
                    1152 - KeyEvent.keyCodeFromString("")
                ) as Class<*>
                val b: Byte = 0
                val b1 = b
                val name = arrayOfNulls<Any>(1)
                buildKey(b.toInt(), b1, b1.toInt(), name)
                method = owner.getMethod(name[0] as String, Int::class.java)
                methodCache[-1505531103] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // When useByteInput is set, this loop always ends in a return, so the char and int paths
        // below are never reached. initStatics sets the flag to true.
        if (useByteInput) {
            sb.length = bytes!!.size
            val cs = CharArray(sb.length)
            sb.position = 0
            while (true) {
                val position = sb.position
                var length = sb.length
                if (position >= length) {
                    result[0] = String(cs)
                    return
                }
                length--
                cs[position] = currentKey!![bytes[length - position] + offset] - offsetKey
                // Nothing else in the loop changes sb.position, so the loop depends on this call,
                // which receives sb as both arguments, to advance it toward sb.length.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = sb
                    args[0] = sb
                    val methodCache = ReflectCache.cache
                    var method = methodCache[1644889849]
                    if (method == null) {
                        val owner = ReflectCache.lookupClass(
                            TextUtils.getOffsetAfter("", 0) + 33,
                            (Color.blue(0) + 60900).toChar(),
                            1228 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>
                        val b: Byte = 2
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKey(b.toInt(), b1, b1.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (useCharInput) {
            sb.length = chars!!.size
            val cs = CharArray(sb.length)
            sb.position = 0
            while (true) {
                val position = sb.position
                var length = sb.length
                if (position >= length) {
                    result[0] = String(cs)
                    return
                }
                length--
                cs[position] = currentKey!![chars[length - position].code - offset] - offsetKey
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = sb
                    args[0] = sb
                    val methodCache = ReflectCache.cache
                    var method = methodCache[1644889849]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectCache.lookupClass(
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 32,
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 60900).toChar(),
                            Color.green(0) + 1228
                        ) as Class<*>
                        val b: Byte = 2
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKey(b.toInt(), b1, b1.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Here the loop advances index itself and copies it into sb.position on each pass, so no
        // reflective call is needed to make progress.
        var index = 0
        sb.length = encodedInts!!.size
        val cs = CharArray(sb.length)
        while (true) {
            sb.position = index
            index = sb.position
            var length = sb.length
            if (index >= length) {
                break
            }
            val loopStep = stateA + 85
            stateB = loopStep % 128
            val loopParity = loopStep % 2
            length--
            cs[index] = currentKey!![encodedInts[length - index] - offset] - offsetKey
            index++
        }
        result[0] = String(cs)
    }

    /**
     * The parity of flagD + 125 picks the outcome. With flagD at 5 after init, step is 130, which
     * is even, so the container is returned and flagC becomes 2. An odd step still builds a
     * container but then throws NullPointerException.
     */
    override fun invoke(): ScrollContainer {
        val step = flagD + 125
        flagC = step % 128
        if (step % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * With both flags true, decrypt takes the byte path whenever it receives non-null
     * encodedBytes.
     */
    private fun initStatics() {
        useCharInput = true
        useByteInput = true
        tableShift = 1517327210
        charTable = charArrayOf()
    }

    /**
     * Color.alpha(0) is 0, so firstOffset is 127. Each decoded name is interned, so equal names
     * share a single String instance.
     */
    fun createContainer(): ScrollContainer {
        val firstOffset = 127 - Color.alpha(0)
        val pt1 = arrayOfNulls<Any>(1)
        decrypt(null, "", null, firstOffset, pt1)
        val n1 = (pt1[0] as String).intern()
        // Gravity.getAbsoluteGravity(0, 0) returns 0, so secondOffset is also 127.
        val secondOffset = Gravity.getAbsoluteGravity(0, 0) + 127
        val pt2 = arrayOfNulls<Any>(1)
        decrypt(null, "", null, secondOffset, pt2)
        val n2 = (pt2[0] as String).intern()
        // The time-derived argument changes from call to call, and the result is cast to Set, so a
        // non-Set result throws ClassCastException.
        val tags = SetRegistry.lookup(arrayOfNulls<Any>(0), -1572179973, 1572179982, System.currentTimeMillis().toInt()) as Set<*>
        val animation = Animation(AnimationType.DEFAULT, 3, 4)
        val mode = ContainerMode.DEFAULT
        val thirdOffset = 127 - TextUtils.indexOf("", "")
        val pt3 = arrayOfNulls<Any>(1)
        decrypt(null, "", null, thirdOffset, pt3)
        val n3 = (pt3[0] as String).intern()
        val container = ScrollContainer(n1, n2, tags, animation, mode, n3)
        // The counter update runs only after the container has been built, so an exception in any
        // earlier step leaves flagC unchanged.
        val step = flagD + 77
        flagC = step % 128
        val parity = step % 2
        return container
    }

    // Builds a reflective method name from the key bytes into result[0].
    private fun buildKey(valueSeed: Int, lengthSeed: Byte, indexSeed: Int, result: Array<Any?>) {
        // Worked case from decrypt's calls: lengthSeed 0 gives size 1, indexSeed 0 gives index 4,
        // and valueSeed 3 gives value 103 while valueSeed 0 gives 106 and valueSeed 2 gives 104.
        val size = 1 - lengthSeed * 3
        var value = 106 - valueSeed
        var index = 4 - indexSeed * 4
        val key = cipherKey
        val out = ByteArray(size)
        val last = size - 1
        var pos = 0
        // A null cipherKey reflects the start value around last and shifts the start index by one.
        if (key == null) {
            index++
            value = -value + last
        }
        while (true) {
            out[pos] = value.toByte()
            val next = pos + 1
            // With size 1, last is 0, so the first pass writes a single byte and returns before
            // cipherKey is read.
            if (pos == last) {
                // Each byte becomes the char with the same unsigned value.
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            // For longer outputs, each following byte equals the previous value minus the next key
            // byte, read from cipherKey starting at index. The key must therefore hold at least
            // index + size - 1 bytes.
            val delta = key!![index]
            index++
            value = -delta + value
            pos = next
        }
    }

    /**
     * Runs first in init, so cipherKey is set before any buildKey call reads it.
     */
    private fun initKeyData() {
        cipherKey = byteArrayOf()
        keySize = 16
    }
}
