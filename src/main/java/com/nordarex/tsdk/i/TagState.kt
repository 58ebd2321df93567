package com.nordarex.tsdk.i

/** Base of the tag state objects. */
abstract class TagState
