/*
 * Runs NFC reader mode for a caller-supplied listener and delivers each discovered tag, or an
 * integer error code, back to that listener. A private state field moves between idle, reading and
 * paused: startReading enables reader mode on the activity that ActivityTracker reports as
 * current, and stopReading disables it. When the activity stops, onActivityStopped stops reading
 * but keeps the listener in a paused state, and onActivityStarted restarts reading with it. The
 * public entry points are synchronized on the instance, so state and adapter change under one
 * lock. The companion decodeString and decodeBytes routines build the message text passed to
 * Diagnostics.dispatch, using methods looked up by reflection and cached in ReflectionCache.
 */
package com.nordarex.tsdk.crypto

import android.app.Activity
import android.graphics.Color
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method

/**
 * Reads NFC tags using Android NFC reader mode.
 *
 * Reading is paused when the tracked activity stops and resumed when it starts again.
 */
class NfcReaderController private constructor(
    private val readerFlags: Int
) : NfcReadable, ActivityLifecycleListener {

    /**
     * The default flags poll NFC-A and NFC-B, skip the NDEF check and suppress the platform
     * sounds; they go to enableReaderMode unchanged.
     */
    constructor() : this(
        NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or
            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK or NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS
    )

    /**
     * IdleState means not reading, ReadingState holds the active listener, and PausedState holds a
     * listener kept across an activity stop so it can be resumed.
     */
    private var state: ReaderState = IdleState
    // Set while reader mode is enabled on an activity.
    private var adapter: NfcAdapter? = null

    @Synchronized
    override fun startReading(listener: (ReadResult) -> Unit) {
        // Only a second start while already reading is rejected, with code 11, after the exception
        // is dispatched; idle and paused states may start, which is how onActivityStarted resumes.
        if (state is ReadingState) {
            val exception = TerminalException(11, NfcReaderController::class.qualifiedName, null)
            Diagnostics.dispatch(arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw exception
        }
        // The state is set before any adapter work, so every failure below must put it back to
        // IdleState, as the catch block does.
        state = ReadingState(listener)

        val messageHolder = arrayOfNulls<Any>(1)
        decodeString(((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 5).toByte(), "", 9 - Color.red(0), messageHolder)
        Diagnostics.dispatch(
            arrayOf<Any?>(LogTag.NFC, (messageHolder[0] as String).intern()),
            1728359828, -1728359826, System.currentTimeMillis().toInt()
        )

        val event = ReaderModeEvents.create(true)
        EventRecorder.record(arrayOf<Any?>(150000, event, null, 4), 11396988, -11396987, 150000)
        // Registration happens on every start, including each resume from onActivityStarted.
        ActivityTracker.register(this)

        val activity = ActivityTracker.getCurrentActivity()

        try {
            // Reader mode needs an activity, so with none the code-18 exception is thrown here and
            // caught just below, reaching the caller as a ReadErrorResult rather than as a throw.
            if (activity == null) {
                val exception = TerminalException(18, null, null)
                Diagnostics.dispatch(arrayOf<Any?>(exception), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw exception
            }
            val context = activity.applicationContext
            val nfcAdapter = NfcAdapters.requireNfcAdapter(context)
            // The callback closes over this listener; onTagDiscovered is not synchronized and does
            // not check the state.
            nfcAdapter.enableReaderMode(activity, { tag -> onTagDiscovered(listener, tag) }, readerFlags, null)
            // The adapter is stored only after enableReaderMode returns, so stopReading disables
            // only reader mode that was actually enabled.
            adapter = nfcAdapter
        } catch (e: Exception) {
            state = IdleState
            listener(
                ReadErrorResult(
                    ErrorCodes.resolve(arrayOf<Any?>(e), -1263531542, 1263531543, System.currentTimeMillis().toInt()) as Int
                )
            )
        }
    }

    /**
     * Logs the discovery, records event 150001 and hands the tag to the listener wrapped in
     * NfcTagWrapper; every tag delivered by the reader callback reaches the listener.
     */
    private fun onTagDiscovered(listener: (ReadResult) -> Unit, tag: Tag) {
        val messageHolder = arrayOfNulls<Any>(1)
        decodeString(
            (72 - SystemClock.elapsedRealtime().compareTo(0L)).toByte(), "",
            12 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), messageHolder
        )
        Diagnostics.dispatch(
            arrayOf<Any?>(LogTag.NFC, (messageHolder[0] as String).intern()),
            1728359828, -1728359826, System.currentTimeMillis().toInt()
        )
        EventRecorder.record(arrayOf<Any?>(150001, null, null, 6), 11396988, -11396987, 150001)
        listener(NfcTagWrapper(tag))
    }

    @Synchronized
    override fun stopReading() {
        // A paused controller counts as stopped: its kept listener is dropped so a later activity
        // start will not resume, and the next line then returns.
        if (state is PausedState) state = IdleState
        // Idle controllers return here without touching the adapter.
        if (state !is ReadingState) return

        val messageHolder = arrayOfNulls<Any>(1)
        decodeString((KeyEvent.keyCodeFromString("") + 108).toByte(), "", 14 - View.MeasureSpec.getMode(0), messageHolder)
        Diagnostics.dispatch(
            arrayOf<Any?>(LogTag.NFC, (messageHolder[0] as String).intern()),
            1728359828, -1728359826, System.currentTimeMillis().toInt()
        )
        // Records the same event id 150000 as startReading, with the event created from false
        // instead of true.
        val event = ReaderModeEvents.create(false)
        EventRecorder.record(arrayOf<Any?>(150000, event, null, 4), 11396988, -11396987, 150000)
        state = IdleState

        val activity = ActivityTracker.getCurrentActivity()
        // disableReaderMode is called with the activity current now, which may differ from the one
        // reader mode was enabled on; with no activity or a destroyed one the call is skipped, but
        // the adapter is still cleared.
        if (activity != null && !activity.isDestroyed) {
            adapter?.disableReaderMode(activity)
        }
        adapter = null
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun onActivityStarted(activity: Activity) {
        // The local copy lets the is-check smart-cast the state.
        val paused = state
        if (paused is PausedState) {
            // Because the state is PausedState, startReading does not throw; the nested call
            // re-enters the same monitor, which JVM locks allow.
            startReading(
                PausedState.listenerOf(
                    arrayOf<Any?>(paused), -1024093367, 1024093367, System.identityHashCode(paused)
                ) as (ReadResult) -> Unit
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    override fun onActivityStopped(activity: Activity) {
        val reading = state
        if (reading is ReadingState) {
            // The listener must be taken before stopReading, which sets the state to IdleState.
            val listener = ReadingState.listenerOf(
                arrayOf<Any?>(reading), -2021271785, 2021271785, System.identityHashCode(reading)
            ) as (ReadResult) -> Unit
            stopReading()
            // Set only after stopReading: set earlier, stopReading would turn the PausedState back
            // into IdleState and return before disabling reader mode.
            state = PausedState(listener)
        }
    }

    @Synchronized
    override fun shutdown() {
        // stopReading also clears a PausedState, so nothing resumes after shutdown.
        stopReading()
        ActivityTracker.unregister(this)
    }

    /**
     * Runs when the object is collected; afterwards the state is idle and the controller
     * unregistered whether or not it was reading.
     */
    protected fun finalize() {
        if (state is ReadingState) {
            // Still reading when collected: stop the reader and report it.
            stopReading()
            val messageHolder = arrayOfNulls<Any>(1)
            decodeString(
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) + 75).toByte(), "",
                43 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), messageHolder
            )
            Diagnostics.dispatch(
                arrayOf<Any?>((messageHolder[0] as String).intern()),
                -1658236709, 1658236710, System.currentTimeMillis().toInt()
            )
        }
        state = IdleState
        ActivityTracker.unregister(this)
    }

    /**
     * The sealed hierarchy limits the state to the three kinds below.
     */
    private sealed class ReaderState

    private object IdleState : ReaderState()

    private class ReadingState(val listener: (ReadResult) -> Unit) : ReaderState() {
        /**
         * The selector and salt arguments are ignored; an args[0] of another type throws
         * ClassCastException.
         */
        companion object {
            /** args[0] is the state; gives its listener. */
            fun listenerOf(args: Array<Any?>, selectorA: Int, selectorB: Int, salt: Int): Any? = (args[0] as ReadingState).listener
        }
    }

    private class PausedState(val listener: (ReadResult) -> Unit) : ReaderState() {
        companion object {
            /** args[0] is the state; gives its listener. */
            fun listenerOf(args: Array<Any?>, selectorA: Int, selectorB: Int, salt: Int): Any? = (args[0] as PausedState).listener
        }
    }

    companion object {
        /**
         * Byte source that decodeBytes sums through to build names.
         */
        private var encryptedStrings = byteArrayOf()
        /**
         * Mapped through the cached reflective method to give the grid row width in decodeString.
         */
        private var decodeChar = '\u59cc'
        /**
         * Alphabet laid out row by row as the substitution grid of decodeString.
         */
        private var decodeChars = charArrayOf()

        // Decodes an obfuscated string: pairs of characters are substituted through the
        // alphabet grid, then every character is XOR-masked. The result goes to out[0].
        private fun decodeString(key: Byte, encoded: String, length: Int, out: Array<Any?>) {
            // Precondition: encoded must hold at least length characters, since input is indexed
            // up to length - 1.
            val input = encoded.toCharArray()
            // Shared scratch between this loop and the reflectively invoked methods: they receive
            // state, and the row and column fields read after each call come from it.
            val state = PairCipherState()
            var alphabet = decodeChars

            // Each alphabet character is mapped through a static one-Int method whose name comes
            // from decodeBytes(2, ...); the Method is looked up only on a cache miss and then
            // stored under a fixed key.
            val mappedAlphabet = CharArray(alphabet.size)
            for (i in alphabet.indices) {
                mappedAlphabet[i] = try {
                    val methods = ReflectionCache.methods
                    var method = methods[-2089971396]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(
                            38 - complexToFloat.compareTo(0.0f),
                            (58892 - packedPosition.compareTo(0L)).toChar(),
                            2036 - TextUtils.indexOf("", '0')
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes(2, 0, 0, nameHolder)
                        method = type.getMethod(nameHolder[0] as String, Int::class.java)
                        methods[-2089971396] = method
                    }
                    (method as Method).invoke(null, alphabet[i].code) as Char
                } catch (e: Throwable) {
                    // An exception thrown inside the invoked method arrives wrapped, so its cause
                    // is rethrown; a Throwable with no cause is rethrown as is.
                    throw e.cause ?: e
                }
            }
            alphabet = mappedAlphabet

            // Same cache key as the alphabet mapping above, so once cached the same method turns
            // decodeChar into the width; the class-loading arguments only matter on a miss.
            val keyChar = try {
                val methods = ReflectionCache.methods
                var method = methods[-2089971396]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        38 - (KeyEvent.getMaxKeyCode() shr 16),
                        (58891 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                        (Process.myPid() shr 22) + 2037
                    ) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeBytes(2, 0, 0, nameHolder)
                    method = type.getMethod(nameHolder[0] as String, Int::class.java)
                    methods[-2089971396] = method
                }
                (method as Method).invoke(null, decodeChar.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Row width of the alphabet grid.
            val width = keyChar.code

            // Pairs cover indices below pairedLength; with an odd length the last character has no
            // partner and is only shifted down by key. For length 9, pairedLength is 8, result[8]
            // = input[8] - key, and the pairs are (0,1) through (6,7).
            val result = CharArray(length)
            val pairedLength: Int
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (input[pairedLength].code - key).toChar()
            } else {
                pairedLength = length
            }

            // The loop index lives in state.index so the invoked methods see the current pair
            // position.
            if (pairedLength > 1) {
                var next = 0
                while (true) {
                    state.index = next
                    val index = state.index
                    if (index >= pairedLength) break

                    val first = input[index]
                    state.first = first
                    val second = input[index + 1]
                    state.second = second

                    // An identical pair skips the grid: each character is only shifted down by
                    // key.
                    if (first == second) {
                        result[index] = (first.code - key).toChar()
                        result[index + 1] = (second.code - key).toChar()
                    } else {
                        // The first character's column comes from a thirteen-argument reflective
                        // method; it is compared with state.secondColumn to choose the case.
                        val column = try {
                            val methods = ReflectionCache.methods
                            var method = methods[-2029485309]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = ReflectionCache.loadClass(
                                    48 - Color.alpha(0),
                                    complexToFloat.compareTo(0.0f).toChar(),
                                    2728 - Color.green(0)
                                ) as Class<*>
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeBytes(1, 0, 0, nameHolder)
                                method = type.getMethod(
                                    nameHolder[0] as String,
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java
                                )
                                methods[-2029485309] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        val secondColumn = state.secondColumn
                        // Same column: the first position comes from another reflective method,
                        // the second from row * width + column; with width 5, second row 2 and
                        // column 3 give index 13.
                        if (column == secondColumn) {
                            // Same column
                            val firstPosition = try {
                                val methods = ReflectionCache.methods
                                var method = methods[1124461150]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        53 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        KeyEvent.getDeadChar(0, 0).toChar(),
                                        (Process.myPid() shr 22) + 1053
                                    ) as Class<*>
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    decodeBytes(0, 0, 0, nameHolder)
                                    method = type.getMethod(
                                        nameHolder[0] as String,
                                        Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                        Any::class.java, Any::class.java, Int::class.java, Int::class.java,
                                        Any::class.java, Int::class.java, Any::class.java
                                    )
                                    methods[1124461150] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondPosition = state.secondRow * width + state.secondColumn
                            val pairIndex = state.index
                            result[pairIndex] = alphabet[firstPosition]
                            result[pairIndex + 1] = alphabet[secondPosition]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Rectangle case: with width 5, first at row 1 column 4 and second at
                            // row 3 column 0 give alphabet[5] and alphabet[19].
                            if (firstRow != secondRow) {
                                // Rectangle: swap the columns
                                val secondPosition = secondRow * width + state.firstColumn
                                val pairIndex = state.index
                                result[pairIndex] = alphabet[firstRow * width + secondColumn]
                                result[pairIndex + 1] = alphabet[secondPosition]
                            } else {
                                // Same row: shift both columns back by one
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val pairIndex = state.index
                                result[pairIndex] = alphabet[firstRow * width + firstColumn]
                                result[pairIndex + 1] = alphabet[secondRow * width + shiftedSecondColumn]
                            }
                        }
                    }
                    // Advances from state.index as it stands after the calls, two characters per
                    // pair.
                    next = state.index + 2
                }
            }

            // Every character, the unpaired last one included, is XORed with the same fixed mask
            // after substitution.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            // The result goes back through the one-element holder; callers cast out[0] to String
            // and intern it.
            out[0] = String(result)
        }

        // Builds a short name from a running byte sum over encryptedStrings. The result goes to out[0].
        private fun decodeBytes(seed: Int, offset: Short, count: Byte, out: Array<Any?>) {
            // offset picks the starting byte at offset * 4 + 4 and seed sets the first value to
            // seed * 2 + 112. size is 1 - count * 3, so count 0 gives one character, count -1
            // gives four, and any count of 1 or more makes a negative size that ByteArray rejects.
            var position = offset * 4 + 4
            var value = seed * 2 + 112
            val size = 1 - count * 3
            val source = encryptedStrings
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                // toByte keeps only the low 8 bits, so the running sum may grow past a byte
                // without affecting later steps beyond wrap-around.
                bytes[index] = value.toByte()
                // With size 1 this returns on the first pass, so only the seed-derived value is
                // emitted and source is never read.
                if (index == last) {
                    // Each byte becomes a char with a zero high byte.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // Each next character is the previous running value plus the next source byte,
                // read as signed.
                value += source[position]
                position++
                index++
            }
        }
    }
}
