package com.nordarex.tsdk.crypto

/** The source a [SelectHandle] is made for; handles are ordered and formatted by its id. */
internal interface HandleSource {
    val id: Int
}
