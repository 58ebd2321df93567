/*
 * Plays a success or failure tone through a SoundPool when a result comes in, with the volume
 * clamped to 0..1. The constructor builds the pool, loads both tones and sets the initial volume.
 * play checks the volume threshold and the per-result flags, and each skip logs a message and
 * returns early. Otherwise it logs the tone name and volume percentage, plays the sound, logs if
 * playback failed, and reports a playback event. The companion holds static counters, shared by
 * every instance and kept mod 128, whose parity decides some branches, plus helpers that build
 * strings through reflected methods cached in RuntimeClasses.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioAttributes
import android.media.AudioTrack
import android.media.SoundPool
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.R
import java.lang.reflect.Method

/**
 * Feedback sonoro para los resultados de éxito y fallo.
 */
class SoundFeedback(
    context: Context,
    volume: Float,
    private val playSuccess: Boolean,
    private val playFailure: Boolean
) : Scalable {

    // Escala del volumen del sonido
    private var scale: Float = 0.0f

    // SoundPool para reproducción de sonidos
    private val soundPool: SoundPool

    // ID de los sonidos cargados en SoundPool
    private val successSoundId: Int
    private val failureSoundId: Int

    /**
     * The pool must exist before either load call, and setVolume runs last so that scale holds the
     * clamped constructor value before any play. SoundPool.load works asynchronously, so a play
     * issued right after construction may not find the sample ready.
     */
    init {
        val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        soundPool = SoundPool.Builder().setAudioAttributes(audioAttributes).build()
        successSoundId = soundPool.load(context, R.raw.success_tone, 1)
        failureSoundId = soundPool.load(context, R.raw.failure_tone, 1)
        setVolume(volume)
    }

    /**
     * Clamps the requested volume into 0..1, for example 1.5 becomes 1.0 and -0.2 becomes 0.0, and
     * stores it as the scale used for both channels in play.
     */
    override fun setVolume(volume: Float) {
        // These counter updates run on every call, whatever the volume, and they move the values
        // whose parity play later reads. Starting from counterB = 1, counterA becomes 52 and then
        // counterB becomes (52 + 85) % 128 = 9.
        val entry = counterB + 51
        counterA = entry % 128
        scale = volume.coerceIn(0.0f..1.0f)
        val exit = counterA + 85
        counterB = exit % 128
    }

    /**
     * Emite el tono correspondiente al resultado. Si el volumen es casi 0
     * o el tono está deshabilitado, no se reproduce ninguno.
     */
    override fun play(result: Feedback.Result) {
        val entry = counterA + 67
        counterB = entry % 128
        // Any scale below 0.001, for example a clamped 0.0005 or an exact 0.0, counts as silent,
        // so nothing is played and no playback event is reported.
        if (scale < 0.001) {
            val tag = LogTag.SOUND
            val message = encodePacked(
                (ViewConfiguration.getTouchSlop() shr 8) + 10,
                ExpandableListView.getPackedPositionGroup(0L) + 175,
                true,
                "",
                14 - (ViewConfiguration.getTapTimeout() shr 16)
            )
            // The tag and the interned message travel in an Any array, together with two fixed
            // integers and the current time cut down to its low 32 bits. Every log call in play
            // passes this same pair of integers except the playback-failure log.
            Logger.dispatch(
                arrayOf<Any?>(tag, message.intern()), 1728359828, -1728359826,
                System.currentTimeMillis().toInt()
            )
            // Returning here skips the logging, playback and EventReporter steps below.
            return
        }
        // The when is used as an expression with no else branch, so SUCCESS and FAILURE must cover
        // every Feedback.Result value. Each branch yields the loaded sound ID or returns early.
        val soundId = when (result) {
            Feedback.Result.SUCCESS -> {
                // A disabled success tone follows the same pattern as silence: it logs, returns
                // early and reports no event.
                if (!playSuccess) {
                    val tag = LogTag.SOUND
                    val message = encodePacked(
                        Color.alpha(0) + 22,
                        (ViewConfiguration.getPressedStateDuration() shr 16) + 181,
                        true,
                        "",
                        30 - View.MeasureSpec.getSize(0)
                    )
                    Logger.dispatch(
                        arrayOf<Any?>(tag, message.intern()), 1728359828, -1728359826,
                        System.currentTimeMillis().toInt()
                    )
                    return
                }
                successSoundId
            }
            Feedback.Result.FAILURE -> {
                // A disabled failure tone logs through the same dispatch call and returns before
                // playback.
                if (!playFailure) {
                    val tag = LogTag.SOUND
                    val packed = ExpandableListView.getPackedPositionForGroup(0)
                    val message = encodePacked(
                        19 - TextUtils.getCapsMode("", 0, 0),
                        MotionEvent.axisFromString("") + 181,
                        false,
                        "",
                        30 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                    )
                    Logger.dispatch(
                        arrayOf<Any?>(tag, message.intern()), 1728359828, -1728359826,
                        System.currentTimeMillis().toInt()
                    )
                    return
                }
                failureSoundId
            }
        }

        // Registrar la petición con el nombre del tono y el volumen en porcentaje
        val tag = LogTag.SOUND
        // The log line is built in this builder in a fixed order: decoded prefix, result name, a
        // space, then the formatted percentage appended at dispatch time.
        val builder = StringBuilder()
        val prefix = decodeIndexed(
            (17 - TextUtils.indexOf("", '0')).toByte(),
            TextUtils.indexOf("", "", 0) - 30,
            (Process.myTid() shr 22) + 88008814,
            -2009140972 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 18).toShort()
        )
        // append returns the same StringBuilder, so line and builder refer to one object, and the
        // later append of percent extends this same text.
        val line = builder.append(prefix.intern()).append(result.name).append(' ')
        val packed = ExpandableListView.getPackedPositionForGroup(0)
        val format = encodePacked(
            2 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
            137 - Color.argb(0, 0, 0, 0),
            false,
            "",
            TextUtils.getTrimmedLength("") + 6
        )
        // The scale is shown as a percentage, for example 0.35 becomes 35.0, using a format string
        // produced by encodePacked. String.format uses the default locale, so the decimal
        // separator can vary.
        val percent = String.format(format.intern(), scale * 100.0f)
        Logger.dispatch(
            arrayOf<Any?>(tag, line.append(percent).toString()), 1728359828, -1728359826,
            System.currentTimeMillis().toInt()
        )

        // Reproducir el sonido con la escala como volumen
        val volume = scale
        val failed: Int
        // SoundPool.play returns a stream ID, and 0 means the sound could not be played. Both
        // channels use the same scale, with priority 1, no looping (loop 0) and normal rate 1.0.
        if (soundPool.play(soundId, volume, volume, 1, 0, 1.0f) == 0) {
            // On a zero stream ID, failed is set only when counterA + 21 is odd. For example,
            // counterA = 52 gives 73, so failed becomes 1, while counterA = 51 gives 72 and leaves
            // failed at 0.
            val step = counterA + 21
            counterB = step % 128
            failed = if (step % 2 == 0) 0 else 1
        } else {
            failed = 0
        }
        // The failure log appends the result name to its decoded message and uses its own pair of
        // dispatch integers.
        if (failed != 0) {
            val minVolume = AudioTrack.getMinVolume()
            val message = encodePacked(
                (ViewConfiguration.getTouchSlop() shr 8) + 10,
                175 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                true,
                "",
                View.MeasureSpec.getSize(0) + 15
            )
            Logger.dispatch(
                arrayOf<Any?>(tag, StringBuilder().append(message.intern()).append(result.name).toString()),
                1279142386, -1279142377, System.currentTimeMillis().toInt()
            )
        }
        // When failed is 0, played comes from the parity of counterA + 15 and not from the stream
        // ID. For example, counterA = 52 gives 67, which is odd, so played is true. When failed is
        // 1, played is always false.
        val played: Boolean
        if (failed == 0) {
            val step = counterA + 15
            counterB = step % 128
            played = step % 2 != 0
        } else {
            played = false
        }
        // One event is reported for each call that reaches playback, whichever way the flags above
        // came out. The early returns report none.
        val event = PlaybackEvents.create(played)
        EventReporter.dispatch(arrayOf<Any?>(150003, event, null, 4), 11396988, -11396987, 150003)
    }

    private companion object {
        // Claves de los decodificadores de cadenas
        private const val CHAR_KEY = -952213092
        private const val LENGTH_KEY = 1938490517
        private const val OFFSET_KEY = 71961175
        private const val STREAM_KEY = -24437349

        // Patrón de bits 0xf0a445a3044a0a79
        private const val XOR_KEY = -0x0f5bba5cfbb5f587L

        // Contadores que deciden algunas ramas internas
        private var counterA: Int = 0
        /**
         * These counters live in the companion, so every SoundFeedback instance reads and writes
         * the same values.
         */
        private var counterB: Int = 1
        /**
         * The decode counters are updated only inside encodePacked and decodeIndexed, mod 128, and
         * decodeIndexed reads their parity.
         */
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 1

        // Tablas de datos de los decodificadores
        private val nameTable: ByteArray? = byteArrayOf()
        /**
         * byteTable is non-null, so the table != null checks in decodeIndexed take the byte
         * branch.
         */
        private val byteTable: ByteArray? = byteArrayOf()
        /**
         * shortTable is null, so any path that dereferences it with !! throws
         * NullPointerException.
         */
        private val shortTable: ShortArray? = null

        // Decodifica una cadena carácter a carácter, con rotación e inversión opcionales
        private fun encodePacked(
            rotation: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int
        ): String {
            // Builds a string of exactly length characters from encoded. Each character is shifted
            // by offset and passed through a reflected mapping, then the result is optionally
            // rotated left and reversed.
            val entry = decodeCounterB + 117
            decodeCounterA = entry % 128
            val source: CharArray?
            if (encoded != null) {
                source = encoded.toCharArray()
                val step = decodeCounterA + 27
                decodeCounterB = step % 128
            } else {
                source = null
            }
            val state = CharDecodeState()
            var output = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = source!![position]
                // The offset is added to the character code before mapping, for example offset 3
                // turns 'a' (97) into 'd' (100). The mapped result then overwrites this
                // intermediate value.
                val shifted = (offset + state.current.code).toChar()
                output[position] = shifted
                // Reflected methods are looked up once per cache key, then stored in the shared
                // methodCache and reused on later calls.
                val cache = RuntimeClasses.methodCache
                val mapped = try {
                    var transform = cache[-1852852329]
                    if (transform == null) {
                        val owner = RuntimeClasses.load(
                            44 - (ViewConfiguration.getTouchSlop() shr 8),
                            (46745 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            View.combineMeasuredStates(0, 0) + 725
                        ) as Class<*>
                        val low: Byte = 0
                        val high = (low + 1).toByte()
                        transform = owner.getMethod(
                            decodeName(low.toInt(), high.toInt(), (high - 1).toByte().toInt()),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache[-1852852329] = transform
                    }
                    (transform as Method).invoke(null, shifted.code, CHAR_KEY) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so the cause is rethrown so that callers see the
                    // original error.
                    throw e.cause ?: e
                }
                output[position] = mapped
                // The loop body never changes state.index itself, so the loop ends only because
                // this reflected call, which receives the state object, updates the index.
                try {
                    var advance = cache[1146700402]
                    if (advance == null) {
                        val length2d = PointF.length(0.0f, 0.0f)
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = RuntimeClasses.load(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 40,
                            (if (length2d > 0.0f) 1 else if (length2d == 0.0f) 0 else -1).toChar(),
                            474 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                        ) as Class<*>
                        val zero: Byte = 0
                        advance = owner.getMethod(
                            decodeName(zero.toInt(), zero.toInt(), zero.toInt()),
                            Any::class.java, Any::class.java
                        )
                        cache[1146700402] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = decodeCounterB + 55
                decodeCounterA = step % 128
            }
            // Rotates the output left by rotation places. For example "abcde" with rotation 2
            // becomes "cdeab": the tail from index 2 moves to the front and the first two
            // characters go to the end. A rotation larger than length makes arraycopy throw.
            if (rotation > 0) {
                state.shift = rotation
                val copy = CharArray(length)
                System.arraycopy(output, 0, copy, 0, length)
                System.arraycopy(copy, 0, output, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, output, 0, length - state.shift)
            }
            // Reverses the output, so "cdeab" becomes "baedc". As in the first loop, state.index
            // advances only through the reflected call.
            if (reverse) {
                val step = decodeCounterA + 5
                decodeCounterB = step % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = output[length - position - 1]
                    try {
                        val cache = RuntimeClasses.methodCache
                        var advance = cache[1146700402]
                        if (advance == null) {
                            val gid = 39 - Process.getGidForName("")
                            val keyChar = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                            val friction = ViewConfiguration.getScrollFriction()
                            val owner = RuntimeClasses.load(
                                gid,
                                keyChar,
                                476 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                            ) as Class<*>
                            val zero: Byte = 0
                            advance = owner.getMethod(
                                decodeName(zero.toInt(), zero.toInt(), zero.toInt()),
                                Any::class.java, Any::class.java
                            )
                            cache[1146700402] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val next = decodeCounterB + 5
                    decodeCounterA = next % 128
                }
                val exit = decodeCounterA + 111
                decodeCounterB = exit % 128
                output = reversed
            }
            return String(output)
        }

        // Decodifica una cadena a partir de las tablas indexadas
        private fun decodeIndexed(
            mask: Byte, lengthSelector: Int, streamSeed: Int, position: Int, delta: Short
        ): String {
            // Builds a string whose character count comes from a reflected lookup of
            // lengthSelector. Each later character is derived from the previous one plus a table
            // value and delta, XORed with mask.
            val cursor = DecodeState()
            val builder = StringBuilder()
            var count: Int = try {
                val cache = RuntimeClasses.methodCache
                var lookup = cache[1450409688]
                if (lookup == null) {
                    val owner = RuntimeClasses.load(
                        67 - TextUtils.getOffsetAfter("", 0),
                        (TextUtils.indexOf("", "", 0) + 38944).toChar(),
                        KeyEvent.normalizeMetaState(0) + 829
                    ) as Class<*>
                    val zero: Byte = 0
                    lookup = owner.getMethod(
                        decodeName(zero.toInt(), zero.toInt() or 7, zero.toInt()),
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                    cache[1450409688] = lookup
                }
                (lookup as Method).invoke(null, lengthSelector, OFFSET_KEY) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val extended: Int
            // The table-based count path is entered only when the lookup returns -1 and
            // decodeCounterA + 37 is odd. Any other result keeps the looked-up count.
            if (count == -1) {
                val step = decodeCounterA + 37
                decodeCounterB = step % 128
                extended = if (step % 2 == 0) 0 else 1
            } else {
                extended = 0
            }
            if (extended != 0) {
                var table = byteTable
                // Each byte of the table is converted through a reflected method into a fresh
                // array. The original table array is left unchanged.
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (k in 0 until size) {
                        val value = table[k]
                        decoded[k] = try {
                            val cache = RuntimeClasses.methodCache
                            var convert = cache[41066018]
                            if (convert == null) {
                                val owner = RuntimeClasses.load(
                                    AndroidCharacter.getMirror('0').code - 21,
                                    (TextUtils.getOffsetAfter("", 0) + 52538).toChar(),
                                    2165 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                // nameTable must be non-null here, because its size feeds the
                                // arguments of decodeName.
                                val tableSize = nameTable!!.size.toByte()
                                convert = owner.getMethod(
                                    decodeName(0, tableSize.toInt(), (tableSize - 4).toByte().toInt()),
                                    Int::class.javaPrimitiveType
                                )
                                cache[41066018] = convert
                            }
                            (convert as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decoded
                }
                if (table != null) {
                    val source = byteTable
                    val index = try {
                        val cache = RuntimeClasses.methodCache
                        var lookup = cache[1450409688]
                        if (lookup == null) {
                            val complex = TypedValue.complexToFloat(0)
                            val ownerIndex = 67 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1)
                            val ownerChar = (38944 - View.combineMeasuredStates(0, 0)).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            val owner = RuntimeClasses.load(
                                ownerIndex,
                                ownerChar,
                                829 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                            ) as Class<*>
                            val zero: Byte = 0
                            lookup = owner.getMethod(
                                decodeName(zero.toInt(), zero.toInt() or 7, zero.toInt()),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                            cache[1450409688] = lookup
                        }
                        (lookup as Method).invoke(null, position, LENGTH_KEY) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The count comes from the byte at the looked-up index, XORed with the key and
                    // adjusted by the offset constant. It is truncated to a byte, so it falls
                    // between -128 and 127.
                    count = ((source!![index].toLong() xor XOR_KEY).toInt().toByte() +
                            (OFFSET_KEY.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    count = ((shortTable!![position + (LENGTH_KEY.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                        .toInt().toShort() + (OFFSET_KEY.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips all building and returns an empty string.
            if (count > 0) {
                // The cursor starts from position adjusted by count, a keyed constant and the
                // extended flag, because the loop below reads the table backwards from it.
                cursor.position = position + count - 2 + (LENGTH_KEY.toLong() xor XOR_KEY).toInt() +
                        (if (extended != 0) 1 else 0)
                val target: Any? = try {
                    val cache = RuntimeClasses.methodCache
                    var start = cache[1865008631]
                    if (start == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = RuntimeClasses.load(
                            41 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            Color.green(0).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 182
                        ) as Class<*>
                        start = owner.getMethod(
                            "",
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                        )
                        cache[1865008631] = start
                    }
                    (start as Method).invoke(null, cursor, streamSeed, STREAM_KEY, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(cursor.current)
                cursor.previous = cursor.current
                // The XORed copy is only checked for null. The loop below still reads and XORs
                // byteTable directly.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (k in 0 until size) {
                        decoded[k] = (table[k].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                // The byte table is used only when decodeCounterA + 77 is odd. Otherwise the loop
                // reads shortTable.
                val useBytes: Int
                if (table != null) {
                    val step = decodeCounterA + 77
                    decodeCounterB = step % 128
                    useBytes = if (step % 2 != 0) 1 else 0
                } else {
                    useBytes = 0
                }
                cursor.index = 1
                // Adds count - 1 characters, each computed as previous + ((tableValue + delta) xor
                // mask). For example previous 'A' (65), a value plus delta of 3 and a mask of 0
                // give 68, which is 'D'. position-- reads the current slot and then moves one slot
                // down.
                while (cursor.index < count) {
                    if (useBytes != 0) {
                        val value = (byteTable!![cursor.position--].toLong() xor XOR_KEY).toInt().toByte()
                        cursor.current = (cursor.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![cursor.position--].toLong() xor XOR_KEY).toInt().toShort()
                        cursor.current = (cursor.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(cursor.current)
                    cursor.previous = cursor.current
                    cursor.index++
                }
            }
            return builder.toString()
        }

        // Construye un nombre de método a partir de la tabla de nombres
        private fun decodeName(start: Int, seed: Int, count: Int): String {
            // Produces count * 4 + 1 characters. Starting from 109 - seed, each value is reduced
            // by the next nameTable byte, read from index start * 2 + 4. For example a start value
            // of 100 followed by bytes 3 and -2 gives 100, 97, 99.
            var index = start * 2 + 4
            var value = 109 - seed
            val table = nameTable
            val size = count * 4 + 1
            val out = ByteArray(size)
            var written: Int
            // With no table, the value is reduced by the starting index and the index is moved
            // once. Any size above 1 then reaches table!! and throws NullPointerException.
            if (table == null) {
                var next = index
                next++
                written = 0
                value = -index + value
                index = next
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                out[written] = value.toByte()
                if (next == size) {
                    // Each byte is masked with 0xff, so values below 0 or above 255 wrap into
                    // 0..255 before they become characters.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                val b = table!![index]
                index++
                written = next
                value = -b + value
            }
        }
    }
}
