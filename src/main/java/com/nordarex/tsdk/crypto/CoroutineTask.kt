/*
 * Runs a suspending task by awaiting a Request from the worker, reading that request's Phase and
 * routing it to handleFirst or handleSecond. Subclasses supply only the phase handlers, because
 * execute is final. The companion holds two table-driven decoders. decodeName builds a short
 * ISO-8859-1 string from a byte table. decodeString takes a slice of a char table and runs each
 * char through methods found by reflection and cached in MethodCache.methods, then may rotate,
 * reverse and shift the slice; it calls decodeName for the names of the methods it looks up.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

abstract class CoroutineTask<D : Params, O : ActionFactory<D>>(params: D, scope: Scope, factory: O, protected val worker: Worker) : SuspendableBase<D, O>(params, scope, factory) {
    /**
     * Subclasses must implement this; runTask calls it when the awaited request reports
     * Phase.FIRST.
     */
    protected abstract fun handleFirst(request: Request): EventResult

    /**
     * Default SECOND-phase handling builds the result with factory().create, passing params() and
     * a Scope obtained from SuspendableBase.dispatch on this instance.
     */
    protected open fun handleSecond(request: Request): EventResult {
        return factory().create(
            params(),
            SuspendableBase.dispatch(arrayOf<Any>(this), 2087295604, -2087295604, System.identityHashCode(this)) as Scope
        )
    }

    /**
     * Suspends until worker.await() completes; a result that is not a Request fails the cast with
     * ClassCastException.
     */
    private suspend fun runTask(): EventResult {
        val request: Request = this.worker.await() as Request

        // The when is exhaustive over FIRST and SECOND with no else branch, so a new Phase
        // constant needs a branch added here.
        return when (Request.dispatch(arrayOf<Any>(request), -1811925856, 1811925859, System.identityHashCode(request)) as Phase) {
            Phase.FIRST -> this.handleFirst(request)
            Phase.SECOND -> this.handleSecond(request)
        }
    }

    /**
     * Final so every subclass goes through runTask's phase routing.
     */
    final override suspend fun execute(): EventResult {
        return this.runTask()
    }

    companion object {
        /**
         * Byte table read by decodeName as running deltas.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 229
        /**
         * Char table sliced by decodeString; when null, the per-char reflective pass is skipped.
         */
        private var encodedChars: CharArray? = charArrayOf()

        // Builds a method name of (p1 * 2 + 1) characters from the name byte table.
        @JvmStatic
        private fun decodeName(p0: Int, p1: Int, p2: Int, out: Array<Any?>) {
            val source = nameBytes
            // Output length is always odd: p1 = 3 gives 7 bytes, and last is index 6.
            val size = p1 * 2 + 1
            // Start position and start value are affine in p0 and p2; for example p0 = 2 starts
            // reading the table at index 10.
            var position = p0 * 3 + 4
            var value = p2 * 3 + 65
            val bytes = ByteArray(size)
            // Starts at -1 so the first increment writes index 0.
            var written = -1
            val last = size - 1
            // A null table shifts the start position by one and adds the old position to the start
            // value.
            if (source == null) {
                val next = position + 1
                value = position + value
                position = next
            }
            // Each pass stores the current value truncated to a byte, then adds the next table
            // byte, so each output byte is a running sum of the start value and the deltas before
            // it.
            while (true) {
                written++
                bytes[written] = value.toByte()
                // Returns as soon as the last index is written, so the table is read size - 1
                // times; with p1 = 0 the table is never read.
                if (written == last) {
                    // ISO-8859-1 maps each byte to exactly one char.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += source!![position]
                position++
            }
        }

        // Decodes a string from the char table: each char is run through reflected transforms
        // chosen by the mask, then optionally rotated, reversed and shifted down.
        @JvmStatic
        private fun decodeString(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // One mask byte per output position: 1 selects the first two-argument transform, any
            // other value the second, so the mask must be at least length bytes long.
            val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
            // Shared index object; the mask loop never increments it itself, so that loop advances
            // only through the reflective call given this holder.
            val index = IndexHolder()
            // params layout: [offset, length, shift, rotation].
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = encodedChars
            // Runs every char of the whole table, not just the slice, through a one-Int reflective
            // method before slicing.
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    decoded[i] = try {
                        val cache = MethodCache.methods
                        // The Method is looked up once under a fixed key and reused from the cache
                        // afterwards.
                        var method = cache[436394827]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                51 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (15254 - View.resolveSize(0, 0)).toChar(),
                                -16776792 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // Unwraps InvocationTargetException so callers see the underlying
                        // exception.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies table[offset until offset + length]; a range outside the table throws
            // ArrayIndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            if (maskBytes != null) {
                val result = CharArray(length)
                index.value = 0
                // Each output char is fed as the second argument when transforming the next one,
                // starting from NUL.
                var previous = '\u0000'
                while (index.value < length) {
                    val position = index.value
                    if (maskBytes[position] == 1.toByte()) {
                        result[position] = try {
                            val cache = MethodCache.methods
                            var method = cache[927710185]
                            if (method == null) {
                                val cls = MethodCache.loadClass(
                                    MotionEvent.axisFromString("") + 35,
                                    View.MeasureSpec.getSize(0).toChar(),
                                    1194 - TextUtils.getTrimmedLength("")
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        result[position] = try {
                            val cache = MethodCache.methods
                            var method = cache[2014389375]
                            if (method == null) {
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = MethodCache.loadClass(
                                    (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 69,
                                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 32226).toChar(),
                                    934 - Color.blue(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x13, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[2014389375] = method
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Chains the char just produced into the next position's transform.
                    previous = result[index.value]
                    // Called with the holder twice; this call is the only thing that changes
                    // index.value inside the loop.
                    try {
                        val cache = MethodCache.methods
                        var method = cache[625315228]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            method = (MethodCache.loadClass(
                                52 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (-1 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
                                KeyEvent.getModifierMetaStateMask().toByte() + 42
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, index, index)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = result
            }
            // Left-rotates by rotation and requires rotation <= length: with length 5 and rotation
            // 2, "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so swapping these steps yields a different string.
            if (reverse) {
                val reversed = CharArray(length)
                index.value = 0
                while (index.value < length) {
                    reversed[index.value] = chars[length - index.value - 1]
                    index.value++
                }
                chars = reversed
            }
            // Subtracts shift from each char code as the last transform.
            if (shift > 0) {
                index.value = 0
                while (index.value < length) {
                    chars[index.value] = chars[index.value] - shift
                    index.value++
                }
            }
            out[0] = String(chars)
        }
    }
}
