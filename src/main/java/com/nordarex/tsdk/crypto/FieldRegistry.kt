package com.nordarex.tsdk.crypto

/** The fields known by name. */
class FieldRegistry(private val fields: Map<String, FieldValue> = emptyMap()) {
    fun find(name: String): FieldValue? = fields[name]
}
