/*
 * Parses header values made of a leading token followed either by one bare value or by name/value
 * pairs into ConfigEntry lists, stores parsed Param lists in a ParamSource, and decides whether a
 * Response3 carries a body. parseChallenges wraps each matching header value in a Buffer2 and
 * hands it to readChallengeHeader, which consumes that buffer through readToken, readQuotedString
 * and skipCommasAndWhitespace, each advancing the same shared buffer. Delimiter sets and several
 * literal strings are produced at run time by decodeTable and decodeShifted, which route
 * characters through methods found by reflection and cached in RuntimeLoader.methodCache. The key
 * and table fields are set in init blocks that run in declaration order, before the delimiter
 * properties are built.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.io.EOFException
import java.lang.reflect.Method

/**
 * 头部解析工具：解析 token、带引号字符串与键值参数，并处理响应相关的判断。
 */
object EntryParser {
    /**
     * Running increments for decodeName: each character after the first adds the next entry to the
     * previous value; keySeed supplies the base byte decodeShifted passes to decodeName as keySeed
     * ushr 2, which is 44 for 177.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0

    /**
     * Kotlin runs object init blocks and property initializers top to bottom, so these fields are
     * assigned before quotedDelimiters and tokenDelimiters call the decoders.
     */
    init {
        keyBytes = ByteArray(0)
        keySeed = 177
    }

    /**
     * Source characters that decodeTable maps one by one and then slices; seedValue is the second
     * argument of the per-character transform in decodeShifted.
     */
    private var charTable: CharArray? = null
    private var seedValue: Int = 0

    init {
        charTable = CharArray(0)
        seedValue = -952213052
    }

    /**
     * Delimiters searched inside quotes by readQuotedString: a matching double quote closes the
     * string, and any other match has the byte after it copied literally.
     */
    private val quotedDelimiters: ByteCodecs = run {
        val out = arrayOfNulls<Any>(1)
        decodeTable(false, intArrayOf(), "", out)
        ByteCodecs.fromString((out[0] as String).intern())
    }
    /**
     * Delimiters that end a token in readToken; the first match marks the token's end.
     */
    private val tokenDelimiters: ByteCodecs = run {
        val out = arrayOfNulls<Any>(1)
        decodeTable(true, intArrayOf(), "", out)
        ByteCodecs.fromString((out[0] as String).intern())
    }

    /**
     * 供运行时分派调用：检查缓冲区是否以引号开头。
     */
    @JvmStatic
    fun dispatch(args: Array<Any?>, id: Int, check: Int, nonce: Int): Any? {
        // id, check and nonce are ignored, so every call answers only whether args[0], a Buffer2,
        // begins with a double-quote byte.
        return checkQuote(args)
    }

    /**
     * 解析指定名称的头部值（名称、token 及键值参数）为 ConfigEntry 列表。
     */
    @JvmStatic
    fun parseChallenges(headers: JsonCodec, headerName: String): List<ConfigEntry> {
        // Names are compared ignoring case; every matching header adds its entries to this one
        // list, in header order.
        val list = mutableListOf<ConfigEntry>()
        for (i in 0 until headers.size()) {
            if (headerName.equals(headers.name(i), ignoreCase = true)) {
                // A fresh buffer per value keeps a malformed header from leaving bytes behind for
                // the next one.
                val buffer = Buffer2().writeText(headers.value(i))
                try {
                    readChallengeHeader(buffer, list)
                } catch (e: EOFException) {
                    // A truncated value is logged at level 5 with a decoded message and skipped,
                    // while entries already added from it stay in the list.
                    val out = arrayOfNulls<Any>(1)
                    decodeTable(false, intArrayOf(), "", out)
                    LogSink.get().log((out[0] as String).intern(), 5, e)
                }
            }
        }
        // Empty when no header name matches or no value yields an entry.
        return list
    }

    /**
     * Reads one header value section by section; each malformed step returns at once, keeping the
     * entries already added rather than discarding the whole value.
     */
    private fun readChallengeHeader(buffer: Buffer2, list: MutableList<ConfigEntry>) {
        while (true) {
            var section: String? = null
            while (true) {
                // section is null at the start and after a bare-value entry; after a parameter
                // list it may hold the token that ended that list, which then serves as the next
                // section name.
                if (section == null) {
                    skipCommasAndWhitespace(buffer)
                    section = readToken(buffer)
                    // No further token means the value is fully read.
                    if (section == null) return
                }
                // A comma right after the section token means the next token cannot be this
                // section's bare value; it becomes the next section or a parameter name.
                val hasName = skipCommasAndWhitespace(buffer)
                val raw = readToken(buffer)
                if (raw == null) {
                    // A section token with nothing usable after it is kept as an entry with an
                    // empty map only when the buffer is fully consumed.
                    if (!buffer.exhausted()) return
                    list.add(ConfigEntry(section!!, emptyMap<String?, String>()))
                    return
                }
                // The count reported by AddressUtil.skipSeparators after the token chooses between
                // a bare value and a name/value pair below.
                var addressCount = AddressUtil.skipSeparators(buffer)
                val s1 = skipCommasAndWhitespace(buffer)
                // A bare value is taken when no comma preceded it and a comma or the end follows;
                // with a count of 2, the stored value is raw followed by two copies of the decoded
                // suffix, under the null key.
                if (!hasName && (s1 || buffer.exhausted())) {
                    val out = arrayOfNulls<Any>(1)
                    decodeTable(false, intArrayOf(), "", out)
                    val map = mapOf<String?, String>(null to raw + (out[0] as String).intern().repeat(addressCount))
                    list.add(ConfigEntry(section!!, map))
                    // Leaving the inner loop resets section to null, so the next token read starts
                    // a new section.
                    break
                }
                val map = mutableMapOf<String?, String>()
                // Separators after whitespace are added to the count already taken right after the
                // token.
                addressCount += AddressUtil.skipSeparators(buffer)
                var name: String? = raw
                // Each pass reads one name=value pair; name is non-null on entry only for the
                // first pair, which reuses raw.
                while (true) {
                    if (name == null) {
                        name = readToken(buffer)
                        // A comma right after a name ends this section's list, and that name
                        // carries over as the next section token.
                        if (skipCommasAndWhitespace(buffer)) break
                        addressCount = AddressUtil.skipSeparators(buffer)
                    }
                    // A count of zero means the name has no value, so it ends the list; a count
                    // above one is malformed.
                    if (addressCount == 0) break
                    if (addressCount > 1) return
                    // Whitespace may follow the separator, but a comma there leaves the pair
                    // without a value.
                    if (skipCommasAndWhitespace(buffer)) return
                    val value = if (dispatch(arrayOf<Any?>(buffer), 234671365, -234671365,
                            System.currentTimeMillis().toInt()) as Boolean) {
                        readQuotedString(buffer)
                    } else {
                        readToken(buffer)
                    }
                    if (value == null) return
                    // map.put returns the earlier value, so a repeated name within one section
                    // stops parsing the value.
                    if (map.put(name, value) != null) return
                    // Pairs must be split by a comma unless the buffer has ended.
                    if (!skipCommasAndWhitespace(buffer) && !buffer.exhausted()) return
                    name = null
                }
                list.add(ConfigEntry(section!!, map))
                // Carries the token that ended the list into the next section; when it is null the
                // outer read takes a fresh token.
                section = name
            }
        }
    }

    /**
     * The next byte must be a double quote, consumed by readByte; otherwise an
     * IllegalArgumentException with a decoded message is thrown, and an unterminated string
     * returns null.
     */
    private fun readQuotedString(buffer: Buffer2): String? {
        if (buffer.readByte() == 34.toByte()) {
            val sb = Buffer2()
            while (true) {
                val index = buffer.indexOfAny(quotedDelimiters)
                // No delimiter left means the closing quote never arrives.
                if (index == -1L) return null
                if (buffer.byteAt(index) == 34.toByte()) {
                    // Copies the content before the quote; the closing quote itself is dropped and
                    // not part of the result.
                    sb.write(buffer, index)
                    buffer.readByte() // consume closing quote
                    return Buffer2.dispatch(arrayOf<Any?>(sb), 176832393, -176832390,
                        System.identityHashCode(sb)) as String?
                }
                // Returns null when this dispatch result equals index + 1, before anything more is
                // copied.
                if (Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818,
                        System.identityHashCode(buffer)) as Long == index + 1L) {
                    return null
                }
                // With a delimiter at index 3, bytes 0 to 2 are copied, byte 3 is dropped and byte
                // 4 is copied, so five bytes leave the buffer and four reach sb.
                sb.write(buffer, index)
                buffer.readByte()
                sb.write(buffer, 1L)
            }
        }
        // The exception message is built by decodeShifted before throwing.
        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
        val out = arrayOfNulls<Any>(1)
        decodeShifted(
            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 4,
            110 - KeyEvent.getModifierMetaStateMask().toByte(),
            true,
            "",
            19 - (ViewConfiguration.getPressedStateDuration() shr 16),
            out
        )
        throw IllegalArgumentException((out[0] as String).intern())
    }

    /**
     * When no delimiter is found, the end index comes from this Buffer2.dispatch call instead; a
     * zero index returns null, so callers treat an empty token as absent.
     */
    private fun readToken(buffer: Buffer2): String? {
        var index = buffer.indexOfAny(tokenDelimiters)
        if (index == -1L) {
            index = Buffer2.dispatch(arrayOf<Any?>(buffer), 1168826820, -1168826818,
                System.identityHashCode(buffer)) as Long
        }
        if (index != 0L) {
            return Buffer2.dispatch(arrayOf<Any?>(buffer, index), 1458422290, -1458422276,
                System.identityHashCode(buffer)) as String?
        }
        return null
    }

    /**
     * Consumes a leading run of commas (44), spaces (32) and tabs (9) and reports whether any
     * comma was among them; space, comma, tab then x returns true and stops at x, while two spaces
     * then x returns false.
     */
    private fun skipCommasAndWhitespace(buffer: Buffer2): Boolean {
        var commaWasConsumed = false
        while (true) {
            if (buffer.exhausted()) break
            val b = buffer.byteAt(0L)
            if (b == 44.toByte()) {
                buffer.readByte() // consume comma
                commaWasConsumed = true
                continue
            }
            val isSpace = b == 32.toByte()
            if (!isSpace) {
                val isTab = b == 9.toByte()
                if (!isTab) {
                    break
                }
            }
            buffer.readByte() // consume space or tab
        }
        return commaWasConsumed
    }

    private fun checkQuote(args: Array<Any?>): Any {
        val buffer = args[0] as Buffer2
        // Peeks without consuming; an empty buffer yields false.
        return !buffer.exhausted() && buffer.byteAt(0L) == 34.toByte()
    }

    private fun isQuoted(buffer: Buffer2): Boolean {
        // Same result as calling checkQuote; the time value only fills nonce, which dispatch
        // ignores.
        return dispatch(arrayOf<Any?>(buffer), 234671365, -234671365,
            System.currentTimeMillis().toInt()) as Boolean
    }

    /**
     * 从头部解析 Param 列表，非空时交给 ParamSource 保存。
     */
    @JvmStatic
    fun receiveHeaders(paramSource: ParamSource, resolver: EndpointResolver, headers: JsonCodec) {
        // NONE is compared by identity, so only that exact instance skips parsing.
        if (paramSource === ParamSource.NONE) return
        val list: List<Param> = Param.parseAll(resolver, headers)
        // save is never called with an empty list.
        if (list.isEmpty()) return
        paramSource.save(resolver, list)
    }

    /**
     * 根据请求属性、状态码以及长度和头部判断响应结果。
     */
    @JvmStatic
    fun promisesBody(response: Response3): Boolean {
        // The Request3 comes from Response3.dispatch; a path equal to the decoded string means no
        // body.
        val path = (Response3.dispatch(arrayOf<Any?>(response), -1158571110, 1158571110,
            System.identityHashCode(response)) as Request3).path()
        val out = arrayOfNulls<Any>(1)
        decodeShifted(
            (ViewConfiguration.getScrollBarSize() shr 8) + 2,
            View.resolveSize(0, 0) + 82,
            false,
            "",
            3 - TextUtils.lastIndexOf("", '0', 0, 0),
            out
        )
        if (path == (out[0] as String).intern()) {
            return false
        }
        val code = response.code()
        // Any code outside 100 to 199 other than 204 and 304 returns true; 200 returns true, while
        // 101, 204 and 304 fall through to the length check.
        if ((code < 100 || code >= 200) && code != 204 && code != 304) {
            return true
        }
        val length = AddressUtil.contentLength(response)
        // A known length, including 0, returns true; with length -1 a body is claimed only when
        // the header named by decodeTable matches the decoded string, ignoring case.
        if (length == -1L) {
            val packed = ExpandableListView.getPackedPositionForGroup(0)
            val complexToFloat = TypedValue.complexToFloat(0)
            val encodingOut = arrayOfNulls<Any>(1)
            decodeShifted(
                TextUtils.getOffsetBefore("", 0) + 4,
                119 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                true,
                "",
                (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1) + 7,
                encodingOut
            )
            val encoding = (encodingOut[0] as String).intern()
            val headerOut = arrayOfNulls<Any>(1)
            decodeTable(false, intArrayOf(), "", headerOut)
            if (!encoding.equals(Response3.header(response, (headerOut[0] as String).intern()), ignoreCase = true)) {
                return false
            }
        }
        return true
    }

    /**
     * 解码内嵌字符串：逐字符偏移与变换，再按需轮转与反转。
     */
    private fun decodeShifted(shift: Int, offset: Int, reverse: Boolean, input: String?, length: Int, out: Array<Any?>) {
        // Each input char is raised by offset and passed with seedValue to a cached two-int method
        // whose result is stored; the loop body never advances state.index itself, so it ends only
        // through the second cached call that receives state.
        val cs = input?.toCharArray()
        val state = ShiftState()
        var cs1 = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val index = state.index
            state.current = cs!![index]
            val c = (offset + state.current.code).toChar()
            cs1[index] = c
            val seed = seedValue
            cs1[index] = try {
                // Methods are cached under fixed keys, so the class load and name decode happen
                // only on first use and later calls reuse the Method.
                val cache = RuntimeLoader.methodCache
                var method = cache[-1852852329]
                if (method == null) {
                    val owner = RuntimeLoader.loadClass(
                        43 - MotionEvent.axisFromString(""),
                        (TextUtils.getOffsetBefore("", 0) + 46746).toChar(),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 725
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(43, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, c.code, seed) as Char
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, so the underlying cause is rethrown when
                // there is one.
                throw e.cause ?: e
            }
            try {
                val cache = RuntimeLoader.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val length2d = PointF.length(0.0f, 0.0f)
                    val owner = RuntimeLoader.loadClass(
                        KeyEvent.normalizeMetaState(0) + 40,
                        (-1 - android.os.Process.getGidForName("")).toChar(),
                        (if (length2d > 0f) 1 else if (length2d == 0f) 0 else -1) + 475
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName((keySeed ushr 2).toByte(), 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift: length 5 and shift 2 turn abcde into cdeab; shift must not exceed
        // length.
        if (shift > 0) {
            state.shift = shift
            val tmp = CharArray(length)
            System.arraycopy(cs1, 0, tmp, 0, length)
            System.arraycopy(tmp, 0, cs1, length - state.shift, state.shift)
            System.arraycopy(tmp, state.shift, cs1, 0, length - state.shift)
        }
        // Reverses the rotated chars, calling the same cached state method after each one.
        if (reverse) {
            val rev = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                rev[index] = cs1[length - index - 1]
                try {
                    val cache = RuntimeLoader.methodCache
                    var method = cache[1146700402]
                    if (method == null) {
                        val owner = RuntimeLoader.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 41,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 475
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName((keySeed ushr 2).toByte(), 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            cs1 = rev
        }
        out[0] = String(cs1)
    }

    /**
     * 解码内嵌字符串：从字符表截取，按标记逐字符变换，再按需轮转、反转与减值。
     */
    private fun decodeTable(reverse: Boolean, key: IntArray, flags: String?, out: Array<Any?>) {
        // key must hold at least four ints: start offset into the table, slice size, a value
        // subtracted from every char, and a left-rotation count.
        val bs = flags?.toByteArray(charset(""))
        val cursor = TableCursor()
        val start = key[0]
        val size = key[1]
        val delta = key[2]
        val rotation = key[3]
        var table = charTable
        // A non-null table is first mapped char by char through a one-int method; the slice below
        // then reads the mapped copy, not charTable.
        if (table != null) {
            val decoded = CharArray(table.size)
            for (position in table.indices) {
                val c = table[position]
                decoded[position] = try {
                    val cache = RuntimeLoader.methodCache
                    var method = cache[436394827]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = RuntimeLoader.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 50,
                            (Color.blue(0) + 15254).toChar(),
                            424 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            table = decoded
        }
        var cs = CharArray(size)
        // start + size must stay within the table, or arraycopy throws.
        System.arraycopy(table, start, cs, 0, size)
        // A flag byte of 1 selects one cached method and any other value the second; both get the
        // current char and the previous output char, so each result depends on the one before.
        if (bs != null) {
            val cs2 = CharArray(size)
            cursor.index = 0
            var previous = '\u0000'
            while (cursor.index < size) {
                val index = cursor.index
                val current = cs[index]
                if (bs[index] == 1.toByte()) {
                    cs2[index] = try {
                        val cache = RuntimeLoader.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val length2d = PointF.length(0.0f, 0.0f)
                            val owner = RuntimeLoader.loadClass(
                                (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1) + 34,
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                                1194 - (if (length2d > 0f) 1 else if (length2d == 0f) 0 else -1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(3, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    cs2[index] = try {
                        val cache = RuntimeLoader.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = RuntimeLoader.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 70,
                                ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 32225).toChar(),
                                934 - (ViewConfiguration.getScrollBarSize() shr 8)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(57, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The transformed char, not the source char, becomes previous for the next step.
                previous = cs2[cursor.index]
                try {
                    val cache = RuntimeLoader.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (RuntimeLoader.loadClass(
                            51 - Gravity.getAbsoluteGravity(0, 0),
                            (if (complexToFraction > 0f) 1 else if (complexToFraction == 0f) 0 else -1).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            cs = cs2
        }
        // Rotation runs first, then reversal, then subtraction; with a delta of 3 the char d
        // becomes a.
        if (rotation > 0) {
            val cs3 = CharArray(size)
            System.arraycopy(cs, 0, cs3, 0, size)
            val len = size - rotation
            System.arraycopy(cs3, 0, cs, len, rotation)
            System.arraycopy(cs3, rotation, cs, 0, len)
        }
        var result = cs
        if (reverse) {
            val rev = CharArray(size)
            for (k in 0 until size) {
                rev[k] = cs[size - k - 1]
            }
            result = rev
        }
        if (delta > 0) {
            for (k in 0 until size) {
                result[k] = (result[k].code - delta).toChar()
            }
        }
        out[0] = String(result)
    }

    /**
     * 解码反射调用所用的方法名。
     */
    private fun decodeName(base: Byte, index: Int, count: Short, out: Array<Any?>) {
        // Produces count * 3 + 1 chars, starting from base + 65 and then adding keyBytes[pos] for
        // each further char, with pos starting at 4 - index * 3; count 1 yields four chars.
        val bs = keyBytes
        val size = count * 3 + 1
        var value = base + 65
        var pos = 4 - index * 3
        val bs1 = ByteArray(size)
        val last = size - 1
        if (bs == null) {
            value += last
            pos++
        }
        var i = 0
        while (true) {
            bs1[i] = value.toByte()
            if (i == last) {
                // Masking with 0xff keeps bytes above 127 as char codes 128 to 255 instead of
                // negative values.
                out[0] = String(CharArray(size) { (bs1[it].toInt() and 0xff).toChar() })
                return
            }
            value += bs!![pos]
            pos++
            i++
        }
    }
}
