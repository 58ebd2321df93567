package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

data class PageList(val pages: List<String>, val items: List<ChoiceModeProvider>) {
    companion object {
        private const val CHAR_MASK = 7287210436393763116L
        private val encodedBytes = byteArrayOf()

        // Decodes an obfuscated string: every char goes through a cipher step loaded at runtime,
        // and the cipher state is advanced by a second runtime-loaded method after each char.
        private fun decodeChars(seed: String, key: Int, out: Array<Any?>) {
            try {
                val chars = seed.toCharArray()
                val state = CipherState()
                state.key = key
                val length = chars.size
                val buffer = LongArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    val stepArgs = arrayOf<Any?>(chars[index].code, state, state)
                    val cache = RuntimeClassLoader.methodCache
                    var step = cache[-948056705]
                    if (step == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = RuntimeClassLoader.loadClass(
                            69 - View.combineMeasuredStates(0, 0),
                            (32226 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                            933 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeText(0, 0, 0, name)
                        step = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-948056705] = step
                    }
                    val value = (step as Method).invoke(null, *stepArgs) as Long
                    buffer[index] = value xor (CHAR_MASK xor 0x34278295192ff578L)

                    val advanceArgs = arrayOf<Any?>(state, state)
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val owner = RuntimeClassLoader.loadClass(
                            45 - TextUtils.lastIndexOf("", '0', 0, 0),
                            ((if (friction > 0f) 1 else if (friction == 0f) 0 else -1) + 43183).toChar(),
                            1106 - Gravity.getAbsoluteGravity(0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeText(0, 0, 1, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                }

                val letters = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    letters[index] = buffer[index].toInt().toChar()

                    val advanceArgs = arrayOf<Any?>(state, state)
                    val cache = RuntimeClassLoader.methodCache
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = RuntimeClassLoader.loadClass(
                            46 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1),
                            (43184 - TextUtils.indexOf("", "", 0)).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 1106
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeText(0, 0, 1, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, *advanceArgs)
                }
                out[0] = String(letters)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeText(width: Byte, inflate: Int, offset: Short, seed: Array<Any?>) {
            val size = width * 3 + 1
            val source = encodedBytes
            var position = 4 - inflate * 4
            var value = offset + 97
            val buffer = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                buffer[index] = value.toByte()
                if (index == last) {
                    seed[0] = String(CharArray(size) { (buffer[it].toInt() and 0xFF).toChar() })
                    return
                }
                index++
                value += -source[position]
                position++
            }
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        val prefix = arrayOfNulls<Any>(1)
        decodeChars("", TextUtils.getTrimmedLength("") + 8893, prefix)
        builder.append((prefix[0] as String).intern()).append(pages)
        val separator = arrayOfNulls<Any>(1)
        decodeChars("", 27847 - (ViewConfiguration.getEdgeSlop() shr 16), separator)
        return builder.append((separator[0] as String).intern()).append(items).append(')').toString()
    }
}
