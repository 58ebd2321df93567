/*
 * Builds a ScrollContainer from three strings produced by a character-stream decoder, a resolved
 * dependency set, a DependencyList and the Defaults object. invoke simply delegates to create,
 * which calls decryptString three times, each reporting through a one-element array. decryptString
 * steps a DecryptState through static methods found by reflection, caching each Method in
 * ReflectHub.methodCache under a fixed id; their names come from decodeString. The mask fields
 * must be filled by setKeys during object initialization before any decryption runs, and the slot
 * and state counters are shared object-wide fields updated modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** Creates ScrollContainer. */
internal object ContainerFactory73 : Function0<ScrollContainer> {
    /**
     * Lets the object serve as a zero-argument factory function; the slotA updates around the call
     * do not affect the returned container.
     */
    override fun invoke(): ScrollContainer {
        slotA = (slotB + 47) % 128
        val container = create()
        slotA = (slotB + 117) % 128
        return container
    }

    /**
     * Builds the container from strings that are decrypted on each call.
     */
    fun create(): ScrollContainer {
        // Results come back through the array rather than a return value; the cast and intern()
        // make equal texts share one String instance.
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(ViewConfiguration.getEdgeSlop() shr 16, "", "\u0000\u0000\u0000\u0000", "",
                (ExpandableListView.getPackedPositionType(0L) + 22987).toChar(), firstOut)
        val firstText = (firstOut[0] as java.lang.String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(TextUtils.indexOf("", ""), "", "\u0000\u0000\u0000\u0000",
                "",
                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(), secondOut)
        val secondText = (secondOut[0] as java.lang.String).intern()
        // resolve returns an untyped value cast unchecked to Set<String>, so a wrong element type
        // would surface only when elements are read; its last argument is the current time
        // truncated to Int.
        @Suppress("UNCHECKED_CAST")
        val dependencies = DependencySets.resolve(arrayOf(), -462593472, 462593480,
                System.currentTimeMillis().toInt()) as Set<String>
        val dependencyList = DependencyList(Sources.defaultSource, 6)
        val defaults = Defaults
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString(Process.myPid() shr 22, "", "\u0000\u0000\u0000\u0000",
                "",
                (5343 - TextUtils.getCapsMode("", 0, 0)).toChar(), thirdOut)
        val thirdText = (thirdOut[0] as java.lang.String).intern()
        // The third decrypted text goes last, after the defaults, not next to the other two.
        val container = ScrollContainer(firstText, secondText, dependencies, dependencyList, defaults, thirdText)
        slotB = (slotA + 5) % 128
        return container
    }

    /**
     * The array is non-null and empty; decodeString reads it only when it must produce more than
     * one byte.
     */
    private val keyBytes: ByteArray? =
            ByteArray(0)
    private val keyLength: Int =
            8
    /**
     * These masks start at zero and get their real values from setKeys in init, which finishes
     * before create can be called on the object.
     */
    private var maskChar: Char = '\u0000'
    private var maskLong: Long = 0L
    private var maskInt: Int = 0

    /**
     * Shared counters advanced modulo 128 at several points; nothing in this object reads them to
     * choose a branch.
     */
    private var stateA = 0
    private var stateB = 1
    private var slotA = 0
    private var slotB = 1

    /**
     * The seed and table are copied before being altered, so the caller's strings stay unchanged
     * and repeated calls with the same arguments start from the same state.
     */
    private fun decryptString(shift: Int, seed: String, table: String, input: String, seedMask: Char, out: Array<Any?>) {
        val inputChars = input.toCharArray()
        val tableChars = table.toCharArray()
        val seedChars = seed.toCharArray()
        val state = DecryptState()
        val seedCopy = CharArray(seedChars.size)
        val tableCopy = CharArray(tableChars.size)
        System.arraycopy(seedChars, 0, seedCopy, 0, seedChars.size)
        System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
        seedCopy[0] = (seedCopy[0].code xor seedMask.code).toChar()
        tableCopy[2] = (tableCopy[2].code + shift).toChar()
        val result = CharArray(inputChars.size)
        state.index = 0
        while (true) {
            // The output has exactly as many characters as the input; the loop ends once the
            // state's index reaches that length.
            if (state.index >= inputChars.size) {
                val text = String(result)
                stateB = (stateA + 121) % 128
                out[0] = text
                return
            }
            stateB = (stateA + 65) % 128
            try {
                // Reflected methods are looked up once and cached by id.
                val methodCache = ReflectHub.methodCache
                // On a miss the class is loaded through ReflectHub.loadClass, the method name is
                // decoded, and the Method is stored so later characters skip the lookup.
                var tableIndexMethod = methodCache[353130590]
                if (tableIndexMethod == null) {
                    val cls = ReflectHub.loadClass(KeyEvent.getDeadChar(0, 0) + 53,
                            (1 - java.lang.Long.signum(SystemClock.elapsedRealtime())).toChar(),
                            1053 - View.MeasureSpec.getMode(0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 0x35.toByte(), name)
                    tableIndexMethod = cls.getMethod(name[0] as String, Any::class.java)
                    methodCache[353130590] = tableIndexMethod
                }
                // Both indices are computed from the current state by reflective calls and then
                // used to index tableCopy and seedCopy.
                val tableIndex = (tableIndexMethod as Method).invoke(null, state) as Int
                var seedIndexMethod = methodCache[-691465544]
                if (seedIndexMethod == null) {
                    val cls = ReflectHub.loadClass(51 - MotionEvent.axisFromString(""),
                            (31654 - (KeyEvent.getMaxKeyCode() shr 16)).toChar(),
                            2113 - ((Process.getThreadPriority(0) + 20) shr 6)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 0x34.toByte(), name)
                    seedIndexMethod = cls.getMethod(name[0] as String, Any::class.java)
                    methodCache[-691465544] = seedIndexMethod
                }
                val seedIndex = (seedIndexMethod as Method).invoke(null, state) as Int
                // The seed is read cyclically over four slots, so index 5 reads seedCopy[1].
                val scaledSeed = seedCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                var updateMethod = methodCache[-661413683]
                if (updateMethod == null) {
                    val cls = ReflectHub.loadClass(View.MeasureSpec.getMode(0) + 40,
                            (TextUtils.getCapsMode("", 0, 0) + 46272).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1700) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 0.toByte(), name)
                    updateMethod = cls.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                    methodCache[-661413683] = updateMethod
                }
                (updateMethod as Method).invoke(null, state, scaledSeed, tableChar.code)
                val scaledSeedAtIndex = seedCopy[seedIndex].code * 32718
                val mixTableChar = tableCopy[tableIndex]
                var mixMethod = methodCache[902311227]
                if (mixMethod == null) {
                    val cls = ReflectHub.loadClass(TextUtils.indexOf("", "") + 49,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2982) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeString(0, 0, 1.toByte(), name)
                    mixMethod = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    methodCache[902311227] = mixMethod
                }
                val mixed = (mixMethod as Method).invoke(null, scaledSeedAtIndex, mixTableChar.code) as Char
                // Writing the mixed character back into the table and the state's value into the
                // seed makes each later character depend on all earlier steps.
                tableCopy[seedIndex] = mixed
                val current = state.value
                seedCopy[seedIndex] = current
                val position = state.index
                // Each output character is the state value xor the input character xor three mask
                // terms, each mask xored with the same 64-bit constant; the final Int-to-Char
                // conversion keeps only the low 16 bits.
                result[position] = (current.code.toLong() xor inputChars[position].code.toLong()
                        xor (maskLong xor 0x92F4E2A0773CBEFEuL.toLong())
                        xor (maskInt.toLong() xor 0x92F4E2A0773CBEFEuL.toLong()).toInt().toLong()
                        xor (maskChar.code.toLong() xor 0x92F4E2A0773CBEFEuL.toLong()).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                state.index = position + 1
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException, so rethrowing the
                // cause exposes the exception the called method actually raised.
                throw e.cause ?: e
            }
        }
    }

    /**
     * first and second set the starting key position and the output length; with both zero the
     * length is 1, so one byte, base plus 66, is written and the method returns before reading
     * keyBytes.
     */
    private fun decodeString(first: Int, second: Int, base: Byte, out: Array<Any?>) {
        var position = 4 - first * 3
        val length = 1 - second * 3
        var current = base + 66
        val bytes = keyBytes
        val decoded = ByteArray(length)
        var count = 0
        // Taken only when keyBytes is null, which the current initializer does not produce.
        if (bytes == null) {
            current = position + -current
            position++
        }
        while (true) {
            val next = count + 1
            decoded[count] = current.toByte()
            if (next == length) {
                // The hibyte-0 String constructor maps each byte to a char whose high byte is
                // zero.
                out[0] = java.lang.String(decoded, 0).toString()
                return
            }
            // Every byte after the first is the previous value minus the next key byte, wrapping
            // when converted to Byte.
            current += -bytes!![position]
            position++
            count = next
        }
    }

    /**
     * Supplies the three masks that decryptString combines with its fixed constant.
     */
    private fun setKeys() {
        maskChar = '\ubefe'
        maskLong = -7857406271031558402L
        maskInt = -52170613
    }

    /**
     * Runs setKeys before any member can be called, so decryption never sees the zero initial
     * masks.
     */
    init {
        setKeys()
        slotA = (slotB + 55) % 128
    }
}
