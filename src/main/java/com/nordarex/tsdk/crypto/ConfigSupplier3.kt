/*
 * Supplies a ContainerDescriptor on demand: invoke delegates to createDescriptor, which builds
 * three strings with decodeString and combines them with a set from SetFactory, default
 * DescriptorSettings and the STANDARD kind. decodeString offsets each input character, passes it
 * through a method found by reflection together with tintBlendMode, then may rotate and reverse
 * the result. The reflected methods are looked up once, by names that decodeBytes produces, and
 * kept in ReflectionCache.methods. tintBlendMode has to be set by initTintBlendMode before any
 * decoding runs, and the init block makes that call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * As a Kotlin object this is a single instance, so every caller shares its counters; because it is
 * a function type, callers can write ConfigSupplier3() to get a descriptor.
 */
internal object ConfigSupplier3 : () -> ContainerDescriptor {
    /**
     * decodeBytes reads from this array only when its newLength is above 0, and every call here
     * passes 0.
     */
    private val keyBytes: ByteArray? = ByteArray(0)

    /**
     * Passed as the second argument to the first reflected call in decodeString; it stays 0 until
     * initTintBlendMode runs.
     */
    private var tintBlendMode: Int = 0

    private var cursorA = 0
    private var cursorB = 1

    private var tempState: Int = 0
    /**
     * Only the init block assigns this, so the value it gets there decides the check in invoke.
     */
    private var tempSeed: Int = 1

    /**
     * tempState is still 0 here, so i is 5 and tempSeed becomes 5; 5 is odd, so no exception is
     * thrown.
     */
    init {
        initTintBlendMode()
        val i = tempState + 5
        tempSeed = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * tempSeed stays 5, so i is 20, which is even; the check never throws and the descriptor is
     * returned, leaving tempState at 20.
     */
    override fun invoke(): ContainerDescriptor {
        tempState = (tempSeed + 67) % 128
        val result = createDescriptor()
        val i = tempSeed + 15
        tempState = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    // Decodes an obfuscated string and stores it in keyResult[0].
    private fun decodeString(
        shift: Int,
        keyOffset: Int,
        reverseOrder: Boolean,
        encoded: String?,
        outputLength: Int,
        keyResult: Array<Any?>,
    ) {
        // If encoded is null this stays null, and the !! below throws NullPointerException as soon
        // as outputLength is above 0.
        val encodedChars: CharArray?
        if (encoded != null) {
            cursorA = (cursorB + 123) % 128
            encodedChars = encoded.toCharArray()
        } else {
            encodedChars = null
        }
        val cursor = DecodeCursor()
        var decoded = CharArray(outputLength)
        cursor.i = 0
        // The body never increments cursor.i itself; it depends on the second reflected call,
        // which receives the cursor, to move it forward.
        while (cursor.i < outputLength) {
            val index = cursor.i
            cursorA = (cursorB + 57) % 128
            cursor.value = encodedChars!![index]
            // The character is first shifted by keyOffset, and the reflected call below then
            // replaces it.
            val encodedChar = (keyOffset + cursor.value.code).toChar()
            decoded[index] = encodedChar
            val keyChar: Char
            try {
                val args = arrayOf<Any?>(encodedChar.code, tintBlendMode)
                val methods = ReflectionCache.methods
                // Methods are cached under a fixed key, so the class lookup and the name decoding
                // run only on the first miss.
                var method = methods[-1852852329]
                if (method == null) {
                    val classIndex = AndroidCharacter.getMirror('0').code - 4
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectionCache.loadClass(
                        classIndex,
                        (46746 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 725
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // decodeBytes writes the method name into name[0]; the method is invoked with
                    // a null receiver, so it has to be static with two int parameters.
                    decodeBytes(0, 0, 0, name)
                    method = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-1852852329] = method
                }
                // The result has to be a Char, or the cast throws ClassCastException.
                keyChar = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so that callers see the reflected method's own
                // exception; a throwable with no cause is rethrown as it is.
                throw e.cause ?: e
            }
            decoded[index] = keyChar
            try {
                val args = arrayOf<Any?>(cursor, cursor)
                val methods = ReflectionCache.methods
                var method = methods[1146700402]
                if (method == null) {
                    val classIndex = 40 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    val classKey = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        classIndex,
                        classKey,
                        (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 474
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 1, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    // This key is shared with the reverse loop, which therefore finds the method
                    // already cached whenever this loop has run at least once.
                    methods[1146700402] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Rotates left by shift: for abcde with shift 2, positions 0 to 2 get cde and positions 3
        // and 4 get ab, giving cdeab; a shift larger than outputLength makes arraycopy throw.
        if (shift > 0) {
            cursor.shift = shift
            // Copying first is needed because the source and target ranges overlap within decoded.
            val copy = CharArray(outputLength)
            System.arraycopy(decoded, 0, copy, 0, outputLength)
            System.arraycopy(copy, 0, decoded, outputLength - cursor.shift, cursor.shift)
            System.arraycopy(copy, cursor.shift, decoded, 0, outputLength - cursor.shift)
        }

        // Mirrors the array: for abc, index 0 takes decoded[2], which gives cba.
        if (reverseOrder) {
            val newArray = CharArray(outputLength)
            cursor.i = 0
            while (cursor.i < outputLength) {
                val index = cursor.i
                newArray[index] = decoded[outputLength - index - 1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methods = ReflectionCache.methods
                    var method = methods[1146700402]
                    if (method == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val length = PointF.length(0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(
                            (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 40,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[1146700402] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            decoded = newArray
        }

        // The string reaches the caller through keyResult[0], so callers must pass an array with
        // at least one slot.
        val keyCode = String(decoded)
        cursorB = (cursorA + 45) % 128
        keyResult[0] = keyCode
    }

    fun createDescriptor(): ContainerDescriptor {
        // The shift, offset and length of each decodeString call come from platform calls, and
        // each result is interned so that equal strings share one instance.
        val firstShift = 1 - TextUtils.indexOf("", "")
        val firstOffset = 208 - (ViewConfiguration.getTapTimeout() shr 16)
        val firstLength = KeyEvent.keyCodeFromString("") + 2
        val first = arrayOfNulls<Any>(1)
        decodeString(firstShift, firstOffset, false, "", firstLength, first)
        val firstValue = (first[0] as String).intern()

        val secondShift = MotionEvent.axisFromString("") + 22
        val secondOffset = 245 - TextUtils.indexOf("", '0', 0, 0)
        val secondLength = (ViewConfiguration.getJumpTapTimeout() shr 16) + 34
        val second = arrayOfNulls<Any>(1)
        decodeString(secondShift, secondOffset, false, "", secondLength, second)
        val secondValue = (second[0] as String).intern()

        // Gets an empty array, two fixed ints and the current time truncated to Int; the cast
        // throws ClassCastException if the result is not a Set.
        val setSample = SetFactory.create(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val settings = DescriptorSettings(SettingsSource.DEFAULT, 0, 253)
        val kind = DescriptorKind.STANDARD

        val thirdShift = (ViewConfiguration.getJumpTapTimeout() shr 16) + 7
        val thirdOffset = 244 - ExpandableListView.getPackedPositionType(0L)
        val thirdLength = 93 - TextUtils.indexOf("", '0', 0, 0)
        val third = arrayOfNulls<Any>(1)
        // This is the only string decoded with reverseOrder set, so it is reversed after its
        // rotation.
        decodeString(thirdShift, thirdOffset, true, "", thirdLength, third)
        val thirdValue = (third[0] as String).intern()

        val descriptor = ContainerDescriptor(firstValue, secondValue, setSample, settings, kind, thirdValue)
        // invoke overwrites this value again before it returns.
        tempState = (tempSeed + 39) % 128
        return descriptor
    }

    /**
     * Any later call resets the same constant, so running it again does not change how
     * decodeString behaves.
     */
    internal fun initTintBlendMode() {
        tintBlendMode = -952213165
    }

    /**
     * Builds a string of newLength*2+1 characters as a running sum: the first byte is offset+108,
     * and each later byte adds the next keyBytes value, starting at index mainOffset*3+4. With
     * newLength 0 the length is 1, so the loop stores the first byte and returns before it reads
     * keyBytes.
     */
    private fun decodeBytes(mainOffset: Int, offset: Int, newLength: Int, anyPar: Array<Any?>) {
        var source = mainOffset * 3 + 4
        val sample = keyBytes
        var number = offset + 108
        val length = newLength * 2 + 1
        val result = ByteArray(length)
        val last = length - 1
        var index: Int
        if (sample == null) {
            val next = source + 1
            index = 0
            number = source + number
            source = next
        } else {
            index = 0
        }
        while (true) {
            // toByte keeps only the low 8 bits of the running sum.
            result[index] = number.toByte()
            val nextIndex = index + 1
            if (index == last) {
                // The String(byte[], int hibyte) constructor with hibyte 0 turns each byte into
                // the char with the same low 8 bits and a zero high byte.
                anyPar[0] = java.lang.String(result, 0).toString()
                return
            }
            val value = sample!![source]
            source++
            index = nextIndex
            number = value + number
        }
    }
}
