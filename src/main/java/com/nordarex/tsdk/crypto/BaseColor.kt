package com.nordarex.tsdk.crypto

/** Plain base holder; its subclasses pass null. */
abstract class BaseColor(val source: Any? = null)
