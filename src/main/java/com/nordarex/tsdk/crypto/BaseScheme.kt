package com.nordarex.tsdk.crypto

public open class BaseScheme(public val sourceKind: String, public val extra: String?)
