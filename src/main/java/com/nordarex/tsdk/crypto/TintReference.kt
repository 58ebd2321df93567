/*
 * Wraps a TintEvent handler on a TerminalSession6 receiver as a one-argument Kotlin function
 * reference, so calling invoke forwards each event to the receiver's handleEvent. When an instance
 * is built, the reference's name and signature strings come from decodeString. decodeString passes
 * every character through static methods that ClassRegistry loads by reflection and that are kept
 * in its method cache. invoke and onTintEvent share the companion counters blendCounter and
 * blendState, and each call steps one of them from the other modulo 128. decodeName builds the
 * method names used for those reflective lookups.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arity is 1 and the receiver is bound at construction. The owner class is TerminalSession6.
 * nameOf and signatureOf run again for every new instance, so each construction repeats the string
 * decoding.
 */
internal class TintReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, TerminalSession6::class.java, nameOf(), signatureOf(), 0), Function1<TintEvent, Any?> {
    override fun invoke(p1: TintEvent) {
        // Worked trace from the initial state: blendCounter 0 gives step 79, so blendState becomes
        // 79. onTintEvent then computes 79 + 97 = 176, so blendCounter becomes 48, and next = 48 +
        // 87 = 135 sets blendState to 7.
        val step = blendCounter + 79
        blendState = step % 128
        onTintEvent(p1)
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Both branches make the same handleEvent call; only the parity of step differs between them.
     * The receiver must be a TerminalSession6, or the cast throws ClassCastException before any
     * event is handled.
     */
    fun onTintEvent(tintEvent: TintEvent) {
        val step = blendState + 97
        blendCounter = step % 128
        if (step % 2 == 0) {
            (receiver as TerminalSession6).handleEvent(tintEvent)
        } else {
            (receiver as TerminalSession6).handleEvent(tintEvent)
            throw ArithmeticException("/ by zero")
        }
        val next = blendCounter + 87
        blendState = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    companion object {
        private const val seed: Int = 151
        /**
         * decodeName reads this table. The companion init sets it to an empty array.
         */
        private var decodeTable: ByteArray? = null
        private var stateIndex: Int = 0
        private var stateStep: Int = 1
        private var blendCounter: Int = 0
        private var blendState: Int = 1
        /**
         * decodeString combines this key with every mixed character value, by xor or by addition
         * depending on the branch taken.
         */
        private var blendKey: Long = -713257206161150674L

        private fun nameOf(): String {
            val length = Color.rgb(0, 0, 0)
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", (-16743345 - length), decoded)
            // Interning returns the canonical pooled instance, so equal names and signatures from
            // repeated constructions share one String object.
            return (decoded[0] as String).intern()
        }

        private fun signatureOf(): String {
            val length = (KeyEvent.getModifierMetaStateMask().toByte() + 1722)
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", length, decoded)
            return (decoded[0] as String).intern()
        }

        /**
         * The result comes back through out[0] rather than a return value. Input of length zero
         * skips both loops and stores an empty string.
         */
        private fun decodeString(value: String, offset: Int, out: Array<Any?>) {
            try {
                val chars = value.toCharArray()
                val decodeState = DecodeState()
                decodeState.offset = offset
                val length = chars.size
                val resultBuffer = LongArray(length)
                decodeState.index = 0
                stateIndex = (stateStep + 89) % 128
                // First pass: each character is mixed by a reflectively loaded step method
                while (decodeState.index < chars.size) {
                    val index = decodeState.index
                    val step = stateStep + 27
                    stateIndex = step % 128
                    // Entries are keyed by fixed ints. The first miss loads the owner class,
                    // resolves the method by name and parameter types, and stores it, so later
                    // characters and later calls reuse the cached Method.
                    val methodCache = ClassRegistry.methodCache
                    if (step % 2 == 0) {
                        var mixMethod = methodCache[-948056705]
                        if (mixMethod == null) {
                            val length1 = PointF.length(0.0f, 0.0f)
                            val owner = ClassRegistry.loadClass(
                                View.MeasureSpec.getMode(0) + 69,
                                (32226 - View.getDefaultSize(0, 0)).toChar(),
                                934 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, name)
                            mixMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            methodCache.put(-948056705, mixMethod)
                        }
                        val mixed = (mixMethod as Method).invoke(null, chars[index].code, decodeState, decodeState) as Long
                        // On this even-step branch the mixed value is xored with a
                        // blendKey-derived constant. The odd branch adds a different
                        // blendKey-derived constant instead, so the parity of stateStep + 27
                        // decides how each character is combined.
                        resultBuffer[index] = mixed xor (blendKey xor 0x34278295192FF578L)
                        // Nothing else in this loop changes decodeState.index, so the loop ends
                        // only if this advance method moves the index forward.
                        var advanceMethod = methodCache[-1317872680]
                        if (advanceMethod == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val owner = ClassRegistry.loadClass(
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 45,
                                (Color.argb(0, 0, 0, 0) + 43184).toChar(),
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 1106
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(-1317872680, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, decodeState, decodeState)
                    } else {
                        var mixMethod = methodCache[-948056705]
                        if (mixMethod == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ClassRegistry.loadClass(
                                Drawable.resolveOpacity(0, 0) + 69,
                                (32226 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar(),
                                933 - TextUtils.lastIndexOf("", '0', 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, name)
                            mixMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            methodCache.put(-948056705, mixMethod)
                        }
                        val mixed = (mixMethod as Method).invoke(null, chars[index].code, decodeState, decodeState) as Long
                        resultBuffer[index] = mixed + (blendKey + 3758115990948279672L)
                        var advanceMethod = methodCache[-1317872680]
                        if (advanceMethod == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ClassRegistry.loadClass(
                                47 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 43184).toChar(),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1106
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(-1317872680, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, decodeState, decodeState)
                    }
                }
                // Second pass: narrow the mixed values back to characters
                val decoded = CharArray(length)
                decodeState.index = 0
                while (decodeState.index < chars.size) {
                    val index = decodeState.index
                    // toInt().toChar() keeps only the low 16 bits of each mixed Long, so higher
                    // bits added in the first pass are dropped here.
                    decoded[index] = resultBuffer[index].toInt().toChar()
                    val methodCache = ClassRegistry.methodCache
                    var advanceMethod = methodCache[-1317872680]
                    if (advanceMethod == null) {
                        val owner = ClassRegistry.loadClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 46,
                            (43184 - View.MeasureSpec.getSize(0)).toChar(),
                            1106 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-1317872680, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, decodeState, decodeState)
                }
                // The String is built from the finished char array only after every position has
                // been filled by the second loop.
                out[0] = String(decoded)
            } catch (e: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException. Rethrowing the cause
                // surfaces the exception that the reflective method actually raised.
                throw e.cause ?: e
            }
        }

        /**
         * The name's characters are built downward from 98 - length. Each later character
         * subtracts the next table byte, and out[0] receives the result.
         */
        private fun decodeName(index: Int, length: Byte, pos: Int, out: Array<Any?>) {
            var nextState = 4 - pos * 4
            val table = decodeTable
            var byte1 = 98 - length
            // The output has 2 * index + 1 bytes. All calls shown pass index 0, giving size 1 and
            // last 0. The loop then writes byte1 once and returns before reading the table,
            // producing a one-character name with code 98 - length.
            val size = index * 2 + 1
            val byteArray = ByteArray(size)
            var position = -1
            val last = size - 1
            if (table == null) {
                nextState++
                position = -1
                byte1 = -last + byte1
            }
            while (true) {
                position++
                byteArray[position] = byte1.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(byteArray.size) { (byteArray[it].toInt() and 0xff).toChar() })
                    return
                }
                // The table is reached only when more than one byte is produced. nextState starts
                // at 4 - 4 * pos, or one higher when the table is null.
                val delta = table!![nextState]
                nextState++
                byte1 = -delta + byte1
            }
        }

        /**
         * This block runs once, when the companion is initialised, and reassigns the same starting
         * values that the property initialisers give. The counter trace above therefore always
         * starts from blendCounter 0 and blendState 1.
         */
        init {
            decodeTable = byteArrayOf()
            stateIndex = 0
            stateStep = 1
            blendCounter = 0
            blendState = 1
            blendKey = -713257206161150674L
        }
    }
}
