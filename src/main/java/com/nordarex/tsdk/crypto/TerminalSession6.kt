/*
 * Drives a session through Payload4 states by starting, stopping, arming and disarming five
 * Listener2 timers made by a SessionFactory, and turns timer firings into CallContext callbacks.
 * States arrive through accept and go to the synchronized applyState. Each handler picks its
 * actions from the state being left, which is still in the state field because the new value is
 * stored only after the handler returns. A move from a state that a handler does not list is
 * reported through ErrorReporter and thrown as TerminalException 10015, and the old state stays in
 * place. Every timer calls handleEvent, which for events THREE and FOUR first publishes a
 * SessionToken holding the session UUID and a string rebuilt by the companion's decoding helpers.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.util.UUID

/**
 * Acts as a Sink of Payload4 values. The UUID is used only to tag SessionToken events, and
 * sessionCallback receives one CallContext for each mapped timer event.
 */
internal class TerminalSession6 internal constructor(
    timeouts: IntTriple3,
    private val sessionCallback: (CallContext) -> Unit,
    factory: SessionFactory,
    private val uuid: UUID
): Sink<Payload4> {
    private val eventOneTimer: Listener2
    private val eventTwoTimer: Listener2
    private val eventThreeTimer: Listener2
    private val eventFourTimer: Listener2
    private val eventFiveTimer: Listener2
    /**
     * Holds the last accepted state. It is lateinit, so nothing may read it before the
     * constructor's first applyState stores FIVE.
     */
    private lateinit var state: Payload4
    init {
        // Timers one, two and five take their first create argument from IntTriple3.dispatch
        // applied to timeouts, while three and four use the fixed 90_000 and 30_000. Every timer's
        // callback is handleEvent with the timer's own TintEvent.
        eventOneTimer = factory.create(IntTriple3.dispatch(
            arrayOf<Any>(timeouts),
            -2033417340,
            2033417341,
            System.identityHashCode(timeouts)
        ) as Int, TintEvent.ONE) { handleEvent(it) }
        eventTwoTimer = factory.create(IntTriple3.dispatch(
            arrayOf<Any>(timeouts),
            165906458,
            -165906456,
            System.identityHashCode(timeouts)
        ) as Int, TintEvent.TWO) { handleEvent(it) }
        eventThreeTimer = factory.create(90_000, TintEvent.THREE) { handleEvent(it) }
        eventFourTimer = factory.create(30_000, TintEvent.FOUR) { handleEvent(it) }
        eventFiveTimer = factory.create(IntTriple3.dispatch(
            arrayOf<Any>(timeouts),
            229517243,
            -229517243,
            System.identityHashCode(timeouts)
        ) as Int, TintEvent.FIVE) { handleEvent(it) }
        // FIVE works as the first state because stopListeners never reads state, while any handler
        // that does would fail on the uninitialized lateinit field.
        applyState(Payload4.FIVE)
    }
    override fun accept(
        value: Payload4
    ) {
        applyState(value)
    }
    /**
     * Synchronized so that concurrent accept calls cannot interleave one call's check of the old
     * state with another call's store of the new one. Example: with state TWO, accept(THREE) runs
     * handleStateA, which sees TWO, arms timers one, three and four, and disarms five. Only then
     * does state become THREE.
     */
    @Synchronized
    private fun applyState(
        newState: Payload4
    ) {
        when(newState) {
            // Moving to ONE goes through the companion dispatch to handleStateD, which accepts
            // only FOUR as the previous state.
            Payload4.ONE -> dispatchState()
            Payload4.TWO -> handleStateB()
            Payload4.THREE -> handleStateA()
            Payload4.FOUR -> handleStateC()
            Payload4.FIVE -> stopListeners()
            Payload4.SIX -> startListeners()
            else -> {}
        }
        // Reached only when the handler returned normally, so a thrown 10015 leaves state
        // unchanged. Values that fall into the else branch are stored without touching any timer.
        state = newState
    }
    private fun startListeners() {
        eventOneTimer.start()
        eventTwoTimer.start()
        eventThreeTimer.start()
        eventFourTimer.start()
        eventFiveTimer.start()
    }
    /**
     * Entering THREE is allowed only from ONE or TWO. Both arm timer one and disarm five, and
     * coming from TWO also arms three and four.
     */
    private fun handleStateA() {
        when(state) {
            Payload4.ONE -> {
                eventOneTimer.arm()
                eventFiveTimer.disarm()
            }
            Payload4.TWO -> {
                eventOneTimer.arm()
                eventThreeTimer.arm()
                eventFourTimer.arm()
                eventFiveTimer.disarm()
            }
            else -> {
                // Code 10015 with the old state's name marks a transition the table does not
                // allow. The error is reported first and then thrown, so the caller still receives
                // it.
                val error = TerminalException(10015, state.toString(), null)
                ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw error
            }
        }
    }
    /**
     * Entering TWO: from ONE it drops timers three and four, and from TWO it drops only four, so a
     * repeated TWO is accepted. From THREE it arms five and drops one, three and four.
     */
    private fun handleStateB() {
        when(state) {
            Payload4.ONE -> {
                eventThreeTimer.disarm()
                eventFourTimer.disarm()
            }
            Payload4.TWO -> {
                eventFourTimer.disarm()
            }
            Payload4.THREE -> {
                eventFiveTimer.arm()
                eventOneTimer.disarm()
                eventThreeTimer.disarm()
                eventFourTimer.disarm()
            }
            else -> {
                val error = TerminalException(10015, state.toString(), null)
                ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw error
            }
        }
    }
    /**
     * Entering FOUR: from ONE it drops timer two, from THREE it arms five and drops one and two,
     * and from FIVE it drops one and two. Any other earlier state throws.
     */
    private fun handleStateC() {
        when(state) {
            Payload4.ONE -> {
                eventTwoTimer.disarm()
            }
            Payload4.THREE -> {
                eventFiveTimer.arm()
                eventOneTimer.disarm()
                eventTwoTimer.disarm()
            }
            Payload4.FIVE -> {
                eventOneTimer.disarm()
                eventTwoTimer.disarm()
            }
            else -> {
                val error = TerminalException(10015, state.toString(), null)
                ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw error
            }
        }
    }
    /**
     * Used for FIVE, including the constructor's first transition.
     */
    private fun stopListeners() {
        eventOneTimer.stop()
        eventTwoTimer.stop()
        eventThreeTimer.stop()
        eventFourTimer.stop()
        eventFiveTimer.stop()
    }
    /**
     * Passes this session to the companion dispatch, and only the args array reaches handleStateD.
     */
    private fun dispatchState() {
        dispatch(arrayOf<Any>(this), -482513805, 482513805, System.identityHashCode(this))
    }
    internal fun handleEvent(
        event: TintEvent
    ) {
        // Events THREE and FOUR come from the 90_000 and 30_000 timers and publish a SessionToken
        // before the callback runs. The values below come from platform calls and go unchanged to
        // decryptString, which writes its string into decoded[0].
        if (event == TintEvent.FOUR || event == TintEvent.THREE) {
            val sessionId = uuid
            val xorKey = (android.os.Process.myPid() shr 22).toByte()
            val lengthSeed = -103 - Drawable.resolveOpacity(0, 0)
            val charSeed = -650383517 - android.os.Process.getGidForName("")
            val offset = -1279222428 + TextUtils.lastIndexOf("", '0')
            val maxVolume = AudioTrack.getMaxVolume()
            // delta is the sign of AudioTrack.getMaxVolume (1, 0 or -1) minus 52, stored as a
            // Short. For example, a positive maximum volume gives 1 - 52 = -51.
            val delta = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 52).toShort()
            val decoded = arrayOfNulls<Any>(1)
            decryptString(xorKey, lengthSeed, charSeed, offset, delta, decoded)
            EventBus.publish(SessionToken(sessionId, (decoded[0] as String).intern()))
        }
        // SIX and SEVEN both report CallContext.ONE, the same as ONE, and any other event produces
        // no callback.
        when(event) {
            TintEvent.ONE -> sessionCallback(CallContext.ONE)
            TintEvent.TWO -> sessionCallback(CallContext.TWO)
            TintEvent.THREE -> sessionCallback(CallContext.THREE)
            TintEvent.FOUR -> sessionCallback(CallContext.FOUR)
            TintEvent.FIVE -> sessionCallback(CallContext.FIVE)
            TintEvent.SIX -> sessionCallback(CallContext.ONE)
            TintEvent.SEVEN -> sessionCallback(CallContext.ONE)
            else -> {}
        }
    }
    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val XOR_MASK = -0x0f5bba5cfbb5f587L
        /**
         * Most uses XOR each of these keys with XOR_MASK first and truncate the result. The
         * exception is the reflected helpers, which receive lengthKey, indexKey and charKey as
         * stored.
         */
        private var indexKey = 0
        private var charKey = 0
        private var lengthKey = 0
        /**
         * encodedBytes feeds the byte path and encodedShorts the short path, and decryptString
         * takes the byte path whenever encodedBytes is non-null.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedShorts: ShortArray? = null
        private var methodNameBytes: ByteArray? = null
        private var methodNameKey = 0
        init {
            methodNameBytes = ByteArray(0)
            methodNameKey = 76
            indexKey = 1215654116
            lengthKey = 71961119
            charKey = 579738246
            encodedBytes = ByteArray(0)
        }
        /**
         * Entering ONE is allowed only when the session is in FOUR, where it arms timer two. It
         * returns null, and dispatchState ignores the result.
         */
        private fun handleStateD(
            args: Array<Any>
        ): Any? {
            val session: TerminalSession6
            session = args[0] as TerminalSession6
            when(session.state) {
                Payload4.FOUR -> {
                    session.eventTwoTimer.arm()
                    return null
                }
                else -> {
                    val error = TerminalException(10015, session.state.toString(), null)
                    ErrorReporter.report(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                    throw error
                }
            }
        }
        @JvmStatic
        fun dispatch(
            args: Array<Any>,
            key: Int,
            checkKey: Int,
            hash: Int
        ): Any? {
            return handleStateD(args)
        }
        // Rebuilds an encoded string into ourBuffer[0]; length and characters come from reflected helpers.
        private fun decryptString(
            xorKey: Byte,
            lengthSeed: Int,
            charSeed: Int,
            offset: Int,
            delta: Short,
            ourBuffer: Array<Any?>
        ) {
            val decodeState = DecodeState()
            val builder = StringBuilder()
            // The length comes from a static two-int method found by reflection once and kept in
            // MethodResolver.methodCache under 1450409688, so later calls reuse the cached Method.
            // A result of -1 means the length has to be read from the encoded arrays instead.
            var length: Int = try {
                val cache = MethodResolver.methodCache
                var method = cache[1450409688]
                if (method == null) {
                    val type = MethodResolver.loadClass(
                        ExpandableListView.getPackedPositionChild(0L) + 68,
                        (38944 - View.MeasureSpec.getSize(0)).toChar(),
                        829 - Color.blue(0)
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    val nameBuffer = arrayOfNulls<Any>(1)
                    decodeBytes(nameSeed.toInt(), nameSeed, (nameSeed + 1).toShort(), nameBuffer)
                    method = type.getMethod(nameBuffer[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1450409688] = method
                }
                (method as Method).invoke(null, lengthSeed, lengthKey) as Int
            } catch (e: Throwable) {
                // Reflection wraps a failure inside the target, so its cause is rethrown when
                // present and callers see the target's own exception.
                throw e.cause ?: e
            }
            val encoded = length == -1
            if (encoded) {
                var bytes = encodedBytes
                if (bytes != null) {
                    // Each byte is passed through a reflected one-int method (cache key 41066018)
                    // into a fresh copy, so encodedBytes itself is not modified.
                    val copy = ByteArray(bytes.size)
                    for (index in bytes.indices) {
                        val current = bytes[index]
                        copy[index] = try {
                            val cache = MethodResolver.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val type = MethodResolver.loadClass(
                                    (android.os.Process.myTid() shr 22) + 27,
                                    (52538 - View.getDefaultSize(0, 0)).toChar(),
                                    2165 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                val nameSeed: Byte = 0
                                val nameBuffer = arrayOfNulls<Any>(1)
                                decodeBytes(nameSeed.toInt(), nameSeed, nameSeed.toShort(), nameBuffer)
                                method = type.getMethod(nameBuffer[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, current.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    bytes = copy
                }
                if (bytes != null) {
                    // The element position comes from the same cached two-int method, called this
                    // time with offset and indexKey.
                    val index = try {
                        val cache = MethodResolver.methodCache
                        var method = cache[1450409688]
                        if (method == null) {
                            val type = MethodResolver.loadClass(
                                67 - TextUtils.getCapsMode("", 0, 0),
                                (38944 - TextUtils.indexOf("", "", 0)).toChar(),
                                829 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val nameBuffer = arrayOfNulls<Any>(1)
                            decodeBytes(nameSeed.toInt(), nameSeed, (nameSeed + 1).toShort(), nameBuffer)
                            method = type.getMethod(nameBuffer[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, offset, indexKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The stored element is unmasked, the unmasked lengthKey is added, and the sum
                    // is truncated to a byte, so the length falls in -128..127.
                    length = ((encodedBytes!![index].toLong() xor XOR_MASK).toInt().toByte()
                            + (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    // The short path finds its element at offset plus the unmasked indexKey, and
                    // its length is truncated to a Short, so it falls in -32768..32767.
                    length = ((encodedShorts!![offset + (indexKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                            .toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding, and ourBuffer[0] then receives the
            // builder's empty contents.
            if (length > 0) {
                // Characters are read backwards. The index starts at the last element of the run
                // and drops by one per character, and the path with the -1 length starts one
                // element further along.
                decodeState.index = offset + length - 2 + (indexKey.toLong() xor XOR_MASK).toInt() + (if (encoded) 1 else 0)
                // The first character comes from a reflected four-argument method (cache key
                // 1865008631) that sets decodeState.current. Its return value is cast to
                // StringBuilder and receives that character.
                val first = try {
                    val cache = MethodResolver.methodCache
                    var method = cache[1865008631]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = MethodResolver.loadClass(
                            TextUtils.lastIndexOf("", '0') + 42,
                            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 182
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1865008631] = method
                    }
                    (method as Method).invoke(null, decodeState, charSeed, charKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (first as StringBuilder).append(decodeState.current)
                decodeState.previous = decodeState.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val copy = ByteArray(bytes.size)
                    for (index in bytes.indices) {
                        // This loop builds an unmasked copy, but the loop below reads encodedBytes
                        // again and unmasks each element itself, so useBytes only records whether
                        // the byte path applies.
                        copy[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    bytes = copy
                }
                val useBytes = bytes != null
                // position counts the characters already produced. The first came from the
                // reflected call, so the loop adds length - 1 more.
                decodeState.position = 1
                // Each character is derived from the previous one
                while (decodeState.position < length) {
                    if (useBytes) {
                        val value = (encodedBytes!![decodeState.index--].toLong() xor XOR_MASK).toInt().toByte()
                        decodeState.current = (decodeState.previous.code
                                + ((value + delta).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (encodedShorts!![decodeState.index--].toLong() xor XOR_MASK).toInt().toShort()
                        decodeState.current = (decodeState.previous.code
                                + ((value + delta).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(decodeState.current)
                    decodeState.previous = decodeState.current
                    decodeState.position++
                }
            }
            ourBuffer[0] = builder.toString()
        }
        // Builds a reflected method name from methodNameBytes into ourBuffer[0].
        private fun decodeBytes(start: Int, count: Byte, seed: Short, ourBuffer: Array<Any?>) {
            // Each output byte is the running value. Each later step subtracts the next
            // methodNameBytes element, reading from just after 3 - start*4.
            var value: Int = 105 - seed * 3
            var index: Int = 3 - start * 4
            val buffer: ByteArray? = methodNameBytes
            // The result holds count*4+1 bytes, and the loop returns once that many are written,
            // so the first byte always comes from seed alone.
            val result = ByteArray(count * 4 + 1)
            var idx = 0
            if (buffer == null) {
                value = -index + value
            }
            while (true) {
                result[idx] = value.toByte()
                if (++idx == result.size) {
                    // This String constructor uses each byte as a char's low 8 bits and sets the
                    // high byte to zero.
                    ourBuffer[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                value = -buffer!![index] + value
            }
        }
}
}
