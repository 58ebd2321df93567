/*
 * Builds a ContainerConfig whose name, label and description text is produced at runtime by
 * decodeString rather than stored as literals. invoke, the function-type entry point, delegates to
 * create, which runs decodeString three times, takes a set of identifiers from
 * SetProvider.dispatch, and assembles the config with fixed entry options and the default mode.
 * decodeString offsets each char, passes it through a method found by reflection and cached in
 * ReflectionCache.methodCache, then may rotate and reverse the chars. decodeName supplies those
 * reflective method names from decodeTable. The companion init must set decodeTable and charKey
 * before the shared instance is built.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> ContainerConfig lets the instance be passed wherever a no-argument
 * ContainerConfig supplier is expected.
 */
internal class ContainerFactory32 : () -> ContainerConfig {
    override fun invoke(): ContainerConfig {
        val first = callIndexA + 123
        callIndexB = first % 128
        val container = create()
        val second = callIndexA + 73
        callIndexB = second % 128
        // callIndexA is never assigned, so it stays 0 and second is 73, which is odd, so this
        // throw is not reached.
        if (second % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    fun create(): ContainerConfig {
        // decodeString returns its text through a one-slot array, so each call gets a fresh slot
        // that is read back and cast to String.
        val nameOut = arrayOfNulls<Any>(1)
        // Color.red(0) is 0, so shift here is 2 and the decoded chars end up rotated left by two.
        decodeString(
            Color.red(0) + 2,
            117 - (android.os.Process.myTid() shr 22),
            false,
            "",
            4 - TextUtils.indexOf("", "", 0),
            nameOut
        )
        // intern() makes equal decoded text share one pooled String instance.
        val name = (nameOut[0] as String).intern()

        val labelOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 7,
            152 - View.MeasureSpec.makeMeasureSpec(0, 0),
            true,
            "",
            9 - TextUtils.lastIndexOf("", '0'),
            labelOut
        )
        val label = (labelOut[0] as String).intern()

        // dispatch gets an empty argument array, two fixed ints and the current time truncated to
        // Int; the cast throws ClassCastException if the result is not a Set.
        val identifiers = SetProvider.dispatch(
            arrayOfNulls<Any>(0),
            -637341740,
            637341752,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val entryOptions = EntryOptions(EntryType.PRIMARY, -1, -1)
        val mode = ContainerMode.DEFAULT

        val descriptionOut = arrayOfNulls<Any>(1)
        decodeString(
            50 - View.getDefaultSize(0, 0),
            259 - TextUtils.indexOf("", ""),
            true,
            "",
            77 - ExpandableListView.getPackedPositionGroup(0L),
            descriptionOut
        )
        val description = (descriptionOut[0] as String).intern()

        val container = ContainerConfig(name, label, identifiers, entryOptions, mode, description)

        val next = callIndexA + 109
        callIndexB = next % 128

        return container
    }

    companion object {
        /**
         * Read by decodeName for every byte after the first; a name of count 0 returns before the
         * table is indexed.
         */
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0
        /**
         * Passed as the second argument to the per-char method resolved in decodeString.
         */
        private var charKey = 0
        private var decodeIndexA = 0
        private var decodeIndexB = 1
        private var callIndexA = 0
        private var callIndexB = 1
        val instance: ContainerFactory32

        /**
         * initTable and initKey must run before the instance exists, because create depends on
         * decodeTable and charKey.
         */
        init {
            initTable()
            initKey()
            instance = ContainerFactory32()
            val next = callIndexA + 13
            callIndexB = next % 128
        }

        internal fun initKey() {
            charKey = -952213001
        }

        internal fun initTable() {
            decodeTable = byteArrayOf()
            decodeSeed = 132
        }

        /**
         * Decodes an obfuscated string into out[0]: each char is offset and transformed
         * through a reflectively resolved method, then optionally rotated and reversed.
         */
        private fun decodeString(
            shift: Int,
            offset: Int,
            reverse: Boolean,
            encoded: String?,
            length: Int,
            out: Array<Any?>
        ) {
            val source: CharArray?
            if (encoded != null) {
                source = encoded.toCharArray()
                val next = decodeIndexA + 75
                decodeIndexB = next % 128
            } else {
                source = null
            }
            val state = CipherState()
            // Sized by length, not by the encoded text, so length alone decides how many chars are
            // produced.
            var result = CharArray(length)
            state.index = 0
            // Nothing in this loop increments state.index directly; the loop ends only if the
            // reflectively invoked method moves it forward.
            while (state.index < length) {
                val index = state.index
                state.current = source!![index]
                // The char code is offset first, for example offset 117 on code 65 gives code 182,
                // and the result is then replaced by the transformed char.
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                val transformed = try {
                    val methodCache = ReflectionCache.methodCache
                    // Each method is resolved once per cache key; later calls skip the class load
                    // and getMethod lookup.
                    var method = methodCache[-1852852329]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        // The arguments are built from platform calls whose sign or result is
                        // folded into fixed integers and a char before loading the class.
                        val type = ReflectionCache.loadClass(
                            44 - KeyEvent.keyCodeFromString(""),
                            (46747 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar(),
                            726 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, methodName)
                        method = type.getMethod(
                            methodName[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[-1852852329] = method
                    }
                    (method as Method).invoke(null, shifted.code, charKey) as Char
                } catch (e: Throwable) {
                    // Unwraps an InvocationTargetException so callers see the exception the
                    // invoked method threw, or the reflection error itself.
                    throw e.cause ?: e
                }
                result[index] = transformed
                // Advances state.index through the resolved method
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1146700402]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 40,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            Color.red(0) + 475
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, methodName)
                        method = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methodCache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Left rotation by shift: with "abcde" and shift 2, copy[2..5) moves to the front and
            // copy[0..2) to the back, giving "cdeab".
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    val next = decodeIndexB + 123
                    decodeIndexA = next % 128
                    // Fills reversed from the end of result, so index 0 takes the last char.
                    reversed[index] = result[length - index - 1]
                    try {
                        val methodCache = ReflectionCache.methodCache
                        // Same key as the first loop, so the method is normally already cached
                        // when length is above zero.
                        var method = methodCache[1146700402]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 40,
                                AndroidCharacter.getMirror('0') - 48,
                                474 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, methodName)
                            method = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        /** Builds a reflective method name from the decode table into out[0]. */
        private fun decodeName(count: Int, start: Short, seed: Byte, out: Array<Any?>) {
            // Each unit of start moves the read position by two, and the first byte is seed + 108.
            var position = start * 2 + 4
            val size = count * 3 + 1
            val table = decodeTable
            var value = seed + 108
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // A null table changes the start position and first value, though every later byte
            // still reads the table.
            if (table == null) {
                position++
                value = last - value
            }
            while (true) {
                bytes[index] = value.toByte()
                // With count 0, last is 0, so the single byte is written and returned without
                // reading the table.
                if (index == last) {
                    // This String constructor puts hibyte 0 in each char's high byte, so every
                    // byte becomes one char in the range 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                val step = table!![position]
                position++
                value -= step
            }
        }
    }
}
