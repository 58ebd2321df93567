package com.nordarex.tsdk.crypto

/** Plain base holder; its subclasses pass null. */
abstract class BaseProvider(val source: Any? = null)
