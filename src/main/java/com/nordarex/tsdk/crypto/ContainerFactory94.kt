/*
 * Builds a ScrollContainer on demand: invoke delegates to buildContainer, which produces three
 * strings with decodeText, fetches a FrequencyHint set from WidthHelper.dispatch, and combines
 * them with a new ScrollAnimation and the shared ScrollStyle instance. decodeText maps each
 * character through a static method found by reflection and moves its loop index through a second
 * one. Both methods are named by decodeName, which reads tableBytes, and are memoized in
 * ReflectionCache.cache. The object also holds counters that calls rewrite modulo 128, so each
 * call has side effects on shared state.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory94 : () -> ScrollContainer {
    /**
     * Source bytes for decodeName; each byte read is subtracted from a running value, and a null
     * table makes decodeName use a different starting value.
     */
    private var tableBytes:ByteArray? = ByteArray(0)
    private var seed:Int = 96
    private var stepIndex:Int = 0
    private var nextIndex:Int = 1
    private var counter:Int = 0
    private var counterB:Int = 1
    /**
     * Passed as the second argument to the per-character mapping method in decodeText, together
     * with the shifted character code.
     */
    private var charKey:Int = -952213037

    /**
     * Runs once on first access; with counter at 0 the sum is 71, which is odd, so the parity
     * check does not throw and counterB becomes 71.
     */
    init {
        val i = counter + 71
        counterB = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes a method name from the byte table into os[0].
    private fun decodeName(b:Byte, s:Short, b1:Byte, os:Array<Any?>){
        // i is the table read position and is incremented before each read, so s sets the starting
        // offset; i1 is the output length, four bytes per unit of b1 plus one.
        var i:Int = 3 - s * 2
        var i1:Int = b1 * 4 + 1
        var bs:ByteArray? = tableBytes
        var i2:Int = b + 108
        var bs1:ByteArray = ByteArray(i1)
        var i3:Int = i1 - 1
        var i4:Int = 0
        // With no table, the start value is lowered by the last output index.
        if(bs==null){
            i2 = i2 + -i3
        }
        while(true){
            i++
            bs1[i4] = i2.toByte()
            // The end check comes after the write, so the last byte is stored without reading
            // another table byte; a name of length n reads n minus one table bytes.
            if(i4==i3){
                // ISO-8859-1 maps each byte to exactly one char, so every written value survives
                // into the name.
                os[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            val b2 = bs!![i]
            i4++
            i2 += -b2
        }
    }

    // Decodes an obfuscated string into out[0]: shifts every char, maps it through a
    // reflectively resolved method, then optionally rotates and reverses the result.
    private fun decodeText(shift:Int, base:Int, reverse:Boolean, text:String?, length:Int, out:Array<Any?>){
        // Updates nextIndex and stepIndex as side effects, keeping each in 0..127.
        var i2:Int = stepIndex + 49
        var i3:Int = i2 % 128
        nextIndex = i3
        if(i2 % 2==0){
            throw NullPointerException()
        }
        val cs:CharArray?
        if(text!=null){
            i3 = i3 + 17
            stepIndex = i3 % 128
            cs = text.toCharArray()
        }else{
            cs = null
        }
        // action holds the loop index and scratch values; the loop ends only because the
        // reflective advance call moves action.index.
        val action = setOnExpandListenerListenerImpl()
        var cs1:CharArray = CharArray(length)
        action.index = 0
        while (action.index < length) {
            action.temp = cs!![action.index].toInt()
            val c = (base + action.temp).toChar()
            cs1[action.index] = c
            val charValue: Char = try {
                // The Method is looked up once per cache key and then reused for later characters
                // and later calls.
                var method = ReflectionCache.cache[-1852852329]
                if (method == null) {
                    val type = ReflectionCache.findClass(44 - View.resolveSizeAndState(0, 0, 0),
                            (46746 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                            725 - Color.red(0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.cache[-1852852329] = method
                }
                (method as Method).invoke(null, c.code, charKey) as Char
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target, so the cause is rethrown to
                // expose the original error.
                throw e.cause ?: e
            }
            cs1[action.index] = charValue
            // Advances action.index
            try {
                var method = ReflectionCache.cache[1146700402]
                if (method == null) {
                    val type = ReflectionCache.findClass(40 - View.combineMeasuredStates(0, 0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            475 - View.getDefaultSize(0, 0)) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(1, 0, 0, name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.cache[1146700402] = method
                }
                (method as Method).invoke(null, action, action)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift, which must not exceed length: "abcde" with shift 2 copies "ab" to
        // positions 3..4 and "cde" to 0..2, giving "cdeab".
        if(shift>0){
            action.firstInt = shift
            val cs2 = CharArray(length)
            System.arraycopy(cs1, 0, cs2, 0, length)
            System.arraycopy(cs2, 0, cs1, length - action.firstInt, action.firstInt)
            System.arraycopy(cs2, action.firstInt, cs1, 0, length - action.firstInt)
        }
        // Reversal runs after rotation, so with both enabled the rotated text is the one reversed.
        if(reverse){
            val cs2 = CharArray(length)
            action.index = 0
            while (action.index < length) {
                val i4 = stepIndex + 17
                nextIndex = i4 % 128
                cs2[action.index] = cs1[length - action.index - 1]

                // Advances action.index
                try {
                    var method = ReflectionCache.cache[1146700402]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ReflectionCache.findClass(40 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                Process.getGidForName("") + 476) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.cache[1146700402] = method
                    }
                    (method as Method).invoke(null, action, action)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The reversed copy replaces the working array so the output below uses it.
            cs1 = cs2
        }
        out[0] = String(cs1)
    }

    /**
     * Lets the object serve as a () -> ScrollContainer factory; the counters are updated around
     * the build.
     */
    override fun invoke(): ScrollContainer {
        var i:Int = counter + 123
        counterB = i % 128
        val container = buildContainer()
        i = counterB + 69
        counter = i % 128
        if(i % 2!=0){
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    fun buildContainer(): ScrollContainer {
        // These three values become shift, base and length for the first decodeText call, which
        // also reverses its result.
        var i: Int = 2 - TextUtils.getOffsetAfter("", 0)
        var i1: Int = ExpandableListView.getPackedPositionChild(0L) + 87
        var i2: Int = Color.green(0) + 2
        val out = arrayOfNulls<Any>(1)
        decodeText(i, i1, true,"", i2, out)
        // Interning makes equal decoded strings share one instance.
        val s: String = (out[0] as String).intern()
        var int: Int = ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 36
        var key: Int = KeyEvent.keyCodeFromString("") + 107
        var seed: Int = 47 - View.combineMeasuredStates(0, 0)
        val out1 = arrayOfNulls<Any>(1)
        decodeText(int, key, false, "", seed, out1)
        val s1: String = (out1[0] as String).intern()

        // The current time truncated to Int is the last argument, so it differs between calls. The
        // result is cast to Set<FrequencyHint> without a check.
        var set: Set<FrequencyHint> = WidthHelper.dispatch(arrayOf(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<FrequencyHint>
        var animation: ScrollAnimation = ScrollAnimation(ListenerHolder.dragListener, 0, 252)
        var style: ScrollStyle = ScrollStyle.styleInstance
        key = ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 71
        seed = (ViewConfiguration.getFadingEdgeLength() shr 16) + 110
        int = 94 - (Process.myPid() shr 22)
        val out2 = arrayOfNulls<Any>(1)
        decodeText(key, seed, true, "", int, out2)
        val s2: String = (out2[0] as String).intern()

        // The argument order matters: the three decoded strings fill the first, second and last
        // positions.
        val container = ScrollContainer(s, s1, set, animation, style, s2)
        val i9 = counter + 55
        counterB = i9 % 128
        return container
    }


}
