/*
 * Renders the settings as text: toString appends a decoded prefix and then the property value for
 * each constructor property, in declaration order, and closes with ')'. Each prefix is decoded at
 * call time by decodeText or decodeLongs, which write their result into a one-element array that
 * toString casts and interns. Both decoders call static helper methods by reflection, on classes
 * obtained from RuntimeLoader.loadClass, and cache each Method in RuntimeLoader.methodCache under
 * a fixed int key so later calls skip the lookup. Helper method names come from decodeName, which
 * reads the shared keyBytes and keyOffset. The other companion fields feed the prefix decoding
 * itself.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.ColorInt
import java.lang.reflect.Method

/**
 * Immutable settings holder. The field labels of [toString] are decoded at runtime.
 */
data class SettingsBundle(
    @ColorInt val firstColor: Int?,
    @ColorInt val secondColor: Int?,
    @ColorInt val thirdColor: Int?,
    val label: String?,
    @ColorInt val fourthColor: Int?,
    val ratio: Float?,
    @ColorInt val fifthColor: Int?,
    @ColorInt val sixthColor: Int?,
    val tag: String,
    @ColorInt val seventhColor: Int?,
    @ColorInt val eighthColor: Int?,
    val scale: Float?,
    val caption: String?,
    @ColorInt val ninthColor: Int?,
    @ColorInt val tenthColor: Int?,
    val weight: Float?,
    val hint: String?,
    @ColorInt val eleventhColor: Int?,
    val count: Int,
    val offset: Float,
    @ColorInt val twelfthColor: Int?,
    val enabled: Boolean,
    val note: String?,
    val owner: NestedSettings?
) {
    /**
     * Every call decodes all 24 prefixes again, so each toString pays for 24 decodes plus any
     * reflective lookups still missing from the cache. Null properties append as "null" through
     * StringBuilder.append(Any?).
     */
    override fun toString(): String {
        val builder = StringBuilder()

        // The decoders return their text through a one-element array; part1[0] must hold a String
        // afterwards, or the cast below fails.
        val part1 = arrayOfNulls<Any>(1)
        // Gravity.getAbsoluteGravity(0, 0) is 0 because no horizontal bits are set, so startIndex
        // here is 127.
        decodeText(null, "", null, Gravity.getAbsoluteGravity(0, 0) + 127, part1)
        // intern() returns the pooled instance, so repeated toString calls share one String object
        // for each distinct prefix.
        builder.append((part1[0] as String).intern()).append(firstColor)

        // The comparison chain below reduces maxVolume to -1, 0 or 1, so only its sign reaches the
        // key; the usual maximum of 1.0 gives a key of (1 - 1) = char 0.
        val maxVolume = AudioTrack.getMaxVolume()
        val part2 = arrayOfNulls<Any>(1)
        decodeLongs(
            17 - TextUtils.getOffsetAfter("", 0),
            KeyEvent.keyCodeFromString(""),
            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar(),
            part2
        )
        builder.append((part2[0] as String).intern()).append(secondColor)

        // elapsedRealtime counts from boot and is positive on a running device, so its sign is 1
        // and startIndex is 128 - 1 = 127.
        val realtime = SystemClock.elapsedRealtime()
        val part3 = arrayOfNulls<Any>(1)
        decodeText(null, "", null, 128 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1), part3)
        builder.append((part3[0] as String).intern()).append(thirdColor)

        val part4 = arrayOfNulls<Any>(1)
        decodeText(null, "", null, TextUtils.getOffsetAfter("", 0) + 127, part4)
        builder.append((part4[0] as String).intern()).append(label)

        // Only the signs of these three readings matter, because each chain turns its value into
        // -1, 0 or 1; for example, a positive zoom timeout gives a length of 19 - 1 = 18.
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val uptime = SystemClock.uptimeMillis()
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        val part5 = arrayOfNulls<Any>(1)
        decodeLongs(
            19 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
            18 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
            (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
            part5
        )
        builder.append((part5[0] as String).intern()).append(fourthColor)

        // A packed child position carries its type in the top bit, so packed1 is negative, its
        // sign is -1 and startIndex is -1 + 128 = 127.
        val packed1 = ExpandableListView.getPackedPositionForChild(0, 0)
        val part6 = arrayOfNulls<Any>(1)
        decodeText(null, "", null, (if (packed1 < 0L) -1 else if (packed1 == 0L) 0 else 1) + 128, part6)
        builder.append((part6[0] as String).intern()).append(ratio)

        val part7 = arrayOfNulls<Any>(1)
        // Color.red(0) is 0, which makes startIndex 127, as in the other decodeText calls.
        decodeText(null, "", null, Color.red(0) + 127, part7)
        builder.append((part7[0] as String).intern()).append(fifthColor)

        // MeasureSpec.getMode(0) is 0, so length is 18 and start is 35.
        val part8 = arrayOfNulls<Any>(1)
        decodeLongs(
            View.MeasureSpec.getMode(0) + 18,
            35 - View.MeasureSpec.getMode(0),
            (33937 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
            part8
        )
        builder.append((part8[0] as String).intern()).append(sixthColor)

        // Process.myTid() shr 22 is 0 for any thread id below 2^22, which leaves the key at char
        // 42606; Color.green(0) is 0, so start is 53.
        val part9 = arrayOfNulls<Any>(1)
        decodeLongs(
            TextUtils.getTrimmedLength("") + 18,
            Color.green(0) + 53,
            ((Process.myTid() shr 22) + 42606).toChar(),
            part9
        )
        builder.append((part9[0] as String).intern()).append(tag)

        // The static ViewConfiguration values read here are small, so shifting them by 16 or 24
        // bits gives 0, which makes length 21, start 71 and the key char 0.
        val part10 = arrayOfNulls<Any>(1)
        decodeLongs(
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 21,
            71 - (ViewConfiguration.getPressedStateDuration() shr 16),
            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
            part10
        )
        builder.append((part10[0] as String).intern()).append(seventhColor)

        // getDoubleTapTimeout is far below 2^16, so its shift is 0 and start is 92;
        // combineMeasuredStates(0, 0) is 0, so the key is char 0.
        val part11 = arrayOfNulls<Any>(1)
        decodeLongs(
            23 - KeyEvent.keyCodeFromString(""),
            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 92,
            View.combineMeasuredStates(0, 0).toChar(),
            part11
        )
        builder.append((part11[0] as String).intern()).append(eighthColor)

        val part12 = arrayOfNulls<Any>(1)
        // Color.argb(0, 0, 0, 0) packs to 0, so startIndex is 127.
        decodeText(null, "", null, Color.argb(0, 0, 0, 0) + 127, part12)
        builder.append((part12[0] as String).intern()).append(scale)

        // complexToFraction of 0 gives 0.0f, whose sign is 0, so the key stays at char 60629;
        // normalizeMetaState(0) is 0, so start is 115.
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val part13 = arrayOfNulls<Any>(1)
        decodeLongs(
            19 - (KeyEvent.getMaxKeyCode() shr 16),
            115 - KeyEvent.normalizeMetaState(0),
            (60629 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
            part13
        )
        builder.append((part13[0] as String).intern()).append(caption)

        // getScrollFriction is a positive constant, so this chain adds 1 and start becomes 134;
        // MeasureSpec.getSize(0) is 0, giving a key of char 0.
        val friction = ViewConfiguration.getScrollFriction()
        val part14 = arrayOfNulls<Any>(1)
        decodeLongs(
            21 - TextUtils.indexOf("", '0', 0),
            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 133,
            View.MeasureSpec.getSize(0).toChar(),
            part14
        )
        builder.append((part14[0] as String).intern()).append(ninthColor)

        val part15 = arrayOfNulls<Any>(1)
        // getMaxKeyCode is well below 2^16, so the shift is 0 and startIndex is 127.
        decodeText(null, "", null, 127 - (KeyEvent.getMaxKeyCode() shr 16), part15)
        builder.append((part15[0] as String).intern()).append(tenthColor)

        // Color.blue(0) is 0, so length is 25; the small scroll bar size shifted right by 8 is 0,
        // so start is 156.
        val part16 = arrayOfNulls<Any>(1)
        decodeLongs(
            Color.blue(0) + 25,
            (ViewConfiguration.getScrollBarSize() shr 8) + 156,
            (20124 - Process.getGidForName("")).toChar(),
            part16
        )
        builder.append((part16[0] as String).intern()).append(weight)

        val part17 = arrayOfNulls<Any>(1)
        decodeText(null, "", null, View.MeasureSpec.getSize(0) + 127, part17)
        builder.append((part17[0] as String).intern()).append(hint)

        // packed2 is negative like packed1, so the key is (-1 + 1) = char 0; length is 19 and
        // start is 181.
        val packed2 = ExpandableListView.getPackedPositionForChild(0, 0)
        val part18 = arrayOfNulls<Any>(1)
        decodeLongs(
            Color.blue(0) + 19,
            Gravity.getAbsoluteGravity(0, 0) + 181,
            ((if (packed2 < 0L) -1 else if (packed2 == 0L) 0 else 1) + 1).toChar(),
            part18
        )
        builder.append((part18[0] as String).intern()).append(eleventhColor)

        // A small touch slop shifted right by 8 is 0, which leaves the key at char 24911.
        val part19 = arrayOfNulls<Any>(1)
        decodeLongs(
            15 - Process.getGidForName(""),
            TextUtils.lastIndexOf("", '0', 0) + 201,
            ((ViewConfiguration.getTouchSlop() shr 8) + 24911).toChar(),
            part19
        )
        builder.append((part19[0] as String).intern()).append(count)

        val part20 = arrayOfNulls<Any>(1)
        decodeText(null, "", null, 127 - Color.blue(0), part20)
        builder.append((part20[0] as String).intern()).append(offset)

        // The comparison is against -1, not 0, so a thread time of 0 or more gives a length of 15
        // - 1 = 14. Color.rgb sets alpha to 255, so rgb(0, 0, 0) is -16777216 and the key is char
        // 0.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val part21 = arrayOfNulls<Any>(1)
        decodeLongs(
            15 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
            TextUtils.indexOf("", '0') + 217,
            (Color.rgb(0, 0, 0) + 16777216).toChar(),
            part21
        )
        builder.append((part21[0] as String).intern()).append(twelfthColor)

        val part22 = arrayOfNulls<Any>(1)
        // normalizeMetaState(0) is 0, so startIndex is 127.
        decodeText(null, "", null, 127 - KeyEvent.normalizeMetaState(0), part22)
        builder.append((part22[0] as String).intern()).append(enabled)

        val part23 = arrayOfNulls<Any>(1)
        decodeLongs(
            Color.green(0) + 30,
            TextUtils.getCapsMode("", 0, 0) + 230,
            TextUtils.getOffsetBefore("", 0).toChar(),
            part23
        )
        builder.append((part23[0] as String).intern()).append(note)

        // packed3 is negative, so length is 20; elapsedRealtimeNanos is positive on a running
        // device, so the key is (1 - 1) = char 0.
        val packed3 = ExpandableListView.getPackedPositionForChild(0, 0)
        val nanos = SystemClock.elapsedRealtimeNanos()
        val part24 = arrayOfNulls<Any>(1)
        decodeLongs(
            (if (packed3 < 0L) -1 else if (packed3 == 0L) 0 else 1) + 21,
            TextUtils.lastIndexOf("", '0', 0) + 261,
            (1 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toChar(),
            part24
        )
        builder.append((part24[0] as String).intern()).append(owner)

        builder.append(')')
        return builder.toString()
    }

    /**
     * The companion state is private and shared by all instances, and nothing in this class
     * assigns it after initialisation, so every decode uses the starting values.
     */
    companion object {
        /**
         * Supplies the running byte sums in decodeName, and its size also seeds one method name in
         * decodeText.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Each decodeName caller passes keyOffset - 3, narrowed to a byte, as both count and
         * start, so this value sets the length and read position of every resolved method name.
         */
        private var keyOffset: Int = 3
        /**
         * flagA and flagB pick the decodeText branch: while flagB is true the bytes of encoded are
         * used; otherwise flagA chooses between foo (true) and mask (false).
         */
        private var flagA: Boolean = true
        private var flagB: Boolean = true
        /**
         * Passed through a reflective int method in decodeText to give the shift that is
         * subtracted from every output char.
         */
        private var seedInt: Int = 1517326975
        /**
         * decodeText maps this table into a local copy on each call, so the field keeps its stored
         * chars.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed as the third long argument to the per-char transform in decodeLongs.
         */
        private var seedLong: Long = 4024614320099702926L
        /**
         * decodeLongs reads length chars from index start, so start + length must not exceed the
         * array's size.
         */
        private var cipherChars: CharArray = charArrayOf()

        /**
         * Builds the name of a reflectively resolved method from [keyBytes] and stores it in array[0].
         */
        @JvmStatic
        private fun decodeName(count: Int, start: Int, seed: Int, array: Array<Any?>) {
            // The name has three bytes per count plus one leading byte; for example, count 2 gives
            // 7 bytes.
            val length = count * 3 + 1
            // Each step of start moves the read position back two entries from 4; for example,
            // start 1 reads keyBytes from index 2.
            var index = 4 - start * 2
            // The first output byte is seed + 99 cut to a byte; each later byte adds the next
            // keyBytes entry to the running value.
            var value = seed + 99
            val source = keyBytes
            val result = ByteArray(length)
            var pos = -1
            val last = length - 1
            // With no keyBytes, the first byte becomes last plus the starting index and the index
            // moves on by one; any name longer than one byte then reaches source!! and throws.
            if (source == null) {
                val previous = index
                index++
                value = last + previous
            }
            // pos starts at -1, so the first pass writes result[0], and the check after each write
            // ends the loop once result[last] is filled; keyBytes is read length - 1 times.
            while (true) {
                pos++
                result[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes the char with the same low eight bits.
                    array[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // The bytes are signed, so entries above 127 lower the running value; only its low
                // eight bits reach the output.
                val next = source!![index]
                index++
                value += next
            }
        }

        /**
         * Decodes [length] chars of [cipherChars] from [start] with [key] and stores the text in array[0].
         */
        @JvmStatic
        private fun decodeLongs(length: Int, start: Int, key: Char, array: Array<Any?>) {
            // counter is passed to the reflective step method and is the only loop variable;
            // nothing in this loop increments counter.index, so the loop ends only if that call
            // advances it.
            val counter = IndexHolder()
            val longs = LongArray(length)
            counter.index = 0
            while (counter.index < length) {
                val pos = counter.index
                // Reads cipherChars at start + pos; a position past the end throws
                // ArrayIndexOutOfBoundsException.
                val encoded = cipherChars[start + pos]
                val widened = try {
                    // The int method is looked up once under key 1073987954 and then served from
                    // methodCache; the class and name are rebuilt only on a cache miss.
                    val cache = RuntimeLoader.methodCache
                    var method = cache.get(1073987954)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = RuntimeLoader.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 35,
                            (54922 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                            2693 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        // keyOffset - 3 is cut to a byte and the seed base + 1 is cut again, so
                        // out-of-range values wrap before decodeName sees them.
                        val base = (keyOffset - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), base.toInt(), (base + 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(1073987954, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps InvocationTargetException, so callers see the
                    // exception thrown inside the helper; a Throwable with no cause is rethrown
                    // unchanged.
                    throw e.cause ?: e
                }
                // The transform receives the widened char, its position, seedLong and the key's
                // code, so the same cipher char yields different output at different positions or
                // under different keys.
                val position = counter.index.toLong()
                val seed = seedLong
                val transformed = try {
                    val cache = RuntimeLoader.methodCache
                    var method = cache.get(1625422853)
                    if (method == null) {
                        val owner = RuntimeLoader.loadClass(
                            47 - View.resolveSizeAndState(0, 0, 0),
                            (60672 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                            TextUtils.getTrimmedLength("") + 2431
                        ) as Class<*>
                        val base = (keyOffset - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The count and start match the first lookup, but the seed is base itself,
                        // so this name's first byte differs by one.
                        decodeName(base.toInt(), base.toInt(), base.toInt(), name)
                        val longType = Long::class.javaPrimitiveType
                        // The signature must match (long, long, long, int) exactly, or getMethod
                        // throws NoSuchMethodException.
                        method = owner.getMethod(
                            name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType
                        )
                        cache.put(1625422853, method)
                    }
                    (method as Method).invoke(null, widened, position, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                longs[pos] = transformed
                try {
                    val cache = RuntimeLoader.methodCache
                    // The second loop uses the same key, -9173745, so the method resolved here
                    // serves both loops.
                    var method = cache.get(-9173745)
                    if (method == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val realtime = SystemClock.elapsedRealtime()
                        val realtime1 = SystemClock.elapsedRealtime()
                        val owner = RuntimeLoader.loadClass(
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 38,
                            (1 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1)).toChar(),
                            897 - (if (realtime1 < 0L) -1 else if (realtime1 == 0L) 0 else 1)
                        ) as Class<*>
                        val base = (keyOffset - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), base.toInt(), (base + 2).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass keeps the low 16 bits of each long by narrowing it through Int to
            // Char.
            val chars = CharArray(length)
            // counter is reset to 0 so the same step method walks the longs again from the start.
            counter.index = 0
            while (counter.index < length) {
                val pos = counter.index
                chars[pos] = longs[pos].toInt().toChar()
                try {
                    val cache = RuntimeLoader.methodCache
                    var method = cache.get(-9173745)
                    if (method == null) {
                        val first = 38 - View.resolveSizeAndState(0, 0, 0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = RuntimeLoader.loadClass(
                            first,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            895 - MotionEvent.axisFromString("")
                        ) as Class<*>
                        val base = (keyOffset - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), base.toInt(), (base + 2).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A length of 0 gives an empty string; a negative length throws
            // NegativeArraySizeException at LongArray.
            array[0] = String(chars)
        }

        /**
         * Decodes [encoded] (or [foo] or [mask], depending on the flags) through [charTable]
         * and stores the text in array[0].
         */
        @JvmStatic
        private fun decodeText(foo: String?, encoded: String?, mask: IntArray?, startIndex: Int, array: Array<Any?>) {
            // Only the flagB branch dereferences bytes, with !!, so encoded may be null only while
            // flagB is false.
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = foo?.toCharArray()
            // cursor holds the output position and length; in the foo and encoded branches the
            // reflective step call advances it.
            val cursor = CharCursor()
            var table = charTable
            // The table is mapped only when charTable is set; if it is null, table stays null and
            // every branch below throws at table!!.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                var index = 0
                while (index < size) {
                    val c = table[index]
                    // Each char is passed by its code to a static int method (key 437526885),
                    // whose Char result takes its place.
                    val value = try {
                        val cache = RuntimeLoader.methodCache
                        var method = cache.get(437526885)
                        if (method == null) {
                            val owner = RuntimeLoader.loadClass(
                                99 - AndroidCharacter.getMirror('0').code,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 15254).toChar(),
                                424 - Color.blue(0)
                            ) as Class<*>
                            val base = (keyOffset - 3).toByte()
                            // This name's seed is the size of keyBytes cut to a byte, so this
                            // lookup needs keyBytes to be non-null.
                            val sizeByte = keyBytes!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), base.toInt(), sizeByte.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                    index++
                }
                table = mapped
            }
            val seed = seedInt
            // The shift comes from a static int method (key -1505531103) applied to seedInt.
            val shift = try {
                val cache = RuntimeLoader.methodCache
                var method = cache.get(-1505531103)
                if (method == null) {
                    val owner = RuntimeLoader.loadClass(
                        Color.blue(0) + 42,
                        TextUtils.indexOf("", "", 0).toChar(),
                        1152 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    val base = (keyOffset - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // The seed is base with its low three bits set, which makes this name's first
                    // byte differ from the other lookups.
                    decodeName(base.toInt(), base.toInt(), (base.toInt() or 7).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1505531103, method)
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (!flagB) {
                if (!flagA) {
                    // mask must be non-null in this branch.
                    cursor.length = mask!!.size
                    val result = CharArray(mask.size)
                    var index = 0
                    // Unlike the other branches, this loop advances its own index, writing it to
                    // cursor.position and reading it back before each bound check.
                    while (true) {
                        cursor.position = index
                        index = cursor.position
                        var last = cursor.length
                        if (index >= last) {
                            break
                        }
                        // The output is reversed: output position index takes mask[size - 1 -
                        // index], lowered by startIndex to index the table, then the shift is
                        // subtracted; with size 3, the first output char uses mask[2].
                        last--
                        result[index] = (table!![mask[last - index] - startIndex].code - shift).toChar()
                        index++
                    }
                    array[0] = String(result)
                    return
                }
                // chars must be non-null, so foo is required in this branch.
                cursor.length = chars!!.size
                val result = CharArray(chars.size)
                cursor.position = 0
                while (true) {
                    val pos = cursor.position
                    var last = cursor.length
                    if (pos >= last) {
                        array[0] = String(result)
                        return
                    }
                    // The output is reversed as in the mask branch; here the table index is the
                    // char code minus startIndex.
                    last--
                    result[pos] = (table!![chars[last - pos].code - startIndex].code - shift).toChar()
                    // This loop has no local increment; the step call (key 1644889849) receives
                    // cursor twice and must advance cursor.position for the loop to end.
                    try {
                        val cache = RuntimeLoader.methodCache
                        var method = cache.get(1644889849)
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val owner = RuntimeLoader.loadClass(
                                34 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                (60900 - (Process.myPid() shr 22)).toChar(),
                                Drawable.resolveOpacity(0, 0) + 1228
                            ) as Class<*>
                            val base = (keyOffset - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toInt(), base.toInt(), (base + 5).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1644889849, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // bytes must be non-null here, which requires encoded.
            cursor.length = bytes!!.size
            val result = CharArray(bytes.size)
            cursor.position = 0
            while (true) {
                val pos = cursor.position
                var last = cursor.length
                if (pos >= last) {
                    array[0] = String(result)
                    return
                }
                // The table index is the signed byte plus startIndex, read from the end of bytes;
                // with startIndex 127, byte -127 selects table[0] and byte 127 selects table[254].
                last--
                result[pos] = (table!![bytes[last - pos] + startIndex].code - shift).toChar()
                // This branch uses the same step method and cache key as the foo branch, so
                // whichever branch resolves it first serves both.
                try {
                    val cache = RuntimeLoader.methodCache
                    var method = cache.get(1644889849)
                    if (method == null) {
                        val first = (ViewConfiguration.getTapTimeout() shr 16) + 33
                        val second = (TextUtils.lastIndexOf("", '0', 0, 0) + 60901).toChar()
                        val complex = TypedValue.complexToFloat(0)
                        val owner = RuntimeLoader.loadClass(
                            first,
                            second,
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 1228
                        ) as Class<*>
                        val base = (keyOffset - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base.toInt(), base.toInt(), (base + 5).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }
}
