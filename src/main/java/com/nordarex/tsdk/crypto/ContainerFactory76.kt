/*
 * Builds string values char by char through helper methods resolved by reflection, then combines
 * them with a set from SetRegistry and fixed animation and mode values into a ContainerDescriptor.
 * invoke delegates to createContainer, which calls decodeString three times; decodeString looks
 * its helpers up in ReflectionCache.methodCache and gets their names from decodeChunk. The
 * object's initializer must finish before any decode runs, because it sets stringData, stringKey
 * and seed, which the decoders read. The counter fields are shared by every method, and each
 * update keeps them within 0 to 127.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Acts as a no-argument function, so callers get a ContainerDescriptor by invoking the object
 * itself.
 */
internal object ContainerFactory76 : () -> Any {
    private var stringData: ByteArray? = null
    private var stringKey: Int = 0
    private var seed: Int = 0
    private var cursorA: Int = 0
    private var cursorB: Int = 1
    private var tintCounter: Int = 0
    private var tintIndex: Int = 1
    /**
     * Property initializers run first, then this block; initStringData must come before any decode
     * because it sets stringKey to 49, which the helper lookups mask to pick decodeChunk's start
     * byte.
     */
    init {
        stringKey = 0
        initStringData()
        cursorA = 0
        cursorB = 1
        tintCounter = 0
        tintIndex = 1
        initSeed()
        val i2 = tintIndex + 35
        // tintIndex is 1 here, so tintCounter becomes 36; no shown method writes it again, which
        // fixes the parity checks in invoke and createContainer.
        tintCounter = i2 % 128
        val i3 = i2 % 2
    }

    // Builds a string char by char through reflectively resolved helpers, then optionally rotates and reverses it.
    private fun decodeString(shift: Int, offset: Int, reverse: Boolean, input: String?, length: Int, result: Array<Any?>): Unit {
        val cs = input?.toCharArray()
        val listener = DecodeState()
        // Output buffer; each slot is written twice per index, first with the shifted char and
        // then with the helper's result.
        var cs1 = CharArray(length)
        listener.position = 0
        var e: Throwable? = null
        decode@ while (true) {
            val idx = listener.position
            // Once every index is filled, the buffer is post-processed: rotation first, then
            // reversal, so reversal sees the rotated text.
            if (idx >= length) {
                if (shift > 0) {
                    val i2 = cursorB + 11
                    cursorA = i2 % 128
                    val i3 = i2 % 2
                    // Left rotation by shift: with length 5 and shift 2, abcde becomes cdeab; a
                    // shift larger than length gives arraycopy a negative count and it throws.
                    listener.rotation = shift
                    val cs2 = CharArray(length)
                    // A copy is needed because rotating within one array would overwrite chars
                    // before they are moved.
                    System.arraycopy(cs1, 0, cs2, 0, length)
                    val rotation1 = listener.rotation
                    System.arraycopy(cs2, 0, cs1, length - rotation1, rotation1)
                    val rotation2 = listener.rotation
                    System.arraycopy(cs2, rotation2, cs1, 0, length - rotation2)
                }
                if (reverse) {
                    val cs2 = CharArray(length)
                    listener.position = 0
                    while (true) {
                        val pos = listener.position
                        if (pos >= length) {
                            cs1 = cs2
                            break
                        }
                        // Mirrors the buffer, so position 0 receives the last char.
                        cs2[pos] = cs1[length - pos - 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = listener
                            args[0] = listener
                            // Helpers are cached by numeric id, so the class load and name lookup
                            // happen only on the first call.
                            val methods = ReflectionCache.methodCache
                            var o = methods[1146700402]
                            if (o == null) {
                                val cls = ReflectionCache.loadClass(
                                    41 - SystemClock.uptimeMillis().compareTo(0L),
                                    (-1 - android.os.Process.getGidForName("")).toChar(),
                                    475 - KeyEvent.keyCodeFromString("")
                                ) as Class<*>
                                // stringKey is 49, so the mask gives 1 and b1 gives 0, which makes
                                // decodeChunk build a one-char name.
                                val b = (stringKey and 7).toByte()
                                val b1 = (b - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(b, b1.toShort(), b1.toInt(), name)
                                o = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods.put(1146700402, o)
                            }
                            (o as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            // Any failure, including one raised inside the invoked helper, ends
                            // the whole decode and is rethrown after the outer loop.
                            e = e1
                            break@decode
                        }
                    }
                }
                val s1 = String(cs1)
                val i2 = cursorA + 87
                cursorB = i2 % 128
                val i3 = i2 % 2
                result[0] = s1
                return
            }
            // Reads the input char at the current position; input must hold at least length chars.
            listener.currentChar = cs!![idx]
            // Adds offset to the char code before the helper transforms it.
            val c = (offset + listener.currentChar.code).toChar()
            cs1[idx] = c
            val seedValue = seed
            val charValue = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = seedValue
                // The shifted code and the seed are passed as the two int arguments.
                args[0] = c.code
                val methods = ReflectionCache.methodCache
                var o = methods[-1852852329]
                if (o == null) {
                    val cls = ReflectionCache.loadClass(
                        TextUtils.getTrimmedLength("") + 44,
                        (46746 - (android.os.Process.myPid() shr 22)).toChar(),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 725
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(b, b1.toShort(), b1.toInt(), name)
                    o = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods.put(-1852852329, o)
                }
                (o as Method).invoke(null, *args) as Char
            } catch (e1: Throwable) {
                e = e1
                break
            }
            // Replaces the shifted char with the helper's result.
            cs1[idx] = charValue
            // Nothing else in this loop changes listener.position, so the loop relies on this
            // helper, given the state object twice, to move to the next index.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = listener
                args[0] = listener
                val methods = ReflectionCache.methodCache
                var o = methods[1146700402]
                if (o == null) {
                    val cls = ReflectionCache.loadClass(
                        40 - View.getDefaultSize(0, 0),
                        View.resolveSizeAndState(0, 0, 0).toChar(),
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 475
                    ) as Class<*>
                    val b = (stringKey and 7).toByte()
                    val b1 = (b - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(b, b1.toShort(), b1.toInt(), name)
                    o = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods.put(1146700402, o)
                }
                (o as Method).invoke(null, *args)
            } catch (e2: Throwable) {
                e = e2
                break
            }
        }
        // Reached only by a break from a catch, so e is set; the cause is thrown first so that a
        // failure wrapped by Method.invoke surfaces as its own exception.
        val thrown = e!!
        val cause = thrown.cause
        if (cause != null) {
            throw cause
        }
        throw thrown
    }

    /**
     * tintCounter stays 36, so i3 is 161, which is odd, and the created descriptor is returned.
     */
    override fun invoke(): Any {
        val i = tintCounter + 69
        tintIndex = i % 128
        val i2 = i % 2
        val result = createContainer()
        val i3 = tintCounter + 125
        tintIndex = i3 % 128
        if (i3 % 2 != 0) return result
        val i4 = 28 / 0
        return result
    }

    /**
     * Decodes three strings, fetches a set and pairs them with a fixed AnimationSpec and
     * ContainerMode.STANDARD.
     */
    fun createContainer(): ContainerDescriptor {
        val i = 0
        val i1 = View.MeasureSpec.getMode(0) + 1
        val i2 = ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 113
        val i3 = 2 - View.resolveSize(0, 0)
        val os1 = arrayOfNulls<Any>(1)
        decodeString(i1, i2, false, "", i3, os1)
        // Interning makes equal decoded names share one String instance.
        val s = (os1[i] as String).intern()
        val i4 = ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 4
        val i5 = 148 - Color.argb(0, 0, 0, 0)
        val i6 = TextUtils.getOffsetAfter("", 0) + 23
        val os3 = arrayOfNulls<Any>(1)
        decodeString(i4, i5, false, "", i6, os3)
        val s1 = (os3[i] as String).intern()
        val width = SetRegistry

        // The cast to Set<*> throws ClassCastException if dispatch returns anything else.
        val set = SetRegistry.dispatch(arrayOf<Any>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val animation = AnimationSpec(EntryKind.PRIMARY, 0, 19)
        val mode = ContainerMode.STANDARD
        val i7 = 97 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
        val i8 = 147 - SystemClock.elapsedRealtime().compareTo(0L)
        val i9 = (ViewConfiguration.getPressedStateDuration() shr 16) + 144
        val os4 = arrayOfNulls<Any>(1)
        decodeString(i7, i8, false, "", i9, os4)
        val s2 = (os4[0] as String).intern()
        // Argument order is the first two decoded strings, the set, animation, mode, then the
        // third decoded string.
        val container = ContainerDescriptor(s, s1, set, animation, mode, s2)
        // With tintCounter at 36, i10 is 81, which is odd, so the container is returned.
        val i10 = tintCounter + 45
        tintIndex = i10 % 128
        if (i10 % 2 != 0) return container
        throw NullPointerException()
    }

    /**
     * Fixed value passed as the second argument to the per-char helper in decodeString.
     */
    private fun initSeed() {
        seed = -952213008
    }

    // Produces a short name from the byte table, each byte stepping down from the previous one.
    private fun decodeChunk(b: Byte, i: Short, i2: Int, result: Array<Any?>) {
        // value starts at b + 108 and length is 1 - 2 * i2, so an i2 of 0 gives one byte and a
        // negative i2 gives longer names; both callers here pass 0, so only the starting byte is
        // emitted.
        var value = b + 108
        val length = 1 - i2 * 2
        var index = i * 2 + 4
        val data = stringData
        val bytes = ByteArray(length)
        var pos: Int
        // Without a table, the start value is lowered by index once; stringData is an empty array
        // after initialization, so the else branch runs here.
        if (data == null) {
            value += -index
            index++
            pos = 0
        } else {
            pos = 0
        }
        while (true) {
            val next = pos + 1
            bytes[pos] = value.toByte()
            if (next == length) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has length chars.
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Each later byte steps down from the previous one by the table entry at index.
            value += -data!![index]
            index++
            pos = next
        }
    }

    /**
     * Runs from the initializer before initSeed; sets the table and the key that the helper
     * lookups mask.
     */
    private fun initStringData() {
        stringData = ByteArray(0)
        stringKey = 49
    }

}
