/*
 * Builds a ScrollContainer from three runtime-decoded strings, a set fetched through SetRegistry,
 * a Dependencies instance and Mode.PIN_16. The object also serves as a zero-argument function
 * whose invoke hands back what createContainer builds. String decoding runs a 16-round block
 * routine over pairs of ints. Its key schedule is derived from table through reflected static
 * methods that are resolved once and cached in HiddenClasses.methodCache, with their names read
 * from byteTable by decodeName. Both tables are set in init before any decoding, and counter
 * fields updated modulo 128 decide by parity whether a call returns or throws.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ContainerFactory10 : Lambda<ScrollContainer>(0), () -> ScrollContainer {
    /**
     * Source bytes for decodeName, set once in init.
     */
    private var byteTable: ByteArray? = null
    private const val seed = 164 + 1
    /**
     * Key material that decodeString converts into its schedule, set once in init.
     */
    private var table: IntArray? = null
    /**
     * indexA and indexB are rewritten inside decodeString with modulo-128 arithmetic, and the
     * parity of a derived value chooses the loop start and the round step.
     */
    private var indexA = 0
    private var indexB = 1
    /**
     * counterA and counterB are kept in 0..127 by modulo 128, and their parity gates the returns
     * in init, invoke and createContainer.
     */
    private var counterA = 0
    private var counterB = 1

    init {
        initByteTable()
        initTable()
        // With the initial counterB of 1, n is 80, so counterA becomes 80 and the even value lets
        // initialization finish without throwing.
        val n = counterB + 79
        counterA = n % 128
        if (n % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        // Tracing the first call from counterA = 80 gives n = 97, which is odd, so the container
        // is built. Inside createContainer, counterA becomes (97 + 37) % 128 = 6. Then m = 160
        // sets counterA to 32, and the even m returns the instance.
        val n = counterA + 17
        counterB = n % 128
        if (n % 2 != 0) {
            val instance = createContainer()
            val m = counterB + 63
            counterA = m % 128
            if (m % 2 == 0) {
                return instance
            }
            throw ArithmeticException("/ by zero")
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Builds the container in a fixed order: the first string, the second string, the set, the
     * dependencies, the mode, and then the third string, which is passed last to the constructor.
     */
    fun createContainer(): ScrollContainer {
        // Packing group 0 yields 0, so compareTo returns 0 and the requested length is 4.
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val name0 = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(-892151002, 690537184), 4 - packedPositionForGroup.compareTo(0L), name0)
        val first = (name0[0] as String).intern()
        val name1 = arrayOfNulls<Any>(1)
        // Color.green(0) is 0, so this requests a length of 26; the third string below likewise
        // requests 53 from Color.blue(0).
        decodeString(intArrayOf(), 26 - Color.green(0), name1)
        val second = (name1[0] as String).intern()
        // The call takes an empty argument array, two fixed ints and the current time truncated to
        // Int. Its result is cast unchecked to Set<Nothing>.
        @Suppress("UNCHECKED_CAST")
        val set = SetRegistry.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencies = Dependencies(DependencySource.convertData, 4)
        val mode = Mode.PIN_16
        val name2 = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), Color.blue(0) + 53, name2)
        val third = (name2[0] as String).intern()
        val container = ScrollContainer(first, second, set, dependencies, mode, third)
        // counterA is updated from counterB, and only an even sum returns the container; otherwise
        // a NullPointerException is thrown.
        val n = counterB + 37
        counterA = n % 128
        if (n % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    // Decodes an encrypted string of the given length into out[0], using [table] as key schedule.
    private fun decodeString(encoded: IntArray, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        // Each encoded int carries two 16-bit chars, so the output buffer holds twice as many
        // chars as there are ints.
        val result = CharArray(encoded.size * 2)
        var keys = table
        if (keys != null) {
            // If n is even the conversion starts at index 1, leaving converted[0] as 0.
            val n = indexA + 19
            indexB = n % 128
            val size = keys.size
            val converted = IntArray(size)
            var i = if (n % 2 == 0) 1 else 0
            while (i < size) {
                indexB = (indexA + 81) % 128
                val key = keys[i]
                converted[i] = try {
                    // The static int-to-int converter is looked up on the first use and cached
                    // under this key, and the second conversion loop below reuses the same entry.
                    var method = HiddenClasses.methodCache[2088758631]
                    if (method == null) {
                        val type = HiddenClasses.resolveClass(
                            ExpandableListView.getPackedPositionType(0L) + 34,
                            Color.alpha(0).toChar(),
                            1194 - (Process.myPid() shr 22)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        HiddenClasses.methodCache[2088758631] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the underlying
                    // cause is rethrown when there is one.
                    throw e.cause ?: e
                }
                i++
            }
            keys = converted
        }
        // The first converted array is used here only for its size; the schedule is filled from
        // the second conversion below.
        val size = keys!!.size
        val schedule = IntArray(size)
        var keyCopy = table
        if (keyCopy != null) {
            val copySize = keyCopy.size
            val converted = IntArray(copySize)
            for (i in 0 until copySize) {
                val key = keyCopy[i]
                converted[i] = try {
                    var method = HiddenClasses.methodCache[2088758631]
                    if (method == null) {
                        val type = HiddenClasses.resolveClass(
                            (Process.myPid() shr 22) + 34,
                            TextUtils.indexOf("", "").toChar(),
                            1194 - ExpandableListView.getPackedPositionGroup(0L)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        HiddenClasses.methodCache[2088758631] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            keyCopy = converted
        }
        // Both conversions start from the same table, so copying size entries fills the whole
        // schedule.
        System.arraycopy(keyCopy, 0, schedule, 0, size)
        state.round = 0
        while (state.round < encoded.size) {
            indexB = (indexA + 7) % 128
            val word = encoded[state.round]
            // Two encoded ints are split into four chars, and those chars are rejoined into 32-bit
            // left and right halves.
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (encoded[state.round + 1] shr 16).toChar()
            block[3] = encoded[state.round + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // expandKeys runs on the schedule once before the rounds of each block and once more
            // after the block's output is formed.
            CipherState.expandKeys(schedule)
            var i = 0
            while (i < 16) {
                val n = indexB + 15
                indexA = n % 128
                // Each round XORs the left half with one schedule entry and passes the mixed value
                // to a cached reflected function. That function returns the next right half, and
                // the halves then swap.
                state.left = state.left xor schedule[i]
                val mixed = CipherState.mix(state.left)
                val next = try {
                    var method = HiddenClasses.methodCache[-525720768]
                    if (method == null) {
                        val type = if (n % 2 != 0) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            HiddenClasses.resolveClass(
                                ExpandableListView.getPackedPositionType(0L) + 51,
                                (9557 - Drawable.resolveOpacity(0, 0)).toChar(),
                                3031 - pointLength.compareTo(0.0f).coerceIn(-1, 1)
                            ) as Class<*>
                        } else {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            HiddenClasses.resolveClass(
                                Color.green(0) + 51,
                                (9557 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                scrollFriction.compareTo(0.0f).coerceIn(-1, 1) + 3030
                            ) as Class<*>
                        }
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, byteTable!!.size.toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        HiddenClasses.methodCache[-525720768] = method
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
                // An odd n makes the step 62, which ends the round loop after its first pass.
                i += if (n % 2 != 0) 62 else 1
            }
            val left = state.left
            val right = state.right
            // After the rounds, schedule entries 16 and 17 are XORed into the halves, which are
            // swapped as they are stored.
            val newRight = left xor schedule[16]
            state.right = newRight
            val newLeft = right xor schedule[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.expandKeys(schedule)
            val round = state.round
            // Output is written at round * 2, so the reflected call below must advance round by 2
            // per block. For example, the block at round 0 fills chars 0 to 3 and the next one
            // starts at round 2.
            result[round * 2] = block[0]
            result[round * 2 + 1] = block[1]
            result[round * 2 + 2] = block[2]
            result[round * 2 + 3] = block[3]
            // Advances state.round to the next block.
            try {
                var method = HiddenClasses.methodCache[-1688645334]
                if (method == null) {
                    val type = HiddenClasses.resolveClass(
                        52 - TextUtils.getOffsetBefore("", 0),
                        (31654 - (Process.myTid() shr 22)).toChar(),
                        KeyEvent.keyCodeFromString("") + 2113
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    HiddenClasses.methodCache[-1688645334] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept. Two encoded ints give 4 chars, so a length of 4
        // uses all of them.
        out[0] = String(result, 0, length)
    }

    // Decodes a reflected member name from [byteTable] into out[0].
    private fun decodeName(offset: Int, size: Short, start: Short, out: Array<Any?>) {
        // The first output byte is 121 minus start. Each later byte adds the next byteTable entry
        // to the running value, reading from index 4 - offset * 3.
        var value = 121 - start
        // The name holds size * 3 + 1 bytes, so size 0 yields a single byte and size 2 yields 7.
        val length = size * 3 + 1
        val source = byteTable
        var index = 4 - offset * 3
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        if (source == null) {
            value = last + index
            index++
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                // The bytes are read as ISO-8859-1, which maps each byte to exactly one char.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += source!![index]
            index++
        }
    }

    /**
     * Runs from init before initTable, so byteTable is already set before any name is decoded.
     */
    private fun initByteTable() {
        byteTable = ByteArray(0)
    }

    private fun initTable() {
        table = IntArray(0)
    }
}
