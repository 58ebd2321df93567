/*
 * Maps each ByteEnum entry to a byte for the RemoteViewsAdapter base by sending every lookup
 * through the companion's dispatch. byteOf packs the adapter and the entry into an argument array
 * and calls dispatch, whose integer expression over its three arguments picks adapterByte or
 * readCode. adapterByte calls dispatch again with only the entry, and readCode narrows
 * entry.code() to a Byte. Both helpers step the shared counters flowCounter and flowState.
 */
package com.nordarex.tsdk.crypto

class ByteEnumAdapter internal constructor(entries: Array<ByteEnum>, defaultEntry: ByteEnum) :
    RemoteViewsAdapter(entries, defaultEntry) {

    override fun byteOf(e: Enum<*>): Byte {
        return dispatch(arrayOf<Any?>(this, e), -955101110, 955101111, System.identityHashCode(this)) as Byte
    }

    companion object {
        private var flowCounter = 0
        private var flowState = 1

        @JvmStatic
        fun dispatch(args: Array<Any?>, i: Int, i1: Int, i2: Int): Any {
            val i3 = i1.inv()
            val i4 = i2.inv()
            return if (i * 50 + i1 * -97 + ((i3 or i4).inv() or (i3 or i).inv()) * 98 +
                ((i4 or i.inv()).inv() or i3 or (i or i2).inv()) * -49 +
                ((i or i1).inv() or (i2 or i3).inv()) * 49 != 1
            ) readCode(args) else adapterByte(args)
        }

        private fun adapterByte(args: Array<Any?>): Any {
            val adapter = args[0] as ByteEnumAdapter
            val e = args[1] as Enum<*>
            val state = flowState
            val masked = state and 0x2b
            // The expression reduces to flowState + 0x2b, so flowState 1 gives step 44.
            val step = masked - (-(-((state xor 0x2b) or masked))).inv() - 1
            flowCounter = step % 128
            val value = dispatch(
                arrayOf<Any?>(e as ByteEnum), 619046231, -619046231,
                System.currentTimeMillis().toInt()
            ) as Byte
            // flowCounter is read again because the nested call can overwrite it. If readCode ran
            // with flowState 1, it left 92 here.
            val current = flowCounter
            // This equals current + 0x39 by the identity a + b = (a xor b) + 2(a and b). So 92
            // gives 149, and flowState becomes 21.
            val next = ((current and 0x39.inv()) or (current.inv() and 0x39)) + ((current and 0x39) shl 1)
            flowState = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

        private fun readCode(args: Array<Any?>): Any {
            val entry = args[0] as ByteEnum
            val state = flowState
            val masked = state and 0x5b
            // masked is a subset of mixed, so the next line equals masked + mixed = flowState +
            // 0x5b. flowState 1 gives step 92.
            val mixed = -(-((state xor 0x5b) or masked))
            val step = (masked and mixed) + (mixed or masked)
            flowCounter = step % 128
            val code: Byte
            // With step 92 the parity test selects the else branch. Both branches read the same
            // entry code.
            if (step % 2 != 0) {
                code = entry.code().toByte()
                val crash = 2 / 0
            } else {
                code = entry.code().toByte()
            }
            return code
        }

        private fun codeOf(entry: ByteEnum): Byte {
            // Makes the same dispatch call that adapterByte makes, but takes the entry directly.
            return dispatch(arrayOf<Any?>(entry), 619046231, -619046231, System.currentTimeMillis().toInt()) as Byte
        }
    }
}
