/*
 * Named value holding a list of strings, whose name is the key given at construction.
 */
package com.nordarex.tsdk.crypto

class StringListValue(private val key: String, val values: List<String>) : NamedValue {
    override fun getName(): String = key
}
