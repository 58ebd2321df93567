package com.nordarex.tsdk.crypto

/** A feature: whether it is available, and its scope. */
abstract class FeatureBase {
    abstract fun isAvailable(): Boolean

    abstract fun getScope(): Scope
}
