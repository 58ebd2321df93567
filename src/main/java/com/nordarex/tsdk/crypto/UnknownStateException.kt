package com.nordarex.tsdk.crypto

class UnknownStateException(state: BeepVolume.State) : IllegalStateException(
    state.ordinal.toString()
)
