/*
 * Assembles a ContainerSpec each time the object is invoked. Three of its strings come from
 * decryptString, which walks the cipher text one character at a time and calls four helper methods
 * by reflection. decodeName builds the names of those helper methods. The object's init block runs
 * initKeyBytes and initKeys before any call, so the key fields and keyBytes that decryptString and
 * decodeName read are already set. Each method also moves the shared counters forward, keeping
 * them in the range 0 to 127 with mod 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** @suppress */
internal object ContainerProvider22: () -> ContainerSpec {

    /**
     * charKey, intKey and longKey are set only by initKeys and read only in the final XOR step of
     * decryptString.
     */
    private var charKey = 0.toChar()
    private var intKey = 0
    /**
     * decodeName reads keyBytes; initKeyBytes sets it to a non-null empty array.
     */
    private var keyBytes: ByteArray? = null
    private var keyBytesBase = 0
    private var longKey = 0L
    /**
     * Each update sets a counter to another counter plus a fixed step, mod 128, so every counter
     * stays between 0 and 127.
     */
    private var counterA = 0
    private var counterB = 0
    private var counterC = 0
    private var counterD = 0

    /**
     * The key material is set up first because decryptString and decodeName read it. The counters
     * start at 0, 1, 0, 1, and then counterC becomes (1 + 7) % 128 = 8.
     */
    init {
        ContainerProvider22.initKeyBytes()
        ContainerProvider22.counterA = 0
        ContainerProvider22.counterB = 1
        ContainerProvider22.counterC = 0
        ContainerProvider22.counterD = 1
        ContainerProvider22.initKeys()
        val i: Int = ContainerProvider22.counterD + 7
        ContainerProvider22.counterC = i % 128
    }

    /**
     * Decodes [part3] with a keystream built from [part1], [part2], [offset] and [key];
     * the result is stored in `output[0]`.
     */
    private fun decryptString(
        offset: Int,
        part1: String?,
        part2: String?,
        part3: String?,
        key: Char,
        output: Array<Any?>,
    ) {
        // A null part3 leaves chars3 null.
        val chars3: CharArray? = if (part3 == null) {
            null
        } else {
            val sourceChars: CharArray = part3.toCharArray()
            val i1: Int = ContainerProvider22.counterB + 75
            ContainerProvider22.counterA = i1 % 128
            sourceChars
        }
        val chars2: CharArray? = if (part2 != null) {
            val i2: Int = ContainerProvider22.counterB + 27
            ContainerProvider22.counterA = i2 % 128
            if (i2 % 2 != 0) {
                part2.toCharArray()
                throw NullPointerException()
            }
            part2.toCharArray()
        } else {
            null
        }
        val chars1: CharArray? = part1?.toCharArray()
        val valueHolder: CipherState =
            CipherState()
        // The loop writes into these copies of part1 and part2, so each call keeps its own
        // keystream state.
        val length: Int = chars1!!.size
        val chars: CharArray = CharArray(length)
        val length2: Int = chars2!!.size
        val mutableChars2: CharArray = CharArray(length2)
        System.arraycopy(chars1, 0, chars, 0, length)
        System.arraycopy(chars2, 0, mutableChars2, 0, length2)
        // The key changes the first working char of part1, and the offset shifts the third working
        // char of part2. The same parts with a different key or offset therefore give a different
        // keystream.
        chars[0] = (chars[0].code xor key.code).toChar()
        mutableChars2[2] = (mutableChars2[2].code + offset).toChar()
        val length3: Int = chars3!!.size
        val chars4: CharArray = CharArray(length3)
        valueHolder.index = 0
        // Each pass makes one output char for position valueHolder.index. The same CipherState
        // goes to the helpers, so they see the current position.
        while (true) {
            if (valueHolder.index < length3) {
                var int1 = 0
                var int2 = 0
                // The helper methods are looked up once by reflection and cached.
                try {
                    val array: Array<Any?> = arrayOf(valueHolder)
                    // Each helper Method is cached in ReflectionCache.methods under a fixed int
                    // id. On a miss, the class is loaded, decodeName supplies the method name, and
                    // the result is stored, so later passes skip the lookup.
                    var method: Method? = ReflectionCache.methods[353130590] as Method?
                    if (method == null) {
                        val degrees: Double = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 53,
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar(), 1053 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                        val name: Array<Any?> = arrayOfNulls(1)
                        decodeName(53, 0, -1, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods[353130590] = method
                    }
                    int1 = method.invoke(null, *array) as Int
                    val array3: Array<Any?> = arrayOf(valueHolder)
                    var method3: Method? = ReflectionCache.methods[-691465544] as Method?
                    if (method3 == null) {
                        val type = ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 53,
                            (-16745562 - Color.rgb(0, 0, 0)).toChar(), 2114 - SystemClock.currentThreadTimeMillis().compareTo(-1L).coerceIn(-1, 1)) as Class<*>
                        val name: Array<Any?> = arrayOfNulls(1)
                        decodeName(52, 0, -1, name)
                        method3 = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods[-691465544] = method3
                    }
                    int2 = method3.invoke(null, *array3) as Int
                } catch (th: Throwable) {
                    // Method.invoke wraps a helper's exception, so its cause is rethrown when
                    // there is one. Callers then see the helper's own exception.
                    throw th.cause ?: th
                }
                // Only chars[index % 4] feeds this step, so only the first four working chars of
                // part1 take part here. For example, index 5 reads chars[1].
                val scaled1: Int = chars[valueHolder.index % 4].code * 32718
                // int1, returned by the first helper, is used as an index into mutableChars2 and
                // must lie within its length.
                val char1: Char = mutableChars2[int1]
                try {
                    val array2: Array<Any?> = arrayOf(valueHolder,
                        scaled1,
                        char1.code)
                    var method2: Method? = ReflectionCache.methods[-661413683] as Method?
                    if (method2 == null) {
                        val maxVolume: Float = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.loadClass(41 - Process.getElapsedCpuTime().compareTo(0L).coerceIn(-1, 1),
                            (TextUtils.lastIndexOf("", '0') + 46273).toChar(), 1701 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)) as Class<*>
                        val name: Array<Any?> = arrayOfNulls(1)
                        decodeName(0, 0, -1, name)
                        method2 = type.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        ReflectionCache.methods[-661413683] = method2
                    }
                    method2.invoke(null, *array2)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                // The second helper's result int2 picks the part1 entry used here and also the
                // slots that are overwritten below.
                val scaled2: Int = chars[int2].code * 32718
                val char3: Char = mutableChars2[int1]
                val char2: Char
                try {
                    val array4: Array<Any?> = arrayOf(
                        scaled2,
                        char3.code)
                    var method4: Method? = ReflectionCache.methods[902311227] as Method?
                    if (method4 == null) {
                        val type = ReflectionCache.loadClass(View.resolveSize(0, 0) + 49,
                            Color.red(0).toChar(), ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).coerceIn(-1, 1) + 2982) as Class<*>
                        val name: Array<Any?> = arrayOfNulls(1)
                        decodeName(1, 0, -1, name)
                        method4 = type.getMethod(name[0] as String, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        ReflectionCache.methods[902311227] = method4
                    }
                    char2 = method4.invoke(null, *array4) as Char
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                // Writing the results back into both working arrays lets each position change the
                // keystream seen by every later position.
                mutableChars2[int2] = char2
                chars[int2] = valueHolder.value
                val current: Char = chars[int2]
                val position: Int = valueHolder.index
                // The output char is the keystream char XOR the cipher char, further XORed with
                // longKey, intKey and charKey, each first XORed with the same 64-bit constant. The
                // intKey and charKey terms are cut to Int and Char, and the final toInt().toChar()
                // keeps only the low 16 bits.
                chars4[position] = ((current.code xor chars3[position].code).toLong() xor (ContainerProvider22.longKey xor 0x92f4e2a0773cbefeuL.toLong()) xor (ContainerProvider22.intKey.toLong() xor 0x92f4e2a0773cbefeuL.toLong()).toInt().toLong() xor (ContainerProvider22.charKey.code.toLong() xor 0x92f4e2a0773cbefeuL.toLong()).toInt().toChar()
                    .code.toLong()).toInt().toChar()
                valueHolder.index = position + 1
                val i3: Int = ContainerProvider22.counterA + 75
                ContainerProvider22.counterB = i3 % 128
            } else {
                // The result has the same length as part3, one char per input char.
                output[0] = String(chars4)
                val i2: Int = ContainerProvider22.counterB + 65
                ContainerProvider22.counterA = i2 % 128
                return
            }
        }
    }

    /**
     * These fixed key values must be set before decryptString runs; init calls this method for
     * that reason.
     */
    private fun initKeys() {
        ContainerProvider22.charKey = 48894.toChar()
        ContainerProvider22.longKey = -2511512050869768098L
        ContainerProvider22.intKey = 2000469758
    }

    /**
     * keyBytes is made non-null here, so decodeName skips its null adjustment.
     */
    private fun initKeyBytes() {
        ContainerProvider22.keyBytes = ByteArray(0)
        ContainerProvider22.keyBytesBase = 110
    }

    /** Builds a method name from [keyBytes] and stores it in `output[0]`. */
    private fun decodeName(base: Int, count: Int, start: Int, output: Array<Any?>) {
        // Start, count and base set the read position, output size (count * 2 + 1 bytes) and first
        // byte. With count 0 the size is 1, so one byte, base + 66, is written and the method
        // returns before reading keyBytes.
        var index: Int = start + 4
        val size: Int = count * 2 + 1
        var current: Int = base + 66
        val bytes: ByteArray? = ContainerProvider22.keyBytes
        val result = ByteArray(size)
        var position = -1
        val last: Int = size - 1
        // This branch runs only when keyBytes is null; it then adds the starting index to the
        // first byte.
        if (bytes == null) {
            current += index
        }
        while (true) {
            position++
            result[position] = current.toByte()
            index++
            if (position == last) {
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous value plus the next keyBytes entry, a running sum.
            // toByte keeps only its low 8 bits.
            current += bytes!![index]
        }
    }

    /**
     * Three strings are decrypted with offsets and keys taken from platform calls and then
     * combined with a set and fixed dependency and mode values into the returned ContainerSpec.
     */
    override fun invoke(): ContainerSpec {
        val i4: Int = ContainerProvider22.counterC + 27
        ContainerProvider22.counterD = i4 % 128
        val offset1: Int = -1 - ImageFormat.getBitsPerPixel(0)
        val key1: Char = (SystemClock.elapsedRealtime().compareTo(0L) + 23630).toChar()
        val output1: Array<Any?> = arrayOfNulls(1)
        decryptString(offset1, "", "", "", key1, output1)
        // intern returns the pooled instance, so equal strings from repeated calls share one
        // object.
        val first: String = (output1[0] as String).intern()
        val offset2: Int = AndroidCharacter.getMirror('0').code + 467702645
        val key2: Char = Color.red(0).toChar()
        val output2: Array<Any?> = arrayOfNulls(1)
        decryptString(offset2, "", "",
            "",
            key2, output2)
        val second: String = (output2[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set: Set<String> = SetFactory.create(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<String>
        // The dependency spec is always DEFAULT with 2, and the mode is always
        // ContainerMode.DEFAULT.
        val dependencies = DependencySpec(DependencyKind.DEFAULT, 2)
        val mode: ContainerMode = ContainerMode.DEFAULT
        val offset3: Int = Process.myPid() shr 22
        val key3: Char = (9806 - ExpandableListView.getPackedPositionType(0L)).toChar()
        val output3: Array<Any?> = arrayOfNulls(1)
        decryptString(offset3, "", "",
            "",
            key3, output3)
        val third: String = (output3[0] as String).intern()
        val container = ContainerSpec(first, second, set, dependencies, mode, third)
        // Starting from the values init leaves, counterD becomes 35, i5 = 158 makes counterC 30,
        // and i3 = 50 makes counterC 50. Both sums are even, so the container is returned.
        val i5: Int = ContainerProvider22.counterD + 123
        ContainerProvider22.counterC = i5 % 128
        if (i5 % 2 != 0) {
            throw NullPointerException()
        }
        val i3: Int = ContainerProvider22.counterD + 15
        ContainerProvider22.counterC = i3 % 128
        if (i3 % 2 == 0) {
            return container
        }
        throw ArithmeticException("/ by zero")
    }

}
