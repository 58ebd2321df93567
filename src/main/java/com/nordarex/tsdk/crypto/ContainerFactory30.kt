/*
 * Builds a ScrollContainer each time the object is invoked, from three strings made by
 * decodeString, a set from SetProvider.dispatch, a Dependencies of DependencyType.DEFAULT with 2,
 * and ContainerStyle.STANDARD. decodeString adds step to each source char, passes the result
 * through a static method found by reflection and cached in ReflectCache, then can rotate and
 * reverse the array. The reflected method names come from decodeChunk, which reads encodedBytes,
 * so init0 must run before any decode. The counters stateLow, stateHigh, mixA and mixB are
 * rewritten modulo 128 on most paths, and the parity of a sum picks which branch runs.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory30 : () -> ScrollContainer {
    /**
     * Read only by decodeChunk; init0 sets it to an empty, non-null array.
     */
    private var encodedBytes: ByteArray? = null
    private var seedLength = 0
    private var stateLow = 0
    private var stateHigh = 0
    private var mixA = 0
    private var mixB = 0
    private var tintBlendMode: Int = 0

    init {
        // Runs first so encodedBytes is set before any decodeChunk call made through
        // createContainer.
        init0()
        stateLow = 0
        stateHigh = 1
        mixA = 0
        mixB = 1
        // Must run before any decode, since tintBlendMode is the second argument of the reflected
        // transform.
        initTintBlendMode()
        val i = mixA + 33
        mixB = i % 128
        if (i % 2 == 0) {
            val unused = 87 / 0
        }
    }

    /**
     * Both branches build the container the same way; the parity of mixB + 83 picks the branch and
     * mixA keeps the sum modulo 128.
     */
    override fun invoke(): ScrollContainer {
        val i = mixB + 83
        mixA = i % 128
        val container: ScrollContainer
        if (i % 2 != 0) {
            container = createContainer()
            val unused = 41 / 0
        } else {
            container = createContainer()
        }
        return container
    }

    fun createContainer(): ScrollContainer {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // The sign test adds -1, 0 or +1, so shift is 3 minus the sign of the fraction; the same
        // pattern sets step and each later length.
        val shift = 3 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val fraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val step = 60 - (if (fraction1 > 0.0f) 1 else if (fraction1 == 0.0f) 0 else -1)
        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val length = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 3
        val out = arrayOfNulls<Any>(1)
        decodeString(shift, step, true, "", length, out)
        // The decoded text is interned before use, and so is each later one.
        val s = (out[0] as String).intern()

        val shift1 = TextUtils.getOffsetBefore("", 0) + 3
        val minVolume = AudioTrack.getMinVolume()
        val step1 = 100 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val length1 = TextUtils.indexOf("", '0', 0, 0) + 26
        val out1 = arrayOfNulls<Any>(1)
        decodeString(shift1, step1, true, "", length1, out1)
        val s1 = (out1[0] as String).intern()

        // The result is cast to Set<*>, so any other return type fails here with
        // ClassCastException.
        val entries = SetProvider.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependencies = Dependencies(DependencyType.DEFAULT, 2)
        val style = ContainerStyle.STANDARD

        val shift2 = 98 - TextUtils.indexOf("", "", 0)
        val value = TypedValue.complexToFloat(0)
        val step2 = 95 - (if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1)
        val value1 = TypedValue.complexToFloat(0)
        val length2 = 107 - (if (value1 > 0.0f) 1 else if (value1 == 0.0f) 0 else -1)
        val out2 = arrayOfNulls<Any>(1)
        decodeString(shift2, step2, true, "", length2, out2)
        val s2 = (out2[0] as String).intern()

        // The two strings s and s1 come first, then the set, dependencies and style, and s2 last.
        val container = ScrollContainer(s, s1, entries, dependencies, style, s2)
        val i = mixB + 23
        mixA = i % 128
        if (i % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * The decoded text goes to out[0]; length sets the output size and the number of source chars
     * read, not input's length.
     */
    private fun decodeString(
        shift: Int,
        step: Int,
        reverse: Boolean,
        input: String?,
        length: Int,
        out: Array<Any?>
    ) {
        val srcChars: CharArray?
        if (input != null) {
            val i = stateLow + 109
            stateHigh = i % 128
            // stateHigh takes the counter modulo 128, and an even sum takes the branch that throws
            // before any char is read.
            if (i % 2 == 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            srcChars = input.toCharArray()
            val i1 = stateLow + 53
            stateHigh = i1 % 128
        } else {
            // A null input leaves srcChars null, so the !! in the loop throws once length is above
            // zero.
            srcChars = null
        }

        // 1) Decode each char
        val state = DecodeState()
        var resultString = CharArray(length)

        // The index lives in DecodeState because the reflected step method gets the state object
        // and moves it forward.
        state.index = 0
        while (state.index < length) {
            val i = stateLow + 63
            stateHigh = i % 128
            state.value = srcChars!![state.index]
            // Each char is offset by step before the transform; for example step 60 and a source
            // code of 40 give a char with code 100.
            val c = (step + state.value.code).toChar()
            resultString[state.index] = c

            // Reflective transform of the shifted char with tintBlendMode
            val decoded: Char
            try {
                // Lookup by a fixed key means findClass, decodeChunk and getMethod run once, and
                // later chars reuse the cached Method.
                var method: Any? = ReflectCache.cache[-1852852329]
                if (method == null) {
                    val decryptedClass = ReflectCache.findClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 44,
                        (46794 - AndroidCharacter.getMirror('0').code).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 725
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeChunk(0, 0, 0, nameOut)
                    method = decryptedClass.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectCache.cache.put(-1852852329, method)
                }
                // The call is static (null receiver), with the shifted char code and
                // tintBlendMode, and its result is cast back to Char.
                decoded = (method as Method).invoke(null, c.code, tintBlendMode) as Char
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the InvocationTargetException from Method.invoke,
                // so callers see the exception the target threw.
                throw e.cause ?: e
            }
            resultString[state.index] = decoded

            // Reflective step on the decode state; the loop ends through it
            try {
                // Both loops share key 1146700402, so a Method cached by either loop serves the
                // other.
                var method: Any? = ReflectCache.cache[1146700402]
                if (method == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val decryptedClass = ReflectCache.findClass(
                        40 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        474 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeChunk(0, 1, 0, nameOut)
                    method = decryptedClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ReflectCache.cache.put(1146700402, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // 2) If shift > 0, rotate the array
        if (shift > 0) {
            val i = stateHigh + 41
            stateLow = i % 128
            // The rotation needs shift no greater than length, or arraycopy throws. For length 5
            // and shift 2, "abcde" becomes "cdeab".
            state.shift = shift
            // A copy is needed because the two arraycopy calls write over the source ranges they
            // read.
            val tempCopy = CharArray(length)
            System.arraycopy(resultString, 0, tempCopy, 0, length)
            // Move the first `shift` chars to the end
            System.arraycopy(tempCopy, 0, resultString, length - state.shift, state.shift)
            // and the rest to the front
            System.arraycopy(tempCopy, state.shift, resultString, 0, length - state.shift)
        }

        // 3) If reverse == true, reverse the entire array
        if (reverse) {
            // Reversal reads from the end; "cdeab" becomes "baedc". The step method again moves
            // state.index.
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val i = stateHigh + 93
                stateLow = i % 128
                reversed[state.index] = resultString[length - state.index - 1]
                // Reflective step on the decode state; the loop ends through it
                try {
                    var method: Any? = ReflectCache.cache[1146700402]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val decryptedClass = ReflectCache.findClass(
                            40 - View.resolveSizeAndState(0, 0, 0),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 474
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeChunk(0, 1, 0, nameOut)
                        method = decryptedClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.cache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Reversal swaps in a new array, while rotation works in place.
            resultString = reversed
        }

        // The result comes back through the array argument, so callers read out[0] and cast it to
        // String.
        out[0] = String(resultString)
    }

    private fun initTintBlendMode() {
        // A fixed value that goes unchanged to every reflected transform call.
        tintBlendMode = -952213047
    }

    /**
     * The result is a string of size chars. b sets the start offset in bytes, b1 sets the first
     * value, and b2 sets the size. Each byte after the first is the previous value minus the next
     * source byte.
     */
    private fun decodeChunk(b: Int, b1: Int, b2: Int, arr: Array<Any?>) {
        var index = b * 4 + 4
        var value = b1 + 108
        val bytes = encodedBytes
        // With b2 = 0 the size is 1, so the loop stores the first value and returns before bytes
        // is ever indexed.
        val size = 1 - b2 * 4
        val result = ByteArray(size)
        var position = -1
        val last = size - 1
        if (bytes == null) {
            index++
            value = -value + last
            position = -1
        }
        while (true) {
            position++
            result[position] = value.toByte()
            if (position == last) {
                // Each byte becomes one char with a zero high byte
                arr[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                return
            }
            val next = bytes!![index]
            index++
            value = -next + value
        }
    }

    private fun init0() {
        // Set before any decodeChunk call, which reads it through the bytes local.
        encodedBytes = byteArrayOf()
        seedLength = 26
    }
}
