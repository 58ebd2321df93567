/*
 * Builds a ScrollContainer of kind CONFIG each time the object is called as a no-argument
 * function. invoke hands off to createContainer, which gets three strings from the private decode
 * routine and adds a set from ContainerSets, a Dependencies value and the kind. decode runs each
 * character through a method it finds by reflection and keeps in ClassResolver.methodCache.
 * readName builds that method's name from cipherBytes. The counter fields belong to the object, so
 * every call reads and changes the values left by the one before.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * A singleton that implements () -> ScrollContainer, so it can be passed wherever a factory
 * function is expected; each call builds a new container.
 */
object ConfigInfoSupplier : () -> ScrollContainer {
    private var stateB: Int = 0
    /**
     * Bytes that readName walks to build method names; init0 sets them to an empty array.
     */
    private var cipherBytes: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * decode XORs this key with a fixed mask before passing it to prepare, and passes the unmasked
     * value to the per-character method.
     */
    private var seedKey: Long = 0L
    private var stateA: Int = 0
    /**
     * Counters that decode updates at each step; taking the value modulo 128 keeps them in 0..127.
     */
    private var decodeStateA: Int = 0
    private var decodeStateB: Int = 0

    init {
        // init0 runs before any other step, so cipherBytes and seedValue are set before the rest
        // of init runs.
        init0()
        this.decodeStateA = 0
        this.decodeStateB = 1
        this.stateA = 0
        this.stateB = 1
        this.seedKey = 3482340988994200221L
        // Control-flow counter; the odd branch is part of the protection scheme
        val counter = this.stateB + 49
        // stateB is 1 here, so counter is 50 and stateA becomes 50; 50 is even, so the block below
        // is skipped.
        this.stateA = counter % 128
        if (counter % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val quotient = 59 / 0
        }
    }

    // Decodes a protected string into out[0]: chars past the 4-char header are XOR-mixed
    // and transformed by reflectively resolved methods.
    private fun decode(encoded: String?, count: Int, out: Array<Any?>) {
        val counter = decodeStateA + 81
        decodeStateB = counter % 128
        val source = if (encoded != null) encoded.toCharArray() else null
        val state = XorDecodeState()
        // The loop starts at 4 and the output skips the first four entries, so those entries act
        // as a header: they are never rewritten, but the XOR step below reads them.
        val chars = XorDecodeState.prepare(seedKey xor 0x25344a1df206043bL, source, count)
        state.index = 4
        while (true) {
            val index = state.index
            // The output is chars[4] through the end, so an array of 10 chars gives a string of 6
            // chars and an array of exactly 4 gives an empty string.
            if (index >= chars.size) {
                val decoded = String(chars, 4, chars.size - 4)
                val done = decodeStateB + 27
                decodeStateA = done % 128
                out[0] = decoded
                return
            }
            val step = decodeStateB + 95
            decodeStateA = step % 128
            // position is the offset into the payload; for example, index 7 gives position 3.
            state.position = index - 4
            val position = state.position
            // Each payload char is XORed with the header char at index % 4, so index 5 is mixed
            // with chars[1].
            val mixed = (chars[index].code xor chars[index % 4].code).toLong()
            val key = seedKey
            val charValue = try {
                // On a cache miss, the owner class comes from ClassResolver.resolve and the name
                // from readName, with a (long, long, long) signature; the method is then cached so
                // later chars skip the lookup.
                var method = ClassResolver.methodCache.get(-45983516)
                if (method == null) {
                    val classIndex = KeyEvent.getDeadChar(0, 0) + 35
                    val classChar = (KeyEvent.keyCodeFromString("") + 54922).toChar()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ClassResolver.resolve(
                        classIndex,
                        classChar,
                        2693 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    readName(0, 0, 0, name)
                    method = owner.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ClassResolver.methodCache.put(-45983516, method)
                }
                (method as Method).invoke(null, mixed, position.toLong(), key) as Char
            } catch (e: Throwable) {
                // Rethrows the target's own exception in place of the reflection wrapper, or the
                // Throwable itself when it has no cause.
                throw e.cause ?: e
            }
            // The char is overwritten in place; later chars XOR only with header entries, so
            // decoded chars never feed into later ones.
            chars[index] = charValue
            // Nothing else in the loop changes state.index, so this call on the state object is
            // what moves the loop forward.
            try {
                var method = ClassResolver.methodCache.get(2129558084)
                if (method == null) {
                    val classIndex = 51 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    val classChar = View.resolveSize(0, 0).toChar()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    method = (ClassResolver.resolve(
                        classIndex,
                        classChar,
                        91 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ClassResolver.methodCache.put(2129558084, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * On the first call stateB is 1, so stateA becomes 30. createContainer then sets stateA to 64,
     * next is 105 (odd), and the container is returned with stateB left at 105.
     */
    override fun invoke(): ScrollContainer {
        val counter = this.stateB + 29
        this.stateA = counter % 128
        val decode = createContainer()
        val next = this.stateA + 41
        this.stateB = next % 128
        if (next % 2 != 0) {
            return decode
        }
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        val uptimeMillis = SystemClock.uptimeMillis()
        // Uptime is positive after boot, so the sign is 1 and decode receives a count of 0.
        val offset = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 1
        val out = arrayOfNulls<Any>(1)
        decode("", offset, out)
        // intern lets equal decoded strings share one instance.
        val s = (out[0] as String).intern()
        val indexOf = TextUtils.indexOf("", "", 0, 0)
        val out1 = arrayOfNulls<Any>(1)
        decode("",
            indexOf, out1)
        val s1 = (out1[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val setOfLong = ContainerSets.call(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<Long>
        val dragKey1 = Dependencies(DependencyScope.DEFAULT, 5)
        val kind = ContainerKind.CONFIG
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000, which equals -16777216, so offset2 is 0.
        val offset2 = -16777216 - Color.rgb(0, 0, 0)
        val out2 = arrayOfNulls<Any>(1)
        decode("",
            offset2, out2)
        val s2 = (out2[0] as String).intern()
        // Arguments are passed in this order: the first two decoded strings, the set, the
        // dependencies, the kind, then the third string.
        val container = ScrollContainer(s, s1, setOfLong, dragKey1, kind, s2)
        val counter = this.stateB + 63
        this.stateA = counter % 128
        if (counter % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    // Builds a reflective method name from cipherBytes
    private fun readName(count: Short, base: Short, start: Byte, out: Array<Any?>) {
        // decode always passes zeros, so length is 1 and the loop writes value once and returns
        // before it reads any byte.
        var value = start * 2 + 113
        val bytes = cipherBytes
        val length = count * 2 + 1
        var position = 3 - base * 4
        val result = ByteArray(length)
        var index = -1
        val last = length - 1
        // When bytes is null, the first byte becomes position + last; any name longer than one
        // byte would then fail at bytes!!.
        if (bytes == null) {
            value = position + last
        }
        while (true) {
            index++
            position++
            result[index] = value.toByte()
            if (index == last) {
                // This String constructor takes each byte as the low 8 bits of a char with the
                // high byte set to 0.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            // Each later byte is the running total plus the next cipherBytes entry; toByte wraps
            // any overflow.
            value += bytes!![position]
        }
    }

    private fun init0() {
        cipherBytes = byteArrayOf()
        seedValue = 126
    }
}
