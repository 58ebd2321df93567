/*
 * Builds a ContainerEntry with an OPTIONAL Dependencies value and the SECONDARY tier, following
 * the same steps as ReflectiveContainerFactory but with a different cipher. createContainer
 * decodes three strings through decode, which lets StreamState.prepare produce a buffer whose
 * first four chars act as a rolling key. It then decodes the remaining chars in place through two
 * reflective helpers cached in ReflectionCache.methodCache. The first companion init block loads
 * the name table, counters and key before INSTANCE is built; the second then sets flowCounter and
 * throws if the result is odd.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class ReflectiveContainerFactoryB : Lambda<ContainerEntry>(0), Function0<ContainerEntry> {

    /**
     * From the initial flowCounter of 22, step is 59, which is odd, so the entry is returned;
     * nothing here or in createContainer changes flowCounter, so later calls take the same branch.
     * On an even step, createContainer still runs before the NullPointerException.
     */
    override fun invoke(): ContainerEntry {
        val step = flowCounter + 37
        flowParity = step % 128
        if (step % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ContainerEntry {
        // Only the sign of the maximum volume becomes the shift: -1, 0 or 1.
        val maxVolume = AudioTrack.getMaxVolume()
        val firstShift = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        val firstOut = arrayOfNulls<Any>(1)
        decode("", firstShift, firstOut)
        val first = (firstOut[0] as String).intern()

        val secondShift = -TextUtils.lastIndexOf("", '0', 0, 0)
        val secondOut = arrayOfNulls<Any>(1)
        decode("", secondShift, secondOut)
        val second = (secondOut[0] as String).intern()

        @Suppress("UNCHECKED_CAST")
        val set = SetRegistry.lookup(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependency = Dependencies(Feature.OPTIONAL, 6)
        val tier = Tier.SECONDARY

        val thirdShift = 49 - AndroidCharacter.getMirror('0').code
        val thirdOut = arrayOfNulls<Any>(1)
        decode("", thirdShift, thirdOut)
        val third = (thirdOut[0] as String).intern()

        val container = ContainerEntry(first, second, set, dependency, tier, third)
        // With flowCounter at 22, step is 137, so flowParity becomes 9 and the entry is returned.
        val step = flowCounter + 115
        flowParity = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var cipherKey = 0L

        // Counters advanced by the obfuscated control flow
        private var decodeCounter = 0
        private var decodeParity = 0
        private var flowCounter = 0
        private var flowParity = 0

        init {
            initNameTable()
            decodeCounter = 0
            decodeParity = 1
            flowCounter = 0
            flowParity = 1
            initCipherKey()
        }

        @JvmField
        val INSTANCE = ReflectiveContainerFactoryB()

        /**
         * flowParity is 1 from the first block, so step is 22, which is even; flowCounter becomes
         * 22 and nothing is thrown.
         */
        init {
            val step = flowParity + 21
            flowCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        internal fun initCipherKey() {
            cipherKey = -3203816193383202332L
        }

        @JvmStatic
        internal fun initNameTable() {
            nameBytes = ByteArray(0)
        }

        // Decodes an obfuscated string; the per-character transform is resolved reflectively and cached.
        private fun decode(text: String, shift: Int, out: Array<Any?>) {
            // Starting from parity 1, decodeCounter becomes 58 and decodeParity becomes
            // (58+69)%128=127.
            var step = (decodeParity + 57) % 128
            decodeCounter = step
            step += 69
            decodeParity = step % 128
            val chars = text.toCharArray()
            val state = StreamState()
            val buffer = StreamState.prepare(cipherKey xor 0x25344a1df206043bL, chars, shift)
            state.position = 4
            while (true) {
                val position = state.position
                if (position >= buffer.size) {
                    break
                }
                val offset = position - 4
                state.offset = offset
                // position mod 4 cycles over the prefix slots; for example, position 9 mixes with
                // buffer[1].
                val mixed = (buffer[position].code xor buffer[position % 4].code).toLong()
                val offsetValue = offset.toLong()
                val key = cipherKey
                val cache = ReflectionCache.methodCache
                val decoded = try {
                    var transform = cache[-45983516]
                    // Resolved once and stored under a fixed key, so later chars and calls reuse
                    // the same Method.
                    if (transform == null) {
                        val size = 35 - View.MeasureSpec.getSize(0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            size,
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 54922).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 2693
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero, zero, name)
                        transform = owner.getMethod(
                            name[0] as String, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE
                        )
                        cache[-45983516] = transform
                    }
                    (transform as Method).invoke(null, mixed, offsetValue, key) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so the helper's own exception reaches the
                    // caller.
                    throw e.cause ?: e
                }
                buffer[position] = decoded
                try {
                    var advance = cache[2129558084]
                    if (advance == null) {
                        val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val minVolume = AudioTrack.getMinVolume()
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        advance = (ReflectionCache.loadClass(
                            (if (realtimeNanos < 0L) -1 else if (realtimeNanos == 0L) 0 else 1) + 50,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            92 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129558084] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four-char prefix, so prepare must return at least four chars.
            out[0] = String(buffer, 4, buffer.size - 4)
        }

        // Builds a reflective method name from the name table.
        private fun decodeName(seed: Short, offset: Byte, length: Byte, out: Array<Any?>) {
            // The first byte is 113 minus three times the seed, and each later byte subtracts a
            // table entry; the output has 3*length+1 bytes, so with length 0 the table is never
            // read.
            var value = 113 - seed * 3
            val size = length * 3 + 1
            val table = nameBytes
            var index = 4 - offset * 2
            val result = ByteArray(size)
            val last = size - 1
            var i = 0
            // With no table, the first byte is lowered by the last index and reading starts one
            // slot later.
            if (table == null) {
                value += -last
                index++
            }
            while (true) {
                result[i] = value.toByte()
                if (i == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                i++
                value += -table!![index]
                index++
            }
        }
    }
}
