package com.nordarex.tsdk.crypto

class EnumStateException(s: StateHolder.State) : IllegalStateException(s.ordinal.toString())
