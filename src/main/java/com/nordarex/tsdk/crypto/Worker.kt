package com.nordarex.tsdk.crypto

/** What a coroutine task waits on for the request it handles next. */
interface Worker {
    suspend fun await(): Any?
}
