package com.nordarex.tsdk.crypto

/** The configuration a [ConfigFactory] builds. */
interface ConfigResult
