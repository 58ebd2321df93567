package com.nordarex.tsdk.crypto

/** Plain dependency source the window container factory names; read by the hidden machinery. */
@JvmField
val initializeWindowBuilder: Mode = Mode.DEFAULT
