package com.nordarex.tsdk.crypto

/** A format kind and its two bounds, as an [ElementDefinition] carries them. */
class ElementFormat(val kind: Any?, val first: Int, val second: Int)
