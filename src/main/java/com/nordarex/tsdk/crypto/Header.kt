package com.nordarex.tsdk.crypto

class Header(private val nameValue: String, private val aliasValue: String?) {
    init {
        KeyRegistry.register(nameValue)
    }

    fun getName(): String {
        return nameValue
    }

    fun getAlias(): String? {
        return aliasValue
    }
}
