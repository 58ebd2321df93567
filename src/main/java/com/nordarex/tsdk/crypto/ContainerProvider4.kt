/*
 * Builds a ScrollContainer from three strings made by decodeString, a string set from
 * MethodLookup.dispatch, a ScrollSettings and ScrollDefaults.tag. decodeString passes each input
 * char and one shared DecodeState to a method found by reflection, XORs the returned long with a
 * value derived from seed, and calls a second reflected method that moves the state on; a second
 * pass turns those longs into chars. Both methods are cached in ClassResolver.cache, and their
 * names come from decodeBytes. The counter fields are object-wide state, rewritten on each call,
 * that decide between returning and throwing.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies a [ScrollContainer] built from three decoded strings, the set returned by
 * [MethodLookup.dispatch], a [ScrollSettings] and the shared [ScrollDefaults.tag].
 */
internal object ContainerProvider4 : () -> ScrollContainer {

    /**
     * Source bytes for decodeBytes; a byte is read only when the requested result is longer than
     * one byte.
     */
    private var keyBytes: ByteArray? = byteArrayOf()
    /**
     * Only the low three bits are used: 105 and 7 gives 1, so the reflected name lookups call
     * decodeBytes with key 1 and offset 0.
     */
    private var keyOffset: Int = 105

    // Branch counters; with their starting values every branch they select takes the same path.
    private var decodeCounter: Int = 0
    private var decodeMarker: Int = 1
    private var flagCounter: Int = 0
    private var flagIndex: Int = 1

    /**
     * Mixed into every decoded long, added to one constant in one branch and XORed with another in
     * the other.
     */
    private var seed: Long = -2564292106212575278L

    /**
     * Trace: flag is 1 + 47 = 48, so flagCounter becomes 48 and the even flag means no exception.
     * No shown code writes flagCounter after this.
     */
    init {
        val flag = flagIndex + 47
        flagCounter = flag % 128
        if (flag % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        // With flagCounter at 48, flagIndex becomes 79 here; the later check gives 48 + 103 = 151,
        // which is odd, so the container is returned.
        flagIndex = (flagCounter + 31) % 128
        val container = createContainer()
        val flag = flagCounter + 103
        flagIndex = flag % 128
        if (flag % 2 != 0) {
            return container
        }
        throw ArithmeticException("/ by zero")
    }

    fun createContainer(): ScrollContainer {
        // The decode key below depends only on the sign of this timeout, because compareTo yields
        // -1, 0 or 1.
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString("", 51032 - globalActionKeyTimeout.compareTo(0L), firstOut)
        // intern returns the JVM's pooled instance, so equal strings share one object.
        val first = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        // getMode(0) is 0, so this key is 46399.
        decodeString("", View.MeasureSpec.getMode(0) + 46399, secondOut)
        val second = (secondOut[0] as String).intern()

        // The unchecked cast to Set<String> does not check the element types; a wrong element
        // fails only when it is read as a String.
        val entries = MethodLookup.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>

        val settings = ScrollSettings(ScrollDefaults.dragListener, 0, 32)

        val tag = ScrollDefaults.tag

        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", 25242 - TextUtils.lastIndexOf("", '0', 0, 0), thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, entries, settings, tag, third)

        // 48 + 119 = 167 is odd, so this returns the container and flagIndex becomes 39.
        val flag = flagCounter + 119
        flagIndex = flag % 128
        if (flag % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /** Builds a short name from [keyBytes]; the result is stored in outputArray[0]. */
    private fun decodeBytes(offsetParam: Short, offsetCounter: Byte, length: Int, outputArray: Array<Any?>) {
        // Each output byte is the previous one minus the next source byte, starting at offsetParam
        // + 97 and reading from index length * 2 + 4.
        var keyConstant = offsetParam + 97
        var keyIndex = length * 2 + 4
        // With offsetCounter 0, resultSize is 1: the loop writes the first byte and returns before
        // source is read.
        val resultSize = offsetCounter * 3 + 1
        val source = keyBytes
        val result = ByteArray(resultSize)
        if (source == null) {
            keyConstant += -keyIndex
            keyIndex++
        }
        var currentPosition = 0
        while (true) {
            val nextPosition = currentPosition + 1
            result[currentPosition] = keyConstant.toByte()
            if (nextPosition == resultSize) {
                // ISO-8859-1 maps each byte to exactly one char from 0 to 255.
                outputArray[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            keyConstant += -source!![keyIndex]
            keyIndex++
            currentPosition = nextPosition
        }
    }

    /** Decodes a string through reflectively resolved helpers; the result is stored in resultArray[0]. */
    private fun decodeString(encodedValue: String, intProperty: Int, resultArray: Array<Any?>) {
        val charArray = encodedValue.toCharArray()
        // One DecodeState serves as both state arguments to the reflected calls; its index is the
        // loop position, and this loop never advances it.
        val decodeState = DecodeState()
        decodeState.key = intProperty
        val length = charArray.size
        val longArray = LongArray(length)
        decodeState.index = 0
        // The loop ends only once the reflected advance call moves decodeState.index past the last
        // char.
        while (true) {
            val position = decodeState.index
            if (position >= charArray.size) {
                break
            }
            // With decodeCounter at 0, branch is 93, which is odd, so the else block runs and
            // decodeMarker becomes 93.
            val branch = decodeCounter + 93
            decodeMarker = branch % 128
            val char = charArray[position]
            val cache = ClassResolver.cache
            if (branch % 2 == 0) {
                val longValue = try {
                    // The first call resolves the class and method and stores them under this key;
                    // later calls reuse the cached Method.
                    var methodResult = cache[-948056705]
                    if (methodResult == null) {
                        val type = ClassResolver.resolve(
                            Color.blue(0) + 69,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 32226).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 934
                        ) as Class<*>
                        val nameKey: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), nameKey, nameKey.toInt(), nameOut)
                        methodResult = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache.put(-948056705, methodResult)
                    }
                    (methodResult as Method).invoke(null, char.code, decodeState, decodeState) as Long
                } catch (e: Throwable) {
                    // Reflection wraps a thrown exception in InvocationTargetException, so its
                    // cause is rethrown to show the invoked method's own error.
                    throw e.cause ?: e
                }
                longArray[position] = longValue xor (seed + 3758115990948279672L)
                try {
                    // The same cache key is used in both branches and in the second pass, so the
                    // first of them to run fills it for all.
                    var methodResult = cache[-1317872680]
                    if (methodResult == null) {
                        val type = ClassResolver.resolve(
                            46 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (KeyEvent.normalizeMetaState(0) + 43184).toChar(),
                            1106 - Color.red(0)
                        ) as Class<*>
                        val nameKey = (keyOffset and 7).toByte()
                        val nameOffset = (nameKey - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), nameOffset, nameOffset.toInt(), nameOut)
                        methodResult = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1317872680, methodResult)
                    }
                    (methodResult as Method).invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val longValue = try {
                    var methodResult = cache[-948056705]
                    if (methodResult == null) {
                        val type = ClassResolver.resolve(
                            69 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (Color.alpha(0) + 32226).toChar(),
                            Process.getGidForName("") + 935
                        ) as Class<*>
                        val nameKey: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), nameKey, nameKey.toInt(), nameOut)
                        methodResult = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache.put(-948056705, methodResult)
                    }
                    (methodResult as Method).invoke(null, char.code, decodeState, decodeState) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Same lookup as the other branch, but the long is XORed with seed XOR this
                // constant, not seed plus the other one.
                longArray[position] = longValue xor (seed xor 0x34278295192ff578L)
                try {
                    var methodResult = cache[-1317872680]
                    if (methodResult == null) {
                        val type = ClassResolver.resolve(
                            View.combineMeasuredStates(0, 0) + 46,
                            (TextUtils.indexOf("", '0', 0) + 43185).toChar(),
                            1106 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>
                        val nameKey = (keyOffset and 7).toByte()
                        val nameOffset = (nameKey - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameKey.toShort(), nameOffset, nameOffset.toInt(), nameOut)
                        methodResult = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1317872680, methodResult)
                    }
                    (methodResult as Method).invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        val charArray2 = CharArray(length)
        // The index is reset so the advance method walks the chars a second time.
        decodeState.index = 0
        while (true) {
            val position = decodeState.index
            if (position >= charArray.size) {
                resultArray[0] = String(charArray2)
                return
            }
            // With decodeCounter at 0 this always stores 15.
            decodeMarker = (decodeCounter + 15) % 128
            // toInt keeps the low 32 bits and toChar the low 16; for example 0x1_0000_0041L
            // becomes char code 65.
            charArray2[position] = longArray[position].toInt().toChar()
            try {
                val cache = ClassResolver.cache
                var methodResult = cache[-1317872680]
                if (methodResult == null) {
                    val type = ClassResolver.resolve(
                        TextUtils.lastIndexOf("", '0') + 47,
                        (TextUtils.getTrimmedLength("") + 43184).toChar(),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 1107
                    ) as Class<*>
                    val nameKey = (keyOffset and 7).toByte()
                    val nameOffset = (nameKey - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(nameKey.toShort(), nameOffset, nameOffset.toInt(), nameOut)
                    methodResult = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1317872680, methodResult)
                }
                (methodResult as Method).invoke(null, decodeState, decodeState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
