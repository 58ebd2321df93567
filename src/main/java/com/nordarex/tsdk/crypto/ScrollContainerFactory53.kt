/*
 * Builds a ScrollContainer on demand. create() rebuilds two strings with decodeString and takes a
 * tag set from TagRegistry.resolve. It pairs them with a ParameterSpec of FieldKind.DEFAULT, -1,
 * -1, EntryMode.DEFAULT and an empty string, and invoke() lets the object act as a no-argument
 * function that returns that container. decodeString gets the string length, start position and
 * first char from static methods found by reflection, names each one through decodeBytes and
 * caches it in ReflectionCache.methods. It then reads the remaining chars backwards from
 * encodedBytes or encodedShorts. The companion init assigns the name table and keys before
 * INSTANCE is created, and the tick counters are shared mutable state, each updated as a sum
 * modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 and implements Function0, so an instance can be passed wherever a ()
 * -> Any? is expected; the companion builds one shared INSTANCE.
 */
internal class ScrollContainerFactory53 internal constructor() : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        // With callTickB at its initial 1, i is 46, so the even branch runs: create() builds the
        // container and the second sum, 70, is also even, so the plain return hands it back. An
        // odd first sum still calls create() but then throws NullPointerException instead of
        // returning.
        val i = callTickB + 45
        callTickA = i % 128
        if (i % 2 == 0) {
            val container = create()
            val i1 = callTickB + 69
            callTickA = i1 % 128
            if (i1 % 2 != 0) {
                val unused = 1 / 0
                return container
            }
            return container
        }
        create()
        throw NullPointerException()
    }

    fun create(): ScrollContainer {
        // Each seed mixes a fixed constant with a platform call result and is narrowed to the type
        // decodeString takes, so the xor mask keeps only its low 8 bits and the addend only its
        // low 16 bits.
        val xorMask = (KeyEvent.getDeadChar(0, 0) + 122).toByte()
        val lengthSeed = -7 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val charSeed = -2142628064 - ImageFormat.getBitsPerPixel(0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val startSeed = 1578777167 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val addend = (-19 - ImageFormat.getBitsPerPixel(0)).toShort()
        val out = arrayOfNulls<Any>(1)
        // decodeString returns nothing; it writes the rebuilt string into out[0], which is then
        // cast to String and interned.
        decodeString(xorMask, lengthSeed, charSeed, startSeed, addend, out)
        val s3 = (out[0] as String).intern()
        // The second string follows the same five-seed recipe with different constants and
        // platform calls.
        val xorMask2 = (-91 - Color.green(0)).toByte()
        val lengthSeed2 = View.resolveSize(0, 0) + 14
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val charSeed2 = -2142628054 + (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val startSeed2 = 1578777169 + (Process.myTid() shr 22)
        val addend2 = (TextUtils.lastIndexOf("", '0', 0) - 99).toShort()
        val out2 = arrayOfNulls<Any>(1)
        decodeString(xorMask2, lengthSeed2, charSeed2, startSeed2, addend2, out2)
        val s4 = (out2[0] as String).intern()
        // The cast checks only that the result is a Set; element types are not verified at
        // runtime, so a non-String element would fail only when it is read as a String.
        val tags = TagRegistry.resolve(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val credential = ParameterSpec(FieldKind.DEFAULT, -1, -1)
        val mode = EntryMode.DEFAULT
        val container = ScrollContainer(
            s3,
            s4,
            tags,
            credential,
            mode,
            ""
        )
        // This update only advances callTickA; the container is already built and is returned
        // unchanged.
        val i6 = callTickB + 75
        callTickA = i6 % 128
        return container
    }

    companion object {
        /**
         * Direct table reads and length or index arithmetic in decodeString unmask with xor MASK,
         * while the keys handed to the reflected methods are passed in their stored form.
         */
        private const val MASK = -0xF5BBA5CFBB5F587L

        /**
         * Read only by decodeBytes, as the running-difference table for method names.
         */
        private var methodNameTable: ByteArray? = null
        private var methodNameSeed: Int = 0
        private var firstCharKey: Int = 0
        /**
         * Char table for the byte path of decodeString; encodedShorts plays the same role when no
         * byte table is present.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null
        private var lengthKey: Int = 0
        private var offsetKey: Int = 0

        /**
         * tickA and tickB are updated by decodeString, each as a sum modulo 128, so they stay
         * within 0 to 127.
         */
        private var tickA: Int = 0

        private var tickB: Int = 1

        /**
         * Updated by invoke and create in the same way; callTickB is assigned only in init, so
         * every sum that starts from it is fixed.
         */
        private var callTickA: Int = 0
        private var callTickB: Int = 1

        @JvmField
        val INSTANCE: ScrollContainerFactory53

        /**
         * initNameTable and initKeys assign the table and keys that decodeBytes and decodeString
         * read, and both run before INSTANCE is created.
         */
        init {
            initNameTable()
            tickA = 0
            tickB = 1
            callTickA = 0
            callTickB = 1
            initKeys()
            INSTANCE = ScrollContainerFactory53()
            val i = callTickB + 21
            callTickA = i % 128
        }

        // Rebuilds a string from the encoded tables; its length, start index and first char come from methods looked up by reflection.
        private fun decodeString(xorMask: Byte, lengthSeed: Int, charSeed: Int, startSeed: Int, addend: Short, out: Array<Any?>) {
            val state = DecodeState()
            val b = StringBuilder()
            // The length comes from a static method that is looked up once by reflection and
            // cached under key 1450409688; later calls skip the class load and the name building.
            val lengthKeyValue = lengthKey
            var length: Int
            try {
                val args = arrayOf<Any?>(lengthSeed, lengthKeyValue)
                val methods = ReflectionCache.methods
                var method = methods[1450409688]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (Process.myPid() shr 22) + 67,
                        (TextUtils.getTrimmedLength("") + 38944).toChar(),
                        828 - ExpandableListView.getPackedPositionChild(0L)
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2 = b1
                    val nameOut = arrayOfNulls<Any>(1)
                    // With all arguments zero, decodeBytes produces a one-char name, because its
                    // length is size * 3 + 1.
                    decodeBytes(b1.toShort(), b2.toShort(), b2.toShort(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[1450409688] = method
                }
                // Invoking with a null receiver requires the target method to be static; the boxed
                // result is cast to Int.
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // An exception thrown inside the reflected method arrives wrapped in
                // InvocationTargetException, so rethrowing the cause surfaces the original error;
                // failures without a cause are rethrown as they are.
                throw e.cause ?: e
            }
            val isBytes: Boolean
            // A length of -1 selects the table path, where the real length is read from
            // encodedBytes or encodedShorts; any other value is used as the length directly.
            if (length == -1) {
                isBytes = true
            } else {
                val i4 = tickB + 29
                tickA = i4 % 128
                isBytes = false
            }
            if (isBytes) {
                var dBytes = encodedBytes
                if (dBytes != null) {
                    val i4 = tickA + 117
                    tickB = i4 % 128
                    val size = dBytes.size
                    val decoded = ByteArray(size)
                    // The start index depends on the parity of the counter sum, and each entry is
                    // mapped through a second reflected method cached under its own key.
                    var index = if (i4 % 2 != 0) 0 else 1
                    while (index < size) {
                        val value = dBytes[index]
                        val byteValue: Byte
                        try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods[41066018]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 27,
                                    (52538 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 2165
                                ) as Class<*>
                                val b2: Byte = 0
                                val b3 = (b2 + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(b2.toShort(), b3.toShort(), (b3 - 1).toByte().toShort(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                methods[41066018] = method
                            }
                            byteValue = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = byteValue
                        index++
                    }
                    // The mapped copy only decides which branch follows; the length read below
                    // still indexes encodedBytes itself.
                    dBytes = decoded
                }
                if (dBytes != null) {
                    val table = encodedBytes
                    val offsetKeyValue = offsetKey
                    val position: Int
                    try {
                        val args = arrayOf<Any?>(startSeed, offsetKeyValue)
                        val methods = ReflectionCache.methods
                        var method = methods[1450409688]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 66,
                                (38944 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                829 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val b1: Byte = 0
                            val b2 = b1
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(b1.toShort(), b2.toShort(), b2.toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[1450409688] = method
                        }
                        position = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Worked case: an unmasked table byte of 5 plus an unmasked lengthKey of 2
                    // gives 7. The sum is truncated back to a signed byte, so totals above 127
                    // wrap negative and then fail the length > 0 test.
                    length = ((table!![position].toLong() xor MASK).toInt().toByte() + (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length comes from encodedShorts at startSeed plus
                    // the unmasked offsetKey, truncated to a signed 16-bit value.
                    length = ((encodedShorts!![startSeed + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                        (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length skips decoding, and out[0] receives an empty string.
            if (length > 0) {
                // Reading starts at the far end and moves down. With length 4 on the short path,
                // the index starts at startSeed + offset + 2, and the loop reads that entry and
                // the two below it, one for each char after the first.
                state.index = startSeed + length - 2 + (offsetKey.toLong() xor MASK).toInt() + (if (isBytes) 1 else 0)
                val firstCharKeyValue = firstCharKey
                val res0: Any?
                try {
                    // The reflected call receives the shared state, charSeed, the stored
                    // firstCharKey and the builder. The builder it returns then gets state.current
                    // appended as the first char, which also seeds previous for the difference
                    // chain.
                    val args = arrayOf<Any?>(state, charSeed, firstCharKeyValue, b)
                    val methods = ReflectionCache.methods
                    var method = methods[1865008631]
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            42 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                            ImageFormat.getBitsPerPixel(0) + 183
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        methods[1865008631] = method
                    }
                    res0 = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (res0 as StringBuilder).append(state.current)
                state.previous = state.current
                // This unmasked copy is built only to test whether a byte table exists; the loop
                // below reads encodedBytes or encodedShorts directly and unmasks each entry
                // itself.
                var dBytes = encodedBytes
                if (dBytes != null) {
                    val size = dBytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val i5 = tickA + 97
                        tickB = i5 % 128
                        if (i5 % 2 == 0) {
                            decoded[index] = (dBytes[index].toLong() + MASK).toInt().toByte()
                            index = index shr 1
                            continue
                        }
                        decoded[index] = (dBytes[index].toLong() xor MASK).toInt().toByte()
                        index++
                    }
                    dBytes = decoded
                }
                val fromTable = dBytes != null
                state.count = 1
                // Each further char is the previous char's code plus a delta: the unmasked entry
                // plus addend, narrowed to the entry width and XORed with xorMask, where a
                // negative xorMask is sign-extended first. Example: previous 'A' (65), entry plus
                // addend 3 and xorMask 1 give 3 xor 1 = 2, so the next char is 'C'.
                while (state.count < length) {
                    if (fromTable) {
                        val raw = (encodedBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code + ((raw + addend).toByte().toInt() xor xorMask.toInt())).toChar()
                    } else {
                        val raw = (encodedShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code + ((raw + addend).toShort().toInt() xor xorMask.toInt())).toChar()
                    }
                    b.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // out[0] is written on every path that gets here, and it is empty when no chars were
            // produced.
            out[0] = b.toString()
        }

        /**
         * Keys are stored masked and are unmasked with MASK wherever decodeString does arithmetic
         * on them; a non-null encodedBytes selects the byte-table branches.
         */
        internal fun initKeys() {
            offsetKey = -1515204661
            lengthKey = 71961202
            firstCharKey = 2080367457
            encodedBytes = byteArrayOf()
        }

        // Builds a method name from the name table.
        private fun decodeBytes(start: Short, shift: Short, size: Short, out: Array<Any?>) {
            // Each byte after the first is the previous byte minus the next table entry, with
            // reads going forward from 4 - start * 4. length is size * 3 + 1, so size 2 gives
            // seven bytes.
            var position = 3 - start * 4
            val bs = methodNameTable
            val length = size * 3 + 1
            var byteIndex = shift * 3 + 102
            val dBytes = ByteArray(length)
            var i = 0
            // Without a table, the first byte becomes length minus the starting position; when
            // length is 1 the loop still ends before any read.
            if (bs == null) {
                byteIndex = -position + length
            }
            while (true) {
                position++
                val next = i + 1
                dBytes[i] = byteIndex.toByte()
                // The write comes before the end check, so exactly length bytes are stored and the
                // table is read length - 1 times.
                if (next == length) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(length) { (dBytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val value = bs!![position]
                i = next
                byteIndex = -value + byteIndex
            }
        }

        /**
         * Assigns the table that decodeBytes reads; the companion init runs this first.
         */
        internal fun initNameTable() {
            methodNameTable = byteArrayOf()
            methodNameSeed = 203
        }
    }
}
