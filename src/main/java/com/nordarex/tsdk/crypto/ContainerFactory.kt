/*
 * Assembles a ContainerDefinition from three strings produced by decryptString, a string set
 * returned by CallDispatcher.dispatch, and fixed dependency and policy values. decryptString runs
 * a 16-round mix over pairs of chars, using a round function and a cursor-advance method that are
 * looked up by reflection and cached in ReflectionCache.methodCache under integer ids. The two
 * counter pairs are shared mutable state. Each call moves them forward modulo 128, and their
 * parity picks branches, so a result can depend on how many earlier calls there were. invoke lets
 * the object be used as a plain function that builds the container.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds the [ContainerDefinition] from obfuscated string literals that are decrypted at runtime.
 */
internal object ContainerFactory : () -> Any {

    private var seedValue = 0
    /**
     * decodeBytes walks this array as a series of additive steps; the init block below replaces
     * null with an array.
     */
    private var keyBytes: ByteArray? = null

    init {
        seedValue = 248
        keyBytes = byteArrayOf()
    }

    // Counters driving the branch selection in decryptString and invoke
    private var cipherStep = 0
    private var cipherPhase = 1
    private var invokeStep = 0
    private var invokePhase = 1

    /**
     * keyA and keyD go straight into the reflected round function, while keyB and keyC are first
     * passed through mixedChar.
     */
    private var keyA: Char = '\u0000'
    private var keyB: Char = '\u0000'
    private var keyC: Char = '\u0000'
    private var keyD: Char = '\u0000'

    init {
        keyA = '\u5e8c'
        keyB = '\ubc84'
        keyC = '\u4345'
        keyD = '\u25df'
    }

    /**
     * Only the low 16 bits of the mask survive the Long to Int to Char narrowing, so the result is
     * always in 0..65535; for keyB, 0xbc84 xor 0x9489 gives 0x280D (10253).
     */
    private fun mixedChar(key: Char): Int {
        val mask = ENC_MASK
        val longVal = key.code.toLong()
        return (longVal xor mask).toInt().toChar().code
    }

    /**
     * The unsigned literal is reinterpreted as a signed Long. This field is initialized after the
     * earlier init blocks, but mixedChar is only called from decryptString, so the field is
     * already set by then.
     */
    private val ENC_MASK = 0x8C7F1B8CF2D29489uL.toLong()

    /**
     * invokePhase is still 1 here, so i is 18 and invokeStep becomes 18; 18 is even, so the branch
     * is skipped.
     */
    init {
        val i = invokePhase + 17
        invokeStep = i % 128
        if (i % 2 != 0) {
            val zero = 0
            @Suppress("UNUSED_VARIABLE")
            val quotient = 14 / zero
        }
    }

    /**
     * Color.blue(0) is 0, so the first string is cut to 6 chars. A packed position of 0 has group
     * type 0, so the second string is cut to 26 chars.
     */
    fun buildContainer(): ContainerDefinition {
        val firstOut = arrayOfNulls<Any>(1)
        decryptString("", Color.blue(0) + 6, firstOut)
        val firstText = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString("", ExpandableListView.getPackedPositionType(0L) + 26, secondOut)
        val secondText = (secondOut[0] as String).intern()
        // The cast checks only that the result is a Set; the element type is unchecked, so a
        // non-String element fails later, where it is used.
        @Suppress("UNCHECKED_CAST")
        val entries = CallDispatcher.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependency = Dependency(DependencyKind.DEFAULT, 6)
        val policy = ContainerPolicy.DEFAULT
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        // The sign of the zoom timeout picks the length: a positive timeout gives 347, zero gives
        // 348 and a negative one gives 349.
        val thirdLength = 348 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString("", thirdLength, thirdOut)
        val thirdText = (thirdOut[0] as String).intern()
        val container = ContainerDefinition(firstText, secondText, entries, dependency, policy, thirdText)
        // The counter is advanced after the container is built, which changes the parity that the
        // next invoke call sees.
        val next = invokeStep + 17
        invokePhase = next % 128
        return container
    }

    /**
     * Builds a string from [keyBytes]; each char holds one byte with a zero high byte.
     */
    private fun decodeBytes(shift: Short, start: Int, size: Byte, out: Array<Any?>) {
        // n is 1 - 2*size, so a size of 0 produces one char. Each pass stores the running state as
        // a byte, then adds the next source byte, reading from start+5 onward; n chars therefore
        // need n-1 source bytes.
        val src = keyBytes
        var index = start + 4
        val n = 1 - size * 2
        var state = 110 - shift * 2
        val r = ByteArray(n)
        var i = -1
        val lim = n - 1
        if (src == null) {
            state += lim
            i = -1
        }
        while (true) {
            i++
            index++
            r[i] = state.toByte()
            // The exit check comes before the source read, so the last stored byte never reads the
            // source. When n is 1, the result depends only on the starting state.
            if (i == lim) {
                out[0] = String(CharArray(r.size) { (r[it].toInt() and 0xFF).toChar() })
                return
            }
            state += src!![index]
        }
    }

    /**
     * Decrypts [input] block by block (two chars, 16 rounds) and stores the first [length] chars in out[0].
     * The round function and the cursor advance are looked up by reflection and cached.
     */
    private fun decryptString(input: String?, length: Int, out: Array<Any?>) {
        // The input must be non-null because of the !! below. Blocks are read as pairs, so an even
        // length keeps the pair reads in bounds.
        val entry = cipherPhase + 121
        cipherStep = entry % 128
        val chars: CharArray?
        if (input != null) {
            chars = input.toCharArray()
            val converted = cipherPhase + 1
            cipherStep = converted % 128
        } else {
            chars = null
        }
        val source = chars!!
        val buf = CharArray(source.size)
        val cursor = CipherCursor()
        cursor.pos = 0
        val block = CharArray(2)
        val started = cipherPhase + 1
        cipherStep = started % 128

        // Each pass transforms one pair and then calls the reflected advance on the cursor. The
        // loop ends only once that call moves cursor.pos to at least the source length.
        while (cursor.pos < source.size) {
            val pick = cipherStep + 53
            cipherPhase = pick % 128
            val pos = cursor.pos
            var delta = 58224
            // An odd counter reads the pair at pos and pos+1 in order. An even one reads pos-1 and
            // pos, stored into block[0] and block[1].
            if (pick % 2 != 0) {
                block[0] = source[pos]
                block[1] = source[pos + 1]
            } else {
                block[1] = source[pos]
                block[0] = source[pos - 1]
            }

            // In each round, the left half is mixed as (x + delta) xor ((x shl 4) + key) together
            // with x ushr 5, and the round function produces the new right half. The new right
            // half is then mixed the same way to produce the new left half.
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                val leftMix = (left.code + delta) xor ((left.code shl 4) + mixedChar(keyB))
                val leftShift = left.code ushr 5
                val newRight: Char
                try {
                    // Caching by id keeps reflection out of the per-round path. Both halves use
                    // the same id, so the first lookup also fills the entry for the other half.
                    val methodCache = ReflectionCache.methodCache
                    var roundFunction = methodCache[278554171]
                    if (roundFunction == null) {
                        val cls = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 44,
                            (TextUtils.lastIndexOf("", '0', 0) + 52894).toChar(),
                            339 - Color.green(0)
                        ) as Class<*>
                        roundFunction = cls.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[278554171] = roundFunction
                    }
                    // The receiver is null, so the cached method is called as a static method, and
                    // its result must be boxed as a Char.
                    newRight = (roundFunction as Method).invoke(null, right.code, leftMix, leftShift, keyA.code) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps InvocationTargetException, so callers see the
                    // exception thrown inside the invoked method.
                    throw e.cause ?: e
                }
                block[1] = newRight

                val currentLeft = block[0]
                val rightMix = (newRight.code + delta) xor ((newRight.code shl 4) + mixedChar(keyC))
                val rightShift = newRight.code ushr 5
                val newLeft: Char
                try {
                    val methodCache = ReflectionCache.methodCache
                    var roundFunction = methodCache[278554171]
                    if (roundFunction == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 43,
                            ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 52892).toChar(),
                            View.getDefaultSize(0, 0) + 339
                        ) as Class<*>
                        roundFunction = cls.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[278554171] = roundFunction
                    }
                    newLeft = (roundFunction as Method).invoke(null, currentLeft.code, rightMix, rightShift, keyD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                // After 16 rounds, delta has fallen from 58224 to 58224 - 16*40503 = -589824.
                delta -= 40503
            }

            val target = cursor.pos
            buf[target] = block[0]
            buf[target + 1] = block[1]
            try {
                val methodCache = ReflectionCache.methodCache
                var advance = methodCache[575768547]
                if (advance == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ReflectionCache.loadClass(
                        39 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                        (1 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar(),
                        1740 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                    ) as Class<*>
                    val zeroByte: Byte = 0
                    val minusOne = (zeroByte - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // These arguments give decodeBytes a size of 0, so the method name is a single
                    // char taken from its starting state.
                    decodeBytes(zeroByte.toShort(), minusOne.toInt(), (minusOne + 1).toByte(), nameOut)
                    // The advance method takes two Object parameters, and the same cursor is
                    // passed as both.
                    advance = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methodCache[575768547] = advance
                }
                (advance as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = cipherStep + 83
            cipherPhase = next % 128
        }

        // String(buf, 0, length) throws StringIndexOutOfBoundsException if length is larger than
        // the decrypted buffer.
        out[0] = String(buf, 0, length)
    }

    override fun invoke(): Any {
        // After init, invokeStep is 18, so the first call computes i = 133. That is odd, so the
        // container is returned; an even i would build the container and then throw.
        val i = invokeStep + 115
        invokePhase = i % 128
        if (i % 2 != 0) {
            val container = buildContainer()
            val next = invokePhase + 75
            invokeStep = next % 128
            return container
        }
        buildContainer()
        throw NullPointerException()
    }
}
