package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class ScrambledKeyBinding(
    val keyId: Key,
    val token: Token,
    val scrambler: Scrambler,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScrambledKeyBinding) return false
        if (keyId != other.keyId) return false
        if (token !== other.token) return false
        return scrambler == other.scrambler
    }

    override fun hashCode(): Int {
        var result = keyId.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + scrambler.hashCode()
        return result
    }

    override fun toString(): String {
        return decode(
            ExpandableListView.getPackedPositionGroup(0L) - 1710107040,
            "",
            "\u0000\u0000\u0000\u0000",
            "",
            (ExpandableListView.getPackedPositionType(0L) + 27247).toChar(),
        ).intern()
    }

    private companion object {
        private val keyBytes: ByteArray = byteArrayOf()
        private const val mask: Char = '\u69be'
        private const val secretKey: Long = -7857406271031558402L
        private const val salt: Int = 2000469758
        private const val XOR_KEY: Long = -0x6d0b1d5f88c34102L

        /**
         * Dešifruje řetězec [dataText]; pomocné metody se hledají reflexí přes [ClassResolver]
         * a ukládají se do jeho cache.
         */
        private fun decode(seed: Int, keyText: String, tableText: String, dataText: String, keyMask: Char): String {
            val data = dataText.toCharArray()
            val table = tableText.toCharArray()
            val key = keyText.toCharArray()
            key[0] = (key[0].code xor keyMask.code).toChar()
            table[2] = (table[2].code + seed).toChar()
            val output = CharArray(data.size)
            val state = CipherState()
            state.position = 0
            while (state.position < data.size) {
                try {
                    val methods = ClassResolver.methods
                    var indexMethod: Any? = methods[353130590]
                    if (indexMethod == null) {
                        val type = ClassResolver.resolve(
                            TextUtils.getCapsMode("", 0, 0) + 53,
                            Color.alpha(0).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 1053,
                        ) as Class<*>
                        indexMethod = type.getMethod(methodName(0, 0, -1), Any::class.java)
                        methods[353130590] = indexMethod
                    }
                    val tableIndex = (indexMethod as Method).invoke(null, state) as Int

                    var keyIndexMethod: Any? = methods[-691465544]
                    if (keyIndexMethod == null) {
                        val type = ClassResolver.resolve(
                            TextUtils.getOffsetAfter("", 0) + 52,
                            (ExpandableListView.getPackedPositionForGroup(0).sign + 31654).toChar(),
                            2113 - TextUtils.indexOf("", "", 0),
                        ) as Class<*>
                        keyIndexMethod = type.getMethod(methodName(0, 1, -1), Any::class.java)
                        methods[-691465544] = keyIndexMethod
                    }
                    val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int

                    val shift = key[state.position % 4].code * 32718
                    val tableChar = table[tableIndex]
                    var updateMethod: Any? = methods[-661413683]
                    if (updateMethod == null) {
                        val type = ClassResolver.resolve(
                            40 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (Color.alpha(0) + 46272).toChar(),
                            KeyEvent.keyCodeFromString("") + 1700,
                        ) as Class<*>
                        updateMethod = type.getMethod(
                            methodName(0, 0x35, -1),
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                        )
                        methods[-661413683] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, state, shift, tableChar.code)

                    val mixed = key[keyIndex].code * 32718
                    val nextChar = table[tableIndex]
                    var mixMethod: Any? = methods[902311227]
                    if (mixMethod == null) {
                        val type = ClassResolver.resolve(
                            49 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            View.resolveSize(0, 0).toChar(),
                            KeyEvent.keyCodeFromString("") + 2982,
                        ) as Class<*>
                        mixMethod = type.getMethod(methodName(0, 0x34, -1), Int::class.java, Int::class.java)
                        methods[902311227] = mixMethod
                    }
                    val mixedChar = (mixMethod as Method).invoke(null, mixed, nextChar.code) as Char

                    table[keyIndex] = mixedChar
                    key[keyIndex] = state.current
                    val current = key[keyIndex]
                    val position = state.position
                    output[position] = (current.code.toLong() xor data[position].code.toLong()
                        xor (secretKey xor XOR_KEY)
                        xor (salt.toLong() xor XOR_KEY).toInt().toLong()
                        xor (mask.code.toLong() xor XOR_KEY).toInt().toChar().code.toLong()).toInt().toChar()
                    state.position = position + 1
                } catch (e: Throwable) {
                    // Chyby z reflexe se předávají bez obalu.
                    throw e.cause ?: e
                }
            }
            return String(output)
        }

        /** Sestaví název pomocné metody z tabulky [keyBytes]. */
        private fun methodName(seed: Int, shift: Int, offset: Int): String {
            var value = 119 - shift
            val table = keyBytes
            var index = offset + 4
            val size = 1 - seed * 2
            val out = ByteArray(size)
            val last = size - 1
            var i = 0
            while (true) {
                out[i] = value.toByte()
                index++
                if (i == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                i++
                value += -table[index]
            }
        }
    }
}
