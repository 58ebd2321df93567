/*
 * Maps ByteSource entries to bytes for the RemoteViewsAdapter base, passing 26 as the base's
 * second argument. byteOf sends [adapter, entry] to dispatch, which uses an integer expression to
 * pick adapterByte or readCode. adapterByte calls dispatch again with the entry alone, and
 * readCode returns entry.byteCode(). flowState is only read in this companion, so it stays 1 and
 * each parity test below always has the same outcome.
 */
package com.nordarex.tsdk.crypto

class ByteSourceAdapter internal constructor(entries: Array<ByteSource8>) : RemoteViewsAdapter(entries, 26) {

    override fun byteOf(e: Enum<*>): Byte {
        return dispatch(arrayOf<Any?>(this, e), 789516336, -789516336, System.identityHashCode(this)) as Byte
    }

    companion object {
        private var flowState = 1
        private var flowCounter = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any {
            val i3 = i.inv()
            val i4 = i1.inv()
            val i5 = i2.inv() or i3
            return if (i * 483 + i1 * 242 + (i5.inv() or (i3 or i4).inv()) * -241 + (i or i1) * -482 +
                ((i or i4).inv() or (i1 or i5).inv()) * 241 != 1
            ) adapterByte(args) else readCode(args)
        }

        private fun adapterByte(args: Array<Any?>): Any {
            val adapter = args[0] as ByteSourceAdapter
            val e = args[1] as Enum<*>
            val base = flowState + 14
            // ~base + 2·base equals base − 1, so step is flowState + 13 = 14.
            val step = base.inv() + ((base and 0.inv()) shl 1)
            flowCounter = step % 128
            // Because 14 is even, branch is 28 and the else path runs.
            val branch = if (step % 2 != 0) 79 else 28
            val entry = e as ByteSource
            val nested = arrayOfNulls<Any>(1)
            val value: Byte
            if (branch != 28) {
                nested[0] = entry
                value = dispatch(nested, -1869250288, 1869250289, System.currentTimeMillis().toInt()) as Byte
                val crash = 29 / 0
            } else {
                nested[0] = entry
                value = dispatch(nested, -1869250288, 1869250289, System.currentTimeMillis().toInt()) as Byte
            }
            return value
        }

        private fun readCode(args: Array<Any?>): Any {
            // adapterByte casts the entry to ByteSource, but here it must also be a ByteSource8.
            val entry = args[0] as ByteSource8
            val state = flowState
            // 2(s or 3) − (s xor 3) equals s + 3, so step is 4. flowCounter is overwritten again a
            // few lines down.
            val step = ((state or 3) shl 1) - (state xor 3)
            flowCounter = step % 128
            val code = entry.byteCode()
            val current = flowState
            // This reduces to current + 0x15, which gives 22 from flowState 1. The result is even,
            // so the code is returned.
            val next = ((current and 0x15.inv()) or (current.inv() and 0x15)) - ((current and 0x15) shl 1).inv() - 1
            flowCounter = next % 128
            if (next % 2 == 0) {
                return code
            }
            throw NullPointerException()
        }

        private fun codeOf(entry: ByteSource): Byte {
            return dispatch(arrayOf<Any?>(entry), -1869250288, 1869250289, System.currentTimeMillis().toInt()) as Byte
        }
    }
}
