package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.i.OverscrollItem
import org.json.JSONObject

/**
 * Reads one entry of an RRN's detail list; the field names it reads sit in the hidden string table,
 * so the call throws, as [ReflectionCache.loadClass] does.
 */
class RrnEntryParser : (JSONObject) -> OverscrollItem {
    override fun invoke(obj: JSONObject): OverscrollItem = throw UnsupportedOperationException()

    companion object {
        @JvmField
        val instance = RrnEntryParser()
    }
}
