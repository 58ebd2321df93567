/*
 * Concatenates a prefix and a suffix, adding a separator between them only when a feature flag is
 * on and the suffix contains a match for one of five regular expressions. The expressions and the
 * separator are produced at runtime by decode, which runs each input character through two methods
 * looked up by reflection and cached in ReflectionCache.methodCache, with methodName supplying
 * their names. The five patterns are built once in init and afterwards only read by matchesAny,
 * which normalize calls. stateA and stateB are counters that most steps rewrite with modulo-128
 * arithmetic.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// Joins two strings, inserting a decoded separator when the flag is set and the second one matches a decoded pattern.
object Normalizer {
    /**
     * Byte deltas that methodName adds up, one per character after the first, so they are read
     * only when more than one character is requested.
     */
    private val encodedData: ByteArray? = byteArrayOf()
    private val dataSeed = 139
    private var opIndex = 0
    private var opIndexMirror = 1
    /**
     * stateA and stateB start at 0 and 1 and are only ever set to (non-negative value + constant)
     * % 128, so they stay within 0..127.
     */
    private var stateA = 0
    private var stateB = 1
    /**
     * Mixed into every value decode produces: added together with a second constant in one branch,
     * XORed with another constant in the other.
     */
    private val seedLong = 3369421200446276625L
    /**
     * Assigned exactly once, in init, and read only by matchesAny, so init must finish before
     * normalize can use it.
     */
    private val patterns: List<Regex>

    init {
        // Each slot receives one decoded, interned source string before any Regex is compiled, so
        // the array is fully filled when the loop below runs.
        val sources = Array(5) { "" }
        val complexToFloat = TypedValue.complexToFloat(0)
        val out0 = arrayOfNulls<Any>(1)
        // Each key adds a sign term or a right-shifted platform value to a constant; the sign
        // expressions map a value to -1, 0 or 1, and shifting a small non-negative int right by 16
        // gives 0.
        decode("", 65437 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1), out0)
        // decode always leaves a String in out[0] when it returns normally, so the cast holds;
        // interning makes equal decoded text share one instance.
        sources[0] = (out0[0] as String).intern()
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val out1 = arrayOfNulls<Any>(1)
        decode("", (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 53017, out1)
        sources[1] = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        decode("", (ViewConfiguration.getScrollDefaultDelay() shr 16) + 14831, out2)
        sources[2] = (out2[0] as String).intern()
        val out3 = arrayOfNulls<Any>(1)
        decode("", (ViewConfiguration.getEdgeSlop() shr 16) + 16889, out3)
        sources[3] = (out3[0] as String).intern()
        val out4 = arrayOfNulls<Any>(1)
        decode("", 14759 - (ViewConfiguration.getFadingEdgeLength() shr 16), out4)
        sources[4] = (out4[0] as String).intern()
        // Capacity matches the number of sources; Regex(source) throws if a decoded string is not
        // a valid pattern, which aborts initialization of the object.
        val list = ArrayList<Regex>(sources.size)
        for (source in sources) {
            list.add(Regex(source))
            stateA = (stateB + 125) % 128
        }
        patterns = list
        val check = stateA + 121
        stateB = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Reports whether any pattern finds a match anywhere in text (a substring search, not a
     * whole-string match), stopping at the first hit; with no patterns it returns false.
     */
    private fun matchesAny(text: String): Boolean {
        val entry = stateA + 121
        var mixed = entry % 128
        stateB = mixed
        val candidates: Iterable<Regex> = patterns
        // patterns is always a List, so this branch always runs and the empty check returns before
        // any iteration.
        if (candidates is Collection<*>) {
            mixed += 87
            stateA = mixed % 128
            if (candidates.isEmpty()) {
                return false
            }
        }
        // Patterns are tried in the order init added them.
        for (pattern in candidates) {
            if (pattern.containsMatchIn(text)) {
                stateB = (stateA + 41) % 128
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun normalize(prefix: String, suffix: String): String {
        // Stays empty unless the flag is on and the suffix matches, so by default the result is
        // prefix immediately followed by suffix, e.g. normalize("ab", "cd") gives "abcd".
        var separator = ""
        val builder = StringBuilder().append(prefix)
        // Read once per call, so a change to the flag takes effect on the next call.
        val enabled: Boolean = FeatureFlags.insertSeparator
        if (enabled) {
            val step = stateA + 109
            stateB = step % 128
            if (step % 2 == 0) {
                matchesAny(suffix)
                throw ArithmeticException("/ by zero")
            }
            // The separator is decoded anew on every matching call rather than cached.
            if (matchesAny(suffix)) {
                val out = arrayOfNulls<Any>(1)
                decode("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 7309, out)
                separator = (out[0] as String).intern()
                stateA = (stateB + 21) % 128
            }
        }
        // The suffix is appended unchanged whether or not a separator was added.
        val result = builder.append(separator).append(suffix).toString()
        stateB = (stateA + 11) % 128
        return result
    }

    // Decodes a string through reflectively resolved cipher steps; the result is stored in out[0].
    private fun decode(encoded: String?, key: Int, out: Array<Any?>) {
        // Runs two passes: the first turns each character code into a Long through a reflective
        // call that also receives state, then calls a second method on state; the second pass
        // narrows each Long to a Char, again calling that second method between items.
        var base = opIndex
        opIndexMirror = (base + 113) % 128
        val chars: CharArray?
        if (encoded != null) {
            base += 117
            opIndexMirror = base % 128
            if (base % 2 == 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        // CipherState carries the key and the running index shared with the reflective methods;
        // both passes read state.index for the current position.
        val state = CipherState()
        state.key = key
        // A null encoded fails here with a NullPointerException, so callers must pass a string.
        val length = chars!!.size
        val values = LongArray(length)
        state.index = 0
        opIndexMirror = (opIndex + 115) % 128
        // Nothing in this loop increments state.index itself; the loop can end only if the method
        // invoked with (state, state) after each character advances it.
        while (state.index < chars.size) {
            val index = state.index
            val step = opIndex + 49
            opIndexMirror = step % 128
            if (step % 2 == 0) {
                val c = chars[index]
                val result: Long
                try {
                    // Methods are cached by int key, so the class load and name lookup happen only
                    // while the entry is missing; both branches use key -948056705 and reuse
                    // whichever resolved it first.
                    val cache = ReflectionCache.methodCache
                    var method = cache[-948056705]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            69 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (Gravity.getAbsoluteGravity(0, 0) + 32226).toChar(),
                            934 - (ViewConfiguration.getEdgeSlop() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 1, 0, name)
                        // getMethod finds only public methods, and invoke(null, ...) requires the
                        // resolved method to be static.
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache.put(-948056705, method)
                    }
                    result = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException; rethrowing the cause surfaces the underlying
                    // exception, falling back to e itself when it has no cause.
                    throw e.cause ?: e
                }
                // This branch combines by addition, which wraps around on Long overflow; the other
                // branch combines by XOR, so which branch runs changes the stored value.
                values[index] = result + (seedLong + 3758115990948279672L)
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1317872680]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 47,
                            (AndroidCharacter.getMirror('0').code + 43136).toChar(),
                            1106 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1317872680, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val c = chars[index]
                val result: Long
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-948056705]
                    if (method == null) {
                        val first = 68 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            first,
                            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 32225).toChar(),
                            TextUtils.indexOf("", '0') + 935
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 1, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache.put(-948056705, method)
                    }
                    result = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = result xor (seedLong xor 0x34278295192ff578L)
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1317872680]
                    if (method == null) {
                        val first = 46 - Color.red(0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.loadClass(
                            first,
                            ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 43184).toChar(),
                            1107 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1317872680, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Each Long is narrowed to its low 16 bits through toInt().toChar(); higher bits are
        // discarded.
        val decoded = CharArray(length)
        // The index is reset so the second pass walks the same positions, advanced by the same
        // cached method as in the first pass.
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            decoded[index] = values[index].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1317872680]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        45 - TextUtils.lastIndexOf("", '0', 0, 0),
                        (Color.alpha(0) + 43184).toChar(),
                        (ViewConfiguration.getTouchSlop() shr 8) + 1106
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    methodName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-1317872680, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first slot of out is written; callers read it and cast it to String.
        out[0] = String(decoded)
    }

    // Builds a reflective method name from the encoded table; the result is stored in out[0].
    private fun methodName(count: Short, offset: Short, start: Byte, out: Array<Any?>) {
        // Builds count * 4 + 1 characters, each later one adding the next table byte, which is
        // signed and so can lower the value. With count 0, as every call in decode passes, size is
        // 1 and the loop returns after writing the first byte, so table is never indexed.
        var position = 4 - start * 4
        val table = encodedData
        var current = 98 - offset
        val size = count * 4 + 1
        val bytes = ByteArray(size)
        // A null table shifts the start value by position and moves position one step on.
        if (table == null) {
            current += position
            position++
        }
        var written = 0
        while (true) {
            // toByte keeps the low 8 bits and the 0xFF mask later maps each byte to a char in
            // 0..255, so the running value effectively wraps modulo 256.
            bytes[written++] = current.toByte()
            if (written == size) {
                out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            current += table!![position]
            position++
        }
    }
}
