/*
 * Builds a JSON object through typed put overloads and hands it out as text or as the JSONObject
 * itself. Byte arrays are copied and encoded to text with ByteCodecs.Codec before storing. Other
 * arrays become JSON arrays of strings, and another handle nests as its own object.
 */
package com.nordarex.tsdk.crypto

import java.math.BigDecimal
import org.json.JSONArray
import org.json.JSONObject

class DecoderHandle {
    constructor()

    /**
     * The delegation to this() runs the values initializer first, so the lambda can already call
     * put.
     */
    constructor(function: (DecoderHandle) -> Unit) : this() {
        function(this)
    }

    private val values: JSONObject = JSONObject()

    override fun toString(): String {
        return values.toString()
    }

    fun <T> put(s: String, ml1: ArrayWrapper<T>) {
        values.put(s, ml1.toJsonArray())
    }

    fun put(s: String, j: Int) {
        values.put(s, j)
    }

    fun put(s: String, l: Long) {
        // Stored as a BigDecimal rather than a Long, e.g. 5L becomes BigDecimal 5.
        values.put(s, BigDecimal.valueOf(l))
    }

    fun put(s: String, os: Array<Any>) {
        values.put(s, JSONArray(ArrayList<String>(os.size).also { list ->
            for (o in os) {
                // Each element is stored as its toString text.
                list.add(o.toString())
            }
        }))
    }

    fun put(s: String, bs: Array<ByteArray>) {
        values.put(s, JSONArray(ArrayList<String>(bs.size).also { list ->
            for (b in bs) {
                list.add(ByteCodecs.Codec.encode(b.copyOf()).text())
            }
        }))
    }

    fun put(s: String, bs: ByteArray) {
        values.put(s, ByteCodecs.Codec.encode(bs.copyOf()).text())
    }

    // A null value leaves the object unchanged.
    fun put(s: String, s1: String?) {
        if (s1 != null) {
            values.put(s, s1)
        }
    }

    fun put(s: String, z: Boolean) {
        values.put(s, z)
    }

    fun put(s: String, me: DecoderHandle) {
        values.put(s, me.values)
    }

    fun toJson(): JSONObject {
        // The backing object itself is returned, so changes made through it also change this
        // handle.
        return values
    }

    companion object {
        /** The hidden dispatch table's entry point; the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, first: Int, second: Int, seed: Int): Any? =
            throw UnsupportedOperationException()
    }
}
