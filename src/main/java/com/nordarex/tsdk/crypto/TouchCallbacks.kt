package com.nordarex.tsdk.crypto

/** The holder a [TouchAdapter] copies its touch names from. */
abstract class TouchCallbacks : Base()
