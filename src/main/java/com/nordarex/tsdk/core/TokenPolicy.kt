/*
 * TokenPolicy holds the settings attached to a token and checks that they agree with each other
 * and with a caller's binding and version. validate runs a fixed sequence of checks through
 * ensure, which returns true on success or logs and throws ValidationException(4001) on the first
 * failure. Check names and message fragments are built at run time by decodeBlocks and decodeChars
 * from the companion's pools. Per-element transforms are static methods looked up by reflection,
 * stored in ReflectionCache.methods under fixed integer keys and reused after the first lookup.
 * decodeName produces the method names for those lookups.
 */
package com.nordarex.tsdk.core

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Settings attached to a [Token]. [validate] runs a series of named checks and
 * throws [ValidationException] on the first one that fails.
 */
data class TokenPolicy(
    val token: Token,
    val binding: Binding,
    val listener: Listener,
    val strict: Boolean = false,
    val boolValue: Boolean? = null,
    val silent: Boolean = false,
    val enabled: Boolean = true,
    val optional: Boolean = false,
    var startTime: Long? = null,
    var endTime: Long? = null,
    var timeout: Long? = null,
    val items: List<Item> = emptyList(),
    val version: Version = Version(),
    val text: String? = null
) {
    /**
     * Checks run in this order: caller binding and version match the stored ones, boolValue is not
     * false, strict implies enabled, optional implies items, four name checks per item, startTime
     * implies endTime, and timeout is non-negative. Any failure escapes as an exception from
     * ensure, so a normal return is always true, and the first failing check decides which name is
     * logged.
     */
    fun validate(binding: Binding, version: Version): Boolean {
        // The decode helpers return through out[0], so every check name is decoded into a fresh
        // one-element array before it is read.
        var decoded = arrayOfNulls<Any>(1)
        decodeChars(true, intArrayOf(), "", decoded)
        // Both halves must hold: a matching binding with a different version still fails here.
        ensure((decoded[0] as String).intern()) { binding == this.binding && version == this.version }
        decoded = arrayOfNulls(1)
        decodeChars(false, intArrayOf(), "", decoded)
        // Only an explicit false fails; a null boolValue passes.
        ensure((decoded[0] as String).intern()) { boolValue != false }
        decoded = arrayOfNulls(1)
        // The second argument sets how many decoded characters are kept, through String(result, 0,
        // length) at the end of decodeBlocks.
        decodeBlocks(intArrayOf(), 30 - (ViewConfiguration.getScrollDefaultDelay() shr 16), decoded)
        // Example: strict = true with enabled = false fails; strict = false passes whatever
        // enabled is.
        ensure((decoded[0] as String).intern()) { !strict || enabled }
        decoded = arrayOfNulls(1)
        decodeBlocks(intArrayOf(), 25 - (ViewConfiguration.getDoubleTapTimeout() shr 16), decoded)
        // Example: optional = true with an empty items list fails; a non-optional policy may have
        // no items.
        ensure((decoded[0] as String).intern()) { !optional || items.isNotEmpty() }
        // Items are checked in list order, and the first item with a bad name stops validation.
        for (item in items) {
            decoded = arrayOfNulls(1)
            decodeChars(false, intArrayOf(), "", decoded)
            // The item name is appended so the log names the offending item. The binding and
            // version part already passed the first check, so only an empty or null name can fail
            // here.
            ensure((decoded[0] as String).intern() + item.name) {
                !item.name.isNullOrEmpty() && binding == this.binding && version == this.version
            }
            decoded = arrayOfNulls(1)
            decodeBlocks(intArrayOf(), TextUtils.lastIndexOf("", '0') + 39, decoded)
            // Catches names that are non-empty but whitespace-only, such as "  ", which pass the
            // previous check.
            ensure(item.name + (decoded[0] as String).intern()) { !item.name.isNullOrBlank() }
            decoded = arrayOfNulls(1)
            decodeBlocks(intArrayOf(), 31 - (ViewConfiguration.getFadingEdgeLength() shr 16), decoded)
            // Example: " a" trims to "a" and fails; "a b" passes because only leading and trailing
            // whitespace counts.
            ensure(item.name + (decoded[0] as String).intern()) { item.name?.trim() == item.name }
            decoded = arrayOfNulls(1)
            decodeBlocks(intArrayOf(), Gravity.getAbsoluteGravity(0, 0) + 26, decoded)
            // Rejects names containing control characters such as a tab or newline; orEmpty keeps
            // the lambda free of null handling.
            ensure(item.name + (decoded[0] as String).intern()) { item.name.orEmpty().none { it.isISOControl() } }
        }
        decoded = arrayOfNulls(1)
        decodeBlocks(intArrayOf(), View.resolveSizeAndState(0, 0, 0) + 26, decoded)
        // Only a start without an end fails. An end without a start passes, and the two times are
        // not compared with each other.
        ensure((decoded[0] as String).intern()) { startTime == null || endTime != null }
        decoded = arrayOfNulls(1)
        decodeBlocks(intArrayOf(), 32 - ((Process.getThreadPriority(0) + 20) shr 6), decoded)
        // A null timeout counts as 0 and passes; -1 fails.
        ensure((decoded[0] as String).intern()) { (timeout ?: 0L) >= 0L }
        return true
    }

    /**
     * Replaces the data-class toString with a decoded string, so the output contains none of the
     * field values.
     */
    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        decodeChars(false, intArrayOf(), "", out)
        return (out[0] as String).intern()
    }

    // Runs one named check; a failed check is logged and ends in a ValidationException.
    private fun ensure(name: String, condition: () -> Boolean): Boolean {
        // The condition lambda runs only here, so checks that validate did not reach never
        // evaluate their condition.
        if (condition()) {
            return true
        }
        // Head, middle and tail are the fixed text around the check name, the binding id and the
        // token label in the log line.
        val head = arrayOfNulls<Any>(1)
        decodeChars(true, intArrayOf(), null, head)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val middle = arrayOfNulls<Any>(1)
        decodeBlocks(
            intArrayOf(),
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 11,
            middle
        )
        val tail = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 19 - (ViewConfiguration.getTouchSlop() shr 8), tail)
        // Log line layout: head, check name, middle, binding.id, tail, token.label. The check name
        // goes only to the log, not to the exception.
        Logger.error(
            StringBuilder().append((head[0] as String).intern()).append(name)
                .append((middle[0] as String).intern()).append(binding.id)
                .append((tail[0] as String).intern()).append(token.label).toString()
        )
        val joint = arrayOfNulls<Any>(1)
        // Two data words form one block, so the joint text holds at most four characters.
        decodeBlocks(intArrayOf(-614089478, 952920962), 1 - TextUtils.lastIndexOf("", '0', 0), joint)
        // The exception message carries the described binding id and the token label, joined by
        // the decoded text.
        val message = StringBuilder().append(TextFormat.describe(binding.id))
            .append((joint[0] as String).intern()).append(token.label).toString()
        // Every failed check throws the same code, 4001, so callers can tell failures apart only
        // through the log.
        throw ValidationException(4001, message)
    }

    companion object {
        /**
         * Shared by every instance through the companion; they are only read in this class, and
         * each decode call transforms a private copy.
         */
        private var charPool: CharArray? = charArrayOf()
        private var intPool: IntArray? = intArrayOf()
        private val nameBytes: ByteArray? = byteArrayOf()

        // Decodes a string stored as pairs of 32-bit words with a 16-round block cipher.
        private fun decodeBlocks(data: IntArray, length: Int, out: Array<Any?>) {
            // The state carries the two block halves and the word position between the rounds and
            // the reflected calls that receive it.
            val state = BlockState()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)
            // Every intPool entry is passed through a reflected static Int-to-Int method. The
            // Method is resolved on the first miss and stored under its key, so later entries and
            // calls reuse it.
            var pool = intPool
            if (pool != null) {
                val decodedPool = IntArray(pool.size)
                for (k in pool.indices) {
                    decodedPool[k] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 34,
                                ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                (ViewConfiguration.getEdgeSlop() shr 16) + 1194
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0x38, 0, methodName)
                            method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, pool[k]) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception, so its cause is rethrown to
                        // keep the original error type.
                        throw e.cause ?: e
                    }
                }
                pool = decodedPool
            }
            // The rounds read keys[0] through keys[17], so the pool needs at least 18 entries.
            val keyCount = pool!!.size
            val keys = IntArray(keyCount)
            // A second transformed copy of the same intPool supplies the values copied into keys.
            var source = intPool
            if (source != null) {
                val decodedSource = IntArray(source.size)
                for (k in source.indices) {
                    decodedSource[k] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[2088758631]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 34,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1194
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0x38, 0, methodName)
                            method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, source[k]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                source = decodedSource
            }
            System.arraycopy(source!!, 0, keys, 0, keyCount)
            state.position = 0
            // Each pass decodes one block of two words, so data needs an even length.
            // state.position changes only through the reflected call given state at the end of the
            // block, so that call must advance it for the loop to end.
            while (state.position < data.size) {
                val position = state.position
                val word = data[position]
                // Splitting each word into high and low 16-bit chars and joining them again
                // rebuilds the same two 32-bit halves.
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // Paired with the call after the rounds, so keys are in the same order at the
                // start of every block.
                BlockState.reverse(keys)
                // Sixteen rounds: mix the left half with a key, run it through the round function,
                // let the reflected call combine that with the state, then shift halves so the
                // result becomes the new right.
                for (step in 0 until 16) {
                    state.left = state.left xor keys[step]
                    val mixed = BlockState.round(state.left)
                    val next = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-525720768]
                        if (method == null) {
                            val first = ImageFormat.getBitsPerPixel(0) + 52
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val type = ReflectionCache.loadClass(
                                first,
                                (9557 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 3031
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0x34, 0, methodName)
                            method = type.getMethod(
                                methodName[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the rounds, keys[16] and keys[17] are mixed in and the halves swap places.
                val newRight = left xor keys[16]
                state.right = newRight
                val newLeft = right xor keys[17]
                state.left = newLeft
                // ushr keeps the high 16 bits free of sign extension when a half is negative.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockState.reverse(keys)
                // position counts words and each word yields two chars, so the block lands at
                // position*2. Example: position 2 fills result[4..7], which stays within
                // data.size*2.
                val index = state.position
                result[index * 2] = block[0]
                result[index * 2 + 1] = block[1]
                result[index * 2 + 2] = block[2]
                result[index * 2 + 3] = block[3]
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1688645334]
                    if (method == null) {
                        val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 52
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            first,
                            (31653 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2113
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeName(0, 0x37, 0, methodName)
                        method = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed data.size * 2, or String throws.
            out[0] = String(result, 0, length)
        }

        // Decodes a slice of the character pool: optional mask mixing, rotation, reversal and shift.
        private fun decodeChars(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // A null mask skips the mixing pass below.
            val maskBytes = mask?.toByteArray(charset(""))
            val cursor = CharCursor()
            val offset = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            // charPool gets the same per-element treatment as intPool in decodeBlocks, here
            // through a reflected Int-to-Char method.
            var pool = charPool
            if (pool != null) {
                val decodedPool = CharArray(pool.size)
                for (k in pool.indices) {
                    decodedPool[k] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[436394827]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                50 - ExpandableListView.getPackedPositionChild(0L),
                                (15254 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 424
                            ) as Class<*>
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, methodName)
                            method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        (method as Method).invoke(null, pool[k].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                pool = decodedPool
            }
            var chars = CharArray(count)
            // Takes count characters starting at offset, so offset + count must fit within the
            // pool.
            System.arraycopy(pool!!, offset, chars, 0, count)
            if (maskBytes != null) {
                val mixed = CharArray(count)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < count) {
                    val position = cursor.position
                    // The mask byte at each position chooses one of two reflected mixing
                    // functions. Each receives the current char and the previous mixed output, so
                    // the mask needs at least count bytes.
                    if (maskBytes[position].toInt() != 1) {
                        mixed[position] = try {
                            val cache = ReflectionCache.methods
                            var method = cache[2014389375]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    68 - Process.getGidForName(""),
                                    (32226 - Color.argb(0, 0, 0, 0)).toChar(),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 934
                                ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeName(0, 0x39, 0, methodName)
                                method = type.getMethod(
                                    methodName[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[2014389375] = method
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        mixed[position] = try {
                            val cache = ReflectionCache.methods
                            var method = cache[927710185]
                            if (method == null) {
                                val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ReflectionCache.loadClass(
                                    33 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                                    (Process.myTid() shr 22).toChar(),
                                    1194 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                val methodName = arrayOfNulls<Any>(1)
                                decodeName(0, 3, 0, methodName)
                                method = type.getMethod(
                                    methodName[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, chars[position].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Feeding each mixed char into the next step chains the positions, so changing
                    // one char changes every later output.
                    previous = mixed[cursor.position]
                    // The cursor is advanced only by this reflected call; the loop body does not
                    // increment position itself.
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[625315228]
                        if (method == null) {
                            val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 51
                            val second = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            method = (ReflectionCache.loadClass(
                                first,
                                second,
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 40
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = mixed
            }
            // Rotates left by rotation. Example: count 5, rotation 2 turns "abcde" into "cdeab";
            // rotation must not exceed count.
            if (rotation > 0) {
                val copy = CharArray(count)
                System.arraycopy(chars, 0, copy, 0, count)
                System.arraycopy(copy, 0, chars, count - rotation, rotation)
                System.arraycopy(copy, rotation, chars, 0, count - rotation)
            }
            // Reversal runs after rotation, so swapping these two steps would give a different
            // string.
            if (reverse) {
                val reversed = CharArray(count)
                cursor.position = 0
                while (cursor.position < count) {
                    reversed[cursor.position] = chars[count - cursor.position - 1]
                    cursor.position++
                }
                chars = reversed
            }
            // Every char code is lowered by shift. Example: 'd' with shift 3 becomes 'a'.
            if (shift > 0) {
                cursor.position = 0
                while (cursor.position < count) {
                    chars[cursor.position] = (chars[cursor.position].code - shift).toChar()
                    cursor.position++
                }
            }
            out[0] = String(chars)
        }

        // Builds a short method name from the byte table.
        private fun decodeName(seed: Int, first: Byte, start: Byte, out: Array<Any?>) {
            // With seed 0, as in every call here, the name is a single byte.
            val length = 1 - seed * 2
            // The first byte is first + 65. With length 1, the loop stores it and returns before
            // the table is read.
            var value = first + 65
            var index = 4 - start * 3
            val table = nameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // With no table, the first byte is taken from last - index instead.
            if (table == null) {
                value = last - index
                index++
            }
            // Each later byte is the previous value minus the next table entry, reading forward
            // from index.
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has length bytes.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val step = table!![index]
                index++
                value += -step
            }
        }
    }
}
