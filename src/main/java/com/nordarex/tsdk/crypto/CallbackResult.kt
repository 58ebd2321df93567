package com.nordarex.tsdk.crypto

/** Odpověď typu callback bez dalších dat. */
object CallbackResult : Response(ConfigFlags.CALLBACK)
