/*
 * Holds one decoded TLV length value and converts it between bytes and an Int. decode reads either
 * a single unsigned byte or, when a flag from ByteBits is set, a leading byte whose low seven bits
 * give how many following bytes hold the value; it stores the result and returns the offset just
 * past the length field. readKey goes the other way, giving one byte for values up to 127 and
 * otherwise a prefix byte plus the converted value bytes with leading zeros removed. The
 * companion's dispatch routes both byte-reading paths by the sum of two key arguments. Every
 * method steps shared counters in the companion, and their parity picks each branch.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The constructor value is the stored length until decode or setDividerPaddingValue replaces it;
 * no range check is made, so a negative value is kept as given.
 */
class TlvLength constructor(private var dividerPadding: Int) : TlvElement() {

    /**
     * With stateY at 125 after the companion init, i is 236, so the value is returned and stateX
     * becomes 108.
     */
    fun readPadding(): Int {
        val i = stateY + 111
        stateX = i % 128
        if (i % 2 == 0) {
            return dividerPadding
        }
        throw NullPointerException()
    }

    /**
     * The assignment happens before the parity check, so the new value is stored on either branch;
     * with stateX even, i is odd and the method returns normally.
     */
    fun setDividerPaddingValue(value: Int) {
        val i = stateX + 103
        stateY = i % 128
        val odd = i % 2 != 0
        dividerPadding = value
        if (odd) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Parses the length field at p1 and returns the offset of the first byte after it. A null
     * array throws TlvException 2003, and an offset past the end fails on the array access. When
     * the flag is set and the bytes are 0x82 0x01 0x2C at offset 0, 300 is stored and 3 is
     * returned; when it is clear and the byte is 0x05 at offset 4, 5 is stored and 5 is returned.
     */
    override fun decode(p0: ByteArray?, p1: Int): Int {
        val i = stateY + 35
        stateX = i % 128
        if (i % 2 == 0) {
            if (p0 == null) {
                throw TlvException(2003)
            }
            // The flag comes from ByteBits, called with the byte at p1 and the argument 7; it
            // alone chooses between the two formats.
            val longForm = ByteBits.dispatch(arrayOf<Any?>(p0[p1], 7), -1494477945, 1494477945, 7) as Boolean
            if (!longForm) {
                dividerPadding = unsignedAt(p0, p1)
            } else {
                // The keys 1392629703 and -1392629702 sum to 1, which sends dispatch down its
                // multi-byte branch; that branch takes the byte count from the low seven bits of
                // p0[p1].
                dividerPadding = dispatch(arrayOf<Any?>(p0, p1), 1392629703, -1392629702, p1) as Int
            }
            if (longForm) {
                val i1 = stateY + 89
                stateX = i1 % 128
                // Skips the leading byte plus the number of value bytes it names, so a leading
                // 0x82 at p1 = 10 returns 13.
                return p1 + keyByteAt(p0, p1) + 1
            } else {
                return p1 + 1
            }
        }
        throw NullPointerException()
    }

    /**
     * Encodes the stored length back into bytes. Any value of 127 or less, negatives included,
     * takes the single-byte path. Larger values get a prefix byte followed by the significant
     * value bytes.
     */
    fun readKey(): ByteArray {
        if (dividerPadding <= 127) {
            return paddingBytes()
        } else {
            val i = stateX + 73
            stateY = i % 128
            if (i % 2 != 0) {
                val retStr: ByteArray = keyBytesFor()
                val i1 = stateY + 45
                stateX = i1 % 128
                return retStr
            }
            keyBytesFor()
            throw NullPointerException()
        }
    }

    /**
     * Keeps only the last byte of the ByteConversions result; readKey calls this only for values
     * up to 127. The list holds one chunk, so the merge loop never runs and that one-byte array is
     * returned as is.
     */
    private fun paddingBytes(): ByteArray {
        val chunks: MutableList<ByteArray> = mutableListOf()
        val padding: Int = dividerPadding
        val paddingArray = ByteConversions.dispatch(arrayOf<Any?>(padding), -1163916841, 1163916841, padding) as ByteArray
        chunks.add(byteArrayOf(paddingArray.last()))
        val iterator = chunks.iterator()
        if (iterator.hasNext()) {
            var acc = iterator.next()
            while (iterator.hasNext()) {
                val i = stateX + 119
                stateY = i % 128
                if (i % 2 != 0) {
                    acc = acc.plus(iterator.next())
                    continue
                }
                acc.plus(iterator.next())
                throw NullPointerException()
            }
            return acc
        }
        // Reached only if the chunk list is empty, which the add above rules out; the message text
        // would come from decodeString.
        val message = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", message)
        throw UnsupportedOperationException((message[0] as String).intern())
    }

    /**
     * Builds the multi-byte form: a first byte that ByteBits derives from the count of significant
     * bytes (with the argument 7), followed by those bytes. Stripping leading zeros keeps the
     * count minimal, and decode reads exactly that many bytes after the prefix.
     */
    private fun keyBytesFor(): ByteArray {
        val padding: Int = dividerPadding
        val functionResult: ByteArray = ByteConversions.dispatch(arrayOf<Any?>(padding), -1163916841, 1163916841, padding) as ByteArray
        val encodedPadding: ByteArray = ByteConversions.stripLeadingZeros(functionResult)
        val chunks: MutableList<ByteArray> = mutableListOf()
        val encodedFirstItem: Byte = ByteBits.dispatch(arrayOf<Any?>(encodedPadding.size.toByte(), 7), -121662794, 121662797, 7) as Byte
        chunks.add(byteArrayOf(encodedFirstItem))
        chunks.add(encodedPadding)
        val iterator = chunks.iterator()
        // The list holds exactly two chunks, so the loop runs once and appends the value bytes to
        // the prefix. plus returns a new array, which is why acc is reassigned.
        if (iterator.hasNext()) {
            var acc = iterator.next()
            val i = stateX + 91
            stateY = i % 128
            while (iterator.hasNext()) {
                val i2 = stateX + 27
                stateY = i2 % 128
                if (i2 % 2 != 0) {
                    acc = acc.plus(iterator.next())
                    continue
                }
                acc.plus(iterator.next())
                throw NullPointerException()
            }
            return acc
        }
        val message = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", message)
        throw UnsupportedOperationException((message[0] as String).intern())
    }

    /**
     * Returns an empty string on the taken branch; the stored length never appears in the text.
     */
    override fun toString(): String {
        val i = stateX + 9
        stateY = i % 128
        val config = LocalAttestationConfig
        val i2 = stateY + 67
        stateX = i2 % 128
        if (i2 % 2 != 0) throw NullPointerException()
        return ""
    }

    // Reads a single unsigned length byte at p1 and returns the next offset.
    fun readShortForm(p0: ByteArray, p1: Int): Int {
        // The keys -147360131 and 147360131 sum to 0, not 1, so dispatch takes its single-byte
        // branch with this instance as the target and p1 + 1 as the result.
        return dispatch(arrayOf<Any?>(this, p0, p1), -147360131, 147360131, p1) as Int
    }

    companion object {
        /**
         * These are the tables read by decodeName and decodeString; init leaves both as empty
         * arrays.
         */
        private var keyTable: ByteArray? = null
        private var keyConstant: Int = 0
        private var chars: CharArray? = null

        // Branch selectors; stateX stays even and stateY odd (likewise stateA and stateB),
        // so every parity check takes the working branch.
        private var stateA: Int = 0
        private var stateB: Int = 0
        private var stateX: Int = 0
        private var stateY: Int = 0

        /**
         * initKeys runs before the counters are set. The last step leaves stateX at 0 and stateY
         * at 125, the starting parities every method relies on.
         */
        init {
            initKeys()
            stateA = 0
            stateB = 1
            stateX = 0
            stateY = 1
            initChars()
            val i = stateX + 125
            stateY = i % 128
        }

        private fun initKeys() {
            keyTable = byteArrayOf()
            keyConstant = 216
        }

        private fun initChars() {
            chars = charArrayOf()
        }

        // Routes a merged call by its key arguments: either a single-byte read into a
        // TlvLength instance, or a long-form length read.
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            // The mixed bitwise expression below reduces to i + i1 with Int wraparound, because
            // its xor and and terms cancel to weights 1 and 2. Only the sum of the two keys
            // matters and i2 drops out. A sum of exactly 1 selects the multi-byte read, and any
            // other sum selects the single-byte read.
            val i3 = (i.inv() or i1).inv()
            val i4 = i1.inv()
            val i5 = (i4 or i).inv()

            if (i * 399 + i1 * 399 + (i3 or i5 or (i4 or i2).inv()) * 398 + (i or i1) * -1194 + ((i2.inv() or i4).inv() or i3 or i5) * 398 != 1) {
                // Single-byte branch: os must be [TlvLength, ByteArray, Number], and a wrong type
                // or size fails with a cast or index exception.
                val sink = os[0] as TlvLength
                val inputBytes = os[1] as ByteArray
                val offset = (os[2] as Number).toInt()
                val i6 = stateX + 121
                stateY = i6 % 128
                val result: Int
                if (i6 % 2 != 0) {
                    // Writes the unsigned byte into the given instance and returns the next
                    // offset; with stateX even, i6 is odd, so this branch runs.
                    sink.dividerPadding = unsignedAt(inputBytes, offset)
                    result = offset + 1
                } else {
                    sink.dividerPadding = unsignedAt(inputBytes, offset)
                    result = offset * 1
                }
                return result
            } else {
                // Multi-byte branch: os is [ByteArray, Number], nothing is stored, and the decoded
                // value itself is returned.
                val inputBytes = os[0] as ByteArray
                var index = 1
                val offset = (os[1] as Number).toInt()
                val next = stateY + 83
                stateX = next % 128
                var accumulator = 0
                val keyLength: Byte
                val hasBytes: Boolean
                if (next % 2 != 0) {
                    keyLength = keyByteAt(inputBytes, offset)
                    hasBytes = keyLength > 0
                    if (hasBytes) {
                        accumulator = 1
                        index = 0
                    }
                } else {
                    // With stateY odd, next is even, so this branch runs; a count of zero sets
                    // index to 0, which becomes the returned value.
                    keyLength = keyByteAt(inputBytes, offset)
                    hasBytes = keyLength > 0
                    if (!hasBytes) {
                        index = 0
                    }
                }
                if (hasBytes) {
                    // Reads bytes offset+1 through offset+count, shifting eight bits per byte, so
                    // 0x82 0x01 0x2C at offset 0 gives 1 and then 0x012C = 300. More than four
                    // value bytes push the earliest ones out of the 32-bit Int, and a count
                    // reaching past the array end throws.
                    while (true) {
                        val following = index + 1
                        accumulator = (accumulator shl 8) or (inputBytes[offset + index].toInt() and 0xff)
                        // index is both the loop position and, once the last byte is consumed, the
                        // return value.
                        if (index == keyLength.toInt()) {
                            index = accumulator
                            break
                        }
                        index = following
                    }
                }

                val step = stateY + 37
                stateX = step % 128
                if (step % 2 != 0) {
                    @Suppress("DIVISION_BY_ZERO")
                    val unused = 10 / 0
                }
                return index
            }
        }

        /**
         * Returns the low seven bits of p0[p1] as the count of following bytes, for example 0x82
         * gives 2 and 0x7F gives 127. Both counter steps start from the same odd stateY, so the
         * check sees an even sum.
         */
        private fun keyByteAt(p0: ByteArray, p1: Int): Byte {
            val sy = stateY
            val next = sy + 83
            stateX = next % 128
            val b = (p0[p1].toInt() and 0x7f).toByte()
            val step = sy + 43
            stateX = step % 128
            if (step % 2 == 0) return b
            throw NullPointerException()
        }

        /**
         * On the taken branch p0[p1] is read as 0 to 255, so the byte -1 (0xFF) becomes 255
         * instead of -1.
         */
        private fun unsignedAt(p0: ByteArray, p1: Int): Int {
            val next = stateX + 25
            stateY = next % 128
            val byteVal = if (next % 2 != 0) p0[p1].toInt() and 0xff
                          else p0[p1].toInt() and 0x6265
            val step = stateY + 99
            stateX = step % 128
            if (step % 2 == 0) return byteVal
            throw NullPointerException()
        }

        /**
         * Runs the same multi-byte read as decode's long form but returns the value without
         * storing it.
         */
        private fun decodeIndex(p0: ByteArray, p1: Int): Int {
            val s = dispatch(arrayOf<Any?>(p0, p1), 1392629703, -1392629702, p1) as Int
            return s
        }

        // Builds a string from the char table; layout holds offset, count, shift and rotation.
        private fun decodeString(reverse: Boolean, layout: IntArray, mask: String?, out: Array<Any?>) {
            var i = stateB
            val i1 = i + 9
            stateA = i1 % 128
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            var bs: ByteArray? = null
            if (mask != null) {
                i += 121
                stateA = i % 128
                if (i % 2 != 0) {
                    // mask becomes one byte per char through ISO-8859-1; each byte later picks one
                    // of two mixing methods.
                    bs = mask.toByteArray(Charsets.ISO_8859_1)
                    @Suppress("DIVISION_BY_ZERO")
                    val unused = 37 / 0
                } else {
                    bs = mask.toByteArray(Charsets.ISO_8859_1)
                }
            }
            val holder = IndexHolder()
            val start = layout[0]
            val count = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            // The decoded copy replaces only the local table, so the chars field keeps its raw
            // contents across calls.
            var table = chars
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                var i6 = 0
                while (i6 < length) {
                    val i7 = stateA + 41
                    stateB = i7 % 128
                    if (i7 % 2 == 0) {
                        val c = table[i6]
                        decoded[i6] = try {
                            val args = arrayOf<Any?>(c.code)
                            val methods = ReflectionCache.methods
                            // Each reflected method is looked up once and cached in
                            // ReflectionCache.methods under a fixed key, so later chars reuse the
                            // same Method.
                            var method = methods[436394827]
                            if (method == null) {
                                val classIndex = 51 - TextUtils.getOffsetBefore("", 0)
                                val classKey = (View.getDefaultSize(0, 0) + 15254).toChar()
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val type = ReflectionCache.loadClass(classIndex, classKey,
                                    425 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[436394827] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // invoke wraps exceptions thrown by the target, so the cause is
                            // rethrown to surface the original exception to the caller.
                            throw e.cause ?: e
                        }
                        @Suppress("DIVISION_BY_ZERO")
                        i6 %= 0
                    } else {
                        val c = table[i6]
                        decoded[i6] = try {
                            val args = arrayOf<Any?>(c.code)
                            val methods = ReflectionCache.methods
                            var method = methods[436394827]
                            if (method == null) {
                                val classIndex = 51 - Color.alpha(0)
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val type = ReflectionCache.loadClass(classIndex,
                                    ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 15253).toChar(),
                                    TextUtils.indexOf("", "", 0, 0) + 424) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[436394827] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // This is the branch that runs given the parity of stateA; it advances one
                        // char per pass.
                        i6++
                    }
                }
                table = decoded
            }
            var cs = CharArray(count)
            System.arraycopy(table, start, cs, 0, count)
            if (bs != null) {
                val i6 = stateA + 41
                stateB = i6 % 128
                val mixed = CharArray(count)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= count) {
                        break
                    }
                    // A mask byte of exactly 1 selects the method cached under 927710185, and any
                    // other value selects the one under 2014389375. Both receive the current char
                    // first and the previous output char second, which chains each result into the
                    // next.
                    if (bs[index].toInt() == 1) {
                        val current = cs[index]
                        mixed[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[927710185]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(34 - ((Process.getThreadPriority(0) + 20) shr 6),
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    1194 - TextUtils.getCapsMode("", 0, 0)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 1, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                methods[927710185] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = cs[index]
                        mixed[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[2014389375]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(69 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    (32226 - KeyEvent.keyCodeFromString("")).toChar(),
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 934) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x13, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                methods[2014389375] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous takes the mixed output, not the input char, so changing one char
                    // changes every later one.
                    previous = mixed[holder.index]
                    // holder.index is not changed anywhere else in this loop, so moving to the
                    // next char depends on this call with the holder.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val methods = ReflectionCache.methods
                        var method = methods[625315228]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectionCache.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 51,
                                TextUtils.getOffsetBefore("", 0).toChar(),
                                41 - Drawable.resolveOpacity(0, 0)) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            methods[625315228] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val i8 = stateB + 115
                    stateA = i8 % 128
                }
                cs = mixed
            }
            var i6: Int
            // Rotates left by rotation: with count 5 and rotation 2, "abcde" becomes "cdeab".
            // rotation must not exceed count, or the copies throw.
            if (rotation > 0) {
                val i7 = stateA + 35
                stateB = i7 % 128
                val rotated = CharArray(count)
                i6 = 0
                System.arraycopy(cs, 0, rotated, 0, count)
                val i9 = count - rotation
                System.arraycopy(rotated, 0, cs, i9, rotation)
                System.arraycopy(rotated, rotation, cs, 0, i9)
            } else {
                i6 = 0
            }
            // Reversal comes after rotation, so the result differs from rotating text that was
            // already reversed.
            if (reverse) {
                val reversed = CharArray(count)
                while (true) {
                    holder.index = i6
                    i6 = holder.index
                    if (i6 >= count) {
                        break
                    }
                    reversed[i6] = cs[count - i6 - 1]
                    i6++
                }
                cs = reversed
            }
            // Subtracts layout[2] from every char code, so a shift of 3 turns 'd' into 'a'.
            if (shift > 0) {
                holder.index = 0
                val i7 = stateB + 55
                stateA = i7 % 128
                while (true) {
                    var index = holder.index
                    if (index >= count) {
                        break
                    }
                    val i9 = stateA + 21
                    stateB = i9 % 128
                    cs[index] -= layout[2]
                    index++
                    holder.index = index
                }
            }
            out[0] = String(cs)
        }

        /**
         * Writes into p3[0] an ISO-8859-1 string of 1 - 3*p2 bytes. The first byte starts from 65
         * + 3*p1, and each following byte subtracts the next keyTable entry from the previous
         * byte, reading from index 3*p0 + 4. With p2 = 0 one byte is produced and the table is not
         * read. A null table negates the start value and moves the read position by one.
         */
        private fun decodeName(p0: Int, p1: Short, p2: Byte, p3: Array<Any?>) {
            var position = p0 * 3 + 4
            val size = 1 - p2 * 3
            val table = keyTable
            var value = p1 * 3 + 65
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (table == null) {
                position++
                value = -value + last
            }
            while (true) {
                // toByte keeps only the low eight bits of value, so the running differences wrap
                // modulo 256.
                result[index] = value.toByte()
                if (index == last) {
                    p3[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = table!![position]
                position++
                value = -delta + value
            }
        }
    }
}
