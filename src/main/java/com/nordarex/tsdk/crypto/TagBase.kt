package com.nordarex.tsdk.crypto

/** Base of the SDK's tag values. */
abstract class TagBase
