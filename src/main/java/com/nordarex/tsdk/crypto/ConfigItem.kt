package com.nordarex.tsdk.crypto

/** One item of a [TintConfig]. */
interface ConfigItem
