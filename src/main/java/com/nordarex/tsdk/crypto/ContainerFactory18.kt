/*
 * Builds a ScrollContainer when the object is invoked as a function, decoding its name, preference
 * key and hints from packed int arrays and taking its value set from Registry. decodeInts turns
 * each pair of ints into four characters through a 16-round Feistel network keyed by intTable. The
 * key words, the round function and the step to the next block all go through static methods found
 * by reflection and cached in ReflectionHelper.methodCache. decodeString builds those method names
 * from stringTable. The counters indexA, indexB, phaseA and phaseB are shared mutable state,
 * updated as the methods run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Builds the ScrollContainer on demand. Its strings are decoded at runtime.
 */
internal object ContainerFactory18 : () -> Any {

    private var stringTable: ByteArray                  // byte table read by decodeString
    private var tableSize: Int
    private var indexA: Int
    private var indexB: Int
    private var phaseA: Int
    private var phaseB: Int
    private var intTable: IntArray                      // key table for decodeInts

    init {
        stringTable = ByteArray(0)
        tableSize = 11
        indexA = 0
        indexB = 1
        phaseA = 0
        phaseB = 1
        intTable = IntArray(0)
        val step = phaseA + 51
        phaseB = step % 128
        // step is 0 + 51 = 51, which is odd, so this throw is not reached.
        if (step % 2 == 0) { throw NullPointerException() }
    }

    /**
     * Makes the object usable as a plain factory function, delegating all the work to
     * createContainer.
     */
    override fun invoke(): Any {
        val entry = phaseA + 117
        phaseB = entry % 128
        val result = createContainer()
        val exit = phaseA + 91
        phaseB = exit % 128
        // phaseA is assigned only in init, so exit is 0 + 91 = 91, which is odd, and the result is
        // returned.
        if (exit % 2 != 0) {
            return result
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Assembles the ScrollContainer from three decoded strings, the looked-up set,
     * a Spec(GESTURE, -1, -1) and the standard access policy.
     */
    fun createContainer(): ScrollContainer {
        val s8Words = IntArray(2)
        s8Words[0] = -21456804
        s8Words[1] = 805386807
        // The second argument is the number of characters returned. getScrollDefaultDelay is a
        // small millisecond value, so shifting it right by 16 gives 0 and the length is 4, which
        // is exactly the two chars from each of the two words.
        val mName = decodeInts(s8Words, 4 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern()

        val s9Words = IntArray(0)
        val mPrefKey = decodeInts(s9Words, (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 67).intern()

        // The lookup result is cast to Set<*>, so any other type fails here with
        // ClassCastException.
        val mValues = Registry.lookup(emptyArray(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<*>
        val spec = Spec(SpecType.GESTURE, -1, -1)
        val policy = PAccessPolicy.standard

        val s10Words = IntArray(0)
        val mHints = decodeInts(s10Words, (ViewConfiguration.getScrollBarSize() shr 8) + 63).intern()

        val container = ScrollContainer(mName, mPrefKey, mValues, spec, policy, mHints)
        val exit = phaseA + 73
        phaseB = exit % 128
        return container
    }

    /**
     * Decodes packed int pairs with a 16-round Feistel cipher keyed by intTable.
     * The key unmasking, the round function and the block advance are resolved
     * by reflection and cached in ReflectionHelper.methodCache.
     */
    private fun decodeInts(intArray: IntArray, offset: Int): String {
        // outerState carries the left and right halves and the block position between this loop,
        // the RoundState helpers and the reflective calls, which get it as an argument.
        val outerState = RoundState()
        // Holds the four 16-bit halves of the current block, both when splitting the input and
        // when writing the output.
        val roundKeys = CharArray(4)
        // Two chars per input int, so each two-int block yields four chars.
        val charBuf = CharArray(intArray.size * 2)

        var table = intTable
        if (table != null) {
            val tableLength = table.size
            val decoded = IntArray(tableLength)
            var i = 0
            while (i < tableLength) {
                val step = indexB + 3
                indexA = step % 128
                // The branch depends on the parity of indexB + 3, and both branches unmask the key
                // word in the same way.
                if (step % 2 != 0) {
                    val value = table[i]
                    val unmasked = try {
                        val methodCache = ReflectionHelper.methodCache
                        // All three unmask lookups share cache key 2088758631, so whichever runs
                        // first loads the class and resolves the one-int static method, and the
                        // later ones reuse it.
                        var method = methodCache[2088758631]
                        if (method == null) {
                            val zero = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionHelper.loadClass(
                                (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1) + 34,
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                TextUtils.lastIndexOf("", '0') + 1195
                            ) as Class<*>
                            val seed = stringTable.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, seed.toInt(), (seed - 4).toByte(), name)
                            // The method is called with a null receiver, so it must be static and
                            // take one int.
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[2088758631] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException, so rethrowing the cause passes the original
                        // error up to the caller.
                        throw e.cause ?: e
                    }
                    decoded[i] = unmasked
                    i--
                } else {
                    val value = table[i]
                    val unmasked = try {
                        val methodCache = ReflectionHelper.methodCache
                        var method = methodCache[2088758631]
                        if (method == null) {
                            val zero = PointF.length(0.0f, 0.0f)
                            val cls = ReflectionHelper.loadClass(
                                (if (zero > 0.0f) 1 else if (zero == 0.0f) 0 else -1) + 34,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 1194
                            ) as Class<*>
                            val seed = stringTable.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, seed.toInt(), (seed - 4).toByte(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[2088758631] = method
                        }
                        (method as Method).invoke(null, value) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = unmasked
                    i++
                }
            }
            table = decoded
        }

        // combined takes its length from the first pass, but its contents are copied from the
        // second pass over intTable.
        val length = table.size
        val combined = IntArray(length)
        var keyTable = intTable
        if (keyTable != null) {
            val keyLength = keyTable.size
            val decoded = IntArray(keyLength)
            var i = 0
            while (i < keyLength) {
                val value = keyTable[i]
                val unmasked = try {
                    val methodCache = ReflectionHelper.methodCache
                    var method = methodCache[2088758631]
                    if (method == null) {
                        val classSeed = 33 - TextUtils.indexOf("", '0')
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionHelper.loadClass(
                            classSeed,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            1194 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        val seed = stringTable.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(0, seed.toInt(), (seed - 4).toByte(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[2088758631] = method
                    }
                    (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[i] = unmasked
                i++
                val step = indexA + 101
                indexB = step % 128
            }
            keyTable = decoded
        }
        // The rounds read combined[0] through combined[17], so at least 18 key words are needed.
        System.arraycopy(keyTable, 0, combined, 0, length)

        outerState.round = 0
        val start = indexB + 81
        indexA = start % 128
        // One iteration per block of two ints. outerState.round changes only through the
        // reflective block step at the end of the body.
        while (outerState.round < intArray.size) {
            val step = indexA + 111
            indexB = step % 128

            var round = outerState.round
            val wordA = intArray[round]
            // For example, the word 0x00120034 splits into the high char 0x0012 and the low char
            // 0x0034, and the halves are joined back into that same int a few lines below.
            roundKeys[0] = (wordA shr 16).toChar()
            val highA = roundKeys[0]
            roundKeys[1] = wordA.toChar()
            val lowA = roundKeys[1]
            roundKeys[2] = (intArray[round + 1] shr 16).toChar()
            val highB = roundKeys[2]
            // The local round is moved forward only to read the block's second word and is never
            // written back to outerState.
            round++
            roundKeys[3] = intArray[round].toChar()
            val lowB = roundKeys[3]

            outerState.left = (highA.code shl 16) + lowA.code
            outerState.right = (highB.code shl 16) + lowB.code

            // combined is passed to RoundState.expandKey before and after each block.
            RoundState.expandKey(combined)

            var r = 0
            // Each round xors left with key word r, mixes it with mixLeft and runs it through the
            // reflective round function. It then swaps the halves, so the new left is the old
            // right and the new right is the round output.
            while (r < 16) {
                outerState.left = outerState.left xor combined[r]
                val mixed = RoundState.mixLeft(outerState.left)
                val roundValue = try {
                    val methodCache = ReflectionHelper.methodCache
                    // The round function is resolved once with the parameters (Object, int,
                    // Object, Object) and is given outerState in all three object slots.
                    var method = methodCache[-525720768]
                    if (method == null) {
                        val cls = ReflectionHelper.loadClass(
                            Color.argb(0, 0, 0, 0) + 51,
                            (9557 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                            3031 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        val seed: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeString(seed, seed.toInt(), seed, name)
                        method = cls.getMethod(
                            name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Any::class.java, Any::class.java
                        )
                        methodCache[-525720768] = method
                    }
                    (method as Method).invoke(null, outerState, mixed, outerState, outerState) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                outerState.left = outerState.right
                outerState.right = roundValue
                r++
                val roundStep = indexA + 53
                indexB = roundStep % 128
            }

            val left = outerState.left
            val right = outerState.right
            // After the sixteenth round the halves are swapped back and xored with key words 16
            // and 17.
            val newRight = left xor combined[16]
            outerState.right = newRight
            val newLeft = right xor combined[17]
            outerState.left = newLeft

            // ushr here and shr at input give the same chars, because toChar keeps only the low 16
            // bits.
            roundKeys[0] = (newLeft ushr 16).toChar()
            roundKeys[1] = newLeft.toChar()
            roundKeys[2] = (newRight ushr 16).toChar()
            roundKeys[3] = newRight.toChar()

            RoundState.expandKey(combined)

            val pos = outerState.round
            // The block at position pos fills charBuf from pos*2 through pos*2+3, so charBuf must
            // hold at least pos*2+4 chars.
            charBuf[pos * 2] = roundKeys[0]
            charBuf[pos * 2 + 1] = roundKeys[1]
            charBuf[pos * 2 + 2] = roundKeys[2]
            charBuf[pos * 2 + 3] = roundKeys[3]

            // Advances outerState to the next block
            try {
                val methodCache = ReflectionHelper.methodCache
                var method = methodCache[-1688645334]
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val minVolume = AudioTrack.getMinVolume()
                    val cls = ReflectionHelper.loadClass(
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 51,
                        (31654 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                        2113 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val seed: Byte = 0
                    val seedEnd = (seed + 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeString(seed, seedEnd.toInt(), (seedEnd - 3).toByte(), name)
                    // The block-step method takes two Object parameters and gets outerState in
                    // both.
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1688645334] = method
                }
                (method as Method).invoke(null, outerState, outerState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // offset is the count of characters returned from the start of charBuf, not a start index.
        // A count larger than charBuf.size makes the String constructor throw.
        return String(charBuf, 0, offset)
    }

    /**
     * Writes a string of 1 - 4*skip chars into result[0]. The first byte is start + 117 truncated
     * to a byte, and each later byte is the running value minus the next stringTable byte, read
     * from index 4 - 3*offset. For example, offset 0 and skip -1 give five bytes built from
     * stringTable[4] through stringTable[7], while skip 0 gives a single byte and reads no table
     * entry.
     */
    private fun decodeString(offset: Byte, start: Int, skip: Byte, result: Array<Any?>) {
        var stringIndex = 4 - offset * 3
        var byteAccum = start + 117
        val length = 1 - skip * 4
        val table = stringTable
        val decoded = ByteArray(length)
        var pos = -1
        val endPos = length - 1
        if (table == null) {
            byteAccum = stringIndex + -byteAccum
            stringIndex += 1
        }
        while (true) {
            pos += 1
            decoded[pos] = byteAccum.toByte()
            if (pos == endPos) {
                // Masking with 0xFF maps bytes 0x80 to 0xFF to chars U+0080 to U+00FF instead of
                // to negative values.
                result[0] = String(CharArray(decoded.size) { decoded[it].toInt().and(0xFF).toChar() })
                return
            }
            byteAccum += -table[stringIndex]
            stringIndex += 1
        }
    }
}
