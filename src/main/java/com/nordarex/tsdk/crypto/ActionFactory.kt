package com.nordarex.tsdk.crypto

/** Builds the result of an action from its details and the connector the action runs through. */
interface ActionFactory<D> {
    fun create(details: D, connector: Any?): Result2
}
