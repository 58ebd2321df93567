package com.nordarex.tsdk.crypto

/** Title styles of a container; plain values. */
enum class TitleStyle { DEFAULT }
