package com.nordarex.tsdk.crypto

/** Plain names a scroll container is built from; their values sit in the hidden tables. */
enum class Listeners { dragListener }
