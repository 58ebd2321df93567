/*
 * Sends SDK log messages to logcat and sets up java.util.logging loggers for a fixed set of logger
 * names, each mapped to a logcat tag. The init block builds that map once, keyed by the
 * OkHttpClient package and class names and a few other names, with tags produced by decodeText and
 * decryptString. Both decoders read the private tables and call static helpers through
 * invokeCached, which caches each reflected Method by id. log resolves a tag with lookupName and
 * prints the message in pieces. configureAll walks the map and configures each logger at most
 * once, tracking them in a concurrent set.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArraySet
import java.util.logging.Level
import java.util.logging.Logger
import okhttp3.OkHttpClient

/** Настройка логгеров SDK и вывод сообщений в logcat; имена хранятся в закодированном виде. */
object LogConfig {
    private var encryptedBytes: ByteArray = byteArrayOf()
    private var keyOffset = 118

    /**
     * decryptString reads this table twice: it passes each entry through a helper, uses the count
     * for the round-key array and copies the helper's results into it.
     */
    private var decodeInts = intArrayOf()
    /**
     * When true, decodeText decodes its bytes argument and ignores the other inputs.
     */
    private var nameFlag = true
    /**
     * Only consulted when nameFlag is false; when true, decodeText decodes its chars argument.
     */
    private var dragFlag = true
    /**
     * Passed to a cached helper whose result is the shift that decodeText subtracts from every
     * output char.
     */
    private var navBarFlag = 1517327333
    /**
     * Each entry is mapped through a cached helper to build the lookup alphabet that decodeText
     * indexes into.
     */
    private var decodeChars = charArrayOf()

    /**
     * add is atomic and returns false for a logger already present, so concurrent configureAll
     * calls configure each logger once; holding the Logger objects here also keeps them alive,
     * because LogManager only references loggers weakly.
     */
    private val loggers: CopyOnWriteArraySet<Logger> = CopyOnWriteArraySet()
    /**
     * Maps logger name to logcat tag; assigned once in init as a read-only copy.
     */
    private val names: Map<String, String>

    @JvmStatic
    fun log(tag: String, level: Int, message: String, throwable: Throwable?) {
        // Unmapped tags fall back to the first 23 characters of the tag itself.
        val loggerName = lookupName(tag)
        // Returning before concatenation avoids building a stack-trace string that would never be
        // printed.
        if (!Log.isLoggable(loggerName, level)) return
        var fullMessage = message
        if (throwable != null) {
            fullMessage += "\n" + Log.getStackTraceString(throwable)
        }
        // logcat обрезает длинные записи, поэтому строки режутся на куски
        val chunkMax = 4000
        var start = 0
        val len = fullMessage.length
        // Each outer pass handles one line; start++ at the end skips the newline itself. For a
        // 9000-char line with no newline, the chunks are 0–4000, 4000–8000 and 8000–9000, after
        // which start becomes 9001 and the loop ends. An empty message prints nothing.
        while (start < len) {
            var nl = fullMessage.indexOf('\n', start)
            if (nl == -1) nl = len
            // A do-while loop, so an empty line between two newlines (nl == start) still prints
            // one empty entry.
            do {
                val end = minOf(nl, start + chunkMax)
                val slice = fullMessage.substring(start, end)
                Log.println(level, loggerName, slice)
                start = end
            } while (start < nl)
            start++
        }
    }

    /**
     * Runs after the property initializers above it, because Kotlin initializes an object in
     * textual order, so the tables and the loggers set are already set here; moving this block
     * higher would leave them uninitialized.
     */
    init {
        val map = LinkedHashMap<String, String>()
        // Package can be null for some class loaders; that entry is then skipped.
        val packageName = OkHttpClient::class.java.`package`?.name
        if (packageName != null) {
            map[packageName] = decryptString(
                intArrayOf(),
                6 - compareToZero(PointF.length(0f, 0f).toDouble()),
            ).intern()
        }
        map[OkHttpClient::class.java.name] = decodeText(null, "", null, TextUtils.indexOf("", "") + 127).intern()
        map[StringDecoder32::class.java.name] = decryptString(
            intArrayOf(),
            12 - (ViewConfiguration.getWindowTouchSlop() shr 8),
        ).intern()
        map[SdkLog::class.java.name] = decryptString(intArrayOf(), 17 - Color.argb(0, 0, 0, 0)).intern()
        // Both key and tag of this entry come from the decoders.
        val extraLoggerName = decryptString(intArrayOf(), android.os.Process.getGidForName("") + 36).intern()
        map[extraLoggerName] = decodeText(null, "", null, 127 - TextUtils.getOffsetAfter("", 0)).intern()
        // toMap copies into a read-only map, so later changes to map cannot reach names.
        names = map.toMap()
    }

    /** Символы берутся из таблицы по индексам, заданным байтами, символами или числами. */
    private fun decodeText(
        chars: String?,
        bytes: String?,
        indices: IntArray?,
        offset: Int,
    ): String {
        // ISO_8859_1 maps each char to one byte, so string length equals byte count.
        val byteData = bytes?.toByteArray(Charsets.ISO_8859_1)
        val charData = chars?.toCharArray()
        val cursor = DecodeCursor()
        val alphabet = CharArray(decodeChars.size) { j ->
            invokeCached(437526885, {
                ReflectionCache.loadClass(
                    51 - Gravity.getAbsoluteGravity(0, 0),
                    (15254 - compareToZero(AudioTrack.getMinVolume().toDouble())).toChar(),
                    424 - Color.alpha(0),
                )
            }, 0, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), decodeChars[j].code) as Char
        }
        val shift = invokeCached(-1505531103, {
            ReflectionCache.loadClass(
                42 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                1152 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            )
        }, 3, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), navBarFlag) as Int

        // Exactly one branch runs, chosen by nameFlag then dragFlag; the chosen input must be
        // non-null or the !! throws NullPointerException.
        if (nameFlag) {
            val source = byteData!!
            cursor.length = source.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val pos = cursor.index
                // The source is read from the end, so pos 0 takes the last byte. Bytes are signed,
                // so an offset of 127 turns byte -100 into alphabet index 27.
                result[pos] = (alphabet[source[cursor.length - 1 - pos] + offset].code - shift).toChar()
                // The cursor is handed to a helper here instead of being incremented inline, so
                // the loop ends only through what that helper does to cursor.index.
                invokeCached(1644889849, {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    ReflectionCache.loadClass(
                        packedPosition.compareTo(0L) + 34,
                        (zoomTimeout.compareTo(0L) + 60899).toChar(),
                        1228 - compareToZero(degrees),
                    )
                }, 1, arrayOf<Class<*>>(Any::class.java, Any::class.java), cursor, cursor)
            }
            return String(result)
        }
        if (dragFlag) {
            val source = charData!!
            cursor.length = source.size
            val result = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                val pos = cursor.index
                // Same reversed walk as the byte branch, but the offset is subtracted from the
                // char code.
                result[pos] = (alphabet[source[cursor.length - 1 - pos].code - offset].code - shift).toChar()
                invokeCached(1644889849, {
                    ReflectionCache.loadClass(
                        TextUtils.indexOf("", "", 0, 0) + 33,
                        (Color.argb(0, 0, 0, 0) + 60900).toChar(),
                        1228 - View.MeasureSpec.getSize(0),
                    )
                }, 1, arrayOf<Class<*>>(Any::class.java, Any::class.java), cursor, cursor)
            }
            return String(result)
        }
        val source = indices!!
        cursor.length = source.size
        val result = CharArray(cursor.length)
        cursor.index = 0
        while (cursor.index < cursor.length) {
            val pos = cursor.index
            // The int branch advances the cursor itself, unlike the two branches above.
            result[pos] = (alphabet[source[cursor.length - 1 - pos] - offset].code - shift).toChar()
            cursor.index = pos + 1
        }
        return String(result)
    }

    /** Блочная расшифровка: 16 раундов сети Фейстеля над парами 32-битных слов. */
    private fun decryptString(
        data: IntArray,
        length: Int,
    ): String {
        val state = BlockCipherState()
        val block = CharArray(4)
        val out = CharArray(data.size * 2)
        // длина подключей берётся из преобразованной копии таблицы
        val keyLength = IntArray(decodeInts.size) { j ->
            invokeCached(2088758631, {
                ReflectionCache.loadClass(
                    34 - (ViewConfiguration.getTapTimeout() shr 16),
                    KeyEvent.keyCodeFromString("").toChar(),
                    1195 - compareToZero(ViewConfiguration.getScrollFriction().toDouble()),
                )
            }, 0x12, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), decodeInts[j]) as Int
        }.size
        val roundKeys = IntArray(keyLength)
        val keySource = IntArray(decodeInts.size) { j ->
            invokeCached(2088758631, {
                ReflectionCache.loadClass(
                    compareToZero(AudioTrack.getMinVolume().toDouble()) + 34,
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1194,
                )
            }, 0x12, arrayOf<Class<*>>(Int::class.javaPrimitiveType!!), decodeInts[j]) as Int
        }
        System.arraycopy(keySource, 0, roundKeys, 0, keyLength)

        state.index = 0
        // Each pass consumes two ints and writes four chars, so data.size must be even; otherwise
        // data[idx + 1] goes past the end.
        while (state.index < data.size) {
            val idx = state.index
            val word = data[idx]
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (data[idx + 1] shr 16).toChar()
            block[3] = data[idx + 1].toChar()
            // Rejoining the two 16-bit halves restores the word, e.g. 0x00010002 splits into chars
            // 1 and 2 and becomes 0x00010002 again.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // Round keys are mixed before and after each block, so every block sees a different
            // key schedule.
            BlockCipherState.mixKey(roundKeys)
            // Each round XORs left with its key, derives the new right half from a helper fed with
            // the scrambled value and the state, and moves the old right half to the left.
            for (round in 0 until 16) {
                state.left = state.left xor roundKeys[round]
                val scrambled = BlockCipherState.roundFunction(state.left)
                val next = invokeCached(-525720768, {
                    ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0') + 52,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 9557).toChar(),
                        3031 - (ViewConfiguration.getEdgeSlop() shr 16),
                    )
                }, 0xe, arrayOf<Class<*>>(
                    Any::class.java,
                    Int::class.javaPrimitiveType!!,
                    Any::class.java,
                    Any::class.java,
                ), state, scrambled, state, state) as Int
                state.left = state.right
                state.right = next
            }
            val left = state.left
            val right = state.right
            // The final step reads roundKeys[16] and [17], so the table needs at least 18 entries.
            val newRight = left xor roundKeys[16]
            state.right = newRight
            val newLeft = right xor roundKeys[17]
            state.left = newLeft
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            BlockCipherState.mixKey(roundKeys)
            val pos = state.index
            out[pos * 2] = block[0]
            out[pos * 2 + 1] = block[1]
            out[pos * 2 + 2] = block[2]
            out[pos * 2 + 3] = block[3]
            invokeCached(-1688645334, {
                ReflectionCache.loadClass(
                    51 - TextUtils.lastIndexOf("", '0', 0, 0),
                    ((ViewConfiguration.getLongPressTimeout() shr 16) + 31654).toChar(),
                    TextUtils.indexOf("", '0', 0) + 2114,
                )
            }, 0x11, arrayOf<Class<*>>(Any::class.java, Any::class.java), state, state)
        }
        // Output is cut to the requested length, which must not exceed data.size * 2.
        return String(out, 0, length)
    }

    /** Вызывает статический метод из кэша, при промахе загружает класс и находит метод по закодированному имени. */
    private fun invokeCached(
        id: Int,
        loadClass: () -> Any?,
        nameSeed: Int,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?,
    ): Any? {
        // The method is looked up by id; on a miss the class comes from the lambda and the method
        // from its decoded name and parameter types, and a null receiver means it must be static.
        try {
            val cache = ReflectionCache.cache
            var method = cache[id]
            if (method == null) {
                val owner = loadClass() as Class<*>
                method = owner.getMethod(decodeName(0, 0, nameSeed), *parameterTypes)
                cache[id] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Rethrows the cause when there is one, so an InvocationTargetException surfaces as
            // the helper's own exception.
            throw e.cause ?: e
        }
    }

    /** Имя метода: каждый следующий байт получается прибавлением приращения из таблицы. */
    private fun decodeName(count: Int, start: Int, seed: Int): String {
        val source = encryptedBytes
        // The first output byte is seed + 103 and each later byte adds the next table entry,
        // starting at index 4 - 3 * start. Every call here passes count 0, so the length is 1 and
        // the method returns a single char before reading the table.
        var value = seed + 103
        var position = 3 - start * 3
        val length = count * 2 + 1
        val result = ByteArray(length)
        var filled = 0
        while (true) {
            position++
            result[filled++] = value.toByte()
            if (filled == length) {
                // Masking with 0xff maps each byte to a char code from 0 to 255.
                return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
            }
            value += source[position]
        }
    }

    /**
     * NaN is neither greater than nor equal to zero, so it yields -1.
     */
    private fun compareToZero(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

    private fun lookupName(key: String): String {
        return names[key] ?: key.take(23)
    }

    @JvmStatic
    fun configureAll() {
        for ((key, sdkTag) in names) {
            configure(key, sdkTag)
        }
    }

    /**
     * Logger.getLogger returns the same instance for a name, so the set check stops a repeated
     * call from adding LogHandler twice.
     */
    private fun configure(loggerName: String, sdkTag: String) {
        val logger = Logger.getLogger(loggerName)
        if (!loggers.add(logger)) return

        // Disabling parent handlers keeps records from also reaching the root logger's handlers.
        logger.useParentHandlers = false
        // DEBUG is tested first because a tag loggable at DEBUG is also loggable at INFO; a tag
        // loggable at neither gets WARNING.
        logger.level = when {
            Log.isLoggable(sdkTag, Log.DEBUG) -> Level.FINE
            Log.isLoggable(sdkTag, Log.INFO) -> Level.INFO
            else -> Level.WARNING
        }
        logger.addHandler(LogHandler)
    }
}
