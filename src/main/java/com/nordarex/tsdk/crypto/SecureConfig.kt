/*
 * Exposes boolean settings whose reads and writes all end in a CipherDelegate.dispatch call
 * instead of plain fields. Each call passes a delegate field, the owning instance and one entry of
 * a twelve-slot table of Kotlin property references, and each setter adds the new value as a
 * fourth element. The companion initializer builds that table once. It takes each property name
 * and JVM signature from one of two decoders: a 16-round routine over char pairs and a 16-round
 * routine over int word pairs. Both call helper methods that are found by reflection and cached in
 * ClassLookup.methodCache. The initializer must set the key bytes, key chars and int key table
 * before any decoding, because both decoders and decodeKeyBytes read them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/**
 * Holds a set of boolean flags, each backed by a [CipherDelegate].
 */
class SecureConfig : BaseDecoder(UiTheme.generalBgColor.resolve()) {

    /**
     * The members below pair each delegate with a fixed propertyList slot: cipherX with 0,
     * cipherCompoundTint with 1, cipherY with 2, cipherFocus with 3, cipherLayout with 4,
     * cipherDrag with 5, cipherNavTitle with 6, cipherLongClick with 7, cipherNavClick with 8 and
     * cipherFontPadding with 11. Changing a slot index or swapping a field changes what dispatch
     * receives for that flag.
     */
    private val cipherX = CipherDelegate(0, 7)
    private val cipherY = CipherDelegate(0, 4)
    private val cipherFocus = CipherDelegate(0, 3)
    private val cipherCompoundTint = CipherDelegate(0, 5)
    private val cipherAlign = CipherDelegate(1, 5)
    private val cipherMappings = CipherDelegate(2, 7)
    private val cipherNavClick = CipherDelegate(1, 6)
    private val cipherDrag = CipherDelegate(0, 1)
    private val cipherLayout = CipherDelegate(0, 2)
    private val cipherLongClick = CipherDelegate(1, 7)
    private val cipherNavTitle = CipherDelegate(0, 0)
    private val cipherFontPadding = CipherDelegate(2, 6)

    /**
     * Every flag getter passes the selector pair 141_458_836 and -141_458_835 plus the delegate's
     * identity hash, then casts the result to Boolean. For this pair, dispatch must hand back a
     * non-null Boolean or the cast throws.
     */
    val isOnDragEnabled: Boolean
        get() {
            val delegate = cipherX
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[0]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    /**
     * Reads through cipherY with slot 2, not slot 1; slot 1 is reached only through evaluate.
     */
    val isLayoutAnimationEnabled: Boolean
        get() {
            val delegate = cipherY
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[2]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    /**
     * Only the delegate and the slot differ between these getters, so a new flag needs both a
     * delegate field and a built propertyList entry.
     */
    val isAlwaysDrawnWithCacheEnabled: Boolean
        get() {
            val delegate = cipherFocus
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[3]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    /**
     * Reads cipherLayout at slot 4; cipherFontPadding backs isTextScaleXEnabled at slot 11
     * instead.
     */
    val isFontPaddingIncluded: Boolean
        get() {
            val delegate = cipherLayout
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[4]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    /**
     * Uses cipherNavTitle at slot 6, the same pair that setNavTitleFlag writes through.
     */
    val isAlignEnabled: Boolean
        get() {
            val delegate = cipherNavTitle
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[6]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    /**
     * Its two selectors sum to 1 (-1_210_682_623 + 1_210_682_624), so evaluate takes the
     * resolveFlag branch and reads cipherDrag with slot 5.
     */
    val isMappingsEnabled: Boolean
        get() = evaluate(arrayOf<Any?>(this), -1_210_682_623, 1_210_682_624, System.identityHashCode(this)) as Boolean

    /**
     * These selectors sum to 0, so evaluate reads cipherCompoundTint with slot 1; the identity
     * hash passed here has no effect on which branch runs.
     */
    val isNavBarTitleEnabled: Boolean
        get() = evaluate(arrayOf<Any?>(this), 424_822_965, -424_822_965, System.identityHashCode(this)) as Boolean

    /**
     * Setters pass the selector pair -1_114_971_179 and 1_114_971_179 and append the value as a
     * fourth array element; they ignore the value dispatch returns.
     */
    fun setNavTitleFlag(value: Boolean) {
        val delegate = cipherNavTitle
        CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, propertyList[6], value),
            -1_114_971_179,
            1_114_971_179,
            System.identityHashCode(delegate)
        )
    }

    /**
     * Reads cipherLongClick at slot 7, the pair that setLongClickFlag writes.
     */
    val isZEnabled: Boolean
        get() {
            val delegate = cipherLongClick
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[7]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    /**
     * Targets the same delegate and slot 7 that isZEnabled reads.
     */
    fun setLongClickFlag(value: Boolean) {
        val delegate = cipherLongClick
        CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, propertyList[7], value),
            -1_114_971_179,
            1_114_971_179,
            System.identityHashCode(delegate)
        )
    }

    /**
     * Writes through cipherNavClick and slot 8, matching isNavClickEnabled below.
     */
    fun setNavClickFlag(value: Boolean) {
        val delegate = cipherNavClick
        CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, propertyList[8], value),
            -1_114_971_179,
            1_114_971_179,
            System.identityHashCode(delegate)
        )
    }

    val isNavClickEnabled: Boolean
        get() {
            val delegate = cipherNavClick
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[8]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    /**
     * Slot 11 is the last of the twelve references built by the companion initializer.
     */
    val isTextScaleXEnabled: Boolean
        get() {
            val delegate = cipherFontPadding
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, propertyList[11]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

    companion object {
        /**
         * Set to 0, then to 53 by initKeyBytes during init; decryptInts uses only its low two bits
         * (53 and 3 = 1) when it builds the arguments for the state-advancing method's name.
         */
        private var keyIndex = 0

        /**
         * The four decode chars are assigned by resetDecodeChars. In decryptString2, B and C are
         * mixed into the shift term of each half-round, and A and D are passed to the reflected
         * round method.
         */
        private var decodeCharA = 0.toChar()

        private var decodeCharB = 0.toChar()

        private var decodeCharC = 0.toChar()

        private var decodeCharD = 0.toChar()

        /**
         * decodeKeyBytes builds each output byte as the previous one minus the next byte of this
         * array. decryptInts also uses its size to choose decodeKeyBytes' arguments.
         */
        private var keyBytes: ByteArray? = null

        /**
         * Source of the key schedule in decryptInts: each entry goes through a reflected
         * int-to-int method before use, and a null value makes decryptInts throw.
         */
        private var decodeIntsArr: IntArray? = null

        /**
         * Assigned only at the very end of the companion initializer; as a lateinit field, any
         * read before then throws UninitializedPropertyAccessException.
         */
        private lateinit var propertyList: Array<KProperty<*>?>

        /**
         * Order matters: initKeyBytes and resetDecodeChars must run before the first decode call,
         * since both decoders and decodeKeyBytes read the fields they set.
         */
        init {
            keyIndex = 0
            initKeyBytes()
            resetDecodeChars()
            // One slot per property reference; each of slots 0 to 11 is filled below before the
            // array is published.
            val properties = arrayOfNulls<KProperty<*>>(12)

            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val nameOut0 = arrayOfNulls<Any>(1)
            // The second argument is how many decoded chars to keep. Thread CPU time is never
            // negative, so the sign term is 1 and the length is 27.
            decryptString2(
                "",
                (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 26,
                nameOut0
            )
            // intern returns the pooled instance, so equal decoded names and signatures share one
            // String object.
            val name0 = (nameOut0[0] as String).intern()
            val signatureOut0 = arrayOfNulls<Any>(1)
            decryptString2("", TextUtils.getCapsMode("", 0, 0) + 33, signatureOut0)
            val signature0 = (signatureOut0[0] as String).intern()
            // The decoded name and JVM signature become a mutable property reference on
            // SecureConfig, wrapped by Reflection.mutableProperty1; it is what dispatch later
            // receives as its third element.
            properties[0] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name0, signature0, 0)
            )

            val maxVolume = AudioTrack.getMaxVolume()
            val nameOut1 = arrayOfNulls<Any>(1)
            // AudioTrack.getMaxVolume returns 1.0f, so the sign term is 1 and 21 chars are kept.
            decryptInts(
                intArrayOf(),
                22 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                nameOut1
            )
            val name1 = (nameOut1[0] as String).intern()
            val signatureOut1 = arrayOfNulls<Any>(1)
            decryptString2("", TextUtils.indexOf("", "") + 27, signatureOut1)
            val signature1 = (signatureOut1[0] as String).intern()
            properties[1] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name1, signature1, 0)
            )

            val nameOut2 = arrayOfNulls<Any>(1)
            // Edge slop is a small pixel count, so shr 16 yields 0 for any value below 65536, and
            // the length is 28.
            decryptString2("", (ViewConfiguration.getEdgeSlop() shr 16) + 28, nameOut2)
            val name2 = (nameOut2[0] as String).intern()
            val signatureOut2 = arrayOfNulls<Any>(1)
            decryptInts(intArrayOf(), 33 - TextUtils.lastIndexOf("", '0', 0), signatureOut2)
            val signature2 = (signatureOut2[0] as String).intern()
            properties[2] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name2, signature2, 0)
            )

            val nameOut3 = arrayOfNulls<Any>(1)
            decryptString2("", KeyEvent.normalizeMetaState(0) + 22, nameOut3)
            val name3 = (nameOut3[0] as String).intern()
            val signatureOut3 = arrayOfNulls<Any>(1)
            // Thread priorities lie between -20 and 19. Adding 20 gives 0 to 39, shr 6 turns that
            // into 0, and the length is 28.
            decryptString2("", 28 - ((Process.getThreadPriority(0) + 20) shr 6), signatureOut3)
            val signature3 = (signatureOut3[0] as String).intern()
            properties[3] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name3, signature3, 0)
            )

            val nameOut4 = arrayOfNulls<Any>(1)
            // A long-press timeout below 65536 ms shifts to 0, so 23 chars are kept.
            decryptInts(intArrayOf(), 23 - (ViewConfiguration.getLongPressTimeout() shr 16), nameOut4)
            val name4 = (nameOut4[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            val signatureOut4 = arrayOfNulls<Any>(1)
            // AudioTrack.getMinVolume returns 0.0f, so the sign term is 0 and 29 chars are kept.
            decryptInts(
                intArrayOf(),
                29 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                signatureOut4
            )
            val signature4 = (signatureOut4[0] as String).intern()
            properties[4] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name4, signature4, 0)
            )

            val nameOut5 = arrayOfNulls<Any>(1)
            // Color.blue(0) is 0, so 23 chars are kept.
            decryptInts(intArrayOf(), Color.blue(0) + 23, nameOut5)
            val name5 = (nameOut5[0] as String).intern()
            val signatureOut5 = arrayOfNulls<Any>(1)
            decryptInts(intArrayOf(), 28 - MotionEvent.axisFromString(""), signatureOut5)
            val signature5 = (signatureOut5[0] as String).intern()
            properties[5] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name5, signature5, 0)
            )

            val nameOut6 = arrayOfNulls<Any>(1)
            decryptInts(intArrayOf(), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 62, nameOut6)
            val name6 = (nameOut6[0] as String).intern()
            val complexToFloat = TypedValue.complexToFloat(0)
            val signatureOut6 = arrayOfNulls<Any>(1)
            // TypedValue.complexToFloat(0) is 0.0f, so the sign term is 0 and 68 chars are kept.
            decryptInts(
                intArrayOf(),
                68 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                signatureOut6
            )
            val signature6 = (signatureOut6[0] as String).intern()
            properties[6] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name6, signature6, 0)
            )

            val nameOut7 = arrayOfNulls<Any>(1)
            decryptString2("", 29 - KeyEvent.getDeadChar(0, 0), nameOut7)
            val name7 = (nameOut7[0] as String).intern()
            val signatureOut7 = arrayOfNulls<Any>(1)
            decryptInts(intArrayOf(), 35 - (ViewConfiguration.getEdgeSlop() shr 16), signatureOut7)
            val signature7 = (signatureOut7[0] as String).intern()
            properties[7] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name7, signature7, 0)
            )

            val nameOut8 = arrayOfNulls<Any>(1)
            // KeyEvent.normalizeMetaState(0) returns 0, giving a length of 16.
            decryptString2("", KeyEvent.normalizeMetaState(0) + 16, nameOut8)
            val name8 = (nameOut8[0] as String).intern()
            val minVolume1 = AudioTrack.getMinVolume()
            val signatureOut8 = arrayOfNulls<Any>(1)
            decryptString2(
                "",
                (if (minVolume1 > 0.0f) 1 else if (minVolume1 == 0.0f) 0 else -1) + 22,
                signatureOut8
            )
            val signature8 = (signatureOut8[0] as String).intern()
            properties[8] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name8, signature8, 0)
            )

            val nameOut9 = arrayOfNulls<Any>(1)
            decryptInts(intArrayOf(), 34 - KeyEvent.getModifierMetaStateMask().toByte(), nameOut9)
            val name9 = (nameOut9[0] as String).intern()
            val signatureOut9 = arrayOfNulls<Any>(1)
            // The minimum fling velocity is far below 65536, so the shift gives 0 and 41 chars are
            // kept.
            decryptInts(intArrayOf(), 41 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), signatureOut9)
            val signature9 = (signatureOut9[0] as String).intern()
            properties[9] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name9, signature9, 0)
            )

            val nameOut10 = arrayOfNulls<Any>(1)
            decryptString2("", 36 - (ViewConfiguration.getKeyRepeatDelay() shr 16), nameOut10)
            val name10 = (nameOut10[0] as String).intern()
            val signatureOut10 = arrayOfNulls<Any>(1)
            // A double-tap timeout under 65536 ms shifts to 0, keeping 42 chars.
            decryptString2("", 42 - (ViewConfiguration.getDoubleTapTimeout() shr 16), signatureOut10)
            val signature10 = (signatureOut10[0] as String).intern()
            properties[10] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name10, signature10, 0)
            )

            val nameOut11 = arrayOfNulls<Any>(1)
            // View.combineMeasuredStates(0, 0) is 0, so 31 chars are kept.
            decryptInts(intArrayOf(), 31 - View.combineMeasuredStates(0, 0), nameOut11)
            val name11 = (nameOut11[0] as String).intern()
            val signatureOut11 = arrayOfNulls<Any>(1)
            // View.MeasureSpec.getMode(0) is 0, so 37 chars are kept.
            decryptInts(intArrayOf(), View.MeasureSpec.getMode(0) + 37, signatureOut11)
            val signature11 = (signatureOut11[0] as String).intern()
            properties[11] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(SecureConfig::class.java, name11, signature11, 0)
            )

            // Assigned only after all twelve references exist, so readers of this field never see
            // a partly filled table.
            propertyList = properties
        }

        /**
         * Reads one of two flags, chosen by the selector arguments.
         */
        @JvmStatic
        fun evaluate(args: Array<Any?>, lengthA: Int, lengthB: Int, id: Int): Any? {
            // The test below equals lengthA + lengthB (as Int arithmetic) for every bit pattern.
            // Checking the eight bit cases of (lengthA, lengthB, id) gives 0,0,1,1,1,1,2,2, which
            // matches the sum, so id never changes the outcome. The first branch runs exactly when
            // the sum is not 1.
            val notId = id.inv()
            val notB = lengthB.inv()
            val result: Any?
            if (lengthA * 758 + lengthB * -756 + (lengthA or notId) * -757 + (notB or lengthA or id).inv() * 1514 +
                ((lengthA or lengthB or id).inv() or ((notId or notB).inv() or (lengthA.inv() or notB).inv())) * 757 != 1
            ) {
                // Taken when the sum is not 1 (isNavBarTitleEnabled passes 0): reads
                // cipherCompoundTint with slot 1 using the getters' selector pair.
                val config = args[0] as SecureConfig
                val delegate = config.cipherCompoundTint
                result = CipherDelegate.dispatch(
                    arrayOf<Any?>(delegate, config, propertyList[1]),
                    141_458_836,
                    -141_458_835,
                    System.identityHashCode(delegate)
                ) as Boolean
            } else {
                // Taken when the sum is exactly 1, as from isMappingsEnabled.
                result = resolveFlag(args)
            }
            return result
        }

        /**
         * Same dispatch shape as the getters, using cipherDrag and slot 5. args[0] must be a
         * SecureConfig or the cast throws ClassCastException.
         */
        private fun resolveFlag(args: Array<Any?>): Any? {
            val config = args[0] as SecureConfig
            val delegate = config.cipherDrag
            return CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, config, propertyList[5]),
                141_458_836,
                -141_458_835,
                System.identityHashCode(delegate)
            ) as Boolean
        }

        /**
         * Decodes source two chars at a time through 16 rounds per pair, then stores the first
         * lengthA decoded chars in result[0].
         */
        private fun decryptString2(source: String?, lengthA: Int, result: Array<Any?>) {
            // source must be non-null, since !! throws a NullPointerException otherwise. Its
            // length must also be even, because each step reads chars[position + 1].
            val chars = source!!.toCharArray()
            // Only the reflected call at the end of each pair advances the cursor, so the loop
            // ends only if that call moves index forward.
            val cursor = CharCursor()
            val decoded = CharArray(chars.size)
            cursor.index = 0
            val pair = CharArray(2)
            while (cursor.index < chars.size) {
                val position = cursor.index
                pair[0] = chars[position]
                pair[1] = chars[position + 1]
                // sum restarts at 58224 for every pair and drops by 40503 per round.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val second = pair[1]
                    val first = pair[0]
                    // Mixes the first char with sum and a key char as (first + sum) xor ((first
                    // shl 4) + k). Here k is the low 16 bits of decodeCharB xor the long constant,
                    // since toInt().toChar() discards the rest.
                    val mixedFirst = (first.code + sum) xor
                        ((first.code shl 4) + (decodeCharB.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    // ushr is a logical shift, so a char code from 0 to 65535 becomes 0 to 2047
                    // with no sign fill.
                    val shiftedFirst = first.code ushr 5
                    // The reflected method takes the current second char, the mix, the shifted
                    // value and decodeCharA, and returns the new second char. It is looked up once
                    // under key 278554171 and then reused.
                    val newSecond = try {
                        val cache = ClassLookup.methodCache
                        var method = cache.get(278554171)
                        if (method == null) {
                            val length = PointF.length(0.0f, 0.0f)
                            val classIndex = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 43
                            val classKey = (52893 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                            val length1 = PointF.length(0.0f, 0.0f)
                            // PointF.length(0, 0) is 0, so the class index is 43 and the third
                            // argument is 339.
                            val type = ClassLookup.findClass(
                                classIndex,
                                classKey,
                                339 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1)
                            ) as Class<*>
                            method = type.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            // The second half-round reads the same cache key, so whichever
                            // half-round runs first does the lookup for both.
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, second.code, mixedFirst, shiftedFirst, decodeCharA.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps thrown exceptions in InvocationTargetException;
                        // rethrowing its cause lets callers see the original exception.
                        throw e.cause ?: e
                    }
                    // Stored before the first char is updated, so the second half-round works from
                    // the new second char.
                    pair[1] = newSecond
                    val current = pair[0]
                    // Same mix as the first half-round, now built from the fresh second char and
                    // decodeCharC, with decodeCharD passed to the method.
                    val mixedSecond = (newSecond.code + sum) xor
                        ((newSecond.code shl 4) + (decodeCharC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedSecond = newSecond.code ushr 5
                    val newFirst = try {
                        val cache = ClassLookup.methodCache
                        var method = cache.get(278554171)
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            // A positive global-action key timeout makes the class index 43, the
                            // same as the first lookup.
                            val type = ClassLookup.findClass(
                                44 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
                                (52893 - Drawable.resolveOpacity(0, 0)).toChar(),
                                338 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>
                            method = type.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, current.code, mixedSecond, shiftedSecond, decodeCharD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newFirst
                    // After the sixteenth round, sum has fallen to 58224 - 16 × 40503 = -589824.
                    sum -= 40503
                    round++
                }
                val index = cursor.index
                // Each decoded pair goes back at the same two positions it was read from.
                decoded[index] = pair[0]
                decoded[index + 1] = pair[1]
                // Moves the cursor on to the next pair.
                try {
                    val cache = ClassLookup.methodCache
                    var method = cache.get(575768547)
                    if (method == null) {
                        // Color.green(0) is 0, so the class index is 39.
                        val type = ClassLookup.findClass(
                            Color.green(0) + 39,
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                            1740 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // With size 0, decodeKeyBytes builds a name of 1 - 0 × 3 = 1 byte.
                        decodeKeyBytes(11.toShort(), zero.toShort(), (zero - 1).toByte().toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(575768547, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // lengthA must lie between 0 and the source length, or the String constructor throws
            // IndexOutOfBoundsException; decoded chars past lengthA are dropped.
            result[0] = String(decoded, 0, lengthA)
        }

        /**
         * Decodes pairs of 32-bit words into chars with a 16-round Feistel network.
         */
        private fun decryptInts(data: IntArray, lengthA: Int, result: Array<Any?>) {
            // IntState carries the block index and the two 32-bit halves (y and padding) between
            // the round steps and the reflected helpers.
            val state = IntState()
            val block = CharArray(4)
            // Each input word yields two chars, so an n-word input decodes to 2n chars before
            // lengthA trims them.
            val decoded = CharArray(data.size * 2)

            // This first pass runs each decodeIntsArr entry through a reflected int-to-int method
            // cached under 2088758631; its size fixes the schedule length.
            var keys = decodeIntsArr
            if (keys != null) {
                val length = keys.size
                val transformed = IntArray(length)
                var index = 0
                while (index < length) {
                    val key = keys[index]
                    val converted = try {
                        val cache = ClassLookup.methodCache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val classIndex = 33 - KeyEvent.getModifierMetaStateMask().toByte()
                            val classKey = KeyEvent.getDeadChar(0, 0).toChar()
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = ClassLookup.findClass(
                                classIndex,
                                classKey,
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1193
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyBytes(zero.toShort(), zero.toShort(), (zero - 1).toByte().toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = converted
                    index++
                }
                keys = transformed
            }
            // A null decodeIntsArr makes this !! throw a NullPointerException before any block is
            // decoded.
            val length = keys!!.size
            val schedule = IntArray(length)
            // A second pass through the same cached method supplies the values that are actually
            // copied into the schedule.
            var storedKeys = decodeIntsArr
            if (storedKeys != null) {
                val storedLength = storedKeys.size
                val transformed = IntArray(storedLength)
                for (index in 0 until storedLength) {
                    val key = storedKeys[index]
                    val converted = try {
                        val cache = ClassLookup.methodCache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val classIndex = 34 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val classKey = Color.alpha(0).toChar()
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val type = ClassLookup.findClass(
                                classIndex,
                                classKey,
                                1195 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyBytes(zero.toShort(), zero.toShort(), (zero - 1).toByte().toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[index] = converted
                }
                storedKeys = transformed
            }
            // Copies exactly length entries. The schedule needs at least 18, because the rounds
            // read slots 0 to 15 and the final step reads 16 and 17.
            System.arraycopy(storedKeys, 0, schedule, 0, length)

            state.index = 0
            // Each block consumes two words, so data must hold a whole number of pairs or
            // data[position + 1] throws.
            while (state.index < data.size) {
                val position = state.index
                val word = data[position]
                val char0 = (word shr 16).toChar()
                block[0] = char0
                val char1 = word.toChar()
                block[1] = char1
                val char2 = (data[position + 1] shr 16).toChar()
                block[2] = char2
                val char3 = data[position + 1].toChar()
                block[3] = char3
                // Rebuilds each word from its two 16-bit halves, so y equals data[position] and
                // padding equals data[position + 1]. For example, 0x00410042 splits into 0x0041
                // and 0x0042 and recombines to 0x00410042.
                state.y = (char0.code shl 16) + char1.code
                state.padding = (char2.code shl 16) + char3.code
                // Called on the schedule before the rounds and again after the block's output is
                // formed, within the same block.
                IntState.swapKeyOrder(schedule)

                var round = 0
                while (round < 16) {
                    // The left half is xored with the round's schedule word, evaluateKey derives a
                    // round value from it, and the reflected method combines that value with the
                    // state to produce the next right half.
                    state.y = state.y xor schedule[round]
                    val roundValue = IntState.evaluateKey(state.y)
                    val temp = try {
                        val cache = ClassLookup.methodCache
                        var method = cache.get(-525720768)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ClassLookup.findClass(
                                52 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                (TextUtils.getCapsMode("", 0, 0) + 9557).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 3031
                            ) as Class<*>
                            val size = keyBytes!!.size.toByte()
                            val shifted = (size - 4).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyBytes(size.toShort(), shifted.toShort(), (shifted - 1).toByte().toShort(), nameOut)
                            method = type.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, state, roundValue, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The halves swap every round: the old right becomes the left, and the
                    // method's result becomes the right.
                    state.y = state.padding
                    state.padding = temp
                    round++
                }

                val left = state.y
                val right = state.padding
                // After round 16, the halves are crossed back and whitened: the left is xored with
                // schedule[16] into the right, and the right with schedule[17] into the left.
                val newRight = left xor schedule[16]
                state.padding = newRight
                val newLeft = right xor schedule[17]
                state.y = newLeft
                // The high char of each half comes first, matching the order in which the block
                // was read.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                IntState.swapKeyOrder(schedule)
                val index = state.index
                // Output slots start at index × 2; if index advances by 2 per block, block k fills
                // positions 4k to 4k + 3.
                decoded[index * 2] = block[0]
                decoded[index * 2 + 1] = block[1]
                decoded[index * 2 + 2] = block[2]
                decoded[index * 2 + 3] = block[3]
                // Moves the state on to the next word pair.
                try {
                    val cache = ClassLookup.methodCache
                    var method = cache.get(-1688645334)
                    if (method == null) {
                        val type = ClassLookup.findClass(
                            51 - TextUtils.indexOf("", '0', 0, 0),
                            (31653 - MotionEvent.axisFromString("")).toChar(),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 2113
                        ) as Class<*>
                        // With keyIndex 53, masked is 1 and shifted is 0, so decodeKeyBytes
                        // receives (1, 0, -1).
                        val masked = (3 and keyIndex).toByte()
                        val shifted = (masked - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyBytes(masked.toShort(), shifted.toShort(), (shifted - 1).toByte().toShort(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // lengthA must not exceed 2 × data.size, or the String constructor throws.
            result[0] = String(decoded, 0, lengthA)
        }

        /**
         * Builds an ISO-8859-1 string of 1 - 3 × size bytes. The first byte is 121 - start, and
         * each later byte is the previous one minus the next keyBytes entry, read from offset + 5
         * onward.
         */
        private fun decodeKeyBytes(start: Short, size: Short, offset: Short, result: Array<Any?>) {
            val bytes = keyBytes
            var value = (121 - start)
            // Positive only when size is 0 or less. For size -2, the length is 7 and keyBytes is
            // read at offset + 5 through offset + 10.
            val length = (1 - size * 3)
            var position = (offset + 4)
            val decoded = ByteArray(length)
            val last = (length - 1)
            var index = 0
            // When keyBytes is null, the first value is lowered by last; any length above 1 still
            // reaches bytes!! and throws a NullPointerException.
            if (bytes == null) {
                value += -last
            }

            while (true) {
                // toByte keeps the low eight bits, so values outside the byte range wrap; for
                // example, 300 is stored as 44.
                decoded[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to one char from 0 to 255, so the string is
                    // exactly length chars long.
                    result[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                position++
                val step = bytes!![position]
                index++
                value += -step
            }
        }

        /**
         * Runs first in init, setting keyBytes and changing keyIndex from 0 to 53 before
         * decodeKeyBytes or decryptInts can read them.
         */
        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyIndex = 53
        }

        /**
         * Sets the four chars that decryptString2 mixes into its rounds and the int table that
         * decryptInts turns into its schedule; it must run before either decoder.
         */
        private fun resetDecodeChars() {
            decodeCharA = 62352.toChar()
            decodeCharB = 64987.toChar()
            decodeCharC = 21393.toChar()
            decodeCharD = 43533.toChar()
            decodeIntsArr = IntArray(0)
        }
    }
}
