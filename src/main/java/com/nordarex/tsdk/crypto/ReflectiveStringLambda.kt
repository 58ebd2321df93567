/*
 * Builds a ScrollContainer from three strings decrypted at runtime, together with a set, a
 * Dependencies and a provider. invoke delegates to createContainer, which calls
 * decryptBytesToString once per string. That method runs packed int pairs through a 16-round
 * Feistel loop keyed from intTable. Its helper methods are found by reflection, stored in
 * ReflectionCache.methods under fixed int keys, and named by strings that decodeBytesToString
 * rebuilds from encodedBytes. The init block must fill encodedBytes and intTable before any
 * decryption, because both methods read them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implementing () -> Any lets callers obtain a freshly built container by invoking the object as a
 * function.
 */
internal object ReflectiveStringLambda : () -> Any {

    /**
     * Source for rebuilding reflected method names: each decoded byte is the previous one plus the
     * next entry here.
     */
    private var encodedBytes: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * Key material for decryption; its mapped entries become the round keys, so it needs at least
     * 18 entries for arrayCopy[16] and arrayCopy[17].
     */
    private var intTable: IntArray? = null

    // Counters updated alongside string decryption
    private var counterC: Int = 0
    private var counterD: Int = 1

    // Counters updated alongside container creation
    private var stepA: Int = 0
    private var stepB: Int = 1

    /**
     * Fills the shared tables once, when the object is first accessed, so every later decryption
     * sees the same data.
     */
    init {
        initEncodedBytes()
        initIntTable()
        stepB = (stepA + 51) % 128
    }

    override fun invoke(): Any {
        stepB = (stepA + 85) % 128
        val container = createContainer()
        val next = stepB + 41
        stepA = next % 128
        // stepA starts at 0 and is only set on the line above, so it stays even. Then stepA+125 is
        // odd, stays odd mod 128, and adding 41 makes it even. For example, 0 gives stepB 125 and
        // next 166, so the container is returned and stepA becomes 38.
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val firstKey: IntArray = intArrayOf(-216338650, 1250262472)
        // Thread priorities lie between -20 and 19, so priority+20 is below 64, the shift gives 0
        // and the length is 4. That matches the four chars produced from the two key ints.
        val firstLength = ((Process.getThreadPriority(0) + 20) shr 6) + 4
        val firstHolder = arrayOfNulls<Any>(1)
        decryptBytesToString(firstKey, firstLength, firstHolder)
        // intern() gives equal decrypted strings one shared instance.
        val first: String = (firstHolder[0] as String).intern()
        val secondKey: IntArray = intArrayOf()
        val secondLength = 14 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val secondHolder = arrayOfNulls<Any>(1)
        decryptBytesToString(secondKey, secondLength, secondHolder)
        val second: String = (secondHolder[0] as String).intern()
        val valueSet = SetProvider.provide(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies: Dependencies = Dependencies(Config.count, 6)
        val provider: ProviderHolder = ProviderHolder.provider
        val thirdKey: IntArray = intArrayOf()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of the value 0 yields 0, so the sign test adds 0 and the length is
        // 144.
        val thirdLength = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 144
        val thirdHolder = arrayOfNulls<Any>(1)
        decryptBytesToString(thirdKey, thirdLength, thirdHolder)
        val third: String = (thirdHolder[0] as String).intern()
        // Argument order matters: first, second, the set, dependencies, provider, then third.
        val container = ScrollContainer(first, second, valueSet, dependencies, provider, third)
        // Runs after construction, so a failed decryption or cast leaves stepB unchanged.
        stepB = (stepA + 125) % 128
        return container
    }

    private fun initIntTable() {
        intTable = intArrayOf()
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        seedValue = 88
    }

    // Builds a method name from the running sum of the encoded byte deltas
    private fun decodeBytesToString(decodedBytes: Short, minLen: Short, maxLen: Short, destination: Array<Any?>) {
        // The first output byte is decodedBytes+117. Reading starts at index minLen*3+4, and the
        // output length is 1-maxLen*3. For example, maxLen -2 yields 7 bytes.
        var value: Int = decodedBytes + 117
        val source = encodedBytes
        val dynamicLen: Int = 1 - maxLen.toInt() * 3
        var stepSize: Int = minLen * 3 + 4
        val bytes = ByteArray(dynamicLen)
        var stepValue = -1
        val limit = dynamicLen - 1
        if (source == null) {
            value += stepSize
            stepSize++
            stepValue = -1
        }
        // Each later byte adds the next source entry to the running value, with overflow kept by
        // the toByte truncation. Reading stops once limit bytes after the first have been written.
        while (true) {
            stepValue++
            bytes[stepValue] = value.toByte()
            if (stepValue == limit) break
            value += source!![stepSize]
            stepSize++
        }
        // ISO-8859-1 maps each byte to exactly one char, so the name length equals the byte count.
        destination[0] = String(bytes, Charsets.ISO_8859_1)
    }

    // Decrypts packed int pairs with a 16-round Feistel scheme using 18 round keys
    private fun decryptBytesToString(bytes: IntArray, length: Int, destination: Array<Any?>) {
        // keyStream carries the two block halves and the block index, which the reflected helpers
        // read and update.
        val keyStream = KeyMixer()
        val chars = CharArray(4)
        // Each input int yields two 16-bit chars, so out holds twice as many chars as bytes has
        // ints.
        val out = CharArray(bytes.size * 2)
        var table = intTable
        // This pass maps every table entry through a reflected int-to-int method, but only its
        // size is used afterwards, as keyCount.
        if (table != null) {
            counterD = (counterC + 33) % 128
            val tableSize = table.size
            val transformed = IntArray(tableSize)
            for (i in 0 until tableSize) {
                counterD = (counterC + 115) % 128
                val entry = table[i]
                val mapped: Int
                try {
                    val args = arrayOf<Any?>(entry)
                    val cache = ReflectionCache.methods
                    // The resolved Method is cached under this key, so the class lookup and name
                    // decoding happen only on the first call.
                    var method = cache.get(2088758631)
                    if (method == null) {
                        val classKey = Process.getGidForName("") + 35
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionCache.resolveClass(
                            classKey,
                            (zoomControlsTimeout.compareTo(0L) - 1).toChar(),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1194
                        ) as Class<*>
                        val base = encodedBytes!!.size.toByte()
                        val offset = (base - 4).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(base.toShort(), offset.toShort(), offset.toShort(), nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    mapped = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflective invoke wraps thrown exceptions, so rethrowing the cause surfaces
                    // the helper's own exception.
                    throw e.cause ?: e
                }
                transformed[i] = mapped
            }
            table = transformed
        }
        val keyCount = table!!.size
        val arrayCopy = IntArray(keyCount)
        // Second mapping pass over the original intTable; its output is copied into arrayCopy as
        // the working round keys.
        var source = intTable
        if (source != null) {
            val sourceSize = source.size
            val transformed = IntArray(sourceSize)
            for (i in 0 until sourceSize) {
                val entry = source[i]
                val mapped: Int
                try {
                    val args = arrayOf<Any?>(entry)
                    val cache = ReflectionCache.methods
                    var method = cache.get(2088758631)
                    if (method == null) {
                        val classKey = 34 - TextUtils.getTrimmedLength("")
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val owner = ReflectionCache.resolveClass(
                            classKey,
                            (elapsedCpuTime.compareTo(0L) - 1).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 1194
                        ) as Class<*>
                        val base = encodedBytes!!.size.toByte()
                        val offset = (base - 4).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(base.toShort(), offset.toShort(), offset.toShort(), nameHolder)
                        method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    mapped = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                transformed[i] = mapped
            }
            source = transformed
        }
        // Copies keyCount entries. If the two passes returned arrays of different sizes, this
        // would throw.
        System.arraycopy(source, 0, arrayCopy, 0, keyCount)
        keyStream.index = 0
        while (keyStream.index < bytes.size) {
            counterD = (counterC + 83) % 128
            // Splitting each int into high and low 16-bit chars and joining them again reproduces
            // the original 32-bit halves.
            chars[0] = (bytes[keyStream.index] shr 16).toChar()
            chars[1] = (bytes[keyStream.index] and 0xFFFF).toChar()
            chars[2] = (bytes[keyStream.index + 1] shr 16).toChar()
            chars[3] = (bytes[keyStream.index + 1] and 0xFFFF).toChar()
            keyStream.left = (chars[0].code shl 16) or chars[1].code
            keyStream.right = (chars[2].code shl 16) or chars[3].code
            KeyMixer.scheduleKeys(arrayCopy)
            // Each round XORs the left half with round key i, mixes it, passes the result to the
            // reflected round function, and then swaps the halves.
            for (i in 0 until 16) {
                keyStream.left = keyStream.left xor arrayCopy[i]
                val mixed = KeyMixer.mix(keyStream.left)
                val roundValue: Int
                try {
                    val args = arrayOf<Any?>(keyStream, mixed, keyStream, keyStream)
                    val cache = ReflectionCache.methods
                    // This round function takes keyStream three times and the mixed int, and
                    // returns the new right half.
                    var method = cache.get(-525720768)
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.resolveClass(
                            zoomControlsTimeout.compareTo(0L) + 50,
                            (9558 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                            3030 - MotionEvent.axisFromString("")
                        ) as Class<*>
                        val base = (encodedBytes!![1] - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytesToString(base.toShort(), base.toShort(), base.toShort(), nameHolder)
                        method = owner.getMethod(
                            nameHolder[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(-525720768, method)
                    }
                    roundValue = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                keyStream.left = keyStream.right
                keyStream.right = roundValue
            }
            // After 16 rounds, the last swap is undone and the halves are whitened with keys 16
            // and 17.
            val tmp = keyStream.left xor arrayCopy[16]
            keyStream.left = keyStream.right xor arrayCopy[17]
            keyStream.right = tmp
            chars[0] = (keyStream.left ushr 16).toChar()
            chars[1] = (keyStream.left and 0xFFFF).toChar()
            chars[2] = (keyStream.right ushr 16).toChar()
            chars[3] = (keyStream.right and 0xFFFF).toChar()
            KeyMixer.scheduleKeys(arrayCopy)
            // Each block writes four chars starting at index*2, so the output position follows the
            // index of the pair being read.
            out[keyStream.index * 2] = chars[0]
            out[keyStream.index * 2 + 1] = chars[1]
            out[keyStream.index * 2 + 2] = chars[2]
            out[keyStream.index * 2 + 3] = chars[3]
            // Advances keyStream.index through a reflectively resolved helper
            try {
                // The reflected helper changes keyStream.index, which is the only thing that ends
                // this while loop.
                val args = arrayOf<Any?>(keyStream, keyStream)
                val cache = ReflectionCache.methods
                var method = cache.get(-1688645334)
                if (method == null) {
                    val classKey = Color.green(0) + 52
                    val classChar = (View.MeasureSpec.makeMeasureSpec(0, 0) + 31654).toChar()
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = ReflectionCache.resolveClass(
                        classKey,
                        classChar,
                        2113 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeBytesToString(3, 0, 0, nameHolder)
                    method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1688645334, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            counterD = (counterC + 5) % 128
        }
        // Truncates the output to the length the caller passed, regardless of how many chars the
        // blocks produced.
        destination[0] = String(out, 0, length)
    }
}
