/*
 * Builds one fixed text label once, when the object is first used, and hands it out through
 * text(). The init block fills the cipher bytes and the char table, then decryptChars turns each
 * table char into a long through two static routines found by reflection. A third reflected
 * routine receives the shared Counter and is the only code that moves its index, so every loop's
 * progress depends on it. Method names come from decryptString, and each resolved Method is kept
 * in ReflectionCache.methodCache under a fixed int key so later lookups skip class loading.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All state lives in this singleton, so the init block's call order decides what decryptChars and
 * decryptString see.
 */
object EncodedLabel {
    /**
     * Read only by decryptString; a null value there shifts the starting byte value instead of
     * leaving it as computed.
     */
    private var cipherBytes: ByteArray? = null
    /**
     * Masked with 5 and 0xe to derive decryptString's shift arguments; after initCipher it is 243,
     * so the masks give 1 and 2.
     */
    private var cipherSeed = 0
    private var charTable: CharArray = charArrayOf()
    /**
     * Passed as the third argument to the four-argument mixing routine for every char.
     */
    private var seed: Long = 0
    /**
     * spareB plus 91 is checked for parity on each outer pass to choose between the two lookup
     * branches; both are kept in 0..127 by the modulo.
     */
    private var spareA = 0
    private var spareB = 0
    /**
     * Written only in init and text(), always reduced modulo 128; they have no effect on the
     * label's value.
     */
    private var stateA = 0
    private var stateB = 0
    /**
     * Assigned exactly once in init, and only after decoding succeeds, since any failure throws
     * out of init first.
     */
    private val label: String

    init {
        // Overwritten by initCipher straight away; initCipher and initChars must both run before
        // decryptChars, which reads cipherBytes, cipherSeed, charTable and seed.
        cipherSeed = 0
        initCipher()
        spareA = 0
        spareB = 1
        stateA = 0
        stateB = 1
        initChars()
        // TextUtils.lastIndexOf finds no '0' in an empty string and returns -1, so the label
        // length is 5 - (-1) = 6.
        val n = 5 - TextUtils.lastIndexOf("", '0')
        // A measure spec of 0 has UNSPECIFIED mode and size 0, and getDefaultSize returns that
        // size, so the table offset is 0.
        val base = View.getDefaultSize(0, 0)
        // Only the bits above 16 of the default fading edge length become the key char passed to
        // every mixing call.
        val key = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val holder = arrayOfNulls<Any>(1)
        decryptChars(n, base, key, holder)
        // decryptChars either stores a String in holder[0] or throws, so this cast only runs on
        // success; intern makes equal labels share one instance.
        label = (holder[0] as String).intern()
        // With stateA still 0 here, stateB becomes 77.
        val next = stateA + 77
        stateB = next % 128
    }

    @JvmStatic
    fun text(): String {
        // Both writes go to stateA and the second replaces the first; from stateB 77, stateA
        // becomes 104 and then 78. The returned label is never changed.
        val current = EncodedLabel.stateB
        val bumped = current + 27
        stateA = bumped % 128
        val labelNow = EncodedLabel.label
        val bumpedB = current + 1
        stateA = bumpedB % 128
        return labelNow
    }

    /**
     * Never returns normally; the RuntimeException return type only lets callers write throw
     * rethrow(x) so the compiler treats the path as ending.
     */
    private fun rethrow(thrown: Throwable): RuntimeException = throw thrown

    // Decodes `count` chars from the char table, starting at `base`, through reflectively loaded routines.
    private fun decryptChars(count: Int, base: Int, key: Char, result: Array<Any?>) {
        // Every Throwable raised below, including those thrown on purpose after unwrapping, passes
        // through the outer catch and is rethrown unchanged by rethrow.
        try {
            // The same Counter is read for positions and handed to the advancing routine; nothing
            // in this method increments counter.index itself.
            val counter = Counter()
            val values = LongArray(count)
            counter.index = 0
            var failure: Throwable? = null
            // The first phase fills values[index] for each position; it switches to the second
            // phase once the index reaches count.
            while (true) {
                val index = counter.index
                if (index >= count) {
                    val chars = CharArray(count)
                    counter.index = 0
                    while (true) {
                        val current = counter.index
                        // The 73/12 pair only encodes current < count; when the index has passed
                        // the end, the finished chars become the result and the method returns.
                        if ((if (current < count) 73 else 12) != 73) {
                            result[0] = String(chars)
                            return
                        }
                        // toInt then toChar keeps the low 16 bits of each mixed long as one UTF-16
                        // char.
                        chars[current] = values[current].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = counter
                            args[0] = counter
                            val cache = ReflectionCache.methodCache
                            // On a cache miss the class is loaded and the method resolved once,
                            // then stored under the same key that both branches use.
                            var method = cache[-9173745]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = ReflectionCache.loadClass(
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 37,
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 896
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val names = arrayOfNulls<Any>(1)
                                // With both shifts and the count at 0, decryptString yields a
                                // one-byte name and reads no cipher bytes.
                                decryptString(b.toInt(), b1.toShort(), b1.toInt(), names)
                                method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                cache[-9173745] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Leaves the inner loop; the break that follows then leaves the outer
                            // one, so control reaches the throw that follows the loops.
                            failure = e
                            break
                        }
                        val next = spareA + 71
                        spareB = next % 128
                    }
                    break
                }
                // An odd step takes the first branch and an even step the second; the branches
                // differ only in how they index charTable and in how loadClass arguments are
                // derived.
                val step = spareB + 91
                spareA = step % 128
                if ((if (step % 2 != 0) 28 else 27) != 27) {
                    // This branch divides base by the position instead of adding it.
                    val ch = charTable[base / index]
                    val packed: Long = try {
                        val args = arrayOf<Any?>(ch.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1073987954]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 35,
                                (54922 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                                2693 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            // 243 and 5 is 1, and b1 is 0, so decryptString starts from 100 and
                            // writes a single byte.
                            val b = (cipherSeed and 5).toByte()
                            val b1 = (b - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decryptString(b.toInt(), b1.toShort(), b1.toInt(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[1073987954] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    // The position is read again after the packing call, so it reflects any change
                    // the invoked routine made to the counter.
                    val position = counter.index.toLong()
                    val seedNow = EncodedLabel.seed
                    val mixed: Long = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seedNow
                        args[1] = position
                        // Argument order must match the resolved signature (long, long, long,
                        // int): packed value, position, seed, key code.
                        args[0] = packed
                        val cache = ReflectionCache.methodCache
                        var method = cache[1625422853]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Color.blue(0) + 47,
                                (60672 - Drawable.resolveOpacity(0, 0)).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 2431
                            ) as Class<*>
                            // 243 and 0xe is 2, and b1 is 0, so the name again has one byte,
                            // starting from 99.
                            val b = (cipherSeed and 0xe).toByte()
                            val b1 = (b - 2).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decryptString(b.toInt(), b1.toShort(), b1.toInt(), names)
                            val name = names[0] as String
                            val types = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            types[0] = longType
                            types[1] = longType
                            types[2] = longType
                            types[3] = Int::class.javaPrimitiveType
                            method = type.getMethod(name, *types)
                            cache[1625422853] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    // Stored at the index captured at the top of the pass, not at counter.index
                    // after the calls.
                    values[index] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = counter
                        args[0] = counter
                        val cache = ReflectionCache.methodCache
                        var method = cache[-9173745]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 38,
                                (TextUtils.indexOf("", '0') + 1).toChar(),
                                ExpandableListView.getPackedPositionChild(0L) + 897
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any>(1)
                            decryptString(b.toInt(), b1.toShort(), b1.toInt(), names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                        // Restarts the outer loop, which reads counter.index again as changed by
                        // the call just made.
                        continue
                    } catch (e: Throwable) {
                        failure = e
                    }
                } else {
                    // Adds the offset to the position, so with base 0 it reads charTable from the
                    // start.
                    val ch = charTable[base + index]
                    val packed: Long = try {
                        val args = arrayOf<Any?>(ch.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1073987954]
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 35,
                                (KeyEvent.normalizeMetaState(0) + 54922).toChar(),
                                Color.green(0) + 2693
                            ) as Class<*>
                            val b = (cipherSeed and 5).toByte()
                            val b1 = (b - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decryptString(b.toInt(), b1.toShort(), b1.toInt(), names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[1073987954] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    val position = counter.index.toLong()
                    val seedNow = EncodedLabel.seed
                    val mixed: Long = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seedNow
                        args[1] = position
                        args[0] = packed
                        val cache = ReflectionCache.methodCache
                        var method = cache[1625422853]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 47,
                                (60671 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                AndroidCharacter.getMirror('0').code + 2383
                            ) as Class<*>
                            val b = (cipherSeed and 0xe).toByte()
                            val b1 = (b - 2).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decryptString(b.toInt(), b1.toShort(), b1.toInt(), names)
                            val name = names[0] as String
                            val types = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            types[0] = longType
                            types[1] = longType
                            types[2] = longType
                            types[3] = Int::class.javaPrimitiveType
                            method = type.getMethod(name, *types)
                            cache[1625422853] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        failure = e
                        break
                    }
                    values[index] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = counter
                        args[0] = counter
                        val cache = ReflectionCache.methodCache
                        var method = cache[-9173745]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val length = 38 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                            val typeKey = (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionCache.loadClass(
                                length,
                                typeKey,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 896
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any>(1)
                            decryptString(b.toInt(), b1.toShort(), b1.toInt(), names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                        continue
                    } catch (e: Throwable) {
                        failure = e
                    }
                }
                // Reached only when the advancing call threw, because success always continues.
                break
            }
            // Every path that leaves the loops without returning has set failure, so the non-null
            // assertion holds here.
            val error = failure!!
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException, so
            // the underlying cause is thrown when one exists.
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        } catch (undeclared: Throwable) {
            throw rethrow(undeclared)
        }
    }

    internal fun initChars() {
        // Supplies the fixed seed for the mixing routine and resets the char table that
        // decryptChars indexes.
        seed = 8260129395540879251L
        charTable = charArrayOf()
    }

    internal fun initCipher() {
        // Resets the byte source and the seed masked for decryptString's shift arguments; init
        // calls it before anything is decoded.
        cipherBytes = byteArrayOf()
        cipherSeed = 243
    }

    // Builds a name from the cipher bytes; each byte maps to the char with the same low 8 bits.
    private fun decryptString(shiftA: Int, shiftB: Short, count: Int, dest: Array<Any?>) {
        // The output length is 1 - 2*count and each later byte is the previous one minus the next
        // cipher byte; for count 0 only the first byte, 101 - shiftA, is written.
        val key = cipherBytes
        var acc = 101 - shiftA
        var ks = 3 - shiftB * 3
        // A count of 1 or more makes this length negative, and ByteArray then throws
        // NegativeArraySizeException.
        val outLen = 1 - count * 2
        val arr = ByteArray(outLen)
        val last = outLen - 1
        var pos: Int
        if (key == null) {
            // Without cipher bytes the first byte is lowered by last; for a one-byte output last
            // is 0, so the value is unchanged.
            acc += -last
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            arr[pos] = acc.toByte()
            // ks moves up before each read, so with shiftB 0 the first cipher byte used is at
            // index 4.
            ks = ks + 1
            if (pos == last) break
            pos = pos + 1
            acc = acc + -key!![ks]
        }
        // ISO_8859_1 maps each byte to the char with the same unsigned value, so the name has
        // exactly as many chars as bytes.
        dest[0] = String(arr, Charsets.ISO_8859_1)
    }
}
