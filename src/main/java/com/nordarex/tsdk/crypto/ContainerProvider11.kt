/*
 * Builds a ContainerInfo from three decoded strings, a mode set, a standard config and a default
 * mode, all assembled in buildContainer and reached through invoke. The strings come from
 * decodeString, which runs a 16-round block routine over int arrays using a key table whose
 * entries are first passed through a reflectively resolved method. Method names for those
 * reflective calls are rebuilt by decodeBytes from stringTable and cached in
 * ReflectionCache.methodCache, so each lookup happens once per cache key. The init block must fill
 * stringTable and keyTable before any decode, and the sequence and offset counters are shared,
 * mutable state touched on every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ContainerProvider11 : Lambda<ContainerInfo>(0), () -> ContainerInfo {
    /**
     * Supplies the per-step deltas that decodeBytes adds to its running sum when rebuilding method
     * names.
     */
    private var stringTable: ByteArray? = null
    private var tableKey: Int = 0
    /**
     * Round keys for decodeString; the block loop reads indices 0 through 17, so the decoded table
     * needs at least 18 entries.
     */
    private var keyTable: IntArray? = null
    /**
     * Counters kept modulo 128 and rewritten by decodeString, invoke and buildContainer on each
     * call.
     */
    private var sequenceA: Int = 0
    private var sequenceB: Int = 0
    private var offsetA: Int = 0
    private var offsetB: Int = 0
    private fun initKeyTable() {
        keyTable = intArrayOf()
    }

    // Builds a name from stringTable as running sums and stores it in os[0].
    private fun decodeBytes(i: Int, s: Short, i1: Int, os: Array<Any?>) {
        // Output length is 2 * i1 + 1, the accumulator starts at s + 117 and table reads start at
        // 4 - 3 * i; for example, i1 = 0 gives a single byte, stored before any table read, so
        // that call never touches stringTable.
        val i2 = i1 * 2 + 1
        var i3 = s + 117
        val bs = stringTable
        var i4 = 4 - i * 3
        var i5 = -1
        val bs1 = ByteArray(i2)
        val i6 = i2 - 1
        // With no table, the start value and read position are shifted so the same loop still
        // applies.
        if (bs == null) {
            i3 += i6
            i4 += 1
            i5 = -1
        }
        while (true) {
            // Each pass stores the current sum, stops after byte i6, and otherwise adds the next
            // table byte.
            i5 += 1
            bs1[i5] = i3.toByte()
            if (i5 == i6) {
                // every byte becomes one char with a zero high byte
                os.set(0, String(CharArray(bs1.size) { (bs1[it].toInt() and 0xff).toChar() }))
                return
            }
            i3 += bs!![i4]
            i4 += 1
        }
    }
    private fun initStringTable() {
        stringTable = byteArrayOf()
        tableKey = 156
    }

    /**
     * Tables are filled first because every decode below reads them; the counters start from fixed
     * values.
     */
    init {
        initStringTable()
        sequenceA = 0
        sequenceB = 1
        offsetA = 0
        offsetB = 1
        initKeyTable()
        val i = offsetA + 15
        offsetB = i % 128
        val i1 = i % 2
    }

    // Decodes data block by block with the key table and stores the first count chars in results[0].
    private fun decodeString(data: IntArray, count: Int, results: Array<Any?>) {
        // Each block uses two ints of data, yields four chars at result[2 * index] onward, and the
        // first count chars become results[0].
        val initState = CipherState()
        val byteChunk = CharArray(4)
        val result = CharArray(data.size * 2)
        var keys = keyTable
        if (keys != null) {
            val i1 = sequenceB + 113
            sequenceA = i1 % 128
            val i2 = i1 % 2
            val length = keys.size
            val decodedKeys = IntArray(length)
            for (i3 in 0 until length) {
                val decodedKey = try {
                    val outputs = arrayOf<Any?>(keys[i3])
                    // The int-to-int key transform is looked up once under this cache key and
                    // reused for every later entry.
                    val cache = ReflectionCache.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0') + 35,
                            View.MeasureSpec.getSize(0).toChar(),
                            Drawable.resolveOpacity(0, 0) + 1194
                        ) as Class<*>
                        val lengthB = stringTable!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The method name length follows from the table size: a size of 10 gives
                        // lengthB 10, i1 = 6, and so 13 bytes.
                        decodeBytes(0, lengthB.toShort(), (lengthB - 4).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *outputs) as Int
                } catch (t: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so the cause is
                    // rethrown to surface the original error.
                    throw t.cause ?: t
                }
                decodedKeys[i3] = decodedKey
            }
            val i3b = sequenceA + 67
            sequenceB = i3b % 128
            val i4b = i3b % 2
            keys = decodedKeys
        }
        // The length comes from this first transformed copy, while the contents used below come
        // from the second pass; both go through the same cached method.
        val length = keys!!.size
        val datatmPKeytmp = IntArray(length)
        var keys1 = keyTable
        if (keys1 != null) {
            val i1 = sequenceA + 91
            sequenceB = i1 % 128
            val i2 = i1 % 2
            val length1 = keys1.size
            val decodedKeys = IntArray(length1)
            for (i3 in 0 until length1) {
                val decodedKey = try {
                    val outputs = arrayOf<Any?>(keys1[i3])
                    val cache = ReflectionCache.methodCache
                    var method = cache[2088758631]
                    if (method == null) {
                        val i = 34 - KeyEvent.getDeadChar(0, 0)
                        val flag = ViewConfiguration.getScrollFriction()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            i,
                            ((if (flag > 0.0f) 1 else if (flag == 0.0f) 0 else -1) - 1).toChar(),
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1193
                        ) as Class<*>
                        val lengthB = stringTable!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, lengthB.toShort(), (lengthB - 4).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *outputs) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                decodedKeys[i3] = decodedKey
            }
            keys1 = decodedKeys
        }
        // Rounds work on this copy, so keyTable itself is not rewritten by scheduling.
        System.arraycopy(keys1, 0, datatmPKeytmp, 0, length)
        initState.index = 0
        // index is a local copy; initState.index is not written again in this method after the
        // reset above.
        while (initState.index < data.size) {
            var index = initState.index
            val i2 = sequenceB + 61
            sequenceA = i2 % 128
            val i3 = i2 % 2
            val dataValue = data[index]
            // Each int gives two 16-bit chars, its high half and its low half; the block reads
            // data[index + 1], so it needs two ints.
            byteChunk[0] = (dataValue shr 16).toChar()
            byteChunk[1] = dataValue.toChar()
            byteChunk[2] = (data[index + 1] shr 16).toChar()
            index++
            byteChunk[3] = data[index].toChar()
            // Two chars are packed into each 32-bit half, with the first char in the upper 16
            // bits.
            initState.left = (byteChunk[0].code shl 16) + byteChunk[1].code
            initState.right = (byteChunk[2].code shl 16) + byteChunk[3].code
            // The same working key array is handed to scheduleKeys before the rounds and again
            // after the block.
            CipherState.scheduleKeys(datatmPKeytmp)
            // Each round XORs the left half with round key i4, feeds it to roundFunction, combines
            // the result through the reflected method, then moves right to left and the combined
            // value to right.
            for (i4 in 0 until 16) {
                initState.left = initState.left xor datatmPKeytmp[i4]
                val roundValue = CipherState.roundFunction(initState.left)
                val mixed = try {
                    val outputs = arrayOf<Any?>(initState, roundValue, initState, initState)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-525720768]
                    if (method == null) {
                        val i = 51 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val charVal = (((Process.getThreadPriority(0) + 20) shr 6) + 9557).toChar()
                        val flag = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.loadClass(
                            i,
                            charVal,
                            (if (flag > 0.0f) 1 else if (flag == 0.0f) 0 else -1) + 3030
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(-525720768, method)
                    }
                    (method as Method).invoke(null, *outputs) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                initState.left = initState.right
                initState.right = mixed
            }
            // After 16 rounds the halves are crossed and XORed with keys 16 and 17, which are the
            // last two entries the block reads.
            val left = initState.left
            val right = initState.right
            val newRight = left xor datatmPKeytmp[16]
            initState.right = newRight
            val newLeft = right xor datatmPKeytmp[17]
            initState.left = newLeft
            byteChunk[0] = (newLeft ushr 16).toChar()
            byteChunk[1] = newLeft.toChar()
            byteChunk[2] = (newRight ushr 16).toChar()
            byteChunk[3] = newRight.toChar()
            CipherState.scheduleKeys(datatmPKeytmp)
            val chunkIndex = initState.index
            result[chunkIndex * 2] = byteChunk[0]
            result[chunkIndex * 2 + 1] = byteChunk[1]
            result[chunkIndex * 2 + 2] = byteChunk[2]
            result[chunkIndex * 2 + 3] = byteChunk[3]
            try {
                // The block's state is passed to this reflected step after its four chars are
                // written.
                val outputs = arrayOf<Any?>(initState, initState)
                val cache = ReflectionCache.methodCache
                var method = cache[-1688645334]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        52 - TextUtils.getOffsetBefore("", 0),
                        (31654 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 2113
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 3, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1688645334, method)
                }
                (method as Method).invoke(null, *outputs)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // Characters beyond count are dropped; a count larger than the result array makes the
        // String constructor throw IndexOutOfBoundsException.
        results[0] = String(result, 0, count)
    }
    override fun invoke(): ContainerInfo {
        // Both branches call buildContainer; which one runs depends on the parity of offsetA + 11,
        // and offsetB records that sum modulo 128.
        val i = offsetA + 11
        offsetB = i % 128
        return if (i % 2 != 0) {
            buildContainer()
        } else {
            val c = buildContainer()
            val i1 = 52 / 0
            c
        }
    }

    fun buildContainer(): ContainerInfo {
        // The character count comes from the sign of the scroll friction plus 3, so a positive
        // friction asks for 4 chars.
        var value1i = intArrayOf(-23555950, -857749136)
        val flag = ViewConfiguration.getScrollFriction()
        var i1 = (if (flag > 0.0f) 1 else if (flag == 0.0f) 0 else -1) + 3
        var resultN = arrayOfNulls<Any>(1)

        decodeString(value1i, i1, resultN)
        var alias2 = (resultN[0] as String).intern()

        var value2 = intArrayOf()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // A positive elapsed CPU time gives a count of 34.
        var i2 = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 33
        var result2 = arrayOfNulls<Any>(1)
        decodeString(value2, i2, result2)
        var alias3 = (result2[0] as String).intern()

        // The dispatch result is cast unchecked to Set<ContainerMode>, so a wrong element type
        // only fails when the set is read.
        @Suppress("UNCHECKED_CAST")
        var key3 = SetRegistry.dispatch(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<ContainerMode>

        var key5 = ConfigType.STANDARD
        // Both numeric fields of the config are fixed at -1.
        var key6 = ContainerConfig(key5, -1, -1)

        var key7 = ContainerMode.DEFAULT

        var value5 = intArrayOf()
        var i3 = TextUtils.getOffsetBefore("", 0) + 114
        var a1 = arrayOfNulls<Any>(1)
        decodeString(value5, i3, a1)
        var alias7 = (a1[0] as String).intern()

        // The three interned strings fill the first, second and last constructor slots, around the
        // mode set, config and mode.
        val container = ContainerInfo(alias2, alias3, key3, key6, key7, alias7)
        val i4 = offsetA + 5
        offsetB = i4 % 128
        val i5 = i4 % 2
        return container
    }
}
