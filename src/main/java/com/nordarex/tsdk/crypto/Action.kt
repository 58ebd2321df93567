package com.nordarex.tsdk.crypto

/** One deferred step a slot holds until it is performed. */
fun interface Action {
    fun perform()
}
