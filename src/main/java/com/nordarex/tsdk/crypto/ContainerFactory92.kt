/*
 * Builds a ScrollContainer whose three text fields come from strings decoded at run time,
 * alongside a set from SetProvider and a default ViewAnimation. The object is itself a factory
 * function, so invoke() hands work to buildContainer(), which calls decryptString for each text
 * value. decryptString maps the key table and a grid width through a method looked up by
 * reflection and cached in ReflectionCache.methods, then decodes pairs of chars with row and
 * column rules and applies a final XOR. unpackString builds the method names for those lookups
 * from keyBytes, so initKeyBytes and initKey must run, as init does, before any decoding.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ContainerFactory92 : () -> ScrollContainer {
    /**
     * Byte stream read by unpackString; while it is null, unpackString reads no bytes after the
     * first.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Char passed to the reflected mapping method to get the grid width used by the pair rules in
     * decryptString.
     */
    private var marker: Char = '\u0000'
    /**
     * Substitution table read by decryptString; each of its chars is mapped through the reflected
     * method before use.
     */
    private var key: CharArray? = null
    /**
     * Counters updated as (previous + constant) % 128, so they stay in 0..127; only their parity
     * picks a branch in init and invoke.
     */
    private var decryptFlow = 0
    private var decryptFlowNext = 0
    private var invokeFlow = 0
    private var invokeFlowNext = 0

    /**
     * Key material is set up first, so that the first decryptString call from buildContainer finds
     * both keyBytes and key already assigned.
     */
    init {
        initKeyBytes()
        decryptFlow = 0
        decryptFlowNext = 1
        invokeFlow = 0
        invokeFlowNext = 1
        initKey()
        val step = invokeFlow + 67
        invokeFlowNext = step % 128
        if (step % 2 == 0) {
            95 / 0
        }
    }

    /**
     * Lets callers use the object as a () -> ScrollContainer; the container it returns is built by
     * buildContainer.
     */
    override fun invoke(): ScrollContainer {
        val step = invokeFlow + 125
        invokeFlowNext = step % 128
        if (step % 2 != 0) {
            val container = buildContainer()
            val next = invokeFlowNext + 45
            invokeFlow = next % 128
            if (next % 2 != 0) {
                47 / 0
                return container
            }
            return container
        }
        buildContainer()
        throw NullPointerException()
    }

    /**
     * Decodes the three text arguments one by one, each through its own single-slot output array,
     * then assembles the container.
     */
    fun buildContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        decryptString(
            ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 88).toByte(),
            "",
            4 - TextUtils.getCapsMode("", 0, 0),
            firstOut
        )
        // Interning makes each decoded text share the JVM string pool entry with any equal
        // literal.
        val firstText = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decryptString(
            (84 - (ViewConfiguration.getTouchSlop() shr 8)).toByte(),
            "",
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 7,
            secondOut
        )
        val secondText = (secondOut[0] as String).intern()
        // The dispatch result is cast to Set<*> without a type check, so any other result type
        // makes this line throw ClassCastException.
        val set = SetProvider.dispatch(
            arrayOfNulls<Any>(0),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val animation = ViewAnimation(AnimationMode.DEFAULT, 1, 64)
        val complexToFloat = TypedValue.complexToFloat(0)
        val thirdOut = arrayOfNulls<Any>(1)
        // TypedValue.complexToFloat(0) yields 0.0f, so the sign term is 0 and the seed byte
        // becomes 61.
        decryptString(
            (61 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toByte(),
            "",
            179 - (KeyEvent.getMaxKeyCode() shr 16),
            thirdOut
        )
        val thirdText = (thirdOut[0] as String).intern()
        // The seventh constructor parameter keeps its default value.
        val container = ScrollContainer(firstText, secondText, set, animation, DefaultY, thirdText)
        // Only invokeFlowNext changes here; invokeFlow is read but left as it is.
        val step = invokeFlow + 61
        invokeFlowNext = step % 128
        return container
    }

    /**
     * Sets the grid-width input and the substitution table that decryptString reads.
     */
    fun initKey() {
        marker = '\u59cf'
        key = charArrayOf()
    }

    /**
     * Gives unpackString a non-null byte stream, so its null branch is not taken once init has
     * run.
     */
    fun initKeyBytes() {
        keyBytes = byteArrayOf()
    }

    // Decodes a string through a digraph substitution table, then XORs every char with a fixed mask.
    private fun decryptString(seed0: Byte, phantom: String?, idx: Int, arr: Array<Any?>) {
        // Stays null when phantom is null; the odd-length and pair steps then dereference it with
        // !!, so a null input together with a nonzero idx throws.
        val src: CharArray?
        if (phantom == null) {
            src = null
        } else {
            src = phantom.toCharArray()
            decryptFlowNext = (decryptFlow + 37) % 128
        }
        // Holds the current pair's chars, rows, columns and write index; the reflected helpers
        // receive this same object and read or update it.
        val state = DigraphState()
        // Keeps the raw key when it is null; otherwise it is replaced below by a mapped copy of
        // the same length.
        var table = key
        if (table != null) {
            decryptFlowNext = (decryptFlow + 79) % 128
            val length = table.size
            val mapped = CharArray(length)
            var i = 0
            while (i < length) {
                decryptFlow = (decryptFlowNext + 95) % 128
                val c = table[i]
                val value: Char = try {
                    val cache = ReflectionCache.methods
                    // The Method is looked up and stored under this key on first use only; later
                    // chars reuse the cached instance.
                    var method = cache[-2089971396]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            38 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (58892 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 2037
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        unpackString(0, 0, 2, name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-2089971396] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors from the target in InvocationTargetException, so the
                    // cause is rethrown to surface the real error.
                    throw e.cause ?: e
                }
                mapped[i] = value
                i++
            }
            table = mapped
        }
        // The grid width comes from the same cached method, applied to marker; row r and column c
        // then address the table at r * gridWidth + c.
        val gridWidth: Int = try {
            val cache = ReflectionCache.methods
            var method = cache[-2089971396]
            if (method == null) {
                val clazz = ReflectionCache.loadClass(
                    38 - TextUtils.indexOf("", "", 0, 0),
                    (58892 - TextUtils.indexOf("", "", 0)).toChar(),
                    TextUtils.getOffsetBefore("", 0) + 2037
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                unpackString(0, 0, 2, name)
                method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            ((method as Method).invoke(null, marker.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Output length equals idx, which the caller passes, not the length of the source chars.
        val out = CharArray(idx)
        val limit: Int
        // For an odd idx the last char is decoded alone by subtracting seed0, and the pair loop
        // stops before it; for example idx 7 gives limit 6, pairs at 0, 2 and 4, and a single char
        // at 6.
        if (idx % 2 != 0) {
            limit = idx - 1
            out[limit] = (src!![limit].code - seed0).toChar()
            decryptFlow = (decryptFlowNext + 17) % 128
        } else {
            limit = idx
        }
        // A limit of 0 or 1 skips pair decoding, so only the seed shift and the final XOR apply.
        if (limit > 1) {
            decryptFlowNext = (decryptFlow + 45) % 128
            state.index = 0
            while (true) {
                var pos = state.index
                if (pos >= limit) {
                    break
                }
                val c = src!![pos]
                state.first = c
                val c1 = src[pos + 1]
                state.second = c1
                // A pair of two equal chars bypasses the table and is shifted by seed0 char by
                // char.
                if (c == c1) {
                    out[pos] = (c.code - seed0).toChar()
                    pos++
                    out[pos] = (c1.code - seed0).toChar()
                } else {
                    val cache = ReflectionCache.methods
                    val column: Int = try {
                        val args = arrayOfNulls<Any>(13)
                        args[12] = state
                        args[11] = gridWidth
                        args[10] = state
                        args[9] = state
                        args[8] = gridWidth
                        args[7] = state
                        args[6] = state
                        args[5] = gridWidth
                        args[4] = state
                        args[3] = state
                        args[2] = gridWidth
                        args[1] = state
                        args[0] = state
                        // Thirteen arguments alternate state and gridWidth in the order given by
                        // types below; the returned column is compared with state.secondColumn.
                        var method = cache[-2029485309]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 48,
                                (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                TextUtils.getTrimmedLength("") + 2728
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            unpackString(0, 0, 1, name)
                            val types = arrayOfNulls<Class<*>>(13)
                            types[0] = Any::class.java
                            types[1] = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            types[2] = intType
                            types[3] = Any::class.java
                            types[4] = Any::class.java
                            types[5] = intType
                            types[6] = Any::class.java
                            types[7] = Any::class.java
                            types[8] = intType
                            types[9] = Any::class.java
                            types[10] = Any::class.java
                            types[11] = intType
                            types[12] = Any::class.java
                            // The method name comes from unpackString, so keyBytes must already be
                            // set for this lookup to work.
                            method = clazz.getMethod(name[0] as String, *types)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    if (column == secondColumn) {
                        // Taken when the returned column equals the second char's column; the
                        // first output char comes from the index that the 11-argument helper
                        // returns.
                        val index: Int = try {
                            val args = arrayOfNulls<Any>(11)
                            args[10] = state
                            args[9] = gridWidth
                            args[8] = state
                            args[7] = gridWidth
                            args[6] = gridWidth
                            args[5] = state
                            args[4] = state
                            args[3] = gridWidth
                            args[2] = gridWidth
                            args[1] = state
                            args[0] = state
                            var method = cache[1124461150]
                            if (method == null) {
                                val clazz = ReflectionCache.loadClass(
                                    53 - (ViewConfiguration.getTapTimeout() shr 16),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                                    KeyEvent.keyCodeFromString("") + 1053
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                unpackString(0, 0, 0, name)
                                val types = arrayOfNulls<Class<*>>(11)
                                types[0] = Any::class.java
                                types[1] = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                types[2] = intType
                                types[3] = intType
                                types[4] = Any::class.java
                                types[5] = Any::class.java
                                types[6] = intType
                                types[7] = intType
                                types[8] = Any::class.java
                                types[9] = intType
                                types[10] = Any::class.java
                                method = clazz.getMethod(name[0] as String, *types)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Second output char: the table cell at the second char's current row and
                        // column.
                        val second = state.secondRow * gridWidth + state.secondColumn
                        val target = state.index
                        out[target] = table!![index]
                        out[target + 1] = table[second]
                    } else {
                        // When the columns differ and the rows differ too, each char takes the
                        // other's column, as in a rectangle rule.
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow != secondRow) {
                            // Different rows and columns: swap the columns of the pair.
                            val second = secondRow * gridWidth + state.firstColumn
                            val target = state.index
                            out[target] = table!![firstRow * gridWidth + secondColumn]
                            out[target + 1] = table[second]
                        } else {
                            // Same row: shift both columns one step back, wrapping around.
                            state.firstColumn = (state.firstColumn + gridWidth - 1) % gridWidth
                            val shiftedFirst = state.firstColumn
                            state.secondColumn = (secondColumn + gridWidth - 1) % gridWidth
                            val shiftedSecond = state.secondColumn
                            val target = state.index
                            out[target] = table!![firstRow * gridWidth + shiftedFirst]
                            out[target + 1] = table[secondRow * gridWidth + shiftedSecond]
                        }
                    }
                }
                // Advances by whole pairs, so state.index stays even and the loop ends when it
                // reaches limit.
                state.index += 2
            }
        }
        decryptFlow = (decryptFlowNext + 85) % 128
        // XOR with 0x359a touches every output char, including those from the equal-pair and
        // odd-tail paths.
        for (k in 0 until idx) {
            out[k] = (out[k].code xor 0x359a).toChar()
        }
        // The result goes back through the caller's array slot 0, which the caller reads and casts
        // to String.
        arr[0] = String(out)
    }

    // Builds a short string from a start value and successive byte differences.
    private fun unpackString(seed0: Int, a: Byte, b: Byte, arr: Array<Any?>) {
        // Walks keyBytes from index a * 2 + 4, subtracting each byte it reads from a running value
        // that starts at b * 2 + 112.
        val bytes = keyBytes
        var value = b * 2 + 112
        var ptr = a * 2 + 4
        // Output length is 1 - seed0 * 2; every call here passes seed0 0, so the length is 1 and
        // last is 0.
        val size = 1 - seed0 * 2
        val out = ByteArray(size)
        val last = size - 1
        var i = 0
        // Without keyBytes the start value is lowered by last; with length 1 that adjustment is 0.
        if (bytes == null) {
            ptr++
            value = -last + value
        }
        // Each byte is stored before the next difference is read, so the first output byte is the
        // start value and no byte of keyBytes is read when last is 0.
        while (true) {
            out[i] = value.toByte()
            if (i == last) {
                // ISO_8859_1 maps each byte to the char with the same code from 0 to 255, so no
                // byte is lost or merged.
                arr[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            i++
            val step = bytes!![ptr]
            ptr++
            value = -step + value
        }
    }
}
