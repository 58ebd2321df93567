/*
 * Builds a ContainerDescriptor when the object is called as a function, taking its three strings
 * from decode. The object's init fills decodeTable and then keyChars before any call to invoke, so
 * decode always finds them assigned. decode transforms a slice of the key chars one character at a
 * time through static methods found by reflection. invokeCached resolves each such method once by
 * integer key, stores it in ReflectionCache.methods and reuses it after that. decodeName builds
 * the method names used in those lookups.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory40 : () -> Any {

    /**
     * Joins three decoded strings, an entry set from CapabilityRegistry.dispatch and a fixed
     * dependency spec and access level into one descriptor. The current time is truncated to Int
     * before it is passed as the last argument. intern() makes equal strings share a single
     * instance.
     */
    fun createContainer(): ContainerDescriptor {
        val className = decode(true, intArrayOf(), "").intern()
        val tag = decode(false, intArrayOf(), "").intern()
        @Suppress("UNCHECKED_CAST")
        val entries = CapabilityRegistry.dispatch(
            arrayOf<Any?>(),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencies = DependencySpec(DependencyType.DEFAULT, 2)
        val accessLevel = AccessLevel.DEFAULT
        val version = decode(false, intArrayOf(), "").intern()
        return ContainerDescriptor(className, tag, entries, dependencies, accessLevel, version)
    }

    private var keyChars: CharArray? = null
    private var decodeTable: ByteArray? = null
    private var tableSize: Int = 0

    /**
     * The table is assigned before the key chars, and both are set before any member of the object
     * can run.
     */
    init {
        initDecodeTable()
        initKeyChars()
    }

    fun initKeyChars() {
        keyChars = charArrayOf()
    }

    fun initDecodeTable() {
        decodeTable = byteArrayOf()
        tableSize = 92
    }

    override fun invoke(): Any {
        return createContainer()
    }

    // Decodes a string from the key table: params are offset, length, shift and rotation.
    private fun decode(reverse: Boolean, params: IntArray, text: String?): String {
        val bytes = text?.toByteArray(charset(""))
        val cursor = DecodeCursor()
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = keyChars
        if (table != null) {
            val source = table
            // Builds a mapped copy on each call, so keyChars itself is never changed.
            table = CharArray(source.size) { index ->
                invokeCached(436394827, arrayOf(source[index].code)) {
                    (ReflectionCache.loadClass(
                        51 - KeyEvent.keyCodeFromString(""),
                        (15254 - Color.alpha(0)).toChar(),
                        424 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    ) as Class<*>).getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                } as Char
            }
        }
        var chars = CharArray(length)
        // offset + length must not exceed the mapped table's size, or arraycopy throws.
        System.arraycopy(table, offset, chars, 0, length)
        if (bytes != null) {
            val result = CharArray(length)
            var previous = '\u0000'
            cursor.position = 0
            while (cursor.position < length) {
                val index = cursor.position
                // Chooses between two cached methods by the byte at the same index of text, so
                // text must encode to at least length bytes.
                result[index] = if (bytes[index] == 1.toByte()) {
                    invokeCached(927710185, arrayOf(chars[index].code, previous.code)) {
                        (ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 34,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                            SystemClock.elapsedRealtime().compareTo(0L) + 1193
                        ) as Class<*>).getMethod(
                            decodeName(0, 0, 1),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    } as Char
                } else {
                    invokeCached(2014389375, arrayOf(chars[index].code, previous.code)) {
                        (ReflectionCache.loadClass(
                            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 68,
                            (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 32225).toChar(),
                            934 - TextUtils.getTrimmedLength("")
                        ) as Class<*>).getMethod(
                            decodeName(0, 0, 0x13),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                    } as Char
                }
                previous = result[cursor.position]
                // Advances the cursor
                invokeCached(625315228, arrayOf(cursor, cursor)) {
                    (ReflectionCache.loadClass(
                        View.resolveSizeAndState(0, 0, 0) + 51,
                        KeyEvent.normalizeMetaState(0).toChar(),
                        -16777175 - Color.rgb(0, 0, 0)
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            chars = result
        }
        // Rotates left by rotation. For example, with length 5 and rotation 2, "abcde" becomes
        // "cdeab": copy[0..1] moves to positions 3..4 and copy[2..4] moves to 0..2.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }
        // Reversal runs after rotation, so the two steps together give a different result than the
        // reverse order would.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                reversed[cursor.position] = chars[length - cursor.position - 1]
                cursor.position++
            }
            chars = reversed
        }
        // Lowers every char code by params[2]. For example, 'd' with shift 3 becomes 'a'.
        if (shift > 0) {
            cursor.position = 0
            while (cursor.position < length) {
                chars[cursor.position] = chars[cursor.position] - params[2]
                cursor.position++
            }
        }
        return String(chars)
    }

    // Looks up (and caches) a static method, invokes it and rethrows the underlying cause on failure.
    private fun invokeCached(key: Int, args: Array<out Any?>, lookup: () -> Method): Any? {
        try {
            val methods = ReflectionCache.methods
            var method = methods[key]
            if (method == null) {
                method = lookup()
                methods[key] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes a method name from the decode table.
    private fun decodeName(count: Byte, start: Int, seed: Short): String {
        var index = start * 3 + 4
        var value = seed * 3 + 65
        val length = 1 - count * 4
        val table = decodeTable
        val out = ByteArray(length)
        var written: Int
        if (table == null) {
            val first = index
            written = 0
            index++
            value = length + -first
        } else {
            written = 0
        }
        while (true) {
            out[written] = value.toByte()
            // Returns as soon as length bytes are written, so a single-char name never reads the
            // table.
            if (++written == length) {
                // Masking with 0xff maps every byte to a char code from 0 to 255.
                return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
            }
            val step = table!![index]
            index++
            value += -step
        }
    }

}
