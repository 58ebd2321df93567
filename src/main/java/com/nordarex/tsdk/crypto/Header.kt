/*
 * Holds a name, which is checked by CodeChecks.check on construction, and an optional alias.
 */
package com.nordarex.tsdk.crypto

class Header(private val nameValue: String, private val aliasValue: String?) {
    init {
        CodeChecks.check(nameValue)
    }

    fun getName(): String {
        return nameValue
    }

    fun getAlias(): String? {
        return aliasValue
    }
}
