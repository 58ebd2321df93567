/*
 * Builds a ScrollContainer from three strings produced by decodeString, a timing set from
 * SetFactory, a ScrollAnimation and TextureRule. decodeString cuts a region out of the shared
 * chars table after passing every table char through a static method found by reflection on a
 * class from DynamicLoader. It then optionally chains, rotates, reverses and shifts the chars.
 * Reflected Method objects are cached in DynamicLoader.methodCache under fixed integer keys, so
 * each lookup runs only once per key, with method names built by decodeBytes from encodedBytes.
 * The counter and flag fields are rewritten modulo 128 along the way, and the parity of those sums
 * chooses branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.charset.Charset

// Supplies the default scroll container. Its strings are decoded at runtime through
// character transforms that are looked up reflectively on dynamically loaded classes.
internal object ContainerFactoryLambda3 : () -> ScrollContainer {
    /**
     * Delta table read by decodeBytes, starting at index 4 - offsetKey * 4.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()
    private const val seed = 0xC4
    private var counterA = 0
    private var counterB = 1
    private var flagA = 0

    private var flagB = 1
    /**
     * Source table for decodeString. Each call transforms a copy of the whole table and never
     * reassigns this field, so every call starts from the same stored chars.
     */
    private var chars: CharArray? = charArrayOf()

    /**
     * With flagA at 0 this sets flagB to 99 % 128 = 99.
     */
    init {
        val step = flagA + 99
        flagB = step % 128
    }

    /**
     * Implementing () -> ScrollContainer lets this object be passed wherever a no-argument factory
     * for ScrollContainer is expected. With flagA at 0, step is 43, which is odd, so the container
     * from createContainer is returned.
     */
    override fun invoke(): ScrollContainer {
        val step = flagA + 43
        flagB = step % 128
        if (step % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each decodeString call writes its result into a one-element out array, and the result is
     * interned before it is placed in the container.
     */
    fun createContainer(): ScrollContainer {
        val outValue = arrayOfNulls<Any>(1)
        decodeString(true, intArrayOf(), "", outValue)
        val hintsRegion = (outValue[0] as String).intern()

        val outValue2 = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", outValue2)
        val subtitleRegion = (outValue2[0] as String).intern()

        // The last argument is the current time in milliseconds truncated to Int. The result is
        // cast without a check to Set<PhaseTiming>.
        val hintsTimeMs = SetFactory.create(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<PhaseTiming>

        val hintsAnimation = ScrollAnimation(
            AnimationKind.DEFAULT,
            first = 0,
            second = 32
        )

        val hintsAppearance = TextureRule

        val outValue3 = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", outValue3)
        val hintTextRegion = (outValue3[0] as String).intern()

        val container = ScrollContainer(
            first = hintsRegion,
            second = subtitleRegion,
            keys = hintsTimeMs,
            dependencies = hintsAnimation,
            mode = hintsAppearance,
            extra = hintTextRegion
        )

        // With flagA at 0, step is 3, which is odd, so the built container is returned.
        val step = flagA + 3
        flagB = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * indices holds offset, length, subtract amount and rotation count, in that order. The decoded
     * string is returned through out[0].
     */
    private fun decodeString(
        needsDecryption: Boolean,
        indices: IntArray,
        input: String?,
        out: Array<Any?>
    ) {
        // byteMap is null only when input is null, and a null byteMap skips the chaining stage
        // below.
        val byteMap: ByteArray? = input?.let {
            counterB = (counterA + 101) % 128

            it.toByteArray(Charset.forName(""))

        }

        val cursor = IntCursor()
        val offset = indices[0]                     // start of this string in the char table
        val length = indices[1]                     // length of this string
        val decryptMode = indices[2]                // positive → subtract indices[2] from every char
        val rotationKey = indices[3]                // positive → rotate left by this many positions

        // ── Decode the whole char table through the loaded transform ──────────
        var table = chars
        // Every char code is passed to the one-int method cached under 436394827, and the returned
        // Char replaces it in a fresh array.
        if (table != null) {
            counterB = (counterA + 45) % 128
            val decoded = CharArray(table.size)
            for (i in table.indices) {
                val data = table[i]
                decoded[i] = try {
                    val args = arrayOf<Any?>(data.code)
                    val methodCache = DynamicLoader.methodCache
                    var method = methodCache.get(436394827)
                    if (method == null) {
                        // The class key and the other loader arguments are derived from platform
                        // calls on fixed inputs plus constant offsets.
                        val classKey = MotionEvent.axisFromString("") + 52
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val loadedClass = DynamicLoader.loadClass(
                            classKey,
                            (15254 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar(),
                            View.combineMeasuredStates(0, 0) + 424
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = loadedClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(436394827, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflective wrapper, so callers see the
                    // transform's own exception.
                    throw e.cause ?: e
                }
            }
            table = decoded
        }

        // ── Cut this string's region out of the decoded table ─────────────────
        var buf = CharArray(length)
        // Copies chars offset until offset + length of the decoded table, so offset + length must
        // not exceed the table size.
        System.arraycopy(table, offset, buf, 0, length)

        // ── Chain each char with the previous result; byteMap picks the transform
        if (byteMap != null) {
            val masked = CharArray(length)
            cursor.index = 0
            var cachedChar = 0.toChar()

            while (cursor.index < length) {
                val position = cursor.index
                // A flag byte of 1 selects the method cached under 927710185. Any other value
                // selects the one under 2014389375. Both take the current char and the previous
                // output char, and position 0 pairs with char 0.
                if (byteMap[position].toInt() == 1) {
                    val firstArg = buf[position]
                    masked[position] = try {
                        val args = arrayOf<Any?>(firstArg.code, cachedChar.code)
                        val methodCache = DynamicLoader.methodCache
                        var method = methodCache.get(927710185)
                        if (method == null) {
                            val classKey = View.resolveSize(0, 0) + 34
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val loadedClass = DynamicLoader.loadClass(
                                classKey,
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1).toChar(),
                                1194 - (KeyEvent.getMaxKeyCode() shr 16)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 1, nameOut)
                            method = loadedClass.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache.put(927710185, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val firstArg = buf[position]
                    masked[position] = try {
                        val args = arrayOf<Any?>(firstArg.code, cachedChar.code)
                        val methodCache = DynamicLoader.methodCache
                        var method = methodCache.get(2014389375)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val loadedClass = DynamicLoader.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 69,
                                (32226 - TextUtils.indexOf("", "", 0)).toChar(),
                                934 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(0, 0, 0x13, nameOut)
                            method = loadedClass.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache.put(2014389375, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // This position's output becomes the second argument for the next position.
                cachedChar = masked[cursor.index]
                // Advances the cursor
                try {
                    // The loop body never increments cursor.index itself, so the loop ends only if
                    // this reflected call advances the cursor it is handed.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methodCache = DynamicLoader.methodCache
                    var method = methodCache.get(625315228)
                    if (method == null) {
                        val classKey = Color.argb(0, 0, 0, 0) + 51
                        val elapsed = SystemClock.elapsedRealtime()
                        method = (DynamicLoader.loadClass(
                            classKey,
                            (1 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 42
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(625315228, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            buf = masked
        }

        // ── Rotate left by rotationKey positions ──────────────────────────────
        if (rotationKey > 0) {
            // Example with length 5 and rotationKey 2: split is 3, copy[0..2) moves to buf[3..5)
            // and copy[2..5) moves to buf[0..3), so "abcde" becomes "cdeab". rotationKey must not
            // exceed length.
            val copyOfRange: CharArray = CharArray(length)
            System.arraycopy(buf, 0, copyOfRange, 0, length)
            val split = length - rotationKey
            System.arraycopy(copyOfRange, 0, buf, split, rotationKey)
            System.arraycopy(copyOfRange, rotationKey, buf, 0, split)
        }

        // ── Reverse if requested ──────────────────────────────────────────────
        if (needsDecryption) {
            // Writes buf back to front, so "abc" becomes "cba".
            val reversed = CharArray(length)
            cursor.index = 0
            counterA = (counterB + 79) % 128
            while (cursor.index < length) {
                reversed[cursor.index] = buf[length - cursor.index - 1]
                cursor.index = (cursor.index + 1)
            }
            buf = reversed
        }

        // ── Subtract indices[2] from every char ───────────────────────────────
        if (decryptMode > 0) {
            val step = counterA + 33
            counterB = step % 128
            // An even step starts at index 1 and leaves the first char unshifted. With counterA at
            // 0, step is 33, which is odd, so every char is shifted.
            cursor.index = if (step % 2 == 0) 1 else 0
            while (cursor.index < length) {
                // Subtraction is on the UTF-16 code, and toChar keeps the low 16 bits of the
                // result.
                buf[cursor.index] = (buf[cursor.index].code - indices[2]).toChar()
                cursor.index = (cursor.index + 1)
            }
        }

        // The finished chars become the output String that the caller interns.
        out[0] = String(buf)
    }

    // Builds a method name: each byte is the previous one plus the next delta from encodedBytes.
    private fun decodeBytes(
        sizeKey: Int,
        offsetKey: Int,
        valueKey: Int,
        out: Array<Any?>
    ) {
        // The first byte is valueKey * 3 + 65, so valueKey 0x13 gives 122 and valueKey 1 gives 68.
        // The output has 1 - sizeKey * 2 bytes, so sizeKey 0 yields a single byte.
        var value = valueKey * 3 + 65
        val source = encodedBytes
        val size = 1 - sizeKey * 2
        var sourceIndex = 4 - offsetKey * 4
        val result = ByteArray(size)
        val last = size - 1
        var i = 0
        // When there is no delta table, the starting index is added to the first value and the
        // index moves past it.
        if (source == null) {
            val skipped = sourceIndex
            sourceIndex++
            value += skipped
        }
        while (true) {
            // toByte keeps only the low eight bits of the running sum.
            result[i] = value.toByte()
            // With a single-byte result, last is 0, so this returns before any delta is read from
            // source.
            if (i == last) {
                // Each byte becomes the char with the same low eight bits
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            i++
            val next = source!![sourceIndex]
            sourceIndex++
            value += next
        }
    }
}
