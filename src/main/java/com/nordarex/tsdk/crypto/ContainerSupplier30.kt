/*
 * Builds a SessionContainer on demand, behind a zero-argument function object. The name and label
 * strings are produced by decryptString from keys and lengths that are computed from platform
 * calls. decryptString fills a shared state object with each character pair, and helper methods
 * that are found by reflection work on that state. It then rewrites the pair using a grid of width
 * w and XORs every output character. The companion's init block sets the byte and table fields
 * before it creates INSTANCE. Every step also moves a pair of 0–127 counters that choose between
 * branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * A function object with no arguments (Lambda arity 0), so callers can use INSTANCE anywhere a ()
 * -> SessionContainer is expected.
 */
internal class ContainerSupplier30 : Lambda<SessionContainer>(0), () -> SessionContainer {

    /**
     * Moves invokeCounter before and after it delegates to createContainer, and returns that
     * container unchanged.
     */
    override fun invoke(): SessionContainer {
        // The sum is reduced mod 128, so the counter stays within 0..127; for example,
        // invokeCounterNext 1 gives (1 + 43) % 128 = 44.
        val next = invokeCounterNext + 43
        invokeCounter = next % 128
        val container = createContainer()
        val after = invokeCounterNext + 59
        invokeCounter = after % 128
        return container
    }

    /**
     * Decodes a name and a label, fetches a string set from SetProvider, and combines them with
     * default dependency and kind values into a new SessionContainer.
     */
    fun createContainer(): SessionContainer {
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum track volume (1, 0 or -1) is added to 58, so the key is 57, 58
        // or 59.
        val nameKey = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 58).toByte()
        // Shifting the key-repeat timeout right by 16 gives 0 for any timeout below 65536, which
        // makes the length 2 in that case.
        val nameLength = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2
        val nameOut = arrayOfNulls<Any>(1)
        decryptString(nameKey, "", nameLength, nameOut)
        // Interning means equal decoded names share one String instance.
        val name = (nameOut[0] as String).intern()
        val labelKey = (KeyEvent.keyCodeFromString("") + 39).toByte()
        val maxVolume1 = AudioTrack.getMaxVolume()
        val labelLength = (if (maxVolume1 > 0.0f) 1 else if (maxVolume1 == 0.0f) 0 else -1) + 17
        val labelOut = arrayOfNulls<Any>(1)
        decryptString(labelKey, "", labelLength, labelOut)
        val label = (labelOut[0] as String).intern()
        val provider = SetProvider
        // The set comes from SetProvider.call with fixed integer arguments plus the current time
        // truncated to Int, and is cast unchecked to Set<String>.
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.call(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val dependencies = DependencyConfig(DependencyKeys.DEFAULT, 6)
        val kind = ContainerKind.DEFAULT
        // The last constructor argument is always an empty string here.
        val container = SessionContainer(name, label, set, dependencies, kind, "")
        val next = invokeCounterNext + 93
        invokeCounter = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Bytes that decodeName adds up to build each name byte after the first; initBytes sets
         * them.
         */
        private var encodedBytes: ByteArray? = null
        private var byteSeed = 0
        /**
         * Each entry is passed through a reflected char-to-char method before use, and the decoded
         * copy is read as a grid indexed row * w + column.
         */
        private var substitutionTable: CharArray? = null
        /**
         * Passed through the same reflected method as the table entries to get the grid width w.
         */
        private var encodedWidth = '\u0000'

        // Counters driving the opaque branch decisions
        private var cipherCounter = 0
        private var cipherCounterNext = 0
        /**
         * This pair and the cipher pair each feed one another: one field is read, and the other
         * receives the result mod 128.
         */
        private var invokeCounter = 0
        private var invokeCounterNext = 0

        /**
         * The only instance this file creates; the companion's init block assigns it.
         */
        @JvmField
        val INSTANCE: ContainerSupplier30

        /**
         * The byte array and the tables are set before INSTANCE exists, so any decryptString call
         * made through the instance reads initialized fields.
         */
        init {
            initBytes()
            cipherCounter = 0
            cipherCounterNext = 1
            invokeCounter = 0
            invokeCounterNext = 1
            initTables()
            INSTANCE = ContainerSupplier30()
            // Seeds invokeCounterNext from invokeCounter, which the block sets to 0 just before,
            // so the result is 31.
            val next = invokeCounter + 31
            invokeCounterNext = next % 128
        }

        /**
         * Throws the cause when there is one, so a failure inside a reflected method reaches the
         * caller instead of its reflection wrapper; otherwise it rethrows the error itself.
         */
        private fun unwrap(error: Throwable): Nothing {
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Decodes a string with a pair cipher over the substitution table, then XORs each char
        private fun decryptString(key: Byte, source: String?, length: Int, out: Array<Any?>) {
            // A null source leaves chars null, and later steps that read chars then depend on
            // length being 0 or 1.
            val chars: CharArray?
            if (source != null) {
                val next = cipherCounter + 125
                cipherCounterNext = next % 128
                if (next % 2 == 0) {
                    source.toCharArray()
                    throw NullPointerException()
                }
                chars = source.toCharArray()
            } else {
                chars = null
            }
            // Holds the pair position (index), both characters, and their rows and columns; it is
            // passed to the reflected helpers, which the code relies on to fill in rows and
            // columns.
            val state = UiMessageCallbackKtWhenMappings()
            var table: CharArray? = substitutionTable
            // Decodes into a new array, so the substitutionTable field itself is not modified.
            if (table != null) {
                val decoded = CharArray(table.size)
                for (i in table.indices) {
                    val entry = table[i]
                    decoded[i] = try {
                        val args = arrayOf<Any?>(entry.code)
                        val methods = ReflectionCache.methods
                        // Once a Method is stored under this key, later calls skip the class load
                        // and the name lookup; the width lookup below uses the same key.
                        var method = methods[-2089971396]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                38 - Color.red(0),
                                (58891 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 2037
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, -1, 2, names)
                            method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            methods[-2089971396] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // unwrap never returns, so the try expression has a Char value on every
                        // path that completes.
                        unwrap(e)
                    }
                }
                table = decoded
            }
            // Produces the grid width that every row * w + column index below uses.
            val width = try {
                val args = arrayOf<Any?>(encodedWidth.code)
                val methods = ReflectionCache.methods
                var method = methods[-2089971396]
                if (method == null) {
                    val classId = (KeyEvent.getMaxKeyCode() shr 16) + 38
                    val classKey = (58892 - View.resolveSize(0, 0)).toChar()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val cls = ReflectionCache.loadClass(
                        classId,
                        classKey,
                        2038 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, -1, 2, names)
                    method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                    methods[-2089971396] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                unwrap(e)
            }
            // Working as an Int avoids repeated Char conversions in the modulo arithmetic.
            val w = width.code
            val result = CharArray(length)
            val end: Int
            // An odd final character is handled alone, so the pair loop covers only an even
            // prefix; for length 5, end is 4 and result[4] is chars[4] minus key.
            if (length % 2 != 0) {
                val next = cipherCounter + 55
                cipherCounterNext = next % 128
                if (next % 2 == 0) {
                    end = length + 102
                    result[end] = (chars!![end].code / key).toChar()
                } else {
                    end = length - 1
                    result[end] = (chars!![end].code - key).toChar()
                }
            } else {
                end = length
            }
            // With fewer than two characters there is no pair, and only the XOR pass runs.
            if (end > 1) {
                state.index = 0
                val next = cipherCounter + 97
                cipherCounterNext = next % 128
                while (true) {
                    val index = state.index
                    if (index >= end) {
                        break
                    }
                    val first = chars!![index]
                    state.firstChar = first
                    val second = chars[index + 1]
                    state.secondChar = second
                    // A pair of identical characters skips the grid and has key subtracted from
                    // each one.
                    if (first == second) {
                        val step = cipherCounter + 121
                        cipherCounterNext = step % 128
                        result[index] = (first.code - key).toChar()
                        result[index + 1] = (second.code - key).toChar()
                    } else {
                        // The returned value is compared with state.secondColumn to choose how the
                        // pair is mapped back through the grid.
                        val located = try {
                            val args = arrayOf<Any?>(
                                state, state, w, state, state, w, state, state, w, state, state, w, state
                            )
                            val methods = ReflectionCache.methods
                            var method = methods[-2029485309]
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val cls = ReflectionCache.loadClass(
                                    48 - (Process.myPid() shr 22),
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                    2728 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, -1, 1, names)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(
                                    names[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType
                                )
                                methods[-2029485309] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            unwrap(e)
                        }
                        // The column is read after the helper call so that it reflects any update
                        // the helper made to state.
                        val secondColumn = state.secondColumn
                        if (located == secondColumn) {
                            val step = cipherCounterNext + 71
                            cipherCounter = step % 128
                            // On a match, a second helper computes the first character's flat
                            // table index, while the second character uses its own row and column
                            // directly.
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, w, w, state, state, w, w, state, w, state
                                )
                                val methods = ReflectionCache.methods
                                var method = methods[1124461150]
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        52 - TextUtils.lastIndexOf("", '0'),
                                        View.MeasureSpec.getSize(0).toChar(),
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1053
                                    ) as Class<*>
                                    val names = arrayOfNulls<Any>(1)
                                    decodeName(0, -1, 0, names)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = cls.getMethod(
                                        names[0] as String,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    methods[1124461150] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                unwrap(e)
                            }
                            // For example, with w = 5, secondRow 2 and secondColumn 3, the index
                            // is 2 * 5 + 3 = 13.
                            val secondIndex = state.secondRow * w + state.secondColumn
                            val position = state.index
                            result[position] = table!![firstIndex]
                            result[position + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Adding w before the modulo keeps column 0 from going negative; with
                            // w = 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                            if (firstRow == secondRow) {
                                // Same row: shift both columns one step back
                                val firstColumn = (state.firstColumn + w - 1) % w
                                state.firstColumn = firstColumn
                                val shiftedSecond = (secondColumn + w - 1) % w
                                state.secondColumn = shiftedSecond
                                val position = state.index
                                result[position] = table!![firstRow * w + firstColumn]
                                result[position + 1] = table[secondRow * w + shiftedSecond]
                            } else {
                                // Rectangle: swap the columns of the pair
                                val secondIndex = secondRow * w + state.firstColumn
                                val position = state.index
                                // With w = 5, first (1, 2) and second (3, 0), the outputs are
                                // table[1*5+0] = table[5] and table[3*5+2] = table[17].
                                result[position] = table!![firstRow * w + secondColumn]
                                result[position + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Moves on by a whole pair; the loop ends once index reaches end, so for an
                    // even end, the index + 1 reads above stay below end.
                    state.index += 2
                }
            }
            // The parity of cipherCounter + 81 selects which XOR constant applies, and the even
            // branch also advances i by 42 instead of 1.
            var i = 0
            while (i < length) {
                val step = cipherCounter + 81
                cipherCounterNext = step % 128
                if (step % 2 == 0) {
                    result[i] = (result[i].code xor 0x3893).toChar()
                    i += 42
                    continue
                }
                result[i] = (result[i].code xor 0x359a).toChar()
                i++
            }
            // Results are passed back through out[0], and callers cast that slot to String.
            out[0] = String(result)
        }

        /**
         * Sets the width source and the substitution table that decryptString reads.
         */
        private fun initTables() {
            encodedWidth = '\u59cd'
            substitutionTable = charArrayOf()
        }

        /**
         * Builds a string one byte per character: the first byte comes from seed (seed * 2 + 112,
         * shifted by position when encodedBytes is null), and each later byte adds the
         * encodedBytes value at the current position.
         */
        private fun decodeName(count: Short, start: Byte, seed: Int, out: Array<Any?>) {
            var value = seed * 2 + 112
            val source = encodedBytes
            var position = start + 4
            // With count 0, size is 1, so the loop stores one byte and returns before it reads
            // encodedBytes at all.
            val size = 1 - count * 4
            val bytes = ByteArray(size)
            var written = -1
            val last = size - 1
            // position is start + 4, so for start -1 this adds 3 to the seeded value.
            if (source == null) {
                value = position + value
            }
            while (true) {
                written++
                bytes[written] = value.toByte()
                position++
                if (written == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Runs only when more than one byte is needed; each step adds the next source byte
                // to the running value.
                value += source!![position]
            }
        }

        /**
         * Sets the byte source that decodeName reads, along with byteSeed.
         */
        private fun initBytes() {
            encodedBytes = byteArrayOf()
            byteSeed = 133
        }
    }
}
