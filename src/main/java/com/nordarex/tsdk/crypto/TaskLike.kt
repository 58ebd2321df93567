package com.nordarex.tsdk.crypto

/** A task known by its [id]. */
interface TaskLike {
    val id: String
}
