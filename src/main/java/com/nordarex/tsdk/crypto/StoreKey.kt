package com.nordarex.tsdk.crypto

/** Key of one stored setting; its name sits in the hidden string table. */
interface StoreKey {
    fun storeName(): String
}
