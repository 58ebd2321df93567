/*
 * Supplies a new ScrollContainer on each invocation. Initialization sets the key bytes, char table
 * and mask; each call then decodes two interned strings and passes them, with a set from
 * SetProvider, to the ScrollContainer constructor. decode routes each character of a char-table
 * slice through two reflectively resolved static helpers. callCached resolves each helper once per
 * id and stores it in ReflectionCache.methods.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method

object ContainerFactory53 : () -> ScrollContainer {
    private var keyBytes: ByteArray? = null
    private var charTable: CharArray = CharArray(0)
    /**
     * mask is passed unchanged to the mixing helper in decode, as its third long argument.
     */
    private var mask: Long = 0

    /**
     * Kotlin runs this block on first access to the object, so charTable, mask and keyBytes are
     * set before decode or methodName can read them.
     */
    init {
        initKeys()
        initTables()
    }

    override fun invoke(): ScrollContainer {
        return createContainer()
    }

    fun createContainer(): ScrollContainer {
        // The primary string takes 4 chars from offset 0 and the secondary 23 chars from offset 4,
        // so the two slices sit next to each other in charTable.
        val primary = decode(4, 0, 40698.toChar()).intern()
        val secondary = decode(23, 4, 48028.toChar()).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        return ScrollContainer(
            primary,
            secondary,
            set,
            Dependencies(Defaults.source, 1),
            Modes.fallback,
            ""
        )
    }

    private fun initKeys() {
        keyBytes = byteArrayOf()
    }

    private fun initTables() {
        mask = -237437350055666094L
        charTable = CharArray(0)
    }

    // Decodes `length` characters of the char table starting at `offset` through reflectively loaded helpers.
    private fun decode(length: Int, offset: Int, key: Char): String {
        val counter = Counter()
        val values = LongArray(length)
        // counter.position advances only through the third helper call, so each loop ends only if
        // that helper increments the position it is given.
        counter.position = 0
        while (counter.position < length) {
            val index = counter.position
            val c = charTable[offset + index]
            val loaded = callCached(
                1073987954, 35, 54922.toChar(), 2693, 1,
                arrayOf(Int::class.javaPrimitiveType!!),
                arrayOf(c.code)
            ) as Long
            val position = counter.position.toLong()
            val longType = Long::class.javaPrimitiveType!!
            // The first helper maps the char code to a long; this one combines that long with the
            // position, mask and key code.
            val mixed = callCached(
                1625422853, 47, 60672.toChar(), 2431, 2,
                arrayOf(longType, longType, longType, Int::class.javaPrimitiveType!!),
                arrayOf(loaded, position, mask, key.code)
            ) as Long
            values[index] = mixed
            callCached(
                -9173745, 38, 0.toChar(), 896, 0,
                arrayOf(Any::class.java, Any::class.java),
                arrayOf(counter, counter)
            )
        }
        val chars = CharArray(length)
        counter.position = 0
        while (counter.position < length) {
            val index = counter.position
            // Only the low 16 bits of each mixed value survive the Int-then-Char conversion.
            chars[index] = values[index].toInt().toChar()
            callCached(
                -9173745, 38, 0.toChar(), 896, 0,
                arrayOf(Any::class.java, Any::class.java),
                arrayOf(counter, counter)
            )
        }
        return String(chars)
    }

    // Looks up (and caches) a static helper method and invokes it, rethrowing the underlying cause on failure.
    private fun callCached(
        id: Int,
        size: Int,
        tag: Char,
        start: Int,
        nameShift: Int,
        types: Array<Class<*>>,
        args: Array<Any?>
    ): Any? {
        try {
            val methods = ReflectionCache.methods
            var method = methods[id]
            // On a cache miss the owner class is loaded from size, tag and start, and the method
            // is found by name and parameter types; later calls with the same id reuse it.
            if (method == null) {
                val owner = ReflectionCache.loadClass(size, tag, start) as Class<*>
                method = owner.getMethod(methodName(0, 0, nameShift), *types)
                methods[id] = method
            }
            // The null receiver requires a static method; reflection wraps whatever the helper
            // throws, so the catch rethrows the cause.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Builds a helper method name from the key bytes.
    private fun methodName(count: Int, step: Byte, shift: Int): String {
        // With count 0 the output is one byte, so the loop writes value and returns without
        // reading the table; nameShift 1 gives byte 100.
        var value = 101 - shift
        var position = 4 - step * 3
        val table = keyBytes
        val length = count * 2 + 1
        val out = ByteArray(length)
        var index = -1
        val last = length - 1
        // This branch runs only when keyBytes is null; it subtracts position from value and
        // advances position by one.
        if (table == null) {
            val next = position + 1
            value = -position + value
            position = next
        }
        while (true) {
            index++
            out[index] = value.toByte()
            if (index == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            val b = table!![position]
            position++
            value = -b + value
        }
    }
}
