/*
 * A singleton function object builds a ScrollContainer whose first two arguments are strings
 * produced by a private decoder, combined with a set from SetFactory, a Dependencies value and
 * Titles.HORIZONTAL. The decoder first adds an offset to each input char, then passes the char
 * through a reflectively resolved method with keyValue, and finally may rotate and reverse the
 * buffer. Method objects are cached in ReflectionCache.methods under fixed integer ids, and their
 * names are built by decodeName from encodedBytes. The counters stepIndex, stepCount, flagA and
 * flagC are shared mutable state, each kept in 0..127 by modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Lambda that builds the alternate [ScrollContainer].
 */
internal object AltContainerFactory : () -> Any {

    /**
     * Passed as the second int argument to the mix method for every character.
     */
    private val keyValue = -952213079

    private var encodedKey = 0
    /**
     * Read by decodeName and by the seed computations, so init0 must have set it before any decode
     * runs.
     */
    private var encodedBytes: ByteArray? = null

    private var stepIndex = 0
    private var stepCount = 1
    private var flagA = 0
    private var flagC = 1

    /**
     * Runs once when the object is first used, which fills encodedBytes before createContainer can
     * reach decodeName.
     */
    init {
        init0()
        flagC = (flagA + 121) % 128
    }

    fun createContainer(): ScrollContainer {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The shift is the sign of the scroll friction plus 3, so it is 4 when the friction is
        // positive.
        val secret1 = decode(
            "",
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 3,
            ExpandableListView.getPackedPositionGroup(0L) + 160,
            false,
            3 - android.os.Process.getGidForName("")
        )
        // Color.blue(0) and an all-zero argb are both 0, so this call gets shift 17 and offset
        // 185.
        val salt1 = decode(
            "",
            17 - Color.blue(0),
            Color.argb(0, 0, 0, 0) + 185,
            false,
            TextUtils.indexOf("", "", 0, 0) + 38
        )
        val vector1 = SetFactory.createSet(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val nested1 = Dependencies(DependencySource.VERTEX, 6)
        val parent1 = Titles.HORIZONTAL
        val container = ScrollContainer(secret1, salt1, vector1, nested1, parent1, "")
        flagA = (flagC + 77) % 128
        return container
    }

    /**
     * The parity of the unreduced step picks the branch. After init, flagC is 121, so the first
     * call computes 121 + 69 = 190, which is even, and the container is returned.
     */
    override fun invoke(): Any {
        val step = flagC + 69
        flagA = step % 128
        if (step % 2 == 0) {
            val container = createContainer()
            flagC = (flagA + 117) % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * The single-slot array carries the result out of decryptString, and the decoded string is
     * interned before it is returned.
     */
    private fun decode(str: String, shift: Int, offset: Int, reverse: Boolean, length: Int): String {
        val r = arrayOfNulls<Any>(1)
        decryptString(shift, offset, reverse, str, length, r)
        return (r[0] as String).intern()
    }

    /**
     * The loop never increments cursor.position itself. It ends only once the reflected advance
     * call has moved the position up to length.
     */
    private fun decryptString(shift: Int, offset: Int, reverse: Boolean, str: String, length: Int, r: Array<Any?>) {
        val source = str.toCharArray()
        val cursor = DecryptCursor()
        var arr = CharArray(length)
        cursor.position = 0
        while (true) {
            val position = cursor.position
            if (position >= length) {
                // Rotate left by the shift, then optionally reverse.
                if (shift > 0) {
                    stepIndex = (stepCount + 95) % 128
                    cursor.shift = shift
                    val copy = CharArray(length)
                    // The last shift slots receive the first shift chars, so with length 5 and
                    // shift 2 the buffer abcde becomes cdeab. The shift must not exceed length, or
                    // arraycopy throws.
                    System.arraycopy(arr, 0, copy, 0, length)
                    System.arraycopy(copy, 0, arr, length - cursor.shift, cursor.shift)
                    System.arraycopy(copy, cursor.shift, arr, 0, length - cursor.shift)
                }
                if (reverse) {
                    val copy = CharArray(length)
                    cursor.position = 0
                    while (true) {
                        val index = cursor.position
                        if (index >= length) {
                            stepCount = (stepIndex + 99) % 128
                            arr = copy
                            break
                        }
                        // Fills copy back to front, so index 0 takes the last char of arr.
                        copy[index] = arr[length - index - 1]
                        try {
                            val methods = ReflectionCache.methods
                            var advanceMethod = methods[1146700402]
                            if (advanceMethod == null) {
                                val cls = ReflectionCache.loadClass(
                                    AndroidCharacter.getMirror('0').code - 8,
                                    TextUtils.getCapsMode("", 0, 0).toChar(),
                                    475 - View.resolveSize(0, 0)
                                ) as Class<*>
                                // The seed is byte 2 of encodedBytes plus 1, wrapped to a byte,
                                // and it is used for all three decodeName arguments.
                                val seed = (encodedBytes!![2] + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), seed, seed, name)
                                advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                // Id 1146700402 is shared with the per-character path below, so
                                // whichever path resolves the method first serves both.
                                methods[1146700402] = advanceMethod
                            }
                            (advanceMethod as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            // Unwraps the reflective wrapper so callers see the invoked method's
                            // own exception.
                            throw e.cause ?: e
                        }
                    }
                }
                r[0] = String(arr)
                return
            }
            cursor.current = source[position]
            // Adding the offset can go past 0xFFFF; toChar keeps only the low 16 bits.
            arr[position] = (offset + cursor.current.code).toChar()
            val shifted = arr[position]
            try {
                val methods = ReflectionCache.methods
                var mixMethod = methods[-1852852329]
                if (mixMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 44,
                        (MotionEvent.axisFromString("") + 46747).toChar(),
                        TextUtils.indexOf("", '0', 0) + 726
                    ) as Class<*>
                    val seed = encodedBytes!![2]
                    val negated = (-seed).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // The length factor is seed + 1, and both base and start derive from the
                    // negated seed.
                    decodeName((seed + 1).toByte().toShort(), negated, (negated - 1).toByte(), name)
                    mixMethod = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methods[-1852852329] = mixMethod
                }
                // The mix method takes the shifted char code and keyValue as ints, and its result
                // replaces the char in place.
                arr[position] = (mixMethod as Method).invoke(null, shifted.code, keyValue) as Char
                var advanceMethod = methods[1146700402]
                if (advanceMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        Color.alpha(0) + 40,
                        KeyEvent.getDeadChar(0, 0).toChar(),
                        475 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    ) as Class<*>
                    val seed = (encodedBytes!![2] + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), seed, seed, name)
                    advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[1146700402] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Builds lengthFactor * 2 + 1 bytes, starting at 109 - base, and adds source[index] for each
     * further byte. The index is incremented before each read, so with start 0 and lengthFactor 1
     * the bytes 4 and 5 are added. Each byte maps to one char under ISO-8859-1.
     */
    private fun decodeName(lengthFactor: Short, base: Byte, start: Byte, r: Array<Any?>) {
        val source = encodedBytes
        var value = 109 - base
        var index = 3 - start * 4
        val length = lengthFactor * 2 + 1
        val out = ByteArray(length)
        val pos0: Int
        if (source == null) {
            // With no source, the start value also absorbs the initial index.
            value += index
            pos0 = 0
        } else {
            pos0 = 0
        }
        var pos = pos0
        while (true) {
            out[pos] = value.toByte()
            pos++
            index++
            if (pos == length) {
                r[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            value += source!![index]
        }
    }

    /**
     * Must run before any decodeName call, because that method dereferences encodedBytes.
     */
    private fun init0() {
        encodedBytes = byteArrayOf()
        encodedKey = 0xDA
    }
}
