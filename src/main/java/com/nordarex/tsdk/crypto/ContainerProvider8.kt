/*
 * Builds a ScrollContainer on demand: invoke runs buildContainer, which decodes three strings
 * through decryptString and combines them with a set from SetFactory, a ParentRef and
 * ScrollPolicy.DEFAULT. decryptString works on the input two chars per block through sixteen
 * rounds. Each round calls a method that ClassResolver resolves by reflection and that is cached
 * under a numeric key. A second reflected method, whose name comes from buildKeyString, advances a
 * shared IndexHolder after each block. The key chars, key bytes and counters are object-level
 * state that init sets before any decode.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements () -> ScrollContainer so callers can invoke the object directly as a factory
 * function.
 */
internal object ContainerProvider8 : () -> ScrollContainer {
    // Long mask whose low bits are mixed into each round key
    private const val ROUND_MASK = -0x7380e4730d2d6b77L

    /**
     * cipherState and cipherStep stay in 0..127 through the mod 128 updates in decryptString, and
     * the parity of their sums selects which branch runs.
     */
    private var cipherState = 0

    private var cipherStep = 1

    /**
     * keyB and keyC are xored with ROUND_MASK inside the round formulas, while keyA and keyD go
     * straight to the reflected round method.
     */
    private var keyB: Char = 0.toChar()
    private var keyA: Char = 0.toChar()

    /**
     * buildState and buildStep are the matching mod 128 counters for invoke and buildContainer.
     */
    private var buildState = 0

    private var keyD: Char = 0.toChar()
    private var keyC: Char = 0.toChar()

    private var buildStep = 1

    /**
     * keyBytes holds the values that buildKeyString adds into its running sum.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0

    /**
     * The key fields must be filled before any decode; after initState, buildState becomes (1 +
     * 73) % 128 = 74.
     */
    init {
        initKeyBytes()
        initState()
        initKeys()
        buildState = (buildStep + 73) % 128
    }

    private fun initState() {
        cipherState = 0
        cipherStep = 1
        buildState = 0
        buildStep = 1
    }

    /**
     * With buildState 74, buildStep becomes 75 before the build and (74 + 57) % 128 = 3 after it.
     */
    override fun invoke(): ScrollContainer {
        buildStep = (buildState + 1) % 128

        val result = buildContainer()

        buildStep = (buildState + 57) % 128

        return result
    }

    fun buildContainer(): ScrollContainer {
        val out1 = arrayOfNulls<Any>(1)
        // A fling velocity below 65536 shifts to 0 and gives length 4; decryptString leaves its
        // String in out1[0].
        decryptString("", 4 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), out1)
        // intern returns the pooled canonical instance of the decoded text.
        val v1 = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        decryptString("", (ViewConfiguration.getPressedStateDuration() shr 16) + 48, out2)
        val v2 = (out2[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val defaultStrings = SetFactory.initTable(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val v5 = ParentRef(TsdkProvider.DEFAULT, 1)
        val v6 = ScrollPolicy.DEFAULT
        val out3 = arrayOfNulls<Any>(1)
        decryptString("", 29 - ((Process.getThreadPriority(0) + 20) shr 6), out3)
        val v10 = (out3[0] as String).intern()
        // The three decoded strings fill the first, second and last constructor slots.
        val container = ScrollContainer(v1, v2, defaultStrings, v5, v6, v10)

        // With buildState 74, next is 159, which is odd, so the container is returned.
        val next = buildState + 85
        buildStep = next % 128
        if (next % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // Builds a name from the running sums over keyBytes
    private fun buildKeyString(offset: Short, lengthSeed: Short, valueSeed: Short, out: Array<Any?>) {
        // The output has 1 - 2 * lengthSeed bytes and starts at 110 - 2 * valueSeed; each later
        // byte adds keyBytes at the next position, so lengthSeed 0 yields one byte without reading
        // keyBytes.
        var position = offset + 4
        var sum = 110 - valueSeed * 2
        val keyLength = 1 - lengthSeed * 2
        val keyBytes = keyBytes
        val result = ByteArray(keyLength)
        val stride = keyLength - 1
        var idx = 0
        // When keyBytes is null, the first byte becomes stride plus position instead.
        if (keyBytes == null) {
            sum = stride + position
        }
        while (true) {
            position++
            result[idx] = sum.toByte()
            if (idx == stride) {
                // ISO_8859_1 maps each byte to the char with the same value 0..255.
                out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                return
            }
            idx++
            sum += keyBytes!![position]
        }
    }

    private fun initKeys() {
        keyA = '\u9095'
        keyB = '\u658b'
        keyC = '\ucad8'
        keyD = '\u8f83'
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 136
    }

    // Decodes the input two chars at a time through a reflectively resolved round function
    private fun decryptString(encoded: String?, length: Int, out: Array<Any?>) {
        var step = cipherStep
        cipherState = (step + 7) % 128
        val chars: CharArray?
        if (encoded != null) {
            step += 45
            cipherState = step % 128
            if (step % 2 != 0) {
                chars = encoded.toCharArray()
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val unused = 7 / 0
            } else {
                chars = encoded.toCharArray()
            }
        } else {
            chars = null
        }
        val data = chars!!
        // The loop never increments holder.index itself; it moves only through the reflected call
        // at the end of each block.
        val holder = IndexHolder()
        // result matches the input size, but only the first length chars become the returned text.
        val result = CharArray(data.size)
        holder.index = 0
        val temp = CharArray(2)
        val intType = Int::class.javaPrimitiveType
        while (true) {
            var index = holder.index
            if (index >= data.size) break
            // An odd sum loads data[index] and data[index + 1] into temp and runs rounds 0 to 15.
            val next = cipherState + 109
            cipherStep = next % 128
            // key starts at 58224 and drops by 40503 per round, reaching 58224 - 16 * 40503 =
            // -589824 after sixteen rounds.
            var key = 58224
            var round: Int
            if (next % 2 != 0) {
                temp[0] = data[index]
                index++
                temp[1] = data[index]
                round = 0
            } else {
                temp[1] = data[index]
                temp[0] = data[index shl 1]
                round = 1
            }
            while (round < 16) {
                val a1 = temp[1]
                val a2 = temp[0]
                // Converting the xored Long to Int and then Char keeps only its low 16 bits.
                val left = (key + a2.code) xor ((a2.code shl 4) + (keyB.code.toLong() xor ROUND_MASK).toInt().toChar().code)
                val shifted = a2.code ushr 5
                val first: Char = try {
                    // Caching under 278554171 means the class lookup and getMethod run once, and
                    // both half-steps share that entry.
                    val cache = ClassResolver.methodCache
                    var method = cache[278554171]
                    if (method == null) {
                        val cls = ClassResolver.resolveClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43,
                            (52892 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 339
                        ) as Class<*>
                        method = cls.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, a1.code, left, shifted, keyA.code) as Char
                } catch (e: Throwable) {
                    // This rethrows the cause, so an exception wrapped by Method.invoke reaches
                    // the caller unwrapped.
                    throw e.cause ?: e
                }
                temp[1] = first
                val other = temp[0]
                val right = (key + first.code) xor ((first.code shl 4) + (keyC.code.toLong() xor ROUND_MASK).toInt().toChar().code)
                val shiftedFirst = first.code ushr 5
                val second: Char = try {
                    val cache = ClassResolver.methodCache
                    var method = cache[278554171]
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = ClassResolver.resolveClass(
                            42 - TextUtils.indexOf("", '0'),
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 52892).toChar(),
                            Color.argb(0, 0, 0, 0) + 339
                        ) as Class<*>
                        method = cls.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, other.code, right, shiftedFirst, keyD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                temp[0] = second
                key -= 40503
                round++
            }
            // The two mixed chars are written back at the block's starting index.
            val position = holder.index
            result[position] = temp[0]
            result[position + 1] = temp[1]
            try {
                val cache = ClassResolver.methodCache
                // This cache entry holds the index-advancing method, whose name buildKeyString
                // derives from seed -1 and two zeros.
                var method = cache[575768547]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ClassResolver.resolveClass(
                        38 - TextUtils.lastIndexOf("", '0', 0),
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar(),
                        1740 - KeyEvent.getDeadChar(0, 0)
                    ) as Class<*>
                    val seed: Byte = -1
                    val zero = (seed + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    buildKeyString(seed.toShort(), zero.toShort(), zero.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[575768547] = method
                }
                (method as Method).invoke(null, holder, holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length decoded chars are kept.
        val text = String(result, 0, length)
        val tail = cipherStep + 51
        cipherState = tail % 128
        // An even tail returns the text through out[0].
        if (tail % 2 == 0) {
            out[0] = text
            return
        }
        throw NullPointerException()
    }
}
