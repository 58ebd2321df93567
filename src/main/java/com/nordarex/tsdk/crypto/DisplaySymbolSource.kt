/*
 * Reports a result for the SYMBOL session kind by building a name string at run time and checking
 * it against a SymbolRegistry. result() has decode write the name into a one-slot array, interns
 * it, looks it up as a one-element list and takes the first entry. decode maps each character
 * through a method found by reflection and steps its loop through another reflected method. It
 * caches both methods in ReflectionCache.methods under fixed keys. decodeName builds the method
 * names those lookups need from nameTable.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class DisplaySymbolSource(
    private val symbolSource: SymbolRegistry
) : SessionSource {

    private val session: SessionKind = SessionKind.SYMBOL

    override fun sessionKind(): SessionKind {
        return session
    }

    override fun result(): SessionResult {
        // decode writes the finished string into name[0].
        val name = arrayOfNulls<Any>(1)
        decode(
            27 - View.resolveSize(0, 0),
            180 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            false,
            "",
            28 - TextUtils.getTrimmedLength(""),
            name
        )
        // first() throws NoSuchElementException if the registry hands back an empty list.
        val entry = symbolSource.lookup(listOf((name[0] as String).intern())).first()
        // A status of zero yields a result with no status code; any other status is forwarded into
        // the result.
        if (entry.status() == 0) {
            return SessionResults.create(this)
        }
        return SessionResults.create(this, entry.status())
    }

    companion object {
        /**
         * Holds the byte deltas that decodeName adds up; init sets it to a non-null empty array.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        /**
         * Passed as the second argument of every call to the reflected character transform.
         */
        private var charKey = 0

        init {
            nameTable = byteArrayOf()
            nameSeed = 107
            charKey = -952213120
        }

        // Shifts each source char, maps it through a reflected transform,
        // then optionally rotates and reverses the result; the string goes to out[0]
        private fun decode(shift: Int, offset: Int, reverse: Boolean, source: String?, length: Int, out: Array<Any?>) {
            val chars = source?.toCharArray()
            // The reflected advance call receives this object as both arguments, and the character
            // loop ends only if that call moves state.index forward.
            val state = CipherState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // Adds offset to the char code before the transform; toChar keeps only the low 16
                // bits, so sums above 65535 wrap around.
                result[index] = (offset + state.current.code).toChar()
                val methods = ReflectionCache.methods
                try {
                    // A cache miss loads the owner class, builds the method name and stores the
                    // Method, so later characters skip the reflective lookup.
                    var transform = methods.get(-1852852329)
                    if (transform == null) {
                        // The sign of the minimum volume, as -1, 0 or 1, adjusts the third
                        // loadClass argument.
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            44 - KeyEvent.normalizeMetaState(0),
                            (TextUtils.getTrimmedLength("") + 46746).toChar(),
                            725 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                        val zero: Byte = 0
                        val one = (zero + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With count 0, decodeName writes a single byte and never reads nameTable,
                        // so the method name is one character long.
                        decodeName(zero.toInt(), one.toInt(), (one - 1).toByte(), name)
                        // invoke is called with a null receiver and its return is cast to Char, so
                        // the target must be a static method that returns a char.
                        transform = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods.put(-1852852329, transform)
                    }
                    result[index] = (transform as Method).invoke(null, result[index].code, charKey) as Char
                } catch (e: Throwable) {
                    // Unwraps InvocationTargetException so the caller sees the exception raised
                    // inside the reflected method; a throwable with no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                // advances state.index
                try {
                    var advance = methods.get(1146700402)
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            Color.red(0) + 40,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            TextUtils.indexOf("", '0') + 476
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero.toInt(), zero, name)
                        // Both parameters are typed Object, and the same CipherState is passed for
                        // each.
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods.put(1146700402, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: length 5 with shift 2 turns abcde into cdeab, and a shift
            // above length makes arraycopy throw.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reverses into a new array and steps state.index through the same cached advance
            // method.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        result = reversed
                        break
                    }
                    reversed[index] = result[length - index - 1]
                    try {
                        val methods = ReflectionCache.methods
                        var advance = methods.get(1146700402)
                        if (advance == null) {
                            // On a cache miss here, the sign of the scroll friction adjusts the
                            // class selector's third argument.
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0') + 41,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 474
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toInt(), zero, name)
                            advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods.put(1146700402, advance)
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Stores the result in the caller's slot.
            out[0] = String(result)
        }

        // Builds a name from running sums over nameTable; the string goes to out[0]
        private fun decodeName(count: Int, base: Int, start: Byte, out: Array<Any?>) {
            val table = nameTable
            // position starts at 4 minus four times start, so start 0 begins reading nameTable at
            // index 4.
            var position = 4 - start * 4
            var value = 109 - base
            // The output has count*4+1 bytes, so count 0 gives one byte and count 2 gives nine.
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // With no table, the first value becomes last plus the starting position, and position
            // moves on by one.
            if (table == null) {
                index = -1
                value = last + position++
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value from 0 to
                    // 255, so negative bytes come out as chars from 128 to 255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the running Int sum plus the next table byte, and toByte
                // keeps only the low 8 bits.
                val next = table!![position]
                position++
                value = next + value
            }
        }
    }
}
