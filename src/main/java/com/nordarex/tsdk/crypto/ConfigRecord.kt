/*
 * Holds five constructor values in read-only fields that are assigned once, in init.
 */
package com.nordarex.tsdk.crypto

class ConfigRecord(expiry: Long, timeout: Long, organization: String?, blacklist: List<String>, patterns: List<String>) {
    /**
     * Private, so expiry and timeout can be read only from inside this class.
     */
    private val expiry: Long
    private val timeout: Long
    val organization: String?
    val blacklist: List<String>
    val patterns: List<String>

    /**
     * The lists are stored by reference, so the caller's later changes show through.
     */
    init {
        this.expiry = expiry
        this.timeout = timeout
        this.organization = organization
        this.blacklist = blacklist
        this.patterns = patterns
    }
}
