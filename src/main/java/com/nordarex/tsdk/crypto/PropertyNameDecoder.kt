/*
 * Exposes bit flags of an instance as Boolean accessors plus one setter, each routed through
 * CipherDelegate.dispatch with its delegate, the instance, a KProperty reference from the static
 * properties array and the delegate's identity hash code. Reads pass the integer pair 141458836
 * and -141458835 and cast the result to Boolean; the setter passes -1114971179 and 1114971179 with
 * an extra true argument. The companion's init block runs once when the class loads and fills
 * properties: init() sets keyBytes and keyOffset, loadEncodedChars() fills encodedChars and
 * longKey, then decodeString turns 16 slices of encodedChars into property names and signatures.
 * decodeString finds its three helper methods by reflection, caches them in
 * ReflectionCache.methods, and takes their names from decodeBytesToString. That order is required,
 * because decodeString reads encodedChars, longKey, keyOffset and keyBytes, and every accessor
 * indexes properties.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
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
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/**
 * The superclass argument comes from DecoderConfig.current().baseValue(), which is evaluated again
 * for each new instance.
 */
class PropertyNameDecoder : BaseDecoder(DecoderConfig.current().baseValue()) {
    companion object {
        /**
         * stateA and stateB are only advanced inside decodeString, and every update keeps them in
         * the range 0 to 127 through % 128; neither value feeds into a decoded character.
         */
        private var stateA: Int = 0
        /**
         * flagA and flagB are counters shared by all instances and threads without
         * synchronization; accessors and the companion init block advance them mod 128, and some
         * methods branch on the parity of the sum.
         */
        private var flagB: Int = 0
        private var flagA: Int = 0
        /**
         * Holds the bytes that decodeBytesToString subtracts while building a name. init() sets
         * this to an empty array, so it is only safe to use for names whose halfLength is 0.
         */
        private var keyBytes: ByteArray? = null
        /**
         * Passed as the third argument of the per-character mixing method in decodeString, so it
         * must be set by loadEncodedChars before any decode runs.
         */
        private var longKey: Long = 0
        private var stateB: Int = 0
        /**
         * Holds 1127 chars after loadEncodedChars runs; decodeString reads the slice offset until
         * offset + length - 1 and throws ArrayIndexOutOfBoundsException if a slice runs past the
         * end.
         */
        private var encodedChars: CharArray? = null
        /**
         * Set to 142 by init(). decodeString uses only its low two bits: 142 and 3 = 2, which
         * gives the mixing method's name base 2.
         */
        private var keyOffset: Int = 0

        /**
         * Holds 16 entries, each built from a decoded name and signature. The methods shown read
         * indices 0, 1, 6, 7, 8, 11 and 13, so the index in each accessor, not the field order,
         * decides which reference goes with a delegate.
         */
        private val properties: Array<KProperty<*>?>

        @JvmStatic
        fun readByte2Bit6(args: Array<Any?>, delta: Int, baseKey: Int, callIndex: Int): Any {
            val self = args[0] as PropertyNameDecoder
            flagB = (flagA + 85) % 128
            val delegate = self.byte2Bit6
            val value = CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, self, properties[11]),
                141458836,
                -141458835,
                System.identityHashCode(delegate)
            ) as Boolean
            flagB = (flagA + 83) % 128
            return value
        }

        @JvmStatic
        internal fun init() {
            keyBytes = byteArrayOf()
            keyOffset = 142
        }

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] with [key]
         * and stores the resulting string in `args[0]`.
         */
        private fun decodeString(length: Int, offset: Int, key: Char, args: Array<Any?>) {
            // Works in two passes. The first fills codes with one Long per character through three
            // reflective static methods; the second narrows each Long into a char and builds the
            // string.
            try {
                // The index is advanced only by the reflective increment call on (counter,
                // counter), never with ++. Both loops therefore rely on that call raising
                // counter.value, or they never end.
                val counter = Counter()
                val codes = LongArray(length)
                counter.value = 0
                while (counter.value < length) {
                    val index = counter.value
                    val encoded = encodedChars!![offset + index]
                    val methods = ReflectionCache.methods
                    var charToLong = methods[1073987954]
                    // Each helper Method is resolved once and cached under a fixed key in
                    // ReflectionCache.methods. Later characters and later strings reuse the cached
                    // entry, so loadClass and getMethod run only on a cache miss.
                    if (charToLong == null) {
                        val owner = ReflectionCache.loadClass(
                            35 - Color.blue(0),
                            (54921 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2693
                        ) as Class<*>
                        // With base 1 and b1 = 0, halfLength is 0, so decodeBytesToString builds a
                        // one-byte name from base alone. Its loop stops before it ever indexes
                        // keyBytes, so the empty array left by init() is enough here.
                        val b: Byte = 1
                        val b1 = (b - 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytesToString(b, b1.toInt(), (b1 - 1).toByte().toShort(), methodName)
                        charToLong = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                        methods[1073987954] = charToLong
                    }
                    // Converts the encoded char, passed as its Int code, into the Long that is fed
                    // to the mixing step.
                    val first = (charToLong as Method).invoke(null, encoded.code) as Long

                    // The index within the string is passed along with longKey and the caller's
                    // key, so the mixing method receives the character's position as one of its
                    // inputs.
                    val position = counter.value.toLong()
                    var mix = methods[1625422853]
                    if (mix == null) {
                        val owner = ReflectionCache.loadClass(
                            47 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
                            (Color.green(0) + 60672).toChar(),
                            Color.green(0) + 2431
                        ) as Class<*>
                        // keyOffset and 3 = 2 when keyOffset is 142, so b = 2 and b1 = 0. This
                        // again gives halfLength 0 and a one-byte name, with no read from
                        // keyBytes.
                        val b = (keyOffset and 3).toByte()
                        val b1 = (b - 2).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytesToString(b, b1.toInt(), (b1 - 1).toByte().toShort(), methodName)
                        val longType = Long::class.javaPrimitiveType
                        mix = owner.getMethod(
                            methodName[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methods[1625422853] = mix
                    }
                    codes[index] = (mix as Method).invoke(null, first, position, longKey, key.code) as Long

                    // The same cache key, -9173745, is used again in the second loop, so on most
                    // calls the second loop finds the increment method already cached and never
                    // evaluates its own loadClass arguments.
                    var increment = methods[-9173745]
                    if (increment == null) {
                        val owner = ReflectionCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 39,
                            (1 - AudioTrack.getMaxVolume().compareTo(0.0f)).toChar(),
                            897 - SystemClock.currentThreadTimeMillis().compareTo(-1L)
                        ) as Class<*>
                        // base 0 with halfLength 0 also gives a one-byte name that never touches
                        // keyBytes.
                        val b: Byte = 0
                        val b1: Byte = b
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytesToString(b, b1.toInt(), (b1 - 1).toByte().toShort(), methodName)
                        increment = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = increment
                    }
                    (increment as Method).invoke(null, counter, counter)
                }

                // Second pass: toInt().toChar() keeps only the low 16 bits of each Long, so bits
                // above the char range are dropped.
                val chars = CharArray(length)
                counter.value = 0
                stateB = (stateA + 59) % 128
                while (counter.value < length) {
                    val index = counter.value
                    chars[index] = codes[index].toInt().toChar()
                    val methods = ReflectionCache.methods
                    var increment = methods[-9173745]
                    if (increment == null) {
                        val owner = ReflectionCache.loadClass(
                            38 - (ViewConfiguration.getTapTimeout() shr 16),
                            View.resolveSize(0, 0).toChar(),
                            896 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytesToString(b, b1.toInt(), (b1 - 1).toByte().toShort(), methodName)
                        increment = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = increment
                    }
                    (increment as Method).invoke(null, counter, counter)
                    stateA = (stateB + 49) % 128
                }
                args[0] = String(chars)
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        @JvmStatic
        internal fun loadEncodedChars() {
            // Must be assigned before the first decodeString call, because every character's
            // mixing step reads longKey.
            longKey = -8680968915953626131L
            // ByteBuffer defaults to big-endian, so each char is built from two consecutive
            // ISO-8859-1 bytes, high byte first. Filling 1127 chars needs at least 2254 bytes, or
            // get throws BufferUnderflowException.
            val buf = CharArray(1127)
            ByteBuffer.wrap(""
                .toByteArray(Charsets.ISO_8859_1)).asCharBuffer().get(buf, 0, 1127)
            encodedChars = buf
        }

        /** Builds a method name from [keyBytes] and stores it in `args[0]`. */
        private fun decodeBytesToString(base: Byte, halfLength: Int, start: Short, args: Array<Any?>) {
            val keyArr = keyBytes
            val lenCount = halfLength * 2 + 1
            // skipCount is incremented before each read, so the first index read is start + 5, not
            // start + 4.
            var skipCount = start + 4
            var seedDelta = 101 - base
            val result = ByteArray(lenCount)
            val lastIndex = lenCount - 1
            var byteIdx: Int
            if (keyArr == null) {
                seedDelta += -lastIndex
                byteIdx = 0
            } else {
                byteIdx = 0
            }
            while (true) {
                result[byteIdx] = seedDelta.toByte()
                if (byteIdx == lastIndex) {
                    // This String(bytes, hibyte) constructor maps each byte b to the char (b and
                    // 0xff) with a high byte of 0, so every name character lies in the range 0 to
                    // 255.
                    args[0] = java.lang.String(result, 0).toString()
                    return
                }
                skipCount++
                byteIdx++
                seedDelta += -keyArr!![skipCount]
            }
        }

        init {
            keyOffset = 0
            init()
            // These are the starting values of the counters that decodeString and the accessors
            // advance afterwards.
            stateB = 0
            stateA = 1
            flagA = 0
            flagB = 1
            loadEncodedChars()
            // Property references are built from encoded names and signatures.
            val propertyArray = arrayOfNulls<KProperty<*>>(16)

            // Each pair of decodeString calls reads one slice for the property name and another
            // for its JVM signature. Whatever the platform-call expressions evaluate to, each
            // offset + length must stay within the 1127 chars of encodedChars.
            val name0 = arrayOfNulls<Any>(1)
            decodeString(
                android.os.Process.getGidForName("") + 31,
                Color.alpha(0),
                (TextUtils.indexOf("", '0') + 1).toChar(),
                name0
            )
            val signature0 = arrayOfNulls<Any>(1)
            decodeString(
                36 - View.MeasureSpec.getMode(0),
                AudioTrack.getMaxVolume().compareTo(0.0f) + 29,
                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                signature0
            )
            // MutablePropertyReference1Impl takes the owner class, the name, the signature and
            // flags 0; Reflection.mutableProperty1 wraps it as a KMutableProperty1. intern()
            // returns the canonical String instance for each decoded text.
            propertyArray[0] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name0[0] as String).intern(), (signature0[0] as String).intern(), 0))

            val name1 = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 37,
                66 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                (TextUtils.indexOf("", "") + 64339).toChar(),
                name1
            )
            val signature1 = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 43,
                103 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 13740).toChar(),
                signature1
            )
            // The same pattern repeats for indices 1 to 15: every entry is decoded and stored
            // before properties is assigned.
            propertyArray[1] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name1[0] as String).intern(), (signature1[0] as String).intern(), 0))

            val name2 = arrayOfNulls<Any>(1)
            decodeString(
                44 - Color.blue(0),
                146 - View.MeasureSpec.getMode(0),
                (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(),
                name2
            )
            val signature2 = arrayOfNulls<Any>(1)
            decodeString(
                50 - (ViewConfiguration.getScrollBarSize() shr 8),
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 190,
                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                signature2
            )
            propertyArray[2] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name2[0] as String).intern(), (signature2[0] as String).intern(), 0))

            val name3 = arrayOfNulls<Any>(1)
            decodeString(
                Color.blue(0) + 44,
                240 - (ViewConfiguration.getLongPressTimeout() shr 16),
                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                name3
            )
            val signature3 = arrayOfNulls<Any>(1)
            decodeString(
                51 - SystemClock.uptimeMillis().compareTo(0L),
                284 - (ViewConfiguration.getLongPressTimeout() shr 16),
                (TextUtils.getCapsMode("", 0, 0) + 44146).toChar(),
                signature3
            )
            propertyArray[3] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name3[0] as String).intern(), (signature3[0] as String).intern(), 0))

            val name4 = arrayOfNulls<Any>(1)
            decodeString(
                30 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0),
                334 - Color.blue(0),
                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                name4
            )
            val signature4 = arrayOfNulls<Any>(1)
            decodeString(
                TypedValue.complexToFloat(0).compareTo(0.0f) + 36,
                AudioTrack.getMaxVolume().compareTo(0.0f) + 363,
                TypedValue.complexToFloat(0).compareTo(0.0f).toChar(),
                signature4
            )
            propertyArray[4] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name4[0] as String).intern(), (signature4[0] as String).intern(), 0))

            val name5 = arrayOfNulls<Any>(1)
            decodeString(
                37 - (ViewConfiguration.getLongPressTimeout() shr 16),
                401 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                (42940 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar(),
                name5
            )
            val signature5 = arrayOfNulls<Any>(1)
            decodeString(
                43 - TypedValue.complexToFloat(0).compareTo(0.0f),
                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 437,
                Color.red(0).toChar(),
                signature5
            )
            propertyArray[5] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name5[0] as String).intern(), (signature5[0] as String).intern(), 0))

            val name6 = arrayOfNulls<Any>(1)
            decodeString(
                Color.blue(0) + 23,
                480 - ExpandableListView.getPackedPositionGroup(0L),
                KeyEvent.normalizeMetaState(0).toChar(),
                name6
            )
            val signature6 = arrayOfNulls<Any>(1)
            decodeString(
                29 - View.MeasureSpec.getSize(0),
                (ViewConfiguration.getScrollBarSize() shr 8) + 503,
                (View.getDefaultSize(0, 0) + 7298).toChar(),
                signature6
            )
            propertyArray[6] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name6[0] as String).intern(), (signature6[0] as String).intern(), 0))

            val name7 = arrayOfNulls<Any>(1)
            decodeString(
                22 - MotionEvent.axisFromString(""),
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 531,
                Gravity.getAbsoluteGravity(0, 0).toChar(),
                name7
            )
            val signature7 = arrayOfNulls<Any>(1)
            decodeString(
                SystemClock.elapsedRealtime().compareTo(0L) + 28,
                555 - KeyEvent.getDeadChar(0, 0),
                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                signature7
            )
            propertyArray[7] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name7[0] as String).intern(), (signature7[0] as String).intern(), 0))

            val name8 = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getEdgeSlop() shr 16) + 14,
                -16776632 - Color.rgb(0, 0, 0),
                (1 - SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                name8
            )
            val signature8 = arrayOfNulls<Any>(1)
            decodeString(
                19 - MotionEvent.axisFromString(""),
                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 598,
                (20794 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                signature8
            )
            propertyArray[8] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name8[0] as String).intern(), (signature8[0] as String).intern(), 0))

            val name9 = arrayOfNulls<Any>(1)
            decodeString(
                24 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                KeyEvent.normalizeMetaState(0) + 618,
                (48 - AndroidCharacter.getMirror('0').code).toChar(),
                name9
            )
            val signature9 = arrayOfNulls<Any>(1)
            decodeString(
                29 - ImageFormat.getBitsPerPixel(0),
                (KeyEvent.getMaxKeyCode() shr 16) + 642,
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
                signature9
            )
            propertyArray[9] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name9[0] as String).intern(), (signature9[0] as String).intern(), 0))

            val name10 = arrayOfNulls<Any>(1)
            decodeString(
                MotionEvent.axisFromString("") + 27,
                720 - AndroidCharacter.getMirror('0').code,
                TextUtils.indexOf("", "", 0).toChar(),
                name10
            )
            val signature10 = arrayOfNulls<Any>(1)
            decodeString(
                32 - TypedValue.complexToFloat(0).compareTo(0.0f),
                698 - Color.red(0),
                (TextUtils.indexOf("", "", 0) + 51090).toChar(),
                signature10
            )
            propertyArray[10] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name10[0] as String).intern(), (signature10[0] as String).intern(), 0))

            val name11 = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 16,
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 730,
                (View.MeasureSpec.getSize(0) + 62828).toChar(),
                name11
            )
            val signature11 = arrayOfNulls<Any>(1)
            decodeString(
                TextUtils.indexOf("", '0', 0) + 23,
                AudioTrack.getMinVolume().compareTo(0.0f) + 746,
                (ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 32011).toChar(),
                signature11
            )
            // This is the reference that readByte2Bit6 and the even-parity branch of setByte2Bit6
            // pass to dispatch.
            propertyArray[11] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name11[0] as String).intern(), (signature11[0] as String).intern(), 0))

            val name12 = arrayOfNulls<Any>(1)
            decodeString(
                34 - Gravity.getAbsoluteGravity(0, 0),
                768 - (android.os.Process.myPid() shr 22),
                (Color.rgb(0, 0, 0) + 16777216).toChar(),
                name12
            )
            val signature12 = arrayOfNulls<Any>(1)
            decodeString(
                40 - PointF.length(0.0f, 0.0f).compareTo(0.0f),
                (ViewConfiguration.getTapTimeout() shr 16) + 802,
                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                signature12
            )
            propertyArray[12] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name12[0] as String).intern(), (signature12[0] as String).intern(), 0))

            val name13 = arrayOfNulls<Any>(1)
            decodeString(
                32 - ExpandableListView.getPackedPositionChild(0L),
                AudioTrack.getMinVolume().compareTo(0.0f) + 842,
                Color.green(0).toChar(),
                name13
            )
            val signature13 = arrayOfNulls<Any>(1)
            decodeString(
                39 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                875 - (android.os.Process.myPid() shr 22),
                View.getDefaultSize(0, 0).toChar(),
                signature13
            )
            // This is the reference used by the odd-parity branch of setByte2Bit6.
            propertyArray[13] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name13[0] as String).intern(), (signature13[0] as String).intern(), 0))

            val name14 = arrayOfNulls<Any>(1)
            decodeString(
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 19,
                914 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                (Color.alpha(0) + 7333).toChar(),
                name14
            )
            val signature14 = arrayOfNulls<Any>(1)
            decodeString(
                25 - ExpandableListView.getPackedPositionChild(0L),
                934 - Color.argb(0, 0, 0, 0),
                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                signature14
            )
            propertyArray[14] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name14[0] as String).intern(), (signature14[0] as String).intern(), 0))

            val name15 = arrayOfNulls<Any>(1)
            decodeString(
                ImageFormat.getBitsPerPixel(0) + 31,
                960 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                name15
            )
            val signature15 = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.getSize(0) + 137,
                990 - View.MeasureSpec.makeMeasureSpec(0, 0),
                (Gravity.getAbsoluteGravity(0, 0) + 2771).toChar(),
                signature15
            )
            propertyArray[15] = Reflection.mutableProperty1(MutablePropertyReference1Impl(
                PropertyNameDecoder::class.java, (name15[0] as String).intern(), (signature15[0] as String).intern(), 0))

            // properties is assigned only once, after all 16 references exist, so no accessor can
            // see a partly filled array through this field.
            properties = propertyArray
            val next = flagA + 103
            flagB = next % 128
            if (next % 2 == 0) {
                // Throws ArithmeticException when reached.
                70 / 0
            }
        }
    }

    /**
     * Each CipherDelegate gets two Int constructor arguments that match the digits in its field
     * name. Of these fields, the methods shown read only byte0Bit7, byte0Bit6, byte1Bit7,
     * byte1Bit6, byte1Bit5 and byte2Bit6.
     */
    private val byte0Bit7: CipherDelegate = CipherDelegate(0, 7)
    private val byte0Bit6: CipherDelegate = CipherDelegate(0, 6)
    private val byte0Bit5: CipherDelegate = CipherDelegate(0, 5)
    private val byte0Bit4: CipherDelegate = CipherDelegate(0, 4)
    private val byte0Bit3: CipherDelegate = CipherDelegate(0, 3)
    private val byte0Bit2: CipherDelegate = CipherDelegate(0, 2)
    private val byte1Bit7: CipherDelegate = CipherDelegate(1, 7)
    private val byte1Bit6: CipherDelegate = CipherDelegate(1, 6)
    private val byte1Bit5: CipherDelegate = CipherDelegate(1, 5)
    private val byte1Bit4: CipherDelegate = CipherDelegate(1, 4)
    private val byte2Bit7: CipherDelegate = CipherDelegate(2, 7)
    private val byte2Bit6: CipherDelegate = CipherDelegate(2, 6)
    private val byte3Bit7: CipherDelegate = CipherDelegate(3, 7)
    private val byte3Bit6: CipherDelegate = CipherDelegate(3, 6)
    private val byte3Bit5: CipherDelegate = CipherDelegate(3, 5)
    /**
     * The adapter is obtained with an empty argument array and the low 32 bits of
     * currentTimeMillis, then cast without a check to ValueAdapter<Enum<*>>. A wrong type would
     * only fail when the adapter is used.
     */
    private val byte3Bits: EnumPropertyDelegate<*> = EnumPropertyDelegate(
        3,
        2,
        0,
        AdapterProvider.obtain(arrayOf<Any?>(), -2055719539, 2055719539, System.currentTimeMillis().toInt()) as ValueAdapter<Enum<*>>
    )

    /**
     * Reads through dispatch with properties[0]. The identity hash code of the delegate is passed
     * as the last argument, so each delegate instance supplies its own value.
     */
    fun isByte0Bit7Set(): Boolean {
        flagB = (flagA + 79) % 128
        val delegate = byte0Bit7
        val value = CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, properties[0]),
            141458836,
            -141458835,
            System.identityHashCode(delegate)
        ) as Boolean
        val next = flagA + 107
        flagB = next % 128
        if (next % 2 != 0) return value
        throw NullPointerException()
    }

    /**
     * Same read path as isByte0Bit7Set, with byte0Bit6 and properties[1].
     */
    fun isByte0Bit6Set(): Boolean {
        flagB = (flagA + 75) % 128
        val delegate = byte0Bit6
        val value = CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, properties[1]),
            141458836,
            -141458835,
            System.identityHashCode(delegate)
        ) as Boolean
        flagB = (flagA + 121) % 128
        return value
    }

    /**
     * Pairs byte1Bit7 with properties[6]. Unlike the byte0 getters, this one advances flagA first
     * and derives flagB afterwards.
     */
    fun isByte1Bit7Set(): Boolean {
        flagA = (flagB + 21) % 128
        val delegate = byte1Bit7
        val value = CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, properties[6]),
            141458836,
            -141458835,
            System.identityHashCode(delegate)
        ) as Boolean
        val next = flagA + 77
        flagB = next % 128
        if (next % 2 != 0) return value
        throw NullPointerException()
    }

    /**
     * Pairs byte1Bit6 with properties[7].
     */
    fun isByte1Bit6Set(): Boolean {
        flagB = (flagA + 43) % 128
        val delegate = byte1Bit6
        val value = CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, properties[7]),
            141458836,
            -141458835,
            System.identityHashCode(delegate)
        ) as Boolean
        val next = flagA + 15
        flagB = next % 128
        if (next % 2 != 0) return value
        throw NullPointerException()
    }

    /**
     * Pairs byte1Bit5 with properties[8].
     */
    fun isByte1Bit5Set(): Boolean {
        flagA = (flagB + 35) % 128
        val delegate = byte1Bit5
        val value = CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, properties[8]),
            141458836,
            -141458835,
            System.identityHashCode(delegate)
        ) as Boolean
        val next = flagB + 113
        flagA = next % 128
        if (next % 2 == 0) return value
        throw NullPointerException()
    }

    /**
     * Writes true through byte2Bit6 using the write pair of dispatch integers. The parity of flagB
     * + 53 chooses properties[11] when even and properties[13] when odd; the delegate and value
     * are the same in both branches.
     */
    fun setByte2Bit6() {
        val next = flagB + 53
        flagA = next % 128
        if (next % 2 == 0) {
            val delegate = byte2Bit6
            CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[11], true),
                -1114971179,
                1114971179,
                System.identityHashCode(delegate)
            )
        } else {
            val delegate = byte2Bit6
            CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[13], true),
                -1114971179,
                1114971179,
                System.identityHashCode(delegate)
            )
        }
    }

    /**
     * Wraps this in a one-element array for readByte2Bit6. The three integers are passed along but
     * not read by that method's body, so the result comes only from the dispatch over byte2Bit6
     * and properties[11].
     */
    fun isByte2Bit6Set(): Boolean = readByte2Bit6(
        arrayOf<Any?>(this),
        -263727281,
        263727281,
        System.identityHashCode(this)
    ) as Boolean
}
