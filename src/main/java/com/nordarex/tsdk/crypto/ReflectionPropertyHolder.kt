/*
 * Builds six Kotlin property references once, when the class loads, and lets instance methods each
 * pass one CipherDelegate, this object, one of those references and a Boolean to
 * CipherDelegate.dispatchSetValue. The names and JVM signatures of the references are decoded at
 * runtime from key tables held in the companion. Decoding runs through static methods found by
 * reflection and cached in MethodCache.methods under fixed integer keys, so each one is resolved
 * once and then reused. The companion's init must fill the key tables before any decode routine
 * runs, because every routine reads them. Two counters modulo 128, shared by all instances,
 * advance on most calls, and in some methods they choose which reference or value is passed.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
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
 * Passes the storage returned by StorageProvider.current().storage() to BaseDecoder at
 * construction; the counters and references used below live in the companion, so every instance
 * shares them.
 */
class ReflectionPropertyHolder : BaseDecoder(
    StorageProvider.current().storage()
) {

    /**
     * Each delegate is paired with one property reference at call time and also supplies its
     * identity hash code as the last dispatch argument; the six differ only in the second
     * constructor argument.
     */
    private val focusDelegate = CipherDelegate(0, 7)
    private val tintDelegate = CipherDelegate(0, 6)
    private val yDelegate = CipherDelegate(0, 5)
    private val xDelegate = CipherDelegate(0, 4)
    private val navDelegate = CipherDelegate(0, 3)
    private val animDelegate = CipherDelegate(0, 2)

    /**
     * Chooses the reference and value by parity. After init stateIndex is 59, so 59 + 31 = 90 is
     * even and the call passes properties[0] with true; an odd sum passes properties[1] with
     * false. The two integer constants in every dispatch here are negations of each other.
     */
    fun navBarTitle() {
        val i = stateIndex + 31
        // Only stateIndexOut is written, and stateIndex is left as it was, so repeated calls keep
        // taking the same branch until layoutAnim moves stateIndex.
        stateIndexOut = i % 128
        if (i % 2 == 0) {
            CipherDelegate.dispatchSetValue(
                arrayOf<Any?>(focusDelegate, this, properties[0], true),
                -1114971179,
                1114971179,
                System.identityHashCode(focusDelegate)
            )
        } else {
            CipherDelegate.dispatchSetValue(
                arrayOf<Any?>(focusDelegate, this, properties[1], false),
                -1114971179,
                1114971179,
                System.identityHashCode(focusDelegate)
            )
        }
    }

    /**
     * Forwards the caller's value with tintDelegate and properties[1], then checks the parity of
     * stateIndex + 103. With the post-init stateIndex of 59 the sum is 162, which is even, so the
     * method returns; an odd sum ends the call with a NullPointerException after the dispatch has
     * already run.
     */
    fun setFocus(value: Boolean) {
        val i = stateIndex + 125
        stateIndexOut = i % 128
        CipherDelegate.dispatchSetValue(
            arrayOf<Any?>(tintDelegate, this, properties[1], value),
            -1114971179,
            1114971179,
            System.identityHashCode(tintDelegate)
        )
        val i2 = stateIndex + 103
        stateIndexOut = i2 % 128
        if (i2 % 2 == 0) return
        throw NullPointerException()
    }

    /**
     * Uses the same parity scheme as navBarTitle, with yDelegate: 59 + 71 = 130 is even and gives
     * properties[2] with true, while an odd sum gives properties[3] with false.
     */
    fun drag() {
        val i = stateIndex + 71
        stateIndexOut = i % 128
        if (i % 2 == 0) {
            CipherDelegate.dispatchSetValue(
                arrayOf<Any?>(yDelegate, this, properties[2], true),
                -1114971179,
                1114971179,
                System.identityHashCode(yDelegate)
            )
        } else {
            CipherDelegate.dispatchSetValue(
                arrayOf<Any?>(yDelegate, this, properties[3], false),
                -1114971179,
                1114971179,
                System.identityHashCode(yDelegate)
            )
        }
    }

    /**
     * Always passes properties[4] with true; the parity of the first sum is computed but no branch
     * depends on it.
     */
    fun layoutAnim() {
        val i = stateIndex + 71
        stateIndexOut = i % 128
        CipherDelegate.dispatchSetValue(
            arrayOf<Any?>(navDelegate, this, properties[4], true),
            -1114971179,
            1114971179,
            System.identityHashCode(navDelegate)
        )
        // Apart from init, this is the only place that writes stateIndex. Traced from the
        // post-init state: stateIndexOut becomes (59 + 71) mod 128 = 2, so stateIndex becomes 77,
        // and the next navBarTitle sum is 108, which is still even.
        val i2 = stateIndexOut + 75
        stateIndex = i2 % 128
    }

    /**
     * Touches neither counter, so calling it never changes which branch navBarTitle, setFocus or
     * drag takes.
     */
    fun setEnabled(value: Boolean) {
        CipherDelegate.dispatchSetValue(
            arrayOf<Any?>(xDelegate, this, properties[3], value),
            -1114971179,
            1114971179,
            System.identityHashCode(xDelegate)
        )
    }

    /**
     * Like setEnabled, it leaves both counters untouched, and it is the only caller that uses
     * properties[5].
     */
    fun setVisible(value: Boolean) {
        CipherDelegate.dispatchSetValue(
            arrayOf<Any?>(animDelegate, this, properties[5], value),
            -1114971179,
            1114971179,
            System.identityHashCode(animDelegate)
        )
    }

    companion object {
        /**
         * Holds the increments that decodeKeyString adds as running sums; initKeys sets it.
         */
        private var keyBytes: ByteArray? = null
        /**
         * initKeys changes this to 28; decodeChars derives a decodeKeyString offset from it as
         * keyOffset - 5.
         */
        private var keyOffset: Int = 0
        /**
         * Source for decodeChars, read at offset + position, so offset + count must stay within
         * its size.
         */
        private var keyCharsB: CharArray? = null
        /**
         * Passed unchanged as the seed argument to the second helper in decodeChars.
         */
        private var keyLong: Long = 0L
        /**
         * Table for decodeString; each call maps a fresh copy, so this array keeps the contents
         * setupKeys gave it.
         */
        private var keyChars: CharArray? = null
        /**
         * sequenceCounter and auxCounter are counters modulo 128 advanced by the decode routines;
         * decodeChars picks its branch from the parity of sequenceCounter + 87.
         */
        private var sequenceCounter: Int = 0
        private var auxCounter: Int = 0
        /**
         * stateIndexOut and stateIndex are the counters read by the instance methods; init ends
         * with stateIndex at (0 + 59) mod 128 = 59.
         */
        private var stateIndexOut: Int = 0
        private var stateIndex: Int = 0
        /**
         * Six references built in init and indexed 0 to 5; each instance method reads one or two
         * fixed slots.
         */
        private val properties: Array<KProperty<*>?>

        /**
         * Order matters: initKeys and setupKeys fill keyBytes, keyChars and keyCharsB before the
         * six decode steps below read them, and the counters are reset between those two calls.
         */
        init {
            keyOffset = 0
            initKeys()
            sequenceCounter = 0
            auxCounter = 1
            stateIndexOut = 0
            stateIndex = 1
            setupKeys()
            // Each slot gets a MutablePropertyReference1Impl on this class built from a decoded
            // name and signature, interned so that equal decoded values share one String instance,
            // and passed through Reflection.mutableProperty1 before storage.
            val propertyArray = arrayOfNulls<KProperty<*>>(6)

            val nameOut0 = arrayOfNulls<Any>(1)
            decodeString(true, intArrayOf(), "", nameOut0)
            val name0 = (nameOut0[0] as String).intern()
            val signatureOut0 = arrayOfNulls<Any>(1)
            decodeString(false, intArrayOf(), "", signatureOut0)
            val signature0 = (signatureOut0[0] as String).intern()
            propertyArray[0] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(ReflectionPropertyHolder::class.java, name0, signature0, 0)
            )

            // Slots 1 to 4 mix the two decoders: decodeChars takes an offset, a base character and
            // a count built from platform calls plus constants, while decodeString takes a reverse
            // flag.
            val offset1 = TextUtils.indexOf("", "")
            val base1 = ((KeyEvent.getMaxKeyCode() shr 16) + 14787).toChar()
            val count1 = (KeyEvent.getMaxKeyCode() shr 16) + 39
            val nameOut1 = arrayOfNulls<Any>(1)
            decodeChars(offset1, base1, count1, nameOut1)
            val name1 = (nameOut1[0] as String).intern()
            val signatureOut1 = arrayOfNulls<Any>(1)
            decodeString(false, intArrayOf(), "", signatureOut1)
            val signature1 = (signatureOut1[0] as String).intern()
            propertyArray[1] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(ReflectionPropertyHolder::class.java, name1, signature1, 0)
            )

            val offset2 = 39 - TextUtils.getOffsetBefore("", 0)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val base2 = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
            val count2 = ExpandableListView.getPackedPositionGroup(0L) + 35
            val nameOut2 = arrayOfNulls<Any>(1)
            decodeChars(offset2, base2, count2, nameOut2)
            val name2 = (nameOut2[0] as String).intern()
            val signatureOut2 = arrayOfNulls<Any>(1)
            decodeString(true, intArrayOf(), "", signatureOut2)
            val signature2 = (signatureOut2[0] as String).intern()
            propertyArray[2] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(ReflectionPropertyHolder::class.java, name2, signature2, 0)
            )

            val nameOut3 = arrayOfNulls<Any>(1)
            decodeString(false, intArrayOf(), "", nameOut3)
            val name3 = (nameOut3[0] as String).intern()
            val offset3 = View.MeasureSpec.getSize(0) + 74
            val base3 = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
            val count3 = 42 - TextUtils.indexOf("", '0')
            val signatureOut3 = arrayOfNulls<Any>(1)
            decodeChars(offset3, base3, count3, signatureOut3)
            val signature3 = (signatureOut3[0] as String).intern()
            propertyArray[3] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(ReflectionPropertyHolder::class.java, name3, signature3, 0)
            )

            val nameOut4 = arrayOfNulls<Any>(1)
            decodeString(true, intArrayOf(), "", nameOut4)
            val name4 = (nameOut4[0] as String).intern()
            val offset4 = 116 - TextUtils.indexOf("", '0')
            val base4 = (TextUtils.indexOf("", '0', 0) + 40213).toChar()
            val count4 = TextUtils.getCapsMode("", 0, 0) + 45
            val signatureOut4 = arrayOfNulls<Any>(1)
            decodeChars(offset4, base4, count4, signatureOut4)
            val signature4 = (signatureOut4[0] as String).intern()
            propertyArray[4] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(ReflectionPropertyHolder::class.java, name4, signature4, 0)
            )

            val nameOut5 = arrayOfNulls<Any>(1)
            decodeString(true, intArrayOf(), "", nameOut5)
            val name5 = (nameOut5[0] as String).intern()
            val signatureOut5 = arrayOfNulls<Any>(1)
            decodeString(false, intArrayOf(), "", signatureOut5)
            val signature5 = (signatureOut5[0] as String).intern()
            propertyArray[5] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(ReflectionPropertyHolder::class.java, name5, signature5, 0)
            )

            // The array is assigned to the val only after all six slots are filled.
            properties = propertyArray
            // stateIndexOut is still 0 here, so stateIndex ends at 59 for the first instance call.
            val i7 = stateIndexOut + 59
            stateIndex = i7 % 128
        }

        /**
         * Called from init after the counters are reset; keyLong later serves as the seed for the
         * second helper in decodeChars.
         */
        @JvmStatic
        internal fun setupKeys() {
            keyChars = charArrayOf()
            keyLong = -8034906058416391802L
            keyCharsB = charArrayOf()
        }

        /**
         * Runs first in init and overwrites the keyOffset of 0 set just before it, so keyOffset is
         * 28 afterwards.
         */
        @JvmStatic
        internal fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 28
        }

        // Decodes count characters of keyCharsB starting at offset through reflectively resolved
        // helpers; the result is stored in out[0].
        private fun decodeChars(offset: Int, base: Char, count: Int, out: Array<Any?>) {
            // Two passes share one IndexHolder: the first fills values with one long per
            // character, and the second narrows them into chars. Neither loop increments
            // holder.index itself; both rely on the helper cached under key -9173745, called with
            // the holder as both arguments, to move it forward.
            val holder = IndexHolder()
            val values = LongArray(count)
            holder.index = 0
            while (holder.index < count) {
                val position = holder.index
                val encoded = keyCharsB!![offset + position]
                // Each helper is looked up once. On a cache miss the class comes from
                // MethodCache.resolveClass and the method name from decodeKeyString, and the
                // Method is stored so that later characters skip the lookup.
                val raw = try {
                    val args = arrayOf<Any?>(encoded.code)
                    val methods = MethodCache.methods
                    var method = methods[1073987954]
                    if (method == null) {
                        val classIndex = TextUtils.lastIndexOf("", '0', 0, 0) + 36
                        val classKey = (KeyEvent.keyCodeFromString("") + 54922).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = MethodCache.resolveClass(
                            classIndex,
                            classKey,
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2692
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyString(22.toByte(), 0, 0.toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methods[1073987954] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception thrown by the helper in
                    // InvocationTargetException; rethrowing the cause surfaces the helper's own
                    // exception, while other failures, such as lookup errors, are rethrown as they
                    // are.
                    throw e.cause ?: e
                }
                // The second helper receives the first result, the character index, keyLong and
                // the code of base, in that argument order, matching the long, long, long, int
                // signature it is looked up with.
                val step = holder.index.toLong()
                val seed = keyLong
                val mixed = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = base.code
                    args[2] = seed
                    args[1] = step
                    args[0] = raw
                    val methods = MethodCache.methods
                    var method = methods[1625422853]
                    if (method == null) {
                        val cls = MethodCache.resolveClass(
                            47 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (60671 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            2431 - Color.green(0)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyString((keyOffset - 5).toByte(), 0, 0.toByte(), nameOut)
                        val longType = Long::class.javaPrimitiveType
                        method = cls.getMethod(
                            nameOut[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methods[1625422853] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                // Called with the holder in both argument positions; its effect on holder.index is
                // the only thing that ends this loop.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    val methods = MethodCache.methods
                    var method = methods[-9173745]
                    if (method == null) {
                        val classIndex = TextUtils.lastIndexOf("", '0') + 39
                        val classKey = View.MeasureSpec.getMode(0).toChar()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = MethodCache.resolveClass(
                            classIndex,
                            classKey,
                            896 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyString(21.toByte(), 0, 0.toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(count)
            holder.index = 0
            while (true) {
                val position = holder.index
                if (position >= count) {
                    out[0] = String(chars)
                    return
                }
                // The branch depends on the parity of sequenceCounter + 87, and the sum mod 128
                // goes into auxCounter. The odd branch then adds 5, so one pass moves
                // sequenceCounter by 92 mod 128 and keeps its parity: starting from 0 it goes to
                // 92 and then 56, so every character takes the odd branch. The even branch ends
                // with a NullPointerException.
                val counter = sequenceCounter + 87
                auxCounter = counter % 128
                if (counter % 2 != 0) {
                    // toInt().toChar() keeps the low 16 bits; for example a value of 65601
                    // (0x10041) becomes char code 65.
                    chars[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val methods = MethodCache.methods
                        var method = methods[-9173745]
                        if (method == null) {
                            // These class-lookup arguments are written differently from those in
                            // the first loop but fill the same cache key, so whichever call misses
                            // first stores the Method for both.
                            val cls = MethodCache.resolveClass(
                                Drawable.resolveOpacity(0, 0) + 38,
                                View.getDefaultSize(0, 0).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 897
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyString(21.toByte(), 0, 0.toByte(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val next = auxCounter + 5
                    sequenceCounter = next % 128
                } else {
                    chars[position] = values[position].toInt().toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val methods = MethodCache.methods
                        var method = methods[-9173745]
                        if (method == null) {
                            val cls = MethodCache.resolveClass(
                                Color.red(0) + 38,
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                896 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyString(21.toByte(), 0, 0.toByte(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[-9173745] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
            }
        }

        // Decodes a slice of keyChars described by params (start, length, shift, rotation);
        // mask selects the per-character transform and reverse flips the result, stored in out[0].
        private fun decodeString(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // The steps run in a fixed order: map a copy of keyChars, slice it, apply the optional
            // mask chain, rotate left, optionally reverse, then subtract. Both counters advance
            // along the way.
            val counter = sequenceCounter + 125
            var next = counter % 128
            auxCounter = next
            // The mask's bytes are indexed by output position in the mask step, so a non-null mask
            // needs at least length bytes.
            val bytes: ByteArray? = if (mask != null) {
                next += 111
                sequenceCounter = next % 128
                (mask as java.lang.String).getBytes("")
            } else {
                null
            }
            val holder = IndexHolder()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = keyChars
            // Maps every entry of the table into a new array, even though only start until start +
            // length is kept afterwards.
            if (table != null) {
                val tableCounter = sequenceCounter + 33
                auxCounter = tableCounter % 128
                val size = table.size
                val decodedTable = CharArray(size)
                for (i in 0 until size) {
                    val encoded = table[i]
                    val decoded = try {
                        val args = arrayOf<Any?>(encoded.code)
                        val methods = MethodCache.methods
                        var method = methods[436394827]
                        if (method == null) {
                            val cls = MethodCache.resolveClass(
                                51 - Color.alpha(0),
                                ((ViewConfiguration.getTapTimeout() shr 16) + 15254).toChar(),
                                Drawable.resolveOpacity(0, 0) + 424
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyString(57.toByte(), 0, 0.toByte(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[436394827] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[i] = decoded
                }
                table = decodedTable
            }
            var chars = CharArray(length)
            // Copies length entries from start; if start + length exceeds the table size,
            // System.arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val maskCounter = sequenceCounter + 113
                auxCounter = maskCounter % 128
                val masked = CharArray(length)
                holder.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = holder.position
                    if (position >= length) {
                        chars = masked
                        break
                    }
                    // A mask byte of exactly 1 selects the helper under key 927710185, and any
                    // other value selects the one under 2014389375; both take the current and
                    // previous char codes, in that order.
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = MethodCache.methods
                            var method = methods[927710185]
                            if (method == null) {
                                val classIndex = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34
                                val classKey = TextUtils.indexOf("", "", 0, 0).toChar()
                                val uptime = SystemClock.uptimeMillis()
                                val cls = MethodCache.resolveClass(
                                    classIndex,
                                    classKey,
                                    1195 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeKeyString(54.toByte(), 0, 0.toByte(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(nameOut[0] as String, intType, intType)
                                methods[927710185] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[position] = decoded
                    } else {
                        val current = chars[position]
                        val decoded = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = MethodCache.methods
                            var method = methods[2014389375]
                            if (method == null) {
                                val cls = MethodCache.resolveClass(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 69,
                                    (KeyEvent.getDeadChar(0, 0) + 32226).toChar(),
                                    TextUtils.indexOf("", '0', 0) + 935
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeKeyString(0.toByte(), 0, 0.toByte(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(nameOut[0] as String, intType, intType)
                                methods[2014389375] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        masked[position] = decoded
                    }
                    // Read after masked is written, so previous holds this position's output. The
                    // helper under key 625315228 is called next with the holder, and it is the
                    // only step here that can move holder.position.
                    previous = masked[holder.position]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val methods = MethodCache.methods
                        var method = methods[625315228]
                        if (method == null) {
                            method = (MethodCache.resolveClass(
                                51 - TextUtils.getCapsMode("", 0, 0),
                                Color.alpha(0).toChar(),
                                41 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[625315228] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left: copy[rotation until length] goes first, then copy[0 until rotation].
            // With 'abcde' and rotation 2, split is 3 and the result is 'cdeab'. A rotation larger
            // than length makes split negative, and arraycopy then throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, and the two do not commute: 'abcde' rotated by 2 and
            // then reversed gives 'baedc'. Each step also sets sequenceCounter to (auxCounter +
            // 51) mod 128.
            if (reverse) {
                val reversed = CharArray(length)
                holder.position = 0
                while (true) {
                    var position = holder.position
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                    holder.position = position
                    val reverseCounter = auxCounter + 51
                    sequenceCounter = reverseCounter % 128
                }
                chars = reversed
            }
            // Subtracts params[2] from every char code, so 'd' with shift 3 becomes 'a'; a zero or
            // negative shift skips this step.
            if (shift > 0) {
                var position = 0
                while (true) {
                    holder.position = position
                    position = holder.position
                    if (position >= length) {
                        break
                    }
                    chars[position] = chars[position] - params[2]
                    position++
                }
            }
            out[0] = String(chars)
        }

        // Builds a short name from keyBytes as running sums; the result is stored in out[0].
        private fun decodeKeyString(offset: Byte, seed: Int, adjust: Byte, out: Array<Any?>) {
            // With seed 0 the length is 1 and last is 0, so one byte equal to 122 - offset is
            // written and the loop returns before keyBytes is read. Longer results add one
            // keyBytes entry per extra byte, starting at index adjust * 3 + 4. If keyBytes is
            // null, value is replaced by last + index and index moves up by one first.
            var value = 122 - offset
            val length = 1 - seed * 2
            val table = keyBytes
            var index = adjust * 3 + 4
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            if (table == null) {
                value = last + index
                index++
            }
            while (true) {
                result[position] = value.toByte()
                val nextPosition = position + 1
                if (position == last) {
                    // ISO_8859_1 maps each byte to the char with the same unsigned value, so a
                    // running sum truncated by toByte gives codes from 0 to 255.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![index]
                index++
                position = nextPosition
                value = step + value
            }
        }
    }
}
