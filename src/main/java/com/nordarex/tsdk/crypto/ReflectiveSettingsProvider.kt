/*
 * Assembles a fixed settings container whose three text fields are decoded at runtime from one
 * shared character array. invoke delegates to createContainer, which computes a length, offset and
 * key for each string from platform calls on constant arguments and passes them to decodeString.
 * decodeString maps each encoded character through two helper methods and advances its loop
 * counter through a third. All three helpers are found by reflection once and then reused from
 * ClassResolver.methodCache. The companion init must fill nameTable and encodedChars before
 * INSTANCE exists, since every decode reads them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Builds the default [SettingsContainer]. Its strings are decoded at runtime
 * through helper methods that are resolved reflectively and cached.
 */
internal class ReflectiveSettingsProvider internal constructor() :
    Lambda<SettingsContainer>(0), () -> SettingsContainer {

    override fun invoke(): SettingsContainer {
        // Both counters stay below 128 through the modulo; with invokeCounter set to 1 by the
        // companion init, step is 8 on the first call, so the even branch returns a freshly built
        // container.
        val step = invokeCounter + 7
        buildCounter = step % 128
        if (step % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): SettingsContainer {
        // A zero quarter-second converts to 0.0 degrees, so compareToZero gives 0 and the first
        // string's length is 4.
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstLength = 4 - compareToZero(degrees)
        val maxVolume = AudioTrack.getMaxVolume()
        // AudioTrack.getMaxVolume returns a positive value, so compareToZero yields 1 and the
        // first slice starts at offset 0.
        val firstOffset = compareToZero(maxVolume) - 1
        val firstKey = (58432 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstOffset, firstKey, firstOut)
        // decodeString hands back its result through the one-element array; interning makes equal
        // strings share one instance.
        val first = (firstOut[0] as String).intern()

        val pointLength = PointF.length(0.0f, 0.0f)
        // A zero-length point gives 0, so this slice has 25 characters; the ViewConfiguration
        // values shifted below are far under 65536, so shr 16 yields 0 and the slice starts at 4,
        // right after the first string.
        val secondLength = compareToZero(pointLength) + 25
        val secondOffset = 4 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val secondKey = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondOffset, secondKey, secondOut)
        val second = (secondOut[0] as String).intern()

        // The dispatch result is cast to Set, so any other return type fails here with
        // ClassCastException.
        @Suppress("UNCHECKED_CAST")
        val set = DefaultSetProvider.dispatch(
            arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val animation = SettingsAnimation(AnimationEffect.DEFAULT, 0, 192)
        val kind = SettingsKind.UiMessageCallback

        val thirdLength = 409 - (ViewConfiguration.getEdgeSlop() shr 16)
        // With the same zero shift the third slice starts at 29, where the second ends, so the
        // three strings occupy consecutive ranges of encodedChars.
        val thirdOffset = 29 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val thirdKey = (2616 - View.resolveSize(0, 0)).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdLength, thirdOffset, thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()

        val container = SettingsContainer(first, second, set, animation, kind, third)
        val step = buildCounter + 17
        invokeCounter = step % 128
        return container
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private lateinit var encodedChars: CharArray
        private var decodeKey = 0L
        private var decodeCounter = 0
        private var decodeToggle = 0
        private var buildCounter = 0
        private var invokeCounter = 0

        @JvmField
        val INSTANCE: ReflectiveSettingsProvider

        init {
            nameSeed = 0
            // initNameTable and initEncodedChars both run before INSTANCE is assigned, so any
            // decode reached through INSTANCE sees both arrays set.
            initNameTable()
            decodeCounter = 0
            decodeToggle = 1
            buildCounter = 0
            invokeCounter = 1
            initEncodedChars()
            INSTANCE = ReflectiveSettingsProvider()
            val step = invokeCounter + 95
            buildCounter = step % 128
        }

        private fun compareToZero(value: Float): Int =
            if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        private fun compareToZero(value: Double): Int =
            if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        /** Decodes [length] characters of [encodedChars] starting at [offset] into `out[0]`. */
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            val counter = IndexHolder()
            // Holds each character's decoded value between the passes; the counter object is
            // advanced by a reflective helper, so counter.index is read back after every call
            // rather than incremented locally.
            val values = LongArray(length)
            counter.index = 0
            // First pass: derive one value per encoded character.
            while (counter.index < length) {
                val step = decodeCounter + 21
                decodeToggle = step % 128
                val index = counter.index
                val encoded = encodedChars[offset + index]
                val cache: MutableMap<Int, Any?>
                val mixed: Long
                try {
                    cache = ClassResolver.methodCache
                    // Helpers are found by fixed integer keys; the class is resolved and the name
                    // decoded only on a miss, and the stored Method lets later characters and
                    // later strings skip the lookup.
                    var method = cache[1073987954]
                    if (method == null) {
                        val type = ClassResolver.resolveClass(
                            35 - Color.red(0),
                            (54922 - Color.argb(0, 0, 0, 0)).toChar(),
                            View.MeasureSpec.getSize(0) + 2693
                        ) as Class<*>
                        val b = (nameSeed and 7).toByte()
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), b1.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[1073987954] = method
                    }
                    mixed = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the helper's own exception, while lookup
                    // errors without a cause are rethrown unchanged.
                    throw e.cause ?: e
                }
                // The position within the string, not within encodedChars, goes into the second
                // helper, so one encoded character can decode differently at different positions.
                val position = counter.index.toLong()
                val decoded: Long
                try {
                    var method = cache[1625422853]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ClassResolver.resolveClass(
                            compareToZero(fraction) + 47,
                            (MotionEvent.axisFromString("") + 60673).toChar(),
                            Color.alpha(0) + 2431
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), b1.toShort(), nameOut)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            nameOut[0] as String, longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        cache[1625422853] = method
                    }
                    // Combines the mixed value, the position, the shared decodeKey and this
                    // string's own key into the final value for the character.
                    decoded = (method as Method).invoke(null, mixed, position, decodeKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    var method = cache[-9173745]
                    if (method == null) {
                        val type = ClassResolver.resolveClass(
                            38 - KeyEvent.normalizeMetaState(0),
                            View.resolveSize(0, 0).toChar(),
                            896 - Color.red(0)
                        ) as Class<*>
                        val b = 2.toByte()
                        val b1 = (b - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), b1.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    // Advances the counter.
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Second pass: turn the derived values into characters.
            val chars = CharArray(length)
            counter.index = 0
            while (counter.index < length) {
                val step = decodeToggle + 93
                decodeCounter = step % 128
                val index = counter.index
                // Only the low 16 bits of each decoded Long survive the conversion to Char.
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-9173745]
                    if (method == null) {
                        val floatValue = TypedValue.complexToFloat(0)
                        val type = ClassResolver.resolveClass(
                            KeyEvent.normalizeMetaState(0) + 38,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            compareToZero(floatValue) + 896
                        ) as Class<*>
                        val b = 2.toByte()
                        val b1 = (b - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), b1.toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-9173745] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // A length of 0 skips both loops and yields an empty string.
            val result = String(chars)
            val step = decodeToggle + 45
            decodeCounter = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            out[0] = result
        }

        /** Decodes a method name from [nameTable] into `out[0]`. */
        private fun decodeName(b: Byte, s: Short, s1: Short, out: Array<Any?>) {
            // Output length and table start grow in steps of 3 from the shorts; every call here
            // passes 0 for both, giving a one-byte name that is complete before any table entry is
            // read.
            val length = s * 3 + 1
            var position = s1 * 3 + 4
            // Each later byte equals the previous one minus the table entry at the current
            // position, so the table holds differences between successive name bytes.
            var value = b + 99
            val table = nameTable
            val result = ByteArray(length)
            var index = -1
            val last = length - 1
            if (table == null) {
                value = position + -last
                index = -1
                position++
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![position]
                position++
            }
        }

        private fun initEncodedChars() {
            // decodeKey is fixed here rather than derived, and the same value feeds every
            // character of every string.
            decodeKey = 8876048831461267062L
            encodedChars = charArrayOf()
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 225
        }
    }
}
