package com.nordarex.tsdk.crypto

/** What [BindingRegistry.lookup] hands back for a token nothing is bound to. */
open class Fallback
