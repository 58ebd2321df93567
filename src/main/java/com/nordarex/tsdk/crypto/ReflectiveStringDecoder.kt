/*
 * Exposes a Token through a property delegate and, when the class loads, builds the property
 * metadata that the delegate needs from names made by two companion decoders. decodeString takes a
 * slice of a character table, passes each character through static methods found by reflection,
 * and may then rotate, reverse and shift the slice. decodeBytes rebuilds text from a byte table as
 * a running sum. Both read companion tables that the init block fills first, and each reflective
 * method is looked up once and then kept in ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class ReflectiveStringDecoder : BaseDecoder(SdkEnvironment.current().decoderConfig()) {

    /**
     * The delegate holds its Token through an EnumByteAdapter returned by Token's companion
     * dispatch. The three leading integers are passed through as given.
     */
    private val binding: EnumPropertyDelegate<Token> = EnumPropertyDelegate(
        0, 7, 0,
        Token.Companion.dispatch(arrayOf<Any?>(), 1846311369, -1846311366, System.currentTimeMillis().toInt()) as EnumByteAdapter
    )

    /**
     * Reads the delegated value by passing the delegate, this instance and the first entry of
     * delegatedProperties to EnumPropertyDelegate.dispatch. The companion init has always run
     * before any instance exists, so that entry is already set. The surrounding counter updates
     * touch only the shared stateA and stateB.
     */
    fun token(): Token {
        val step = stateB + 43
        stateA = step % 128
        val value = EnumPropertyDelegate.dispatch(
            arrayOf<Any?>(binding, this, delegatedProperties[0]), -954497719, 954497720,
            System.identityHashCode(binding)
        ) as Token
        val next = stateA + 121
        stateB = next % 128
        return value
    }

    companion object {
        private var encodedBytes: ByteArray? = null
        private var initValue = 0
        private var decodedChars: CharArray? = null
        private var slotA = 0
        private var slotB = 1
        /**
         * stateA, stateB, slotA and slotB are shared by every instance and are always reduced
         * modulo 128.
         */
        private var stateA = 0
        private var stateB = 1
        private lateinit var delegatedProperties: Array<KProperty<*>?>

        /**
         * Order matters here. Both tables are filled before the name and signature are decoded,
         * and delegatedProperties is assigned only after the property reference exists, because
         * token() indexes it.
         */
        init {
            initEncodedBytes()
            initDecodedChars()
            val properties = arrayOfNulls<KProperty<*>>(1)
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(true, intArrayOf(), "", nameOut)
            val name = (nameOut[0] as String).intern()
            val signatureOut = arrayOfNulls<Any>(1)
            decodeString(false, intArrayOf(), "", signatureOut)
            val signature = (signatureOut[0] as String).intern()
            // The interned name and signature become a one-receiver property reference on this
            // class, which is the form Kotlin uses for delegated property metadata.
            properties[0] = Reflection.property1(
                PropertyReference1Impl(ReflectiveStringDecoder::class.java, name, signature, 0)
            )
            delegatedProperties = properties
            val step = stateA + 111
            stateB = step % 128
        }

        // Reflective failures surface as their underlying cause when there is one.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /**
         * params holds offset, length, shift and rotation in that order and is read at four
         * indexes. When source is not null, its bytes act as a flag for each position that chooses
         * one of two character transforms. The result goes into out[0] rather than being returned.
         */
        private fun decodeString(reverse: Boolean, params: IntArray, source: String?, out: Array<Any?>) {
            val mask = source?.toByteArray(charset(""))
            val index = IndexHolder()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // If the character table is set, each entry is first mapped through a cached static
            // method that takes one int, into a new array. The stored table itself stays
            // unchanged.
            var table = decodedChars
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (position in 0 until size) {
                    val current = table[position]
                    mapped[position] = unwrapping {
                        var method = ReflectionCache.methodCache[436394827]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 51,
                                (KeyEvent.keyCodeFromString("") + 15254).toChar(),
                                424 - (Process.myTid() shr 22)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(19, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[436394827] = method
                        }
                        (method as Method).invoke(null, current.code) as Char
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Only the length characters starting at offset are used, so offset + length must fit
            // within the table.
            System.arraycopy(table, offset, chars, 0, length)
            if (mask != null) {
                val decoded = CharArray(length)
                index.index = 0
                var previous = '\u0000'
                while (index.index < length) {
                    val position = index.index
                    val current = chars[position]
                    // A flag byte of 1 selects the first two-argument transform, and any other
                    // value selects the second. Both receive the current character and the
                    // previously decoded one, starting from the null character.
                    if (mask[position].toInt() == 1) {
                        decoded[position] = unwrapping {
                            var method = ReflectionCache.methodCache[927710185]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 34,
                                    KeyEvent.normalizeMetaState(0).toChar(),
                                    1194 - Color.argb(0, 0, 0, 0)
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(18, 0, 0, nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[927710185] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } else {
                        decoded[position] = unwrapping {
                            var method = ReflectionCache.methodCache[2014389375]
                            if (method == null) {
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    java.lang.Long.signum(packedPositionForChild) + 70,
                                    (java.lang.Long.signum(zoomControlsTimeout) + 32225).toChar(),
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 934
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0, 0, nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[2014389375] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    }
                    // previous takes the decoded character, not the input one, so each output
                    // depends on the output before it.
                    previous = decoded[index.index]
                    // The invoked method advances the shared index.
                    unwrapping {
                        var method = ReflectionCache.methodCache[625315228]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = (ReflectionCache.loadClass(
                                52 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                Color.rgb(0, 0, 0) + 16777257
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[625315228] = method
                        }
                        (method as Method).invoke(null, index, index)
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation positions. With length 5 and rotation 2, split is 3, so
            // abcde becomes cdeab.
            if (rotation > 0) {
                val step = slotB + 105
                slotA = step % 128
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the order of the two steps changes the result.
            // Rotating abcde by 2 and then reversing gives baedc.
            if (reverse) {
                val reversed = CharArray(length)
                index.index = 0
                while (index.index < length) {
                    reversed[index.index] = chars[length - index.index - 1]
                    index.index++
                }
                chars = reversed
            }
            // Subtracts the shift from each character, starting at index 1 instead of 0 when slotB
            // + 75 is odd. With a shift of 3, d becomes a.
            if (shift > 0) {
                val step = slotB + 75
                slotA = step % 128
                index.index = if (step % 2 != 0) 1 else 0
                while (index.index < length) {
                    chars[index.index] = chars[index.index] - params[2]
                    index.index++
                    val next = slotA + 59
                    slotB = next % 128
                }
            }
            // The string is built from whichever working array the last applied step produced.
            out[0] = String(chars)
        }

        /**
         * Sets the character table that decodeString maps and slices, so it must run before any
         * decodeString call.
         */
        @JvmStatic
        internal fun initDecodedChars() {
            decodedChars = charArrayOf()
        }

        // Rebuilds a Latin-1 name from the byte table as a running sum of deltas.
        private fun decodeBytes(seed: Short, size: Int, start: Int, out: Array<Any?>) {
            // The output has size * 4 + 1 bytes, so size 2 yields 9. The first byte is 122 - 3 *
            // seed, for example 116 for seed 2, and each later byte adds the next table byte,
            // starting at index start * 3 + 4.
            val table = encodedBytes
            val length = size * 4 + 1
            var value = 122 - seed * 3
            var position = start * 3 + 4
            val result = ByteArray(length)
            val last = length - 1
            var written = 0
            // With no table, the start value becomes last plus the starting position, and the
            // position then moves on by one.
            if (table == null) {
                value = last + position++
            }
            while (true) {
                result[written] = value.toByte()
                if (written == last) {
                    // Bytes are read unsigned, so a byte that wrapped negative still gives a
                    // character in 0..255.
                    out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                written++
                value += table!![position]
                position++
            }
        }

        /**
         * Sets the byte table read by decodeBytes and sets initValue to 245. The companion init
         * calls this before anything is decoded.
         */
        @JvmStatic
        internal fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            initValue = 245
        }
    }
}
