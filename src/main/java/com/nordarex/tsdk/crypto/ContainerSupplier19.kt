/*
 * Builds a ContainerDescriptor from three strings decrypted at run time, a set returned by
 * SetProvider.dispatch, a default ModeSetting and Level.DEFAULT. Each string comes from
 * decryptToString, which loads its round keys from decodedData through a reflected lookup per
 * element, then runs each pair of ints through 16 Feistel rounds whose round function is also
 * called by reflection. Reflected Method objects are cached in ReflectCache.cache under fixed int
 * keys, and their names come from buildLookupName over encodedData. Construction runs initData
 * before initKeys, so both arrays are set before any decryption.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0

internal object ContainerSupplier19 : Function0<ContainerDescriptor> {
    /**
     * Source bytes for buildLookupName; set by initData and read with !! in lookupIntArg, so it
     * must be set before that call.
     */
    private var encodedData: ByteArray? = null
    private var magic = 0
    /**
     * Raw key words; each is passed through lookupIntArg before use, and a null value makes
     * decryptToString throw at the size read.
     */
    private var decodedData: IntArray? = null
    /**
     * counterA and counterB are kept modulo 128 inside decryptToString; only the parity of
     * counterA + 81 matters, choosing the start index of the first resolve loop.
     */
    private var counterA = 0
    private var counterB = 0
    /**
     * stateA and stateB are kept modulo 128 by init, invoke and createContainer, and their parity
     * decides whether a NullPointerException is thrown.
     */
    private var stateA = 0
    private var stateB = 0

    /**
     * With stateA at 0, step is 69, which is odd, so construction does not throw.
     */
    init {
        initData()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        initKeys()
        val step = stateA + 69
        stateB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * From stateA 0: stateB becomes 23, createContainer sets it to 31, next is 148 and stateA
     * becomes 20; next has the same parity as stateA, and an even stateA stays even, so the throw
     * is skipped.
     */
    override fun invoke(): ContainerDescriptor {
        val step = stateA + 23
        stateB = step % 128
        val result = createContainer()
        val next = stateB + 117
        stateA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    fun createContainer(): ContainerDescriptor {
        val firstData = intArrayOf(-2034609913, -259686369)
        // Color.green(0) is 0, so four chars are kept, exactly the two chars per int that the
        // two-int input yields.
        val firstLength = 4 - Color.green(0)
        val firstResult = arrayOfNulls<Any>(1)
        decryptToString(firstData, firstLength, firstResult)
        val first = (firstResult[0] as String).intern()

        val secondData = intArrayOf()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // The length is 24, 25 or 26 depending on the sign of the elapsed CPU time.
        val secondLength = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 25
        val secondResult = arrayOfNulls<Any>(1)
        decryptToString(secondData, secondLength, secondResult)
        val second = (secondResult[0] as String).intern()

        val provider = SetProvider
        // Passes an empty argument array, two fixed ints and the low 32 bits of the current time;
        // the result must be a Set or the cast throws.
        val data = SetProvider.dispatch(arrayOfNulls<Any>(0), 410384465, -410384462,
            System.currentTimeMillis().toInt()) as Set<*>
        val setting = ModeSetting(Mode.DEFAULT, -1, -1)
        val level = Level.DEFAULT

        val thirdData = intArrayOf()
        // Color.rgb(0, 0, 0) is opaque black, -16777216, so the length is 98.
        val thirdLength = Color.rgb(0, 0, 0) + 16777314
        val thirdResult = arrayOfNulls<Any>(1)
        decryptToString(thirdData, thirdLength, thirdResult)
        val third = (thirdResult[0] as String).intern()

        // The last constructor parameter keeps its default value.
        val result = ContainerDescriptor(first, second, data, setting, level, third)
        val step = stateA + 31
        stateB = step % 128
        return result
    }

    // Decrypts pairs of ints with a 16-round Feistel cipher and stores the first num1 chars in result[0].
    private fun decryptToString(data: IntArray, num1: Int, result: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        val output = CharArray(data.size * 2)

        var decoded = decodedData
        if (decoded != null) {
            val step = counterA + 81
            counterB = step % 128
            val size = decoded.size
            val resolved = IntArray(size)
            // When step is even, index 0 is skipped and resolved[0] stays 0; this copy only
            // supplies the size used below.
            var i = if (step % 2 == 0) 1 else 0
            while (i < size) {
                resolved[i] = lookupIntArg(decoded[i])
                i++
                val next = counterA + 75
                counterB = next % 128
            }
            decoded = resolved
        }

        val size = decoded!!.size
        val key = IntArray(size)
        // Resolves every element again, and this second copy becomes the key; at least 18 entries
        // are needed since the rounds read key[0..15] and the final step reads key[16] and
        // key[17].
        var newDecoded = decodedData
        if (newDecoded != null) {
            val step = counterA + 1
            counterB = step % 128
            val resolved = IntArray(newDecoded.size)
            for (i in newDecoded.indices) {
                resolved[i] = lookupIntArg(newDecoded[i])
            }
            val next = counterB + 17
            counterA = next % 128
            newDecoded = resolved
        }

        System.arraycopy(newDecoded, 0, key, 0, size)
        state.index = 0
        val step = counterB + 25
        counterA = step % 128

        // The loop reads data[index + 1] and writes output[index * 2 .. index * 2 + 3], so data
        // must have an even length and the reflected call at the end of the body must move
        // state.index on by two.
        while (state.index < data.size) {
            val index = state.index
            val word = data[index]
            // Splitting into 16-bit chars and joining them again gives back the original int, so
            // left equals data[index] and right equals data[index + 1].
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (data[index + 1] shr 16).toChar()
            block[3] = data[index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // Paired with the call after the rounds so that each block starts from the same key
            // order.
            CipherState.reverseKeys(key)

            for (round in 0 until 16) {
                state.left = state.left xor key[round]
                val mixed = CipherState.mix(state.left)
                // The reflected round function receives the state and the mixed left half; its Int
                // result becomes the new right half after the swap.
                val next = try {
                    val cache = ReflectCache.cache
                    var method = cache[-525720768]
                    if (method == null) {
                        val owner = ReflectCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 51,
                            (9557 - View.MeasureSpec.getSize(0)).toChar(),
                            TextUtils.lastIndexOf("", '0') + 3032
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildLookupName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java,
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[-525720768] = method
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflective failure, so callers see the exception
                    // raised inside the invoked method rather than its wrapper.
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
            }

            // Undoes the swap made in the last round and whitens both halves with key[16] and
            // key[17].
            val tempLeft = state.left
            val tempRight = state.right
            val newRight = tempLeft xor key[16]
            state.right = newRight
            val newLeft = tempRight xor key[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.reverseKeys(key)

            val position = state.index
            output[position * 2] = block[0]
            output[position * 2 + 1] = block[1]
            output[position * 2 + 2] = block[2]
            output[position * 2 + 3] = block[3]

            // Moves the state on to the next block.
            try {
                val cache = ReflectCache.cache
                var method = cache[-1688645334]
                if (method == null) {
                    val first = TextUtils.lastIndexOf("", '0') + 53
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectCache.loadClass(
                        first,
                        (31654 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar(),
                        2113 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildLookupName(0, 0, 3, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1688645334] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // num1 must not exceed data.size * 2, or the String constructor throws.
        result[0] = String(output, 0, num1)
    }

    private fun lookupIntArg(value: Int): Int {
        return try {
            val cache = ReflectCache.cache
            var method = cache[2088758631]
            if (method == null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                val owner = ReflectCache.loadClass(
                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 33,
                    (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar(),
                    1194 - View.MeasureSpec.makeMeasureSpec(0, 0)
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                // The length argument is the low byte of encodedData's size.
                buildLookupName(0, 0, encodedData!!.size.toByte().toInt(), name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[2088758631] = method
            }
            (method as Method).invoke(null, value) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a method name from a running sum over encodedData.
    private fun buildLookupName(offset: Short, limit: Int, length: Int, result: Array<Any?>) {
        // With offset 0, size is 1, so one byte of value length + 117 is written and the loop
        // returns before source is read; for example length 3 gives 120.
        var value = length + 117
        val source = encodedData
        val size = offset * 2 + 1
        var index = 3 - limit * 2
        val bytes = ByteArray(size)
        var position = 0
        if (source == null) {
            // When source is null, index is folded into the start value; with limit 0 that adds 3.
            value += index
        }
        while (true) {
            index++
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == size) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position = next
            // Later bytes are a running sum of source bytes starting at source[4] when limit is 0,
            // truncated to a byte on each store.
            value += source!![index]
        }
    }

    internal fun initData() {
        encodedData = byteArrayOf()
        // magic is set here but read nowhere in the code shown.
        magic = 79
    }

    internal fun initKeys() {
        decodedData = intArrayOf()
    }
}
