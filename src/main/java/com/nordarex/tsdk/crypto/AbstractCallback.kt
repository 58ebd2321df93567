package com.nordarex.tsdk.crypto

/** Base of callbacks; subclasses without state pass a null tag. */
abstract class AbstractCallback(val tag: Any?)
