/*
 * Handles a failed coroutine in three steps. It decodes a log tag from the companion's encoded
 * tables and logs the exception through SdkLogger. It then wraps the exception in a Frame and
 * hands the event built by Bridge.dispatch to the reporter. decodeReportString reads a length and
 * characters from byteTable or shortTable, unmasking entries with XOR_MASK, and resolves helper
 * methods reflectively, caching each in ReflectionCache.methods under a numeric id. The
 * companion's counters and tables are shared by every instance and are read and written without
 * any synchronization.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sign
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Coroutine exception handler that logs the failure under a decoded tag and forwards it
 * to the reporter as a frame with code 0x0BDD.
 */
class DecryptingExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val reporter: Reporter,
    private val bridge: Bridge,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * The five decoder arguments are fixed offsets adjusted by a platform value's sign or high
     * bits. For example, getKeyRepeatTimeout() shr 16 is 0 for any timeout below 65536 ms, which
     * leaves seedOffset at -106564658.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val key = (elapsedRealtimeNanos.sign - 63).toByte()
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val lengthSeed = packedPosition.sign - 80
        val seedOffset = -106564658 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val tableOffset = Color.red(0) + 872009609
        val shift = (TextUtils.indexOf("", "", 0) - 22).toShort()

        // intern() returns the pooled instance of the decoded tag, so equal tags share one String
        // object.
        SdkLogger.tag(decodeReportString(key, lengthSeed, seedOffset, tableOffset, shift).intern())
        // The factory receives the exception inside an Any array and its result is cast to
        // LogEntry, so any other return type fails here with ClassCastException.
        SdkLogger.log(
            9,
            MessageFactory.create(
                arrayOf<Any?>(exception),
                -833608255,
                833608255,
                System.currentTimeMillis().toInt(),
            ) as LogEntry,
            4,
        )

        // Frame carries the fixed code 0x0BDD together with the exception being handled.
        val frame = Frame(0x0BDD, null, exception, 2, null)
        val reporter = this.reporter
        val bridge = this.bridge
        // Bridge.dispatch receives the bridge and the frame in one array. Its result must be a
        // ReportEvent, or the cast throws before report is reached.
        reporter.report(
            Bridge.dispatch(
                arrayOf<Any?>(bridge, frame),
                1910255005,
                -1910254995,
                System.identityHashCode(bridge),
            ) as ReportEvent
        )

        val step = tickA + 75
        tickB = step % 128
        if (step % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    private companion object {
        /**
         * keyBytes supplies the per-character steps that getSubDecodedIndex subtracts, and the
         * init block sets it to an empty array.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        init {
            keyBytes = byteArrayOf()
            keyOffset = 40
        }

        /**
         * Only the low bits of this mask matter below. toInt() keeps the low 32 bits and toByte()
         * keeps the low 8, so a byte entry is effectively XORed with 0x79.
         */
        private val XOR_MASK: Long = 0xf0a445a3044a0a79UL.toLong()

        private var shortTable: ShortArray? = null
        private var cursorNext: Int = 0
        private var cursorLast: Int = 1
        private var tickA: Int = 0
        private var tickB: Int = 1
        private var seedY: Int = -934528498
        private var seedDiv: Int = 0x044a0a29
        private var seedX: Int = 34604766
        /**
         * byteTable starts non-null, which is why the byte-based branches below are taken rather
         * than the shortTable ones.
         */
        private var byteTable: ByteArray? = byteArrayOf()

        /**
         * Builds a string in three stages: get its length, get the first character, then derive
         * each following character from the previous one. Each later char is prev + ((encoded +
         * shift) xor key), with encoded entries read backwards from cursor.pos. It returns an
         * empty string when the resolved length is not positive.
         */
        private fun decodeReportString(
            key: Byte,
            lengthSeed: Int,
            seedOffset: Int,
            tableOffset: Int,
            shift: Short,
        ): String {
            val cursor = Cursor()
            val buffer = StringBuilder()
            val divider = seedDiv

            // Reflective lookups are cached by id; failures rethrow their cause when present.
            var totalLen = try {
                val methods = ReflectionCache.methods
                // Id 1450409688 names the same two-int method that the lookup further down uses,
                // so whichever call runs first fills the cache for both.
                var method = methods[1450409688]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val owner = ReflectionCache.loadClass(
                        68 - uptimeMillis.sign,
                        (38945 - elapsedRealtime.sign).toChar(),
                        829 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    ) as Class<*>
                    method = owner.getMethod(
                        getSubDecodedIndex(0, 0, 1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    methods[1450409688] = method
                }
                (method as Method).invoke(null, lengthSeed, divider) as Int
            } catch (e: Throwable) {
                // Reflection wraps the callee's own exception in InvocationTargetException, so
                // throwing its cause surfaces the original error.
                throw e.cause ?: e
            }

            // A result of -1 means the length must be read from a table instead of being returned
            // directly.
            val TableIndex = if (totalLen == -1) {
                cursorNext = (cursorLast + 65) % 128
                true
            } else false

            if (TableIndex) {
                // Each byte is passed through a one-int static method, id 41066018. The converted
                // copy lives only in the local variable and byteTable itself is not modified.
                var decodedTable = byteTable
                if (decodedTable != null) {
                    val length = decodedTable.size
                    val decoded = ByteArray(length)
                    for (position in 0 until length) {
                        val value = decodedTable[position]
                        decoded[position] = try {
                            val methods = ReflectionCache.methods
                            var method = methods[41066018]
                            if (method == null) {
                                val elapsedCpuTime = Process.getElapsedCpuTime()
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectionCache.loadClass(
                                    elapsedCpuTime.sign + 26,
                                    ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 52538).toChar(),
                                    globalActionKeyTimeout.sign + 2164,
                                ) as Class<*>
                                method = owner.getMethod(
                                    getSubDecodedIndex(0, 0, 0),
                                    Int::class.javaPrimitiveType,
                                )
                                methods[41066018] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    decodedTable = decoded
                }
                if (decodedTable != null) {
                    val table = byteTable
                    val offset = seedY
                    // The table index comes from the two-int method applied to tableOffset and
                    // seedY.
                    val index = try {
                        val methods = ReflectionCache.methods
                        var method = methods[1450409688]
                        if (method == null) {
                            val first = 67 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                first,
                                (38945 - elapsedRealtimeNanos.sign).toChar(),
                                TextUtils.getTrimmedLength("") + 829,
                            ) as Class<*>
                            method = owner.getMethod(
                                getSubDecodedIndex(0, 0, 1),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                            methods[1450409688] = method
                        }
                        (method as Method).invoke(null, tableOffset, offset) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Worked through, the expression becomes (entry xor 0x79) plus the low 32 bits
                    // of seedDiv xor mask, which is 0x044a0a29 xor 0x044a0a79 = 80, all truncated
                    // to a signed byte.
                    totalLen = ((table!![index].toLong() xor XOR_MASK).toInt().toByte() +
                            (seedDiv.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    cursorNext = (cursorLast + 115) % 128
                } else {
                    // The short variant indexes shortTable at tableOffset plus the unmasked seedY
                    // and truncates the sum to a signed 16-bit value.
                    totalLen = ((shortTable!![tableOffset + (seedY.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (seedDiv.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }

            if (totalLen > 0) {
                // pos marks the last encoded entry of this string, and the loop walks it downwards
                // with pos--, so entries are stored in reverse order. The table-length case shifts
                // the start by one extra slot.
                cursor.pos = tableOffset + totalLen - 2 + (seedY.toLong() xor XOR_MASK).toInt() +
                        (if (TableIndex) 1 else 0)
                val seed = seedX
                // The four-argument method receives the cursor, seedOffset, seedX and the output
                // buffer. Its result must be a StringBuilder, and cursor.ch is appended to it as
                // character 0.
                val initial = try {
                    val methods = ReflectionCache.methods
                    var method = methods[1865008631]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            41 - TextUtils.getCapsMode("", 0, 0),
                            View.getDefaultSize(0, 0).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 183,
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                        )
                        methods[1865008631] = method
                    }
                    (method as Method).invoke(null, cursor, seedOffset, seed, buffer)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (initial as StringBuilder).append(cursor.ch)
                cursor.prev = cursor.ch

                // This XOR-unmasked copy is local. The loop below reads byteTable directly and
                // unmasks each entry itself.
                var decodedTable = byteTable
                if (decodedTable != null) {
                    cursorNext = (cursorLast + 31) % 128
                    val length = decodedTable.size
                    val decoded = ByteArray(length)
                    for (position in 0 until length) {
                        decoded[position] = (decodedTable[position].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    decodedTable = decoded
                }
                // readBytes chooses between the byte table and the short table for the whole loop.
                val readBytes = if (decodedTable != null) {
                    cursorLast = (cursorNext + 99) % 128
                    true
                } else false

                cursor.index = 1
                // Index 0 was written above, so the loop produces characters 1 through totalLen-1.
                // Example with shift -22 and key -62: for encoded 10 the sum is -12, and -12 xor
                // -62 is 54, so a previous char with code 97 yields code 151.
                while (cursor.index < totalLen) {
                    if (readBytes) {
                        cursorNext = (cursorLast + 41) % 128
                        val encoded = (byteTable!![cursor.pos--].toLong() xor XOR_MASK).toInt().toByte()
                        cursor.ch =
                            (cursor.prev.code + ((encoded + shift).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val encoded = (shortTable!![cursor.pos--].toLong() xor XOR_MASK).toInt().toShort()
                        cursor.ch =
                            (cursor.prev.code + ((encoded + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    buffer.append(cursor.ch)
                    cursor.prev = cursor.ch
                    cursor.index++
                }
            }
            return buffer.toString()
        }

        /**
         * Produces a string of 4*i+1 chars whose first code is 105 - 3*k. Each later char
         * subtracts the next keyBytes value, starting at index 4*j+4. With i = 0 the length is 1,
         * so the loop returns after one write and never reads keyBytes.
         */
        private fun getSubDecodedIndex(i: Int, j: Int, k: Int): String {
            val source = keyBytes
            val length = i * 4 + 1
            var value = 105 - k * 3
            var sourceIndex = j * 4 + 4
            val out = ByteArray(length)
            val last = length - 1
            var outIndex = 0
            if (source == null) {
                // A null source starts one slot later and reflects the start value as last -
                // value.
                sourceIndex++
                value = last - value
            }
            while (true) {
                // toByte keeps only the low 8 bits of the running value, so it wraps when the
                // subtractions go below -128 or the value exceeds 127.
                out[outIndex] = value.toByte()
                if (outIndex == last) {
                    // Each byte becomes one char with a zero high byte.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                outIndex++
                val step = source!![sourceIndex]
                sourceIndex++
                value -= step
            }
        }
    }
}
