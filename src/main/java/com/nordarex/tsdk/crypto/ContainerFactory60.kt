/*
 * Builds a ContainerConfig from strings that are stored encoded and rebuilt at run time.
 * createContainer asks decodeString for three strings, interns them, takes a string set from
 * FeatureRegistry.dispatch and combines them with default dependency and status values.
 * decodeString cuts a slice from charTable and runs its characters through static methods found by
 * reflection. It then optionally rotates, reverses and shifts the slice. decodeName rebuilds the
 * names of those methods from nameBytes, and each method found is kept in ClassCache.methodCache
 * so the reflective lookup runs once per key. All state lives in this object, and the init block
 * fills nameBytes and charTable before any decode can run.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Because this object implements the function type, callers get a config just by calling
 * ContainerFactory60() as a function.
 */
internal object ContainerFactory60 : () -> ContainerConfig {

    // Byte deltas from which reflective method names are rebuilt
    private var nameBytes: ByteArray? = null
    /**
     * Set to 40 in initNameBytes; no method shown here reads it.
     */
    private var nameSeed = 0

    // Encoded characters from which the container strings are cut out
    private var charTable: CharArray? = null

    // Rolling counters updated on every call
    private var decodeCounter = 0
    /**
     * The two decode counters feed each other: every write stores (other counter + constant) %
     * 128, so both stay within 0..127, and the parity of the new value picks a branch in
     * decodeString.
     */
    private var decodeCounterNext = 0
    /**
     * Follows the same pattern for invoke and createContainer, but only the init block writes it;
     * those two methods write only invokeCounterNext.
     */
    private var invokeCounter = 0
    private var invokeCounterNext = 0

    /**
     * Runs once, when the object is first used, so nameBytes and charTable exist before invoke can
     * reach decodeString or decodeName.
     */
    init {
        initNameBytes()
        decodeCounter = 0
        decodeCounterNext = 1
        invokeCounter = 0
        invokeCounterNext = 1
        initCharTable()
        // With invokeCounterNext at 1, this gives (1 + 117) % 128 = 118, and invokeCounter keeps
        // that value afterwards.
        invokeCounter = (invokeCounterNext + 117) % 128
    }

    override fun invoke(): ContainerConfig {
        // With invokeCounter fixed at 118, the step is always 177, which is odd, so the first
        // branch runs and the container from createContainer is returned.
        val step = invokeCounter + 59
        invokeCounterNext = step % 128
        val container: ContainerConfig
        if (step % 2 != 0) {
            container = createContainer()
        } else {
            container = createContainer()
            val fault = 28 / 0
        }
        return container
    }

    /**
     * Three decodeString calls produce the name, the alias and the tag; only the alias is decoded
     * with reverse set.
     */
    fun createContainer(): ContainerConfig {
        val out = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", out)
        // intern() makes equal decoded strings share one pooled instance.
        val name = (out[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        decodeString(true, intArrayOf(), "", out1)
        val alias = (out1[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val entries = FeatureRegistry.dispatch(
            arrayOf(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val dependency = DependencySpec(DependencyType.DEFAULT, 1)
        val status = ComponentStatus.DEFAULT
        val out2 = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", out2)
        val tag = (out2[0] as String).intern()
        // The argument order is name, alias, entries, dependency, status, tag; swapping the
        // decoded strings would silently mislabel the config.
        val container = ContainerConfig(name, alias, entries, dependency, status, tag)
        // Since invokeCounter stays 118, the step is 223, which is odd, so the built container is
        // returned.
        val step = invokeCounter + 105
        invokeCounterNext = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Cuts a slice out of the character table and decodes it; [params] holds offset, length,
     * shift and rotation, [mask] selects which characters go through which transform.
     */
    private fun decodeString(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
        val step = decodeCounter + 19
        decodeCounterNext = step % 128
        val maskBytes = if (mask != null) mask.toByteArray(charset("")) else null
        val holder = IndexHolder()
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        // The table is decoded into a fresh array, so charTable itself never changes, and each
        // call decodes the whole table again before slicing it.
        var table = charTable
        if (table != null) {
            val step6 = decodeCounterNext + 39
            decodeCounter = step6 % 128
            val tableLength = table.size
            val decodedTable = CharArray(tableLength)
            // The parity of the counter decides whether decoding starts at index 0 or index 1.
            var idx = if (step6 % 2 != 0) 1 else 0
            while (idx < tableLength) {
                val step8 = decodeCounter + 57
                decodeCounterNext = step8 % 128
                if (step8 % 2 == 0) {
                    val c = table[idx]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        // The one-argument converter is looked up by reflection once under a fixed
                        // key and then reused from methodCache. Both branches use the same key, so
                        // whichever branch runs first fills the cache.
                        val cache = ClassCache.methodCache
                        var method = cache[436394827]
                        if (method == null) {
                            val type = ClassCache.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 51,
                                (15254 - TextUtils.indexOf("", "")).toChar(),
                                424 - KeyEvent.keyCodeFromString("")
                            ) as Class<*>
                            val seed = nameBytes!![2]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, seed.toShort(), 0, nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps failures from the target in
                        // InvocationTargetException; rethrowing the cause lets callers see the
                        // original exception.
                        throw e.cause ?: e
                    }
                    decodedTable[idx] = value
                    idx = idx shl 1
                } else {
                    val c = table[idx]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ClassCache.methodCache
                        var method = cache[436394827]
                        if (method == null) {
                            val type = ClassCache.loadClass(
                                50 - ImageFormat.getBitsPerPixel(0),
                                (15254 - (Process.myTid() shr 22)).toChar(),
                                424 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            val seed = nameBytes!![2]
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(0, seed.toShort(), 0, nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[idx] = value
                    idx++
                }
            }
            table = decodedTable
        }
        // Copies length characters starting at offset. If offset + length is larger than the table
        // size, arraycopy throws IndexOutOfBoundsException.
        var chars = CharArray(length)
        System.arraycopy(table, offset, chars, 0, length)
        // The mask step runs only when a mask string is given, and each mask byte controls one
        // character of the slice.
        if (maskBytes != null) {
            val step6 = decodeCounterNext + 123
            decodeCounter = step6 % 128
            val masked: CharArray
            var key: Char
            // The parity picks the starting position and the starting key together: index 0 with
            // key 0, or index 1 with key 1.
            if (step6 % 2 == 0) {
                masked = CharArray(length)
                holder.index = 0
                key = '\u0000'
            } else {
                masked = CharArray(length)
                holder.index = 1
                key = '\u0001'
            }
            while (true) {
                val pos = holder.index
                if (pos >= length) {
                    val step7 = decodeCounter + 95
                    decodeCounterNext = step7 % 128
                    chars = masked
                    break
                }
                // A mask byte of 1 sends the character through one two-argument converter, and any
                // other value sends it through a second one. Both converters receive the character
                // and the running key.
                if (maskBytes[pos].toInt() == 1) {
                    val step7 = decodeCounterNext + 23
                    decodeCounter = step7 % 128
                    val c = chars[pos]
                    val value: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key.code
                        args[0] = c.code
                        val cache = ClassCache.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val type = ClassCache.loadClass(
                                View.combineMeasuredStates(0, 0) + 34,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 1194
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero, (zero.toInt() or 0x12).toShort(), zero, nameOut)
                            val methodName = nameOut[0] as String
                            method = type.getMethod(
                                methodName,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    masked[pos] = value
                } else {
                    val c = chars[pos]
                    val value: Char
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key.code
                        args[0] = c.code
                        val cache = ClassCache.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val type = ClassCache.loadClass(
                                69 - View.getDefaultSize(0, 0),
                                (Color.alpha(0) + 32226).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 934
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(zero, zero.toShort(), zero, nameOut)
                            val methodName = nameOut[0] as String
                            method = type.getMethod(
                                methodName,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    masked[pos] = value
                }
                // The next key is this position's output, so each result depends on the result
                // before it.
                key = masked[holder.index]
                // Nothing else in this loop advances holder.index, so the loop ends only if this
                // reflective call, which gets the holder as both arguments, moves the index to
                // length or beyond.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    val cache = ClassCache.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        method = (ClassCache.loadClass(
                            (Process.myPid() shr 22) + 51,
                            (-1 - TextUtils.indexOf("", '0')).toChar(),
                            TextUtils.indexOf("", '0', 0) + 42
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        var idx: Int
        // Rotates left by rotation places; for example, "abcde" with rotation 2 gives split 3, so
        // "ab" moves to positions 3..4 and the result is "cdeab". The rotation must not exceed
        // length, or split goes negative.
        if (rotation > 0) {
            val copy = CharArray(length)
            idx = 0
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        } else {
            idx = 0
        }
        // Builds a mirrored copy with reversed[i] = chars[length - i - 1], so "abc" becomes "cba";
        // this runs after rotation, so the order of the two steps matters.
        if (reverse) {
            val reversed = CharArray(length)
            while (true) {
                holder.index = idx
                idx = holder.index
                if (idx >= length) {
                    break
                }
                reversed[idx] = chars[length - idx - 1]
                idx++
            }
            val step7 = decodeCounterNext + 57
            decodeCounter = step7 % 128
            chars = reversed
        }
        // Subtracts params[2] from each character code, so 'd' with shift 3 becomes 'a'. The
        // counter parity decides whether position 0 is included.
        if (shift > 0) {
            val step7 = decodeCounter + 1
            decodeCounterNext = step7 % 128
            if (step7 % 2 == 0) {
                holder.index = 1
            } else {
                holder.index = 0
            }
            while (true) {
                var pos = holder.index
                if (pos >= length) {
                    break
                }
                chars[pos] = chars[pos] - params[2]
                pos++
                holder.index = pos
            }
        }
        // The result goes back through the single-slot out array, which is how every caller reads
        // it.
        out[0] = String(chars)
    }

    private fun initCharTable() {
        charTable = charArrayOf()
    }

    // Rebuilds a method name by summing byte deltas from nameBytes
    private fun decodeName(lengthSeed: Byte, valueSeed: Short, offsetSeed: Byte, out: Array<Any?>) {
        // The arguments are scaled into the name length, the first byte value and the read
        // position; for example, lengthSeed 1 gives 4 bytes and offsetSeed 0 starts reading deltas
        // at index 4.
        val length = lengthSeed * 3 + 1
        var value = 122 - valueSeed * 3
        var pos = offsetSeed * 2 + 4
        val source = nameBytes
        val result = ByteArray(length)
        val last = length - 1
        var index: Int
        // When no table is loaded, the read position moves on by one and the start value grows by
        // the last index.
        if (source == null) {
            index = 0
            pos++
            value = last + value
        } else {
            index = 0
        }
        while (true) {
            // Each later byte is the previous value plus the next delta from nameBytes; the sum is
            // truncated to a byte when it is stored.
            result[index] = value.toByte()
            if (index == last) {
                // Each byte becomes one character with a zero high byte
                out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            val delta = source!![pos]
            pos++
            value += delta
        }
    }

    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 40
    }
}
