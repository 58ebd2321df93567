/*
 * Builds a ContainerSpec from three strings produced at run time, a dependency set and default
 * flags. createContainer computes five keys for each string and passes them to decodeInto.
 * decodeInto gets a character count from a reflected helper or from the data arrays, then walks
 * dataBytes or dataShorts backwards, adding each entry to the previous character. Reflected
 * methods are cached by integer id, and decodeTable builds their names from stringTable. The init
 * block must fill the tables and keys before any decoding, and the four state counters are updated
 * on every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Used as a no-argument function; invoke delegates to createContainer and updates the state
 * counters around it.
 */
internal object ContainerFactory28 : () -> ContainerSpec {
    /**
     * Values read from dataBytes, dataShorts, keyB and keyC are XORed with this constant and then
     * truncated to Int, Byte or Short, so only the low bits matching each width affect the result.
     */
    private val MASK: Long = -0x0F5BBA5CFBB5F587L
    private var keyA: Int = 0
    private var keyB: Int = 0
    private var keyC: Int = 0
    private var dataBytes: ByteArray? = null
    private var dataShorts: ShortArray? = null
    private var stringTable: ByteArray? = null
    private var tableSalt: Int = 0
    /**
     * stateA to stateD are modulo-128 counters rewritten by most methods; init and createContainer
     * use the parity of stateD plus a constant to choose between returning and throwing.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var stateC: Int = 0
    private var stateD: Int = 0

    init {
        initTables()
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initKeys()
        // With stateD just set to 1, branch is 80, so stateC becomes 80 and the even value skips
        // the throw.
        val branch = stateD + 79
        stateC = branch % 128
        if (branch % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes a string from the key parameters into out[0].
    private fun decodeInto(keyByte: Byte, keyDword: Int, keyPacked04: Int, keyPacked06: Int, keyShort: Short, out: Array<Any?>) {
        val state = DecodeState()
        val result = StringBuilder()
        val dataB = keyB
        // flagValue comes from a reflected two-int method applied to keyDword and keyB and becomes
        // the number of characters produced; -1 means the count is read from the data arrays
        // instead.
        var flagValue = try {
            val cache = ReflectionCache.methods
            // Each reflected method is resolved once and stored in ReflectionCache.methods under a
            // fixed integer key, and later calls with that key reuse the stored Method.
            var method = cache[1450409688]
            if (method == null) {
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val declaringClass = ReflectionCache.loadClass(
                    68 - scrollFriction.compareTo(0.0f),
                    (38944 - View.combineMeasuredStates(0, 0)).toChar(),
                    829 - Color.alpha(0)
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeTable(0, 0, 1, nameOut)
                method = declaringClass.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                cache[1450409688] = method
            }
            (method as Method).invoke(null, keyDword, dataB) as Int
        } catch (throwable: Throwable) {
            // Reflection wraps exceptions thrown by the target, so the cause is rethrown when
            // present and the caller sees the original exception; other failures are rethrown
            // unchanged.
            throw throwable.cause ?: throwable
        }
        val dataFlag = flagValue == -1
        if (dataFlag) {
            stateB = (stateA + 125) % 128
            // When dataBytes exists, each byte is passed through a reflected one-int method. The
            // resulting copy only controls the branch below, because the count itself is read back
            // from the original dataBytes.
            var localBytes = dataBytes
            if (localBytes != null) {
                val length = localBytes.size
                val decoded = ByteArray(length)
                for (position in 0 until length) {
                    val source = localBytes[position]
                    decoded[position] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[41066018]
                        if (method == null) {
                            val classId = Color.alpha(0) + 27
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val declaringClass = ReflectionCache.loadClass(
                                classId,
                                (complexToFloat.compareTo(0.0f) + 52538).toChar(),
                                2166 - elapsedRealtimeNanos.compareTo(0L)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeTable(0, 0, 0, nameOut)
                            method = declaringClass.getMethod(nameOut[0] as String, Int::class.java)
                            cache[41066018] = method
                        }
                        (method as Method).invoke(null, source.toInt()) as Byte
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
                localBytes = decoded
            }
            // The count is read from dataBytes when that array exists; otherwise it is read from
            // dataShorts at keyPacked06 plus the masked keyC. In both the even byte case and the
            // short case, the masked keyB is added.
            flagValue = if (localBytes != null) {
                val branch = stateB + 109
                stateA = branch % 128
                // The parity of stateB plus 109 selects one of two formulas, and both first ask
                // the reflected two-int method for a position derived from keyPacked06 and keyC.
                val decodedLength = if (branch % 2 != 0) {
                    val bytes = dataBytes
                    val offsetKey = keyC
                    val position = try {
                        val cache = ReflectionCache.methods
                        var method = cache[1450409688]
                        if (method == null) {
                            val declaringClass = ReflectionCache.loadClass(
                                67 - View.MeasureSpec.getMode(0),
                                (38944 - View.MeasureSpec.getSize(0)).toChar(),
                                (ViewConfiguration.getTapTimeout() shr 16) + 829
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeTable(0, 0, 1, nameOut)
                            method = declaringClass.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, keyPacked06, offsetKey) as Int
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    (bytes!![position] * -1106683041972352391L).toInt().toByte().toInt() shr (keyB.toLong() or MASK).toInt()
                } else {
                    val bytes = dataBytes
                    val offsetKey = keyC
                    val position = try {
                        val cache = ReflectionCache.methods
                        var method = cache[1450409688]
                        if (method == null) {
                            val declaringClass = ReflectionCache.loadClass(
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 67,
                                (38944 - TextUtils.indexOf("", "")).toChar(),
                                829 - Color.argb(0, 0, 0, 0)
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeTable(0, 0, 1, nameOut)
                            method = declaringClass.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, keyPacked06, offsetKey) as Int
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    (bytes!![position].toLong() xor MASK).toInt().toByte().toInt() + (keyB.toLong() xor MASK).toInt()
                }
                // The result is narrowed to a signed byte, so a count taken from bytes lies
                // between -128 and 127.
                decodedLength.toByte().toInt()
            } else {
                ((dataShorts!![keyPacked06 + (keyC.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (keyB.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        // A zero or negative count skips all decoding, and out[0] then receives an empty string.
        if (flagValue > 0) {
            val branch = stateB + 91
            stateA = branch % 128
            // nextIndex is the first array position read. In the even case, base is keyPacked06
            // plus the masked keyC; with flagValue 4 and no dataFlag the start is base+2, and the
            // loop then reads base+2, base+1 and base.
            val nextIndex = if (branch % 2 != 0) {
                keyPacked06 % flagValue shr 4 shr (keyC * -1106683041972352391L).toInt()
            } else {
                keyPacked06 + flagValue - 2 + (keyC.toLong() xor MASK).toInt()
            }
            state.index = nextIndex + if (dataFlag) 1 else 0
            val dataA = keyA
            // The first character does not come from the arrays. A reflected four-argument method
            // receives the DecodeState, keyPacked04, keyA and the builder; its return value is
            // cast to StringBuilder, and state.current, as that call left it, is appended.
            val current = try {
                val cache = ReflectionCache.methods
                var method = cache[1865008631]
                if (method == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val minVolume = AudioTrack.getMinVolume()
                    val declaringClass = ReflectionCache.loadClass(
                        42 - elapsedCpuTime.compareTo(0L),
                        minVolume.compareTo(0.0f).toChar(),
                        (ViewConfiguration.getTouchSlop() shr 8) + 182
                    ) as Class<*>
                    method = declaringClass.getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                    cache[1865008631] = method
                }
                (method as Method).invoke(null, state, keyPacked04, dataA, result)
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            (current as StringBuilder).append(state.current)
            state.previous = state.current
            // This masked copy only tests whether the byte array exists. The loop below reads
            // dataBytes again and masks each entry itself.
            var dataWrapper = dataBytes
            if (dataWrapper != null) {
                stateB = (stateA + 67) % 128
                val length = dataWrapper.size
                val decoded = ByteArray(length)
                for (position in 0 until length) {
                    decoded[position] = (dataWrapper[position].toLong() xor MASK).toInt().toByte()
                }
                dataWrapper = decoded
            }
            val useWrapperBytes = if (dataWrapper != null) {
                stateA = (stateB + 35) % 128
                true
            } else {
                false
            }
            // counter starts at 1 because the first character is already appended, so the loop
            // adds flagValue - 1 more characters for flagValue in total.
            var counter = 1
            while (true) {
                state.counter = counter
                if (state.counter >= flagValue) {
                    break
                }
                if (useWrapperBytes) {
                    val decByte = (dataBytes!![state.index--].toLong() xor MASK).toInt().toByte()
                    // Each entry is masked, offset by keyShort, narrowed, XORed with keyByte and
                    // added to the previous character's code, so the text is stored as successive
                    // differences.
                    state.current = (state.previous.code + ((decByte + keyShort).toByte().toInt() xor keyByte.toInt())).toChar()
                } else {
                    val decShort = (dataShorts!![state.index--].toLong() xor MASK).toInt().toShort()
                    state.current = (state.previous.code + ((decShort + keyShort).toShort().toInt() xor keyByte.toInt())).toChar()
                }
                result.append(state.current)
                state.previous = state.current
                counter = state.counter + 1
            }
        }
        val built = result.toString()
        stateA = (stateB + 117) % 128
        // Callers read out[0] immediately after the call returns.
        out[0] = built
    }

    // Decodes a method name from the string table into out[0].
    private fun decodeTable(s: Short, b: Byte, s1: Short, out: Array<Any?>) {
        // The first byte is 105 - 3*s1, minus length if the table is null. Each later byte
        // subtracts the next table entry from the previous byte, starting at table index 3*b + 4.
        var value = 105 - s1 * 3
        var index = b * 3 + 4
        val table = stringTable
        // length is 2*s + 1 bytes. With s = 0 the loop stores one byte and returns before reading
        // the table, so an empty table is enough for those calls.
        val length = s * 2 + 1
        val result = ByteArray(length)
        var position = 0
        if (table == null) {
            index++
            value = -length + value
        }
        while (true) {
            val next = position + 1
            result[position] = value.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte to exactly one character.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = table!![index]
            index++
            position = next
            value = -delta + value
        }
    }

    /**
     * Sets the three keys and resets dataBytes to an empty array; dataShorts is not assigned here.
     */
    internal fun initKeys() {
        keyC = -1625515957
        keyB = 71961128
        keyA = -1427267353
        dataBytes = ByteArray(0)
    }

    internal fun initTables() {
        stringTable = ByteArray(0)
        tableSalt = 171
    }

    override fun invoke(): ContainerSpec {
        // stateC is even whenever this runs, because every assignment to it yields an even value;
        // so stateD becomes odd here.
        stateD = (stateC + 41) % 128
        val result = createContainer()
        stateC = (stateD + 73) % 128
        return result
    }

    /**
     * Three decodeInto calls produce the first, second and last constructor arguments. Each key is
     * a literal adjusted by a platform call made with zero or empty arguments.
     */
    fun createContainer(): ContainerSpec {
        val keyByte = (93 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte()
        val keyDword = -77 - TextUtils.indexOf("", "", 0, 0)
        val keyPacked04 = 1364743579 - (ViewConfiguration.getTouchSlop() shr 8)
        val pointLength = PointF.length(0.0f, 0.0f)
        val keyPacked06 = 1688825294 - pointLength.compareTo(0.0f)
        val keyShort = (17 - View.MeasureSpec.getMode(0)).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeInto(keyByte, keyDword, keyPacked04, keyPacked06, keyShort, out)
        // intern() returns the pooled instance, so equal decoded strings share one object.
        val f1Code = (out[0] as String).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val stageByte = (threadTime.compareTo(-1L) + 57).toByte()
        val stageDword = View.combineMeasuredStates(0, 0) - 62
        val stagePacked04 = MotionEvent.axisFromString("") + 1364743596
        val stagePacked06 = 1688825297 - KeyEvent.keyCodeFromString("")
        val stageKey = (30 - Color.red(0)).toShort()
        val out1 = arrayOfNulls<Any>(1)
        decodeInto(stageByte, stageDword, stagePacked04, stagePacked06, stageKey, out1)
        val bCode = (out1[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val dependencies = SetFactory.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val containerDependencies = Dependencies(ConfigHolder.keyC, 2)
        val flags = ContainerFlags.DEFAULT
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val flagByte = (-68 - fraction.compareTo(0.0f)).toByte()
        val flagDword = 21 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val maxVolume = AudioTrack.getMaxVolume()
        val flagPacked04 = maxVolume.compareTo(0.0f) + 1364743607
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val flagPacked06 = packedPosition.compareTo(0L) + 1688825316
        val flagKey = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 93).toShort()
        val out2 = arrayOfNulls<Any>(1)
        decodeInto(flagByte, flagDword, flagPacked04, flagPacked06, flagKey, out2)
        val f2Code = (out2[0] as String).intern()

        val container = ContainerSpec(
            f1Code,
            bCode,
            dependencies,
            containerDependencies,
            flags,
            f2Code
        )
        // Because stateD is odd, branch is even and the container is returned. For example, the
        // first invoke after init gives stateD 121, branch 198 and stateC 70, and invoke then sets
        // stateC to 66.
        val branch = stateD + 77
        stateC = branch % 128
        if (branch % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

}
