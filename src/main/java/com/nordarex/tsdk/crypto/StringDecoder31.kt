/*
 * Holds five values behind delegate objects and reads its contents from a byte array through its
 * ByteBufferBase parent. Each getter or setter passes its delegate, this instance and one entry of
 * the shared pages array to a static dispatch on Context or ByteRangeCopier. Getters pass three
 * arguments and setters add a fourth, the new value. The companion's init fills pages with five
 * Kotlin property references whose names and signatures are decoded at class load, so
 * initByteTable and initKeys must run before the first decode. The companion's own dispatch routes
 * toString and readFrom by the sum of two numbers.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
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
 * The parent is built with a key taken from ComponentRegistry's value qualifier before any field
 * here is set.
 */
class StringDecoder31 : ByteBufferBase(ComponentRegistry.getValueQualifier().key()) {
    /**
     * Each delegate pairs with the pages entry at the same position: first with pages[0], second
     * with pages[1], third with pages[2], bufferDelegate with pages[3] and fourth with pages[4].
     */
    private val firstDelegate: Context<*>
    private val secondDelegate: Context<*>
    private val thirdDelegate: Context<*>
    private val bufferDelegate: ByteRangeCopier
    private val fourthDelegate: Context<*>

    init {
        // The Context objects get the first arguments 0, 1, 2 and then 5, and ByteRangeCopier(3,
        // 4) sits between them. Three adapters come from a companion dispatch cast to
        // ValueAdapter, so a result of another type fails here with ClassCastException.
        val adapter = Page1.Companion.dispatch(arrayOf<Any?>(), 693057135, -693057135,
                System.currentTimeMillis().toInt()) as ValueAdapter
        this.firstDelegate = Context<Page1>(0, 7, 0, adapter)
        val adapter1 = Page2.Companion.adapter()
        this.secondDelegate = Context<Page2>(1, 7, 0, adapter1)
        val adapter2 = Page3.Companion.dispatch(arrayOf<Any?>(), 1565698753, -1565698753,
                System.currentTimeMillis().toInt()) as ValueAdapter
        this.thirdDelegate = Context<Page3>(2, 7, 0, adapter2)
        this.bufferDelegate = ByteRangeCopier(3, 4)
        val adapter3 = Terminal.Companion.dispatch(arrayOf<Any?>(), 1403365560, -1403365560,
                System.currentTimeMillis().toInt()) as ValueAdapter
        this.fourthDelegate = Context<Terminal>(5, 7, 0, adapter3)
    }

    /**
     * Casts the delegate's result to Page1, so a value of another type fails with
     * ClassCastException in this method rather than later.
     */
    fun layoutPageA(): Page1 {
        val counter = phase + 63
        phaseAlt = counter % 128
        val value = Context.dispatch(arrayOf<Any?>(this.firstDelegate, this, pages[0]), -954497719, 954497720,
                System.identityHashCode(this.firstDelegate))
        return value as Page1
    }

    /**
     * Uses the same delegate and pages entry as layoutPageA, but with a different selector pair
     * and the new value as a fourth argument.
     */
    fun setPageA(size: Page1) {
        val counter = phase + 121
        phaseAlt = counter % 128
        Context.dispatch(arrayOf<Any?>(this.firstDelegate, this, pages[0], size), 1052862312, -1052862312,
                System.identityHashCode(this.firstDelegate))
        val counter1 = phaseAlt + 113
        phase = counter1 % 128
    }

    /**
     * Works like layoutPageA, using the second delegate and pages[1], and casts the result to
     * Page2.
     */
    fun navPageB(): Page2 {
        val counter = phase + 65
        phaseAlt = counter % 128
        val x = Context.dispatch(arrayOf<Any?>(this.secondDelegate, this, pages[1]), -954497719, 954497720,
                System.identityHashCode(this.secondDelegate)) as Page2
        val counter1 = phaseAlt + 51
        phase = counter1 % 128
        return x
    }

    /**
     * Writes through the second delegate with pages[1] and the new value.
     */
    fun setPageB(x: Page2) {
        val counter = phase + 115
        phaseAlt = counter % 128
        Context.dispatch(arrayOf<Any?>(this.secondDelegate, this, pages[1], x), 1052862312, -1052862312,
                System.identityHashCode(this.secondDelegate))
        val counter1 = phaseAlt + 67
        phase = counter1 % 128
    }

    /**
     * Reads through the third delegate with pages[2] and casts the result to Page3.
     */
    fun pageC(): Page3 {
        val counter = phaseAlt + 89
        phase = counter % 128
        val checked = Context.dispatch(arrayOf<Any?>(this.thirdDelegate, this, pages[2]), -954497719, 954497720,
                System.identityHashCode(this.thirdDelegate)) as Page3
        val counter1 = phase + 53
        phaseAlt = counter1 % 128
        return checked
    }

    /**
     * Writes through the third delegate with pages[2] and the new value.
     */
    fun setPageC(checked: Page3) {
        val counter = phaseAlt + 31
        phase = counter % 128
        Context.dispatch(arrayOf<Any?>(this.thirdDelegate, this, pages[2], checked), 1052862312, -1052862312,
                System.identityHashCode(this.thirdDelegate))
        val counter1 = phaseAlt + 23
        phase = counter1 % 128
    }

    /**
     * Hands the array to ByteRangeCopier.dispatch along with bufferDelegate and pages[3]. The
     * array is passed exactly as the caller gave it.
     */
    fun setEncodedBytes(bs: ByteArray) {
        val counter = phase + 75
        phaseAlt = counter % 128
        ByteRangeCopier.dispatch(arrayOf<Any?>(this.bufferDelegate, this, pages[3], bs), 1713785743, -1713785743,
                System.identityHashCode(this.bufferDelegate))
    }

    /**
     * Uses a different selector pair from setEncodedBytes. A null or non-array result fails the
     * ByteArray cast.
     */
    fun encodedBytesValue(): ByteArray {
        val counter = phaseAlt + 125
        phase = counter % 128
        return ByteRangeCopier.dispatch(arrayOf<Any?>(this.bufferDelegate, this, pages[3]), -54464505, 54464506,
                System.identityHashCode(this.bufferDelegate)) as ByteArray
    }

    /**
     * Reads through the fourth delegate with pages[4] and casts the result to Terminal.
     */
    fun pageD(): Terminal {
        val counter = phaseAlt + 63
        phase = counter % 128
        val terminal = Context.dispatch(arrayOf<Any?>(this.fourthDelegate, this, pages[4]), -954497719, 954497720,
                System.identityHashCode(this.fourthDelegate)) as Terminal
        val counter1 = phase + 31
        phaseAlt = counter1 % 128
        return terminal
    }

    /**
     * Writes through the fourth delegate with pages[4] and the new value.
     */
    fun setPageD(terminal: Terminal) {
        val counter = phase + 13
        phaseAlt = counter % 128
        Context.dispatch(arrayOf<Any?>(this.fourthDelegate, this, pages[4], terminal), 1052862312, -1052862312,
                System.identityHashCode(this.fourthDelegate))
        val counter1 = phase + 119
        phaseAlt = counter1 % 128
    }

    override fun toString(): String {
        // Selector and key sum to 1 (1800154284 + -1800154283), so dispatch runs toStringImpl.
        // This instance's text form is therefore always the empty string.
        return dispatch(arrayOf<Any?>(this), 1800154284, -1800154283, System.identityHashCode(this)) as String
    }

    override fun readFrom(bs: ByteArray?, i: Int): Int {
        // Selector and key sum to 0 (771615487 - 771615487), so dispatch runs readImpl. The offset
        // travels as the hash but plays no part in the choice.
        return dispatch(arrayOf<Any?>(this, bs, i), 771615487, -771615487, i) as Int
    }

    /**
     * readImpl runs in the companion and cannot call super, so this forwards the bytes and offset
     * to ByteBufferBase.readFrom unchanged.
     */
    private fun superReadFrom(bytes: ByteArray, offset: Int): Int {
        return super.readFrom(bytes, offset)
    }

    companion object {
        /**
         * Table read by decodeBytes, assigned by initByteTable.
         */
        private var encodedBytes: ByteArray? = null
        /**
         * Source table that decodeIndexed maps, char by char, through a reflected method before
         * indexing into it. It is assigned by initKeys.
         */
        private var charTable: CharArray? = null
        /**
         * Run through a reflected method in decodeIndexed to get the amount subtracted from every
         * output char.
         */
        private var navBarKey: Int = 0
        /**
         * Second argument of the per-char reflected method in decodeShifted.
         */
        private var fontKey: Int = 0
        /**
         * When true, decodeIndexed reads the encoded bytes and ignores both key and indices.
         */
        private var flagA: Boolean = false
        /**
         * Checked only when flagA is false: false picks the indices branch and true picks the
         * key's chars.
         */
        private var flagB: Boolean = false

        // Call counters; they never change any result.
        private var stateA: Int = 0
        private var stateB: Int = 0
        private var phase: Int = 0
        private var phaseAlt: Int = 0

        /**
         * Replaced once in init by a five-entry array. Every accessor indexes 0 to 4 and relies on
         * that size.
         */
        private var pages: Array<KProperty<*>?> = arrayOfNulls(0)

        init {
            // Order matters here. decodeBytes reads encodedBytes, and the other decoders read
            // charTable, the flags and both keys, so both init calls must precede the first decode
            // below.
            initByteTable()
            stateA = 0
            stateB = 1
            phase = 0
            phaseAlt = 1
            initKeys()
            // Each of the five entries is built the same way: decode a property name, decode its
            // JVM signature, intern both, and wrap them in a MutablePropertyReference1Impl owned
            // by this class. That is the form Kotlin uses for delegated property metadata.
            val properties = arrayOfNulls<KProperty<*>>(5)

            // The length, offset and shift for decodeShifted are computed from platform calls at
            // run time.
            val length0 = 5 - (Process.myTid() shr 22)
            val offset0 = 247 - (Process.myTid() shr 22)
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val shift0 = 5 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
            val name0 = arrayOfNulls<Any>(1)
            decodeShifted(length0, "", offset0, true, shift0, name0)
            // Interning lets equal names and signatures share one String instance.
            val propertyName0 = (name0[0] as String).intern()
            val sigLength0 = 83 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val sigOffset0 = TextUtils.getOffsetAfter("", 0) + 269
            val sigShift0 = (ViewConfiguration.getTouchSlop() shr 8) + 76
            val sig0 = arrayOfNulls<Any>(1)
            decodeShifted(sigLength0, "", sigOffset0, true, sigShift0, sig0)
            val signature0 = (sig0[0] as String).intern()
            properties[0] = Reflection.mutableProperty1(
                    MutablePropertyReference1Impl(StringDecoder31::class.java, propertyName0, signature0, 0))

            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            // Entry 1 decodes its name without reversal but its signature with reversal.
            val length1 = 6 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
            val offset1 = Process.getGidForName("") + 248
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val shift1 = (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2
            val name1 = arrayOfNulls<Any>(1)
            decodeShifted(length1, "", offset1, false, shift1, name1)
            val propertyName1 = (name1[0] as String).intern()
            val sigLength1 = 83 - KeyEvent.normalizeMetaState(0)
            val sigOffset1 = 269 - Gravity.getAbsoluteGravity(0, 0)
            val elapsedCpuTime = Process.getElapsedCpuTime()
            val sigShift1 = 6 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
            val sig1 = arrayOfNulls<Any>(1)
            decodeShifted(sigLength1, "", sigOffset1, true, sigShift1, sig1)
            val signature1 = (sig1[0] as String).intern()
            properties[1] = Reflection.mutableProperty1(
                    MutablePropertyReference1Impl(StringDecoder31::class.java, propertyName1, signature1, 0))

            val name2 = arrayOfNulls<Any>(1)
            // Entries 2 and 3 decode both name and signature with decodeIndexed, where the offset
            // is the only argument that changes.
            decodeIndexed(null, "", null, View.resolveSize(0, 0) + 127, name2)
            val propertyName2 = (name2[0] as String).intern()
            val sig2 = arrayOfNulls<Any>(1)
            decodeIndexed(null, "", null, 127 - (ViewConfiguration.getWindowTouchSlop() shr 8), sig2)
            val signature2 = (sig2[0] as String).intern()
            properties[2] = Reflection.mutableProperty1(
                    MutablePropertyReference1Impl(StringDecoder31::class.java, propertyName2, signature2, 0))

            val name3 = arrayOfNulls<Any>(1)
            decodeIndexed(null, "", null, 127 - TextUtils.indexOf("", ""), name3)
            val propertyName3 = (name3[0] as String).intern()
            val packedPositionForGroup1 = ExpandableListView.getPackedPositionForGroup(0)
            val sigOffset3 = 127 - (if (packedPositionForGroup1 < 0L) -1 else if (packedPositionForGroup1 == 0L) 0 else 1)
            val sig3 = arrayOfNulls<Any>(1)
            decodeIndexed(null, "", null, sigOffset3, sig3)
            val signature3 = (sig3[0] as String).intern()
            properties[3] = Reflection.mutableProperty1(
                    MutablePropertyReference1Impl(StringDecoder31::class.java, propertyName3, signature3, 0))

            // Entry 4 mixes helpers: decodeIndexed for the name, and decodeShifted without
            // reversal for the signature.
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val offset4 = 127 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
            val name4 = arrayOfNulls<Any>(1)
            decodeIndexed(null, "", null, offset4, name4)
            val propertyName4 = (name4[0] as String).intern()
            val sigLength4 = 106 - Process.getGidForName("")
            val sigOffset4 = 271 - View.MeasureSpec.getMode(0)
            val sigShift4 = ExpandableListView.getPackedPositionGroup(0L) + 47
            val sig4 = arrayOfNulls<Any>(1)
            decodeShifted(sigLength4, "", sigOffset4, false, sigShift4, sig4)
            val signature4 = (sig4[0] as String).intern()
            properties[4] = Reflection.mutableProperty1(
                    MutablePropertyReference1Impl(StringDecoder31::class.java, propertyName4, signature4, 0))

            // Any exception in a decode aborts this initializer before this assignment. The JVM
            // then marks the class as failed, so later uses throw NoClassDefFoundError.
            pages = properties
            val counter = phase + 57
            phaseAlt = counter % 128
        }

        // The sum of selector and key picks the target: 1 for toString, anything else for readFrom.
        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, key: Int, hash: Int): Any {
            // notKey, notHash and mixed are bitwise parts of one weighted expression. Traced with
            // selector 2, key 3 and hash 0, the terms are 930, -1389, 464, 1392 and -1392, which
            // add to 5, matching the sum rule above.
            val notKey = key.inv()
            val notHash = hash.inv()
            val mixed = (notKey or selector).inv()
            return if (selector * 465 + key * -463
                    + ((notHash or selector).inv() or ((notKey or notHash).inv() or mixed)) * 464
                    + (notKey or (selector.inv() or hash)) * -464
                    + ((selector or hash).inv() or mixed) * 464 != 1) readImpl(args) else toStringImpl(args)
        }

        /**
         * Unpacks args in the order readFrom packs them. The offset is read through Number, so any
         * boxed integer type is accepted.
         */
        private fun readImpl(args: Array<Any?>): Any {
            val self = args[0] as StringDecoder31
            val bytes = args[1] as ByteArray?
            val offset = (args[2] as Number).toInt()
            val counter = phaseAlt + 83
            phase = counter % 128
            // Null input raises SdkException(21) before the parent reader is reached.
            if (bytes == null) {
                throw SdkException(21)
            }
            val result = self.superReadFrom(bytes, offset)
            val counter1 = phase + 121
            phaseAlt = counter1 % 128
            return result
        }

        /**
         * Ignores args entirely. Only the two counters change before the empty string is returned.
         */
        private fun toStringImpl(args: Array<Any?>): Any {
            val counter = phase + 1
            phaseAlt = counter % 128
            val counter1 = phase + 85
            phaseAlt = counter1 % 128
            return ""
        }

        // Decodes an encoded name by char shift, rotation and optional reversal into out[0].
        private fun decodeShifted(length: Int, source: String?, offset: Int, reverse: Boolean, shift: Int,
                                  out: Array<Any?>) {
            // source is read by index up to length, so it must hold at least length chars. A null
            // source fails at the first !!.
            val chars = source?.toCharArray()
            val state = DecodeState()
            var result = CharArray(length)
            state.index = 0
            // The loop never advances state.index itself. It ends only because the reflected
            // (Object, Object) method, invoked with state, is relied on to move the index forward.
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                state.current = chars!![index]
                // Each char is first shifted by offset, then replaced by the result of a reflected
                // static (int, int) method given that code and fontKey.
                val c = (offset + state.current.code).toChar()
                result[index] = c
                val charValue: Char
                try {
                    val methodCache = RuntimeLinker.methodCache
                    // Each reflected method is looked up once per cache key. Its owning class
                    // comes from RuntimeLinker.loadClass and its name from decodeBytes, and the
                    // Method is stored in RuntimeLinker.methodCache for later calls.
                    var method = methodCache[-1852852329]
                    if (method == null) {
                        val owner = RuntimeLinker.loadClass(TextUtils.lastIndexOf("", '0') + 45,
                                (46746 - (Process.myTid() shr 22)).toChar(),
                                725 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b1, (b1 + 5).toShort(), methodName)
                        method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType)
                        methodCache[-1852852329] = method
                    }
                    charValue = (method as Method).invoke(null, c.code, fontKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions from the target in InvocationTargetException, so
                    // rethrowing the cause surfaces the original exception. Any other throwable
                    // that has a cause is unwrapped the same way.
                    throw e.cause ?: e
                }
                result[index] = charValue
                try {
                    val methodCache = RuntimeLinker.methodCache
                    // The reversal loop below uses the same cache key, so whichever runs first
                    // fills the entry for both.
                    var method = methodCache[1146700402]
                    if (method == null) {
                        val owner = RuntimeLinker.loadClass(39 - TextUtils.indexOf("", '0', 0, 0),
                                Color.red(0).toChar(), KeyEvent.getDeadChar(0, 0) + 475) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b1, (b1.toInt() or 6).toShort(), methodName)
                        method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methodCache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift. With length 5 and shift 2, abcde becomes cdeab: the first two
            // chars move to the end and the rest move to the front. A shift above length gives a
            // negative copy length, and arraycopy throws.
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal runs after rotation, so the cdeab from the example becomes baedc.
            if (reverse) {
                val counter = stateB + 53
                stateA = counter % 128
                val reversed = CharArray(length)
                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        result = reversed
                        break
                    }
                    val counter1 = stateA + 75
                    stateB = counter1 % 128
                    reversed[index] = result[length - index - 1]
                    try {
                        val methodCache = RuntimeLinker.methodCache
                        var method = methodCache[1146700402]
                        if (method == null) {
                            val owner = RuntimeLinker.loadClass(Color.green(0) + 40,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    474 - TextUtils.indexOf("", '0', 0)) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b1, (b1.toInt() or 6).toShort(), methodName)
                            method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The caller reads the string back from out[0], since nothing is returned.
            out[0] = String(result)
        }

        // Decodes an encoded name through the char table into out[0].
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeIndexed(key: String?, encoded: String?, indices: IntArray?, offset: Int,
                                  out: Array<Any?>) {
            val counter = stateB + 73
            stateA = counter % 128
            // encoded becomes bytes only when it is non-null. The byte branch below dereferences
            // them, so it needs a non-null encoded.
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars = key?.toCharArray()
            val cursor = CipherCursor()
            // When charTable is set, each char is mapped through a reflected one-int method into a
            // fresh array. charTable itself is never updated, so this mapping is repeated on every
            // call.
            var table = charTable
            if (table != null) {
                val counter1 = stateA + 113
                stateB = counter1 % 128
                val length = table.size
                val decoded = CharArray(length)
                for (i in 0 until length) {
                    val c = table[i]
                    val charValue: Char
                    try {
                        val methodCache = RuntimeLinker.methodCache
                        var method = methodCache[437526885]
                        if (method == null) {
                            val owner = RuntimeLinker.loadClass(KeyEvent.getDeadChar(0, 0) + 51,
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 15254).toChar(),
                                    424 - View.resolveSize(0, 0)) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b1, b1.toShort(), methodName)
                            method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            methodCache[437526885] = method
                        }
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = charValue
                }
                table = decoded
            }
            // navKey is computed once per call from navBarKey and then subtracted from every
            // output char.
            val navKey: Int
            try {
                val methodCache = RuntimeLinker.methodCache
                var method = methodCache[-1505531103]
                if (method == null) {
                    val owner = RuntimeLinker.loadClass(42 - Color.red(0),
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 1152) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    decodeBytes(b.toInt(), b1, (b1 + 3).toShort(), methodName)
                    method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                    methodCache[-1505531103] = method
                }
                navKey = (method as Method).invoke(null, navBarKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Byte branch: output position i takes input position length - 1 - i. A three-byte
            // input fills result[0] from bytes[2], result[1] from bytes[1] and result[2] from
            // bytes[0]. Each byte is signed, from -128 to 127, before offset is added to form the
            // table index.
            if (flagA) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    val counter1 = stateB + 89
                    stateA = counter1 % 128
                    length--
                    result[index] = (table!![bytes[length - index] + offset].code - navKey).toChar()
                    // As in decodeShifted, cursor.index advances only through this reflected call,
                    // so the loop relies on it to terminate.
                    try {
                        val methodCache = RuntimeLinker.methodCache
                        var method = methodCache[1644889849]
                        if (method == null) {
                            val owner = RuntimeLinker.loadClass(TextUtils.indexOf("", "") + 33,
                                    (60899 - MotionEvent.axisFromString("")).toChar(),
                                    Process.getGidForName("") + 1229) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeBytes(b.toInt(), b1, (b1 + 1).toShort(), methodName)
                            method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            methodCache[1644889849] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Indices branch: the same reversed walk, but it subtracts offset from each index and
            // advances the position locally with no reflected call.
            if (!flagB) {
                cursor.length = indices!!.size
                val result = CharArray(cursor.length)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        break
                    }
                    val counter1 = stateA + 25
                    stateB = counter1 % 128
                    length--
                    result[index] = (table!![indices[length - index] - offset].code - navKey).toChar()
                    index++
                }
                out[0] = String(result)
                return
            }
            // Key branch, reached only when flagA is false and flagB is true.
            cursor.length = chars!!.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                length--
                result[index] = (table!![chars[length - index].code - offset].code - navKey).toChar()
                try {
                    val methodCache = RuntimeLinker.methodCache
                    var method = methodCache[1644889849]
                    if (method == null) {
                        val owner = RuntimeLinker.loadClass(33 - TextUtils.getTrimmedLength(""),
                                (60899 - ImageFormat.getBitsPerPixel(0)).toChar(),
                                1228 - TextUtils.indexOf("", "", 0, 0)) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(b.toInt(), b1, (b1 + 1).toShort(), methodName)
                        method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        methodCache[1644889849] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decodes a method name from the byte table into out[0].
        private fun decodeBytes(seed: Int, count: Byte, base: Short, out: Array<Any?>) {
            // The result length is 1 - 4 * count. Every call in this file passes count 0, which
            // gives a one-byte name with value base + 103, and the loop returns on its first pass
            // without reading the table.
            val table = encodedBytes
            var position = seed + 4
            val size = 1 - count * 4
            var value = base + 103
            val result = ByteArray(size)
            val last = size - 1
            var i = 0
            // With a null table, the first byte becomes last minus position instead of base + 103.
            if (table == null) {
                value = last + -position
            }
            while (true) {
                result[i] = value.toByte()
                val next = i + 1
                if (i == last) {
                    // ISO-8859-1 maps each byte to the char with the same code, 0 to 255, so the
                    // name has as many chars as result has bytes.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -table!![position]
                i = next
            }
        }

        /**
         * Sets both flags, so decodeIndexed takes its byte branch. It also assigns the keys and
         * char table the decoders read, and must run before any decode call.
         */
        internal fun initKeys() {
            flagB = true
            flagA = true
            navBarKey = 1517327161
            charTable = charArrayOf()
            fontKey = -952213148
        }

        /**
         * Assigns the table decodeBytes reads. The companion init calls this first, ahead of every
         * decode.
         */
        internal fun initByteTable() {
            encodedBytes = byteArrayOf()
        }
    }
}
