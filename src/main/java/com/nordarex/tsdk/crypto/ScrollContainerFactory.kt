package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerFactory : () -> ItemDefinition {
    /** Byte deltas from which reflective method names are rebuilt in [decodeName]. */
    private var nameBytes: ByteArray? = byteArrayOf()

    @Suppress("unused")
    private val nameSeed: Int = 253

    private var encodedChars: CharArray? = charArrayOf()

    override fun invoke(): ItemDefinition = createContainer()

    fun createContainer(): ItemDefinition {
        val firstText = decryptString(reverse = false, intArrayOf(), mask = "")
        val secondText = decryptString(reverse = true, intArrayOf(), mask = null)
        val values = SetProvider.provide(arrayOf<Any?>(), -813810027, 813810032, System.currentTimeMillis().toInt()) as Set<*>
        val parameters = ItemParameters(ParameterKind.PRIMARY, 1, 16)
        val mode = ItemMode.PRIMARY
        val thirdText = decryptString(reverse = false, intArrayOf(), mask = "")
        return ItemDefinition(
            firstText,
            secondText,
            values,
            parameters,
            mode,
            thirdText,
        )
    }

    /**
     * Decodes one string from [encodedChars].
     *
     * @param reverse when true, the decoded characters are reversed.
     * @param params offset into the table, length, amount subtracted from each char and rotation.
     * @param mask selects per character which of two reflective transforms is applied, or null to skip them.
     */
    private fun decryptString(
        reverse: Boolean,
        params: IntArray,
        mask: String?,
    ): String {
        val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
        val cursor = CharCursor()

        val offset = params[0]
        val length = params[1]

        val shift = params[2]
        val rotation = params[3]
        var source = encodedChars
        if (source != null) {
            val encoded: CharArray = source
            source = CharArray(encoded.size) { i: Int ->
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[436394827]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 52,
                            (15254 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 425,
                        ) as Class<*>
                        val zero: Byte = 0
                        method = type.getMethod(decodeName(zero, zero, zero), Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    ((method as Method).invoke(null, encoded[i].code) as Char)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        var chars = CharArray(length).also { cs ->
            System.arraycopy(source, offset, cs, 0, length)
        }
        if (maskBytes != null) {
            chars = CharArray(length).also { cs ->
                var previous = '\u0000'
                cursor.index = 0
                while (cursor.index < length) {
                    if (maskBytes[cursor.index] == 1.toByte()) {
                        cs[cursor.index] =
                            chars[cursor.index].let { char: Char ->
                                try {
                                    val cache = ReflectionCache.methods
                                    var method = cache[927710185]
                                    if (method == null) {
                                        val complexToFloat = TypedValue.complexToFloat(0)
                                        val type = ReflectionCache.loadClass(
                                            34 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                            Color.red(0).toChar(),
                                            AndroidCharacter.getMirror('0').code + 1146,
                                        ) as Class<*>
                                        val zero: Byte = 0
                                        method = type.getMethod(
                                            decodeName(zero, zero, (zero + 1).toByte()),
                                            Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType,
                                        )
                                        cache[927710185] = method
                                    }
                                    ((method as Method).invoke(null, char.code, previous.code) as Char)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                    } else {
                        cs[cursor.index] =
                            chars[cursor.index].let { char: Char ->
                                try {
                                    val cache = ReflectionCache.methods
                                    var method = cache[2014389375]
                                    if (method == null) {
                                        val scrollFriction = ViewConfiguration.getScrollFriction()
                                        val type = ReflectionCache.loadClass(
                                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 68,
                                            (ExpandableListView.getPackedPositionChild(0L) + 32227).toChar(),
                                            ((Process.getThreadPriority(0) + 20) shr 6) + 934,
                                        ) as Class<*>
                                        val zero: Byte = 0
                                        method = type.getMethod(
                                            decodeName(zero, zero, (zero.toInt() or 0x13).toByte()),
                                            Int::class.javaPrimitiveType,
                                            Int::class.javaPrimitiveType,
                                        )
                                        cache[2014389375] = method
                                    }
                                    ((method as Method).invoke(null, char.code, previous.code) as Char)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                            }
                    }
                    previous = cs[cursor.index]
                    // Moves the cursor on to the next character.
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[625315228]
                        if (method == null) {
                            val fadeShift = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 51
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (ReflectionCache.loadClass(
                                fadeShift,
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                                41 - (ViewConfiguration.getTapTimeout() shr 16),
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - rotation, rotation)
            System.arraycopy(copy, rotation, chars, 0, length - rotation)
        }
        if (reverse) chars = CharArray(length).also { cs ->
            cursor.index = 0
            while (cursor.index < length) {
                cs[cursor.index] =
                    chars[length - cursor.index - 1]
                cursor.index++
            }
        }
        if (shift > 0) chars = chars.mapIndexed { _, char ->
            return@mapIndexed (char.code - params[2]).toChar()
        }.toCharArray()

        return String(chars)
    }

    /** Rebuilds a method name from the running sums of [nameBytes]. */
    private fun decodeName(first: Byte, second: Byte, third: Byte): String {
        val deltas = nameBytes
        var index = first * 3 + 4
        var value = third * 3 + 65
        val length = second * 4 + 1
        val bytes = ByteArray(length)
        if (deltas == null) {
            value = length + index
            index++
        }
        var position = 0
        bytes[position] = value.toByte()
        while (position + 1 != length) {
            value += deltas!![index]
            index++
            position++
            bytes[position] = value.toByte()
        }
        return String(bytes, Charsets.ISO_8859_1)
    }
}
