package com.nordarex.tsdk.crypto

import org.json.JSONObject

/**
 * Reads one [EncodedItem] of a [StringItemPair]; the field names it reads sit in the hidden string
 * table, so the call throws, as [ReflectionCache.loadClass] does.
 */
class ItemParserReference : (JSONObject) -> EncodedItem {
    override fun invoke(obj: JSONObject): EncodedItem = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val instance = ItemParserReference()
    }
}
