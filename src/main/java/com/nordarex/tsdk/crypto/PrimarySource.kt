package com.nordarex.tsdk.crypto

/** A holder a [DetailsFieldAdapter] copies its element from. */
abstract class PrimarySource : Base()
