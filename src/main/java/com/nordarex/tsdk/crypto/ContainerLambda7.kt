/*
 * Builds a ScrollContainer whenever the object is invoked as a no-argument function.
 * createContainer decodes three strings with decrypt, interns them, and passes them to
 * ScrollContainer together with a set from MaxWidth.lookup, an Animation on Binding.root and
 * ContainerKind.STANDARD. decrypt walks a DecodeCursor through the cipher characters, calling
 * static methods that are found by reflection and cached in ReflectionCache.methods; buildString
 * produces the names of those methods. The counter pairs seqA/stateA and seqB/stateB are mutable
 * state shared by every call. init fills keyBytes and the key fields before any decoding reads
 * them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Because the object implements () -> ScrollContainer, it can be passed wherever a container
 * factory is expected, and each invocation constructs a new ScrollContainer.
 */
internal object ContainerLambda7 : () -> ScrollContainer {
    private const val keySalt = 220

    /**
     * Combined by XOR with keyLong, keyInt1 and keyChar in decrypt's output step, so those fields
     * only take effect together with this mask.
     */
    private const val XOR_MASK = -0x6d0b1d5f88c34102L

    /**
     * Set once by initBytes during init; buildString reads its delta bytes from here.
     */
    private var keyBytes: ByteArray? = null

    private var keyInt1: Int = 0

    private var keyChar: Char = '\u0000'

    private var keyLong: Long = 0L

    /**
     * decrypt updates seqA and stateA by reducing a sum modulo 128, so after the first update they
     * stay within 0..127.
     */
    private var seqA: Int = 0

    private var stateA: Int = 1

    /**
     * seqB and stateB are updated the same way by invoke and createContainer.
     */
    private var seqB: Int = 0

    private var stateB: Int = 1

    /**
     * initBytes runs first so keyBytes is set before buildString can be reached, and initKeys sets
     * the fields the output step of decrypt reads.
     */
    init {
        initBytes()
        seqA = 0
        stateA = 1
        seqB = 0
        stateB = 1
        initKeys()
        val step = seqB + 103
        stateB = step % 128
    }

    // Decodes cipherSource into s[0], mixing it with the key and table characters
    // through methods resolved by reflection.
    private fun decrypt(keyShift: Int, keySource: String?, tableSource: String?, cipherSource: String?, seed: Char, s: Array<Any?>) {
        val cipher: CharArray? = if (cipherSource != null) {
            val step = seqA + 21
            stateA = step % 128
            if (step % 2 == 0) {
                cipherSource.toCharArray()
                throw NullPointerException()
            }
            cipherSource.toCharArray()
        } else {
            null
        }
        val table: CharArray? = if (tableSource != null) {
            val step = seqA + 9
            stateA = step % 128
            if (step % 2 == 0) {
                tableSource.toCharArray()
                throw NullPointerException()
            }
            tableSource.toCharArray()
        } else {
            null
        }
        val key: CharArray? = keySource?.toCharArray()
        val cursor = DecodeCursor()
        // The key, table and cipher must all be non-null, because each !! throws
        // NullPointerException on null.
        val keyChars = CharArray(key!!.size)
        val tableChars = CharArray(table!!.size)
        System.arraycopy(key, 0, keyChars, 0, key.size)
        System.arraycopy(table, 0, tableChars, 0, table.size)
        // Only the first key char is mixed with the seed, and keyShift is added only to table char
        // 2, so the table needs at least three chars; for example, a shift of 1 turns 'A' into
        // 'B'.
        keyChars[0] = (keyChars[0].code xor seed.code).toChar()
        tableChars[2] = (tableChars[2].code + keyShift.toChar().code).toChar()
        val output = CharArray(cipher!!.size)
        cursor.index = 0
        // cursor.index is both the loop counter and the state handed to the reflected methods, and
        // the output has one char per cipher char, so an empty cipher gives an empty string.
        while (cursor.index < output.size) {
            val step = stateA + 69
            seqA = step % 128
            val methods = ReflectionCache.methods
            // The index method is looked up only on a cache miss, using a class from
            // ReflectionCache.loadClass and a name from buildString, and it is then stored under a
            // fixed key so later iterations reuse it.
            val tableIndex = try {
                var indexMethod = methods[353130590]
                if (indexMethod == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 53,
                        (Color.rgb(0, 0, 0) + 16777216).toChar(),
                        packedPosition.compareTo(0L) + 1053
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0x35, name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methods[353130590] = indexMethod
                }
                (indexMethod as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the invoked method, so the cause is
                // rethrown when present to surface the original error.
                throw e.cause ?: e
            }
            val keyIndex = try {
                var indexMethod = methods[-691465544]
                if (indexMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 53,
                        (TextUtils.indexOf("", "", 0, 0) + 31654).toChar(),
                        TextUtils.indexOf("", '0', 0, 0) + 2114
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0x34, name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methods[-691465544] = indexMethod
                }
                (indexMethod as Method).invoke(null, cursor) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // index % 4 cycles through the first four key chars: at index 5 this reads
            // keyChars[1].
            val scaled = keyChars[cursor.index % 4].code * 32718
            val tableChar = tableChars[tableIndex]
            // The return value of this call is not used; of the cursor's state, this code reads
            // only current and index afterwards.
            try {
                var stepMethod = methods[-661413683]
                if (stepMethod == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectionCache.loadClass(
                        40 - packedPosition.compareTo(0L),
                        ((ViewConfiguration.getFadingEdgeLength() shr 16) + 46272).toChar(),
                        1700 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 0, name)
                    stepMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-661413683] = stepMethod
                }
                (stepMethod as Method).invoke(null, cursor, scaled, tableChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val mixed = keyChars[keyIndex].code * 32718
            val current = tableChars[tableIndex]
            // The mix method takes the scaled key char and the current table char, and its
            // returned Char replaces the table entry at keyIndex.
            val nextChar = try {
                var mixMethod = methods[902311227]
                if (mixMethod == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.loadClass(
                        50 - scrollFriction.compareTo(0.0F),
                        (uptimeMillis.compareTo(0L) - 1).toChar(),
                        2982 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildString(0, 0, 1, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[902311227] = mixMethod
                }
                (mixMethod as Method).invoke(null, mixed, current.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The table and key arrays are changed in place at keyIndex, so every later iteration
            // works on the updated state; the order of these writes therefore changes the output.
            tableChars[keyIndex] = nextChar
            val cursorChar = cursor.current
            keyChars[keyIndex] = cursorChar
            val index = cursor.index
            // XORs the cursor char and the cipher char with the masked key values; the final
            // toInt().toChar() keeps only the low 16 bits.
            output[index] = ((cursorChar.code xor cipher[index].code).toLong() xor
                    (keyLong xor XOR_MASK) xor
                    (keyInt1.toLong() xor XOR_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            cursor.index = index + 1
        }
        // The decoded text is returned through s[0], not as a return value.
        val value = String(output)
        val step = stateA + 71
        seqA = step % 128
        if (step % 2 == 0) {
            s[0] = value
            return
        }
        throw NullPointerException()
    }

    override fun invoke(): ScrollContainer {
        val step = seqB + 123
        stateB = step % 128
        if (step % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        // The shift and seed for each decrypt call are computed from platform calls combined with
        // constants.
        val firstShift = MotionEvent.axisFromString("") + 1
        val length = PointF.length(0.0F, 0.0F)
        val firstSeed = (length.compareTo(0.0F) + 38715).toChar()
        val first: Array<Any?> = arrayOfNulls<Any>(1)
        decrypt(firstShift, "", "\u0000\u0000\u0000\u0000", "", firstSeed, first)
        // intern makes equal decoded strings share one instance.
        val firstValue = (first[0] as String).intern()
        val secondShift = TextUtils.lastIndexOf("", '0', 0, 0) + 591870772
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val secondSeed = (1 - scrollFriction.compareTo(0.0F)).toChar()
        val second: Array<Any?> = arrayOfNulls<Any>(1)
        decrypt(secondShift, "", "\u0000\u0000\u0000\u0000", "", secondSeed, second)
        val secondValue = (second[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val entries = MaxWidth.lookup(arrayOfNulls<Any>(0), 251041104, -251041094, System.currentTimeMillis().toInt()) as Set<String>
        val animation = Animation(Binding.root, -1, -1)
        val kind = ContainerKind.STANDARD
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val thirdShift = 1 - elapsedCpuTime.compareTo(0L)
        val thirdSeed = (Color.blue(0) + 21024).toChar()
        val third: Array<Any?> = arrayOfNulls<Any>(1)
        decrypt(thirdShift, "", "\u0000\u0000\u0000\u0000", "", thirdSeed, third)
        val thirdValue = (third[0] as String).intern()
        // The argument order matters: the first and second decoded strings, the lookup set, the
        // animation and the kind, with the third decoded string last.
        val container = ScrollContainer(firstValue, secondValue, entries, animation, kind, thirdValue)
        val step = seqB + 83
        stateB = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * These values feed only the XOR in decrypt's output step, and are masked there with XOR_MASK.
     */
    private fun initKeys() {
        keyChar = '\ue1f4'
        keyLong = -7857406271031558402L
        keyInt1 = 2000469758
    }

    /**
     * Builds a string of 1 - 2n chars, one per byte: each byte is the running value, and each step
     * after the first adds the next byte of keyBytes to that value.
     */
    private fun buildString(n: Int, startIndex: Byte, skip: Short, result: Array<Any?>) {
        var value = skip + 66
        var position = startIndex * 2 + 4
        val source = keyBytes
        // With n = 0 the size is 1, so the loop stores skip + 66 and returns before reading
        // source; every call in this code passes n = 0.
        val size = 1 - n * 2
        val buffer = ByteArray(size)
        var index = -1
        val last = size - 1
        // When keyBytes is null, the start position moves by one and last is added to the starting
        // value.
        if (source == null) {
            position++
            value = last + value
        }
        while (true) {
            index++
            buffer[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one char with a zero high byte.
                result[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xFF).toChar() })
                return
            }
            // source is read only when more than one byte is needed, and position advances one
            // byte per char.
            val delta = source!![position]
            position++
            value += delta
        }
    }

    private fun initBytes() {
        // Must run before buildString is used, which init ensures by calling this first.
        keyBytes = byteArrayOf()
    }

}
