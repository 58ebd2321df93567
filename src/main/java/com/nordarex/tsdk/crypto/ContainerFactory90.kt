/*
 * Builds a ContainerDescriptor from three strings decoded at run time, an option set from
 * OptionSets, a default ContainerSpec and ContainerType.DEFAULT. The object is itself a
 * no-argument function: invoke calls createContainer, which runs decodeString three times.
 * decodeString resolves helper methods by reflection through ClassRegistry, takes their names from
 * decodeBytes, and caches each Method in ClassRegistry.methodCache under a fixed integer key. All
 * state lives in the object's fields: the byte table set by init0, the keys set by setKeys, and
 * two counter pairs whose parity decides whether invoke returns or throws.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

@Suppress("UNCHECKED_CAST")
internal object ContainerFactory90 : () -> ContainerDescriptor {
    // 0x92f4e2a0773cbefe as a signed long
    private const val KEY_MASK = -0x6d0b1d5f88c34102L

    /**
     * Read only by decodeBytes. init0 sets it to an empty array, so after initialisation it is
     * never null.
     */
    private var data: ByteArray? = null
    /**
     * keyChar, keyInt and keyLong are each XORed with KEY_MASK when decodeString builds an output
     * char.
     */
    private var keyChar = '\u0000'
    private var keyInt = 0
    private var keyLong = 0L

    // Parity counters used as control-flow checks
    private var decodeCounter = 0
    /**
     * decodeTurn and decodeCounter are rewritten modulo 128 on each decodeString call and loop
     * pass.
     */
    private var decodeTurn = 0
    /**
     * The parity of invokeCounter, checked in invoke, decides between returning and throwing.
     */
    private var invokeCounter = 0
    private var invokeTurn = 0

    /**
     * init0 and setKeys must run before any decode, because both decoders read the fields they
     * set.
     */
    init {
        init0()
        decodeCounter = 0
        decodeTurn = 1
        invokeCounter = 0
        invokeTurn = 1
        setKeys()
        // With invokeTurn set to 1, step is 12, so invokeCounter starts at the even value 12 and
        // nothing is thrown.
        val step = invokeTurn + 11
        invokeCounter = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Writes a string of length 1 - sizeFactor * 4 to out[0]. The first byte is start + 66, and
     * each later byte adds the next entry of data, starting at 4 - offset * 2.
     */
    private fun decodeBytes(start: Int, offset: Short, sizeFactor: Byte, out: Array<Any?>) {
        // A sizeFactor of 0 gives 1 byte and -1 gives 5. Every call in this object passes 0.
        val length = 1 - sizeFactor * 4
        var index = 4 - offset * 2
        var value = start + 66
        val table = data
        val bytes = ByteArray(length)
        var position = 0
        if (table == null) {
            value += length
            index++
        }
        // The byte is stored before the length test, so with length 1 the loop returns without
        // reading the table.
        while (true) {
            val next = position + 1
            bytes[position] = value.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![index]
            index++
            position = next
        }
    }

    /**
     * Builds one output char per char of third. first and second are copied into two working
     * arrays that CipherState-driven helpers keep rewriting. Each output char is a state char
     * XORed with the input char and the three masked keys.
     */
    private fun decodeString(
        shift: Int,
        first: String,
        second: String,
        third: String,
        mask: Char,
        out: Array<Any?>
    ) {
        val cs = third.toCharArray()
        decodeTurn = (decodeCounter + 15) % 128
        decodeCounter = (decodeTurn + 65) % 128
        val cs1 = second.toCharArray()
        val cs2 = first.toCharArray()
        val state = CipherState()
        val cs3 = CharArray(cs2.size)
        val cs4 = CharArray(cs1.size)
        System.arraycopy(cs2, 0, cs3, 0, cs2.size)
        System.arraycopy(cs1, 0, cs4, 0, cs1.size)
        // Only the copies change, so first and second keep their original contents.
        cs3[0] = (cs3[0].code xor mask.code).toChar()
        cs4[2] = (cs4[2].code + shift).toChar()
        val cs5 = CharArray(cs.size)
        state.index = 0
        while (state.index < cs5.size) {
            decodeTurn = (decodeCounter + 99) % 128
            val methodCache = ClassRegistry.methodCache
            val keyIndex: Int
            val stateIndex: Int
            try {
                // The Method is looked up once and cached, so later passes and later calls skip
                // loadClass and getMethod.
                var indexMethod = methodCache[353130590]
                if (indexMethod == null) {
                    val nameLength = 53 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    val nameKey = KeyEvent.keyCodeFromString("").toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ClassRegistry.loadClass(
                        nameLength,
                        nameKey,
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1052
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(53, 0, 0, name)
                    indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache[353130590] = indexMethod
                }
                // The result picks a slot of cs4. stateIndex, found next, picks the slot of cs3
                // and cs4 to overwrite.
                keyIndex = (indexMethod as Method).invoke(null, state) as Int

                var stateMethod = methodCache[-691465544]
                if (stateMethod == null) {
                    val owner = ClassRegistry.loadClass(
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 52,
                        (31654 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                        MotionEvent.axisFromString("") + 2114
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(52, 0, 0, name)
                    stateMethod = owner.getMethod(name[0] as String, Any::class.java)
                    methodCache[-691465544] = stateMethod
                }
                stateIndex = (stateMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps errors thrown by the target, so the cause is rethrown to
                // surface the helper's own exception.
                throw e.cause ?: e
            }

            // Cycles through the first four chars of the first copy as the loop index grows.
            val seedValue = cs3[state.index % 4].code * 32718
            val seedChar = cs4[keyIndex]
            try {
                var stepMethod = methodCache[-661413683]
                if (stepMethod == null) {
                    val nameLength = Gravity.getAbsoluteGravity(0, 0) + 40
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ClassRegistry.loadClass(
                        nameLength,
                        ((if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1) + 46272).toChar(),
                        MotionEvent.axisFromString("") + 1701
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(0, 0, 0, name)
                    stepMethod = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[-661413683] = stepMethod
                }
                (stepMethod as Method).invoke(null, state, seedValue, seedChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // The char read here is at stateIndex, not at index % 4 as in the step call.
            val keyValue = cs3[stateIndex].code * 32718
            val keyChar2 = cs4[keyIndex]
            val nextChar: Char
            try {
                var mixMethod = methodCache[902311227]
                if (mixMethod == null) {
                    val owner = ClassRegistry.loadClass(
                        49 - (ViewConfiguration.getTouchSlop() shr 8),
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 2982
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(1, 0, 0, name)
                    mixMethod = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[902311227] = mixMethod
                }
                nextChar = (mixMethod as Method).invoke(null, keyValue, keyChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Both working arrays get new values at stateIndex, so each later output char depends
            // on the chars before it.
            cs4[stateIndex] = nextChar
            val current = state.current
            cs3[stateIndex] = current
            val position = state.index
            // Each key is XORed with KEY_MASK, and keyInt's and keyChar's terms are cut to 32 and
            // 16 bits. Only the low 16 bits of the combined value become the char.
            cs5[position] = (current.code.toLong() xor cs[position].code.toLong() xor (keyLong xor KEY_MASK) xor
                (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            state.index = position + 1
        }
        out[0] = String(cs5)
    }

    private fun init0() {
        data = byteArrayOf()
    }

    private fun setKeys() {
        keyChar = 48894.toChar()
        keyLong = -2618365991289734942L
        keyInt = 2000469758
    }

    /**
     * From init, invokeCounter is 12, so step is 55 and odd. createContainer then sets invokeTurn
     * to 33, next is 64 and even, and the container is returned. An even counter always leads to
     * this path and stays even.
     */
    override fun invoke(): ContainerDescriptor {
        val step = invokeCounter + 43
        invokeTurn = step % 128
        if (step % 2 != 0) {
            val container = createContainer()
            val next = invokeTurn + 31
            invokeCounter = next % 128
            if (next % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each of the three decodeString calls gets a shift and a mask computed from platform calls
     * with constant arguments.
     */
    fun createContainer(): ContainerDescriptor {
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // Reduces the double to its sign, -1, 0 or 1.
        val shift = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
        val key = (View.MeasureSpec.getSize(0) + 8029).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString(shift, "", "", "", key, out)
        // intern makes equal decoded strings share one instance.
        val s = (out[0] as String).intern()
        val shift2 = -701812736 - Color.blue(0)
        val key2 = (Process.getGidForName("") + 22827).toChar()
        val out2 = arrayOfNulls<Any>(1)
        decodeString(shift2, "", "", "", key2, out2)
        val s2 = (out2[0] as String).intern()
        // The result is cast unchecked to Set<Nothing>, which the class-level Suppress covers.
        val options = OptionSets.resolve(
            arrayOfNulls<Any>(0),
            410384465,
            -410384462,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val spec = ContainerSpec(SpecKind.DEFAULT, -1, -1)
        val type = ContainerType.DEFAULT
        val shift3 = View.resolveSizeAndState(0, 0, 0) + 1618986897
        val key3 = (42353 - KeyEvent.getDeadChar(0, 0)).toChar()
        val out3 = arrayOfNulls<Any>(1)
        decodeString(shift3, "", "", "", key3, out3)
        val s3 = (out3[0] as String).intern()
        val result = ContainerDescriptor(
            s,
            s2,
            options,
            spec,
            type,
            s3
        )
        // When called from invoke with an even invokeCounter, step is odd, so the result is
        // returned.
        val step = invokeCounter + 21
        invokeTurn = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }
}
