/*
 * Holds a name, entry and item lists and an optional tag, with value equality and hashing over all
 * four fields. Construction passes the name and the items to ValueChecks.dispatch. Every getter
 * and override steps companion counters shared by all instances, and several of them throw instead
 * of returning when a counter has the wrong parity. toString builds its text through onPreviewFps,
 * which looks up reflective methods by integer key in getNextYear.methodCache, loads them on a
 * miss, and runs them over an xBounce key object one character at a time.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

public class TintConfig(
    name: String,
    entries: List<ConfigEntry>,
    items: List<ConfigItem>,
    tag: String?,
) {
    private val nameValue: String = name
    private val entryList: List<ConfigEntry> = entries
    private val itemList: List<ConfigItem> = items
    private val tagValue: String? = tag

    /**
     * Both calls receive the current time truncated to Int as their last argument, so that value
     * changes from one construction to the next.
     */
    init {
        ValueChecks.dispatch(arrayOf<Any?>(name), 995617516, -995617493, System.currentTimeMillis().toInt())
        ValueChecks.dispatch(arrayOf<Any?>(items), 1645581385, -1645581376, System.currentTimeMillis().toInt())
    }

    /**
     * Returns only when previousIndicator is even. For example, 0 gives i = 23 (odd) and base = 15
     * (odd), so the name comes back and ColorSensitive ends at 15. An odd value makes i even and
     * throws.
     */
    public val name: String
        get() {
            var base = previousIndicator
            val i = base + 23
            ColorSensitive = i % 128
            val value = nameValue
            if (i % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            base += 15
            ColorSensitive = base % 128
            if (base % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

    /**
     * Goes through onTransferFollower, which ignores its three Int arguments and just returns
     * entryList.
     */
    @Suppress("UNCHECKED_CAST")
    public val entries: List<ConfigEntry>
        get() = onTransferFollower(arrayOf<Any?>(this), 517399774, -517399774, System.identityHashCode(this)) as List<ConfigEntry>

    /**
     * Never throws. It only advances both counters before returning itemList.
     */
    public val items: List<ConfigItem>
        get() {
            val i = previousIndicator + 43
            ColorSensitive = i % 128
            val value = itemList
            val next = ColorSensitive + 111
            previousIndicator = next % 128
            return value
        }

    /**
     * Returns the tag only while ColorSensitive is odd. With the initial value 1, i is 50, so the
     * first read succeeds.
     */
    public val tag: String?
        get() {
            val i = ColorSensitive + 49
            previousIndicator = i % 128
            if (i % 2 == 0) {
                return tagValue
            }
            throw NullPointerException()
        }

    /**
     * pivotX and countR drive onPreviewFps, while previousIndicator and ColorSensitive are stepped
     * by the instance members. All four stay in 0..127 because each update adds a positive
     * constant and takes mod 128.
     */
    public companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private const val nameSeed: Int = 168
        private var pivotX: Int = 0
        private var countR: Int = 1
        private var previousIndicator: Int = 0
        private var ColorSensitive: Int = 1
        private var sRGBPrimary: Long = 6598904101889056860L

        /** Returns the entry list of the [TintConfig] in slot 0 of [androidRToken]. */
        @JvmStatic
        public fun onTransferFollower(
            androidRToken: Array<Any?>,
            tabBarStrength: Int,
            streamingContext: Int,
            crossfadeTargetAlpha: Int,
        ): Any? {
            val config = (androidRToken)[0] as TintConfig
            val x = ColorSensitive + 91
            previousIndicator = x % 128
            val result = config.entryList
            val xp = previousIndicator + 65
            ColorSensitive = xp % 128
            return result
        }

        /** Decodes [inputNoiseWithFullFft] with the given seed and stores the text in slot 0 of [outputTapEmitters]. */
        private fun onPreviewFps(inputNoiseWithFullFft: String, decoderPreferSmaller: Int, outputTapEmitters: Array<Any?>) {
            // The decode goes ahead only when countR is even. With the initial countR of 1, z is
            // 30, so the first call gets past this check.
            val z = countR + 29
            pivotX = z % 128
            if (z % 2 != 0) {
                inputNoiseWithFullFft.toCharArray()
                throw NullPointerException()
            }
            val filterChain = inputNoiseWithFullFft.toCharArray()
            // key carries the seed and the running renderIndex, and both reflective methods
            // receive it twice.
            val key = xBounce()
            key.seed = decoderPreferSmaller
            val total = filterChain.size
            val deployResults = LongArray(total)
            key.renderIndex = 0
            val pending = CharArray(total)
            try {
                // Nothing in this loop body changes renderIndex directly, so the loop ends only if
                // the invoked advance method moves it forward.
                while (key.renderIndex < filterChain.size) {
                    val index = key.renderIndex
                    val l = pivotX + 3
                    countR = l % 128
                    val cache = getNextYear.methodCache
                    // The two branches differ only in how the loadClass arguments are derived and
                    // in the constant that masks each result. The parity of pivotX + 3 chooses
                    // between them for each character.
                    if (l % 2 == 0) {
                        var mix = cache.get(-948056705)
                        if (mix == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            // On a cache miss, the owning class is loaded from three values
                            // computed from platform getters at call time. The method name comes
                            // from decodeName, and the Method is stored so later characters skip
                            // the lookup.
                            val owner = getNextYear.loadClass(
                                70 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                (32226 - View.getDefaultSize(0, 0)).toChar(),
                                934 - KeyEvent.keyCodeFromString(""),
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(1, 0, 0, methodName)
                            mix = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache.put(-948056705, mix)
                        }
                        // The character code and the key go in, and the returned Long is masked
                        // with a value derived from sRGBPrimary before it is stored at the same
                        // index.
                        val mixed = (mix as Method).invoke(null, filterChain[index].code, key, key) as Long
                        deployResults[index] = mixed xor (sRGBPrimary * 3758115990948279672L)
                        var advance = cache.get(-1317872680)
                        if (advance == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = getNextYear.loadClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 46,
                                (43184 - View.MeasureSpec.getMode(0)).toChar(),
                                View.MeasureSpec.getSize(0) + 1106,
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            advance = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1317872680, advance)
                        }
                        (advance as Method).invoke(null, key, key)
                    } else {
                        var mix = cache.get(-948056705)
                        if (mix == null) {
                            val first = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 69
                            val second = (AndroidCharacter.getMirror('0').code + 32178).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = getNextYear.loadClass(
                                first,
                                second,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 934,
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(1, 0, 0, methodName)
                            mix = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache.put(-948056705, mix)
                        }
                        val mixed = (mix as Method).invoke(null, filterChain[index].code, key, key) as Long
                        deployResults[index] = mixed xor (sRGBPrimary xor 0x34278295192ff578L)
                        var advance = cache.get(-1317872680)
                        if (advance == null) {
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val owner = getNextYear.loadClass(
                                (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 45,
                                (43184 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                                1106 - View.resolveSizeAndState(0, 0, 0),
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            advance = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1317872680, advance)
                        }
                        (advance as Method).invoke(null, key, key)
                    }
                }
                // The second pass restarts at index 0 and turns each stored Long into a Char. Only
                // the low 16 bits survive the toInt().toChar() conversion.
                key.renderIndex = 0
                val m = countR + 93
                pivotX = m % 128
                while (key.renderIndex < filterChain.size) {
                    pending[(key.renderIndex)] = deployResults[(key.renderIndex)].toInt().toChar()
                    val cache = getNextYear.methodCache
                    var advance = cache.get(-1317872680)
                    if (advance == null) {
                        val owner = getNextYear.loadClass(
                            View.combineMeasuredStates(0, 0) + 46,
                            (43184 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                            1106 - View.MeasureSpec.getSize(0),
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, methodName)
                        advance = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1317872680, advance)
                    }
                    (advance as Method).invoke(null, key, key)
                }
            } catch (xuipquntj: Throwable) {
                // Reflective calls wrap failures in InvocationTargetException, so the cause is
                // rethrown when present, giving callers the underlying exception.
                throw xuipquntj.cause ?: xuipquntj
            }
            // The result reaches the caller through the array slot because the method returns
            // Unit.
            outputTapEmitters[0] = String(pending)
        }

        /** Builds a short name from the [nameBytes] table and stores it in slot 0 of [out]. */
        private fun decodeName(offset: Int, lengthSeed: Short, indexSeed: Short, out: Array<Any?>) {
            // The start index and the length come from the two Short seeds: length is lengthSeed *
            // 4 + 1, so a seed of 0 yields a single byte.
            var index = indexSeed * 3 + 4
            var value = 98 - offset
            val length = lengthSeed * 4 + 1
            val table = nameBytes
            val bytes = ByteArray(length)
            var pos = 0
            // When the table is null, the first byte is taken from the index and length instead of
            // from offset.
            if (table == null) {
                value = index + length
                index++
            }
            while (true) {
                val next = pos + 1
                // Each later byte adds the next table entry to the previous value. The table is
                // first read after one byte is written, so a length of 1 never touches it.
                bytes[pos] = value.toByte()
                if (next == length) {
                    // Masking with 0xff maps each byte to a char in 0..255, avoiding sign
                    // extension.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value += table!![index]
                pos = next
                index++
            }
        }
    }

    override fun toString(): String {
        val o9 = ColorSensitive + 115
        previousIndicator = o9 % 128
        // The parity of ColorSensitive + 115 picks one of two seeds, both derived from the
        // pressed-state duration.
        val decoderSeed = if (o9 % 2 == 0) {
            4091 - (ViewConfiguration.getPressedStateDuration() shr 16)
        } else {
            ViewConfiguration.getPressedStateDuration() % 121 * 9859
        }
        val result = arrayOfNulls<Any>(1)
        onPreviewFps("", decoderSeed, result)
        // The decoded text is interned, so equal results share one String instance.
        return (result[0] as String).intern()
    }

    override fun equals(other: Any?): Boolean {
        val base = ColorSensitive
        val i = base + 53
        previousIndicator = i % 128
        // The counter check runs before the identity test, so even a.equals(a) throws while
        // ColorSensitive is even.
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        if (other !is TintConfig) {
            val n = base + 47
            previousIndicator = n % 128
            return false
        }
        // Fields are compared in the order name, entries, items, tag, and the first mismatch
        // returns false. Two instances that differ only in a null versus non-null tag are unequal.
        if (nameValue != other.nameValue) {
            val n = previousIndicator + 11
            ColorSensitive = n % 128
            return false
        }
        if (entryList != other.entryList) {
            return false
        }
        if (itemList != other.itemList) {
            val n = previousIndicator + 63
            ColorSensitive = n % 128
            return false
        }
        return tagValue == other.tagValue
    }

    override fun hashCode(): Int {
        val i = previousIndicator + 5
        ColorSensitive = i % 128
        // This is the usual 31-multiplier combination: ((h(name) * 31 + h(entries)) * 31 +
        // h(items)) * 31 + h(tag). It is consistent with equals because it covers the same four
        // fields.
        val base = ((nameValue.hashCode() * 31 + entryList.hashCode()) * 31 + itemList.hashCode()) * 31
        // A null tag adds 0 to the hash.
        val tagHash = if (tagValue != null) {
            tagValue.hashCode()
        } else {
            val n = ColorSensitive + 123
            previousIndicator = n % 128
            0
        }
        return base + tagHash
    }
}
