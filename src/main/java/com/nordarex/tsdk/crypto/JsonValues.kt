/*
 * Reads typed values from org.json objects by field name: each public reader packs its arguments
 * into an array and passes two integer keys to read, whose sum picks a private reader. For example
 * readBoolean passes 280312967 and -280312959, which sum to 8 and reach readBooleanOrNull. The
 * nullable readers all end in an OrNull helper that folds absent, null and wrongly typed fields
 * into null. The byte and mapped readers call getString, getInt or getJSONObject directly and
 * throw on absent fields, while the list readers give an empty list. Some private readers call
 * read again with another key pair, so one lookup can pass through dispatch twice.
 */
package com.nordarex.tsdk.crypto

import org.json.JSONArray
import org.json.JSONObject

/** org.json extraction helpers. */
object JsonValues {

    /** Read the first byte of a value stored as an encoded string. */
    fun readFirstByte(obj: JSONObject, name: String): Byte = read(arrayOf(obj, name), 928822028, -928822027, System.currentTimeMillis().toInt()) as Byte

    /** Read byte. */
    fun readByte(obj: JSONObject, name: String): Byte = read(arrayOf(obj, name), 748575638, -748575628, System.currentTimeMillis().toInt()) as Byte

    /** Read byte array. */
    private fun readByteArray(obj: JSONObject, name: String): ByteArray = read(arrayOf(obj, name), -646612785, 646612798, System.currentTimeMillis().toInt()) as ByteArray

    /** Read json object; absent, null and non-object values give null, the fallback is not consulted. */
    fun readJsonObject(obj: JSONObject, name: String, fallback: JSONObject? = null): JSONObject? = read(arrayOf(obj, name, fallback), -1703515444, 1703515444, System.currentTimeMillis().toInt()) as JSONObject?

    /** Read boolean; absent, null and non-boolean values give null, the fallback is not consulted. */
    fun readBoolean(obj: JSONObject, name: String, fallback: Boolean? = null): Boolean? = read(arrayOf(obj, name, fallback), 280312967, -280312959, System.currentTimeMillis().toInt()) as Boolean?

    /** Read string; absent and null values give null, the fallback is not consulted. */
    fun readString(obj: JSONObject, name: String, fallback: String? = null): String? = read(arrayOf(obj, name, fallback), 1582065197, -1582065186, System.currentTimeMillis().toInt()) as String?

    /** Read long; absent, null and unparsable values give null, the fallback is not consulted. */
    fun readLong(obj: JSONObject, name: String, fallback: Long? = null): Long? = read(arrayOf(obj, name, fallback), -1525783428, 1525783435, System.currentTimeMillis().toInt()) as Long?

    /** Read mapped. */
    fun <T> readMapped(obj: JSONObject, name: String, mapper: (JSONObject) -> T): T = read(arrayOf(obj, name, mapper), -832658933, 832658937, System.currentTimeMillis().toInt()) as T

    /** Read mapped list. */
    fun <T> readMappedList(obj: JSONObject, name: String, mapper: (JSONObject) -> T): List<T> = read(arrayOf(obj, name, mapper), -1745423952, 1745423958, System.currentTimeMillis().toInt()) as List<T>

    /** Read string list. */
    fun readStringList(obj: JSONObject, name: String): List<String> = read(arrayOf(obj, name), -1564709967, 1564709972, System.currentTimeMillis().toInt()) as List<String>

    /**
     * Taken for every key sum outside 1 to 13, including the sum 0 from the public readJsonObject;
     * a JSONArray or primitive at the field gives null rather than a cast failure.
     */
    private fun readJsonObjectOrNull(args: Array<Any?>): JSONObject? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        return if (!obj.has(name)) null else if (obj.isNull(name)) null else {
            val value: Any = obj.get(name)
            if (value is JSONObject) value else null
        }
    }

    /**
     * Reached through sum 8; only a stored Boolean passes, so a JSON string "true" gives null.
     */
    private fun readBooleanOrNull(args: Array<Any?>): Boolean? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        return if (!obj.has(name)) null else if (obj.isNull(name)) null else {
            val value: Any = obj.get(name)
            if (value is Boolean) value else null
        }
    }

    private fun readStringOrNull(args: Array<Any?>): String? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        return if (!obj.has(name)) null else if (obj.isNull(name)) null else {
            val value: Any = obj.get(name)
            // Non-string values are rendered with toString, so a stored number 42 gives "42" and a
            // nested object gives its JSON text.
            if (value is String) value else value.toString()
        }
    }

    private fun readLongOrNull(args: Array<Any?>): Long? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        return if (!obj.has(name)) null else if (obj.isNull(name)) null else {
            val value: Any = obj.get(name)
            // Other numbers are truncated by toLong, so 3.9 gives 3; strings must parse wholly as
            // a decimal long, so "12" gives 12 while "12.0" or "abc" give null, as do booleans,
            // arrays and objects.
            when (value) {
                is Long -> value
                is Number -> value.toLong()
                is String -> value.toLongOrNull()
                else -> null
            }
        }
    }

    private fun readBytes(args: Array<Any?>): ByteArray {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // Reached through sum 13; getString throws JSONException when the field is absent,
        // otherwise its text is handed to HexCodec2.decode.
        return HexCodec2.decode(obj.getString(name))
    }

    private fun readFirstByte(args: Array<Any?>): Byte {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // Goes back through read with sum 13 to readBytes and takes index 0, so an empty decoded
        // array throws ArrayIndexOutOfBoundsException.
        return (read(arrayOf(obj, name), -646612785, 646612798, System.currentTimeMillis().toInt()) as ByteArray)[0]
    }

    private fun readLong(args: Array<Any?>): Long? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // Turns sum 12 into sum 7 with null in the fallback slot, so the result matches
        // readLongOrNull.
        return read(arrayOf(obj, name, null), -1525783428, 1525783435, System.currentTimeMillis().toInt()) as Long?
    }

    private fun readStringValue(args: Array<Any?>): String? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // Turns sum 9 into sum 11, landing in readStringOrNull.
        return read(arrayOf(obj, name, null), 1582065197, -1582065186, System.currentTimeMillis().toInt()) as String?
    }

    private fun readBoolean(args: Array<Any?>): Boolean? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // Turns sum 2 into sum 8, landing in readBooleanOrNull.
        return read(arrayOf(obj, name, null), 280312967, -280312959, System.currentTimeMillis().toInt()) as Boolean?
    }

    private fun readJsonObject(args: Array<Any?>): JSONObject? {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // Turns sum 3 into sum 0, which has no branch and falls to readJsonObjectOrNull.
        return read(arrayOf(obj, name, null), -1703515444, 1703515444, System.currentTimeMillis().toInt()) as JSONObject?
    }

    private fun <T> readMappedList(args: Array<Any?>): List<T> {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        val mapper: (JSONObject) -> T = args[2] as (JSONObject) -> T
        // isNull is true for both an absent field and JSON null, so either gives an empty list; a
        // field holding a non-array value still reaches getJSONArray, which throws.
        if (obj.isNull(name)) {
            return emptyList()
        }
        val array: JSONArray = obj.getJSONArray(name)
        // The array goes to JsonArrays.dispatch with a lambda fetching the element at an index as
        // a JSONObject, under keys summing to 0, and the result is cast to Iterable; an element
        // that is not an object makes getJSONObject throw.
        val items: Iterable<JSONObject> = JsonArrays.dispatch(
            arrayOf(array, { items: JSONArray, index: Int -> items.getJSONObject(index) }),
            -1029296510, 1029296510, System.currentTimeMillis().toInt()
        ) as Iterable<JSONObject>
        // mapper runs once per element in iteration order, so the result keeps that order.
        return items.map { mapper(it) }
    }

    private fun <T> readMapped(args: Array<Any?>): T {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        val mapper: (JSONObject) -> T = args[2] as (JSONObject) -> T
        // Unlike readMappedList there is no null check, so an absent, null or non-object field
        // throws JSONException before mapper runs.
        val value: JSONObject = obj.getJSONObject(name)
        return mapper(value)
    }

    /** Runs the reader selected by the sum of the first two keys; the third key does not affect the choice. */
    fun read(args: Array<Any?>, key: Int, offset: Int, seed: Int): Any? {
        // Each caller supplies a pair landing on one branch, e.g. -1745423952 + 1745423958 = 6
        // selects readMappedList; sums with no branch, including 0, go to readJsonObjectOrNull.
        return when (key + offset) {
            1 -> readFirstByte(args)
            2 -> readBoolean(args)
            3 -> readJsonObject(args)
            4 -> readMapped<Any?>(args)
            5 -> readList(args)
            6 -> readMappedList<Any?>(args)
            7 -> readLongOrNull(args)
            8 -> readBooleanOrNull(args)
            9 -> readStringValue(args)
            10 -> readByte(args)
            11 -> readStringOrNull(args)
            12 -> readLong(args)
            13 -> readBytes(args)
            else -> readJsonObjectOrNull(args)
        }
    }

    private fun readByte(args: Array<Any?>): Byte {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // getInt throws when the field is absent or not numeric; toByte keeps the low 8 bits, so
        // 200 becomes -56 and 256 becomes 0.
        return obj.getInt(name).toByte()
    }

    private fun readList(args: Array<Any?>): List<String> {
        val obj: JSONObject = (args[0] as JSONObject)
        val name: String = (args[1] as String)
        // Same absent-or-null rule as readMappedList; elements are fetched with getString through
        // JsonArrays.dispatch under the key sum 0.
        if (obj.isNull(name)) {
            return emptyList()
        }
        val array: JSONArray = obj.getJSONArray(name)
        val items: Iterable<String> = JsonArrays.dispatch(
            arrayOf(array, { items: JSONArray, index: Int -> items.getString(index) }),
            -1029296510, 1029296510, System.currentTimeMillis().toInt()
        ) as Iterable<String>
        // toList collects the Iterable returned by dispatch into a List in iteration order.
        return items.toList()
    }
}
