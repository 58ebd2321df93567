package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ContainerFactoryPrimary : () -> CredentialsContainer {

    private var dataBytes: ByteArray? = null
    private var seed: Int = 0

    init {
        dataBytes = byteArrayOf()
        seed = -952213135
    }

    fun create(): CredentialsContainer {
        val firstText = decode(
            3 - TextUtils.indexOf("", '0', 0, 0),
            245 - View.resolveSizeAndState(0, 0, 0),
            true,
            "",
            4 - Color.blue(0)
        ).intern()
        val secondText = decode(
            23 - ((Process.getThreadPriority(0) + 20) shr 6),
            281 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            false,
            "",
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 27
        ).intern()
        val scopes = ScopeProvider.scopes(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val signer = RangedSigner(SignerKind.PRIMARY, -1, -1)
        val algorithm = ContainerMode.DEFAULT
        val thirdText = decode(
            19 - TextUtils.getOffsetBefore("", 0),
            Color.argb(0, 0, 0, 0) + 282,
            true,
            "",
            (ViewConfiguration.getLongPressTimeout() shr 16) + 51
        ).intern()
        return CredentialsContainer(firstText, secondText, scopes, signer, algorithm, thirdText)
    }

    // Shifts each char by base and maps it through a runtime-resolved method,
    // then optionally rotates and reverses the result.
    private fun decode(rotation: Int, base: Int, reverse: Boolean, text: String, length: Int): String {
        val source = text.toCharArray()
        val cursor = ShiftCursor()
        var result = CharArray(length)
        cursor.index = 0
        while (cursor.index < length) {
            val idx = cursor.index
            cursor.current = source[idx]
            result[idx] = (base + cursor.current.code).toChar()
            try {
                val cache = RuntimeClasses.methodCache
                var transform = cache[-1852852329]
                if (transform == null) {
                    val type = RuntimeClasses.resolve(
                        44 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        (AndroidCharacter.getMirror('0').code + 46698).toChar(),
                        725 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    ) as Class<*>
                    transform = type.getMethod(
                        decodeName(0, 0, 1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1852852329] = transform
                }
                result[idx] = (transform as Method).invoke(null, result[idx].code, seed) as Char
                var step = cache[1146700402]
                if (step == null) {
                    val type = RuntimeClasses.resolve(
                        39 - TextUtils.indexOf("", '0'),
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                        475 - Gravity.getAbsoluteGravity(0, 0)
                    ) as Class<*>
                    step = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    cache[1146700402] = step
                }
                // Advances the cursor
                (step as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        if (rotation > 0) {
            cursor.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - cursor.rotation, cursor.rotation)
            System.arraycopy(copy, cursor.rotation, result, 0, length - cursor.rotation)
        }
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val idx = cursor.index
                reversed[idx] = result[length - idx - 1]
                try {
                    val cache = RuntimeClasses.methodCache
                    var step = cache[1146700402]
                    if (step == null) {
                        val type = RuntimeClasses.resolve(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 40,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            474 - TextUtils.indexOf("", '0', 0)
                        ) as Class<*>
                        step = type.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                        cache[1146700402] = step
                    }
                    (step as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        return String(result)
    }

    // Builds a reflective member name from dataBytes.
    private fun decodeName(offset: Byte, size: Int, bias: Byte): String {
        var value = 109 - bias
        val length = size * 2 + 1
        var position = offset * 4 + 4
        val table = dataBytes
        val bytes = ByteArray(length)
        var count = 0
        if (table == null) {
            position++
            value = -length + value
        }
        while (true) {
            val next = count + 1
            bytes[count] = value.toByte()
            if (next == length) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            val delta = table!![position]
            position++
            count = next
            value = -delta + value
        }
    }

    override fun invoke(): CredentialsContainer {
        return create()
    }
}
