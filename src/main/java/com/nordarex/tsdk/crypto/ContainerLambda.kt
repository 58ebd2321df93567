/*
 * Builds a ContainerInfo on request. invoke hands off to create, which decodes three strings, gets
 * an integer set from SetFactory.dispatch, and combines them with default Options and Variant.
 * decodeString runs a sixteen-round split-block routine over pairs of ints, looking up its round
 * and advance steps by reflection through RuntimeClasses and caching each Method under a fixed
 * key. decodeName rebuilds the names of those reflected methods from nameTable. Plain counters in
 * the object, updated on every call, choose between branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.math.sign

/**
 * Implementing Function0 lets this object be passed wherever a no-argument function returning
 * ContainerInfo is expected.
 */
internal object ContainerLambda : Function0<ContainerInfo> {

    /**
     * decodeName walks these bytes, subtracting each one from a running value to produce the next
     * character.
     */
    private var nameTable: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Raw round keys. decodeString runs them through a reflected int-to-int method before using
     * them.
     */
    private var keyTable: IntArray? = null
    /**
     * decodeState and decodeStep are kept modulo 128. The parity of decodeState plus 75 chooses
     * the branch in the second key-mapping loop.
     */
    private var decodeState: Int = 0
    private var decodeStep: Int = 0
    private var invokeState: Int = 0
    private var invokeStep: Int = 0

    /**
     * Both tables are filled here, so they exist before the first create call reaches decodeString
     * or decodeName.
     */
    init {
        initNameTable()
        decodeState = 0
        decodeStep = 1
        invokeState = 0
        invokeStep = 1
        initKeyTable()
        // invokeStep is 1 at this point, so invokeState becomes 108.
        val step = invokeStep + 107
        invokeState = step % 128
    }

    /**
     * With invokeStep left at 1 by init, next is 14, which is even, so the container from create
     * is returned.
     */
    override fun invoke(): ContainerInfo {
        val step = invokeStep + 5
        invokeState = step % 128
        val container = create()
        val next = invokeStep + 13
        invokeState = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun create(): ContainerInfo {
        // elapsedRealtime counts milliseconds since boot, so it is positive on a running device,
        // sign is 1 and the requested length is 2.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(1609505590, 1933666521), 3 - elapsedRealtime.sign, firstOut)
        // Interning makes equal decoded strings share one instance.
        val first = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        // getPackedPositionGroup(0L) is 0, so the requested length is 27.
        decodeString(intArrayOf(), 27 - ExpandableListView.getPackedPositionGroup(0L), secondOut)
        val second = (secondOut[0] as String).intern()

        // The cast is unchecked, so an element of the wrong type only fails later, when it is read
        // as Int.
        @Suppress("UNCHECKED_CAST")
        val features = SetFactory.dispatch(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Int>
        val options = Options(OptionKind.DEFAULT, -1, -1)
        val variant = Variant.DEFAULT

        val thirdOut = arrayOfNulls<Any>(1)
        // For any key repeat delay below 65536 ms the shift gives 0, so the length is 146.
        decodeString(intArrayOf(), 146 - (ViewConfiguration.getKeyRepeatDelay() shr 16), thirdOut)
        val third = (thirdOut[0] as String).intern()

        val container = ContainerInfo(first, second, features, options, variant, third)
        val step = invokeStep + 77
        invokeState = step % 128
        // With invokeStep at 1, step is 78 and 78 % 2 is 0, so the container is returned.
        if (step % 2 != 1) {
            return container
        }
        throw ArithmeticException("/ by zero")
    }

    // Decodes an encrypted string in blocks of two ints; the round steps are resolved by reflection.
    private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
        // The reflected round and advance methods receive state itself, read its halves and index,
        // and may change them.
        val state = CipherState()
        val block = CharArray(4)
        val chars = CharArray(data.size * 2)
        // This first mapping pass only decides how many keys are copied, because size below is
        // read from its result.
        var table = keyTable
        if (table != null) {
            val count = table.size
            val mapped = IntArray(count)
            for (index in 0 until count) {
                val value: Int
                try {
                    val args = arrayOf<Any?>(table[index])
                    val cache = RuntimeClasses.methodCache
                    // Three lookups share cache key 2088758631, so the first to run stores the
                    // Method and the others reuse it.
                    var method = cache[2088758631]
                    if (method == null) {
                        val type = RuntimeClasses.loadClass(
                            View.getDefaultSize(0, 0) + 34,
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                            1194 - View.getDefaultSize(0, 0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameOut)
                        // getMethod finds only public methods. The call below passes a null
                        // receiver, so the method must be static.
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    value = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps InvocationTargetException, so callers see the
                    // exception thrown by the reflected method.
                    throw e.cause ?: e
                }
                mapped[index] = value
            }
            table = mapped
        }
        val size = table!!.size
        val keys = IntArray(size)
        // The second pass maps the original keyTable again, and its result supplies the actual
        // round keys.
        var source = keyTable
        if (source != null) {
            val start = decodeStep + 27
            decodeState = start % 128
            val count = source.size
            val mapped = IntArray(count)
            var index = 0
            while (index < count) {
                val step = decodeState + 75
                decodeStep = step % 128
                // On a first call decodeStep is 1, so decodeState is 28 and step is 103, which is
                // odd. decodeState stays the same inside the loop, so every index takes the same
                // branch.
                if (step % 2 == 0) {
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(source[index])
                        val cache = RuntimeClasses.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val type = RuntimeClasses.loadClass(
                                34 - ExpandableListView.getPackedPositionGroup(0L),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                View.resolveSize(0, 0) + 1194
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                    index = index shl 1
                } else {
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(source[index])
                        val cache = RuntimeClasses.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val type = RuntimeClasses.loadClass(
                                34 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (1 - SystemClock.elapsedRealtimeNanos().sign).toChar(),
                                1193 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                    index++
                }
            }
            val end = decodeState + 47
            decodeStep = end % 128
            source = mapped
        }
        // keyTable must hold at least 18 entries, because the rounds read keys[0] through keys[15]
        // and the final step reads keys[16] and keys[17].
        System.arraycopy(source, 0, keys, 0, size)
        state.index = 0
        // Each pass consumes data[index] and data[index + 1], so data needs an even length.
        while (true) {
            val index = state.index
            if (index >= data.size) {
                // Only the first length characters of the decoded buffer become the result.
                out[0] = String(chars, 0, length)
                return
            }
            val word = data[index]
            // Each int is split into its high and low 16 bits. For example, 0x12345678 becomes
            // 0x1234 and 0x5678. The two parts are joined again below, so left equals data[index]
            // and right equals data[index + 1].
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (data[index + 1] shr 16).toChar()
            block[3] = data[index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // keys goes through CipherState.swapKeys before the rounds and again once the output
            // block is built.
            CipherState.swapKeys(keys)
            var round = 0
            // In each round, left is XORed with keys[round] and mixed. The reflected result
            // becomes the new right, and the old right becomes left.
            while (round < 16) {
                state.left = state.left xor keys[round]
                val mixed = CipherState.mix(state.left)
                val result: Int
                try {
                    val args = arrayOf<Any?>(state, mixed, state, state)
                    val cache = RuntimeClasses.methodCache
                    var method = cache[-525720768]
                    if (method == null) {
                        val type = RuntimeClasses.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51,
                            (9557 - Color.blue(0)).toChar(),
                            3032 - ViewConfiguration.getZoomControlsTimeout().sign
                        ) as Class<*>
                        // The name table's size becomes the shift, and that size minus 4 sets how
                        // many characters decodeName produces.
                        val nameLength = nameTable!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, nameLength, (nameLength - 4).toByte(), nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-525720768] = method
                    }
                    result = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
                round++
                val step = decodeState + 115
                decodeStep = step % 128
            }
            // The halves swap places while being XORed with keys[16] and keys[17].
            val left = state.left
            val right = state.right
            val newRight = left xor keys[16]
            state.right = newRight
            val newLeft = right xor keys[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.swapKeys(keys)
            // The four writes at position * 2 stay inside chars only if the reflected call below
            // advances state.index by 2 per block. That call is also the only thing that ends the
            // loop.
            val position = state.index
            chars[position * 2] = block[0]
            chars[position * 2 + 1] = block[1]
            chars[position * 2 + 2] = block[2]
            chars[position * 2 + 3] = block[3]
            try {
                val args = arrayOf<Any?>(state, state)
                val cache = RuntimeClasses.methodCache
                var method = cache[-1688645334]
                if (method == null) {
                    val type = RuntimeClasses.loadClass(
                        100 - AndroidCharacter.getMirror('0').code,
                        (31653 - ExpandableListView.getPackedPositionForChild(0, 0).sign).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2113
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[-1688645334] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    internal fun initKeyTable() {
        keyTable = intArrayOf()
    }

    // Builds a method name from the name table; each byte becomes a char with a zero high byte.
    private fun decodeName(offset: Byte, shift: Byte, size: Byte, out: Array<Any?>) {
        // The output length is size * 4 + 1. decodeName(0, 0, 0) yields one character, computed as
        // 121 minus shift, and never reads the table.
        val length = size * 4 + 1
        val table = nameTable
        var value = 121 - shift
        // position is incremented before each read, so the first table byte read is at 4 - offset
        // * 4.
        var position = 3 - offset * 4
        val bytes = ByteArray(length)
        val last = length - 1
        var index: Int
        // When there is no table, the start value is lowered by last.
        if (table == null) {
            value += -last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            position++
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // Masking with 0xff maps each byte to a character code from 0 to 255, so no sign
                // extension occurs.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value += -table!![position]
            index = next
        }
    }

    internal fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 252
    }
}
