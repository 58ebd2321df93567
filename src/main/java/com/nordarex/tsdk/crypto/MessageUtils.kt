/*
 * Turns android Message objects into log text and status events, and forwards them to
 * ErrorLog.dispatch or ErrorReporter.report unless the message's what equals MessageType.SILENT's
 * code. A status event's text joins what, arg1 and arg2 (or the ordinal of an enum found from
 * arg2) with two separator strings built by decodeText. decodeText reads a packed byte or short
 * table, XORs each entry with MASK, and calls static helper methods. Those helpers are found with
 * MethodCache.loadClass and getMethod and cached under integer keys, so each key is resolved by
 * reflection once. decodeName builds the helper method names, and the counters stateA, stateB,
 * guardIndex and guardSeed are shared across every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Message
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.nordarex.tsdk.internal.ErrorLog
import java.lang.reflect.Method
import kotlin.math.sign

object MessageUtils {

    /**
     * Every table entry and constant is XORed with this before use, and the result is cut down to
     * an int, byte or short, so only its low bits affect the outcome.
     */
    private const val MASK: Long = -0x0f5bba5cfbb5f587L
    /**
     * Source table for decodeName; init0 sets it to an empty array before any decode can run.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Only its low two bits are used, as (keySeed and 3): 149 gives 1, so the one-int helper's
     * name is built with seed 1 and count 0.
     */
    private var keySeed: Int = 0
    /**
     * Table that decodeText reads when byteData is null; it is read with !!, so it has to be set
     * before that path runs.
     */
    private var shortData: ShortArray? = null
    /**
     * guardIndex and guardSeed are counters kept in 0..127 and moved forward during decodeText;
     * the parity of guardIndex + 65 picks the loop branch.
     */
    private var guardIndex: Int = 0
    private var guardSeed: Int = 1
    /**
     * stateA and stateB are counters kept in 0..127 that every public and private method moves
     * forward; their parity picks branches in those methods.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1
    /**
     * constX, constY and constZ are passed as the second argument to the helpers, and XORed with
     * MASK they give index and value offsets.
     */
    private var constX: Int = 1803391035
    private var constY: Int = 71961173
    private var constZ: Int = 1637729879
    /**
     * Packed table read first; because it is non-null, decodeText takes the byte path instead of
     * shortData.
     */
    private var byteData: ByteArray? = byteArrayOf(-81, 63)

    /**
     * Runs once, when the object is first used, so keyBytes and keySeed are set before any
     * reflective name lookup.
     */
    init {
        init0()
    }

    // Decodes a string from the packed tables; the helper methods are resolved by reflection and cached.
    private fun decodeText(
        key: Byte,
        seedA: Int,
        seedB: Int,
        seedC: Int,
        offset: Short,
        out: Array<Any?>,
    ) {
        // state carries position, counter, value and previous between the first-character helper
        // call and the loop that follows it.
        val state = DecodeState()
        val builder = StringBuilder()
        val y = constY
        // The two-int helper is called with (seedA, constY); its result is either the string
        // length or -1, which means the length is read from the table instead.
        var result: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = y
            args[0] = seedA
            val cache = MethodCache.methods
            // Key 1450409688 is also used by the lookup further down, so both calls share one
            // cached Method and reflection happens only once.
            var method = cache.get(1450409688)
            if (method == null) {
                val classId = 67 - TextUtils.getOffsetAfter("", 0)
                val classKey = ((ViewConfiguration.getLongPressTimeout() shr 16) + 38944).toChar()
                val classIndex = 830 - SystemClock.elapsedRealtime().sign
                val target = MethodCache.loadClass(classId, classKey, classIndex) as Class<*>
                val nameSeed: Byte = 0
                val nameOffset: Byte = nameSeed
                val name = arrayOfNulls<Any>(1)
                decodeName(nameSeed, nameOffset.toInt(), nameOffset.toInt(), name)
                // The method is static, so it is invoked with a null receiver and two int
                // arguments.
                method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache.put(1450409688, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Unwraps the exception thrown by reflection, so the caller sees the helper's own
            // exception instead of the wrapper.
            throw e.cause ?: e
        }
        // flag is 1 only when result is -1, and then the length is taken from the table; for
        // example, a result of 5 gives (1 xor 1) = 0, so 5 is used as the length directly.
        val flag = (if (result == -1) 0 else 1) xor 1
        if (flag != 0) {
            var data = byteData
            if (data != null) {
                // Each byte of data is passed through the one-int helper (key 41066018) into
                // decoded; both branches resolve and cache the same key, so whichever runs first
                // stores the method.
                guardIndex = (guardSeed + 123) % 128
                val length = data.size
                val decoded = ByteArray(length)
                var i = 0
                while (i < length) {
                    val step = guardIndex + 65
                    guardSeed = step % 128
                    if (step % 2 != 0) {
                        val source = data[i]
                        val value = try {
                            val args = arrayOf<Any?>(source.toInt())
                            val cache = MethodCache.methods
                            var method = cache.get(41066018)
                            if (method == null) {
                                val target = MethodCache.loadClass(
                                    SystemClock.uptimeMillis().sign + 26,
                                    (TextUtils.getOffsetBefore("", 0) + 52538).toChar(),
                                    2165 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                ) as Class<*>
                                val nameSeed = (keySeed and 3).toByte()
                                val nameOffset = (nameSeed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed, nameOffset.toInt(), nameOffset.toInt(), name)
                                method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i++
                    } else {
                        val source = data[i]
                        val value = try {
                            val args = arrayOf<Any?>(source.toInt())
                            val cache = MethodCache.methods
                            var method = cache.get(41066018)
                            if (method == null) {
                                val target = MethodCache.loadClass(
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 27,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 52539).toChar(),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2165,
                                ) as Class<*>
                                val nameSeed = (keySeed and 3).toByte()
                                val nameOffset = (nameSeed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed, nameOffset.toInt(), nameOffset.toInt(), name)
                                method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i = i shl 1
                    }
                }
                // Only the local data changes; the byteData field itself stays as it was.
                data = decoded
            }
            if (data != null) {
                val table = byteData
                val x = constX
                // The two-int helper maps (seedC, constX) to an index into the table.
                val index = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = x
                    args[0] = seedC
                    val cache = MethodCache.methods
                    var method = cache.get(1450409688)
                    if (method == null) {
                        val target = MethodCache.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 67,
                            (38944 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                            ExpandableListView.getPackedPositionChild(0L) + 830,
                        ) as Class<*>
                        val nameSeed: Byte = 0
                        val nameOffset: Byte = nameSeed
                        val name = arrayOfNulls<Any>(1)
                        decodeName(nameSeed, nameOffset.toInt(), nameOffset.toInt(), name)
                        method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(1450409688, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The length is the low byte of table[index] XOR MASK plus constY XOR MASK, cut to
                // a byte, so it lies in -128..127; only a positive value produces text.
                result = ((table!![index].toLong() xor MASK).toInt().toByte() + (constY.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // Fallback used when byteData is null: the same formula, but over shortData at
                // seedC plus an offset, cut to a short.
                result = ((shortData!![seedC + (constX.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (constY.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        val length = result
        if (length > 0) {
            // position starts at the far end of the run (seedC + length - 2 plus an offset, plus 1
            // when flag is set), and the loop below reads backward with position--.
            state.position = seedC + length - 2 + (constX.toLong() xor MASK).toInt() + (if (flag != 0) 1 else 0)
            val z = constZ
            // The four-argument helper receives state, constZ, seedB and builder, and sets
            // state.value to the first character before returning builder.
            val appended = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = z
                args[1] = seedB
                args[0] = state
                val cache = MethodCache.methods
                var method = cache.get(1865008631)
                if (method == null) {
                    val classId = 41 - TextUtils.indexOf("", "", 0, 0)
                    val friction = ViewConfiguration.getScrollFriction()
                    val target = MethodCache.loadClass(
                        classId,
                        (1 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
                        182 - Color.blue(0),
                    ) as Class<*>
                    method = target.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                    )
                    cache.put(1865008631, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.value)
            // From here on, each character is stored as a delta from the one before it, so
            // previous has to hold the last character appended.
            state.previous = state.value
            // useBytes depends only on whether byteData is non-null; the loop reads byteData again
            // and applies the MASK XOR itself.
            var data = byteData
            if (data != null) {
                val size = data.size
                val plainData = ByteArray(size)
                for (i in 0 until size) {
                    plainData[i] = (data[i].toLong() xor MASK).toInt().toByte()
                }
                data = plainData
            }
            val useBytes: Int
            if (data == null) {
                useBytes = 0
            } else {
                guardIndex = (guardSeed + 69) % 128
                useBytes = 1
            }
            state.counter = 1
            // counter starts at 1 because the first character is already in builder, so a length
            // of 1 gives a one-character string.
            while (state.counter < length) {
                if (useBytes != 0) {
                    val raw = (byteData!![state.position--].toLong() xor MASK).toInt().toByte()
                    // The next character is previous + ((raw + offset) cut to a byte, XOR key);
                    // for example, previous 65, raw 3, offset -57 and key -8 give -54 XOR -8 = 50,
                    // so the character code is 115.
                    state.value = (state.previous.code + ((raw + offset).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val raw = (shortData!![state.position--].toLong() xor MASK).toInt().toShort()
                    state.value = (state.previous.code + ((raw + offset).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(state.value)
                state.previous = state.value
                state.counter++
            }
        }
        // A length of zero or less leaves builder empty, so out[0] holds the empty string.
        out[0] = builder.toString()
    }

    @JvmStatic
    fun reportStatus(port: Int, msg: Message) {
        // The counter is moved forward before the check, so a silent message still advances
        // stateB.
        stateB = (stateA + 21) % 128
        // Messages whose what equals the SILENT code are not dispatched.
        if (msg.what != MessageType.SILENT.code()) {
            val event = toStatusEvent(msg)
            // The dispatch arguments are passed as an Any array: the port, the built event, a null
            // slot and 4.
            ErrorLog.dispatch(arrayOf<Any?>(port, event, null, 4), 11396988, -11396987, port)
        }
        val what = stateA + 105
        stateB = what % 128
        if (what % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    @JvmStatic
    fun logMessage(msg: String, message: Message) {
        // stateA is moved forward whether or not the message is logged.
        stateA = (stateB + 9) % 128
        if (message.what != MessageType.SILENT.code()) {
            val logMessage = describeMessage(message)
            // The text is the caller's msg, a space, then Message.toString(); the timestamp is cut
            // down to an int.
            ErrorReporter.report(
                arrayOf<Any?>(LogTag.MESSAGE, "$msg $logMessage"),
                1728359828,
                -1728359826,
                System.currentTimeMillis().toInt(),
            )
            stateB = (stateA + 79) % 128
        }
    }

    /**
     * Returns the platform's Message.toString(); the parity of stateA + 75 decides which branch
     * runs.
     */
    private fun describeMessage(message: Message): String {
        val step = stateA + 75
        stateB = step % 128
        val label: String
        if (step % 2 != 0) {
            label = message.toString()
        } else {
            label = message.toString()
            throw ArithmeticException("/ by zero")
        }
        stateA = (stateB + 25) % 128
        return label
    }

    private fun toStatusEvent(message: Message): StatusEvent {
        val what = message.what
        val code: Enum<*>?
        if (what == MessageType.CONFIG_STATUS.code()) {
            val step = stateB + 39
            stateA = step % 128
            if (step % 2 != 0) {
                ConfigFlags.values().getOrNull(message.arg2)
                throw ArithmeticException("/ by zero")
            }
            code = ConfigFlags.values().getOrNull(message.arg2)
        } else if (what == MessageType.CONFIG_RESULT.code()) {
            code = ConfigFlags.values().getOrNull(message.arg2)
            stateB = (stateA + 3) % 128
        } else if (what == MessageType.CONFIG_EVENT.code()) {
            val step = stateA + 57
            stateB = step % 128
            if (step % 2 == 0) {
                ConfigFlags.values().getOrNull(message.arg2)
                throw NullPointerException()
            }
            code = ConfigFlags.values().getOrNull(message.arg2)
        } else if (what == MessageType.TAG_STATUS.code()) {
            code = BaseTag.values().getOrNull(message.arg2)
        } else {
            code = null
        }
        // If no enum was found, the raw arg2 is used; for example, arg2 = 7 with fewer than eight
        // ConfigFlags entries gives mode 7.
        val mode = code?.ordinal ?: message.arg2
        // The event text is built as what, the first decoded separator, arg1, the second decoded
        // separator, then mode.
        val builder = StringBuilder().append(message.what)
        val firstKey = (-8 - View.resolveSizeAndState(0, 0, 0)).toByte()
        val firstSeedA = KeyEvent.getDeadChar(0, 0) - 45
        val firstSeedB = -1708641283 - TextUtils.indexOf("", '0', 0)
        val firstSeedC = (ViewConfiguration.getScrollDefaultDelay() shr 16) - 1865914946
        val firstOffset = (-57 - SystemClock.uptimeMillis().sign).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        // The arguments for the two decodeText calls come from platform calls given fixed inputs,
        // so the same separators are built on every call.
        decodeText(firstKey, firstSeedA, firstSeedB, firstSeedC, firstOffset, firstOut)
        // intern() makes repeated events share one instance of each separator string.
        val withArg1 = builder.append((firstOut[0] as String).intern()).append(message.arg1)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val secondKey = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 8).toByte()
        val secondSeedA = Color.blue(0) - 45
        val secondSeedB = -1708641282 - Color.alpha(0)
        val secondSeedC = Drawable.resolveOpacity(0, 0) - 1865914946
        val secondOffset = (-58 - Color.blue(0)).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeText(secondKey, secondSeedA, secondSeedB, secondSeedC, secondOffset, secondOut)
        val event = StatusEventFactory.create(
            withArg1.append((secondOut[0] as String).intern()).append(mode).toString()
        )
        val step = stateA + 27
        stateB = step % 128
        if (step % 2 != 0) {
            // The event is returned only when stateA + 27 is odd.
            return event
        }
        throw NullPointerException()
    }

    // Rebuilds a reflective method name from keyBytes.
    private fun decodeName(seed: Byte, count: Int, start: Int, out: Array<Any?>) {
        val table = keyBytes
        // The first character code is seed * 3 + 102 and the name is count * 2 + 1 characters
        // long; with seed 1 and count 0 that is one character with code 105, and keyBytes is never
        // read.
        var current = seed * 3 + 102
        var position = 3 - start * 3
        val size = count * 2 + 1
        val chars = ByteArray(size)
        var index = -1
        val last = size - 1
        // With no table, current is lowered by last and index starts again from -1.
        if (table == null) {
            current += -last
            index = -1
        }
        while (true) {
            index++
            chars[index] = current.toByte()
            position++
            if (index == last) {
                // Each byte becomes one char with a zero high byte.
                out[0] = String(CharArray(chars.size) { (chars[it].toInt() and 0xff).toChar() })
                return
            }
            // Each further character is the running value minus the next byte of keyBytes.
            current += -table!![position]
        }
    }

    /**
     * Called only from init, so it runs once; keyBytes gets an empty array and keySeed gets 149.
     */
    private fun init0() {
        keyBytes = byteArrayOf()
        keySeed = 149
    }

}
