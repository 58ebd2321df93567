package com.nordarex.tsdk.crypto

/** What a [ConfigFactory] result is filtered through. */
interface ConfigFilter
