package com.nordarex.tsdk.crypto

/** The table of byte strings [ByteSource.selectIndex] picks from, with the trie [StringDecoder2.selectPrefix] walks. */
class IndexTable(@JvmField val byteStrings: Array<ByteSource2>, @JvmField val trie: IntArray) {
    companion object {
        /** Hands back the trie (key pair summing to 1) or the byte strings (any other pair) of the table in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any {
            val table = args[0] as IndexTable
            return if (key + check == 1) table.trie else table.byteStrings
        }
    }
}
