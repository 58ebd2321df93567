package com.nordarex.tsdk.crypto

/** Plain base holder; its subclasses pass null. */
abstract class BaseMarker(val source: Any? = null)
