package com.nordarex.tsdk.crypto

/** The default callback kind the container factories pass on; a plain value. */
object DefaultCallback
