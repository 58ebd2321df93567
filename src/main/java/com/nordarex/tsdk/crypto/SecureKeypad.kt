/*
 * Builds shuffled digit layouts for a virtual keypad, records them in a CharTable, and translates
 * entered characters back to the digits of the first recorded layout. The first read of titleChars
 * records the displayed order as layout 0 and a fresh key order as layout 1. A second read throws.
 * submit clears the entry and the table, then records a new key order. resolveSelection maps each
 * buffered character through the layout after its index, and close wipes the buffer, the current
 * key order and the table.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.os.Process
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.io.Closeable
import java.lang.reflect.Method
import kotlin.random.Random

/**
 * Virtual numeric keypad engine.
 *
 * Produces digit layouts for the keypad, records them in [charTable] and maps the
 * characters held in [pinBuffer] back through the recorded layouts.
 */
class SecureKeypad(
    width: KeyLayout,
    private val shuffleEnabled: Boolean,
    private val autoReset: Boolean
) : Closeable {

    val charTable = CharTable()
    val pinBuffer = SecureCharList()
    /**
     * Holds the key order most recently produced by digitsOrder; close overwrites this same array
     * in place.
     */
    lateinit var keyChars: CharArray
    var isClosed = false
        private set
    private var started = false
    /**
     * Set in submit to the number of layouts generated so far.
     */
    private var pinLength = 0
    /**
     * Incremented once per digitsOrder read, so a shuffled titleChars read adds two.
     */
    private var lastAction = 0

    /** Source of the swap positions used when shuffling the digits. */
    private val keyOrder = ByteSource(KeypadByteMapper(width))

    /**
     * Marks the keypad as closed, wipes the entered characters, overwrites the
     * current key layout with random characters and wipes the char table.
     */
    override fun close() {
        isClosed = true
        pinBuffer.wipe()
        // Before the first layout is requested keyChars is uninitialized, so an empty array makes
        // the overwrite loop do nothing.
        val keys = if (::keyChars.isInitialized) keyChars else CharArray(0)
        for (i in keys.indices) {
            keys[i] = Random.nextInt().toChar()
        }
        charTable.wipe()
    }

    val titleChars: CharArray
        get() {
            markStarted()
            // With shuffling, the displayed order is itself a fresh digitsOrder; otherwise it is a
            // copy of the fixed KEYS order.
            val source = if (shuffleEnabled) digitsOrder else KEYS.clone()
            charTable.record(source.clone())
            keyChars = digitsOrder
            charTable.record(keyChars)
            return source
        }

    /** Allows the layout to be requested only once. */
    private fun markStarted() {
        // The first call only sets the flag; every later call falls through to the throw.
        if (!started) {
            started = true
            return
        }
        throw IllegalStateException(decode("", ViewConfiguration.getScrollDefaultDelay() shr 16).intern())
    }

    @Throws(KeypadException::class)
    fun submit() {
        if (isClosed) {
            throw KeypadException(900)
        }
        // An empty entry leaves the recorded layouts and counters untouched.
        if (pinBuffer.isEmpty()) {
            return
        }
        // Order matters: the table is cleared before the new key order is recorded, so that order
        // becomes the table's first entry.
        pinBuffer.clear()
        pinLength = lastAction
        charTable.clear()
        keyChars = digitsOrder
        charTable.record(keyChars)
    }

    val hasMinimumDigits: Boolean
        get() {
            // Sizes 1 to 3 always fail; size 0 passes only when autoReset is set, and 4 or more
            // always passes.
            if (pinBuffer.size < 4) {
                // With autoReset an empty buffer is accepted as well.
                if (!autoReset || pinBuffer.size != 0) {
                    return false
                }
            }
            return true
        }

    fun resolveSelection(): KeyResolver {
        if (!hasMinimumDigits) {
            throw KeypadException(902)
        }
        val resolved = mapPinToKeys()
        return KeyResolver(resolved)
    }

    /** Maps each entered character through its layout back to the first recorded layout. */
    private fun mapPinToKeys(): SecureCharList {
        val output = SecureCharList()
        val tableValues = charTable.layoutAt(0)
        pinBuffer.forEachIndexed { index, c ->
            val layout = charTable.layoutAt(index + 1)
            // Finds where the character sits in its own layout and takes the character at that
            // position in layout 0. For example, if layout 1 starts with '7' and the first entry
            // is '7', indexOf gives 0 and the output is layout 0's first character.
            output.add(tableValues[layout.indexOf(c)])
        }
        return output
    }

    /** Swaps each position from 9 down to 1 with a position taken from [keyOrder]. */
    val digitsOrder: CharArray
        get() {
            val result = charArrayOf('1', '2', '3', '4', '5', '6', '7', '8', '9', '0')
            // Nine swaps: for i = 10 the slot at index 9 is exchanged with the slot chosen by
            // keyOrder.byteAt(10), continuing down to index 1 for i = 2.
            for (i in 10 downTo 2) {
                val keyVal = keyOrder.byteAt(i.toByte())
                // Both slots are read before either store, so the exchange does not lose a value.
                val curChar = CharLookup.lookup(result, keyVal)
                val nextChar = CharLookup.lookup(result, (i - 1).toByte())
                CharLookup.store(result, keyVal, nextChar)
                CharLookup.store(result, (i - 1).toByte(), curChar)
            }
            lastAction++
            return result
        }

    class KeyResolver(val keys: SecureCharList)

    companion object {
        private const val KEY = -7473836729419223663L
        private var table: ByteArray? = byteArrayOf()
        private val KEYS = charArrayOf('1', '2', '3', '4', '5', '6', '7', '8', '9', '0')

        private fun decode(encoded: String?, seed: Int): String {
            val input = encoded?.toCharArray()
            val state = DecodeState()
            // The unpacked array carries four leading characters that key the rest and are dropped
            // from the result.
            val chars = DecodeState.unpack(KEY xor 0x25344a1df206043bL, input, seed)
            state.index = 4
            while (state.index < chars.size) {
                val i = state.index
                state.offset = i - 4
                // Each character from index 4 on is XORed with one of the first four, chosen
                // cyclically by i % 4.
                val mixed = (chars[i].code xor chars[i % 4].code).toLong()
                val offset = state.offset.toLong()
                try {
                    val methods = ReflectCache.methods
                    // Reflected methods are cached in ReflectCache.methods under fixed integer
                    // keys, so each is looked up once and reused.
                    var step = methods[-45983516]
                    if (step == null) {
                        val owner = ReflectCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 35,
                            (KeyEvent.keyCodeFromString("") + 54922).toChar(),
                            PointF.length(0f, 0f).compareTo(0f) + 2693
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        step = owner.getMethod(methodName(0, 0, 0), longType, longType, longType)
                        methods[-45983516] = step
                    }
                    chars[i] = (step as Method).invoke(null, mixed, offset, KEY) as Char
                    var advance = methods[2129558084]
                    if (advance == null) {
                        advance = (ReflectCache.loadClass(
                            51 - View.resolveSize(0, 0),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 92
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[2129558084] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Reflective invoke wraps thrown exceptions, so the underlying cause is
                    // rethrown when there is one.
                    throw e.cause ?: e
                }
            }
            return String(chars, 4, chars.size - 4)
        }

        private fun methodName(start: Int, shift: Short, count: Byte): String {
            // Produces count * 2 + 1 bytes: the first is 113 - shift * 2, and each later byte adds
            // table[pos] after pos has advanced.
            var value = 113 - shift * 2
            var pos = 3 - start * 2
            val size = count * 2 + 1
            val source = table
            val out = ByteArray(size)
            val last = size - 1
            var n = 0
            if (source == null) {
                value += pos
            }
            while (true) {
                pos++
                out[n] = value.toByte()
                // With count 0 the size is 1, so the method returns right after the first byte and
                // never reads table.
                if (n++ == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += source!![pos]
            }
        }
    }
}
