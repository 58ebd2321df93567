package com.nordarex.tsdk.crypto

/** The table of byte strings [ByteSource.selectIndex] picks from. */
class IndexTable
