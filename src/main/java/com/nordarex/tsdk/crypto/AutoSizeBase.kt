package com.nordarex.tsdk.crypto

/** Base of the auto-size handlers; it holds no state. */
abstract class AutoSizeBase
