/*
 * Builds a ScrollContainer whose name and value strings pass through a char-level decryption
 * routine at runtime. createContainer calls decryptToString, which gets a char array from
 * LongState.decode using keySeed and the input. Its first four chars serve as a key, and each
 * later char is rewritten through a reflectively found static method; everything after index 4 is
 * returned. Found methods are cached in ReflectionCache.methods under fixed int keys. The counter
 * fields are updated modulo 128 on each call, and no code in this object branches on them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies a [ScrollContainer] whose string values are stored encrypted.
 */
internal object SessionContainerProvider : () -> ScrollContainer {
    // ── Decryption primitives ────────────────────────────────────────────────
    private const val seed = 93
    private var encodedBytes: ByteArray? = ByteArray(0)

    // Counters feeding the branch predicates.
    private var cipherCounter = 0
    private var cipherCounterMod = 1
    private var flowCounter = 0
    private var flowCounterMod = 1

    // ── String decryption ─────────────────────────────────────────────────────
    private var keySeed: Long = 4518796181465594904L

    /**
     * 1 + 67 = 68, so flowCounter starts at 68; nothing else happens here.
     */
    init {
        val tick = flowCounterMod + 67
        flowCounter = tick % 128
    }

    /**
     * Rebuilds a string byte by byte. The length is 1 - 3*s, so s = -1 gives 4 bytes. The start
     * value is 4*b + 113. Reading begins at offset 3 - 2*i and is incremented before each read.
     * Each next byte is the previous value minus bytes[offset]. The bytes are read as ISO-8859-1,
     * one char per byte.
     */
    private fun decodeString(b: Byte, s: Short, i: Int, result: Array<Any?>) {
        val bytes = encodedBytes
        val length = 1 - s * 3
        var xorState = b * 4 + 113
        var offset = 3 - i * 2
        val buffer = ByteArray(length)
        val limit = length - 1
        var idx = 0
        if (bytes == null) {
            xorState = -xorState + offset
        }
        while (true) {
            offset++
            buffer[idx] = xorState.toByte()
            if (idx == limit) {
                result[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            idx++
            xorState = -bytes!![offset] + xorState
        }
    }

    /**
     * A null s reaches LongState.decode as null chars; the key passed along is keySeed XORed with
     * a fixed mask.
     */
    private fun decryptToString(s: String?, i: Int, result: Array<Any?>) {
        val tick = cipherCounterMod + 65
        cipherCounter = tick % 128
        val chars: CharArray? = if (s != null) {
            val converted = s.toCharArray()
            val tick2 = cipherCounterMod + 95
            cipherCounter = tick2 % 128
            converted
        } else {
            null
        }
        val ds = LongState()
        val keys = LongState.decode(keySeed xor 0x25344a1df206043bL, chars, i)
        ds.index = 4
        // Indexes 0 to 3 of keys act as a repeating key. For pos 5, the char is XORed with keys[1]
        // and passed, together with offset 1 and keySeed, to the reflective step. Its Char result
        // replaces keys[5].
        while (ds.index < keys.size) {
            val pos = ds.index
            val tick3 = cipherCounter + 7
            cipherCounterMod = tick3 % 128
            val offset = pos - 4
            ds.offset = offset
            val mixed = (keys[pos].code xor keys[pos % 4].code).toLong()
            val position = offset.toLong()
            val seedValue = keySeed
            val cache = ReflectionCache.methods
            // Character step, resolved reflectively
            val decoded = try {
                // On a miss the owner class is loaded, the name is rebuilt by decodeString, and
                // the three-long Method is cached under the same key.
                var method = cache.get(-45983516)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        34 - ImageFormat.getBitsPerPixel(0),
                        (54922 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar(),
                        2693 - (Process.myPid() shr 22),
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameShift: Byte = nameSeed
                    val name = arrayOfNulls<Any?>(1)
                    decodeString(nameSeed, nameShift.toShort(), nameShift.toInt(), name)
                    val longType = Long::class.javaPrimitiveType
                    method = owner.getMethod(name[0] as String, longType, longType, longType)
                    cache.put(-45983516, method)
                }
                (method as Method).invoke(null, mixed, position, seedValue) as Char
            } catch (e: Throwable) {
                // Rethrowing the cause gives callers the target's own exception instead of the
                // reflection wrapper.
                throw e.cause ?: e
            }
            // The loop starts at 4, so keys[0..3] are never rewritten and the same key applies to
            // every position.
            keys[pos] = decoded
            // Advances the position, resolved reflectively
            try {
                var method = cache.get(2129558084)
                if (method == null) {
                    val first = View.MeasureSpec.getSize(0) + 51
                    val second = (Process.getGidForName("") + 1).toChar()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    method = (ReflectionCache.loadClass(
                        first,
                        second,
                        (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 91,
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(2129558084, method)
                }
                (method as Method).invoke(null, ds, ds)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The four key chars are dropped, so keys must hold at least four entries.
        result[0] = String(keys, 4, keys.size - 4)
    }

    // ── Public interface ──────────────────────────────────────────────────────
    override operator fun invoke(): ScrollContainer {
        // Only counters are updated around createContainer; no parity check guards this path.
        val tick = flowCounter + 11
        flowCounterMod = tick % 128
        val container = createContainer()
        val tick2 = flowCounter + 51
        flowCounterMod = tick2 % 128
        return container
    }

    /**
     * Decrypts name and value, interns them, and builds a new ScrollContainer with a SetFactory
     * tag set, an animation on Defaults.dragListener, and EmptyEntries.set. Every call repeats the
     * decryption.
     */
    fun createContainer(): ScrollContainer {
        val name: String = run {
            val _len = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1
            val _result = arrayOfNulls<Any?>(1)
            decryptToString("", _len, _result)
            (_result[0] as String).intern()
        }
        val value: String = run {
            val _len = Color.blue(0) + 1
            val _result = arrayOfNulls<Any?>(1)
            decryptToString("", _len, _result)
            (_result[0] as String).intern()
        }
        val tags: Set<Any> = SetFactory.create(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt(),
        ) as Set<Any>
        val animation = ContainerAnimation(
            Defaults.dragListener,
            -1,
            -1,
        )
        val limits = EmptyEntries.set
        val container = ScrollContainer(name, value, tags, animation, limits, "")
        val tick = flowCounterMod + 97
        flowCounter = tick % 128
        return container
    }
}
