package com.nordarex.tsdk.crypto

interface Wipeable {
    fun wipe()
}
