package com.nordarex.tsdk.crypto

import java.lang.reflect.Method

/**
 * Pairs a [DataSource] with a [Token]. Equality is by identity of both parts.
 */
internal class ReflectiveDecoder(
    private val source: DataSource,
    private val token: Token
) {
    override fun toString(): String = decode("", 29789).intern()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReflectiveDecoder) return false

        if (source !== other.source) return false
        if (token !== other.token) return false

        return true
    }

    override fun hashCode(): Int {
        return source.hashCode() * 31 + token.hashCode()
    }

    private companion object {
        private const val KEY_MASK = -8791871568082132838L
        private const val MIX_METHOD_ID = -948056705
        private const val STEP_METHOD_ID = -1317872680
        private const val NAME_SEED = 227
        private val nameTable = byteArrayOf()

        /**
         * Decodes [text] with helpers that are loaded and cached at runtime through [ReflectionCache].
         */
        fun decode(text: String, key: Int): String {
            val chars = text.toCharArray()
            val state = CipherState()
            state.key = key
            val codes = LongArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                val value = call({ mixMethod() }, chars[position].code, state, state) as Long
                codes[position] = value xor (KEY_MASK xor 0x34278295192ff578L)
                call({ stepMethod() }, state, state)
            }
            val result = CharArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                result[position] = codes[position].toInt().toChar()
                call({ stepMethod() }, state, state)
            }
            return String(result)
        }

        // Reflective failures are rethrown as their underlying cause when there is one.
        private fun call(lookup: () -> Method, vararg args: Any?): Any? =
            try {
                lookup().invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        private fun mixMethod(): Method {
            var method = ReflectionCache.methods[MIX_METHOD_ID]
            if (method == null) {
                val owner = ReflectionCache.loadClass(69, Char(32226), 934) as Class<*>
                val seed: Byte = 0
                method = owner.getMethod(
                    methodName(seed.toInt(), seed.toShort(), seed.toShort()),
                    Int::class.javaPrimitiveType,
                    Any::class.java,
                    Any::class.java
                )
                ReflectionCache.methods[MIX_METHOD_ID] = method
            }
            return method as Method
        }

        private fun stepMethod(): Method {
            var method = ReflectionCache.methods[STEP_METHOD_ID]
            if (method == null) {
                val owner = ReflectionCache.loadClass(46, Char(43184), 1106) as Class<*>
                val seed = (NAME_SEED and 5).toByte()
                val next = (seed - 1).toByte()
                method = owner.getMethod(
                    methodName(seed.toInt(), next.toShort(), next.toShort()),
                    Any::class.java,
                    Any::class.java
                )
                ReflectionCache.methods[STEP_METHOD_ID] = method
            }
            return method as Method
        }

        // Builds a method name from the seeds and the running offsets in nameTable.
        private fun methodName(seed: Int, lengthSeed: Short, offsetSeed: Short): String {
            var offset = offsetSeed * 4 + 4
            var value = seed + 97
            val length = 1 - lengthSeed * 4
            val bytes = ByteArray(length)
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                index++
                if (index == length) break
                value += nameTable[offset]
                offset++
            }
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
