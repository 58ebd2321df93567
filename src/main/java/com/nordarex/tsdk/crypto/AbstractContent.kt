package com.nordarex.tsdk.crypto

/** Base of content views; subclasses without state pass a null tag. */
abstract class AbstractContent(val tag: Any?)
