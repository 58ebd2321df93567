package com.nordarex.tsdk.i

/** Base of the inset holders; it holds no state. */
abstract class InsetHolderBase
