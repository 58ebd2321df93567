/*
 * Runs one session step: start resolves a Screen from a ScreenSource through a reflective
 * dispatch, logs a prefix string followed by the screen, shows the screen on the view, calls the
 * onScreenShown hook and finally calls process, which by default hands off to the handler. The
 * companion holds static tables that feed two private string builders. decodeBytes builds a string
 * from running differences over keyBytes. decodeString maps charTable through a method found by
 * reflection, then slices, optionally mixes with a key, rotates, reverses and shifts the chars.
 * Reflected methods are kept in ClassResolver.methodCache under fixed integer ids and are looked
 * up again only while their slot is empty.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Base step of a secure session: resolves the screen to show, hands it to the view
 * and then lets the handler process the input.
 */
abstract class SecureSession {

    /**
     * Called after [screen] was passed to [view]. Does nothing by default.
     */
    open fun onScreenShown(view: SessionView, screen: Screen) {
    }

    /**
     * Hands [view] and [input] to [handler].
     */
    open suspend fun process(view: SessionView, input: SessionInput, handler: SessionHandler) {
        // Subclasses that override process decide whether the handler runs at all; start always
        // makes this call last.
        handler.handle(view, input)
    }

    /**
     * Resolves the screen from [source], logs it, shows it on [view] and then runs [process].
     */
    suspend fun start(view: SessionView, input: SessionInput, handler: SessionHandler, source: ScreenSource) {
        // The dispatch result is cast to a nullable Screen and then forced with !!, so a null
        // result ends start with a NullPointerException before anything is logged or shown.
        val screen = (ScreenSource.dispatch(arrayOf<Any?>(source), 2047159635, -2047159635,
                System.identityHashCode(source)) as Screen?)!!
        // decodeString returns nothing and writes its result into slot 0 of this one-element
        // array, which must be filled before the String cast below.
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(true, intArrayOf(), null, prefixOut)
        // The prefix is interned and concatenated with the screen's string form; the current time,
        // truncated to Int, is passed as the last dispatch argument.
        SdkLog.dispatch(arrayOf<Any?>((prefixOut[0] as String).intern() + screen),
                222530559, -222530559, System.currentTimeMillis().toInt())
        // The view gets the screen before onScreenShown runs, and process runs only after both, so
        // overrides of either hook see the screen already shown.
        view.showScreen(screen)
        onScreenShown(view, screen)
        process(view, input, handler)
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyLength: Int = 0
        private var charTable: CharArray? = charArrayOf()

        /**
         * Runs when the companion is first loaded, so keyBytes and keyLength are set before any
         * decode call can read them.
         */
        init {
            initKeys()
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyLength = 64
        }

        /**
         * Builds a string from [keyBytes]; the result is stored in out[0].
         */
        private fun decodeBytes(count: Short, seed: Short, position: Byte, out: Array<Any?>) {
            // Start index is position*4+4 and output size is count*2+1; for example position 1 and
            // count 2 give a start index of 8 and a 5-byte result.
            var index = position * 4 + 4
            val table = keyBytes
            var value = 122 - seed * 3
            val size = count * 2 + 1
            val result = ByteArray(size)
            var written: Int
            // When keyBytes is null the start value becomes index minus size and index moves one
            // ahead; the loop below still reads the table, so this branch completes only when size
            // is 1.
            if (table == null) {
                value = index + -size
                written = 0
                index++
            } else {
                written = 0
            }
            // Each pass stores the current value, then subtracts the next table byte, so every
            // byte after the first is the previous byte minus a table entry; ISO-8859-1 maps each
            // byte to exactly one char.
            while (true) {
                val next = written + 1
                result[written] = value.toByte()
                if (next == size) {
                    out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![index]
                written = next
                index++
            }
        }

        /**
         * Decodes a slice of [charTable] described by [params] (start, length, offset, rotation);
         * the result is stored in out[0].
         */
        private fun decodeString(reverse: Boolean, params: IntArray, key: String?, out: Array<Any?>) {
            // A key byte at a char's position selects which of two reflected two-argument methods
            // mixes that char with the previous output char: a byte equal to 1 picks one method
            // and any other value picks the other. The key must hold at least length bytes.
            val keyData = key?.toByteArray(Charsets.ISO_8859_1)
            val cursor = Cursor()
            // params must hold four entries in the order start, length, offset, rotation.
            val start = params[0]
            val length = params[1]
            val offset = params[2]
            val rotation = params[3]
            var table = charTable
            // When charTable is set, every char of the whole table goes through a one-argument
            // reflected method before the slice is taken.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                var i = 0
                while (i < size) {
                    val c = table[i]
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ClassResolver.methodCache
                        // The class comes from ClassResolver.resolveClass with arguments computed
                        // from platform calls, and the method name comes from decodeBytes; both
                        // are used only on a cache miss.
                        var method = cache[436394827]
                        if (method == null) {
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ClassResolver.resolveClass(packedPosition.sign + 51,
                                    ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 15254).toChar(),
                                    425 - elapsedNanos.sign) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toShort(), (zero.toInt() or 0x13).toByte().toShort(), zero, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's exceptions in
                        // InvocationTargetException, so rethrowing the cause surfaces the target
                        // method's own exception.
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                    i++
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies length chars starting at start; a start plus length beyond the table throws.
            System.arraycopy(table, start, chars, 0, length)
            if (keyData != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (cursor.index < length) {
                    val idx = cursor.index
                    if (keyData[idx].toInt() == 1) {
                        val current = chars[idx]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[927710185]
                            if (method == null) {
                                val cls = ClassResolver.resolveClass(34 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                        View.MeasureSpec.getMode(0).toChar(),
                                        1193 - Process.getGidForName("")) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero.toShort(), (zero.toInt() or 0x12).toByte().toShort(), zero, nameOut)
                                method = cls.getMethod(nameOut[0] as String,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[927710185] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[idx] = value
                    } else {
                        val current = chars[idx]
                        val value: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[2014389375]
                            if (method == null) {
                                val first = KeyEvent.getModifierMetaStateMask().toByte() + 70
                                val second = (32226 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                                val complex = TypedValue.complexToFloat(0)
                                val cls = ClassResolver.resolveClass(first, second,
                                        (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 934) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(zero.toShort(), zero.toShort(), zero, nameOut)
                                method = cls.getMethod(nameOut[0] as String,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[2014389375] = method
                            }
                            value = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[idx] = value
                    }
                    previous = mixed[cursor.index]
                    // Advances the cursor
                    try {
                        // Here a reflected call that takes the cursor twice moves the cursor
                        // instead of a plain increment, so the loop ends only if that call raises
                        // cursor.index.
                        val args = arrayOf<Any?>(cursor, cursor)
                        val cache = ClassResolver.methodCache
                        var method = cache[625315228]
                        if (method == null) {
                            method = (ClassResolver.resolveClass(TextUtils.lastIndexOf("", '0', 0, 0) + 52,
                                    (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
                                    ImageFormat.getBitsPerPixel(0) + 42) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = mixed
            }
            // Rotation moves the first rotation chars to the end: with length 5 and rotation 2,
            // abcde becomes cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after rotation, so the cdeab example ends as baedc.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Only a positive offset lowers each char by params[2]; for example offset 3 turns
            // code 100 into 97.
            if (offset > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - params[2]
                    cursor.index++
                }
            }
            // The finished chars are stored in out[0] for the caller to cast.
            out[0] = String(chars)
        }
    }
}
