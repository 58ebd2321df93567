/*
 * Builds a ScrollContainer on demand: invoke calls createContainer, which decodes three identifier
 * strings through decodeString and combines them with a resolved message-key set, a ContainerInfo
 * and default options. decodeString maps key bytes, source chars or an int array through a
 * character table, subtracting a seed-derived value. Method names for its reflective helpers are
 * rebuilt by decodeSlice and cached in ReflectionCache.methodCache under fixed int ids, so each
 * helper is looked up only once. The init block must run the two init helpers before any decode,
 * and the four state counters are advanced mod 128 at each step to pick branches by parity.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerLambda3 : () -> ScrollContainer {

    /**
     * Byte table that decodeSlice sums to rebuild method names; set by initNameTable.
     */
    private var keyBytes: ByteArray? = null

    /**
     * Masked with 0xb to pick the slice start for the cursor-advancing helper name.
     */
    private var keyOffset = 0

    /**
     * Character table that decodeString indexes; each entry is first passed through a reflective
     * char mapping.
     */
    private var decodedTable: CharArray? = null

    /**
     * Chooses the key-bytes branch in decodeString; set true by initDecodeState and not changed
     * afterwards in this object.
     */
    private var useFirst = false

    private var useSecond = false

    /**
     * Fed through a reflective int helper to get the value subtracted from every decoded char.
     */
    private var seed = 0

    /**
     * stateA to stateD are step counters kept in 0..127 by the "% 128" updates; their parity
     * chooses between branches.
     */
    private var stateA = 0

    private var stateB = 0

    private var stateC = 0

    private var stateD = 0

    /**
     * Order matters: initNameTable and initDecodeState must set the tables and flags before any
     * decode runs.
     */
    init {
        keyOffset = 0
        initNameTable()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initDecodeState()
        // With stateD = 1 the step is 122, which is even, so initialisation does not throw.
        val step = stateD + 121
        stateC = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * stateD is only assigned in init (to 1), so step is 68 and then 38, both even:
     * createContainer's result is returned and neither throw is reached.
     */
    override fun invoke(): ScrollContainer {
        val step = stateD + 67
        stateC = step % 128
        val container: ScrollContainer
        if (step % 2 != 0) {
            createContainer()
            throw ArithmeticException("/ by zero")
        } else {
            container = createContainer()
        }
        val step2 = stateD + 37
        stateC = step2 % 128
        if (step2 % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    // Rebuilds a method name from the byte table.
    private fun decodeSlice(start: Short, offset: Int, keyIndex: Short, result: Array<Any?>) {
        // Each output byte is a running sum: the first is 106 - start, and each later byte adds
        // the next keyBytes entry, starting at index offset*4+4.
        var current = 106 - start
        var index = offset * 4 + 4
        // Output length is keyIndex*4+1, so keyIndex 0 yields a one-byte name.
        val requestedLength = keyIndex * 4 + 1
        val keyBuffer = keyBytes
        val output = ByteArray(requestedLength)
        var cursor = -1
        val endIndex = requestedLength - 1

        if (keyBuffer == null) {
            current += index
            index++
            cursor = -1
        }

        while (true) {
            cursor++
            output[cursor] = current.toByte()
            if (cursor == endIndex) {
                // Bytes are masked to 0..255 and mapped straight to chars, one char per byte.
                result[0] = String(CharArray(output.size) { (output[it].toInt() and 0xFF).toChar() })
                return
            }
            current += keyBuffer!![index]
            index++
        }
    }

    /**
     * Result goes into result[0]. Exactly one of three sources is read: key bytes when useFirst is
     * set, source chars when useSecond is set, otherwise the offset array. Each is walked from its
     * end, so the output is the input in reverse order.
     */
    private fun decodeString(source: String?, key: String?, offset: IntArray?, start: Int, result: Array<Any?>) {
        val keyBytes = key?.toByteArray(charset(""))
        val sourceChars: CharArray?
        if (source != null) {
            // With stateA at its initial 0 the step is 115 (odd), so the chars are taken; the even
            // branch throws.
            val step = stateA + 115
            stateB = step % 128
            if (step % 2 != 0) {
                sourceChars = source.toCharArray()
            } else {
                source.toCharArray()
                throw ArithmeticException("/ by zero")
            }
        } else {
            sourceChars = null
        }
        // Shared cursor holding index and length; in the first two branches a reflective helper
        // advances it.
        val scratch = DecodeCursor()
        var table = decodedTable
        // Every table entry is replaced through a reflective int-to-char mapping into a fresh
        // copy; an empty table leaves the loop body unexecuted.
        if (table != null) {
            val copy = CharArray(table.size)
            var i = 0
            while (i < table.size) {
                val charValue = try {
                    // The Method is resolved once (class loaded, name rebuilt by decodeSlice) and
                    // then reused from the cache on every later char.
                    var method = ReflectionCache.methodCache.get(437526885)
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0) + 51,
                            (15254 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 425
                        ) as Class<*>
                        val nameStart: Byte = 3
                        val nameOffset = (nameStart - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeSlice(nameStart.toShort(), nameOffset.toInt(), nameOffset.toShort(), name)
                        method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(437526885, method)
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Reflective failures arrive wrapped, so the underlying cause is rethrown when
                    // there is one.
                    throw e.cause ?: e
                }
                copy[i] = charValue
                i++
            }
            table = copy
        }
        val seedValue = seed
        // The seed is transformed once per call into the value subtracted from every output char.
        val intValue = try {
            var method = ReflectionCache.methodCache.get(-1505531103)
            if (method == null) {
                val first = Drawable.resolveOpacity(0, 0) + 42
                val second = View.combineMeasuredStates(0, 0).toChar()
                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                val holder = ReflectionCache.loadClass(
                    first,
                    second,
                    currentThreadTimeMillis.compareTo(-1L) + 1151
                ) as Class<*>
                val nameStart: Byte = 0
                val nameOffset = nameStart
                val name = arrayOfNulls<Any>(1)
                decodeSlice(nameStart.toShort(), nameOffset.toInt(), nameOffset.toShort(), name)
                method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(-1505531103, method)
            }
            (method as Method).invoke(null, seedValue) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (useFirst) {
            val step = stateB + 5
            stateA = step % 128
            // Output length equals the key byte count; an empty key returns an empty string
            // immediately.
            scratch.length = keyBytes!!.size
            val chars = CharArray(scratch.length)
            scratch.index = 0
            while (true) {
                val index = scratch.index
                var length = scratch.length
                if (index >= length) {
                    result[0] = String(chars)
                    return
                }
                val step2 = stateB + 69
                stateA = step2 % 128
                // For index i the source position is length-1-i, so char 0 comes from the last key
                // byte, offset by +start into the table.
                length--
                chars[index] = (table!![keyBytes[length - index] + start].code - intValue).toChar()
                // The cursor is advanced by a reflectively resolved helper.
                try {
                    // The loop only ends when this helper moves scratch.index forward, since
                    // nothing else here changes it.
                    var method = ReflectionCache.methodCache.get(1644889849)
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            TextUtils.indexOf("", "", 0, 0) + 33,
                            (View.MeasureSpec.getMode(0) + 60900).toChar(),
                            View.MeasureSpec.getMode(0) + 1228
                        ) as Class<*>
                        // keyOffset is 214 after init, so 214 and 0xb gives 2 and nameOffset
                        // becomes 0.
                        val nameStart = (keyOffset and 0xb).toByte()
                        val nameOffset = (nameStart - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeSlice(nameStart.toShort(), nameOffset.toInt(), nameOffset.toShort(), name)
                        method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, scratch, scratch)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Same reversed walk as the key branch, but over source chars, and start is subtracted
        // instead of added to form the table index.
        if (useSecond) {
            val step = stateA + 13
            stateB = step % 128
            scratch.length = sourceChars!!.size
            val chars = CharArray(scratch.length)
            scratch.index = 0
            val step2 = stateB + 113
            stateA = step2 % 128
            while (true) {
                val index = scratch.index
                var length = scratch.length
                if (index >= length) {
                    result[0] = String(chars)
                    return
                }
                val step3 = stateA + 89
                stateB = step3 % 128
                length--
                chars[index] = (table!![sourceChars[length - index].code - start].code - intValue).toChar()
                // The cursor is advanced by a reflectively resolved helper.
                try {
                    var method = ReflectionCache.methodCache.get(1644889849)
                    if (method == null) {
                        val holder = ReflectionCache.loadClass(
                            33 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 60900).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 1228
                        ) as Class<*>
                        val nameStart = (keyOffset and 0xb).toByte()
                        val nameOffset = (nameStart - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeSlice(nameStart.toShort(), nameOffset.toInt(), nameOffset.toShort(), name)
                        method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(1644889849, method)
                    }
                    (method as Method).invoke(null, scratch, scratch)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Fallback over the offset array; here the index is advanced locally with no reflective
        // helper.
        var index = 0
        scratch.length = offset!!.size
        val chars = CharArray(scratch.length)
        while (true) {
            scratch.index = index
            index = scratch.index
            var length = scratch.length
            if (index >= length) {
                result[0] = String(chars)
                return
            }
            val step = stateA + 5
            stateB = step % 128
            length--
            chars[index] = (table!![offset[length - index] - start].code - intValue).toChar()
            index++
        }
    }

    /**
     * Each decode call's start is 127 adjusted by platform-derived terms. The decoded strings are
     * interned before use as the container id, message-key id and gift id.
     */
    fun createContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        decodeString(null, "", null, (ViewConfiguration.getFadingEdgeLength() shr 16) + 127, first)
        val containerId = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(null, "", null, TextUtils.indexOf("", "") + 127, second)
        val messageKeyId = (second[0] as String).intern()
        // Its result must be a Set, since it is cast to Set<*> and passed to the ScrollContainer
        // constructor as the message key.
        val messageKey = MessageKeySet.resolve(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val info = ContainerInfo(Defaults.containerName, 1)
        val options = ContainerOptions.DEFAULT
        val third = arrayOfNulls<Any>(1)
        decodeString(null, "", null, 127 - (ViewConfiguration.getTouchSlop() shr 8), third)
        val giftId = (third[0] as String).intern()
        val container = ScrollContainer(
            containerId,
            messageKeyId,
            messageKey,
            info,
            options,
            giftId,
        )
        // The counter step only updates stateC and does not affect the returned container.
        val step = stateD + 73
        stateC = step % 128
        return container
    }

    private fun initDecodeState() {
        useSecond = true
        useFirst = true
        // Fixed seed consumed by decodeString's reflective int transform.
        seed = 1517327289
        decodedTable = charArrayOf()
    }

    private fun initNameTable() {
        keyBytes = byteArrayOf()
        // Only bits selected by 0xb are used, in the helper-name slice start.
        keyOffset = 214
    }
}
