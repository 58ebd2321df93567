/*
 * Builds a ModuleDescriptor whose text fields are produced at run time by a character decoder that
 * finds its helper methods through reflection and caches them. invoke delegates to
 * createContainer, which decodes three strings, takes a set from RequirementSets.dispatch and
 * assembles the descriptor. Every method shares the counters flagY, flagPad, cursorA and cursorB,
 * stepping them modulo 128, and two steps throw depending on parity. decodeString calls
 * decodeBytes to build the name of a reflected method.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import java.lang.reflect.Method

internal object ScrollContainerFactory44 : Function0<ModuleDescriptor> {

    private val poolSeed = 76
    private var stringPool = ByteArray(0)
    private var key = -1056365059567214549L
    private var cursorA = 0
    private var cursorB = 1
    private var flagY = 0
    private var flagPad = 1

    /**
     * With flagY at 0 the step is 89, which is odd, so no exception is thrown and flagPad becomes
     * 89.
     */
    init {
        // Counter step; the division-by-zero branch only runs on an even step.
        val step = flagY + 89
        flagPad = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    override fun invoke(): ModuleDescriptor {
        // On a first call after init, flagY becomes (89 + 49) % 128 = 10.
        flagY = (flagPad + 49) % 128
        val created = createContainer()
        flagPad = (flagY + 25) % 128
        return created
    }

    fun createContainer(): ModuleDescriptor {
        val version = (decodeString("", View.getDefaultSize(0, 0)) as String).intern()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val releaseDate = (decodeString(
            "",
            (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1
        ) as String).intern()
        val deprecatedItems = RequirementSets.dispatch(arrayOf<Any>(), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val log = DependencySpec(Components.core, 6)
        val kind = ModuleKind.STANDARD
        val details = (decodeString(
            "",
            TextUtils.getOffsetAfter("", 0)
        ) as String).intern()

        val container = ModuleDescriptor(
            version,
            releaseDate,
            deprecatedItems,
            log,
            kind,
            details
        )
        // Counter step; an odd step ends in a NullPointerException.
        val step = flagPad + 25
        flagY = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    // Decodes an obfuscated string, character by character, through reflectively loaded helpers.
    private fun decodeString(encoded: String?, size: Int): Any {
        val chars: CharArray?
        if (encoded != null) {
            chars = encoded.toCharArray()
            cursorB = (cursorA + 115) % 128
        } else {
            chars = null
        }
        val loop = DecodeState()
        // The first four characters of the result act only as a mask and are dropped from the
        // returned string.
        val encrypted = DecodeState.transform(key xor 0x25344a1df206043bL, chars, size)
        loop.index = 4
        while (loop.index < encrypted.size) {
            val position = loop.index
            cursorA = (cursorB + 3) % 128
            loop.offset = position - 4
            val offsetValue = loop.offset.toLong()
            // Each character is XORed with one of the four mask characters chosen by position % 4,
            // so position 6 uses index 2.
            val result = (encrypted[position].code xor encrypted[position % 4].code).toLong()
            val currentKey = key
            val methodCache = DynamicLoader.methodCache
            val decoded: Char
            try {
                // The method is loaded once under this cache key and reused on later characters
                // and calls.
                var transform = methodCache.get(-45983516)
                if (transform == null) {
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val owner = DynamicLoader.loadClass(
                        35 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                        (54922 - Color.alpha(0)).toChar(),
                        2693 - TextUtils.getTrimmedLength("")
                    ) as Class<*>
                    val start: Byte = -1
                    val next = (start + 1).toByte()
                    val name = decodeBytes(start.toShort(), next.toInt(), next.toInt())
                    val longType = Long::class.javaPrimitiveType
                    transform = owner.getMethod(name, longType, longType, longType)
                    methodCache.put(-45983516, transform)
                }
                decoded = (transform as Method).invoke(null, result, offsetValue, currentKey) as Char
            } catch (e: Throwable) {
                // Rethrows the underlying cause, so the wrapper that reflective invocation adds
                // does not reach the caller.
                throw e.cause ?: e
            }
            encrypted[position] = decoded
            try {
                var advance = methodCache.get(2129558084)
                if (advance == null) {
                    advance = (DynamicLoader.loadClass(
                        KeyEvent.keyCodeFromString("") + 51,
                        Color.blue(0).toChar(),
                        140 - AndroidCharacter.getMirror('0').code
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methodCache.put(2129558084, advance)
                }
                (advance as Method).invoke(null, loop, loop)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(encrypted, 4, encrypted.size - 4)
    }

    // Builds a short string from the byte pool, one byte per step.
    private fun decodeBytes(start: Short, count: Int, base: Int): String {
        // With count 0, as decodeString passes it, length is 1, so only the starting value is
        // written and the pool is never read.
        val length = count * 3 + 1
        var index = start + 4
        var value = 113 - base * 2
        val pool = stringPool
        val output = ByteArray(length)
        var position = 0
        while (true) {
            val next = position + 1
            output[position] = value.toByte()
            if (next == length) {
                return String(output, Charsets.ISO_8859_1)
            }
            index++
            value += pool[index]
            position = next
        }
    }

}
