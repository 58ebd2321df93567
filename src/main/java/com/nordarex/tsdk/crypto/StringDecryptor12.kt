/*
 * Turns a raw byte payload into a ProcessedPayload. process hands the bytes to transformBytes,
 * which wraps them in a MessageFrame and compares the frame's tag with one resolved from a decoded
 * name. It then passes a short string form of the input to Checks and returns the frame's bytes
 * for the transformer. decodeChars and deriveName rebuild the names and methods this needs from
 * the companion's tables, finding methods by reflection and keeping them in ReflectionCache. The
 * companion init must run first: it fills tableBytes, seed, marker and charTable and sets the
 * counters whose parity decides whether process and decodeChars return or throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.ByteBuffer

class StringDecryptor12 : PayloadProcessor {
    /**
     * Receives the frame bytes that transformBytes returns, and its output becomes the second
     * argument of ProcessedPayload.
     */
    private var transformer: Transformer = ByteTransformer2

    override fun process(bArr: ByteArray): ProcessedPayload {
        val x = this.transformer.transform(transformBytes(bArr))
        // The first constructor argument is always a new empty array, so the payload's content is
        // carried only in x.
        val result = ProcessedPayload(ByteArray(0), x)
        // offset starts at 0 and is only ever set here from an even sum, so it stays even.
        // transformBytes then makes offsetB offset + 125, or offset + 57 for short input, both mod
        // 128. On a first call that gives 125 + 57 = 182 or 57 + 57 = 114, both even, so the
        // result is returned rather than the NullPointerException below.
        val i = offsetB + 57
        offset = i % 128
        if (i % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * All state here is static and shared by every instance, so each call to process reads and
     * moves the same counters and tables.
     */
    companion object {
        /**
         * deriveName reads this table only for names longer than one byte. initTables leaves it as
         * an empty array, not null.
         */
        private var tableBytes: ByteArray? = null
        /**
         * initTables sets this to 181 after the 0 assigned in init, and decodeChars uses only its
         * low two bits.
         */
        private var seed = 0

        // Counters that steer the obfuscated control flow
        private var cursor = 0
        private var stride = 0
        private var offset = 0
        /**
         * offset and offsetB are each derived from the other in turn, in transformBytes, process
         * and decodeChars.
         */
        private var offsetB = 0

        /**
         * Decoded through the reflected char method, this gives gridSize, the row width of the
         * substitution grid.
         */
        private var marker = '\u0000'
        /**
         * Holds the grid cells. Each char is decoded through the reflected method on every call
         * before use.
         */
        private var charTable: CharArray? = null

        init {
            seed = 0
            // Runs after the assignment above, so the seed that decodeChars later sees is 181, not
            // 0.
            initTables()
            cursor = 0
            stride = 1
            offset = 0
            offsetB = 1
            marker = '\u59cb'
            charTable = CharArray(0)
        }

        @JvmStatic
        private fun transformBytes(bArr: ByteArray): ByteArray {
            var bytes = bArr
            // offsetB is derived from offset here, and process then derives offset from offsetB.
            val i = offset + 125
            offsetB = i % 128
            val i1 = i % 2
            // The frame is built from the full input. The five-byte truncation below affects only
            // the string handed to Checks.
            val frame = MessageFrame.fromBuffer(
                ByteCodec.dispatch(
                    arrayOf<Any?>(bytes),
                    -1977366002,
                    1977366002,
                    System.currentTimeMillis().toInt()
                ) as ByteBuffer
            )
            val tag = MessageFrame.dispatch(
                arrayOf<Any?>(frame),
                -316653283,
                316653286,
                System.identityHashCode(frame)
            ) as FrameTag?
            val shift = (100 - (KeyEvent.getMaxKeyCode() shr 16)).toByte()
            val length = ImageFormat.getBitsPerPixel(0) + 3
            val decodedName = arrayOfNulls<Any>(1)
            // decodeChars returns its result through decodedName[0], and the cast below relies on
            // it having returned rather than thrown.
            decodeChars(shift, "", length, decodedName)
            // Kotlin == compares with equals and is null-safe, so two null tags also count as a
            // match.
            val matches = tag == TagResolver.dispatch(
                arrayOf<Any?>(FrameTag, (decodedName[0] as String).intern()),
                345017958,
                -345017958,
                System.currentTimeMillis().toInt()
            ) as FrameTag?
            if (bytes.size > 5) {
                // Keeps indices 0 through 4, so a 9-byte input yields its first 5 bytes. Inputs of
                // five bytes or fewer pass through whole.
                bytes = bytes.sliceArray(0..4)
            } else {
                val i3 = offset + 57
                offsetB = i3 % 128
                val i4 = i3 % 2
            }
            val s = ByteCodec.dispatch(
                arrayOf<Any?>(bytes),
                297113032,
                -297113031,
                System.currentTimeMillis().toInt()
            ) as String?
            Checks.dispatch(arrayOf<Any?>(matches, 10016, s), -846404078, 846404078, 10016)
            // The returned bytes come from the frame, not from bytes, so the truncation never
            // reaches the caller.
            return MessageFrame.dispatch(
                arrayOf<Any?>(frame),
                1053838634,
                -1053838632,
                System.identityHashCode(frame)
            ) as ByteArray
        }

        // Decodes an obfuscated string: a digraph substitution over the decoded char table,
        // followed by an XOR mask on every character.
        @JvmStatic
        private fun decodeChars(shift: Byte, s: String?, length: Int, out: Array<Any?>) {
            // stride is assigned only in init, to 1, so 1 + 91 = 92 is even and decoding proceeds.
            // An odd sum would end in the NullPointerException at the bottom.
            val i1 = stride + 91
            cursor = i1 % 128
            if (i1 % 2 == 0) {
                // chars is null when s is null, and every later read uses chars!!, so a null s
                // with any length above zero throws.
                val chars = s?.toCharArray()
                val write = DigraphState()
                var tables = charTable
                // The decoded copy replaces tables only locally and leaves charTable unchanged, so
                // this decoding repeats on every call.
                if (tables != null) {
                    val tableLength = tables.size
                    val decodedTable = CharArray(tableLength)
                    for (i2 in 0 until tableLength) {
                        val i3 = stride + 51
                        cursor = i3 % 128
                        val i4 = i3 % 2
                        val c = tables[i2]
                        val charValue = try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            // The method is looked up once and cached under this key. Later chars,
                            // and the gridSize lookup below that uses the same key, reuse it.
                            var method = cache[-2089971396]
                            if (method == null) {
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val hiddenClass = ReflectionCache.loadClass(
                                    (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 39,
                                    (58892 - Drawable.resolveOpacity(0, 0)).toChar(),
                                    2037 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                val b1: Byte = 2
                                val b2 = (b1 - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                deriveName(b1.toShort(), b2.toShort(), b2, nameOut)
                                method = hiddenClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-2089971396] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps an exception thrown by the target, so its cause
                            // is rethrown when present. Other throwables pass through unchanged.
                            throw e.cause ?: e
                        }
                        decodedTable[i2] = charValue
                    }
                    tables = decodedTable
                }
                val markerChar = marker
                // gridSize is used as a number: tables is read in rows of gridSize, so row r and
                // column c sit at r * gridSize + c, and row 2, column 3 in a 5-wide grid is index
                // 13.
                val gridSize = try {
                    val args = arrayOf<Any?>(markerChar.code)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-2089971396]
                    if (method == null) {
                        val hiddenClass = ReflectionCache.loadClass(
                            Color.alpha(0) + 38,
                            ((android.os.Process.myPid() shr 22) + 58892).toChar(),
                            2037 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>
                        val b1: Byte = 2
                        val b2 = (b1 - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        deriveName(b1.toShort(), b2.toShort(), b2, nameOut)
                        method = hiddenClass.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val dst = CharArray(length)
                val pairEnd: Int
                // An odd length leaves one char without a partner, and it is decoded by
                // subtracting shift alone. For length 7, pairEnd is 6 and dst[6] = chars[6] -
                // shift.
                if (length % 2 != 0) {
                    pairEnd = length - 1
                    dst[pairEnd] = (chars!![pairEnd].code - shift).toChar()
                } else {
                    pairEnd = length
                }
                // Pairs start at 0, 2, 4 and so on below pairEnd, so length 7 gives (0,1), (2,3)
                // and (4,5).
                if (pairEnd > 1) {
                    var i = 0
                    while (true) {
                        write.index = i
                        var pos = write.index
                        if (pos >= pairEnd) {
                            break
                        }
                        val charAt = chars!![pos]
                        write.first = charAt
                        val charAt2 = chars[pos + 1]
                        write.second = charAt2
                        // A doubled char bypasses the grid, and both positions get the plain shift
                        // subtraction.
                        if (charAt == charAt2) {
                            dst[pos] = (charAt.code - shift).toChar()
                            pos++
                            dst[pos] = (charAt2.code - shift).toChar()
                        } else {
                            val cache = ReflectionCache.methodCache
                            // This call receives write several times along with gridSize, and the
                            // branches below read write's row and column fields. Its result is
                            // compared with write.col2 to choose the first case.
                            val sameColumn = try {
                                val args = arrayOf<Any?>(
                                    write, write, gridSize.code, write, write, gridSize.code, write,
                                    write, gridSize.code, write, write, gridSize.code, write
                                )
                                var method = cache[-2029485309]
                                if (method == null) {
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val hiddenClass = ReflectionCache.loadClass(
                                        48 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                        (TextUtils.indexOf("", '0') + 1).toChar(),
                                        2728 - TextUtils.indexOf("", "", 0)
                                    ) as Class<*>
                                    // With seed 181, seed and 3 is 1 and b2 is 0, so, as in the
                                    // other lookups, deriveName is asked for a one-byte name.
                                    val b1 = (seed and 3).toByte()
                                    val b2 = (b1 - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    deriveName(b1.toShort(), b2.toShort(), b2, nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    val paramTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                        intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    method = hiddenClass.getMethod(nameOut[0] as String, *paramTypes)
                                    cache[-2029485309] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val col2 = write.col2
                            if (sameColumn == col2) {
                                // In the case where the result matched col2, the first char comes
                                // from a cell index computed by a further reflected method.
                                val firstIndex = try {
                                    val args = arrayOf<Any?>(
                                        write, write, gridSize.code, gridSize.code, write, write,
                                        gridSize.code, gridSize.code, write, gridSize.code, write
                                    )
                                    var method = cache[1124461150]
                                    if (method == null) {
                                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                        val hiddenClass = ReflectionCache.loadClass(
                                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 52,
                                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1053
                                        ) as Class<*>
                                        val b1: Byte = 0
                                        val b2 = b1
                                        val nameOut = arrayOfNulls<Any>(1)
                                        deriveName(b1.toShort(), b2.toShort(), b2, nameOut)
                                        val intType = Int::class.javaPrimitiveType
                                        val paramTypes = arrayOf<Class<*>?>(
                                            Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                            Any::class.java, intType, intType, Any::class.java, intType,
                                            Any::class.java
                                        )
                                        method = hiddenClass.getMethod(nameOut[0] as String, *paramTypes)
                                        cache[1124461150] = method
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                // The second char stays at its own cell, row2 * gridSize + col2.
                                val secondIndex = write.row2 * gridSize.code + write.col2
                                val idx = write.index
                                dst[idx] = tables!![firstIndex]
                                dst[idx + 1] = tables[secondIndex]
                            } else {
                                val row1 = write.row1
                                val row2 = write.row2
                                // Same row: both columns step one place left with wrap-around,
                                // (col + gridSize - 1) % gridSize. In a 5-wide grid, column 0
                                // becomes 4 and column 3 becomes 2. The shifted values are written
                                // back into write.
                                if (row1 == row2) {
                                    val i4 = stride + 31
                                    cursor = i4 % 128
                                    val i5 = i4 % 2
                                    write.col1 = (write.col1 + gridSize.code - 1) % gridSize.code
                                    val col1 = write.col1
                                    write.col2 = (col2 + gridSize.code - 1) % gridSize.code
                                    val shiftedCol2 = write.col2
                                    val idx = write.index
                                    dst[idx] = tables!![row1 * gridSize.code + col1]
                                    dst[idx + 1] = tables[row2 * gridSize.code + shiftedCol2]
                                } else {
                                    // Different rows and columns: each char takes the other's
                                    // column in its own row. With row1 1, col1 0, row2 3 and col2
                                    // 4 in a 5-wide grid, dst gets tables[9] and then tables[15].
                                    val secondIndex = row2 * gridSize.code + write.col1
                                    val idx = write.index
                                    dst[idx] = tables!![row1 * gridSize.code + col2]
                                    dst[idx + 1] = tables[secondIndex]
                                }
                            }
                        }
                        // The next start is read back from write.index rather than pos, so the
                        // pos++ in the doubled-char branch does not break the step of 2.
                        i = write.index + 2
                    }
                }
                var pos = 0
                // Each char of dst is XORed with a fixed mask. Because stride stays 1, stride + 93
                // is always 94, so the 0x359a branch runs one char at a time and the other branch
                // is never taken.
                while (pos < length) {
                    val i4 = stride + 93
                    cursor = i4 % 128
                    if (i4 % 2 != 0) {
                        dst[pos] = (dst[pos].code xor 0x3d35).toChar()
                        pos += 124
                        continue
                    }
                    dst[pos] = (dst[pos].code xor 0x359a).toChar()
                    pos++
                }
                val decodedString = String(dst)
                // The result goes back through out[0] because the function itself returns Unit.
                out[0] = decodedString
                return
            }
            throw NullPointerException()
        }

        // Builds a member name by walking the byte table with a running difference.
        @JvmStatic
        private fun deriveName(offset2: Short, i: Short, i2: Byte, outName: Array<Any?>) {
            // value becomes the first byte. Each later byte is the running value minus the next
            // tableBytes entry, read from index 4 - i * 2 onward.
            var value = offset2 * 2 + 112
            var srcIndex = 4 - i * 2
            // The name is i2 * 2 + 1 bytes long. Every call in decodeChars passes i2 as 0, so each
            // name is a single byte taken from value, and tableBytes is never read.
            val size = i2 * 2 + 1
            val bytes = tableBytes
            val decodedName = ByteArray(size)
            val index = size - 1
            var pos: Int
            // With a null table, the start index moves one further and value is negated and offset
            // by the last index. init leaves the table non-null, so the else path is taken.
            if (bytes == null) {
                srcIndex++
                value = -value + index
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                // toByte keeps only the low eight bits of value.
                decodedName[pos] = value.toByte()
                if (pos == index) {
                    // each byte becomes the char with the same low eight bits
                    outName[0] = String(decodedName, Charsets.ISO_8859_1)
                    return
                }
                pos++
                val b1 = bytes!![srcIndex]
                srcIndex++
                value = -b1 + value
            }
        }

        @JvmStatic
        private fun initTables() {
            // The one-byte names requested in decodeChars never read tableBytes, so an empty array
            // here does not stop them.
            tableBytes = ByteArray(0)
            seed = 181
        }
    }
}
