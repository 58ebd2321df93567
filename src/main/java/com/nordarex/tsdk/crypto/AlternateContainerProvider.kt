/*
 * Builds a ScrollContainer from three decoded text values, a set returned by SetProvider.dispatch,
 * a fixed ParameterSpec of width 2 and EntryMode.STANDARD. Invoking the object runs
 * createContainer. Each text value comes from decodeString, which prepares a char buffer with
 * ShiftCipherState.prepare and rewrites every char after a four-char header through two methods
 * found by reflection and cached in ReflectCache.methods under fixed integer keys. init sets the
 * key fields before any decoding can run, and every call moves the cursor and sequence counters
 * modulo 128, with their parity choosing branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object AlternateContainerProvider : () -> ScrollContainer {
    private var keyBytes: ByteArray? = null
    private var keyMask: Int = 0
    /**
     * Set once in populateInitialState; decodeString uses it xored with a constant as the prepare
     * seed and unchanged as the third argument of each per-char shift call.
     */
    private var keyLong: Long = 0L
    /**
     * decodeString advances these by fixed steps modulo 128; the parity of cursorB + 89 decides
     * whether the call goes on or throws.
     */
    private var cursorA: Int = 0
    private var cursorB: Int = 1
    private var sequenceA: Int = 0
    private var sequenceB: Int = 1

    /**
     * initKeys and populateInitialState must run first because decodeString reads keyLong and
     * decodeName reads keyBytes.
     */
    init {
        initKeys()
        populateInitialState()
        val step = sequenceA + 33
        sequenceB = step % 128
    }

    override fun invoke(): ScrollContainer {
        // The container is returned only when sequenceB + 27 is even; for example, sequenceB 29
        // gives 56, which is even.
        val step = sequenceA + 31
        sequenceB = step % 128
        val container = createContainer()
        val next = sequenceB + 27
        sequenceA = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw ArithmeticException("/ by zero")
    }

    fun createContainer(): ScrollContainer {
        val locationSeed = (ViewConfiguration.getJumpTapTimeout() shr 16) + 1
        val locationOut = arrayOfNulls<Any>(1)
        decodeString("", locationSeed, locationOut)
        // intern makes equal decoded labels share one String instance.
        val locationLabel = (locationOut[0] as String).intern()

        val activitySeed = -(KeyEvent.getModifierMetaStateMask().toByte())
        val activityOut = arrayOfNulls<Any>(1)
        decodeString("", activitySeed, activityOut)
        val activity = (activityOut[0] as String).intern()

        // The dispatch result is cast to Set<*>, so any other result throws ClassCastException
        // here.
        val entries = SetProvider.dispatch(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val length = ParameterSpec(FieldFormat.FIXED, 2)
        val mode = EntryMode.STANDARD

        val descriptionSeed = KeyEvent.keyCodeFromString("") + 1
        val descriptionOut = arrayOfNulls<Any>(1)
        decodeString("", descriptionSeed, descriptionOut)
        val customDescription = (descriptionOut[0] as String).intern()

        val container = ScrollContainer(locationLabel, activity, entries, length, mode, customDescription)
        val step = sequenceB + 97
        sequenceA = step % 128
        return container
    }

    // Decodes an obfuscated string literal into out[0]; the first four chars of the decoded buffer are a header.
    private fun decodeString(data: String?, seed: Int, out: Array<Any?>) {
        val entry = cursorB + 89
        var step = entry % 128
        cursorA = step
        if (entry % 2 != 0) {
            throw NullPointerException()
        }
        val chars: CharArray?
        if (data != null) {
            step += 81
            cursorB = step % 128
            if (step % 2 == 0) {
                data.toCharArray()
                throw NullPointerException()
            }
            chars = data.toCharArray()
        } else {
            chars = null
        }
        val state = ShiftCipherState()
        val decoded = ShiftCipherState.prepare(keyLong xor 0x25344A1DF206043BL, chars, seed)
        // Starting at 4 leaves the four header chars unchanged, though they still act as xor
        // partners.
        state.position = 4
        try {
            while (true) {
                val position = state.position
                // The loop stops only when position reaches decoded.size, so it depends on the
                // advance call below changing state.position.
                if (position >= decoded.size) {
                    // The result drops the header: it starts at index 4 and takes size - 4 chars.
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val tick = cursorB + 119
                cursorA = tick % 128
                state.offset = position - 4
                val offset = state.offset
                // position % 4 picks a header char; at position 9 the char is xored with
                // decoded[1].
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val methods = ReflectCache.methods
                // On a cache miss the owner class is loaded and the method name decoded, and the
                // method is stored so later chars and calls reuse it.
                var shiftMethod: Any? = methods[-45983516]
                if (shiftMethod == null) {
                    val owner = ReflectCache.loadClass(Color.red(0) + 35,
                            (54922 - View.getDefaultSize(0, 0)).toChar(),
                            2693 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, nameOut)
                    val longType = Long::class.javaPrimitiveType
                    shiftMethod = owner.getMethod(nameOut[0] as String, longType, longType, longType)
                    methods[-45983516] = shiftMethod
                }
                decoded[position] = (shiftMethod as Method).invoke(null, mixed, offset.toLong(), keyLong) as Char

                var advanceMethod: Any? = methods[2129558084]
                if (advanceMethod == null) {
                    val classSeed = View.MeasureSpec.makeMeasureSpec(0, 0) + 51
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    advanceMethod = (ReflectCache.loadClass(classSeed,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 92) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                    methods[2129558084] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            }
        } catch (e: Throwable) {
            // Reflective invoke wraps failures in InvocationTargetException, so the cause is
            // rethrown to surface the underlying exception.
            val cause = e.cause
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    // Decodes a reflected method name into out[0].
    private fun decodeName(first: Int, second: Int, third: Short, out: Array<Any?>) {
        // With second 0 the length is 1, so the loop writes one byte and returns before it ever
        // reads keyBytes.
        val length = second * 4 + 1
        val bytes = keyBytes
        var value = third * 2 + 113
        var index = 3 - first * 2
        val buffer = ByteArray(length)
        var count: Int
        // With no keyBytes, the starting value is replaced by index + length.
        if (bytes == null) {
            count = 0
            value = index + length
        } else {
            count = 0
        }
        while (true) {
            val next = count + 1
            buffer[count] = value.toByte()
            index++
            if (next == length) {
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            // index is bumped before this read, so the first byte read is at 4 - 2 * first, and
            // each byte adds to the running value.
            val current = bytes!![index]
            count = next
            value = current + value
        }
    }

    private fun initKeys() {
        keyBytes = ByteArray(0)
        keyMask = 75
    }

    private fun populateInitialState() {
        keyLong = -1182407467333309358L
    }
}
