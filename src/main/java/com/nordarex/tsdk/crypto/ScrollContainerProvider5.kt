/*
 * Supplies ScrollContainer objects through a function-style interface, and each call builds a new
 * container. The container's three text fields come from decodeString, and it also gets a string
 * set from SetFactory, a default AnimationConfig and ContainerMode.DEFAULT. decodeString copies a
 * slice of keyChars, then passes it through a per-character mapping, an optional mask-driven
 * chained pass, a rotation, an optional reversal and a subtraction. The mapping and mask steps
 * call static methods found by reflection and kept in ClassResolver.methodCache, and decodeName
 * builds those methods' names from encodedBytes. The init block fills the tables before any of
 * these run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerProvider5 : () -> ScrollContainer {
    private var seedValue: Int = 0
    private var encodedBytes: ByteArray? = null
    private var keyChars: CharArray? = null

    /**
     * Runs once, on first use of the object, so encodedBytes, seedValue and keyChars are set
     * before decodeString or decodeName read them.
     */
    init {
        initTables()
        initKeyChars()
    }

    // Builds a string from a slice of keyChars, transformed by methods resolved at runtime.
    private fun decodeString(reverse: Boolean, idArray: IntArray, mask: String?, out: Array<Any?>) {
        // ISO-8859-1 turns each mask character into exactly one byte, so mask positions line up
        // with result positions; a null mask skips the chained pass.
        val obfBytes = mask?.toByteArray(Charsets.ISO_8859_1)
        val holder = IndexHolder()
        // idArray must hold at least four entries, in the order offset, length, shift, rotation.
        val offset = idArray[0]
        val length = idArray[1]
        val shift = idArray[2]
        val rotation = idArray[3]
        try {
            var chars = keyChars
            if (chars != null) {
                val mapped = CharArray(chars.size)
                for (i in chars.indices) {
                    // The mapping method is looked up only on a cache miss; later characters and
                    // later calls reuse the cached Method.
                    var method = ClassResolver.methodCache[436394827]
                    if (method == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val cls = ClassResolver.loadClass(
                            52 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 15254).toChar(),
                            424 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any?>(1)
                        decodeName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ClassResolver.methodCache[436394827] = method
                    }
                    // Each character goes in as its Int code and comes back cast to Char, so the
                    // whole table is mapped before any slice is taken.
                    mapped[i] = (method as Method).invoke(null, chars[i].code) as Char
                }
                chars = mapped
            }
            var result = CharArray(length)
            // offset plus length must not exceed the mapped array's size, or arraycopy throws.
            System.arraycopy(chars, offset, result, 0, length)
            if (obfBytes != null) {
                val temp = CharArray(length)
                holder.index = 0
                // prevPlain starts at char 0 and then carries the last output character, so each
                // position's result depends on the one before it; processing out of order would
                // break the chain.
                var prevPlain: Char = 0.toChar()
                // The loop only moves forward through the reflected advance call below, which gets
                // holder as both arguments; the index is read back from holder each time.
                while (holder.index < length) {
                    val position = holder.index
                    // A mask byte equal to 1 selects the first two-argument method, and any other
                    // byte selects the second; both take the current character and prevPlain.
                    if (obfBytes[position].toInt() == 1) {
                        var method = ClassResolver.methodCache[927710185]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ClassResolver.loadClass(
                                34 - Color.green(0),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                1194 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeName(0, 1, 0, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassResolver.methodCache[927710185] = method
                        }
                        temp[position] = (method as Method).invoke(null, result[position].code, prevPlain.code) as Char
                    } else {
                        var method = ClassResolver.methodCache[2014389375]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(
                                68 - TextUtils.indexOf("", '0'),
                                (32226 - TextUtils.getOffsetAfter("", 0)).toChar(),
                                934 - TextUtils.getTrimmedLength("")
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any?>(1)
                            decodeName(0, 0x13, 0, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassResolver.methodCache[2014389375] = method
                        }
                        temp[position] = (method as Method).invoke(null, result[position].code, prevPlain.code) as Char
                    }
                    prevPlain = temp[holder.index]
                    // Advances the holder's index.
                    var advance = ClassResolver.methodCache[625315228]
                    if (advance == null) {
                        val elapsed = SystemClock.elapsedRealtime()
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        advance = (ClassResolver.loadClass(
                            52 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache[625315228] = advance
                    }
                    (advance as Method).invoke(null, holder, holder)
                }
                result = temp
            }
            // Rotates left by rotation, for example "abcde" with rotation 2: "ab" lands at
            // positions 3 and 4, "cde" at 0 to 2, giving "cdeab"; rotation must not exceed length.
            if (rotation > 0) {
                val temp = CharArray(length)
                System.arraycopy(result, 0, temp, 0, length)
                val splitLen = length - rotation
                System.arraycopy(temp, 0, result, splitLen, rotation)
                System.arraycopy(temp, rotation, result, 0, splitLen)
            }
            // Writes characters back to front, so "cdeab" becomes "baedc".
            if (reverse) {
                val temp = CharArray(length)
                holder.index = 0
                while (holder.index < length) {
                    temp[holder.index] = result[length - holder.index - 1]
                    holder.index = holder.index + 1
                }
                result = temp
            }
            // Lowers every character code by the shift value, so with shift 3 a 'd' becomes 'a'.
            if (shift > 0) {
                holder.index = 0
                while (holder.index < length) {
                    result[holder.index] = (result[holder.index] - idArray[2]).toChar()
                    holder.index = holder.index + 1
                }
            }
            out[0] = String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap thrown errors, so the cause is rethrown when present and the
            // caller sees the underlying exception.
            throw e.cause ?: e
        }
    }

    /**
     * Writes size = 1 - lengthKey * 3 bytes. The first byte is seed * 3 + 65, and each later byte
     * subtracts the next carrier byte, starting at index mode * 3 + 4. With lengthKey 0 only one
     * byte is written and carrier is never read, so seed 1 gives 68 and seed 19 gives 122.
     */
    private fun decodeName(lengthKey: Byte, seed: Int, mode: Byte, out: Array<Any?>) {
        var x = mode * 3 + 4
        var y = seed * 3 + 65
        val carrier = encodedBytes
        val size = 1 - lengthKey * 3
        val result = ByteArray(size)
        var index = -1
        val end = size - 1
        // With no carrier, the first byte becomes x - y and x moves up by one; for mode 0 and seed
        // 0 that is 4 - 65 = -61, and x becomes 5.
        if (carrier == null) {
            y = -y + x++
            index = -1
        }
        while (true) {
            index = index + 1
            result[index] = y.toByte()
            if (index == end) break
            val delta = carrier!![x]
            x = x + 1
            y = -delta + y
        }
        // ISO-8859-1 maps each byte to one character, so the name has exactly size characters.
        out[0] = String(result, Charsets.ISO_8859_1)
    }

    /**
     * Delegates to createContainer, so the object can be passed wherever a () -> ScrollContainer
     * is expected.
     */
    override fun invoke(): ScrollContainer = createContainer()

    /**
     * Each field is decoded into a one-element array and interned, so equal decoded strings share
     * one instance.
     */
    fun createContainer(): ScrollContainer {
        var opaque_name: String
        run {
            val out = arrayOfNulls<Any?>(1)
            decodeString(false, intArrayOf(), "", out)
            opaque_name = (out[0] as String).intern()
        }
        var opaque_placement: String
        run {
            val out = arrayOfNulls<Any?>(1)
            decodeString(false, intArrayOf(), "", out)
            opaque_placement = (out[0] as String).intern()
        }

        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.create(arrayOf(), -1572179973, 1572179982, System.currentTimeMillis().toInt()) as Set<String>
        val animation = AnimationConfig(AnimationType.DEFAULT, -1, -1)
        val mode = ContainerMode.DEFAULT

        var opaque_value: String
        run {
            val out = arrayOfNulls<Any?>(1)
            decodeString(false, intArrayOf(), "", out)
            opaque_value = (out[0] as String).intern()
        }

        return ScrollContainer(opaque_name, opaque_placement, set, animation, mode, opaque_value)
    }

    /**
     * Both tables start empty here; decodeName reads encodedBytes only when more than one byte is
     * requested.
     */
    private fun initTables() {
        encodedBytes = ByteArray(0)
        seedValue = 180
    }

    private fun initKeyChars() {
        keyChars = CharArray(0)
    }
}
