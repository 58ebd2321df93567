package com.nordarex.tsdk.crypto

/** Base of the processing components, each known by its number. */
abstract class ProcessingComponent(val number: Int)
