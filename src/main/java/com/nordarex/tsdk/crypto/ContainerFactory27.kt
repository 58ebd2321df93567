/*
 * Builds a ModuleDescriptor whose name, label and description strings are produced at runtime by a
 * table-driven character decoder instead of being stored as literals. invoke hands off to the
 * build method, which calls decode three times, each with different arguments and a one-element
 * array that receives the string, and then combines the results with a feature set from
 * FeatureRegistry.dispatch, a PRIMARY dependency group and the DEFAULT container type. decode
 * fetches helper Methods from ReflectionCache under fixed integer keys, loading them and resolving
 * their names through decodeName the first time. The companion init must run initNameTable and
 * initTables before INSTANCE is created, because decode and decodeName read the tables and offsets
 * those methods set. The counter fields are shared mutable state that each call updates and that
 * only chooses branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * A zero-argument Kotlin function object that yields a ModuleDescriptor; the companion's INSTANCE
 * is the single instance its init creates.
 */
internal class ContainerFactory27 internal constructor() : Lambda<ModuleDescriptor>(0), Function0<ModuleDescriptor> {

    /**
     * Writes (callToggle + 75) % 128 into callCounter and returns the descriptor when that sum is
     * even; on an odd sum it builds the descriptor, discards it and throws NullPointerException.
     * Init leaves callToggle at 71, so the sum is 146, which is even, and the descriptor is
     * returned.
     */
    override fun invoke(): ModuleDescriptor {
        val step = callToggle + 75
        callCounter = step % 128
        if (step % 2 == 0) {
            return `decryptString$so_passport_Release`()
        }
        `decryptString$so_passport_Release`()
        throw NullPointerException()
    }

    /**
     * Each decode call differs only in the arguments built from platform calls and constants, and
     * the slot-0 String it writes is interned so that equal decoded strings share one pooled
     * instance.
     */
    fun `decryptString$so_passport_Release`(): ModuleDescriptor {
        val first = arrayOfNulls<Any>(1)
        decode(
            (-1 - TextUtils.lastIndexOf("", '0')).toByte(),
            -7402 - (ViewConfiguration.getEdgeSlop() shr 16),
            Color.red(0) + 902728964,
            -838178804 - Gravity.getAbsoluteGravity(0, 0),
            View.MeasureSpec.makeMeasureSpec(0, 0).toShort(),
            first
        )
        // The cast relies on decode always storing builder.toString() in slot 0 unless it throws.
        val name = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decode(
            (KeyEvent.getMaxKeyCode() shr 16).toByte(),
            -7402 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            KeyEvent.keyCodeFromString("") + 902728980,
            TextUtils.indexOf("", '0', 0, 0) - 838178799,
            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toShort(),
            second
        )
        val label = (second[0] as String).intern()
        // The cast is unchecked, so a set holding non-String elements would fail only when an
        // element is later read as a String.
        @Suppress("UNCHECKED_CAST")
        val features = FeatureRegistry.dispatch(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<String>
        val moduleDependencies = Dependencies(DependencyGroup.PRIMARY, 5)
        val type = ContainerType.DEFAULT
        val third = arrayOfNulls<Any>(1)
        decode(
            (KeyEvent.getMaxKeyCode() shr 16).toByte(),
            -7402 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            Process.getElapsedCpuTime().compareTo(0L) + 902728989,
            View.resolveSize(0, 0) - 838178773,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort(),
            third
        )
        val description = (third[0] as String).intern()
        val container = ModuleDescriptor(name, label, features, moduleDependencies, type, description)
        // Uses the same parity gate as invoke: with callToggle at 71 the sum is 170, which is
        // even, so the built container is returned.
        val step = callToggle + 99
        callCounter = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        // Xor mask applied to table entries and offsets.
        private const val TABLE_MASK = -0x0F5BBA5CFBB5F587L

        /**
         * Signed deltas that decodeName subtracts one by one from its seed byte.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        /**
         * Passed to the length lookup, and also XORed with TABLE_MASK to produce the addend used
         * when a length is read from the tables.
         */
        private var charOffset = 0
        /**
         * Passed unchanged to the reflected method that produces the first character of every
         * decoded string.
         */
        private var tableKey = 0
        /**
         * When null, decode takes its lengths and characters from shortTable instead.
         */
        private var byteTable: ByteArray? = null
        private var shortTable: ShortArray? = null
        /**
         * XORed with TABLE_MASK to shift both the table index a length is read from and the
         * starting index for characters.
         */
        private var indexOffset = 0

        // These counters only steer the branches taken below.
        private var decodeCounter = 0
        private var decodeToggle = 0
        private var callCounter = 0
        private var callToggle = 0

        /**
         * Assigned only in init, after both table setup methods have run.
         */
        @JvmField
        val INSTANCE: ContainerFactory27

        /**
         * Order matters: tables and offsets are filled before INSTANCE exists, and the last step
         * sets callToggle to (0 + 71) % 128 = 71, which fixes the branches taken by invoke and the
         * build method.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeToggle = 1
            callCounter = 0
            callToggle = 1
            initTables()
            INSTANCE = ContainerFactory27()
            val step = callCounter + 71
            callToggle = step % 128
            val parity = step % 2
        }

        @JvmStatic
        private fun decode(xorKey: Byte, lengthKey: Int, seed: Int, start: Int, addend: Short, result: Array<Any?>) {
            try {
                val state = DecoderState()
                val builder = StringBuilder()
                val offset = charOffset
                // On the first miss the class is loaded, the method name is rebuilt by decodeName
                // and the Method is cached, so later calls skip the reflective lookup.
                var lengthMethod = ReflectionCache.methods.get(1450409688)
                if (lengthMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        67 - KeyEvent.normalizeMetaState(0),
                        (38944 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                        Color.rgb(0, 0, 0) + 16778045
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, nameOut)
                    lengthMethod = cls.getMethod(
                        nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    ReflectionCache.methods.put(1450409688, lengthMethod)
                }
                var length = (lengthMethod as Method).invoke(null, lengthKey, offset) as Int
                // The -1 sentinel selects the table-driven length path below.
                val fromTable = length == -1
                if (fromTable) {
                    var table = byteTable
                    if (table != null) {
                        val size = table.size
                        val decoded = ByteArray(size)
                        var position = 0
                        while (position < size) {
                            val step = decodeCounter + 85
                            decodeToggle = step % 128
                            if (step % 2 != 0) {
                                val raw = table[position]
                                var byteMethod = ReflectionCache.methods.get(41066018)
                                if (byteMethod == null) {
                                    val cls = ReflectionCache.loadClass(
                                        SystemClock.uptimeMillis().compareTo(0L) + 26,
                                        (52538 - KeyEvent.keyCodeFromString("")).toChar(),
                                        2165 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, nameOut)
                                    byteMethod = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionCache.methods.put(41066018, byteMethod)
                                }
                                // Each raw table byte is passed through the reflected single-int
                                // method, and the result fills the same position in a fresh array.
                                decoded[position] = (byteMethod as Method).invoke(null, raw.toInt()) as Byte
                                position++
                                continue
                            }
                            val raw = table[position]
                            var byteMethod = ReflectionCache.methods.get(41066018)
                            if (byteMethod == null) {
                                val cls = ReflectionCache.loadClass(
                                    27 - View.resolveSize(0, 0),
                                    (View.MeasureSpec.makeMeasureSpec(0, 0) + 52538).toChar(),
                                    2165 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, nameOut)
                                byteMethod = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(41066018, byteMethod)
                            }
                            // The position is not advanced on this path.
                            decoded[position] = (byteMethod as Method).invoke(null, raw.toInt()) as Byte
                        }
                        table = decoded
                    }
                    if (table != null) {
                        val raw = byteTable
                        val indexKey = indexOffset
                        var indexMethod = ReflectionCache.methods.get(1450409688)
                        if (indexMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                (Process.myPid() shr 22) + 67,
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 38944).toChar(),
                                829 - TextUtils.getTrimmedLength("")
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, nameOut)
                            indexMethod = cls.getMethod(
                                nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(1450409688, indexMethod)
                        }
                        // The same reflected two-int method used for the length turns (start,
                        // indexOffset) into the table index.
                        val tableIndex = (indexMethod as Method).invoke(null, start, indexKey) as Int
                        // The length is the low byte of (entry XOR mask) plus (charOffset XOR
                        // mask), truncated again to a byte, so it lies in -128..127, and any value
                        // of zero or below yields an empty string.
                        length = ((raw!![tableIndex].toLong() xor TABLE_MASK).toInt().toByte() +
                                (charOffset.toLong() xor TABLE_MASK).toInt()).toByte().toInt()
                    } else {
                        // Short-table variant: it reads at start + (indexOffset XOR mask) and
                        // truncates to a short, giving lengths up to 32767.
                        length = ((shortTable!![start + (indexOffset.toLong() xor TABLE_MASK).toInt()].toLong()
                                xor TABLE_MASK).toInt().toShort() +
                                (charOffset.toLong() xor TABLE_MASK).toInt()).toShort().toInt()
                    }
                }
                // When the length is zero or negative nothing is appended, and result[0] becomes
                // the empty builder's string.
                if (length > 0) {
                    val step = decodeCounter + 87
                    decodeToggle = step % 128
                    val parity = step % 2
                    // The index begins at the slot of the last character and counts down; the
                    // table-driven length path shifts it by one.
                    state.index = start + length - 2 + (indexOffset.toLong() xor TABLE_MASK).toInt() +
                            (if (fromTable) 1 else 0)
                    val key = tableKey
                    var firstCharMethod = ReflectionCache.methods.get(1865008631)
                    if (firstCharMethod == null) {
                        val cls = ReflectionCache.loadClass(
                            40 - TextUtils.indexOf("", '0'),
                            (Process.myTid() shr 22).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 182
                        ) as Class<*>
                        firstCharMethod = cls.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methods.put(1865008631, firstCharMethod)
                    }
                    // The reflected call sets state.current from seed and tableKey and returns the
                    // builder, and that first character is appended to it.
                    val target = (firstCharMethod as Method).invoke(null, state, seed, key, builder)
                    (target as StringBuilder).append(state.current)
                    state.previous = state.current
                    var table = byteTable
                    if (table != null) {
                        val copyStep = decodeCounter + 13
                        decodeToggle = copyStep % 128
                        val size = table.size
                        val decoded = ByteArray(size)
                        // When copyStep is even the copy starts at 1, leaving decoded[0] as zero.
                        var position = if (copyStep % 2 == 0) 1 else 0
                        while (position < size) {
                            val loopStep = decodeCounter + 97
                            decodeToggle = loopStep % 128
                            val loopParity = loopStep % 2
                            decoded[position] = (table[position].toLong() xor TABLE_MASK).toInt().toByte()
                            position++
                        }
                        table = decoded
                    }
                    // Fixed once per call, so every character after the first comes from the same
                    // table.
                    val useBytes = table != null
                    state.count = 1
                    while (state.count < length) {
                        val loopStep = decodeToggle + 71
                        decodeCounter = loopStep % 128
                        val loopParity = loopStep % 2
                        if (useBytes) {
                            // For example, previous 'A' (65), a truncated value+addend of 3 and
                            // xorKey 1 give 3 XOR 1 = 2, so the current character is 67, 'C'.
                            val value = (byteTable!![state.index--].toLong() xor TABLE_MASK).toInt().toByte()
                            state.current = state.previous + ((value + addend).toByte().toInt() xor xorKey.toInt())
                        } else {
                            val value = (shortTable!![state.index--].toLong() xor TABLE_MASK).toInt().toShort()
                            state.current = state.previous + ((value + addend).toShort().toInt() xor xorKey.toInt())
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                    }
                }
                result[0] = builder.toString()
            } catch (e: Throwable) {
                // Reflected calls wrap their failures in InvocationTargetException, so the
                // underlying cause is rethrown when present, and any other throwable is rethrown
                // as is.
                throw e.cause ?: e
            }
        }

        @JvmStatic
        internal fun initTables() {
            // Sets the offsets and key that decode reads; none of them is used directly but only
            // after XOR with TABLE_MASK or as an argument to the reflected helpers.
            indexOffset = 901750157
            charOffset = 71964304
            shortTable = shortArrayOf()
            tableKey = -830768820
        }

        @JvmStatic
        private fun decodeName(count: Byte, offset: Short, base: Byte, out: Array<Any?>) {
            var tableIndex = 4 - offset * 4
            val table = nameTable
            val size = count * 4 + 1
            val seed = 105 - base * 3
            val bytes = ByteArray(size)
            var current = size - 1
            run {
                var step: Int
                var position: Int
                val last: Int
                if (table == null) {
                    step = tableIndex
                    position = 0
                    last = current
                } else {
                    bytes[0] = seed.toByte()
                    position = 1
                    if (0 == current) {
                        return@run
                    }
                    step = table[tableIndex].toInt()
                    last = current
                    current = seed
                }
                while (true) {
                    tableIndex++
                    val written = position
                    current += -step
                    bytes[written] = current.toByte()
                    position = written + 1
                    // The loop stops after writing index last, which is size - 1, so exactly size
                    // bytes are filled.
                    if (written == last) {
                        break
                    }
                    step = table!![tableIndex].toInt()
                }
            }
            @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            out[0] = java.lang.String(bytes, 0).toString()
        }

        @JvmStatic
        internal fun initNameTable() {
            // Must run before any decodeName call, because decodeName reads nameTable at call
            // time.
            nameTable = byteArrayOf()
            nameTableSeed = 51
        }
    }
}
