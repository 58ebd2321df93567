package com.nordarex.tsdk.crypto

/** Base of the byte bundles. */
abstract class ByteBundleBase
