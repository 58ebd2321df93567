/*
 * Builds a ContainerSpec on demand: invoke delegates to create, which decodes three text fields
 * with the companion's decrypt routine, takes an entry set from ModuleRegistry.dispatch, and pairs
 * them with a standard dependency set and container type. decrypt runs a 16-round block transform
 * in which the two halves swap each round, and every key transformation, round combination and
 * per-block step is a method loaded through DexLoader and kept in DexLoader.methodCache under a
 * fixed id. decodeName rebuilds the names of those methods from nameBytes. The companion init must
 * run initNameBytes and initKeys before any decrypt call, because decrypt and decodeName read the
 * arrays they set. buildTick/buildTock and decodeTick/decodeTock are shared counters that are
 * stepped modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Implements Function0 so that INSTANCE can serve wherever a no-argument ContainerSpec supplier is
 * expected; it holds no per-instance state, because every counter lives in the companion.
 */
internal class ContainerFactory39 : Lambda<ContainerSpec>(0), Function0<ContainerSpec> {

    override fun invoke(): ContainerSpec {
        // buildTick + 17 is stored modulo 128 into buildTock, so buildTick 0 gives buildTock 17;
        // the parity expression is evaluated and discarded, so the counters never change the
        // returned value.
        val step = buildTick + 17
        buildTock = step % 128
        step % 2
        // Nothing is cached, so each invoke builds a new ContainerSpec with freshly decoded
        // strings.
        val container = create()
        val next = buildTick + 121
        buildTock = next % 128
        next % 2
        return container
    }

    fun create(): ContainerSpec {
        val primaryOut = arrayOfNulls<Any>(1)
        // TextUtils.indexOf("", "") returns 0, so the requested length is 6 characters; decrypt
        // writes its result into primaryOut[0] instead of returning it.
        decrypt(intArrayOf(), 6 - TextUtils.indexOf("", ""), primaryOut)
        // The cast assumes decrypt stored a String; intern makes equal decoded strings share one
        // canonical instance.
        val primaryText = (primaryOut[0] as String).intern()
        val secondaryOut = arrayOfNulls<Any>(1)
        // Gravity.getAbsoluteGravity(0, 0) returns 0, so this field is decoded with length 41.
        decrypt(intArrayOf(), 41 - Gravity.getAbsoluteGravity(0, 0), secondaryOut)
        val secondaryText = (secondaryOut[0] as String).intern()
        // The fourth argument is the current time truncated to Int, so it differs from call to
        // call; the result is cast unchecked to a Set.
        @Suppress("UNCHECKED_CAST")
        val entries = ModuleRegistry.dispatch(
            arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val dependencies = Dependencies(DependencyKind.STANDARD, 2)
        val type = ContainerType.STANDARD
        val extraOut = arrayOfNulls<Any>(1)
        // KeyEvent.normalizeMetaState(0) returns 0, so this field is decoded with length 196.
        decrypt(intArrayOf(), 196 - KeyEvent.normalizeMetaState(0), extraOut)
        val extraText = (extraOut[0] as String).intern()
        // Argument order matters: primary text, secondary text, entries, dependencies, type, extra
        // text.
        val container = ContainerSpec(primaryText, secondaryText, entries, dependencies, type, extraText)
        // This step reads buildTock and writes buildTick, the reverse of the pair used in invoke.
        val step = buildTock + 55
        buildTick = step % 128
        step % 2
        return container
    }

    companion object {
        /**
         * Byte source for decodeName; decrypt also takes its size with !!, so it must be set
         * before any reflective lookup.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Keys that decrypt passes through a loaded method before copying them into the round
         * schedule.
         */
        private var roundKeys: IntArray? = null
        private var decodeTick = 0
        private var decodeTock = 1
        private var buildTick = 0
        private var buildTock = 1

        /**
         * Set in init only after the key and name arrays are in place.
         */
        @JvmField
        val INSTANCE: ContainerFactory39

        /**
         * Order matters here: initNameBytes and initKeys fill the arrays that decrypt and
         * decodeName read, and only then is INSTANCE created.
         */
        init {
            initNameBytes()
            decodeTick = 0
            decodeTock = 1
            buildTick = 0
            buildTock = 1
            initKeys()
            INSTANCE = ContainerFactory39()
            val step = buildTick + 23
            buildTock = step % 128
            step % 2
        }

        /**
         * Decodes a block-enciphered string. Every step that touches the cipher state
         * goes through methods resolved by reflection and cached by id.
         */
        private fun decrypt(input: IntArray, length: Int, out: Array<Any?>) {
            // state carries the two 32-bit halves and the input cursor through the rounds and into
            // the reflected calls.
            val state = CipherState()
            val block = CharArray(4)
            // Each input int yields two chars, so one block of two ints fills four output slots.
            val output = CharArray(input.size * 2)
            // This first pass sends every key through the method cached under id 2088758631, but
            // only its length is used later, as keyCount.
            var firstPass = roundKeys
            if (firstPass != null) {
                val count = firstPass.size
                val transformed = IntArray(count)
                for (index in 0 until count) {
                    val key = firstPass[index]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = DexLoader.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            // Under normal conditions the arguments come out as 34, char 0 and
                            // 1194, because elapsedRealtimeNanos is positive and Color.alpha(0)
                            // and getTrimmedLength("") are 0.
                            val type = DexLoader.loadClass(
                                35 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                                Color.alpha(0).toChar(),
                                TextUtils.getTrimmedLength("") + 1194
                            ) as Class<*>
                            // The name arguments follow from the nameBytes size n: seed n, start n
                            // - 5, and a length code of n - 4, each truncated to a byte.
                            val lengthByte = nameBytes!!.size.toByte()
                            val offset = (lengthByte - 5).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(lengthByte.toInt(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                            // The method is looked up with one int parameter and stored under its
                            // id, so later keys and later calls skip loading and name decoding.
                            method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the exception thrown inside the invoked method so that it
                        // reaches the caller directly; a failure with no cause is rethrown as is.
                        throw e.cause ?: e
                    }
                    transformed[index] = value
                }
                firstPass = transformed
            }
            // A null roundKeys fails here on !!, so initKeys must have run.
            val keyCount = firstPass!!.size
            val schedule = IntArray(keyCount)
            // This second pass produces the keys that are actually copied into the schedule.
            var keys = roundKeys
            if (keys != null) {
                val step = decodeTock + 55
                decodeTick = step % 128
                step % 2
                val count = keys.size
                val transformed = IntArray(count)
                var index = 0
                while (index < count) {
                    val tick = decodeTick + 27
                    decodeTock = tick % 128
                    // Both branches call the method cached under id 2088758631 on keys[index];
                    // only the odd-parity branch advances index.
                    if (tick % 2 == 0) {
                        val key = keys[index]
                        val value = try {
                            val args = arrayOf<Any?>(key)
                            val cache = DexLoader.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                val type = DexLoader.loadClass(
                                    34 - Drawable.resolveOpacity(0, 0),
                                    ExpandableListView.getPackedPositionType(0L).toChar(),
                                    (ViewConfiguration.getTouchSlop() shr 8) + 1194
                                ) as Class<*>
                                val lengthByte = nameBytes!!.size.toByte()
                                val offset = (lengthByte - 5).toByte()
                                val methodName = arrayOfNulls<Any>(1)
                                decodeName(lengthByte.toInt(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                                method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = value
                        index = index ushr 0
                    } else {
                        val key = keys[index]
                        val value = try {
                            val args = arrayOf<Any?>(key)
                            val cache = DexLoader.methodCache
                            var method = cache[2088758631]
                            if (method == null) {
                                // With typical key repeat delay and scroll friction, and
                                // getMirror('0') returning '0', this again resolves to 34, char 0
                                // and 1194.
                                val first = 34 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                val marker = (48 - AndroidCharacter.getMirror('0').code).toChar()
                                val friction = ViewConfiguration.getScrollFriction()
                                val type = DexLoader.loadClass(
                                    first,
                                    marker,
                                    1195 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                                ) as Class<*>
                                val lengthByte = nameBytes!!.size.toByte()
                                val offset = (lengthByte - 5).toByte()
                                val methodName = arrayOfNulls<Any>(1)
                                decodeName(lengthByte.toInt(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                                method = type.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                                cache[2088758631] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[index] = value
                        index++
                    }
                }
                keys = transformed
            }
            // The schedule must hold at least 18 entries, since the rounds read schedule[0..15]
            // and the final step reads schedule[16] and schedule[17].
            System.arraycopy(keys, 0, schedule, 0, keyCount)
            // The loop body never changes state.index; only the call at the end of each block
            // receives state, so progress through input rests on that call.
            state.index = 0
            while (true) {
                var position = state.index
                if (position < input.size) {
                    val word = input[position]
                    // Each int is split into a high and a low 16-bit char; for example 0x12345678
                    // gives 0x1234 and 0x5678, and state.left then rebuilds 0x12345678.
                    val highLeft = (word shr 16).toChar()
                    block[0] = highLeft
                    val lowLeft = word.toChar()
                    block[1] = lowLeft
                    // Reads input[position + 1], so each block needs a second int after the
                    // cursor.
                    val highRight = (input[position + 1] shr 16).toChar()
                    block[2] = highRight
                    position++
                    val lowRight = input[position].toChar()
                    block[3] = lowRight
                    state.left = (highLeft.code shl 16) + lowLeft.code
                    state.right = (highRight.code shl 16) + lowRight.code
                    // The schedule is reordered in place both before and after each block's
                    // rounds.
                    CipherState.reorderKeys(schedule)
                    val roundStep = decodeTick + 17
                    decodeTock = roundStep % 128
                    roundStep % 2
                    for (round in 0 until 16) {
                        val tick = decodeTick + 13
                        decodeTock = tick % 128
                        tick % 2
                        // Each round xors the left half with its round key and feeds the mixed
                        // value and state to the method cached under id -525720768; that method's
                        // result becomes the new right half.
                        state.left = state.left xor schedule[round]
                        val mixed = CipherState.roundFunction(state.left)
                        val result = try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            val cache = DexLoader.methodCache
                            var method = cache[-525720768]
                            if (method == null) {
                                val first = 51 - KeyEvent.getDeadChar(0, 0)
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val type = DexLoader.loadClass(
                                    first,
                                    (9557 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                                    TextUtils.lastIndexOf("", '0') + 3032
                                ) as Class<*>
                                val seed: Byte = 0
                                val offset = (seed - 1).toByte()
                                val methodName = arrayOfNulls<Any>(1)
                                decodeName(seed.toInt(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                                method = type.getMethod(
                                    methodName[0] as String,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                                )
                                cache[-525720768] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The halves swap: the old right becomes the new left.
                        state.left = state.right
                        state.right = result
                    }
                    val left = state.left
                    val right = state.right
                    // The final keys are applied crosswise, new right from left and new left from
                    // right, which cancels the swap left by the last round.
                    val newRight = left xor schedule[16]
                    state.right = newRight
                    val newLeft = right xor schedule[17]
                    state.left = newLeft
                    // ushr 16 takes the top 16 bits without sign extension; the four chars are
                    // written to the output in the same order they were read.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    CipherState.reorderKeys(schedule)
                    val base = state.index
                    // A block whose first int is at index i writes output chars 2i through 2i + 3;
                    // for example i = 2 fills slots 4 to 7.
                    output[base * 2] = block[0]
                    output[base * 2 + 1] = block[1]
                    output[base * 2 + 2] = block[2]
                    output[base * 2 + 3] = block[3]
                    try {
                        // This per-block step receives the state twice through the method cached
                        // under id -1688645334.
                        val args = arrayOf<Any?>(state, state)
                        val cache = DexLoader.methodCache
                        var method = cache[-1688645334]
                        if (method == null) {
                            val type = DexLoader.loadClass(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 52,
                                (View.MeasureSpec.getMode(0) + 31654).toChar(),
                                Color.alpha(0) + 2113
                            ) as Class<*>
                            val seed: Byte = 3
                            val offset = (seed - 4).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), offset.toShort(), (offset + 1).toByte().toInt(), methodName)
                            method = type.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            cache[-1688645334] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    continue
                }
                // length must not exceed output.size, or the String constructor throws; this trims
                // the padding of the last block.
                val text = String(output, 0, length)
                val tick = decodeTock + 111
                decodeTick = tick % 128
                if (tick % 2 == 0) {
                    out[0] = text
                    return
                }
                throw NullPointerException()
            }
        }

        internal fun initKeys() {
            // Sets the key array that both passes in decrypt read; init calls it before INSTANCE
            // is created.
            roundKeys = intArrayOf()
        }

        /** Rebuilds a method name from the running sum of [nameBytes]. */
        private fun decodeName(seed: Int, start: Short, lengthCode: Int, out: Array<Any?>) {
            // position is pre-incremented before each read, so the first source byte used is at
            // start + 5.
            var position = start + 4
            val source = nameBytes
            // The first output byte is seed + 117, truncated to a byte.
            var value = seed + 117
            // The output length is 1 - 4 * lengthCode, so lengthCode must be 0 or negative; a
            // lengthCode of -2 gives 9 chars.
            val size = 1 - lengthCode * 4
            val result = ByteArray(size)
            var written: Int
            if (source == null) {
                value = -value + position
                written = 0
            } else {
                written = 0
            }
            while (true) {
                position++
                val next = written + 1
                result[written] = value.toByte()
                if (next == size) {
                    // Each byte is masked to 0..255 and used directly as a char code, not decoded
                    // as UTF-8.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each later byte is the previous value minus the next source byte; for example
                // 120 minus a source byte of 3 gives 117.
                value = -source!![position] + value
                written = next
            }
        }

        internal fun initNameBytes() {
            // Also sets nameSeed; decrypt reads the size of nameBytes to derive the decodeName
            // arguments.
            nameBytes = byteArrayOf()
            nameSeed = 254
        }
    }
}
