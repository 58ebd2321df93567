package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

internal object ContainerFactorySecondary : () -> CredentialsContainer {

    private var dataBytes: ByteArray? = null
    private var seed: Long = 0L

    init {
        dataBytes = byteArrayOf()
        seed = 2344743811735252448L
    }

    fun create(): CredentialsContainer {
        val firstText = decode("", -TextUtils.lastIndexOf("", '0', 0, 0)).intern()
        val secondText = decode(
            "",
            (Process.myPid() shr 22) + 1
        ).intern()
        val scopes = ScopeProvider.scopes(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val signer = CountedSigner(SignerKind.SECONDARY, 2)
        val algorithm = ContainerMode.DEFAULT
        val thirdText = decode(
            "",
            1 - (ViewConfiguration.getTouchSlop() shr 8)
        ).intern()
        return CredentialsContainer(firstText, secondText, scopes, signer, algorithm, thirdText)
    }

    // Expands the text with the seed, then maps each char after the first four
    // through a runtime-resolved method; the first four chars are dropped.
    private fun decode(text: String, count: Int): String {
        val source = text.toCharArray()
        val cursor = XorCursor()
        val chars = XorCursor.prepare(seed xor 0x25344a1df206043bL, source, count)
        cursor.index = 4
        while (cursor.index < chars.size) {
            val idx = cursor.index
            val position = idx - 4
            cursor.offset = position
            val mixed = (chars[idx].code xor chars[idx % 4].code).toLong()
            val key = seed
            try {
                val cache = RuntimeClasses.methodCache
                var transform = cache[-45983516]
                if (transform == null) {
                    val type = RuntimeClasses.resolve(
                        View.resolveSizeAndState(0, 0, 0) + 35,
                        (54922 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                        TextUtils.indexOf("", "", 0) + 2693
                    ) as Class<*>
                    transform = type.getMethod(
                        decodeName(-1, 0, 0),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    cache[-45983516] = transform
                }
                chars[idx] = (transform as Method).invoke(null, mixed, position.toLong(), key) as Char
                var step = cache[2129558084]
                if (step == null) {
                    step = (RuntimeClasses.resolve(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 51,
                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 92
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129558084] = step
                }
                // Advances the cursor
                (step as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars, 4, chars.size - 4)
    }

    // Builds a reflective member name from dataBytes.
    private fun decodeName(offset: Int, bias: Int, size: Byte): String {
        val length = size * 2 + 1
        var value = bias * 2 + 113
        var position = offset + 4
        val table = dataBytes
        val bytes = ByteArray(length)
        var count = 0
        if (table == null) {
            value = position + -value
        }
        while (true) {
            val next = count + 1
            bytes[count] = value.toByte()
            position++
            if (next == length) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            val delta = table!![position]
            count = next
            value += -delta
        }
    }

    override fun invoke(): CredentialsContainer {
        return create()
    }
}
