/*
 * Builds a ContainerConfig from two strings decrypted at runtime, a feature set from
 * FeatureRegistry, a default RangeSpec and ContainerMode.DEFAULT, and exposes this as a
 * zero-argument function whose invoke delegates to setContainer. setContainer calls decrypt twice,
 * and decrypt runs a per-character cipher over copies of two key strings with the help of four
 * methods looked up reflectively and cached in ReflectionCache.methodCache. The names of those
 * methods come from decodeString, which reads the shared keyBytes table. The init block must run
 * initTable before anything reads keyBytes, and initKeys before decrypt reads the key fields; the
 * indexA to indexD counters are shared state stepped modulo 128 by most calls.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Builds a [ContainerConfig] whose strings are decrypted at runtime.
 */
internal object ContainerFactory17 : Lambda<ContainerConfig>(0), Function0<ContainerConfig> {
    // Two's complement form of 0x92f4e2a0773cbefe
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Byte table read by decodeString and indexed at position 2 in decrypt; null until initTable
     * runs.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset = 0
    /**
     * charKey, longKey and intKey are each XORed with KEY_MASK in the last step of decrypt;
     * initKeys sets them.
     */
    private var charKey: Char = 0.toChar()
    private var longKey: Long = 0
    private var intKey: Int = 0
    /**
     * Counters stepped modulo 128 and tested for parity by init, decrypt, invoke and setContainer.
     */
    private var indexA: Int = 0
    private var indexB: Int = 0
    private var indexC: Int = 0
    private var indexD: Int = 0

    /**
     * initTable runs first so keyBytes exists before any method lookup, then the counters get
     * their start values, then initKeys fills the cipher keys.
     */
    init {
        initTable()
        indexA = 0
        indexB = 1
        indexC = 0
        indexD = 1
        initKeys()
        val i = indexD + 9
        indexC = i % 128
        if ((if (i % 2 != 0) 78 else 13) != 13) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 25 / 0
        }
    }

    /**
     * a is added to keyB[2], b supplies keyA, c supplies keyB, d is the encrypted text and key is
     * XORed into keyA[0]; the plain string goes into out[0] and has the same length as d.
     */
    private fun decrypt(a: Int, b: String?, c: String?, d: String?, key: Char, out: Array<Any?>) {
        val i1 = indexB + 95
        indexA = i1 % 128
        val blobChars = d?.toCharArray()

        // A null c leaves keyBChars null, and the non-null assertion on the next copy then throws.
        val keyBChars: CharArray? = if (c != null) {
            val i3 = indexA + 65
            indexB = i3 % 128
            if ((if (i3 % 2 == 0) 70 else 39) == 70) {
                c.toCharArray()
                throw NullPointerException()
            }
            c.toCharArray()
        } else {
            null
        }
        val keyAChars = b?.toCharArray()

        // Carries position and currentChar between the reflective helper calls for the character
        // being processed.
        val tempBuffer = CipherState()

        // Work on copies of both keys
        val keyALen: Int = keyAChars!!.size
        val keyA = CharArray(keyALen)
        val size: Int = keyBChars!!.size
        val keyB = CharArray(size)

        // The loop writes into keyA and keyB, so it works on copies rather than on the arrays
        // taken from b and c.
        System.arraycopy(keyAChars, 0, keyA, 0, keyALen)
        System.arraycopy(keyBChars, 0, keyB, 0, size)

        // keyA needs at least one char here and keyB at least three on the next line.
        keyA[0] = (keyA[0].code xor key.code).toChar()
        // a is cut to 16 bits before adding, so a = -1 adds 65535: 'A' (65) becomes 65600, which
        // wraps to 64 when made a Char.
        keyB[2] = (keyB[2].code + a.toChar().code).toChar()

        // Decrypt sequence
        val blobLen: Int = blobChars!!.size
        val finalDecryptedContent = CharArray(blobLen)
        tempBuffer.position = 0
        while (tempBuffer.position < blobLen) {
            try {
                // Each helper is found once and stored under a fixed integer key, so decodeString
                // and getMethod run only for the first character.
                val map = ReflectionCache.methodCache
                var firstIndexMethod = map[353130590]
                if (firstIndexMethod == null) {
                    // The three class arguments are computed from platform query results rather
                    // than written as literals.
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 53,
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 1054
                    ) as Class<*>
                    val keyByte: Byte = keyBytes!![2]
                    val newArray = arrayOfNulls<Any>(1)
                    decodeString(keyByte.toInt(), keyByte.toShort(), keyByte.toInt(), newArray)
                    firstIndexMethod = cls.getMethod(newArray[0] as String, Any::class.java)
                    map[353130590] = firstIndexMethod
                }
                // cTemp and jTemp come back as indices into keyB and keyA, so they must stay
                // inside those arrays.
                val cTemp = (firstIndexMethod as Method).invoke(null, tempBuffer) as Int

                var secondIndexMethod = map[-691465544]
                if (secondIndexMethod == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = ReflectionCache.loadClass(
                        (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 53,
                        (31653 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2113
                    ) as Class<*>
                    val keyByte: Byte = keyBytes!![2]
                    val newArray = arrayOfNulls<Any>(1)
                    decodeString((keyByte + 1).toByte().toInt(), keyByte.toShort(), keyByte.toInt(), newArray)
                    secondIndexMethod = cls.getMethod(newArray[0] as String, Any::class.java)
                    map[-691465544] = secondIndexMethod
                }
                val jTemp = (secondIndexMethod as Method).invoke(null, tempBuffer) as Int

                // position % 4 means keyA needs at least four chars; for example 'a' (97) times
                // 32718 gives 3173646.
                val i = keyA[tempBuffer.position % 4].code * 32718
                val keyBValue = keyB[cTemp]
                var updateMethod = map[-661413683]
                if (updateMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 40,
                        (View.MeasureSpec.getSize(0) + 46272).toChar(),
                        1699 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>
                    val keyByte: Byte = keyBytes!![2]
                    val newArray = arrayOfNulls<Any>(1)
                    decodeString(53, keyByte.toShort(), keyByte.toInt(), newArray)
                    updateMethod = cls.getMethod(
                        newArray[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    map[-661413683] = updateMethod
                }
                (updateMethod as Method).invoke(null, tempBuffer, i, keyBValue.code)

                val j = keyA[jTemp].code * 32718
                val keyBValue2 = keyB[cTemp]
                var mixMethod = map[902311227]
                if (mixMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        49 - TextUtils.getCapsMode("", 0, 0),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2982
                    ) as Class<*>
                    val keyByte: Byte = keyBytes!![2]
                    val newArray = arrayOfNulls<Any>(1)
                    decodeString(52, keyByte.toShort(), keyByte.toInt(), newArray)
                    mixMethod = cls.getMethod(
                        newArray[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    map[902311227] = mixMethod
                }
                // Writing the mixed value back into keyB changes the key for every later
                // character.
                keyB[jTemp] = (mixMethod as Method).invoke(null, j, keyBValue2.code) as Char

                // After the update call, tempBuffer.currentChar is stored into keyA and used as
                // this character's keystream value.
                keyA[jTemp] = tempBuffer.currentChar
                val current = keyA[jTemp]
                val position = tempBuffer.position
                // The intKey and charKey terms are cut to Int and Char before widening, and the
                // final toInt().toChar() keeps only the low 16 bits of the whole XOR.
                finalDecryptedContent[position] = (current.code.toLong()
                        xor blobChars[position].code.toLong()
                        xor (longKey xor KEY_MASK)
                        xor (intKey.toLong() xor KEY_MASK).toInt().toLong()
                        xor (charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                tempBuffer.position = position + 1
            } catch (th: Throwable) {
                // Rethrows the cause when there is one, so a failure inside an invoked method
                // surfaces as its own exception rather than as the reflective wrapper.
                throw th.cause ?: th
            }
        }
        out[0] = String(finalDecryptedContent)
    }

    /**
     * Entry point of the Function0; the config itself always comes from setContainer.
     */
    override fun invoke(): ContainerConfig {
        val i = indexC + 95
        indexD = i % 128
        if ((if (i % 2 == 0) 76 else 72) == 72) {
            val container = setContainer()
            val i1 = indexD + 103
            indexC = i1 % 128
            if ((if (i1 % 2 != 0) 27 else 30) != 27) {
                return container
            }
            throw NullPointerException()
        }
        setContainer()
        throw NullPointerException()
    }

    /**
     * Decrypts the first two constructor arguments, interns them, and combines them with the
     * resolved features and fixed defaults.
     */
    fun setContainer(): ContainerConfig {
        val i: Int = KeyEvent.keyCodeFromString("")
        val i2: Char = (55398 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
        val out: Array<Any?> = arrayOfNulls(1)
        decrypt(i, "", "", "", i2, out)
        val b2: String = (out[0] as String).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        // Maps the thread time to -1, 0 or 1 by comparing it with -1, so any time of zero or more
        // gives i3 = 0.
        val i3 = 1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val i4 = (39533 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
        val out2 = arrayOfNulls<Any>(1)
        decrypt(i3, "", "", "", i4, out2)
        val c2 = (out2[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val features = FeatureRegistry.resolve(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val range = RangeSpec(RangeType.DEFAULT, -1, -1)
        val mode = ContainerMode.DEFAULT
        val container = ContainerConfig(b2, c2, features, range, mode, "")
        val i5 = indexD + 103
        indexC = i5 % 128
        if ((if (i5 % 2 != 0) 0 else 1) != 0) {
            return container
        }
        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
        val unused = 19 / 0
        return container
    }

    /**
     * Must run before decrypt, which XORs each of these values with KEY_MASK.
     */
    internal fun initKeys() {
        charKey = '\ubefe'
        longKey = -1159741081194533242L
        intKey = 2000469758
    }

    // Rebuilds a method name from the byte table
    private fun decodeString(offset: Int, start: Short, lengthSeed: Int, out: Array<Any?>) {
        // Only lengthSeed of zero or less gives a usable length; lengthSeed -2 gives 9 bytes.
        val length = 1 - lengthSeed * 4
        val table = keyBytes
        var index = 3 - start * 4
        // Each later byte is the previous one minus the next table entry. With offset 19 and
        // length 1, the result is the single byte 100 and the table is never read.
        var value = 119 - offset
        val bytes = ByteArray(length)
        // Without a table, the first byte comes from index minus length instead of from offset.
        if (table == null) {
            value = index + -length
        }
        var pos = 0
        while (true) {
            val next = pos + 1
            bytes[pos] = value.toByte()
            if (next == length) {
                // Bytes map one to one onto chars under ISO-8859-1.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -table!![index]
            pos = next
        }
    }

    /**
     * Must run before decodeString or decrypt reads keyBytes.
     */
    internal fun initTable() {
        keyBytes = byteArrayOf()
        keyOffset = 186
    }
}
