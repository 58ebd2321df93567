/*
 * Wraps content bytes with an optional ContentType so they can later be written to a
 * ByteSinkWriter and their length reported. The String factory encodes the text with the content
 * type's charset, or UTF-8 when the type names none, and then delegates to the byte-array factory,
 * which wraps the array in Impl. The private companion helpers produce strings at run time:
 * decodeChars maps input through a character table, and invokeCached resolves helper methods by
 * reflection and caches them in ReflectionCache.methods under an integer key.
 */
package com.nordarex.tsdk.crypto

import java.io.IOException
import java.lang.reflect.Method
import java.nio.charset.Charset

abstract class CertificateHolder {
    abstract fun hasher(): ContentType?

    @Throws(IOException::class)
    abstract fun writeTo(sink: ByteSinkWriter)

    /**
     * The base class returns -1; Impl overrides this with the byte count it writes.
     */
    @Throws(IOException::class)
    open fun length(): Long = -1L

    companion object {
        private var tickFlag: Boolean = true
        private var charFlag: Boolean = true
        private var key = 1517327155
        private var tableChars: CharArray? = charArrayOf()
        private val keyBytes: ByteArray? = byteArrayOf()

        init {
            System.currentTimeMillis()
            System.currentTimeMillis()
        }

        @JvmStatic
        @JvmName("create")
        fun create(
            s: String,
            hasher: ContentType?
        ): CertificateHolder {
            var contentHasher = hasher
            var charset: Charset = Charsets.UTF_8
            // With a null hasher the text is encoded as UTF-8 and the holder keeps a null content
            // type.
            if (contentHasher != null) {
                val resolved = contentHasher.charset()
                if (resolved == null) {
                    // No charset given: append the encoded charset suffix and parse again
                    val suffix = arrayOfNulls<Any?>(1)
                    decodeChars(null, "", null, 127, suffix)
                    // The content type is rebuilt from its text plus the decoded suffix, while
                    // charset stays UTF-8 because it is not reassigned on this path.
                    contentHasher = ContentType.parse(contentHasher.toString() + (suffix[0] as String).intern())
                } else {
                    charset = resolved
                }
            }
            val bytes = s.toByteArray(charset)
            return create(bytes, contentHasher, bytes.size)
        }

        @JvmStatic
        @JvmName("create")
        @JvmOverloads
        fun create(
            bytes: ByteArray,
            hasher: ContentType? = null,
            size: Int = bytes.size
        ): CertificateHolder {
            // The array length, the start offset 0 and the requested count are handed to
            // RangeChecks.dispatch before the bytes are wrapped.
            RangeChecks.dispatch(
                arrayOf<Any?>(bytes.size.toLong(), 0L, size.toLong()),
                -1847390107,
                1847390107,
                System.currentTimeMillis().toInt()
            )
            // The whole array is kept, but only the first size bytes are written: a 10-byte array
            // with size 4 writes data[0..4) and reports length 4.
            return Impl(
                hasher = hasher,
                data = bytes,
                offset = 0,
                mode = size
            )
        }

        // Decodes an encoded string through the character table; the result is stored in os[0]
        private fun decodeChars(s: String?, s1: String?, ints: IntArray?, i: Int, os: Array<Any?>) {
            // Which input is used depends on the flags: s1 read as ISO-8859-1 bytes when tickFlag
            // is set, otherwise the chars of s when charFlag is set, otherwise ints.
            val bs = s1?.toByteArray(Charsets.ISO_8859_1)
            val cs = s?.toCharArray()
            val state = DecodeState()
            // Each table entry is first replaced by what the helper returns for its code, and key
            // is passed through another helper before use.
            var table = tableChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    mapped[index] = invokeCached(
                        437526885, 51, 15254.toChar(), 424, 0,
                        arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                        arrayOf<Any?>(table[index].code)
                    ) as Char
                }
                table = mapped
            }
            val keyValue = invokeCached(
                -1505531103, 42, 0.toChar(), 1152, 3,
                arrayOf<Class<*>>(Int::class.javaPrimitiveType!!),
                arrayOf<Any?>(key)
            ) as Int
            if (tickFlag) {
                val out = CharArray(bs!!.size)
                state.size = bs.size
                state.index = 0
                while (state.index < state.size) {
                    val index = state.index
                    // Output is built from the input read in reverse: the last input byte plus i
                    // indexes the table, and keyValue is subtracted from that entry.
                    out[index] = table!![bs[state.size - 1 - index] + i] - keyValue
                    advance(state)
                }
                os[0] = String(out)
                return
            }
            if (charFlag) {
                val out = CharArray(cs!!.size)
                state.size = cs.size
                state.index = 0
                while (state.index < state.size) {
                    val index = state.index
                    out[index] = table!![cs[state.size - 1 - index].code - i] - keyValue
                    advance(state)
                }
                os[0] = String(out)
                return
            }
            val out = CharArray(ints!!.size)
            state.size = ints.size
            state.index = 0
            while (state.index < state.size) {
                val index = state.index
                out[index] = table!![ints[state.size - 1 - index] - i] - keyValue
                // This branch advances the index directly instead of calling advance.
                state.index = index + 1
            }
            os[0] = String(out)
        }

        // Moves the decode position forward through the runtime helper
        private fun advance(state: DecodeState) {
            invokeCached(
                1644889849, 33, 60900.toChar(), 1228, 1,
                arrayOf<Class<*>>(Any::class.java, Any::class.java),
                arrayOf<Any?>(state, state)
            )
        }

        // Looks up (and caches) a static helper method, invokes it and rethrows the underlying cause
        private fun invokeCached(
            cacheKey: Int,
            classId: Int,
            classChar: Char,
            classOffset: Int,
            nameCode: Int,
            parameterTypes: Array<Class<*>>,
            args: Array<Any?>
        ): Any? {
            try {
                // A miss loads the helper class, builds the method name, looks it up with the
                // given parameter types and stores it, so later calls with the same cacheKey skip
                // the lookup.
                var method = ReflectionCache.methods[cacheKey]
                if (method == null) {
                    val helperClass = ReflectionCache.loadClass(classId, classChar, classOffset) as Class<*>
                    val name = arrayOfNulls<Any?>(1)
                    StringBuilderBlocksKey(0, 0.toByte(), nameCode, name)
                    method = helperClass.getMethod(name[0] as String, *parameterTypes)
                    ReflectionCache.methods[cacheKey] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps the helper's exception, so its cause is thrown instead when
                // present, letting callers see the helper's own exception.
                throw e.cause ?: e
            }
        }

        // Builds a helper method name from the encoded byte table; the result is stored in os[0]
        private fun StringBuilderBlocksKey(i: Int, b: Byte, i1: Int, os: Array<Any?>) {
            val bs = keyBytes
            // The name length is 1 - 4*i, so i = 0 yields a one-byte name taken from i1 + 103;
            // longer names add successive keyBytes entries starting at index b*4 + 4.
            val length = 1 - i * 4
            var value = i1 + 103
            var pos = b * 4 + 4
            val bs1 = ByteArray(length)
            if (bs == null) {
                value += pos
                pos++
            }
            var index = 0
            while (true) {
                bs1[index++] = value.toByte()
                if (index == length) {
                    os[0] = String(bs1, Charsets.ISO_8859_1)
                    return
                }
                value += bs!![pos++]
            }
        }
    }

    /**
     * The factory passes offset 0, and mode holds the number of bytes to write.
     */
    class Impl internal constructor(
        private val hasher: ContentType?,
        private val data: ByteArray,
        private val offset: Int,
        private val mode: Int
    ) : CertificateHolder() {
        override fun hasher(): ContentType? = hasher

        override fun writeTo(sink: ByteSinkWriter) {
            // Writes mode bytes of data starting at offset.
            sink.write(this.data, this.offset, this.mode)
        }

        override fun length(): Long {
            return mode.toLong()
        }
    }
}
