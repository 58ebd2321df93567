/*
 * Builds a ScrollContainer from three decoded strings, a set from SetFactory.dispatch, a PRIMARY
 * Dependencies value and the STANDARD kind. decodeString turns a string into another one character
 * by character. A reflectively found converter gets each char code along with a CharState carrying
 * the key, and its long result is XORed with a mask derived from dividerSeed. A second cached
 * method moves the shared index on, and a later pass narrows the longs to chars. Method names come
 * from decodeName and nameTable, the methods are cached in MethodCache.methods, and init must set
 * the tables and seeds first.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Serves as a () -> ScrollContainer supplier through invoke.
 */
object ScrollContainerSupplier9 : () -> ScrollContainer {
    private var nameTable: ByteArray? = null
    /**
     * Only its low bit is used, as the seed for the advance-method name: 239 and 1 = 1.
     */
    private var nameSeed = 0
    /**
     * XORed with a fixed constant and then with every converted value, so one mask applies to all
     * characters of all strings.
     */
    private var dividerSeed = 0L
    private var decodeCounter = 0
    private var decodeCounterMirror = 1
    private var flowCounter = 0
    private var flowCounterMirror = 1

    /**
     * Runs before any other member is used, so nameTable, nameSeed and dividerSeed are ready for
     * the first decode.
     */
    init {
        initNameTable()
        initDividerSeed()
        val next = flowCounter + 15
        flowCounterMirror = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    internal fun initDividerSeed() {
        dividerSeed = 2002462127972283157L
    }

    internal fun initNameTable() {
        nameTable = byteArrayOf()
        nameSeed = 239
    }

    // Decodes an obfuscated string; the per-character steps run through reflectively resolved methods.
    private fun decodeString(text: String?, key: Int, out: Array<Any?>) {
        // text must be non-null, because a null value raises NullPointerException before any
        // decoding.
        val chars = if (text != null) {
            val next = decodeCounterMirror + 123
            decodeCounter = next % 128
            if (next % 2 != 0) {
                text.toCharArray()
                throw NullPointerException()
            }
            text.toCharArray()
        } else {
            throw NullPointerException()
        }
        // The key travels inside state.codec to the converter, and state.i changes only through
        // the advance call.
        val state = CharState()
        state.codec = key
        val length = chars.size
        val values = LongArray(length)
        try {
            state.i = 0
            while (state.i < chars.size) {
                val index = state.i
                val methods = MethodCache.methods
                // Reflective methods are resolved once and cached by id.
                var convert = methods[-948056705]
                if (convert == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = MethodCache.loadClass(
                        java.lang.Long.signum(packedPosition) + 69,
                        (TextUtils.indexOf("", '0', 0) + 32227).toChar(),
                        934 - (ViewConfiguration.getScrollBarSize() shr 8)
                    ) as Class<*>
                    val seed: Byte = 0
                    val offset = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Seed 0, offset -1 and count 0 give a size of 1 - 0 * 4 = 1, so the name is a
                    // single byte and nameTable is not read.
                    decodeName(seed, offset.toShort(), (offset + 1).toByte().toShort(), name)
                    convert = owner.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    methods[-948056705] = convert
                }
                // The converter receives the char code and the same state object twice, so it can
                // read the key and the position.
                val value = (convert as Method).invoke(null, chars[index].code, state, state) as Long
                // XOR is associative, so this equals value xor dividerSeed xor the constant, and
                // the mask is identical for every index.
                values[index] = value xor (dividerSeed xor 0x34278295192ff578L)
                var advance = methods[-1317872680]
                if (advance == null) {
                    val owner = MethodCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0, 0) + 47,
                        (43184 - View.MeasureSpec.getMode(0)).toChar(),
                        1106 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    ) as Class<*>
                    // With nameSeed 239 this gives seed 1 and offset -1, and since count is 0 the
                    // name is again one byte.
                    val seed = (nameSeed and 1).toByte()
                    val offset = (-seed).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed, offset.toShort(), (offset + 1).toByte().toShort(), name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[-1317872680] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            // This pass keeps the low 16 bits of each long as the output char.
            val result = CharArray(length)
            state.i = 0
            while (state.i < chars.size) {
                val index = state.i
                val next = decodeCounter + 81
                decodeCounterMirror = next % 128
                result[index] = values[index].toInt().toChar()
                val methods = MethodCache.methods
                // This reuses the cached advance method from the first loop, so the lookup below
                // runs only on a cache miss.
                var advance = methods[-1317872680]
                if (advance == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = MethodCache.loadClass(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 46,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 43184).toChar(),
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1106
                    ) as Class<*>
                    val seed = (nameSeed and 1).toByte()
                    val offset = (-seed).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed, offset.toShort(), (offset + 1).toByte().toShort(), name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[-1317872680] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            out[0] = String(result)
        } catch (e: Throwable) {
            // Unwraps InvocationTargetException so the exception thrown inside the reflective call
            // reaches the caller.
            throw e.cause ?: e
        }
    }

    // Rebuilds a method name from the name table.
    private fun decodeName(seed: Byte, offset: Short, count: Short, out: Array<Any?>) {
        val table = nameTable
        var value = seed + 97
        var position = offset + 4
        // size = 1 - count * 4, so count must be 0 or negative: 0 gives 1 byte and -1 gives 5.
        val size = 1 - count * 4
        val bytes = ByteArray(size)
        val last = size - 1
        if (table == null) {
            value += -last
        }
        var index = 0
        // Each later byte is the previous value minus the next table byte. The first table read is
        // at offset + 5, because position is incremented before the read.
        while (true) {
            bytes[index] = value.toByte()
            val nextIndex = index + 1
            if (index == last) {
                // Decoding with ISO-8859-1 keeps one char per byte.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += -table!![position]
            index = nextIndex
        }
    }

    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        // Each call passes a fixed literal plus a key that is offset by a platform call.
        decodeString("", 16619 - KeyEvent.normalizeMetaState(0), firstOut)
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        // TextUtils.lastIndexOf returns -1 when the char is absent, so this key is 2292 + 1 =
        // 2293.
        decodeString("", 2292 - TextUtils.lastIndexOf("", '0'), secondOut)
        val second = (secondOut[0] as String).intern()
        // The unchecked cast succeeds for any Set, and its element type is never checked.
        @Suppress("UNCHECKED_CAST")
        val set = SetFactory.dispatch(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val deps = Dependencies(DependencyType.PRIMARY, 2)
        val kind = ContainerKind.STANDARD
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.getCapsMode("", 0, 0) + 6421, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // The arguments are passed in the same order the constructor receives them: the three
        // strings with the set, dependencies and kind in between.
        val container = ScrollContainer(first, second, set, deps, kind, third)
        val next = flowCounterMirror + 51
        flowCounter = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * This is the function-type entry point, and it delegates to createContainer.
     */
    override fun invoke(): ScrollContainer {
        val next = flowCounter + 95
        flowCounterMirror = next % 128
        if (next % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }
}
