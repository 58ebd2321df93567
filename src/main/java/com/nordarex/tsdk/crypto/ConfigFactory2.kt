/*
 * Builds a ScrollContainer on demand: invoke hands off to createContainer, which runs decode three
 * times, interns the results and joins them with a set from Registry.lookup, a Dependencies value
 * and Defaults.DEFAULT. decode steps a DecodeState through four methods found by reflection and
 * cached in MethodResolver.methodCache, whose names come from unpackBytes by way of decodeName.
 * The key fields set in init feed into every output char. The flag and counter fields are shared
 * mutable state, updated modulo 128 on each call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Implementing Function0 lets callers write ConfigFactory2() to get a new container, and because a
 * Kotlin object initializes on first access, the init block has set the keys before any decode
 * runs.
 */
internal object ConfigFactory2 : Function0<ScrollContainer> {
    // 0x92f4e2a0773cbefe as a signed long
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    private var encodedLength: Int = 0
    private var encodedData: ByteArray? = null

    /**
     * These three key values are each XORed with KEY_MASK inside decode, so the mask cancels out
     * before a key value reaches an output char.
     */
    private var keyLong: Long = 0L
    private var keyInt: Int = 0
    private var keyChar: Char = 0.toChar()

    // Obfuscation counters
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var flagA: Int = 0
    private var flagB: Int = 1

    /**
     * initData and initKeys must run before any decode, and the last step leaves flagA at (1 + 7)
     * % 128 = 8, the starting point for the parity checks in invoke and createContainer.
     */
    init {
        initData()
        counterA = 0
        counterB = 1
        flagA = 0
        flagB = 1
        initKeys()
        flagA = (flagB + 7) % 128
    }

    // Decodes an obfuscated string into result[0]
    private fun decode(shift: Int, keyText: String?, tableText: String?, encoded: String?, mask: Char, result: Array<Any?>) {
        // keyText, tableText and encoded are each dereferenced with !! below, so all three must be
        // non-null; the key also needs at least four chars, because it is read at index % 4, and
        // the table at least three, because index 2 is shifted.
        val data: CharArray?
        if (encoded != null) {
            counterB = (counterA + 17) % 128
            data = encoded.toCharArray()
        } else {
            data = null
        }
        val table: CharArray?
        if (tableText != null) {
            counterA = (counterB + 61) % 128
            table = tableText.toCharArray()
        } else {
            table = null
        }
        val keySource = keyText?.toCharArray()
        val state = DecodeState()
        val keyLength = keySource!!.size
        val keyChars = CharArray(keyLength)
        val tableLength = table!!.size
        val tableChars = CharArray(tableLength)
        System.arraycopy(keySource, 0, keyChars, 0, keyLength)
        System.arraycopy(table, 0, tableChars, 0, tableLength)

        // Apply the mask and the shift
        keyChars[0] = (keyChars[0].code xor mask.code).toChar()
        tableChars[2] = (tableChars[2].code + shift).toChar()

        val length = data!!.size
        val cArr = CharArray(length)

        state.index = 0
        counterB = (counterA + 25) % 128
        // Each pass produces one output char: two calls on state give the indices first and
        // second, a third call feeds state a key-derived value and a table char, and a fourth
        // produces the char written back into the table.
        while (state.index < length) {
            val cache = MethodResolver.methodCache
            val first: Int
            val second: Int
            try {
                // Each method is looked up once per cache key and reused on later passes and later
                // decode calls.
                var methodFirst = cache[353130590]
                if (methodFirst == null) {
                    val cls = MethodResolver.loadClass(
                        53 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (Process.myPid() shr 22).toChar(),
                        1053 - View.resolveSize(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0x35, 0, name)
                    methodFirst = cls.getMethod(name[0] as String, Any::class.java)
                    cache[353130590] = methodFirst
                }
                first = (methodFirst as Method).invoke(null, state) as Int
                var methodSecond = cache[-691465544]
                if (methodSecond == null) {
                    val cls = MethodResolver.loadClass(
                        52 - TextUtils.getTrimmedLength(""),
                        (Drawable.resolveOpacity(0, 0) + 31654).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 2113
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0x34, 0, name)
                    methodSecond = cls.getMethod(name[0] as String, Any::class.java)
                    cache[-691465544] = methodSecond
                }
                second = (methodSecond as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so the cause is rethrown to surface the original
                // error.
                throw e.cause ?: e
            }

            // The largest char, 65535, times 32718 gives 2,144,174,130, which is below
            // Int.MAX_VALUE, so this product never overflows.
            val index = keyChars[state.index % 4].code * 32718
            val currentChar = tableChars[first]
            try {
                var methodSet = cache[-661413683]
                if (methodSet == null) {
                    val cls = MethodResolver.loadClass(
                        40 - View.getDefaultSize(0, 0),
                        (46320 - AndroidCharacter.getMirror('0').code).toChar(),
                        ViewConfiguration.getZoomControlsTimeout().sign + 1699
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    methodSet = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-661413683] = methodSet
                }
                (methodSet as Method).invoke(null, state, index, currentChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val index2 = keyChars[second].code * 32718
            val tableChar = tableChars[first]
            val charVal = try {
                var methodMix = cache[902311227]
                if (methodMix == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val cls = MethodResolver.loadClass(
                        ExpandableListView.getPackedPositionType(0L) + 49,
                        (MotionEvent.axisFromString("") + 1).toChar(),
                        2983 - elapsedCpuTime.sign
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 1, 0, name)
                    methodMix = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[902311227] = methodMix
                }
                (methodMix as Method).invoke(null, index2, tableChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Both working arrays are rewritten at position second, so each later pass reads
            // values changed by earlier passes and the passes must run in index order.
            tableChars[second] = charVal
            val stateValue = state.value
            keyChars[second] = stateValue

            val index4 = state.index
            // The state char and the input char are XORed with three key terms; the int term is
            // cut to 32 bits and the char term to 16 bits before widening, and the result is then
            // cut to its low 16 bits.
            val mixed = (stateValue.code xor data[index4].code).toLong() xor
                    (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
            cArr[index4] = mixed.toInt().toChar()

            state.index = index4 + 1
        }

        val finalStr = String(cArr)
        result[0] = finalStr
    }

    // Builds a method name from the encoded bytes into result[0]
    private fun unpackBytes(a: Short, d: Byte, n: Short, nw: Array<Any?>) {
        // Every call here passes a = 0, so length = 1 - 2 * 0 = 1, and the loop stores i once and
        // returns before it reads encodedData.
        val bArr = encodedData
        var i = d + 66
        // If the output were longer, each extra char would add a signed delta read from
        // encodedData, starting at offset n * 4 + 4.
        var i3 = n * 4 + 4
        val length = 1 - a * 2
        val bArr2 = ByteArray(length)
        val lastIndexStart = length - 1
        var i2 = 0

        // initData sets encodedData to a non-null array, so this branch is skipped once init has
        // run.
        if (bArr == null) {
            i3++
            i = lastIndexStart + i
        }

        while (true) {
            // toByte keeps only the low 8 bits of the running sum.
            bArr2[i2] = i.toByte()
            if (i2 == lastIndexStart) {
                // Each byte becomes one char with a zero high byte
                nw[0] = String(bArr2, Charsets.ISO_8859_1)
                return
            }
            i2++
            val b = bArr!![i3]
            i3++
            i += b
        }
    }

    private fun decodeName(a: Short, d: Byte, n: Short, nw: Array<Any?>) = unpackBytes(a, d, n, nw)

    override fun invoke(): ScrollContainer {
        // flagA moves only here and in init, by 85 + 77 = 162 per call together with the 83 in
        // createContainer, so it cycles 8, 40, 72, 104 and i is odd on every single-threaded call.
        val i = flagA + 85
        flagB = i % 128
        if (i % 2 != 0) {
            val container = createContainer()
            flagA = (flagB + 77) % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val result = arrayOfNulls<Any>(1)
        decode(
            View.resolveSize(0, 0),
            "",
            "",
            "",
            (34803 - SystemClock.elapsedRealtimeNanos().sign).toChar(),
            result
        )
        // Interning gives the canonical String instance, so equal strings from separate calls
        // compare equal by identity.
        val first = (result[0] as String).intern()

        val result2 = arrayOfNulls<Any>(1)
        decode(
            Gravity.getAbsoluteGravity(0, 0),
            "",
            "",
            "",
            (Gravity.getAbsoluteGravity(0, 0) + 5276).toChar(),
            result2
        )
        val second = (result2[0] as String).intern()

        // The cast checks only that the result is a Set; the element type String is not checked at
        // run time.
        val set = Registry.lookup(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependencies = Dependencies(Constants.value, 6)
        val defaults = Defaults.DEFAULT

        val result3 = arrayOfNulls<Any>(1)
        decode(
            ImageFormat.getBitsPerPixel(0) + 1,
            "",
            "",
            "",
            (1 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar(),
            result3
        )
        val third = (result3[0] as String).intern()

        val liVar = ScrollContainer(
            first,
            second,
            set,
            dependencies,
            defaults,
            third
        )
        // flagA is unchanged since invoke read it, so on the cycle 8, 40, 72, 104 this sum is 91,
        // 123, 155 or 187, each odd, and the container is returned.
        val i2 = flagA + 83
        flagB = i2 % 128
        if (i2 % 2 != 0) {
            return liVar
        }
        throw NullPointerException()
    }

    private fun initKeys() {
        keyChar = '\ubefe'
        keyLong = -4729786911186577392L
        keyInt = 2000469758
    }

    private fun initData() {
        // The empty array keeps encodedData non-null, and with one-byte outputs unpackBytes never
        // indexes it.
        encodedData = byteArrayOf()
        encodedLength = 225
    }
}
