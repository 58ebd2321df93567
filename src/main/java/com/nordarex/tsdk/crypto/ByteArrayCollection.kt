package com.nordarex.tsdk.crypto

/** Byte arrays kept in order; [dispatch] joins them into one array. */
class ByteArrayCollection : ArrayList<ByteArray>() {
    companion object {
        /** Concatenates the collection in args[0]; the keys are not used. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, first: Int, second: Int, salt: Int): Any? {
            val parts = args[0] as ByteArrayCollection
            val out = ByteArray(parts.sumOf { it.size })
            var offset = 0
            for (part in parts) {
                System.arraycopy(part, 0, out, offset, part.size)
                offset += part.size
            }
            return out
        }
    }
}
