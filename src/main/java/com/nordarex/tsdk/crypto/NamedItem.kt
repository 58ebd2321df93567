/*
 * NamedItem gives a subclass a fixed name, a flag, an owner that can be set only once, and an
 * abstract currentValue. name() goes through the companion's dispatch, which returns the stored
 * name or throws depending on the parity of a counter. Error text and reflected method names come
 * from decode and decodeName. These walk a character or byte buffer and call methods loaded
 * through ReflectionCache. Each Method is cached under a fixed integer key, so the lookup happens
 * once.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

abstract class NamedItem(
    val name: String,
    val flag: Boolean = true
) : Base() {
    /**
     * Only attach writes this field, because the setter is private.
     */
    var owner: Owner? = null
        private set

    var lastValue: Long = -1L

    // An item can be attached to one owner only; attaching the same owner again does nothing.
    fun attach(owner: Owner) {
        val current = this.owner
        if (current === owner) {
            return
        }
        // A second owner that is a different instance is refused, and the exception text is
        // produced by decode rather than written as a literal.
        if (current != null) {
            val out = arrayOfNulls<Any>(1)
            decode("", ViewConfiguration.getFadingEdgeLength() shr 16, out)
            val message = (out[0] as String).intern()
            throw IllegalStateException(message.toString())
        }
        this.owner = owner
    }

    abstract fun currentValue(): Long

    public fun name(): String {
        return dispatch(arrayOf<Any?>(this), 1167776123, -1167776123, System.identityHashCode(this)) as String
    }

    override fun toString(): String {
        return name
    }

    companion object {
        @JvmStatic
        public fun dispatch(args: Array<Any?>, selector: Int, salt: Int, callSiteHash: Int): Any? {
            // selector, salt and hash are ignored, so every call runs body.
            return this.body(args)
        }

        @JvmStatic
        private fun body(args: Array<Any?>): Any? {
            // Class.cast throws ClassCastException if args[0] is not a NamedItem.
            val item = NamedItem::class.java.cast(args[0])
            val b = stateB
            val low = b and 0x29
            val high = (b xor 0x29) or low
            // high is stateB or 0x29, so sum is stateB + 41; with stateB at 0 that gives 41, which
            // is odd, so the name is returned.
            val sum = (low xor high) + ((high and low) shl 1)
            stateA = sum % 128
            val name = item.name
            if (sum % 2 != 0) {
                return name
            }
            throw NullPointerException()
        }

        @JvmStatic
        private var stateA: Int = 1

        @JvmStatic
        private var stateB: Int = 0

        private val nameBytes: ByteArray? = byteArrayOf()
        private val cipherKey: Long = -2762993129297827523L

        // Decodes an obfuscated string and stores the result in out[0].
        private fun decode(encoded: String?, offset: Int, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = CipherState()
            // Only positions from 4 onward are rewritten; the first four characters of the buffer
            // serve as XOR partners and are left out of the result.
            val buffer = CipherState.expand(cipherKey xor 0x25344a1df206043bL, chars, offset)
            state.position = 4
            while (true) {
                val position = state.position
                if (position >= buffer.size) {
                    break
                }
                val relative = position - 4
                state.offset = relative
                // Each character is XORed with one of the first four buffer characters, picked by
                // position mod 4; for example, position 9 pairs with index 1.
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val key = cipherKey
                val methods = ReflectionCache.methods
                val decoded = try {
                    var charMethod = methods[-45983516]
                    // The reflective lookup runs only while the cache has no Method under this
                    // key; later characters reuse the stored Method.
                    if (charMethod == null) {
                        val target = ReflectionCache.loadClass(
                            Process.getGidForName("") + 36,
                            ((Process.myPid() shr 22) + 54922).toChar(),
                            2693 - View.MeasureSpec.getSize(0)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero, zero, zero.toShort(), nameOut)
                        val methodName = nameOut[0] as String
                        val longType = java.lang.Long.TYPE
                        charMethod = target.getMethod(methodName, longType, longType, longType)
                        methods[-45983516] = charMethod
                    }
                    (charMethod as Method).invoke(null, mixed, relative.toLong(), key) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause that invoke wrapped, so callers see the underlying
                    // exception when there is one.
                    throw e.cause ?: e
                }
                buffer[position] = decoded
                try {
                    var advanceMethod = methods[2129558084]
                    if (advanceMethod == null) {
                        val gid = Process.getGidForName("") + 52
                        val marker = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        advanceMethod = (ReflectionCache.loadClass(gid, marker,
                            93 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        methods[2129558084] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result skips the first four characters and keeps the remaining size - 4.
            out[0] = String(buffer, 4, buffer.size - 4)
        }

        // Builds a short name from nameBytes and stores it in out[0].
        private fun decodeName(length: Byte, step: Byte, seed: Short, out: Array<Any?>) {
            // The output holds length * 3 + 1 bytes; the first byte is seed * 3 + 113, plus cursor
            // when nameBytes is null.
            val size = length * 3 + 1
            val source = nameBytes
            var value = seed * 3 + 113
            var cursor = 3 - step * 4
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (source == null) {
                value += cursor
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // The String(byte[], hibyte) constructor builds each char from one byte, with
                    // the high byte set to 0.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                cursor++
                value += source!![cursor]
            }
        }
    }
}
