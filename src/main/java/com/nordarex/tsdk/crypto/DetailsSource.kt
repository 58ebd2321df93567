package com.nordarex.tsdk.crypto

/** A holder a new panel holder copies its element from. */
abstract class DetailsSource : Base()
