/*
 * Produces a ScrollContainer on demand: the object is itself a zero-argument function, and invoke
 * hands off to createContainer. createContainer builds the container from three strings made by
 * decodeString, a set from SetFactory, and a default ContainerSpec and ContainerMode. decodeString
 * turns input values into characters by indexing the keyChars table and subtracting an integer
 * derived from keySeed; both go through methods looked up by reflection and cached in
 * ReflectCache.methodCache under fixed integer keys. The init block must fill the tables and flags
 * before any decoding, and the four state fields form a counter kept modulo 128 whose parity picks
 * branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import org.jetbrains.annotations.NotNull

/**
 * Implementing () -> ScrollContainer lets the object be passed wherever a container supplier is
 * expected.
 */
internal object ContainerFactory19 : () -> ScrollContainer {
    @JvmStatic
    private var encodedBytes: ByteArray? = null

    @JvmStatic
    private var decodeSalt: Int = 0

    @JvmStatic
    private var reverseBytes = false

    @JvmStatic
    private var keyChars: CharArray? = null

    @JvmStatic
    private var reverseChars = false

    @JvmStatic
    private var keySeed: Int = 0

    @JvmStatic
    private var stateA = 0

    @JvmStatic
    private var stateB = 0

    @JvmStatic
    private var stateC = 0

    @JvmStatic
    private var stateD = 0

    /**
     * initTables and initFlags must run before any decodeString call, since decoding reads
     * encodedBytes, keyChars, keySeed and both flags.
     */
    init {
        initTables()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initFlags()
        // stateC is 0 here, so stateD starts at 49.
        stateD = (stateC + 49) % 128
    }

    /**
     * stateD is always odd: stateC is always even, and createContainer adds 125 to it. So next is
     * always even and the new container is returned. With stateD at 49, next is 164 and stateC
     * becomes 36.
     */
    override fun invoke(): ScrollContainer {
        val next = stateD + 115
        stateC = next % 128
        if (next % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    @NotNull
    fun createContainer(): ScrollContainer {
        // salt is non-null and reverseBytes is true, so this call decodes through the salt-bytes
        // path. The last argument is the sum offset added to every value before keyChars is
        // indexed.
        val first = decodeString(null, "", null, 127 - TextUtils.indexOf("", "", 0, 0)).intern()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        // The sign of the elapsed CPU time, mapped to -1, 0 or 1, is added to 126, so a positive
        // time gives a sum of 127.
        val second = decodeString(
            null, "", null,
            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 126,
        ).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.create(arrayOf<Any>(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<String>
        val spec = ContainerSpec(SpecType.DEFAULT, 0, 248)
        val mode = ContainerMode.DEFAULT
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        // As above, the sign of the packed position is mapped to -1, 0 or 1 and added to 127 to
        // form the sum.
        val third = decodeString(
            null, "", null,
            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 127,
        ).intern()
        val container = ScrollContainer(first, second, set, spec, mode, third)
        // After the first invoke, stateC is 36, so stateD becomes 161 % 128 = 33, which is still
        // odd.
        stateD = (stateC + 125) % 128
        return container
    }

    @JvmStatic
    private fun initFlags() {
        reverseChars = true
        reverseBytes = true
        keySeed = 1517327202
        keyChars = charArrayOf()
    }

    @JvmStatic
    private fun initTables() {
        encodedBytes = byteArrayOf()
        decodeSalt = 27
    }

    // Builds a short string from the encoded byte table; used for reflective method names.
    @JvmStatic
    private fun decodeChunk(start: Short, len: Short, offset: Int, out: Array<Any?>) {
        var value = len + 103
        var key = offset + 4
        val bytes = encodedBytes
        val size = start * 2 + 1
        val result = ByteArray(size)
        val last = size - 1
        var pos = 0
        // With no table, the first value is taken from key and last instead of from len.
        if (bytes == null) {
            value = -last + key
        }
        while (true) {
            result[pos] = value.toByte()
            key++
            if (pos == last) {
                // Latin-1 maps every byte to the char of the same value
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            pos++
            value = -bytes!![key] + value
        }
    }

    // Decodes an obfuscated string through the key table, using either the salt bytes, the index range or the chars.
    @JvmStatic
    private fun decodeString(bytes: String?, salt: String?, range: IntArray?, sum: Int): String {
        var byteArray: ByteArray? = null
        // Only the salt path uses byteArray; reverseBytes decides whether it is read.
        if (salt != null) {
            val next = stateB + 3
            stateA = next % 128
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            byteArray = (salt as java.lang.String).getBytes("")
        }
        var chars: CharArray? = null
        if (bytes != null) {
            val next = stateA + 119
            stateB = next % 128
            // An even sum throws after converting. stateA is only ever set by adding 3 to stateB
            // and reducing modulo 128.
            if (next % 2 == 0) {
                bytes.toCharArray()
                throw NullPointerException()
            }
            chars = bytes.toCharArray()
        }
        val decodeState = DecodeState()
        var charArray = keyChars
        // The remapped copy replaces charArray only for this call; keyChars itself keeps its
        // original entries.
        if (charArray != null) {
            val size = charArray.size
            val mapped = CharArray(size)
            for (position in 0 until size) {
                val c = charArray[position]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = ReflectCache.methodCache
                    // The cache skips loadClass and getMethod after the first lookup; the key must
                    // stay unique to this method.
                    var method = cache[437526885]
                    if (method == null) {
                        val first = TextUtils.indexOf("", '0') + 52
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectCache.loadClass(
                            first,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 15254).toChar(),
                            424 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 0, -1, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[437526885] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps failures, so the underlying cause is rethrown when there
                    // is one.
                    throw e.cause ?: e
                }
                mapped[position] = charValue
            }
            charArray = mapped
        }
        val seed = keySeed
        val intValue: Int
        try {
            val args = arrayOf<Any?>(seed)
            val cache = ReflectCache.methodCache
            var method = cache[-1505531103]
            if (method == null) {
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val length = PointF.length(0.0f, 0.0f)
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val cls = ReflectCache.loadClass(
                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 41,
                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                    1153 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeChunk(0, 3, -1, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-1505531103] = method
            }
            intValue = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (reverseBytes) {
            // Bytes are read from the end: with length 3, index 0 reads byteArray[2] and index 2
            // reads byteArray[0]. Each one is shifted by sum before it indexes charArray.
            decodeState.length = byteArray!!.size
            val result = CharArray(decodeState.length)
            decodeState.index = 0
            // The loop never changes decodeState.index itself; the reflected call below receives
            // decodeState, and the loop exits once index reaches length.
            while (true) {
                val index = decodeState.index
                var length = decodeState.length
                if (index >= length) {
                    return String(result)
                }
                length--
                result[index] = (charArray!![byteArray[length - index] + sum].code - intValue).toChar()
                try {
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    val cache = ReflectCache.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val cls = ReflectCache.loadClass(
                            33 - Color.green(0),
                            (60899 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            1228 - View.resolveSize(0, 0),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 1, -1, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (!reverseChars) {
            // Range values are read in reverse order and sum is subtracted from them, not added.
            // With a range of size 2, index 0 reads range[1].
            decodeState.length = range!!.size
            val result = CharArray(decodeState.length)
            var index = 0
            while (true) {
                // index is written to decodeState and read back, so the loop bound always comes
                // from decodeState.
                decodeState.index = index
                index = decodeState.index
                var length = decodeState.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = (charArray!![range[length - index] - sum].code - intValue).toChar()
                index++
            }
            return String(result)
        }
        // chars is non-null only when the bytes argument was given, so this path needs that
        // argument.
        decodeState.length = chars!!.size
        val result = CharArray(decodeState.length)
        decodeState.index = 0
        while (true) {
            val index = decodeState.index
            var length = decodeState.length
            if (index >= length) {
                return String(result)
            }
            // Each character advances stateB from stateA, whose parity chooses between the shift
            // branch and the reverse-order subtract branch.
            val next = stateA + 35
            stateB = next % 128
            if (next % 2 == 0) {
                result[index] = (charArray!![chars[(length shl 1) * index].code shl sum].code shl intValue).toChar()
                try {
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    val cache = ReflectCache.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val first = (ViewConfiguration.getTapTimeout() shr 16) + 33
                        val second = (Color.green(0) + 60900).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectCache.loadClass(
                            first,
                            second,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1228,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 1, -1, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Like the range path, chars are read from the end, and sum and intValue are
                // subtracted. The reflected call then gets decodeState to move on.
                length--
                result[index] = (charArray!![chars[length - index].code - sum].code - intValue).toChar()
                try {
                    val args = arrayOf<Any?>(decodeState, decodeState)
                    val cache = ReflectCache.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val cls = ReflectCache.loadClass(
                            33 - TextUtils.indexOf("", ""),
                            (60900 - KeyEvent.normalizeMetaState(0)).toChar(),
                            Color.rgb(0, 0, 0) + 16778444,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(0, 1, -1, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }
}
