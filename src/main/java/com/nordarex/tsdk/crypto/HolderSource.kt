package com.nordarex.tsdk.crypto

/** A holder a new BaseHolder copies its element from. */
abstract class HolderSource : Base()
