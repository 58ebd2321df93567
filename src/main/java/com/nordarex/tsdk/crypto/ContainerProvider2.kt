/*
 * Builds a ContainerSpec whenever the object is called as a function. createContainer assembles it
 * from three strings made by decodeString, a set from SetSource.dispatch, fixed ModeOptions and
 * Category.STANDARD. decodeString turns each input character into a value through methods it finds
 * by reflection and caches in ReflectionRegistry.methodCache. decodeBytes builds the names of
 * those methods as a running sum over stringBytes. The mask field and the cache are shared by
 * every call.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerProvider2 : () -> ContainerSpec {
    // Table from which the names of the reflectively called methods are decoded
    private var stringBytes: ByteArray? = byteArrayOf()
    /**
     * In decodeString this is XORed with a second constant, and the result is XORed into every
     * per-character value.
     */
    private val mask: Long = 8203548656230557584L

    // Decodes an encoded string; the per-character work is done by methods looked up reflectively
    private fun decodeString(s: String, key: Int, resultHolder: Array<Any?>) {
        val charArray = s.toCharArray()
        // The reflected methods get this DecodeState as both of their state arguments. Nothing
        // else inside either loop changes state.index, so each loop ends only if an invoked method
        // advances it.
        val state = DecodeState()
        state.key = key
        val longArray = LongArray(charArray.size)
        state.index = 0
        while (state.index < charArray.size) {
            // The index is read before the calls, so the slot written matches the character that
            // was passed in, even after a call moves state.index.
            val index = state.index
            val cache = ReflectionRegistry.methodCache
            val value: Long = try {
                // The method is looked up once under this key and then reused. The key -1317872680
                // is shared with the second loop, so whichever loop resolves it first fills the
                // cache for the other.
                var method = cache[-948056705]
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 69,
                        (Gravity.getAbsoluteGravity(0, 0) + 32226).toChar(),
                        934 - ((Process.getThreadPriority(0) + 20) shr 6)
                    ) as Class<*>
                    val seed = stringBytes!![2]
                    val nameHolder = arrayOfNulls<Any>(1)
                    // The method name comes from decodeBytes, seeded with the byte at index 2 of
                    // stringBytes. This lookup uses the offset -seed, while the other two use seed
                    // + 1.
                    decodeBytes((-seed).toByte().toInt(), seed.toShort(), (seed + 1).toByte().toShort(), nameHolder)
                    method = type.getMethod(nameHolder[0] as String, Int::class.java, Any::class.java, Any::class.java)
                    cache[-948056705] = method
                }
                (method as Method).invoke(null, charArray[index].code, state, state) as Long
            } catch (e: Throwable) {
                // This unwraps the reflective wrapper so callers see the invoked method's own
                // exception. If there is no cause, the original throwable is rethrown.
                throw e.cause ?: e
            }
            longArray[index] = value xor (mask xor 0x34278295192ff578L)
            try {
                var method = cache[-1317872680]
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        View.resolveSize(0, 0) + 46,
                        ((KeyEvent.getMaxKeyCode() shr 16) + 43184).toChar(),
                        (KeyEvent.getMaxKeyCode() shr 16) + 1106
                    ) as Class<*>
                    val seed = stringBytes!![2]
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeBytes((seed + 1).toByte().toInt(), seed.toShort(), (seed + 1).toByte().toShort(), nameHolder)
                    method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val charArray2 = CharArray(charArray.size)
        state.index = 0
        while (state.index < charArray.size) {
            val index = state.index
            // Only the low 16 bits end up in the character. For example, 0x10041L becomes 0x10041
            // as an Int and then 'A' (0x41) as a Char.
            charArray2[index] = longArray[index].toInt().toChar()
            try {
                val cache = ReflectionRegistry.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = ReflectionRegistry.loadClass(
                        TextUtils.getOffsetAfter("", 0) + 46,
                        (43185 - zoomControlsTimeout.compareTo(0L)).toChar(),
                        ExpandableListView.getPackedPositionType(0L) + 1106
                    ) as Class<*>
                    val seed = stringBytes!![2]
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeBytes((seed + 1).toByte().toInt(), seed.toShort(), (seed + 1).toByte().toShort(), nameHolder)
                    method = type.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The text is handed back through slot 0 of the caller's array, not as a return value.
        resultHolder[0] = String(charArray2)
    }

    // Builds a string from a running sum over the byte table
    private fun decodeBytes(offset: Int, start: Short, count: Short, resultHolder: Array<Any?>) {
        val table = stringBytes
        // For example, a count of 2 gives a 7-byte name.
        val length = count * 3 + 1
        var tableIndex = start + 4
        // The first byte is 98 - offset. Because tableIndex is incremented before each addition,
        // the first byte added from the table is at start + 5.
        var currentByte = 98 - offset
        val result = ByteArray(length)
        val last = length - 1
        if (table == null) {
            currentByte += last
        }
        var position = 0
        while (true) {
            result[position] = currentByte.toByte()
            tableIndex++
            if (position == last) {
                // Masking with 0xFF maps each byte to a character from U+0000 to U+00FF, so a byte
                // that wrapped negative still gives one character.
                resultHolder[0] = String(CharArray(length) { (result[it].toInt() and 0xFF).toChar() })
                return
            }
            // Each byte is the running sum truncated to 8 bits.
            currentByte += table!![tableIndex]
            position++
        }
    }

    override fun invoke(): ContainerSpec {
        // Each call builds a new ContainerSpec.
        return createContainer()
    }

    fun createContainer(): ContainerSpec {
        val resultHolder = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.indexOf("", '0', 0, 0) + 22278, resultHolder)
        // Interning makes equal decoded strings share one instance.
        val string: String = (resultHolder[0] as String).intern()
        val resultHolder2 = arrayOfNulls<Any>(1)
        decodeString("", 6823 - ExpandableListView.getPackedPositionType(0L), resultHolder2)
        val string2: String = (resultHolder2[0] as String).intern()
        // The current time in milliseconds, truncated to an Int, is passed as the last argument.
        // The result must be a Set.
        val set = SetSource.dispatch(emptyArray(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val options = ModeOptions(Mode.PRIMARY, -1, -1)
        val category = Category.STANDARD
        val resultHolder3 = arrayOfNulls<Any>(1)
        decodeString("", ExpandableListView.getPackedPositionType(0L) + 23131, resultHolder3)
        val string3: String = (resultHolder3[0] as String).intern()
        // The arguments go in this order: the first two strings, the set, the options, the
        // category, then the third string.
        return ContainerSpec(string, string2, set, options, category, string3)
    }
}
