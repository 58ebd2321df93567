/*
 * Turns a ModeTable.Mode into one line of text: a formatted mode code, a separator, then a string
 * read from the mode. The format and separator strings are built at runtime by decodeXor.
 * decodeXor calls methods that it finds by reflection and keeps in ReflectionCache.methodCache
 * under fixed integer keys. It passes a shared XorDecodeState to those methods, and they receive
 * its per-char index. The counter fields are object-wide and change on every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * The object implements the function type (ModeTable.Mode) -> CharSequence, so it can be passed
 * wherever such a transform is expected, and invoke() produces the text through describe().
 */
internal object ModeDescriber : (ModeTable.Mode) -> CharSequence {
    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Set only by initKey(). decodeXor xors it with a fixed constant before applying it to each
     * mixed value.
     */
    private var xorKey = 0L
    private var cycleCount = 0
    private var cycleState = 0
    private var callCount = 0
    private var callState = 0

    /**
     * initTables() runs before initKey(), so nameTable and xorKey are both set before any decode.
     * The block runs once, when the object is first accessed.
     */
    init {
        initTables()
        cycleCount = 0
        cycleState = 1
        callCount = 0
        callState = 1
        initKey()
        val step = callState + 81
        callCount = step % 128
    }

    // Decodes an obfuscated string into out[0] by xoring each reflectively mixed char with xorKey.
    private fun decodeXor(source: String?, key: Int, out: Array<Any?>) {
        var tick = cycleState
        val step = tick + 113
        cycleCount = step % 128
        val chars: CharArray?
        if (source != null) {
            tick += 21
            cycleCount = tick % 128
            chars = source.toCharArray()
        } else {
            chars = null
        }
        val state = XorDecodeState()
        state.key = key
        // chars is null only when source is null, so a null source ends here with
        // NullPointerException before any decoding.
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        // The loop body never assigns state.index directly. The index changes only through the
        // reflective call that receives state, so the loop ends only if that call moves the index
        // past the last char.
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            val mixed = try {
                val cache = ReflectionCache.methodCache
                // Each reflective method is resolved once and stored in the shared cache under
                // this key. Later calls reuse it, as does the second loop below, which uses the
                // same key.
                var method = cache[-948056705]
                if (method == null) {
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val classKey = packedPositionForChild.compareTo(0L) + 70
                    val classChar = (32225 - TextUtils.indexOf("", '0')).toChar()
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val type = ReflectionCache.loadClass(
                        classKey,
                        classChar,
                        935 - elapsedCpuTime.compareTo(0L)
                    ) as Class<*>
                    val nameKey: Byte = 0
                    val nameLength = nameKey
                    val name = arrayOfNulls<Any>(1)
                    // Both decodeName calls in this object pass a count of 0. The method name is
                    // therefore a single byte, and nameTable is never indexed.
                    decodeName(nameKey, nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                    method = type.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[-948056705] = method
                }
                (method as Method).invoke(null, c.code, state, state) as Long
            } catch (e: Throwable) {
                // InvocationTargetException wraps whatever the invoked method threw. Rethrowing
                // its cause surfaces that original exception, and e itself is rethrown when there
                // is no cause.
                throw e.cause ?: e
            }
            // The stored value is the mixed result xored with (xorKey xor the constant). Only its
            // low 16 bits survive the later conversion to Char.
            values[index] = mixed xor (xorKey xor 0x34278295192ff578L)
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val classKey = (ViewConfiguration.getLongPressTimeout() shr 16) + 46
                    val classChar = (43183 - Process.getGidForName("")).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = ReflectionCache.loadClass(
                        classKey,
                        classChar,
                        zoomControlsTimeout.compareTo(0L) + 1105
                    ) as Class<*>
                    val nameKey: Byte = 1
                    val nameLength = (nameKey - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameKey, nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = cycleState + 59
            cycleCount = next % 128
        }
        // In the second pass, each long is narrowed to Int and then to Char, which keeps its low
        // 16 bits. The same index-advancing reflective call drives this loop.
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (Color.blue(0) + 43184).toChar(),
                        View.MeasureSpec.getSize(0) + 1106
                    ) as Class<*>
                    val nameKey: Byte = 1
                    val nameLength = (nameKey - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameKey, nameLength.toInt(), (nameLength - 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1317872680] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        out[0] = String(result)
    }

    /**
     * Returns describe()'s text when callCount + 29 is odd and throws NullPointerException
     * otherwise. callState is updated either way.
     */
    override fun invoke(mode: ModeTable.Mode): CharSequence {
        val step = callCount + 117
        callState = step % 128
        val text = describe(mode)
        val check = callCount + 29
        callState = check % 128
        if (check % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    /**
     * Builds format(code) + separator + text. Here code is the Byte and text is the String that
     * ModeTable.Mode.read returns for the two key pairs. A result of any other type fails its cast
     * with ClassCastException.
     */
    fun describe(mode: ModeTable.Mode): CharSequence {
        val builder = StringBuilder()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val formatKey = 29232 - currentThreadTimeMillis.compareTo(-1L)
        val format = arrayOfNulls<Any>(1)
        decodeXor("", formatKey, format)
        val code = ModeTable.Mode.read(
            arrayOf<Any?>(mode),
            -684026057,
            684026057,
            System.identityHashCode(mode)
        ) as Byte
        val formatted = String.format((format[0] as String).intern(), code)
        val withCode = builder.append(formatted)
        val separatorKey = (ViewConfiguration.getPressedStateDuration() shr 16) + 48017
        val separator = arrayOfNulls<Any>(1)
        decodeXor("", separatorKey, separator)
        val description = withCode.append((separator[0] as String).intern())
            .append(
                ModeTable.Mode.read(
                    arrayOf<Any?>(mode),
                    479904923,
                    -479904922,
                    System.identityHashCode(mode)
                ) as String
            ).toString()
        val step = callCount + 109
        callState = step % 128
        if (step % 2 != 0) {
            return description
        }
        throw NullPointerException()
    }

    private fun initKey() {
        xorKey = 4716308336038023689L
    }

    // Builds a reflective method name from nameTable into out[0].
    private fun decodeName(seed: Byte, count: Int, start: Int, out: Array<Any?>) {
        // Writes size = 1 - count * 3 bytes. With count 0 the first byte is written and returned
        // at once. Larger counts read nameTable from start + 5 onward, and each later byte adds
        // the next table entry to the previous value. When nameTable is null, the first value
        // becomes last + position instead of seed + 97.
        var position = start + 4
        val table = nameTable
        val size = 1 - count * 3
        var value = seed + 97
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (table == null) {
            index = 0
            value = last + position
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            index++
            value = table!![position] + value
        }
    }

    private fun initTables() {
        // nameTable is empty but non-null, so only calls that never index it, those with count 0,
        // finish without ArrayIndexOutOfBoundsException.
        nameTable = byteArrayOf()
        nameSeed = 52
    }
}
