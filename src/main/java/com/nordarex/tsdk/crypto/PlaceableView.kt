/*
 * Holds a group of settings (a Flavor, ValueQualifier, ModeSetting, StyleSetting and LevelSetting,
 * five boolean flags and a byte). Each setting is stored through its own property delegate, and
 * toRequest gathers several of them into a Request2. When the class loads, the companion fills a
 * char table and a byte table, then decodes pairs of strings into twelve KProperty references that
 * the accessors pass to their delegates. Some accessors call the delegates directly; others go
 * through dispatch, which reduces its first two arguments to a selector. Most members also advance
 * the shared counters callCounter and callState modulo 128, and the parity of those counters
 * chooses between paired branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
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

class PlaceableView : BaseDecoder(SdkDefaults.current().initialValue()) {

    companion object {
        /**
         * Byte table that decryptBytes reads when it builds method names; initNameTable must
         * assign it before any decoding runs.
         */
        private var encodedBytes: ByteArray? = null
        private var keyVersion = 0
        /**
         * Passed unchanged as the third long argument to the mixing method for every character
         * that decryptString decodes; initCharTable sets it.
         */
        private var constantLong = 0L
        /**
         * Source characters for decryptString, read at offset plus or minus the current position;
         * initCharTable fills it once.
         */
        private var charTable: CharArray? = null
        /**
         * Assigned only in the companion init, where it is set to 0, so decryptString always
         * computes 0 + 95 = 95 in its first pass and 0 + 13 = 13 in its second.
         */
        private var decodeStep = 0
        private var decodeParity = 0

        // Rolling call counters; their parity picks the branch taken in each member.
        private var callCounter = 0
        private var callState = 0

        /**
         * The twelve KProperty references built in the init block below; each accessor passes one
         * of them to its delegate along with this object. Because the field is lateinit, reading
         * it before the init block finishes throws.
         */
        private lateinit var propertys: Array<KProperty<*>?>

        /**
         * Order matters here: initNameTable must set encodedBytes before decryptString triggers
         * decryptBytes, and initCharTable must fill charTable before the first decryptString call
         * reads it. The counters are reset so that the parity checks start from known values.
         */
        init {
            initNameTable()
            decodeStep = 0
            decodeParity = 1
            callCounter = 0
            callState = 1
            initCharTable()
            // Each entry comes from two decoded strings: the first becomes the property name and
            // the second the signature passed to MutablePropertyReference1Impl.
            val entries = arrayOfNulls<KProperty<*>>(12)
            // Single-slot output array that decryptString overwrites on every call, so each result
            // must be read before the next call.
            val out = arrayOfNulls<Any>(1)

            decryptString(10 - SystemClock.currentThreadTimeMillis().compareTo(-1L), 305 - Drawable.resolveOpacity(0, 0),
                (44216 - ExpandableListView.getPackedPositionType(0L)).toChar(), out)
            // intern() returns the canonical String instance, so equal decoded names share one
            // object.
            var name = (out[0] as String).intern()
            decryptString(101 - TypedValue.complexToFraction(0, 0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                315 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                (44450 - ExpandableListView.getPackedPositionType(0L)).toChar(), out)
            // Reflection.mutableProperty1 turns the reference into a KProperty1 owned by
            // PlaceableView with flags 0; the delegates receive this object as their property
            // argument.
            entries[0] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 8, 414 - MotionEvent.axisFromString(""),
                (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(94 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 423,
                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(), out)
            entries[1] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(21 - (ViewConfiguration.getKeyRepeatDelay() shr 16), Drawable.resolveOpacity(0, 0) + 516,
                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 130,
                View.resolveSizeAndState(0, 0, 0) + 537,
                ExpandableListView.getPackedPositionGroup(0L).toChar(), out)
            entries[2] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(AndroidCharacter.getMirror('0').code - 42, TextUtils.getCapsMode("", 0, 0) + 667,
                (View.resolveSizeAndState(0, 0, 0) + 41530).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(82 - Color.blue(0), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 673,
                (6498 - AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toChar(), out)
            entries[3] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(29 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L), Color.blue(0) + 755,
                (TextUtils.getCapsMode("", 0, 0) + 7309).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(View.MeasureSpec.makeMeasureSpec(0, 0) + 36, 785 - (ViewConfiguration.getScrollBarSize() shr 8),
                Color.green(0).toChar(), out)
            entries[4] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString((Process.myTid() shr 22) + 30, (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 821,
                (AndroidCharacter.getMirror('0').code - 48).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(ExpandableListView.getPackedPositionType(0L) + 36,
                (ViewConfiguration.getPressedStateDuration() shr 16) + 851,
                (61959 - SystemClock.uptimeMillis().compareTo(0L)).toChar(), out)
            entries[5] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(22 - (ViewConfiguration.getLongPressTimeout() shr 16),
                AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 887,
                (22910 - TextUtils.indexOf("", '0', 0, 0)).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(28 - (Process.myTid() shr 22), 909 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                (ViewConfiguration.getPressedStateDuration() shr 16).toChar(), out)
            entries[6] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(TextUtils.getCapsMode("", 0, 0) + 29,
                TypedValue.complexToFraction(0, 0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 937,
                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(35 - ExpandableListView.getPackedPositionGroup(0L), 966 - Color.green(0),
                (59924 - PointF.length(0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }).toChar(), out)
            entries[7] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(11 - TextUtils.indexOf("", '0'), (ViewConfiguration.getEdgeSlop() shr 16) + 1001,
                (52945 - View.MeasureSpec.getMode(0)).toChar(), out)
            name = (out[0] as String).intern()
            decryptString((Process.myPid() shr 22) + 18,
                AudioTrack.getMinVolume().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 1013,
                ((ViewConfiguration.getTouchSlop() shr 8) + 15846).toChar(), out)
            entries[8] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(31 - TextUtils.indexOf("", "", 0, 0), Process.getElapsedCpuTime().compareTo(0L) + 1030,
                (ViewConfiguration.getTouchSlop() shr 8).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(145 - (KeyEvent.getMaxKeyCode() shr 16), 1062 - (Process.myPid() shr 22),
                ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 5588).toChar(), out)
            entries[9] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(KeyEvent.keyCodeFromString("") + 18, 1208 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(24 - KeyEvent.getDeadChar(0, 0), TextUtils.indexOf("", "", 0, 0) + 1225,
                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(), out)
            entries[10] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            decryptString(17 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), View.resolveSize(0, 0) + 1249,
                (64652 - SystemClock.elapsedRealtime().compareTo(0L)).toChar(), out)
            name = (out[0] as String).intern()
            decryptString(TextUtils.indexOf("", '0') + 24, ExpandableListView.getPackedPositionType(0L) + 1266,
                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 16249).toChar(), out)
            entries[11] = Reflection.mutableProperty1(
                MutablePropertyReference1Impl(PlaceableView::class.java, name, (out[0] as String).intern(), 0))

            propertys = entries
            // callCounter is 0 at this point, so step is 123 and callState becomes 123 % 128 =
            // 123.
            val step = callCounter + 123
            callState = step % 128
        }

        /**
         * Routes a call to one of the delegate operations; the selector is derived from the two keys.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val notFirst = first.inv()
            val notHash = hash.inv()
            val notSecond = second.inv()
            val notFirstOrSecond = notFirst or notSecond
            // This per-bit linear mix always equals first + second (wrapping on Int overflow),
            // whatever hash is. The eight bit cases check out: a=1, b=0, h=0 gives 868 − 1734 +
            // 867 = 1; a=b=1, h=0 gives 1736 − 1734 = 2; a=b=h=1 gives 1736 − 867 − 1734 + 867 =
            // 2; a=1, b=0, h=1 gives 868 − 867 = 1. So setFlavor's keys give 2, setLevel's give 1,
            // setFlag4's give 3 and getByte6's give 0.
            val selector = first * 868 + second * 868 +
                ((notFirst or notHash).inv() or (notSecond or notHash).inv()) * -867 +
                (notFirstOrSecond.inv() or (notFirst or hash).inv() or (notSecond or hash).inv()) * -1734 +
                ((first or notSecond or hash).inv() or ((second or notFirst or hash).inv() or (notHash or notFirstOrSecond).inv())) * 867
            // Selectors 2 and 3 go to applyFlavor and applyFlag4; every other value except 1, such
            // as getByte6's 0, falls through to readByte6.
            if (selector != 1) {
                return when (selector) {
                    2 -> applyFlavor(args)
                    3 -> applyFlag4(args)
                    else -> readByte6(args)
                }
            }
            // Selector 1 is the level setter: args holds the view and the new LevelSetting, which
            // is written through levelDelegate.
            val view = args[0] as PlaceableView
            val level = args[1] as LevelSetting
            val step = callCounter + 109
            callState = step % 128
            val delegate = view.levelDelegate
            if (step % 2 == 0) {
                EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, view, propertys[16], level), 1052862312, -1052862312,
                    System.identityHashCode(delegate))
            } else {
                EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, view, propertys[9], level), 1052862312, -1052862312,
                    System.identityHashCode(delegate))
            }
            // The setter paths return null; readByte6 is the only path that yields a value through
            // dispatch.
            return null
        }

        /**
         * Selector 2: writes args[1] as the view's flavor through flavorDelegate with the first
         * property reference. It is reached from setFlavor and from the constructor.
         */
        @JvmStatic
        private fun applyFlavor(args: Array<Any?>): Any? {
            val view = args[0] as PlaceableView
            val flavor = args[1] as Flavor
            val step = callCounter + 41
            callState = step % 128
            val delegate = view.flavorDelegate
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, view, propertys[0], flavor), 1052862312, -1052862312,
                System.identityHashCode(delegate))
            val next = callState + 101
            callCounter = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return null
        }

        /**
         * Selector 3: writes a Boolean through flag4Delegate, using the same write keys as the
         * other flag setters.
         */
        @JvmStatic
        private fun applyFlag4(args: Array<Any?>): Any? {
            val view = args[0] as PlaceableView
            val value = args[1] as Boolean
            val step = callState + 15
            callCounter = step % 128
            val delegate = view.flag4Delegate
            CipherDelegate.dispatch(arrayOf<Any?>(delegate, view, propertys[7], value), -1114971179, 1114971179,
                System.identityHashCode(delegate))
            val next = callState + 25
            callCounter = next % 128
            if (next % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }

        /**
         * Reached for selector 0 and every other unmatched value. It reads through byte6Delegate
         * with three args and no value, then casts the result to Byte; a non-Byte result throws
         * ClassCastException.
         */
        @JvmStatic
        private fun readByte6(args: Array<Any?>): Any {
            val view = args[0] as PlaceableView
            val step = callCounter + 35
            callState = step % 128
            val delegate = view.byte6Delegate
            val result = if (step % 2 != 0) {
                ByteDelegate2.dispatch(arrayOf<Any?>(delegate, view, propertys[10]), 984507041, -984507040,
                    System.identityHashCode(delegate))
            } else {
                ByteDelegate2.dispatch(arrayOf<Any?>(delegate, view, propertys[24]), 984507041, -984507040,
                    System.identityHashCode(delegate))
            }
            val value = result as Byte
            val next = callCounter + 121
            callState = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return value
        }

        /**
         * Decodes [length] chars of the char table starting at [offset] with [key] and stores the string in out[0].
         */
        @JvmStatic
        private fun decryptString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            // DecodeState carries the loop position. The reflected step method receives it twice
            // and must advance state.position, because nothing else in either loop changes it;
            // otherwise the loops would not end.
            val state = DecodeState()
            // The first pass fills one long per output char, and the second pass narrows each long
            // to a char.
            val values = LongArray(length)
            state.position = 0
            try {
                while (state.position < length) {
                    val index = state.position
                    // The parity of step chooses between reading charTable backward from offset
                    // (offset − index) or forward (offset + index). With decodeStep at 0, step is
                    // 95, which is odd, so the forward read is taken.
                    val step = decodeStep + 95
                    decodeParity = step % 128
                    // ReflectionCache.methods is a cache shared across calls and keyed by fixed
                    // ints. Each Method is resolved once through loadClass and getMethod, then
                    // reused for later characters and later calls.
                    val methods = ReflectionCache.methods
                    if (step % 2 == 0) {
                        val source = charTable!![offset - index]
                        // Static method that takes an int char code and returns a Long; its name
                        // comes from decryptBytes with s = 1.
                        var charMethod = methods[1073987954]
                        if (charMethod == null) {
                            val owner = ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0, 0) + 35,
                                (54922 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                                ExpandableListView.getPackedPositionChild(0L) + 2694) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 1, nameOut)
                            charMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[1073987954] = charMethod
                        }
                        // invoke(null, …) calls the method as a static, and the cast unboxes its
                        // boxed result to Long.
                        val charValue = (charMethod as Method).invoke(null, source.code) as Long
                        val position = state.position.toLong()
                        // Static method taking (long, long, long, int), called with the char
                        // value, the position, constantLong and the key code; its Long result is
                        // the decoded value for this position.
                        var mixMethod = methods[1625422853]
                        if (mixMethod == null) {
                            val owner = ReflectionCache.loadClass((ViewConfiguration.getJumpTapTimeout() shr 16) + 47,
                                (60671 - Process.getGidForName("")).toChar(),
                                View.MeasureSpec.getMode(0) + 2431) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 0, nameOut)
                            val longType = Long::class.javaPrimitiveType
                            mixMethod = owner.getMethod(nameOut[0] as String, longType, longType, longType,
                                Int::class.javaPrimitiveType)
                            methods[1625422853] = mixMethod
                        }
                        values[index] = (mixMethod as Method).invoke(null, charValue, position, constantLong, key.code) as Long
                        // Static method taking two Objects; it receives the same DecodeState
                        // twice.
                        var stepMethod = methods[-9173745]
                        if (stepMethod == null) {
                            val owner = ReflectionCache.loadClass(TextUtils.getOffsetAfter("", 0) + 38,
                                ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                896 - View.resolveSizeAndState(0, 0, 0)) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 2, nameOut)
                            stepMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[-9173745] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    } else {
                        // Forward read example: with offset 516 and length 21, the loop reads
                        // charTable[516] through charTable[536].
                        val source = charTable!![offset + index]
                        var charMethod = methods[1073987954]
                        if (charMethod == null) {
                            val owner = ReflectionCache.loadClass(SystemClock.elapsedRealtimeNanos().compareTo(0L) + 34,
                                (ExpandableListView.getPackedPositionChild(0L) + 54923).toChar(),
                                2693 - View.MeasureSpec.getSize(0)) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 1, nameOut)
                            charMethod = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[1073987954] = charMethod
                        }
                        val charValue = (charMethod as Method).invoke(null, source.code) as Long
                        val position = state.position.toLong()
                        var mixMethod = methods[1625422853]
                        if (mixMethod == null) {
                            val owner = ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 47,
                                (AndroidCharacter.getMirror('0').code + 60624).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 2431) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 0, nameOut)
                            val longType = Long::class.javaPrimitiveType
                            mixMethod = owner.getMethod(nameOut[0] as String, longType, longType, longType,
                                Int::class.javaPrimitiveType)
                            methods[1625422853] = mixMethod
                        }
                        values[index] = (mixMethod as Method).invoke(null, charValue, position, constantLong, key.code) as Long
                        var stepMethod = methods[-9173745]
                        if (stepMethod == null) {
                            val owner = ReflectionCache.loadClass(37 - TextUtils.indexOf("", '0'),
                                KeyEvent.normalizeMetaState(0).toChar(),
                                896 - TextUtils.indexOf("", "")) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 2, nameOut)
                            stepMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[-9173745] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                    }
                }
                // Second pass: resetting position lets the step method walk the same indices
                // again.
                val chars = CharArray(length)
                state.position = 0
                while (state.position < length) {
                    val index = state.position
                    // Here step is 0 + 13 = 13, which is odd, so the if block is skipped and the
                    // conversion after it runs.
                    val step = decodeStep + 13
                    decodeParity = step % 128
                    val methods = ReflectionCache.methods
                    if (step % 2 == 0) {
                        chars[index] = values[index].toInt().toChar()
                        var stepMethod = methods[-9173745]
                        if (stepMethod == null) {
                            val owner = ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0') + 39,
                                TypedValue.complexToFloat(0).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 }.toChar(),
                                TextUtils.indexOf("", '0', 0) + 897) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 2, nameOut)
                            stepMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods[-9173745] = stepMethod
                        }
                        (stepMethod as Method).invoke(null, state, state)
                        throw NullPointerException()
                    }
                    // toInt keeps the low 32 bits and toChar keeps the low 16, so a value such as
                    // 0x10041 becomes char code 0x0041.
                    chars[index] = values[index].toInt().toChar()
                    var stepMethod = methods[-9173745]
                    if (stepMethod == null) {
                        val owner = ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0) + 39,
                            (TextUtils.indexOf("", '0') + 1).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 896) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decryptBytes(0, 0, 2, nameOut)
                        stepMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods[-9173745] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, state)
                }
                // The result goes back through out[0] because the function returns Unit.
                out[0] = String(chars)
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by invoked methods in
                // InvocationTargetException; rethrowing the cause surfaces the underlying
                // exception instead of the wrapper.
                throw e.cause ?: e
            }
        }

        /**
         * Builds a short method name from the byte table and stores it in out[0].
         */
        @JvmStatic
        private fun decryptBytes(b: Byte, i: Int, s: Short, out: Array<Any?>) {
            // Every call shown passes b = 0 and i = 0, so index starts at 3, size is 1 and last is
            // 0.
            var index = 3 - b * 3
            // The first byte is s + 99, so the three values of s used in decryptString give three
            // different names.
            var value = s + 99
            val table = encodedBytes
            val size = 1 - i * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var pos = 0
            // If the table were null, value would be lowered by index, which is 3 at this point.
            if (table == null) {
                value = -index + value
            }
            while (true) {
                bytes[pos] = value.toByte()
                index++
                val next = pos + 1
                // With size 1, pos 0 already equals last, so the loop writes one byte and returns
                // before the table is read. Larger sizes would read table[4], table[5] and so on,
                // subtracting each entry from value.
                if (pos == last) {
                    // ISO-8859-1 maps each byte to the char with the same code, in the range
                    // 0–255.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                pos = next
                value = -delta + value
            }
        }

        @JvmStatic
        internal fun initCharTable() {
            // decryptString needs constantLong set before it runs, because it is mixed into every
            // character.
            constantLong = 4782191100245191896L
            val chars = CharArray(1289)
            // ByteBuffer is big-endian by default, so asCharBuffer builds each char from two
            // consecutive bytes, high byte first; 1289 chars take 2578 bytes.
            ByteBuffer.wrap(""
                .toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1289)
            charTable = chars
        }

        @JvmStatic
        internal fun initNameTable() {
            encodedBytes = byteArrayOf()
            keyVersion = 140
        }
    }

    /**
     * Property initializers run in source order before the init block below, so every delegate
     * already exists when the constructor writes its defaults. Each enum delegate gets a
     * ValueAdapter from its type's companion dispatch; the cast's type argument is unchecked, so
     * only the ValueAdapter class itself is checked at this point.
     */
    private val flavorDelegate = EnumPropertyDelegate(0, 7, 0,
        Flavor.Companion.dispatch(arrayOfNulls<Any>(0), -361759408, 361759408, System.currentTimeMillis().toInt())
            as ValueAdapter<Flavor>)
    private val qualifierDelegate = EnumPropertyDelegate(1, 7, 0,
        ValueQualifier.Companion.dispatch(arrayOfNulls<Any>(0), -39527583, 39527583, System.currentTimeMillis().toInt())
            as ValueAdapter<ValueQualifier>)
    private val modeDelegate = EnumPropertyDelegate(2, 7, 0,
        ModeSetting.Companion.dispatch(arrayOfNulls<Any>(0), 1903097965, -1903097965, System.currentTimeMillis().toInt())
            as ValueAdapter<ModeSetting>)
    private val styleDelegate = EnumPropertyDelegate(3, 7, 0,
        StyleSetting.Companion.dispatch(arrayOfNulls<Any>(0), 1839329365, -1839329365, System.currentTimeMillis().toInt())
            as ValueAdapter<StyleSetting>)

    /**
     * The five flag delegates share the first argument 4 and differ in the second, from 7 down to
     * 3. The enum delegates use 0, 1, 2, 3 and 5 as their first argument, and the byte delegates
     * use 6 and 7.
     */
    private val flag7Delegate = CipherDelegate(4, 7)
    private val flag6Delegate = CipherDelegate(4, 6)
    private val flag5Delegate = CipherDelegate(4, 5)
    private val flag4Delegate = CipherDelegate(4, 4)
    private val flag3Delegate = CipherDelegate(4, 3)

    private val levelDelegate = EnumPropertyDelegate(5, 7, 0,
        LevelSetting.Companion.dispatch(arrayOfNulls<Any>(0), -704195475, 704195475, System.currentTimeMillis().toInt())
            as ValueAdapter<LevelSetting>)
    private val byte6Delegate = ByteDelegate2(6)
    private val byte7Delegate = ByteDelegate2(7)

    /**
     * Writes the defaults in a fixed order: flavor through dispatch selector 2, then qualifier,
     * mode and style, then level through selector 1 (−480018675 + 480018676), and finally byte6 as
     * −1. Class initialization has already built propertys, since it runs before the first
     * constructor call.
     */
    init {
        dispatch(arrayOf<Any?>(this, Flavor.DEFAULT), 808724031, -808724029, System.identityHashCode(this))
        setQualifier(ValueQualifier.DEFAULT)
        setMode(ModeSetting.DEFAULT)
        setStyle(StyleSetting.DEFAULT)
        dispatch(arrayOf<Any?>(this, LevelSetting.DEFAULT), -480018675, 480018676, System.identityHashCode(this))
        setByte6(-1)
    }

    /**
     * Reads through flavorDelegate with the read keys −954497719 and 954497720 and three args,
     * then casts the boxed result to Flavor.
     */
    fun getFlavor(): Flavor {
        val step = callState + 99
        callCounter = step % 128
        val delegate = flavorDelegate
        val flavor = EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[0]), -954497719, 954497720,
            System.identityHashCode(delegate)) as Flavor
        val next = callState + 103
        callCounter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return flavor
    }

    /**
     * Same read pattern as getFlavor, using the second property reference.
     */
    fun getQualifier(): ValueQualifier {
        val step = callCounter + 29
        callState = step % 128
        val delegate = qualifierDelegate
        val qualifier = EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[1]), -954497719, 954497720,
            System.identityHashCode(delegate)) as ValueQualifier
        val next = callState + 73
        callCounter = next % 128
        return qualifier
    }

    /**
     * Enum writes pass four args with the new value last, and every enum setter uses the keys
     * 1052862312 and −1052862312.
     */
    fun setQualifier(qualifier: ValueQualifier) {
        val step = callState + 35
        callCounter = step % 128
        val delegate = qualifierDelegate
        EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[1], qualifier), 1052862312, -1052862312,
            System.identityHashCode(delegate))
        val next = callCounter + 93
        callState = next % 128
    }

    /**
     * step is callState + 81, and its parity picks which property reference goes with the write,
     * so the order of earlier calls on any instance affects which reference is used.
     */
    fun setMode(mode: ModeSetting) {
        val step = callState + 81
        callCounter = step % 128
        val delegate = modeDelegate
        if (step % 2 == 0) {
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[2], mode), 1052862312, -1052862312,
                System.identityHashCode(delegate))
        } else {
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[3], mode), 1052862312, -1052862312,
                System.identityHashCode(delegate))
        }
    }

    /**
     * As in setMode, the counter parity chooses the property reference; the result is cast to
     * StyleSetting.
     */
    fun getStyle(): StyleSetting {
        val step = callState + 41
        callCounter = step % 128
        val delegate = styleDelegate
        val result = if (step % 2 == 0) {
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[3]), -954497719, 954497720,
                System.identityHashCode(delegate))
        } else {
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[5]), -954497719, 954497720,
                System.identityHashCode(delegate))
        }
        return result as StyleSetting
    }

    fun setStyle(style: StyleSetting) {
        val step = callState + 1
        callCounter = step % 128
        val delegate = styleDelegate
        if (step % 2 == 0) {
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[3], style), 1052862312, -1052862312,
                System.identityHashCode(delegate))
        } else {
            EnumPropertyDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[4], style), 1052862312, -1052862312,
                System.identityHashCode(delegate))
        }
        val next = callState + 15
        callCounter = next % 128
    }

    /**
     * Boolean reads go through CipherDelegate with the keys 141458836 and −141458835 and three
     * args; boolean writes use −1114971179 and 1114971179 with four args.
     */
    fun isFlag7(): Boolean {
        val step = callState + 5
        callCounter = step % 128
        val delegate = flag7Delegate
        val value = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[4]), 141458836, -141458835,
            System.identityHashCode(delegate)) as Boolean
        val next = callCounter + 19
        callState = next % 128
        return value
    }

    fun setFlag7(value: Boolean) {
        val step = callState + 25
        callCounter = step % 128
        val delegate = flag7Delegate
        CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[4], value), -1114971179, 1114971179,
            System.identityHashCode(delegate))
        val next = callCounter + 17
        callState = next % 128
    }

    /**
     * Private; toRequest is the only caller that reads flag6.
     */
    private fun isFlag6(): Boolean {
        val step = callState + 105
        callCounter = step % 128
        val delegate = flag6Delegate
        val value = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[5]), 141458836, -141458835,
            System.identityHashCode(delegate)) as Boolean
        val next = callState + 95
        callCounter = next % 128
        if (next % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    fun setFlag6(value: Boolean) {
        val step = callState + 65
        callCounter = step % 128
        val delegate = flag6Delegate
        CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[5], value), -1114971179, 1114971179,
            System.identityHashCode(delegate))
    }

    fun setFlag5(value: Boolean) {
        val step = callState + 5
        callCounter = step % 128
        val delegate = flag5Delegate
        if (step % 2 != 0) {
            CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[101], value), -1114971179, 1114971179,
                System.identityHashCode(delegate))
        } else {
            CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[6], value), -1114971179, 1114971179,
                System.identityHashCode(delegate))
        }
    }

    fun isFlag3(): Boolean {
        val step = callCounter + 51
        callState = step % 128
        val delegate = flag3Delegate
        val result = if (step % 2 != 0) {
            CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[8]), 141458836, -141458835,
                System.identityHashCode(delegate))
        } else {
            CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[68]), 141458836, -141458835,
                System.identityHashCode(delegate))
        }
        val value = result as Boolean
        val next = callCounter + 37
        callState = next % 128
        if (next % 2 != 0) {
            return value
        }
        throw ArithmeticException("/ by zero")
    }

    fun setFlag3(value: Boolean) {
        val step = callCounter + 67
        callState = step % 128
        val delegate = flag3Delegate
        if (step % 2 != 0) {
            CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[8], value), -1114971179, 1114971179,
                System.identityHashCode(delegate))
        } else {
            CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, propertys[121], value), -1114971179, 1114971179,
                System.identityHashCode(delegate))
        }
        val next = callState + 69
        callCounter = next % 128
        if (next % 2 == 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Byte writes go through ByteDelegate2 with the keys 345261862 and −345261862; the constructor
     * calls this setter with −1.
     */
    fun setByte6(value: Byte) {
        val step = callState + 41
        callCounter = step % 128
        val delegate = byte6Delegate
        if (step % 2 != 0) {
            ByteDelegate2.dispatch(arrayOf<Any?>(delegate, this, propertys[68], value), 345261862, -345261862,
                System.identityHashCode(delegate))
        } else {
            ByteDelegate2.dispatch(arrayOf<Any?>(delegate, this, propertys[10], value), 345261862, -345261862,
                System.identityHashCode(delegate))
        }
    }

    override fun toString(): String {
        val step = callCounter + 23
        callState = step % 128
        if (step % 2 != 0) {
            // The bare DebugOptions expression refers to that object, which initializes it on
            // first use.
            DebugOptions
            return ""
        }
        DebugOptions
        throw NullPointerException()
    }

    fun toRequest(): Request2 {
        // The arguments follow Request2's constructor order: flavor, qualifier, flag7, flag6,
        // flag3, byte6, style. Mode, level, flag4 and flag5 are not passed. Each getter advances
        // the shared counters, so the order of these calls changes the parity that the later ones
        // see.
        val request = Request2(getFlavor(), getQualifier(), isFlag7(), isFlag6(), isFlag3(), getByte6(), getStyle())
        val step = callState + 7
        callCounter = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return request
    }

    fun getByte6(): Byte {
        // The keys sum to 0, so dispatch falls through to readByte6, and the boxed Byte it returns
        // is cast back here.
        return dispatch(arrayOf<Any?>(this), -1793638424, 1793638424, System.identityHashCode(this)) as Byte
    }

    fun setLevel(level: LevelSetting) {
        // The keys sum to 1, the selector that dispatch handles inline by writing through
        // levelDelegate.
        dispatch(arrayOf<Any?>(this, level), -480018675, 480018676, System.identityHashCode(this))
    }

    fun setFlag4(value: Boolean) {
        // The keys sum to 3, which selects applyFlag4.
        dispatch(arrayOf<Any?>(this, value), 382906660, -382906657, System.identityHashCode(this))
    }

    fun setFlavor(flavor: Flavor) {
        // The keys sum to 2, which selects applyFlavor; the constructor makes the same call to set
        // its default flavor.
        dispatch(arrayOf<Any?>(this, flavor), 808724031, -808724029, System.identityHashCode(this))
    }
}
