/*
 * Builds a ScrollContainer from three strings decoded at runtime, a set from SetProvider, a
 * DependencyTable and FloatList.DEFAULT, and invoke just delegates to createContainer.
 * decodeString runs each pair of chars through sixteen rounds. In each round both halves are
 * replaced by the result of a reflected static method, which is looked up once and kept in
 * ReflectionCache.methodCache. A second reflected method moves the shared Cursor on. Each
 * requested length is computed from a platform call, and decodeString keeps only that many chars.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object StringDecodeLambda : () -> ScrollContainer {

    /**
     * XORed with keyCharA and keyCharC, then truncated to Int and Char, to give the constant added
     * into each half-round's mix.
     */
    private const val KEY_MASK: Long = -0x7380E4730D2D6B77L
    private val keyCharA: Char = '\u15c0'
    private val keyCharB: Char = '\u519a'
    private val keyCharC: Char = '\u5528'
    private val keyCharD: Char = '\u202d'
    private val keyBytes: ByteArray? = byteArrayOf()

    override fun invoke(): ScrollContainer {
        return StringDecodeLambda.createContainer()
    }

    fun createContainer(): ScrollContainer {
        val str: String = run {
            val black = Color.rgb(0, 0, 0)
            // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which is -16777216 as an Int, so
            // length works out to 2.
            val length = -16777214 - black
            decodeString("", length).intern()
        }
        val str3: String = run {
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            // compareTo yields -1, 0 or 1, so length is 54, 53 or 52 depending on the sign of the
            // timeout.
            val length = 53 - timeout.compareTo(0L)
            decodeString("", length).intern()
        }
        val set = SetProvider.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependency = DependencyTable(DependencyKind.DEFAULT, 1)
        val floatList = FloatList.DEFAULT
        val str2: String = run {
            val length = 112 - KeyEvent.keyCodeFromString("")
            decodeString("", length).intern()
        }
        return ScrollContainer(str, str3, set, dependency, floatList, str2)
    }

    private fun decodeString(encrypted: String?, length: Int): String {
        // A null input throws NullPointerException; chars are read in pairs, so the input needs an
        // even length.
        val charArray = encrypted!!.toCharArray()
        val result = CharArray(charArray.size)

        val cursor = Cursor()
        cursor.index = 0
        val block = CharArray(2)

        // Each pair of chars goes through 16 rounds whose round function is looked up by reflection.
        while (cursor.index < charArray.size) {
            val start = cursor.index
            block[0] = charArray[start]
            block[1] = charArray[start + 1]

            // key2 drops by 40503 after each round, so it runs 58224, then 17721, then -22782, and
            // so on, and is added to each half before the XOR.
            var key2 = 58224
            var counter = 0
            while (counter < 16) {
                val right = block[1]
                val left = block[0]
                // The left half plus key2 is XORed with the left half shifted left by 4; the
                // reflected call then combines this with the right half, the left half shifted
                // right by 5, and keyCharB.
                val mixLeft = (left.code + key2) xor
                    ((left.code shl 4) + (keyCharA.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftLeft = left.code ushr 5
                val newRight: Char = try {
                    val methodCache = ReflectionCache.methodCache
                    var roundMethod = methodCache[278554171]
                    // The method is resolved only on first use and stored under 278554171; the
                    // second half-round uses the same key, so whichever runs first fills the cache
                    // for both.
                    if (roundMethod == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.resolveClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 43,
                            (52893 - Color.red(0)).toChar(),
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 339
                        ) as Class<*>
                        val intType = Int::class.java
                        roundMethod = owner.getMethod("", intType, intType, intType, intType)
                        methodCache.put(278554171, roundMethod)
                    }
                    (roundMethod as Method).invoke(null, right.code, mixLeft, shiftLeft, keyCharB.code) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap failures in InvocationTargetException, so the
                    // underlying cause is rethrown when there is one.
                    throw e.cause ?: e
                }
                // The new right half is stored before the left is updated, because the second
                // half-round mixes this new value.
                block[1] = newRight
                val leftAgain = block[0]
                val mixRight = (newRight.code + key2) xor
                    ((newRight.code shl 4) + (keyCharC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftRight = newRight.code ushr 5
                val newLeft: Char = try {
                    val methodCache = ReflectionCache.methodCache
                    var roundMethod = methodCache[278554171]
                    if (roundMethod == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = ReflectionCache.resolveClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 43,
                            (Drawable.resolveOpacity(0, 0) + 52893).toChar(),
                            elapsedCpuTime.compareTo(0L) + 338
                        ) as Class<*>
                        val intType = Int::class.java
                        roundMethod = owner.getMethod("", intType, intType, intType, intType)
                        methodCache.put(278554171, roundMethod)
                    }
                    (roundMethod as Method).invoke(null, leftAgain.code, mixRight, shiftRight, keyCharD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                key2 -= 40503
                counter++
            }

            val position = cursor.index
            // The finished pair goes back to the position it was read from, so result matches the
            // input size.
            result[position] = block[0]
            result[position + 1] = block[1]

            // Moves the cursor on to the next pair.
            try {
                val methodCache = ReflectionCache.methodCache
                var advanceMethod = methodCache[575768547]
                if (advanceMethod == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ReflectionCache.resolveClass(
                        elapsedRealtime.compareTo(0L) + 38,
                        Color.red(0).toChar(),
                        View.MeasureSpec.getSize(0) + 1740
                    ) as Class<*>
                    // The method name comes from decodeBytes; the method is resolved once and
                    // cached under 575768547.
                    advanceMethod = owner.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                    methodCache.put(575768547, advanceMethod)
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Only the first length chars are kept, so anything after that point is dropped; a length
        // larger than the input throws.
        return String(result, 0, length)
    }

    private fun decodeBytes(seed: Int, start: Int, lengthUnits: Byte): String {
        // Output size is lengthUnits * 4 + 1; with lengthUnits 0 that is one byte, so the loop
        // returns after its first write without reading table.
        val length = lengthUnits * 4 + 1
        var index = 3 - start * 3
        val table = keyBytes
        // The first byte is 110 - seed * 4, while index starts at 3 - start * 3 and is bumped
        // before each table read.
        var value = 110 - seed * 4
        val out = ByteArray(length)
        val last = length - 1
        if (table == null) {
            value = -value + index
        }
        var pos = 0
        while (true) {
            index++
            out[pos] = value.toByte()
            if (pos == last) {
                // Every byte becomes one char with a zero high byte.
                return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
            }
            // Each later byte is the previous value minus table[index], and toByte keeps only its
            // low 8 bits.
            pos++
            value = -table!![index] + value
        }
    }
}
