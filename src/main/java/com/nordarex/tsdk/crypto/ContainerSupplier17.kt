/*
 * Supplies a ContainerConfig whose three text fields are rebuilt at run time from a char table and
 * whose set comes from ValueDispatcher. invoke delegates to createContainer, which calls
 * decodeString three times. decodeString pushes each table char through methods looked up by
 * reflection and cached in ReflectionCache.methods, and decodeMethodName produces those methods'
 * names. The object's init must run initEncodedBytes and initConstants before any decode, since
 * those set the byte source, seedValue and charTable. Two counter pairs are stepped modulo 128
 * around each call and stay within 0 to 127.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerSupplier17 : Function0<ContainerConfig> {
    /**
     * Byte source for decodeMethodName, set by initEncodedBytes during init and only read when a
     * name longer than one byte is built.
     */
    private var encodedBytes: ByteArray? = null
    private var seed: Int = 0
    private var charTable: CharArray = CharArray(0)
    /**
     * Passed unchanged as the third argument of the per-char combining method in decodeString, and
     * set once by initConstants.
     */
    private var seedValue: Long = 0L
    /**
     * decodeString advances this pair: decodeCountMirror from decodeCount on entry, and
     * decodeCount from decodeCountMirror on exit, each modulo 128.
     */
    private var decodeCountMirror: Int = 0
    private var decodeCount: Int = 0
    /**
     * invoke and createContainer step callCount and callCountMirror in turn, always reducing
     * modulo 128.
     */
    private var callCount: Int = 0
    private var callCountMirror: Int = 0

    /**
     * Order matters: the byte source and counters are set before initConstants fills seedValue and
     * charTable, and all of it happens before the first decodeString call.
     */
    init {
        initEncodedBytes()
        decodeCountMirror = 0
        decodeCount = 1
        callCount = 0
        callCountMirror = 1
        initConstants()
        val next = callCount + 1
        // Starting from callCount 0, this leaves callCountMirror at 1.
        callCountMirror = next % 128
        val parity = next % 2
    }

    /**
     * Rebuilds a string of [length] chars from [charTable], starting at [offset], using
     * transforms resolved by reflection; resolved methods are cached in [ReflectionCache.methods].
     */
    private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
        // The IndexHolder is handed to the reflective step method so that method can read and move
        // the loop position.
        val cursor = IndexHolder()
        val values = LongArray(length)
        cursor.index = 0
        val next = decodeCount + 119
        decodeCountMirror = next % 128
        val parity = next % 2
        while (cursor.index < length) {
            val index = cursor.index
            val source = charTable[offset + index]
            val cache = ReflectionCache.methods
            val mapped = try {
                val args = arrayOf<Any?>(source.code)
                // Lookups are keyed by fixed ints: the first call resolves the class and method
                // and stores the Method, and later calls reuse the cached one.
                var method = cache[1073987954]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        35 - (ViewConfiguration.getTouchSlop() shr 8),
                        (ExpandableListView.getPackedPositionGroup(0L) + 54922).toChar(),
                        TextUtils.getOffsetBefore("", 0) + 2693
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(zero, zero.toInt(), zero + 1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[1073987954] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps target exceptions in InvocationTargetException, so
                // rethrowing the cause surfaces the original error, falling back to e when there
                // is no cause.
                throw e.cause ?: e
            }
            val position = cursor.index.toLong()
            val mix = seedValue
            // Each mapped value is combined with its position, seedValue and key into the long
            // stored for that index.
            values[index] = try {
                val args = arrayOf<Any?>(mapped, position, mix, key.code)
                var method = cache[1625422853]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        KeyEvent.getModifierMetaStateMask().toByte() + 48,
                        (60672 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                        Process.getGidForName("") + 2432
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(zero, zero.toInt(), zero + 2, name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(
                        name[0] as String,
                        longType, longType, longType, Int::class.javaPrimitiveType
                    )
                    cache[1625422853] = method
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Nothing else in this loop changes cursor.index, so the loop ends only if this
            // reflective call moves it.
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                var method = cache[-9173745]
                if (method == null) {
                    val classKey = AndroidCharacter.getMirror('0').code - 10
                    val classSalt = Color.argb(0, 0, 0, 0).toChar()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.loadClass(
                        classKey, classSalt,
                        896 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(zero, zero.toInt(), zero.toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The second pass narrows each long to its low 16 bits as a char, again relying on the
        // same step method to move the cursor.
        val chars = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val index = cursor.index
            chars[index] = values[index].toInt().toChar()
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val cache = ReflectionCache.methods
                var method = cache[-9173745]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.indexOf("", "", 0, 0) + 38,
                        TextUtils.getOffsetAfter("", 0).toChar(),
                        TextUtils.getCapsMode("", 0, 0) + 896
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(zero, zero.toInt(), zero.toInt(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-9173745] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val result = String(chars)
        val after = decodeCountMirror + 101
        decodeCount = after % 128
        val afterParity = after % 2
        // The result is returned through out[0], which callers read back from their one-element
        // arrays.
        out[0] = result
    }

    /**
     * Returns createContainer's result unchanged, stepping the call counters before and after.
     */
    override fun invoke(): ContainerConfig {
        val next = callCount + 29
        callCountMirror = next % 128
        val parity = next % 2
        val container = createContainer()
        val after = callCountMirror + 43
        callCount = after % 128
        val afterParity = after % 2
        return container
    }

    fun createContainer(): ContainerConfig {
        val firstLength = 6 - KeyEvent.getDeadChar(0, 0)
        val firstOffset = ViewConfiguration.getMaximumFlingVelocity() shr 16
        val firstKey = ((Process.getThreadPriority(0) + 20) shr 6).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        // Each decode writes into a one-element array, and the result is interned so equal strings
        // share one instance.
        decodeString(firstLength, firstOffset, firstKey, firstOut)
        val intern = (firstOut[0] as String).intern()

        val secondLength = KeyEvent.keyCodeFromString("") + 27
        val secondOffset = 6 - (Process.myPid() shr 22)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val secondKey = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondOffset, secondKey, secondOut)
        val intern2 = (secondOut[0] as String).intern()

        // The set comes from ValueDispatcher with no args, two fixed ints and the current time
        // truncated to Int. The cast is unchecked, so a wrong element type only fails when
        // elements are read.
        @Suppress("UNCHECKED_CAST")
        val set = ValueDispatcher.dispatch(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependencySpec = DependencySpec(DependencySource.DEFAULT, 1)
        val policy = ContainerPolicy.DEFAULT

        val thirdLength = (ViewConfiguration.getTouchSlop() shr 8) + 217
        val thirdOffset = 33 - KeyEvent.normalizeMetaState(0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val thirdKey = (54334 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdLength, thirdOffset, thirdKey, thirdOut)
        val intern3 = (thirdOut[0] as String).intern()

        // The third decoded string goes last, after the set, the dependency spec and the policy.
        val returnValue = ContainerConfig(intern, intern2, set, dependencySpec, policy, intern3)
        val next = callCountMirror + 79
        callCount = next % 128
        val parity = next % 2
        return returnValue
    }

    /**
     * Called from init after the counters are set; charTable and seedValue are the values
     * decodeString reads.
     */
    private fun initConstants() {
        seedValue = 403975858605199957L
        charTable = charArrayOf()
    }

    /** Builds a reflective method name from [encodedBytes]. */
    private fun decodeMethodName(flag: Byte, lengthKey: Int, valueKey: Int, out: Array<Any?>) {
        // Reading of source starts at flag * 4 + 4. The first byte is 101 minus valueKey, and each
        // later byte adds the next source byte to the previous value.
        var index = flag * 4 + 4
        var value = 101 - valueKey
        val source = encodedBytes
        // Length is 1 - 2 * lengthKey. Every call in this object passes lengthKey 0, so a single
        // byte is written and the loop returns before source is read.
        val length = 1 - lengthKey * 2
        val buffer = ByteArray(length)
        var position: Int
        // When source is null, the start index moves up by one and is folded into the first value;
        // otherwise both keep their computed values.
        if (source == null) {
            var nextIndex = index
            nextIndex++
            position = 0
            value = index + value
            index = nextIndex
        } else {
            position = 0
        }
        while (true) {
            buffer[position] = value.toByte()
            if (++position == length) {
                // The hibyte constructor with 0 maps each byte to the char 0 to 255 of the same
                // unsigned value.
                out[0] = java.lang.String(buffer, 0).toString()
                return
            }
            val step = source!![index]
            index++
            value = step + value
        }
    }

    /**
     * Called first in init to set encodedBytes and seed.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        seed = 44
    }
}
