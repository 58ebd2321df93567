/*
 * Builds a ScrollContainer from three strings recovered at runtime, a KeyMixer tag set, a
 * ScrollDependency config and ScrollKind.secondary. decryptString expands a key through
 * LongState.decrypt with a seed derived from seedKey, then rewrites every character from index 4
 * on through a routine found by reflection and cached in MethodCache.methods. The first four
 * characters serve as a repeating mask and are dropped from the result. flagA and flagB are shared
 * state whose parity decides whether buildContainer and invoke return or throw.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Singleton zero-argument function; invoke() builds and returns the secondary container.
 */
internal object LongKeyContainerLambda : Lambda<Any>(0), () -> Any {

    private var encodedBytes: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * XORed with a fixed constant before the key expansion, and also passed unchanged as the third
     * argument to the per-character routine.
     */
    private var seedKey: Long = 0
    private var counterA: Int = 0
    private var counterB: Int = 0
    private var flagA: Int = 0
    private var flagB: Int = 0

    private fun initTables() {
        encodedBytes = ByteArray(0)
        seedValue = 19
    }

    private fun setSeedKey() {
        seedKey = 89802070853939918L
    }

    init {
        initTables()
        counterA = 0
        counterB = 1
        flagA = 0
        flagB = 1
        setSeedKey()
        // flagA becomes (1 + 49) % 128 = 50, which is even, so init finishes without throwing.
        flagA = (flagB + 49) % 128
        if (flagA % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Builds a reflective method name from the byte table.
    private fun decodeBytes(a: Short, b: Int, c: Byte, out: Array<Any?>) {
        run {
            // With c = 0 the starting value is 113.
            var v = (113 - c * 3)
            val bArr = encodedBytes
            var p = (3 - b * 4)
            // The length is 1 - 3a, so a = 0 gives one byte and the loop stops before any table
            // read.
            val buf = ByteArray(1 - a * 3)
            val last = buf.size - 1
            var i = -1

            if (bArr == null) {
                v = p + v
            }

            while (true) {
                buf[++i] = v.toByte()
                if (i == last) break
                // Unlike the other container's decoder, this one adds each table byte to the
                // running value.
                v += bArr!![++p]
            }

            out[0] = String(CharArray(buf.size) { (buf[it].toInt() and 0xFF).toChar() })
        }
    }

    // Expands the key characters, maps every character after the first four through a reflectively resolved routine.
    private fun decryptString(key: String?, offset: Int, out: Array<Any?>) {
        var step = counterA
        counterB = (step + 113) % 128
        val keyChars: CharArray?
        if (key != null) {
            step += 23
            counterB = step % 128
            keyChars = key.toCharArray()
        } else {
            keyChars = null
        }
        val s = LongState()
        // The expanded array is read as chars, and its first four entries are never overwritten.
        val bytes = LongState.decrypt(seedKey xor 0x25344a1df206043bL, keyChars, offset)
        // Starting at 4 keeps the four-char mask intact while later characters are rewritten.
        s.index = 4
        counterB = (counterA + 79) % 128
        while (s.index < bytes.size) {
            val index = s.index
            counterB = (counterA + 55) % 128
            val prevIndex = (index - 4)
            s.value = prevIndex
            // Each character is XORed with the mask entry at index % 4; for example index 9 uses
            // entry 1, and the position passed on is 5.
            val mixed = (bytes[index].code xor bytes[index % 4].code).toLong()
            val position = prevIndex.toLong()
            val seed = seedKey
            val methods = MethodCache.methods
            val charValue = try {
                var method = methods[-45983516]
                if (method == null) {
                    val first = 35 - TextUtils.indexOf("", "", 0)
                    // A negative, zero or positive timeout maps to -1, 0 or 1 and is added to the
                    // char code.
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val cls = MethodCache.loadClass(
                        first,
                        ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 54921).toChar(),
                        2741 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    decodeBytes(0, 0, 0, name)
                    method = cls.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    methods.put(-45983516, method)
                }
                (method as Method).invoke(null, mixed, position, seed) as Char
            } catch (e: Throwable) {
                // The unwrapped cause is rethrown so callers see the routine's own exception
                // rather than the reflection wrapper.
                throw e.cause ?: e
            }
            bytes[index] = charValue
            try {
                var method = methods[2129558084]
                if (method == null) {
                    val first = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51
                    val second = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (MethodCache.loadClass(
                        first,
                        second,
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 91
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methods.put(2129558084, method)
                }
                (method as Method).invoke(null, s, s)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The output skips the four mask characters, so the expanded array must hold at least
        // four.
        out[0] = String(bytes, 4, bytes.size - 4)
    }

    fun buildContainer(): ScrollContainer {
        val name = run {
            val out = arrayOfNulls<Any?>(1)
            // Thread priority plus 20 is below 64, so the shift gives 0 and the offset is 1.
            decryptString("", 1 - ((Process.getThreadPriority(0) + 20) shr 6), out)
            (out[0] as String).intern()
        }
        val category = run {
            val out = arrayOfNulls<Any?>(1)
            decryptString("", 1 - (ViewConfiguration.getEdgeSlop() shr 16), out)
            (out[0] as String).intern()
        }
        val tags = KeyMixer.mix(emptyArray(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<String>
        val config = ScrollDependency(ScrollConfig.tag, 1)
        val kind = ScrollKind.secondary
        val spec = run {
            val out = arrayOfNulls<Any?>(1)
            decryptString("", -Process.getGidForName(""), out)
            (out[0] as String).intern()
        }
        val container = ScrollContainer(name, category, tags, config, kind, spec)
        // flagB stays odd, so flagB + 101 is even and the container is returned.
        val step = flagB + 101
        flagA = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Worked from init with flagB at 1: step 70 sets flagA to 70, then buildContainer sets flagA
     * to 102, and next = 183 is odd, so the container is returned and flagB becomes 55, which
     * keeps flagB odd.
     */
    override fun invoke(): Any {
        val step = flagB + 69
        flagA = step % 128
        val container = buildContainer()
        val next = flagA + 81
        flagB = next % 128
        if (next % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}
