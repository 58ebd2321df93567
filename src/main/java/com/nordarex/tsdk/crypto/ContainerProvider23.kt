/*
 * Supplies a ContainerConfig when the object is called as a function, assembling it from three
 * strings decoded at runtime, a set from SetProvider, a primary Dependency and the default
 * ContainerMode. Each string comes from decodeString, which gets its length and first character
 * from helper methods found by reflection and cached in ReflectionCache, then chains the remaining
 * characters out of key tables. decodeName builds the names of those helper methods. All calls
 * share the keys and tables that init sets through initEncoded and initTables, and four counters
 * kept below 128 whose parity selects between paired branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Callers get a configuration by invoking the object itself; every field below is shared by all
 * calls, and no shown code synchronizes access to it.
 */
internal object ContainerProvider23 : () -> ContainerConfig {
    /**
     * Keys and table entries are combined with this mask in Long form and then narrowed, so only
     * its low bits reach the Int, Short or Byte results.
     */
    private const val XOR_KEY = -1106683041972352391L

    /**
     * decodeName reads this array; initEncoded sets it to an empty array, and a call with count 0
     * returns before reading it.
     */
    private var encodedBytes: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * decodeString reads characters from byteTable when it is non-null and otherwise from
     * shortTable.
     */
    private var shortTable: ShortArray? = null
    private var byteTable: ByteArray? = null
    /**
     * keyA, keySeed and keyB are always unmasked with XOR_KEY before use; initTables assigns them.
     */
    private var keyA: Int = 0
    private var keySeed: Int = 0
    private var keyB: Int = 0
    /**
     * Every update keeps these counters in 0..127, and the parity of the sum taken before the
     * modulo picks a branch.
     */
    private var stateB: Int = 0
    private var stateA: Int = 0
    private var stateIndex: Int = 0
    private var stateNext: Int = 0

    /**
     * initEncoded and initTables must run before invoke, because decodeString reads the keys they
     * set; for example, next = 1 + 111 = 112, so stateIndex becomes 112 and, since 112 is even, no
     * exception is thrown.
     */
    init {
        initEncoded()
        stateB = 0
        stateA = 1
        stateIndex = 0
        stateNext = 1
        initTables()
        val next = stateNext + 111
        stateIndex = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Only init writes stateIndex, so it stays 112: stateNext becomes (112 + 121) % 128 = 105, and
     * afterwards next = 125, which is odd, so the container is returned.
     */
    override operator fun invoke(): ContainerConfig {
        stateNext = (stateIndex + 121) % 128
        val container = createContainer()
        val next = stateIndex + 13
        stateNext = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    internal fun initTables() {
        keyA = -735083695
        keySeed = 71978107
        shortTable = shortArrayOf()
        keyB = 632835206
    }

    internal fun initEncoded() {
        encodedBytes = byteArrayOf()
        seedValue = 73
    }

    /**
     * Each decodeString call writes its result into slot 0 of a one-element array, which is cast
     * to String and interned; the argument expressions are built from platform calls on zero or
     * empty inputs.
     */
    fun createContainer(): ContainerConfig {
        val first = arrayOfNulls<Any>(1)
        decodeString(
            Color.red(0).toByte(),
            -17923 - Color.alpha(0),
            -569525959 - KeyEvent.normalizeMetaState(0),
            798652120 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort(),
            first
        )
        val b1 = (first[0] as String).intern()

        val second = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.getOffsetBefore("", 0).toByte(),
            -17923 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            -569525949 - TextUtils.indexOf("", '0', 0, 0),
            798652123 + Process.getGidForName(""),
            (-1 - TextUtils.indexOf("", '0', 0)).toShort(),
            second
        )
        val b2 = (second[0] as String).intern()

        // Erasure means the cast checks only that the result is a Set; the element type is not
        // checked.
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.provide(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependency = Dependency(DependencyType.PRIMARY, 1)
        val mode = ContainerMode.DEFAULT

        // Both values pass through sign expressions that map them to -1, 0 or 1 before they are
        // added to the decode arguments.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val third = arrayOfNulls<Any>(1)
        decodeString(
            TextUtils.indexOf("", "").toByte(),
            -17923 - View.combineMeasuredStates(0, 0),
            -569525942 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
            MotionEvent.axisFromString("") + 798652163,
            (-1 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toShort(),
            third
        )
        val b3 = (third[0] as String).intern()

        // b3 goes last, after the set, dependency and mode, in the constructor's argument order.
        val container = ContainerConfig(b1, b2, set, dependency, mode, b3)
        // With stateIndex at 112, next = 135, which is odd, so stateNext becomes 7 and the
        // container is returned.
        val next = stateIndex + 23
        stateNext = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    // Decodes an obfuscated string from the key tables into res[0].
    private fun decodeString(key: Byte, seed: Int, encIdx: Int, fixedKey: Int, stride: Short, res: Array<Any?>) {
        // DecodeState carries the read index, loop position and current and previous characters
        // between the reflected builder call and the loop below.
        val state = DecodeState()
        val builder = StringBuilder()
        try {
            // On the first call the class is loaded, its method name comes from decodeName with
            // count 0, and the two-int method is cached under this key; later calls reuse it.
            var lengthMethod = ReflectionCache.methodCache[1450409688]
            if (lengthMethod == null) {
                val cls = ReflectionCache.loadClass(
                    67 - (ViewConfiguration.getPressedStateDuration() shr 16),
                    (38944 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                    (Process.myPid() shr 22) + 829
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 1, name)
                lengthMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache[1450409688] = lengthMethod
            }
            // The reflected method turns seed and keySeed into the string length.
            var length = (lengthMethod as Method).invoke(null, seed, keySeed) as Int

            // A length of -1 means the length has to be read from the tables
            val fromTable = length == -1
            if (fromTable) {
                // Each table byte passes through a second reflected one-int method; the result
                // replaces only the local copy, not the byteTable field.
                stateB = (stateA + 109) % 128
                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (n in table.indices) {
                        var byteMethod = ReflectionCache.methodCache[41066018]
                        if (byteMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                27 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (52538 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                2165 - View.combineMeasuredStates(0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            byteMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[41066018] = byteMethod
                        }
                        decoded[n] = (byteMethod as Method).invoke(null, table[n].toInt()) as Byte
                    }
                    table = decoded
                }
                // With a byte table, the length is the byte at the index the reflected call
                // derives from fixedKey and keyA, unmasked and offset by the unmasked keySeed; the
                // counter parity picks the addition or subtraction form.
                if (table != null) {
                    val next = stateB + 55
                    stateA = next % 128
                    val value: Int
                    if (next % 2 != 0) {
                        var indexMethod = ReflectionCache.methodCache[1450409688]
                        if (indexMethod == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                67 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (38944 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                                829 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            indexMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[1450409688] = indexMethod
                        }
                        val index = (indexMethod as Method).invoke(null, fixedKey, keyA) as Int
                        value = (byteTable!![index].toLong() xor XOR_KEY).toInt().toByte() +
                                (keySeed.toLong() xor XOR_KEY).toInt()
                    } else {
                        var indexMethod = ReflectionCache.methodCache[1450409688]
                        if (indexMethod == null) {
                            val cls = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0') + 68,
                                (TextUtils.getOffsetBefore("", 0) + 38944).toChar(),
                                View.MeasureSpec.getMode(0) + 829
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            indexMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[1450409688] = indexMethod
                        }
                        val index = (indexMethod as Method).invoke(null, fixedKey, keyA) as Int
                        value = (byteTable!![index].toLong() - XOR_KEY).toInt().toByte() -
                                (keySeed.toLong() xor XOR_KEY).toInt()
                    }
                    length = value.toByte().toInt()
                } else {
                    // Without a byte table, the length is the shortTable entry at fixedKey plus
                    // the unmasked keyA, unmasked and offset by keySeed, then narrowed to Short.
                    length = ((shortTable!![fixedKey + (keyA.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (keySeed.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            // A length of zero or below skips decoding, so res[0] receives an empty string.
            if (length > 0) {
                // The read index starts near the end of the range and the loop below moves it
                // downward; it is one higher when the length came from the tables.
                state.index = fixedKey + length - 2 + (keyA.toLong() xor XOR_KEY).toInt() + (if (fromTable) 1 else 0)
                var builderMethod = ReflectionCache.methodCache[1865008631]
                if (builderMethod == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 41,
                        (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        182 - TextUtils.getOffsetBefore("", 0)
                    ) as Class<*>
                    builderMethod = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.methodCache[1865008631] = builderMethod
                }
                // The reflected builder call sets state.current to the first character.
                val target = (builderMethod as Method).invoke(null, state, encIdx, keyB, builder) as StringBuilder
                target.append(state.current)
                state.previous = state.current

                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (n in table.indices) {
                        decoded[n] = (table[n].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                // The loop reads the byteTable field directly; only the presence of a table
                // decides which source is used.
                val useBytes = table != null
                state.position = 1
                // Position 0 is the character already appended, so the loop adds length - 1 more;
                // for a length of 3, positions 1 and 2 are added.
                while (state.position < length) {
                    if (useBytes) {
                        val next = stateA + 47
                        stateB = next % 128
                        val value: Int
                        if (next % 2 != 0) {
                            val index = state.index
                            state.index = index ushr 1
                            val b = (byteTable!![index].toLong() % XOR_KEY).toInt().toByte()
                            value = state.previous.code / ((b.toInt() shr stride.toInt()).toByte().toInt() xor key.toInt())
                        } else {
                            val b = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                            // Each character is the previous character's code plus the
                            // stride-shifted entry XORed with key, so an error in one character
                            // carries into every later one.
                            value = state.previous.code + ((b + stride).toByte().toInt() xor key.toInt())
                        }
                        state.current = value.toChar()
                    } else {
                        // Same chaining as the byte path, using 16-bit entries narrowed to Short.
                        val s = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.current = (state.previous.code + ((s + stride).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            res[0] = builder.toString()
        } catch (e: Throwable) {
            // This unwraps the cause, so an exception thrown inside a reflected helper surfaces
            // instead of its reflective wrapper; an exception with no cause is rethrown unchanged.
            throw e.cause ?: e
        }
    }

    // Builds the name of a reflectively called method into res[0].
    private fun decodeName(count: Int, offset: Int, start: Short, res: Array<Any?>) {
        // Output holds count * 4 + 1 bytes; with count 0 the size is 1 and last is 0, so the
        // starting value alone is the result and source is never read.
        var index = 4 - offset * 4
        var value = 105 - start * 3
        val size = count * 4 + 1
        val source = encodedBytes
        val out = ByteArray(size)
        val last = size - 1
        var pos: Int
        // With no source array, index and value are shifted before the first byte is stored.
        if (source == null) {
            index++
            pos = 0
            value = last + value
        } else {
            pos = 0
        }
        // Each byte after the first is the running sum of the previous value and the next source
        // byte, truncated to Byte on store.
        while (true) {
            out[pos] = value.toByte()
            if (pos == last) {
                // Masking with 0xFF maps stored bytes 128..255 to characters with those codes
                // rather than to negative values.
                res[0] = String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                return
            }
            pos++
            val b = source!![index]
            index++
            value = b + value
        }
    }
}
