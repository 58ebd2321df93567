/*
 * Builds a ContainerConfig on each call from three decoded strings, a set from SetSource, a
 * DependencySpec and the default ContainerMode. decodeString copies a slice of the shared chars
 * table and maps every char through static methods that are loaded by reflection, named by
 * decodeName from encodedBytes and kept in ReflectionLoader.methodCache under fixed integer keys.
 * It then rotates, reverses and shifts the slice down according to its arguments. The first use of
 * each cache key resolves its method, and later calls reuse it, so the lookup cost is paid once
 * per key.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.math.sign

/**
 * Each invoke() decodes again and returns a new ContainerConfig, because nothing here keeps the
 * result.
 */
object DecodedContainerSupplier : Function0<ContainerConfig> {
    private val SEED2: Int = 79

    /**
     * decodeName reads encodedBytes starting at position 4 + index * 2, and decodeString slices
     * chars, so both arrays must be filled before either method is called.
     */
    private var encodedBytes: ByteArray = ByteArray(0)
    private var chars: CharArray = CharArray(0)

    /**
     * The offsets array must hold at least four entries: source start, slice length, an amount
     * subtracted from each char, and a left-rotation count. When input is present, its byte at
     * each position picks that char's transform. The result goes to output[0].
     */
    private fun decodeString(
        flag: Boolean,
        offsets: IntArray,
        input: String?,
        output: Array<Any?>
    ) {
        val inputBytes = input?.toByteArray(charset(""))
        // The holder's index drives the transform loop below and is advanced only by the
        // reflective call near the end of each pass.
        val cancellationSignal = IndexHolder()

        val srcOffset = offsets[0]
        val length = offsets[1]
        val xorKey = offsets[2]
        val withholdYOffset = offsets[3]

        // Initial char transformation
        var sourceChars = chars
        // When the table is empty this pass is skipped. Otherwise every char is replaced by the
        // one-argument static method's result before slicing.
        if (sourceChars.isNotEmpty()) {
            val transformed = CharArray(sourceChars.size)
            for (i in sourceChars.indices) {
                val ch = sourceChars[i]
                transformed[i] = try {
                    // Methods are resolved once and kept in the shared cache
                    val methodCache = ReflectionLoader.methodCache
                    var method = methodCache.get(436394827)
                    if (method == null) {
                        val loaded = ReflectionLoader.loadClass(
                            View.combineMeasuredStates(0, 0) + 51,
                            (15255 - SystemClock.elapsedRealtimeNanos().sign).toChar(),
                            424 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeName(0.toShort(), 0, 0.toShort(), nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(436394827, method)
                    }
                    (method as Method).invoke(null, ch.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so rethrowing the
                    // cause lets callers see the invoked method's own exception.
                    throw e.cause ?: e
                }
            }
            sourceChars = transformed
        }

        // Slice the segment we care about
        var segment = CharArray(length)
        // Precondition: srcOffset + length must not exceed the table size, or copyInto throws
        // IndexOutOfBoundsException.
        sourceChars.copyInto(segment, 0, srcOffset, srcOffset + length)

        // Transform each char, choosing the transform by its input byte
        if (inputBytes != null) {
            val temp = CharArray(length)
            cancellationSignal.index = 0
            // Each transformed char feeds the next call as previous, starting from code 0. This
            // chains every output to the one before it, so the chars must be processed in order.
            var previous = '\u0000'
            while (cancellationSignal.index < length) {
                val idx = cancellationSignal.index
                val ch = segment[idx]
                // A byte of exactly 1 selects the method under key 927710185, and any other value
                // selects key 2014389375. The input must therefore be at least length bytes long.
                if (inputBytes[idx].toInt() == 1) {
                    temp[idx] = try {
                        val methodCache = ReflectionLoader.methodCache
                        var method = methodCache.get(927710185)
                        if (method == null) {
                            val loaded = ReflectionLoader.loadClass(
                                34 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                ExpandableListView.getPackedPositionType(0L).toChar(),
                                1194 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeName(0.toShort(), 0, 1.toShort(), nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache.put(927710185, method)
                        }
                        (method as Method).invoke(null, ch.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    temp[idx] = try {
                        val methodCache = ReflectionLoader.methodCache
                        var method = methodCache.get(2014389375)
                        if (method == null) {
                            val loaded = ReflectionLoader.loadClass(
                                69 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (32226 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 934
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeName(0.toShort(), 0, 0x13.toShort(), nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methodCache.put(2014389375, method)
                        }
                        (method as Method).invoke(null, ch.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The transformed char is read at the current index before the holder is advanced.
                previous = temp[cancellationSignal.index]
                // Advances the holder's index
                try {
                    val methodCache = ReflectionLoader.methodCache
                    var method = methodCache.get(625315228)
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val first = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 51
                        val second = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        val third = 42 - ViewConfiguration.getGlobalActionKeyTimeout().sign
                        method = (ReflectionLoader.loadClass(first, second, third) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(625315228, method)
                    }
                    (method as Method).invoke(null, cancellationSignal, cancellationSignal)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            segment = temp
        }

        // Rotate if needed
        if (withholdYOffset > 0) {
            val rotated = CharArray(length)
            for (idx in 0 until length) {
                rotated[idx] = segment[idx]
            }
            // split is where the first withholdYOffset chars end up after the rotation.
            val split = length - withholdYOffset
            rotated.copyInto(segment, split, 0, withholdYOffset)
            rotated.copyInto(segment, 0, withholdYOffset, length)
        }

        // Flip if needed
        if (flag) {
            // Reversal runs after rotation, so "cdeab" from the example above becomes "baedc".
            val reversed = CharArray(length)
            for (idx in reversed.indices) {
                reversed[idx] = segment[reversed.size - idx - 1]
            }
            reversed.copyInto(segment)
        }

        // Subtract xorKey from every char
        if (xorKey > 0) {
            // The subtraction runs last and wraps through toChar's 16-bit range. For example, code
            // 101 with a key of 3 gives 98.
            for (idx in segment.indices) {
                val original = segment[idx].code
                segment[idx] = (original - xorKey).toChar()
            }
        }

        output[0] = String(segment)
    }

    /**
     * The second and third decodes pass flag = true, so their slices are reversed. intern() makes
     * equal decoded strings share one instance.
     */
    override fun invoke(): ContainerConfig {
        val out0 = arrayOfNulls<Any?>(1)
        decodeString(flag = false, offsets = intArrayOf(), input = "", output = out0)
        val segment = (out0[0] as String).intern()

        val out1 = arrayOfNulls<Any?>(1)
        decodeString(flag = true, offsets = intArrayOf(), input = "", output = out1)
        val tag = (out1[0] as String).intern()

        // Converting to Int keeps only the low 32 bits of the millisecond clock.
        val currentTime = System.currentTimeMillis().toInt()
        // A non-Set result from SetSource.obtain fails here with ClassCastException.
        val set = SetSource.obtain(arrayOf(), -462593472, 462593480, currentTime) as Set<*>

        val metadata = DependencySpec(DependencyType.DEFAULT, 5)
        val block = ContainerMode.DEFAULT

        val out2 = arrayOfNulls<Any?>(1)
        decodeString(flag = true, offsets = intArrayOf(), input = "", output = out2)
        val region = (out2[0] as String).intern()

        return ContainerConfig(segment, tag, set, metadata, block, region)
    }

    /**
     * The name length is 1 - delta * 4, so a delta of 0 gives a one-char name and a delta of -1
     * gives five chars. shift moves the first code by 3 per step above 65.
     */
    private fun decodeName(delta: Short, index: Int, shift: Short, output: Array<Any?>) {
        // Length of the resulting name
        val start = 1 - delta * 4
        // Offset of the first char code
        val baseCode = shift * 3

        // We'll build into this temporary array, then convert at the end
        val name = ByteArray(start)
        // writeIndex counts the bytes written. Since the first char is written before the loop,
        // the loop runs start - 1 times.
        var writeIndex = 0
        val lastIndex = start - 1

        // First char is 65 + baseCode
        var previousCode = 65 + baseCode
        name[writeIndex++] = previousCode.toByte()

        // Each following char is the previous one minus the next encoded byte
        var srcPos = 4 + index * 2
        // The loop stops right after writing lastIndex. With a length of 1 it never runs and reads
        // no encoded bytes.
        while (writeIndex - 1 != lastIndex) {
            // Encoded bytes are signed (-128..127), so a step can raise or lower the code. toByte
            // then keeps only the low 8 bits.
            val current = encodedBytes[srcPos++].toInt()
            previousCode += -current
            name[writeIndex++] = previousCode.toByte()
        }

        // Each byte maps to the char of the same value
        output[0] = String(name, Charsets.ISO_8859_1)
    }
}
