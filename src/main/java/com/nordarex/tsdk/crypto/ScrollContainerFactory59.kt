/*
 * Builds ScrollContainer instances: the singleton acts as a no-argument function whose invoke
 * delegates to createContainer. createContainer decodes three strings for the name, description
 * and label, and combines them with a feature set from SetRegistry, a PRIMARY dependency list of 2
 * and the primary palette. decode resolves its helper methods by reflection once and keeps them in
 * ReflectionCache.methodCache, and decodeName supplies one of those method names. The init block
 * must run initNameTable and initCipherKey before any decode, because decode reads the state they
 * set.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactory59 : () -> ScrollContainer {
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Base key for decode, set by initCipherKey. It is XORed with a fixed mask before seeding
     * DynamicCipherFactory, and passed unmasked to the reflected per-character method.
     */
    private var cipherKey: Long = 0L
    private var decodeTick: Int = 0
    private var decodeTock: Int = 0
    private var invokeTick: Int = 0
    private var invokeTock: Int = 0

    init {
        initNameTable()
        decodeTick = 0
        decodeTock = 1
        invokeTick = 0
        invokeTock = 1
        initCipherKey()
        // With invokeTick at 0 the counter is 41, which is odd, so the throw below is not reached
        // during initialization.
        val counter = invokeTick + 41
        invokeTock = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string into out[0].
    private fun decode(input: String?, count: Int, out: Array<Any?>) {
        val entry = decodeTick + 39
        decodeTock = entry % 128
        val chars: CharArray? = input?.toCharArray()
        val session = DynamicCipherFactory()
        // The working buffer's first four characters form a key block. Each later character is
        // XORed with key character position % 4, and the block is dropped from the output.
        val decoded = DynamicCipherFactory.create(cipherKey xor 0x25344a1df206043bL, chars, count)
        session.step = 4
        val start = decodeTick + 63
        decodeTock = start % 128
        // Nothing in this loop body changes session.step except the reflected advanceMethod call,
        // so the loop depends on that call to terminate.
        while (session.step < decoded.size) {
            val round = decodeTock + 95
            decodeTick = round % 128
            val position = session.step
            session.lap = position - 4
            val offset = session.lap.toLong()
            val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
            try {
                val cache = ReflectionCache.methodCache
                // Resolved Method objects are cached under fixed integer keys, so each reflective
                // lookup happens once and later calls reuse the entry.
                var decodeMethod = cache[-45983516]
                if (decodeMethod == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val owner = ReflectionCache.loadClass(
                        java.lang.Long.signum(zoomControlsTimeout) + 34,
                        (54923 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar(),
                        2692 - TextUtils.indexOf("", '0', 0)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // decodeName(0, 0, 0) gets length 1, so it returns a one-character string
                    // built from the start value 113 without reading nameBytes.
                    decodeName(0, 0, 0, nameOut)
                    decodeMethod = owner.getMethod(
                        nameOut[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    cache[-45983516] = decodeMethod
                }
                // The reflected method receives the XOR-mixed code, the offset past the key block
                // and the raw cipherKey. Its Char result replaces the character in place.
                decoded[position] = (decodeMethod as Method).invoke(null, mixed, offset, cipherKey) as Char

                var advanceMethod = cache[2129558084]
                if (advanceMethod == null) {
                    advanceMethod = (ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 52,
                        View.resolveSizeAndState(0, 0, 0).toChar(),
                        92 - (android.os.Process.myPid() shr 22)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129558084] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, session, session)
            } catch (e: Throwable) {
                // Reflective calls wrap failures in InvocationTargetException; rethrowing the
                // cause passes the underlying exception to callers.
                throw e.cause ?: e
            }
        }
        // decoded.size must be at least 4, or this String constructor throws.
        out[0] = String(decoded, 4, decoded.size - 4)
    }

    override fun invoke(): ScrollContainer {
        val before = invokeTock + 29
        invokeTick = before % 128
        val container = createContainer()
        val after = invokeTick + 75
        invokeTock = after % 128
        return container
    }

    fun createContainer(): ScrollContainer {
        val nameOut = arrayOfNulls<Any>(1)
        decode("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1, nameOut)
        val name = (nameOut[0] as String).intern()
        val descriptionOut = arrayOfNulls<Any>(1)
        decode("",
            java.lang.Long.signum(ViewConfiguration.getGlobalActionKeyTimeout()), descriptionOut)
        val description = (descriptionOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val features = SetRegistry.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<Nothing>
        val dependencyList = DependencyList(DependencyKind.PRIMARY, 2)
        val palette = TypePalette.primary
        val labelOut = arrayOfNulls<Any>(1)
        decode("",
            KeyEvent.getDeadChar(0, 0) + 1, labelOut)
        val label = (labelOut[0] as String).intern()
        val container = ScrollContainer(name, description, features, dependencyList, palette, label)
        val counter = invokeTock + 99
        invokeTick = counter % 128
        // invokeTock starts at 41, and each invoke moves it by 29 + 99 + 75 = 174, which is 46 mod
        // 128, so it stays odd. The counter is therefore even (for example 41 + 99 = 140), and the
        // throw is skipped.
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return container
    }

    internal fun initCipherKey() {
        cipherKey = 3349621413053354286L
    }

    // Decodes a reflected method name from the name table into out[0].
    private fun decodeName(valueSeed: Int, indexSeed: Int, lengthSeed: Byte, out: Array<Any?>) {
        // Seeds are scaled into a start value, a table index and an output length; with all-zero
        // seeds these are 113, 4 and 1.
        var value = valueSeed * 4 + 113
        var index = indexSeed * 4 + 4
        val length = lengthSeed * 2 + 1
        val source = nameBytes
        val bytes = ByteArray(length)
        var position = 0
        // A null table switches to a start value derived from index and length; any length above 1
        // then fails at the non-null assertion below.
        if (source == null) {
            value = -index + length
            index++
        }
        while (true) {
            bytes[position] = value.toByte()
            if (++position == length) {
                // The hibyte constructor with 0 maps each byte to a char whose high byte is 0.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            // Each later byte is the previous value minus the next table entry, truncated to a
            // byte when stored.
            val next = source!![index]
            index++
            value = -next + value
        }
    }

    internal fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 160
    }
}
