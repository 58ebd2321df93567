/*
 * Builds a ScrollContainer whose three text fields are produced at runtime by decodeString from
 * seeds and tables that init sets up. decodeString first gets a string's length from a static
 * method found by reflection. It then gets the first character from a second reflective call and
 * each later character by adding a masked table value to the one before. Reflective Method objects
 * are cached in ReflectionCache.methods under integer keys, so each class load and name lookup
 * runs once per key. buildDecodedText supplies some of the method names by summing keyBytes
 * entries.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// Supplies a ScrollContainer whose strings are decoded at runtime.
internal object StringSupplier : () -> ScrollContainer {
    /**
     * Every stored seed and table entry is XORed with this constant at the point of use, then
     * truncated to Int, Byte or Short as that site needs.
     */
    private const val XOR_KEY = -0x0F5BBA5CFBB5F587L

    /**
     * Read only by buildDecodedText; when null, that method adds the name length to its starting
     * value instead.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Character table that decodeString reads only when cipherBytes is null.
     */
    private var cipherShorts: ShortArray? = null
    private var dividerSeed = 0
    /**
     * Its null or non-null state chooses the byte or the short path, both for the length lookup
     * and for the character loop.
     */
    private var cipherBytes: ByteArray? = null
    private var seedX = 0
    private var seedY = 0

    /**
     * Runs on first access to the object, so the seeds and tables are set before invoke can reach
     * decodeString.
     */
    init {
        initKeyBytes()
        initSeeds()
    }

    // Decodes one protected string into out[0].
    private fun decodeString(
        xorMask: Byte,
        lengthIndex: Int,
        keyIndex: Int,
        startIndex: Int,
        shift: Short,
        out: Array<Any?>
    ) {
        // state carries index, count, current and previous characters between this method and the
        // reflective first-character call.
        val state = DecodeState()
        val builder = StringBuilder()
        val lengthSeed = seedX
        var length: Int
        try {
            // The length comes from a static two-int method called with lengthIndex and seedX; key
            // 1450409688 is shared with the table-index lookup below, so whichever site runs first
            // fills the cache for both.
            val args = arrayOf<Any?>(lengthIndex, lengthSeed)
            val cache = ReflectionCache.methods
            var method = cache[1450409688]
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    67 - (android.os.Process.myPid() shr 22),
                    (38992 - AndroidCharacter.getMirror('0').code).toChar(),
                    View.combineMeasuredStates(0, 0) + 829
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                buildDecodedText(1, (-1).toByte(), 0, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            length = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Unwraps InvocationTargetException so the callee's own exception propagates, not the
            // reflection wrapper.
            throw e.cause ?: e
        }
        // A length of -1 means the real length must be read from the table at startIndex.
        val fromTable = length == -1
        if (fromTable) {
            var decoded = cipherBytes
            if (decoded != null) {
                val size = decoded.size
                val mapped = ByteArray(size)
                // Each byte passes through a static one-int method cached under 41066018, and the
                // results fill a new array of the same size.
                for (i in 0 until size) {
                    val raw = decoded[i]
                    val converted: Byte
                    try {
                        val args = arrayOf<Any?>(raw.toInt())
                        val cache = ReflectionCache.methods
                        var method = cache[41066018]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Drawable.resolveOpacity(0, 0) + 27,
                                (52537 - TextUtils.lastIndexOf("", '0')).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 2165
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildDecodedText(0, (-1).toByte(), 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        converted = (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = converted
                }
                decoded = mapped
            }
            // With a byte table, the slot comes from the cached two-int method applied to
            // startIndex and seedY; with only the short table, the slot is startIndex plus the
            // XORed seedY.
            if (decoded != null) {
                val table = cipherBytes
                val tableSeed = seedY
                val tableIndex: Int
                try {
                    val args = arrayOf<Any?>(startIndex, tableSeed)
                    val cache = ReflectionCache.methods
                    var method = cache[1450409688]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 66,
                            (ImageFormat.getBitsPerPixel(0) + 38945).toChar(),
                            828 - TextUtils.lastIndexOf("", '0')
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildDecodedText(1, (-1).toByte(), 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    tableIndex = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The XORed entry and the XORed seedX are summed, then truncated to a byte, so a
                // table-read length lies between -128 and 127.
                length = ((table!![tableIndex].toLong() xor XOR_KEY).toInt().toByte() +
                        (seedX.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                length = ((cipherShorts!![startIndex + (seedY.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                    .toInt().toShort() + (seedX.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips decoding, and builder stays empty.
        if (length > 0) {
            // The walk starts at the string's last slot and moves backwards. For example, length 5
            // read without the table gives startIndex + 3 plus the XORed seedY. A table-read
            // length adds one more slot.
            state.index = startIndex + length - 2 + (seedY.toLong() xor XOR_KEY).toInt() + (if (fromTable) 1 else 0)
            val keySeed = dividerSeed
            val target: Any?
            try {
                // The first character comes from a four-argument reflective call given state,
                // keyIndex, dividerSeed and builder. Its return value is cast to StringBuilder and
                // state.current is appended to it, so the first character is whatever that call
                // leaves in state.
                val args = arrayOf<Any?>(state, keyIndex, keySeed, builder)
                val cache = ReflectionCache.methods
                var method = cache[1865008631]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        41 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        Color.green(0).toChar(),
                        181 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    method = type.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1865008631] = method
                }
                target = (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            var bytes = cipherBytes
            if (bytes != null) {
                val size = bytes.size
                val plain = ByteArray(size)
                var i = 0
                while (i < size) {
                    plain[i] = (bytes[i].toLong() xor XOR_KEY).toInt().toByte()
                    i++
                }
                bytes = plain
            }
            // useBytes is fixed once, so every character is read from the same table.
            val useBytes = bytes != null
            // count starts at 1 because the first character is already appended; the loop adds
            // length - 1 more.
            state.count = 1
            // Each character is derived from the previous one, walking the table backwards.
            while (state.count < length) {
                if (useBytes) {
                    // Reads one entry and moves index down, adds shift, truncates to the table
                    // width, XORs with xorMask and adds the result to the previous code. For
                    // example, previous code 97 plus a masked value of 2 yields code 99.
                    val value = (cipherBytes!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorMask.toInt())).toChar()
                } else {
                    val value = (cipherShorts!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorMask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // Written even when length was not positive.
        out[0] = builder.toString()
    }

    // Builds a reflective method name from the key bytes into out[0].
    private fun buildDecodedText(offsetSeed: Int, startSeed: Byte, lengthSeed: Int, out: Array<Any?>) {
        // Length is 1 - 4 * lengthSeed, so lengthSeed 0 gives one byte and the loop breaks before
        // reading the table.
        val length = 1 - lengthSeed * 4
        var value = 105 - offsetSeed * 3
        val table = keyBytes
        // The index is incremented before each read, so startSeed -1 makes the first read land on
        // index 4.
        var tableIndex = startSeed + 4
        val result = ByteArray(length)
        if (table == null) value += length
        var pos = 0
        while (true) {
            val next = pos + 1
            result[pos] = value.toByte()
            if (next == length) break
            tableIndex += 1
            value += table!![tableIndex]
            pos = next
        }
        // ISO_8859_1 maps each byte to exactly one char, so the name has exactly length
        // characters.
        out[0] = String(result, Charsets.ISO_8859_1)
    }

    /**
     * Three decodeString calls produce id, label and name in order. Each argument combines a
     * constant with a platform call on fixed inputs.
     */
    override fun invoke(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        decodeString(
            ExpandableListView.getPackedPositionGroup(0L).toByte(),
            -596837342 - TextUtils.indexOf("", "", 0, 0),
            1727744385 - TextUtils.lastIndexOf("", '0', 0),
            2142790154 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            ((ViewConfiguration.getLongPressTimeout() shr 16) - 44).toShort(),
            first
        )
        // intern returns the canonical instance, so equal decoded strings share one object.
        val id = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(
            KeyEvent.getDeadChar(0, 0).toByte(),
            -596837319 - Color.red(0),
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1727744414,
            View.resolveSizeAndState(0, 0, 0) + 2142790157,
            (115 - View.getDefaultSize(0, 0)).toShort(),
            second
        )
        val label = (second[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.mutableSetOf(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Nothing>
        val animation = AnimationConfig(AnimationType.DEFAULT, 0, 192)
        val mode = ScrollMode.DEFAULT
        // The sign of the friction feeds the third decode's shift: positive friction gives -18,
        // zero gives -17, negative gives -16.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val third = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getJumpTapTimeout() shr 16).toByte(),
            -596837218 + (android.os.Process.myPid() shr 22),
            1727744411 - TextUtils.lastIndexOf("", '0'),
            2142790183 - View.getDefaultSize(0, 0),
            (-17 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toShort(),
            third
        )
        val name = (third[0] as String).intern()
        return ScrollContainer(
            id,
            label,
            set,
            animation,
            mode,
            name,
        )
    }

    /**
     * Seeds are stored raw and XORed with XOR_KEY at each use. Assigning a non-null cipherBytes
     * makes decodeString take the byte-table path.
     */
    private fun initSeeds() {
        seedY = -2079484017
        seedX = 668535195
        dividerSeed = -1655784242
        cipherBytes = byteArrayOf()
    }

    /**
     * A non-null keyBytes stops buildDecodedText from adding the length to its start value.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
    }
}
