package com.nordarex.tsdk.crypto

object Decoder {

    fun decodeByte(name: EncodedName?): Byte {
        return dispatch(arrayOf<Any?>(name), 434343432, -434343432, System.currentTimeMillis().toInt()) as Byte
    }

    fun dispatch(args: Array<Any?>, key: Int, check: Int, seed: Int): Any? {
        return decode(args)
    }

    /**
     * Returns the first byte of the name's bytes, unless there are none or that byte
     * is 0x00, 0x40 or 0x42; in those cases the default byte is returned instead.
     */
    private fun decode(args: Array<Any?>): Any? {
        val name = args[0] as EncodedName?
        val bytes = name?.bytes()
        if (bytes != null && bytes.isNotEmpty()) {
            val first = bytes[0]
            val value = first.toInt()
            // Only 0x00, 0x40 and 0x42 are rejected; any other first byte, negative ones included,
            // is returned as is.
            if (value != 0x00 && value != 0x40 && value != 0x42) {
                return first
            }
        }
        // A null, empty or rejected name falls through to Magic.noise.nextByte().
        return Magic.noise.nextByte()
    }
}
