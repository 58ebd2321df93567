package com.nordarex.tsdk.crypto

/** Kinds of [ContainerConfig]; plain values. */
enum class ConfigType { STANDARD }
