/*
 * Builds a new ScrollContainer on each call from three strings decoded out of encodedChars, a set
 * returned by ScrollDefaultDelay.enableDefaults, a LongPressTimeout and
 * RateLimitException.DEFAULT. The decoding resolves its helper methods by reflection through
 * Reflector and caches them in Reflector.methodCache under integer keys. Results come back through
 * one-element output arrays, and loop counters are stepped by a reflectively found method rather
 * than incremented directly.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method

private object ContainerSupplier32 : () -> ScrollContainer {
    /**
     * Source bytes that decodeChars adds to a running value, read from index start*4+4 onward.
     */
    private var _byteSeed = ByteArray(0)
    /**
     * Seed passed with every character to the second reflective step in decodeName.
     */
    private var _stringSeed = -7748353118529566366L
    /**
     * Shared pool of encoded characters; each decodeName call reads length entries beginning at
     * offset.
     */
    private var encodedChars = CharArray(0)

    /**
     * Lets the object act as a supplier, so every call builds a fresh container.
     */
    override fun invoke(): ScrollContainer = createContainer()

    fun createContainer(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        // The three decodes read encodedChars indices 0..3, 4..31 and 32..119, which together
        // cover 0 through 119 without overlap.
        decodeName(4, 0, 32837.toChar(), first)
        // The decoded string comes back in the single slot of the output array and is interned.
        val firstValue = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeName(28, 4, 0.toChar(), second)
        val secondValue = (second[0] as String).intern()
        // The returned value is cast to Set, so a non-Set result fails here with
        // ClassCastException.
        val defaults = ScrollDefaultDelay.enableDefaults(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt()
        ) as Set<Any?>
        val timeout = LongPressTimeout(Binding.root, 2)
        val third = arrayOfNulls<Any>(1)
        decodeName(88, 32, 2082.toChar(), third)
        val thirdValue = (third[0] as String).intern()
        return ScrollContainer(
            firstValue,
            secondValue,
            defaults,
            timeout,
            RateLimitException.DEFAULT,
            thirdValue
        )
    }

    // Returns the cached reflective method for the key, resolving and caching it on first use.
    private fun cachedMethod(key: Int, load: () -> Method): Method {
        // The load lambda runs only on a cache miss, so later calls with the same key skip the
        // class and method lookup.
        val cache = Reflector.methodCache
        var method = cache[key]
        if (method == null) {
            method = load()
            cache[key] = method
        }
        return method as Method
    }

    // Moves the counter on by one through the reflectively resolved step method.
    private fun advance(counter: Counter) {
        try {
            cachedMethod(-9173745) {
                val cls = Reflector.lookupClass(38, 0.toChar(), 896) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeChars(0, 0, 0, name)
                // The target is static, since invoke passes null as the receiver.
                cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
            }.invoke(null, counter, counter)
        } catch (e: Throwable) {
            // Reflective invoke wraps exceptions thrown by the target, and rethrowing the cause
            // surfaces the original exception.
            throw e.cause ?: e
        }
    }

    // Decodes an obfuscated string of the given length from encodedChars, starting at offset.
    private fun decodeName(length: Int, offset: Int, key: Char, os: Array<Any?>) {
        // The counter changes only through advance, so each loop ends only if advance raises
        // counter.value.
        val counter = Counter()
        val values = LongArray(length)
        counter.value = 0
        while (counter.value < length) {
            val index = counter.value
            val encoded = encodedChars[offset + index]
            // First step turns the encoded char's code into a long.
            val mixed = try {
                cachedMethod(1073987954) {
                    val cls = Reflector.lookupClass(35, 54922.toChar(), 2693) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeChars(0, 0, 1, name)
                    cls.getMethod(name[0] as String, Int::class.java)
                }.invoke(null, encoded.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val position = counter.value.toLong()
            // Second step mixes that long with the index, _stringSeed and the per-call key.
            values[index] = try {
                cachedMethod(1625422853) {
                    val cls = Reflector.lookupClass(47, 60672.toChar(), 2431) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeChars(0, 0, 2, name)
                    cls.getMethod(
                        name[0] as String,
                        Long::class.java,
                        Long::class.java,
                        Long::class.java,
                        Int::class.java
                    )
                }.invoke(null, mixed, position, _stringSeed, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            advance(counter)
        }
        // Second pass keeps the low 16 bits of each long as a char.
        val chars = CharArray(length)
        counter.value = 0
        while (counter.value < length) {
            val index = counter.value
            chars[index] = values[index].toInt().toChar()
            advance(counter)
        }
        os[0] = String(chars)
    }

    // Builds a short method name from the byte seed.
    private fun decodeChars(count: Short, start: Short, base: Short, os: Array<Any?>) {
        // With count 0, length is 1, so the loop stores the first value and returns before reading
        // any byte from _byteSeed. Each later char would add the next seed byte to the running
        // value.
        val length = 1 - count * 4
        var index = start * 4 + 4
        var value = 101 - base
        val bytes = _byteSeed
        val limited = ByteArray(length)
        var pos = -1
        val lastPos = length - 1
        while (true) {
            pos++
            limited[pos] = value.toByte()
            if (pos == lastPos) {
                // Masking with 0xff reads each byte as unsigned, so values 128..255 become chars
                // 128..255 rather than negative codes.
                os[0] = String(CharArray(length) { (limited[it].toInt() and 0xff).toChar() })
                return
            }
            val next = bytes[index]
            index++
            value += next
        }
    }
}
