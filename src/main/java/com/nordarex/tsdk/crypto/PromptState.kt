/*
 * Exposes read-only Boolean flags on PromptState. Each flag is read by passing one CipherDelegate
 * field, the instance and a KProperty from the companion's properties array to
 * CipherDelegate.dispatch, then casting the result. The companion initializer fills the key tables
 * and then builds the KProperty entries for indices 0 to 10. It rebuilds each name and signature
 * through decryptString or decryptChars, which resolve helper methods by reflection through
 * DynamicClasses and keep them in DynamicClasses.methodCache; decodeKeyString supplies those
 * method names. Companion counters stateA/stateB and counterA/counterB are rewritten modulo 128 by
 * most calls, and their parity picks between branches, so the order of earlier calls decides which
 * branch a later call takes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

/**
 * The value from SdkDefaults.current().defaultValue() is computed again for every new instance and
 * passed to BaseDecoder's constructor.
 */
class PromptState : BaseDecoder(SdkDefaults.current().defaultValue()) {
    /**
     * Each flag field is a CipherDelegate built from a pair of small ints, and no two fields share
     * a pair. The getters tell flags apart only by which field, and which entry of properties,
     * they hand to dispatch.
     */
    private val dividerPadding = CipherDelegate(0, 6)
    private val tintBlendMode = CipherDelegate(0, 5)
    private val focusFlag = CipherDelegate(0, 4)
    private val yFlag = CipherDelegate(0, 3)
    private val layoutFlag = CipherDelegate(0, 2)
    private val dragFlag = CipherDelegate(0, 1)
    private val navigationFlag = CipherDelegate(0, 0)
    private val longClickFlag = CipherDelegate(1, 7)
    private val navBarFlag = CipherDelegate(1, 6)
    private val cacheFlag = CipherDelegate(1, 5)
    private val alignmentFlag = CipherDelegate(1, 0)

    val navBarTitleEnabled: Boolean
        get() {
            // Writes stateA + 63 into stateB modulo 128; while stateA still holds its initial 1
            // this is 64. Both branches make the same dispatch call, so the parity only affects
            // the counter, not the value returned.
            val next = stateA + 63
            stateB = next % 128
            val value = if (next % 2 == 0) {
                CipherDelegate.dispatch(arrayOf(tintBlendMode, this, properties[1]), 141458836, -141458835,
                    System.identityHashCode(tintBlendMode))
            } else {
                CipherDelegate.dispatch(arrayOf(tintBlendMode, this, properties[1]), 141458836, -141458835,
                    System.identityHashCode(tintBlendMode))
            }
            // dispatch returns Any, so a result that is not a Boolean fails here with
            // ClassCastException.
            return value as Boolean
        }
    val dragEnabled: Boolean
        get() {
            val next = stateA + 101
            stateB = next % 128
            // Every dispatch call in this class uses the same pair of int constants, and the last
            // argument is the identity hash of the delegate being read.
            val value = CipherDelegate.dispatch(arrayOf(focusFlag, this, properties[2]), 141458836, -141458835,
                System.identityHashCode(focusFlag)) as Boolean
            // The value is returned only when stateA + 83 is even. With stateA at its initial 1
            // the sum is 84, so the flag comes back; an odd sum ends in NullPointerException.
            val after = stateA + 83
            stateB = after % 128
            if (after % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }
    val yEnabled: Boolean
        get() {
            val next = stateA + 121
            stateB = next % 128
            val value = if (next % 2 == 0) {
                CipherDelegate.dispatch(arrayOf(yFlag, this, properties[3]), 141458836, -141458835,
                    System.identityHashCode(yFlag))
            } else {
                CipherDelegate.dispatch(arrayOf(yFlag, this, properties[3]), 141458836, -141458835,
                    System.identityHashCode(yFlag))
            }
            return value as Boolean
        }
    val cacheEnabled: Boolean
        get() {
            val next = stateA + 69
            stateB = next % 128
            val value = if (next % 2 == 0) {
                CipherDelegate.dispatch(arrayOf(dragFlag, this, properties[5]), 141458836, -141458835,
                    System.identityHashCode(dragFlag))
            } else {
                CipherDelegate.dispatch(arrayOf(dragFlag, this, properties[3]), 141458836, -141458835,
                    System.identityHashCode(dragFlag))
            }
            return value as Boolean
        }
    val navigationEnabled: Boolean
        get() {
            val next = stateA + 113
            stateB = next % 128
            // Reads navigationFlag together with properties[6].
            val value = CipherDelegate.dispatch(arrayOf(navigationFlag, this, properties[6]), 141458836, -141458835,
                System.identityHashCode(navigationFlag)) as Boolean
            // No branch here depends on either sum. Both only advance stateB, and the second write
            // replaces the first.
            val after = stateA + 73
            stateB = after % 128
            return value
        }
    val alignmentEnabled: Boolean
        get() {
            // The counters swap roles here: stateB feeds the sum and stateA receives it. Calling
            // this getter therefore changes the stateA value that other getters use to build their
            // own sums.
            val next = stateB + 117
            stateA = next % 128
            val value = if (next % 2 == 0) {
                CipherDelegate.dispatch(arrayOf(navBarFlag, this, properties[24]), 141458836, -141458835,
                    System.identityHashCode(navBarFlag))
            } else {
                CipherDelegate.dispatch(arrayOf(navBarFlag, this, properties[8]), 141458836, -141458835,
                    System.identityHashCode(navBarFlag))
            }
            return value as Boolean
        }
    val paddingEnabled: Boolean
        get() {
            val next = stateB + 3
            stateA = next % 128
            // Reads cacheFlag together with properties[9].
            val value = CipherDelegate.dispatch(arrayOf(cacheFlag, this, properties[9]), 141458836, -141458835,
                System.identityHashCode(cacheFlag)) as Boolean
            // stateB is not changed between the two sums, so the check depends only on stateB.
            // With stateB still at 0, 95 is odd and the value is returned; an even sum throws
            // ArithmeticException.
            val after = stateB + 95
            stateA = after % 128
            if (after % 2 != 0) {
                return value
            }
            throw ArithmeticException("/ by zero")
        }
    val zEnabled: Boolean
        get() = readDelegate(arrayOf<Any?>(this), 1779043465, -1779043465, System.identityHashCode(this)) as Boolean
    val scaleEnabled: Boolean
        get() {
            val next = stateB + 17
            stateA = next % 128
            val value = CipherDelegate.dispatch(arrayOf(alignmentFlag, this, properties[10]), 141458836, -141458835,
                System.identityHashCode(alignmentFlag)) as Boolean
            // As in paddingEnabled, only stateB matters. With stateB at 0 the sum is 37, which is
            // odd, so the value is returned; an even sum throws NullPointerException.
            val after = stateB + 37
            stateA = after % 128
            if (after % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
    val layoutEnabled: Boolean
        get() = readDelegate(arrayOf<Any?>(this), 145026201, -145026200, System.identityHashCode(this)) as Boolean

    /**
     * Every field here belongs to the class, not an instance, so all PromptState objects and all
     * decoding calls share the tables and counters.
     */
    companion object {
        /**
         * Holds the byte deltas that decodeKeyString adds up. It stays null until initEncoded
         * runs.
         */
        private var encodedBytes: ByteArray? = null
        private var seedValue: Int = 0
        /**
         * keyChars is the source table that decryptString slices. keyChar is mapped into the grid
         * width used by decryptChars, and valueTable is the grid that decryptChars reads from.
         */
        private var keyChars: CharArray? = null
        private var keyChar: Char = '\u0000'
        private var valueTable: CharArray? = null
        /**
         * counterA and counterB are advanced only by the decryption routines. stateA and stateB
         * are advanced by the getters, readDelegate and the initializer.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateB: Int = 0
        private var stateA: Int = 1
        /**
         * lateinit: reading it before the assignment at the end of init throws
         * UninitializedPropertyAccessException. The companion initializer runs when the class is
         * initialized, before any instance exists, so getters always see it set.
         */
        private lateinit var properties: Array<KProperty<*>?>

        init {
            // Must run before any decrypt call, because decryptString, decryptChars and
            // decodeKeyString read the tables and seed that these two calls assign.
            initEncoded()
            initTables()
            // Slots 0 through 10 are each filled below before the array is published.
            val propertyArray = arrayOfNulls<KProperty<*>>(11)

            val out0 = arrayOfNulls<Any>(1)
            // Results come back through a one-element array and are cast to String. intern makes
            // equal names share a single instance.
            decryptString(true, intArrayOf(), "", out0)
            val name0 = (out0[0] as String).intern()
            // The lengths and shifts are built from platform calls with fixed inputs. For example,
            // complexToFloat(0) is 0.0f, its compareTo with 0.0f is 0, and the length is 23.
            val length0 = TypedValue.complexToFloat(0).compareTo(0.0f) + 23
            val shift0 = (95 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toByte()
            val sig0 = arrayOfNulls<Any>(1)
            decryptChars("", length0, shift0, sig0)
            val signature0 = (sig0[0] as String).intern()
            // Each entry follows the same pattern: a MutablePropertyReference1Impl over
            // PromptState with the rebuilt name and signature and flags 0, wrapped by
            // Reflection.mutableProperty1. The resulting KProperty is what the getters pass to
            // dispatch.
            propertyArray[0] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name0, signature0, 0))

            val length1 = ExpandableListView.getPackedPositionChild(0L) + 18
            // getTouchSlop() shr 8 is 0 for any slop below 256, which makes the shift 96.
            val shift1 = (96 - (ViewConfiguration.getTouchSlop() shr 8)).toByte()
            val out1 = arrayOfNulls<Any>(1)
            decryptChars("", length1, shift1, out1)
            val name1 = (out1[0] as String).intern()
            val length2 = View.MeasureSpec.makeMeasureSpec(0, 0) + 23
            val shift2 = ((ViewConfiguration.getEdgeSlop() shr 16) + 58).toByte()
            val sig1 = arrayOfNulls<Any>(1)
            decryptChars("", length2, shift2, sig1)
            val signature1 = (sig1[0] as String).intern()
            propertyArray[1] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name1, signature1, 0))

            // Shifting a timeout or duration right by 16 gives 0 for any value below 65536, so in
            // that case the length here is 38.
            val length3 = (ViewConfiguration.getPressedStateDuration() shr 16) + 38
            val shift3 = (54 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte()
            val out2 = arrayOfNulls<Any>(1)
            decryptChars("", length3, shift3, out2)
            val name2 = (out2[0] as String).intern()
            val sig2 = arrayOfNulls<Any>(1)
            decryptString(false, intArrayOf(), "", sig2)
            val signature2 = (sig2[0] as String).intern()
            propertyArray[2] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name2, signature2, 0))

            val length4 = TextUtils.getOffsetBefore("", 0) + 42
            val shift4 = (60 - ViewConfiguration.getScrollFriction().compareTo(0.0f)).toByte()
            val out3 = arrayOfNulls<Any>(1)
            decryptChars("", length4, shift4, out3)
            val name3 = (out3[0] as String).intern()
            val sig3 = arrayOfNulls<Any>(1)
            decryptString(false, intArrayOf(), "", sig3)
            val signature3 = (sig3[0] as String).intern()
            propertyArray[3] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name3, signature3, 0))

            val length5 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 36
            val shift5 = (TextUtils.indexOf("", '0', 0, 0) + 32).toByte()
            val out4 = arrayOfNulls<Any>(1)
            decryptChars("", length5, shift5, out4)
            val name4 = (out4[0] as String).intern()
            val length6 = TextUtils.indexOf("", "", 0, 0) + 42
            val shift6 = (SystemClock.elapsedRealtime().compareTo(0L) + 45).toByte()
            val sig4 = arrayOfNulls<Any>(1)
            decryptChars("", length6, shift6, sig4)
            val signature4 = (sig4[0] as String).intern()
            propertyArray[4] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name4, signature4, 0))

            val out5 = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), null, out5)
            val name5 = (out5[0] as String).intern()
            val sig5 = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", sig5)
            val signature5 = (sig5[0] as String).intern()
            propertyArray[5] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name5, signature5, 0))

            // Color.red(0) extracts bits 16 to 23 of 0, which is 0, so the length is 17. The same
            // zero sets shift8 to 117 and shift11 to 33 below.
            val length7 = 17 - Color.red(0)
            val shift7 = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 82).toByte()
            val out6 = arrayOfNulls<Any>(1)
            decryptChars("", length7, shift7, out6)
            val name6 = (out6[0] as String).intern()
            val length8 = 24 - android.os.Process.getElapsedCpuTime().compareTo(0L)
            val shift8 = (117 - Color.red(0)).toByte()
            val sig6 = arrayOfNulls<Any>(1)
            decryptChars("", length8, shift8, sig6)
            val signature6 = (sig6[0] as String).intern()
            propertyArray[6] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name6, signature6, 0))

            val out7 = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", out7)
            val name7 = (out7[0] as String).intern()
            val length9 = KeyEvent.normalizeMetaState(0) + 29
            // The meta-state mask is cut to its low byte before it is subtracted, and the
            // difference is cut to a byte again.
            val shift9 = (23 - KeyEvent.getModifierMetaStateMask().toByte()).toByte()
            val sig7 = arrayOfNulls<Any>(1)
            decryptChars("", length9, shift9, sig7)
            val signature7 = (sig7[0] as String).intern()
            propertyArray[7] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name7, signature7, 0))

            val length10 = 33 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val shift10 = (20 - TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f)).toByte()
            val out8 = arrayOfNulls<Any>(1)
            decryptChars("", length10, shift10, out8)
            val name8 = (out8[0] as String).intern()
            val length11 = ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 38
            val shift11 = (33 - Color.red(0)).toByte()
            val sig8 = arrayOfNulls<Any>(1)
            decryptChars("", length11, shift11, sig8)
            val signature8 = (sig8[0] as String).intern()
            propertyArray[8] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name8, signature8, 0))

            val out9 = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", out9)
            val name9 = (out9[0] as String).intern()
            val sig9 = arrayOfNulls<Any>(1)
            decryptString(false, intArrayOf(), "", sig9)
            val signature9 = (sig9[0] as String).intern()
            propertyArray[9] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name9, signature9, 0))

            val out10 = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", out10)
            val name10 = (out10[0] as String).intern()
            val length12 = 46 - SystemClock.elapsedRealtimeNanos().compareTo(0L)
            // myPid() shr 22 is 0 for any pid below 4194304, which gives a shift of 15.
            val shift12 = ((android.os.Process.myPid() shr 22) + 15).toByte()
            val sig10 = arrayOfNulls<Any>(1)
            decryptChars("", length12, shift12, sig10)
            val signature10 = (sig10[0] as String).intern()
            propertyArray[10] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PromptState::class.java, name10, signature10, 0))

            // The array is assigned only after every slot is filled, so no getter can observe a
            // partly built table.
            properties = propertyArray
            // With stateA at its initial 1 the sum is 44, which is even, so initialization
            // finishes without throwing.
            val next = stateA + 43
            stateB = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Picks one of two flag reads from a mix of the three numeric arguments.
        @JvmStatic
        fun readDelegate(args: Array<Any?>, code: Int, mask: Int, hash: Int): Any {
            // The test below mixes code, mask and hash through AND/OR/NOT combinations with
            // weights 989, -987, 988 and -988. Only the final comparison with 1 chooses the
            // branch.
            val notMask = mask.inv()
            val notHash = hash.inv()
            val result: Boolean
            if (code * 989 + mask * -987 + ((notMask or notHash or code).inv() or (code or mask or hash).inv()) * 988
                + (code or notMask) * -988
                + ((code or notHash or mask).inv() or ((hash or notMask).inv() or (code.inv() or notMask).inv())) * 988 != 1
            ) {
                // Taken when the mixed value is not 1. It reads longClickFlag with properties[7],
                // and stateB is advanced twice, the second write replacing the first.
                val instance = args[0] as PromptState
                val next = stateA + 47
                stateB = next % 128
                val delegate = instance.longClickFlag
                val value = CipherDelegate.dispatch(arrayOf(delegate, instance, properties[7]), 141458836, -141458835,
                    System.identityHashCode(delegate)) as Boolean
                val after = stateA + 39
                stateB = after % 128
                result = value
            } else {
                // Taken when the mixed value equals 1. It reads dividerPadding, with the parity of
                // stateB + 105 choosing properties[0] on an odd sum or properties[1] on an even
                // one.
                val instance = args[0] as PromptState
                val next = stateB + 105
                stateA = next % 128
                val value = if (next % 2 != 0) {
                    val delegate = instance.dividerPadding
                    CipherDelegate.dispatch(arrayOf(delegate, instance, properties[0]), 141458836, -141458835,
                        System.identityHashCode(delegate))
                } else {
                    val delegate = instance.dividerPadding
                    CipherDelegate.dispatch(arrayOf(delegate, instance, properties[1]), 141458836, -141458835,
                        System.identityHashCode(delegate))
                }
                // Both branches yield a Boolean, which is returned typed as Any; the callers cast
                // it back.
                result = value as Boolean
            }
            return result
        }

        /**
         * Sets seedValue to 115; decryptString later passes (115 ushr 1) = 57 to decodeKeyString
         * as its base.
         */
        internal fun initEncoded() {
            encodedBytes = byteArrayOf()
            seedValue = 115
        }

        internal fun initTables() {
            keyChars = charArrayOf()
            keyChar = '\u59ce'
            valueTable = charArrayOf()
        }

        // Decodes a slice of the key table: per-position substitution keyed by the bytes of key,
        // then rotation, optional reversal and a subtraction of params[2].
        private fun decryptString(reverse: Boolean, params: IntArray, key: String?, out: Array<Any?>) {
            val next = counterA + 117
            counterB = next % 128
            // A null key gives null keyBytes, which skips the per-character chaining stage
            // completely.
            val keyBytes = key?.toByteArray(charset(""))
            // The holder is handed to reflective calls, so its index can be changed outside this
            // function.
            val holder = IndexHolder()
            // params layout: [0] is the start offset in the mapped table, [1] the output length,
            // [2] the amount subtracted in the last stage, and [3] the rotation count.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // Before slicing, every char of keyChars is mapped through a one-int reflective
            // method. If keyChars is null, source stays null.
            var source = keyChars
            if (source != null) {
                val size = source.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val c = source[i]
                    mapped[i] = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = DynamicClasses.methodCache
                        // Cache pattern used by every reflective call here: look up the int key,
                        // and on a miss load the class, rebuild the method name, call getMethod
                        // and store the result. Later calls skip the loading.
                        var method = cache.get(436394827)
                        if (method == null) {
                            val clazz = DynamicClasses.load(SystemClock.elapsedRealtimeNanos().compareTo(0L) + 50,
                                ((ViewConfiguration.getTouchSlop() shr 8) + 15254).toChar(),
                                TextUtils.lastIndexOf("", '0') + 425) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // Base (115 ushr 1) = 57 makes decodeKeyString start from 122 - 57 =
                            // 65.
                            decodeKeyString((seedValue ushr 1).toByte().toInt(), 0, 0, name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(436394827, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and e itself is rethrown when there is no cause.
                        throw e.cause ?: e
                    }
                }
                source = mapped
            }
            var result = CharArray(length)
            // System.arraycopy throws IndexOutOfBoundsException unless start + length fits inside
            // the mapped source.
            System.arraycopy(source, start, result, 0, length)
            if (keyBytes != null) {
                val decoded = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        result = decoded
                        break
                    }
                    val step = counterB + 77
                    counterA = step % 128
                    // The parity of counterB + 77 decides whether a key byte of 0 or a key byte of
                    // 1 selects the first method (cache key 927710185). Any other byte goes to the
                    // second method (2014389375).
                    val matches = if (step % 2 != 0) keyBytes[index].toInt() == 0 else keyBytes[index].toInt() == 1
                    if (matches) {
                        val c = result[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(c.code, previous.code)
                            val cache = DynamicClasses.methodCache
                            var method = cache.get(927710185)
                            if (method == null) {
                                val base = TextUtils.lastIndexOf("", '0', 0) + 35
                                val clazz = DynamicClasses.load(base,
                                    (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toChar(),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1194) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeKeyString(54, 0, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                method = clazz.getMethod(name[0] as String, intType, intType)
                                cache.put(927710185, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val c = result[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(c.code, previous.code)
                            val cache = DynamicClasses.methodCache
                            var method = cache.get(2014389375)
                            if (method == null) {
                                val base = (ViewConfiguration.getTouchSlop() shr 8) + 69
                                val seed = ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 32226).toChar()
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val clazz = DynamicClasses.load(base, seed, 933 - packed.compareTo(0L)) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeKeyString(0, 0, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                method = clazz.getMethod(name[0] as String, intType, intType)
                                cache.put(2014389375, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Read back at holder.index, which is the slot just written, so the next char
                    // chains from it.
                    previous = decoded[holder.index]
                    // Nothing else in this loop changes holder.index. The loop advances, and
                    // eventually ends, only through this reflective call that receives the holder
                    // twice.
                    try {
                        val args = arrayOf<Any?>(holder, holder)
                        val cache = DynamicClasses.methodCache
                        var method = cache.get(625315228)
                        if (method == null) {
                            method = (DynamicClasses.load(51 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                TextUtils.indexOf("", '0') + 42) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(625315228, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var position: Int
            // Left rotation by params[3]. For length 5 and rotation 2, split is 3: copy[0..1]
            // moves to result[3..4] and copy[2..4] to result[0..2], turning abcde into cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                position = 0
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            } else {
                position = 0
            }
            // reversed[p] takes result[length - p - 1], so the first and last chars swap and so on
            // inward.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    holder.index = position
                    position = holder.index
                    if (position >= length) {
                        result = reversed
                        break
                    }
                    reversed[position] = result[length - position - 1]
                    position++
                }
            }
            // Subtracts params[2] from each char. When counterB + 67 is odd the loop starts at
            // index 1, and the first char is left unchanged.
            if (shift > 0) {
                val step = counterB + 67
                counterA = step % 128
                var index: Int
                if (step % 2 != 0) {
                    index = 1
                } else {
                    index = 0
                }
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    result[index] = (result[index].code - params[2]).toChar()
                    index++
                }
            }
            out[0] = String(result)
        }

        // Reverses a digraph substitution over the value table, then removes the XOR mask.
        private fun decryptChars(key: String?, length: Int, shift: Byte, out: Array<Any?>) {
            val chars: CharArray?
            if (key != null) {
                chars = key.toCharArray()
                val step = counterB + 27
                counterA = step % 128
            } else {
                chars = null
            }
            // state carries the pair index, the two chars and their row and column fields between
            // this function and the reflective helpers that receive it.
            val state = PairCipherState()
            // Every entry of valueTable is mapped through the same one-int method (cache key
            // -2089971396) before it is used as a grid.
            var table = valueTable
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                var i = 0
                while (i < size) {
                    val c = table[i]
                    mapped[i] = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = DynamicClasses.methodCache
                        var method = cache.get(-2089971396)
                        if (method == null) {
                            val clazz = DynamicClasses.load(AndroidCharacter.getMirror('0').code - 10,
                                (58892 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                                View.resolveSize(0, 0) + 2037) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeKeyString(6, 0, 0, name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-2089971396, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    i++
                    val step = counterA + 83
                    counterB = step % 128
                }
                table = mapped
            }
            // keyChar goes through that same method, and the result serves as the grid's row
            // width: a cell at row r and column c sits at r * width + c.
            val width: Char = try {
                val args = arrayOf<Any?>(keyChar.code)
                val cache = DynamicClasses.methodCache
                var method = cache.get(-2089971396)
                if (method == null) {
                    val clazz = DynamicClasses.load(38 - TextUtils.getTrimmedLength(""),
                        (TextUtils.indexOf("", "", 0, 0) + 58892).toChar(),
                        View.combineMeasuredStates(0, 0) + 2037) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeKeyString(6, 0, 0, name)
                    method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-2089971396, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            val limit: Int
            // Even lengths are decoded entirely as pairs. For an odd length on an even counter
            // step, the last char is handled alone by subtracting shift and is left out of the
            // pair loop.
            if (length % 2 == 0) {
                limit = length
            } else {
                val step = counterB + 23
                counterA = step % 128
                if (step % 2 != 0) {
                    limit = length + 50
                    output[limit] = (chars!![limit].code shl shift.toInt()).toChar()
                } else {
                    limit = length - 1
                    output[limit] = (chars!![limit].code - shift).toChar()
                }
            }
            // Pairs are decoded from state.index 0 in steps of 2 up to limit.
            if (limit > 1) {
                state.index = 0
                val step = counterB + 71
                counterA = step % 128
                while (true) {
                    var index = state.index
                    if (index >= limit) {
                        break
                    }
                    val first = chars!![index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    // Two identical chars are not looked up in the grid; shift is simply
                    // subtracted from both.
                    if (first == second) {
                        output[index] = (first.code - shift).toChar()
                        index++
                        output[index] = (second.code - shift).toChar()
                    } else {
                        // secondColumn is read from state after this call, which also receives
                        // state. A match between the returned column and secondColumn selects the
                        // same-column case.
                        val computedColumn = try {
                            val args = arrayOf<Any?>(state, state, width.code, state, state, width.code, state, state,
                                width.code, state, state, width.code, state)
                            val cache = DynamicClasses.methodCache
                            var method = cache.get(-2029485309)
                            if (method == null) {
                                val clazz = DynamicClasses.load(47 - TextUtils.lastIndexOf("", '0', 0),
                                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2728) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeKeyString(8, 0, 0, name)
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java)
                                method = clazz.getMethod(name[0] as String, *types)
                                cache.put(-2029485309, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        if (computedColumn == secondColumn) {
                            val tableIndex = try {
                                val args = arrayOf<Any?>(state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state)
                                val cache = DynamicClasses.methodCache
                                var method = cache.get(1124461150)
                                if (method == null) {
                                    val clazz = DynamicClasses.load(52 - ExpandableListView.getPackedPositionChild(0L),
                                        TextUtils.getTrimmedLength("").toChar(),
                                        TextUtils.getOffsetBefore("", 0) + 1053) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeKeyString(10, 0, 0, name)
                                    val intType = Int::class.javaPrimitiveType
                                    val types = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                        intType, Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java)
                                    method = clazz.getMethod(name[0] as String, *types)
                                    cache.put(1124461150, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // In the same-column case the first char's index comes from the second
                            // reflective call, while the second is read directly from secondRow
                            // and secondColumn.
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val target = state.index
                            output[target] = table!![tableIndex]
                            output[target + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                val rowStep = counterB + 47
                                counterA = rowStep % 128
                                // In the same-row case both columns move one step left, wrapping
                                // around. With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4, and
                                // column 3 becomes 2.
                                val firstColumn = (state.firstColumn + width.code - 1) % width.code
                                state.firstColumn = firstColumn
                                val shiftedSecond = (secondColumn + width.code - 1) % width.code
                                state.secondColumn = shiftedSecond
                                val target = state.index
                                output[target] = table!![firstRow * width.code + firstColumn]
                                output[target + 1] = table[secondRow * width.code + shiftedSecond]
                            } else {
                                // Rectangle case: each char takes the other's column. With width
                                // 5, rows 1 and 3 and columns 2 and 4, the output is table[1*5+4 =
                                // 9] followed by table[3*5+2 = 17].
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val target = state.index
                                output[target] = table!![firstRow * width.code + secondColumn]
                                output[target + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Moves to the next pair. Each branch above writes exactly the two slots at
                    // the old index.
                    state.index += 2
                }
            }
            // XOR with a fixed value undoes itself, so this stage removes a mask applied the same
            // way. It also covers the odd trailing char.
            for (i in 0 until length) {
                output[i] = (output[i].code xor 0x359a).toChar()
            }
            out[0] = String(output)
        }

        // Rebuilds a reflective method name from the running sum of the encoded bytes.
        private fun decodeKeyString(base: Int, start: Short, length: Short, out: Array<Any?>) {
            // Every call here passes start 0 and length 0, giving index 4, size 1 and last 0.
            var index = start * 2 + 4
            val size = 1 - length * 3
            val data = encodedBytes
            // For base 6 the first byte is 122 - 6 = 116; for base 54 it is 68.
            var value = 122 - base
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // Without encodedBytes the start value becomes index + last instead of 122 - base, and
            // index moves forward by one.
            if (data == null) {
                value = index + last
                index++
                position = -1
            }
            // The first byte is stored before any data is read, so with size 1 the function
            // returns after one step without touching encodedBytes.
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte is masked to 0..255 and widened into one char, so negative bytes
                    // map to chars 128..255.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each further byte is the previous value plus the next signed byte of
                // encodedBytes, a running sum.
                value += data!![index]
                index++
            }
        }
    }
}
