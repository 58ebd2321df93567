/*
 * Keeps a byte array that can be read through value and scrubbed with random bytes by close. Both
 * paths go through one companion dispatcher, which picks the path from its first two integer
 * arguments. Reads return the array without copying it, so a reference taken from value shows the
 * random bytes after close. flagA and flagB are shared by all instances.
 */
package com.nordarex.tsdk.crypto

import java.io.Closeable
import kotlin.random.Random

/**
 * Byte buffer whose contents are overwritten with random bytes when [close] is called.
 *
 * @property value the current contents of the buffer.
 */
class SecureBytes(private val bytes: ByteArray = ByteArray(0)) : Closeable {

    val value: ByteArray
        get() = dispatch(arrayOf<Any?>(this), -133586190, 133586190, System.identityHashCode(this)) as ByteArray

    override fun close() {
        dispatch(arrayOf<Any?>(this), -590182339, 590182340, System.identityHashCode(this))
    }

    companion object {
        private var flagB = 0
        private var flagA = 1

        /** Routes to the getter or to the wipe depending on the argument values. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The mixed expression reduces to first + second. Per bit, one set input adds 1 and
            // two set inputs add 2, and third has no effect. The getter passes -133586190 and
            // 133586190, which sum to 0, so readBytes runs. close passes -590182339 and 590182340,
            // which sum to 1, so wipe runs.
            val notFirst = first.inv()
            val notSecond = second.inv()
            val either = notFirst or notSecond
            val notThird = third.inv()
            return if (first * -1529 + second * -764 +
                ((second or notFirst or third).inv() or (either or notThird).inv() or (notSecond or first or third).inv()) * 765 +
                (either.inv() or (notFirst or notThird).inv()) * 1530 +
                ((first or (notSecond or notThird)).inv() or (notFirst or third).inv()) * 765 != 1
            ) readBytes(args) else wipe(args)
        }

        private fun readBytes(args: Array<Any?>): Any? {
            val buffer = args[0] as SecureBytes
            val i = flagA + 98 - 1
            val i1 = i % 128
            flagB = i1
            val value = buffer.bytes
            val i3 = i1 and 0x61
            val i4 = (i1 xor 0x61) or i3
            val i5 = (i3 and i4) + (i3 or i4)
            flagA = i5 % 128
            if (i5 % 2 != 0) {
                return value
            }
            val i6 = 20 / 0
            return value
        }

        private fun wipe(args: Array<Any?>): Any? {
            val buffer = args[0] as SecureBytes
            val current = flagA
            val i = current and 0x5d
            val i1 = ((current or 0x5d) and i.inv()) - (i shl 1).inv() - 1
            flagB = i1 % 128
            if (i1 % 2 == 0) {
                val value = buffer.bytes
                // Overwrites the array in place using Random.Default, so every holder of the same
                // reference loses the contents.
                Random.Default.nextBytes(value)
                val next = flagA
                val i2 = next and 0x1f
                val i3 = (next or 0x1f) and i2.inv()
                val i4 = i2 shl 1
                val i5 = (i3 and i4) + (i3 or i4)
                flagB = i5 % 128
                return null
            }
            Random.Default.nextBytes(buffer.bytes)
            throw NullPointerException()
        }
    }
}
