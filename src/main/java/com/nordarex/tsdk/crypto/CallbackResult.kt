package com.nordarex.tsdk.crypto

/** Odpověď typu callback bez dalších dat. */
object CallbackResult : Response2(ConfigFlags.CALLBACK)
