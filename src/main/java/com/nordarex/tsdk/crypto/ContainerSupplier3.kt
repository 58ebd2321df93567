/*
 * Supplies a ScrollContainer on demand: invoke delegates to createContainer, which decodes three
 * strings, builds an integer set through SetFactory and adds a Dependencies instance and the
 * default DependencySource. Strings come from decryptStringImpl. It maps a character table through
 * a reflected method, subtracts a key returned by a second reflected call, reads input back to
 * front, and advances its cursor through a third reflected call. Each reflected Method is stored
 * in DynamicLoader.methodCache under a fixed key, so it is looked up only on a cache miss. The
 * init block must run initKeys and initFlags before any decoding, because they set the tables, key
 * and flags the decoder reads. Paired counters taken modulo 128 are updated on each pass, and
 * their parity picks between branches.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Lambda that builds a [ScrollContainer].
 */
internal object ContainerSupplier3 : Lambda<Any?>(0), Function0<Any?> {

    // Single-step key table used to rebuild reflective method names.
    private var nameTable: ByteArray? = null

    /**
     * Only its low three bits are used: decryptStringImpl masks it with 7 to form the decodeName
     * seed, so 49 gives a seed of 1.
     */
    private var nameSeed: Int = 0

    // Substitution table used by string decryption.
    private var charTable: CharArray? = null

    /**
     * When true, decryptStringImpl decodes byteInput and returns before reaching the int or char
     * paths.
     */
    private var useByteInput: Boolean = false

    /**
     * Passed to a reflected method whose Int result is subtracted from every table character
     * during decoding.
     */
    private var charKey: Int = 0

    /**
     * Read only when useByteInput is false: false selects the intInput path, and true selects the
     * charInput path.
     */
    private var useCharInput: Boolean = false

    // Branch-state counters.
    private var decryptCounter: Int = 0

    /**
     * Each counter in a pair is written from the other one plus an odd constant, taken modulo 128,
     * so the parity of the sum alternates with the starting value.
     */
    private var decryptCounterMirror: Int = 1

    private var invokeCounter: Int = 0

    private var invokeCounterMirror: Int = 1

    /**
     * Keys and flags are read without null or default checks, so both setup calls must happen
     * before the first decode.
     */
    init {
        initKeys()
        initFlags()
        val counter = invokeCounter + 57
        invokeCounterMirror = counter % 128
    }

    override fun invoke(): Any? {
        // After init the mirror is 57, so 57 + 79 = 136 stores 8 in invokeCounter, and the even
        // sum takes the returning branch.
        val counter = invokeCounterMirror + 79
        invokeCounter = counter % 128
        if (counter % 2 == 0) {
            val container = createContainer()
            val next = invokeCounterMirror + 53
            invokeCounter = next % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each string offset comes from a runtime value reduced to a small number, which keeps the
     * offset near 127.
     */
    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        // Thread ids below 2^22 shift to 0, giving an offset of 127.
        decryptStringImpl(null, "", null, (Process.myTid() shr 22) + 127, firstOut)
        // intern returns the pooled instance, so equal decoded strings share one object.
        val first = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        // A key repeat timeout below 65536 shifts to 0, which again gives 127.
        decryptStringImpl(null, "", null, 127 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), secondOut)
        val second = (secondOut[0] as String).intern()
        // The cast checks only that the result is a Set; its element type is unchecked, so a wrong
        // element type fails only when an element is read as Int.
        val set = SetFactory.createSet(
            arrayOf<Any?>(),
            410384465,
            -410384462,
            System.currentTimeMillis().toInt(),
        ) as Set<Int>
        val dependencies = Dependencies(ListenerHolder.dragCount, 8)
        val source = DependencySource.defaultSource
        val minVolume = AudioTrack.getMinVolume()
        // The sign of the minimum volume picks the offset: positive gives 126, zero gives 127 and
        // negative gives 128.
        val thirdOffset = 127 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptStringImpl(null, "", null, thirdOffset, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container =
            ScrollContainer(
                first,
                second,
                set,
                dependencies,
                source,
                third,
            )
        // Coming from invoke with invokeCounter 8, 8 + 59 = 67 is odd, so the container is
        // returned and the mirror becomes 67.
        val counter = invokeCounter + 59
        invokeCounterMirror = counter % 128
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return container
    }

    /**
     * Setting useByteInput makes the byte path the one every decode takes, so the int and char
     * paths run only if this flag is cleared.
     */
    private fun initFlags() {
        useCharInput = true
        useByteInput = true
        charKey = 1517327133
        charTable = CharArray(0)
    }

    /**
     * Decodes one of the three inputs through the substitution table and writes the result to `out[0]`.
     */
    private fun decryptStringImpl(
        charInput: String?,
        byteInput: String?,
        intInput: IntArray?,
        shiftOffset: Int,
        out: Array<Any?>,
    ) {
        // When byteInput is null, bytes is null, and the byte path then fails at its !!
        // dereference.
        val bytes = byteInput?.toByteArray(charset(""))
        val chars: CharArray?
        if (charInput != null) {
            chars = charInput.toCharArray()
            val counter = decryptCounter + 31
            decryptCounterMirror = counter % 128
        } else {
            chars = null
        }
        val cursor = CharCursor()
        var table = charTable
        // Each table character is replaced by the Char that a reflected static method returns for
        // its code. The mapped copy is used only for this call, and charTable itself is unchanged.
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (idx in 0 until length) {
                val tableChar = table[idx]
                val mappedChar: Char = try {
                    val args = arrayOf<Any?>(tableChar.code)
                    val cache = DynamicLoader.methodCache
                    // The Method is resolved only on a cache miss. Later table entries and later
                    // decode calls reuse it.
                    var method = cache[437526885]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = DynamicLoader.loadClass(
                            51 - TextUtils.indexOf("", "", 0),
                            (15254 - View.resolveSize(0, 0)).toChar(),
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 423,
                        ) as Class<*>
                        // decodeName gets arrayLength 0 here, since base + 1 is 0, which gives a
                        // one-byte name.
                        val seed: Byte = 0
                        val base = (seed - 1).toByte()
                        method = owner.getMethod(
                            decodeName(seed.toShort(), base, (base + 1).toByte().toInt()),
                            Int::class.javaPrimitiveType,
                        )
                        cache[437526885] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps what the target throws. Rethrowing the cause raises the
                    // target's own exception, and other failures pass through unchanged.
                    throw e.cause ?: e
                }
                mapped[idx] = mappedChar
            }
            table = mapped
        }
        // The key is computed once per decode and subtracted from every output character.
        val globalKey: Int = try {
            val args = arrayOf<Any?>(charKey)
            val cache = DynamicLoader.methodCache
            var method = cache[-1505531103]
            if (method == null) {
                val owner = DynamicLoader.loadClass(
                    42 - TextUtils.indexOf("", "", 0),
                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                    KeyEvent.getModifierMetaStateMask().toByte() + 1153,
                ) as Class<*>
                val seed: Byte = 3
                val base = (seed - 4).toByte()
                method = owner.getMethod(
                    decodeName(seed.toShort(), base, (base + 1).toByte().toInt()),
                    Int::class.javaPrimitiveType,
                )
                cache[-1505531103] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // All three decoding loops fill the output from the last input element backwards.
        if (useByteInput) {
            val counter = decryptCounter + 83
            decryptCounterMirror = counter % 128
            val decrypted: CharArray
            if (counter % 2 == 0) {
                cursor.length = bytes!!.size
                decrypted = CharArray(cursor.length)
            } else {
                cursor.length = bytes!!.size
                decrypted = CharArray(cursor.length)
            }
            // Nothing in this loop increments the index. The reflected call that gets the cursor
            // as both arguments must advance cursor.index, or the loop would not end.
            cursor.index = 0
            while (true) {
                val idx = cursor.index
                var length = cursor.length
                if (idx >= length) {
                    out[0] = String(decrypted)
                    return
                }
                // With 5 bytes and idx 0, length - idx reads bytes[4]. The signed byte plus
                // shiftOffset indexes the mapped table, and globalKey is then subtracted from the
                // char found.
                length--
                decrypted[idx] = (table!![bytes[length - idx] + shiftOffset].code - globalKey).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = DynamicLoader.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = DynamicLoader.loadClass(
                            34 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            (60901 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            KeyEvent.normalizeMetaState(0) + 1228,
                        ) as Class<*>
                        // Unlike the other lookups, this seed comes from nameSeed, so changing
                        // nameSeed changes which method name is built.
                        val seed = (nameSeed and 7).toByte()
                        val base = (-seed).toByte()
                        method = owner.getMethod(
                            decodeName(seed.toShort(), base, (base + 1).toByte().toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // This path requires intInput to be non-null.
        if (!useCharInput) {
            var idx = 0
            cursor.length = intInput!!.size
            val decrypted = CharArray(cursor.length)
            while (true) {
                // The local idx is copied to the cursor on each pass, and the loop advances it
                // itself with idx++.
                cursor.index = idx
                idx = cursor.index
                var length = cursor.length
                if (idx >= length) {
                    break
                }
                // Here shiftOffset is subtracted from each int, whereas the byte path adds it.
                length--
                decrypted[idx] = (table!![intInput[length - idx] - shiftOffset].code - globalKey).toChar()
                idx++
            }
            out[0] = String(decrypted)
            return
        }
        // Reached only when both flags select the char path, and charInput must then be non-null.
        cursor.length = chars!!.size
        val decrypted = CharArray(cursor.length)
        cursor.index = 0
        while (true) {
            val idx = cursor.index
            var length = cursor.length
            if (idx >= length) {
                out[0] = String(decrypted)
                return
            }
            // The parity of this sum picks one of two branches for each character. Both branches
            // leave advancing the index to the reflected cursor call.
            val counter = decryptCounterMirror + 91
            decryptCounter = counter % 128
            if (counter % 2 == 0) {
                length--
                decrypted[idx] = (table!![chars[length - idx].code - shiftOffset].code - globalKey).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = DynamicLoader.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = DynamicLoader.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 33,
                            (60900 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                            (Process.myPid() shr 22) + 1228,
                        ) as Class<*>
                        val seed = (nameSeed and 7).toByte()
                        val base = (-seed).toByte()
                        method = owner.getMethod(
                            decodeName(seed.toShort(), base, (base + 1).toByte().toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                decrypted[idx] = (table!![chars[length ushr 0 ushr idx].code - shiftOffset].code - globalKey).toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = DynamicLoader.methodCache
                    var method = cache[1644889849]
                    if (method == null) {
                        val owner = DynamicLoader.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 33,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 60901).toChar(),
                            1228 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        ) as Class<*>
                        val seed = (nameSeed and 7).toByte()
                        val base = (-seed).toByte()
                        method = owner.getMethod(
                            decodeName(seed.toShort(), base, (base + 1).toByte().toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[1644889849] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }

    /**
     * Builds an ISO-8859-1 string of 1 - 3 * arrayLength bytes, so arrayLength 0 gives one byte
     * and -1 gives four. The first byte is magic + 103, plus constant + 4 when nameTable is null.
     * Each later byte adds the nameTable entry at the next position to the running value, starting
     * after constant + 4.
     */
    private fun decodeName(
        magic: Short,
        constant: Byte,
        arrayLength: Int,
    ): String {
        var basePos = constant + 4
        val key = nameTable
        var shiftValue = magic + 103
        val length = 1 - arrayLength * 3
        val resultArray = ByteArray(length)
        var index = 0
        if (key == null) {
            shiftValue += basePos
        }
        while (true) {
            basePos++
            val next = index + 1
            resultArray[index] = shiftValue.toByte()
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                return String(resultArray, Charsets.ISO_8859_1)
            }
            shiftValue = key!![basePos] + shiftValue
            index = next
        }
    }

    /**
     * Must run before any decodeName call, as the init block ensures.
     */
    private fun initKeys() {
        nameTable = ByteArray(0)
        nameSeed = 49
    }
}
