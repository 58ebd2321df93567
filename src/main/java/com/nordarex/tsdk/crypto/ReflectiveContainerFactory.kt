/*
 * Builds a ContainerEntry on demand as a zero-argument function. invoke delegates to
 * createContainer, which decodes three strings, fetches a string set from SetRegistry and pairs
 * them with a CORE RequirementSpec and the PRIMARY tier. Strings come from decode, a per-character
 * cipher whose index, step and mix helpers are found by reflection once and kept in
 * ReflectionCache.methodCache, with their names built by decodeName from nameBytes. The first
 * companion init block loads the name table, counters and keys before INSTANCE is built, and the
 * second then moves flowCounter. All of this state is static and shared by every call and thread.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends Lambda with arity 0 so INSTANCE can be passed wherever a () -> ContainerEntry is
 * expected.
 */
internal class ReflectiveContainerFactory : Lambda<ContainerEntry>(0), Function0<ContainerEntry> {

    /**
     * Because createContainer overwrites flowParity between the two updates here, flowCounter ends
     * up advanced by 106 mod 128. Starting from 94 after class init, flowParity becomes 61,
     * createContainer sees 94+53=147 (odd) and returns, setting flowParity to 19, and flowCounter
     * becomes (19+53)%128=72. Since 106 is even, flowCounter stays even across calls made through
     * invoke.
     */
    override fun invoke(): ContainerEntry {
        val step = flowCounter + 95
        flowParity = step % 128
        val container = createContainer()
        val next = flowParity + 53
        flowCounter = next % 128
        return container
    }

    /**
     * The three strings are decoded in a fixed order with the set lookup between them, and each is
     * interned so equal values share one instance.
     */
    fun createContainer(): ContainerEntry {
        val firstOut = arrayOfNulls<Any>(1)
        decode(
            ExpandableListView.getPackedPositionGroup(0L), "", "", "",
            (33890 - MotionEvent.axisFromString("")).toChar(), firstOut
        )
        val first = (firstOut[0] as String).intern()

        val cpuTime = Process.getElapsedCpuTime()
        // Only the sign of the CPU time is used, so the shift differs from the base constant by at
        // most one.
        val secondShift = -726778877 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
        val realtime = SystemClock.elapsedRealtime()
        // A positive uptime gives sign 1, so the mask is char 0; only a zero or negative uptime
        // changes it.
        val secondMask = ((if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) - 1).toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondShift, "", "", "", secondMask, secondOut)
        val second = (secondOut[0] as String).intern()

        // The cast is unchecked: a non-Set result fails here with ClassCastException, while wrong
        // element types would surface only on later reads.
        @Suppress("UNCHECKED_CAST")
        val set = SetRegistry.lookup(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<String>
        val requirement = RequirementSpec(Feature.CORE, 0, 6)
        val tier = Tier.PRIMARY

        val friction = ViewConfiguration.getScrollFriction()
        val thirdShift = 578226650 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
        val thirdMask = TextUtils.indexOf("", "", 0, 0).toChar()
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdShift, "", "", "", thirdMask, thirdOut)
        val third = (thirdOut[0] as String).intern()

        val container = ContainerEntry(first, second, set, requirement, tier, third)
        // Only an odd step returns; the even flowCounter that invoke keeps always gives an odd
        // step, since 53 is odd. Calling this method directly does not advance flowCounter.
        val step = flowCounter + 53
        flowParity = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Each stored cipher value is XORed with this inside decode, so the constants take part in
         * the output only in that combined form.
         */
        private const val KEY_MASK = -0x6d0b1d5f88c34102L

        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var cipherSeed = 0
        private var cipherMask = '\u0000'
        private var cipherKey = 0L

        // Counters advanced by the obfuscated control flow
        private var decodeCounter = 0
        private var decodeParity = 0
        private var flowCounter = 0
        private var flowParity = 0

        /**
         * Companion initializers run in declaration order, so the table, counters and keys are set
         * before INSTANCE is constructed.
         */
        init {
            nameSeed = 0
            initNameTable()
            decodeCounter = 0
            decodeParity = 1
            flowCounter = 0
            flowParity = 1
            initCipherKeys()
        }

        @JvmField
        val INSTANCE = ReflectiveContainerFactory()

        /**
         * Runs after INSTANCE exists: flowParity is 1 here, so flowCounter becomes 94, the value
         * the first invoke starts from.
         */
        init {
            val step = flowParity + 93
            flowCounter = step % 128
        }

        @JvmStatic
        internal fun initCipherKeys() {
            cipherMask = '\ubefe'
            cipherKey = 9001425177045457054L
            cipherSeed = 2000469758
        }

        @JvmStatic
        internal fun initNameTable() {
            nameBytes = ByteArray(0)
            nameSeed = 127
        }

        // Decodes an obfuscated string; the cipher steps are resolved reflectively and cached.
        private fun decode(shift: Int, keyText: String, tableText: String, dataText: String, mask: Char, out: Array<Any?>) {
            val entryStep = decodeCounter + 41
            decodeParity = entryStep % 128
            val data = dataText.toCharArray()
            val tableSource = tableText.toCharArray()
            val keySource = keyText.toCharArray()
            val state = CipherState()
            val keyLength = keySource.size
            val key = CharArray(keyLength)
            val tableLength = tableSource.size
            val table = CharArray(tableLength)
            System.arraycopy(keySource, 0, key, 0, keyLength)
            System.arraycopy(tableSource, 0, table, 0, tableLength)
            key[0] = (key[0].code xor mask.code).toChar()
            table[2] = (table[2].code + shift.toChar().code).toChar()
            val dataLength = data.size
            val result = CharArray(dataLength)
            state.position = 0
            val loopStep = decodeCounter + 65
            decodeParity = loopStep % 128
            // position advances only at the bottom of the loop, so every helper sees the index of
            // the char being decoded.
            while (state.position < dataLength) {
                val cache = ReflectionCache.methodCache
                // Each helper is resolved once per process: its class is loaded, its name built by
                // decodeName and the Method stored under a fixed key, so later iterations and
                // calls skip the lookup.
                val readIndex = try {
                    var readMethod = cache[353130590]
                    if (readMethod == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            54 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            Color.green(0) + 1053
                        ) as Class<*>
                        // Masking the shared nameSeed with different constants gives each helper
                        // its own seed.
                        val seed = (nameSeed and 0xb5).toByte()
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toShort(), zero.toShort(), zero, name)
                        readMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache[353130590] = readMethod
                    }
                    (readMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Rethrows the underlying cause so callers see the helper's own exception
                    // rather than the reflection wrapper; failures without a cause are rethrown
                    // unchanged.
                    throw e.cause ?: e
                }
                val writeIndex = try {
                    var writeMethod = cache[-691465544]
                    if (writeMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            52 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (ExpandableListView.getPackedPositionGroup(0L) + 31654).toChar(),
                            2112 - ExpandableListView.getPackedPositionChild(0L)
                        ) as Class<*>
                        val seed = (nameSeed and 0xb4).toByte()
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toShort(), zero.toShort(), zero, name)
                        writeMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache[-691465544] = writeMethod
                    }
                    (writeMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Only the first four key slots feed the step, picked by position mod 4; for
                // example, position 6 uses key[2].
                val keyMix = key[state.position % 4].code * 32718
                val tableChar = table[readIndex]
                try {
                    var stepMethod = cache[-661413683]
                    if (stepMethod == null) {
                        val realtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            41 - (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1),
                            (46272 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1700
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toShort(), zero, name)
                        stepMethod = owner.getMethod(name[0] as String, Any::class.java, Integer.TYPE, Integer.TYPE)
                        cache[-661413683] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, keyMix, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Unlike keyMix, this indexes the key directly by writeIndex, so that helper must
                // return an index inside the key.
                val writeMix = key[writeIndex].code * 32718
                val writeChar = table[readIndex]
                val mixed = try {
                    var mixMethod = cache[902311227]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 49,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            TextUtils.lastIndexOf("", '0') + 2983
                        ) as Class<*>
                        val seed = (nameSeed and 1).toByte()
                        val previous = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed.toShort(), previous.toShort(), previous, name)
                        mixMethod = owner.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                        cache[902311227] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, writeMix, writeChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Table and key are rewritten before the next position, so each later char depends
                // on all earlier ones.
                table[writeIndex] = mixed
                val current = state.current
                key[writeIndex] = current
                val position = state.position
                // Each stored key is unmasked with KEY_MASK; the seed is narrowed to 32 bits and
                // the mask to 16 before XORing, and only the low 16 bits of the result are kept as
                // the char.
                result[position] = (current.code.toLong()
                        xor data[position].code.toLong()
                        xor (cipherKey xor KEY_MASK)
                        xor (cipherSeed.toLong() xor KEY_MASK).toInt().toLong()
                        xor (cipherMask.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.position = position + 1
            }
            out[0] = String(result)
        }

        // Builds a reflective method name from the name table.
        private fun decodeName(seed: Short, length: Short, offset: Byte, out: Array<Any?>) {
            // Starts two slots earlier per unit of offset; offset 0 starts at index 4.
            var index = 4 - offset * 2
            val table = nameBytes
            var value = seed + 66
            // Produces 2*length+1 bytes; with length 0, as every call here passes, only the first
            // byte is written and the table is never read.
            val size = length * 2 + 1
            val result = ByteArray(size)
            val last = size - 1
            var i = 0
            // With no table loaded, the start index is added to the first byte and reading begins
            // one slot later.
            if (table == null) {
                value = index + value
                index++
            }
            while (true) {
                result[i] = value.toByte()
                if (i == last) {
                    // ISO-8859-1 maps each byte to the char with the same value, so the name
                    // matches the bytes one for one.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                i++
                value += table!![index]
                index++
            }
        }
    }
}
