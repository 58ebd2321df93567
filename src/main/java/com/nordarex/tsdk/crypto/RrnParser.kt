/*
 * Turns a JSONObject into an Rrn by reading one string field, three long fields and one mapped
 * list, with every JSON key produced at run time by decodeString rather than written as a literal.
 * invoke only updates shared counters and forwards to parse. decodeString optionally remaps a char
 * table, gets a shift value from a reflectively found static method, then walks an input from its
 * last element to its first, turning each element into a shifted table lookup. Reflected methods
 * are stored in ReflectionCache.methodCache under fixed integer keys, so each one is looked up
 * only on first use. All decoder and counter state lives in the companion and is shared by every
 * call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.FunctionReferenceImpl

import org.json.JSONObject
import com.nordarex.tsdk.i.Rrn

/**
 * The superclass receives arity 1, RrnMapper as owner, and two strings from decodeString; these
 * run blocks execute when the companion builds instance, after the first init block has filled in
 * the decoder state.
 */
class RrnParser : FunctionReferenceImpl(
    1,
    RrnMapper::class.java,
    run {
        val i = 126 - ExpandableListView.getPackedPositionChild(0L)
        val out = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i, out)
        (out[0] as String).intern()
    },
    run {
        val i = 127 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i, out)
        (out[0] as String).intern()
    },
    1
), (JSONObject) -> Any? {

    // Each counter step is taken mod 128, so the counters stay in 0..127; from callCounter 0,
    // callParity becomes 125 and callCounter becomes (125 + 77) % 128 = 74.
    override fun invoke(obj: JSONObject): Rrn {
        val i = callCounter + 125
        callParity = i % 128
        val rrn = parse(obj)
        val i2 = callParity + 77
        callCounter = i2 % 128
        return rrn
    }

    // The fields are read in a fixed order (string, three longs, list) and passed to the Rrn
    // constructor in that same order. JSONObject.getString throws JSONException when the key is
    // absent, so a missing first field stops parsing before any later field is read.
    fun parse(obj: JSONObject): Rrn {
        // Every key offset here mixes a platform call with a constant, and each key goes through
        // decodeString's single-slot out array.
        val i = TextUtils.lastIndexOf("", '0', 0, 0) + 128
        val out = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i, out)
        val string: String = obj.getString((out[0] as String).intern())
        val i1 = 175 - AndroidCharacter.getMirror('0').code
        val out1 = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i1, out1)
        val l = JsonValues.readLong(obj, (out1[0] as String).intern())
        val i2 = 127 - (android.os.Process.myPid() shr 22)
        val out2 = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i2, out2)
        val l1 = JsonValues.readLong(obj, (out2[0] as String).intern())
        val i3 = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 127
        val out3 = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i3, out3)
        val l2 = JsonValues.readLong(obj, (out3[0] as String).intern())
        val i4 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 127
        val out4 = arrayOfNulls<Any>(1)
        decodeString(null, "", null, i4, out4)
        // RrnEntryParser.instance is handed to readMappedList as the mapper for the list's
        // elements.
        val list = JsonValues.readMappedList(obj, (out4[0] as String).intern(), RrnEntryParser.instance)
        val rrn = Rrn(string, l, l1, l2, list)
        // Only callParity moves here; callCounter keeps the value that invoke gave it.
        val i5 = callCounter + 63
        callParity = i5 % 128
        return rrn
    }

    companion object {
        /**
         * Read by decodeName; while it is non-null, decodeName skips the adjustment of its
         * starting value.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        /**
         * useByteInput is tested first in decodeString, so the char branch runs only when
         * useByteInput is false.
         */
        private var useCharInput = false
        /**
         * Passed as the only argument to the reflected method that returns decodeString's shift.
         */
        private var shiftSeed = 0
        private var useByteInput = false
        /**
         * Source table for decodeString; each call remaps it into a local copy and never writes it
         * back.
         */
        private var charTable: CharArray? = null
        /**
         * stringCounter and stringParity are stepped by decodeString, and callCounter and
         * callParity by invoke, parse and the second init block, each mod 128.
         */
        private var stringCounter = 0
        private var stringParity = 0
        private var callCounter = 0
        private var callParity = 0

        /**
         * Companion initializers run in source order, so keys, counters and decoder fields are all
         * set before instance is built on the next declaration.
         */
        init {
            initKeys()
            stringCounter = 0
            stringParity = 1
            callCounter = 0
            callParity = 1
            initDecoder()
        }

        @JvmField
        val instance = RrnParser()

        /**
         * Runs after instance exists; creating instance touches only the string counters, so
         * callCounter is still 0 here, i is 81 and, being odd, no exception is thrown.
         */
        init {
            val i = callCounter + 81
            callParity = i % 128
            if (i % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Exactly one of chars, bytes and codes is used, chosen by the flags in the order byte,
         * char, codes; the result is stored in out[0].
         */
        private fun decodeString(chars: String?, bytes: String?, codes: IntArray?, offset: Int, out: Array<Any?>) {
            // Throws NullPointerException when stringCounter + 7 is even, that is, whenever
            // stringCounter is odd on entry.
            val check = stringCounter + 7
            stringParity = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
            val byteInput = bytes?.toByteArray(charset(""))
            val charInput = chars?.toCharArray()
            val state = CipherState()
            var table = charTable
            // Each table char is passed as an Int to a static method found by reflection and
            // replaced by the Char it returns; the mapped copy is used only for this call.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    // Both branches resolve and call the same cached method under key 437526885;
                    // they differ only in how the class-loading arguments are computed and in how
                    // index moves.
                    val step = stringParity + 99
                    stringCounter = step % 128
                    if (step % 2 != 0) {
                        val c = table[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            // A cache hit skips class loading and the name lookup, so the class
                            // arguments only matter on the first call.
                            var method = cache[437526885]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    51 - Gravity.getAbsoluteGravity(0, 0),
                                    (15254 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                    TextUtils.indexOf("", '0', 0) + 425
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b, b1, b1, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[437526885] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the target method, so the
                            // cause is rethrown to expose the original exception; an exception
                            // without a cause is rethrown unchanged.
                            throw e.cause ?: e
                        }
                        mapped[index] = value
                        index /= 1
                    } else {
                        val c = table[index]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[437526885]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    51 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    (15254 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                                    424 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b, b1, b1, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[437526885] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = value
                        index++
                    }
                    val next = stringCounter + 73
                    stringParity = next % 128
                }
                table = mapped
            }
            val shift: Int
            // The shift comes from a static Int-to-Int method called with shiftSeed and is
            // subtracted from every output char below.
            try {
                val args = arrayOf<Any?>(shiftSeed)
                val cache = ReflectionCache.methodCache
                var method = cache[-1505531103]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        View.MeasureSpec.getMode(0) + 42,
                        TextUtils.getOffsetBefore("", 0).toChar(),
                        1152 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                    ) as Class<*>
                    val b: Byte = 3
                    val b1 = (b - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(b, b1, b1, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                shift = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Fills result in reverse: for a 3-byte input, result[0] uses byte 2, result[1] byte 1
            // and result[2] byte 0, each as table[byte + offset] minus shift.
            if (useByteInput) {
                val step = stringCounter + 29
                stringParity = step % 128
                state.length = byteInput!!.size
                val result = CharArray(state.length)
                state.index = 0
                // Nothing in this loop increments state.index; the loop ends only once the
                // reflected call on state (key 1644889849) has advanced it to state.length.
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (table!![byteInput[length - index] + offset].code - shift).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 33,
                                (60900 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 1228
                            ) as Class<*>
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b, b1, b1, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same reverse walk as the byte branch, but the offset is subtracted from the char
            // code instead of added.
            if (useCharInput) {
                val step = stringCounter + 15
                stringParity = step % 128
                state.length = charInput!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (table!![charInput[length - index].code - offset].code - shift).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methodCache
                        var method = cache[1644889849]
                        if (method == null) {
                            val group = 33 - (android.os.Process.myPid() shr 22)
                            val key = (60899 - ImageFormat.getBitsPerPixel(0)).toChar()
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                group,
                                key,
                                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1229
                            ) as Class<*>
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b, b1, b1, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Unlike the other branches, this loop advances index itself and copies it into
            // state.index each pass; with 2 codes, result[0] comes from codes[1] and result[1]
            // from codes[0].
            var index = 0
            state.length = codes!!.size
            val result = CharArray(state.length)
            while (true) {
                state.index = index
                index = state.index
                var length = state.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = (table!![codes[length - index] - offset].code - shift).toChar()
                index++
            }
            out[0] = String(result)
        }

        /**
         * Both input flags become true, so decodeString takes the byte branch; the empty charTable
         * makes the remapping loop run zero times.
         */
        internal fun initDecoder() {
            useCharInput = true
            useByteInput = true
            shiftSeed = 1517327145
            charTable = charArrayOf()
        }

        /**
         * Builds size = b1 * 2 + 1 bytes, starting at b + 103 and adding keyBytes[i] for each
         * further byte, with i pre-incremented from 3 - b2 * 2. Every shown call passes b1 = 0, so
         * size is 1, the single byte b + 103 is stored, and the loop returns before reading
         * keyBytes.
         */
        private fun decodeName(b: Byte, b1: Byte, b2: Byte, out: Array<Any?>) {
            var i = 3 - b2 * 2
            val size = b1 * 2 + 1
            var value = b + 103
            val bs = keyBytes
            val result = ByteArray(size)
            val last = size - 1
            var pos: Int
            // While keyBytes is null, the starting value is raised by last, which is 0 when size
            // is 1.
            if (bs == null) {
                value += last
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                result[pos] = value.toByte()
                if (pos == last) {
                    // Each byte becomes one char holding it in the low eight bits.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                pos++
                i++
                value += bs!![i]
            }
        }

        /**
         * keyBytes is set to an empty, non-null array, so decodeName takes its else branch.
         */
        internal fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 112
        }
    }
}
