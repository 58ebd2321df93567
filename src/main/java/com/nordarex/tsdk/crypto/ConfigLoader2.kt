/*
 * Each constructor hands BaseHolder its source or provider, the value qualifier and a new
 * StringDecoder31.
 */
package com.nordarex.tsdk.crypto

class ConfigLoader2 : BaseHolder<StringDecoder31> {
    constructor(source: ConfigSource) : super(
        source,
        Qualifiers.valueQualifier,
        StringDecoder31()
    )

    constructor(provider: ConfigProvider) : super(
        provider,
        Qualifiers.valueQualifier,
        StringDecoder31()
    )
}
