/*
 * Supplies a ScrollContainer on demand. invoke hands off to createContainer, which builds three of
 * the container's strings with decode, takes its entry set from MaxWidth.dispatch, and pairs them
 * with default dependencies and channel mode. The companion object holds state that every call
 * shares: the character table, its key and the mode flags that decode reads, the byte key that
 * decodeName reads, and the counters that the parity updates write. Its init block must fill the
 * key and the table before INSTANCE is created, because decode and decodeName read them on every
 * call. Methods used by decode are looked up by reflection once and kept in MethodCache under
 * fixed ids.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Usable wherever a no-argument function returning ScrollContainer is expected; the Lambda arity
 * of 0 matches that function type.
 */
internal class ContainerProvider20 internal constructor() : Lambda<ScrollContainer>(0), () -> ScrollContainer {

    /**
     * Each call builds a new container rather than returning a stored one, and the counter updates
     * around it only write invokeParity.
     */
    override fun invoke(): ScrollContainer {
        // invokeCounter is set to 0 in init and never written afterward, so step is 37 here and
        // invokeParity ends as 89 after the second update.
        val step = invokeCounter + 37
        invokeParity = step % 128
        val container = createContainer()
        val next = invokeCounter + 89
        invokeParity = next % 128
        return container
    }

    fun createContainer(): ScrollContainer {
        // decode returns its result through the first slot of a one-element array, so each string
        // gets its own out array, which is then cast to String and interned.
        val processIdOut = arrayOfNulls<Any>(1)
        decode(null, "", null, TextUtils.indexOf("", "", 0) + 127, processIdOut)
        val processId = (processIdOut[0] as String).intern()
        val tokenOut = arrayOfNulls<Any>(1)
        // SystemClock.uptimeMillis is positive once the device has booted, so its sign is 1 and
        // this offset works out to 127.
        decode(null, "", null, 128 - SystemClock.uptimeMillis().sign, tokenOut)
        val token = (tokenOut[0] as String).intern()
        // Generic types are erased at runtime, so only the Set itself is checked by this cast; a
        // non-String element would fail only when it is read.
        @Suppress("UNCHECKED_CAST")
        val entries = MaxWidth.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependencies = Dependencies(Holder.DEFAULT, 2)
        val mode = ChannelMode.DEFAULT
        val labelOut = arrayOfNulls<Any>(1)
        decode(null, "", null, (ViewConfiguration.getFadingEdgeLength() shr 16) + 127, labelOut)
        val label = (labelOut[0] as String).intern()
        // Arguments are positional, in the order processId, token, entries, dependencies, mode,
        // label.
        val container = ScrollContainer(processId, token, entries, dependencies, mode, label)
        // With invokeCounter at 0, step is 47, which is odd, so the container is returned.
        val step = invokeCounter + 47
        invokeParity = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Key bytes that decodeName reads when it rebuilds a name longer than one byte; set by
         * initKey.
         */
        private var nameKey: ByteArray? = null
        private var nameShift = 0
        /**
         * When true, decode reads its input from the byte argument; this flag is checked before
         * skipCodes, so it takes precedence.
         */
        private var useBytes = false
        /**
         * Passed through a reflected Int-to-Int method to get the value subtracted from every
         * decoded char.
         */
        private var tableKey = 0
        /**
         * When false, decode reads the int codes array; consulted only when useBytes is false.
         */
        private var skipCodes = false
        /**
         * Substitution alphabet; decode remaps each entry through a reflected method before
         * indexing into it.
         */
        private var table: CharArray? = null
        private var decodeCounter = 0
        private var decodeParity = 0
        private var invokeCounter = 0
        private var invokeParity = 0

        @JvmField
        val INSTANCE: ContainerProvider20

        init {
            // initKey runs first and initTable runs before INSTANCE, since any later decode or
            // decodeName call reads the values these set.
            initKey()
            decodeCounter = 0
            decodeParity = 1
            invokeCounter = 0
            invokeParity = 1
            initTable()
            INSTANCE = ContainerProvider20()
            // With invokeCounter at 0, step is 123, which is odd, so class initialization
            // completes without throwing.
            val step = invokeCounter + 123
            invokeParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string through the substitution table and stores it in out[0].
        private fun decode(text: String?, bytesText: String?, codes: IntArray?, offset: Int, out: Array<Any?>) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val bytes = if (bytesText != null) (bytesText as java.lang.String).getBytes("") else null
            val chars: CharArray? = if (text != null) {
                val step = decodeCounter + 103
                decodeParity = step % 128
                if (step % 2 == 0) {
                    val result = text.toCharArray()
                    @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                    val ignored = 87 / 0
                    result
                } else {
                    text.toCharArray()
                }
            } else {
                null
            }
            // Shared cursor: the loops read state.index and state.length, and the reflected call
            // after each char receives this same object.
            val state = DecodeState()
            var alphabet = table
            // The remapped copy replaces alphabet only locally and the stored table is left
            // unchanged, so every call remaps it again.
            if (alphabet != null) {
                val mapped = CharArray(alphabet.size)
                for (index in alphabet.indices) {
                    val step = decodeParity + 49
                    decodeCounter = step % 128
                    val original = alphabet[index]
                    val value: Char
                    try {
                        val cache = MethodCache.cache
                        // The resolved Method is cached under a fixed id, so class loading and
                        // name rebuilding happen only on the first lookup.
                        var method = cache.get(437526885)
                        if (method == null) {
                            val first = ExpandableListView.getPackedPositionGroup(0L) + 51
                            val marker = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 15254).toChar()
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = MethodCache.loadClass(first, marker, packed.sign + 425) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        value = (method as Method).invoke(null, original.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                }
                alphabet = mapped
            }
            val key: Int
            try {
                val cache = MethodCache.cache
                var method = cache.get(-1505531103)
                if (method == null) {
                    val first = 43 - SystemClock.elapsedRealtime().sign
                    val marker = TextUtils.getOffsetAfter("", 0).toChar()
                    val third = 1153 - SystemClock.elapsedRealtime().sign
                    val owner = MethodCache.loadClass(first, marker, third) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(0, 3, 0, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1505531103, method)
                }
                // key is recomputed from tableKey on every decode call rather than stored.
                key = (method as Method).invoke(null, tableKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // initTable sets useBytes to true, so with the current flags this byte path is the one
            // taken.
            if (useBytes) {
                // bytes is non-null only when bytesText was given; with a null bytesText, this !!
                // throws.
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    // Chars are read back to front: with length 3, index 0 reads bytes[2] and
                    // index 2 reads bytes[0]. Each byte plus offset selects an alphabet slot, and
                    // key is subtracted from that char.
                    length--
                    result[index] = (alphabet!![bytes[length - index] + offset].code - key).toChar()
                    try {
                        val cache = MethodCache.cache
                        var method = cache.get(1644889849)
                        if (method == null) {
                            val first = TextUtils.indexOf("", "", 0, 0) + 33
                            val marker = (60900 - KeyEvent.keyCodeFromString("")).toChar()
                            val friction = ViewConfiguration.getScrollFriction()
                            val frictionSign = if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1
                            val owner = MethodCache.loadClass(first, marker, frictionSign + 1227) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache.put(1644889849, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Codes path: it uses the same back-to-front reading, but offset is subtracted from
            // each code instead of added.
            if (!skipCodes) {
                state.length = codes!!.size
                val result = CharArray(state.length)
                var index = 0
                while (true) {
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    val step = decodeParity + 113
                    decodeCounter = step % 128
                    if (step % 2 != 0) {
                        result[index] = (alphabet!![codes[(length ushr 0) / index] * offset].code shr key).toChar()
                        @Suppress("DIVISION_BY_ZERO")
                        index %= 0
                        continue
                    }
                    length--
                    result[index] = (alphabet!![codes[length - index] - offset].code - key).toChar()
                    index++
                }
                out[0] = String(result)
                return
            }
            // Char path: reached when neither flag selects another path; each input char's code
            // minus offset selects the alphabet slot.
            val step = decodeCounter + 89
            decodeParity = step % 128
            state.length = chars!!.size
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
                result[index] = (alphabet!![chars[length - index].code - offset].code - key).toChar()
                try {
                    val cache = MethodCache.cache
                    var method = cache.get(1644889849)
                    if (method == null) {
                        val first = KeyEvent.getDeadChar(0, 0) + 33
                        val marker = (60899 - MotionEvent.axisFromString("")).toChar()
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = MethodCache.loadClass(first, marker, 1228 - packed.sign) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0, 1, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        private fun initTable() {
            // These flags route decode to its byte path, and tableKey feeds the reflected key
            // lookup.
            skipCodes = true
            useBytes = true
            tableKey = 1517327158
            table = charArrayOf()
        }

        // Rebuilds a reflected method name from the key bytes.
        private fun decodeName(seed: Byte, start: Int, position: Int, out: Array<Any?>) {
            val key = nameKey
            // cursor starts at position*2+4 and walks nameKey one byte at a time as further bytes
            // are produced.
            var cursor = position * 2 + 4
            // value starts at start+103, and each later byte subtracts the next key byte from the
            // running value.
            var value = start + 103
            // size is 1 - seed*4, so seed 0 gives a one-byte name: the loop writes result[0] and
            // returns before nameKey is read.
            val size = 1 - seed * 4
            val result = ByteArray(size)
            var count: Int
            if (key == null) {
                value = cursor + -value
                cursor++
                count = 0
            } else {
                count = 0
            }
            while (true) {
                val next = count + 1
                result[count] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to the char with the same code, so the name has
                    // exactly size chars.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += -key!![cursor]
                cursor++
                count = next
            }
        }

        private fun initKey() {
            nameKey = byteArrayOf()
            nameShift = 189
        }
    }
}
