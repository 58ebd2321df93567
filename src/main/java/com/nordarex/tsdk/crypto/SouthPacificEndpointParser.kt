/*
 * Turns a JSONObject into an EndpointEntry by reading two string fields whose keys are rebuilt at
 * runtime, and exposes that work as a one-argument Kotlin function reference through the shared
 * INSTANCE. The companion's init block fills the encoded tables before it builds INSTANCE, because
 * the superclass arguments are themselves decoded names, so table setup must run first.
 * decodeString reads characters from encodedChars and passes each one through reflected helpers
 * cached in ReflectionSupport.methodCache, while decodeBytes produces those helpers' method names
 * from nameBytes. The flowSeed/flowState pair is updated around each call, and the parity of each
 * step chooses which branch runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.FunctionReferenceImpl

import org.json.JSONObject

/**
 * A function reference of arity 1 owned by CryptoRepository; its name and signature strings come
 * from decodeName and decodeName2, which run during construction.
 */
internal class SouthPacificEndpointParser internal constructor() :
    FunctionReferenceImpl(1, CryptoRepository::class.java, decodeName(), decodeName2(), 1),
    Function1<Any?, Any?> {

    /**
     * Casts the argument to JSONObject, so any other type fails with ClassCastException. Only init
     * writes flowSeed, leaving it at 93, so step is 93 + 19 = 112, which is even, and the parsed
     * entry is returned.
     */
    override fun invoke(p1: Any?): Any? {
        val step = flowSeed + 19
        flowState = step % 128
        val returnsResult = step % 2 == 0
        val json = p1 as JSONObject
        if (returnsResult) {
            return parse(json)
        }
        parse(json)
        throw NullPointerException()
    }

    /**
     * Decodes the two key names, reads both with JSONObject.getString, which throws JSONException
     * when a key is absent, and wraps the values in an EndpointEntry in that order. With flowSeed
     * at 93 the closing step is 148, stored as 20 in flowState, and the even value returns the
     * entry.
     */
    fun parse(json: JSONObject): EndpointEntry {
        // Length, offset and mask for the first key come from platform calls rather than literals;
        // decodeString reads length characters starting at offset in encodedChars.
        val firstLength = MotionEvent.axisFromString("") + 4
        val firstOffset = 109 - ((Process.getThreadPriority(0) + 20) shr 6)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val firstMask = ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 16444).toChar()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstOffset, firstMask, firstOut)
        // intern() returns the canonical pooled instance of the decoded key.
        val string = json.getString((firstOut[0] as String).intern())
        val secondLength = MotionEvent.axisFromString("") + 6
        val secondOffset = View.combineMeasuredStates(0, 0) + 112
        val secondMask = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondOffset, secondMask, secondOut)
        val string2 = json.getString((secondOut[0] as String).intern())
        val entry = EndpointEntry(string, string2)
        val step = flowSeed + 55
        flowState = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return entry
    }

    companion object {
        /**
         * Holds the running-sum deltas read by decodeBytes; initNameBytes fills it.
         */
        private var nameBytes: ByteArray? = null
        /**
         * Its low two bits set the starting value for the first reflected method name looked up in
         * decodeString.
         */
        private var nameByteSeed = 0
        /**
         * Passed unchanged as the key argument to the per-character reflected transform.
         */
        private var decodeKey = 0L
        /**
         * Holds the encoded characters, indexed as offset plus position by decodeString.
         */
        private var encodedChars: CharArray? = null
        private var decodeState = 0
        private var decodeSeed = 0
        /**
         * flowState and flowSeed form a counter pair: a step is computed from one, its remainder
         * mod 128 is stored in the other, and the step's parity picks a branch.
         */
        private var flowState = 0
        private var flowSeed = 0

        @JvmField
        val INSTANCE: SouthPacificEndpointParser

        /**
         * The order matters, because the tables must be set before SouthPacificEndpointParser()
         * runs and its superclass call decodes names. The closing step is 0 + 93 = 93, which is
         * odd, so init completes and flowSeed keeps 93 for later calls.
         */
        init {
            nameByteSeed = 0
            initNameBytes()
            decodeState = 0
            decodeSeed = 1
            flowState = 0
            flowSeed = 1
            initEncodedChars()
            INSTANCE = SouthPacificEndpointParser()
            val step = flowState + 93
            flowSeed = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Rebuilds an obfuscated string from [encodedChars]; the per-character transforms are
        // reflectively resolved helpers whose method names come from [decodeBytes].
        private fun decodeString(length: Int, offset: Int, mask: Char, out: Array<Any?>) {
            // Both loops are driven by the cursor's position. Nothing in this method increments
            // it, so each pass relies on the reflected call at the end of the loop to move it
            // forward, and a loop ends only once the position reaches length.
            val cursor = DecodeCursor()
            val decoded = LongArray(length)
            cursor.position = 0
            var step = decodeSeed + 53
            decodeState = step % 128
            while (cursor.position < length) {
                val index = cursor.position
                val encoded = encodedChars!![offset + index]
                val charValue: Long
                try {
                    // Each helper is looked up by reflection only once and stored under a fixed
                    // integer key, so later characters and later calls reuse the cached Method.
                    val methodCache = ReflectionSupport.methodCache
                    var method = methodCache[1073987954]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionSupport.resolveClass(
                            35 - View.MeasureSpec.getSize(0),
                            (TextUtils.indexOf("", '0') + 54923).toChar(),
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 2694
                        ) as Class<*>
                        val nameStart = (nameByteSeed and 3).toByte()
                        val nameCount = (nameStart - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameCount.toInt(), nameCount, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methodCache[1073987954] = method
                    }
                    // The first transform maps the character code to a long; the null receiver
                    // makes this a static invocation.
                    charValue = (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // rethrowing its cause surfaces the helper's own exception; failures that have
                    // no cause are rethrown as they are.
                    throw e.cause ?: e
                }
                // The second transform combines the first result with the character's position,
                // decodeKey and the mask, so the same encoded character can decode differently at
                // different positions.
                val position = cursor.position.toLong()
                val key = decodeKey
                val decodedValue: Long
                try {
                    val methodCache = ReflectionSupport.methodCache
                    var method = methodCache[1625422853]
                    if (method == null) {
                        val owner = ReflectionSupport.resolveClass(
                            Color.blue(0) + 47,
                            (TextUtils.lastIndexOf("", '0') + 60673).toChar(),
                            2431 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>
                        val nameStart: Byte = 0
                        val nameCount = nameStart
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameCount.toInt(), nameCount, nameOut)
                        val name = nameOut[0] as String
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                        methodCache[1625422853] = method
                    }
                    decodedValue = (method as Method).invoke(null, charValue, position, key, mask.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Results stay longs here and are narrowed to chars only in the second pass.
                decoded[index] = decodedValue
                try {
                    val methodCache = ReflectionSupport.methodCache
                    var method = methodCache[-9173745]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionSupport.resolveClass(
                            TextUtils.indexOf("", "") + 38,
                            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 896
                        ) as Class<*>
                        val nameStart: Byte = 2
                        val nameCount = (nameStart - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameCount.toInt(), nameCount, nameOut)
                        // This helper receives the cursor twice and is the only call in the loop
                        // that can advance it.
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass resets the cursor to zero and narrows each decoded long to a char,
            // stepping with the same cached cursor helper.
            val chars = CharArray(length)
            cursor.position = 0
            step = decodeSeed + 41
            decodeState = step % 128
            while (cursor.position < length) {
                val index = cursor.position
                step = decodeSeed + 5
                decodeState = step % 128
                // toInt().toChar() keeps only the low 16 bits of the decoded value.
                chars[index] = decoded[index].toInt().toChar()
                try {
                    val methodCache = ReflectionSupport.methodCache
                    var method = methodCache[-9173745]
                    if (method == null) {
                        val owner = ReflectionSupport.resolveClass(
                            38 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                            896 - KeyEvent.keyCodeFromString("")
                        ) as Class<*>
                        val nameStart: Byte = 2
                        val nameCount = (nameStart - 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameCount.toInt(), nameCount, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache[-9173745] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes back through out[0], the same out-array convention that decodeBytes
            // uses.
            out[0] = String(chars)
        }

        // Builds a reflective method name from the running sum over [nameBytes].
        private fun decodeBytes(start: Int, count: Int, step: Byte, out: Array<Any?>) {
            // The output is count * 2 + 1 bytes. The first byte is start + 99, and each later byte
            // adds the next nameBytes entry to the previous value, reading from index 4 - step * 2
            // onward. For example, count 1 gives 3 bytes, while count 0 gives a single byte with
            // no table read.
            val size = count * 2 + 1
            val source = nameBytes
            var value = start + 99
            var index = 3 - step * 2
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            if (source == null) {
                value += last
                position = 0
            } else {
                position = 0
            }
            while (true) {
                result[position] = value.toByte()
                index++
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name's length
                    // equals size.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value = source!![index] + value
            }
        }

        /**
         * Supplies the function-reference name passed to FunctionReferenceImpl; length, offset and
         * mask come from KeyEvent and ViewConfiguration results, and the string is interned.
         */
        private fun decodeName(): String {
            val length = KeyEvent.getModifierMetaStateMask().toByte() + 16
            val offset = ViewConfiguration.getKeyRepeatDelay() shr 16
            val mask = (51583 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
            val out = arrayOfNulls<Any>(1)
            decodeString(length, offset, mask, out)
            return (out[0] as String).intern()
        }

        private fun decodeName2(): String {
            val length = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 94
            // makeMeasureSpec(0, 0) is 0, so the signature's characters start at offset 15 in
            // encodedChars.
            val offset = 15 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val mask = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 34362).toChar()
            val out = arrayOfNulls<Any>(1)
            decodeString(length, offset, mask, out)
            return (out[0] as String).intern()
        }

        /**
         * Called from init before INSTANCE exists; the decodeKey set here is read by every later
         * decodeString call.
         */
        internal fun initEncodedChars() {
            decodeKey = 99326383766898756L
            encodedChars = charArrayOf()
        }

        /**
         * 133 and 3 is 1, so the first reflected name in decodeString starts at 1 with count 0.
         */
        internal fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameByteSeed = 133
        }
    }
}
