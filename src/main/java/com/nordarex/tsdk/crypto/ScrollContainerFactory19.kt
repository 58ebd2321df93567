/*
 * Builds a ScrollContainer from three strings decoded at runtime, a set returned by
 * ContainerDefaults.dispatch, a default ContainerAnimation and ScrollMode.DEFAULT. invoke hands
 * off to createContainer, which calls decode three times with seeds made of fixed numbers mixed
 * with platform calls on zero or empty inputs. decode finds its helper methods by reflection and
 * caches them in ReflectionCache.methods under fixed integer ids. It then walks the data or
 * dataShorts table backwards, adding each masked delta to the previous character. The key fields
 * are filled by the object initializer before invoke can run, since Kotlin runs that block on
 * first access.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Implementing the function type lets callers pass the object wherever a ScrollContainer supplier
 * is expected, and each call builds a new container.
 */
internal object ScrollContainerFactory19 : () -> ScrollContainer {
    // 0xf0a445a3044a0a79 as a signed long
    private const val XOR_KEY = -0x0f5bba5cfbb5f587L

    /**
     * Step table for decodeString: each byte is subtracted from the running value to produce the
     * next output byte.
     */
    private var methodNameBytes: ByteArray? = null
    private var methodNameSeed = 0
    private var appendKey = 0
    /**
     * Byte table read by decode; while it is non-null, decode takes the byte path, and otherwise
     * it reads dataShorts.
     */
    private var data: ByteArray? = null
    /**
     * Read only on the paths where data is null.
     */
    private var dataShorts: ShortArray? = null
    /**
     * Once XORed with XOR_KEY, this is added to indexSeed to find where decode starts reading the
     * table.
     */
    private var indexKey = 0
    /**
     * Passed with lengthSeed to the reflected length method, and XORed with XOR_KEY when adjusting
     * a length taken from the table.
     */
    private var lengthKey = 0

    // Control-flow counters that carry no data
    private var counterA = 0
    private var counterB = 0
    private var stateC = 0
    private var stateD = 0

    /**
     * initKeyBytes and initKeys must both finish before decode or decodeString run, because those
     * methods read the fields set here.
     */
    init {
        initKeyBytes()
        counterA = 0
        counterB = 1
        stateC = 0
        stateD = 1
        initKeys()
        // The counter stays within 0..127; starting from stateC 0, next is 41 and stateD becomes
        // 41.
        val next = stateC + 41
        stateD = next % 128
        next % 2
    }

    /**
     * key is XORed into every delta, shift is added to each table value before that XOR,
     * lengthSeed yields the string length, indexSeed yields the start position, and offset goes to
     * the reflected append method; the result is written to out[0].
     */
    private fun decode(key: Byte, lengthSeed: Int, offset: Int, indexSeed: Int, shift: Short, out: Array<Any?>) {
        val state = DecodeState()
        val builder = StringBuilder()
        val lengthMask = lengthKey
        try {
            val lengthArgs = arrayOf<Any?>(lengthSeed, lengthMask)
            // The same id is used for the index lookup below, so whichever lookup runs first loads
            // the method and the other reuses it.
            var lengthMethod = ReflectionCache.methods[1450409688]
            if (lengthMethod == null) {
                val classSeed = View.getDefaultSize(0, 0) + 67
                val classChar = (38944 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                val uptime = SystemClock.elapsedRealtimeNanos()
                val owner = ReflectionCache.loadClass(classSeed, classChar, 830 - uptime.compareTo(0L)) as Class<*>
                val nameKey: Byte = 1
                val nameOffset = (-nameKey).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeString(nameKey, nameOffset.toInt(), (nameOffset + 1).toByte().toShort(), name)
                lengthMethod = owner.getMethod(
                    name[0] as String,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                ReflectionCache.methods[1450409688] = lengthMethod
            }
            var length = (lengthMethod as Method).invoke(null, *lengthArgs) as Int
            // A returned length of -1 means the real length is read from the table instead.
            val fromTable = length == -1
            if (fromTable) {
                var table = data
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    // Each byte is mapped through a reflected one-int method into a local copy;
                    // the data field itself stays unchanged.
                    for (position in table.indices) {
                        val byteArgs = arrayOf<Any?>(table[position].toInt())
                        var byteMethod = ReflectionCache.methods[41066018]
                        if (byteMethod == null) {
                            val uptime = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass(
                                uptime.compareTo(0L) + 26,
                                ((ViewConfiguration.getTouchSlop() shr 8) + 52538).toChar(),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 2165
                            ) as Class<*>
                            val nameKey: Byte = 0
                            val nameOffset = (nameKey - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(nameKey, nameOffset.toInt(), (nameOffset + 1).toByte().toShort(), name)
                            byteMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methods[41066018] = byteMethod
                        }
                        decoded[position] = (byteMethod as Method).invoke(null, *byteArgs) as Byte
                    }
                    table = decoded
                }
                if (table != null) {
                    val source = data
                    val indexMask = indexKey
                    val indexArgs = arrayOf<Any?>(indexSeed, indexMask)
                    var indexMethod = ReflectionCache.methods[1450409688]
                    if (indexMethod == null) {
                        val timeout = ViewConfiguration.getZoomControlsTimeout()
                        val classSeed = timeout.compareTo(0L) + 66
                        val classChar = (38992 - AndroidCharacter.getMirror('0').code).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            classSeed,
                            classChar,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 829
                        ) as Class<*>
                        val nameKey: Byte = 1
                        val nameOffset = (-nameKey).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(nameKey, nameOffset.toInt(), (nameOffset + 1).toByte().toShort(), name)
                        indexMethod = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1450409688] = indexMethod
                    }
                    val position = (indexMethod as Method).invoke(null, *indexArgs) as Int
                    // The table entry is XORed with XOR_KEY and cut to a byte, then the masked
                    // lengthKey is added and the sum is cut to a byte again, so the length falls
                    // in -128..127.
                    length = ((source!![position].toLong() xor XOR_KEY).toByte() +
                            (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    // Short-table path: the same masking as the byte path, but cut to a short,
                    // which keeps lengths up to 32767.
                    length = ((dataShorts!![indexSeed + (indexKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length skips all decoding, and out[0] receives an empty string.
            if (length > 0) {
                // For example, with indexSeed 10, length 3 and a masked indexKey term of 0, start
                // is 11, and reading begins at 12 when the length came from the table.
                val start = indexSeed + length - 2 + (indexKey.toLong() xor XOR_KEY).toInt()
                val extra: Int
                if (fromTable) {
                    val next = counterA + 53
                    counterB = next % 128
                    next % 2
                    extra = 1
                } else {
                    extra = 0
                }
                state.index = start + extra
                val appendMask = appendKey
                val appendArgs = arrayOf<Any?>(state, offset, appendMask, builder)
                // The reflected method consumes state, offset and appendMask, and the builder it
                // returns receives state.current as the first character.
                var appendMethod = ReflectionCache.methods[1865008631]
                if (appendMethod == null) {
                    val uptime = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        uptime.compareTo(0L) + 40,
                        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        182 - Color.blue(0)
                    ) as Class<*>
                    appendMethod = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.methods[1865008631] = appendMethod
                }
                ((appendMethod as Method).invoke(null, *appendArgs) as StringBuilder).append(state.current)
                // Every later character is built relative to the one before it, so previous must
                // be seeded before the loop begins.
                state.previous = state.current
                var table = data
                if (table != null) {
                    val next = counterA + 101
                    counterB = next % 128
                    next % 2
                    val decoded = ByteArray(table.size)
                    for (position in table.indices) {
                        decoded[position] = (table[position].toLong() xor XOR_KEY).toByte()
                    }
                    table = decoded
                }
                // The XORed copy above is only used for this null test, so fromBytes is simply
                // whether data is non-null; the loop reads data directly.
                val fromBytes = table != null
                state.count = 1
                // This produces length-1 more characters while reading the table downward. For
                // example, previous 'A' (65) with value+shift of 3 and key 0 gives 68, which is
                // 'D'.
                while (state.count < length) {
                    if (fromBytes) {
                        val value = (data!![state.index--].toLong() xor XOR_KEY).toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (dataShorts!![state.index--].toLong() xor XOR_KEY).toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        } catch (e: Throwable) {
            // Reflection wraps a thrown exception in InvocationTargetException, so rethrowing its
            // cause surfaces the underlying error.
            throw e.cause ?: e
        }
    }

    override fun invoke(): ScrollContainer {
        val first = stateD + 105
        stateC = first % 128
        first % 2
        // Counters are advanced both before and after building, but they do not feed into the
        // container.
        val container = createContainer()
        val second = stateC + 57
        stateD = second % 128
        second % 2
        return container
    }

    /**
     * The three strings are interned, then passed in constructor order: first, second, the set,
     * animation, mode, third.
     */
    fun createContainer(): ScrollContainer {
        val firstKey = (-96 - KeyEvent.normalizeMetaState(0)).toByte()
        val firstLength = -76 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val firstOffset = 1004623453 - View.resolveSize(0, 0)
        val firstIndex = 706534826 - TextUtils.indexOf("", "", 0, 0)
        val complex = TypedValue.complexToFloat(0)
        // Reduces complexToFloat(0) to its sign, giving -1, 0 or 1.
        val firstShift = (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toShort()
        val firstResult = arrayOfNulls<Any>(1)
        decode(firstKey, firstLength, firstOffset, firstIndex, firstShift, firstResult)
        val first = (firstResult[0] as String).intern()

        val packedGroup = ExpandableListView.getPackedPositionForGroup(0)
        val secondKey = (packedGroup.compareTo(0L) - 5).toByte()
        val secondLength = -57 - View.resolveSizeAndState(0, 0, 0)
        val secondOffset = Drawable.resolveOpacity(0, 0) + 1004623469
        val secondIndex = 706534828 - TextUtils.indexOf("", '0')
        val secondShift = TextUtils.indexOf("", "", 0, 0).toShort()
        val secondResult = arrayOfNulls<Any>(1)
        decode(secondKey, secondLength, secondOffset, secondIndex, secondShift, secondResult)
        val second = (secondResult[0] as String).intern()

        // The current time is cut to an Int and passed with an empty argument array; the cast
        // throws ClassCastException if dispatch returns anything other than a Set.
        val set = ContainerDefaults.dispatch(
            arrayOf(),
            1489547042,
            -1489547038,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val animation = ContainerAnimation(AnimationType.DEFAULT, 0, 32)
        val mode = ScrollMode.DEFAULT

        val thirdKey = ((ViewConfiguration.getTouchSlop() shr 8) - 60).toByte()
        val thirdLength = 13 - TextUtils.indexOf("", '0', 0)
        val thirdOffset = Process.getGidForName("") + 1004623464
        val thirdIndex = 706534851 - TextUtils.getOffsetAfter("", 0)
        val thirdShift = (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort()
        val thirdResult = arrayOfNulls<Any>(1)
        decode(thirdKey, thirdLength, thirdOffset, thirdIndex, thirdShift, thirdResult)
        val third = (thirdResult[0] as String).intern()

        val container = ScrollContainer(first, second, set, animation, mode, third)
        val next = stateC + 27
        stateD = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    /**
     * Fixes the three masks used by decode and sets data to an empty table.
     */
    private fun initKeys() {
        indexKey = -777443281
        lengthKey = 71961129
        appendKey = -1068194907
        data = ByteArray(0)
    }

    /**
     * Builds count*3+1 bytes. The first byte is 105 - key*3, or size - position when there is no
     * step table, and each later byte subtracts the next step from the previous value. For
     * example, count 2 gives 7 bytes.
     */
    private fun decodeString(key: Byte, offset: Int, count: Short, out: Array<Any?>) {
        var position = offset + 4
        var value = 105 - key * 3
        val source = methodNameBytes
        val size = count * 3 + 1
        val result = ByteArray(size)
        var index = 0
        if (source == null) {
            // Without a step table, the starting value depends only on the offset and the size.
            value = -position + size
        }
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            position++
            if (next == size) {
                // Each byte becomes the char of the same unsigned value
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // The position is incremented before this read, so the first step comes from offset +
            // 5.
            val step = source!![position]
            index = next
            value = -step + value
        }
    }

    /**
     * Must run before decodeString, which reads methodNameBytes.
     */
    private fun initKeyBytes() {
        methodNameBytes = ByteArray(0)
        methodNameSeed = 130
    }
}
