/*
 * Provides one shared function object that turns a JSONObject into a WhitelistEntry by reading two
 * string fields. The field keys, like the reference's name and signature, come from decodeString.
 * decodeString splits pairs of ints into four chars each and runs them through a 16-round Feistel
 * network keyed from codes. It relies on KeyMixer and on reflectively loaded helpers that
 * ReflectCache caches by integer key. The companion setup in init must finish before INSTANCE is
 * built, because the constructor arguments themselves call decodeString.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject
import java.lang.reflect.Method

/**
 * Function reference that builds a [WhitelistEntry] from two string fields of a JSON object.
 */
class WhitelistEntryDecoder : FunctionReferenceImpl(
    1,
    WhitelistParser::class.java,
    decodeString(intArrayOf(), ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 15).intern(),
    decodeString(intArrayOf(), ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 93).intern(),
    1
), (JSONObject) -> Any? {

    /**
     * Runs when the decoder is applied as a function. It delegates to decodeEntry and updates
     * flagB from flagA.
     */
    override fun invoke(obj: JSONObject): WhitelistEntry {
        val i = flagA + 17
        flagB = i % 128
        if (i % 2 != 0) {
            return decodeEntry(obj)
        }
        decodeEntry(obj)
        throw NullPointerException()
    }

    fun decodeEntry(obj: JSONObject): WhitelistEntry {
        // JSONObject.getString throws JSONException when a key is absent, so one missing field
        // stops the whole entry from being built.
        val first = obj.getString(
            decodeString(intArrayOf(426464109, -401770315), 3 - TextUtils.indexOf("", "", 0)).intern()
        )
        val second = obj.getString(
            decodeString(intArrayOf(), ExpandableListView.getPackedPositionChild(0L) + 6).intern()
        )
        val entry = WhitelistEntry(first, second)
        val i = flagA + 95
        flagB = i % 128
        return entry
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var magic = 0
        private var codes: IntArray? = null
        private var sequenceIndex = 0
        private var sequenceOffset = 0
        private var flagA = 0
        private var flagB = 0

        @JvmField
        val INSTANCE: WhitelistEntryDecoder

        /**
         * initEncoded and initCodes must run before the WhitelistEntryDecoder constructor, since
         * its superclass arguments call decodeString, which reads encodedBytes and codes.
         */
        init {
            initEncoded()
            sequenceIndex = 0
            sequenceOffset = 1
            flagA = 0
            flagB = 1
            initCodes()
            INSTANCE = WhitelistEntryDecoder()
            val i = flagA + 19
            flagB = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes a string packed as pairs of ints with a 16-round Feistel scheme; the round
         * helpers are looked up reflectively and cached in [ReflectCache].
         */
        private fun decodeString(data: IntArray, length: Int): String {
            // state carries both 32-bit halves and the block index between this method and the
            // reflective helpers, which receive it as their object arguments.
            val state = KeyMixer()
            val chars = CharArray(4)
            // Each input int yields two chars, so res holds data.size * 2 chars, and the requested
            // length must not exceed that.
            val res = CharArray(data.size * 2)
            var table = codes
            // When codes is set, each entry goes through a reflectively found static int-to-int
            // method. The parity of step decides whether conversion starts at index 0 or index 1.
            // When it starts at 1, converted[0] stays 0.
            if (table != null) {
                val step = sequenceOffset + 87
                sequenceIndex = step % 128
                val n = table.size
                val converted = IntArray(n)
                var item = if (step % 2 != 0) 1 else 0
                while (item < n) {
                    val code = table[item]
                    val value = try {
                        val cache = ReflectCache.cache
                        // The lookup runs only while the cache has no entry for this key. Later
                        // calls reuse the cached Method, so the loadClass arguments matter only on
                        // first use.
                        var method = cache[2088758631]
                        if (method == null) {
                            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val loaded = ReflectCache.loadClass(
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 34,
                                (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 1194
                            ) as Class<*>
                            val seed = encodedBytes!!.size.toByte()
                            val offset = (seed - 4).toByte()
                            method = loaded.getMethod(
                                decodeBytes(seed.toInt(), offset.toInt(), offset.toInt()),
                                Int::class.javaPrimitiveType
                            )
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, code) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException.
                        // Rethrowing the cause gives callers the original exception.
                        throw e.cause ?: e
                    }
                    converted[item] = value
                    item++
                    val next = sequenceIndex + 7
                    sequenceOffset = next % 128
                }
                table = converted
            }
            // Only the length of table is used from here on. keys is filled from a second
            // conversion of codes below.
            val tableLength = table!!.size
            val keys = IntArray(tableLength)
            // This second pass converts codes again through the same cached method. Unlike the
            // first pass, it always starts at index 0.
            var source = codes
            if (source != null) {
                val step = sequenceOffset + 33
                sequenceIndex = step % 128
                val n = source.size
                val converted = IntArray(n)
                for (item in 0 until n) {
                    val next = sequenceOffset + 77
                    sequenceIndex = next % 128
                    val code = source[item]
                    converted[item] = try {
                        val cache = ReflectCache.cache
                        var method = cache[2088758631]
                        if (method == null) {
                            val friction = ViewConfiguration.getScrollFriction()
                            val loaded = ReflectCache.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34,
                                View.MeasureSpec.getSize(0).toChar(),
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 1193
                            ) as Class<*>
                            val seed = encodedBytes!!.size.toByte()
                            val offset = (seed - 4).toByte()
                            method = loaded.getMethod(
                                decodeBytes(seed.toInt(), offset.toInt(), offset.toInt()),
                                Int::class.javaPrimitiveType
                            )
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, code) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = converted
            }
            // keys needs at least 18 entries: the rounds read keys[0] through keys[15], and the
            // final swap reads keys[16] and keys[17].
            System.arraycopy(source, 0, keys, 0, tableLength)
            state.index = 0
            // Each pass treats data[index] and data[index + 1] as one 64-bit block. This method
            // sets state.index only to 0, so the loop advances only through the reflective call at
            // the end of each block.
            while (state.index < data.size) {
                val step = sequenceIndex + 11
                sequenceOffset = step % 128
                var position = state.index
                // Each int is split into 16-bit halves. For example, 0x00410042 gives a high char
                // of 0x0041 and a low char of 0x0042.
                val word = data[position]
                val high = (word shr 16).toChar()
                chars[0] = high
                val low = word.toChar()
                chars[1] = low
                val nextHigh = (data[position + 1] shr 16).toChar()
                chars[2] = nextHigh
                position++
                val nextLow = data[position].toChar()
                chars[3] = nextLow
                // Rejoining the halves rebuilds the original ints, so left equals data[index] and
                // right equals data[index + 1].
                state.left = (high.code shl 16) + low.code
                state.right = (nextHigh.code shl 16) + nextLow.code
                // scheduleKeys is called on keys before and after each block, so any change it
                // makes to keys carries over into the next block.
                KeyMixer.scheduleKeys(keys)
                // Each round XORs the left half with the round key, passes the mixed value to the
                // helper to get the new right half, and moves the old right half to the left.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = KeyMixer.mix(state.left)
                    val value = try {
                        val cache = ReflectCache.cache
                        var method = cache[-525720768]
                        if (method == null) {
                            val loaded = ReflectCache.loadClass(
                                Color.argb(0, 0, 0, 0) + 51,
                                (9557 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3031
                            ) as Class<*>
                            method = loaded.getMethod(
                                decodeBytes(0, 0, 0),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                // After 16 rounds the halves are swapped back and combined with keys[16] and
                // keys[17].
                val left = state.left
                val right = state.right
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                // ushr takes the top 16 bits without sign extension when splitting the result back
                // into chars.
                chars[0] = (newLeft ushr 16).toChar()
                chars[1] = newLeft.toChar()
                chars[2] = (newRight ushr 16).toChar()
                chars[3] = newRight.toChar()
                KeyMixer.scheduleKeys(keys)
                val index = state.index
                // Output starts at index * 2. Blocks land side by side only if index advances by
                // two per block, which matches the two ints each block consumes.
                res[index * 2] = chars[0]
                res[index * 2 + 1] = chars[1]
                res[index * 2 + 2] = chars[2]
                res[index * 2 + 3] = chars[3]
                try {
                    val cache = ReflectCache.cache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val uptime = SystemClock.elapsedRealtime()
                        val loaded = ReflectCache.loadClass(
                            51 - TextUtils.indexOf("", '0', 0),
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 31653).toChar(),
                            (android.os.Process.myTid() shr 22) + 2113
                        ) as Class<*>
                        method = loaded.getMethod(decodeBytes(3, 0, 0), Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned, and any further decoded chars are dropped.
            return String(res, 0, length)
        }

        private fun initCodes() {
            codes = IntArray(0)
        }

        /** Builds a method name from [encodedBytes], one char per byte. */
        private fun decodeBytes(seed: Int, lengthFactor: Int, offsetFactor: Int): String {
            val source = encodedBytes
            // The output holds 1 - 4 * lengthFactor bytes, and reading starts after position 3 - 3
            // * offsetFactor. For (0, 0, 0) the result is one char from seed + 117, and
            // encodedBytes is never read. The size must be at least 1, because out[0] is always
            // written.
            val size = 1 - lengthFactor * 4
            var position = 3 - offsetFactor * 3
            var current = seed + 117
            val out = ByteArray(size)
            val last = size - 1
            // Without encodedBytes, the first value comes from the positions instead of from the
            // seed.
            if (source == null) {
                current = last + -position
            }
            var index = 0
            while (true) {
                out[index] = current.toByte()
                if (index == last) {
                    // Masking with 0xff maps each byte to a char from 0 to 255 instead of
                    // sign-extending negative bytes.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                position++
                current += -source!![position]
            }
        }

        private fun initEncoded() {
            // The companion init calls this first, before anything that reads encodedBytes.
            encodedBytes = ByteArray(0)
            magic = 249
        }
    }
}
