/*
 * Builds a ScrollContainer on demand from two identifier strings made by decodeString, a set from
 * SetFactory.dispatch, a Dependencies instance, Loader.instance and a third decoded string.
 * decodeString treats each pair of ints as one block and runs a sixteen-round Feistel-style
 * routine over it. The key words, the round function and the step that moves to the next block are
 * all reached by reflection, and the resolved methods are cached in ReflectionCache.methodCache
 * under fixed int keys. decodeName builds the names for those lookups from nameBytes by repeated
 * subtraction, and the object's init fills nameBytes and keySchedule before any other member can
 * run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * A singleton that implements the function type, so callers get a new ScrollContainer each time
 * they invoke it.
 */
internal object ContainerSupplier6 : () -> com.nordarex.tsdk.crypto.ScrollContainer {
    /**
     * Holds the byte deltas that decodeName subtracts in turn to produce reflective method names.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * Holds the raw key words; decodeString maps each of them through a reflective int-to-int
     * method before using them.
     */
    private var keySchedule: IntArray? = null
    /**
     * These counters are always assigned values reduced modulo 128, so they stay within 0 to 127.
     */
    private var decodeCounter = 0
    private var decodeSeed = 0
    private var callCounter = 0
    private var callSeed = 0

    /**
     * initNameBytes runs before initKeySchedule, and both run before any decode, because
     * decodeString and decodeName read those fields without setting them.
     */
    init {
        initNameBytes()
        decodeCounter = 0
        decodeSeed = 1
        callCounter = 0
        callSeed = 1
        initKeySchedule()
        val step = callSeed + 87
        callCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Both branches get their container from createContainer.
     */
    override fun invoke(): ScrollContainer {
        val step = callSeed + 49
        callCounter = step % 128
        val container: ScrollContainer
        if (step % 2 == 0) {
            container = createContainer()
        } else {
            container = createContainer()
            83 / 0
        }
        return container
    }

    /**
     * Each call decodes its strings again, and intern() makes equal results share a single pooled
     * String instance.
     */
    fun createContainer(): ScrollContainer {
        // The shift by 8 drops any low bits of the touch slop, so only its value divided by 256 is
        // taken off 4; two encoded ints give room for four chars.
        val containerId = decodeString(intArrayOf(18680745, 321953497), 4 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern()
        val imeName = decodeString(intArrayOf(), TextUtils.indexOf("", '0', 0, 0) + 20).intern()
        // dispatch is called with an empty argument array, and the cast throws ClassCastException
        // if its result is not a Set.
        val supported = SetFactory.dispatch(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val configs = Dependencies(Defaults.value, 2)
        val factory = Loader.instance
        val pointLength = PointF.length(0.0f, 0.0f)
        // The nested conditional turns pointLength into its sign, -1, 0 or 1, and subtracts that
        // from 57.
        val fontName = decodeString(intArrayOf(), 57 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).intern()

        val container = ScrollContainer(
            containerId,
            imeName,
            supported,
            configs,
            factory,
            fontName,
        )
        val step = callSeed + 47
        callCounter = step % 128
        return container
    }

    /**
     * Every encoded int gives two chars, its high and low 16 bits, so length must not exceed
     * encoded.size * 2, or the String constructor at the end throws IndexOutOfBoundsException.
     */
    private fun decodeString(encoded: IntArray, length: Int): String {
        val state = CipherState()
        val out = CharArray(4)
        val result = CharArray(encoded.size * 2)

        // Key schedule, each word passed through a reflectively resolved transform
        var words = keySchedule
        // If keySchedule is null this pass is skipped, and the !! below then throws
        // NullPointerException.
        if (words != null) {
            decodeCounter = (decodeSeed + 111) % 128
            val mapped = IntArray(words.size)
            for (i1 in words.indices) {
                val word = words[i1]
                mapped[i1] = try {
                    val cache = ReflectionCache.methodCache
                    // The Method is resolved only on a cache miss; later calls, including the
                    // second pass below, reuse the same cache entry.
                    var kmethod = cache[2088758631]
                    if (kmethod == null) {
                        val klass = ReflectionCache.resolveClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 34,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            1194 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        ) as Class<*>
                        kmethod = klass.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        cache[2088758631] = kmethod
                    }
                    (kmethod as Method).invoke(null, word) as Int
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException, so its cause is rethrown to surface the original
                    // error.
                    throw e.cause ?: e
                }
            }
            words = mapped
        }
        // keys must hold at least 18 entries, because the rounds read keys[0] to keys[15] and the
        // final step reads keys[16] and keys[17].
        val keyCount = words!!.size
        val keys = IntArray(keyCount)
        // Maps keySchedule a second time, and keys is filled from these mapped words rather than
        // from the raw schedule.
        var source = keySchedule
        if (source != null) {
            decodeSeed = (decodeCounter + 17) % 128
            val mapped = IntArray(source.size)
            for (i1 in source.indices) {
                val word = source[i1]
                mapped[i1] = try {
                    val cache = ReflectionCache.methodCache
                    var kmethod = cache[2088758631]
                    if (kmethod == null) {
                        val klass = ReflectionCache.resolveClass(
                            ImageFormat.getBitsPerPixel(0) + 35,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            ExpandableListView.getPackedPositionType(0L) + 1194
                        ) as Class<*>
                        kmethod = klass.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        cache[2088758631] = kmethod
                    }
                    (kmethod as Method).invoke(null, word) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = mapped
        }
        System.arraycopy(source!!, 0, keys, 0, keyCount)

        state.index = 0
        // Each pass handles encoded[index] and encoded[index + 1], so an odd-length array makes
        // encoded[index + 1] go out of bounds on the last block.
        while (state.index < encoded.size) {
            decodeSeed = (decodeCounter + 107) % 128
            val index = state.index
            val first = encoded[index]
            // Splitting each int into two chars and joining them again returns the same 32 bits:
            // 0x00120034 becomes chars 0x12 and 0x34, then (0x12 shl 16) + 0x34 = 0x00120034.
            out[0] = (first shr 16).toChar()
            out[1] = first.toChar()
            out[2] = (encoded[index + 1] shr 16).toChar()
            out[3] = encoded[index + 1].toChar()
            state.left = (out[0].code shl 16) + out[1].code
            state.right = (out[2].code shl 16) + out[3].code
            // mix is called on the key array before the rounds of every block and again after
            // them.
            CipherState.mix(keys)

            var i1 = 0
            // Each round XORs the left half with keys[i1], transforms it and passes it to the
            // reflective round function, whose result becomes the new right half while the old
            // right half moves to the left.
            while (i1 < 16) {
                val step = decodeCounter + 41
                decodeSeed = step % 128
                if (step % 2 == 0) {
                    state.left = state.left.xor(keys[i1])
                    val decryptedCode = CipherState.transform(state.left)
                    val newVal: Int = try {
                        val cache = ReflectionCache.methodCache
                        var kmethod = cache[-525720768]
                        if (kmethod == null) {
                            val measureBase = View.MeasureSpec.makeMeasureSpec(0, 0) + 51
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val klass = ReflectionCache.resolveClass(
                                measureBase,
                                (9558 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar(),
                                3031 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
                            ) as Class<*>
                            // The slot argument is the length of nameBytes, cut to a byte.
                            kmethod = klass.getMethod(
                                decodeName(0, 0, nameBytes!!.size.toByte().toInt()),
                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            cache[-525720768] = kmethod
                        }
                        (kmethod as Method).invoke(null, state, decryptedCode, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = newVal
                    i1 += 101
                    continue
                }
                state.left = state.left.xor(keys[i1])
                val decryptedCode = CipherState.transform(state.left)
                val newVal: Int = try {
                    val cache = ReflectionCache.methodCache
                    var kmethod = cache[-525720768]
                    if (kmethod == null) {
                        val klass = ReflectionCache.resolveClass(
                            51 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (View.MeasureSpec.getSize(0) + 9557).toChar(),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3031
                        ) as Class<*>
                        kmethod = klass.getMethod(
                            decodeName(0, 0, nameBytes!!.size.toByte().toInt()),
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        cache[-525720768] = kmethod
                    }
                    (kmethod as Method).invoke(null, state, decryptedCode, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = newVal
                i1++
            }

            // Undoes the swap from the last round: the old left half XOR keys[16] becomes right,
            // and the old right half XOR keys[17] becomes left.
            val left = state.left
            val right = state.right
            val afterLoopLeft = left.xor(keys[16])
            state.right = afterLoopLeft
            val afterLoopRight = right.xor(keys[17])
            state.left = afterLoopRight

            // ushr is used so the high 16 bits come through without sign extension before being
            // cut to a char.
            out[0] = (afterLoopRight ushr 16).toChar()
            out[1] = afterLoopRight.toChar()
            out[2] = (afterLoopLeft ushr 16).toChar()
            out[3] = afterLoopLeft.toChar()

            CipherState.mix(keys)

            // Chars are written from 2 * state.index onward, so the block at index 2 fills
            // result[4] to result[7], in line with the ints encoded[2] and encoded[3].
            val position = state.index
            result[2 * position + 0] = out[0]
            result[2 * position + 1] = out[1]
            result[2 * position + 2] = out[2]
            result[2 * position + 3] = out[3]

            // Advances state.index to the next block
            try {
                val cache = ReflectionCache.methodCache
                var kmethod = cache[-1688645334]
                if (kmethod == null) {
                    val klass = ReflectionCache.resolveClass(
                        (KeyEvent.getMaxKeyCode() shr 16) + 52,
                        (Color.alpha(0) + 31654).toChar(),
                        -16775103 - Color.rgb(0, 0, 0)
                    ) as Class<*>
                    kmethod = klass.getMethod(decodeName(0, 0, 1), Any::class.java, Any::class.java)
                    cache[-1688645334] = kmethod
                }
                (kmethod as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept, so any unused tail of result is dropped.
        return String(result, 0, length)
    }

    /**
     * The output has idx * 4 + 1 bytes: the first is 121 - slot, and each later byte is the
     * previous one minus the next nameBytes entry, starting at index 4 - length * 4; every call
     * here passes idx 0, so a one-byte name comes back once nameBytes is set.
     */
    private fun decodeName(idx: Short, length: Byte, slot: Int): String {
        val size = idx * 4 + 1
        var skip = 4 - length * 4
        var cur = 121 - slot
        val words = nameBytes
        val out = ByteArray(size)
        val last = size - 1

        var delta: Int
        var next: Int
        // When nameBytes is null, skip itself is the first delta and out[0] is filled inside the
        // loop rather than before it.
        if (words == null) {
            delta = skip
            next = 0
        } else {
            out[0] = cur.toByte()
            next = 1
            if (last == 0) {
                return String(out, Charsets.ISO_8859_1)
            }
            delta = words[skip].toInt()
        }
        while (true) {
            skip++
            cur -= delta
            val current = next
            out[current] = cur.toByte()
            next = current + 1
            if (current == last) {
                break
            }
            delta = words!![skip].toInt()
        }

        // ISO_8859_1 maps each byte to exactly one char, so the string has as many chars as out
        // has bytes.
        return String(out, Charsets.ISO_8859_1)
    }

    /**
     * Runs from init, so nameBytes is set before decodeName reads it.
     */
    private fun initNameBytes() {
        nameBytes = ByteArray(0)

        nameSeed = 56
    }

    /**
     * Runs from init after the counters are set, before any call to decodeString.
     */
    private fun initKeySchedule() {
        keySchedule = IntArray(0)
    }
}
