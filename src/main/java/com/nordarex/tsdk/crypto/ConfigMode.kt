package com.nordarex.tsdk.crypto

/** Modes of a module configuration; plain values. */
enum class ConfigMode { DEFAULT }
