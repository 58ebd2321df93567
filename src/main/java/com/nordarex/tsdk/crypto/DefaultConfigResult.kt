package com.nordarex.tsdk.crypto

/** The configuration of a provider, filtered through a [ConfigFilter]. */
internal class DefaultConfigResult(val provider: ConfigProvider, val filter: ConfigFilter) : ConfigResult
