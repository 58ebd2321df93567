/*
 * Declares an interface whose companion, on first access, runs an arithmetic check and then
 * creates a Decoder through begin(), storing true in started. Decoder.toString decrypts an int
 * array into a String. decrypt first passes each key word through a reflectively loaded int-to-int
 * method. It then treats each pair of data ints as a 64-bit block, run through 16 Feistel rounds
 * followed by whitening with key words 16 and 17. Round functions and per-block steps are static
 * methods found by reflection and cached in ReflectionCache.methods under fixed keys, with names
 * built by buildName. All counters, tables and key words live in companion objects shared by every
 * call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Marker interface; its only implementer here is Decoder, and all logic sits in the companions.
 */
interface ReflectiveStrings {
    companion object {
        private var counter = 1
        private var parity = 0

        /**
         * Worked check with counter 1: low is 1 and mixed is 0x41 (65). The shift-and-subtract
         * expression equals low + mixed, so sum is 66 and parity is 66; since 66 is even, no
         * exception is thrown.
         */
        init {
            val seed = counter
            val low = seed and 0x41
            val mixed = seed xor 0x41 or low
            val sum = ((low or mixed) shl 1) - (mixed xor low)
            parity = sum % 128
            if ((if (sum % 2 != 0) 57 else 23) != 23) {
                throw NullPointerException()
            }
        }

        /**
         * Property initializers and init blocks run in source order, so the check above finishes
         * before begin() runs.
         */
        val started: Boolean = begin()

        /**
         * Constructing a Decoder initializes Decoder's class and its companion (table, counters,
         * keyWords); the instance itself is discarded.
         */
        fun begin(): Boolean {
            Decoder()
            return true
        }

        internal class Decoder : ReflectiveStrings {

            /**
             * The branch choice comes from callIn + 19. With callIn at 1, flow is 20, which is
             * even, so the second branch supplies the data and length.
             */
            override fun toString(): String {
                val flow = callIn + 19
                callOut = flow % 128
                val decoded: Any?
                if ((if (flow % 2 != 0) 80 else 93) != 93) {
                    val data = intArrayOf()
                    // length is how many chars of the decrypted buffer are kept; it must not
                    // exceed data.size * 2.
                    val length = 62 shr (ViewConfiguration.getKeyRepeatDelay() - 66)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(data, length, out)
                    decoded = out[0]
                } else {
                    val data = intArrayOf()
                    val length = 17 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    val out = arrayOfNulls<Any>(1)
                    decrypt(data, length, out)
                    decoded = out[0]
                }
                // The decrypted text is interned so equal strings share one instance.
                return (decoded as String).intern()
            }

            companion object {
                private var table: ByteArray? = null
                private var tableSeed = 0
                private var flowOut = 0
                private var flowIn = 0
                private var callOut = 0
                private var callIn = 0
                /**
                 * Key material, transformed word by word at the start of every decrypt call;
                 * decrypt reads key[0] through key[17], so it needs at least 18 words.
                 */
                private var keyWords: IntArray? = null

                /**
                 * keyWords becomes a non-null array, so both key-transform passes in decrypt
                 * always run.
                 */
                init {
                    tableSeed = 0
                    initTable()
                    flowOut = 0
                    flowIn = 1
                    callOut = 0
                    callIn = 1
                    keyWords = intArrayOf()
                }

                // Decrypts the packed 32-bit words with a 16-round Feistel network whose round
                // steps are resolved reflectively and cached by numeric key.
                private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
                    // Each data int becomes two 16-bit chars, so result has twice as many slots as
                    // data has ints.
                    val state = FeistelState()
                    val block = CharArray(4)
                    val result = CharArray(data.size * 2)
                    var words = keyWords
                    // First pass: each key word is replaced by the output of the reflective
                    // int-to-int method cached under 2088758631.
                    if (words != null) {
                        val wordCount = words.size
                        val decoded = IntArray(wordCount)
                        var index = 0
                        // The 54/45 comparison is only the test index < wordCount.
                        while ((if (index < wordCount) 54 else 45) == 54) {
                            val flow = flowIn + 17
                            flowOut = flow % 128
                            // flowIn is 1 and is not reassigned after init, so flow is 18, which
                            // is even, and the branch that increments index by one is taken.
                            if (flow % 2 != 0) {
                                val word = words[index]
                                val value = try {
                                    val args = arrayOf<Any?>(word)
                                    val cache = ReflectionCache.methods
                                    var method: Any? = cache.get(2088758631)
                                    if (method == null) {
                                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val classId = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 34
                                        val classKey = TextUtils.indexOf("", "", 0, 0).toChar()
                                        val fraction1 = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                        val cls = ReflectionCache.loadClass(
                                            classId, classKey,
                                            1194 - (if (fraction1 > 0.0f) 1 else if (fraction1 == 0.0f) 0 else -1)
                                        ) as Class<*>
                                        val first: Byte = 0
                                        val second: Byte = first
                                        val names = arrayOfNulls<Any>(1)
                                        // first and second are 0 and start is -1, so size is 1 and
                                        // the one-character name is built without reading the
                                        // table.
                                        buildName(first.toShort(), second, (second - 1).toByte().toInt(), names)
                                        method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                        cache.put(2088758631, method)
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                decoded[index] = value
                                index *= 1
                            } else {
                                val word = words[index]
                                val value = try {
                                    val args = arrayOf<Any?>(word)
                                    val cache = ReflectionCache.methods
                                    var method: Any? = cache.get(2088758631)
                                    if (method == null) {
                                        val cls = ReflectionCache.loadClass(
                                            AndroidCharacter.getMirror('0').code - 14,
                                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
                                            1194 - (android.os.Process.myPid() shr 22)
                                        ) as Class<*>
                                        val first: Byte = 0
                                        val second: Byte = first
                                        val names = arrayOfNulls<Any>(1)
                                        buildName(first.toShort(), second, (second - 1).toByte().toInt(), names)
                                        method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                        cache.put(2088758631, method)
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                decoded[index] = value
                                index++
                            }
                        }
                        // Only the size of this transformed copy is used later, to size the key
                        // array.
                        words = decoded
                    }
                    val size = words!!.size
                    val key = IntArray(size)
                    var keySource = keyWords
                    // Second pass over the original keyWords; this transformed array is what
                    // actually supplies the round keys.
                    if (keySource != null) {
                        val sourceSize = keySource.size
                        val decoded = IntArray(sourceSize)
                        for (index in 0 until sourceSize) {
                            val word = keySource[index]
                            val value = try {
                                val args = arrayOf<Any?>(word)
                                val cache = ReflectionCache.methods
                                var method: Any? = cache.get(2088758631)
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        TextUtils.getTrimmedLength("") + 34,
                                        ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                        1194 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second: Byte = first
                                    val names = arrayOfNulls<Any>(1)
                                    buildName(first.toShort(), second, (second - 1).toByte().toInt(), names)
                                    method = cls.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                    cache.put(2088758631, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                        }
                        keySource = decoded
                    }
                    // Copies size words, which is the same as the transformed source's length,
                    // into key.
                    System.arraycopy(keySource, 0, key, 0, size)
                    // state.index is the block cursor into data. Advancing it is left to the
                    // per-block reflective call that receives state.
                    state.index = 0
                    while (true) {
                        var position = state.index
                        // The 17/91 comparison only tests position < data.size; once every block
                        // is done, the first length chars become the result.
                        if ((if (position < data.size) 17 else 91) != 17) {
                            out[0] = String(result, 0, length)
                            return
                        }
                        // Each block takes data[i] and data[i + 1], so data must have an even
                        // size. Every int is split into high and low 16-bit chars, for example
                        // 0x00410042 into 0x0041 and 0x0042.
                        val word = data[position]
                        block[0] = (word shr 16).toChar()
                        val high = block[0]
                        block[1] = word.toChar()
                        val low = block[1]
                        block[2] = (data[position + 1] shr 16).toChar()
                        val high1 = block[2]
                        position++
                        block[3] = data[position].toChar()
                        val low1 = block[3]
                        // Rebuilding each half from its chars gives back the original ints,
                        // because the low char is always below 65536.
                        state.left = (high.code shl 16) + low.code
                        state.right = (high1.code shl 16) + low1.code
                        // adjustKey runs on the shared key array before the rounds and again after
                        // each block, so every block sees the key as left by the previous one.
                        FeistelState.adjustKey(key)
                        var round = 0
                        // Each round XORs left with key[round] and derives mixed via roundValue.
                        // The reflective method cached under -525720768 turns mixed and state into
                        // the new right half, while left takes the old right.
                        while (round < 16) {
                            val flow = flowIn + 51
                            flowOut = flow % 128
                            // flowIn + 51 is 52, which is even, so the steps after this if block
                            // run and round advances by one each time.
                            if (flow % 2 != 0) {
                                state.left = state.left xor key[round]
                                val mixed = FeistelState.roundValue(state.left)
                                val value = try {
                                    val args = arrayOf<Any?>(state, mixed, state, state)
                                    val cache = ReflectionCache.methods
                                    var method: Any? = cache.get(-525720768)
                                    if (method == null) {
                                        val scrollFriction = ViewConfiguration.getScrollFriction()
                                        val classId = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 50
                                        val classKey = (android.os.Process.getGidForName("") + 9558).toChar()
                                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                                        val cls = ReflectionCache.loadClass(
                                            classId, classKey,
                                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 3031
                                        ) as Class<*>
                                        val first = table!!.size.toByte()
                                        val second = (first - 4).toByte()
                                        val names = arrayOfNulls<Any>(1)
                                        buildName(first.toShort(), second, (second - 1).toByte().toInt(), names)
                                        method = cls.getMethod(
                                            names[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                            Any::class.java, Any::class.java
                                        )
                                        cache.put(-525720768, method)
                                    }
                                    (method as Method).invoke(null, *args) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                state.left = state.right
                                state.right = value
                                round += 22
                                continue
                            }
                            state.left = state.left xor key[round]
                            val mixed = FeistelState.roundValue(state.left)
                            val value = try {
                                val args = arrayOf<Any?>(state, mixed, state, state)
                                val cache = ReflectionCache.methods
                                var method: Any? = cache.get(-525720768)
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        -16777165 - Color.rgb(0, 0, 0),
                                        (9557 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                                        TextUtils.indexOf("", '0', 0, 0) + 3032
                                    ) as Class<*>
                                    val first = table!!.size.toByte()
                                    val second = (first - 4).toByte()
                                    val names = arrayOfNulls<Any>(1)
                                    buildName(first.toShort(), second, (second - 1).toByte().toInt(), names)
                                    method = cls.getMethod(
                                        names[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                        Any::class.java, Any::class.java
                                    )
                                    cache.put(-525720768, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            state.left = state.right
                            state.right = value
                            round++
                        }
                        // Final whitening swaps the halves: the new right is left XOR key[16] and
                        // the new left is right XOR key[17].
                        val left = state.left
                        val right = state.right
                        val newRight = left xor key[16]
                        state.right = newRight
                        val newLeft = right xor key[17]
                        state.left = newLeft
                        // Each 32-bit half is split back into two 16-bit chars; toChar keeps only
                        // the low 16 bits.
                        block[0] = (newLeft ushr 16).toChar()
                        block[1] = newLeft.toChar()
                        block[2] = (newRight ushr 16).toChar()
                        block[3] = newRight.toChar()
                        FeistelState.adjustKey(key)
                        // offset counts ints, and each int yields two chars, so offset * 2 is the
                        // char position; for example, the block at data index 2 fills result[4]
                        // through result[7].
                        val offset = state.index
                        result[offset * 2] = block[0]
                        result[offset * 2 + 1] = block[1]
                        result[offset * 2 + 2] = block[2]
                        result[offset * 2 + 3] = block[3]
                        // Per-block reflective step that receives state, run after the block's
                        // four chars are stored.
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = ReflectionCache.methods
                            var method: Any? = cache.get(-1688645334)
                            if (method == null) {
                                val classId = 52 - TextUtils.getTrimmedLength("")
                                val uptime = SystemClock.uptimeMillis()
                                val cls = ReflectionCache.loadClass(
                                    classId,
                                    ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 31653).toChar(),
                                    View.combineMeasuredStates(0, 0) + 2113
                                ) as Class<*>
                                // With tableSeed 171, first is 1 and second is 0, so buildName
                                // yields a one-character name without reading the table.
                                val first = (tableSeed and 5).toByte()
                                val second = (first - 1).toByte()
                                val names = arrayOfNulls<Any>(1)
                                buildName(first.toShort(), second, (second - 1).toByte().toInt(), names)
                                method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                cache.put(-1688645334, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }

                // Builds a reflective method name from the byte table.
                private fun buildName(offset: Short, count: Byte, start: Int, out: Array<Any?>) {
                    val size = count * 3 + 1
                    var value = 121 - offset
                    val source = table
                    var position = start + 4
                    val bytes = ByteArray(size)
                    var written: Int
                    // With no table, the starting value becomes size - position instead; table
                    // bytes are read only after the first byte, so this path works only for size
                    // 1.
                    if (source == null) {
                        value = size + -position
                        written = 0
                    } else {
                        written = 0
                    }
                    while (true) {
                        val next = written + 1
                        position++
                        bytes[written] = value.toByte()
                        // Returns as soon as size bytes are written, before position is used to
                        // index the table.
                        if (next == size) {
                            // Same result as the String(byte[], 0) constructor
                            out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                            return
                        }
                        value += -source!![position]
                        written = next
                    }
                }

                /**
                 * Resets the table to empty and tableSeed to 171; the tableSeed value feeds the
                 * name built at the per-block step.
                 */
                internal fun initTable() {
                    table = byteArrayOf()
                    tableSeed = 171
                }
            }
        }
    }
}
