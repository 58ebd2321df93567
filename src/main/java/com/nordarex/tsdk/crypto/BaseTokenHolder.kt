package com.nordarex.tsdk.crypto

/** Plain base holder; its subclasses pass null. */
abstract class BaseTokenHolder(val source: Any? = null)
