/*
 * Builds a ContainerDescriptor from three decoded strings, a feature set from SetRegistry, and
 * fixed options and policy. Decoding turns each input character into a long through a method found
 * by reflection, XORs it with xorKey, and steps a shared CipherState through a second reflected
 * method. Both Method objects are cached in ReflectionCache.methodCache, and their names come from
 * decodeBytes over nameTable. The object initializer must fill nameTable and xorKey before any
 * decoding, while flowState and flowCounter are counters that invoke and createContainer step
 * modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton that also implements Function0, so it can be passed wherever a no-argument factory of
 * ContainerDescriptor is expected.
 */
internal object ContainerFactory96 : Lambda<ContainerDescriptor>(0), Function0<ContainerDescriptor> {
    private var nameTable: ByteArray? = null
    private var nameTableSeed = 0
    private var xorKey = 0L
    private var decodeCounterIn = 0
    private var decodeCounterOut = 0
    private var flowState = 0
    private var flowCounter = 0

    init {
        // Runs once, on first access to the object; decryptString reads both nameTable and xorKey,
        // so this order must hold before any call.
        initTables()
        decodeCounterIn = 0
        decodeCounterOut = 1
        flowState = 0
        flowCounter = 1
        initKey()
        // flowCounter is 1 here, so step is 36, flowState becomes 36, and the throw is not taken
        // because 36 is even.
        val step = flowCounter + 35
        flowState = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Decodes [text] with [key] through the reflectively loaded cipher steps and stores the result in out[0].
     */
    private fun decryptString(text: String?, key: Int, out: Array<Any?>) {
        val entry = decodeCounterIn + 109
        decodeCounterOut = entry % 128
        val chars = text?.toCharArray()
        val state = CipherState()
        state.key = key
        // A null text fails here with a NullPointerException, before any reflection happens.
        val length = chars!!.size
        // Holds one long per input character between the transform pass and the char-building
        // pass.
        val encoded = LongArray(length)
        state.index = 0
        try {
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    break
                }
                val step = decodeCounterIn + 37
                decodeCounterOut = step % 128
                val ch = chars[index]
                val methodCache = ReflectionCache.methodCache
                // The method is resolved once under this fixed key: on a miss, the class is
                // loaded, the name is built, and the Method is stored so later characters skip the
                // lookup.
                var transform = methodCache[-948056705]
                if (transform == null) {
                    val owner = ReflectionCache.loadClass(
                        KeyEvent.getModifierMetaStateMask().toByte() + 70,
                        (TextUtils.lastIndexOf("", '0', 0) + 32227).toChar(),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 934
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    // halfLength 0 gives a one-character name; this call passes base 1 while the
                    // advance lookups pass 0, so the two names differ.
                    decodeBytes(zero, zero.toInt(), (zero + 1).toByte(), name)
                    transform = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    methodCache.put(-948056705, transform)
                }
                // A static call (null receiver) that takes the character code and the same
                // CipherState twice, and returns a Long.
                val value = (transform as Method).invoke(null, ch.code, state, state) as Long
                // xorKey is first mixed with a fixed constant, then applied to each transformed
                // value.
                encoded[index] = value xor (xorKey xor 0x34278295192ff578L)

                // advances state.index
                var advance = methodCache[-1317872680]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 46,
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 43184).toChar(),
                        1106 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero, zero.toInt(), zero, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(-1317872680, advance)
                }
                (advance as Method).invoke(null, state, state)
            }

            val decoded = CharArray(length)
            // Resets the index so the advance method walks the same positions again for the second
            // pass.
            state.index = 0
            val step = decodeCounterIn + 75
            decodeCounterOut = step % 128
            while (true) {
                val index = state.index
                if (index >= chars.size) {
                    // The result is written only once the index passes the last character.
                    out[0] = String(decoded)
                    return
                }
                // Keeps only the low 16 bits of each long as the output character.
                decoded[index] = encoded[index].toInt().toChar()

                // advances state.index
                val methodCache = ReflectionCache.methodCache
                var advance = methodCache[-1317872680]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (43183 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 1106
                    ) as Class<*>
                    val zero: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero, zero.toInt(), zero, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache.put(-1317872680, advance)
                }
                (advance as Method).invoke(null, state, state)
            }
        } catch (e: Throwable) {
            // unwrap exceptions thrown by the reflectively invoked methods
            throw e.cause ?: e
        }
    } // decryptString()

    /**
     * Starting from flowState 36: step 63 sets flowCounter, createContainer overwrites it with 33,
     * and next is 46, which becomes the new flowState.
     */
    override fun invoke(): ContainerDescriptor {
        val step = flowState + 27
        flowCounter = step % 128
        val container = createContainer()
        val next = flowCounter + 13
        flowState = next % 128
        return container
    } // invoke()

    fun createContainer(): ContainerDescriptor {
        // Color.green(0) is 0, so the first key is 5051.
        val firstKey = Color.green(0) + 5051
        val firstOut = arrayOfNulls<Any>(1)
        decryptString("", firstKey, firstOut)
        val first = (firstOut[0] as String).intern()
        // TextUtils.indexOf returns -1 when the character is absent, so this key is 55103.
        val secondKey = 55102 - TextUtils.indexOf("", '0')
        val secondOut = arrayOfNulls<Any>(1)
        decryptString("", secondKey, secondOut)
        val second = (secondOut[0] as String).intern()
        // The result is cast to Set, so any other return type fails here with a
        // ClassCastException.
        val features = SetRegistry.lookup(
            arrayOfNulls<Any>(0),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val options = ContainerOptions(ContainerMode.STANDARD, 0, 252)
        val policy = ContainerPolicy.DEFAULT
        val thirdKey = 44952 - MotionEvent.axisFromString("")
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString("", thirdKey, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ContainerDescriptor(first, second, features, options, policy, third)
        // Reads flowState but writes only flowCounter; with flowState 36 the step is 161, which is
        // odd, so the container is returned.
        val step = flowState + 125
        flowCounter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return container
    }

    private fun initKey() {
        // A fixed value that decryptString combines with its own constant before each XOR.
        xorKey = 8008431426875214567L
    }

    /**
     * Builds a (halfLength * 2 + 1)-character name starting at [base] and stepping through [nameTable].
     */
    private fun decodeBytes(offset: Byte, halfLength: Int, base: Byte, out: Array<Any?>) {
        // The length is always odd: halfLength 0 gives 1 and halfLength 2 gives 5.
        val length = halfLength * 2 + 1
        val table = nameTable
        // position is incremented before each table read, so the first read is at index 4 - offset
        // * 3.
        var position = 3 - offset * 3
        var value = 98 - base
        val bytes = ByteArray(length)
        val last = length - 1
        var index: Int
        if (table == null) {
            // Without a table, the first byte is seeded from last + position instead of 98 - base.
            value = last + position
            index = 0
        } else {
            index = 0
        }
        while (true) {
            position++
            bytes[index] = value.toByte()
            val next = index + 1
            // Stops right after the last byte is written, so the table is read length - 1 times
            // and never for a one-byte name.
            if (index == last) {
                // ISO-8859-1 maps each byte to exactly one character.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += table!![position]
            index = next
        }
    } // decodeBytes()

    private fun initTables() {
        nameTable = byteArrayOf()
        nameTableSeed = 249
    }

} // ContainerFactory96
