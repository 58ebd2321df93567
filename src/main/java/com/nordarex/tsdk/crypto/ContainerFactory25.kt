/*
 * Builds a ContainerDescriptor whose string fields are decoded at run time from a char table.
 * invoke, the Function0 entry point, calls createContainer, which calls decrypt three times and
 * interns each result. decrypt maps the table char by char through static methods found by
 * reflection and kept in ReflectionRegistry.methodCache, then cuts out a slice and may chain,
 * rotate, reverse and shift it. buildName supplies the reflected method names from keyBytes. The
 * four sequence and index counters are shared object state, stepped on each pass, and some are
 * read by parity to pick branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/** @suppress */
internal object ContainerFactory25 : Function0<Any> {

    /**
     * Bytes added one at a time to a running sum in buildName; reading starts at index 4 -
     * 2*offsetSeed, so a longer name reads further into this array.
     */
    private var keyBytes: ByteArray?
    private var keyOffset = 0
    /**
     * Source text for decrypt; when non-null, every char is first mapped through a reflected
     * method before the slice given by params[0] and params[1] is taken.
     */
    private var charTable: CharArray?

    private var sequenceA: Int
    /**
     * Each update of this pair is (other + constant) rem 128 on non-negative values, so both stay
     * within 0..127.
     */
    private var sequenceB: Int
    /**
     * Same 0..127 range as the sequence pair; indexA and indexB step each other across invoke and
     * createContainer.
     */
    private var indexA: Int
    private var indexB: Int

    /**
     * Seeds the counters; the last step makes indexA (69 + 1) rem 128 = 70 before any call.
     */
    init {
        sequenceA = 0
        sequenceB = 1
        indexA = 0
        indexB = 1
        keyOffset = 102
        charTable = charArrayOf()
        keyBytes = byteArrayOf()
        indexA = (69 + indexB).rem(128)
    }

    /**
     * Recomputes indexA from indexB and branches on its parity; the even branch returns the
     * descriptor from createContainer.
     */
    override fun invoke(): Any {
        indexA = (indexB + 123).rem(128)
        if ((indexA.rem(2)) != 0) {
            createContainer()
            throw NullPointerException()
        } else {
            return createContainer()
        }
    }

    fun createContainer(): ContainerDescriptor {
        // Each string argument comes from decrypt and is interned, so equal decoded strings share
        // one instance. The set comes from SetProvider.dispatch with the current time truncated to
        // Int as its last argument, and the cast to Set<Nothing> leaves the element type
        // unchecked.
        val container = ContainerDescriptor((decrypt(true, intArrayOf(), "").intern()), (decrypt(true, intArrayOf(), "").intern()), SetProvider.dispatch(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Nothing>, Dependencies(DependencyScope.DEFAULT, 8), ContainerKind.DEFAULT, (decrypt(false, intArrayOf(), "").intern()))
        // Steps indexB from indexA after building, so the next invoke starts from a different
        // counter.
        indexB = (indexA + 47).rem(128)
        return container
    }

    // Decodes a string: maps the char table through reflected helpers, cuts out a slice,
    // optionally rotates, reverses and shifts it.
    private fun decrypt(reverse: Boolean, params: IntArray, s: String?): String {
        // Advances sequenceA; the mapping loop adds 31 on each pass and picks a branch from the
        // parity of that sum.
        sequenceA = (sequenceB + 125).rem(128)
        val data = if (s != null) (s as java.lang.String).getBytes("") else null
        val loopCounter = CharCursor()
        // params layout: [0] is the slice start in the mapped table, [1] its length, [2] both
        // gates and is the amount of the final shift, [3] the rotation amount.
        val dataOffset = params[0]
        val dataLength = params[1]
        val loopIterations = params[2]
        val flags = params[3]
        // Mapping pass: each table char goes through a one-int static method cached under
        // 436394827, and the mapped array replaces text only when charTable is non-null.
        var text = charTable
        if (text != null) {
            val length = text.size
            val decoded = CharArray(length)
            var index = 0
            while (index < length) {
                val step = sequenceA + 31
                sequenceB = step.rem(128)
                if (step.rem(2) == 0) {
                    val c = text[index]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionRegistry.methodCache
                        var method = cache.get(436394827)
                        // The lookup happens once; later passes reuse the Method from the shared
                        // cache and skip class loading and getMethod.
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass((android.os.Process.myPid() shr 22) + 51, (15254 - TextUtils.getOffsetAfter("", 0)).toChar(), 423 - KeyEvent.getModifierMetaStateMask().toByte()) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildName(b.toShort(), (b.toInt() or 0x13).toByte(), b, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(436394827, method)
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflective failure, such as the target's own
                        // exception wrapped in InvocationTargetException, so callers see it
                        // unwrapped; an exception without a cause is rethrown as is.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index /= 0
                } else {
                    val c = text[index]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionRegistry.methodCache
                        var method = cache.get(436394827)
                        if (method == null) {
                            val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 51
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionRegistry.loadClass(first, (15255 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(), View.resolveSizeAndState(0, 0, 0) + 424) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildName(b.toShort(), (b.toInt() or 0x13).toByte(), b, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(436394827, method)
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                    index++
                }
            }
            text = decoded
        }
        // Takes dataLength chars starting at dataOffset; System.arraycopy throws
        // IndexOutOfBoundsException if the slice runs past the table.
        var tempBuffer = CharArray(dataLength)
        System.arraycopy(text, dataOffset, tempBuffer, 0, dataLength)
        // Chaining pass, run only when s was given: each char is combined with the previous output
        // char (code 0 for the first) by one of two two-int methods, chosen by whether the
        // matching byte of s equals 1.
        if (data != null) {
            val temp = CharArray(dataLength)
            loopCounter.position = 0
            var previous = '\u0000'
            while (true) {
                val position = loopCounter.position
                if (position >= dataLength) {
                    tempBuffer = temp
                    break
                }
                if (data[position] != 1.toByte()) {
                    val current = tempBuffer[position]
                    val value: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ReflectionRegistry.methodCache
                        var method = cache.get(2014389375)
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(69 - View.getDefaultSize(0, 0), (32226 - ExpandableListView.getPackedPositionGroup(0L)).toChar(), TextUtils.indexOf("", '0', 0) + 935) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildName(b.toShort(), b, b, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(2014389375, method)
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    temp[position] = value
                } else {
                    sequenceB = (sequenceA + 27).rem(128)
                    val current = tempBuffer[position]
                    val value: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ReflectionRegistry.methodCache
                        var method = cache.get(927710185)
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val type = ReflectionRegistry.loadClass((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 34, (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar(), 1194 - Color.alpha(0)) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildName(b.toShort(), (b.toInt() or 0x12).toByte(), b, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(927710185, method)
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    temp[position] = value
                }
                // The output char, not the input, becomes previous, so each result depends on all
                // earlier outputs.
                previous = temp[loopCounter.position]
                // Position is read back from loopCounter at the top of the loop and nothing else
                // in the loop writes it, so this reflected call on the cursor is the only step
                // that can move the loop toward dataLength.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = loopCounter
                    args[0] = loopCounter
                    val cache = ReflectionRegistry.methodCache
                    var method = cache.get(625315228)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val first = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 51
                        val second = TextUtils.indexOf("", "").toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (ReflectionRegistry.loadClass(first, second, 42 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        cache.put(625315228, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (flags > 0) {
            val step = sequenceB + 17
            sequenceA = step.rem(128)
            if (step.rem(2) != 0) {
                val copy = CharArray(dataLength)
                System.arraycopy(tempBuffer, 1, copy, 1, dataLength)
                System.arraycopy(copy, 0, tempBuffer, dataLength shr flags, flags)
                System.arraycopy(copy, flags, tempBuffer, 0, dataLength ushr flags)
            } else {
                // Rotates left by flags: with dataLength 5 and flags 2, tail is 3, the first two
                // chars move to indices 3..4 and the rest to 0..2, so abcde becomes cdeab.
                val copy = CharArray(dataLength)
                System.arraycopy(tempBuffer, 0, copy, 0, dataLength)
                val tail = dataLength - flags
                System.arraycopy(copy, 0, tempBuffer, tail, flags)
                System.arraycopy(copy, flags, tempBuffer, 0, tail)
            }
        }
        if (reverse) {
            val result = CharArray(dataLength)
            var iteration = 0
            while (true) {
                loopCounter.position = iteration
                iteration = loopCounter.position
                if (iteration >= dataLength) {
                    break
                }
                val step = sequenceA + 5
                sequenceB = step.rem(128)
                if (step.rem(2) == 0) {
                    result[iteration] = tempBuffer[dataLength % iteration + 1]
                    iteration--
                    continue
                }
                // Mirrors the index: with dataLength 3, the result takes buffer indices 2, 1, 0 in
                // turn, so abc becomes cba.
                result[iteration] = tempBuffer[dataLength - iteration - 1]
                iteration++
            }
            tempBuffer = result
        }
        // Subtracts params[2] from each char code, only when it is positive, since loopIterations
        // is that same value: with params[2] = 3, a char of code 101 becomes code 98.
        if (loopIterations > 0) {
            var iteration = 0
            while (true) {
                loopCounter.position = iteration
                iteration = loopCounter.position
                if (iteration >= dataLength) {
                    break
                }
                sequenceA = (sequenceB + 113).rem(128)
                tempBuffer[iteration] = (tempBuffer[iteration].code - params[2]).toChar()
                iteration++
            }
        }
        // Builds the result from the final buffer, whichever of the optional steps ran.
        return String(tempBuffer)
    }

    // Builds a method name from the key bytes as a running sum.
    private fun buildName(offsetSeed: Short, valueSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
        // Writes lengthSeed*2+1 bytes: the first is 122 - 3*valueSeed, and each next one adds
        // keyBytes[key_index] to the previous sum. With lengthSeed 0 the size is 1, so the loop
        // stores one byte and returns without reading the key.
        var key_index = 4 - offsetSeed * 2
        val size = lengthSeed * 2 + 1
        val key = keyBytes
        var okey = 122 - valueSeed * 3
        val string = ByteArray(size)
        val last = size - 1
        var string_index: Int
        if (key == null) {
            key_index++
            okey += last
            string_index = 0
        } else {
            string_index = 0
        }
        while (true) {
            // okey is truncated to a byte when stored, so the running sum wraps modulo 256 in the
            // output while okey itself keeps growing as an Int.
            string[string_index] = okey.toByte()
            if (string_index == last) {
                // The hibyte constructor sets each char's high byte to 0, so each char code is the
                // byte's unsigned value; the name goes back to the caller through out[0].
                out[0] = java.lang.String(string, 0).toString()
                return
            }
            val data = key!![key_index]
            string_index++
            key_index++
            okey = data + okey
        }
    }
}
