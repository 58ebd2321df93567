/*
 * GlobalEndpoint describes an endpoint by three values (flag, label, code) and reports
 * EndpointRef.GLOBAL as its default reference. Validation accepts only a ten-character label and
 * otherwise logs a message built from decoded text. All text is produced by the companion's
 * decrypt, which turns cipherKeys into a round-key schedule through a reflectively resolved static
 * method, runs each block through sixteen rounds, and asks decodeName for the member names to look
 * up. The companion's init must fill nameBytes and cipherKeys before any decode, since decrypt and
 * decodeName read them. Equality and hashing both use the same three properties.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class GlobalEndpoint(val flag: Boolean, val label: String, val code: Long?) : PinPadEndpointBase() {

    override fun getDefaultRef(): EndpointRef = EndpointRef.GLOBAL

    override fun isValid(): Boolean {
        // Only a length of exactly ten passes, so an empty label and an eleven-character label
        // both take the logging branch.
        val valid = label.length == 10
        if (!valid) {
            val text = arrayOfNulls<Any>(1)
            // decrypt reports its result through slot 0 of the one-element array, which is why the
            // cast below reads text[0].
            decrypt(intArrayOf(), SystemClock.elapsedRealtimeNanos().sign + 76, text)
            SdkLogger.log(
                arrayOf<Any?>((text[0] as String).intern() + label.length),
                222530559, -222530559, System.currentTimeMillis().toInt()
            )
        }
        return valid
    }

    override fun toString(): String {
        val text = arrayOfNulls<Any>(1)
        // The two ints form one block of four chars, and the length argument keeps only the first
        // of them: argb(0, 0, 0, 0) is 0, so the string has three chars.
        decrypt(intArrayOf(-749868809, 741084450), Color.argb(0, 0, 0, 0) + 3, text)
        // intern returns the pooled instance, so repeated calls yield the same String object.
        return (text[0] as String).intern()
    }

    companion object {
        /**
         * Holds the running byte deltas that decodeName adds up to build member names.
         */
        private var nameBytes: ByteArray? = null
        private var nameKey = 0
        /**
         * Source of the round-key schedule in decrypt, which needs at least 18 entries once a
         * block is decoded.
         */
        private var cipherKeys: IntArray? = null

        /**
         * Runs once when the class loads, before any companion member can read these fields.
         */
        init {
            initNames()
            initKeys()
        }

        internal fun initNames() {
            nameBytes = byteArrayOf()
            nameKey = 213
        }

        internal fun initKeys() {
            cipherKeys = intArrayOf()
        }

        @JvmStatic
        fun isEqual(args: Array<Any?>, marker: Int, check: Int, identity: Int): Any {
            val endpoint = args[0] as GlobalEndpoint?
            val other = args[1]
            // The same reference, including two nulls, counts as equal without comparing fields.
            if (endpoint !== other) {
                if (other !is GlobalEndpoint) {
                    return false
                }
                // args[0] must be non-null from here on, or the !! throws.
                if (endpoint!!.flag != other.flag) {
                    return false
                }
                if (endpoint.label != other.label) {
                    return false
                }
                // Compares with Long equality, so two null codes match but null and 0 do not.
                if (endpoint.code != other.code) {
                    return false
                }
            }
            return true
        }

        // Decodes a string from packed 32-bit blocks with a 16-round Feistel cipher
        // whose key schedule and round steps are resolved through reflection.
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherState()
            val block = CharArray(4)
            val chars = CharArray(data.size * 2)

            // First pass maps every key through a static Int-to-Int method that is looked up once
            // and cached under a fixed id.
            var keys = cipherKeys
            if (keys != null) {
                val size = keys.size
                val mapped = IntArray(size)
                var i = 0
                while (i < size) {
                    mapped[i] = try {
                        var method = ReflectTable.methodCache[2088758631]
                        if (method == null) {
                            val type = ReflectTable.findClass(
                                TextUtils.indexOf("", "", 0) + 34,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                1194 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            ReflectTable.methodCache[2088758631] = method
                        }
                        (method as Method).invoke(null, keys[i]) as Int
                    } catch (e: Throwable) {
                        // Unwraps the reflection wrapper so that callers see the invoked method's
                        // own exception.
                        throw e.cause ?: e
                    }
                    i++
                }
                keys = mapped
            }
            // A null cipherKeys fails here, before any block is read.
            val length1 = keys!!.size
            val schedule = IntArray(length1)

            // Second pass maps the keys again using the same cache slot, so its class lookup runs
            // only if the first pass cached nothing.
            var source = cipherKeys
            if (source != null) {
                val size = source.size
                val mapped = IntArray(size)
                var i = 0
                while (i < size) {
                    mapped[i] = try {
                        var method = ReflectTable.methodCache[2088758631]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val type = ReflectTable.findClass(
                                34 - ((Process.getThreadPriority(0) + 20) shr 6),
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 1194
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            ReflectTable.methodCache[2088758631] = method
                        }
                        (method as Method).invoke(null, source[i]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    i++
                }
                source = mapped
            }
            System.arraycopy(source, 0, schedule, 0, length1)

            state.index = 0
            while (state.index < data.size) {
                var index = state.index
                // Each int carries two chars in its high and low 16 bits; for example, 0x00410042
                // yields 0x41 and then 0x42.
                val first = data[index]
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[index + 1] shr 16).toChar()
                index++
                block[3] = data[index].toChar()
                // Reassembles the halves into the two 32-bit Feistel words; each word equals the
                // int it came from.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                CipherState.mixKeys(schedule)
                for (round in 0 until 16) {
                    // Each round XORs in a round key, applies the round function, and combines the
                    // result reflectively into the new right word.
                    state.left = state.left xor schedule[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val next = try {
                        var method = ReflectTable.methodCache[-525720768]
                        if (method == null) {
                            val type = ReflectTable.findClass(
                                (ViewConfiguration.getEdgeSlop() shr 16) + 51,
                                (Color.argb(0, 0, 0, 0) + 9557).toChar(),
                                ExpandableListView.getPackedPositionChild(0L) + 3032
                            ) as Class<*>
                            val nameLength = nameBytes!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, nameLength.toShort(), (nameLength - 4).toByte().toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java, Int::class.java, Any::class.java, Any::class.java
                            )
                            ReflectTable.methodCache[-525720768] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Swaps the halves between rounds.
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // The final swap whitens with schedule[16] and schedule[17], which requires at
                // least 18 round keys.
                val outRight = left xor schedule[16]
                state.right = outRight
                val outLeft = right xor schedule[17]
                state.left = outLeft
                block[0] = (outLeft ushr 16).toChar()
                block[1] = outLeft.toChar()
                block[2] = (outRight ushr 16).toChar()
                block[3] = outRight.toChar()
                CipherState.mixKeys(schedule)
                // chars holds two chars per input int, so the block whose first int sits at
                // state.index begins at char offset state.index * 2.
                val offset = state.index * 2
                chars[offset] = block[0]
                chars[offset + 1] = block[1]
                chars[offset + 2] = block[2]
                chars[offset + 3] = block[3]
                // Advances the block index held in the state.
                try {
                    var method = ReflectTable.methodCache[-1688645334]
                    if (method == null) {
                        val type = ReflectTable.findClass(
                            KeyEvent.keyCodeFromString("") + 52,
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 31654).toChar(),
                            SystemClock.elapsedRealtime().sign + 2112
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectTable.methodCache[-1688645334] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed data.size * 2, or the String constructor throws.
            out[0] = String(chars, 0, length)
        }

        // Builds a reflective member name from running byte offsets.
        private fun decodeName(start: Short, base: Short, count: Short, out: Array<Any?>) {
            // The first byte is 121 - base, and each later byte adds nameBytes[position], starting
            // at start * 4 + 4. The name is 1 - count * 2 bytes long, so a count of 0 gives a
            // one-byte name that never reads nameBytes.
            var value = 121 - base
            var position = start * 4 + 4
            val size = 1 - count * 2
            val source = nameBytes
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // With no table, the start value and position are recomputed, and any name longer than
            // one byte then fails at the !! read.
            if (source == null) {
                value = position + last
                position++
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masks each byte to 0..255, so negative bytes become chars 128-255 rather
                    // than being sign-extended.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value += source!![position]
                position++
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Packs the receiver and the candidate as args[0] and args[1] for isEqual, then casts its
        // Any result back to Boolean.
        return isEqual(arrayOf(this, other), 784474808, -784474808, System.identityHashCode(this)) as Boolean
    }

    override fun hashCode(): Int {
        // Uses the same three properties as isEqual, so equal endpoints hash alike. For example,
        // flag true, an empty label and a null code give (31 * 1 + 0) * 31 + 0 = 961.
        var result = if (flag) 1 else 0
        result = 31 * result + label.hashCode()
        result = 31 * result + (code?.hashCode() ?: 0)
        return result
    }
}
