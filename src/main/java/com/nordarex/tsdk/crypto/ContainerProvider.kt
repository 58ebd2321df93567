/*
 * Supplies a ScrollContainer on demand: invoking the object calls createContainer, which fills
 * several String arguments by running decode and combines them with a set from SetFactory, a Range
 * and Mode.value. decode turns each pair of ints into four chars through a 16-round Feistel loop
 * whose round keys come from table, after each entry is passed through a static method found by
 * reflection. buildString produces the names of those reflected methods from encodedBytes. The
 * init block must set encodedBytes and table before decode or buildString run, and the cursor and
 * state fields are shared counters, each written as (other + constant) % 128, whose parity picks
 * some branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.text.Charsets

internal object ContainerProvider : () -> ScrollContainer {
    private var encodedBytes: ByteArray? = null
    private var byteSeed = 0
    /**
     * Source of decode's round keys; decode reads keysA[16] and keysA[17], so it needs at least 18
     * entries.
     */
    private var table: IntArray? = null

    // Step counters that are updated along the code paths and pick some of the branches.
    private var cursorB = 0
    private var cursorA = 1
    /**
     * nextState and state feed each other: init and invoke write nextState from state, and
     * createContainer writes state from nextState.
     */
    private var nextState = 0
    private var state = 1

    /**
     * Order matters here: initBytes and initTable set the fields that decode and buildString read.
     */
    init {
        initBytes()
        initTable()
        // Example: with state at 1, step is 30 and nextState becomes 30.
        val step = state + 29
        nextState = step % 128
    }

    /**
     * Delegates to createContainer; the counter updates around the call do not change the returned
     * value.
     */
    override fun invoke(): ScrollContainer {
        val step = state + 35
        nextState = step % 128
        val container = createContainer()
        val next = state + 111
        nextState = next % 128
        return container
    }

    /**
     * Each decode call writes its String into slot 0 of a one-element array, which is then cast
     * and interned before being passed to the ScrollContainer constructor.
     */
    fun createContainer(): ScrollContainer {
        val values = intArrayOf(-343351112, -1978552666)
        val os = arrayOfNulls<Any?>(1)
        // The length argument is 2 minus the touch slop shifted right by 8, so it is 2 while the
        // slop is below 256 pixels.
        decode(values, 2 - (ViewConfiguration.getTouchSlop() shr 8), os)
        val s = (os[0] as String).intern()
        val empty = intArrayOf()
        val os1 = arrayOfNulls<Any?>(1)
        // Color.alpha(0) is 0, so 45 characters are requested.
        decode(empty, 45 + Color.alpha(0), os1)
        val s1 = (os1[0] as String).intern()
        val set = SetFactory.create(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val animation = Range(ChoiceHolder.value, 2, 3)
        val mode = Mode.value
        val empty2 = intArrayOf()
        val os2 = arrayOfNulls<Any?>(1)
        // The packed position is compared with zero to add -1, 0 or 1 to 79 for the requested
        // length.
        decode(empty2, 79 + (if (ExpandableListView.getPackedPositionForChild(0, 0) < 0L)
            -1
        else if (ExpandableListView.getPackedPositionForChild(0, 0) == 0L) 0 else 1), os2)
        val s2 = (os2[0] as String).intern()
        val container = ScrollContainer(s, s1, set, animation, mode, s2)
        // Example through invoke from the start: state 1 gives nextState 36, so step is 101 and
        // state becomes 101; 101 is odd, so the container is returned. An even step throws
        // NullPointerException instead.
        val step = nextState + 65
        state = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Decrypts [ints] with a 16-round Feistel block cipher keyed by [table] and stores the
     * first [int1] characters of the result as a String in `strings[0]`.
     */
    private fun decode(ints: IntArray, int1: Int, strings: Array<Any?>) {
        // CipherState carries the two block halves and the counter used to index ints.
        val cipherState = CipherState()
        val buf = CharArray(4)
        // Each input int yields two chars, so the buffer is twice ints.size; only the first int1
        // chars become the result.
        val charArray = CharArray(ints.size * 2)
        var source = table
        if (source != null) {
            val length = source.size
            val transformed = IntArray(length)
            val step = cursorB + 109
            cursorA = step % 128
            var index = 0
            while (index < length) {
                val entry = source[index]
                val value = try {
                    val parameters = arrayOf<Any?>(entry)
                    // The reflected Int-to-Int method is cached in MethodResolver.cache under a
                    // fixed key, so the class load and name lookup run only on a cache miss.
                    val cache = MethodResolver.cache
                    var method = cache[2088758631]
                    if (method == null) {
                        val cls = MethodResolver.loadClass(
                            Color.red(0) + 34,
                            (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                            1193 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        // With all-zero arguments buildString returns a one-character name,
                        // because its length is 1 - 2 * b.
                        buildString(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *parameters) as Int
                } catch (unused: Throwable) {
                    // Method.invoke wraps the callee's exception, so its cause is rethrown; if
                    // there is no cause, the caught Throwable itself is rethrown.
                    throw unused.cause ?: unused
                }
                transformed[index] = value
                index++
                val next = cursorB + 67
                cursorA = next % 128
            }
            source = transformed
        }
        // The non-null assertion relies on initTable having run.
        val length = source!!.size
        val keysA = IntArray(length)
        var tableCopy = table
        if (tableCopy != null) {
            val step = cursorB + 35
            cursorA = step % 128
            val length1 = tableCopy.size
            val transformed = IntArray(length1)
            // A second pass maps table into the array that becomes keysA; when cursorB + 35 is
            // even it starts at index 1, which leaves entry 0 at zero.
            var index = if (step % 2 == 0) 1 else 0
            while (index < length1) {
                val next = cursorB + 53
                cursorA = next % 128
                val entry = tableCopy[index]
                val value = try {
                    val parameters = arrayOf<Any?>(entry)
                    val cache = MethodResolver.cache
                    var method = cache[2088758631]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = MethodResolver.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 34,
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            TextUtils.indexOf("", '0', 0, 0) + 1195
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        buildString(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(2088758631, method)
                    }
                    (method as Method).invoke(null, *parameters) as Int
                } catch (unused: Throwable) {
                    throw unused.cause ?: unused
                }
                transformed[index] = value
                index++
            }
            tableCopy = transformed
        }
        // Copies as many words as the first pass produced, which equals the size of table.
        System.arraycopy(tableCopy, 0, keysA, 0, length)
        cipherState.counter = 0
        while (true) {
            // Nothing in this loop body increments counter directly; the loop ends only once the
            // reflected calls that receive cipherState have moved it to ints.size or beyond.
            if (cipherState.counter < ints.size) {
                var position = cipherState.counter
                buf[0] = (ints[position] shr 16).toChar()
                buf[1] = ints[position].toChar()
                buf[2] = (ints[position + 1] shr 16).toChar()
                position++
                buf[3] = ints[position].toChar()
                // Splitting each int into high and low 16-bit chars and joining them again leaves
                // left and right equal to ints[counter] and ints[counter + 1].
                cipherState.left = (buf[0].code shl 16) + buf[1].code.toInt()
                cipherState.right = (buf[2].code shl 16) + buf[3].code.toInt()
                // reverseKeys is applied before the rounds and again after the output block is
                // formed.
                CipherState.reverseKeys(keysA)
                var round = 0
                // Each round XORs left with keysA[round], derives a value through mix and a
                // reflected call, then moves right into left and that value into right.
                while (round < 16) {
                    val step = cursorA + 57
                    cursorB = step % 128
                    cipherState.left = cipherState.left xor keysA[round]
                    val fVal = CipherState.mix(cipherState.left)
                    val int = try {
                        val parameters = arrayOf<Any?>(cipherState, fVal, cipherState, cipherState)
                        val cache = MethodResolver.cache
                        var method = cache[-525720768]
                        if (method == null) {
                            // The parity of step picks which of two loadClass argument sets is
                            // used, and only on a cache miss.
                            val cls = if (step % 2 != 0) {
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                MethodResolver.loadClass(
                                    TextUtils.indexOf("", "", 0) + 51,
                                    (9558 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar(),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 3031
                                )
                            } else {
                                MethodResolver.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 51,
                                    (Drawable.resolveOpacity(0, 0) + 9557).toChar(),
                                    3030 - ExpandableListView.getPackedPositionChild(0L)
                                )
                            } as Class<*>
                            val name = arrayOfNulls<Any?>(1)
                            // The third argument is the size of encodedBytes as a byte, which
                            // buildString subtracts from 121 to get its first character.
                            buildString(0, 0, encodedBytes!!.size.toByte(), name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, *parameters) as Int
                    } catch (unused: Throwable) {
                        throw unused.cause ?: unused
                    }
                    cipherState.left = cipherState.right
                    cipherState.right = int
                    // An odd step adds 126 to round, so the loop stops after that round. Example:
                    // cursorA 0 gives step 57, which is odd, so round becomes 126.
                    if (step % 2 != 0) {
                        round += 126
                    } else {
                        round++
                    }
                }
                val y = cipherState.left
                val pad = cipherState.right
                // After the last round the halves are swapped back and XORed with keysA[16] and
                // keysA[17].
                val newPad = y xor keysA[16]
                cipherState.right = newPad
                val newY = pad xor keysA[17]
                cipherState.left = newY
                buf[0] = (newY ushr 16).toChar()
                buf[1] = newY.toChar()
                buf[2] = (newPad ushr 16).toChar()
                buf[3] = newPad.toChar()
                CipherState.reverseKeys(keysA)
                val counter = cipherState.counter
                // The four chars fill positions counter * 2 to counter * 2 + 3, matching the two
                // ints read at counter and counter + 1.
                charArray[(counter * 2)] = buf[0]
                charArray[(counter * 2) + 1] = buf[1]
                charArray[(counter * 2) + 2] = buf[2]
                charArray[(counter * 2) + 3] = buf[3]
                try {
                    val parameters = arrayOf<Any?>(cipherState, cipherState)
                    val cache = MethodResolver.cache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val cls = MethodResolver.loadClass(
                            52 - Drawable.resolveOpacity(0, 0),
                            (TextUtils.getOffsetAfter("", 0) + 31654).toChar(),
                            2113 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        buildString(0, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, *parameters)
                } catch (unused: Throwable) {
                    throw unused.cause ?: unused
                }
            } else {
                // int1 must not exceed charArray.size, or the String constructor throws
                // IndexOutOfBoundsException.
                strings[0] = String(charArray, 0, int1)
                return
            }
        }
    }

    /**
     * Must run before decode, which asserts that table is non-null.
     */
    internal fun initTable() {
        table = intArrayOf()
    }

    // Rebuilds a method name from the differences stored in encodedBytes.
    private fun buildString(b: Byte, b1: Byte, b2: Byte, strings: Array<Any?>) {
        val bytes = encodedBytes
        // value starts at 121 - b2, index at 3 - 3 * b1 and the output length at 1 - 2 * b; with b
        // = 0 the output is one byte long.
        var value = 121 - b2
        var index = 3 - b1 * 3
        val size = 1 - b * 2
        val result = ByteArray(size)
        var position = 0
        // When encodedBytes is null the start value becomes index - value; with a length of 1 the
        // loop returns before bytes is read.
        if (bytes == null) {
            value = index + -value
        }
        while (true) {
            // index is incremented before any read, so with b1 = 0 the first difference comes from
            // encodedBytes[4]; each later byte is the previous value minus that entry.
            index++
            val next = position + 1
            result[position] = value.toByte()
            if (next == size) {
                // ISO_8859_1 turns each byte into one char with the same low 8 bits.
                strings[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = bytes!![index]
            position = next
            value += -delta
        }
    }

    internal fun initBytes() {
        encodedBytes = byteArrayOf()
        byteSeed = 240
    }
}
