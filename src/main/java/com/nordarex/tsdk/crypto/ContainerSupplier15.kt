/*
 * Builds a ScrollContainer from three strings made by a character-mixing routine, a set returned
 * by SetProvider.dispatch, and default Dependencies and Provider values. invoke delegates to
 * createContainer; both advance two companion counters modulo 128, which never feed into the
 * container. decode copies a key and a table, adjusts them with a mask and an offset, then for
 * each data char calls four static methods found by reflection and cached in ReflectionCache.
 * Their names are rebuilt by methodName from nameBytes, so the companion init, which fills
 * nameBytes and the seeds, must run before any decode.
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
 * Usable as a function value that yields a ScrollContainer; the companion also exposes a shared
 * INSTANCE.
 */
internal class ContainerSupplier15 : () -> ScrollContainer {
    override fun invoke(): ScrollContainer {
        // With stateB at 1 this sets stateA to (1 + 125) % 128 = 126.
        val step = stateB + 125
        stateA = step % 128
        val container = createContainer()
        val next = stateB + 99
        stateA = next % 128
        return container
    }

    fun createContainer(): ScrollContainer {
        // Each offset is added to the table char at index 2 inside decode, and each mask is xored
        // into the first key char.
        val firstOffset = ExpandableListView.getPackedPositionChild(0L) + 1
        val firstMask = ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 58074).toChar()
        val firstString = decode(firstOffset, "", "\u0000\u0000\u0000\u0000", "", firstMask).intern()
        val secondOffset = ViewConfiguration.getScrollDefaultDelay() shr 16
        val scale = TypedValue.complexToFloat(0)
        val secondMask = ((if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 10511).toChar()
        val secondString = decode(secondOffset, "", "\u0000\u0000\u0000\u0000", "", secondMask).intern()
        // The result is cast to Set<*>, so any other return type raises ClassCastException; the
        // last argument is the current time truncated to Int.
        val entries = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = Dependencies(DependencySource.DEFAULT, 6)
        val provider = Provider.DEFAULT
        val thirdOffset = ViewConfiguration.getFadingEdgeLength() shr 16
        val thirdMask = Color.green(0).toChar()
        val thirdString = decode(thirdOffset, "", "\u0000\u0000\u0000\u0000", "", thirdMask).intern()
        // Strings go in the order first, second, then entries, dependencies, provider, third.
        val container = ScrollContainer(firstString, secondString, entries, dependencies, provider, thirdString)
        val step = stateA + 21
        stateB = step % 128
        return container
    }

    companion object {
        /** Bytes from which reflective method names are rebuilt. */
        private var nameBytes: ByteArray? = null
        /**
         * Masked when building method names: 253 and 3 is 1, and 253 and 0x36 is 52.
         */
        private var nameSeed = 0
        private var intSeed = 0
        /**
         * None of the three seeds is used raw; decode xors each with MIX_KEY first.
         */
        private var longSeed = 0L
        private var charSeed = '\u0000'
        /**
         * Both counter pairs start at 0 and 1 and are only ever set to a positive sum taken % 128,
         * so they stay in 0..127.
         */
        private var decodeStateA = 0
        private var decodeStateB = 0
        private var stateA = 0
        private var stateB = 0

        /** Mask applied to the decoding seeds (0x92f4e2a0773cbefe). */
        private const val MIX_KEY = -0x6d0b1d5f88c34102L

        /**
         * Assigned once, in the init block, after the seeds are set.
         */
        @JvmField
        val INSTANCE: ContainerSupplier15

        /**
         * nameBytes must be set first because methodName reads it during decode. With stateA at 0
         * the step is 123, stateB becomes 123, and 123 % 2 is 1, so the throw is skipped.
         */
        init {
            nameSeed = 0
            initNameBytes()
            decodeStateA = 0
            decodeStateB = 1
            stateA = 0
            stateB = 1
            initSeeds()
            INSTANCE = ContainerSupplier15()
            val step = stateA + 123
            stateB = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun initSeeds() {
            charSeed = '\ud4a0'
            longSeed = -7857406271031558402L
            intSeed = 2000469758
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 253
        }

        /**
         * Decodes an obfuscated string; the mixing steps are looked up reflectively and cached.
         */
        private fun decode(offset: Int, keyText: String?, tableText: String?, dataText: String?, mask: Char): String {
            // Only a non-null dataText advances the decode counters.
            val data: CharArray?
            if (dataText == null) {
                data = null
            } else {
                val step = decodeStateB + 59
                decodeStateA = step % 128
                data = dataText.toCharArray()
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                val next = decodeStateA + 65
                decodeStateB = next % 128
            }
            // A null keyText, tableText or dataText stays null here and then fails at the !! below
            // with NullPointerException.
            val table = tableText?.toCharArray()
            val key: CharArray?
            if (keyText != null) {
                val step = decodeStateA + 97
                decodeStateB = step % 128
                key = keyText.toCharArray()
            } else {
                key = null
            }
            // caret carries the running index and a char value between the reflective calls;
            // caret.value is read after the third call.
            val caret = TextAlignment()
            val keyLength = key!!.size
            // Mixing works on copies, so the arrays from toCharArray are only read.
            val keyCopy = CharArray(keyLength)
            val tableLength = table!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            System.arraycopy(table, 0, tableCopy, 0, tableLength)
            // Needs at least one key char and three table chars, or these writes throw
            // ArrayIndexOutOfBoundsException.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset).toChar()
            val dataLength = data!!.size
            val result = CharArray(dataLength)
            caret.index = 0
            while (caret.index < dataLength) {
                // Each reflective target is stored under its own integer key, so class loading and
                // getMethod run only on the first miss for that key.
                val cache = ReflectionCache.methods
                val tableIndex = try {
                    var method = cache[353130590]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 53,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 1053
                        ) as Class<*>
                        val count: Byte = 0
                        val start: Byte = count
                        method = owner.getMethod(methodName(count.toInt(), start, start), Any::class.java)
                        cache[353130590] = method
                    }
                    (method as Method).invoke(null, caret) as Int
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so the target's own
                    // exception propagates; a throwable with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                val keyIndex = try {
                    var method = cache[-691465544]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            52 - View.resolveSize(0, 0),
                            (-16745562 - Color.rgb(0, 0, 0)).toChar(),
                            Color.blue(0) + 2113
                        ) as Class<*>
                        val count = (nameSeed and 3).toByte()
                        val start = (count - 1).toByte()
                        method = owner.getMethod(methodName(count.toInt(), start, start), Any::class.java)
                        cache[-691465544] = method
                    }
                    (method as Method).invoke(null, caret) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Only the first four key chars are used here; the largest product, 65535 * 32718
                // = 2,144,174,130, still fits in an Int.
                val scrambled = keyCopy[caret.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var method = cache[-661413683]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            40 - Color.argb(0, 0, 0, 0),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 46272).toChar(),
                            1700 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        ) as Class<*>
                        // Reads nameBytes[3], so nameBytes needs at least four entries or this
                        // throws.
                        val count = (-nameBytes!![3]).toByte()
                        val start: Byte = 0
                        val name = methodName(count.toInt(), start, start)
                        method = owner.getMethod(name, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-661413683] = method
                    }
                    (method as Method).invoke(null, caret, scrambled, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyScrambled = keyCopy[keyIndex].code * 32718
                val nextTableChar = tableCopy[tableIndex]
                val mixed = try {
                    var method = cache[902311227]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 48,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            2982 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>
                        val count = (nameSeed and 0x36).toByte()
                        val start: Byte = 0
                        val name = methodName(count.toInt(), start, start)
                        method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[902311227] = method
                    }
                    (method as Method).invoke(null, keyScrambled, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writes back into both working arrays, so later iterations see the updated table
                // and key entries.
                tableCopy[keyIndex] = mixed
                val value = caret.value
                keyCopy[keyIndex] = value
                val position = caret.index
                // The output char is caret.value xor the data char xor the three seeds, each xored
                // with MIX_KEY; the int seed keeps its low 32 bits, the char seed its low 16, and
                // the final toChar keeps only the low 16 bits of the whole.
                result[position] = ((value.code xor data[position].code).toLong()
                        xor (longSeed xor MIX_KEY)
                        xor (intSeed.toLong() xor MIX_KEY).toInt().toLong()
                        xor (charSeed.code.toLong() xor MIX_KEY).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                // The index is advanced from the saved position instead of incrementing
                // caret.index.
                caret.index = position + 1
            }
            return String(result)
        }

        /** Rebuilds a reflective method name from [nameBytes]. */
        private fun methodName(base: Int, count: Byte, start: Byte): String {
            // A start of 0 begins reading at index 3; the name has count * 3 + 1 chars, so count 0
            // gives one char.
            var index = 3 - start * 3
            var value = 119 - base
            val length = count * 3 + 1
            val source = nameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            if (source == null) {
                // With a null source only a one-char name can be built, since any further step
                // reads source.
                value = -last + index
            }
            while (true) {
                // Each step stores the current value, then subtracts the next source byte to form
                // the following one.
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value = -source!![index] + value
            }
        }
    }
}
