/*
 * Holds a record of an id, optional size, stamp, label, environment, name, tags, payload and
 * optional uuid, and checks the name and payload when it is built. fingerprint joins the id, the
 * stamp's value, the environment code, the name, the payload size and a uuid prefix with a
 * separator that decode produces. decode maps characters through a table using static methods it
 * finds by reflection, builds their names with decodeName, and caches them in
 * ReflectionCache.methods under fixed integer keys. getUuid reads the uuid through dispatch, which
 * picks an accessor from a selector built out of three integers.
 */
package com.nordarex.tsdk.i

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.crypto.DecodeCursor
import com.nordarex.tsdk.crypto.Environment2
import com.nordarex.tsdk.crypto.Fingerprinted
import com.nordarex.tsdk.crypto.InputValidator
import com.nordarex.tsdk.crypto.StampedValue
import com.nordarex.tsdk.internal.ReflectionCache
import java.io.Serializable
import java.lang.reflect.Method
import java.util.UUID

/**
 * Serializable record whose [fingerprint] joins its main fields into a short summary.
 *
 * The label takes no part in equality or the hash code.
 */
class Record(
    val id: Long,
    val size: Long?,
    private val stamp: StampedValue,
    val label: String?,
    val environment: Environment2,
    val name: String,
    val tags: List<String>,
    val payload: ByteArray,
    private val uuid: UUID?
) : Fingerprinted, Serializable {
    companion object {
        /**
         * Each character here is passed through a reflectively found method at the start of every
         * decode call, and the result becomes the lookup table for that call.
         */
        private val alphabet: CharArray? = charArrayOf('\u936b', '\u937f')
        private val nameTable: ByteArray? = byteArrayOf()
        private val decodeKey = 1517327199
        /**
         * Because useBytes is true, decode takes the byte branch whenever it runs and returns
         * before the char or int branches.
         */
        private val useBytes = true
        private val useChars = true

        /** Routes to the id or the uuid accessor, depending on the selector built from the three numbers. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The selector is pure integer arithmetic on the three arguments; only a selector of
            // exactly 1 reaches idOf, and any other value returns the uuid.
            val notFirst = first.inv()
            val mixed = (notFirst or third).inv() or (second.inv() or notFirst).inv()
            val selector = first * -495 + second * -495 + mixed * 992 +
                    ((first or third.inv() or second).inv() or mixed) * -496 + (second or third) * 496
            return if (selector != 1) uuidOf(args) else idOf(args)
        }

        /**
         * args[0] must be a Record, or the cast throws ClassCastException; the same holds for
         * uuidOf.
         */
        private fun idOf(args: Array<Any?>): Any? = (args[0] as Record).id

        private fun uuidOf(args: Array<Any?>): Any? = (args[0] as Record).uuid

        /** Decodes an encoded string from one of the three inputs and stores it in out[0]. */
        private fun decode(chars: String?, bytes: String?, ints: IntArray?, offset: Int, out: Array<Any?>) {
            // ISO_8859_1 turns each char into one byte, and bytes above 127 become negative Byte
            // values when they are later used as table indices.
            val byteValues = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charValues = chars?.toCharArray()
            // The cursor carries the shared position and length that the per-character advance
            // method reads and updates.
            val cursor = DecodeCursor()
            var table = alphabet
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val mappedChar = try {
                        val cache = ReflectionCache.methods
                        // The method is looked up and stored only on a cache miss, so later calls
                        // reuse the Method found here.
                        var method = cache[437526885]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            // The class is located by three values computed from platform calls,
                            // and the method name comes from decodeName with start 3.
                            val type = ReflectionCache.loadClass(
                                51 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (15254 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                Color.alpha(0) + 424
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 3, names)
                            method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            cache[437526885] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap failures in InvocationTargetException, so the
                        // cause is rethrown to give callers the target's own exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                }
                table = mapped
            }
            // The key subtracted from every output character is the result of a reflectively
            // invoked method applied to decodeKey.
            val key = try {
                val cache = ReflectionCache.methods
                var method = cache[-1505531103]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = ReflectionCache.loadClass(
                        42 - TextUtils.getTrimmedLength(""),
                        (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                        1153 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, names)
                    method = type.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                (method as Method).invoke(null, decodeKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (useBytes) {
                // The bytes input must be non-null here, or the non-null assertion throws.
                cursor.length = byteValues!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    val position = cursor.position
                    // Characters are read back to front: for a length of 3, position 0 reads
                    // byteValues[2]. The byte plus offset must land inside the table, or an
                    // ArrayIndexOutOfBoundsException is thrown.
                    result[position] =
                        (table!![byteValues[cursor.length - 1 - position] + offset].code - key).toChar()
                    // The loop never increments the position itself, so it only ends when this
                    // reflective call moves cursor.position forward.
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[1644889849]
                        if (method == null) {
                            val floatValue = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                (if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1) + 33,
                                (60900 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                Color.red(0) + 1228
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 2, names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            if (useChars) {
                cursor.length = charValues!!.size
                val result = CharArray(cursor.length)
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    val position = cursor.position
                    result[position] =
                        (table!![charValues[cursor.length - 1 - position].code - offset].code - key).toChar()
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[1644889849]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                33 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                                (60900 - Color.argb(0, 0, 0, 0)).toChar(),
                                1228 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 2, names)
                            method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // Only this int branch advances the index itself instead of calling the reflective
            // advance method.
            cursor.length = ints!!.size
            val result = CharArray(cursor.length)
            var index = 0
            while (true) {
                cursor.position = index
                if (index >= cursor.length) {
                    break
                }
                result[index] = (table!![ints[cursor.length - 1 - index] - offset].code - key).toChar()
                index++
            }
            out[0] = String(result)
        }

        /** Builds a reflective member name from the name table and stores it in out[0]. */
        private fun decodeName(count: Byte, shift: Short, start: Int, out: Array<Any?>) {
            val table = nameTable
            // The length is always odd, so a count of 0 yields a one-byte name and the loop
            // returns before it reads the table.
            val length = count * 2 + 1
            var value = 106 - start
            var index = 4 - shift * 3
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            // A null table shifts the starting index and value, but any name longer than one byte
            // would still need the table at the non-null assertion below.
            if (table == null) {
                index++
                position = -1
                value = last + value
            }
            // position starts at -1 so the first write lands at 0; each following byte is the
            // previous value plus the next table entry, a running sum.
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = table!![index] + value
                index++
            }
        }
    }

    init {
        // Construction fails if either validator rejects the name or the payload, so no Record
        // exists with unchecked values.
        InputValidator.validateCode(name)
        InputValidator.validatePayloadSize(payload)
    }

    fun getStamp() = stamp
    /**
     * The identity hash of this instance is passed as the third selector input, together with two
     * constants that are negatives of each other.
     */
    fun getUuid(): UUID? = dispatch(arrayOf<Any?>(this), -804940337, 804940337, System.identityHashCode(this)) as UUID?

    override fun fingerprint(): String {
        // The offset depends on the mirror character of '0' and is added to every byte index in
        // decode.
        val offset = AndroidCharacter.getMirror('0').code + 79
        val decoded = arrayOfNulls<Any>(1)
        decode(null, "", null, offset, decoded)
        // Interning makes repeated fingerprint calls share one String instance for the separator.
        val separator = (decoded[0] as String).intern()
        // The field order id, stamp value, environment code, name and payload size is fixed, and
        // each field is followed by the separator.
        val builder = StringBuilder().append(id).append(separator)
            .append(StampedValue.dispatch(arrayOf<Any?>(stamp), 22677840, -22677840, System.identityHashCode(stamp)) as Int)
            .append(separator).append(environment.getCode()).append(separator)
            .append(name).append(separator)
            .append(payload.size).append(separator)
        // A UUID string always starts with four hex digits; a null uuid makes StringBuilder append
        // the text "null".
        val uuidPrefix = uuid?.toString()?.take(4)
        return builder.append(uuidPrefix).toString()
    }

    override fun toString(): String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class comparison rejects other types before the cast below, so the cast cannot fail.
        if (other == null || javaClass != other.javaClass) return false

        other as Record
        // environment is compared by reference while payload is compared by contents, so two
        // records with equal bytes in separate arrays are still equal.
        return id == other.id &&
                size == other.size &&
                stamp == other.stamp &&
                environment === other.environment &&
                name == other.name &&
                tags == other.tags &&
                payload.contentEquals(other.payload) &&
                uuid == other.uuid
    }

    /**
     * The hash combines the same fields that equals compares, using contentHashCode for payload,
     * so equal records always hash the same.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + stamp.hashCode()
        result = 31 * result + environment.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + tags.hashCode()
        result = 31 * result + payload.contentHashCode()
        result = 31 * result + (uuid?.hashCode() ?: 0)
        return result
    }
}
