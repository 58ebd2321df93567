/*
 * Builds a ScrollContainer from three strings produced by decodeString, a set from
 * SetRegistry.dispatch, a STANDARD ContainerSpec and theme. decodeString reads its characters from
 * byteTable or shortTable, starting from a length and index it gets from helper methods looked up
 * by reflection. Those helpers are cached in ReflectionRegistry.methodCache under integer keys,
 * and their names come from decodeName. The tables and seeds are set once in init, and every call
 * steps the counter fields, so all callers share that state.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Builds the default [ScrollContainer]. Its string values are kept encoded and are decoded
 * on each call.
 */
@Suppress("UNCHECKED_CAST")
internal object ContainerProvider6 : () -> ScrollContainer {

    // 0xf0a445a3044a0a79 as a signed long
    private const val CIPHER_KEY = -0x0f5bba5cfbb5f587L

    /**
     * Source bytes for decodeName. After the first character, each output value is the previous
     * value plus the next byte read from here.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * decodeString reads byteTable when it is non-null and falls back to shortTable otherwise.
     */
    private var shortTable: ShortArray? = null
    /**
     * tableOffset and baseSeed are XORed with CIPHER_KEY before they are used as numbers, but they
     * are passed unchanged as arguments to the reflected helpers.
     */
    private var tableOffset = 0
    private var byteTable: ByteArray? = null
    private var appendSeed = 0
    private var baseSeed = 0
    /**
     * Each step adds a constant and reduces modulo 128, which keeps the value in 0..127 and
     * preserves the parity of the sum.
     */
    private var cipherCounterA = 0
    private var cipherCounterB = 0
    /**
     * Carry a parity chain from init through invoke and createContainer.
     */
    private var flowCounterA = 0
    private var flowCounterB = 0

    init {
        // The name table and the cipher tables must be filled before the first decodeString call,
        // because decodeString and decodeName read them without reinitialising.
        initNameTable()
        cipherCounterA = 0
        cipherCounterB = 1
        flowCounterA = 0
        flowCounterB = 1
        initCipherTables()
        // flowCounterA is 0 here, so step is 3, which is odd: no throw, and flowCounterB becomes
        // 3, leaving it odd for the first invoke.
        val step = flowCounterA + 3
        flowCounterB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /** Decodes one string constant from the cipher tables. */
    private fun decodeString(mask: Byte, lengthIndex: Int, appendKey: Int, offset: Int, delta: Short): String {
        // Produces the string by finding a length, positioning state.index, appending one
        // character through a reflected helper, and then adding length - 1 more characters, each
        // derived from the one before.
        val state = CipherState()
        val builder = StringBuilder()
        val seed = baseSeed
        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = seed
            args[0] = lengthIndex
            val cache = ReflectionRegistry.methodCache
            var method = cache[1450409688]
            if (method == null) {
                val cls = ReflectionRegistry.loadClass(
                    TextUtils.getCapsMode("", 0, 0) + 67,
                    (Color.rgb(0, 0, 0) + 16816160).toChar(),
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 829
                ) as Class<*>
                val first: Byte = 1
                val second = (first - 1).toByte()
                val name = decodeName(first, second.toInt(), second)
                method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Rethrows the target's own exception instead of the reflective wrapper when a cause
            // exists, and otherwise rethrows the original error.
            throw e.cause ?: e
        }
        // A result of -1 means the length must be read from the tables instead.
        val negative = length == -1
        if (negative) {
            val step = cipherCounterB + 103
            cipherCounterA = step % 128
            var table: ByteArray? = byteTable
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            if (table != null) {
                val size = table.size
                val decoded = ByteArray(size)
                // Each byte is transformed through a one-int helper cached under key 41066018. The
                // transformed copy is used only to decide the branch below.
                for (position in 0 until size) {
                    val value = table[position]
                    val decodedByte: Byte = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[41066018]
                        if (method == null) {
                            val classKey = 27 - View.resolveSize(0, 0)
                            val classChar = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52538).toChar()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = ReflectionRegistry.loadClass(
                                classKey,
                                classChar,
                                elapsedCpuTime.sign + 2164
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = decodeName(first, second.toInt(), second)
                            method = cls.getMethod(name, Int::class.javaPrimitiveType)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = decodedByte
                }
                table = decoded
            }
            if (table != null) {
                val step2 = cipherCounterB + 79
                cipherCounterA = step2 % 128
                val rawTable = byteTable
                val offsetSeed = tableOffset
                val index: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = offsetSeed
                    args[0] = offset
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1450409688]
                    if (method == null) {
                        val classKey = 66 - ImageFormat.getBitsPerPixel(0)
                        val classChar = (38944 - Drawable.resolveOpacity(0, 0)).toChar()
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = ReflectionRegistry.loadClass(
                            classKey,
                            classChar,
                            828 - packedPosition.sign
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (first - 1).toByte()
                        val name = decodeName(first, second.toInt(), second)
                        method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The byte at the index is XORed with the key, then the XORed baseSeed is added,
                // and the sum is truncated to a byte. The length therefore lies in -128..127, and
                // any result of 0 or less yields an empty string.
                length = ((rawTable!![index].toLong() xor CIPHER_KEY).toInt().toByte() +
                        (baseSeed.toLong() xor CIPHER_KEY).toInt()).toByte().toInt()
            } else {
                // Same rule on the short table, which gives a range of -32768..32767.
                length = ((shortTable!![offset + (tableOffset.toLong() xor CIPHER_KEY).toInt()].toLong()
                        xor CIPHER_KEY).toInt().toShort() +
                        (baseSeed.toLong() xor CIPHER_KEY).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            // Example: offset 10, length 5 and a decoded tableOffset t give a start of 13 + t,
            // plus 1 on the table path. Reading then proceeds downward from there.
            val start = offset + length - 2 + (tableOffset.toLong() xor CIPHER_KEY).toInt()
            val extra: Int
            if (negative) {
                val step = cipherCounterA + 21
                cipherCounterB = step % 128
                extra = 1
            } else {
                extra = 0
            }
            state.index = start + extra
            val appendValue = appendSeed
            // The four-argument helper receives state and builder, and the result is cast back to
            // StringBuilder. The append that follows relies on the helper having set
            // state.current.
            val target: Any? = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = appendValue
                args[1] = appendKey
                args[0] = state
                val cache = ReflectionRegistry.methodCache
                var method = cache[1865008631]
                if (method == null) {
                    val cls = ReflectionRegistry.loadClass(
                        Color.green(0) + 41,
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        182 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            // This XORed copy only selects byte mode. The loop still reads byteTable itself and
            // XORs each element as it goes.
            var cipherTable = byteTable
            if (cipherTable != null) {
                val size = cipherTable.size
                val decoded = ByteArray(size)
                for (position in 0 until size) {
                    decoded[position] = (cipherTable[position].toLong() xor CIPHER_KEY).toInt().toByte()
                }
                cipherTable = decoded
            }
            var position: Int
            val useBytes: Boolean
            if (cipherTable == null) {
                position = 1
                useBytes = false
            } else {
                val step = cipherCounterA + 103
                cipherCounterB = step % 128
                position = 1
                useBytes = true
            }
            // Each new character is the previous character's code plus ((value + delta) truncated,
            // XOR mask). Example: previous 65, value + delta = 3, mask 0 gives 68. The loop stops
            // once state.counter reaches length, so it adds length - 1 characters after the first.
            while (true) {
                state.counter = position
                if (state.counter >= length) {
                    break
                }
                val step = cipherCounterB + 87
                cipherCounterA = step % 128
                if (useBytes) {
                    // The post-decrement walks the table backward, one element for each character.
                    val value = (byteTable!![state.index--].toLong() xor CIPHER_KEY).toInt().toByte()
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.index--].toLong() xor CIPHER_KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                position = state.counter + 1
            }
        }
        return builder.toString()
    }

    /**
     * flowCounterB is odd on entry (3 after init), so step is even and the container is returned.
     * createContainer then sets flowCounterB to (even + 17) % 128, which is odd again, so this
     * branch is taken on every call.
     */
    override fun invoke(): ScrollContainer {
        val step = flowCounterB + 59
        flowCounterA = step % 128
        if (step % 2 == 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Decodes the three strings with arguments built from platform calls, gets the set, and passes
     * everything to ScrollContainer in the order first, second, set, spec, theme, third.
     */
    fun createContainer(): ScrollContainer {
        val complexToFloat = TypedValue.complexToFloat(0)
        // intern() makes equal decoded strings share a single instance across calls.
        val first = decodeString(
            Drawable.resolveOpacity(0, 0).toByte(),
            -201071097 - (ViewConfiguration.getLongPressTimeout() shr 16),
            1422769721 - KeyEvent.getDeadChar(0, 0),
            916566347 + (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) - 71).toShort()
        ).intern()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The sign of the scroll friction is -1, 0 or 1, so the mask here is -2, -1 or 0.
        val secondMask = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toByte()
        val secondLength = -201071091 - View.combineMeasuredStates(0, 0)
        val secondAppend = Color.rgb(0, 0, 0) + 1439546956
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        // elapsedCpuTime.sign is -1, 0 or 1, so the offset is 916566352, 916566351 or 916566350.
        val secondOffset = 916566351 - elapsedCpuTime.sign
        val secondDelta = (TextUtils.getOffsetBefore("", 0) - 96).toShort()
        val second = decodeString(secondMask, secondLength, secondAppend, secondOffset, secondDelta).intern()
        // The cast to Set<String> is unchecked, which is why the object suppresses UNCHECKED_CAST.
        // A non-Set result fails here with ClassCastException.
        val set = SetRegistry.dispatch(
            arrayOf(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val spec = ContainerSpec(ContainerMode.STANDARD, -1, -1)
        val theme = ContainerTheme.STANDARD
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The comparison gives -1, 0 or 1, so the mask is 2, 1 or 0.
        val thirdMask = (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toByte()
        val third = decodeString(
            thirdMask,
            (KeyEvent.getMaxKeyCode() shr 16) - 201070946,
            TextUtils.indexOf("", '0') + 1422769741,
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 916566359,
            (TextUtils.lastIndexOf("", '0', 0) - 39).toShort()
        ).intern()
        val container = ScrollContainer(first, second, set, spec, theme, third)
        // flowCounterA is even when reached from invoke, so step is odd and the container is
        // returned.
        val step = flowCounterA + 17
        flowCounterB = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    internal fun initCipherTables() {
        // These seeds are read back in decodeString, and tableOffset and baseSeed are XORed with
        // CIPHER_KEY there before arithmetic.
        tableOffset = -854309684
        baseSeed = 263590788
        appendSeed = -1351071623
        byteTable = byteArrayOf()
    }

    /** Decodes a reflected method name from [nameBytes]. */
    private fun decodeName(first: Byte, count: Int, second: Byte): String {
        // Example: count 0 gives size 1, so the loop writes the starting value once and returns a
        // one-character string without reading source.
        val size = count * 4 + 1
        val source = nameBytes
        // The starting index and starting value both depend on the arguments: index = 3 - 2 *
        // second and value = 105 - 3 * first.
        var index = 3 - second * 2
        var value = 105 - first * 3
        val out = ByteArray(size)
        var position: Int
        if (source == null) {
            value = size + index
            position = 0
        } else {
            position = 0
        }
        while (true) {
            val next = position + 1
            out[position] = value.toByte()
            index++
            if (next == size) {
                // Masking with 255 maps each byte to a character in 0..255 instead of a
                // sign-extended negative code.
                return String(CharArray(out.size) { (out[it].toInt() and 255).toChar() })
            }
            // Reached only when more characters remain, and it reads source at the already
            // incremented index.
            value += source!![index]
            position = next
        }
    }

    /**
     * Must run before any decodeName call, which happens on the first decodeString that misses the
     * method cache.
     */
    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 148
    }
}
