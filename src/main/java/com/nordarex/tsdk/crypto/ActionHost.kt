package com.nordarex.tsdk.crypto

/** The host whose states [XAction] and [YAction] run the [Timer] check on. */
interface ActionHost {
    fun getPrimaryState(): Any?

    fun getSecondaryState(): Any?
}
