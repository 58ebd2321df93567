/*
 * Builds a signature bundle from a CertificateSource. sign asks signWithChain for the certificate
 * chain and for the data with the source's signature appended, then swaps each Certificate for its
 * encoded bytes. The companion also holds a string decoder that maps input through a character
 * table and through helper methods found by reflection and cached in ReflectionCache.methods under
 * fixed integer keys. decodeName builds those helpers' names. A second class pairs a DataSource
 * with a Token, compares by identity and decodes its toString text through two more reflectively
 * cached helpers.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.security.cert.Certificate

class ReflectiveDecoder(private val source: CertificateSource) {

    // Returns the encoded certificate chain together with the data followed by its signature.
    fun sign(data: ByteArray): Pair<Array<ByteArray>, ByteArray> {
        val pair = signWithChain(data)
        val certificates = pair.first
        // encoded keeps the chain's order, so element 0 of the returned array is the encoding of
        // certificates[0].
        val encoded = ArrayList<ByteArray>(certificates.size)
        var index = 0
        while (index < certificates.size) {
            // signStep is odd after signWithChain (21 on the first call), so counter is even and
            // the index++ branch runs. Each pass then adds 142 to signStep, which is 14 modulo 128
            // and keeps it odd: 21, 35, 49.
            val counter = signStep + 31
            signCounter = counter % 128
            if (counter % 2 == 0) {
                encoded.add(certificates[index].encoded)
                index++
            } else {
                encoded.add(certificates[index].encoded)
                index += 120
            }
            val next = signCounter + 111
            signStep = next % 128
        }
        val result = Pair(encoded.toTypedArray(), pair.second)
        // With signStep odd, counter is even and the pair is returned.
        val counter = signStep + 73
        signCounter = counter % 128
        if (counter % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    private fun signWithChain(data: ByteArray): Pair<Array<Certificate>, ByteArray> {
        // signCounter is even between calls (0 at first, later 50 or an odd signStep plus 73), so
        // signStep becomes odd here: 21 on the first call.
        val counter = signCounter + 21
        signStep = counter % 128
        // The availability check comes before any certificate or signature is requested. An
        // unavailable source yields CertificatesUnavailableException and no call to sign.
        if (!this.source.isAvailable()) {
            throw CertificatesUnavailableException()
        }
        val source = this.source
        @Suppress("UNCHECKED_CAST")
        val certificates = CertificateSource.dispatch(
            arrayOf<Any?>(source),
            -556578771, 556578771, System.identityHashCode(source)
        ) as Array<Certificate>
        val signature = this.source.sign(data)
        // The second part is a new array holding data followed by signature, so its size is
        // data.size plus signature.size.
        val pair = Pair(certificates, data + signature)
        // next is an odd signStep plus 29, so it is even and the pair is returned; the first call
        // gives 50.
        val next = signStep + 29
        signCounter = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return pair
    }

    companion object {
        private var nameTable: ByteArray? = null
        private var nameKey = 0

        /**
         * Companion initializers run in textual order. This block therefore sets nameTable and
         * nameKey before the counters below are initialized and before decodeName can run.
         */
        init {
            initNameTable()
        }

        private var decodeCounter = 0
        private var decodeStep = 1
        private var signCounter = 0
        private var signStep = 1
        private var decodeFromChars = true
        private var decodeFromBytes = true
        private var charKey = 1517327355
        private var charTable: CharArray? = charArrayOf()

        // Decodes a string through the character table and the reflectively loaded helpers.
        private fun decode(charInput: String?, byteInput: String?, codeInput: IntArray?, shift: Int, out: Array<Any?>) {
            var bytes: ByteArray? = null
            if (byteInput != null) {
                // Each input is converted only if it is non-null. These branches only read
                // decodeCounter, so from 0 the counters are 87 and 19, both odd, and the
                // conversions go ahead.
                val counter = decodeCounter + 87
                decodeStep = counter % 128
                if (counter % 2 == 0) {
                    byteInput.toByteArray(Charsets.ISO_8859_1)
                    throw ArithmeticException("/ by zero")
                }
                // ISO_8859_1 gives one byte per character, so bytes.size equals byteInput.length.
                bytes = byteInput.toByteArray(Charsets.ISO_8859_1)
            }
            var chars: CharArray? = null
            if (charInput != null) {
                val counter = decodeCounter + 19
                decodeStep = counter % 128
                if (counter % 2 == 0) {
                    charInput.toCharArray()
                    throw NullPointerException()
                }
                chars = charInput.toCharArray()
            }
            val cursor = DecodeCursor()
            var table = charTable
            // When a table is set, each of its characters is passed through the cached int-to-char
            // helper. The mapped copy replaces it for this call only, and charTable itself is left
            // unchanged.
            if (table != null) {
                val counter = decodeStep + 99
                decodeCounter = counter % 128
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val c = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionCache.methods
                        // The cache key is fixed, so the class and method are resolved once and
                        // later calls reuse the cached Method.
                        var method = cache.get(437526885)
                        if (method == null) {
                            // View.MeasureSpec.getSize(0) is 0, so nameLength is 51.
                            val nameLength = 51 - View.MeasureSpec.getSize(0)
                            val marker = ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 15254).toChar()
                            val fraction = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.loadClass(
                                nameLength, marker,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 424
                            ) as Class<*>
                            val seed = 0.toByte()
                            val start = seed
                            val name = arrayOfNulls<Any>(1)
                            // seed and start are both 0, so decodeName builds a one-byte name.
                            decodeName(seed.toShort(), start.toInt(), start.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the helper's exception in InvocationTargetException.
                        // Rethrowing its cause lets callers see the helper's own exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                }
                table = mapped
            }
            val key = charKey
            // keyValue is computed once per decode from charKey and subtracted from every output
            // character below.
            val keyValue = try {
                val args = arrayOf<Any?>(key)
                val cache = ReflectionCache.methods
                var method = cache.get(-1505531103)
                if (method == null) {
                    val nameLength = 42 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    val marker = TextUtils.getOffsetAfter("", 0).toChar()
                    val cpuTime = Process.getElapsedCpuTime()
                    val type = ReflectionCache.loadClass(
                        nameLength, marker,
                        (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 1151
                    ) as Class<*>
                    // nameKey is 131, so seed is 131 and 0xf = 3 and start is 0, giving a
                    // single-byte name again.
                    val seed = (nameKey and 0xf).toByte()
                    val start = (seed - 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed.toShort(), start.toInt(), start.toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1505531103, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The byte path is tested first. When decodeFromBytes and decodeFromChars are both
            // set, the byte input decides the output and the other inputs are not read.
            if (decodeFromBytes) {
                cursor.length = bytes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                // The loop never advances cursor.index itself. It ends only once the helper
                // invoked with the cursor has moved index up to length.
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    val counter = decodeCounter + 89
                    decodeStep = counter % 128
                    // Characters are read from the end: with length 3, index 0 reads bytes[2] and
                    // index 2 reads bytes[0]. Each byte plus shift indexes the table, and keyValue
                    // is subtracted from the table character.
                    length--
                    result[index] = (table!![bytes[length - index] + shift].code - keyValue).toChar()
                    // Invokes the cached helper on the cursor.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.methods
                        var method = cache.get(1644889849)
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0, 0) + 33,
                                (KeyEvent.getDeadChar(0, 0) + 60900).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 1228
                            ) as Class<*>
                            // nameKey and 5 is 1 and start is 0, so the name is one byte.
                            val seed = (nameKey and 5).toByte()
                            val start = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), start.toInt(), start.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1644889849, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The char path reads chars in reverse like the byte path, but it subtracts shift from
            // each char code before indexing the table.
            if (decodeFromChars) {
                cursor.length = chars!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = (table!![chars[length - index].code - shift].code - keyValue).toChar()
                    // Invokes the cached helper on the cursor.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        val cache = ReflectionCache.methods
                        var method = cache.get(1644889849)
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            // These loadClass arguments come from different Android calls than in
                            // the byte path but share the cache key 1644889849. Whichever path
                            // resolves first decides the cached method for both.
                            val type = ReflectionCache.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 33,
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 60900).toChar(),
                                (ViewConfiguration.getTouchSlop() shr 8) + 1228
                            ) as Class<*>
                            val seed = (nameKey and 5).toByte()
                            val start = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toShort(), start.toInt(), start.toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1644889849, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The int path runs only when neither flag is set. Unlike the other two paths it
            // advances index itself and never calls the helper; for codeInput of size 2 it reads
            // codeInput[1], then codeInput[0].
            var index = 0
            cursor.length = codeInput!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.index = index
                index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = (table!![codeInput[length - index] - shift].code - keyValue).toChar()
                index++
            }
            val text = String(result)
            // Only this path updates decodeCounter at the end, setting it to decodeStep + 53
            // modulo 128.
            val counter = decodeStep + 53
            decodeCounter = counter % 128
            out[0] = text
        }

        // Builds a member name from the byte table as running sums.
        private fun decodeName(seed: Short, start: Int, count: Int, out: Array<Any?>) {
            val table = nameTable
            // The table offset starts at 4 - start * 4, so a start of 0 begins at offset 4. The
            // name has count * 4 + 1 bytes.
            var position = 4 - start * 4
            var value = seed + 103
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            if (table == null) {
                value += last
                position++
                index = -1
            }
            // The first byte is seed + 103, and each later byte adds the next table entry to the
            // previous value. When count is 0 the loop stops at last without reading the table, so
            // the seeds 0, 3 and 1 used above give the single bytes 103, 106 and 104.
            while (true) {
                index++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte becomes the char with the same low eight bits.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value = table!![position] + value
                position++
            }
        }

        /**
         * Called from the companion's init block; it sets the values that decodeName reads as
         * nameTable and that decode masks as nameKey.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameKey = 131
        }
    }
}

/**
 * Pairs a [DataSource] with a [Token] (the split half of this file held it under the name ReflectiveDecoder). Equality is by identity of both parts.
 */
internal class ReflectiveDecoder2(
    private val source: DataSource,
    private val token: Token
) {
    /**
     * The text is decoded on each call and then interned, so equal results share one String
     * instance.
     */
    override fun toString(): String = decode("", 29789).intern()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReflectiveDecoder2) return false

        // Both parts are compared by identity rather than equals, so two instances built from
        // equal but distinct sources are not equal.
        if (source !== other.source) return false
        if (token !== other.token) return false

        return true
    }

    override fun hashCode(): Int {
        // hashCode uses the parts' own hashCode while equals needs identical parts. Equal
        // instances therefore always have equal hashes.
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
            // Two passes share one CipherState. The first turns every char code into a Long via
            // the mix helper and masks it; the second keeps part of each Long as the output char.
            val state = CipherState()
            state.key = key
            val codes = LongArray(chars.size)
            state.index = 0
            // The loop body never changes state.index, so the loop ends only if the step helper
            // advances it.
            while (state.index < chars.size) {
                val position = state.index
                val value = call({ mixMethod() }, chars[position].code, state, state) as Long
                // Both masks are constants, so their xor is one fixed 64-bit value applied to
                // every code.
                codes[position] = value xor (KEY_MASK xor 0x34278295192ff578L)
                call({ stepMethod() }, state, state)
            }
            val result = CharArray(chars.size)
            // The first pass left state.index at or past chars.size, so it is reset before the
            // second pass.
            state.index = 0
            while (state.index < chars.size) {
                val position = state.index
                // toInt keeps the low 32 bits and toChar the low 16 of those, so only the lowest
                // 16 bits of each masked code reach the result.
                result[position] = codes[position].toInt().toChar()
                call({ stepMethod() }, state, state)
            }
            return String(result)
        }

        // Reflective failures are rethrown as their underlying cause when there is one.
        private fun call(lookup: () -> Method, vararg args: Any?): Any? =
            try {
                // lookup runs on every call, but mixMethod and stepMethod return the cached Method
                // after the first resolution.
                lookup().invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        private fun mixMethod(): Method {
            var method = ReflectionCache.methods[MIX_METHOD_ID]
            if (method == null) {
                val owner = ReflectionCache.loadClass(69, Char(32226), 934) as Class<*>
                // With seed 0 the name is the single byte 97. The method takes an int and two
                // objects, matching the char code and the state passed twice.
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
                // NAME_SEED and 5 is 1 and next is 0, so the name is the single byte 98 and the
                // method takes two objects.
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
            // A lengthSeed of 0 gives length 1, so the loop stores only seed + 97 and breaks
            // before reading nameTable. Each further byte would add nameTable[offset] to the
            // previous one, starting at offset offsetSeed * 4 + 4.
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
