/*
 * Builds a ContainerSpec whenever the object is invoked. createSpec decodes three strings with
 * decodeString, takes a string set from Registry.lookup, and adds a default DependencySpec and
 * Mode. decodeString splits packed ints into 16-bit chars and runs each pair of ints through
 * sixteen keyed rounds. It finds its helper methods by reflection, caches them in
 * ReflectionCache.methodCache under fixed ids, and gets their names from decodeChunk, which reads
 * decodeKey. The init block must set decodeKey and intTable before any of this runs, and every
 * update to the counters and slots reduces its value mod 128.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing Function0<Any> lets callers use this object as a () -> Any, and each call returns a
 * new ContainerSpec.
 */
internal object ContainerFactory83 : Function0<Any> {

    /**
     * decodeChunk reads these key bytes, and their size supplies the seed for one method name, so
     * init() must set them before the first reflective lookup.
     */
    private var decodeKey: ByteArray? = null
    /**
     * decodeString reads the round keys from here through `!!`, so initTable must run before any
     * decoding.
     */
    private var intTable: IntArray? = null
    private var counterA = 0
    private var counterB = 1
    private var slotA = 0
    private var slotB = 1

    /**
     * The order matters because init() fills decodeKey and initTable fills intTable before
     * createSpec can use either one.
     */
    init {
        init()
        counterA = 0
        counterB = 1
        slotA = 0
        slotB = 1
        initTable()
        // slotA is 0 here, so seed is 119 and slotB becomes 119.
        val seed = slotA + 119
        slotB = seed % 128
        // Opaque predicate; seed is odd here, so this never throws
        if (seed % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes a string packed two chars per int; each pair of ints runs through 16 keyed rounds.
    private fun decodeString(arr: IntArray, len: Int, result: Array<Any?>) {
        val scope = BlockState()
        val temp = CharArray(4)
        val out = CharArray(arr.size * 2)

        // The cache keeps the reflective lookup for id 2088758631 after the first miss, so the
        // class load and name decode happen once per cache entry.
        var table = intTable
        if (table != null) {
            val mapped = IntArray(table.size)
            for (index in table.indices) {
                val value = table[index]
                mapped[index] = try {
                    val args = arrayOf<Any?>(value)
                    val cache = ReflectionCache.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 34,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1194
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Rethrowing the cause means callers see the invoked method's own exception
                    // and not the reflection wrapper.
                    throw e.cause ?: e
                }
            }
            table = mapped
        }

        // Only the size of the first mapped table is used below, and it fixes how many round keys
        // are copied.
        val length = table!!.size
        val expanded = IntArray(length)
        // The second pass maps intTable again with the same cached method, and this result is the
        // one that becomes the round keys.
        var encoded = intTable
        if (encoded != null) {
            val modEncoded = IntArray(encoded.size)
            for (index in encoded.indices) {
                val next = counterA + 125
                counterB = next % 128
                val value = encoded[index]
                modEncoded[index] = try {
                    val args = arrayOf<Any?>(value)
                    val cache = ReflectionCache.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            33 - TextUtils.lastIndexOf("", '0'),
                            (android.os.Process.myTid() shr 22).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1194
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[2088758631] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            encoded = modEncoded
        }

        // Both arrays come from intTable, so they have the same length and the copy fills expanded
        // completely.
        encoded!!.copyInto(expanded, destinationOffset = 0, startIndex = 0, endIndex = length)

        scope.index = 0
        // arr is read two ints at a time, so its size must be even, or arr[scope.index + 1] goes
        // out of bounds on the last pass.
        while (scope.index < arr.size) {
            val word = arr[scope.index]
            // Each int splits into its high and low 16 bits, so the word 0x00410042 gives the
            // chars 'A' and 'B'.
            temp[0] = (word shr 16).toChar()
            temp[1] = word.toChar()
            temp[2] = (arr[scope.index + 1] shr 16).toChar()
            temp[3] = arr[scope.index + 1].toChar()

            // Joining the two 16-bit chars back together gives exactly the original int, so left
            // equals arr[scope.index].
            scope.left = (temp[0].code shl 16) + temp[1].code
            scope.right = (temp[2].code shl 16) + temp[3].code

            BlockState.reverseKeys(expanded)
            // The rounds use expanded[0] to [15] and the whitening step uses [16] and [17], so the
            // key table needs at least 18 entries.
            for (i in 0 until 16) {
                scope.left = scope.left xor expanded[i]
                val x = BlockState.mix(scope.left)
                val mixed = try {
                    val args = arrayOf<Any?>(scope, x, scope, scope)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-525720768]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 51,
                            (android.os.Process.getGidForName("") + 9558).toChar(),
                            3031 - (android.os.Process.myPid() shr 22)
                        ) as Class<*>
                        val keySize = decodeKey!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The seed is the size of decodeKey and the value is four less than that,
                        // so this name depends on the key's length.
                        decodeChunk(0, keySize, (keySize - 4).toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-525720768] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The halves swap each round, and the reflective result becomes the new right
                // half.
                scope.left = scope.right
                scope.right = mixed
                val next = counterB + 79
                counterA = next % 128
            }
            // Keys 16 and 17 whiten the halves after the last round, and the swap below cancels
            // the swap from that round.
            scope.left = scope.left xor expanded[16]
            scope.right = scope.right xor expanded[17]

            val tmp = scope.left
            scope.left = scope.right
            scope.right = tmp

            temp[0] = (scope.left ushr 16).toChar()
            temp[1] = scope.left.toChar()
            temp[2] = (scope.right ushr 16).toChar()
            temp[3] = scope.right.toChar()

            BlockState.reverseKeys(expanded)

            // Each int gives two chars, so the pair at index 2 writes out[4] through out[7].
            val pos = scope.index * 2
            out[pos] = temp[0]
            out[pos + 1] = temp[1]
            out[pos + 2] = temp[2]
            out[pos + 3] = temp[3]

            // Advances scope.index to the next pair
            try {
                // The helper gets scope twice and is cached under id -1688645334, and the loop
                // stops only when that call moves scope.index past arr.size.
                val args = arrayOf<Any?>(scope, scope)
                val cache = ReflectionCache.methodCache
                var method = cache[-1688645334]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52,
                        (31654 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                        2113 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(0, 1, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1688645334] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // len cuts the result to size and must not be more than 2 * arr.size, or the String
        // constructor throws.
        result[0] = String(out, 0, len)
    }

    override fun invoke(): Any {
        // On the first call slotB is 119, so slotA becomes 0, createSpec sets slotB to 69, and the
        // step below then sets slotB to 31.
        slotA = (slotB + 9) % 128
        val spec = createSpec()
        val next = slotA + 31
        slotB = next % 128
        // Opaque predicate; slotA is always even here, so this never throws
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return spec
    }

    fun createSpec(): ContainerSpec {
        var data = intArrayOf(-595904744, -2104589818)
        // At position 0L, getPackedPositionChild gives -1, so the length here is 4, which matches
        // the four chars that two ints decode to.
        val arg0Enc = (3 - ExpandableListView.getPackedPositionChild(0L))
        val decodedBuf = arrayOfNulls<Any>(1)
        decodeString(data, arg0Enc, decodedBuf)
        val arg0Char = (decodedBuf[0] as String).intern()

        data = intArrayOf()
        // TextUtils.lastIndexOf finds no '0' in the empty string and gives -1, so the length is
        // 35.
        val arg1Enc = (36 + TextUtils.lastIndexOf("", '0'))
        decodeString(data, arg1Enc, decodedBuf)
        val arg1Char = (decodedBuf[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val arg2 = Registry.lookup(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>

        val arg3 = DependencySpec(DependencyKind.DEFAULT, 2)
        val arg4 = Mode.DEFAULT

        data = intArrayOf()
        val arg5Enc = (MotionEvent.axisFromString("") + 66)
        decodeString(data, arg5Enc, decodedBuf)
        val arg5Char = (decodedBuf[0] as String).intern()

        val spec = ContainerSpec(arg0Char, arg1Char, arg2, arg3, arg4, arg5Char)
        slotB = (slotA + 69) % 128
        return spec
    }

    private fun initTable() {
        intTable = intArrayOf()
    }

    private fun decodeChunk(length: Short, seed: Byte, value: Byte, result: Array<Any?>) {
        // The first output byte is this starting state, and each later byte subtracts the next key
        // byte, starting from cursor.
        var state = 121 - seed
        var cursor = 4 - value * 2
        val key = decodeKey
        // A length of 0 gives a one-byte buffer, so the loop stores one byte and exits without
        // reading key.
        val buffer = ByteArray(length * 3 + 1)
        val last = buffer.lastIndex
        var index = 0

        // When no key is set, the cursor moves on by one and the state restarts from last - start,
        // and any length above 0 would then reach key!!.
        if (key == null) {
            val start = cursor
            cursor++
            state = last - start
        }
        while (true) {
            buffer[index] = state.toByte()
            if (index == last) {
                break
            }
            index++
            val delta = key!![cursor]
            cursor++
            state -= delta
        }
        // Each byte becomes the char with the same low eight bits
        result[0] = String(buffer, Charsets.ISO_8859_1)
    }

    /**
     * This sets an empty key, so decodeKey!!.size is 0 for the lookup that uses the key's size as
     * a seed.
     */
    private fun init() {
        decodeKey = byteArrayOf()
    }
}
